/*
 * Shows a student's fee records on the Payments screen, grouped by fee criterion, each row listing
 * the payments made and the instalments due. The fragment reads the student's profile from the
 * login session, binds its views, and draws whatever payment data the session already holds so the
 * list appears at once. If a connection is available, GetPayments then posts the student's ids to
 * the payment URL. loadPayment flattens the reply into three JSON lists in the session, and
 * showPayment rebuilds the nested adapters from them. A separate path copies a bundled sample
 * receipt PDF to external storage and opens it, asking for storage permissions first.
 */
package www.livewireindia.com.livewire.fragments;

import android.Manifest;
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
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.livewireindia.com.livewire.R;
import www.livewireindia.com.livewire.activities.PDFView;
import www.livewireindia.com.livewire.helpers.CheckNetwork;
import www.livewireindia.com.livewire.helpers.RequestHandler;
import www.livewireindia.com.livewire.helpers.URL;
import www.livewireindia.com.livewire.helpers.SessionManager;

public class Payments extends Fragment {
    View rootView;
    SessionManager session;
    /**
     * student_type is read from the login session in getUserDetails and picks the home fragment
     * the back button returns to. payment_empty starts at "0" and is set to "1" only when the
     * server answers "Empty".
     */
    String id, student_id, membership_id, student_type, payment_empty = "0";
    /**
     * Profile fields filled by getUserDetails. If that method hits a missing key, it stops there
     * and every field after the failing key stays null.
     */
    String salutation1, salutation, name, qualification, dob, f_s_name, upload_image, upload_image_status;
    String house_no, street, city, district, district_name, state, state_name, pincode,
            std_code, landline, landline1, mobile, email;
    /**
     * One progress dialog is shared by onCreateView, GetPayments and onDestroy. It starts
     * non-cancellable here, and GetPayments makes it cancellable before showing it.
     */
    Dialog dialog;
    Typeface customfont;
    LinearLayout layPay1, layPay2, payment_lay;
    TextView tvPay, tvPay1, tvPay2, tvPay3, tvPay4;
    /**
     * Request code passed to requestPermissions. onRequestPermissionsResult acts only on this
     * value.
     */
    private final static int PERMISSION_REQUEST_CODE = 111;
    RecyclerView recyclerViewPay;
    RecyclerView.LayoutManager lmanagerPay;
    /**
     * Outer adapter, rebuilt on every call to showPayment. It holds one row per fee criterion.
     */
    RecyclerView.Adapter adapterPay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_payments, container, false);

        session = new SessionManager(getActivity());
        customfont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");

        // The progress dialog is built up front with a transparent window and no title, so
        // GetPayments only has to show it.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressbar);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        LinearLayout db_logo = getActivity().findViewById(R.id.db_logo);
        db_logo.setVisibility(View.GONE);
        LinearLayout db_back = getActivity().findViewById(R.id.db_back);
        db_back.setVisibility(View.VISIBLE);
        // The back control lives in the host activity's toolbar, so it is rewired each time this
        // fragment creates its view.
        db_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    session.createExitSession(false);
                    // Only the values "1", "2" and "3" lead anywhere. Any other value does
                    // nothing, and a null student_type throws inside the try and is silently
                    // ignored, so the click has no effect.
                    if (student_type.equals("1"))
                        loadfragment1(new HomePageStudent());
                    else if (student_type.equals("2"))
                        loadfragment1(new HomePageICC());
                    else if (student_type.equals("3"))
                        loadfragment1(new HomePageICCStudent());
                }catch (Exception ignored){}
            }
        });
        // Switches the shared toolbar to its titled layout and sets the title. These views belong
        // to the activity, not to rootView.
        LinearLayout tb_lay1 = getActivity().findViewById(R.id.tb_lay1);
        tb_lay1.setVisibility(View.VISIBLE);
        LinearLayout tb_lay2 = getActivity().findViewById(R.id.tb_lay2);
        tb_lay2.setVisibility(View.GONE);
        TextView tb_tv1 = getActivity().findViewById(R.id.tb_tv1);
        tb_tv1.setTypeface(customfont);
        tb_tv1.setText("Payments");

        getUserDetails();

        setPayment();

        // Draws cached data from the session first, so the screen is filled even when offline or
        // before the request returns.
        showPayment();

        // Without a connection no request is sent, and the screen keeps showing only the cached
        // data drawn just above.
        if (CheckNetwork.isInternetAvailable(getActivity()))
            new GetPayments().execute();
        else {
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            sbView.setBackgroundResource(R.color.dgrey);
            snackbar.show();
        }

        return rootView;
    }

    /**
     * The login session holds a JSON array serialised by Gson. Only its first element is read, and
     * every listed key must be present, or getString throws and the remaining fields are left
     * unset.
     */
    private void getUserDetails() {
        try {
            HashMap<String, String> log_session = session.getLoginSession();
            String ll = log_session.get("login");
            Gson g = new Gson();
            // Gson with the raw ArrayList class yields a list of generic maps. It is wrapped in a
            // JSONArray so that getString can read each value as text.
            ArrayList<HashMap<String, String>> list = g.fromJson(ll, ArrayList.class);
            JSONArray jAray = new JSONArray(list);
            JSONObject jobj = jAray.getJSONObject(0);
            id = jobj.getString("id");
            salutation1 = jobj.getString("salutation1");
            salutation = jobj.getString("salutation");
            name = jobj.getString("name");
            student_id = jobj.getString("student_id");
            dob = jobj.getString("dob");
            qualification = jobj.getString("qualification");
            f_s_name = jobj.getString("f_s_name");
            upload_image = jobj.getString("upload_image");
            upload_image_status = jobj.getString("upload_image_status");

            house_no = jobj.getString("house_no");
            street = jobj.getString("street");
            city = jobj.getString("city");
            district = jobj.getString("district");
            district_name = jobj.getString("district_name");
            state = jobj.getString("state");
            state_name = jobj.getString("state_name");
            pincode = jobj.getString("pincode");
            std_code = jobj.getString("std_code");
            landline = jobj.getString("landline1");
            landline1 = jobj.getString("landline");
            mobile = jobj.getString("mobile");
            email = jobj.getString("email");

            student_type = jobj.getString("student_type");
            membership_id = jobj.getString("membership_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the content of the activity's db_frame container with the given fragment, using
     * slide animations. Nothing is added to the back stack.
     */
    private void loadfragment1(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in2, R.anim.slide_out2);
        transaction.replace(R.id.db_frame, fragment);
        transaction.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Binds the static views of the layout and prepares the outer RecyclerView. It must run before
     * showPayment, which only swaps adapters and visibility.
     */
    private void setPayment() {
        payment_lay = rootView.findViewById(R.id.payment_lay);
        layPay1 = rootView.findViewById(R.id.layPay1);
        layPay2 = rootView.findViewById(R.id.layPay2);

        tvPay = rootView.findViewById(R.id.tvPay);
        tvPay.setTypeface(customfont);
        tvPay1 = rootView.findViewById(R.id.tvPay1);
        tvPay1.setTypeface(customfont);
        tvPay2 = rootView.findViewById(R.id.tvPay2);
        tvPay2.setTypeface(customfont);
        tvPay3 = rootView.findViewById(R.id.tvPay3);
        tvPay3.setTypeface(customfont);
        tvPay4 = rootView.findViewById(R.id.tvPay4);
        tvPay4.setTypeface(customfont);

        // The hint line is styled with inline HTML font colours, and tapping it opens the sample
        // receipt PDF.
        tvPay3.setText(Html.fromHtml("<font color=#E4252B>* Valid Student receipt format: </font> <font color=#1C53A4>Click to Download</font>"));
        tvPay3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The PDF is opened at once when both storage permissions are already held.
                    // Otherwise the system prompt is shown, and onRequestPermissionsResult opens
                    // the PDF if the user grants them.
                    if (checkPermissions())
                        openPdf("sample_receipt.pdf");
                    else
                        requestPermission();
                } catch (Exception ignored) {
                }
            }
        });

        recyclerViewPay = rootView.findViewById(R.id.recyclerViewPay);
        // Fixed size lets the list skip relayout of the RecyclerView itself when only its items
        // change.
        recyclerViewPay.setHasFixedSize(true);
        lmanagerPay = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerViewPay.setLayoutManager(lmanagerPay);
    }

    /**
     * Both read and write storage permissions must be granted, since openPdf may first write the
     * asset to external storage.
     */
    private boolean checkPermissions() {
        int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED &&
                result1 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for both storage permissions in one prompt. The answer arrives in
     * onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
     */
    private void requestPermission() {
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty grantResults array means the request was interrupted, and nothing
                // happens in that case.
                if (grantResults.length > 0) {
                    boolean readAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writeAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    if (readAccepted && writeAccepted)
                        openPdf("sample_receipt.pdf");
                    else {
                        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Permissions Denied.", Snackbar.LENGTH_LONG);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundResource(R.color.dgrey);
                        snackbar.show();

                        // On denial a snackbar is shown. Where the system says a rationale is due
                        // for the read permission, an OK/Cancel dialog follows, and OK repeats the
                        // request.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                showMessageOKCancel("You need to allow access to the permissions to login.",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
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
     * Plain two-button alert. Cancel passes a null listener, so it only closes the dialog.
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
     * The PDF is looked up in the CAMPUSAPP folder of external storage and copied from assets only
     * when it is missing, so later opens reuse the copy. PDFView receives just the file name, not
     * the full path.
     */
    private void openPdf(String file_name) {
        try {
            File file = new File(Environment.getExternalStorageDirectory() + "/CAMPUSAPP/" + file_name);
            // If the copy fails, its exception is swallowed inside CopyAssetsbrochure, so the
            // viewer is still started even though the file may not exist.
            if (!file.exists())
                CopyAssetsbrochure(file_name);
            Intent open = new Intent(getActivity(), PDFView.class);
            open.putExtra("pdfName", file_name);
            startActivity(open);
            getActivity().overridePendingTransition(R.anim.slide_in1, R.anim.slide_out1);
        } catch (Exception ignored) {
        }
    }

    /**
     * Creates the CAMPUSAPP folder when needed and copies the first root asset whose name matches,
     * ignoring case. The file is written under the asset's own listed name. All errors are
     * swallowed.
     */
    private void CopyAssetsbrochure(String filename) {
        try {
            File file1 = new File(Environment.getExternalStorageDirectory() + "/CAMPUSAPP");
            if (!file1.exists())
                file1.mkdirs();

            AssetManager assetManager = getActivity().getAssets();
            // An empty path lists the assets at the root level only, so the PDF has to sit
            // directly in the assets folder.
            String[] files = assetManager.list("");
            for (int i = 0; i < files.length; i++) {
                if (files[i].equalsIgnoreCase(filename)) {
                    InputStream in = assetManager.open(files[i]);
                    OutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/CAMPUSAPP/" + files[i]);
                    try {
                        copyFile(in, out);
                    } finally {
                        in.close();
                        out.flush();
                        out.close();
                    }
                    // Stops after the first match. A file name with no matching asset leaves the
                    // loop with nothing written.
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Copies the stream in chunks of up to 1024 bytes and writes only the count actually read. For
     * example, a 2500-byte asset is written as 1024, 1024 and 452 bytes, with no padding. The
     * caller closes both streams.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Flattens the server reply into three lists: one map per fee criterion, plus every "Paid" and
     * "Installment" entry across all criteria, each tagged with its parent cid. The three lists
     * are saved to the session as JSON. If any key is missing, the whole parse is abandoned and
     * the session is left as it was.
     */
    private void loadPayment(String sresult) {
        try {
            List<HashMap<String, String>> list_payment = new ArrayList<>();
            List<HashMap<String, String>> list_paid = new ArrayList<>();
            List<HashMap<String, String>> list_installment = new ArrayList<>();

            JSONObject jobj = new JSONObject(sresult);
            JSONArray result1 = jobj.getJSONArray("result");
            for (int i = 0; i < result1.length(); i++) {
                JSONObject json = result1.getJSONObject(i);

                String cid = json.getString("cid");
                String criteria_name = json.getString("criteria_name");
                String date = json.getString("date");
                String date1 = json.getString("date1");
                String offered_fees = json.getString("offered_fees");
                String offered_fees1 = json.getString("offered_fees1");
                String amount_paid = json.getString("amount_paid");
                String amount_paid1 = json.getString("amount_paid1");
                String balance_amount = json.getString("balance_amount");
                String balance_amount1 = json.getString("balance_amount1");
                String discount = json.getString("discount");

                // Text fields arrive URL-encoded, so criteria_name and discount are decoded here
                // as UTF-8. Numeric and date fields are stored exactly as received.
                criteria_name = URLDecoder.decode(criteria_name, "utf-8");
                discount = URLDecoder.decode(discount, "utf-8");

                // The paid entries are nested under each criterion. They are moved into one flat
                // list so the session can hold them as a single array.
                JSONArray result2 = json.getJSONArray("Paid");
                for (int j = 0; j < result2.length(); j++) {
                    JSONObject json1 = result2.getJSONObject(j);

                    String receipt_id = json1.getString("receipt_id");
                    String amount = json1.getString("amount");
                    String amount1 = json1.getString("amount1");
                    String courseware_fee = json1.getString("courseware_fee");
                    String courseware_fee1 = json1.getString("courseware_fee1");
                    String service_tax = json1.getString("service_tax");
                    String service_tax1 = json1.getString("service_tax1");
                    String payment_type = json1.getString("payment_type");
                    String paid_date = json1.getString("paid_date");
                    String paid_date1 = json1.getString("paid_date1");
                    String payment_status = json1.getString("payment_status");
                    String total1 = json1.getString("total1");
                    String total11 = json1.getString("total11");
                    String total2 = json1.getString("total2");
                    String total22 = json1.getString("total22");

                    payment_type = URLDecoder.decode(payment_type, "utf-8");
                    payment_status = URLDecoder.decode(payment_status, "utf-8");

                    HashMap<String, String> map = new HashMap<>();
                    map.put("receipt_id", receipt_id);
                    map.put("amount", amount);
                    map.put("amount1", amount1);
                    map.put("courseware_fee", courseware_fee);
                    map.put("courseware_fee1", courseware_fee1);
                    map.put("service_tax", service_tax);
                    map.put("service_tax1", service_tax1);
                    map.put("payment_type", payment_type);
                    map.put("paid_date", paid_date);
                    map.put("paid_date1", paid_date1);
                    map.put("payment_status", payment_status);
                    map.put("total1", total1);
                    map.put("total11", total11);
                    map.put("total2", total2);
                    map.put("total22", total22);
                    // The parent cid is the only link back to the criterion. onBindViewHolder
                    // filters on it to show each row's own payments.
                    map.put("cid", cid);
                    list_paid.add(map);
                }

                // Instalments are flattened the same way, each one keeping the cid of the
                // criterion it sits under.
                JSONArray result3 = json.getJSONArray("Installment");
                for (int j = 0; j < result3.length(); j++) {
                    JSONObject json1 = result3.getJSONObject(j);

                    String ins_id = json1.getString("ins_id");
                    String ins_date1 = json1.getString("ins_date1");
                    String ins_date = json1.getString("ins_date");
                    String ins_amount = json1.getString("ins_amount");
                    String ins_amount1 = json1.getString("ins_amount1");

                    HashMap<String, String> map = new HashMap<>();
                    map.put("ins_id", ins_id);
                    map.put("ins_date1", ins_date1);
                    map.put("ins_date", ins_date);
                    map.put("ins_amount", ins_amount);
                    map.put("ins_amount1", ins_amount1);
                    map.put("cid", cid);
                    list_installment.add(map);
                }

                // The criterion map is added after its children have been collected. Its position
                // in list_payment follows the reply order until showPayment sorts it.
                HashMap<String, String> map = new HashMap<>();
                map.put("cid", cid);
                map.put("criteria_name", criteria_name);
                map.put("date", date);
                map.put("date1", date1);
                map.put("offered_fees", offered_fees);
                map.put("offered_fees1", offered_fees1);
                map.put("amount_paid", amount_paid);
                map.put("amount_paid1", amount_paid1);
                map.put("balance_amount", balance_amount);
                map.put("balance_amount1", balance_amount1);
                map.put("discount", discount);
                list_payment.add(map);
            }

            Gson gson = new Gson();

            String array1 = gson.toJson(list_payment);

            String array2 = gson.toJson(list_paid);

            String array3 = gson.toJson(list_installment);

            // The three JSON strings go into the session in the same order that showPayment reads
            // them back as payment1, payment2 and payment3.
            session.createPaymentSession(array1, array2, array3);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the three lists from the session strings and shows the fee list, or the empty
     * layout when there are no criteria. It is called once from onCreateView and again after every
     * request, so it always draws from the session, not from the last reply.
     */
    private void showPayment() {
        try {
            ArrayList<HashMap<String, String>> list_payment = new ArrayList<>();
            ArrayList<HashMap<String, String>> list_paid = new ArrayList<>();
            ArrayList<HashMap<String, String>> list_installment = new ArrayList<>();

            Gson gson = new Gson();
            HashMap<String, String> payment_session = session.getPaymentSession();
            // A null or empty session string gives a null list, and the null checks below treat it
            // the same as an empty one.
            ArrayList<HashMap<String, String>> list_fee_payment = gson.fromJson(payment_session.get("payment1"), ArrayList.class);
            ArrayList<HashMap<String, String>> list_paid_payment = gson.fromJson(payment_session.get("payment2"), ArrayList.class);
            ArrayList<HashMap<String, String>> list_installment_payment = gson.fromJson(payment_session.get("payment3"), ArrayList.class);

            if (!(list_fee_payment == null || list_fee_payment.isEmpty())) {
                // Each map is copied key by key into a new string map, so every later lookup works
                // on plain strings with the same keys.
                JSONArray jAray1 = new JSONArray(list_fee_payment);
                for (int i = 0; i < list_fee_payment.size(); i++) {
                    JSONObject json1 = jAray1.getJSONObject(i);

                    String cid = json1.getString("cid");
                    String criteria_name = json1.getString("criteria_name");
                    String date = json1.getString("date");
                    String date1 = json1.getString("date1");
                    String offered_fees = json1.getString("offered_fees");
                    String offered_fees1 = json1.getString("offered_fees1");
                    String amount_paid = json1.getString("amount_paid");
                    String amount_paid1 = json1.getString("amount_paid1");
                    String balance_amount = json1.getString("balance_amount");
                    String balance_amount1 = json1.getString("balance_amount1");
                    String discount = json1.getString("discount");

                    HashMap<String, String> map = new HashMap<>();
                    map.put("cid", cid);
                    map.put("criteria_name", criteria_name);
                    map.put("date", date);
                    map.put("date1", date1);
                    map.put("offered_fees", offered_fees);
                    map.put("offered_fees1", offered_fees1);
                    map.put("amount_paid", amount_paid);
                    map.put("amount_paid1", amount_paid1);
                    map.put("balance_amount", balance_amount);
                    map.put("balance_amount1", balance_amount1);
                    map.put("discount", discount);
                    list_payment.add(map);
                }
            }

            if (!(list_paid_payment == null || list_paid_payment.isEmpty())) {
                JSONArray jAray1 = new JSONArray(list_paid_payment);
                for (int i = 0; i < list_paid_payment.size(); i++) {
                    JSONObject json1 = jAray1.getJSONObject(i);

                    String cid = json1.getString("cid");
                    String receipt_id = json1.getString("receipt_id");
                    String amount = json1.getString("amount");
                    String amount1 = json1.getString("amount1");
                    String courseware_fee = json1.getString("courseware_fee");
                    String courseware_fee1 = json1.getString("courseware_fee1");
                    String service_tax = json1.getString("service_tax");
                    String service_tax1 = json1.getString("service_tax1");
                    String payment_type = json1.getString("payment_type");
                    String paid_date = json1.getString("paid_date");
                    String paid_date1 = json1.getString("paid_date1");
                    String payment_status = json1.getString("payment_status");
                    String total1 = json1.getString("total1");
                    String total11 = json1.getString("total11");
                    String total2 = json1.getString("total2");
                    String total22 = json1.getString("total22");

                    HashMap<String, String> map = new HashMap<>();
                    map.put("receipt_id", receipt_id);
                    map.put("amount", amount);
                    map.put("amount1", amount1);
                    map.put("courseware_fee", courseware_fee);
                    map.put("courseware_fee1", courseware_fee1);
                    map.put("service_tax", service_tax);
                    map.put("service_tax1", service_tax1);
                    map.put("payment_type", payment_type);
                    map.put("paid_date", paid_date);
                    map.put("paid_date1", paid_date1);
                    map.put("payment_status", payment_status);
                    map.put("total1", total1);
                    map.put("total11", total11);
                    map.put("total2", total2);
                    map.put("total22", total22);
                    map.put("cid", cid);
                    list_paid.add(map);
                }
            }

            if (!(list_installment_payment == null || list_installment_payment.isEmpty())) {
                JSONArray jAray1 = new JSONArray(list_installment_payment);
                for (int i = 0; i < list_installment_payment.size(); i++) {
                    JSONObject json1 = jAray1.getJSONObject(i);

                    String cid = json1.getString("cid");
                    String ins_id = json1.getString("ins_id");
                    String ins_date1 = json1.getString("ins_date1");
                    String ins_date = json1.getString("ins_date");
                    String ins_amount = json1.getString("ins_amount");
                    String ins_amount1 = json1.getString("ins_amount1");

                    HashMap<String, String> map = new HashMap<>();
                    map.put("ins_id", ins_id);
                    map.put("ins_date1", ins_date1);
                    map.put("ins_date", ins_date);
                    map.put("ins_amount", ins_amount);
                    map.put("ins_amount1", ins_amount1);
                    map.put("cid", cid);
                    list_installment.add(map);
                }
            }

            // layPay1 holds the list and layPay2 the empty state. Exactly one of them is visible
            // after this block.
            if (!list_payment.isEmpty()) {
                layPay1.setVisibility(View.VISIBLE);
                layPay2.setVisibility(View.GONE);

                // Sorts criteria newest first by their "date" field in day-month-year form. An
                // entry dated later gets a negative result against an earlier one and so comes
                // before it.
                Collections.sort(list_payment, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(final HashMap<String, String> object1, final HashMap<String, String> object2) {
                        int cc = 0;
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                            Date dt1 = sdf.parse(object1.get("date"));
                            Date dt2 = sdf.parse(object2.get("date"));
                            cc = dt2.compareTo(dt1);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            // If either date fails to parse, the raw strings are compared in
                            // reverse order instead. The sort therefore still completes, though
                            // not in calendar order when day comes first.
                            cc = object2.get("date").compareTo(object1.get("date"));
                        }
                        return cc;
                    }
                });

                // A new adapter is set each time, so the outer list is rebuilt from the freshly
                // read session lists rather than updated in place.
                adapterPay = new RLVPayment(getActivity(), list_payment, list_paid, list_installment);
                recyclerViewPay.setAdapter(adapterPay);
                adapterPay.notifyDataSetChanged();
            } else {
                layPay1.setVisibility(View.GONE);
                layPay2.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One row per fee criterion. The row shows its totals and discount, and holds two inner lists:
     * payments made (rv1) and instalments (rv2), both taken from the shared flat lists by cid.
     */
    private class RLVPayment extends RecyclerView.Adapter<RLVPayment.ViewHolder> {
        Context context;
        /**
         * alNameA holds the criteria, alNameB all paid entries and alNameC all instalments. The B
         * and C lists are scanned in full for every bound row.
         */
        ArrayList<HashMap<String, String>> alNameA, alNameB, alNameC;

        public RLVPayment(Context context, ArrayList<HashMap<String, String>> alNameA, ArrayList<HashMap<String, String>> alNameB, ArrayList<HashMap<String, String>> alNameC) {
            this.context = context;
            this.alNameA = alNameA;
            this.alNameB = alNameB;
            this.alNameC = alNameC;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView img, img1, img2;
            public LinearLayout lay, lay1, lay2, lay3, lay_disc;
            public RecyclerView rv1, rv2;
            public TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv22, tv33, tv44, tv77;

            public ViewHolder(View view) {
                super(view);
                // Holders are never reused, so the expand and collapse states set by the click
                // handlers stay with their row while scrolling.
                setIsRecyclable(false);
                lay = view.findViewById(R.id.lay);
                lay1 = view.findViewById(R.id.lay1);
                lay2 = view.findViewById(R.id.lay2);
                lay3 = view.findViewById(R.id.lay3);
                lay_disc = view.findViewById(R.id.lay_disc);

                img = view.findViewById(R.id.img);
                img1 = view.findViewById(R.id.img1);
                img2 = view.findViewById(R.id.img2);

                tv1 = view.findViewById(R.id.tv1);
                tv1.setTypeface(customfont);
                tv2 = view.findViewById(R.id.tv2);
                tv2.setTypeface(customfont);
                tv22 = view.findViewById(R.id.tv22);
                tv22.setTypeface(customfont);
                tv3 = view.findViewById(R.id.tv3);
                tv3.setTypeface(customfont);
                tv33 = view.findViewById(R.id.tv33);
                tv33.setTypeface(customfont);
                tv4 = view.findViewById(R.id.tv4);
                tv4.setTypeface(customfont);
                tv44 = view.findViewById(R.id.tv44);
                tv44.setTypeface(customfont);

                tv5 = view.findViewById(R.id.tv5);
                tv5.setTypeface(customfont);
                tv6 = view.findViewById(R.id.tv6);
                tv6.setTypeface(customfont);
                tv7 = view.findViewById(R.id.tv7);
                tv7.setTypeface(customfont);
                tv77 = view.findViewById(R.id.tv77);
                tv77.setTypeface(customfont);

                rv1 = view.findViewById(R.id.rv1);
                rv2 = view.findViewById(R.id.rv2);
                // Turning off nested scrolling lets the inner lists grow inside the outer row
                // instead of scrolling on their own.
                rv1.setNestedScrollingEnabled(false);
                rv2.setNestedScrollingEnabled(false);
            }
        }

        @Override
        public Payments.RLVPayment.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_payment, parent, false);
            return new Payments.RLVPayment.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(Payments.RLVPayment.ViewHolder holder, final int position) {
            holder.rv1.setHasFixedSize(true);
            LinearLayoutManager manager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
            holder.rv1.setLayoutManager(manager);

            holder.rv2.setHasFixedSize(true);
            LinearLayoutManager manager_ins = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
            holder.rv2.setLayoutManager(manager_ins);

            // The "1"-suffixed amount fields are the ones shown in the row. total_name is built
            // below but not shown anywhere.
            final String cid = alNameA.get(position).get("cid").toString();
            String name = alNameA.get(position).get("criteria_name").toString();
            String total = alNameA.get(position).get("offered_fees1").toString();
            String paid = alNameA.get(position).get("amount_paid1").toString();
            String balance = alNameA.get(position).get("balance_amount1").toString();
            String disc = alNameA.get(position).get("discount").toString();

            String total_name = total + " - " + name;

            // The discount block is hidden when the decoded value is exactly "No Discount" or
            // empty. Any other text shows it as is.
            if (disc.equals("No Discount") || disc.equals(""))
                holder.lay_disc.setVisibility(View.GONE);
            else
                holder.lay_disc.setVisibility(View.VISIBLE);

            holder.tv1.setText(name);
            holder.tv77.setText(total);
            holder.tv22.setText(paid);
            holder.tv33.setText(balance);
            holder.tv44.setText(disc);

            ArrayList<HashMap<String, String>> list_paid1 = new ArrayList<>();
            ArrayList<HashMap<String, String>> list_installment1 = new ArrayList<>();

            // Picks out this row's payments by matching cid. For example, with paid entries tagged
            // "7", "7" and "9", a row whose cid is "7" gets two entries, in their flat-list order.
            for (int i = 0; i < alNameB.size(); i++) {
                if (alNameB.get(i).get("cid").toString().equals(cid)) {
                    String receipt_id = alNameB.get(i).get("receipt_id").toString();
                    String amount = alNameB.get(i).get("amount").toString();
                    String amount1 = alNameB.get(i).get("amount1").toString();
                    String courseware_fee = alNameB.get(i).get("courseware_fee").toString();
                    String courseware_fee1 = alNameB.get(i).get("courseware_fee1").toString();
                    String service_tax = alNameB.get(i).get("service_tax").toString();
                    String service_tax1 = alNameB.get(i).get("service_tax1").toString();
                    String payment_type = alNameB.get(i).get("payment_type").toString();
                    String paid_date = alNameB.get(i).get("paid_date").toString();
                    String paid_date1 = alNameB.get(i).get("paid_date1").toString();
                    String payment_status = alNameB.get(i).get("payment_status").toString();
                    String total1 = alNameB.get(i).get("total1").toString();
                    String total11 = alNameB.get(i).get("total11").toString();
                    String total2 = alNameB.get(i).get("total2").toString();
                    String total22 = alNameB.get(i).get("total22").toString();

                    HashMap<String, String> map = new HashMap<>();
                    map.put("receipt_id", receipt_id);
                    map.put("amount", amount);
                    map.put("amount1", amount1);
                    map.put("courseware_fee", courseware_fee);
                    map.put("courseware_fee1", courseware_fee1);
                    map.put("service_tax", service_tax);
                    map.put("service_tax1", service_tax1);
                    map.put("payment_type", payment_type);
                    map.put("paid_date", paid_date);
                    map.put("paid_date1", paid_date1);
                    map.put("payment_status", payment_status);
                    map.put("total1", total1);
                    map.put("total11", total11);
                    map.put("total2", total2);
                    map.put("total22", total22);
                    map.put("cid", cid);
                    list_paid1.add(map);
                }
            }

            for (int i = 0; i < alNameC.size(); i++) {
                if (alNameC.get(i).get("cid").toString().equals(cid)) {
                    String ins_id = alNameC.get(i).get("ins_id").toString();
                    String ins_date1 = alNameC.get(i).get("ins_date1").toString();
                    String ins_date = alNameC.get(i).get("ins_date").toString();
                    String ins_amount = alNameC.get(i).get("ins_amount").toString();
                    String ins_amount1 = alNameC.get(i).get("ins_amount1").toString();

                    HashMap<String, String> map = new HashMap<>();
                    map.put("ins_id", ins_id);
                    map.put("ins_date1", ins_date1);
                    map.put("ins_date", ins_date);
                    map.put("ins_amount", ins_amount);
                    map.put("ins_amount1", ins_amount1);
                    map.put("cid", cid);
                    list_installment1.add(map);
                }
            }

            // Criterion names alternate colour by row. Odd positions such as 1 or 3 are red, and
            // even ones such as 0 or 2 are blue.
            if (position % 2 == 1)
                holder.tv1.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
            else
                holder.tv1.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));

            // Only the first row starts expanded with its arrow flipped. All other rows start
            // collapsed.
            if (position == 0) {
                holder.lay1.setVisibility(View.VISIBLE);
                holder.img.setImageResource(R.drawable.arrow1);
            } else {
                holder.lay1.setVisibility(View.GONE);
                holder.img.setImageResource(R.drawable.arrow);
            }

            // Tapping the header flips the detail section and its arrow. The current visibility is
            // the only state, so no field tracks it.
            holder.lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (holder.lay1.getVisibility() == View.VISIBLE) {
                            holder.lay1.setVisibility(View.GONE);
                            holder.img.setImageResource(R.drawable.arrow);
                        } else {
                            holder.lay1.setVisibility(View.VISIBLE);
                            holder.img.setImageResource(R.drawable.arrow1);
                        }
                    } catch (Exception ignored) {
                    }
                }
            });

            // tv5 toggles the instalment list (rv2) with arrow img2.
            holder.tv5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (holder.rv2.getVisibility() == View.VISIBLE) {
                            holder.rv2.setVisibility(View.GONE);
                            holder.img2.setImageResource(R.drawable.arrow);
                        } else {
                            holder.rv2.setVisibility(View.VISIBLE);
                            holder.img2.setImageResource(R.drawable.arrow1);
                        }
                    } catch (Exception ignored) {
                    }
                }
            });

            // tv6 toggles the payment list (rv1) with arrow img1.
            holder.tv6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (holder.rv1.getVisibility() == View.VISIBLE) {
                            holder.rv1.setVisibility(View.GONE);
                            holder.img1.setImageResource(R.drawable.arrow);
                        } else {
                            holder.rv1.setVisibility(View.VISIBLE);
                            holder.img1.setImageResource(R.drawable.arrow1);
                        }
                    } catch (Exception ignored) {
                    }
                }
            });

            // The payment rows open a receipt dialog when tapped, while the instalment rows below
            // are display-only.
            RecyclerView.Adapter adapter = new Payments.RLVAdapters1(getActivity(), list_paid1);
            holder.rv1.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            RecyclerView.Adapter adapter2 = new Payments.RLVAdapters2(getActivity(), list_installment1);
            holder.rv2.setAdapter(adapter2);
            adapter2.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Row count follows the criteria list only. Payments and instalments show up inside
            // those rows, never as rows of their own.
            return alNameA.size();
        }
    }

    /**
     * Lists the payments made for one criterion, showing paid date and total22. Tapping a payment
     * passes its stored fields to showReceipt.
     */
    private class RLVAdapters1 extends RecyclerView.Adapter<RLVAdapters1.ViewHolder> {
        Context context;
        ArrayList<HashMap<String, String>> alNameA;

        public RLVAdapters1(Context context, ArrayList<HashMap<String, String>> alNameA) {
            this.context = context;
            this.alNameA = alNameA;
        }

        @Override
        public Payments.RLVAdapters1.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_installment_details, parent, false);
            return new Payments.RLVAdapters1.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(Payments.RLVAdapters1.ViewHolder holder, int position) {
            final String total11 = alNameA.get(position).get("total11").toString();
            final String service_tax1 = alNameA.get(position).get("service_tax1").toString();
            final String total22 = alNameA.get(position).get("total22").toString();
            final String payment_type = alNameA.get(position).get("payment_type").toString();
            final String paid_date = alNameA.get(position).get("paid_date").toString();
            final String payment_status = alNameA.get(position).get("payment_status").toString();

            holder.idtv1.setText(paid_date);
            holder.idtv2.setText(total22);

            holder.lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showReceipt(total11, service_tax1, total22, payment_type, paid_date, payment_status);
                    } catch (Exception ignored) {
                    }
                }
            });
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout lay;
            public TextView idtv1, idtv2;

            public ViewHolder(View itemView) {
                super(itemView);
                lay = itemView.findViewById(R.id.lay);
                idtv1 = itemView.findViewById(R.id.idtv1);
                idtv1.setTypeface(customfont);
                idtv2 = itemView.findViewById(R.id.idtv2);
                idtv2.setTypeface(customfont);
            }
        }

        @Override
        public int getItemCount() {
            return alNameA.size();
        }
    }

    /**
     * Lists the instalments for one criterion with date and amount. It reuses the same item layout
     * as RLVAdapters1 but sets no click action.
     */
    private class RLVAdapters2 extends RecyclerView.Adapter<RLVAdapters2.ViewHolder> {
        Context context;
        ArrayList<HashMap<String, String>> alNameA;

        public RLVAdapters2(Context context, ArrayList<HashMap<String, String>> alNameA) {
            this.context = context;
            this.alNameA = alNameA;
        }

        @Override
        public Payments.RLVAdapters2.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_installment_details, parent, false);
            return new Payments.RLVAdapters2.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(Payments.RLVAdapters2.ViewHolder holder, int position) {
            String ins_date = alNameA.get(position).get("ins_date").toString();
            String ins_amount1 = alNameA.get(position).get("ins_amount1").toString();

            holder.idtv1.setText(ins_date);
            holder.idtv2.setText(ins_amount1);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView idtv1, idtv2;

            public ViewHolder(View itemView) {
                super(itemView);
                idtv1 = itemView.findViewById(R.id.idtv1);
                idtv1.setTypeface(customfont);
                idtv2 = itemView.findViewById(R.id.idtv2);
                idtv2.setTypeface(customfont);
            }
        }

        @Override
        public int getItemCount() {
            return alNameA.size();
        }
    }

    /**
     * Builds a new receipt dialog on every tap, fills it from the given strings, and closes it on
     * the button or on an outside touch. Nothing is kept after it is dismissed.
     */
    private void showReceipt(String total11, String service_tax1, String total22, String payment_type, String paid_date, String payment_status) {
        final Dialog dialog_rec = new Dialog(getActivity());
        dialog_rec.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_rec.setContentView(R.layout.receipt);
        dialog_rec.setCancelable(true);
        dialog_rec.setCanceledOnTouchOutside(true);

        TextView tv1 = dialog_rec.findViewById(R.id.tv1);
        tv1.setTypeface(customfont);
        TextView tv2 = dialog_rec.findViewById(R.id.tv2);
        tv2.setTypeface(customfont);
        TextView tv3 = dialog_rec.findViewById(R.id.tv3);
        tv3.setTypeface(customfont);
        TextView tv4 = dialog_rec.findViewById(R.id.tv4);
        tv4.setTypeface(customfont);

        TextView tv5 = dialog_rec.findViewById(R.id.tv5);
        tv5.setTypeface(customfont);
        TextView tv6 = dialog_rec.findViewById(R.id.tv6);
        tv6.setTypeface(customfont);
        TextView tv7 = dialog_rec.findViewById(R.id.tv7);
        tv7.setTypeface(customfont);
        TextView tv8 = dialog_rec.findViewById(R.id.tv8);
        tv8.setTypeface(customfont);
        TextView tv9 = dialog_rec.findViewById(R.id.tv9);
        tv9.setTypeface(customfont);
        TextView tv10 = dialog_rec.findViewById(R.id.tv10);
        tv10.setTypeface(customfont);
        TextView tv11 = dialog_rec.findViewById(R.id.tv11);
        tv11.setTypeface(customfont);

        // Only six of the eleven text views get values. The rest keep whatever their layout
        // defines.
        tv2.setText("Payment by " + payment_type);
        tv3.setText(paid_date);
        tv4.setText(payment_status);
        tv7.setText(total11);
        tv9.setText(service_tax1);
        tv11.setText(total22);

        Button btn = dialog_rec.findViewById(R.id.btn);
        btn.setTypeface(customfont);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog_rec.dismiss();
                } catch (Exception ignored) {
                }
            }
        });

        dialog_rec.show();
    }

    /**
     * Posts the student's ids to the payment URL off the main thread. On return it updates the
     * session and redraws the screen.
     */
    class GetPayments extends AsyncTask<String, Void, String> {
        RequestHandler rh = new RequestHandler();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is rebuilt here only if it is null. In normal use onCreateView has
            // already created it.
            if (dialog == null) {
                dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.progressbar);

            }
            // During the request the dialog can be cancelled by back or an outside touch. Doing so
            // only hides the spinner; the request keeps running.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            HashMap<String, String> map = new HashMap<>();
            map.put("id", id);
            map.put("student_id", student_id);

            return rh.sendPostRequest(URL.PAYMENT_URL, map);
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);

            if (dialog != null && dialog.isShowing())
                dialog.dismiss();

            try {
                // A null or empty reply skips parsing, leaves the session untouched, and just
                // redraws the cached data.
                if (res != null && res.length() > 0) {
                    JSONObject obj = new JSONObject(res);
                    String response = obj.getString("response");

                    // contains matches the word anywhere in the response value. A reply that
                    // matches neither "Success" nor "Empty" leaves the session as it was.
                    if (response.contains("Success")) {
                        loadPayment(res);
                    } else if (response.contains("Empty")) {
                        payment_empty = "1";
                        session.createPaymentSession("", "", "");
                    }
                }
            } catch (JSONException e) {
            }

            // Runs on every outcome, even after a parse error, so the screen always ends up
            // showing what the session holds.
            showPayment();
        }
    }
}
