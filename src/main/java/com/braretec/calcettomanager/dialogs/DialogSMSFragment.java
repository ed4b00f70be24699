package com.braretec.calcettomanager.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.domain.Game;
import com.braretec.calcettomanager.fragments.BaseFragment;

import java.util.Calendar;

/**
 * Edits the SMS for partita, prefilled with day, time and an optional field name; the result goes
 * back to sourceFragment through DialogSMSActionListener.
 */
public class DialogSMSFragment extends DialogFragment {
    // il bottone di conferma del dialog
    private Button btnContinua = null;
    // il bottone di annulla del dialog
    private Button btnCancella = null;
    // il fragment che ha lanciato il dialog
    private BaseFragment sourceFragment;

    private EditText txtTestoSMS;

    // la partita da cui prelevare l'orario per costruire il messaggio di default
    private Game partita;

    public interface DialogSMSActionListener {
        /**
         * On confirm the text is trimmed; on cancel confirmed is false and testoSMS is empty.
         */
        void onFinishSMSDialog(boolean confirmed, String testoSMS);
    }

    /**
     * For the framework when it re-creates the dialog: onCreateView then takes the game from the
     * source fragment, and the typed text comes back from the saved view state.
     */
    public DialogSMSFragment() {
    }

    public DialogSMSFragment(BaseFragment _sourceFragent, Game partita) {
        super();
        sourceFragment = _sourceFragent;
        setTargetFragment(_sourceFragent, 0);
        this.partita = partita;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dialog_sms, container);
        // the target fragment, which the framework gives back when it re-creates the dialog
        sourceFragment = (BaseFragment) getTargetFragment();
        if (partita == null)
            partita = sourceFragment.getCurrentGame();
        this.txtTestoSMS = (EditText) v.findViewById(R.id.txtTestoSMS);
        this.txtTestoSMS.setText(this.generaMessaggio());
        this.txtTestoSMS.requestFocus();
        // Requesting focus together with SOFT_INPUT_STATE_VISIBLE opens the keyboard as soon as
        // the dialog shows.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // inizializzo i bottoni
        inizializzaBottoni(v);

        return v;
    }

    private void inizializzaBottoni(View v) {
        btnContinua = (Button) v.findViewById(R.id.btnContinua);
        if (btnContinua != null)
            btnContinua.setOnTouchListener(new Button.OnTouchListener() {
                // Fires on ACTION_DOWN; returning false leaves the normal button handling in
                // place.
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
        DialogSMSActionListener listener = (DialogSMSActionListener) this.sourceFragment;
        listener.onFinishSMSDialog(true, txtTestoSMS.getText().toString().trim());
        dismiss();
    }

    protected void onCancellaTouched() {
        ((DialogSMSActionListener) this.sourceFragment).onFinishSMSDialog(false, "");
        dismiss();
    }

    private String generaMessaggio() {
        String giorno;
        Calendar oggi = Calendar.getInstance();
        // Only the next calendar day gives "tomorrow"; any other day shows the date.
        if (differenzaTraDateInGiorni(oggi, this.partita.getDate()) == 1) {
            giorno = getActivity().getString(R.string.lbl_domani);
        } else {
            giorno = DateFormat.getDateFormat(getActivity()).format(this.partita.getDate().getTime());
        }

        // Uses the device's time format, so it follows the 12/24-hour setting.
        String time = DateFormat.getTimeFormat(getActivity()).format(this.partita.getDate().getTime());
        // The leading space is part of the value passed to the template.
        String orario = " " + time;

        // getSoccerField() must not be null; a blank field selects the template without a place.
        String luogo = this.partita.getSoccerField().trim();
        String testoSMS;
        if (luogo.isEmpty()) {
            testoSMS = getActivity().getString(R.string.msg_sms_2, giorno, orario);
        } else {
            testoSMS = getActivity().getString(R.string.msg_sms_2_campo, giorno, orario, luogo);
        }

        return testoSMS;
    }

    /**
     * Returns the calendar days from d1 to d2 in their local time: today gives 0 and any time
     * tomorrow gives 1.
     */
    private long differenzaTraDateInGiorni(Calendar d1, Calendar d2) {
        // date to long, moved to local time
        final long milliseconds1 = d1.getTimeInMillis() + d1.getTimeZone().getOffset(d1.getTimeInMillis());
        final long milliseconds2 = d2.getTimeInMillis() + d2.getTimeZone().getOffset(d2.getTimeInMillis());

        // calculate difference in days between the local days
        final long diffDays = milliseconds2 / (24 * 60 * 60 * 1000) - milliseconds1 / (24 * 60 * 60 * 1000);

        return diffDays;
    }
}
