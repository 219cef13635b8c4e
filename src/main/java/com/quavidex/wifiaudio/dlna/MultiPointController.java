package com.quavidex.wifiaudio.dlna;

import android.text.TextUtils;

import com.quavidex.wifiaudio.base.Item;
import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.playcontrol.RenderUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Sends the UPnP actions of a media renderer (AVTransport and RenderingControl, instance 0) to a
 * device, and browses a media server's ContentDirectory level by level. A failed or refused action
 * gives false, null or -1.
 */
public class MultiPointController implements IController {

	private static final String AVTRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
	private static final String RENDERINGCONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";
	private static final String CONTENTDIRECTORY = "urn:schemas-upnp-org:service:ContentDirectory:1";

	/** The ids of the levels browsed, the root "0" first, and beside each the items it holds. */
	private final Stack<String> mStack = new Stack<String>();
	/**
	 * Kept at the same depth as mStack, because getItems and moveUp push and pop both together.
	 */
	private final Stack<ArrayList<Item>> mLevelItemsStack = new Stack<ArrayList<Item>>();

	/** Play modes by their number in the app: 0 REPEAT_ALL, 1 REPEAT_ONE, 2 SHUFFLE ... */
	private static final String[] PLAY_MODES = { "REPEAT_ALL", "REPEAT_ONE", "SHUFFLE", "RANDOM",
			"NORMAL" };

	/**
	 * Returns null when the device, the service or the action is missing. Every AVTransport and
	 * RenderingControl action is addressed to instance 0.
	 */
	private Action getAction(Device device, String serviceType, String name) {
		if (device == null) {
			return null;
		}
		Service service = device.getService(serviceType);
		if (service == null) {
			return null;
		}
		Action action = service.getAction(name);
		if (action != null) {
			action.setArgumentValue("InstanceID", "0");
		}
		return action;
	}

	/**
	 * Gives false for a null action, so a lookup can be posted without its own null check.
	 */
	private boolean post(Action action) {
		return action != null && action.postControlAction();
	}

	@Override
	public boolean play(Device device) {
		Action action = getAction(device, AVTRANSPORT, "Play");
		if (action == null) {
			return false;
		}
		// Speed 1 is normal playback speed.
		action.setArgumentValue("Speed", "1");
		return post(action);
	}

	@Override
	public boolean pause(Device device) {
		return post(getAction(device, AVTRANSPORT, "Pause"));
	}

	@Override
	public boolean stop(Device device) {
		return post(getAction(device, AVTRANSPORT, "Stop"));
	}

	/** position is the time into the track, "HH:MM:SS". */
	@Override
	public boolean seek(Device device, String position) {
		Action action = getAction(device, AVTRANSPORT, "Seek");
		if (action == null) {
			return false;
		}
		// REL_TIME makes Target a time from the start of the track; for example, "00:01:30" is 90
		// seconds in.
		action.setArgumentValue("Unit", "REL_TIME");
		action.setArgumentValue("Target", position);
		return post(action);
	}

	@Override
	public boolean previous(Device device) {
		return post(getAction(device, AVTRANSPORT, "Previous"));
	}

	@Override
	public boolean next(Device device) {
		return post(getAction(device, AVTRANSPORT, "Next"));
	}

	@Override
	public String getMute(Device device) {
		Action action = getAction(device, RENDERINGCONTROL, "GetMute");
		if (action == null) {
			return null;
		}
		action.setArgumentValue("Channel", "Master");
		// Passes back the device's own text without parsing it.
		return post(action) ? action.getArgumentValue("CurrentMute") : null;
	}

	@Override
	public boolean setMute(Device device, String desiredMute) {
		Action action = getAction(device, RENDERINGCONTROL, "SetMute");
		if (action == null) {
			return false;
		}
		action.setArgumentValue("Channel", "Master");
		action.setArgumentValue("DesiredMute", desiredMute);
		return post(action);
	}

	@Override
	public int getVoice(Device device) {
		Action action = getAction(device, RENDERINGCONTROL, "GetVolume");
		if (action == null) {
			return -1;
		}
		action.setArgumentValue("Channel", "Master");
		if (!post(action)) {
			return -1;
		}
		try {
			// A missing or non-numeric value also gives -1, because parseInt throws
			// NumberFormatException for null too.
			return Integer.parseInt(action.getArgumentValue("CurrentVolume"));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	@Override
	public boolean setVoice(Device device, int desiredVolume) {
		Action action = getAction(device, RENDERINGCONTROL, "SetVolume");
		if (action == null) {
			return false;
		}
		action.setArgumentValue("Channel", "Master");
		action.setArgumentValue("DesiredVolume", String.valueOf(desiredVolume));
		return post(action);
	}

	/** The speakers' volume runs from 0 to 100, the range the volume controls use. */
	@Override
	public int getMaxVolumeValue(Device device) {
		return 100;
	}

	@Override
	public int getMinVolumeValue(Device device) {
		return 0;
	}

	/** The duration of the current media, "H:MM:SS"; null on failure. */
	@Override
	public String getMediaDuration(Device device) {
		Action action = getAction(device, AVTRANSPORT, "GetMediaInfo");
		// post tests for a null action, so the action is only read after a successful post.
		return post(action) ? action.getArgumentValue("MediaDuration") : null;
	}

	/** The current media from its metadata, with its address as cloud URL; null on failure. */
	@Override
	public MusicInfo getMediaInfo(Device device) {
		Action action = getAction(device, AVTRANSPORT, "GetMediaInfo");
		if (!post(action)) {
			return null;
		}
		// Metadata that is empty or holds no item gives null, and the URI is then dropped as well.
		MusicInfo info = parseMetaData(action.getArgumentValue("CurrentURIMetaData"));
		if (info != null) {
			String uri = action.getArgumentValue("CurrentURI");
			// An empty CurrentURI leaves the address taken from the res element of the metadata.
			if (uri != null && uri.length() > 0) {
				info.setCloudUrl(uri);
			}
		}
		return info;
	}

	/** GetPositionInfo, with the transport state of GetTransportInfo; null on failure. */
	@Override
	public DeviceMediaInfo getPositionInfo(Device device) {
		Action action = getAction(device, AVTRANSPORT, "GetPositionInfo");
		if (!post(action)) {
			return null;
		}
		// toInt turns a missing or non-numeric count into 0. The first argument is always 0.
		DeviceMediaInfo info = new DeviceMediaInfo(0, toInt(action.getArgumentValue("Track")),
				action.getArgumentValue("TrackDuration"), action.getArgumentValue("TrackMetaData"),
				action.getArgumentValue("TrackURI"), action.getArgumentValue("RelTime"),
				action.getArgumentValue("AbsTime"), toInt(action.getArgumentValue("RelCount")),
				toInt(action.getArgumentValue("AbsCount")));
		// Sends a second action; if it fails, the state is null but the position info is still
		// returned.
		info.setState(getTransportState(device));
		return info;
	}

	/**
	 * The title, artist, album, cover and address of a DIDL-Lite item; null when the text is not
	 * DIDL-Lite. The duration is given in seconds.
	 */
	@Override
	public MusicInfo parseMetaData(String metaData) {
		if (metaData == null || metaData.length() == 0) {
			return null;
		}
		DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
		try {
			// Refuses any DOCTYPE, so entity declarations in the device's text are not expanded. A
			// parser without this feature goes on without it.
			dfactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		// Fields absent from the item stay as empty strings, not null.
		String title = "", artist = "", album = "", cover = "", url = "", duration = "";
		try {
			DocumentBuilder builder = dfactory.newDocumentBuilder();
			Document document = builder.parse(new ByteArrayInputStream(metaData.getBytes("UTF-8")));
			NodeList items = document.getElementsByTagName("item");
			// Only the first item is read; any others are ignored.
			if (items.getLength() == 0) {
				return null;
			}
			NodeList nodes = items.item(0).getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if (node.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				String name = node.getNodeName();
				// getTextContent also joins the text of nested elements.
				String text = node.getTextContent();
				if (name.equals("dc:title")) {
					title = text;
				} else if (name.equals("upnp:artist") || (name.equals("dc:creator") && artist.length() == 0)) {
					artist = text;
				} else if (name.equals("upnp:album")) {
					album = text;
				} else if (name.equals("upnp:albumArtURI")) {
					cover = text;
				} else if (name.equals("res")) {
					// With several res elements the last one wins, for both address and duration.
					url = text;
					Node d = node.getAttributes().getNamedItem("duration");
					if (d != null) {
						duration = d.getNodeValue();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		MusicInfo info = new MusicInfo(title, url, "", artist, RenderUtils.getIntLength(duration), 0,
				"", "", "", 0, 0, cover, "", 0);
		info.setAlbums(album);
		return info;
	}

	/**
	 * Sets the address and the song's DIDL-Lite metadata as the device's media, then starts it.
	 * duration is in milliseconds.
	 */
	@Override
	public boolean play(Device device, String url, MusicInfo musicInfo, int duration) {
		Action action = getAction(device, AVTRANSPORT, "SetAVTransportURI");
		if (action == null) {
			return false;
		}
		action.setArgumentValue("CurrentURI", url);
		// The metadata is sent along with the URI, so the speaker gets title, artist and cover
		// with the address.
		action.setArgumentValue("CurrentURIMetaData", createMetaData(url, musicInfo, duration));
		if (!post(action)) {
			return false;
		}
		// Two actions are sent. If Play fails, false is returned, but the new URI stays set on the
		// device.
		return play(device);
	}

	/**
	 * duration is in milliseconds and is cut to whole seconds for the res duration; for example,
	 * 215999 ms gives 215 s. protocolInfo is fixed to audio/mpeg.
	 */
	private String createMetaData(String url, MusicInfo info, int duration) {
		// Falls back to the album picture when there is no cover.
		String cover = TextUtils.isEmpty(info.getCoverUrl()) ? info.getAlbumUrl() : info.getCoverUrl();
		// Every value is escaped because it goes inside XML; for example, "Rock & Roll" becomes
		// "Rock &amp; Roll".
		return "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
				+ " xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
				+ " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
				+ "<item id=\"0\" parentID=\"-1\" restricted=\"1\">"
				+ "<dc:title>" + xml(info.getTitle()) + "</dc:title>"
				+ "<upnp:artist>" + xml(info.getArtist()) + "</upnp:artist>"
				+ "<upnp:album>" + xml(info.getAlbums()) + "</upnp:album>"
				+ "<upnp:albumArtURI>" + xml(cover) + "</upnp:albumArtURI>"
				+ "<res protocolInfo=\"http-get:*:audio/mpeg:*\" duration=\""
				+ RenderUtils.secToTime(duration / 1000) + "\">" + xml(url) + "</res>"
				+ "<upnp:class>object.item.audioItem.musicTrack</upnp:class>"
				+ "</item></DIDL-Lite>";
	}

	@Override
	public String getTransportState(Device device) {
		Action action = getAction(device, AVTRANSPORT, "GetTransportInfo");
		// Returns the state text as the device gives it, such as PLAYING, PAUSED_PLAYBACK or
		// STOPPED.
		return post(action) ? action.getArgumentValue("CurrentTransportState") : null;
	}

	/** 0 REPEAT_ALL, 1 REPEAT_ONE, 2 SHUFFLE, 3 RANDOM, 4 NORMAL; -1 on failure. */
	@Override
	public int getPlayMode(Device device) {
		Action action = getAction(device, AVTRANSPORT, "GetTransportSettings");
		if (!post(action)) {
			return -1;
		}
		String mode = action.getArgumentValue("PlayMode");
		// The index in PLAY_MODES is the app's number for the mode; a mode not in the table gives
		// -1.
		for (int i = 0; i < PLAY_MODES.length; i++) {
			if (PLAY_MODES[i].equals(mode)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean setPlayMode(Device device, int playmode) {
		// Out-of-range numbers are refused before any request is sent.
		if (playmode < 0 || playmode >= PLAY_MODES.length) {
			return false;
		}
		Action action = getAction(device, AVTRANSPORT, "SetPlayMode");
		if (action == null) {
			return false;
		}
		action.setArgumentValue("NewPlayMode", PLAY_MODES[playmode]);
		return post(action);
	}

	/** Goes on with the paused media. */
	@Override
	public boolean goon(Device device, String relTime) {
		// relTime is not used; Play resumes from wherever the device paused.
		return play(device);
	}

	/**
	 * The channel the speaker plays from ("WIFI", "BT" or "AUX"), from the action of that name of
	 * its AVTransport service; null when the speaker has no such action.
	 */
	public String getCurrentAudioWirelessChannel(Device device) {
		// This is not a standard AVTransport action, so a renderer without it gives null.
		Action action = getAction(device, AVTRANSPORT, "GetCurrentAudioWirelessChannel");
		return post(action) ? action.getArgumentValue("CurrentChannel") : null;
	}

	/**
	 * The children of a media server's object id (Browse, BrowseDirectChildren). The level is
	 * pushed on the browse stack with its items; loading the top level again replaces its items.
	 * Returns null on failure, and the stack is left as it was.
	 */
	public List<Item> getItems(Device device, String id) {
		if (device == null || device.getService(CONTENTDIRECTORY) == null) {
			return null;
		}
		// Browse is taken from the service directly, not through getAction, because it takes no
		// InstanceID.
		Action action = device.getService(CONTENTDIRECTORY).getAction("Browse");
		action.setArgumentValue("ObjectID", id);
		action.setArgumentValue("BrowseFlag", "BrowseDirectChildren");
		action.setArgumentValue("Filter", "*");
		action.setArgumentValue("StartingIndex", "0");
		// StartingIndex 0 with RequestedCount 0 asks for all children in one answer.
		action.setArgumentValue("RequestedCount", "0");
		action.setArgumentValue("SortCriteria", "");
		if (!post(action)) {
			return null;
		}
		ArrayList<Item> items = new ArrayList<Item>();
		try {
			DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
			// Unlike in parseMetaData, a parser without this feature throws here, and the browse
			// gives null.
			dfactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document document = dfactory.newDocumentBuilder().parse(
					new ByteArrayInputStream(action.getArgumentValue("Result").getBytes("UTF-8")));
			// Covers the direct children of the DIDL-Lite root; containers and items alike become
			// an Item.
			NodeList nodes = document.getDocumentElement().getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				if (nodes.item(i).getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				Element e = (Element) nodes.item(i);
				// child() takes the first match at any depth, and a missing tag gives null, not an
				// empty string.
				Item item = new Item(e.getAttribute("id"),
						child(e, "dc:title"), child(e, "upnp:class"));
				item.setArtist(child(e, "upnp:artist"));
				item.setAlbum(child(e, "upnp:album"));
				item.setRes(child(e, "res"));
				item.setCoverArtFile(child(e, "upnp:albumArtURI"));
				items.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// The stack changes only after a successful parse. The same id as the top replaces its
		// items: with [0, 5], loading 5 again keeps [0, 5], while loading 7 gives [0, 5, 7].
		if (!mStack.isEmpty() && mStack.peek().equals(id)) {
			mLevelItemsStack.pop();
		} else {
			mStack.push(id);
		}
		mLevelItemsStack.push(items);
		return items;
	}

	/**
	 * Returns the live stack, not a copy, so changes made by callers change the browsing state.
	 */
	public Stack<String> getStack() {
		return mStack;
	}

	public Stack<ArrayList<Item>> getLevelItemsStack() {
		return mLevelItemsStack;
	}

	/** Leaves the current level for its parent. */
	public void moveUp() {
		// Does nothing when the stack is empty; popping the root leaves it empty.
		if (!mStack.isEmpty()) {
			mStack.pop();
			mLevelItemsStack.pop();
		}
	}

	private static String child(Element e, String tag) {
		NodeList list = e.getElementsByTagName(tag);
		return list.getLength() > 0 ? list.item(0).getTextContent() : null;
	}

	/**
	 * Gives 0 for null or non-numeric text.
	 */
	private static int toInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			return 0;
		}
	}

	private static String xml(String s) {
		if (s == null) {
			return "";
		}
		// & is replaced first, or else the & of &lt; and the others would be escaped again.
		// Apostrophes are kept, because the values sit in element text or double-quoted
		// attributes.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
