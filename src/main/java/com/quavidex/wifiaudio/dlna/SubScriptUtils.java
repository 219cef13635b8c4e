package com.quavidex.wifiaudio.dlna;

import com.quavidex.wifiaudio.base.MusicInfo;
import com.quavidex.wifiaudio.playcontrol.RenderUtils;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the values of a GENA LastChange event, e.g.
 * <Event><InstanceID val="0"><TransportState val="PLAYING"/><Volume channel="Master" val="30"/>
 * </InstanceID></Event>. Each getter looks at InstanceID 0 and gives -1 or null when the event
 * does not hold its variable.
 */
public class SubScriptUtils {

	public static int getVolumeFromSubscript(String subscript) {
		return toInt(getValue(subscript, "Volume"));
	}

	public static String getMuteFromSubscript(String subscript) {
		return getValue(subscript, "Mute");
	}

	/** The sound channel (the device's "track": 0 stereo, 1 left, 2 right). */
	public static int getTrackFromSubscript(String subscript) {
		return toInt(getValue(subscript, "Channel"));
	}

	public static String getTransportStateFromSubscript(String subscript) {
		return getValue(subscript, "TransportState");
	}

	/** The track's index in the play list, counted from 1. */
	public static int getCurTrackFromSubscript(String subscript) {
		return toInt(getValue(subscript, "CurrentTrack"));
	}

	/** The track's duration in seconds. */
	public static int getDurationFromSubscript(String subscript) {
		// A missing duration gives -1 here. Present text is converted by RenderUtils.getIntLength.
		String duration = getValue(subscript, "CurrentTrackDuration");
		if (duration == null) {
			return -1;
		}
		return RenderUtils.getIntLength(duration);
	}

	/**
	 * The track from CurrentTrackMetaData (DIDL-Lite), its address from CurrentTrackURI; null when
	 * the event has no metadata.
	 */
	public static MusicInfo getMediaInfoFromSubscript(String subscript) {
		String metaData = getValue(subscript, "CurrentTrackMetaData");
		// Empty metadata counts as missing.
		if (metaData == null || metaData.length() == 0) {
			return null;
		}
		MusicInfo info = new MultiPointController().parseMetaData(metaData);
		String uri = getValue(subscript, "CurrentTrackURI");
		// The URI is used only when the metadata parsed and the URI is not empty.
		if (info != null && uri != null && uri.length() > 0) {
			info.setCloudUrl(uri);
		}
		return info;
	}

	/**
	 * Missing and non-numeric values both give -1, so callers can't tell them apart.
	 */
	private static int toInt(String value) {
		if (value == null) {
			return -1;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** The val attribute of the first element of that name under InstanceID val="0". */
	private static String getValue(String subscript, String name) {
		// Null or empty input gives null without parsing.
		if (subscript == null || subscript.length() == 0) {
			return null;
		}
		// A fresh parser for each call: every getter parses the whole event again.
		DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
		try {
			// Parsing fails on any DOCTYPE, so no entity declared in the event text gets expanded.
			// Parsers without this feature go on without it.
			dfactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		try {
			DocumentBuilder builder = dfactory.newDocumentBuilder();
			Document document = builder.parse(new ByteArrayInputStream(subscript.getBytes("UTF-8")));
			NodeList instances = document.getElementsByTagName("InstanceID");
			for (int i = 0; i < instances.getLength(); i++) {
				Element instance = (Element) instances.item(i);
				// Other instances are skipped. If several carry val="0", they are searched in
				// order.
				if (!"0".equals(instance.getAttribute("val"))) {
					continue;
				}
				NodeList nodes = instance.getChildNodes();
				for (int j = 0; j < nodes.getLength(); j++) {
					Node node = nodes.item(j);
					// Only direct children are checked, and the first match wins. Attributes such
					// as channel are not compared, so of two Volume elements the first one listed
					// is read.
					if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName())) {
						Node val = node.getAttributes().getNamedItem("val");
						// A matching element without val gives null; the search does not go on.
						return val == null ? null : val.getNodeValue();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
