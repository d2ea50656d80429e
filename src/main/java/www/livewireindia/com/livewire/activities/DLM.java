/*
 * Hosts the DLM_HomePage fragment in dlm_frame under a status-bar-sized header, with the locale
 * forced to English. A DLM exit flag kept in SessionManager decides what back does. When the flag
 * is set, back clears it and slides a fresh DLM_HomePage in. Otherwise back opens Dashboard on its
 * home page and finishes this activity.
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
import www.livewireindia.com.livewire.fragments.DLM_HomePage;
import www.livewireindia.com.livewire.helpers.SessionManager;

public class DLM extends AppCompatActivity {
    ImageView db_iv1;
    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLocale();
        setContentView(R.layout.activity_dlm);
        session = new SessionManager(this);

        //Header
        db_iv1 = findViewById(R.id.db_iv1);
        setheader();
        // Only on a fresh start; on recreation the FragmentManager restores the existing fragment
        // and the exit flag is left as it was.
        if(savedInstanceState == null) {
            // Clears the exit flag so that a back press from the home page leaves for Dashboard.
            session.createDLMExitSession(false);
            Fragment fragment = new DLM_HomePage();
            loadfragment(fragment);
        }


    }
    private void loadfragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.dlm_frame, fragment);
        fragmentTransaction.commit();
    }
    /**
     * Same replacement as loadfragment, plus slide animations; used when back returns to the home
     * page.
     */
    private void loadfragment1(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in2, R.anim.slide_out2);
        fragmentTransaction.replace(R.id.dlm_frame, fragment);
        fragmentTransaction.commit();
    }
    private void setheader() {

        // Sizes db_iv1 to the platform status bar height, when that dimension exists, and makes
        // the status bar translucent.
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int result = this.getResources().getDimensionPixelOffset(resourceId);

            //Header
            db_iv1.setVisibility(View.VISIBLE);
            db_iv1.requestLayout();
            db_iv1.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            db_iv1.getLayoutParams().height = result;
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
    @Override
    public void onBackPressed() {
        try {
            // When the exit flag is set, back resets it and shows a new home page instead of
            // leaving, so the next press goes to Dashboard.
            if(session.isDLMExit()){
                session.createDLMExitSession(false);
                Fragment fragment = new DLM_HomePage();
                loadfragment1(fragment);
            }
            else{
                Intent dash1 = new Intent(DLM.this, Dashboard.class);
                dash1.putExtra("page","Home");
                startActivity(dash1);
                overridePendingTransition(R.anim.slide_in2, R.anim.slide_out2);
                finish();
            }

        } catch (Exception e) {

        }
    }

}
