/*
 * Builds the home dashboard for a student. It reads the logged-in user's record from the session
 * and shows their photo, name, ID, last-visit date and the newest notification subject, and its
 * tiles swap other fragments into the host's db_frame container or open the DLM activity.
 * onCreateView must run getUserDetails first, because the fields it fills feed both the header and
 * the two background requests. LastVisited posts the current time and stores the server's reply in
 * the session; GetNotifications refreshes the cached notification list. The session is the shared
 * state: both requests write their results into it, and showLastVisited and showNotifications draw
 * only from it, so cached values appear first and also when offline.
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

public class HomePageICCStudent extends Fragment {

    /**
     * Holds the login record, the user token, the last-visit flag and date, and the cached
     * notification list; created at the start of onCreateView before anything reads it.
     */
    SessionManager session;
    /**
     * Roboto font loaded from the app's assets and applied to every text view here and in the
     * session-expired dialog.
     */
    Typeface customfont;
    View v;
    LinearLayout hps_lay, db_pro, notif_lay;
    CircleImageView image_iv;
    ImageView notif_iv;
    TextView notif_tv, name_tv, id_tv, date_tv, hps_tv1, hps_tv2, hps_tv3, hps_tv4, hps_tv5, hps_tv6, hps_tv7, hps_tv8, hps_tv9;
    FrameLayout hps_frame1, hps_frame2, hps_frame3, hps_frame4, hps_frame5, hps_frame6, hps_frame7, hps_frame8, hps_frame9;
    /**
     * Filled by getUserDetails from the first entry of the stored login list. Within this class
     * only id, student_id, salutation, name, upload_image and upload_image_status are read
     * afterwards.
     */
    String id, student_type, student_id, salutation1, salutation, name, dob, qualification, f_s_name, upload_image, upload_image_status, membership_id,
            house_no, street, city, district, district_name, state, state_name, pincode, std_code, landline,
            landline1, mobile, email;

    /**
     * The order matters: the session must exist before getUserDetails reads it, and getUserDetails
     * must finish before the photo, name and ID are set and before either request is started.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_home_page_iccstudent, container, false);
        session = new SessionManager(getActivity());
        customfont = Typeface
                .createFromAsset(
                        getActivity().getAssets(),
                        "fonts/Roboto-Regular.ttf");
        getUserDetails();

        // These views live in the host activity's toolbar, not in this fragment's layout: the logo
        // and the second toolbar layout are shown, while the back button and the first layout are
        // hidden.
        getActivity().findViewById(R.id.db_logo).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.db_back).setVisibility(View.GONE);
        getActivity().findViewById(R.id.tb_lay1).setVisibility(View.GONE);
        getActivity().findViewById(R.id.tb_lay2).setVisibility(View.VISIBLE);

        hps_lay = v.findViewById(R.id.hps_lay);
        notif_lay = v.findViewById(R.id.notif_lay);
        db_pro = v.findViewById(R.id.db_pro);
        notif_tv = v.findViewById(R.id.notif_tv);
        name_tv = v.findViewById(R.id.name_tv);
        id_tv = v.findViewById(R.id.id_tv);
        date_tv = v.findViewById(R.id.date_tv);
        hps_tv1 = v.findViewById(R.id.hps_tv1);
        hps_tv2 = v.findViewById(R.id.hps_tv2);
        hps_tv3 = v.findViewById(R.id.hps_tv3);
        hps_tv4 = v.findViewById(R.id.hps_tv4);
        hps_tv5 = v.findViewById(R.id.hps_tv5);
        hps_tv6 = v.findViewById(R.id.hps_tv6);
        hps_tv7 = v.findViewById(R.id.hps_tv7);
        hps_tv8 = v.findViewById(R.id.hps_tv8);
        hps_tv9 = v.findViewById(R.id.hps_tv9);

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

        hps_frame1 = v.findViewById(R.id.hps_frame1);
        hps_frame2 = v.findViewById(R.id.hps_frame2);
        hps_frame3 = v.findViewById(R.id.hps_frame3);
        hps_frame4 = v.findViewById(R.id.hps_frame4);
        hps_frame5 = v.findViewById(R.id.hps_frame5);
        hps_frame6 = v.findViewById(R.id.hps_frame6);
        hps_frame7 = v.findViewById(R.id.hps_frame7);
        hps_frame8 = v.findViewById(R.id.hps_frame8);
        hps_frame9 = v.findViewById(R.id.hps_frame9);

        image_iv = v.findViewById(R.id.image_iv);
        notif_iv = v.findViewById(R.id.notif_iv);

        // When the status string equals "1", the stored image URL is loaded into the round image
        // view; otherwise the bundled placeholder is used. If loading fails, error() falls back to
        // the same placeholder.
        if (upload_image_status.equals("1")) {
            Picasso.get().load(upload_image).fit().error(R.drawable.temp).into(image_iv);
        } else {
            Picasso.get().load(R.drawable.temp).fit().error(R.drawable.temp).into(image_iv);
        }
        name_tv.setText(salutation + " " + name);
        id_tv.setText("ID : " + student_id);

        // Every fragment tile sets the exit-session flag to true before replacing this screen; the
        // profile tile also sets the updated-profile flag. Exceptions thrown in any click handler
        // here are caught and ignored.
        db_pro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    session.createExitSession(true);
                    session.createUpdatedProfileSession(true);
                    loadfragment2(new Profile());

                } catch (Exception e) {
                }
            }
        });

        hps_frame1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    session.createExitSession(true);
                    loadfragment2(new Course());
                } catch (Exception e) {
                }
            }
        });

        hps_frame2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    session.createExitSession(true);
                    loadfragment2(new Payments());
                } catch (Exception e) {
                }
            }
        });

        hps_frame3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    session.createExitSession(true);
                    loadfragment2(new Certificate());
                } catch (Exception e) {
                }
            }
        });

        hps_frame4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    session.createExitSession(true);
                    loadfragment2(new PlacementAssistant());
                } catch (Exception e) {
                }
            }
        });

        hps_frame5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    session.createExitSession(true);
                    loadfragment2(new NewsLetter());
                } catch (Exception e) {
                }
            }
        });

        hps_frame6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    session.createExitSession(true);
                    loadfragment2(new SkillTest());
                } catch (Exception e) {
                }
            }
        });

        hps_frame7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    session.createExitSession(true);
                    loadfragment2(new ReferBuddy());
                } catch (Exception e) {
                }
            }
        });

        hps_frame8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    session.createExitSession(true);
                    loadfragment2(new DaywiseCurriculum());
                } catch (Exception e) {
                }
            }
        });

        // Unlike the other tiles, this one starts DLM as a separate activity with the same slide
        // animations and does not touch the exit-session flag.
        hps_frame9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(getActivity(), DLM.class);
                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.slide_in1, R.anim.slide_out1);
                } catch (Exception e) {
                }
            }
        });

        //Last Visited
        if (session.isLastVisit() == false) {
            // The server is asked only while the session's last-visit flag is false and the
            // network is reachable. In every other case the cached date is shown at once. A
            // request that fails leaves the flag false, so it is tried again on the next creation.
            if (CheckNetwork.isInternetAvailable(getActivity())) {
                try {
                    // Builds the current device time with a 24-hour clock and seconds, in the
                    // default time zone, as the lastdatetime value sent to the server.
                    String cd = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    getLastVisitedTime(cd);
                } catch (Exception e) {
                }
            } else {
                showLastVisited();
            }
        } else {
            showLastVisited();
        }

        //Notification
        notif_iv.setVisibility(View.VISIBLE);
        // The cached subject is drawn first so the header has text before, or without, a network
        // reply; GetNotifications redraws it after its request ends.
        showNotifications();

        if (CheckNetwork.isInternetAvailable(getActivity())) {
            // Runs in the background and, through onPostExecute, updates the cache and then calls
            // showNotifications again.
            new GetNotifications().execute();
        }

        notif_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    session.createExitSession(true);
                    loadfragment2(new Notification());
                } catch (Exception e) {
                }
            }
        });

        return v;
    }

    /**
     * Replaces whatever is in the activity's db_frame container, with slide animations. There is
     * no addToBackStack call, so the replacement is not recorded on the back stack.
     */
    private void loadfragment2(Fragment fragment) {

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in1, R.anim.slide_out1);
        transaction.replace(R.id.db_frame, fragment);
        transaction.commit();
    }

    /**
     * The login session value is JSON for a list of maps. Gson parses it into a plain ArrayList,
     * which is wrapped in a JSONArray so the first element can be read as a JSONObject. If any
     * getString finds its key missing it throws JSONException, the remaining assignments are
     * skipped and those fields keep their previous values.
     */
    private void getUserDetails() {

        try {
            Gson gson = new Gson();
            String json = session.getLoginSession().get("login");
            ArrayList<HashMap<String, String>> arrayList = gson.fromJson(json, ArrayList.class);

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
     * cd is the timestamp text from onCreateView. The token is read on the calling thread and
     * passed into the task along with the id fields.
     */
    private void getLastVisitedTime(String cd) {

        String token = session.getTokenSession().get("token");

        // Local AsyncTask whose varargs are positional: id, student_id, lastdatetime, user_token.
        // This order must match the execute call below.
        class LastVisited extends AsyncTask<String, Void, String> {

            RequestHandler rh = new RequestHandler();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {

                HashMap<String, String> param = new HashMap<String, String>();
                param.put("id", params[0]);
                param.put("student_id", params[1]);
                param.put("lastdatetime", params[2]);
                param.put("user_token", params[3]);

                //returing the response
                return rh.sendPostRequest(URL.LASTVISITED_URL, param);
            }

            @Override
            protected void onPostExecute(String s) {

                super.onPostExecute(s);

                // A null or empty reply skips parsing but still reaches showLastVisited, so
                // whatever date is cached is displayed.
                if (s != null && s.length() > 0) {

                    try {

                        JSONObject jsonObject = new JSONObject(s);
                        String response = jsonObject.getString("response");

                        // Matching uses contains, so any response text that includes "Success"
                        // counts. The reply is parsed again, android_last_visited is taken from
                        // the first result entry and stored with the flag set to true, so later
                        // creations skip the request.
                        if (response.contains("Success")) {

                            try {
                                JSONObject jsonObject1 = new JSONObject(s);
                                JSONArray jsonArray1 = jsonObject1.getJSONArray("result");

                                jsonObject = jsonArray1.getJSONObject(0);
                                String last = jsonObject.getString("android_last_visited");

                                session.createLastVisitSession(true, last);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else if (response.contains("logout")) {
                            logout();
                        }

                    } catch (JSONException e) {
                    }
                }

                // Runs for every outcome, including parse errors, so the date line always reflects
                // the cache.
                showLastVisited();
            }
        }

        //executing the async task
        LastVisited ru = new LastVisited();
        ru.execute(id, student_id, cd, token);
    }

    /**
     * Shows a non-cancellable dialog built from the shared message layout. Cancel is set
     * INVISIBLE, which keeps its space but takes no clicks, so Ok is the only way out; Ok
     * dismisses the dialog and calls logoutUser. If building the dialog throws, the exception is
     * swallowed and no dialog appears.
     */
    private void logout() {

        try {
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

            TextView tv4 = dialog_msg.findViewById(R.id.tv4);
            tv4.setTypeface(customfont);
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
                        session.logoutUser();
                    } catch (Exception e1) {
                    }
                }
            });

            tv4.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {
                        dialog_msg.dismiss();
                    } catch (Exception e1) {
                    }
                }
            });

            dialog_msg.show();

        } catch (Exception e) {
        }
    }

    /**
     * The length test needs at least two characters, so an empty or one-character cached value
     * hides the date line instead of showing a bare label.
     */
    private void showLastVisited() {

        String lv_date = session.getLastVisitSession().get("lv_date");

        if (lv_date.length() > 1) {

            date_tv.setVisibility(View.VISIBLE);
            date_tv.setText("Last Visited : " + lv_date);

        } else {

            date_tv.setVisibility(View.GONE);
        }
    }

    /**
     * Handles a successful notification reply. The subject, description and file path of each
     * result entry are URL-decoded as UTF-8 ("Fee%20due" or "Fee+due" both become "Fee due"),
     * while aid and date are stored as given. The whole list is serialized with Gson and replaces
     * the cache. A JSON error or a malformed percent escape aborts before saving, which leaves the
     * previous cache in place.
     */
    private void loadNotification(String response) {

        try {
            ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
            JSONObject jsonObject = null;
            JSONArray jsonArray = null;

            jsonObject = new JSONObject(response);
            jsonArray = jsonObject.getJSONArray("result");

            for (int i = 0; i < jsonArray.length(); i++) {

                jsonObject = jsonArray.getJSONObject(i);
                String aid = jsonObject.getString("aid");
                String subject = jsonObject.getString("subject");
                String description = jsonObject.getString("description");
                String upload_file_path = jsonObject.getString("upload_file_path");
                String date = jsonObject.getString("date");

                String subject1 = URLDecoder.decode(subject, "utf-8");
                String description1 = URLDecoder.decode(description, "utf-8");
                String upload_file_path1 = URLDecoder.decode(upload_file_path, "utf-8");

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("aid", aid);
                map.put("subject", subject1);
                map.put("description", description1);
                map.put("upload_file_path", upload_file_path1);
                map.put("date", date);
                arrayList.add(map);
            }

            //creating Gson class object
            Gson gson = new Gson();

            //converting array list to json String
            String json = gson.toJson(arrayList);

            session.createNotificationAlertSession(json);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the cached list back, rebuilds one map per entry and shows the trimmed subject of the
     * first entry, in the order the server returned. When GetNotifications has stored an empty
     * string, Gson yields null, the list stays empty and the fallback text is shown.
     */
    private void showNotifications() {

        try {
            ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
            JSONArray jsonArray = null;
            JSONObject jsonObject = null;

            Gson gson = new Gson();
            String json = session.getNotificationAlertSession().get("notificationa");
            ArrayList<HashMap<String, String>> arrayList1 = gson.fromJson(json, ArrayList.class);

            // Guards the JSONArray wrap against a missing or empty cache; both cases lead to the
            // "No New Notification" text.
            if (arrayList1 != null && !arrayList1.isEmpty()) {

                jsonArray = new JSONArray(arrayList1);

                for (int i = 0; i < arrayList1.size(); i++) {

                    jsonObject = jsonArray.getJSONObject(i);
                    String aid = jsonObject.getString("aid");
                    String subject = jsonObject.getString("subject");
                    String description = jsonObject.getString("description");
                    String upload_file_path = jsonObject.getString("upload_file_path");
                    String date = jsonObject.getString("date");

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("aid", aid);
                    map.put("subject", subject);
                    map.put("description", description);
                    map.put("upload_file_path", upload_file_path);
                    map.put("date", date);
                    arrayList.add(map);
                }
            }

            if (!arrayList.isEmpty()) {
                // The subject was already URL-decoded by loadNotification before it was cached, so
                // no decoding happens here.
                notif_tv.setText(arrayList.get(0).get("subject").trim());
            } else {
                notif_tv.setText("No New Notification");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An inner, non-static class so it can read the id and student_id fields directly; for that
     * reason execute is called without arguments.
     */
    class GetNotifications extends AsyncTask<String, Void, String> {

        RequestHandler rh = new RequestHandler();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            HashMap<String, String> param = new HashMap<String, String>();
            param.put("id", id);
            param.put("student_id", student_id);

            //returing the response
            return rh.sendPostRequest(URL.NOTIFICATIONALERT, param);
        }

        @Override
        protected void onPostExecute(String s) {

            super.onPostExecute(s);

            // A reply containing "Success" replaces the cache; one containing "Empty" clears it to
            // an empty string; any other reply, or a parse failure, leaves the cache unchanged.
            if (s != null && s.length() > 0) {

                try {

                    JSONObject jsonObject = new JSONObject(s);
                    String response = jsonObject.getString("response");

                    if (response.contains("Success")) {

                        loadNotification(s);

                    } else if (response.contains("Empty")) {
                        session.createNotificationAlertSession("");
                    }

                } catch (JSONException e) {
                }
            }

            // The redraw runs whatever the reply was, so the header always matches the cache after
            // the request.
            showNotifications();
        }
    }
}
