/*
 * Shows a full-screen coach-mark dialog whose layout the caller chooses. A tap on the view with id
 * coach_mark_master_view records through SharedPrefUtilities that the hint keyed by prefKey should
 * be hidden, and then closes the dialog. The layout id and the key travel in the arguments Bundle,
 * so the framework can rebuild the dialog through the empty constructor. onCreate reads both
 * values back from that Bundle before onCreateView uses them.
 */
package com.braretec.calcettomanager.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.utils.SharedPrefUtilities;

public class DialogHelpFragment extends DialogFragment {

    private int idFragmentDialog;
    private String prefKey;

    /**
     * For the framework when it re-creates the dialog: onCreate reads the layout and the key back
     * from the arguments.
     */
    public DialogHelpFragment() {
    }

    /**
     * The values go into the arguments as well as the fields, because only the arguments survive
     * when the framework re-creates the fragment.
     */
    public DialogHelpFragment(int _fragmentDialogId, String _prefKey) {
        idFragmentDialog = _fragmentDialogId;
        prefKey = _prefKey;
        Bundle args = new Bundle();
        args.putInt("idFragmentDialog", _fragmentDialogId);
        args.putString("prefKey", _prefKey);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // request a window without the title
        super.onCreate(savedInstanceState);
        idFragmentDialog = getArguments().getInt("idFragmentDialog");
        prefKey = getArguments().getString("prefKey");
        // The style has to be set here, before the dialog window is built, for the no-title theme
        // to take effect.
        this.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppThemeDialogNoTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout to use as dialog or embedded fragment
        View v = inflater.inflate(idFragmentDialog, container);
        // A transparent window background combined with a MATCH_PARENT width and height lets the
        // coach-mark layout cover the whole screen.
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        // Any dismissal that does not come through the master view's click leaves the preference
        // unchanged, so the hint will show again.
        getDialog().setCanceledOnTouchOutside(true);
        final Dialog d = getDialog();
        if (d != null) {
            final int width = ViewGroup.LayoutParams.MATCH_PARENT;
            final int height = ViewGroup.LayoutParams.MATCH_PARENT;
            d.getWindow().setLayout(width, height);
        }

        // The chosen layout must contain a view with this id; otherwise findViewById returns null
        // and the next line throws a NullPointerException.
        View masterView = v.findViewById(R.id.coach_mark_master_view);
        masterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getActivity is read at click time, so the preference is written through the
                // activity currently hosting the dialog.
                SharedPrefUtilities pref = new SharedPrefUtilities(getActivity());
                pref.nascondiNovita(prefKey);
                dismiss();
            }
        });

        return v;
    }

}
