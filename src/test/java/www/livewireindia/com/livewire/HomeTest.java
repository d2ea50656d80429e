/*
 * Checks the home pages of the three student types under Robolectric: which fragment the Dashboard
 * shows, the profile header and photo, and where each of the eleven views in TILES leads. Other
 * tests cover the last-visited line, fetched once per login; session expiry when the stored token
 * no longer matches; the unread notification banner; and the notification list and detail screens.
 * Tests log in through TestSupport against a backend whose rows they may edit. Clicks are followed
 * by idling the main looper so fragment changes apply, and picture advances the clock while it
 * waits for Picasso.
 */
package www.livewireindia.com.livewire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import livewire.backend.Backend;
import www.livewireindia.com.livewire.activities.DLM;
import www.livewireindia.com.livewire.activities.Dashboard;
import www.livewireindia.com.livewire.activities.Login;
import www.livewireindia.com.livewire.activities.NotificationDetails;
import www.livewireindia.com.livewire.activities.RegisterWebinar;
import www.livewireindia.com.livewire.fragments.Certificate;
import www.livewireindia.com.livewire.fragments.Course;
import www.livewireindia.com.livewire.fragments.DaywiseCurriculum;
import www.livewireindia.com.livewire.fragments.Feedback;
import www.livewireindia.com.livewire.fragments.HomePageICC;
import www.livewireindia.com.livewire.fragments.HomePageICCStudent;
import www.livewireindia.com.livewire.fragments.HomePageStudent;
import www.livewireindia.com.livewire.fragments.ICCBenefits;
import www.livewireindia.com.livewire.fragments.NewsLetter;
import www.livewireindia.com.livewire.fragments.Notification;
import www.livewireindia.com.livewire.fragments.Payments;
import www.livewireindia.com.livewire.fragments.PlacementAssistant;
import www.livewireindia.com.livewire.fragments.Profile;
import www.livewireindia.com.livewire.fragments.ReferBuddy;
import www.livewireindia.com.livewire.fragments.SkillTest;
import www.livewireindia.com.livewire.helpers.SessionManager;

/** The home pages of the three student types: header, tiles, last visit, session expiry, notifications. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** The profile header, the nine tiles and the notification banner, in this order. */
    private static final int[] TILES = {R.id.db_pro, R.id.hps_frame1, R.id.hps_frame2, R.id.hps_frame3,
            R.id.hps_frame4, R.id.hps_frame5, R.id.hps_frame6, R.id.hps_frame7, R.id.hps_frame8,
            R.id.hps_frame9, R.id.notif_lay};

    /**
     * Reassigned before each test; some tests edit its rows before logging in.
     */
    private Backend backend;

    @Before
    public void backend() {
        backend = TestSupport.start();
    }

    @Test
    public void aStudentGetsTheStudentHomePage() {
        // The eleven screen classes line up by position with TILES; the last one is the
        // notification banner's screen.
        homePage("9840012345", HomePageStudent.class, "Mr. Arun Kumar", "ID : LW1001", "width 96 and height 96",
                Profile.class, Course.class, Payments.class, Certificate.class, PlacementAssistant.class,
                NewsLetter.class, SkillTest.class, ReferBuddy.class, DaywiseCurriculum.class, DLM.class,
                Notification.class);
    }

    @Test
    public void anICCMemberGetsTheICCHomePage() {
        // The ICC pages expect the temp drawable where a student photo would be.
        homePage("9840023456", HomePageICC.class, "Ms. Divya Raman", "ID : LW2002", "drawable/temp",
                Profile.class, Course.class, Payments.class, Certificate.class, PlacementAssistant.class,
                NewsLetter.class, ICCBenefits.class, ReferBuddy.class, RegisterWebinar.class, Feedback.class,
                Notification.class);
    }

    @Test
    public void anICCStudentGetsTheICCStudentHomePage() {
        homePage("9840034567", HomePageICCStudent.class, "Mr. Karthik Raj", "ID : LW3003", "drawable/temp",
                Profile.class, Course.class, Payments.class, Certificate.class, PlacementAssistant.class,
                NewsLetter.class, SkillTest.class, ReferBuddy.class, DaywiseCurriculum.class, DLM.class,
                Notification.class);
    }

    /**
     * Logs the student in: the Dashboard shows the page with the login record's header and photo
     * (or the temp drawable), and each tile opens its screen (Back returns home between them).
     */
    private void homePage(String mobile, Class<? extends Fragment> page, String name, String id, String picture,
                          Class<?>... screens) {
        Dashboard dashboard = TestSupport.logIn(mobile);
        // The fragment in db_frame tells which home page the Dashboard chose for this login.
        assertEquals(page, shown(dashboard).getClass());
        assertEquals(name, text(dashboard, R.id.name_tv));
        assertEquals(id, text(dashboard, R.id.id_tv));
        // picture blocks until Picasso has set a bitmap, then returns its description and size.
        String shown = picture(dashboard.findViewById(R.id.image_iv));
        assertTrue(shown, shown.contains(picture));

        // screens must hold at least TILES.length classes, or the index throws.
        for (int i = 0; i < TILES.length; i++) {
            dashboard.findViewById(TILES[i]).performClick();
            // Idling the main looper runs the work the click queued, such as a fragment
            // transaction.
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(dashboard).getNextStartedActivity();
            // A tile either starts an activity, checked by class name, or swaps the fragment in
            // db_frame, which Back then pops.
            if (started != null) {
                assertEquals(screens[i].getName(), started.getComponent().getClassName());
            } else {
                assertEquals(screens[i], shown(dashboard).getClass());
                dashboard.onBackPressed();
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The home page must be back in db_frame after each tile, so the next tile is clicked
            // on it.
            assertEquals(page, shown(dashboard).getClass());
        }
    }

    @Test
    public void theHomePageShowsTheVisitBeforeThisOneAndAsksOncePerLogin() {
        // The rows are live objects: this edit changes what the backend answers, and the login's
        // own update later shows up in the same object.
        JsonObject student = backend.rows("students", "mobile", "9840012345").get(0);
        student.addProperty("last_visited", "2026-12-01 08:00:00");
        Dashboard dashboard = TestSupport.logIn("9840012345");
        // date_tv fills in only after the asynchronous last_visited answer arrives.
        TestSupport.waitFor(() -> text(dashboard, R.id.date_tv).length() > 0);
        assertEquals("Last Visited : 2026-12-01 08:00:00", text(dashboard, R.id.date_tv));
        // Logging in recorded a new visit in this row, so it must differ from the seeded value.
        String thisVisit = student.get("last_visited").getAsString();
        assertNotEquals("2026-12-01 08:00:00", thisVisit);

        // Back on the home page from a tile: the visit is recorded, so the server is not asked
        // again (it would now answer this visit).
        dashboard.findViewById(R.id.hps_frame1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dashboard.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Coming back does not ask again, so the text still shows the earlier visit rather than
        // the one just recorded.
        assertEquals("Last Visited : 2026-12-01 08:00:00", text(dashboard, R.id.date_tv));

        // The next login shows this visit.
        new SessionManager(dashboard).logoutUser();
        Dashboard next = TestSupport.logIn("9840012345");
        TestSupport.waitFor(() -> text(next, R.id.date_tv).length() > 0);
        assertEquals("Last Visited : " + thisVisit, text(next, R.id.date_tv));
    }

    @Test
    public void aStaleSessionOnTheStudentHomePageLogsOut() {
        sessionExpires("9840012345");
    }

    @Test
    public void aStaleSessionOnTheICCHomePageLogsOut() {
        sessionExpires("9840023456");
    }

    @Test
    public void aStaleSessionOnTheICCStudentHomePageLogsOut() {
        sessionExpires("9840034567");
    }

    /**
     * The session's token is no longer the one the server stored, and the next home page's visit
     * is not recorded yet (the login's own visit is, once answered): last_visited answers
     * "logout", the page shows Session Expired, and Ok logs the user out to the Login screen.
     */
    private void sessionExpires(String mobile) {
        Dashboard dashboard = TestSupport.logIn(mobile);
        SessionManager session = new SessionManager(dashboard);
        // Waits until the login's own last-visit call has been answered and flagged, so it cannot
        // overlap with the check that follows.
        TestSupport.waitFor(session::isLastVisit);
        // A token the server never stored and a cleared visit flag make the next home page ask
        // last_visited again, this time with the bad token.
        session.createTokenSession("stale");
        session.createLastVisitSession(false, "");

        Intent home = new Intent(dashboard, Dashboard.class).putExtra("page", "Home");
        // Building a fresh Dashboard on the Home page runs that check.
        Dashboard next = Robolectric.buildActivity(Dashboard.class, home).setup().get();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Session Expired", ((TextView) dialog.findViewById(R.id.tv1)).getText().toString());

        dialog.findViewById(R.id.tv3).performClick();
        // Ok both closes the dialog and ends the session before starting Login.
        assertFalse(dialog.isShowing());
        assertFalse(session.isLoggedIn());
        assertEquals(Login.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theBannerShowsTheFirstUnreadNotificationOrNone() {
        // Unread for the ICC member: "ICC members meet & greet" (12 December) and an older one.
        Dashboard icc = TestSupport.logIn("9840023456");
        // The banner shows the title of the first unread notification once the answer arrives.
        TestSupport.waitFor(() -> text(icc, R.id.notif_tv).equals("ICC members meet & greet"));

        // The ICC student has read all of theirs.
        SessionManager session = new SessionManager(icc);
        // The SessionManager built on the ICC dashboard is kept after logout and reads the alert
        // stored for the next login.
        session.logoutUser();
        Dashboard all = TestSupport.logIn("9840034567");
        // The stored alert becomes empty when the logged-in student has nothing unread; only then
        // is the banner text checked.
        TestSupport.waitFor(() -> "".equals(session.getNotificationAlertSession().get("notificationa")));
        assertEquals("No New Notification", text(all, R.id.notif_tv));
    }

    @Test
    public void theNotificationTileListsNotificationsNewestFirstAndARowOpensIt() {
        Dashboard dashboard = TestSupport.logIn("9840012345");
        dashboard.findViewById(R.id.notif_lay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tile swaps in the notification fragment, whose list gets its adapter only after the
        // answer arrives.
        RecyclerView list = dashboard.findViewById(R.id.recyclerViewNoti);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        // No frames are drawn here, so the rows are laid out by hand.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        // texts yields each row's date, title and body in order, newest first; each date is
        // stacked as day, month and two-digit year on separate lines.
        assertEquals(Arrays.asList(
                "14\nDec\n26", "New batch: 3ds Max with V-Ray", "A weekend batch of 3ds Max with V-Ray starts on 09-01-2027 at Anna Nagar.",
                "10\nDec\n26", "Centre holiday on 25 December", "Both Chennai centres stay closed on 25-12-2026 for Christmas. Classes resume on 26-12-2026.",
                "08\nDec\n26", "Placement drive: CAD Draughtsman", "Acme Structures is hiring CAD draughtsmen (0-2 years). Apply from Placement Assistance before 23-12-2026."),
                TestSupport.texts(list));

        // Row 2 is the oldest notification, the one with an attached image.
        list.getChildAt(2).performClick();
        NotificationDetails details = Robolectric.buildActivity(NotificationDetails.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        assertEquals(Arrays.asList("Placement drive: CAD Draughtsman", "08-12-2026",
                "Acme Structures is hiring CAD draughtsmen (0-2 years).\nApply from Placement Assistance before 23-12-2026."),
                Arrays.asList(text(details, R.id.tv1), text(details, R.id.tv2), text(details, R.id.tv3).replace('\u00a0', ' ')));
        // notice_placement.png, served by the backend replacement, is 160x90.
        String picture = picture(details.findViewById(R.id.img_file));
        // Only the size is checked, through the suffix that picture appends.
        assertTrue(picture, picture.endsWith(": 160x90"));

        // Each click queues a new intent, and getNextStartedActivity takes it off the queue before
        // the next row is opened.
        list.getChildAt(1).performClick();
        NotificationDetails plain = Robolectric.buildActivity(NotificationDetails.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        assertEquals("Centre holiday on 25 December", text(plain, R.id.tv1));
        // A notification without an attachment hides the file section entirely.
        assertEquals(View.GONE, plain.findViewById(R.id.lay_file).getVisibility());
    }

    /**
     * What Picasso put into the view, once it has: the bitmap's description (its source) and size.
     * Picasso's batches and fit() wait on the clock, so the clock moves on while waiting.
     */
    private static String picture(ImageView image) {
        // Polls while advancing the clock until the view holds a BitmapDrawable; any other
        // drawable keeps it waiting.
        TestSupport.waitAsTimePasses(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The shadow bitmap's description names its source, which homePage matches with contains.
        return shadowOf(bitmap).getDescription() + ": " + bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    private static Fragment shown(Dashboard dashboard) {
        // db_frame holds the current page; this returns null if no fragment is attached there.
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.db_frame);
    }

    private static String text(android.app.Activity activity, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
