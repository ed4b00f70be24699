/*
 * An image button that stands for one person's answer and moves through a fixed cycle of states on
 * each click. Calling init first is required: it stores the mode and turns a response code string
 * into a numeric state. The mode is read in a switch by nextState and getStatoSelezionato, so a
 * missing mode throws a NullPointerException there. performClick advances the state through
 * nextState. getStatoSelezionato maps the state back to a code. setButtonStyle and
 * onCreateDrawableState choose the image and drawable state from the same number.
 */
package com.braretec.calcettomanager.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.braretec.calcettomanager.R;

public class InviteButton4 extends ImageButton {
	
	
	public InviteButton4(Context context) {
		super(context);
	}
	
	public InviteButton4(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}

	public InviteButton4(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}
	
	/**
	 * Each mode owns its own range of state numbers: CHIUSO uses 0 and 1, UTENTE_CM uses 10 to 13,
	 * and both local modes share 20 to 23.
	 */
	public enum TipoModalitaBottone {
		CHIUSO,
		UTENTE_CM,
		UTENTE_LOCALE,
		UTENTE_LOCALE_SMS
	}
	/**
	 * Stato del bottone.
	 */
	private int _state = 0;
	/**
	 * Tipo del bottone, indica se è chiuso o per persone invitate.
	 */
	private TipoModalitaBottone modalita;
	
	/**
	 * Each set holds one custom attribute matched to one state number; states 1, 12 and 23 all map
	 * to state_accept_ok.
	 */
	private static final int[] STATE_0_SET = {R.attr.state_check_off};
	private static final int[] STATE_1_SET = {R.attr.state_accept_ok};	
	private static final int[] STATE_10_SET = {R.attr.state_invite_off};
	private static final int[] STATE_11_SET = {R.attr.state_invite};	
	private static final int[] STATE_12_SET = {R.attr.state_accept_ok};	
	private static final int[] STATE_13_SET = {R.attr.state_accept_no};	
	private static final int[] STATE_20_SET = {R.attr.state_check_off};
	private static final int[] STATE_21_SET = {R.attr.state_check};
	private static final int[] STATE_22_SET = {R.attr.state_check_sms};
	private static final int[] STATE_23_SET = {R.attr.state_accept_ok};
	
	/**
	 * Imposta la modalità del bottone e lo stato iniziale.
	 * @param _mode la modalità del bottone
	 * @param initialState il codice di risposta iniziale
	 */
	public void init(TipoModalitaBottone _mode, String initialState) {
		this.modalita = _mode;
		switch (modalita) {
		case CHIUSO:
			// The code is compared with equals, so a null initialState throws a
			// NullPointerException. Any unrecognised code falls back to the mode's base state; for
			// example, UTENTE_LOCALE given "N" gets 20, because that mode has no refusal state.
			if (initialState.equals(""))
				_state = 0;
			else
				_state = 1;
			break;
		case UTENTE_CM:
			if (initialState.equals(""))
				_state = 10;
			else if (initialState.equals("?"))
				_state = 11;
			else if (initialState.equals("S"))
				_state = 12;
			else if (initialState.equals("N"))
				_state = 13;
			else
				_state = 10;
			break;
		case UTENTE_LOCALE:
			if (initialState.equals(""))
				_state = 20;
			else if (initialState.equals("?"))
				_state = 21;
			else if (initialState.equals("S"))
				_state = 23;
			else
				_state = 20;
			break;
		case UTENTE_LOCALE_SMS:
			if (initialState.equals(""))
				_state = 20;
			else if (initialState.equals("?"))
				_state = 21;
			else if (initialState.equals("?1"))
				_state = 22;
			else if (initialState.equals("S"))
				_state = 23;
			else
				_state = 20;
			break;
		default:
			break;
		}
		setButtonStyle();
	};
	
	@Override
	public int[] onCreateDrawableState(int extraSpace) {
	    // Asks for three extra slots, although each branch below merges a single attribute.
	    final int[] drawableState = super.onCreateDrawableState(extraSpace + 3);

	    // A state number not listed below adds no custom attribute and leaves only the inherited
	    // states.
	    if (_state == 0) {
	        mergeDrawableStates(drawableState, STATE_0_SET);
	    } else if (_state == 1) {
	        mergeDrawableStates(drawableState, STATE_1_SET);
	    } else if (_state == 10) {
	    	mergeDrawableStates(drawableState, STATE_10_SET);
	    } else if (_state == 11) {
	    	mergeDrawableStates(drawableState, STATE_11_SET);
	    } else if (_state == 12) {
	    	mergeDrawableStates(drawableState, STATE_12_SET);
	    } else if (_state == 13) {
	    	mergeDrawableStates(drawableState, STATE_13_SET);
	    } else if (_state == 20) {
	    	mergeDrawableStates(drawableState, STATE_20_SET);
	    } else if (_state == 21) {
	    	mergeDrawableStates(drawableState, STATE_21_SET);
	    } else if (_state == 22) {
	    	mergeDrawableStates(drawableState, STATE_22_SET);
	    } else if (_state == 23) {
	    	mergeDrawableStates(drawableState, STATE_23_SET);
	    }
	    return drawableState;
	}
	
	@Override
    public boolean performClick() {
		
		// cambio lo stato della toggle
		this.nextState();
		
		// The state changes before the superclass runs the click listener, so a listener calling
		// getStatoSelezionato reads the new code.
		return super.performClick();
    }

	/**
	 * Passa allo stato successivo.
	 */
	public void nextState() {
		switch (modalita) {
		case CHIUSO:
			_state = _state==0?1:0;
			break;
		case UTENTE_CM:
			// Only 10 and 11 alternate here; from 12 or 13, a click fails the ==10 test and lands
			// on 10.
			_state = _state==10?11:10;
			break;
		case UTENTE_LOCALE:
			// The cycle is 20 to 21 to 23 to 20; a button left in 22 stays there, because no
			// branch matches it.
			if (_state == 20) _state = 21;
			else if (_state == 21) _state = 23;
			else if (_state == 23) _state = 20;
			break;
		case UTENTE_LOCALE_SMS:
			// This cycle adds 22 between 21 and 23, giving four steps before returning to 20.
			if (_state == 20) _state = 21;
			else if (_state == 21) _state = 22;
			else if (_state == 22) _state = 23;
			else if (_state == 23) _state = 20;
			break;
		default:
			break;
		}
		setButtonStyle();
	}
	
	/**
	 * Restituisce il codice di risposta corrispondente allo stato corrente.
	 * @return il codice di risposta, stringa vuota se non definito
	 */
	public String getStatoSelezionato() {
		switch (modalita) {
		case CHIUSO:
			if (_state == 0){
				return "";
			} else if (_state == 1) {
				return "S";
			} else
				return "";
		case UTENTE_CM:
			// State 10 matches none of the tests here and reaches the final else, which also
			// returns the empty code.
			if (_state == 0){
				return "";
			} else if (_state == 11) {
				return "?";
			} else if (_state == 12) {
				return "S";
			} else if (_state == 13) {
				return "N";
			} else
				return "";
		case UTENTE_LOCALE:
			if (_state == 20){
				return "";
			} else if (_state == 21) {
				return "?";
			} else if (_state == 23) {
				return "S";
			} else
				return "";
		case UTENTE_LOCALE_SMS:
			if (_state == 20){
				return "";
			} else if (_state == 21) {
				return "?";
			} else if (_state == 22) {
				return "?1";
			} else if (_state == 23) {
				return "S";
			} else
				return "";
		default:
			return "";
		}
	}
	
	private void setButtonStyle() {
		// States 0 and 20 share the same image, as do 1, 12 and 23. Every case also sets a
		// transparent background. An unlisted state leaves the current image and background
		// unchanged.
		switch (_state) {
		case 0:
		case 20:
			setImageResource(R.drawable.ic_check_off);
        	setBackgroundColor(getResources().getColor(android.R.color.transparent));
        	break;
		case 1:
		case 12:
		case 23:
            setImageResource(R.drawable.ic_accept_ok);
            setBackgroundColor(this.getResources().getColor(android.R.color.transparent));
            break;
		case 10:
			setImageResource(R.drawable.ic_invite_off);
        	setBackgroundColor(getResources().getColor(android.R.color.transparent));
        	break;
		case 11:
            setImageResource(R.drawable.ic_invite);
            setBackgroundColor(this.getResources().getColor(android.R.color.transparent));
            break;
		case 13:
            setImageResource(R.drawable.ic_accept_no);
            setBackgroundColor(this.getResources().getColor(android.R.color.transparent));
            break;
		case 21:
            setImageResource(R.drawable.ic_check);
            setBackgroundColor(this.getResources().getColor(android.R.color.transparent));
            break;
		case 22:
            setImageResource(R.drawable.ic_check_sms);
            setBackgroundColor(this.getResources().getColor(android.R.color.transparent));
            break;
	default:
		break;	
		}
	}
	
}
