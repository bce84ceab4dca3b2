/*
 * Binds a list of tournament records into recycler rows. Each row shows the name, team count and
 * start date, plus either a live animation with "In Progress" or the trophy, winner and man of the
 * series, depending on the series status. Tapping a row opens that tournament's match list. For
 * users whose stored scorer flag is "0", a delete icon asks for confirmation and then runs a
 * background task that posts the tournament id to the server and reacts to the JSON reply. The id
 * passes from the delete click to the task through an adapter field, so that field must be set
 * before the task executes.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.shashank.sony.fancytoastlib.FancyToast;
import com.drarelix.scorebuzz.gullycricket.constant.Constants;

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

public class AdapterSeries extends RecyclerView.Adapter<AdapterSeries.ViewHolder> {
    /**
     * The caller's list is stored as given, so getItemCount and every bind read that same list
     * object.
     */
    List<ModelSeries> arraySeriesItem;
    private ModelSeries ModelSeries;
    private final Context context;
    /**
     * Id of the row whose delete icon was tapped last; getData reads it on the background thread
     * when the delete task runs.
     */
    private String tournamentId;
    SharedPreferences pref;

    AdapterSeries(List<ModelSeries> arraySeriesItem, Context context){
        this.arraySeriesItem = arraySeriesItem;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // If inflation throws, the exception is swallowed and this null is what gets returned.
        ViewHolder viewHolder = null;
        try {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.a_gully_series_view_item, parent, false);
           viewHolder = new ViewHolder(view);
        }catch (Exception ignored){

        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final AdapterSeries.ViewHolder holder, final int position) {
        // Preferences are fetched on every bind, so the scorer check below uses the value stored
        // at bind time.
        pref = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        // This local shadows the field of the same name; the listeners below capture it, so each
        // row's taps act on that row's own record.
        final ModelSeries ModelSeries = arraySeriesItem.get(position);
        // Any exception while filling the row, such as a null series status, is swallowed and
        // leaves the row partly filled.
        try {
            holder.allseries_name.setText(ModelSeries.getTournamentName());
            holder.allseries_teams.setText(ModelSeries.getNoOfTeams());
            holder.allseries_date.setText(ModelSeries.getSeriesStartDate());
            // Status "0" means the series is still running: the live animation and "In Progress"
            // are shown and the trophy, winner and man-of-the-series views are hidden. Any other
            // value, including an empty string, takes the finished branch.
            if(ModelSeries.getSeriesStatus().equalsIgnoreCase("0")){
                holder.g_live.setVisibility(View.VISIBLE);
                holder.g_trophyview.setVisibility(View.GONE);
                holder.status.setVisibility(View.VISIBLE);
                holder.winningTeam.setVisibility(View.GONE);
                holder.status.setText("In Progress");
                holder.mos_icon.setVisibility(View.GONE);
                holder.ManoftheSeries.setVisibility(View.GONE);
            }else {
                // Finished series: the live views are swapped for the trophy, winner name and
                // man-of-the-series icon and name.
                holder.g_live.setVisibility(View.GONE);
                holder.g_trophyview.setVisibility(View.VISIBLE);
                holder.status.setVisibility(View.GONE);
                holder.winningTeam.setVisibility(View.VISIBLE);
                holder.winningTeam.setText(ModelSeries.getWinnerTeamName());

                holder.mos_icon.setVisibility(View.VISIBLE);
                holder.winningTeam.setVisibility(View.VISIBLE);
                holder.winningTeam.setText(ModelSeries.getWinnerTeamName());
                holder.ManoftheSeries.setVisibility(View.VISIBLE);
                holder.ManoftheSeries.setText(ModelSeries.getManoftheseriesName());
            }

            // Deleting is only offered when the user is not a scorer
            if(pref.getString(Constants.IS_SCORER,"0").equalsIgnoreCase("0")){
                // The scorer flag defaults to "0" when the key is missing, so a user with no
                // stored flag also sees the delete icon.
                holder.delete_match.setVisibility(View.VISIBLE);
            }
            else{
                holder.delete_match.setVisibility(View.GONE);
            }

            // Opens GullyMatchesViewAll with this row's id and name as extras.
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the adapter's context is
            // not an Activity.
            holder.allseries_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        pref = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
                        Intent intent = new Intent(context, GullyMatchesViewAll.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("tournamentId",ModelSeries.getTournamentId());
                        intent.putExtra("tournamentName",ModelSeries.getTournamentName());
                        context.startActivity(intent);
                    }catch (Exception ignored){

                    }

                }
            });

            holder.delete_match.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // The field is written before the dialog appears because the delete task
                        // takes no arguments and reads the id from here.
                        tournamentId = ModelSeries.getTournamentId();
                        // setCancelable(false) means the dialog closes only through Yes or No, not
                        // through back or an outside tap.
                        new AlertDialog.Builder(context)
                                .setTitle("Delete Match")
                                .setMessage("Are you sure to Delete Tournament?\nAll matches played in this tournament, will also be deleted!")
                                .setCancelable(false)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        try{
                                            if (Constants.isNetworkAvailable(context)) {
                                               // Precondition: the context must be an Activity,
                                               // because the task builds its ProgressDialog from
                                               // it; any other context throws here, and the catch
                                               // below swallows it.
                                               new AdapterSeries.TournamentDeleteAsyncTask((Activity)context).execute();
                                            } else {
                                                // When offline, only an alert is shown and no
                                                // request is made.
                                                Constants.internetAlert(context);
                                            }
                                        }catch (Exception ignored){

                                        }
                                    }
                                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                            // No adds nothing; the dialog button dismisses the dialog by itself.
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).show();
                    }catch (Exception ignored){

                    }

                }
            });
        }catch (Exception ignored){

        }
    }

    @Override
    public int getItemCount() {
        return arraySeriesItem.size();
    }

    /**
     * Holds the row's views, looked up once when the row is inflated and reused on each bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        public TextView allseries_name, allseries_teams, allseries_date,status,winningTeam, ManoftheSeries;
        public com.airbnb.lottie.LottieAnimationView g_trophyview,g_live;
        public ImageButton allseries_view;
        public ImageView mos_icon,delete_match;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            allseries_name = (TextView) itemView.findViewById(R.id.allseries_name);
            allseries_teams = (TextView) itemView.findViewById(R.id.allseries_teams);
            allseries_date = (TextView) itemView.findViewById(R.id.allseries_date);
            allseries_view = (ImageButton) itemView.findViewById(R.id.allseries_view);
            g_trophyview = (com.airbnb.lottie.LottieAnimationView) itemView.findViewById(R.id.g_trophyview);
            g_live = (com.airbnb.lottie.LottieAnimationView) itemView.findViewById(R.id.g_live);
            status = (TextView)itemView.findViewById(R.id.status);
            winningTeam = (TextView) itemView.findViewById(R.id.winningTeam);
            mos_icon = (ImageView) itemView.findViewById(R.id.mos_icon);
            ManoftheSeries = (TextView) itemView.findViewById(R.id.ManoftheSeries);
            delete_match = itemView.findViewById(R.id.delete_match);
        }


    }

    /**
     * onPreExecute shows the progress dialog on the UI thread, doInBackground runs getData off the
     * main thread, and onPostExecute dismisses the dialog and interprets the server reply.
     */
    class TournamentDeleteAsyncTask extends AsyncTask<Void, Void, String> {
        OkHttpClient client;
        private final ProgressDialog dialog;

        public TournamentDeleteAsyncTask(Activity activity) {
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            try{
                super.onPreExecute();
                dialog.setMessage("Deleting Tournament...");
                dialog.show();
            }catch (Exception ignored){

            }

        }

        @Override
        protected String doInBackground(Void... arg0) {
            return getData();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed only while still showing; a failure to dismiss, such as its
            // window being gone, is ignored.
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
            if (result != null) {
                try {
                    JSONObject obj1 = new JSONObject(result);
                    // Any status other than "0" counts as success. For example, "1" gives a
                    // success toast and opens the series list, while "0" shows the server's msg as
                    // an error. A body that is not JSON or lacks a key falls to the generic toast
                    // below.
                    if (obj1.getString("status").compareToIgnoreCase("0") != 0) {
                        FancyToast.makeText(context, obj1.getString("msg"), FancyToast.LENGTH_LONG, FancyToast.SUCCESS, false).show();

                        // Starts a new GullySeriesViewAll rather than removing the item from
                        // arraySeriesItem, so this adapter's list is not changed here.
                        Intent intent = new Intent(context, GullySeriesViewAll.class);
                        context.startActivity(intent);
                    } else {
                        FancyToast.makeText(context, obj1.getString("msg"), FancyToast.LENGTH_LONG, FancyToast.ERROR, false).show();
                    }
                } catch (Exception e) {
                    FancyToast.makeText(context, "Something went wrong. Please try again", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
                }
            } else {
                // A null result means getData failed before any reply body was read.
                FancyToast.makeText(context, "Something went wrong. Please try again!", FancyToast.LENGTH_LONG, FancyToast.INFO, false).show();
            }
        }

        /**
         * Runs on the background thread and returns the response body, or null on any exception.
         * Each call builds a new client limited to TLS 1.2 and three AES-128-GCM suites, so a
         * server that offers none of them fails the handshake, which also yields null.
         */
        public String getData() {
            String data = "";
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

                FormBody formBody = new FormBody.Builder()
                        .add("tournamentId", tournamentId)
                        .build();

                // The delete endpoint path is appended to the shared base URL from Constants.
                String deleteTournamentURL = Constants.BASE_URL + "api/AA_TournamentDelete.php";

                Request request = new Request.Builder()
                        .url(deleteTournamentURL)
                        .post(formBody)
                        .build();
                try {
                    Response response = null;
                    response = client.newCall(request).execute();
                    // The HTTP status code is not checked: any body is returned as data and left
                    // to the JSON parse in onPostExecute.
                    data = response.body().string();
                    return data;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            } catch (Exception exc) {
                System.out.println("Exception " + exc.toString());
                return null;
            }
        }
    }
}
