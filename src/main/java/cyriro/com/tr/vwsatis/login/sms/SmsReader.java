/*
 * Finds a four-digit code in the device's SMS inbox. It queries unread messages from one fixed
 * sender received after a given time, newest first, and returns the first four-digit run it finds.
 * It throws SmsNotFoundException when the query returns no cursor or no message matches.
 */
package cyriro.com.tr.vwsatis.login.sms;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsReader {

    public static class SmsNotFoundException extends Exception {
    }

    public static String readOtpMessage(Context context, Date afterDate) throws SmsNotFoundException {
        // Matches the first four consecutive digits anywhere in the body, so a body containing
        // "123456" yields "1234".
        Pattern regExPattern = Pattern.compile("\\d{4}");

        Log.d("DailyMobile", "readOtpMessage for date -> " + afterDate.toString());

        // Unread messages from the OTP sender received after the given date, newest first
        Uri uri = Uri.parse("content://sms/inbox");
        String[] reqCols = new String[]{"address", "body"};
        String filter = "address = ? AND date > ? AND read = 0";
        // The date column is compared against afterDate expressed in epoch milliseconds.
        String[] args = new String[]{"EXAMPLE OTP", String.valueOf(afterDate.getTime())};
        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(uri, reqCols, filter, args, "date DESC");

        if (c == null) {
            throw new SmsNotFoundException();
        }

        if (c.moveToFirst()) {
            do {
                String body = c.getString(c.getColumnIndex("body"));
                Matcher m = regExPattern.matcher(body);

                if (m.find()) {
                    c.close();
                    return m.group(0);
                }

            } while (c.moveToNext());
        }

        c.close();
        throw new SmsNotFoundException();
    }
}
