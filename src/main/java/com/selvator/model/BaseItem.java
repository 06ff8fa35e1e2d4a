package com.selvator.model;

/**
 * A row of the mixed product lists: item_type 0 is a PhysicalProduct, 1 a PPP_Product.
 */
public class BaseItem {

	private int item_type;

	public BaseItem(int item_type) {
		this.item_type = item_type;
	}

	public int getItem_type() {
		return item_type;
	}
}
