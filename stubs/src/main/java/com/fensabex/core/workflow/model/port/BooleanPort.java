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
		return _value instanceof Boolean ? (Boolean) _value : Boolean.valueOf(String.valueOf(_value).trim());
	}
}
