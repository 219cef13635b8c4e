/*
 * Orders MusicInfo items by title. Null items, then null or empty titles, sort first. Otherwise
 * titles are compared character by character through their pinyin with tone marks, ignoring case.
 */
package com.quavidex.wifiaudio.utils;

import android.annotation.SuppressLint;

import com.quavidex.wifiaudio.base.MusicInfo;

import java.util.Comparator;

/**
 * 音乐列表排序
 */
public class SongsComparator implements Comparator<MusicInfo> {

    @SuppressLint("DefaultLocale")
    @Override
    public int compare(MusicInfo lhs, MusicInfo rhs) {
        int ret = 0;
        if (lhs == null && rhs == null) {
            return 0;
        } else if (lhs == null) {
            return -1;
        } else if (rhs == null) {
            return 1;
        }

        String l = lhs.getTitle();
        String r = rhs.getTitle();
        if (l == null && r == null) {
            return 0;
        } else if (l == null) {
            return -1;
        } else if (r == null) {
            return 1;
        } else if (l.length() == 0 && r.length() == 0) {
            return 0;
        } else if (l.length() == 0) {
            return -1;
        } else if (r.length() == 0) {
            return 1;
        }

        // Only the shared prefix is compared here; any difference in length is settled after the
        // loop.
        int len = l.length() > r.length() ? r.length() : l.length();
        for (int i = 0; i < len; i++) {
            char lch = l.charAt(i);
            char rch = r.charAt(i);

            // Each character is converted to pinyin on its own, so titles compare by sound rather
            // than by UTF-16 code.
            String lstr = HanZiPinYinUtils.getPinyinWithMark(String.valueOf(lch));
            String rstr = HanZiPinYinUtils.getPinyinWithMark(String.valueOf(rch));
            if (lstr == null && rstr == null) {
                return 0;
            } else if (lstr == null) {
                return -1;
            } else if (rstr == null) {
                return 1;
            }

            ret = lstr.compareToIgnoreCase(rstr);
            if (ret != 0) return ret;
        }
        // When one title is a prefix of the other, the shorter sorts first: "ab" vs "abc" gives 2
        // - 3 = -1.
        return l.length() - r.length();
    }

}
