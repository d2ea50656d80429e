/*
 * Runs a multiple-choice quiz from a JSON question list passed in the launching Intent, then shows
 * a score summary for the logged-in user. onCreate wires four option rows that act as one
 * exclusive choice, a Submit button that grades through checkAnswer, a Next button that advances
 * position and calls setQuestion, and a Finish button that swaps the question panel for the result
 * panel. The fields position, correct and wrong are shared by these handlers across the whole
 * session. The flag finish becomes "1" only in the Finish handler, and that switches back
 * navigation from a cancel-confirmation dialog to a plain exit. setQuestion and checkAnswer both
 * re-parse the questions string and index it by position, so they must agree on the same position
 * value.
 */
package www.livewireindia.com.livewire.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.livewireindia.com.livewire.R;
import www.livewireindia.com.livewire.helpers.SessionManager;

public class Quiz extends AppCompatActivity {

    SessionManager session;

    /**
     * Progress dialog configured in onCreate and dismissed in onDestroy if it is showing;
     * backpress builds its own local Dialog, which this field does not track.
     */
    Dialog dialog;

    /**
     * Profile values copied from the first object of the stored login array by getUserDetails;
     * name is the one read elsewhere, in the result greeting.
     */
    String id, salutation1, salutation, name, student_id, dob, qualification, f_s_name, upload_image, upload_image_status,
            house_no, street, city, district, district_name, state, state_name, pincode, std_code,
            landline, landline1, mobile, email, student_type, membership_id;

    Typeface customfont;
    /**
     * questions holds the JSON array text from the "questions" extra; limit is a decimal count
     * string from the "limit" extra, parsed to decide the last question and shown as the score
     * denominator.
     */
    String questions,limit;
    /**
     * position is the zero-based index of the current question; correct and wrong each rise by one
     * per graded Submit, so together they equal the number of questions answered.
     */
    int position=0,correct=0,wrong=0;
    /**
     * Kept as the string "0" or "1" and compared with equals; it only changes to "1" when Finish
     * is pressed.
     */
    String finish="0";

    LinearLayout tb_lay1,lay_quiz,lay_qa,lay_res,lay11,lay1,lay22,lay2,lay33,lay3,lay44,lay4;
    ImageView db_iv1;
    LinearLayout lay_back, db_back;
    TextView tb_tv1,tv,tv1,tv2,tv3,tv4,res_tv1,res_tv2,res_tv3,res_tv4,res_tv5,res_tv6,res_tv7,res_tv8;
    RadioButton rb1,rb2,rb3,rb4;
    Button btnNext,btnSubmit,btnFinish,btnComplete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The locale is forced before setContentView so the layout is inflated with English
        // resources.
        setLocale();
        setContentView(R.layout.activity_quiz);

        session = new SessionManager(Quiz.this);
        customfont = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Regular.ttf");

        dialog = new Dialog(Quiz.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressbar);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);


        lay_back = findViewById(R.id.lay_back);
        db_back = findViewById(R.id.db_back);
        // The toolbar back arrow follows the same rule as onBackPressed: confirm cancellation
        // during the quiz, exit directly once results are shown.
        db_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    if(finish.equals("1"))
                    {
                        finish();
                        Quiz.this.overridePendingTransition(R.anim.slide_in2, R.anim.slide_out2);
                    }
                    else
                    {
                        backpress();
                    }
                } catch (Exception e) {
                }
            }
        });

        tb_lay1 = findViewById(R.id.tb_lay1);
        db_iv1 = findViewById(R.id.db_iv1);
        tb_tv1 = findViewById(R.id.tb_tv1);
        tb_tv1.setTypeface(customfont);
        // Runs after db_iv1 is looked up, because it resizes that view to the status bar height.
        setheader();

        // Both extras must be read before the first setQuestion call at the end of onCreate; if
        // questions is absent, the parsed list is empty or null and no question text is filled in.
        questions = getIntent().getStringExtra("questions");
        limit = getIntent().getStringExtra("limit");

        // This title is temporary: setQuestion at the end of onCreate replaces it with "Question
        // 1".
        tb_tv1.setText("Quiz");

        lay_quiz = findViewById(R.id.lay_quiz);
        lay_qa = findViewById(R.id.lay_qa);
        lay_res = findViewById(R.id.lay_res);

        lay11 = findViewById(R.id.lay11);
        lay1 = findViewById(R.id.lay1);
        lay22 = findViewById(R.id.lay22);
        lay2 = findViewById(R.id.lay2);
        lay33 = findViewById(R.id.lay33);
        lay3 = findViewById(R.id.lay3);
        lay44 = findViewById(R.id.lay44);
        lay4 = findViewById(R.id.lay4);

        tv = findViewById(R.id.tv);
        tv.setTypeface(customfont);
        tv1= findViewById(R.id.tv1);
        tv1.setTypeface(customfont);
        tv2= findViewById(R.id.tv2);
        tv2.setTypeface(customfont);
        tv3= findViewById(R.id.tv3);
        tv3.setTypeface(customfont);
        tv4= findViewById(R.id.tv4);
        tv4.setTypeface(customfont);

        rb1=findViewById(R.id.rb1);
        rb2=findViewById(R.id.rb2);
        rb3=findViewById(R.id.rb3);
        rb4=findViewById(R.id.rb4);

        btnSubmit=findViewById(R.id.btnSubmit);
        btnSubmit.setTypeface(customfont);
        btnNext=findViewById(R.id.btnNext);
        btnNext.setTypeface(customfont);
        btnFinish=findViewById(R.id.btnFinish);
        btnFinish.setTypeface(customfont);

        res_tv1 = findViewById(R.id.res_tv1);
        res_tv1.setTypeface(customfont);
        res_tv2 = findViewById(R.id.res_tv2);
        res_tv2.setTypeface(customfont);
        res_tv3 = findViewById(R.id.res_tv3);
        res_tv3.setTypeface(customfont);
        res_tv4 = findViewById(R.id.res_tv4);
        res_tv4.setTypeface(customfont);
        res_tv5 = findViewById(R.id.res_tv5);
        res_tv5.setTypeface(customfont);
        res_tv6 = findViewById(R.id.res_tv6);
        res_tv6.setTypeface(customfont);
        res_tv7 = findViewById(R.id.res_tv7);
        res_tv7.setTypeface(customfont);
        res_tv8= findViewById(R.id.res_tv8);
        res_tv8.setTypeface(customfont);

        btnComplete=findViewById(R.id.btnComplete);
        btnComplete.setTypeface(customfont);

        // Must run before Finish can be pressed, since the result greeting reads name.
        getUserDetails();

        /* opt1 */
        lay11.setOnClickListener(new View.OnClickListener() {
            // Each of the four option rows handles taps the same way: it highlights itself with
            // ripple_effect15, resets the other three to ripple_effect8, and checks only its own
            // radio button, so Submit sees at most one checked button.
            @Override
            public void onClick(View v) {
                try {
                    lay11.setBackgroundResource(R.drawable.ripple_effect15);
                    lay22.setBackgroundResource(R.drawable.ripple_effect8);
                    lay33.setBackgroundResource(R.drawable.ripple_effect8);
                    lay44.setBackgroundResource(R.drawable.ripple_effect8);

                    rb1.setChecked(true);
                    rb2.setChecked(false);
                    rb3.setChecked(false);
                    rb4.setChecked(false);
                } catch (Exception e){}
            }
        });

        /* opt2 */
        lay22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    lay11.setBackgroundResource(R.drawable.ripple_effect8);
                    lay22.setBackgroundResource(R.drawable.ripple_effect15);
                    lay33.setBackgroundResource(R.drawable.ripple_effect8);
                    lay44.setBackgroundResource(R.drawable.ripple_effect8);

                    rb1.setChecked(false);
                    rb2.setChecked(true);
                    rb3.setChecked(false);
                    rb4.setChecked(false);
                } catch (Exception e){}
            }
        });

        /* opt3 */
        lay33.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    lay11.setBackgroundResource(R.drawable.ripple_effect8);
                    lay22.setBackgroundResource(R.drawable.ripple_effect8);
                    lay33.setBackgroundResource(R.drawable.ripple_effect15);
                    lay44.setBackgroundResource(R.drawable.ripple_effect8);

                    rb1.setChecked(false);
                    rb2.setChecked(false);
                    rb3.setChecked(true);
                    rb4.setChecked(false);
                } catch (Exception e){}
            }
        });

        /* opt4 */
        lay44.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    lay11.setBackgroundResource(R.drawable.ripple_effect8);
                    lay22.setBackgroundResource(R.drawable.ripple_effect8);
                    lay33.setBackgroundResource(R.drawable.ripple_effect8);
                    lay44.setBackgroundResource(R.drawable.ripple_effect15);

                    rb1.setChecked(false);
                    rb2.setChecked(false);
                    rb3.setChecked(false);
                    rb4.setChecked(true);
                } catch (Exception e){}
            }
        });

        /* finish */
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set first so that any back press from the result screen exits without the cancel
                // dialog.
                finish="1";

                tb_tv1.setText("Result");

                lay_res.setVisibility(View.VISIBLE);
                lay_qa.setVisibility(View.GONE);

                res_tv2.setText("Dear "+name+",\nYou have successfully completed the technical quiz. Please find your results below");

                // Score shown as correct over limit; for example, correct 7 with limit "10" gives
                // "7/10", with 7 correct and the wrong count shown separately.
                res_tv4.setText(String.valueOf(correct)+"/"+limit);
                res_tv6.setText(String.valueOf(correct));
                res_tv8.setText(String.valueOf(wrong));

            }
        });

        /* next */
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Slides the question and four option containers in from 1000 pixels to the
                    // right over 300 ms; one shared Animation instance keeps them moving together.
                    Animation animation=new TranslateAnimation(1000, 0,0,0);
                    animation.setDuration(300);
                    tv.setAnimation(animation);
                    lay1.setAnimation(animation);
                    lay2.setAnimation(animation);
                    lay3.setAnimation(animation);
                    lay4.setAnimation(animation);

                    // Next is only made visible by checkAnswer when position+1 is below limit, so
                    // the new index stays under limit; if limit exceeds the list length,
                    // getJSONObject throws JSONException inside setQuestion and is caught there.
                    position = position + 1;
                    setQuestion(position);
                } catch (Exception e){}
            }
        });

        /* submit */
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Maps the checked radio button to the strings "1" to "4", the same form
                    // checkAnswer compares with correct_answer.
                    if(rb1.isChecked()){
                        checkAnswer("1");
                    } else if(rb2.isChecked()){
                        checkAnswer("2");
                    } else if(rb3.isChecked()){
                        checkAnswer("3");
                    } else if(rb4.isChecked()){
                        checkAnswer("4");
                    } else {
                        // With no option chosen, nothing is graded and the Submit button stays
                        // visible, so the user can pick an option and try again.
                        Snackbar snackbar = Snackbar.make(lay_quiz, "Please Select an Option", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundResource(R.color.dgrey);
                        snackbar.show();
                    }

                } catch (Exception e){}
            }
        });

        /* complete */
        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens Dashboard with page "Home" and closes this activity, so the quiz is
                    // not left on the back stack.
                    Intent intent = new Intent(Quiz.this,Dashboard.class);
                    intent.putExtra("page","Home");
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in1,R.anim.slide_out1);
                    Quiz.this.finish();

                } catch (Exception e){}
            }
        });

        // Starts with the question panel visible and the result panel hidden, then loads the
        // question at index 0.
        lay_res.setVisibility(View.GONE);
        lay_qa.setVisibility(View.VISIBLE);
        setQuestion(position);

    }

    private void setheader(){
        // Looks up the platform's status_bar_height dimension; getIdentifier returns 0 when it is
        // not found, and then the header is left unchanged.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            // A translucent status bar lets the content draw beneath it, so db_iv1 is stretched to
            // full width and to the status bar's pixel height to fill that strip.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int result = getResources().getDimensionPixelOffset(resourceId);
            db_iv1.setVisibility(View.VISIBLE);
            db_iv1.requestLayout();
            db_iv1.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            db_iv1.getLayoutParams().height = result;
        }
    }


    private void setLocale(){

        // Sets English as the JVM default locale and applies it to the base context's resources
        // through the older Configuration.locale field.
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());

    }

    @Override
    public void onBackPressed() {
        try {
            // Before Finish is pressed, back opens the cancel-confirmation dialog; afterwards it
            // closes the activity with the reverse slide animation.
            if(finish.equals("1"))
            {
                super.onBackPressed();
                finish();
                Quiz.this.overridePendingTransition(R.anim.slide_in2, R.anim.slide_out2);
            }
            else
            {
                backpress();
            }
        } catch (Exception e) {
        }
    }

    private void backpress() {
        // A new local Dialog that shadows the field of the same name, so onDestroy's dismiss check
        // does not reach it.
        final Dialog dialog = new Dialog(Quiz.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.message);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView tv1 = dialog.findViewById(R.id.tv1);
        tv1.setTypeface(customfont);
        tv1.setText("Cancel Examination");

        TextView tv2 = dialog.findViewById(R.id.tv2);
        tv2.setTypeface(customfont);
        tv2.setText("By clicking Ok, this exam session will be cancelled.");

        TextView tv3 = dialog.findViewById(R.id.tv3);
        tv3.setTypeface(customfont);
        tv3.setText("Ok");

        TextView tv4 = dialog.findViewById(R.id.tv4);
        tv4.setTypeface(customfont);
        tv4.setVisibility(View.VISIBLE);
        tv4.setText("Cancel");

        // Ok dismisses the dialog and closes the activity; position, correct and wrong are
        // discarded with it.
        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                    finish();
                    Quiz.this.overridePendingTransition(R.anim.slide_in2, R.anim.slide_out2);
                } catch (Exception e) {
                }

            }
        });

        // Cancel only dismisses the dialog, so the quiz continues at the same question with its
        // counts intact.
        tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }

            }
        });

        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // finish is also called from onStop and onPause, so any pause, such as switching apps,
        // ends the activity, and the quiz cannot be resumed.
        finish();
        if(dialog !=null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Showing an in-window Dialog does not pause the activity, so the confirmation and
        // progress dialogs do not trigger this.
        finish();
    }

    /* get user details from the login session */
    private void getUserDetails() {

        try {

            // The "login" session value is JSON array text; Gson turns it into a list of maps,
            // JSONArray wraps each map as a JSONObject, and index 0 holds the user's fields.
            HashMap<String, String> user = session.getLoginSession();
            String login = user.get("login");
            ArrayList loginList = new Gson().fromJson(login, ArrayList.class);
            JSONArray loginArray = new JSONArray(loginList);
            JSONObject jobject = loginArray.getJSONObject(0);

            // Each getString throws JSONException if its key is missing; the catch then leaves
            // that field and every later one null, while earlier fields keep their values.
            id = jobject.getString("id");
            salutation1 = jobject.getString("salutation1");
            salutation = jobject.getString("salutation");
            name = jobject.getString("name");
            student_id = jobject.getString("student_id");
            dob = jobject.getString("dob");
            qualification = jobject.getString("qualification");
            f_s_name = jobject.getString("f_s_name");
            upload_image = jobject.getString("upload_image");
            upload_image_status = jobject.getString("upload_image_status");
            house_no = jobject.getString("house_no");
            street = jobject.getString("street");
            city = jobject.getString("city");
            district = jobject.getString("district");
            district_name = jobject.getString("district_name");
            state = jobject.getString("state");
            state_name = jobject.getString("state_name");
            pincode = jobject.getString("pincode");
            std_code = jobject.getString("std_code");
            landline = jobject.getString("landline");
            landline1 = jobject.getString("landline1");
            mobile = jobject.getString("mobile");
            email = jobject.getString("email");
            student_type = jobject.getString("student_type");
            membership_id = jobject.getString("membership_id");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void setQuestion(int position){
        try {

            // The title is one-based: position 0 shows "Question 1".
            tb_tv1.setText("Question "+(position+1));

            // Re-enables the rows that checkAnswer disabled after grading the previous question.
            lay11.setEnabled(true);
            lay22.setEnabled(true);
            lay33.setEnabled(true);
            lay44.setEnabled(true);

            // A fresh question offers only Submit; checkAnswer later swaps it for Next or Finish.
            btnSubmit.setVisibility(View.VISIBLE);
            btnFinish.setVisibility(View.GONE);
            btnNext.setVisibility(View.GONE);

            // Clears the selection highlight and the correct or wrong shapes left by checkAnswer,
            // and unchecks all radio buttons, so no earlier answer carries over.
            lay11.setBackgroundResource(R.drawable.ripple_effect8);
            lay22.setBackgroundResource(R.drawable.ripple_effect8);
            lay33.setBackgroundResource(R.drawable.ripple_effect8);
            lay44.setBackgroundResource(R.drawable.ripple_effect8);

            rb1.setChecked(false);
            rb2.setChecked(false);
            rb3.setChecked(false);
            rb4.setChecked(false);

            // The whole questions string is parsed again on every call and indexed by position;
            // nothing from an earlier parse is kept.
            ArrayList questionList = new Gson().fromJson(questions, ArrayList.class);
            if(questionList != null && !questionList.isEmpty()){
                JSONArray jsonArray = new JSONArray(questionList);
                // An out-of-range position throws JSONException here, and the catch leaves the
                // previous question's text on screen with the controls already reset.
                JSONObject jsonObject = jsonArray.getJSONObject(position);

                // All ten keys are read before any text is set, so a question missing any one of
                // them leaves the view showing the earlier text.
                String qid = jsonObject.getString("qid");
                String type = jsonObject.getString("type");
                String question = jsonObject.getString("question");
                String option_1 = jsonObject.getString("option_1");
                String option_2 = jsonObject.getString("option_2");
                String option_3 = jsonObject.getString("option_3");
                String option_4 = jsonObject.getString("option_4");
                String correct_answer = jsonObject.getString("correct_answer");
                String description = jsonObject.getString("description");
                String url = jsonObject.getString("url");

                tv.setText(question);
                tv1.setText(option_1);
                tv2.setText(option_2);
                tv3.setText(option_3);
                tv4.setText(option_4);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void checkAnswer(String type){
        try {

            // Locks the four rows so the choice cannot change after grading; setQuestion unlocks
            // them.
            lay11.setEnabled(false);
            lay22.setEnabled(false);
            lay33.setEnabled(false);
            lay44.setEnabled(false);

            ArrayList questionList = new Gson().fromJson(questions, ArrayList.class);
            if(questionList != null && !questionList.isEmpty()){
                JSONArray jsonArray = new JSONArray(questionList);
                JSONObject jsonObject = jsonArray.getJSONObject(position);

                String qid = jsonObject.getString("qid");
                String type_q = jsonObject.getString("type");
                String question = jsonObject.getString("question");
                String option_1 = jsonObject.getString("option_1");
                String option_2 = jsonObject.getString("option_2");
                String option_3 = jsonObject.getString("option_3");
                String option_4 = jsonObject.getString("option_4");
                String correct_answer = jsonObject.getString("correct_answer");
                String description = jsonObject.getString("description");
                String url = jsonObject.getString("url");

                // Grades by string equality between the chosen digit and correct_answer; for
                // example, choosing "3" when correct_answer is "3" adds one to correct and marks
                // row 3 with button_shape10.
                if(type.equals(correct_answer)){
                    correct++;

                    if(type.equals("1")){
                        lay11.setBackgroundResource(R.drawable.button_shape10);
                    } else if(type.equals("2")){
                        lay22.setBackgroundResource(R.drawable.button_shape10);
                    } else if(type.equals("3")){
                        lay33.setBackgroundResource(R.drawable.button_shape10);
                    } else if(type.equals("4")){
                        lay44.setBackgroundResource(R.drawable.button_shape10);
                    }

                } else {
                    wrong++;

                    // For a wrong choice, the chosen row gets button_shape7 and the correct row
                    // gets button_shape10; for example, choosing "2" when the answer is "4" marks
                    // lay22 as wrong and lay44 as right.
                    if(type.equals("1")){
                        lay11.setBackgroundResource(R.drawable.button_shape7);
                    } else if(type.equals("2")){
                        lay22.setBackgroundResource(R.drawable.button_shape7);
                    } else if(type.equals("3")){
                        lay33.setBackgroundResource(R.drawable.button_shape7);
                    } else if(type.equals("4")){
                        lay44.setBackgroundResource(R.drawable.button_shape7);
                    }

                    if(correct_answer.equals("1")){
                        lay11.setBackgroundResource(R.drawable.button_shape10);
                    } else if(correct_answer.equals("2")){
                        lay22.setBackgroundResource(R.drawable.button_shape10);
                    } else if(correct_answer.equals("3")){
                        lay33.setBackgroundResource(R.drawable.button_shape10);
                    } else if(correct_answer.equals("4")){
                        lay44.setBackgroundResource(R.drawable.button_shape10);
                    }
                }

                // With limit "5", the question at position 4 is the last, so Finish replaces
                // Submit; on earlier positions Next appears instead.
                if(Integer.parseInt(limit) == (position+1)){
                    btnSubmit.setVisibility(View.GONE);
                    btnFinish.setVisibility(View.VISIBLE);
                    btnNext.setVisibility(View.GONE);
                } else {
                    btnSubmit.setVisibility(View.GONE);
                    btnFinish.setVisibility(View.GONE);
                    btnNext.setVisibility(View.VISIBLE);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
