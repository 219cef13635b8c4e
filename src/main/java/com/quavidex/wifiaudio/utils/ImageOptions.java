/*
 * Builds one set of image options on first use and returns that same instance afterwards: the
 * default cover shows while loading, for an empty URI and on failure, and images are cached in
 * memory and on disk.
 */
package com.quavidex.wifiaudio.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.quavidex.wifiaudio.R;

/**
 * 列表封面图片的显示参数
 */
public class ImageOptions {

    private static DisplayImageOptions mListOptions;

    public static DisplayImageOptions getListOptions() {
        if (mListOptions == null) {
            // RGB_565 takes two bytes a pixel and drops alpha.
            mListOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.cover_default)
                    .showImageForEmptyUri(R.drawable.cover_default)
                    .showImageOnFail(R.drawable.cover_default)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return mListOptions;
    }
}
