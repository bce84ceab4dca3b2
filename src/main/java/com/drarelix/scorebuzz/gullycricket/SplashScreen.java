/*
 * Shows the splash layout, slides its images and text off screen, and after a fixed delay opens a
 * next screen chosen from two flags in shared preferences. onCreate reads both flags once, starts
 * the animations and posts a delayed Runnable on the handler field. onDestroy clears that same
 * handler so the Runnable cannot fire after the activity is gone.
 */
package com.drarelix.scorebuzz.gullycricket;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.drarelix.scorebuzz.gullycricket.constant.Constants;

public class SplashScreen extends AppCompatActivity {

    /**
     * The delay is in milliseconds. The animations start at 1850 and last 1000, so they end at
     * 2850 and navigation follows 50 ms later.
     */
    private static final int SPLASH_TIME_OUT = 2900;
    ImageView downimg, logo, img, appname;
    TextView text;
    private SharedPreferences pref;
    /**
     * Created during construction on the main thread, so posted Runnables run on the main thread's
     * looper.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_splash_screen);
        // If anything before postDelayed throws, the empty catch at the end swallows it and no
        // next screen is ever scheduled.
        try {
            pref = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
            // Both flags are read once here, defaulting to "0" when absent. A change written after
            // this point does not affect where the Runnable goes.
            final String Splash_skip = pref.getString(Constants.SPLASH_SKIP, "0");
            final String Login_success = pref.getString(Constants.LOGIN_SUCCESS, "0");

            logo = (ImageView) findViewById(R.id.logo);
            img = (ImageView) findViewById(R.id.img);
            downimg = (ImageView) findViewById(R.id.downimg);
            text = (TextView) findViewById(R.id.text);
            appname = (ImageView) findViewById(R.id.appname);

            // The image moves up 3200 pixels while everything else moves down 2100. Each animation
            // starts on its own, without a start() call.
            img.animate().translationY(-3200).setDuration(1000).setStartDelay(1850);
            downimg.animate().translationY(2100).setDuration(1000).setStartDelay(1850);
            logo.animate().translationY(2100).setDuration(1000).setStartDelay(1850);
            appname.animate().translationY(2100).setDuration(1000).setStartDelay(1850);
            text.animate().translationY(2100).setDuration(1000).setStartDelay(1850);


            // After the splash, open the series list if logged in, sign-in if the wizard was
            // already seen, otherwise the onboarding wizard.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only the value "1" counts as set; "0", the default and any other value
                        // fall through to the else branch.
                        if (Splash_skip.equalsIgnoreCase("1")) {
                            if (Login_success.equalsIgnoreCase("1")) {
                                Intent i = new Intent(SplashScreen.this, GullySeriesViewAll.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);

                            } else {
                                Intent i = new Intent(SplashScreen.this, GullySignIn.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);

                            }
                        } else {
                            Intent i = new Intent(SplashScreen.this, Wizard1.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }
                        // Finishing removes the splash from the back stack, so Back on the next
                        // screen does not return here.
                        finish();
                    } catch (Exception e) {
                    }
                }
            }, SPLASH_TIME_OUT);
        } catch (Exception e) {
        }
    }

    // Back during the splash destroys it; the next screen then no longer opens.
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
