package com.mirobex.kuaida.activity.homepage.merlis;

/**
 * Heading row of the home page list (view type 0).
 */
public class LabelItem implements ListItems {
	private String mLabel;

	public LabelItem(String mLabel) {
		this.mLabel = mLabel;
	}

	public String getmLabel() {
		return mLabel;
	}

	@Override
	public int getItemViewType() {
		// Always 0 for labels; no other row kind in the same list may reuse this type.
		return 0;
	}

}
