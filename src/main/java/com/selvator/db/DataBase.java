package com.selvator.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 此类是数据库表操作工具类的基类
 * 采用泛型的方式为其他数据库操作提供方法
 */
public abstract class DataBase<T> {
	/**
	 * Shared handle: each operation reopens it with getWritableDatabase and closes it in finally.
	 */
	protected DBHelper dbhelper;
	protected SQLiteDatabase sqlitedabase = null;
	/**
	 * 各表继承类需要在各自构造方法中设置此变量为自己的表名
	 *
	 * ！！！！此类必须设置
	 */
	protected String TABLE_NAME = "user";

	public DataBase(Context context) {
		dbhelper = new DBHelper(context);
	}

	/**
	 * 更新数据记录
	 * 简要步骤如下：
	 * 获取可写数据库
	 * 更新数据
	 * 关闭数据库
	 */
	public void updateRecord(ContentValues cvalues,String whreClause,String[] whereArgs) {
		try{
			getSQliteWritableDataBase();
			sqlitedabase.update(TABLE_NAME, cvalues, whreClause, whereArgs);
		}catch (Exception e) {
			// failures are ignored silently
		}finally{
			sqlitedabase.close();
		}
	}

	/**
	 * 删除符合条件的记录，采用与SQLiteDatabase类中delete方法相同的参数
	 * 
	 * @param whereValue
	 *            含有占位符的where条件
	 * @param wherearg
	 *            占位符所代表的参数值
	 * @return 返回删除记录的条 数 int
	 * @Exception 如果异常则return 0;
	 */
	public int deleRecord(String whereValue, String[] wherearg) {
		// Any failure returns 0, the same as deleting nothing.
		int i = 0;
		try{
			getSQliteWritableDataBase();
			i = sqlitedabase.delete(TABLE_NAME, whereValue, wherearg);
		}catch (Exception e) {
			// failures are ignored silently
		}finally{
			sqlitedabase.close();
		}
		return i;
	}

	/**
	 * 获取可写数据库
	 */
	public SQLiteDatabase getSQliteWritableDataBase() {
		// Stored in the field so the caller's finally block can close the same handle.
		sqlitedabase = dbhelper.getWritableDatabase();
		return sqlitedabase;
	}

}
