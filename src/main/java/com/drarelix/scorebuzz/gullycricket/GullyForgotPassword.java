/*
 * Requests a password-reset code for a mobile number and acts on the server's answer. Tapping send
 * checks the field locally, then starts SMSOPTAsyncTask. Its background step calls
 * insert_to_server, which POSTs the number and reads a gzip-compressed JSON reply, and the
 * resulting string comes back to onPostExecute on the UI thread. A status of "1" opens GullySignIn
 * and closes this screen, any other status shows the server's msg, and a null or unparsable reply
 * shows a generic toast. The back arrow opens GullySignIn without closing this activity.
 */
package com.drarelix.scorebuzz.gullycricket;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.shashank.sony.fancytoastlib.FancyToast;
import com.drarelix.scorebuzz.gullycricket.constant.Constants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class GullyForgotPassword extends AppCompatActivity {

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_gully_forgot_password);

        try {

            final EditText forgotPasswordMb = (EditText)findViewById(R.id.forgotPasswordMobileno);

            ImageButton g_send_otp = (ImageButton)findViewById(R.id.send);

            g_send_otp.setOnClickListener(new View.OnClickListener() {

                @Override

                public void onClick(View v) {

                    try {

                        // The empty check is an exact match on "", and the next branch sets only a
                        // minimum length. So 9 characters are rejected, while 10 or more, letters
                        // and spaces included, reach the network step.
                        if (forgotPasswordMb.getText().toString().equalsIgnoreCase("")) {

                            Toast.makeText(GullyForgotPassword.this, "Please enter your Mobile Number!",

                                    Toast.LENGTH_SHORT).show();

                            forgotPasswordMb.requestFocus();

                        } else if (forgotPasswordMb.getText().length() < 10) {

                            Toast.makeText(GullyForgotPassword.this, "Please enter your 10-digit Mobile Number",

                                    Toast.LENGTH_SHORT).show();

                            forgotPasswordMb.requestFocus();

                        } else {

                            // Without a network the user sees the alert and no request is made.
                            if (Constants.isNetworkAvailable(GullyForgotPassword.this)) {

                                // A fresh task is built on each tap because an AsyncTask instance
                                // can be executed only once. A second execute on the same instance
                                // throws.
                                new SMSOPTAsyncTask(GullyForgotPassword.this).execute();

                            } else {

                                Constants.internetAlert(GullyForgotPassword.this);

                            }

                        }

                    } catch (Exception e) {

                    }

                }

            });

            ImageView back = (ImageView)findViewById(R.id.back);

            back.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    try {

                        Intent i = new Intent(GullyForgotPassword.this, GullySignIn.class);

                        // Unlike the success path, this handler doesn't call finish, so this
                        // screen stays in the back stack.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        startActivity(i);

                    } catch (Exception e) {

                    }

                }

            });

        } catch (Exception e) {

        }

    }


    class SMSOPTAsyncTask extends AsyncTask<Void, Void, String > {

        private ProgressDialog dialog;


        public SMSOPTAsyncTask(GullyForgotPassword activity) {

            try {

                dialog =new ProgressDialog(activity);

            } catch (Exception e){

            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {

                dialog.setMessage("Processing...");
                dialog.show();

            } catch (Exception e){

            }
        }

        @Override
        protected String  doInBackground(Void... args) {

            // The "" default is returned only if insert_to_server throws. That method catches
            // Exception itself and returns null, so null is the usual failure value.
            String jsonString="";

            try {

                jsonString = insert_to_server();

            } catch (Exception e){

            }

            return jsonString;

        }

        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            try {

                if (dialog.isShowing()) {

                    dialog.dismiss();

                }

                // A null result comes from a non-200 response or from any exception inside
                // insert_to_server.
                if(result != null) {

                    JSONObject obj = null;

                    try {

                        obj = new JSONObject(result);

                        String status=obj.getString("status");

                        // org.json getString turns a numeric status into text, so both
                        // {"status":"1"} and {"status":1} count as success.
                        if(status.compareToIgnoreCase("1")==0) {

                            Intent intent = new Intent(GullyForgotPassword.this, GullySignIn.class);
                            startActivity(intent);

                            // finish removes this screen, so pressing back on the sign-in screen
                            // doesn't return here.
                            finish();

                        }else {

                            // If "msg" is missing, getString throws and the catch below shows the
                            // generic toast instead.
                            FancyToast.makeText(GullyForgotPassword.this, obj.getString("msg"), FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                        }

                    } catch (Exception e) {

                        // This text has no trailing "!", which sets a parse failure apart from the
                        // null-reply toast below.
                        FancyToast.makeText(GullyForgotPassword.this, "Something went wrong. Please try again", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();

                    }

                } else {

                    FancyToast.makeText(GullyForgotPassword.this, "Something went wrong. Please try again!", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();

                }

            } catch (Exception e){

            }

        }

    }

    /**
     * Called from doInBackground on a worker thread. It reads the number from the field at call
     * time and returns the whole response body, or null on a non-200 code or any exception.
     */
    public String insert_to_server() {

        try {

            EditText forgotPasswordMb = (EditText)findViewById(R.id.forgotPasswordMobileno);

            HttpsURLConnection conn = (HttpsURLConnection) new URL(Constants.BASE_URL+"api/SendForgetPasswordOTP.php").openConnection();

            SSLContext sslContext = SSLContext.getInstance("TLS");

            // Null key and trust managers make JSSE use the platform defaults, so the server
            // certificate is checked against the default trust store.
            sslContext.init(null, null, new SecureRandom());

            conn.setSSLSocketFactory(sslContext.getSocketFactory());

            // Setting Accept-Encoding by hand turns off HttpURLConnection's transparent
            // decompression. That is why the body is unwrapped with GZIPInputStream below, and an
            // uncompressed reply makes that constructor throw, which ends in null.
            conn.setRequestProperty("Accept-Encoding", "gzip");

            conn.setRequestProperty("Pragma", "no-cache");

            conn.setRequestProperty("Cache-Control", "no-cache");

            conn.setRequestProperty("Expires", "-1");

            // Both timeouts take milliseconds.
            conn.setReadTimeout(Constants.timeOut);

            conn.setConnectTimeout(Constants.timeOut);

            conn.setRequestMethod("POST");

            conn.setDoInput(true);

            conn.setDoOutput(true);

            // The builder percent-encodes the value, so an entry of 0123456789 is sent as the body
            // phone=%2B910123456789.
            Uri.Builder builder = new Uri.Builder()

                    .appendQueryParameter("phone", "+91"+forgotPasswordMb.getText().toString());

            String query = builder.build().getEncodedQuery();

            OutputStream os = conn.getOutputStream();

            BufferedWriter writer = new BufferedWriter(

                    new OutputStreamWriter(os, StandardCharsets.UTF_8));

            writer.write(query);

            writer.flush();

            writer.close();

            os.close();

            // getOutputStream has already connected, so this call has no further effect.
            conn.connect();

            int responseCode = conn.getResponseCode();

            String result = "";

            System.out.println("responseCode "+responseCode);

            // Only 200 yields a body. Any other code, 201 included, returns null.
            if (responseCode == HttpsURLConnection.HTTP_OK) {

                BufferedReader  in;

                InputStream inputStream = conn.getInputStream();

                GZIPInputStream gStream = new GZIPInputStream(inputStream);

                in = new BufferedReader(new InputStreamReader(gStream));

                String line = "";

                // readLine drops line breaks, so lines are joined with no separator. JSON stays
                // parseable because breaks between tokens are only whitespace.
                while ((line = in.readLine()) != null) {

                    result += line;

                }

                System.out.println("##response "+result);

                return result;

            } else {

                return null;

            }

        } catch (Exception e){

            System.out.println("Exception "+e.toString());

            return null;

        }

    }

}
