/*
 * Shows a student's lab-exercise links grouped by criteria, reading them from a session cache and
 * refreshing that cache from the server. onCreateView loads the logged-in user with
 * getUserDetails, binds the views with setLab and draws the cached data with showLab, then starts
 * GetLab when a network is available. GetLab posts id and student_id; on success loadLab flattens
 * the reply into two JSON lists and stores them in the session, and showLab redraws from that
 * store. Drawing uses nested lists: RLVLab1 gives one row per criteria, each holding an RLVLab2
 * list of that criteria's links, and tapping a link opens ViewPDF. The dialog field is shared by
 * onCreateView, GetLab and onDestroy.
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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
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

public class DLM_Lab_Exercise extends Fragment {
    Typeface customfont;
    LinearLayout db_back;
    LinearLayout tb_lay1;
    TextView tb_tv1;
    SessionManager session;
    Dialog dialog;
    /**
     * Filled from the first login record by getUserDetails; id and student_id are sent with the
     * lab request, and student_id also prefixes the PDF names built in RLVLab2.
     */
    String id, salutation1, salutation, name, student_id, dob, qualification, f_s_name, upload_image, upload_image_status;
    String house_no, street, city, district, district_name, state, state_name, pincode, std_code, landline, landline1, mobile, email, student_type, membership_id;
    /**
     * Root view kept as a field so setLab and showLab can look up child views after inflation.
     */
    View v;
    RecyclerView.Adapter adapterLab;
    RecyclerView.LayoutManager lmanagerLab;
    RecyclerView recyclerViewLab;
    TextView tvLab;
    LinearLayout lab_lay;
    /**
     * layLab1 holds the list and is shown only when both cached lists have entries; layLab2 is the
     * empty-state layout shown otherwise.
     */
    LinearLayout layLab1, layLab2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_dlm__lab__exercise, container, false);
        session = new SessionManager(getActivity());
        customfont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        // Built here as non-cancelable, but GetLab.onPreExecute makes it cancelable before showing
        // it.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressbar);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        db_back = v.findViewById(R.id.db_back);
        db_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Clears the DLM exit flag in the session before swapping back to
                    // DLM_HomePage.
                    session.createDLMExitSession(false);
                    loadfragment1(new DLM_HomePage());
                } catch (Exception e) {
                }
            }
        });
        tb_lay1 = v.findViewById(R.id.tb_lay1);
        tb_lay1.setVisibility(View.VISIBLE);
        tb_tv1 = v.findViewById(R.id.tb_tv1);
        tb_tv1.setTypeface(customfont);
        tb_tv1.setText("Lab Exercise");
        // Order matters: getUserDetails must run before GetLab because doInBackground reads id and
        // student_id, and setLab must run before showLab because showLab uses the views it binds.
        getUserDetails();
        setLab();
        // Draws whatever is already cached, so the last saved list stays visible when offline or
        // while the request runs.
        showLab();
        if (CheckNetwork.isInternetAvailable(getActivity())) {
            new GetLab().execute();
        } else {
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
            View snackBarView = snackbar.getView();
            snackBarView.setBackgroundResource(R.color.dgrey);
            snackbar.show();
        }
        return v;
    }

    /**
     * The login session holds a JSON array; Gson reads it as a list of maps, which is wrapped in a
     * JSONArray so the first record can be read key by key. The field landline is taken from key
     * landline1 and landline1 from key landline. If a key is missing or the list has no first
     * entry, a JSONException is caught and the fields not yet assigned stay null.
     */
    private void getUserDetails() {
        try {
            Gson gson = new Gson();
            HashMap<String, String> user = session.getLoginSession();
            String userlogin = user.get("login");
            ArrayList<HashMap<String, String>> alLogin = gson.fromJson(userlogin, ArrayList.class);
            JSONArray jr = new JSONArray(alLogin);
            JSONObject jo = jr.getJSONObject(0);
            id = jo.getString("id");
            salutation1 = jo.getString("salutation1");
            salutation = jo.getString("salutation");
            name = jo.getString("name");
            student_id = jo.getString("student_id");
            dob = jo.getString("dob");
            qualification = jo.getString("qualification");
            f_s_name = jo.getString("f_s_name");
            upload_image = jo.getString("upload_image");
            upload_image_status = jo.getString("upload_image_status");
            house_no = jo.getString("house_no");
            street = jo.getString("street");
            city = jo.getString("city");
            district = jo.getString("district");
            district_name = jo.getString("district_name");
            state = jo.getString("state");
            state_name = jo.getString("state_name");
            pincode = jo.getString("pincode");
            std_code = jo.getString("std_code");
            landline = jo.getString("landline1");
            landline1 = jo.getString("landline");
            mobile = jo.getString("mobile");
            email = jo.getString("email");
            student_type = jo.getString("student_type");
            membership_id = jo.getString("membership_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the content of dlm_frame with the given fragment; since addToBackStack is not
     * called, the back key will not return to this screen.
     */
    private void loadfragment1(Fragment fragment) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in2, R.anim.slide_out2);
        ft.replace(R.id.dlm_frame, fragment);
        ft.commit();
    }

    /**
     * Dismisses a still-visible progress dialog so its window does not outlive the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void setLab() {
        lab_lay = v.findViewById(R.id.lab_lay);
        layLab1 = v.findViewById(R.id.layLab1);
        layLab2 = v.findViewById(R.id.layLab2);
        tvLab = v.findViewById(R.id.tvLab);
        tvLab.setTypeface(customfont);
        recyclerViewLab = v.findViewById(R.id.recyclerViewLab);
        recyclerViewLab.setHasFixedSize(true);
        // GridLayoutManager.VERTICAL is the same vertical constant LinearLayoutManager uses, so
        // this is a plain vertical list.
        lmanagerLab = new LinearLayoutManager(getActivity(), GridLayoutManager.VERTICAL, false);
        recyclerViewLab.setLayoutManager(lmanagerLab);
    }

    /**
     * Background request for the lab list; its result only updates the session cache, and the
     * screen is always redrawn from that cache afterwards.
     */
    class GetLab extends AsyncTask<String, Void, String> {
        RequestHandler rh = new RequestHandler();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is normally created in onCreateView, so it is only rebuilt here if that
            // field is null.
            if (dialog == null) {
                dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.progressbar);
            }
            // Unlike the setup in onCreateView, the user may dismiss the spinner; the request
            // keeps running and onPostExecute still updates the cache.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            HashMap<String, String> data = new HashMap<>();
            data.put("id", id);
            data.put("student_id", student_id);
            // Sends id and student_id as POST fields to the lab endpoint and hands the response
            // body to onPostExecute.
            return rh.sendPostRequest(URL.DLMLAB_URL, data);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed before parsing so the spinner goes away even if the reply is empty or
            // malformed.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            try {
                // A response containing "Success" rewrites the cache through loadLab, one
                // containing "Empty" clears it with two empty strings, and anything else,
                // including a null or empty result, leaves the existing cache untouched.
                if (result != null && result.length() > 0) {
                    JSONObject jsonObject = new JSONObject(result);
                    String response = jsonObject.getString("response");
                    if (response.contains("Success")) {
                        loadLab(result);
                    } else if (response.contains("Empty")) {
                        session.createDLMLabSession("", "");
                    }
                }
            } catch (JSONException e1) {

            }
            // Runs on every path, including parse errors, so the view always matches the session
            // cache after a request.
            showLab();
        }
    }

    /**
     * Flattens the reply into two lists: one entry per criteria, and one entry per lab tagged with
     * its decoded criteria name and a per-criteria label. Example: result
     * [{criteria_name:"Basic%20Wiring", Lab:[{le_id:"7",...},{le_id:"9",...}]}] gives criteria
     * list [{criteria_name:"Basic Wiring"}] and two lab entries labelled "Link 1" and "Link 2".
     */
    private void loadLab(String result) {
        try {
            ArrayList<HashMap<String, String>> alName1 = new ArrayList<>();
            ArrayList<HashMap<String, String>> alName2 = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.getJSONArray("result");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject joSub = jsonArray.getJSONObject(i);
                String criteria_name = joSub.getString("criteria_name");
                JSONArray jsonArraySub = joSub.getJSONArray("Lab");
                // Reset for every criteria, so numbering restarts at 1 within each group.
                int labNum = 0;
                for (int j = 0; j < jsonArraySub.length(); j++) {
                    JSONObject joSubSub = jsonArraySub.getJSONObject(j);
                    String le_id = joSubSub.getString("le_id");
                    String file_name = joSubSub.getString("file_name");
                    // URL-decodes the criteria name (for example %20 or + becomes a space); the
                    // outer rows and the inner lists must hold the same decoded text, because
                    // RLVLab1 matches them by equality.
                    String decodedName = URLDecoder.decode(criteria_name, "UTF-8");
                    labNum += 1;
                    String link = "Link " + String.valueOf(labNum);
                    HashMap<String, String> map2 = new HashMap<>();
                    map2.put("le_id", le_id);
                    map2.put("file_name", file_name);
                    map2.put("criteria_name", decodedName);
                    map2.put("link", link);
                    alName2.add(map2);
                }
                // Added even when the Lab array is empty, so a criteria can appear as a row with
                // no links under it.
                String decodedName = URLDecoder.decode(criteria_name, "UTF-8");
                HashMap<String, String> map1 = new HashMap<>();
                map1.put("criteria_name", decodedName);
                alName1.add(map1);
            }
            Gson gson = new Gson();
            String criteriaJson = gson.toJson(alName1);
            String labJson = gson.toJson(alName2);
            // Both lists are stored as JSON strings only after the whole reply parses; a
            // JSONException or decoding error partway through skips this save and keeps the old
            // cache.
            session.createDLMLabSession(criteriaJson, labJson); //save data to session
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the two cached JSON lists back from the session and rebuilds plain string maps from
     * them, then chooses between the list and the empty-state layout.
     */
    private void showLab() {
        try {
            ArrayList<HashMap<String, String>> alLab = new ArrayList<>();
            ArrayList<HashMap<String, String>> alLab2 = new ArrayList<>();
            Gson gson = new Gson();
            HashMap<String, String> labSession = session.getDLMLabSession();
            String criteria_name = labSession.get("lab1");
            String lab = labSession.get("lab");
            // Gson turns each JSON string back into a list of maps; a missing or empty stored
            // value yields null, which the checks below treat as no data.
            ArrayList<HashMap<String, String>> alCriteria = gson.fromJson(criteria_name, ArrayList.class);
            ArrayList<HashMap<String, String>> alLabs = gson.fromJson(lab, ArrayList.class);
            if (alCriteria != null && !alCriteria.isEmpty()) {
                JSONArray jsonArray1 = new JSONArray(alCriteria);
                for (int i = 0; i < alCriteria.size(); i++) {
                    JSONObject joSub = jsonArray1.getJSONObject(i);
                    criteria_name = joSub.getString("criteria_name");
                    HashMap<String, String> map1 = new HashMap<>();
                    map1.put("criteria_name", criteria_name);
                    alLab.add(map1);
                }
            }
            if (alLabs != null && !alLabs.isEmpty()) {
                JSONArray jsonArray = new JSONArray(alLabs);
                for (int i = 0; i < alLabs.size(); i++) {
                    JSONObject joSub = jsonArray.getJSONObject(i);
                    String le_id = joSub.getString("le_id");
                    String file_name = joSub.getString("file_name");
                    criteria_name = joSub.getString("criteria_name");
                    String link = joSub.getString("link");
                    HashMap<String, String> map2 = new HashMap<>();
                    map2.put("le_id", le_id);
                    map2.put("file_name", file_name);
                    map2.put("criteria_name", criteria_name);
                    map2.put("link", link);
                    alLab2.add(map2);
                }
            }
            // Both lists must be non-empty: for example, criteria with no labs at all show the
            // empty-state layout instead of bare headings.
            if (!alLab.isEmpty() && !alLab2.isEmpty()) {
                layLab1.setVisibility(View.VISIBLE);
                layLab2.setVisibility(View.GONE);
                // A new adapter is created on each call, so the later redraw after GetLab replaces
                // the earlier cached view outright.
                adapterLab = new RLVLab1(getActivity(), alLab, alLab2);
                recyclerViewLab.setAdapter(adapterLab);
                adapterLab.notifyDataSetChanged();
            } else {
                layLab1.setVisibility(View.GONE);
                layLab2.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Outer list adapter: alNameA holds one map per criteria and alNameB holds every lab entry
     * across all criteria.
     */
    private class RLVLab1 extends RecyclerView.Adapter<RLVLab1.ViewHolder> {
        Context context;
        ArrayList<HashMap<String, String>> alNameA;
        ArrayList<HashMap<String, String>> alNameB;

        public RLVLab1(Context context, ArrayList<HashMap<String, String>> alNameA, ArrayList<HashMap<String, String>> alNameB) {
            this.context = context;
            this.alNameA = alNameA;
            this.alNameB = alNameB;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_lab_course, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RLVLab1.ViewHolder holder, final int position) {
            // Each row builds its own inner list by scanning every lab entry for a matching
            // criteria name. If two criteria share the same decoded name, each of those rows shows
            // the links of both, for example labels Link 1, Link 2, Link 1.
            holder.rv.setHasFixedSize(true);
            LinearLayoutManager llm = new LinearLayoutManager(getActivity(), GridLayoutManager.VERTICAL, false);
            holder.rv.setLayoutManager(llm);
            String criteria_name = alNameA.get(position).get("criteria_name");
            holder.tv.setText(criteria_name);
            ArrayList<HashMap<String, String>> alLab = new ArrayList<>();
            HashMap<String, String> map;
            for (int i = 0; i < alNameB.size(); i++) {
                if (alNameB.get(i).get("criteria_name").equals(criteria_name)) {
                    String le_id = alNameB.get(i).get("le_id");
                    String file_name = alNameB.get(i).get("file_name");
                    String link = alNameB.get(i).get("link");
                    map = new HashMap<>();
                    map.put("le_id", le_id);
                    map.put("file_name", file_name);
                    map.put("criteria_name", criteria_name);
                    map.put("link", link);
                    alLab.add(map);
                }
            }
            // Alternates heading colours by row: position 0 is blue, 1 red, 2 blue, and so on.
            if (position % 2 == 1) {
                holder.tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
            } else {
                holder.tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
            }
            // A fresh inner adapter per bind; since holders are not recycled, no stale inner list
            // carries over between rows.
            RecyclerView.Adapter adapter = new RLVLab2(getActivity(), alLab);
            holder.rv.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return alNameA.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView tv;
            public RecyclerView rv;

            public ViewHolder(View itemView) {
                super(itemView);
                // Marks the holder non-recyclable, so each row keeps its own nested list rather
                // than having a reused holder rebound with another criteria's links.
                setIsRecyclable(false);
                tv = itemView.findViewById(R.id.tv);
                tv.setTypeface(customfont);
                rv = itemView.findViewById(R.id.rv);
                // Turns off the inner list's own nested scrolling so the outer list handles
                // scrolling.
                rv.setNestedScrollingEnabled(false);
            }
        }
    }

    /**
     * Inner list adapter for one criteria's links; every entry in alNameA already has a matching
     * criteria_name.
     */
    private class RLVLab2 extends RecyclerView.Adapter<RLVLab2.ViewHolder> {
        Context context;
        ArrayList<HashMap<String, String>> alNameA;

        public RLVLab2(Context context, ArrayList<HashMap<String, String>> alNameA) {
            this.context = context;
            this.alNameA = alNameA;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_lab_exercise, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RLVLab2.ViewHolder holder, final int position) {
            final String le_id = alNameA.get(position).get("le_id");
            final String file_name = alNameA.get(position).get("file_name");
            String criteria_name = alNameA.get(position).get("criteria_name");
            String link = alNameA.get(position).get("link");
            // The local name ViewPDF receives, for example student_id S12 and le_id 7 give
            // S12_LAB_7.pdf; the server's file_name is passed separately as the path.
            final String pdfName = student_id + "_LAB_" + le_id + ".pdf";
            holder.tv.setText(link);
            // Hides the divider view under the last link so only gaps between links get a line.
            if (position == alNameA.size() - 1) {
                holder.view.setVisibility(View.GONE);
            } else {
                holder.view.setVisibility(View.VISIBLE);
            }
            holder.lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Only a file_name longer than one character opens the viewer; an empty or
                        // one-character value shows "File Not Found" instead.
                        if (file_name.length() > 1) {
                            Intent intent = new Intent(getActivity(), ViewPDF.class);
                            intent.putExtra("file_name", pdfName);
                            intent.putExtra("file_path", file_name);
                            startActivity(intent);
                            // Applies the slide animation to the activity switch, which must
                            // follow startActivity to take effect.
                            getActivity().overridePendingTransition(R.anim.slide_in1, R.anim.slide_out1);
                        } else {
                            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "File Not Found", Snackbar.LENGTH_LONG);
                            View snackBarView = snackbar.getView();
                            snackBarView.setBackgroundResource(R.color.dgrey);
                            snackbar.show();
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return alNameA.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView tv;
            public View view;
            public LinearLayout lay;

            public ViewHolder(View itemView) {
                super(itemView);
                setIsRecyclable(false);
                lay = itemView.findViewById(R.id.lay);
                tv = itemView.findViewById(R.id.tv1);
                tv.setTypeface(customfont);
                view = itemView.findViewById(R.id.view);
            }
        }
    }
}
