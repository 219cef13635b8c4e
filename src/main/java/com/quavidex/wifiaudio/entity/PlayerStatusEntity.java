package com.quavidex.wifiaudio.entity;

import java.io.Serializable;

/**
 * Snapshot of the player state in the sample above. The nested "metadata" keys (Title, Artist,
 * Album, Year, Track, Genre) are held here as top-level fields with the same capitalised names.
 */
public class PlayerStatusEntity implements Serializable {

	/**
	 * "mainmode":1, "nodetype":2, "mode":12, "sw":0, "status":"play", "curpos":
	 * 112375, "totlen": 274699, "metadata":{ "Title":"", "Artist":"异类",
	 * "Album":"1999-06-01", "Year":2009, "Track":1, "Genre":"摇滚" },
	 * "locallistflag":0, "locallistfile":"", "plicount":0, "plicurr":0, "vol":
	 * 28, "mute":0 ,"uri":"alsa:hw:(obus)"
	 */

	private int mainmode;// 主模式 1-普通主模式 2-URL主模式 3-AutoPlay_Billng模式 4-Airplay模式 5-DMR模式
                         // 6-Upnmp模式 7-AirKiss配置模式
	private int nodetype;// nodetype: 子模式 1-主模式 2-从模式

	/**
	 * Stored as given with no range check; 0 is the invalid value.
	 */
	private int mode;// 其表示当前的输入模式，输入模式与音源（如下说明）和输出场景设置联动。输入模式取值[0～31],其取值和具体含义
                        // 如下：
                        // 		      0:无效值 
                        //	       1:Net Radio 网络电台
                        //              2：Net Lconal TF 当前TF卡 
                        //	       3：Net Usb 当前USB   
                        //              4：Line in 线性输入
                        //	       5：优先USB       
                        //	       6：优先Usb播放等待
                        //	       7：优先TF        
                        // 	8：优先TF播放等待
                        //	       9：channel	 改版接收机：表示当前收听的是FM
                        //             10：fm           原版接收机：表示当前收听的是FM
                        // 	11：Net Xiami  虾米音乐
                        //              12：xxx_cloud    当前云服务（如：qt, qtfm, qm, ty）
                        // 	13：納儿Net Iomal
                        //              14：优先FM      
                        // 	15：FM 播放
                        //              16：http播放    			  
                        // 	17：优先         
                        // 	18：優先
                        //              19：local hls play
                        // 	20：几种音源输入模式
                        //              21：多房间声道模式
                        // 	22：多区域模式下 从音箱模式
                        //              23：Spotify
                        // 	24：Net Lconal TF 当前TF卡迪儿
                        //	       25：优先LaPlai播放等待

	private int sw;// 输出通道 0，立体声输出 1，左声道输出 2，右声道输出
	/**
	 * A plain string compared by value; null until set.
	 */
	private String status;// 音源当前的播放状态：
                          //	 play 播放状态
                          //	 pausing 暂停中状态
                          //	 pause 暂停状态
                          //	 winding 快进中状态
                          //	 backing 快退中状态
                          //	 stop 停止状态
	private long curpos; // 当前播放的位置
	/**
	 * The sample shows curpos 112375 of totlen 274699, about 41% through the track. Both are long;
	 * nothing here keeps curpos below totlen.
	 */
	private long totlen;// 当前播放歌曲的总时长
	private String Title;// 若 检索成功，Title：歌曲名
	private String Artist;// 歌手
	private String Album;// 专辑或为空
	private int Year;// 发布的年份
	private int Track;// 序号，若无则为0
	private String Genre;// 流派
	private int locallistflag;// 本地列表清单，如果处于列表播放模式，该状态为1
                              // 	2:本地播放列表，3:USB播放列表
	private String locallistfile;// 表示当前播放的列表路径，当local_list_flag为0时为空，当local_list_flag不为0时，此字段不为空
	/**
	 * plicount and plicurr are stored without checks, so callers must test locallistflag before
	 * using them.
	 */
	private int plicount;// 当前播放列表包含的项目数目，”locallistflag”值不为0才有效
	private int plicurr;// 表示当前正在播放的节目条目在播放列表中的索引，”locallistflag”值不为0才有效，从0开始，0,1,2…plicount
	/**
	 * The setter does not clamp, so out-of-range values pass through unchanged.
	 */
	private int vol;// 音量大小，范围是0～100,0代表静音，最大为100 声音参数
	private int mute;// mute 表示当前是静音状态（0-表示非静音 1-表示静音）
	private String uri; // uri 歌曲的播放链接
	/**
	 * No key in the sample corresponds to iuri.
	 */
	private String iuri;// 当前播放歌曲的封面的下载链接
	public int getMainmode() {
		return mainmode;
	}
	public void setMainmode(int mainmode) {
		this.mainmode = mainmode;
	}
	public int getNodetype() {
		return nodetype;
	}
	public void setNodetype(int nodetype) {
		this.nodetype = nodetype;
	}
	public int getMode() {
		return mode;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	public int getSw() {
		return sw;
	}
	public void setSw(int sw) {
		this.sw = sw;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public long getCurpos() {
		return curpos;
	}
	public void setCurpos(long curpos) {
		this.curpos = curpos;
	}
	public long getTotlen() {
		return totlen;
	}
	public void setTotlen(long totlen) {
		this.totlen = totlen;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getArtist() {
		return Artist;
	}
	public void setArtist(String artist) {
		Artist = artist;
	}
	public String getAlbum() {
		return Album;
	}
	public void setAlbum(String album) {
		Album = album;
	}
	public int getYear() {
		return Year;
	}
	public void setYear(int year) {
		Year = year;
	}
	public int getTrack() {
		return Track;
	}
	public void setTrack(int track) {
		Track = track;
	}
	public String getGenre() {
		return Genre;
	}
	public void setGenre(String genre) {
		Genre = genre;
	}
	public int getLocallistflag() {
		return locallistflag;
	}
	public void setLocallistflag(int locallistflag) {
		this.locallistflag = locallistflag;
	}
	public String getLocallistfile() {
		return locallistfile;
	}
	public void setLocallistfile(String locallistfile) {
		this.locallistfile = locallistfile;
	}
	public int getPlicount() {
		return plicount;
	}
	public void setPlicount(int plicount) {
		this.plicount = plicount;
	}
	public int getPlicurr() {
		return plicurr;
	}
	public void setPlicurr(int plicurr) {
		this.plicurr = plicurr;
	}
	public int getVol() {
		return vol;
	}
	public void setVol(int vol) {
		this.vol = vol;
	}
	public int getMute() {
		return mute;
	}
	public void setMute(int mute) {
		this.mute = mute;
	}
	public String getUri() {
		return uri;
	}
	public void setUri(String uri) {
		this.uri = uri;
	}
	public String getIuri() {
		return iuri;
	}
	public void setIuri(String iuri) {
		this.iuri = iuri;
	}
	/**
	 * Lists every field; unset strings print as "null" and unset numbers as 0.
	 */
	@Override
	public String toString() {
		return "PlayerStatusEntity [mainmode=" + mainmode + ", nodetype="
				+ nodetype + ", mode=" + mode + ", sw=" + sw + ", status="
				+ status + ", curpos=" + curpos + ", totlen=" + totlen
				+ ", Title=" + Title + ", Artist=" + Artist + ", Album="
				+ Album + ", Year=" + Year + ", Track=" + Track + ", Genre="
				+ Genre + ", locallistflag=" + locallistflag
				+ ", locallistfile=" + locallistfile + ", plicount=" + plicount
				+ ", plicurr=" + plicurr + ", vol=" + vol + ", mute=" + mute
				+ ", uri=" + uri + ", iuri=" + iuri + "]";
	}
}
