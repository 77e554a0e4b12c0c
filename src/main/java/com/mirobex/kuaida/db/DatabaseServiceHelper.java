/*
 * Opens the app's SQLite file myservicedata.db and, on first creation, builds the mypolys table,
 * where each row holds a service_id, a name and a polygon string in the process column that the
 * location service reads. onUpgrade is empty, so raising dbversion leaves an existing table
 * unchanged.
 */
package com.mirobex.kuaida.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseServiceHelper extends SQLiteOpenHelper {

	// 数据库名称
	private static final String DB_NAME = "myservicedata.db";
	// 数据库版本
	private static final int dbversion = 1;

	public DatabaseServiceHelper(Context context) {
		super(context, DB_NAME, null, dbversion);

	}

	// 数据库创建是执行的方法
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建表的sql语句
		String sql = "create table mypolys("
				+ "_id"
				+ " INTEGER PRIMARY KEY AUTOINCREMENT not null , "
				+ "service_id" + " VARCHAR(10) not null , "
				+ "name" + " VARCHAR(30) not null, "
				+ "process" + " VARCHAR(10) not null, "
				+ "order_num" + " name VARCHAR(10) not null);";
		// 执行上建表语句
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
