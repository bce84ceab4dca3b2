package com.drarelix.scorebuzz.gullycricket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drarelix.scorebuzz.gullycricket.constant.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppFlow {

    @Test
    public void signInWithRegisteredNumberOpensSeriesListAndStoresUserId() throws Exception {
        String id = registered("Ravi", "Kumar", "9876543210", "secret1");
        GullySignIn signIn = Robolectric.buildActivity(GullySignIn.class).setup().get();
        type(signIn, R.id.mobileno, "9876543210");
        type(signIn, R.id.password, "secret1");
        click(signIn, R.id.login);
        next(signIn, GullySeriesViewAll.class);
        assertEquals(id, pref(Constants.USER_ID));
        assertEquals("1", pref(Constants.LOGIN_SUCCESS));
    }

    @Test
    public void wrongPasswordShowsServerMessageAsError() throws Exception {
        registered("Ravi", "Kumar", "9876543210", "secret1");
        GullySignIn signIn = Robolectric.buildActivity(GullySignIn.class).setup().get();
        type(signIn, R.id.mobileno, "9876543210");
        type(signIn, R.id.password, "wrong");
        click(signIn, R.id.login);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("\u2716"));
    }
}
