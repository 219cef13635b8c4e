/*
 * Abstract base whose subclasses fill their own fields from a JSON object.
 */
package fm.qingting.sdk.model.v6;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ingroup model
 */
public abstract class SearchInfo {

    public abstract void fromJson(JSONObject jsonObject) throws JSONException;
}
