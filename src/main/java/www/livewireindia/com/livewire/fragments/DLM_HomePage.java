/*
 * Shows the deep learning module home screen and switches between four panels. dlm_lay1 is the
 * module menu, dlm_lay2 is the purchase or status panel, dlm_lay3 is an error message with retry,
 * and dlm_lay4 is the loading view. On creation it copies the logged-in user's profile out of the
 * stored login session into fields, then runs GetDLMStatus, which posts id and student_id to the
 * server and picks a panel from the reply. Menu tiles either swap a sub-fragment into dlm_frame or
 * open the forum activity. The buy button runs GetDLMBuy, which opens the payment gateway. The
 * mail button confirms, then posts an extension request. Every request reads the profile fields,
 * so getUserDetails must run before any task starts.
 */
package www.livewireindia.com.livewire.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import www.livewireindia.com.livewire.activities.Dashboard;
import www.livewireindia.com.livewire.activities.PaymentGateway;
import www.livewireindia.com.livewire.activities.TechnicalForum;
import www.livewireindia.com.livewire.helpers.CheckNetwork;
import www.livewireindia.com.livewire.helpers.RequestHandler;
import www.livewireindia.com.livewire.helpers.URL;
import www.livewireindia.com.livewire.helpers.SessionManager;

/**
 * Fragment whose listeners and AsyncTask subclasses all read and write the same view and profile
 * fields. The tasks are inner classes so they can reach those fields and getActivity() directly.
 */
@SuppressWarnings("ALL")
public class DLM_HomePage extends Fragment {
    View rootView;
    /**
     * Exactly one of dlm_lay1 to dlm_lay4 is meant to be visible at a time. Every state change in
     * this class sets all four explicitly, so a new state must do the same or two panels can
     * overlap.
     */
    LinearLayout db_back, lay_back, lay_dlm, tb_lay1, dlm_lay1, dlm_lay2, dlm_lay3, dlm_lay4;
    Typeface customfont;
    SessionManager session;
    /**
     * Progress dialog built once in onCreateView and kept in a field. Only RequestExtension shows
     * it, and onDestroy dismisses it if it is still up.
     */
    Dialog dialog;
    TextView tb_tv1,tv7_dlm,tvDLM,  tv1_dlm, tv2_dlm, tv3_dlm, tv4_dlm, tv5_dlm, tv6_dlm, tv8_dlm,
            dlm_tv1, dlm_tv2, dlm_tv3, dlm_tv4, dlm_tv5, dlm_tv6, dlm_tv7;
    FrameLayout dlm_frame1, dlm_frame2, dlm_frame3, dlm_frame4, dlm_frame5, dlm_frame6, dlm_frame7;
    Button btnRetry, btn_dlm, btn_mail;
    ImageView noimg;
    /**
     * Profile values copied from the login session by getUserDetails. Requests send only id,
     * student_id, name and student_type. A key missing from the session JSON leaves its field
     * null.
     */
    String id, salutation, name, email, mobile, pincode,
            student_id,
            district_name, state_name, state,
            membership_id, student_type, salutation1, f_s_name, std_code, landline1, landline , house_no, street, city,
            dob, qualification, upload_image, district, upload_image_status;

    public DLM_HomePage() {
        // Required empty public constructor
    }

    /**
     * Binds views, applies the Roboto font, wires listeners and starts the first status check.
     * getUserDetails is called before that check so that id and student_id are set when
     * GetDLMStatus.doInBackground reads them on its worker thread.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dlm__home_page, container, false);


        session = new SessionManager(getActivity());

        customfont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");

        // The dialog is prepared here but not shown. It has no title, a transparent background and
        // cannot be cancelled, so it blocks input while a request runs.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressbar);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        lay_dlm = rootView.findViewById(R.id.lay_dlm);
        lay_back = rootView.findViewById(R.id.lay_back);
        db_back = rootView.findViewById(R.id.db_back);
        tb_lay1 = rootView.findViewById(R.id.tb_lay1);

        dlm_lay1 = rootView.findViewById(R.id.dlm_lay1);
        dlm_lay2 = rootView.findViewById(R.id.dlm_lay2);
        dlm_lay3 = rootView.findViewById(R.id.dlm_lay3);
        dlm_lay4 = rootView.findViewById(R.id.dlm_lay4);

        // Back leaves the module. It sets the exit flag to false, opens Dashboard with page
        // "Home", and finishes the host activity so it does not stay on the back stack. Any
        // exception is swallowed, so a failed navigation does nothing visible.
        db_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    session.createDLMExitSession(false);
                    Intent a = new Intent(getActivity(), Dashboard.class);
                    a.putExtra("page", "Home");
                    startActivity(a);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in2, R.anim.slide_out2);
                } catch (Exception e) {

                }
            }
        });

        tb_tv1 = rootView.findViewById(R.id.tb_tv1);
        tb_tv1.setTypeface(customfont);
        tb_tv1.setText("Deep Learning Module");

        // Must come before the GetDLMStatus call further down, because that task sends the id and
        // student_id this method fills in.
        getUserDetails();

        tv1_dlm = rootView.findViewById(R.id.tv1_dlm);
        tv1_dlm.setTypeface(customfont);
        tv2_dlm = rootView.findViewById(R.id.tv2_dlm);
        tv2_dlm.setTypeface(customfont);
        tv3_dlm = rootView.findViewById(R.id.tv3_dlm);
        tv3_dlm.setTypeface(customfont);
        tv4_dlm = rootView.findViewById(R.id.tv4_dlm);
        tv4_dlm.setTypeface(customfont);
        tv5_dlm = rootView.findViewById(R.id.tv5_dlm);
        tv5_dlm.setTypeface(customfont);
        tv6_dlm = rootView.findViewById(R.id.tv6_dlm);
        tv6_dlm.setTypeface(customfont);
        tv7_dlm = rootView.findViewById(R.id.tv7_dlm);
        tv7_dlm.setTypeface(customfont);
        tv8_dlm = rootView.findViewById(R.id.tv8_dlm);
        tv8_dlm.setTypeface(customfont);


        btn_dlm = rootView.findViewById(R.id.btn_dlm);
        btn_dlm.setTypeface(customfont);

        btn_mail = rootView.findViewById(R.id.btn_mail);
        btn_mail.setTypeface(customfont);

        dlm_frame1 = rootView.findViewById(R.id.dlm_frame1);
        dlm_frame2 = rootView.findViewById(R.id.dlm_frame2);
        dlm_frame3 = rootView.findViewById(R.id.dlm_frame3);
        dlm_frame4 = rootView.findViewById(R.id.dlm_frame4);
        dlm_frame5 = rootView.findViewById(R.id.dlm_frame5);
        dlm_frame6 = rootView.findViewById(R.id.dlm_frame6);
        dlm_frame7 = rootView.findViewById(R.id.dlm_frame7);

        dlm_tv1 = rootView.findViewById(R.id.dlm_tv1);
        dlm_tv1.setTypeface(customfont);
        dlm_tv2 = rootView.findViewById(R.id.dlm_tv2);
        dlm_tv2.setTypeface(customfont);
        dlm_tv3 = rootView.findViewById(R.id.dlm_tv3);
        dlm_tv3.setTypeface(customfont);
        dlm_tv4 = rootView.findViewById(R.id.dlm_tv4);
        dlm_tv4.setTypeface(customfont);
        dlm_tv5 = rootView.findViewById(R.id.dlm_tv5);
        dlm_tv5.setTypeface(customfont);
        dlm_tv6 = rootView.findViewById(R.id.dlm_tv6);
        dlm_tv6.setTypeface(customfont);
        dlm_tv7 = rootView.findViewById(R.id.dlm_tv7);
        dlm_tv7.setTypeface(customfont);

        noimg = rootView.findViewById(R.id.noimg);

        tvDLM = rootView.findViewById(R.id.tvDLM);
        tvDLM.setTypeface(customfont);

        btnRetry = rootView.findViewById(R.id.btnRetry);
        btnRetry.setTypeface(customfont);
        // Retry repeats the initial check. With no connection it shows dlm_lay3 with "No Internet
        // Connection" again instead of starting a request.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (CheckNetwork.isInternetAvailable(getActivity())) {
                        new GetDLMStatus().execute();
                    } else {
                        tvDLM.setText("No Internet Connection");
                        dlm_lay1.setVisibility(View.GONE);
                        dlm_lay2.setVisibility(View.GONE);
                        dlm_lay3.setVisibility(View.VISIBLE);
                        dlm_lay4.setVisibility(View.GONE);
                    }
                } catch (Exception e) {

                }
            }
        });

        // With no network no request is made. Only the error panel dlm_lay3 is shown, and btnRetry
        // starts the check later.
        if (CheckNetwork.isInternetAvailable(getActivity())) {
            new GetDLMStatus().execute();
        } else {
            tvDLM.setText("No Internet Connection");
            dlm_lay1.setVisibility(View.GONE);
            dlm_lay2.setVisibility(View.GONE);
            dlm_lay3.setVisibility(View.VISIBLE);
            dlm_lay4.setVisibility(View.GONE);
        }

        // Tiles 1, 2, 3, 4, 6 and 7 all set the exit flag to true and then swap a sub-fragment
        // into dlm_frame through loadfragment2, so the user stays inside the module screen.
        dlm_frame1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    session.createDLMExitSession(true);
                    loadfragment2(new DLM_Expert_Session());
                } catch (Exception e) {

                }

            }
        });

        dlm_frame2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    session.createDLMExitSession(true);
                    loadfragment2(new DLM_Technical_Quiz());
                } catch (Exception e) {

                }

            }
        });

        dlm_frame3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    session.createDLMExitSession(true);
                    loadfragment2(new DLM_Reference_Links());
                } catch (Exception e) {

                }

            }
        });

        dlm_frame4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    session.createDLMExitSession(true);
                    loadfragment2(new DLM_Lab_Exercise());
                } catch (Exception e) {

                }

            }
        });

        // Tile 5 differs from the other tiles. It sets the exit flag to false and starts
        // TechnicalForum as a new activity without finishing this one, so back returns here.
        dlm_frame5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    session.createDLMExitSession(false);
                    Intent a = new Intent(getActivity(), TechnicalForum.class);
                    startActivity(a);
                    getActivity().overridePendingTransition(R.anim.slide_in1, R.anim.slide_out1);
                } catch (Exception e) {

                }

            }
        });

        dlm_frame6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    session.createDLMExitSession(true);
                    loadfragment2(new DLM_Interview_Questions());
                } catch (Exception e) {

                }

            }
        });

        dlm_frame7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    session.createDLMExitSession(true);
                    loadfragment2(new DLM_EBooks());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Buying needs a connection. Offline it shows the error panel rather than starting
        // GetDLMBuy.
        btn_dlm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (CheckNetwork.isInternetAvailable(getActivity())) {
                        new GetDLMBuy().execute();
                    } else {
                        tvDLM.setText("No Internet Connection");
                        dlm_lay1.setVisibility(View.GONE);
                        dlm_lay2.setVisibility(View.GONE);
                        dlm_lay3.setVisibility(View.VISIBLE);
                        dlm_lay4.setVisibility(View.GONE);
                    }
                } catch (Exception e) {

                }
            }
        });

        // Checks the network first, then only opens a confirmation dialog. The extension request
        // itself is sent from that dialog's Proceed button.
        btn_mail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (CheckNetwork.isInternetAvailable(getActivity())) {
                        sendEmail();
                    } else {
                        tvDLM.setText("No Internet Connection");
                        dlm_lay1.setVisibility(View.GONE);
                        dlm_lay2.setVisibility(View.GONE);
                        dlm_lay3.setVisibility(View.VISIBLE);
                        dlm_lay4.setVisibility(View.GONE);
                    }
                } catch (Exception e) {

                }
            }
        });

        return rootView;
    }

    /**
     * The login session holds JSON text under "login". Gson parses it into an untyped list, which
     * JSONArray wraps so that the first element can be read as an object. Each getString throws
     * JSONException when its key is absent, which stops the copying: that field and every field
     * after it stay null. The exception is only printed.
     */
    private void getUserDetails() {

        try {

            HashMap<String, String> user = session.getLoginSession();
            String json = user.get("login");
            ArrayList<String> myList = new Gson().fromJson(json, ArrayList.class);

            JSONArray jsonarray = new JSONArray(myList);
            JSONObject jsonobject = jsonarray.getJSONObject(0);

            id = jsonobject.getString("id");
            salutation1 = jsonobject.getString("salutation1");
            salutation = jsonobject.getString("salutation");
            name = jsonobject.getString("name");
            student_id = jsonobject.getString("student_id");
            dob = jsonobject.getString("dob");
            qualification = jsonobject.getString("qualification");
            f_s_name = jsonobject.getString("f_s_name");
            upload_image = jsonobject.getString("upload_image");
            upload_image_status = jsonobject.getString("upload_image_status");
            house_no = jsonobject.getString("house_no");
            street = jsonobject.getString("street");
            city = jsonobject.getString("city");
            district = jsonobject.getString("district");
            district_name = jsonobject.getString("district_name");
            state = jsonobject.getString("state");
            state_name = jsonobject.getString("state_name");
            pincode = jsonobject.getString("pincode");
            std_code = jsonobject.getString("std_code");
            landline = jsonobject.getString("landline");
            landline1 = jsonobject.getString("landline1");
            mobile = jsonobject.getString("mobile");
            email = jsonobject.getString("email");
            student_type = jsonobject.getString("student_type");
            membership_id = jsonobject.getString("membership_id");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces whatever is in dlm_frame with the given fragment, using forward slide animations.
     * Nothing is added to the back stack, so the system back button does not restore this fragment
     * through the fragment manager.
     */
    private void loadfragment2(Fragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in1, R.anim.slide_out1);
        ft.replace(R.id.dlm_frame, fragment);
        ft.commit();
    }

    /**
     * Same replacement into dlm_frame as loadfragment2, but with the slide_in2 and slide_out2
     * animations used for backward navigation.
     */
    private void loadfragment1(Fragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in2, R.anim.slide_out2);
        ft.replace(R.id.dlm_frame, fragment);
        ft.commit();
    }

    /**
     * Dismisses the progress dialog if a request is still running when the fragment is destroyed.
     * A dialog left showing after its window's activity is gone raises a leaked-window error.
     */
    public void onDestroy() {
        super.onDestroy();
        if ((dialog != null) && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Builds a one-button "Payment Failed" dialog. Code "1" is passed when the gateway reply's
     * status contains "0" and gives the payment-unavailable text. Any other code gives the generic
     * text. tv4 is hidden, so Ok is the only way to close the dialog.
     */
    private void showerror(String error_code) {
        try {
            String error_message = "";
            if (error_code.equals("1")) {
                error_message = "Payment unavailable at the moment. Please try again later.";
            } else {
                error_message = "Something went wrong. Please try again later.";
            }
            final Dialog dialog_msg = new Dialog(getActivity());
            dialog_msg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_msg.setContentView(R.layout.message);
            dialog_msg.setCancelable(false);
            dialog_msg.setCanceledOnTouchOutside(false);

            TextView tv1 = dialog_msg.findViewById(R.id.tv1);
            tv1.setTypeface(customfont);
            tv1.setText("Payment Failed");

            TextView tv2 = dialog_msg.findViewById(R.id.tv2);
            tv2.setTypeface(customfont);
            tv2.setText(error_message);

            TextView tv3 = dialog_msg.findViewById(R.id.tv3);
            tv3.setTypeface(customfont);
            tv3.setText("Ok");

            TextView tv4 = dialog_msg.findViewById(R.id.tv4);
            tv4.setTypeface(customfont);
            tv4.setVisibility(View.INVISIBLE);
            tv4.setText("Cancel");

            tv3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        dialog_msg.dismiss();
                    } catch (Exception e) {

                    }
                }
            });

            dialog_msg.show();
        } catch (Exception e) {

        }
    }

    /**
     * Confirmation dialog reusing the message layout. Proceed starts requestExtension and then
     * dismisses the dialog, and Cancel only dismisses it. Because the dialog cannot be cancelled
     * by touching outside, the user must choose one of the two.
     */
    private void sendEmail() {
        final Dialog dialog_msg = new Dialog(getActivity());
        dialog_msg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_msg.setContentView(R.layout.message);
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

        tv1.setText("Request Extension");

        tv2.setText("By clicking Proceed, an email will be sent to BRIGHTPATH for extending DLM.");

        tv3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    requestExtension();
                    dialog_msg.dismiss();
                } catch (Exception e) {

                }
            }
        });

        tv4.setOnClickListener(new View.OnClickListener() {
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
     * Posts an extension request for the current user. The task is a local class, so a new
     * instance is created and executed on each call. An AsyncTask instance cannot be executed
     * twice.
     */
    private void requestExtension() {
        class RequestExtension extends AsyncTask<String, Void, String> {
            RequestHandler rh = new RequestHandler();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // dialog is normally already built in onCreateView. It is rebuilt here only if it
                // is null. The cancel flags are set again either way before showing.
                if (dialog == null) {
                    dialog = new Dialog(getActivity());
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
                // Sends the user's identifiers plus a fixed "type" value to REQUEST_URL. Values
                // come from the profile fields, so a null from a failed getUserDetails is passed
                // on as is.
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("id", id);
                data.put("student_id", student_id);
                data.put("name", name);
                data.put("student_type", student_type);
                data.put("type", "7");

                String result = rh.sendPostRequest(URL.REQUEST_URL, data);

                return result;


            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // If the fragment has detached while the request ran, getActivity() is null and
                // the Snackbar lookup below would fail. The method returns before touching any
                // views, and the progress dialog is then left to onDestroy.
                if (getActivity() == null) {
                    return;
                }
                if ((dialog != null) && dialog.isShowing())
                    dialog.dismiss();

                // get_response starts empty, so a null or empty body shows "Please try again". A
                // body that is not JSON or lacks the "response" key shows "Please try again" too.
                String get_response = "";

                try {
                    if (result != null) {
                        if (result.length() > 0) {
                            JSONObject object = new JSONObject(result);
                            get_response = object.getString("response");
                        }

                    }

                    // contains() matches "Success" anywhere in the response value. For example,
                    // "Success: mail queued" counts as sent, while "success" in lowercase does
                    // not.
                    if ((get_response != null) && get_response.contains("Success")) {
                        Snackbar mSnackBar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Request Sent", Snackbar.LENGTH_LONG);
                        View view = mSnackBar.getView();
                        view.setBackgroundResource(R.color.dgrey);
                        mSnackBar.show();
                    } else {
                        Snackbar mSnackBar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Please try again", Snackbar.LENGTH_LONG);
                        View view = mSnackBar.getView();
                        view.setBackgroundResource(R.color.dgrey);
                        mSnackBar.show();
                    }

                } catch (JSONException e) {
                    // A body that is not valid JSON, or lacks "response", ends here and shows the
                    // same retry Snackbar as a non-success reply.
                    Snackbar mSnackBar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Please try again", Snackbar.LENGTH_LONG);
                    View view = mSnackBar.getView();
                    view.setBackgroundResource(R.color.dgrey);
                    mSnackBar.show();
                }

            }
        }


        new RequestExtension().execute();
    }

    /**
     * Checks the module status for the current user. onPreExecute shows the loading panel,
     * doInBackground posts id and student_id to DLMSTATUS_URL, and onPostExecute turns the reply
     * into a state f. "1" means active (dlm_lay1), "2" means a purchase or status message
     * (dlm_lay2), and "0" means an error (dlm_lay3).
     */
    class GetDLMStatus extends AsyncTask<String, Void, String> {
        RequestHandler rh = new RequestHandler();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dlm_lay1.setVisibility(View.GONE);
            dlm_lay2.setVisibility(View.GONE);
            dlm_lay3.setVisibility(View.GONE);
            dlm_lay4.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... arg0) {
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("id", id);
            data.put("student_id", student_id);
            String result = rh.sendPostRequest(URL.DLMSTATUS_URL, data);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Returns early when detached, so no session write or view update happens. The loading
            // panel then stays as it was.
            if (getActivity() == null) {
                return;
            }
            String get_response = "", dlm_cost = "";
            JSONObject object;

            String f = "0";
            try {
                // Clears the module flag before parsing. Any failure, non-match or exception
                // therefore leaves the module marked unavailable, and only a "Success" reply sets
                // it back to true.
                session.createDLMSession(false);

                if (result != null) {
                    if (result.length() > 0) {
                        object = new JSONObject(result);
                        get_response = object.getString("response");

                        // The checks run in order and each is a substring test, so the first match
                        // wins. A reply whose response contains both "Success" and "Expired" is
                        // treated as active.
                        if ((get_response != null) && get_response.contains("Success")) {
                            f = "1";
                            session.createDLMSession(true);
                        } else if ((get_response != null) && get_response.contains("Empty")) {
                            f = "2";
                            session.createDLMSession(false);

                            JSONObject data = new JSONObject(result);
                            if (result.contains("result")) {
                                JSONArray jsonarray = data.getJSONArray("result");
                                JSONObject jsonobject = jsonarray.getJSONObject(0);
                                dlm_cost = jsonobject.getString("dlm_cost");

                                btn_dlm.setText("Buy Now at ₹" + dlm_cost);
                                tv7_dlm.setVisibility(View.GONE);
                                tv8_dlm.setVisibility(View.GONE);
                                btn_dlm.setVisibility(View.VISIBLE);
                                btn_mail.setVisibility(View.GONE);

                            } else {
                                tv7_dlm.setVisibility(View.GONE);
                                tv8_dlm.setVisibility(View.GONE);
                                btn_dlm.setVisibility(View.GONE);
                                btn_mail.setVisibility(View.GONE);
                            }
                        } else if ((get_response != null) && get_response.contains("Expired")) {
                            f = "2";
                            session.createDLMSession(false);
                            tv7_dlm.setText(getString(R.string.dlm9));
                            tv8_dlm.setText(getString(R.string.dlm9));
                            tv7_dlm.setVisibility(View.VISIBLE);
                            tv8_dlm.setVisibility(View.VISIBLE);
                            btn_dlm.setVisibility(View.GONE);
                            btn_mail.setVisibility(View.VISIBLE);
                        } else if ((get_response != null) && get_response.contains("Unavailable")) {
                            f = "2";
                            session.createDLMSession(false);
                            tv7_dlm.setText(getString(R.string.dlm8));
                            tv8_dlm.setText(getString(R.string.dlm8));
                            tv7_dlm.setVisibility(View.VISIBLE);
                            tv8_dlm.setVisibility(View.VISIBLE);
                            btn_dlm.setVisibility(View.GONE);
                            btn_mail.setVisibility(View.GONE);
                        }

                    } else {
                        // An empty body is treated like a network failure and goes to the error
                        // panel.
                        f = "0";
                    }


                } else {
                    f = "0";
                }

            } catch (JSONException e) {
                f = "0";
            }

            // A reply whose response matches none of the four words keeps f at "0" and shows
            // "Please Try Again Later". The buttons and texts changed above only become visible
            // when f is "2".
            if (f.equals("1")) {
                dlm_lay1.setVisibility(View.VISIBLE);
                dlm_lay2.setVisibility(View.GONE);
                dlm_lay3.setVisibility(View.GONE);
                dlm_lay4.setVisibility(View.GONE);
            } else if (f.equals("2")) {
                dlm_lay1.setVisibility(View.GONE);
                dlm_lay2.setVisibility(View.VISIBLE);
                dlm_lay3.setVisibility(View.GONE);
                dlm_lay4.setVisibility(View.GONE);
            } else {
                tvDLM.setText("Please Try Again Later");
                dlm_lay1.setVisibility(View.GONE);
                dlm_lay2.setVisibility(View.GONE);
                dlm_lay3.setVisibility(View.VISIBLE);
                dlm_lay4.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requests a payment link. It posts id and student_id to DLMPG_URL while the loading panel is
     * shown, then either opens PaymentGateway or shows an error dialog through showerror.
     */
    class GetDLMBuy extends AsyncTask<String, Void, String> {
        RequestHandler rh = new RequestHandler();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dlm_lay1.setVisibility(View.GONE);
            dlm_lay2.setVisibility(View.GONE);
            dlm_lay3.setVisibility(View.GONE);
            dlm_lay4.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... arg0) {
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("id", id);
            data.put("student_id", student_id);
            String result = rh.sendPostRequest(URL.DLMPG_URL, data);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (getActivity() == null) {
                return;
            }
            // Restores the purchase panel before parsing the reply, so any error dialog appears
            // over dlm_lay2 rather than over the loader.
            dlm_lay1.setVisibility(View.GONE);
            dlm_lay2.setVisibility(View.VISIBLE);
            dlm_lay3.setVisibility(View.GONE);
            dlm_lay4.setVisibility(View.GONE);
            String get_response = "", message = "", pg_url = "";
            JSONObject object;

            String f = "0";
            try {
                if (result != null && result.length() > 0) {

                    object = new JSONObject(result);

                    // All three keys must be present. If any is missing, getString throws, the
                    // empty catch leaves f at "0", and the generic error is shown. "1" is tested
                    // before "0", so a status of "10" counts as success.
                    get_response = object.getString("status");
                    message = object.getString("message");
                    pg_url = object.getString("pg_url");

                    if (get_response.contains("1")) {
                        f = "1";
                    } else if (get_response.contains("0")) {
                        f = "2";
                    }
                }
            } catch (JSONException e) {

            }

            // On success the gateway URL is handed to PaymentGateway and this fragment stays
            // underneath. f "2" means the server reported status 0 and gives the
            // payment-unavailable message. Anything else gives the generic message.
            if (f.equals("1")) {
                Intent a = new Intent(getActivity(), PaymentGateway.class);
                a.putExtra("url", pg_url);
                startActivity(a);
                getActivity().overridePendingTransition(R.anim.slide_in1, R.anim.slide_out1);
            } else if (f.equals("2")) {
                showerror("1");
            } else {
                showerror("2");
            }
        }
    }
}
