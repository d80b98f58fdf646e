// Stand-in of the workflow host: the base of a plug-in unit, whose annotated fields become its ports.
package com.fensabex.core.workflow.model;

import com.fensabex.core.workflow.model.port.AnyPort;
import com.fensabex.core.workflow.model.port.ArrayPort;
import com.fensabex.core.workflow.model.port.BooleanPort;
import com.fensabex.core.workflow.model.port.DoublePort;
import com.fensabex.core.workflow.model.port.IntegerPort;
import com.fensabex.core.workflow.model.port.LongPort;
import com.fensabex.core.workflow.model.port.StringPort;
import com.fensabex.core.workflow.model.port.StructurePort;
import com.fensabex.core.workflow.model.port.index.IndexPort;
import com.fensabex.core.workflow.model.port.param.AnyPortParam;
import com.fensabex.core.workflow.model.port.param.ArrayPortParam;
import com.fensabex.core.workflow.model.port.param.BooleanPortParam;
import com.fensabex.core.workflow.model.port.param.DoublePortParam;
import com.fensabex.core.workflow.model.port.param.IndexPortParam;
import com.fensabex.core.workflow.model.port.param.IntegerPortParam;
import com.fensabex.core.workflow.model.port.param.LongPortParam;
import com.fensabex.core.workflow.model.port.param.StringPortParam;
import com.fensabex.core.workflow.model.port.param.StructurePortParam;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Map;

public abstract class UnitPlugin extends Unit {

	private static final Map<Class<? extends Annotation>, Class<? extends Port<?>>> PORT_TYPES = Map.of(
			AnyPortParam.class, AnyPort.class, ArrayPortParam.class, ArrayPort.class, BooleanPortParam.class,
			BooleanPort.class, DoublePortParam.class, DoublePort.class, IndexPortParam.class, IndexPort.class,
			IntegerPortParam.class, IntegerPort.class, LongPortParam.class, LongPort.class, StringPortParam.class,
			StringPort.class, StructurePortParam.class, StructurePort.class);

	/**
	 * Kept as given; the units pass it without the stand-in giving it a meaning.
	 */
	private final int flags;

	public UnitPlugin() {
		this(0);
	}

	public UnitPlugin(int _flags) {
		flags = _flags;
	}

	public abstract UnitCategory[] getCategories();

	public static long PORT_UID(String _code) {
		return VariableType.varTypeFromFourCC(_code);
	}

	@Override
	protected void createPorts() {
		for (Class<?> type = getClass(); type != UnitPlugin.class; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				for (Annotation annotation : field.getAnnotations()) {
					Port<?> port = createPort(this, annotation);
					if (port != null) {
						if (isInput(annotation)) {
							addInput(port);
						} else {
							addOutput(port);
						}
						try {
							field.setAccessible(true);
							field.set(this, port);
						} catch (IllegalAccessException e) {
							throw new IllegalStateException(e);
						}
					}
				}
			}
		}
	}

	/**
	 * The port a *PortParam annotation describes, with its name, uid, default value and minimum;
	 * null for other annotations.
	 */
	public static Port<?> createPort(Unit _unit, Annotation _annotation) {
		Class<? extends Port<?>> type = PORT_TYPES.get(_annotation.annotationType());
		if (type == null) {
			return null;
		}
		try {
			Port<?> port = type.getConstructor(Unit.class, String.class, long.class).newInstance(_unit,
					attribute(_annotation, "name"), PORT_UID((String) attribute(_annotation, "uid")));
			if (attribute(_annotation, "minimum") != null) {
				((IntegerPort) port).setMinimum((Integer) attribute(_annotation, "minimum"));
			}
			if (attribute(_annotation, "value") != null) {
				port.setDefault(attribute(_annotation, "value"));
			}
			if (Boolean.TRUE.equals(attribute(_annotation, "isPassword"))) {
				((StringPort) port).setIsPassword(true);
			}
			return port;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static boolean isInput(Annotation _annotation) {
		return Boolean.TRUE.equals(attribute(_annotation, "isInput"));
	}

	private static Object attribute(Annotation _annotation, String _name) {
		try {
			return _annotation.annotationType().getMethod(_name).invoke(_annotation);
		} catch (NoSuchMethodException e) {
			return null;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
