package com.selvator.model;

/**
 * One chat message. item_type 0 is a message from the customer, 1 one sent by the current user.
 */
public class ChatEntity {

	private String id;
	private String acceptDate;
	private String content;
	private String headPic;
	private int item_type;

	public ChatEntity(String id, String acceptDate, String content, String headPic, int item_type) {
		this.id = id;
		this.acceptDate = acceptDate;
		this.content = content;
		this.headPic = headPic;
		this.item_type = item_type;
	}

	public String getAcceptDate() {
		return acceptDate;
	}

	public String getContent() {
		return content;
	}

	public String getHeadPic() {
		return headPic;
	}

	public int getItem_type() {
		return item_type;
	}
}
