/*
 * Stores each saved account as a JSON copy of its Session in one SQLite table, with user_id and
 * user_name copied into their own columns as match keys and update_time used for ordering. update
 * deletes any row that shares the session's id or name and inserts a new row inside one
 * transaction. getAllSessions reads the rows back newest first, and deleteAllSessions empties the
 * table. toJson and fromJson map Session's public fields by reflection, so a public field added to
 * Session is saved and restored under its own name with no change here. Every public method is
 * synchronized on the single helper that getInstance returns.
 */
package cn.lm.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import cn.lm.sdk.entry.Session;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The saved accounts: one row per account, found by user id or by account name, the most
 * recently saved first.
 */
public class UserDataBase extends SQLiteOpenHelper {

    private static final String DB_NAME = "lm_sdk_user.db";
    private static final String TABLE = "sessions";
    private static UserDataBase instance;

    private UserDataBase(Context context) {
        // The application context is passed, so the singleton never holds an activity; the schema
        // version is 1.
        super(context.getApplicationContext(), DB_NAME, null, 1);
    }

    public static synchronized UserDataBase getInstance(Context context) {
        if (instance == null) {
            instance = new UserDataBase(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT,"
                + " user_name TEXT, data TEXT, update_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops every saved account and does not migrate the rows.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public synchronized Session[] getAllSessions() {
        ArrayList<Session> sessions = new ArrayList<Session>();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"data"}, null, null, null, null,
                "update_time DESC, _id DESC");
        try {
            while (cursor.moveToNext()) {
                Session session = fromJson(cursor.getString(0));
                // A row whose JSON does not parse is left out, and the rest of the list is still
                // returned.
                if (session != null) {
                    sessions.add(session);
                }
            }
        } finally {
            cursor.close();
        }
        return sessions.toArray(new Session[0]);
    }

    /**
     * Saves the session as the most recent one, replacing the row of the same account.
     */
    public synchronized void update(Session session) {
        if (session == null) {
            return;
        }
        // Null keys become "" so that both can be bound as query arguments below.
        String userId = session.sessionId == null ? "" : session.sessionId;
        String userName = session.userName == null ? "" : session.userName;
        // A session with neither an id nor a name could never be matched later, so it is not saved
        // at all.
        if (TextUtils.isEmpty(userId) && TextUtils.isEmpty(userName)) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        // The delete and the insert commit together; if either throws, endTransaction rolls back
        // and the old row stays.
        db.beginTransaction();
        try {
            // The != '' guards keep an empty key from matching other accounts that also lack that
            // key. For example, saving id "42" with name "" removes rows whose user_id is 42 and
            // leaves nameless rows of other accounts.
            db.delete(TABLE, "(user_id = ? AND user_id != '') OR (user_name = ? AND user_name != '')",
                    new String[]{userId, userName});
            ContentValues values = new ContentValues();
            values.put("user_id", userId);
            values.put("user_name", userName);
            values.put("data", toJson(session));
            values.put("update_time", System.currentTimeMillis());
            db.insert(TABLE, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void deleteAllSessions() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    // Every public field of Session is stored under its own name.
    private static String toJson(Session session) {
        JSONObject obj = new JSONObject();
        try {
            // If reading any field throws, the loop stops and the JSON built so far is saved
            // without the remaining fields.
            for (Field field : Session.class.getFields()) {
                obj.put(field.getName(), field.get(session));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    private static Session fromJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            Session session = new Session();
            for (Field field : Session.class.getFields()) {
                // Keys missing from the JSON leave that field at the default of a new Session.
                if (!obj.has(field.getName())) {
                    continue;
                }
                // How a value is read depends on the field's type: int fields use getInt,
                // JSONObject fields use getJSONObject, and all others are read as strings.
                if (field.getType() == int.class) {
                    field.setInt(session, obj.getInt(field.getName()));
                } else if (field.getType() == JSONObject.class) {
                    field.set(session, obj.getJSONObject(field.getName()));
                } else {
                    field.set(session, obj.getString(field.getName()));
                }
            }
            return session;
        } catch (Exception e) {
            e.printStackTrace();
            // A row that fails to parse gives null, which getAllSessions skips.
            return null;
        }
    }
}
