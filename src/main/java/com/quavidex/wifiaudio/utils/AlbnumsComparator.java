/*
 * Orders album beans by the pinyin form of their album names, ignoring case; a null bean, or a
 * name whose pinyin form is null, sorts before any non-null one.
 */
package com.quavidex.wifiaudio.utils;

import com.quavidex.wifiaudio.activity.local.LocalMusicAlbnumsFragment;

import java.util.Comparator;

public class AlbnumsComparator implements Comparator<LocalMusicAlbnumsFragment.AlbnumsBean> {
	@Override
	public int compare(LocalMusicAlbnumsFragment.AlbnumsBean lhs, LocalMusicAlbnumsFragment.AlbnumsBean rhs) {
		// Two nulls compare equal, which keeps the ordering consistent when a list holds several
		// null entries.
		if (lhs == null && rhs == null) {
			return 0;
		}
		if (lhs == null) {
			return -1;
		} else if (rhs == null) {
			return 1;
		}
		
		String title1 = HanZiPinYinUtils.getPinyinWithMark(lhs.getAlbnums());
		String title2 = HanZiPinYinUtils.getPinyinWithMark(rhs.getAlbnums());
		
		if (title1 == null && title2 == null) {
			return 0;
		} else if (title1 == null) {
			return -1;
		} else if (title2 == null) {
			return 1;
		}
		
		return title1.compareToIgnoreCase(title2);
	}
}
