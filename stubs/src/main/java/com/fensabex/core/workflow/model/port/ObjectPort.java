// Stand-in of the workflow host: a port holding an object of one type code; it connects only to a port of the same code.
package com.fensabex.core.workflow.model.port;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;

public class ObjectPort<T> extends Port<T> {

	private final long	type;
	private boolean		listenTo	= false;
	private boolean		disabled	= false;

	public ObjectPort(Unit _unit, long _type, String _name, long _uid) {
		super(_unit, _name, _uid, null);
		type = _type;
	}

	@Override
	public boolean accepts(Port<?> _source) {
		return _source instanceof ObjectPort && ((ObjectPort<?>) _source).type == type;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected T convert(Object _value) {
		return (T) _value;
	}

	public void setPortListenTo(boolean _listenTo) {
		listenTo = _listenTo;
	}

	public void setDisabled(boolean _disabled) {
		disabled = _disabled;
	}

	public boolean isDisabled() {
		return disabled;
	}
}
