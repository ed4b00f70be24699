/*
 * Binds a list where each row shows two players side by side: the one at a given index in team A
 * on the left and the one at the same index in team B on the right. The row count comes from team
 * A alone, so team B must hold at least as many players. Each row is inflated once and its child
 * views are cached in a ViewHolder stored as the row's tag. On every bind, the vote, note, goal
 * and assist parts are hidden and then shown again only when the player has that value. Touching a
 * player's button records that player's Facebook id on the application and opens a
 * GamePlayerDetailFragment, so the hosting Activity must be a BaseFragmentActivity.
 */
package com.braretec.calcettomanager.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.activities.BaseFragmentActivity;
import com.braretec.calcettomanager.domain.Player;
import com.braretec.calcettomanager.domain.User;
import com.braretec.calcettomanager.fragments.GamePlayerDetailFragment;
import com.braretec.calcettomanager.utils.FacebookImageLoader;
import com.braretec.calcettomanager.utils.Utilita;

import java.util.List;

public class TeamsGameAdapterLazy extends TeamsGameAdapterBase {

    private LayoutInflater inflater;
    private Activity mContext;
    private List<Player> mTeamA;
    private List<Player> mTeamB;
    protected Typeface font = null;

    /**
     * Keeps references to both lists rather than copies, so getView and the touch listeners always
     * read their current contents.
     */
    public TeamsGameAdapterLazy(Activity _context, List<Player> _teamA, List<Player> _teamB) {
        inflater = _context.getLayoutInflater();
        mContext = _context;
        mTeamA = _teamA;
        mTeamB = _teamB;
    }

    @Override
    public int getCount() {
        // One row per team A player: extra players in a longer team B are never shown, and a
        // shorter team B makes getView fail.
        return mTeamA.size();
    }

    @Override
    public Object getItem(int position) {
        return mTeamA.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The position doubles as the id, so ids do not stay with a player when the lists change
        // order.
        return position;
    }

    public User getCurrentUser(){
        // Throws ClassCastException when the adapter was built with an Activity that is not a
        // BaseFragmentActivity.
        return ((BaseFragmentActivity)mContext).getCurrentUser();
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row is disabled, so the list itself gives no row clicks or selection; interaction
        // goes only through the per-player button touch listeners.
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        if (rowView == null) {

            rowView = inflater.inflate(R.layout.item_player_game_list, null);

            // Child view lookups happen only when a new row is inflated; recycled rows reuse the
            // holder found through the tag.
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.txtItemPlayerName = (TextView) rowView.findViewById(R.id.txtItemPlayerName);
            viewHolder.txtItemPlayerVote = (TextView) rowView.findViewById(R.id.txtItemPlayerVote);
            viewHolder.txtItemPlayerNameB = (TextView) rowView.findViewById(R.id.txtItemPlayerNameB);
            viewHolder.txtItemPlayerVoteB = (TextView) rowView.findViewById(R.id.txtItemPlayerVoteB);
            viewHolder.txtItemPlayerRole = (TextView) rowView.findViewById(R.id.txtItemPlayerRole);
            viewHolder.txtItemPlayerRoleB = (TextView) rowView.findViewById(R.id.txtItemPlayerRoleB);
            viewHolder.imgProfilePicture = (ImageView) rowView.findViewById(R.id.imgProfilePicture);
            viewHolder.imgProfilePictureB = (ImageView) rowView.findViewById(R.id.imgProfilePictureB);
            viewHolder.pnlPlayerGol = (RelativeLayout) rowView.findViewById(R.id.pnlPlayerGol);
            viewHolder.pnlPlayerAss = (RelativeLayout) rowView.findViewById(R.id.pnlPlayerAss);
            viewHolder.pnlPlayerGolB = (RelativeLayout) rowView.findViewById(R.id.pnlPlayerGolB);
            viewHolder.pnlPlayerAssB = (RelativeLayout) rowView.findViewById(R.id.pnlPlayerAssB);
            viewHolder.txtItemPlayerGol = (TextView) rowView.findViewById(R.id.txtItemPlayerGol);
            viewHolder.txtItemPlayerGolB = (TextView) rowView.findViewById(R.id.txtItemPlayerGolB);
            viewHolder.txtItemPlayerAss = (TextView) rowView.findViewById(R.id.txtItemPlayerAss);
            viewHolder.txtItemPlayerAssB = (TextView) rowView.findViewById(R.id.txtItemPlayerAssB);
            viewHolder.btnItemPlayerClick = (ImageButton) rowView.findViewById(R.id.btnItemPlayerClick);
            viewHolder.btnItemPlayerClickB = (ImageButton) rowView.findViewById(R.id.btnItemPlayerClickB);
            viewHolder.pnlPlayerVote = (LinearLayout) rowView.findViewById(R.id.pnlPlayerVote);
            viewHolder.pnlPlayerVoteB = (LinearLayout) rowView.findViewById(R.id.pnlPlayerVoteB);
            viewHolder.pnlItemPlayerClick = (LinearLayout) rowView.findViewById(R.id.pnlItemPlayerClick);
            viewHolder.pnlItemPlayerClickB = (LinearLayout) rowView.findViewById(R.id.pnlItemPlayerClickB);
            viewHolder.imgItemPlayerVote = (ImageView) rowView.findViewById(R.id.imgItemPlayerVote);
            viewHolder.imgItemPlayerVoteB = (ImageView) rowView.findViewById(R.id.imgItemPlayerVoteB);
            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();

        //TEAM A

        Player currentPlayer = mTeamA.get(position);

        holder.txtItemPlayerName.setText(currentPlayer.getNome());

        String ruolo = Utilita.traduciRuolo(currentPlayer.getData().getRuolo(), mContext);

        holder.txtItemPlayerRole.setText(ruolo);

        // Hiding first and showing only when a vote exists keeps a recycled row from still showing
        // the vote of the player it held before.
        holder.pnlPlayerVote.setVisibility(View.GONE);
        if ((currentPlayer.getStats().getVote()) != null) {
            // A non-null vote is shown through impostaVoto, which parses the vote string, so that
            // string must be numeric.
            impostaVoto(holder.txtItemPlayerVote,currentPlayer.getStats().getVoteString());
            holder.pnlPlayerVote.setVisibility(View.VISIBLE);
        }

        holder.imgItemPlayerVote.setVisibility(View.GONE);
        // The note icon appears only for a non-null, non-empty note; a note made only of spaces
        // still counts as present.
        if (currentPlayer.getStats().getNote() != null && ! currentPlayer.getStats().getNote().isEmpty())
            holder.imgItemPlayerVote.setVisibility(View.VISIBLE);

        if (currentPlayer.isCMUser()) {
            FacebookImageLoader.getInstance(mContext).loadImage(currentPlayer.getFacebookId(), holder.imgProfilePicture);
        } else {
            //Per ora setto un'immagine di default, in hardcode
            FacebookImageLoader.getInstance(mContext).loadImage("", holder.imgProfilePicture);
        }

        holder.pnlPlayerGol.setVisibility(View.GONE);
        if (currentPlayer.getStats().getNumGoal() != null) {
            // The goal count is shown in its toString form; a count of zero is still displayed,
            // since only null hides the panel.
            holder.txtItemPlayerGol.setText(currentPlayer.getStats().getNumGoal().toString());
            holder.pnlPlayerGol.setVisibility(View.VISIBLE);
        }

        holder.pnlPlayerAss.setVisibility(View.GONE);
        if (currentPlayer.getStats().getNumAssist() != null) {
            holder.txtItemPlayerAss.setText(currentPlayer.getStats().getNumAssist().toString());
            holder.pnlPlayerAss.setVisibility(View.VISIBLE);
        }

        // A new listener is set on each bind, replacing the one left from the row's previous
        // position.
        holder.btnItemPlayerClick.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event){

                // The detail opens as soon as the finger goes down, not on release; returning
                // false leaves the event to the button's normal handling.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The player is looked up again at touch time by the captured position, so the
                    // lookup reflects the list as it is then, not as it was when the row was
                    // bound.
                    final String id = mTeamA.get(position).getFacebookId();
                    ((BaseFragmentActivity) mContext).getCMApplication().setCurrentPlayerId(id);
                    ((BaseFragmentActivity) mContext).showFragment(new GamePlayerDetailFragment(), true);
                }
                return false;

            }

        });

        //TEAM B

        Player currentPlayerB = mTeamB.get(position);

        // Team B is bound exactly like team A; the mTeamB.get above throws
        // IndexOutOfBoundsException when team B has fewer players than team A.
        holder.txtItemPlayerNameB.setText(currentPlayerB.getNome());

        String ruoloB = Utilita.traduciRuolo(currentPlayerB.getData().getRuolo(), mContext);

        holder.txtItemPlayerRoleB.setText(ruoloB);

        holder.pnlPlayerVoteB.setVisibility(View.GONE);
        if ((currentPlayerB.getStats().getVote()) != null) {
            impostaVoto(holder.txtItemPlayerVoteB, currentPlayerB.getStats().getVoteString());
            holder.pnlPlayerVoteB.setVisibility(View.VISIBLE);
        }

        holder.imgItemPlayerVoteB.setVisibility(View.GONE);
        if (currentPlayerB.getStats().getNote() != null && ! currentPlayerB.getStats().getNote().isEmpty())
            holder.imgItemPlayerVoteB.setVisibility(View.VISIBLE);

        if (currentPlayerB.isCMUser()) {
            FacebookImageLoader.getInstance(mContext).loadImage(currentPlayerB.getFacebookId(), holder.imgProfilePictureB);
        } else {
            //Per ora setto un'immagine di default, in hardcode
            FacebookImageLoader.getInstance(mContext).loadImage("", holder.imgProfilePictureB);
        }

        holder.pnlPlayerGolB.setVisibility(View.GONE);
        if (currentPlayerB.getStats().getNumGoal() != null) {
            holder.txtItemPlayerGolB.setText(currentPlayerB.getStats().getNumGoal().toString());
            holder.pnlPlayerGolB.setVisibility(View.VISIBLE);
        }

        holder.pnlPlayerAssB.setVisibility(View.GONE);
        if (currentPlayerB.getStats().getNumAssist() != null) {
            holder.txtItemPlayerAssB.setText(currentPlayerB.getStats().getNumAssist().toString());
            holder.pnlPlayerAssB.setVisibility(View.VISIBLE);
        }

        holder.btnItemPlayerClickB.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event){

                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Same lookup as for team A, but against team B at the same position.
                    final String id = mTeamB.get(position).getFacebookId();
                    ((BaseFragmentActivity) mContext).getCMApplication().setCurrentPlayerId(id);
                    ((BaseFragmentActivity) mContext).showFragment(new GamePlayerDetailFragment(), true);
                }
                return false;

            }

        });

        return rowView;
    }

    /**
     * Shows the vote text and colors it by value. Commas are turned into dots before parsing, so
     * "6,5" reads as 6.5 and stays black, "8,5" turns green and "5,5" turns red. Exactly 8 or
     * exactly 6 stay black because both bounds are strict. The text is set before parsing, and a
     * non-numeric string makes Float.parseFloat throw NumberFormatException out of getView.
     */
    private void impostaVoto(TextView txtView, String voto){

        txtView.setText(voto);
        float votoFloat = Float.parseFloat(voto.replace(",","."));
        // Reset to black first so a recycled view does not keep an earlier green or red.
        txtView.setTextColor(Color.BLACK);
        if (votoFloat > 8)
            txtView.setTextColor(Color.GREEN);
        if (votoFloat < 6)
            txtView.setTextColor(Color.RED);
    }

    /**
     * Caches one row's child views; the fields ending in B belong to the right-hand team B player,
     * the rest to the left-hand team A player.
     */
    static class ViewHolder {
        public TextView txtItemPlayerName;
        public TextView txtItemPlayerVote;
        public TextView txtItemPlayerNameB;
        public TextView txtItemPlayerVoteB;
        public TextView txtItemPlayerRole;
        public TextView txtItemPlayerRoleB;
        public TextView txtItemPlayerGol;
        public TextView txtItemPlayerAss;
        public TextView txtItemPlayerGolB;
        public TextView txtItemPlayerAssB;
        public ImageView imgProfilePicture;
        public ImageView imgProfilePictureB;
        public RelativeLayout pnlPlayerGol;
        public RelativeLayout pnlPlayerAss;
        public RelativeLayout pnlPlayerGolB;
        public RelativeLayout pnlPlayerAssB;
        public ImageButton btnItemPlayerClick;
        public ImageButton btnItemPlayerClickB;
        public LinearLayout pnlPlayerVote;
        public LinearLayout pnlPlayerVoteB;
        public LinearLayout pnlItemPlayerClick;
        public LinearLayout pnlItemPlayerClickB;
        public ImageView imgItemPlayerVote;
        public ImageView imgItemPlayerVoteB;
    }

}
