/*
 * Keeps every received push message in one SQLite table and serves the messages back to the list
 * screen. send appends a row with an autoincrement id, so id order is arrival order. getMessages
 * and getAllMessages both go through query, which walks ids downward and maps each row to a
 * PushMessage. markAllRead sets every row's is_read flag, and getCount feeds the paging
 * arithmetic.
 */
package com.welrotia.hybridshop.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The store of push messages, in the app's SQLite database. AlarmScheduler sends messages into it
 * and PushMsgListActivity reads them. Row 0 is the oldest stored message.
 */
public class NotificationSender extends SQLiteOpenHelper {

    private static final String TABLE = "push_message";

    public NotificationSender(Context context) {
        // The database file is push_message.db at schema version 1. onCreate runs only when that
        // file does not yet exist.
        super(context, "push_message.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE push_message (_id INTEGER PRIMARY KEY AUTOINCREMENT, cmd TEXT, url TEXT,"
                + " message TEXT, title TEXT, imgurl TEXT, date TEXT, is_read INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores one message, dated now and unread. A null link or image is stored as "".
     */
    public void send(String cmd, String url, String message, String title, String imgUrl) {
        ContentValues values = new ContentValues();
        values.put("cmd", cmd);
        values.put("url", url != null ? url : "");
        values.put("message", message);
        values.put("title", title);
        values.put("imgurl", imgUrl != null ? imgUrl : "");
        // The date uses the Korean locale in the device's default time zone, in the pattern that
        // PushMessage documents, so rows from one day share their first ten characters.
        values.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).format(new Date()));
        values.put("is_read", 0);
        getWritableDatabase().insert(TABLE, null, values);
    }

    public int getCount() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE);
    }

    /**
     * Rows offset..last-1 in stored order, returned newest first. An offset below 0 counts as 0 and
     * a last past the end as the end.
     */
    public ArrayList<PushMessage> getMessages(int offset, int last) {
        int count = getCount();
        // Worked example with 8 rows, offset 3 and last 8: end is 8, so limit 5 and skip 0 return
        // stored rows 7 down to 3. With offset 0 and last 3 instead, limit 3 and skip 5 return
        // rows 2 down to 0. When offset reaches end, the limit is 0 and the list comes back empty.
        int end = Math.min(last, count);
        // Newest first: the rows stored after last-1 are skipped, then the range is taken.
        return query(Math.max(end - Math.max(offset, 0), 0), count - end);
    }

    /**
     * All stored messages, newest first.
     */
    public ArrayList<PushMessage> getAllMessages() {
        // SQLite treats a negative LIMIT as no limit, so every row comes back.
        return query(-1, 0);
    }

    public void markAllRead() {
        ContentValues values = new ContentValues();
        values.put("is_read", 1);
        // There is no WHERE clause, so every stored row, read or not, gets is_read 1.
        getWritableDatabase().update(TABLE, values, null, null);
    }

    // Newest first; a limit of -1 takes every row after the skipped ones.
    private ArrayList<PushMessage> query(int limit, int skip) {
        ArrayList<PushMessage> messages = new ArrayList<PushMessage>();
        // The limit and offset are bound as arguments rather than joined into the SQL text.
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT title, message, url, imgurl, date FROM push_message ORDER BY _id DESC LIMIT ? OFFSET ?",
                new String[]{String.valueOf(limit), String.valueOf(skip)});
        try {
            while (cursor.moveToNext()) {
                // The column order matches the PushMessage constructor: url becomes the link and
                // imgurl the image URL.
                messages.add(new PushMessage(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4)));
            }
        } finally {
            cursor.close();
        }
        return messages;
    }
}
