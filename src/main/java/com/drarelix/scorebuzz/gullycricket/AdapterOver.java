package com.drarelix.scorebuzz.gullycricket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Over summary adapter. Each row shows "Ov n", runs/wickets, and a nested grid of that over's
 * balls.
 */
public class AdapterOver extends RecyclerView.Adapter<AdapterOver.ViewHolder> {
    Context context;
    private List<ModelOver> arrayOverList = new ArrayList<>();
    int toggle_Color = 0;

    //Provide a suitable constructor (depends on the kind of dataset)
    AdapterOver(List<ModelOver> arrayOverList, Context context, int toggle_Color) {
        this.arrayOverList = arrayOverList;
        this.context = context;
        // toggle_Color colours the row and is passed unchanged to every nested ball adapter.
        this.toggle_Color = toggle_Color;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        ViewHolder vh = null;
        try {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.a_gully_summary_over, parent, false);
            vh = new ViewHolder(v);
        } catch (Exception e) {

        }
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        try {
            ModelOver items = this.arrayOverList.get(position);
            // The row follows the screen's theme as its balls do: 0 dark, 1 light.
            holder.itemView.setBackgroundColor(context.getResources().getColor(toggle_Color == 0 ? R.color.digital_linear_dark : R.color.digital_light));
            int textColor = context.getResources().getColor(toggle_Color == 0 ? R.color.digital_light : R.color.digital_dark);
            holder.overNo.setTextColor(textColor);
            holder.RunsWickets.setTextColor(textColor);

            // getOver must hold an integer string. Otherwise parsing throws and the row keeps its
            // recycled contents.
            int over = Integer.parseInt(items.getOver());
            List<ModelCurrentBall> arrayCurrentList = items.getCurrentBalls();
            holder.overNo.setText("Ov " + over);
            holder.RunsWickets.setText(items.getTotalRuns()+"/"+items.getTotalWickets());

            // Set CurrentOnGoingOvers Adapter
            AdapterCurrentBallText adapterCurrentBall = null;
            // A new nested adapter and layout manager are created on every bind.
            adapterCurrentBall = new AdapterCurrentBallText(arrayCurrentList, context, toggle_Color);
            holder.rv_currentover.setHasFixedSize(true);
            // Six columns fit a six-ball over on one line. Any further balls wrap to the next
            // line.
            holder.rv_currentover.setLayoutManager(new GridLayoutManager(context, 6));
            holder.rv_currentover.setAdapter(adapterCurrentBall);
        } catch (Exception e) {

        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return arrayOverList.size();
    }

    // Provide a reference to the views for each data item
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView overNo, RunsWickets;
        public RecyclerView rv_currentover;

        public ViewHolder(View v) {
            super(v);
            overNo = (TextView) v.findViewById(R.id.overNo);
            rv_currentover = (RecyclerView) v.findViewById(R.id.rv_currentover);
            RunsWickets = (TextView) v.findViewById(R.id.RunsWickets);
        }
    }
}
