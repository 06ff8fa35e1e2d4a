package com.selvator.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The payment service's answer: respCode "0000" with the url of its page, or another code with
 * respDesc.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JzhApiResp {

	private String respCode;
	private String respDesc;
	private String url;

	public String getRespCode() {
		return respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public String getRespDesc() {
		return respDesc;
	}

	public void setRespDesc(String respDesc) {
		this.respDesc = respDesc;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
