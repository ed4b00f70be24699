/*
 * Shows and edits one player's stats for the current game: the game header, the player's picture,
 * name and role, vote, goals, assists and note. onCreateView binds the views first, then attaches
 * the touch and focus listeners, and only then looks up the player. The listeners read the
 * currentPlayer field when an event arrives, so attaching them before the lookup is harmless. Each
 * plus/minus button writes straight into that player's stats object and redraws its label, and the
 * note is saved when its editor loses focus. Next records the current user as the voter when the
 * stats report a change, then goes back.
 */
package com.braretec.calcettomanager.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.login.widget.ProfilePictureView;
import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.activities.BaseFragmentActivity;
import com.braretec.calcettomanager.domain.Player;
import com.braretec.calcettomanager.utils.Utilita;

import java.text.SimpleDateFormat;

public class GamePlayerDetailFragment extends BaseFragment {

    private TextView txtGameHeaderData;
    private TextView txtGameHeaderNum;
    private TextView txtGameHeaderField;
    private ProfilePictureView imgProfilePicture;
    /**
     * The player being shown, read by every listener and by onNextTouched; edits land on the
     * object taken from the game's getSelectedPlayers list.
     */
    private Player currentPlayer;
    private TextView txtItemPlayerName;
    private TextView txtItemPlayerRole;
    private TextView txtItemPlayerVote;
    private TextView txtItemPlayerGol;
    private TextView txtItemPlayerAss;
    private TextView txtPlayerNote;
    private TextView txtItemPlayerVoteUser;
    private LinearLayout pnlPlayerVoteEdit;
    private LinearLayout pnlPlayerNote;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_game_player_details, container, false);
        this.initFragment(getString(R.string.titolo_archivio_dettaglio), v, true);

        // initView must run before initPlayerDetails, which writes into the view fields that
        // initView assigns.
        this.initView(v);
        this.initButtons(v);
        this.initPlayerDetails();

        return v;
    }

    private void initPlayerDetails() {

        // The date part uses the default locale's date format, and the time is appended with a
        // fixed 24-hour pattern, for example the locale date followed by " 20:30".
        String strData = SimpleDateFormat.getDateInstance().format(this.getCurrentGame().getDate().getTime());
        strData += " " +  new SimpleDateFormat("HH:mm").format(this.getCurrentGame().getDate().getTime());

        txtGameHeaderData.setText(strData);
        txtGameHeaderNum.setText(getCurrentGame().getPlayersNumber().toString());

        // A null field name and an empty one both show "-".
        if (this.getCurrentGame().getSoccerField() != null && !this.getCurrentGame().getSoccerField().equals("")) {
            txtGameHeaderField.setText(this.getCurrentGame().getSoccerField());
        } else {
            txtGameHeaderField.setText("-");
        }


        // Stays null when no selected player matches. The player rows then keep their layout
        // defaults, and the stats buttons, the note and Next leave the stats alone.
        this.currentPlayer = getPlayerFromGame(this.getApplication().getCurrentPlayerId());

        if (this.currentPlayer != null) {

            //profile picture
            if (this.currentPlayer.isCMUser()) {
                this.imgProfilePicture.setProfileId(currentPlayer.getFacebookId());
            } else {
                this.imgProfilePicture.setProfileId("");
            }


            //player name and role
            txtItemPlayerName.setText(this.currentPlayer.getNome());
            String ruolo = Utilita.traduciRuolo(this.currentPlayer.getData().getRuolo(), getActivity());
            txtItemPlayerRole.setText(ruolo);


            //player stats
            this.impostaVoto(txtItemPlayerVote, this.currentPlayer.getStats().getVoteString());
            txtItemPlayerGol.setText(this.currentPlayer.getStats().getNumGoal().toString());
            txtItemPlayerAss.setText(this.currentPlayer.getStats().getNumAssist().toString());
            txtPlayerNote.setText(this.currentPlayer.getStats().getNote());

            // The "by" label is filled only when a voter id is recorded, using the name of the
            // friend found by that id; otherwise it keeps its layout text.
            if (!this.currentPlayer.getStats().getVoteUserId().equals("")) {
                txtItemPlayerVoteUser.setText("by " + this.getBaseActivity().getCMApplication().getFriendByUserId(this.currentPlayer.getStats().getVoteUserId()).getNome());
            }
        }

        //if current user is the same user shown hide vote panel buttons and disable note editbox
        pnlPlayerVoteEdit.setVisibility(View.VISIBLE);
        // Editing is switched back on at every call and then turned off below only when the shown
        // player is the logged-in user, matched by Facebook id.
        txtPlayerNote.setEnabled(true);

        if (this.currentPlayer != null && this.getCurrentUser().getFacebookId().equals(this.currentPlayer.getFacebookId())) {
            pnlPlayerVoteEdit.setVisibility(View.GONE);
            txtPlayerNote.setEnabled(false);
        }

    }

    /**
     * Returns the first selected player whose Facebook id equals the application's current player
     * id, or null when none matches or the list is empty.
     */
    private Player getPlayerFromGame(String currentPlayerId) {
        for (Player p : this.getCurrentGame().getSelectedPlayers()){
            if (p.getFacebookId().equals(this.getApplication().getCurrentPlayerId())) {
                return p;
            }
        }

        return null;
    }


    private void initView(View v) {

        //visualizzo il tasto back
        ((BaseFragmentActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.txtGameHeaderData = (TextView) v.findViewById(R.id.txtGameHeaderData);
        this.txtGameHeaderNum = (TextView) v.findViewById(R.id.txtGameHeaderNum);
        this.txtGameHeaderField = (TextView) v.findViewById(R.id.txtGameHeaderField);

        imgProfilePicture = (ProfilePictureView) v.findViewById(R.id.imgProfilePicture);
        imgProfilePicture.setCropped(true);
        txtItemPlayerName = (TextView) v.findViewById(R.id.txtItemPlayerName);
        txtItemPlayerRole = (TextView) v.findViewById(R.id.txtItemPlayerRole);
        txtItemPlayerVote = (TextView) v.findViewById(R.id.txtItemPlayerVote);
        txtItemPlayerGol = (TextView) v.findViewById(R.id.txtItemPlayerGol);
        txtItemPlayerAss  = (TextView) v.findViewById(R.id.txtItemPlayerAss);
        txtPlayerNote  = (TextView) v.findViewById(R.id.txtPlayerNote);
        txtItemPlayerVoteUser  = (TextView) v.findViewById(R.id.txtItemPlayerVoteUser);
        pnlPlayerVoteEdit = (LinearLayout) v.findViewById(R.id.pnlPlayerVoteEdit);
        pnlPlayerNote = (LinearLayout) v.findViewById(R.id.pnlPlayerNote);

        //quando l'editor delle note prende il focus il pannello delle note viene allineato
        //in cima al layout, quando lo perde viene riportato sotto il pannello degli assist
        //e la nota viene salvata nelle statistiche del giocatore
        txtPlayerNote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The cast requires pnlPlayerNote to sit inside a RelativeLayout; the same params
                // object is edited in place on every focus change.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pnlPlayerNote.getLayoutParams();

                if (hasFocus) {

                    // A subject of 0 clears a rule, so while the note is being edited the panel
                    // drops its anchor below the assists row and pins to the top.
                    params.addRule(RelativeLayout.BELOW, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
                } else {
                    params.addRule(RelativeLayout.BELOW, R.id.pnlPlayerAss);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                    // The note reaches the stats only here, when focus leaves the editor; the null
                    // check covers a game with no matching player.
                    if (currentPlayer != null) currentPlayer.getStats().setNote( txtPlayerNote.getText().toString());
                }

                // Setting the params back makes the layout apply the changed rules.
                pnlPlayerNote.setLayoutParams(params);
            }
        });

    }

    /**
     * Each button is looked up and null-checked, so a button absent from the layout is skipped.
     * Every handler acts on ACTION_DOWN and returns false, which leaves the event to the view's
     * normal press handling.
     */
    private void initButtons(View v) {
        //next
        Button btnNext = (Button) v.findViewById(R.id.btnNext);
        if (btnNext != null) {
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

        //add vote
        ImageButton btnAddVote = (ImageButton) v.findViewById(R.id.btnAddVote);
        if (btnAddVote != null) {
            btnAddVote.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN && currentPlayer != null) {
                        // The vote moves in steps of 5 and rises only while below 100: from 95 a
                        // touch gives 100, and a further touch leaves 100 but still redraws the
                        // label.
                        if (currentPlayer.getStats().getVote() < 100) {
                            currentPlayer.getStats().setVote(currentPlayer.getStats().getVote() + 5);
                        }
                        impostaVoto(txtItemPlayerVote, currentPlayer.getStats().getVoteString());
                    }
                    return false;
                }
            });
        }

        //less vote
        ImageButton btnLessVote = (ImageButton) v.findViewById(R.id.btnLessVote);
        if (btnLessVote != null) {
            btnLessVote.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN && currentPlayer != null) {
                        // The vote drops only while above 0: from 5 a touch gives 0, and at 0 it
                        // stays put.
                        if (currentPlayer.getStats().getVote() > 0) {
                            currentPlayer.getStats().setVote(currentPlayer.getStats().getVote() - 5);
                        }
                        impostaVoto(txtItemPlayerVote, currentPlayer.getStats().getVoteString());
                    }
                    return false;
                }
            });
        }

        //add gol
        ImageButton btnAddGol = (ImageButton) v.findViewById(R.id.btnAddGol);
        if (btnAddGol != null) {
            btnAddGol.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN && currentPlayer != null) {
                        // Goals have no upper bound.
                        currentPlayer.getStats().setNumGoal(currentPlayer.getStats().getNumGoal() + 1);
                        txtItemPlayerGol.setText(currentPlayer.getStats().getNumGoal().toString());
                    }
                    return false;
                }
            });
        }

        //less gol
        ImageButton btnLessGol = (ImageButton) v.findViewById(R.id.btnLessGol);
        if (btnLessGol != null) {
            btnLessGol.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN && currentPlayer != null) {
                        // Floored at 0: one goal becomes 0, and at 0 the count is left unchanged
                        // while the label is redrawn.
                        if (currentPlayer.getStats().getNumGoal() > 0) {
                            currentPlayer.getStats().setNumGoal(currentPlayer.getStats().getNumGoal() - 1);
                        }
                        txtItemPlayerGol.setText(currentPlayer.getStats().getNumGoal().toString());
                    }
                    return false;
                }
            });
        }

        //add ass
        ImageButton btnAddAss = (ImageButton) v.findViewById(R.id.btnAddAss);
        if (btnAddAss != null) {
            btnAddAss.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN && currentPlayer != null) {
                        // Like goals, assists rise without an upper bound and are floored at 0 by
                        // the handler below.
                        currentPlayer.getStats().setNumAssist(currentPlayer.getStats().getNumAssist() + 1);
                        txtItemPlayerAss.setText(currentPlayer.getStats().getNumAssist().toString());

                    }
                    return false;
                }
            });
        }

        //less ass
        ImageButton btnLessAss = (ImageButton) v.findViewById(R.id.btnLessAss);
        if (btnLessAss != null) {
            btnLessAss.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN && currentPlayer != null) {
                        if (currentPlayer.getStats().getNumAssist() > 0) {
                            currentPlayer.getStats().setNumAssist(currentPlayer.getStats().getNumAssist() - 1);
                        }
                        txtItemPlayerAss.setText(currentPlayer.getStats().getNumAssist().toString());

                    }
                    return false;
                }
            });
        }
    }

    /**
     * Called on ACTION_DOWN of Next. Stat edits are already applied to the player object as they
     * happen. This step only records the voter, and only when isCambiato reports a change, before
     * leaving through backFragmentImmediatly.
     */
    protected void onNextTouched() {
        //back fragment
        if (this.currentPlayer != null && this.currentPlayer.getStats().isCambiato()) {
            //if the stats were changed the vote is attributed to the current user
            this.currentPlayer.getStats().setVoteUserId(this.getCurrentUser().getFacebookId());
        }
        backFragmentImmediatly();
    }

    /**
     * Shows the vote text and colours it by value. The comma is swapped for a dot so that text
     * written with a decimal comma parses; text that is not a number makes Float.parseFloat throw
     * NumberFormatException.
     */
    private void impostaVoto(TextView txtView, String voto) {
        txtView.setText(voto);

        float votoFloat = Float.parseFloat(voto.replace(",", "."));
        // Black is set first so that the view loses any earlier colour. The bounds are strict:
        // "8,5" is 8.5 and turns green, "5,5" turns red, and exactly 8 or 6 stays black.
        txtView.setTextColor(Color.BLACK);
        if (votoFloat > 8.0f) {
            txtView.setTextColor(Color.GREEN);
        }
        if (votoFloat < 6.0f) {
            txtView.setTextColor(Color.RED);
        }
    }
}
