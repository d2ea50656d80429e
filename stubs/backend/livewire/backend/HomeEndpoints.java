package livewire.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Endpoints of the backend replacement (see Backend): the home pages' last visit (last_visited),
 * unread alerts (notification_alert) and notifications (notification), from data/home.json.
 * Notifications go to student types; notifications_read holds what each student has read.
 */
class HomeEndpoints {

    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    static void register(Backend b) {
        // A token other than the one user_verify stored (none before a login) is a stale session.
        // Otherwise answers the visit before this one and records this one; the first visit gets
        // the last_visits value of the data, or, for a student who never visited, this one.
        b.endpoint("last_visited", form -> {
            JsonObject student = b.student(form);
            if (!student.has("user_token") || !student.get("user_token").getAsString().equals(form.get("user_token"))) {
                return Backend.reply("logout");
            }
            String before = form.get("lastdatetime");
            if (student.has("last_visited")) {
                before = student.get("last_visited").getAsString();
            } else {
                for (JsonObject v : b.rows("last_visits", "student", student.get("id").getAsString())) {
                    before = v.get("last_visited").getAsString();
                }
            }
            student.addProperty("last_visited", form.get("lastdatetime"));
            JsonObject visit = new JsonObject();
            visit.addProperty("android_last_visited", before);
            return Backend.list(List.of(visit));
        });

        // The student's notifications not read yet, newest first.
        b.endpoint("notification_alert", form -> {
            JsonObject student = b.student(form);
            List<String> read = new ArrayList<>();
            for (JsonObject r : b.rows("notifications_read", "student", student.get("id").getAsString())) {
                read.add(r.get("aid").getAsString());
            }
            List<JsonObject> alerts = new ArrayList<>();
            for (JsonObject n : notifications(b, student)) {
                if (!read.contains(n.get("aid").getAsString())) {
                    alerts.add(n);
                }
            }
            return Backend.list(alerts);
        });

        b.endpoint("notification", form -> Backend.list(notifications(b, b.student(form))));
    }

    /**
     * The notifications sent to the student's type, newest first, in the callers' form: aid,
     * subject, description, upload_file_path (the attached image's address or "") and date
     * (dd-MM-yyyy); the three text fields URL-encoded.
     */
    static List<JsonObject> notifications(Backend b, JsonObject student) {
        String type = student.get("student_type").getAsString();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : b.table("notifications")) {
            JsonObject n = e.getAsJsonObject();
            if (n.getAsJsonArray("student_types").contains(new JsonPrimitive(type))) {
                rows.add(n);
            }
        }
        rows.sort(Comparator.comparing((JsonObject n) -> n.get("date").getAsString()).reversed());
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : rows) {
            String file = n.get("file").getAsString();
            JsonObject r = new JsonObject();
            r.addProperty("aid", n.get("aid").getAsString());
            r.addProperty("subject", Backend.encode(n.get("subject").getAsString()));
            r.addProperty("description", Backend.encode(n.get("description").getAsString()));
            r.addProperty("upload_file_path", Backend.encode(file.isEmpty() ? "" : b.url() + "/files/" + file));
            r.addProperty("date", LocalDate.parse(n.get("date").getAsString()).format(SHOWN));
            out.add(r);
        }
        return out;
    }
}
