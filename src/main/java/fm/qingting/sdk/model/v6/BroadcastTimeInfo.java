/*
 * Serializable type that declares only its serialization version and no data.
 */
package fm.qingting.sdk.model.v6;

import java.io.Serializable;

public class BroadcastTimeInfo implements Serializable
{

    private static final long serialVersionUID = 1L;
}
