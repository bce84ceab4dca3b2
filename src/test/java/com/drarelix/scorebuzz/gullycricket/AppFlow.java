/*
 * Base class of the Robolectric tests: before each test it starts a GullyBackend on the port of
 * Constants.BASE_URL and stops it afterwards, and it gives helpers to drive activities on the main
 * looper. Screens do their network work off the main thread, so waitFor alternates idling the main
 * looper with short real sleeps until a condition holds. Other helpers read and seed the app's
 * preference file, call backend endpoints directly to lay down data, and capture console output,
 * where the backend prints its SMS texts.
 */
package com.drarelix.scorebuzz.gullycricket;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.drarelix.scorebuzz.gullycricket.constant.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import backend.GullyBackend;

/**
 * Test base: a fresh backend stand-in for each test, and the means to drive the app's screens
 * while their AsyncTasks talk to it.
 */
public abstract class AppFlow {
    /**
     * The running backend; a test that stops it must start another before it ends, because
     * stopServer stops whatever this field holds.
     */
    protected GullyBackend server;

    @Before
    public void startServer() throws Exception {
        // Takes only the port of BASE_URL, so the app's own requests to that address reach this
        // server.
        server = GullyBackend.start(java.net.URI.create(Constants.BASE_URL).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, while background tasks finish. */
    protected static void waitFor(BooleanSupplier condition) {
        // Gives up after 15 s of real time; each round idles the main looper so posted results are
        // delivered, then sleeps 20 ms so background threads can progress.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // fail() throws, so a wait that times out ends the test instead of returning.
        fail("condition not reached in time");
    }

    /** Waits for the next screen the activity starts and opens it as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent[] started = new Intent[1];
        // The lambda keeps its find in a one-slot array because a lambda cannot assign a local;
        // getNextStartedActivity consumes the intent it returns, so it must be kept the first time
        // it is non-null.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // A different screen fails the test with both class names.
        if (!expected.getName().equals(started[0].getComponent().getClassName())) {
            fail("started " + started[0].getComponent().getClassName() + ", not " + expected.getName());
        }
        return open(expected, started[0]);
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs create, start, post-create, resume and visible; the idle afterwards runs
        // whatever the screen posted while starting.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        // Idles after the click so the click's posted work runs before the test checks anything;
        // work on other threads still needs waitFor.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for a toast whose text contains the words. */
    protected static void waitForToast(String words) {
        // The null check covers the case where no toast has been shown yet; contains() lets a
        // message match despite a prefix such as the error mark.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(words));
    }

    protected static String pref(String key) {
        // Reads the preference file the app itself uses; null means the key was never written.
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(key, null);
    }

    protected static void signedInAs(String userId) {
        // commit() writes at once, so a screen created right after already sees a signed-in user
        // who has seen the wizard.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(Constants.USER_ID, userId).putString(Constants.LOGIN_SUCCESS, "1")
                .putString(Constants.SPLASH_SKIP, "1").commit();
    }

    /** Calls the stand-in directly, to lay down what a test starts from; "k=v" pairs. */
    protected static String api(String name, String... fields) throws Exception {
        // Builds a form body: each name and its '=' are kept as given, the value after the first
        // '=' is URL-encoded, and pairs are joined by '&'; for example "phone=+91 1" becomes
        // "phone=%2B91+1".
        StringBuilder body = new StringBuilder();
        for (String field : fields) {
            int eq = field.indexOf('=');
            body.append(body.length() == 0 ? "" : "&").append(field, 0, eq + 1)
                    .append(URLEncoder.encode(field.substring(eq + 1), "UTF-8"));
        }
        // Posts to BASE_URL plus api/<name>.php, the same path the app calls, and returns the
        // reply body decoded as UTF-8.
        HttpsURLConnection conn = (HttpsURLConnection) new URL(Constants.BASE_URL + "api/" + name + ".php").openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an HTTP error status, so a failing endpoint makes the test's
        // setup fail.
        return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    protected static JSONObject apiObject(String name, String... fields) throws Exception {
        return new JSONObject(api(name, fields));
    }

    protected static JSONArray apiArray(String name, String... fields) throws Exception {
        return new JSONArray(api(name, fields));
    }

    /** Runs the action while copying the console, where the stand-in "sends" its SMS texts. */
    protected static String console(Runnable action) {
        // Swaps System.out for an auto-flushing copy and restores the old stream in finally, even
        // when the action throws.
        PrintStream old = System.out;
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        System.setOut(new PrintStream(copy, true));
        try {
            action.run();
        } finally {
            System.setOut(old);
        }
        return copy.toString();
    }

    /**
     * Returns group 1 of the last match, or null when nothing matches, so the newest OTP wins when
     * several were printed.
     */
    protected static String lastMatch(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        String found = null;
        while (m.find()) {
            found = m.group(1);
        }
        return found;
    }

    /** Registers a user through the stand-in, with the OTP it sends, and returns the user's id. */
    protected static String registered(String first, String last, String phone, String password) throws Exception {
        // Asks for a CREATE_OTP sent to +91 followed by the phone and captures the printed SMS;
        // the checked exception is wrapped because a Runnable cannot throw it.
        String sms = console(() -> {
            try {
                api("send_otp", "type=CREATE_OTP", "mobileNo=+91" + phone);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Registers with that OTP, an email made from the lower-cased first name at example.com
        // and fixed city and country, and returns the reply's id field.
        return apiObject("AA_RegisterUser", "otp=" + lastMatch(sms, "OTP for \\+91" + phone + ": (\\d+)"), "firstName=" + first, "lastName=" + last, "email=" + first.toLowerCase() + "@example.com",
                "city=Mumbai", "country=India", "countryCode=+91", "phone=" + phone, "password=" + password).getString("id");
    }
}
