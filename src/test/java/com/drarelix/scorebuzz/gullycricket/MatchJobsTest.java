/*
 * Exercises one series' match list, match creation and match start screens under Robolectric. Each
 * test first seeds matches through named API actions as the series owner. It then opens screens
 * and checks rows, action icons, toasts, dialogs and the match count the API reports. Before each
 * test, a fresh owner with a three-team series is registered and signed in, and the spinner
 * property is set. The private helpers create and start matches through the API, build the intents
 * the series screens read, and wait until a list shows a given row count with its progress dialog
 * closed.
 */
package com.drarelix.scorebuzz.gullycricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SearchView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.drarelix.scorebuzz.gullycricket.constant.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MatchJobsTest extends AppFlow {
    /**
     * Ids as returned by the API, refreshed before every test by ownerWithSeries.
     */
    private String owner, series, lions, tigers, eagles;

    /**
     * Robolectric's spinner shadow calls the listener at once on every setSelection, even for the
     * item already chosen; GullyMatchStart's two spinners then select each other without end. The
     * property keeps Android's own behaviour: the listener runs on layout, only for a change.
     */
    @Before
    public void spinnersSelectAsOnADevice() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void defaultSpinners() {
        // Clearing the property keeps the real-spinner behaviour from reaching other test classes
        // that run in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Before
    public void ownerWithSeries() throws Exception {
        owner = registered("Ravi", "Kumar", "9876543210", "secret1");
        signedInAs(owner);
        // Creates the series with its three teams in one call. Later steps read only the returned
        // id.
        series = apiObject("AA_SeriesCreate", "owner_id=" + owner, "title=Summer Cup", "teams=Lions,Tigers,Eagles").getString("id");
        // The team ids are taken by position, so this setup expects the teams back in creation
        // order. The create-screen test confirms that order through its spinners: Lions first,
        // Eagles third.
        JSONArray teams = apiArray("AA_GetTeamsBySeriesId", "id=" + owner, "tournament_id=" + series);
        lions = teams.getJSONObject(0).getString("team_id");
        tigers = teams.getJSONObject(1).getString("team_id");
        eagles = teams.getJSONObject(2).getString("team_id");
    }

    /**
     * Seeds 12 matches: nine Lions–Eagles, then a completed Lions–Tigers, a started Tigers–Eagles
     * and a fresh Lions–Tigers. The list shows the newest first, 10 per page. So row 0 is the
     * fresh match with Start, row 1 the started one with Resume, and row 2 the completed one with
     * View.
     */
    @Test
    public void ownersListShowsEachMatchWithActionByStateAndLoadsNextPageAtTheEnd() throws Exception {
        for (int i = 0; i < 9; i++) {
            match(lions, eagles, "3");
        }
        String completed = match(lions, tigers, "5");
        start(completed, tigers, lions, "5");
        // Tigers batted first in the completed match, so Lions sit on the team B side. That is why
        // row 2 shows the winner mark only for team B.
        api("AA_MatchComplete", "tournamentId=" + series, "matchId=" + completed, "winner_Id=" + lions,
                "player_Id=-1", "player_name=", "winner_summary=Lions won by 4 runs");
        String started = match(tigers, eagles, "4");
        start(started, eagles, tigers, "4");
        String fresh = match(lions, tigers, "6");

        GullyMatchesViewAll list = openList();
        assertEquals("Summer Cup", text(list, R.id.GullySeriesName));
        loaded(list, 10);
        // The owner is flagged "0", while another user viewing the same series is flagged "1" in
        // the next test.
        assertEquals("0", pref(Constants.IS_SCORER));

        AdapterMatches.ViewHolder row = row(list, 0);
        assertEquals("Match ID: " + fresh, row.matchId.getText().toString());
        assertEquals("Lions", row.teamAName.getText().toString());
        assertEquals("Tigers", row.teamBName.getText().toString());
        assertEquals("Overs : 6", row.overs.getText().toString());
        // The expected date is today in the default locale, because the match was created during
        // this test.
        assertEquals(new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date()), row.matchStartDate.getText().toString());
        assertEquals(R.drawable.selector_start, icon(row));
        assertEquals(View.VISIBLE, row.delete_match.getVisibility());

        row = row(list, 1);
        // The started match was started with Eagles batting, and the row shows the batting side as
        // team A even though Tigers were created as team A.
        assertEquals("Eagles", row.teamAName.getText().toString());
        assertEquals(R.drawable.selector_resume, icon(row));
        assertEquals(View.GONE, row.teamAWinner.getVisibility());
        assertEquals(View.GONE, row.teamBWinner.getVisibility());

        row = row(list, 2);
        assertEquals("Tigers", row.teamAName.getText().toString());
        assertEquals(R.drawable.selector_view, icon(row));
        assertEquals(View.GONE, row.teamAWinner.getVisibility());
        assertEquals(View.VISIBLE, row.teamBWinner.getVisibility());
        assertEquals(View.VISIBLE, row.delete_match.getVisibility());

        // Scrolling to the last row of the first page triggers the next page: the count grows from
        // 10 to 12. The new last row is the oldest match, which the assertion expects to have id
        // 1.
        row(list, 9);
        loaded(list, 12);
        assertEquals("Match ID: 1", row(list, 11).matchId.getText().toString());
    }

    /**
     * A second user opens the owner's series from the all-series tab. The fab is hidden, and both
     * rows offer only View without Delete. Row 1 is the older, started match, so its scoreboard
     * intent carries Tigers, the side that bats first, as team A.
     */
    @Test
    public void othersSeeViewOnEveryMatchWithoutDeleteAndViewOpensScoreboard() throws Exception {
        String started = match(lions, tigers, "4");
        start(started, tigers, lions, "4");
        match(lions, eagles, "3");
        signedInAs(registered("Anil", "Shah", "9123456780", "secret2"));

        GullySeriesViewAll seriesList = open(GullySeriesViewAll.class, new Intent());
        click(seriesList, R.id.g_allSeries);
        GullyMatchesViewAll list = fromSeriesRow(seriesList);
        loaded(list, 2);
        assertEquals("1", pref(Constants.IS_SCORER));
        assertEquals(View.GONE, list.findViewById(R.id.fab).getVisibility());
        for (int i = 0; i < 2; i++) {
            assertEquals(R.drawable.selector_view, icon(row(list, i)));
            assertEquals(View.GONE, row(list, i).delete_match.getVisibility());
        }
        row(list, 1).matchAction.performClick();
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(GullyDigitalScoreboard.class.getName(), view.getComponent().getClassName());
        assertEquals(started, view.getStringExtra("matchId"));
        assertEquals("Tigers", view.getStringExtra("teamAName"));
    }

    /**
     * Seeds 12 matches so that the first page holds 10. The search then checks one hit for the
     * first match's id, two hits for the partial team name "eagl", and none for an unknown word.
     * Closing the search clears the query, reloads the first page and restores paging.
     */
    @Test
    public void searchFindsOnlyByMatchIdOrTeamNameOrNothingAndCloseReloadsTheListAndItsPaging() throws Exception {
        String first = match(lions, tigers, "5");
        for (int i = 0; i < 9; i++) {
            match(lions, tigers, "5");
        }
        match(tigers, eagles, "5");
        match(lions, eagles, "5");
        GullyMatchesViewAll list = openList();
        loaded(list, 10);

        search(list, first, 1);
        assertEquals("Match ID: " + first, row(list, 0).matchId.getText().toString());
        search(list, "eagl", 2);
        assertEquals("Eagles", row(list, 0).teamBName.getText().toString());
        assertEquals("Eagles", row(list, 1).teamBName.getText().toString());
        search(list, "rooftop", 0);
        // An empty result leaves no row views in the RecyclerView at all.
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.rv_matches)).getChildCount());

        SearchView search = list.findViewById(R.id.searchView);
        // The close button has no app id, so it is looked up through the framework's resource
        // name.
        search.findViewById(list.getResources().getIdentifier("android:id/search_close_btn", null, null)).performClick();
        loaded(list, 10);
        assertEquals("", search.getQuery().toString());
        row(list, 9);
        loaded(list, 12);
    }

    /**
     * The create screen lists the series' three teams in both spinners. The test picks Eagles as
     * team A and Tigers as team B. Overs start at 0, so two plus clicks make 2, and the row shows
     * "Overs : 2".
     */
    @Test
    public void createdMatchBetweenSeriesTeamsShowsInListWithStart() throws Exception {
        GullyMatchesViewAll list = openList();
        click(list, R.id.fab);
        GullyMatchCreate create = next(list, GullyMatchCreate.class);
        Spinner teamA = create.findViewById(R.id.g_TeamA), teamB = create.findViewById(R.id.g_TeamB);
        waitFor(() -> teamA.getAdapter() != null);
        for (Spinner spinner : new Spinner[]{teamA, teamB}) {
            assertEquals(3, spinner.getAdapter().getCount());
            assertEquals("Lions", spinner.getAdapter().getItem(0).toString());
            assertEquals("Eagles", spinner.getAdapter().getItem(2).toString());
        }
        assertEquals("Summer Cup", text(create, R.id.GullySeriesName));
        select(teamA, 2);
        select(teamB, 1);
        click(create, R.id.g_overs_plus);
        click(create, R.id.g_overs_plus);
        click(create, R.id.createMatch);

        waitForToast("Match created");
        GullyMatchesViewAll after = next(create, GullyMatchesViewAll.class);
        loaded(after, 1);
        AdapterMatches.ViewHolder row = row(after, 0);
        assertEquals("Eagles", row.teamAName.getText().toString());
        assertEquals("Tigers", row.teamBName.getText().toString());
        assertEquals("Overs : 2", row.overs.getText().toString());
        assertEquals(R.drawable.selector_start, icon(row));
        // The id kept in preferences after creation must equal the id shown in the new row.
        assertEquals(pref(Constants.MATCH_ID), row.matchId.getText().toString().replace("Match ID: ", ""));
    }

    /**
     * Both spinners start on Lions, so the first attempt is refused as same teams. Overs go 0→1 on
     * plus, then 1→0→0 on two minus clicks, so they never drop below 0. Typed 75 is clamped to 50,
     * plus at 50 stays at 50, minus gives 49, and typed 7 plus one gives 8. The API still lists no
     * matches afterwards.
     */
    @Test
    public void createRefusesSameTeamsAndZeroOversAndKeepsOversWithinFifty() throws Exception {
        GullyMatchCreate create = open(GullyMatchCreate.class, seriesIntent(GullyMatchCreate.class));
        Spinner teamA = create.findViewById(R.id.g_TeamA), teamB = create.findViewById(R.id.g_TeamB);
        waitFor(() -> teamA.getAdapter() != null);
        click(create, R.id.g_overs_plus);
        click(create, R.id.createMatch);
        assertEquals("Team A and Team B cannot be same!", ShadowToast.getTextOfLatestToast());

        select(teamB, 1);
        click(create, R.id.g_overs_minus);
        click(create, R.id.g_overs_minus);
        assertEquals("0", text(create, R.id.g_overs));
        click(create, R.id.createMatch);
        assertEquals("Overs to play cannot be Zero (0) !", ShadowToast.getTextOfLatestToast());

        type(create, R.id.g_overs, "75");
        assertEquals("50", text(create, R.id.g_overs));
        click(create, R.id.g_overs_plus);
        assertEquals("50", text(create, R.id.g_overs));
        click(create, R.id.g_overs_minus);
        assertEquals("49", text(create, R.id.g_overs));
        type(create, R.id.g_overs, "7");
        click(create, R.id.g_overs_plus);
        assertEquals("8", text(create, R.id.g_overs));
        assertEquals(0, apiArray("AA_GullyGetMatches", "id=" + owner, "tournament_id=" + series, "pageCount=0").length());
    }

    /**
     * The start screen opens with the match's 5 overs, Lions batting and Tigers bowling. Choosing
     * Tigers to bat moves bowling to Lions. One minus click makes 4 overs. The restarted list then
     * shows Tigers as team A with Resume, and Resume opens the scorer for Tigers vs Lions.
     */
    @Test
    public void startedMatchShowsResumeAndOpensScorerWithBattingSideAsTeamA() throws Exception {
        String id = match(lions, tigers, "5");
        GullyMatchesViewAll list = openList();
        loaded(list, 1);
        row(list, 0).matchAction.performClick();
        GullyMatchStart start = next(list, GullyMatchStart.class);
        assertEquals("5", text(start, R.id.g_overs));
        Spinner batting = start.findViewById(R.id.g_Batting), bowling = start.findViewById(R.id.g_Bowling);
        assertEquals("Lions", batting.getSelectedItem().toString());
        assertEquals("Tigers", bowling.getSelectedItem().toString());

        select(batting, 1);
        assertEquals("Lions", bowling.getSelectedItem().toString());
        click(start, R.id.g_overs_minus);
        click(start, R.id.startMatch);

        waitForToast("Match started");
        GullyMatchesViewAll after = next(start, GullyMatchesViewAll.class);
        loaded(after, 1);
        AdapterMatches.ViewHolder row = row(after, 0);
        assertEquals("Tigers", row.teamAName.getText().toString());
        assertEquals("Overs : 4", row.overs.getText().toString());
        assertEquals(R.drawable.selector_resume, icon(row));

        row.matchAction.performClick();
        GullyScorer scorer = next(after, GullyScorer.class);
        assertEquals(tigers, scorer.getIntent().getStringExtra("teamAId"));
        assertEquals("Tigers vs Lions", text(scorer, R.id.g_MatchDetails));
        assertEquals("Match ID: " + id, text(scorer, R.id.matchId));
        // The scorer loads its innings details asynchronously, so the test waits for the batting
        // team name and the extras line to be filled in.
        waitFor(() -> "Tigers".equals(text(scorer, R.id.g_mTeamName)) && text(scorer, R.id.g_extraDetails).startsWith("Extra"));
    }

    /**
     * The 1-over match makes a single minus click reach 0. The server must still report the match
     * as not started after both refusals.
     */
    @Test
    public void startRefusesSameTeamsAndZeroOvers() throws Exception {
        GullyMatchStart start = open(GullyMatchStart.class, startIntent(match(lions, tigers, "1")));
        Spinner batting = start.findViewById(R.id.g_Batting), bowling = start.findViewById(R.id.g_Bowling);
        // The spinners move each other apart on the next layout: the same team shows only until then.
        bowling.setSelection(0);
        start.findViewById(R.id.startMatch).performClick();
        assertEquals("Team A and Team B cannot be same!", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tigers", batting.getSelectedItem().toString());

        click(start, R.id.g_overs_minus);
        click(start, R.id.startMatch);
        assertEquals("Overs to play cannot be Zero (0) !", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(start).getNextStartedActivity());
        assertEquals("0", apiArray("AA_GullyGetMatches", "id=" + owner, "tournament_id=" + series, "pageCount=0")
                .getJSONObject(0).getString("is_match_started"));
    }

    /**
     * The screen is opened with the intent built while the match was unstarted, and only then is
     * the match started through the API. The screen still offers Start, so the server refuses. The
     * refusal toast begins with the escaped marker character, the progress dialog is dismissed,
     * and no screen opens.
     */
    @Test
    public void refusedStartShowsServerMessageAndDismissesItsProgressDialog() throws Exception {
        String id = match(lions, tigers, "5");
        GullyMatchStart start = open(GullyMatchStart.class, startIntent(id));
        start(id, tigers, lions, "5");
        click(start, R.id.startMatch);
        waitForToast("already been started");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("\u2716"));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertFalse(progress.isShowing());
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    /**
     * The started match is newer, so row 0 is the ongoing one and its confirmation names it
     * Ongoing. Cancelling keeps both matches on the server. Confirming deletes the match and
     * reopens the list with only the kept match.
     */
    @Test
    public void confirmedDeleteRemovesMatchAndReloadsListWithoutIt() throws Exception {
        String kept = match(lions, eagles, "3");
        String ongoing = match(lions, tigers, "5");
        start(ongoing, lions, tigers, "5");
        GullyMatchesViewAll list = openList();
        loaded(list, 2);

        row(list, 0).delete_match.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure to Delete Ongoing Match?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals(2, matchesOnServer());

        row(list, 0).delete_match.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Match deleted");
        GullyMatchesViewAll after = next(list, GullyMatchesViewAll.class);
        loaded(after, 1);
        assertEquals("Match ID: " + kept, row(after, 0).matchId.getText().toString());
        assertEquals(1, matchesOnServer());
    }

    // ---------------------------------------------------------------------------------------- helpers

    private String match(String teamA, String teamB, String overs) throws Exception {
        // Creates a match through the API and returns the new id.
        return apiObject("AA_MatchCreate", "owner_id=" + owner, "owner_telephone=0", "tournamentId=" + series,
                "teamAId=" + teamA, "teamBId=" + teamB, "no_of_overs=" + overs).getString("id");
    }

    /**
     * Starts a match through the API and asserts the success status, so a refused start fails the
     * test right there.
     */
    private void start(String match, String batting, String bowling, String overs) throws Exception {
        JSONObject reply = apiObject("AA_MatchStart", "owner_id=" + owner, "tournamentId=" + series, "matchId=" + match,
                "teamAId=" + batting, "teamBId=" + bowling, "no_of_overs=" + overs);
        assertEquals("1", reply.getString("status"));
    }

    /**
     * Counts only what the first page (pageCount=0) returns. The tests that use this count at most
     * two matches.
     */
    private int matchesOnServer() throws Exception {
        return apiArray("AA_GullyGetMatches", "id=" + owner, "tournament_id=" + series, "pageCount=0").length();
    }

    /**
     * Holds the series id and name extras that the match screens read when opened directly.
     */
    private Intent seriesIntent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("tournamentId", series).putExtra("tournamentName", "Summer Cup");
    }

    /**
     * Looks the match up by its id as the keyword and takes the first hit. Its team ids, names,
     * innings, overs and started flag are copied into the start screen's extras.
     */
    private Intent startIntent(String match) throws Exception {
        JSONObject m = apiArray("AA_SearchMatchByKeyword", "id=" + owner, "tournament_id=" + series, "keyword=" + match)
                .getJSONObject(0);
        return seriesIntent(GullyMatchStart.class).putExtra("matchId", match)
                .putExtra("teamAId", m.getString("team_a_id")).putExtra("teamBId", m.getString("team_b_id"))
                .putExtra("teamAName", m.getString("teamA_name")).putExtra("teamBName", m.getString("teamB_name"))
                .putExtra("inning", m.getString("inning")).putExtra("Overs", m.getString("overs"))
                .putExtra("match_status", m.getString("is_match_started"));
    }

    /** The owner's match list, reached as the series list (My + Live) opens it. */
    private GullyMatchesViewAll openList() {
        return fromSeriesRow(open(GullySeriesViewAll.class, new Intent()));
    }

    /**
     * Waits for the series rows, then idles so that row 0 is laid out. Without the idle,
     * findViewHolderForAdapterPosition can return null. Clicking that row's view control opens the
     * match list, which is returned.
     */
    private static GullyMatchesViewAll fromSeriesRow(GullySeriesViewAll seriesList) {
        RecyclerView rv = seriesList.findViewById(R.id.rv_allSeries);
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.allseries_view).performClick();
        return next(seriesList, GullyMatchesViewAll.class);
    }

    /**
     * Done when the adapter holds exactly rows items and the latest dialog exists and is no longer
     * showing. This means a progress dialog was shown at least once and has since been dismissed.
     */
    private static void loaded(GullyMatchesViewAll list, int rows) {
        RecyclerView rv = list.findViewById(R.id.rv_matches);
        waitFor(() -> rv.getAdapter().getItemCount() == rows && ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Submits a keyword and waits until its hits show and the screen has settled again. */
    private static void search(GullyMatchesViewAll list, String keyword, int hits) {
        ((SearchView) list.findViewById(R.id.searchView)).setQuery(keyword, true);
        // The count can match before queued work runs. Idling and checking again makes sure the
        // count still holds once that work has finished.
        loaded(list, hits);
        shadowOf(Looper.getMainLooper()).idle();
        loaded(list, hits);
    }

    /**
     * Scrolls first and idles so the holder at that position is bound. Scrolling to a page's last
     * row is also what makes the list load its next page.
     */
    private static AdapterMatches.ViewHolder row(GullyMatchesViewAll list, int position) {
        RecyclerView rv = list.findViewById(R.id.rv_matches);
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return (AdapterMatches.ViewHolder) rv.findViewHolderForAdapterPosition(position);
    }

    /**
     * Returns the drawable resource the action button's background was inflated from, which the
     * tests compare with the start, resume and view selectors.
     */
    private static int icon(AdapterMatches.ViewHolder row) {
        return shadowOf(row.matchAction.getBackground()).getCreatedFromResId();
    }

    /**
     * Idles after selecting so that, with the real-spinner property set, the listener runs on
     * layout and the spinner pair settles.
     */
    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
