/*
 * Plays a video in a WebView. The title and link come from the starting Intent, and the title goes
 * into the toolbar. showVideo then loads URL.VIMEO followed by the URL-encoded link. A progress
 * dialog is shown just before loading and is dismissed when the page finishes, when it fails, or
 * in onDestroy. Both the toolbar back button and the system back close the screen with the
 * slide_in2/slide_out2 transition.
 */
package www.livewireindia.com.livewire.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import java.net.URLEncoder;
import java.util.Locale;

import www.livewireindia.com.livewire.R;
import www.livewireindia.com.livewire.helpers.URL;

public class ViewVideo extends AppCompatActivity {

    //Declaration
    Typeface customfont;
    /**
     * Read from the "title" and "link" extras in onCreate; link is only passed on to showVideo.
     */
    String title, link;

    //Xml
    LinearLayout lay_video;
    /**
     * Spacer whose height setheader sets to the status bar height.
     */
    ImageView db_iv1;
    LinearLayout db_back;
    TextView tb_tv1;
    WebView webview;

    //Progress bar
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout is inflated with the English configuration.
        setLocale();
        setContentView(R.layout.activity_view_video);

        customfont= Typeface.createFromAsset(getAssets(),"fonts/Roboto-Regular.ttf");

        //Progressbar start
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressbar);
        // With both cancel flags off, neither a back press nor an outside tap closes the dialog;
        // only the page callbacks in showVideo or onDestroy dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        lay_video = findViewById(R.id.lay_video);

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

        webview = findViewById(R.id.webview);

        //Header resize
        setheader();

        // When the "link" extra is missing, link is null and URLEncoder.encode in showVideo throws
        // before dialog.show, so the catch there leaves a blank page and no dialog.
        Intent i = getIntent();
        title = i.getStringExtra("title");
        link = i.getStringExtra("link");

        tb_tv1.setText(title);

        showVideo(link);
    }

    /**
     * When the platform dimen status_bar_height exists (id above 0), the status bar is made
     * translucent and db_iv1 is stretched to full width and given that height in pixels, so the
     * toolbar sits below the status bar; for example 24dp at density 3.0 gives 72.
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

    private void setLocale()
    {
        Locale locale = new Locale("en");
        // Changes the default locale of the whole process, not only this screen.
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
            // super.onBackPressed already finishes the activity, so the extra finish has no
            // further effect; overridePendingTransition must follow it to replace the default exit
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
        // Dismissing here keeps a dialog that is still showing from outliving its window when the
        // activity is destroyed mid-load.
        if(dialog!=null&&dialog.isShowing())
            dialog.dismiss();
    }

    private void showVideo(String link)
    {
        try
        {
            webview.getSettings().setJavaScriptEnabled(true);
            webview.setWebChromeClient(new WebChromeClient());
            // This older callback is also called on newer versions for errors of the page itself.
            webview.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
                {
                    if(dialog!=null&&dialog.isShowing())
                        dialog.dismiss();
                    // The Snackbar is anchored to lay_video and shows the same text for any load
                    // error, not only a lost connection.
                    final Snackbar snackbar = Snackbar.make(lay_video, "No Internet Connection", Snackbar.LENGTH_LONG);
                    View snackbarView = snackbar.getView(); // Get the view
                    snackbarView.setBackgroundResource(R.color.dgrey);
                    snackbar.show();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    if(dialog!=null&&dialog.isShowing())
                        dialog.dismiss();
                }
            });

            String address = URL.VIMEO + URLEncoder.encode(link, "UTF-8");
            dialog.show();
            webview.loadUrl(address);
        }
        catch (Exception e)
        {

        }
    }
}
