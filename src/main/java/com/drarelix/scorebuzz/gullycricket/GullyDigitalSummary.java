/*
 * Shows the over-by-over summary of one inning of a gully cricket match, with the running score
 * and run rate. It also lets the user switch innings, switch between light and dark styling, share
 * the match id and jump to related match screens. Match details arrive as intent extras and are
 * kept in fields, so every outgoing intent can pass them on. A background task posts the
 * tournament, match and inning to the server; back on the UI thread it turns the returned ball
 * rows into grouped overs in a list shared with the recycler adapter. That adapter must exist
 * before any task finishes, because results are shown by notifying it.
 */
package com.drarelix.scorebuzz.gullycricket;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

public class GullyDigitalSummary extends AppCompatActivity {
    /**
     * Fourteen match details read from the launching intent in onCreate. The popup menu forwards
     * each of them unchanged, and the back arrow also forwards the tournament id and name.
     */
    String _tournamentId, _tournamentName, _matchId, _teamAId, _teamBId, _teamAName, _teamBName, _winnerTeamId, _manOfTheMatchId, _manOfTheMatchName;
    String _winnerTeamName, _winnerSummary, _overs, _match_status;
    ImageView backarrow, g_ShareMatch, scorebuzz;
    LinearLayout linear3, linearSummary;
    RecyclerView recyclerView, allOvers;
    /**
     * Overs shown by the recycler, newest first after a load. The same list object is handed to
     * every adapter built in refreshCurrentOver and is rebuilt in place by the task, so it is
     * never reassigned.
     */
    private final List<ModelOver> modelOverList = new ArrayList<>();
    private AdapterOver tAdapterOver;
    /**
     * Inning sent to the server, "1" or "2". Click handlers set it before starting a task, and
     * getData reads it on the background thread when the request is built.
     */
    String _inning;
    TextView GullySeriesName, g_mScore, overs, g_crr;
    RadioButton linear_team1, linear_team2;
    private static final int pageCounter = 0;
    SharedPreferences pref;
    LinearLayoutManager mLinearLayoutManager;
    /**
     * Theme state: 0 means dark, the style applied at start, and 1 means light. Each new adapter
     * receives it.
     */
    int toggle_Color = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An exception anywhere in setup is caught at the end of this block, and the remaining
        // steps are skipped with no message.
        try {
            setContentView(R.layout.a_gully_digital_summary);
            // Holds the user id that getData sends, so it must be set before any task runs.
            pref = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
            // Found here, before the theme and adapter setup below, because refreshCurrentOver
            // attaches the adapter to it.
            recyclerView = findViewById(R.id.rv_allOvers);

            Intent _intent = getIntent();
            _tournamentId = _intent.getStringExtra("tournamentId");
            _tournamentName = _intent.getStringExtra("tournamentName");
            _matchId = _intent.getStringExtra("matchId");
            _teamAId = _intent.getStringExtra("teamAId");
            _teamBId = _intent.getStringExtra("teamBId");
            _teamAName = _intent.getStringExtra("teamAName");
            _teamBName = _intent.getStringExtra("teamBName");
            _winnerTeamId = _intent.getStringExtra("winnerId");
            _manOfTheMatchId = _intent.getStringExtra("manOfTheMatchId");
            _manOfTheMatchName = _intent.getStringExtra("manOfTheMatchName");
            _winnerTeamName = _intent.getStringExtra("winnerTeamName");
            _winnerSummary = _intent.getStringExtra("winnerSummary");
            _overs = _intent.getStringExtra("Overs");
            _match_status = _intent.getStringExtra("match_status");

            scorebuzz = (ImageView) findViewById(R.id.scorebuzz);
            linearSummary = (LinearLayout) findViewById(R.id.linearSummary);
            linear3 = (LinearLayout) findViewById(R.id.linear3);
            GullySeriesName = findViewById(R.id.GullySeriesName);
            g_mScore = (TextView) findViewById(R.id.g_mScore);
            g_crr = (TextView) findViewById(R.id.g_crr);
            overs = (TextView) findViewById(R.id.overs);

            // Runs only after the views it restyles are looked up above. A null view would throw
            // inside ChangeThemeMode, be caught there, and leave the rest of that style unapplied.
            ChangeThemeMode("dark");
            // Builds the first adapter over the still empty list, so onPostExecute always has an
            // adapter to notify.
            refreshCurrentOver();

            backarrow = findViewById(R.id.backarrow);
            backarrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Goes back to the tournament's match list, passing only the tournament id
                        // and name; this screen itself is not finished here.
                        Intent _intent = new Intent(GullyDigitalSummary.this, GullyMatchesViewAll.class);
                        _intent.putExtra("tournamentId", _tournamentId);
                        _intent.putExtra("tournamentName", _tournamentName);
                        _intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(_intent);
                    } catch (Exception e) {

                    }
                }
            });

            g_ShareMatch = (ImageView) findViewById(R.id.g_ShareMatch);
            g_ShareMatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The message carries only the match id, as plain text.
                        String sharemsg = "Gully Cricket, Match ID: " + _matchId;
                        Intent sendIntent = new Intent();
                        sendIntent.setType("image/*");
                        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, sharemsg);
                        // Restricts the share to one app package. If that app is absent,
                        // startActivity throws ActivityNotFoundException and the inner catch shows
                        // a short toast instead.
                        sendIntent.setPackage("com.whatsapp");
                        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            startActivity(sendIntent);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(GullyDigitalSummary.this, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();

                        }
                    } catch (Exception e) {

                    }
                }
            });


            linear_team1 = (RadioButton) findViewById(R.id.linear_team1);
            linear_team1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Selects the first inning and reloads; the radio label is set to team A's
                        // name further down, after the listeners.
                        _inning = "1";
                        if (Constants.isNetworkAvailable(GullyDigitalSummary.this)) {
                            // Each tap starts a new task, and its result replaces the list rather
                            // than adding to it.
                            new GullyGetSummaryByInningAsynTask(GullyDigitalSummary.this).execute();
                        } else {
                            // Without a connection no request is made, and the list keeps its
                            // previous contents.
                            Constants.internetAlert(GullyDigitalSummary.this);
                        }
                    } catch (Exception e) {

                    }
                }
            });

            linear_team2 = (RadioButton) findViewById(R.id.linear_team2);
            linear_team2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Same as the first button but for inning 2, labelled with team B's name.
                        _inning = "2";
                        if (Constants.isNetworkAvailable(GullyDigitalSummary.this)) {
                            new GullyGetSummaryByInningAsynTask(GullyDigitalSummary.this).execute();
                        } else {
                            Constants.internetAlert(GullyDigitalSummary.this);
                        }
                    } catch (Exception e) {

                    }
                }
            });

            ImageView menuList = (ImageView) findViewById(R.id.menuList);
            menuList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Items are built fresh on each tap with ids 1 to 5. Menu.NONE is 0, so
                        // the cases below match these ids directly.
                        PopupMenu popupMenu = new PopupMenu(getApplicationContext(), view);
                        popupMenu.getMenu().add(Menu.NONE, 1, 1, "Versus");
                        popupMenu.getMenu().add(Menu.NONE, 2, 2, "Scoreboard");
                        popupMenu.getMenu().add(Menu.NONE, 3, 3, "Winner");
                        popupMenu.getMenu().add(Menu.NONE, 4, 4, "Match Summary");
                        popupMenu.getMenu().add(Menu.NONE, 5, 5, "Comments");
                        popupMenu.show();

                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                try {
                                    Intent intent;
                                    switch (item.getItemId()) {
                                        case Menu.NONE + 1:
                                            intent = new Intent(GullyDigitalSummary.this, GullyDigitalVersus.class);
                                            break;
                                        case Menu.NONE + 2:
                                            intent = new Intent(GullyDigitalSummary.this, GullyDigitalScoreboard.class);
                                            break;
                                        case Menu.NONE + 3:
                                            intent = new Intent(GullyDigitalSummary.this, GullyDigitalWinner.class);
                                            break;

                                        case Menu.NONE + 4:
                                            // Item 4 opens this same screen again as a new
                                            // instance with the same extras.
                                            intent = new Intent(GullyDigitalSummary.this, GullyDigitalSummary.class);
                                            break;
                                        case Menu.NONE + 5:
                                            intent = new Intent(GullyDigitalSummary.this, GullyDigitalComments.class);
                                            break;
                                        default:
                                            // Any other id is left unhandled, so no intent is
                                            // built and the extras below are never reached.
                                            return false;
                                    }

                                    // Every target gets the full set of match extras this screen
                                    // received, so it can load the same match and offer the same
                                    // menu.
                                    intent.putExtra("tournamentId", _tournamentId);
                                    intent.putExtra("tournamentName", _tournamentName);
                                    intent.putExtra("matchId", _matchId);
                                    intent.putExtra("teamAId", _teamAId);
                                    intent.putExtra("teamBId", _teamBId);
                                    intent.putExtra("teamAName", _teamAName);
                                    intent.putExtra("teamBName", _teamBName);
                                    intent.putExtra("winnerId", _winnerTeamId);
                                    intent.putExtra("winnerTeamName", _winnerTeamName);
                                    intent.putExtra("winnerSummary", _winnerSummary);
                                    intent.putExtra("manOfTheMatchId", _manOfTheMatchId);
                                    intent.putExtra("manOfTheMatchName", _manOfTheMatchName);
                                    intent.putExtra("Overs", _overs);
                                    intent.putExtra("match_status", _match_status);

                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } catch (Exception e) {

                                }
                                // The click counts as handled even when starting the screen threw.
                                return true;
                            }
                        });
                    } catch (Exception e) {

                    }
                }
            });

            GullySeriesName.setText(_tournamentName);
            linear_team1.setText(_teamAName);
            linear_team2.setText(_teamBName);

            ImageView mode = findViewById(R.id.mode);
            mode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Flips between the two styles; the first tap moves from the dark start to
                        // light.
                        if (toggle_Color == 0) {
                            toggle_Color = 1;
                            ChangeThemeMode("light");
                        } else {
                            toggle_Color = 0;
                            ChangeThemeMode("dark");
                        }
                        // A new adapter takes the new toggle_Color, so the over rows follow the theme.
                        refreshCurrentOver();
                    } catch (Exception e) {

                    }
                }
            });

            // The screen opens on the first inning, matching the first radio button.
            _inning = "1";
            if (Constants.isNetworkAvailable(GullyDigitalSummary.this)) {
                new GullyGetSummaryByInningAsynTask(GullyDigitalSummary.this).execute();
            } else {
                Constants.internetAlert(GullyDigitalSummary.this);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Creates a fresh adapter and layout manager over modelOverList and attaches them. The data
     * list is shared, so the loaded overs survive a theme change without a new request.
     */
    private void refreshCurrentOver() {
        try {
            // The adapter gets the theme flag current at each call: 0 (dark) from onCreate, then
            // the toggled value from the mode button.
            tAdapterOver = new AdapterOver(modelOverList, GullyDigitalSummary.this, toggle_Color);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(GullyDigitalSummary.this, LinearLayoutManager.VERTICAL, false);
            // Fixed size tells the RecyclerView that changes to its content do not alter its own
            // dimensions.
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(tAdapterOver);
        } catch (Exception e) {

        }
    }


    /**
     * Applies one of two fixed palettes to the summary panel, the score band, the score, run rate
     * and overs texts, and the branding image. Any string other than "light" or "dark" changes
     * nothing.
     */
    private void ChangeThemeMode(String theme) {
        try {
            linear_team1 = (RadioButton) findViewById(R.id.linear_team1);
            linear_team2 = (RadioButton) findViewById(R.id.linear_team2);

            switch (theme) {

                case "light":
                    linearSummary.setBackgroundColor(getResources().getColor(R.color.digital_linear_light));
                    linear3.setBackgroundResource(R.drawable.blackpanel);
                    g_mScore.setTextColor(getResources().getColor(R.color.digital_light));
                    g_crr.setTextColor(getResources().getColor(R.color.digital_light));
                    // In each style the overs label takes the opposite colour resource from the
                    // score and the run rate.
                    overs.setTextColor(getResources().getColor(R.color.digital_dark));
                    scorebuzz.setBackgroundResource(R.drawable.g_poweredbyscorebuzz);
                    break;

                case "dark":
                    linearSummary.setBackgroundColor(getResources().getColor(R.color.digital_linear_dark));
                    linear3.setBackgroundResource(R.drawable.g_digital_commentarybg);
                    scorebuzz.setBackgroundResource(R.drawable.g_scorebuzz_white);
                    g_mScore.setTextColor(getResources().getColor(R.color.digital_dark));
                    g_crr.setTextColor(getResources().getColor(R.color.digital_dark));
                    overs.setTextColor(getResources().getColor(R.color.digital_light));
                    break;
            }

        } catch (Exception e) {

        }
    }

    /**
     * Fetches one inning's ball rows off the UI thread, then rebuilds modelOverList on it. As an
     * inner class it reads the activity's fields directly, including pref, _inning and the views.
     */
    class GullyGetSummaryByInningAsynTask extends AsyncTask<Void, Void, String> {
        OkHttpClient client;

        public GullyGetSummaryByInningAsynTask(Activity activity) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... urls) {
            // Returns the raw response body, or null if building the request or making the call
            // failed.
            return getData();
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Null means the request failed. A body that is not a JSON array, or a row with a
            // missing or non-numeric field, throws inside the try and shows the toast without the
            // exclamation mark instead.
            if (response != null) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    if (jsonArray.length() != 0) {
                        // Balls of the over being collected; they are moved into a ModelOver
                        // whenever the next over begins.
                        List<ModelCurrentBall> currentBallList = new ArrayList<>();
                        modelOverList.clear();
                        currentBallList.clear();
                        ModelCurrentBall ball = new ModelCurrentBall();
                        // oldOver counts the overs already added to the list; overRuns and
                        // overwicket total the balls of the current over.
                        int oldOver = 0;
                        int overRuns = 0;
                        int overwicket = 0;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject resObj = jsonArray.getJSONObject(i);

                            // current_over is treated as the count of completed overs and
                            // ball_of_over as the ball within the next one: the first ball of the
                            // second over arrives as current_over 1, ball_of_over 1.
                            int overNo = Integer.parseInt(resObj.getString("current_over"));
                            int ballNo = Integer.parseInt(resObj.getString("ball_of_over"));
                            int currentRuns = Integer.parseInt(resObj.getString("total_runs"));
                            int currentWickets = Integer.parseInt(resObj.getString("total_wicket"));
                            // Rows carry cumulative totals, so rewriting the score on each row
                            // leaves the last row's values on screen. The rows are taken to be in
                            // bowling order.
                            g_mScore.setText(currentRuns + "/" + currentWickets);

                            double crrTemp = 0.0;
                            // Runs per over of the balls bowled, as the scorer reckons it: 30 runs
                            // in 2.0 overs (12 balls) gives CRR:15.00. Before a ball it stays 0.00.
                            if (overNo * 6 + ballNo != 0) {
                                try {
                                    crrTemp = currentRuns * 6.0 / (overNo * 6 + ballNo);
                                } catch (Exception e) {

                                }
                            }
                            g_crr.setText("CRR:" + String.format("%.2f", crrTemp));

                            // Rows with ball_of_over 0 take no part in grouping; they only update
                            // the score and run rate above.
                            if (ballNo != 0) {
                                // The first ball of a new over closes the previous one. For
                                // example, balls 0.1 to 0.6 collect in the list; the row for 1.1
                                // then adds over "1" with those six balls and their runs and
                                // wickets, resets the counters, and starts over 2 with 1.1. The
                                // close happens only when current_over is exactly one past
                                // oldOver.
                                if (oldOver + 1 == overNo) {
                                    // A copy is stored because currentBallList is cleared and
                                    // refilled right after; without it the closed over would lose
                                    // its balls.
                                    ArrayList<ModelCurrentBall> ballArrayList = new ArrayList<>(currentBallList);
                                    ModelOver modelObject = new ModelOver();
                                    modelObject.setOver("" + (oldOver + 1));
                                    modelObject.setCurrentBalls(ballArrayList);
                                    modelObject.setTotalRuns("" + overRuns);
                                    modelObject.setTotalWickets("" + overwicket);
                                    modelOverList.add(modelObject);
                                    currentBallList.clear();
                                    oldOver++;
                                    overRuns = 0;
                                    overwicket = 0;
                                }
                                if (overNo != 0 || !(ballNo == 0 & currentRuns == 0)) {
                                    // A new object is made for each ball, since the list keeps a
                                    // reference to every one.
                                    ball = new ModelCurrentBall();
                                    ball.setMatchId(resObj.getString("match_id"));
                                    ball.setTournamentId(resObj.getString("tournament_id"));
                                    ball.setTournamentName(_tournamentName);
                                    ball.setInning(_inning);
                                    ball.setBattingTeamName(_teamAName);
                                    ball.setBowlingTeamName(_teamBName);
                                    ball.setBattingTeamId(resObj.getString("batting_team_id"));
                                    ball.setBowlingTeamId(resObj.getString("bowling_team_id"));
                                    ball.setTotalOvers(resObj.getString("total_overs"));
                                    ball.setCurrentOver(resObj.getString("current_over"));
                                    ball.setBallOfOver(resObj.getString("ball_of_over"));
                                    ball.setRunsOfBalls(resObj.getString("runs_of_balls"));
                                    ball.setCurrentBallStatus(resObj.getString("current_ball_status"));
                                    ball.setCurrentBallStatusText(resObj.getString("ball_status"));
                                    ball.setIsBallCounted(resObj.getString("is_ball_counted"));
                                    ball.setIsOverComplete(resObj.getString("is_over_complete"));
                                    // These totals are the cumulative innings values at that row,
                                    // stored as strings like every other field.
                                    ball.setTotalRuns(resObj.getString("total_runs"));
                                    ball.setTotalWickets(resObj.getString("total_wicket"));
                                    ball.setInning1TotalRuns(resObj.getString("inning1_runs"));
                                    ball.setInning1TotalWickets(resObj.getString("inning1_wickets"));
                                    currentBallList.add(ball);
                                }
                                // Adds this ball's own runs. The over's wicket count goes up for
                                // each ball whose status is W, in either case.
                                overRuns = overRuns + Integer.parseInt(resObj.getString("runs_of_balls"));
                                if (resObj.getString("ball_status").equalsIgnoreCase("W")) {
                                    overwicket++;
                                }
                            }
                        }
                        // The last over, complete or not, is added after the loop using the live
                        // list, which nothing clears afterwards. If every row had ball_of_over 0,
                        // this is an empty over "1".
                        ModelOver modelObject = new ModelOver();
                        modelObject.setOver("" + (oldOver + 1));
                        modelObject.setCurrentBalls(currentBallList);
                        modelObject.setTotalRuns("" + overRuns);
                        modelObject.setTotalWickets("" + overwicket);
                        modelOverList.add(modelObject);

                        // Reversal puts the newest over at the top: overs 1, 2 and 3 display as 3,
                        // 2, 1.
                        Collections.reverse(modelOverList);
                        // The adapter holds this same list, so notifying it is enough to redraw.
                        tAdapterOver.notifyDataSetChanged();
                    } else {
                        // An inning with no balls yet returns an empty array. The list and the
                        // totals are emptied so the previous inning's are not shown as this one's.
                        modelOverList.clear();
                        tAdapterOver.notifyDataSetChanged();
                        g_mScore.setText("0/0");
                        g_crr.setText("CRR:0.00");
                    }
                } catch (Exception e) {
                    FancyToast.makeText(GullyDigitalSummary.this, "Something went wrong. Please try again", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                }
            } else {
                FancyToast.makeText(GullyDigitalSummary.this, "Something went wrong. Please try again!", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
            }
        }

        /**
         * Runs on the background thread and reads pref and the tournament, match and inning fields
         * as they are at that moment.
         */
        public String getData() {
            try {
                ConnectionSpec spec;
                // Limits the connection to TLS 1.2 with three AES-128-GCM suites using ephemeral
                // key exchange. A server that supports none of them fails the handshake, and the
                // call returns null.
                spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                        .build();
                // A new client is built for every task, so connections are not pooled across
                // loads.
                client = new OkHttpClient.Builder().connectionSpecs(Collections.singletonList(spec)).build();

                // The user id defaults to "0" when none is stored.
                RequestBody formBody = new FormBody.Builder()
                        .add("id", pref.getString(Constants.USER_ID, "0"))
                        .add("tournamentId", _tournamentId)
                        .add("matchId", _matchId)
                        .add("inning", _inning)
                        .build();

                Request request = new Request.Builder()
                        .url(Constants.BASE_URL + "api/AA_GullyGetSummaryByInning.php")
                        .post(formBody)
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    // The body is read in full as a string. Any failure here is printed and falls
                    // through to return null.
                    return response.body().string();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                System.out.println("Exception " + e.toString());
            }
            // Reached on every failure path; onPostExecute then shows the toast with the
            // exclamation mark.
            return null;
        }
    }
}
