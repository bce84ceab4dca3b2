/*
 * A screen for creating a gully cricket series: it collects a series name and up to fifty team
 * names, then posts them to the server on a background task. onCreateView inflates the form, binds
 * the fifty team fields and sets two click handlers. One handler reveals team rows 3 to 50, one
 * per tap. The other checks the required fields and the network, then starts
 * SeriesCreateAsyncTask. The task reads root, pref and the team fields set up in onCreateView. It
 * posts the form, and on a success status it stores the returned id under TOURNAMENT_ID in
 * preferences and opens GullyMatchesViewAll with that id and the series name.
 */
package com.drarelix.scorebuzz.gullycricket;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.shashank.sony.fancytoastlib.FancyToast;
import com.drarelix.scorebuzz.gullycricket.constant.Constants;

import java.util.Collections;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

import org.json.JSONObject;

/**
 * Fragment holding the series form; its fields are filled in onCreateView and read later by the
 * inner task, so that task only works after the view has been created.
 */
public class GullySeriesCreateFragment extends Fragment {
    /**
     * Bundle keys used by the two-argument newInstance to store its values and by onCreate to read
     * them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    View root;
    private String mParam1;
    private String mParam2;
    /**
     * One field per team slot. Fields 1 and 2 are required by the start handler, and all fifty are
     * read by getTeamNames whether or not their row is shown.
     */
    EditText team1, team2, team3, team4, team5, team6, team7, team8, team9, team10, team11, team12, team13, team14, team15,
            team16, team17, team18, team19, team20, team21, team22, team23, team24, team25, team26, team27,
            team28, team29, team30, team31, team32, team33, team34, team35, team36, team37, team38, team39,
            team40, team41, team42, team43, team44, team45, team46, team47, team48, team49, team50;
    /**
     * Opened in onCreateView and used later by the task, both to read the owner id and to save the
     * new tournament id.
     */
    SharedPreferences pref;


    /**
     * Number of extra team rows already revealed; the value n shows row n+3 on the next tap, so 0
     * shows team 3 and 47 shows team 50.
     */
    int counter = 0;
    public GullySeriesCreateFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the fragment with no arguments, so onCreate finds getArguments() null and mParam1 and
     * mParam2 stay null.
     */
    public static GullySeriesCreateFragment newInstance() {
        GullySeriesCreateFragment fragment = new GullySeriesCreateFragment();

        return fragment;
    }
     /**
      * Puts both strings into the argument bundle under ARG_PARAM1 and ARG_PARAM2, where onCreate
      * later reads them; if anything throws, the method returns whatever fragment was built so
      * far, or null.
      */
     public static GullySeriesCreateFragment newInstance(String param1, String param2) {
        GullySeriesCreateFragment fragment = null;
         try{
           fragment = new GullySeriesCreateFragment();
           Bundle args = new Bundle();
           args.putString(ARG_PARAM1, param1);
           args.putString(ARG_PARAM2, param2);
           fragment.setArguments(args);
       }catch (Exception e){

       }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read only when a bundle was set, which means only when the two-argument
        // newInstance was used.
        super.onCreate(savedInstanceState);
        try{
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        }catch(Exception e){

        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        try{
            // Everything below runs inside one try block, so if inflation throws, the method
            // returns root as it was before, which is null on the first creation.
            root = inflater.inflate(R.layout.a_gully_series_create, container, false);

            // The same preferences supply USER_ID for the request and receive TOURNAMENT_ID after
            // a successful create.
            pref = getContext().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
            //-------------------referring Edit Text------------------------
            final EditText gullySeriesName = (EditText)root.findViewById(R.id.GullySeriesName);
            // The ids Team_1 to Team_50 map in order onto team1 to team50; getTeamNames joins the
            // names in this same order.
            team1 = (EditText)root.findViewById(R.id.Team_1);
            team2 = (EditText)root.findViewById(R.id.Team_2);
            team3 = (EditText)root.findViewById(R.id.Team_3);
            team4 = (EditText)root.findViewById(R.id.Team_4);
            team5 = (EditText)root.findViewById(R.id.Team_5);
            team6 = (EditText)root.findViewById(R.id.Team_6);
            team7 = (EditText)root.findViewById(R.id.Team_7);
            team8 = (EditText)root.findViewById(R.id.Team_8);
            team9 = (EditText)root.findViewById(R.id.Team_9);
            team10 = (EditText)root.findViewById(R.id.Team_10);
            team11 = (EditText)root.findViewById(R.id.Team_11);
            team12 = (EditText)root.findViewById(R.id.Team_12);
            team13 = (EditText)root.findViewById(R.id.Team_13);
            team14 = (EditText)root.findViewById(R.id.Team_14);
            team15 = (EditText)root.findViewById(R.id.Team_15);
            team16 = (EditText)root.findViewById(R.id.Team_16);
            team17 = (EditText)root.findViewById(R.id.Team_17);
            team18 = (EditText)root.findViewById(R.id.Team_18);
            team19 = (EditText)root.findViewById(R.id.Team_19);
            team20 = (EditText)root.findViewById(R.id.Team_20);
            team21 = (EditText)root.findViewById(R.id.Team_21);
            team22 = (EditText)root.findViewById(R.id.Team_22);
            team23 = (EditText)root.findViewById(R.id.Team_23);
            team24 = (EditText)root.findViewById(R.id.Team_24);
            team25 = (EditText)root.findViewById(R.id.Team_25);
            team26 = (EditText)root.findViewById(R.id.Team_26);
            team27 = (EditText)root.findViewById(R.id.Team_27);
            team28 = (EditText)root.findViewById(R.id.Team_28);
            team29 = (EditText)root.findViewById(R.id.Team_29);
            team30 = (EditText)root.findViewById(R.id.Team_30);
            team31 = (EditText)root.findViewById(R.id.Team_31);
            team32 = (EditText)root.findViewById(R.id.Team_32);
            team33 = (EditText)root.findViewById(R.id.Team_33);
            team34 = (EditText)root.findViewById(R.id.Team_34);
            team35 = (EditText)root.findViewById(R.id.Team_35);
            team36 = (EditText)root.findViewById(R.id.Team_36);
            team37 = (EditText)root.findViewById(R.id.Team_37);
            team38 = (EditText)root.findViewById(R.id.Team_38);
            team39 = (EditText)root.findViewById(R.id.Team_39);
            team40 = (EditText)root.findViewById(R.id.Team_40);
            team41 = (EditText)root.findViewById(R.id.Team_41);
            team42 = (EditText)root.findViewById(R.id.Team_42);
            team43 = (EditText)root.findViewById(R.id.Team_43);
            team44 = (EditText)root.findViewById(R.id.Team_44);
            team45= (EditText)root.findViewById(R.id.Team_45);
            team46 = (EditText)root.findViewById(R.id.Team_46);
            team47 = (EditText)root.findViewById(R.id.Team_47);
            team48 = (EditText)root.findViewById(R.id.Team_48);
            team49 = (EditText)root.findViewById(R.id.Team_49);
            team50 = (EditText)root.findViewById(R.id.Team_50);


            //-----------------Referring Linear Layout----------------------
            final LinearLayout linearTeam3 = (LinearLayout)root.findViewById(R.id.LinearTeam3);
            // Rows for teams 3 to 50 are fetched so the add-more handler can reveal them; teams 1
            // and 2 have no row here and are never toggled.
            final LinearLayout linearTeam4 = (LinearLayout)root.findViewById(R.id.LinearTeam4);
            final LinearLayout linearTeam5 = (LinearLayout)root.findViewById(R.id.LinearTeam5);
            final LinearLayout linearTeam6 = (LinearLayout)root.findViewById(R.id.LinearTeam6);
            final LinearLayout linearTeam7 = (LinearLayout)root.findViewById(R.id.LinearTeam7);
            final LinearLayout linearTeam8 = (LinearLayout)root.findViewById(R.id.LinearTeam8);
            final LinearLayout linearTeam9 = (LinearLayout)root.findViewById(R.id.LinearTeam9);
            final LinearLayout linearTeam10 = (LinearLayout)root.findViewById(R.id.LinearTeam10);
            final LinearLayout linearTeam11 = (LinearLayout)root.findViewById(R.id.LinearTeam11);
            final LinearLayout linearTeam12 = (LinearLayout)root.findViewById(R.id.LinearTeam12);
            final LinearLayout linearTeam13 = (LinearLayout)root.findViewById(R.id.LinearTeam13);
            final LinearLayout linearTeam14 = (LinearLayout)root.findViewById(R.id.LinearTeam14);
            final LinearLayout linearTeam15 = (LinearLayout)root.findViewById(R.id.LinearTeam15);
            final LinearLayout linearTeam16 = (LinearLayout)root.findViewById(R.id.LinearTeam16);
            final LinearLayout linearTeam17 = (LinearLayout)root.findViewById(R.id.LinearTeam17);
            final LinearLayout linearTeam18 = (LinearLayout)root.findViewById(R.id.LinearTeam18);
            final LinearLayout linearTeam19 = (LinearLayout)root.findViewById(R.id.LinearTeam19);
            final LinearLayout linearTeam20 = (LinearLayout)root.findViewById(R.id.LinearTeam20);
            final LinearLayout linearTeam21 = (LinearLayout)root.findViewById(R.id.LinearTeam21);
            final LinearLayout linearTeam22 = (LinearLayout)root.findViewById(R.id.LinearTeam22);
            final LinearLayout linearTeam23= (LinearLayout)root.findViewById(R.id.LinearTeam23);
            final LinearLayout linearTeam24 = (LinearLayout)root.findViewById(R.id.LinearTeam24);
            final LinearLayout linearTeam25 = (LinearLayout)root.findViewById(R.id.LinearTeam25);
            final LinearLayout linearTeam26 = (LinearLayout)root.findViewById(R.id.LinearTeam26);
            final LinearLayout linearTeam27 = (LinearLayout)root.findViewById(R.id.LinearTeam27);
            final LinearLayout linearTeam28 = (LinearLayout)root.findViewById(R.id.LinearTeam28);
            final LinearLayout linearTeam29 = (LinearLayout)root.findViewById(R.id.LinearTeam29);
            final LinearLayout linearTeam30 = (LinearLayout)root.findViewById(R.id.LinearTeam30);
            final LinearLayout linearTeam31 = (LinearLayout)root.findViewById(R.id.LinearTeam31);
            final LinearLayout linearTeam32 = (LinearLayout)root.findViewById(R.id.LinearTeam32);
            final LinearLayout linearTeam33 = (LinearLayout)root.findViewById(R.id.LinearTeam33);
            final LinearLayout linearTeam34 = (LinearLayout)root.findViewById(R.id.LinearTeam34);
            final LinearLayout linearTeam35 = (LinearLayout)root.findViewById(R.id.LinearTeam35);
            final LinearLayout linearTeam36 = (LinearLayout)root.findViewById(R.id.LinearTeam36);
            final LinearLayout linearTeam37 = (LinearLayout)root.findViewById(R.id.LinearTeam37);
            final LinearLayout linearTeam38 = (LinearLayout)root.findViewById(R.id.LinearTeam38);
            final LinearLayout linearTeam39 = (LinearLayout)root.findViewById(R.id.LinearTeam39);
            final LinearLayout linearTeam40 = (LinearLayout)root.findViewById(R.id.LinearTeam40);
            final LinearLayout linearTeam41 = (LinearLayout)root.findViewById(R.id.LinearTeam41);
            final LinearLayout linearTeam42 = (LinearLayout)root.findViewById(R.id.LinearTeam42);
            final LinearLayout linearTeam43 = (LinearLayout)root.findViewById(R.id.LinearTeam43);
            final LinearLayout linearTeam44 = (LinearLayout)root.findViewById(R.id.LinearTeam44);
            final LinearLayout linearTeam45 = (LinearLayout)root.findViewById(R.id.LinearTeam45);
            final LinearLayout linearTeam46 = (LinearLayout)root.findViewById(R.id.LinearTeam46);
            final LinearLayout linearTeam47 = (LinearLayout)root.findViewById(R.id.LinearTeam47);
            final LinearLayout linearTeam48 = (LinearLayout)root.findViewById(R.id.LinearTeam48);
            final LinearLayout linearTeam49 = (LinearLayout)root.findViewById(R.id.LinearTeam49);
            final LinearLayout linearTeam50 = (LinearLayout)root.findViewById(R.id.LinearTeam50);

            // Start handler: it stops at the first empty required field, in the order series name,
            // team 1, team 2, and shows a toast and moves focus only for that field.
            ImageButton StartBtn= (ImageButton)root.findViewById(R.id.getStarted);
            StartBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The check is against the empty string only, so a name made up of spaces
                        // counts as filled in.
                        if (gullySeriesName.getText().toString().equalsIgnoreCase("")) {
                            Toast.makeText(getActivity(), "Please enter Series Name!", Toast.LENGTH_SHORT).show();
                            gullySeriesName.requestFocus();
                        }
                        else if (team1.getText().toString().equalsIgnoreCase("")) {
                            Toast.makeText(getActivity(), "Please enter Team 1 Name!", Toast.LENGTH_SHORT).show();
                            team1.requestFocus();
                        }
                        else if (team2.getText().toString().equalsIgnoreCase("")) {
                            Toast.makeText(getActivity(), "Please enter Team 2 Name!", Toast.LENGTH_SHORT).show();
                            team2.requestFocus();
                        }else{
                            // The task runs only when a network is available; otherwise the user
                            // gets the alert and nothing is sent.
                            if(Constants.isNetworkAvailable(getContext())){
                                // The dialog is built on the activity current at click time; each
                                // tap that passes the checks starts its own task.
                                SeriesCreateAsyncTask sca= new SeriesCreateAsyncTask(getActivity());
                                sca.execute();
                            }else{
                                Constants.internetAlert(getContext());
                            }
                        }
                    }catch (Exception e){

                    }
                }
            });



            // Each tap reveals the next hidden team row, in order from team 3 up to team 50.
            ImageButton addMoreTeams = (ImageButton)root.findViewById(R.id.addMoreTeams);
            addMoreTeams.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                    // The case value is the number of rows already added, so row n+3 becomes
                    // visible; for example, with counter at 5 the row for team 8 appears.
                    switch(counter){
                        case 0 : {
                            linearTeam3.setVisibility(View.VISIBLE);
                            break;
                        } case 1 : {
                          linearTeam4.setVisibility(View.VISIBLE);
                          break;
                        } case 2 : {
                            linearTeam5.setVisibility(View.VISIBLE);
                           break;
                        } case 3 : {
                            linearTeam6.setVisibility(View.VISIBLE);
                            break;
                        } case 4 : {
                            linearTeam7.setVisibility(View.VISIBLE);
                            break;
                        } case 5 : {
                            linearTeam8.setVisibility(View.VISIBLE);
                            break;
                        } case 6 : {
                            linearTeam9.setVisibility(View.VISIBLE);
                            break;
                        } case 7 : {
                            linearTeam10.setVisibility(View.VISIBLE);
                            break;
                        } case 8 : {
                            linearTeam11.setVisibility(View.VISIBLE);
                            break;
                        } case 9 : {
                            linearTeam12.setVisibility(View.VISIBLE);
                            break;
                        } case 10 : {
                            linearTeam13.setVisibility(View.VISIBLE);
                            break;
                        } case 11 : {
                            linearTeam14.setVisibility(View.VISIBLE);
                            break;
                        } case 12 : {
                            linearTeam15.setVisibility(View.VISIBLE);
                            break;
                        } case 13 : {
                            linearTeam16.setVisibility(View.VISIBLE);
                            break;
                        } case 14 : {
                            linearTeam17.setVisibility(View.VISIBLE);
                            break;
                        } case 15 : {
                            linearTeam18.setVisibility(View.VISIBLE);
                            break;
                        } case 16 : {
                            linearTeam19.setVisibility(View.VISIBLE);
                            break;
                        } case 17 :{
                              linearTeam20.setVisibility(View.VISIBLE);
                              break;
                        } case 18 : {
                             linearTeam21.setVisibility(View.VISIBLE);
                             break;

                        } case 19 : {
                            linearTeam22.setVisibility(View.VISIBLE);
                            break;
                        } case 20 : {
                            linearTeam23.setVisibility(View.VISIBLE);
                            break;
                        } case 21 :{
                            linearTeam24.setVisibility(View.VISIBLE);
                            break;
                        } case 22 : {
                            linearTeam25.setVisibility(View.VISIBLE);
                            break;
                        } case 23 : {
                             linearTeam26.setVisibility(View.VISIBLE);
                             break;
                        } case 24 : {
                            linearTeam27.setVisibility(View.VISIBLE);
                            break;
                        } case 25 : {
                           linearTeam28.setVisibility(View.VISIBLE);
                           break;
                        } case 26 : {
                            linearTeam29.setVisibility(View.VISIBLE);
                            break;
                        } case 27 :{
                            linearTeam30.setVisibility(View.VISIBLE);
                            break;
                        } case 28 : {
                            linearTeam31.setVisibility(View.VISIBLE);
                            break;
                        } case 29 : {
                            linearTeam32.setVisibility(View.VISIBLE);
                            break;
                        } case 30: {
                            linearTeam33.setVisibility(View.VISIBLE);
                            break;
                        } case 31: {
                            linearTeam34.setVisibility(View.VISIBLE);
                            break;
                        } case 32: {
                            linearTeam35.setVisibility(View.VISIBLE);
                            break;
                        } case 33 :{
                            linearTeam36.setVisibility(View.VISIBLE);
                            break;
                        } case 34 : {
                            linearTeam37.setVisibility(View.VISIBLE);
                            break;
                        } case 35 : {
                            linearTeam38.setVisibility(View.VISIBLE);
                            break;
                        } case 36: {
                            linearTeam39.setVisibility(View.VISIBLE);
                           break;
                        } case 37: {
                            linearTeam40.setVisibility(View.VISIBLE);
                            break;
                        } case 38: {
                            linearTeam41.setVisibility(View.VISIBLE);
                            break;
                        } case 39 :{
                              linearTeam42.setVisibility(View.VISIBLE);
                              break;
                        } case 40 : {
                            linearTeam43.setVisibility(View.VISIBLE);
                            break;
                        } case 41: {
                            linearTeam44.setVisibility(View.VISIBLE);
                            break;
                        } case 42 :{
                            linearTeam45.setVisibility(View.VISIBLE);
                                break;
                        } case 43: {
                               linearTeam46.setVisibility(View.VISIBLE);
                               break;
                        } case 44: {
                             linearTeam47.setVisibility(View.VISIBLE);
                             break;
                        } case 45 : {
                            linearTeam48.setVisibility(View.VISIBLE);
                            break;
                        } case 46 : {
                            linearTeam49.setVisibility(View.VISIBLE);
                            break;
                        } case 47: {
                               linearTeam50.setVisibility(View.VISIBLE);
                               break;
                         }
                    }
                    // The count goes up after the row is shown, so the next tap picks the next
                    // row.
                    counter++;
                    // After the 48th tap the counter is 48 and team 50 is visible, so the button
                    // is disabled and its background changed, and no case is reached again.
                    if(counter > 47){
                        addMoreTeams.setEnabled(false);
                        addMoreTeams.setBackgroundResource(R.drawable.addmoreteamsclick);
                    }
                    }catch(Exception e){

                    }
                }
            });
        }catch (Exception e){

        }
        return root;
    }

    /**
     * Sends the create request off the main thread; it shows a progress dialog first, posts the
     * form in doInBackground and handles the JSON reply on the main thread.
     */
    class SeriesCreateAsyncTask extends AsyncTask<Void, Void, String>
    {
        OkHttpClient client;
        /**
         * Made once in the constructor and dismissed in onPostExecute, whatever the outcome.
         */
        private final ProgressDialog dialog;
        public SeriesCreateAsyncTask(Activity activity) {
            dialog = new ProgressDialog(activity);
        }
        /**
         * Runs on the main thread before doInBackground, so the dialog is already showing while
         * the request is in flight.
         */
        @Override
        protected void onPreExecute() {
            try{
              super.onPreExecute();
              dialog.setMessage("Creating Series...");
              dialog.show();
            }catch(Exception e){
            }
        }
        @Override
        protected String doInBackground(Void... params) {
           // A null result means the request could not be built or sent; onPostExecute reports
           // that with its own message.
           return getData();

        }
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            try{
              // The dialog is dismissed before the isAdded check, so it closes even when the
              // fragment has already left the screen.
              dialog.dismiss();
            }catch(Exception e){
            }
            // Once the user has left the screen, the fragment has no context for toasts or
            // the next screen; the series is created all the same and shows in the list.
            if(!isAdded()){
                return;
            }
            // Two failure messages differ only by the final "!": with it, no reply came back;
            // without it, the reply could not be handled, for example when it was not JSON or
            // lacked "status" or "msg".
            if(result!=null){
                try {
                    JSONObject json = new JSONObject(result);
                    // Any status other than "0" counts as success, compared case-insensitively;
                    // for example, status "1" goes down the success path and "0" shows the
                    // server's msg as an error.
                    if(json.getString("status").compareToIgnoreCase("0")!=0){
                        FancyToast.makeText(getContext(),json.getString("msg"),FancyToast.LENGTH_LONG,FancyToast.SUCCESS,false).show();
                        // The id is written with commit, which finishes synchronously, so it is
                        // saved before the next screen starts; a missing "id" throws and goes to
                        // the generic failure toast.
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString(Constants.TOURNAMENT_ID, json.getString("id"));
                        editor.commit();
                        System.out.println("Tournament id "+json.getString("id"));
                        String tournamentId=json.getString("id");
                        final EditText gullySeriesName = (EditText)root.findViewById(R.id.GullySeriesName);
                        // The series name passed on is read from the form as it is now, not from
                        // the value that was sent.
                        Intent intent = new Intent(getActivity(), GullyMatchesViewAll.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("tournamentId",tournamentId);
                        intent.putExtra("tournamentName",gullySeriesName.getText().toString());
                        startActivity(intent);

                    }else{
                        // On a "0" status the server's msg is shown, and nothing is stored or
                        // opened.
                        FancyToast.makeText(getContext(),json.getString("msg"),FancyToast.LENGTH_LONG,FancyToast.ERROR,false).show();

                    }
                }catch (Exception e){
                    // Catches JSON parse errors, missing keys and failures from starting the next
                    // screen alike.
                    FancyToast.makeText(getContext(),"Something went wrong. Please try again",FancyToast.LENGTH_LONG,FancyToast.INFO,false).show();
                }
            }else{
                FancyToast.makeText(getContext(),"Something went wrong. Please try again!",FancyToast.LENGTH_LONG,FancyToast.INFO,false).show();
            }
        }

        /**
         * Runs on the background thread: it builds a client, reads the form and preferences, posts
         * them and returns the raw response body, or null on any failure.
         */
        public String getData() {
            try {
                // Only TLS 1.2 with these three AES-GCM suites is allowed, so a server that offers
                // none of them fails the handshake and the method returns null.
                ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                        .build();
                // A new client is built on every call and stored in the client field, replacing
                // any earlier one.
                this.client = new OkHttpClient.Builder()
                        .connectionSpecs(Collections.singletonList(spec))
                        .build();
                EditText gullySeriesName = (EditText)root.findViewById(R.id.GullySeriesName);
                pref.getString(Constants.USER_ID,"0");
                // The endpoint path is appended directly to BASE_URL, so BASE_URL needs its
                // trailing slash.
                String url = Constants.BASE_URL + "api/AA_SeriesCreate.php";
                // Sent as a form-encoded POST: owner_id comes from preferences, with "0" when no
                // user id is stored; title is the series name; teams is the comma-joined list from
                // getTeamNames.
                RequestBody body = new FormBody.Builder()
                        .add("owner_id",pref.getString(Constants.USER_ID,"0"))
                        .add("title",gullySeriesName.getText().toString())
                        .add("teams",getTeamNames())
                        .build();
                Request request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .build();

                try {
                    Response response = client.newCall(request).execute();
                    // The body is read whatever the HTTP status code, so an error page still
                    // reaches onPostExecute and fails there when it is parsed as JSON.
                    return response.body().string();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            } catch (Exception e) {
                // Any failure while building the request ends here, and the task gets null.
                System.out.println("Exception "+e.toString());
                return null;
            }
        }
        // Comma-separated names of all non-empty team fields
        public String getTeamNames(){
            // Example: with team1 "Lions", team2 "Tigers", team3 empty and team4 "Hawks", the
            // result is "Lions,Tigers,Hawks".
            String teamNames = "";
            try{
                // Team 1 is added without a comma; the start handler has already checked that it
                // is not empty, so the list does not begin with a separator.
                if((!team1.getText().toString().equalsIgnoreCase(""))){
                    teamNames = team1.getText().toString();
                }
                // Every later non-empty name is prefixed with a comma, and empty slots are
                // skipped, so there are no double commas from gaps between filled rows.
                if((!team2.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team2.getText().toString();
                }
                if((!team3.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team3.getText().toString();
                }
                if((!team4.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team4.getText().toString();
                }
                if((!team5.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team5.getText().toString();
                }
                if((!team6.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team6.getText().toString();
                }
                if((!team7.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team7.getText().toString();
                }
                if((!team8.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team8.getText().toString();
                }
                if((!team9.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team9.getText().toString();
                }
                if((!team10.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team10.getText().toString();
                }
                if((!team11.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team11.getText().toString();
                }
                if((!team12.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team12.getText().toString();
                }
                if((!team13.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team13.getText().toString();
                }
                if((!team14.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team14.getText().toString();
                }
                if((!team15.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team15.getText().toString();
                }
                if((!team16.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team16.getText().toString();
                }
                if((!team17.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team17.getText().toString();
                }
                if((!team18.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team18.getText().toString();
                }
                if((!team19.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team19.getText().toString();
                }
                if((!team20.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team20.getText().toString();
                }
                if((!team21.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team21.getText().toString();
                }
                if((!team22.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team22.getText().toString();
                }
                if((!team23.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team23.getText().toString();
                }
                if((!team24.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team24.getText().toString();
                }
                if((!team25.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team25.getText().toString();
                }
                if((!team26.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team26.getText().toString();
                }
                if((!team27.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team27.getText().toString();
                }
                if((!team28.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team28.getText().toString();
                }
                if((!team29.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team29.getText().toString();
                }
                if((!team30.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team30.getText().toString();
                }
                if((!team31.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team31.getText().toString();
                }
                if((!team32.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team32.getText().toString();
                }
                if((!team33.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team33.getText().toString();
                }
                if((!team34.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team34.getText().toString();
                }
                if((!team35.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team35.getText().toString();
                }
                if((!team36.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team36.getText().toString();
                }
                if((!team37.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team37.getText().toString();
                }
                if((!team38.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team38.getText().toString();
                }
                if((!team39.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team39.getText().toString();
                }
                if((!team40.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team40.getText().toString();
                }
                if((!team41.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team41.getText().toString();
                }
                if((!team42.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team42.getText().toString();
                }
                if((!team43.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team43.getText().toString();
                }
                if((!team44.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team44.getText().toString();
                }
                if((!team45.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team45.getText().toString();
                }
                if((!team46.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team46.getText().toString();
                }
                if((!team47.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team47.getText().toString();
                }
                if((!team48.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team48.getText().toString();
                }
                if((!team49.getText().toString().equalsIgnoreCase(""))){
                    teamNames = teamNames + "," + team49.getText().toString();
                }
                if((!team50.getText().toString().equalsIgnoreCase(""))){
                    // A comma typed inside a team name is not escaped, so that name ends up as two
                    // entries in the joined list.
                    teamNames = teamNames + "," + team50.getText().toString();
                }
            }catch(Exception e){

            }
            // If any field access throws, the names gathered up to that point are returned.
            return teamNames;
        }
    }
}
