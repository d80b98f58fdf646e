// Stand-in of the workflow host: an ordered set of named members.
package com.fensabex.core.workflow.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class Structure {

	private final Map<String, Object> members = new LinkedHashMap<>();

	public void addMember(String _key, Object _value) {
		members.put(_key, _value);
	}

	public int size() {
		return members.size();
	}

	public String getKeyAtIndex(int _index) {
		return new ArrayList<>(members.keySet()).get(_index);
	}

	public Object getMemberAtIndex(int _index) {
		return new ArrayList<>(members.values()).get(_index);
	}

	@Override
	public boolean equals(Object _other) {
		return _other instanceof Structure && members.equals(((Structure) _other).members);
	}

	@Override
	public int hashCode() {
		return members.hashCode();
	}

	@Override
	public String toString() {
		return members.toString();
	}
}
