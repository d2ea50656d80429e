/*
 * Shows the logged-in student's quiz courses, lets the student pick one, and opens the Quiz
 * activity with that course's questions fetched from the server. onCreateView reads the student
 * from the login session, binds views, and first draws any course list cached in the session. It
 * then runs GetCourse, which refreshes that cache through loadCourse and redraws it with
 * showCourse. Tapping a row in RLVCourse sets course_id and selected_course; Start passes
 * course_id to getquiz, whose result goes to loadQuestion. Register opens a confirmation dialog
 * whose Proceed posts a course request through requestCourse.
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
import www.livewireindia.com.livewire.activities.Quiz;
import www.livewireindia.com.livewire.helpers.CheckNetwork;
import www.livewireindia.com.livewire.helpers.RequestHandler;
import www.livewireindia.com.livewire.helpers.URL;
import www.livewireindia.com.livewire.helpers.SessionManager;

public class DLM_Technical_Quiz extends Fragment {
    /**
     * Shared progress dialog. onCreateView builds it as non-cancelable, GetCourse makes it
     * cancelable before showing it, and onDestroy dismisses it if it is still showing.
     */
    Dialog dialog;

    //members
    String id,salutation1,salutation,name,student_id,dob,qualification,f_s_name,upload_image,upload_image_status,house_no,street,city,district,district_name,state,state_name,pincode, std_code,landline1,landline,mobile,email,student_type,membership_id;
    /**
     * Holds the login JSON and the cached course list under "qcourse", so a course list drawn on
     * an earlier visit can be shown again before the network answers.
     */
    SessionManager session;

    //toolbar
    LinearLayout db_back,tb_lay1;
    TextView tb_tv1;

    Typeface customfont;

    //Quiz
    LinearLayout quiz_lay,lay1,lay2,btnCourse;
    TextView tv1,tv2,tvCourse;
    Button btnStart,btnRegister,btnExplore;
    RecyclerView recyclerViewCourse;
    RecyclerView.Adapter adapterCourse;
    RecyclerView.LayoutManager lmanagerCourse;

    /**
     * Becomes "1" only when the course request answers "Empty"; showCourse shows btnCourse on an
     * empty list only in that case, so the first render, made before the request returns, keeps it
     * hidden.
     */
    String course_empty="0";
    /**
     * Index, in the sorted list, of the row whose radio button is checked; -1 matches no row, so
     * nothing starts checked.
     */
    int selected_course=-1;
    /**
     * "0" means no course chosen; the Start listener refuses to load a quiz while it holds this
     * value.
     */
    String course_id="0";

    View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_dlm__technical__quiz, container, false);
        // The session must exist before getUserDetails and showCourse, which both read from it.
        session = new SessionManager(getActivity());
        customfont=Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressbar);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        db_back=rootView.findViewById(R.id.db_back);
        db_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    session.createDLMExitSession(false);
                    loadfragment1(new DLM_HomePage());
                }catch (Exception e){}
            }
        });

        //toolbar
        tb_lay1 = rootView.findViewById(R.id.tb_lay1);
        tb_lay1.setVisibility(View.VISIBLE);
        tb_tv1 = rootView.findViewById(R.id.tb_tv1);
        tb_tv1.setTypeface(customfont);
        tb_tv1.setText("Technical Quiz");

        // The order matters: getUserDetails fills id and student_id, which GetCourse posts;
        // setQuiz binds lay1, lay2, btnCourse and btnStart, which showCourse and the Start
        // listener use; showCourse draws the cached list before any network reply.
        getUserDetails();
        setQuiz();
        showCourse();

        if(CheckNetwork.isInternetAvailable(getActivity())) {
            // GetCourse redraws the list itself when it finishes, so nothing after this line waits
            // for it.
            new GetCourse().execute();
        }else{
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundResource(R.color.dgrey);
            snackbar.show();
        }

        // btnStart is only assigned inside setQuiz, so this listener must be attached after that
        // call.
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if(!course_id.equals("0")){
                        if(CheckNetwork.isInternetAvailable(getActivity())) {
                            getquiz(course_id);
                        }else{
                            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
                            View snackbarView = snackbar.getView();
                            snackbarView.setBackgroundResource(R.color.dgrey);
                            snackbar.show();
                        }
                    }else{
                        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Please Select a Course", Snackbar.LENGTH_LONG);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundResource(R.color.dgrey);
                        snackbar.show();
                    }
                }catch (Exception e){}
            }
        });
        return rootView;
    }

    private void getUserDetails(){
        try {
            Gson gson = new Gson();
            // The login entry holds a JSON array. Gson turns each object in it into a map, and
            // JSONArray wraps each map as a JSONObject, so getJSONObject can read the first one.
            ArrayList<String> list1 = gson.fromJson(session.getLoginSession().get("login"), ArrayList.class);
            JSONArray jsonArray = new JSONArray(list1);
            // Only the first element is read. A missing key makes getString throw, which leaves
            // that field and every field after it null.
            JSONObject jsonObject = jsonArray.getJSONObject(0);

            id=jsonObject.getString("id");
            salutation1=jsonObject.getString("salutation1");
            salutation=jsonObject.getString("salutation");
            name=jsonObject.getString("name");
            student_id=jsonObject.getString("student_id");
            dob=jsonObject.getString("dob");
            qualification=jsonObject.getString("qualification");
            f_s_name=jsonObject.getString("f_s_name");
            upload_image=jsonObject.getString("upload_image");
            upload_image_status=jsonObject.getString("upload_image_status");
            house_no=jsonObject.getString("house_no");
            street=jsonObject.getString("street");
            city=jsonObject.getString("city");
            district=jsonObject.getString("district");
            district_name=jsonObject.getString("district_name");
            state=jsonObject.getString("state");
            state_name=jsonObject.getString("state_name");
            pincode=jsonObject.getString("pincode");
            std_code=jsonObject.getString("std_code");
            landline=jsonObject.getString("landline1");
            landline1=jsonObject.getString("landline");
            mobile=jsonObject.getString("mobile");
            email=jsonObject.getString("email");
            student_type=jsonObject.getString("student_type");
            membership_id=jsonObject.getString("membership_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadfragment1(Fragment fragment){
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in2, R.anim.slide_out2);
        // Replaces whatever fragment sits in dlm_frame, this one included; commit schedules the
        // change rather than running it at once.
        ft.replace(R.id.dlm_frame, fragment);
        ft.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here stops the progress window from outliving the fragment when it is
        // destroyed during a request.
        if(dialog!=null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void setQuiz(){
        quiz_lay=rootView.findViewById(R.id.quiz_lay);
        lay1=rootView.findViewById(R.id.lay1);
        lay2=rootView.findViewById(R.id.lay2);
        btnCourse=rootView.findViewById(R.id.btnCourse);
        tv1=rootView.findViewById(R.id.tv1);
        tv1.setTypeface(customfont);
        tv2=rootView.findViewById(R.id.tv2);
        tv2.setTypeface(customfont);
        tvCourse=rootView.findViewById(R.id.tvCourse);
        tvCourse.setTypeface(customfont);
        btnStart=rootView.findViewById(R.id.btnStart);
        btnStart.setTypeface(customfont);
        btnRegister=rootView.findViewById(R.id.btnRegister);
        btnRegister.setTypeface(customfont);
        btnExplore=rootView.findViewById(R.id.btnExplore);
        btnExplore.setTypeface(customfont);

        recyclerViewCourse = rootView. findViewById(R.id.recyclerViewCourse);
        // The list's size does not depend on its contents, so RecyclerView can skip relayout when
        // adapter items change.
        recyclerViewCourse.setHasFixedSize(true);
        lmanagerCourse = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerViewCourse.setLayoutManager(lmanagerCourse);

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Any type other than "1" shows the "Register for Course" wording in
                    // sendEmail.
                    sendEmail("2");
                }catch (Exception e){}
            }
        });

        btnExplore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Uri uri = Uri.parse("https://www.academy.example/courses.php");
                    // The empty catch also covers the case where no app can handle the VIEW
                    // intent, so the tap then does nothing.
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }catch (Exception e){}
            }
        });
    }

    //Course(Start)
    private void loadCourse(String response){
        try {
            // Parses the server's "result" array into maps and caches them in the session as JSON.
            // It does not redraw; GetCourse calls showCourse afterwards. A JSON or decoding error
            // stops the method before the session write, so the old cache stays in place.
            ArrayList<HashMap<String, String>> arrayListItem = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("result");

            for (int i=0;i<jsonArray.length();i++){
                JSONObject object = jsonArray.getJSONObject(i);
                String date=object.getString("date");
                String criteria_name=object.getString("criteria_name");
                String criteria_id=object.getString("criteria_id");

                // Names arrive URL-encoded: "Basic%20Course" and "Basic+Course" both become "Basic
                // Course". Only the cached, decoded form is ever shown.
                criteria_name= URLDecoder.decode(criteria_name, "utf-8");

                HashMap<String, String> course = new HashMap<>();
                course.put("date", date);
                course.put("criteria_name", criteria_name);
                course.put("criteria_id", criteria_id);
                arrayListItem.add(course);
            }

            Gson gson = new Gson();
            final String json = gson.toJson(arrayListItem);
            // The cache is replaced only after the whole array has parsed, so a partial list is
            // never stored.
            session.createQuizCourseSession(json);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void showCourse(){
        try {
            ArrayList<HashMap<String, String>> arrayListItem = new ArrayList<>();
            Gson gson=new Gson();
            // Gson returns null for a null or empty string, which is what an absent key or the
            // "Empty" branch of GetCourse leaves behind; the null check turns both into an empty
            // list.
            ArrayList<String>list1=gson.fromJson(session.getQuizCourseSession().get("qcourse"),ArrayList.class);
            if (list1!=null && !list1.isEmpty()) {
                JSONArray jsonArray = new JSONArray(list1);
                // list1.size() equals the JSONArray length, because the array was built from
                // list1.
                for (int i=0;i<list1.size();i++){
                    JSONObject object = jsonArray.getJSONObject(i);
                    // Names in the cache were already decoded by loadCourse, so they are not
                    // decoded again here.
                    String date=object.getString("date");
                    String criteria_name=object.getString("criteria_name");
                    String criteria_id=object.getString("criteria_id");

                    HashMap<String, String> course = new HashMap<>();
                    course.put("date", date);
                    course.put("criteria_name", criteria_name);
                    course.put("criteria_id", criteria_id);
                    arrayListItem.add(course);
                }
            }

            if(!arrayListItem.isEmpty()) {
                lay1.setVisibility(View.VISIBLE);
                lay2.setVisibility(View.GONE);
                // newest date first; falls back to string order if a date can't be parsed
                Collections.sort(arrayListItem, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(HashMap<String, String> a, HashMap<String, String> b) {
                        int comp = 0;
                        try {
                            SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy");
                            Date date1 = f.parse(a.get("date"));
                            Date date2 = f.parse(b.get("date"));
                            // For a on day 5 and b on day 12 of the same month and year, date2 is
                            // later, so the result is positive and b sorts first. The string
                            // fallback compares "dd-MM-yyyy" text, which orders by day before
                            // month.
                            comp = date2.compareTo(date1);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            comp = b.get("date").compareTo(a.get("date"));
                        }
                        return comp;
                    }
                });
                // A new adapter is built on every call, but selected_course is a fragment field,
                // so the checked row survives a redraw as long as the sorted order is the same.
                adapterCourse = new RLVCourse(getActivity(), arrayListItem);
                recyclerViewCourse.setAdapter(adapterCourse);
                adapterCourse.notifyDataSetChanged();
            }else{
                lay1.setVisibility(View.GONE);
                lay2.setVisibility(View.VISIBLE);
                // An empty list with course_empty "0" means either no cache yet or a failed fetch,
                // and btnCourse stays hidden in both cases.
                if(course_empty.equals("1")){
                    btnCourse.setVisibility(View.VISIBLE);
                }else{
                    btnCourse.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Single-choice list adapter. Each row shows a course name and a radio button, and its click
     * state is kept in the fragment's course_id and selected_course fields rather than in the
     * rows.
     */
    private class RLVCourse extends RecyclerView.Adapter<RLVCourse.ViewHolder> {
        Context context;
        ArrayList<HashMap<String, String>> alNameA;

        public RLVCourse(Context context, ArrayList<HashMap<String, String>> al){
            this.context = context;
            this.alNameA =  al;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_quiz_course, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RLVCourse.ViewHolder holder,final int position) {
            final String criteria_id = alNameA.get(position).get("criteria_id");
            final String criteria_name = alNameA.get(position).get("criteria_name");

            holder.tv1.setText(criteria_name);

            holder.lay1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writes to the fragment's course_id, which the Start listener reads later.
                    course_id=criteria_id;

                    if(!course_id.equals("0")){
                        // A row with id "0" still counts as no selection, so Start gets the other
                        // background and will still refuse to load a quiz.
                        btnStart.setBackgroundResource(R.drawable.ripple_effect16);
                    }else{
                        btnStart.setBackgroundResource(R.drawable.ripple_effect17);
                    }
                    selected_course=position;
                    // Rebinding every row is what clears the previously checked radio button,
                    // because the check state is only applied in onBindViewHolder.
                    notifyDataSetChanged();
                }
            });

            // The check state is set on every bind, both ways, so a rebound row cannot keep a
            // stale check.
            if(selected_course==position){
                holder.rb.setChecked(true);
            }else{
                holder.rb.setChecked(false);
            }
        }

        @Override
        public int getItemCount() {
            return alNameA.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder{
            public LinearLayout lay,lay1;
            public RadioButton rb;
            public TextView tv1;

            public ViewHolder(View v) {
                super(v);
                // Marks holders as not recyclable, so RecyclerView does not put them in its pool
                // for reuse with another position.
                setIsRecyclable(false);
                lay = v.findViewById(R.id.lay);
                lay1 = v.findViewById(R.id.lay1);
                rb = v.findViewById(R.id.rb);
                tv1 = v.findViewById(R.id.tv1);
                tv1.setTypeface(customfont);
            }
        }
    }

    /**
     * Fetches the student's quiz courses. A response containing "Success" is cached through
     * loadCourse. A response containing "Empty" sets course_empty and clears the cache to "". Any
     * other reply, a null or empty body, or invalid JSON leaves the cache untouched. showCourse
     * runs in every case.
     */
    class GetCourse extends AsyncTask<String, Void, String> {
        RequestHandler requestHandler = new RequestHandler();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog from onCreateView is normally reused; it is rebuilt only when missing. It
            // is made cancelable so the user can dismiss it while the list loads.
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
        protected String doInBackground(String... voids) {
            HashMap<String, String> data = new HashMap<>();
            data.put("id",id);
            data.put("student_id",student_id);

            // Runs off the main thread; its return value, possibly null or empty, is handed to
            // onPostExecute.
            return requestHandler.sendPostRequest(URL.QUIZCOURSE_URL, data);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(dialog!=null && dialog.isShowing()) {
                dialog.dismiss();
            }

            try {
                if(s!=null && s.length()>0) {
                    JSONObject jsonObject = new JSONObject(s);
                    String response = jsonObject.getString("response");

                    // contains() matches any response text that includes "Success", not only an
                    // exact match.
                    if(response.contains("Success")) {
                        loadCourse(s);
                    }else if(response.contains("Empty")) {
                        course_empty="1";
                        session.createQuizCourseSession("");
                    }
                }
            } catch (JSONException e) { }
            // This call sits outside the try, so the list is redrawn even after a JSON error,
            // showing whatever is cached.
            showCourse();
        }
    }

    /**
     * Shows a Proceed/Cancel confirmation dialog and posts the course request only on Proceed.
     * When offline, it shows a snackbar and no dialog at all.
     */
    private void sendEmail(final String type){
        if(CheckNetwork.isInternetAvailable(getActivity())) {
            // This local dialog hides the shared progress field, so showing and dismissing it does
            // not affect the progress dialog.
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.message);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            TextView tv1 = dialog.findViewById(R.id.tv1);
            tv1.setTypeface(customfont);
            TextView tv2 = dialog.findViewById(R.id.tv2);
            tv2.setTypeface(customfont);
            TextView tv3 = dialog.findViewById(R.id.tv3);
            tv3.setTypeface(customfont);
            tv3.setText("Proceed");
            TextView tv4 = dialog.findViewById(R.id.tv4);
            tv4.setTypeface(customfont);
            tv4.setVisibility(View.VISIBLE);
            tv4.setText("Cancel");

            // Declared final so the Proceed listener can capture it. Type "1" yields
            // "Upgrade/Enroll for Course"; any other value yields "Register for Course", which is
            // also the value sent to the server.
            final String criteria_name = (type.equals("1")) ? "Upgrade/Enroll for Course" : "Register for Course";
            if(type.equals("1")){
                tv1.setText("Upgrade/Enroll for Course");
                tv2.setText("By clicking Proceed, an email will be sent to ACADEMY for Upgrade/Enroll of Course.");
            }else{
                tv1.setText("Register for Course");
                tv2.setText("By clicking Proceed, an email will be sent to ACADEMY for Registration of Course.");
            }

            tv3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // requestCourse shows its own progress dialog, so this confirmation is
                        // dismissed right after the request starts.
                        requestCourse(criteria_name);
                        dialog.dismiss();
                    }catch (Exception e){}
                }
            });

            tv4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        dialog.dismiss();
                    }catch (Exception e){}
                }
            });
            dialog .show();
        }else{
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundResource(R.color.dgrey);
            snackbar.show();
        }
    }

    private void requestCourse(String criteria_name) {
        // Each request builds its own progress dialog, separate from the shared field, and the
        // nested task captures it.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressbar);

        class RequestCourse extends AsyncTask<String, Void, String> {
            RequestHandler requestHandler = new RequestHandler();

            @Override
            protected  void onPreExecute() {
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
            protected String doInBackground(String... voids) {
                HashMap<String, String> data = new HashMap<>();
                data.put("id",id);
                data.put("student_id",student_id);
                data.put("name",name);
                data.put("student_type",student_type);
                data.put("criteria_name", criteria_name);
                // The server always receives "2" as type, whatever type sendEmail was given.
                data.put("type","2");

                return requestHandler.sendPostRequest(URL.REQUEST_URL, data);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // When the fragment is no longer attached, there is no activity to host a
                // snackbar, so the reply is ignored.
                if (getActivity() == null) {
                    return;
                }
                if(dialog!=null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                try {
                    if(s!=null && s.length()>0) {
                        JSONObject jsonObject = new JSONObject(s);
                        String response = jsonObject.getString("response");

                        // A non-empty body without "Success" shows "Please try again", as do a
                        // null or empty body and invalid JSON.
                        if(response.contains("Success")) {
                            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Email Sent, We will contact you soon.", Snackbar.LENGTH_LONG);
                            View snackbarView = snackbar.getView();
                            snackbarView.setBackgroundResource(R.color.dgrey);
                            snackbar.show();
                        }else{
                            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Please try again", Snackbar.LENGTH_LONG);
                            View snackbarView = snackbar.getView();
                            snackbarView.setBackgroundResource(R.color.dgrey);
                            snackbar.show();
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Please try again", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundResource(R.color.dgrey);
                        snackbar.show();
                    }
                } catch (JSONException e) {
                    Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Please try again", Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundResource(R.color.dgrey);
                    snackbar.show();
                }
            }
        }
        new RequestCourse().execute();
    }
    //Course(End)

    //Quiz(Start)
    private void getquiz(final String course_id){
        // Horizontal style with indeterminate set shows a moving bar rather than a percentage.
        ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading Quiz");
        pDialog.setIndeterminate(true);
        pDialog.setMax(100);
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setCancelable(false);
        pDialog.setCanceledOnTouchOutside(false);

        class GetQuiz extends AsyncTask<String, String, String> {
            RequestHandler requestHandler = new RequestHandler();

            @Override
            protected  void onPreExecute() {
                super.onPreExecute();
                if (pDialog == null) {
                    pDialog.setMessage("Loading Quiz");
                    pDialog.setIndeterminate(true);
                    pDialog.setMax(100);
                    pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    pDialog.setCancelable(false);
                    pDialog.setCanceledOnTouchOutside(false);
                }
                pDialog.show();
            }

            @Override
            protected String doInBackground(final String... params) {
                HashMap<String, String> data = new HashMap<>();
                data.put("id",id);
                data.put("student_id",student_id);
                // This course_id is the method parameter, the value captured when Start was
                // tapped, not the fragment field read later.
                data.put("course_id",course_id);

                return requestHandler.sendPostRequest(URL.QUIZ_URL, data);
            }

            @Override
            protected void onProgressUpdate(String... progress) {
                pDialog.setProgress(Integer.parseInt(progress[0]));
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (getActivity() == null) {
                    return;
                }
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                try {
                    // A null or empty body, a non-Success response and a body that is not valid
                    // JSON all show the unavailable dialog.
                    if (result != null && result.length()>0) {
                        JSONObject jsonObject = new JSONObject(result);
                        String response = jsonObject.getString("response");

                        // As with the course list, any response text containing "Success" counts
                        // as success.
                        if (response.contains("Success")) {
                            loadQuestion(result);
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
        new GetQuiz().execute();
    }

    /**
     * Reuses the two-button message layout with tv4 hidden, so the only choice is Ok, which just
     * closes the dialog.
     */
    private void showerror(){
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.message);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView tv1 = dialog.findViewById(R.id.tv1);
        tv1.setTypeface(customfont);
        tv1.setText("Unavailable");
        TextView tv2 = dialog.findViewById(R.id.tv2);
        tv2.setTypeface(customfont);
        tv2.setText("Quiz unavailable at the moment. Please try again later");
        TextView btnOk = dialog.findViewById(R.id.tv3);
        btnOk.setTypeface(customfont);
        btnOk.setText("Ok");
        TextView btnCancel = dialog.findViewById(R.id.tv4);
        btnCancel.setTypeface(customfont);
        btnCancel.setVisibility(View.GONE);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    dialog.dismiss();
                }catch (Exception e){}
            }
        });

        dialog.show();
    }

    private void loadQuestion(String response){
        // Decodes each question's text fields (question, the four options, description, url); qid,
        // type and correct_answer are passed on as received. The list goes to the Quiz activity as
        // JSON in "questions", with its count as a string in "limit"; for example, 10 questions
        // give "10". A JSON or decoding error is only printed, so nothing opens and no error
        // dialog appears.
        try {
            ArrayList<HashMap<String, String>> arrayListItem = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("result");

            for (int i=0;i<jsonArray.length();i++){
                JSONObject object = jsonArray.getJSONObject(i);
                String qid=object.getString("qid");
                String type=object.getString("type");
                String question=object.getString("question");
                String option_1=object.getString("option_1");
                String option_2=object.getString("option_2");
                String option_3=object.getString("option_3");
                String option_4=object.getString("option_4");
                String correct_answer=object.getString("correct_answer");
                String description=object.getString("description");
                String url=object.getString("url");

                question= URLDecoder.decode(question, "utf-8");
                option_1= URLDecoder.decode(option_1, "utf-8");
                option_2= URLDecoder.decode(option_2, "utf-8");
                option_3= URLDecoder.decode(option_3, "utf-8");
                option_4= URLDecoder.decode(option_4, "utf-8");
                description= URLDecoder.decode(description, "utf-8");
                url= URLDecoder.decode(url, "utf-8");

                HashMap<String, String> quizList = new HashMap<>();
                quizList.put("qid", qid);
                quizList.put("type", type);
                quizList.put("question", question);
                quizList.put("option_1", option_1);
                quizList.put("option_2", option_2);
                quizList.put("option_3", option_3);
                quizList.put("option_4", option_4);
                quizList.put("correct_answer", correct_answer);
                quizList.put("description", description);
                quizList.put("url", url);
                arrayListItem.add(quizList);
            }

            // A successful response with an empty "result" array still counts as unavailable.
            if(!arrayListItem.isEmpty()){
                Gson gson = new Gson();
                final String json = gson.toJson(arrayListItem);
                String limit=String.valueOf(arrayListItem.size());

                Intent quiz = new Intent(getActivity(),Quiz.class);
                quiz.putExtra("questions", json);
                quiz.putExtra("limit",limit);
                startActivity(quiz);
                // Called right after startActivity, so the slide animation applies to this
                // transition into Quiz.
                getActivity().overridePendingTransition(R.anim.slide_in1, R.anim.slide_out1);
            }else{
                showerror();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    //Quiz(End)
}
