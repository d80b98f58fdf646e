// Stand-in of the workflow host: where ffmpeg is.
package com.fensabex.core.lib;

import com.fensabex.core.workflow.model.Unit;

public final class FFmpegUtils {

	private FFmpegUtils() {
	}

	/**
	 * The ffmpeg.path setting, else ffmpeg as found on the PATH.
	 */
	public static String getFFmpegExecutablePath(Unit _unit) {
		return System.getProperty("ffmpeg.path", "ffmpeg");
	}
}
