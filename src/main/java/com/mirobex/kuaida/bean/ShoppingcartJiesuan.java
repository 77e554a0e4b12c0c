/*
 * Holds one checkout row of the cart: the goods it covers, totalmoney, nums, merposition, and the
 * service sId and process. Unlike the goods and merchant rows, it is not Serializable.
 */
package com.mirobex.kuaida.bean;

import com.mirobex.kuaida.activity.shoppingcart.ListItems;
import java.util.List;

/**
 * Checkout row of one service in the shopping cart (view type 3).
 */
public class ShoppingcartJiesuan implements ListItems {
	/**
	 * setList keeps the caller's list itself, so later changes to that list show here.
	 */
	private List<ShoppingcartGoods> list;
	/**
	 * totalmoney and nums stay as last set; nothing recomputes them from list when its goods
	 * change.
	 */
	private double totalmoney;
	private int merposition;
	private int nums;
	private String sId;
	private String process;

	public List<ShoppingcartGoods> getList() {
		return list;
	}

	public void setList(List<ShoppingcartGoods> list) {
		this.list = list;
	}

	public double getTotalmoney() {
		return totalmoney;
	}

	public void setTotalmoney(double totalmoney) {
		this.totalmoney = totalmoney;
	}

	public int getMerposition() {
		return merposition;
	}

	public void setMerposition(int merposition) {
		this.merposition = merposition;
	}

	public int getNums() {
		return nums;
	}

	public void setNums(int nums) {
		this.nums = nums;
	}

	public String getsId() {
		return sId;
	}

	public void setsId(String sId) {
		this.sId = sId;
	}

	public String getProcess() {
		return process;
	}

	public void setProcess(String process) {
		this.process = process;
	}

	@Override
	public int getItemViewType() {
		return 3;
	}

}
