// Stand-in of the workflow host: a port holding a long whole number.
package com.fensabex.core.workflow.model.port;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;

public class LongPort extends Port<Long> {

	public LongPort(Unit _unit, String _name, long _uid) {
		super(_unit, _name, _uid, 0L);
	}

	@Override
	protected Long convert(Object _value) {
		return _value instanceof Number ? ((Number) _value).longValue() : Long.valueOf(String.valueOf(_value).trim());
	}
}
