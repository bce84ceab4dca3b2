/*
 * Shows a comments screen for one gully cricket match and lets the user type comments for it.
 * onCreate reads the match details from the launching intent, titles the screen, applies the light
 * theme and wires the header buttons for sharing, going back, opening a menu of other match
 * screens and toggling the theme. It then opens a dialog whose OK button puts the typed text into
 * the comments view. Every match extra is passed on unchanged to whichever screen the popup menu
 * opens, so the same keys travel between these match screens. Theme state is held in toggle_Color
 * and applied by ChangeThemeMode.
 */
package com.drarelix.scorebuzz.gullycricket;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class GullyDigitalComments extends AppCompatActivity {

    ImageView g_ShareMatch, backarrow, scorebuzz;
    // 1 while the light theme shows, as onCreate applies it; 0 while the dark one shows.
    int toggle_Color = 1;
    /**
     * Match details copied from the launching intent in onCreate and later copied onto the intent
     * for the next screen; none of them is checked for null.
     */
    String _tournamentId, _tournamentName, _matchId, _teamAId, _teamBId, _teamAName, _teamBName, _winnerTeamId, _overs, _match_status;
    String _manOfTheMatchId, _manOfTheMatchName, _winnerTeamName, _winnerSummary, _inning;
    TextView GullySeriesName;
    LinearLayout linearComments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_gully_digital_comments);

        // Any exception anywhere in setup lands in the empty catch at the end, so the remaining
        // steps are silently skipped, such as later listeners or the comments dialog.
        try {
            final Intent intent = getIntent();
            // Any of these extras may be null. The keys must match those the menu below writes.
            // Note that "winnerId" fills _winnerTeamId and that "Overs" is capitalised.
            _tournamentId = intent.getStringExtra("tournamentId");
            _tournamentName = intent.getStringExtra("tournamentName");
            _matchId = intent.getStringExtra("matchId");
            _teamAId = intent.getStringExtra("teamAId");
            _teamBId = intent.getStringExtra("teamBId");
            _teamAName = intent.getStringExtra("teamAName");
            _teamBName = intent.getStringExtra("teamBName");
            _winnerTeamId = intent.getStringExtra("winnerId");
            _manOfTheMatchId = intent.getStringExtra("manOfTheMatchId");
            _manOfTheMatchName = intent.getStringExtra("manOfTheMatchName");
            _winnerTeamName = intent.getStringExtra("winnerTeamName");
            _winnerSummary = intent.getStringExtra("winnerSummary");
            _overs = intent.getStringExtra("Overs");
            _match_status = intent.getStringExtra("match_status");

            scorebuzz = findViewById(R.id.scorebuzz);
            GullySeriesName = findViewById(R.id.GullySeriesName);
            // Shows the tournament name as the screen title; a missing extra passes null to
            // setText.
            GullySeriesName.setText(_tournamentName);

            linearComments = findViewById(R.id.linearComments);

            //ToDisplay Theme [Light / Dark View]
            ChangeThemeMode("light");

            g_ShareMatch = findViewById(R.id.g_ShareMatch);
            g_ShareMatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the match id is shared; if _matchId is null the text ends with "null".
                    String str = "Gully Cricket, Match ID: " + _matchId; // What you want to share goes here

                    Intent i = new Intent();
                    // The later setType call replaces this one, so the intent goes out as
                    // text/plain.
                    i.setType("image/*");
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    i.setAction(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_TEXT, str); // Text to share goes here
                    // Limits the share to one app package; if that package is not installed,
                    // startActivity throws ActivityNotFoundException and a toast is shown instead.
                    i.setPackage("com.whatsapp");
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(GullyDigitalComments.this, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            backarrow = findViewById(R.id.backarrow);
            backarrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Returns to the tournament's match list and passes only the tournament id
                        // and name, since that list needs no match details.
                        Intent intent = new Intent(GullyDigitalComments.this, GullyMatchesViewAll.class);
                        intent.putExtra("tournamentId", _tournamentId);
                        intent.putExtra("tournamentName", _tournamentName);
                        // NEW_TASK keeps this screen on the back stack under the list rather than
                        // finishing it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception ex) {
                        // DO Nothing
                    }
                }
            });

            ImageView menuList = findViewById(R.id.menuList);
            menuList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Builds a new popup on each tap; the item ids given below are what the
                        // switch in the click listener matches on.
                        PopupMenu popup = new PopupMenu(GullyDigitalComments.this.getApplicationContext(), view);

                        Menu menuOpts = popup.getMenu();

                        MenuItem item1 = menuOpts.add(Menu.NONE, 1, 1, "Versus");
                        MenuItem item2 = menuOpts.add(Menu.NONE, 2, 2, "Scoreboard");
                        MenuItem item3 = menuOpts.add(Menu.NONE, 3, 3, "Winner");
                        MenuItem item4 = menuOpts.add(Menu.NONE, 4, 4, "Match Summary");
                        MenuItem item5 = menuOpts.add(Menu.NONE, 5, 5, "Comments");

                        popup.show();

                        // Registering the listener after show() still works, because it is only
                        // called when an item is later tapped.
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {

                                Intent iDM = null;

                                // Each id from 1 to 5 picks a target screen; any other id returns
                                // false and starts nothing.
                                switch (item.getItemId()) {
                                    case 1:
                                        iDM = new Intent(GullyDigitalComments.this, GullyDigitalVersus.class);
                                        break;
                                    case 2:
                                        iDM = new Intent(GullyDigitalComments.this, GullyDigitalScoreboard.class);
                                        break;
                                    case 3:
                                        iDM = new Intent(GullyDigitalComments.this, GullyDigitalWinner.class);
                                        break;
                                    case 4:
                                        iDM = new Intent(GullyDigitalComments.this, GullyDigitalSummary.class);
                                        break;
                                    case 5:
                                        // "Comments" starts a new copy of this same screen with
                                        // the same extras, so its comments dialog opens again.
                                        iDM = new Intent(GullyDigitalComments.this, GullyDigitalComments.class);
                                        break;
                                    default:
                                        return false;
                                }

                                // These keys and values mirror what onCreate reads, so the target
                                // screen can read them the same way; "winnerId" carries
                                // _winnerTeamId.
                                iDM.putExtra("tournamentId", _tournamentId);
                                iDM.putExtra("tournamentName", _tournamentName);
                                iDM.putExtra("matchId", _matchId);
                                iDM.putExtra("teamAId", _teamAId);
                                iDM.putExtra("teamBId", _teamBId);
                                iDM.putExtra("teamAName", _teamAName);
                                iDM.putExtra("teamBName", _teamBName);
                                iDM.putExtra("winnerId", _winnerTeamId);
                                iDM.putExtra("winnerTeamName", _winnerTeamName);
                                iDM.putExtra("winnerSummary", _winnerSummary);
                                iDM.putExtra("manOfTheMatchId", _manOfTheMatchId);
                                iDM.putExtra("manOfTheMatchName", _manOfTheMatchName);
                                iDM.putExtra("Overs", _overs);
                                iDM.putExtra("match_status", _match_status);
                                // NEW_TASK is set on every target, and this screen is not
                                // finished, so it stays behind the new one.
                                iDM.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(iDM);
                                return true;
                            }
                        });

                    } catch (Exception Ex) {
                        // DO Nothing
                    }
                }
            });

            final ImageView mode = findViewById(R.id.mode);
            mode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // toggle_Color starts at 1 as onCreate has applied light, so the first
                        // tap applies dark and taps alternate after that.
                        if (toggle_Color == 0) {
                            toggle_Color = 1;
                            ChangeThemeMode("light");
                        } else {
                            toggle_Color = 0;
                            ChangeThemeMode("dark");
                        }

                    } catch (Exception Ex) {
                        // DO Nothing
                    }
                }
            });

            // The comments dialog is built and shown at once as part of onCreate, so it opens
            // every time this screen starts.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Enter Comments");

            final TextView comments = findViewById(R.id.comments);

            // A single-line text field that is the only content of the dialog.
            final EditText input = new EditText(this);
            // Plain text input
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            builder.setView(input);

            // Set up the buttons
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    try {
                        // Copies the text as typed into the comments view and nowhere else; an
                        // empty entry clears the view.
                        String m_Text = input.getText().toString();
                        comments.setText(m_Text);
                    } catch (Exception ex) {
                        // DO Nothing
                    }

                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    try {
                        // Cancel closes the dialog and leaves whatever the comments view already
                        // shows.
                        dialog.cancel();
                    } catch (Exception ex) {
                        // DO Nothing
                    }

                }
            });

            builder.show();

        } catch (Exception ex) {
            // DO Nothing
        }
    }

    /**
     * Sets the background colour of the comments area and the matching "powered by" image for the
     * named mode; any name other than "light" or "dark" matches no case and changes nothing.
     */
    private void ChangeThemeMode(String ModeName) {

        switch (ModeName) {
            case "light":
                linearComments.setBackgroundColor(getResources().getColor(R.color.digital_linear_light));
                scorebuzz.setBackgroundResource(R.drawable.g_poweredbyscorebuzz);
                break;

            case "dark":
                linearComments.setBackgroundColor(getResources().getColor(R.color.digital_linear_dark));
                // The white version of the image is used so that it stays visible on the dark
                // background.
                scorebuzz.setBackgroundResource(R.drawable.g_scorebuzz_white);
                break;
        }
    }
}
