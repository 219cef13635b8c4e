/*
 * Caching contract for on-demand programs: full caching reports through download and progress
 * listeners, previews pair an item with a time, and removal works by id, by item or for all
 * entries.
 */
package fm.qingting.common;

import fm.qingting.sdk.model.v6.OnDemandProgramInfo;
import fm.qingting.sdk.player.download.DownloadHelper;

/**
 * 缓存模块
 *
 */
public interface IQTCache {

	public void cache(OnDemandProgramInfo item, DownloadHelper.IOnDownloadListener listenter, DownloadHelper.IOnProgressListener iOnProsListener);

	public void cachePreview(OnDemandProgramInfo item, int previousTime);

	public void delete(String id);

	public void delete(OnDemandProgramInfo item);
	
	public void deletePreview(OnDemandProgramInfo item, int previousTime);

	public void clear();

}
