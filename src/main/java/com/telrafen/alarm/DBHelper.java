/*
 * Opens the app's SQLite database and, on first creation, builds three tables. One is a user
 * table; the other two hold hour, minute and week, and START_SIGN also stores name and num.
 */
package com.telrafen.alarm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * onUpgrade does nothing, so raising this number changes no existing schema.
	 */
	public static final int VERSION = 1;// 版本号
	public static final String DB_NAME = "microbloggin.db";// 数据库名字

	// 建表语句
	private String createUserSQL = "create table USER_NAME(id Integer not null primary key autoincrement,"
			+ "USERS varchar,PASSWORD varchar);";

	private String createStartSQL = "create table START_SIGN(id Integer not null primary key autoincrement,"
			+ "HOUR int not null, MINUTE int not null,WEEK varchar,NAME varchar,NUM varchar);";

	private String createEndSQL = "create table End_SIGN(id Integer not null primary key autoincrement,"
			+ "HOUR int not null, MINUTE int not null,WEEK varchar);";

	public DBHelper(Context context) {
		// Uses the fixed name and version with the default cursor factory.
		super(context,DB_NAME, null, VERSION);
	}

	// 在使用SQLiteOpenHelper时必须要实现的方法
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	// 数据库第一次被创建的时候执行
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createUserSQL);
		db.execSQL(createStartSQL);
		db.execSQL(createEndSQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
