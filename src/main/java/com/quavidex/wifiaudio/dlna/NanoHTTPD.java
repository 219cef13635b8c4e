package com.quavidex.wifiaudio.dlna;

import android.database.Cursor;
import android.provider.MediaStore;

import com.quavidex.wifiaudio.WifiAudioAplication;
import com.quavidex.wifiaudio.base.MusicInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The phone's own file server: a speaker plays a song of the phone by fetching
 * http://phoneIP:port/<_id><suffix>, the address RenderController and PlayReceiver give it. The
 * song is looked up by its _id in the play list (or the song set last), else in the phone's
 * MediaStore audio, where the app found it, and its SD file is sent,
 * with byte ranges for seeking. Served by org.nanohttpd; it listens from construction on.
 */
public class NanoHTTPD extends fi.iki.elonen.NanoHTTPD {

	/**
	 * Kept as given, not copied, so later changes the caller makes to this list show up in
	 * lookups.
	 */
	private final ArrayList<MusicInfo> mMusicList;
	/**
	 * Looked at before the list, so the song set last wins over a list entry with the same _id.
	 */
	private MusicInfo mMusicInfo;

	/**
	 * @throws IOException when the port is taken
	 */
	public NanoHTTPD(int port, File wwwroot, ArrayList<MusicInfo> musicList) throws IOException {
		super(port);
		mMusicList = musicList;
		// Listening starts here. The second argument true makes the server's threads daemon
		// threads, so they don't keep the process alive.
		start(SOCKET_READ_TIMEOUT, true);
	}

	public void setMusicInfo(MusicInfo info) {
		mMusicInfo = info;
	}

	@Override
	public Response serve(IHTTPSession session) {
		String uri = session.getUri();
		// Only the last path segment counts, so any leading directories in the request are
		// ignored.
		String name = uri.substring(uri.lastIndexOf("/") + 1);
		File file = null;
		MusicInfo music = findMusic(name);
		if (music != null && music.getSDUrl() != null) {
			file = new File(music.getSDUrl());
		}
		// A song that isn't found, a song without an SD path, and a path that is no longer a plain
		// file all give 404.
		if (file == null || !file.isFile()) {
			return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
		}
		String mime = getMimeTypeForFile(file.getName());
		long length = file.length();
		try {
			// "Range: bytes=start-[end]" is answered with that part, so the speaker can seek.
			String range = session.getHeaders().get("range");
			if (range != null && range.startsWith("bytes=")) {
				// Split at the first '-' only: "bytes=100-" gives "100" and an empty end, read as
				// "to the last byte". A suffix range such as "bytes=-500" has an empty start and
				// ends as 400 Bad Range.
				String[] se = range.substring(6).split("-", 2);
				long start = Long.parseLong(se[0].trim());
				long end = (se.length > 1 && se[1].trim().length() > 0)
						? Long.parseLong(se[1].trim()) : length - 1;
				if (start >= length || end < start) {
					Response res = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE,
							MIME_PLAINTEXT, "");
					res.addHeader("Content-Range", "bytes */" + length);
					return res;
				}
				// An end past the file is cut to its last byte: "bytes=0-5000" on 1000 bytes sends
				// 0-999.
				end = Math.min(end, length - 1);
				InputStream in = new FileInputStream(file);
				in.skip(start);
				// The end is inclusive, hence the +1: bytes 100-199 are 100 bytes.
				Response res = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, mime, in,
						end - start + 1);
				res.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
				res.addHeader("Accept-Ranges", "bytes");
				return res;
			}
			Response res = newFixedLengthResponse(Response.Status.OK, mime,
					new FileInputStream(file), length);
			res.addHeader("Accept-Ranges", "bytes");
			return res;
		} catch (IOException e) {
			return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT,
					e.toString());
		} catch (NumberFormatException e) {
			return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "Bad Range");
		}
	}

	/** name is "<_id><suffix>", e.g. "12.mp3". */
	private MusicInfo findMusic(String name) {
		int dot = name.lastIndexOf(".");
		String id = dot > 0 ? name.substring(0, dot) : name;
		if (mMusicInfo != null && id.equals(mMusicInfo.get_id())) {
			return mMusicInfo;
		}
		if (mMusicList != null) {
			for (MusicInfo info : mMusicList) {
				if (id.equals(info.get_id())) {
					return info;
				}
			}
		}
		// Last resort: the phone's audio with this _id. Only its file path (DATA) is read, into an
		// otherwise empty MusicInfo.
		Cursor cursor = WifiAudioAplication.getInstance().getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Media.DATA },
				MediaStore.Audio.Media._ID + "=?", new String[] { id }, null);
		// No row gives null, and so 404. The cursor is closed either way.
		MusicInfo found = cursor != null && cursor.moveToFirst() ? new MusicInfo("", "", cursor.getString(0),
				"", 0, 0, "", id, "", 0, 0, "", "", 0) : null;
		if (cursor != null) {
			cursor.close();
		}
		return found;
	}
}
