// Stand-in of the workflow host: a port holding a list, never null; typed values are comma-separated.
package com.fensabex.core.workflow.model.port;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class ArrayPort extends Port<ArrayList<Object>> {

	public ArrayPort(Unit _unit, String _name, long _uid) {
		super(_unit, _name, _uid, null);
	}

	@Override
	protected ArrayList<Object> initialValue() {
		return new ArrayList<>();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected ArrayList<Object> convert(Object _value) {
		if (_value == null) {
			return new ArrayList<>();
		} else if (_value instanceof ArrayList) {
			return (ArrayList<Object>) _value;
		} else if (_value instanceof Collection) {
			return new ArrayList<>((Collection<Object>) _value);
		} else if (_value instanceof String) {
			ArrayList<Object> items = new ArrayList<>();
			if (!((String) _value).isEmpty()) {
				items.addAll(Arrays.asList(((String) _value).split("\\s*,\\s*")));
			}
			return items;
		}
		ArrayList<Object> items = new ArrayList<>();
		items.add(_value);
		return items;
	}

	public int getElementCount() {
		return value.size();
	}

	public Object getElement(int _index) {
		return value.get(_index);
	}
}
