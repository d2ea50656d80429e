/*
 * Endpoints of the backend replacement (see Backend) for the Deep Learning Module, from
 * data/dlm.json: access (dlm_status), purchase (dlm_payment), the six content lists, the
 * technical forum page (dlm_forum) and the expert sessions' video page (vimeo_video).
 * The payment page at /paygate/ is a stand-in for the billing service, which can't be had: it
 * always answers unpaid, sending the WebView straight back to the gateway's return address with a
 * result that PaymentGateway reads as failed. Nothing here marks a student as bought; only a test's
 * own call on buy(Backend, id) does.
 */
package livewire.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

public class DlmEndpoints {

    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    /** The gateway's return address that PaymentGateway watches for. */
    static final String RETURN = "https://app.paygate.example/payment/";

    static void register(Backend b) {
        // Not offered: "Unavailable"; not bought: "Empty" with result[0].dlm_cost; bought but
        // valid_till passed: "Expired"; else "Success".
        b.endpoint("dlm_status", form -> {
            JsonObject sub = subscription(b, form);
            if (!sub.get("offered").getAsString().equals("1")) {
                return Backend.reply("Unavailable");
            }
            if (!sub.get("bought").getAsString().equals("1")) {
                JsonObject cost = new JsonObject();
                cost.addProperty("dlm_cost", sub.get("dlm_cost").getAsString());
                JsonArray result = new JsonArray();
                result.add(cost);
                return Backend.reply("Empty", result);
            }
            if (LocalDate.now().isAfter(LocalDate.parse(sub.get("valid_till").getAsString()))) {
                return Backend.reply("Expired");
            }
            return Backend.reply("Success");
        });

        // status "1" with the stand-in payment page for the student's cost; "0" where the module
        // isn't offered.
        b.endpoint("dlm_payment", form -> {
            JsonObject student = b.student(form);
            JsonObject sub = subscription(b, form);
            JsonObject o = new JsonObject();
            if (sub.get("offered").getAsString().equals("1")) {
                o.addProperty("status", "1");
                o.addProperty("message", "Proceed to payment");
                o.addProperty("pg_url", b.url() + "/paygate/dlm?id=" + Backend.encode(student.get("id").getAsString())
                        + "&student_id=" + Backend.encode(student.get("student_id").getAsString())
                        + "&amount=" + Backend.encode(sub.get("dlm_cost").getAsString()));
            } else {
                o.addProperty("status", "0");
                o.addProperty("message", "Payment unavailable");
                o.addProperty("pg_url", "");
            }
            return o;
        });

        // The stand-in payment page: always unpaid. It redirects to the return address whose last
        // path segment is the Base64 of "DLM|id|student_id|amount|0" (last character "0": failed),
        // percent-encoded so that a "/" of Base64 stays inside the segment.
        b.page("/paygate/", exchange -> {
            String raw = exchange.getRequestURI().getRawQuery();
            Map<String, String> query = Backend.parse(raw == null ? "" : raw);
            String order = "DLM|" + query.get("id") + "|" + query.get("student_id") + "|" + query.get("amount") + "|0";
            String segment = Backend.encode(Base64.getEncoder().encodeToString(order.getBytes(StandardCharsets.UTF_8)));
            exchange.getResponseHeaders().set("Location", RETURN + segment);
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });

        // The video page ViewVideo opens (URL.VIMEO, outside /api/): plays the link in a frame.
        b.page("/api_v1/vimeo_video", exchange -> {
            String raw = exchange.getRequestURI().getRawQuery();
            String link = Backend.parse(raw == null ? "" : raw).get("link");
            Backend.send(exchange, 200, "text/html", ("<html><body style=\"margin:0\"><iframe src=\"" + link
                    + "\" width=\"100%\" height=\"100%\" allowfullscreen></iframe></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
        });

        b.endpoint("dlm_expert_session", form -> {
            b.student(form);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : b.table("dlm_expert_sessions")) {
                JsonObject s = e.getAsJsonObject();
                JsonObject r = new JsonObject();
                r.addProperty("es_id", s.get("es_id").getAsString());
                r.addProperty("criteria_name", Backend.encode(s.get("criteria_name").getAsString()));
                r.addProperty("title", Backend.encode(s.get("title").getAsString()));
                r.addProperty("description", Backend.encode(s.get("description").getAsString()));
                r.addProperty("link", s.get("link").getAsString());
                r.addProperty("thumbnail", b.url() + "/files/" + s.get("thumbnail").getAsString());
                rows.add(r);
            }
            return Backend.list(rows);
        });

        // The questions of the posted course_id (the ids dlm_quize_course answers).
        b.endpoint("dlm_quize", form -> {
            b.student(form);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject q : b.rows("dlm_quiz", "course_id", String.valueOf(form.get("course_id")))) {
                JsonObject r = new JsonObject();
                r.addProperty("qid", q.get("qid").getAsString());
                r.addProperty("type", q.get("type").getAsString());
                for (String key : new String[]{"question", "option_1", "option_2", "option_3", "option_4"}) {
                    r.addProperty(key, Backend.encode(q.get(key).getAsString()));
                }
                r.addProperty("correct_answer", q.get("correct_answer").getAsString());
                r.addProperty("description", Backend.encode(q.get("description").getAsString()));
                r.addProperty("url", Backend.encode(q.get("url").getAsString()));
                rows.add(r);
            }
            return Backend.list(rows);
        });

        b.endpoint("dlm_reference_links", form -> {
            b.student(form);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : b.table("dlm_reference_links")) {
                JsonObject l = e.getAsJsonObject();
                JsonObject r = new JsonObject();
                r.addProperty("rl_id", l.get("rl_id").getAsString());
                r.addProperty("criteria_name", Backend.encode(l.get("criteria_name").getAsString()));
                r.addProperty("rl_name", Backend.encode(l.get("rl_name").getAsString()));
                r.addProperty("description", Backend.encode(l.get("description").getAsString()));
                r.addProperty("link", l.get("link").getAsString());
                rows.add(r);
            }
            return Backend.list(rows);
        });

        // One entry per criteria with its "Lab" array (capital L) of le_id and the PDF's address.
        b.endpoint("dlm_lab_exersice", form -> {
            b.student(form);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : b.table("dlm_lab_exercises")) {
                JsonObject c = e.getAsJsonObject();
                JsonArray labs = new JsonArray();
                for (JsonElement l : c.getAsJsonArray("labs")) {
                    JsonObject lab = new JsonObject();
                    lab.addProperty("le_id", l.getAsJsonObject().get("le_id").getAsString());
                    lab.addProperty("file_name", b.url() + "/files/" + l.getAsJsonObject().get("file").getAsString());
                    labs.add(lab);
                }
                JsonObject r = new JsonObject();
                r.addProperty("criteria_name", Backend.encode(c.get("criteria_name").getAsString()));
                r.add("Lab", labs);
                rows.add(r);
            }
            return Backend.list(rows);
        });

        // file_name: the PDF's name (the app only tests that it is there); file_name1: its address.
        b.endpoint("dlm_interview_question", form -> {
            b.student(form);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : b.table("dlm_interview_questions")) {
                JsonObject q = e.getAsJsonObject();
                JsonObject r = new JsonObject();
                r.addProperty("iq_id", q.get("iq_id").getAsString());
                r.addProperty("job_title", Backend.encode(q.get("job_title").getAsString()));
                r.addProperty("file_name", q.get("file").getAsString());
                r.addProperty("file_name1", b.url() + "/files/" + q.get("file").getAsString());
                r.addProperty("date", LocalDate.parse(q.get("date").getAsString()).format(SHOWN));
                rows.add(r);
            }
            return Backend.list(rows);
        });

        b.endpoint("dlm_ebook", form -> {
            b.student(form);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : b.table("dlm_ebooks")) {
                JsonObject k = e.getAsJsonObject();
                JsonObject r = new JsonObject();
                r.addProperty("course_code_id", k.get("course_code_id").getAsString());
                r.addProperty("criteria_name", Backend.encode(k.get("criteria_name").getAsString()));
                r.addProperty("book_id", k.get("book_id").getAsString());
                r.addProperty("book_name", Backend.encode(k.get("book_name").getAsString()));
                rows.add(r);
            }
            return Backend.list(rows);
        });

        // The page TechnicalForum's WebView opens: the forum's posts, for the posting student.
        b.endpoint("dlm_forum", form -> {
            JsonObject student = b.student(form);
            StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<title>Technical Forum</title></head><body><h1>Technical Forum</h1>");
            page.append("<p>Signed in as ").append(html(student.get("name").getAsString())).append("</p>");
            for (JsonElement e : b.table("dlm_forum_posts")) {
                JsonObject p = e.getAsJsonObject();
                page.append("<div class=\"post\"><h2>").append(html(p.get("title").getAsString())).append("</h2>")
                        .append("<p class=\"author\">").append(html(p.get("author").getAsString())).append("</p>")
                        .append("<p>").append(html(p.get("text").getAsString())).append("</p></div>");
            }
            return page.append("</body></html>").toString();
        });
    }

    /** Marks the student of the id as bought and current (a year from today): for tests only. */
    public static void buy(Backend b, String id) {
        List<JsonObject> rows = b.rows("dlm_subscriptions", "id", id);
        if (rows.isEmpty()) {
            throw new IllegalArgumentException("no such student");
        }
        rows.get(0).addProperty("bought", "1");
        rows.get(0).addProperty("valid_till", LocalDate.now().plusYears(1).toString());
    }

    /** The DLM subscription of the form's student. */
    static JsonObject subscription(Backend b, Map<String, String> form) {
        return b.rows("dlm_subscriptions", "id", b.student(form).get("id").getAsString()).get(0);
    }

    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
