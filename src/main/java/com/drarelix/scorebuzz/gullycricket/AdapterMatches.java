/*
 * Shows a list of matches as rows and sends each tap either to a screen that starts, resumes or
 * views the match, or to a server-side delete that the user confirms first. onBindViewHolder reads
 * the IS_SCORER preference and the row's status string ("0", "1" or "2") to pick the action icon
 * and whether the delete icon shows, then attaches both click listeners. The delete listener
 * stores the match id in a shared field. After the user confirms, it runs MatchesDeleteAsyncTask,
 * which posts tournamentId and matchId from the shared fields and on success reopens
 * GullyMatchesViewAll. The delete path and the popup helper both cast the context to Activity, so
 * they need one.
 */
package com.drarelix.scorebuzz.gullycricket;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.shashank.sony.fancytoastlib.FancyToast;
import com.drarelix.scorebuzz.gullycricket.constant.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;

import org.json.JSONObject;

public class AdapterMatches extends RecyclerView.Adapter<AdapterMatches.ViewHolder> {
    /**
     * Fetched again on every bind and again in each action click, so stored preferences are always
     * read fresh.
     */
    SharedPreferences pref;
    List<ModelMatch> arrayMatchItem;
    private ModelMatch ModelMatch;
    private final Context context;
    /**
     * These fields are shared by all rows. tournamentId and tournamentName are overwritten on
     * every bind, so they hold the values of the most recently bound row. matchId is set when a
     * delete icon is tapped. MatchesDeleteAsyncTask reads all three.
     */
    private String tournamentId, tournamentName,matchId;

    //Provide a suitable constructor (depends on the kind of dataset)
    AdapterMatches(List<ModelMatch> arrayMatchItem, Context context) {
        this.arrayMatchItem = arrayMatchItem;
        this.context = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        ViewHolder vh = null;
        // Any inflation failure is swallowed, and null is then returned to the layout manager.
        try {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.a_gully_matches_view_item, parent, false);
            vh = new ViewHolder(v);
        } catch (Exception e) {

        }
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        pref = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);

        // The click listeners below capture this final local, not the same-named field, so each
        // row's taps act on the match it was bound with even after other rows are bound.
        final ModelMatch ModelMatch = arrayMatchItem.get(position);
        try {
            tournamentId = ModelMatch.getTournamentId();
            tournamentName = ModelMatch.getTournamentName();

            String teamAName = ModelMatch.getTeamAName();

            // A missing IS_SCORER entry counts as "0". Only "0" (ignoring case) gives the start or
            // resume icon and shows the delete icon; any other value gives the view icon and hides
            // delete.
            String is_scorer = pref.getString(Constants.IS_SCORER, "0");

                // For the "0" case, status "0" shows the start icon, "1" the resume icon and "2"
                // the view icon. The three checks are separate ifs over distinct values, so at
                // most one applies.
                if (ModelMatch.getMatchStatusId().equalsIgnoreCase("0")) {
                if (is_scorer.equalsIgnoreCase("0")) {
                    holder.matchAction.setBackgroundResource(R.drawable.selector_start);
                    holder.delete_match.setVisibility(View.VISIBLE);
                } else {
                    holder.matchAction.setBackgroundResource(R.drawable.selector_view);
                    holder.delete_match.setVisibility(View.GONE);
                }
            }
            if (ModelMatch.getMatchStatusId().equalsIgnoreCase("1")) {
                String userId = pref.getString(Constants.USER_ID, "0");
                if (is_scorer.equalsIgnoreCase("0")) {
                    holder.matchAction.setBackgroundResource(R.drawable.selector_resume);
                    holder.delete_match.setVisibility(View.VISIBLE);
                } else {
                    holder.matchAction.setBackgroundResource(R.drawable.selector_view);
                    holder.delete_match.setVisibility(View.GONE);
                }
            }
            if (ModelMatch.getMatchStatusId().equalsIgnoreCase("2")) {
                if (is_scorer.equalsIgnoreCase("0")) {
                    holder.matchAction.setBackgroundResource(R.drawable.selector_view);
                    holder.delete_match.setVisibility(View.VISIBLE);
                } else {
                    holder.matchAction.setBackgroundResource(R.drawable.selector_view);
                    holder.delete_match.setVisibility(View.GONE);
                }
            }
                holder.teamAName.setText(ModelMatch.getTeamAName());
                holder.teamBName.setText(ModelMatch.getTeamBName());
                holder.matchId.setText("Match ID: "+ModelMatch.getMatchId());
                String matchStartDate = ModelMatch.getMatchStartDate();
                // The server date is read as yyyy-MM-dd and shown as day, short month name and
                // year in the device locale. parse reads from the start of the string and ignores
                // any text after the date, so a date followed by a time still parses.
                SimpleDateFormat sdfServer = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
                Date d = null;
                try {
                    d = sdfServer.parse(matchStartDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // If parsing failed, d stays null and the date view gets an empty string instead
                // of keeping a recycled row's old text.
                String convertedDate = "";
                if (d != null) {
                    convertedDate = sdf.format(d);
                }
                holder.matchStartDate.setText(convertedDate);

                holder.overs.setText("Overs : " + ModelMatch.getOvers());
                String teamAId = ModelMatch.getTeamAId();
                String teamBId = ModelMatch.getTeamBId();
                String winnerId = ModelMatch.getWinnerId();
                // Both trophies are hidden first because holders are reused, and then at most one
                // is shown. equalsIgnoreCase returns false for a null winnerId, so an undecided
                // match shows neither. If both team ids equal winnerId, the later check leaves
                // only team B's trophy shown.
                holder.teamAWinner.setVisibility(View.GONE);
                holder.teamBWinner.setVisibility(View.GONE);
                if (teamAId.equalsIgnoreCase(winnerId)) {
                    holder.teamAWinner.setVisibility(View.VISIBLE);
                    holder.teamBWinner.setVisibility(View.GONE);
                }
                if (teamBId.equalsIgnoreCase(winnerId)) {
                    holder.teamBWinner.setVisibility(View.VISIBLE);
                    holder.teamAWinner.setVisibility(View.GONE);
                }

                holder.matchAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // opt mirrors the icon chosen during binding. With IS_SCORER "0",
                            // status "0" gives START, "1" gives RESUME, and "2" or any other
                            // status gives VIEW; any other IS_SCORER value always gives VIEW. For
                            // example, status "1" first takes VIEW in the else branch and is then
                            // overwritten with RESUME by the second check.
                            String opt = "VIEW";
                            // Read again at tap time, so a preference change made since binding
                            // decides the action.
                            String is_scorer = pref.getString(Constants.IS_SCORER, "0");
                            if (is_scorer.equalsIgnoreCase("0")) {
                                if (ModelMatch.getMatchStatusId().equalsIgnoreCase("0")) {
                                    opt = "START";
                                } else {
                                    opt = "VIEW";
                                }
                                if (ModelMatch.getMatchStatusId().equalsIgnoreCase("1")) {
                                    opt = "RESUME";
                                }
                                if (ModelMatch.getMatchStatusId().equalsIgnoreCase("2")) {
                                    opt = "VIEW";
                                }
                            } else {
                                opt = "VIEW";
                            }

                            pref = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            // commit writes the status synchronously, so the value is stored
                            // before the next activity is started.
                            editor.putString("GULLY_MATCH_STATUS", ModelMatch.getMatchStatusId());
                            editor.commit();

                            // Starts as the scoreboard intent and each switch case replaces it.
                            // START and RESUME pass the same extras to different screens, while
                            // VIEW adds the winner, man-of-the-match and summary extras.
                            Intent intent = new Intent(context, GullyDigitalScoreboard.class);
                            switch (opt) {
                                case "START":
                                    intent = new Intent(context, GullyMatchStart.class);
                                    intent.putExtra("tournamentId", ModelMatch.getTournamentId());
                                    intent.putExtra("tournamentName", ModelMatch.getTournamentName());
                                    intent.putExtra("matchId", ModelMatch.getMatchId());
                                    intent.putExtra("teamAId", ModelMatch.getTeamAId());
                                    intent.putExtra("teamBId", ModelMatch.getTeamBId());
                                    intent.putExtra("teamAName", ModelMatch.getTeamAName());
                                    intent.putExtra("teamBName", ModelMatch.getTeamBName());
                                    intent.putExtra("inning", ModelMatch.getInning());
                                    intent.putExtra("Overs", ModelMatch.getOvers());
                                    intent.putExtra("match_status", ModelMatch.getMatchStatusId());
                                    break;
                                case "RESUME":
                                    intent = new Intent(context, GullyScorer.class);
                                    intent.putExtra("tournamentId", ModelMatch.getTournamentId());
                                    intent.putExtra("tournamentName", ModelMatch.getTournamentName());
                                    intent.putExtra("matchId", ModelMatch.getMatchId());
                                    intent.putExtra("teamAId", ModelMatch.getTeamAId());
                                    intent.putExtra("teamBId", ModelMatch.getTeamBId());
                                    intent.putExtra("teamAName", ModelMatch.getTeamAName());
                                    intent.putExtra("teamBName", ModelMatch.getTeamBName());
                                    intent.putExtra("inning", ModelMatch.getInning());
                                    intent.putExtra("Overs", ModelMatch.getOvers());
                                    intent.putExtra("match_status", ModelMatch.getMatchStatusId());
                                    break;
                                case "VIEW":
                                    intent = new Intent(context, GullyDigitalScoreboard.class);
                                    intent.putExtra("tournamentId", ModelMatch.getTournamentId());
                                    intent.putExtra("tournamentName", ModelMatch.getTournamentName());
                                    intent.putExtra("matchId", ModelMatch.getMatchId());
                                    intent.putExtra("teamAId", ModelMatch.getTeamAId());
                                    intent.putExtra("teamBId", ModelMatch.getTeamBId());
                                    intent.putExtra("inning", ModelMatch.getInning());
                                    intent.putExtra("teamAName", ModelMatch.getTeamAName());
                                    intent.putExtra("teamBName", ModelMatch.getTeamBName());
                                    intent.putExtra("Overs", ModelMatch.getOvers());
                                    intent.putExtra("winnerId", ModelMatch.getWinnerId());
                                    intent.putExtra("manOfTheMatchId", ModelMatch.getManofthematchId());
                                    intent.putExtra("manOfTheMatchName", ModelMatch.getManofthematchName());
                                    intent.putExtra("winnerTeamName", ModelMatch.getWinnerTeamName());
                                    intent.putExtra("winnerSummary", ModelMatch.getWinnerSummary());
                                    intent.putExtra("match_status", ModelMatch.getMatchStatusId());
                                    break;
                            }

                            // Starting an activity from a Context that is not an Activity requires
                            // FLAG_ACTIVITY_NEW_TASK. Any failure while building or starting the
                            // intent is swallowed, and the tap then does nothing.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (Exception e) {

                        }
                    }
                });

            holder.delete_match.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Stores this row's id in the shared matchId field, which the delete task
                    // posts together with the tournamentId from the latest bind.
                    matchId = ModelMatch.getMatchId();
                    String matchStatus = ModelMatch.getMatchStatusId();
                    try {
                        String confTitle = "";
                        String confMsg = "";

                        confTitle = "Delete Match";

                        // Status "1" gets the ongoing wording. For "2", the second check replaces
                        // the generic text with the completed wording. "0" or any other value
                        // keeps the generic question.
                        if(matchStatus.equalsIgnoreCase("1")){
                            confMsg = "Are you sure to Delete Ongoing Match?";
                        }else{
                            confMsg = "Are you sure to Delete Match?";
                        }
                        if(matchStatus.equalsIgnoreCase("2")){
                            confMsg = "Are you sure to Delete Completed Match?";
                        }

                        // setCancelable(false) means only Yes or No closes the dialog, and No does
                        // nothing.
                        new AlertDialog.Builder(context)
                                .setTitle(confTitle)
                                .setMessage(confMsg)
                                .setCancelable(false)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        try{
                                            // The network check runs first, so an offline tap
                                            // shows the internet alert and no request is started.
                                            if(Constants.isNetworkAvailable(context)) {
                                                // The cast requires context to be an Activity, which
                                                // the progress dialog is built from. Otherwise the
                                                // ClassCastException is swallowed and no request is
                                                // made.
                                                new MatchesDeleteAsyncTask((Activity) context).execute();
                                            }else{
                                                Constants.internetAlert(context);
                                            }
                                        }catch (Exception e){

                                        }
                                    }
                                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Do nothing
                            }
                        }).show();

                    }catch (Exception e){

                    }
                }
            });

        } catch (Exception e) {

        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return arrayMatchItem.size();
    }

    /**
     * Inflates the match-start layout into a popup centred over the host activity's
     * linear_match_view, which is dimmed to 10% opacity while the popup is up. The popup is not
     * focusable and outside touches do not dismiss it. The only dismiss call is in the startMatch
     * button's listener, which also restores full opacity. The context must be an Activity whose
     * layout contains linear_match_view; otherwise the exception is swallowed and nothing is
     * shown.
     */
    private void ShowExtrasPopup(ViewHolder holder) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customView = inflater.inflate(R.layout.a_gully_match_start, null);
            ImageButton startMatch = (ImageButton) customView.findViewById(R.id.startMatch);

            final LinearLayout linear_match_view = (LinearLayout) ((Activity) context).findViewById(R.id.linear_match_view);
            linear_match_view.setAlpha((float) 0.1);

            final PopupWindow popupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);
            popupWindow.showAtLocation(linear_match_view, Gravity.CENTER, 0, 0);

            startMatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        popupWindow.dismiss();
                        linear_match_view.setAlpha((float) 1.0);
                    } catch (Exception e) {

                    }
                }
            });

        } catch (Exception e) {

        }
    }

    // Provide a reference to the views for each data item
    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each view is looked up once when the row is inflated, so binding reuses these references
         * instead of searching the layout again.
         */
        public TextView matchStartDate, teamAName, teamBName, overs,matchId;
        public ImageView teamAWinner, teamBWinner, matchAction,delete_match;

        public ViewHolder(View v) {
            super(v);
            matchStartDate = (TextView) v.findViewById(R.id.matchStartDate);
            teamAWinner = (ImageView) v.findViewById(R.id.teamAWinner);
            teamAName = (TextView) v.findViewById(R.id.teamAName);
            teamBWinner = (ImageView) v.findViewById(R.id.teamBWinner);
            teamBName = (TextView) v.findViewById(R.id.teamBName);
            matchAction = (ImageView) v.findViewById(R.id.matchAction);
            overs = (TextView) v.findViewById(R.id.overs);
            delete_match = (ImageView) v.findViewById(R.id.delete_match);
            matchId = (TextView) v.findViewById(R.id.matchId);
        }
    }
    /**
     * Deletes the match off the UI thread. onPreExecute shows a progress dialog on the UI thread,
     * doInBackground runs getData in the background, and onPostExecute dismisses the dialog and
     * reports the server's answer.
     */
    class MatchesDeleteAsyncTask extends AsyncTask<Void, Void, String> {
        OkHttpClient client;
        private final ProgressDialog dialog;

        public MatchesDeleteAsyncTask(Activity activity) {
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            try {
                super.onPreExecute();
                this.dialog.setMessage("Deleting Match...");
                this.dialog.show();
            } catch (Exception e) {

            }
        }

        @Override
        protected String doInBackground(Void... params) {
            return getData();
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            try {
                if (this.dialog.isShowing()) {
                    this.dialog.dismiss();
                }
            } catch (Exception e) {

            }
            // null means the request failed or threw. Otherwise the body is parsed as JSON, and
            // any status other than "0" (compared ignoring case) counts as success: "1", for
            // example, shows the server's msg as a success toast and reopens GullyMatchesViewAll
            // for the stored tournament. A body that is not JSON, or lacks status or msg, ends in
            // the generic INFO toast.
            if (data != null) {
                try {
                    JSONObject jobj = new JSONObject(data);
                    if (jobj.getString("status").compareToIgnoreCase("0") != 0) {
                        FancyToast.makeText(context, jobj.getString("msg"), FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();

                        // The list screen is started again with the stored tournament fields, so
                        // it shows the list without the deleted match; this adapter does not
                        // remove the row itself.
                        Intent intent = new Intent(context, GullyMatchesViewAll.class);
                        intent.putExtra("tournamentId", tournamentId);
                        intent.putExtra("tournamentName", tournamentName);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                    } else {
                        FancyToast.makeText(context, jobj.getString("msg"), FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                    }
                } catch (Exception e) {
                    FancyToast.makeText(context, "Something went wrong. Please try again", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                }

            } else {
                FancyToast.makeText(context, "Something went wrong. Please try again!", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
            }
        }

        /**
         * Returns the response body as a string, or null when anything fails, including TLS
         * negotiation, network errors and building the form.
         */
        public String getData() {
            String data = "";

            try {
                // The client is limited to TLS 1.2 with the three listed AES-128-GCM suites. If
                // the server cannot agree on one of them, the handshake fails and the method
                // returns null.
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
                FormBody formBody;

                // Sends the shared tournamentId and matchId fields as they stand when the
                // background thread reaches this line.
                formBody = new FormBody.Builder()
                        .add("tournamentId", tournamentId)
                        .add("matchId", matchId)
                        .build();


                Request request = new Request.Builder()
                        .url(Constants.BASE_URL + "api/AA_MatchDelete.php")
                        .post(formBody)
                        .build();
                try {
                    // The HTTP status code is not checked, so any body, such as an error page, is
                    // returned and left to onPostExecute's JSON parsing. string() reads the whole
                    // body and closes it.
                    Response response = client.newCall(request).execute();
                    data = response.body().string();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                return data;
            } catch (Exception e) {
                System.out.println("Exception " + e.toString());
                return null;
            }
        }
    }
}
