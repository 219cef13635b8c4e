/*
 * Callbacks for the steps of a device configuration, mostly as success and failure pairs, with
 * probed devices passed as lists of OmniCfgReceiver.
 */
package com.seltalin.omnicfgprivatelib.interfaces;

import com.seltalin.omnicfgprivatelib.utils.OmniCfgReceiver;

import java.util.ArrayList;

/**
 * What OmniCfgSender reports back to the screen that runs a configuration.
 */
public interface IWifiSenderCallback {

    void onGetProbeInfoSuccess(ArrayList<OmniCfgReceiver> receivers);

    void onGetProbeInfoFailed();

    void onUpdateProbeInfo(ArrayList<OmniCfgReceiver> receivers);

    void onSetNonceSuccess(int nonceType, boolean needAuthPass);

    void onSetDevicePassSuccess();

    void onAuthDevicePassSuccess();

    void onAuthDevicePassFailed(boolean result);

    void onSetChangePassSuccess();

    void onChangeDevicePassSuccess();

    void onChangeDevicePassFailed();

    void onSetWifiInfoSuccess();

    void onApplyWifiConfigSuccess();

    void onApplyWifiConfigFailed();

    void onGetDeviceStatusSuccess(String status);

    void onGetDeviceStatusFailed();

    void onGetDeviceAddressSuccess(String address);

    void onGetDeviceAddressFailed();

    /**
     * Gets a numeric code and a MAC string rather than a message text.
     */
    void onShowApplyFailMessage(int code, String mac);

    /**
     * Reports one device by its receiver, while the all-devices outcomes carry no receiver and
     * only an error text on failure.
     */
    void onConfigDeviceSuccess(OmniCfgReceiver receiver);

    void onConfigAllDevicesSuccess();

    void onConfigAllDevicesFailed(String errorMsg);

    void onConfigInDirectModeSuccess();

    void onConfigInDirectModeFailed(String errorMsg);
}
