// Stand-in of the workflow host: a port holding text, never null.
package com.fensabex.core.workflow.model.port;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;

public class StringPort extends Port<String> {

	/**
	 * Kept as given; the shell shows a password like any other text.
	 */
	private boolean password = false;

	public StringPort(Unit _unit, String _name, long _uid) {
		super(_unit, _name, _uid, "");
	}

	@Override
	protected String convert(Object _value) {
		return _value == null ? "" : String.valueOf(_value);
	}

	public boolean isEmpty() {
		return value == null || value.isEmpty();
	}

	public void setIsPassword(boolean _password) {
		password = _password;
	}
}
