/*
 * Shows a member's benefit record: card details (ID, issue and expiry dates, photo), dated lists
 * of internships, workshops, webinars and courses, and whether career and skill items were
 * availed. onCreateView reads the stored login record, binds the views, and first draws whatever
 * benefit data the session already holds through showICCBenefits. If a network is available it
 * then starts GetICCBenefits, which POSTs id and student_id. On a Success reply loadData flattens
 * the reply into seven JSON strings and saves them with createICCSession; on Empty it saves seven
 * empty strings. After any reply showICCBenefits runs again, so the session store is the only
 * handoff between the network code and the display code. A two-page ViewPager switches between a
 * programs tab and a courses tab, and a course button sends a registration request after the user
 * confirms.
 */
package www.livewireindia.com.livewire.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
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
import www.livewireindia.com.livewire.helpers.CheckNetwork;
import www.livewireindia.com.livewire.helpers.RequestHandler;
import www.livewireindia.com.livewire.helpers.URL;
import www.livewireindia.com.livewire.helpers.SessionManager;

/**
 * A simple {@link Fragment} subclass.
 */
public class ICCBenefits extends Fragment {

    /**
     * Root view inflated in onCreateView; every findViewById in setICCFragment goes through it, so
     * it must be set before that method runs.
     */
    View v;
    /**
     * Photo URL and its flag from the login record; showICCBenefits loads the URL only when the
     * flag equals "1" and otherwise shows the placeholder drawable.
     */
    String upload_image,upload_image_status;
    LinearLayout layICC1,layICC2,lay_internship,lay_workshop,lay_webinar,lay_career,lay_skill,lay_icc,layCourse1,layCourse2,lay_internship1,lay_internship2,lay_workshop1,lay_workshop2,lay_webinar1,lay_webinar2;
    SessionManager session;
    /**
     * Profile values filled by getUserDetails from the first entry of the stored login JSON;
     * student_type picks the home screen for the back button and, with id, student_id and name, is
     * sent with the course request.
     */
    String id,salutation,salutation1,name,student_id,dob,qualification,f_s_name,house_no,street,city,district,district_name,state,state_name,pincode,std_code,landline,landline1,mobile,email,student_type,membership_id;
    /**
     * Four vertical lists: recyclerView1 for internships, recyclerView2 for workshops,
     * recyclerView3 for webinars and recyclerViewCourse for courses, each given its own
     * LinearLayoutManager in setICCFragment.
     */
    RecyclerView recyclerView1,recyclerView2,recyclerView3,recyclerViewCourse;
    RecyclerView.Adapter adapter1,adapter2,adapter3,adapterCourse;
    RecyclerView.LayoutManager lmanager1,lmanager2,lmanager3,lmanagerCourse;
    /**
     * Shared progress dialog, built in onCreateView, shown by GetICCBenefits, and dismissed in its
     * onPostExecute or in onDestroy.
     */
    Dialog dialog;
    /**
     * Roboto face loaded once from assets and applied to almost every TextView, including the
     * adapter rows, so it must exist before setICCFragment runs and before any view holder is
     * created.
     */
    Typeface customfont;
    TextView tv1,tv11,tv2,tv22,tv3,tv33,tv4,tv44,tv5,tv55,icc_icc,icc_name,icc_id,icc_issue,icc_expiry,tvICC,programs_tv,course_tv,tvCourse1,tvCourse2,tvCourse3;
    Button btnCourse;
    LinearLayout program_lay,course_lay;
    CircleImageView icc_image;
    View programs_view,course_view;
    /**
     * Holds the two tab pages, program_lay at index 0 and course_lay at index 1, which
     * WizardPagerAdapter hands back as they already sit in the layout.
     */
    ViewPager pager;

    public ICCBenefits() {
        // Required empty public constructor
    }


    /**
     * Setup order matters here: getUserDetails must fill name, membership_id and the photo fields,
     * and setICCFragment must bind the views, before showICCBenefits draws the cached session
     * data. Only after that is the network fetch started, so the screen shows old data first and
     * redraws it when the reply arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v =inflater.inflate(R.layout.fragment_iccbenefits, container, false);

        session = new SessionManager(getActivity());
        customfont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");

        //get dialog
        dialog = new Dialog(getActivity());
        // A no-title dialog with a transparent window lets only the progressbar layout show;
        // turning off both cancel paths keeps the user from closing it while a fetch is running.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressbar);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        //set logo and title
        final LinearLayout db_logo = getActivity().findViewById(R.id.db_logo);
        // The logo and back button live in the hosting activity's toolbar, so they are looked up
        // through getActivity() rather than v.
        db_logo.setVisibility(View.GONE);
        LinearLayout db_back = getActivity().findViewById(R.id.db_back);
        db_back.setVisibility(View.VISIBLE);
        db_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The exit-session flag is reset to false before any navigation away from this
                    // screen.
                    session.createExitSession(false);
                    // student_type "1", "2" or "3" picks which home fragment replaces this one;
                    // any other value does nothing. If getUserDetails left student_type null,
                    // equals throws and the empty catch absorbs it, so the tap has no effect.
                    if(student_type.equals("1"))
                    {
                        loadfragment1(new HomePageStudent());
                    }
                    else if(student_type.equals("2"))
                    {
                        loadfragment1(new HomePageICC());
                    }
                    else if(student_type.equals("3"))
                    {
                        loadfragment1(new HomePageICCStudent());
                    }
                }
                catch (Exception e)
                {

                }
            }
        });
        LinearLayout tb_lay1 = getActivity().findViewById(R.id.tb_lay1);
        LinearLayout tb_lay2 = getActivity().findViewById(R.id.tb_lay2);
        // Shows the toolbar's first layout, which holds the title, and hides the second one.
        tb_lay1.setVisibility(View.VISIBLE);
        tb_lay2.setVisibility(View.GONE);
        final TextView db_title = getActivity().findViewById(R.id.tb_tv1);
        db_title.setTypeface(customfont);
        db_title.setText("ICC Benefits");

        // Must run before showICCBenefits, which reads name, membership_id, upload_image and
        // upload_image_status.
        getUserDetails();

        setICCFragment();
        showICCBenefits();

        // When offline no fetch starts, and the screen keeps only what showICCBenefits drew from
        // the session above.
        if(CheckNetwork.isInternetAvailable(getActivity()))//returns true if internet available
        {
            //connected
            new GetICCBenefits().execute();
        }else{
            // The snackbar is anchored to the activity's content root, and its background is set
            // to the dgrey colour to match the app's other messages.
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            sbView.setBackgroundResource(R.color.dgrey);
            snackbar.show();
        }

        return v;
    }

    /**
     * The "login" entry is a JSON array string. Gson turns it into a list of maps, and JSONArray's
     * collection constructor wraps those back into JSON objects so that index 0 can be read with
     * getJSONObject. A missing key throws at that key and stops the assignments: fields set before
     * it keep their values and the rest stay null.
     */
    private void getUserDetails() {
        HashMap<String,String> user = session.getLoginSession();
        String personInfo = user.get("login");
        Gson gson = new Gson();
        final ArrayList<String> alUserDetails = gson.fromJson(personInfo, ArrayList.class);
        JSONArray jArray = null;
        try {
            jArray = new JSONArray(alUserDetails);
            JSONObject json_data = jArray.getJSONObject(0);
            id = json_data.getString("id");
            salutation1 = json_data.getString("salutation1");
            salutation = json_data.getString("salutation");
            name = json_data.getString("name");
            student_id = json_data.getString("student_id");
            dob = json_data.getString("dob");
            qualification = json_data.getString("qualification");
            f_s_name = json_data.getString("f_s_name");
            upload_image = json_data.getString("upload_image");
            upload_image_status = json_data.getString("upload_image_status");
            house_no = json_data.getString("house_no");
            street = json_data.getString("street");
            city = json_data.getString("city");
            district = json_data.getString("district");
            district_name = json_data.getString("district_name");
            state = json_data.getString("state");
            state_name = json_data.getString("state_name");
            pincode = json_data.getString("pincode");
            std_code = json_data.getString("std_code");
            landline = json_data.getString("landline1");
            landline1 = json_data.getString("landline");
            mobile = json_data.getString("mobile");
            email =json_data.getString("email");
            student_type =json_data.getString("student_type");
            membership_id =json_data.getString("membership_id");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the fragment in the activity's db_frame container using the slide animations. The
     * transaction is not added to the back stack, so the system back key will not return to this
     * screen.
     */
    private void loadfragment1(Fragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in2, R.anim.slide_out2);
        ft.replace(R.id.db_frame, fragment);
        ft.commit();
    }

    /**
     * Dismissing a dialog that is still showing before the fragment goes away keeps its window
     * from outliving the activity that owns it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(dialog!=null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Binds every view from v and applies the shared typeface. It gives each of the four lists a
     * vertical layout manager, then wires the ViewPager (adapter, slow scroller, tab restyling),
     * the two tab labels and the course button. It reads only views and customfont, so it does not
     * depend on session data.
     */
    private void setICCFragment() {
        lay_icc=v.findViewById(R.id.lay_icc);
        layICC1=v.findViewById(R.id.layICC1);
        layICC2=v.findViewById(R.id.layICC2);

        program_lay = v.findViewById(R.id.program_lay);
        course_lay = v.findViewById(R.id.course_lay);
        icc_image = v.findViewById(R.id.icc_image);
        programs_tv=v.findViewById(R.id.programs_tv);
        course_tv=v.findViewById(R.id.course_tv);
        tvICC = v.findViewById(R.id.tvICC);
        programs_tv.setTypeface(customfont);
        course_tv.setTypeface(customfont);
        tvICC.setTypeface(customfont);
        programs_view = v.findViewById(R.id.programs_view);
        course_view =v.findViewById(R.id.course_view);
        pager = v.findViewById(R.id.pager);

        icc_icc=v.findViewById(R.id.icc_icc);
        icc_name=v.findViewById(R.id.icc_name);
        icc_id=v.findViewById(R.id.icc_id);
        icc_issue=v.findViewById(R.id.icc_issue);
        icc_expiry=v.findViewById(R.id.icc_expiry);
        icc_icc.setTypeface(customfont);
        icc_name.setTypeface(customfont);
        icc_id.setTypeface(customfont);
        icc_issue.setTypeface(customfont);
        icc_expiry.setTypeface(customfont);

        layCourse1 =v.findViewById(R.id.layCourse1);
        layCourse2 =v.findViewById(R.id.layCourse2);
        recyclerViewCourse =v.findViewById(R.id.recyclerViewCourse);
        // The lists do not change their own size when items change, which lets RecyclerView skip a
        // layout pass on updates.
        recyclerViewCourse.setHasFixedSize(true);
        lmanagerCourse =new LinearLayoutManager(getActivity(),RecyclerView.VERTICAL,false);
        recyclerViewCourse.setLayoutManager(lmanagerCourse);

        tvCourse1 =v.findViewById(R.id.tvCourse1);
        tvCourse1.setTypeface(customfont);
        tvCourse2 =v.findViewById(R.id.tvCourse2);
        tvCourse2.setTypeface(customfont);
        tvCourse3 =v.findViewById(R.id.tvCourse3);
        tvCourse3.setTypeface(customfont);

        btnCourse =v.findViewById(R.id.btnCourse);
        btnCourse.setTypeface(customfont);

        lay_internship=v.findViewById(R.id.lay_internship);
        lay_internship1=v.findViewById(R.id.lay_internship1);
        lay_internship2=v.findViewById(R.id.lay_internship2);
        tv1=v.findViewById(R.id.tv1);
        tv1.setTypeface(customfont);
        tv11=v.findViewById(R.id.tv11);
        tv11.setTypeface(customfont);
        recyclerView1=v.findViewById(R.id.recyclerView1);
        recyclerView1.setHasFixedSize(true);
        lmanager1=new LinearLayoutManager(getActivity(),RecyclerView.VERTICAL,false);
        recyclerView1.setLayoutManager(lmanager1);

        lay_workshop=v.findViewById(R.id.lay_workshop);
        lay_workshop1=v.findViewById(R.id.lay_workshop1);
        lay_workshop2=v.findViewById(R.id.lay_workshop2);
        tv2=v.findViewById(R.id.tv2);
        tv2.setTypeface(customfont);
        tv22=v.findViewById(R.id.tv22);
        tv22.setTypeface(customfont);
        recyclerView2=v.findViewById(R.id.recyclerView2);
        recyclerView2.setHasFixedSize(true);
        lmanager2=new LinearLayoutManager(getActivity(),RecyclerView.VERTICAL,false);
        recyclerView2.setLayoutManager(lmanager2);

        lay_webinar=v.findViewById(R.id.lay_webinar);
        lay_webinar1=v.findViewById(R.id.lay_webinar1);
        lay_webinar2=v.findViewById(R.id.lay_webinar2);
        tv5=v.findViewById(R.id.tv5);
        tv5.setTypeface(customfont);
        tv55=v.findViewById(R.id.tv55);
        tv55.setTypeface(customfont);
        recyclerView3=v.findViewById(R.id.recyclerView3);
        recyclerView3.setHasFixedSize(true);
        lmanager3=new LinearLayoutManager(getActivity(),RecyclerView.VERTICAL,false);
        recyclerView3.setLayoutManager(lmanager3);

        lay_career=v.findViewById(R.id.lay_career);

        lay_skill=v.findViewById(R.id.lay_skill);
        tv3=v.findViewById(R.id.tv3);
        tv3.setTypeface(customfont);
        tv33=v.findViewById(R.id.tv33);
        tv33.setTypeface(customfont);
        tv4=v.findViewById(R.id.tv4);
        tv4.setTypeface(customfont);
        tv44=v.findViewById(R.id.tv44);
        tv44.setTypeface(customfont);

        // The adapter does not inflate pages; it returns program_lay and course_lay, which are
        // already children of the pager in the fragment layout.
        WizardPagerAdapter adapter = new WizardPagerAdapter();

        // With two pages and a limit of 2, neither page ever leaves the offscreen window, so the
        // pager never asks the adapter to tear one down. The adapter relies on this, because it
        // only returns existing views and does not override destroyItem.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(adapter);
        Interpolator sInterpolator = new AccelerateInterpolator();
        // ViewPager keeps its scroller in a private field, so reflection swaps in a
        // FixedSpeedScroller that runs every page change for 1000 ms with an accelerating curve.
        // If the field cannot be found or set, the exception is ignored and the default scroller
        // stays.
        try {
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            // the field is private, so it must be made accessible before replacing the scroller
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(pager.getContext(), sInterpolator);
            mScroller.set(pager, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 1 (courses) gives course_tv the logo1 colour, a white underline view and
                // ripple_effect8, while programs_tv goes black on lgrey with ripple_effect12; page
                // 0 swaps the two.
                if (position == 1) {
                    programs_view.setBackgroundResource(R.color.lgrey);
                    course_view.setBackgroundResource(R.color.white);
                    programs_tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                    course_tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.logo1));
                    programs_tv.setBackgroundResource(R.drawable.ripple_effect12);
                    course_tv.setBackgroundResource(R.drawable.ripple_effect8);
                } else if (position == 0) {
                    programs_view.setBackgroundResource(R.color.white);
                    course_view.setBackgroundResource(R.color.lgrey);
                    programs_tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.logo1));
                    course_tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                    programs_tv.setBackgroundResource(R.drawable.ripple_effect8);
                    course_tv.setBackgroundResource(R.drawable.ripple_effect12);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        programs_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A smooth move to page 0 also fires onPageSelected, so the tab colours update
                    // through the listener rather than here.
                    pager.setCurrentItem(0, true);
                }
                catch (Exception e)
                {

                }
            }
        });
        course_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Moves to the courses page; restyling again happens in onPageSelected.
                    pager.setCurrentItem(1, true);
                }
                catch (Exception e)
                {

                }
            }
        });

        btnCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Opens the confirmation first; the request itself is only sent from that
                    // dialog's Proceed button.
                    sendEmail();
                }
                catch (Exception e)
                {

                }
            }
        });
    }

    /**
     * When online, builds a new confirmation dialog on each tap from the message layout. Its tv1
     * to tv4 serve as title, message, Proceed and Cancel, and Cancel is made visible because the
     * layout may hide it. Offline, only the no-connection snackbar appears.
     */
    private void sendEmail() {
        if(CheckNetwork.isInternetAvailable(getActivity()))//returns true if internet available
        {
            //connected
            final Dialog dialog_msg = new Dialog(getActivity());
            dialog_msg.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog_msg.setContentView(R.layout.message);
            // With both cancel paths off, only Proceed or Cancel can close the dialog.
            dialog_msg.setCancelable(false);
            dialog_msg.setCanceledOnTouchOutside(false);
            final TextView tvTitle = dialog_msg.findViewById(R.id.tv1);
            tvTitle.setTypeface(customfont);
            final TextView tvMessage = dialog_msg.findViewById(R.id.tv2);
            tvMessage.setTypeface(customfont);
            final TextView btnProceed = dialog_msg.findViewById(R.id.tv3);
            btnProceed.setTypeface(customfont);
            btnProceed.setText("Proceed");
            final TextView btnCancel = dialog_msg.findViewById(R.id.tv4);
            btnCancel.setTypeface(customfont);
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setText("Cancel");
            tvTitle.setText("Register for Course");
            tvMessage.setText("By clicking Proceed, an email will be sent to BRIGHTPATH for Registration of Course.");

            btnProceed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String criteria_name = "Register for Course";
                        // The request starts before this dialog closes; it shows its own progress
                        // Dialog, so dismissing the confirmation does not affect it.
                        requestCourse(criteria_name);
                        dialog_msg.dismiss();
                    }
                    catch (Exception e)
                    {

                    }
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        dialog_msg.dismiss();
                    }
                    catch (Exception e)
                    {

                    }
                }
            });
            dialog_msg.show();
        }else{
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            sbView.setBackgroundResource(R.color.dgrey);
            snackbar.show();
        }
    }

    /**
     * Builds a local progress dialog, then runs a one-off AsyncTask that POSTs the user's id,
     * student_id, name and student_type, the given criteria_name and a fixed type of "2" to
     * REQUEST_URL. The reply's "response" text decides which snackbar appears.
     */
    private void requestCourse(final String criteria_name) {

        final Dialog dialog1 = new Dialog(getActivity());
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog1.setContentView(R.layout.progressbar);

        class RequestCourse extends AsyncTask<String, Void, String> {
            RequestHandler rh = new RequestHandler();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                if (dialog1 == null) {
                    dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog1.setContentView(R.layout.progressbar);
                }
                // The progress dialog is made non-cancelable and shown on the UI thread before the
                // background post starts.
                dialog1.setCancelable(false);
                dialog1.setCanceledOnTouchOutside(false);
                dialog1.show();
            }

            @Override
            protected String doInBackground(String... params) {
                //creating request parameters
                HashMap<String, String> data = new HashMap<>();
                data.put("id", id);
                data.put("student_id", student_id);
                data.put("name", name);
                data.put("student_type", student_type);
                data.put("criteria_name", criteria_name);
                data.put("type", "2");


                // Runs off the UI thread; the string that sendPostRequest returns is passed to
                // onPostExecute.
                return rh.sendPostRequest(URL.REQUEST_URL, data);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // If the fragment was detached while the post ran, getActivity() is null and every
                // snackbar below would need it, so the method returns first.
                if (getActivity() == null) {
                    return;
                }
                if(dialog1!=null) {
                    if (dialog1.isShowing()) {
                        dialog1.dismiss();
                    }
                }

                //parsing the retrieved data in the form of JSON
                try {
                    // A null or empty reply shows no message at all. Any reply whose "response"
                    // contains "Success" counts as sent, and a JSON error shows "Please try
                    // again".
                    if (s != null && s.length() > 0) {
                        JSONObject json = new JSONObject(s);
                        String response = json.getString("response");

                        if (response.contains("Success")) {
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
                } catch (JSONException e) {
                    Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Please try again", Snackbar.LENGTH_LONG);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundResource(R.color.dgrey);
                    snackbar.show();
                }
            }
        }
        new RequestCourse().execute();
    }

    /**
     * A Scroller that ignores any duration the caller asks for and always uses mDuration. It is
     * installed into the ViewPager by reflection in setICCFragment, so tab swipes and clicks both
     * animate at this one speed.
     */
    public class FixedSpeedScroller extends Scroller {

        /**
         * Length in milliseconds of every scroll, whether started with or without a duration
         * argument.
         */
        private int mDuration = 1000;

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        /**
         * This is the constructor setICCFragment uses, passing an AccelerateInterpolator so the
         * page change starts slow and speeds up.
         */
        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator, boolean flywheel) {
            super(context, interpolator, flywheel);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }

    /**
     * Turns a Success reply into session data. It reads result[0]'s card fields and six arrays,
     * URL-decodes each entry's name (and a course's discount) as UTF-8, and leaves dates as
     * received. The seven lists are serialized with Gson and passed to createICCSession in the
     * order card, internship, workshop, career, skill, course, webinar; the keys showICCBenefits
     * reads from icc1 to icc7 match that order. A missing key throws JSONException before the
     * save, so the session keeps its earlier data.
     */
    private void loadData(String res) {
        // The card layout is shown before parsing starts, so it stays visible even if parsing
        // fails.
        layICC1.setVisibility(View.VISIBLE);
        layICC2.setVisibility(View.GONE);
        try {
            ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
            ArrayList<HashMap<String, String>> arrayList1 = new ArrayList<HashMap<String, String>>();
            ArrayList<HashMap<String, String>> arrayList2 = new ArrayList<HashMap<String, String>>();
            ArrayList<HashMap<String, String>> arrayList3 = new ArrayList<HashMap<String, String>>();
            ArrayList<HashMap<String, String>> arrayList4 = new ArrayList<HashMap<String, String>>();
            ArrayList<HashMap<String, String>> arrayList5 = new ArrayList<HashMap<String, String>>();
            ArrayList<HashMap<String, String>> arrayList6 = new ArrayList<HashMap<String, String>>();
            JSONObject json = new JSONObject(res);

            JSONArray jArray = json.getJSONArray("result");

            JSONObject json_data = jArray.getJSONObject(0);

            String icc_id = json_data.getString("iccid");
            String issue_date = json_data.getString("issued_date");
            String expiry_date = json_data.getString("expiry_date");
            String membership_id = json_data.getString("membership_id");

            JSONArray jArray1 = json_data.getJSONArray("internship");
            for (int i = 0; i < jArray1.length(); i++) {
                JSONObject json_data1 = jArray1.getJSONObject(i);
                String criteria_name = json_data1.getString("icriteria_name");
                String date = json_data1.getString("idate");
                // URLDecoder turns "+" into a space and %xx escapes into characters; for example
                // "Web+Design%2C+Basics" becomes "Web Design, Basics".
                String cri_name = URLDecoder.decode(criteria_name, "utf-8");
                HashMap<String, String> hashMaps = new HashMap<String, String>();
                hashMaps.put("icriteria_name", cri_name);
                hashMaps.put("idate", date);
                arrayList1.add(hashMaps);
            }

            JSONArray jArray2 = json_data.getJSONArray("workshop");
            for (int i = 0; i < jArray2.length(); i++) {
                JSONObject json_data2 = jArray2.getJSONObject(i);
                String wcriteria_name = json_data2.getString("wcriteria_name");
                String wdate = json_data2.getString("wdate");
                String wcri_name = URLDecoder.decode(wcriteria_name, "utf-8");
                HashMap<String, String> hashMaps1 = new HashMap<String, String>();
                hashMaps1.put("wcriteria_name", wcri_name);
                hashMaps1.put("wdate", wdate);
                arrayList2.add(hashMaps1);
            }

            JSONArray jArray3 = json_data.getJSONArray("career");
            for (int i = 0; i < jArray3.length(); i++) {
                JSONObject json_data3 = jArray3.getJSONObject(i);
                String gopportunity = json_data3.getString("gopportunity");
                String gdate = json_data3.getString("gdate");
                String gop_name = URLDecoder.decode(gopportunity, "utf-8");
                HashMap<String, String> hashMaps2 = new HashMap<String, String>();
                hashMaps2.put("gopportunity", gop_name);
                hashMaps2.put("gdate", gdate);
                arrayList3.add(hashMaps2);
            }

            JSONArray jArray4 = json_data.getJSONArray("skill");
            for (int i = 0; i < jArray4.length(); i++) {
                JSONObject json_data4 = jArray4.getJSONObject(i);
                String ssoft_skill = json_data4.getString("ssoft_skill");
                String sdate = json_data4.getString("sdate");
                String sskill_name = URLDecoder.decode(ssoft_skill, "utf-8");
                HashMap<String, String> hashMaps3 = new HashMap<String, String>();
                hashMaps3.put("ssoft_skill", sskill_name);
                hashMaps3.put("sdate", sdate);
                arrayList4.add(hashMaps3);
            }

            JSONArray jArray5 = json_data.getJSONArray("course");
            for (int i = 0; i < jArray5.length(); i++) {
                JSONObject json_data5 = jArray5.getJSONObject(i);
                // Course entries keep their date raw but decode both the name and the discount
                // text.
                String criteria_name = json_data5.getString("criteria_name");
                String date = json_data5.getString("date");
                String discount = json_data5.getString("discount");
                String course_name = URLDecoder.decode(criteria_name, "utf-8");
                String disc = URLDecoder.decode(discount, "utf-8");
                HashMap<String, String> hashMaps4 = new HashMap<String, String>();
                hashMaps4.put("criteria_name", course_name);
                hashMaps4.put("date", date);
                hashMaps4.put("discount", disc);
                arrayList5.add(hashMaps4);
            }

            JSONArray jArray6 = json_data.getJSONArray("webinar");
            for (int i = 0; i < jArray6.length(); i++) {
                JSONObject json_data6 = jArray6.getJSONObject(i);
                String webinar_topic = json_data6.getString("webinar_topic");
                String webinar_date = json_data6.getString("webinar_date");
                String wname = URLDecoder.decode(webinar_topic, "utf-8");
                HashMap<String, String> hashMaps5 = new HashMap<String, String>();
                hashMaps5.put("webinar_topic", wname);
                hashMaps5.put("webinar_date", webinar_date);
                arrayList6.add(hashMaps5);
            }

            // The card fields are wrapped in a one-element list so that all seven stored values
            // have the same list-of-maps shape.
            HashMap<String, String> hashMaps6 = new HashMap<String, String>();
            hashMaps6.put("iccid", icc_id);
            hashMaps6.put("issued_date", issue_date);
            hashMaps6.put("expiry_date", expiry_date);
            hashMaps6.put("membership_id", membership_id);
            arrayList.add(hashMaps6);

            Gson gson = new Gson();
            String j1 = gson.toJson(arrayList);

            String j2 = gson.toJson(arrayList1);

            String j3 = gson.toJson(arrayList2);

            String j4 = gson.toJson(arrayList3);

            String j5 = gson.toJson(arrayList4);

            String j6 = gson.toJson(arrayList5);

            String j7 = gson.toJson(arrayList6);

            // The seven strings replace whatever the session held, and GetICCBenefits then calls
            // showICCBenefits, which reads them back.
            session.createICCSession(j1, j2, j3,j4,j5,j6,j7);

        } catch (JSONException e) {
            e.printStackTrace();
        }catch (UnsupportedEncodingException e) {
        e.printStackTrace();
        }

    }



    /**
     * Reads the seven session strings and fills the card and the two availed lines. It builds the
     * course list and three more lists for internships, workshops and webinars, renaming their
     * keys to the shared criteria_name and date so that one adapter can show all three. Each list
     * is sorted newest first and bound to a fresh adapter, and each section shows its list layout
     * or its empty layout depending on whether any entries exist. It runs once on open with cached
     * data and again after every fetch.
     */
    private void showICCBenefits(){
        try{

            ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
            ArrayList<HashMap<String, String>> arrayList1 = new ArrayList<HashMap<String, String>>();
            ArrayList<HashMap<String, String>> arrayList2 = new ArrayList<HashMap<String, String>>();
            ArrayList<HashMap<String, String>> arrayList3 = new ArrayList<HashMap<String, String>>();
            ArrayList<HashMap<String, String>> arrayList4 = new ArrayList<HashMap<String, String>>();
            ArrayList<HashMap<String, String>> arrayList5 = new ArrayList<HashMap<String, String>>();
            ArrayList<HashMap<String, String>> arrayList6 = new ArrayList<HashMap<String, String>>();
            Gson gson = new Gson();
            HashMap<String, String> iccProfile = session.getICCSession();
            // Gson returns null for an empty or null JSON string. After an Empty reply stores
            // seven empty strings, all seven lists here are null, so every section below takes its
            // empty branch.
            final ArrayList<String> alICC1 = gson.fromJson(iccProfile.get("icc1"), ArrayList.class);
            final ArrayList<String> alICC2 = gson.fromJson(iccProfile.get("icc2"), ArrayList.class);
            final ArrayList<String> alICC3 = gson.fromJson(iccProfile.get("icc3"), ArrayList.class);
            final ArrayList<String> alICC4 = gson.fromJson(iccProfile.get("icc4"), ArrayList.class);
            final ArrayList<String> alICC5 = gson.fromJson(iccProfile.get("icc5"), ArrayList.class);
            final ArrayList<String> alICC6 = gson.fromJson(iccProfile.get("icc6"), ArrayList.class);

            final ArrayList<String> alICC7 = gson.fromJson(iccProfile.get("icc7"), ArrayList.class);

            JSONArray jArray = null;
            JSONArray jArray1 = null;
            JSONArray jArray2 = null;
            JSONArray jArray3 = null;
            JSONArray jArray4 = null;
            JSONArray jArray5 = null;
            JSONArray jArray7 = null;
            // Only the first card entry is used. The local membership_id hides the field in this
            // branch, so the ID comes from the benefits data; the else branch falls back to the
            // login record's membership_id and leaves both dates blank.
            if (alICC1 != null && !alICC1.isEmpty()) {
                jArray = new JSONArray(alICC1);
                JSONObject json_data = jArray.getJSONObject(0);
                String iccid = json_data.getString("iccid");
                String issue_date = json_data.getString("issued_date");
                String expiry_date = json_data.getString("expiry_date");
                String membership_id = json_data.getString("membership_id");
                icc_name.setText(name);
                icc_id.setText("ID : " + membership_id);
                icc_issue.setText("Issued Date : " + issue_date);
                icc_expiry.setText("Expiry Date : " + expiry_date);
                // Flag "1" loads the uploaded photo URL, resized to fit the view, with the temp
                // drawable shown if loading fails; any other flag shows the temp drawable
                // directly.
                if (upload_image_status.equals("1")) {
                    Picasso.get().load(upload_image).fit().error(R.drawable.temp).into(icc_image);
                } else {
                    Picasso.get().load(R.drawable.temp).fit().error(R.drawable.temp).into(icc_image);
                }
            }
            else
            {
                icc_name.setText(name);
                icc_id.setText("ID : " + membership_id);
                icc_issue.setText("Issued Date : ");
                icc_expiry.setText("Expiry Date : ");
                if (upload_image_status.equals("1")) {
                    Picasso.get().load(upload_image).fit().error(R.drawable.temp).into(icc_image);
                } else {
                    Picasso.get().load(R.drawable.temp).fit().error(R.drawable.temp).into(icc_image);
                }
            }
            // Career shows only the date of the first stored entry as "Availed on <date>"; with no
            // entries it shows "Not yet availed".
            if (alICC4 != null && !alICC4.isEmpty()) {
                jArray3 = new JSONArray(alICC4);
                JSONObject json_data2 = jArray3.getJSONObject(0);
                String gopportunity = json_data2.getString("gopportunity");
                String gdate = json_data2.getString("gdate");
                tv33.setText("Availed on " + gdate);
            }
            else
            {
                tv33.setText("Not yet availed");
            }
            // Skill follows the same rule as career, using the first entry's sdate.
            if (alICC5 != null && !alICC5.isEmpty()) {
                jArray4 = new JSONArray(alICC5);
                JSONObject json_data3 = jArray4.getJSONObject(0);
                String ssoft_skill = json_data3.getString("ssoft_skill");
                String sdate = json_data3.getString("sdate");
                tv44.setText("Availed on " + sdate);
            }
            else
            {
                tv44.setText("Not yet availed");
            }
            // Course entries are copied with their own keys, which already match what RLVCourse
            // reads, including discount.
            if (alICC6 != null && !alICC6.isEmpty()) {
                jArray5 = new JSONArray(alICC6);
                for(int i=0;i<jArray5.length();i++) {
                    JSONObject json_data4 = jArray5.getJSONObject(i);
                    String criteria_name = json_data4.getString("criteria_name");
                    String date = json_data4.getString("date");
                    String discount = json_data4.getString("discount");
                    HashMap<String, String> hashMaps3 = new HashMap<String, String>();
                    hashMaps3.put("criteria_name", criteria_name);
                    hashMaps3.put("date", date);
                    hashMaps3.put("discount", discount);
                    arrayList2.add(hashMaps3);
                }
            }
            if (!arrayList2.isEmpty()) {
                layCourse1.setVisibility(View.VISIBLE);
                layCourse2.setVisibility(View.GONE);
                //sort list by date recent
                Collections.sort(arrayList2, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(HashMap<String, String> a, HashMap<String, String> b) {
                        int f1 = 0;
                        try {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                            Date date1 = simpleDateFormat.parse(a.get("date"));
                            Date date2 = simpleDateFormat.parse(b.get("date"));
                            f1 = date2.compareTo(date1);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            f1 = b.get("date").compareTo(a.get("date"));
                        }
                        return f1;
                    }
                });
                // A new adapter is made on every call, so the second run after a fetch fully
                // replaces the list shown on the first run.
                adapterCourse = new RLVCourse(getActivity(), arrayList2);
                recyclerViewCourse.setAdapter(adapterCourse);
                adapterCourse.notifyDataSetChanged();
            } else {
                layCourse1.setVisibility(View.GONE);
                layCourse2.setVisibility(View.VISIBLE);
            }
            // Internship keys icriteria_name and idate are renamed to criteria_name and date, the
            // shape RLVList expects.
            if (alICC2 != null && !alICC2.isEmpty()) {
                jArray1 = new JSONArray(alICC2);
                for(int i=0;i<jArray1.length();i++) {
                    JSONObject json_data1 = jArray1.getJSONObject(i);
                    String criteria_name = json_data1.getString("icriteria_name");
                    String date = json_data1.getString("idate");
                    HashMap<String, String> hashMaps1 = new HashMap<String, String>();
                    hashMaps1.put("criteria_name", criteria_name);
                    hashMaps1.put("date", date);
                    arrayList.add(hashMaps1);
                }
            }
            // Workshop keys wcriteria_name and wdate are renamed the same way.
            if (alICC3 != null && !alICC3.isEmpty()) {
                jArray2 = new JSONArray(alICC3);
                for(int i=0;i<jArray2.length();i++) {
                    JSONObject json_data2 = jArray2.getJSONObject(i);
                    String criteria_name = json_data2.getString("wcriteria_name");
                    String date = json_data2.getString("wdate");
                    HashMap<String, String> hashMaps2 = new HashMap<String, String>();
                    hashMaps2.put("criteria_name", criteria_name);
                    hashMaps2.put("date", date);
                    arrayList1.add(hashMaps2);
                }
            }

            // Webinar keys webinar_topic and webinar_date are renamed the same way.
            if (alICC7 != null && !alICC7.isEmpty()) {
                jArray7 = new JSONArray(alICC7);
                for(int i=0;i<jArray7.length();i++) {
                    JSONObject json_data2 = jArray7.getJSONObject(i);
                    String criteria_name = json_data2.getString("webinar_topic");
                    String date = json_data2.getString("webinar_date");
                    HashMap<String, String> hashMaps2 = new HashMap<String, String>();
                    hashMaps2.put("criteria_name", criteria_name);
                    hashMaps2.put("date", date);
                    arrayList3.add(hashMaps2);
                }
            }

            // Internships sort newest first with the same date rule as the course list;
            // lay_internship1 holds the list and lay_internship2 the empty state.
            if (!arrayList.isEmpty()) {
                lay_internship1.setVisibility(View.VISIBLE);
                lay_internship2.setVisibility(View.GONE);
                //sort list by date recent
                Collections.sort(arrayList, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(HashMap<String, String> a, HashMap<String, String> b) {
                        int f1 = 0;
                        try {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                            Date date1 = simpleDateFormat.parse(a.get("date"));
                            Date date2 = simpleDateFormat.parse(b.get("date"));
                            f1 = date2.compareTo(date1);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            f1 = b.get("date").compareTo(a.get("date"));
                        }
                        return f1;
                    }
                });
                adapter1 = new RLVList(getActivity(), arrayList);
                recyclerView1.setAdapter(adapter1);
                adapter1.notifyDataSetChanged();
            } else {
                lay_internship1.setVisibility(View.GONE);
                lay_internship2.setVisibility(View.VISIBLE);
            }
            // Workshops use the same newest-first order and the same swap between their list and
            // empty layouts.
            if (!arrayList1.isEmpty()) {
                lay_workshop1.setVisibility(View.VISIBLE);
                lay_workshop2.setVisibility(View.GONE);
                //sort list by date recent
                Collections.sort(arrayList1, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(HashMap<String, String> a, HashMap<String, String> b) {
                        int f1 = 0;
                        try {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                            Date date1 = simpleDateFormat.parse(a.get("date"));
                            Date date2 = simpleDateFormat.parse(b.get("date"));
                            f1 = date2.compareTo(date1);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            f1 = b.get("date").compareTo(a.get("date"));
                        }
                        return f1;
                    }
                });
                adapter2 = new RLVList(getActivity(), arrayList1);
                recyclerView2.setAdapter(adapter2);
                adapter2.notifyDataSetChanged();
            } else {
                lay_workshop1.setVisibility(View.GONE);
                lay_workshop2.setVisibility(View.VISIBLE);
            }
            // Webinars use the same newest-first order and the same swap between their list and
            // empty layouts.
            if (!arrayList3.isEmpty()) {
                lay_webinar1.setVisibility(View.VISIBLE);
                lay_webinar2.setVisibility(View.GONE);
                //sort list by date recent
                Collections.sort(arrayList3, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(HashMap<String, String> a, HashMap<String, String> b) {
                        int f1 = 0;
                        try {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                            Date date1 = simpleDateFormat.parse(a.get("date"));
                            Date date2 = simpleDateFormat.parse(b.get("date"));
                            f1 = date2.compareTo(date1);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            f1 = b.get("date").compareTo(a.get("date"));
                        }
                        return f1;
                    }
                });
                adapter3 = new RLVList(getActivity(), arrayList3);
                recyclerView3.setAdapter(adapter3);
                adapter3.notifyDataSetChanged();
            } else {
                lay_webinar1.setVisibility(View.GONE);
                lay_webinar2.setVisibility(View.VISIBLE);
            }

        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows each entry as a single line "name - date". When the list has more than one entry each
     * line gets a number, so two entries show as "1.name - date" and "2.name - date", while a
     * single entry has no number.
     */
    private class RLVList extends RecyclerView.Adapter<RLVList.ViewHolder> {

        Context context;
        ArrayList<HashMap<String, String>> alNameA;

        public RLVList(Context context, ArrayList<HashMap<String, String>> alNameA) {
            this.context = context;
            this.alNameA = alNameA;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View sView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_icc_list, parent, false);
            return new ViewHolder(sView);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position) {
            // Reads the shared criteria_name and date keys that showICCBenefits writes for
            // internships, workshops and webinars.
            String idate = alNameA.get(position).get("date").toString();
            String icriteria_name = alNameA.get(position).get("criteria_name").toString();
            if(alNameA.size()==1) {
                viewHolder.tv1.setText(icriteria_name + " - " + idate);
            }
            else
            {
                viewHolder.tv1.setText((position+1)+"."+icriteria_name + " - " + idate);
            }

        }

        @Override
        public int getItemCount() {
            return alNameA.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView tv1;

            public ViewHolder(View itemView) {
                super(itemView);
                // Marks the holder as not recyclable, so RecyclerView will not reuse it for
                // another position.
                setIsRecyclable(false);
                tv1 = itemView.findViewById(R.id.tv1);
                tv1.setTypeface(customfont);
            }
        }
    }

    /**
     * Shows each course as three lines: its name, "Reg. Date : " with the date, and "Discount : "
     * with the decoded discount.
     */
    private class RLVCourse extends RecyclerView.Adapter<RLVCourse.ViewHolder> {

        Context context;
        ArrayList<HashMap<String, String>> alNameA;

        public RLVCourse(Context context, ArrayList<HashMap<String, String>> alNameA) {
            this.context = context;
            this.alNameA = alNameA;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View sView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_icc_course, parent, false);
            return new ViewHolder(sView);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position) {

            String idate = alNameA.get(position).get("date").toString();
            String icriteria_name = alNameA.get(position).get("criteria_name").toString();
            String discount = alNameA.get(position).get("discount").toString();
            viewHolder.tv1.setText(icriteria_name);
            viewHolder.tv2.setText("Reg. Date : "+idate);
            viewHolder.tv3.setText("Discount : "+discount);

            // Name colours alternate by position: even positions, starting with the first at 0,
            // are blue and odd ones are red.
            if(position%2==1)
            {
                viewHolder.tv1.setTextColor(ContextCompat.getColor(getActivity(),R.color.red));
            }
            else
            {
                viewHolder.tv1.setTextColor(ContextCompat.getColor(getActivity(),R.color.blue));
            }
        }

        @Override
        public int getItemCount() {
            return alNameA.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView tv1,tv2,tv3;

            public ViewHolder(View itemView) {
                super(itemView);
                setIsRecyclable(false);
                tv1 = itemView.findViewById(R.id.tv1);
                tv1.setTypeface(customfont);
                tv2 = itemView.findViewById(R.id.tv2);
                tv2.setTypeface(customfont);
                tv3 = itemView.findViewById(R.id.tv3);
                tv3.setTypeface(customfont);
            }
        }
    }

    /**
     * A two-page adapter that returns existing child views of the pager instead of inflating new
     * ones; with getCount fixed at 2 only positions 0 and 1 are ever asked for.
     */
    class WizardPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {

            int resId = 0;
            switch (position) {
                case 0:
                    resId = R.id.program_lay;
                    break;
                case 1:
                    resId = R.id.course_lay;
                    break;
            }
            // Position 0 gives program_lay and position 1 gives course_lay; the view found is also
            // the object that isViewFromObject checks.
            return collection.findViewById(resId);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so a plain identity check
            // is enough.
            return view == object;
        }

    }

    /**
     * Fetches the member's benefits. It shows the shared progress dialog, rebuilding it if it is
     * null, POSTs id and student_id to ICCBENEFITS_URL in the background, and then decides on the
     * UI thread what goes into the session before redrawing.
     */
    class GetICCBenefits extends AsyncTask<String, Void, String> {
        RequestHandler rh = new RequestHandler();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (dialog == null) {
                dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.progressbar);
            }
            // Cancel settings are applied again even when the dialog was built in onCreateView, so
            // a rebuilt dialog behaves the same.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            //creating request parameters
            HashMap<String, String> data = new HashMap<>();
            data.put("id", id);
            data.put("student_id", student_id);


            return rh.sendPostRequest(URL.ICCBENEFITS_URL, data);
        }

        @Override
        protected void onPostExecute(String s1) {
            super.onPostExecute(s1);

            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            //parsing the retrieved data in the form of JSON
            try {
                if (s1 != null && s1.length() > 0) {
                    JSONObject json = new JSONObject(s1);
                    String response = json.getString("response");

                    // Success stores the parsed data through loadData. Empty hides the card, shows
                    // layICC2 and saves seven empty strings so every section shows its empty
                    // state. Any other response, an empty body or a JSON error leaves the session
                    // unchanged.
                    if (response.contains("Success")) {
                        loadData(s1);
                    } else if (response.contains("Empty")) {
                        layICC1.setVisibility(View.GONE);
                        layICC2.setVisibility(View.VISIBLE);
                        session.createICCSession("", "", "", "","","","");
                    }
                }
            } catch (JSONException e) {
            }
            // Runs after every reply, whether or not the session changed, so the screen always
            // reflects what is currently stored.
            showICCBenefits();
        }
    }

}
