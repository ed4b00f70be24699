/*
 * Shows the same terms page as CondizioniHomeFragment, with the same layout and the same locale
 * rule, but hides the header panel and registers no back handler.
 */
package com.braretec.calcettomanager.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.braretec.calcettomanager.R;

import java.util.Locale;

public class CondizioniHomeFragment2 extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_condizioni, container, false);
        initFragment(getString(R.string.titolo_condizioni), view, true);

        WebView myWebView = (WebView) view.findViewById(R.id.webview);

        if (Locale.getDefault().toString().equals("it_IT"))
            myWebView.loadUrl("http://terms.example/termini/termini.html");
        else
            myWebView.loadUrl("http://terms.example/termini/termini_eng.html");

        nascondiAttesa();

        // The header is hidden only if the shared layout contains it; this is the only difference
        // in view setup from CondizioniHomeFragment.
        RelativeLayout pnlCondHeader =(RelativeLayout)view.findViewById(R.id.pnlCondHeader);
        if (pnlCondHeader != null) {
            pnlCondHeader.setVisibility(View.GONE);
        }

        return view;
    }

}
