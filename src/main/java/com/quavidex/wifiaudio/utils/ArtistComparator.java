/*
 * Orders artist beans by the pinyin form of their artist names, ignoring case; null beans and
 * names whose pinyin form is null come first.
 */
package com.quavidex.wifiaudio.utils;

import com.quavidex.wifiaudio.activity.local.LocalMusicArtistsFragment;

import java.util.Comparator;

public class ArtistComparator implements Comparator<LocalMusicArtistsFragment.ArtistBean> {
	@Override
	public int compare(LocalMusicArtistsFragment.ArtistBean lhs, LocalMusicArtistsFragment.ArtistBean rhs) {
		// Both-null cases return 0 at each level, so equal-null pairs never report an order
		// between them.
		if (lhs == null && rhs == null) {
			return 0;
		}
		if (lhs == null) {
			return -1;
		} else if (rhs == null) {
			return 1;
		}
		
		String title1 = HanZiPinYinUtils.getPinyinWithMark(lhs.getArtist());
		String title2 = HanZiPinYinUtils.getPinyinWithMark(rhs.getArtist());
		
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
