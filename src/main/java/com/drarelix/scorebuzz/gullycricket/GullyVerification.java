/*
 * Finishes registration with a one-time code. The account details arrive as intent extras, the
 * user types the code into a PinView, and UserValidationAsyncTask posts everything to the register
 * endpoint. A 60-second countdown starts in onCreate and keeps the resend link disabled until it
 * ends. SendOTPAsyncTask asks for a fresh code and, on success, restarts that countdown through
 * ShowTimer. Both tasks follow one pattern: a progress dialog on the UI thread, a TLS 1.2-only
 * OkHttp POST on a worker thread, then JSON status handling on the UI thread. The activity fields
 * Otp, FirstName, Email, Password and MobileNo are the state the tasks read.
 */
package com.drarelix.scorebuzz.gullycricket;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.chaos.view.PinView;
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

public class GullyVerification extends AppCompatActivity {

    /**
     * Assigned from the PinView on each verify tap and read by UserValidationAsyncTask; null
     * before the first tap.
     */
    String Otp;
    /**
     * Copied from the launching intent in onCreate; each is null if its extra is absent. FirstName
     * carries the full name, which is split only when the form is built.
     */
    String FirstName,Email,Password,MobileNo;
    /**
     * The seconds shown by the countdown. Each ShowTimer call resets it to 59, and every tick
     * decrements it.
     */
    int counter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_gully_verification);
        try{

            // Must run before any task, because every request builds its form from these fields.
            Intent intent=getIntent();
            FirstName=intent.getStringExtra("FirstName");
            Email=intent.getStringExtra("Email");
            Password=intent.getStringExtra("Password");
            MobileNo=intent.getStringExtra("MobileNo");

            PinView otp=findViewById(R.id.otp);

            TextView mbNo=findViewById(R.id.mbNo);
            // Shows the number with a space after +91; the requests send it without that space.
            mbNo.setText("+91 "+MobileNo);

            TextView resendOtp=findViewById(R.id.resendOtp);
            resendOtp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{

                        if(Constants.isNetworkAvailable(GullyVerification.this)){
                            // Reachable only after a countdown ends, because ShowTimer disables
                            // this view until onFinish runs.
                            new SendOTPAsyncTask(GullyVerification.this).execute();
                        }else{
                            Constants.internetAlert(GullyVerification.this);
                        }
                    }catch (Exception e){

                    }
                }
            });

            ImageView back=findViewById(R.id.back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{

                        // Returns to account creation by starting it again; this activity is not
                        // finished.
                        Intent newIntent = new Intent(GullyVerification.this, GullyCreateAccount.class);
                        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(newIntent);

                    }catch (Exception e){

                    }
                }
            });

            // Started as the screen opens, so resend stays disabled for the first minute.
            ShowTimer();

            ImageButton verify=findViewById(R.id.verify);
            verify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // The server checks the code as it registers; here it must only be complete.
                        Otp=otp.getText().toString();
                        // The entered text must fill every box of the PinView. With six boxes, for
                        // example, five digits shows "Invalid OTP!" and nothing is sent.
                        if(Otp.length()==otp.getItemCount()){
                            if(Constants.isNetworkAvailable(GullyVerification.this)){
                                new UserValidationAsyncTask(GullyVerification.this).execute();
                            }else{
                                Constants.internetAlert(GullyVerification.this);
                            }
                        }else{
                            Toast.makeText(GullyVerification.this,"Invalid OTP!",Toast.LENGTH_SHORT).show();
                        }

                    }catch (Exception e){

                    }
                }
            });

        }catch (Exception e){

        }
    }

    /**
     * Shows the timer, greys out and disables the resend link, then starts a 60-second countdown
     * that ticks once a second. The views are looked up again here so that SendOTPAsyncTask can
     * call this method too.
     */
    private void ShowTimer() {
        try{

            TextView timer=findViewById(R.id.timer);
            TextView resendOtp=findViewById(R.id.resendOtp);

            timer.setVisibility(View.VISIBLE);
            resendOtp.setEnabled(false);
            resendOtp.setTextColor(getResources().getColor(R.color.disable));
            resendOtp.setClickable(false);

            // Reset before start so the first tick shows 0:59. Each tick prints and then
            // decrements, so the second tick shows 0:58.
            counter = 59;
            new CountDownTimer(60000, 1000) {
                public void onTick(long millisUntilFinished) {
                    timer.setText("Resend OTP in 0:" + counter);
                    counter--;
                }

                // Restores the enabled colour and clickability and hides the timer text.
                public void onFinish() {
                    resendOtp.setEnabled(true);
                    resendOtp.setTextColor(getResources().getColor(R.color.enable));
                    resendOtp.setClickable(true);
                    timer.setVisibility(View.GONE);
                }
            }.start();
        }catch (Exception e){

        }

    }


    /**
     * Shares its name with the sign-in task but posts the registration form. It reads the
     * activity's fields at the moment doInBackground runs.
     */
    class UserValidationAsyncTask extends AsyncTask<Void, Void, String> {
        OkHttpClient client;
        private ProgressDialog dialog;

        public UserValidationAsyncTask(Activity activity) {
            try{

                dialog = new ProgressDialog(activity);

            }catch (Exception e){

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try{

                dialog.setMessage("Processing...");
                dialog.show();
            }catch (Exception e){

            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {

                ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                        .build();

                client = new OkHttpClient.Builder()
                        .connectionSpecs(Collections.singletonList(spec))
                        .build();

                // The full name is split into first and last name at the first space
                String[] Name = FirstName.split(" ", 2);
                // Name[0] is everything before the first space and LastName everything after it,
                // so "ab cd ef" gives "ab" and "cd ef". A single word or an empty string leaves
                // LastName empty, and a null FirstName throws, which makes the task return null.
                String LastName="";
                if(Name.length>1){
                    LastName = Name[1];
                }else{
                    LastName="";
                }

                // Phone is sent without the prefix, which travels separately as countryCode. City
                // and country are fixed literals, not user input, and otp is the code captured at
                // the verify tap.
                FormBody formBody = new FormBody.Builder()
                        .add("firstName", Name[0])
                        .add("lastName", LastName)
                        .add("email", Email)
                        .add("city", "Mumbai")
                        .add("country", "India")
                        .add("countryCode", "+91")
                        .add("phone", MobileNo)
                        .add("password", Password)
                        .add("otp", Otp)
                        .build();
                Request request = new Request.Builder()
                        .url(Constants.BASE_URL + "api/AA_RegisterUser.php")
                        .post(formBody)
                        .build();

                // The HTTP status is not inspected. The body is returned whatever the code, and
                // null comes back only when the call or the body read throws.
                Response response = client.newCall(request).execute();
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try{
                dialog.dismiss();
            }catch (Exception e){
            }
            try{
                System.out.println("Response "+result);
                // As in sign-in, a null result and an unparseable body lead to the two generic
                // messages, one with "!" and one without.
                if (result != null) {
                    try{

                        JSONObject jsonObject = new JSONObject(result);
                        // Success requires status to read exactly "1". The session keys are then
                        // written without clearing the file first and without the raw response.
                        if(jsonObject.getString("status").compareToIgnoreCase("1") == 0){
                            // Signed in as the new user, as GullySignIn stores it
                            getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE).edit()
                                    .putString(Constants.LOGIN_SUCCESS, "1")
                                    .putString(Constants.USER_ID, jsonObject.getString("id"))
                                    .putString(Constants.SPLASH_SKIP, "1")
                                    .commit();

                            // Opens the series list; unlike sign-in, this activity is not
                            // finished.
                            Intent newIntent = new Intent(GullyVerification.this, GullySeriesViewAll.class);
                            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(newIntent);
                        }else{
                            FancyToast.makeText(GullyVerification.this,jsonObject.getString("msg"),FancyToast.LENGTH_LONG,FancyToast.ERROR,false).show();
                        }
                    }catch (Exception e){
                        FancyToast.makeText(GullyVerification.this,"Something went wrong. Please try again",FancyToast.LENGTH_LONG,FancyToast.INFO,false).show();
                    }
                }else{
                    FancyToast.makeText(GullyVerification.this,"Something went wrong. Please try again!",FancyToast.LENGTH_LONG,FancyToast.INFO,false).show();
                }
            }catch (Exception e){

            }
        }
    }

    /**
     * Asks the server to send a new code to the same number; it does not change Otp.
     */
    class SendOTPAsyncTask extends AsyncTask<Void, Void, String> {
        OkHttpClient client;
        private ProgressDialog dialog;

        public SendOTPAsyncTask(Activity activity) {
            try{

                dialog = new ProgressDialog(activity);

            }catch (Exception e){

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try{

                dialog.setMessage("Sending OTP...");
                dialog.show();

            }catch (Exception e){

            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {

                ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                        .build();

                client = new OkHttpClient.Builder()
                        .connectionSpecs(Collections.singletonList(spec))
                        .build();

                // +91 is prepended with no space, the same format the sign-in username uses.
                String MbNo="+91"+MobileNo;

                // Every resend sends the fixed type value CREATE_OTP along with the prefixed
                // number.
                FormBody formBody = new FormBody.Builder()
                        .add("type", "CREATE_OTP")
                        .add("mobileNo", MbNo)
                        .build();
                Request request = new Request.Builder()
                        .url(Constants.BASE_URL + "api/send_otp.php")
                        .post(formBody)
                        .build();

                Response response = client.newCall(request).execute();
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try{
                dialog.dismiss();
            }catch (Exception e){
            }
            try{
                if (result != null) {
                    try{

                        JSONObject jsonObject = new JSONObject(result);
                        // On status "1" the countdown restarts, which disables resend for another
                        // 60 seconds. Any other status shows the server's msg.
                        if(jsonObject.getString("status").compareToIgnoreCase("1") == 0){
                            ShowTimer();
                        }else{
                            FancyToast.makeText(GullyVerification.this,jsonObject.getString("msg"),FancyToast.LENGTH_LONG,FancyToast.ERROR,false).show();
                        }
                    }catch (Exception e){
                        FancyToast.makeText(GullyVerification.this,"Something went wrong. Please try again",FancyToast.LENGTH_LONG,FancyToast.INFO,false).show();
                    }
                }else{
                    FancyToast.makeText(GullyVerification.this,"Something went wrong. Please try again!",FancyToast.LENGTH_LONG,FancyToast.INFO,false).show();
                }
            }catch (Exception e){

            }
        }
    }
}
