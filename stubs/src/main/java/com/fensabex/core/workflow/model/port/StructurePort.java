// Stand-in of the workflow host: a port holding a structure; typed values are comma-separated key=value pairs.
package com.fensabex.core.workflow.model.port;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Structure;
import com.fensabex.core.workflow.model.Unit;

public class StructurePort extends Port<Structure> {

	public StructurePort(Unit _unit, String _name, long _uid) {
		super(_unit, _name, _uid, null);
	}

	@Override
	protected Structure initialValue() {
		return new Structure();
	}

	@Override
	protected Structure convert(Object _value) {
		if (_value instanceof Structure) {
			return (Structure) _value;
		}
		Structure structure = new Structure();
		if (_value != null && !String.valueOf(_value).isEmpty()) {
			for (String pair : String.valueOf(_value).split("\\s*,\\s*")) {
				String[] keyValue = pair.split("=", 2);
				structure.addMember(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
			}
		}
		return structure;
	}

	public int size() {
		return value.size();
	}

	/**
	 * Adds to the structure held and tells the listeners and connected inputs.
	 */
	public void addMember(String _key, Object _value) {
		value.addMember(_key, _value);
		broadcastValueChange();
	}
}
