/*
 * Fills the players list, inflating a new row on each call. A row shows an initial-letter header
 * when the list is long, a player image, the name, the translated role, the score, and a phone
 * icon when the player has a number. A tap stores the player's Facebook id as the application's
 * current player id and opens PlayersDetailFragment. The constructor's context is used for
 * inflating, role translation and dialogs. It must be a BaseFragmentActivity for the tap to
 * navigate.
 */
package com.braretec.calcettomanager.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.activities.BaseFragmentActivity;
import com.braretec.calcettomanager.domain.Player;
import com.braretec.calcettomanager.fragments.PlayersDetailFragment;
import com.braretec.calcettomanager.utils.Utilita;

import java.util.List;

/*
** "Players List"
* Adapter
 */
public class PlayerAdapter extends android.widget.BaseAdapter {
    protected LayoutInflater inflater;
    protected List<Player> mListe;
    protected Context mContext;
    /**
     * When true, players marked as app users get the launcher icon instead of the generic player
     * image.
     */
    protected boolean isLoggato;

    public PlayerAdapter(Context _context, List<Player> _mListe, boolean _isLoggato) {
        inflater = LayoutInflater.from(_context);
        mContext = _context;
        mListe = _mListe;
        isLoggato = _isLoggato;
    }

    public int getCount() {
        return mListe.size();
    }

    public Object getItem(int position)
    {
        return mListe.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        view = inflater.inflate(R.layout.item_player_list, null);

        // SEPARATORE CATEGORIA INIZIALE NOME
        RelativeLayout pnlRowSeparator = (RelativeLayout) view.findViewById(R.id.pnlItemPlayerSeparator);
        // Hidden by default and shown below only on the first row of each initial.
        pnlRowSeparator.setVisibility(View.GONE);

        // Headers appear only when the list has more than 20 players. Every name must be
        // non-empty, since its first character is taken. Example with names starting A, A, B: row
        // 0 compares "" with "A" and shows A, row 1 matches A and hides its header, and row 2
        // shows B. The comparison is case-sensitive, and a letter gets one header only when its
        // names are adjacent.
        if (mListe.size() > 20) {
            String inizialePrecedente = "";

            if ((position - 1) >= 0)
                inizialePrecedente = mListe.get(position - 1).getNome().substring(0, 1);

            String iniziale = mListe.get(position).getNome().substring(0, 1);

            if (!inizialePrecedente.equals(iniziale)) {
                pnlRowSeparator.setVisibility(View.VISIBLE);
                TextView txtPlayersListSep = (TextView) view.findViewById(R.id.txtItemPlayerSeparator);
                txtPlayersListSep.setText(iniziale);
            }
        }

        ImageView imgItemPlayerImage = (ImageView) view.findViewById(R.id.imgItemPlayerImage);

        // IMG PLAYER
        if (isLoggato && mListe.get(position).isCMUser())
            imgItemPlayerImage.setImageResource(R.drawable.ic_launcher);
        else
            imgItemPlayerImage.setImageResource(R.drawable.img_player_small);

        // NOME PLAYER
        TextView txtItemPlayerName = (TextView) view.findViewById(R.id.txtItemPlayerName);
        txtItemPlayerName.setText(mListe.get(position).getNome());

        // RUOLO UTENTE
        TextView txtItemPlayerRole = (TextView) view.findViewById(R.id.txtItemPlayerRole);
        // The role value from the player's data becomes display text through Utilita.traduciRuolo,
        // using the stored context.
        String ruolo = Utilita.traduciRuolo(mListe.get(position).getData().getRuolo(), mContext);
        txtItemPlayerRole.setText(ruolo);

        // VALORE PUNTEGGIO
        TextView txtItemPlayerVal = (TextView) view.findViewById(R.id.txtItemPlayerVal);
        txtItemPlayerVal.setText(mListe.get(position).getPunteggio());

        // ICONA TELEFONO
        ImageView imgItemPlayerPhone = (ImageView) view.findViewById(R.id.imgItemPlayerPhone);
        // Hidden first and shown only when hasTelefono is true.
        imgItemPlayerPhone.setVisibility(View.GONE);

        if (mListe.get(position).hasTelefono())
            imgItemPlayerPhone.setVisibility(View.VISIBLE);

        // ************************ ON LISTENER PER PLAYER SELEZIONATO *********************///
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The player's Facebook id, not the list position, is what gets stored for the
                    // detail screen.
                    String id = mListe.get(position).getFacebookId();
                    ((BaseFragmentActivity)mContext).getCMApplication().setCurrentPlayerId(id);
                    ((BaseFragmentActivity)mContext).showFragment(new PlayersDetailFragment(),true);

                }
                catch(Exception e) {
                    // Any exception, such as a failed cast when the context is not a
                    // BaseFragmentActivity, is shown in a dialog and does not propagate out of the
                    // click.
                    new AlertDialog.Builder(mContext)
                            .setTitle("Argh").setMessage(e.getMessage()).setIcon(R.drawable.ic_launcher)
                            .setNeutralButton("Close", null).show();
                }
            }
        });

        return view;
    }
}
