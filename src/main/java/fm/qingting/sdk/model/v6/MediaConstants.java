/*
 * Gathers shared constants for the model layer: cache expiry times, storage keys of cached lists,
 * info type names, list type codes, redirect targets and weekday suffixes. getDayPostfix is the
 * only method; it maps a weekday number from 1 to 7 onto the suffix table.
 */
package fm.qingting.sdk.model.v6;

public class MediaConstants {

	/**
	 * SK API 列表过期时间
	 */
	public static final int LIST_EXPIRE_RINGTONE=Integer.MAX_VALUE;
	/**
	 * LIST_EXPIRE_BILLBOARD is zero, while the others are products of hours, minutes, seconds and
	 * 1000, that is milliseconds; 72*60*60*1000 is 259,200,000.
	 */
	public static final int LIST_EXPIRE_BILLBOARD=0;
	public static final int LIST_EXPIRE_MEDIACENTER=72*60*60*1000;
	public static final int LIST_EXPIRE_CATEGORY=24*60*60*1000;
	public static final int LIST_EXPIRE_CHANNEL=24*60*60*1000;
	public static final int LIST_EXPIRE_ACTIVITY=24*60*60*1000;
	public static final int LIST_EXPIRE_RECOMMEND=60*60*1000;
	/**
	 * These are int expressions folded at compile time. Seven days is 604,800,000, but anything
	 * past about 24.8 days, which is Integer.MAX_VALUE milliseconds, overflows int, so longer
	 * spans need long arithmetic.
	 */
	public static final int LIST_EXPIRE_LIVEPROGRAM=24*60*60*1000*7;
	

	/**
	 * SK APT List 的存储标识
	 */


	public static final String LIST_IDENTITY_LISTENGUID="List+0+Listenguid";
	/**
	 * Each key is three parts joined by "+", and every value in this group is distinct.
	 */
	public static final String LIST_IDENTITY_MEDIACENTER="List+0+MediaCenter";
	public static final String LIST_IDENTITY_LIVE_DOWNLOAD="List+0+LiveDownload";
	public static final String LIST_IDENTITY_LIVE_HLS="List+0+LiveHls";
	public static final String LIST_IDENTITY_VIRTUAL_DOWNLOAD="List+0+VirtualDownload";
	public static final String LIST_IDENTITY_VIRTUAL_HLS="List+0+VirtualHls";
	public static final String LIST_IDENTITY_CATEGORY_ROOTCATEGORY="Category+0+Category";
	public static final String LIST_IDENTITY_CATEGORY_LIVECATEGORY="Category+100002+Category";
	public static final String LIST_IDENTITY_CATEGORY_CONTENTCATEGORY="Category+507+Category";
	public static final String LIST_IDENTITY_RECOMMEND_FRONTPAGE_BANNER="RecommendCategory+507+RecommendCategoryBanner";
	public static final String LIST_IDENTITY_RECOMMEND_FRONTPAGE_MAIN="RecommendCategory+507+RecommendCategoryMain";
	public static final String LIST_IDENTITY_RECOMMEND_COLLECTION="RecommendCategory+0+Collection";
	public static final String LIST_IDENTITY_RECOMMEND_STARTUP="RecommendCategory+0+Startup";
	public static final String LIST_IDENTITY_CATEGORY_ACTIVITY="Category+100007+Activity";
	public static final String LIST_IDENTITY_BILLBOARD_LIVECHANNEL="Category+1+Billboard";
	public static final String LIST_IDENTITY_BILLBOARD_VIRTUALPROGRAM="Category+2+Billboard";
	public static final String LIST_IDENTITY_RINGTONE="List+0+Ringtone";
	/**
	 * 基础数据的存储时间
	 */

	public static final int BASE_EXPIRE_CHANNEL=24*60*60*1000;
	public static final int BASE_EXPIRE_PROGRAM=24*60*60*1000;
	public static final int BASE_EXPIRE_CATEGORY=24*60*60*1000*3;
	public static final int BASE_EXPIRE_ACTIVITY=24*60*60*1000;


	public class InfoType{
		
		/**
		 * sk live services;
		 */
		public static final String TYPE_CATEGORY="category";
		public static final String TYPE_CATEGORIES="categories";
		public static final String TYPE_CATEGORY_ATTR="category_attr";

		public static final String TYPE_LIVE_CHANNEL="channel_live";
		public static final String TYPE_LIVE_PROGRAM="program_live";
		
		/**
		 * sk on demand services;
		 */
		public static final String TYPE_ON_DEMAND_CHANNEL="channel_ondemand";
		public static final String TYPE_ON_DEMAND_PROGRAM="program_ondemand";
		
		public static final String TYPE_CHANNEL_BILLBOARD="channel_billboard";
		public static final String TYPE_ON_DEMAND_BILLBOARD="on_demand_billboard";
		
		public static final String TYPE_LIVE_PROGRAM_PLAYBILL="playbill";
		
		
		
		public static final String TYPE_MEDIA_CENTER="media_center";
		public static final String TYPE_MEDIA_CENTER_LIST="media_center_list";
		
		public static final String TYPE_BROADCASTER="broadcaster";
		public static final String TYPE_ACTIVITY="activity";
		
		public static final String TYPE_SEARCHHISTORY="search_history";
		public static final String TYPE_PLAYHISTORY="play_history";
	}

	/**
	 * List type codes numbered 1 to 13, with no gaps or repeats.
	 */
	public class ListInfoType{
		public static final int TYPE_CATEGORIES=1;
		public static final int TYPE_LIVE_CHANNELS=2;
		public static final int TYPE_ON_DEMAND_CHANNELS=3;
		public static final int TYPE_LIVE_PROGRAMS=4;
		public static final int TYPE_ON_DEMAND_PROGRAS=5;
		public static final int TYPE_ACTIVITIES=6;
		public static final int TYPE_LIVE_CATEGORY_ATTRS=7;
		public static final int TYPE_ON_DEMAND_CATEGORY_ATTRS=8;
		public static final int TYPE_RECOMMEND_LIVE_CHANNELS=9;
		public static final int TYPE_RECOMMEND_PLAYING_CHANNELS=10;
		public static final int TYPE_MEDIA_CENTER_LIST_DOWNLOAD=11;
		public static final int TYPE_MEDIA_CENTER_LIST_HLS=12;
		public static final int TYPE_MEDIA_CENTER_LIST_HTTP=13;
	}

	public static final int REDIRECT_TO_TOPIC=1;
	public static final int REDIRECT_TO_MEDIAPLAYER=2;
	public static final int REDIRECT_TO_CHATROOM=3;
	
	
	public static final String postfix_monday="Monday";
	public static final String postfix_tuesday="Tuesday";
	public static final String postfix_wednesday="Wednestday";
	public static final String postfix_tursday="Tursday";
	public static final String postfix_friday="Friday";
	public static final String postfix_saturday="Saturday";	
	public static final String postfix_sunday="Sunday";
	
	/**
	 * Ordered Monday first, so index day-1 of a weekday numbered 1 to 7 picks its suffix.
	 */
	private static final String[] day_list_postfix={postfix_monday,postfix_tuesday,postfix_wednesday,postfix_tursday,postfix_friday,postfix_saturday,postfix_sunday};
	
	public static String getDayPostfix(int day){
		// Day 3 gives index 2, postfix_wednesday. Zero, 8 or a negative value throws
		// IllegalArgumentException before the array is read, so a Sunday-first numbering must be
		// shifted before the call.
		if(day<1||day>7)
			throw new IllegalArgumentException("day of week:1-7.");
		else{
			return day_list_postfix[day-1];
		}
	}
	

}
