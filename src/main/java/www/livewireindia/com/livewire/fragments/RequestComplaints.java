/*
 * Shows a support form where a signed-in user chooses Request or Complaint, types a subject and
 * message, and posts them to a server. onCreateView sets up the host activity's toolbar and back
 * control, builds a progress dialog, loads the stored login record through getUserDetails, and
 * wires the spinner and the send button. On send, the two fields are validated and connectivity is
 * checked, then reqcomp runs a background POST whose reply decides which Snackbar shows and
 * whether the form is cleared. The identity fields filled by getUserDetails are shared by the
 * request body and by the back handler, which routes by student_type.
 */
package www.livewireindia.com.livewire.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.livewireindia.com.livewire.R;
import www.livewireindia.com.livewire.helpers.CheckNetwork;
import www.livewireindia.com.livewire.helpers.RequestHandler;
import www.livewireindia.com.livewire.helpers.URL;
import www.livewireindia.com.livewire.helpers.SessionManager;

public class RequestComplaints extends Fragment {
    SessionManager session;
    TextView tv, tv1, tv2, tv3;
    Button btn;
    Typeface customfont;
    LinearLayout comp_lay;
    RadioGroup radiog;
    RadioButton radio1, radio2;
    Spinner spinner;
    EditText et1, et2;
    /**
     * rc_type starts as "1" and is written both by the spinner listener and by the send handler.
     * rc_sub and rc_msg hold the last trimmed input.
     */
    String rc_type = "1", rc_sub = "", rc_msg = "";
    View v;
    Dialog dialog;

    /**
     * Filled from the first entry of the stored login record by getUserDetails. Only id,
     * student_id, name and student_type are sent with a request, and student_type also picks the
     * home screen on back.
     */
    String id, student_id, name, student_type, membership_id, district, district_name, state, state_name, pincode, std_code, landline, landline1,
            mobile, email, upload_image, upload_image_status, city, street, salutation, salutation1, f_s_name, house_no, qualification, dob;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_request_complaints, container, false);
        session = new SessionManager(getActivity());
        customfont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        // One non-cancellable progress dialog is built here and reused by every send. onDestroy
        // dismisses it if it is still showing.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressbar);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The logo, back control and toolbar title belong to the host activity's layout, not this
        // fragment's view, so they are found through getActivity().
        getActivity().findViewById(R.id.db_logo).setVisibility(View.GONE);
        LinearLayout back = getActivity().findViewById(R.id.db_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Back clears the exit flag in the session, then replaces this screen with the
                    // home screen for student_type "1", "2" or "3". Any other value leaves the
                    // screen as it is. A null student_type, from an unreadable login record,
                    // throws and is caught here.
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
        getActivity().findViewById(R.id.tb_lay1).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.tb_lay2).setVisibility(View.GONE);
        TextView tvv = getActivity().findViewById(R.id.tb_tv1);
        tvv.setTypeface(customfont);
        tvv.setText("Support");
        // Must run before any send or back press, because both read the identity fields it fills.
        getUserDetails();

        comp_lay = v.findViewById(R.id.comp_lay);
        spinner = v.findViewById(R.id.spinner);
        et1 = v.findViewById(R.id.et1);
        et1.setTypeface(customfont);
        et2 = v.findViewById(R.id.et2);
        et2.setTypeface(customfont);
        tv = v.findViewById(R.id.tv);
        tv.setTypeface(customfont);
        tv1 = v.findViewById(R.id.tv1);
        tv1.setTypeface(customfont);
        tv2 = v.findViewById(R.id.tv2);
        tv2.setTypeface(customfont);
        tv3 = v.findViewById(R.id.tv3);
        tv3.setTypeface(customfont);
        btn = v.findViewById(R.id.btn);
        btn.setTypeface(customfont);
        // Next on the subject field moves focus to the message field, and Done ends entry on the
        // message field.
        et1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        et1.setRawInputType(InputType.TYPE_CLASS_TEXT);
        et2.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et2.setRawInputType(InputType.TYPE_CLASS_TEXT);
        radiog = v.findViewById(R.id.radiog);
        radio1 = v.findViewById(R.id.radio1);
        radio2 = v.findViewById(R.id.radio2);
        radio1.setTypeface(customfont);
        radio2.setTypeface(customfont);


        // Each spinner entry pairs a visible label with the id used as rc_type: Request is "1" at
        // position 0, and Complaint is "2" at position 1.
        final ArrayList<HashMap<String, String>> listspin = new ArrayList<>();

        HashMap<String, String> hashlist = new HashMap<>();
        hashlist.put("id", "1");
        hashlist.put("type", "Request");
        listspin.add(hashlist);

        HashMap<String, String> hashlist1 = new HashMap<>();
        hashlist1.put("id", "2");
        hashlist1.put("type", "Complaint");
        listspin.add(hashlist1);

        // getView styles only the closed spinner: it hides the row divider and shows the arrow.
        // Dropdown rows use the same layout but do not go through this override, so they keep the
        // layout's defaults.
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), listspin, R.layout.complaint_spinner, new String[]{"type"}, new int[]{R.id.tv_spin}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textview = view.findViewById(R.id.tv_spin);
                textview.setTypeface(customfont);
                view.findViewById(R.id.view_spin).setVisibility(View.GONE);
                view.findViewById(R.id.lay_arrow).setVisibility(View.VISIBLE);
                return view;
            }
        };
        adapter.setDropDownViewResource(R.layout.complaint_spinner);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                try {
                    // The position indexes listspin directly. For example, picking position 1 sets
                    // rc_type to "2".
                    rc_type = listspin.get(position).get("id").toString();
                } catch (Exception rl) {

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Hides the keyboard using the subject field's window token before the fields
                    // are checked.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et1.getWindowToken(), 0);

                    // The radio buttons decide the type that is sent. radio1 gives "1", and radio2
                    // or no selection gives "2", replacing any value the spinner set.
                    if (radio1.isChecked()) {
                        rc_type = "1";
                    } else if (radio2.isChecked()) {
                        rc_type = "2";
                    } else {
                        rc_type = "2";
                    }

                    // Both values are trimmed, so input made only of spaces counts as empty.
                    rc_sub = et1.getText().toString().trim();
                    rc_msg = et2.getText().toString().trim();

                    // The checks run in order: both empty, then subject, then message. Only one
                    // message shows, and focus goes to the first empty field.
                    if ((rc_sub.length() < 1) && (rc_msg.length() < 1)) {
                        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Please fill all fields", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundResource(R.color.dgrey);
                        snackbar.show();
                        et1.requestFocus();
                    } else if (rc_sub.length() < 1) {
                        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Please Enter Subject", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundResource(R.color.dgrey);
                        snackbar.show();
                        et1.requestFocus();
                    } else if (rc_msg.length() < 1) {
                        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Please Enter Message", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundResource(R.color.dgrey);
                        snackbar.show();
                        et2.requestFocus();
                    } else {
                        if (CheckNetwork.isInternetAvailable(getActivity())) {//checking internet connection
                            // reqcomp's parameters shadow the fields of the same names, so the
                            // task and its success message use exactly the values taken at this
                            // press.
                            reqcomp(rc_type, rc_sub, rc_msg);
                        } else {
                            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundResource(R.color.dgrey);
                            snackbar.show();
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
        return v;
    }

    /**
     * Reads the JSON stored under "login", parses it with Gson into a list, wraps it in a
     * JSONArray and copies fields from its first object. A missing key throws JSONException, which
     * is printed; the fields it would have set, and every field after it, stay as they were.
     */
    private void getUserDetails() {
        try {
            String userdata = session.getLoginSession().get("login");
            ArrayList arrayList = new Gson().fromJson(userdata, ArrayList.class);
            JSONArray jsonArray = new JSONArray(arrayList);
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
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the given fragment into db_frame with a slide animation. The transaction is not added
     * to the back stack, so the system back button does not return to this form.
     */
    private void loadfragment1(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in2, R.anim.slide_out2);
        transaction.replace(R.id.db_frame, fragment);
        transaction.commit();
    }

    /**
     * Runs the POST off the main thread in a local AsyncTask. The parameters are final so that the
     * task's methods can read them.
     */
    private void reqcomp(final String rc_type, final String rc_sub, final String rc_msg) {
        class ReqComp extends AsyncTask<String, Void, String> {
            RequestHandler rh = new RequestHandler();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (dialog == null) {
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.progressbar);
                }
                // Shows the shared dialog, which blocks the form until onPostExecute dismisses it.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }

            @Override
            protected String doInBackground(String... s1) {
                // Builds the form body sent to REQUEST_URL, with "type" fixed at "3" for this
                // screen. execute is called with no arguments, so s1 is empty and every value
                // comes from captured fields and parameters.
                HashMap<String, String> data = new HashMap<>();
                data.put("id", id);
                data.put("student_id", student_id);
                data.put("name", name);
                data.put("student_type", student_type);
                data.put("rc_type", rc_type);
                data.put("rc_sub", rc_sub);
                data.put("rc_msg", rc_msg);
                data.put("type", "3");

                // The raw reply string is handed to onPostExecute on the main thread for parsing.
                return rh.sendPostRequest(URL.REQUEST_URL, data);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // If the fragment has left its activity before the reply arrives, this returns
                // before any view, Snackbar or dialog is touched.
                if (getActivity() == null) {
                    return;
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    // A null or empty reply is treated as a failure ("Please try again later").
                    // Any "response" text containing "Success" counts as success, and anything
                    // else, or a reply that is not JSON, gives "Please try again".
                    if (s != null && s.length() > 0) {
                        JSONObject object = new JSONObject(s);
                        String response = object.getString("response");
                        // On success, rc_type picks the wording: "1" gives "Request Registered"
                        // and anything else gives "Complaint Registered". Both fields are then
                        // cleared, and focus returns to the subject for another entry.
                        if (response.contains("Success")) {
                            if (rc_type.equals("1")) {
                                Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Request Registered", Snackbar.LENGTH_LONG);
                                snackbar.getView().setBackgroundResource(R.color.dgrey);
                                snackbar.show();
                            } else {
                                Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Complaint Registered", Snackbar.LENGTH_LONG);
                                snackbar.getView().setBackgroundResource(R.color.dgrey);
                                snackbar.show();
                            }
                            et2.setText("");
                            et1.setText("");
                            et1.requestFocus();
                        } else {
                            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Please try again", Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundResource(R.color.dgrey);
                            snackbar.show();
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Please try again later", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundResource(R.color.dgrey);
                        snackbar.show();
                    }
                } catch (JSONException e) {
                    // A JSON reply that has no "response" key also ends up here, with the same
                    // message.
                    Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Please try again", Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundResource(R.color.dgrey);
                    snackbar.show();
                }
            }
        }
        new ReqComp().execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the progress dialog if it is still showing, so that it does not stay on screen
        // after the fragment is gone, for example when the fragment is destroyed during a send.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
