/*
 * Holds one goods line of the cart: ids, name, image, price, sku and nums as strings, plus two int
 * slots that only their setters fill. It is Serializable, so a line can be written out with Java
 * serialization.
 */
package com.mirobex.kuaida.bean;

import com.mirobex.kuaida.activity.shoppingcart.ListItems;
import java.io.Serializable;

/**
 * Goods row of the shopping cart (view type 2); position and index are set by the list.
 */
public class ShoppingcartGoods implements ListItems, Serializable {
	private String goods_id;
	private String name;
	private String image;
	private String price;
	private String sku;
	private String service_id;
	/**
	 * nums is a string here but an int in ShoppingcartJiesuan, so moving a count between them
	 * needs parsing.
	 */
	private String nums;
	/**
	 * position and index default to 0, so an unset line cannot be told apart from one set to the
	 * first place.
	 */
	private int position;
	private int index;

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public String getService_id() {
		return service_id;
	}

	public void setService_id(String service_id) {
		this.service_id = service_id;
	}

	public String getNums() {
		return nums;
	}

	public void setNums(String nums) {
		this.nums = nums;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public int getItemViewType() {
		// 2, distinct from the 0, 1 and 3 returned by the other cart row classes.
		return 2;
	}

}
