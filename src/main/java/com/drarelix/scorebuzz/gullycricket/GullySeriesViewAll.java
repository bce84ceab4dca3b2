/*
 * Shows the user's gully cricket series in a paged list, filtered by two toggles (my or all
 * series, live or completed), with a keyword search that replaces the list. Each load first resets
 * or advances the offset pageCounter, then runs GullySeriesAsyncTask. Its background getData turns
 * the two toggle fields into a filter code and posts it with the user id and offset. Its
 * onPostExecute appends parsed rows to seriesList, raises records and switches the empty-state
 * views. The scroll listener asks for the next offset when the last row is fully visible, gated by
 * isLoading and records, while SearchSeriesAsyncTask follows the same request, parse and append
 * path against a keyword endpoint.
 */
package com.drarelix.scorebuzz.gullycricket;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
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

/**
 * All list state lives on the activity itself; both inner task classes read and write these fields
 * from their callbacks, and getData reads the filter fields and pageCounter on a background
 * thread.
 */
public class GullySeriesViewAll extends AppCompatActivity {

    String username, password;
    /**
     * Row offset sent as pageCount. It is static, so all instances of this activity share one
     * value; a full reload sets it to 0 and each scroll-triggered page adds
     * Constants.NUMBER_OF_ITEMS, giving 0, N, 2N for a step of N.
     */
    private static int pageCounter = 0;
    LinearLayoutManager mLinearLayoutManager;
    SharedPreferences pref;
    SearchView searchView;
    EditText searchEditText;
    /**
     * Stops the scroll listener from queueing another page while one is pending or while search
     * results show. Only a non-empty page response clears it.
     */
    private boolean isLoading = false;
    /**
     * Backing list handed to the adapter; the tasks append rows here and then call
     * notifyDataSetChanged, and every reload clears it first so pages from different filters never
     * mix.
     */
    private final List<ModelSeries> seriesList = new ArrayList<>();
    private AdapterSeries tAdapter;
    RecyclerView recyclerView;
    LottieAnimationView noData;
    TextView noDataText;
    ImageButton fab;
    RadioButton live, completed;
    Button g_mySeries, g_allSeries;
    /**
     * Current filter pair, starting at My and Live; getData turns the pair into the
     * is_series_complete code, so changing either one has to go with a reset of the offset and the
     * list.
     */
    int _Series_My_All = Constants.SERIES_MY;
    int _Series_Live_Completed = Constants.SERIES_LIVE;
    /**
     * Running count of rows received from page responses. Zero blocks scroll paging and shows the
     * empty-state views; only the four filter handlers reset it.
     */
    int records = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_gully_series_view_all);

        // Every exception during setup is swallowed here, so a failure part-way leaves the later
        // views without listeners.
        try {
            Intent intent = getIntent();
            password = intent.getStringExtra("Password");
            username = "+91 " + intent.getStringExtra("MobileNo");

            noData = findViewById(R.id.noData);
            noDataText = findViewById(R.id.noDataText);
            fab = findViewById(R.id.fab);
            g_mySeries = findViewById(R.id.g_mySeries);
            g_allSeries = findViewById(R.id.g_allSeries);
            live = findViewById(R.id.live);
            completed = findViewById(R.id.completed);

            pref = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);

            tAdapter = new AdapterSeries(seriesList, this);
            recyclerView = findViewById(R.id.rv_allSeries);
            // Binds the layout manager, animator and a fresh adapter, so recyclerView must already
            // be found. No data is fetched here; onResume, which runs after onCreate, loads the
            // first page.
            refreshSeries();

            // Switching to My series sets the second toggle back to Live, shows the create button,
            // highlights this tab and reloads from offset 0 with a cleared count.
            g_mySeries.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        _Series_My_All = Constants.SERIES_MY;
                        _Series_Live_Completed = Constants.SERIES_LIVE;
                        fab.setVisibility(View.VISIBLE);
                        live.setChecked(true);
                        completed.setChecked(false);

                        records = 0;
                        g_mySeries.setTextColor(getResources().getColor(R.color.bg_blue));
                        g_allSeries.setTextColor(getResources().getColor(R.color.primary_dark));

                        // Offset and list are reset before the task starts; the adapter is only
                        // notified once the response arrives.
                        pageCounter = 0;
                        seriesList.clear();

                        if (Constants.isNetworkAvailable(GullySeriesViewAll.this)) {
                            new GullySeriesAsyncTask(GullySeriesViewAll.this).execute();
                        } else {
                            Constants.internetAlert(GullySeriesViewAll.this);
                        }

                    } catch (Exception e) {

                    }
                }
            });

            // Mirrors the My handler but hides the create button, so only the My view offers
            // creating a series.
            g_allSeries.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        _Series_My_All = Constants.SERIES_ALL;
                        _Series_Live_Completed = Constants.SERIES_LIVE;
                        fab.setVisibility(View.GONE);
                        live.setChecked(true);
                        completed.setChecked(false);

                        records = 0;
                        g_mySeries.setTextColor(getResources().getColor(R.color.primary_dark));
                        g_allSeries.setTextColor(getResources().getColor(R.color.bg_blue));

                        pageCounter = 0;
                        seriesList.clear();

                        if (Constants.isNetworkAvailable(GullySeriesViewAll.this)) {
                            new GullySeriesAsyncTask(GullySeriesViewAll.this).execute();
                        } else {
                            Constants.internetAlert(GullySeriesViewAll.this);
                        }

                    } catch (Exception ignored) {

                    }
                }
            });

            // The live and completed radios change only the second filter and keep the My/All
            // choice; each restarts from offset 0 with a cleared count.
            live.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        _Series_Live_Completed = Constants.SERIES_LIVE;
                        records = 0;
                        pageCounter = 0;
                        seriesList.clear();
                        if (Constants.isNetworkAvailable(GullySeriesViewAll.this)) {
                            new GullySeriesAsyncTask(GullySeriesViewAll.this).execute();
                        } else {
                            Constants.internetAlert(GullySeriesViewAll.this);
                        }
                    } catch (Exception ignored) {

                    }
                }
            });

            // With All selected this gives filter code 2 in getData, and with My it gives 4.
            completed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        _Series_Live_Completed = Constants.SERIES_COMPLETED;
                        records = 0;
                        pageCounter = 0;
                        seriesList.clear();
                        if (Constants.isNetworkAvailable(GullySeriesViewAll.this)) {
                            new GullySeriesAsyncTask(GullySeriesViewAll.this).execute();
                        } else {
                            Constants.internetAlert(GullySeriesViewAll.this);
                        }
                    } catch (Exception ignored) {
                    }
                }
            });


            ImageView backarrow = findViewById(R.id.backarrow);
            backarrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            // Opens the series creation screen; on return onResume reloads the list from offset 0,
            // so a newly created series can appear.
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(GullySeriesViewAll.this, GullySeriesCreateFragmentContainer.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(GullySeriesViewAll.this);
                        startActivity(intent, options.toBundle());
                    } catch (Exception ignored) {

                    }
                }
            });

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    try {
                        // The cast relies on the LinearLayoutManager set in refreshSeries; any
                        // exception in this check is swallowed.
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        if (!isLoading) {
                            // Fires when the last row is fully visible. The offset moves forward
                            // only when a next page is requested.
                            if (layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == tAdapter.getItemCount() - 1) {
                                // records > 0 means at least one page has arrived, so an empty
                                // first result never starts paging. Example: with step N and two
                                // pages loaded, the offset is N and the next request posts
                                // pageCount 2N.
                                if (records > 0) {
                                    pageCounter += Constants.NUMBER_OF_ITEMS;
                                    if (Constants.isNetworkAvailable(GullySeriesViewAll.this)) {
                                        new GullySeriesAsyncTask(GullySeriesViewAll.this).execute();
                                    } else {
                                        Constants.internetAlert(GullySeriesViewAll.this);
                                    }
                                    // Set after the call whether or not the network check passed,
                                    // so scroll paging stays blocked until a later non-empty page
                                    // response clears it.
                                    isLoading = true;
                                }
                            }
                        }

                    } catch (Exception ignored) {
                    }

                }
            });


            searchView = findViewById(R.id.searchView);
            // Submitting a query replaces the list with keyword results; typing alone starts
            // nothing, because onQueryTextChange only returns false.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {

                    try {
                        String key = query;
                        Log.v("search ", "### search keyword");
                        // An empty query sends no request and keeps the current list. Returning
                        // false here and at the end lets the SearchView run its default submit
                        // handling.
                        if (key.length() == 0) {
                            return false;
                        }
                        pageCounter = 0;
                        seriesList.clear();
                        isLoading = true;

                        if (Constants.isNetworkAvailable(GullySeriesViewAll.this)) {
                            // Search results do not update records or the empty-state views. No
                            // filter page is added while they show, since isLoading stays set
                            // until the filtered list is reloaded.
                            new SearchSeriesAsyncTask(GullySeriesViewAll.this, key).execute();
                        } else {
                            Constants.internetAlert(GullySeriesViewAll.this);
                        }
                    } catch (Exception e) {
                    }

                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    return false;
                }


            });


            // Looks up the platform's inner text field of the SearchView by resource name to
            // restyle it; if that lookup fails, the exception falls to the outer catch and the
            // close-button setup below is skipped.
            int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            searchEditText = (EditText) searchView.findViewById(id);
            searchEditText.setTextColor(getResources().getColor(R.color.white));
            searchEditText.setHintTextColor(getResources().getColor(R.color.white));
            searchEditText.setTextSize(16);

            int id1 = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
            ImageView closeImage = searchView.findViewById(id1);
            closeImage.setColorFilter(getResources().getColor(R.color.white));

            // The close button clears the query and reloads the current filter from offset 0.
            // records keeps its earlier count here, and this reload adds to it.
            closeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        searchEditText.setText("");
                        Log.v("Series list ", "### Series list");
                        pageCounter = 0;
                        seriesList.clear();

                        if (Constants.isNetworkAvailable(GullySeriesViewAll.this)) {
                            new GullySeriesAsyncTask(GullySeriesViewAll.this).execute();
                        } else {
                            Constants.internetAlert(GullySeriesViewAll.this);
                        }
                    } catch (Exception e) {

                    }
                }
            });

        } catch (Exception ignored) {

        }
    }

    /**
     * Runs after onCreate and on every return to this screen, reloading the current filter from
     * offset 0.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            pageCounter = 0;
            seriesList.clear();
            // Notifying right after the clear keeps the RecyclerView in step with the emptied list
            // while the request runs.
            tAdapter.notifyDataSetChanged();

            if (Constants.isNetworkAvailable(this)) {
                new GullySeriesAsyncTask(this).execute();
            } else {
                Constants.internetAlert(this);
            }
        } catch (Exception e) {
        }
    }


    private void refreshSeries() {

        try {
            // Replaces the adapter built in onCreate with a new one over the same seriesList; the
            // tasks notify whichever adapter the field holds.
            tAdapter = new AdapterSeries(seriesList, this);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());

            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(tAdapter);
        } catch (Exception ignored) {

        }
    }


    /**
     * Fetches series matching a keyword and appends them to seriesList, which the submit handler
     * has already cleared; a progress dialog covers the request.
     */
    class SearchSeriesAsyncTask extends AsyncTask<Void, Void, String> {
        OkHttpClient client;
        private final ProgressDialog dialog;
        String key;

        public SearchSeriesAsyncTask(Activity activity, String key) {
            this.dialog = new ProgressDialog(activity);
            this.key = key;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Fetching more series...");
            dialog.show();
        }


        @Override
        protected String doInBackground(Void... params) {
            return getData();
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // Dismissal is guarded so that a failure here does not skip handling the result.
                dialog.dismiss();
            } catch (Exception e) {
            }
            // Null means the request or client setup failed. A parse failure, or a missing key
            // that makes getString throw, shows a toast and can leave rows from earlier objects in
            // the list without a refresh.
            if (s != null) {
                try {
                    JSONArray array = new JSONArray(s);
                    // The adapter is refreshed even with no hits, so the cleared list shows.
                    if (array.length() != 0) {
                        for (int i = 0; i < array.length(); i++) {
                            ModelSeries model = new ModelSeries();
                            JSONObject obj = array.getJSONObject(i);
                            model.setTournamentId(obj.getString("tournament_id"));
                            model.setNoOfTeams(obj.getString("no_of_teams"));
                            model.setTournamentName(obj.getString("title"));
                            model.setSeriesStartDate(obj.getString("start_date"));
                            model.setSeriesStatus(obj.getString("is_series_complete"));
                            model.setWinnerId(obj.getString("winner_team_id"));
                            model.setWinnerTeamName(obj.getString("winnerTeam"));
                            model.setWinnerSummary(obj.getString("winner_summary"));
                            model.setManoftheseriesId(obj.getString("man_of_the_series_playerid"));
                            model.setManoftheseriesName(obj.getString("man_of_the_series_playername"));
                            seriesList.add(model);
                        }
                    }
                    tAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    FancyToast.makeText(GullySeriesViewAll.this, "Something went wrong. Please try again", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                }
            } else {
                FancyToast.makeText(GullySeriesViewAll.this, "Something went wrong. Please try again!", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
            }
        }

        /**
         * Runs on the background thread. It builds a client limited to TLS 1.2 and three
         * AES-128-GCM cipher suites, posts the user id (default "0") and the keyword, and returns
         * the whole body, or null on any exception.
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

                client = new OkHttpClient.Builder().connectionSpecs(Collections.singletonList(spec)).build();
                RequestBody formBody = new FormBody.Builder()
                        .add("id", pref.getString(Constants.USER_ID, "0"))
                        .add("keyword", key)
                        .build();

                Request request = new Request.Builder()
                        .url(Constants.BASE_URL + "api/AA_SearchSeriesByKeyword.php")
                        .post(formBody)
                        .build();

                Response response = null;
                try {
                    response = client.newCall(request).execute();
                    // string() reads the full body into memory; a failed call or read returns null
                    // to onPostExecute.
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
     * Loads one page for the current filter pair and offset, then updates seriesList, records,
     * isLoading and the empty-state views.
     */
    class GullySeriesAsyncTask extends AsyncTask<Void, Void, String> {
        OkHttpClient client;
        private final ProgressDialog dialog;

        public GullySeriesAsyncTask(Activity activity) {
            this.dialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            try {
                super.onPreExecute();
                dialog.setMessage("Loading Gully Series...");
                dialog.show();
            } catch (Exception e) {

            }
        }

        @Override
        protected String doInBackground(Void... params) {
            return getData();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
            // Same failure rules as the search task: null gives a toast, and a parse error
            // mid-array can leave earlier rows unrefreshed and records already raised.
            if (s != null) {
                try {
                    JSONArray array = new JSONArray(s);
                    // An empty page adds nothing and leaves isLoading unchanged; after a
                    // scroll-triggered request this keeps paging blocked once the server returns
                    // no more rows.
                    if (array.length() == 0) {
                        tAdapter.notifyDataSetChanged();
                    } else {
                        // Example: a first page of 10 rows followed by a page of 4 gives records
                        // 14.
                        records += array.length();
                        for (int i = 0; i < array.length(); i++) {
                            ModelSeries model = new ModelSeries();
                            JSONObject obj = array.getJSONObject(i);
                            model.setTournamentId(obj.getString("tournament_id"));
                            model.setNoOfTeams(obj.getString("no_of_teams"));
                            model.setTournamentName(obj.getString("title"));
                            model.setSeriesStartDate(obj.getString("start_date"));
                            model.setSeriesStatus(obj.getString("is_series_complete"));
                            model.setWinnerId(obj.getString("winner_team_id"));
                            model.setWinnerTeamName(obj.getString("winnerTeam"));
                            model.setWinnerSummary(obj.getString("winner_summary"));
                            model.setManoftheseriesId(obj.getString("man_of_the_series_playerid"));
                            model.setManoftheseriesName(obj.getString("man_of_the_series_playername"));
                            seriesList.add(model);

                        }
                        tAdapter.notifyDataSetChanged();

                        isLoading = false;
                    }
                    // The empty-state choice uses the running count, not this page: an empty later
                    // page keeps the list visible, while records 0 after a reset shows the empty
                    // views.
                    if (records > 0) {
                        noData.setVisibility(View.GONE);
                        noDataText.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        noData.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    FancyToast.makeText(GullySeriesViewAll.this, "Something went wrong. Please try again", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                }
            } else {
                FancyToast.makeText(GullySeriesViewAll.this, "Something went wrong. Please try again!", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
            }
        }

        /**
         * Same client setup as the search task; in addition it maps the filter pair to a code and
         * stores a scorer flag in preferences before posting.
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

                client = new OkHttpClient.Builder().connectionSpecs(Collections.singletonList(spec)).build();

                // Filter code sent to the server; all/live keeps "0"
                String _My_All = "0";
                SharedPreferences.Editor editor = pref.edit();
                // Mapping: All+Live sends 0, All+Completed 2, My+Live 3, My+Completed 4. IS_SCORER
                // is written as 0 only for My+Live and as 1 for the other three pairs.
                if (_Series_My_All == Constants.SERIES_ALL && _Series_Live_Completed == Constants.SERIES_LIVE) {
                    editor.putString(Constants.IS_SCORER, "1");
                }

                if (_Series_My_All == Constants.SERIES_ALL && _Series_Live_Completed == Constants.SERIES_COMPLETED) {
                    _My_All = "2";
                    editor.putString(Constants.IS_SCORER, "1");
                }

                if (_Series_My_All == Constants.SERIES_MY && _Series_Live_Completed == Constants.SERIES_LIVE) {
                    _My_All = "3";
                    editor.putString(Constants.IS_SCORER, "0");
                }

                if (_Series_My_All == Constants.SERIES_MY && _Series_Live_Completed == Constants.SERIES_COMPLETED) {
                    _My_All = "4";
                    editor.putString(Constants.IS_SCORER, "1");
                }
                // commit writes synchronously on this background thread, so the flag is stored
                // before the request goes out, whatever the response.
                editor.commit();

                // pageCount is the static offset as read on the background thread when this runs.
                RequestBody formBody = new FormBody.Builder()
                        .add("id", pref.getString(Constants.USER_ID, "0"))
                        .add("pageCount", String.valueOf(pageCounter))
                        .add("is_series_complete", _My_All)
                        .build();

                Request request = new Request.Builder()
                        .url(Constants.BASE_URL + "api/AA_GullyGetSeries.php")
                        .post(formBody)
                        .build();

                Response response = null;
                try {
                    response = client.newCall(request).execute();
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
