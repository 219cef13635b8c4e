/*
 * Snaps a volume position from 0 to 100 to the upper bound of the step it falls in, testing the
 * thresholds from the bottom up; for example 45 passes 40 and stops at 46.
 */
package com.quavidex.wifiaudio.utils;

public class VolUtil {
    
    public static int getLevel(int curPos) {
        
        int level = 0;
        // Zero, negative values and 1 to 3 all map to 0, and any value above 100 matches no branch
        // and also returns the initial 0.
        if (curPos <= 0) {
            level = 0;
        } else if (curPos <= 3) {
            level = 0;
        } else if (curPos <= 6) {
            level = 6;
        } else if (curPos <= 13) {
            level = 13;
        } else if (curPos <= 20) {
            level = 20;
        } else if (curPos <= 26) {
            level = 26;
        } else if (curPos <= 33) {
            level = 33;
        } else if (curPos <= 40) {
            level = 40;
        } else if (curPos <= 46) {
            level = 46;
        } else if (curPos <= 53) {
            level = 53;
        } else if (curPos <= 60) {
            level = 60;
        } else if (curPos <= 67) {
            level = 67;
        } else if (curPos <= 73) {
            level = 73;
        } else if (curPos <= 80) {
            level = 80;
        } else if (curPos <= 87) {
            level = 87;
        } else if (curPos <= 93) {
            level = 93;
        } else if (curPos <= 100) {
            level = 100;
        }
        
        return level;
    }
    
}
