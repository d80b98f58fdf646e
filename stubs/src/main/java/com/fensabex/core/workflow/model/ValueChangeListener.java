// Stand-in of the workflow host: the callback a port or a unit gets when a value changes.
package com.fensabex.core.workflow.model;

public interface ValueChangeListener {
	void valueChanged(Variable<?> _variable);
}
