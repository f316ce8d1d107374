/*
 * Builds an action sheet from the "mobile" extra, holding at most one dial entry for that number,
 * and places the call when the entry is tapped.
 */
package com.aldaza.teacheredition.ui.classes;

import android.os.Bundle;
import android.text.TextUtils;

import com.aldaza.teacheredition.ui.widget.ActionSheetDialog;
import com.aldaza.teacheredition.ui.widget.ActionSheetItem;
import com.aldaza.teacheredition.utils.CommonUtils;

public class CallASDialog extends ActionSheetDialog {

	private String phoneNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		refreshData();
	}

	@Override
	protected void refreshData() {
		// The list is rebuilt on every refresh, so repeated calls never duplicate the entry; with
		// a null or empty number it stays empty.
		itemList.clear();
		phoneNumber = getIntent().getStringExtra("mobile");
		if (!TextUtils.isEmpty(phoneNumber)) {
			itemList.add(new ActionSheetItem("拨号 " + phoneNumber));
		}
		super.refreshData();
	}

	@Override
	public void onItemClick(int pos) {
		switch (pos) {
			case 0:
				// Position 0 is the dial entry added in refreshData.
				CommonUtils.callPhone(this, phoneNumber);
				finish();
				break;
			default:
				break;
		}
	}
}
