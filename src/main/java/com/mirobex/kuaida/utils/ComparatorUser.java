package com.mirobex.kuaida.utils;

import com.mirobex.kuaida.bean.ConvenientItemBean;

import java.util.Comparator;

/**
 * Orders by ascending distance, then by name; a null name throws.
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
			String lhName = u1.getName();
			String rhName = u2.getName();
			flag = lhName.compareTo(rhName);
			
		}
		return flag;
	}

}
