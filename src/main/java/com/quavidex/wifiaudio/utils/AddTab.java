package com.quavidex.wifiaudio.utils;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.widget.TextView;

/**
 * Adds one tab to a FragmentTabHost: its label is a ColumnTab text view with the title, and the
 * tab shows a new fragment of the given class with the given arguments.
 */
public class AddTab {
	public static void addTab(Context context, FragmentTabHost tabHost, String title, Class<?> cls, Bundle args) {
		// The tab count before adding is the new tab's index. The title also serves as the tab's
		// tag.
		TextView indicator = ColumnTab.initTextView(context, tabHost.getTabWidget().getTabCount());
		indicator.setText(title);
		tabHost.addTab(tabHost.newTabSpec(title).setIndicator(indicator), cls, args);
	}
}
