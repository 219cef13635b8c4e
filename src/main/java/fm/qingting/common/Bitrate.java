/*
 * Integer bitrate constants: LOW, MED and HIGH numbered 0 to 2, plus DEFAULT.
 */
package fm.qingting.common;

/**
 * 码率
 *
 */
public class Bitrate {

	public static final int LOW = 0;

	public static final int MED = 1;

	public static final int HIGH = 2;

	public static final int DEFAULT = 1000;

}
