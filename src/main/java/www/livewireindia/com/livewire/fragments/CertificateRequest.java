/*
 * Shows the signed-in user's certificate entries, lets them tick the ones that are due, and sends
 * the ticked ones as a certificate request. On creation it reads the profile from the login
 * session, draws the list from the certificate cache held in the session, and then starts
 * GetCertificate to refresh that cache from the server and redraw it. Each row's checkbox adds or
 * removes an entry map in listRequest, which is shared fragment state. The request button sends
 * listRequest as JSON through a RequestCertificate task. Both tasks share one progress dialog and
 * post with RequestHandler.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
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
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.livewireindia.com.livewire.R;
import www.livewireindia.com.livewire.helpers.CheckNetwork;
import www.livewireindia.com.livewire.helpers.RequestHandler;
import www.livewireindia.com.livewire.helpers.URL;
import www.livewireindia.com.livewire.helpers.SessionManager;

public class CertificateRequest extends Fragment {

    View rootView;
    SessionManager session;
    Typeface customfont;
    /**
     * Profile values copied from the login session by getUserDetails. Only id, student_id, name
     * and student_type are read elsewhere in this class: in the network posts and the back button.
     */
    String id, student_id, name, student_type;
    String salutation1, salutation, dob, qualification, f_s_name, upload_image, upload_image_status;
    String house_no, street, city, district, district_name, state, state_name, pincode;
    String std_code, landline, landline1, mobile, email, membership_id;
    /**
     * Shared by GetCertificate and RequestCertificate. It is shown in their onPreExecute and
     * dismissed in onPostExecute or onDestroy.
     */
    Dialog dialog;

    LinearLayout cr_lay;
    Button cr_btn;
    LinearLayout layCerti1, layCerti2;
    TextView tvCerti;
    RecyclerView recyclerViewCerti;
    RecyclerView.Adapter adapterCerti;
    RecyclerView.LayoutManager lmanagerCerti;

    /**
     * Entries the user has ticked, one map per certificate with keys cid, regdate, centrecode,
     * center_name, criteria_name and duration. The request button needs at least one entry before
     * it sends, and a successful request empties it.
     */
    ArrayList<HashMap<String, String>> listRequest = new ArrayList<>();
    String certificate_empty = "0";

    /**
     * The order of setup matters: profile fields first, then the views, then the cached list, then
     * the network refresh. The refresh task and the cached redraw both touch the views found
     * before them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_certificate_request, container, false);

        session = new SessionManager(getActivity());
        customfont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");

        // The dialog is built once here, with no title, a transparent window and the progressbar
        // layout. It cannot be cancelled, so the user waits for each task to finish.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressbar);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // These views belong to the host activity, not to this fragment's layout, so this fragment
        // only works inside an activity that has db_logo, db_back, tb_lay1, tb_lay2 and tb_tv1. A
        // host without them gives a null view and a crash here.
        LinearLayout db_logo = getActivity().findViewById(R.id.db_logo);
        db_logo.setVisibility(View.GONE);
        LinearLayout db_back = getActivity().findViewById(R.id.db_back);
        db_back.setVisibility(View.VISIBLE);

        db_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The back button clears the exit flag and swaps in the home screen that
                    // matches student_type: "1", "2" or "3". Any other value, or a null
                    // student_type (its exception is swallowed), leaves the screen as it is.
                    session.createExitSession(false);
                    if (student_type.equals("1"))
                        loadfragment1(new HomePageStudent());
                    else if (student_type.equals("2"))
                        loadfragment1(new HomePageICC());
                    else if (student_type.equals("3"))
                        loadfragment1(new HomePageICCStudent());

                } catch (Exception e) {
                }
            }
        });

        LinearLayout tb_lay1 = getActivity().findViewById(R.id.tb_lay1);
        tb_lay1.setVisibility(View.VISIBLE);
        LinearLayout tb_lay2 = getActivity().findViewById(R.id.tb_lay2);
        tb_lay2.setVisibility(View.GONE);
        TextView tb_tv1 = getActivity().findViewById(R.id.tb_tv1);
        tb_tv1.setTypeface(customfont);
        tb_tv1.setText("Certificate Request");

        // This must run before the GetCertificate task is started, because that task posts id and
        // student_id. On a JSONException the fields that were not yet read stay null.
        getUserDetails();

        cr_lay = rootView.findViewById(R.id.cr_lay);

        layCerti1 = rootView.findViewById(R.id.layCerti1);
        layCerti2 = rootView.findViewById(R.id.layCerti2);
        tvCerti = rootView.findViewById(R.id.tvCerti);
        tvCerti.setTypeface(customfont);
        cr_btn = rootView.findViewById(R.id.cr_btn);
        cr_btn.setTypeface(customfont);
        recyclerViewCerti = rootView.findViewById(R.id.recyclerViewCerti);
        recyclerViewCerti.setHasFixedSize(true);
        lmanagerCerti = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerViewCerti.setLayoutManager(lmanagerCerti);

        // The cached list is drawn first, so the screen has content before the network reply or
        // when offline. The GetCertificate task redraws it afterwards.
        showCertificate();

        // When offline, only the cached list drawn above is shown, and the progress dialog is
        // never opened.
        if (CheckNetwork.isInternetAvailable(getActivity())) { //if connection
            new GetCertificate().execute();
        } else {
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            sbView.setBackgroundResource(R.color.dgrey);
            snackbar.show();
        }

        cr_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The request is sent only when at least one row is ticked. listRequest is
                    // filled only by the checkbox listener in RLVCerti.
                    if (listRequest.isEmpty()) {
                        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Please Select Course", Snackbar.LENGTH_LONG);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundResource(R.color.dgrey);
                        snackbar.show();
                    } else
                        requestCertificate();
                } catch (Exception e) {

                }
            }
        });

        return rootView;
    }

    /**
     * Reads the login session as a JSON array and takes its first object as the profile. Each
     * field is read in order with getString, so a missing key stops the reading there and the rest
     * stay null.
     */
    private void getUserDetails() {
        try {
            String login = session.getLoginSession().get("login");
            Gson gson = new Gson();
            // Gson parses the text as a list of maps, which JSONArray then wraps so that values
            // can be read with getString. A null or empty login string makes Gson return null, and
            // the code after that fails.
            ArrayList arraylist = gson.fromJson(login, ArrayList.class);
            JSONArray array = new JSONArray(arraylist);
            JSONObject obj = array.getJSONObject(0);

            id = obj.getString("id");
            salutation1 = obj.getString("salutation1");
            salutation = obj.getString("salutation");
            name = obj.getString("name");
            student_id = obj.getString("student_id");
            dob = obj.getString("dob");
            qualification = obj.getString("qualification");
            f_s_name = obj.getString("f_s_name");
            upload_image = obj.getString("upload_image");
            upload_image_status = obj.getString("upload_image_status");
            house_no = obj.getString("house_no");
            street = obj.getString("street");
            city = obj.getString("city");
            district = obj.getString("district");
            district_name = obj.getString("district_name");
            state = obj.getString("state");
            state_name = obj.getString("state_name");
            pincode = obj.getString("pincode");
            std_code = obj.getString("std_code");
            landline = obj.getString("landline1");
            landline1 = obj.getString("landline");
            mobile = obj.getString("mobile");
            email = obj.getString("email");
            student_type = obj.getString("student_type");
            membership_id = obj.getString("membership_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces whatever is in the activity's db_frame container with the given fragment, using
     * slide animations. The transaction is committed without adding it to the back stack.
     */
    private void loadfragment1(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in2, R.anim.slide_out2);
        ft.replace(R.id.db_frame, fragment);
        ft.commit();
    }

    /**
     * Dismissing here keeps the progress dialog from outliving the screen when the fragment is
     * destroyed while a task is still running.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    //CERTIFICATE LIST
    class GetCertificate extends AsyncTask<String, Void, String> {

        RequestHandler rh = new RequestHandler();

        /**
         * Recreates the shared dialog only if it is null. It normally exists already from
         * onCreateView.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (dialog == null) {
                dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.progressbar);
            }
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The server finds the user's certificates by the profile id and student_id. Both are
            // null if getUserDetails failed before reading them.
            HashMap<String, String> data = new HashMap<>();
            data.put("id", id);
            data.put("student_id", student_id);

            return rh.sendPostRequest(URL.CERTIFICATE_URL, data);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            try {
                // A null or empty reply, or one that is not valid JSON, leaves the cache
                // untouched. The list is still redrawn below from whatever was cached before.
                if (s != null && s.length() > 0) {
                    JSONObject obj = new JSONObject(s);
                    String response = obj.getString("response");
                    // A reply containing "Success" replaces the cache with the parsed result
                    // array. A reply containing "Empty" clears the cache to an empty string, which
                    // showCertificate treats as no entries. Any other reply keeps the old cache.
                    if (response.contains("Success")) {
                        loadCertificate(s);
                    } else if (response.contains("Empty")) {
                        certificate_empty = "1";
                        session.createCertificateSession("");
                    }
                }
            } catch (JSONException e) {
            }
            // Redraws in every case, so the screen always matches the cache after a refresh
            // attempt.
            showCertificate();
        }
    }

    /**
     * Turns the server's result array into a list of string maps with the same twelve keys and
     * stores it as JSON in the certificate cache. showCertificate reads that cache back.
     */
    private void loadCertificate(String response) {
        try {
            ArrayList<HashMap<String, String>> listCertificate = new ArrayList<>();
            JSONObject obj = new JSONObject(response);
            JSONArray array = obj.getJSONArray("result");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String cid = object.getString("cid");
                String date = object.getString("date");
                String date1 = object.getString("date1");
                String center_name = object.getString("center_name");
                String centrecode = object.getString("centrecode");
                String criteria_name = object.getString("criteria_name");
                String status1 = object.getString("status1");
                String status2 = object.getString("status2");
                String status11 = object.getString("status11");
                String status22 = object.getString("status22");
                String duration1 = object.getString("duration1");
                String duration = object.getString("duration");

                // The centre and criteria names arrive URL-encoded, for example "A+B%26C" decodes
                // to "A B&C". They are decoded once here, so the cache and the screen hold plain
                // text.
                String center_name1 = URLDecoder.decode(center_name, "utf-8");
                String criteria_name1 = URLDecoder.decode(criteria_name, "utf-8");

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("cid", cid);
                map.put("date", date);
                map.put("date1", date1);
                map.put("center_name", center_name1);
                map.put("centrecode", centrecode);
                map.put("criteria_name", criteria_name1);
                map.put("status1", status1);
                map.put("status2", status2);
                map.put("status11", status11);
                map.put("status22", status22);
                map.put("duration1", duration1);
                map.put("duration", duration);

                listCertificate.add(map);
            }
            // The cache is written only after every row has parsed. A missing key or a bad
            // encoding in any row skips this write, and the previous cache stays in place.
            Gson gson = new Gson();
            String json = gson.toJson(listCertificate);
            session.createCertificateSession(json);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the visible list from the cache, keeping only rows whose status11 is "0", and sorts
     * them newest first by date. It then shows either the list layout or the empty layout. Each
     * call makes a new adapter, so rows that were ticked before show unticked afterwards.
     */
    private void showCertificate() {
        try {
            ArrayList<HashMap<String, String>> listCertificate = new ArrayList<>();
            String certi = session.getCertificateSession().get("certificate");
            Gson gson = new Gson();
            // Gson gives maps whose values are the strings stored by loadCertificate. The
            // JSONArray wrapper lets them be read by key with getString.
            ArrayList<HashMap<String, String>> list = gson.fromJson(certi, ArrayList.class);
            if (list != null && !list.isEmpty()) {
                JSONArray array = new JSONArray(list);
                for (int i = 0; i < list.size(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String status11 = object.getString("status11");
                    // Only rows with status11 "0" are listed. For example, a row with status11 "1"
                    // is dropped even though it is still in the cache.
                    if (status11.equals("0")) {
                        String cid = object.getString("cid");
                        String date = object.getString("date");
                        String date1 = object.getString("date1");
                        String center_name = object.getString("center_name");
                        String centrecode = object.getString("centrecode");
                        String criteria_name = object.getString("criteria_name");
                        String status1 = object.getString("status1");
                        String status2 = object.getString("status2");
                        String status22 = object.getString("status22");
                        String duration1 = object.getString("duration1");
                        String duration = object.getString("duration");

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("cid", cid);
                        map.put("date", date);
                        map.put("date1", date1);
                        map.put("center_name", center_name);
                        map.put("centrecode", centrecode);
                        map.put("criteria_name", criteria_name);
                        map.put("status1", status1);
                        map.put("status2", status2);
                        map.put("status11", status11);
                        map.put("status22", status22);
                        map.put("duration1", duration1);
                        map.put("duration", duration);

                        listCertificate.add(map);
                    }
                }
            }
            // An empty result covers three cases: no cache, an empty cache, and no row with
            // status11 "0". All three show layCerti2 in place of the list.
            if (!listCertificate.isEmpty()) {
                layCerti1.setVisibility(View.VISIBLE);
                layCerti2.setVisibility(View.GONE);
                // Sorts newest first: comparing date2 to date1 puts later dates at the top. For
                // example, "05-03-2021" sorts before "20-01-2021".
                Collections.sort(listCertificate, new Comparator<HashMap<String, String>>() {
                    public int compare(HashMap<String, String> o1, HashMap<String, String> o2) {
                        int compareResult;
                        try {
                            // The list sort reads "date" as day-month-year. The row enable check
                            // in onBindViewHolder reads "date1" as year-month-day instead.
                            SimpleDateFormat simpleDateformat = new SimpleDateFormat("dd-MM-yyyy");
                            Date date1 = simpleDateformat.parse(o1.get("date"));
                            Date date2 = simpleDateformat.parse(o2.get("date"));
                            compareResult = date2.compareTo(date1);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            // If either date does not parse, the rows fall back to a reverse plain
                            // string comparison of the raw text. This orders by the day digits
                            // first, not by the calendar.
                            compareResult = o2.get("date").compareTo(o1.get("date"));
                        }
                        return compareResult;
                    }
                });
                // The adapter gets this newly built list. It is not shared with the cache or with
                // listRequest.
                adapterCerti = new RLVCerti(getActivity(), listCertificate);
                recyclerViewCerti.setAdapter(adapterCerti);
                adapterCerti.notifyDataSetChanged();
            } else {
                layCerti1.setVisibility(View.GONE);
                layCerti2.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds one certificate row per map. The checkbox on a row is enabled only once enough days
     * have passed since date1, and ticking or unticking it adds or removes a matching map in the
     * fragment's listRequest.
     */
    private class RLVCerti extends RecyclerView.Adapter<RLVCerti.ViewHolder> {
        private Context context;
        ArrayList<HashMap<String, String>> alNameA;

        public RLVCerti(Context context, ArrayList<HashMap<String, String>> alNameA) {
            this.context = context;
            this.alNameA = alNameA;
        }

        @Override
        public RLVCerti.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View listItem = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_request_certificate, viewGroup, false);
            return new RLVCerti.ViewHolder(listItem);
        }

        @Override
        public void onBindViewHolder(RLVCerti.ViewHolder viewHolder, int i) {
            // Each value is read with toString, so every row map must hold all of these keys.
            // showCertificate puts in all twelve.
            final String cid = alNameA.get(i).get("cid").toString();
            final String date = alNameA.get(i).get("date").toString();
            final String date1 = alNameA.get(i).get("date1").toString();
            final String center_name = alNameA.get(i).get("center_name").toString();
            final String centrecode = alNameA.get(i).get("centrecode").toString();
            final String criteria_name = alNameA.get(i).get("criteria_name").toString();
            String duration = alNameA.get(i).get("duration").toString();
            String duration1 = alNameA.get(i).get("duration1").toString();
            try {
                // date1 is read as year-month-day. A value in another format throws
                // ParseException, and a non-numeric duration1 throws NumberFormatException. Either
                // one skips the enable check and both listeners below, though the texts are still
                // set.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                // the checkbox becomes available once duration1 / 8 days have passed since date1
                int dur1 = Math.round(Float.parseFloat(duration1) / 8);
                Calendar c = Calendar.getInstance();
                c.setTime(sdf.parse(date1));
                c.add(Calendar.DATE, dur1);
                // Formatting and parsing again drops the time of day, so the due day and today
                // below are both compared at midnight.
                Date dd_joindate = sdf.parse(sdf.format(c.getTime()));

                String cur_date = sdf.format(new Date());
                Date d_cur_date = sdf.parse(cur_date);

                // The comparison is strict. With duration1 "100", the wait is 100 / 8 = 12.5,
                // which rounds to 13 days. On the 13th day after date1 the box stays disabled, and
                // it becomes enabled from the 14th day.
                if (d_cur_date.after(dd_joindate)) {
                    viewHolder.cb.setEnabled(true);
                } else {
                    viewHolder.cb.setEnabled(false);
                }

                // Tapping anywhere on the row flips the checkbox when it is enabled. That flip
                // fires the change listener below, which updates listRequest. A disabled row only
                // shows a message.
                viewHolder.lay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (viewHolder.cb.isEnabled()) {
                                if (viewHolder.cb.isChecked()) {
                                    viewHolder.cb.setChecked(false);
                                } else {
                                    viewHolder.cb.setChecked(true);
                                }
                            } else {
                                Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Certificate not yet processed", Snackbar.LENGTH_LONG);
                                View sbView = snackbar.getView();
                                sbView.setBackgroundResource(R.color.dgrey);
                                snackbar.show();
                            }
                        } catch (Exception e) {

                        }
                    }
                });

                // Builds the same six-entry map for both tick and untick. HashMap equality
                // compares entries, so the freshly built map on untick equals the one added on
                // tick and remove finds it.
                viewHolder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                        try {
                            if (viewHolder.cb.isEnabled()) {
                                if (b) {
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("cid", cid);
                                    map.put("regdate", date);
                                    map.put("centrecode", centrecode);
                                    map.put("center_name", center_name);
                                    map.put("criteria_name", criteria_name);
                                    map.put("duration", duration);

                                    listRequest.add(map);
                                    // Passing through a HashSet drops duplicate maps, for example
                                    // if the same row is ticked twice. Entry order in listRequest
                                    // is not kept.
                                    Set<HashMap<String, String>> unique = new HashSet<>();
                                    unique.addAll(listRequest);
                                    listRequest.clear();
                                    listRequest.addAll(unique);
                                } else {
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("cid", cid);
                                    map.put("regdate", date);
                                    map.put("centrecode", centrecode);
                                    map.put("center_name", center_name);
                                    map.put("criteria_name", criteria_name);
                                    map.put("duration", duration);

                                    listRequest.remove(map);
                                    Set<HashMap<String, String>> unique = new HashSet<>();
                                    unique.addAll(listRequest);
                                    listRequest.clear();
                                    listRequest.addAll(unique);
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            } catch (ParseException e) {
            } catch (NumberFormatException e) {
            }

            viewHolder.tv1.setText(criteria_name);
            viewHolder.tv2.setText(center_name);
            viewHolder.tv3.setText(date);

            // Alternates the title colour by position: odd positions are red and even positions
            // are blue.
            if (i % 2 == 1) {
                viewHolder.tv1.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
            } else {
                viewHolder.tv1.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout lay;
            public CheckBox cb;
            public TextView tv1, tv2, tv3;

            public ViewHolder(View itemView) {
                super(itemView);
                // Holders are never reused for other positions. Each row's enabled state,
                // listeners and tick therefore stay with the row they were bound for.
                setIsRecyclable(false);
                lay = itemView.findViewById(R.id.lay);
                cb = itemView.findViewById(R.id.cb);
                tv1 = itemView.findViewById(R.id.tv1);
                tv1.setTypeface(customfont);
                tv2 = itemView.findViewById(R.id.tv2);
                tv2.setTypeface(customfont);
                tv3 = itemView.findViewById(R.id.tv3);
                tv3.setTypeface(customfont);
            }
        }

        @Override
        public int getItemCount() {
            return alNameA.size();
        }
    }

    /**
     * Serialises listRequest once, when the button is pressed, and posts it together with the
     * profile. Rows ticked while the request is running are not part of this send.
     */
    private void requestCertificate() {

        Gson gson = new Gson();
        String json = gson.toJson(listRequest);

        class RequestCertificate extends AsyncTask<String, Void, String> {

            RequestHandler rh = new RequestHandler();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog is made non-cancelable again here as well, so a dialog recreated in
                // this branch behaves like the one from onCreateView.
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
            protected String doInBackground(String... params) {
                // The server receives the profile values plus the ticked entries as a JSON array
                // in listRequest, with the fixed type "4".
                HashMap<String, String> data = new HashMap<>();
                data.put("id", id);
                data.put("student_id", student_id);
                data.put("name", name);
                data.put("student_type", student_type);
                data.put("listRequest", json);
                data.put("type", "4");

                return rh.sendPostRequest(URL.REQUEST_URL, data);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // If the fragment has been detached while the request ran, getActivity is null,
                // and every Snackbar below would fail. The method returns before touching the
                // dialog or the views.
                if (getActivity() == null) {
                    return;
                }
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                try {
                    if (s != null && s.length() > 0) {
                        JSONObject obj = new JSONObject(s);
                        String response = obj.getString("response");
                        // Only a reply containing "Success" counts as sent. Any other reply, or
                        // JSON that does not parse, shows the retry message and keeps the ticked
                        // entries.
                        if (response.contains("Success")) {
                            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Certificate Request Sent", Snackbar.LENGTH_LONG);
                            View sbView = snackbar.getView();
                            sbView.setBackgroundResource(R.color.dgrey);
                            snackbar.show();

                            // After a successful send the selection is emptied, and the list is
                            // rebuilt from the cache with every box unticked. The cache itself is
                            // not refreshed here.
                            listRequest.clear();
                            listRequest = new ArrayList<>();
                            showCertificate();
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

        // Each button press starts a new task. Nothing prevents a second send, other than the
        // non-cancelable dialog covering the screen while the first one runs.
        new RequestCertificate().execute();
    }
}
