package com.quavidex.wifiaudio.utils;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.playcontrol.RenderController;
import com.quavidex.wifiaudio.playcontrol.RenderUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Album art: a local song's art from the MediaStore, a cloud track's cover fetched from its URL,
 * and the blurred copy shown behind the player.
 */
public class MediaUtil {

	/**
	 * A negative albumId is not looked up here, so only a song's own art or the default image is
	 * used for it.
	 */
	private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");
	private static final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public static String getLocalMusicAlbumURL(Context context, long albumId) {
		return ContentUris.withAppendedId(ALBUM_ART_URI, albumId).toString();
	}

	/**
	 * The album's art, else the art kept with the song; when neither exists, the default album
	 * image if allowDefault, or null. small gives a quarter-size image for lists.
	 */
	public static Bitmap getArtwork(Context context, long songId, long albumId,
			boolean allowDefault, boolean small) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A sample size of 4 keeps every fourth pixel each way, so a 1000x1000 cover decodes at
		// 250x250 and a sixteenth of the memory.
		opts.inSampleSize = small ? 4 : 1;
		Bitmap bm = null;
		// A negative id means no album entry, so this source is skipped.
		if (albumId >= 0) {
			bm = decodeUri(context, ContentUris.withAppendedId(ALBUM_ART_URI, albumId), opts);
		}
		if (bm == null && songId >= 0) {
			bm = decodeUri(context,
					Uri.parse("content://media/external/audio/media/" + songId + "/albumart"), opts);
		}
		if (bm == null && allowDefault) {
			bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.album_default, opts);
		}
		return bm;
	}

	/**
	 * Any failure, whether missing art or an unreadable stream, gives null so the caller moves on
	 * to the next source.
	 */
	private static Bitmap decodeUri(Context context, Uri uri, BitmapFactory.Options opts) {
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			Bitmap bm = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			return bm;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Shows a blurred copy of the bitmap in bg (the player's background); a null bg or bitmap does
	 * nothing. The blur scales the image down to an eighth and back with filtering.
	 */
	public static void blur(Context context, Bitmap bitmap, ImageView bg) {
		if (bg == null || bitmap == null) {
			return;
		}
		// Math.max keeps each side at least 1 pixel, since a side under 8 pixels would otherwise
		// scale to 0. A 100x60 image goes to 12x7 and back.
		int w = Math.max(1, bitmap.getWidth() / 8);
		int h = Math.max(1, bitmap.getHeight() / 8);
		Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
		bg.setImageBitmap(Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true));
	}

	/**
	 * Fetches a cover on a worker thread, then shows it in the given views (any may be null), its
	 * blur in bg, and keeps it as the album art of the device's controller.
	 */
	public static void asyncLoadCloudFile(final Context context, final ImageView smallAlbum,
			final ImageView bigAlbum, final ImageView bg, final String url, final String dvUDN) {
		new Thread() {
			public void run() {
				// This runs on the worker because network use is not allowed on the main thread. A
				// failed download leaves every view as it was.
				final Bitmap bm = download(url);
				if (bm == null) {
					return;
				}
				// Views may only be touched on the main thread, hence the post.
				mMainHandler.post(new Runnable() {
					public void run() {
						if (smallAlbum != null) {
							smallAlbum.setImageBitmap(bm);
						}
						if (bigAlbum != null) {
							bigAlbum.setImageBitmap(bm);
						}
						blur(context, bm, bg);
						// A device missing from the state map is skipped; the views are still
						// updated.
						RenderController renderCP = RenderUtils.getPlayDevicesState().get(dvUDN);
						if (renderCP != null) {
							renderCP.setAlbumBitmap(bm);
						}
					}
				});
			}
		}.start();
	}

	public static void asyncLoadCloudFile(Context context, ImageView albumart, String url) {
		asyncLoadCloudFile(context, albumart, null, null, url, null);
	}

	/**
	 * Loads a local album's art on a worker thread and sets it as the view's background, unless
	 * the view (a recycled list row) has since been tagged with another url. Found art is kept in
	 * the cache under url when a cache is given.
	 */
	public static void loadLocalAlbumsPhotoAsync(final Context context, final long songId,
			final long albumId, final boolean allowDefault, final boolean small,
			final ImageView imageView, final String url,
			final LruCache<String, BitmapDrawable> cache) {
		// A cache hit is set at once on the calling thread and no worker is started.
		if (cache != null && url != null && cache.get(url) != null) {
			imageView.setBackground(cache.get(url));
			return;
		}
		new Thread() {
			public void run() {
				final Bitmap bm = getArtwork(context, songId, albumId, allowDefault, small);
				if (bm == null) {
					return;
				}
				mMainHandler.post(new Runnable() {
					public void run() {
						BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bm);
						// The drawable is cached before the tag check, so art loaded for a row
						// recycled in the meantime still serves the next row asking for this url.
						if (cache != null && url != null) {
							cache.put(url, drawable);
						}
						Object tag = imageView.getTag();
						// An untagged view always takes the image.
						if (tag == null || tag.equals(url)) {
							imageView.setBackground(drawable);
						}
					}
				});
			}
		}.start();
	}

	private static Bitmap download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Connect and read each get 10 seconds. A timeout, an HTTP error or data that is no
			// image gives null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			Bitmap bm = BitmapFactory.decodeStream(in);
			in.close();
			conn.disconnect();
			return bm;
		} catch (Exception e) {
			return null;
		}
	}
}
