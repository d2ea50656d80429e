/*
 * Lists the signed-in student's interview-question PDFs inside a host activity's frame, using the
 * session as a cache between server fetches. On creation it reads the stored login record, binds
 * the list views, draws whatever list the session already holds, and then, if online, posts the
 * student's id and student_id to the server. A successful reply is flattened into a list of maps,
 * written back to the session as JSON, and the list is redrawn from that session copy, so the
 * screen only ever renders the cached list. Tapping a row opens the file in an in-app viewer.
 * Tapping its icon opens a local copy, or downloads one first after storage permissions are
 * granted.
 */
package www.livewireindia.com.livewire.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.livewireindia.com.livewire.R;
import www.livewireindia.com.livewire.activities.ViewPDF;
import www.livewireindia.com.livewire.helpers.CheckNetwork;
import www.livewireindia.com.livewire.helpers.RequestHandler;
import www.livewireindia.com.livewire.helpers.SessionManager;

public class DLM_Interview_Questions extends Fragment {

    /**
     * Root view inflated once in onCreateView; setInterviewQ and showInterviewQ find their views
     * through it, so they can only run after inflation.
     */
    View v;
    /**
     * Shared spinner dialog. It is built non-cancelable in onCreateView, made cancelable by
     * GetInterviewQ before each fetch, and dismissed in onDestroy if still showing so its window
     * does not outlive the fragment.
     */
    Dialog dialog;
    Typeface customfont;

    /**
     * Filled from the first entry of the stored login list by getUserDetails; id and student_id go
     * into the fetch request, and student_id also prefixes each saved PDF's name.
     */
    String id, membership_id, student_id, salutation, salutation1, name, dob, qualification, f_s_name, upload_image, upload_image_status, house_no,
            street, city, district, district_name, state, state_name, pincode, std_code, landline, landline1,
            mobile, email, student_type;

    SessionManager session;
    /**
     * layIQ1 wraps the list and layIQ2 is the empty-state view; showInterviewQ makes exactly one
     * of them visible.
     */
    LinearLayout layIQ1, layIQ2, db_back, iq_lay;
    TextView tvIQ, tb_tv1;

    LinearLayout tb_lay1;

    RecyclerView recyclerViewIQ;
    RecyclerView.Adapter adapterIQ;
    RecyclerView.LayoutManager lmanagerIQ;

    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult; the value only
     * has to agree between those two places.
     */
    private static final int PERMISSION_REQUEST_CODE = 111;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        v = inflater.inflate(R.layout.fragment_dlm__interview__questions, container, false);

        session = new SessionManager(getActivity());

        customfont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");

        // A title-less dialog with a transparent window and the progressbar layout, so only the
        // spinner is drawn over the screen.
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
                // Clears the exit flag in the session and swaps the home page into the frame; any
                // exception is dropped, leaving the user on this screen.
                try {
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
        tb_tv1.setText("Interview Questions");

        // Order matters here. getUserDetails must set id and student_id before GetInterviewQ reads
        // them on its background thread, and setInterviewQ must bind layIQ1, layIQ2 and
        // recyclerViewIQ before showInterviewQ uses them. Drawing from the cache first lets the
        // last fetched list appear at once, even offline.
        getUserDetails();

        setInterviewQ();

        showInterviewQ();

        // Offline, no request is sent; the cached list or the empty state stays on screen and a
        // snackbar explains why.
        if (CheckNetwork.isInternetAvailable(getActivity())) //returns true if internet available
        {
            new GetInterviewQ().execute();
        } else {
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundResource(R.color.dgrey);
            snackbar.show();
        }

        return v;
    }

    /**
     * The login session holds a JSON array. Gson parses it with the raw ArrayList type into a list
     * of maps, and JSONArray wraps each map as a JSONObject so element 0 can be read by key.
     * getString throws JSONException on the first missing key. That exception is caught after the
     * earlier fields are set, so a record without "dob" leaves dob and every field after it null.
     */
    private void getUserDetails(){
        try {
            Gson gson = new Gson();
            String jsonLogin = session.getLoginSession().get("login");
            ArrayList<HashMap<String, String>> alLogin = gson.fromJson(jsonLogin, ArrayList.class);
            JSONArray jsonArray = new JSONArray(alLogin);

            JSONObject c = jsonArray.getJSONObject(0);
            id = c.getString("id");

            salutation1 = c.getString("salutation1");
            salutation = c.getString("salutation");
            name = c.getString("name");
            student_id = c.getString("student_id");
            dob = c.getString("dob");
            qualification = c.getString("qualification");
            f_s_name = c.getString("f_s_name");
            upload_image = c.getString("upload_image");
            upload_image_status = c.getString("upload_image_status");
            house_no = c.getString("house_no");
            street = c.getString("street");
            city = c.getString("city");
            district = c.getString("district");
            district_name = c.getString("district_name");
            state = c.getString("state");
            state_name = c.getString("state_name");
            pincode = c.getString("pincode");
            std_code = c.getString("std_code");
            landline = c.getString("landline1");
            landline1 = c.getString("landline");
            mobile = c.getString("mobile");
            email = c.getString("email");
            student_type = c.getString("student_type");
            membership_id = c.getString("membership_id");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces whatever is in dlm_frame without adding a back-stack entry, so the system back
     * button will not return to this fragment.
     */
    private void loadfragment1(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in2, R.anim.slide_out2);
        transaction.replace(R.id.dlm_frame, fragment);
        transaction.commit();
    }

    @Override
    public void onDestroy() {
        // Dismissing the spinner here keeps it from leaking if a fetch is still running when the
        // fragment goes away.
        super.onDestroy();
        if (dialog != null) {
            if (dialog.isShowing())
                dialog.dismiss();
        }
    }

    //*****my interviewq*****//
    class GetInterviewQ extends AsyncTask<String, Void, String> {
        /**
         * One RequestHandler per task; a new GetInterviewQ is created for every fetch because an
         * AsyncTask instance can only execute once.
         */
        RequestHandler rh = new RequestHandler();

        @Override
        protected String doInBackground(String... arg0) {
            // Both values come from getUserDetails; if it failed before reaching them, they are
            // sent as null.
            HashMap<String, String> data = new HashMap<>();

            data.put("id", id);
            data.put("student_id", student_id);

            return rh.sendPostRequest(www.livewireindia.com.livewire.helpers.URL.DLMINTERVIEWQ_URL, data);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Falls back to building the spinner if the field is null; the cancel settings below
            // apply either way.
            if (dialog == null) {
                dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.progressbar);
            }
            // Back or an outside tap may close the spinner during the fetch; that does not cancel
            // the task, whose onPostExecute still runs and redraws the list.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            super.onPostExecute(jsonStr);
            if (dialog != null)
                if (dialog.isShowing())
                    dialog.dismiss();

            try {
                // "response" containing "Success" replaces the cache from "result", and "Empty"
                // clears it to an empty string. Any other value, a null or empty reply, or
                // malformed JSON leaves the cache untouched. Example: {"response":"Empty"} stores
                // "", Gson then reads "" as null, and showInterviewQ shows layIQ2.
                if (jsonStr != null && jsonStr.length() > 0) {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    String data = jsonObj.getString("response");

                    if (data.contains("Success")) {
                        loadInterviewQ(jsonStr);
                    } else if (data.contains("Empty")) {
                        session.createDLMInterviewqSession("");
                    }
                }
            } catch (final JSONException e) {
            }
            // Runs on every outcome, so the screen always matches the session cache after a fetch.
            showInterviewQ();
        }
    }

    //*****set my interviewq*****//
    private void setInterviewQ() {
        iq_lay = v.findViewById(R.id.iq_lay);
        layIQ1 = v.findViewById(R.id.layIQ1);
        layIQ2 = v.findViewById(R.id.layIQ2);
        tvIQ = v.findViewById(R.id.tvIQ);
        tvIQ.setTypeface(customfont);

        // Fixed size is set because adapter swaps do not change the RecyclerView's own bounds; the
        // layout is a vertical, non-reversed list.
        recyclerViewIQ = v.findViewById(R.id.recyclerViewIQ);
        recyclerViewIQ.setHasFixedSize(true);
        lmanagerIQ = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerViewIQ.setLayoutManager(lmanagerIQ);
    }

    //*****load my interviewq*****//
    private void loadInterviewQ(String jsonStr){
        // Each item needs all five keys. getString throws on a missing one and the catch below
        // skips the session write, so one bad item discards the whole update. getString also
        // coerces numbers, so an iq_id of 12 is stored as "12".
        try {
            ArrayList<HashMap<String, String>> alNameIQ = new ArrayList<>();
            JSONObject jobObj = new JSONObject(jsonStr);
            JSONArray jsonArray = jobObj.getJSONArray("result");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject c = jsonArray.getJSONObject(i);

                String iq_id = c.getString("iq_id");
                String job_title = c.getString("job_title");
                String file_name = c.getString("file_name");
                String file_name1 = c.getString("file_name1");
                String date = c.getString("date");

                // Titles arrive URL-encoded and are decoded as UTF-8 before caching, e.g.
                // "Java%20Developer" becomes "Java Developer", and a "+" becomes a space.
                job_title = URLDecoder.decode(job_title, "utf-8");

                HashMap<String, String> h = new HashMap<>();
                h.put("iq_id", iq_id);
                h.put("job_title", job_title);
                h.put("file_name", file_name);
                h.put("file_name1", file_name1);
                h.put("date", date);
                alNameIQ.add(h);
            }
            // Stored as a JSON array of string maps, the same shape showInterviewQ reads back.
            Gson gson = new Gson();
            String json = gson.toJson(alNameIQ);
            session.createDLMInterviewqSession(json);
        } catch (final JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    //*****show my interviewq*****//
    private void showInterviewQ(){
        // Rebuilds a fresh list holding only the five known keys and installs a new adapter each
        // call instead of updating the old one. A missing or empty cache parses to null, which
        // leaves the list empty and shows layIQ2. A cached entry lacking a key throws before the
        // visibility branch, so the views stay as they were.
        try {
            ArrayList<HashMap<String, String>> alNameIQ = new ArrayList<>();
            Gson gson = new Gson();
            String json = session.getDLMInterviewqSession().get("dlm_iq");
            ArrayList<HashMap<String, String>> alIQ = gson.fromJson(json, ArrayList.class);

            if(alIQ != null && !alIQ.isEmpty()) {
                JSONArray jsonArrayIQ = new JSONArray(alIQ);
                for (int j = 0; j < alIQ.size(); j++) {
                    JSONObject h = jsonArrayIQ.getJSONObject(j);
                    String iq_id = h.getString("iq_id");
                    String job_title = h.getString("job_title");
                    String file_name = h.getString("file_name");
                    String file_name1 = h.getString("file_name1");
                    String date = h.getString("date");

                    HashMap<String, String> map = new HashMap<>();
                    map.put("iq_id", iq_id);
                    map.put("job_title", job_title);
                    map.put("file_name", file_name);
                    map.put("file_name1", file_name1);
                    map.put("date", date);
                    alNameIQ.add(map);
                }
            }

            if(!alNameIQ.isEmpty()) {
                layIQ1.setVisibility(View.VISIBLE);
                layIQ2.setVisibility(View.GONE);
                adapterIQ = new RLVIQ(getActivity(), alNameIQ);
                recyclerViewIQ.setAdapter(adapterIQ);
                adapterIQ.notifyDataSetChanged();
            } else {
                layIQ1.setVisibility(View.GONE);
                layIQ2.setVisibility(View.VISIBLE);
            }
        } catch (final JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Inner (non-static) class so rows can use the fragment's customfont, student_id and helper
     * methods; it keeps the list it is given by reference.
     */
    private class RLVIQ extends RecyclerView.Adapter<RLVIQ.ViewHolder> {
        ArrayList<HashMap<String, String>> alNameA;
        Context context;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout lay;
            public ImageView img;
            public TextView tv1, tv2;

            public ViewHolder(View v) {
                super(v);
                // Rows are never returned to the recycle pool, so each bind gets its own holder
                // and no listener or colour is carried over from another position.
                setIsRecyclable(false);
                lay = v.findViewById(R.id.lay);
                img = v.findViewById(R.id.img);
                tv1 = v.findViewById(R.id.tv1);
                tv1.setTypeface(customfont);
                tv2 = v.findViewById(R.id.tv2);
                tv2.setTypeface(customfont);
            }
        }

        public RLVIQ(Context context, ArrayList<HashMap<String, String>> alNameA) {
            this.context = context;
            this.alNameA = alNameA;
        }

        @Override
        public RLVIQ.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_interview_questions, parent, false);
            return new RLVIQ.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RLVIQ.ViewHolder holder, int position) {
            final String iq_id = alNameA.get(position).get("iq_id");
            final String job_title = alNameA.get(position).get("job_title");
            final String file_name = alNameA.get(position).get("file_name");
            final String file_name1 = alNameA.get(position).get("file_name1");
            final String date = alNameA.get(position).get("date");
            // Local name for the PDF, e.g. student_id "S12" and iq_id "7" give "S12_IQ_7.pdf". It
            // is the download target, the key for finding a saved copy and the name handed to
            // ViewPDF. file_name1 is the address that is downloaded or viewed, while file_name
            // only decides whether a file exists.
            final String fileName = student_id + "_IQ_" + iq_id + ".pdf";

            holder.tv1.setText(job_title);
            holder.tv2.setText(date);

            // Alternating title colours: position 0 is blue, 1 red, 2 blue, and so on.
            if(position%2 == 1) {
                holder.tv1.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
            } else {
                holder.tv1.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
            }

            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A file_name shorter than two characters counts as no file.
                        if (file_name.length() > 1) {
                            // Without both storage permissions the request is made and this tap
                            // ends; after granting, the user taps again. Online, an existing local
                            // copy is opened, otherwise the file is downloaded. Offline, a
                            // snackbar appears and setOffline still opens a local copy if one
                            // exists.
                            if (checkPermissions()) {
                                if (CheckNetwork.isInternetAvailable(getActivity())) //returns true if internet available
                                {
                                    File sdCard = Environment.getExternalStorageDirectory();
                                    File dir = new File(sdCard.getAbsolutePath() + "/LIVEWIRE/" + fileName);
                                    if (dir.exists()) {
                                        openpdf(dir);
                                    } else {
                                        downloadiq(file_name1, fileName);
                                    }
                                } else {
                                    Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
                                    snackbar.getView().setBackgroundResource(R.color.dgrey);
                                    snackbar.show();
                                    setOffline(fileName);
                                }
                            } else {
                                requestPermission();
                            }
                        } else {
                            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "File Not Found", Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundResource(R.color.dgrey);
                            snackbar.show();
                        }
                    } catch (Exception e) {
                    }
                }
            });

            // A row tap skips local storage and permissions and passes the local name and the
            // remote path straight to ViewPDF.
            holder.lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (file_name.length() > 1) {
                            Intent intent = new Intent(getActivity(), ViewPDF.class);
                            intent.putExtra("file_name", fileName);
                            intent.putExtra("file_path", file_name1);
                            startActivity(intent);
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
            return alNameA.size();
        }
    }

    //check runtime permission android 6.0 && above
    private boolean checkPermissions() {
        // True only when both read and write external storage are granted; either one missing
        // sends the icon tap to requestPermission.
        int result1 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result1 == PackageManager.PERMISSION_GRANTED &&
                result2 == PackageManager.PERMISSION_GRANTED;
    }

    //request runtime permission
    private void requestPermission() {
        // Fragment.requestPermissions sends the outcome back to this fragment's
        // onRequestPermissionsResult, not to the activity's.
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    //handle user permission allow or deny
    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        // Only reports the outcome and does not resume the tapped download. Index 0 is read and
        // index 1 is write, matching the order in requestPermission. On denial it explains and
        // offers to ask again, but only while the system still reports that a rationale should be
        // shown; after "don't ask again" that returns false and nothing more happens.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    boolean readStorageAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writeStorageAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (readStorageAccepted && writeStorageAccepted) {
                        if (CheckNetwork.isInternetAvailable(getActivity())) //returns true if internet available
                        {
                            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Permissions Granted.", Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundResource(R.color.dgrey);
                            snackbar.show();
                        } else {
                            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundResource(R.color.dgrey);
                            snackbar.show();
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Permissions Denied.", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundResource(R.color.dgrey);
                        snackbar.show();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                showMessageOKCancel("You need to allow access to the permission.",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                            PERMISSION_REQUEST_CODE);
                                                }
                                            }
                                        });
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Ok runs the given listener; Cancel has no listener and just closes the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("Ok", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    //*****download and open pdf files*****//
    private void downloadiq(String url, String name) {
        // Horizontal progress bar from 0 to 100 that back cannot dismiss; it closes only in
        // onPostExecute.
        final ProgressDialog mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage("Downloading file");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);

        class PDFDownloadFileFromURL extends AsyncTask<String, Integer, String> {
            /**
             * The file name is captured once so onPostExecute can find the same file that
             * doInBackground wrote.
             */
            final String fName = name;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mProgressDialog.show();
            }

            @Override
            protected String doInBackground(String... f_url) {
                try {
                    URL url = new URL(f_url[0]);
                    URLConnection connection = url.openConnection();
                    // getContentLength returns -1 when the server sends no length; the array
                    // allocation below then throws, which ends in the failure message.
                    int length = connection.getContentLength();

                    DataInputStream stream = new DataInputStream(url.openStream());

                    // The whole body is read into a buffer of exactly the reported size; readFully
                    // throws EOFException if fewer bytes arrive, which also ends in failure.
                    byte[] buffer = new byte[length];
                    stream.readFully(buffer);
                    stream.close();

                    // pdfgetOutputFile returns null when the folder cannot be made; opening a
                    // stream on null throws, and the catch turns that into a failed download.
                    File file = pdfgetOutputFile(fName);
                    DataOutputStream fos = new DataOutputStream(new FileOutputStream(file));
                    fos.write(buffer);
                    fos.flush();
                    fos.close();

                    // The file is then rewritten from the connection's own stream, reusing the
                    // same buffer, while progress is published as a percentage of the reported
                    // length. For example, a length of 2,000,000 with 500,000 bytes written gives
                    // 25.
                    long total = 0;
                    InputStream input = connection.getInputStream();
                    OutputStream output = new FileOutputStream(file);

                    while (true) {
                        int count = input.read(buffer);
                        // A zero-length buffer (the server reported no bytes) reads 0 each time.
                        if (count <= 0)
                            break;
                        if (isCancelled()) {
                            input.close();
                            return null;
                        }
                        total += count;
                        // The length check keeps a zero length from causing a division by zero.
                        if (length > 0)
                            publishProgress((int) (total * 100 / length));
                        output.write(buffer, 0, count);
                    }
                    output.close();
                    input.close();
                    // A returned name means success; every exception falls through to null.
                    return fName;
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate(progress);
                mProgressDialog.setProgress(progress[0]);
            }

            @Override
            protected void onPostExecute(String saved) {
                // getActivity() is null once the fragment is detached, and the snackbar and open
                // steps below need it, so the method stops here.
                if (getActivity() == null) {
                    return;
                }
                // doInBackground returns the file's name once it is written, and null when the
                // download failed.
                mProgressDialog.dismiss();
                if (saved == null) {
                    Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Download failed. Please try again", Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundResource(R.color.dgrey);
                    snackbar.show();
                    return;
                }
                Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "File Saved", Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundResource(R.color.dgrey);
                snackbar.show();
                // Rebuilds the path from the same name, so it points at the file just written.
                File file = pdfgetOutputFile(fName);
                openpdf(file);
            }
        }

        new PDFDownloadFileFromURL().execute(url);
    }

    private File pdfgetOutputFile(String fName) {
        // Creates the folder on external storage if it is missing and returns null only when that
        // fails; the file itself is not created here.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/LIVEWIRE");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + fName);
        return mediaFile;
    }

    private void openpdf(File pdfFile) {
        // Builds a file Uri and asks any installed app to view it as a PDF. With no such app,
        // ActivityNotFoundException shows a snackbar; any other exception is dropped silently.
        Uri path = Uri.fromFile(pdfFile);
        try {
            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
            pdfIntent.setDataAndType(path, "application/pdf");
            pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().startActivity(pdfIntent);
        } catch (ActivityNotFoundException e) {
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "PDF Reader not installed", Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundResource(R.color.dgrey);
            snackbar.show();
        } catch (Exception e) {
        }
    }

    //*****offline download and open pdf files*****//
    private void setOffline(String folderName){
        // Opens the saved copy from the same path the icon handler checks, or reports File Not
        // Found; it never downloads.
        try {
            File sdCard = Environment.getExternalStorageDirectory();
            File dir = new File(sdCard.getAbsolutePath() + "/LIVEWIRE/" + folderName);
            if(dir.exists()){
                openpdf(dir);
            } else {
                Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "File Not Found", Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundResource(R.color.dgrey);
                snackbar.show();
            }
        } catch (Exception e) {}
    }
}
