/*
 * Shows the squad's player list from the local database and lets the user filter it by name
 * prefix, add a new player through the detail screen, or import a player from the device contacts.
 * loadPlayersList fills playersList and the list view; filterPlayersList always rebuilds its
 * adapter from that full list. A contact import reads the picked contact in onActivityResult,
 * inserts the new player and then calls loadPlayersList again. onCreateView has to call initView
 * before loadPlayersList, because loading writes to lv and emptyText, which initView assigns.
 */
package com.braretec.calcettomanager.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.activities.BaseFragmentActivity;
import com.braretec.calcettomanager.adapters.PlayerAdapter;
import com.braretec.calcettomanager.domain.Player;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlayersListFragment extends BaseFragment
{

    private ListView lv = null;

    private TextView emptyText;

    /**
     * The full, unfiltered list, replaced on each load. Because filtering always starts from this
     * list, a shorter search text brings back players that a longer one hid.
     */
    private List<Player> playersList = new ArrayList<>();

    /**
     * Request code that onActivityResult matches to recognise the result of the contact picker.
     */
    private static final int PICK_CONTACT = 1;

    public PlayersListFragment() {
        // Requires empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_players_list, container, false);

        initFragment(getString(R.string.titolo_rosa_elenco), view, true);

        initView(view);

        initButtons(view);

        loadPlayersList();

        return view;
    }

    private void initView(final View view)
    {
        ((BaseFragmentActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lv = (ListView) view.findViewById(android.R.id.list);
        emptyText = (TextView) view.findViewById(R.id.lstVuota);

        initFiltroGiocatori(view);

    }

    private void initButtons(View view) {

        Button btnPlayersAdd = view.findViewById(R.id.btnPlayersAdd);
        if (btnPlayersAdd != null) {
            // The listener returns false, so the touch is not consumed and the button keeps its
            // normal press handling. The add action fires on ACTION_DOWN, not when the finger is
            // lifted.
            btnPlayersAdd.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        onAddTouched();
                    }
                    return false;
                }
            });
        }

        Button btnPlayersImport = view.findViewById(R.id.btnPlayersImport);
        btnPlayersImport.setVisibility(View.GONE);
       // The import button is made visible and wired only when the application has no selected
       // Facebook user.
       if (btnPlayersImport != null && ((BaseFragmentActivity)getActivity()).getCMApplication().getSelectedFacebookUser() == null) {
            btnPlayersImport.setVisibility(View.VISIBLE);
            btnPlayersImport.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        onImportaTouched();
                    }
                    return false;
                }
            });
        }
    }

    private void initFiltroGiocatori(final View v)
    {
        // Filter the list while the user types in the search field
        final EditText txtSearchGioc = v.findViewById(R.id.txtPlayersSearch);

        txtSearchGioc.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // The text is trimmed before filtering, so leading or trailing spaces do not
                // change the result.
                filterPlayersList(v, txtSearchGioc.getText().toString().trim());

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
    }

    private void filterPlayersList(View v, String filtro)
    {
        List<Player> filteredPlayersList = new ArrayList<>();

        for (Player player : playersList) {
            // Both sides are lower-cased with the Italian locale, which makes this a
            // case-insensitive prefix match: the filter "ma" keeps "Marco" but drops "Anna Maria".
            if(player.getNome().toLowerCase(Locale.ITALY).startsWith(filtro.toLowerCase(Locale.ITALY)))
            {
                filteredPlayersList.add(player);
            }
        }

        // Set the adapter
        PlayerAdapter adapter = new PlayerAdapter(getActivity(), filteredPlayersList, getCurrentUser().isLoggato());
        // Only the adapter is replaced here and emptyText is left as it is, so a filter that
        // matches nothing shows an empty list rather than the empty-roster text.
        ListView lv = v.findViewById(android.R.id.list);
        lv.setAdapter(adapter);

    }

    private void loadPlayersList()
    {
        try
        {
            // Both views are hidden before the query, so when it throws neither stays visible and
            // only the error message appears.
            emptyText.setVisibility(View.GONE);
            lv.setVisibility(View.GONE);


            // Set the adapter
            playersList = getDatabaseHelper().recuperaElencoGiocatori();

            // The adapter receives the current user's logged-in flag along with the list.
            PlayerAdapter adapter = new PlayerAdapter(getActivity(), playersList, getCurrentUser().isLoggato());
            lv.setAdapter(adapter);

            // After a successful load exactly one of the list and the empty text is visible.
            // Loading resets the adapter to the full list even if search text is still typed in.
            if (playersList.size()>0) {
                // Se ci sono giocatori in rosa
                emptyText.setVisibility(View.GONE);
                lv.setVisibility(View.VISIBLE);
            }
            else{
                emptyText.setVisibility(View.VISIBLE);
                lv.setVisibility(View.GONE);
            }

        }catch(Exception e)
        {
            generaMessaggioDiErrore(getString(R.string.error_app));
        }

    }

    private void onAddTouched()
    {
        // The shared current player id is set to "0" before the detail fragment opens.
        getApplication().setCurrentPlayerId("0");

        showFragment(new PlayersDetailFragment(), true);
    }

    protected void onImportaTouched()
    {
        // Setting the type to the phone content type makes the picker return a phone-data URI, and
        // both queries below run on that URI.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);

        startActivityForResult(intent, PICK_CONTACT);

    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        switch (reqCode) {
            case (PICK_CONTACT) :
                if (resultCode == Activity.RESULT_OK) {
                    // Defaults, so a contact without a phone number is saved with an empty number.
                    String contactName = "";
                    String number = "";
                    try {
                        Uri contactData = data.getData();
                        Cursor c = getActivity().getContentResolver().query(contactData, null, null, null, null);
                        // Only the first row of the result is read.
                        c.moveToFirst();
                        contactName = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        c.close();

                        // HAS_PHONE_NUMBER is read as a string and compared with "1".
                        if (hasPhone.equalsIgnoreCase("1")) {
                            String[] projection = new String[] { ContactsContract.CommonDataKinds.Phone.DATA };
                            // A second query on the same URI, this time limited to the phone DATA
                            // column.
                            c = getActivity().getContentResolver().query(contactData, projection, null, null, null);
                            c.moveToFirst();
                            number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA));
                            c.close();
                        }

                    }
                    catch(Exception e){
                        // A failure while reading the contact shows a short message, and the break
                        // leaves the switch without inserting anything.
                        Toast.makeText(getActivity(), getString(R.string.msg_giocatre_non_importabile), Toast.LENGTH_SHORT).show();
                        break;
                    }

                    try {

                        Player player = new Player(contactName);
                        player.setNumeroTelefono(number);

                        // After the insert the list is reloaded so that the imported player
                        // appears in it.
                        getDatabaseHelper().inserisciGiocatore(player);

                        Toast.makeText(getActivity(), getString(R.string.msg_giocatre_salvato), Toast.LENGTH_SHORT).show();

                        loadPlayersList();
                    }

                    catch(Exception ex)
                    {
                        generaMessaggioDiErrore(getString(R.string.error_gioc_save));
                    }

                }
                break;
        }
    }

}
