package livewire.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Endpoints of the backend replacement (see Backend): the student's courses (profile_course,
 * dlm_quize_course), day-wise curriculum, skill tests, technical newsletters and the course
 * feedback form, from data/courses.json. course_feedback_send keeps each form it gets in the
 * table "course_feedback_sent" (b.table("course_feedback_sent")).
 */
class CourseEndpoints {

    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH);
    /** NewsLetter labels a cell with nlnews past its first 29 characters: the file name. */
    static final String NEWS_PREFIX = "uploads/technical_newsletter/";

    static void register(Backend b) {
        b.data.add("course_feedback_sent", new JsonArray());

        // Several software groups, books and barcodes are joined with ", "; a course without
        // courseware has empty book_name and book_barcode. date/date1: dd-MM-yyyy and yyyy-MM-dd.
        b.endpoint("profile_course", form -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : courses(b, b.student(form))) {
                List<String> names = new ArrayList<>();
                List<String> barcodes = new ArrayList<>();
                for (JsonElement e : c.getAsJsonArray("books")) {
                    names.add(e.getAsJsonObject().get("name").getAsString());
                    barcodes.add(e.getAsJsonObject().get("barcode").getAsString());
                }
                List<String> groups = new ArrayList<>();
                c.getAsJsonArray("software_groups").forEach(e -> groups.add(e.getAsString()));
                JsonObject r = new JsonObject();
                r.addProperty("date", shown(c.get("date").getAsString()));
                r.addProperty("date1", c.get("date").getAsString());
                r.addProperty("duration", c.get("duration").getAsString());
                r.addProperty("center_name", Backend.encode(c.get("center_name").getAsString()));
                r.addProperty("software_group_name", Backend.encode(String.join(", ", groups)));
                r.addProperty("criteria_name", Backend.encode(c.get("criteria_name").getAsString()));
                r.addProperty("book_name", Backend.encode(String.join(", ", names)));
                r.addProperty("book_barcode", Backend.encode(String.join(", ", barcodes)));
                out.add(r);
            }
            return Backend.list(out);
        });

        // The curriculum documents of the student's courses given to the student_type sent.
        b.endpoint("daywise_curriculum", form -> {
            JsonPrimitive type = new JsonPrimitive(String.valueOf(form.get("student_type")));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : courses(b, b.student(form))) {
                for (JsonObject d : b.rows("curriculum", "criteria_id", c.get("criteria_id").getAsString())) {
                    if (d.getAsJsonArray("student_types").contains(type)) {
                        JsonObject r = new JsonObject();
                        r.addProperty("dc_id", d.get("dc_id").getAsString());
                        r.addProperty("criteria_name", Backend.encode(c.get("criteria_name").getAsString()));
                        r.addProperty("link", b.url() + "/files/" + d.get("file").getAsString());
                        r.addProperty("software_name", Backend.encode(d.get("software_name").getAsString()));
                        out.add(r);
                    }
                }
            }
            return Backend.list(out);
        });

        // The student's skill test results as the data lists them, newest first.
        b.endpoint("skill_test", form -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject t : b.rows("skill_tests", "student", b.student(form).get("id").getAsString())) {
                JsonObject r = new JsonObject();
                r.addProperty("mark", t.get("mark").getAsString());
                r.addProperty("average", t.get("average").getAsString());
                r.addProperty("grade", t.get("grade").getAsString());
                r.addProperty("time", t.get("time").getAsString());
                r.addProperty("event_code", Backend.encode(t.get("event_code").getAsString()));
                r.addProperty("center_name", Backend.encode(t.get("center_name").getAsString()));
                r.addProperty("software_name", Backend.encode(t.get("software_name").getAsString()));
                out.add(r);
            }
            return Backend.list(out);
        });

        // The newsletters issued to the student_type sent, newest first. nlnews1 is the PDF's
        // address; nldate1 ("December 2026") is the label NewsLetter falls back on.
        b.endpoint("news_letter", form -> {
            b.student(form);
            JsonPrimitive type = new JsonPrimitive(String.valueOf(form.get("student_type")));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : b.table("newsletters")) {
                if (e.getAsJsonObject().getAsJsonArray("student_types").contains(type)) {
                    rows.add(e.getAsJsonObject());
                }
            }
            rows.sort(Comparator.comparing((JsonObject n) -> n.get("date").getAsString()).reversed());
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject n : rows) {
                String file = n.get("file").getAsString();
                JsonObject r = new JsonObject();
                r.addProperty("nlid", n.get("nlid").getAsString());
                r.addProperty("nlnews", NEWS_PREFIX + file);
                r.addProperty("nlnews1", b.url() + "/files/" + file);
                r.addProperty("nldate", shown(n.get("date").getAsString()));
                r.addProperty("nldate1", LocalDate.parse(n.get("date").getAsString()).format(MONTH));
                out.add(r);
            }
            return Backend.list(out);
        });

        // The student's courses, for both Feedback and DLM_Technical_Quiz; criteria_id is the
        // course_id they send on.
        b.endpoint("dlm_quize_course", form -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : courses(b, b.student(form))) {
                JsonObject r = new JsonObject();
                r.addProperty("date", shown(c.get("date").getAsString()));
                r.addProperty("criteria_name", Backend.encode(c.get("criteria_name").getAsString()));
                r.addProperty("criteria_id", c.get("criteria_id").getAsString());
                out.add(r);
            }
            return Backend.list(out);
        });

        // The feedback questions: option_type_id "1" agree/disagree, "2" rating, "3" text,
        // "4" yes/no; options of the same text share one oid (CourseFeedback looks them up by text).
        b.endpoint("course_feedback_form", form -> {
            b.student(form);
            List<JsonObject> out = new ArrayList<>();
            for (JsonElement e : b.table("feedback_questions")) {
                JsonObject q = e.getAsJsonObject();
                JsonArray options = new JsonArray();
                for (JsonElement o : q.getAsJsonArray("options")) {
                    JsonObject option = new JsonObject();
                    option.addProperty("oid", o.getAsJsonObject().get("oid").getAsString());
                    option.addProperty("options", Backend.encode(o.getAsJsonObject().get("options").getAsString()));
                    options.add(option);
                }
                JsonObject r = new JsonObject();
                r.addProperty("fid", q.get("fid").getAsString());
                r.addProperty("option_type_id", q.get("option_type_id").getAsString());
                r.addProperty("question", Backend.encode(q.get("question").getAsString()));
                r.add("options", options);
                out.add(r);
            }
            return Backend.list(out);
        });

        // Keeps the form as sent: id, student_id, course_id and listFeedback (a JSON array text of
        // {fid, oid}).
        b.endpoint("course_feedback_send", form -> {
            b.student(form);
            JsonObject sent = new JsonObject();
            form.forEach(sent::addProperty);
            b.table("course_feedback_sent").add(sent);
            return Backend.reply("Success");
        });
    }

    /** The student's courses, newest first. */
    static List<JsonObject> courses(Backend b, JsonObject student) {
        List<JsonObject> rows = b.rows("courses", "student", student.get("id").getAsString());
        rows.sort(Comparator.comparing((JsonObject c) -> c.get("date").getAsString()).reversed());
        return rows;
    }

    static String shown(String isoDate) {
        return LocalDate.parse(isoDate).format(SHOWN);
    }
}
