/*
 * Lists the matches of one tournament, named by intent extras, in a RecyclerView that grows page
 * by page as the user scrolls to its end. GullyMatchesAsyncTask posts the user id, tournament id
 * and a row offset, parses the JSON array reply into ModelMatch rows and appends them to
 * matchList, which the adapter shows; SearchMatchAsyncTask fills the same list from a keyword
 * search. The scroll listener, the search box, the close button and both tasks share the offset
 * pageCounter, the row total records and the isLoading flag. onResume clears the list and loads
 * the first page.
 */
package com.drarelix.scorebuzz.gullycricket;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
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

public class GullyMatchesViewAll extends AppCompatActivity {

    RecyclerView recyclerView;
    EditText searchEditText;
    SearchView searchView;
    String tournamentId, tournamentName;
    /**
     * Read when the buttons are set up and again by both tasks, which send the stored user id with
     * every request.
     */
    SharedPreferences pref ;
    private AdapterMatches tAdapter;
    /**
     * Row offset sent as pageCount with each page request. Being static, it is shared by every
     * instance of this activity for as long as the process lives. onResume, a search and the close
     * button set it back to 0, and each page request from the scroll listener adds
     * Constants.NUMBER_OF_ITEMS: with 10 that gives 0, then 10, then 20.
     */
    private static int pageCounter = 0;
    /**
     * Blocks the scroll listener from sending another page request. It is set once a request or a
     * search is made and cleared only when a page response brings at least one row.
     */
    private boolean isLoading = false;
    /**
     * Handed to AdapterMatches in refreshMatches; the handlers and tasks only clear it or add to
     * it and then notify the adapter.
     */
    private final List<ModelMatch> matchList = new ArrayList<>();
    LottieAnimationView noData;
    TextView noDataText;
    LinearLayoutManager mLinearLayoutManager;
    /**
     * Running total of rows received from page requests; only GullyMatchesAsyncTask changes it,
     * and only by adding, so search results never count. It gates paging in the scroll listener,
     * picks between the list and the empty-state views, and makes Complete Series refuse while it
     * is 0.
     */
    int records = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_gully_matches_view_all);


        try{
            noData = findViewById(R.id.noData);
            noDataText = findViewById(R.id.noDataText);
            pref = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
            // An unset IS_SCORER falls back to "0", which is the value that shows the create and
            // complete buttons further down.
            String current_user_type = pref.getString(Constants.IS_SCORER, "0");
            recyclerView = findViewById(R.id.rv_matches);

            // The adapter must exist before onResume runs, since onResume calls
            // notifyDataSetChanged on it and the scroll listener reads its item count.
            refreshMatches();

            Intent intent = getIntent();
            // Both tasks post this value as tournament_id, and the create and complete screens
            // receive it as an extra.
            tournamentId = intent.getStringExtra("tournamentId");
            tournamentName = intent.getStringExtra("tournamentName");

            TextView tvSeriesName = findViewById(R.id.GullySeriesName);
            tvSeriesName.setText(tournamentName);

            ImageButton fab = findViewById(R.id.fab);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Opens match creation for this tournament; coming back here runs
                        // onResume, which reloads the list from offset 0.
                        Intent intent = new Intent(GullyMatchesViewAll.this, GullyMatchCreate.class);
                        intent.putExtra("tournamentId", tournamentId);
                        intent.putExtra("tournamentName", tournamentName);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }catch (Exception e){

                    }
                }
            });

            ImageButton completeSeries = findViewById(R.id.complete_series);
            completeSeries.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // records counts only rows from page requests, so a tournament whose pages
                        // have all come back empty cannot be completed.
                        if (records <= 0){
                            Toast.makeText(GullyMatchesViewAll.this, "No Matches played. Cannot Complete Series", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Because the dialog is not cancelable, back presses and outside taps do
                        // not close it; the user must press Yes or No. Yes starts
                        // GullySeriesComplete with the tournament and the fixed selected-user
                        // extras "-1" and "".
                        new AlertDialog.Builder(GullyMatchesViewAll.this)
                                .setTitle("Complete Series")
                                .setMessage("Are you sure to Complete Series. Please make sure all matches played are Completed")
                                .setCancelable(false)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        try {
                                            Intent intent = new Intent(GullyMatchesViewAll.this, GullySeriesComplete.class);
                                            intent.putExtra("tournamentId", tournamentId);
                                            intent.putExtra("tournamentName", tournamentName);
                                            intent.putExtra("mSelectedUserId", "-1");
                                            intent.putExtra("mSelectedUserName", "");
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        }catch (Exception e){

                                        }
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).show();
                    }catch (Exception e){

                    }
                }
            });


            // Any other IS_SCORER value, compared ignoring case, hides both buttons, though their
            // listeners stay attached.
            if (current_user_type.equalsIgnoreCase("0")) {
                fab.setVisibility(View.VISIBLE);
                completeSeries.setVisibility(View.VISIBLE);
            }
            else{
                fab.setVisibility(View.GONE);
                completeSeries.setVisibility(View.GONE);
            }

            ImageView backarrow = findViewById(R.id.backarrow);
            backarrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // This activity is not finished here; the series list is started on top of
                        // it.
                        Intent intent = new Intent(GullyMatchesViewAll.this, GullySeriesViewAll.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }catch (Exception e){

                    }
                }
            });


            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy){
                    try {
                        super.onScrolled(recyclerView, dx, dy);
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        // The check passes only when the final adapter row is fully on screen.
                        // With an empty adapter both sides are -1 while nothing is visible, so it
                        // can pass, and records then decides.
                        if(!isLoading && layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == tAdapter.getItemCount()-1) {
                            // No further pages are requested until an earlier page has returned
                            // rows. The offset moves on only with a request.
                            if (records > 0){
                                // getData reads pageCounter on the worker thread when it builds
                                // the form, so the new offset has to be in place before execute is
                                // called.
                                pageCounter = pageCounter + Constants.NUMBER_OF_ITEMS;
                                if (Constants.isNetworkAvailable(GullyMatchesViewAll.this)) {
                                    new GullyMatchesAsyncTask(GullyMatchesViewAll.this).execute();
                                } else {
                                    Constants.internetAlert(GullyMatchesViewAll.this);
                                }
                                // Cleared in GullyMatchesAsyncTask.onPostExecute only after rows
                                // arrive, so no second request goes out while this one is pending.
                                isLoading = true;
                            }
                        }
                    }catch (Exception e){

                    }
                }
            });

            searchView = findViewById(R.id.searchView);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    try {
                        Log.v("search ", "### search keyword");
                        // An empty submission is ignored and the current list stays as it was.
                        if (s.length() == 0) {
                           return false;
                        }
                        // Resets the offset and list before searching, although the search request
                        // itself sends no offset. No page is added while the results show.
                        pageCounter = 0;
                        matchList.clear();
                        isLoading = true;
                        if (Constants.isNetworkAvailable(GullyMatchesViewAll.this)) {
                            // The keyword is posted with the user and tournament ids; matches
                            // appear only once onPostExecute has parsed the reply.
                            new SearchMatchAsyncTask(GullyMatchesViewAll.this, s).execute();
                        } else {
                            Constants.internetAlert(GullyMatchesViewAll.this);
                        }

                    }catch (Exception e){

                    }
                    // Returning false lets the SearchView carry out its own default handling of
                    // the submit.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    // Typing alone sends no request; only a submit searches.
                    return false;
                }
            });

            // Resolves the SearchView's inner text field and close button by framework resource
            // name, so their colour and size can be set.
            int search_src_text_id = searchView.getContext().getResources()
                    .getIdentifier("android:id/search_src_text", null, null);

            searchEditText = (EditText) searchView.findViewById(search_src_text_id);
            searchEditText.setTextColor(getResources().getColor(R.color.white));
            searchEditText.setHintTextColor(getResources().getColor(R.color.white));
            // The float overload takes the size in scaled pixels.
            searchEditText.setTextSize(16);

            int closeButtonId = searchView.getContext().getResources()
                    .getIdentifier("android:id/search_close_btn", null, null);
            ImageView closeButtonImage = (ImageView) searchView.findViewById(closeButtonId);
            closeButtonImage.setColorFilter(getResources().getColor(R.color.white));
            // This listener replaces the close button's click handling: it empties the query, then
            // reloads the unfiltered first page into the cleared list.
            closeButtonImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        searchEditText.setText("");

                        Log.v("Series list ", "### Series list");
                        // isLoading stays as the search left it; the page request below clears it
                        // once rows return, after which scrolling pages again.
                        pageCounter = 0;
                        matchList.clear();
                        if (Constants.isNetworkAvailable(GullyMatchesViewAll.this)) {
                            new GullyMatchesAsyncTask(GullyMatchesViewAll.this).execute();
                        } else {
                            Constants.internetAlert(GullyMatchesViewAll.this);
                        }

                    }catch (Exception e){

                    }
                }

            });

        }catch (Exception e){

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
            // Runs after onCreate and after every return to this screen, so the list is rebuilt
            // from offset 0 rather than appended to; records keeps its total.
            pageCounter = 0;
            matchList.clear();
            // Notifying straight after the clear removes the old rows at once, before the new page
            // arrives.
            tAdapter.notifyDataSetChanged();
            if (Constants.isNetworkAvailable(GullyMatchesViewAll.this))
                new GullyMatchesAsyncTask(GullyMatchesViewAll.this).execute();
            else
                Constants.internetAlert(GullyMatchesViewAll.this);
    }

    /**
     * Connects matchList to a new AdapterMatches with a vertical LinearLayoutManager;
     * setHasFixedSize tells the RecyclerView that its own size does not change with the adapter
     * contents.
     */
    private void refreshMatches() {
        tAdapter = new AdapterMatches(matchList, GullyMatchesViewAll.this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(tAdapter);
        tAdapter.notifyDataSetChanged();
    }

    /**
     * Runs one keyword search: a progress dialog shows while the keyword is posted off the main
     * thread, then each returned match is appended to matchList. It leaves records and isLoading
     * untouched, so results neither enable Complete Series nor allow paging. An AsyncTask runs
     * only once, so each submit creates a new instance.
     */
    class SearchMatchAsyncTask extends AsyncTask<Void, Void, String> {
        OkHttpClient client;
        private final ProgressDialog dialog ;
        String key;

        public SearchMatchAsyncTask(Activity activityContext, String key) {
            // The dialog is tied to the activity passed in and is dismissed in onPostExecute; any
            // failure to dismiss is ignored.
            dialog = new ProgressDialog(activityContext);
            this.key = key;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Searching matches...");
            dialog.show();
        }
        @Override
        protected String doInBackground(Void... params) {
            // getData blocks on the network, so it runs here on the worker thread rather than on
            // the main thread.
            String data = getData();
            return data;
        }
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
            // null means the request or client setup failed in getData. A reply that is not a JSON
            // array, or an object that lacks any key read below, throws into the catch and shows
            // the other toast.
            if(response!=null){
                try{
                    JSONArray result = new JSONArray(response);
                    // No hits: the list cleared before the search stays empty and is shown so.
                    if(result.length()==0){
                        tAdapter.notifyDataSetChanged();
                    }
                    else{
                        for (int i = 0; i < result.length(); i++) {
                            ModelMatch match = new ModelMatch();
                            JSONObject jsonObject = result.getJSONObject(i);
                            // getString turns numeric JSON values into strings, so ids arrive as
                            // text whichever type the server sends.
                            match.setOwnerId(jsonObject.getString("owner_id"));
                            match.setMatchId(jsonObject.getString("match_id"));
                            match.setTournamentId(jsonObject.getString("tournament_id"));
                            match.setTournamentName(jsonObject.getString("tournament_name"));
                            match.setInning(jsonObject.getString("inning"));
                            match.setTeamAName(jsonObject.getString("teamA_name"));
                            match.setTeamBName(jsonObject.getString("teamB_name"));
                            String teamAId = jsonObject.getString("team_a_id");
                            match.setTeamAId(teamAId);
                            String teamBId = jsonObject.getString("team_b_id");
                            match.setTeamBId(teamBId);
                            match.setMatchStatusId(jsonObject.getString("is_match_started"));
                            match.setMatchStartDate(jsonObject.getString("date_time"));
                            String winnerId = jsonObject.getString("winner_team_id");
                            match.setWinnerId(winnerId);
                            // The winner name comes from the team whose id equals winner_team_id,
                            // ignoring case: with team_a_id "12", team_b_id "15" and
                            // winner_team_id "15" it becomes teamB_name. If neither id matches, no
                            // winner name is set.
                            if (teamAId.equalsIgnoreCase(winnerId)){
                                match.setWinnerTeamName(jsonObject.getString("teamA_name"));
                            }
                            if (teamBId.equalsIgnoreCase(winnerId)){
                                match.setWinnerTeamName(jsonObject.getString("teamB_name"));
                            }
                            match.setManofthematchId(jsonObject.getString("man_of_the_match_playerid"));
                            match.setManofthematchName(jsonObject.getString("man_of_the_match_playername"));
                            match.setOvers(jsonObject.getString("overs"));
                            match.setWinnerSummary(jsonObject.getString("winning_summary"));
                            matchList.add(match);
                        }
                        // A single notify after the loop redraws the list once instead of once per
                        // row.
                        tAdapter.notifyDataSetChanged();
                    }
                }catch (Exception e){
                    FancyToast.makeText(GullyMatchesViewAll.this, "Something went wrong. Please try again", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                }
            }
            else{
                FancyToast.makeText(GullyMatchesViewAll.this, "Something went wrong. Please try again!", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
            }
        }
        /**
         * Builds a new client on each call that offers only TLS 1.2 and three AES-128-GCM cipher
         * suites. If the server accepts none of them, the handshake fails and null is returned.
         */
        public String getData() {
            try {
                ConnectionSpec spec = new ConnectionSpec
                        .Builder(ConnectionSpec.MODERN_TLS)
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

                // Form fields: the stored user id (defaulting to "0"), the tournament id from the
                // intent and the keyword exactly as typed.
                RequestBody formBody = new FormBody.Builder()
                        .add("id", pref.getString(Constants.USER_ID, "0"))
                        .add("tournament_id", tournamentId)
                        .add("keyword", key)
                        .build();

                Request request = new Request.Builder()
                        .url(Constants.BASE_URL+"api/AA_SearchMatchByKeyword.php")
                        .post(formBody)
                        .build();
                // try-with-resources closes the response after its body is read. The body is
                // returned whatever the HTTP status, and any failure of the call yields null.
                try (Response response = client.newCall(request).execute()) {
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
     * Loads one page of matches at the current pageCounter offset and appends it to matchList.
     * Unlike the search task, it adds to records, clears isLoading when rows arrive and switches
     * between the list and the empty-state views.
     */
    class GullyMatchesAsyncTask extends AsyncTask<Void, Void, String> {
        OkHttpClient client;
        private final ProgressDialog dialog ;
        public GullyMatchesAsyncTask(Activity activityContext) {
            dialog = new ProgressDialog(activityContext);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Fetching matches...");
            dialog.show();
        }
        @Override
        protected String doInBackground(Void... params) {
            String data = getData();
            return data;
        }
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
            if(response!=null){
                try{
                    JSONArray result = new JSONArray(response);
                    // An empty page appends nothing and leaves isLoading set, so once the server
                    // runs out of rows, scrolling sends no more requests.
                    if(result.length()!=0){
                        // Totals rows across pages: pages of 10 and then 4 rows leave records at
                        // 14.
                        records = records + result.length();

                        for (int i = 0; i < result.length(); i++) {
                            ModelMatch match = new ModelMatch();
                            JSONObject jsonObject = result.getJSONObject(i);
                            match.setOwnerId(jsonObject.getString("owner_id"));
                            match.setMatchId(jsonObject.getString("match_id"));
                            match.setTournamentId(jsonObject.getString("tournament_id"));
                            match.setTournamentName(jsonObject.getString("tournament_name"));
                            match.setInning(jsonObject.getString("inning"));
                            match.setTeamAName(jsonObject.getString("teamA_name"));
                            match.setTeamBName(jsonObject.getString("teamB_name"));
                            String teamAId = jsonObject.getString("team_a_id");
                            match.setTeamAId(teamAId);
                            String teamBId = jsonObject.getString("team_b_id");
                            match.setTeamBId(teamBId);
                            match.setMatchStatusId(jsonObject.getString("is_match_started"));
                            match.setMatchStartDate(jsonObject.getString("date_time"));
                            String winnerId = jsonObject.getString("winner_team_id");
                            match.setWinnerId(winnerId);
                            if (teamAId.equalsIgnoreCase(winnerId)){
                                match.setWinnerTeamName(jsonObject.getString("teamA_name"));
                            }
                            if (teamBId.equalsIgnoreCase(winnerId)){
                                match.setWinnerTeamName(jsonObject.getString("teamB_name"));
                            }
                            match.setManofthematchId(jsonObject.getString("man_of_the_match_playerid"));
                            match.setManofthematchName(jsonObject.getString("man_of_the_match_playername"));
                            match.setOvers(jsonObject.getString("overs"));
                            match.setWinnerSummary(jsonObject.getString("winning_summary"));
                            matchList.add(match);
                        }
                        tAdapter.notifyDataSetChanged();
                        // With this cleared, reaching the new last row lets the scroll listener
                        // request the next offset.
                        isLoading = false;
                    }

                    // The choice follows records rather than the list size. Once any page has
                    // returned rows, later empty replies keep the list visible; while records is
                    // still 0, the animation and text show and the list is hidden.
                    if (records > 0){
                        noData.setVisibility(View.GONE);
                        noDataText.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }else{
                        noData.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }

                }catch (Exception e){
                    FancyToast.makeText(GullyMatchesViewAll.this, "Something went wrong. Please try again", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                }
            }
            else{
                FancyToast.makeText(GullyMatchesViewAll.this, "Something went wrong. Please try again!", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
            }
        }
        /**
         * Uses the same client setup and null-on-failure handling as the search task's getData,
         * but posts the current offset instead of a keyword.
         */
        public String getData() {
            try {
                ConnectionSpec spec = new ConnectionSpec
                        .Builder(ConnectionSpec.MODERN_TLS)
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
                RequestBody formBody = new FormBody.Builder()
                        .add("id", pref.getString(Constants.USER_ID, "0"))
                        .add("tournament_id", tournamentId)
                        .add("pageCount", String.valueOf(pageCounter))
                        .build();
                Request request = new Request.Builder()
                        .url(Constants.BASE_URL+"api/AA_GullyGetMatches.php")
                        .post(formBody)
                        .build();
                try (Response response = client.newCall(request).execute()) {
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
