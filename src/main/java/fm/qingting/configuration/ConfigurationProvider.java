/*
 * Abstract contract for supplying configuration from outside: subclasses return global or
 * per-integration settings as lists of strings, and save single key/value updates with a boolean
 * result.
 */
package fm.qingting.configuration;

import android.content.Context;

import java.util.List;

/**
 * 便于接入方自己实现定制化的配置信息加载模块
 */
public abstract class ConfigurationProvider {
	public abstract List<String> loadChannelConfs(Context context, String intergrationID);

	public abstract List<String> loadGlobalConfs(Context context);

	public abstract boolean updateConf(Context context, String key,
			String value);
}
