/*
 * Shared playback constants: a frame count as a string and a 2000-millisecond catch-up time.
 */
package com.belretra.viettelphone.playback;

public class Config {
	public static final String VIDEO_START_FRAME_COUNT = "45";	
	
	public static int CATCHUP_WORKAROUNDTIME = 2 * 1000;
}
