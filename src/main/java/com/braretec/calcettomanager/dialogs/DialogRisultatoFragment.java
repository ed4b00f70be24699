package com.braretec.calcettomanager.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.fragments.BaseFragment;

/**
 * Lets the user pick both teams' goals from spinners and returns them to sourceFragment, kept as
 * the target fragment so it comes back when the dialog is re-created; it must implement
 * DialogRisultatoActionListener or the cast throws ClassCastException.
 */
public class DialogRisultatoFragment extends DialogFragment {
    // il bottone di conferma del dialog
    private Button btnContinua = null;
    // il bottone di annulla del dialog
    private Button btnCancella = null;
    // il fragment che ha lanciato il dialog
    private BaseFragment sourceFragment;

    private Spinner ddlGolA;
    private Spinner ddlGolB;

    private Integer golA;
    private Integer golB;


    public interface DialogRisultatoActionListener {
        /**
         * confirmed is false with a 0-0 result when the user cancels.
         */
        public void onFinishRisultatoDialog(boolean confirmed, Integer golA, Integer golB);
    }

    /**
     * For the framework when it re-creates the dialog: the spinners then get back the picked
     * positions from the saved view state.
     */
    public DialogRisultatoFragment() {
        this(null, 0, 0);
    }

    /**
     * _golA and _golB are used as spinner positions and are unboxed, so neither may be null.
     */
    public DialogRisultatoFragment(BaseFragment _sourceFragent, Integer _golA, Integer _golB) {
        super();
        sourceFragment = _sourceFragent;
        setTargetFragment(_sourceFragent, 0);
        golA = _golA;
        golB = _golB;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dialog_risultato, container);
        // the target fragment, which the framework gives back when it re-creates the dialog
        sourceFragment = (BaseFragment) getTargetFragment();
        // set the transparent background on the dialog
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // inizializzo i controlli
        inizializzaControlli(v);
        // inizializzo i bottoni
        inizializzaBottoni(v);

        return v;
    }

    private void inizializzaControlli(View v) {
        // ddl gol-a
        this.ddlGolA = (Spinner) v.findViewById(R.id.ddlGolA);
        // One adapter is shared by both spinners, so they always offer the same values.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.gol_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.ddlGolA.setAdapter(adapter);

        // ddl gol-b
        this.ddlGolB = (Spinner) v.findViewById(R.id.ddlGolB);
        this.ddlGolB.setAdapter(adapter);

        // Preselection is by position: golA 3 selects the fourth entry of gol_array.
        this.ddlGolA.setSelection(this.golA);
        this.ddlGolB.setSelection(this.golB);
    }

    private void inizializzaBottoni(View v) {
        btnContinua = (Button) v.findViewById(R.id.btnContinua);
        if (btnContinua != null)
            btnContinua.setOnTouchListener(new Button.OnTouchListener() {
                // Fires on ACTION_DOWN, as soon as the finger touches; returning false lets the
                // button still handle the event itself.
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                        onContinuaTouched();
                    return false;
                }
            });

        btnCancella = (Button) v.findViewById(R.id.btnCancella);
        if (btnCancella != null)
            btnCancella.setOnTouchListener(new Button.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                        onCancellaTouched();
                    return false;
                }
            });
    }

    protected void onContinuaTouched() {
        DialogRisultatoActionListener listener = (DialogRisultatoActionListener) this.sourceFragment;
        // The selected items are parsed back to integers, so every gol_array entry must be numeric
        // text.
        String golA = ddlGolA.getSelectedItem().toString();
        String golB = ddlGolB.getSelectedItem().toString();
        listener.onFinishRisultatoDialog(true, Integer.parseInt(golA), Integer.parseInt(golB));

        // Close the dialog
        dismiss();
    }

    protected void onCancellaTouched() {
        DialogRisultatoActionListener listener = (DialogRisultatoActionListener) this.sourceFragment;
        listener.onFinishRisultatoDialog(false, 0, 0);

        // Close the dialog
        dismiss();
    }

}
