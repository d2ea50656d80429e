/*
 * Robolectric tests walk the seven screens of the DLM activity for a student that setUp marks as
 * bought. Each screen is opened from a DLM home tile and checked through its list, the activity it
 * starts, or the request it sends. PostingWebView records the address and body passed to
 * WebView.postUrl, so the forum and e-book screens are checked by what they post. Helpers from
 * DlmTest (shown, next, dialogText) and CoursesTest.proceedAndTurn read views, started intents and
 * dialogs. Most tests end with backToHome, which requires system back to return to DLM_HomePage
 * with its tiles visible.
 */
package www.livewireindia.com.livewire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static www.livewireindia.com.livewire.DlmTest.dialogText;
import static www.livewireindia.com.livewire.DlmTest.next;
import static www.livewireindia.com.livewire.DlmTest.shown;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;

import livewire.backend.Backend;
import livewire.backend.DlmEndpoints;
import www.livewireindia.com.livewire.activities.DLM;
import www.livewireindia.com.livewire.activities.Dashboard;
import www.livewireindia.com.livewire.activities.PDFEbook;
import www.livewireindia.com.livewire.activities.Quiz;
import www.livewireindia.com.livewire.activities.TechnicalForum;
import www.livewireindia.com.livewire.activities.ViewPDF;
import www.livewireindia.com.livewire.activities.ViewVideo;
import www.livewireindia.com.livewire.fragments.DLM_HomePage;
import www.livewireindia.com.livewire.helpers.URL;

/** The seven DLM screens, for a student the test marks as bought. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DlmScreensTest.PostingWebView.class)
public class DlmScreensTest {

    /** Records what a WebView was asked to post (Robolectric's WebView posts nothing). */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Only the last postUrl call is kept, and both fields stay null until the web view posts.
         */
        String postedUrl;
        byte[] posted;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            postedUrl = url;
            posted = data;
        }
    }

    private Backend backend;
    private DLM dlm;

    @Before
    public void boughtStudentOnDlmHome() {
        backend = TestSupport.start();
        // Student 1 is marked as bought before DLM opens, which the assertion below relies on: the
        // tiles layout shows and the other layout is hidden.
        DlmEndpoints.buy(backend, "1");
        dlm = DlmTest.openFromTile("9840012345");
        assertTrue(shown(dlm, R.id.dlm_lay1) && !shown(dlm, R.id.dlm_lay2));
    }

    /** Clicks the DLM home tile and waits for the screen's list to be filled. */
    private RecyclerView open(int tile, int list) {
        dlm.findViewById(tile).performClick();
        // The condition requires an adapter, at least one row and a dialog that has appeared and
        // then closed. A screen that never shows a dialog would never satisfy it.
        TestSupport.waitFor(() -> {
            RecyclerView rv = dlm.findViewById(list);
            return rv != null && rv.getAdapter() != null && rv.getChildCount() > 0
                    && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing();
        });
        // Looked up again because the list belongs to the screen fragment that was just attached.
        return dlm.findViewById(list);
    }

    /** The system back: DLM_HomePage again, its tiles shown. */
    private void backToHome() {
        dlm.onBackPressed();
        // Holds once the fragment in dlm_frame is DLM_HomePage again and its tile layout is shown.
        TestSupport.waitFor(() -> home() instanceof DLM_HomePage && shown(dlm, R.id.dlm_lay1));
    }

    private Fragment home() {
        return dlm.getSupportFragmentManager().findFragmentById(R.id.dlm_frame);
    }

    @Test
    public void boughtShowsTheTilesAndBackOpensTheDashboardOnHome() {
        // Back on the DLM home page leaves the activity: it starts Dashboard with page Home and
        // finishes.
        dlm.onBackPressed();
        Intent dash = next(dlm, Dashboard.class);
        assertEquals("Home", dash.getStringExtra("page"));
        assertTrue(dlm.isFinishing());
    }

    @Test
    public void expertSessionsListWithThumbnailsAndARowOpensTheVideo() {
        RecyclerView list = open(R.id.dlm_frame1, R.id.recyclerViewES);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(TestSupport.texts(list).contains("Layers, Blocks & Xrefs in Practice"));
        ImageView thumb = list.getChildAt(0).findViewById(R.id.img);
        // The thumbnail arrives over time, hence waitAsTimePasses. The drawable must not be
        // created from the fallback resource, which shows that the fetched thumbnail was set.
        TestSupport.waitAsTimePasses(() -> thumb.getDrawable() != null);
        assertNotEquals("the fallback image", R.drawable.vimeo, shadowOf(thumb.getDrawable()).getCreatedFromResId());

        list.getChildAt(0).findViewById(R.id.lay).performClick();
        // Tapping a row's lay starts ViewVideo with the session's video address in the link extra.
        Intent video = next(dlm, ViewVideo.class);
        assertEquals("https://vimeo.com/100000001", video.getStringExtra("link"));
        backToHome();
    }

    @Test
    public void technicalQuizRunsTheChosenCoursesQuestionsToTheScore() {
        RecyclerView courses = open(R.id.dlm_frame2, R.id.recyclerViewCourse);
        // Index 2 is the third course in list order; selecting it and tapping start launches Quiz.
        View revit = courses.getChildAt(2);
        assertEquals("Revit Architecture", text(revit, R.id.tv1));
        revit.findViewById(R.id.lay1).performClick();
        dlm.findViewById(R.id.btnStart).performClick();
        TestSupport.waitFor(() -> shadowOf(dlm).peekNextStartedActivity() != null);
        // Quiz is built from the started intent so its own screen can be driven.
        Quiz quiz = Robolectric.buildActivity(Quiz.class, next(dlm, Quiz.class)).setup().get();
        assertEquals("In Revit, which element hosts a door?", text(quiz, R.id.tv));

        // lay11 picks an option; after submit, lay11 and lay44 take the asserted backgrounds. Of
        // the two answers picked on lay11, the result counts one: 1/2 in res_tv4 and 1 in res_tv8.
        quiz.findViewById(R.id.lay11).performClick();
        quiz.findViewById(R.id.btnSubmit).performClick();
        assertEquals(R.drawable.button_shape7, background(quiz, R.id.lay11));
        assertEquals(R.drawable.button_shape10, background(quiz, R.id.lay44));
        quiz.findViewById(R.id.btnNext).performClick();
        assertEquals("Which view shows the building cut horizontally at a level?", text(quiz, R.id.tv));
        quiz.findViewById(R.id.lay11).performClick();
        quiz.findViewById(R.id.btnSubmit).performClick();
        assertEquals(R.drawable.button_shape10, background(quiz, R.id.lay11));
        quiz.findViewById(R.id.btnFinish).performClick();
        assertEquals("1/2", text(quiz, R.id.res_tv4));
        assertEquals("1", text(quiz, R.id.res_tv8));
        backToHome();
    }

    @Test
    public void technicalQuizAsksForACourseAndRegisterSendsTheRequest() {
        open(R.id.dlm_frame2, R.id.recyclerViewCourse);
        dlm.findViewById(R.id.btnStart).performClick();
        // Tapping start with no course selected only shows a snackbar.
        TestSupport.waitForSnackbar(dlm, "Please Select a Course");
        // A course without questions (3ds Max, the newest) has no quiz to start.
        RecyclerView courses = dlm.findViewById(R.id.recyclerViewCourse);
        assertEquals("3ds Max", text(courses.getChildAt(0), R.id.tv1));
        courses.getChildAt(0).findViewById(R.id.lay1).performClick();
        dlm.findViewById(R.id.btnStart).performClick();
        // The dialog's title reads Unavailable; tv3 closes it and no activity is started.
        TestSupport.waitFor(() -> "Unavailable".equals(dialogText(R.id.tv1)));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv3).performClick();
        assertNull(shadowOf(dlm).peekNextStartedActivity());

        // Counted before the tap so the register form can be read by index; for example, with two
        // requests recorded it is at index 2.
        int sent = backend.requests.size();
        dlm.findViewById(R.id.btnRegister).performClick();
        assertEquals("Register for Course", dialogText(R.id.tv1));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv3).performClick();
        TestSupport.waitForSnackbar(dlm, "Email Sent, We will contact you soon.");
        // The register form carries type 2 and the bought student's id, 1.
        assertEquals("2", backend.requests.get(sent).get("type"));
        assertEquals("1", backend.requests.get(sent).get("id"));
        backToHome();

        // Reopened because backToHome left the quiz list. The repeat runs while the device turns,
        // and nothing is asserted.
        open(R.id.dlm_frame2, R.id.recyclerViewCourse);
        CoursesTest.proceedAndTurn(dlm, R.id.btnRegister);
    }

    @Test
    public void referenceLinksRowOpensItsLinkInTheBrowser() {
        RecyclerView links = open(R.id.dlm_frame3, R.id.recyclerViewRL);
        // Three links are listed; the second row shows its title, its course and a description.
        assertEquals(3, links.getAdapter().getItemCount());
        assertEquals(List.of("Revit Help: Getting Started", "Revit Architecture", "Autodesk's introduction to modelling buildings in Revit."),
                TestSupport.texts(links.getChildAt(1)));
        links.getChildAt(1).findViewById(R.id.lay).performClick();
        Intent browser = shadowOf(dlm).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Compared as a parsed Uri, the form in which the intent holds its data.
        assertEquals(Uri.parse("https://help.autodesk.com/view/RVT/2024/ENU/"), browser.getData());
        backToHome();
    }

    @Test
    public void labExercisesGroupLinksByCriteriaAndALinkOpensThePdf() {
        RecyclerView groups = open(R.id.dlm_frame4, R.id.recyclerViewLab);
        // Each group row shows its course and then one Link entry per file, and the inner rv holds
        // that group's links.
        assertEquals(List.of("AutoCAD 2D & 3D", "Link 1", "Link 2"), TestSupport.texts(groups.getChildAt(0)));
        assertEquals(List.of("Revit Architecture", "Link 1"), TestSupport.texts(groups.getChildAt(1)));
        RecyclerView labs = groups.getChildAt(1).findViewById(R.id.rv);
        labs.getChildAt(0).findViewById(R.id.lay).performClick();
        Intent pdf = next(dlm, ViewPDF.class);
        // file_path points at the stored file, while file_name differs from it and starts with the
        // student id that the forum post also sends.
        assertEquals(backend.url() + "/files/dlm_lab3.pdf", pdf.getStringExtra("file_path"));
        assertEquals("LW1001_LAB_3.pdf", pdf.getStringExtra("file_name"));
        backToHome();
    }

    @Test
    public void technicalForumPostsTheStudentToTheForumPage() throws Exception {
        dlm.findViewById(R.id.dlm_frame5).performClick();
        // The forum tile starts TechnicalForum, and PostingWebView catches its web view's post.
        TechnicalForum forum = Robolectric.buildActivity(TechnicalForum.class, next(dlm, TechnicalForum.class)).setup().get();
        PostingWebView web = Shadow.extract(forum.findViewById(R.id.webview));
        assertEquals(URL.DLMFORUM_URL, web.postedUrl);
        assertEquals("id=1&student_id=LW1001", new String(web.posted, StandardCharsets.UTF_8));

        // The recorded post is replayed to the backend with HttpURLConnection. This checks that
        // the page the web view would load names the student and carries an HTML-escaped topic.
        HttpURLConnection page = (HttpURLConnection) new java.net.URL(web.postedUrl).openConnection();
        page.setDoOutput(true);
        try (OutputStream out = page.getOutputStream()) {
            out.write(web.posted);
        }
        String html = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("Signed in as Arun Kumar"));
        assertTrue(html, html.contains("STAAD: member offsets &amp; rigid links"));

        forum.onBackPressed();
        // Back finishes the forum activity, and the DLM fragment underneath is still the home
        // page.
        assertTrue(forum.isFinishing());
        assertTrue(home() instanceof DLM_HomePage);
    }

    @Test
    public void interviewQuestionsRowOpensThePdfAndTheIconSavesAndOpensIt() throws Exception {
        RecyclerView rows = open(R.id.dlm_frame6, R.id.recyclerViewIQ);
        assertEquals(List.of("CAD Draughtsman (Civil & Architecture)", "20-05-2025"), TestSupport.texts(rows.getChildAt(0)));
        rows.getChildAt(0).findViewById(R.id.lay).performClick();
        Intent pdf = next(dlm, ViewPDF.class);
        String address = backend.url() + "/files/dlm_iq1.pdf";
        assertEquals(address, pdf.getStringExtra("file_path"));
        assertEquals("LW1001_IQ_1.pdf", pdf.getStringExtra("file_name"));

        // Granted before the save icon is tapped, since the icon writes its file under external
        // storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File saved = new File(Environment.getExternalStorageDirectory(), "LIVEWIRE/LW1001_IQ_1.pdf");
        // Deleted first so the length check reads a file written by this tap.
        saved.delete();
        rows.getChildAt(0).findViewById(R.id.img).performClick();
        TestSupport.waitFor(() -> shadowOf(dlm).peekNextStartedActivity() != null);
        Intent open = shadowOf(dlm).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The icon saves into LIVEWIRE under external storage, names the file after file_name, and
        // opens it as application/pdf through a file Uri.
        assertEquals(Uri.fromFile(saved), open.getData());
        assertEquals("application/pdf", open.getType());
        // The saved length must equal the content length the backend reports for the same address.
        assertEquals(new java.net.URL(address).openConnection().getContentLengthLong(), saved.length());
        backToHome();
    }

    @Test
    public void anInterviewQuestionsDownloadThatFailsSaysSoAndOpensNothing() {
        // getAsJsonObject returns the live fixture row, so a missing file makes the second row's
        // download fail; finally writes back its usual name.
        JsonObject second = backend.table("dlm_interview_questions").get(1).getAsJsonObject();
        second.addProperty("file", "dlm_iq_gone.pdf");
        try {
            RecyclerView rows = open(R.id.dlm_frame6, R.id.recyclerViewIQ);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            rows.getChildAt(1).findViewById(R.id.img).performClick();
            TestSupport.waitForSnackbar(dlm, "Download failed. Please try again");
            // After a failed download no activity is started, so getNextStartedActivity returns
            // null.
            assertNull(shadowOf(dlm).getNextStartedActivity());
        } finally {
            second.addProperty("file", "dlm_iq2.pdf");
        }
    }

    @Test
    public void eBooksRowPostsTheBookRequestToTheEbookServer() {
        RecyclerView books = open(R.id.dlm_frame7, R.id.recyclerViewEB);
        assertEquals(List.of("AutoCAD: 2D Drafting & Annotation", "AutoCAD 2D & 3D"), TestSupport.texts(books.getChildAt(0)));
        books.getChildAt(0).findViewById(R.id.lay).performClick();
        PDFEbook ebook = Robolectric.buildActivity(PDFEbook.class, next(dlm, PDFEbook.class)).setup().get();
        PostingWebView web = Shadow.extract(ebook.findViewById(R.id.webview));
        assertEquals(URL.EBOOKPDF_URL, web.postedUrl);
        // The body is the username string resource followed by an ebookid in Base64. The prefix is
        // checked before the rest is decoded.
        String prefix = "username=" + ebook.getString(R.string.ebookusername) + "&ebookid=";
        String posted = new String(web.posted, StandardCharsets.UTF_8);
        assertTrue(posted, posted.startsWith(prefix));
        // The rest is decoded with flag 0, which is Base64.DEFAULT, and compared as UTF-8 text.
        assertEquals("11&1101", new String(android.util.Base64.decode(posted.substring(prefix.length()), 0), StandardCharsets.UTF_8));

        // Back finishes PDFEbook, after which DLM still has to return to its home page.
        ebook.onBackPressed();
        assertTrue(ebook.isFinishing());
        backToHome();
    }

    private static String text(View a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    private static int background(android.app.Activity a, int id) {
        // Drawables are compared by the resource id Robolectric records as their source.
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }
}
