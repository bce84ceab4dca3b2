/*
 * Exercises the digital display screens (live scoreboard, versus, winner, comments and the
 * over-by-over summary) against matches scored straight through the backend. The Match helper
 * posts each ball with the running totals a scorer would send, and the tests then check score
 * text, overs, chase messages, ball cells, animations, theme toggling, menus, sharing and back
 * navigation. Each screen opened by launch() is kept in screens and torn down after the test. The
 * board's polling is driven by advancing the main looper's clock two seconds at a time and then
 * waiting for the fetched score to show.
 */
package com.drarelix.scorebuzz.gullycricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.drarelix.scorebuzz.gullycricket.constant.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.GullyBackend;

/**
 * A fixed phone-sized configuration, so layouts measure the same way on each run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class DigitalScreensTest extends AppFlow {

    /**
     * Controllers of every screen opened with launch(), kept so closeScreens can take each one
     * down and end its polling with the test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** Looping Lottie views would otherwise move Robolectric's clock while it idles and fire the board's 2 s poll unasked. */
    @Before
    public void animationsOff() {
        Settings.Global.putFloat(app().getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            // Pausing and stopping halts the board's polling, as
            // boardPollsOnlyWhileShownAndAgainOnReturn checks, so no poll outlives the test's
            // server.
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void viewerOpensLiveMatchFromListAndBoardFollowsEachNewBall() throws Exception {
        // Legal balls for 1 and 0, then an uncounted status-3 ball worth 1, then a wicket: 2 runs
        // for 1 wicket with three legal balls, which the first poll must show.
        Match match = started(2);
        match.runs(1, 0);
        match.ball(1, 3, false);
        match.ball(0, 6, true);
        prefs().edit().putString(Constants.IS_SCORER, "1").commit();
        GullyDigitalScoreboard board = viewFromList(match);
        // The live marker is visible for a match still going; the completed-match test expects it
        // gone.
        assertEquals(View.VISIBLE, board.findViewById(R.id.g_live).getVisibility());

        // The first poll fills both sides: three legal balls of a two-over match show as "
        // (0.3/2)", and the side yet to bat shows 0/0 and "  Yet to Play".
        poll(board, "2/1");
        assertEquals(" (0.3/2)", text(board, R.id.g_mOvers));
        assertEquals("Lions", text(board, R.id.g_mTeamNameA));
        assertEquals("0/0", text(board, R.id.g_mScore2));
        assertEquals("  Yet to Play", text(board, R.id.g_mOvers2));
        assertEquals("Tigers", text(board, R.id.g_mTeamNameB));
        assertEquals("Lions chose to bat", text(board, R.id.g_matchSummary));
        // Cells follow AdapterCurrentBall.ballText: runs alone for status 0, otherwise runs plus
        // kind with a 0 dropped, so the wicket reads W and the extra reads 1WD.
        assertEquals(List.of("1", "0", "1WD", "W"), cells(board.findViewById(R.id.rv_currentover)));
        LottieAnimationView animation = board.findViewById(R.id.g_matchAnimation);
        assertEquals(View.VISIBLE, animation.getVisibility());
        // The clip's resource id is read through reflection; the wicket picks the out clip in the
        // board's starting dark theme.
        assertEquals(R.raw.outblack, (int) ReflectionHelpers.getField(animation, "animationResId"));

        // A four switches the clip and hides the summary line while it plays; after two more
        // seconds the clip hides and the summary returns.
        match.runs(4);
        poll(board, "6/1");
        assertEquals(View.VISIBLE, animation.getVisibility());
        assertEquals(R.raw.fourblack, (int) ReflectionHelpers.getField(animation, "animationResId"));
        assertEquals(View.GONE, board.findViewById(R.id.g_matchSummary).getVisibility());
        assertEquals(List.of("1", "0", "1WD", "W", "4"), cells(board.findViewById(R.id.rv_currentover)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> animation.getVisibility() == View.GONE && board.findViewById(R.id.g_matchSummary).getVisibility() == View.VISIBLE);

        // The mode button flips the board between the dark and light backgrounds, and in the light
        // theme the next six uses the white clip.
        assertEquals(R.color.digital_linear_dark, background(board, R.id.linear_scoreboard));
        click(board, R.id.mode);
        assertEquals(R.color.digital_linear_light, background(board, R.id.linear_scoreboard));
        match.runs(6);
        poll(board, "12/1");
        assertEquals(R.raw.sixwhite, (int) ReflectionHelpers.getField(animation, "animationResId"));
        click(board, R.id.mode);
        assertEquals(R.color.digital_linear_dark, background(board, R.id.linear_scoreboard));

        // Share sends a text intent aimed at one messaging package with the match id; back opens
        // the series' match list with its tournament id.
        click(board, R.id.g_ShareMatch);
        Intent share = startedBy(board);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("Gully Cricket, Match ID: " + match.matchId, share.getStringExtra(Intent.EXTRA_TEXT));
        click(board, R.id.backarrow);
        assertEquals(match.tournamentId, startedFor(board, GullyMatchesViewAll.class).getStringExtra("tournamentId"));
    }

    @Test
    public void scorerInfoButtonShowsTheChaseUntilTheTargetIsReached() throws Exception {
        // Innings one: 4, 1, 1, a wicket and 4 make 10/1 in five balls; innings two opens with 4
        // and 1 for 5/0.
        Match match = started(2);
        match.runs(4, 1, 1);
        match.ball(0, 6, true);
        match.runs(4);
        match.secondInnings();
        match.runs(4, 1);
        // Opens the scorer with the extras the match list passes for innings two; its info button
        // starts the board.
        GullyScorer scorer = launch(new Intent(app(), GullyScorer.class).putExtra("tournamentId", match.tournamentId)
                .putExtra("tournamentName", "Gully Cup").putExtra("matchId", match.matchId)
                .putExtra("teamAId", match.teamA).putExtra("teamBId", match.teamB).putExtra("teamAName", "Lions")
                .putExtra("teamBName", "Tigers").putExtra("inning", "2").putExtra("Overs", "2")
                .putExtra("match_status", "1"), GullyScorer.class);
        click(scorer, R.id.g_InfoMatch);
        GullyDigitalScoreboard board = launch(startedBy(scorer), GullyDigitalScoreboard.class);

        // In a chase the top row is the batting side and the summary counts down: the target of 11
        // less 5 scored is 6 runs, and 12 balls less 2 bowled leaves 10.
        poll(board, "5/0");
        assertEquals(" (0.2/2)", text(board, R.id.g_mOvers));
        assertEquals("Tigers", text(board, R.id.g_mTeamNameA));
        assertEquals("10/1", text(board, R.id.g_mScore2));
        assertEquals("Lions", text(board, R.id.g_mTeamNameB));
        assertEquals("Need\n6 runs in\n10 balls", text(board, R.id.g_matchSummary));
        assertEquals(List.of("4", "1"), cells(board.findViewById(R.id.rv_currentover)));

        // A six takes the chase to 11, past 10; no wicket fell, so the side batting second wins by
        // 10 wickets and the six's clip plays.
        match.runs(6);
        poll(board, "11/0");
        assertEquals("Tigers won by 10 wickets", text(board, R.id.g_matchSummary));
        LottieAnimationView animation = board.findViewById(R.id.g_matchAnimation);
        assertEquals(View.VISIBLE, animation.getVisibility());
        assertEquals(R.raw.sixblack, (int) ReflectionHelpers.getField(animation, "animationResId"));
    }

    @Test
    public void chaseLevelAfterLastBallIsDrawnAndChaseFallingShortGoesToFirstSide() throws Exception {
        // One over each side, six singles apiece: the sixth ball completes over 0, shown as "
        // (1.0/1)", and the level scores after the last ball give a draw.
        Match level = started(1);
        level.runs(1, 1, 1, 1, 1, 1);
        level.secondInnings();
        level.runs(1, 1, 1, 1, 1, 1);
        GullyDigitalScoreboard board = launch(viewIntent(level, "1"), GullyDigitalScoreboard.class);
        poll(board, "6/0");
        assertEquals(" (1.0/1)", text(board, R.id.g_mOvers));
        assertEquals(" Match Draw", text(board, R.id.g_matchSummary));

        // A second match in the same series: 12 scored first and 1 in reply, so the side batting
        // first wins by 12 - 1 = 11 runs.
        Match shortChase = level.another(1);
        shortChase.runs(2, 2, 2, 2, 2, 2);
        shortChase.secondInnings();
        shortChase.runs(1, 0, 0, 0, 0, 0);
        board = launch(viewIntent(shortChase, "1"), GullyDigitalScoreboard.class);
        poll(board, "1/0");
        assertEquals("Lions won by 11 runs", text(board, R.id.g_matchSummary));
    }

    @Test
    public void completedMatchMenuLeadsThroughWinnerVersusCommentsAndSummary() throws Exception {
        // Completed with the second side as winner, the match opens from the list without the live
        // marker and with the stored result.
        Match match = started(2);
        match.runs(4, 6);
        match.secondInnings();
        match.runs(6, 1, 4);
        match.complete(match.teamB, "Tigers won by 10 wickets", "Ravi Kumar");
        GullyDigitalScoreboard board = viewFromList(match);
        assertEquals(View.GONE, board.findViewById(R.id.g_live).getVisibility());
        poll(board, "11/0");
        assertEquals("Tigers won by 10 wickets", text(board, R.id.g_matchSummary));

        // Choosing Winner finishes the board and starts the winner screen with series name,
        // winning team, result text and the man-of-the-match line.
        Intent toWinner = pick(board, "Winner");
        assertTrue(board.isFinishing());
        GullyDigitalWinner winner = launch(toWinner, GullyDigitalWinner.class);
        assertEquals("Gully Cup", text(winner, R.id.GullySeriesName));
        assertEquals("Tigers", text(winner, R.id.winningTeam));
        assertEquals("Tigers won by 10 wickets", text(winner, R.id.wonBy));
        assertEquals("MOM : Ravi Kumar", text(winner, R.id.mom_player));
        assertEquals(R.raw.trophywhite, (int) ReflectionHelpers.getField(winner.findViewById(R.id.winnerGif), "animationResId"));
        // The winner's Match Summary button opens the summary, which starts on the first innings:
        // 4 + 6 = 10/0.
        click(winner, R.id.MatchSummary);
        GullyDigitalSummary summary = launch(startedFor(winner, GullyDigitalSummary.class), GullyDigitalSummary.class);
        waitFor(() -> "10/0".equals(text(summary, R.id.g_mScore)));

        // Every screen's menu lists the same five items; versus shows both team names.
        GullyDigitalVersus versus = launch(pick(winner, "Versus"), GullyDigitalVersus.class);
        assertEquals("Lions", text(versus, R.id.TeamA));
        assertEquals("Tigers", text(versus, R.id.TeamB));
        GullyDigitalComments comments = launch(pick(versus, "Comments"), GullyDigitalComments.class);
        // Comments asks for text in a dialog, and its positive button puts the entered text on the
        // screen.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enter Comments", shadowOf(prompt).getTitle().toString());
        ((EditText) shadowOf(prompt).getView()).setText("What a chase!");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("What a chase!", text(comments, R.id.comments));
        // Going back to the scoreboard from comments carries the man of the match and the result
        // in the intent.
        Intent back = pick(comments, "Scoreboard");
        assertEquals(GullyDigitalScoreboard.class.getName(), back.getComponent().getClassName());
        assertEquals("Ravi Kumar", back.getStringExtra("manOfTheMatchName"));
        assertEquals("Tigers won by 10 wickets", back.getStringExtra("winnerSummary"));
    }

    @Test
    public void versusWinnerAndCommentsToggleModeGoBackAndShare() throws Exception {
        Match match = started(2);
        match.runs(1);
        // With activity checks on, starting an activity nothing can handle throws, so share has to
        // report the missing app with a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        GullyDigitalScoreboard board = launch(viewIntent(match, "1"), GullyDigitalScoreboard.class);
        // The extras from one menu pick are reused to open each of the three other screens in
        // turn.
        Intent menuExtras = pick(board, "Versus");
        int[] roots = {R.id.linearVersus, R.id.linearWinner, R.id.linearComments};
        List<Class<? extends Activity>> kinds = List.of(GullyDigitalVersus.class, GullyDigitalWinner.class, GullyDigitalComments.class);
        for (int i = 0; i < kinds.size(); i++) {
            Activity screen = launch(new Intent(menuExtras).setClass(app(), kinds.get(i)), kinds.get(i));
            int root = roots[i];
            // These screens start on the light background, unlike the board, and mode toggles to
            // dark and back.
            assertEquals(R.color.digital_linear_light, background(screen, root));
            click(screen, R.id.mode);
            assertEquals(R.color.digital_linear_dark, background(screen, root));
            click(screen, R.id.mode);
            assertEquals(R.color.digital_linear_light, background(screen, root));
            click(screen, R.id.g_ShareMatch);
            assertEquals("Whatsapp have not been installed.", ShadowToast.getTextOfLatestToast());
            // Clears toasts so each screen's share check sees only its own message.
            ShadowToast.reset();
            click(screen, R.id.backarrow);
            Intent back = startedFor(screen, GullyMatchesViewAll.class);
            assertEquals(match.tournamentId, back.getStringExtra("tournamentId"));
            assertEquals("Gully Cup", back.getStringExtra("tournamentName"));
            // For a match not yet won, the winner screen shows the pairing, "In Progress" and an
            // empty man-of-the-match line.
            if (screen instanceof GullyDigitalWinner) {
                assertEquals("Lions vs Tigers", text(screen, R.id.winningTeam));
                assertEquals("In Progress", text(screen, R.id.wonBy));
                assertEquals("", text(screen, R.id.mom_player));
            }
        }
    }

    @Test
    public void summaryShowsEachInningsOversNewestFirst() throws Exception {
        // Innings one: 1, 4, a status-7 wicket, an uncounted ball worth 1, then 0, 6 and 2 close
        // over 1, and 1, 1 open over 2, giving 16/1 off 8 legal balls.
        Match match = started(2);
        match.runs(1, 4);
        match.ball(0, 7, true);
        match.ball(1, 3, false);
        match.runs(0, 6, 2, 1, 1);
        match.secondInnings();
        match.runs(4, 0);
        GullyDigitalScoreboard board = launch(viewIntent(match, "1"), GullyDigitalScoreboard.class);
        GullyDigitalSummary summary = launch(pick(board, "Match Summary"), GullyDigitalSummary.class);
        assertEquals("Lions", text(summary, R.id.linear_team1));
        assertEquals("Tigers", text(summary, R.id.linear_team2));
        RecyclerView overs = summary.findViewById(R.id.rv_allOvers);
        waitFor(() -> overs.getAdapter().getItemCount() == 2);
        assertEquals("16/1", text(summary, R.id.g_mScore));
        // CRR is runs per six balls: 16 off 8 balls is 16 × 6 / 8 = 12.00, and the second innings,
        // 4 off 2 balls, gives the same.
        assertEquals("CRR:12.00", text(summary, R.id.g_crr));
        // Rows list the newest over first, each with its own runs/wickets and its balls in bowled
        // order, the uncounted ball included.
        assertEquals(List.of("Ov 2 2/0 [1, 1]", "Ov 1 14/1 [1, 4, W, 1WD, 0, 6, 2]"), overRows(overs));

        // Tapping a team header fetches that team's innings and replaces the rows and score.
        click(summary, R.id.linear_team2);
        waitFor(() -> overs.getAdapter().getItemCount() == 1);
        assertEquals("4/0", text(summary, R.id.g_mScore));
        assertEquals("CRR:12.00", text(summary, R.id.g_crr));
        assertEquals(List.of("Ov 1 4/0 [4, 0]"), overRows(overs));
        click(summary, R.id.linear_team1);
        waitFor(() -> overs.getAdapter().getItemCount() == 2);
        assertEquals("16/1", text(summary, R.id.g_mScore));

        // After mode, rows use the light background with dark text for the over number and ball
        // cells; rows are laid out by hand so their view holders exist.
        click(summary, R.id.mode);
        layOut(overs);
        View row = overs.findViewHolderForAdapterPosition(0).itemView;
        RecyclerView balls = row.findViewById(R.id.rv_currentover);
        layOut(balls);
        assertEquals(summary.getColor(R.color.digital_dark), ((TextView) balls.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ball)).getCurrentTextColor());
        assertEquals(summary.getColor(R.color.digital_dark), ((TextView) row.findViewById(R.id.overNo)).getCurrentTextColor());
        assertEquals(summary.getColor(R.color.digital_light), ((ColorDrawable) row.getBackground()).getColor());
    }

    @Test
    public void boardKeepsLastScoreAndWarnsWhenServerCannotBeReached() throws Exception {
        // With the server down, the next poll toasts a general error and the board keeps its last
        // score and overs; the finally starts a new server so stopServer still has one to stop.
        Match match = started(2);
        match.runs(2, 3);
        GullyDigitalScoreboard board = launch(viewIntent(match, "1"), GullyDigitalScoreboard.class);
        poll(board, "5/0");
        server.stop();
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            waitForToast("Something went wrong. Please try again!");
            assertEquals("5/0", text(board, R.id.g_mScore));
            assertEquals(" (0.2/2)", text(board, R.id.g_mOvers));
        } finally {
            server = GullyBackend.start(java.net.URI.create(Constants.BASE_URL).getPort());
        }
    }

    @Test
    public void summaryEmptiesForAnInningWithNoBallsYet() throws Exception {
        // The second innings has no balls yet, so its fetch returns no overs: the list empties and
        // the score shows 0/0.
        Match match = started(2);
        match.runs(1, 4);
        GullyDigitalScoreboard board = launch(viewIntent(match, "1"), GullyDigitalScoreboard.class);
        GullyDigitalSummary summary = launch(pick(board, "Match Summary"), GullyDigitalSummary.class);
        RecyclerView overs = summary.findViewById(R.id.rv_allOvers);
        waitFor(() -> overs.getAdapter().getItemCount() == 1);
        click(summary, R.id.linear_team2);
        waitFor(() -> overs.getAdapter().getItemCount() == 0);
        assertEquals(List.of(), overRows(overs));
        assertEquals("0/0", text(summary, R.id.g_mScore));
    }

    @Test
    public void boardPollsOnlyWhileShownAndAgainOnReturn() throws Exception {
        Match match = started(2);
        match.runs(2, 3);
        GullyDigitalScoreboard board = launch(viewIntent(match, "1"), GullyDigitalScoreboard.class);
        poll(board, "5/0");
        RecyclerView grid = board.findViewById(R.id.rv_currentover);
        // Stopped for four seconds, two poll periods; the grid still holding its two cells shows
        // that no tick ran.
        screens.get(0).pause().stop();
        match.runs(4);
        // A tick would empty the ball list at once, before its fetch returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(2, grid.getAdapter().getItemCount());
        // Coming back resumes polling, which picks up the four scored in the meantime: 5 + 4 = 9.
        screens.get(0).restart().resume();
        poll(board, "9/0");
    }

    @Test
    public void layoutOnlyScreensShowTheirLayouts() {
        // Screens that only inflate a layout are checked for one visible text or view each.
        assertTrue(texts(Robolectric.buildActivity(GullySeriesView.class).setup().get()).contains("Series"));
        assertTrue(texts(Robolectric.buildActivity(GullyMatchesView.class).setup().get()).contains("Matches"));
        assertTrue(texts(Robolectric.buildActivity(GullyAlertDialog.class).setup().get()).contains("Gully Cricket"));
        Activity extras = Robolectric.buildActivity(GullyScorerPopUpExtras.class).setup().get();
        assertTrue(extras.findViewById(R.id.g_confirm_scorer_popup).isShown());
        Activity runs = Robolectric.buildActivity(GullyScorerOutHowPopupRuns.class).setup().get();
        assertTrue(runs.findViewById(R.id.g_confirm_runout_popup).isShown());
    }

    // ------------------------------------------------------------------------------------------

    /** A started match, scored through the stand-in as the scorer builds its ball rows. */
    private final class Match {
        /**
         * Ids returned by the backend, and the match length in overs.
         */
        final String userId, tournamentId, teamA, teamB, matchId;
        final int overs;
        /**
         * Running state that mirrors what is posted: over is 0-based, ball is the legal ball
         * within it (1 to 6), runs and wickets are the current innings' totals, and the inning1
         * fields are sent with every ball.
         */
        int inning = 1, over, ball, runs, wickets, inning1Runs, inning1Wickets, inning1Overs;
        /**
         * Set by the sixth legal ball of an over, so that the next legal ball opens a new over.
         */
        boolean overComplete;

        Match(String userId, String tournamentId, String teamA, String teamB, int overs) throws Exception {
            this.userId = userId;
            this.tournamentId = tournamentId;
            this.teamA = teamA;
            this.teamB = teamB;
            this.overs = overs;
            // Creates and then starts the match; ok() fails with the reply text unless its status
            // is "1".
            matchId = ok(apiObject("AA_MatchCreate", "owner_id=" + userId, "owner_telephone=0", "tournamentId=" + tournamentId,
                    "teamAId=" + teamA, "teamBId=" + teamB, "no_of_overs=" + overs)).getString("id");
            ok(apiObject("AA_MatchStart", "owner_id=" + userId, "tournamentId=" + tournamentId, "matchId=" + matchId,
                    "teamAId=" + teamA, "teamBId=" + teamB, "no_of_overs=" + overs));
        }

        /**
         * A new match between the same teams in the same series, with its own over count and
         * totals from zero.
         */
        Match another(int overs) throws Exception {
            return new Match(userId, tournamentId, teamA, teamB, overs);
        }

        void runs(int... each) throws Exception {
            for (int r : each) {
                ball(r, 0, true);
            }
        }

        void ball(int runsOfBall, int status, boolean counted) throws Exception {
            if (counted) {
                // The over moves on at the ball after the sixth, not at the sixth: over 0 ball 6
                // goes out with is_over_complete 1, and the next legal ball is over 1 ball 1.
                // Uncounted balls keep the current over and ball number.
                if (ball == 6 && overComplete) {
                    over++;
                    ball = 1;
                } else {
                    ball++;
                }
                overComplete = ball == 6;
            }
            runs += runsOfBall;
            // Status 1, or any status from 6 up, adds a wicket; other statuses only add runs.
            wickets += status == 1 || status >= 6 ? 1 : 0;
            // Each row carries the innings' running totals, not only this ball's runs, plus the
            // first-innings figures, which stay 0 until secondInnings.
            ok(apiObject("AA_AddCurrentBall", "tournamentId=" + tournamentId, "matchId=" + matchId, "inning=" + inning,
                    "batting_team_id=" + teamA, "bowling_team_id=" + teamB, "total_overs=" + overs, "current_over=" + over,
                    "ball_of_over=" + ball, "runs_of_balls=" + runsOfBall, "current_ball_status=" + status,
                    "is_ball_counted=" + (counted ? 1 : 0), "total_runs=" + runs, "total_wicket=" + wickets,
                    "is_over_complete=" + (overComplete ? 1 : 0), "inning1_runs=" + inning1Runs,
                    "inning1_wickets=" + inning1Wickets, "inning1_overs=" + inning1Overs));
        }

        void secondInnings() throws Exception {
            // Sends the first innings' totals with the sides swapped; over goes as it stands, the
            // 0-based index of the last over.
            ok(apiObject("AA_ChangeInning", "tournamentId=" + tournamentId, "matchId=" + matchId, "inning=2",
                    "batting_team_id=" + teamB, "bowling_team_id=" + teamA, "total_overs=" + overs,
                    "inning1_runs=" + runs, "inning1_wickets=" + wickets, "inning1_overs=" + over));
            inning1Runs = runs;
            inning1Wickets = wickets;
            inning1Overs = over;
            inning = 2;
            // Resets the totals so the second innings' first legal ball goes out as over 0 ball 1.
            over = ball = runs = wickets = 0;
            overComplete = false;
        }

        void complete(String winnerId, String summary, String manOfTheMatch) throws Exception {
            ok(apiObject("AA_MatchComplete", "tournamentId=" + tournamentId, "matchId=" + matchId, "winner_Id=" + winnerId,
                    "player_Id=-1", "player_name=" + manOfTheMatch, "winner_summary=" + summary));
        }
    }

    /**
     * Puts the whole reply in the failure message, so a refused call shows why.
     */
    private static JSONObject ok(JSONObject reply) throws Exception {
        assertEquals(reply.toString(), "1", reply.getString("status"));
        return reply;
    }

    /** Lions (batting first) v Tigers in the series "Gully Cup", owned by the signed-in scorer. */
    private Match started(int overs) throws Exception {
        // Registers and signs in the scorer, creates a two-team series, and takes the team ids in
        // the order the backend lists them; the first one bats in every posted ball.
        String userId = registered("Ravi", "Kumar", "9876543210", "secret1");
        signedInAs(userId);
        String tournamentId = ok(apiObject("AA_SeriesCreate", "owner_id=" + userId, "title=Gully Cup", "teams=Lions,Tigers")).getString("id");
        JSONArray teams = apiArray("AA_GetTeamsBySeriesId", "id=" + userId, "tournament_id=" + tournamentId);
        return new Match(userId, tournamentId, teams.getJSONObject(0).getString("team_id"),
                teams.getJSONObject(1).getString("team_id"), overs);
    }

    /** The extras the match list's View button puts, from the stand-in's match row. */
    private static Intent viewIntent(Match match, String liveStatus) throws Exception {
        JSONObject row = null;
        // Finds this match's row on the first page of the series' matches and stores liveStatus
        // under GULLY_MATCH_STATUS beside the extras.
        JSONArray rows = apiArray("AA_GullyGetMatches", "id=" + match.userId, "tournament_id=" + match.tournamentId, "pageCount=0");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("match_id").equals(match.matchId)) {
                row = rows.getJSONObject(i);
            }
        }
        prefs().edit().putString("GULLY_MATCH_STATUS", liveStatus).commit();
        // winnerTeamName is the name of whichever team id equals winnerId, and empty when neither
        // does, as before completion.
        String winnerId = row.getString("winner_team_id");
        return new Intent(app(), GullyDigitalScoreboard.class).putExtra("tournamentId", row.getString("tournament_id"))
                .putExtra("tournamentName", row.getString("tournament_name")).putExtra("matchId", row.getString("match_id"))
                .putExtra("teamAId", row.getString("team_a_id")).putExtra("teamBId", row.getString("team_b_id"))
                .putExtra("inning", row.getString("inning")).putExtra("teamAName", row.getString("teamA_name"))
                .putExtra("teamBName", row.getString("teamB_name")).putExtra("Overs", row.getString("overs"))
                .putExtra("winnerId", winnerId)
                .putExtra("manOfTheMatchId", row.getString("man_of_the_match_playerid"))
                .putExtra("manOfTheMatchName", row.getString("man_of_the_match_playername"))
                .putExtra("winnerTeamName", winnerId.equals(row.getString("team_a_id")) ? row.getString("teamA_name")
                        : winnerId.equals(row.getString("team_b_id")) ? row.getString("teamB_name") : "")
                .putExtra("winnerSummary", row.getString("winning_summary"))
                .putExtra("match_status", row.getString("is_match_started"));
    }

    private <T extends Activity> T launch(Intent intent, Class<T> screen) {
        // Checks that the intent targets the expected class before building it, then keeps the
        // controller for teardown.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static Intent startedBy(Activity from) {
        Intent[] started = new Intent[1];
        // Returns the started intent without checking its target or opening it, unlike next().
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    private static Intent startedFor(Activity from, Class<? extends Activity> screen) {
        Intent intent = startedBy(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Lets the board's 2 s timer fire and waits for the poll to show the score. */
    private static void poll(Activity board, String score) {
        // idleFor moves the looper clock far enough for the timer to fire; the reply arrives from
        // another thread, hence the waitFor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> score.equals(text(board, R.id.g_mScore)));
    }

    /** Opens the screen's menu, checks its items and picks one; returns the screen it starts. */
    private static Intent pick(Activity screen, String title) {
        click(screen, R.id.menuList);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        List<String> titles = new ArrayList<>();
        int chosen = -1;
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
            // Keeps the index of the item whose title matches; the title check below fails the
            // test first when a title is not one of the five.
            chosen = title.equals(titles.get(i)) ? i : chosen;
        }
        assertEquals(List.of("Versus", "Scoreboard", "Winner", "Match Summary", "Comments"), titles);
        // Calls the menu's own listener with the chosen item, as a tap on it would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(chosen));
        shadowOf(Looper.getMainLooper()).idle();
        return startedBy(screen);
    }

    /**
     * Maps the background colour back to one of the two theme colour resources, so asserts can
     * compare resource ids; any other colour comes back raw.
     */
    private static int background(Activity screen, int id) {
        int color = ((ColorDrawable) screen.findViewById(id).getBackground()).getColor();
        for (int res : new int[]{R.color.digital_linear_light, R.color.digital_linear_dark}) {
            if (screen.getColor(res) == color) {
                return res;
            }
        }
        return color;
    }

    private static void layOut(View view) {
        // Measures 1080 px wide and up to 4000 px tall, then lays out, so a RecyclerView creates
        // holders for the items that fit; findViewHolderForAdapterPosition is null for any item
        // left out.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    /** The ball cells of a grid, as shown. */
    private static List<String> cells(RecyclerView grid) {
        layOut(grid);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // Reads each holder's ball text in adapter order.
            shown.add(((TextView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.ball)).getText().toString());
        }
        return shown;
    }

    /** Each summary row as "Ov n runs/wkts [balls]". */
    private static List<String> overRows(RecyclerView list) {
        layOut(list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Joins the over label, runs/wickets and the nested grid's cells, e.g. "Ov 1 14/1 [1,
            // 4, W, 1WD, 0, 6, 2]".
            shown.add(((TextView) row.findViewById(R.id.overNo)).getText() + " "
                    + ((TextView) row.findViewById(R.id.RunsWickets)).getText() + " " + cells(row.findViewById(R.id.rv_currentover)));
        }
        return shown;
    }

    private static List<String> texts(Activity screen) {
        List<String> found = new ArrayList<>();
        // Breadth-first walk from the decor view, collecting the text of every TextView that is
        // shown.
        List<View> queue = new ArrayList<>(List.of(screen.getWindow().getDecorView()));
        while (!queue.isEmpty()) {
            View view = queue.remove(0);
            if (view instanceof TextView && view.isShown()) {
                found.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    queue.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        return found;
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        return app().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Opens the series' match list and taps the one match's View. */
    private GullyDigitalScoreboard viewFromList(Match match) {
        // Opens the series' match list, waits for its one row, lays it out and clicks the row's
        // action to reach the board.
        GullyMatchesViewAll list = launch(new Intent(app(), GullyMatchesViewAll.class)
                .putExtra("tournamentId", match.tournamentId).putExtra("tournamentName", "Gully Cup"), GullyMatchesViewAll.class);
        RecyclerView rows = list.findViewById(R.id.rv_matches);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        layOut(rows);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.matchAction).performClick();
        return launch(startedBy(list), GullyDigitalScoreboard.class);
    }
}
