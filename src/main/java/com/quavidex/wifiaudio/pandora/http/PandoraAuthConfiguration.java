package com.quavidex.wifiaudio.pandora.http;

/**
 * The partner account the app signs in to Pandora's JSON API with, and the API's base URLs; a
 * method name and its parameters are appended to a base URL.
 */
public class PandoraAuthConfiguration {

	/**
	 * The only configuration the Pandora classes here use; its host serves both the TLS and the
	 * plain base URL.
	 */
	public static final PandoraAuthConfiguration PANDORAONE_CONFIG = new PandoraAuthConfiguration(
			"YOUR_PANDORA_PARTNER", "YOUR_PANDORA_PARTNER_PASSWORD", "YOUR_PANDORA_DEVICE_MODEL",
			"tuner.pandora.com");

	/**
	 * This ends in '?', so callers append "method=..." directly and add every further parameter
	 * with '&'.
	 */
	private static final String PATH = "/services/json/?";

	private String userName;
	private String password;
	private String deviceModel;
	private String host;

	public PandoraAuthConfiguration(String userName, String password, String deviceModel, String host) {
		this.userName = userName;
		this.password = password;
		this.deviceModel = deviceModel;
		this.host = host;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	/**
	 * Sign-in requests carry passwords, so they go over TLS.
	 */
	public String getTlsBaseUrl() {
		return "https://" + host + PATH;
	}

	/**
	 * PandoraStation.userUrl builds the URLs for user methods on this plain base once sign-in is
	 * done.
	 */
	public String getNonTlsBaseUrl() {
		return "http://" + host + PATH;
	}
}
