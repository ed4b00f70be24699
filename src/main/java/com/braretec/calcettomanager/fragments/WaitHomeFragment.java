/*
 * Shows a waiting layout while ConnectAsyncTask runs for the current user, with this fragment
 * acting as its completion listener. On error, onCompleteTask shows the message. On success it
 * updates invitations, switches to the logged-in home and makes sure a local player exists for the
 * user's Facebook id.
 */
package com.braretec.calcettomanager.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.database.DatabaseException;
import com.braretec.calcettomanager.domain.Player;
import com.braretec.calcettomanager.tasks.ConnectAsyncTask;

public class WaitHomeFragment extends BaseFragment implements ConnectAsyncTask.CoonectAsyncTaskActionListener
{
    public WaitHomeFragment() {
        // Requires empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_home_wait, container, false);

        // Ora eseguiamo in background il refresh dei dati
        new ConnectAsyncTask(this).execute(getCurrentUser());

        return v;
    }

    @Override
    public void onCompleteTask(boolean error, String msgOutput) {
        if (error)
        {
            generaMessaggioDiErrore(msgOutput);
        }
        else{

            this.getBaseActivity().updateInvitations();

            // The home fragment is shown before the player check below runs, so a database failure
            // there does not block navigation.
            showFragment(new LoggedInHomeFragment(), false);

            try {
                // A player is inserted only when none with this Facebook id is found, so later
                // successful connects do not add it again. A DatabaseException is only printed.
                Player myPlayer = getDatabaseHelper().getGiocatoreByFacebookId(getCurrentUser().getFacebookId());
                if (myPlayer == null) {
                    myPlayer = new Player(this.getCurrentUser().getNameForm());
                    myPlayer.setFacebookId(this.getCurrentUser().getFacebookId());
                    getDatabaseHelper().inserisciGiocatore(myPlayer);
                }

            } catch (DatabaseException e) {
                e.printStackTrace();
            }
        }
    }
}
