/*
 * Records how a batter was dismissed and posts that ball to the server. The ball state arrives as
 * string extras. Most out buttons send a fixed status number at once through AddWicket. Run out,
 * stumped and hit wicket first open ShowExtrasPopup, where the scorer picks runs, an extra through
 * SelectButton, and whether the ball counts; its confirm handler then builds the ball. Both paths
 * move to the next ball position, add one wicket and hand the numbers to
 * GullyAddCurrentBallAsyncTask, which posts them in the background and reopens GullyScorer on
 * success. SetAllKeyControls locks the out buttons while a popup is open or when no overs remain.
 */
package com.drarelix.scorebuzz.gullycricket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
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
import okhttp3.Response;
import okhttp3.TlsVersion;

import org.json.JSONObject;

/**
 * Every value comes in as a string extra and stays a string. It is parsed to int only when a ball
 * is built, so a missing or non-numeric extra makes that send stop inside its catch with no
 * request made.
 */
public class GullyScorerPopUpOutHow extends AppCompatActivity {
    /**
     * These identify the tournament, match, innings and teams. teamA is sent as the batting team
     * and teamB as the bowling team, and these are the values handed back to GullyScorer.
     */
    String _tournamentId,_tournamentName,_overs,_matchId,_inning,_teamAId, _teamBId,_teamAName, _teamBName,_totalOvers,_currentOver;
    /**
     * These describe the last recorded ball and the innings totals. _ball_of_over runs from 1 to
     * 6, and _is_over_complete is "1" after the sixth ball; the over-advance checks in both send
     * paths test exactly that pair.
     */
    String _ball_of_over,_runs_of_balls,_current_ball_status,_is_ball_counted,_total_runs,_total_wicket,_is_over_complete,_inning1_runs,_inning1_wickets,_inning1_overs,_match_status;
    SharedPreferences pref;
    ImageButton out_bowled,out_caught,out_lbw,out_runout,out_caughtbehind,out_caughtandbowled,out_stumpedout,out_hitwicket,out_hittheballtwice,out_boxout,out_retiredout,out_timedout;
    /**
     * _selectOut is set when a popup opens: 1 run out, 2 stumped, 3 hit wicket. _selectButton is
     * set by SelectButton: 0 no extra, 1 bye, 2 wide, 3 no ball, 4 leg bye. The confirm handler
     * combines the two into the status number it sends.
     */
    int _selectButton = 0,_selectOut=0;

    private final List<ModelCurrentBall> currentBallList = new ArrayList<>();
    /**
     * These point at the views of the popup now open. They are reassigned on each ShowExtrasPopup
     * call, so SelectButton always restyles the popup that is on screen.
     */
    ImageView g_legBye_notselected_runout,g_wideBall_notselected_runout,g_noBall_notselected_runout,g_bye_notselected_runout;
    /**
     * These are the runs the chosen extra adds on its own: 1 for wide or no ball, 0 for bye or leg
     * bye. Both the spinner listener and SelectButton add this value to the spinner's runs.
     */
    int _defaultRuns =0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_gully_scorer_outhow_popup);
        // All view lookups and listeners are set up inside one try. An exception here leaves the
        // remaining buttons without listeners and is not reported.
        try {
            // getData reads these preferences later, on the background thread.
            pref = getSharedPreferences(Constants.PREFS_NAME, GullyScorerPopUpOutHow.MODE_PRIVATE);
            Intent intent = getIntent();
            _tournamentId = intent.getStringExtra("tournamentId");
            _tournamentName = intent.getStringExtra("tournamentName");
            _matchId = intent.getStringExtra("matchId");
            _inning = intent.getStringExtra("inning");
            _teamAId = intent.getStringExtra("teamAId");
            _currentOver = intent.getStringExtra("currentOver");
            _teamBId = intent.getStringExtra("teamBId");
            _teamAName = intent.getStringExtra("teamAName");
            _teamBName = intent.getStringExtra("teamBName");
            _totalOvers = intent.getStringExtra("totalOvers");
            _ball_of_over = intent.getStringExtra("ball_of_over");
            _runs_of_balls = intent.getStringExtra("runs_of_balls");
            _current_ball_status = intent.getStringExtra("current_ball_status");
            _is_ball_counted = intent.getStringExtra("is_ball_counted");
            _total_runs = intent.getStringExtra("total_runs");
            _total_wicket = intent.getStringExtra("total_wicket");
            _is_over_complete = intent.getStringExtra("is_over_complete");
            _inning1_runs = intent.getStringExtra("inning1_runs");
            _inning1_wickets = intent.getStringExtra("inning1_wickets");
            _inning1_overs = intent.getStringExtra("inning1_overs");
            // "Overs" is a separate extra from "totalOvers". It is kept only so the back arrow can
            // hand it back.
            _overs = intent.getStringExtra("Overs");
            _match_status = intent.getStringExtra("match_status");

            // The back arrow rebuilds only the match extras for GullyScorer; no ball-state extras
            // go back. FLAG_ACTIVITY_NEW_TASK is set, and this activity is not finished.
            final ImageView img = (ImageView) findViewById(R.id.backarrow);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent _intent = new Intent(GullyScorerPopUpOutHow.this, GullyScorer.class);
                        _intent.putExtra("tournamentId", _tournamentId);
                        _intent.putExtra("tournamentName", _tournamentName);
                        _intent.putExtra("matchId", _matchId);
                        _intent.putExtra("inning", _inning);
                        _intent.putExtra("teamAId", _teamAId);
                        _intent.putExtra("teamBId", _teamBId);
                        _intent.putExtra("teamAName", _teamAName);
                        _intent.putExtra("teamBName", _teamBName);
                        _intent.putExtra("totalOvers", _totalOvers);
                        _intent.putExtra("Overs", _overs);
                        _intent.putExtra("match_status", _match_status);
                        _intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(_intent);
                    } catch (Exception e) {
                    }
                }
            });

            // These three dismissals need runs, an extra and a counted flag, so they open the
            // popup instead of sending at once.
            out_runout = (ImageButton) findViewById(R.id.out_runout);
            out_runout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ShowExtrasPopup("RUN_OUT");
                    } catch (Exception e) {
                    }
                }
            });

            out_stumpedout = (ImageButton) findViewById(R.id.out_stumpedout);
            out_stumpedout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowExtrasPopup("STUMP_OUT");
                }
            });

            out_hitwicket = (ImageButton) findViewById(R.id.out_hitwicket);
            out_hitwicket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowExtrasPopup("HIT_WICKET");
                }
            });

            // The remaining buttons call AddWicket at once. Each passes a fixed number that
            // reaches the server as current_ball_status with no runs: 6, 7, 8, 14, 15, 26, 27, 28
            // and 29, in the order the buttons appear below.
            out_bowled = (ImageButton) findViewById(R.id.out_bowled);
            out_bowled.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddWicket(6);
                }
            });

            out_caught = (ImageButton) findViewById(R.id.out_caught);
            out_caught.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddWicket(7);
                }
            });

            out_boxout = (ImageButton) findViewById(R.id.out_boxout);
            out_boxout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddWicket(8);
                }
            });

            out_caughtbehind = (ImageButton) findViewById(R.id.out_caughtbehind);
            out_caughtbehind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddWicket(14);
                }
            });

            out_caughtandbowled = (ImageButton) findViewById(R.id.out_caughtandbowled);
            out_caughtandbowled.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddWicket(15);
                }
            });

            out_hittheballtwice = (ImageButton) findViewById(R.id.out_hittheballtwice);
            out_hittheballtwice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddWicket(26);
                }
            });

            out_lbw = (ImageButton) findViewById(R.id.out_lbw);
            out_lbw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddWicket(27);
                }
            });

            out_retiredout = (ImageButton) findViewById(R.id.out_retiredout);
            out_retiredout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AddWicket(28);
                    }catch (Exception e){}
                }
            });

            out_timedout = (ImageButton) findViewById(R.id.out_timedout);
            out_timedout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AddWicket(29);
                    }catch (Exception e){}
                }
            });
        }catch (Exception e){}
    }

    /**
     * Parses the ball state, moves to the next ball position, adds one wicket and no runs, and
     * starts the upload when the network is available; otherwise it shows Constants.internetAlert
     * and sends nothing. The string fields are never updated, so each call works from the ball
     * state this screen was opened with.
     */
    private void AddWicket(int OutType){
        try {
            int TotalOvers = Integer.parseInt(_totalOvers);
            int CurrentOver = Integer.parseInt(_currentOver);
            int BallOfOver = Integer.parseInt(_ball_of_over);
            int IsOverComplete = Integer.parseInt(_is_over_complete);
            int TotalRuns =Integer.parseInt( _total_runs) + 0;
            // The new total is the previous wicket count plus this dismissal.
            int Wickets = Integer.parseInt( _total_wicket)+1;
            int Inning = Integer.parseInt( _inning);
            int IsBallCounted = Integer.parseInt( _is_ball_counted);
            int Inning1Runs =  Integer.parseInt(_inning1_runs);
            int Inning1Wickets = Integer.parseInt( _inning1_wickets);
            int Inning1Overs = Integer.parseInt(_inning1_overs);

            // After ball 6 of a finished over, the wicket falls on ball 1 of the next over. For
            // example, over 3, ball 6, flag 1 becomes over 4, ball 1, flag 0. As in the popup path,
            // an over equal to the total overs has no balls left: the buttons are disabled and
            // nothing is sent. The ball advances whatever _is_ball_counted says, and that value is
            // sent on unchanged.
            if (BallOfOver == 6 && IsOverComplete == 1) {
                BallOfOver = 0;
                CurrentOver = CurrentOver + 1;
                if (CurrentOver == TotalOvers) {
                    SetAllKeyControls(false);
                    return;
                }
            }
            // The position always moves on by one ball here. For example, ball 3 with flag 0
            // becomes ball 4 with flag 0, and ball 5 becomes ball 6 with the flag set to 1.
            BallOfOver = BallOfOver + 1;
            if(BallOfOver == 6)
                IsOverComplete=1;
            else
                IsOverComplete=0;

            if (Constants.isNetworkAvailable(GullyScorerPopUpOutHow.this)) {
                // The arguments follow the constructor order. runs_of_balls is fixed at 0 and
                // current_ball_status is OutType, so total_runs leaves this path unchanged.
                new GullyAddCurrentBallAsyncTask(GullyScorerPopUpOutHow.this
                        , Integer.parseInt(_tournamentId)
                        , Integer.parseInt(_matchId)
                        , Inning
                        , Integer.parseInt(_teamAId)
                        , Integer.parseInt(_teamBId)
                        , TotalOvers
                        , CurrentOver
                        , BallOfOver
                        , 0
                        , OutType
                        , IsBallCounted
                        , TotalRuns
                        , Wickets
                        ,IsOverComplete
                        , Inning1Runs
                        , Inning1Wickets
                        , Inning1Overs).execute();
            } else {
                Constants.internetAlert(GullyScorerPopUpOutHow.this);
            }
        }catch (Exception E){}
    }


    /**
     * Holds one ball's numbers, posts them on a background thread in doInBackground, and handles
     * the reply on the UI thread in onPostExecute. As an inner class, it reads the activity's
     * string fields and preferences directly.
     */
    class GullyAddCurrentBallAsyncTask extends AsyncTask<Void, Void, String> {
        OkHttpClient client;

        /**
         * Each field is copied from the constructor and read only in getData.
         */
        int tournament_id=0,match_id=0,inning=0,batting_team_id=0,bowling_team_id=0,totalOvers=0,currentOver=0,ball_of_over=0;
        int runs_of_balls=0,current_ball_status=0,is_ball_counted=0,total_runs=0,total_wicket=0,is_over_complete=0;
        int inning1_runs=0,inning1_wickets=0,inning1_overs=0;

        /**
         * Every parameter is an int and none is named at the call site, so swapping two of them,
         * such as runs_of_balls and current_ball_status, would still compile and would send the
         * wrong values.
         */
        public GullyAddCurrentBallAsyncTask(Activity activity, int tournament_id, int match_id
                ,int inning, int batting_team_id, int bowling_team_id, int totalOvers, int currentOver, int ball_of_over
                ,int runs_of_balls, int current_ball_status, int is_ball_counted, int total_runs, int total_wicket
                ,int is_over_complete, int inning1_runs, int inning1_wickets, int inning1_overs) {

            this.tournament_id = tournament_id;
            this.match_id = match_id;
            this.inning = inning;
            this.batting_team_id = batting_team_id;
            this.bowling_team_id = bowling_team_id;
            this.totalOvers = totalOvers;
            this.currentOver = currentOver;
            this.ball_of_over = ball_of_over;

            this.runs_of_balls = runs_of_balls;
            this.current_ball_status = current_ball_status;
            this.is_ball_counted = is_ball_counted;
            this.total_runs = total_runs;
            this.total_wicket = total_wicket;
            this.is_over_complete = is_over_complete;

            this.inning1_runs = inning1_runs;
            this.inning1_wickets = inning1_wickets;
            this.inning1_overs = inning1_overs;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // This runs off the UI thread; the returned body, or null, goes to onPostExecute.
            return getData();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    JSONObject jObj = new JSONObject(result);
                    // Any status other than "0", compared ignoring case, counts as success and
                    // reopens the scorer. Status "0", a null result, or a body that is not JSON or
                    // lacks "status" leaves this screen as it is and says that nothing was stored.
                    if (jObj.getString("status").compareToIgnoreCase("0") != 0) {
                        // Only match and team data and the match status are passed back, with
                        // "Overs" carrying _totalOvers, and no ball state is sent. The flag starts a new task
                        // entry, and this activity is not finished here.
                        Intent _intent = new Intent(GullyScorerPopUpOutHow.this, GullyScorer.class);
                        _intent.putExtra("tournamentId",_tournamentId);
                        _intent.putExtra("tournamentName",_tournamentName);
                        _intent.putExtra("matchId",_matchId);
                        _intent.putExtra("teamAId", _teamAId);
                        _intent.putExtra("teamBId",_teamBId);
                        _intent.putExtra("inning",_inning);
                        _intent.putExtra("teamAName", _teamAName);
                        _intent.putExtra("teamBName",_teamBName);
                        _intent.putExtra("Overs", _totalOvers);
                        _intent.putExtra("match_status", _match_status);
                        _intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(_intent);
                        return;
                    }
                }
            } catch (Exception ew) {
            }
            FancyToast.makeText(GullyScorerPopUpOutHow.this, "Something went wrong. Please try again", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
        }


        /**
         * A new client is built on each call and allows only TLS 1.2 with three AES-GCM suites. If
         * the server supports none of them, the handshake throws, the inner catch returns null,
         * and onPostExecute shows the failure toast.
         */
        public String getData() {
            try {
                try {
                    ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                            .tlsVersions(TlsVersion.TLS_1_2)
                            .cipherSuites(
                                    CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                    CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                    CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256).build();

                    client = new OkHttpClient.Builder().connectionSpecs(Collections.singletonList(spec)).build();
                    String _UserInfo_Id = pref.getString(Constants.USER_ID, "0");
                    // tournamentId and matchId come from the activity's strings, not from the
                    // task's int copies. Each other field is its int turned into text with ""+, so
                    // 4 is sent as "4".
                    FormBody body = new FormBody.Builder()
                            .add("tournamentId", _tournamentId)
                            .add("matchId", _matchId)
                            .add("inning", ""+inning)
                            .add("batting_team_id", ""+batting_team_id)
                            .add("bowling_team_id", ""+bowling_team_id)
                            .add("total_overs", ""+totalOvers)
                            .add("current_over", ""+currentOver)
                            .add("ball_of_over", ""+ball_of_over)
                            .add("runs_of_balls", ""+runs_of_balls)
                            .add("current_ball_status", ""+current_ball_status)
                            .add("is_ball_counted", ""+is_ball_counted)
                            .add("total_runs", ""+total_runs)
                            .add("total_wicket", ""+total_wicket)
                            .add("is_over_complete", ""+is_over_complete)
                            .add("inning1_runs", ""+inning1_runs)
                            .add("inning1_wickets", ""+inning1_wickets)
                            .add("inning1_overs", ""+inning1_overs)
                            .build();
                    Request request = new Request.Builder()
                            .url(Constants.BASE_URL + "api/AA_AddCurrentBall.php")
                            .post(body)
                            .build();
                    try {
                        // execute blocks, which is why this runs only from doInBackground. The
                        // body is returned whatever the HTTP status code, so onPostExecute decides
                        // success from the body alone.
                        Response response = client.newCall(request).execute();
                        String jsonData = response.body().string();
                        return jsonData;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Null is returned when the call or the body read throws.
                    return null;
                } catch (Exception e) {
                    System.out.println("Exception " + e.toString());
                }
            } catch (Exception E) {
                System.out.println("Exception " + E);
            }
            return null;
        }
    }


    /**
     * Opens the popup for run out, stumped or hit wicket. Before the popup is shown, this resets
     * _defaultRuns and _selectButton, sets _selectOut, and captures the popup views for the
     * listeners that are attached after it appears. Those listeners keep the run total current,
     * and the confirm listener builds and sends the ball.
     */
    private void ShowExtrasPopup(String outData) {
        try {
            // A two-slot array lets the anonymous listeners change values they capture as final.
            // Slot 0 holds the runs shown, and slot 1 holds the counted flag (1 yes, 0 no).
            final int[] TotalRuns={0,0};
            _defaultRuns =0;
            // A fresh view is inflated each time, so extra highlights from an earlier popup never
            // carry over.
            final View popupView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.a_gully_scorer_outhow_popup_runs, null);
            final TextView g_totalRuns = popupView.findViewById(R.id.g_totalRuns);

            final Spinner spinner = popupView.findViewById(R.id.g_runs);
            String[] items = {"0", "1", "2","3"};
            final ImageButton confirm_runOut = popupView.findViewById(R.id.g_confirm_runout_popup);
            g_legBye_notselected_runout = popupView.findViewById(R.id.g_legBye_notselected_runout);
            g_wideBall_notselected_runout = popupView.findViewById(R.id.g_wideBall_notselected_runout);
            g_noBall_notselected_runout = popupView.findViewById(R.id.g_noBall_notselected_runout);
            g_bye_notselected_runout = popupView.findViewById(R.id.g_bye_notselected_runout);
            final RadioButton rb_yes=popupView.findViewById(R.id.rb_yes);
            final RadioButton rb_no=popupView.findViewById(R.id.rb_no);
            ImageView runout_condition=popupView.findViewById(R.id.runout_condition);

            // Run out allows all four extras and 0 to 3 runs. Stumped and hit wicket hide leg bye
            // and bye, leaving wide and no ball, and allow 0 or 1 run. In each case the popup
            // opens with "yes" checked, so the ball counts by default.
            switch (outData){
                case "RUN_OUT":
                    _selectOut=1;
                    g_legBye_notselected_runout.setVisibility(View.VISIBLE);
                    g_wideBall_notselected_runout.setVisibility(View.VISIBLE);
                    g_noBall_notselected_runout.setVisibility(View.VISIBLE);
                    g_bye_notselected_runout.setVisibility(View.VISIBLE);
                    runout_condition.setBackgroundResource(R.drawable.g_runoutconditionpanel);
                    items = new String[]{"0", "1", "2","3"};
                    rb_yes.setChecked(true);
                    rb_no.setChecked(false);
                    break;
                case "STUMP_OUT":
                    _selectOut=2;
                    g_legBye_notselected_runout.setVisibility(View.GONE);
                    g_wideBall_notselected_runout.setVisibility(View.VISIBLE);
                    g_noBall_notselected_runout.setVisibility(View.VISIBLE);
                    g_bye_notselected_runout.setVisibility(View.GONE);
                    runout_condition.setBackgroundResource(R.drawable.g_stumpoutconditionpanel);
                    items = new String[]{"0", "1"};
                    rb_yes.setChecked(true);
                    rb_no.setChecked(false);
                    break;
                case "HIT_WICKET":
                    _selectOut=3;
                    g_legBye_notselected_runout.setVisibility(View.GONE);
                    g_wideBall_notselected_runout.setVisibility(View.VISIBLE);
                    g_noBall_notselected_runout.setVisibility(View.VISIBLE);
                    g_bye_notselected_runout.setVisibility(View.GONE);
                    runout_condition.setBackgroundResource(R.drawable.g_hitwicketconditionpanel);
                    items = new String[]{"0", "1"};
                    rb_yes.setChecked(true);
                    rb_no.setChecked(false);
                    break;
            }

            // The spinner shows the item list chosen above; its selection is the base run count
            // before any extra is added.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
                    
            _selectButton = 0;
            final LinearLayout linear_outhow = (LinearLayout) findViewById(R.id.linear_outhow);
            // The screen behind is dimmed to 0.1 and its out buttons are off while the popup is
            // open, so no other dismissal is sent or opened over it; only confirm restores them.
            SetAllKeyControls(false);
            linear_outhow.setAlpha((float) 0.1);
            // The window is built focusable and then set non-focusable, touchable inside only.
            // Outside touches are not set to dismiss it, and only the confirm handler calls
            // dismiss.
            final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);
            popupWindow.showAtLocation(linear_outhow, Gravity.CENTER, 0, 0);
            

            // Closes the popup and unlocks the screen behind it before reading any input, then
            // builds the status number, totals and next ball position and starts the upload.
            confirm_runOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                            popupWindow.dismiss();
                            SetAllKeyControls(true);
                            linear_outhow.setAlpha((float) 1.0);

                            
                            if(rb_yes.isChecked())
                                TotalRuns[1]=1;
                            else
                                TotalRuns[1]=0;

                                // The runs are read back from the TextView, which the spinner
                                // listener and SelectButton keep current, so they include the
                                // extra's own run. For example, a wide with spinner "2" shows 3
                                // and sends 3.
                                TotalRuns[0] = Integer.parseInt(g_totalRuns.getText().toString());
                            int RunsOfBall = TotalRuns[0];
                            int IsBallCounted = TotalRuns[1];
                            int TotalOvers = Integer.parseInt(_totalOvers);
                            int CurrentOver = Integer.parseInt(_currentOver);
                            int BallOfOver = Integer.parseInt(_ball_of_over);
                            int IsOverComplete = Integer.parseInt(_is_over_complete);

                            // The base number depends on _selectOut: 9, 16 or 21. A chosen extra
                            // then replaces it; for example, _selectOut 2 with _selectButton 3
                            // goes from 16 to 19, and _selectOut 1 with _selectButton 2 becomes
                            // 11.
                            int OutType = (_selectOut==1) ? 9 : 1;
                            OutType = (_selectOut==2) ? 16 : OutType;
                            OutType = (_selectOut==3) ? 21 : OutType;
                            if(_selectButton != 0) {
                                // Run out combined with bye, wide, no ball or leg bye
                                OutType = (_selectOut==1 && _selectButton==1) ? 10 : OutType;
                                OutType = (_selectOut==1 && _selectButton==2) ? 11 : OutType;
                                OutType = (_selectOut==1 && _selectButton==3) ? 12 : OutType;
                                OutType = (_selectOut==1 && _selectButton==4) ? 13 : OutType;

                                // Stump out combined with bye, wide, no ball or leg bye
                                OutType = (_selectOut==2 && _selectButton==1) ? 17 : OutType;
                                OutType = (_selectOut==2 && _selectButton==2) ? 18 : OutType;
                                OutType = (_selectOut==2 && _selectButton==3) ? 19 : OutType;
                                OutType = (_selectOut==2 && _selectButton==4) ? 20 : OutType;

                                // Hit wicket combined with bye, wide, no ball or leg bye
                                OutType = (_selectOut==3 && _selectButton==1) ? 22 : OutType;
                                OutType = (_selectOut==3 && _selectButton==2) ? 23 : OutType;
                                OutType = (_selectOut==3 && _selectButton==3) ? 24 : OutType;
                                OutType = (_selectOut==3 && _selectButton==4) ? 25 : OutType;
                            }

                            // One wicket is added, and the runs of this ball are added to the
                            // innings total.
                            int Wickets = Integer.parseInt( _total_wicket)+1;
                            int TotalRuns = Integer.parseInt( _total_runs) + RunsOfBall;
                            int Inning = Integer.parseInt( _inning);
                            int Inning1Runs =  Integer.parseInt(_inning1_runs);
                            int Inning1Wickets = Integer.parseInt( _inning1_wickets);
                            int Inning1Overs = Integer.parseInt(_inning1_overs);

                            // Only a counted ball advances the over
                            if (IsBallCounted == 1) {
                                // Example: over 3, ball 6, flag 1 becomes over 4, ball 1, flag 0.
                                // If the total overs is 4, nothing is sent.
                                if (BallOfOver == 6 && IsOverComplete == 1) {
                                    CurrentOver = CurrentOver + 1;
                                    if (CurrentOver == Integer.parseInt(_totalOvers)){
                                        // This locks the buttons again, overriding the unlock done
                                        // at the start of this handler.
                                        SetAllKeyControls(false);
                                        return;
                                    }
                                    BallOfOver = 0;
                                }
                                BallOfOver = BallOfOver + 1;
                                if(BallOfOver == 6)
                                   IsOverComplete=1;
                                else
                                    IsOverComplete=0;
                            }

                            // A ball that is not counted keeps its over, ball and flag unchanged:
                            // ball 3 of over 2 is sent again as ball 3 of over 2, with its runs
                            // and wicket added.
                            if (Constants.isNetworkAvailable(GullyScorerPopUpOutHow.this)) {
                                // The constructor order is the same as in AddWicket, but here
                                // runs_of_balls carries RunsOfBall and the status is the combined
                                // OutType.
                                new GullyAddCurrentBallAsyncTask(GullyScorerPopUpOutHow.this
                                        , Integer.parseInt(_tournamentId)
                                        , Integer.parseInt(_matchId)
                                        , Inning
                                        , Integer.parseInt(_teamAId)
                                        , Integer.parseInt(_teamBId)
                                        , TotalOvers
                                        , CurrentOver
                                        , BallOfOver
                                        , RunsOfBall
                                        , OutType
                                        , IsBallCounted
                                        , TotalRuns
                                        , Wickets
                                        , IsOverComplete
                                        , Inning1Runs
                                        , Inning1Wickets
                                        , Inning1Overs).execute();
                            } else {
                                Constants.internetAlert(GullyScorerPopUpOutHow.this);
                            }
                    } catch (Exception E) {}
                }
            });

            // When a run count is picked, the extra's default runs are added to it, and the result
            // is stored in slot 0 and shown. For example, a no ball (default 1) with "1" picked
            // gives 2.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        int Runs = Integer.parseInt(adapterView.getSelectedItem().toString());
                        Runs = _defaultRuns+Runs;
                        TotalRuns[0] = Runs;
                        g_totalRuns.setText(TotalRuns[0] + "");
                    }catch (Exception E){}
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });


            // Each extra image calls SelectButton with its own key. Picking another extra replaces
            // the previous one, and _selectButton returns to 0 only when a new popup opens.
            g_legBye_notselected_runout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        SelectButton(popupView, "LEG_BYE");
                    }catch (Exception E){}
                }
            });

            g_wideBall_notselected_runout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        SelectButton(popupView, "WIDE");
                    }catch (Exception E){}
                }
            });
            
            g_noBall_notselected_runout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        SelectButton(popupView, "NO");
                    }catch (Exception E){}
                }
            });
            
            g_bye_notselected_runout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        SelectButton(popupView, "BYE");
                    }catch (Exception E){}
                }
            });
        } catch (Exception ex) {
        }
    }


    /**
     * Enables or disables all twelve out buttons together and swaps each background: the "click"
     * drawables while disabled, the selector drawables while enabled.
     */
    private void SetAllKeyControls(boolean _isClickable) {
        try {
            out_bowled.setEnabled(_isClickable);
            out_caught.setEnabled(_isClickable);
            out_lbw.setEnabled(_isClickable);
            out_runout.setEnabled(_isClickable);
            out_caughtbehind.setEnabled(_isClickable);
            out_caughtandbowled.setEnabled(_isClickable);
            out_stumpedout.setEnabled(_isClickable);
            out_hitwicket.setEnabled(_isClickable);
            out_hittheballtwice.setEnabled(_isClickable);
            out_boxout.setEnabled(_isClickable);
            out_retiredout.setEnabled(_isClickable);
            out_timedout.setEnabled(_isClickable);

            if(!_isClickable) {
                out_bowled.setBackgroundResource(R.drawable.g_bowlediconclick);
                out_caught.setBackgroundResource(R.drawable.g_caughticonclick);
                out_lbw.setBackgroundResource(R.drawable.g_lbwiconclick);
                out_runout.setBackgroundResource(R.drawable.g_runouticonclick);
                out_caughtbehind.setBackgroundResource(R.drawable.g_caughtbehindiconclick);
                out_caughtandbowled.setBackgroundResource(R.drawable.g_candbiconclick);
                out_stumpedout.setBackgroundResource(R.drawable.g_stumpedouticonclick);
                out_hitwicket.setBackgroundResource(R.drawable.g_hitwicketiconclick);
                out_hittheballtwice.setBackgroundResource(R.drawable.g_hittheballtwiceiconclick);
                out_boxout.setBackgroundResource(R.drawable.boxoutclick);
                out_retiredout.setBackgroundResource(R.drawable.g_retiredouticonclick);
                out_timedout.setBackgroundResource(R.drawable.g_timedouticonclick);
            }
            
            else{
                out_bowled.setBackgroundResource(R.drawable.selector_bowled);
                out_caught.setBackgroundResource(R.drawable.selector_caught);
                out_lbw.setBackgroundResource(R.drawable.selector_lbwout);
                out_runout.setBackgroundResource(R.drawable.selector_runout);
                out_caughtbehind.setBackgroundResource(R.drawable.selector_caughtbehind);
                out_caughtandbowled.setBackgroundResource(R.drawable.selector_caughtandbowled);
                out_stumpedout.setBackgroundResource(R.drawable.selector_stumpedout);
                out_hitwicket.setBackgroundResource(R.drawable.selector_hitwicket);
                out_hittheballtwice.setBackgroundResource(R.drawable.selector_hittheballtwice);
                out_boxout.setBackgroundResource(R.drawable.selector_boxout);
                out_retiredout.setBackgroundResource(R.drawable.selector_retiredout);
                out_timedout.setBackgroundResource(R.drawable.selector_timedout);
            }
        } catch (Exception E) {
        }
    }


    /**
     * Highlights the chosen extra among the four, sets _defaultRuns and _selectButton, then
     * refreshes the shown total from the spinner's current item. Only the TextView changes, not
     * TotalRuns[0]; the confirm handler reads the text, so the extra's run is still sent.
     */
    private void SelectButton(View popupView,String _ballType){
        try {
            TextView totalRuns = popupView.findViewById(R.id.g_totalRuns);
            Spinner spinner =  popupView.findViewById(R.id.g_runs);

            // Each case highlights one image and shows the other three as not selected, so only
            // one extra appears chosen at a time. A key that matches no case only refreshes the
            // total.
            switch (_ballType){
                case "WIDE":
                    g_legBye_notselected_runout.setBackgroundResource(R.drawable.g_legbyenotselected);
                    g_wideBall_notselected_runout.setBackgroundResource(R.drawable.g_wideballselected);
                    g_noBall_notselected_runout.setBackgroundResource(R.drawable.g_noballnotselected);
                    g_bye_notselected_runout.setBackgroundResource(R.drawable.g_byeballnotselected);
                    _defaultRuns =1;
                    _selectButton = 2; // Wide
                    break;
                case "NO":
                    g_legBye_notselected_runout.setBackgroundResource(R.drawable.g_legbyenotselected);
                    g_wideBall_notselected_runout.setBackgroundResource(R.drawable.g_wideballnotselected);
                    g_noBall_notselected_runout.setBackgroundResource(R.drawable.g_noballselected);
                    g_bye_notselected_runout.setBackgroundResource(R.drawable.g_byeballnotselected);
                    _defaultRuns =1;
                    _selectButton = 3; // No Ball
                    break;
                case "BYE":
                    g_legBye_notselected_runout.setBackgroundResource(R.drawable.g_legbyenotselected);
                    g_wideBall_notselected_runout.setBackgroundResource(R.drawable.g_wideballnotselected);
                    g_noBall_notselected_runout.setBackgroundResource(R.drawable.g_noballnotselected);
                    g_bye_notselected_runout.setBackgroundResource(R.drawable.g_byeballselected);
                    _defaultRuns =0;
                    _selectButton = 1; // Bye
                    break;
                case "LEG_BYE":
                    g_legBye_notselected_runout.setBackgroundResource(R.drawable.g_legbyeselected);
                    g_wideBall_notselected_runout.setBackgroundResource(R.drawable.g_wideballnotselected);
                    g_noBall_notselected_runout.setBackgroundResource(R.drawable.g_noballnotselected);
                    g_bye_notselected_runout.setBackgroundResource(R.drawable.g_byeballnotselected);
                    _defaultRuns =0;
                    _selectButton = 4; // Leg Bye
                    break;
            }

            // For example, BYE with spinner "3" shows 3, while WIDE with spinner "3" shows 4.
            int Runs = Integer.parseInt(spinner.getSelectedItem().toString());
            Runs = _defaultRuns+Runs;
            totalRuns.setText(Runs + "");

        } catch (Exception E) { }
    }


}
