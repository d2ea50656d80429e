/*
 * Covers what the app shows first. The package's launcher intent must open Login, which shows a
 * three-page slider and an input for the mobile number. When a login session is already stored,
 * Login starts Dashboard on its Home page and finishes itself.
 */
package www.livewireindia.com.livewire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;


import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import www.livewireindia.com.livewire.activities.Dashboard;
import www.livewireindia.com.livewire.activities.Login;
import www.livewireindia.com.livewire.helpers.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void backend() {
        TestSupport.start();
    }

    @Test
    public void theLauncherShowsTheLoginScreen() {
        Context context = RuntimeEnvironment.getApplication();
        // Resolved from the manifest's launcher entry, so this checks the manifest as well as the
        // activity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(Login.class.getName(), launch.getComponent().getClassName());

        Login login = Robolectric.buildActivity(Login.class, launch).setup().get();
        TestSupport.waitFor(() -> login.findViewById(R.id.ul_et) != null);
        ViewPager slider = login.findViewById(R.id.login_vp);
        assertEquals(3, slider.getAdapter().getCount());
        assertEquals("Enter Mobile Number", ((EditText) login.findViewById(R.id.ul_et)).getHint().toString());
    }

    @Test
    public void aLoggedInSessionGoesStraightToTheDashboard() {
        // A record holding only an id is enough for Login to skip its form.
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("[{\"id\":\"1\"}]");

        Login login = Robolectric.buildActivity(Login.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), next.getComponent().getClassName());
        assertEquals("Home", next.getStringExtra("page"));
        // Login finishes, so Back from the Dashboard does not return to it.
        assertTrue(login.isFinishing());
    }
}
