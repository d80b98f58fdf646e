// Stand-in of the workflow host: type codes and uids made of four-letter codes.
package com.fensabex.core.workflow.model;

public final class VariableType {

	private VariableType() {
	}

	/**
	 * The characters of the code as the bytes of a number, first character highest: "abcd" gives
	 * 0x61626364.
	 */
	public static long varTypeFromFourCC(String _code) {
		long code = 0;
		for (char c : _code.toCharArray()) {
			code = (code << 8) | (c & 0xff);
		}
		return code;
	}
}
