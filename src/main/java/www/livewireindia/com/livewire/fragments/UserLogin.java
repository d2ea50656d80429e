/*
 * Runs the login screen. The user enters either a mobile number or an email address, the input is
 * checked on the device, storage and camera permissions are confirmed, and the value is posted to
 * the login endpoint on a background task. Above the form, a three-image slider advances every
 * three seconds: a Timer fires on a background thread and posts each step to a main-thread
 * Handler. The mode string shared by the tab labels, the toggle layout, the submit button and the
 * keyboard action decides the hint, icon, input type, length limit and which validator runs. A
 * success response marks the session verified and swaps in VerifyLogin; every other outcome opens
 * LoginFailed with a code.
 */
package www.livewireindia.com.livewire.fragments;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import www.livewireindia.com.livewire.R;
import www.livewireindia.com.livewire.activities.LoginFailed;
import www.livewireindia.com.livewire.helpers.CheckNetwork;
import www.livewireindia.com.livewire.helpers.RequestHandler;
import www.livewireindia.com.livewire.helpers.URL;
import www.livewireindia.com.livewire.helpers.SessionManager;

public class UserLogin extends Fragment {

    /**
     * Request code shared by the first permission request and by the request repeated from the
     * rationale dialog, so onRequestPermissionsResult handles both.
     */
    private static final int PERMISSION_REQUEST_CODE = 111;
    ViewPager login_vp;
    CirclePageIndicator login_cpi;
    /**
     * Drawable ids for the slider, filled in onCreateView. The same list object is handed to the
     * adapter, so the adapter's count is the size of this list.
     */
    ArrayList<Integer> listImages = new ArrayList<>();
    /** Advances the slider while the view is shown; cancelled with the view. */
    Timer swipeTimer;
    /**
     * Index of the page the next timer tick will show. It is written both by user swipes, through
     * the indicator listener, and by the tick's post-increment. Being static, it is shared by
     * every instance of this fragment.
     */
    private static int currentPage = 0;
    /**
     * Wrap limit for currentPage, set from the image list size, which is 3 here.
     */
    private static int NUM_PAGES = 0;
    View rootView;
    EditText ul_et;
    ImageView ul_iv;
    LinearLayout ul_pb, ul_lay, ul_lay1;
    TextView ul_tv1, ul_tv2, ul_tv3, ul_tv4, ul_tv5;
    Button ul_btn;
    Typeface customfont;
    SessionManager session;
    /**
     * Mode flag: "0" means mobile number and "1" means email. It is sent as user_login_type and
     * stored in the session on success.
     */
    String login_type = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_user_login, container, false);

        // Pans the window instead of resizing it when the keyboard opens, so the slider layout is
        // not squeezed.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Create Session
        session = new SessionManager(getActivity());
        // Every view creation writes false with empty values. The call with true and the entered
        // value happens only after a successful login response.
        session.createLoginVerifySession(false, "", "");

        customfont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        login_vp = rootView.findViewById(R.id.login_vp);
        login_cpi = rootView.findViewById(R.id.login_cpi);
        ul_lay = rootView.findViewById(R.id.ul_lay);
        ul_lay1 = rootView.findViewById(R.id.ul_lay1);
        ul_pb = rootView.findViewById(R.id.ul_pb);
        ul_tv1 = rootView.findViewById(R.id.ul_tv1);
        ul_tv2 = rootView.findViewById(R.id.ul_tv2);
        ul_tv3 = rootView.findViewById(R.id.ul_tv3);
        ul_tv4 = rootView.findViewById(R.id.ul_tv4);
        ul_tv5 = rootView.findViewById(R.id.ul_tv5);
        ul_tv1.setTypeface(customfont);
        ul_tv2.setTypeface(customfont);
        ul_tv3.setTypeface(customfont);
        ul_tv4.setTypeface(customfont);
        ul_tv5.setTypeface(customfont);
        ul_iv = rootView.findViewById(R.id.ul_iv);
        ul_et = rootView.findViewById(R.id.ul_et);
        ul_et.setTypeface(customfont);
        ul_btn = rootView.findViewById(R.id.ul_btn);
        ul_btn.setTypeface(customfont);


        //Set the radius
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float density = metrics.density;
        // Indicator dot radius of 3 dp converted to pixels; for example, a density of 2.0 gives 6
        // px.
        login_cpi.setRadius(3 * density);
        login_cpi.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the auto-advance in step with manual swipes, so the timer continues from
                // the page the user chose.
                currentPage = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        listImages.add(R.drawable.slidera);
        listImages.add(R.drawable.sliderb);
        listImages.add(R.drawable.sliderc);
        login_vp.setAdapter(new ViewPagerAdapter(getActivity(), listImages));
        login_cpi.setViewPager(login_vp);
        NUM_PAGES = listImages.size();
        // The Handler is created on the main thread because the Timer runs its task on its own
        // thread; posting through the Handler keeps setCurrentItem on the UI thread.
        final Handler handler = new Handler();
        final Runnable update = new Runnable() {
            public void run() {
                // With 3 pages, the counter runs 0, 1, 2; on reaching 3 it is reset to 0 before
                // use. The post-increment shows the current value and then points the counter at
                // the following page.
                if (currentPage == NUM_PAGES) {
                    currentPage = 0;
                }
                login_vp.setCurrentItem(currentPage++, true);
            }
        };

        swipeTimer = new Timer();
        // First tick after 3000 ms, then one every 3000 ms until onDestroyView cancels the timer.
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(update);
            }
        }, 3000, 3000);

        // Starts in mobile mode: the mobile label is coloured and underlined, the email label is
        // plain, and the field gets a phone keypad.
        ul_tv3.setTextColor(ContextCompat.getColor(getActivity(), R.color.logo2));
        ul_tv5.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        ul_tv3.setPaintFlags(ul_tv3.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // ANDing with the complement clears only the underline bit and leaves the other paint
        // flags as they were.
        ul_tv5.setPaintFlags(ul_tv5.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
        login_type = "0";
        ul_iv.setImageResource(R.drawable.mobile);
        ul_et.setHint("Enter Mobile Number");
        ul_et.setInputType(InputType.TYPE_CLASS_PHONE);
        InputFilter[] filterArray = new InputFilter[1];
        // Caps input at 10 characters. Because validateMobile rejects anything shorter, every
        // accepted number is exactly 10 characters long.
        filterArray[0] = new InputFilter.LengthFilter(10);
        ul_et.setFilters(filterArray);

        // Switches to mobile mode. The field is cleared so text typed for email is not carried
        // into the phone field and its tighter length limit.
        ul_tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ul_tv3.setTextColor(ContextCompat.getColor(getActivity(), R.color.logo2));
                    ul_tv5.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                    ul_tv3.setPaintFlags(ul_tv3.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    ul_tv5.setPaintFlags(ul_tv5.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                    login_type = "0";
                    ul_iv.setImageResource(R.drawable.mobile);
                    ul_et.setText("");
                    ul_et.setHint("Enter Mobile Number");
                    ul_et.setInputType(InputType.TYPE_CLASS_PHONE);
                    InputFilter[] filterArray = new InputFilter[1];
                    filterArray[0] = new InputFilter.LengthFilter(10);
                    ul_et.setFilters(filterArray);
                } catch (Exception e) {

                }
            }
        });

        // Switches to email mode: the email label is highlighted, the mail icon shown, an email
        // keyboard used, and the limit widened to 100 characters.
        ul_tv5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ul_tv3.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                    ul_tv5.setTextColor(ContextCompat.getColor(getActivity(), R.color.logo2));
                    ul_tv5.setPaintFlags(ul_tv5.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    ul_tv3.setPaintFlags(ul_tv3.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                    login_type = "1";
                    ul_iv.setImageResource(R.drawable.mail);
                    ul_et.setText("");
                    ul_et.setHint("Enter Email ID");
                    // Combining the text class with the email-address variation requests an
                    // email-style keyboard.
                    ul_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    InputFilter[] filterArray = new InputFilter[1];
                    filterArray[0] = new InputFilter.LengthFilter(100);
                    ul_et.setFilters(filterArray);
                } catch (Exception e) {

                }
            }
        });

        // Tapping this layout flips the mode. If the current mode is email ("1"), it goes to
        // mobile; otherwise it goes to email. Each branch applies the same settings as the
        // matching label handler.
        ul_lay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (login_type.equals("1")) {
                        ul_tv3.setTextColor(ContextCompat.getColor(getActivity(), R.color.logo2));
                        ul_tv5.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                        ul_tv3.setPaintFlags(ul_tv3.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        ul_tv5.setPaintFlags(ul_tv5.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                        login_type = "0";
                        ul_iv.setImageResource(R.drawable.mobile);
                        ul_et.setText("");
                        ul_et.setHint("Enter Mobile Number");
                        ul_et.setInputType(InputType.TYPE_CLASS_PHONE);
                        InputFilter[] filterArray = new InputFilter[1];
                        filterArray[0] = new InputFilter.LengthFilter(10);
                        ul_et.setFilters(filterArray);
                    } else {
                        ul_tv3.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                        ul_tv5.setTextColor(ContextCompat.getColor(getActivity(), R.color.logo2));
                        ul_tv5.setPaintFlags(ul_tv5.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        ul_tv3.setPaintFlags(ul_tv3.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
                        login_type = "1";
                        ul_iv.setImageResource(R.drawable.mail);
                        ul_et.setText("");
                        ul_et.setHint("Enter Email ID");
                        ul_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                        InputFilter[] filterArray = new InputFilter[1];
                        filterArray[0] = new InputFilter.LengthFilter(100);
                        ul_et.setFilters(filterArray);
                    }
                } catch (Exception e) {

                }
            }
        });

        // Submit path: hide the keyboard, check connectivity, then call the validator for the
        // current mode. If there is no connection, only a snackbar is shown. Any exception is
        // caught and the screen is left unchanged.
        ul_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(ul_et.getWindowToken(), 0);
                    if (CheckNetwork.isInternetAvailable(getActivity())) {
                        // Trimming means leading and trailing spaces do not count toward the empty
                        // and length checks or the email pattern.
                        String input = ul_et.getText().toString().trim();
                        if (login_type.equals("1")) {
                            validateEmail(input);
                        } else {
                            validateMobile(input);
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundResource(R.color.dgrey);
                        snackbar.show();
                    }
                } catch (Exception e) {

                }
            }
        });

        // The keyboard's send action runs the same path as the submit button. It returns true to
        // consume the event, and false for other actions or when an exception is caught, leaving
        // the event to the system.
        ul_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    try {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(ul_et.getWindowToken(), 0);
                        if (CheckNetwork.isInternetAvailable(getActivity())) {
                            String input = ul_et.getText().toString().trim();
                            if (login_type.equals("1")) {
                                validateEmail(input);
                            } else {
                                validateMobile(input);
                            }
                        } else {
                            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
                            View snackbarView = snackbar.getView();
                            snackbarView.setBackgroundResource(R.color.dgrey);
                            snackbar.show();
                        }
                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                }
                return false;
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops further ticks, so no update is posted to a ViewPager whose view hierarchy has been
        // destroyed.
        swipeTimer.cancel();
    }

    /**
     * Shows "Enter Email ID" when empty and "Invalid Email ID" on a pattern mismatch. Otherwise it
     * logs in straight away if permissions are held, or requests them, in which case login starts
     * from onRequestPermissionsResult.
     */
    private void validateEmail(String email) {
        if (email.length() < 1) {
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Enter Email ID", Snackbar.LENGTH_LONG);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundResource(R.color.dgrey);
            snackbar.show();
        } else {
            String eml = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
            if (!email.matches(eml)) {
                Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Invalid Email ID", Snackbar.LENGTH_LONG);
                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundResource(R.color.dgrey);
                snackbar.show();
            } else {
                if (checkPermissions()) {
                    login(email, login_type);
                } else {
                    requestPermission();
                }
            }
        }
    }

    /**
     * Checks length only. Empty input gives "Enter Mobile Number", and 1 to 9 characters gives
     * "Invalid Mobile Number". Digits are not checked beyond what the phone keypad offers.
     */
    private void validateMobile(String mobile) {
        if (mobile.length() < 1) {
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Enter Mobile Number", Snackbar.LENGTH_LONG);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundResource(R.color.dgrey);
            snackbar.show();
        } else if (mobile.length() < 10) {
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Invalid Mobile Number", Snackbar.LENGTH_LONG);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundResource(R.color.dgrey);
            snackbar.show();
        } else {
            if (checkPermissions()) {
                login(mobile, login_type);
            } else {
                requestPermission();
            }
        }
    }

    /**
     * Returns true only when read storage, write storage and camera are all granted; one missing
     * permission is enough to trigger a request.
     */
    private boolean checkPermissions() {
        int result1 = ContextCompat.checkSelfPermission(getActivity(), READ_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(getActivity(), WRITE_EXTERNAL_STORAGE);
        int result3 = ContextCompat.checkSelfPermission(getActivity(), CAMERA);

        return result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED && result3 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests all three permissions together. The answer arrives in onRequestPermissionsResult
     * under PERMISSION_REQUEST_CODE.
     */
    private void requestPermission() {
        requestPermissions(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    // Result indices follow the order of the request array: read, then write, then
                    // camera. An empty result array leads to no action.
                    boolean readAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writeAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean camera = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    if (readAccepted && writeAccepted && camera) {
                        // The validated value is not kept between the request and this callback,
                        // so login reads the field text and the current mode again.
                        login(ul_et.getText().toString().trim(), login_type);
                    } else {
                        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Permissions Denied.", Snackbar.LENGTH_LONG);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundResource(R.color.dgrey);
                        snackbar.show();
                        // The explanation dialog appears only when the system reports that a
                        // rationale should be shown for read storage. If the user chose not to be
                        // asked again, only the snackbar appears.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE)) {
                                showMessageOKCancel("You need to allow access to the permissions to login.", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            requestPermissions(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA}, PERMISSION_REQUEST_CODE);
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
     * Confirmation dialog: Ok runs the supplied listener, and Cancel has no listener, so it just
     * dismisses the dialog.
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
     * Sends the login on an AsyncTask declared inside this method. The value and type are passed
     * as params[0] and params[1].
     */
    private void login(final String login, final String type) {
        class LoginUser extends AsyncTask<String, Void, String> {

            RequestHandler rh = new RequestHandler();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shows the progress bar and locks the button, toggle, field and both labels, so
                // the input and mode cannot change and no second submission starts while the
                // request runs.
                ul_pb.setVisibility(View.VISIBLE);
                ul_btn.setClickable(false);
                ul_lay1.setClickable(false);
                ul_et.setEnabled(false);
                ul_tv3.setEnabled(false);
                ul_tv5.setEnabled(false);
            }

            @Override
            protected String doInBackground(String... params) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("user_login", params[0]);
                hashMap.put("user_login_type", params[1]);
                // Posts user_login and user_login_type as form fields; the returned string is the
                // response body handed to onPostExecute.
                return rh.sendPostRequest(URL.LOGIN_URL, hashMap);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // The fragment may have been detached while the request ran. Returning here avoids
                // touching its views or starting screens without an activity.
                if (getActivity() == null) {
                    return;
                }
                // The form is unlocked before the response is parsed, so it is usable again in
                // every outcome.
                ul_pb.setVisibility(View.GONE);
                ul_btn.setClickable(true);
                ul_lay1.setClickable(true);
                ul_et.setEnabled(true);
                ul_tv3.setEnabled(true);
                ul_tv5.setEnabled(true);
                try {
                    if (s != null && s.length() > 0) {
                        JSONObject jsonObject = new JSONObject(s);
                        String response = jsonObject.getString("response");
                        // Matched with contains rather than equals, so any response text holding
                        // "Success", such as "Login Success", counts as success.
                        if (response.contains("Success")) {
                            // Records the verified flag together with the entered value and mode,
                            // then swaps in the verification fragment.
                            session.createLoginVerifySession(true, login, type);
                            loadfragment(new VerifyLogin());
                        } else if (response.contains("Empty")) {
                            // The LoginFailed page receives "1" for an "Empty" response, "2" for
                            // any other response or a body that is not JSON, and "3" for a null
                            // or empty body.
                            loadpage("1");
                        } else {
                            loadpage("2");
                        }
                    } else {
                        loadpage("3");
                    }
                } catch (JSONException e) {
                    // getString also throws JSONException when the "response" key is absent, so
                    // that case also leads to code "2".
                    loadpage("2");
                }
            }
        }

        new LoginUser().execute(login, type);
    }

    /**
     * Replaces whatever is in login_frame using slide animations. No back-stack entry is added, so
     * Back does not return to this fragment.
     */
    private void loadfragment(Fragment fragment) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in1, R.anim.slide_out1);
        ft.replace(R.id.login_frame, fragment);
        ft.commit();
    }

    /**
     * Opens the failure screen with its code in the "type" extra. This fragment is not removed, so
     * it is still there underneath.
     */
    private void loadpage(String type) {
        Intent i = new Intent(getActivity(), LoginFailed.class);
        i.putExtra("type", type);
        startActivity(i);
        getActivity().overridePendingTransition(R.anim.slide_in1, R.anim.slide_out1);
    }

    /**
     * Slider adapter that builds one page per drawable id in the list it was given.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        private Context context;
        private LayoutInflater inflater;
        ArrayList<Integer> IMAGES;

        public ViewPagerAdapter(Context context, ArrayList<Integer> IMAGES) {
            this.context = context;
            this.IMAGES = IMAGES;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes a page view the ViewPager has discarded. The object is the view itself, as
            // returned by instantiateItem.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return IMAGES.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.list_slider, container, false);
            ImageView slider_iv = view.findViewById(R.id.slider_iv);
            // Resource id for this page. The position is always below getCount, so the index stays
            // within the list.
            int res = IMAGES.get(position);
            try {
                // Picasso loads the drawable scaled to the ImageView's size and shows the icon
                // drawable on error. Any exception is ignored, leaving the page blank.
                Picasso.get().load(res).fit().error(R.drawable.icon).into(slider_iv);
            } catch (Exception e) {

            }
            // The page is added at index 0 and the view itself is returned as the key that
            // isViewFromObject compares against.
            container.addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Because instantiateItem uses the view as its key, identity with the page view is the
            // whole check.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        /**
         * No adapter state is saved or restored; pages are rebuilt from the image list whenever
         * needed.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }
}
