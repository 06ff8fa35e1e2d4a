/*
 * Holds one stored user row. The cursor constructor reads each column by name from the row the
 * cursor is on, and the other constructor takes the values directly. The getters return the values
 * unchanged and there are no setters, so changing a user means building a new object.
 */
package com.selvator.model;

import android.database.Cursor;

/**
 * The logged-in user as stored in the "user" table. The values are kept as stored: the fields
 * read from the table are still encrypted, and callers pass them through MyUtils.DesString.
 */
public class user {

	private String userId;
	private String password;
	private String phone;
	private String name;
	private String brokerId;
	private String memberGrade;
	private String memberStartTime;
	private String memberEndTime;

	public user(String userId, String password, String phone, String name, String brokerId,
			String memberGrade, String memberStartTime, String memberEndTime) {
		this.userId = userId;
		this.password = password;
		this.phone = phone;
		this.name = name;
		this.brokerId = brokerId;
		this.memberGrade = memberGrade;
		this.memberStartTime = memberStartTime;
		this.memberEndTime = memberEndTime;
	}

	/**
	 * The cursor must already sit on a row. getColumnIndex returns -1 for a column the query did
	 * not select, and reading index -1 fails, so the query must include all eight columns.
	 */
	public user(Cursor c) {
		userId = c.getString(c.getColumnIndex("userId"));
		password = c.getString(c.getColumnIndex("password"));
		phone = c.getString(c.getColumnIndex("phone"));
		name = c.getString(c.getColumnIndex("name"));
		brokerId = c.getString(c.getColumnIndex("brokerId"));
		memberGrade = c.getString(c.getColumnIndex("memberGrade"));
		memberStartTime = c.getString(c.getColumnIndex("memberStartTime"));
		memberEndTime = c.getString(c.getColumnIndex("memberEndTime"));
	}

	public String getUserId() {
		return userId;
	}

	public String getPassword() {
		return password;
	}

	public String getPhone() {
		return phone;
	}

	public String getName() {
		return name;
	}

	public String getBrokerId() {
		return brokerId;
	}

	public String getMemberGrade() {
		return memberGrade;
	}

	public String getMemberStartTime() {
		return memberStartTime;
	}

	public String getMemberEndTime() {
		return memberEndTime;
	}
}
