// Stand-in of the workflow host: a value of a unit, an input or an output, with its connections.
package com.fensabex.core.workflow.model;

import com.fensabex.core.workflow.model.port.ObjectPort;
import com.fensabex.core.workflow.model.port.TriggerPort;

import java.util.ArrayList;
import java.util.List;

public abstract class Port<T> extends Variable<T> {

	private final Unit				unit;
	private final long				uid;
	boolean							input;
	final List<Port<?>>				connections	= new ArrayList<>();

	protected Port(Unit _unit, String _name, long _uid, T _default) {
		super(_name, _default);
		unit = _unit;
		uid = _uid;
	}

	public Unit getUnit() {
		return unit;
	}

	public long getUid() {
		return uid;
	}

	/**
	 * The four-letter code the uid was made of, or the number where it was not made of one.
	 */
	public String getUidString() {
		StringBuilder code = new StringBuilder();
		for (long rest = uid; rest != 0; rest >>>= 8) {
			char c = (char) (rest & 0xff);
			if (c < 0x20 || c > 0x7e || code.length() == 4) {
				return Long.toString(uid);
			}
			code.insert(0, c);
		}
		return code.length() == 0 ? Long.toString(uid) : code.toString();
	}

	public boolean isInput() {
		return input;
	}

	public List<Port<?>> getConnections() {
		return connections;
	}

	/**
	 * Whether an output may be connected to this input: value ports take any value port, an object
	 * port one of its own type code, a trigger another trigger.
	 */
	public boolean accepts(Port<?> _source) {
		return !(_source instanceof TriggerPort) && !(_source instanceof ObjectPort);
	}

	void disconnect() {
		for (Port<?> other : connections) {
			other.connections.remove(this);
		}
		connections.clear();
	}

	@Override
	public void broadcastValueChange() {
		if (input && unit.executingThread != Thread.currentThread()) {
			unit.changedInputs.add(this);
		}
		super.broadcastValueChange();
		if (input) {
			unit.inputChanged(this);
		} else {
			for (Port<?> target : new ArrayList<>(connections)) {
				target.receive(value);
			}
		}
	}
}
