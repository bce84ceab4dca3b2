/*
 * Robolectric tests for the gully-cricket series screens: the paged series list and its filters,
 * search, the create form, delete, and completing a series through its matches and the player
 * search. Each test first puts users, series, teams and matches in place through the api helpers,
 * then builds a screen and drives it. The press, search and scroll helpers click or scroll, run
 * the main looper, and then settle until no progress dialog is showing, so each assertion sees the
 * answered request. Two kinds of state outlive a single test step: AdapterPlayer.mSelectedItem is
 * static, and every ShadowPausedAsyncTask executor override is set back to null before its queued
 * tasks run.
 */
package com.drarelix.scorebuzz.gullycricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarelix.scorebuzz.gullycricket.constant.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The fixed screen size matters because row() only finds holders that the RecyclerView has laid
 * out, and names() reads every adapter item through row().
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SeriesJobsTest extends AppFlow {

    @Test
    public void seriesListShowsMyLiveSeriesTenAtATimeAndLoadsTheRestAtTheEnd() throws Exception {
        // Thirteen series are created, one owned by another user, so the default list must leave
        // that one out and page through the owner's twelve.
        String me = signedIn();
        seriesOf(registered("Asha", "Patel", "9123456780", "pw1234"), "Their Cup", "X,Y");
        for (int i = 1; i <= 12; i++) seriesOf(me, "Cup " + i, "Lions,Tigers,Eagles");

        GullySeriesViewAll list = seriesList();
        RecyclerView rv = list.findViewById(R.id.rv_allSeries);
        // The first page holds ten items, newest first, so the last series created, "Cup 12",
        // comes first.
        assertEquals(10, rv.getAdapter().getItemCount());
        View first = row(rv, 0);
        assertEquals("Cup 12", text(first, R.id.allseries_name));
        assertEquals("3", text(first, R.id.allseries_teams));
        assertTrue(text(first, R.id.allseries_date).matches("\\d{4}-\\d{2}-\\d{2}"));
        assertEquals("In Progress", text(first, R.id.status));
        // A live series in the owner's own list shows the live badge and the delete button but no
        // winner or man-of-the-series fields.
        assertTrue(shown(first, R.id.g_live) && shown(first, R.id.delete_match));
        assertFalse(shown(first, R.id.winningTeam) || shown(first, R.id.ManoftheSeries));
        assertTrue(shown(list, R.id.fab));

        // Scrolling to item 9 loads the second page, 10 + 2 = 12 items. A second scroll must not
        // add a duplicate page, so the count stays 12 and the oldest, "Cup 1", is at position 11.
        scrollToEnd(rv);
        assertEquals(12, rv.getAdapter().getItemCount());
        scrollToEnd(rv);
        assertEquals("Cup 1", text(row(rv, 11), R.id.allseries_name));
        assertEquals(12, rv.getAdapter().getItemCount());
    }

    @Test
    public void myAllLiveCompletedFiltersListTheirSeriesAndOfferDeleteOnlyInMyLive() throws Exception {
        // Four series, one per mix of owner (me or other) and state (live or completed), so every
        // filter result can be checked exactly.
        String me = signedIn();
        String other = registered("Asha", "Patel", "9123456780", "pw1234");
        seriesOf(me, "Mine Live", "Lions,Tigers");
        // Winner index 1 picks "Tigers" in team order Lions,Tigers, which the completed row below
        // then shows.
        completed(seriesOf(me, "Mine Done", "Lions,Tigers"), 1, "Asha Patel");
        seriesOf(other, "Their Live", "X,Y");
        completed(seriesOf(other, "Their Done", "X,Y"), 0, "Vijay Rao");

        GullySeriesViewAll list = seriesList();
        assertEquals(List.of("Mine Live"), names(list));
        assertTrue(shown(row(rv(list), 0), R.id.delete_match));

        // Switching to Completed keeps the "my series" scope and swaps the badge and delete button
        // for the trophy and man-of-the-series icons.
        press(list.findViewById(R.id.completed));
        assertEquals(List.of("Mine Done"), names(list));
        View done = row(rv(list), 0);
        assertEquals("Tigers", text(done, R.id.winningTeam));
        assertEquals("Asha Patel", text(done, R.id.ManoftheSeries));
        assertTrue(shown(done, R.id.g_trophyview) && shown(done, R.id.mos_icon));
        assertFalse(shown(done, R.id.status) || shown(done, R.id.g_live) || shown(done, R.id.delete_match));
        assertTrue(shown(list, R.id.fab));

        // Choosing all series resets the state radio to Live and hides the create button. Running
        // it while the list is laid out before the request goes checks that the list still ends up
        // with only the new results.
        pressBeforeTheRequestIsSent(list, R.id.g_allSeries);
        assertEquals(List.of("Their Live", "Mine Live"), names(list));
        assertTrue(((RadioButton) list.findViewById(R.id.live)).isChecked());
        assertFalse(shown(row(rv(list), 1), R.id.delete_match));
        assertFalse(shown(list, R.id.fab));

        press(list.findViewById(R.id.completed));
        assertEquals(List.of("Their Done", "Mine Done"), names(list));
        assertEquals("X", text(row(rv(list), 0), R.id.winningTeam));
        assertFalse(shown(row(rv(list), 1), R.id.delete_match));

        // Going back to my series restores Live results, the delete button and the create button.
        press(list.findViewById(R.id.g_mySeries));
        assertEquals(List.of("Mine Live"), names(list));
        assertTrue(shown(row(rv(list), 0), R.id.delete_match) && shown(list, R.id.fab));
    }

    @Test
    public void emptyListShowsNoDataViewUntilAFilterFindsSeries() throws Exception {
        signedIn();
        // The only series belongs to another user, so the default my-series view starts empty.
        seriesOf(registered("Asha", "Patel", "9123456780", "pw1234"), "Their Cup", "X,Y");

        GullySeriesViewAll list = seriesList();
        assertTrue(shown(list, R.id.noData) && shown(list, R.id.noDataText));
        assertFalse(shown(list, R.id.rv_allSeries));

        // Once a filter finds a row, the empty-state views hide and the list shows.
        press(list.findViewById(R.id.g_allSeries));
        assertEquals(List.of("Their Cup"), names(list));
        assertTrue(shown(list, R.id.rv_allSeries));
        assertFalse(shown(list, R.id.noData) || shown(list, R.id.noDataText));
    }

    @Test
    public void searchListsOnlyMatchingSeriesOrNoneAndItsCloseButtonReloadsTheListAndItsPaging() throws Exception {
        String me = signedIn();
        // Eleven own series plus one of another user: enough for the first page to fill up after
        // the search is closed.
        seriesOf(me, "Monsoon Cup", "Lions,Tigers");
        for (int i = 1; i <= 10; i++) seriesOf(me, "Lane League " + i, "Lions,Tigers");
        seriesOf(registered("Asha", "Patel", "9123456780", "pw1234"), "Winter Cup", "X,Y");

        GullySeriesViewAll list = seriesList();
        SearchView search = list.findViewById(R.id.searchView);
        // The keyword "cup" matches "Monsoon Cup" and "Winter Cup" in any letter case and across
        // owners, newest first.
        search(search, "cup");
        assertEquals(List.of("Winter Cup", "Monsoon Cup"), names(list));
        search(search, "rooftop");
        // With no match the list has no child views; getChildCount is used because no row exists
        // to read.
        assertEquals(0, rv(list).getChildCount());

        // The close button clears the query and reloads page one: 11 own series give 10 rows,
        // "Lane League 10" first, and scrolling brings in "Monsoon Cup" at position 10.
        press(search.findViewById(frameworkId(search, "search_close_btn")));
        assertEquals("", search.getQuery().toString());
        assertEquals("Lane League 10", text(row(rv(list), 0), R.id.allseries_name));
        assertEquals(10, rv(list).getAdapter().getItemCount());
        scrollToEnd(rv(list));
        assertEquals("Monsoon Cup", text(row(rv(list), 10), R.id.allseries_name));
    }

    @Test
    public void createButtonOpensTheFormWhoseGetStartedCreatesTheSeriesAndOpensItsMatches() throws Exception {
        String me = signedIn();
        GullySeriesViewAll list = seriesList();
        press(list.findViewById(R.id.fab));
        GullySeriesCreateFragmentContainer form = next(list, GullySeriesCreateFragmentContainer.class);
        assertTrue(form.getSupportFragmentManager().findFragmentById(R.id.container) instanceof GullySeriesCreateFragment);
        // The form starts with two team rows; each addMoreTeams press reveals one more, so two
        // presses show rows 3 and 4 only.
        assertFalse(shown(form, R.id.LinearTeam3));

        press(form.findViewById(R.id.addMoreTeams));
        press(form.findViewById(R.id.addMoreTeams));
        assertTrue(shown(form, R.id.LinearTeam3) && shown(form, R.id.LinearTeam4));
        assertFalse(shown(form, R.id.LinearTeam5));
        type(form, R.id.GullySeriesName, "Monsoon Cup");
        type(form, R.id.Team_1, "Lions");
        type(form, R.id.Team_2, "Tigers");
        // Team 3 is left blank, so the saved teams are Lions, Tigers, Eagles: the blank row is
        // skipped and the order is kept.
        type(form, R.id.Team_4, "Eagles");
        press(form.findViewById(R.id.getStarted));

        GullyMatchesViewAll matches = next(form, GullyMatchesViewAll.class);
        assertEquals("Monsoon Cup", text(matches, R.id.GullySeriesName));
        // The matches screen receives the new id as the "tournamentId" extra and the same id is
        // stored in the TOURNAMENT_ID preference.
        String id = matches.getIntent().getStringExtra("tournamentId");
        assertEquals(id, pref(Constants.TOURNAMENT_ID));
        assertEquals(List.of("Lions", "Tigers", "Eagles"), teamNames(id));
        // The owner's first series returned by the api is the one just created, which shows the
        // request really reached the server.
        JSONObject created = apiArray("AA_GullyGetSeries", "id=" + me, "pageCount=0", "is_series_complete=3").getJSONObject(0);
        assertEquals("Monsoon Cup", created.getString("title"));
    }

    @Test
    public void leavingTheFormBeforeItsSeriesIsCreatedStillCreatesItAndOpensNothing() throws Exception {
        String me = signedIn();
        ActivityController<GullySeriesCreateFragmentContainer> screen =
                Robolectric.buildActivity(GullySeriesCreateFragmentContainer.class).setup();
        GullySeriesCreateFragmentContainer form = screen.get();
        type(form, R.id.GullySeriesName, "Monsoon Cup");
        type(form, R.id.Team_1, "Lions");
        type(form, R.id.Team_2, "Tigers");
        // Queuing the AsyncTask instead of running it lets the screen be destroyed between the
        // click and the request.
        List<Runnable> waiting = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);
        form.findViewById(R.id.getStarted).performClick();
        // The executor is set back to null before the queued task runs, so later AsyncTasks in
        // this test use the normal executor again.
        ShadowPausedAsyncTask.overrideExecutor(null);
        screen.pause().stop().destroy();
        waiting.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one series exists after the destroyed screen's task finishes, and no next
        // activity was started from the gone screen.
        assertEquals(1, apiArray("AA_GullyGetSeries", "id=" + me, "pageCount=0", "is_series_complete=3").length());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void getStartedNamesTheFirstMissingOfSeriesNameTeam1Team2AndSendsNothing() throws Exception {
        String me = signedIn();
        GullySeriesCreateFragmentContainer form = Robolectric.buildActivity(GullySeriesCreateFragmentContainer.class).setup().get();
        type(form, R.id.Team_1, "Lions");
        type(form, R.id.Team_2, "Tigers");
        // The checks run in order series name, team 1, team 2, and the toast names the first one
        // missing; here only the name is empty.
        press(form.findViewById(R.id.getStarted));
        assertEquals("Please enter Series Name!", ShadowToast.getTextOfLatestToast());

        type(form, R.id.GullySeriesName, "Monsoon Cup");
        type(form, R.id.Team_1, "");
        press(form.findViewById(R.id.getStarted));
        assertEquals("Please enter Team 1 Name!", ShadowToast.getTextOfLatestToast());

        type(form, R.id.Team_1, "Lions");
        type(form, R.id.Team_2, "");
        press(form.findViewById(R.id.getStarted));
        assertEquals("Please enter Team 2 Name!", ShadowToast.getTextOfLatestToast());
        // The empty team 2 field gets focus. No dialog, no new screen and no series appear for any
        // failed check.
        assertTrue(form.findViewById(R.id.Team_2).hasFocus());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals(0, apiArray("AA_GullyGetSeries", "id=" + me, "pageCount=0", "is_series_complete=3").length());
    }

    @Test
    public void addMoreTeamsRevealsRows3To50OneByOneThenDisablesAndAllFiftyTeamsAreCreated() throws Exception {
        signedIn();
        GullySeriesCreateFragmentContainer form = Robolectric.buildActivity(GullySeriesCreateFragmentContainer.class).setup().get();
        View more = form.findViewById(R.id.addMoreTeams);
        List<String> teams = new ArrayList<>();
        // Each pass checks row n is hidden, reveals it with one press, and checks row n+1 is still
        // hidden, so rows appear one at a time from 3 to 50.
        for (int n = 3; n <= 50; n++) {
            assertFalse("row " + n, shown(form, linearTeam(n)));
            press(more);
            assertTrue("row " + n, shown(form, linearTeam(n)));
            if (n < 50) assertFalse("row " + (n + 1), shown(form, linearTeam(n + 1)));
        }
        // After row 50 the button is disabled, which caps the form at 50 teams.
        assertFalse(more.isEnabled());
        type(form, R.id.GullySeriesName, "Big League");
        for (int n = 1; n <= 50; n++) {
            type(form, teamField(n), "Team " + n);
            teams.add("Team " + n);
        }
        // All 50 names must come back from the server in the order typed.
        press(form.findViewById(R.id.getStarted));
        GullyMatchesViewAll matches = next(form, GullyMatchesViewAll.class);
        assertEquals(teams, teamNames(matches.getIntent().getStringExtra("tournamentId")));
    }

    @Test
    public void confirmedDeleteRemovesTheSeriesWithItsTeamsAndMatchesAndTheListReloadsWithoutIt() throws Exception {
        String me = signedIn();
        String alpha = seriesOf(me, "Alpha Cup", "Lions,Tigers");
        List<String> alphaTeams = teamIds(alpha);
        // A match is created and started for Alpha so the delete has played matches to remove
        // along with the teams.
        String match = apiObject("AA_MatchCreate", "owner_id=" + me, "owner_telephone=0", "tournamentId=" + alpha,
                "teamAId=" + alphaTeams.get(0), "teamBId=" + alphaTeams.get(1), "no_of_overs=5").getString("id");
        api("AA_MatchStart", "owner_id=" + me, "tournamentId=" + alpha, "matchId=" + match,
                "teamAId=" + alphaTeams.get(0), "teamBId=" + alphaTeams.get(1), "no_of_overs=5");
        String beta = seriesOf(me, "Beta Cup", "Eagles,Hawks");

        GullySeriesViewAll list = seriesList();
        assertEquals(List.of("Beta Cup", "Alpha Cup"), names(list));
        // Alpha is at position 1 because the list is newest first and Beta was created later.
        press(row(rv(list), 1).findViewById(R.id.delete_match));
        AlertDialog confirm = confirmation();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("All matches played in this tournament, will also be deleted!"));
        // Cancel keeps both of Alpha's teams.
        press(confirm.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(2, teamIds(alpha).size());

        press(row(rv(list), 1).findViewById(R.id.delete_match));
        // Confirm deletes. A toast starting with the check mark reports success, and the list
        // screen starts again instead of updating in place.
        press((confirmation()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitForToast("\u2714 ");
        GullySeriesViewAll reloaded = next(list, GullySeriesViewAll.class);
        settle();
        assertEquals(List.of("Beta Cup"), names(reloaded));
        assertEquals(0, teamIds(alpha).size());
        // Alpha's teams and matches are gone while Beta keeps both its teams, so the delete is
        // scoped to one tournament.
        assertEquals(0, apiArray("AA_GullyGetMatches", "id=" + me, "tournament_id=" + alpha, "pageCount=0").length());
        assertEquals(2, teamIds(beta).size());
    }

    @Test
    public void completeSeriesFromItsMatchesPicksWinnerAndManOfTheSeriesAndListsItUnderCompleted() throws Exception {
        String me = signedIn();
        String asha = registered("Asha", "Patel", "9123456780", "pw1234");
        // Two registered players share the surname, so the player search returns two rows.
        registered("Vijay", "Patel", "9123456781", "pw1234");
        String cup = seriesOf(me, "Monsoon Cup", "Lions,Tigers,Eagles");
        List<String> teams = teamIds(cup);
        // One match is listed so the complete-series button is allowed.
        api("AA_MatchCreate", "owner_id=" + me, "owner_telephone=0", "tournamentId=" + cup,
                "teamAId=" + teams.get(0), "teamBId=" + teams.get(1), "no_of_overs=5");

        GullySeriesViewAll list = seriesList();
        press(row(rv(list), 0).findViewById(R.id.allseries_view));
        GullyMatchesViewAll matches = next(list, GullyMatchesViewAll.class);
        settle();
        press(matches.findViewById(R.id.complete_series));
        // Confirming opens the completion screen, whose winner spinner lists the series' teams in
        // team order.
        press((confirmation()).getButton(DialogInterface.BUTTON_POSITIVE));
        GullySeriesComplete complete = next(matches, GullySeriesComplete.class);
        settle();
        assertEquals("Monsoon Cup", text(complete, R.id.GullySeriesName));
        assertEquals(List.of("Lions", "Tigers", "Eagles"), spinnerItems(complete.findViewById(R.id.SeriesWinner)));

        press(complete.findViewById(R.id.searchPlayer));
        GullySearchPlayer search = next(complete, GullySearchPlayer.class);
        searchPlayers(search, "patel");
        RecyclerView players = search.findViewById(R.id.rv_players);
        assertEquals(2, players.getAdapter().getItemCount());
        assertEquals("Asha Patel", text(row(players, 0), R.id.playerName));
        // The contact is shown with the +91 prefix in front of the registered number.
        assertEquals("+919123456780", text(row(players, 0), R.id.playerContact));
        press(row(players, 0));
        // Tapping a row ticks only that row's radio.
        assertTrue(radio(players, 0) && !radio(players, 1));
        press(search.findViewById(R.id.select_player));

        // Choosing returns to a new completion screen that shows the picked player as man of the
        // series.
        complete = next(search, GullySeriesComplete.class);
        settle();
        assertEquals("Asha Patel", text(complete, R.id.ManoftheSeries));
        ((Spinner) complete.findViewById(R.id.SeriesWinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        type(complete, R.id.SeriesSummary, "Won 3 of 4");
        press(complete.findViewById(R.id.EndSeries));
        waitForToast("\u2714 ");

        // Ending the series reopens the list, where the default Live view is now empty and the
        // Completed view holds the series.
        list = next(complete, GullySeriesViewAll.class);
        settle();
        assertTrue(names(list).isEmpty());
        press(list.findViewById(R.id.completed));
        View done = row(rv(list), 0);
        assertEquals("Monsoon Cup", text(done, R.id.allseries_name));
        assertEquals("Tigers", text(done, R.id.winningTeam));
        assertEquals("Asha Patel", text(done, R.id.ManoftheSeries));
        // The stored row keeps the summary text and the picked player's id as man of the series.
        JSONObject stored = apiArray("AA_GullyGetSeries", "id=" + me, "pageCount=0", "is_series_complete=4").getJSONObject(0);
        assertEquals("Won 3 of 4", stored.getString("winner_summary"));
        assertEquals(asha, stored.getString("man_of_the_series_playerid"));
    }

    @Test
    public void completeSeriesIsOfferedOnlyToTheOwnerAndOnlyOnceAMatchIsListed() throws Exception {
        String me = signedIn();
        // The owner's only series has no matches, so completing it is refused.
        seriesOf(me, "Empty Cup", "Lions,Tigers");
        String other = registered("Asha", "Patel", "9123456780", "pw1234");
        String theirs = seriesOf(other, "Their Cup", "X,Y");
        List<String> teams = teamIds(theirs);
        api("AA_MatchCreate", "owner_id=" + other, "owner_telephone=0", "tournamentId=" + theirs,
                "teamAId=" + teams.get(0), "teamBId=" + teams.get(1), "no_of_overs=5");

        GullySeriesViewAll list = seriesList();
        press(row(rv(list), 0).findViewById(R.id.allseries_view));
        GullyMatchesViewAll mine = next(list, GullyMatchesViewAll.class);
        settle();
        press(mine.findViewById(R.id.complete_series));
        // The refusal is a toast and no confirmation dialog is shown.
        assertEquals("No Matches played. Cannot Complete Series", ShadowToast.getTextOfLatestToast());
        assertNull(confirmation());

        // Under all series, row 0 is the newer series of the other user, "Their Cup".
        press(list.findViewById(R.id.g_allSeries));
        press(row(rv(list), 0).findViewById(R.id.allseries_view));
        GullyMatchesViewAll browsed = next(list, GullyMatchesViewAll.class);
        settle();
        assertEquals("Their Cup", text(browsed, R.id.GullySeriesName));
        // For someone else's series both the complete button and the add button are hidden.
        assertFalse(shown(browsed, R.id.complete_series) || shown(browsed, R.id.fab));
    }

    @Test
    public void aNewSearchOrANewVisitDropsTheTickedPlayerAsTheClosedSearchDoes() throws Exception {
        String me = signedIn();
        registered("Asha", "Patel", "9123456780", "pw1234");
        registered("Vijay", "Patel", "9123456781", "pw1234");
        String cup = seriesOf(me, "Monsoon Cup", "Lions,Tigers");
        // The completion screen is opened directly with "-1" and an empty name as the extras for
        // no player chosen.
        GullySeriesComplete complete = open(GullySeriesComplete.class, new Intent(RuntimeEnvironment.getApplication(),
                GullySeriesComplete.class).putExtra("tournamentId", cup).putExtra("tournamentName", "Monsoon Cup")
                .putExtra("mSelectedUserId", "-1").putExtra("mSelectedUserName", ""));
        settle();
        press(complete.findViewById(R.id.searchPlayer));
        GullySearchPlayer search = next(complete, GullySearchPlayer.class);
        RecyclerView players = search.findViewById(R.id.rv_players);

        searchPlayers(search, "patel");
        press(row(players, 1));
        // Ticking row 1 and then running a new search must clear the tick even though Asha Patel
        // is again at row 1.
        assertTrue(radio(players, 1));
        searchPlayers(search, "example.com");
        assertEquals("Asha Patel", text(row(players, 1), R.id.playerName));
        assertFalse(radio(players, 0) || radio(players, 1) || radio(players, 2));
        press(search.findViewById(R.id.select_player));
        // With no tick, choose is refused with "Please select player".
        assertEquals("Please select player", ShadowToast.getTextOfLatestToast());

        press(row(players, 1));
        SearchView searchView = search.findViewById(R.id.searchView);
        // Ticking a row and then closing the search empties the list and resets the static
        // AdapterPlayer.mSelectedItem to -1.
        press(searchView.findViewById(frameworkId(searchView, "search_close_btn")));
        assertEquals(0, players.getChildCount());
        press(search.findViewById(R.id.select_player));
        assertEquals("Please select player", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, AdapterPlayer.mSelectedItem);

        searchPlayers(search, "example.com");
        press(row(players, 1));
        press(search.findViewById(R.id.select_player));
        complete = next(search, GullySeriesComplete.class);
        settle();
        // A valid pick carries the name back to the completion screen.
        assertEquals("Asha Patel", text(complete, R.id.ManoftheSeries));
        press(complete.findViewById(R.id.searchPlayer));
        search = next(complete, GullySearchPlayer.class);
        // Opening the search screen again starts with mSelectedItem at -1, so the earlier pick
        // does not carry over into the new visit.
        assertEquals(-1, AdapterPlayer.mSelectedItem);
        players = search.findViewById(R.id.rv_players);
        searchPlayers(search, "example.com");
        assertFalse(radio(players, 0) || radio(players, 1) || radio(players, 2));
        press(search.findViewById(R.id.select_player));
        assertEquals("Please select player", ShadowToast.getTextOfLatestToast());
        // A keyword with no matches leaves the list without rows.
        searchPlayers(search, "nobody");
        assertEquals(0, players.getChildCount());
    }

    // ------------------------------------------------------------------------------------------ helpers

    private static String signedIn() throws Exception {
        // Registers one fixed user, signs in as that user and returns the user id, the "me" of
        // each test.
        String me = registered("Ravi", "Kumar", "9876543210", "secret1");
        signedInAs(me);
        return me;
    }

    private static String seriesOf(String owner, String title, String teams) throws Exception {
        // Creates a series through the api, with teams given as a comma-separated list of names,
        // and returns the new series id.
        return apiObject("AA_SeriesCreate", "owner_id=" + owner, "title=" + title, "teams=" + teams).getString("id");
    }

    private static void completed(String series, int winner, String manOfSeries) throws Exception {
        // Winner is an index into teamIds order, so 0 is the first team given to seriesOf. Player
        // id -1 with a name stores the man of the series by name alone.
        api("AA_SeriesComplete", "tournamentId=" + series, "winner_Id=" + teamIds(series).get(winner),
                "player_Id=-1", "player_name=" + manOfSeries, "winner_summary=Won the final");
    }

    private static List<String> teamIds(String series) throws Exception {
        // teamIds and teamNames run the same query with id=0 and read different columns, so their
        // lists line up index by index.
        return column(apiArray("AA_GetTeamsBySeriesId", "id=0", "tournament_id=" + series), "team_id");
    }

    private static List<String> teamNames(String series) throws Exception {
        return column(apiArray("AA_GetTeamsBySeriesId", "id=0", "tournament_id=" + series), "title");
    }

    private static List<String> column(JSONArray rows, String key) throws Exception {
        List<String> values = new ArrayList<>();
        // getString throws JSONException when a row lacks the key, which fails the test instead of
        // adding nulls.
        for (int i = 0; i < rows.length(); i++) values.add(rows.getJSONObject(i).getString(key));
        return values;
    }

    /** Waits until every progress dialog the screens opened is gone, i.e. their requests are answered. */
    private static void settle() {
        // Only dialogs still showing count, because the shown-dialogs list also keeps dialogs that
        // were already dismissed.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** The question dialog on screen, if any (progress dialogs are alert dialogs too). */
    private static AlertDialog confirmation() {
        // Returns the first showing dialog, or null, which lets a test assert that no question was
        // asked.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) return (AlertDialog) d;
        return null;
    }

    private static GullySeriesViewAll seriesList() {
        // setup runs the screen through create, start and resume; settle then waits for its first
        // page request to finish.
        GullySeriesViewAll list = Robolectric.buildActivity(GullySeriesViewAll.class).setup().get();
        settle();
        return list;
    }

    private static void searchPlayers(GullySearchPlayer search, String keyword) {
        ((SearchView) search.findViewById(R.id.searchView)).setQuery(keyword, true);
        settle();
    }

    private static void press(View view) {
        // A missing view fails here with an assertion instead of a NullPointerException inside
        // performClick.
        assertNotNull(view);
        view.performClick();
        // Idling runs the work the click posted to the main thread; settle then waits for any
        // request it started.
        shadowOf(Looper.getMainLooper()).idle();
        settle();
    }

    /** Submits a keyword and waits until the screen has shown its answer and settled again. */
    private static void search(SearchView search, String keyword) {
        // The second idle and settle cover work posted after the first answer, such as a follow-up
        // load.
        search.setQuery(keyword, true);
        settle();
        shadowOf(Looper.getMainLooper()).idle();
        settle();
    }

    /** Taps a filter as a busy device may run it: the list is laid out before the page request goes. */
    private static void pressBeforeTheRequestIsSent(GullySeriesViewAll list, int id) {
        // Tasks are queued rather than run, so the click's request does not go yet.
        List<Runnable> waiting = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);
        list.findViewById(id).performClick();
        // Forcing a layout and idling while the request is held shows the list in its state
        // between the tap and the answer.
        rv(list).requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The executor is set back before the queued tasks run; settle then waits for their
        // answers.
        waiting.forEach(Runnable::run);
        settle();
    }

    private static void scrollToEnd(RecyclerView rv) {
        // Scrolling to the last item triggers the screen's load of the next page. On an empty
        // adapter the position is -1.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        settle();
    }

    private static RecyclerView rv(GullySeriesViewAll list) {
        return list.findViewById(R.id.rv_allSeries);
    }

    private static View row(RecyclerView rv, int position) {
        // Returns null for positions that are not laid out; the message names the position so a
        // failure is easy to trace.
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " is not laid out", holder);
        return holder.itemView;
    }

    private static List<String> names(GullySeriesViewAll list) {
        RecyclerView rv = rv(list);
        List<String> names = new ArrayList<>();
        // Reads every adapter item through row(), so it works only while all items fit on screen.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) names.add(text(row(rv, i), R.id.allseries_name));
        return names;
    }

    private static boolean radio(RecyclerView players, int position) {
        // Throws ClassCastException if mRadio is not a RadioButton.
        return ((RadioButton) row(players, position).findViewById(R.id.mRadio)).isChecked();
    }

    private static List<String> spinnerItems(Spinner spinner) {
        List<String> items = new ArrayList<>();
        // The strings come from each item's toString, which for team names is the name itself.
        for (int i = 0; i < spinner.getCount(); i++) items.add(spinner.getItemAtPosition(i).toString());
        return items;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static boolean shown(View parent, int id) {
        // Only VISIBLE counts, so INVISIBLE and GONE both give false. A missing id throws
        // NullPointerException.
        return parent.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static int frameworkId(View view, String name) {
        // Looks up platform ids such as search_close_btn by name. An unknown name gives 0, and
        // press then fails on the null view.
        return view.getResources().getIdentifier("android:id/" + name, null, null);
    }

    private static int linearTeam(int n) {
        // Row and field ids are built from names because a fixed R.id reference for each of the 50
        // rows would be needed otherwise.
        return resId("LinearTeam" + n);
    }

    private static int teamField(int n) {
        return resId("Team_" + n);
    }

    private static int resId(String name) {
        // Resolves an id name in the app package; getIdentifier returns 0 when the name does not
        // exist.
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }
}
