/*
 * Drives the onboarding, sign-in, account-creation, OTP verification and forgot-password screens
 * under Robolectric, against the GullyBackend that AppFlow starts before each test. Each test
 * builds a screen, types into its fields, clicks its buttons and then follows the activity the
 * screen starts, checking the toasts shown and the USER_ID, LOGIN_SUCCESS and SPLASH_SKIP values
 * written to the app's preference file. The backend prints its OTPs and reset passwords to the
 * console, so tests capture that output with console() and pull the code out with lastMatch().
 */
package com.drarelix.scorebuzz.gullycricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.drarelix.scorebuzz.gullycricket.constant.Constants;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppFlow {

    /**
     * Opens a fresh sign-in screen, fills both fields and taps login; the caller then waits for
     * the outcome itself, because the login request finishes off the main thread.
     */
    private GullySignIn signIn(String mobile, String password) {
        GullySignIn signIn = Robolectric.buildActivity(GullySignIn.class).setup().get();
        type(signIn, R.id.mobileno, mobile);
        type(signIn, R.id.password, password);
        click(signIn, R.id.login);
        return signIn;
    }

    @Test
    public void splashOpensSignInOnceWizardWasSeenAndSeriesListWhenSignedIn() {
        // With a signed-in user stored, the splash must open the series list; idling three seconds
        // of looper time lets the splash's delayed start fire.
        signedInAs("5");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(GullySeriesViewAll.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // Finishing the wizard clears the signed-in mark, as the skip loop below also checks,
        // while keeping SPLASH_SKIP, so the next splash goes to sign-in instead of the series
        // list.
        Wizard4 wizard = Robolectric.buildActivity(Wizard4.class).setup().get();
        click(wizard, R.id.next4);
        splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(GullySignIn.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onboardingNextMovesOnAndSkipOpensSignInRecordingTheWizardWasSeen() {
        // Walks the four onboarding pages with their next buttons, opening each started page as
        // the system would.
        Wizard1 first = Robolectric.buildActivity(Wizard1.class).setup().get();
        click(first, R.id.next1);
        Wizard2 second = next(first, Wizard2.class);
        click(second, R.id.next2);
        Wizard3 third = next(second, Wizard3.class);
        click(third, R.id.next3);
        Wizard4 fourth = next(third, Wizard4.class);
        // SPLASH_SKIP stays unset while paging and becomes "1" only when the last page hands over
        // to sign-in.
        assertNull(pref(Constants.SPLASH_SKIP));
        click(fourth, R.id.next4);
        next(fourth, GullySignIn.class);
        assertEquals("1", pref(Constants.SPLASH_SKIP));

        // Skip on each of the first three pages must also reach sign-in; signing in again before
        // each page shows that every skip clears LOGIN_SUCCESS, not only the first one.
        for (Class<? extends android.app.Activity> page : java.util.List.of(Wizard1.class, Wizard2.class, Wizard3.class)) {
            signedInAs("7");
            android.app.Activity wizard = Robolectric.buildActivity(page).setup().get();
            click(wizard, R.id.skip);
            next(wizard, GullySignIn.class);
            assertEquals("1", pref(Constants.SPLASH_SKIP));
            assertNull(pref(Constants.LOGIN_SUCCESS));
        }
    }

    @Test
    public void signInWithRegisteredNumberOpensSeriesListAndStoresUserId() throws Exception {
        // The account is created straight through the backend, so only the sign-in screen is
        // exercised here.
        String id = registered("Ravi", "Kumar", "9876543210", "secret1");
        GullySignIn signIn = signIn("9876543210", "secret1");
        next(signIn, GullySeriesViewAll.class);
        // A successful login stores the server's user id and marks both the login and the wizard
        // as done.
        assertEquals(id, pref(Constants.USER_ID));
        assertEquals("1", pref(Constants.LOGIN_SUCCESS));
        assertEquals("1", pref(Constants.SPLASH_SKIP));
    }

    @Test
    public void signInRefusalShowsServerMessageAsError() throws Exception {
        registered("Ravi", "Kumar", "9876543210", "secret1");
        // A wrong password brings back the server's refusal text as a toast that starts with the
        // error mark, and no user id is stored.
        signIn("9876543210", "wrong");
        waitForToast("Invalid mobile number or password");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("\u2716"));
        assertNull(pref(Constants.USER_ID));
    }

    @Test
    public void signInChecksItsFieldsBeforeSendingAnything() {
        // Each missing or malformed field is caught on the device with its own toast: an empty
        // number, then a five-digit number, then an empty password.
        GullySignIn signIn = signIn("", "secret1");
        assertEquals("Please enter your Mobile Number!", ShadowToast.getTextOfLatestToast());
        type(signIn, R.id.mobileno, "98765");
        click(signIn, R.id.login);
        assertEquals("Please enter your 10-digit Mobile Number", ShadowToast.getTextOfLatestToast());
        type(signIn, R.id.mobileno, "9876543210");
        type(signIn, R.id.password, "");
        click(signIn, R.id.login);
        assertEquals("Please enter your Password!", ShadowToast.getTextOfLatestToast());
        // No started screen and exactly three toasts show that none of the three attempts sent a
        // request or raised another message.
        assertNull(shadowOf(signIn).getNextStartedActivity());
        assertEquals(3, ShadowToast.shownToastCount());

        // The help link beside the number field opens an info dialog instead of a new screen.
        click(signIn, R.id.whyMobileNo);
        AlertDialog why = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(why.isShowing());
        assertEquals("Why my Mobile Number?", shadowOf(why).getTitle().toString());
    }

    @Test
    public void createAccountSendsOtpAndTheRightOtpRegistersAndSignsIn() throws Exception {
        GullySignIn signIn = Robolectric.buildActivity(GullySignIn.class).setup().get();
        click(signIn, R.id.createAccount);
        GullyCreateAccount form = next(signIn, GullyCreateAccount.class);
        type(form, R.id.createAccountName, "Ravi Kumar Sharma");
        type(form, R.id.createAccountMobileno, "9876543210");
        type(form, R.id.createAccountEmail, "ravi@example.com");
        type(form, R.id.createAccountPassword, "secret1");
        type(form, R.id.createAccountConfirmPassword, "secret1");
        // The app never shows the OTP; the backend prints it as an SMS line, so the console is
        // captured until the form starts the verification screen.
        String sms = console(() -> {
            click(form, R.id.create);
            waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        });
        GullyVerification verification = next(form, GullyVerification.class);
        assertEquals("+91 9876543210", text(verification, R.id.mbNo));
        // The verification screen receives no OTP in its intent, so every check of a well-formed
        // code goes to the server.
        assertNull(verification.getIntent().getStringExtra("Otp"));
        String otp = lastMatch(sms, "OTP for \\+919876543210: (\\d+)");

        // A two-digit code is refused at once on the device.
        type(verification, R.id.otp, "12");
        click(verification, R.id.verify);
        assertEquals("Invalid OTP!", ShadowToast.getTextOfLatestToast());
        int shown = ShadowToast.shownToastCount();
        // Picks a code that surely differs from the real OTP: 1111 when the OTP happens to be
        // 0000, else 0000.
        type(verification, R.id.otp, otp.equals("0000") ? "1111" : "0000");
        click(verification, R.id.verify);
        // The server's refusal arrives later, so this waits for one toast more than the count
        // noted before the click.
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Invalid OTP!"));
        assertNull(shadowOf(verification).getNextStartedActivity());

        type(verification, R.id.otp, otp);
        click(verification, R.id.verify);
        next(verification, GullySeriesViewAll.class);
        // The full name is split at its first space, so the single match found by keyword holds
        // the rest of the name as last_name, and its profile id is the one stored on the device.
        JSONArray players = apiArray("AA_SearchPlayerByKeyword", "keyword=Ravi");
        assertEquals(1, players.length());
        assertEquals("Kumar Sharma", players.getJSONObject(0).getString("last_name"));
        assertEquals(players.getJSONObject(0).getString("user_profile_id"), pref(Constants.USER_ID));
        assertEquals("1", pref(Constants.LOGIN_SUCCESS));
        assertEquals("1", pref(Constants.SPLASH_SKIP));
    }

    @Test
    public void createAccountChecksEachFieldAndMatchingPasswords() {
        GullyCreateAccount form = Robolectric.buildActivity(GullyCreateAccount.class).setup().get();
        // Each step fills one more field, found by its resource name, and taps create; the toast
        // names the next field still wrong, and the last step gives a confirm password that
        // differs.
        String[][] steps = {
                {"", "Please enter your Name!"},
                {"createAccountName=Ravi", "Please enter your Mobile Number!"},
                {"createAccountMobileno=9876543210", "Please enter your valid Email Address!"},
                {"createAccountEmail=ravi@example.com", "Please enter a Password!"},
                {"createAccountPassword=secret1", "Please confirm your Password!"},
                {"createAccountConfirmPassword=secret2", "Password and Confirm password are not same!"}};
        for (String[] step : steps) {
            if (!step[0].isEmpty()) {
                String[] field = step[0].split("=");
                // Resolves the view id from its name at run time, so the table can name fields as
                // plain text.
                type(form, form.getResources().getIdentifier(field[0], "id", form.getPackageName()), field[1]);
            }
            click(form, R.id.create);
            assertEquals(step[1], ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void resendOtpOnceTheTimerHasRunFetchesANewOtpThatVerifies() throws Exception {
        // Opens verification directly with the extras the form would send; the Otp extra holds a
        // non-numeric word, so only the OTP fetched by the resend below can verify.
        Intent intent = new Intent().putExtra("FirstName", "Asha").putExtra("Email", "asha@example.com")
                .putExtra("MobileNo", "9123456789").putExtra("Password", "pw12345").putExtra("Otp", "never");
        GullyVerification verification = open(GullyVerification.class, intent);
        // Resend starts disabled; 61 seconds of looper time lets the screen's countdown run out
        // and enable it.
        assertFalse(verification.findViewById(R.id.resendOtp).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(verification.findViewById(R.id.resendOtp).isEnabled());

        // A resend disables the button again, which shows the request went out; by then the
        // console copy holds the new OTP.
        String sms = console(() -> {
            click(verification, R.id.resendOtp);
            waitFor(() -> !verification.findViewById(R.id.resendOtp).isEnabled());
        });
        String otp = lastMatch(sms, "OTP for \\+919123456789: (\\d+)");
        type(verification, R.id.otp, otp);
        click(verification, R.id.verify);
        next(verification, GullySeriesViewAll.class);
        // The stored id must not be "0" once the new account is registered and signed in.
        assertNotEquals("0", pref(Constants.USER_ID));
    }

    @Test
    public void forgotPasswordSendsANewPasswordThatSignsIn() throws Exception {
        String id = registered("Ravi", "Kumar", "9876543210", "secret1");
        GullySignIn signIn = Robolectric.buildActivity(GullySignIn.class).setup().get();
        click(signIn, R.id.forgotPassword);
        GullyForgotPassword forgot = next(signIn, GullyForgotPassword.class);
        type(forgot, R.id.forgotPasswordMobileno, "9876543210");
        // The forgot screen finishes once the new password is sent; the captured console holds the
        // SMS whose last word is that password.
        String sms = console(() -> {
            click(forgot, R.id.send);
            waitFor(forgot::isFinishing);
        });
        GullySignIn again = next(forgot, GullySignIn.class);
        type(again, R.id.mobileno, "9876543210");
        // The pattern takes the last run of non-space characters on the SMS line as the new
        // password.
        type(again, R.id.password, lastMatch(sms, "SMS to \\+919876543210: .* (\\S+)"));
        click(again, R.id.login);
        next(again, GullySeriesViewAll.class);
        assertEquals(id, pref(Constants.USER_ID));
    }

    @Test
    public void forgotPasswordForUnknownNumberShowsServerMessage() {
        GullyForgotPassword forgot = Robolectric.buildActivity(GullyForgotPassword.class).setup().get();
        type(forgot, R.id.forgotPasswordMobileno, "9000000000");
        click(forgot, R.id.send);
        waitForToast("not registered");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("\u2716"));
        assertFalse(forgot.isFinishing());
    }
}
