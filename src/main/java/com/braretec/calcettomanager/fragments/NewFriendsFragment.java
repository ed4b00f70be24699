/*
 * Lists the friends from the application's friends list whose id matches no Facebook id of a
 * player in the local roster. Each friend is compared with every player, so the work grows with
 * friends times players. If reading the roster fails, an error message is shown and the list keeps
 * whatever friends were added so far. Either the list or the empty text is visible, never both.
 */
package com.braretec.calcettomanager.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.adapters.NewFriendsAdapter;
import com.braretec.calcettomanager.domain.FacebookFriend;
import com.braretec.calcettomanager.domain.Player;

import java.util.ArrayList;
import java.util.List;

/**
 * Facebook friends that no player of the roster is linked to yet.
 */
public class NewFriendsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_newfriends, container, false);
        initFragment("Nuovi Amici", view, true);
        getMyActionBar().setDisplayHomeAsUpEnabled(true);
        nascondiAttesa();

        List<FacebookFriend> newFriends = new ArrayList<FacebookFriend>();
        try {
            List<Player> players = getDatabaseHelper().recuperaElencoGiocatori();
            for (FacebookFriend friend : getApplication().getFriendsList()) {
                boolean flagFound = false;
                for (Player p : players) {
                    if (p.getFacebookId().equals(friend.getId())) {
                        flagFound = true;
                        break;
                    }
                }
                // Example: friends 1, 2 and 3, with a player linked to 2, give the list 1, 3, in
                // the friends list's order.
                if (!flagFound)
                    newFriends.add(friend);
            }
        } catch (Exception e) {
            generaMessaggioDiErrore(getString(R.string.error_app));
        }

        ListView lv = (ListView) view.findViewById(android.R.id.list);
        lv.setAdapter(new NewFriendsAdapter(this, newFriends));
        TextView emptyText = (TextView) view.findViewById(R.id.lstVuota);
        emptyText.setVisibility(newFriends.isEmpty() ? View.VISIBLE : View.GONE);
        lv.setVisibility(newFriends.isEmpty() ? View.GONE : View.VISIBLE);

        apriAlertNovita("cm_news_friends1");
        return view;
    }
}
