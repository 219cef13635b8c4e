/*
 * Keeps an ordered list of identity strings and a key-value map of extra data, each created on
 * first write. Reads on an untouched object return null, -1, 0 or false instead of failing. Its
 * own identity defaults to type#id, and each time the identity is set or derived an expiry time is
 * computed from the type. Upper-level and source identities store null as an empty string.
 */
package fm.qingting.sdk.model.v6;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/***
 * 用于记录identity列表
 * 
 */
public class ListInfo extends BaseInfo {

	private static final long serialVersionUID = 1L;

	/***
	 * 标记引用关系
	 */
	protected ArrayList<String> mRelationList;

	/***
	 * 扩展信息，可以通过key-value存储不同内容相关信息
	 */
	private HashMap<String, Object> mExtraData;

	private String mIdentity;

	private String mSourceIdentity;
	/**
	 * 上一级对象的identity
	 */
	private String mUplevelIdentity;

	/**
	 * Sets mExpiredTime to the current time plus a lifetime chosen by type. channel_ondemand,
	 * channel_live, category and activity get 86,400,000 ms, which is one day. program_ondemand
	 * and program_live get 604,800,000 ms, which is seven days. Any other type adds 0, so the
	 * expiry equals the current time.
	 */
	private void computeExpireTime() {
		String type = getType();
		long tmpExpiredTime = 0;
		if ("channel_ondemand".equals(type)
				|| "channel_live".equals(type) || "category".equals(type)
				|| "activity".equals(type)) {
			tmpExpiredTime = 1000 * 60 * 60 * 24;
		} else {
			if ("program_ondemand".equals(type) || "program_live".equals(type)) {
				tmpExpiredTime = 1000 * 60 * 60 * 24 * 7;
			}
		}
		mExpiredTime = tmpExpiredTime + System.currentTimeMillis();
	}

	public void add(int location, String value) {
		if (mRelationList == null) {
			mRelationList = new ArrayList<String>();
		}
		mRelationList.add(location, value);
	}

	public void add(String value) {
		if (mRelationList == null) {
			mRelationList = new ArrayList<String>();
		}
		mRelationList.add(value);
	}

	public void addFirst(String value) {
		if (mRelationList == null) {
			mRelationList = new ArrayList<String>();
		}
		// Removing first moves an existing value to the front instead of duplicating it, and only
		// the first occurrence is removed. For example, [b, a] with addFirst(a) becomes [a, b].
		mRelationList.remove(value);
		mRelationList.add(0, value);
	}

	public boolean contain(String object) {
		return mRelationList != null && mRelationList.indexOf(object) != -1;
	}

	public String get(int i) {
		if (mRelationList != null) {
			return mRelationList.get(i);
		} else {
			return null;
		}
	}

	public Object getExtraData(String key) {
		if (mExtraData != null) {
			return mExtraData.get(key);
		} else {
			return null;
		}
	}

	@Override
	public String getIdentity() {
		// A null or empty identity is rebuilt as type#id, so type channel_live with id 12 gives
		// channel_live#12. The expiry is recomputed only on that rebuild.
		if (mIdentity == null || mIdentity.equalsIgnoreCase("")) {
			mIdentity = getType() + "#" + getId();
			computeExpireTime();
		}
		return mIdentity;
	}

	public String getListType() {
		return "LIST" + "#" + getType();
	}

	public ArrayList<String> getRelationList() {
		return mRelationList;
	}

	public String getSourceIdentity() {
		return mSourceIdentity;
	}

	@Override
	public String getUplevelIdentity() {
		return mUplevelIdentity;
	}

	@Override
	public String getUplevelType() {
		return "";
	}

	public int indexOf(String object) {
		if (mRelationList != null) {
			return mRelationList.indexOf(object);
		}
		return -1;
	}

	/**
	 * Stores the given list reference itself, so later add and remove calls change the caller's
	 * list.
	 */
	public void overrideRelationList(ArrayList<String> value) {
		mRelationList = value;
	}

	public void putExtraData(String key, Object value) {
		if (mExtraData == null) {
			mExtraData = new HashMap<String, Object>();
		}
		mExtraData.put(key, value);
	}

	public boolean remove(String object) {
		if (mRelationList != null) {
			return mRelationList.remove(object);
		} else {
			return false;
		}
	}

	public boolean removeAll(Collection<?> collection) {
		if (mRelationList != null) {
			return mRelationList.removeAll(collection);
		} else {
			return false;
		}
	}

	public void setIdentity(String mIdentity) {
		this.mIdentity = mIdentity;
		computeExpireTime();
	}

	public void setSourceIdentify(String value) {
		String tmpValue;
		if (value != null) {
			tmpValue = value;
		} else {
			tmpValue = "";
		}
		mSourceIdentity = tmpValue;
	}

	public void setUplevelIdentity(String value) {
		String tmpValue;
		if (value != null) {
			tmpValue = value;
		} else {
			tmpValue = "";
		}
		mUplevelIdentity = tmpValue;

	}

	public int size() {
		if (mRelationList != null) {
			return mRelationList.size();
		} else {
			return 0;
		}
	}
}
