/*
 * Shows the signed-in user's course certificates as an expandable list and lets the user send
 * certificate requests to the server. onCreateView reads the user's profile from the login session
 * and draws any certificates already cached in the certificate session. If the device is online,
 * it then starts GetCertificate, which posts the user's ids to the certificate endpoint.
 * GetCertificate's result either rewrites the cache through loadCertificate or clears it, and
 * showCertificate then redraws the list from that cache. In each row, the Proceed button of a
 * confirmation dialog calls requestCertificate. The progress `dialog` field is shared by
 * onCreateView, both network tasks and onDestroy.
 */
package www.livewireindia.com.livewire.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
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

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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
import www.livewireindia.com.livewire.helpers.SessionManager;

public class Certificate extends Fragment {

    RecyclerView recyclerViewCerti;
    RecyclerView.Adapter adapterCerti;
    RecyclerView.LayoutManager lmanagerCerti;
    LinearLayout certificate_lay,layCerti1,layCerti2;
    TextView tvCerti,tvCerti1;
    SessionManager session;
    View v;
    /**
     * Profile values copied from the login session by getUserDetails. They stay null until it
     * succeeds, and any value after the first missing key also stays null. id and student_id go
     * into both network requests, student_type chooses the home screen for the back button, and
     * name also goes into the certificate request.
     */
    String id, student_id,name,student_type,upload_image,upload_image_status,membership_id, state,state_name,salutation1,salutation;
    String house_no, street,city, district,district_name,pincode,std_code,landline,landline1,mobile,email,qualification,f_s_name,dob;
    /**
     * Set to "1" by GetCertificate when the server's response contains "Empty".
     */
    String certificate_empty = "0";
    Typeface customfont;
    /**
     * Progress dialog shared by this fragment. It is built here with no title and a transparent
     * background. GetCertificate and RequestCertificate reuse it and change whether it can be
     * cancelled. Each task dismisses it in onPostExecute, and onDestroy dismisses it if it is
     * still showing.
     */
    Dialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated root is kept in v because setCertificate looks its child views up later.
        v = inflater.inflate(R.layout.fragment_certificate, container, false);

        session = new SessionManager(getActivity());
        customfont = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Regular.ttf");

        // The dialog is created before any task starts, so the null checks in the tasks'
        // onPreExecute normally find an existing dialog.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressbar);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // The logo, back button, toolbar layouts and title all belong to the host activity, not to
        // this fragment's layout, so they are found through getActivity().
        getActivity().findViewById(R.id.db_logo).setVisibility(View.GONE);
        LinearLayout lay = getActivity().findViewById(R.id.db_back);
        lay.setVisibility(View.VISIBLE);
        lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If getUserDetails failed, student_type is null and equals() throws. The catch
                // below swallows that exception, so the back press then does nothing. A
                // student_type other than "1", "2" or "3" also leaves the screen unchanged.
                try {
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

        LinearLayout layTb1 = getActivity().findViewById(R.id.tb_lay1);
        layTb1.setVisibility(View.VISIBLE);
        LinearLayout layTb2 = getActivity().findViewById(R.id.tb_lay2);
        layTb2.setVisibility(View.GONE);
        TextView tvTitle = getActivity().findViewById(R.id.tb_tv1);
        tvTitle.setTypeface(customfont);
        tvTitle.setText("Certificate");

        // Order matters here. getUserDetails must fill id and student_id before GetCertificate
        // reads them, and setCertificate must bind the layouts and RecyclerView before
        // showCertificate uses them. The cached list is drawn first so something appears before
        // the network answer arrives.
        getUserDetails();
        setCertificate();
        showCertificate();

        // When offline, only the cached list from showCertificate is shown and the server is not
        // asked.
        if (CheckNetwork.isInternetAvailable(getActivity())) {
            new GetCertificate().execute();
        }else{
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            sbView.setBackgroundResource(R.color.dgrey);
            snackbar.show();
        }

        return v;
    }

    /**
     * The login session holds a JSON list of maps written by Gson. Only its first entry is read,
     * and each key is copied into the matching field. getString throws JSONException on the first
     * missing key; the exception is only printed, so fields assigned before that key keep their
     * values and the rest stay null.
     */
    private void getUserDetails() {
        try{
            Gson gson = new Gson();
            String json = session.getLoginSession().get("login");
            // Because the raw ArrayList.class is passed, Gson produces a list of its own map
            // objects rather than typed HashMaps. JSONArray wraps those maps so each element can
            // be read as a JSONObject.
            ArrayList<HashMap<String, String>> alVal = gson.fromJson(json, ArrayList.class);

            JSONArray reader = new JSONArray(alVal);
            JSONObject obj = reader.getJSONObject(0);

            id = obj.getString("id");
            salutation1=obj.getString("salutation1");
            salutation=obj.getString("salutation");
            name=obj.getString("name");
            student_id=obj.getString("student_id");
            dob=obj.getString("dob");
            qualification=obj.getString("qualification");
            f_s_name=obj.getString("f_s_name");
            upload_image=obj.getString("upload_image");
            upload_image_status=obj.getString("upload_image_status");
            house_no=obj.getString("house_no");
            street=obj.getString("street");
            city=obj.getString("city");
            district=obj.getString("district");
            district_name=obj.getString("district_name");
            state=obj.getString("state");
            state_name=obj.getString("state_name");
            pincode=obj.getString("pincode");
            std_code=obj.getString("std_code");
            landline=obj.getString("landline1");
            landline1=obj.getString("landline");
            mobile=obj.getString("mobile");
            email=obj.getString("email");
            student_type=obj.getString("student_type");
            membership_id=obj.getString("membership_id");
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces whatever is in the activity's db_frame with the given fragment, using the slide
     * animations. No back-stack entry is added, so this screen is not kept behind the new one.
     */
    private void loadfragment1(Fragment fragment) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in2, R.anim.slide_out2);
        ft.replace(R.id.db_frame, fragment);
        ft.commit();
    }

    /**
     * Dismissing here stops a progress dialog that is still showing from outliving the screen that
     * owns it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog!=null ){
            if(dialog.isShowing()){
                dialog.dismiss();
            }
        }
    }

    /**
     * Binds this fragment's certificate views from the inflated root and sets the custom font on
     * the two headings. It must run after v is inflated and before showCertificate, which changes
     * the visibility of layCerti1 and layCerti2 and sets the list's adapter.
     */
    private void setCertificate() {

        certificate_lay=v.findViewById(R.id.certificate_lay) ;
        layCerti1=v.findViewById(R.id.layCerti1) ;
        layCerti2=v.findViewById(R.id.layCerti2) ;
        tvCerti=v.findViewById(R.id.tvCerti) ;
        tvCerti.setTypeface(customfont);
        tvCerti1=v.findViewById(R.id.tvCerti1) ;
        tvCerti1.setTypeface(customfont);

        recyclerViewCerti = v.findViewById(R.id.recyclerViewCerti);
        // The list's size does not depend on its adapter's contents, so RecyclerView can skip
        // re-measuring itself when items change.
        recyclerViewCerti.setHasFixedSize(true);
        lmanagerCerti = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerViewCerti.setLayoutManager(lmanagerCerti);

    }

    /**
     * Converts a successful server response into the cached form. Each element of the "result"
     * array becomes a map of the same twelve string keys, and the whole list is written to the
     * certificate session as Gson JSON. It does not touch the UI; GetCertificate calls
     * showCertificate afterwards. If any element lacks a key, the exception ends the method before
     * the session is written, so the previous cache stays in place.
     */
    private void loadCertificate(String response) {

        try {

            ArrayList<HashMap<String, String>> alCerti=new ArrayList<>();
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");

            for (int i = 0; i < result.length(); i++) {

                JSONObject obj = result.getJSONObject(i);

                String cid = obj.getString("cid");
                String date = obj.getString("date");
                String date1 = obj.getString("date1");
                String center_name = obj.getString("center_name");
                String centrecode = obj.getString("centrecode");
                String criteria_name = obj.getString("criteria_name");
                String status1 = obj.getString("status1");
                String status2 = obj.getString("status2");
                String status11 = obj.getString("status11");
                String status22 = obj.getString("status22");
                String duration1 = obj.getString("duration1");
                String duration = obj.getString("duration");

                // Only the centre and criteria names are URL-decoded. For example,
                // "Data%20Entry+Basics" becomes "Data Entry Basics", because %20 and + both decode
                // to a space.
                center_name =URLDecoder.decode(center_name,"utf-8");
                criteria_name =URLDecoder.decode(criteria_name,"utf-8");

                HashMap<String, String> defHm = new HashMap<>();
                defHm.put("cid", cid);
                defHm.put("date", date);
                defHm.put("date1", date1);
                defHm.put("center_name", center_name);
                defHm.put("centrecode", centrecode);
                defHm.put("criteria_name", criteria_name);
                defHm.put("status1", status1);
                defHm.put("status2", status2);
                defHm.put("status11", status11);
                defHm.put("status22", status22);
                defHm.put("duration1", duration1);
                defHm.put("duration", duration);

                alCerti.add(defHm);

            }

            Gson gson = new Gson();
            String json = gson.toJson(alCerti);

            // Saving to the session means the list can be redrawn later without a network call,
            // for example when the next visit is offline.
            session.createCertificateSession(json);

        } catch (JSONException e) {
            e.printStackTrace();
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the list from the certificate session alone. A missing value, or the empty string
     * stored after an "Empty" response, makes Gson return null; that gives an empty list and shows
     * layCerti2. Otherwise, each cached map is copied with all twelve keys, sorted, and shown in
     * layCerti1 through a new adapter.
     */
    private void showCertificate() {

        try{
            ArrayList<HashMap<String, String>> alCerti=new ArrayList<>();
            Gson gson = new Gson();
            String json = session.getCertificateSession().get("certificate");
            ArrayList<HashMap<String, String>> alCertCopy = gson.fromJson(json, ArrayList.class);

            if (alCertCopy!=null){
                if (!alCertCopy.isEmpty()){

                    // Values read back from the cache are the strings that loadCertificate stored,
                    // so getString returns them unchanged. A cached entry missing any key throws
                    // JSONException, which is only printed; the whole list is then skipped, and
                    // neither layout's visibility is changed.
                    JSONArray result = new JSONArray(alCertCopy);
                    for (int i = 0; i < alCertCopy.size(); i++) {
                        JSONObject obj = result.getJSONObject(i);

                        String cid = obj.getString("cid");
                        String date = obj.getString("date");
                        String date1 = obj.getString("date1");
                        String center_name = obj.getString("center_name");
                        String centrecode = obj.getString("centrecode");
                        String criteria_name = obj.getString("criteria_name");
                        String status1 = obj.getString("status1");
                        String status2 = obj.getString("status2");
                        String status11 = obj.getString("status11");
                        String status22 = obj.getString("status22");
                        String duration1 = obj.getString("duration1");
                        String duration = obj.getString("duration");

                        HashMap<String, String> defHm = new HashMap<>();
                        defHm.put("cid", cid);
                        defHm.put("date", date);
                        defHm.put("date1", date1);
                        defHm.put("center_name", center_name);
                        defHm.put("centrecode", centrecode);
                        defHm.put("criteria_name", criteria_name);
                        defHm.put("status1", status1);
                        defHm.put("status2", status2);
                        defHm.put("status11", status11);
                        defHm.put("status22", status22);
                        defHm.put("duration1", duration1);
                        defHm.put("duration", duration);

                        alCerti.add(defHm);

                    }
                }
            }

            if(!alCerti.isEmpty()) {

                layCerti1.setVisibility(View.VISIBLE);
                layCerti2.setVisibility(View.GONE);

                // newest first; falls back to string order when a date can't be parsed
                Collections.sort(alCerti, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(HashMap<String, String> o1, HashMap<String, String> o2) {

                        int compare;
                        // A new formatter is created for each comparison, and it parses the "date"
                        // value as day-month-year with dashes.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                        try {
                            Date date1 = sdf.parse(o1.get("date"));
                            Date date2 = sdf.parse(o2.get("date"));
                            compare = date2.compareTo(date1);

                        } catch (ParseException e) {
                            e.printStackTrace();
                            compare = o2.get("date").compareTo(o1.get("date"));
                        }
                        return compare;
                    }
                });

                // A fresh adapter replaces any earlier one each time this runs, so after
                // GetCertificate finishes the list shows only the newly cached entries.
                adapterCerti = new RLVCerti(getActivity(), alCerti);
                recyclerViewCerti.setAdapter(adapterCerti);
                adapterCerti.notifyDataSetChanged();

            }else{

                layCerti1.setVisibility(View.GONE);
                layCerti2.setVisibility(View.VISIBLE);
            }

        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter for the certificate rows. Each row shows the criteria name, date, centre and status.
     * The row header toggles a details section, and one of two action buttons may be shown,
     * depending on status11 and the course dates.
     */
    private class RLVCerti extends RecyclerView.Adapter<RLVCerti.ViewHolder> {

        Context context;
        /**
         * The list is the one that showCertificate has already sorted, so position 0 holds the
         * newest certificate.
         */
        ArrayList<HashMap<String, String>> alNameA;

        public RLVCerti(Context context, ArrayList<HashMap<String, String>> alNameA) {
            this.context = context;
            this.alNameA = alNameA;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout lay,lay1,lay_download,lay_request;
            public TextView tv1,tv2,tv22,tv3,tv33,tv4,tv44,tv5,tv6;
            public ImageView img;

            public ViewHolder(View itemView) {

                super(itemView);
                // Holders are never recycled, so each row keeps its own expanded or collapsed
                // state and button visibility. One row's state can then never show up on another
                // row after scrolling.
                setIsRecyclable(false);

                lay=itemView.findViewById(R.id.lay);
                lay1=itemView.findViewById(R.id.lay1);
                lay_download=itemView.findViewById(R.id.lay_download);
                lay_request=itemView.findViewById(R.id.lay_request);
                img=itemView.findViewById(R.id.img);

                tv1=itemView.findViewById(R.id.tv1);
                tv1.setTypeface(customfont);
                tv2=itemView.findViewById(R.id.tv2);
                tv2.setTypeface(customfont);
                tv22=itemView.findViewById(R.id.tv22);
                tv22.setTypeface(customfont);
                tv3=itemView.findViewById(R.id.tv3);
                tv3.setTypeface(customfont);
                tv33=itemView.findViewById(R.id.tv33);
                tv33.setTypeface(customfont);
                tv4=itemView.findViewById(R.id.tv4);
                tv4.setTypeface(customfont);
                tv44=itemView.findViewById(R.id.tv44);
                tv44.setTypeface(customfont);
                tv5=itemView.findViewById(R.id.tv5);
                tv5.setTypeface(customfont);
                tv6=itemView.findViewById(R.id.tv6);
                tv6.setTypeface(customfont);
            }
        }

        @Override
        public RLVCerti.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_certificate, parent, false);
            return new RLVCerti.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final RLVCerti.ViewHolder viewHolder, final int position) {

            // Every key read here is present in each map, because showCertificate builds every
            // entry with all twelve keys. A map missing one would make toString throw.
            final String cid=alNameA.get(position).get("cid").toString();
            final String date=alNameA.get(position).get("date").toString();
            final String center_name=alNameA.get(position).get("center_name").toString();
            final String criteria_name=alNameA.get(position).get("criteria_name").toString();
            String status1=alNameA.get(position).get("status1").toString();
            String status2=alNameA.get(position).get("status2").toString();
            final String status11=alNameA.get(position).get("status11").toString();
            final String centrecode=alNameA.get(position).get("centrecode").toString();
            final String status22=alNameA.get(position).get("status22").toString();
            final String duration1=alNameA.get(position).get("duration1").toString();
            final String date1=alNameA.get(position).get("date1").toString();

            viewHolder.tv1.setText(criteria_name);

            viewHolder.tv22.setText(date);

            viewHolder.tv33.setText(center_name);

            viewHolder.tv44.setText(status1);

            // The date text is replaced when the server sends "Unavailable" or an empty date.
            if(date.equals("Unavailable") || date.equals("")) {
                viewHolder.tv22.setText("Certificate yet to be processed");
            }

            // Rows alternate colour schemes by position. For example, position 0 gets the blue
            // title and ripple_effect4 buttons, and position 1 gets the red title and
            // ripple_effect16 buttons.
            if (position%2==1) {

                viewHolder.tv1.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                viewHolder.lay_download.setBackgroundResource(R.drawable.ripple_effect16);
                viewHolder.lay_request.setBackgroundResource(R.drawable.ripple_effect16);

            } else {

                viewHolder.tv1.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
                viewHolder.lay_download.setBackgroundResource(R.drawable.ripple_effect4);
                viewHolder.lay_request.setBackgroundResource(R.drawable.ripple_effect4);
            }

            // Only the first row starts expanded, with the matching arrow1 icon. Every other row
            // starts collapsed.
            if (position==0)
            {
                viewHolder.lay1.setVisibility(View.VISIBLE);
                viewHolder.img.setImageResource(R.drawable.arrow1);

            } else {

                viewHolder.lay1.setVisibility(View.GONE);
                viewHolder.img.setImageResource(R.drawable.arrow);
            }

            // Tapping the row header flips the details section between visible and gone and swaps
            // the arrow icon to match.
            viewHolder.lay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {

                        if (viewHolder.lay1.getVisibility() == View.VISIBLE) {

                            viewHolder.lay1.setVisibility(View.GONE);
                            viewHolder.img.setImageResource(R.drawable.arrow);

                        } else {

                            viewHolder.lay1.setVisibility(View.VISIBLE);
                            viewHolder.img.setImageResource(R.drawable.arrow1);
                        }

                    } catch (Exception e) {
                    }
                }
            });

            // When status11 is "1", only the download button is shown. Otherwise the course dates
            // decide whether the request button appears.
            if(status11.equals("1")) {
                viewHolder.lay_download.setVisibility(View.VISIBLE);
                viewHolder.lay_request.setVisibility(View.GONE);
            } else {
                try {

                    Date date_today,date_now;
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

                    // Integer division sets the number of days added to date1. For example,
                    // duration1 "40" gives 40/8 = 5, plus 1, so 6 days; duration1 "7" gives 0 + 1,
                    // so 1 day.
                    int duration_pdf=Integer.parseInt(duration1)/8+1;

                    // the request button only shows once the course end date has been reached
                    Date date_compare = dateFormat.parse(date1);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date_compare);
                    cal.add(Calendar.DATE,duration_pdf);
                    // Formatting and re-parsing with a date-only pattern drops the time of day, so
                    // the comparison below is made per calendar day.
                    String string_date=dateFormat.format(cal.getTime());
                    date_compare = dateFormat.parse(string_date);

                    dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    date_today = new Date();
                    string_date=dateFormat.format(date_today);
                    // Today is cut down to midnight the same way, so the times of day on both
                    // sides cannot tip the comparison.
                    date_now = dateFormat.parse(string_date);

                    // On the threshold day itself, date_now equals date_compare and is not before
                    // it, so the request button already shows that day.
                    if (date_now.before(date_compare)) {
                        viewHolder.lay_download.setVisibility(View.GONE);
                        viewHolder.lay_request.setVisibility(View.GONE);
                    } else {
                        viewHolder.lay_download.setVisibility(View.GONE);
                        viewHolder.lay_request.setVisibility(View.VISIBLE);
                    }

                } catch (ParseException e) {

                }catch (NumberFormatException en) {

                }
            }

            // After a network check, the download button opens the same confirmation dialog as the
            // request button. Its Proceed button sends a request with the criteria name suffixed.
            // For example, "Tally" is sent as "Tally (Duplicate Certificate)".
            viewHolder.lay_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        if (CheckNetwork.isInternetAvailable(getActivity())) {

                            // A new message dialog is built for each tap. It can only be closed by
                            // its Proceed or Cancel button, because back presses and outside
                            // touches are disabled.
                            final Dialog dialog_msg = new Dialog(getActivity());
                            dialog_msg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog_msg.setContentView(R.layout.message);
                            dialog_msg.setCancelable(false);
                            dialog_msg.setCanceledOnTouchOutside(false);

                            TextView tvmsg_title=dialog_msg.findViewById(R.id.tv1);
                            tvmsg_title.setTypeface(customfont);
                            tvmsg_title.setText("Cerificate Request");
                            TextView tvmsg=dialog_msg.findViewById(R.id.tv2);
                            tvmsg.setTypeface(customfont);
                            tvmsg.setText("By clicking Proceed, a request will be sent to SKILLHUB for the certificate.");
                            TextView tvmsg_proceed=dialog_msg.findViewById(R.id.tv3);
                            tvmsg_proceed.setTypeface(customfont);
                            tvmsg_proceed.setText("Proceed");
                            TextView tvmsg_cancel=dialog_msg.findViewById(R.id.tv4);
                            tvmsg_cancel.setTypeface(customfont);
                            tvmsg_cancel.setVisibility(View.VISIBLE);
                            tvmsg_cancel.setText("Cancel");

                            tvmsg_proceed.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    try {
                                        // requestCertificate only starts a background task, so the
                                        // dialog closes right away while the shared progress
                                        // dialog covers the request.
                                        requestCertificate(cid,criteria_name + " (Duplicate Certificate)",center_name,centrecode,date);
                                        dialog_msg.dismiss();

                                    } catch(Exception e){}
                                }
                            });

                            tvmsg_cancel.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    try {
                                        dialog_msg.dismiss();
                                    } catch(Exception e){}
                                }
                            });
                            dialog_msg.show();

                        }else{
                            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
                            View sbView = snackbar.getView();
                            sbView.setBackgroundResource(R.color.dgrey);
                            snackbar.show();
                        }
                    } catch (Exception e) {

                    }
                }
            });


            // Same confirmation flow as the download button, but the criteria name is sent
            // unchanged.
            viewHolder.lay_request.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        if (CheckNetwork.isInternetAvailable(getActivity())) {

                            final Dialog dialog_msg = new Dialog(getActivity());
                            dialog_msg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog_msg.setContentView(R.layout.message);
                            dialog_msg.setCancelable(false);
                            dialog_msg.setCanceledOnTouchOutside(false);

                            TextView tvmsg_title=dialog_msg.findViewById(R.id.tv1);
                            tvmsg_title.setTypeface(customfont);
                            tvmsg_title.setText("Cerificate Request");
                            TextView tvmsg=dialog_msg.findViewById(R.id.tv2);
                            tvmsg.setTypeface(customfont);
                            tvmsg.setText("By clicking Proceed, a request will be sent to SKILLHUB for the certificate.");
                            TextView tvmsg_proceed=dialog_msg.findViewById(R.id.tv3);
                            tvmsg_proceed.setTypeface(customfont);
                            tvmsg_proceed.setText("Proceed");
                            TextView tvmsg_cancel=dialog_msg.findViewById(R.id.tv4);
                            tvmsg_cancel.setTypeface(customfont);
                            tvmsg_cancel.setVisibility(View.VISIBLE);
                            tvmsg_cancel.setText("Cancel");

                            tvmsg_proceed.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    try {
                                        requestCertificate(cid,criteria_name,center_name,centrecode,date);
                                        dialog_msg.dismiss();

                                    } catch(Exception e){}
                                }
                            });

                            tvmsg_cancel.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    try {
                                        dialog_msg.dismiss();
                                    } catch(Exception e){}
                                }
                            });
                            dialog_msg.show();

                        }else{
                            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
                            View sbView = snackbar.getView();
                            sbView.setBackgroundResource(R.color.dgrey);
                            snackbar.show();
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }

        /**
         * The row count comes straight from the list handed to the constructor.
         */
        @Override
        public int getItemCount() {
            return alNameA.size();
        }
    }

    /**
     * Fetches the certificate list for the current user. It runs only after getUserDetails has
     * filled id and student_id. Its result updates the session cache, and the list is then redrawn
     * from that cache.
     */
    class GetCertificate extends AsyncTask<String, Void, String> {

        RequestHandler rh = new RequestHandler();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (dialog==null){
                dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.progressbar);
            }
            // While this fetch runs, the progress dialog can be closed by a back press or an
            // outside touch. RequestCertificate later makes it non-cancellable again.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

        }

        @Override
        protected String doInBackground(String... params) {

            HashMap<String, String> data1 = new HashMap<>();

            data1.put("id",id);
            data1.put("student_id",student_id);

            // The POST runs on a background thread. Its response string comes back in
            // onPostExecute on the main thread.
            return rh.sendPostRequest(www.livewireindia.com.livewire.helpers.URL.CERTIFICATE_URL,data1);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The dialog is dismissed before parsing so that it closes even if the response turns
            // out to be bad.
            if (dialog!=null ){
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
            }

            try {

                // A null or empty response, a body that is not JSON or has no "response" key, or a
                // response containing neither word leaves the cache as it was.
                if (!(s == null)) {
                    if (s.length() > 0) {

                        JSONObject jsonObject = new JSONObject(s);

                        String responseError = jsonObject.getString("response");

                        // contains() matches substrings, so any response value that includes
                        // "Success" counts as a success.
                        if (responseError.contains("Success")) {

                            loadCertificate(s);
                        }else if (responseError.contains("Empty")) {

                            certificate_empty = "1";
                            // Storing an empty string makes the Gson read in showCertificate
                            // return null, so the empty-state layout is shown.
                            session.createCertificateSession("");
                        }
                    }
                }
            } catch (JSONException e) {

            }

            // The list is redrawn from the session in every case, so a failed fetch still shows
            // the cached certificates.
            showCertificate();
        }
    }

    /**
     * Downloads the given URL into a file under the external SKILLHUB folder, with a 0–100
     * horizontal progress dialog that the user cannot cancel. The work runs in a local AsyncTask.
     * Its result is the file name passed in, or null if any exception occurs, and onPostExecute
     * turns that into a success or failure message.
     */
    private void downloadCerti(String url,final String file) {

        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Downloading file");
        pDialog.setIndeterminate(false);
        pDialog.setMax(100);
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setCancelable(false);

        class PDFDownloadFileFromURL extends AsyncTask<String, Integer, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pDialog.show();
            }

            @Override
            protected String doInBackground(String... f_url) {

                try {
                    URL url = new URL(f_url[0]);
                    URLConnection connection = url.openConnection();
                    // The length the server reports sets the size of the buffer. An unknown length
                    // of -1 makes the array allocation throw, which the catch below turns into a
                    // null result.
                    int length_pdf = connection.getContentLength();

                    DataInputStream mDataInputStream = new DataInputStream(url.openStream());

                    byte[] mData = new byte[length_pdf];
                    // readFully blocks until exactly length_pdf bytes have arrived. If the stream
                    // ends earlier it throws EOFException, which also gives a null result.
                    mDataInputStream.readFully(mData);
                    mDataInputStream.close();

                    // pdfgetOutputFile returns null when the folder cannot be created.
                    // FileOutputStream then throws, and the download reports failure.
                    File outputFile = pdfgetOutputFile(file);
                    DataOutputStream mDataOutputStream = new DataOutputStream(new FileOutputStream(outputFile));
                    mDataOutputStream.write(mData);
                    mDataOutputStream.flush();
                    mDataOutputStream.close();

                    long total = 0;

                    // download the file
                    InputStream input = connection.getInputStream();
                    OutputStream output = new FileOutputStream(outputFile);

                    int count;

                    // A zero-length buffer (the server reported no bytes) reads 0 each time.
                    while ((count = input.read(mData)) > 0) {

                        // isCancelled is checked before each chunk is written, so a cancelled task
                        // closes the input and returns null without writing that chunk.
                        if (isCancelled()) {
                            input.close();
                            return null;
                        }

                        total += count;

                        if (length_pdf > 0) {
                            // Progress is a percentage of the reported length. For example, 512
                            // bytes received out of 2048 gives 512*100/2048 = 25.
                            publishProgress((int) (total * 100 / length_pdf));
                        }
                        output.write(mData, 0, count);
                    }
                    output.flush();
                    output.close();
                    input.close();
                    return file;
                } catch (Exception e) {

                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {

                super.onProgressUpdate(progress);
                // Only the first published value is used, and it moves the horizontal bar of
                // pDialog.
                pDialog.setProgress(progress[0]);
            }

            @Override
            protected void onPostExecute(String s) {
                // When the fragment is no longer attached, getActivity() is null, so it returns
                // before any Snackbar is built.
                if (getActivity() == null) {
                    return;
                }
                // s is the file's name once it is written, and null when the download failed.
                pDialog.dismiss();
                if (s == null) {
                    Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Download failed. Please try again", Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundResource(R.color.dgrey);
                    snackbar.show();
                    return;
                }

                Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "File Saved", Snackbar.LENGTH_LONG);
                View sbView = snackbar.getView();
                sbView.setBackgroundResource(R.color.dgrey);
                snackbar.show();
            }
        }
        new PDFDownloadFileFromURL().execute(url);
    }

    /**
     * Builds the target path under the external storage root in a SKILLHUB folder, creating the
     * folder if it is missing; it returns null only when that fails. The name is the student id, a
     * timestamp and the given file name. For example, student_id "S1" and file "c.pdf" give
     * "S1_<ddMMyyyy_HHmmss>_c.pdf". Two calls within the same second get the same name.
     */
    private File pdfgetOutputFile(String file) {

        String root = Environment.getExternalStorageDirectory().toString();

        File myDir = new File(root + "/SKILLHUB");

        if (!myDir.exists()) {
            if (!myDir.mkdirs()) {
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());
        String fileName = student_id + "_" + timeStamp + "_" + file;

        File mediaFile = new File(myDir.getPath() + File.separator + fileName);

        return mediaFile;
    }

    /**
     * Posts one certificate request for a row, combining the user's profile fields with that row's
     * values. The row's date is sent under "regdate", and "type" is always "1". The outcome is
     * shown as a Snackbar and the list is not refreshed.
     */
    private void requestCertificate(final String cid,final String criteria_name,final String center_name,final String centrecode,final String date) {

        class RequestCertificate extends AsyncTask<String, Void, String> {

            RequestHandler rh = new RequestHandler();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                if (dialog==null){
                    dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.progressbar);
                }
                // The progress dialog is made non-cancellable here, so the user must wait for the
                // request to finish.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }

            @Override
            protected String doInBackground(String... params) {

                HashMap<String, String> data1 = new HashMap<>();

                data1.put("id", id);
                data1.put("student_id", student_id);
                data1.put("name", name);
                data1.put("student_type", student_type);
                data1.put("cid", cid);
                data1.put("criteria_name", criteria_name);
                data1.put("center_name", center_name);
                data1.put("centrecode", centrecode);
                data1.put("regdate", date);
                data1.put("type", "1");

                return rh.sendPostRequest(www.livewireindia.com.livewire.helpers.URL.REQUEST_URL, data1);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Returning when detached keeps the Snackbar code below from calling findViewById
                // on a null activity. In that case the dialog is left for onDestroy to dismiss.
                if (getActivity() == null) {
                    return;
                }

                if (dialog!=null ){
                    if(dialog.isShowing()){
                        dialog.dismiss();
                    }
                }

                try {

                    if (!(s == null)) {
                        if (s.length() > 0) {

                            JSONObject jsonObject = new JSONObject(s);

                            String responseError = jsonObject.getString("response");

                            // Any response without "Success" shows "Please try again". A null or
                            // empty response, or one that fails to parse, shows nothing.
                            if (responseError.contains("Success")) {

                                Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Certificate Request Sent", Snackbar.LENGTH_LONG);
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

                    }

                } catch (JSONException e) {

                }
            }
        }
        new RequestCertificate().execute();
    }

    /**
     * Identifies this fragment's storage permission request when the result comes back.
     */
    private static final int PERMISSION_REQUEST_CODE = 111;

    /**
     * True only when both the read and the write storage permissions are already granted.
     */
    private boolean checkPermissions() {

        int result1 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {

        // The fragment's own requestPermissions is used so that the result is delivered to this
        // fragment's onRequestPermissionsResult.
        requestPermissions( new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length>0) {

            // grantResults follows the order of the requested array, so index 0 is the read
            // permission and index 1 is the write permission.
            boolean approve1 = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean approve2 = grantResults[1] == PackageManager.PERMISSION_GRANTED;

            if (approve1 && approve2) {

                // When both are granted, this only shows a message; it does not start a download
                // itself.
                if (CheckNetwork.isInternetAvailable(getActivity())) {
                    Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Permissions Granted.", Snackbar.LENGTH_LONG);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundResource(R.color.dgrey);
                    snackbar.show();
                }else{
                    Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundResource(R.color.dgrey);
                    snackbar.show();
                }

            } else {

                Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Permissions Denied.", Snackbar.LENGTH_LONG);
                View sbView = snackbar.getView();
                sbView.setBackgroundResource(R.color.dgrey);
                snackbar.show();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The rationale check is true only for the read permission after an earlier
                    // denial that did not stop further prompts. Pressing Ok asks for both
                    // permissions again, and the result comes back to this method.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        showMessageOKCancel("You need to allow access to the permission.", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                                }
                            }
                        });
                        return;
                    }
                }
            }
        }
    }

    /**
     * Builds and shows a two-button alert. Ok runs the given listener, and Cancel has no listener,
     * so it only closes the alert.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("Ok", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

}
