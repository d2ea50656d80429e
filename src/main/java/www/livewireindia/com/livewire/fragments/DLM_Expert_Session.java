/*
 * Shows the logged-in user's list of expert-session videos, caching the list in the session store
 * so the screen first fills from the last saved copy and then refreshes from the server.
 * onCreateView reads the user's fields from the stored login JSON, binds the views and draws the
 * cached list through showExpert. When the device is online it then starts GetExpert, which posts
 * id and student_id, stores the decoded result through loadExpert and draws the list again. The
 * nested adapter renders each row and opens ViewVideo with the row's title and link when tapped,
 * while the back bar returns to DLM_HomePage.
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
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.livewireindia.com.livewire.R;
import www.livewireindia.com.livewire.activities.ViewVideo;
import www.livewireindia.com.livewire.helpers.CheckNetwork;
import www.livewireindia.com.livewire.helpers.RequestHandler;
import www.livewireindia.com.livewire.helpers.URL;
import www.livewireindia.com.livewire.helpers.SessionManager;

public class DLM_Expert_Session extends Fragment {

    View v;
    SessionManager session;

    /**
     * Progress dialog built once in onCreateView and shown by GetExpert while the request runs;
     * onDestroy dismisses it if it is still on screen.
     */
    Dialog dialog;
    Typeface customfont;

    /**
     * Filled by getUserDetails from the stored login record; within this class only id and
     * student_id are read again, as the POST fields in GetExpert.
     */
    String id, salutation1, salutation, name, student_id, dob, qualification, f_s_name, upload_image,
            upload_image_status, house_no, street, city, district, district_name, state, state_name,
            pincode, std_code, landline, landline1, mobile, email, student_type, membership_id;

    LinearLayout db_back;
    LinearLayout tb_lay1;
    TextView tb_tv1;

    /**
     * layES1 holds the list and layES2 the empty-state view; showExpert makes exactly one of them
     * visible.
     */
    LinearLayout es_lay, layES1, layES2;
    RecyclerView recyclerViewES;
    RecyclerView.LayoutManager lmanagerES;
    RecyclerView.Adapter adapterES;
    TextView tvES;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_dlm__expert__session, container, false);

        session = new SessionManager(getActivity());

        customfont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressbar);
        // GetExpert.onPreExecute turns both settings back to true before it shows the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        db_back = v.findViewById(R.id.db_back);
        db_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from the session write or the transaction is caught and ignored,
                // so a failed tap leaves this screen in place.
                try {
                    session.createDLMExitSession(false);
                    loadfragment1(new DLM_HomePage());
                } catch (Exception ex) {
                }
            }
        });

        tb_lay1 = v.findViewById(R.id.tb_lay1);
        tb_lay1.setVisibility(View.VISIBLE);

        tb_tv1 = v.findViewById(R.id.tb_tv1);
        tb_tv1.setTypeface(customfont);
        tb_tv1.setText("Expert Session");

        // Must run before GetExpert starts, because doInBackground reads id and student_id; if
        // getUserDetails fails they stay null.
        getUserDetails();

        /*--------------------------------Expert Session------------------------------------*/
        setExpert();
        // Draws the cached copy at once, so the list is visible before the network reply arrives
        // or when there is no connection.
        showExpert();
        if (CheckNetwork.isInternetAvailable(getActivity())) {
            new GetExpert().execute();
        } else {
            // Offline, no request is made and whatever showExpert drew from the cache stays on
            // screen.
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundResource(R.color.dgrey);
            snackbar.show();
        }
        return v;
    }

    private void getUserDetails() {
        // The login value is a JSON list of maps; Gson parses it into an ArrayList, which is
        // wrapped in a JSONArray so only the first record is read.
        String getLoginSession = session.getLoginSession().get("login");
        Gson gson = new Gson();

        // An empty list, or a record missing any key, raises JSONException at that point, so every
        // field after it keeps its previous value.
        try {
            ArrayList<HashMap<String, String>> arrayList = gson.fromJson(getLoginSession, ArrayList.class);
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
            // landline takes the value stored under key landline1, and landline1 the value stored
            // under landline.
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
     * Replaces whatever fills dlm_frame in this fragment's manager with the given fragment, using
     * the slide animations; commit only schedules the change.
     */
    private void loadfragment1(Fragment fragment) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in2, R.anim.slide_out2);
        ft.replace(R.id.dlm_frame, fragment);
        ft.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the activity when the fragment is
        // torn down during a request.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /*================================ Expert Session ==================================*/
    private void setExpert() {
        es_lay = v.findViewById(R.id.es_lay);
        layES1 = v.findViewById(R.id.layES1);
        layES2 = v.findViewById(R.id.layES2);

        tvES = v.findViewById(R.id.tvES);
        tvES.setTypeface(customfont);

        recyclerViewES = v.findViewById(R.id.recyclerViewES);
        // Lets the RecyclerView skip re-measuring itself when the adapter's contents change.
        recyclerViewES.setHasFixedSize(true);
        lmanagerES = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerViewES.setLayoutManager(lmanagerES);
    }

    /**
     * Turns a server reply into the cached form: the items in "result" become maps, and
     * criteria_name, title and description are URL-decoded, so "Expert%20Talk+1" is stored as
     * "Expert Talk 1", while link and thumbnail are kept as sent. The list is then serialized with
     * Gson and saved through createDLMExpertSession.
     */
    private void loadExpert(String dlm_expert_session) {
        try {
            JSONObject jsonObject = new JSONObject(dlm_expert_session);
            JSONArray jsonArray = jsonObject.getJSONArray("result");
            ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
            // A missing key in any item, or a malformed percent escape, ends in one of the catches
            // below before the save, so the whole reply is dropped and the previous cached list
            // stays.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                String es_id = jsonObject1.getString("es_id");
                String criteria_name = jsonObject1.getString("criteria_name");
                String description = jsonObject1.getString("description");
                String link = jsonObject1.getString("link");
                String title = jsonObject1.getString("title");
                String thumbnail = jsonObject1.getString("thumbnail");

                String criteria_name1 = URLDecoder.decode(criteria_name, "utf-8");
                String title1 = URLDecoder.decode(title, "utf-8");
                String description1 = URLDecoder.decode(description, "utf-8");

                HashMap<String, String> hm = new HashMap<String, String>();
                hm.put("es_id", es_id);
                hm.put("criteria_name", criteria_name1);
                hm.put("title", title1);
                hm.put("description", description1);
                hm.put("link", link);
                hm.put("thumbnail", thumbnail);

                arrayList.add(hm);
            }

            Gson gson = new Gson();
            String json = gson.toJson(arrayList);

            session.createDLMExpertSession(json);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the row list from the cached JSON and decides between the list and the empty-state
     * view; both the startup call and GetExpert's reply go through this one method.
     */
    private void showExpert() {
        try {
            ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();

            Gson gson = new Gson();
            String dlm_expert_session = session.getDLMExpertSession().get("es");
            // Gson returns null for the empty string that GetExpert stores on an "Empty" reply, so
            // that case falls through to the empty-state view.
            ArrayList<HashMap<String, String>> array_dlm_expert_session = gson.fromJson(dlm_expert_session, ArrayList.class);

            // No cached value, or a cached empty list, leaves arrayList empty.
            if (array_dlm_expert_session != null && !array_dlm_expert_session.isEmpty()) {
                JSONArray jsonArray = new JSONArray(array_dlm_expert_session);
                for (int i = 0; i < array_dlm_expert_session.size(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String es_id = jsonObject.getString("es_id");
                    String criteria_name = jsonObject.getString("criteria_name");
                    String description = jsonObject.getString("description");
                    String link = jsonObject.getString("link");
                    String title = jsonObject.getString("title");
                    String thumbnail = jsonObject.getString("thumbnail");

                    HashMap<String, String> hm = new HashMap<String, String>();
                    hm.put("es_id", es_id);
                    hm.put("criteria_name", criteria_name);
                    hm.put("title", title);
                    hm.put("description", description);
                    hm.put("link", link);
                    hm.put("thumbnail", thumbnail);

                    arrayList.add(hm);
                }
            }
            // With at least one row, the list is shown and layES2 is hidden; otherwise only the
            // empty-state layout is visible.
            if (!arrayList.isEmpty()) {
                layES1.setVisibility(View.VISIBLE);
                layES2.setVisibility(View.GONE);

                // A new adapter is created on every call, replacing the one set by any earlier
                // call.
                adapterES = new RLVES(getActivity(), arrayList);
                recyclerViewES.setAdapter(adapterES);
                adapterES.notifyDataSetChanged();
            } else {
                layES1.setVisibility(View.GONE);
                layES2.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter over the cached rows; each map holds the keys es_id, criteria_name, title,
     * description, link and thumbnail, and each row shows the title, the criteria name and a
     * thumbnail.
     */
    private class RLVES extends RecyclerView.Adapter<RLVES.ViewHolder> {
        Context context;
        ArrayList<HashMap<String, String>> alNameA;

        public RLVES(Context context, ArrayList<HashMap<String, String>> al_name_array) {
            this.context = context;
            alNameA = al_name_array;
        }

        @Override
        public RLVES.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_expert_session, parent, false);
            return new ViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(RLVES.ViewHolder holder, final int position) {

            String es_id = alNameA.get(position).get("es_id");
            String criteria_name1 = alNameA.get(position).get("criteria_name");
            String title1 = alNameA.get(position).get("title");
            String description1 = alNameA.get(position).get("description");
            String thumbnail = alNameA.get(position).get("thumbnail");
            final String link = alNameA.get(position).get("link");

            holder.tv1.setText(title1);
            holder.tv2.setText(criteria_name1);

            // A thumbnail of more than one character is loaded as an image URL; anything shorter
            // gets the vimeo drawable. Both paths fall back to that drawable if loading fails.
            if (thumbnail.length() > 1) {
                Picasso.get().load(thumbnail).fit().error(R.drawable.vimeo).into(holder.img);
            } else {
                Picasso.get().load(R.drawable.vimeo).fit().error(R.drawable.vimeo).into(holder.img);
            }

            // Alternates the title colour by row: position 0 is blue, 1 is red, 2 is blue again.
            if (position % 2 == 1) {
                holder.tv1.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
            } else {
                holder.tv1.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
            }

            holder.lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // As with the thumbnail, a link of one character or fewer counts as absent
                        // and shows "File Not Found" instead of opening the player.
                        if (link.length() > 1) {
                            Intent intent = new Intent(getActivity(), ViewVideo.class);
                            intent.putExtra("title", title1);
                            intent.putExtra("link", link);
                            startActivity(intent);
                            // Called right after startActivity so the slide animations apply to
                            // that transition.
                            getActivity().overridePendingTransition(R.anim.slide_in1, R.anim.slide_out1);
                        } else {
                            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "File Not Found", Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundResource(R.color.dgrey);
                            snackbar.show();
                        }
                    } catch (Exception ex) {
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Row count is simply the size of the list passed to the constructor.
            return alNameA.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout lay;
            public ImageView img;
            public TextView tv1, tv2;

            public ViewHolder(View convertView) {
                super(convertView);
                // Holders are marked non-recyclable, so the RecyclerView does not reuse them for
                // other positions.
                setIsRecyclable(false);
                lay = convertView.findViewById(R.id.lay);
                img = convertView.findViewById(R.id.img);
                tv1 = convertView.findViewById(R.id.tv1);
                tv1.setTypeface(customfont);
                tv2 = convertView.findViewById(R.id.tv2);
                tv2.setTypeface(customfont);
            }
        }
    }

    /**
     * Network round trip: onPreExecute shows the dialog on the UI thread, doInBackground posts on
     * a worker thread, and onPostExecute updates the cache and redraws back on the UI thread.
     */
    class GetExpert extends AsyncTask<String, Void, String> {
        RequestHandler rh = new RequestHandler();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onCreateView normally creates the dialog first; this branch rebuilds it only if the
            // field is null.
            if (dialog == null) {
                dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.progressbar);
            }
            // The user can dismiss the spinner by tapping, but the request keeps running and
            // onPostExecute still updates the list.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("id", id);
            data.put("student_id", student_id);
            // Returns the raw response body; its parsing and all error handling happen in
            // onPostExecute.
            return rh.sendPostRequest(URL.DLMEXPERTSESSION_URL, data);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Checked first so the spinner closes whatever the reply is, including null or
            // unparsable ones.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            try {
                // Matching uses contains: a response value with "Success" is decoded and cached,
                // one with "Empty" clears the cache to "", and any other value, or a null or blank
                // body, leaves the cached list as it was.
                if (s != null && s.length() > 0) {
                    JSONObject jsonObject = new JSONObject(s);
                    String statusResponse = jsonObject.getString("response");
                    if (statusResponse.contains("Success")) {
                        loadExpert(s);
                    } else if (statusResponse.contains("Empty")) {
                        session.createDLMExpertSession("");
                    }
                }
            } catch (JSONException e) {
            }
            // Runs in every case, even after a JSONException, so the screen always shows what is
            // now cached.
            showExpert();
        }
    }
}
