/*
 * Tests the Support page, reached through the title "Support" in Dashboard's popup menu. A radio
 * button picks request or complaint, et1 and et2 hold the subject and message, and btn sends. The
 * Backend keeps each form it receives in its requests list, so the tests read the last entry to
 * check what was sent, or compare sizes to show that nothing was sent.
 */
package www.livewireindia.com.livewire;

import static org.junit.Assert.assertEquals;

import android.view.Menu;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Map;

import livewire.backend.Backend;
import www.livewireindia.com.livewire.activities.Dashboard;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    /**
     * Read for the forms the app posted.
     */
    private Backend backend;

    @Before
    public void backend() {
        backend = TestSupport.start();
    }

    /** Logs the student in and opens Support from Dashboard's menu. */
    private static Dashboard openSupport() {
        Dashboard dashboard = TestSupport.logIn("9840023456");
        dashboard.findViewById(R.id.tb_lay2).performClick();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        // The item is found by its title rather than its position, so changes in menu order do not
        // affect the test.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals("Support")) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            }
        }
        // btn exists only once the Support page is in place.
        TestSupport.waitFor(() -> dashboard.findViewById(R.id.btn) != null);
        return dashboard;
    }

    /**
     * A type of 0 keeps whichever radio button is already checked.
     */
    private static void submit(Dashboard dashboard, int type, String subject, String message) {
        if (type != 0) {
            dashboard.findViewById(type).performClick();
        }
        ((EditText) dashboard.findViewById(R.id.et1)).setText(subject);
        ((EditText) dashboard.findViewById(R.id.et2)).setText(message);
        dashboard.findViewById(R.id.btn).performClick();
    }


    @Test
    public void requestsAndComplaintsAreSentAndAcknowledged() {
        Dashboard dashboard = openSupport();

        submit(dashboard, R.id.radio1, "Lab timing", "Please open the lab on Sundays.");
        TestSupport.waitForSnackbar(dashboard, "Request Registered");
        // The last entry is this form: radio1 gives rc_type "1" and radio2 gives "2", type is "3"
        // for both, and the student id is the record of 9840023456.
        Map<String, String> request = backend.requests.get(backend.requests.size() - 1);
        assertEquals("3", request.get("type"));
        assertEquals("1", request.get("rc_type"));
        assertEquals("Lab timing", request.get("rc_sub"));
        assertEquals("Please open the lab on Sundays.", request.get("rc_msg"));
        assertEquals("LW2002", request.get("student_id"));
        // After a successful send the subject field is cleared, ready for the next form.
        assertEquals("", ((EditText) dashboard.findViewById(R.id.et1)).getText().toString());

        submit(dashboard, R.id.radio2, "Projector", "The projector in room 2 is broken.");
        TestSupport.waitForSnackbar(dashboard, "Complaint Registered");
        request = backend.requests.get(backend.requests.size() - 1);
        assertEquals("3", request.get("type"));
        assertEquals("2", request.get("rc_type"));
        assertEquals("Projector", request.get("rc_sub"));

        // The form is sent again while the activity is recreated, and the answer reaches the
        // screen that was left.
        TestSupport.turnWhileTheRequestRuns(dashboard,
                () -> submit(dashboard, R.id.radio1, "Lab timing", "Please open the lab on Saturdays."));
    }

    @Test
    public void emptyFieldsShowTheScreensMessagesAndSendNothing() {
        Dashboard dashboard = openSupport();
        // Taken before the attempts, so any request they send would change the count.
        int sent = backend.requests.size();

        // A subject of a single space with an empty message counts as both fields empty, which is
        // the check made first.
        submit(dashboard, R.id.radio1, " ", "");
        TestSupport.waitForSnackbar(dashboard, "Please fill all fields");
        // With one field empty, the subject check comes before the message check.
        submit(dashboard, 0, "", "Please open the lab on Sundays.");
        TestSupport.waitForSnackbar(dashboard, "Please Enter Subject");
        submit(dashboard, 0, "Lab timing", "");
        TestSupport.waitForSnackbar(dashboard, "Please Enter Message");
        assertEquals(sent, backend.requests.size());
    }
}
