/*
 * Shows pending game invitations with accept and refuse buttons and sends the reply to the web
 * service. A button tap builds an InvitationReplyInput (accept flag, game id, position), shows the
 * fragment's wait indicator and starts ReplyInvitationAsyncTask, keeping its handle in the
 * activity's task field. After a successful reply the task removes that game's invitation from the
 * same list the adapter renders. It then refreshes the rows, clears the stored invitation in
 * shared preferences and asks the activity to recount invitations. On success and failure alike it
 * hides the wait indicator.
 */
package com.braretec.calcettomanager.adapters;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.widget.ProfilePictureView;
import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.domain.Invitation;
import com.braretec.calcettomanager.domain.InvitationReplyInput;
import com.braretec.calcettomanager.fragments.BaseFragment;
import com.braretec.calcettomanager.fragments.InvitationsFragment;
import com.braretec.calcettomanager.networking.WebServiceClientSecured;
import com.braretec.calcettomanager.utils.SharedPrefUtilities;

import java.text.SimpleDateFormat;
import java.util.List;

public class InvitationsAdapter extends android.widget.BaseAdapter {

    static SimpleDateFormat sdf = new SimpleDateFormat("MMMM - yyyy");
	protected LayoutInflater inflater;
	protected List<Invitation> mListe;
    /**
     * Used for the wait indicator (mostraAttesa, nascondiAttesa), as the context for the inflater,
     * toast and preferences, and to reach the activity that holds the running task.
     */
    private final InvitationsFragment mFragment;

    public InvitationsAdapter(InvitationsFragment _mFragment, List<Invitation> mListe) {
        inflater = LayoutInflater.from(_mFragment.getActivity());
        this.mListe = mListe;
        this.mFragment = _mFragment;
    }

    @Override
    public int getCount() {
        return mListe.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mListe.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        ViewHolder viewHolder;

        if (rowView == null) {

            rowView = inflater.inflate(R.layout.item_invitation, null);

            viewHolder = new ViewHolder();
            viewHolder.txtItemGameNumber = (TextView)rowView.findViewById(R.id.txtItemGameNumber);
            viewHolder.txtItemGameDate = (TextView)rowView.findViewById(R.id.txtItemGameDate);
            viewHolder.txtItemGameField = (TextView)rowView.findViewById(R.id.txtItemGameField);
            viewHolder.txtItemInviteManagerName = (TextView)rowView.findViewById(R.id.txtItemInviteManagerName);
            viewHolder.imgProfilePicture = (ProfilePictureView)rowView.findViewById(R.id.imgProfilePicture);
            // Cropping is set once, when the row is created, and stays on while the view is
            // recycled.
            viewHolder.imgProfilePicture.setCropped(true);
            viewHolder.btnRefuse = (ImageButton) rowView.findViewById(R.id.btnRefuse);
            viewHolder.btnAccept = (ImageButton) rowView.findViewById(R.id.btnAccept);

            rowView.setTag(viewHolder);
        }

        // ******* RECYCLING ********
        viewHolder = (ViewHolder)rowView.getTag();

        // listeners are bound on every call so recycled rows use the current position
        viewHolder.btnRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The invitation is read from the current list at tap time, using the position
                // captured when the row was last bound.
                Invitation invitation = mListe.get(position);
                InvitationReplyInput input = new InvitationReplyInput();
                input.setFgAccept(false);
                input.setIdGame(invitation.getIdGame());
                // The position travels with the input, but the removal after the reply matches by
                // game id instead.
                input.setPosition(position);
                // The wait indicator is shown before the task starts, and onPostExecute hides it
                // on every outcome.
                mFragment.mostraAttesa();
                // The 0 passed here becomes the task's pgTask, which is handed unchanged to the
                // web service client.
                mFragment.getBaseActivity().task = new ReplyInvitationAsyncTask(mFragment, 0).execute(input);
            }
        });
        viewHolder.btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Invitation invitation = mListe.get(position);
                InvitationReplyInput input = new InvitationReplyInput();
                // Same as the refuse handler except that the accept flag is true.
                input.setFgAccept(true);
                input.setIdGame(invitation.getIdGame());
                input.setPosition(position);
                mFragment.mostraAttesa();
                mFragment.getBaseActivity().task = new ReplyInvitationAsyncTask(mFragment, 0).execute(input);
            }
        });

        Invitation currentInvitation = mListe.get(position);

        // NUMERO DI GIOCATORI PER PARTITA
        viewHolder.txtItemGameNumber.setText(currentInvitation.getPlayersNumber().toString());

        // CAMPO DA GIOCO
        if (currentInvitation.getSoccerField() != null && !currentInvitation.getSoccerField().equals(""))
            viewHolder.txtItemGameField.setText(currentInvitation.getSoccerField());
        else
            viewHolder.txtItemGameField.setText("-");

        // DATA PARTITA
        String strData = SimpleDateFormat.getDateInstance().format(currentInvitation.getDate().getTime());
        strData = strData + " " + new SimpleDateFormat("HH:mm").format(currentInvitation.getDate().getTime());
        viewHolder.txtItemGameDate.setText(strData);

        // Picture of the inviting user, loaded by Facebook user id. The name beside it comes from
        // getOwnerNameForm.
        viewHolder.imgProfilePicture.setProfileId(currentInvitation.getFacebookUserId());
        viewHolder.txtItemInviteManagerName.setText(currentInvitation.getOwnerNameForm());

        return rowView;
    }

	// ****************************************************************
	// ************************ VIEW HOLDER ***************************
	private class ViewHolder {
		public TextView txtItemGameNumber;
		public TextView txtItemGameDate;
		public TextView txtItemGameField;
		public TextView txtItemInviteManagerName;
		public ProfilePictureView imgProfilePicture;
        public ImageButton btnAccept;
        public ImageButton btnRefuse;

	}
	// ********************* END OF VIEW HOLDER ***********************
	// ****************************************************************

    // *************************************************************************
    // REPLY INVITATION ASYNC TASK
    // *************************************************************************
    private class ReplyInvitationAsyncTask extends AsyncTask<InvitationReplyInput, Void, InvitationReplyInput> {
        /**
         * The fragment supplies the current user, the activity and the error display. pgTask is
         * forwarded to WebServiceClientSecured, and errore carries the exception text over to
         * onPostExecute.
         */
        private BaseFragment fragment;
        private int pgTask;
        private String errore;

        public ReplyInvitationAsyncTask(BaseFragment _caller, int _pg) {
            fragment = _caller;
            pgTask = _pg;
        }

        /**
         * Runs off the UI thread. Any exception's message is kept for onPostExecute and null is
         * returned, so onPostExecute leaves the list untouched and shows the error.
         */
        @Override
        protected InvitationReplyInput doInBackground(InvitationReplyInput... params)
        {
            // attiva timer task
            fragment.getBaseActivity().avviaTimerTask();

            WebServiceClientSecured ws;
            InvitationReplyInput output = null;

            // output stays null unless replyToInvitation returns without throwing. In that case
            // the input itself becomes the result, so onPostExecute knows the game id and accept
            // flag.
            try {
                ws = new WebServiceClientSecured(fragment.getCurrentUser(), pgTask, fragment.getBaseActivity());
                ws.replyToInvitation(params[0]);
                output = params[0];
            }
            catch (Exception ex) {
                errore = ex.getMessage();
            }

            return output;
        }

        @Override
        protected void onPostExecute(final InvitationReplyInput result) {
            // null means the reply was not sent. Nothing is removed and no toast is shown; the wait
            // is hidden and the error shown.
            if (result == null) {
                mFragment.nascondiAttesa();
                fragment.generaMessaggioDiErrore(errore);
                return;
            }

            String mes;
            // The message is chosen from the accept flag of the reply that was sent.
            if (result.getFgAccept())
                mes =  "Hai accettato l'invito!";
            else
                mes =  "Hai rifiutato l'invito!";

            // Only the first invitation with the same game id is removed, and the list is
            // unchanged if none matches. The break is needed because a fail-fast iterator throws
            // ConcurrentModificationException if the loop continues after remove.
            for (Invitation inv : mListe) {
                if(inv.getIdGame().equals(result.getIdGame())) {
                    mListe.remove(inv);
                    break;
                }
            }

            Toast.makeText(mFragment.getActivity(), mes, Toast.LENGTH_SHORT).show();
            // Makes the ListView rebind, so the remaining rows shift up and their listeners
            // capture the new positions.
            notifyDataSetChanged();

            // The stored invitation is cleared and the activity recounts invitations only after
            // the list has changed.
            SharedPrefUtilities pref = new SharedPrefUtilities(mFragment.getActivity());
            pref.removeInvitation();
            fragment.getBaseActivity().refreshInvitationsCount();

            mFragment.nascondiAttesa();
        }
    }

}
