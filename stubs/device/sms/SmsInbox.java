/*
 * Stand-in for the device's SMS inbox (content://sms), which Robolectric lacks: the device's part,
 * registered by the tests and the start with Robolectric.setupContentProvider(SmsInbox.class,
 * "sms"). deliver() puts a message in the inbox as the phone would on receiving it and notifies
 * the observers of content://sms/.
 */
package sms;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SmsInbox extends ContentProvider {

    private final List<ContentValues> messages = new CopyOnWriteArrayList<>();

    /** A new unread message, dated now. */
    public void deliver(String address, String body) {
        ContentValues message = new ContentValues();
        message.put("address", address);
        message.put("body", body);
        message.put("date", System.currentTimeMillis());
        message.put("read", 0);
        messages.add(message);
        getContext().getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
    }

    /**
     * Answers the one query SmsReader makes: selection "address = ? AND date > ? AND read = 0"
     * with its two arguments, newest first.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = messages.size() - 1; i >= 0; i--) {
            ContentValues message = messages.get(i);
            if (message.getAsString("address").equals(selectionArgs[0]) && message.getAsLong("date") > Long.parseLong(selectionArgs[1]) && message.getAsInteger("read") == 0) {
                Object[] row = new Object[projection.length];
                for (int column = 0; column < projection.length; column++) {
                    row[column] = message.get(projection[column]);
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
