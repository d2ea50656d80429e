/*
 * Shows a list of reference links for the logged-in user inside the dlm_frame container. On
 * creation it reads the stored login profile, shows any links already cached in the session, and
 * then, if a network is available, posts the user's id and student_id to the reference endpoint. A
 * successful reply is URL-decoded and written back to the session cache, and the list is redrawn
 * from that cache, so the cache is the only source the list is drawn from. Tapping a row opens its
 * link in an external viewer, and the back control swaps in DLM_HomePage.
 */
package www.livewireindia.com.livewire.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import www.livewireindia.com.livewire.helpers.CheckNetwork;
import www.livewireindia.com.livewire.helpers.RequestHandler;
import www.livewireindia.com.livewire.helpers.URL;
import www.livewireindia.com.livewire.helpers.SessionManager;

public class DLM_Reference_Links extends Fragment {
    LinearLayout db_back,tb_lay1;
    TextView tb_tv1;
    LinearLayout rl_lay,layRL1,layRL2;
    TextView tvRL;
    RecyclerView recyclerViewRL;
    RecyclerView.Adapter adapterRL;
    RecyclerView.LayoutManager lmanagerRL;

    SessionManager session;
    Dialog dialog;
    /**
     * id and student_id are filled by getUserDetails and become the two POST fields of
     * GetReference, so they must be set before that task runs.
     */
    String id,student_id,student_type;
    String salutation1,salutation,name,dob,qualification,f_s_name,upload_image,upload_image_status,house_no,street,
            city,district,district_name,state,state_name,pincode,std_code,landline,landline1,mobile,email,membership_id;

    Typeface customfont;
    View v;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is kept in a field because setReference and showReference look up their
        // views through v after this method has returned.
        v = inflater.inflate(R.layout.fragment_dlm__reference__links, container, false);

        session=new SessionManager(getActivity());
        customfont = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Regular.ttf");

        // The progress dialog is built once here as non-cancelable; GetReference.onPreExecute
        // later makes it cancelable just before showing it.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressbar);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        db_back=v.findViewById(R.id.db_back);
        db_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // createDLMExitSession(false) is written to the session before the home page
                    // replaces this fragment.
                    session.createDLMExitSession(false);
                    loadfragment1(new DLM_HomePage());
                }catch (Exception e){}
            }
        });

        tb_lay1=v.findViewById(R.id.tb_lay1);
        tb_lay1.setVisibility(View.VISIBLE);

        tb_tv1=v.findViewById(R.id.tb_tv1);
        tb_tv1.setTypeface(customfont);
        tb_tv1.setText("Reference Links");

        // The order matters: getUserDetails must fill id and student_id before GetReference reads
        // them, and setReference must bind layRL1, layRL2 and recyclerViewRL before showReference
        // touches them. Calling showReference before the request lets cached links appear at once,
        // even offline.
        getUserDetails();
        setReference();
        showReference();
        if(CheckNetwork.isInternetAvailable(getActivity())){
            new GetReference().execute();
        }else {
            // Offline, no request is made, so only the links cached by an earlier run are shown.
            Snackbar snackbar= Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundResource(R.color.dgrey);
            snackbar.show();

        }

        return v;
    }

    /**
     * The login is stored as a JSON array string; Gson parses it into a list of maps, which is
     * wrapped in a JSONArray so the first element can be read as a JSONObject. getString throws on
     * a missing key, so the fields after that key stay null and the exception is only printed.
     */
    private void getUserDetails() {
        try {
            HashMap<String, String> user = session.getLoginSession();
            String login = user.get("login");

            //Parsing the stored json here
            Gson gson = new Gson();
            ArrayList list = gson.fromJson(login, ArrayList.class);

            JSONArray jsonArray = new JSONArray(list);
            JSONObject loginobject = jsonArray.getJSONObject(0);
            //Fetching profile here
            id=loginobject.getString("id");
            salutation1=loginobject.getString("salutation1");
            salutation=loginobject.getString("salutation");
            name=loginobject.getString("name");
            student_id=loginobject.getString("student_id");
            dob=loginobject.getString("dob");
            qualification=loginobject.getString("qualification");
            f_s_name=loginobject.getString("f_s_name");
            upload_image=loginobject.getString("upload_image");
            upload_image_status=loginobject.getString("upload_image_status");
            house_no=loginobject.getString("house_no");
            street=loginobject.getString("street");
            city=loginobject.getString("city");
            district=loginobject.getString("district");
            district_name=loginobject.getString("district_name");
            state=loginobject.getString("state");
            state_name=loginobject.getString("state_name");
            pincode=loginobject.getString("pincode");
            std_code=loginobject.getString("std_code");
            landline=loginobject.getString("landline1");
            landline1=loginobject.getString("landline");
            mobile=loginobject.getString("mobile");
            email=loginobject.getString("email");
            student_type=loginobject.getString("student_type");
            membership_id=loginobject.getString("membership_id");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * The new fragment replaces whatever is in dlm_frame with slide animations; no back-stack
     * entry is added, so the system back key does not return to this screen.
     */
    private void loadfragment1(Fragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in2, R.anim.slide_out2);
        ft.replace(R.id.dlm_frame, fragment);
        ft.commit();
    }
    /**
     * A dialog still showing when the fragment is destroyed is dismissed here, so it does not
     * outlive its host.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Binds the reference views and gives the RecyclerView a vertical, non-reversed linear layout;
     * showReference depends on these fields being set.
     */
    private void setReference() {
        rl_lay=v.findViewById(R.id.rl_lay);
        layRL1=v.findViewById(R.id.layRL1);
        layRL2=v.findViewById(R.id.layRL2);

        tvRL=v.findViewById(R.id.tvRL);
        tvRL.setTypeface(customfont);

        recyclerViewRL=v.findViewById(R.id.recyclerViewRL);
        recyclerViewRL.setHasFixedSize(true);
        lmanagerRL = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL,false);
        recyclerViewRL.setLayoutManager(lmanagerRL);
    }

    /**
     * Runs the network request off the main thread and shows the progress dialog while it runs.
     * The reply goes through loadReference into the session cache, and the list is then redrawn
     * from that cache.
     */
    class GetReference extends AsyncTask<String, Void, String> {

        RequestHandler rh = new RequestHandler();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // dialog is normally created in onCreateView; this branch only rebuilds it if that
            // field is null.
            if(dialog==null){
                dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                        android.graphics.Color.TRANSPARENT));
                dialog.setContentView(R.layout.progressbar);
            }
            // While the request runs, the user may dismiss the dialog with back or an outside tap;
            // the request itself keeps running.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            // The two form fields come from the profile loaded by getUserDetails; if parsing
            // stopped early they may be null.
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("id", id);
            data.put("student_id",student_id);
            return rh.sendPostRequest(URL.DLMREFERENCE_URL, data);

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is dismissed first, so it closes whatever the reply holds.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            try {
                // A null or empty reply leaves the cache untouched, so the earlier cached list
                // stays on screen.
                if (s != null && s.length() > 0) {
                    JSONObject jsonObject1 = new JSONObject(s);
                    String response = jsonObject1.getString("response");
                    // contains is a substring test, so a value such as "Success: 3 found" also
                    // counts as success. An "Empty" reply clears the cache with "", which Gson
                    // parses to null, so showReference switches to the empty layout.
                    if (response.contains("Success")) {
                        loadReference(s);

                    } else if (response.contains("Empty")) {
                        session.createDLMReferenceSession("");
                    }
                }
            } catch (JSONException e) {

            }
            // Runs on every outcome, including a JSON error, so the screen always reflects the
            // current cache.
            showReference();
        }
    }

    /**
     * Reads the "result" array and URL-decodes criteria_name, rl_name and description as UTF-8,
     * e.g. "Study%20Notes+1" becomes "Study Notes 1"; rl_id and link are kept as received. The
     * whole list is saved only after every item parses, so an exception on any item leaves the
     * previous cache in place.
     */
    private void loadReference(String string) {
        try {
            ArrayList<HashMap<String, String>> rlList = new ArrayList<>();
            JSONObject jsonObject2 = new JSONObject(string);
            JSONArray jsonArray1 = jsonObject2.getJSONArray("result");
            for (int i = 0; i < jsonArray1.length(); i++) {
                JSONObject rlListobject = jsonArray1.getJSONObject(i);
                String criteria_name = rlListobject.getString("criteria_name");
                String rl_id = rlListobject.getString("rl_id");
                String rl_name = rlListobject.getString("rl_name");
                String description = rlListobject.getString("description");
                String link = rlListobject.getString("link");

                String dec_criteria_name = URLDecoder.decode(criteria_name, "utf-8");
                String dec_rl_name = URLDecoder.decode(rl_name, "utf-8");
                String dec_description = URLDecoder.decode(description, "utf-8");

                HashMap<String, String> map = new HashMap<>();
                map.put("rl_id", rl_id);
                map.put("criteria_name", dec_criteria_name);
                map.put("rl_name", dec_rl_name);
                map.put("description", dec_description);
                map.put("link", link);
                rlList.add(map);
            }
            Gson gson = new Gson();
            String jsonString = gson.toJson(rlList);
            session.createDLMReferenceSession(jsonString);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the row list from the cached JSON stored under "rl". The values were decoded before
     * caching, so they are not decoded again here. Gson yields a list of maps, which is wrapped in
     * a JSONArray to read each row's five fields.
     */
    private void showReference() {
        try {
            //arraylist A
            ArrayList<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
            //Gson
            Gson gson = new Gson();
            // getting stored reference links json
            HashMap<String, String> rls = session.getDLMReferenceSession();
            String rlJson = rls.get("rl");
            //Parsing the stored json here
            ArrayList a = gson.fromJson(rlJson, ArrayList.class);
            //Jsonarray Object
            if (a != null && !a.isEmpty()) {
                JSONArray jsonArray = new JSONArray(a);
                for (int i = 0; i < a.size(); i++) {
                    JSONObject rlObject = jsonArray.getJSONObject(i);
                    String criteria_name = rlObject.getString("criteria_name");
                    String rl_id = rlObject.getString("rl_id");
                    String rl_name = rlObject.getString("rl_name");
                    String description = rlObject.getString("description");
                    String link = rlObject.getString("link");

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("rl_id",rl_id);
                    map.put("criteria_name",criteria_name);
                    map.put("rl_name",rl_name);
                    map.put("description",description);
                    map.put("link",link);
                    aList.add(map);
                }
            }
            // layRL1 holds the list and layRL2 the empty state; exactly one is visible. A new
            // adapter is made on each call, so a redraw replaces the old rows rather than
            // appending to them.
            if (!aList.isEmpty()) {
                layRL1.setVisibility(View.VISIBLE);
                layRL2.setVisibility(View.GONE);
                adapterRL = new RLVRL(getActivity(), aList);
                recyclerViewRL.setAdapter(adapterRL);
                adapterRL.notifyDataSetChanged();
            }else {
                layRL1.setVisibility(View.GONE);
                layRL2.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Binds each row map to a list_reference_links item; the list passed in is held as given and
     * read by position.
     */
    private class RLVRL extends RecyclerView.Adapter<RLVRL.ViewHolder> {

        ArrayList<HashMap<String,String>> alNameA;
        Context context;

        //contructor
        public RLVRL(Context context, ArrayList<HashMap<String, String>> alNameA) {
            this.context = context;
            this.alNameA = alNameA;
        }

        @Override
        public RLVRL.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_reference_links,parent,false);
            return new RLVRL.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RLVRL.ViewHolder holder, final int position) {
            String rl_id1,criteria_name1,rl_name1,description1,link1;
            rl_id1 = alNameA.get(position).get("rl_id");
            criteria_name1 = alNameA.get(position).get("criteria_name");
            rl_name1 = alNameA.get(position).get("rl_name");
            description1 = alNameA.get(position).get("description");
            link1 = alNameA.get(position).get("link");

            holder.tv1.setText(rl_name1);
            holder.tv2.setText(criteria_name1);
            holder.tv3.setText(description1);


            // Titles alternate by position: even rows (0, 2, …) are blue and odd rows (1, 3, …)
            // are red.
            if(position % 2 == 1){
                holder.tv1.setTextColor(ContextCompat.getColor(getActivity(),R.color.red));
            }else {
                holder.tv1.setTextColor(ContextCompat.getColor(getActivity(),R.color.blue));
            }

            holder.lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Only links longer than one character are opened, through an ACTION_VIEW
                        // intent; shorter values show "File Not Found". Any exception while
                        // starting the activity is caught and ignored.
                        if (link1.length() > 1) {
                            Uri uri = Uri.parse(link1);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }else {
                            Snackbar snackbar= Snackbar.make(getActivity().findViewById(android.R.id.content), "File Not Found", Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundResource(R.color.dgrey);
                            snackbar.show();
                        }
                    }catch (Exception e){}
                }
            });

        }

        @Override
        public int getItemCount() {
            // The row count is the size of the list handed to the constructor.
            return alNameA.size();
        }


        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView tv1,tv2,tv3;

            public LinearLayout lay;

            public ViewHolder(View itemView) {
                super(itemView);
                // Holders are marked non-recyclable, so each one keeps the text, colour and click
                // listener it was bound with instead of being rebound for another position.
                setIsRecyclable(false);

                // Each row's three text views use the fragment's Roboto typeface, loaded once in
                // onCreateView.
                lay=itemView.findViewById(R.id.lay);

                tv1=itemView.findViewById(R.id.tv1);
                tv1.setTypeface(customfont);

                tv2=itemView.findViewById(R.id.tv2);
                tv2.setTypeface(customfont);

                tv3=itemView.findViewById(R.id.tv3);
                tv3.setTypeface(customfont);
            }
        }
    }

}
