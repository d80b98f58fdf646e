// Stand-in of the workflow host: a port holding a value of any type.
package com.fensabex.core.workflow.model.port;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;

public class AnyPort extends Port<Object> {

	public AnyPort(Unit _unit, String _name, long _uid) {
		super(_unit, _name, _uid, null);
	}

	@Override
	protected Object convert(Object _value) {
		return _value;
	}
}
