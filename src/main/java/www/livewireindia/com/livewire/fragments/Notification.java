/*
 * Shows the signed-in user's notifications as a list, first from a copy cached in the session and
 * then from a refreshed copy fetched from the server. onCreateView reads the user fields from the
 * stored login, binds the views and draws the cached list. When a connection is available it also
 * starts GetNotifications, which posts id and student_id. A successful reply is URL-decoded and
 * written back to the session by loadNotification, and showNotifications then redraws from the
 * session, so the session is the single source the list is drawn from. The toolbar back button
 * picks a home fragment from student_type.
 */
package www.livewireindia.com.livewire.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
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
import www.livewireindia.com.livewire.activities.NotificationDetails;
import www.livewireindia.com.livewire.helpers.CheckNetwork;
import www.livewireindia.com.livewire.helpers.RequestHandler;
import www.livewireindia.com.livewire.helpers.URL;
import www.livewireindia.com.livewire.helpers.SessionManager;

public class Notification extends Fragment {

    View v;
    SessionManager session;
    Dialog dialog;
    Typeface customfont;
    LinearLayout noti_lay,layNoti1,layNoti2;
    TextView tvNoti;
    RecyclerView recyclerViewNoti;
    RecyclerView.LayoutManager lmanagerNoti;
    RecyclerView.Adapter adapterNoti;
    /**
     * student_type is set by getUserDetails and read by the back button; if it is still null
     * there, equals throws and the surrounding catch swallows it, so nothing happens.
     */
    String noti_empty = "0",student_type;
    /**
     * Filled from the first entry of the stored login list; of these, only id and student_id are
     * read elsewhere in the shown code, as the request parameters.
     */
    String id,membership_id,student_id,name,f_s_name,dob,qualification,email,mobile,landline,landline1,
            std_code,salutation1,salutation,upload_image,upload_image_status,house_no,
            street,city,pincode,district,district_name,state,state_name;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Kept in a field because setNotifications looks up its views through v, so inflation has
        // to come first.
        v = inflater.inflate(R.layout.fragment_notification, container, false);

        session = new SessionManager(getActivity());
        customfont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");

        // Built as non-cancelable here, but GetNotifications.onPreExecute switches it to
        // cancelable before showing it.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressbar);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // These toolbar views belong to the hosting activity, not this layout, so they are looked
        // up through getActivity and replace the logo with a back button.
        LinearLayout db_logo = getActivity().findViewById(R.id.db_logo);
        db_logo.setVisibility(View.GONE);
        LinearLayout db_back = getActivity().findViewById(R.id.db_back);
        db_back.setVisibility(View.VISIBLE);
        db_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    session.createExitSession(false);
                    // Types "1", "2" and "3" map to three different home fragments; any other
                    // value leaves the current screen in place.
                    if(student_type.equals("1")) {
                        loadfragment1(new HomePageStudent());
                    } else if(student_type.equals("2")) {
                        loadfragment1(new HomePageICC());
                    } else if(student_type.equals("3")) {
                        loadfragment1(new HomePageICCStudent());
                    }
                } catch (Exception r) {}
            }
        });
        LinearLayout tb_lay1 = getActivity().findViewById(R.id.tb_lay1);
        tb_lay1.setVisibility(View.VISIBLE);
        LinearLayout tb_lay2 = getActivity().findViewById(R.id.tb_lay2);
        tb_lay2.setVisibility(View.GONE);
        TextView tb_tv1 = getActivity().findViewById(R.id.tb_tv1);
        tb_tv1.setTypeface(customfont);
        tb_tv1.setText("Notifications");

        // Must run before GetNotifications starts, because doInBackground reads id and student_id
        // from the fields set here.
        getUserDetails();

        // The cached list is drawn before any network call, so the screen has content at once; the
        // background task redraws it when the reply arrives.
        setNotifications();
        showNotifications();

        // Offline, only the cached list stays on screen and a snackbar reports the missing
        // connection.
        if(CheckNetwork.isInternetAvailable(getActivity())) //returns true if internet available
        {
            new GetNotifications().execute();
        } else {
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content),"No Internet Connection",Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundResource(R.color.dgrey);
            snackbar.show();
        }

        return v;
    }

    /**
     * The login session holds a JSON list; Gson turns it into an ArrayList of maps, and wrapping
     * it in a JSONArray lets each entry be read as a JSONObject. The loop reads index 0 only. A
     * missing key throws JSONException, which is printed, and the fields after it stay unset.
     */
    private void getUserDetails() {
        try {
            HashMap<String, String> userSession = session.getLoginSession();
            String data = userSession.get("login");

            Gson gson = new Gson();
            ArrayList loginList = gson.fromJson(data, ArrayList.class);
            JSONArray array = new JSONArray(loginList);
            for (int i = 0; i < 1 ; i++) {
                JSONObject user = array.getJSONObject(i);

                id = user.getString("id");
                salutation1 = user.getString("salutation1");
                salutation = user.getString("salutation");
                name = user.getString("name");
                student_id = user.getString("student_id");
                dob = user.getString("dob");
                qualification = user.getString("qualification");
                f_s_name = user.getString("f_s_name");
                upload_image = user.getString("upload_image");
                upload_image_status = user.getString("upload_image_status");
                house_no = user.getString("house_no");
                street = user.getString("street");
                city = user.getString("city");
                district = user.getString("district");
                district_name = user.getString("district_name");
                state = user.getString("state");
                state_name = user.getString("state_name");
                pincode = user.getString("pincode");
                std_code = user.getString("std_code");
                landline = user.getString("landline1");
                landline1 = user.getString("landline");
                mobile = user.getString("mobile");
                email = user.getString("email");
                student_type = user.getString("student_type");
                membership_id = user.getString("membership_id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the activity's db_frame content with a slide animation; there is no addToBackStack
     * call, so this fragment is not kept for the system back button.
     */
    private void loadfragment1(Fragment fragment) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in2, R.anim.slide_out2);
        ft.replace(R.id.db_frame, fragment);
        ft.commit();
    }

    /**
     * Closes the progress dialog if it is still showing, so its window does not outlive the
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Needs v to be inflated, and has to run before showNotifications, which uses layNoti1,
     * layNoti2 and recyclerViewNoti.
     */
    private void setNotifications() {
        noti_lay = v.findViewById(R.id.noti_lay);
        layNoti1 = v.findViewById(R.id.layNoti1);
        layNoti2 = v.findViewById(R.id.layNoti2);

        tvNoti = v.findViewById(R.id.tvNoti);
        tvNoti.setTypeface(customfont);

        recyclerViewNoti = v.findViewById(R.id.recyclerViewNoti);
        recyclerViewNoti.setHasFixedSize(true);
        lmanagerNoti = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerViewNoti.setLayoutManager(lmanagerNoti);
    }

    /**
     * Each item is a map with the keys aid, subject, description, upload_file_path and date, as
     * built by showNotifications.
     */
    private class RLVNoti extends RecyclerView.Adapter<RLVNoti.ViewHolder> {

        ArrayList<HashMap<String, String>> alNameA;
        Context context;

        public RLVNoti(Context context, ArrayList<HashMap<String, String>> alNameA) {
            this.context = context;
            this.alNameA = alNameA;
        }

        @Override
        public RLVNoti.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_notification, parent, false);
            return new RLVNoti.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RLVNoti.ViewHolder holder, int position) {
            final String aid = alNameA.get(position).get("aid");
            final String subject = alNameA.get(position).get("subject");
            final String description = alNameA.get(position).get("description");
            final String upload_file_path = alNameA.get(position).get("upload_file_path");
            final String dt = alNameA.get(position).get("date");

            // Turns a dd-MM-yyyy value into day, short month name and two-digit year on three
            // separate lines; text that does not parse is shown unchanged.
            String date = null;
            try {
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("dd-MM-yyyy");
                Date formatDate = simpleDateFormat1.parse(dt);
                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd\nMMM\nyy");
                date = simpleDateFormat2.format(formatDate);
            } catch (ParseException e) {
                date = dt;
            }

            holder.tv1.setText(subject);

            // The flags overload of Html.fromHtml exists from API 24; older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.tv2.setText(Html.fromHtml(description, Html.FROM_HTML_MODE_COMPACT));
            } else {
                holder.tv2.setText(Html.fromHtml(description));
            }

            holder.tv3.setText(date);

            // The multiple-of-three test comes first, so position 6 gets rcircle3 and not
            // rcircle2; positions 2, 4 and 8 get rcircle2, and 1, 5 and 7 get rcircle1.
            if(position % 3 == 0){
                holder.lay1.setBackgroundResource(R.drawable.rcircle3);
            } else if(position % 2 == 0){
                holder.lay1.setBackgroundResource(R.drawable.rcircle2);
            } else {
                holder.lay1.setBackgroundResource(R.drawable.rcircle1);
            }

            // The details screen receives the raw date string dt, not the three-line form shown in
            // the row.
            holder.lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent i = new Intent(getActivity(), NotificationDetails.class);
                        i.putExtra("aid", aid);
                        i.putExtra("subject", subject);
                        i.putExtra("description", description);
                        i.putExtra("upload_file_path", upload_file_path);
                        i.putExtra("date", dt);
                        startActivity(i);
                        getActivity().overridePendingTransition(R.anim.slide_in1, R.anim.slide_out1);
                    } catch (Exception r) {}
                }
            });
        }

        @Override
        public int getItemCount() {
            return alNameA.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView tv1,tv2,tv3;
            public LinearLayout lay,lay1;

            public ViewHolder(View view) {
                super(view);
                // Each row keeps its own holder instead of being reused for another position.
                setIsRecyclable(false);

                lay = view.findViewById(R.id.lay);
                lay1 = view.findViewById(R.id.lay1);
                tv1 = view.findViewById(R.id.tv1);
                tv1.setTypeface(customfont);
                tv2 = view.findViewById(R.id.tv2);
                tv2.setTypeface(customfont);
                tv3 = view.findViewById(R.id.tv3);
                tv3.setTypeface(customfont);
            }
        }
    }

    /**
     * Parses the "result" array and decodes subject, description and upload_file_path as UTF-8
     * (aid and date are stored as received). It then serialises the list with Gson into the
     * notification session. A missing key or a malformed percent escape stops the whole batch
     * before the session is written, so the previous cache is kept.
     */
    private void loadNotification(String response) {
        try {
            ArrayList<HashMap<String, String>> alNotification = new ArrayList<>();

            JSONObject jobj = new JSONObject(response);
            JSONArray jArray = jobj.getJSONArray("result");

            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jsonObject = jArray.getJSONObject(i);

                final String aid = jsonObject.getString("aid");
                final String subject = jsonObject.getString("subject");
                final String description = jsonObject.getString("description");
                final String upload_file_path = jsonObject.getString("upload_file_path");
                final String date = jsonObject.getString("date");

                String subject1 = URLDecoder.decode(subject, "utf-8");
                String description1 = URLDecoder.decode(description, "utf-8");
                String upload_file_path1 = URLDecoder.decode(upload_file_path, "utf-8");

                HashMap<String, String> map1 = new HashMap();
                map1.put("aid", aid);
                map1.put("subject", subject1);
                map1.put("description", description1);
                map1.put("upload_file_path", upload_file_path1);
                map1.put("date", date);
                alNotification.add(map1);
            }

            Gson gson = new Gson();
            String data = gson.toJson(alNotification);

            session.createNotificationSession(data);
        } catch (JSONException je) {
            je.printStackTrace();
        } catch (UnsupportedEncodingException | IllegalArgumentException ue) {
            ue.printStackTrace();
        }
    }

    /**
     * Rebuilds the list from the session text. If that text parses to null or to an empty list,
     * the empty-state layout layNoti2 is shown instead of the list.
     */
    private void showNotifications() {
        try {
            ArrayList<HashMap<String, String>> alNotification = new ArrayList<>();

            HashMap<String, String> notificationSession = session.getNotificationSession();
            String data_nt = notificationSession.get("notification");

            Gson gson = new Gson();
            ArrayList array = gson.fromJson(data_nt, ArrayList.class);

            if(array != null) {
                if(!array.isEmpty()) {
                    // Gson yields plain maps; the JSONArray wrapper turns each one into a
                    // JSONObject, so getString can read the fields.
                    JSONArray jArray = new JSONArray(array);
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject jsonObject = jArray.getJSONObject(i);

                        final String aid = jsonObject.getString("aid");
                        final String subject = jsonObject.getString("subject");
                        final String description = jsonObject.getString("description");
                        final String upload_file_path = jsonObject.getString("upload_file_path");
                        final String date = jsonObject.getString("date");

                        HashMap<String, String> map1 = new HashMap();
                        map1.put("aid", aid);
                        map1.put("subject", subject);
                        map1.put("description", description);
                        map1.put("upload_file_path", upload_file_path);
                        map1.put("date", date);
                        alNotification.add(map1);
                    }
                }
            }

            if(!alNotification.isEmpty()) {
                layNoti1.setVisibility(View.VISIBLE);
                layNoti2.setVisibility(View.GONE);

                // Sorts newest first by comparing date2 against date1. If either date fails to
                // parse, that pair falls back to a descending comparison of the raw strings, which
                // in dd-MM-yyyy text orders by day before month.
                Collections.sort(alNotification, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(HashMap<String, String> o1, HashMap<String, String> o2) {
                        int compareValue = 0;

                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                            Date date1 = sdf.parse(o1.get("date"));
                            Date date2 = sdf.parse(o2.get("date"));
                            compareValue = date2.compareTo(date1);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            compareValue = o2.get("date").compareTo(o1.get("date"));
                        }
                        return compareValue;
                    }
                });

                // A new adapter is created on each call, replacing whatever list was shown before.
                adapterNoti = new RLVNoti(getActivity(), alNotification);
                recyclerViewNoti.setAdapter(adapterNoti);
                adapterNoti.notifyDataSetChanged();
            } else {
                layNoti1.setVisibility(View.GONE);
                layNoti2.setVisibility(View.VISIBLE);
            }
        } catch (JSONException j) {
            j.printStackTrace();
        }
    }

    /**
     * onPreExecute shows the progress dialog on the UI thread, doInBackground sends the POST off
     * the UI thread, and onPostExecute dismisses the dialog, updates the session according to the
     * "response" field and redraws.
     */
    class GetNotifications extends AsyncTask<String, Void, String> {

        RequestHandler rh = new RequestHandler();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Normally already built in onCreateView; this builds one only if the field is null.
            if(dialog == null) {
                dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.progressbar);
            }
            // Unlike the first setup, the user can dismiss the dialog with back or by touching
            // outside while the request runs.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            HashMap<String, String> params = new HashMap<>();
            params.put("id", id);
            params.put("student_id", student_id);
            // The returned string is handed to onPostExecute on the UI thread.
            return rh.sendPostRequest(URL.NOTIFICATION, params);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            try {
                if(result != null) {
                    // A null or zero-length reply skips the session update but still reaches the
                    // redraw below.
                    if(result.length() > 0) {
                        JSONObject jsonObject = new JSONObject(result);
                        String res = jsonObject.getString("response");
                        // "Success" replaces the cached list with the new one, while "Empty"
                        // replaces it with an empty string, dropping the old list. Any other
                        // response, or a reply that is not JSON, leaves the cache untouched.
                        if (res.contains("Success")) {
                            loadNotification(result);
                        } else if (res.contains("Empty")) {
                            session.createNotificationSession("");
                        }
                    }
                }
            } catch (JSONException j) {
            }

            // Runs after every reply, including failed ones, so the screen always matches what the
            // session holds.
            showNotifications();
        }
    }
}
