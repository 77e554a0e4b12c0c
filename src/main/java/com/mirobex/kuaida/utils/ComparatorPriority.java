/*
 * Orders TradeBean objects by their id parsed as an int, ascending. A null or non-numeric id
 * throws NumberFormatException.
 */
package com.mirobex.kuaida.utils;

import com.mirobex.kuaida.bean.TradeBean;

import java.util.Comparator;

public class ComparatorPriority implements Comparator<TradeBean> {
	@Override
	public int compare(TradeBean lhs, TradeBean rhs) {
		String lh = lhs.getId();
		String rh = rhs.getId();
		Integer lhd = Integer.parseInt(lh);
		Integer rhd = Integer.parseInt(rh);
		return lhd.compareTo(rhd);
	}

}
