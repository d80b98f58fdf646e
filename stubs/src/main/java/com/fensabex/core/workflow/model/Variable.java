// Stand-in of the workflow host: a named value with its default, its listener and its conversions.
package com.fensabex.core.workflow.model;

import java.util.ArrayList;
import java.util.Objects;

public abstract class Variable<T> {

	private final String		name;
	protected T					defaultValue;
	protected T					value;
	private boolean				forceBroadcast	= false;
	private boolean				noReset			= false;
	ValueChangeListener			listener;

	protected Variable(String _name, T _default) {
		name = _name;
		defaultValue = _default;
		value = initialValue();
	}

	/**
	 * Turns any value (a string typed by the user, a value of a connected port) into this
	 * variable's type.
	 */
	protected abstract T convert(Object _value);

	/**
	 * The value a reset puts back; ports holding a list or a structure give a fresh one.
	 */
	protected T initialValue() {
		return defaultValue;
	}

	public void setDefault(Object _value) {
		defaultValue = convert(_value);
		value = initialValue();
	}

	public String getName() {
		return name;
	}

	public T get() {
		return value;
	}

	public T getValue() {
		return value;
	}

	public void set(T _value) {
		T old = value;
		value = _value;
		if (forceBroadcast || !Objects.equals(old, _value)) {
			broadcastValueChange();
		}
	}

	public void setValue(T _value) {
		set(_value);
	}

	public void takeValue(Object _value) {
		set(convert(_value));
	}

	/**
	 * Takes the value and tells the listener even when it holds that very value (a list changed in
	 * place).
	 */
	void receive(Object _value) {
		boolean force = forceBroadcast;
		forceBroadcast = true;
		try {
			takeValue(_value);
		} finally {
			forceBroadcast = force;
		}
	}

	public void setValueFrom(Variable<?> _variable) {
		takeValue(_variable.getValue());
	}

	public void setStringValue(String _value) {
		takeValue(_value);
	}

	public String getStringValue() {
		return value == null ? "" : value.toString();
	}

	public int getIntValue() {
		return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(getStringValue().trim());
	}

	public void setDoubleValue(double _value) {
		takeValue(_value);
	}

	public void setArrayValue(ArrayList<Object> _value) {
		takeValue(_value);
	}

	public void reset() {
		set(initialValue());
	}

	public void safeReset() {
		reset();
	}

	public void setForceBroadcast(boolean _force) {
		forceBroadcast = _force;
	}

	public void setNoReset(boolean _noReset) {
		noReset = _noReset;
	}

	public boolean isNoReset() {
		return noReset;
	}

	/**
	 * Tells the listener about the current value, whether or not it changed.
	 */
	public void broadcastValueChange() {
		if (listener != null) {
			listener.valueChanged(this);
		}
	}
}
