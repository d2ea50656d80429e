/*
 * Robolectric tests for the ICC Benefits screen and the webinar tile of the student who logs in
 * with the second mobile number. Tests log in through TestSupport, tap a home tile and wait for
 * loaded values before reading views. The request a confirmation sends is found by counting
 * backend.requests before Proceed is tapped and then reading the first entry added after it. This
 * way each test checks the request its own tap caused and not one sent earlier, such as by login
 * or screen loading.
 */
package www.livewireindia.com.livewire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;

import livewire.backend.Backend;
import www.livewireindia.com.livewire.activities.Dashboard;
import www.livewireindia.com.livewire.activities.RegisterWebinar;

@RunWith(RobolectricTestRunner.class)
public class IccTest {

    /**
     * A fresh backend for each test; proceed reads its requests list to see what a confirmation
     * sent.
     */
    private Backend backend;

    @Before
    public void backend() {
        backend = TestSupport.start();
    }

    /** Student 2 (type "2", HomePageICC) on ICC Benefits, once icc_benefits answered. */
    private static Dashboard openBenefits() {
        Dashboard dashboard = TestSupport.logIn("9840023456");
        dashboard.findViewById(R.id.hps_frame6).performClick();
        // Waits on the issued-date text and not just on the view, because the view can exist
        // before the reply fills it; the tests read the other ICC views only after this value
        // shows.
        TestSupport.waitFor(() -> dashboard.findViewById(R.id.icc_issue) != null
                && text(dashboard, R.id.icc_issue).equals("Issued Date : 01-08-2025"));
        return dashboard;
    }

    private static String text(Activity activity, int id) {
        // The cast is unchecked, so an id that is missing or is not a TextView fails the test with
        // an exception instead of an assertion message.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps Proceed on the confirmation shown and waits for the request_email it sends. */
    private Map<String, String> proceed(Activity activity) {
        // The size is taken before the tap so that get(before) returns the first request this tap
        // added, whatever was sent earlier in the test.
        int before = backend.requests.size();
        // The latest dialog must already be the confirmation; with no dialog shown,
        // getLatestDialog gives null and the test fails here.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv3).performClick();
        TestSupport.waitFor(() -> backend.requests.size() > before);
        return backend.requests.get(before);
    }

    /**
     * The tall screen qualifier gives the layout room for the recycler views to bind all their
     * rows, which texts can only read once they are laid out.
     */
    @Test
    @Config(qualifiers = "h900dp")
    public void theTileShowsTheIccCardAndItsSixLists() {
        Dashboard dashboard = openBenefits();

        assertEquals(Arrays.asList("Divya Raman", "ID : ICC2002", "Expiry Date : 31-07-2027"),
                Arrays.asList(text(dashboard, R.id.icc_name), text(dashboard, R.id.icc_id), text(dashboard, R.id.icc_expiry)));
        // Items are numbered from 1, and in both numbered lists the entry with the later date
        // comes first.
        assertEquals(Arrays.asList("1.Site Internship - Metro Rail - 04-05-2026", "2.Summer Internship - Structural Design - 10-12-2025"),
                TestSupport.texts(dashboard.findViewById(R.id.recyclerView1)));
        assertEquals(Arrays.asList("BIM Workshop - 18-10-2025"), TestSupport.texts(dashboard.findViewById(R.id.recyclerView2)));
        assertEquals(Arrays.asList("1.Careers in Infrastructure - 05-03-2026", "2.Green Buildings & IGBC Rating - 22-01-2026"),
                TestSupport.texts(dashboard.findViewById(R.id.recyclerView3)));
        assertEquals("Availed on 14-02-2026", text(dashboard, R.id.tv33));
        assertEquals("Availed on 11-04-2026", text(dashboard, R.id.tv44));
        // Each course flattens to three texts in order: name, registration date, discount.
        assertEquals(Arrays.asList("Primavera P6", "Reg. Date : 20-06-2026", "Discount : 10%", "STAAD Pro", "Reg. Date : 01-02-2026", "Discount : 15%"),
                TestSupport.texts(dashboard.findViewById(R.id.recyclerViewCourse)));

        // Student 2 has no photo (upload_image_status "0"): Picasso loads the temp drawable.
        ImageView photo = dashboard.findViewById(R.id.icc_image);
        // Compared by simple class name, so the test needs no reference to the loader's drawable
        // type; waitAsTimePasses lets the background load finish.
        TestSupport.waitAsTimePasses(() -> photo.getDrawable() != null
                && photo.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
    }

    @Test
    public void registerForCourseSendsRequestTypeTwo() {
        Dashboard dashboard = openBenefits();
        // course_tv opens the course section; isShown checks the button is actually visible, not
        // just present in the view tree.
        dashboard.findViewById(R.id.course_tv).performClick();
        View register = dashboard.findViewById(R.id.btnCourse);
        assertTrue("shown under the student's courses", register.isShown());
        register.performClick();
        assertEquals("Register for Course", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv1)).getText().toString());

        Map<String, String> request = proceed(dashboard);
        // The course request carries type "2" while the webinar test expects type "6", so type is
        // what tells the two requests apart.
        assertEquals(Arrays.asList("2", "Register for Course", "LW2002", "2"),
                Arrays.asList(request.get("type"), request.get("criteria_name"), request.get("student_id"), request.get("student_type")));
        TestSupport.waitForSnackbar(dashboard, "Email Sent, We will contact you soon.");

        // Reuses CoursesTest's check of proceeding while the device turns, here applied to the
        // same button on the ICC screen.
        CoursesTest.proceedAndTurn(dashboard, R.id.btnCourse);
    }

    @Test
    public void theWebinarTileRegistersForAWebinar() {
        Dashboard dashboard = TestSupport.logIn("9840023456");
        dashboard.findViewById(R.id.hps_frame8).performClick();
        // The webinar tile starts a new activity by intent, and Robolectric does not launch it, so
        // the test builds RegisterWebinar itself from the captured intent.
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        RegisterWebinar webinar = Robolectric.buildActivity(RegisterWebinar.class, next).setup().get();
        webinar.findViewById(R.id.tv_register).performClick();

        Map<String, String> request = proceed(webinar);
        // Only type, criteria name and student id are checked here; student_type is not asserted
        // for the webinar request.
        assertEquals(Arrays.asList("6", "Register for Webinar", "LW2002"),
                Arrays.asList(request.get("type"), request.get("criteria_name"), request.get("student_id")));
        TestSupport.waitForSnackbar(webinar, "Email Sent, We will contact you soon.");
    }
}
