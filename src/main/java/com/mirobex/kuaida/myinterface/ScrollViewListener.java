/*
 * Callback contract that reports a view's new vertical scroll offset.
 */
package com.mirobex.kuaida.myinterface;

public interface ScrollViewListener {
	void onScrollChanged(int scrollY);
}
