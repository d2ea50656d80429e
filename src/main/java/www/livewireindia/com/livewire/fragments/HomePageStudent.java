/*
 * Shows a student's home dashboard: it fills the header from the cached login record, wires nine
 * tiles and the profile and notification areas to screens, and shows a last-visit time and the
 * newest notification subject. Student details are parsed from the session once, in
 * getUserDetails, before any view is filled, and the later network calls reuse those id fields.
 * The last-visit time and the notification list are both shown from the session cache right away.
 * Background requests then refresh that cache, and their completion handlers redraw the same text
 * views. Every tile except the last replaces this fragment inside the host's db_frame.
 */
package www.livewireindia.com.livewire.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.livewireindia.com.livewire.R;
import www.livewireindia.com.livewire.activities.DLM;
import www.livewireindia.com.livewire.helpers.CheckNetwork;
import www.livewireindia.com.livewire.helpers.RequestHandler;
import www.livewireindia.com.livewire.helpers.URL;
import www.livewireindia.com.livewire.helpers.SessionManager;

/**
 * Student dashboard fragment; its String fields mirror one login record and are only valid after
 * getUserDetails has run in onCreateView.
 */
public class HomePageStudent extends Fragment {
    View v;
    LinearLayout notif_lay,db_pro,hps_lay;
    TextView notif_tv,name_tv,id_tv,date_tv,hps_tv1,hps_tv2,hps_tv3,hps_tv4,hps_tv5,hps_tv6,hps_tv7,hps_tv8,hps_tv9;
    /**
     * Filled from the first object of the cached login JSON; id and student_id are later sent with
     * both server requests.
     */
    String id,salutation1,salutation,name,student_id,dob,qualification,f_s_name,upload_image,upload_image_status;
    String house_no,street,city,district,district_name,state,state_name,pincode,std_code ,landline,landline1,mobile,email,student_type,membership_id;
    Typeface customfont;
    SessionManager session;
    FrameLayout hps_frame1,hps_frame2,hps_frame3,hps_frame4,hps_frame5,hps_frame6,hps_frame7,hps_frame8,hps_frame9;
    CircleImageView image_iv;
    ImageView notif_iv;
    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; all
     * setup happens in onCreateView instead.
     */
    public HomePageStudent() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v=inflater.inflate(R.layout.fragment_home_page_student, container, false);
        session=new SessionManager(getActivity());
        customfont=Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Regular.ttf");
        // Must run before the view lookups below, because upload_image_status, salutation, name
        // and student_id are read when the header is filled.
        getUserDetails();

        // These views belong to the host activity, not to this layout, so the host must contain
        // db_logo, db_back, tb_lay1 and tb_lay2; the home screen shows the logo and the second
        // toolbar layout, and hides the back control.
        getActivity().findViewById(R.id.db_logo).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.db_back).setVisibility(View.GONE);

        getActivity().findViewById(R.id.tb_lay1).setVisibility(View.GONE);
        getActivity().findViewById(R.id.tb_lay2).setVisibility(View.VISIBLE);

        hps_lay=v.findViewById(R.id.hps_lay);
        notif_lay=v.findViewById(R.id.notif_lay);
        db_pro=v.findViewById(R.id.db_pro);
        notif_tv=v.findViewById(R.id.notif_tv);
        name_tv=v.findViewById(R.id.name_tv);
        id_tv=v.findViewById(R.id.id_tv);
        date_tv=v.findViewById(R.id.date_tv);
        hps_tv1=v.findViewById(R.id.hps_tv1);
        hps_tv2=v.findViewById(R.id.hps_tv2);
        hps_tv3=v.findViewById(R.id.hps_tv3);
        hps_tv4=v.findViewById(R.id.hps_tv4);
        hps_tv5=v.findViewById(R.id.hps_tv5);
        hps_tv6=v.findViewById(R.id.hps_tv6);
        hps_tv7=v.findViewById(R.id.hps_tv7);
        hps_tv8=v.findViewById(R.id.hps_tv8);
        hps_tv9=v.findViewById(R.id.hps_tv9);

        notif_tv.setTypeface(customfont);
        name_tv.setTypeface(customfont);
        id_tv.setTypeface(customfont);
        date_tv.setTypeface(customfont);
        hps_tv1.setTypeface(customfont);
        hps_tv2.setTypeface(customfont);
        hps_tv3.setTypeface(customfont);
        hps_tv4.setTypeface(customfont);
        hps_tv5.setTypeface(customfont);
        hps_tv6.setTypeface(customfont);
        hps_tv7.setTypeface(customfont);
        hps_tv8.setTypeface(customfont);
        hps_tv9.setTypeface(customfont);

        hps_frame1=v.findViewById(R.id.hps_frame1);
        hps_frame2=v.findViewById(R.id.hps_frame2);
        hps_frame3=v.findViewById(R.id.hps_frame3);
        hps_frame4=v.findViewById(R.id.hps_frame4);
        hps_frame5=v.findViewById(R.id.hps_frame5);
        hps_frame6=v.findViewById(R.id.hps_frame6);
        hps_frame7=v.findViewById(R.id.hps_frame7);
        hps_frame8=v.findViewById(R.id.hps_frame8);
        hps_frame9=v.findViewById(R.id.hps_frame9);
        image_iv=v.findViewById(R.id.image_iv);
        notif_iv=v.findViewById(R.id.notif_iv);

        // The profile picture URL is used only when the status is the string "1"; any other status
        // shows the bundled placeholder, which is also the error fallback if the URL load fails.
        if (upload_image_status.equals("1")) {
            Picasso.get().load(upload_image)
                    .fit()
                    .error(R.drawable.temp)
                    .into(image_iv);
        } else {
            Picasso.get().load(R.drawable.temp)
                    .fit()
                    .error(R.drawable.temp)
                    .into(image_iv);
        }

        // For example, salutation "Mr." and name "Ravi" display as "Mr. Ravi".
        name_tv.setText(salutation+" "+name);
        id_tv.setText("ID : "+student_id);


        // Profile is the only destination that also sets the updated-profile flag; every fragment
        // tile sets the exit flag before navigating, and exceptions during navigation are silently
        // dropped.
        db_pro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    session.createExitSession(true);
                    session.createUpdatedProfileSession(true);
                    loadfragment2(new Profile());
                }catch (Exception e){


                }
            }
        });
        hps_frame1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    session.createExitSession(true);
                    loadfragment2(new Course());
                }catch (Exception e){


                }

            }
        });
        hps_frame2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    session.createExitSession(true);
                    loadfragment2(new Payments());
                }catch (Exception e){


                }

            }
        });
        hps_frame3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    session.createExitSession(true);
                    loadfragment2(new Certificate());
                }catch (Exception e){


                }

            }
        });
        hps_frame4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    session.createExitSession(true);
                    loadfragment2(new PlacementAssistant());
                }catch (Exception e){


                }

            }
        });
        hps_frame5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    session.createExitSession(true);
                    loadfragment2(new NewsLetter());
                }catch (Exception e){


                }

            }
        });
        hps_frame6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    session.createExitSession(true);
                    loadfragment2(new SkillTest());
                }catch (Exception e){


                }

            }
        });

        hps_frame7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    session.createExitSession(true);
                    loadfragment2(new ReferBuddy());
                }catch (Exception e){


                }
            }
        });
        hps_frame8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    session.createExitSession(true);
                    loadfragment2(new DaywiseCurriculum());
                }catch (Exception e){


                }

            }
        });

        // Unlike the other tiles, this one starts the DLM activity with the slide animations and
        // does not set the exit flag, so this fragment stays beneath it.
        hps_frame9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Intent intent=new Intent(getActivity(),DLM.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in1,R.anim.slide_out1);
                }catch (Exception e){


                }
            }
        });

        // The server is asked only while the session has no last-visit flag and the device is
        // online. In every other case, including no network, the cached date is shown at once.
        // After a successful request the flag is stored as true, so later openings skip the
        // network.
        if(!session.isLastVisit()){
            if(CheckNetwork.isInternetAvailable(getActivity())){
                try{
                    // Formats the device's current local time, for example "2024-03-05 14:07:09",
                    // which is posted as the new last visit; the value then shown is whatever the
                    // server returns.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String currentDateTime = sdf.format(new Date());
                    getLastVisitedTime(currentDateTime);
                }catch (Exception e){


                }
            }else{
                showLastVisited();
            }
        }else{
            showLastVisited();
        }
        // Cached notifications are shown first so the banner is never blank while the request
        // runs; GetNotifications redraws it when its reply arrives.
        notif_iv.setVisibility(View.VISIBLE);
        showNotifications();

        if(CheckNetwork.isInternetAvailable(getActivity())){
            new GetNotifications().execute();
        }
        notif_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    session.createExitSession(true);
                    loadfragment2(new Notification());
                }catch (Exception e){


                }
            }
        });

        return v;
    }
    /**
     * Swaps the given fragment into the host's db_frame with the slide animations; replace removes
     * this fragment, so the dashboard is rebuilt from scratch when the user returns to it.
     */
    private void loadfragment2(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in1,R.anim.slide_out1);
        fragmentTransaction.replace(R.id.db_frame, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Any JSONException is only printed, leaving the remaining fields at their previous values,
     * which is null on first creation.
     */
    private void getUserDetails() {

        try {
            Gson gson = new Gson();
            String value = session.getLoginSession().get("login");
            // Gson turns each JSON object in the stored array into a map; org.json's JSONArray
            // constructor wraps those maps as JSONObjects, so index 0 can be read as an object
            // below.
            ArrayList<String> list = gson.fromJson(value, ArrayList.class);
            JSONArray jsonArray = new JSONArray(list);
            // Only the first record is used; any further records in the cached login array are
            // ignored.
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            id = jsonObject.getString("id");
            salutation1 = jsonObject.getString("salutation1");
            salutation = jsonObject.getString("salutation");
            name = jsonObject.getString("name");
            student_id = jsonObject.getString("student_id");
            dob = jsonObject.getString("dob");
            qualification=jsonObject.getString("qualification");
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

        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    /**
     * Posts the current time and stores the server's reply. A reply containing "Success" saves
     * result[0].android_last_visited in the session. A reply containing "logout" opens the
     * session-expired dialog. Any other reply stores nothing.
     */
    private void getLastVisitedTime(final String currentDateTime){
        String token = session.getTokenSession().get("token");

        // Arguments are positional, so execute must pass id, student_id, time and token in exactly
        // the order that doInBackground reads them.
        class LastVisited extends AsyncTask<String,Void,String> {
            RequestHandler rh = new RequestHandler();
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
            @Override
            protected String doInBackground(String... strings) {
                HashMap<String,String> params = new HashMap<>();
                params.put("id",strings[0]);
                params.put("student_id",strings[1]);
                params.put("lastdatetime",strings[2]);
                params.put("user_token",strings[3]);

                return rh.sendPostRequest(URL.LASTVISITED_URL,params);
            }
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Null or empty replies, and replies that fail to parse, skip the session update
                // but still reach showLastVisited, so the cached date is shown anyway.
                if(s!=null){
                    try {
                        if(s.length()>0){
                            JSONObject jsonObject = new JSONObject(s);
                            String res=jsonObject.getString("response");
                            // contains rather than equals, so a response such as "Login Success"
                            // also counts as success.
                            if(res.contains("Success")){
                                try {
                                    JSONArray jsonArray = new JSONObject(s).getJSONArray("result");
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                                    String lastvisit=jsonObject1.getString("android_last_visited");
                                    session.createLastVisitSession(true, lastvisit);
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                            }else if(res.contains("logout")){
                                logout();
                            }
                        }
                    }catch (JSONException e) {


                    }
                }
                // Runs on the UI thread after every outcome, so the header always reflects the
                // latest stored date.
                showLastVisited();
            }
        }
        LastVisited lastVisited = new LastVisited();
        lastVisited.execute(id,student_id,currentDateTime,token);

    }
    /**
     * Builds a custom dialog from the message layout with tv1 as the title, tv2 as the text, tv3
     * as Ok and tv4 as Cancel. Any exception while building or showing it is swallowed, so no
     * dialog appears.
     */
    private void logout() {
        try {
            final Dialog dialog_msg = new Dialog(getActivity());
            dialog_msg.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog_msg.setContentView(R.layout.message);
            // Back presses and outside touches cannot close it, so the only way out is Ok, which
            // ends the session.
            dialog_msg.setCancelable(false);
            dialog_msg.setCanceledOnTouchOutside(false);

            TextView tv1 = dialog_msg.findViewById(R.id.tv1);
            tv1.setTypeface(customfont);
            TextView tv2 = dialog_msg.findViewById(R.id.tv2);
            tv2.setTypeface(customfont);
            TextView tv3 = dialog_msg.findViewById(R.id.tv3);
            tv3.setTypeface(customfont);
            TextView tv4 = dialog_msg.findViewById(R.id.tv4);
            tv4.setTypeface(customfont);

            // INVISIBLE keeps Cancel's layout space but hides it, so only Ok can be tapped. Ok
            // dismisses the dialog and logs the user out.
            tv4.setVisibility(View.INVISIBLE);

            tv1.setText("Session Expired");
            tv2.setText("Please login to continue.");
            tv3.setText("Ok");
            tv4.setText("Cancel");

            tv3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog_msg.dismiss();
                        // Dismiss comes first so the dialog is closed before logoutUser acts on
                        // the session.
                        session.logoutUser();
                    }catch (Exception e){


                    }
                }
            });
            tv4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog_msg.dismiss();
                    }catch (Exception e){


                    }
                }
            });
            dialog_msg.show();
        }catch (Exception e){


        }
    }
    /**
     * Shows the cached last-visit date, or hides the row when the stored value has fewer than two
     * characters; for example a length of 0 or 1 hides it, while "2024-03-05 14:07" is shown with
     * its prefix.
     */
    private void showLastVisited(){

        String lv_date = session.getLastVisitSession().get("lv_date");
        // Assumes getLastVisitSession always returns a non-null lv_date; a null would throw here,
        // since this method catches nothing.
        if(lv_date.length()>1){
            date_tv.setVisibility(View.VISIBLE);
            date_tv.setText("Last Visited : "+lv_date);
        }else{
            date_tv.setVisibility(View.GONE);
        }
    }
    /**
     * Converts a successful notification reply into a list of string maps and caches it as JSON,
     * which showNotifications later reads back. A parse or decode failure in any item aborts the
     * whole method, so the cached list keeps its previous content.
     */
    private void loadNotification(String s) {
        try {
            ArrayList<HashMap<String,String>> al=new ArrayList<>();
            JSONObject jsonObject = new JSONObject(s);
            JSONArray jsonArray = jsonObject.getJSONArray("result");
            for (int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                String aid = jsonObject1.getString("aid");
                String subject = jsonObject1.getString("subject");
                String description = jsonObject1.getString("description");
                String upload_file_path = jsonObject1.getString("upload_file_path");
                String date = jsonObject1.getString("date");

                // The subject, description and file path are URL-decoded as UTF-8, for example
                // "Exam%20Schedule" or "Exam+Schedule" becomes "Exam Schedule"; aid and date are
                // stored exactly as received.
                String subject1=URLDecoder.decode(subject,"utf-8");
                String description1=URLDecoder.decode(description,"utf-8");
                String upload_file_path1=URLDecoder.decode(upload_file_path,"utf-8");

                HashMap<String,String> hashMap =new HashMap<>();
                hashMap.put("aid",aid);
                hashMap.put("subject",subject1);
                hashMap.put("description",description1);
                hashMap.put("upload_file_path",upload_file_path1);
                hashMap.put("date",date);
                al.add(hashMap);
            }
            Gson gson=new Gson();
            String json = gson.toJson(al);
            // Overwrites the whole cache with the new list; items are kept in server order, and
            // showNotifications uses only the first one.
            session.createNotificationAlertSession(json);
        }catch (JSONException e){
            e.printStackTrace();
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
    /**
     * Fetches notifications for the current student and refreshes the cache and the banner; its
     * request parameters come from the fields set by getUserDetails.
     */
    class GetNotifications extends AsyncTask<String,Void,String> {
        RequestHandler rh=new RequestHandler();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            HashMap<String,String> params =new HashMap<>();
            // These fields are read on the background thread, so they must already be set before
            // execute is called, which onCreateView ensures.
            params.put("id",id);
            params.put("student_id",student_id);
            return rh.sendPostRequest(URL.NOTIFICATIONALERT,params);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(s!=null){
                try {
                    if(s.length()>0){
                        JSONObject jsonObject = new JSONObject(s);
                        String res=jsonObject.getString("response");
                        // Success replaces the cache; "Empty" stores an empty string. Gson reads
                        // that back as null, so the banner falls back to the no-notification text.
                        // Any other reply leaves the old cache untouched.
                        if(res.contains("Success")){
                            loadNotification(s);
                        }else if(res.contains("Empty")){
                            session.createNotificationAlertSession("");
                        }
                    }
                }catch (JSONException e){


                }
            }
            // Called even when the request failed, so the banner keeps showing the cached subject
            // rather than staying as it was.
            showNotifications();
        }
    }
    /**
     * Reads the cached list back through Gson and org.json, as in getUserDetails. It rebuilds the
     * maps and writes the first subject, trimmed, into notif_tv.
     */
    private void showNotifications() {
        try {
            ArrayList<HashMap<String, String>> alert = new ArrayList<>();
            Gson gson=new Gson();
            String json = session.getNotificationAlertSession().get("notificationa");
            // A missing or empty cache gives null or an empty list; both leave alert empty and
            // lead to the fallback text.
            ArrayList<String> al1 = gson.fromJson(json,ArrayList.class);
            if(al1!=null) {
                if (!al1.isEmpty()) {
                    JSONArray jsonArray1 = new JSONArray(al1);
                    for (int j = 0; j < al1.size(); j++) {
                        JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                        String aid = jsonObject1.getString("aid");
                        String subject = jsonObject1.getString("subject");
                        String description = jsonObject1.getString("description");
                        String upload_file_path = jsonObject1.getString("upload_file_path");
                        String date = jsonObject1.getString("date");

                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("aid", aid);
                        hashMap.put("subject",subject);
                        hashMap.put("description", description);
                        hashMap.put("upload_file_path", upload_file_path);
                        hashMap.put("date", date);
                        alert.add(hashMap);
                    }
                }
            }
            // For example, a cached first subject of " Fee due " is displayed as "Fee due".
            if (!alert.isEmpty()) {
                notif_tv.setText(alert.get(0).get("subject").trim());
            } else {
                notif_tv.setText("No New Notification");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
