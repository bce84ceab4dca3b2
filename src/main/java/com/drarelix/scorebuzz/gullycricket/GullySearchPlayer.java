/*
 * Lets the user find a player by keyword and pick one, then hands the pick back to the screen that
 * opened it. onCreate reads the caller's context extras, binds playerList to an AdapterPlayer
 * through refreshPlayers, and wires the search box. A submitted query clears the list and
 * selection and runs SearchPlayerAsyncTask: its getData posts the keyword off the main thread, and
 * its onPostExecute parses the JSON array into ModelPlayer rows. The current pick lives in
 * AdapterPlayer's static fields mSelectedItem, mSelectedUserId and mSelectedUserName, which this
 * class resets and closeSearchPlayer reads. closeSearchPlayer starts GullyMatchesComplete or
 * GullySeriesComplete, chosen by search_from, with the context extras sent back unchanged.
 */
package com.drarelix.scorebuzz.gullycricket;

import android.app.Activity;
import android.app.ProgressDialog;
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

public class GullySearchPlayer extends AppCompatActivity {


    ImageButton select_player;

    LottieAnimationView noData;
    TextView noDataText;
    RecyclerView recyclerView;
    LinearLayoutManager mLinearLayoutManager;
    SearchView searchView;
    EditText searchEditText;

    SharedPreferences pref;

    /**
     * Created once in refreshPlayers over playerList; searches change that same list and then call
     * notifyDataSetChanged, so the adapter has to keep holding that exact instance.
     */
    private AdapterPlayer tAdapter;
    private boolean isLoading = false;
    private static int pageCounter;
    /**
     * Final, so the list the adapter holds is the one search results are appended to; a submit or
     * a close clears it in place rather than replacing it.
     */
    private final List<ModelPlayer> playerList = new ArrayList<>();

    int records = 0;

    /**
     * Tells closeSearchPlayer where to return: "MATCH_COMPLETE" opens GullyMatchesComplete, and
     * any other value opens GullySeriesComplete, which sends "SERIES_COMPLETE".
     */
    String search_from;

    /**
     * This and the following context fields are only copied from the launching intent and passed
     * back in closeSearchPlayer; this screen never uses their values, and extras the caller did
     * not send stay null and go back as null.
     */
    String tournamentId,tournamentName;

    String matchId;

    String teamAId, teamBId, teamAName, teamBName;

    String _winnerTeamId;
    String _winnerTeamName;
    String _winnerDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_gully_search_player);
        // All setup sits in one try block, so an exception at any step silently skips every later
        // step; the list and query listener, set up first, still work if a later styling lookup
        // fails.
        try {

            noData = (LottieAnimationView) findViewById(R.id.noData);
            noDataText = (TextView) findViewById(R.id.noDataText);
            recyclerView = (RecyclerView) findViewById(R.id.rv_players);

            //Retrieve Intent Objects
            Intent iin = getIntent();

            search_from = iin.getStringExtra( "search_from");

            tournamentId = iin.getStringExtra( "tournamentId");
            tournamentName = iin.getStringExtra( "tournamentName");

            matchId = iin.getStringExtra( "matchId");

            teamAId = iin.getStringExtra( "teamAId");
            teamBId = iin.getStringExtra( "teamBId");

            teamAName = iin.getStringExtra( "teamAName");
            teamBName = iin.getStringExtra( "teamBName");

            _winnerTeamId = iin.getStringExtra( "_winnerTeamId");
            _winnerTeamName = iin.getStringExtra( "_winnerTeamName");
            _winnerDesc = iin.getStringExtra( "_winnerDesc");

            select_player    = (ImageButton) findViewById(R.id.select_player);
            select_player.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // The pick is accepted only once AdapterPlayer holds a non-empty name; the
                        // empty string is the reset value this class and GullySeriesComplete write
                        // before a new search.
                        if (AdapterPlayer.mSelectedUserName.equalsIgnoreCase("")) {
                            Toast.makeText(GullySearchPlayer.this, "Please select player", Toast.LENGTH_SHORT).show();

                        } else {
                            closeSearchPlayer();
                        }
                    } catch (Exception o) {
                    }
                }
            });
            ImageView back_imgbtn= (ImageView)findViewById(R.id.backarrow);
            back_imgbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    try {
                        // Back also returns through closeSearchPlayer, so the opener is started
                        // with whatever selection is current, "-1" and "" if nothing was picked.
                        closeSearchPlayer();
                    }catch (Exception e){}

                }
            });

            // Must run before any query is submitted, because the submit and close handlers call
            // tAdapter.notifyDataSetChanged; with tAdapter still null they would throw into their
            // empty catch.
            refreshPlayers();

            searchView
                    = (SearchView)findViewById(R.id.searchView);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {

                    try {
                        Log.v("search ", "### search keyword");

                        // An empty query sends no request and leaves the current list as it is.
                        if (query.length() == 0) {
                            return false;
                        }
                        else{
                            // The list and the shared selection are cleared before the request
                            // because onPostExecute only appends, and a pick made in the old
                            // results must not carry over to the new ones.
                            pageCounter = 0;
                            playerList.clear();
                            tAdapter.notifyDataSetChanged();
                            AdapterPlayer.mSelectedItem = -1;
                            AdapterPlayer.mSelectedUserName = "";
                            AdapterPlayer.mSelectedUserId = -1;
                            // Offline, the list stays cleared and an alert is shown instead of a
                            // request.
                            if (Constants.isNetworkAvailable(GullySearchPlayer.this)) {
                                new SearchPlayerAsyncTask(GullySearchPlayer.this, query).execute();
                            } else {
                                Constants.internetAlert(GullySearchPlayer.this);
                            }
                        }
                    }catch (Exception e){}
                    // Returning false leaves the SearchView's default submit handling in place.
                    return false;
                }
                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }
            });

            // The SearchView's inner text field and close button are looked up by framework id
            // name through getIdentifier so they can be restyled white.
            int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            searchEditText = (EditText) searchView.findViewById(id);
            searchEditText.setTextColor(getResources().getColor(R.color.white) );

            searchEditText.setHintTextColor(getResources().getColor(R.color.white) );
            searchEditText.setTextSize(16);


            int close_btn_id = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);


            ImageView close_btn = (ImageView) searchView.findViewById(close_btn_id);

            close_btn.setColorFilter(getResources().getColor(R.color.white) );



            close_btn.setMaxHeight(8);
            close_btn.setMaxWidth(8);

            // Replaces the SearchView's own clear action: besides emptying the text it clears the
            // results and the shared selection, and it sends no new request.
            close_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    try {
                        searchEditText.setText("");
                        Log.v("Series list "  , "### Series list");

                        pageCounter = 0;

                        playerList.clear();
                        tAdapter.notifyDataSetChanged();

                        AdapterPlayer.mSelectedItem = -1;
                        AdapterPlayer.mSelectedUserName = "";
                        AdapterPlayer.mSelectedUserId = -1;


                    }catch (Exception e){}

                }
            });

        }catch (Exception e){}


    }

    private void refreshPlayers(){

        try {

            // Binds the adapter to the playerList instance itself, so later in-place changes
            // followed by notifyDataSetChanged are all the RecyclerView needs.
            tAdapter = new AdapterPlayer(playerList, this);

            // Fixed size tells RecyclerView that adapter content changes do not alter its own
            // dimensions.
            recyclerView.setHasFixedSize(true);

            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(tAdapter);


            tAdapter.notifyDataSetChanged();
        }catch (Exception e){}

    }

    /**
     * Builds the return intent for the opener; if search_from is null, equalsIgnoreCase throws,
     * the catch swallows it and no screen starts.
     */
    private void closeSearchPlayer() {

        try {

            Intent intent = null;
            if (search_from.equalsIgnoreCase("MATCH_COMPLETE")) {
                intent = new Intent(this, GullyMatchesComplete.class);
            } else {
                intent = new Intent(this, GullySeriesComplete.class);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("tournamentId", tournamentId);
            intent.putExtra("tournamentName", tournamentName);

            intent.putExtra("matchId", matchId);

            intent.putExtra("teamAId", teamAId);
            intent.putExtra("teamBId", teamBId);

            intent.putExtra("teamAName", teamAName);
            intent.putExtra("teamBName", teamBName);

            intent.putExtra("_winnerTeamId", _winnerTeamId);
            intent.putExtra("_winnerTeamName", _winnerTeamName);
            intent.putExtra("_winnerDesc", _winnerDesc);

            // The id goes as a String: concatenating with "" turns the int -1 of an unpicked
            // selection into "-1", which GullySeriesComplete later posts as player_Id.
            intent.putExtra("mSelectedUserId", "" + AdapterPlayer.mSelectedUserId);
            intent.putExtra("mSelectedUserName", AdapterPlayer.mSelectedUserName);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // This screen is not finished here; the opener is started as a new activity carrying
            // the pick.
            startActivity(intent);
        }catch (Exception v){}
    }



    /**
     * One task per submitted query; the Activity is needed only for the progress dialog, and the
     * keyword is kept for the POST body.
     */
    class SearchPlayerAsyncTask extends AsyncTask<Void, Void, String> {

        private final ProgressDialog dialog;
        String key;
        OkHttpClient client;

        public SearchPlayerAsyncTask(Activity context,String key){
            dialog = new ProgressDialog(context);
            this.key = key;
        }


        @Override
        protected void onPreExecute() {
            try {
                super.onPreExecute();
                dialog.setMessage("Searching players...");
                dialog.show();
            }catch (Exception e){}
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs on a worker thread, so the blocking OkHttp call in getData stays off the main
            // thread; a null return stands for any failure.
            String result = getData();
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // onPostExecute runs on the main thread, so playerList and the adapter are changed
                // only there.
                dialog.dismiss();
                if (result != null) {
                    // The body must be a JSON array: a body that is not, such as an error page
                    // that OkHttp still returns for a non-2xx status, throws and shows the toast
                    // without the exclamation mark, while a null result shows the one with it.
                    JSONArray jsonArr = new JSONArray(result);
                    // An empty array adds nothing, so after a submit the list stays empty and no
                    // message appears.
                    if(jsonArr.length() != 0){
                        for(int i=0;i<jsonArr.length();i++){
                            ModelPlayer player=new ModelPlayer();
                            JSONObject jsonObj = jsonArr.getJSONObject(i);
                            player.setPlayerId(jsonObj.getString("user_profile_id"));
                            // The display name joins first_name and last_name with one space; a
                            // missing key in any object throws out of the loop, leaving the rows
                            // already appended in the list.
                            player.setPlayerName(jsonObj.getString("first_name")+ " "+jsonObj.getString("last_name"));
                            player.setPlayerContact(jsonObj.getString("telephone"));
                            player.setPlayerEmail(jsonObj.getString("email"));
                            playerList.add(player);
                        }
                        tAdapter.notifyDataSetChanged();
                        isLoading = false;
                    }
                } else {
                    FancyToast.makeText(GullySearchPlayer.this,"Something went wrong. Please try again!" ,FancyToast.LENGTH_LONG,FancyToast.INFO,false).show();
                }

            }catch(Exception e){
                FancyToast.makeText(GullySearchPlayer.this,"Something went wrong. Please try again" ,FancyToast.LENGTH_LONG,FancyToast.INFO,false).show();
            }

        }


        /**
         * Builds a new client on each call that allows only TLS 1.2 with three AES-128-GCM suites;
         * a server offering none of them fails the handshake inside execute, and the method
         * returns null.
         */
        public String getData() {
            try {

                ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                        .build();

                client = new OkHttpClient.Builder()
                        .connectionSpecs(Collections.singletonList(spec))
                        .build();

                // The query travels as the single form field keyword.
                RequestBody body = new FormBody.Builder()
                        .add("keyword", key)
                        .build();

                Request request = new Request.Builder()
                        .url(Constants.BASE_URL+"api/AA_SearchPlayerByKeyword.php")
                        .post(body)
                        .build();

                try {
                    // execute blocks until a response arrives and returns one for any HTTP status;
                    // string reads the whole body, so this catch sees only transport or read
                    // failures.
                    Response response = client.newCall(request).execute();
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
