/*
 * Fragment that lists the logged-in user's e-books and opens a chosen one in PDFEbook. On creation
 * it reads id and student_id from the login session, binds the list views, and at once shows
 * whatever book list is cached in the session. If the device is online, GetEbook then posts those
 * ids to the server in the background. loadEbook saves the decoded reply back into the session,
 * and showEbook rebuilds the list from it, so the session is the only path between fetching and
 * display. The back button stores false through createDLMExitSession and swaps DLM_HomePage into
 * dlm_frame.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.livewireindia.com.livewire.R;
import www.livewireindia.com.livewire.activities.PDFEbook;
import www.livewireindia.com.livewire.helpers.CheckNetwork;
import www.livewireindia.com.livewire.helpers.RequestHandler;
import www.livewireindia.com.livewire.helpers.URL;
import www.livewireindia.com.livewire.helpers.SessionManager;

public class DLM_EBooks extends Fragment {

    View rootView;
    LinearLayout eb_lay, layEB1, layEB2, db_back, tb_lay1;
    RecyclerView recyclerViewEB;
    RecyclerView.LayoutManager lmanagerEB;
    RecyclerView.Adapter adapterEB;
    Typeface customfont;
    TextView tvEB, tb_tv1;
    Dialog dialog;
    SessionManager session;
    ArrayList<HashMap<String, String>> listEbook = new ArrayList<>();

    /**
     * Of these fields, this code sets only id and student_id, through getUserDetails; GetEbook
     * sends both as POST fields.
     */
    String name, email, state, district, street, city, pincode, mobile, landline, std_code, landline1, upload_image, f_s_name, salutation, dob, upload_image_status, qualification, state_name, district_name, student_type, student_id, salutation1, house_no, membership_id, id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_dlm_ebooks, container, false);
        // Session class instance
        session = new SessionManager(getActivity());
        customfont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        // Must run before GetEbook is started, because doInBackground reads id and student_id and
        // would post nulls otherwise.
        getUserDetails();

        //Progress bar...
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressbar);
        // GetEbook.onPreExecute overrides both flags with true before showing this dialog, so the
        // user can dismiss the progress dialog during the fetch.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

//Back button...
        db_back = rootView.findViewById(R.id.db_back);
        db_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // The exit flag is written before the home page replaces this fragment; any
                    // exception here is swallowed and the user stays on this screen.
                    session.createDLMExitSession(false);
                    loadfragment1(new DLM_HomePage());

                } catch (Exception e) {
                }
            }
        });

        tb_lay1 = rootView.findViewById(R.id.tb_lay1);
        tb_lay1.setVisibility(View.VISIBLE);

        tb_tv1 = rootView.findViewById(R.id.tb_tv1);
        tb_tv1.setTypeface(customfont);
        tb_tv1.setText("E-Book");

        getUserDetails();
        // setEbook must run before showEbook, which uses layEB1, layEB2 and recyclerViewEB and
        // would hit null views otherwise. showEbook paints the cached session list right away, so
        // the screen is filled even before or without a network reply.
        setEbook();
        showEbook();

        //Get Ebook list from server....
        if (CheckNetwork.isInternetAvailable(getActivity())) {
            new GetEbook().execute();
        } else {
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundResource(R.color.dgrey);
            snackbar.show();
        }

        return rootView;
    }

    /**
     * Replaces whatever is in dlm_frame with the given fragment, using slide animations. No
     * back-stack entry is added, so the system back button does not return here.
     */
    private void loadfragment1(Fragment fragment) {

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in2, R.anim.slide_out2);
        fragmentTransaction.replace(R.id.dlm_frame, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Dismisses the progress dialog if the fragment dies mid-request, so the dialog does not
     * outlive the window it belongs to.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    //Set Ebook list....
    private void setEbook() {

        eb_lay = rootView.findViewById(R.id.eb_lay);

        layEB1 = rootView.findViewById(R.id.layEB1);
        layEB2 = rootView.findViewById(R.id.layEB2);

        tvEB = rootView.findViewById(R.id.tvEB);
        tvEB.setTypeface(customfont);

        recyclerViewEB = rootView.findViewById(R.id.recyclerViewEB);
        recyclerViewEB.setHasFixedSize(true);
        lmanagerEB = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerViewEB.setLayoutManager(lmanagerEB);

    }

    //get user details...
    private void getUserDetails() {
        try {
            String profile_save = session.getLoginSession().get("login");
            Gson gson = new Gson();
            ArrayList<String> alUserData = gson.fromJson(profile_save, ArrayList.class);
            JSONArray jArrayUserdata = new JSONArray(alUserData);
            JSONObject jObjUserdata = jArrayUserdata.getJSONObject(0);
            id = jObjUserdata.getString("id");
            student_id = jObjUserdata.getString("student_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //Get & Load E-book list from server....
    private void loadEbook(String loadebook) {
        try {

            ArrayList<HashMap<String, String>> details = new ArrayList<>();
            JSONObject object = new JSONObject(loadebook);
            JSONArray jArrayRes = object.getJSONArray("result");

            String course_code_id, criteria_name, book_id, book_name, criteria_name1, book_name1;

            for (int i = 0; i < jArrayRes.length(); i++) {
                JSONObject jObjRes = jArrayRes.getJSONObject(i);

                course_code_id = jObjRes.getString("course_code_id");
                criteria_name = jObjRes.getString("criteria_name");
                book_id = jObjRes.getString("book_id");
                book_name = jObjRes.getString("book_name");

                criteria_name1 = URLDecoder.decode(criteria_name, "utf-8");
                book_name1 = URLDecoder.decode(book_name, "utf-8");

                HashMap<String, String> ebd1 = new HashMap<>();
                ebd1.put("course_code_id", course_code_id);
                ebd1.put("criteria_name", criteria_name1);
                ebd1.put("book_id", book_id);
                ebd1.put("book_name", book_name1);

                details.add(ebd1);
            }

            Gson gson = new Gson();
            String json = gson.toJson(details);
            // Overwrites the cached list under the session; showEbook reads it back as key "eb".
            session.createDLMEbookSession(json);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    //show E-book list....
    private void showEbook() {

        try {
            ArrayList<HashMap<String, String>> listEbook = new ArrayList<>();
            Gson gson = new Gson();
            String ebookJson = session.getDLMEbookSession().get("eb");
            ArrayList<String> alEbookData = gson.fromJson(ebookJson, ArrayList.class);

            // Guards the Gson result, which is null when nothing usable is stored.
            if (alEbookData != null && !alEbookData.isEmpty()) {

                JSONArray jArrayEbook = new JSONArray(alEbookData);
                // The index runs over alEbookData, and jArrayEbook is built from it, so both have
                // the same length.
                for (int j = 0; j < alEbookData.size(); j++) {
                    JSONObject jObjEbook = jArrayEbook.getJSONObject(j);

                    String course_code_id = jObjEbook.getString("course_code_id");
                    String criteria_name = jObjEbook.getString("criteria_name");
                    String book_id = jObjEbook.getString("book_id");
                    String book_name = jObjEbook.getString("book_name");

                    HashMap<String, String> ebd = new HashMap<>();
                    ebd.put("course_code_id", course_code_id);
                    ebd.put("criteria_name", criteria_name);
                    ebd.put("book_id", book_id);
                    ebd.put("book_name", book_name);

                    listEbook.add(ebd);
                }

            }

            if (!listEbook.isEmpty()) {
                layEB1.setVisibility(View.VISIBLE);
                layEB2.setVisibility(View.GONE);

                // Drop duplicate entries
                HashSet hs = new LinkedHashSet();
                // HashMap equality compares contents, so only entries whose four fields all match
                // collapse into one. LinkedHashSet keeps the first of each in insertion order, so
                // the list stays in the server order.
                hs.addAll(listEbook);
                listEbook.clear();
                listEbook.addAll(hs);

                adapterEB = new RLVEB(getActivity(), listEbook);
                recyclerViewEB.setAdapter(adapterEB);
                adapterEB.notifyDataSetChanged();

            } else {
                layEB1.setVisibility(View.GONE);
                layEB2.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //Get ebook List from server....
    class GetEbook extends AsyncTask<String, Void, String> {

        RequestHandler rh = new RequestHandler();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Rebuilds the dialog only if it is missing. onCreateView normally creates it first,
            // so usually only the cancel flags change here.
            if (dialog == null) {
                dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.progressbar);
            }
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            HashMap<String, String> data = new HashMap<>();
            data.put("id", id);
            data.put("student_id", student_id);

            // RequestHandler sends id and student_id to URL.EBOOK_URL, and its returned string
            // goes to onPostExecute as the result.
            return rh.sendPostRequest(URL.EBOOK_URL, data);
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            try {
                if (result != null && result.length() > 0) {
                    JSONObject object = new JSONObject(result);
                    String response = object.getString("response");
                    // The check is a substring match on the "response" value. Replies matching
                    // neither "Success" nor "Empty", null or empty results, and unparsable JSON
                    // all leave the session untouched.
                    if (response.contains("Success")) {
                        loadEbook(result);
                    } else if (response.contains("Empty")) {
                        // Clears the cached list so that showEbook switches to the empty-state
                        // layout.
                        session.createDLMEbookSession("");
                    }
                }
            } catch (JSONException e) {
            }
            // Runs on every outcome, so the screen always reflects the current session contents
            // after the request.
            showEbook();
        }
    }

    //>>>>>Ebook<<<<<//
    private class RLVEB extends RecyclerView.Adapter<RLVEB.ViewHolder> {

        Context context;
        ArrayList<HashMap<String, String>> alNameA = new ArrayList<>();

        public class ViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout lay;
            public TextView tv1, tv2;

            public ViewHolder(View itemView) {
                super(itemView);
                // These holders never go back to the recycled pool, so RecyclerView creates a
                // fresh row view instead of reusing one.
                setIsRecyclable(false);
                lay = itemView.findViewById(R.id.lay);
                tv1 = itemView.findViewById(R.id.tv1);
                tv2 = itemView.findViewById(R.id.tv2);
            }
        }

        public RLVEB(Context context, ArrayList<HashMap<String, String>> alNameArray) {
            this.context = context;
            // The list is kept by reference, so getItemCount and binding see the same instance
            // that showEbook built.
            this.alNameA = alNameArray;

        }

        @Override
        public RLVEB.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_ebook, parent, false);
            return new RLVEB.ViewHolder(view);

        }

        @Override
        public void onBindViewHolder(RLVEB.ViewHolder holder, int position) {

            // The values are captured as finals so the click listener uses this row's ids even
            // after the position changes.
            final String
                    course_code_id = alNameA.get(position).get("course_code_id"),
                    book_id = alNameA.get(position).get("book_id"),
                    criteria_name = alNameA.get(position).get("criteria_name"),
                    book_name = alNameA.get(position).get("book_name");

            holder.tv1.setText(book_name);
            holder.tv2.setText(criteria_name);

            holder.lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        // Opens the book only when both ids are non-empty and not "0". For
                        // example, course "12" with book "0" shows "File Not Found" instead.
                        if (course_code_id.length() > 0 && book_id.length() > 0 && !course_code_id.equals("0") && !book_id.equals("0")) {
                            Intent i_ebook = new Intent(getActivity(), PDFEbook.class);
                            // The extra key is "course_id", although the map key is
                            // "course_code_id".
                            i_ebook.putExtra("course_id", course_code_id);
                            i_ebook.putExtra("book_id", book_id);
                            startActivity(i_ebook);
                            getActivity().overridePendingTransition(R.anim.slide_in1, R.anim.slide_out1);
                        } else {

                            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "File Not Found", Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundResource(R.color.dgrey);
                            snackbar.show();
                        }

                    } catch (Exception e) {
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the deduplicated list passed in by showEbook.
            return alNameA.size();
        }
    }
    //>>>>>Ebook<<<<<//

}
