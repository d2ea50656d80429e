/*
 * Shows the signed-in member's technical newsletters as a grid of PDF links inside the host
 * activity's frame, and adjusts the activity's toolbar for this screen. onCreateView reads the
 * profile from the session through getUserDetails. When online, GetNewsLetter posts id, student_id
 * and student_type and hands the list to loadNewsLetter, which stores it in the session as JSON;
 * offline, it goes straight to showNewsLetter. showNewsLetter rebuilds the grid from that stored
 * JSON, newest first, and a tap opens ViewPDF. The permission, download, openpdf and setOffline
 * members save a PDF under a LIVEWIRE folder and offer to open it.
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
import android.content.res.Configuration;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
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
import www.livewireindia.com.livewire.activities.ViewPDF;
import www.livewireindia.com.livewire.helpers.CheckNetwork;
import www.livewireindia.com.livewire.helpers.RequestHandler;
import www.livewireindia.com.livewire.helpers.SessionManager;

/**
 * The profile fields are filled by getUserDetails from the stored login record; only id,
 * student_id and student_type feed the request and back navigation, and student_id also prefixes
 * saved PDF names.
 */
public class NewsLetter extends Fragment {
    View v;
    Typeface customfont;
    SessionManager session;
    /**
     * One progress dialog shared by onCreateView, GetNewsLetter and onDestroy; the fetch shows it
     * and its onPostExecute or onDestroy dismisses it.
     */
    Dialog dialog;
    String id;
    String salutation, salutation1, name, membership_id;
    String student_id;
    String dob;
    String qualification;
    String f_s_name;
    String upload_image;
    String upload_image_status;
    String house_no;
    String street;
    String city;
    String district;
    String district_name;
    String state;
    String state_name;
    String pincode;
    String std_code;
    String landline;
    String landline1;
    String mobile;
    String email;
    /**
     * Selects the home fragment on back ("1", "2" or "3") and is sent with the newsletter request.
     */
    String student_type;

    /**
     * layNews1 wraps the grid and layNews2 the empty state; showNewsLetter keeps exactly one of
     * them visible.
     */
    LinearLayout news_lay, layNews1, layNews2;
    TextView tvNews, tvNews1;

    /**
     * showNewsLetter replaces this adapter with a fresh RLVNews on each call, so it always
     * reflects the latest stored list.
     */
    RecyclerView.Adapter adapterNews;
    RecyclerView.LayoutManager lmanagerNews;
    RecyclerView recyclerViewNews;

    /**
     * Builds the view, rewires the activity toolbar, loads the profile, sets up the grid, then
     * fetches online or shows stored data offline.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        v = inflater.inflate(R.layout.fragment_news_letter, container, false);

        session = new SessionManager(getActivity());
        customfont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        // The dialog cannot be cancelled by back press or outside touch, so the user waits until
        // onPostExecute dismisses it.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressbar);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // These toolbar views belong to the host activity, not this fragment's layout, so the host
        // must contain db_logo, db_back, tb_lay1, tb_lay2 and tb_tv1.
        LinearLayout db_logo = getActivity().findViewById(R.id.db_logo);
        db_logo.setVisibility(View.GONE);

        LinearLayout db_back = getActivity().findViewById(R.id.db_back);
        db_back.setVisibility(View.VISIBLE);

        // Back leaves this screen by replacing it with the home fragment that matches the member
        // type.
        db_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    session.createExitSession(false);
                    // A student_type outside "1" to "3" does nothing; if getUserDetails failed
                    // before setting it, equals throws on null and the empty catch also leaves the
                    // screen unchanged.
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
        tb_tv1.setText("Technical Newsletter");

        // Must run before GetNewsLetter starts, because doInBackground reads id, student_id and
        // student_type from these fields.
        getUserDetails();

        news_lay = v.findViewById(R.id.news_lay);
        layNews1 = v.findViewById(R.id.layNews1);
        layNews2 = v.findViewById(R.id.layNews2);

        tvNews = v.findViewById(R.id.tvNews);
        tvNews.setTypeface(customfont);
        tvNews1 = v.findViewById(R.id.tvNews1);
        tvNews1.setTypeface(customfont);

        recyclerViewNews = v.findViewById(R.id.recyclerViewNews);
        recyclerViewNews.setHasFixedSize(true);
        // Three columns in portrait and four in landscape; the value is fixed when the view is
        // created.
        int cols = 3;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            cols = 4;
        }
        lmanagerNews = new GridLayoutManager(getActivity(), cols);
        recyclerViewNews.setLayoutManager(lmanagerNews);


        // Offline, the stored list is shown at once; online, showNewsLetter runs only after the
        // fetch ends, from GetNewsLetter.onPostExecute.
        if (CheckNetwork.isInternetAvailable(getActivity())) // returns true if internet available
        {
            new GetNewsLetter().execute();
        } else {
            showNewsLetter();

            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            sbView.setBackgroundResource(R.color.dgrey);
            snackbar.show();
        }


        return v;
    }

    /**
     * Fills the profile fields from the session's "login" entry, a JSON array whose first object
     * holds the record. Fields are set one after another, so a missing key throws JSONException
     * and leaves that field and every later one null; for example, a missing "qualification"
     * leaves student_type and membership_id null.
     */
    private void getUserDetails() {
        try {
            HashMap<String, String> user = session.getLoginSession();
            String login_details = user.get("login");
            Gson gson = new Gson();
            // Gson yields a raw list of maps, and the JSONArray constructor wraps each map as a
            // JSONObject so the org.json getters can read it.
            ArrayList arrUserdet = gson.fromJson(login_details, ArrayList.class);
            JSONArray login = new JSONArray(arrUserdet);

            // An absent or empty login list makes this throw, so none of the fields get set.
            JSONObject jsonobj = login.getJSONObject(0);
            id = jsonobj.getString("id");
            salutation1 = jsonobj.getString("salutation1");
            salutation = jsonobj.getString("salutation");
            name = jsonobj.getString("name");
            student_id = jsonobj.getString("student_id");
            dob = jsonobj.getString("dob");
            qualification = jsonobj.getString("qualification");
            f_s_name = jsonobj.getString("f_s_name");
            upload_image = jsonobj.getString("upload_image");
            upload_image_status = jsonobj.getString("upload_image_status");
            house_no = jsonobj.getString("house_no");
            street = jsonobj.getString("street");
            city = jsonobj.getString("city");
            district = jsonobj.getString("district");
            district_name = jsonobj.getString("district_name");
            state = jsonobj.getString("state");
            state_name = jsonobj.getString("state_name");
            pincode = jsonobj.getString("pincode");
            std_code = jsonobj.getString("std_code");
            // landline is read from the "landline1" key and landline1 from the "landline" key.
            landline = jsonobj.getString("landline1");
            landline1 = jsonobj.getString("landline");
            mobile = jsonobj.getString("mobile");
            email = jsonobj.getString("email");
            student_type = jsonobj.getString("student_type");
            membership_id = jsonobj.getString("membership_id");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the db_frame container's content with a slide animation; the transaction is not added
     * to the back stack.
     */
    private void loadfragment1(Fragment fragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in2, R.anim.slide_out2);
        ft.replace(R.id.db_frame, fragment);
        ft.commit();
    }

    /**
     * A dialog still showing when its activity goes away leaks its window, so it is dismissed
     * here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Fetches the newsletter list off the UI thread. Each instance can execute only once, so every
     * fetch needs a new GetNewsLetter.
     */
    class GetNewsLetter extends AsyncTask<String, Void, String> {
        /**
         * Created per task, so each fetch has its own handler.
         */
        RequestHandler rh = new RequestHandler();

        protected void onPreExecute() {
            super.onPreExecute();
            // Rebuilds the progress dialog if none exists; normally onCreateView has already built
            // it.
            if (dialog == null) {
                dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.progressbar);
            }
            dialog.show();
        }

        /**
         * Sends the three profile values as POST fields to the newsletter endpoint and returns the
         * raw response for onPostExecute.
         */
        @Override
        protected String doInBackground(String... strings) {
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("id", id);
            data.put("student_id", student_id);
            data.put("student_type", student_type);
            return rh.sendPostRequest(www.livewireindia.com.livewire.helpers.URL.NEWSLETTER_URL, data);
        }

        /**
         * Parses the reply's "response" text: "Success" stores the list, "Empty" stores an empty
         * string, and any other reply, empty body or malformed JSON leaves the stored list as it
         * was.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            try {
                if (s != null && s.length() > 0) {
                    JSONObject obj = new JSONObject(s);
                    String response = obj.getString("response");
                    // contains rather than equals, so any response text that includes "Success"
                    // counts as success.
                    if (response.contains("Success")) {
                        loadNewsLetter(s);
                    } else if (response.contains("Empty")) {
                        // Gson parses an empty string as null, so showNewsLetter finds no list and
                        // shows the empty state.
                        session.createNewsLetterSession("");
                    }
                }
            } catch (JSONException e) {

            }
            // Runs after every outcome caught above, so a failed fetch still shows the last stored
            // list.
            showNewsLetter();
        }
    }

    /**
     * Turns the server reply into the stored JSON list that showNewsLetter reads.
     */
    private void loadNewsLetter(String result) {
        try {
            // Extracting json array from response string
            JSONObject jsonObj = new JSONObject(result);
            // Expects a "result" array; if it or any item's key is missing, the catch skips
            // storing and the previous list stays.
            JSONArray jarrayfeed = jsonObj.getJSONArray("result");

            ArrayList<HashMap<String, String>> arrayListNews = new ArrayList<HashMap<String, String>>();

            // Parsing json
            for (int i = 0; i < jarrayfeed.length(); i++) {
                // Copies the five fields of each item into its own map, keeping only these keys.
                JSONObject jsonfeed = jarrayfeed.getJSONObject(i);
                String nlid = jsonfeed.getString("nlid");
                String nlnews = jsonfeed.getString("nlnews");
                String nlnews1 = jsonfeed.getString("nlnews1");
                String nldate = jsonfeed.getString("nldate");
                String nldate1 = jsonfeed.getString("nldate1");

                HashMap<String, String> hmNews = new HashMap<String, String>();
                hmNews.put("nlid", nlid);
                hmNews.put("nlnews", nlnews);
                hmNews.put("nlnews1", nlnews1);
                hmNews.put("nldate", nldate);
                hmNews.put("nldate1", nldate1);

                arrayListNews.add(hmNews);
            }

            // Serialises to a JSON array of objects with keys nlid, nlnews, nlnews1, nldate and
            // nldate1, the shape showNewsLetter parses back.
            Gson gson = new Gson();
            String arrayListAsString = gson.toJson(arrayListNews);
            session.createNewsLetterSession(arrayListAsString);
        } catch (final JSONException e) {
            // JSON error
            e.printStackTrace();
        }
    }

    /**
     * Reads the session's "newsletter" entry, rebuilds the list of maps, sorts it by date and
     * binds it, or shows the empty layout when nothing usable is stored.
     */
    private void showNewsLetter() {
        try {
            ArrayList<HashMap<String, String>> alaNews = new ArrayList<HashMap<String, String>>();
            HashMap<String, String> user = session.getNewsLetterSession();
            String news = user.get("newsletter");
            Gson gson = new Gson();
            // Same Gson-to-JSONArray conversion as getUserDetails; a null or empty result leaves
            // alaNews empty.
            ArrayList arrayNews = gson.fromJson(news, ArrayList.class);
            if (arrayNews != null) {
                if (!arrayNews.isEmpty()) {
                    JSONArray jarrayNews = new JSONArray(arrayNews);
                    for (int i = 0; i < arrayNews.size(); i++) {
                        JSONObject jsonNews = jarrayNews.getJSONObject(i);
                        String nlid = jsonNews.getString("nlid");
                        String nlnews = jsonNews.getString("nlnews");
                        String nlnews1 = jsonNews.getString("nlnews1");
                        String nldate = jsonNews.getString("nldate");
                        String nldate1 = jsonNews.getString("nldate1");

                        HashMap<String, String> hmNews = new HashMap<String, String>();
                        hmNews.put("nlid", nlid);
                        hmNews.put("nlnews", nlnews);
                        hmNews.put("nlnews1", nlnews1);
                        hmNews.put("nldate", nldate);
                        hmNews.put("nldate1", nldate1);
                        alaNews.add(hmNews);
                    }
                }
            }

            // A non-empty list shows the grid and hides the empty message.
            if (!alaNews.isEmpty()) {
                layNews1.setVisibility(View.VISIBLE);
                layNews2.setVisibility(View.GONE);

                // Sort newest first by nldate
                Collections.sort(alaNews, new Comparator<HashMap<String, String>>() {
                    // Orders newest first: other's date is compared with one's, so a later nldate
                    // returns a positive result when it is other and moves ahead. Dates are read
                    // as dd-MM-yyyy.
                    public int compare(HashMap<String, String> one, HashMap<String, String> other) {
                        try {
                            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                            Date dateOne = dateFormat.parse(one.get("nldate"));
                            // The parse of other's date sits inside the same try, so a bad date on
                            // either side reaches the fallback.
                            return dateFormat.parse(other.get("nldate")).compareTo(dateOne);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            // The fallback compares the raw strings in reverse, character by
                            // character from the day digits, so the larger day sorts first
                            // whatever the year.
                            return other.get("nldate").compareTo(one.get("nldate"));
                        }
                    }
                });

                // The adapter keeps this sorted list, so item positions in the grid follow the
                // date order.
                adapterNews = new RLVNews(getActivity(), alaNews);
                recyclerViewNews.setAdapter(adapterNews);
                adapterNews.notifyDataSetChanged();
            } else {
                layNews1.setVisibility(View.GONE);
                layNews2.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds each newsletter map to a tile whose label comes from the nlnews string and whose tap
     * opens nlnews1 in ViewPDF.
     */
    private class RLVNews extends RecyclerView.Adapter<RLVNews.ViewHolder> {
        Context context;
        ArrayList<HashMap<String, String>> alNameA;

        public RLVNews(Context context, ArrayList<HashMap<String, String>> alNameA) {
            this.context = context;
            this.alNameA = alNameA;
        }

        /**
         * Inflates one tile from list_newsletter with the parent passed but not attached, as
         * RecyclerView requires.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_newsletter, viewGroup, false);
            return new ViewHolder(v);
        }

        /**
         * Chooses the tile label and wires the tap for the item at position i.
         */
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            // Starts with nldate1 as the label; the next step replaces it when nlnews is long
            // enough.
            String nl_name = alNameA.get(i).get("nldate1").toString();
            String nl_url = alNameA.get(i).get("nlnews").toString();
            String fl_url = alNameA.get(i).get("nlnews1").toString();
            try {
                // Keeps nlnews from index 29 to its end; a 40-character nlnews gives an
                // 11-character label. If nlnews is shorter than 29 characters, substring throws
                // and the label stays nldate1.
                nl_name = nl_url.substring(29, nl_url.length());
            } catch (IndexOutOfBoundsException ioob) {

            }
            viewHolder.tv.setText(nl_name);

            // Listeners can capture only final or effectively final locals, hence this copy;
            // fl_url is never reassigned, so it can be captured directly.
            final String finalNl_name = nl_name;
            viewHolder.lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // A label of 0 or 1 characters counts as no file; for example, a
                        // 30-character nlnews leaves a 1-character label and shows "File Not
                        // Found".
                        if (finalNl_name.length() > 1) {
                            if (CheckNetwork.isInternetAvailable(getActivity())) // returns true if internet available
                            {
                                // ViewPDF receives the label as file_name, nlnews1 as file_path
                                // and "0" as path_type.
                                Intent intentNews = new Intent(getActivity(), ViewPDF.class);
                                intentNews.putExtra("file_name", finalNl_name);
                                intentNews.putExtra("file_path", fl_url);
                                intentNews.putExtra("path_type", "0");
                                startActivity(intentNews);
                                getActivity().overridePendingTransition(R.anim.slide_in1, R.anim.slide_out1);
                            } else {
                                Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
                                View sbView = snackbar.getView();
                                sbView.setBackgroundResource(R.color.dgrey);
                                snackbar.show();
                            }
                        } else {
                            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "File Not Found", Snackbar.LENGTH_LONG);
                            View sbView = snackbar.getView();
                            sbView.setBackgroundResource(R.color.dgrey);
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

        /**
         * Holds the tile's clickable layout and label, with the fragment's font applied once when
         * the holder is created.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout lay;
            public TextView tv;

            public ViewHolder(View view) {
                super(view);
                // Non-recyclable holders are not reused from the pool, so RecyclerView inflates a
                // new tile instead of rebinding an old one.
                setIsRecyclable(false);
                lay = view.findViewById(R.id.lay);
                tv = view.findViewById(R.id.tv);
                tv.setTypeface(customfont);
            }
        }
    }

    //PDF Download Starts
    private final static int PERMISSION_REQUEST_CODE = 111;

    /**
     * True only when both the read and write external storage permissions are granted.
     */
    private boolean checkPermissions() {
        int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests both storage permissions together; the answer returns to onRequestPermissionsResult
     * under PERMISSION_REQUEST_CODE.
     */
    private void requestPermission() {
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Handles only this fragment's storage request. An empty grantResults, as from a cancelled
     * request, returns at once. Both granted shows a snackbar that depends on connectivity;
     * otherwise it shows "Permissions Denied." and may offer to ask again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length <= 0) {
                    return;
                }

                // Results come in the order requested, so index 0 is read and index 1 is write.
                final boolean readAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                final boolean writeAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                if (readAccepted && writeAccepted) {
                    if (CheckNetwork.isInternetAvailable(getActivity())) // returns true if internet available
                    {
                        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Permissions Granted.", Snackbar.LENGTH_LONG);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundResource(R.color.dgrey);
                        snackbar.show();
                    } else {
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

                    // Runtime permissions and rationale checks exist only from API 23; the
                    // rationale dialog appears only when the system says the read permission needs
                    // an explanation.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            showMessageOKCancel("You need to allow access to the permission.",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        PERMISSION_REQUEST_CODE);
                                            }
                                        }
                                    });
                            return;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Simple OK/Cancel alert; Cancel has no listener, so it only closes the dialog.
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
     * Downloads the PDF at URL s into the LIVEWIRE folder under the student_id + "_" + nlnews
     * name, showing a horizontal 0–100 progress dialog, then offers to open it.
     */
    private void downloadNewsLetter(final String nlnews, final String s) {
        ProgressDialog pDialog;
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Downloading file");
        pDialog.setIndeterminate(false);
        pDialog.setMax(100);
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        // A local AsyncTask, so it captures pDialog and nlnews directly; it runs only through the
        // execute call at the end of this method.
        class PDFDownloadFileFromURL extends AsyncTask<String, Integer, String> {
            protected void onPreExecute() {
                super.onPreExecute();
                pDialog.show();
            }

            /**
             * Returns nlnews on success and null on any exception, which onPostExecute reports as
             * a failed download.
             */
            @Override
            protected String doInBackground(String... f_url) {
                try {
                    // The body is fetched twice: first in one piece with readFully into a buffer
                    // of Content-Length bytes written to the file, then conn's stream is copied
                    // again over the same file in buffer-sized chunks with progress.
                    URL u = new URL(f_url[0]);
                    URLConnection conn = u.openConnection();
                    // With no Content-Length this is -1, and the array allocation below throws,
                    // which the catch turns into a null result.
                    int contentLength = conn.getContentLength();
                    DataInputStream stream = new DataInputStream(u.openStream());
                    byte[] buffer = new byte[contentLength];
                    stream.readFully(buffer);
                    stream.close();

                    // pdfgetOutputFile returns null when the folder cannot be created; opening a
                    // stream on null throws, and the download is reported as failed.
                    final File outFile = pdfgetOutputFile(nlnews);
                    DataOutputStream fos = new DataOutputStream(new FileOutputStream(outFile));
                    fos.write(buffer);
                    fos.flush();
                    fos.close();

                    long total = 0;
                    InputStream input = conn.getInputStream();
                    OutputStream output = new FileOutputStream(outFile);
                    int count;
                    // A zero-length buffer (the server reported no bytes) reads 0 each time.
                    while ((count = input.read(buffer)) > 0) {
                        // Cancellation is checked before each chunk, and the input stream is
                        // closed before returning null.
                        if (isCancelled()) {
                            input.close();
                            return null;
                        }
                        // total is a long, so total * 100 cannot overflow for large files; with
                        // 2000 bytes expected, 500 read gives 25 percent.
                        total += count;
                        // publishing the progress....
                        if (contentLength > 0) // only if total length is known
                            publishProgress((int) (total * 100 / contentLength));
                        output.write(buffer, 0, count);
                    }
                    output.flush();
                    output.close();
                    input.close();
                    return nlnews;
                } catch (Exception e) {

                }

                return null;
            }

            /**
             * Runs on the UI thread with values published from doInBackground.
             */
            protected void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate(progress);
                pDialog.setProgress(progress[0]);
            }

            /**
             * Shows a failure snackbar or opens the read prompt for the saved file, then confirms
             * with "File Saved".
             */
            @Override
            protected void onPostExecute(String file_url) {
                // A fragment no longer attached has no activity, so the UI updates below are
                // skipped.
                if (getActivity() == null) {
                    return;
                }
                // The path is rebuilt from the same nlnews, so it matches the one written in
                // doInBackground. file_url is null when the download failed.
                pDialog.dismiss();
                if (file_url == null) {
                    Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Download failed. Please try again", Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundResource(R.color.dgrey);
                    snackbar.show();
                    return;
                }
                openpdf(pdfgetOutputFile(nlnews));

                Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "File Saved", Snackbar.LENGTH_LONG);
                View sbView = snackbar.getView();
                sbView.setBackgroundResource(R.color.dgrey);
                snackbar.show();
            }
        }

        new PDFDownloadFileFromURL().execute(s);
    }

    /**
     * Builds the save path: the LIVEWIRE folder under external storage, created if missing, with
     * null returned if mkdirs fails. The name is student_id + "_" + nlnews; for example,
     * student_id "S1" and nlnews "a.pdf" give LIVEWIRE/S1_a.pdf, so the same nlnews always maps to
     * the same file.
     */
    private File pdfgetOutputFile(String nlnews) {
        File folder = new File(Environment.getExternalStorageDirectory() + "/LIVEWIRE");
        if (!folder.exists()) {
            boolean fmk = folder.mkdirs();
            if (!fmk) {
                return null;
            }
        }

        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy_HHmmss");
        String currentDate = sdf.format(new Date());
        // The timestamp above is not part of the name, so a new download of the same newsletter
        // overwrites the earlier file.
        String fileName = student_id + "_" + nlnews;

        File mediaFile = new File(folder.getPath() + File.separator + fileName);
        return mediaFile;
    }

    /**
     * Shows a non-cancellable prompt whose Read button hands the file to any installed PDF viewer
     * and whose Cancel button only closes it.
     */
    private void openpdf(final File outFile) {
        final Dialog dialog_msg = new Dialog(getActivity());
        dialog_msg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_msg.setContentView(R.layout.message);
        dialog_msg.setCancelable(false);
        dialog_msg.setCanceledOnTouchOutside(false);

        TextView tv1 = dialog_msg.findViewById(R.id.tv1);
        tv1.setTypeface(customfont);
        tv1.setText("Read Now");

        TextView tv2 = dialog_msg.findViewById(R.id.tv2);
        tv2.setTypeface(customfont);
        tv2.setText("Would you like to read this Newsletter now?");

        TextView tv3 = dialog_msg.findViewById(R.id.tv3);
        tv3.setTypeface(customfont);
        tv3.setText("Read");

        final TextView tv4 = dialog_msg.findViewById(R.id.tv4);
        tv4.setTypeface(customfont);
        tv4.setVisibility(View.VISIBLE);
        tv4.setText("Cancel");

        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_msg.dismiss();

                // The file is shared as a file Uri typed application/pdf so the system can pick a
                // PDF viewer.
                Uri path = Uri.fromFile(outFile);
                Intent objIntent1;
                try {
                    objIntent1 = new Intent(Intent.ACTION_VIEW);
                    objIntent1.setDataAndType(path, "application/pdf");
                    // CLEAR_TOP replaces any other flags on the intent.
                    objIntent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivity(objIntent1);
                } catch (ActivityNotFoundException e) {
                    // No app handles application/pdf, so the user is told a PDF reader is missing.
                    Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "PDF Reader not installed", Snackbar.LENGTH_LONG);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundResource(R.color.dgrey);
                    snackbar.show();
                } catch (Exception e) {

                }
            }
        });

        tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    dialog_msg.dismiss();
                } catch (Exception e) {

                }
            }
        });
        dialog_msg.show();
    }

    /**
     * Opens a previously saved newsletter without downloading, using the same folder and
     * student_id + "_" + nlnews name as pdfgetOutputFile but never creating the folder.
     */
    private void setOffline(String nlnews) {
        try {
            String fileName = student_id + "_" + nlnews;
            // If the file is absent, the user sees "File Not Found"; any other error is swallowed
            // by the empty catch.
            File file = new File(Environment.getExternalStorageDirectory() + "/LIVEWIRE/" + fileName);
            if (file.exists()) {
                openpdf(file);
            } else {
                Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "File Not Found", Snackbar.LENGTH_LONG);
                View sbView = snackbar.getView();
                sbView.setBackgroundResource(R.color.dgrey);
                snackbar.show();
            }
        } catch (Exception e) {

        }
    }
}
