package cyriro.com.tr.vwsatis.framework.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date conversions between the server's form (yyyy-MM-dd'T'HH:mm:ss, any fraction after it is
 * ignored) and the screens' forms. Unparseable text gives null, or 0 for ConvertStringDateToLong.
 */
public class FormatUtilities {

    private static final String SERVER_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String DATE_FORMAT = "dd/MM/yyyy";
    private static final String DATE_TIME_FORMAT = "dd/MM/yyyy HH:mm";

    /**
     * Server date to dd/MM/yyyy, the form updateLabel writes.
     */
    public static String ConvertStringDateToFormattedDateString(String date) {
        return convert(date, SERVER_FORMAT, DATE_FORMAT);
    }

    /**
     * Server date to dd/MM/yyyy HH:mm.
     */
    public static String ConvertStringDateToFormattedString(String date) {
        return convert(date, SERVER_FORMAT, DATE_TIME_FORMAT);
    }

    /**
     * dd/MM/yyyy back to the server's form, at midnight.
     */
    public static String ConvertDateToFormattedDateString(String date) {
        return convert(date, DATE_FORMAT, SERVER_FORMAT);
    }

    /**
     * Server date to milliseconds since the epoch.
     */
    public static long ConvertStringDateToLong(String date) {
        Date parsed = parse(date, SERVER_FORMAT);
        return parsed != null ? parsed.getTime() : 0;
    }

    private static String convert(String date, String fromPattern, String toPattern) {
        Date parsed = parse(date, fromPattern);
        return parsed != null ? new SimpleDateFormat(toPattern, new Locale("tr")).format(parsed) : null;
    }

    private static Date parse(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, new Locale("tr")).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
