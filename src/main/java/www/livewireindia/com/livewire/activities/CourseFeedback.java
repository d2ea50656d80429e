/*
 * Shows a course feedback form built from JSON question and option arrays passed in the launching
 * Intent, and posts the user's answers to the server. setCourseFeedback parses both arrays into
 * lists of maps for the inner RLV adapter, and each row's listeners call updatelist, which keeps
 * one {fid, oid} answer per question in the shared field list. Submit requires more than half of
 * the questions to have answers; sendfeedback then sorts them by fid, serializes them and posts
 * them with ids read from the login session by getUserDetails. A "Success" reply swaps the form
 * layout lay1 for lay2 and sets finish to 1, which sends back navigation to Dashboard. The
 * activity calls finish() in onPause and onStop, so it ends whenever it leaves the foreground.
 */
package www.livewireindia.com.livewire.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.livewireindia.com.livewire.R;
import www.livewireindia.com.livewire.helpers.RequestHandler;
import www.livewireindia.com.livewire.helpers.URL;
import www.livewireindia.com.livewire.helpers.SessionManager;

public class CourseFeedback extends AppCompatActivity {
    LinearLayout lay_back,db_back,lay1,lay2;
    ImageView db_iv1;
    LinearLayout tb_lay1;
    TextView tb_tv1;
    Typeface customfont;
    Dialog dialog;
    SessionManager session;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager lmanager;
    RecyclerView.Adapter adapter;
    Button btnSubmit;
    /**
     * Answers collected by updatelist, one map {fid, oid} per answered question; its size is what
     * the submit check counts and its contents are what sendfeedback posts.
     */
    ArrayList<HashMap<String,String>> list = new ArrayList<>();
    /**
     * questions and options hold JSON array text from the Intent; the remaining strings are filled
     * from the login session by getUserDetails, and of those only id and student_id are sent to
     * the server.
     */
    String questions,options,limit,course_id,upload_image,upload_image_status,id,student_id,salutation,salutation1,name,dob,f_s_name,qualification,
            house_no,street,city,district,state,pincode,std_code,landline,mobile,email,student_type,membership_id,district_name,state_name,landline1;
    LinearLayout lay_feedback;
    TextView tv1,tv2;
    /**
     * 0 until a submission succeeds, then 1; both back handlers read it to choose between opening
     * Dashboard and simply closing. It is a field and does not affect the inherited finish()
     * method.
     */
    int finish = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout is inflated under the forced English
        // configuration.
        setLocale();
        setContentView(R.layout.activity_course_feedback);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        session = new SessionManager(this);

        customfont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        // A non-cancelable progress dialog built once here; sendfeedback only rebuilds it when the
        // field is null.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

// inflate the custom layout
        dialog.setContentView(R.layout.progressbar);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        //Header
        lay_back = findViewById(R.id.lay_back);
        db_back = findViewById(R.id.db_back);
        db_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // After a successful submission, back opens Dashboard on its home page instead
                    // of returning to whatever launched this screen.
                    if(finish == 1) {
                        Intent dash = new Intent(CourseFeedback.this, Dashboard.class);
                        dash.putExtra("page", "Home");
                        startActivity(dash);
                        overridePendingTransition(R.anim.slide_in2, R.anim.slide_out2);
                        finish();
                    }else{
                        finish();
                        overridePendingTransition(R.anim.slide_in2, R.anim.slide_out2);
                    }

                } catch (Exception e) {

                }
            }
        });
        tb_lay1 = findViewById(R.id.tb_lay1);
        db_iv1 = findViewById(R.id.db_iv1);
        tb_tv1 = findViewById(R.id.tb_tv1);
        tb_tv1.setTypeface(customfont);
        // Needs db_iv1, so it must follow the lookup just above.
        setheader();

        // Must run before the submit listener below and before setCourseFeedback, because it
        // assigns btnSubmit, the layouts and the RecyclerView those steps use.
        setFeedback();

        // Fills id and student_id, which the POST in sendfeedback sends along with course_id.
        getUserDetails();

        // These extras must be read before setCourseFeedback at the end of onCreate parses
        // questions and options.
        questions = getIntent().getStringExtra("questions");
        options = getIntent().getStringExtra("options");
        limit = getIntent().getStringExtra("limit");
        course_id = getIntent().getStringExtra("course_id");
        tb_tv1.setText("Course Feedback");
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                        Gson gson = new Gson();
                        // The question count is parsed again on every click; if questions is null
                        // or not a JSON array, the exception is swallowed by the catch and nothing
                        // is sent.
                        ArrayList alNameA = gson.fromJson(questions, ArrayList.class);
                        // more than half of the questions must be answered
                        if (!list.isEmpty() && list.size()>(alNameA.size()/2)) {

                            sendfeedback();
                        } else {
                            Snackbar snack = Snackbar.make(lay_feedback, "Please fill all field", Snackbar.LENGTH_LONG);
                            View snackbarView = snack.getView();
                            snackbarView.setBackgroundResource(R.color.dgrey);
                            snack.show();

                        }

                    // If no view has focus, getCurrentFocus() returns null and the resulting
                    // exception ends the handler through the empty catch.
                    InputMethodManager imm = (InputMethodManager) CourseFeedback.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(CourseFeedback.this.getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {

                }
            }
        });
        // lay1 holds the form; lay2 is shown only after the server replies with Success.
        lay1.setVisibility(View.VISIBLE);
        lay2.setVisibility(View.GONE);
        setCourseFeedback();

    }

    private void setheader() {

        // Looks up the platform status_bar_height dimension. When it exists, the status bar is
        // made translucent and db_iv1 is sized to that height so that the header starts below it.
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
    /**
     * Forces an English locale on the base context's resources, whatever the device language.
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
    @Override
    public void onBackPressed() {
        try {
            // super.onBackPressed() already finishes the activity, and the branches below then
            // start Dashboard or run finish() again.
            super.onBackPressed();
            if(finish == 1) {
                Intent dash = new Intent(CourseFeedback.this, Dashboard.class);
                dash.putExtra("page", "Home");
                startActivity(dash);
                overridePendingTransition(R.anim.slide_in2, R.anim.slide_out2);
                finish();
            }else{
                finish();
                overridePendingTransition(R.anim.slide_in2, R.anim.slide_out2);
            }

        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        finish();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Calling finish() here ends the activity whenever it stops being visible, discarding the
        // answers in list.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Calling finish() on pause also ends the screen when anything covers it, even partly.
        finish();
    }

    private void getUserDetails() {
        try {
            // The session stores the login record as JSON array text under "login". It is parsed
            // by Gson, wrapped in a JSONArray, and only element 0 is read. A missing key throws
            // JSONException, which leaves that field and every field after it unassigned.
            HashMap<String, String> login = session.getLoginSession();
            String loginStudentListJson = login.get("login");
            Gson gson = new Gson();
            ArrayList alNameA = gson.fromJson(loginStudentListJson, ArrayList.class);

            JSONArray jsonArray = new JSONArray(alNameA);

            JSONObject jsonObject = jsonArray.getJSONObject(0);
            id = jsonObject.getString("id");
            salutation1 = jsonObject.getString("salutation1");
            salutation = jsonObject.getString("salutation");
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

        }catch(JSONException e){
            e.printStackTrace();
        }
    }
    private void setFeedback() {
//Feedback
        lay_feedback = findViewById(R.id.lay_feedback);
        lay1 = findViewById(R.id.lay1);
        lay2 = findViewById(R.id.lay2);
        tv1 = findViewById(R.id.tv1);
        tv1.setTypeface(customfont);
        tv2 = findViewById(R.id.tv2);
        tv2.setTypeface(customfont);


        btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setTypeface(customfont);

        recyclerView = findViewById(R.id.recyclerView);
        // Fixed size lets RecyclerView skip re-measuring itself when the adapter's contents
        // change.
        recyclerView.setHasFixedSize(true);
        lmanager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(lmanager);

    }
    /**
     * Builds two lists for the adapter. For each question, every option is scanned and those with
     * the same fid are copied into list1, so list1 follows question order. For example, questions
     * with fid 1 then 2 and options tagged 2, 1, 2 give list1 the fid-1 option first, then both
     * fid-2 options. The local list shadows the answer field, which stays empty. A JSONException
     * from any missing key skips the rest, so no adapter is set.
     */
    private void setCourseFeedback() {

        try {
            Gson gson = new Gson();

            ArrayList alNameA = gson.fromJson(questions, ArrayList.class);

            ArrayList alNameB = gson.fromJson(options, ArrayList.class);

            ArrayList<HashMap<String, String>> list = new ArrayList<>();
            ArrayList<HashMap<String, String>> list1 = new ArrayList<>();

            JSONArray jsonArray = new JSONArray(alNameA);

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String fid = jsonObject.getString("fid");
                String type = jsonObject.getString("type");
                String question = jsonObject.getString("question");

                JSONArray jsonArray1 = new JSONArray(alNameB);

                for (int j = 0; j < jsonArray1.length(); j++) {

                    JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                    String fid1 = jsonObject1.getString("fid");
                    if (fid1.equals(fid)) {
                        String options = jsonObject1.getString("options");
                        String oid = jsonObject1.getString("oid");

                        HashMap<String,String> item = new HashMap<>();

                        item.put("oid",oid);
                        item.put("options",options);
                        item.put("fid",fid);

                        list1.add(item);
                    }

                }

                HashMap<String,String> item = new HashMap<>();

                item.put("fid",fid);
                item.put("type",type);
                item.put("question",question);

                list.add(item);

            }


            // The adapter gets the question maps and this question-ordered option list, which
            // updatelist later searches to turn a label into an oid.
            adapter = new RLV(this, list, list1);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        } catch (
                JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Renders one row per question and forwards each user input to updatelist keyed by that
     * question's fid.
     */
    private class RLV extends RecyclerView.Adapter<RLV.ViewHolder>{

        Context context;
        ArrayList<HashMap<String, String>> alNameA;
        ArrayList<HashMap<String, String>> alNameB;

        public RLV(Context context, ArrayList<HashMap<String, String>> alNameA, ArrayList<HashMap<String, String>> alNameB) {
            this.context = context;
            this.alNameA = alNameA;
            this.alNameB = alNameB;
        }

        /**
         * Returning the position gives every row its own view type, so RecyclerView never reuses
         * one question's holder, with its listeners and typed text, for a different question.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_course_feedback, parent, false);

            ViewHolder vh = new ViewHolder(v);

            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            final String fid = alNameA.get(position).get("fid");
            final String type = alNameA.get(position).get("type");
            final String question = alNameA.get(position).get("question");

            final ViewHolder viewHolder = holder;

            viewHolder.tv1.setText(question);

            // Types "1" and "4" share the two-choice layout lay1, labelled Agree/Disagree or
            // Yes/No. Type "2" shows lay2 and "3" shows lay3. Any other type leaves the visibility
            // as inflated.
            if (type.equals("1")) {
                viewHolder.lay1.setVisibility(View.VISIBLE);
                viewHolder.lay2.setVisibility(View.GONE);
                viewHolder.lay3.setVisibility(View.GONE);
                viewHolder.tv1a.setText("Agree");
                viewHolder.tv1b.setText("Disagree");

            } else if (type.equals("2")) {
                viewHolder.lay1.setVisibility(View.GONE);
                viewHolder.lay2.setVisibility(View.VISIBLE);
                viewHolder.lay3.setVisibility(View.GONE);

            } else if (type.equals("3")) {
                viewHolder.lay1.setVisibility(View.GONE);
                viewHolder.lay2.setVisibility(View.GONE);
                viewHolder.lay3.setVisibility(View.VISIBLE);

            }else if (type.equals("4")) {
                viewHolder.lay1.setVisibility(View.VISIBLE);
                viewHolder.lay2.setVisibility(View.GONE);
                viewHolder.lay3.setVisibility(View.GONE);
                viewHolder.tv1a.setText("Yes");
                viewHolder.tv1b.setText("No");

            }


            // The two radio buttons are checked by hand. The label passed to updatelist must equal
            // an option's text for this fid, or the stored oid is "". Other types record nothing
            // on tap.
            viewHolder.lay11.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.rb1a.setChecked(true);
                    viewHolder.rb1b.setChecked(false);

                    if(type.equals("1")) {
                        updatelist(fid, "Agree", alNameB, type);
                    }else if(type.equals("4")) {
                        updatelist(fid, "Yes", alNameB, type);
                    }
                }
            });

            viewHolder.lay12.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.rb1a.setChecked(false);
                    viewHolder.rb1b.setChecked(true);

                    if(type.equals("1")) {
                        updatelist(fid, "Disagree", alNameB, type);
                    }else if(type.equals("4")) {
                        updatelist(fid, "No", alNameB, type);
                    }
                }
            });

            viewHolder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // The float rating is truncated to an int, so 3.5 stars is recorded as "3".
                    int rate = (int) ratingBar.getRating();
                    updatelist(fid, String.valueOf(rate), alNameB, type);
                }
            });

            // Every edit is recorded. Clearing the field still stores an entry with an empty value
            // for type "3", and that entry counts toward the submit threshold.
            viewHolder.et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String txt = viewHolder.et.getText().toString().trim();
                    updatelist(fid, txt, alNameB, type);
                }
            });

            // On Done the keyboard is hidden; empty text only shows a message, because
            // afterTextChanged has already stored whatever was typed.
            viewHolder.et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        try {

                            InputMethodManager imm = (InputMethodManager) CourseFeedback.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(viewHolder.et.getWindowToken(), 0);

                            String otxt = viewHolder.et.getText().toString().trim();
                            if (otxt.length() < 1) {
                                Snackbar snack = Snackbar.make(lay_feedback, "Please fill All field", Snackbar.LENGTH_LONG);
                                View snackbarView = snack.getView();
                                snackbarView.setBackgroundResource(R.color.dgrey);
                                snack.show();

                            } else {
                                updatelist(fid, otxt, alNameB, type);
                            }
                            return true;

                        } catch (Exception e) {
                            return false;
                        }
                    }
                    return false;
                }
            });

        }

        @Override
        public int getItemCount() {
            return alNameA.size();
        }

        /**
         * Row views get customfont from the activity, so the font must be loaded in onCreate
         * before the adapter creates any holder.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout lay,lay1,lay2,lay3,lay11,lay1a,lay12,lay1b;
            public RadioButton rb1a,rb1b;
            public RatingBar ratingBar;
            public TextView tv1,tv1a,tv1b;
            public EditText et;


            public ViewHolder(View itemView) {
                super(itemView);
                lay = itemView.findViewById(R.id.lay);
                lay1 = itemView.findViewById(R.id.lay1);
                lay2 = itemView.findViewById(R.id.lay2);
                lay3 = itemView.findViewById(R.id.lay3);
                lay11 = itemView.findViewById(R.id.lay11);
                lay1a = itemView.findViewById(R.id.lay1a);
                lay12 = itemView.findViewById(R.id.lay12);
                lay1b = itemView.findViewById(R.id.lay1b);
                rb1a = itemView.findViewById(R.id.rb1a);
                rb1b = itemView.findViewById(R.id.rb1b);
                ratingBar = itemView.findViewById(R.id.ratingBar);
                tv1 = itemView.findViewById(R.id.tv1);
                tv1.setTypeface(customfont);
                tv1a = itemView.findViewById(R.id.tv1a);
                tv1a.setTypeface(customfont);
                tv1b = itemView.findViewById(R.id.tv1b);
                tv1b.setTypeface(customfont);
                et = itemView.findViewById(R.id.et);
                et.setTypeface(customfont);

            }
        }
    }

    /**
     * Keeps one answer entry per fid as {fid, oid}. Type "2" stores the rating itself as oid and
     * type "3" the typed text. Other types look up the oid whose option text equals the given text
     * among this question's own options. When nothing matches, oid is stored as "".
     */
    private void updatelist(String fid, String option, ArrayList<HashMap<String, String>> alNameB,String type) {

        // type "2" (rating) and "3" (text) store the value itself; other types store the matching option id
        String optionid = option;

        // For the choice types, the first option whose text and fid both match supplies the oid;
        // with no match it stays "".
        if(!type.equals("2") && !type.equals("3")) {
            optionid = "";
            for (int j = 0; j < alNameB.size(); j++) {

                String optionText = alNameB.get(j).get("options");
                if (optionText.equals(option) && alNameB.get(j).get("fid").equals(fid)) {
                    optionid = alNameB.get(j).get("oid");
                    break;
                }

            }
        }

        // Removes the earlier answer for this fid. Each call leaves at most one entry per fid, so
        // at most one removal happens here.
        for(int b=0; b<list.size();b++){

            String bfid = list.get(b).get("fid");
            if (bfid.equals(fid)) {
                list.remove(b);
            }
        }

        HashMap<String,String> item = new HashMap<>();
        item.put("fid", fid);
        item.put("oid", optionid);

        list.add(item);

        // Passing through a HashSet drops any equal maps but loses insertion order, which is why
        // sendfeedback sorts by fid before sending.
        HashSet<HashMap<String,String>> hashSet = new HashSet<>();
        hashSet.addAll(list);
        list.clear();

        for(HashMap<String,String> element : hashSet) {
            list.add(element);
        }
    }
    private void sendfeedback() {
        try {
            // Sorts answers by numeric fid, so "2" comes before "10". A non-numeric fid throws,
            // the catch ignores it, and the list is sent in its current order.
            Collections.sort(list, new Comparator<HashMap<String, String>>() {
                @Override
                public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
                    return (Integer.parseInt(lhs.get("fid")) - Integer.parseInt(rhs.get("fid")));
                }
            });

        } catch (Exception e) {

        }

        // Copies the answers and serializes them as a JSON array of {fid, oid} objects, captured
        // as a final string for the background task.
        Gson gson = new Gson();
        List<HashMap<String, String>> nameA = new ArrayList<>();
        nameA.addAll(list);
        final String jsonTextA = gson.toJson(nameA);

        // The POST runs on a background thread; onPreExecute and onPostExecute run on the main
        // thread, where they may touch the dialog and views.
        class SendFeedback extends AsyncTask<String, Void, String> {
            RequestHandler rh = new RequestHandler();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Rebuilds the progress dialog only if it was cleared; otherwise the one created
                // in onCreate is reused.
                if (dialog == null) {
                    dialog = new Dialog(CourseFeedback.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    // inflate the custom layout
                    dialog.setContentView(R.layout.progressbar);
                }
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }

            @Override
            protected String doInBackground(String... v) {
                // Form fields of the POST, with the answers sent as JSON text under listFeedback.
                HashMap<String, String> data = new HashMap<>();
                data.put("id", id);
                data.put("student_id", student_id);
                data.put("course_id", course_id);
                data.put("listFeedback", jsonTextA);
                String result = rh.sendPostRequest(URL.SEND_FEEDBACK_URL, data);
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                try {
                    JSONObject jObj;
                    // A null or empty reply is treated as a failure and shows the retry message.
                    if (result != null && result.length() > 0) {

                        jObj = new JSONObject(result);
                        String response = jObj.getString("response");
                        // Any response value containing "Success" counts as accepted.
                        if (response.contains("Success")) {
                            lay1.setVisibility(View.GONE);
                            lay2.setVisibility(View.VISIBLE);
                            // Clears the answers and sets finish to 1, so back now leads to
                            // Dashboard.
                            list.clear();
                            list = new ArrayList<>();

                            finish = 1;
                        } else {
                            Snackbar snack = Snackbar.make(lay_feedback, "Please try again", Snackbar.LENGTH_LONG);
                            View snackbarView = snack.getView();
                            snackbarView.setBackgroundResource(R.color.dgrey);
                            snack.show();

                        }

                    } else {
                        Snackbar snack = Snackbar.make(lay_feedback, "Please try again", Snackbar.LENGTH_LONG);
                        View snackbarView = snack.getView();
                        snackbarView.setBackgroundResource(R.color.dgrey);
                        snack.show();

                    }


                } catch (JSONException e) {
                    // A reply that is not JSON, or that has no response key, shows the same retry
                    // message.
                    Snackbar snack = Snackbar.make(lay_feedback, "Please try again", Snackbar.LENGTH_LONG);
                    snack.getView().setBackgroundResource(R.color.dgrey);
                    snack.show();
                }

            }
        }

        new SendFeedback().execute();
    }


}
