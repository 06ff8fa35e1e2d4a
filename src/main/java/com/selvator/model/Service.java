/*
 * Mutable order bean whose fields stay null until set. productId and userId can only be written.
 * Code reading an order through this class sees the id, user name, amount, product name and
 * status.
 */
package com.selvator.model;

/**
 * An order in My service.
 */
public class Service {

	private String id;
	private String userName;
	private String transactionAmount;
	private String productName;
	private String productId;
	private String userId;
	/**
	 * The order status is the raw string; this class does not map it to any label.
	 */
	private String orderStatus;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTransactionAmount() {
		return transactionAmount;
	}

	public void setTransactionAmount(String transactionAmount) {
		this.transactionAmount = transactionAmount;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
}
