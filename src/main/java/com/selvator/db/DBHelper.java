/*
 * Opens the local SQLite file "selvator.db" at schema version 3. A fresh install creates a single
 * user table with nine varchar columns. An upgrade adds three member columns to an existing table
 * with ALTER TABLE.
 */
package com.selvator.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

	Context mContext;
	/**
	 * Only this constructor stores the context; name and version are fixed here.
	 */
	public DBHelper(Context context) {
		this(context, "selvator.db", null,3);
		mContext = context;

	}

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Declared lengths such as varchar(18) are not enforced by SQLite, which treats these as
		// text columns.
		String createTable = "Create table user("+ "password" + " varchar(40)" + ","+ "phone" + " varchar(40)"
				              + "," + "userId" + " varchar(40)" + "," + "brokerId" + " varchar(40)" + ", "+ "name" + " varchar(40)"
				              + "," + "identityCard" + " varchar(18)" + "," + "memberGrade" + " varchar(40)" + "," + "memberStartTime" + " varchar(40)"
				              + "," + "memberEndTime" + " varchar(40)" + ")";
		db.execSQL(createTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("DBHelper", "-------- onUpgrade --------");
		// The three member columns that onCreate already includes are added here one ALTER at a
		// time, whatever the old version number.
		db.execSQL("alter table "
				+ "user"
				+ " add memberGrade varchar(40)");
		db.execSQL("alter table "
				+ "user"
				+ " add memberStartTime varchar(40)");
		db.execSQL("alter table "
				+ "user"
				+ " add memberEndTime varchar(40)");
		
	} 

}
