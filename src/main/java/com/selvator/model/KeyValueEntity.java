package com.selvator.model;

/**
 * An id and the text shown for it in a spinner.
 */
public class KeyValueEntity {

	private Integer id;
	private String value;

	public KeyValueEntity(int id, String value) {
		this.id = id;
		this.value = value;
	}

	public Integer getId() {
		return id;
	}

	public String getValue() {
		return value;
	}
}
