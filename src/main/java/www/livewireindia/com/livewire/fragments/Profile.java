/*
 * Fills the profile fragment's photo and ten text views from the JSON login record kept by
 * SessionManager, and turns the host activity's toolbar into a titled bar with a back button.
 * onCreateView always shows the stored record through getUserDetails and then showProfile. When
 * the updated-profile flag is set and a network is available, GetProfile posts id and student_id,
 * loaddata rewrites the stored record and clears the flag, and those same two methods run again.
 * The back button returns to the home fragment chosen by student_type.
 */
package www.livewireindia.com.livewire.fragments;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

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
import www.livewireindia.com.livewire.helpers.SessionManager;
import www.livewireindia.com.livewire.helpers.URL;

/**
 * Shows the student's personal details from the stored login record. When the updated-profile
 * flag is set, it refreshes that record from the server first.
 */
public class Profile extends Fragment {
    View v;
    SessionManager session;
    Typeface customfont;
    CircleImageView pro_iv1;
    TextView pro_tv1,pro_tv2,pro_tv3,pro_tv4,pro_tv5,pro_tv6,pro_tv7,pro_tv8,pro_tv9,pro_tv10;
    /**
     * Set by getUserDetails and read by showProfile, the back button and GetProfile; they hold the
     * record as last read and change only when getUserDetails runs again.
     */
    String id,salutation,name,student_id,dob,qualification,f_s_name,upload_image,upload_image_status;
    String house_no,street,city,district_name,state_name,pincode,std_code,landline,mobile,email,student_type,membership_id;

    public Profile() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_profile, container, false);
        session = new SessionManager(getActivity());
        customfont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");

        // These views belong to the host activity, which must contain db_logo, db_back, tb_lay1,
        // tb_lay2 and tb_tv1, or findViewById returns null and the calls here throw.
        getActivity().findViewById(R.id.db_logo).setVisibility(View.GONE);
        LinearLayout db_back = getActivity().findViewById(R.id.db_back);
        db_back.setVisibility(View.VISIBLE);
        db_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // createExitSession(false) is stored before the home fragment replaces this
                    // one.
                    session.createExitSession(false);
                    // student_type "1", "2" and "3" pick the three home fragments, and any other
                    // value does nothing; a null student_type throws inside equals and is caught,
                    // so the tap is ignored.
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
        tb_tv1.setText("Profile");

        pro_iv1 = v.findViewById(R.id.pro_iv1);
        pro_tv1 = v.findViewById(R.id.pro_tv1);
        pro_tv2 = v.findViewById(R.id.pro_tv2);
        pro_tv3 = v.findViewById(R.id.pro_tv3);
        pro_tv4 = v.findViewById(R.id.pro_tv4);
        pro_tv5 = v.findViewById(R.id.pro_tv5);
        pro_tv6 = v.findViewById(R.id.pro_tv6);
        pro_tv7 = v.findViewById(R.id.pro_tv7);
        pro_tv8 = v.findViewById(R.id.pro_tv8);
        pro_tv9 = v.findViewById(R.id.pro_tv9);
        pro_tv10 = v.findViewById(R.id.pro_tv10);
        pro_tv1.setTypeface(customfont);
        pro_tv2.setTypeface(customfont);
        pro_tv3.setTypeface(customfont);
        pro_tv4.setTypeface(customfont);
        pro_tv5.setTypeface(customfont);
        pro_tv6.setTypeface(customfont);
        pro_tv7.setTypeface(customfont);
        pro_tv8.setTypeface(customfont);
        pro_tv9.setTypeface(customfont);
        pro_tv10.setTypeface(customfont);

        // The stored record is shown first; GetProfile shows it again once it has been refreshed.
        getUserDetails();
        showProfile();

        // Only a set flag triggers a request. Offline, the stored record stays on screen and a
        // Snackbar on the activity's content view says why; the flag stays set, so a later visit
        // tries again.
        if (session.isUpdatedProfile()) {
            if (CheckNetwork.isInternetAvailable(getActivity())) {
                new GetProfile().execute();
            } else {
                Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
                View sbView = snackbar.getView();
                sbView.setBackgroundResource(R.color.dgrey);
                snackbar.show();
            }
        }

        return v;
    }

    /**
     * Replaces whatever is in db_frame and commits without addToBackStack, so back from the new
     * fragment does not return here.
     */
    private void loadfragment1(Fragment fragment) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in2, R.anim.slide_out2);
        ft.replace(R.id.db_frame, fragment);
        ft.commit();
    }

    /**
     * The record is a JSON array string: Gson reads it into a list of maps, and JSONArray wraps
     * the first map as a JSONObject. Keys are read in order and getString throws on the first
     * missing one. So a record without "dob" still sets id through student_id, but leaves dob and
     * every later field as it was.
     */
    private void getUserDetails() {
        try {
            Gson gson = new Gson();
            String value = session.getLoginSession().get("login");
            ArrayList<String> list = gson.fromJson(value, ArrayList.class);
            JSONArray jsonArray = new JSONArray(list);
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            id = jsonObject.getString("id");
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
            district_name = jsonObject.getString("district_name");
            state_name = jsonObject.getString("state_name");
            pincode = jsonObject.getString("pincode");
            std_code = jsonObject.getString("std_code");
            landline = jsonObject.getString("landline");
            mobile = jsonObject.getString("mobile");
            email = jsonObject.getString("email");
            student_type = jsonObject.getString("student_type");
            membership_id = jsonObject.getString("membership_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showProfile() {
        // "1" loads the uploaded image URL. Any other value, and any load failure, shows
        // R.drawable.temp.
        if ("1".equals(upload_image_status)) {
            Picasso.get().load(upload_image)
                    .fit()
                    .error(R.drawable.temp)
                    .into(pro_iv1);
        } else {
            Picasso.get().load(R.drawable.temp)
                    .fit()
                    .error(R.drawable.temp)
                    .into(pro_iv1);
        }
        // String concatenation prints a null field as "null", so an email that was never read
        // shows as "E-mail : null"; the phone line joins std_code and landline with a hyphen.
        pro_tv1.setText(salutation + " " + name);
        pro_tv2.setText("Student ID : " + student_id);
        pro_tv3.setText("Membership ID : " + membership_id);
        pro_tv4.setText("Date of Birth : " + dob);
        pro_tv5.setText("Qualification : " + qualification);
        pro_tv6.setText("Father's / Spouse's Name : " + f_s_name);
        pro_tv7.setText("Address : " + house_no + ", " + street + ", " + city + ", " + district_name + ", " + state_name + " - " + pincode);
        pro_tv8.setText("Phone : " + std_code + "-" + landline);
        pro_tv9.setText("Mobile : " + mobile);
        pro_tv10.setText("E-mail : " + email);
    }

    /**
     * Stores result[0] of the reply as the login record, in the form VerifyLogin stores it.
     */
    private void loaddata(String string) {
        try {
            // Holds a single map, so the stored JSON keeps the one-element array shape that
            // getUserDetails reads with getJSONObject(0).
            ArrayList<HashMap<String, String>> userList = new ArrayList<>();
            JSONObject json = new JSONObject(string);
            JSONArray jsonArray = json.getJSONArray("result");
            JSONObject j = jsonArray.getJSONObject(0);
            String id = j.getString("id");
            // salutation1, district, state and landline1 are stored alongside the rest but are not
            // read back by getUserDetails.
            String salutation1 = j.getString("salutation1");
            String salutation = j.getString("salutation");
            String name = j.getString("name");
            String student_id = j.getString("student_id");
            String dob = j.getString("dob");
            String qualification = j.getString("qualification");
            String f_s_name = j.getString("f_s_name");
            String upload_image = j.getString("upload_image");
            String upload_image_status = j.getString("upload_image_status");
            String house_no = j.getString("house_no");
            String street = j.getString("street");
            String city = j.getString("city");
            String district = j.getString("district");
            String district_name = j.getString("district_name");
            String state = j.getString("state");
            String state_name = j.getString("state_name");
            String pincode = j.getString("pincode");
            String std_code = j.getString("std_code");
            String landline1 = j.getString("landline1");
            String landline = j.getString("landline");
            String mobile = j.getString("mobile");
            String email = j.getString("email");
            String student_type = j.getString("student_type");
            String membership_id = j.getString("membership_id");

            String utf8_name = "utf-8";
            name = URLDecoder.decode(name, utf8_name);
            qualification = URLDecoder.decode(qualification, utf8_name);
            f_s_name = URLDecoder.decode(f_s_name, utf8_name);
            upload_image = URLDecoder.decode(upload_image, utf8_name);
            house_no = URLDecoder.decode(house_no, utf8_name);
            street = URLDecoder.decode(street, utf8_name);
            city = URLDecoder.decode(city, utf8_name);
            district_name = URLDecoder.decode(district_name, utf8_name);
            state_name = URLDecoder.decode(state_name, utf8_name);
            email = URLDecoder.decode(email, utf8_name);

            HashMap<String, String> user = new HashMap<>();
            user.put("id", id);
            user.put("salutation1", salutation1);
            user.put("salutation", salutation);
            user.put("name", name);
            user.put("student_id", student_id);
            user.put("dob", dob);
            user.put("qualification", qualification);
            user.put("f_s_name", f_s_name);
            user.put("upload_image", upload_image);
            user.put("upload_image_status", upload_image_status);
            user.put("house_no", house_no);
            user.put("street", street);
            user.put("city", city);
            user.put("district", district);
            user.put("district_name", district_name);
            user.put("state", state);
            user.put("state_name", state_name);
            user.put("pincode", pincode);
            user.put("std_code", std_code);
            user.put("landline1", landline1);
            user.put("landline", landline);
            user.put("mobile", mobile);
            user.put("email", email);
            user.put("student_type", student_type);
            user.put("membership_id", membership_id);
            userList.add(user);

            Gson gson = new Gson();
            String json_String = gson.toJson(userList);
            // Both writes come last, so any JSONException above leaves the old record and the set
            // flag in place and the next visit fetches again. Once the record is stored, clearing
            // the flag means later visits show it without a request.
            session.createLoginSession(json_String);
            session.createUpdatedProfileSession(false);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the personal details. A "Success" reply is stored by loaddata and shown; any other
     * reply keeps the stored record and the flag.
     */
    class GetProfile extends AsyncTask<String, Void, String> {
        /**
         * One RequestHandler per task; an AsyncTask instance executes only once, so each refresh
         * creates a new GetProfile.
         */
        RequestHandler rh = new RequestHandler();

        @Override
        protected String doInBackground(String... strings) {
            HashMap<String, String> params = new HashMap<>();
            // id and student_id are the fields getUserDetails set on the main thread before
            // execute, so the request carries the stored record's values.
            params.put("id", id);
            params.put("student_id", student_id);
            return rh.sendPostRequest(URL.PROFILE_URL, params);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // sendPostRequest returns null when the server is unreachable and "" for a non-200
                // reply; both skip the update.
                if (s != null && s.length() > 0) {
                    // A body that is not JSON or lacks "response" throws here and is dropped by
                    // the catch, leaving the record and the flag as they were.
                    JSONObject jsonObject = new JSONObject(s);
                    String res = jsonObject.getString("response");
                    // contains matches "Success" anywhere in the response value. loaddata must run
                    // before getUserDetails, which reads back what loaddata just stored;
                    // showProfile then redraws from those fields.
                    if (res.contains("Success")) {
                        loaddata(s);
                        getUserDetails();
                        showProfile();
                    }
                }
            } catch (JSONException e) {

            }
        }
    }
}
