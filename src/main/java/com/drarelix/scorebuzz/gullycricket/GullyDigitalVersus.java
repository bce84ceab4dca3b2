/*
 * Shows the two team names of one gully cricket match under its tournament name, on a screen that
 * switches between a light and a dark look. onCreate reads fourteen match details from the
 * launching intent into string fields, fills the views, applies the light theme, then wires the
 * share, back, menu and theme buttons. The menu starts one of five match screens and copies all
 * fourteen values into that intent. ChangeThemeMode recolours the background, the team names and
 * two images, and toggle_Color records which theme is showing.
 */
package com.drarelix.scorebuzz.gullycricket;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class GullyDigitalVersus extends AppCompatActivity {

    /**
     * Match details copied from the launching intent's string extras; an absent extra stays null,
     * and the menu passes that null on under the same key.
     */
    String _tournamentId, _tournamentName, _matchId, _teamAId, _teamBId, _teamAName, _teamBName, _winnerTeamId,
            _manOfTheMatchName, _manOfTheMatchId, _winnerTeamName, _winnerSummary, _inning, _overs, _match_status;

    TextView TeamA, TeamB;
    LinearLayout linearVersus;
    ImageView versus, scorebuzz, backarrow, g_ShareMatch;
    TextView GullySeriesName;
    // 1 while the light theme shows, as onCreate applies it; 0 while the dark one shows.
    int toggle_Color = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls below, which would otherwise find
        // no views.
        setContentView(R.layout.a_gully_digital_versus);

        // An exception at any step is caught at the end of this block and dropped, so every later
        // step is skipped, including the listeners wired after it.
        try {

            TeamA= findViewById(R.id.TeamA);
            TeamB = findViewById(R.id.TeamB);

            Intent intent = getIntent();
            _tournamentId = intent.getStringExtra("tournamentId");
            _tournamentName = intent.getStringExtra("tournamentName");
            _matchId = intent.getStringExtra("matchId");
            _teamAId = intent.getStringExtra("teamAId");
            _teamBId = intent.getStringExtra("teamBId");
            _teamAName = intent.getStringExtra("teamAName");
            _teamBName = intent.getStringExtra("teamBName");
            _winnerTeamId = intent.getStringExtra("winnerId");
            _manOfTheMatchId= intent.getStringExtra("manOfTheMatchId");
            _manOfTheMatchName= intent.getStringExtra("manOfTheMatchName");
            _winnerTeamName = intent.getStringExtra("winnerTeamName");
            _winnerSummary = intent.getStringExtra("winnerSummary");
            // Keys have to match the sender's; "Overs" is the one capitalised key, and the menu
            // forwards it with the same spelling.
            _overs = intent.getStringExtra("Overs");
            _match_status = intent.getStringExtra("match_status");

            versus=findViewById(R.id.versus);
            scorebuzz=findViewById(R.id.scorebuzz);
            linearVersus=findViewById(R.id.linearVersus);

            GullySeriesName=findViewById(R.id.GullySeriesName);
            GullySeriesName.setText(_tournamentName);

            TeamA.setText(_teamAName);
            TeamB.setText(_teamBName);

            // Runs only after linearVersus, scorebuzz, versus, TeamA and TeamB are looked up,
            // since ChangeThemeMode recolours all five; light matches the starting toggle_Color
            // value.
            ChangeThemeMode("light");
            
            g_ShareMatch=findViewById(R.id.g_ShareMatch);
            g_ShareMatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // The shared text holds only the match id, so a match id of "42" gives
                        // "Gully Cricket, Match ID: 42".
                        String data = "Gully Cricket, Match ID: "+_matchId;

                        Intent share = new Intent();
                        share.setType("image/*");
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        share.setAction(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_TEXT, data);
                        // Restricting the intent to the package com.whatsapp means no chooser
                        // appears; if that package is absent, startActivity throws
                        // ActivityNotFoundException and the inner catch shows a short toast
                        // instead.
                        share.setPackage("com.whatsapp");
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        try {
                            startActivity(share);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(GullyDigitalVersus.this,"Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
                        }

                    }catch (Exception e){}
                }
            });

            backarrow=findViewById(R.id.backarrow);
            backarrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // Back opens the tournament's match list with only the tournament id and
                        // name; this screen is not finished, so it stays beneath the new one.
                        Intent intent = new Intent(GullyDigitalVersus.this, GullyMatchesViewAll.class);
                        intent.putExtra("tournamentId", _tournamentId);
                        intent.putExtra("tournamentName", _tournamentName);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    }catch (Exception e){}
                }
            });

            ImageView menuList=findViewById(R.id.menuList);
            menuList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        // The menu is rebuilt on every tap with item ids 1 to 5, and the switch
                        // below maps each id to a screen, so an id changed here needs its case
                        // changed too.
                        PopupMenu popup = new PopupMenu(getApplicationContext(), view);

                        popup.getMenu().add(Menu.NONE, 1, 1, "Versus");
                        popup.getMenu().add(Menu.NONE, 2, 2, "Scoreboard");
                        popup.getMenu().add(Menu.NONE, 3, 3, "Winner");
                        popup.getMenu().add(Menu.NONE, 4, 4, "Match Summary");
                        popup.getMenu().add(Menu.NONE, 5, 5, "Comments");
                        popup.show();
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {

                                try {
                                    Intent i;

                                    // Item 1 starts a new instance of this same screen, which
                                    // begins again in the light theme because toggle_Color starts
                                    // at 1 in each instance.
                                    switch (item.getItemId()) {
                                        case 1:
                                            i = new Intent(GullyDigitalVersus.this, GullyDigitalVersus.class);
                                            break;
                                        case 2:
                                            i = new Intent(GullyDigitalVersus.this, GullyDigitalScoreboard.class);
                                            break;
                                        case 3:
                                            i = new Intent(GullyDigitalVersus.this, GullyDigitalWinner.class);
                                            break;
                                        case 4:
                                            i = new Intent(GullyDigitalVersus.this, GullyDigitalSummary.class);
                                            break;
                                        case 5:
                                            i = new Intent(GullyDigitalVersus.this, GullyDigitalComments.class);
                                            break;
                                        default:
                                            // None of the five added items reaches this; false
                                            // reports the click as not handled.
                                            return false;
                                    }

                                    i.putExtra("tournamentId", _tournamentId);
                                    i.putExtra("tournamentName", _tournamentName);
                                    i.putExtra("matchId", _matchId);
                                    i.putExtra("teamAId", _teamAId);
                                    i.putExtra("teamBId", _teamBId);
                                    i.putExtra("teamAName", _teamAName);
                                    i.putExtra("teamBName", _teamBName);
                                    i.putExtra("winnerId", _winnerTeamId);
                                    i.putExtra("winnerTeamName", _winnerTeamName);
                                    i.putExtra("winnerSummary", _winnerSummary);
                                    i.putExtra("manOfTheMatchId", _manOfTheMatchId);
                                    i.putExtra("manOfTheMatchName", _manOfTheMatchName);
                                    i.putExtra("Overs", _overs);
                                    i.putExtra("match_status", _match_status);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);

                                }catch (Exception e){}

                                // Returns true even when building or starting the intent threw,
                                // because that exception is caught above.
                                return true;
                            }
                        });

                    }catch (Exception e){}
                }
            });

            ImageView mode=findViewById(R.id.mode);
            mode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Each tap applies whichever theme is not showing and records it in
                        // toggle_Color first.
                        if (toggle_Color == 0){
                            toggle_Color=1;
                            ChangeThemeMode("light");
                        }else {
                            toggle_Color=0;
                            ChangeThemeMode("dark");
                        }
                    }catch (Exception e){}
                }
            });

        }catch (Exception e){}
    }

    /**
     * Mode has to be "light" or "dark"; any other string matches no case and leaves the screen
     * unchanged. The method never touches toggle_Color, so callers keep it in step.
     */
    private void ChangeThemeMode(String Mode) {
        try {

            switch (Mode) {
                case "light":
                    // Light pairs a light background with dark team-name text and the
                    // g_poweredbyscorebuzz and g_verses images; the dark case swaps each of these
                    // for its counterpart.
                    linearVersus.setBackgroundColor(getResources().getColor(R.color.digital_linear_light));
                    scorebuzz.setBackgroundResource(R.drawable.g_poweredbyscorebuzz);
                    versus.setBackgroundResource(R.drawable.g_verses);

                    TeamA.setTextColor(getResources().getColor(R.color.digital_dark));
                    TeamB.setTextColor(getResources().getColor(R.color.digital_dark));
                    break;

                case "dark":
                    linearVersus.setBackgroundColor(getResources().getColor(R.color.digital_linear_dark));
                    scorebuzz.setBackgroundResource(R.drawable.g_scorebuzz_white);
                    versus.setBackgroundResource(R.drawable.g_versus_black);

                    TeamA.setTextColor(getResources().getColor(R.color.digital_light));
                    TeamB.setTextColor(getResources().getColor(R.color.digital_light));
                    break;
            }

        }catch (Exception e){}
    }




}
