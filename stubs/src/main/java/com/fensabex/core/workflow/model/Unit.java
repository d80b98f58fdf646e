// Stand-in of the workflow host: a unit with its ports, its triggers and its link to the workflow.
package com.fensabex.core.workflow.model;

import com.fensabex.core.app.events.IDialogCallback;
import com.fensabex.core.lib.Logging;
import com.fensabex.core.workflow.model.port.TriggerPort;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class Unit {

	private Workflow					workflow;
	private final List<Port<?>>			inputs			= new ArrayList<>();
	private final List<Port<?>>			outputs			= new ArrayList<>();
	private final List<Port<?>>			triggers		= new ArrayList<>();
	private final List<UnitObserver>	observers		= new ArrayList<>();
	private ValueChangeListener			inputListener;
	final Set<Port<?>>					changedInputs	= new HashSet<>();
	TriggerPort							inputTrigger;
	TriggerPort							outputTrigger;
	TriggerPort							failTrigger;
	/**
	 * The trigger the workflow follows after the next run; the last choice wins.
	 */
	TriggerPort							chosenTrigger;
	boolean								startedUp;
	/**
	 * The thread running the unit's execute; what it changes on the unit's inputs meanwhile is
	 * not marked changed.
	 */
	Thread								executingThread;

	public abstract void execute(Workflow _workflow);

	/**
	 * Builds the unit's own ports; called once, after the triggers and before setupPorts.
	 */
	protected void createPorts() {
	}

	protected void setupPorts() {
	}

	final void init(Workflow _workflow) {
		workflow = _workflow;
		UnitPluginImpl impl = getClass().getAnnotation(UnitPluginImpl.class);
		triggers.add(inputTrigger = new TriggerPort(this, impl.defaultInputTriggerName(), VariableType.varTypeFromFourCC(impl.defaultInputTriggerUid())));
		((Port<?>) inputTrigger).input = true;
		triggers.add(outputTrigger = new TriggerPort(this, impl.defaultOutputTriggerName(), VariableType.varTypeFromFourCC(impl.defaultOutputTriggerUid())));
		triggers.add(failTrigger = new TriggerPort(this, impl.defaultFailTriggerName(), VariableType.varTypeFromFourCC(impl.defaultFailTriggerUid())));
		createPorts();
		setupPorts();
	}

	public String getName() {
		return getClass().getAnnotation(UnitPluginImpl.class).name();
	}

	public Workflow getWorkflow() {
		return workflow;
	}

	public boolean startUp(Workflow _workflow, long _delay) {
		return true;
	}

	public boolean shutDown(Workflow _workflow) {
		return true;
	}

	public boolean isStartedUp() {
		return startedUp;
	}

	// ports

	public void addInput(Port<?> _port) {
		_port.input = true;
		inputs.add(_port);
	}

	public void addDynamicInput(Port<?> _port) {
		addInput(_port);
	}

	public void addOutput(Port<?> _port) {
		_port.input = false;
		outputs.add(_port);
	}

	/**
	 * Adds each port that is not already an output of this unit.
	 */
	public void addOutputPortVector(Collection<Port<?>> _ports) {
		for (Port<?> port : _ports) {
			if (!outputs.contains(port)) {
				addOutput(port);
			}
		}
	}

	public void removeInput(Port<?> _port) {
		inputs.remove(_port);
		_port.disconnect();
	}

	public void removeOutput(Port<?> _port) {
		outputs.remove(_port);
		_port.disconnect();
	}

	public List<Port<?>> getInputPorts() {
		return inputs;
	}

	public List<Port<?>> getOutputPorts() {
		return outputs;
	}

	public List<Port<?>> getTriggerPorts() {
		return triggers;
	}

	/**
	 * The port (input, output or trigger) whose uid is made of the given four-letter code.
	 */
	public Port<?> getPortWithId(String _uid) {
		long uid = VariableType.varTypeFromFourCC(_uid);
		for (List<Port<?>> ports : List.of(inputs, outputs, triggers)) {
			for (Port<?> port : ports) {
				if (port.getUid() == uid) {
					return port;
				}
			}
		}
		return null;
	}

	public Port<?> findNamedPort(Collection<Port<?>> _ports, String _name) {
		for (Port<?> port : _ports) {
			if (port.getName().equals(_name)) {
				return port;
			}
		}
		return null;
	}

	// values

	public void setValueChangeListener(Variable<?> _variable, ValueChangeListener _listener) {
		_variable.listener = _listener;
	}

	public void setInputValueChangeListener(ValueChangeListener _listener) {
		inputListener = _listener;
	}

	void inputChanged(Port<?> _port) {
		if (inputListener != null) {
			inputListener.valueChanged(_port);
		}
	}

	/**
	 * True when the input changed since the end of this unit's last run.
	 */
	public boolean isInputPortChanged(Port<?> _port) {
		return changedInputs.contains(_port);
	}

	// triggers

	public void setDefaultOutputTrigger() {
		chosenTrigger = outputTrigger;
	}

	public void setDefaultFailTrigger() {
		chosenTrigger = failTrigger;
	}

	public void setDefaultTrigger(boolean _ok) {
		chosenTrigger = _ok ? outputTrigger : failTrigger;
	}

	public TriggerPort getConnctedDefaultOutputTrigger() {
		return outputTrigger.getConnections().isEmpty() ? null : (TriggerPort) outputTrigger.getConnections().get(0);
	}

	// user and observers

	public void requestDefaultInputWarning(IDialogCallback _callback) {
		_callback.dialogCallback(workflow.askUser(getName() + ": this value may be very large. Apply it?"));
	}

	public void addObserver(UnitObserver _observer) {
		observers.add(_observer);
	}

	public void broadcastChange(UnitObserver.ChangeType _type, int _info) {
		for (UnitObserver observer : observers) {
			observer.unitChanged(this, _type, _info);
		}
	}

	// logging

	public void error(String _message) {
		Logging.error(getName() + ": " + _message);
	}

	public void fatal(String _message) {
		Logging.error(getName() + ": " + _message);
	}

	public void info(String _message) {
		Logging.info(getName() + ": " + _message);
	}

	public void debug(String _message) {
		Logging.info(getName() + ": " + _message);
	}
}
