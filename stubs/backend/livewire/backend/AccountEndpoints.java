package livewire.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Endpoints of the backend replacement (see Backend): the student's fee cards (profile_payment)
 * and certificates (profile_certificate), from data/accounts.json.
 */
class AccountEndpoints {

    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    static void register(Backend b) {
        // One card per course fee, newest first: fees, the paid total, the balance, the discount,
        // the paid receipts ("Paid") and the instalments still due ("Installment").
        // amount/amount1 pairs: the plain number and the shown text; date/date1: dd-MM-yyyy and
        // yyyy-MM-dd.
        b.endpoint("profile_payment", form -> {
            JsonObject student = b.student(form);
            List<JsonObject> cards = new ArrayList<>();
            for (JsonObject fee : b.rows("payments", "student", student.get("id").getAsString())) {
                int offered = number(fee, "offered_fees");
                int paid = 0;
                JsonArray receipts = new JsonArray();
                for (JsonElement e : fee.getAsJsonArray("paid")) {
                    JsonObject p = e.getAsJsonObject();
                    int amount = number(p, "amount");
                    int courseware = number(p, "courseware_fee");
                    int tax = number(p, "service_tax");
                    paid += amount + courseware;
                    LocalDate date = LocalDate.parse(p.get("paid_date").getAsString());
                    JsonObject r = new JsonObject();
                    r.addProperty("receipt_id", p.get("receipt_id").getAsString());
                    r.addProperty("amount", String.valueOf(amount));
                    r.addProperty("amount1", rupees(amount));
                    r.addProperty("courseware_fee", String.valueOf(courseware));
                    r.addProperty("courseware_fee1", rupees(courseware));
                    r.addProperty("service_tax", String.valueOf(tax));
                    r.addProperty("service_tax1", rupees(tax));
                    r.addProperty("payment_type", Backend.encode(p.get("payment_type").getAsString()));
                    r.addProperty("paid_date", date.format(SHOWN));
                    r.addProperty("paid_date1", date.toString());
                    r.addProperty("payment_status", Backend.encode(p.get("payment_status").getAsString()));
                    r.addProperty("total1", String.valueOf(amount + courseware));
                    r.addProperty("total11", rupees(amount + courseware));
                    r.addProperty("total2", String.valueOf(amount + courseware + tax));
                    r.addProperty("total22", rupees(amount + courseware + tax));
                    receipts.add(r);
                }
                JsonArray installments = new JsonArray();
                for (JsonElement e : fee.getAsJsonArray("installments")) {
                    JsonObject i = e.getAsJsonObject();
                    LocalDate date = LocalDate.parse(i.get("ins_date").getAsString());
                    JsonObject r = new JsonObject();
                    r.addProperty("ins_id", i.get("ins_id").getAsString());
                    r.addProperty("ins_date1", date.toString());
                    r.addProperty("ins_date", date.format(SHOWN));
                    r.addProperty("ins_amount", String.valueOf(number(i, "ins_amount")));
                    r.addProperty("ins_amount1", rupees(number(i, "ins_amount")));
                    installments.add(r);
                }
                LocalDate date = LocalDate.parse(fee.get("date").getAsString());
                JsonObject card = new JsonObject();
                card.addProperty("cid", fee.get("cid").getAsString());
                card.addProperty("criteria_name", Backend.encode(fee.get("criteria_name").getAsString()));
                card.addProperty("date", date.format(SHOWN));
                card.addProperty("date1", date.toString());
                card.addProperty("offered_fees", String.valueOf(offered));
                card.addProperty("offered_fees1", rupees(offered));
                card.addProperty("amount_paid", String.valueOf(paid));
                card.addProperty("amount_paid1", rupees(paid));
                card.addProperty("balance_amount", String.valueOf(offered - paid));
                card.addProperty("balance_amount1", rupees(offered - paid));
                card.addProperty("discount", Backend.encode(fee.get("discount").getAsString()));
                card.add("Paid", receipts);
                card.add("Installment", installments);
                cards.add(card);
            }
            cards.sort(Comparator.comparing((JsonObject c) -> c.get("date1").getAsString()).reversed());
            return Backend.list(cards);
        });

        // Certificates, read by both Certificate and CertificateRequest. date1 is the course start
        // (yyyy-MM-dd, start_days from today), duration1 its hours (8 a day); date is the day the
        // course ends (dd-MM-yyyy), empty while it runs. status11 "1": certificate issued (download
        // button), "0": not yet (the request button or the tick, by the app's date rules).
        // status2/status22: the course completed or not.
        b.endpoint("profile_certificate", form -> {
            JsonObject student = b.student(form);
            LocalDate today = LocalDate.now();
            List<JsonObject> certificates = new ArrayList<>();
            for (JsonObject c : b.rows("certificates", "student", student.get("id").getAsString())) {
                LocalDate start = today.plusDays(number(c, "start_days"));
                int hours = number(c, "duration");
                LocalDate end = start.plusDays(hours / 8);
                boolean completed = !end.isAfter(today);
                boolean issued = c.get("issued").getAsString().equals("1");
                JsonObject r = new JsonObject();
                r.addProperty("cid", c.get("cid").getAsString());
                r.addProperty("date", completed ? end.format(SHOWN) : "");
                r.addProperty("date1", start.toString());
                r.addProperty("center_name", Backend.encode(c.get("center_name").getAsString()));
                r.addProperty("centrecode", c.get("centrecode").getAsString());
                r.addProperty("criteria_name", Backend.encode(c.get("criteria_name").getAsString()));
                r.addProperty("status1", issued ? "Certificate Issued"
                        : completed ? "Course Completed" : "Course in Progress");
                r.addProperty("status11", issued ? "1" : "0");
                r.addProperty("status2", completed ? "Completed" : "In Progress");
                r.addProperty("status22", completed ? "1" : "0");
                r.addProperty("duration", hours + " Hours");
                r.addProperty("duration1", String.valueOf(hours));
                certificates.add(r);
            }
            return Backend.list(certificates);
        });
    }

    static int number(JsonObject row, String key) {
        return Integer.parseInt(row.get(key).getAsString());
    }

    static String rupees(int amount) {
        return String.format(Locale.ENGLISH, "Rs. %,d", amount);
    }
}
