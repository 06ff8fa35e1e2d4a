package com.selvator.model;

/**
 * A certificate row on the business card: status "" not sent, "0" in review, "1" rejected, "2" passed.
 */
public class Hones {

	private String status;
	private String certTitle;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCertTitle() {
		return certTitle;
	}

	public void setCertTitle(String certTitle) {
		this.certTitle = certTitle;
	}
}
