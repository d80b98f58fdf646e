// Stand-in of the workflow host: the log, written to stderr and indented two spaces a level.
package com.fensabex.core.lib;

public final class Logging {

	private static int indent = 0;

	private Logging() {
	}

	public static void error(String _message) {
		log("ERROR", _message);
	}

	public static void info(String _message) {
		log("INFO", _message);
	}

	public static void logException(Throwable _exception) {
		log("ERROR", _exception.toString());
	}

	public static synchronized void incTraceIndent() {
		indent++;
	}

	public static synchronized void decTraceIndent() {
		indent = Math.max(0, indent - 1);
	}

	public static synchronized void resetTraceIndent() {
		indent = 0;
	}

	private static synchronized void log(String _level, String _message) {
		System.err.println("  ".repeat(indent) + _level + " " + _message);
	}
}
