/*
 * Builds the home dashboard for a logged-in user. The stored login JSON is parsed into profile
 * fields, and the header shows the photo, the name with its salutation, and the ID. Nine tiles,
 * the profile area and the notification strip each either swap the host activity's db_frame
 * content or start the webinar registration activity. When the view is created it shows the cached
 * last-visit time and the first cached notification subject at once. When the network is up, two
 * AsyncTasks post to the server, write the replies into SessionManager, and then redraw the same
 * views, so the session is the state shared between the cached and the refreshed paths.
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
import www.livewireindia.com.livewire.activities.RegisterWebinar;
import www.livewireindia.com.livewire.helpers.CheckNetwork;
import www.livewireindia.com.livewire.helpers.RequestHandler;
import www.livewireindia.com.livewire.helpers.URL;
import www.livewireindia.com.livewire.helpers.SessionManager;

public class HomePageICC extends Fragment {
    SessionManager session;
    View rootView;
    Typeface customfont;
    LinearLayout hps_lay, db_pro, notif_lay;
    TextView notif_tv, name_tv, id_tv;
    FrameLayout hps_frame1, hps_frame9, hps_frame3, hps_frame4, hps_frame5, hps_frame6, hps_frame7, hps_frame8, hps_frame2;
    /**
     * Filled by getUserDetails from the login session. If parsing stops at a missing key, that
     * field and every field after it in getUserDetails keep null.
     */
    String student_id, dob, qualification, upload_image, upload_image_status, mobile, email;
    String id, salutation1, salutation, name, f_s_name, house_no, street, city, district, district_name, state, state_name, pincode, std_code, landline, landline1, student_type, membership_id;
    ImageView notif_iv;
    TextView date_tv;
    CircleImageView image_iv;
    TextView hps_tv1, hps_tv2, hps_tv3, hps_tv4, hps_tv5, hps_tv6, hps_tv7, hps_tv8, hps_tv9;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_home_page_icc, container, false);
        // The session has to exist before getUserDetails, which reads the login data from it.
        session = new SessionManager(getActivity());
        customfont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        // Must run before the header code below, which reads upload_image_status, upload_image,
        // salutation, name and student_id.
        getUserDetails();


        //home page common appearance
        LinearLayout db_logo = getActivity().findViewById(R.id.db_logo);
        LinearLayout db_back = getActivity().findViewById(R.id.db_back);
        db_logo.setVisibility(View.VISIBLE);
        db_back.setVisibility(View.GONE);

        LinearLayout tb_lay1 = getActivity().findViewById(R.id.tb_lay1);
        LinearLayout tb_lay2 = getActivity().findViewById(R.id.tb_lay2);
        tb_lay1.setVisibility(View.GONE);
        tb_lay2.setVisibility(View.VISIBLE);


        hps_lay = rootView.findViewById(R.id.hps_lay);

        notif_lay = rootView.findViewById(R.id.notif_lay);
        db_pro = rootView.findViewById(R.id.db_pro);

        notif_tv = rootView.findViewById(R.id.notif_tv);
        name_tv = rootView.findViewById(R.id.name_tv);
        id_tv = rootView.findViewById(R.id.id_tv);
        date_tv = rootView.findViewById(R.id.date_tv);

        hps_tv1 = rootView.findViewById(R.id.hps_tv1);
        hps_tv2 = rootView.findViewById(R.id.hps_tv2);
        hps_tv3 = rootView.findViewById(R.id.hps_tv3);
        hps_tv4 = rootView.findViewById(R.id.hps_tv4);
        hps_tv5 = rootView.findViewById(R.id.hps_tv5);
        hps_tv6 = rootView.findViewById(R.id.hps_tv6);
        hps_tv7 = rootView.findViewById(R.id.hps_tv7);
        hps_tv8 = rootView.findViewById(R.id.hps_tv8);
        hps_tv9 = rootView.findViewById(R.id.hps_tv9);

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


        hps_frame1 = rootView.findViewById(R.id.hps_frame1);
        hps_frame2 = rootView.findViewById(R.id.hps_frame2);
        hps_frame3 = rootView.findViewById(R.id.hps_frame3);
        hps_frame4 = rootView.findViewById(R.id.hps_frame4);
        hps_frame5 = rootView.findViewById(R.id.hps_frame5);
        hps_frame6 = rootView.findViewById(R.id.hps_frame6);
        hps_frame7 = rootView.findViewById(R.id.hps_frame7);
        hps_frame8 = rootView.findViewById(R.id.hps_frame8);
        hps_frame9 = rootView.findViewById(R.id.hps_frame9);

        image_iv = rootView.findViewById(R.id.image_iv);
        notif_iv = rootView.findViewById(R.id.notif_iv);

        // Only the value "1" loads the stored image URL; any other status shows the temp drawable.
        // error() falls back to the same drawable if the URL load fails.
        if (upload_image_status.equals("1")) { // show image
            Picasso.get().load(upload_image).fit().error(R.drawable.temp).into(image_iv);
        } else {
            Picasso.get().load(R.drawable.temp).fit().error(R.drawable.temp).into(image_iv);
        }


        // The salutation and name are joined by one space, and the ID gets an "ID : " prefix.
        name_tv.setText(salutation + " " + name);
        id_tv.setText("ID : " + student_id);

        db_pro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Unlike the other tiles, the profile area sets both session flags to true
                    // before opening Profile.
                    session.createExitSession(true);
                    session.createUpdatedProfileSession(true);
                    loadfragment2(new Profile());
                } catch (Exception e) {
                }
            }
        });

        // Every fragment tile follows this pattern: set the exit flag, then replace db_frame with
        // a new instance. Exceptions are swallowed, so a failed transaction leaves the home page
        // showing.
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
                    loadfragment2(new ICCBenefits());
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
                    // The webinar tile is the only one that clears both flags, and it starts a
                    // separate activity with the slide animation instead of swapping fragments.
                    session.createExitSession(false);
                    session.createUpdatedProfileSession(false);
                    Intent intent = new Intent(getActivity(), RegisterWebinar.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in1, R.anim.slide_out1);
                } catch (Exception e) {

                }
            }
        });

        hps_frame9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    session.createExitSession(true);
                    loadfragment2(new Feedback());
                } catch (Exception e) {

                }
            }
        });


        // The request runs only when the session holds no last-visit record and the network is up.
        // It sends the current local time as "yyyy-MM-dd HH:mm:ss", and showLastVisited then runs
        // from onPostExecute. In every other case the stored value is shown at once.
        if (!session.isLastVisit()) {
            if (CheckNetwork.isInternetAvailable(getActivity())) {
                try {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date();
                    String current_date = dateFormat.format(date);
                    getLastVisitedTime(current_date);
                } catch (Exception e) {
                }
            } else {
                showLastVisited();
            }
        } else {
            showLastVisited();
        }

        // The cached subject is drawn first so text appears even offline. GetNotifications redraws
        // it after the fetch.
        notif_iv.setVisibility(View.VISIBLE);
        showNotifications();

        if (CheckNetwork.isInternetAvailable(getActivity())) {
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

        return rootView;

    }

    /**
     * replace removes whatever db_frame currently holds, including this fragment. The transaction
     * is not added to the back stack, so Back does not return here through it. commit only
     * schedules the change.
     */
    private void loadfragment2(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in1, R.anim.slide_out1);
        transaction.replace(R.id.db_frame, fragment);
        transaction.commit();
    }

    //Get Userdetails from session
    private void getUserDetails() {
        try {


            // The login entry is a JSON array string, and only its first element is used. Gson
            // turns it into a list of maps, which JSONArray wraps as JSONObjects so getString can
            // read them.
            HashMap<String, String> user = session.getLoginSession();
            String details = user.get("login");

            Gson gson = new Gson();

            ArrayList<Object> retrievedList = gson.fromJson(details, ArrayList.class);

            JSONArray jsonarray = new JSONArray(retrievedList);

            JSONObject object = jsonarray.getJSONObject(0);

            // getString throws on a missing key, and the catch below stops the remaining
            // assignments. Gson reads JSON numbers as Double, so a numeric value such as 12 comes
            // back as "12.0".
            id = object.getString("id");
            salutation1 = object.getString("salutation1");
            salutation = object.getString("salutation");
            name = object.getString("name");
            student_id = object.getString("student_id");
            dob = object.getString("dob");
            qualification = object.getString("qualification");
            f_s_name = object.getString("f_s_name");
            upload_image = object.getString("upload_image");
            upload_image_status = object.getString("upload_image_status");
            house_no = object.getString("house_no");
            street = object.getString("street");
            city = object.getString("city");
            district = object.getString("district");
            district_name = object.getString("district_name");
            state = object.getString("state");
            state_name = object.getString("state_name");
            pincode = object.getString("pincode");
            std_code = object.getString("std_code");
            landline = object.getString("landline1");
            landline1 = object.getString("landline");
            mobile = object.getString("mobile");
            email = object.getString("email");
            student_type = object.getString("student_type");
            membership_id = object.getString("membership_id");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //Get last visited Time
    private void getLastVisitedTime(String dateTime) {
        // The token is read on the calling thread and captured as final so the local task can pass
        // it in params.
        HashMap<String, String> user = session.getTokenSession();
        final String token = user.get("token");


        // Local task whose params are positional: id, student_id, dateTime, token. The order must
        // match the execute call below.
        class LastVisited extends AsyncTask<String, Void, String> {
            RequestHandler rh = new RequestHandler();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                HashMap<String, String> data = new HashMap<>();
                data.put("id", params[0]);
                data.put("student_id", params[1]);
                data.put("lastdatetime", params[2]);
                data.put("user_token", params[3]);
                // Runs off the main thread. onPostExecute treats a null or empty reply as no
                // update.
                return rh.sendPostRequest(URL.LASTVISITED_URL, data);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                if (s != null) {
                    try {
                        if (s.length() > 0) {
                            String response = new JSONObject(s).getString("response");
                            // Matching uses contains, so any response text holding "Success" is
                            // accepted. The server's android_last_visited from result[0] is saved
                            // with the flag true, so later creations skip this request and show
                            // the cached value.
                            if (response.contains("Success")) {
                                try {
                                    String lastvisit = new JSONObject(s).getJSONArray("result").getJSONObject(0).getString("android_last_visited");
                                    session.createLastVisitSession(true, lastvisit);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (response.contains("logout")) {
                                logout();
                            }
                        }
                    } catch (JSONException e) {

                    }
                }

                // Runs whatever the outcome, so a failed request falls back to whatever the
                // session already holds.
                showLastVisited();

            }
        }

        new LastVisited().execute(id, student_id, dateTime, token);
    }

    /**
     * Shows a non-cancelable session-expired dialog. Cancel is hidden as INVISIBLE, which keeps
     * its space, so only Ok can close it, and Ok also calls session.logoutUser. Any exception,
     * such as the fragment being detached, is swallowed and no dialog appears.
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
        } catch (Exception e) {
        }
    }

    private void showLastVisited() {
        // The lv_date value is written by createLastVisitSession after a successful last-visit
        // reply.
        String last_visit = session.getLastVisitSession().get("lv_date");
        // The check is length greater than 1 rather than empty, so a one-character value also
        // hides the label.
        if (last_visit.length() > 1) {
            date_tv.setVisibility(View.VISIBLE);
            date_tv.setText("Last Visited : " + last_visit);
        } else {
            date_tv.setVisibility(View.GONE);
        }
    }

    /**
     * Converts a successful notification reply into a list of maps and stores it in the session as
     * Gson JSON for showNotifications. Only subject, description and upload_file_path are
     * URL-decoded; aid and date are stored as received.
     */
    private void loadNotification(String response) {
        try {
            ArrayList<HashMap<String, String>> alNotification = new ArrayList<HashMap<String, String>>();
            JSONObject jObject = new JSONObject(response);

            // Extract data from json and store into ArrayList
            JSONArray array = jObject.getJSONArray("result");
            for (int i = 0; i < array.length(); i++) {
                JSONObject json_data = array.getJSONObject(i);
                String aid = json_data.getString("aid");
                String subject = json_data.getString("subject");
                String description = json_data.getString("description");
                String upload_file_path = json_data.getString("upload_file_path");
                String date = json_data.getString("date");

                // URLDecoder turns "%20" and "+" into spaces. A malformed percent sequence throws
                // IllegalArgumentException, caught below, and then nothing is saved and the
                // previous cache stays.
                String subject1 = URLDecoder.decode(subject, "UTF-8");
                String description1 = URLDecoder.decode(description, "UTF-8");
                String upload_file_path1 = URLDecoder.decode(upload_file_path, "UTF-8");


                HashMap<String, String> map = new HashMap<String, String>();
                map.put("aid", aid);
                map.put("subject", subject1);
                map.put("description", description1);
                map.put("upload_file_path", upload_file_path1);
                map.put("date", date);

                alNotification.add(map);
            }

            Gson gson = new Gson();
            // save the notification list to the session
            String json = gson.toJson(alNotification);
            // The whole list replaces the previous cache in one write, and only after every entry
            // parsed.
            session.createNotificationAlertSession(json);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner class, so doInBackground reads the fragment's current id and student_id fields when it
     * runs, not when the task is created.
     */
    class GetNotifications extends AsyncTask<String, Void, String> {

        RequestHandler rh = new RequestHandler();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            HashMap<String, String> data = new HashMap<>();

            data.put("id", id);
            data.put("student_id", student_id);

            return rh.sendPostRequest(URL.NOTIFICATIONALERT, data);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (s != null) {
                try {
                    if (s.length() > 0) {
                        String response = new JSONObject(s).getString("response");
                        // "Success" replaces the cache and "Empty" clears it to an empty string.
                        // Any other reply or a parse error leaves the cache unchanged.
                        if (response.contains("Success")) {
                            loadNotification(s);
                        } else if (response.contains("Empty")) {
                            session.createNotificationAlertSession("");
                        }
                    }
                } catch (JSONException e) {
                }
            }

            // Always redraws, so the strip reflects whatever the cache holds after this reply.
            showNotifications();

        }
    }

    /**
     * Reads the cached list and shows the first entry's subject, trimmed. The order is the
     * server's order as saved by loadNotification.
     */
    private void showNotifications() {
        try {
            ArrayList<HashMap<String, String>> notifications = new ArrayList<HashMap<String, String>>();

            HashMap<String, String> alerts = session.getNotificationAlertSession();
            String details = alerts.get("notificationa");

            Gson gson = new Gson();

            // Gson returns null for an empty string, so a cache cleared by the "Empty" reply leads
            // to "No New Notification".
            ArrayList<Object> retrievedList = gson.fromJson(details, ArrayList.class);

            if (retrievedList != null && !retrievedList.isEmpty()) {

                JSONArray jsonarray = new JSONArray(retrievedList);

                // Every entry is rebuilt field by field, and a missing key in any entry throws,
                // which skips the text update entirely. Only index 0 is displayed.
                for (int i = 0; i < retrievedList.size(); i++) {

                    JSONObject object = jsonarray.getJSONObject(i);

                    String aid = object.getString("aid");
                    String subject = object.getString("subject");
                    String description = object.getString("description");
                    String upload_file_path = object.getString("upload_file_path");
                    String date = object.getString("date");


                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("aid", aid);
                    map.put("subject", subject);
                    map.put("description", description);
                    map.put("upload_file_path", upload_file_path);
                    map.put("date", date);

                    notifications.add(map);

                }

            }
            // With no entries, a fixed placeholder text replaces any subject left from an earlier
            // draw.
            if (!notifications.isEmpty()) {
                String subject = notifications.get(0).get("subject");
                notif_tv.setText(subject.trim());
            } else {
                notif_tv.setText("No New Notification");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


}
