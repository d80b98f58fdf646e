// Stand-in of the workflow host: a port holding a whole number, never below its minimum.
package com.fensabex.core.workflow.model.port;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;

public class IntegerPort extends Port<Integer> {

	private int minimum = Integer.MIN_VALUE;

	public IntegerPort(Unit _unit, String _name, long _uid) {
		super(_unit, _name, _uid, 0);
	}

	public void setMinimum(int _minimum) {
		minimum = _minimum;
	}

	@Override
	public void set(Integer _value) {
		super.set(Math.max(_value, minimum));
	}

	@Override
	protected Integer convert(Object _value) {
		return _value instanceof Number ? ((Number) _value).intValue() : Integer.valueOf(String.valueOf(_value).trim());
	}

	public void increment(int _step) {
		set(value + _step);
	}
}
