package www.livewireindia.com.livewire.helpers;

/**
 * The base constant shares the class name and shadows it inside the class. Endpoints are built by
 * appending fixed paths to it, so changing the base moves all of them except the ebook PDF
 * address. The base is a setting: the system property livewire.url, with the app's server as
 * its default.
 */
public class URL {

    // Main URL
    public static final String URL = System.getProperty("livewire.url", "https://app.learnhub.example");

    //  HomePage API URL
    public static final String PROFILE_URL = URL + "/api/api_v1/profile_personal";
    public static final String COURSE_URL = URL + "/api/api_v1/profile_course";
    public static final String CERTIFICATE_URL = URL + "/api/api_v1/profile_certificate";
    public static final String UPLOADIMAGE_URL = URL + "/api/api_v1/profile_image";
    public static final String PAYMENT_URL = URL + "/api/api_v1/profile_payment";
    public static final String DISTRICT_STATE = URL + "/api/api_v1/district_state";
    public static final String NEWSLETTER_URL = URL + "/api/api_v1/news_letter";
    public static final String PLACEMENTS_URL = URL + "/api/api_v1/placement";
    public static final String PLACEMENTSPREVIOUS_URL = URL + "/api/api_v1/placement_previous";
    public static final String PLACEMENTSAPPLIED_URL = URL + "/api/api_v1/placement_applied";
    public static final String QUIZ_URL = URL + "/api/api_v1/dlm_quize";
    public static final String QUIZCOURSE_URL = URL + "/api/api_v1/dlm_quize_course";
    public static final String UPLOADPDF_URL = URL + "/api/api_v1/placement_upload";
    public static final String PLACEMENTSAPPLY_URL = URL + "/api/api_v1/placement_apply";
    public static final String NOTIFICATIONALERT = URL + "/api/api_v1/notification_alert";
    public static final String NOTIFICATION = URL + "/api/api_v1/notification";
    public static final String LASTVISITED_URL = URL + "/api/api_v1/last_visited";
    public static final String UPDATE_PROFILE = URL + "/api/api_v1/profile_update";
    public static final String SKILL_URL = URL + "/api/api_v1/skill_test";

    //Software Select URL
    public static final String SOFTWARE_URL = URL + "/api/api_v1/software_select";

    //  ICC's   URL
    public static final String ICCBENEFITS_URL = URL + "/api/api_v1/icc_benefits";

    //  Referral  URL
    public static final String REFERBUDDY_URL = URL + "/api/api_v1/refer_buddy";
    public static final String REFERREFERALS_URL = URL + "/api/api_v1/refer_referals";
    public static final String REQUEST_URL = URL + "/api/api_v1/request_email";

    //   Login URL
    public static final String LOGIN_URL = URL + "/api/api_v1/user_login";
    /**
     * Paired with LOGIN_URL; createLoginVerifySession keeps the input and type between the two
     * calls.
     */
    public static final String VERIFY_URL = URL + "/api/api_v1/user_verify";

    //   Curriculum URL
    public static final String CURRICULUM_URL = URL + "/api/api_v1/daywise_curriculum";

    // DLM URL
    public static final String EBOOK_URL = URL + "/api/api_v1/dlm_ebook";
    public static final String DLMSTATUS_URL = URL + "/api/api_v1/dlm_status";
    public static final String DLMREFERENCE_URL = URL + "/api/api_v1/dlm_reference_links";
    public static final String DLMPG_URL = URL + "/api/api_v1/dlm_payment";
    /**
     * A full absolute address, not built from the base URL, so changing the base leaves it
     * untouched. It ends in "&ebookid", so anything appended lands after that parameter name.
     */
    public static final String EBOOKPDF_URL = "http://ebook.library-partner.example:88/appredirect/eyJpdiIsdfs6IjFHYjk1dnB5SlZyU0I4dsdfsdfsddNzloeGk2SXc9PSIsInZhbHVlIjoiUEF6SzBYaGlWZXNxSGhpSTVcL1o4c2dLcjM1NXgycsdfXlPdm5xSE9KM25kcGM9IiwibWFjIjoiY2JhOGQ3ZmRkNTUzMWFmZTM4YWFkMDZkMmZhdsfssdfdMWZhYzkwMDNhYjI3ZTM1ZDBmNTQzNDlkOTsdfMwYsjdkNzI4ZTVlNSJ9&ebookid";
    /**
     * The path spelling must match the server as written.
     */
    public static final String DLMLAB_URL = URL + "/api/api_v1/dlm_lab_exersice";
    public static final String DLMINTERVIEWQ_URL = URL + "/api/api_v1/dlm_interview_question";
    public static final String DLMEXPERTSESSION_URL = URL + "/api/api_v1/dlm_expert_session";
    /**
     * A page, not JSON: TechnicalForum opens it in a WebView, posting id and student_id.
     */
    public static final String DLMFORUM_URL = URL + "/api/api_v1/dlm_forum";

    //  Feedback URL
    public static final String FEEDBACK_URL = URL + "/api/api_v1/course_feedback_form";
    /**
     * Pairs with FEEDBACK_URL: one fetches the form, this one sends it.
     */
    public static final String SEND_FEEDBACK_URL = URL + "/api/api_v1/course_feedback_send";

    // vimeo link
    public static final String VIMEO = URL + "/api_v1/vimeo_video?link=";

}
