/*
 * Drives real screens under Robolectric against the Backend that TestSupport.start provides,
 * polling with TestSupport.waitFor or waitForSnackbar until their background work shows a result.
 * A screen is reached either by tapping through a logged-in Dashboard or DLM with tapFirst, which
 * returns the Intent the tap starts, or from an Intent built by hand. Each Intent then builds the
 * target activity, and pdf reads which document the PDF view shows.
 */
package www.livewireindia.com.livewire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import livewire.backend.Backend;
import livewire.backend.DlmEndpoints;
import www.livewireindia.com.livewire.activities.DLM;
import www.livewireindia.com.livewire.activities.Dashboard;
import www.livewireindia.com.livewire.activities.RegisterWebinar;
import www.livewireindia.com.livewire.activities.ViewPDF;
import www.livewireindia.com.livewire.activities.ViewVideo;
import www.livewireindia.com.livewire.helpers.SessionManager;
import www.livewireindia.com.livewire.helpers.URL;

/**
 * ViewPDF's local copy and failed download, ViewVideo's address and RegisterWebinar's refusal,
 * each opened from the screen that opens it where one does. The forum's post: DlmScreensTest; the
 * webinar request: IccTest.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

    private Backend backend;

    @Before
    public void start() {
        // Runs before each test; the returned Backend serves the rows and files the screens
        // request, and lets tests read and change its rows.
        backend = TestSupport.start();
    }

    @Test
    public void aDownloadedNewsletterIsKeptAndShownFromTheLocalCopyOffline() throws Exception {
        // Logs in with a mobile number and opens the newsletter list from its home tile; the first
        // row's tap must target ViewPDF.
        Dashboard dashboard = TestSupport.logIn("9840012345");
        dashboard.findViewById(R.id.hps_frame5).performClick();
        Intent open = tapFirst(dashboard, R.id.recyclerViewNews);
        assertEquals(ViewPDF.class.getName(), open.getComponent().getClassName());
        String name = open.getStringExtra("file_name");
        File local = new File(Environment.getExternalStorageDirectory(), "LIVEWIRE/" + name);
        // Deleting the local copy first makes the first open download the file rather than reuse
        // one left by an earlier test.
        local.delete();

        ViewPDF download = Robolectric.buildActivity(ViewPDF.class, open).setup().get();
        TestSupport.waitFor(() -> name.equals(pdf(download)));
        // The kept file must match the backend's file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/backend/files/" + name).toPath()), Files.readAllBytes(local.toPath()));

        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, CheckNetwork reports offline, so the second open can only
        // show the copy kept on disk.
        shadowOf(network).setActiveNetworkInfo(null);
        ViewPDF again = Robolectric.buildActivity(ViewPDF.class, open).setup().get();
        assertEquals(name, pdf(again));
    }

    @Test
    public void aFailedDownloadShowsAnErrorAndKeepsNoFile() {
        // Built by hand with a name the download cannot fetch, so the failure path runs.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ViewPDF.class)
                .putExtra("file_name", "missing.pdf")
                .putExtra("file_path", backend.url() + "/files/missing.pdf");
        ViewPDF view = Robolectric.buildActivity(ViewPDF.class, open).setup().get();
        TestSupport.waitForSnackbar(view, "Download failed. Please try again");
        // pdf returns null when no document was loaded.
        assertNull(pdf(view));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "LIVEWIRE/missing.pdf").exists());
    }

    @Test
    public void anExpertSessionPlaysAtTheVimeoAddressOfItsLink() throws Exception {
        // The module active for this test only: bought and current, then as it was.
        JsonObject subscription = backend.rows("dlm_subscriptions", "id", "1").get(0);
        // deepCopy keeps the row's values as they were, and the finally block writes bought and
        // valid_till back even if buying or opening throws.
        JsonObject saved = subscription.deepCopy();
        DLM dlm;
        try {
            DlmEndpoints.buy(backend, "1");
            dlm = DlmTest.openFromTile("9840012345");
        } finally {
            subscription.add("bought", saved.get("bought"));
            subscription.add("valid_till", saved.get("valid_till"));
        }
        // dlm_frame1 opens the expert-session list, whose first row must start ViewVideo.
        dlm.findViewById(R.id.dlm_frame1).performClick();
        Intent open = tapFirst(dlm, R.id.recyclerViewES);
        assertEquals(ViewVideo.class.getName(), open.getComponent().getClassName());

        ViewVideo video = Robolectric.buildActivity(ViewVideo.class, open).setup().get();
        assertEquals(open.getStringExtra("title"), ((TextView) video.findViewById(R.id.tb_tv1)).getText().toString());
        // The shadow WebView only records the address, so the test fetches it itself and checks
        // that the served page embeds the unencoded link as a src attribute.
        String address = shadowOf((WebView) video.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(URL.VIMEO + URLEncoder.encode(open.getStringExtra("link"), "UTF-8"), address);
        String page = new String(new java.net.URL(address).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("src=\"" + open.getStringExtra("link") + "\""));
    }

    @Test
    public void aRefusedWebinarRequestAsksToTryAgain() {
        // A record holding only id, student_id, name and student_type "2" is enough for
        // RegisterWebinar to open.
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(
                "[{\"id\":\"99\",\"student_id\":\"LW9999\",\"name\":\"Nobody\",\"student_type\":\"2\"}]");
        RegisterWebinar webinar = Robolectric.buildActivity(RegisterWebinar.class).setup().get();
        webinar.findViewById(R.id.tv_register).performClick();
        // The register tap shows a dialog, and tapping its tv3 leads to the Snackbar the test
        // waits for.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv3).performClick();
        TestSupport.waitForSnackbar(webinar, "Please try again");
    }

    /** Waits for the list's first row and taps it; returns the activity that tap starts. */
    private static Intent tapFirst(Activity activity, int list) {
        TestSupport.waitFor(() -> {
            RecyclerView rows = activity.findViewById(list);
            return rows != null && rows.getChildCount() > 0;
        });
        ((RecyclerView) activity.findViewById(list)).getChildAt(0).findViewById(R.id.lay).performClick();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep its result. getNextStartedActivity consumes
        // each started Intent, so the one caught here is returned rather than read again.
        TestSupport.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The document the PDF view shows (the stand-in names it as its content description). */
    private static CharSequence pdf(ViewPDF view) {
        // The content description names the shown file and is null when nothing was shown, which
        // the failed-download test relies on.
        return view.findViewById(R.id.pdfv).getContentDescription();
    }

}
