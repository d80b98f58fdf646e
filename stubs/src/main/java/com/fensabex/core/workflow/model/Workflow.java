// Stand-in of the workflow host: holds the units, connects their ports, starts, stops and runs them.
package com.fensabex.core.workflow.model;

import com.fensabex.core.app.events.OnCoreDialogRequestEvent.DialogResult;
import com.fensabex.core.workflow.model.port.TriggerPort;
import com.fensabex.core.workflow.model.unit.exposing.ExposedFunctionUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class Workflow {

	private final List<Unit>				units		= new ArrayList<>();
	private boolean							executing	= false;
	private Function<String, DialogResult>	userAnswer	= _question -> DialogResult.YES;

	public <T extends Unit> T addUnit(T _unit) {
		units.add(_unit);
		_unit.init(this);
		return _unit;
	}

	public <T extends UnitPlugin> T createUnit(Class<T> _type) throws ReflectiveOperationException {
		return addUnit(_type.getDeclaredConstructor().newInstance());
	}

	/**
	 * A unit that calls the exposed function (given by uid or name) of another unit when it runs.
	 */
	public ExposedFunctionUnit createFunctionCaller(Unit _owner, String _function) {
		return addUnit(new ExposedFunctionUnit(_owner, _function));
	}

	/**
	 * Connects an output (value or trigger) to an input that accepts it.
	 */
	public void connect(Port<?> _output, Port<?> _input) {
		if (_output.input || !_input.input) {
			throw new IllegalArgumentException("connect an output to an input");
		}
		if (!_input.accepts(_output)) {
			throw new IllegalArgumentException(_output.getName() + " cannot be connected to " + _input.getName());
		}
		_output.connections.add(_input);
		_input.connections.add(_output);
	}

	/**
	 * Puts outputs back to their defaults, unless marked no-reset, then starts up every unit.
	 */
	public void start() {
		executing = true;
		for (Unit unit : new ArrayList<>(units)) {
			for (Port<?> port : new ArrayList<>(unit.getOutputPorts())) {
				if (!port.isNoReset()) {
					port.reset();
				}
			}
		}
		for (Unit unit : new ArrayList<>(units)) {
			unit.startedUp = unit.startUp(this, 0);
		}
	}

	public void stop() {
		for (Unit unit : new ArrayList<>(units)) {
			unit.shutDown(this);
			unit.startedUp = false;
		}
		executing = false;
	}

	public boolean isExecuting() {
		return executing;
	}

	/**
	 * Runs the unit, then every unit whose input trigger is connected to the trigger it chose.
	 * Returns that trigger, or null when it chose none.
	 */
	public TriggerPort doExecute(Unit _unit) {
		_unit.executingThread = Thread.currentThread();
		try {
			_unit.execute(this);
		} finally {
			_unit.executingThread = null;
		}
		_unit.changedInputs.clear();
		TriggerPort chosen = _unit.chosenTrigger;
		_unit.chosenTrigger = null;
		if (chosen != null) {
			for (Port<?> next : new ArrayList<>(chosen.getConnections())) {
				doExecute(next.getUnit());
			}
		}
		return chosen;
	}

	public TriggerPort executeUnit(TriggerPort _trigger) {
		return doExecute(_trigger.getUnit());
	}

	/**
	 * Sets who answers a unit's question; without one every answer is YES.
	 */
	public void setUserAnswer(Function<String, DialogResult> _answer) {
		userAnswer = _answer;
	}

	DialogResult askUser(String _question) {
		return userAnswer.apply(_question);
	}
}
