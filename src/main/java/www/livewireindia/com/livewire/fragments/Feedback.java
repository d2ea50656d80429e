/*
 * A fragment that lets a logged-in user pick one of their courses and then open a feedback form
 * for it. Setup reads the user's profile from the login session and binds the views. It then draws
 * whatever course list the session already holds and, if online, runs GetCourse, which stores the
 * fetched list in the session and draws it again. Tapping a row in RLVCourse sets the shared
 * course_id and selected_course, and Start passes course_id to getfeedback, whose form data
 * loadQuestion hands to CourseFeedback. When the list is empty, the register and explore buttons
 * offer other actions, and the back button returns to a home fragment chosen by student_type.
 */
package www.livewireindia.com.livewire.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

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
import www.livewireindia.com.livewire.activities.CourseFeedback;
import www.livewireindia.com.livewire.helpers.CheckNetwork;
import www.livewireindia.com.livewire.helpers.RequestHandler;
import www.livewireindia.com.livewire.helpers.URL;
import www.livewireindia.com.livewire.helpers.SessionManager;

public class Feedback extends Fragment {

    View rootView;
    SessionManager session;
    Button btnRegister, btnExplore, btnStart;

    LinearLayout feedback_lay, lay1, lay2, btnCourse;
    TextView tv1, tvCourse;
    /**
     * Profile values copied from the login session by getUserDetails. course_empty starts as "0"
     * and becomes "1" only when GetCourse gets an "Empty" response; showCourse reads it to decide
     * whether btnCourse shows.
     */
    String id, salutation1, salutation, name, student_id, dob, qualification, f_s_name, upload_image, upload_image_status,
            house_no, street, city, district, district_name, state, state_name, pincode, std_code, landline1, landline,
            mobile, email, student_type, membership_id, course_empty = "0";

    RecyclerView recyclerViewCourse;
    RecyclerView.LayoutManager lmanagerCourse;
    RecyclerView.Adapter adapterCourse;
    /**
     * Adapter position of the checked row; -1 means no row is checked, so no radio button matches
     * on bind.
     */
    int selected_course = -1;
    /**
     * Criteria id of the chosen course. "0" means nothing is chosen, and Start refuses to load a
     * form while it holds that value.
     */
    String course_id = "0";

    /**
     * Shared progress overlay used by GetCourse and closed in onDestroy; requestCourse builds its
     * own local dialog instead.
     */
    Dialog dialog;

    Typeface customfont;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_feedback, container, false);

        session = new SessionManager(getActivity());
        customfont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");

        // The progress dialog is built here, so GetCourse's onPreExecute finds it non-null and
        // only has to show it.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressbar);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // Hides the host activity's logo and shows its back control while this screen is active.
        LinearLayout db_logo = getActivity().findViewById(R.id.db_logo);
        db_logo.setVisibility(View.GONE);

        LinearLayout db_back = getActivity().findViewById(R.id.db_back);
        db_back.setVisibility(View.VISIBLE);
        db_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit session is set to false before leaving. Only student_type "1", "2" or
                // "3" picks a home fragment; any other value does nothing, and a null type throws
                // and is swallowed by the catch.
                try {
                    session.createExitSession(false);
                    if (student_type.equals("1")) {
                        loadfragment1(new HomePageStudent());
                    } else if (student_type.equals("2")) {
                        loadfragment1(new HomePageICC());
                    } else if (student_type.equals("3")) {
                        loadfragment1(new HomePageICCStudent());
                    }
                } catch (Exception e) {
                }
            }
        });

        LinearLayout tb_lay1 = getActivity().findViewById(R.id.tb_lay1);
        tb_lay1.setVisibility(View.VISIBLE);
        LinearLayout tb_lay2 = getActivity().findViewById(R.id.tb_lay2);
        tb_lay2.setVisibility(View.GONE);
        TextView tb_tv1 = getActivity().findViewById(R.id.tb_tv1);
        tb_tv1.setTypeface(customfont);
        tb_tv1.setText("Course Feedback");

        // Order matters. getUserDetails must fill id and student_id before GetCourse posts them,
        // and setFeedback must bind lay1, lay2 and the RecyclerView before showCourse touches
        // them.
        getUserDetails();
        setFeedback();
        // Draws the cached list first so the screen has content even offline; GetCourse calls
        // showCourse again after the fetch.
        showCourse();

        if (CheckNetwork.isInternetAvailable(getActivity())) {
            new GetCourse().execute();
        } else {
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundResource(R.color.dgrey);
            snackbar.show();
        }

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!course_id.equals("0")) {
                        if (CheckNetwork.isInternetAvailable(getActivity())) {
                            getfeedback(course_id);
                        } else {
                            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundResource(R.color.dgrey);
                            snackbar.show();
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Please Select a Course", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundResource(R.color.dgrey);
                        snackbar.show();
                    }
                } catch (Exception e) {
                }
            }
        });

        return rootView;
    }

    /**
     * Reads the login session entry as a JSON array string and takes its first element as the
     * profile. If a key is missing, getString throws, so the fields assigned before that key keep
     * their values and the later ones stay null.
     */
    private void getUserDetails() {
        try {
            Gson gson = new Gson();
            String json = session.getLoginSession().get("login");
            // With the raw ArrayList class, Gson turns each JSON object into a map, and the
            // JSONArray constructor wraps each map back into a JSONObject, so getJSONObject(0)
            // works.
            ArrayList<String> arrayList = gson.fromJson(json, ArrayList.class);

            JSONArray json_array = new JSONArray(arrayList);
            JSONObject json_data = json_array.getJSONObject(0);

            this.id = json_data.getString("id");
            this.salutation1 = json_data.getString("salutation1");
            this.salutation = json_data.getString("salutation");
            this.name = json_data.getString("name");
            this.student_id = json_data.getString("student_id");
            this.dob = json_data.getString("dob");
            this.qualification = json_data.getString("qualification");
            this.f_s_name = json_data.getString("f_s_name");
            this.upload_image = json_data.getString("upload_image");
            this.upload_image_status = json_data.getString("upload_image_status");
            this.house_no = json_data.getString("house_no");
            this.street = json_data.getString("street");
            this.city = json_data.getString("city");
            this.district = json_data.getString("district");
            this.district_name = json_data.getString("district_name");
            this.state = json_data.getString("state");
            this.state_name = json_data.getString("state_name");
            this.pincode = json_data.getString("pincode");
            this.std_code = json_data.getString("std_code");
            this.landline = json_data.getString("landline");
            this.landline1 = json_data.getString("landline1");
            this.mobile = json_data.getString("mobile");
            this.email = json_data.getString("email");
            this.student_type = json_data.getString("student_type");
            this.membership_id = json_data.getString("membership_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the frame's content with slide animations. The transaction is not added to the back
     * stack, so the system back key does not return to this fragment.
     */
    private void loadfragment1(Fragment fr) {
        FragmentTransaction fm = getFragmentManager().beginTransaction();
        fm.setCustomAnimations(R.anim.slide_in2, R.anim.slide_out2);
        fm.replace(R.id.db_frame, fr);
        fm.commit();
    }

    /**
     * Closes the shared progress dialog if it is still up when the fragment is destroyed, so the
     * window does not outlive its host.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Binds the fragment's views, applies the custom font, gives the course list a vertical
     * layout, and wires the two buttons shown when there are no courses.
     */
    private void setFeedback() {
        feedback_lay = rootView.findViewById(R.id.feedback_lay);
        lay1 = rootView.findViewById(R.id.lay1);
        lay2 = rootView.findViewById(R.id.lay2);
        btnCourse = rootView.findViewById(R.id.btnCourse);

        tv1 = rootView.findViewById(R.id.tv1);
        tv1.setTypeface(customfont);
        tvCourse = rootView.findViewById(R.id.tvCourse);
        tvCourse.setTypeface(customfont);

        btnStart = rootView.findViewById(R.id.btnStart);
        btnStart.setTypeface(customfont);
        btnRegister = rootView.findViewById(R.id.btnRegister);
        btnRegister.setTypeface(customfont);
        btnExplore = rootView.findViewById(R.id.btnExplore);
        btnExplore.setTypeface(customfont);

        recyclerViewCourse = rootView.findViewById(R.id.recyclerViewCourse);
        recyclerViewCourse.setHasFixedSize(true);
        lmanagerCourse = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerViewCourse.setLayoutManager(lmanagerCourse);

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // "2" selects the registration wording in sendEmail; any value other than "1"
                    // does the same.
                    sendEmail("2");
                } catch (Exception e) {
                }
            }
        });

        btnExplore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the course page in whatever app handles ACTION_VIEW; if no app can,
                    // the exception is swallowed.
                    Uri uri = Uri.parse("https://www.coursehub.example/courses.php");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Parses the "result" array of a successful course response into maps of date, criteria_name
     * and criteria_id, then serialises the list to JSON for the session. A missing key or bad
     * encoding stops parsing before anything is stored, so the previous session value stays in
     * place.
     */
    private void loadCourse(String json) {
        try {
            ArrayList<HashMap<String, String>> cal = new ArrayList<>();
            HashMap<String, String> hmList;

            JSONArray nameAry;
            JSONObject jobj, obj;
            jobj = new JSONObject(json);
            nameAry = jobj.getJSONArray("result");
            for (int i = 0; i < nameAry.length(); i++) {
                obj = nameAry.getJSONObject(i);
                String date = obj.getString("date");
                String criteria_name = obj.getString("criteria_name");
                String criteria_id = obj.getString("criteria_id");

                // Names arrive URL-encoded; for example "Basic%20Excel+Course" decodes to "Basic
                // Excel Course", since both %20 and + become spaces.
                criteria_name = URLDecoder.decode(criteria_name, "utf-8");

                hmList = new HashMap<>();
                hmList.put("date", date);
                hmList.put("criteria_name", criteria_name);
                hmList.put("criteria_id", criteria_id);

                cal.add(hmList);
            }

            Gson gson = new Gson();
            String qcourse = gson.toJson(cal);
            // showCourse rebuilds the visible list from this stored JSON, so the list on screen
            // always comes from the session copy, never directly from the response.
            session.createQuizCourseSession(qcourse);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the course list from the session's "qcourse" entry. A non-empty list shows lay1
     * with rows sorted by date; an empty one shows lay2 instead. An empty or absent stored value
     * makes Gson return null, which is treated as no courses.
     */
    private void showCourse() {
        try {
            ArrayList<HashMap<String, String>> cal = new ArrayList<>();
            HashMap<String, String> hmList;

            Gson gson = new Gson();
            String json = session.getQuizCourseSession().get("qcourse");
            ArrayList<HashMap<String, String>> exlist = gson.fromJson(json, ArrayList.class);

            if (exlist != null && !exlist.isEmpty()) {
                JSONArray jArray = new JSONArray(exlist);
                // The maps from Gson are wrapped in a JSONArray so each field can be read back
                // with getString as plain text.
                for (int i = 0; i < exlist.size(); i++) {
                    JSONObject jobjE = jArray.getJSONObject(i);
                    String date = jobjE.getString("date");
                    String criteria_name = jobjE.getString("criteria_name");
                    String criteria_id = jobjE.getString("criteria_id");

                    hmList = new HashMap<>();
                    hmList.put("date", date);
                    hmList.put("criteria_name", criteria_name);
                    hmList.put("criteria_id", criteria_id);

                    cal.add(hmList);
                }
            }

            if (!cal.isEmpty()) {
                lay1.setVisibility(View.VISIBLE);
                lay2.setVisibility(View.GONE);

                // newest date first; falls back to comparing the raw strings
                Collections.sort(cal, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(HashMap<String, String> o1, HashMap<String, String> o2) {
                        try {
                            // Dates are read as day-month-year. For two dates in the same year,
                            // the later month sorts first even when its day number is smaller.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                            Date firstDate = dateFormat.parse(o1.get("date"));
                            Date secondDate = dateFormat.parse(o2.get("date"));
                            return secondDate.compareTo(firstDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // This string fallback compares the day digits first, so rows sort by day
                        // rather than by calendar order when parsing fails.
                        return o2.get("date").compareTo(o1.get("date"));
                    }
                });

                // The adapter is given the sorted list, so selected_course and each row's position
                // refer to the sorted order.
                adapterCourse = new RLVCourse(getActivity(), cal);
                recyclerViewCourse.setAdapter(adapterCourse);
                adapterCourse.notifyDataSetChanged();
            } else {
                lay1.setVisibility(View.GONE);
                lay2.setVisibility(View.VISIBLE);
                // Before GetCourse has answered, course_empty is still "0", so btnCourse stays
                // hidden on the first, cache-only draw.
                if (course_empty.equals("1")) {
                    btnCourse.setVisibility(View.VISIBLE);
                } else {
                    btnCourse.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a two-button confirmation dialog when online, or only a snackbar when offline. Type
     * "1" uses the upgrade/enroll wording, and any other value uses the registration wording.
     */
    private void sendEmail(final String type) {
        if (CheckNetwork.isInternetAvailable(getActivity())) {
            final Dialog dialog_msg = new Dialog(getActivity());
            dialog_msg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_msg.setContentView(R.layout.message);
            dialog_msg.setCancelable(false);
            dialog_msg.setCanceledOnTouchOutside(false);

            final TextView tv1 = dialog_msg.findViewById(R.id.tv1);
            tv1.setTypeface(customfont);

            final TextView tv2 = dialog_msg.findViewById(R.id.tv2);
            tv2.setTypeface(customfont);

            final TextView tv3 = dialog_msg.findViewById(R.id.tv3);
            tv3.setTypeface(customfont);
            tv3.setText("Proceed");

            final TextView tv4 = dialog_msg.findViewById(R.id.tv4);
            tv4.setTypeface(customfont);
            tv4.setVisibility(View.VISIBLE);
            tv4.setText("Cancel");

            final String criteria_name;
            if (type.equals("1")) {
                tv1.setText("Upgrade/Enroll for Course");
                tv2.setText("By clicking Proceed, an email will be sent to COURSE HUB for " +
                        "Upgrade/Enroll of Course.");
                criteria_name = "Upgrade/Enroll for Course";
            } else {
                tv1.setText("Register for Course");
                tv2.setText("By clicking Proceed, an email will be sent to COURSE HUB for " +
                        "Registration of Course.");
                criteria_name = "Register for Course";
            }

            tv3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The dialog title text is sent as criteria_name, so the server learns
                        // which action was picked through that field rather than through type.
                        requestCourse(criteria_name);
                        dialog_msg.dismiss();
                    } catch (Exception e) {
                    }
                }
            });

            tv4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog_msg.dismiss();
                    } catch (Exception e) {
                    }
                }
            });
            dialog_msg.show();
        } else {
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundResource(R.color.dgrey);
            snackbar.show();
        }
    }

    /**
     * Posts a course request with the user's id, student_id, name and student_type plus the chosen
     * criteria_name. type is always "2", and a dialog local to this call serves as the progress
     * overlay.
     */
    private void requestCourse(final String criteria_name) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressbar);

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
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }

            @Override
            protected String doInBackground(String... arg0) {
                HashMap<String, String> data = new HashMap<>();
                data.put("id", id);
                data.put("student_id", student_id);
                data.put("name", name);
                data.put("student_type", student_type);
                data.put("criteria_name", criteria_name);
                data.put("type", "2");

                return rh.sendPostRequest(URL.REQUEST_URL, data);
            }

            @Override
            protected void onPostExecute(String json) {
                super.onPostExecute(json);
                // A null activity means the fragment has been detached, so no snackbar can be
                // shown and the handler stops here.
                if (getActivity() == null) {
                    return;
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    // A null or empty reply shows nothing. A "response" containing "Success"
                    // confirms the email, any other value asks the user to retry, and malformed
                    // JSON is ignored.
                    if (json != null && json.length() > 0) {
                        JSONObject obj = new JSONObject(json);
                        String res = obj.getString("response");

                        if (res.contains("Success")) {
                            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Email Sent, We will contact you soon.", Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundResource(R.color.dgrey);
                            snackbar.show();
                        } else {
                            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Please try again", Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundResource(R.color.dgrey);
                            snackbar.show();
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }
        new RequestCourse().execute();
    }

    /**
     * Loads the feedback form for the chosen course behind a modal progress dialog. The request
     * itself posts only id and student_id; course_id is captured here so it can be passed on to
     * loadQuestion and then to CourseFeedback.
     */
    private void getfeedback(final String course_id) {
        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading Form");
        pDialog.setIndeterminate(true);
        pDialog.setMax(100);
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);

        class GetForm extends AsyncTask<String, String, String> {
            RequestHandler rh = new RequestHandler();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (pDialog == null) {
                    pDialog.setMessage("Loading Form");
                    pDialog.setIndeterminate(true);
                    pDialog.setMax(100);
                    pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    pDialog.setCancelable(false);
                    pDialog.setCanceledOnTouchOutside(false);
                }
                pDialog.show();
            }

            @Override
            protected String doInBackground(String... arg0) {
                HashMap<String, String> data = new HashMap<>();
                data.put("id", id);
                data.put("student_id", student_id);

                return rh.sendPostRequest(URL.FEEDBACK_URL, data);
            }

            @Override
            protected void onProgressUpdate(String... values) {
                pDialog.setProgress(Integer.parseInt(values[0]));
            }

            @Override
            protected void onPostExecute(String json) {
                super.onPostExecute(json);
                if (getActivity() == null) {
                    return;
                }
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                try {
                    // Only a reply whose "response" contains "Success" opens the form. A null or
                    // empty body, any other response, or unparseable JSON all end in the error
                    // dialog.
                    if (json != null && json.length() > 0) {
                        JSONObject obj = new JSONObject(json);
                        String res = obj.getString("response");

                        if (res.contains("Success")) {
                            loadQuestion(json, course_id);
                        } else {
                            showerror();
                        }
                    } else {
                        showerror();
                    }
                } catch (JSONException e) {
                    showerror();
                }
            }
        }
        new GetForm().execute();
    }

    /**
     * Builds the shared message layout as a single-button notice, hiding the second action and
     * closing the dialog on "Ok".
     */
    private void showerror() {
        final Dialog dialog_msg = new Dialog(getActivity());
        dialog_msg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_msg.setContentView(R.layout.message);
        dialog_msg.setCancelable(false);
        dialog_msg.setCanceledOnTouchOutside(false);

        final TextView tv1 = dialog_msg.findViewById(R.id.tv1);
        tv1.setTypeface(customfont);
        tv1.setText("Unavailable");

        final TextView tv2 = dialog_msg.findViewById(R.id.tv2);
        tv2.setTypeface(customfont);
        tv2.setText("Form unavailable at the moment. Please try again later");

        final TextView tv3 = dialog_msg.findViewById(R.id.tv3);
        tv3.setTypeface(customfont);
        tv3.setText("Ok");

        final TextView tv4 = dialog_msg.findViewById(R.id.tv4);
        tv4.setTypeface(customfont);
        tv4.setVisibility(View.GONE);

        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog_msg.dismiss();
                } catch (Exception e) {
                }
            }
        });
        dialog_msg.show();
    }

    /**
     * Flattens the form into two lists: one map per question (fid, type, question) and one per
     * option (oid, options, fid), where fid links each option to its question. For example, two
     * questions with three options each give two question maps, six option maps and a limit of
     * "2".
     */
    private void loadQuestion(String json, String course_id) {
        try {
            ArrayList<HashMap<String, String>> cal = new ArrayList<>();
            HashMap<String, String> hmList;

            ArrayList<HashMap<String, String>> ocal = new ArrayList<>();
            HashMap<String, String> hmxList;

            JSONArray nameAry;
            JSONObject jobj, obj, jobjO;
            jobj = new JSONObject(json);
            nameAry = jobj.getJSONArray("result");
            for (int i = 0; i < nameAry.length(); i++) {
                obj = nameAry.getJSONObject(i);
                String question_id = obj.getString("fid");
                String type = obj.getString("option_type_id");
                String question = obj.getString("question");

                JSONArray optionAry;
                optionAry = obj.getJSONArray("options");
                for (int j = 0; j < optionAry.length(); j++) {
                    jobjO = optionAry.getJSONObject(j);
                    String option = jobjO.getString("options");
                    String option_id = jobjO.getString("oid");

                    // Option and question text arrive URL-encoded and are decoded as UTF-8 before
                    // being passed to the next screen.
                    option = URLDecoder.decode(option, "utf-8");

                    hmxList = new HashMap<>();
                    hmxList.put("oid", option_id);
                    hmxList.put("options", option);
                    hmxList.put("fid", question_id);
                    ocal.add(hmxList);
                }

                question = URLDecoder.decode(question, "utf-8");

                hmList = new HashMap<>();
                hmList.put("fid", question_id);
                hmList.put("type", type);
                hmList.put("question", question);
                cal.add(hmList);
            }

            // Both lists must be non-empty. A form whose questions all have empty options arrays
            // still ends in the error dialog, while parse or decode exceptions are only logged,
            // with no dialog.
            if (!cal.isEmpty() && !ocal.isEmpty()) {
                Gson gson = new Gson();
                String cals = gson.toJson(cal);

                String ocals = gson.toJson(ocal);

                // limit is the number of questions, not options, sent as a string.
                String limit = String.valueOf(cal.size());

                Intent intent = new Intent(getActivity(), CourseFeedback.class);
                intent.putExtra("questions", cals);
                intent.putExtra("options", ocals);
                intent.putExtra("limit", limit);
                intent.putExtra("course_id", course_id);
                startActivity(intent);
                // Applies the slide animation to the activity switch that startActivity has just
                // begun.
                getActivity().overridePendingTransition(R.anim.slide_in1, R.anim.slide_out1);
            } else {
                showerror();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists courses from the sorted maps, showing each row's criteria_name next to a radio button.
     * A tap writes the fragment's course_id and selected_course, restyles Start, and redraws every
     * row so that only the matching position stays checked.
     */
    private class RLVCourse extends RecyclerView.Adapter<RLVCourse.ViewHolder> {
        Context context;
        ArrayList<HashMap<String, String>> alNameA;

        public RLVCourse(Context context, ArrayList<HashMap<String, String>> alNameA) {
            this.context = context;
            this.alNameA = alNameA;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_quiz_course, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            final String criteria_id = alNameA.get(position).get("criteria_id").toString();
            String criteria_name = alNameA.get(position).get("criteria_name").toString();

            holder.tv1.setText(criteria_name);

            holder.lay1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    course_id = criteria_id;

                    // A row whose criteria_id is "0" gets the other Start background, and Start
                    // still reports that no course is selected.
                    if (!course_id.equals("0")) {
                        btnStart.setBackgroundResource(R.drawable.ripple_effect16);
                    } else {
                        btnStart.setBackgroundResource(R.drawable.ripple_effect17);
                    }
                    selected_course = position;
                    // Rebinds every row, so the previously checked radio button is cleared by the
                    // position comparison below.
                    notifyDataSetChanged();
                }
            });

            // The check state is set on every bind rather than left to the radio button, so it
            // always follows selected_course.
            if (selected_course == position) {
                holder.rb.setChecked(true);
            } else {
                holder.rb.setChecked(false);
            }
        }

        @Override
        public int getItemCount() {
            return alNameA.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout lay, lay1;
            public RadioButton rb;
            public TextView tv1;

            public ViewHolder(View view) {
                super(view);
                // Holders are never reused for other positions; scrolling back to a row creates
                // and binds a fresh one.
                setIsRecyclable(false);
                lay = view.findViewById(R.id.lay);
                lay1 = view.findViewById(R.id.lay1);
                rb = view.findViewById(R.id.rb);

                tv1 = view.findViewById(R.id.tv1);
                tv1.setTypeface(customfont);
            }
        }
    }

    /**
     * Fetches the user's course list by posting id and student_id, behind the shared progress
     * dialog. Unlike the other progress dialogs, this one can be cancelled by the user.
     */
    class GetCourse extends AsyncTask<String, Void, String> {
        RequestHandler rh = new RequestHandler();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is normally built in onCreateView already, so it is rebuilt here only if
            // it is null.
            if (dialog == null) {
                dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.progressbar);
            }

            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            HashMap<String, String> data = new HashMap<>();
            data.put("id", id);
            data.put("student_id", student_id);

            return rh.sendPostRequest(URL.QUIZCOURSE_URL, data);
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            try {
                if (json != null && json.length() > 0) {
                    JSONObject obj = new JSONObject(json);
                    String res = obj.getString("response");

                    // "Success" is tested before "Empty", so a response containing both counts as
                    // a success. On "Empty" the stored list is cleared, and any other response
                    // leaves the old session list untouched.
                    if (res.contains("Success")) {
                        loadCourse(json);
                    } else if (res.contains("Empty")) {
                        course_empty = "1";
                        session.createQuizCourseSession("");
                    }
                }
            } catch (JSONException e) {
            }
            // Runs on every outcome, including null or malformed replies, so the screen always
            // reflects the session's current list.
            showCourse();
        }
    }
}
