/*
 * Lets each list element report which row layout the adapter uses.
 */
package com.mirobex.kuaida.activity.homepage.merlis;

/**
 * ListView 接口<br>
 * 
 * 主要用于两种不同布局或个数文件实现条目的实体类，实现该接口，getitemViewType()<br>
 * 该方法返回值用于区分实例子类，使getView()中根据该值加载不同的布局文件
 *
 */

public interface ListItems {
	
	int getItemViewType();

}
