// Stand-in of the workflow host: a port holding an index into its list of items; typed values may name the item.
package com.fensabex.core.workflow.model.port.index;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;

import java.util.Arrays;

public class IndexPort extends Port<Integer> {

	private String[] items = {};

	public IndexPort(Unit _unit, String _name, long _uid) {
		super(_unit, _name, _uid, 0);
	}

	public void setItems(String[] _items) {
		items = _items;
	}

	@Override
	protected Integer convert(Object _value) {
		if (_value instanceof Number) {
			return ((Number) _value).intValue();
		}
		int index = Arrays.asList(items).indexOf(String.valueOf(_value).trim());
		return index >= 0 ? index : Integer.valueOf(String.valueOf(_value).trim());
	}
}
