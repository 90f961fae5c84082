package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Locale;

/**
 * The horoscope area of the backend stand-in. GET /horoscope?source=primary|secondary answers the
 * whole Horoscope of the caller's sign (the zodiac parameter the app adds to every call once a sign
 * is chosen): today, tomorrow, week, month and year from that source, and the sign's analysis, read
 * from data/horoscope/&lt;sign&gt;.json. Dates are the caller's own (its timezone parameter, in hours)
 * as ISO-8601 strings; each period but the year carries the data_source it came from.
 */
public final class HoroscopeApi implements BackendServer.Api {

    @Override
    public void register(BackendServer server) {
        server.api("GET", "/horoscope", r -> horoscope(server, r));
    }

    private static BackendServer.Reply horoscope(BackendServer server, BackendServer.Request r) {
        String sign = r.param("zodiac");
        String source = r.param("source");
        if (sign == null || !sign.matches("[a-z]+") || source == null
                || !(source.equalsIgnoreCase("primary") || source.equalsIgnoreCase("secondary"))) {
            return BackendServer.Reply.status(400);
        }
        source = source.toLowerCase(Locale.ROOT);
        String file = "horoscope/" + sign.toLowerCase(Locale.ROOT) + ".json";
        if (!new File(server.dataDir(), file).isFile()) {
            return BackendServer.Reply.status(404);
        }
        JsonObject data = server.readJson(file).getAsJsonObject();
        JsonObject periods = data.getAsJsonObject(source);

        ZoneOffset offset = offset(r.param("timezone"));
        LocalDate today = LocalDate.now(offset);
        LocalDate monday = today.with(DayOfWeek.MONDAY);

        JsonObject horoscope = new JsonObject();
        horoscope.add("today", dated(periods, "today", source, "date", date(today, offset)));
        horoscope.add("tomorrow", dated(periods, "tomorrow", source, "date", date(today.plusDays(1), offset)));
        JsonObject week = dated(periods, "week", source, "date_start", date(monday, offset));
        if (week != null) week.addProperty("date_stop", date(monday.plusDays(6), offset));
        horoscope.add("week", week);
        horoscope.add("month", dated(periods, "month", source, "month", date(today.withDayOfMonth(1), offset)));
        JsonElement year = periods.get("year");
        if (year != null) {
            JsonObject y = year.getAsJsonObject().deepCopy();
            y.addProperty("year", today.getYear());
            horoscope.add("year", y);
        }
        horoscope.add("analysis", data.get("analysis"));
        return BackendServer.Reply.json(horoscope.toString());
    }

    /** A copy of one period with its date field and data_source set, or null when the data has none. */
    private static JsonObject dated(JsonObject periods, String period, String source, String dateField, String date) {
        JsonElement e = periods.get(period);
        if (e == null) return null;
        JsonObject o = e.getAsJsonObject().deepCopy();
        o.addProperty(dateField, date);
        o.addProperty("data_source", source);
        return o;
    }

    /** Midnight of that day at the caller's offset, e.g. 2020-03-04T00:00:00+08:00. */
    private static String date(LocalDate day, ZoneOffset offset) {
        return day + "T00:00:00" + offset.getId();
    }

    private static ZoneOffset offset(String hours) {
        try {
            return ZoneOffset.ofTotalSeconds((int) Math.round(Double.parseDouble(hours) * 3600));
        } catch (RuntimeException e) {
            return ZoneOffset.UTC;
        }
    }
}
