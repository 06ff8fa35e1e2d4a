/*
 * Mutable bean with a plain getter and setter for every field. Each field stays null until its
 * setter is called, and no field is derived from another. Amounts, rates and dates are all kept as
 * strings, so nothing here parses or formats them.
 */
package com.selvator.model;

/**
 * A collected product (MyCollection) or a commission row (CommitionAdapter).
 */
public class Product {

	private String id;
	/**
	 * productId is separate from id, so a row can carry both its own id and the id of the product
	 * it refers to.
	 */
	private String productId;
	private String categoryCode;
	private String productName;
	/**
	 * The price is text as received; pDate below is likewise a string, so no date format or time
	 * zone is applied here.
	 */
	private String pPrice;
	private String startMoney;
	private String investmentDeadline;
	private String expectedRate;
	private String sumHoldMoney;
	private String pDate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getCategoryCode() {
		return categoryCode;
	}

	public void setCategoryCode(String categoryCode) {
		this.categoryCode = categoryCode;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getpPrice() {
		return pPrice;
	}

	public void setpPrice(String pPrice) {
		this.pPrice = pPrice;
	}

	public String getStartMoney() {
		return startMoney;
	}

	public void setStartMoney(String startMoney) {
		this.startMoney = startMoney;
	}

	public String getInvestmentDeadline() {
		return investmentDeadline;
	}

	public void setInvestmentDeadline(String investmentDeadline) {
		this.investmentDeadline = investmentDeadline;
	}

	public String getExpectedRate() {
		return expectedRate;
	}

	public void setExpectedRate(String expectedRate) {
		this.expectedRate = expectedRate;
	}

	public String getSumHoldMoney() {
		return sumHoldMoney;
	}

	public void setSumHoldMoney(String sumHoldMoney) {
		this.sumHoldMoney = sumHoldMoney;
	}

	public String getpDate() {
		return pDate;
	}

	public void setpDate(String pDate) {
		this.pDate = pDate;
	}
}
