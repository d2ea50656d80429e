/*
 * Robolectric tests drive Dashboard's certificate screens against the backend that
 * TestSupport.start sets up, logging a student in by mobile number and reading the rows of the
 * certificate list. The certificate list comes from a home tile and offers a Request or Download
 * button on each row. The Certificate Request screen comes from the toolbar menu, and there rows
 * are ticked and sent together with cr_btn. Each action is checked through the form the backend
 * recorded in backend.requests, so the assertions cover what was sent as well as what was shown.
 * The rows and row helpers look the list up in the current layout, so they must be called after
 * the screen is opened.
 */
package www.livewireindia.com.livewire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import livewire.backend.Backend;
import www.livewireindia.com.livewire.activities.Dashboard;

@RunWith(RobolectricTestRunner.class)
public class CertificatesTest {

    /**
     * Reassigned before every test, so each test reads only the forms recorded for its own run.
     */
    private Backend backend;

    @Before
    public void backend() {
        backend = TestSupport.start();
    }

    /** Waits for the list of the screen just opened to show its rows. */
    private static RecyclerView rows(Dashboard dashboard) {
        // The list exists only after the tapped tile or menu entry has replaced the screen, so its
        // lookup is awaited first. The second wait holds once at least one row is laid out.
        TestSupport.waitFor(() -> dashboard.findViewById(R.id.recyclerViewCerti) != null);
        RecyclerView rows = dashboard.findViewById(R.id.recyclerViewCerti);
        TestSupport.waitFor(() -> rows.getChildCount() > 0);
        return rows;
    }

    /** The row at the position, scrolled into view as a user would. */
    private static View row(RecyclerView rows, int position) {
        // A RecyclerView binds holders only for positions near the visible area, so the position
        // is scrolled to first. Until then findViewHolderForAdapterPosition returns null for that
        // row.
        rows.scrollToPosition(position);
        TestSupport.waitFor(() -> rows.findViewHolderForAdapterPosition(position) != null);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean shows(Dashboard dashboard, String text) {
        // Searches every text under the window's decor view, so a message shown anywhere in the
        // activity's own window counts, not only the list rows.
        return TestSupport.texts(dashboard.getWindow().getDecorView()).contains(text);
    }

    /** The last request_email the backend got. */
    private Map<String, String> lastRequest() {
        // Takes the final entry, so a test must read it right after waiting for its own request.
        // With no request recorded the index would be -1 and get would throw.
        return backend.requests.get(backend.requests.size() - 1);
    }

    @Test
    public void certificatesShowCentreDateAndStatusNewestFirst() {
        Dashboard dashboard = TestSupport.logIn("9840012345");
        // hps_frame3 is the home tile that leads to recyclerViewCerti, the certificate list.
        dashboard.findViewById(R.id.hps_frame3).performClick();
        RecyclerView rows = rows(dashboard);

        // STAAD Pro ended 25 days ago (started 30 days ago, 40 hours): the newest, open, requestable.
        String ended = LocalDate.now().minusDays(25).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
        assertEquals(Arrays.asList("STAAD Pro", "Date", ended, "Centre", "Chennai - T. Nagar",
                "Status", "Course Completed", "Request"), TestSupport.texts(row(rows, 0)));
        // Rows below the first show only their title and button. The second row can be requested,
        // while the third offers Download because its certificate was already issued and is left
        // out of the Certificate Request list.
        assertEquals(Arrays.asList("Revit Architecture", "Request"), TestSupport.texts(row(rows, 1)));
        assertEquals(Arrays.asList("AutoCAD 2D & 3D", "Download"), TestSupport.texts(row(rows, 2)));

        // 3ds Max still runs: no date yet and neither button.
        View running = row(rows, 3);
        // Tapping lay expands the row, so the texts then include its Date, Centre and Status
        // details.
        running.findViewById(R.id.lay).performClick();
        assertEquals(Arrays.asList("3ds Max", "Date", "Certificate yet to be processed", "Centre",
                "Chennai - Anna Nagar", "Status", "Course in Progress"), TestSupport.texts(running));
    }

    @Test
    public void theRequestAndDuplicateButtonsSendACertificateRequest() {
        Dashboard dashboard = TestSupport.logIn("9840012345");
        dashboard.findViewById(R.id.hps_frame3).performClick();
        RecyclerView rows = rows(dashboard);

        // Request opens a confirmation dialog, and tv3 in that dialog is the button that sends;
        // the screen then shows the sent message.
        row(rows, 0).findViewById(R.id.lay_request).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv3).performClick();
        TestSupport.waitFor(() -> shows(dashboard, "Certificate Request Sent"));
        Map<String, String> request = lastRequest();
        // cid, criteria_name and centrecode all come from the first row's course and centre.
        assertEquals("1", request.get("type"));
        assertEquals("103", request.get("cid"));
        assertEquals("STAAD Pro", request.get("criteria_name"));
        assertEquals("CHN02", request.get("centrecode"));

        // Download goes through the same confirmation but asks for a duplicate. It sends the same
        // type, the issued course's cid, and the course name with a duplicate suffix.
        row(rows, 2).findViewById(R.id.lay_download).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv3).performClick();
        // The newest dialog after confirming is the progress dialog. The form is read only once it
        // has closed, so lastRequest returns the duplicate request and not the earlier one.
        Dialog progress = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !progress.isShowing());
        request = lastRequest();
        assertEquals("1", request.get("type"));
        assertEquals("101", request.get("cid"));
        assertEquals("AutoCAD 2D & 3D (Duplicate Certificate)", request.get("criteria_name"));

        // Sends the first row's request again while the device turns, per
        // TestSupport.turnWhileTheRequestRuns; nothing is asserted afterwards.
        TestSupport.turnWhileTheRequestRuns(dashboard, () -> {
            row(rows, 0).findViewById(R.id.lay_request).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv3).performClick();
        });
    }

    /** Dashboard's menu item with this title, as a tap on it. */
    private static void menu(Dashboard dashboard, String title) {
        // tb_lay2 opens the toolbar popup, and Robolectric keeps the most recent popup, so the
        // menu read here is the one just opened.
        dashboard.findViewById(R.id.tb_lay2).performClick();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        // Every item with a matching title is triggered. A title with no match does nothing, so a
        // misspelt title surfaces only later, as a wait that never succeeds.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            }
        }
    }

    @Test
    public void certificateRequestSendsTheTickedCertificatesWhoseTimeHasPassed() throws Exception {
        Dashboard dashboard = TestSupport.logIn("9840012345");
        menu(dashboard, "Certificate Request");
        RecyclerView rows = rows(dashboard);

        // Only the certificates not yet issued, newest first; 3ds Max can't be ticked yet.
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("STAAD Pro", TestSupport.texts(row(rows, 0)).get(1));
        assertEquals("Revit Architecture", TestSupport.texts(row(rows, 1)).get(1));
        View running = row(rows, 2);
        // The running course's tick box is disabled, and tapping its row shows a message instead
        // of ticking it.
        assertFalse(((CheckBox) running.findViewById(R.id.cb)).isEnabled());
        running.findViewById(R.id.lay).performClick();
        TestSupport.waitFor(() -> shows(dashboard, "Certificate not yet processed"));

        // Tapping a row's lay toggles its tick. The first two rows are ticked and then sent
        // together by cr_btn.
        row(rows, 0).findViewById(R.id.lay).performClick();
        row(rows, 1).findViewById(R.id.lay).performClick();
        dashboard.findViewById(R.id.cr_btn).performClick();
        TestSupport.waitFor(() -> shows(dashboard, "Certificate Request Sent"));

        Map<String, String> request = lastRequest();
        assertEquals("4", request.get("type"));
        // listRequest is a JSON array string with one object per ticked row. The order is not
        // checked, which is why the cids are compared as sets.
        JSONArray ticked = new JSONArray(request.get("listRequest"));
        assertEquals(2, ticked.length());
        assertEquals(new HashSet<>(Arrays.asList("102", "103")),
                new HashSet<>(Arrays.asList(ticked.getJSONObject(0).getString("cid"), ticked.getJSONObject(1).getString("cid"))));
        // Sending clears the ticks.
        assertFalse(((CheckBox) row(rows, 0).findViewById(R.id.cb)).isChecked());

        // Ticks a row again so the rotation case has something to send.
        row(rows, 0).findViewById(R.id.lay).performClick();
        TestSupport.turnWhileTheRequestRuns(dashboard, () -> dashboard.findViewById(R.id.cr_btn).performClick());
    }

    @Test
    public void certificateRequestWithNothingTickedAsksForACourse() {
        Dashboard dashboard = TestSupport.logIn("9840012345");
        menu(dashboard, "Certificate Request");
        rows(dashboard);
        // The request count is taken before the tap; an equal count afterwards proves that nothing
        // was sent while no row was ticked.
        int sent = backend.requests.size();

        dashboard.findViewById(R.id.cr_btn).performClick();
        TestSupport.waitFor(() -> shows(dashboard, "Please Select Course"));
        assertEquals(sent, backend.requests.size());
    }
}
