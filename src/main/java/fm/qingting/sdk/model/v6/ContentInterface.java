/*
 * Declares the accessors a content item exposes: its identity, id, type and category, its
 * upper-level id, identity and list identity, and its display name and avatar URL.
 */
package fm.qingting.sdk.model.v6;

public interface ContentInterface {
	public String getIdentity();

	public String getUplevelId();

	public String getUplevelIdentity();

	public String getType();

	public String getId();

	public String getCategoryId();

	public String getDisplayName();

	public String getName();

	public String getDisplayAvatarUrl();

	public String getUplevelListIdentity();

}
