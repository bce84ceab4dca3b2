/*
 * Drives GullyScorer under Robolectric, with each ball, extra, dismissal, undo and innings or
 * match change checked on the screen once the backend has answered. Each test first builds a
 * registered user, a Lions v Tigers series and a started match through the backend API. It then
 * opens the scorer, presses keys or popups and reads the score, overs, run rates, current-over
 * strip and summaries. The app's AsyncTasks are sent to one counted worker thread, so settled()
 * can wait for both that worker and the main looper to go idle. startedMatch fills the id fields
 * that scorer(), match() and many assertions read, so it must run first in each test.
 */
package com.drarelix.scorebuzz.gullycricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarelix.scorebuzz.gullycricket.constant.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import backend.GullyBackend;

/**
 * Scoring a started match on GullyScorer and the screens it opens, key by key, against the
 * stand-in: runs, extras, dismissals, undo, innings change and result, completing and sharing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ScoringJobsTest extends AppFlow {
    /** The app's AsyncTasks, run one after another as on Android's serial executor, and counted. */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Tasks handed to the worker and not yet finished; settled() treats zero as "no background
     * work left".
     */
    private static final AtomicInteger running = new AtomicInteger();

    /**
     * Ids returned by the backend in startedMatch; null until it has run in the current test.
     */
    private String user, tournamentId, matchId, lionsId, tigersId;

    /**
     * Runs before every test, so each test's AsyncTasks go through the counted executor below.
     */
    @Before
    public void countBackgroundTasks() {
        // The count rises on the submitting thread before the hand-off, so there is no moment
        // where a submitted task is not yet counted and settled() could wrongly see zero.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            // One thread runs tasks in submission order, so a ball's post and the reload after it
            // cannot overtake each other.
            worker.execute(() -> {
                try {
                    task.run();
                } finally {
                    // In finally so a task that throws still lowers the count; otherwise settled()
                    // would never see zero again.
                    running.decrementAndGet();
                }
            });
        });
    }

    @Test
    public void resumeOpensScorerAndRunKeysAddBallsToScoreOversRateAndStrip() throws Exception {
        // A two-over match in which Lions bat first.
        startedMatch(2);
        GullyMatchesViewAll list = open(GullyMatchesViewAll.class, new Intent()
                .putExtra("tournamentId", tournamentId).putExtra("tournamentName", "Street Cup"));
        settled();
        // Opens the scorer through the list's Resume action rather than the scorer() helper, so
        // the list's intent extras are what the screen gets.
        rows(list.findViewById(R.id.rv_matches)).get(0).findViewById(R.id.matchAction).performClick();
        GullyScorer scorer = next(list, GullyScorer.class);
        settled();
        assertEquals("Lions", text(scorer, R.id.g_mTeamName));
        assertEquals("0.0/2 Overs", text(scorer, R.id.g_mOvers));

        // Three legal balls give 3 runs in 0.3 overs; CRR = 3 / (3/6 overs) = 6.00.
        press(scorer, R.id.g_key0, R.id.g_key1, R.id.g_key2);
        assertEquals("3/0", text(scorer, R.id.g_mScore));
        assertEquals("0.3/2 Overs", text(scorer, R.id.g_mOvers));
        assertEquals("CRR:6.00", text(scorer, R.id.g_currentRunRate));
        // 3 + 4 + 5 more makes 15 from six balls, so the overs roll over to 1.0 and the
        // current-over label reads (1.0).
        press(scorer, R.id.g_key3, R.id.g_key4, R.id.g_key5);
        assertEquals("15/0", text(scorer, R.id.g_mScore));
        assertEquals("1.0/2 Overs", text(scorer, R.id.g_mOvers));
        assertEquals("(1.0)", text(scorer, R.id.g_currentover));
        // 21 runs from seven balls: 21 / (7/6) = 18.00.
        press(scorer, R.id.g_key6);
        assertEquals("21/0", text(scorer, R.id.g_mScore));
        assertEquals("1.1/2 Overs", text(scorer, R.id.g_mOvers));
        assertEquals("CRR:18.00", text(scorer, R.id.g_currentRunRate));
        // The strip still lists all seven balls even though an over boundary has passed.
        assertEquals(List.of("0", "1", "2", "3", "4", "5", "6"), strip(scorer));
    }

    @Test
    public void extrasPopupSetsRunsAndWhetherTheBallCountsAndExtraLineSumsByKind() throws Exception {
        startedMatch(2);
        GullyScorer scorer = scorer("1", 2);

        // A wide opens with a total of 1, "does not count" checked and five run choices.
        View wide = popup(scorer, R.id.g_keyWideBall);
        assertEquals("1", text(wide, R.id.g_totalRuns));
        assertTrue(((RadioButton) wide.findViewById(R.id.rb_no_scorer)).isChecked());
        assertEquals(5, ((Spinner) wide.findViewById(R.id.g_runs)).getCount());
        // Choosing index 1 raises the total to 2, the one-run wide plus one run.
        runs(wide, 1);
        assertEquals("2", text(wide, R.id.g_totalRuns));
        confirm(wide, R.id.g_confirm_scorer_popup);
        // An uncounted wide adds runs but no ball, so the overs stay at 0.0.
        assertEquals("2/0", text(scorer, R.id.g_mScore));
        assertEquals("0.0/2 Overs", text(scorer, R.id.g_mOvers));

        // Marking the no-ball as counted moves the overs to 0.1 with its default single run.
        View noBall = popup(scorer, R.id.g_keyNoBall);
        assertEquals(9, ((Spinner) noBall.findViewById(R.id.g_runs)).getCount());
        ((RadioButton) noBall.findViewById(R.id.rb_yes_scorer)).setChecked(true);
        confirm(noBall, R.id.g_confirm_scorer_popup);
        assertEquals("0.1/2 Overs", text(scorer, R.id.g_mOvers));

        // A bye counts as a ball by default, offers six run choices and adds 1 run at index 0.
        View bye = popup(scorer, R.id.g_keyBye);
        assertTrue(((RadioButton) bye.findViewById(R.id.rb_yes_scorer)).isChecked());
        assertEquals(6, ((Spinner) bye.findViewById(R.id.g_runs)).getCount());
        confirm(bye, R.id.g_confirm_scorer_popup);

        View legBye = popup(scorer, R.id.g_keyLegBye);
        // Index 2 gives 3 leg byes, and "no" keeps the ball out of the overs.
        runs(legBye, 2);
        ((RadioButton) legBye.findViewById(R.id.rb_no_scorer)).setChecked(true);
        confirm(legBye, R.id.g_confirm_scorer_popup);

        // 2 + 1 + 1 + 3 = 7 runs; only the no-ball and the bye counted, giving 0.2 overs.
        assertEquals("7/0", text(scorer, R.id.g_mScore));
        assertEquals("0.2/2 Overs", text(scorer, R.id.g_mOvers));
        // The extras line sums runs by kind: wide 2, no-ball 1, bye 1, leg bye 3.
        assertEquals("Extra 7 (B 1, LB 3, WD 2, NB 1)", text(scorer, R.id.g_extraDetails));
        assertEquals(List.of("2WD", "1NB", "1B", "3LB"), strip(scorer));
        // After each popup closes, every scoring key is enabled again.
        assertKeys(scorer, true);
    }

    @Test
    public void directDismissalStoresWicketAndReopensScorerWithMatchStatus() throws Exception {
        startedMatch(2);
        GullyScorer scorer = scorer("1", 2);
        // 4 then 3 gives 7/0 before the wicket.
        press(scorer, R.id.g_key4, R.id.g_key3);

        GullyScorerPopUpOutHow outHow = out(scorer);
        // Bowled needs no popup; the out screen goes straight back to a new GullyScorer instance.
        click(outHow, R.id.out_bowled);
        GullyScorer back = next(outHow, GullyScorer.class);
        settled();
        // The wicket counts as the third ball: 7/1 in 0.3 overs, and it is shown as W in the
        // strip.
        assertEquals("7/1", text(back, R.id.g_mScore));
        assertEquals("0.3/2 Overs", text(back, R.id.g_mOvers));
        assertEquals(List.of("4", "3", "W"), strip(back));

        // The reopened scorer carries match_status 1, and the Info button passes the same value on
        // to the scoreboard.
        assertEquals("1", back.getIntent().getStringExtra("match_status"));
        click(back, R.id.g_InfoMatch);
        Intent info = shadowOf(back).getNextStartedActivity();
        assertEquals(GullyDigitalScoreboard.class.getName(), info.getComponent().getClassName());
        assertEquals("1", info.getStringExtra("match_status"));
    }

    @Test
    public void runOutAndStumpedTakeRunsExtraAndCountFromTheirPopup() throws Exception {
        startedMatch(2);
        GullyScorer scorer = scorer("1", 2);

        GullyScorerPopUpOutHow outHow = out(scorer);
        // Opening the run-out popup disables the bowled and stumped choices on the out screen.
        View runOut = popup(outHow, R.id.out_runout);
        assertFalse(outHow.findViewById(R.id.out_bowled).isEnabled() || outHow.findViewById(R.id.out_stumpedout).isEnabled());
        for (int id : new int[]{R.id.g_wideBall_notselected_runout, R.id.g_noBall_notselected_runout,
                R.id.g_bye_notselected_runout, R.id.g_legBye_notselected_runout}) {
            assertEquals(View.VISIBLE, runOut.findViewById(id).getVisibility());
        }
        // A run out offers four run choices and shows all four extra-kind buttons.
        assertEquals(4, ((Spinner) runOut.findViewById(R.id.g_runs)).getCount());
        // Selecting bye with run index 2 gives a total of 2, so a bye here adds no penalty run.
        runOut.findViewById(R.id.g_bye_notselected_runout).performClick();
        runs(runOut, 2);
        assertEquals("2", text(runOut, R.id.g_totalRuns));
        confirm(runOut, R.id.g_confirm_runout_popup);
        scorer = next(outHow, GullyScorer.class);
        settled();
        // A run out counts as a ball by default: 2/1 after 0.1 overs.
        assertEquals("2/1", text(scorer, R.id.g_mScore));
        assertEquals("0.1/2 Overs", text(scorer, R.id.g_mOvers));

        outHow = out(scorer);
        // Stumped hides the bye and leg-bye buttons and offers only two run choices.
        View stumped = popup(outHow, R.id.out_stumpedout);
        assertEquals(View.GONE, stumped.findViewById(R.id.g_bye_notselected_runout).getVisibility());
        assertEquals(View.GONE, stumped.findViewById(R.id.g_legBye_notselected_runout).getVisibility());
        assertEquals(2, ((Spinner) stumped.findViewById(R.id.g_runs)).getCount());
        // Run index 1 plus the wide gives 2, one run plus the one-run wide.
        runs(stumped, 1);
        stumped.findViewById(R.id.g_wideBall_notselected_runout).performClick();
        assertEquals("2", text(stumped, R.id.g_totalRuns));
        ((RadioButton) stumped.findViewById(R.id.rb_no)).setChecked(true);
        confirm(stumped, R.id.g_confirm_runout_popup);
        scorer = next(outHow, GullyScorer.class);
        settled();
        assertEquals("4/2", text(scorer, R.id.g_mScore));
        assertEquals("0.1/2 Overs", text(scorer, R.id.g_mOvers));
        // B 2 comes from the run out and WD 2 from the stumping.
        assertEquals("Extra 4 (B 2, LB 0, WD 2, NB 0)", text(scorer, R.id.g_extraDetails));
        // Each dismissal appears in the strip as its runs followed by W.
        assertEquals(List.of("2W", "2W"), strip(scorer));
    }

    @Test
    public void undoRemovesLastBallAndAtStartOfChaseAsksAndMovesBackToFirstInnings() throws Exception {
        startedMatch(2);
        GullyScorer scorer = scorer("1", 2);
        // Undo removes only the last ball, the six.
        press(scorer, R.id.g_key4, R.id.g_key6, R.id.g_keyUndo);
        assertEquals("4/0", text(scorer, R.id.g_mScore));
        assertEquals("0.1/2 Overs", text(scorer, R.id.g_mOvers));
        assertEquals(List.of("4"), strip(scorer));

        // Ending the innings early asks for confirmation, then Tigers start the chase at 0/0.
        click(scorer, R.id.g_completeMatch);
        yes("Are you sure to Complete innings before End of Overs");
        assertEquals("Tigers", text(scorer, R.id.g_mTeamName));
        assertEquals("0/0", text(scorer, R.id.g_mScore));

        // Undo with no ball bowled in the chase asks before going back to Lions' innings.
        click(scorer, R.id.g_keyUndo);
        yes("Are you sure to move back to 1st innings");
        assertEquals("Lions", text(scorer, R.id.g_mTeamName));
        // The first innings comes back as it was: 4/0 in 0.1 overs, with the required rate hidden
        // and the stored inning set back to 1.
        assertEquals("4/0", text(scorer, R.id.g_mScore));
        assertEquals("0.1/2 Overs", text(scorer, R.id.g_mOvers));
        assertEquals(View.GONE, scorer.findViewById(R.id.g_requiredRunRate).getVisibility());
        assertEquals("1", match().getString("inning"));
        // Scoring then continues on the restored first-innings strip.
        press(scorer, R.id.g_key2);
        assertEquals("6/0", text(scorer, R.id.g_mScore));
        assertEquals(List.of("4", "2"), strip(scorer));
    }

    @Test
    public void failedBallPostGivesKeysBackWithAMessageAndFailedInningChangeKeepsTheFirstInnings() throws Exception {
        startedMatch(2);
        GullyScorer scorer = scorer("1", 2);
        press(scorer, R.id.g_key4);
        // With the backend down, the next ball's request fails.
        server.stop();
        try {
            press(scorer, R.id.g_key6);
            // The failure gives the keys back with the old score still shown, so the same ball can
            // be tried again.
            waitForToast("Something went wrong. Please try again");
            assertKeys(scorer, true);
            assertEquals("4/0", text(scorer, R.id.g_mScore));

            // The innings change fails too; the same first-innings prompt appearing on a second
            // try shows the screen stayed on Lions' innings.
            click(scorer, R.id.g_completeMatch);
            yes("Are you sure to Complete innings before End of Overs");
            click(scorer, R.id.g_completeMatch);
            yes("Are you sure to Complete innings before End of Overs");
        } finally {
            // Restarted in finally on the BASE_URL port, so the tests that follow find a backend
            // even when this one fails.
            server = GullyBackend.start(URI.create(Constants.BASE_URL).getPort());
        }
    }

    @Test
    public void endOfOversStopsAllKeysButUndoThenChaseReachingTargetWinsByWicketsAndLocksKeys() throws Exception {
        startedMatch(1);
        GullyScorer scorer = scorer("1", 1);
        // Six balls make 5 runs and end the single over; all scoring keys go off, while undo and
        // complete stay on.
        press(scorer, R.id.g_key4, R.id.g_key0, R.id.g_key0, R.id.g_key0, R.id.g_key0, R.id.g_key1);
        assertEquals("5/0", text(scorer, R.id.g_mScore));
        assertEquals("1.0/1 Overs", text(scorer, R.id.g_mOvers));
        assertKeys(scorer, false);

        // a key tapped before the reload that follows Undo; the keys, undo included, stay off until it arrives
        scorer.findViewById(R.id.g_keyUndo).performClick();
        // Undo disables every key, itself included, until its reload arrives.
        assertFalse(scorer.findViewById(R.id.g_key6).isEnabled() || scorer.findViewById(R.id.g_keyUndo).isEnabled());
        scorer.findViewById(R.id.g_key6).performClick();
        // The tapped key only shows the end-of-overs toast; no ball is added.
        assertEquals("End of Overs", ShadowToast.getTextOfLatestToast());
        settled();
        // After the reload the last ball is gone: 4/0 in 0.5 overs.
        assertEquals("4/0", text(scorer, R.id.g_mScore));
        assertEquals("0.5/1 Overs", text(scorer, R.id.g_mOvers));
        // Scoring the sixth ball again ends the overs once more.
        press(scorer, R.id.g_key1);
        assertKeys(scorer, false);

        // At the end of the overs the innings changes without a confirmation prompt.
        click(scorer, R.id.g_completeMatch);
        settled();
        assertEquals("Tigers", text(scorer, R.id.g_mTeamName));
        assertEquals("0/0", text(scorer, R.id.g_mScore));
        assertEquals("0.0/1 Overs", text(scorer, R.id.g_mOvers));
        assertEquals("Lions are bowling", text(scorer, R.id.g_matchSummary1));
        // The target is 5 + 1 = 6 from 1.0 overs, so RRR = 6 / 1 = 6.00.
        assertEquals("Tigers need 6 runs from 1.0 overs", text(scorer, R.id.g_matchSummary2));
        assertEquals(View.VISIBLE, scorer.findViewById(R.id.g_requiredRunRate).getVisibility());
        assertEquals("RRR:6.00", text(scorer, R.id.g_requiredRunRate));
        assertKeys(scorer, true);

        press(scorer, R.id.g_key2);
        // After 2 runs, 4 are needed from five balls: 4 / (5/6) = 4.80.
        assertEquals("Tigers need 4 runs from 0.5 overs", text(scorer, R.id.g_matchSummary2));
        assertEquals("RRR:4.80", text(scorer, R.id.g_requiredRunRate));
        press(scorer, R.id.g_key4);
        assertEquals("6/0", text(scorer, R.id.g_mScore));
        // Reaching 6 with no wicket lost reads "won by 10 wickets"; the required rate drops to 0
        // and the keys lock.
        assertEquals("Tigers won by 10 wickets", text(scorer, R.id.g_matchSummary2));
        assertEquals("RRR:0.00", text(scorer, R.id.g_requiredRunRate));
        assertKeys(scorer, false);
    }

    @Test
    public void chaseRunningOutOfOversShortOfTargetIsWonByRunsAndLevelScoresADraw() throws Exception {
        startedMatch(1);
        GullyScorer scorer = scorer("1", 1);
        // Six singles give Lions 6/0 in the first innings.
        press(scorer, R.id.g_key1, R.id.g_key1, R.id.g_key1, R.id.g_key1, R.id.g_key1, R.id.g_key1);
        click(scorer, R.id.g_completeMatch);
        settled();
        // The chase ends its over on 5, one short of Lions' 6, so Lions win by 6 - 5 = 1.
        press(scorer, R.id.g_key1, R.id.g_key1, R.id.g_key1, R.id.g_key1, R.id.g_key1, R.id.g_key0);
        assertEquals("5/0", text(scorer, R.id.g_mScore));
        assertEquals("Lions won by 1 runs", text(scorer, R.id.g_matchSummary2));
        assertKeys(scorer, false);

        // Undo reopens the last ball and gives the keys back.
        press(scorer, R.id.g_keyUndo);
        assertEquals("0.5/1 Overs", text(scorer, R.id.g_mOvers));
        assertKeys(scorer, true);
        // A single levels the scores at 6, and the screen writes the draw with a leading space.
        press(scorer, R.id.g_key1);
        assertEquals("6/0", text(scorer, R.id.g_mScore));
        assertEquals(" Match Draw", text(scorer, R.id.g_matchSummary2));
        assertKeys(scorer, false);
    }

    @Test
    public void completeMatchStoresResultWithPickedManOfTheMatchAndListShowsItToViewWithWinner() throws Exception {
        GullyScorer scorer = wonByTigers();
        click(scorer, R.id.g_completeMatch);
        // In the second innings the complete button asks to complete the match, then opens
        // GullyMatchesComplete with the winner and summary filled in.
        yes("Are you sure to Complete Match before End of Overs");
        GullyMatchesComplete complete = next(scorer, GullyMatchesComplete.class);
        assertEquals("Tigers", ((Spinner) complete.findViewById(R.id.MatchWinner)).getSelectedItem().toString());
        assertEquals("Tigers won by 10 wickets", text(complete, R.id.MatchSummary));

        // Picking the man of the match returns a new screen instance that keeps the winner and
        // summary.
        complete = manOfTheMatch(complete, "ravi");
        assertEquals("Ravi Kumar", text(complete, R.id.Manofthematch));
        assertEquals("Tigers won by 10 wickets", text(complete, R.id.MatchSummary));
        click(complete, R.id.EndMatch);
        settled();
        // Ending the match shows the completed toast and moves on to the series list.
        assertEquals("\u2714 Match completed", ShadowToast.getTextOfLatestToast());
        assertEquals(GullySeriesViewAll.class.getName(), shadowOf(complete).getNextStartedActivity().getComponent().getClassName());

        GullyMatchesViewAll list = open(GullyMatchesViewAll.class, new Intent()
                .putExtra("tournamentId", tournamentId).putExtra("tournamentName", "Street Cup"));
        settled();
        // The listed match now marks team B, Tigers, as winner.
        View row = rows(list.findViewById(R.id.rv_matches)).get(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.teamBWinner).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.teamAWinner).getVisibility());
        // For a completed match the row's action opens the scoreboard with the stored result and
        // match_status 2.
        row.findViewById(R.id.matchAction).performClick();
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(GullyDigitalScoreboard.class.getName(), view.getComponent().getClassName());
        assertEquals("Tigers", view.getStringExtra("winnerTeamName"));
        assertEquals("Ravi Kumar", view.getStringExtra("manOfTheMatchName"));
        assertEquals("Tigers won by 10 wickets", view.getStringExtra("winnerSummary"));
        assertEquals("2", view.getStringExtra("match_status"));
    }

    @Test
    public void winnerAndSummaryChangedBeforePickingManOfTheMatchAreKeptAndStored() throws Exception {
        GullyScorer scorer = wonByTigers();
        click(scorer, R.id.g_completeMatch);
        yes("Are you sure to Complete Match before End of Overs");
        GullyMatchesComplete complete = next(scorer, GullyMatchesComplete.class);
        ((Spinner) complete.findViewById(R.id.MatchWinner)).setSelection(0);
        type(complete, R.id.MatchSummary, "Lions won on a protest");
        // Laid out so the spinner reports the new selection before the screen is left for the
        // player search.
        layout(complete);

        complete = manOfTheMatch(complete, "ravi");
        assertEquals("Lions", ((Spinner) complete.findViewById(R.id.MatchWinner)).getSelectedItem().toString());
        assertEquals("Lions won on a protest", text(complete, R.id.MatchSummary));
        click(complete, R.id.EndMatch);
        settled();
        // The progress dialog shown while saving is dismissed once the request ends.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertFalse(progress.isShowing());
        // The stored record holds the edited winner and summary, and the picked player is the
        // registered user.
        JSONObject stored = match();
        assertEquals("2", stored.getString("is_match_started"));
        assertEquals(lionsId, stored.getString("winner_team_id"));
        assertEquals("Lions won on a protest", stored.getString("winning_summary"));
        assertEquals(user, stored.getString("man_of_the_match_playerid"));
    }

    @Test
    public void shareSendsMatchIdAsTextToWhatsAppOrSaysItIsNotInstalled() throws Exception {
        startedMatch(1);
        GullyScorer scorer = scorer("1", 1);
        // With checking on, startActivity fails for an intent no activity resolves, as on a
        // device.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(scorer, R.id.g_ShareMatch);
        // Without WhatsApp installed, the screen only shows the toast and starts nothing.
        assertEquals("Whatsapp have not been installed.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(scorer).getNextStartedActivity());

        // Installs the package and a picker activity with a SEND text/plain filter, so the share
        // intent now resolves.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        packages.installPackage(whatsApp);
        ComponentName picker = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        packages.addActivityIfNotPresent(picker);
        IntentFilter sendText = new IntentFilter(Intent.ACTION_SEND);
        sendText.addCategory(Intent.CATEGORY_DEFAULT);
        sendText.addDataType("text/plain");
        packages.addIntentFilterForActivity(picker, sendText);
        click(scorer, R.id.g_ShareMatch);
        Intent sent = shadowOf(scorer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("text/plain", sent.getType());
        // The shared text carries the match id.
        assertEquals("Gully Cricket, Match ID: " + matchId, sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    // ------------------------------------------------------------------ helpers

    /** Registers the scorer Ravi Kumar and lays down a series Lions v Tigers and a started match; Lions bat first. */
    private void startedMatch(int overs) throws Exception {
        // Every later API call uses this user as owner, and the user is signed in so the screens
        // act for them.
        user = registered("Ravi", "Kumar", "9876543210", "secret1");
        signedInAs(user);
        tournamentId = apiObject("AA_SeriesCreate", "owner_id=" + user, "title=Street Cup", "teams=Lions,Tigers").getString("id");
        // Teams are taken by position, 0 as Lions and 1 as Tigers, matching the order given in
        // teams=.
        JSONArray teams = apiArray("AA_GetTeamsBySeriesId", "id=" + user, "tournament_id=" + tournamentId);
        lionsId = teams.getJSONObject(0).getString("team_id");
        tigersId = teams.getJSONObject(1).getString("team_id");
        // The match is created and then started with the same overs; Lions are team A.
        matchId = apiObject("AA_MatchCreate", "owner_id=" + user, "owner_telephone=0", "tournamentId=" + tournamentId,
                "teamAId=" + lionsId, "teamBId=" + tigersId, "no_of_overs=" + overs).getString("id");
        apiObject("AA_MatchStart", "owner_id=" + user, "tournamentId=" + tournamentId, "matchId=" + matchId,
                "teamAId=" + lionsId, "teamBId=" + tigersId, "no_of_overs=" + overs);
    }

    /** A one-over match whose second innings began with Lions on 5/0 (laid down), then Tigers hit a six. */
    private GullyScorer wonByTigers() throws Exception {
        startedMatch(1);
        // Moves the match to inning 2 with Lions' 5/0 on record, so Tigers need 6.
        apiObject("AA_ChangeInning", "tournamentId=" + tournamentId, "matchId=" + matchId, "inning=2",
                "batting_team_id=" + tigersId, "bowling_team_id=" + lionsId, "total_overs=1",
                "inning1_runs=5", "inning1_wickets=0", "inning1_overs=0");
        // Opened at inning 2, so the six completes the chase.
        GullyScorer scorer = scorer("2", 1);
        press(scorer, R.id.g_key6);
        // Checks the finished state that both callers build on.
        assertEquals("Tigers won by 10 wickets", text(scorer, R.id.g_matchSummary2));
        return scorer;
    }

    /** The scorer as the match list's Resume opens it. */
    private GullyScorer scorer(String inning, int overs) {
        // Overs is passed as a String and match_status as 1, a started match.
        GullyScorer scorer = open(GullyScorer.class, new Intent()
                .putExtra("tournamentId", tournamentId).putExtra("tournamentName", "Street Cup")
                .putExtra("matchId", matchId).putExtra("teamAId", lionsId).putExtra("teamBId", tigersId)
                .putExtra("teamAName", "Lions").putExtra("teamBName", "Tigers").putExtra("inning", inning)
                .putExtra("Overs", String.valueOf(overs)).putExtra("match_status", "1"));
        // Waits for the scorer's first load before it is returned.
        settled();
        return scorer;
    }

    private JSONObject match() throws Exception {
        // The first entry of page 0; each test creates only one match in its series.
        return apiArray("AA_GullyGetMatches", "id=" + user, "tournament_id=" + tournamentId, "pageCount=0").getJSONObject(0);
    }

    /** Waits until no background task of the app runs and the main looper has nothing left to do. */
    private static void settled() {
        // Both are checked together because a finished task may post work to the main looper, and
        // looper work may start a new task.
        waitFor(() -> running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Presses keys the scorer offers, one after another, each once the screen has reloaded. */
    private static void press(Activity scorer, int... keys) {
        for (int key : keys) {
            // A disabled key fails the test rather than being clicked.
            assertTrue("key is enabled", scorer.findViewById(key).isEnabled());
            click(scorer, key);
            // Settling after each key lets the next key act on the reloaded screen.
            settled();
        }
    }

    /** Presses a button that shows a PopupWindow and returns the popup's content. */
    private static View popup(Activity screen, int button) {
        assertTrue("button is enabled", screen.findViewById(button).isEnabled());
        click(screen, button);
        // The newest PopupWindow the application has shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Laid out so the popup's spinners and totals can be read.
        layout(popup.getContentView());
        return popup.getContentView();
    }

    private static void runs(View popup, int index) {
        ((Spinner) popup.findViewById(R.id.g_runs)).setSelection(index);
        layout(popup);
    }

    private static void confirm(View popup, int button) {
        popup.findViewById(button).performClick();
        // Waits for the post and reload that confirming starts.
        settled();
    }

    private static GullyScorerPopUpOutHow out(Activity scorer) {
        assertTrue(scorer.findViewById(R.id.g_keyOut).isEnabled());
        click(scorer, R.id.g_keyOut);
        // The out key opens a separate activity rather than a popup.
        return next(scorer, GullyScorerPopUpOutHow.class);
    }

    /** Searches players from the complete screen, picks the first found and returns the screen reopened with it. */
    private static GullyMatchesComplete manOfTheMatch(GullyMatchesComplete complete, String keyword) {
        click(complete, R.id.searchPlayer);
        GullySearchPlayer search = next(complete, GullySearchPlayer.class);
        ((SearchView) search.findViewById(R.id.searchView)).setQuery(keyword, true);
        settled();
        rows(search.findViewById(R.id.rv_players)).get(0).performClick();
        click(search, R.id.select_player);
        GullyMatchesComplete back = next(search, GullyMatchesComplete.class);
        // Laid out so the returned screen's spinner reports its selection.
        layout(back);
        return back;
    }

    private static void yes(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Trimmed because the dialog text may carry surrounding whitespace.
        assertEquals(message, shadowOf(dialog).getMessage().toString().trim());
        // The positive button accepts, then the work it starts is settled.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settled();
    }

    private static void assertKeys(Activity scorer, boolean scoring) {
        for (int key : new int[]{R.id.g_key0, R.id.g_key1, R.id.g_key2, R.id.g_key3, R.id.g_key4, R.id.g_key5,
                R.id.g_key6, R.id.g_keyOut, R.id.g_keyBye, R.id.g_keyWideBall, R.id.g_keyNoBall, R.id.g_keyLegBye}) {
            // Every scoring key must match the expected state, whether scoring or locked.
            assertEquals(scoring, scorer.findViewById(key).isEnabled());
        }
        // Undo and complete stay enabled in both states.
        assertTrue(scorer.findViewById(R.id.g_keyUndo).isEnabled());
        assertTrue(scorer.findViewById(R.id.g_completeMatch).isEnabled());
    }

    private static List<String> strip(Activity scorer) {
        List<String> cells = new ArrayList<>();
        // Cell texts of the current-over list, in the order it shows them.
        for (View cell : rows(scorer.findViewById(R.id.rv_currentover))) {
            cells.add(((TextView) cell).getText().toString());
        }
        return cells;
    }

    private static List<View> rows(RecyclerView rv) {
        // A fixed 4000-pixel width and up to 4000 pixels of height make the RecyclerView bind
        // rows; only rows that fit are returned.
        rv.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 4000, rv.getMeasuredHeight());
        List<View> children = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            children.add(rv.getChildAt(i));
        }
        return children;
    }

    private static void layout(Activity screen) {
        // Lays out the whole window, including the spinners outside the popups.
        layout(screen.getWindow().getDecorView());
    }

    /** Lays the views out as a frame would, so spinners report their selection. */
    private static void layout(View root) {
        // At most 1080 by 2400 pixels, then settles for any work the layout starts.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        settled();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
