/*
 * Shows the screen reached after a failed login, picking its message from a code sent as the
 * "type" string extra. The first button, or the back key, opens Login with a slide animation and
 * closes this screen. The second button opens a fixed web page in whatever app handles
 * ACTION_VIEW. English is forced before the layout is inflated, and a spacer image is sized to the
 * status bar so content drawn under the translucent bar is not hidden.
 */
package www.livewireindia.com.livewire.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import www.livewireindia.com.livewire.R;

public class LoginFailed extends AppCompatActivity {

    //Declaration
    Typeface customfont;
    /**
     * Failure code from the intent: only "2" and "3" get their own messages, and null or any other
     * value gets the details-mismatch text.
     */
    String type;

    //Xml
    LinearLayout loginf_lay, loginf_lay1, loginf_lay2;
    /**
     * Top spacer whose height is set to the status bar height in onCreate.
     */
    ImageView loginf_iv1;
    TextView loginf_tv1, loginf_tv2, loginf_tv3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout's resources resolve under the English
        // configuration.
        setLocale();
        setContentView(R.layout.activity_login_failed);
        customfont= Typeface.createFromAsset(getAssets(),"fonts/Roboto-Regular.ttf");

        type = getIntent().getStringExtra("type");

        loginf_lay = findViewById(R.id.loginf_lay);
        loginf_lay1 = findViewById(R.id.loginf_lay1);
        loginf_lay2 = findViewById(R.id.loginf_lay2);

        loginf_iv1 = findViewById(R.id.loginf_iv1);

        loginf_tv1 = findViewById(R.id.loginf_tv1);
        loginf_tv1.setTypeface(customfont);

        loginf_tv2 = findViewById(R.id.loginf_tv2);
        loginf_tv2.setTypeface(customfont);

        loginf_tv3 = findViewById(R.id.loginf_tv3);
        loginf_tv3.setTypeface(customfont);

        //Toolbar for lolipop
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimen; the window then keeps its
        // normal status bar and the spacer keeps its layout size.
        if (resourceId > 0)
        {
            // With a translucent status bar the layout extends up behind it, so the spacer fills
            // that strip; for example, a 72px status bar gives a full-width spacer 72px high.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int result = getResources().getDimensionPixelOffset(resourceId);
            loginf_iv1.setVisibility(View.VISIBLE);
            loginf_iv1.requestLayout();
            loginf_iv1.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
            loginf_iv1.getLayoutParams().height = result;
        }

        loginf_lay1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try
                {
                    Intent iLogin = new Intent(LoginFailed.this, Login.class);
                    startActivity(iLogin);
                    overridePendingTransition(R.anim.slide_in2, R.anim.slide_out2);
                    // Finishing here means back from Login does not return to this screen.
                    finish();
                }
                catch(Exception e)
                {

                }
            }
        });

        loginf_lay2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try
                {
                    Uri Add = Uri.parse("https://www.learning-centre.example/");
                    Intent in = new Intent(Intent.ACTION_VIEW,Add);
                    // Any exception from startActivity, such as no app able to open the link, is
                    // swallowed, so the tap does nothing.
                    startActivity(in);
                }
                catch(Exception e)
                {

                }
            }
        });

        // The null check comes first so a missing extra reaches the default message instead of
        // throwing.
        if(type != null && type.equals("3"))
        {
            loginf_tv1.setText("SORRY\nServer Issue. Please try again later.\nThank You!");
        }
        else if(type != null && type.equals("2"))
        {
            loginf_tv1.setText("SORRY\nSomething Went Wrong. Please try again later.\nThank You!");
        }
        else
        {
            loginf_tv1.setText("The entered details does not match with our registered details. Kindly contact nearest BRIGHTPATH Centre for course registration.\nThank You!");
        }
    }

    @Override
    public void onBackPressed()
    {
        // super already finishes this activity, and Login is then started explicitly so back leads
        // to the login screen.
        super.onBackPressed();
        try
        {
            Intent iLogin = new Intent(LoginFailed.this, Login.class);
            startActivity(iLogin);
            overridePendingTransition(R.anim.slide_in2, R.anim.slide_out2);
            finish();
        }
        catch(Exception e)
        {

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
}
