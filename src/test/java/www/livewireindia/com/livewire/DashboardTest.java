/*
 * Robolectric tests check which fragment Dashboard puts in db_frame for each type of student, and
 * how back moves between tile screens, the home page and leaving the app. They also check what the
 * toolbar menu's entries change in the SessionManager state. The session is a separate
 * SessionManager over the application context, so it reads the same stored state the activity
 * writes. Each test logs in through TestSupport, reads the shown fragment with shown and picks
 * menu entries with choose. The main looper is idled after each step so that fragment transactions
 * have run before anything is read.
 */
package www.livewireindia.com.livewire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import www.livewireindia.com.livewire.activities.Dashboard;
import www.livewireindia.com.livewire.activities.Login;
import www.livewireindia.com.livewire.fragments.CertificateRequest;
import www.livewireindia.com.livewire.fragments.Course;
import www.livewireindia.com.livewire.fragments.HomePageICC;
import www.livewireindia.com.livewire.fragments.HomePageICCStudent;
import www.livewireindia.com.livewire.fragments.HomePageStudent;
import www.livewireindia.com.livewire.fragments.PlacementAssistant;
import www.livewireindia.com.livewire.fragments.RequestComplaints;
import www.livewireindia.com.livewire.fragments.UserLogin;
import www.livewireindia.com.livewire.helpers.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private SessionManager session;

    @Before
    public void backend() {
        TestSupport.start();
        session = new SessionManager(RuntimeEnvironment.getApplication());
    }

    @Test
    public void eachStudentTypeGetsItsHomePage() {
        // Three mobile numbers log in three types of student, and each type gets its own home
        // fragment.
        assertTrue(shown(TestSupport.logIn("9840012345")) instanceof HomePageStudent);
        assertTrue(shown(TestSupport.logIn("9840023456")) instanceof HomePageICC);
        Dashboard dashboard = TestSupport.logIn("9840034567");
        assertTrue(shown(dashboard) instanceof HomePageICCStudent);
        // Home state of the toolbar.
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.db_logo).getVisibility());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.tb_lay2).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.db_back).getVisibility());
    }

    @Test
    public void placementsOpensTheAppliedTabAndBackReturnsHome() {
        // Logging in and finishing leaves a logged-in session, so the Dashboard built next from a
        // plain intent opens directly on the page named in the extra.
        TestSupport.logIn("9840012345").finish();
        Intent placements = new Intent(RuntimeEnvironment.getApplication(), Dashboard.class).putExtra("page", "Placements");
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, placements).setup().get();
        // Idling runs the queued fragment transaction before the shown fragment is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(dashboard) instanceof PlacementAssistant);
        // The Placements page opens the pager on its third tab, index 2.
        assertEquals(2, ((ViewPager) dashboard.findViewById(R.id.pager)).getCurrentItem());

        // Back from placements returns to the home fragment without finishing the activity.
        dashboard.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(dashboard) instanceof HomePageStudent);
        assertFalse(dashboard.isFinishing());
    }

    @Test
    public void backFromATileScreenReturnsHomeAndBackOnHomeLeaves() {
        Dashboard dashboard = TestSupport.logIn("9840012345");
        dashboard.findViewById(R.id.hps_frame1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(dashboard) instanceof Course);

        dashboard.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(dashboard) instanceof HomePageStudent);
        // Back from a tile screen leaves the exit flag off. The next back, on the home page,
        // finishes the activity.
        assertFalse(session.isExit());
        assertFalse(dashboard.isFinishing());

        dashboard.onBackPressed();
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void theMenuOpensSupportAndCertificateRequest() {
        Dashboard dashboard = TestSupport.logIn("9840023456");
        choose(dashboard, "Support");
        assertTrue(shown(dashboard) instanceof RequestComplaints);
        assertEquals("Support", TestSupport.texts(dashboard.findViewById(R.id.tb_lay1)).get(0));
        // Choosing Support sets the exit flag, and the toolbar title reads Support.
        assertTrue(session.isExit());

        // Back to the home page, then the next entry.
        dashboard.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(dashboard) instanceof HomePageICC);
        choose(dashboard, "Certificate Request");
        assertTrue(shown(dashboard) instanceof CertificateRequest);
        assertTrue(session.isExit());
    }

    @Test
    public void theMenuSwitchesNotificationsOffAndOn() {
        Dashboard dashboard = TestSupport.logIn("9840012345");
        // Notifications are switched on first so that the first choose turns them off. The
        // returned item is checked while the session reads off, and the second choose reverses
        // both.
        session.createSetNotificationSession(true);
        assertTrue(choose(dashboard, "Notifications").isChecked());
        assertFalse(session.isNotificationOn());
        assertFalse(choose(dashboard, "Notifications").isChecked());
        assertTrue(session.isNotificationOn());
    }

    @Test
    public void logoutClearsTheSessionAndOpensLogin() {
        Dashboard dashboard = TestSupport.logIn("9840012345");
        choose(dashboard, "Logout");
        // Logout clears the logged-in flag, finishes the dashboard and starts Login, which shows
        // UserLogin in login_frame.
        assertFalse(session.isLoggedIn());
        assertTrue(dashboard.isFinishing());

        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        Login login = Robolectric.buildActivity(Login.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login.isFinishing());
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.login_frame) instanceof UserLogin);
    }

    private static Fragment shown(Dashboard dashboard) {
        // Every Dashboard page tested here sits in db_frame.
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.db_frame);
    }

    /** Opens tb_lay2's menu and picks the entry; returns the entry as the menu showed it. */
    private static MenuItem choose(Dashboard dashboard, String title) {
        dashboard.findViewById(R.id.tb_lay2).performClick();
        // Robolectric keeps the most recent popup, the one tb_lay2 just opened; the showing check
        // fails the test if the click opened none.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(menu).isShowing());
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            if (title.equals(item.getTitle().toString())) {
                // Calls the popup's listener directly with the item, then idles the looper so that
                // any fragment change or activity start has happened before returning.
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
                shadowOf(Looper.getMainLooper()).idle();
                return item;
            }
        }
        // Fails the test, naming the missing title, when no entry matches.
        throw new AssertionError("no menu entry " + title);
    }
}
