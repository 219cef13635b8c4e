package com.quavidex.wifiaudio.dlna;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DLNAUtil {

	/**
	 * The phone's IPv4 address on the LAN: the address a speaker uses to fetch a song from the
	 * phone's own file server. The system property wifiaudio.localIp sets it (a run on one
	 * machine points it at loopback); otherwise the first IPv4 address of an interface that is up
	 * and not loopback. Returns null when there is none.
	 */
	public static String getLocalIpAddress() {
		String ip = System.getProperty("wifiaudio.localIp");
		// An empty property counts as unset.
		if (ip != null && ip.length() > 0) {
			return ip;
		}
		try {
			Enumeration<NetworkInterface> ifs = NetworkInterface.getNetworkInterfaces();
			// getNetworkInterfaces can return null when the machine has no interfaces.
			while (ifs != null && ifs.hasMoreElements()) {
				NetworkInterface ni = ifs.nextElement();
				if (!ni.isUp() || ni.isLoopback()) {
					continue;
				}
				Enumeration<InetAddress> addrs = ni.getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					// IPv6 addresses are skipped. The first IPv4 address wins, in the order the
					// system lists its interfaces.
					if (addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			// A failure to list interfaces gives null, the same as finding no address.
			e.printStackTrace();
		}
		return null;
	}
}
