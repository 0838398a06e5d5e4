/*
 * Drives the sign-up screen under Robolectric against a SignUpServer that is started before each
 * test and stopped after it. Each test builds the activity from the launcher intent, fills the
 * three fields, clicks sign-up and drains the main looper. It then checks the latest toast, the
 * field errors and whether the activity is finishing.
 */
package com.free.oasis.flash_fxp;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import signup.SignUpServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up against the stand-in server, which the hosts file puts on this machine. */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    /**
     * Order matters: signUp fills these from its values by position, and flagged in the
     * empty-field test names fields by these indexes (0 user, 1 password, 2 confirm).
     */
    private static final int[] FIELDS = {R.id.et_username, R.id.et_password, R.id.et_confirm_password};

    /**
     * JUnit makes a new test instance for each test, so each test gets a fresh server with no ids
     * registered.
     */
    private SignUpServer server = new SignUpServer();

    @Before
    public void setUp() throws Exception {
        // AsyncTask work then runs inline on the calling thread, so only its posted result is left
        // for the looper to deliver.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server.start();
    }

    @After
    public void tearDown() {
        // noServerIsAFailedConnection stops the server itself and nulls it, so this skips a second
        // stop.
        if (server != null) server.stop();
    }

    private SignUpActivity signUp(String... values) {
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class, launcherIntent()).setup().get();
        // values needs at least three entries; any extra are ignored.
        for (int i = 0; i < FIELDS.length; i++) ((EditText) activity.findViewById(FIELDS[i])).setText(values[i]);
        // Cleared here so the toast read after the click can only come from this click.
        ShadowToast.reset();
        activity.findViewById(R.id.tv_signup).performClick();
        // Delivers what was posted to the main looper, such as the result and its toast, before
        // the test asserts.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** The launcher's intent for the sign-up screen, from the manifest's MAIN/LAUNCHER entry that names it. */
    private static Intent launcherIntent() {
        for (ResolveInfo entry : Launch.launcherEntries(RuntimeEnvironment.getApplication()))
            if (entry.activityInfo.name.equals(SignUpActivity.class.getName()))
                return Launch.launchIntent(entry.activityInfo);
        throw new AssertionError("no launcher entry for the sign-up screen");
    }

    @Test
    public void signUpRegistersAndCloses() {
        // "kim" is new to this test's server, so it registers and answers "2".
        SignUpActivity activity = signUp("kim", "pw", "pw");
        assertEquals(activity.getString(R.string.success_register), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sameIdTwiceIsAlreadyTaken() {
        signUp("kim", "pw", "pw");
        // The server checks the id before the device, so the second "kim" gets "0" whatever device
        // is sent.
        SignUpActivity again = signUp("kim", "other", "other");
        assertEquals(again.getString(R.string.already_exist), ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void eachEmptyFieldAndTheMismatchShowTheirErrorAndSendNothing() {
        String[][] cases = {{"", "pw", "pw"}, {"kim", "", "pw"}, {"kim", "pw", ""}, {"kim", "pw", "px"}};
        // flagged[c] is the field that must show an error for cases[c]; e.g. {"kim","pw","px"}
        // flags 2, the confirm field.
        int[] flagged = {0, 1, 2, 2};
        for (int c = 0; c < cases.length; c++) {
            SignUpActivity activity = signUp(cases[c]);
            for (int i = 0; i < FIELDS.length; i++) {
                CharSequence error = ((EditText) activity.findViewById(FIELDS[i])).getError();
                // A null error here throws, which fails the test just as a wrong field would.
                if (i == flagged[c]) assertTrue(error.length() > 0);
                else assertNull(error);
            }
            assertNull(ShadowToast.getTextOfLatestToast());
        }
        // Nothing was sent, so the id is still free.
        assertTrue(signUp("kim", "pw", "pw").isFinishing());
    }

    @Test
    public void noServerIsAFailedConnection() {
        // With nothing listening any more, the request cannot connect.
        server.stop();
        server = null;
        SignUpActivity activity = signUp("kim", "pw", "pw");
        assertEquals(activity.getString(R.string.failed_connect), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
