/*
 * Runs the one-time-password step of login. Six single-character boxes collect the code, which is
 * joined and posted to the verify endpoint together with three other values: the login input and
 * type saved in the verify session, and a Firebase instance-ID token. A shared one-slot
 * StringBuilder gates the six TextWatchers, so focus moves forward after each digit and backward
 * after a deletion. When the "response" value contains "Success", the first user record is decoded
 * and stored in the session as JSON, the pending-verification data is cleared, and the dashboard
 * opens. Other outcomes clear the boxes and show a blocking message dialog, while a resend control
 * re-posts the login request.
 */
package www.livewireindia.com.livewire.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.livewireindia.com.livewire.R;
import www.livewireindia.com.livewire.activities.Dashboard;
import www.livewireindia.com.livewire.helpers.CheckNetwork;
import www.livewireindia.com.livewire.helpers.RequestHandler;
import www.livewireindia.com.livewire.helpers.URL;
import www.livewireindia.com.livewire.helpers.SessionManager;

/**
 * Works only while attached: the Snackbar root, dialogs, intents and the session all come from
 * getActivity().
 */
public class VerifyLogin extends Fragment {

    /**
     * Six one-character boxes, read left to right and concatenated to form the code on submit.
     */
    EditText vl_et1,vl_et2,vl_et3,vl_et4,vl_et5,vl_et6;
    /**
     * vl_lay1 triggers resend, vl_lay2 submits, and vl_pb is the progress view shown around each
     * network request.
     */
    LinearLayout vl_lay,vl_lay1,vl_lay2,vl_pb;
    TextView vl_tv1,vl_tv2,vl_tv3,vl_tv4;
    /**
     * Login identifier and its type, read from the verify session in onCreateView and sent
     * unchanged with both the resend and the verify requests.
     */
    String input,login_type;
    /**
     * One-element final array so the anonymous Firebase listener can write the token. It holds its
     * initial value until the asynchronous fetch succeeds, and confirmOTP and loaddata read
     * whatever is there at the moment they run.
     */
    final String token[] = {""};

    //session
    SessionManager session;
    //font style
    Typeface customfont;
    View rootView;

    /**
     * Empty public constructor, which the fragment framework needs to re-create the fragment.
     */
    public VerifyLogin() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_verify_login, container, false);
        // ADJUST_PAN applies to the host activity's window, panning it so the focused box stays
        // visible above the keyboard instead of resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        //retrieve notification login token
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(getActivity(), new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        // Runs later on the main thread, and only while the activity given as the
                        // listener scope is active. On failure no listener fires and the token
                        // keeps its initial value.
                        token[0] = instanceIdResult.getToken();
                    }
                });

        //initiate session
        session = new SessionManager(getActivity());

        //apply custom font style
        customfont=Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");

        //retrieve login input awaiting verification
        HashMap<String, String> user = session.getLoginVerifySession();
        // HashMap.get returns null for an absent key, so an unset verify session leaves input and
        // login_type null for both requests.
        input = user.get("login_input");
        login_type = user.get("login_type");

        vl_lay=rootView.findViewById(R.id.vl_lay);
        vl_lay1=rootView.findViewById(R.id.vl_lay1);
        vl_lay2=rootView.findViewById(R.id.vl_lay2);
        vl_pb=rootView.findViewById(R.id.vl_pb);
        vl_tv1=rootView.findViewById(R.id.vl_tv1);
        vl_tv2=rootView.findViewById(R.id.vl_tv2);
        vl_tv3=rootView.findViewById(R.id.vl_tv3);
        vl_tv4=rootView.findViewById(R.id.vl_tv4);
        vl_tv1.setTypeface(customfont);
        vl_tv2.setTypeface(customfont);
        vl_tv3.setTypeface(customfont);
        vl_tv4.setTypeface(customfont);
        vl_et1=rootView.findViewById(R.id.vl_et1);
        vl_et2=rootView.findViewById(R.id.vl_et2);
        vl_et3=rootView.findViewById(R.id.vl_et3);
        vl_et4=rootView.findViewById(R.id.vl_et4);
        vl_et5=rootView.findViewById(R.id.vl_et5);
        vl_et6=rootView.findViewById(R.id.vl_et6);
        vl_et1.setTypeface(customfont);
        vl_et2.setTypeface(customfont);
        vl_et3.setTypeface(customfont);
        vl_et4.setTypeface(customfont);
        vl_et5.setTypeface(customfont);
        vl_et6.setTypeface(customfont);
        // Focus starts on the leftmost box so typing begins there.
        vl_et1.requestFocus();

        //privacy
        try {
            // Wrapped so a parsing failure leaves the layout's default text instead of aborting
            // the rest of setup.
            vl_tv4.setText(Html.fromHtml("By clicking Verify, you confirm that you agree to our <font color='#000000'>Privacy Policies</font>"));}catch (Exception e){}
        //privacy policy
        vl_tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no app can handle the view intent, startActivity throws and the exception is
                // dropped here, so the tap simply does nothing.
                try {privacypolicy();}catch(Exception e){}
            }
        });

        // One slot shared by all six watchers. Every beforeTextChanged empties it if it holds a
        // character, and onTextChanged fills it only when it is empty and the box now holds
        // exactly one character. Because the reset runs before each edit, the slot acts as a
        // per-edit gate rather than a store; the code itself is read from the boxes on submit.
        final StringBuilder sb = new StringBuilder();
        vl_et1.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing a first digit into the empty first box gives length 1, which records it
                // and moves focus to the second box. Being the leftmost box, this watcher has no
                // clearing or back-focus branch.
                if (sb.length()==0 & vl_et1.length() == 1) {
                    sb.append(s);
                    vl_et1.clearFocus();
                    vl_et2.requestFocus();
                    vl_et2.setCursorVisible(true);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                // Clears the character left by the previous edit so this edit's onTextChanged can
                // pass its empty-slot check.
                if (sb.length() == 1) {
                    sb.deleteCharAt(0);
                }
            }

            public void afterTextChanged(Editable s) {
                if (sb.length()==0) {}
            }
        });
        vl_et2.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Three cases by the box length after the edit: exactly 1 records the digit and
                // moves forward, more than 1 empties the box, and 0 moves focus back to the box on
                // the left.
                if (sb.length()==0 & vl_et2.length() == 1) {
                    sb.append(s);
                    vl_et2.clearFocus();
                    vl_et3.requestFocus();
                    vl_et3.setCursorVisible(true);
                }else if (vl_et2.length()>0){
                    // Trace: typing 7 into a box already holding 3 gives length 2, so setText("")
                    // runs. That nested change reaches the length-0 branch and sends focus back to
                    // the first box.
                    vl_et2.setText("");
                }else if (vl_et2.length()==0){
                    // A deletion that empties this box, such as backspace on its single digit,
                    // moves the cursor left so the user can keep deleting.
                    vl_et2.clearFocus();
                    vl_et1.requestFocus();}
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                if (sb.length() == 1) {
                    sb.deleteCharAt(0);
                }
            }

            public void afterTextChanged(Editable s) {
                if (sb.length()==0) {}
            }
        });
        vl_et3.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same three-way handling as the second box, moving forward to the fourth box or
                // back to the second.
                if (sb.length()==0 & vl_et3.length() == 1) {
                    sb.append(s);
                    vl_et3.clearFocus();
                    vl_et4.requestFocus();
                    vl_et4.setCursorVisible(true);
                }else if (vl_et3.length()>0){
                    vl_et3.setText("");
                }else if (vl_et3.length()==0){
                    vl_et3.clearFocus();
                    vl_et2.requestFocus();}
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                if (sb.length() == 1) {
                    sb.deleteCharAt(0);
                }
            }

            public void afterTextChanged(Editable s) {
                if (sb.length()==0) {}
            }
        });
        vl_et4.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same handling again, moving forward to the fifth box or back to the third.
                if (sb.length()==0 & vl_et4.length() == 1) {
                    sb.append(s);
                    vl_et4.clearFocus();
                    vl_et5.requestFocus();
                    vl_et5.setCursorVisible(true);
                }else if (vl_et4.length()>0){
                    vl_et4.setText("");
                }else if (vl_et4.length()==0){
                    vl_et4.clearFocus();
                    vl_et3.requestFocus();}
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                if (sb.length() == 1) {
                    sb.deleteCharAt(0);
                }
            }

            public void afterTextChanged(Editable s) {
                if (sb.length()==0) {}
            }
        });
        vl_et5.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same handling, moving forward to the last box or back to the fourth.
                if (sb.length()==0 & vl_et5.length() == 1) {
                    sb.append(s);
                    vl_et5.clearFocus();
                    vl_et6.requestFocus();
                    vl_et6.setCursorVisible(true);
                }else if (vl_et5.length()>0){
                    vl_et5.setText("");
                }else if (vl_et5.length()==0){
                    vl_et5.clearFocus();
                    vl_et4.requestFocus();}
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                if (sb.length() == 1) {
                    sb.deleteCharAt(0);
                }
            }

            public void afterTextChanged(Editable s) {
                if (sb.length()==0) {}
            }
        });
        vl_et6.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The last box only records the digit. There is no next box, so focus stays here
                // for the keyboard's Send action or the submit control.
                if (sb.length()==0 & vl_et6.length() == 1) {
                    sb.append(s);
                }else if (vl_et6.length()>0){
                    // A second digit empties the last box, and the nested change then moves focus
                    // back to the fifth box.
                    vl_et6.setText("");
                }else if (vl_et6.length()==0){
                    vl_et6.clearFocus();
                    vl_et5.requestFocus();}
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                if (sb.length() == 1) {
                    sb.deleteCharAt(0);
                }
            }

            public void afterTextChanged(Editable s) {
                if (sb.length()==0) {}
            }
        });

        //Resend OTP
        vl_lay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception, for example when getActivity() returns null, is swallowed and the
                // tap has no effect.
                try{
                    if (CheckNetwork.isInternetAvailable(getActivity())) {
                        // Re-posts the stored login input and type. This path shows only a
                        // confirmation on success and leaves the code boxes as they are.
                        login(input,login_type);
                    } else {
                        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
                        View snackBarView = snackbar.getView();
                        snackBarView.setBackgroundResource(R.color.dgrey);
                        snackbar.show();}}catch(Exception e){}
            }
        });

        //Submit
        vl_lay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Hides the keyboard first, whether or not the request then goes ahead.
                    InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(vl_et6.getWindowToken(), 0);
                    if (CheckNetwork.isInternetAvailable(getActivity())) {
                        // Each box is trimmed and concatenated, so blank boxes just shorten the
                        // string. For example, boxes holding 1, 2, blank, 3, 4, blank give 1234,
                        // which passes the four-character check in verifyOTP.
                        String otp=vl_et1.getText().toString().trim()+vl_et2.getText().toString().trim()+vl_et3.getText().toString().trim()+vl_et4.getText().toString().trim()+vl_et5.getText().toString().trim()+vl_et6.getText().toString().trim();
                        verifyOTP(otp);
                    } else {
                        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
                        View snackBarView = snackbar.getView();
                        snackBarView.setBackgroundResource(R.color.dgrey);
                        snackbar.show();}}catch(Exception e){}
            }
        });

        // Lets the keyboard's Send action on the last box submit through the same path as the
        // submit control.
        vl_et6.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean
            onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only for IME_ACTION_SEND when no exception occurred. Other actions,
                // and a send that threw, fall through to the default editor handling.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    try{
                        InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(vl_et6.getWindowToken(), 0);
                        if (CheckNetwork.isInternetAvailable(getActivity())) {
                            String otp=vl_et1.getText().toString().trim()+vl_et2.getText().toString().trim()+vl_et3.getText().toString().trim()+vl_et4.getText().toString().trim()+vl_et5.getText().toString().trim()+vl_et6.getText().toString().trim();
                            verifyOTP(otp);
                        } else {
                            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
                            View snackBarView = snackbar.getView();
                            snackBarView.setBackgroundResource(R.color.dgrey);
                            snackbar.show();}
                        handled = true;}catch(Exception e){}
                }
                return handled;
            }
        });

        return rootView;
    }

    //privacy
    private void privacypolicy(){
        Uri uri = Uri.parse("https://www.company.example/privacy_policy.php");
        // Opens the policy page in whichever app handles a view intent for this URI.
        Intent i = new Intent(Intent.ACTION_VIEW, uri);startActivity(i);
    }

    private void verifyOTP(String otp) {
        // An empty string prompts for the code, and fewer than four characters is reported as
        // invalid. Only strings of four or more characters are posted to the server.
        if(otp.equals("")){
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content),"Enter Received OTP", Snackbar.LENGTH_LONG);
            View snackBarView = snackbar.getView();
            snackBarView.setBackgroundResource(R.color.dgrey);
            snackbar.show();
        }else if(otp.length()<4){
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content),"Invalid OTP", Snackbar.LENGTH_LONG);
            View snackBarView = snackbar.getView();
            snackBarView.setBackgroundResource(R.color.dgrey);
            snackbar.show();
        }else {
            confirmOTP(otp);}
    }

    /**
     * Posts the code on a local AsyncTask. The execute arguments are positional and must stay in
     * the order doInBackground reads them: login input, login type, code, token.
     */
    private void confirmOTP(final String otp){
        class VerifyUser extends AsyncTask<String,Void,String> {

            RequestHandler rh = new RequestHandler();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shows progress and disables both controls and all six boxes, so the code cannot
                // be edited or resubmitted while the request is in flight.
                vl_pb.setVisibility(View.VISIBLE);
                vl_lay2.setClickable(false);
                vl_lay1.setClickable(false);
                vl_et1.setEnabled(false);
                vl_et2.setEnabled(false);
                vl_et3.setEnabled(false);
                vl_et4.setEnabled(false);
                vl_et5.setEnabled(false);
                vl_et6.setEnabled(false);
            }

            @Override
            protected String doInBackground(String... params) {
                HashMap<String,String> data = new HashMap<>();
                data.put("user_login",params[0]);
                data.put("user_login_type",params[1]);
                data.put("user_otp",params[2]);
                data.put("user_token",params[3]);
                // Runs off the main thread, and its result string goes to onPostExecute, which
                // handles null and empty bodies separately.
                return rh.sendPostRequest(URL.VERIFY_URL, data);
            }

            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                // If the fragment has been detached while the request ran, there is no activity
                // for views or dialogs. The result is dropped and the controls are left as
                // onPreExecute set them.
                if (getActivity() == null) {
                    return;
                }
                // Re-enables everything before branching, so the boxes are editable whichever
                // outcome follows, including the error dialog's cleared boxes.
                vl_pb.setVisibility(View.GONE);
                vl_lay2.setClickable(true);
                vl_lay1.setClickable(true);
                vl_et1.setEnabled(true);
                vl_et2.setEnabled(true);
                vl_et3.setEnabled(true);
                vl_et4.setEnabled(true);
                vl_et5.setEnabled(true);
                vl_et6.setEnabled(true);
                try {
                    if(response!=null && response.length()>0) {
                        JSONObject json = new JSONObject(response);
                        String res = json.getString("response");
                        // Matching is by substring of the "response" value. Anything containing
                        // "Success" logs in, anything containing "Wrong" shows the wrong-OTP
                        // dialog, and any other value shows the generic failure dialog, as does a
                        // body that is not JSON or has no "response" key.
                        if (res.contains("Success")) {
                            loaddata(response);
                        }else if(res.contains("Wrong")){
                            loaderror("1");
                        }else{
                            loaderror("2");
                        }
                    }else{
                        // A null or empty body passes code 3. loaderror shows it with the same
                        // generic text as code 2, because only code 1 has its own message.
                        loaderror("3");
                    }
                } catch (JSONException e) {
                    loaderror("2");
                }
            }
        }
        VerifyUser user = new VerifyUser();
        // token[0] is read here at submit time rather than at creation, so a token that arrived
        // after onCreateView is still sent.
        user.execute(input,login_type,otp,token[0]);
    }

    /**
     * Uses only the first element of "result". getString throws for any missing key, and
     * getJSONArray or getJSONObject(0) throw for a missing or empty array. Any such gap lands in
     * the catch, which only logs, leaving the user on this screen with no message and no
     * navigation.
     */
    private void loaddata(String string){
        try {
            ArrayList<HashMap<String, String>> userList = new ArrayList<>();
            JSONObject json = new JSONObject(string);
            JSONArray jsonArray = json.getJSONArray("result");
            JSONObject j = jsonArray.getJSONObject(0);
            String id = j.getString("id");
            String salutation1 = j.getString("salutation1");
            String salutation = j.getString("salutation");
            String name = j.getString("name");
            String student_id = j.getString("student_id");
            String dob = j.getString("dob");
            String qualification = j.getString("qualification");
            String f_s_name = j.getString("f_s_name");
            String upload_image = j.getString("upload_image");
            String upload_image_status = j.getString("upload_image_status");
            String house_no = j.getString("house_no");
            String street = j.getString("street");
            String city = j.getString("city");
            String district = j.getString("district");
            String district_name = j.getString("district_name");
            String state = j.getString("state");
            String state_name = j.getString("state_name");
            String pincode = j.getString("pincode");
            String std_code = j.getString("std_code");
            String landline1 = j.getString("landline1");
            String landline = j.getString("landline");
            String mobile = j.getString("mobile");
            String email = j.getString("email");
            String student_type = j.getString("student_type");
            String membership_id = j.getString("membership_id");

            // Only these ten text fields are URL-decoded; ids, codes, dates and phone fields are
            // stored as received. URLDecoder turns + into a space and each %XX into a byte, so
            // A%20B+C becomes A B C.
            String utf8_name = "utf-8";
            name = URLDecoder.decode(name, utf8_name);
            qualification = URLDecoder.decode(qualification, utf8_name);
            f_s_name = URLDecoder.decode(f_s_name, utf8_name);
            upload_image = URLDecoder.decode(upload_image, utf8_name);
            house_no = URLDecoder.decode(house_no, utf8_name);
            street = URLDecoder.decode(street, utf8_name);
            city = URLDecoder.decode(city, utf8_name);
            district_name = URLDecoder.decode(district_name, utf8_name);
            state_name = URLDecoder.decode(state_name, utf8_name);
            email = URLDecoder.decode(email, utf8_name);

            // Keys repeat the JSON field names exactly.
            HashMap<String, String> user = new HashMap<>();
            user.put("id", id);
            user.put("salutation1", salutation1);
            user.put("salutation", salutation);
            user.put("name", name);
            user.put("student_id", student_id);
            user.put("dob", dob);
            user.put("qualification", qualification);
            user.put("f_s_name", f_s_name);
            user.put("upload_image", upload_image);
            user.put("upload_image_status", upload_image_status);
            user.put("house_no", house_no);
            user.put("street", street);
            user.put("city", city);
            user.put("district", district);
            user.put("district_name", district_name);
            user.put("state", state);
            user.put("state_name", state_name);
            user.put("pincode", pincode);
            user.put("std_code", std_code);
            user.put("landline1", landline1);
            user.put("landline", landline);
            user.put("mobile", mobile);
            user.put("email", email);
            user.put("student_type", student_type);
            user.put("membership_id", membership_id);
            userList.add(user);

            //session
            Gson gson = new Gson();
            // The stored login session is a JSON array holding this single map, serialized by
            // Gson.
            String json_String = gson.toJson(userList);
            // Three session writes run in sequence before the dashboard starts: the user record is
            // saved, the pending-verification input is cleared with false and empty strings, and
            // the token read at this moment is saved.
            session.createLoginSession(json_String);
            //clear user input
            session.createLoginVerifySession(false, "","");
            //notification
            session.createTokenSession(token[0]);

            // Opens the dashboard with page Home; this fragment's activity is not finished here.
            Intent in = new Intent(getActivity(), Dashboard.class);
            in.putExtra("page", "Home");
            startActivity(in);
            // overridePendingTransition applies the slide animations to the transition just
            // started, so it has to follow startActivity.
            getActivity().overridePendingTransition(R.anim.slide_in1, R.anim.slide_out1);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 1 means a wrong code; every other value, including 2 and 3, gets the generic
     * verification-failed text.
     */
    private void loaderror(String code){
        try{
            //clear data
            vl_et1.setText("");
            vl_et2.setText("");
            vl_et3.setText("");
            vl_et4.setText("");
            vl_et5.setText("");
            vl_et6.setText("");
            // Needed after clearing, because emptying boxes two to six runs their watchers' empty
            // branch, which moves focus leftward. This request leaves focus on the first box
            // regardless of that sequence.
            vl_et1.requestFocus();
            String msg1 = "Verification Failed";
            String msg2 = "Something went wrong. Please try again later";
            if(code.equals("1")) {
                msg1 = "Wrong OTP";
                msg2 = "Please check OTP and try again";
            }
            // A modal dialog that neither the back key nor an outside tap dismisses. Only the Ok
            // text closes it, and the second action view is hidden.
            final Dialog dialog_msg = new Dialog(getActivity());
            dialog_msg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_msg.setContentView(R.layout.message);
            dialog_msg.setCancelable(false);
            dialog_msg.setCanceledOnTouchOutside(false);

            TextView tv1 = dialog_msg.findViewById(R.id.tv1);
            tv1.setTypeface(customfont);
            tv1.setText(msg1);

            TextView tv2 = dialog_msg.findViewById(R.id.tv2);
            tv2.setTypeface(customfont);
            tv2.setText(msg2);

            TextView tv3 = dialog_msg.findViewById(R.id.tv3);
            tv3.setTypeface(customfont);
            tv3.setText("Ok");

            TextView tv4 = dialog_msg.findViewById(R.id.tv4);
            tv4.setTypeface(customfont);
            tv4.setVisibility(View.INVISIBLE);

            tv3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog_msg.dismiss();
                    } catch (Exception e) {
                    }
                }
            });
            // Any exception while building or showing the dialog is swallowed, so a failure
            // partway ends the method without a message.
            dialog_msg.show();
        }catch(Exception e){}
    }

    /**
     * Resends the login request so the server can issue a new code. Unlike confirmOTP, it disables
     * only the two controls and leaves the boxes editable.
     */
    private void login(String userid,String type){
        class LoginUser extends AsyncTask<String,Void,String> {

            RequestHandler rh = new RequestHandler();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                vl_pb.setVisibility(View.VISIBLE);
                vl_lay2.setClickable(false);
                vl_lay1.setClickable(false);
            }

            @Override
            protected String doInBackground(String... params) {
                HashMap<String,String> data = new HashMap<>();
                data.put("user_login",params[0]);
                data.put("user_login_type",params[1]);
                // The execute arguments are positional here too: login input first, then type.
                return rh.sendPostRequest(URL.LOGIN_URL, data);
            }

            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                if (getActivity() == null) {
                    return;
                }
                vl_pb.setVisibility(View.GONE);
                vl_lay2.setClickable(true);
                vl_lay1.setClickable(true);
                // Feedback appears only when the "response" value contains Success. A null or
                // empty body, any other value, or unparseable JSON ends silently, with the
                // controls already re-enabled.
                if(response!=null) {
                    try {
                        if (response.length() > 0) {
                            JSONObject json = new JSONObject(response);
                            String res = json.getString("response");
                            if (res.contains("Success")) {
                                Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content),"OTP Sent for Verification", Snackbar.LENGTH_LONG);
                                View snackBarView = snackbar.getView();
                                snackBarView.setBackgroundResource(R.color.dgrey);
                                snackbar.show();
                            }
                        }
                    } catch (JSONException e) {

                    }
                }
            }
        }
        new LoginUser().execute(userid,type);
    }

}
