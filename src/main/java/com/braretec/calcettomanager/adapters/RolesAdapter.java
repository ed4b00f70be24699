/*
 * Renders role codes as spinner items, using the same row layout for the closed spinner and its
 * drop-down. Each row shows the localized role name, its first letter and a role-specific
 * background. The codes P, D, C and A each get their own label and drawable. Any other value gets
 * the generic role label, an empty letter and the no-role background.
 */
package com.braretec.calcettomanager.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braretec.calcettomanager.R;

import java.util.List;

public class RolesAdapter extends ArrayAdapter<String>{
	protected List<String> mListe;
	protected LayoutInflater inflater;
	private Context mContext;

	public RolesAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
		// This is the same list the ArrayAdapter holds, and getCustomView reads codes from it by
		// position.
		mListe = objects;
		inflater = LayoutInflater.from(context);
		mContext=context;
	}
	
	 @Override
	    public View getDropDownView(int position, View convertView, ViewGroup parent) {
	        return getCustomView(position, convertView, parent);
	    }
	 
	 @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        return getCustomView(position, convertView, parent);
	 }
	 
	 /**
	  * Inflates a new row on every call. The letter is the first character of the localized label,
	  * so each of the four role strings must be non-empty or substring throws.
	  */
	 public View getCustomView(int position, View convertView, ViewGroup parent) {
		 View view = inflater.inflate(R.layout.item_spinner_roles, null);
		 TextView label = (TextView)view.findViewById(R.id.lblRuolo);
		 TextView dsRuolo = (TextView)view.findViewById(R.id.dsRuolo);
		 if ("P".equals(mListe.get(position))) {
			 label.setText(mContext.getString(R.string.lbl_ruolo_p));
			 dsRuolo.setText(mContext.getString(R.string.lbl_ruolo_p).substring(0, 1));
		 }
		 else if ("D".equals(mListe.get(position))) {
			 label.setText(mContext.getString(R.string.lbl_ruolo_d));
			 dsRuolo.setText(mContext.getString(R.string.lbl_ruolo_d).substring(0, 1));
		 }
		 else if ("C".equals(mListe.get(position))) {
			 label.setText(mContext.getString(R.string.lbl_ruolo_c));
			 dsRuolo.setText(mContext.getString(R.string.lbl_ruolo_c).substring(0, 1));
		 }
		 else if ("A".equals(mListe.get(position))) {
			 label.setText(mContext.getString(R.string.lbl_ruolo_a));
			 dsRuolo.setText(mContext.getString(R.string.lbl_ruolo_a).substring(0, 1));
		 }else {
			 label.setText(mContext.getString(R.string.lbl_ruolo));
			 dsRuolo.setText("");
		 }
		 // The background is styled only when the inflated layout contains pnlRuolo; without it
		 // the row still shows the label and the letter.
		 RelativeLayout pnlRuolo=(RelativeLayout)view.findViewById(R.id.pnlRuolo);
		 
		 if (pnlRuolo!=null) {
			if ("P".equals(mListe.get(position))) pnlRuolo.setBackgroundResource(R.drawable.bg_ico_portiere);
			else if ("D".equals(mListe.get(position))) pnlRuolo.setBackgroundResource(R.drawable.bg_ico_difensore);
			else if ("C".equals(mListe.get(position))) pnlRuolo.setBackgroundResource(R.drawable.bg_ico_centrocampista);
			else if ("A".equals(mListe.get(position))) pnlRuolo.setBackgroundResource(R.drawable.bg_ico_attaccante);
			else pnlRuolo.setBackgroundResource(R.drawable.bg_ico_no_ruolo);
		 }
		 
		 return view;
	 }
}
