/*
 * Puts album art on an ImageView for a song described by MusicInfo. A song with a local SD path,
 * album id and id gets its art from MediaUtil, either at once or through an asynchronous loader
 * with an optional memory cache. A song with a cloud URL loads its cover or album URL
 * asynchronously. When no bitmap is obtained, the default album image is set as the background.
 */
package com.quavidex.wifiaudio.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.base.MusicInfo;

@SuppressLint({ "NewApi", "InflateParams" })
public class AsygetBmp {
	
	public static void  setBmp(final ImageView albumart, MusicInfo mCurInfo){
		Bitmap bitmap = null;
		Context mContext = WifiAudioAplication.getInstance().getApplicationContext();
		// The id and album id must be numeric strings, since Integer.valueOf throws
		// NumberFormatException otherwise.
		if(!isEmpty(mCurInfo.getSDUrl())&&!isEmpty(mCurInfo.getAlbumId())&&!isEmpty(mCurInfo.get_id())){
			bitmap=MediaUtil.getArtwork(mContext, Integer.valueOf(mCurInfo.get_id()),
					Integer.valueOf(mCurInfo.getAlbumId()), true, false);
			Drawable drawable= new BitmapDrawable(bitmap);
			albumart.setBackground(drawable);
			Log.e("", "set drawable");
		}else if(!isEmpty(mCurInfo.getCloudUrl())
				&&(!isEmpty(mCurInfo.getCoverUrl())
						||!isEmpty(mCurInfo.getAlbumUrl()))){
			// The cover URL wins over the album URL when both are present.
			if(!isEmpty(mCurInfo.getCoverUrl())){
				MediaUtil.asyncLoadCloudFile(mContext, albumart, mCurInfo.getCoverUrl());
			}else
				MediaUtil.asyncLoadCloudFile(mContext	, albumart,mCurInfo.getAlbumUrl());
		}
		// Only the local branch assigns bitmap, so a cloud song or a null artwork result gets the
		// default background here.
		if(bitmap==null){
			bitmap=BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_album_default);
			Drawable drawable= new BitmapDrawable(bitmap);
			albumart.setBackground(drawable);
		}
	}
	
   // Whitespace-only strings are not treated as empty.
   public static  boolean isEmpty(String mString){
	   return mString==null||mString.equals("");
   }
   
   
   public static void  setBmpAsync(final ImageView albumart, MusicInfo mCurInfo,String url,LruCache<String, BitmapDrawable> mMemoryCache){
		Bitmap bitmap = null;
		Context mContext = WifiAudioAplication.getInstance().getApplicationContext();
		if(!isEmpty(mCurInfo.getSDUrl())&&!isEmpty(mCurInfo.getAlbumId())&&!isEmpty(mCurInfo.get_id())){
			MediaUtil.loadLocalAlbumsPhotoAsync(mContext, Integer.valueOf(mCurInfo.get_id()),Integer.valueOf(mCurInfo.getAlbumId()), false, false,albumart, url, mMemoryCache);
		}else if(!isEmpty(mCurInfo.getCloudUrl())
				&&(!isEmpty(mCurInfo.getCoverUrl())
						||!isEmpty(mCurInfo.getAlbumUrl()))){
			if(!isEmpty(mCurInfo.getCoverUrl())){
				MediaUtil.asyncLoadCloudFile(mContext, albumart, mCurInfo.getCoverUrl());
			}else
				MediaUtil.asyncLoadCloudFile(mContext	, albumart,mCurInfo.getAlbumUrl());
		}
		// bitmap is never assigned in this method, so the default background is applied on every
		// call.
		if(bitmap==null){
			bitmap=BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_album_default);
			Drawable drawable= new BitmapDrawable(bitmap);
			albumart.setBackground(drawable);
		}
	}
   
   /**使用返回专辑图片*/
   public static  void setBmpAsync(final ImageView albumart, long id,long albnumId,String url){
	Context mContext = WifiAudioAplication.getInstance().getApplicationContext();
	MediaUtil.loadLocalAlbumsPhotoAsync(mContext, id, albnumId, false, false,albumart, url, null);
   }
	
}
