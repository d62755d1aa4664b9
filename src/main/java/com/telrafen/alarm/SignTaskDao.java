/*
 * Reads and writes alarm rows in DBHelper's database, taking the table name as a parameter on
 * every call. Each method opens its own database handle and runs one query or statement. It then
 * closes the cursor and handles before returning, keeping them in shared fields meanwhile. Rows
 * are keyed by the autoincrement id. saveTTask inserts or updates by id, and the find methods
 * fetch whole rows or single columns. findLTask turns every row into a display message that splits
 * on the literal quit.
 */
package com.telrafen.alarm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

// 用于储存闹钟数据的类
public class SignTaskDao {
	private DBHelper dbHelper;// 数据库辅助类对象

	private SQLiteDatabase readAbleDB;// 只读数据库对象
	private SQLiteDatabase writeAbleDB;// 读写数据库对象
	private Cursor cursor;// 游标

	private HashMap<String, Object> map;// 用于保存闹钟信息的map集合
	/**
	 * One list serves every findLTask call: it is cleared and refilled, so a list returned earlier
	 * changes on the next call.
	 */
	private ArrayList<HashMap<String, Object>> titleList;// 保存listview的标题标题集合

	public SignTaskDao(Context context) {
		this.dbHelper = null;
		this.readAbleDB = null;
		this.writeAbleDB = null;
		this.cursor = null;
		this.titleList = new ArrayList<HashMap<String, Object>>();
		this.dbHelper = new DBHelper(context);
	}

	// 保存数据的方法
	public int saveTTask(String table, int hour, int minute, String wheek,
			String name, String num, int id) {
		System.out.println(wheek);
		this.readAbleDB = this.dbHelper.getReadableDatabase();

		this.writeAbleDB = this.dbHelper.getWritableDatabase();

		this.cursor = this.readAbleDB.query(table, null, null, null, null,
				null, null);

		// 如果id==-1就是保存，否则就是修改
		if (id != -1) {
			// Update path: the values bind to the ? placeholders in order, and the method returns
			// the id it was given.
			String sql = "update " + table
					+ " set HOUR = ?, MINUTE = ?, WEEK = ?, NAME = ?, NUM = ? where id ="
					+ id;
			this.writeAbleDB.execSQL(sql, new Object[] { hour, minute, wheek,
					name, num });
		} else {
			ContentValues cv = new ContentValues();// 操作数据的类，可以不用封装sql语句，而是调这个类(把想要插入的值放在这个对象里)
			cv.put("HOUR", hour);
			cv.put("MINUTE", minute);
			cv.put("WEEK", wheek);
			cv.put("NAME", name);
			cv.put("NUM", num);
			// insert returns the new row id, or -1 when the insert fails, narrowed to int and
			// returned.
			id = (int) this.writeAbleDB.insert(table, null, cv);// 调用插入语句想里面添加数据
		}

		this.cursor.close();
		this.readAbleDB.close();
		this.writeAbleDB.close();
		return id;
	}

	// 查找数据的方法
	public ArrayList<HashMap<String, Object>> findLTask(String table) {
		this.readAbleDB = this.dbHelper.getReadableDatabase();

		// Ordered by id, so list entries follow the order of the autoincrement key.
		this.cursor = this.readAbleDB.query(table, null, null, null, null, null,
				"id");

		this.titleList.clear();
		// An empty table skips the loop and returns the cleared, empty list.
		if (this.cursor != null && this.cursor.getCount() != 0) {
			this.cursor.moveToFirst();
			do {
				map = new HashMap<String, Object>();
				String weeks = this.cursor.getString(this.cursor
						.getColumnIndex("WEEK"));
				String dateValue = "";
				if (weeks != null && !weeks.equals("")) {
					// WEEK holds space-separated day numbers 1 to 7, each mapped to its Chinese
					// weekday character; other tokens add nothing.
					String[] items = weeks.split(" ");
					for (int i = 0; i < items.length; i++) {
						if (items[i].equals("1")) {
							dateValue = "一 ";
						}
						if (items[i].equals("2")) {
							dateValue += "二 ";
						}
						if (items[i].equals("3")) {
							dateValue += "三 ";
						}
						if (items[i].equals("4")) {
							dateValue += "四 ";
						}
						if (items[i].equals("5")) {
							dateValue += "五 ";
						}
						if (items[i].equals("6")) {
							dateValue += "六 ";
						}
						if (items[i].equals("7")) {
							dateValue += "日 ";
						}
					}
				}
				// Builds HH:mm via format, then quit, then the weekday label; e.g. HOUR 8, MINUTE
				// 30 and WEEK 1 3 give 08:30quit星期： 一 三 , which SignAdapter splits back on quit.
				String message = format(this.cursor.getString(this.cursor
						.getColumnIndex("HOUR")))
						+ ":"
						+ format(this.cursor.getString(this.cursor
								.getColumnIndex("MINUTE"))) + "quit星期： " + dateValue;
				String hour = this.cursor.getString(this.cursor
						.getColumnIndex("HOUR"));
				String minute = this.cursor.getString(this.cursor
						.getColumnIndex("MINUTE"));
				// id is stored as an Integer, while hour and minute stay strings without zero
				// padding.
				map.put("id",
						this.cursor.getInt(this.cursor.getColumnIndex("id")));
				map.put("message", message);
				map.put("hour", hour);
				map.put("minute", minute);
				this.titleList.add(map);
			} while (this.cursor.moveToNext());
		}
		this.cursor.close();
		this.readAbleDB.close();
		return this.titleList;
	}

	// 查询某一条信息的方法
	public String findTTask(String table, int id) {
		this.readAbleDB = this.dbHelper.getReadableDatabase();

		// The id is compared as a quoted literal; as id is the primary key at most one row
		// matches, so the result is that row's message, or null when none matches.
		this.cursor = this.readAbleDB.query(table, null, "id ='" + id + "'",
				null, null, null, null);

		String message = null;
		if (this.cursor != null && this.cursor.getCount() != 0) {
			this.cursor.moveToFirst();
			do {
				String weeks = this.cursor.getString(this.cursor
						.getColumnIndex("WEEK"));
				String dateValue = "";
				if (weeks != null && !weeks.equals("")) {
					String[] items = weeks.split(" ");
					for (int i = 0; i < items.length; i++) {
						if (items[i].equals("1")) {
							dateValue = "一 ";
						}
						if (items[i].equals("2")) {
							dateValue += "二 ";
						}
						if (items[i].equals("3")) {
							dateValue += "三 ";
						}
						if (items[i].equals("4")) {
							dateValue += "四 ";
						}
						if (items[i].equals("5")) {
							dateValue += "五 ";
						}
						if (items[i].equals("6")) {
							dateValue += "六 ";
						}
						if (items[i].equals("7")) {
							dateValue += "日 ";
						}
					}
				}
				// Same layout as in findLTask, but a full-width space takes the place of quit,
				// giving one display string.
				message = format(this.cursor.getString(this.cursor
						.getColumnIndex("HOUR")))
						+ ":"
						+ format(this.cursor.getString(this.cursor
								.getColumnIndex("MINUTE"))) + "\u3000星期： " + dateValue;
			} while (this.cursor.moveToNext());
		}
		this.cursor.close();
		this.readAbleDB.close();
		return message;
	}

	// 查询某一条信息的星期的方法
	public String findWTask(String table, int id) {
		this.readAbleDB = this.dbHelper.getReadableDatabase();

		this.cursor = this.readAbleDB.query(table, null, "id ='" + id + "'",
				null, null, null, null);

		String message = null;
		if (this.cursor != null && this.cursor.getCount() != 0) {
			this.cursor.moveToFirst();
			do {
				message = this.cursor
						.getString(this.cursor.getColumnIndex("WEEK"));
			} while (this.cursor.moveToNext());
		}
		this.cursor.close();
		this.readAbleDB.close();
		return message;
	}

	// 查询某一条信息的药物名（NAME）的方法
	public String findNaTask(String table, int id) {
		this.readAbleDB = this.dbHelper.getReadableDatabase();

		this.cursor = this.readAbleDB.query(table, null, "id ='" + id + "'",
				null, null, null, null);

		String message = null;
		if (this.cursor != null && this.cursor.getCount() != 0) {
			this.cursor.moveToFirst();
			do {
				message = this.cursor
						.getString(this.cursor.getColumnIndex("NAME"));
			} while (this.cursor.moveToNext());
		}
		this.cursor.close();
		this.readAbleDB.close();
		return message;
	}

	// 查询某一条信息的NUM的方法
	public String findNuTask(String table, int id) {
		this.readAbleDB = this.dbHelper.getReadableDatabase();

		this.cursor = this.readAbleDB.query(table, null, "id ='" + id + "'",
				null, null, null, null);

		String message = null;
		if (this.cursor != null && this.cursor.getCount() != 0) {
			this.cursor.moveToFirst();
			do {
				message = this.cursor
						.getString(this.cursor.getColumnIndex("NUM"));
			} while (this.cursor.moveToNext());
		}
		this.cursor.close();
		this.readAbleDB.close();
		return message;
	}

	// 取最后一条记录的id的方法，没有记录时返回-1
	public int idTTask(String table) {
		this.readAbleDB = this.dbHelper.getReadableDatabase();

		this.writeAbleDB = this.dbHelper.getWritableDatabase();

		this.cursor = this.readAbleDB.query(table, null, null, null, null,
				null, "id");

		// Rows come sorted by id, so the loop ends on the highest id; an empty table keeps -1.
		int lastId = -1;
		if (this.cursor != null && this.cursor.getCount() != 0) {
			this.cursor.moveToFirst();
			do {
				lastId = this.cursor.getInt(this.cursor.getColumnIndex("id"));
			} while (this.cursor.moveToNext());
		}
		this.cursor.close();
		this.readAbleDB.close();
		this.writeAbleDB.close();
		return lastId;
	}

	// 删除数据的方法
	public void delTTask(int id, String table) {
		this.writeAbleDB = this.dbHelper.getWritableDatabase();// 删除是写操作

		// Deleting an id that has no row changes nothing and raises no error.
		String sql = "delete from " + table + " where id =" + id;
		this.writeAbleDB.execSQL(sql);
		this.writeAbleDB.close();
	}

	// 用于添加一个0，用于充当小时和分钟
	private String format(String value) {
		// Pads one-digit values: 7 becomes 07, while 12 stays 12; a null value would throw.
		return value.length() == 1 ? ("0" + value) : value;
	}
}
