/*
 * Shows a two-page referral screen: the first page is a form for referring a contact and the
 * second lists the referrals already made. On creation it reads the logged-in user's details from
 * the session and draws the software list and referral list from JSON cached in the session, so
 * the screen has content before any request returns. The `Referals` and `Softwares` tasks then
 * fetch fresh data, rewrite those session caches and call `showReferals` or `showSoftwares` to
 * redraw. The Refer button checks the form fields in order and posts the referral through
 * `sendReference`; on success the form is cleared, the referral list is fetched again and the
 * pager moves to the list page. Tapping the read-only course field opens a checkbox dialog whose
 * picks collect in `list_softwares_selected` and are joined into that field. The progress `dialog`
 * and the `refer_success` flag are shared by all three network tasks.
 */
package www.livewireindia.com.livewire.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.livewireindia.com.livewire.R;
import www.livewireindia.com.livewire.helpers.CheckNetwork;
import www.livewireindia.com.livewire.helpers.RequestHandler;
import www.livewireindia.com.livewire.helpers.URL;
import www.livewireindia.com.livewire.helpers.SessionManager;

/**
 * Fragment that owns every view, list and task on the referral screen. Its inner adapters and
 * tasks read and write the fields below directly instead of receiving them as arguments.
 */
public class ReferBuddy extends Fragment {

    /**
     * Root view inflated in `onCreateView`. `setReferNow` and `setReferals` find their widgets
     * through it, so they must run after the inflate.
     */
    View v;
    SessionManager session;
    Typeface customfont;
    /**
     * Single progress dialog shared by all network tasks. Each task dismisses it on completion, so
     * whichever task finishes first hides it for all of them.
     */
    Dialog dialog;

    LinearLayout rb_lay;
    Button rbtn, btnRView;
    LinearLayout layRView1, layRView2, refer_lay, referview_lay;

    TextView rtv, rtv0, rtv1, rtv2, rtv3, rtv4, rtv5, tvRView, refer_tv, referview_tv;
    EditText ret1, ret2, ret3, ret4;

    /**
     * Software choices rebuilt from the session cache by `showSoftwares`. The picker deduplicates
     * and sorts this list in place each time it opens.
     */
    ArrayList<HashMap<String, String>> list_softwares = new ArrayList<HashMap<String, String>>();
    /**
     * Software rows ticked in the picker dialog. The checkbox listener adds and removes entries,
     * Apply reads them, and each opening of the picker starts this list empty.
     */
    ArrayList<HashMap<String, String>> list_softwares_selected = new ArrayList<HashMap<String, String>>();

    View refer_view, referview_view;
    RecyclerView recyclerViewC1, recyclerViewRView;
    RecyclerView.Adapter adapterC1, adapterRView;
    RecyclerView.LayoutManager lmanagerC1, lmanagerRView;

    /**
     * User fields filled by `getUserDetails` from the login session. `id`, `student_id`, `name`
     * and `student_type` go into request bodies, and `student_type` also picks the home page for
     * the back button.
     */
    String id, salutation1, salutation, name, student_id, dob, qualification;
    String f_s_name, upload_image, upload_image_status;
    String house_no, street, city, district, district_name, state, state_name, pincode, std_code, landline, landline1, mobile, email;
    String student_type, membership_id;

    /**
     * Set to "1" after a referral is accepted, and to "0" after any failed send. `Softwares` and
     * `Referals` show the progress dialog only while it is "1", so the first loads when the screen
     * opens run without a spinner.
     */
    String refer_success = "0";
    /**
     * Two pages: position 0 is the refer form (`refer_lay`) and position 1 is the referral list
     * (`referview_lay`).
     */
    ViewPager pager;

    /**
     * Order matters here: user details load before any task reads `id`, and the widget-binding
     * methods run before `showReferals` changes the visibility of `layRView1` and `layRView2`.
     * Cached data is drawn first, then refreshed from the network.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_refer_buddy, container, false);

        session = new SessionManager(getActivity());

        customfont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");

        // Progress dialog built once, with no title, a transparent window and the progressbar
        // layout, so the tasks only need to show and dismiss it.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressbar);
        // The user cannot cancel the dialog, by back press or by touching outside, while a request
        // runs.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // These toolbar views belong to the hosting activity's layout, not to this fragment's
        // view, so they are looked up through `getActivity()`.
        LinearLayout db_logo = getActivity().findViewById(R.id.db_logo);
        db_logo.setVisibility(View.GONE);

        LinearLayout db_back = getActivity().findViewById(R.id.db_back);
        db_back.setVisibility(View.VISIBLE);
        // Back goes to the home page that matches `student_type`: "1", "2" and "3" each map to one
        // fragment, and any other value does nothing. A null `student_type` throws inside the try
        // and is swallowed, so the tap has no effect.
        db_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    session.createExitSession(false);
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

        // Shows the first toolbar variant and hides the second, then titles it for this screen.
        LinearLayout tb_lay1 = getActivity().findViewById(R.id.tb_lay1);
        tb_lay1.setVisibility(View.VISIBLE);
        LinearLayout tb_lay2 = getActivity().findViewById(R.id.tb_lay2);
        tb_lay2.setVisibility(View.GONE);

        TextView tb_tv1 = getActivity().findViewById(R.id.tb_tv1);
        tb_tv1.setTypeface(customfont);
        tb_tv1.setText("Refer Buddy");

        // Must run before the tasks start below, because their `doInBackground` methods read the
        // user fields this fills.
        getUserDetails();

        rb_lay = v.findViewById(R.id.rb_lay);

        refer_lay = v.findViewById(R.id.refer_lay);
        referview_lay = v.findViewById(R.id.referview_lay);

        pager = v.findViewById(R.id.pager);

        refer_tv = v.findViewById(R.id.refer_tv);
        refer_tv.setTypeface(customfont);
        referview_tv = v.findViewById(R.id.referview_tv);
        referview_tv.setTypeface(customfont);

        refer_view = v.findViewById(R.id.refer_view);
        referview_view = v.findViewById(R.id.referview_view);

        // The adapter does not inflate pages. It hands back the two layouts already placed inside
        // the pager, and the limit of 2 keeps both attached.
        WizardPagerAdapter adapter = new WizardPagerAdapter();
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(adapter);
        try {
            // Swap the pager's scroller for one with a fixed page transition duration
            Interpolator sInterpolator = new AccelerateInterpolator();
            // If the private `mScroller` field cannot be found or set, the exception is ignored
            // and the pager keeps its stock scroller and timing.
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            ReferBuddy.FixedSpeedScroller scroller = new ReferBuddy.FixedSpeedScroller(pager.getContext(), sInterpolator);
            mScroller.set(pager, scroller);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
        }

        // Restyles the two tab labels and their underline views whenever a page settles, whether
        // the user swiped or a tab tap or `sendReference` moved the pager.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page 1 (the list) is selected: its tab gets the `logo1` text colour and a white
                // underline, and the form tab is greyed. Page 0 reverses the styling.
                if (position == 1) {
                    refer_view.setBackgroundResource(R.color.lgrey);
                    referview_view.setBackgroundResource(R.color.white);
                    refer_tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                    referview_tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.logo1));
                    refer_tv.setBackgroundResource(R.drawable.ripple_effect12);
                    referview_tv.setBackgroundResource(R.drawable.ripple_effect8);
                } else if (position == 0) {
                    refer_view.setBackgroundResource(R.color.white);
                    referview_view.setBackgroundResource(R.color.lgrey);
                    refer_tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.logo1));
                    referview_tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                    refer_tv.setBackgroundResource(R.drawable.ripple_effect8);
                    referview_tv.setBackgroundResource(R.drawable.ripple_effect12);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // Tab taps move the pager with animation. The change listener above then restyles the
        // tabs.
        refer_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    pager.setCurrentItem(0, true);
                } catch (Exception e) {
                }
            }
        });

        referview_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    pager.setCurrentItem(1, true);
                } catch (Exception e) {
                }
            }
        });


        // These bind the form and list widgets. They must come before `showSoftwares` and
        // `showReferals`, which use the recycler views and layouts they assign.
        setReferNow();
        setReferals();

        // Draws whatever the session already caches, so both pages have content while the requests
        // below are in flight.
        showSoftwares();
        showReferals();

        // With a connection, both lists are refetched and each task redraws its own list when it
        // finishes. Without one, only a snackbar appears and the cached lists stay on screen.
        if (CheckNetwork.isInternetAvailable(getActivity())) {
            new Referals().execute();
            new Softwares().execute();
        } else {
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundResource(R.color.dgrey);
            snackbar.show();
        }

        return v;
    }

    /**
     * Scroller that ignores the duration it is asked for. Both `startScroll` overloads pass
     * `mDuration` instead, so every page change takes the same time whether it comes from a swipe
     * or a `setCurrentItem` call.
     */
    public class FixedSpeedScroller extends Scroller {

        /**
         * Scroll duration in milliseconds, so each page transition lasts one second.
         */
        private int mDuration = 1000;

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        /**
         * Constructor used in `onCreateView`, with an `AccelerateInterpolator`, so the page change
         * starts slowly and speeds up over the full second.
         */
        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }


        public FixedSpeedScroller(Context context, Interpolator interpolator, boolean flywheel) {
            super(context, interpolator, flywheel);
        }

        /**
         * `ViewPager` passes a duration it computed from distance and velocity. That value is
         * replaced by `mDuration`.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }

    /**
     * The login session stores the user as a JSON array string. Only its first element is read.
     * Each `getString` throws `JSONException` when a key is missing, and the catch ends the method
     * there, so fields after the missing key stay null.
     */
    private void getUserDetails() {
        try {
            HashMap<String, String> data = session.getLoginSession();
            String s_details_mod = data.get("login");

            // Parsing with the raw `ArrayList.class` yields a list of maps. `JSONArray` wraps each
            // map as a `JSONObject`, so keys can be read with `getString`.
            ArrayList<HashMap<String, String>> arraylist = new Gson().fromJson(s_details_mod, ArrayList.class);
            JSONArray jsonarray = new JSONArray(arraylist);
            JSONObject jsonobject;

            jsonobject = jsonarray.getJSONObject(0);

            id = jsonobject.getString("id");

            salutation1 = jsonobject.getString("salutation1");

            salutation = jsonobject.getString("salutation");

            name = jsonobject.getString("name");

            student_id = jsonobject.getString("student_id");

            dob = jsonobject.getString("dob");

            qualification = jsonobject.getString("qualification");

            f_s_name = jsonobject.getString("f_s_name");

            upload_image = jsonobject.getString("upload_image");

            upload_image_status = jsonobject.getString("upload_image_status");

            house_no = jsonobject.getString("house_no");

            street = jsonobject.getString("street");

            city = jsonobject.getString("city");

            district = jsonobject.getString("district");

            district_name = jsonobject.getString("district_name");

            state = jsonobject.getString("state");

            state_name = jsonobject.getString("state_name");

            pincode = jsonobject.getString("pincode");

            std_code = jsonobject.getString("std_code");

            landline = jsonobject.getString("landline1");

            landline1 = jsonobject.getString("landline");

            mobile = jsonobject.getString("mobile");

            email = jsonobject.getString("email");

            student_type = jsonobject.getString("student_type");

            membership_id = jsonobject.getString("membership_id");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps this fragment out of the activity's `db_frame` container with a slide animation. No
     * back-stack entry is added, so the system back button does not return to this screen.
     */
    private void loadfragment1(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in2, R.anim.slide_out2);
        fragmentTransaction.replace(R.id.db_frame, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Dismisses the progress dialog if a task left it showing, so the dialog window is not left
     * attached to a destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            if (dialog.isShowing())
                dialog.dismiss();
        }
    }

    /**
     * Binds the refer form: the typeface for its labels and fields, the validating Refer button,
     * and the course field that opens the software picker.
     */
    private void setReferNow() {

        rtv = v.findViewById(R.id.rtv);
        rtv.setTypeface(customfont);
        rtv0 = v.findViewById(R.id.rtv0);
        rtv0.setTypeface(customfont);
        rtv1 = v.findViewById(R.id.rtv1);
        rtv1.setTypeface(customfont);
        rtv2 = v.findViewById(R.id.rtv2);
        rtv2.setTypeface(customfont);
        rtv3 = v.findViewById(R.id.rtv3);
        rtv3.setTypeface(customfont);
        rtv4 = v.findViewById(R.id.rtv4);
        rtv4.setTypeface(customfont);
        rtv5 = v.findViewById(R.id.rtv5);
        rtv5.setTypeface(customfont);

        ret1 = v.findViewById(R.id.ret1);
        ret1.setTypeface(customfont);
        ret2 = v.findViewById(R.id.ret2);
        ret2.setTypeface(customfont);
        ret3 = v.findViewById(R.id.ret3);
        ret3.setTypeface(customfont);
        ret4 = v.findViewById(R.id.ret4);
        ret4.setTypeface(customfont);
        // The course field accepts no typing and takes no focus. It stays enabled so that its
        // click listener still fires, which means its text comes only from the picker's Apply
        // button or is cleared in code.
        ret4.setKeyListener(null);
        ret4.setFocusable(false);
        ret4.setEnabled(true);

        rbtn = v.findViewById(R.id.rbtn);
        rbtn.setTypeface(customfont);

        rbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Hides the soft keyboard before validating, so the snackbar is not covered by
                    // it.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(ret1.getWindowToken(), 0);

                    String r_name = ret1.getText().toString().trim();
                    String r_mobile = ret2.getText().toString().trim();
                    String r_email = ret3.getText().toString().trim();
                    String r_course = ret4.getText().toString().trim();

                    // A blank name shows the name prompt. Otherwise checking goes on with the
                    // mobile number.
                    if (r_name.length() < 1) {
                        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Enter Name", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundResource(R.color.dgrey);
                        snackbar.show();
                        ret1.requestFocus();
                    } else {
                        if (r_mobile.length() < 1) {
                            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Enter Mobile Number", Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundResource(R.color.dgrey);
                            snackbar.show();
                            ret2.requestFocus();
                        } else {
                            // Only the length is tested. For example "9876543210" passes, while
                            // "98765" or a 12-character entry shows "Invalid Mobile Number".
                            if (r_mobile.length() != 10) {
                                Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Invalid Mobile Number", Snackbar.LENGTH_LONG);
                                snackbar.getView().setBackgroundResource(R.color.dgrey);
                                snackbar.show();
                                ret2.requestFocus();
                            } else {
                                if (r_email.length() < 1) {
                                    Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Enter Email ID", Snackbar.LENGTH_LONG);
                                    snackbar.getView().setBackgroundResource(R.color.dgrey);
                                    snackbar.show();
                                    ret3.requestFocus();
                                } else {
                                    if (!r_email.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$")) {
                                        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Invalid Email ID", Snackbar.LENGTH_LONG);
                                        snackbar.getView().setBackgroundResource(R.color.dgrey);
                                        snackbar.show();
                                        ret3.requestFocus();
                                    } else {
                                        // The course text is the comma-joined list written by the
                                        // picker, so an empty field means nothing was applied.
                                        if (r_course.length() < 1) {
                                            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Select Software", Snackbar.LENGTH_LONG);
                                            snackbar.getView().setBackgroundResource(R.color.dgrey);
                                            snackbar.show();
                                            ret4.requestFocus();
                                        } else {
                                            // The send starts only after every field passes, and
                                            // only with a connection. Otherwise the form is left
                                            // as typed.
                                            if (CheckNetwork.isInternetAvailable(getActivity())) {
                                                sendReference(r_name, r_mobile, r_email, r_course);
                                            } else {
                                                Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
                                                snackbar.getView().setBackgroundResource(R.color.dgrey);
                                                snackbar.show();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });

        // Opens the software picker only when `list_softwares` has entries; with an empty list the
        // tap does nothing. Any exception inside is swallowed, so the dialog does not open.
        ret4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!list_softwares.isEmpty()) {
                        // Opening the picker clears the applied text and the previous picks. Each
                        // opening starts with no rows ticked and builds a fresh adapter.
                        ret4.setText("");

                        list_softwares_selected.clear();
                        list_softwares_selected = new ArrayList<HashMap<String, String>>();

                        // Remove duplicates, then sort by name
                        final HashSet<HashMap<String, String>> hashSet = new HashSet<HashMap<String, String>>();
                        // The `HashSet` merges maps that are equal by content, meaning the same id
                        // and name. It loses the list order, which is why the sort follows.
                        hashSet.addAll(list_softwares);
                        list_softwares.clear();
                        list_softwares.addAll(hashSet);

                        // `String.compareTo` on `software_name` is case-sensitive, so capitals
                        // sort before lower case: "Zoom" comes before "autocad".
                        Collections.sort(list_softwares, new Comparator<HashMap<String, String>>() {
                            public int compare(HashMap<String, String> mapping1, HashMap<String, String> mapping2) {
                                return mapping1.get("software_name").compareTo(mapping2.get("software_name"));
                            }
                        });

                        // A separate dialog from the progress one. It cannot be cancelled, so only
                        // the close area or Apply dismisses it.
                        final Dialog dialogs = new Dialog(getActivity());
                        dialogs.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogs.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialogs.setContentView(R.layout.list_software);
                        dialogs.setCancelable(false);
                        dialogs.setCanceledOnTouchOutside(false);

                        LinearLayout lay_close = dialogs.findViewById(R.id.lay_close);
                        lay_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    dialogs.dismiss();
                                } catch (Exception e) {
                                }
                            }
                        });

                        LinearLayout lay_reset = dialogs.findViewById(R.id.lay_reset);

                        TextView comp_tv = dialogs.findViewById(R.id.comp_tv);
                        comp_tv.setTypeface(customfont);

                        TextView comp_reset = dialogs.findViewById(R.id.comp_reset);
                        comp_reset.setTypeface(customfont);

                        TextView tv_apply = dialogs.findViewById(R.id.tv_apply);
                        tv_apply.setTypeface(customfont);

                        // Reset clears the picks and the field text, then binds a new adapter.
                        // Discarding the old view holders makes every checkbox appear unticked
                        // again.
                        lay_reset.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    list_softwares_selected.clear();
                                    list_softwares_selected = new ArrayList<HashMap<String, String>>();

                                    ret4.setText("");

                                    adapterC1 = new ReferBuddy.RLVAdaptersC1(getActivity(), list_softwares);
                                    recyclerViewC1.setAdapter(adapterC1);
                                    adapterC1.notifyDataSetChanged();
                                } catch (Exception e) {
                                }
                            }
                        });

                        // Assigned each time a picker opens. The reset listener reads this field
                        // when it is clicked, so it always acts on the current dialog's list.
                        recyclerViewC1 = dialogs.findViewById(R.id.recyclerView1);
                        recyclerViewC1.setHasFixedSize(true);

                        lmanagerC1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                        recyclerViewC1.setLayoutManager(lmanagerC1);

                        adapterC1 = new ReferBuddy.RLVAdaptersC1(getActivity(), list_softwares);
                        recyclerViewC1.setAdapter(adapterC1);
                        adapterC1.notifyDataSetChanged();

                        // Apply with nothing ticked closes the dialog and shows a prompt.
                        // Otherwise the names are joined with ", " in the order
                        // `list_softwares_selected` holds them, which comes from a `HashSet`
                        // rather than from the sorted list. For example, ticks on A and B may give
                        // "A, B" or "B, A".
                        tv_apply.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (list_softwares_selected.isEmpty()) {
                                        dialogs.dismiss();
                                        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Please Select Software", Snackbar.LENGTH_LONG);
                                        snackbar.getView().setBackgroundResource(R.color.dgrey);
                                        snackbar.show();
                                    } else {
                                        String comps = "";
                                        for (int i = 0; i < list_softwares_selected.size(); i++) {
                                            String software_name = list_softwares_selected.get(i).get("software_name").toString();
                                            if (comps.length() < 1) {
                                                comps = software_name;
                                            } else {
                                                comps += ", " + software_name;
                                            }
                                        }
                                        ret4.setText(comps);
                                        dialogs.dismiss();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });

                        dialogs.show();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Posts one referral in a local `AsyncTask` that captures the four validated fields. The reply
     * decides whether the form is reset and the list refreshed, or an error snackbar is shown.
     */
    private void sendReference(final String r_name, final String r_mobile, final String r_email, final String r_course) {

        class SendReferBuddy extends AsyncTask<String, Void, String> {

            RequestHandler rh = new RequestHandler();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                if (dialog == null) {
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.progressbar);
                }

                // The shared progress dialog is made modal and shown for the length of the
                // request.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }

            @Override
            protected String doInBackground(String... param) {
                // The request body carries the referrer's `id`, `student_id`, `name` and
                // `student_type`, plus the four referral fields under `r_*` keys.
                HashMap<String, String> data = new HashMap<>();

                data.put("id", id);
                data.put("student_id", student_id);
                data.put("name", name);
                data.put("student_type", student_type);

                data.put("r_name", r_name);
                data.put("r_mobile", r_mobile);
                data.put("r_email", r_email);
                data.put("r_course", r_course);

                return rh.sendPostRequest(URL.REFERBUDDY_URL, data);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // If the fragment has left its activity before the reply arrives, the reply is
                // dropped, because the snackbar and views need the activity.
                if (getActivity() == null) {
                    return;
                }

                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                try {
                    // A null or empty reply shows "Please try again later". A reply without
                    // "Success", or a reply that is not JSON, shows "Please try again".
                    if (s != null && s.length() > 0) {
                        JSONObject jsonObject = new JSONObject(s);

                        String responsestrval = jsonObject.getString("response");
                        // The reply counts as accepted when its `response` value contains
                        // "Success" anywhere. The form is then emptied, `refer_success` is set to
                        // "1" so the list refresh shows the spinner, and the pager moves to the
                        // list page.
                        if (responsestrval.contains("Success")) {
                            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Referral Sent", Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundResource(R.color.dgrey);
                            snackbar.show();
                            ret4.setText("");
                            ret3.setText("");
                            ret2.setText("");
                            ret1.setText("");
                            ret1.requestFocus();
                            refer_success = "1";
                            new Referals().execute();
                            pager.setCurrentItem(1, true);
                        } else {
                            refer_success = "0";
                            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Please try again", Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundResource(R.color.dgrey);
                            snackbar.show();
                        }
                    } else {
                        refer_success = "0";
                        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Please try again later", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundResource(R.color.dgrey);
                        snackbar.show();
                    }
                } catch (JSONException e) {
                    refer_success = "0";
                    Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Please try again", Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundResource(R.color.dgrey);
                    snackbar.show();
                }

            }
        }

        new SendReferBuddy().execute();

    }

    /**
     * Binds the list page: the recycler view with a vertical layout, plus a button that sends the
     * user back to the form page.
     */
    private void setReferals() {

        layRView1 = v.findViewById(R.id.layRView1);
        layRView2 = v.findViewById(R.id.layRView2);
        tvRView = v.findViewById(R.id.tvRView);
        tvRView.setTypeface(customfont);

        btnRView = v.findViewById(R.id.btnRView);
        btnRView.setTypeface(customfont);

        recyclerViewRView = v.findViewById(R.id.recyclerViewRView);
        recyclerViewRView.setHasFixedSize(true);
        lmanagerRView = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerViewRView.setLayoutManager(lmanagerRView);

        btnRView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    pager.setCurrentItem(0, true);
                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * Rebuilds the referral list from the session cache. An empty cache, or an empty or null parse
     * result, shows `layRView2` and hides the list. Otherwise the list layout is shown with a new
     * adapter.
     */
    private void showReferals() {
        try {
            ArrayList<HashMap<String, String>> listReferals = new ArrayList<HashMap<String, String>>();

            HashMap<String, String> data = session.getReferalSession();
            String referals = data.get("referal");

            ArrayList<HashMap<String, String>> arraylist = new Gson().fromJson(referals, ArrayList.class);
            if (arraylist != null && !arraylist.isEmpty()) {
                JSONArray jsonarray = new JSONArray(arraylist);

                JSONObject jsonobject;
                for (int i = 0; i < arraylist.size(); i++) {

                    jsonobject = jsonarray.getJSONObject(i);

                    // A missing key throws `JSONException`. The catch below then skips the
                    // visibility update, so the page keeps its previous state.
                    String rids = jsonobject.getString("rid");
                    String rnames = jsonobject.getString("rname");
                    String remails = jsonobject.getString("remail");
                    String rmobiles = jsonobject.getString("rmobile");
                    String rcourses = jsonobject.getString("rcourse");
                    String rstatuss = jsonobject.getString("rstatus");
                    String rstatus1s = jsonobject.getString("rstatus1");

                    HashMap<String, String> map = new HashMap<String, String>();

                    map.put("rid", rids);
                    map.put("rname", rnames);
                    map.put("remail", remails);
                    map.put("rmobile", rmobiles);
                    map.put("rcourse", rcourses);
                    map.put("rstatus", rstatuss);
                    map.put("rstatus1", rstatus1s);

                    listReferals.add(map);
                }
            }

            if (listReferals.isEmpty()) {
                layRView1.setVisibility(View.GONE);
                layRView2.setVisibility(View.VISIBLE);
            } else {
                layRView1.setVisibility(View.VISIBLE);
                layRView2.setVisibility(View.GONE);
                adapterRView = new ReferBuddy.RLVRView(getActivity(), listReferals);
                recyclerViewRView.setAdapter(adapterRView);
                adapterRView.notifyDataSetChanged();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a successful server reply into the session cache that `showReferals` reads. It does
     * not redraw anything; the calling task does that next.
     */
    private void loadReferals(String response) {
        try {
            ArrayList<HashMap<String, String>> listReferals = new ArrayList<HashMap<String, String>>();
            JSONObject jsonObject = new JSONObject(response);

            // A missing `result` array, or a missing key in any element, throws before the save
            // below, so the cache keeps its old contents.
            JSONArray referaldata = jsonObject.getJSONArray("result");
            JSONObject jsonobject;
            for (int i = 0; i < referaldata.length(); i++) {

                jsonobject = referaldata.getJSONObject(i);

                String rids = jsonobject.getString("rid");
                String rnames = jsonobject.getString("rname");
                String remails = jsonobject.getString("remail");
                String rmobiles = jsonobject.getString("rmobile");
                String rcourses = jsonobject.getString("rcourse");
                String rstatuss = jsonobject.getString("rstatus");
                String rstatus1s = jsonobject.getString("rstatus1");

                // Only the name and course are URL-decoded as UTF-8. For example "A%20B" becomes
                // "A B", and a "+" also becomes a space. Email and mobile are stored as received.
                String rnamess = URLDecoder.decode(rnames, "utf-8");
                String rcoursess = URLDecoder.decode(rcourses, "utf-8");

                HashMap<String, String> map = new HashMap<String, String>();

                map.put("rid", rids);
                map.put("rname", rnamess);
                map.put("remail", remails);
                map.put("rmobile", rmobiles);
                map.put("rcourse", rcoursess);
                map.put("rstatus", rstatuss);
                map.put("rstatus1", rstatus1s);

                listReferals.add(map);
            }

            // The decoded list is stored as JSON through Gson, in the same shape that
            // `showReferals` parses back.
            Gson gson = new Gson();
            String mGsonListReferal = gson.toJson(listReferals);
            session.createReferalSession(mGsonListReferal);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces `list_softwares` with a new list built from the session cache, trimming each id and
     * name. The picker builds its adapter when it opens, so it always sees the newest list.
     */
    private void showSoftwares() {
        try {
            list_softwares.clear();
            list_softwares = new ArrayList<HashMap<String, String>>();

            HashMap<String, String> data = session.getSoftwareSession();
            String softwares = data.get("software");

            ArrayList<HashMap<String, String>> arraylist = new Gson().fromJson(softwares, ArrayList.class);
            if (arraylist != null && !arraylist.isEmpty()) {
                JSONArray jsonarray = new JSONArray(arraylist);

                JSONObject jsonobject;
                for (int i = 0; i < arraylist.size(); i++) {

                    jsonobject = jsonarray.getJSONObject(i);

                    String software_ids = jsonobject.getString("software_id");
                    String softwares_ids = software_ids.trim();
                    String software_names = jsonobject.getString("software_name");
                    String softwares_names = software_names.trim();

                    HashMap<String, String> map = new HashMap<String, String>();

                    map.put("software_id", softwares_ids);
                    map.put("software_name", softwares_names);

                    list_softwares.add(map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches the software reply for `showSoftwares`. Only `software_name` is URL-decoded, and
     * trimming happens later, when the list is drawn.
     */
    private void loadSoftware(String response) {
        try {
            ArrayList<HashMap<String, String>> listSoftwares = new ArrayList<HashMap<String, String>>();
            JSONObject jsonObject = new JSONObject(response);

            JSONArray softwaredata = jsonObject.getJSONArray("result");
            JSONObject jsonobject;
            for (int i = 0; i < softwaredata.length(); i++) {

                jsonobject = softwaredata.getJSONObject(i);

                String software_ids = jsonobject.getString("software_id");
                String software_names = jsonobject.getString("software_name");

                String software_namess = URLDecoder.decode(software_names, "utf-8");

                HashMap<String, String> map = new HashMap<String, String>();

                map.put("software_id", software_ids);
                map.put("software_name", software_namess);

                listSoftwares.add(map);
            }

            Gson gson = new Gson();
            String mGsonListSoftwares = gson.toJson(listSoftwares);
            session.createSoftwareSession(mGsonListSoftwares);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the software choices for this user and then redraws from the cache. `showSoftwares`
     * runs whatever the outcome, so a failed request still redraws the existing cache.
     */
    class Softwares extends AsyncTask<String, Void, String> {

        RequestHandler rh = new RequestHandler();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The spinner shows only after a successful referral. On the first load
            // `refer_success` is still "0", so this request runs silently.
            if (refer_success.equals("1")) {
                if (dialog == null) {
                    dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.progressbar);
                }

                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }

        @Override
        protected String doInBackground(String... param) {
            HashMap<String, String> data = new HashMap<>();

            data.put("id", id);
            data.put("student_id", student_id);

            return rh.sendPostRequest(URL.SOFTWARE_URL, data);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            // A "Success" reply refreshes the cache and an "Empty" reply clears it. Any other
            // reply, or one that is not JSON, leaves the cache untouched.
            try {
                if (s != null && s.length() > 0) {
                    JSONObject jsonObject = new JSONObject(s);

                    String responsestrval = jsonObject.getString("response");
                    if (responsestrval.contains("Success")) {
                        loadSoftware(s);
                    } else if (responsestrval.contains("Empty")) {
                        session.createSoftwareSession("");
                    }
                }
            } catch (JSONException e) {

            }

            showSoftwares();
        }
    }

    /**
     * Fetches this user's referrals, sending `student_type` along with the ids, then redraws the
     * list page from the session cache.
     */
    class Referals extends AsyncTask<String, Void, String> {

        RequestHandler rh = new RequestHandler();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (refer_success.equals("1")) {
                if (dialog == null) {
                    dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.progressbar);
                }

                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }

        @Override
        protected String doInBackground(String... param) {
            HashMap<String, String> data = new HashMap<>();

            data.put("id", id);
            data.put("student_id", student_id);
            data.put("student_type", student_type);

            return rh.sendPostRequest(URL.REFERREFERALS_URL, data);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            // Same handling as in `Softwares`: "Success" refreshes the cache, "Empty" clears it so
            // the empty-state layout shows, and anything else keeps the old cache.
            try {
                if (s != null && s.length() > 0) {
                    JSONObject jsonObject = new JSONObject(s);

                    String responsestrval = jsonObject.getString("response");
                    if (responsestrval.contains("Success")) {
                        loadReferals(s);
                    } else if (responsestrval.contains("Empty")) {
                        session.createReferalSession("");
                    }
                }
            } catch (JSONException e) {

            }

            showReferals();
        }
    }

    /**
     * Pager adapter over the two layouts declared inside the pager itself. `instantiateItem` finds
     * them inside the container rather than inflating them, so both must stay children of the
     * pager in the layout.
     */
    class WizardPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            int resId = 0;
            switch (position) {
                case 0:
                    resId = R.id.refer_lay;
                    break;

                case 1:
                    resId = R.id.referview_lay;
                    break;

            }
            // Returns the page view itself as the key, which is why `isViewFromObject` below
            // compares by identity.
            return container.findViewById(resId);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * Binds each cached referral map to a `list_referal` row, showing the name, mobile, email and
     * course.
     */
    private class RLVRView extends RecyclerView.Adapter<ReferBuddy.RLVRView.ViewHolder> {

        Context context;
        ArrayList<HashMap<String, String>> alNameA;

        public RLVRView(Context mcontext, ArrayList<HashMap<String, String>> alNameA1) {
            this.context = mcontext;
            this.alNameA = alNameA1;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_referal, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            final String rid = alNameA.get(position).get("rid").toString();
            final String rname = alNameA.get(position).get("rname").toString();
            final String remail = alNameA.get(position).get("remail").toString();
            final String rmobile = alNameA.get(position).get("rmobile").toString();
            final String rcourse = alNameA.get(position).get("rcourse").toString();
            final String rstatus = alNameA.get(position).get("rstatus").toString();
            final String rstatus1 = alNameA.get(position).get("rstatus1").toString();

            holder.tv1.setText(rname);
            holder.tv22.setText(rmobile);
            holder.tv33.setText(remail);
            holder.tv44.setText(rcourse);

            // Names alternate colour by row: position 0 is blue, 1 is red, 2 is blue, and so on.
            if (position % 2 == 1) {
                holder.tv1.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
            } else {
                holder.tv1.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
            }

        }

        @Override
        public int getItemCount() {
            return alNameA.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout lay;
            public TextView tv1, tv2, tv22, tv3, tv33, tv4, tv44;

            public ViewHolder(View itemView) {
                super(itemView);

                // These holders are not recycled. RecyclerView creates a new one instead of
                // rebinding an old row.
                setIsRecyclable(false);

                lay = itemView.findViewById(R.id.lay);
                tv1 = itemView.findViewById(R.id.tv1);
                tv1.setTypeface(customfont);
                tv2 = itemView.findViewById(R.id.tv2);
                tv2.setTypeface(customfont);
                tv22 = itemView.findViewById(R.id.tv22);
                tv22.setTypeface(customfont);
                tv3 = itemView.findViewById(R.id.tv3);
                tv3.setTypeface(customfont);
                tv33 = itemView.findViewById(R.id.tv33);
                tv33.setTypeface(customfont);
                tv4 = itemView.findViewById(R.id.tv4);
                tv4.setTypeface(customfont);
                tv44 = itemView.findViewById(R.id.tv44);
                tv44.setTypeface(customfont);
            }
        }

    }

    /**
     * Checkbox list for the software picker. Which rows are ticked is not stored here; ticking and
     * unticking edit `list_softwares_selected` in the fragment.
     */
    private class RLVAdaptersC1 extends RecyclerView.Adapter<ReferBuddy.RLVAdaptersC1.ViewHolder> {

        Context context;
        ArrayList<HashMap<String, String>> alNameA;

        public RLVAdaptersC1(Context mcontext, ArrayList<HashMap<String, String>> alNameA1) {
            this.context = mcontext;
            this.alNameA = alNameA1;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_software_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ReferBuddy.RLVAdaptersC1.ViewHolder viewHolder, int position) {

            final String software_id = alNameA.get(position).get("software_id").toString();
            final String software_name = alNameA.get(position).get("software_name").toString();

            viewHolder.tv.setText(software_name);

            // A tick adds a map with the row's id and name. An untick removes the map with the
            // same contents, since `HashMap` equality compares entries. The `HashSet` pass keeps
            // one copy per software but does not keep the order.
            viewHolder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    try {
                        if (isChecked) {
                            HashMap<String, String> data = new HashMap<String, String>();
                            data.put("software_id", software_id);
                            data.put("software_name", software_name);
                            list_softwares_selected.add(data);

                            final HashSet<HashMap<String, String>> hashSet = new HashSet<HashMap<String, String>>();
                            hashSet.addAll(list_softwares_selected);
                            list_softwares_selected.clear();
                            list_softwares_selected.addAll(hashSet);
                        } else {
                            HashMap<String, String> data = new HashMap<String, String>();
                            data.put("software_id", software_id);
                            data.put("software_name", software_name);
                            list_softwares_selected.remove(data);

                            final HashSet<HashMap<String, String>> hashSet = new HashSet<HashMap<String, String>>();
                            hashSet.addAll(list_softwares_selected);
                            list_softwares_selected.clear();
                            list_softwares_selected.addAll(hashSet);
                        }
                    } catch (Exception e) {

                    }
                }
            });

            // Tapping anywhere on the row flips its checkbox, which in turn fires the change
            // listener above.
            viewHolder.lay1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (viewHolder.cb.getVisibility() == View.VISIBLE) {
                            if (viewHolder.cb.isChecked()) {
                                viewHolder.cb.setChecked(false);
                            } else {
                                viewHolder.cb.setChecked(true);
                            }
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
         * Each position gets its own view type. RecyclerView then only hands a holder back to the
         * same position, so a checkbox's ticked state stays with its row while scrolling.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout lay1;
            public TextView tv, tv1;
            public CheckBox cb;

            public ViewHolder(View itemView) {
                super(itemView);

                lay1 = itemView.findViewById(R.id.lay1);

                tv = itemView.findViewById(R.id.tv);
                tv.setTypeface(customfont);

                cb = itemView.findViewById(R.id.cb);
            }
        }
    }
}
