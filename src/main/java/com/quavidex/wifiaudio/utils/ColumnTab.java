/*
 * Builds a centred, single-line tab label with the given view id, a fixed text style,
 * state-dependent colours and 16sp text.
 */
package com.quavidex.wifiaudio.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.quavidex.wifiaudio.R;

public class ColumnTab {
	public static TextView initTextView(Context context, int mId) {
		TextView columnTextView = new TextView(context);
		columnTextView.setTextAppearance(context, R.style.top_category_scroll_view_item_text);
		columnTextView.setGravity(Gravity.CENTER);
		columnTextView.setSingleLine(true);
		columnTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		columnTextView.setPadding(16, 0, 16, 0);
		columnTextView.setId(mId);
		// A marquee ellipsis only scrolls while the view is selected, so the label is selected at
		// creation.
		columnTextView.setSelected(true);
		columnTextView.setTextColor(context.getResources().getColorStateList(
				R.color.audio_text));
		columnTextView.setTextSize(16f);
		return columnTextView;
	}
}
