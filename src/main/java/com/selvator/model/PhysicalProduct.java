/*
 * List row for a physical product. All fields are set once in the constructor, the item type goes
 * to BaseItem, and only the id, name, price and introduction can be read back.
 */
package com.selvator.model;

/**
 * A physical product (category product_0009) in the product lists.
 */
public class PhysicalProduct extends BaseItem {

	private String id;
	private String productName;
	/**
	 * The price is kept as the text received, with no parsing here.
	 */
	private String productPrice;
	private String indexImage;
	private String categoryCode;
	private String productIntroduction;
	private String consultantScale;

	public PhysicalProduct(int item_type, String id, String productName, String productPrice,
			String indexImage, String categoryCode, String productIntroduction, String consultantScale) {
		// By BaseItem's rule a PhysicalProduct carries item_type 0; the caller supplies it.
		super(item_type);
		this.id = id;
		this.productName = productName;
		this.productPrice = productPrice;
		this.indexImage = indexImage;
		this.categoryCode = categoryCode;
		this.productIntroduction = productIntroduction;
		this.consultantScale = consultantScale;
	}

	public String getId() {
		return id;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public String getProductIntroduction() {
		return productIntroduction;
	}
}
