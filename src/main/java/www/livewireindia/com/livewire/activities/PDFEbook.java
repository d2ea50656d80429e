/*
 * Opens one e-book in a WebView by POSTing to a fixed ebook endpoint, for the course and book ids
 * given as intent extras. onCreate forces English, inflates the layout, sizes the status-bar
 * spacer, loads the profile fields from the login session, and then calls showPDF. showPDF shows a
 * loading dialog and sets up the WebView for scripts, zoom and fit-to-width pages. It then
 * installs a client that hides the dialog when a page finishes and shows a snackbar on load
 * errors, and posts the encoded ids. Both dialogs are dismissed in onDestroy if they are still
 * showing.
 */
package www.livewireindia.com.livewire.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.livewireindia.com.livewire.R;
import www.livewireindia.com.livewire.helpers.URL;
import www.livewireindia.com.livewire.helpers.SessionManager;

public class PDFEbook extends AppCompatActivity {

    //Declaration
    Typeface customfont;
    SessionManager session;
    /**
     * Student profile fields set by getUserDetails from the first object of the stored login JSON.
     */
    String std_code,pincode,id, student_id, dob, salutation, salutation1,membership_id, qualification, name, f_s_name, upload_image, upload_image_status, house_no, street, city, district, state, mobile, email, landline1, landline, student_type, district_name, state_name;
    /**
     * Ids from the launching intent, passed unchanged to showPDF; string concatenation there turns
     * a null id into the text "null".
     */
    String course_id, book_id;

    //Xml
    LinearLayout lay_pdf;
    ImageView db_iv1;
    WebView webview;

    //Progress bar
    Dialog dialog;
    /**
     * Loading dialog created in showPDF and dismissed by the WebView client's onPageFinished and
     * by onDestroy.
     */
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLocale();
        setContentView(R.layout.activity_pdfebook);

        session = new SessionManager(this);
        customfont= Typeface.createFromAsset(getAssets(),"fonts/Roboto-Regular.ttf");

        //Progressbar start
        dialog = new Dialog(this);
        // Untitled, transparent and non-cancellable, so once shown it stays until code dismisses
        // it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressbar);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        lay_pdf = findViewById(R.id.lay_pdf);

        db_iv1 = findViewById(R.id.db_iv1);

        webview=findViewById(R.id.webview);

        //Header resize
        setheader();

        //Get User Details
        getUserDetails();

        Intent i = getIntent();

        course_id = i.getStringExtra("course_id");
        book_id = i.getStringExtra("book_id");

        // Called last, so lay_pdf, the snackbar anchor, and the WebView already exist when loading
        // starts.
        showPDF(course_id ,book_id);
    }

    /**
     * When the platform status-bar dimen exists, the status bar becomes translucent and db_iv1
     * becomes a full-width spacer of that height.
     */
    private void setheader()
    {
        //Toolbar for lolipop
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int result = getResources().getDimensionPixelOffset(resourceId);
            db_iv1.setVisibility(View.VISIBLE);
            db_iv1.requestLayout();
            db_iv1.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
            db_iv1.getLayoutParams().height = result;
        }
    }

    /**
     * Must run before setContentView so the layout is inflated under the English configuration.
     */
    private void setLocale()
    {
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

    }

    @Override
    public void onBackPressed()
    {
        try
        {
            // super finishes the activity, and the following calls give that exit the slide
            // animation.
            super.onBackPressed();
            finish();
            overridePendingTransition(R.anim.slide_in2, R.anim.slide_out2);
        }
        catch(Exception e)
        {

        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Each dialog is dismissed only if it exists and is showing, which avoids a leaked-window
        // error when the activity is destroyed mid-load.
        if(dialog!=null&&dialog.isShowing())
            dialog.dismiss();
        if(pd!=null&&pd.isShowing())
            pd.dismiss();
    }

    //Get User Detail from session
    private void getUserDetails()
    {
        try
        {
            // Gson parses the stored "login" string as a generic list; the JSONArray wrapper lets
            // its first map element be read as a JSONObject.
            HashMap<String, String> user = session.getLoginSession();
            String login = user.get("login");
            Gson gson = new Gson();
            ArrayList<String> login_arr = gson.fromJson(login, ArrayList.class);

            JSONArray array = new JSONArray(login_arr);

            JSONObject object = array.getJSONObject(0);

            // Each getString throws JSONException on a missing key, leaving the fields after that
            // key unset.
            id = object.getString("id");
            salutation1 = object.getString("salutation1");
            salutation = object.getString("salutation");
            name = object.getString("name");
            student_id = object.getString("student_id");
            dob = object.getString("dob");
            qualification = object.getString("qualification");
            f_s_name = object.getString("f_s_name");
            upload_image = object.getString("upload_image");
            upload_image_status = object.getString("upload_image_status");
            house_no = object.getString("house_no");
            street = object.getString("street");
            city = object.getString("city");
            district = object.getString("district");
            district_name = object.getString("district_name");
            state = object.getString("state");
            state_name = object.getString("state_name");
            pincode = object.getString("pincode");
            std_code = object.getString("std_code");
            // landline is filled from the "landline1" key and landline1 from the "landline" key.
            landline=object.getString("landline1");
            landline1=object.getString("landline");
            mobile = object.getString("mobile");
            email = object.getString("email");
            student_type = object.getString("student_type");
            membership_id = object.getString("membership_id");
        }
        catch (JSONException e)
        {
            // Only JSONException is caught; an unchecked exception from Gson reaches onCreate.
            e.printStackTrace();
        }
    }

    private void showPDF(String cid, String bid)
    {
        try
        {
            // This indeterminate dialog is shown before any request is made, so it covers the wait
            // until the first onPageFinished.
            pd = ProgressDialog.show(this, null, "Loading Document", true);

            webview=findViewById(R.id.webview);
            webview.getSettings().setJavaScriptEnabled(true);
            // The wide viewport with overview mode scales the page to the screen width, and the
            // built-in zoom controls let the reader pinch to zoom.
            webview.getSettings().setLoadWithOverviewMode(true);
            webview.getSettings().setUseWideViewPort(true);
            webview.getSettings().setBuiltInZoomControls(true);

            // API 23 added the onReceivedError overload that takes a WebResourceRequest, so newer
            // devices get a client that overrides that form and older ones get the int-code form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                webview.setWebViewClient(new WebViewClient() {
                    // This does nothing on newer devices, so pd is shown only once, by showPDF;
                    // the older client shows it again on every page start.
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {

                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // pd is assigned before the client is installed, so it is set whenever
                        // this callback runs.
                        pd.dismiss();
                    }

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                        super.onReceivedError(view, req, rerr);
                        // Every load error is reported as lost connectivity; on API 23+ this
                        // overload also fires for failing sub-resources, not only the main page.
                        final Snackbar snackbar = Snackbar.make(lay_pdf, "No Internet Connection", Snackbar.LENGTH_LONG);
                        View snackbarView = snackbar.getView(); // Get the view
                        snackbarView.setBackgroundResource(R.color.dgrey);
                        snackbar.show();

                    }
                });
            } else
            {
                webview.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
                    {
                        final Snackbar snackbar = Snackbar.make(lay_pdf, "No Internet Connection", Snackbar.LENGTH_LONG);
                        View snackbarView = snackbar.getView(); // Get the view
                        snackbarView.setBackgroundResource(R.color.dgrey);
                        snackbar.show();

                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon)
                    {
                        pd.show();
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        pd.dismiss();
                    }
                });
            }

            // The two ids are joined with "&" and Base64-encoded; for example, course 12 and book
            // 7 give "12&7", which encodes to "MTImNw==", and the DEFAULT flag adds a trailing
            // newline.
            String  eid = Base64.encodeToString((cid+"&"+bid).getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);

            String adata = getResources().getString(R.string.ebookusername);

            // Form-style body with two fields; both values are appended exactly as they are.
            String postData = "username="+adata+"&ebookid="+eid;

            // postUrl sends these bytes as the body of a POST to the endpoint and shows the
            // response; getBytes uses the platform default charset.
            webview.postUrl(URL.EBOOKPDF_URL,
                    postData.getBytes());

        }
        catch (Exception e)
        {

        }
    }
}
