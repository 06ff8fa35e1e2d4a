/*
 * Lazily created singleton holding two fixed lists of certificate titles. getInstance is
 * synchronized, so concurrent first calls still build one instance. Both getters return the same
 * mutable lists, so a change made by one caller is seen by all callers.
 */
package com.selvator.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The certificate kinds a broker can submit on the card: specialty (type "1") and integrity
 * (type "2").
 */
public class SpecialtyAuth {

	private static SpecialtyAuth instance;

	private List<String> specialty = new ArrayList<String>(Arrays.asList(
			"银行从业资格证", "证券从业资格证", "基金从业资格证", "期货从业资格证",
			"保险代理从业资格证", "理财规划师", "金融理财师(AFP)", "国际金融理财师(CFP)",
			"特许金融分析师(CFA)", "注册会计师", "黄金投资分析师"));

	private List<String> integrity = new ArrayList<String>(Arrays.asList(
			"个人信用报告", "无犯罪记录证明", "学历证书", "学位证书",
			"执业注册证明", "荣誉证书"));

	public static synchronized SpecialtyAuth getInstance() {
		if (instance == null) {
			instance = new SpecialtyAuth();
		}
		return instance;
	}

	public List<String> getSpecialty() {
		return specialty;
	}

	public List<String> getIntegrity() {
		return integrity;
	}
}
