/*
 * Robolectric tests of the login flow that starts at the Login activity. UserLogin takes a mobile
 * number or email, asks for three permissions on first use, and shows VerifyLogin once the backend
 * issues a code. Entering the six-digit code then starts Dashboard, while unknown or failing
 * logins start LoginFailed. Codes are read with LoginEndpoints.lastCode and typed one digit per
 * box, and SessionManager's stored flags and records are checked afterwards. Several tests launch
 * Login again over the same session to show that the awaited-code step survives a restart and a
 * device turn.
 */
package www.livewireindia.com.livewire;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import livewire.backend.Backend;
import livewire.backend.LoginEndpoints;
import www.livewireindia.com.livewire.activities.Dashboard;
import www.livewireindia.com.livewire.activities.Login;
import www.livewireindia.com.livewire.activities.LoginFailed;
import www.livewireindia.com.livewire.fragments.HomePageICC;
import www.livewireindia.com.livewire.fragments.HomePageStudent;
import www.livewireindia.com.livewire.fragments.UserLogin;
import www.livewireindia.com.livewire.fragments.VerifyLogin;
import www.livewireindia.com.livewire.helpers.SessionManager;

/**
 * The login jobs from the launcher: UserLogin, VerifyLogin, LoginFailed and resume (logout from
 * the menu: DashboardTest).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Backend backend;
    /**
     * SessionManager over the application context, used to read the login, verify and token state
     * the app stored.
     */
    private SessionManager session;

    @Before
    public void start() {
        backend = TestSupport.start();
        session = new SessionManager(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aStudentAsksForACodeByMobileVerifiesItAndSeesHome() throws PackageManager.NameNotFoundException {
        // The row gets a stale token first, so the later assertion proves that login overwrote it
        // with the empty token the app sent.
        backend.rows("students", "mobile", "9840012345").get(0).addProperty("user_token", "stale");
        Login login = launch();
        assertTrue(shown(login) instanceof UserLogin);
        type(login, R.id.ul_et, "9840012345");
        login.findViewById(R.id.ul_btn).performClick();

        // First login: UserLogin asks for its three permissions; granted, it asks for the code.
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA}, asked.requestedPermissions);
        // Robolectric shows no permission dialog, so the permissions are granted on the shadow
        // application and the result callback is called by hand with three grants.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int granted = PackageManager.PERMISSION_GRANTED;
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{granted, granted, granted});
        shadowOf(login).getNextStartedActivity(); // the system's permission screen, answered above
        TestSupport.waitFor(() -> shown(login) instanceof VerifyLogin);

        // lastCode reads the code the backend issued for this number, so the test verifies without
        // reading it from the app.
        enterCode(login, LoginEndpoints.lastCode(backend, "9840012345"));
        Intent home = started(login);
        assertEquals(Dashboard.class.getName(), home.getComponent().getClassName());
        assertEquals("Home", home.getStringExtra("page"));
        assertTrue(session.isLoggedIn());
        // The awaited-code flag is cleared after a successful verify;
        // restartingWhileAnEmailCodeIsAwaitedShowsVerifyLogin depends on it being set before that.
        assertFalse(session.isLoginVerify());
        assertTrue(session.getLoginSession().get("login").contains("\"name\":\"Arun Kumar\""));
        // No Firebase token comes here: the empty one is sent and kept.
        assertEquals("", backend.rows("students", "mobile", "9840012345").get(0).get("user_token").getAsString());
        assertEquals("", session.getTokenSession().get("token"));

        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, home).setup().get();
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.db_frame) instanceof HomePageStudent);
        // Login is kept out of the history, so Back on Dashboard leaves the app.
        ActivityInfo info = login.getPackageManager().getActivityInfo(new ComponentName(login, Login.class), 0);
        assertTrue((info.flags & ActivityInfo.FLAG_NO_HISTORY) != 0);
    }

    @Test
    public void restartingWhileAnEmailCodeIsAwaitedShowsVerifyLogin() {
        // Granting the permissions up front lets UserLogin go straight to asking for the code,
        // without the request round trip of the first test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA);
        Login first = launch();
        // ul_tv5 switches the input to email, as the "Invalid Email ID" message in
        // invalidInputShowsUserLoginsOwnMessages also shows.
        first.findViewById(R.id.ul_tv5).performClick();
        type(first, R.id.ul_et, "divya@student.example");
        first.findViewById(R.id.ul_btn).performClick();
        TestSupport.waitFor(() -> shown(first) instanceof VerifyLogin);

        // A second Login over the same session opens on VerifyLogin while a code is awaited, and
        // the code issued to the first launch still verifies there.
        Login again = launch();
        assertTrue(shown(again) instanceof VerifyLogin);
        enterCode(again, LoginEndpoints.lastCode(backend, "divya@student.example"));
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, started(again)).setup().get();
        // This email's account makes Dashboard show HomePageICC, unlike the mobile login of the
        // first test, which shows HomePageStudent.
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.db_frame) instanceof HomePageICC);
    }

    @Test
    public void aWrongCodeShowsWrongOtpAndResendSendsANewOne() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA);
        // Live threads are recorded before launch, so the new thread whose name starts with
        // "Timer" can be attributed to this Login's UserLogin.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Login login = launch();
        List<Thread> slider = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getName().startsWith("Timer")) {
                slider.add(t);
            }
        }
        // Exactly one new Timer thread is expected; the join below waits on that single thread.
        assertEquals(1, slider.size());
        type(login, R.id.ul_et, "9840034567");
        login.findViewById(R.id.ul_btn).performClick();
        TestSupport.waitFor(() -> shown(login) instanceof VerifyLogin);
        // UserLogin's view is gone, and with it the slider's timer.
        slider.get(0).join(5000);
        // join waits at most five seconds, so a timer that is never stopped fails this assertion
        // instead of hanging the test.
        assertFalse(slider.get(0).isAlive());
        String code = LoginEndpoints.lastCode(backend, "9840034567");

        // Makes a wrong code by changing only the first digit: a code starting with 1 gets a 2,
        // any other gets a 1; for example 482913 becomes 182913 and 182913 becomes 282913.
        enterCode(login, code.charAt(0) == '1' ? "2" + code.substring(1) : "1" + code.substring(1));
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Wrong OTP", ((TextView) dialog.findViewById(R.id.tv1)).getText().toString());
        // After a wrong code the first box is empty again, and the session stays logged out.
        assertEquals("", ((EditText) login.findViewById(R.id.vl_et1)).getText().toString());
        assertFalse(session.isLoggedIn());

        // vl_lay1 resends the code; the snackbar confirms it, and lastCode must still find a code
        // for the number afterwards.
        login.findViewById(R.id.vl_lay1).performClick();
        TestSupport.waitForSnackbar(login, "OTP Sent for Verification");
        assertNotNull(LoginEndpoints.lastCode(backend, "9840034567"));
    }

    /** The device is turned while the code is asked, checked and sent again: nothing breaks. */
    @Test
    public void turningTheDeviceWhileALoginRequestRunsBreaksNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA);
        Login asked = launch();
        type(asked, R.id.ul_et, "9840034567");
        // turnWhileTheRequestRuns turns the device while the click's request is running; the step
        // passes as long as nothing throws.
        TestSupport.turnWhileTheRequestRuns(asked, () -> asked.findViewById(R.id.ul_btn).performClick());

        // A fresh Login repeats the request without a turn, so that the verify step can be the one
        // turned next.
        Login login = launch();
        type(login, R.id.ul_et, "9840034567");
        login.findViewById(R.id.ul_btn).performClick();
        TestSupport.waitFor(() -> shown(login) instanceof VerifyLogin);
        TestSupport.turnWhileTheRequestRuns(login, () -> enterCode(login, LoginEndpoints.lastCode(backend, "9840034567")));

        // Even after the turned verify, a new launch still shows VerifyLogin; the resend is then
        // turned as well.
        Login again = launch();
        assertTrue(shown(again) instanceof VerifyLogin);
        TestSupport.turnWhileTheRequestRuns(again, () -> again.findViewById(R.id.vl_lay1).performClick());
    }

    @Test
    public void anUnknownLoginIsNotRegisteredAndBackToLoginOpensLogin() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA);
        // This number has no student row, so UserLogin starts LoginFailed with the not-registered
        // text.
        LoginFailed failed = failedLogin("9000000001");
        assertTrue(text(failed, R.id.loginf_tv1).startsWith("The entered details does not match with our registered details."));

        failed.findViewById(R.id.loginf_lay1).performClick();
        assertEquals(Login.class.getName(), shadowOf(failed).getNextStartedActivity().getComponent().getClassName());
        // LoginFailed both starts Login and finishes itself.
        assertTrue(failed.isFinishing());
    }

    @Test
    public void anErrorReplyOrAFailingServerShowsLoginFailedsOtherTexts() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA);
        // The backend answers user_login only "Success" or "Empty": for the other two answers
        // another user_login stands in for a moment, and the real one is put back after.
        Backend.Endpoint real = backend.endpoint("user_login");
        // finally puts the real handler back even when an assertion inside fails.
        try {
            backend.endpoint("user_login", form -> Backend.reply("Error"));
            assertTrue(text(failedLogin("9840012345"), R.id.loginf_tv1).contains("Something Went Wrong"));
            backend.endpoint("user_login", form -> {
                // A handler that throws stands in for an unreachable server, which the app reports
                // with its "Server Issue" text.
                throw new IllegalStateException("down");
            });
            assertTrue(text(failedLogin("9840012345"), R.id.loginf_tv1).contains("Server Issue"));
        } finally {
            backend.endpoint("user_login", real);
        }
    }

    @Test
    public void invalidInputShowsUserLoginsOwnMessages() {
        Login login = launch();
        // Three invalid inputs in turn (empty, a five-digit number, an email with no domain dot),
        // each with its own snackbar; none of them reaches the permission request or VerifyLogin.
        login.findViewById(R.id.ul_btn).performClick();
        TestSupport.waitForSnackbar(login, "Enter Mobile Number");
        type(login, R.id.ul_et, "98400");
        login.findViewById(R.id.ul_btn).performClick();
        TestSupport.waitForSnackbar(login, "Invalid Mobile Number");
        login.findViewById(R.id.ul_tv5).performClick();
        type(login, R.id.ul_et, "divya@student");
        login.findViewById(R.id.ul_btn).performClick();
        TestSupport.waitForSnackbar(login, "Invalid Email ID");
        assertNull(shadowOf(login).getLastRequestedPermission());
        assertTrue(shown(login) instanceof UserLogin);
    }

    private static Login launch() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Waits until a fragment is placed in login_frame, because tests read shown(login) right
        // after launch.
        TestSupport.waitFor(() -> shown(login) != null);
        return login;
    }

    private static Fragment shown(Login login) {
        return login.getSupportFragmentManager().findFragmentById(R.id.login_frame);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types the code into VerifyLogin's six boxes, one digit each, and taps Submit. */
    private static void enterCode(Login login, String code) {
        // The code needs at least six characters: a shorter one throws
        // StringIndexOutOfBoundsException, and anything after the sixth is ignored.
        int[] boxes = {R.id.vl_et1, R.id.vl_et2, R.id.vl_et3, R.id.vl_et4, R.id.vl_et5, R.id.vl_et6};
        for (int i = 0; i < boxes.length; i++) {
            type(login, boxes[i], code.substring(i, i + 1));
        }
        login.findViewById(R.id.vl_lay2).performClick();
    }

    /** Asks a code for the mobile number and opens the LoginFailed screen that UserLogin starts. */
    private static LoginFailed failedLogin(String mobile) {
        Login login = launch();
        type(login, R.id.ul_et, mobile);
        login.findViewById(R.id.ul_btn).performClick();
        // Waits for UserLogin's reply to start LoginFailed, then checks the target before building
        // it.
        Intent failed = started(login);
        assertEquals(LoginFailed.class.getName(), failed.getComponent().getClassName());
        return Robolectric.buildActivity(LoginFailed.class, failed).setup().get();
    }

    private static Intent started(Activity activity) {
        // A one-element array lets the lambda keep the intent it polled; getNextStartedActivity
        // removes what it returns, so the value must be saved from the very poll that saw it.
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

}
