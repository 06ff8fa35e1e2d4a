/*
 * List row for a PPP product. The constructor sets every field once and passes the item type up to
 * BaseItem. Only the id, name, start amount, expected rate and investment term have getters, so
 * the other fields are held but cannot be read through this class.
 */
package com.selvator.model;

/**
 * A PPP financial product (category product_0010) in the product lists. The lists pass null for
 * the fields only the detail screen shows.
 */
public class PPP_Product extends BaseItem {

	private String id;
	private String productName;
	private String productNum;
	private String startMoney;
	private String expectedRate;
	private String issueStartDate;
	private String issueEndDate;
	private String investmentDeadline;
	private String consultantScale;
	private String categoryCode;

	public PPP_Product(int item_type, String id, String productName, String productNum,
			String startMoney, String expectedRate, String issueStartDate, String issueEndDate,
			String investmentDeadline, String consultantScale, String categoryCode) {
		// By BaseItem's rule a PPP_Product carries item_type 1; the caller supplies it, and
		// nothing here checks it.
		super(item_type);
		this.id = id;
		this.productName = productName;
		this.productNum = productNum;
		this.startMoney = startMoney;
		this.expectedRate = expectedRate;
		this.issueStartDate = issueStartDate;
		this.issueEndDate = issueEndDate;
		this.investmentDeadline = investmentDeadline;
		this.consultantScale = consultantScale;
		this.categoryCode = categoryCode;
	}

	public String getId() {
		return id;
	}

	public String getProductName() {
		return productName;
	}

	public String getStartMoney() {
		return startMoney;
	}

	public String getExpectedRate() {
		return expectedRate;
	}

	public String getInvestmentDeadline() {
		return investmentDeadline;
	}
}
