package com.braretec.calcettomanager.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.activities.BaseFragmentActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

// AGGIUNGI PARTITA step 1
public class NewGameStep1Fragment extends BaseFragment {
	
	private SeekBar seekGameNumber = null; 
	private TextView txtGameNumberSeek = null; 
	private TextView txtGameDateEdit = null;
	private TextView txtGameTimeEdit = null;
	private Calendar selectedDate = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_newgame_step1, container, false);
		initFragment(getString(R.string.titolo_partita_step1),view,true);
		initView(view);
		initButtons(view);
		// Runs after initView because it writes into the seekbar and text fields found there.
		initGameDetails();
		return view;
	}
	
	private void initGameDetails() {
		Integer numGioc = getCurrentGame().getPlayersNumber();
		// The seekbar progress is players per team minus 2, so 5 players sets progress 3. The
		// listener is already attached, so a changed progress also updates the label.
		seekGameNumber.setProgress(numGioc-2);
		txtGameNumberSeek.setText(numGioc.toString());
		// The pickers change this Calendar in place. onNextTouched stores it back into the current
		// game.
		selectedDate = getCurrentGame().getDate();
		txtGameDateEdit.setText(SimpleDateFormat.getDateInstance().format(selectedDate.getTime()));
		txtGameTimeEdit.setText(new SimpleDateFormat("HH:mm").format(selectedDate.getTime()));
	}

	private void initView(View v) {
		((BaseFragmentActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// aggiorna/inizializza Seekbar
		txtGameNumberSeek = (TextView)v.findViewById(R.id.txtGameNumberSeek);
		seekGameNumber = (SeekBar)v.findViewById(R.id.seekGameNumber);
		initSeekbar();
		// inizializza campo data
		txtGameDateEdit = (TextView)v.findViewById(R.id.txtGameDateEdit);		
		txtGameDateEdit.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					onDateTouched();
	  			}
				return false;
			}
		});
		// aggiorna/inizializza orario
		txtGameTimeEdit = (TextView)v.findViewById(R.id.txtGameTimeEdit);		
		txtGameTimeEdit.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					onTimeTouched();
	  			}
				return false;
			}
		});		
	}
	
	
	// inizializza i bottoni 
	private void initButtons(View v) {
		// inizializza i bottoni
		Button btnNext = (Button)v.findViewById(R.id.btnNext);
		if(btnNext != null){
			btnNext.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						onNextTouched();
		  			}
					return false;
				}
			});
		}
	}
	
	// inizializza SeekBar
	private void initSeekbar() {
		seekGameNumber.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Uses the same offset of 2 as initGameDetails and onNextTouched: progress 0 means
				// 2 players per team. Change all three together.
				Integer val = progress+2;
				txtGameNumberSeek.setText(val.toString());
			}
		});		
	}
	
	// vai al prossimo step
	protected void onNextTouched() {
		if(controlliFormali())
		{
			Integer tipo = seekGameNumber.getProgress()+2;
			getCurrentGame().setPlayersNumber(tipo);
			getCurrentGame().setDate(selectedDate);
			showFragment(new NewGameStep2Fragment(), true);
		}
	}

	// visualizza il picker della data
	protected void onDateTouched() {
        DatePickerFragment newFragment = new DatePickerFragment();
        newFragment.setTargetFragment(this, 0);
        newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
		
	}
	
	/**
	 * Reads and changes step1's selectedDate. Calendar months are zero-based, as DatePickerDialog
	 * expects, so no conversion is needed. Both pickers are public and static, as the support
	 * library requires of a fragment class, and find step1 as their target fragment, which the
	 * fragment manager restores with them when the screen is made again.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		private NewGameStep1Fragment step1;
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        step1 = (NewGameStep1Fragment) getTargetFragment();
	        Calendar selectedDate = step1.selectedDate;
	        // Use the selected date as the default date in the picker
	        int year = selectedDate.get(Calendar.YEAR);
	        int month = selectedDate.get(Calendar.MONTH);
	        int day = selectedDate.get(Calendar.DAY_OF_MONTH);

	        // Create a new instance of DatePickerDialog and return it
	        return new DatePickerDialog(getActivity(), this, year, month, day);
	    }

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			Calendar selectedDate = step1.selectedDate;
			// Only the date fields change. The chosen hour and minute are kept.
			selectedDate.set(Calendar.YEAR, year);
			selectedDate.set(Calendar.MONTH, month);
			selectedDate.set(Calendar.DAY_OF_MONTH, day);
			step1.txtGameDateEdit.setText(SimpleDateFormat.getDateInstance().format(selectedDate.getTime()));
		}
	}

	// visualizza il picker dell'orario
	protected void onTimeTouched() {
        TimePickerFragment newFragment = new TimePickerFragment();
        newFragment.setTargetFragment(this, 0);
        newFragment.show(getActivity().getSupportFragmentManager(), "timePicker");		
	}
	
	public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
		private NewGameStep1Fragment step1;
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
		    step1 = (NewGameStep1Fragment) getTargetFragment();
		    Calendar selectedDate = step1.selectedDate;
		    // Use the selected time as the default values for the picker
		    int hour = selectedDate.get(Calendar.HOUR_OF_DAY);
		    int minute = selectedDate.get(Calendar.MINUTE);
		
		    // Create a new instance of TimePickerDialog and return it
		    return new TimePickerDialog(getActivity(), this, hour, minute,
		            DateFormat.is24HourFormat(getActivity()));
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			Calendar selectedDate = step1.selectedDate;
			// Seconds and milliseconds are left as they were.
			selectedDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
			selectedDate.set(Calendar.MINUTE, minute);
			step1.txtGameTimeEdit.setText(new SimpleDateFormat("HH:mm").format(selectedDate.getTime()));
		}
	}	

	// esegue controlli dei dati inseriti
	private boolean controlliFormali()
	{
		// Stays false both when there are too few players and when the check throws.
		boolean valid = false;
		try
		{
			// recupero stato seekbar (giocatori per squadra)
			Integer numSel = seekGameNumber.getProgress()+2;
			// numero di giocatori nel database
			Integer numGioc = getDatabaseHelper().recuperaElencoGiocatori().size();
			// detrmino la soglia di giocaotri minima da avere (numgiocatori per squadra * 2 squadre)
			Integer numMin = numSel*2;
			// se ho meno giocatori della soglia errore
			if(numGioc < numMin)
			{
				generaMessaggioDiAvviso(getString(R.string.error_gioc_non_suff,numMin.toString(),numSel.toString()));
			}
			else
			{
				valid = true;
			}
		}catch(Exception e)
		{
			generaMessaggioDiErrore(getString(R.string.error_app));
		}
		return valid;
	}
	

}
