package com.mirobex.kuaida.utils;

import com.mirobex.kuaida.bean.ConvenientItemBean;

import java.util.Comparator;

/**
 * Orders by ascending distance, then by name; a null distance or name throws.
 */
public class ComparatorUser implements Comparator<ConvenientItemBean> {
	@Override
	public int compare(ConvenientItemBean u1, ConvenientItemBean u2) {
		// 首先比较距离，如果距离相同，则比较名字
		int flag = 0;
		Double lh = u1.getDistance();
		Double rh = u2.getDistance();
		flag = lh.compareTo(rh);
		// Names break ties only when the distances are exactly equal.
		if (flag == 0){
			String lh1 = u1.getName();
			String rh1 = u2.getName();
			flag = lh1.compareTo(rh1);
			
		}
		return flag;
	}

}
