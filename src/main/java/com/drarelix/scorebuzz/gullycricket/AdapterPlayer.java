/*
 * Lists players as rows with a radio button and keeps a single selection in static fields that
 * other code can read. Tapping a row or its radio stores the tapped position and rebinds every
 * row, so onBindViewHolder checks only that position. It then records the player's id and name
 * from the row's text views.
 */
package com.drarelix.scorebuzz.gullycricket;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class AdapterPlayer extends RecyclerView.Adapter<AdapterPlayer.ViewHolder> {
    SharedPreferences pref;
    List<ModelPlayer> arrayPlayerItem;
    private ModelPlayer ModelPlayer;
    private final Context context;
    /**
     * These are static, so the selection is shared by every adapter instance and survives
     * re-creating the adapter until reset; -1 means nothing is chosen.
     */
    public static int mSelectedItem = -1, mSelectedUserId = -1;
    public static String mSelectedUserName = "";

    //Provide a suitable constructor (depends on the kind of dataset)
    AdapterPlayer(List<ModelPlayer> arrayPlayerItem, Context context) {
        this.arrayPlayerItem = arrayPlayerItem;
        this.context = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        ViewHolder vh = null;
        try {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.a_gully_player_view_item, parent, false);
            vh = new ViewHolder(v);
        } catch (Exception e) {

        }
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        try {
            ModelPlayer items = arrayPlayerItem.get(position);

            holder.playerId.setText(items.getPlayerId());
            holder.playerName.setText(items.getPlayerName());
            holder.playerContact.setText(items.getPlayerContact());
            // Set on every bind because holders are reused; otherwise a recycled row would keep
            // the radio state of the player it showed before.
            holder.mRadio.setChecked(position == mSelectedItem);

        } catch (Exception e) {

        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return arrayPlayerItem.size();
    }

    // Provide a reference to the views for each data item
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView playerName, playerContact, playerId;
        public RadioButton mRadio;
        public LinearLayout linear_player;

        public ViewHolder(View v) {
            super(v);
            try {
                playerName = (TextView) v.findViewById(R.id.playerName);
                playerContact = (TextView) v.findViewById(R.id.playerContact);
                playerId = (TextView) v.findViewById(R.id.playerId);
                mRadio = (RadioButton) v.findViewById(R.id.mRadio);
                linear_player = (LinearLayout) v.findViewById(R.id.linear_player);

                mRadio.setChecked(false);

                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            // getAdapterPosition can return -1 (NO_POSITION) while the adapter is
                            // being updated, and then no row ends up checked.
                            mSelectedItem = getAdapterPosition();
                            // Rebinding all rows unchecks the previous radio. The id is parsed
                            // from the shown text after mSelectedItem is set, so if that text is
                            // not numeric, parseInt throws and the stored id and name keep their
                            // earlier values.
                            notifyDataSetChanged();
                            mSelectedUserId = Integer.parseInt(playerId.getText().toString());
                            mSelectedUserName = playerName.getText().toString();
                        } catch (Exception e) {

                        }
                    }
                };

                itemView.setOnClickListener(clickListener);
                // The radio gets the same listener because it handles its own taps instead of
                // passing them to the row.
                mRadio.setOnClickListener(clickListener);

            } catch (Exception e) {
            }
        }
    }
}
