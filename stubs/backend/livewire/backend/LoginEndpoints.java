package livewire.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Endpoints of the backend replacement (see Backend): login by one-time code (user_login,
 * user_verify) and the student's login record (profile_personal), from data/students.json.
 * The code and the verified token are kept on the student's record in memory ("otp",
 * "user_token"); last_visited (HomeEndpoints) compares against that token.
 */
public class LoginEndpoints {

    /** The 25 keys of the login record, as VerifyLogin reads them. */
    static final String[] KEYS = {"id", "salutation1", "salutation", "name", "student_id", "dob",
            "qualification", "f_s_name", "upload_image", "upload_image_status", "house_no", "street",
            "city", "district", "district_name", "state", "state_name", "pincode", "std_code",
            "landline1", "landline", "mobile", "email", "student_type", "membership_id"};
    /** The fields VerifyLogin URL-decodes. */
    static final List<String> ENCODED = Arrays.asList("name", "qualification", "f_s_name",
            "upload_image", "house_no", "street", "city", "district_name", "state_name", "email");

    private static final Random RANDOM = new Random();

    static void register(Backend b) {
        // user_login_type "0": user_login is the mobile number, "1": the e-mail address (UserLogin).
        // A registered login gets a fresh six-digit code, "sent" by SMS to the console.
        b.endpoint("user_login", form -> {
            JsonObject student = byLogin(b, form.get("user_login"), form.get("user_login_type"));
            if (student == null) {
                return Backend.reply("Empty");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            student.addProperty("otp", code);
            System.out.println("SMS to " + form.get("user_login") + ": " + code + " is your one-time login code");
            return Backend.reply("Success");
        });

        // The right code (used once) stores user_token as the student's token and answers the
        // login record; anything else is "Wrong".
        b.endpoint("user_verify", form -> {
            JsonObject student = byLogin(b, form.get("user_login"), form.get("user_login_type"));
            if (student == null || !student.has("otp")
                    || !student.get("otp").getAsString().equals(form.get("user_otp"))) {
                return Backend.reply("Wrong");
            }
            student.remove("otp");
            student.addProperty("user_token", form.get("user_token"));
            return record(b, student);
        });

        b.endpoint("profile_personal", form -> record(b, b.student(form)));
    }

    /** The code last sent to the login (mobile number or e-mail) and not used yet, or null. */
    public static String lastCode(Backend b, String login) {
        for (JsonElement e : b.table("students")) {
            JsonObject s = e.getAsJsonObject();
            if ((s.get("mobile").getAsString().equals(login) || s.get("email").getAsString().equals(login))
                    && s.has("otp")) {
                return s.get("otp").getAsString();
            }
        }
        return null;
    }

    static JsonObject byLogin(Backend b, String login, String type) {
        String field = "0".equals(type) ? "mobile" : "1".equals(type) ? "email" : null;
        if (field == null) {
            return null;
        }
        List<JsonObject> students = b.rows("students", field, String.valueOf(login));
        return students.isEmpty() ? null : students.get(0);
    }

    /** "Success" with result[0] the student's login record; upload_image made absolute. */
    static JsonObject record(Backend b, JsonObject student) {
        JsonObject r = new JsonObject();
        for (String key : KEYS) {
            String value = student.get(key).getAsString();
            if (key.equals("upload_image") && value.startsWith("/")) {
                value = b.url() + value;
            }
            r.addProperty(key, ENCODED.contains(key) ? Backend.encode(value) : value);
        }
        JsonArray result = new JsonArray();
        result.add(r);
        return Backend.reply("Success", result);
    }
}
