/*
 * Implements QTCallback by writing one debug log entry, tagged QTAPI, that frames a response's
 * request type, API URL, detail result code and raw JSON between two rule lines.
 */
package fm.qingting.sdk;

import android.util.Log;

public class DefaultCallback implements QTCallback {

    @Override
    public void onQTCallback(QTResponse mQTResponse) {
        String message = "=================================================\n";
        message = message + "RequestType: " + mQTResponse.getRequest().getRequestType() + "\n";
        message = message + "URL: " + mQTResponse.getRequest().getApiURL() + "\n";
        message = message + "RESP_CODE: " + mQTResponse.getDetailResultCode();
        message = message + "RESPONSE: " + "\n" + mQTResponse.getJsonRaw();
        message = message + "\n=================================================";
        Log.d("QTAPI", message);
    }

}
