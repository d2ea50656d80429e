/*
 * Tests the Placement Assistance screen: three lists of openings, previous jobs and applied jobs,
 * the dialog for an opening that cannot be applied for, PlacementDetails with its logo, and the
 * Dashboard page extra that opens the applied tab. Expected dates are built relative to today with
 * day. Logos are compared by their centre pixel, against the bundled file or the temp drawable,
 * once the image has loaded into the view.
 */
package www.livewireindia.com.livewire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import livewire.backend.Backend;
import www.livewireindia.com.livewire.activities.Dashboard;
import www.livewireindia.com.livewire.activities.PlacementDetails;

@RunWith(RobolectricTestRunner.class)
public class PlacementsTest {

    /**
     * Lets a test edit a placements row in place before the screen loads it.
     */
    private Backend backend;

    @Before
    public void backend() {
        backend = TestSupport.start();
    }

    /** Logs student 1 (type "1") in and opens Placement Assistance from its home tile. */
    private static Dashboard openPlacements() {
        Dashboard dashboard = TestSupport.logIn("9840012345");
        dashboard.findViewById(R.id.hps_frame4).performClick();
        // Waits on all three lists, each visible and holding at least one row, before any test
        // reads them.
        TestSupport.waitFor(() -> shown(dashboard, R.id.recyclerViewP1) && shown(dashboard, R.id.recyclerViewP2)
                && shown(dashboard, R.id.recyclerViewP3));
        return dashboard;
    }

    private static boolean shown(Activity root, int list) {
        RecyclerView rv = root.findViewById(list);
        // isShown is true only when the view and all its ancestors are visible and attached, so a
        // list that is present but hidden does not count.
        return rv.isShown() && rv.getChildCount() > 0;
    }

    /** Today plus days, as the backend replacement shows dates. */
    private static String day(int days) {
        // Formats the date as two-digit day, two-digit month and four-digit year, matching the
        // "Last Date" text on the rows.
        return LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }

    private static List<String> texts(Activity root, int id) {
        return TestSupport.texts(root.findViewById(id));
    }

    @Test
    public void theTileShowsOpeningsPreviousAndAppliedWithTheirBadges() {
        Dashboard dashboard = openPlacements();

        // Student 1 applied for 502 and 505 (data); 503 is offered to ICC types only.
        assertEquals(Arrays.asList("CAD Draughtsman", "Acme Structures Pvt. Ltd.", "Last Date : " + day(7), "Apply Now",
                "Design Engineer", "Blueline Consultants", "Last Date : " + day(10), "Applied"),
                texts(dashboard, R.id.recyclerViewP1));
        // Each previous-job row flattens to four texts, so indexes 0 and 4 are the two titles and
        // 3 and 7 are their status badges.
        List<String> previous = texts(dashboard, R.id.recyclerViewP2);
        assertEquals(Arrays.asList("Site Engineer", "Junior Architect"), Arrays.asList(previous.get(0), previous.get(4)));
        assertEquals("Expired", previous.get(3));
        assertEquals("Expired", previous.get(7));
        // Applied rows have the same four-text shape: indexes 0 and 4 are the titles, 3 and 7 the
        // "Applied" badges.
        List<String> applied = texts(dashboard, R.id.recyclerViewP3);
        assertEquals(Arrays.asList("Design Engineer", "Applied", "Junior Architect", "Applied"),
                Arrays.asList(applied.get(0), applied.get(3), applied.get(4), applied.get(7)));

        RecyclerView openings = dashboard.findViewById(R.id.recyclerViewP1);
        // Tapping tv4 on the first opening, which this student has not applied for, shows a
        // contact-centre message instead of applying.
        openings.getChildAt(0).findViewById(R.id.tv4).performClick();
        List<String> message = TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The message list is the assertion text, so a failure prints what the dialog actually
        // showed.
        assertTrue(message.toString(), message.contains("Contact Centre"));
        assertTrue(message.contains("Please Contact your centre to apply for this Job."));
    }

    @Test
    public void aRowOpensPlacementDetailsWithItsLogo() {
        Dashboard dashboard = openPlacements();
        RecyclerView openings = dashboard.findViewById(R.id.recyclerViewP1);
        openings.getChildAt(0).findViewById(R.id.lay).performClick();

        Intent next = shadowOf(dashboard).getNextStartedActivity();
        // The first opening's pid is passed as an extra, and PlacementDetails loads its record
        // from it.
        assertEquals("501", next.getStringExtra("pid"));
        PlacementDetails details = Robolectric.buildActivity(PlacementDetails.class, next).setup().get();
        List<String> shown = TestSupport.texts(details.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("OPP-2026-501", "CAD Draughtsman", "Acme Structures Pvt. Ltd.",
                "Exp : 0-2 Years", "Open", "Walk-in for CAD Draughtsman", "Rs. 15,000 - 20,000 / month", "AutoCAD, Revit",
                "B.E. / Diploma (Civil)", "Bring two copies of your resume.", day(9), "10:00 AM - 1:00 PM")));
        // Only the centre pixel is compared, so the loaded bitmap may differ in size from the
        // decoded file as long as its centre colour matches; the path is relative to the working
        // directory.
        assertEquals(centre(BitmapFactory.decodeFile("stubs/backend/files/logo_acme.png")), logoCentre(details));
    }

    @Test
    public void aLogoThatFailsToLoadShowsTheTempDrawable() {
        // The row object is changed in place, so finally restores the logo name even when an
        // assertion fails.
        JsonObject acme = backend.rows("placements", "pid", "501").get(0);
        try {
            acme.addProperty("company_logo", "no_such_logo.png");
            Dashboard dashboard = openPlacements();
            RecyclerView openings = dashboard.findViewById(R.id.recyclerViewP1);
            openings.getChildAt(0).findViewById(R.id.lay).performClick();
            PlacementDetails details = Robolectric.buildActivity(PlacementDetails.class,
                    shadowOf(dashboard).getNextStartedActivity()).setup().get();
            // With the file missing, the logo falls back to the temp drawable, whose centre pixel
            // is compared.
            assertEquals(centre(BitmapFactory.decodeResource(details.getResources(), R.drawable.temp)), logoCentre(details));
        } finally {
            acme.addProperty("company_logo", "logo_acme.png");
        }
    }

    @Test
    public void theDashboardOnPagePlacementsOpensTheAppliedTab() {
        TestSupport.logIn("9840012345");
        Intent placements = new Intent(RuntimeEnvironment.getApplication(), Dashboard.class).putExtra("page", "Placements");
        // Dashboard is built directly from an intent with page "Placements", after logIn has
        // stored the session.
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, placements).setup().get();
        TestSupport.waitFor(() -> shown(dashboard, R.id.recyclerViewP3));
        // Pager item 2 is the third tab, which holds the applied list.
        assertEquals(2, ((ViewPager) dashboard.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("Design Engineer", texts(dashboard, R.id.recyclerViewP3).get(0));
    }

    /** The centre pixel of what Picasso put into PlacementDetails' logo (it loads in the background). */
    private static int logoCentre(PlacementDetails details) {
        ImageView logo = details.findViewById(R.id.img1);
        // waitAsTimePasses lets the background load run, and the BitmapDrawable check skips any
        // drawable shown before the bitmap arrives.
        TestSupport.waitAsTimePasses(() -> logo.getDrawable() instanceof BitmapDrawable);
        return centre(((BitmapDrawable) logo.getDrawable()).getBitmap());
    }

    private static int centre(Bitmap bitmap) {
        // Integer division picks the middle pixel; for example, a 101 by 50 bitmap gives (50, 25).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
