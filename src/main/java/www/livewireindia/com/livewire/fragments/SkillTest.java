/*
 * Shows a student's skill-test results and lets the student apply for a certificate or open a
 * bundled FAQ PDF. On creation it reads the login record from the session, binds the views, draws
 * whatever results are already cached in the session, and then, when online, fetches fresh results
 * in the background. The fetch writes its outcome back into the session and showSkill redraws from
 * that cache, so the session is the only source the list is drawn from. Two buttons open a
 * confirmation dialog that posts a request to the server. A third copies a PDF from assets to
 * external storage after storage permissions are granted, then opens it in a viewer activity.
 */
package www.livewireindia.com.livewire.fragments;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.livewireindia.com.livewire.R;
import www.livewireindia.com.livewire.activities.PDFView;
import www.livewireindia.com.livewire.helpers.CheckNetwork;
import www.livewireindia.com.livewire.helpers.RequestHandler;
import www.livewireindia.com.livewire.helpers.URL;
import www.livewireindia.com.livewire.helpers.SessionManager;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class SkillTest extends Fragment {

    /**
     * Profile values filled by getUserDetails from the login session. id, student_id, name and
     * student_type are later sent in requests, and student_type also picks the home page shown on
     * back.
     */
    String id, upload_image, salutation1, salutation, name, dob, qualification, f_s_name, student_id, upload_image_status;
    String house_no, street, city, district, state, pincode, std_code, landline, landline1, mobile, email, student_type, membership_id;
    String state_name, district_name;
    SessionManager session;
    LinearLayout skill_lay, layskill1, layskill2;
    Button btnSkill1, btnSkill2,btnSkill3;
    TextView tv1, tv2, tv3, tv4, tv5, tv6,tv;
    /**
     * A new adapter is created each time showSkill finds at least one result.
     */
    RecyclerView.Adapter adapterSkill;
    RecyclerView recyclerViewSkill;
    RecyclerView.LayoutManager lmanagerSkill;

    /**
     * Shared progress dialog. It is built non-cancelable in onCreateView, but GetSkill makes it
     * cancelable before showing it, and onDestroy dismisses it if it is still up.
     */
    Dialog dialog;
    /**
     * Matched in onRequestPermissionsResult so only the storage request made here is handled
     * there.
     */
    private static final int PERMISSION_REQUEST_CODE = 111;
    /**
     * Root view of the fragment layout. setSkillFragment looks up its children from it, so it must
     * be assigned first.
     */
    View v;
    /**
     * Loaded once and applied to every text view here, including adapter rows and the confirmation
     * dialog.
     */
    Typeface customfont;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated before any other step because setSkillFragment and showSkill find their views
        // through v.
        v = inflater.inflate(R.layout.fragment_skill_test, container, false);
        session = new SessionManager(getActivity());
        customfont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");

        // The progress dialog is created up front, so GetSkill's onPreExecute finds it non-null
        // and reuses it.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressbar);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // These views belong to the host activity's toolbar, not to this fragment's layout. The
        // fragment hides the logo and shows its own back control.
        final LinearLayout db_logo = getActivity().findViewById(R.id.db_logo);
        db_logo.setVisibility(View.GONE);

        final LinearLayout db_back = getActivity().findViewById(R.id.db_back);
        db_back.setVisibility(View.VISIBLE);
        db_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    session.createExitSession(false);
                    // student_type comes from getUserDetails. If it is null, equals throws and the
                    // catch swallows it. If it is any value other than 1, 2 or 3, no fragment is
                    // loaded.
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

        LinearLayout tb_lay1 = getActivity().findViewById(R.id.tb_lay1);
        tb_lay1.setVisibility(View.VISIBLE);

        LinearLayout tb_lay2 = getActivity().findViewById(R.id.tb_lay2);
        tb_lay2.setVisibility(View.GONE);

        TextView tb_tv1 = getActivity().findViewById(R.id.tb_tv1);
        tb_tv1.setTypeface(customfont);
        tb_tv1.setText("Global Competency Certification");

        // Order matters here. The profile must be read first because GetSkill sends id and
        // student_id. The views must be bound before showSkill writes into them. Cached results
        // appear at once, before the network refresh.
        getUserDetails();
        setSkillFragment();
        showSkill();

        if (CheckNetwork.isInternetAvailable(getActivity())) {
            new GetSkill().execute();
        } else {
            // When offline only the cached results stay visible, and no fetch is started.
            Snackbar snackbar = Snackbar
                    .make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            sbView.setBackgroundResource(R.color.dgrey);
            snackbar.show();
        }
        return v;
    }

    /**
     * The login session holds a JSON array string. Gson parses it into an ArrayList of maps, which
     * is wrapped in a JSONArray to read its first element. If a key is missing, getString throws
     * JSONException, which is caught. Fields read before that key keep their values, and the rest
     * stay null.
     */
    private void getUserDetails() {
        try {
            HashMap<String, String> user = session.getLoginSession();
            String output = user.get("login");
            Gson gson = new Gson();
            ArrayList list = gson.fromJson(output, ArrayList.class);
            JSONArray temp = new JSONArray(list);
            JSONObject jObj = temp.getJSONObject(0);
            id = jObj.getString("id");
            salutation1 = jObj.getString("salutation1");
            salutation = jObj.getString("salutation");
            name = jObj.getString("name");
            student_id = jObj.getString("student_id");
            dob = jObj.getString("dob");
            qualification = jObj.getString("qualification");
            f_s_name = jObj.getString("f_s_name");
            upload_image = jObj.getString("upload_image");
            upload_image_status = jObj.getString("upload_image_status");
            house_no = jObj.getString("house_no");
            street = jObj.getString("street");
            city = jObj.getString("city");
            district = jObj.getString("district");
            district_name = jObj.getString("district_name");
            state = jObj.getString("state");
            state_name = jObj.getString("state_name");
            pincode = jObj.getString("pincode");
            std_code = jObj.getString("std_code");
            landline = jObj.getString("landline1");
            landline1 = jObj.getString("landline");
            mobile = jObj.getString("mobile");
            email = jObj.getString("email");
            student_type = jObj.getString("student_type");
            membership_id = jObj.getString("membership_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the content of the host's db_frame container using slide animations. The
     * transaction is not added to the back stack, so system back does not return to this fragment.
     */
    private void loadfragment1(Fragment frag) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in2, R.anim.slide_out2);
        ft.replace(R.id.db_frame, frag);
        ft.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismisses the progress dialog if a fetch is still showing it when the fragment is
        // destroyed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    /**
     * Binds the fragment's views by id from v, applies the font, and wires the three buttons. The
     * list uses a vertical LinearLayoutManager with fixed size.
     */
    private void setSkillFragment() {
        skill_lay = v.findViewById(R.id.skill_lay);
        layskill1 = v.findViewById(R.id.layskill1);
        layskill2 = v.findViewById(R.id.layskill2);

        btnSkill1 = v.findViewById(R.id.btnSkill1);
        btnSkill1.setTypeface(customfont);

        btnSkill2 = v.findViewById(R.id.btnSkill2);
        btnSkill2.setTypeface(customfont);
        btnSkill3 = v.findViewById(R.id.btnSkill3);
        btnSkill3.setTypeface(customfont);

        tv = v.findViewById(R.id.tv);
        tv.setTypeface(customfont);
        tv1 = v.findViewById(R.id.tv1);
        tv1.setTypeface(customfont);
        tv2 = v.findViewById(R.id.tv2);
        tv2.setTypeface(customfont);
        tv3 = v.findViewById(R.id.tv3);
        tv3.setTypeface(customfont);
        tv4 = v.findViewById(R.id.tv4);
        tv4.setTypeface(customfont);
        tv5 = v.findViewById(R.id.tv5);
        tv5.setTypeface(customfont);
        tv6 = v.findViewById(R.id.tv6);
        tv6.setTypeface(customfont);


        recyclerViewSkill = v.findViewById(R.id.recyclerViewSkill);
        recyclerViewSkill.setHasFixedSize(true);
        lmanagerSkill = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerViewSkill.setLayoutManager(lmanagerSkill);

       // btnSkill1 and btnSkill2 both open the same confirmation, with the criteria text "Schedule
       // Skill Test".
       btnSkill1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    sendEmail("Schedule Skill Test");
                } catch (Exception e) {

                }
            }
        });
       btnSkill2.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               try {
                   sendEmail("Schedule Skill Test");
               } catch (Exception e) {

               }
           }
       });
       btnSkill3.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               try {
                   // With both storage permissions held, the PDF opens at once. Otherwise
                   // permissions are requested, and onRequestPermissionsResult opens it if they
                   // are granted.
                   if (checkPermissions()) {
                       openPdf("gcc_faq.pdf");
                   } else {
                       requestPermission();
                   }

               } catch (Exception e) {

               }
           }
       });

    }

    /**
     * Returns true only when both read and write storage are granted. If either is missing, it
     * returns false.
     */
    private boolean checkPermissions() {
        int result_read = ContextCompat.checkSelfPermission(getActivity(), READ_EXTERNAL_STORAGE);
        int result_write = ContextCompat.checkSelfPermission(getActivity(), WRITE_EXTERNAL_STORAGE);
        return result_read == PackageManager.PERMISSION_GRANTED && result_write == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        // Uses the fragment's own requestPermissions, so the result is delivered to this
        // fragment's onRequestPermissionsResult. The order READ then WRITE fixes the grantResults
        // indexes read there.
        requestPermissions(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults array, as when the request is interrupted, is ignored. Index 0 is
        // read storage and index 1 is write storage, following the order in the request.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0) {
            boolean readAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean writeAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            if (readAccepted && writeAccepted) {
                openPdf("gcc_faq.pdf");
            } else {
                Snackbar snackbar = Snackbar
                        .make(getActivity().findViewById(android.R.id.content), "Permissions Denied.", Snackbar.LENGTH_LONG);
                View sbView = snackbar.getView();
                sbView.setBackgroundResource(R.color.dgrey);
                snackbar.show();
                // After a denial, an OK/Cancel dialog offering to ask again is shown only when the
                // system reports that a rationale should be shown for read storage. If the user
                // chose not to be asked again, that check is false and only the snackbar appears.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE)) {
                        showMessageOKCancel("You need to allow access to the permissions to login.", new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.M)
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Builds a plain two-button alert. Cancel has a null listener, so it just closes the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("Ok", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Looks for the PDF in the LEARNHUB folder on external storage, copying it from assets when
     * absent. It then starts PDFView, passing only the file name through the pdfName extra. Any
     * exception is swallowed, so a failed copy or launch shows no message.
     */
    private void openPdf(String pdfname) {
        try {
            // Copy the bundled PDF to external storage on first use
            File file1 = new File(Environment.getExternalStorageDirectory() + "/LEARNHUB/" + pdfname);
            // A file that already exists is reused as is, so the asset is copied only while no
            // file of that name is present.
            if (!file1.exists()) {
                CopyAssetsbrochure(pdfname);
            }

            Intent intent = new Intent(getActivity(), PDFView.class);
            intent.putExtra("pdfName", pdfname);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in1, R.anim.slide_out1);
        } catch (Exception e) {

        }
    }

    /**
     * Creates the LEARNHUB folder if needed, then scans the root of the assets for a
     * case-insensitive name match. It copies the first match under the asset's own name. If no
     * asset matches, nothing is written, and any failure is swallowed.
     */
    private void CopyAssetsbrochure(String pdfname) {
        try {
            File folder1 = new File(Environment.getExternalStorageDirectory() + "/LEARNHUB");
            if (!folder1.exists()) {
                folder1.mkdirs();
            }
            AssetManager assetManager = getActivity().getAssets();
            String[] files = assetManager.list("");
            for (int i = 0; i < files.length; i++) {
                if (files[i].equalsIgnoreCase(pdfname)) {
                    InputStream in = assetManager.open(files[i]);
                    OutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/LEARNHUB" + "/" + files[i]);
                    // The finally block closes both streams even when the copy throws. The break
                    // then stops the scan after the first match.
                    try {
                        copyFile(in, out);
                    } finally {
                        in.close();
                        out.flush();
                        out.close();
                    }
                    break;
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Only the count actually read is written,
     * so the last chunk is not padded. For example, a 2500-byte file is written as 1024, 1024 and
     * then 452 bytes. The caller owns the streams and closes them.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Turns a successful server response into the cached list. Each element of the result array
     * becomes a map of seven fields, and the whole list is saved as JSON in the skill session. It
     * does not touch the UI; showSkill draws from the session afterward. A missing key or bad
     * encoding aborts the method before createSkillSession, so the previous cache is kept.
     */
    private void loadData(String jsonStr) {
        try {
            ArrayList<HashMap<String, String>> myArraySkill = new ArrayList<HashMap<String, String>>();
            JSONObject jObj = new JSONObject(jsonStr);
            JSONArray results = jObj.getJSONArray("result");

            for (int i = 0; i < results.length(); i++) {
                JSONObject c = results.getJSONObject(i);
                String mark = c.getString("mark");
                String average = c.getString("average");
                String grade = c.getString("grade");
                String time = c.getString("time");
                String event_code = c.getString("event_code");
                String center_name = c.getString("center_name");
                String software_name = c.getString("software_name");

                // Only these three text fields are URL-decoded as UTF-8; the numeric and time
                // fields are stored raw. For example, "Data%20Entry" becomes "Data Entry", and a
                // '+' becomes a space. Decoding once here means showSkill reads already-decoded
                // values.
                String decoded_event_code = URLDecoder.decode(event_code, "utf-8");
                String decoded_center_name = URLDecoder.decode(center_name, "utf-8");
                String decoded_software_name = URLDecoder.decode(software_name, "utf-8");

                HashMap<String, String> map = new HashMap<>();
                map.put("mark", mark);
                map.put("average", average);
                map.put("grade", grade);
                map.put("time", time);
                map.put("event_code", decoded_event_code);
                map.put("center_name", decoded_center_name);
                map.put("software_name", decoded_software_name);
                myArraySkill.add(map);
            }

            Gson gson = new Gson();
            String json = gson.toJson(myArraySkill);
            session.createSkillSession(json);

        } catch (final JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the list from the skill session and fills the summary. tv2 gets the test count, tv4
     * the rounded average mark, and tv6 the total against the full score, with each test counted
     * out of 100. Either the results layout or the empty-state layout is shown. A mark that is not
     * a number throws NumberFormatException, which is ignored, so the views keep their previous
     * content.
     */
    private void showSkill() {
        try {
            ArrayList<HashMap<String, String>> myArraySkill = new ArrayList<HashMap<String, String>>();
            HashMap<String, String> skillA = session.getSkillSession();
            String outputSkill = skillA.get("skill");
            Gson gsonS = new Gson();
            ArrayList listSkill = gsonS.fromJson(outputSkill, ArrayList.class);

            // Running sum of all marks, used for both the total and the average.
            float overall = 0.0f;
            // An empty session string, such as the one stored for an Empty response, parses to
            // null through Gson, so the list stays empty and the zero state is shown.
            if (listSkill != null && !listSkill.isEmpty()) {
                JSONArray skillJA = new JSONArray(listSkill);
                for (int i = 0; i < listSkill.size(); i++) {
                    JSONObject c = skillJA.getJSONObject(i);
                    String mark = c.getString("mark");
                    String average = c.getString("average");
                    String grade = c.getString("grade");
                    String time = c.getString("time");
                    String event_code = c.getString("event_code");
                    String center_name = c.getString("center_name");
                    String software_name = c.getString("software_name");

                    float mark_value = Float.parseFloat(mark);
                    overall += mark_value;

                    HashMap<String, String> map = new HashMap<>();
                    map.put("mark", mark);
                    map.put("average", average);
                    map.put("grade", grade);
                    map.put("time", time);
                    map.put("event_code", event_code);
                    map.put("center_name", center_name);
                    map.put("software_name", software_name);
                    myArraySkill.add(map);
                }
            }

            // Worked example with marks 72, 85 and 90. The overall total is 247 and the size is 3.
            // 247/3 = 82.33, formatted as "82". The full score is 300, so tv6 shows "247/300".
            if (!myArraySkill.isEmpty()) {
                int size = myArraySkill.size();
                // The count is made a float so the average is computed by floating division, not
                // integer division.
                float dummy_size = Float.parseFloat(String.valueOf(size));
                String overall_value = String.format("%.0f", overall);
                String dummy_size_value = String.format("%.0f", dummy_size);
                String total_value = String.format("%.0f", overall / dummy_size);
                String full_value = String.valueOf(size * 100);

                tv2.setText(dummy_size_value);
                tv4.setText(total_value);
                tv6.setText(overall_value + "/" + full_value);

                layskill1.setVisibility(View.VISIBLE);
                layskill2.setVisibility(View.GONE);

                adapterSkill = new RLVSkill(getActivity(), myArraySkill);
                recyclerViewSkill.setAdapter(adapterSkill);
                adapterSkill.notifyDataSetChanged();
            } else {
                // No cached results: the summary shows zeros, with "0/100" as the total, and the
                // empty-state layout replaces the list.
                tv2.setText("0");
                tv4.setText("0");
                tv6.setText("0/100");
                layskill1.setVisibility(View.GONE);
                layskill2.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {

        }
    }

    /**
     * Adapter drawing one row per result map built by showSkill. It holds the list it was given
     * and does not copy it.
     */
    private class RLVSkill extends RecyclerView.Adapter<RLVSkill.ViewHolder> {
        Context context;
        ArrayList<HashMap<String, String>> alNameA;

        public RLVSkill(Context context, ArrayList<HashMap<String, String>> alNameA) {
            this.context = context;
            this.alNameA = alNameA;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_skill, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // Every map built by showSkill holds all seven keys, each with a string value read by
            // getString.
            String mark = alNameA.get(position).get("mark").toString();
            String average = alNameA.get(position).get("average").toString();
            String grade = alNameA.get(position).get("grade").toString();
            String time = alNameA.get(position).get("time").toString();
            String event_code = alNameA.get(position).get("event_code").toString();
            String center_name = alNameA.get(position).get("center_name").toString();
            String software_name = alNameA.get(position).get("software_name").toString();

            // Row layout: time, software name with event code in brackets, centre, mark, average
            // and grade. tv3, tv5 and tv7 only get the font here; no text is set on them.
            holder.tv1.setText(time);
            holder.tv2.setText(software_name + " (" + event_code + ")");
            holder.tv9.setText("Centre : " + center_name);
            holder.tv4.setText(mark);
            holder.tv6.setText(average);
            holder.tv8.setText(grade);
        }

        @Override
        public int getItemCount() {
            return alNameA.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout lay, lay1;
            public TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9;

            public ViewHolder(View view) {
                super(view);
                // Marks the holder as not recyclable, so RecyclerView does not reuse this row's
                // views for other positions.
                setIsRecyclable(false);

                lay = view.findViewById(R.id.lay);
                lay1 = view.findViewById(R.id.lay1);

                tv1 = view.findViewById(R.id.tv1);
                tv1.setTypeface(customfont);
                tv2 = view.findViewById(R.id.tv2);
                tv2.setTypeface(customfont);
                tv3 = view.findViewById(R.id.tv3);
                tv3.setTypeface(customfont);
                tv4 = view.findViewById(R.id.tv4);
                tv4.setTypeface(customfont);
                tv5 = view.findViewById(R.id.tv5);
                tv5.setTypeface(customfont);
                tv6 = view.findViewById(R.id.tv6);
                tv6.setTypeface(customfont);
                tv7 = view.findViewById(R.id.tv7);
                tv7.setTypeface(customfont);
                tv8 = view.findViewById(R.id.tv8);
                tv8.setTypeface(customfont);
                tv9 = view.findViewById(R.id.tv9);
                tv9.setTypeface(customfont);
            }
        }
    }

    /**
     * Posts id and student_id to SKILL_URL on a background thread, then updates the session cache
     * and redraws on the main thread. It depends on getUserDetails having run first.
     */
    class GetSkill extends AsyncTask<String, Void, String> {
        RequestHandler rh = new RequestHandler();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (dialog == null) {
                dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.progressbar);
            }
            // For this fetch the spinner is made cancelable, so the user can close it with back or
            // an outside tap while the request keeps running.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            HashMap<String, String> data = new HashMap<>();
            data.put("id", id);
            data.put("student_id", student_id);
            return rh.sendPostRequest(URL.SKILL_URL, data);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            try {
                // Matching is by substring. A response containing "Success" replaces the cache
                // with the parsed results. One containing "Empty" clears the cache to an empty
                // string. Any other response, an empty result, or malformed JSON leaves the
                // previous cache.
                if (result != null && result.length() > 0) {
                    JSONObject jObj = new JSONObject(result);
                    String response = jObj.getString("response");
                    if (response.contains("Success")) {
                        loadData(result);
                    } else if (response.contains("Empty")) {
                        session.createSkillSession("");
                    }
                }
            } catch (JSONException e) {

            }
            // Runs after every fetch, whatever the outcome, so the screen always reflects the
            // session as it stands.
            showSkill();
        }
    }

    /**
     * Checks the network before anything else. When online, it shows a confirmation dialog that
     * only its two buttons can close, because it is non-cancelable. Proceed sends the request and
     * Cancel just closes the dialog. When offline, only a snackbar appears.
     */
    private void sendEmail(final String criteria_name) {
        if (CheckNetwork.isInternetAvailable(getActivity())) {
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
            tv3.setText("Proceed");
            TextView tv4 = dialog_msg.findViewById(R.id.tv4);
            tv4.setTypeface(customfont);
            tv4.setVisibility(View.VISIBLE);
            tv4.setText("Cancel");

            tv1.setText("Apply for GCC");
            tv2.setText("By clicking Proceed, an email will be sent to LEARNHUB for applying for GCC.");

            tv3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The request is started before the confirmation is dismissed, and the
                        // request shows its own progress dialog.
                        requestCertificate(criteria_name);
                        dialog_msg.dismiss();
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
        } else {
            Snackbar snackbar = Snackbar
                    .make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            sbView.setBackgroundResource(R.color.dgrey);
            snackbar.show();
        }

    }

    /**
     * The local dialog shadows the field of the same name, so this request's spinner is separate
     * from the one GetSkill uses. Sends profile fields, the criteria text, and a fixed type of "5"
     * to REQUEST_URL.
     */
    private void requestCertificate(final String criteria_name) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressbar);

        class RequestCertificate extends AsyncTask<String, Void, String> {
            RequestHandler rh = new RequestHandler();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (dialog == null) {
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.progressbar);
                }
                // Non-cancelable, so the spinner stays up until the response arrives.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                HashMap<String, String> data = new HashMap<>();
                data.put("id", id);
                data.put("student_id", student_id);
                data.put("name", name);
                data.put("student_type", student_type);
                data.put("criteria_name", criteria_name);
                data.put("type", "5");
                return rh.sendPostRequest(URL.REQUEST_URL, data);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // When the fragment is no longer attached, getActivity is null. The method returns
                // before any UI work that would need it.
                if (getActivity() == null) {
                    return;
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                try {
                    if (result != null && result.length() > 0) {
                        JSONObject jObj = new JSONObject(result);
                        String response = jObj.getString("response");
                        // A response containing "Success" confirms that the email was sent; any
                        // other response asks the user to try again. A null or empty result, or
                        // malformed JSON, shows nothing.
                        if (response.contains("Success")) {
                            Snackbar snackbar = Snackbar
                                    .make(getActivity().findViewById(android.R.id.content), "Email Sent, We will contact you soon.", Snackbar.LENGTH_LONG);
                            View sbView = snackbar.getView();
                            sbView.setBackgroundResource(R.color.dgrey);
                            snackbar.show();
                        } else {
                            Snackbar snackbar = Snackbar
                                    .make(getActivity().findViewById(android.R.id.content), "Please try again", Snackbar.LENGTH_LONG);
                            View sbView = snackbar.getView();
                            sbView.setBackgroundResource(R.color.dgrey);
                            snackbar.show();
                        }
                    }
                } catch (JSONException e) {

                }
            }
        }
        // The task starts immediately, and each tap on Proceed creates a new task and a new
        // progress dialog.
        new RequestCertificate().execute();
    }

}
