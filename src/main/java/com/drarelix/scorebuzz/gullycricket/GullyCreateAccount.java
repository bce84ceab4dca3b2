/*
 * Collects sign-up details, checks them locally, then asks the server to send an OTP to the
 * entered mobile number. The checks run in field order (name, mobile, email, password,
 * confirmation) and stop at the first failure, showing a toast and focusing that field. When the
 * device is online, SendOTPAsyncTask posts the number. On a status "1" reply it reads the form
 * again and passes name, email, mobile and password on to GullyVerification. The task reads the
 * EditText fields directly, so the values forwarded are whatever the fields hold when the reply
 * arrives.
 */
package com.drarelix.scorebuzz.gullycricket;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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

public class GullyCreateAccount extends AppCompatActivity {

    /**
     * Bound in onCreate and read later by both the create click handler and the OTP task.
     */
    EditText FirstName,MobileNo,Email,Password,ConfirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_gully_create_account);
        try{
            FirstName = findViewById(R.id.createAccountName);
            MobileNo = findViewById(R.id.createAccountMobileno);
            Email = findViewById(R.id.createAccountEmail);
            Password = findViewById(R.id.createAccountPassword);
            ConfirmPassword = findViewById(R.id.createAccountConfirmPassword);

            TextView login = findViewById(R.id.LoginHere);
            // The login link opens GullySignIn as a new task without finishing this screen.
            login.setOnClickListener(view -> {
                Intent intent = new Intent(GullyCreateAccount.this, GullySignIn.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            });

            ImageButton create = findViewById(R.id.create);
            create.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // Every value is trimmed, so a field holding only spaces, such as "   ",
                        // becomes "" and fails its empty check below.
                        String mobileNo = MobileNo.getText().toString().trim();
                        String name = FirstName.getText().toString().trim();
                        String email = Email.getText().toString().trim();
                        String pswd= Password.getText().toString().trim();
                        String confirmPswd = ConfirmPassword.getText().toString().trim();

                        if (name.equalsIgnoreCase("")) {
                            Toast.makeText(GullyCreateAccount.this, "Please enter your Name!", Toast.LENGTH_SHORT).show();
                            FirstName.requestFocus();
                            return;
                        }
                        if (mobileNo.equalsIgnoreCase("")) {
                            Toast.makeText(GullyCreateAccount.this, "Please enter your Mobile Number!", Toast.LENGTH_SHORT).show();
                            MobileNo.requestFocus();
                            return;
                        }
                        // The email only has to be non-empty; its format is not checked here.
                        if (email.equalsIgnoreCase("")) {
                            Toast.makeText(GullyCreateAccount.this, "Please enter your valid Email Address!", Toast.LENGTH_SHORT).show();
                            Email.requestFocus();
                            return;
                        }
                        if (pswd.equalsIgnoreCase("")) {
                            Toast.makeText(GullyCreateAccount.this, "Please enter a Password!", Toast.LENGTH_SHORT).show();
                            Password.requestFocus();
                            return;
                        }
                        if (confirmPswd.equalsIgnoreCase("")) {
                            Toast.makeText(GullyCreateAccount.this, "Please confirm your Password!", Toast.LENGTH_SHORT).show();
                            ConfirmPassword.requestFocus();
                            return;
                        }
                        // This is an exact, case-sensitive match made after trimming: "abc "
                        // matches "abc", but "Abc" does not.
                        if (!confirmPswd.equals(pswd)) {
                            Toast.makeText(GullyCreateAccount.this, "Password and Confirm password are not same!", Toast.LENGTH_SHORT).show();
                            ConfirmPassword.requestFocus();
                            return;
                        }

                        // When offline, only an alert is shown and no OTP request is sent.
                        if(Constants.isNetworkAvailable(GullyCreateAccount.this)){
                            new GullyCreateAccount.SendOTPAsyncTask(GullyCreateAccount.this).execute();
                        }else{
                            Constants.internetAlert(GullyCreateAccount.this);
                        }

                    }catch (Exception ignored){

                    }
                }
            });
        }catch (Exception ignored){

        }
    }

    /**
     * Shows a progress dialog, posts the OTP request off the main thread, then either moves on to
     * verification or shows a toast.
     */
    class SendOTPAsyncTask extends AsyncTask<Void, Void, String> {

        OkHttpClient client;
        private final ProgressDialog dialog;
        public SendOTPAsyncTask(Activity activity) {
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            try{
                super.onPreExecute();
                dialog.setMessage("Sending OTP...");
                dialog.show();
            }catch (Exception ignored){

            }
        }

        @Override
        protected String doInBackground(Void... args) {
            try {
                // Same client setup as the tournament delete: TLS 1.2 only, restricted to three
                // AES-128-GCM suites.
                ConnectionSpec spec = new ConnectionSpec
                        .Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                        .build();
                client = new OkHttpClient.Builder()
                        .connectionSpecs(Collections.singletonList(spec))
                        .build();

                // Numbers are sent with the Indian country code
                String mobileNo = "+91" + MobileNo.getText().toString().trim();
                // The request type CREATE_OTP is sent with the prefixed number; typing 12345 sends
                // "+9112345".
                FormBody formBody = new FormBody.Builder()
                        .add("type", "CREATE_OTP")
                        .add("mobileNo", mobileNo)
                        .build();
                Request request = new Request.Builder().url(Constants.BASE_URL + "api/send_otp.php").post(formBody).build();
                String data = null;
                try {
                    Response response = null;
                    response = client.newCall(request).execute();
                    data = response.body().string();
                    return data;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception ignored) {

            }
            // Any failure while building or sending the request ends here with null, which
            // onPostExecute reports as a generic error.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The dialog is dismissed whether or not it is still showing, and any error from
                // dismissing is ignored.
                dialog.dismiss();
            } catch (Exception e) {
            }
            if (result != null) {
                try {
                    JSONObject obj1 = new JSONObject(result);
                    // Only a status of exactly "1" counts as success; anything else shows the
                    // server's msg as an error toast.
                    if (obj1.getString("status").compareToIgnoreCase("1") == 0) {
                        // The fields are read again here, so the number forwarded has no "+91"
                        // prefix, unlike the one sent in the OTP request.
                        String mobileNo = MobileNo.getText().toString().trim();
                        String name = FirstName.getText().toString().trim();
                        String email = Email.getText().toString().trim();
                        String pswd = Password.getText().toString().trim();
                        String confirmPswd = ConfirmPassword.getText().toString().trim();

                        Intent intent = new Intent(GullyCreateAccount.this, GullyVerification.class);
                        intent.putExtra("FirstName", name);
                        intent.putExtra("Email", email);
                        intent.putExtra("MobileNo", mobileNo);
                        intent.putExtra("Password", pswd);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    } else {
                        FancyToast.makeText(GullyCreateAccount.this, obj1.getString("msg"), FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                    }
                } catch (Exception e) {
                    // Reached when the reply is not valid JSON or lacks the status or msg key.
                    FancyToast.makeText(GullyCreateAccount.this, "Something went wrong. Please try again", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                }
            } else {
                // A null result means doInBackground failed before any reply body was read.
                FancyToast.makeText(GullyCreateAccount.this, "Something went wrong. Please try again!", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
            }
        }
    }
}
