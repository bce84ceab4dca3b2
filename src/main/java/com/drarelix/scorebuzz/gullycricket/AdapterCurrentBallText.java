package com.drarelix.scorebuzz.gullycricket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The ball grid of the digital screens: one text cell per delivery, six to a row.
 */
public class AdapterCurrentBallText extends RecyclerView.Adapter<AdapterCurrentBallText.ViewHolder> {
    Context context;
    private List<ModelCurrentBall> currentBallList;
    // 0 selects the dark theme (light text), 1 the light theme (dark text).
    int toggle_Color = 0;

    AdapterCurrentBallText(List<ModelCurrentBall> currentBallList, Context context, int toggle_Color) {
        this.currentBallList = currentBallList;
        this.context = context;
        this.toggle_Color = toggle_Color;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.a_gully_current_ball_text_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.ball.setText(AdapterCurrentBall.ballText(currentBallList.get(position)));
        holder.ball.setTextColor(context.getResources().getColor(toggle_Color == 0 ? R.color.digital_light : R.color.digital_dark));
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
