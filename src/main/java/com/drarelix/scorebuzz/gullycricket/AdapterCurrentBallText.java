package com.drarelix.scorebuzz.gullycricket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * The ball grid of the digital screens: the same cells as the scorer's strip, as plain text in
 * the screen's theme, six to a row.
 */
public class AdapterCurrentBallText extends AdapterCurrentBall {
    // 0 selects the dark theme (light text), 1 the light theme (dark text).
    int toggle_Color = 0;

    AdapterCurrentBallText(List<ModelCurrentBall> currentBallList, Context context, int toggle_Color) {
        super(currentBallList, context);
        this.toggle_Color = toggle_Color;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.a_gully_current_ball_text_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.ball.setTextColor(context.getResources().getColor(toggle_Color == 0 ? R.color.digital_light : R.color.digital_dark));
    }
}
