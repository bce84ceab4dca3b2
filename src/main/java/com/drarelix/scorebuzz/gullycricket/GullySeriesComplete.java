/*
 * Records the result of a series: the winning team picked from a spinner, a man-of-the-series name
 * and a summary, all posted together when EndSeries is tapped. onCreate fills the name from the
 * mSelectedUser extras and starts GetTeamsAsyncTask, whose result fills teamList and the spinner;
 * the spinner listener then stores the chosen team's id in winnerTeamId. SeriesCompleteAsyncTask
 * reads winnerTeamId, playerId and both text fields in getData and posts them, then opens
 * GullySeriesViewAll on a status other than "0". The searchPlayer button resets AdapterPlayer's
 * static selection before opening GullySearchPlayer, which starts this screen again with the pick.
 */
package com.drarelix.scorebuzz.gullycricket;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.shashank.sony.fancytoastlib.FancyToast;
import com.drarelix.scorebuzz.gullycricket.constant.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

import org.json.JSONArray;
import org.json.JSONObject;

public class GullySeriesComplete extends AppCompatActivity {

    ImageButton EndSeries;
    EditText ManOfTheSeries;
    EditText SeriesSummary;

    TextView GullySeriesName;

    Spinner SeriesWinner;

    ImageView searchPlayer;

    String tournamentId,tournamentName;
    /**
     * Null until the spinner reports a selection, which can only happen after GetTeamsAsyncTask
     * has set the spinner's adapter.
     */
    String winnerTeamId;

    /**
     * Both come from the intent; playerId keeps the picked id even if the name field is edited
     * afterwards, because only the name is read back from the screen.
     */
    String playerId,playerName;

    SharedPreferences pref;

    /**
     * Filled by GetTeamsAsyncTask by appending, and shown through the spinner's adapter, which is
     * built over this same list.
     */
    private final List<ModelTeam> teamList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_gully_series_complete);
        try {
            ManOfTheSeries   = (EditText) findViewById(R.id.ManoftheSeries);
            SeriesSummary   = (EditText) findViewById(R.id.SeriesSummary);
            EndSeries = (ImageButton) findViewById(R.id.EndSeries);
            searchPlayer = (ImageView) findViewById(R.id.searchPlayer);

            // Must be set before GetTeamsAsyncTask runs, since its getData reads the stored user
            // id from it.
            pref = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);

            Intent iin = getIntent();

            tournamentId = iin.getStringExtra("tournamentId");
            tournamentName = iin.getStringExtra("tournamentName");

            GullySeriesName = (TextView) findViewById(R.id.GullySeriesName);

            GullySeriesName.setText(tournamentName);

            // Both openers, GullyMatchesViewAll and GullySearchPlayer, send these extras. With no
            // player picked they are "-1" and "".
            playerId = iin.getStringExtra( "mSelectedUserId");
            playerName = iin.getStringExtra( "mSelectedUserName");

            // Only a non-empty name replaces the field's text; the field stays editable, and
            // whatever it holds when the request is built is sent as player_name.
            if (!playerName.equalsIgnoreCase("")) {

                ManOfTheSeries.setText(playerName);
            }

            // Each tap starts a new SeriesCompleteAsyncTask, and the values are read when its
            // getData builds the request, not at the moment of the tap.
            EndSeries.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        if (Constants.isNetworkAvailable(GullySeriesComplete.this)) {
                            new SeriesCompleteAsyncTask(GullySeriesComplete.this).execute();
                        } else {
                            Constants.internetAlert(GullySeriesComplete.this);
                        }
                    }catch (Exception p){}
                }
            });

            ImageView back_imgbtn= (ImageView)findViewById(R.id.backarrow);
            back_imgbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    try {
                        // Back leaves for the series list with no extras and posts nothing.
                        Intent intent = new Intent(GullySeriesComplete.this, GullySeriesViewAll.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }catch (Exception e){}

                }
            });

            SeriesWinner = (Spinner) findViewById(R.id.SeriesWinner);
            // A Spinner calls onItemSelected for its first item once an adapter is set, so
            // winnerTeamId holds the first team as soon as the teams load, without any tap.
            SeriesWinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    try {
                        // getSelectedItem returns a ModelTeam because the adapter is built over
                        // teamList.
                        ModelTeam team = (ModelTeam) parent.getSelectedItem();
                        winnerTeamId = team.getTeamId();
                    }catch (Exception w){}

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Teams load in the background; until they arrive the spinner is empty and
            // winnerTeamId stays null.
            if (Constants.isNetworkAvailable(GullySeriesComplete.this)) {
                new GetTeamsAsyncTask(GullySeriesComplete.this).execute();
            } else {
                Constants.internetAlert(GullySeriesComplete.this);
            }


            searchPlayer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Clearing the static selection first means GullySearchPlayer opens with
                        // no pick, so its select button refuses to return until a player is
                        // chosen.
                        AdapterPlayer.mSelectedItem = -1;
                        AdapterPlayer.mSelectedUserId = -1;
                        AdapterPlayer.mSelectedUserName = "";

                        Intent intent = new Intent(GullySeriesComplete.this, GullySearchPlayer.class);
                        // Any value other than "MATCH_COMPLETE" makes GullySearchPlayer return
                        // here; only the tournament extras are sent, because they are all this
                        // screen reads back besides the pick.
                        intent.putExtra("search_from", "SERIES_COMPLETE");

                        intent.putExtra("tournamentId", tournamentId);
                        intent.putExtra("tournamentName", tournamentName);

                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }catch (Exception e){}
                }
            });

        }catch (Exception e){}
    }



    /**
     * Posts the series result; a server status of "0" means the result was refused, and the user
     * stays on this screen.
     */
    class SeriesCompleteAsyncTask extends AsyncTask<Void, Void, String> {

        private final ProgressDialog dialog;
        OkHttpClient client;

        public SeriesCompleteAsyncTask(Activity context) {
            dialog = new ProgressDialog(context);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Completing Series...");
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = getData();
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            // Dismissal is guarded on its own so that a failure there still lets the result be
            // handled.
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }

            try {
                if (result != null) {
                    JSONObject jsonObject = new JSONObject(result);

                    // compareToIgnoreCase against "0" is non-zero for any other status, so "1",
                    // for example, counts as success: the server's msg is shown and the series
                    // list opens, while "0" shows the msg as an error. A missing status or msg key
                    // throws and gives the generic toast.
                    if (jsonObject.getString("status").compareToIgnoreCase("0") != 0) {
                        FancyToast.makeText(GullySeriesComplete.this, jsonObject.getString("msg"), FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();

                        Intent intent = new Intent(GullySeriesComplete.this, GullySeriesViewAll.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        FancyToast.makeText(GullySeriesComplete.this, jsonObject.getString("msg"), FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                    }
                } else {
                    FancyToast.makeText(GullySeriesComplete.this, "Something went wrong. Please try again!", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                }
            }catch(Exception e){
                FancyToast.makeText(GullySeriesComplete.this,"Something went wrong. Please try again" ,FancyToast.LENGTH_LONG,FancyToast.INFO,false).show();
            }

        }

        /**
         * Uses the same TLS 1.2 client setup as the other tasks and runs on the worker thread from
         * doInBackground.
         */
        public String getData() {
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


                // A null value here (no winner selected) makes FormBody.Builder.add throw. getData
                // then returns null and the generic toast appears. A typed name goes with player_Id
                // "-1".
                String summary = SeriesSummary.getText().toString();
                String name = ManOfTheSeries.getText().toString();

                RequestBody body = new FormBody.Builder()
                        .add("tournamentId", tournamentId)
                        .add("winner_Id", winnerTeamId)
                        .add("player_Id", playerId)
                        .add("player_name", name)
                        .add("winner_summary", summary)
                        .build();

                Request request = new Request.Builder()
                        .url(Constants.BASE_URL+"api/AA_SeriesComplete.php")
                        .post(body)
                        .build();

                try {
                    Response response = client.newCall(request).execute();
                    return response.body().string();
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
     * Loads the teams of this tournament for the winner spinner.
     */
    class GetTeamsAsyncTask extends AsyncTask<Void, Void, String> {

        private ProgressDialog dialog;
        OkHttpClient client;

        public GetTeamsAsyncTask(Activity context){
            try {
                dialog = new ProgressDialog(context);
            }catch(Exception e){}
        }


        @Override
        protected void onPreExecute() {
            try {
                super.onPreExecute();
                dialog.setMessage("Fetching teams...");
                dialog.show();
            }catch (Exception e){}
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = getData();
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            try {
                // As in SeriesCompleteAsyncTask, a failed dismissal does not stop the parsing
                // below.
                dialog.dismiss();
            } catch (Exception e) {
            }
            try {
                if (result != null) {
                    JSONArray jsonArr = new JSONArray(result);
                    // An empty array leaves the spinner without an adapter, so no team can be
                    // chosen and winnerTeamId stays null.
                    if (jsonArr.length() != 0) {
                        for (int i = 0; i < jsonArr.length(); i++) {
                            ModelTeam team = new ModelTeam();
                            JSONObject jsonObj = jsonArr.getJSONObject(i);
                            // Each object needs tournament_id, team_id and title; a missing key
                            // throws, shows the generic toast and leaves the spinner unset,
                            // although teams parsed before it remain in teamList.
                            team.setTournamentId(jsonObj.getString("tournament_id"));
                            team.setTeamId(jsonObj.getString("team_id"));
                            team.setTeamName(jsonObj.getString("title"));
                            teamList.add(team);
                        }

                        ArrayAdapter<ModelTeam> dataAdapter;

                        // ArrayAdapter shows each ModelTeam through its toString and is built over
                        // teamList itself, which the selection listener relies on.
                        dataAdapter = new ArrayAdapter<ModelTeam>(GullySeriesComplete.this,
                                R.layout.simple_spinner_item, teamList);


                        dataAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

                        // Setting the adapter is what triggers the first onItemSelected call and
                        // so the first value of winnerTeamId.
                        SeriesWinner.setAdapter(dataAdapter);
                    }
                } else {
                    FancyToast.makeText(GullySeriesComplete.this, "Something went wrong. Please try again!", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                }
            }catch (Exception e){
                FancyToast.makeText(GullySeriesComplete.this,"Something went wrong. Please try again" ,FancyToast.LENGTH_LONG,FancyToast.INFO,false).show();
            }

        }

        public String getData() {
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

                // The stored user id goes as id, "0" when none is saved, together with the
                // tournament id from the intent.
                RequestBody body = new FormBody.Builder()
                        .add("id", pref.getString(Constants.USER_ID, "0"))
                        .add("tournament_id", tournamentId)
                        .build();

                Request request = new Request.Builder()
                        .url(Constants.BASE_URL+"api/AA_GetTeamsBySeriesId.php")
                        .post(body)
                        .build();

                try {
                    // As in the other tasks, any HTTP status returns its body here, and only
                    // transport or read failures fall into this catch and return null.
                    Response response = client.newCall(request).execute();
                    return response.body().string();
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
