/*
 * Shows one placement opening from a list cached in the session and handles the student's actions
 * on it. onCreate reads the intent's "pid" and "type", picks the matching cached list and layout
 * sections, and showPlacement fills the views from the entry whose "pid" matches. A separate flow
 * runs from applyJob, which posts to the server, to applyDialog, which maps the reply to a
 * message; a "Resume" reply can lead through the permission check, file chooser and
 * onActivityResult to uploadPDF. Network steps share the `dialog` progress window and use the ids
 * that getUserDetails loads from the login session.
 */
package www.livewireindia.com.livewire.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.livewireindia.com.livewire.R;
import www.livewireindia.com.livewire.helpers.CheckNetwork;
import www.livewireindia.com.livewire.helpers.FilePath;
import www.livewireindia.com.livewire.helpers.RequestHandler;
import www.livewireindia.com.livewire.helpers.URL;
import www.livewireindia.com.livewire.helpers.SessionManager;

/**
 * Activity whose view fields are bound in onCreate and setTextView, and whose string fields are
 * filled from the intent and from the login session before any request is built.
 */
public class PlacementDetails extends AppCompatActivity {


    /**
     * lay_applied1 to lay_applied4 are four sections whose visibility depends on which list the
     * placement came from; lay_placement anchors the snackbars; db_back closes the screen.
     */
    LinearLayout lay_placement,tb_lay1,lay_back,db_back, lay_applied1,lay_applied2,lay_applied3,lay_applied4;
    /**
     * showPlacement writes text into tv1 to tv3, the odd-numbered views from tv5 to tv31, and
     * tv32; the rest only get the font in setTextView.
     */
    TextView tb_tv1, tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9, tv10, tv11, tv12, tv13, tv14, tv15, tv16, tv17, tv18, tv19, tv20, tv21, tv22, tv23;
    TextView tv24, tv25, tv26, tv27, tv28, tv29, tv30, tv31, tv32;
    /**
     * db_iv1 is sized to the status bar height in setheader; img1 receives the company logo
     * through Picasso.
     */
    ImageView db_iv1,img1;

    /**
     * btn1 is hidden in onCreate; btn1 and btn2 both open the contact-centre dialog; btn3 and btn4
     * only get the font here.
     */
    Button btn1,btn2,btn3,btn4;

    /**
     * Loaded once in onCreate and applied to every text view, button and dialog text, so it must
     * exist before setTextView or any dialog is built.
     */
    Typeface customfont;

    /**
     * Request code that onActivityResult matches to recognise the PDF chooser's result.
     */
    private int PICK_PDF_REQUEST = 4;

    /**
     * Request code that onRequestPermissionsResult matches to recognise the storage permission
     * result.
     */
    private static final int PERMISSION_REQUEST_CODE = 444;
    /**
     * In this multi-variable declaration only resume_status has an initializer ("0"); every other
     * field stays null until onCreate or getUserDetails assigns it.
     */
    String pid, id, student_id, dob, f_s_name, salutation, salutation1,upload_image,upload_image_status,student_type,membership_id,type,
           house_no, street, city, district, district_name, state, state_name, pincode, landline,landline1, email, std_code, mobile, qualification, name, resume_status = "0";



    /**
     * Shared progress window, created in onCreate and recreated by the null checks in the upload
     * and apply callbacks, then dismissed when each request ends and in onDestroy.
     */
    Dialog dialog;

    /**
     * Source of the cached JSON strings for the login record and for the current, previous and
     * applied placement lists.
     */
    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is forced before setContentView so the layout inflates with English
        // resources.
        setLocale();
        setContentView(R.layout.activity_placement_details);
        session = new SessionManager(this);
        // The font must be loaded before setTextView and the button styling below use it.
        customfont= Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        // The progress window is made non-cancelable so the user cannot dismiss it while a request
        // is still running.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressbar);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);


        lay_placement  = findViewById(R.id.lay_placement);
        lay_back = findViewById(R.id.lay_back);
        db_back = findViewById(R.id.db_back);
        // The back arrow uses the same finish-then-animate sequence as onBackPressed; the slide
        // pair is the reverse of the one used to open Dashboard.
        db_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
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

        lay_applied1 =findViewById(R.id.lay_applied1);
        lay_applied2 =findViewById(R.id.lay_applied2);
        lay_applied3 =findViewById(R.id.lay_applied3);
        lay_applied4 =findViewById(R.id.lay_applied4);
        img1 = findViewById(R.id.img1);
        btn1 = findViewById(R.id.btn1);
        btn1.setTypeface(customfont);
        btn2 = findViewById(R.id.btn2);
        btn2.setTypeface(customfont);
        btn3 = findViewById(R.id.btn3);
        btn3.setTypeface(customfont);
        btn4 = findViewById(R.id.btn4);
        btn4.setTypeface(customfont);

        // setTextView needs customfont, and setheader needs db_iv1, both set above.
        setTextView();
        setheader();
        // Must run before any request, since applyJob and uploadPDF send the id, student_id and
        // student_type it loads.
        getUserDetails();
        // pid has to be set before showPlacement, which compares each cached entry's "pid" with
        // this field.
        pid= getIntent().getStringExtra("pid");
        type = getIntent().getStringExtra("type");

        // Gson turns each cached JSON string into a raw list of maps, which the JSONArray
        // constructors in showPlacement and getUserDetails wrap for key lookup.
        Gson gson = new Gson();

        // type "1" reads the "placements1" cache and shows only section 2; for example an intent
        // with type "1" and pid "12" looks up entry "12" in that list.
        if(type !=null && type.equals("1")){

            lay_applied1.setVisibility(View.GONE);
            lay_applied2.setVisibility(View.VISIBLE);
            lay_applied3.setVisibility(View.GONE);
            lay_applied4.setVisibility(View.GONE);
            String json = session.getPlacementsSession().get("placements1");
            ArrayList arrayList = gson.fromJson(json,ArrayList.class);
            showPlacement(arrayList);
        }else if(type!=null && type.equals("2")){

            lay_applied1.setVisibility(View.GONE);
            lay_applied2.setVisibility(View.GONE);
            lay_applied3.setVisibility(View.VISIBLE);
            lay_applied4.setVisibility(View.GONE);
            String json = session.getPlacementsPreviousSession().get("placements2");
            ArrayList arrayList = gson.fromJson(json,ArrayList.class);
            showPlacement(arrayList);
        }else if(type!=null && type.equals("3")){
            lay_applied1.setVisibility(View.VISIBLE);
            lay_applied2.setVisibility(View.GONE);
            lay_applied3.setVisibility(View.GONE);
            lay_applied4.setVisibility(View.VISIBLE);
            String json = session.getPlacementsAppliedSession().get("placementsapplied");
            ArrayList arrayList = gson.fromJson(json,ArrayList.class);
            showPlacement(arrayList);
        }else{
            try{
                finish();
                overridePendingTransition(R.anim.slide_in2, R.anim.slide_out2);
            }
            catch (Exception e){
            }
        }

        // btn1 is hidden, but its click handler is still attached in case the view is shown again.
        btn1.setVisibility(View.GONE);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    applycentre();
                }
                catch (Exception e){

                }
            }
        });

        // btn2 opens the same contact-centre dialog as btn1; neither button calls applyJob.
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                   applycentre();
                }
                catch (Exception e){

                }
            }
        });

    }



    /**
     * Binds all 32 text views and sets their font; it has to run after setContentView and before
     * showPlacement writes any text.
     */
    private void setTextView(){
        tv1 = findViewById(R.id.tv1);
        tv1.setTypeface(customfont);
        tv2 = findViewById(R.id.tv2);
        tv2.setTypeface(customfont);
        tv3 = findViewById(R.id.tv3);
        tv3.setTypeface(customfont);
        tv4 = findViewById(R.id.tv4);
        tv4.setTypeface(customfont);
        tv5 = findViewById(R.id.tv5);
        tv5.setTypeface(customfont);
        tv6 = findViewById(R.id.tv6);
        tv6.setTypeface(customfont);
        tv7 = findViewById(R.id.tv7);
        tv7.setTypeface(customfont);
        tv8 = findViewById(R.id.tv8);
        tv8.setTypeface(customfont);
        tv9 = findViewById(R.id.tv9);
        tv9.setTypeface(customfont);
        tv10 = findViewById(R.id.tv10);
        tv10.setTypeface(customfont);
        tv11 = findViewById(R.id.tv11);
        tv11.setTypeface(customfont);
        tv12 = findViewById(R.id.tv12);
        tv12.setTypeface(customfont);
        tv13 = findViewById(R.id.tv13);
        tv13.setTypeface(customfont);
        tv14 = findViewById(R.id.tv14);
        tv14.setTypeface(customfont);
        tv15 = findViewById(R.id.tv15);
        tv15.setTypeface(customfont);
        tv16 = findViewById(R.id.tv16);
        tv16.setTypeface(customfont);
        tv17 = findViewById(R.id.tv17);
        tv17.setTypeface(customfont);
        tv18 = findViewById(R.id.tv18);
        tv18.setTypeface(customfont);
        tv19 = findViewById(R.id.tv19);
        tv19.setTypeface(customfont);
        tv20 = findViewById(R.id.tv20);
        tv20.setTypeface(customfont);
        tv21 = findViewById(R.id.tv21);
        tv21.setTypeface(customfont);
        tv22 = findViewById(R.id.tv22);
        tv22.setTypeface(customfont);
        tv23 = findViewById(R.id.tv23);
        tv23.setTypeface(customfont);
        tv24 = findViewById(R.id.tv24);
        tv24.setTypeface(customfont);
        tv25 = findViewById(R.id.tv25);
        tv25.setTypeface(customfont);
        tv26 = findViewById(R.id.tv26);
        tv26.setTypeface(customfont);
        tv27 = findViewById(R.id.tv27);
        tv27.setTypeface(customfont);
        tv28 = findViewById(R.id.tv28);
        tv28.setTypeface(customfont);
        tv29 = findViewById(R.id.tv29);
        tv29.setTypeface(customfont);
        tv30 = findViewById(R.id.tv30);
        tv30.setTypeface(customfont);
        tv31 = findViewById(R.id.tv31);
        tv31.setTypeface(customfont);
        tv32 = findViewById(R.id.tv32);
        tv32.setTypeface(customfont);
    }
    private void setheader(){
        // getIdentifier returns 0 when the platform has no such dimension, and then the status bar
        // and db_iv1 are left unchanged.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (resourceId > 0) {
            // For example, if the dimension resolves to 72 px, the spacer view below becomes 72 px
            // tall, so the header sits under the translucent status bar instead of behind it.
            statusBarHeight = getResources().getDimensionPixelOffset(resourceId);

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            db_iv1.setVisibility(View.VISIBLE);
            // The sizes are written into the existing layout params object, which the first layout
            // pass reads after onCreate.
            db_iv1.requestLayout();
            db_iv1.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            db_iv1.getLayoutParams().height = statusBarHeight;
        }
    }


    /**
     * Sets English as the process default locale and as the base context's resource configuration,
     * so that strings and formatting do not follow the device language.
     */
    private void setLocale(){
        Locale myLocale = new Locale("en");
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    public void onBackPressed() {
        try{
            // super.onBackPressed already finishes the activity; the explicit finish and the
            // override give it the reverse slide animation.
            super.onBackPressed();
            finish();
            overridePendingTransition(R.anim.slide_in2, R.anim.slide_out2);
        }
        catch (Exception e){
        }
    }

    @Override
    public void onDestroy() {

        // Dismissing the progress window here keeps it from outliving the activity if a request is
        // still running.
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }





    private void getUserDetails(){
        try {
            Gson gson = new Gson();
            // The login cache holds a JSON list whose first element is the user record.
            String json = session.getLoginSession().get("login");
            ArrayList arrayList = gson.fromJson(json,ArrayList.class);
            JSONArray userDetails = new JSONArray(arrayList);
            JSONObject object2 = userDetails.getJSONObject(0);
            // Each getString throws on a missing key; the catch below then leaves that field and
            // every later one null, while the earlier fields keep their values.
            id=object2.getString("id");
            salutation1=object2.getString("salutation1");
            salutation=object2.getString("salutation");
            name=object2.getString("name");
            student_id=object2.getString("student_id");
            dob = object2.getString("dob");
            qualification = object2.getString("qualification");
            f_s_name = object2.getString("f_s_name");
            upload_image = object2.getString("upload_image");
            upload_image_status = object2.getString("upload_image_status");
            house_no = object2.getString("house_no");
            street = object2.getString("street");
            city = object2.getString("city");
            district = object2.getString("district");
            district_name = object2.getString("district_name");
            state = object2.getString("state");
            state_name = object2.getString("state_name");
            pincode = object2.getString("pincode");
            std_code = object2.getString("std_code");
            // The landline field takes the "landline1" key and landline1 takes the "landline" key.
            landline = object2.getString("landline1");
            landline1 = object2.getString("landline");
            mobile = object2.getString("mobile");
            email = object2.getString("email");
            student_type = object2.getString("student_type");
            membership_id = object2.getString("membership_id");

        }
        catch(JSONException e){
            e.printStackTrace();
        }
    }





    /**
     * Scans the cached list for the first entry whose "pid" equals the field pid, copies its
     * values into the views, and shows error type "1" (whose Ok closes the screen) when no entry
     * matches or parsing fails.
     */
    private void showPlacement( ArrayList arrayList){

        // The brace that follows opens a plain block; the list exists only to record whether a
        // matching entry was found.
        final ArrayList placement = new ArrayList<>(); {

            try {
                if (arrayList!= null && !arrayList.isEmpty()) {
                    JSONArray responses = new JSONArray(arrayList);
                    for (int i = 0; i < arrayList.size(); i++) {
                        JSONObject object3 = responses.getJSONObject(i);
                        // The first match wins, and the break below stops the scan, so later
                        // entries with the same pid are ignored.
                        if(object3.getString("pid").equals(pid)){

                            // These locals shadow the fields pid and type; type here is the
                            // entry's own "type" value, not the intent extra.
                            String pid = object3.getString("pid");
                            String subject = object3.getString("subject");
                            String opportunity_no = object3.getString("opportunity_no");
                            String company = object3.getString("company");
                            String company_logo = object3.getString("company_logo");
                            String job_position = object3.getString("job_position");
                            String description = object3.getString("description");
                            String job_location = object3.getString("job_location");
                            String exp = object3.getString("exp");
                            String salary = object3.getString("salary");
                            String key_skills = object3.getString("key_skills");
                            String Qualification = object3.getString("Qualification");
                            String venue = object3.getString("venue");
                            String interview_date = object3.getString("interview_date");
                            String interview_timing = object3.getString("interview_timing");
                            String note = object3.getString("note");
                            String last_date = object3.getString("last_date");
                            String posted_date = object3.getString("posted_date");
                            String status = object3.getString("status");
                            String cr_date = object3.getString("cr_date");
                            String applied = object3.getString("applied");
                            String type = object3.getString("type");

                            // An empty logo string loads the placeholder directly; a logo URL that
                            // fails to load falls back to the same placeholder, and fit() scales
                            // the image to img1's size.
                            if(company_logo.length() < 1){
                                Picasso.get().load(R.drawable.temp).fit().error(R.drawable.temp).into(img1);
                            }else{
                                Picasso.get().load(company_logo).fit().error(R.drawable.temp).into(img1);
                            }

                            // An entry whose own type is "1" and whose applied is "1" switches to
                            // the applied layout (sections 1 and 4), overriding the choice made
                            // from the intent type, for example when intent type "1" opened a
                            // placement already applied for.
                            if (type != null && type.equals("1") && applied.equals("1")){
                                lay_applied1.setVisibility(View.VISIBLE);
                                lay_applied2.setVisibility(View.GONE);
                                lay_applied3.setVisibility(View.GONE);
                                lay_applied4.setVisibility(View.VISIBLE);
                            }


                            // The opportunity number becomes the toolbar title; job_location is
                            // written twice, to tv11 and to tv32.
                            tb_tv1.setText(opportunity_no);
                            tv1.setText(job_position);
                            tv2.setText(company);
                            // For example, exp "2" is shown as "Exp : 2".
                            tv3.setText("Exp : "+exp);
                            tv5.setText(status);
                            tv7.setText(cr_date);
                            tv9.setText(subject);
                            tv11.setText(job_location);
                            tv13.setText(salary);
                            tv15.setText(key_skills);
                            tv17.setText(Qualification);
                            tv19.setText(description);
                            tv21.setText(note);
                            tv23.setText(posted_date);
                            tv25.setText(last_date);
                            tv27.setText(venue);
                            tv29.setText(interview_date);
                            tv31.setText(interview_timing);
                            tv32.setText(job_location);

                            // The map copies every value, but only the list's emptiness is checked
                            // afterwards.
                            Map<String, String> value = new HashMap<>();
                            value.put("pid", pid);
                            value.put("subject", subject);
                            value.put("opportunity_no", opportunity_no);
                            value.put("company", company);
                            value.put("company_logo", company_logo);
                            value.put("job_position", job_position);
                            value.put("description", description);
                            value.put("job_location", job_location);
                            value.put("exp", exp);
                            value.put("salary", salary);
                            value.put("key_skills", key_skills);
                            value.put("Qualification", Qualification);
                            value.put("venue", venue);
                            value.put("interview_date", interview_date);
                            value.put("interview_timing", interview_timing);
                            value.put("note", note);
                            value.put("last_date", last_date);
                            value.put("posted_date", posted_date);
                            value.put("status", status);
                            value.put("cr_date", cr_date);
                            value.put("applied", applied);
                            value.put("type", type);

                            placement.add(value);
                            break;
                        }
                    }


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Reached with an empty list when the cache was null or empty, when no pid matched, or
            // when a missing key threw; for example, pid "99" that is not in the list shows the
            // generic error.
            if (placement.isEmpty()) {
                showError("1");
            }
        }
    }








/* Storage permissions needed to pick a .pdf resume for upload */
    private boolean checkPermissions() {
        // Both read and write storage must be granted; if either is missing the result is false,
        // and requestPermission asks for both again.
        int in = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int out = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return in== PackageManager.PERMISSION_GRANTED &&
                out== PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission(){
        // Both permissions go out in one request, and the answer arrives in
        // onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE ,
                Manifest.permission.WRITE_EXTERNAL_STORAGE }, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the storage request is handled here; results under other codes are ignored.
        if(requestCode == PERMISSION_REQUEST_CODE)
        {
            // The result array can be empty when the request is interrupted, and then nothing
            // happens.
            if (grantResults.length> 0) {
                boolean readAccepted = grantResults[0]== PackageManager.PERMISSION_GRANTED;
                // Index 1 holds the write result because requestPermission lists write storage
                // second.
                boolean write = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                if (readAccepted && write) {
                    // Permission alone is not enough: the chooser only opens while a network
                    // connection is available, since the chosen file is uploaded straight away.
                    if(CheckNetwork.isInternetAvailable(PlacementDetails.this)) //returns true if internet available
                    {
                        // The chooser is launched first; the snackbar is then shown on this
                        // activity behind it.
                        showFileChooser();

                        final Snackbar snackbar = Snackbar.make(lay_placement, "Permissions Granted.", Snackbar.LENGTH_LONG);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundResource( R.color.dgrey);
                        snackbar.show();
                    }
                    else
                    {
                        final Snackbar snackbar = Snackbar.make(lay_placement, "No Internet Connection", Snackbar.LENGTH_LONG);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundResource( R.color.dgrey);
                        snackbar.show();
                    }
                }
                else {
                    final Snackbar snackbar = Snackbar.make(lay_placement, "Permissions Denied.", Snackbar.LENGTH_LONG);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundResource( R.color.dgrey);
                    snackbar.show();

                    // shouldShowRequestPermissionRationale is only called on API 23 and above;
                    // when it returns false, only the "Permissions Denied." snackbar is shown.
                    if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)){
                            // Ok asks for both permissions again with the same code, so its answer
                            // comes back through this method.
                            showMessageOKCancel("You need to allow access to the permission.",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
                                                ActivityCompat.requestPermissions(PlacementDetails.this, new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE,
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE }, PERMISSION_REQUEST_CODE);

                                            }
                                        }
                                    });
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a two-button alert; Cancel has no listener, so it only closes the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(PlacementDetails.this)
                .setMessage(message)
                .setPositiveButton("Ok", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }


    /**
     * Opens a chooser limited to PDF content; the picked item comes back to onActivityResult under
     * PICK_PDF_REQUEST.
     */
    private void showFileChooser() {


        Intent intent = new Intent();
        intent.setType("application/pdf");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), PICK_PDF_REQUEST);
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled chooser or a result without a URI does nothing, so the screen stays as it
        // was.
        if (requestCode == PICK_PDF_REQUEST && resultCode == AppCompatActivity.RESULT_OK
                && data != null && data.getData() != null) {
            Uri uri = data.getData();
            // FilePath.getPath turns the content URI into a file path for the upload library; a
            // null path gets error type "2", which asks the user to move the file to internal
            // storage.
            String path = FilePath.getPath(this,uri);
            if(path == null){
                showError("2");
            }else{
                uploadPDF(path);
            }
        }
    }

    /**
     * Shows a one-button message picked by code: "4" reports a successful upload, "2" reports an
     * unreadable file path, and any other code shows the generic error.
     */
    private void showError(final String type){
        final Dialog dialog1 = new Dialog(this);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setContentView(R.layout.message);
        dialog1.setCancelable(false);
        dialog1.setCanceledOnTouchOutside(false);

        TextView tv1 = dialog1.findViewById(R.id.tv1);
        tv1.setTypeface(customfont);
        TextView tv2 = dialog1.findViewById(R.id.tv2);
        tv2.setTypeface(customfont);
        TextView tv3 = dialog1.findViewById(R.id.tv3);
        tv3.setTypeface(customfont);
        TextView tv4 = dialog1.findViewById(R.id.tv4);
        tv4.setTypeface(customfont);

        if(type.equals("4")){

            // tv4 is GONE in every branch, so only the Ok button remains.
            tv4.setVisibility(View.GONE);
            tv1.setText("Upload Success");
            tv2.setText("Your Resume Uploaded Successfully");
            tv3.setText("Ok");
        }else if(type.equals("2")){

            tv4.setVisibility(View.GONE);
            tv1.setText("Something Went Wrong");
            tv2.setText("Please move your .pdf file to internal storage and retry");
            tv3.setText("Ok");
        }else{

            tv4.setVisibility(View.GONE);
            tv1.setText("Something Went Wrong");
            tv2.setText("Please try again after sometime");
            tv3.setText("Ok");
        }




        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    dialog1.dismiss();
                    // Only code "1" closes the screen on Ok; it is used when no placement matched
                    // and when an upload fails, so both leave this activity.
                    if(type.equals("1")){
                        finish();
                        overridePendingTransition(R.anim.slide_in2, R.anim.slide_out2);
                            }
                        }
                catch(Exception e){
                }
            }
        });

        dialog1.show();
    }


    /**
     * Sends the chosen PDF as a multipart request, together with the user ids from getUserDetails,
     * and reports the result through showError.
     */
    private void uploadPDF(String path) {
        try {
            // A random UUID gives each upload its own id within the upload service.
            final String uploadId = UUID.randomUUID().toString();

            new MultipartUploadRequest(this, uploadId, URL.UPLOADPDF_URL)
                    .addFileToUpload(path, "pdf")
                    .addParameter("id", id)
                    .addParameter("student_id", student_id)
                    .addParameter("student_type", student_type).setMaxRetries(0)
                    .setDelegate(new UploadStatusDelegate() {
                        @Override
                        public void onProgress(Context context, UploadInfo uploadInfo) {
                            // The shared window is rebuilt if it is null, and the non-cancelable
                            // flags are set again each time.
                            if (dialog == null) {
                                dialog = new Dialog(PlacementDetails.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialog.setContentView(R.layout.progressbar);
                            }
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            // onProgress fires repeatedly, and calling show() on a window that is
                            // already showing does not open a second one.
                            dialog.show();
                        }

                        @Override
                        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // Code "1" closes the screen once the user taps Ok.
                            showError("1");
                        }

                        @Override
                        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            try {
                                String json = serverResponse.getBodyAsString();
                                // The raw body must contain "Success" before it is parsed as JSON,
                                // and then the "response" value must contain "Success" too; for
                                // example {"response":"Success"} shows code "4", while
                                // {"response":"Failed"} shows code "1" without being parsed.
                                if(json!=null && json.length() > 0){
                                    if (json.contains("Success")) {
                                        JSONObject upload = new JSONObject(json);
                                        String responses = upload.getString("response");
                                        if (responses.contains("Success")) {
                                            showError("4");
                                        } else {
                                            showError("1");
                                        }
                                    }
                                    else
                                    {
                                        showError("1");
                                    }
                                }
                                else
                                {
                                    showError("1");
                                }
                            }
                            catch (JSONException e){

                            }
                        }

                        // A cancelled upload shows no message.
                        @Override
                        public void onCancelled(Context context, UploadInfo uploadInfo) {

                        }
                    }).startUpload();
        } catch (MalformedURLException | FileNotFoundException e1) {
            // These exceptions come from building or starting the request, before any callback
            // runs.
            showError("1");
        }
    }

    /**
     * Posts an application for the current pid in a background task and passes the server's reply
     * to applyDialog; resume_status is sent as given, and applyDialog passes "1" when the user
     * picks Apply Now after a "Resume" reply.
     */
    private void applyJob(final String resume_status){

        // onPreExecute and onPostExecute run on the UI thread around the network call in
        // doInBackground, so the progress window is handled only from the UI thread.
        class ApplyJob extends AsyncTask<String, String, String> {


            RequestHandler rh = new RequestHandler();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (dialog == null) {
                    dialog = new Dialog(PlacementDetails.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.progressbar);
                }
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }

            @Override
            protected void onPostExecute(String s) {

                super.onPostExecute(s);

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // The activity field is reset to "0"; the request itself used the method
                // parameter, which shadows that field inside this class.
                PlacementDetails.this.resume_status = "0";

                try {
                    // Checks run as substring tests in the order Success, Applied, Not Found,
                    // Resume, and the first match wins; for example "Already Applied" maps to
                    // "Applied", and "Resume Not Found" maps to "Not Found".
                    if(s!=null && s.length() > 0){
                        JSONObject placement= new JSONObject(s);
                        String responses = placement.getString("response");
                        if (responses.contains("Success")) {
                            applyDialog("Success");
                        }else if (responses.contains("Applied")) {
                            applyDialog("Applied");
                        }else if (responses.contains("Not Found")) {
                            applyDialog("Not Found");
                        }
                        else if (responses.contains("Resume")) {
                            applyDialog("Resume");
                        }
                        else {
                            applyDialog("Error");
                        }
                    }
                    else
                    {
                        // An empty or null body shows the generic error, as does a body that is
                        // not JSON or lacks "response".
                        applyDialog("Error");
                    }


                }
                catch (JSONException e){
                    // A reply that is not JSON, or has no "response" key, shows the generic error.
                    applyDialog("Error");
                }

            }

            @Override
            protected String doInBackground(String... params) {

                // career_id carries the placement pid; id, student_id and student_type come from
                // getUserDetails.
                HashMap<String, String> data = new HashMap<>();
                data.put("id", id);
                data.put("student_id",student_id);
                data.put("student_type",student_type);
                data.put("career_id", pid);
                data.put("resume_status",resume_status);

                // The reply string, which may be empty, is handed to onPostExecute on the UI
                // thread.
                return rh.sendPostRequest(URL.PLACEMENTSAPPLY_URL, data);
            }
        }

        // A new task is built on each call because an AsyncTask instance can be executed only
        // once.
        ApplyJob ru = new ApplyJob();
        ru.execute();

    }

    /**
     * Maps a reply label to message text and to two flags that the button listeners capture:
     * finalStat1 decides what Ok does, and finalStat2 enables Upload and is the resume_status for
     * a retry.
     */
    private void applyDialog(String type){
        final String finalStat1,finalStat2;

        final Dialog dialog1 = new Dialog(this);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setContentView(R.layout.message);
        dialog1.setCancelable(false);
        dialog1.setCanceledOnTouchOutside(false);

        TextView tv1 = dialog1.findViewById(R.id.tv1);
        tv1.setTypeface(customfont);
        TextView tv2 = dialog1.findViewById(R.id.tv2);
        tv2.setTypeface(customfont);
        TextView tv3 = dialog1.findViewById(R.id.tv3);
        tv3.setTypeface(customfont);
        TextView tv4 = dialog1.findViewById(R.id.tv4);
        tv4.setTypeface(customfont);


        if(type.equals("Success")){
            finalStat1="3";
            finalStat2= "0";
            // INVISIBLE keeps tv4's space in the layout but hides it, so it cannot be tapped; only
            // the "Resume" case makes it visible.
            tv4.setVisibility(View.INVISIBLE);
            tv1.setText("Job Applied");
            tv2.setText("Your Job Application has been Applied Successfully");
            tv3.setText("Ok");
        }else if(type.equals("Applied")){
            finalStat1="0";
            finalStat2= "0";
            tv4.setVisibility(View.INVISIBLE);
            tv1.setText("Already Applied");
            tv2.setText("You had already applied for this job");
            tv3.setText("Ok");
        }else if(type.equals("Not Found")){
            finalStat1="0";
            finalStat2= "0";
            tv4.setVisibility(View.INVISIBLE);
            tv1.setText("Unavailable");
            tv2.setText("This job is unavailable at this moment, Please try again later");
            tv3.setText("Ok");
        }
        else if(type.equals("Resume")){
            // Both flags are "1": Apply Now resends the application with resume_status "1", and
            // Upload starts the resume flow.
            finalStat1="1";
            finalStat2= "1";
            tv4.setVisibility(View.VISIBLE);
            tv1.setText("Upload Resume");
            tv2.setText("Please upload your updated resume or you can click Apply Now to apply without a resume");
            tv3.setText("Apply Now");
            tv4.setText("Upload");
        }
        else{
            finalStat1="0";
            finalStat2= "0";
            tv4.setVisibility(View.INVISIBLE);
            tv1.setText("Something Went Wrong");
            tv2.setText("Please try again after sometime");
            tv3.setText("Ok");
        }

        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    dialog1.dismiss();
                    // "1" retries through applyJob with finalStat2, "3" leaves for Dashboard, and
                    // "0" only closes the dialog.
                    if (finalStat1.equals("1")) {
                        applyJob(finalStat2);
                    } else if (finalStat1.equals("3")) {
                        // This activity finishes before Dashboard is started with the "page" extra
                        // "Placements", so back navigation from there does not return here.
                        finish();
                        session.createExitSession(false);
                        Intent it = new Intent(PlacementDetails.this, Dashboard.class);
                        it.putExtra("page", "Placements");
                        startActivity(it);
                        overridePendingTransition(R.anim.slide_in1, R.anim.slide_out1);
                    }
                }
                catch(Exception e){

                }
            }
        });

        tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    dialog1.dismiss();
                    if (finalStat2.equals("1")) {
                        // Without both permissions, the request is made and its result handler
                        // opens the chooser if the device is online; with them already granted,
                        // the chooser opens directly, with no network check.
                        if (!checkPermissions()) {
                            requestPermission();
                        } else {
                            showFileChooser();
                        }
                    }
                }
                catch(Exception e){

                }
            }
        });


        dialog1.show();

    }
    /**
     * Shows a fixed "Contact Centre" message; tv4 is invisible, so Ok is the only reachable button
     * and it just closes the dialog.
     */
    private void applycentre(){
        try{
            final Dialog dialog1 = new Dialog(this);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog1.setContentView(R.layout.message);
            dialog1.setCancelable(false);
            dialog1.setCanceledOnTouchOutside(false);

            TextView tv1 = dialog1.findViewById(R.id.tv1);
            tv1.setTypeface(customfont);
            TextView tv2 = dialog1.findViewById(R.id.tv2);
            tv2.setTypeface(customfont);
            TextView tv3 = dialog1.findViewById(R.id.tv3);
            tv3.setTypeface(customfont);
            TextView tv4 = dialog1.findViewById(R.id.tv4);
            tv4.setTypeface(customfont);


            tv4.setVisibility(View.INVISIBLE);
            tv1.setText("Contact Centre");
            tv2.setText("Please Contact your centre to apply for this Job.");
            tv3.setText("Ok");


            tv3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        dialog1.dismiss();
                    }
                    catch(Exception e){

                    }
                }
            });
            tv4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        dialog1.dismiss();
                    }
                    catch(Exception e){

                    }
                }
            });


            dialog1.show();
        }
        catch (Exception e){
        }
    }








}
