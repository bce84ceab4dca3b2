/*
 * Scores a gully cricket match ball by ball, storing every delivery on a server and redrawing the
 * screen from the server's copy. Keypad taps go through ButtonClicked, and extras go on through
 * ShowExtrasPopup. Both work out the next over and ball from currentBall and post the ball with
 * GullyAddCurrentBallAsyncTask, while OUT hands the counters to a dismissal screen instead.
 * Successful posts, undos and innings changes reload the innings through
 * GullyCurrentOverAsyncTask. The last row of that reload refills currentBall before RefreshPage
 * redraws the score, run rates, summary and keypad. The keys go off while a post runs and come
 * back only through that refresh or a failed reply.
 */
package com.drarelix.scorebuzz.gullycricket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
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
import java.util.Locale;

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

/**
 * Activity that holds the live state of one innings at a time. The intent extras stay as strings
 * and are parsed with Integer.parseInt whenever a request or a calculation is built, so ids, overs
 * and inning must be decimal integers. currentBall mirrors the last ball the server returned, and
 * the keypad reads the next ball's counters from it.
 */
public class GullyScorer extends AppCompatActivity {
    /**
     * Supplies the user id sent with the current-ball and extras requests. A successful undo
     * writes the id from its reply back under Constants.MATCH_ID.
     */
    SharedPreferences pref;
    /**
     * Intent extras kept as text. _inning is the one that changes while the screen is open: a
     * successful change-innings reply replaces it, and stepping back from the second innings sets
     * it to "1" directly. _match_status is only forwarded to other screens.
     */
    String _tournamentId, _tournamentName, _matchId, _inning, _teamAId, _teamBId, _teamAName, _teamBName, _overs
            ,_match_status;
    /**
     * Header and score labels. RefreshPage rewrites the score, overs, both summaries and both run
     * rates after every reload.
     */
    TextView GullySeriesName, g_MatchDetails, g_mOvers, g_matchSummary1, g_mTeamName, g_mScore, g_requiredRunRate,
            g_currentRunRate, g_currentover, g_matchSummary2, matchId;

    /*EXTRAS*/
    String _extra_b, _extra_lb, _extra_nb, _extra_wd;

    /**
     * Share sends the match id as text. Info opens the digital scoreboard with the current innings
     * and winner fields.
     */
    ImageButton g_ShareMatch, g_InfoMatch;

    /*BUTTONS KEY PAD*/
    ImageButton g_key0, g_key1, g_key2, g_key3, g_key4, g_key5, g_key6, g_keyUndo, g_keyOut, g_keyBye, g_keyWideBall, g_keyNoBall, g_keyLegBye;
    /**
     * Its background also shows the innings state: the innings drawables in the first innings, the
     * match drawables in the second, and the selector variants once all overs are bowled.
     */
    ImageButton g_completeMatch;/*for complete innings or match button*/

    /*CURRENT OVER */
    private static final int pageCounter = 0;
    /**
     * Shows the balls of the innings in one horizontal row. refreshCurrentOver attaches a fresh
     * adapter to it.
     */
    RecyclerView recyclerView;
    LinearLayoutManager mLinearLayoutManager;
    /**
     * Replaced on each refreshCurrentOver call. onCreate creates it before the first onResume,
     * which calls notifyDataSetChanged on it.
     */
    private AdapterCurrentBall tAdapter;
    /**
     * Backs the adapter and is cleared in place before every reload, so the reference each adapter
     * holds stays valid. It receives every returned row except start-of-over markers.
     */
    private final List<ModelCurrentBall> currentBallList = new ArrayList<>();

    /*CURRENT BALL COMMENT CLASS*/
    public ModelCurrentBall currentBall = new ModelCurrentBall();

    /**
     * True once every over of the innings has been bowled. The complete button then skips its
     * confirmation dialog. An undo clears it, and a reload sets it again if the last ball still
     * ends the innings.
     */
    boolean _isOverCompleteofInnings = false;
    /**
     * Written by GetSummary during the second innings and passed to the match-complete and
     * scoreboard screens. They stay empty while only the first innings has been shown.
     */
    String _winnerTeamId = "", _winnerTeamName = "", _winnerDesc = "";
    /**
     * Set by GetSummary when the second innings has a result. While it is true, SetAllKeyControls
     * keeps every scoring key off whatever it is asked, and leaves only undo under the caller's
     * control.
     */
    boolean IsMatchResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_gully_scorer);
        // Everything below sits inside one catch that does nothing, so an exception stops the
        // setup at that point without a message.
        try {

            // Holds the logged-in user id that the background requests read.
            pref = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
            Intent intent = getIntent();
            // Every extra is read as a string. Ids, overs and inning are parsed as integers only
            // later, when a request or a calculation needs them.
            _tournamentId = intent.getStringExtra("tournamentId");
            _tournamentName = intent.getStringExtra("tournamentName");
            _matchId = intent.getStringExtra("matchId");
            _inning = intent.getStringExtra("inning");
            _teamAId = intent.getStringExtra("teamAId");
            _teamBId = intent.getStringExtra("teamBId");
            _teamAName = intent.getStringExtra("teamAName");
            _teamBName = intent.getStringExtra("teamBName");
            // Total overs of each innings. Each comparison against the current over parses it
            // again, so "5" ends an innings once the zero-based over index reaches 5.
            _overs = intent.getStringExtra("Overs");
            _match_status= intent.getStringExtra("match_status");

            // Seeds currentBall at over 0, ball 0, 0 runs and 0 wickets, so the keypad has numbers
            // to parse until the first reload replaces them.
            currentBall.setMatchId(_matchId);
            currentBall.setTournamentId(_tournamentId);
            currentBall.setTournamentName(_tournamentName);
            currentBall.setInning(_inning);
            // Team A is recorded as batting and team B as bowling, here and on every reload. Only
            // the labels in RefreshPage and the team order in the change-innings request depend on
            // the innings.
            currentBall.setBattingTeamName(_teamAName);
            currentBall.setBowlingTeamName(_teamBName);
            currentBall.setBattingTeamId(_teamAId);
            currentBall.setBowlingTeamId(_teamBId);
            currentBall.setTotalOvers(_overs);
            // Over and ball are counters: over 0 with ball 0 means nothing has been bowled yet.
            // Within an over the ball counter runs from 1 to 6.
            currentBall.setCurrentOver("0");
            currentBall.setBallOfOver("0");
            currentBall.setRunsOfBalls("0");
            // Status "0" is a normal delivery, the code that the run keys post.
            currentBall.setCurrentBallStatus("0");
            currentBall.setIsBallCounted("0");
            currentBall.setTotalRuns("0");
            currentBall.setTotalWickets("0");
            currentBall.setIsOverComplete("0");

            GullySeriesName = (TextView) findViewById(R.id.GullySeriesName);
            g_MatchDetails = (TextView) findViewById(R.id.g_MatchDetails);
            g_mOvers = (TextView) findViewById(R.id.g_mOvers);
            g_matchSummary1 = (TextView) findViewById(R.id.g_matchSummary1);
            g_mTeamName = (TextView) findViewById(R.id.g_mTeamName);
            g_mScore = (TextView) findViewById(R.id.g_mScore);
            g_requiredRunRate = (TextView) findViewById(R.id.g_requiredRunRate);
            g_currentRunRate = (TextView) findViewById(R.id.g_currentRunRate);
            g_currentover = (TextView) findViewById(R.id.g_currentover);
            g_matchSummary2 = (TextView) findViewById(R.id.g_matchSummary2);
            g_ShareMatch = (ImageButton) findViewById(R.id.g_ShareMatch);
            matchId = (TextView) findViewById(R.id.matchId);

            g_InfoMatch = (ImageButton) findViewById(R.id.g_InfoMatch);

            // The header shows the match id, the tournament name and the two teams. None of these
            // change while the screen is open.
            matchId.setText("Match ID: "+_matchId);

            GullySeriesName.setText(_tournamentName);
            g_MatchDetails.setText(_teamAName + " vs " + _teamBName);

            // Ball list. refreshCurrentOver attaches its adapter further down.
            recyclerView = (RecyclerView) findViewById(R.id.rv_currentover);

            g_key0 = (ImageButton) findViewById(R.id.g_key0);
            g_key1 = (ImageButton) findViewById(R.id.g_key1);
            g_key2 = (ImageButton) findViewById(R.id.g_key2);
            g_key3 = (ImageButton) findViewById(R.id.g_key3);
            g_key4 = (ImageButton) findViewById(R.id.g_key4);
            g_key5 = (ImageButton) findViewById(R.id.g_key5);
            g_key6 = (ImageButton) findViewById(R.id.g_key6);
            g_keyUndo = (ImageButton) findViewById(R.id.g_keyUndo);
            g_keyOut = (ImageButton) findViewById(R.id.g_keyOut);
            g_keyBye = (ImageButton) findViewById(R.id.g_keyBye);
            g_keyWideBall = (ImageButton) findViewById(R.id.g_keyWideBall);
            g_keyNoBall = (ImageButton) findViewById(R.id.g_keyNoBall);
            g_keyLegBye = (ImageButton) findViewById(R.id.g_keyLegBye);

            // Each keypad button only passes a token to ButtonClicked. ButtonClicked picks the
            // route: undo, the extras popup, the dismissal screen or a direct post.
            g_keyUndo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ButtonClicked("UNDO");
                }
            });
            g_keyOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ButtonClicked("OUT");
                }
            });

            // Run keys pass their run value as text. ButtonClicked parses it back, so "4" posts 4
            // runs on a counted normal ball.
            g_key0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ButtonClicked("0");
                }
            });
            g_key1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ButtonClicked("1");
                }
            });
            g_key2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ButtonClicked("2");
                }
            });
            g_key3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ButtonClicked("3");
                }
            });
            g_key4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ButtonClicked("4");
                }
            });
            g_key5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ButtonClicked("5");
                }
            });
            g_key6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ButtonClicked("6");
                }
            });
            // Bye, wide, no ball and leg bye open the extras popup, where the runs and whether the
            // ball counts are chosen before anything is posted.
            g_keyBye.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ButtonClicked("BYE");
                }
            });
            g_keyWideBall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ButtonClicked("WIDE");
                }
            });
            g_keyNoBall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ButtonClicked("NO");
                }
            });
            g_keyLegBye.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ButtonClicked("LEG_BYE");
                }
            });
            /*Common UI complete Innings and match button*/
            g_completeMatch = (ImageButton) findViewById(R.id.g_completeMatch);
            // The starting inning picks the complete-button image: innings end in the first
            // innings, match end otherwise.
            if (_inning.equalsIgnoreCase("1")) {
                g_completeMatch.setBackgroundResource(R.drawable.g_completeinningsclick);
            } else {
                g_completeMatch.setBackgroundResource(R.drawable.g_completematchclick);
            }
            // Must run before onResume, which clears the list and notifies the adapter this call
            // creates.
            refreshCurrentOver();

            ImageView backarrow=(ImageView) findViewById(R.id.backarrow);
            // Back opens the tournament's match list as a new task. This screen is not finished
            // here.
            backarrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(GullyScorer.this, GullyMatchesViewAll.class);
                        intent.putExtra("tournamentId", _tournamentId);
                        intent.putExtra("tournamentName", _tournamentName);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    } catch (Exception e) {
                    }

                }
            });

            // The action depends on _inning and on whether all overs were bowled. In the first
            // innings it asks the server to start the second innings. In the second it opens the
            // match-complete screen. Only an early finish asks for confirmation first.
            g_completeMatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (_inning.equalsIgnoreCase("1")) {
                            if (!_isOverCompleteofInnings) {
                                new AlertDialog.Builder(GullyScorer.this)
                                        .setTitle("Complete Innings")
                                        .setMessage("Are you sure to Complete innings before End of Overs")
                                        .setCancelable(false)
                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                try {
                                                    // Runs are read from currentBall, the last ball the
                                                    // server returned, so a tap whose post is still
                                                    // running is not included.
                                                    String _Tot_runs = "" + Integer.parseInt(currentBall.getTotalRuns());
                                                    String _Tot_wickets = currentBall.getTotalWickets();
                                                    // The over index of the last ball, not a ball count.
                                                    // Three overs and two balls sends 3, while exactly
                                                    // three complete overs, stored as over 2 ball 6,
                                                    // sends 2.
                                                    String _Tot_overs = currentBall.getCurrentOver();
                                                    // Inning 2 is requested, but _inning stays "1"
                                                    // until the reply's inning replaces it, so a
                                                    // failed change leaves the first innings on.
                                                    if (Constants.isNetworkAvailable(GullyScorer.this)) {
                                                        // By the constructor's parameter order, team A goes
                                                        // in as the bowling team and team B as the batting
                                                        // team, which matches a second innings with B
                                                        // batting. The first innings score, wickets and over
                                                        // index go in as the inning1 totals.
                                                        new GullyChangeInningAsyncTask(GullyScorer.this,
                                                                Integer.parseInt(_tournamentId),
                                                                Integer.parseInt(_matchId),
                                                                2,
                                                                Integer.parseInt(_teamAId),
                                                                Integer.parseInt(_teamBId),
                                                                Integer.parseInt(_overs),
                                                                Integer.parseInt(_Tot_runs),
                                                                Integer.parseInt(_Tot_wickets),
                                                                Integer.parseInt(_Tot_overs)
                                                        ).execute();
                                                    } else {
                                                        // Offline only the alert shows. Nothing is posted
                                                        // and _inning stays "1".
                                                        Constants.internetAlert(GullyScorer.this);
                                                    }
                                                    // The match image is set at once, whether or not the
                                                    // request was sent or succeeded.
                                                    g_completeMatch.setBackgroundResource(R.drawable.g_completematchclick);
                                                } catch (Exception e) {
                                                }
                                            }
                                        })

                                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                //do nothing
                                            }
                                        })
                                        .show();
                            } else {
                                String _Tot_runs = "" + Integer.parseInt(currentBall.getTotalRuns());
                                String _Tot_wickets = currentBall.getTotalWickets();
                                // Every over has been bowled here, so the innings lasted all of
                                // them.
                                String _Tot_overs = _overs;
                                // Cleared so the second innings starts without the end-of-overs
                                // flag. _inning changes only with the reply, as above.
                                _isOverCompleteofInnings = false;
                                // Same request as the early finish, with the full overs as the
                                // first innings length.
                                if (Constants.isNetworkAvailable(GullyScorer.this)) {
                                    new GullyChangeInningAsyncTask(GullyScorer.this,
                                            Integer.parseInt(_tournamentId),
                                            Integer.parseInt(_matchId),
                                            2,
                                            Integer.parseInt(_teamAId),
                                            Integer.parseInt(_teamBId),
                                            Integer.parseInt(_overs),
                                            Integer.parseInt(_Tot_runs),
                                            Integer.parseInt(_Tot_wickets),
                                            Integer.parseInt(_Tot_overs)
                                    ).execute();
                                } else {
                                    Constants.internetAlert(GullyScorer.this);
                                }
                                g_completeMatch.setBackgroundResource(R.drawable.g_completematchclick);
                            }
                        } else if (_inning.equalsIgnoreCase("2")) {
                            if (!_isOverCompleteofInnings) {
                                new AlertDialog.Builder(GullyScorer.this)
                                        .setTitle("Complete Match")
                                        .setMessage("Are you sure to Complete Match before End of Overs")
                                        .setCancelable(false)
                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                try {
                                                    // The winner fields come from the latest refresh.
                                                    // The selected user goes as "-1" with an empty name.
                                                    Intent intent = new Intent(GullyScorer.this, GullyMatchesComplete.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    intent.putExtra("tournamentId", _tournamentId);
                                                    intent.putExtra("tournamentName", _tournamentName);
                                                    intent.putExtra("matchId", _matchId);
                                                    intent.putExtra("teamAId", _teamAId);
                                                    intent.putExtra("teamBId", _teamBId);
                                                    intent.putExtra("teamAName", _teamAName);
                                                    intent.putExtra("teamBName", _teamBName);

                                                    intent.putExtra("_winnerTeamId", _winnerTeamId);
                                                    intent.putExtra("_winnerTeamName", _winnerTeamName);
                                                    intent.putExtra("_winnerDesc", _winnerDesc);
                                                    intent.putExtra("mSelectedUserId", "-1");
                                                    intent.putExtra("mSelectedUserName", "");
                                                    startActivity(intent);

                                                } catch (Exception e) {
                                                }
                                            }
                                        })
                                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                //do nothing
                                            }
                                        })
                                        .show();
                            } else {
                                // All overs bowled: the same hand-over, without asking first.
                                Intent intent = new Intent(GullyScorer.this, GullyMatchesComplete.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                intent.putExtra("tournamentId", _tournamentId);
                                intent.putExtra("tournamentName", _tournamentName);
                                intent.putExtra("matchId", _matchId);
                                intent.putExtra("teamAId", _teamAId);
                                intent.putExtra("teamBId", _teamBId);
                                intent.putExtra("teamAName", _teamAName);
                                intent.putExtra("teamBName", _teamBName);

                                intent.putExtra("_winnerTeamId", _winnerTeamId);
                                intent.putExtra("_winnerTeamName", _winnerTeamName);
                                intent.putExtra("_winnerDesc", _winnerDesc);

                                intent.putExtra("mSelectedUserId", "-1");
                                intent.putExtra("mSelectedUserName", "");

                                startActivity(intent);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });

            // Opens the digital scoreboard with the current innings, overs, match status and
            // winner fields. The man-of-the-match id and name go empty.
            g_InfoMatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        Intent intent = new Intent(GullyScorer.this, GullyDigitalScoreboard.class);

                        intent.putExtra("tournamentId", _tournamentId);
                        intent.putExtra("tournamentName", _tournamentName);
                        intent.putExtra("matchId", _matchId);
                        intent.putExtra("teamAId", _teamAId);
                        intent.putExtra("teamBId", _teamBId);
                        intent.putExtra("inning", _inning);
                        intent.putExtra("teamAName", _teamAName);
                        intent.putExtra("teamBName", _teamBName);
                        intent.putExtra("Overs", _overs);

                        intent.putExtra("winnerId", _winnerTeamId);
                        intent.putExtra("manOfTheMatchId", "");
                        intent.putExtra("manOfTheMatchName", "");
                        intent.putExtra("winnerTeamName", _winnerTeamName);
                        intent.putExtra("winnerSummary", _winnerDesc);
                        intent.putExtra("match_status",_match_status);

                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    } catch (Exception e) {
                    }

                }
            });

            g_ShareMatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // Shares only the match id as plain text, through the WhatsApp package.
                        String shareBody = "Gully Cricket, Match ID: " + _matchId;
                        Intent sendIntent = new Intent();
                        sendIntent.setType("image/*");
                        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // This second setType replaces the image type set above, so the intent
                        // goes out as text/plain.
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        sendIntent.setPackage("com.whatsapp");
                        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        try {
                            startActivity(sendIntent);
                        } catch (ActivityNotFoundException ex) {
                            // Only a missing target app is reported. Any other failure is dropped
                            // silently by the outer catch.
                            Toast.makeText(GullyScorer.this, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                    }
                }
            });

        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        // Reloads the innings from the server each time the screen comes to the front. This
        // includes the return from the dismissal screen, so a ball recorded there appears here.
        super.onResume();
        try {
            // Emptied first so the old rows are not shown while the reload runs.
            this.currentBallList.clear();
            tAdapter.notifyDataSetChanged();
            if (Constants.isNetworkAvailable(this)) {
                // The reload's onPostExecute refills the list and currentBall and calls
                // RefreshPage.
                new GullyCurrentOverAsyncTask(this).execute();
            } else {
                // Offline the list stays empty and currentBall keeps its last values.
                Constants.internetAlert(this);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Loads every ball of the current innings for this match and makes the screen match it. The
     * reply must be a JSON array of ball rows. The last row becomes currentBall, so the server's
     * row order decides which ball the keypad continues from.
     */
    class GullyCurrentOverAsyncTask extends AsyncTask<Void, Void, String> {
        OkHttpClient client;

        /**
         * The activity argument is not kept. The task reads the outer activity's fields directly.
         */
        public GullyCurrentOverAsyncTask(Activity activity) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Runs off the main thread. The reply text, or null on any failure, then reaches
            // onPostExecute on the main thread.
            return getData();
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            if (data != null) {
                try {
                    JSONArray jarray = new JSONArray(data);
                    // An empty array leaves the list empty, currentBall unchanged and the keys as
                    // they were, because RefreshPage is not reached.
                    if (jarray.length() == 0)
                        return;

                    // Cleared again because each reply arrives in its own onPostExecute. When two
                    // reloads overlap, the later reply replaces the earlier rows instead of adding
                    // to them.
                    currentBallList.clear();
                    ModelCurrentBall model = new ModelCurrentBall();
                    for (int i = 0; i < jarray.length(); i++) {
                        boolean b_startofover = false;
                        JSONObject jsonObject = jarray.getJSONObject(i);
                        // A non-numeric counter throws here and ends the loop in the catch. The
                        // rows already added stay in the list, and RefreshPage is not called.
                        int _current_over = Integer.parseInt(jsonObject.getString("current_over"));
                        int _ball_of_over = Integer.parseInt(jsonObject.getString("ball_of_over"));
                        int _total_runs = Integer.parseInt(jsonObject.getString("total_runs"));
                        int _runs_of_balls = Integer.parseInt(jsonObject.getString("runs_of_balls"));
                        // A row at ball 0 with 0 runs is taken as a start-of-over marker. It is
                        // left out of the list, but if it is the last row the step below still
                        // copies it into currentBall.
                        if (_ball_of_over == 0 & _runs_of_balls == 0) {
                            b_startofover = true;
                        }
                        if(!b_startofover) {
                            model = new ModelCurrentBall();
                            model.setMatchId(jsonObject.getString("match_id"));
                            model.setTournamentId(jsonObject.getString("tournament_id"));
                            // Names and inning come from the activity. Ids and counters come from
                            // the row.
                            model.setTournamentName(_tournamentName);
                            model.setInning(_inning);
                            model.setBattingTeamName(_teamAName);
                            model.setBowlingTeamName(_teamBName);
                            model.setBattingTeamId(jsonObject.getString("batting_team_id"));
                            model.setBowlingTeamId(jsonObject.getString("bowling_team_id"));
                            model.setTotalOvers(jsonObject.getString("total_overs"));
                            model.setCurrentOver(jsonObject.getString("current_over"));
                            model.setBallOfOver(jsonObject.getString("ball_of_over"));
                            model.setRunsOfBalls(jsonObject.getString("runs_of_balls"));
                            model.setCurrentBallStatus(jsonObject.getString("current_ball_status"));
                            model.setCurrentBallStatusText(jsonObject.getString("ball_status"));
                            model.setIsBallCounted(jsonObject.getString("is_ball_counted"));
                            model.setIsOverComplete(jsonObject.getString("is_over_complete"));
                            model.setTotalRuns(jsonObject.getString("total_runs"));
                            model.setTotalWickets(jsonObject.getString("total_wicket"));
                            model.setInning1TotalRuns(jsonObject.getString("inning1_runs"));
                            model.setInning1TotalWickets(jsonObject.getString("inning1_wickets"));
                            model.setInning1Overs(jsonObject.getString("inning1_overs"));

                            currentBallList.add(model);
                        }
                        //****************LOAD LAST BALL ROW*******************
                        if (i == jarray.length() - 1) {
                            // The final row, marker or not, becomes currentBall. Its ids, names,
                            // inning and total overs are reset from the activity's fields. The
                            // counters and the first innings totals come from the row.
                            currentBall.setMatchId(_matchId);
                            currentBall.setTournamentId(_tournamentId);
                            currentBall.setTournamentName(_tournamentName);
                            currentBall.setInning(_inning);
                            currentBall.setBattingTeamName(_teamAName);
                            currentBall.setBowlingTeamName(_teamBName);
                            currentBall.setBattingTeamId(_teamAId);
                            currentBall.setBowlingTeamId(_teamBId);
                            currentBall.setTotalOvers(_overs);
                            currentBall.setCurrentOver(jsonObject.getString("current_over"));
                            currentBall.setBallOfOver(jsonObject.getString("ball_of_over"));
                            currentBall.setRunsOfBalls(jsonObject.getString("runs_of_balls"));
                            currentBall.setCurrentBallStatus(jsonObject.getString("current_ball_status"));
                            currentBall.setCurrentBallStatusText(jsonObject.getString("ball_status"));
                            currentBall.setIsBallCounted(jsonObject.getString("is_ball_counted"));
                            currentBall.setTotalRuns(jsonObject.getString("total_runs"));
                            currentBall.setTotalWickets(jsonObject.getString("total_wicket"));
                            currentBall.setIsOverComplete(jsonObject.getString("is_over_complete"));

                            currentBall.setInning1TotalRuns(jsonObject.getString("inning1_runs"));
                            currentBall.setInning1TotalWickets(jsonObject.getString("inning1_wickets"));
                            currentBall.setInning1Overs(jsonObject.getString("inning1_overs"));

                        }
                    } //for loop
                    // Order matters here. RefreshPage reads the refreshed currentBall and turns
                    // the keys on or off, and then refreshCurrentOver binds a new adapter to the
                    // filled list.
                    tAdapter.notifyDataSetChanged();
                    RefreshPage(currentBall);
                    refreshCurrentOver();

                } catch (Exception ex) {
                    // Malformed rows end here with a toast, and the keys keep the state they had.
                    FancyToast.makeText(GullyScorer.this, "Something went wrong. Please try again", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                }
            } else
                FancyToast.makeText(GullyScorer.this, "Something went wrong. Please try again!", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
        }

        /*API GET DATA*/
        public String getData() {
            // Builds a client that accepts only TLS 1.2 with the three listed AES-128-GCM suites.
            // A server offering none of them fails the handshake, and null is returned.
            try {
                ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                        .build();
                client = new OkHttpClient.Builder().connectionSpecs(Collections.singletonList(spec)).build();
                // The user id falls back to "0" when none is stored. The inning is the current
                // _inning, so after an innings change this loads the new innings.
                FormBody.Builder formBuilder = new FormBody.Builder()
                        .add("id", pref.getString(Constants.USER_ID, "0"))
                        .add("tournamentId", _tournamentId)
                        .add("matchId", _matchId)
                        .add("inning", _inning);

                RequestBody formBody = formBuilder.build(); //form builder to post method arguments pass
                String URL = Constants.BASE_URL + "api/AA_GullyGetCurrentBall.php";
                Request request = new Request.Builder()
                        .url(URL)
                        .post(formBody)
                        .build();
                try {
                    // Runs synchronously on the task's thread. The body is returned whatever the
                    // HTTP status, so an error page reaches onPostExecute and fails there as JSON.
                    Response response = client.newCall(request).execute();
                    return response.body().string();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                System.out.println("Exception " + e.toString());
            }
            // Any failure, including no network, ends as null, which onPostExecute reports with a
            // toast.
            return null;
        }
    }

    /*GULLY ADD CURRENT BALL ASYNC TASK*/
    class GullyAddCurrentBallAsyncTask extends AsyncTask<Void, Void, String> {
        /**
         * The HTTP client is built anew on each request.
         */
        OkHttpClient client;
        /**
         * A snapshot of the counters computed when the key was pressed. They are sent as they are
         * and are not read back from currentBall.
         */
        int tournament_id = 0, match_id = 0, inning = 0, batting_team_id = 0, bowling_team_id = 0, totalOvers = 0, currentOver = 0
                , ball_of_over = 0, runs_of_balls = 0, current_ball_status = 0, is_ball_counted = 0, total_runs
                = 0, total_wicket = 0, is_over_complete = 0, inning1_runs = 0, inning1_wickets = 0, inning1_overs = 0;

        /**
         * The activity argument is not kept. The remaining values are stored one-to-one in the
         * fields above.
         */
        public GullyAddCurrentBallAsyncTask(Activity activity, int _tournament_id, int _match_id, int _inning
                , int _batting_team_id, int _bowling_team_id, int _totalOvers, int _currentOver, int _ball_of_over
                , int _runs_of_balls, int _current_ball_status, int _is_ball_counted, int _total_runs, int _total_wicket
                , int _is_over_complete, int _inning1_runs, int _inning1_wickets, int _inning1_overs) {

            this.tournament_id = _tournament_id;
            this.match_id = _match_id;
            this.inning = _inning;
            this.batting_team_id = _batting_team_id;
            this.bowling_team_id = _bowling_team_id;
            this.totalOvers = _totalOvers;
            this.currentOver = _currentOver;
            this.ball_of_over = _ball_of_over;
            this.runs_of_balls = _runs_of_balls;
            this.current_ball_status = _current_ball_status;
            this.is_ball_counted = _is_ball_counted;
            this.total_runs = _total_runs;
            this.total_wicket = _total_wicket;
            this.is_over_complete = _is_over_complete;
            this.inning1_runs = _inning1_runs;
            this.inning1_wickets = _inning1_wickets;
            this.inning1_overs = _inning1_overs;
        }

        @Override
        protected void onPreExecute() {
            try {
                super.onPreExecute();
                // Every key, undo included, goes off before the post. currentBall changes only
                // with the reload that follows, so a second tap in between would compute from the
                // same counters and post the same over and ball again.
                SetAllKeyControls(false, false);
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            return getData();
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            if (data != null) {
                try {
                    JSONObject jObject = new JSONObject(data);
                    // Any status other than "0" counts as success: "1" compares as 1 and takes the
                    // success path.
                    int isSuccess = jObject.getString("status").compareToIgnoreCase("0");
                    if (isSuccess != 0) {
                        // Success empties the list and reloads the innings. RefreshPage, at the
                        // end of that reload, turns the keys back on.
                        currentBallList.clear();
                        tAdapter.notifyDataSetChanged();
                        //****************REFRESH CURRENNT OVER PAGE*******************
                        if (Constants.isNetworkAvailable(GullyScorer.this)) {
                            new GullyCurrentOverAsyncTask(GullyScorer.this).execute();
                        } else {
                            Constants.internetAlert(GullyScorer.this);
                        }
                        // Returning here leaves the keys off for the reload to restore.
                        return;
                    }
                } catch (Exception ex) {
                }
            }
            // A failed post (no reply, a reply that is not JSON, or status "0") stored nothing and
            // left the counters as they were, so the keys come back and the ball can be sent again.
            SetAllKeyControls(true, true);
            FancyToast.makeText(GullyScorer.this, "Something went wrong. Please try again", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
        }

        /*API GET DATA*/
        public String getData() {
            try {
                ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                        .build();
                client = new OkHttpClient.Builder().connectionSpecs(Collections.singletonList(spec)).build();
                pref.getString(Constants.USER_ID, "0");
                // Ids go in as the activity's strings and every counter as decimal text, for
                // example current_over "2" and ball_of_over "4".
                FormBody.Builder formBuilder = new FormBody.Builder()
                        .add("tournamentId", _tournamentId)
                        .add("matchId", _matchId)
                        .add("inning", "" + inning)
                        .add("batting_team_id", "" + batting_team_id)
                        .add("bowling_team_id", "" + bowling_team_id)
                        .add("total_overs", "" + totalOvers)
                        .add("current_over", "" + currentOver)
                        .add("ball_of_over", "" + ball_of_over)
                        .add("runs_of_balls", "" + runs_of_balls)
                        .add("current_ball_status", "" + current_ball_status)
                        .add("is_ball_counted", "" + is_ball_counted)
                        .add("total_runs", "" + total_runs)
                        .add("total_wicket", "" + total_wicket)
                        .add("is_over_complete", "" + is_over_complete)
                        .add("inning1_runs", "" + inning1_runs)
                        .add("inning1_wickets", "" + inning1_wickets)
                        .add("inning1_overs", "" + inning1_overs);

                RequestBody formBody = formBuilder.build(); //form builder to post method arguments pass
                // Same TLS setup and form POST as the other tasks, sent to the add-ball endpoint.
                String URL = Constants.BASE_URL + "api/AA_AddCurrentBall.php";
                Request request = new Request.Builder()
                        .url(URL)
                        .post(formBody)
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    return response.body().string();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                System.out.println("Exception " + e.toString());
            }
            return null;
        }
    }

    /*GULLY CHANGE INNING AFTER BUTTON CLICKED*/
    class GullyChangeInningAsyncTask extends AsyncTask<Void, Void, String> {
        OkHttpClient client;
        /**
         * Values for the innings-switch request: the new inning, the two team ids, the total overs
         * and the first innings runs, wickets and over index.
         */
        int tournament_id = 0, match_id = 0, inning = 0, batting_team_id = 0, bowling_team_id = 0
                , totalOvers = 0, inning1_runs = 0, inning1_wickets = 0, inning1_overs = 0;

        /**
         * The parameter order puts the bowling team before the batting team, the reverse of
         * GullyAddCurrentBallAsyncTask. The activity argument is not kept.
         */
        public GullyChangeInningAsyncTask(Activity activity, int _tournament_id, int _match_id
                , int _inning, int _bowling_team_id, int _batting_team_id, int _totalOvers, int _inning1_runs
                , int _inning1_wickets, int _inning1_overs) {

            this.tournament_id = _tournament_id;
            this.match_id = _match_id;
            this.inning = _inning;
            this.batting_team_id = _batting_team_id;
            this.bowling_team_id = _bowling_team_id;
            this.totalOvers = _totalOvers;
            this.inning1_runs = _inning1_runs;
            this.inning1_wickets = _inning1_wickets;
            this.inning1_overs = _inning1_overs;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            return getData();
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            // If there is no reply, a reply that is not JSON, or status "0", nothing changes on
            // screen and no message is shown.
            if (data != null) {
                try {
                    JSONObject jObject = new JSONObject(data);
                    int isSuccess = jObject.getString("status").compareToIgnoreCase("0");
                    if (isSuccess != 0) {
                        // Only the server's inning moves the screen to the other innings.
                        _inning = jObject.getString("inning");
                        //reset current over list to refresh again
                        currentBallList.clear();
                        // Cleared and reloaded so the list and currentBall switch to the innings
                        // now held in _inning, which the reload's request sends.
                        tAdapter.notifyDataSetChanged();
                        //****************RESET MATCH REFRESH PAGE*******************
                        if (Constants.isNetworkAvailable(GullyScorer.this))
                            new GullyCurrentOverAsyncTask(GullyScorer.this).execute();
                        else
                            Constants.internetAlert(GullyScorer.this);
                    }
                } catch (Exception ex) {
                }
            }
        }

        /*API GET DATA*/
        public String getData() {
            try {
                ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                        .build();
                client = new OkHttpClient.Builder().connectionSpecs(Collections.singletonList(spec)).build();
                pref.getString(Constants.USER_ID, "0");
                // The first innings totals travel with the switch. Stepping back to the first
                // innings sends zeros for them.
                FormBody.Builder formBuilder = new FormBody.Builder()
                        .add("tournamentId", _tournamentId)
                        .add("matchId", _matchId)
                        .add("inning", "" + inning)
                        .add("batting_team_id", "" + batting_team_id)
                        .add("bowling_team_id", "" + bowling_team_id)
                        .add("total_overs", "" + totalOvers)
                        .add("inning1_runs", "" + inning1_runs)
                        .add("inning1_wickets", "" + inning1_wickets)
                        .add("inning1_overs", "" + inning1_overs);

                RequestBody formBody = formBuilder.build(); //form builder to post method arguments pass
                String URL = Constants.BASE_URL + "api/AA_ChangeInning.php";
                Request request = new Request.Builder()
                        .url(URL)
                        .post(formBody)
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    return response.body().string();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                System.out.println("Exception " + e.toString());
            }
            return null;
        }
    }

    /*GULLY UNDO CURRENT BALL */
    class GullyUndoCurrentBallAsyncTask extends AsyncTask<Void, Void, String> {
        /**
         * Removes the last ball on the server, then reloads the innings.
         */
        OkHttpClient client;
        int tournament_id = 0, match_id = 0;
        Activity activity;

        /**
         * The stored activity is used only for the reload after a status "0" reply.
         */
        public GullyUndoCurrentBallAsyncTask(Activity activity, int _tournament_id, int _match_id) {
            this.tournament_id = _tournament_id;
            this.match_id = _match_id;
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // As for an added ball, every key, undo included, stays off until the reload that
            // follows brings the counters of the ball now last.
            SetAllKeyControls(false, false);
        }

        @Override
        protected String doInBackground(Void... voids) {
            return getData();
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            if (data != null) {
                try {
                    JSONObject jObject = new JSONObject(data);

                    int isSuccess = jObject.getString("status").compareToIgnoreCase("0");
                    if (isSuccess != 0) {
                        //***** save match id in pref *********
                        SharedPreferences.Editor editPref = pref.edit();
                        // On success the id from the reply is stored under Constants.MATCH_ID
                        // before the reload.
                        editPref.putString(Constants.MATCH_ID, jObject.getString("id"));
                        editPref.commit();

                        //reset current over list to refresh again
                        currentBallList.clear();
                        tAdapter.notifyDataSetChanged();
                        //****************RESET MATCH REFRESH PAGE*******************
                        if (Constants.isNetworkAvailable(GullyScorer.this)) {
                            new GullyCurrentOverAsyncTask(GullyScorer.this).execute();
                        } else {
                            Constants.internetAlert(GullyScorer.this);
                        }
                    } else {
                        //reset current over list to refresh again
                        currentBallList.clear();
                        // Status "0" still reloads, so the screen shows whatever the server kept.
                        // Only a missing or unreadable reply takes the failure path below.
                        tAdapter.notifyDataSetChanged();
                        //****************RESET MATCH REFRESH PAGE*******************
                        if (Constants.isNetworkAvailable(activity)) {
                            new GullyCurrentOverAsyncTask(activity).execute();
                        } else {
                            Constants.internetAlert(activity);
                        }

                    }
                    // Both statuses return here. The keys come back through RefreshPage after the
                    // reload.
                    return;
                } catch (Exception ex) {
                }
            }
            // No usable reply: nothing reloads, so the keys come back as they were before the undo.
            SetAllKeyControls(true, true);
            FancyToast.makeText(GullyScorer.this, "Something went wrong. Please try again", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
        }

        /*API GET DATA*/
        public String getData() {
            try {
                ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                        .build();
                client = new OkHttpClient.Builder().connectionSpecs(Collections.singletonList(spec)).build();
                String userId = pref.getString(Constants.USER_ID, "0");

                // Only the tournament and match go with the request. The server decides which ball
                // is removed.
                FormBody.Builder formBuilder = new FormBody.Builder()
                        .add("tournamentId", _tournamentId)
                        .add("matchId", _matchId);

                RequestBody formBody = formBuilder.build(); //form builder to post method arguments pass
                String URL = Constants.BASE_URL + "api/AA_UndoCurrentBall.php";
                Request request = new Request.Builder()
                        .url(URL)
                        .post(formBody)
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    return response.body().string();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                System.out.println("Exception " + e.toString());
            }
            return null;
        }
    }


    /**
     * Turns a key into a delivery: a status code (0 normal, 1 out, 2 bye, 3 wide, 4 no ball, 5 leg
     * bye), whether it counts as one of the over's six balls, and its runs. Extras go to the
     * popup, OUT to the dismissal screen, run keys straight to a post, and undo to its own
     * requests.
     */
    private void ButtonClicked(String theKey) {
        try {
            // Set only by OUT. A non-null intent selects the dismissal-screen route below.
            Intent i = null;
            // A non-empty label sends the key through the extras popup instead of posting here.
            String CurrentBallStatusLbl = "";
            //variable to store last key status
            int current_ball_status = 0, totalOvers = 0, currentOver = 0, ballOfOver = 0, isOverComplete = 0
                    , totalRuns = 0, totalWickets = 0, inning = 0, isBallCounted = 1, runsOfBalls = 0
                    , inning1_runs = 0, inning1_wickets = 0, inning1_overs = 0;

            if (theKey.equalsIgnoreCase("UNDO")) {
                currentOver = Integer.parseInt(currentBall.getCurrentOver());
                ballOfOver = Integer.parseInt(currentBall.getBallOfOver());

                // At over 0, ball 0 of the second innings, undo asks to return to the first
                // innings. In any other state it only asks the server to remove the last ball.
                if (currentOver == 0 && ballOfOver == 0 && _inning.equalsIgnoreCase("2")) {
                    new AlertDialog.Builder(GullyScorer.this)
                            .setTitle("Complete Innings")
                            .setMessage("Are you sure to move back to 1st innings ")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    try {
                                        // Unlike the forward change, _inning becomes "1" before
                                        // any reply, so the requests and the image below already
                                        // use the first innings.
                                        _inning = "1";

                                        if (Constants.isNetworkAvailable(GullyScorer.this)) {
                                            // With AsyncTask's default serial executor, this
                                            // inning change runs before the undo request below,
                                            // whose reload then fetches the first innings.
                                            new GullyChangeInningAsyncTask(GullyScorer.this,
                                                    Integer.parseInt(_tournamentId),
                                                    Integer.parseInt(_matchId),
                                                    Integer.parseInt(_inning),
                                                    Integer.parseInt(_teamAId),
                                                    Integer.parseInt(_teamBId),
                                                    Integer.parseInt(_overs),
                                                    0,
                                                    0,
                                                    0
                                            ).execute();
                                        } else {
                                            Constants.internetAlert(GullyScorer.this);
                                        }

                                        // The undo follows. Its onPreExecute turns the keys off
                                        // until its reload or its failure.
                                        if (Constants.isNetworkAvailable(GullyScorer.this)) {
                                            new GullyUndoCurrentBallAsyncTask(GullyScorer.this,
                                                    Integer.parseInt(_tournamentId),
                                                    Integer.parseInt(_matchId)
                                            ).execute();
                                        } else {
                                            Constants.internetAlert(GullyScorer.this);
                                        }
                                        // The keys stay off from the undo request's start. The
                                        // refresh after the undo turns them back on and
                                        // recomputes the end-of-overs and result state.
/*complete button change text, after innings complete first*/
                                        if (_inning.equalsIgnoreCase("1")) {
                                            g_completeMatch.setBackgroundResource(R.drawable.g_completeinningsclick);
                                        } else {
                                            g_completeMatch.setBackgroundResource(R.drawable.g_completematchclick);
                                        }
                                        _isOverCompleteofInnings = false;

                                    } catch (Exception e) {
                                    }
                                }
                            })

                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    //do nothing
                                }
                            })
                            .show();
                } else {
                    // Ordinary undo: the server removes a ball, and the reload redraws from what
                    // remains.
                    if (Constants.isNetworkAvailable(GullyScorer.this)) {
                        new GullyUndoCurrentBallAsyncTask(GullyScorer.this,
                                Integer.parseInt(_tournamentId),
                                Integer.parseInt(_matchId)
                        ).execute();
                    } else {
                        Constants.internetAlert(GullyScorer.this);
                    }

/*complete button change text, after innings complete first*/
                    if (_inning.equalsIgnoreCase("1")) {
                        // The image goes back to the non-final variant for the current innings. A
                        // reload that still ends on all overs switches it again.
                        g_completeMatch.setBackgroundResource(R.drawable.g_completeinningsclick);
                    } else {
                        g_completeMatch.setBackgroundResource(R.drawable.g_completematchclick);
                    }
                    // The innings is open again, so the complete button asks for confirmation
                    // until a reload says otherwise.
                    _isOverCompleteofInnings = false;
                }
                // Undo never reaches the posting code below.
                return;
            } else if (theKey.equalsIgnoreCase("OUT")) {
                // OUT posts nothing here. The dismissal screen receives the counters as extras,
                // and the return to this screen reloads through onResume.
                i = new Intent(this, GullyScorerPopUpOutHow.class);
                CurrentBallStatusLbl = "";
                current_ball_status = 1;
                isBallCounted = 1;
            } else if (theKey.equalsIgnoreCase("WIDE")) {
                // Wide: status 3 and not counted by default, so it does not advance the ball
                // counter unless the popup marks it as counted.
                CurrentBallStatusLbl = "WIDE";
                current_ball_status = 3;
                isBallCounted = 0;
                runsOfBalls = 0;
            } else if (theKey.equalsIgnoreCase("NO")) {
                // No ball: status 4 and not counted by default, like a wide.
                runsOfBalls = 0;
                CurrentBallStatusLbl = "NO";
                current_ball_status = 4;
                isBallCounted = 0;

            } else if (theKey.equalsIgnoreCase("BYE")) {
                // Bye: status 2 and counted by default, so it uses up one of the six balls.
                runsOfBalls = 0;
                current_ball_status = 2;
                isBallCounted = 1;
                CurrentBallStatusLbl = "BYE";
            } else if (theKey.equalsIgnoreCase("LEG_BYE")) {
                // Leg bye: status 5 and counted by default.
                runsOfBalls = 0;
                current_ball_status = 5;
                isBallCounted = 1;
                CurrentBallStatusLbl = "LEG_BYE";
            } else if (theKey.equalsIgnoreCase("0")) { //normal ball
                current_ball_status = 0;
                runsOfBalls = Integer.parseInt(theKey);
                isBallCounted = 1;
                CurrentBallStatusLbl = "";
            } else if (theKey.equalsIgnoreCase("1")) { //normal ball
                current_ball_status = 0;
                runsOfBalls = Integer.parseInt(theKey);
                isBallCounted = 1;
                CurrentBallStatusLbl = "";
            } else if (theKey.equalsIgnoreCase("2")) { //normal ball
                current_ball_status = 0;
                runsOfBalls = Integer.parseInt(theKey);
                isBallCounted = 1;
                CurrentBallStatusLbl = "";
            } else if (theKey.equalsIgnoreCase("3")) { //normal ball
                current_ball_status = 0;
                runsOfBalls = Integer.parseInt(theKey);
                isBallCounted = 1;
                CurrentBallStatusLbl = "";
            } else if (theKey.equalsIgnoreCase("4")) { //normal ball
                current_ball_status = 0;
                runsOfBalls = Integer.parseInt(theKey);
                isBallCounted = 1;
                CurrentBallStatusLbl = "";
            } else if (theKey.equalsIgnoreCase("5")) { //normal ball
                current_ball_status = 0;
                runsOfBalls = Integer.parseInt(theKey);
                isBallCounted = 1;
                CurrentBallStatusLbl = "";
            } else if (theKey.equalsIgnoreCase("6")) { //normal ball
                current_ball_status = 0;
                runsOfBalls = Integer.parseInt(theKey);
                isBallCounted = 1;
                CurrentBallStatusLbl = "";
            }

            //********************SET ON CLICK*******************************
            currentBall.setIsBallCounted("1");

            // Before this the new ball is marked counted on the shared currentBall. The popup then
            // replaces that mark with its radio choice. The value from the last reload, such as
            // "0" after a wide, stays overwritten until the next reload.
            if (!CurrentBallStatusLbl.equalsIgnoreCase("")) {
                ShowExtrasPopup(CurrentBallStatusLbl, current_ball_status);
            } else {
                // OUT route: the counters are passed as they stand, without advancing the ball,
                // and the runs go as 0.
                if (i != null) { //go to ball comment page
                    totalOvers = Integer.parseInt(currentBall.getTotalOvers());
                    currentOver = Integer.parseInt(currentBall.getCurrentOver());
                    ballOfOver = Integer.parseInt(currentBall.getBallOfOver());
                    isOverComplete = Integer.parseInt(currentBall.getIsOverComplete());

                    totalRuns = Integer.parseInt(currentBall.getTotalRuns());
                    totalWickets = Integer.parseInt(currentBall.getTotalWickets());

                    inning = Integer.parseInt(currentBall.getInning());
                    isBallCounted = Integer.parseInt(currentBall.getIsBallCounted());
                    inning1_runs = Integer.parseInt(currentBall.getInning1TotalRuns());
                    inning1_wickets = Integer.parseInt(currentBall.getInning1TotalWickets());
                    inning1_overs = Integer.parseInt(currentBall.getInning1Overs());

                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("tournamentId", _tournamentId);
                    i.putExtra("tournamentName", _tournamentName);
                    i.putExtra("matchId", _matchId);
                    i.putExtra("teamAId", _teamAId);
                    i.putExtra("teamBId", _teamBId);
                    i.putExtra("inning", _inning);
                    i.putExtra("teamAName", _teamAName);
                    i.putExtra("teamBName", _teamBName);
                    i.putExtra("Overs", _overs);

                    // totalOvers and Overs both carry _overs.
                    i.putExtra("totalOvers", _overs);
                    i.putExtra("currentOver", "" + currentOver);
                    i.putExtra("ball_of_over", "" + ballOfOver);
                    i.putExtra("runs_of_balls", "" + runsOfBalls);
                    i.putExtra("current_ball_status", "" + current_ball_status);
                    i.putExtra("is_ball_counted", "" + isBallCounted);
                    i.putExtra("total_runs", "" + totalRuns);
                    i.putExtra("total_wicket", "" + totalWickets);
                    i.putExtra("is_over_complete", "" + isOverComplete);
                    i.putExtra("inning1_runs", "" + inning1_runs);
                    i.putExtra("inning1_wickets", "" + inning1_wickets);
                    i.putExtra("inning1_overs", "" + inning1_overs);
                    i.putExtra("match_status",""+_match_status);

                    startActivity(i);
                } else {
                    //ADD TO CURRENT OVER
                    totalOvers = Integer.parseInt(currentBall.getTotalOvers());
                    // Run route: the next position is derived from the last ball's counters in
                    // currentBall. Example: 45 runs before a four gives 49 below.
                    currentOver = Integer.parseInt(currentBall.getCurrentOver());
                    ballOfOver = Integer.parseInt(currentBall.getBallOfOver());
                    isOverComplete = Integer.parseInt(currentBall.getIsOverComplete());
                    totalRuns = Integer.parseInt(currentBall.getTotalRuns());
                    totalRuns += runsOfBalls; //add the runs of this key to the total
                    totalWickets = Integer.parseInt(currentBall.getTotalWickets());
                    inning = Integer.parseInt(currentBall.getInning());
                    isBallCounted = Integer.parseInt(currentBall.getIsBallCounted());
                    inning1_runs = Integer.parseInt(currentBall.getInning1TotalRuns());
                    inning1_wickets = Integer.parseInt(currentBall.getInning1TotalWickets());
                    inning1_overs = Integer.parseInt(currentBall.getInning1Overs());

                    /*IF BALL COUNTED THEN CALCULATE NEW VALUES FOR ADD DB SUBMIT*/
                    if (isBallCounted == 1) {
                        // Reached for a counted ball. If the last ball closed an over (ball 6 with
                        // the over complete), this ball starts the next one. With 5 overs, over 2
                        // ball 6 moves to over 3, and ball 0 becomes 1 below. Over 4 ball 6
                        // reaches over 5 and ends the innings instead.
                        if (ballOfOver == 6 && isOverComplete == 1) {
                            //RESET TO ZERO FOR NEW OVER START
                            currentOver += 1;

                            // The over index reaching the total means every over has been bowled.
                            if (currentOver == Integer.parseInt(_overs)) {
                                //*************TOAST MSG END OF OVER COMPLETE*******************
                                Toast.makeText(this, "End of Overs", Toast.LENGTH_SHORT).show();
                                /*Disable all buttons except undo*/
                                SetAllKeyControls(false, true);
                                /*complete button change text, after innings complete first*/
                                if (_inning.equalsIgnoreCase("1")) {
                                    g_completeMatch.setBackgroundResource(R.drawable.selector_completeinning);
                                } else {
                                    g_completeMatch.setBackgroundResource(R.drawable.selector_completematch);
                                }
                                _isOverCompleteofInnings = true;
                                // The tapped ball is dropped. Nothing is posted and only undo
                                // stays usable.
                                return;
                            }
                            ballOfOver = 0;
                        }
                        ballOfOver += 1;
                        // The sixth ball marks the over complete: ball 5 becomes 6 and sets 1, so
                        // the next counted ball opens a new over.
                        isOverComplete = (ballOfOver == 6 ? 1 : 0);
                    }

                    //****************ADD CURRENT BALL UPDATE STATS*******************
                    if (Constants.isNetworkAvailable(GullyScorer.this)) {
                        // The post turns the keys off at once, and the reload after a success
                        // brings them back. The inning comes from currentBall. Team A is passed as
                        // batting and team B as bowling.
                        new GullyAddCurrentBallAsyncTask(GullyScorer.this,
                                Integer.parseInt(_tournamentId),
                                Integer.parseInt(_matchId),
                                inning,
                                Integer.parseInt(_teamAId),
                                Integer.parseInt(_teamBId),
                                totalOvers,
                                currentOver,
                                ballOfOver,
                                runsOfBalls,
                                current_ball_status,
                                isBallCounted,
                                totalRuns,
                                totalWickets,
                                isOverComplete,
                                inning1_runs,
                                inning1_wickets,
                                inning1_overs
                        ).execute();
                    } else {
                        // Offline nothing is posted and the keys stay enabled.
                        Constants.internetAlert(GullyScorer.this);
                    }

                }
            } //else
        } catch (Exception ex) {
        }
    }

    /*SHOW EXTRAS POPUP ON KEYPAD*/
    private void ShowExtrasPopup(String extraType, int _current_ball_status) {

        // Holds the chosen total and the counted flag. It is a final array so the click listener
        // can write to it.
        final String[] result = new String[2];
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.a_gully_scorer_popup_extras, null);

        ImageButton g_confirm_scorer_popup = (ImageButton) popupView.findViewById(R.id.g_confirm_scorer_popup);
        TextView g_defaultruns = (TextView) popupView.findViewById(R.id.g_defaultruns);
        Spinner g_runs = (Spinner) popupView.findViewById(R.id.g_runs);
        TextView g_totalRuns = (TextView) popupView.findViewById(R.id.g_totalRuns);

        RadioButton rb_yes_scorer = (RadioButton) popupView.findViewById(R.id.rb_yes_scorer);
        RadioButton rb_no_scorer = (RadioButton) popupView.findViewById(R.id.rb_no_scorer);

        ImageView img_scorer_extras_popup = (ImageView) popupView.findViewById(R.id.g_scorer_extras_popup);
        String[] items = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8"};

        // Each extra sets its defaults: one base run in both labels, wides and no balls not
        // counted, byes and leg byes counted. Each also gets its own range of added runs: 0 to 4
        // for wides and leg byes, 0 to 5 for byes and 0 to 8 for no balls. Any other label keeps
        // the 0 to 8 list and the layout's texts.
        switch (extraType) {
            case "WIDE":
                g_defaultruns.setText("1");
                g_totalRuns.setText("1");
                rb_yes_scorer.setChecked(false);
                rb_no_scorer.setChecked(true);
                img_scorer_extras_popup.setBackgroundResource(R.drawable.g_wideballnotselected);
                items = new String[]{"0", "1", "2", "3", "4"};
                break;
            case "NO":
                g_defaultruns.setText("1");
                g_totalRuns.setText("1");
                rb_yes_scorer.setChecked(false);
                rb_no_scorer.setChecked(true);
                img_scorer_extras_popup.setBackgroundResource(R.drawable.g_noballnotselected);
                items = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8"};
                break;
            case "BYE":
                g_defaultruns.setText("1");
                g_totalRuns.setText("1");
                rb_yes_scorer.setChecked(true);
                rb_no_scorer.setChecked(false);
                img_scorer_extras_popup.setBackgroundResource(R.drawable.g_byeballnotselected);
                items = new String[]{"0", "1", "2", "3", "4", "5"};
                break;
            case "LEG_BYE":
                g_defaultruns.setText("1");
                g_totalRuns.setText("1");
                rb_yes_scorer.setChecked(true);
                rb_no_scorer.setChecked(false);
                img_scorer_extras_popup.setBackgroundResource(R.drawable.g_legbyenotselected);
                items = new String[]{"0", "1", "2", "3", "4"};
                break;
            default:
                break;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        g_runs.setAdapter(adapter);

        // The keypad area is dimmed to 20% and its keys turned off while the popup is open, so no
        // other key can act before the extra is confirmed.
        final LinearLayout linear_scorer = findViewById(R.id.linear_scorer);
        SetAllKeyControls(false, false);
        linear_scorer.setAlpha((float) .20);

        //build popup window
        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // Outside touches do not close it. The confirm button is the only code here that dismisses
        // the popup and restores the keypad.
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);


        //populate window
        popupWindow.showAtLocation(linear_scorer, Gravity.CENTER, 0, 0);
        g_confirm_scorer_popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The keys are turned on here and then off again at once by the add task's
                    // onPreExecute, unless the innings ends or the device is offline.
                    popupWindow.dismiss();
                    SetAllKeyControls(true, true);
                    linear_scorer.setAlpha(1);
                    //get result from extras popup window
                    result[0] = g_totalRuns.getText().toString();
                    // The radio choice becomes the counted flag sent with the ball.
                    if (rb_yes_scorer.isChecked()) {
                        result[1] = "1";
                    } else {
                        result[1] = "0";
                    }

                    //*************FOR ADD CURRENT API INTERACTION************
                    int total_runs = Integer.parseInt(result[0]);
                    // Written to currentBall and read back a few lines down.
                    currentBall.setIsBallCounted(result[1]);
                    int totalOvers = Integer.parseInt(currentBall.getTotalOvers());
                    int currentOver = Integer.parseInt(currentBall.getCurrentOver());
                    int ballOfOver = Integer.parseInt(currentBall.getBallOfOver());
                    int isOverComplete = Integer.parseInt(currentBall.getIsOverComplete());
                    int totalRuns = Integer.parseInt(currentBall.getTotalRuns());
                    // Example: 45 plus a wide totalling 3 gives 48.
                    totalRuns = totalRuns + total_runs;//add last balls runs(for last ball only runs)
                    int totalWickets = Integer.parseInt(currentBall.getTotalWickets());
                    int inning = Integer.parseInt(currentBall.getInning());
                    int isBallCounted = Integer.parseInt(currentBall.getIsBallCounted());

                    int inning1_runs = Integer.parseInt(currentBall.getInning1TotalRuns());
                    int inning1_wickets = Integer.parseInt(currentBall.getInning1TotalWickets());
                    int inning1_overs = Integer.parseInt(currentBall.getInning1Overs());

                    //if ball count and increment balls
                    if (isBallCounted == 1) {
                        //RESET TO NEW OVER
                        if (ballOfOver == 6 && isOverComplete == 1) {
                            // Reached only for a counted ball. A ball that does not count keeps
                            // the position: a wide at over 2 ball 3 is posted at over 2 ball 3
                            // with the same over-complete flag.
                            currentOver += 1;

                            // Same end-of-overs check as the run keys. The extra is dropped and
                            // only undo stays available.
                            if (currentOver == Integer.parseInt(_overs)) {
                                //end of overs
                                /*complete button change text, after innings complete first*/
                                if (_inning.equalsIgnoreCase("1")) {
                                    g_completeMatch.setBackgroundResource(R.drawable.selector_completeinning);
                                } else {
                                    g_completeMatch.setBackgroundResource(R.drawable.selector_completematch);
                                }
                                _isOverCompleteofInnings = true;
                                /*Disable all buttons except undo*/
                                SetAllKeyControls(false, true);
                                return;
                            }
                            ballOfOver = 0;
                        }
                        ballOfOver += 1;
                        isOverComplete = (ballOfOver == 6 ? 1 : 0);
                    }

                    //**************ADD CURRENT BALL UPDATE STATS********************
                    if (Constants.isNetworkAvailable(GullyScorer.this)) {
                        // runs_of_balls is the popup total, base run included, and the status code
                        // is the one the key supplied.
                        new GullyAddCurrentBallAsyncTask(GullyScorer.this,
                                Integer.parseInt(_tournamentId),
                                Integer.parseInt(_matchId),
                                inning,
                                Integer.parseInt(_teamAId),
                                Integer.parseInt(_teamBId),
                                totalOvers,
                                currentOver,
                                ballOfOver,
                                total_runs,
                                _current_ball_status,
                                isBallCounted,
                                totalRuns,
                                totalWickets,
                                isOverComplete,
                                inning1_runs,
                                inning1_wickets,
                                inning1_overs
                        ).execute();
                    } else {
                        // Offline nothing is posted. The keys were already restored above.
                        Constants.internetAlert(GullyScorer.this);
                    }

                } catch (Exception ex) {
                }
            }
        });

        // Recomputes the total whenever the added-runs choice changes: the base of 1 plus the
        // chosen value, so picking 4 shows 5. An empty item counts as 0.
        g_runs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    String selectedvalue = parent.getSelectedItem().toString();
                    int defaultruns = Integer.parseInt(g_defaultruns.getText().toString());
                    int newscore = defaultruns + (selectedvalue.equalsIgnoreCase("") ?
                            0 : Integer.parseInt(selectedvalue));
                    g_totalRuns.setText("" + newscore);
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /*SET ALL KEYPAD BUTTON CONTROL AND THEIR IMAGES*/
    private void SetAllKeyControls(boolean mstatus, boolean mstatus_undo) {
        // The scoring keys follow mstatus and undo follows mstatus_undo, for both enabled state
        // and image.
        try {
            /*INTERUPT FOR RESULT: if match or innings have winner*/
            if (IsMatchResult) {
                mstatus = false;
            }

            g_key0.setEnabled(mstatus);
            g_key1.setEnabled(mstatus);
            g_key2.setEnabled(mstatus);
            g_key3.setEnabled(mstatus);
            g_key4.setEnabled(mstatus);
            g_key5.setEnabled(mstatus);
            g_key6.setEnabled(mstatus);
            g_keyUndo.setEnabled(mstatus_undo);//special control for undo
            g_keyOut.setEnabled(mstatus);
            g_keyBye.setEnabled(mstatus);
            g_keyWideBall.setEnabled(mstatus);
            g_keyNoBall.setEnabled(mstatus);
            g_keyLegBye.setEnabled(mstatus);

            //SET IMAGES********************
            if (!mstatus) {
                // Disabled keys get the blocked drawables and enabled keys get the selectors.
                g_key0.setBackgroundResource(R.drawable.g_0runblockclick);
                g_key1.setBackgroundResource(R.drawable.g_1runblockclick);
                g_key2.setBackgroundResource(R.drawable.g_2runblockclick);
                g_key3.setBackgroundResource(R.drawable.g_3runblockclick);
                g_key4.setBackgroundResource(R.drawable.g_4runblockclick);
                g_key5.setBackgroundResource(R.drawable.g_5runblockclick);
                g_key6.setBackgroundResource(R.drawable.g_6runblockclick);
                g_keyOut.setBackgroundResource(R.drawable.g_outblockclick);
                g_keyBye.setBackgroundResource(R.drawable.g_byeblockclick);
                g_keyWideBall.setBackgroundResource(R.drawable.g_wideballblockclick);
                g_keyNoBall.setBackgroundResource(R.drawable.g_noballblockclick);
                g_keyLegBye.setBackgroundResource(R.drawable.g_legbyeblockclick);
            } else {
                g_key0.setBackgroundResource(R.drawable.selector_0runblock);
                g_key1.setBackgroundResource(R.drawable.selector_1runblock);
                g_key2.setBackgroundResource(R.drawable.selector_2runblock);
                g_key3.setBackgroundResource(R.drawable.selector_3runblock);
                g_key4.setBackgroundResource(R.drawable.selector_4runblock);
                g_key5.setBackgroundResource(R.drawable.selector_5runblock);
                g_key6.setBackgroundResource(R.drawable.selector_6runblock);
                g_keyOut.setBackgroundResource(R.drawable.selector_outblock);
                g_keyBye.setBackgroundResource(R.drawable.selector_byeblock);
                g_keyWideBall.setBackgroundResource(R.drawable.selector_wideballblock);
                g_keyNoBall.setBackgroundResource(R.drawable.selector_noballblock);
                g_keyLegBye.setBackgroundResource(R.drawable.selector_legbyeblock);
            }
            /*for undo button*/
            if (!mstatus_undo) {
                // Undo gets the same pair of images, chosen by its own flag.
                g_keyUndo.setBackgroundResource(R.drawable.g_undoblockclick);
            } else {
                g_keyUndo.setBackgroundResource(R.drawable.selector_undoblock);
            }

        } catch (Exception ex) {
        }

    }

    /*REFRESH CURRENT OVER SCROLL VIEW */
    private void refreshCurrentOver() {
        // Builds a new adapter over the same currentBallList on each call and attaches it with a
        // horizontal layout manager, so the row shows the list's current contents.
        try {
            tAdapter = new AdapterCurrentBall(currentBallList, GullyScorer.this);
            GullyScorer.this.recyclerView.setHasFixedSize(true);
            mLinearLayoutManager = new LinearLayoutManager(GullyScorer.this, LinearLayoutManager.HORIZONTAL, false);
            GullyScorer.this.recyclerView.setLayoutManager(mLinearLayoutManager);
            GullyScorer.this.recyclerView.setAdapter(tAdapter);
        } catch (Exception ex) {
        }
    }

    /*BUILD MATCH SUMMARY TEXT AND WINNER DETAILS*/
    private String GetSummary(String _setInnings, String theKey, String theTeam1Name, String theTeam2Name, int current_over, int ball_of_over) {
        // Returns the text for the second summary line. In the second innings it also rewrites the
        // winner fields and IsMatchResult, and the keypad state depends on that. If any parse
        // fails, it returns the text built so far, possibly empty.
        String r = "";

        try {
            // First innings: only key "1" gives text, the toss line. Any other key gives an empty
            // string.
            if (_setInnings.equalsIgnoreCase("1")) {
                int totalRuns = Integer.parseInt(currentBall.getTotalRuns());
                int totalWickets = Integer.parseInt(currentBall.getTotalWickets());

                int _key = -1;
                switch (theKey) {
                    case "1":
                        _key = 0;
                        break;
                }
                switch (_key) {
                    case 0:
                        r = theTeam1Name + " won the toss an elected to bat";
                        break;
                    default:
                        r = "";
                        break;
                }
            } else {
                r = "";
            }

            if (_setInnings.equalsIgnoreCase("2")) {
                // The target is one more than the first innings score. Example: 120 sets 121, so
                // at 100 the chase needs 21.
                int inning1_runs = Integer.parseInt(currentBall.getInning1TotalRuns()) + 1;
                int inning1_wickets = Integer.parseInt(currentBall.getInning1TotalWickets());
                int totalRuns = Integer.parseInt(currentBall.getTotalRuns());
                int totalWickets = Integer.parseInt(currentBall.getTotalWickets());

                int _runs_needs = inning1_runs - totalRuns;
                // Clamped at 0 once the target has been passed.
                if (_runs_needs < 0) {
                    _runs_needs = 0;
                }
                int totalOvers = Integer.parseInt(_overs);
                int _rem_overs = 0, _rem_balls = 0;
                double _remOvers = 0;

                // Ball 0 means the current over has not begun: with 5 overs, over 2 ball 0 leaves
                // 3 whole overs. Otherwise over 2 ball 4 leaves 5 - 3 = 2 overs and 6 - 4 = 2
                // balls, while ball 6 leaves 2 overs and 0 balls.
                if (ball_of_over == 0) {//for start of over
                    _rem_overs = totalOvers - (current_over + 1) + 1;
                    _rem_balls = 0;
                } else {
                    _rem_overs = totalOvers - (current_over + 1);
                    _rem_balls = 6 - ball_of_over;
                }

                // _remOvers holds the remaining-overs figure that is printed in the text, for
                // example 2.2. _rem_balls is always a single digit from 0 to 5.
                _remOvers = Double.parseDouble("" + _rem_overs + "." + _rem_balls);
                // Wickets in hand out of 10, clamped at 0. The winnerB text uses it, so 3 down
                // gives "won by 7 wickets".
                int _wickets_rem = 10 - totalWickets;
                if (_wickets_rem < 0) {
                    _wickets_rem = 0;
                }
/*FOR END OF OVER*/
                IsMatchResult = false;
                // IsMatchResult was reset just above, so each call decides it afresh from the key.
                // "1" only describes the chase, while winnerA, winnerB and draw set a result.
                int _result = -1;
                switch (theKey) {
                    case "winnerA":
                        _result = 1;
                        break;
                    case "winnerB":
                        _result = 2;
                        break;
                    case "draw":
                        _result = 3;
                        break;
                    case "1":
                        _result = 0;
                        break;
                }

                switch (_result) {
                    // The running text also records team A as provisional winner with the current
                    // lead. Completing the match early therefore passes that description on, for
                    // example "won by 25 runs" with 26 needed.
                    case 0: //1
                        // Example: 21 needed with 2.2 overs left reads "need 21 runs from 2.2
                        // overs".
                        r = theTeam2Name + " need " + _runs_needs + " runs from " + String.format("%.1f", _remOvers) + " overs";
                        _winnerTeamId = _teamAId;
                        _winnerTeamName = theTeam1Name;
                        _winnerDesc = theTeam1Name + " won by " + (_runs_needs - 1) + " runs";
                        break;
                    case 1: //winnerA
                        // The margin is first-innings runs less the chase. Example: a first innings
                        // of 120 and a chase ending on 100 gives "won by 20 runs".
                        r = theTeam1Name + " won by " + (_runs_needs - 1) + " runs";
                        _winnerTeamId = _teamAId;
                        _winnerTeamName = theTeam1Name;
                        _winnerDesc = r;
                        IsMatchResult = true;//for winner team, disabled last innings ball scorer key.
                        break;
                    case 2: //winnerB
                        // Team B wins by its wickets in hand.
                        r = theTeam2Name + " won by " + _wickets_rem + " wickets";
                        _winnerTeamId = _teamBId;
                        _winnerTeamName = theTeam2Name;
                        _winnerDesc = r;
                        IsMatchResult = true;//for winner team, disabled last innings ball scorer key.
                        break;
                    case 3: //draw
                        // A tie: the winner id and name are emptied.
                        r = " Match Draw";
                        _winnerTeamId = "";
                        _winnerTeamName = "";
                        _winnerDesc = r;
                        IsMatchResult = true;//for winner team, disabled last innings ball scorer key.
                        break;
                    default:
                        break;
                }
            } // if condition 2

        } catch (Exception ex) {
        }
        return r;
    }

    /**
     * Sums the current innings' extras by kind from the server's ball rows and writes them to the
     * extras label. RefreshPage starts it after every redraw.
     */
    class GullyGetExtrasAsyncTask extends AsyncTask<Void, Void, String> {
        OkHttpClient client;

        /**
         * The activity argument is not kept.
         */
        public GullyGetExtrasAsyncTask(Activity activity) {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            return getData();
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            if (data != null) {
                try {
                    JSONArray jarray = new JSONArray(data);
                    // An empty array leaves the extras label as it was.
                    if (jarray.length() == 0)
                        return;

                    ModelExtras modelExtras = new ModelExtras();

                    JSONObject jsonObject;

                    // Counted as ints. These locals hide the String fields of the same names.
                    int _extra_b = 0, _extra_lb = 0, _extra_nb = 0, _extra_wd = 0;//EXTRAS PARAM

                    for (int i = 0; i < jarray.length(); i++) {
                        jsonObject = jarray.getJSONObject(i);
                        // Each case group adds into one kind. The first code of each group is the
                        // one the keypad posts for that extra (2 bye, 3 wide, 4 no ball, 5 leg
                        // bye). Rows with any other status add nothing.
                        String ball_status = jsonObject.getString("current_ball_status");
                        // The row's totalRuns field is added, as it stands, to its kind.
                        int totalRuns = Integer.parseInt(jsonObject.getString("totalRuns"));

                        switch (ball_status) {
                            case "2"://bye
                            case "10":
                            case "17":
                            case "22":
                                modelExtras.setExtras("B");
                                _extra_b += totalRuns;
                                break;

                            case "3"://wide
                            case "11":
                            case "18":
                            case "23":
                                modelExtras.setExtras("WD");
                                _extra_wd += totalRuns;
                                break;

                            case "4"://no ball
                            case "12":
                            case "19":
                            case "24":
                                modelExtras.setExtras("NB");
                                _extra_nb += totalRuns;
                                break;

                            case "5"://leg bye
                            case "13":
                            case "20":
                            case "25":
                                modelExtras.setExtras("LB");
                                _extra_lb += totalRuns;
                                break;
                        }
                    } //for loop
                    TextView lbl_extras = (TextView) findViewById(R.id.g_extraDetails);

                    // Example: B 1, LB 0, WD 3 and NB 2 show "Extra 6 (B 1, LB 0, WD 3, NB 2)".
                    int TotalExtra = _extra_lb + _extra_nb + _extra_wd + _extra_b;

                    lbl_extras.setText("Extra " + TotalExtra + " (B "
                            + _extra_b + ", LB " + _extra_lb + ", WD " + _extra_wd + ", NB " + _extra_nb + ")");

                } catch (Exception ex) {
                    FancyToast.makeText(GullyScorer.this, "Something went wrong. Please try again", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                }
            } else
                FancyToast.makeText(GullyScorer.this, "Something went wrong. Please try again!", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
        }

        /*API GET DATA*/
        public String getData() {
            try {
                ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                        .build();
                client = new OkHttpClient.Builder().connectionSpecs(Collections.singletonList(spec)).build();
                // Same request fields as the current-ball load, sent to the extras endpoint.
                FormBody.Builder formBuilder = new FormBody.Builder()
                        .add("id", pref.getString(Constants.USER_ID, "0"))
                        .add("tournamentId", _tournamentId)
                        .add("matchId", _matchId)
                        .add("inning", _inning);
                RequestBody formBody = formBuilder.build(); //form builder to post method arguments pass
                String URL = Constants.BASE_URL + "api/AA_GullyGetExtras.php";
                Request request = new Request.Builder()
                        .url(URL)
                        .post(formBody)
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    return response.body().string();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                System.out.println("Exception " + e.toString());
            }
            return null;
        }
    }

    /*UPDATE ALL VALUES OF TEXT, AFTER ADD CURRENT BALL SUCCESS*/
    private void RefreshPage(ModelCurrentBall theBall) {
        // Redraws the score area from the given ball. Through GetSummary it also sets the summary
        // and the result state, then sets the keypad and starts the extras load. It is called with
        // currentBall after each reload.
        try {
            int inning = Integer.parseInt(theBall.getInning());
            int totalRuns = Integer.parseInt(theBall.getTotalRuns());
            int ball_of_over = Integer.parseInt(theBall.getBallOfOver());

            double cCurOver = 0.0;
            // Ball 6 is shown as the next whole over, so over 2 ball 6 gives 3.0. Otherwise over
            // and ball are joined as text: over 2 ball 4 gives 2.4 and ball 0 gives 2.0.
            if (ball_of_over == 6) {
                cCurOver = Double.parseDouble(theBall.getCurrentOver()) + 1;
            } else {
                cCurOver = Double.parseDouble(theBall.getCurrentOver() + "." + theBall.getBallOfOver());
            }

            double CCR = 0.0;
            double RRR = 0.0;
            if (inning == 1) {
                // First innings: team A's name sits over the score and team B is shown bowling,
                // matching the team order stored with every ball.
                g_mScore.setText(theBall.getTotalRuns() + "/" + theBall.getTotalWickets());
                g_mOvers.setText(cCurOver + "/" + _overs + " Overs");
                g_matchSummary1.setText("" + _teamBName + " are bowling");
                g_matchSummary2.setText(GetSummary("1", "1", _teamAName, _teamBName, Integer.parseInt(theBall.getCurrentOver()), ball_of_over));
                g_mTeamName.setText(_teamAName);

                //current Run Rate
                if (totalRuns != 0 && cCurOver != 0) {
                    // Runs per true over, converted through GetBalls as in the second innings:
                    // 30 runs at 2.4 overs gives 30 / 2.667 = 11.25. At 0 runs, or at 0.0 overs
                    // (a wide as the first delivery), the rate stays 0.0.
                    CCR = totalRuns / GetBalls(cCurOver);
                }

                // There is no target yet, so the required rate is hidden. Its text still reads
                // 0.0.
                g_requiredRunRate.setText("RRR:" + RRR);
                g_requiredRunRate.setVisibility(View.GONE);
                g_currentRunRate.setText("CRR:" + String.format("%.2f", CCR));
                g_currentover.setText("(" + cCurOver + ")");
                // The double 5.0 equals the int 5, so the innings ends here only once the last
                // over's sixth ball is loaded, for example 5 overs at over 4 ball 6.
                if (cCurOver == Integer.parseInt(_overs)) {
                    /*complete button change text, after innings complete first*/
                    if (_inning.equalsIgnoreCase("1")) {
                        g_completeMatch.setBackgroundResource(R.drawable.selector_completeinning);
                    } else {
                        g_completeMatch.setBackgroundResource(R.drawable.selector_completematch);
                    }
                    _isOverCompleteofInnings = true;
                    //disable all scorer buttons, only back, completeinning and undo enables//
                    SetAllKeyControls(false, true);
                } else {
                    // Otherwise the keys come back. This is where they return after a successful
                    // post and its reload.
                    SetAllKeyControls(true, true);
                }

            } else {
                // Second innings: team B's name sits over the score and team A is shown bowling.
                g_mScore.setText(theBall.getTotalRuns() + "/" + theBall.getTotalWickets());
                g_mOvers.setText(cCurOver + "/" + _overs + " Overs");
                g_matchSummary1.setText("" + _teamAName + " are bowling");
                g_matchSummary2.setText(GetSummary("2", "1", _teamAName, _teamBName, Integer.parseInt(theBall.getCurrentOver()), ball_of_over));
                g_mTeamName.setText(_teamBName);

                //REQUIRE RUN RATE
                double i1_totalRuns = Integer.parseInt(currentBall.getInning1TotalRuns()) + 1;
                // The target is first innings runs plus one, read from currentBall, which is the
                // ball passed in at the only call.
                double t_totalRuns = Integer.parseInt(currentBall.getTotalRuns());
                double totalOvers = Integer.parseInt(_overs);
                double current_over = Integer.parseInt(theBall.getCurrentOver());

                // Same remaining-overs split as in GetSummary.
                int _rem_overs = 0, _rem_balls = 0;
                if (ball_of_over == 0) {//for start of over
                    _rem_overs = (int) totalOvers - ((int) current_over + 1) + 1;
                    _rem_balls = 0;
                } else {
                    _rem_overs = (int) totalOvers - ((int) current_over + 1);
                    _rem_balls = 6 - ball_of_over;
                }

                //overs left as remaining overs.balls (2.3)
                double _remOvers = Double.parseDouble("" + _rem_overs + "." + _rem_balls);
                // Example: a target of 121 with 95 scored leaves 26.
                double _runsReqd = i1_totalRuns - t_totalRuns;

                // The required rate is per true over. Example: 26 needed with 2.2 overs left gives
                // 26 / 2.333 = 11.14.
                // With no overs left the rate stays 0.0.
                if (_remOvers != 0)
                    RRR = _runsReqd / GetBalls(_remOvers);
                double _crr = 0.0;
                // Current rate as in the first innings: 95 runs at 9.0 overs gives 10.56.
                if (totalRuns != 0 && cCurOver != 0) {

                    try {
                        _crr = totalRuns / GetBalls(cCurOver);
                    } catch (Exception ex) {
                    }

                }

                // Target reached before the overs run out: GetSummary records team B as winner and
                // sets IsMatchResult, and only undo stays available.
                if (_runsReqd <= 0) { //team 2 won by wickets
                    _runsReqd = 0;
                    RRR = 0;
                    try {
                        SetAllKeyControls(false, true);
                        g_matchSummary2.setText(GetSummary("2", "winnerB", _teamAName, _teamBName, Integer.parseInt(theBall.getCurrentOver()), ball_of_over));
//*************DISABLE ALL CURRENT BALL KEYPAD**************
                        SetAllKeyControls(false, true);
/*complete button change text, after innings complete first*/
                        g_completeMatch.setBackgroundResource(R.drawable.selector_completematch);
                    } catch (Exception ex) {
                    }

                }

                // The required rate is shown only in the second innings.
                g_requiredRunRate.setText("RRR:" + String.format("%.2f", RRR));
                g_requiredRunRate.setVisibility(View.VISIBLE);
                g_currentRunRate.setText("CRR:" + String.format("%.2f", _crr));
                g_currentover.setText("(" + cCurOver + ")");

                // All overs bowled: the result comes from what is still needed. In the other
                // branch the keys are turned on, but a win already recorded by IsMatchResult keeps
                // the scoring keys off.
                if (cCurOver == Integer.parseInt(_overs)) {
/*complete button change text, after innings complete first*/
                    if (_inning.equalsIgnoreCase("1")) {
                        g_completeMatch.setBackgroundResource(R.drawable.selector_completeinning);
                    } else {
                        g_completeMatch.setBackgroundResource(R.drawable.selector_completematch);
                    }
                    _isOverCompleteofInnings = true;

                    // 1 still needed means the scores are level, because the target is one over
                    // the first innings: 120 against 120 leaves 1, a draw.
                    if (_runsReqd == 1) { //draw
                        g_matchSummary2.setText(GetSummary("2", "draw", _teamAName, _teamBName, Integer.parseInt(theBall.getCurrentOver()), ball_of_over));
                        SetAllKeyControls(false, true);
                    } else if (_runsReqd <= 0) { //winner team batting
                        // The target was reached on the final ball.
                        g_matchSummary2.setText(GetSummary("2", "winnerB", _teamAName, _teamBName, Integer.parseInt(theBall.getCurrentOver()), ball_of_over));
                        SetAllKeyControls(false, true);
                    } else {
                        // Any shortfall of 2 or more: team A wins by that shortfall less one, so
                        // 21 short reads "won by 20 runs".
                        g_matchSummary2.setText(GetSummary("2", "winnerA", _teamAName, _teamBName, Integer.parseInt(theBall.getCurrentOver()), ball_of_over));
//*************DISABLE ALL CURRENT BALL KEYPAD*****************
                        SetAllKeyControls(false, true);
                    }
//*************DISABLE ALL CURRENT BALL KEYPAD*****************
                    SetAllKeyControls(false, true);
                } else
                //*************ENABLE ALL CURRENT BALL KEYPAD**************
                    SetAllKeyControls(true, true);
            }
//******************GET EXTRAS FROM API**********************
            if (Constants.isNetworkAvailable(GullyScorer.this)) {
                // Extras are fetched again after every redraw, whatever the innings state.
                new GullyGetExtrasAsyncTask(GullyScorer.this).execute();
            } else {
                Constants.internetAlert(GullyScorer.this);
            }
        } catch (Exception ex) {
        }
    }

    /*GET BALLS VALUE FROM * overs*/
    private double GetBalls(double cCurOver) {
        // Converts an overs figure written as overs.balls into true overs, reading the digit after
        // the point as balls out of six. Example: 2.4 becomes 2 + 4/6 = 2.667, and 3.0 stays 3.0.
        // The input is rounded to one decimal first, so only one ball digit is read. It is
        // formatted with a '.' whatever the device's locale; spr[1] would otherwise throw and 0
        // would be returned.
        double _balls = 0;
        try {
            String str = "" + String.format(Locale.ROOT, "%.1f", cCurOver);
            String[] spr = str.split("\\.");
            double _over_int = Double.parseDouble(spr[0]);
            double _balls_int = Double.parseDouble(spr[1]);

            // The fractional digit is read as balls, so 0.3 gives 0 + 3/6 = 0.5 overs.
            _balls = _over_int + (_balls_int / 6);

        } catch (Exception ex) {
        }

        return _balls;

    } //getballs function
}
