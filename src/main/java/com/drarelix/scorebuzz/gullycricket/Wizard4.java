/*
 * Last onboarding page, with no skip control. Its next arrow does what skip does on the earlier
 * pages: it opens sign-in and stores SPLASH_SKIP as "1".
 */
package com.drarelix.scorebuzz.gullycricket;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.drarelix.scorebuzz.gullycricket.constant.Constants;

public class Wizard4 extends AppCompatActivity {
    private SharedPreferences pref;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard4);
        pref = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
        ImageView next = (ImageView) findViewById(R.id.next4);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Wizard4.this, GullySignIn.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Sign-in is started before the flag is saved, inside the same try block, so
                    // an exception while starting skips the save.
                    startActivity(intent);
                    // Remember that the onboarding wizard was passed
                    SharedPreferences.Editor editor = pref.edit();
                    // The editor is cleared first, so every other stored preference is dropped and
                    // only the wizard-seen flag remains after commit.
                    editor.clear();
                    editor.putString(Constants.SPLASH_SKIP, "1");
                    editor.commit();
                }catch (Exception e){
                }
            }
        });

    }

}
