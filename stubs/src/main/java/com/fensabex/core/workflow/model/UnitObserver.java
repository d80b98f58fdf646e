// Stand-in of the workflow host: is told when a unit changes, such as when it rebuilt its ports.
package com.fensabex.core.workflow.model;

public interface UnitObserver {
	enum ChangeType {
		PORTS_REBUILT
	}

	void unitChanged(Unit _unit, ChangeType _type, int _info);
}
