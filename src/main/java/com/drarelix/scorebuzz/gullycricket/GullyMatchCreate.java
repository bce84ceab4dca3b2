/*
 * Sets up a match between two teams of a tournament given in the launching intent, with an over
 * count from 0 to 50. onCreate wires the views and starts GetTeamsAsyncTask, which posts the user
 * and tournament ids, turns the JSON array reply into ModelTeam entries in teamList, and binds one
 * adapter to both team spinners. Spinner selections then fill teamAId and teamBId. The create
 * button checks that the teams differ and that overs aren't "0", after which MatchCreateAsyncTask
 * posts these values, stores the returned match id in shared preferences and opens
 * GullyMatchesViewAll.
 */
package com.drarelix.scorebuzz.gullycricket;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.shashank.sony.fancytoastlib.FancyToast;
import com.drarelix.scorebuzz.gullycricket.constant.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;

import org.json.JSONArray;
import org.json.JSONObject;

public class GullyMatchCreate extends AppCompatActivity {

    /**
     * Both spinners are bound to the same adapter over teamList, so they always offer the same
     * choices.
     */
    Spinner g_TeamA, g_TeamB;
    TextView g_Overs;
    /**
     * Assigned in onCreate before GetTeamsAsyncTask starts. Both tasks read the user id from it,
     * and the create task also reads the telephone and writes the new match id.
     */
    SharedPreferences pref;
    ImageButton g_overs_minus, g_overs_plus;
    /**
     * Append-only: each successful team fetch adds entries, and nothing here clears the list.
     */
    private final List<ModelTeam> teamList = new ArrayList<>();
    /**
     * tournamentId and tournamentName come from the intent extras. teamAId and teamBId stay null
     * until the matching spinner reports a selection.
     */
    String tournamentId, teamAId, teamBId, tournamentName;
    TextView g_date;

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_gully_match_create);

        try {

            g_TeamA = findViewById(R.id.g_TeamA);
            g_TeamB = findViewById(R.id.g_TeamB);

            g_Overs = findViewById(R.id.g_overs);
            g_overs_minus = findViewById(R.id.g_overs_minus);
            g_overs_plus = findViewById(R.id.g_overs_plus);
            g_date = findViewById(R.id.g_date);


            // The date is formatted as day, abbreviated month and four-digit year in the device
            // locale. It is for display only and is not part of the create request.
            Date date = Calendar.getInstance().getTime();

            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());

            String currentDateTime = dateFormat.format(date); // Find todays date

            g_date.setText(currentDateTime);


            g_overs_minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // The minus button stops at 0: from 1 it goes to 0, and at 0 a tap changes
                        // nothing.
                        if (over_counter > 0) {

                            over_counter--;

                            g_Overs.setText("" + over_counter);

                        }
                    } catch (Exception e) {

                    }

                }
            });

            g_overs_plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // The plus button stops at 50: from 49 it goes to 50, and at 50 a tap
                        // changes nothing. Together with the minus guard this keeps over_counter
                        // in 0..50.
                        if (over_counter >= 0 & over_counter < 50) {


                            over_counter++;

                            g_Overs.setText("" + over_counter);
                        }
                    } catch (Exception e) {

                    }

                }
            });

            g_Overs.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {

                        // Keeps over_counter in step with text set from anywhere. Empty text
                        // leaves the counter unchanged, and non-numeric text makes parseInt throw
                        // into the silent catch.
                        if (s.length() != 0) {

                            int overs = Integer.parseInt(g_Overs.getText().toString());

                            if (overs > 50) {

                                // This setText re-enters the watcher with "50", which sets
                                // over_counter to 50 before the outer call reads "50" again. For
                                // example, "75" ends as text "50" and counter 50.
                                g_Overs.setText("50");

                            }

                            over_counter = Integer.parseInt(g_Overs.getText().toString());
                        }

                    } catch (Exception e) {

                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {


                }
            });

            g_TeamA.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {

                        // The cast holds because the adapter is built over ModelTeam items.
                        ModelTeam modelTeam = (ModelTeam) parent.getSelectedItem();

                        teamAId = modelTeam.getTeamId();

                    } catch (Exception e) {

                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            g_TeamB.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {

                        ModelTeam modelTeam = (ModelTeam) parent.getSelectedItem();

                        teamBId = modelTeam.getTeamId();

                    } catch (Exception e) {

                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            pref = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);

            Intent intent = getIntent();
            tournamentId = intent.getStringExtra("tournamentId");
            tournamentName = intent.getStringExtra("tournamentName");

            // Teams are fetched only here. When offline, the alert shows, the spinners stay empty,
            // and this screen offers no retry.
            if (Constants.isNetworkAvailable(GullyMatchCreate.this)) {
                new GetTeamsAsyncTask(GullyMatchCreate.this).execute();
            } else {
                Constants.internetAlert(GullyMatchCreate.this);
            }

            TextView GullySeriesName = findViewById(R.id.GullySeriesName);
            GullySeriesName.setText(tournamentName);


            ImageView backarrow = findViewById(R.id.backarrow);

            backarrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // The tournament extras are passed back so the list screen gets the same
                        // tournament. This activity is not finished.
                        Intent i = new Intent(GullyMatchCreate.this, GullyMatchesViewAll.class);
                        i.putExtra("tournamentId", tournamentId);
                        i.putExtra("tournamentName", tournamentName);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);

                    } catch (Exception e) {

                    }

                }
            });

            ImageButton createMatch = findViewById(R.id.createMatch);

            createMatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        // Compares the toString of both selections, ignoring case, so two teams
                        // with the same text are rejected even if their ids differ. If no teams
                        // were loaded, getSelectedItem returns null and the swallowed exception
                        // makes the tap do nothing.
                        if (g_TeamA.getSelectedItem().toString().equalsIgnoreCase(g_TeamB.getSelectedItem().toString())) {
                            Toast.makeText(GullyMatchCreate.this, "Team A and Team B cannot be same!",
                                    Toast.LENGTH_SHORT).show();

                            g_TeamA.requestFocus();
                        } else if (g_Overs.getText().toString().equalsIgnoreCase("0")) {
                            // Only the exact text "0" is rejected here; any other value goes on to
                            // the request.
                            Toast.makeText(GullyMatchCreate.this, "Overs to play cannot be Zero (0) !",
                                    Toast.LENGTH_SHORT).show();

                            g_Overs.requestFocus();

                        } else {
                            if (Constants.isNetworkAvailable(GullyMatchCreate.this)) {
                                new MatchCreateAsyncTask(GullyMatchCreate.this).execute();
                            } else {
                                Constants.internetAlert(GullyMatchCreate.this);
                            }
                        }

                    } catch (Exception e) {

                    }

                }
            });

        } catch (Exception e) {

        }

    }


    /**
     * Loads the tournament's teams and fills both spinners. One instance runs per screen creation.
     */
    class GetTeamsAsyncTask extends AsyncTask<Void, Void, String> {

        private ProgressDialog dialog;
        OkHttpClient client;

        public GetTeamsAsyncTask(Activity activity) {
            try {

                dialog = new ProgressDialog(activity);

            } catch (Exception e) {

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {

                dialog.setMessage("Fetching teams...");
                dialog.show();

            } catch (Exception e) {

            }
        }

        @Override
        protected String doInBackground(Void... args) {
            // Runs the blocking OkHttp call on the AsyncTask worker thread.
            return getData();
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // The dismiss has its own try, so a failure here doesn't stop the result handling
                // below.
                dialog.dismiss();
            } catch (Exception e) {
            }

            // getData returns null when the call or the request building fails.
            if (result != null) {

                try {

                    JSONArray jsonArray = new JSONArray(result);

                    // An empty array sets no adapter and shows no message, so the spinners stay
                    // empty.
                    if (jsonArray.length() != 0) {

                        for (int i = 0; i < jsonArray.length(); i++) {

                            ModelTeam modelTeam = new ModelTeam();

                            JSONObject obj = jsonArray.getJSONObject(i);

                            // Each object needs tournament_id, team_id and title. If a later entry
                            // lacks one, the earlier entries stay in teamList, but the adapter is
                            // never set and the generic toast shows.
                            modelTeam.setTournamentId(obj.getString("tournament_id"));
                            modelTeam.setTeamId(obj.getString("team_id"));
                            modelTeam.setTeamName(obj.getString("title"));

                            teamList.add(modelTeam);

                        }

                        // ArrayAdapter shows each item's toString, which is the same text the
                        // create button compares.
                        ArrayAdapter<ModelTeam> adapter = new ArrayAdapter<>(GullyMatchCreate.this, R.layout.simple_spinner_item, teamList);
                        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                        // Apply the adapter to the spinner
                        g_TeamA.setAdapter(adapter);
                        g_TeamB.setAdapter(adapter);

                    }

                } catch (Exception e) {

                    FancyToast.makeText(GullyMatchCreate.this, "Something went wrong. Please try again",
                            FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();

                }

            } else {

                FancyToast.makeText(GullyMatchCreate.this, "Something went wrong. Please try again!",
                        FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();

            }

        }

        /**
         * Builds a TLS-restricted client, posts the user id and tournament id, and returns the raw
         * body text. It returns null if building or the call throws.
         */
        public String getData() {

            try {

                // Limits connections to TLS 1.2 and three AES-128-GCM suites. Because this is the
                // only spec, cleartext http is refused, and the server must agree on one of these
                // suites.
                ConnectionSpec spec = new
                        ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                        .build();

                // A new client is built on each call and kept in the field.
                client = new OkHttpClient.Builder()
                        .connectionSpecs(Collections.singletonList(spec))
                        .build();

                // The user id falls back to "0" when none is stored.
                FormBody formBody = new FormBody.Builder()
                        .add("id", pref.getString(Constants.USER_ID, "0"))
                        .add("tournament_id", tournamentId)
                        .build();

                okhttp3.Request okHttpRequest = new Request.Builder()
                        .url(Constants.BASE_URL + "api/AA_GetTeamsBySeriesId.php")
                        .post(formBody)
                        .build();

                String b = null;

                try {

                    // The body is returned whatever the HTTP status, so an error page reaches the
                    // JSON parser and fails there.
                    Response response = client.newCall(okHttpRequest).execute();

                    b = response.body().string();

                    return b;


                } catch (Exception e) {

                    e.printStackTrace();

                    return null;

                }


            } catch (Exception e) {

                System.out.println("Exception " + e.toString());

                return null;

            }

        }

    }

    /**
     * Holds the over count shown in g_Overs. It is changed by the plus and minus buttons and by
     * the text watcher, which caps it at 50.
     */
    int over_counter = 0;

    /**
     * Posts the new match, saves the returned id and moves to the match list on success.
     */
    class MatchCreateAsyncTask extends AsyncTask<Void, Void, String> {

        private final ProgressDialog dialog;
        OkHttpClient client;

        public MatchCreateAsyncTask(Activity activity) {

            // Unlike GetTeamsAsyncTask, the dialog is created outside a try.
            dialog = new ProgressDialog(activity);

        }

        protected void onPreExecute() {

            try {

                super.onPreExecute();

                dialog.setMessage("Creating Match...");
                dialog.show();

            } catch (Exception e) {

            }

        }

        protected String doInBackground(Void... args) {

            return getData();
        }

        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            if (dialog.isShowing()) {

                dialog.dismiss();

            }

            if (result != null) {

                try {

                    JSONObject obj;

                    obj = new JSONObject(result);

                    // Any status other than "0" (ignoring case) counts as success. A reply of
                    // {"status":"1","msg":"...","id":"7"} shows msg, saves "7" and navigates. A
                    // missing "status" key throws into the generic toast.
                    if (obj.getString("status").compareToIgnoreCase("0") != 0) {

                        FancyToast.makeText(GullyMatchCreate.this, obj.getString("msg"), FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();

                        SharedPreferences.Editor editor = pref.edit();

                        // If "id" is missing, the success toast has already shown and the catch
                        // then adds the generic toast, with no navigation.
                        editor.putString(Constants.MATCH_ID, obj.getString("id"));  // Storing Match ID

                        // commit writes synchronously, so the match id is stored before the next
                        // screen starts.
                        editor.commit();

                        System.out.println("Match id " + obj.getString("id"));

                        // This activity is not finished, so it remains below the match list.
                        Intent i = new Intent(GullyMatchCreate.this, GullyMatchesViewAll.class);

                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        i.putExtra("tournamentId", tournamentId);

                        i.putExtra("tournamentName", tournamentName);

                        startActivity(i);

                    } else {

                        FancyToast.makeText(GullyMatchCreate.this, obj.getString("msg"), FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();

                    }

                } catch (Exception e) {

                    FancyToast.makeText(GullyMatchCreate.this, "Something went wrong. Please try again",
                            FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();

                }

            } else {

                FancyToast.makeText(GullyMatchCreate.this, "Something went wrong. Please try again!",
                        FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();

            }

        }

        /**
         * Builds the same TLS-restricted client as the team fetch, posts the match fields, and
         * returns the body or null.
         */
        public String getData() {

            try {

                ConnectionSpec spec = new
                        ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                        .build();

                client = new OkHttpClient.Builder()
                        .connectionSpecs(Collections.singletonList(spec))
                        .build();

                pref.getString(Constants.USER_ID, "0");

                // The ids come from the last spinner selections. no_of_overs is the displayed text
                // rather than over_counter, and the telephone defaults to "0" when not stored.
                FormBody formBody = new FormBody.Builder()
                        .add("owner_id", pref.getString(Constants.USER_ID, "0"))
                        .add("owner_telephone", pref.getString(Constants.TELEPHONE, "0"))
                        .add("tournamentId", tournamentId)
                        .add("teamAId", teamAId)
                        .add("teamBId", teamBId)
                        .add("no_of_overs", g_Overs.getText().toString())
                        .build();

                okhttp3.Request okHttpRequest = new Request.Builder()
                        .url(Constants.BASE_URL + "api/AA_MatchCreate.php")
                        .post(formBody)
                        .build();

                String b = null;

                try {

                    // The call is synchronous on the worker thread, and the body text is returned
                    // without checking the response code.
                    Response response = client.newCall(okHttpRequest).execute();
                    b = response.body().string();
                    return b;


                } catch (Exception e) {

                    e.printStackTrace();
                    return null;

                }


            } catch (Exception e) {

                System.out.println("Exception " + e.toString());
                return null;


            }

        }

    }

}
