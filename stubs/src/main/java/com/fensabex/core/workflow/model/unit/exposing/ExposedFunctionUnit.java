// Stand-in of the workflow host: the caller unit of an exposed function; running it calls the function.
package com.fensabex.core.workflow.model.unit.exposing;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.UnitPlugin;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Workflow;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@UnitPluginImpl(uid = 0, name = "Function")
public class ExposedFunctionUnit extends Unit {

	private final Unit				owner;
	private final Method			method;
	private final List<Port<?>>		parameters	= new ArrayList<>();

	public ExposedFunctionUnit(Unit _owner, String _function) {
		owner = _owner;
		method = findFunction(_owner, _function);
		if (method == null) {
			throw new IllegalArgumentException(_owner.getName() + " has no function " + _function);
		}
	}

	/**
	 * The method exposed under the given uid or name, or null.
	 */
	private static Method findFunction(Unit _owner, String _function) {
		for (Method candidate : _owner.getClass().getMethods()) {
			ExposedUnitFunction function = candidate.getAnnotation(ExposedUnitFunction.class);
			if (function != null && (function.uid().equals(_function) || function.name().equals(_function))) {
				return candidate;
			}
		}
		return null;
	}

	@Override
	public String getName() {
		return owner.getName() + ": " + method.getAnnotation(ExposedUnitFunction.class).name();
	}

	/**
	 * Outputs from the method's port annotations, inputs from those of its parameters after the
	 * first, which is this caller.
	 */
	@Override
	protected void createPorts() {
		for (Annotation annotation : method.getAnnotations()) {
			Port<?> port = UnitPlugin.createPort(this, annotation);
			if (port != null) {
				addOutput(port);
			}
		}
		Annotation[][] annotations = method.getParameterAnnotations();
		for (int i = 1; i < annotations.length; i++) {
			for (Annotation annotation : annotations[i]) {
				Port<?> port = UnitPlugin.createPort(this, annotation);
				if (port != null) {
					addInput(port);
					parameters.add(port);
				}
			}
		}
	}

	@Override
	public void execute(Workflow _workflow) {
		Object[] arguments = new Object[parameters.size() + 1];
		arguments[0] = this;
		for (int i = 0; i < parameters.size(); i++) {
			arguments[i + 1] = parameters.get(i).getValue();
		}
		try {
			method.invoke(owner, arguments);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
