/*
 * Keeps one SQLite file with three tables that are created together on first open and all dropped
 * and rebuilt on a version change. Inserts return the new row id. The list queries return
 * newest-first cursors that the caller must close, and the detail lookups return whole rows by
 * _id. Replies to queries go through one shared update, keyed either by the server's QFID or by
 * the local row id.
 */
package com.taltalio.worker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the alerts, the queries with their replies, and the registered users.
 */
public class DataHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "taltalio.db";
	/**
	 * Raising this runs onUpgrade, which discards every stored row.
	 */
	private static final int DATABASE_VERSION = 1;

	// Column order matters: the detail screens read the rows by index.
	private static final String CREATE_ALERTS = "CREATE TABLE alerts (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "subject TEXT, faculty TEXT, alertdt TEXT, type TEXT, message TEXT, imgurl TEXT, img TEXT)";
	private static final String CREATE_QUERIES = "CREATE TABLE queries (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "empid TEXT, shortsubject TEXT, studentid TEXT, subject TEXT, datetime TEXT, query TEXT, "
			+ "qfid INTEGER, reply TEXT, replydate TEXT, subjectid TEXT, studentname TEXT, classsec TEXT)";
	private static final String CREATE_USERS = "CREATE TABLE users (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "userid TEXT, name TEXT, email TEXT, mobile TEXT, category TEXT, code TEXT, "
			+ "father TEXT, mother TEXT, photo TEXT)";
	/**
	 * Shared head of the alert list queries; _id must be selected because cursor adapters require
	 * it.
	 */
	private static final String ALERT_LIST = "SELECT _id, img, faculty, alertdt FROM alerts";

	public DataHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created.
		db.execSQL(CREATE_ALERTS);
		db.execSQL(CREATE_QUERIES);
		db.execSQL(CREATE_USERS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No table references another, so the drop order doesn't matter; onCreate then recreates
		// them empty.
		db.execSQL("DROP TABLE IF EXISTS alerts");
		db.execSQL("DROP TABLE IF EXISTS queries");
		db.execSQL("DROP TABLE IF EXISTS users");
		onCreate(db);
	}

	public long addmsg(String shortTitle, String title, String message, String date, String type,
			String imageUrl, String iconType) {
		ContentValues values = new ContentValues();
		values.put("faculty", shortTitle);
		values.put("subject", title);
		values.put("message", message);
		values.put("alertdt", date);
		values.put("type", type);
		values.put("imgurl", imageUrl);
		values.put("img", iconType);
		// Returns the new _id, or -1 if the insert fails.
		return getWritableDatabase().insert("alerts", null, values);
	}

	/** The alerts of one type (the push services store types as the server sends them), newest first. */
	public Cursor queueAlertMsgs(String type) {
		// COLLATE NOCASE lets "fees" match "Fees". The type is bound as a parameter rather than
		// spliced into the SQL.
		return getReadableDatabase().rawQuery(ALERT_LIST + " WHERE type = ? COLLATE NOCASE ORDER BY _id DESC",
				new String[] { type });
	}

	/** Every alert, newest first. */
	public Cursor queueAllAlertMsgs() {
		return getReadableDatabase().rawQuery(ALERT_LIST + " ORDER BY _id DESC", null);
	}

	/**
	 * The whole row in table column order; an unknown id gives an empty cursor.
	 */
	public Cursor queueAlertMsgs(long id) {
		return getReadableDatabase().rawQuery("SELECT * FROM alerts WHERE _id = ?",
				new String[] { String.valueOf(id) });
	}

	/**
	 * Deleting an id that doesn't exist changes nothing.
	 */
	public void delAlert(long id) {
		getWritableDatabase().delete("alerts", "_id = ?", new String[] { String.valueOf(id) });
	}

	public long addNewQuery(String empId, String shortSubject, String subject, String dateTime, String query,
			String studentId, String qfid, String reply, String replyDate, String subjectId, String studentName,
			String classSec) {
		ContentValues values = new ContentValues();
		values.put("empid", empId);
		values.put("shortsubject", shortSubject);
		values.put("studentid", studentId);
		values.put("subject", subject);
		values.put("datetime", dateTime);
		values.put("query", query);
		// qfid arrives as text, but the column's INTEGER affinity stores "42" as 42, which lets
		// updateSQuery match it with a long.
		values.put("qfid", qfid);
		values.put("reply", reply);
		values.put("replydate", replyDate);
		values.put("subjectid", subjectId);
		values.put("studentname", studentName);
		values.put("classsec", classSec);
		return getWritableDatabase().insert("queries", null, values);
	}

	/** The queries, newest first; the reply is column 5 and the short subject is shown where there is one. */
	public Cursor queueStudentQuery() {
		// An empty shortsubject falls back to the full subject. A NULL one does not, because NULL
		// = '' is not true, so subject is then NULL.
		return getReadableDatabase().rawQuery("SELECT _id, studentname, classsec, "
				+ "CASE WHEN shortsubject = '' THEN subject ELSE shortsubject END AS subject, datetime, reply "
				+ "FROM queries ORDER BY _id DESC", null);
	}

	public Cursor getQueryDetails(long id) {
		return getReadableDatabase().rawQuery("SELECT * FROM queries WHERE _id = ?",
				new String[] { String.valueOf(id) });
	}

	/** Stores a reply by the query's QFID. */
	public void updateSQuery(String reply, long qfid, String date) {
		// Every row carrying this qfid gets the reply and date.
		updateReply(reply, date, "qfid = ?", qfid);
	}

	/** Stores a reply by the query's row id. */
	public void updateQuery(String reply, long id, String date) {
		updateReply(reply, date, "_id = ?", id);
	}

	/**
	 * where holds a single placeholder, bound to key as text; all matching rows get the same reply
	 * and date.
	 */
	private void updateReply(String reply, String date, String where, long key) {
		ContentValues values = new ContentValues();
		values.put("reply", reply);
		values.put("replydate", date);
		getWritableDatabase().update("queries", values, where, new String[] { String.valueOf(key) });
	}

	public long adduser(String userId, String name, String email, String mobile, String category, String code,
			String father, String mother, String photo) {
		ContentValues values = new ContentValues();
		values.put("userid", userId);
		values.put("name", name);
		values.put("email", email);
		values.put("mobile", mobile);
		values.put("category", category);
		values.put("code", code);
		values.put("father", father);
		values.put("mother", mother);
		values.put("photo", photo);
		// Nothing prevents duplicates: each call adds a new row.
		return getWritableDatabase().insert("users", null, values);
	}
}
