/*
 * Binds a list of paired rows with a lighter layout: each position shows the team A player on the
 * left and the team B player at the same index on the right. Each side has a name, a translated
 * role and a selection-state icon. The row count comes from team A, so team B must be at least as
 * long. getImageFromState turns a player's selection-state code into a drawable, using the game
 * type and the current user from the hosting BaseFragmentActivity.
 */
package com.braretec.calcettomanager.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.activities.BaseFragmentActivity;
import com.braretec.calcettomanager.domain.Game;
import com.braretec.calcettomanager.domain.Player;
import com.braretec.calcettomanager.domain.User;
import com.braretec.calcettomanager.utils.Utilita;

import java.util.List;

public class TeamsGameAdapterLocale extends TeamsGameAdapterBase {

    private LayoutInflater inflater;
    private Activity mContext;
    private List<Player> mTeamA;
    private List<Player> mTeamB;
    /**
     * Read only in getImageFromState, where a LOCALE game never shows the invite icon.
     */
    private Game.TipoPartita tipoPartita;

    public TeamsGameAdapterLocale(Activity _context, List<Player> _teamA, List<Player> _teamB,  Game.TipoPartita _tipoPartita) {
        inflater = _context.getLayoutInflater();
        mContext = _context;
        mTeamA = _teamA;
        mTeamB = _teamB;
        tipoPartita = _tipoPartita;
    }

    @Override
    public int getCount() {
        return mTeamA.size();
    }

    @Override
    public Object getItem(int position) {
        return mTeamA.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    public User getCurrentUser(){
        return ((BaseFragmentActivity)mContext).getCurrentUser();
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows are disabled, so the list offers no row clicks or selection.
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        if (rowView == null) {

            rowView = inflater.inflate(R.layout.item_player_game_list_locale, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.txtItemPlayerName = (TextView) rowView.findViewById(R.id.txtItemPlayerName);
            viewHolder.txtItemPlayerNameB = (TextView) rowView.findViewById(R.id.txtItemPlayerNameB);
            viewHolder.txtItemPlayerRole = (TextView) rowView.findViewById(R.id.txtItemPlayerRole);
            viewHolder.txtItemPlayerRoleB = (TextView) rowView.findViewById(R.id.txtItemPlayerRoleB);
            viewHolder.imgPlayerState = (ImageView) rowView.findViewById(R.id.imgPlayerState);
            viewHolder.imgPlayerStateB = (ImageView) rowView.findViewById(R.id.imgPlayerStateB);

            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();

        //TEAM A

        Player currentPlayer = mTeamA.get(position);

        holder.txtItemPlayerName.setText(currentPlayer.getNome());

        String ruolo = Utilita.traduciRuolo(currentPlayer.getData().getRuolo(), mContext);

        holder.txtItemPlayerRole.setText(ruolo);

        // The icon is set on every bind, so a recycled row always shows this player's state.
        holder.imgPlayerState.setImageResource(getImageFromState(currentPlayer));

        //TEAM B

        Player currentPlayerB = mTeamB.get(position);

        // Throws IndexOutOfBoundsException when team B is shorter than team A.
        holder.txtItemPlayerNameB.setText(currentPlayerB.getNome());

        String ruoloB = Utilita.traduciRuolo(currentPlayerB.getData().getRuolo(), mContext);

        holder.txtItemPlayerRoleB.setText(ruoloB);

        holder.imgPlayerStateB.setImageResource(getImageFromState(currentPlayerB));

        return rowView;
    }

    /**
     * Maps the selection-state code to an icon: "N" gives ic_accept_no, "S" gives ic_accept_ok,
     * "?1" gives ic_check_sms and any other non-null code gives ic_check_off. For "?" the default
     * ic_check stays unless the game is not LOCALE, the player is not the current user and the
     * player is a CM user, in which case it becomes ic_invite. So a "?" for the current user in a
     * non-local game still shows ic_check. A null code throws NullPointerException.
     */
    private int getImageFromState (Player p){

        int res = R.drawable.ic_check;

        if (p.getStatoSelezione().equals("N"))
            res = R.drawable.ic_accept_no;
        else
            if (p.getStatoSelezione().equals("S"))
                res = R.drawable.ic_accept_ok;
            else
            if (p.getStatoSelezione().equals("?")){
                // The current user is fetched only in this branch, and the player's Facebook id
                // must be non-null here because equals is called on it.
                if (this.tipoPartita != Game.TipoPartita.LOCALE)
                    if (!p.getFacebookId().equals(this.getCurrentUser().getFacebookId()))
                        if (p.isCMUser()) //Partita non locale, i convocati che non sono user non hanno un invito...
                            res = R.drawable.ic_invite;
            }
            else if (p.getStatoSelezione().equals("?1"))
                res = R.drawable.ic_check_sms;
            else res = R.drawable.ic_check_off;

        return res;
    }

    /**
     * Caches the row's child views; the fields ending in B belong to the team B column.
     */
    static class ViewHolder {
        public TextView txtItemPlayerName;
        public TextView txtItemPlayerNameB;
        public TextView txtItemPlayerRole;
        public TextView txtItemPlayerRoleB;
        public ImageView imgPlayerState;
        public ImageView imgPlayerStateB;
    }

}
