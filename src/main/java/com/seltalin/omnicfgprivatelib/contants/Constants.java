/*
 * Holds process-wide tuning values as static fields: one fixed limit and, in Threshold, a set of
 * timing, length, retry and delay values. Callers may read a value directly and replace it through
 * its matching setter. Because most fields are public non-final statics, a setter call changes the
 * value seen by every later reader for the rest of the process. The setters do no range checks, so
 * zero or negative values are stored unchanged.
 */
package com.seltalin.omnicfgprivatelib.contants;

public class Constants {

    /**
     * Declared static final with a constant initializer, so, unlike the Threshold values, it
     * cannot change at runtime and is inlined into callers when they compile.
     */
    public static final int MAX_SEQ_NUM = 63;

    /**
     * Each value starts at its initializer and keeps whatever a setter last stored. No reset
     * exists, so a default comes back only by setting it again.
     */
    public static class Threshold {
        // ms, time to search devices
        public static int SEARCH_DEVICE_TIME = 20000;
        public static void setSearchDeviceTime(int time) {
            SEARCH_DEVICE_TIME = time;
        }

        public static int GET_DEVICE_IP_TIME = 30000;
        public static void setGetDeviceIpTime(int time) {
            GET_DEVICE_IP_TIME = time;
        }

        /**
         * Unlike most values here, this one has a getter as well as direct field access. Both read
         * the same field.
         */
        public static int TOTAL_APPLY_TIME = 120000;

        public static void setTotalApplyTime(int time) {
            TOTAL_APPLY_TIME = time;
        }
        public static int getTotalApplyTime(){return TOTAL_APPLY_TIME;}

        public static int SCREEN_OFF_TIMEOUT = 180000;
        public static void setScreenOffTimeout(int time) {
            SCREEN_OFF_TIMEOUT = time;
        }

        // byte
        public static int CMD_DATA_LENGTH = 18;

        /**
         * Stores the new byte length in CMD_DATA_LENGTH as given, with no check that it is
         * positive.
         */
        public static void setCmdDataLength(int length) {
            CMD_DATA_LENGTH = length;
        }

        // apply retry count
        public static int APPLY_RETRY_COUNT = 2;

        /**
         * The count is stored as given; a count of 0 is not rejected here.
         */
        public static void setApplyRetryCount(int count) {
            APPLY_RETRY_COUNT = count;
        }

        // min interval time, ms
        public static int PROBE_MIN_INTERVAL_TIME = 1000;

        public static void setProbeMinIntervalTime(int time) {
            PROBE_MIN_INTERVAL_TIME = time;
        }


        // min interval time, ms
        public static int APPLY_MIN_INTERVAL_TIME = 10000;

        public static void setApplyMinIntervalTime(int time) {
            APPLY_MIN_INTERVAL_TIME = time;
        }


        // probe device period, ms
        public static int PROBE_DEVICE_PERIOD = 2000;

        public static void setProbeDevicePeriod(int time) {
            PROBE_DEVICE_PERIOD = time;
        }


        // service discovery period, ms
        public static int SERVICE_DISCOVER_PERIOD = 1000;

        public static void setServiceDiscoverPeriod(int time) {
            SERVICE_DISCOVER_PERIOD = time;
        }


        // update timeout period, ms
        public static int UPDATE_TIMEOUT_PERIOD = 1000;

        public static void setUpdateTimeoutPeriod(int time) {
            UPDATE_TIMEOUT_PERIOD = time;
        }

        // ms, wait for device response
        public static int WAIT_DEVICE_RESPONSE = 120000;

        public static void setWaitDeviceResponse(int time) {
            WAIT_DEVICE_RESPONSE = time;
        }

        //AP ONLY MODE TIME OUT
        public static int CONNECT_ONLY_AP_MODE_TIME = 40000;

        public static void setConnectOnlyApModeTime(int time) {
            CONNECT_ONLY_AP_MODE_TIME = time;
        }
        public static int OBTAIN_IP_WAIT_TIME = 12000;

        public static void setObtainIpWaitTime(int time) {
            OBTAIN_IP_WAIT_TIME = time;
        }
        /**
         * Has no setter, but is public and non-final, so only a direct assignment can change it.
         */
        public static int SEARCH_LEAVE_SNIFFER_DEVICE_TIME = 5000;
        /**
         * The only private value in Threshold, so reads and writes go only through
         * getHybridDelayTime and setHybridDelayTime. It starts at 50.
         */
        private static int hybridDelayTime = 50;
        public static int getHybridDelayTime(){
            return hybridDelayTime;
        }
        public static void setHybridDelayTime(int delay){
            hybridDelayTime = delay;
        }
    }
}
