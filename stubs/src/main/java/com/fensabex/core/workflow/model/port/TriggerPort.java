// Stand-in of the workflow host: a trigger; an output trigger runs the units whose input triggers are connected to it.
package com.fensabex.core.workflow.model.port;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;

public class TriggerPort extends Port<Object> {

	public TriggerPort(Unit _unit, String _name, long _uid) {
		super(_unit, _name, _uid, null);
	}

	@Override
	public boolean accepts(Port<?> _source) {
		return _source instanceof TriggerPort;
	}

	@Override
	protected Object convert(Object _value) {
		return _value;
	}
}
