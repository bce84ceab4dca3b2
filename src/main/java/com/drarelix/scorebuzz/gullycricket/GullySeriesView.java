package com.drarelix.scorebuzz.gullycricket;

import android.app.Activity;
import android.os.Bundle;

/**
 * Only displays the a_gully_series_view layout; it has no behaviour of its own.
 */
public class GullySeriesView extends Activity {
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_gully_series_view);
    }
}
