/*
 * Shows the terms-and-conditions page in a WebView, choosing the Italian or English page from the
 * device locale, and offers a back label that pops this fragment at once.
 */
package com.braretec.calcettomanager.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.braretec.calcettomanager.R;

import java.util.Locale;

public class CondizioniHomeFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_condizioni, container, false);
        initFragment(getString(R.string.titolo_condizioni), view, true);

        WebView myWebView = (WebView) view.findViewById(R.id.webview);

        // Locale.toString() must equal "it_IT" exactly: it_IT gets the Italian page, while it_CH
        // or plain "it" get the English one.
        if (Locale.getDefault().toString().equals("it_IT"))
            myWebView.loadUrl("http://terms.example/termini/termini.html");
        else
            myWebView.loadUrl("http://terms.example/termini/termini_eng.html");

        nascondiAttesa();

        TextView txtBack =(TextView)view.findViewById(R.id.txtBack);
        if (txtBack != null) {
            // This listener is set after initFragment, so it replaces the keyboard-hiding listener
            // that setupKeyboard put on txtBack; it acts only on ACTION_DOWN and returns false.
            txtBack.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        backFragmentImmediatly();
                    }
                    return false;
                }
            });
        }

        return view;
    }

}
