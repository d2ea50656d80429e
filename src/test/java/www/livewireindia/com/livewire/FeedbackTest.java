/*
 * Follows an ICC member's course feedback from the Feedback tile: choosing a course on the
 * Dashboard, filling the CourseFeedback form, and checking what the backend stored. A second test
 * covers the register request offered when there are no courses. Each test gets a backend from
 * TestSupport.start and opens the tile through CoursesTest helpers. Stored feedback is read by its
 * index in course_feedback_sent, counted before submitting. answer builds the maps that the sent
 * listFeedback JSON is compared against.
 */
package www.livewireindia.com.livewire;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import livewire.backend.Backend;
import www.livewireindia.com.livewire.activities.CourseFeedback;
import www.livewireindia.com.livewire.activities.Dashboard;

/** Course feedback, from the ICC home page's Feedback tile. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * Mobile of the ICC member used by both tests.
     */
    static final String ICC = "9840023456";

    private Backend backend;

    @Before
    public void setUp() {
        backend = TestSupport.start();
    }

    /**
     * Start opens the form of the chosen course; more than half answered, Submit sends it, a
     * typed answer as typed and a chosen one as the id of that question's own option.
     */
    @Test
    public void theChosenCoursesFeedbackIsSentWhenMoreThanHalfIsAnswered() {
        Dashboard dashboard = CoursesTest.open(ICC, R.id.hps_frame9);
        RecyclerView courses = dashboard.findViewById(R.id.recyclerViewCourse);
        // More than one course row must be bound before the first row is read and clicked.
        TestSupport.waitFor(() -> courses.getChildCount() > 1);
        dashboard.findViewById(R.id.btnStart).performClick();
        // Start with no course chosen only shows a snackbar and starts nothing.
        TestSupport.waitForSnackbar(dashboard, "Please Select a Course");
        assertEquals("Primavera P6", CoursesTest.text(courses.getChildAt(0), R.id.tv1));
        courses.getChildAt(0).findViewById(R.id.lay1).performClick();
        dashboard.findViewById(R.id.btnStart).performClick();
        TestSupport.waitFor(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        Intent start = shadowOf(dashboard).getNextStartedActivity();
        // The chosen first row's course id travels to the form as a string extra.
        assertEquals("16", start.getStringExtra("course_id"));

        CourseFeedback form = Robolectric.buildActivity(CourseFeedback.class, start).setup().get();
        RecyclerView questions = form.findViewById(R.id.recyclerView);
        assertEquals("The trainer explained each topic clearly.", CoursesTest.text(CoursesTest.row(questions, 0), R.id.tv1));
        CoursesTest.row(questions, 0).findViewById(R.id.lay11).performClick();
        ((RatingBar) CoursesTest.row(questions, 1).findViewById(R.id.ratingBar)).setRating(4);
        // Row count before any submit; the refused submit must leave it unchanged, and the
        // accepted one is stored at this index.
        int before = backend.table("course_feedback_sent").size();
        form.findViewById(R.id.btnSubmit).performClick();
        // Two of the five questions answered is not more than half, so the form refuses to submit.
        TestSupport.waitForSnackbar(form, "Please fill all field");
        assertEquals(before, backend.table("course_feedback_sent").size());

        assertEquals("No", CoursesTest.text(CoursesTest.row(questions, 2), R.id.tv1b));
        CoursesTest.row(questions, 2).findViewById(R.id.lay12).performClick();
        // Rows 2 and 3 are answered by clicking lay12 and lay11; with the rating and the typed
        // text, all five questions are answered.
        CoursesTest.row(questions, 3).findViewById(R.id.lay11).performClick();
        EditText typed = CoursesTest.row(questions, 4).findViewById(R.id.et);
        typed.setText("More clash detection practice");
        // The Done editor action is fired as a keyboard would fire it, after the text is set.
        typed.onEditorAction(EditorInfo.IME_ACTION_DONE);
        form.findViewById(R.id.btnSubmit).performClick();
        View screen = form.findViewById(R.id.lay_feedback);
        TestSupport.waitFor(() -> TestSupport.texts(screen).contains("Thank You"));
        JsonObject sent = backend.table("course_feedback_sent").get(before).getAsJsonObject();
        assertEquals("16", sent.get("course_id").getAsString());
        // listFeedback is stored as a JSON string; Gson turns it into a list of string maps, which
        // compare equal to the answer maps by their entries. Each pair is a question id with an
        // option id, the rating given (4) or the typed text.
        assertEquals(List.of(answer("1", "1"), answer("2", "4"), answer("3", "4"),
                        answer("4", "5"), answer("5", "More clash detection practice")),
                new Gson().fromJson(sent.get("listFeedback").getAsString(), List.class));
    }

    @Test
    public void withoutCoursesRegisterSendsARequestOfTypeTwo() {
        // Inside CoursesTest.withoutCourses, the tile shows btnCourse, and the test waits for it
        // before acting.
        CoursesTest.withoutCourses("2", () -> {
            Dashboard dashboard = CoursesTest.open(ICC, R.id.hps_frame9);
            TestSupport.waitFor(() -> dashboard.findViewById(R.id.btnCourse).getVisibility() == View.VISIBLE);
            // proceed returns the request that the Register action sent; type 2 and the criteria
            // name identify it.
            Map<String, String> sent = CoursesTest.proceed(dashboard, R.id.btnRegister);
            assertEquals("2", sent.get("type"));
            assertEquals("Register for Course", sent.get("criteria_name"));
            TestSupport.waitForSnackbar(dashboard, "Email Sent, We will contact you soon.");

            CoursesTest.proceedAndTurn(dashboard, R.id.btnRegister);
        });
    }

    private static Map<String, String> answer(String fid, String oid) {
        // Keys match the field names of each entry in the sent listFeedback.
        Map<String, String> a = new HashMap<>();
        a.put("fid", fid);
        a.put("oid", oid);
        return a;
    }
}
