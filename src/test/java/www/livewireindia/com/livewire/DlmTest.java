/*
 * Drives the DLM screen under Robolectric against the test backend and checks which panel and
 * buttons the access answer leaves visible for a student who has not bought, one whose access has
 * expired, one who is not offered it, and one who is offline. Each test gets a backend from
 * TestSupport.start, then reaches DLM either through the home tile or a direct Intent. start waits
 * until the loading panel dlm_lay4 is gone before any assertion runs. The backend keeps its rows
 * between tests, so a test that needs a subscription state sets it first. Payment and extension
 * requests are followed through dialogs, the started activity and the requests the backend
 * recorded.
 */
package www.livewireindia.com.livewire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.util.Map;

import livewire.backend.Backend;
import www.livewireindia.com.livewire.activities.DLM;
import www.livewireindia.com.livewire.activities.Dashboard;
import www.livewireindia.com.livewire.activities.PaymentGateway;

/** DLM's access check (dlm_status) and what each answer offers: purchase, extension, nothing. */
@RunWith(RobolectricTestRunner.class)
public class DlmTest {

    /**
     * Reassigned before each test; the tests read and edit its rows and its recorded requests
     * directly.
     */
    private Backend backend;

    @Before
    public void backend() {
        backend = TestSupport.start();
    }

    /** Opens DLM from the home tile of the logged-in student and waits for the access answer. */
    static DLM openFromTile(String mobile) {
        // Logs in through TestSupport, so the tile is clicked on the home page of this student.
        Dashboard dashboard = TestSupport.logIn(mobile);
        dashboard.findViewById(R.id.hps_frame9).performClick();
        // Clicking the tile only queues the DLM intent: next checks that it targets DLM, and start
        // builds that activity, since Robolectric does not launch started activities by itself.
        return start(next(dashboard, DLM.class));
    }

    static DLM start(Intent intent) {
        DLM dlm = Robolectric.buildActivity(DLM.class, intent).setup().get();
        // dlm_lay4 turning GONE marks that the access answer arrived and a panel was chosen;
        // asserting earlier would see the loading state.
        TestSupport.waitFor(() -> dlm.findViewById(R.id.dlm_lay4).getVisibility() == View.GONE);
        return dlm;
    }

    static Intent next(Activity from, Class<?> expected) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each started intent
        // can be read only once; if nothing was started, the null fails at getComponent.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    static boolean shown(Activity activity, int id) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both count as hidden.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String dialogText(int id) {
        // Reads from the latest dialog only, so call it after the dialog under test has opened and
        // before any other dialog opens.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void notBoughtOffersTheCostAndTheStandInGatewayAnswersUnpaid() throws Exception {
        // Backend state persists across tests and DlmScreensTest buys this student.
        backend.rows("dlm_subscriptions", "id", "1").get(0).addProperty("bought", "0");
        DLM dlm = openFromTile("9840012345");
        assertTrue(shown(dlm, R.id.dlm_lay2));
        // For a student who has not bought, the purchase button carries the cost.
        assertEquals("Buy Now at ₹2999", ((TextView) dlm.findViewById(R.id.btn_dlm)).getText().toString());
        assertTrue(!shown(dlm, R.id.dlm_lay1) && !shown(dlm, R.id.btn_mail));

        dlm.findViewById(R.id.btn_dlm).performClick();
        // The gateway is started after an asynchronous step, so the test polls with peek, which
        // leaves the intent queued for next.
        TestSupport.waitFor(() -> shadowOf(dlm).peekNextStartedActivity() != null);
        PaymentGateway pg = Robolectric.buildActivity(PaymentGateway.class, next(dlm, PaymentGateway.class)).setup().get();
        WebView webview = pg.findViewById(R.id.webview);
        String pgUrl = shadowOf(webview).getLastLoadedUrl();
        // The gateway's WebView must load a page under the backend's paygate path.
        assertTrue(pgUrl, pgUrl.startsWith(backend.url() + "/paygate/"));

        // Robolectric's WebView loads nothing: fetch the stand-in page as the WebView would and hand
        // its redirect to the WebView's client.
        HttpURLConnection page = (HttpURLConnection) new java.net.URL(pgUrl).openConnection();
        // Redirects are turned off so that the 302 and its Location header, the address the
        // WebView would be sent to, can be read.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        // Handing the redirect target to onPageStarted lets the activity's own WebViewClient react
        // as it would to a real redirect; here that opens the failure dialog.
        shadowOf(webview).getWebViewClient().onPageStarted(webview, page.getHeaderField("Location"), null);
        assertEquals("Payment Failed", dialogText(R.id.tv1));
        assertEquals("Payment for DLM service failed. Please try again.", dialogText(R.id.tv2));

        // tv3 is the dialog's action button; it starts DLM again, and the rebuilt screen must
        // still offer the purchase.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv3).performClick();
        DLM again = start(next(pg, DLM.class));
        assertTrue(shown(again, R.id.dlm_lay2) && shown(again, R.id.btn_dlm));
        assertTrue(!shown(again, R.id.dlm_lay1));
    }

    @Test
    public void expiredOffersAnExtensionRequest() {
        DLM dlm = openFromTile("9840034567");
        assertTrue(shown(dlm, R.id.dlm_lay2) && !shown(dlm, R.id.dlm_lay1));
        assertEquals(dlm.getString(R.string.dlm9), ((TextView) dlm.findViewById(R.id.tv7_dlm)).getText().toString());
        assertTrue(shown(dlm, R.id.btn_mail) && !shown(dlm, R.id.btn_dlm));

        // Request count before the click, so the extension request is read at this index rather
        // than assumed to be the last one.
        int sent = backend.requests.size();
        dlm.findViewById(R.id.btn_mail).performClick();
        assertEquals("Request Extension", dialogText(R.id.tv1));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv3).performClick();
        TestSupport.waitForSnackbar(dlm, "Request Sent");
        Map<String, String> request = backend.requests.get(sent);
        // The extension request is sent with type 7 and id 3.
        assertEquals("7", request.get("type"));
        assertEquals("3", request.get("id"));

        CoursesTest.proceedAndTurn(dlm, R.id.btn_mail);
    }

    @Test
    public void notOfferedIsUnavailableWithNothingToBuy() {
        TestSupport.logIn("9840023456");
        // A direct Intent, without the tile, is enough, because the login has already set up the
        // session.
        DLM dlm = start(new Intent(RuntimeEnvironment.getApplication(), DLM.class));
        assertTrue(shown(dlm, R.id.dlm_lay2) && !shown(dlm, R.id.dlm_lay1));
        assertEquals(dlm.getString(R.string.dlm8), ((TextView) dlm.findViewById(R.id.tv7_dlm)).getText().toString());
        assertTrue(!shown(dlm, R.id.btn_dlm) && !shown(dlm, R.id.btn_mail));
    }

    @Test
    public void offlineAsksForTheNetworkAndRetryChecksAgain() {
        TestSupport.logIn("9840023456");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the screen takes its offline branch; the earlier NetworkInfo is
        // kept so it can be restored before Retry.
        shadowOf(cm).setActiveNetworkInfo(null);
        DLM dlm = start(new Intent(RuntimeEnvironment.getApplication(), DLM.class));
        assertTrue(shown(dlm, R.id.dlm_lay3));
        assertEquals("No Internet Connection", ((TextView) dlm.findViewById(R.id.tvDLM)).getText().toString());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Retry runs the access check again, now online, and the not-offered panel appears.
        dlm.findViewById(R.id.btnRetry).performClick();
        TestSupport.waitFor(() -> shown(dlm, R.id.dlm_lay2));
        assertEquals(dlm.getString(R.string.dlm8), ((TextView) dlm.findViewById(R.id.tv7_dlm)).getText().toString());
    }
}
