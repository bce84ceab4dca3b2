package com.drarelix.scorebuzz.gullycricket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The scorer's strip of balls: one cell per delivery with its runs and kind (e.g. 4, W, 1WD).
 */
public class AdapterCurrentBall extends RecyclerView.Adapter<AdapterCurrentBall.ViewHolder> {
    Context context;
    private List<ModelCurrentBall> currentBallList;

    // The list is held by reference: the scorer clears and refills it on every reload.
    AdapterCurrentBall(List<ModelCurrentBall> currentBallList, Context context) {
        this.currentBallList = currentBallList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.a_gully_current_ball_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.ball.setText(ballText(currentBallList.get(position)));
    }

    /**
     * Runs alone for a ball off the bat (status 0); otherwise the runs, when there are any,
     * followed by the server's kind text (B, WD, NB, LB or W).
     */
    static String ballText(ModelCurrentBall ball) {
        String runs = ball.getRunsOfBalls();
        if ("0".equals(ball.getCurrentBallStatus())) {
            return runs;
        }
        return ("0".equals(runs) ? "" : runs) + ball.getCurrentBallStatusText();
    }

    @Override
    public int getItemCount() {
        return currentBallList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView ball;

        public ViewHolder(View v) {
            super(v);
            ball = (TextView) v.findViewById(R.id.ball);
        }
    }
}
