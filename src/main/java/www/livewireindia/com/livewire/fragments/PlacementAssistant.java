/*
 * Shows a member's placement jobs as three swipeable pages (openings, past openings and applied
 * jobs), each a RecyclerView filled from a JSON cache kept in SessionManager. onCreateView reads
 * the logged-in user from the session and draws all three caches at once. When online, it then
 * queues one POST task per list; each task URL-decodes the reply, rewrites its cache and redraws
 * from it. Every row carries a type of 1, 2 or 3 naming its list, which together with the applied
 * flag sets the row's button and tap action. Applying ends in a message dialog whose buttons may
 * retry, switch pages or open details.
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
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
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
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.livewireindia.com.livewire.R;
import www.livewireindia.com.livewire.activities.PlacementDetails;
import www.livewireindia.com.livewire.helpers.CheckNetwork;
import www.livewireindia.com.livewire.helpers.RequestHandler;
import www.livewireindia.com.livewire.helpers.URL;
import www.livewireindia.com.livewire.helpers.SessionManager;

public class PlacementAssistant extends Fragment {

    /**
     * Inflated fragment layout. setJobOpening, setJobPrevious, setJobApplied and the pager setup
     * all look up their views in it, so it must be assigned before any of them run.
     */
    View rootView;

    /**
     * Holds the login record and the three placement caches. The load methods write the caches and
     * the show methods read them back, so this object is the only link between a network reply and
     * what the lists display.
     */
    SessionManager session;
    /**
     * Regular font loaded once in onCreateView. It is applied to the toolbar title, tabs, list
     * headers, every row's text views and the message dialogs.
     */
    Typeface customfont;
    /**
     * One progress dialog shared by JobOpening, JobPrevious, JobApplied and ApplyJob. Each task's
     * onPreExecute shows this same object, and each onPostExecute dismisses it only if it is
     * showing. The null checks inside the tasks rebuild it with the same look only if this field
     * has been cleared.
     */
    Dialog dialog;

    //Pager tabs
    LinearLayout pa_lay, pa_lay1, pa_lay2, pa_lay3;
    /**
     * Tab labels and their underline views. onPageSelected restyles all three so that one looks
     * selected, and the labels' click listeners move the pager.
     */
    TextView pa_tv1, pa_tv2, pa_tv3;
    View pa_view1, pa_view2, pa_view3;
    /**
     * Hosts three pages that already exist in the layout (pa_lay1 to pa_lay3) rather than views
     * created by the adapter.
     */
    ViewPager pager;

    /**
     * Profile fields copied from the login session by getUserDetails. Of these, id, student_id and
     * student_type go into every POST this class sends, and student_type also picks the home
     * screen on back. A field stays null if the login record could not be read up to its key.
     */
    String id, salutation1, salutation, name, student_id, dob, qualification, f_s_name, upload_image, upload_image_status, house_no,
            street, city, district, district_name, state, state_name, pincode, std_code, landline, landline1, mobile, email,
            student_type, membership_id;

    //Permissions
    private static final int PERMISSION_REQUEST_CODE = 444;
    private int PICK_PDF_REQUEST = 4;

    //Job Lists
    LinearLayout layP11, layP12, layP21, layP22, layP31, layP32;
    /**
     * Per-list views: suffix 1 is openings, 2 is previous openings and 3 is applied jobs. For each
     * list, layPx1 is made visible when the list has rows and layPx2 when it has none.
     */
    TextView tvP1, tvP2, tvP3;
    Button btnP3;

    /**
     * One RecyclerView, LayoutManager and RLVP adapter per list. The adapter is replaced with a
     * new RLVP each time the matching show method finds cached rows.
     */
    RecyclerView recyclerViewP1, recyclerViewP2, recyclerViewP3;
    RecyclerView.LayoutManager lmanagerP1, lmanagerP2, lmanagerP3;
    RecyclerView.Adapter adapterP1, adapterP2, adapterP3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_placement_assistant, container, false);
        // Must exist before getUserDetails and the show methods, which all read from it.
        session = new SessionManager(getActivity());

        customfont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");

        //Dialog
        dialog = new Dialog(getActivity());
        // No title bar and a transparent window background leave only the progressbar layout
        // visible. The dialog starts non-cancelable, though JobPrevious and JobApplied switch the
        // shared dialog to cancelable when they run.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressbar);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // db_logo, db_back and the tb_ views belong to the host activity, not to rootView. This
        // fragment therefore depends on an activity whose layout has these ids; otherwise
        // findViewById returns null and the following call throws.
        LinearLayout db_logo = getActivity().findViewById(R.id.db_logo);
        db_logo.setVisibility(View.GONE);

        LinearLayout db_back = getActivity().findViewById(R.id.db_back);
        db_back.setVisibility(View.VISIBLE);
        // Back goes to a home fragment chosen by student_type: 1 loads HomePageStudent, 2 loads
        // HomePageICC and 3 loads HomePageICCStudent. Any other value loads nothing. If
        // getUserDetails left student_type null, the equals call throws and the empty catch
        // swallows it, so the tap then only calls createExitSession(false).
        db_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    session.createExitSession(false);
                    if(student_type.equals("1")) {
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

        // Shows the toolbar variant with a title (tb_lay1), hides tb_lay2, then titles it for this
        // screen.
        LinearLayout tb_lay1 = getActivity().findViewById(R.id.tb_lay1);
        tb_lay1.setVisibility(View.VISIBLE);

        LinearLayout tb_lay2 = getActivity().findViewById(R.id.tb_lay2);
        tb_lay2.setVisibility(View.GONE);

        TextView tb_tv1 = getActivity().findViewById(R.id.tb_tv1);
        tb_tv1.setTypeface(customfont);
        tb_tv1.setText("Placement Assistance");

        //UserDetails
        getUserDetails();

        // getUserDetails has just run above. The tasks started later read id, student_id and
        // student_type from the fields it sets, so it must stay ahead of them. The tab strip and
        // pager views are bound next.
        pa_lay = rootView.findViewById(R.id.pa_lay);
        pa_lay1 = rootView.findViewById(R.id.pa_lay1);
        pa_lay2 = rootView.findViewById(R.id.pa_lay2);
        pa_lay3 = rootView.findViewById(R.id.pa_lay3);
        pager = rootView.findViewById(R.id.pager);
        pa_tv1 = rootView.findViewById(R.id.pa_tv1);
        pa_tv1.setTypeface(customfont);
        pa_tv2 = rootView.findViewById(R.id.pa_tv2);
        pa_tv2.setTypeface(customfont);
        pa_tv3 = rootView.findViewById(R.id.pa_tv3);
        pa_tv3.setTypeface(customfont);
        pa_view1 = rootView.findViewById(R.id.pa_view1);
        pa_view2 = rootView.findViewById(R.id.pa_view2);
        pa_view3 = rootView.findViewById(R.id.pa_view3);

        // All three pages are kept attached. An offscreen limit of 3 covers the two neighbours a
        // three-page pager can ever have, so no page is dropped. WizardPagerAdapter, which only
        // finds existing children, is therefore never asked to remove one.
        WizardPagerAdapter pagerAdapter = new WizardPagerAdapter();
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(pagerAdapter);
        // Replaces ViewPager's private mScroller through reflection with a FixedSpeedScroller
        // using an accelerating interpolator, so animated page changes run for that scroller's
        // fixed duration. If the field cannot be found or set, the three catches leave the pager's
        // own scroller in place. The pager still works, only at its default speed.
        try {
            Interpolator sInterpolator = new AccelerateInterpolator();
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(pager.getContext(), sInterpolator);
            mScroller.set(pager, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }


        // Only onPageSelected does work; the other two callbacks are required by the interface and
        // left empty.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The selected index gets a white underline, logo1 text and the ripple_effect8
                // background; the other two get lgrey underlines, black text and ripple_effect12.
                // For example, selecting page 1 (previous openings) highlights pa_tv2 and resets
                // pa_tv1 and pa_tv3. Indexes outside 0 to 2 change nothing, and getCount limits
                // the pages to those three.
                if (i == 2) {
                    pa_view1.setBackgroundResource(R.color.lgrey);
                    pa_view2.setBackgroundResource(R.color.lgrey);
                    pa_view3.setBackgroundResource(R.color.white);
                    pa_tv1.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                    pa_tv2.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                    pa_tv3.setTextColor(ContextCompat.getColor(getActivity(), R.color.logo1));
                    pa_tv1.setBackgroundResource(R.drawable.ripple_effect12);
                    pa_tv2.setBackgroundResource(R.drawable.ripple_effect12);
                    pa_tv3.setBackgroundResource(R.drawable.ripple_effect8);
                } else if (i == 1) {
                    pa_view1.setBackgroundResource(R.color.lgrey);
                    pa_view2.setBackgroundResource(R.color.white);
                    pa_view3.setBackgroundResource(R.color.lgrey);
                    pa_tv1.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                    pa_tv2.setTextColor(ContextCompat.getColor(getActivity(), R.color.logo1));
                    pa_tv3.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                    pa_tv1.setBackgroundResource(R.drawable.ripple_effect12);
                    pa_tv2.setBackgroundResource(R.drawable.ripple_effect8);
                    pa_tv3.setBackgroundResource(R.drawable.ripple_effect12);
                } else if (i == 0) {
                    pa_view1.setBackgroundResource(R.color.white);
                    pa_view2.setBackgroundResource(R.color.lgrey);
                    pa_view3.setBackgroundResource(R.color.lgrey);
                    pa_tv1.setTextColor(ContextCompat.getColor(getActivity(), R.color.logo1));
                    pa_tv2.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                    pa_tv3.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                    pa_tv1.setBackgroundResource(R.drawable.ripple_effect8);
                    pa_tv2.setBackgroundResource(R.drawable.ripple_effect12);
                    pa_tv3.setBackgroundResource(R.drawable.ripple_effect12);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Each label jumps to its page with smooth scrolling. The resulting onPageSelected call
        // restyles the tabs, so the click handlers do no styling themselves.
        pa_tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    pager.setCurrentItem(0, true);
                } catch (Exception e) {

                }
            }
        });
        pa_tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    pager.setCurrentItem(1, true);
                } catch (Exception e) {

                }
            }
        });
        pa_tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    pager.setCurrentItem(2, true);
                } catch (Exception e) {

                }
            }
        });

        //Job Openings
        setJobOpening();
        // The three set methods bind each list's views and give each RecyclerView its layout
        // manager. They must finish before the show calls below, which toggle those views and
        // attach adapters.
        setJobPrevious();
        setJobApplied();

        // Drawing from the session cache first shows the rows stored by the last successful load
        // right away, before any reply arrives and also when offline. Each task redraws its list
        // again once it finishes.
        showJobOpening();
        showJobPrevious();
        showJobApplied();

        // When online, one task per list is started. AsyncTask.execute runs each onPreExecute at
        // once on this thread and the background work one after another on the default serial
        // executor. The requests therefore go out in the order openings, previous, applied.
        if (CheckNetwork.isInternetAvailable(getActivity())) {
            //GETJobOpenings
            new JobOpening().execute();

            //GETJobPrevious
            new JobPrevious().execute();

            //GETJobApplied
            new JobApplied().execute();
        } else {
            // Offline, only a long Snackbar on the activity's content view is shown; the lists
            // keep whatever the cache drew above.
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            sbView.setBackgroundResource(R.color.dgrey);
            snackbar.show();
        }
        // An optional "page" argument selects the starting page as a decimal string; for example,
        // "2" opens the applied list. A missing key gives null, and null or non-numeric text makes
        // parseInt throw. The exception is swallowed, so the pager stays on page 0.
        try {
            if (getArguments() != null) {
                String pagei = getArguments().getString("page");
                pager.setCurrentItem(Integer.parseInt(pagei), true);
            }
        } catch (Exception e) {

        }
        return rootView;
    }

    /**
     * Reads the stored "login" value, a JSON array as text, through Gson into a raw ArrayList. It
     * wraps that list in a JSONArray and uses element 0 only. Each field is read with getString,
     * which throws JSONException on the first missing key. The catch then leaves that field and
     * all later ones null, while earlier ones keep their values.
     */
    private void getUserDetails() {
        try {
            HashMap<String, String> user1 = session.getLoginSession();
            String userDetails = user1.get("login");

            Gson gson = new Gson();
            // The untyped Gson parse turns each object into a map and every JSON number into a
            // Double. A numeric value such as 12 in the stored text therefore reads back here as
            // "12.0"; only string values pass through unchanged.
            ArrayList<HashMap<String, String>> arrUserDetails = gson.fromJson(userDetails, ArrayList.class);
            JSONArray jsonArray = new JSONArray(arrUserDetails);
            JSONObject jsonObject = jsonArray.getJSONObject(0);

            id = jsonObject.getString("id");
            salutation1 = jsonObject.getString("salutation1");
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
            district = jsonObject.getString("district");
            district_name = jsonObject.getString("district_name");
            state = jsonObject.getString("state");
            state_name = jsonObject.getString("state_name");
            pincode = jsonObject.getString("pincode");
            std_code = jsonObject.getString("std_code");
            landline = jsonObject.getString("landline1");
            landline1 = jsonObject.getString("landline");
            mobile = jsonObject.getString("mobile");
            email = jsonObject.getString("email");
            student_type = jsonObject.getString("student_type");
            membership_id = jsonObject.getString("membership_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the fragment in the activity's db_frame container for the given one, with the
     * slide_in2 and slide_out2 animations. The transaction is committed without addToBackStack, so
     * this screen is not put on the back stack.
     */
    private void loadfragment1(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in2, R.anim.slide_out2);
        fragmentTransaction.replace(R.id.db_frame, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Adapter over pages that already exist inside the pager. instantiateItem maps positions 0, 1
     * and 2 to pa_lay1, pa_lay2 and pa_lay3 and returns the child it finds, adding nothing to the
     * container. Because getCount is 3, the pager never reaches the default branch.
     */
    class WizardPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int idInContainer;
            switch (position) {
                case 0:
                    idInContainer = R.id.pa_lay1;
                    break;
                case 1:
                    idInContainer = R.id.pa_lay2;
                    break;
                case 2:
                    idInContainer = R.id.pa_lay3;
                    break;
                default:
                    idInContainer = 0;
                    break;
            }
            return container.findViewById(idInContainer);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Works by identity because instantiateItem returns the page view itself as the key
            // object.
            return view == o;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    //Scrolling Speed
    public class FixedSpeedScroller extends Scroller {

        /**
         * Duration in milliseconds used for every scroll, whatever distance or duration the pager
         * asks for. A one-page settle and a tap jumping from page 0 to page 2 both take one
         * second.
         */
        private int mDuration = 1000;

        /**
         * The constructors only forward to Scroller; onCreateView uses the two-argument form with
         * an AccelerateInterpolator.
         */
        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator, boolean flywheel) {
            super(context, interpolator, flywheel);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        /**
         * The four-argument form would otherwise use Scroller's default duration. Routing it
         * through the five-argument super call keeps both entry points at mDuration.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }

    //Dialog Dismiss
    @Override
    public void onDestroy() {
        // Dismisses the shared progress dialog if a task left it showing, so its window does not
        // outlive the fragment. Tasks that finish later check isShowing first, so they do not
        // dismiss it a second time.
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    //JOB OPENING
    private void setJobOpening() {
        // Binds the openings list views. setHasFixedSize tells the RecyclerView its size does not
        // depend on adapter contents. The vertical, non-reversed LinearLayoutManager stacks rows
        // top to bottom.
        layP11 = rootView.findViewById(R.id.layP11);
        layP12 = rootView.findViewById(R.id.layP12);
        tvP1 = rootView.findViewById(R.id.tvP1);
        tvP1.setTypeface(customfont);
        recyclerViewP1 = rootView.findViewById(R.id.recyclerViewP1);
        recyclerViewP1.setHasFixedSize(true);
        lmanagerP1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerViewP1.setLayoutManager(lmanagerP1);
    }

    /**
     * Fetches current openings. onPreExecute shows the shared dialog and doInBackground posts the
     * user identifiers. onPostExecute then runs on the main thread, updates the openings cache and
     * redraws the list from it.
     */
    class JobOpening extends AsyncTask<String, Void, String> {

        RequestHandler rh = new RequestHandler();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The field is set in onCreateView, so this branch runs only if it was cleared. It
            // rebuilds the same transparent, untitled progress dialog.
            if(dialog==null){
                dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.progressbar);
            }
            // This task makes the dialog non-cancelable, while JobPrevious and JobApplied set the
            // same object to cancelable. All three onPreExecute calls happen at execute time in
            // order, so the flags from the last task started are the ones in force.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread. The three profile fields are read here, so getUserDetails
            // must have set them before execute.
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("id", id);
            hashMap.put("student_id", student_id);
            hashMap.put("student_type", student_type);

            // Whatever sendPostRequest returns is handed to onPostExecute, where a null or empty
            // result is skipped.
            return rh.sendPostRequest(URL.PLACEMENTS_URL, hashMap);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            try {
                // Only the "response" field is checked, by substring. A value containing "Success"
                // stores the list through loadPlacements, a value containing "Empty" overwrites
                // the cache with an empty string, and any other value leaves the old cache.
                // Unparseable text is dropped by the catch. showJobOpening then redraws from
                // whatever the cache now holds.
                if (s != null && s.length() > 0) {
                    JSONObject jsonObject1 = new JSONObject(s);
                    String response = jsonObject1.getString("response");
                    if (response.contains("Success")) {
                        loadPlacements(s);
                    } else if (response.contains("Empty")) {
                        session.createPlacementsSession("");
                    }
                }
            } catch (JSONException e) {
            }
            showJobOpening();
        }
    }

    /**
     * Turns a Success reply into the openings cache. Rows come from the "result1" array, and every
     * text field except pid and applied is URL-decoded as UTF-8; for example, "Sales%20Executive"
     * becomes "Sales Executive" and "a+b" becomes "a b". Each row is tagged type "1", and the list
     * is serialized and written in one call at the end. A missing key in any row therefore throws
     * before the write, and the previous cache is kept.
     */
    private void loadPlacements(String s) {
        try {
            ArrayList<HashMap<String, String>> alNameA = new ArrayList<>();
            JSONObject jsonObject1 = new JSONObject(s);
            JSONArray jsonArray = jsonObject1.getJSONArray("result1");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String pid = object.getString("pid");
                String subject = object.getString("subject");
                String opportunity_no = object.getString("opportunity_no");
                String company = object.getString("company");
                String company_logo = object.getString("company_logo");
                String job_position = object.getString("job_position");
                String description = object.getString("description");
                String job_location = object.getString("job_location");
                String exp = object.getString("exp");
                String salary = object.getString("salary");
                String key_skills = object.getString("key_skills");
                String Qualification = object.getString("Qualification");
                String venue = object.getString("venue");
                String interview_date = object.getString("interview_date");
                String interview_timing = object.getString("interview_timing");
                String note = object.getString("note");
                String last_date = object.getString("last_date");
                String posted_date = object.getString("posted_date");
                String applied = object.getString("applied");
                String status = object.getString("status");
                String cr_date = object.getString("cr_date");

                //Decode
                String subject1 = java.net.URLDecoder.decode(subject, "utf-8");
                String opportunity_no1 = java.net.URLDecoder.decode(opportunity_no, "utf-8");
                String company1 = java.net.URLDecoder.decode(company, "utf-8");
                String company_logo1 = java.net.URLDecoder.decode(company_logo, "utf-8");
                String job_position1 = java.net.URLDecoder.decode(job_position, "utf-8");
                String description1 = java.net.URLDecoder.decode(description, "utf-8");
                String job_location1 = java.net.URLDecoder.decode(job_location, "utf-8");
                String exp1 = java.net.URLDecoder.decode(exp, "utf-8");
                String salary1 = java.net.URLDecoder.decode(salary, "utf-8");
                String key_skills1 = java.net.URLDecoder.decode(key_skills, "utf-8");
                String Qualification1 = java.net.URLDecoder.decode(Qualification, "utf-8");
                String venue1 = java.net.URLDecoder.decode(venue, "utf-8");
                String interview_date1 = java.net.URLDecoder.decode(interview_date, "utf-8");
                String interview_timing1 = java.net.URLDecoder.decode(interview_timing, "utf-8");
                String note1 = java.net.URLDecoder.decode(note, "utf-8");
                String last_date1 = java.net.URLDecoder.decode(last_date, "utf-8");
                String posted_date1 = java.net.URLDecoder.decode(posted_date, "utf-8");
                String status1 = java.net.URLDecoder.decode(status, "utf-8");
                String cr_date1 = java.net.URLDecoder.decode(cr_date, "utf-8");

                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("pid", pid);
                hashMap.put("subject", subject1);
                hashMap.put("opportunity_no", opportunity_no1);
                hashMap.put("company", company1);
                hashMap.put("company_logo", company_logo1);
                hashMap.put("job_position", job_position1);
                hashMap.put("description", description1);
                hashMap.put("job_location", job_location1);
                hashMap.put("exp", exp1);
                hashMap.put("salary", salary1);
                hashMap.put("key_skills", key_skills1);
                hashMap.put("Qualification", Qualification1);
                hashMap.put("venue", venue1);
                hashMap.put("interview_date", interview_date1);
                hashMap.put("interview_timing", interview_timing1);
                hashMap.put("note", note1);
                hashMap.put("last_date", last_date1);
                hashMap.put("posted_date", posted_date1);
                hashMap.put("applied", applied);
                hashMap.put("status", status1);
                hashMap.put("cr_date", cr_date1);
                // Type "1" marks an opening. RLVP reads it to pick the button, and
                // PlacementDetails receives it when the row is tapped.
                hashMap.put("type", "1");

                alNameA.add(hashMap);
            }

            // Serialized only after every row was read. The stored text is a JSON array of flat
            // string maps, the shape that showJobOpening parses back.
            Gson gson = new Gson();
            String json = gson.toJson(alNameA);
            session.createPlacementsSession(json);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the openings list from the "placements1" entry of the cache. A null or empty parse
     * result leaves the row list empty, which shows layP12 instead of the list. Each cached map is
     * copied key by key, so a cached row lacking any of the 22 keys throws JSONException. The
     * catch then exits before the visibility or the adapter is touched, leaving the screen as it
     * was.
     */
    private void showJobOpening() {
        try {
            ArrayList<HashMap<String, String>> alNameA = new ArrayList<>();
            ArrayList<HashMap<String, String>> cached = new ArrayList<>();
            HashMap<String, String> placements = session.getPlacementsSession();
            String json = placements.get("placements1");

            Gson gson = new Gson();
            cached = gson.fromJson(json, ArrayList.class);
            if (cached != null && !cached.isEmpty()) {
                // Wrapping the Gson maps in a JSONArray lets getString read each value as text.
                // The loop is bounded by cached.size(), which equals the array's length.
                JSONArray jsonArray = new JSONArray(cached);
                for (int i = 0; i < cached.size(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String pid = object.getString("pid");
                    String subject = object.getString("subject");
                    String opportunity_no = object.getString("opportunity_no");
                    String company = object.getString("company");
                    String company_logo = object.getString("company_logo");
                    String job_position = object.getString("job_position");
                    String description = object.getString("description");
                    String job_location = object.getString("job_location");
                    String exp = object.getString("exp");
                    String salary = object.getString("salary");
                    String key_skills = object.getString("key_skills");
                    String Qualification = object.getString("Qualification");
                    String venue = object.getString("venue");
                    String interview_date = object.getString("interview_date");
                    String interview_timing = object.getString("interview_timing");
                    String note = object.getString("note");
                    String last_date = object.getString("last_date");
                    String posted_date = object.getString("posted_date");
                    String applied = object.getString("applied");
                    String status = object.getString("status");
                    String cr_date = object.getString("cr_date");
                    String type = object.getString("type");

                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("pid", pid);
                    hashMap.put("subject", subject);
                    hashMap.put("opportunity_no", opportunity_no);
                    hashMap.put("company", company);
                    hashMap.put("company_logo", company_logo);
                    hashMap.put("job_position", job_position);
                    hashMap.put("description", description);
                    hashMap.put("job_location", job_location);
                    hashMap.put("exp", exp);
                    hashMap.put("salary", salary);
                    hashMap.put("key_skills", key_skills);
                    hashMap.put("Qualification", Qualification);
                    hashMap.put("venue", venue);
                    hashMap.put("interview_date", interview_date);
                    hashMap.put("interview_timing", interview_timing);
                    hashMap.put("note", note);
                    hashMap.put("last_date", last_date);
                    hashMap.put("posted_date", posted_date);
                    hashMap.put("applied", applied);
                    hashMap.put("status", status);
                    hashMap.put("cr_date", cr_date);
                    hashMap.put("type", type);

                    alNameA.add(hashMap);
                }
            }

            // A new RLVP is built on each call instead of updating the old one, so the
            // RecyclerView shows exactly the rows just read.
            if (!alNameA.isEmpty()) {
                layP11.setVisibility(View.VISIBLE);
                layP12.setVisibility(View.GONE);

                adapterP1 = new RLVP(getActivity(), alNameA);
                recyclerViewP1.setAdapter(adapterP1);
                adapterP1.notifyDataSetChanged();
            } else {
                layP11.setVisibility(View.GONE);
                layP12.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //JOB PREVIOUS
    private void setJobPrevious() {
        // Same binding as setJobOpening, for the previous-openings list and its P2 views.
        layP21 = rootView.findViewById(R.id.layP21);
        layP22 = rootView.findViewById(R.id.layP22);
        tvP2 = rootView.findViewById(R.id.tvP2);
        tvP2.setTypeface(customfont);
        recyclerViewP2 = rootView.findViewById(R.id.recyclerViewP2);
        recyclerViewP2.setHasFixedSize(true);
        lmanagerP2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerViewP2.setLayoutManager(lmanagerP2);
    }

    /**
     * Fetches past openings from PLACEMENTSPREVIOUS_URL with the same three identifiers and the
     * same reply handling as JobOpening. It stores through loadPlacementsPrevious and redraws with
     * showJobPrevious.
     */
    class JobPrevious extends AsyncTask<String, Void, String> {

        RequestHandler rh = new RequestHandler();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(dialog==null){
                dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.progressbar);
            }
            // Unlike JobOpening, this task lets back or an outside tap cancel the shared dialog.
            // Cancelling only hides the spinner; the request still completes and its reply is
            // still handled.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
        @Override
        protected String doInBackground(String... params) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("id", id);
            hashMap.put("student_id", student_id);
            hashMap.put("student_type", student_type);

            return rh.sendPostRequest(URL.PLACEMENTSPREVIOUS_URL, hashMap);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            try {
                if (s != null && s.length() > 0) {
                    JSONObject jsonObject1 = new JSONObject(s);
                    String response = jsonObject1.getString("response");
                    // An "Empty" reply clears the previous-openings cache, and the page then falls
                    // back to layP22.
                    if (response.contains("Success")) {
                        loadPlacementsPrevious(s);
                    } else if (response.contains("Empty")) {
                        session.createPlacementsPreviousSession("");
                    }
                }
            } catch (JSONException e) {
            }
            showJobPrevious();
        }
    }

    /**
     * Same decoding as loadPlacements, except that rows come from "result2", are tagged type "2"
     * and are stored with createPlacementsPreviousSession. showJobPrevious reads them back under
     * the key "placements2".
     */
    private void loadPlacementsPrevious(String s) {
        try {
            ArrayList<HashMap<String, String>> alNameA = new ArrayList<>();
            JSONObject jsonObject1 = new JSONObject(s);
            JSONArray jsonArray = jsonObject1.getJSONArray("result2");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String pid = object.getString("pid");
                String subject = object.getString("subject");
                String opportunity_no = object.getString("opportunity_no");
                String company = object.getString("company");
                String company_logo = object.getString("company_logo");
                String job_position = object.getString("job_position");
                String description = object.getString("description");
                String job_location = object.getString("job_location");
                String exp = object.getString("exp");
                String salary = object.getString("salary");
                String key_skills = object.getString("key_skills");
                String Qualification = object.getString("Qualification");
                String venue = object.getString("venue");
                String interview_date = object.getString("interview_date");
                String interview_timing = object.getString("interview_timing");
                String note = object.getString("note");
                String last_date = object.getString("last_date");
                String posted_date = object.getString("posted_date");
                String applied = object.getString("applied");
                String status = object.getString("status");
                String cr_date = object.getString("cr_date");

                //Decode
                String subject1 = java.net.URLDecoder.decode(subject, "utf-8");
                String opportunity_no1 = java.net.URLDecoder.decode(opportunity_no, "utf-8");
                String company1 = java.net.URLDecoder.decode(company, "utf-8");
                String company_logo1 = java.net.URLDecoder.decode(company_logo, "utf-8");
                String job_position1 = java.net.URLDecoder.decode(job_position, "utf-8");
                String description1 = java.net.URLDecoder.decode(description, "utf-8");
                String job_location1 = java.net.URLDecoder.decode(job_location, "utf-8");
                String exp1 = java.net.URLDecoder.decode(exp, "utf-8");
                String salary1 = java.net.URLDecoder.decode(salary, "utf-8");
                String key_skills1 = java.net.URLDecoder.decode(key_skills, "utf-8");
                String Qualification1 = java.net.URLDecoder.decode(Qualification, "utf-8");
                String venue1 = java.net.URLDecoder.decode(venue, "utf-8");
                String interview_date1 = java.net.URLDecoder.decode(interview_date, "utf-8");
                String interview_timing1 = java.net.URLDecoder.decode(interview_timing, "utf-8");
                String note1 = java.net.URLDecoder.decode(note, "utf-8");
                String last_date1 = java.net.URLDecoder.decode(last_date, "utf-8");
                String posted_date1 = java.net.URLDecoder.decode(posted_date, "utf-8");
                String status1 = java.net.URLDecoder.decode(status, "utf-8");
                String cr_date1 = java.net.URLDecoder.decode(cr_date, "utf-8");

                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("pid", pid);
                hashMap.put("subject", subject1);
                hashMap.put("opportunity_no", opportunity_no1);
                hashMap.put("company", company1);
                hashMap.put("company_logo", company_logo1);
                hashMap.put("job_position", job_position1);
                hashMap.put("description", description1);
                hashMap.put("job_location", job_location1);
                hashMap.put("exp", exp1);
                hashMap.put("salary", salary1);
                hashMap.put("key_skills", key_skills1);
                hashMap.put("Qualification", Qualification1);
                hashMap.put("venue", venue1);
                hashMap.put("interview_date", interview_date1);
                hashMap.put("interview_timing", interview_timing1);
                hashMap.put("note", note1);
                hashMap.put("last_date", last_date1);
                hashMap.put("posted_date", posted_date1);
                hashMap.put("applied", applied);
                hashMap.put("status", status1);
                hashMap.put("cr_date", cr_date1);
                // Type "2" makes RLVP label the row Expired, and its button then has no action.
                hashMap.put("type", "2");

                alNameA.add(hashMap);
            }

            Gson gson = new Gson();
            String json = gson.toJson(alNameA);
            session.createPlacementsPreviousSession(json);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same copy-and-draw steps as showJobOpening over the "placements2" entry. It toggles layP21
     * and layP22 and attaches a new RLVP to recyclerViewP2.
     */
    private void showJobPrevious() {
        try {
            ArrayList<HashMap<String, String>> alNameA = new ArrayList<>();
            ArrayList<HashMap<String, String>> cached = new ArrayList<>();
            HashMap<String, String> placements = session.getPlacementsPreviousSession();
            String json = placements.get("placements2");

            Gson gson = new Gson();
            cached = gson.fromJson(json, ArrayList.class);
            if (cached != null && !cached.isEmpty()) {
                JSONArray jsonArray = new JSONArray(cached);
                for (int i = 0; i < cached.size(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String pid = object.getString("pid");
                    String subject = object.getString("subject");
                    String opportunity_no = object.getString("opportunity_no");
                    String company = object.getString("company");
                    String company_logo = object.getString("company_logo");
                    String job_position = object.getString("job_position");
                    String description = object.getString("description");
                    String job_location = object.getString("job_location");
                    String exp = object.getString("exp");
                    String salary = object.getString("salary");
                    String key_skills = object.getString("key_skills");
                    String Qualification = object.getString("Qualification");
                    String venue = object.getString("venue");
                    String interview_date = object.getString("interview_date");
                    String interview_timing = object.getString("interview_timing");
                    String note = object.getString("note");
                    String last_date = object.getString("last_date");
                    String posted_date = object.getString("posted_date");
                    String applied = object.getString("applied");
                    String status = object.getString("status");
                    String cr_date = object.getString("cr_date");
                    String type = object.getString("type");

                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("pid", pid);
                    hashMap.put("subject", subject);
                    hashMap.put("opportunity_no", opportunity_no);
                    hashMap.put("company", company);
                    hashMap.put("company_logo", company_logo);
                    hashMap.put("job_position", job_position);
                    hashMap.put("description", description);
                    hashMap.put("job_location", job_location);
                    hashMap.put("exp", exp);
                    hashMap.put("salary", salary);
                    hashMap.put("key_skills", key_skills);
                    hashMap.put("Qualification", Qualification);
                    hashMap.put("venue", venue);
                    hashMap.put("interview_date", interview_date);
                    hashMap.put("interview_timing", interview_timing);
                    hashMap.put("note", note);
                    hashMap.put("last_date", last_date);
                    hashMap.put("posted_date", posted_date);
                    hashMap.put("applied", applied);
                    hashMap.put("status", status);
                    hashMap.put("cr_date", cr_date);
                    hashMap.put("type", type);

                    alNameA.add(hashMap);
                }
            }

            if (!alNameA.isEmpty()) {
                layP21.setVisibility(View.VISIBLE);
                layP22.setVisibility(View.GONE);

                adapterP2 = new RLVP(getActivity(), alNameA);
                recyclerViewP2.setAdapter(adapterP2);
                adapterP2.notifyDataSetChanged();
            } else {
                layP21.setVisibility(View.GONE);
                layP22.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //JOB APPLIED
    private void setJobApplied() {
        // Binds the applied-jobs views like the other set methods, plus btnP3.
        layP31 = rootView.findViewById(R.id.layP31);
        layP32 = rootView.findViewById(R.id.layP32);
        tvP3 = rootView.findViewById(R.id.tvP3);
        tvP3.setTypeface(customfont);
        btnP3 = rootView.findViewById(R.id.btnP3);
        btnP3.setTypeface(customfont);

        recyclerViewP3 = rootView.findViewById(R.id.recyclerViewP3);
        recyclerViewP3.setHasFixedSize(true);
        lmanagerP3 = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerViewP3.setLayoutManager(lmanagerP3);

        // Sends the user from the applied page to the openings page with a smooth scroll;
        // onPageSelected then restyles the tabs.
        btnP3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    pager.setCurrentItem(0, true);
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Fetches the jobs the user has applied for. It follows the same flow as JobOpening, storing
     * through loadPlacementsApplied and redrawing with showJobApplied.
     */
    class JobApplied extends AsyncTask<String, Void, String> {

        RequestHandler rh = new RequestHandler();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(dialog==null){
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
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("id", id);
            hashMap.put("student_id", student_id);
            hashMap.put("student_type", student_type);

            return rh.sendPostRequest(URL.PLACEMENTSAPPLIED_URL, hashMap);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            try {
                if (s != null && s.length() > 0) {
                    JSONObject jsonObject1 = new JSONObject(s);
                    String response = jsonObject1.getString("response");
                    // A Success reply replaces the applied cache, and an "Empty" reply clears it
                    // so the page shows layP32. Any other reply leaves the last stored applied
                    // list on screen.
                    if (response.contains("Success")) {
                        loadPlacementsApplied(s);
                    } else if (response.contains("Empty")) {
                        session.createPlacementsAppliedSession("");
                    }
                }
            } catch (JSONException e) {
            }
            showJobApplied();
        }
    }

    /**
     * Decodes the "result" array into the applied cache. Only the array name and the type tag "3"
     * differ from loadPlacements. The keys are put in a different order, which has no effect
     * because HashMap keeps no order.
     */
    private void loadPlacementsApplied(String s) {
        try {
            ArrayList<HashMap<String, String>> alNameA = new ArrayList<>();
            JSONObject jsonObject1 = new JSONObject(s);
            JSONArray jsonArray = jsonObject1.getJSONArray("result");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String pid = object.getString("pid");
                String subject = object.getString("subject");
                String opportunity_no = object.getString("opportunity_no");
                String company = object.getString("company");
                String company_logo = object.getString("company_logo");
                String job_position = object.getString("job_position");
                String description = object.getString("description");
                String job_location = object.getString("job_location");
                String exp = object.getString("exp");
                String salary = object.getString("salary");
                String key_skills = object.getString("key_skills");
                String Qualification = object.getString("Qualification");
                String venue = object.getString("venue");
                String interview_date = object.getString("interview_date");
                String interview_timing = object.getString("interview_timing");
                String note = object.getString("note");
                String last_date = object.getString("last_date");
                String posted_date = object.getString("posted_date");
                String applied = object.getString("applied");
                String status = object.getString("status");
                String cr_date = object.getString("cr_date");

                //Decode
                String subject1 = java.net.URLDecoder.decode(subject, "utf-8");
                String opportunity_no1 = java.net.URLDecoder.decode(opportunity_no, "utf-8");
                String company1 = java.net.URLDecoder.decode(company, "utf-8");
                String company_logo1 = java.net.URLDecoder.decode(company_logo, "utf-8");
                String job_position1 = java.net.URLDecoder.decode(job_position, "utf-8");
                String description1 = java.net.URLDecoder.decode(description, "utf-8");
                String job_location1 = java.net.URLDecoder.decode(job_location, "utf-8");
                String exp1 = java.net.URLDecoder.decode(exp, "utf-8");
                String salary1 = java.net.URLDecoder.decode(salary, "utf-8");
                String key_skills1 = java.net.URLDecoder.decode(key_skills, "utf-8");
                String Qualification1 = java.net.URLDecoder.decode(Qualification, "utf-8");
                String venue1 = java.net.URLDecoder.decode(venue, "utf-8");
                String interview_date1 = java.net.URLDecoder.decode(interview_date, "utf-8");
                String interview_timing1 = java.net.URLDecoder.decode(interview_timing, "utf-8");
                String note1 = java.net.URLDecoder.decode(note, "utf-8");
                String last_date1 = java.net.URLDecoder.decode(last_date, "utf-8");
                String posted_date1 = java.net.URLDecoder.decode(posted_date, "utf-8");
                String status1 = java.net.URLDecoder.decode(status, "utf-8");
                String cr_date1 = java.net.URLDecoder.decode(cr_date, "utf-8");

                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("pid", pid);
                hashMap.put("subject", subject1);
                hashMap.put("opportunity_no", opportunity_no1);
                hashMap.put("company", company1);
                hashMap.put("company_logo", company_logo1);
                hashMap.put("job_position", job_position1);
                hashMap.put("description", description1);
                hashMap.put("job_location", job_location1);
                hashMap.put("exp", exp1);
                hashMap.put("salary", salary1);
                hashMap.put("key_skills", key_skills1);
                hashMap.put("Qualification", Qualification1);
                hashMap.put("venue", venue1);
                hashMap.put("interview_date", interview_date1);
                hashMap.put("interview_timing", interview_timing1);
                hashMap.put("note", note1);
                hashMap.put("last_date", last_date1);
                hashMap.put("posted_date", posted_date1);
                hashMap.put("status", status1);
                hashMap.put("cr_date", cr_date1);
                hashMap.put("applied", applied);
                // Type "3" labels the row Applied and, as with type "2", its button has no action.
                hashMap.put("type", "3");

                alNameA.add(hashMap);
            }

            Gson gson = new Gson();
            String json = gson.toJson(alNameA);
            session.createPlacementsAppliedSession(json);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the applied list from the "placementsapplied" entry, showing layP31 when there are
     * rows and layP32 when there are none.
     */
    private void showJobApplied() {
        try {
            ArrayList<HashMap<String, String>> alNameA = new ArrayList<>();
            ArrayList<HashMap<String, String>> cached = new ArrayList<>();
            HashMap<String, String> placements = session.getPlacementsAppliedSession();
            String json = placements.get("placementsapplied");

            Gson gson = new Gson();
            cached = gson.fromJson(json, ArrayList.class);
            if (cached != null && !cached.isEmpty()) {
                JSONArray jsonArray = new JSONArray(cached);
                for (int i = 0; i < cached.size(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String pid = object.getString("pid");
                    String subject = object.getString("subject");
                    String opportunity_no = object.getString("opportunity_no");
                    String company = object.getString("company");
                    String company_logo = object.getString("company_logo");
                    String job_position = object.getString("job_position");
                    String description = object.getString("description");
                    String job_location = object.getString("job_location");
                    String exp = object.getString("exp");
                    String salary = object.getString("salary");
                    String key_skills = object.getString("key_skills");
                    String Qualification = object.getString("Qualification");
                    String venue = object.getString("venue");
                    String interview_date = object.getString("interview_date");
                    String interview_timing = object.getString("interview_timing");
                    String note = object.getString("note");
                    String last_date = object.getString("last_date");
                    String posted_date = object.getString("posted_date");
                    String applied = object.getString("applied");
                    String status = object.getString("status");
                    String cr_date = object.getString("cr_date");
                    String type = object.getString("type");

                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("pid", pid);
                    hashMap.put("subject", subject);
                    hashMap.put("opportunity_no", opportunity_no);
                    hashMap.put("company", company);
                    hashMap.put("company_logo", company_logo);
                    hashMap.put("job_position", job_position);
                    hashMap.put("description", description);
                    hashMap.put("job_location", job_location);
                    hashMap.put("exp", exp);
                    hashMap.put("salary", salary);
                    hashMap.put("key_skills", key_skills);
                    hashMap.put("Qualification", Qualification);
                    hashMap.put("venue", venue);
                    hashMap.put("interview_date", interview_date);
                    hashMap.put("interview_timing", interview_timing);
                    hashMap.put("note", note);
                    hashMap.put("last_date", last_date);
                    hashMap.put("posted_date", posted_date);
                    hashMap.put("status", status);
                    hashMap.put("cr_date", cr_date);
                    hashMap.put("applied", applied);
                    hashMap.put("type", type);

                    alNameA.add(hashMap);
                }
            }

            if (!alNameA.isEmpty()) {
                layP31.setVisibility(View.VISIBLE);
                layP32.setVisibility(View.GONE);

                adapterP3 = new RLVP(getActivity(), alNameA);
                recyclerViewP3.setAdapter(adapterP3);
                adapterP3.notifyDataSetChanged();
            } else {
                layP31.setVisibility(View.GONE);
                layP32.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //Recycler View
    private class RLVP extends RecyclerView.Adapter<RLVP.ViewHolder> {
        Context context;
        ArrayList<HashMap<String, String>> alNameA;

        /**
         * Holds the row list by reference and draws one list_placements row per map. Binding reads
         * pid, company, job_position, last_date, type and applied from each map. A missing key
         * yields null, and the toString call on it throws. The show methods put all six keys.
         */
        public RLVP(Context context, ArrayList<HashMap<String, String>> alNameA) {
            this.context = context;
            this.alNameA = alNameA;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent without attaching, so RecyclerView can add the row
            // itself while the row's layout params still come from the parent.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_placements,
                    parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final String pid = alNameA.get(position).get("pid").toString();
            final String company = alNameA.get(position).get("company").toString();
            final String job_position = alNameA.get(position).get("job_position").toString();
            final String last_date = alNameA.get(position).get("last_date").toString();
            final String type = alNameA.get(position).get("type").toString();
            final String applied = alNameA.get(position).get("applied").toString();

            holder.tv1.setText(job_position);
            holder.tv2.setText(company);
            // tv3 shows the date exactly as cached, after a fixed prefix. The chain below styles
            // tv4 from type and applied: type 3 shows Applied and type 2 shows Expired. Type 1
            // with applied "0" shows Apply Now in blue, and type 1 with applied "1" shows Applied.
            // Any other pair, such as type 1 with applied "2", leaves tv4 as the layout defines
            // it.
            holder.tv3.setText("Last Date : " + last_date);

            //Button
            if (type.equals("3")) {
                //Applied
                holder.tv4.setText("Applied");
                holder.tv4.setBackgroundResource(R.drawable.button_shape6);
                holder.tv4.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            } else if (type.equals("2")) {
                //Expired
                holder.tv4.setText("Expired");
                holder.tv4.setBackgroundResource(R.drawable.button_shape7);
                holder.tv4.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            } else if (type.equals("1") && applied.equals("0")) {
                //ApplyNow & Centre
                holder.tv4.setText("Apply Now");
                holder.tv4.setBackgroundResource(R.drawable.ripple_effect13);
                holder.tv4.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
            } else if (type.equals("1") && applied.equals("1")) {
                //Applied Centre
                holder.tv4.setText("Applied");
                holder.tv4.setBackgroundResource(R.drawable.button_shape6);
                holder.tv4.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }

            // Tapping anywhere on the row opens PlacementDetails with the row's pid and type,
            // using the slide_in1 and slide_out1 transition. If the fragment has been detached,
            // getActivity is null, building the intent throws, and the catch drops the tap.
            holder.lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent i = new Intent(getActivity(), PlacementDetails.class);
                        i.putExtra("pid", pid);
                        i.putExtra("type", type);
                        startActivity(i);
                        getActivity().overridePendingTransition(R.anim.slide_in1, R.anim.slide_out1);
                    } catch (Exception e) {

                    }
                }
            });

            // Because tv4 has its own listener, tapping it does not open details. Only an open,
            // not-yet-applied row (type 1, applied "0") reacts, by showing the contact-centre
            // message; on other rows the tap does nothing.
            holder.tv4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if(type.equals("1") && applied.equals("0")) {
                            applycentre();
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
         * Looks up the row container and the four text views once per holder and applies the
         * custom font to each text view.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout lay;
            public TextView tv1, tv2, tv3, tv4;

            public ViewHolder(View itemView) {
                super(itemView);
                // Holders are never recycled, so each bound row starts from the freshly inflated
                // layout and keeps no styling from another row. RecyclerView creates a new holder
                // each time instead of reusing one.
                setIsRecyclable(false);
                lay = itemView.findViewById(R.id.lay);
                tv1 = itemView.findViewById(R.id.tv1);
                tv1.setTypeface(customfont);
                tv2 = itemView.findViewById(R.id.tv2);
                tv2.setTypeface(customfont);
                tv3 = itemView.findViewById(R.id.tv3);
                tv3.setTypeface(customfont);
                tv4 = itemView.findViewById(R.id.tv4);
                tv4.setTypeface(customfont);
            }
        }
    }

    /**
     * Posts an application for the job pid, with career_id set to pid and resume_status passed on
     * as given. The Resume dialog calls this with "1". The local ApplyJob task shows the shared
     * dialog while the request runs and turns the reply into a message through applyDialog.
     */
    private void applyJob(final String pid, final String resume_status) {
        class ApplyJob extends AsyncTask<String, String, String> {
            RequestHandler rh = new RequestHandler();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if(dialog==null){
                    dialog = new Dialog(getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.progressbar);
                }
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("id", id);
                hashMap.put("student_id", student_id);
                hashMap.put("student_type", student_type);
                hashMap.put("career_id", pid);
                hashMap.put("resume_status", resume_status);

                return rh.sendPostRequest(URL.PLACEMENTSAPPLY_URL, hashMap);
            }

            @Override
            protected void onPostExecute(String data) {
                super.onPostExecute(data);
                // If the fragment is no longer attached when the reply arrives, this returns
                // before touching the dialog or any view. Building the message and starting the
                // refresh tasks both need the activity.
                if (getActivity() == null) {
                    return;
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    if (data != null && data.length() > 0) {
                        JSONObject jsonObject1 = new JSONObject(data);
                        String response = jsonObject1.getString("response");
                        // The reply is matched by substring in this order, and the first match
                        // wins; for example, a response containing both "Success" and "Applied" is
                        // treated as success. Success also re-fetches all three lists when online,
                        // so the lists pick up the new application. A reply that parses but has no
                        // "response" key is dropped by the catch and shows no message.
                        if (response.contains("Success")) {
                            applyDialog(pid, "Success");
                            if (CheckNetwork.isInternetAvailable(getActivity())) {
                                //GETJobOpenings
                                new JobOpening().execute();

                                //GETJobPrevious
                                new JobPrevious().execute();

                                //GETJobApplied
                                new JobApplied().execute();
                            }
                        } else if (response.contains("Applied")) {
                            applyDialog(pid, "Applied");
                        } else if (response.contains("Not Found")) {
                            applyDialog(pid, "Not Found");
                        } else if (response.contains("Resume")) {
                            applyDialog(pid, "Resume");
                        } else {
                            applyDialog(pid, "Error");
                        }
                    } else {
                        // A null or empty reply is shown as the generic error.
                        applyDialog(pid, "Error");
                    }
                } catch (JSONException e) {
                }
            }
        }
        new ApplyJob().execute();
    }

    /**
     * Builds a message dialog for an apply result; stat picks the texts and two codes. stat1
     * decides what tv3 does after dismissing: "1" applies again with resume_status "1", "2" jumps
     * to the applied page, and "0" does nothing more. stat2 decides whether tv4 opens
     * PlacementDetails. An unknown stat falls to the error branch.
     */
    private void applyDialog(final String pid, String stat) {
        try {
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
            TextView tv4 = dialog_msg.findViewById(R.id.tv4);
            tv4.setTypeface(customfont);

            // Each is assigned once in every branch and declared final so the click listeners
            // below can capture it.
            final String stat1, stat2;
            if (stat.equals("Success")) {

                // INVISIBLE rather than GONE keeps tv4's space, so the dialog has the same layout
                // for every result.
                tv4.setVisibility(View.INVISIBLE);
                tv1.setText("Job Applied");
                tv2.setText("Your Job Application has been Applied Successfully");

                tv3.setText("Ok");
                stat1 = "2";
                stat2 = "0";
            } else if (stat.equals("Applied")) {
                tv4.setVisibility(View.INVISIBLE);
                tv1.setText("Already Applied");
                tv2.setText("You had already applied for this job");

                tv3.setText("Ok");
                stat1 = "0";
                stat2 = "0";
            } else if (stat.equals("Not Found")) {
                tv4.setVisibility(View.INVISIBLE);
                tv1.setText("Unavailable");
                tv2.setText("This job is unavailable at this moment, Please try again later");

                tv3.setText("Ok");
                stat1 = "0";
                stat2 = "0";
            } else if (stat.equals("Resume")) {
                tv1.setText("Upload Resume");
                tv2.setText("Please upload your updated resume or you can click Apply Now to apply without a resume");

                tv3.setText("Apply Now");
                tv4.setText("Show Details");
                tv4.setVisibility(View.VISIBLE);
                // Resume is the only result with two actions. tv3 applies again with resume_status
                // "1", matching the dialog text's offer to apply without a resume. tv4 opens the
                // job's details as an opening (type "1").
                stat1 = "1";
                stat2 = "1";
            } else {
                tv4.setVisibility(View.INVISIBLE);
                tv1.setText("Something Went Wrong");
                tv2.setText("Please try again after sometime");

                tv3.setText("Ok");
                stat1 = "0";
                stat2 = "0";
            }

            tv3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog_msg.dismiss();

                        if (stat1.equals("1")) {
                            applyJob(pid, "1");
                        } else if(stat1.equals("2")) {
                            // Success leads to the applied page, so the user sees the new entry
                            // once JobApplied redraws it.
                            pager.setCurrentItem(2, true);
                        }
                    } catch (Exception e) {

                    }
                }
            });


            tv4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog_msg.dismiss();
                        if (stat2.equals("1")) {
                            Intent i = new Intent(getActivity(), PlacementDetails.class);
                            i.putExtra("pid", pid);
                            i.putExtra("type", "1");
                            startActivity(i);
                            getActivity().overridePendingTransition(R.anim.slide_in1, R.anim.slide_out1);
                        }
                    } catch (Exception e) {

                    }
                }
            });
            // Shown only after both listeners are set. Any exception while building the dialog,
            // such as one caused by a null activity, is swallowed and no message appears.
            dialog_msg.show();
        } catch (Exception e) {

        }
    }

    /**
     * Shown when the button on an open, not-yet-applied row is tapped. It is a fixed message
     * telling the user to apply through their centre, with one visible Ok button that only
     * dismisses. tv4 is hidden but given the same dismiss listener, and nothing is sent to the
     * server.
     */
    private void applycentre() {
        try {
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
            TextView tv4 = dialog_msg.findViewById(R.id.tv4);
            tv4.setTypeface(customfont);


            tv4.setVisibility(View.INVISIBLE);
            tv1.setText("Contact Centre");
            tv2.setText("Please Contact your centre to apply for this Job.");
            tv3.setText("Ok");

            tv3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog_msg.dismiss();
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
        } catch (Exception e) {

        }
    }
}
