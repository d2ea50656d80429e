package livewire.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Endpoints of the backend replacement (see Backend): placements (openings, previous, applied,
 * apply), refer a buddy (software list, referral, my referrals) and the ICC benefits, from
 * data/placements.json. Applications and referrals the app sends are added to the tables
 * "placement_applications" and "referrals" of Backend.data, where the lists read them back.
 */
class PlacementEndpoints {

    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    static final String[] TEXT_KEYS = {"subject", "opportunity_no", "company", "job_position", "description",
            "job_location", "exp", "salary", "key_skills", "Qualification", "venue", "interview_timing", "note"};

    static void register(Backend b) {
        // Openings: the placements offered to the form's student_type whose last date has not
        // passed; applied "1" where the student has applied ("Applied" badge), else "0" ("Apply
        // Now").
        b.endpoint("placement", form -> {
            JsonObject student = b.student(form);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : b.table("placements")) {
                JsonObject p = e.getAsJsonObject();
                if (offered(p, form.get("student_type")) && !expired(p)) {
                    rows.add(row(b, p, student));
                }
            }
            return result("result1", rows);
        });

        // Previous: the placements offered to the student_type whose last date has passed
        // (the app tags them "Expired").
        b.endpoint("placement_previous", form -> {
            JsonObject student = b.student(form);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : b.table("placements")) {
                JsonObject p = e.getAsJsonObject();
                if (offered(p, form.get("student_type")) && expired(p)) {
                    rows.add(row(b, p, student));
                }
            }
            return result("result2", rows);
        });

        // Applied: the placements the student applied for, latest application first.
        b.endpoint("placement_applied", form -> {
            JsonObject student = b.student(form);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject a : b.rows("placement_applications", "student", student.get("id").getAsString())) {
                rows.add(row(b, b.rows("placements", "pid", a.get("pid").getAsString()).get(0), student));
            }
            Collections.reverse(rows);
            return Backend.list(rows);
        });

        // career_id is the pid. "Not Found" for an unknown, expired or not offered placement,
        // "Applied" when the student already applied, else the application is kept: "Success".
        b.endpoint("placement_apply", form -> {
            JsonObject student = b.student(form);
            List<JsonObject> found = b.rows("placements", "pid", String.valueOf(form.get("career_id")));
            if (found.isEmpty() || expired(found.get(0)) || !offered(found.get(0), form.get("student_type"))) {
                return Backend.reply("Not Found");
            }
            if (applied(b, student, found.get(0))) {
                return Backend.reply("Applied");
            }
            JsonObject application = new JsonObject();
            application.addProperty("student", student.get("id").getAsString());
            application.addProperty("pid", found.get(0).get("pid").getAsString());
            application.addProperty("resume_status", String.valueOf(form.get("resume_status")));
            b.table("placement_applications").add(application);
            return Backend.reply("Success");
        });

        // The software picker of the referral form.
        b.endpoint("software_select", form -> {
            b.student(form);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : b.table("softwares")) {
                JsonObject s = e.getAsJsonObject();
                JsonObject r = new JsonObject();
                r.addProperty("software_id", s.get("software_id").getAsString());
                r.addProperty("software_name", Backend.encode(s.get("software_name").getAsString()));
                rows.add(r);
            }
            return Backend.list(rows);
        });

        // Keeps the referral (r_name, r_mobile, r_email, r_course as sent) as "Pending".
        b.endpoint("refer_buddy", form -> {
            JsonObject student = b.student(form);
            JsonArray referrals = b.table("referrals");
            int rid = 0;
            for (JsonElement e : referrals) {
                rid = Math.max(rid, Integer.parseInt(e.getAsJsonObject().get("rid").getAsString()));
            }
            JsonObject referral = new JsonObject();
            referral.addProperty("rid", String.valueOf(rid + 1));
            referral.addProperty("student", student.get("id").getAsString());
            referral.addProperty("rname", String.valueOf(form.get("r_name")));
            referral.addProperty("rmobile", String.valueOf(form.get("r_mobile")));
            referral.addProperty("remail", String.valueOf(form.get("r_email")));
            referral.addProperty("rcourse", String.valueOf(form.get("r_course")));
            referral.addProperty("rstatus", "Pending");
            referral.addProperty("rstatus1", "0");
            referrals.add(referral);
            return Backend.reply("Success");
        });

        // The student's referrals, latest first; rname and rcourse URL-encoded.
        b.endpoint("refer_referals", form -> {
            JsonObject student = b.student(form);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject f : b.rows("referrals", "student", student.get("id").getAsString())) {
                JsonObject r = new JsonObject();
                r.addProperty("rid", f.get("rid").getAsString());
                r.addProperty("rname", Backend.encode(f.get("rname").getAsString()));
                r.addProperty("remail", f.get("remail").getAsString());
                r.addProperty("rmobile", f.get("rmobile").getAsString());
                r.addProperty("rcourse", Backend.encode(f.get("rcourse").getAsString()));
                r.addProperty("rstatus", f.get("rstatus").getAsString());
                r.addProperty("rstatus1", f.get("rstatus1").getAsString());
                rows.add(r);
            }
            Collections.reverse(rows);
            return Backend.list(rows);
        });

        // The ICC card of an ICC student (types "2" and "3"): result[0] with the card's ids and
        // dates and its six lists, names URL-encoded, dates dd-MM-yyyy. Others: "Empty".
        b.endpoint("icc_benefits", form -> {
            JsonObject student = b.student(form);
            List<JsonObject> found = b.rows("icc_benefits", "student", student.get("id").getAsString());
            if (found.isEmpty()) {
                return Backend.reply("Empty");
            }
            JsonObject icc = found.get(0);
            JsonObject card = new JsonObject();
            card.addProperty("iccid", icc.get("iccid").getAsString());
            card.addProperty("membership_id", student.get("membership_id").getAsString());
            card.addProperty("issued_date", shown(icc.get("issued_date").getAsString()));
            card.addProperty("expiry_date", shown(icc.get("expiry_date").getAsString()));
            card.add("internship", benefits(icc, "internship", "icriteria_name", "idate"));
            card.add("workshop", benefits(icc, "workshop", "wcriteria_name", "wdate"));
            card.add("webinar", benefits(icc, "webinar", "webinar_topic", "webinar_date"));
            card.add("career", benefits(icc, "career", "gopportunity", "gdate"));
            card.add("skill", benefits(icc, "skill", "ssoft_skill", "sdate"));
            JsonArray courses = benefits(icc, "course", "criteria_name", "date");
            for (int i = 0; i < courses.size(); i++) {
                String discount = icc.getAsJsonArray("course").get(i).getAsJsonObject().get("discount").getAsString();
                courses.get(i).getAsJsonObject().addProperty("discount", Backend.encode(discount));
            }
            card.add("course", courses);
            JsonArray result = new JsonArray();
            result.add(card);
            return Backend.reply("Success", result);
        });
    }

    /** One placement as the app reads it: the 21 keys, texts URL-encoded, dates dd-MM-yyyy. */
    static JsonObject row(Backend b, JsonObject p, JsonObject student) {
        LocalDate today = LocalDate.now();
        String logo = p.get("company_logo").getAsString();
        String posted = today.plusDays(days(p, "posted_days")).format(SHOWN);
        JsonObject r = new JsonObject();
        r.addProperty("pid", p.get("pid").getAsString());
        for (String key : TEXT_KEYS) {
            r.addProperty(key, Backend.encode(p.get(key).getAsString()));
        }
        r.addProperty("company_logo", logo.isEmpty() ? "" : Backend.encode(b.url() + "/files/" + logo));
        r.addProperty("interview_date", Backend.encode(today.plusDays(days(p, "interview_days")).format(SHOWN)));
        r.addProperty("last_date", Backend.encode(today.plusDays(days(p, "last_days")).format(SHOWN)));
        r.addProperty("posted_date", Backend.encode(posted));
        r.addProperty("cr_date", Backend.encode(posted));
        r.addProperty("status", expired(p) ? "Closed" : "Open");
        r.addProperty("applied", applied(b, student, p) ? "1" : "0");
        return r;
    }

    /** {"response": "Success", key: rows} or {"response": "Empty"}. */
    static JsonObject result(String key, List<JsonObject> rows) {
        if (rows.isEmpty()) {
            return Backend.reply("Empty");
        }
        JsonArray result = new JsonArray();
        rows.forEach(result::add);
        JsonObject o = Backend.reply("Success");
        o.add(key, result);
        return o;
    }

    static boolean offered(JsonObject p, String studentType) {
        for (JsonElement t : p.getAsJsonArray("student_types")) {
            if (t.getAsString().equals(studentType)) {
                return true;
            }
        }
        return false;
    }

    /** Past its last date: the last day itself is still open. */
    static boolean expired(JsonObject p) {
        return days(p, "last_days") < 0;
    }

    static boolean applied(Backend b, JsonObject student, JsonObject p) {
        for (JsonObject a : b.rows("placement_applications", "student", student.get("id").getAsString())) {
            if (a.get("pid").getAsString().equals(p.get("pid").getAsString())) {
                return true;
            }
        }
        return false;
    }

    static long days(JsonObject p, String key) {
        return Long.parseLong(p.get(key).getAsString());
    }

    static String shown(String isoDate) {
        return LocalDate.parse(isoDate).format(SHOWN);
    }

    /** A list of the ICC record as {name key: encoded name, date key: dd-MM-yyyy}. */
    static JsonArray benefits(JsonObject icc, String list, String nameKey, String dateKey) {
        JsonArray out = new JsonArray();
        for (JsonElement e : icc.getAsJsonArray(list)) {
            JsonObject item = e.getAsJsonObject();
            JsonObject r = new JsonObject();
            r.addProperty(nameKey, Backend.encode(item.get("name").getAsString()));
            r.addProperty(dateKey, shown(item.get("date").getAsString()));
            out.add(r);
        }
        return out;
    }
}
