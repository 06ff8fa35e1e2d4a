package com.selvator.model;

/**
 * A specialty or integrity certificate of the business card: status "" not sent, "0" in review,
 * "1" rejected, "2" passed; cartFile the uploaded picture.
 */
public class SpecialtyEntity {

	private String status;
	private String certTitle;
	private String cartFile;

	public SpecialtyEntity(String status, String certTitle, String cartFile) {
		this.status = status;
		this.certTitle = certTitle;
		this.cartFile = cartFile;
	}

	public String getStatus() {
		return status;
	}

	public String getCertTitle() {
		return certTitle;
	}
}
