/*
 * Holds act_id, state and loc_entry as strings with plain accessors and a toString that prints all
 * three.
 */
package com.mirobex.kuaida.bean;

public class MyActListItem {
	private String act_id;
	/**
	 * state is kept as raw text; no set of allowed values is checked here.
	 */
	private String state;
	private String loc_entry;

	public String getLoc_entry() {
		return loc_entry;
	}

	public void setLoc_entry(String loc_entry) {
		this.loc_entry = loc_entry;
	}

	public String getAct_id() {
		return act_id;
	}

	public void setAct_id(String act_id) {
		this.act_id = act_id;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	@Override
	public String toString() {
		return "MyActListItem [act_id=" + act_id + ", state=" + state + ", loc_entry=" + loc_entry + "]";
	}

}
