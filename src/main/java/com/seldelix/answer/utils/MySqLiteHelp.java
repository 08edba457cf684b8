/*
 * Keeps one static SQLiteDatabase for the app, opened through this helper on the application
 * context. PreDataBase must run before the no-argument GetDatabaseInstance returns anything. It
 * keeps the connection if it is open at the expected path and the file exists; otherwise it closes
 * the old helper and opens a new one. On creation onCreate builds the classification, push-record
 * and index tables. It then fills three classification tables from a tab-separated assets file.
 */
package com.seldelix.answer.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * @function:本地数据库（分类、推送记录、首页缓存），全局共用一个打开的连接
 */
public class MySqLiteHelp extends SQLiteOpenHelper {

	private static final String DB_NAME = "sxbanswer.db";
	private static final int DB_VERSION = 1;
	// 分类数据文件（assets），每行：表名\t各列的值
	private static final String CLASSIFY_FILE = "classify.txt";
	/**
	 * Maps a table name, the first field of a data line, to the columns its remaining fields fill
	 * in order; tb_two_classify has no entry, so lines naming it are skipped.
	 */
	private static final Map<String, String[]> CLASSIFY_COLUMNS = new HashMap<String, String[]>();
	static {
		CLASSIFY_COLUMNS.put("tb_one_classify", new String[] { "CID", "CNAME" });
		CLASSIFY_COLUMNS.put("tb_twos_classifys", new String[] { "CID", "SID", "SCName", "TCIDCOUNT" });
		CLASSIFY_COLUMNS.put("tb_three_classify", new String[] { "CID", "SID", "TID", "TCName" });
	}

	private static MySqLiteHelp helper;
	private static SQLiteDatabase db;
	private Context context;

	private MySqLiteHelp(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	/**
	 * 创建／打开数据库；已打开则不做任何事
	 */
	public static synchronized void PreDataBase(Context context) {
		String path = context.getDatabasePath(DB_NAME).getPath();
		// The file check catches a database deleted while the connection stayed open; a new helper
		// then creates the file again and onCreate runs.
		if (db != null && db.isOpen() && path.equals(db.getPath()) && new File(path).exists()) {
			return;
		}
		if (helper != null) {
			helper.close();
		}
		// The static helper holds the application context rather than an activity; the given
		// context is used only if it has none.
		Context app = context.getApplicationContext();
		helper = new MySqLiteHelp(app != null ? app : context);
		db = helper.getWritableDatabase();
	}

	/**
	 * Makes sure the shared connection is open, then returns it.
	 */
	public static synchronized SQLiteDatabase GetDatabaseInstance(Activity activity) {
		PreDataBase(activity);
		return db;
	}

	/**
	 * 不带Context：返回已打开的数据库（须先调用过PreDataBase），未打开时为null
	 */
	public static synchronized SQLiteDatabase GetDatabaseInstance() {
		return db;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE tb_one_classify (CID INTEGER, CNAME TEXT)");
		db.execSQL("CREATE TABLE tb_two_classify (CID INTEGER, SID INTEGER, SCName TEXT)");
		db.execSQL("CREATE TABLE tb_twos_classifys (CID INTEGER, SID INTEGER, SCName TEXT, TCIDCOUNT INTEGER)");
		db.execSQL("CREATE TABLE tb_three_classify (CID INTEGER, SID INTEGER, TID INTEGER, TCName TEXT)");
		db.execSQL("CREATE TABLE answer_push (id INTEGER PRIMARY KEY AUTOINCREMENT, ansid INTEGER)");
		db.execSQL("CREATE TABLE askid_push (askid INTEGER)");
		db.execSQL("CREATE TABLE indexTb (id INTEGER, title TEXT, Answercounts INTEGER, price INTEGER, feetyte INTEGER,"
				+ " username TEXT, userid INTEGER, addDate TEXT, type INTEGER)");
		// Runs inside the transaction SQLiteOpenHelper opens for onCreate, so the rows are written
		// together with the tables.
		fillClassify(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// 从assets的分类数据文件填充三级分类表
	private void fillClassify(SQLiteDatabase db) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(context.getAssets().open(CLASSIFY_FILE), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() == 0 || line.startsWith("#")) {
					continue;
				}
				// A line is a table name, then one tab-separated value per column, e.g.
				// tb_one_classify, 1, Name gives CID 1 and CNAME Name; values go in as strings and
				// SQLite's column types convert them.
				String[] values = line.split("\t");
				String[] columns = CLASSIFY_COLUMNS.get(values[0]);
				// An unknown table or a wrong field count skips just that line.
				if (columns == null || values.length != columns.length + 1) {
					continue;
				}
				ContentValues cvs = new ContentValues();
				for (int i = 0; i < columns.length; i++) {
					cvs.put(columns[i], values[i + 1]);
				}
				db.insert(values[0], null, cvs);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
