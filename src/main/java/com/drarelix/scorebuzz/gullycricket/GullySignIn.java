/*
 * Signs a user in by mobile number and password and, on success, saves the session in shared
 * preferences and opens GullySeriesViewAll. onCreate wires four click handlers: login checks the
 * two fields and, if the network is up, runs UserValidationAsyncTask. The other three open account
 * creation, open password recovery, or show an info dialog. The task shows a progress dialog on
 * the UI thread and posts the credentials over a TLS 1.2-only OkHttp client on a worker thread. It
 * then hands the raw body to onPostExecute, which parses it as JSON and branches on its status
 * field. The pref field, set in onCreate, is what the task writes to on success.
 */
package com.drarelix.scorebuzz.gullycricket;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.shashank.sony.fancytoastlib.FancyToast;
import com.drarelix.scorebuzz.gullycricket.constant.Constants;

import java.util.Collections;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;

import org.json.JSONObject;

public class GullySignIn extends AppCompatActivity {

    /**
     * Opened in onCreate under Constants.PREFS_NAME before the login listener exists; only
     * UserValidationAsyncTask writes to it, and only on success.
     */
    private SharedPreferences pref;
    /**
     * Read on the UI thread for validation and again inside doInBackground when the form is built,
     * so the values sent are whatever the fields hold at that moment.
     */
    EditText password,mobileno;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_gully_sign_in);
        // All view lookups and listener setup share this one try block, so an exception at any
        // step leaves the later listeners unset.
        try{

            pref = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
            password=findViewById(R.id.password);
            mobileno=findViewById(R.id.mobileno);

            ImageButton login=findViewById(R.id.login);
            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{

                        // Checks run in order and stop at the first failure: empty number, then a
                        // number shorter than 10 characters, then empty password. Each failure
                        // shows a toast and moves focus to that field. A 9-character entry fails
                        // the second check, and any length of 10 or more passes it.
                        if(mobileno.getText().toString().equalsIgnoreCase("")){
                            Toast.makeText(GullySignIn.this,"Please enter your Mobile Number!",Toast.LENGTH_SHORT).show();
                            mobileno.requestFocus();
                        }else if(mobileno.getText().length()<10){
                            Toast.makeText(GullySignIn.this,"Please enter your 10-digit Mobile Number",Toast.LENGTH_SHORT).show();
                            mobileno.requestFocus();
                        }else if(password.getText().toString().equalsIgnoreCase("")){
                            Toast.makeText(GullySignIn.this,"Please enter your Password!",Toast.LENGTH_SHORT).show();
                            password.requestFocus();
                        }
                        else{
                            // With no network only the alert is shown and no request is built.
                            if(Constants.isNetworkAvailable(GullySignIn.this)){
                                // A new task instance is created on each tap because an AsyncTask
                                // can be executed only once.
                                new UserValidationAsyncTask(GullySignIn.this).execute();
                            }else{
                                Constants.internetAlert(GullySignIn.this);
                            }
                        }

                    }catch (Exception e){

                    }
                }
            });
            TextView createAccount=findViewById(R.id.createAccount);
            createAccount.setOnClickListener(v->{
                try{

                    // Starts account creation; this activity is not finished.
                    Intent newIntent = new Intent(GullySignIn.this, GullyCreateAccount.class);
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(newIntent);

                }catch (Exception e){

                }
            });

            TextView forgotPassword=findViewById(R.id.forgotPassword);
            forgotPassword.setOnClickListener(v->{
                try{

                    // Starts password recovery; this activity is not finished.
                    Intent newIntent = new Intent(GullySignIn.this, GullyForgotPassword.class);
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(newIntent);

                }catch (Exception e){

                }
            });

            TextView whyMobileNo=findViewById(R.id.whyMobileNo);
            whyMobileNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // Only shows fixed text; nothing is sent or stored.
                        Constants.showAlertDialog(GullySignIn.this,Constants.ALERT_INFO,"Why my Mobile Number?","GullyCricket uses mobile number to uniquely identify players and Scorer. No one would have access to your mobile number without your consent.\nWE DO NOT SPAM OR SELL YOUR DATA.");
                    }catch (Exception e){

                    }
                }
            });

        }catch (Exception e){

        }
    }

    /**
     * Inner, non-static class, so it can read the EditText fields and pref and call startActivity
     * and finish on the enclosing activity.
     */
    class UserValidationAsyncTask extends AsyncTask<Void, Void, String> {
        /**
         * Built from the activity passed in, shown in onPreExecute and dismissed first thing in
         * onPostExecute, whatever the outcome.
         */
        private final ProgressDialog dialog;
        OkHttpClient client;


        public UserValidationAsyncTask(Activity activity) {
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try{
                dialog.setMessage("Validating Credentials...");
                dialog.show();
            }catch (Exception e){

            }

        }

        @Override
        protected String doInBackground(Void... voids) {
            try {

                // Limits connections to TLS 1.2 with three AES-128-GCM suites. A server that
                // agrees on none of them fails the handshake; the exception is caught below and
                // the task returns null.
                ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                        .build();

                // The client is built anew on every run. With only this spec and no cleartext one,
                // OkHttp refuses plain http URLs, so the request can only go over TLS.
                client = new OkHttpClient.Builder()
                        .connectionSpecs(Collections.singletonList(spec))
                        .build();

                // The username is the entered digits with +91 in front, so 9999999999 is sent as
                // +919999999999. The password goes exactly as typed.
                FormBody formBody = new FormBody.Builder()
                        .add("username", "+91"+mobileno.getText().toString())
                        .add("password", password.getText().toString())
                        .build();
                Request request = new Request.Builder()
                        .url(Constants.BASE_URL + "api/AA_Login.php")
                        .post(formBody)
                        .build();

                // Blocks the worker thread until the call completes. The HTTP status is not
                // inspected, so any body is returned and judged in onPostExecute.
                Response response = client.newCall(request).execute();
                // string() reads the whole body. A null body or any I/O error falls into the catch
                // and yields null.
                String checkUserResponse = response.body().string();
                return checkUserResponse;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed before parsing so the spinner goes away on every path, failures included.
            try{
                dialog.dismiss();
            }catch (Exception e){
            }
            try{
                System.out.println("Response "+result);
                // null means the request itself failed. The message ending in "!" tells that case
                // apart from a body that arrived but could not be parsed.
                if (result != null) {
                    try{

                        JSONObject jsonObject = new JSONObject(result);
                        // Success requires status to read exactly "1", since case folding does not
                        // change a digit. A missing status, msg or id key throws inside this try
                        // and shows the generic message without "!".
                        if(jsonObject.getString("status").compareToIgnoreCase("1") == 0){
                            FancyToast.makeText(GullySignIn.this,jsonObject.getString("msg"),FancyToast.LENGTH_LONG,FancyToast.SUCCESS,false).show();

                            SharedPreferences.Editor editor = pref.edit();
                            // clear() removes every key in this preferences file before writing,
                            // so nothing from an earlier session remains. The raw response is kept
                            // alongside the success flag, the user id and the splash flag.
                            editor.clear();
                            editor.putString(Constants.LOGIN_RESPONSE, result);
                            editor.putString(Constants.LOGIN_SUCCESS, "1");
                            editor.putString(Constants.USER_ID,jsonObject.getString("id"));
                            editor.putString(Constants.SPLASH_SKIP,"1");
                            // commit() writes synchronously, so the values are saved before the
                            // next screen is started.
                            editor.commit();

                            System.out.println("UserID "+jsonObject.getString("id"));

                            Intent newIntent = new Intent(GullySignIn.this, GullySeriesViewAll.class);
                            startActivity(newIntent);
                            // Removes the sign-in screen from the back stack after a successful
                            // login.
                            finish();
                        }else{
                            FancyToast.makeText(GullySignIn.this,jsonObject.getString("msg"),FancyToast.LENGTH_LONG,FancyToast.ERROR,false).show();
                        }
                    }catch (Exception e){
                        FancyToast.makeText(GullySignIn.this,"Something went wrong. Please try again",FancyToast.LENGTH_LONG,FancyToast.INFO,false).show();
                    }
                }else{
                    FancyToast.makeText(GullySignIn.this,"Something went wrong. Please try again!",FancyToast.LENGTH_LONG,FancyToast.INFO,false).show();
                }
            }catch (Exception e){

            }
        }
    }
}
