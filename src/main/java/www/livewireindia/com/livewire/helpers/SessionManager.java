package www.livewireindia.com.livewire.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;

import www.livewireindia.com.livewire.activities.Login;

/**
 * Wraps one SharedPreferences file. Every create method writes its keys and commits before
 * returning. Every get method builds a new HashMap keyed by the same KEY_ constants, so callers
 * read values back with those constants.
 */
public class SessionManager {

    /**
     * All instances built on this file name see the same stored values. Each instance holds its
     * own editor.
     */
    SharedPreferences pref;
    /**
     * One editor is reused by every method. A put that is not yet committed stays pending and goes
     * out with whichever commit runs next.
     */
    SharedPreferences.Editor editor;
    Context _context;
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    /**
     * Renaming this file leaves every value stored under the old name unreachable, which includes
     * the login flag.
     */
    private static final String PREF_NAME = "LIVEWIRE";
    /**
     * These private keys are only read through the boolean is methods at the bottom of the class.
     */
    private static final String IS_LOGIN = "IsLoggedIn";
    private static final String IS_DLM = "IsDLMIn";
    private static final String KEY_EXIT = "exit";
    private static final String IS_NOTIFICATION_ON = "IsNotificationOn";

    /**
     * The string values are the names stored on the device. Changing one loses what installed
     * copies already saved under the old name.
     */
    public static final String KEY_DISTRICT = "district";
    public static final String KEY_STATE = "state";
    public static final String KEY_COURSE = "course";
    public static final String KEY_CERTIFICATE = "certificate";
    public static final String KEY_PAYMENT1 = "payment1";
    public static final String KEY_PAYMENT2 = "payment2";
    public static final String KEY_PAYMENT3 = "payment3";
    public static final String KEY_NEWSLETTER = "newsletter";
    public static final String KEY_PLACEMENTS1 = "placements1";
    public static final String KEY_PLACEMENTS2 = "placements2";
    public static final String KEY_PLACEMENTSAPPLIED = "placementsapplied";
    public static final String KEY_ICC1 = "icc1";
    public static final String KEY_ICC2 = "icc2";
    public static final String KEY_ICC3 = "icc3";
    public static final String KEY_ICC4 = "icc4";
    public static final String KEY_ICC5 = "icc5";
    public static final String KEY_ICC6 = "icc6";
    public static final String KEY_ICC7 = "icc7";
    public static final String KEY_REFERAL = "referal";
    public static final String KEY_LOGIN = "login";
    public static final String KEY_QCOURSE = "qcourse";
    public static final String KEY_SKILL = "skill";
    public static final String KEY_NOTIFICATION = "notification";
    public static final String KEY_NOTIFICATIONA = "notificationa";
    public static final String KEY_LOGIN_STATUS = "login_status";
    public static final String KEY_LOGIN_INPUT = "login_input";
    public static final String KEY_LOGIN_TYPE = "login_type";
    public static final String KEY_CURRICULUM = "curriculum";
    public static final String KEY_DLM_RL = "rl";
    public static final String KEY_DLM_ES = "es";
    public static final String KEY_DLM_LAB1 = "lab1";
    /**
     * The stored name is "lab", not "lab2". The map returned by getDLMLabSession uses this same
     * string.
     */
    public static final String KEY_DLM_LAB2 = "lab";
    public static final String KEY_DLM_IQ = "dlm_iq";
    public static final String KEY_LASTVISIT_STATUS = "lv_status";
    public static final String KEY_LASTVISIT_DATE = "lv_date";
    public static final String KEY_UPDATEDPROFILE = "updateprofile";
    private static final String KEY_DLM_EXIT = "dlm_exit";
    public static final String KEY_SOFTWARE = "software";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_DLM_EBOOK = "eb";

    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Create login verify session
     */
    public void createLoginVerifySession(Boolean status, String input_number, String type) {
        editor.putBoolean(KEY_LOGIN_STATUS, status);
        editor.putString(KEY_LOGIN_INPUT, input_number);
        editor.putString(KEY_LOGIN_TYPE, type);
        editor.commit();
    }

    /**
     * Get login verify session data
     */
    public HashMap<String, String> getLoginVerifySession() {
        // The status flag is not in this map; isLoginVerify reads it. A missing value comes back
        // as an empty string here, while most other getters return null.
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_LOGIN_INPUT, pref.getString(KEY_LOGIN_INPUT, ""));
        user.put(KEY_LOGIN_TYPE, pref.getString(KEY_LOGIN_TYPE, ""));
        return user;
    }

    /**
     * Create last visitd session
     */
    public void createLastVisitSession(Boolean status, String date) {
        editor.putBoolean(KEY_LASTVISIT_STATUS, status);
        editor.putString(KEY_LASTVISIT_DATE, date);
        editor.commit();
    }

    /**
     * Get last visit Session session data
     */
    public HashMap<String, String> getLastVisitSession() {
        // Only the date goes into the map; the status flag is read with isLastVisit.
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_LASTVISIT_DATE, pref.getString(KEY_LASTVISIT_DATE, ""));
        return user;
    }


    /**
     * Create login session
     */
    public void createLoginSession(String login) {
        // This method only ever stores true. The flag reads false again once logoutUser clears the
        // file.
        editor.putBoolean(IS_LOGIN, true);
        editor.putString(KEY_LOGIN, login);
        // commit changes
        editor.commit();
    }

    /**
     * Get login data
     */
    public HashMap<String, String> getLoginSession() {
        HashMap<String, String> user = new HashMap<String, String>();
        // Null when nothing was stored, so callers must check before using the value.
        user.put(KEY_LOGIN, pref.getString(KEY_LOGIN, null));
        // return user
        return user;
    }

    /**
     * Create exit Session
     */
    public void createExitSession(Boolean exit) {
        // Storing exit value
        editor.putBoolean(KEY_EXIT, exit);
        // commit changes
        editor.commit();
    }

    /**
     * Create district session
     */
    public void createDistrictStateSession(String district, String state) {
        // Storing district & state in pref
        editor.putString(KEY_DISTRICT, district);
        editor.putString(KEY_STATE, state);
        // commit changes
        editor.commit();
    }

    /**
     * Get district and state  data
     */
    public HashMap<String, String> getDistrictStateSession() {
        HashMap<String, String> user = new HashMap<String, String>();
        // Either entry is null if it was never stored.
        user.put(KEY_DISTRICT, pref.getString(KEY_DISTRICT, null));
        user.put(KEY_STATE, pref.getString(KEY_STATE, null));
        // return user
        return user;
    }

    /**
     * Create course session
     */
    public void createCourseSession(String course) {
        // Storing course in pref
        editor.putString(KEY_COURSE, course);
        // commit changes
        editor.commit();
    }

    /**
     * Get course session
     */
    public HashMap<String, String> getCourseSession() {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_COURSE, pref.getString(KEY_COURSE, null));
        // return user
        return user;
    }

    /**
     * Create certificate session
     */
    public void createCertificateSession(String certificate) {
        // Storing certificate in pref
        editor.putString(KEY_CERTIFICATE, certificate);
        // commit changes
        editor.commit();
    }

    /**
     * Get certificate session
     */
    public HashMap<String, String> getCertificateSession() {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_CERTIFICATE, pref.getString(KEY_CERTIFICATE, null));
        // return user
        return user;
    }

    /**
     * Create payment session
     */
    public void createPaymentSession(String payment1, String payment2, String payment3) {
        // Storing payment1 & payment2 & payment3 in pref
        editor.putString(KEY_PAYMENT1, payment1);
        editor.putString(KEY_PAYMENT2, payment2);
        editor.putString(KEY_PAYMENT3, payment3);
        // commit changes
        editor.commit();
    }

    /**
     * Get payment1 & payment2 & payment 3 session data
     */
    public HashMap<String, String> getPaymentSession() {
        HashMap<String, String> user = new HashMap<String, String>();
        // Each of the three entries is null on its own if missing.
        user.put(KEY_PAYMENT1, pref.getString(KEY_PAYMENT1, null));
        user.put(KEY_PAYMENT2, pref.getString(KEY_PAYMENT2, null));
        user.put(KEY_PAYMENT3, pref.getString(KEY_PAYMENT3, null));
        // return user
        return user;
    }

    /**
     * Create referal session
     */
    public void createReferalSession(String referal) {
        // Storing referal in pref
        editor.putString(KEY_REFERAL, referal);
        // commit changes
        editor.commit();
    }

    /**
     * Get referal session
     */
    public HashMap<String, String> getReferalSession() {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_REFERAL, pref.getString(KEY_REFERAL, null));
        // return user
        return user;
    }

    /**
     * Create news letter session
     */
    public void createNewsLetterSession(String newsletter) {
        // Storing newsletter in pref
        editor.putString(KEY_NEWSLETTER, newsletter);
        // commit changes
        editor.commit();
    }

    /**
     * Get news letter session
     */
    public HashMap<String, String> getNewsLetterSession() {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_NEWSLETTER, pref.getString(KEY_NEWSLETTER, null));
        // return user
        return user;
    }

    /**
     * Create placements1  session
     */
    public void createPlacementsSession(String placements1) {
        // Storing placements1 in pref
        editor.putString(KEY_PLACEMENTS1, placements1);
        // commit changes
        editor.commit();
    }

    /**
     * Get placements1  session data
     */
    public HashMap<String, String> getPlacementsSession() {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_PLACEMENTS1, pref.getString(KEY_PLACEMENTS1, null));
        // return user
        return user;
    }


    /**
     * Create placementsPrevious  session
     */
    public void createPlacementsPreviousSession(String placements2) {
        // Storing placements2
        editor.putString(KEY_PLACEMENTS2, placements2);
        // commit changes
        editor.commit();
    }

    /**
     * Get placements2  session
     */
    public HashMap<String, String> getPlacementsPreviousSession() {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_PLACEMENTS2, pref.getString(KEY_PLACEMENTS2, null));
        // return user
        return user;
    }

    /**
     * Create placements Applied  session
     */
    public void createPlacementsAppliedSession(String placementsApplied) {
        // Storing placementsApplied in pref
        editor.putString(KEY_PLACEMENTSAPPLIED, placementsApplied);
        // commit changes
        editor.commit();
    }

    /**
     * Get placements Applied  session data
     */
    public HashMap<String, String> getPlacementsAppliedSession() {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_PLACEMENTSAPPLIED, pref.getString(KEY_PLACEMENTSAPPLIED, null));
        // return user
        return user;
    }

    /**
     * Create ICC session
     */
    public void createICCSession(String icc1, String icc2, String icc3, String icc4, String icc5, String icc6, String icc7) {
        //Storing icc in pref
        editor.putString(KEY_ICC1, icc1);
        editor.putString(KEY_ICC2, icc2);
        editor.putString(KEY_ICC3, icc3);
        editor.putString(KEY_ICC4, icc4);
        editor.putString(KEY_ICC5, icc5);
        editor.putString(KEY_ICC6, icc6);
        editor.putString(KEY_ICC7, icc7);
        // commit changes
        editor.commit();
    }

    /**
     * Get ICC session data
     */
    public HashMap<String, String> getICCSession() {
        HashMap<String, String> user = new HashMap<String, String>();
        // The map always holds seven keys; any value may be null.
        user.put(KEY_ICC1, pref.getString(KEY_ICC1, null));
        user.put(KEY_ICC2, pref.getString(KEY_ICC2, null));
        user.put(KEY_ICC3, pref.getString(KEY_ICC3, null));
        user.put(KEY_ICC4, pref.getString(KEY_ICC4, null));
        user.put(KEY_ICC5, pref.getString(KEY_ICC5, null));
        user.put(KEY_ICC6, pref.getString(KEY_ICC6, null));
        user.put(KEY_ICC7, pref.getString(KEY_ICC7, null));
        // return user
        return user;
    }

    /**
     * Create Skill session
     */
    public void createSkillSession(String skill) {
        //Storing skill in pref
        editor.putString(KEY_SKILL, skill);
        // commit changes
        editor.commit();
    }

    /**
     * Get Skill session
     */
    public HashMap<String, String> getSkillSession() {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_SKILL, pref.getString(KEY_SKILL, null));
        return user;
    }

    /**
     * Create notification session
     */
    public void createSetNotificationSession(Boolean notificationOn) {
        // Storing notification on/off value
        editor.putBoolean(IS_NOTIFICATION_ON, notificationOn);
        // commit changes
        editor.commit();
    }

    /**
     * Create notification alert session
     */
    public void createNotificationAlertSession(String notificationAlert) {
        //Storing notificationAlert in pref
        editor.putString(KEY_NOTIFICATIONA, notificationAlert);
        // commit changes
        editor.commit();
    }

    /**
     * Get notification alert  data
     */
    public HashMap<String, String> getNotificationAlertSession() {
        // Null until createNotificationAlertSession has run.
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_NOTIFICATIONA, pref.getString(KEY_NOTIFICATIONA, null));
        // return user
        return user;
    }

    /**
     * Create notification session
     */
    public void createNotificationSession(String notification) {
        //Storing notification in pref
        editor.putString(KEY_NOTIFICATION, notification);
        // commit changes
        editor.commit();
    }

    /**
     * Get notification  data
     */
    public HashMap<String, String> getNotificationSession() {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_NOTIFICATION, pref.getString(KEY_NOTIFICATION, null));
        // return user
        return user;
    }

    /**
     * Create DLM exit Session
     */
    public void createDLMExitSession(Boolean exit) {
        // Storing DLM exit value
        editor.putBoolean(KEY_DLM_EXIT, exit);
        // commit changes
        editor.commit();
    }

    /**
     * Create DLM interview questions session
     */
    public void createDLMInterviewqSession(String interviewQuestion) {
        // Storing interviewQuestion in pref
        editor.putString(KEY_DLM_IQ, interviewQuestion);
        // commit changes
        editor.commit();
    }

    /**
     * Get DLM interview questions session data
     */
    public HashMap<String, String> getDLMInterviewqSession() {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_DLM_IQ, pref.getString(KEY_DLM_IQ, null));
        // return user
        return user;
    }

    /**
     * Create lab session
     */
    public void createDLMLabSession(String lab1, String lab) {
        // Storing lab in pref
        editor.putString(KEY_DLM_LAB1, lab1);
        // Stored under "lab" (see KEY_DLM_LAB2).
        editor.putString(KEY_DLM_LAB2, lab);
        // commit changes
        editor.commit();
    }

    /**
     * Get lab session data
     */
    public HashMap<String, String> getDLMLabSession() {
        HashMap<String, String> user = new HashMap<String, String>();
        // Both entries are null if createDLMLabSession has never run.
        user.put(KEY_DLM_LAB1, pref.getString(KEY_DLM_LAB1, null));
        user.put(KEY_DLM_LAB2, pref.getString(KEY_DLM_LAB2, null));
        // return user
        return user;
    }

    /**
     * Create reference session
     */
    public void createDLMReferenceSession(String reference) {
        // Storing reference in pref
        editor.putString(KEY_DLM_RL, reference);
        // commit changes
        editor.commit();
    }

    /**
     * Get reference session data
     */
    public HashMap<String, String> getDLMReferenceSession() {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_DLM_RL, pref.getString(KEY_DLM_RL, null));
        // return user
        return user;
    }

    /**
     * Create expert session session
     */
    public void createDLMExpertSession(String expert) {
        // Storing expert in pref
        editor.putString(KEY_DLM_ES, expert);
        // commit changes
        editor.commit();
    }

    /**
     * Get expert session data
     */
    public HashMap<String, String> getDLMExpertSession() {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_DLM_ES, pref.getString(KEY_DLM_ES, null));
        // return user
        return user;
    }

    /**
     * Create curriculum session session
     */
    public void createCurriculumSession(String curriculum) {
        //Storing curriculum in pref
        editor.putString(KEY_CURRICULUM, curriculum);
        // commit changes
        editor.commit();
    }

    /**
     * Get curriculum session
     */
    public HashMap<String, String> getCurriculumSession() {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_CURRICULUM, pref.getString(KEY_CURRICULUM, null));
        return user;
    }


    /**
     * Create quiz course session
     */
    public void createQuizCourseSession(String qcourse) {
        // Storing qcourse in pref
        editor.putString(KEY_QCOURSE, qcourse);
        // commit changes
        editor.commit();
    }

    /**
     * Get quize course  session data
     */
    public HashMap<String, String> getQuizCourseSession() {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_QCOURSE, pref.getString(KEY_QCOURSE, null));
        // return user
        return user;
    }

    /**
     * Create profile update session
     */
    public void createUpdatedProfileSession(Boolean updated) {
        // Storing updated  in pref
        editor.putBoolean(KEY_UPDATEDPROFILE, updated);
        // commit changes
        editor.commit();
    }

    /**
     * Create software session
     */
    public void createSoftwareSession(String software) {
        // Storing software  in pref
        editor.putString(KEY_SOFTWARE, software);
        // commit changes
        editor.commit();
    }

    /**
     * Get software  session data
     */
    public HashMap<String, String> getSoftwareSession() {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_SOFTWARE, pref.getString(KEY_SOFTWARE, null));
        // return user
        return user;
    }

    /**
     * Create token session
     */
    public void createTokenSession(String token) {
        //Storing token in pref
        editor.putString(KEY_TOKEN, token);
        // commit changes
        editor.commit();
    }

    /**
     * Get token session data
     */
    public HashMap<String, String> getTokenSession() {
        HashMap<String, String> user = new HashMap<String, String>();
        // Null when no token has been saved, and again after logoutUser.
        user.put(KEY_TOKEN, pref.getString(KEY_TOKEN, null));
        return user;
    }

    /**
     * Create ebook session
     */
    public void createDLMEbookSession(String ebook) {
        // Storing ebook  in pref
        editor.putString(KEY_DLM_EBOOK, ebook);
        // commit changes
        editor.commit();
    }

    /**
     * Get ebook  session data
     */
    public HashMap<String, String> getDLMEbookSession() {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_DLM_EBOOK, pref.getString(KEY_DLM_EBOOK, null));
        // return user
        return user;
    }

    /**
     * Clear session details
     */
    public void logoutUser() {
        // Clearing all data from Shared Preferences
        editor.clear();
        // clear removes every key in this file, not only the login ones. Notification preference,
        // exit flags, DLM state and cached data all reset to their defaults.
        editor.commit();
        // After logout redirect user to Login Activity
        Intent i = new Intent(_context, Login.class);
        // Closing all the Activities
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Add new Flag to start new Activity
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Staring Login Activity
        _context.startActivity(i);
    }

    /**
     * Create DLM session
     */
    public void createDLMSession(boolean isDlmIn) {
        // Storing DLM state
        editor.putBoolean(IS_DLM, isDlmIn);
        // commit changes
        editor.commit();
    }

    /**
     * Verify login state
     */
    public boolean isLoginVerify() {
        // False until createLoginVerifySession stores true. It is independent of isLoggedIn, which
        // reads a different key.
        return pref.getBoolean(KEY_LOGIN_STATUS, false);
    }

    /**
     * Verify login state
     */
    public boolean isLoggedIn() {
        // False on a fresh install and after logoutUser.
        return pref.getBoolean(IS_LOGIN, false);
    }

    /**
     * isLastVisit
     */
    public boolean isLastVisit() {
        // False until createLastVisitSession stores true.
        return pref.getBoolean(KEY_LASTVISIT_STATUS, false);
    }

    /**
     * Verify exit state
     */
    public boolean isExit() {
        // Default false when nothing was stored.
        return pref.getBoolean(KEY_EXIT, false);
    }

    /**
     * Verify notification state
     */
    public boolean isNotificationOn() {
        // Defaults to true, so notifications count as on until turned off, and again after
        // logoutUser clears the file.
        return pref.getBoolean(IS_NOTIFICATION_ON, true);
    }

    /**
     * Verify DLM exit state
     */
    public boolean isDLMExit() {
        // Separate key from isExit; setting one does not affect the other.
        return pref.getBoolean(KEY_DLM_EXIT, false);
    }

    /**
     * Verify  updated profile state
     */
    public boolean isUpdatedProfile() {
        // False until createUpdatedProfileSession stores true.
        return pref.getBoolean(KEY_UPDATEDPROFILE, false);
    }

    /**
     * Verify DLM in state
     */
    public boolean isDLMIn() {
        // False until createDLMSession stores true, and after logoutUser.
        return pref.getBoolean(IS_DLM, false);
    }
}
