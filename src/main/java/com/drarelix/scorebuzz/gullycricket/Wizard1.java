/*
 * First onboarding page. Next opens the second page, while skip jumps to sign-in and stores the
 * flag that SplashScreen reads to stop showing the wizard on later launches.
 */
package com.drarelix.scorebuzz.gullycricket;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.drarelix.scorebuzz.gullycricket.constant.Constants;

public class Wizard1 extends AppCompatActivity {
    private SharedPreferences pref;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard1);
        pref = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
        TextView skip = (TextView) findViewById(R.id.skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Wizard1.this, GullySignIn.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // This page does not finish itself, so it stays in the stack behind sign-in.
                    startActivity(intent);
                    // Remember that the onboarding wizard was passed
                    SharedPreferences.Editor editor = pref.edit();
                    // clear() empties the whole preferences file before the flag is written.
                    // LOGIN_SUCCESS and any other stored key are removed, and only SPLASH_SKIP
                    // remains after commit.
                    editor.clear();
                    editor.putString(Constants.SPLASH_SKIP, "1");
                    // commit() writes synchronously, so the flag is on disk before this handler
                    // returns.
                    editor.commit();
                }catch (Exception e){

                }
            }
        });
        ImageView next = (ImageView) findViewById(R.id.next1);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Wizard1.this, Wizard2.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }catch (Exception e){

                }
            }
        });

    }
}
