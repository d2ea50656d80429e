/*
 * Tests the Profile screen opened from the Dashboard. Online, it fetches the student record again,
 * shows it and stores it as the login record with the updated-profile flag cleared. Offline, it
 * shows the stored record with a snackbar and leaves the flag set. The backend row is edited in
 * place and restored in finally, so seeing the changed value proves the screen read from the
 * server.
 */
package www.livewireindia.com.livewire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import livewire.backend.Backend;
import www.livewireindia.com.livewire.activities.Dashboard;
import www.livewireindia.com.livewire.fragments.HomePageICC;
import www.livewireindia.com.livewire.helpers.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private Backend backend;
    /**
     * SessionManager over the same application context, used to read what the Profile screen
     * stored.
     */
    private SessionManager session;

    @Before
    public void backend() {
        backend = TestSupport.start();
        session = new SessionManager(RuntimeEnvironment.getApplication());
    }

    @Test
    public void profileRefreshesTheRecordFromTheServerAndBackReturnsHome() {
        Dashboard dashboard = TestSupport.logIn("9840023456");
        JsonObject student = backend.rows("students", "mobile", "9840023456").get(0);
        String city = student.get("city").getAsString();
        // The city is changed only on the server, so seeing "Madurai" on screen proves a fresh
        // fetch rather than the record stored at login.
        student.addProperty("city", "Madurai");
        try {
            dashboard.findViewById(R.id.db_pro).performClick();
            TestSupport.waitFor(() -> ((TextView) dashboard.findViewById(R.id.pro_tv7)).getText().toString().contains("Madurai"));
        } finally {
            student.addProperty("city", city);
        }
        // The texts are read after the row is restored; the view still holds the fetched values.
        List<String> texts = TestSupport.texts(dashboard.findViewById(R.id.pro_lay));
        assertEquals("Ms. Divya Raman", texts.get(0));
        assertTrue(texts.contains("Student ID : LW2002"));
        assertTrue(texts.contains("Membership ID : ICC2002"));
        assertTrue(texts.contains("Address : 12, Anna Salai, Madurai, Chennai, Tamil Nadu - 600002"));
        assertTrue(texts.contains("E-mail : divya@student.example"));
        assertEquals("Profile", ((TextView) dashboard.findViewById(R.id.tb_tv1)).getText().toString());
        // Stored as the login record, flag cleared.
        assertTrue(session.getLoginSession().get("login").contains("Madurai"));
        // The flag is cleared after a successful refresh; the offline test sees it still set.
        assertFalse(session.isUpdatedProfile());

        dashboard.findViewById(R.id.db_back).performClick();
        // idle runs the posted main-thread work, so the fragment change from the back tap is done
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.db_frame) instanceof HomePageICC);
        // Back from Profile returns home without setting the exit flag.
        assertFalse(session.isExit());
    }

    @Test
    public void offlineProfileShowsTheStoredRecordAndSaysSo() {
        Dashboard dashboard = TestSupport.logIn("9840012345");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app sees no connection, and the screen falls back to the
        // stored login record.
        shadowOf(cm).setActiveNetworkInfo(null);
        dashboard.findViewById(R.id.db_pro).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> texts = TestSupport.texts(dashboard.findViewById(R.id.pro_lay));
        // This is the other student's record, stored at login with its unchanged city.
        assertEquals("Mr. Arun Kumar", texts.get(0));
        assertTrue(texts.contains("Address : 12, Anna Salai, Chennai, Chennai, Tamil Nadu - 600002"));
        assertTrue(texts.contains("Mobile : 9840012345"));
        TestSupport.waitForSnackbar(dashboard, "No Internet Connection");
        assertTrue(session.isUpdatedProfile());
    }
}
