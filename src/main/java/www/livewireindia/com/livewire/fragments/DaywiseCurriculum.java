/*
 * Shows a day-wise syllabus list for the logged-in user. It reads the user from the session, then
 * GetCurriculum posts id, student_id and student_type to the curriculum endpoint off the main
 * thread. loadCurriculum decodes the reply and caches it in the session as JSON, and
 * showCurriculum builds the list only from that cached copy. The list on screen is therefore
 * always what the session holds, so the offline path just renders the last cached copy. Tapping a
 * row opens ViewPDF for the row's link, and the back button swaps in a home page chosen by
 * student_type.
 */
package www.livewireindia.com.livewire.fragments;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.livewireindia.com.livewire.R;
import www.livewireindia.com.livewire.activities.ViewPDF;
import www.livewireindia.com.livewire.helpers.CheckNetwork;
import www.livewireindia.com.livewire.helpers.RequestHandler;
import www.livewireindia.com.livewire.helpers.URL;
import www.livewireindia.com.livewire.helpers.SessionManager;

public class DaywiseCurriculum extends Fragment {
    View v;
    SessionManager session;
    /**
     * getUserDetails fills these from the login session. Only id, student_id and student_type are
     * read in this fragment. If a key is missing, getUserDetails stops at that key, and every
     * field after it stays null.
     */
    String id,student_id,student_type,salutation1,salutation,name,dob,qualification,f_s_name,upload_image,upload_image_status,house_no,street,city,membership_id;
    String district,district_name,state,state_name,pincode,std_code,landline,landline1,mobile,email;
    Typeface customfont;
    LinearLayout dc_lay,layDC1,layDC2;
    TextView tvDC;
    RecyclerView recyclerViewDC;
    RecyclerView.Adapter adapterDC;
    RecyclerView.LayoutManager lmanagerDC;
    /**
     * Progress overlay shown while GetCurriculum runs. It is dismissed in onPostExecute or
     * onDestroy.
     */
    Dialog dialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_daywise_curriculum, container, false);
        session = new SessionManager(getActivity());
        customfont= Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Regular.ttf");
        // The dialog cannot be cancelled by back or by an outside touch, so the user waits for the
        // request to finish.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressbar);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // These views belong to the host activity's toolbar, not to this fragment's layout, so
        // they are looked up through getActivity().
        LinearLayout db_logo = getActivity().findViewById(R.id.db_logo);
        db_logo.setVisibility(View.GONE);

        LinearLayout db_back = getActivity().findViewById(R.id.db_back);
        db_back.setVisibility(View.VISIBLE);
        db_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Go to home page
                    session.createExitSession(false);
                    // If student_type is null, equals throws, and the empty catch turns the tap
                    // into a no-op. A student_type other than "1", "2" or "3" also changes
                    // nothing.
                    if(student_type.equals("1")) {
                        loadfragment1(new HomePageStudent());
                    } else if(student_type.equals("2")) {
                        loadfragment1(new HomePageICC());
                    } else if(student_type.equals("3")) {
                        loadfragment1(new HomePageICCStudent());
                    }
                } catch (Exception ex) {

                }
            }
        });

        LinearLayout tb_lay1 = getActivity().findViewById(R.id.tb_lay1);
        tb_lay1.setVisibility(View.VISIBLE);
        LinearLayout tb_lay2 = getActivity().findViewById(R.id.tb_lay2);
        tb_lay2.setVisibility(View.GONE);

        TextView tb_tv1 = getActivity().findViewById(R.id.tb_tv1);
        tb_tv1.setTypeface(customfont);
        tb_tv1.setText("Day Wise Syllabus");

        // Must run before GetCurriculum starts, because doInBackground reads id, student_id and
        // student_type from these fields.
        getUserDetails();
        dc_lay=v.findViewById(R.id.dc_lay);
        layDC1=v.findViewById(R.id.layDC1);
        layDC2=v.findViewById(R.id.layDC2);
        tvDC=v.findViewById(R.id.tvDC);
        tvDC.setTypeface(customfont);
        recyclerViewDC=v.findViewById(R.id.recyclerViewDC);
        // Fixed size is safe here because the RecyclerView's bounds come from the layout, not from
        // its item count.
        recyclerViewDC.setHasFixedSize(true);
        lmanagerDC=new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        recyclerViewDC.setLayoutManager(lmanagerDC);
        // Offline, no request is made. showCurriculum renders the list cached by the last
        // successful fetch, or the empty view if nothing is cached.
        if(CheckNetwork.isInternetAvailable(getActivity())){
            new GetCurriculum().execute();
        } else  {
            showCurriculum();
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
            View snackBarView = snackbar.getView();
            snackBarView.setBackgroundResource(R.color.dgrey);
            snackbar.show();
        }
        return v;
    }

    private void getUserDetails() {
        try{
            // The login entry is a JSON array string. Gson parses it into an untyped list whose
            // elements are maps. JSONArray wraps each map as a JSONObject, and only element 0 is
            // read.
            HashMap<String, String> user = session.getLoginSession();
            String loginjson=user.get("login");
            Gson gson = new Gson();
            ArrayList<String> list1 = gson.fromJson(loginjson, ArrayList.class);
            JSONArray jsonArray = new JSONArray(list1);
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            id=jsonObject.getString("id");
            salutation1=jsonObject.getString("salutation1");
            salutation=jsonObject.getString("salutation");
            name=jsonObject.getString("name");
            student_id=jsonObject.getString("student_id");
            dob=jsonObject.getString("dob");
            qualification=jsonObject.getString("qualification");
            f_s_name=jsonObject.getString("f_s_name");
            upload_image=jsonObject.getString("upload_image");
            upload_image_status=jsonObject.getString("upload_image_status");
            house_no=jsonObject.getString("house_no");
            street=jsonObject.getString("street");
            city=jsonObject.getString("city");
            district=jsonObject.getString("district");
            district_name=jsonObject.getString("district_name");
            state=jsonObject.getString("state");
            state_name=jsonObject.getString("state_name");
            pincode=jsonObject.getString("pincode");
            std_code=jsonObject.getString("std_code");
            landline=jsonObject.getString("landline1");
            landline1=jsonObject.getString("landline");
            mobile=jsonObject.getString("mobile");
            email=jsonObject.getString("email");
            student_type=jsonObject.getString("student_type");
            membership_id=jsonObject.getString("membership_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Replaces whatever is in the host's db_frame with the given fragment, using slide animations.
     * Nothing is added to the back stack, so system back cannot return to this screen.
     */
    private void loadfragment1(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in2,R.anim.slide_out2);
        transaction.replace(R.id.db_frame, fragment);
        transaction.commit();
    }
    /**
     * Dismissing here keeps a still-visible progress dialog from outliving the fragment's activity
     * window.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(dialog!=null&&dialog.isShowing())
            dialog.dismiss();
    }
    /**
     * Background request. onPreExecute and onPostExecute run on the main thread, and
     * doInBackground runs on a worker thread, so views are touched only in the first two.
     */
    class GetCurriculum extends AsyncTask<String,Void,String> {
        RequestHandler rh = new RequestHandler();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onCreateView always builds the dialog, so this rebuild only applies if dialog has
            // been cleared to null.
            if(dialog==null){
                dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.progressbar);
            }
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The three user fields are sent as POST form data. The returned string is passed
            // unchanged to onPostExecute.
            HashMap<String,String> data = new HashMap<>();
            data.put("id",id);
            data.put("student_id",student_id);
            data.put("student_type",student_type);
            return rh.sendPostRequest(URL.CURRICULUM_URL, data);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(dialog!=null&&dialog.isShowing())
                dialog.dismiss();
            try {
                // A null or empty result leaves the cache untouched, so showCurriculum redraws the
                // previous data. The "response" value is matched with contains. A value containing
                // "Success" recaches the list, and "Empty" stores "", which makes showCurriculum
                // show the empty view. Any other value, or JSON that fails to parse, keeps the old
                // cache.
                if (result!=null && result.length()>0) {
                    JSONObject jsonObj = new JSONObject(result);
                    String response=jsonObj.getString("response");
                    if(response.contains("Success")){
                        loadCurriculum(result);
                    } else if(response.contains("Empty")){
                        session.createCurriculumSession("");
                    }
                }
            } catch (JSONException ignored) {
            }
            // Runs after every result, including failures, so the screen always ends up reflecting
            // the session cache.
            showCurriculum();
        }
    }
    /**
     * Copies dc_id, criteria_name, link and software_name from each element of "result". Only
     * criteria_name and software_name are URL-decoded as UTF-8; for example "Day%201+Intro"
     * becomes "Day 1 Intro". A missing key throws before the session write, so a partial list is
     * never cached and the old cache survives.
     */
    private void loadCurriculum(String result){
        try {
            ArrayList<HashMap<String, String>> listA = new ArrayList<>();
            JSONObject jsonObj = new JSONObject(result);
            JSONArray results = jsonObj.getJSONArray("result");
            String dc_id,criteria_name,link,software_name;
            for (int k = 0; k < results.length(); k++) {
                JSONObject jsonObject = results.getJSONObject(k);
                criteria_name=jsonObject.getString("criteria_name");
                dc_id=jsonObject.getString("dc_id");
                link=jsonObject.getString("link");
                software_name=jsonObject.getString("software_name");
                criteria_name= URLDecoder.decode(criteria_name,"utf-8");
                software_name=URLDecoder.decode(software_name,"utf-8");
                HashMap<String,String> h = new HashMap<>();
                h.put("dc_id",dc_id);
                h.put("criteria_name",criteria_name);
                h.put("link",link);
                h.put("software_name",software_name);
                listA.add(h);
            }
            Gson gson = new Gson();
            String json = gson.toJson(listA);
            // Stored as a JSON array of objects, which is the shape showCurriculum and
            // getUserDetails-style parsing expect.
            session.createCurriculumSession(json);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    /**
     * Rebuilds the row maps from the cached JSON using the same untyped-Gson-list-to-JSONArray
     * route as getUserDetails. Values are not decoded again because loadCurriculum stored them
     * already decoded.
     */
    private void showCurriculum() {
        try {
            ArrayList<HashMap<String, String>> listA = new ArrayList<>();
            HashMap<String, String> user = session.getCurriculumSession();
            String json = user.get("curriculum");
            Gson gson = new Gson();
            ArrayList<String> list1 = gson.fromJson(json, ArrayList.class);
            // Gson returns null for an empty string, so a cache cleared by an "Empty" response
            // falls through to the empty view.
            if(list1!=null && !list1.isEmpty()) {
                JSONArray jsonArray = new JSONArray(list1);
                String dc_id, criteria_name, link, software_name;
                for (int k = 0; k < list1.size(); k++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(k);
                    criteria_name = jsonObject.getString("criteria_name");
                    dc_id = jsonObject.getString("dc_id");
                    link = jsonObject.getString("link");
                    software_name = jsonObject.getString("software_name");
                    HashMap<String, String> h = new HashMap<>();
                    h.put("dc_id", dc_id);
                    h.put("criteria_name", criteria_name);
                    h.put("link", link);
                    h.put("software_name", software_name);
                    listA.add(h);
                }
            }
            // layDC1 holds the list and layDC2 is the empty-state view, and exactly one of them is
            // shown. If a JSONException occurs above, both keep their previous visibility.
            if(!listA.isEmpty()){
                layDC1.setVisibility(View.VISIBLE);
                layDC2.setVisibility(View.GONE);
                adapterDC = new RLVDC(getActivity(), listA);
                recyclerViewDC.setAdapter(adapterDC);
                adapterDC.notifyDataSetChanged();
            } else{
                layDC1.setVisibility(View.GONE);
                layDC2.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Adapter over the list built by showCurriculum. It keeps that list by reference rather than
     * copying it, and each row shows software_name above criteria_name.
     */
    private class RLVDC extends RecyclerView.Adapter<RLVDC.ViewHolder>  {
        Context context;
        ArrayList<HashMap<String,String>> alNameA;
        public RLVDC(Context context, ArrayList<HashMap<String,String>> alNameA){
            this.context = context;
            this.alNameA = alNameA;
        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_curriculum, parent, false);
            return new ViewHolder(v);
        }
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position){
            // toString on a missing key would throw, but showCurriculum always puts all four keys.
            // Values taken from JSONObject.getString are never null.
            final String criteria_name = alNameA.get(position).get("criteria_name").toString();
            final String link = alNameA.get(position).get("link").toString();
            final String software_name = alNameA.get(position).get("software_name").toString();
            holder.tv1.setText(software_name);
            holder.tv2.setText(criteria_name);
            // Colours alternate by position: 0, 2, 4 are blue and 1, 3, 5 are red.
            if (position % 2 == 1) {
                holder.tv1.setTextColor(ContextCompat.getColor(getActivity(),R.color.red));
            }
            else{
                holder.tv1.setTextColor(ContextCompat.getColor(getActivity(),R.color.blue));
            }
            holder.lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // A link of length 0 or 1 counts as absent and shows "File Not Found".
                        // Otherwise ViewPDF receives the display name, the link as file_path, and
                        // path_type "1".
                        if(link.length()>1) {
                            Intent intent = new Intent(getActivity(), ViewPDF.class);
                            intent.putExtra("file_name", software_name);
                            intent.putExtra("file_path", link);
                            intent.putExtra("path_type", "1");
                            startActivity(intent);
                            // The empty catch swallows any failure here, for example getActivity()
                            // returning null after the fragment is detached, so the tap does
                            // nothing.
                            getActivity().overridePendingTransition(R.anim.slide_in1, R.anim.slide_out1);
                        } else{
                            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "File Not Found", Snackbar.LENGTH_LONG);
                            View snackBarView = snackbar.getView();
                            snackBarView.setBackgroundResource(R.color.dgrey);
                            snackbar.show();
                        }
                    } catch (Exception e){

                    }
                }
            });
        }
        @Override
        public int getItemCount() {
            return alNameA.size();
        }
        /**
         * The font is applied once per holder here instead of on every bind.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView tv1,tv2;
            public LinearLayout lay;
            public ViewHolder(View v) {
                super(v);
                // Holders are not recycled, so each bind works on a newly inflated view. The
                // colour set in onBindViewHolder therefore never carries over from another row.
                setIsRecyclable(false);
                lay= v.findViewById(R.id.lay);
                tv1=v.findViewById(R.id.tv1);
                tv1.setTypeface(customfont);
                tv2=v.findViewById(R.id.tv2);
                tv2.setTypeface(customfont);
            }
        }
    }
}
