/*
 * Tests the Refer Buddy page of Dashboard, opened from a home tile. The software field (ret4)
 * opens a picker dialog filled from the Backend, ret1 to ret3 hold the name, mobile and email, and
 * rbtn sends the form. One test checks that a referral is stored in the Backend's "referrals" rows
 * and listed on the page, and that sending while the screen is recreated goes through. The other
 * checks that a blank name is reported before any row is stored.
 */
package www.livewireindia.com.livewire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import livewire.backend.Backend;
import www.livewireindia.com.livewire.activities.Dashboard;

@RunWith(RobolectricTestRunner.class)
public class ReferBuddyTest {

    /**
     * Used to read back the rows that the app stored.
     */
    private Backend backend;

    @Before
    public void backend() {
        backend = TestSupport.start();
    }

    /** Student 1's Refer Buddy from its home tile, once the software list has arrived. */
    private static Dashboard openReferBuddy() {
        Dashboard dashboard = TestSupport.logIn("9840012345");
        dashboard.findViewById(R.id.hps_frame7).performClick();
        TestSupport.waitFor(() -> dashboard.findViewById(R.id.ret4) != null);
        // The picker opens once the software list is there.
        TestSupport.waitFor(() -> {
            dashboard.findViewById(R.id.ret4).performClick();
            Dialog picker = ShadowDialog.getLatestDialog();
            return picker != null && picker.isShowing() && picker.findViewById(R.id.recyclerView1) != null;
        });
        RecyclerView softwares = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView1);
        // The dialog can be up before its rows are laid out, so the callers' child indexes are
        // only valid after this wait.
        TestSupport.waitFor(() -> softwares.getChildCount() > 0);
        return dashboard;
    }

    private static void fill(Activity activity, String name, String mobile, String email) {
        ((EditText) activity.findViewById(R.id.ret1)).setText(name);
        ((EditText) activity.findViewById(R.id.ret2)).setText(mobile);
        ((EditText) activity.findViewById(R.id.ret3)).setText(email);
    }

    @Test
    public void aReferralWithPickedSoftwaresIsKeptAndListed() {
        Dashboard dashboard = openReferBuddy();
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView softwares = picker.findViewById(R.id.recyclerView1);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < softwares.getChildCount(); i++) {
            names.add(((TextView) softwares.getChildAt(i).findViewById(R.id.tv)).getText().toString());
        }
        // The list is expected in alphabetical order, which puts "Revit Architecture" at index 4,
        // the row clicked next.
        assertEquals(Arrays.asList("3ds Max", "AutoCAD", "ETABS", "Primavera P6", "Revit Architecture", "STAAD Pro"), names);
        softwares.getChildAt(4).performClick();
        picker.findViewById(R.id.tv_apply).performClick();
        assertEquals("Revit Architecture", ((EditText) dashboard.findViewById(R.id.ret4)).getText().toString());

        // The Backend is started once and shared, so a name unique to this run makes the rows()
        // lookup find only this referral.
        String name = "Meena Buddy " + System.nanoTime();
        fill(dashboard, name, "9840099999", "meena@buddy.example");
        dashboard.findViewById(R.id.rbtn).performClick();

        TestSupport.waitFor(() -> TestSupport.texts(dashboard.findViewById(R.id.recyclerViewRView)).contains(name));
        TestSupport.waitForSnackbar(dashboard, "Referral Sent");
        // A successful send moves the pager to page 1, where recyclerViewRView lists the
        // referrals.
        assertEquals(1, ((ViewPager) dashboard.findViewById(R.id.pager)).getCurrentItem());
        JsonObject kept = backend.rows("referrals", "rname", name).get(0);
        // The stored fields are checked in order: mobile, email, the course picked through the
        // dialog, and the student value "1".
        assertEquals(Arrays.asList("9840099999", "meena@buddy.example", "Revit Architecture", "1"),
                Arrays.asList(kept.get("rmobile").getAsString(), kept.get("remail").getAsString(),
                        kept.get("rcourse").getAsString(), kept.get("student").getAsString()));
        List<String> row = TestSupport.texts(dashboard.findViewById(R.id.recyclerViewRView));
        assertTrue(row.toString(), row.containsAll(Arrays.asList("9840099999", "meena@buddy.example", "Revit Architecture")));

        ((EditText) dashboard.findViewById(R.id.ret4)).setText("AutoCAD");
        fill(dashboard, name + " 2", "9840099998", "meena2@buddy.example");
        // The second referral is sent while the activity is recreated, and the answer is delivered
        // to the screen that was left; the test fails if that throws.
        TestSupport.turnWhileTheRequestRuns(dashboard, () -> dashboard.findViewById(R.id.rbtn).performClick());
    }

    @Test
    public void aBlankNameIsTheFirstFailingCheck() {
        Dashboard dashboard = openReferBuddy();
        // Closes the picker left open by openReferBuddy and then sets the software text directly.
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) dashboard.findViewById(R.id.ret4)).setText("AutoCAD");
        // A single space counts as blank, and every other field is valid, so the name check is the
        // only one that can fail.
        fill(dashboard, " ", "9840088888", "blank@buddy.example");
        dashboard.findViewById(R.id.rbtn).performClick();
        TestSupport.waitForSnackbar(dashboard, "Enter Name");
        // No row with this email proves that nothing was sent.
        assertEquals(0, backend.rows("referrals", "remail", "blank@buddy.example").size());
    }
}
