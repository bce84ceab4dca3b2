/*
 * Sets up a new match from tournament and team details passed in the launching Intent. The user
 * steps the overs with plus and minus buttons (plus stops at 50, minus at 0), picks which of the
 * two teams bats and which bowls, and taps Start. The two spinners share one two-entry adapter,
 * and each spinner's listener pushes the other onto the opposite entry, so teamAId and teamBId
 * follow the batting and bowling picks. Start runs local checks, then MatchStartAsyncTask posts
 * the form off the UI thread. When the returned status is anything but "0", the returned id is
 * saved to preferences and the match list is opened.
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
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

import org.json.JSONObject;

public class GullyMatchStart extends AppCompatActivity {

    TextView    g_Overs, g_date;
    ImageButton g_overs_plus, g_overs_minus;
    Spinner g_Batting, g_Bowling;
    /**
     * Mirrors the number shown in g_Overs: the buttons change it and then set the text, and the
     * text watcher re-reads the text back into it.
     */
    int over_counter    = 0;
    /**
     * teamAId and teamBId start as Intent extras but are overwritten by the spinner listeners with
     * the batting and bowling ids, and those are the values getData posts.
     */
    String tournamentId, tournamentName, matchId, teamAId, teamBId, teamAName, teamBName, overs;

    /**
     * Filled once by FillDropDown with exactly two entries, team A at index 0 and team B at index
     * 1, and shared by both spinners through one adapter.
     */
    private final List<ModelTeam> teamList = new ArrayList<ModelTeam>();
    /**
     * Opened in onCreate, read in getData for the owner id, and written with the new match id
     * after a successful start.
     */
    SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_gully_match_start);
        try {
            pref            =  getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
            Intent intent   = getIntent();
            tournamentId    = intent.getStringExtra("tournamentId");
            tournamentName  = intent.getStringExtra("tournamentName");
            matchId         = intent.getStringExtra("matchId");
            teamAId         = intent.getStringExtra("teamAId");
            teamBId         = intent.getStringExtra("teamBId");
            teamAName       = intent.getStringExtra("teamAName");
            teamBName       = intent.getStringExtra("teamBName");
            overs           = intent.getStringExtra("Overs");

            TextView GullySeriesName = (TextView) findViewById(R.id.GullySeriesName);
            GullySeriesName.setText(tournamentName);
            //region Scoring Section
            //region Over Section
            g_Overs         = (TextView) findViewById(R.id.g_overs);
            g_Overs.setText(overs);
            // Requires the Overs extra to be a whole number; if it is null or not numeric,
            // parseInt throws and the outer catch skips all the setup below.
            over_counter    = Integer.parseInt(overs);
            //endregion

            //region Team Batting/Bowling Section
            g_Batting   = (Spinner) findViewById(R.id.g_Batting);
            g_Bowling   = (Spinner) findViewById(R.id.g_Bowling);
            //endregion
            //endregion

            //region Date Section
            g_overs_minus   = (ImageButton) findViewById(R.id.g_overs_minus);
            g_overs_plus    = (ImageButton) findViewById(R.id.g_overs_plus);
            g_date          = (TextView) findViewById(R.id.g_date);
            Date currentTime= Calendar.getInstance().getTime();
            // Shows today's date in the device locale, for example 05-Mar-2024 style; it is
            // display only and is not sent with the request.
            String strDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(currentTime);
            g_date.setText(strDate);
            //endregion

            //region lblBack Button
            ImageView imageButton   =   (ImageView)findViewById(R.id.backarrow);
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(GullyMatchStart.this, GullyMatchesViewAll.class);
                        intent.putExtra("tournamentId", tournamentId);
                        intent.putExtra("tournamentName", tournamentName);
                        // This activity is not finished here, so it is left behind when the list
                        // opens.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch(Exception ee) {}
                }
            });
            //endregion

            //region Overs Decrement
            g_overs_minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Floors at 0: at 0 the tap does nothing, so the counter never goes
                        // negative through this button.
                        if (over_counter>0) {
                            over_counter--;
                            g_Overs.setText(over_counter+"");
                        }
                    } catch(Exception ee) {}
                }
            });
            //endregion

            //region Overs Increment
            g_overs_plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Caps at 50: at 49 a tap gives 50, and at 50 the tap does nothing.
                        if ((over_counter >= 0) & (over_counter< 50)) {
                            over_counter ++;
                            g_Overs.setText(over_counter+"");
                        }
                    } catch(Exception ee) {}
                }
            });
            //endregion

            //region Overs Maximum 50 Validation
            g_Overs.addTextChangedListener(new TextWatcher() {
                // Scratch int for the parsed text; it shadows the outer String field of the same
                // name.
                int overs;
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // Skips empty text so parseInt does not throw.
                        if (s.length() != 0) {
                            overs = Integer.parseInt(g_Overs.getText().toString());
                            if (overs > 50) {
                                g_Overs.setText("50");
                            }
                            over_counter = Integer.parseInt(g_Overs.getText().toString());
                        }
                    } catch(Exception ee) {}
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            //endregion

            //region Spinner Batting Team Changed - Bowling Team will be changed to other
            g_Batting.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        ModelTeam ModelBatting;
                        ModelBatting    = (ModelTeam) parent.getSelectedItem();
                        teamAId         = ModelBatting.getTeamId();
                        // With two entries, choosing 0 moves bowling to 1 and choosing 1 moves
                        // bowling to 0, keeping the two picks opposite.
                        if (position == 0) {
                            g_Bowling.setSelection(1);
                        } else {
                            g_Bowling.setSelection(0);
                        }
                    } catch(Exception ee) {}
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            //endregion

            //region Spinner Bowling Team Changed - Batting Team will be changed to other
            g_Bowling.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        ModelTeam ModelBowling;
                        ModelBowling    = (ModelTeam) parent.getSelectedItem();
                        // Records the bowling team's id in teamBId, so after a swap teamAId is
                        // always the batting side and teamBId the bowling side.
                        teamBId         = ModelBowling.getTeamId();

                        if (position == 0) {
                            g_Batting.setSelection(1);
                        } else {
                            g_Batting.setSelection(0);
                        }
                    } catch(Exception ee) {}
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            //endregion

            //region FillDropDownList
            FillDropDown(teamAId, teamAName, teamBId, teamBName);
            //endregion

            //region Match Button
            ImageButton StartMatch   =   (ImageButton)findViewById(R.id.startMatch);
            StartMatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Compares the display text of the two picks, which ArrayAdapter takes
                        // from ModelTeam.toString. Since the picks are kept on opposite entries,
                        // this only trips when both entries render the same text.
                        if (g_Batting.getSelectedItem().toString().equalsIgnoreCase(g_Bowling.getSelectedItem().toString())) {
                            Toast.makeText(GullyMatchStart.this, "Team A and Team B cannot be same!", Toast.LENGTH_SHORT).show();
                            g_Batting.requestFocus();
                            return;
                        }
                        // Only the exact text "0" is rejected; any other value, including one
                        // above 50 taken from the Intent, goes through.
                        if (g_Overs.getText().toString().equalsIgnoreCase("0")) {
                            Toast.makeText(GullyMatchStart.this, "Overs to play cannot be Zero (0) !", Toast.LENGTH_SHORT).show();
                            g_Overs.requestFocus();
                            return;
                        }
                        // Checks connectivity first; when there is none, only the alert is shown
                        // and no task is started.
                        if (Constants.isNetworkAvailable(GullyMatchStart.this)) {
                            new MatchStartAsyncTask(GullyMatchStart.this).execute();
                        } else {
                            Constants.internetAlert(GullyMatchStart.this);
                        }
                    } catch(Exception ee) {}
                }
            });
            //endregion
        } catch(Exception ee) {}
    }

    //region FillDropDown Function
    private void FillDropDown(String teamAId, String teamAName, String teamBId, String teamBName) {
        // Appends rather than replaces, so each call adds two more entries. Index order matters:
        // the swap logic in the listeners assumes 0 is team A and 1 is team B.
        try {
            ModelTeam dummyModelTeam = new ModelTeam();
            dummyModelTeam.setTeamId(teamAId);
            dummyModelTeam.setTeamName(teamAName);
            teamList.add(dummyModelTeam);
            dummyModelTeam = new ModelTeam();
            dummyModelTeam.setTeamId(teamBId);
            dummyModelTeam.setTeamName(teamBName);
            teamList.add(dummyModelTeam);
            // One adapter serves both spinners; each row's text comes from ModelTeam.toString.
            ArrayAdapter<ModelTeam> TeamAdapter = new ArrayAdapter<ModelTeam>(this, R.layout.simple_spinner_item, teamList);
            // Specify the layout to use when the list of choices appears
            TeamAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            // Apply the adapter to the spinner
            g_Batting.setAdapter(TeamAdapter);
            g_Bowling.setAdapter(TeamAdapter);
            // Starts with team A batting and team B bowling, which matches the opposite-entry rule
            // the listeners keep.
            g_Batting.setSelection(0);
            g_Bowling.setSelection(1);
        } catch (Exception ex) {}
    }
    //endregion

    //region MatchStartAsyncTask
    class MatchStartAsyncTask extends AsyncTask<Void, Void, String> {
        OkHttpClient client;
        private ProgressDialog dialog;

        public MatchStartAsyncTask(Activity activity) {
            try {
                // The dialog is tied to the activity passed in and is shown while the request
                // runs.
                dialog = new ProgressDialog(activity);
            } catch(Exception e) {}
        }

        //region On PreExecute
        @Override
        protected void onPreExecute() {
            try {
                super.onPreExecute();
                dialog.setMessage("Creating Match...");
                dialog.show();
            } catch(Exception e) {}
        }
        //endregion

        //region Do in Background
        @Override
        protected String doInBackground(Void... data) {
            // Keeps the blocking network call off the UI thread; a null result means the request
            // or its setup failed.
            String result = getData();
            return result;
        }
        //endregion

        //region On Post Execute
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Dismissed before the result is handled, so the dialog closes on both success and
                // failure.
                dialog.dismiss();
            } catch (Exception e) {
            }
            if (result != null) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    // Any status other than "0" counts as success, for example "1". A missing
                    // status, msg or id key throws, and the catch shows the generic message
                    // instead.
                    if (jsonObj.getString("status").compareToIgnoreCase("0") != 0) {
                        FancyToast.makeText(GullyMatchStart.this, jsonObj.getString("msg"), FancyToast.LENGTH_LONG,
                                FancyToast.SUCCESS, false).show();
                        SharedPreferences.Editor editor = pref.edit();
                        // commit writes synchronously, so the new match id is stored under
                        // Constants.MATCH_ID before the next screen starts.
                        editor.putString(Constants.MATCH_ID, jsonObj.getString("id"));
                        editor.commit();
                        System.out.println("Match id " + jsonObj.getString("id"));
                        Intent intent = new Intent(GullyMatchStart.this, GullyMatchesViewAll.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("tournamentId", tournamentId);
                        intent.putExtra("tournamentName", tournamentName);
                        startActivity(intent);
                    } else {
                        FancyToast.makeText(GullyMatchStart.this, jsonObj.getString("msg"), FancyToast.LENGTH_LONG,
                                FancyToast.ERROR, false).show();
                    }
                } catch (Exception e) {
                    FancyToast.makeText(GullyMatchStart.this, "Something went wrong. Please try again", FancyToast.LENGTH_LONG,
                            FancyToast.INFO, false).show();
                }
            } else {
                FancyToast.makeText(GullyMatchStart.this, "Something went wrong. Please try again!", FancyToast.LENGTH_LONG,
                        FancyToast.INFO, false).show();
            }
        }
        //endregion

        //region Get Data
        public String getData() {
            try {
                // Limits the connection to TLS 1.2 with three AES-128-GCM suites; a server
                // offering none of them fails the call, which the inner catch turns into a null
                // result.
                ConnectionSpec spec = new
                        ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                        .build();
                // A new client is built for every request.
                client = new OkHttpClient
                        .Builder()
                        .connectionSpecs(Collections.singletonList(spec))
                        .build();
                String owner_id = pref.getString(Constants.USER_ID,"0");
                // owner_id falls back to "0" when no user id is stored. no_of_overs is read from
                // the overs text at send time, so it reflects the last button tap or clamp.
                RequestBody formBody = new FormBody.Builder()
                        .add("owner_id", pref.getString(Constants.USER_ID,"0"))
                        .add("tournamentId", tournamentId)
                        .add("matchId", matchId)
                        .add("teamAId", teamAId)
                        .add("teamBId", teamBId)
                        .add("no_of_overs", g_Overs.getText().toString())
                        .build();
                Request request = new Request.Builder()
                        .url(Constants.BASE_URL + "api/AA_MatchStart.php")
                        .post(formBody)
                        .build();
                // Stays null if execute or reading the body throws, and onPostExecute shows the
                // retry message.
                String result = null;
                try {
                    Response response = client.newCall(request).execute();
                    // The body is read whatever the HTTP status, so an error page is passed on and
                    // only fails later, when it is parsed as JSON.
                    result = response.body().string();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            } catch (Exception e) {
                // Any failure while building the request also ends as null.
                System.out.println("Exception " + e.toString());
                return null;
            }
        }
        //endregion
    }
    //endregion
}
