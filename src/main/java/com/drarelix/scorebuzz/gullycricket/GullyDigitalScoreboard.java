/*
 * Shows a live scoreboard for one gully cricket match and refreshes it by polling a server every
 * two seconds. onCreate reads the match identity from intent extras, wires the share, menu, theme
 * and back buttons, applies the dark theme, builds the ball grid and starts polling through
 * reload. Each tick runs GullyCurrentOverAsyncTask. Its getData posts the user, tournament and
 * match ids, and its onPostExecute turns the returned JSON array into the ball list and the shared
 * currentBall. RefreshPage then fills the score rows from currentBall, with GetSummary writing the
 * toss, chase or result line and DisplayAnimation playing a four, six or out clip. Polling stops
 * in onStop and onDestroy and starts again in onRestart.
 */
package com.drarelix.scorebuzz.gullycricket;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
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
import okhttp3.TlsVersion;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * State is shared with the inner GullyCurrentOverAsyncTask. getData reads pref, _tournamentId and
 * _matchId on a background thread, and every other field is read and written on the main thread.
 */
public class GullyDigitalScoreboard extends AppCompatActivity {

    /**
     * Read in onCreate for the live flag and in getData for the user id sent with each request.
     */
    SharedPreferences pref;
    LottieAnimationView g_matchAnimation;
    LinearLayoutManager mLinearLayoutManager;
    TextView g_mTeamNameA, g_mTeamNameB, overs, g_mScore, g_mOvers, g_matchSummary, GullySeriesName,
            g_MatchDetails, g_mScore2, g_mOvers2, current_over_text;
    RecyclerView recyclerView;
    ImageView scorebuzz_icon;
    private static final int pageCounter = 0;
    private AdapterCurrentBallText tAdapter;
    /**
     * 0 means the dark theme and 1 the light one. It starts at 0 to match the
     * ChangeThemeMode("dark") call in onCreate. DisplayAnimation uses it to pick white or black
     * clips, and refreshCurrentOver passes it to each new adapter.
     */
    int toggle_Color = 0;
    /**
     * Match identity comes from intent extras in onCreate and is passed on to the menu and
     * back-arrow screens. The exceptions are the winner fields, which GetSummary overwrites, and
     * _inning, which each response replaces. _overs is the innings length in overs and is parsed
     * as an int wherever balls left or the end of an innings are worked out.
     */
    String
            _tournamentId, _tournamentName, _matchId, _teamAId, _teamBId,
            _teamAName, _teamBName, _winnerTeamId, _winnerTeamName, _winnerSummary,
            _manOfTheMatchId, _manOfTheMatchName, _inning, _overs, _match_status;
    LinearLayout linear1, linear2, linear3;
    ImageView g_ShareMatch;

    /**
     * Backing list for tAdapter. It holds one entry per element of the latest response, except
     * entries at ball 0 with no runs, and it is cleared and refilled on the main thread.
     */
    private final List<ModelCurrentBall> currentBallList = new ArrayList<>();
    /**
     * Latest delivery, filled from the last element of each response. RefreshPage and GetSummary
     * read its run, wicket and first-innings totals from here, so it must be set before either of
     * them runs.
     */
    public ModelCurrentBall currentBall = new ModelCurrentBall();
    /**
     * GetSummary sets IsMatchResult to false at the start of each second-innings summary and to
     * true only for a win or a draw. RefreshPage sets _isOverCompleteofInnings once the second
     * innings reaches the full overs.
     */
    boolean _isOverCompleteofInnings = false, IsMatchResult = false;
    /**
     * Null until reload first runs. The removeCallbacksAndMessages calls in onStop and onDestroy
     * sit in try blocks that absorb that case.
     */
    Handler handler = null;
    /**
     * Ball-of-over number from the previous refresh. DisplayAnimation compares it with the new
     * number, so a clip plays once per new ball and not on every two-second poll of the same ball.
     */
    int prev_ball = 0;
    boolean _showAnimation = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup sits in one try block, so a failure at any step quietly leaves the later views
        // unbound and the later listeners unset.
        try {
            setContentView(R.layout.a_activity_gully_digital_scoreboard);
            recyclerView = findViewById(R.id.rv_currentover);
            pref = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);

            // Extras missing from the intent come back from getStringExtra as null and are passed
            // along as they are.
            Intent intent = getIntent();
            _tournamentId = intent.getStringExtra("tournamentId");
            _tournamentName = intent.getStringExtra("tournamentName");
            _matchId = intent.getStringExtra("matchId");
            _teamAId = intent.getStringExtra("teamAId");
            _teamBId = intent.getStringExtra("teamBId");

            _teamAName = intent.getStringExtra("teamAName");
            _teamBName = intent.getStringExtra("teamBName");
            _inning = intent.getStringExtra("inning");
            _winnerTeamId = intent.getStringExtra("winnerId");
            _manOfTheMatchId = intent.getStringExtra("manOfTheMatchId");
            _manOfTheMatchName = intent.getStringExtra("manOfTheMatchName");
            _winnerTeamName = intent.getStringExtra("winnerTeamName");
            _winnerSummary = intent.getStringExtra("winnerSummary");
            _overs = intent.getStringExtra("Overs");
            _match_status = intent.getStringExtra("match_status");

            linear1 = findViewById(R.id.linear1);
            linear2 = findViewById(R.id.linear2);

            GullySeriesName = findViewById(R.id.GullySeriesName);
            GullySeriesName.setText(_tournamentName);
            scorebuzz_icon = findViewById(R.id.scorebuzz_icon);
            g_ShareMatch = findViewById(R.id.g_ShareMatch);
            g_ShareMatch.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {

                        // The shared text carries only the match id; no image or link is attached.
                        String _message = "Gully Cricket, Match ID: " + _matchId;


                        // The second setType replaces the first, so the intent goes out as
                        // text/plain. setPackage limits delivery to that one app.
                        Intent whatsappIntent = new Intent();
                        whatsappIntent.setType("image/*");
                        whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        whatsappIntent.setAction(Intent.ACTION_SEND);
                        whatsappIntent.setType("text/plain");
                        whatsappIntent.putExtra(Intent.EXTRA_TEXT, _message);
                        whatsappIntent.setPackage("com.whatsapp");
                        whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // If that app is not installed, startActivity throws
                        // ActivityNotFoundException and a short toast is shown instead.
                        try {
                            startActivity(whatsappIntent);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(GullyDigitalScoreboard.this, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {

                    }
                }
            });

            // Read only once here, so the live badge does not change while polling. Only "1" shows
            // it; any other value, or a missing key with its default of "0", hides it.
            String live_status = pref.getString("GULLY_MATCH_STATUS", "0");
            LottieAnimationView g_live = findViewById(R.id.g_live);
            if (live_status.equalsIgnoreCase("1")) {
                g_live.setVisibility(View.VISIBLE);
            } else {
                g_live.setVisibility(View.GONE);
            }

            final ImageView menuList = findViewById(R.id.menuList);
            menuList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    try {
                        // The items use ids 1 to 5, which the switch below maps to screens.
                        PopupMenu popup = new PopupMenu(getApplicationContext(), view);
                        popup.getMenu().add(Menu.NONE, 1, 1, "Versus");
                        popup.getMenu().add(Menu.NONE, 2, 2, "Scoreboard");
                        popup.getMenu().add(Menu.NONE, 3, 3, "Winner");
                        popup.getMenu().add(Menu.NONE, 4, 4, "Match Summary");
                        popup.getMenu().add(Menu.NONE, 5, 5, "Comments");
                        popup.show();

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                try {
                                    Intent intent = null;
                                    // Any other id returns false, so the click is left unhandled.
                                    switch (item.getItemId()) {
                                        case 1:
                                            intent = new Intent(GullyDigitalScoreboard.this, GullyDigitalVersus.class);
                                            break;
                                        case 2:
                                            intent = new Intent(GullyDigitalScoreboard.this, GullyDigitalScoreboard.class);
                                            break;
                                        case 3:
                                            intent = new Intent(GullyDigitalScoreboard.this, GullyDigitalWinner.class);
                                            break;
                                        case 4:
                                            intent = new Intent(GullyDigitalScoreboard.this, GullyDigitalSummary.class);
                                            break;
                                        case 5:
                                            intent = new Intent(GullyDigitalScoreboard.this, GullyDigitalComments.class);
                                            break;
                                        default:
                                            return false;
                                    }
                                    // Every target gets the same extras this screen received,
                                    // except inning, which only the back arrow forwards.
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
                                    // FLAG_ACTIVITY_NEW_TASK followed by finish() replaces this
                                    // screen instead of stacking on top of it. Choosing Scoreboard
                                    // therefore restarts this activity from onCreate, with theme,
                                    // grid and polling set up fresh, while finishing stops the old
                                    // polling through onStop and onDestroy.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    finish();
                                } catch (Exception e) {

                                }
                                return true;
                            }
                        });


                    } catch (Exception e) {
                    }

                }
            });

            final ImageView _mode = findViewById(R.id.mode);
            _mode.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Each tap flips between the two themes. The ball grid picks up the new
                        // value only when refreshCurrentOver builds a new adapter after the next
                        // successful fetch, and DisplayAnimation reads it for the next clip.
                        if (toggle_Color == 0) {
                            toggle_Color = 1;
                            ChangeThemeMode("light");
                        } else {
                            toggle_Color = 0;
                            ChangeThemeMode("dark");
                        }
                    } catch (Exception ignored) {
                    }
                }
            });

            // These lookups must come before ChangeThemeMode and the first refresh, since both set
            // text or colors on these views.
            GullySeriesName = findViewById(R.id.GullySeriesName);
            g_MatchDetails = findViewById(R.id.g_MatchDetails);
            g_mScore = findViewById(R.id.g_mScore);
            g_mOvers = findViewById(R.id.g_mOvers);
            g_mScore2 = findViewById(R.id.g_mScore2);
            g_mOvers2 = findViewById(R.id.g_mOvers2);
            g_matchSummary = findViewById(R.id.g_matchSummary);
            g_mTeamNameA = findViewById(R.id.g_mTeamNameA);
            g_mTeamNameB = findViewById(R.id.g_mTeamNameB);
            g_matchAnimation = findViewById(R.id.g_matchAnimation);

            // Applies the dark theme to match toggle_Color's starting value of 0, then binds the
            // still-empty list to the grid and starts polling. The first fetch runs about 2000 ms
            // later.
            ChangeThemeMode("dark");
            refreshCurrentOver();
            reload();

            final ImageView backarrow = findViewById(R.id.backarrow);
            backarrow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Unlike the menu, this path does not call finish, so this screen is kept.
                        // Its polling halts in onStop and is scheduled again in onRestart if the
                        // user returns.
                        Intent i = new Intent(GullyDigitalScoreboard.this, GullyMatchesViewAll.class);
                        i.putExtra("tournamentId", _tournamentId);
                        i.putExtra("tournamentName", _tournamentName);
                        i.putExtra("matchId", _matchId);
                        i.putExtra("teamAId", _teamAId);
                        i.putExtra("teamBId", _teamBId);
                        i.putExtra("inning", _inning);
                        i.putExtra("teamAName", _teamAName);
                        i.putExtra("teamBName", _teamBName);
                        i.putExtra("Overs", _overs);
                        i.putExtra("winnerId", _winnerTeamId);
                        i.putExtra("manOfTheMatchId", _manOfTheMatchId);
                        i.putExtra("manOfTheMatchName", _manOfTheMatchName);
                        i.putExtra("winnerTeamName", _winnerTeamName);
                        i.putExtra("winnerSummary", _winnerSummary);
                        i.putExtra("match_status", _match_status);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        // Polling is not started here; onCreate and onRestart are the only places that call
        // reload.
        try {
            super.onResume();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Polling stopped in onStop starts again when the user comes back to this screen.
        reload();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // The pending tick is dropped while the screen is not visible, so no request or
            // alert runs in the background. onRestart schedules it again.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Clears any tick still pending, so the runnable, which holds a reference to this
            // activity, stops rescheduling after the screen is gone.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception ignored) {
        }
    }

    public void reload() {
        try {
            // A Handler built without a Looper uses the calling thread's Looper. Every caller here
            // runs on the main thread, so each tick, and the task it starts, begins there.
            handler = new Handler();

            // This polls every 2000 ms. Each tick clears the ball list, starts one fetch and
            // schedules the next tick, so polling continues until onStop or onDestroy removes the
            // pending callbacks.
            handler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        currentBallList.clear();
                        // Each tick creates a fresh task instance, because an AsyncTask can be
                        // executed only once.
                        if (Constants.isNetworkAvailable(GullyDigitalScoreboard.this)) {
                            new GullyDigitalScoreboard.GullyCurrentOverAsyncTask(GullyDigitalScoreboard.this).execute();
                        } else {
                            Constants.internetAlert(GullyDigitalScoreboard.this);
                        }
                        // The next tick is scheduled even without a network, so the alert repeats
                        // on every tick while offline. Each call creates a new Handler, and the
                        // field always holds the one with the pending post, which onStop and
                        // onDestroy clear.
                        reload();
                    } catch (Exception ignored) {
                    }
                }
            }, 2000);
        } catch (Exception ignored) {
        }
    }

    private void ChangeThemeMode(String strMode) {
        try {
            // Views are looked up again on every call. linear3, overs and current_over_text are
            // bound only here.
            LinearLayout layout = findViewById(R.id.linear_scoreboard);
            linear1 = findViewById(R.id.linear1);
            linear2 = findViewById(R.id.linear2);
            linear3 = findViewById(R.id.linear3);
            overs = findViewById(R.id.overs);
            current_over_text = findViewById(R.id.current_over_text);
            ImageView _linewhite1 = findViewById(R.id.linewhite1);
            ImageView _linewhite2 = findViewById(R.id.linewhite2);

            // Portrait uses the larger panel for linear1.
            int orientation = getResources().getConfiguration().orientation;
            switch (strMode) {
                // The light theme draws black panels with light-colored score and team text, and
                // gives the summary and current-over label the dark color. The dark theme below
                // swaps each of these text colors and uses other panel drawables. Any other string
                // matches no case and changes nothing.
                case "light":

                    layout.setBackgroundColor(getResources().getColor(R.color.digital_linear_light));

                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        linear1.setBackgroundResource(R.drawable.blackpanelbig);
                    } else {
                        linear1.setBackgroundResource(R.drawable.blackpanel);
                    }
                    linear2.setBackgroundResource(R.drawable.blackpanel);
                    linear3.setBackgroundResource(R.drawable.blackpanel);
                    _linewhite1.setBackgroundResource(R.drawable.linewhite);
                    _linewhite2.setBackgroundResource(R.drawable.linewhite);

                    g_mScore.setTextColor(getResources().getColor(R.color.digital_light));
                    g_mOvers.setTextColor(getResources().getColor(R.color.digital_light));
                    g_mScore2.setTextColor(getResources().getColor(R.color.digital_light));
                    g_mOvers2.setTextColor(getResources().getColor(R.color.digital_light));
                    g_matchSummary.setTextColor(getResources().getColor(R.color.digital_dark));
                    overs.setTextColor(getResources().getColor(R.color.digital_light));
                    g_mTeamNameA.setTextColor(getResources().getColor(R.color.digital_light));
                    g_mTeamNameB.setTextColor(getResources().getColor(R.color.digital_light));
                    scorebuzz_icon.setBackgroundResource(R.drawable.g_poweredbyscorebuzz);
                    current_over_text.setTextColor(getResources().getColor(R.color.digital_dark));

                    break;
                case "dark":

                    layout.setBackgroundColor(getResources().getColor(R.color.digital_linear_dark));

                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        linear1.setBackgroundResource(R.drawable.whitepanelbig);
                    } else {
                        linear1.setBackgroundResource(R.drawable.g_digital_commentarybg);
                    }

                    linear2.setBackgroundResource(R.drawable.g_digital_commentarybg);
                    linear3.setBackgroundResource(R.drawable.g_digital_commentarybg);

                    _linewhite1.setBackgroundResource(R.drawable.g_linebetween);
                    _linewhite2.setBackgroundResource(R.drawable.g_linebetween);


                    g_mScore.setTextColor(getResources().getColor(R.color.digital_dark));
                    g_mScore2.setTextColor(getResources().getColor(R.color.digital_dark));
                    g_mOvers2.setTextColor(getResources().getColor(R.color.digital_dark));
                    g_mOvers.setTextColor(getResources().getColor(R.color.digital_dark));
                    g_matchSummary.setTextColor(getResources().getColor(R.color.digital_light));
                    overs.setTextColor(getResources().getColor(R.color.digital_dark));

                    g_mTeamNameA.setTextColor(getResources().getColor(R.color.digital_dark));
                    g_mTeamNameB.setTextColor(getResources().getColor(R.color.digital_dark));

                    scorebuzz_icon.setBackgroundResource(R.drawable.g_scorebuzz_white);
                    current_over_text.setTextColor(getResources().getColor(R.color.digital_light));
                    break;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds the line shown under the score. _stage "1" is the first innings and "2" the chase,
     * and _status picks the case, with "1" meaning play is still running. Runs and wickets come
     * from currentBall, not from the parameters. Any parse failure, such as a non-numeric _overs,
     * ends in the catch and returns whatever text was set so far, often empty.
     */
    private String GetSummary(String _stage, String _status, String TeamAName, String TeamBName, int _over, int _ball) {
        String SummaryText = "";
        int _strike = 0;
        try {
            // In the first innings only status "1" produces text, naming team A as the side
            // batting; any other status gives an empty line.
            if (_stage.equalsIgnoreCase("1")) {
                int storeRuns = Integer.parseInt(currentBall.getTotalRuns());
                int storeWickets = Integer.parseInt(currentBall.getTotalWickets());

                switch (_status) {
                    case "1":
                        _strike = 0;
                        break;
                    default:
                        _strike = -1;
                        break;
                }

                switch (_strike) {
                    case 0:
                        SummaryText = String.format("%s chose to bat", TeamAName);
                        break;
                    default:
                        SummaryText = "";
                        break;
                }
            }
            if (_stage.equalsIgnoreCase("2")) {
                // The target is one more than the first-innings total. For example, 120 in the
                // first innings sets a target of 121, and with 100 scored in the chase the need is
                // 21. The clamp below keeps the need from going under 0.
                int _inning1TargetRuns = Integer.parseInt(currentBall.getInning1TotalRuns()) + 1;
                int _inning1Wickets = Integer.parseInt(currentBall.getInning1TotalWickets());
                int inning2Runs = Integer.parseInt(currentBall.getTotalRuns());
                int inning2Wickets = Integer.parseInt(currentBall.getTotalWickets());
                int _needRuns = _inning1TargetRuns - inning2Runs;
                int _wicketSub = 10 - inning2Wickets;
                _needRuns = _needRuns < 0 ? 0 : _needRuns;
                String _needBallsBefString, _needBallsString;
                int _needBallsBef, _needBalls;
                // Balls left are built as an "overs.balls" number and turned into a count by
                // GetBallCount. With _overs "10", over 4 ball 3 gives 10 - 5 = 5 whole overs and 6
                // - 3 = 3 balls, so 5.3, which is 33 balls. Over 4 ball 0 gives 6 and 0, so 6.0,
                // which is 36 balls.
                _needBallsBef = _ball == 0 ? (Integer.parseInt(_overs) - (_over + 1) + 1) : (Integer.parseInt(_overs) - (_over + 1));
                _needBalls = _ball == 0 ? 0 : (6 - _ball);
                _needBallsBefString = String.valueOf(_needBallsBef);
                _needBallsString = String.valueOf(_needBalls);

                double _totalNeedBalls = Double.parseDouble(_needBallsBefString + "." + _needBallsString);
                // Wickets in hand, out of ten and clamped at 0, are the margin when team B wins.
                _wicketSub = 10 - inning2Wickets;
                _wicketSub = _wicketSub < 0 ? 0 : _wicketSub;
                IsMatchResult = false;
                switch (_status) {
                    case "winnerA":
                        _strike = 1;
                        break;
                    case "winnerB":
                        _strike = 2;
                        break;
                    case "draw":
                        _strike = 3;
                        break;
                    case "1":
                        _strike = 0;
                        break;
                    default:
                        _strike = -1;
                        break;
                }
                switch (_strike) {
                    case 1:
                        // For example, a need of 21 when the overs run out prints "won by 20
                        // runs".
                        SummaryText = TeamAName + " won by " + (_needRuns - 1) + " runs";
                        _winnerTeamId = _teamAId;
                        _winnerTeamName = TeamAName;
                        _winnerSummary = SummaryText;
                        IsMatchResult = true;
                        break;
                    case 2:
                        // For example, 3 wickets down prints "won by 7 wickets".
                        SummaryText = TeamBName + " won by " + _wicketSub + " wickets";
                        _winnerTeamId = _teamBId;
                        _winnerTeamName = TeamBName;
                        _winnerSummary = SummaryText;
                        IsMatchResult = true;
                        break;
                    // While the chase is still live, the winner fields are filled in for team A
                    // with the current lead (the need less one) as the margin. IsMatchResult stays
                    // false here.
                    case 0:
                        // With the numbers above, this reads "Need", "21 runs in" and "33 balls"
                        // on three lines.
                        SummaryText = "Need\n" + _needRuns + " runs in\n" + GetBallCount(_totalNeedBalls) + " balls";
                        _winnerTeamId = _teamAId;
                        _winnerTeamName = TeamAName;
                        _winnerSummary = TeamAName + " won by " + (_needRuns - 1) + " runs";
                        break;
                    case 3:
                        // A draw sets the winner id and name to empty strings.
                        SummaryText = " Match Draw";
                        _winnerTeamId = "";
                        _winnerTeamName = "";
                        _winnerSummary = " Match Draw";
                        IsMatchResult = true;
                        break;
                }
            }

        } catch (Exception ignored) {
        }
        return SummaryText;
    }

    /**
     * Shows at most one clip per new ball. When _ball differs from prev_ball, status 0 with 6 or 4
     * runs plays the six or four clip, and status 1 plays the out clip; each of these hides the
     * summary text. Clip color follows toggle_Color, with the white files used for the light
     * theme.
     */
    private void DisplayAnimation(int _currentBallStatus, int _run, int _ball) {
        try {
            if (prev_ball != _ball) {
                prev_ball = _ball;
                _showAnimation = true;
            } else {
                _showAnimation = false;
            }
            // Reset first, so a repeated poll of the same ball, or an ordinary delivery, puts the
            // summary back in place of the last clip.
            g_matchSummary.setVisibility(View.VISIBLE);
            g_matchAnimation.setVisibility(View.GONE);
            if (_showAnimation) {
                if (_currentBallStatus == 0) {
                    if (_run == 6) {
                        g_matchSummary.setVisibility(View.GONE);
                        if (toggle_Color == 1) {
                            g_matchAnimation.setAnimation(R.raw.sixwhite);
                        } else {
                            g_matchAnimation.setAnimation(R.raw.sixblack);
                        }
                        g_matchAnimation.setVisibility(View.VISIBLE);
                    }
                    if (_run == 4) {
                        g_matchSummary.setVisibility(View.GONE);
                        if (toggle_Color == 1) {
                            g_matchAnimation.setAnimation(R.raw.fourwhite);
                        } else {
                            g_matchAnimation.setAnimation(R.raw.fourblack);
                        }
                        g_matchAnimation.setVisibility(View.VISIBLE);
                    }
                }
                if (_currentBallStatus == 1) {
                    g_matchSummary.setVisibility(View.GONE);
                    if (toggle_Color == 1) {
                        g_matchAnimation.setAnimation(R.raw.outwhite);
                    } else {
                        g_matchAnimation.setAnimation(R.raw.outblack);
                    }
                    g_matchAnimation.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Redraws the score rows and the summary from model, which onPostExecute passes in as
     * currentBall. In the first innings the top row shows team A's live score and the second row
     * shows team B as yet to play. In the second innings the rows swap: team B's live score is on
     * top and team A's first-innings total is below it.
     */
    private void RefreshPage(ModelCurrentBall model) {
        try {
            int _inning = Integer.parseInt(model.getInning());
            int _runs = Integer.parseInt(model.getTotalRuns());
            int _BallOfOver = Integer.parseInt(model.getBallOfOver());
            int _runsOftheBall = Integer.parseInt(model.getRunsOfBalls());
            DisplayAnimation(Integer.parseInt(model.getCurrentBallStatus()), _runsOftheBall, _BallOfOver);
            // Overs bowled, for display. Ball 6 closes the over, so over 4 ball 6 shows 5.0, while
            // over 4 ball 3 shows 4.3.
            double ballDisplay = _BallOfOver == 6 ? (Double.parseDouble(model.getCurrentOver()) + 1) : Double.parseDouble(model.getCurrentOver() + "." + model.getBallOfOver());
            if (_inning == 1) {
                g_mScore.setText(model.getTotalRuns() + "/" + model.getTotalWickets());
                g_mOvers.setText(" (" + ballDisplay + "/" + _overs + ")");
                g_matchSummary.setText(_teamBName + " are bowling");
                // With stage "1" and status "1", GetSummary returns "<team A> chose to bat", and
                // that is the text left on screen.
                g_matchSummary.setText(GetSummary("1", "1", _teamAName, _teamBName, Integer.parseInt(model.getCurrentOver()), _BallOfOver));
                g_mTeamNameA.setText(_teamAName);
                g_mScore2.setText("0/0");
                g_mOvers2.setText("  Yet to Play");
                g_mTeamNameB.setText(_teamBName);
            } else {
                // These are read from currentBall rather than from model; the two are the same
                // object when the call comes from onPostExecute.
                int inning1Runs = Integer.parseInt(currentBall.getInning1TotalRuns());
                int inning2Runs = Integer.parseInt(currentBall.getTotalRuns());
                int inning1Wickets = Integer.parseInt(currentBall.getInning1TotalWickets());
                int inning2Wickets = Integer.parseInt(currentBall.getTotalWickets());
                g_mScore.setText(model.getTotalRuns() + "/" + model.getTotalWickets());
                g_mOvers.setText(" (" + ballDisplay + "/" + _overs + ")");
                g_matchSummary.setText(GetSummary("2", "1", _teamAName, _teamBName, Integer.parseInt(model.getCurrentOver()), _BallOfOver));
                g_mTeamNameA.setText(_teamBName);
                g_mScore2.setText(inning1Runs + "/" + inning1Wickets);
                g_mOvers2.setText("0.0");
                g_mTeamNameB.setText(_teamAName);
                String _needBallsBef, _needBallsAfter;
                int _needBalls;
                int _inning1TargetRuns = inning1Runs + 1;
                _needBalls = _BallOfOver == 0 ? (Integer.parseInt(_overs) - (Integer.parseInt(model.getCurrentOver()) + 1) + 1) : (Integer.parseInt(_overs) - (Integer.parseInt(model.getCurrentOver()) + 1));
                _needBallsBef = String.valueOf(_needBalls);
                _needBalls = _BallOfOver == 0 ? 0 : (6 - _BallOfOver);
                _needBallsAfter = String.valueOf(_needBalls);
                double totalNeedBalls = Double.parseDouble(_needBallsBef + "." + _needBallsAfter);
                double needRuns = _inning1TargetRuns - inning2Runs;
                GetBalls(totalNeedBalls);
                if (_runs != 0 || ballDisplay != 0) {
                    try {
                        GetBalls(ballDisplay);
                    } catch (Exception ignored) {
                    }
                }
                // Once the chase reaches the target, the result line is shown at once, before the
                // overs run out, and needRuns is pinned to 0 for the checks below.
                if (needRuns <= 0) {
                    try {
                        g_matchSummary.setText(GetSummary("2", "winnerB", _teamAName, _teamBName, Integer.parseInt(model.getCurrentOver()), _BallOfOver));
                    } catch (Exception ignored) {
                    }
                    needRuns = 0;
                }

                // The innings ends when the displayed overs equal _overs, for example 10.0 against
                // "10" after ball 6 of over 9. With a target of 121, a score of 120 leaves a need
                // of 1, which is a tie and shows the draw line. A score of 121 or more shows team
                // B's win. A score of 110 leaves a need of 11 and shows team A winning by 10 runs.
                if (ballDisplay == Integer.parseInt(_overs)) {
                    _isOverCompleteofInnings = true;
                    if (needRuns == 1) {
                        g_matchSummary.setText(GetSummary("2", "draw", _teamAName, _teamBName, Integer.parseInt(model.getCurrentOver()), _BallOfOver));
                    } else {
                        if (needRuns <= 0) {
                            g_matchSummary.setText(GetSummary("2", "winnerB", _teamAName, _teamBName, Integer.parseInt(model.getCurrentOver()), _BallOfOver));
                        } else {
                            g_matchSummary.setText(GetSummary("2", "winnerA", _teamAName, _teamBName, Integer.parseInt(model.getCurrentOver()), _BallOfOver));
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Each call builds a fresh adapter over currentBallList with the current toggle_Color, which
     * is how a theme change reaches the ball views.
     */
    private void refreshCurrentOver() {
        try {
            tAdapter = new AdapterCurrentBallText(currentBallList, GullyDigitalScoreboard.this, toggle_Color);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(GullyDigitalScoreboard.this, LinearLayoutManager.HORIZONTAL, false));
            // Six columns place six entries in each row.
            recyclerView.setLayoutManager(new GridLayoutManager(GullyDigitalScoreboard.this, 6));
            recyclerView.setAdapter(tAdapter);
        } catch (Exception ignored) {
        }
    }

    // Converts "overs.balls" into overs as a fraction (balls / 6)
    private double GetBalls(double _balls) {
        // The value is first formatted to one decimal place with Locale.US, so the separator is
        // always a dot. 4.3 then splits into 4 and 3 and gives 4 + 3/6 = 4.5. A parse failure
        // returns 0.
        double _ball = 0;
        try {
            double _a = 0;
            double _b = 0;
            String[] _ballCount = ("" + String.format(Locale.US, "%.1f", _balls)).split("\\.");
            _a = Double.parseDouble(_ballCount[0]);
            _b = Double.parseDouble(_ballCount[1]);
            _ball = _a + (_b / 6);
        } catch (Exception ignored) {
        }
        return _ball;
    }

    // Converts "overs.balls" into a total number of balls
    private int GetBallCount(double _balls) {
        // Uses the same formatting and split as GetBalls, but returns whole overs times six plus
        // the balls: 5.3 gives 33 and 6.0 gives 36. A parse failure returns 0.
        int _ball = 0;
        try {
            String _a;
            String _b;
            String[] _ballCount = ("" + String.format(Locale.US, "%.1f", _balls)).split("\\.");
            _a = _ballCount[0];
            _b = _ballCount[1];
            _ball = (Integer.parseInt(_a) * 6) + Integer.parseInt(_b);
        } catch (Exception ignored) {
        }
        return _ball;
    }

    /**
     * Runs one fetch of the match's deliveries. doInBackground calls getData off the main thread,
     * and onPostExecute parses the result and updates the list, currentBall and the views on the
     * main thread. As an inner class it reads and writes the activity's fields directly, and its
     * constructor argument is not stored.
     */
    class GullyCurrentOverAsyncTask extends AsyncTask<Void, Void, String> {
        /**
         * Replaced by a newly built client on every getData call.
         */
        OkHttpClient client;

        public GullyCurrentOverAsyncTask(Activity activity) {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String response = getData();
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ModelCurrentBall model;
            // A null result means the request failed in getData and ends in the toast at the
            // bottom; a parse failure below ends in the toast in the catch.
            if (result != null) {
                try {
                    JSONArray jsonarray = new JSONArray(result);
                    // An empty array changes nothing on screen.
                    if (jsonarray.length() != 0) {
                        currentBallList.clear();
                        model = new ModelCurrentBall();
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsonObject = jsonarray.getJSONObject(i);
                            // The values from these two parses are not kept, but a non-numeric
                            // value still throws and sends the whole response to the catch.
                            Integer.parseInt(jsonObject.getString("current_over"));
                            int ballofover = Integer.parseInt(jsonObject.getString("ball_of_over"));
                            Integer.parseInt(jsonObject.getString("total_runs"));
                            int RunsofBalls = Integer.parseInt(jsonObject.getString("runs_of_balls"));
                            // Skip entries that are ball 0 with no runs
                            boolean condition = (ballofover == 0) & (RunsofBalls == 0);
                            if (!condition) {
                                // Fields come from the JSON entry, except the tournament name, the
                                // inning and the two team names, which come from the activity. The
                                // batting name is always team A's and the bowling name always team
                                // B's, whatever ids the entry carries.
                                model = new ModelCurrentBall();
                                model.setMatchId(jsonObject.getString("match_id"));
                                model.setTournamentId(jsonObject.getString("tournament_id"));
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
                            // The last element becomes currentBall even when it was skipped above.
                            // Its inning replaces _inning for later polls and for the back arrow's
                            // extras.
                            if (i == jsonarray.length() - 1) {
                                currentBall.setMatchId(_matchId);
                                currentBall.setTournamentId(_tournamentId);
                                currentBall.setTournamentName(_tournamentName);
                                _inning = jsonObject.getString("inning");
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
                        }
                        // The order matters here: the list is complete before the notify, and
                        // currentBall is fully set before RefreshPage reads its totals.
                        // refreshCurrentOver then rebinds the grid with a new adapter.
                        tAdapter.notifyDataSetChanged();
                        RefreshPage(currentBall);
                        refreshCurrentOver();
                    }
                } catch (Exception e) {
                    FancyToast.makeText(GullyDigitalScoreboard.this, "Something went wrong. Please try again", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                }
            } else {
                FancyToast.makeText(GullyDigitalScoreboard.this, "Something went wrong. Please try again!", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
            }
        }

        public String getData() {

            String response = null;
            try {
                // Connections are limited to TLS 1.2 with the three listed AES-128-GCM suites. If
                // the server offers none of them, the call throws, the inner catch leaves response
                // null, and onPostExecute shows the failure toast.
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


                // The form carries the stored user id, or "0" if none is saved, plus the
                // tournament and match ids from the intent.
                FormBody formBody = new FormBody.Builder()
                        .add("id", pref.getString(Constants.USER_ID, "0"))
                        .add("tournamentId", _tournamentId)
                        .add("matchId", _matchId)
                        .build();
                Request request = new Request.Builder()
                        .url(Constants.BASE_URL + "api/AA_GullyGetCurrentBallDisplay.php")
                        .post(formBody)
                        .build();
                try {
                    // The body is returned as text whatever the HTTP status; a body that is not a
                    // JSON array fails in onPostExecute and shows a toast.
                    response = client.newCall(request).execute().body().string();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            } catch (Exception ex) {
                // Errors while building the client or the request return null.
                System.out.println("Exception " + ex.toString());
                return null;
            }

        }
    }
}
