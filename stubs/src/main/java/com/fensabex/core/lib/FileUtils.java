// Stand-in of the workflow host: paths relative to the workflow and the age of files.
package com.fensabex.core.lib;

import com.fensabex.core.workflow.model.Workflow;

import java.io.File;

public final class FileUtils {

	private FileUtils() {
	}

	/**
	 * A relative path made absolute against the workflow's folder, the working directory; an
	 * absolute or empty path as it is.
	 */
	public static String checkPath(String _path, Workflow _workflow) {
		if (_path.isEmpty() || new File(_path).isAbsolute()) {
			return _path;
		}
		return new File(System.getProperty("user.dir"), _path).getPath();
	}

	public static boolean isOlderThan(File _file, long _ms) {
		return _file.lastModified() <= System.currentTimeMillis() - _ms;
	}

	/**
	 * Not empty and not modified within the last _ms milliseconds.
	 */
	public static boolean isEntirelyWritten(File _file, long _ms) {
		return _file.length() > 0 && isOlderThan(_file, _ms);
	}
}
