/*
 * Shows and edits one player: name, phone, role, and seven skill bars that feed a radar chart and
 * an overall average, plus save, delete and unlink actions. onCreateView runs initView,
 * initButtons, initPlayerDetails and initSeekbar in that order. The player load reads the mode set
 * by initView and toggles the buttons found by initButtons, and listeners are attached only after
 * the bars hold the loaded values. The val fields hold each bar's progress divided by ten and are
 * the shared state that ricalcolaTotale reads. Saving writes to the local database, inserting when
 * the selected id is null or "0" and updating otherwise. In LINK mode on an existing player, a
 * background web call runs first and the local save follows in its onPostExecute.
 */
package com.braretec.calcettomanager.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.widget.ProfilePictureView;
import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.activities.BaseFragmentActivity;
import com.braretec.calcettomanager.adapters.RolesAdapter;
import com.braretec.calcettomanager.database.DatabaseException;
import com.braretec.calcettomanager.domain.Player;
import com.braretec.calcettomanager.networking.WebServiceClientSecured;
import com.braretec.calcettomanager.tasks.TaskResult;
import com.braretec.calcettomanager.utils.CMApplication;
import com.braretec.calcettomanager.utils.SharedPrefUtilities;
import com.braretec.calcettomanager.utils.Utilita;
import com.braretec.calcettomanager.views.ChartView2;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

public class PlayersDetailFragment extends BaseFragment {
    /**
     * EDIT saves the player as edited. LINK gives him the Facebook id of the user selected in the
     * application, hides delete and relabels the save button.
     */
    private  enum  TipoModalita{EDIT, LINK};

    private ChartView2 chart = null;
    private Button btnSave = null;
    private Button btnDelete = null;
    private TextView txtEditPlayerName = null;
    private ImageView imgUnlink = null;
    private TextView  txtValore = null;

    private TextView txtEditPlayerPhone = null;
    private SeekBar seekDif = null;
    private SeekBar seekTiro = null;
    private SeekBar seekCorsa = null;
    private SeekBar seekDrib = null;
    private SeekBar seekAttac = null;
    private SeekBar seekVisio = null;
    private SeekBar seekPassa = null;
    private Spinner ddlRuoli = null;
    private ProfilePictureView imgEditPlayerPhoto = null;

    /**
     * Skill values on the chart scale, each being the matching bar's progress divided by ten, so
     * progress 73 gives 7.3. They start at zero and are overwritten first by initPlayerDetails and
     * then by each bar's listener.
     */
    private Float valDifesa = 0.0F;
    private Float valCorsa = 0.0F;
    private Float valTiro = 0.0F;
    private Float valDribl = 0.0F;
    private Float valAttacco = 0.0F;
    private Float valVisione = 0.0F;
    private Float valPassaggio = 0.0F;

    private TextView lblDifesa = null;
    private TextView lblTiro = null;
    private TextView lblCorsa = null;
    private TextView lblDribling = null;
    private TextView lblAttacco = null;
    private TextView lblVisione = null;
    private TextView lblPassaggio = null;

    /**
     * A fresh empty player for a new entry, otherwise the one loaded from the database. The save
     * handlers copy the form values into it before storing it.
     */
    private Player currentPlayer;
    /**
     * Null or "0" means a new player. Otherwise it is the Facebook id the player was loaded by. In
     * LINK mode it keeps that old id after currentPlayer gets the new one, which is why it is sent
     * as the old user.
     */
    private  String idPlayerSel;

    private TipoModalita modalita;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's view is added to the container by the
        // framework, not here.
        View view = inflater.inflate(R.layout.fragment_players_edit, container, false);
        // An exception in any setup step, including a DatabaseException while loading the player,
        // skips the remaining steps and only shows a generic error. The view is still returned,
        // partly set up.
        try {

            initFragment(getString(R.string.titolo_rosa_dettaglio), view, true);
            this.initView(view);
            this.initButtons(view);
            this.initPlayerDetails();
            this.initSeekbar();
        }
        catch(Exception e){
            generaMessaggioDiErrore(getString(R.string.error_app));
        }
        return view;
    }

    private void initView(View v) {
        ((BaseFragmentActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        txtEditPlayerName = (TextView) v.findViewById(R.id.txtEditPlayerName);
        txtEditPlayerPhone = (TextView) v.findViewById(R.id.txtEditPlayerPhone);
        txtValore = (TextView) v.findViewById(R.id.txtValore);
        imgEditPlayerPhoto = (ProfilePictureView) v.findViewById(R.id.imgEditPlayerPhoto);
        seekDif=(SeekBar) v.findViewById(R.id.seekDifesa);
        seekTiro=(SeekBar) v.findViewById(R.id.seekTiro);
        seekCorsa=(SeekBar) v.findViewById(R.id.seekCorsa);
        seekDrib=(SeekBar) v.findViewById(R.id.seekDribling);
        seekAttac=(SeekBar) v.findViewById(R.id.seekAttacco);
        seekVisio=(SeekBar) v.findViewById(R.id.seekVisione);
        seekPassa=(SeekBar) v.findViewById(R.id.seekPassaggio);

        ddlRuoli =  (Spinner) v.findViewById(R.id.ddlRuoli);
        // Spinner positions follow the order of the string array. The Utilita conversions in
        // onSalvaTouched and initPlayerDetails map between these positions and role codes.
        String[] ruoli = getResources().getStringArray(R.array.ruolo_array);
        List<String> listaRuoli =   Arrays.asList(ruoli);
        RolesAdapter adapter =new RolesAdapter(getActivity(), R.layout.item_spinner_roles, listaRuoli);
        ddlRuoli.setAdapter(adapter);

        chart = (ChartView2) v.findViewById(R.id.chart);
        // The label order must match the argument order of setValori: defence, running, shooting,
        // dribbling as TEC, attack, vision, passing.
        chart.setEtichette("DIF","COR","TIR","TEC","ATT","VIS","PAS");

        lblDifesa = (TextView) v.findViewById(R.id.valoreDifesa);
        lblCorsa = (TextView) v.findViewById(R.id.valoreCorsa);
        lblDribling = (TextView) v.findViewById(R.id.valoreDribling);
        lblTiro = (TextView) v.findViewById(R.id.valoreTiro);
        lblAttacco = (TextView) v.findViewById(R.id.valoreAttacco);
        lblVisione = (TextView) v.findViewById(R.id.valoreVisione);
        lblPassaggio = (TextView) v.findViewById(R.id.valorePassaggio);

        // A selected Facebook user means the player is being linked to that user
        if(getApplication().getSelectedFacebookUser() == null){
            modalita = TipoModalita.EDIT;
        }
        else{
            modalita = TipoModalita.LINK;
        }
    }

    private void initButtons(View v) {
        btnDelete = (Button) v.findViewById(R.id.btnDelete);
        if(btnDelete != null){
            // The action fires on ACTION_DOWN, as soon as the finger touches, not on release.
            // Returning false leaves the event to the button's own handling.
            btnDelete.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        onEliminaTouched();
                    }
                    return false;
                }
            });
        }

        btnSave = (Button) v.findViewById(R.id.btnSave);
        if(btnSave != null){
            // Same pattern as delete: save runs on the first touch-down.
            btnSave.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        onSalvaTouched();
                    }
                    return false;
                }
            });
        }

        imgUnlink = (ImageView) v.findViewById(R.id.imgUnlink);
        if(imgUnlink != null){
            // The unlink icon exists in the layout, but initPlayerDetails decides whether it is
            // visible.
            imgUnlink.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        onUnlinkTouched();
                    }
                    return false;
                }
            });
        }
    }

    protected void onSalvaTouched(){
        hideSoftKeyboard();

        // The check trims, so a name made only of spaces is rejected, yet the stored name keeps
        // any surrounding spaces.
        if(txtEditPlayerName.getText().toString().trim().equals("")){
            generaMessaggioDiAvviso(getString(R.string.err_inserire_nome));
        }
        else{
            currentPlayer.setNome(txtEditPlayerName.getText().toString());
            currentPlayer.setNumeroTelefono(txtEditPlayerPhone.getText().toString().trim());

            // Raw bar progress is stored, not the value divided by ten, so initPlayerDetails can
            // put it straight back into the bars.
            currentPlayer.getData().setDifesa(seekDif.getProgress());
            currentPlayer.getData().setCorsa(seekCorsa.getProgress());
            currentPlayer.getData().setDribling(seekDrib.getProgress());
            currentPlayer.getData().setTiro(seekTiro.getProgress());
            currentPlayer.getData().setAttacco(seekAttac.getProgress());
            currentPlayer.getData().setVisione(seekVisio.getProgress());
            currentPlayer.getData().setPassaggio(seekPassa.getProgress());

            // The spinner's selected item id is turned into a role code; initPlayerDetails applies
            // the reverse conversion to choose the position.
            String cdRuolo = Utilita.convertiPosizioneInRuolo(ddlRuoli.getSelectedItemId());
            currentPlayer.getData().setRuolo(cdRuolo);
            currentPlayer.setNumeroTelefono(txtEditPlayerPhone.getText().toString().trim());

            // Linking an existing player first rewrites his id in the owner's games online; the
            // task then saves him and goes home.
            if(modalita == TipoModalita.LINK && idPlayerSel != null && !idPlayerSel.equals("0")){
                mostraAttesa();
                // The arguments are the player's previous Facebook id, the selected friend's id
                // already placed in currentPlayer, and the logged-in user's id as owner of the
                // games. The running task is kept on the activity.
                getBaseActivity().task = new SavePlayerConnectionAsyncTask(getActivity()).execute(idPlayerSel, currentPlayer.getFacebookId(), getCurrentUser().getFacebookId());
                return;
            }

            // salvaDatiGiocatore reports its own errors and does not throw; after a failed save
            // the confirmation and navigation below do not run.
            if(!salvaDatiGiocatore()) return;
            // When the saved player is the logged-in user, the new role is copied to the current
            // user and written to shared preferences, so the stored user matches the database.
            if(getCurrentUser().getFacebookId().equals(currentPlayer.getFacebookId())){
                getCurrentUser().setRuolo(currentPlayer.getData().getRuolo());
                SharedPrefUtilities pref = new SharedPrefUtilities(getActivity());
                pref.storeCurrentUser(getCurrentUser());
            }

            Toast.makeText(getActivity(), getString(R.string.msg_giocatre_salvato),Toast.LENGTH_SHORT).show();
            // A new player in LINK mode also reaches this point, since the web call is made only
            // for existing players. It is inserted, then the invitation badges are refreshed and
            // the app returns home; EDIT just goes back.
            if(modalita == TipoModalita.LINK){
                getBaseActivity().updateInvitations();
                backToHomeFragmentImmediatly();
            }
            else {
                backFragment();
            }
        }
    }

    /**
     * Uses the same id test as initPlayerDetails to choose insert or update. Returns true after
     * the database call, or false once any exception has been shown to the user.
     */
    private boolean salvaDatiGiocatore(){
        try {
            if (idPlayerSel != null && !idPlayerSel.equals("0")) {
                getDatabaseHelper().aggiornaDatiGiocatore(currentPlayer);
            }
            else {
                getDatabaseHelper().inserisciGiocatore(currentPlayer);
            }
            return true;
        } catch (Exception e){
            generaMessaggioDiErrore(getString(R.string.error_gioc_save));
            return false;
        }
    }

    protected void onEliminaTouched(){
        try {
            // Deletion happens only in the positive button's handler; the negative button just
            // closes the dialog. The outer catch covers failures while building or showing the
            // dialog.
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.error_waring))
                    .setMessage(getString(R.string.msg_elimina_giocatore))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                // If deletion fails, only the error is shown.
                                getDatabaseHelper().eliminaGiocatore(currentPlayer.getId());
                            }
                            catch(DatabaseException e) {
                                generaMessaggioDiErrore(getString(R.string.error_gioc_del));
                                return;
                            }

                            // Reached only after a successful delete: the confirmation toast is
                            // shown and the previous fragment comes back.
                            Toast.makeText(getActivity(), getString(R.string.msg_giocatre_eliminato),Toast.LENGTH_SHORT).show();
                            backFragment();
                        }})
                    .setNegativeButton(android.R.string.no, null).show();


        } catch (Exception e){
            generaMessaggioDiErrore(getString(R.string.err_gioc_del));
        }
    }

    protected void onUnlinkTouched(){
        try {
            // The confirmation message is formatted with the player's name.
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.error_waring))
                    .setMessage(getString(R.string.msg_scollega_giocatore, currentPlayer.getNome()))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                initWait(getResources().getString(R.string.msg_salvataggio_giocatore));
                                mostraAttesa();

                                // An empty id detaches the player from the friend. On the next
                                // load, initPlayerDetails treats an empty id as having no photo.
                                currentPlayer.setFacebookId("");
                                salvaDatiGiocatore();

                                // The badges are recounted now that the player no longer holds the
                                // friend's id, and then the app returns home.
                                getBaseActivity().updateInvitations();
                                backToHomeFragmentImmediatly();
                            } catch (Exception e) {
                                nascondiAttesa();
                                generaMessaggioDiErrore(getString(R.string.error_gioc_del));
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, null).show();


        } catch (Exception e){
            generaMessaggioDiErrore(getString(R.string.err_gioc_del));
        }
    }

    private void initPlayerDetails() throws DatabaseException {
        // The selected player's id is held by the application object, not passed in fragment
        // arguments.
        idPlayerSel = ((CMApplication)getActivity().getApplication()).getCurrentPlayerId();

        // A new player starts empty, and delete is hidden because there is nothing to delete.
        if (idPlayerSel == null || idPlayerSel.equals("0")) {
            currentPlayer = new Player("", "");
            btnDelete.setVisibility(View.GONE);
        }
        else {
            // Existing players are looked up by Facebook id, the same value later sent as the old
            // user when linking.
            currentPlayer = getDatabaseHelper().getGiocatoreByFacebookId(idPlayerSel);
            btnDelete.setVisibility(View.VISIBLE);
        }

        // Unlink is shown only to a logged-in user, for a CM user who is someone other than
        // himself.
        imgUnlink.setVisibility(View.GONE);
        if(getCurrentUser().isLoggato() && currentPlayer.isCMUser() && !currentPlayer.getFacebookId().equals(getCurrentUser().getFacebookId())){
            imgUnlink.setVisibility(View.VISIBLE);
        }

        // A logged-in user cannot delete his own player.
        if(getCurrentUser().isLoggato() &&  currentPlayer.getFacebookId().equals(getCurrentUser().getFacebookId())) {
            btnDelete.setVisibility(View.GONE);
        }

        // This runs after the checks above, so they see the player's old id. The new id is set
        // only now.
        if(modalita == TipoModalita.LINK){
            btnDelete.setVisibility(View.GONE);
            btnSave.setText(getString(R.string.lbl_link));
            this.currentPlayer.setFacebookId(getApplication().getSelectedFacebookUser().getId());
        }

        txtEditPlayerName.setText(currentPlayer.getNome());

        // A missing or zero phone number shows an empty field, so the user never sees a literal 0.
        if(currentPlayer.getNumeroTelefono() == null || currentPlayer.getNumeroTelefono().equals(0L)){
            txtEditPlayerPhone.setText("");
        }
        else{
            txtEditPlayerPhone.setText(currentPlayer.getNumeroTelefono().toString());
        }

        // An empty profile id makes the picture view show its default image instead of a Facebook
        // photo.
        if(!getCurrentUser().isLoggato() || currentPlayer.getFacebookId() == null || currentPlayer.getFacebookId().trim().equals("")){
            imgEditPlayerPhoto.setProfileId("");
        }
        else{
            imgEditPlayerPhoto.setCropped(true);
            imgEditPlayerPhoto.setProfileId(currentPlayer.getFacebookId());
        }

        // These calls run before initSeekbar attaches the listeners, so none fires. That is why
        // the values, labels and chart are filled in by hand below.
        seekDif.setProgress(currentPlayer.getData().getDifesa().intValue());
        seekTiro.setProgress(currentPlayer.getData().getTiro().intValue());
        seekCorsa.setProgress(currentPlayer.getData().getCorsa().intValue());
        seekDrib.setProgress(currentPlayer.getData().getDribling().intValue());
        seekAttac.setProgress(currentPlayer.getData().getAttacco().intValue());
        seekVisio.setProgress(currentPlayer.getData().getVisione().intValue());
        seekPassa.setProgress(currentPlayer.getData().getPassaggio().intValue());

        // intValue drops any fraction before dividing, so 73 gives 7.3 and 7.9 would give 0.7.
        valCorsa = currentPlayer.getData().getCorsa().intValue()/10.0f;
        valDifesa = currentPlayer.getData().getDifesa().intValue()/10.0f;
        valDribl = currentPlayer.getData().getDribling().intValue()/10.0f;
        valTiro = currentPlayer.getData().getTiro().intValue()/10.0f;
        valAttacco = currentPlayer.getData().getAttacco().intValue()/10.0f;
        valVisione = currentPlayer.getData().getVisione().intValue()/10.0f;
        valPassaggio = currentPlayer.getData().getPassaggio().intValue()/10.0f;
        // The value labels show the loaded values, as the seek bar listeners do when a bar moves.
        lblDifesa.setText(new DecimalFormat("#.#").format(valDifesa));
        lblCorsa.setText(new DecimalFormat("#.#").format(valCorsa));
        lblTiro.setText(new DecimalFormat("#.#").format(valTiro));
        lblDribling.setText(new DecimalFormat("#.#").format(valDribl));
        lblAttacco.setText(new DecimalFormat("#.#").format(valAttacco));
        lblVisione.setText(new DecimalFormat("#.#").format(valVisione));
        lblPassaggio.setText(new DecimalFormat("#.#").format(valPassaggio));

        // Argument order follows the chart labels set in initView.
        chart.setValori(valDifesa, valCorsa, valTiro, valDribl, valAttacco, valVisione, valPassaggio);

        int cdPosRuolo = Utilita.convertiRuoloInPosizione(currentPlayer.getData().getRuolo());
        ddlRuoli.setSelection(cdPosRuolo);

        // Computes the average shown in txtValore for the loaded values.
        ricalcolaTotale();
    }

    private void initSeekbar(){
        // Every bar uses the same listener shape: divide progress by ten, store it in its field,
        // update its label and recompute the total. fromUser is ignored, so later programmatic
        // changes update the display too.
        seekDif.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {}
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // "#.#" keeps at most one decimal and drops a trailing zero, so progress 70 shows
                // "7" and 73 shows "7.3".
                float value = progress/10.0f;
                valDifesa = value;
                lblDifesa.setText(new DecimalFormat("#.#").format(value));
                ricalcolaTotale();
            }
        });

        seekCorsa.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {}
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float value = progress/10.0f;
                valCorsa = value;
                lblCorsa.setText(new DecimalFormat("#.#").format(value));
                ricalcolaTotale();
            }
        });

        seekTiro.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {}
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float value = progress/10.0f;
                valTiro = value;
                lblTiro.setText(new DecimalFormat("#.#").format(value));
                ricalcolaTotale();
            }
        });

        seekDrib.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {}
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float value = progress/10.0f;
                valDribl = value;
                lblDribling.setText(new DecimalFormat("#.#").format(value));
                ricalcolaTotale();
            }
        });

        seekAttac.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {}
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float value = progress/10.0f;
                valAttacco = value;
                lblAttacco.setText(new DecimalFormat("#.#").format(value));
                ricalcolaTotale();
            }
        });

        seekVisio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {}
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float value = progress/10.0f;
                valVisione = value;
                lblVisione.setText(new DecimalFormat("#.#").format(value));
                ricalcolaTotale();
            }
        });

        seekPassa.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {}
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float value = progress/10.0f;
                valPassaggio = value;
                lblPassaggio.setText(new DecimalFormat("#.#").format(value));
                ricalcolaTotale();
            }
        });
    }

    // Average of the seven skill values, shown as the overall rating
    private void ricalcolaTotale(){
        // Adding in a different order than the chart uses does not change the sum. For example
        // 5+6+7+8+5+6+7 = 44, and 44/7 ≈ 6.29 is shown as "6.3".
        Float tot = valDifesa+valTiro+valCorsa+valDribl+valAttacco+valVisione+valPassaggio;
        Float media = tot/7.0f;
        txtValore.setText(new DecimalFormat("#.#").format(media));
        chart.setValori(valDifesa, valCorsa, valTiro, valDribl, valAttacco, valVisione, valPassaggio);
        // setValori only stores the values; invalidate makes the chart draw them.
        chart.invalidate();
    }

    // Parameters: old user, new user, games owner
    private class SavePlayerConnectionAsyncTask extends AsyncTask<String, Void, TaskResult<String>>{
        /**
         * The caller activity is handed to the web service client in doInBackground.
         */
        private Activity activity;

        public SavePlayerConnectionAsyncTask(Activity _caller) {
            this.activity = _caller;
        }

        @Override
        protected TaskResult<String> doInBackground(String... userId) {
            TaskResult result;

            try {
                // The activity's timer task is started before the network call.
                getBaseActivity().avviaTimerTask();
                WebServiceClientSecured ws = new WebServiceClientSecured(getCurrentUser(), 0, this.activity);
                String oldUser = userId[0];
                String newUser = userId[1];
                String gamesOwner = userId[2];
                ws.updatePlayerConnection(oldUser, newUser, gamesOwner);
                // The empty string only marks success; onPostExecute reads the outcome, not the
                // payload.
                result = new TaskResult<>("");

            }
            catch(Exception e){
                result = new TaskResult<>(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(TaskResult<String> result) {
            // Runs on the UI thread. The local save happens only after the server accepted the new
            // connection.
            if(result.getEsito() == TaskResult.TipoEsito.OK ) {
                nascondiAttesa();
                salvaDatiGiocatore();
                // The badges are counted again once the player holds the friend's id.
                getBaseActivity().updateInvitations();
                backToHomeFragmentImmediatly();

            }
            else {
                // On failure the player is not saved locally and the fragment stays open with its
                // edits.
                generaMessaggioDiErrore(getString(R.string.error_partita_save));
            }
        }
    }
}
