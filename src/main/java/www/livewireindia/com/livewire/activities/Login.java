/*
 * Chooses the app's first screen from the session alone; no intent extras are read. A logged-in
 * user is passed to Dashboard and this activity ends before any layout is inflated. Otherwise one
 * of two login fragments fills login_frame, and the header image is sized to the status bar the
 * same way Dashboard does.
 */
package www.livewireindia.com.livewire.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Locale;

import www.livewireindia.com.livewire.R;
import www.livewireindia.com.livewire.fragments.UserLogin;
import www.livewireindia.com.livewire.fragments.VerifyLogin;
import www.livewireindia.com.livewire.helpers.SessionManager;

/**
 * The start. A logged-in session goes straight to Dashboard on its Home page. Otherwise
 * login_frame shows VerifyLogin while a code is awaited, else UserLogin.
 */
public class Login extends AppCompatActivity {
    ImageView login_iv1;
    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locale.setDefault applies to the whole process, so English is already set before
        // Dashboard is started below.
        setLocale();
        session = new SessionManager(this);
        if(session.isLoggedIn()) {
            Intent dash = new Intent(Login.this, Dashboard.class);
            dash.putExtra("page","Home");
            startActivity(dash);
            // finish() removes Login, so back from Dashboard does not return to this screen.
            finish();
            // The return skips setContentView and the fragment setup for an activity that is
            // already finishing.
            return;
        }
        setContentView(R.layout.activity_login);

        //Header
        login_iv1 = findViewById(R.id.login_iv1);
        setheader();
        // Only on first creation: after recreation the fragment manager restores the shown
        // fragment.
        if(savedInstanceState == null) {
            if(session.isLoginVerify()) {
                loadfragment(new VerifyLogin());
            } else {
                loadfragment(new UserLogin());
            }
        }
    }
    /**
     * A plain replace with no back-stack entry. Back on either login fragment falls to the default
     * handling, which ends the activity.
     */
    private void loadfragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.login_frame, fragment);
        fragmentTransaction.commit();
    }
    private void setheader() {

        // Sizes the header image to the status bar height, which shows through the translucent
        // status bar.
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the dimen is missing. No translucent flag is then set, and
        // login_iv1 keeps its layout size.
        if (resourceId > 0) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int result = this.getResources().getDimensionPixelOffset(resourceId);

            //Header
            login_iv1.setVisibility(View.VISIBLE);
            login_iv1.requestLayout();
            login_iv1.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            login_iv1.getLayoutParams().height = result;
        }
    }
    private void setLocale() {
        String languageToLoad  = "en"; // your language
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

}
