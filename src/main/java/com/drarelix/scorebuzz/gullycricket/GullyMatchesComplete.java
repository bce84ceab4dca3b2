/*
 * Ends a match. It shows the two teams in a winner spinner, takes a man-of-the-match name and a
 * summary, and posts them with the winner id through MatchesCompleteAsyncTask. The player is
 * chosen on GullySearchPlayer: tapping search packs every match field, the shown winner and the
 * typed summary into extras. onCreate reads those same extra names, plus mSelectedUserId and
 * mSelectedUserName, to restore the winner selection, the summary and the player name. When the
 * returned status is anything but "0", the series list is opened.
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

import org.json.JSONObject;

public class GullyMatchesComplete extends AppCompatActivity {
    Spinner MatchWinner;
    EditText ManOfTheMatch, MatchSummary;
    TextView GullySeriesName;
    ImageButton Endmatch;
    ImageView searchPlayer;
    /**
     * Both come from extras. playerId is posted as player_Id, while playerName only prefills the
     * field; the posted name is whatever the field holds when End is tapped.
     */
    String playerId, playerName;

    SharedPreferences pref;

    /**
     * _winnerTeamId is kept in step with the spinner by its listener. _winnerTeamName is used only
     * to find the spinner's starting position.
     */
    String tournamentId, tournamentName, matchId, teamAId, teamBId, teamAName, teamBName, _winnerDesc, _winnerTeamId, _winnerTeamName;
    private final List<ModelTeam> teamList = new ArrayList<ModelTeam>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_gully_matches_complete);
        try {
            MatchWinner     = (Spinner) findViewById(R.id.MatchWinner);
            ManOfTheMatch   = (EditText) findViewById(R.id.Manofthematch);
            MatchSummary    = (EditText) findViewById(R.id.MatchSummary);
            Endmatch        = (ImageButton) findViewById(R.id.EndMatch);
            searchPlayer    = (ImageView) findViewById(R.id.searchPlayer);

            pref            = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
            Intent intent   = getIntent();

            tournamentId    = intent.getStringExtra("tournamentId");
            tournamentName  = intent.getStringExtra("tournamentName");
            matchId         = intent.getStringExtra("matchId");
            teamAId         = intent.getStringExtra("teamAId");
            teamBId         = intent.getStringExtra("teamBId");
            teamAName       = intent.getStringExtra("teamAName");
            teamBName       = intent.getStringExtra("teamBName");

            _winnerTeamId   = intent.getStringExtra("_winnerTeamId");
            _winnerTeamName = intent.getStringExtra("_winnerTeamName");
            _winnerDesc     = intent.getStringExtra("_winnerDesc");
            playerId        = intent.getStringExtra("mSelectedUserId");
            playerName      = intent.getStringExtra("mSelectedUserName");
            // Requires the mSelectedUserName extra. An empty string leaves the field blank, while
            // a missing extra makes equalsIgnoreCase throw, and the outer catch then skips all
            // setup below.
            if (!playerName.equalsIgnoreCase("")) {
                ManOfTheMatch.setText(playerName);
            }
            GullySeriesName   = (TextView) findViewById(R.id.GullySeriesName);
            GullySeriesName.setText(tournamentName);

            //region FillDropDownList
            FillDropDown(teamAId, teamAName, teamBId, teamBName);
            //endregion

            //region FillMatchWinner
            MatchWinner.setSelection(getIndex(MatchWinner, _winnerTeamName));
            MatchSummary.setText(_winnerDesc);
            //endregion

            //region Match Button
            Endmatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (Constants.isNetworkAvailable(GullyMatchesComplete.this)) {
                            new MatchesCompleteAsyncTask(GullyMatchesComplete.this).execute();
                        } else {
                            Constants.internetAlert(GullyMatchesComplete.this);
                        }
                    } catch (Exception ee) {
                    }
                }
            });
            //endregion

            //region Button Back
            ImageView imageButton =   (ImageView)findViewById(R.id.backarrow);
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(GullyMatchesComplete.this, GullyMatchesViewAll.class);
                        intent.putExtra("tournamentId", tournamentId);
                        intent.putExtra("tournamentName", tournamentName);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch(Exception ee) {}
                }
            });
            //endregion

            //region Spinner Match Winner Item Selected Listener
            MatchWinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // Also fires for the initial selection made in onCreate, so _winnerTeamId is
                // replaced by the id of the entry actually shown, not by the extra.
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        ModelTeam teamModel;
                        teamModel       = (ModelTeam) parent.getSelectedItem();
                        _winnerTeamId   = teamModel.getTeamId();
                    } catch(Exception ee) {}
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            //endregion

            //region On Click of Search Player
            searchPlayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Resets AdapterPlayer's static selection fields before the search screen
                        // opens.
                        AdapterPlayer.mSelectedItem     = -1;
                        AdapterPlayer.mSelectedUserId   = -1;
                        AdapterPlayer.mSelectedUserName = "";
                        Intent intent = new Intent(GullyMatchesComplete.this, GullySearchPlayer.class);
                        intent.putExtra("search_from", "MATCH_COMPLETE");
                        intent.putExtra("tournamentId", tournamentId);
                        intent.putExtra("tournamentName", tournamentName);
                        intent.putExtra("matchId", matchId);
                        intent.putExtra("teamAId", teamAId);
                        intent.putExtra("teamBId", teamBId);
                        intent.putExtra("teamAName", teamAName);
                        intent.putExtra("teamBName", teamBName);
                        intent.putExtra("_winnerTeamId", _winnerTeamId);
                        // Passes the winner's display text, which getIndex matches on the way
                        // back, and the typed summary, so both survive the round trip through the
                        // search screen.
                        intent.putExtra("_winnerTeamName", MatchWinner.getSelectedItem().toString());
                        intent.putExtra("_winnerDesc", MatchSummary.getText().toString());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception ee) {
                    }
                }
            });
            //endregion
        } catch(Exception ee) {}
    }

    //region Index of Winner Team
    private int getIndex(Spinner spinner, String myString){
        try {
            // Scans the items in order and compares display text ignoring case, so the first match
            // wins. For example, with items "Lions" and "Tigers", the name "tigers" gives 1.
            for (int i = 0; i < spinner.getCount(); i++) {
                if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {
                    return i;
                }
            }
        } catch (Exception ex) {}
        // Also reached when an exception is thrown, so any failure selects the first team.
        return 0;
    }
    //endregion

    //region FillDropDown Function
    private void FillDropDown(String teamAId, String teamAName, String teamBId, String teamBName) {
        try {
            // Builds the same two-entry list: team A at index 0 and team B at index 1. Each call
            // appends two more entries.
            ModelTeam dummyModelTeam = new ModelTeam();
            dummyModelTeam.setTeamId(teamAId);
            dummyModelTeam.setTeamName(teamAName);
            teamList.add(dummyModelTeam);
            dummyModelTeam = new ModelTeam();
            dummyModelTeam.setTeamId(teamBId);
            dummyModelTeam.setTeamName(teamBName);
            teamList.add(dummyModelTeam);
            ArrayAdapter<ModelTeam> TeamAdapter = new ArrayAdapter<ModelTeam>(this, R.layout.simple_spinner_item, teamList);
            // Specify the layout to use when the list of choices appears
            TeamAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            // Apply the adapter to the spinner
            MatchWinner.setAdapter(TeamAdapter);
            // Selects team A by default; onCreate then moves the selection to the passed winner,
            // if that winner is found.
            MatchWinner.setSelection(0);
        } catch (Exception ex) {}
    }
    //endregion

    //region MatchesCompleteAsyncTask

    class MatchesCompleteAsyncTask extends AsyncTask<Void, Void, String> {
        /**
         * An inner class that reads the activity's fields and views directly; getData runs on a
         * background thread, and the other callbacks run on the UI thread.
         */
        OkHttpClient client;
        private ProgressDialog dialog;

        public MatchesCompleteAsyncTask(Activity activity) {
            try {
                // The dialog is tied to the activity passed in.
                dialog = new ProgressDialog(activity);
            } catch (Exception ee) {}
        }

        //region On PreExecute
        @Override
        protected void onPreExecute() {
            try {
                super.onPreExecute();
                dialog.setMessage("Match Ended...");
                dialog.show();
            } catch (Exception ee) {}
        }
        //endregion

        //region Do in Background
        @Override
        protected String doInBackground(Void... data) {
            // Runs the blocking post off the UI thread; null signals failure.
            String result = getData();
            return result;
        }
        //endregion

        //region On Post Execute
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Closed before the result is handled, whatever the outcome.
                dialog.dismiss();
            } catch (Exception e) {
            }
            if (result != null) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    // Any status other than "0" counts as success. A missing status or msg key
                    // throws, and the catch shows the generic message.
                    if (jsonObj.getString("status").compareToIgnoreCase("0") != 0) {
                        FancyToast.makeText(GullyMatchesComplete.this, jsonObj.getString("msg"), FancyToast.LENGTH_LONG,
                                FancyToast.SUCCESS, false).show();

                        // Opens the series list with no extras.
                        Intent intent = new Intent(GullyMatchesComplete.this, GullySeriesViewAll.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        FancyToast.makeText(GullyMatchesComplete.this, jsonObj.getString("msg"), FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                    }
                } catch (Exception e) {
                    FancyToast.makeText(GullyMatchesComplete.this, "Something went wrong. Please try again", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                }
            } else {
                FancyToast.makeText(GullyMatchesComplete.this, "Something went wrong. Please try again!", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
            }
        }
        //endregion

        //region Get Data
        public String getData() {
            try {
                // Same connection rules as the match start request: TLS 1.2 only, with three
                // AES-128-GCM suites.
                ConnectionSpec spec = new
                        ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                        .build();
                client = new OkHttpClient
                        .Builder()
                        .connectionSpecs(Collections.singletonList(spec))
                        .build();
                // Summary and player name are read from the fields at send time, so later edits
                // are included.
                String summary = MatchSummary.getText().toString();
                String name = ManOfTheMatch.getText().toString();
                // winner_Id comes from the spinner listener, and player_Id is the id received from
                // the search screen.
                RequestBody formBody = new FormBody.Builder()
                        .add("tournamentId", tournamentId)
                        .add("matchId", matchId)
                        .add("winner_Id", _winnerTeamId)
                        .add("player_Id", playerId)
                        .add("player_name", name)
                        .add("winner_summary", summary)
                        .build();
                Request request = new Request.Builder()
                        .url(Constants.BASE_URL + "api/AA_MatchComplete.php")
                        .post(formBody)
                        .build();
                String result = null;
                try {
                    Response response = client.newCall(request).execute();
                    // The body is read whatever the HTTP status; a non-JSON reply fails during
                    // parsing in onPostExecute.
                    result = response.body().string();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            } catch (Exception e) {
                // Any failure while building the request returns null, which produces the retry
                // message.
                System.out.println("Exception " + e.toString());
                return null;
            }
        }//endregion
    }
    //endregion

}
