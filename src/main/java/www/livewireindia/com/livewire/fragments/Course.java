/*
 * Shows the signed-in student's course registrations and lets them ask for new courses or open a
 * bundled notification PDF. onCreateView reads the profile saved in the login session, binds the
 * views, draws whatever course list is already cached in the session, then, if the device is
 * online, starts GetCourse to refresh it. GetCourse passes a successful reply to loadCourse, which
 * stores the list back in the session, and showCourse then redraws from that cache. The register
 * buttons go through sendEmail's confirmation dialog to requestCourse's POST. The PDF button needs
 * both storage permissions, then copies the asset to external storage before launching the viewer.
 * The profile fields and the course_empty flag are shared between the network tasks and the
 * rendering code.
 */
package www.livewireindia.com.livewire.fragments;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.livewireindia.com.livewire.R;
import www.livewireindia.com.livewire.activities.PDFView;
import www.livewireindia.com.livewire.helpers.CheckNetwork;
import www.livewireindia.com.livewire.helpers.RequestHandler;
import www.livewireindia.com.livewire.helpers.URL;
import www.livewireindia.com.livewire.helpers.SessionManager;

/**
 * Course screen fragment; its fields are filled in onCreateView and then read by the click
 * listeners and by the two AsyncTasks.
 */
public class Course extends Fragment {

    /**
     * Root view inflated in onCreateView; setCourse finds every child view through it, so it must
     * be set before setCourse runs.
     */
    View v;
    /**
     * Shared progress dialog: built non-cancelable in onCreateView, made cancelable by GetCourse
     * before showing, and dismissed when GetCourse finishes and again in onDestroy.
     */
    Dialog dialog;
    SessionManager session;
    Typeface customfont;

    /**
     * Profile values copied from the login session by getUserDetails; id, student_id, name and
     * student_type are sent in requests, and student_type also picks the home screen for the back
     * button.
     */
    String id, salutation1,salutation, name, student_id, dob, qualification, f_s_name, upload_image, upload_image_status,
            house_no, street, city, district, state, pincode, std_code, landline, mobile, email, district_name,state_name,landline1,
            membership_id, student_type;

    /**
     * layCourse1 holds the list and layCourse2 the empty state; btnCourse inside the empty state
     * is shown only after the server has answered "Empty".
     */
    LinearLayout course_lay, layCourse1, layCourse2, btnCourse;
    TextView tvCourse;
    Button btnRegister1, btnRegister2, btnRegister3, btnExplore1, btnExplore2;
    RecyclerView recyclerViewCourse;

    /**
     * A new adapter is built on every showCourse call; the layout manager is set once in
     * setCourse.
     */
    RecyclerView.Adapter adapterCourse;
    RecyclerView.LayoutManager lmanagerCourse;

    /**
     * Stays "0" until GetCourse receives a response containing "Empty", then becomes "1" so
     * showCourse reveals btnCourse.
     */
    String course_empty = "0";
    /**
     * Identifies this fragment's storage request when the result comes back in
     * onRequestPermissionsResult.
     */
    private final static int PERMISSION_REQUEST_CODE = 111;

    /**
     * Builds the screen in a fixed order: session and font first, then toolbar, profile, views,
     * cached list, and finally the network refresh.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_course, container, false);

        session = new SessionManager(getActivity());
        customfont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        // Progress dialog with no title and a transparent window, so only the progressbar layout
        // is visible; it cannot be dismissed by back or outside touch here.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressbar);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        //set toolbar
        LinearLayout db_logo = getActivity().findViewById(R.id.db_logo);
        db_logo.setVisibility(View.GONE);
        LinearLayout ll_back = getActivity().findViewById(R.id.db_back);
        ll_back.setVisibility(View.VISIBLE);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Records that the user is not exiting before navigating; student_type "1",
                    // "2" and "3" each open a different home fragment, any other value leaves the
                    // screen as is, and any exception, such as a null student_type, is swallowed
                    // so the press simply does nothing.
                    session.createExitSession(false);
                    if (student_type.equals("1"))
                        loadfragment1(new HomePageStudent());
                    else if (student_type.equals("2"))
                        loadfragment1(new HomePageICC());
                    else if (student_type.equals("3"))
                        loadfragment1(new HomePageICCStudent());
                } catch (Exception e) {
                }
            }
        });
        // Shows the plain title bar (tb_lay1) and hides the alternate one, then titles it "Course"
        // in the custom font.
        LinearLayout lay1 = getActivity().findViewById(R.id.tb_lay1);
        lay1.setVisibility(View.VISIBLE);
        LinearLayout lay2 = getActivity().findViewById(R.id.tb_lay2);
        lay2.setVisibility(View.GONE);
        TextView tv = getActivity().findViewById(R.id.tb_tv1);
        tv.setTypeface(customfont);
        tv.setText("Course");

        //get user details
        getUserDetails();

        //set course
        setCourse();
        // Draws the cached list before the fetch so the screen has content while loading or
        // offline; it depends on setCourse having bound layCourse1, layCourse2 and the
        // RecyclerView.
        showCourse();
        // Only starts the refresh when a connection is available; otherwise a grey snackbar
        // appears and the cached list stays on screen.
        if (CheckNetwork.isInternetAvailable(getActivity())) {
            new GetCourse().execute();
        } else {
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            sbView.setBackgroundResource(R.color.dgrey);
            snackbar.show();
        }

        return v;
    }

    /**
     * The "login" session value is a JSON array string; Gson parses it into a raw ArrayList whose
     * elements are maps, and org.json wraps each map as a JSONObject, so getJSONObject(0) yields
     * the first user record. Any missing key throws JSONException, which is only printed, leaving
     * that field and every later one null.
     */
    private void getUserDetails() {
        try {
            Gson gson = new Gson();
            String json = session.getLoginSession().get("login");
            ArrayList<String> responsearray = gson.fromJson(json, ArrayList.class);
            JSONArray jsonArray = new JSONArray(responsearray);

            JSONObject jsonObject = jsonArray.getJSONObject(0);
            id = jsonObject.getString("id");
            salutation1= jsonObject.getString("salutation1");
            salutation= jsonObject.getString("salutation");
            name = jsonObject.getString("name");
            student_id = jsonObject.getString("student_id");
            dob = jsonObject.getString("dob");
            qualification = jsonObject.getString("qualification");
            f_s_name = jsonObject.getString("f_s_name");
            upload_image = jsonObject.getString("upload_image");
            upload_image_status = jsonObject.getString("upload_image_status");
            house_no = jsonObject.getString("house_no");
            street = jsonObject.getString("street");
            city = jsonObject.getString("city");
            district = jsonObject.getString("district");
            district_name = jsonObject.getString("district_name");
            state = jsonObject.getString("state");
            state_name = jsonObject.getString("state_name");
            pincode = jsonObject.getString("pincode");
            std_code = jsonObject.getString("std_code");
            landline = jsonObject.getString("landline1");
            landline1 = jsonObject.getString("landline");
            mobile = jsonObject.getString("mobile");
            email = jsonObject.getString("email");
            student_type = jsonObject.getString("student_type");
            membership_id = jsonObject.getString("membership_id");
            // Logs only the id, as a check that parsing reached the end.
            Log.i("Response", "id " + id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps this fragment out of the activity's db_frame container with a slide animation; the
     * transaction is not added to the back stack, so the back key does not return here.
     */
    private void loadfragment1(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in2, R.anim.slide_out2);
        transaction.replace(R.id.db_frame, fragment);
        transaction.commit();
    }

    //AsyncTask to Get Course
    class GetCourse extends AsyncTask<String, Void, String> {
        RequestHandler rh = new RequestHandler();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Normally the dialog already exists from onCreateView; it is rebuilt here only when
            // the field is null.
            if (dialog == null) {
                dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.progressbar);
            }
            // Unlike at creation, the user may dismiss the spinner while the list loads;
            // dismissing it does not cancel the request.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            HashMap<String, String> data = new HashMap<>();
            data.put("id", id);
            data.put("student_id", student_id);
            // Runs off the main thread and returns the raw response body, which onPostExecute
            // parses on the main thread.
            return rh.sendPostRequest(URL.COURSE_URL, data);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The spinner is closed before parsing, so it goes away even when the body is null or
            // not valid JSON.
            if (dialog != null) {
                if (dialog.isShowing())
                    dialog.dismiss();
            }
            try {
                // A null or empty body, or a "response" value matching neither check, changes
                // nothing, so the previous cache is shown again. For example, a response of
                // "Error" leaves the earlier list in place.
                if (s != null) {
                    if (s.length() > 0) {
                        JSONObject json = new JSONObject(s);
                        String rs = json.getString("response");
                        if (rs.contains("Success")) {
                            loadCourse(s);
                        } else if (rs.contains("Empty")) {
                            // Storing "" makes Gson return null in showCourse, which leads to the
                            // empty state with btnCourse visible because course_empty is now "1".
                            course_empty = "1";
                            session.createCourseSession("");
                        }
                    }
                }
            } catch (JSONException e) {
            }
            // Placed after the try so the screen is redrawn from the session whether parsing
            // succeeded, failed, or found nothing.
            showCourse();
        }
    }

    /**
     * Turns the "result" array into a list of maps with eight string keys, encodes it with Gson
     * and saves it as the course session, where showCourse reads it back. If any item lacks a key
     * or fails to decode, the whole list is dropped and the previous cache is kept.
     */
    private void loadCourse(String response) {
        try {
            ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("result");

            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                String date = jsonObject.getString("date");
                String date1 = jsonObject.getString("date1");
                String duration = jsonObject.getString("duration");
                String center_name = jsonObject.getString("center_name");
                String software_group_name = jsonObject.getString("software_group_name");
                String criteria_name = jsonObject.getString("criteria_name");
                String book_name = jsonObject.getString("book_name");
                String book_barcode = jsonObject.getString("book_barcode");
                // The text fields arrive URL-encoded; decoding turns "%20" and "+" into spaces, so
                // "Main%20Centre" becomes "Main Centre". date, date1 and duration are stored as
                // received.
                center_name = URLDecoder.decode(center_name, "utf-8");
                software_group_name = URLDecoder.decode(software_group_name, "utf-8");
                criteria_name = URLDecoder.decode(criteria_name, "utf-8");
                book_name = URLDecoder.decode(book_name, "utf-8");
                book_barcode = URLDecoder.decode(book_barcode, "utf-8");

                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("date", date);
                hashMap.put("date1", date1);
                hashMap.put("duration", duration);
                hashMap.put("center_name", center_name);
                hashMap.put("criteria_name", criteria_name);
                hashMap.put("software_group_name", software_group_name);
                hashMap.put("book_name", book_name);
                hashMap.put("book_barcode", book_barcode);
                items.add(hashMap);
            }

            Gson gson = new Gson();
            String json = gson.toJson(items);
            // This replaces the cached list as a whole, so items missing from the new result
            // disappear from the screen.
            session.createCourseSession(json);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }//end loadCourse

    /**
     * Rebuilds the list from the course session, sorts it newest first, and attaches a new
     * RLVCourse adapter; with no entries it shows the empty-state layout instead.
     */
    private void showCourse() {
        try {
            ArrayList<HashMap<String, String>> alNameA = new ArrayList<HashMap<String, String>>();
            Gson gson = new Gson();
            String json = session.getCourseSession().get("course");
            // Null when the session holds "" or nothing, and empty for "[]"; both skip the loop
            // and lead to the empty state.
            ArrayList<String> responsearray = gson.fromJson(json, ArrayList.class);
            if (responsearray != null) {
                if (!responsearray.isEmpty()) {
                    JSONArray jsonArray = new JSONArray(responsearray);
                    for (int i = 0; i < responsearray.size(); i++) {
                        // The stored entries are the maps written by loadCourse, and org.json
                        // wraps each one as a JSONObject so the same key reads work here.
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String date = jsonObject.getString("date");
                        String date1 = jsonObject.getString("date1");
                        String duration = jsonObject.getString("duration");
                        String center_name = jsonObject.getString("center_name");
                        String software_group_name = jsonObject.getString("software_group_name");
                        String criteria_name = jsonObject.getString("criteria_name");
                        String book_name = jsonObject.getString("book_name");
                        String book_barcode = jsonObject.getString("book_barcode");

                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("date", date);
                        hashMap.put("date1", date1);
                        hashMap.put("duration", duration);
                        hashMap.put("center_name", center_name);
                        hashMap.put("criteria_name", criteria_name);
                        hashMap.put("software_group_name", software_group_name);
                        hashMap.put("book_name", book_name);
                        hashMap.put("book_barcode", book_barcode);
                        alNameA.add(hashMap);
                    }//end for loop
                }
            }
            // Exactly one of layCourse1 and layCourse2 is visible after each call.
            if (!alNameA.isEmpty()) {
                layCourse1.setVisibility(View.VISIBLE);
                layCourse2.setVisibility(View.GONE);
                //sort by date, newest first
                Collections.sort(alNameA, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(HashMap<String, String> m1, HashMap<String, String> m2) {
                        int val = 0;
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                            Date time1 = sdf.parse(m1.get("date"));
                            Date time2 = sdf.parse(m2.get("date"));
                            val = time2.compareTo(time1);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            val = m2.get("date").compareTo(m1.get("date"));
                        }
                        return val;
                    }
                });
                // The list is fresh on every call, so a new adapter is created rather than
                // updating the previous one.
                adapterCourse = new RLVCourse(getActivity(), alNameA);
                recyclerViewCourse.setAdapter(adapterCourse);
                adapterCourse.notifyDataSetChanged();
            } else {
                layCourse1.setVisibility(View.GONE);
                layCourse2.setVisibility(View.VISIBLE);
                // An empty cache alone, as on a first offline launch, keeps btnCourse hidden; it
                // appears only after the server explicitly reported no courses.
                if (course_empty.equals("1"))
                    btnCourse.setVisibility(View.VISIBLE);
                else
                    btnCourse.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }//end showCourse


    /**
     * Closes the shared progress dialog so its window does not outlive the fragment if GetCourse
     * is still running.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            if (dialog.isShowing())
                dialog.dismiss();
        }
    }

    /**
     * Binds all views from v, applies the Roboto font, sets up the vertical RecyclerView and
     * attaches the button listeners. It must run after v is inflated and before showCourse uses
     * these views.
     */
    private void setCourse() {
        //layout
        course_lay = v.findViewById(R.id.course_lay);
        layCourse1 = v.findViewById(R.id.layCourse1);
        layCourse2 = v.findViewById(R.id.layCourse2);
        btnCourse = v.findViewById(R.id.btnCourse);
        //text view
        tvCourse = v.findViewById(R.id.tvCourse);
        tvCourse.setTypeface(customfont);
        //buttons
        btnRegister1 = v.findViewById(R.id.btnRegister1);
        btnRegister1.setTypeface(customfont);
        btnRegister2 = v.findViewById(R.id.btnRegister2);
        btnRegister2.setTypeface(customfont);
        btnRegister3 = v.findViewById(R.id.btnRegister3);
        btnRegister3.setTypeface(customfont);
        btnExplore1 = v.findViewById(R.id.btnExplore1);
        btnExplore1.setTypeface(customfont);
        btnExplore2 = v.findViewById(R.id.btnExplore2);
        btnExplore2.setTypeface(customfont);
        //recycler view
        recyclerViewCourse = v.findViewById(R.id.recyclerViewCourse);
        // Declares that content changes do not alter the RecyclerView's own size.
        recyclerViewCourse.setHasFixedSize(true);
        lmanagerCourse = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerViewCourse.setLayoutManager(lmanagerCourse);

        //register
        btnRegister1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    sendEmail("1");
                } catch (Exception e) {
                }
            }
        });
        btnRegister2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    sendEmail("2");
                } catch (Exception e) {
                }
            }
        });
        //open the notification pdf
        btnRegister3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (checkPermissions()) {
                        openPdf("customer_notification.pdf");
                    } else {
                        requestPermission();
                    }
                } catch (Exception e) {
                }
            }
        });
        //explore course
        btnExplore1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String url = "https://www.educentre.example/courses.php";
                    Uri uri = Uri.parse(url);
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(i);
                } catch (Exception e) {
                }
            }
        });
        btnExplore2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String url = "https://www.educentre.example/courses.php";
                    Uri uri = Uri.parse(url);
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(i);
                } catch (Exception e) {
                }
            }
        });

    }//end setCourse

    /**
     * True only when both read and write external-storage permissions are granted; one without the
     * other still triggers a request.
     */
    private boolean checkPermissions() {
        int result = ContextCompat.checkSelfPermission(getActivity(), READ_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(getActivity(), WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        // Calls the fragment's own requestPermissions so the result is delivered to this
        // fragment's onRequestPermissionsResult.
        requestPermissions(new String[]{
                READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE
        }, PERMISSION_REQUEST_CODE);
    }

    /**
     * The grant results come in the order requested, index 0 for read and 1 for write. Both
     * granted opens the PDF; otherwise a "Permissions Denied." snackbar is shown, and an empty
     * result array, as when the request is interrupted, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    boolean readAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writeAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    if (readAccepted && writeAccepted) {
                        openPdf("customer_notification.pdf");
                    } else {
                        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Permissions Denied.", Snackbar.LENGTH_LONG);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundResource(R.color.dgrey);
                        snackbar.show();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // The system returns true only when the user has denied before without
                            // choosing not to be asked again, so after a permanent denial no
                            // dialog appears and only the snackbar remains.
                            if (shouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE)) {
                                showMessageOKCancel("You need to allow access to the permissions to login.",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    requestPermissions(new String[]{
                                                            READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                                                }
                                            }
                                        });
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Two-button alert: "Ok" runs the given listener, and "Cancel" has no listener, so it just
     * closes the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("Ok", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Looks for the PDF in an EDUCENTRE folder on external storage, copies it from the assets if
     * it is absent, and starts PDFView with only the file name as the "pdfName" extra. Any
     * exception is swallowed, so a failure leaves the screen unchanged.
     */
    private void openPdf(String pdfName) {
        try {
            File folder = new File(Environment.getExternalStorageDirectory() +
                    "/EDUCENTRE/" + pdfName);
            // A file that already exists is reused as is; the copy happens only on the first open.
            if (!folder.exists()) {
                CopyAssetsbrochure(pdfName);
            }
            Intent i = new Intent(getActivity(), PDFView.class);
            i.putExtra("pdfName", pdfName);
            startActivity(i);
            getActivity().overridePendingTransition(R.anim.slide_in1, R.anim.slide_out1);
        } catch (Exception e) {
        }
    }

    /**
     * Creates the folder if needed, then scans the top-level asset names for a case-insensitive
     * match and copies the first match to the folder under the asset's own name. With no match
     * nothing is written, and openPdf still starts the viewer.
     */
    private void CopyAssetsbrochure(String pdfName) {
        try {
            File folder = new File(Environment.getExternalStorageDirectory() +
                    "/EDUCENTRE");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            AssetManager assetManager = getActivity().getAssets();
            String[] files = assetManager.list("");
            for (int i = 0; i < files.length; i++) {
                if (files[i].equalsIgnoreCase(pdfName)) {
                    InputStream in = assetManager.open(files[i]);
                    OutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory()
                            + "/EDUCENTRE/" + files[i]);
                    try {
                        copyFile(in, out);
                    } finally {
                        in.close();
                        out.flush();
                        out.close();
                    }
                    // Stops after the first match, so at most one file is copied.
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read; a
     * 2500-byte file goes out as 1024, 1024 and 452. The streams are left open for the caller to
     * close.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }//end copyFile

    /**
     * Adapter over the sorted course maps; each row shows a title line, and its detail section
     * (lay1) can be expanded and collapsed by tapping.
     */
    private class RLVCourse extends RecyclerView.Adapter<RLVCourse.ViewHolder> {
        Context context;
        ArrayList<HashMap<String, String>> alNameA;

        public RLVCourse(Context context, ArrayList<HashMap<String, String>> al_Name) {
            this.context = context;
            this.alNameA = al_Name;
        }

        @Override
        public RLVCourse.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_course1, parent, false);
            return new RLVCourse.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RLVCourse.ViewHolder viewHolder, final int position) {
            // Reads the eight fields that loadCourse stored; date1 is kept in the map but not
            // shown.
            final String date = alNameA.get(position).get("date").toString();
            String duration = alNameA.get(position).get("duration").toString();
            String center_name = alNameA.get(position).get("center_name").toString();
            String criteria_name = alNameA.get(position).get("criteria_name").toString();
            String software_group_name = alNameA.get(position).get("software_group_name").toString();
            String book_name = alNameA.get(position).get("book_name").toString();
            String book_barcode = alNameA.get(position).get("book_barcode").toString();

            // Multiple software groups, books and barcodes arrive separated by ", ", and each is
            // shown on its own line. For example, "A, B" becomes "A" and "B" on two lines.
            if (software_group_name.contains(", ")) {
                software_group_name = software_group_name.replace(", ", "\n");
            }
            if (book_name.contains(", ")) {
                book_name = book_name.replace(", ", "\n");
            }
            if (book_barcode.contains(", ")) {
                book_barcode = book_barcode.replace(", ", "\n");
            }

            // Checked after splitting, so only a value that was empty to begin with gets the
            // placeholder; for example "" becomes the message asking the student to collect
            // courseware from the Centre.
            if (book_name.length() < 1)
                book_name = "Collect your courseware from the Centre";
            if (book_barcode.length() < 1)
                book_barcode = "Collect your courseware from the Centre";

            viewHolder.tv1.setText(criteria_name);
            viewHolder.tv22.setText(software_group_name);
            viewHolder.tv33.setText(center_name);
            viewHolder.tv44.setText(book_name);
            viewHolder.tv55.setText(book_barcode);
            viewHolder.tv6.setText("Reg. Date : " + date);
            viewHolder.tv7.setText("Duration : " + duration);

            // Course titles alternate colour by position: 0, 2, 4 are blue and 1, 3, 5 are red.
            if (position % 2 == 1) {
                viewHolder.tv1.setTextColor(ContextCompat.getColor(getActivity(), R.color.red)); // Set Red Color
            } else {
                viewHolder.tv1.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue)); // Set Blue Color
            }

            // Only the first (newest) course starts expanded with the arrow1 image; every other
            // row starts collapsed with arrow.
            if (position == 0) {
                viewHolder.lay1.setVisibility(View.VISIBLE);
                viewHolder.img.setImageResource(R.drawable.arrow1);
            } else {
                viewHolder.lay1.setVisibility(View.GONE);
                viewHolder.img.setImageResource(R.drawable.arrow);
            }
            //for click text and img
            viewHolder.lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (viewHolder.lay1.getVisibility() == View.VISIBLE) {
                            viewHolder.lay1.setVisibility(View.GONE);
                            viewHolder.img.setImageResource(R.drawable.arrow);
                        } else {
                            viewHolder.lay1.setVisibility(View.VISIBLE);
                            viewHolder.img.setImageResource(R.drawable.arrow1);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return alNameA.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout lay, lay1;
            public ImageView img;
            /**
             * tv2, tv3, tv4 and tv5 are only styled here; onBindViewHolder never sets their text.
             */
            public TextView tv1, tv2, tv22, tv3, tv33, tv4, tv44, tv5, tv55, tv6, tv7;

            public ViewHolder(View v) {
                super(v);
                // Keeps each holder out of the recycled pool, so its views are never rebound to a
                // different position while still carrying another row's expanded state.
                setIsRecyclable(false);
                lay = v.findViewById(R.id.lay);
                lay1 = v.findViewById(R.id.lay1);
                img = v.findViewById(R.id.img);
                tv1 = v.findViewById(R.id.tv1);
                tv1.setTypeface(customfont);
                tv2 = v.findViewById(R.id.tv2);
                tv2.setTypeface(customfont);
                tv22 = v.findViewById(R.id.tv22);
                tv22.setTypeface(customfont);
                tv3 = v.findViewById(R.id.tv3);
                tv3.setTypeface(customfont);
                tv33 = v.findViewById(R.id.tv33);
                tv33.setTypeface(customfont);
                tv4 = v.findViewById(R.id.tv4);
                tv4.setTypeface(customfont);
                tv44 = v.findViewById(R.id.tv44);
                tv44.setTypeface(customfont);
                tv5 = v.findViewById(R.id.tv5);
                tv5.setTypeface(customfont);
                tv55 = v.findViewById(R.id.tv55);
                tv55.setTypeface(customfont);
                tv6 = v.findViewById(R.id.tv6);
                tv6.setTypeface(customfont);
                tv7 = v.findViewById(R.id.tv7);
                tv7.setTypeface(customfont);
            }
        }

    }//end RLVCourse

    /**
     * Online only: shows a confirmation dialog whose title and body depend on type, "1" meaning
     * upgrade or enroll and any other value meaning register. Proceed sends the request through
     * requestCourse and closes the dialog; Cancel only closes it. Offline, a "No Internet
     * Connection" snackbar is shown instead.
     */
    private void sendEmail(final String type) {
        if (CheckNetwork.isInternetAvailable(getActivity())) {
            //show confirmation message
            final Dialog dialog_msg = new Dialog(getActivity());
            dialog_msg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_msg.setContentView(R.layout.message);
            // The dialog cannot be closed by back or an outside touch, so the user must choose
            // Proceed or Cancel.
            dialog_msg.setCancelable(false);
            dialog_msg.setCanceledOnTouchOutside(false);
            TextView tv1 = dialog_msg.findViewById(R.id.tv1);
            tv1.setTypeface(customfont);
            TextView tv2 = dialog_msg.findViewById(R.id.tv2);
            tv2.setTypeface(customfont);
            TextView tv3 = dialog_msg.findViewById(R.id.tv3);
            tv3.setTypeface(customfont);
            tv3.setText("Proceed");
            TextView tv4 = dialog_msg.findViewById(R.id.tv4);
            tv4.setTypeface(customfont);
            tv4.setVisibility(View.VISIBLE);
            tv4.setText("Cancel");
            // Assigned exactly once in each branch, which keeps it effectively final so the
            // Proceed listener can capture it.
            String criteria_name;
            if (type.equals("1")) {
                tv1.setText("Upgrade/Enroll for Course");
                tv2.setText("By clicking Proceed, an email will be sent to EDUCENTRE for Upgrade/Enroll of Course.");
                criteria_name = "Upgrade/Enroll for Course";
            } else {
                tv1.setText("Register for Course");
                tv2.setText("By clicking Proceed, an email will be sent to EDUCENTRE for Registration of Course.");
                criteria_name = "Register for Course";
            }
            tv3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        requestCourse(criteria_name);
                        dialog_msg.dismiss();
                    } catch (Exception e) {
                    }
                }
            });
            tv4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog_msg.dismiss();
                    } catch (Exception e) {
                    }
                }
            });
            dialog_msg.show();

        } else {
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            sbView.setBackgroundResource(R.color.dgrey);
            snackbar.show();
        }
    }

    /**
     * Posts a course request for the current student with the chosen criteria_name and reports the
     * outcome in a snackbar. Its progress dialog is local and shadows the field, so onDestroy does
     * not dismiss this one.
     */
    private void requestCourse(String criteria_name) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressbar);

        // Local task class so it can capture both the local dialog and the criteria_name
        // parameter.
        class RequestCourse extends AsyncTask<String, Void, String> {

            RequestHandler rh = new RequestHandler();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (dialog == null) {
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.progressbar);
                }
                // The spinner cannot be dismissed, so the user waits for the server reply.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                HashMap<String, String> data = new HashMap<>();
                data.put("id", id);
                data.put("student_id", student_id);
                data.put("name", name);
                data.put("student_type", student_type);
                data.put("criteria_name", criteria_name);
                // The request always carries type "2" together with the profile fields and
                // criteria_name.
                data.put("type", "2");
                return rh.sendPostRequest(URL.REQUEST_URL, data);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // If the fragment has been detached by the time the reply arrives, getActivity is
                // null and the method returns before touching the dialog or the snackbar.
                if (getActivity() == null) {
                    return;
                }
                if (dialog != null) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
                try {
                    if (s != null) {
                        if (s.length() > 0) {
                            JSONObject json = new JSONObject(s);
                            String rs = json.getString("response");
                            // A response containing "Success" confirms the email; any other
                            // response value shows "Please try again", and a null, empty or
                            // unparsable body shows nothing.
                            if (rs.contains("Success")) {
                                Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Email Sent, We will contact you soon.", Snackbar.LENGTH_LONG);
                                View sbView = snackbar.getView();
                                sbView.setBackgroundResource(R.color.dgrey);
                                snackbar.show();
                            } else {
                                Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Please try again", Snackbar.LENGTH_LONG);
                                View sbView = snackbar.getView();
                                sbView.setBackgroundResource(R.color.dgrey);
                                snackbar.show();
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }
        // Plain execute() uses AsyncTask's serial executor on current Android versions, so this
        // request waits behind a GetCourse task that is still running.
        new RequestCourse().execute();
    }
}//end Course
