/*
 * Lets a signed-in user ask to be registered for a webinar. onCreate copies id, name, student_id
 * and student_type from the stored login record into fields. Tapping tv_register checks
 * connectivity and asks for confirmation, and only Proceed makes requestWebinar post those fields
 * on a background thread. One progress dialog, built in onCreate, is shown for the length of the
 * request and dismissed when the reply arrives or the activity is destroyed. Outcomes are reported
 * in a snackbar on lay_webinar.
 */
package www.livewireindia.com.livewire.activities;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.livewireindia.com.livewire.R;
import www.livewireindia.com.livewire.helpers.CheckNetwork;
import www.livewireindia.com.livewire.helpers.RequestHandler;
import www.livewireindia.com.livewire.helpers.SessionManager;
import www.livewireindia.com.livewire.helpers.URL;

public class RegisterWebinar extends AppCompatActivity {

    //Declaration
    Typeface customfont;
    SessionManager session;
    /**
     * Filled by getUserDetails. Any field not reached before a failed lookup stays null and goes
     * into the request map as null.
     */
    String id, student_id, name, student_type;

    //Xml
    LinearLayout lay_webinar;
    ImageView db_iv1;
    LinearLayout db_back;
    TextView tb_tv1, tv_register;

    //Progress bar
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLocale();
        setContentView(R.layout.activity_register_webinar);

        session = new SessionManager(this);
        // Loaded once and set on the title, the register button and the confirmation dialog's
        // texts.
        customfont= Typeface.createFromAsset(getAssets(),"fonts/Roboto-Regular.ttf");

        //Progressbar start
        dialog = new Dialog(this);
        // The title is removed and the background made transparent so only the progressbar layout
        // shows. Neither back nor an outside tap cancels it, so it stays until code dismisses it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressbar);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        lay_webinar = findViewById(R.id.lay_webinar);

        db_back = findViewById(R.id.db_back);
        db_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try
                {
                    // Same exit and slide animation as onBackPressed.
                    finish();
                    overridePendingTransition(R.anim.slide_in2, R.anim.slide_out2);
                }
                catch (Exception e){

                }
            }
        });

        db_iv1 = findViewById(R.id.db_iv1);

        tb_tv1 = findViewById(R.id.tb_tv1);
        tb_tv1.setTypeface(customfont);
        tb_tv1.setText("Webinar");

        tv_register = findViewById(R.id.tv_register);
        tv_register.setTypeface(customfont);
        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try
                {
                    sendEmail();
                }
                catch (Exception e){

                }
            }
        });

        //Header resize
        setheader();

        //Get User Details
        getUserDetails();
    }

    private void setheader()
    {
        //Toolbar for lolipop
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the dimen is missing, and the header is then left as the
        // layout sets it.
        if (resourceId > 0)
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int result = getResources().getDimensionPixelOffset(resourceId);
            db_iv1.setVisibility(View.VISIBLE);
            db_iv1.requestLayout();
            // This MATCH_PARENT is the constant that LinearLayout.LayoutParams inherits from
            // ViewGroup.LayoutParams.
            db_iv1.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
            db_iv1.getLayoutParams().height = result;
        }
    }

    /**
     * Forces English on the base context's resources and as the process-wide default; it runs
     * before setContentView so the layout inflates under it.
     */
    private void setLocale()
    {
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

    }

    @Override
    public void onBackPressed()
    {
        try
        {
            // Default back handling, followed by the slide-out animation that db_back also uses.
            super.onBackPressed();
            finish();
            overridePendingTransition(R.anim.slide_in2, R.anim.slide_out2);
        }
        catch(Exception e)
        {

        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // A dialog still showing when the activity is destroyed would otherwise stay attached to a
        // window that no longer exists.
        if(dialog!=null&&dialog.isShowing())
            dialog.dismiss();
    }

    //Get User Detail from session
    private void getUserDetails()
    {
        try
        {
            HashMap<String, String> user = session.getLoginSession();
            String login = user.get("login");
            Gson gson = new Gson();
            // Gson returns the stored list, and JSONArray wraps it so its first element can be
            // read as a JSONObject.
            ArrayList<String> login_arr = gson.fromJson(login, ArrayList.class);

            JSONArray array = new JSONArray(login_arr);

            JSONObject object = array.getJSONObject(0);

            // Each getString throws JSONException on a missing key, and the fields after it keep
            // their old value. For example, without "student_id", id and name are set while
            // student_id and student_type stay null.
            id = object.getString("id");
            name = object.getString("name");
            student_id = object.getString("student_id");
            student_type = object.getString("student_type");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private void showMessage(String message)
    {
        // Shown for LENGTH_LONG over a dgrey background, in the screen that holds lay_webinar.
        Snackbar snackbar = Snackbar.make(lay_webinar, message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        sbView.setBackgroundResource(R.color.dgrey);
        snackbar.show();
    }

    /**
     * Asks for confirmation before sending the webinar registration request. Offline, only a
     * snackbar is shown and no dialog opens.
     */
    private void sendEmail()
    {
        if(CheckNetwork.isInternetAvailable(this))//returns true if internet available
        {
            //show confirmation message
            final Dialog dialog_msg = new Dialog(this);
            dialog_msg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_msg.setContentView(R.layout.message);
            // Not cancellable, so only Proceed or Cancel closes it.
            dialog_msg.setCancelable(false);
            dialog_msg.setCanceledOnTouchOutside(false);
            TextView tv1 = dialog_msg.findViewById(R.id.tv1);
            tv1.setTypeface(customfont);
            tv1.setText("Register for Webinar");
            TextView tv2 = dialog_msg.findViewById(R.id.tv2);
            tv2.setTypeface(customfont);
            tv2.setText("By clicking Proceed, an email will be sent to BRIGHTPATH for Registration of Webinar.");
            TextView tv3 = dialog_msg.findViewById(R.id.tv3);
            tv3.setTypeface(customfont);
            tv3.setText("Proceed");
            TextView tv4 = dialog_msg.findViewById(R.id.tv4);
            tv4.setTypeface(customfont);
            tv4.setVisibility(View.VISIBLE);
            tv4.setText("Cancel");

            tv3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try
                    {
                        // execute() runs onPreExecute on this thread first, so the progress dialog
                        // is already up before the confirmation closes, and the post itself goes
                        // on in the background.
                        requestWebinar();
                        dialog_msg.dismiss();
                    }
                    catch (Exception e)
                    {

                    }
                }
            });
            tv4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try
                    {
                        dialog_msg.dismiss();
                    }
                    catch (Exception e)
                    {

                    }
                }
            });
            dialog_msg.show();
        }
        else
        {
            showMessage("No Internet Connection");
        }
    }

    /**
     * Posts the user details with criteria_name "Register for Webinar" and type "6". A reply whose
     * "response" contains "Success" confirms the email; any other reply, none included, asks the
     * user to retry.
     */
    private void requestWebinar()
    {
        // Declared locally so it can read the activity's fields. A new instance is made for each
        // request because an AsyncTask can execute only once.
        class RequestWebinar extends AsyncTask<String, Void, String> {

            RequestHandler rh = new RequestHandler();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                //creating request parameters
                HashMap<String, String> data = new HashMap<>();
                // Runs off the main thread and reads the fields as they stand when it runs.
                data.put("id", id);
                data.put("student_id", student_id);
                data.put("name", name);
                data.put("student_type", student_type);
                data.put("criteria_name", "Register for Webinar");
                data.put("type", "6");
                String result = rh.sendPostRequest(URL.REQUEST_URL, data);
                return result;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // The progress dialog closes first, whatever the outcome.
                if(dialog!=null&&dialog.isShowing())
                    dialog.dismiss();

                // response stays empty when the reply is null, empty, not JSON or has no
                // "response" key, and each of those ends in the retry message.
                String response = "";
                try
                {
                    if (s != null && s.length() > 0)
                    {
                        JSONObject json = new JSONObject(s);
                        response = json.getString("response");
                    }
                }
                catch (JSONException e)
                {

                }

                // contains, not equals: for example, a "response" of "Mail Success" counts as
                // success just as "Success" does.
                if (response.contains("Success"))
                {
                    showMessage("Email Sent, We will contact you soon.");
                }
                else
                {
                    showMessage("Please try again");
                }
            }
        }
        RequestWebinar register = new RequestWebinar();
        // Called with no arguments; doInBackground ignores its params and reads the fields
        // instead.
        register.execute();
    }
}
