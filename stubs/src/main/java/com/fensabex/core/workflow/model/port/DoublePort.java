// Stand-in of the workflow host: a port holding a floating-point number.
package com.fensabex.core.workflow.model.port;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;

public class DoublePort extends Port<Double> {

	public DoublePort(Unit _unit, String _name, long _uid) {
		super(_unit, _name, _uid, 0.0);
	}

	@Override
	protected Double convert(Object _value) {
		return _value instanceof Number ? ((Number) _value).doubleValue() : Double.valueOf(String.valueOf(_value).trim());
	}

	public void increment(double _step) {
		set(value + _step);
	}

	public void decrement(double _step) {
		set(value - _step);
	}
}
