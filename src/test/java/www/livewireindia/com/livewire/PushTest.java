/*
 * Tests drive MyFirebaseMessagingService the way Firebase would and then read what the
 * NotificationManager holds through Robolectric's shadow. Each delivery builds a data-message
 * Bundle in the server's form, wraps it in a RemoteMessage and passes it to a newly created
 * service. Each test first starts the Backend and then either logs a student in or writes the
 * session itself, so the service reads whichever login and DLM sessions were stored last. The
 * tests check the title, text and opening intent, a picture loaded from the Backend, which student
 * types each message type reaches, the "FCM" field, and the menu switch that turns notifications
 * off.
 */
package www.livewireindia.com.livewire;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

import livewire.backend.Backend;
import www.livewireindia.com.livewire.activities.Dashboard;
import www.livewireindia.com.livewire.helpers.SessionManager;
import www.livewireindia.com.livewire.services.MyFirebaseMessagingService;

/** Push messages: MyFirebaseMessagingService gets a data message as Firebase hands it over. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Kept so that image addresses can be built from the Backend's own URL.
     */
    private Backend backend;

    @Before
    public void backend() {
        backend = TestSupport.start();
    }

    @Test
    public void aDataMessageShowsANotificationThatOpensTheDashboardOnItsPath() {
        TestSupport.logIn("9840012345");
        // Messages for student type "2" go to students of type "1".
        deliver(message("2", "Placements", ""));

        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        assertEquals("New placement", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Acme Structures is hiring", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent recovers the Intent inside the PendingIntent, so its target class and its
        // "page" extra can be checked directly.
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(Dashboard.class.getName(), open.getComponent().getClassName());
        assertEquals("Placements", open.getStringExtra("page"));

        // Nothing is cancelled before this second delivery, so the check below depends on the
        // notification at index 0 now opening "Payments".
        deliver(message("2", "Payments", ""));
        open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals("Payments", open.getStringExtra("page"));
    }

    @Test
    public void aMessageWithAnImageShowsItsPicture() {
        TestSupport.logIn("9840012345");
        // The image field is not empty, so message() also sets image_status to "1", and the
        // service has to fetch this file from the Backend.
        deliver(message("2", "Home", backend.url() + "/files/notice_placement.png"));

        // getBigPicture reads the bitmap set through the notification's big-picture style, and 160
        // by 90 is the size expected for that served file.
        Bitmap picture = shadowOf(notifications().get(0)).getBigPicture();
        assertEquals(160, picture.getWidth());
        assertEquals(90, picture.getHeight());
    }

    @Test
    public void aMessageReachesTheStudentTypesItsTypeMapsTo() {
        // message type, login type, in the DLM: shown or not
        assertReaches("1", "2", false, true);
        // Read from the rows: type 1 reaches login types 2 and 3, type 2 reaches 1 and 3, neither
        // reaches its own type, type 3 reaches type 1 only in the DLM, and type 4 reaches type 2.
        assertReaches("1", "1", false, false);
        assertReaches("2", "1", false, true);
        assertReaches("2", "2", false, false);
        assertReaches("1", "3", false, true);
        assertReaches("2", "3", false, true);
        assertReaches("3", "1", false, false);
        assertReaches("3", "1", true, true);
        assertReaches("4", "2", false, true);

        // The DLM session is not reset here, so the false value from the last assertReaches call
        // still applies.
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.createLoginSession("[{\"student_type\":\"1\"}]");
        manager().cancelAll();
        // A type "2" message to a type "1" student shows by the table above, so the "Failed" value
        // alone is what must keep it hidden.
        Bundle notFromTheServer = message("2", "Home", "");
        notFromTheServer.putString("FCM", "Failed");
        deliver(notFromTheServer);
        assertEquals(0, notifications().size());
    }

    @Test
    public void noNotificationOnceTheyAreTurnedOffInTheMenu() {
        Dashboard dashboard = TestSupport.logIn("9840012345");
        dashboard.findViewById(R.id.tb_lay2).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = menu.getMenu().getItem(2);
        assertEquals("Notifications", item.getTitle().toString());
        // The listener is called directly with the item found by its index, so the test fails if
        // "Notifications" is no longer the third menu entry.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);

        // The same student saw a type "2" message in the first test, so the missing notification
        // is caused only by the menu switch.
        deliver(message("2", "Home", ""));
        assertEquals(0, notifications().size());
    }

    /** Logs a student of the type in (in the DLM or not) and tells whether the message shows. */
    private void assertReaches(String messageType, String loginType, boolean inDLM, boolean shown) {
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.createLoginSession("[{\"student_type\":\"" + loginType + "\"}]");
        session.createDLMSession(inDLM);
        // Clearing first makes the count reflect only this delivery; a failed row names itself,
        // for example "3 to 1 in the DLM".
        manager().cancelAll();
        deliver(message(messageType, "Home", ""));
        assertEquals(messageType + " to " + loginType + (inDLM ? " in the DLM" : ""), shown ? 1 : 0, notifications().size());
    }

    /** A data message of the server's form, for students of the type, opening path. */
    private static Bundle message(String studentType, String path, String image) {
        Bundle data = new Bundle();
        data.putString("from", "1234567890");
        data.putString("FCM", "Success");
        data.putString("title", "New placement");
        data.putString("body", "Acme Structures is hiring");
        data.putString("image", image);
        // Derived from the image field: "" gives "0", and any address gives "1".
        data.putString("image_status", image.isEmpty() ? "0" : "1");
        data.putString("type", "1");
        data.putString("path", path);
        data.putString("student_type", studentType);
        return data;
    }

    /** Hands the message to the manifest's messaging service as Firebase does. */
    private static void deliver(Bundle message) {
        // Built through Robolectric so that the service's onCreate runs before the message
        // arrives, and a new instance is used for each delivery.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(message));
    }

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<Notification> notifications() {
        // Lists the notifications posted and not yet cancelled, which is why cancelAll resets the
        // count.
        return shadowOf(manager()).getAllNotifications();
    }
}
