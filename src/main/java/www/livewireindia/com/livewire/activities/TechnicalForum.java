/*
 * Shows the technical forum as a web page inside the app. onCreate reads id and student_id from
 * the stored login record. showForum then opens URL.DLMFORUM_URL in the WebView with those two
 * values as a form POST. A progress dialog stays up from the start of the load until the page
 * finishes or the WebView reports an error, and an error adds a snackbar on lay_forum saying there
 * is no connection. Back and the toolbar's back button both leave with the same slide animation.
 */
package www.livewireindia.com.livewire.activities;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.livewireindia.com.livewire.R;
import www.livewireindia.com.livewire.helpers.SessionManager;
import www.livewireindia.com.livewire.helpers.URL;

public class TechnicalForum extends AppCompatActivity {

    //Declaration
    Typeface customfont;
    SessionManager session;
    /**
     * Set by getUserDetails before showForum builds the POST body from them.
     */
    String id, student_id;

    //Xml
    LinearLayout lay_forum;
    ImageView db_iv1;
    LinearLayout db_back;
    TextView tb_tv1;
    WebView webview;

    //Progress bar
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLocale();
        setContentView(R.layout.activity_technical_forum);

        session = new SessionManager(this);
        customfont= Typeface.createFromAsset(getAssets(),"fonts/Roboto-Regular.ttf");

        //Progressbar start
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressbar);
        // Not cancellable, so it stays until onPageFinished, onReceivedError or onDestroy closes
        // it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        lay_forum = findViewById(R.id.lay_forum);

        db_back = findViewById(R.id.db_back);
        db_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try
                {
                    finish();
                    overridePendingTransition(R.anim.slide_in2, R.anim.slide_out2);
                }
                catch (Exception e){

                }
            }
        });

        db_iv1 = findViewById(R.id.db_iv1);

        tb_tv1 = findViewById(R.id.tb_tv1);
        tb_tv1.setTypeface(customfont);
        tb_tv1.setText("Technical Forum");

        webview = findViewById(R.id.webview);

        //Header resize
        setheader();

        //Get User Details
        getUserDetails();

        // Must follow getUserDetails, because the POST body is built from the fields it sets.
        showForum();
    }

    private void setheader()
    {
        //Toolbar for lolipop
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the dimen is missing, and the header is then left as the
        // layout sets it.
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
        if(dialog!=null&&dialog.isShowing())
            dialog.dismiss();
    }

    //Get User Detail from session
    private void getUserDetails()
    {
        try
        {
            HashMap<String, String> user = session.getLoginSession();
            String login = user.get("login");
            Gson gson = new Gson();
            ArrayList<String> login_arr = gson.fromJson(login, ArrayList.class);

            JSONArray array = new JSONArray(login_arr);

            JSONObject object = array.getJSONObject(0);

            id = object.getString("id");
            // A missing "student_id" throws after id is already set, and student_id stays null;
            // the POST then carries the text "null".
            student_id = object.getString("student_id");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private void showForum()
    {
        try
        {
            webview.getSettings().setJavaScriptEnabled(true);
            // This older callback is also called on newer versions for errors of the page itself.
            webview.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
                {
                    // Every error, whatever its code, is reported as a lost connection.
                    if(dialog!=null&&dialog.isShowing())
                        dialog.dismiss();
                    final Snackbar snackbar = Snackbar.make(lay_forum, "No Internet Connection", Snackbar.LENGTH_LONG);
                    View snackbarView = snackbar.getView(); // Get the view
                    snackbarView.setBackgroundResource(R.color.dgrey);
                    snackbar.show();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // The isShowing check lets this and onReceivedError both run for one load
                    // without a second dismiss.
                    if(dialog!=null&&dialog.isShowing())
                        dialog.dismiss();
                }
            });

            // The values are concatenated as they are; for example, id 12 and student_id 34 give
            // "id=12&student_id=34".
            String postData = "id="+id+"&student_id="+student_id;

            // Shown before the load starts, so the client callbacks find it showing.
            dialog.show();
            // postUrl sends these bytes as the body of a POST to the forum address; getBytes uses
            // the platform default charset, which is UTF-8 on Android.
            webview.postUrl(URL.DLMFORUM_URL,
                    postData.getBytes());
        }
        catch (Exception e)
        {

        }
    }
}
