/*
 * Mutable holder for one version record: the player, SDK, database and remote version strings,
 * plus the SDK install time and the database update time.
 */
package fm.qingting.common.db;

import java.util.Date;

public class VersionBean {
	private String playerVersion;
	private String currentSDKVersion;
	private String currentDBVersion;
	/**
	 * Both times are held as Date, while the version table in GetDB stores sdk_installtime and
	 * db_updatetime as TEXT, so moving between the two needs a conversion.
	 */
	private Date sdkInstallDate;
	private Date dbUpdateDate;
	/**
	 * Kept next to the local versions so they can be compared; it matches the remote_version
	 * column.
	 */
	private String remoteVersion;

	public String getCurrentDBVersion() {
		return currentDBVersion;
	}

	public String getCurrentSDKVersion() {
		return currentSDKVersion;
	}

	public Date getDbUpdateDate() {
		return dbUpdateDate;
	}

	public String getPlayerVersion() {
		return playerVersion;
	}

	public String getRemoteVersion() {
		return remoteVersion;
	}

	public Date getSdkInstallDate() {
		return sdkInstallDate;
	}

	public void setCurrentDBVersion(String currentDBVersion) {
		this.currentDBVersion = currentDBVersion;
	}

	public void setCurrentSDKVersion(String currentSDKVersion) {
		this.currentSDKVersion = currentSDKVersion;
	}

	public void setDbUpdateDate(Date dbUpdateDate) {
		this.dbUpdateDate = dbUpdateDate;
	}

	public void setPlayerVersion(String playerVersion) {
		this.playerVersion = playerVersion;
	}

	public void setRemoteVersion(String remoteVersion) {
		this.remoteVersion = remoteVersion;
	}

	public void setSdkInstallDate(Date sdkInstallDate) {
		this.sdkInstallDate = sdkInstallDate;
	}

}
