/*
 * Third onboarding page. Next opens the fourth page, and skip sends the user to sign-in while
 * saving the flag that makes SplashScreen bypass the wizard.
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

public class Wizard3 extends AppCompatActivity {

    private SharedPreferences pref;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard3);
        pref = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
        TextView skip = (TextView) findViewById(R.id.skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The empty catch swallows any exception from starting the activity or saving,
                    // so a failure shows no message.
                    Intent intent = new Intent(Wizard3.this, GullySignIn.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // Remember that the onboarding wizard was passed
                    SharedPreferences.Editor editor = pref.edit();
                    // Clearing before the put removes all stored keys, so a login flag saved
                    // earlier does not survive a skip.
                    editor.clear();
                    editor.putString(Constants.SPLASH_SKIP, "1");
                    // This is a synchronous write; SplashScreen reads the value on its next launch
                    // and routes to sign-in.
                    editor.commit();
                }catch (Exception e){

            }
            }
        });
        ImageView next = (ImageView) findViewById(R.id.next3);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Wizard3.this, Wizard4.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }catch (Exception e){

                }
            }
        });
    }
}
