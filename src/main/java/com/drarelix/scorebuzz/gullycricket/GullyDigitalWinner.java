/*
 * Shows the result of one gully cricket match with a Lottie animation, in a light or dark look.
 * onCreate reads fourteen match details from the launching intent, writes the winner, margin and
 * man of the match when match_status is "2" and a teams line with "In Progress" otherwise, then
 * applies the light theme and wires the share, summary, back, menu and theme buttons. The summary
 * button and the menu start other match screens and pass on all fourteen values. ChangeThemeMode
 * picks both colours and animation from the chosen theme and match_status, so that field and the
 * views must be set before it runs.
 */
package com.drarelix.scorebuzz.gullycricket;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;

public class GullyDigitalWinner extends AppCompatActivity {

    /**
     * Values copied from the launching intent; an absent extra stays null and is forwarded as null
     * by the summary button and the menu.
     */
    String _tournamentId, _tournamentName, _matchId, _teamAId, _teamBId, _teamAName, _teamBName, _winnerTeamId,
            _manOfTheMatchName, _manOfTheMatchId, _winnerTeamName, _winnerSummary, _inning, _overs, _match_status;

    TextView mom_player, winningTeam, wonBy, GullySeriesName;
    ImageButton matchSummary;
    ImageView backarrow, scorebuzz, g_ShareMatch;
    LinearLayout linearWinner;
    LottieAnimationView winnerGif;
    // 1 while the light theme shows, as onCreate applies it; 0 while the dark one shows.
    int toggle_Color = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls below can find any view.
        setContentView(R.layout.a_gully_digital_winner);

        // An exception at any step is caught at the end of this block and dropped, so every step
        // after it is skipped, including the listeners wired later.
        try {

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
            // "Overs" is the one capitalised key; both forwarding lists below reuse that spelling.
            _overs = intent.getStringExtra("Overs");
            _match_status = intent.getStringExtra("match_status");

            linearWinner=findViewById(R.id.linearWinner);
            winningTeam = findViewById(R.id.winningTeam);
            wonBy = findViewById(R.id.wonBy);
            // The view id is MatchSummary with a capital M, while the field is matchSummary.
            matchSummary=findViewById(R.id.MatchSummary);
            GullySeriesName = findViewById(R.id.GullySeriesName);
            GullySeriesName.setText(_tournamentName);
            scorebuzz=findViewById(R.id.scorebuzz);
            winnerGif=findViewById(R.id.winnerGif);
            mom_player = findViewById(R.id.mom_player);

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
                        // Restricting the intent to the package com.whatsapp skips the chooser;
                        // when that package is absent, startActivity throws
                        // ActivityNotFoundException and the inner catch shows a short toast.
                        share.setPackage("com.whatsapp");
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        try {
                            startActivity(share);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(GullyDigitalWinner.this,"Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
                        }

                    }catch (Exception e){}
                }
            });

            // Opens the summary screen directly with the same fourteen extras the menu forwards,
            // so a key added to one list has to be added to the other.
            matchSummary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        Intent i = new Intent(GullyDigitalWinner.this, GullyDigitalSummary.class);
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
                }
            });

            // _match_status must be non-null: equalsIgnoreCase on null throws, and the outer catch
            // then skips the theme call and the back, menu and theme listeners. For status "2",
            // winner "Tigers" and summary "won by 5 runs", the two lines show exactly those
            // strings.
            if(_match_status.equalsIgnoreCase("2")){
                winningTeam.setText(_winnerTeamName);
                wonBy.setText(_winnerSummary);
                // A missing man-of-the-match name clears the line instead of showing "MOM : null".
                if(_manOfTheMatchName!=null) {
                    mom_player.setText("MOM : " + _manOfTheMatchName);
                }else {
                    mom_player.setText("");
                }
            }else {
                // Any other status, such as "1", with teams "Tigers" and "Lions" shows "Tigers vs
                // Lions" above "In Progress".
                winningTeam.setText(_teamAName+" vs "+_teamBName);
                wonBy.setText("In Progress");
                mom_player.setText("");
            }

            // Runs after the result texts are set and every recoloured view is looked up, because
            // ChangeThemeMode reads _match_status and those views.
            ChangeThemeMode("light");

            backarrow=findViewById(R.id.backarrow);
            backarrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // Back opens the tournament's match list with only the tournament id and
                        // name; this screen is not finished and stays beneath it.
                        Intent intent = new Intent(GullyDigitalWinner.this, GullyMatchesViewAll.class);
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

                        // Item ids 1 to 5 must match the cases of the switch below; the menu is
                        // rebuilt on every tap.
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

                                    switch (item.getItemId()) {
                                        case 1:
                                            i = new Intent(GullyDigitalWinner.this, GullyDigitalVersus.class);
                                            break;
                                        case 2:
                                            i = new Intent(GullyDigitalWinner.this, GullyDigitalScoreboard.class);
                                            break;
                                        case 3:
                                            // Item 3 starts a new instance of this screen with the
                                            // same extras, which begins again in the light theme.
                                            i = new Intent(GullyDigitalWinner.this, GullyDigitalWinner.class);
                                            break;
                                        case 4:
                                            i = new Intent(GullyDigitalWinner.this, GullyDigitalSummary.class);
                                            break;
                                        case 5:
                                            i = new Intent(GullyDigitalWinner.this, GullyDigitalComments.class);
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
                                // since that exception is caught above.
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
                        // Each tap applies whichever theme is not showing, recording it in
                        // toggle_Color before the redraw.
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
     * Mode has to be "light" or "dark"; other strings match no case and change nothing. Unlike the
     * versus screen, the animation also depends on _match_status, which must be non-null, or the
     * exception is dropped by the catch below.
     */
    private void ChangeThemeMode(String Mode) {
        try {

            switch (Mode) {
                case "light":
                    linearWinner.setBackgroundColor(getResources().getColor(R.color.digital_linear_light));
                    // Only winningTeam and wonBy are recoloured; mom_player and GullySeriesName
                    // keep their colours in both themes.
                    winningTeam.setTextColor(getResources().getColor(R.color.digital_dark));
                    wonBy.setTextColor(getResources().getColor(R.color.digital_dark));
                    scorebuzz.setBackgroundResource(R.drawable.g_poweredbyscorebuzz);
                    // Light with status "2" plays trophywhite and any other status plays
                    // inprogress_white; the dark case pairs "2" with trophy and others with
                    // inprogress_black.
                    if (_match_status.equalsIgnoreCase("2")) {
                        winnerGif.setAnimation(R.raw.trophywhite);
                    }else {
                        winnerGif.setAnimation(R.raw.inprogress_white);
                    }
                    break;

                case "dark":
                    linearWinner.setBackgroundColor(getResources().getColor(R.color.digital_linear_dark));
                    winningTeam.setTextColor(getResources().getColor(R.color.digital_light));
                    wonBy.setTextColor(getResources().getColor(R.color.digital_light));
                    scorebuzz.setBackgroundResource(R.drawable.g_scorebuzz_white);
                    if (_match_status.equalsIgnoreCase("2")) {
                        winnerGif.setAnimation(R.raw.trophy);
                    }else {
                        winnerGif.setAnimation(R.raw.inprogress_black);
                    }
                    break;
            }

        }catch (Exception e){}
    }


}
