// Stand-in of the workflow host: a port holding true or false.
package com.fensabex.core.workflow.model.port;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;

public class BooleanPort extends Port<Boolean> {

	public BooleanPort(Unit _unit, String _name, long _uid) {
		super(_unit, _name, _uid, false);
	}

	@Override
	protected Boolean convert(Object _value) {
		return Boolean.valueOf(_value instanceof Boolean ? (Boolean) _value : Boolean.parseBoolean(String.valueOf(_value).trim()));
	}

	/**
	 * Keeps only Boolean.TRUE or Boolean.FALSE, so that units may compare values with ==.
	 */
	@Override
	public void set(Boolean _value) {
		super.set(_value == null ? null : Boolean.valueOf(_value));
	}
}
