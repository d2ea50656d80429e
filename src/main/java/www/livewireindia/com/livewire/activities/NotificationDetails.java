/*
 * Displays one notification whose subject, date, description and optional image URL arrive as
 * intent extras, and closes at once if the subject is missing or empty. The description becomes
 * plain text that keeps its spacing and line breaks. When an image path is given, Picasso loads
 * the image into a panel that is otherwise hidden. The back arrow and the system back key both
 * leave with the same slide animation. A progress dialog is built and is dismissed on destroy if
 * it is still showing, and getUserDetails fills the profile fields from the saved login session.
 */
package www.livewireindia.com.livewire.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.livewireindia.com.livewire.R;
import www.livewireindia.com.livewire.helpers.SessionManager;

public class NotificationDetails extends AppCompatActivity {

    //Declaration
    Typeface customfont;
    /**
     * Notification values read from the launching intent's extras in onCreate; any of them may be
     * null.
     */
    String aid, subject, description, date, upload_file_path;
    SessionManager session;
    /**
     * Student profile fields, each set by getUserDetails from the first object of the stored login
     * JSON.
     */
    String std_code,pincode,id, student_id, dob, salutation,salutation1, membership_id, qualification, name, f_s_name, upload_image, upload_image_status, house_no, street, city, district, state, mobile, email, landline1, landline, student_type, district_name, state_name;

    //Xml
    LinearLayout lay_noti, lay_back, lay_file;
    ImageView db_iv1, img_file;
    LinearLayout tb_lay1;
    LinearLayout db_back;
    TextView tb_tv1,tv1, tv2, tv3;

    //Progress bar
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLocale();
        setContentView(R.layout.activity_notification_details);

        session = new SessionManager(this);
        customfont= Typeface.createFromAsset(getAssets(),"fonts/Roboto-Regular.ttf");

        //Progressbar start
        dialog = new Dialog(this);
        // The dialog is untitled, transparent and non-cancellable, so once shown it stays until
        // code dismisses it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressbar);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        lay_noti = findViewById(R.id.lay_noti);
        lay_back = findViewById(R.id.lay_back);

        db_back = findViewById(R.id.db_back);
        db_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try
                {
                    // overridePendingTransition is called right after finish so the slide
                    // animation replaces the default exit animation.
                    finish();
                    overridePendingTransition(R.anim.slide_in2, R.anim.slide_out2);
                }
                catch (Exception e){

                }
            }
        });

        tb_lay1 = findViewById(R.id.tb_lay1);

        db_iv1 = findViewById(R.id.db_iv1);

        tb_tv1 = findViewById(R.id.tb_tv1);
        tb_tv1.setTypeface(customfont);
        tb_tv1.setText("Notifications");

        tv1 = findViewById(R.id.tv1);
        tv1.setTypeface(customfont);

        tv2 = findViewById(R.id.tv2);
        tv2.setTypeface(customfont);

        tv3 = findViewById(R.id.tv3);
        tv3.setTypeface(customfont);

        img_file = findViewById(R.id.img_file);
        lay_file = findViewById(R.id.lay_file);

        //Header resize
        setheader();

        Intent iread = getIntent();
        aid = iread.getStringExtra("aid");
        subject= iread.getStringExtra("subject");
        description= iread.getStringExtra("description");
        upload_file_path = iread.getStringExtra("upload_file_path");
        date= iread.getStringExtra("date");

        // With no subject there is nothing to show, so the else branch closes the screen straight
        // away.
        if(subject != null && !subject.equals(""))
        {
            tv1.setText(subject);
            tv2.setText(date);
            // HTML collapses runs of spaces and ignores raw newlines, so they are turned into
            // entities and tags before parsing; for example, "Fee due\n  today" becomes
            // "Fee&nbsp;due<br>&nbsp;&nbsp;today", which parses back to the same line break and
            // spacing, using non-breaking spaces.
            description=description.replace(" ","&nbsp;").replace("\n","<br>");

            Spanned spanned = Html.fromHtml(description);
            // Copying the Spanned's characters into a plain char array drops every styling span
            // and keeps only the text that Html.fromHtml produced.
            char[] charArray = new char[spanned.length()];
            TextUtils.getChars(spanned, 0, spanned.length(), charArray, 0);
            String plainText = new String(charArray);

            tv3.setText(plainText);

            if(upload_file_path != null && !upload_file_path.equals(""))
            {
                lay_file.setVisibility(View.VISIBLE);
                // If the URL fails to load, error() puts the bundled slidera drawable in its
                // place; the panel stays visible either way.
                Picasso.get().load(upload_file_path)
                        .error(R.drawable.slidera)
                        .into(img_file);
            }
            else
            {
                lay_file.setVisibility(View.GONE);
            }

        }
        else
        {
            try
            {
                finish();
                overridePendingTransition(R.anim.slide_in2, R.anim.slide_out2);
            }
            catch (Exception e){

            }
        }
    }

    /**
     * When the platform status-bar dimen exists, the window's status bar becomes translucent and
     * db_iv1 becomes a full-width spacer of that height.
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
     * Sets English as the default locale and on the base context's resources; onCreate calls it
     * before setContentView.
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
        // Dismissing a dialog that is still showing before the window is torn down avoids a
        // leaked-window error.
        if(dialog!=null&&dialog.isShowing())
            dialog.dismiss();
    }

    //Get User Detail from session
    private void getUserDetails()
    {
        try
        {
            // Gson parses the stored "login" string as a generic list; wrapping that list in a
            // JSONArray lets its first map element be read as a JSONObject.
            HashMap<String, String> user = session.getLoginSession();
            String login = user.get("login");
            Gson gson = new Gson();
            ArrayList<String> login_arr = gson.fromJson(login, ArrayList.class);

            JSONArray array = new JSONArray(login_arr);

            // An empty list, or a first element that is not an object, throws JSONException here.
            JSONObject object = array.getJSONObject(0);

            // Each getString throws JSONException on a missing key, so fields read before that key
            // keep their new values and later ones keep their old values.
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
            // Only JSONException is caught, so an unchecked exception from Gson on a malformed
            // login string reaches the caller.
            e.printStackTrace();
        }
    }

}
