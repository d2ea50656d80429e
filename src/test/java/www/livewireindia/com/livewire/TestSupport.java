package www.livewireindia.com.livewire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.app.Activity;
import android.content.Intent;

import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.Gson;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import livewire.backend.Backend;
import livewire.backend.LoginEndpoints;
import www.livewireindia.com.livewire.activities.Dashboard;
import www.livewireindia.com.livewire.helpers.RequestHandler;
import www.livewireindia.com.livewire.helpers.SessionManager;
import www.livewireindia.com.livewire.helpers.URL;

/** What the tests share: the backend replacement the app talks to, and waiting for the app. */
public final class TestSupport {

    private static Backend backend;

    private TestSupport() {
    }

    /**
     * Each test's start: the backend replacement (started once; the app's base address points at
     * it), and the content providers of the manifest created as Android creates them at the
     * app's start (Robolectric leaves that to the test); no Snackbar of the test before.
     */
    public static Backend start() {
        Backend b = backend();
        forgetSnackbars();
        Robolectric.setupContentProvider(PicassoProvider.class, "www.livewireindia.com.livewire.com.squareup.picasso");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "www.livewireindia.com.livewire.firebaseinitprovider");
        return b;
    }

    /** The backend replacement, started once; the app's base address points at it. */
    public static synchronized Backend backend() {
        if (backend == null) {
            try {
                backend = Backend.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("livewire.url", backend.url());
        }
        assertEquals("the app must read the base address after the backend started", backend.url(), URL.URL);
        return backend;
    }

    /**
     * Logs the student with this mobile number in against the backend replacement as VerifyLogin
     * does (code asked, code verified with an empty token, record stored), then opens the
     * Dashboard on Home as VerifyLogin does.
     */
    public static Dashboard logIn(String mobile) {
        RequestHandler rh = new RequestHandler();
        HashMap<String, String> form = new HashMap<>();
        form.put("user_login", mobile);
        form.put("user_login_type", "0");
        assertTrue(rh.sendPostRequest(URL.LOGIN_URL, form).contains("Success"));
        form.put("user_otp", LoginEndpoints.lastCode(backend(), mobile));
        form.put("user_token", "");
        try {
            JSONObject record = new JSONObject(rh.sendPostRequest(URL.VERIFY_URL, form)).getJSONArray("result").getJSONObject(0);
            HashMap<String, String> user = new HashMap<>();
            for (Iterator<String> keys = record.keys(); keys.hasNext(); ) {
                String key = keys.next();
                user.put(key, URLDecoder.decode(record.getString(key), "utf-8"));
            }
            SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
            session.createLoginSession(new Gson().toJson(Collections.singletonList(user)));
            session.createTokenSession("");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Intent home = new Intent(RuntimeEnvironment.getApplication(), Dashboard.class).putExtra("page", "Home");
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, home).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return dashboard;
    }

    /** Runs the main looper until the condition holds (the app's AsyncTasks run on real threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting");
    }

    /**
     * Turns the device while the request that send starts runs, as a user may: the activity is
     * made anew before the request is answered, and the answer comes to the screen that was left.
     */
    public static void turnWhileTheRequestRuns(Activity activity, Runnable send) {
        PausedExecutorService requests = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(requests);
        send.run();
        activity.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowPausedAsyncTask.overrideExecutor(null);
        requests.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits as waitFor does while the app's clock moves on, for what waits on it: Picasso batches
     * its images on a delayed message, and a Snackbar shows and hides on timed messages.
     */
    public static void waitAsTimePasses(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /**
     * Waits until a Snackbar of the activity shows the text, then until it has hidden: Material's
     * SnackbarManager holds a Snackbar shown while another is up only weakly until that one has
     * gone, and a garbage collection in between drops it.
     */
    public static void waitForSnackbar(Activity activity, String text) {
        View screen = activity.getWindow().getDecorView();
        waitAsTimePasses(() -> snackbarShows(screen, text));
        waitAsTimePasses(() -> !snackbarShows(screen, text));
    }

    /**
     * Forgets the Snackbars that SnackbarManager, which outlives a test, keeps of the test before:
     * one left showing stays its current one with its timeout gone, and the next test's first
     * Snackbar would queue behind it.
     */
    private static void forgetSnackbars() {
        try {
            Class<?> manager = Class.forName("com.google.android.material.snackbar.SnackbarManager");
            Method getInstance = manager.getDeclaredMethod("getInstance");
            getInstance.setAccessible(true);
            Object instance = getInstance.invoke(null);
            for (String name : new String[]{"currentSnackbar", "nextSnackbar"}) {
                Field record = manager.getDeclaredField(name);
                record.setAccessible(true);
                record.set(instance, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean snackbarShows(View view, String text) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text
                && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (snackbarShows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The texts of the shown TextViews (buttons and inputs included) under the view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            out.add(text.length() > 0 ? text.toString() : String.valueOf(((TextView) view).getHint()));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
