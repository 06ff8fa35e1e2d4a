/*
 * Mutable bean for one transaction record. Each field has a getter and a setter, starts null and
 * is kept as text, so the dates, price and commission are not parsed or checked here.
 */
package com.selvator.model;

/**
 * A transaction record of a customer.
 */
public class Transaction {

	private String transactionName;
	private String transactionDate;
	private String transactionEndDate;
	private String transactionPrice;
	/**
	 * The commission is stored next to the price as its own string; nothing here computes it from
	 * the price.
	 */
	private String transactionCommition;

	public String getTransactionName() {
		return transactionName;
	}

	public void setTransactionName(String transactionName) {
		this.transactionName = transactionName;
	}

	public String getTransactionDate() {
		return transactionDate;
	}

	public void setTransactionDate(String transactionDate) {
		this.transactionDate = transactionDate;
	}

	public String getTransactionEndDate() {
		return transactionEndDate;
	}

	public void setTransactionEndDate(String transactionEndDate) {
		this.transactionEndDate = transactionEndDate;
	}

	public String getTransactionPrice() {
		return transactionPrice;
	}

	public void setTransactionPrice(String transactionPrice) {
		this.transactionPrice = transactionPrice;
	}

	public String getTransactionCommition() {
		return transactionCommition;
	}

	public void setTransactionCommition(String transactionCommition) {
		this.transactionCommition = transactionCommition;
	}
}
