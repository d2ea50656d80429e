/*
 * Hosts an external payment page in a WebView and turns its outcome into a message dialog that
 * sends the user back to DLM. onCreate reads the "url" extra, checks connectivity, and either
 * loads the page through showPG or shows an error dialog straight away. The WebView client checks
 * every page start, and a URL under the payment result prefix has its last path segment handed to
 * showresponse. showresponse Base64-decodes that segment and maps its final character to a success
 * or failure message through showerror. The Ok button of each showerror dialog, and the Yes button
 * of the back-press confirmation, starts DLM and finishes this activity.
 */
package www.livewireindia.com.livewire.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.livewireindia.com.livewire.R;
import www.livewireindia.com.livewire.helpers.CheckNetwork;
import www.livewireindia.com.livewire.helpers.SessionManager;

public class PaymentGateway extends AppCompatActivity {

    /**
     * Profile values copied from the login session by getUserDetails; any field after the first
     * missing key stays null.
     */
    String id, salutation1, salutation, name, student_id, dob, qualification, f_s_name;
    String upload_image, upload_image_status;
    String house_no, street, city, district, district_name, state, state_name, pincode, std_code, landline, landline1, mobile, email;
    String student_type, membership_id;

    LinearLayout lay_pg;
    ImageView db_iv1;
    WebView webview;
    Typeface customfont;
    SessionManager session;
    /**
     * Holds the "url" intent extra; showPG reads its parameter into a local of the same name,
     * which shadows this field inside that method.
     */
    String url;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is forced before setContentView so that the layout inflates with English
        // resources.
        setLocale();
        setContentView(R.layout.activity_payment_gateway);

        session = new SessionManager(PaymentGateway.this);
        customfont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        lay_pg = findViewById(R.id.lay_pg);
        db_iv1 = findViewById(R.id.db_iv1);
        webview = findViewById(R.id.webview);

        setheader();
        getUserDetails();
        url = getIntent().getStringExtra("url");

        // A null or empty URL gives the type "2" failure dialog, and no connectivity gives the
        // type "1" dialog; in both cases the WebView never loads anything.
        if (url != null && url.length()>0){
            if (CheckNetwork.isInternetAvailable(PaymentGateway.this)){
                showPG(url);
            }else{
                showerror("1");
            }
        }else{
            showerror("2");
        }
    }

    private void setheader() {
        // Looks up the platform's status bar height dimension; a result of 0 means the dimension
        // was not found, so the header spacer is left as laid out.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            // With a translucent status bar the content draws underneath it, so db_iv1 is resized
            // to the status bar height to act as a spacer at the top.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            int mHeight = getResources().getDimensionPixelOffset(resourceId);
            db_iv1.setVisibility(View.VISIBLE);
            db_iv1.requestLayout();
            db_iv1.getLayoutParams().width = WindowManager.LayoutParams.MATCH_PARENT;
            db_iv1.getLayoutParams().height = mHeight;
        }
    }

    private void setLocale() {
        // Forces English as the process default and also applies it to the base context's
        // resources through the older Configuration.locale and updateConfiguration calls.
        Locale l = new Locale("en");
        Locale.setDefault(l);
        Configuration conf = new Configuration();
        conf.locale = l;
        getBaseContext().getResources().updateConfiguration(conf,getBaseContext().getResources().getDisplayMetrics());
    }

    private void getUserDetails() {
        try {
            // The "login" session entry is a JSON array string; Gson parses it into a list,
            // JSONArray wraps that list, and only the first element is read as the user record.
            HashMap<String, String> user = session.getLoginSession();
            String login = user.get("login");

            Gson gson = new Gson();
            ArrayList<String> retVal = gson.fromJson(login, ArrayList.class);
            JSONArray jarray = new JSONArray(retVal);
            JSONObject Jasonobject = jarray.getJSONObject(0);

            id = Jasonobject.getString("id");
            salutation1 = Jasonobject.getString("salutation1");
            salutation = Jasonobject.getString("salutation");
            name = Jasonobject.getString("name");
            student_id = Jasonobject.getString("student_id");

            dob = Jasonobject.getString("dob");
            qualification = Jasonobject.getString("qualification");
            f_s_name = Jasonobject.getString("f_s_name");
            upload_image = Jasonobject.getString("upload_image");
            upload_image_status = Jasonobject.getString("upload_image_status");

            house_no = Jasonobject.getString("house_no");
            street = Jasonobject.getString("street");
            city = Jasonobject.getString("city");
            district = Jasonobject.getString("district");
            district_name = Jasonobject.getString("district_name");
            state = Jasonobject.getString("state");
            state_name = Jasonobject.getString("state_name");
            pincode = Jasonobject.getString("pincode");
            std_code = Jasonobject.getString("std_code");
            landline = Jasonobject.getString("landline1");
            landline1 = Jasonobject.getString("landline");
            mobile = Jasonobject.getString("mobile");
            email = Jasonobject.getString("email");

            student_type = Jasonobject.getString("student_type");
            membership_id = Jasonobject.getString("membership_id");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation before leaving the payment. The dialog cannot be cancelled by touching
     * outside it, so the user must choose Yes, which goes to DLM, or No, which only dismisses the
     * dialog.
     */
    public void onBackPressed() {
        try {
            final Dialog dialog_msg = new Dialog(this);
            dialog_msg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_msg.setContentView(R.layout.message);
            dialog_msg.setCancelable(false);
            dialog_msg.setCanceledOnTouchOutside(false);

            TextView tv1 = dialog_msg.findViewById(R.id.tv1);
            tv1.setTypeface(customfont);
            tv1.setText("Cancel Payment");

            TextView tv2 = dialog_msg.findViewById(R.id.tv2);
            tv2.setTypeface(customfont);
            tv2.setText("Are you sure you want to Cancel this Payment?");

            TextView tv3 = dialog_msg.findViewById(R.id.tv3);
            tv3.setTypeface(customfont);
            tv3.setText("Yes");

            TextView tv4 = dialog_msg.findViewById(R.id.tv4);
            tv4.setTypeface(customfont);
            tv4.setVisibility(View.VISIBLE);
            tv4.setText("No");

            tv3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        dialog_msg.dismiss();

                        Intent i = new Intent(PaymentGateway.this, DLM.class);
                        // finish removes this activity from the back stack after DLM starts, so
                        // pressing back in DLM cannot return to the payment page.
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_in2, R.anim.slide_out2);
                        finish();
                    } catch (Exception e) {
                    }
                }
            });

            tv4.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        dialog_msg.dismiss();
                    } catch (Exception e) {
                    }
                }
            });
            dialog_msg.show();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's own history; only when there is no history left
        // does the default handling run, which leads to the cancel confirmation.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Maps a type code to a title and message: "1" means no internet, "2" means a missing URL or
     * an unrecognised result, "3" means success and "4" means the gateway reported failure. Any
     * other code keeps the generic defaults.
     */
    private void showerror(String type) {
        try {
            String title = "Payment Failed";
            String message = "Something went wrong. Please try again later.";

            if (type.equals("1")) {
                title = "No Internet Connection";
                message = "Please check your network connection and try again later.";
            } else if (type.equals("2")) {
                title = "Payment Failed";
                message = "Payment for DLM service failed. Please try again later.";
            } else if (type.equals("3")) {
                title = "Payment Success";
                message = "You have successfully registered for DLM service.";
            } else if (type.equals("4")) {
                title = "Payment Failed";
                message = "Payment for DLM service failed. Please try again.";
            }

            final Dialog dialog_msg = new Dialog(this);
            dialog_msg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_msg.setContentView(R.layout.message);
            dialog_msg.setCancelable(false);
            dialog_msg.setCanceledOnTouchOutside(false);

            TextView tv1 = dialog_msg.findViewById(R.id.tv1);
            tv1.setTypeface(customfont);
            tv1.setText(title);

            TextView tv2 = dialog_msg.findViewById(R.id.tv2);
            tv2.setTypeface(customfont);
            tv2.setText(message);

            TextView tv3 = dialog_msg.findViewById(R.id.tv3);
            tv3.setTypeface(customfont);
            tv3.setText("Ok");

            TextView tv4 = dialog_msg.findViewById(R.id.tv4);
            tv4.setTypeface(customfont);
            // Setting INVISIBLE rather than GONE keeps tv4's space in the layout, so the dialog
            // offers only Ok while its layout stays the same as the two-button version.
            tv4.setVisibility(View.INVISIBLE);
            tv4.setText("Cancel");

            tv3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        dialog_msg.dismiss();

                        Intent i = new Intent(PaymentGateway.this, DLM.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_in2, R.anim.slide_out2);
                        finish();
                    } catch (Exception e) {
                    }
                }
            });

            dialog_msg.show();
        } catch (Exception e) {
        }
    }

    private void showPG(final String url1) {
        String url = url1;
        // API 23 and above receive errors through the WebResourceRequest overload of
        // onReceivedError, while older versions use the int-code signature; apart from that, the
        // two clients behave identically.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            webview.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                }

                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);

                    // If the network is still up, the WebView stays visible and shows the page's
                    // own error. If the network is down, the WebView is hidden and the no-internet
                    // dialog appears, whose Ok button leads to DLM.
                    if (CheckNetwork.isInternetAvailable(PaymentGateway.this)){
                        webview.setVisibility(View.VISIBLE);
                    }else{
                        webview.setVisibility(View.GONE);
                        showerror("1");
                    }
                }

                // Returning false lets the WebView load every navigation itself, so gateway
                // redirects stay inside it and reach onPageStarted.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false;
                }

                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // The result is caught when its URL starts loading, before any content
                    // renders. For example, a URL ending in "/payment/QUJDMQ" passes "QUJDMQ" to
                    // showresponse, and the WebView is hidden so the result page is never shown.
                    if (url.startsWith("https://app.paygate.example/payment/")){
                        Uri uri = Uri.parse(url);
                        String response = uri.getLastPathSegment();

                        webview.setVisibility(View.GONE);
                        showresponse(response);
                    }
                }
            });
        } else {
            webview.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                }

                @SuppressWarnings("deprecation")
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    if (CheckNetwork.isInternetAvailable(PaymentGateway.this)){
                        webview.setVisibility(View.VISIBLE);
                    }else{
                        webview.setVisibility(View.GONE);
                        showerror("1");
                    }
                }

                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false;
                }

                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Same result detection as the API 23+ client above; any change to the prefix
                    // or its parsing must be made in both places.
                    if (url.startsWith("https://app.paygate.example/payment/")){
                        Uri uri = Uri.parse(url);
                        String response = uri.getLastPathSegment();

                        webview.setVisibility(View.GONE);
                        showresponse(response);
                    }
                }
            });
        }

        WebSettings webSettings = webview.getSettings();
        // JavaScript is enabled before loadUrl so that scripts on the gateway pages run from the
        // first page onward.
        webSettings.setJavaScriptEnabled(true);
        webview.loadUrl(url);
    }

    private void showresponse(String response) {
        try {
            // Stays "0" when the decoded text is empty or ends in a character other than '1' or
            // '0', which leads to the type "2" dialog.
            String status = "0";

            // The last character of the Base64-decoded path segment carries the payment result
            byte[] data = Base64.decode(response, Base64.DEFAULT);
            String decodedStr = new String(data, "UTF-8");
            if (decodedStr.length() > 0) {
                // Only the final character counts. For example, decoded text "ABC1" gives "1",
                // which becomes status "1" and the success dialog; "ABC0" gives status "2" and the
                // failure dialog.
                String result = decodedStr.substring(decodedStr.length() - 1);
                if (result.contains("1")) {
                    status = "1";
                } else if (result.contains("0")) {
                    status = "2";
                }
            }

            if (status.equals("1")) {
                // Status "1" shows the type "3" success message, status "2" shows the type "4"
                // failure, and anything else shows the type "2" failure.
                showerror("3");
            } else if (status.equals("2")) {
                showerror("4");
            } else {
                showerror("2");
            }
        } catch (Exception e) {
        }
    }
}
