/*
 * Runs the signed-in area. One frame, db_frame, holds one screen at a time, and every swap is a
 * plain replace that never uses the fragment back stack. The exit flag in SessionManager takes the
 * place of that stack: opening a screen from the menu or from the Placements extra sets the flag,
 * loading the home page clears it, and onBackPressed reads it to choose between going home and
 * finishing. The home page depends on student_type, which is read from the stored login record in
 * onCreate before any fragment is chosen. A popup menu on tb_lay2 opens the other screens,
 * switches notifications and logs out.
 */
package www.livewireindia.com.livewire.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.livewireindia.com.livewire.R;
import www.livewireindia.com.livewire.fragments.CertificateRequest;
import www.livewireindia.com.livewire.fragments.HomePageICC;
import www.livewireindia.com.livewire.fragments.HomePageICCStudent;
import www.livewireindia.com.livewire.fragments.HomePageStudent;
import www.livewireindia.com.livewire.fragments.PlacementAssistant;
import www.livewireindia.com.livewire.fragments.RequestComplaints;
import www.livewireindia.com.livewire.helpers.SessionManager;

/**
 * Hosts every db_frame screen. The "page" extra picks the first screen: "Placements" opens
 * PlacementAssistant on its applied tab; "Home", any other value or none opens the home page of
 * the login record's student_type.
 */
public class Dashboard extends AppCompatActivity {
    ImageView db_iv1;
    LinearLayout tb_lay2;
    SessionManager session;
    /**
     * Set only by getUserDetails in onCreate. It stays null when the login record can't be read,
     * and then getHomePage returns null.
     */
    String student_type;

    /**
     * Popup item ids, matched in onMenuItemClick. Each id is also passed as the item's order, so
     * the items show in this sequence.
     */
    private static final int MENU_SUPPORT = 1;
    private static final int MENU_CERTIFICATE = 2;
    private static final int MENU_NOTIFICATION = 3;
    private static final int MENU_LOGOUT = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout inflates under the English configuration.
        setLocale();
        setContentView(R.layout.activity_dashboard);
        session = new SessionManager(this);
        // Must run before the page choice below, because getHomePage reads student_type.
        getUserDetails();

        //Header
        db_iv1 = findViewById(R.id.db_iv1);
        setheader();

        //Menu
        tb_lay2 = findViewById(R.id.tb_lay2);
        tb_lay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An exception while building or showing the menu is ignored, and the tap then
                // does nothing.
                try {
                    showMenu();
                } catch (Exception e) {

                }
            }
        });

        // Only on first creation: after recreation the fragment manager restores the shown
        // fragment.
        if(savedInstanceState == null) {
            String page = getIntent().getStringExtra("page");
            if("Placements".equals(page)) {
                // A screen like the one the home tile opens, so back returns to the home page.
                session.createExitSession(true);
                Fragment fragment = new PlacementAssistant();
                Bundle bundle = new Bundle();
                // Tab 2 of PlacementAssistant is the applied list.
                bundle.putString("page", "2");
                fragment.setArguments(bundle);
                loadfragment(fragment);
            } else {
                // Starts with the flag cleared, so the first back press on the home page finishes
                // the activity.
                session.createExitSession(false);
                Fragment fragment = getHomePage();
                // When student_type is not 1, 2 or 3, the frame stays empty.
                if(fragment != null) {
                    loadfragment(fragment);
                }
            }
        }
    }
    /**
     * Replaces whatever db_frame holds, with no animation and no back-stack entry. It is called
     * only from onCreate, for the first screen.
     */
    private void loadfragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.db_frame, fragment);
        fragmentTransaction.commit();
    }
    /**
     * Swaps the home page back in, as the screens' own back does.
     */
    private void loadfragment1(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // slide_in2 animates the fragment coming in and slide_out2 the one going out.
        fragmentTransaction.setCustomAnimations(R.anim.slide_in2, R.anim.slide_out2);
        fragmentTransaction.replace(R.id.db_frame, fragment);
        fragmentTransaction.commit();
    }
    /**
     * Opens a screen from the menu, as the home tiles do.
     */
    private void loadfragment2(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in1, R.anim.slide_out1);
        fragmentTransaction.replace(R.id.db_frame, fragment);
        fragmentTransaction.commit();
    }
    /**
     * The home page of student_type "1", "2" or "3"; null for any other value.
     */
    private Fragment getHomePage() {
        if("1".equals(student_type)) {
            return new HomePageStudent();
        } else if("2".equals(student_type)) {
            return new HomePageICC();
        } else if("3".equals(student_type)) {
            return new HomePageICCStudent();
        }
        return null;
    }
    /**
     * Gson turns the saved string into a list, and JSONArray wraps it so its first element can be
     * read as a JSONObject. An empty list or a record without student_type throws JSONException,
     * which is logged, and student_type stays null.
     */
    private void getUserDetails() {
        try {
            Gson gson = new Gson();
            String value = session.getLoginSession().get("login");
            ArrayList<String> list = gson.fromJson(value, ArrayList.class);
            JSONArray jsonArray = new JSONArray(list);
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            student_type = jsonObject.getString("student_type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * The home-state menu: Support, Certificate Request, the notifications switch and Logout.
     */
    private void showMenu() {
        // The menu is built anew on each tap, so the notification check mark always shows the
        // session's current value.
        PopupMenu popupMenu = new PopupMenu(Dashboard.this, tb_lay2);
        Menu menu = popupMenu.getMenu();
        menu.add(Menu.NONE, MENU_SUPPORT, 1, "Support");
        menu.add(Menu.NONE, MENU_CERTIFICATE, 2, "Certificate Request");
        menu.add(Menu.NONE, MENU_NOTIFICATION, 3, "Notifications")
                .setCheckable(true)
                .setChecked(session.isNotificationOn());
        menu.add(Menu.NONE, MENU_LOGOUT, 4, "Logout");
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                try {
                    switch (item.getItemId()) {
                        case MENU_SUPPORT:
                            // The flag is set before the swap so that back returns to the home
                            // page instead of finishing.
                            session.createExitSession(true);
                            loadfragment2(new RequestComplaints());
                            break;
                        case MENU_CERTIFICATE:
                            session.createExitSession(true);
                            loadfragment2(new CertificateRequest());
                            break;
                        case MENU_NOTIFICATION:
                            // Stores the opposite of the current value. The check mark is not
                            // updated here, but the next menu build reads the new value.
                            session.createSetNotificationSession(!session.isNotificationOn());
                            break;
                        case MENU_LOGOUT:
                            session.logoutUser();
                            finish();
                            break;
                    }
                } catch (Exception e) {

                }
                // Returns true for every id, unknown ones included, so the click always counts as
                // handled.
                return true;
            }
        });
        popupMenu.show();
    }
    private void setheader() {

        // Sizes the header image to the status bar height, which shows through the translucent
        // status bar.
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimen. Neither the translucent
        // flag nor the header size is then set, and the image keeps its layout values.
        if (resourceId > 0) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int result = this.getResources().getDimensionPixelOffset(resourceId);

            //Header
            db_iv1.setVisibility(View.VISIBLE);
            // The layout pass requested here runs after onCreate returns, so it picks up the width
            // and height set below.
            db_iv1.requestLayout();
            db_iv1.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            db_iv1.getLayoutParams().height = result;
        }
    }
    /**
     * Forces English on the base context's resources and as the process-wide default locale,
     * whatever the device language.
     */
    private void setLocale() {
        String languageToLoad  = "en"; // your language
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }
    /**
     * When the exit flag is set (a screen is shown), it clears the flag and slides the home page
     * back in. Otherwise it leaves.
     */
    @Override
    public void onBackPressed() {
        // Any exception here is ignored, and the press then does nothing.
        try {
            if(session.isExit()){
                session.createExitSession(false);
                // If student_type gives no home page, the flag is still cleared, so the next back
                // press finishes.
                Fragment fragment = getHomePage();
                if(fragment != null) {
                    loadfragment1(fragment);
                }
            }
            else{
                finish();
            }

        } catch (Exception e) {

        }
    }

}
