/*
 * Robolectric tests open the course, day-wise curriculum, skill test and newsletter screens from
 * the dashboard's home tiles. They check the lists each screen shows, the request_email forms its
 * buttons send, and the documents or sites it opens. Backend fixtures are read and changed through
 * TestSupport.backend(), and a test that changes a table puts it back in finally so that later
 * tests see the same data. The static helpers are package-visible, and proceedAndTurn is also
 * called from DlmScreensTest, so its behaviour is relied on there too.
 */
package www.livewireindia.com.livewire;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import livewire.backend.Backend;
import www.livewireindia.com.livewire.activities.Dashboard;
import www.livewireindia.com.livewire.activities.PDFView;
import www.livewireindia.com.livewire.activities.ViewPDF;

/** Course, day-wise curriculum, skill test and technical newsletter, from the home tiles. */
@RunWith(RobolectricTestRunner.class)
public class CoursesTest {

    /**
     * Mobile number of the student whose courses, curriculum, skill results and newsletters the
     * fixtures hold.
     */
    static final String STUDENT = "9840012345";

    private Backend backend;

    @Before
    public void setUp() {
        backend = TestSupport.start();
        // Granted before every test so that screens which check storage permissions find them
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void courseListsTheCoursesNewestFirstWithBooksAndBarcodesOneToALine() {
        Dashboard dashboard = open(STUDENT, R.id.hps_frame1);
        RecyclerView list = dashboard.findViewById(R.id.recyclerViewCourse);
        // The list fills with the backend reply, so rows are read only once at least one child
        // exists.
        TestSupport.waitFor(() -> list.getChildCount() > 0);

        View first = list.getChildAt(0);
        // Rows are newest first. tv22, tv44 and tv55 hold one entry per line joined by newlines;
        // for example, two software names give two lines.
        assertEquals("3ds Max", text(first, R.id.tv1));
        assertEquals("3ds Max\nV-Ray", text(first, R.id.tv22));
        assertEquals("3ds Max Visualisation\nV-Ray Rendering Basics", text(first, R.id.tv44));
        assertEquals("LW-BK-1401\nLW-BK-1402", text(first, R.id.tv55));
        View second = row(list, 1);
        assertEquals("STAAD Pro", text(second, R.id.tv1));
        // A course without listed books or barcodes shows the courseware message in both fields
        // instead of an empty text.
        assertEquals("Collect your courseware from the Centre", text(second, R.id.tv44));
        assertEquals("Collect your courseware from the Centre", text(second, R.id.tv55));
    }

    @Test
    public void upgradeSendsARequestOfTypeTwoAndExploreOpensTheCoursesSite() {
        Dashboard dashboard = open(STUDENT, R.id.hps_frame1);
        // proceed returns the first form sent after the confirmation, here one with type 2 and the
        // upgrade criteria name.
        Map<String, String> sent = proceed(dashboard, R.id.btnRegister1);
        assertEquals("2", sent.get("type"));
        assertEquals("Upgrade/Enroll for Course", sent.get("criteria_name"));
        TestSupport.waitForSnackbar(dashboard, "Email Sent, We will contact you soon.");

        dashboard.findViewById(R.id.btnExplore1).performClick();
        // Explore starts a view intent for the courses site. getNextStartedActivity consumes that
        // intent, so it can be asserted only once.
        Intent site = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://www.educentre.example/courses.php", site.getDataString());

        // Sends the same request again while the device turns; no result is asserted.
        proceedAndTurn(dashboard, R.id.btnRegister1);
    }

    /** A student without courses: the "Empty" answer offers Register and the customer notification. */
    @Test
    public void withoutCoursesRegisterAndTheCustomerNotificationAreOffered() {
        // Student id 2 is the one who logs in with this second number, and withoutCourses hides
        // that student's fixture courses while the steps run.
        withoutCourses("2", () -> {
            Dashboard dashboard = open("9840023456", R.id.hps_frame1);
            // With no courses the screen shows btnCourse and hides the course layout.
            TestSupport.waitFor(() -> dashboard.findViewById(R.id.btnCourse).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, dashboard.findViewById(R.id.layCourse1).getVisibility());

            Map<String, String> sent = proceed(dashboard, R.id.btnRegister2);
            assertEquals("2", sent.get("type"));
            assertEquals("Register for Course", sent.get("criteria_name"));

            dashboard.findViewById(R.id.btnRegister3).performClick();
            Intent pdf = shadowOf(dashboard).getNextStartedActivity();
            // PDFView is built from the intent that btnRegister3 started, so the test can see
            // which document it loads, exposed as the pdf view's content description.
            PDFView view = Robolectric.buildActivity(PDFView.class, pdf).setup().get();
            assertEquals("customer_notification.pdf", view.findViewById(R.id.pdfv).getContentDescription());
        });
    }

    /** Rows of one software name from two courses each open their own document. */
    @Test
    public void eachCurriculumRowOpensItsOwnDocumentFromTheBackend() {
        // The STAAD Pro course teaches 3ds Max & V-Ray too, from a document of its own.
        JsonObject shared = backend.rows("curriculum", "dc_id", "5").get(0).deepCopy();
        // deepCopy leaves the fixture row untouched. The copy gets a new dc_id, its own
        // criteria_id and its own file, so two rows share one software name.
        shared.addProperty("dc_id", "8");
        shared.addProperty("criteria_id", "13");
        shared.addProperty("file", "curriculum_staad_pro.pdf");
        backend.table("curriculum").add(shared);
        // The added row is removed in finally so that other tests see the original table even if
        // an assertion fails. JsonArray.remove drops the first element equal to the copy.
        try {
            Dashboard dashboard = open(STUDENT, R.id.hps_frame8);
            RecyclerView list = dashboard.findViewById(R.id.recyclerViewDC);
            TestSupport.waitFor(() -> list.getChildCount() > 0);
            // Each row shows the software name and then the course. The added row sits at index 2
            // and is scrolled to through row.
            assertEquals(Arrays.asList("3ds Max & V-Ray", "3ds Max"), TestSupport.texts(list.getChildAt(0)));
            View other = row(list, 2);
            assertEquals(Arrays.asList("3ds Max & V-Ray", "STAAD Pro"), TestSupport.texts(other));

            View[] rows = {row(list, 0), other};
            String[] files = {"curriculum_3ds_max.pdf", "curriculum_staad_pro.pdf"};
            // Each row must open its own file. The intent's file_path is the backend files address
            // plus that row's file, and ViewPDF shows the file and the shared software name as its
            // title.
            for (int i = 0; i < rows.length; i++) {
                String file = files[i];
                rows[i].performClick();
                // The started intent is taken right after the click, so each pass of the loop
                // reads the intent for its own row.
                Intent open = shadowOf(dashboard).getNextStartedActivity();
                assertEquals(backend.url() + "/files/" + file, open.getStringExtra("file_path"));
                ViewPDF pdf = Robolectric.buildActivity(ViewPDF.class, open).setup().get();
                // The description may be set after setup returns, so it is awaited before the
                // comparison.
                TestSupport.waitFor(() -> pdf.findViewById(R.id.pdfv).getContentDescription() != null);
                assertEquals(file, pdf.findViewById(R.id.pdfv).getContentDescription());
                assertEquals("3ds Max & V-Ray", text(pdf, R.id.tb_tv1));
            }
        } finally {
            backend.table("curriculum").remove(shared);
        }
    }

    /** Offline, the list fetched before comes from the session, with the snackbar. */
    @Test
    public void offlineTheCurriculumShowsTheListFetchedBefore() {
        Dashboard dashboard = open(STUDENT, R.id.hps_frame8);
        RecyclerView online = dashboard.findViewById(R.id.recyclerViewDC);
        TestSupport.waitFor(() -> online.getChildCount() > 0);

        ConnectivityManager cm = (ConnectivityManager) dashboard.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection. Going back and tapping the tile
        // again then reloads the screen offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        dashboard.findViewById(R.id.db_back).performClick();
        TestSupport.waitFor(() -> dashboard.findViewById(R.id.hps_frame8) != null);
        dashboard.findViewById(R.id.hps_frame8).performClick();
        // The list is looked up again because reopening the tile replaces the fragment and its
        // RecyclerView.
        TestSupport.waitFor(() -> dashboard.findViewById(R.id.recyclerViewDC) != null
                && ((RecyclerView) dashboard.findViewById(R.id.recyclerViewDC)).getChildCount() > 0);
        RecyclerView offline = dashboard.findViewById(R.id.recyclerViewDC);
        // The first row still shows the name fetched online, so the offline screen reuses the list
        // saved during the online visit.
        assertEquals("3ds Max & V-Ray", text(offline.getChildAt(0), R.id.tv1));
        TestSupport.waitForSnackbar(dashboard, "No Internet Connection");
    }

    @Test
    public void skillTestSumsTheResultsSchedulesATestAndOpensTheFaq() {
        Dashboard dashboard = open(STUDENT, R.id.hps_frame6);
        // tv2 is awaited because the values arrive with the backend reply; tv4 and tv6 are read
        // only after tv2 has its value.
        TestSupport.waitFor(() -> "3".equals(text(dashboard, R.id.tv2)));
        assertEquals("75", text(dashboard, R.id.tv4));
        assertEquals("224/300", text(dashboard, R.id.tv6));

        Map<String, String> sent = proceed(dashboard, R.id.btnSkill1);
        assertEquals("5", sent.get("type"));
        assertEquals("Schedule Skill Test", sent.get("criteria_name"));
        TestSupport.waitForSnackbar(dashboard, "Email Sent, We will contact you soon.");

        dashboard.findViewById(R.id.btnSkill3).performClick();
        // btnSkill3 opens the FAQ in PDFView, identified by the document name set as the content
        // description.
        PDFView faq = Robolectric.buildActivity(PDFView.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        assertEquals("gcc_faq.pdf", faq.findViewById(R.id.pdfv).getContentDescription());

        proceedAndTurn(dashboard, R.id.btnSkill1);
    }

    @Test
    public void newsletterGridIsNewestFirstByFileNameAndACellOpensItsPdf() {
        Dashboard dashboard = open(STUDENT, R.id.hps_frame5);
        RecyclerView grid = dashboard.findViewById(R.id.recyclerViewNews);
        TestSupport.waitFor(() -> grid.getChildCount() > 0);
        // The cells are ordered newest first by the date read from the file name, not by the order
        // the backend lists the files.
        assertEquals(Arrays.asList("LW_Tech_Newsletter_Dec_2026.pdf", "LW_Tech_Newsletter_Oct_2026.pdf",
                "LW_Tech_Newsletter_Sep_2026.pdf"), TestSupport.texts(grid));

        grid.getChildAt(0).performClick();
        Intent open = shadowOf(dashboard).getNextStartedActivity();
        // A tap starts ViewPDF with file_path built from the backend files address and the cell's
        // file name.
        assertEquals(backend.url() + "/files/LW_Tech_Newsletter_Dec_2026.pdf", open.getStringExtra("file_path"));
        assertEquals(ViewPDF.class.getName(), open.getComponent().getClassName());
    }

    /** Runs the steps while the backend holds no courses of the student with this id. */
    static void withoutCourses(String id, Runnable steps) {
        // The live fixture table is changed, not a copy, so the screens read the reduced data.
        JsonArray courses = TestSupport.backend().table("courses");
        List<JsonElement> kept = new ArrayList<>();
        // Iterating a deep copy lets entries be removed from the live array without disturbing the
        // loop. Gson elements compare by content, so remove still finds the original.
        for (JsonElement c : courses.deepCopy()) {
            if (c.getAsJsonObject().get("student").getAsString().equals(id)) {
                courses.remove(c);
                kept.add(c);
            }
        }
        try {
            steps.run();
        } finally {
            // Restored entries are appended, so they go back at the end of the table rather than
            // at their old positions; finally restores them even if the steps throw.
            kept.forEach(courses::add);
        }
    }

    /** Logs the student in and clicks the home tile. */
    static Dashboard open(String mobile, int tile) {
        Dashboard dashboard = TestSupport.logIn(mobile);
        dashboard.findViewById(tile).performClick();
        // Holds when no dialog was ever shown or the latest one has closed, so a loading dialog
        // has ended before the test reads the screen.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        return dashboard;
    }

    /** Clicks the button, then Proceed in its confirmation; returns the request_email form sent. */
    static Map<String, String> proceed(Activity activity, int button) {
        Backend backend = TestSupport.backend();
        // Index of the next request. For example, with three requests recorded, the wait needs a
        // fourth and index 3 returns it, even if more follow.
        int before = backend.requests.size();
        activity.findViewById(button).performClick();
        // tv3 is the Proceed button of the latest dialog, which is the confirmation the button
        // just opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv3).performClick();
        TestSupport.waitFor(() -> backend.requests.size() > before);
        return backend.requests.get(before);
    }

    /** Clicks the button, then Proceed in its confirmation, and turns the device while it is sent. */
    static void proceedAndTurn(Activity activity, int button) {
        TestSupport.turnWhileTheRequestRuns(activity, () -> {
            activity.findViewById(button).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv3).performClick();
        });
    }

    /** The row at the position, scrolled to. */
    static View row(RecyclerView list, int position) {
        // Scrolls first because only rows near the visible area have view holders.
        list.scrollToPosition(position);
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        // Throws a ClassCastException if the id is not a TextView, and a NullPointerException if
        // no view has that id.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        // Searches the whole window, for views that do not belong to a single row.
        return text(activity.getWindow().getDecorView(), id);
    }
}
