/*
 * Reads and writes the user table, storing each field of a new record encrypted with
 * MyUtils.EncString. insertRecord first loads every row through getRecordList and inserts only
 * when no stored phone equals the encrypted phone. Most methods open a writable database for each
 * call and close it afterwards. getRecord returns the first matching row or null.
 */
package com.selvator.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.selvator.model.user;
import com.selvator.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

public class UserDao extends DataBase<user> {


	public UserDao(Context context) {
		super(context);
		TABLE_NAME = "user";
	}
	/**
	 * 更新数据记录
	 * 简要步骤如下：
	 * 获取可写数据库
	 * 更新数据
	 * 关闭数据库
	 */
	public void updateRecord(ContentValues cvalues,String whreClause,String[] whereArgs) {
		// Errors are printed and not rethrown, and the finally block closes the database either
		// way.
		try{
			sqlitedabase = dbhelper.getWritableDatabase();
			sqlitedabase.update(TABLE_NAME, cvalues, whreClause, whereArgs);
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			sqlitedabase.close();
		}
	}
	/** 插入数据 */
	public void insertRecord(user onerecord){
		String userId,password,phone,name,brokerId,memberGrade,memberStartTime,memberEndTime;

		try {
			ContentValues c = new ContentValues();
			userId = MyUtils.EncString(onerecord.getUserId());
			password = MyUtils.EncString(onerecord.getPassword());
			phone = MyUtils.EncString(onerecord.getPhone());
			name = MyUtils.EncString(onerecord.getName());
			brokerId = MyUtils.EncString(onerecord.getBrokerId());
			memberGrade = MyUtils.EncString(onerecord.getMemberGrade());
			memberStartTime = MyUtils.EncString(onerecord.getMemberStartTime());
			memberEndTime = MyUtils.EncString(onerecord.getMemberEndTime());
			
			c.put("userId", userId);
			c.put("password", password);
			c.put("phone", phone);
			c.put("name", name);
			c.put("brokerId", brokerId);
			c.put("memberGrade", memberGrade);
			c.put("memberStartTime", memberStartTime);
			c.put("memberEndTime", memberEndTime);
			
			 // getRecordList reassigns and closes sqlitedabase, so both insert paths below open a
			 // writable database again before inserting.
			 List<user> list = getRecordList(null , null, null, null, null, null);
			if (list == null || list.size() == 0) {
				sqlitedabase = dbhelper.getWritableDatabase();
				sqlitedabase.insert(TABLE_NAME, null, c);
			}else{
				boolean iscontain = false;
				for (int i = 0; i < list.size(); i++) {
					String mobilePhoneStr = list.get(i).getPhone();
					// The stored phone is compared against the encrypted value, so the comparison
					// works in the encrypted form.
					if (mobilePhoneStr.equals(phone)) {
						iscontain = true;
					}
				}
				// When the phone is already present nothing is written and no error is reported.
				if (!iscontain) {
					sqlitedabase = dbhelper.getWritableDatabase();
					sqlitedabase.insert(TABLE_NAME, null, c);
				}
			}
		} 
		catch (Exception e){
			e.printStackTrace();
		}finally{
			sqlitedabase.close();
		}
	
	}
	/** 删除数据 */
	public int deleRecord(String whereValue,String[] wherearg){
		//获取连接
		sqlitedabase = dbhelper.getWritableDatabase();
		// Unlike updateRecord, there is no try block here, so exceptions reach the caller; the
		// return value is the number of deleted rows.
		int i = sqlitedabase.delete(TABLE_NAME, whereValue, wherearg);
		sqlitedabase.close();
		return i;
	}

	
	/** 读取数据列表 */
	public List<user> getRecordList(String selection,String[] selectionArgs,String groupBy,String having,String orderBy,String limit) throws Exception {
		sqlitedabase = dbhelper.getWritableDatabase();
		List<user> list = new ArrayList<user>();
		// Null columns select every column, and each row is turned into a user by its Cursor
		// constructor.
		Cursor c = sqlitedabase.query(TABLE_NAME, null, selection, selectionArgs, groupBy, having, orderBy,limit);
		while(c.moveToNext()){ //循环条件是移动到下一条数据
			list.add(new user(c));
		}
		c.close();
		sqlitedabase.close();
		return list;
	}
	
	/** 读取单条数据 */
	public user getRecord(String selection,String[] selectionArgs,String groupBy,String having,String orderBy) throws Exception {
		sqlitedabase = dbhelper.getWritableDatabase();
		user re = null;
		Cursor c = sqlitedabase.query(TABLE_NAME, null, selection, selectionArgs, groupBy, having, orderBy);
		// Only the first row of the result is read, and re stays null when nothing matches.
		if(c.moveToNext()){
			re = new user(c);
		}
		c.close();
		
		return re;
	}
	
}
