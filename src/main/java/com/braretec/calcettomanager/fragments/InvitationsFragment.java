/*
 * Loads the current user's invitations from the web service in a background task and shows them in
 * a list, or an empty-list message when there are none. onCreateView shows a waiting message,
 * hides both the list and the empty text, and starts LoadInvitationsAsyncTask, storing it in the
 * activity's task field. The task's onPostExecute stores the result in invitationsList and calls
 * loadInvitationsList, which builds the adapter and decides which view is visible. A failed task
 * shows the exception's message instead.
 */
package com.braretec.calcettomanager.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.activities.BaseFragmentActivity;
import com.braretec.calcettomanager.adapters.InvitationsAdapter;
import com.braretec.calcettomanager.domain.Invitation;
import com.braretec.calcettomanager.networking.WebServiceClientSecured;
import com.braretec.calcettomanager.tasks.TaskResult;

import java.util.List;

public class InvitationsFragment extends BaseFragment {

    private View loadMoreView;
    private TextView emptyText;
    private List<Invitation> invitationsList;
    private ListView lv = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_invitations, container, false);

        this.initFragment(getString(R.string.lbl_inviti), v, true);

        this.initView(v);
        this.initButtons(v);

        this.initWait(getResources().getString(R.string.msg_aggiornamento_inviti));
        this.mostraAttesa();
        //nascondo il testo che mostra che non ci sono inviti da mostrare visto che la query è in corso
        emptyText.setVisibility(View.GONE);
        //nascondo la lista inviti visto che la query è in corso
        lv.setVisibility(View.GONE);
        //faccio partire il task asincrono che mi carica gli inviti
        this.getBaseActivity().task = new LoadInvitationsAsyncTask(this.getActivity(), 0).execute(null, null, null);

        // The view is returned while the load is still running; the list appears only once
        // onPostExecute calls loadInvitationsList.
        return v;
    }

    private void initView(View v) {

        //visualizzo il tasto back
        ((BaseFragmentActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.emptyText = (TextView)v.findViewById(R.id.lstVuota);

        this.lv = (ListView)v.findViewById(android.R.id.list);
    }

    private void initButtons(View v) {
    }

    /**
     * Expects invitationsList to have been set by the task first; if it is null, size() throws
     * inside the try and the generic app error is shown. Both views are hidden while the adapter
     * is replaced.
     */
    private void loadInvitationsList() {
        try {

            this.nascondiAttesa();

            this.emptyText.setVisibility(View.GONE);
            this.lv.setVisibility(View.GONE);

            //faccio si che l'applicazione sappia quanti inviti sono stati caricati manualmente
            this.getBaseActivity().updateInvitationsManually(this.invitationsList.size());

            // The adapter receives the fragment itself together with the loaded list.
            InvitationsAdapter adapter = new InvitationsAdapter(this, this.invitationsList);
            lv.setAdapter(adapter);

            //gestisco se la lista di inviti è vuota
            if (this.invitationsList.size() > 0) {
                this.emptyText.setVisibility(View.GONE);
                this.lv.setVisibility(View.VISIBLE);
            } else {
                this.emptyText.setVisibility(View.VISIBLE);
                this.lv.setVisibility(View.GONE);
            }
        }
        catch (Exception ex) {
            this.generaMessaggioDiErrore(getString(R.string.error_app));
        }
    }

    /**
     * doInBackground runs off the main thread and only builds a TaskResult; all view changes
     * happen in onPostExecute, which AsyncTask runs on the main thread.
     */
    private class LoadInvitationsAsyncTask extends AsyncTask<Void, Void, TaskResult<List<Invitation>>>
    {

        private Activity activity = null;
        /**
         * Value handed to the WebServiceClientSecured constructor; the only caller here passes 0.
         */
        private int pgTask = 0;

        public LoadInvitationsAsyncTask(Activity caller, int pg) {
            this.activity = caller;
            this.pgTask = pg;
        }

        @Override
        protected TaskResult<List<Invitation>> doInBackground(Void... params) {

            TaskResult<List<Invitation>> risultato = null;

            try {
                //faccio ripartire il timer
                getBaseActivity().avviaTimerTask();

                //recupero gli inviti
                WebServiceClientSecured ws = new WebServiceClientSecured(getCurrentUser(), this.pgTask, this.activity);
                List<Invitation> invitations = ws.retriveInvitationsList();
                //creo l'oggetto tipizzato che rappresenta il risultato della chiamata
                risultato = new TaskResult<List<Invitation>>(invitations);
            } catch (Exception ex) {
                // An exception is wrapped rather than thrown, so onPostExecute gets a result
                // holding the error.
                risultato = new TaskResult<List<Invitation>>(ex);
            }

            //restituisco il result
            return risultato;
        }

        @Override
        protected void onPostExecute(TaskResult<List<Invitation>> result) {
            // Only an OK outcome counts as success; any other outcome shows the message of the
            // wrapped exception.
            if (result.getEsito() == TaskResult.TipoEsito.OK) {
                invitationsList = result.getResultObject();
                loadInvitationsList();
                apriAlertNovita("cm_news_invitations");
            } else {
                generaMessaggioDiErrore(result.getError().getMessage());
            }
        }
    }
}
