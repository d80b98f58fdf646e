// Stand-in of the workflow host: the command shell that creates, sets, connects and runs units from typed lines.
package com.fensabex.core.app;

import com.fensabex.core.app.events.OnCoreDialogRequestEvent.DialogResult;
import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.UnitObserver;
import com.fensabex.core.workflow.model.UnitPlugin;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.TriggerPort;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Commands: unit NAME CLASS (or NAME UNIT.FUNCTION for a caller unit), set NAME.PORT VALUE, connect
 * A.PORT B.PORT, start, stop, run NAME, call NAME FUNCTION [PARAM=VALUE ...], print NAME; # starts
 * a comment. Each runs on the Swing event thread.
 */
public class Shell {

	private final Workflow			workflow	= new Workflow();
	private final Map<String, Unit>	units		= new LinkedHashMap<>();
	private final BufferedReader	in;
	private final PrintStream		out;

	private record PortRef(Port<?> port, String rest) {
	}

	public Shell(BufferedReader _in, PrintStream _out) {
		in = _in;
		out = _out;
		workflow.setUserAnswer(_question -> {
			out.println(_question + " (yes/no)");
			String answer = readLine();
			return answer != null && answer.trim().toLowerCase().startsWith("y") ? DialogResult.YES : DialogResult.NO;
		});
	}

	public static void main(String[] _args) throws Exception {
		BufferedReader reader = new BufferedReader(_args.length > 0 ? new FileReader(_args[0]) : new InputStreamReader(System.in));
		new Shell(reader, System.out).run(_args.length > 0 || System.console() == null);
	}

	/**
	 * Runs every line until the input ends, echoing each command when the input is not typed.
	 */
	public void run(boolean _echo) throws Exception {
		String line;
		while ((line = readLine()) != null) {
			String command = line.trim();
			if (command.isEmpty() || command.startsWith("#")) {
				continue;
			}
			if (_echo) {
				out.println("> " + command);
			}
			SwingUtilities.invokeAndWait(() -> {
				try {
					execute(command);
				} catch (Exception e) {
					Throwable cause = e;
					while ((cause instanceof InvocationTargetException || cause instanceof IllegalStateException) && cause.getCause() != null) {
						cause = cause.getCause();
					}
					out.println("error: " + cause);
				}
			});
		}
		SwingUtilities.invokeAndWait(() -> {
			if (workflow.isExecuting()) {
				workflow.stop();
			}
		});
	}

	private String readLine() {
		try {
			return in.readLine();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private void execute(String _command) throws Exception {
		String[] words = _command.split("\\s+", 2);
		String rest = words.length > 1 ? words[1] : "";
		switch (words[0]) {
			case "unit":
				createUnit(rest.trim().split("\\s+"));
				break;
			case "set":
				PortRef target = port(rest);
				target.port().setStringValue(target.rest());
				out.println(target.port().getName() + " = " + target.port().getStringValue());
				break;
			case "connect":
				PortRef from = port(rest);
				PortRef to = port(from.rest());
				workflow.connect(from.port(), to.port());
				out.println("connected " + rest);
				break;
			case "start":
				workflow.start();
				out.println("started");
				break;
			case "stop":
				workflow.stop();
				out.println("stopped");
				break;
			case "run":
				out.println(fired(rest.trim(), workflow.doExecute(unit(rest))));
				break;
			case "call":
				call(rest.trim().split("\\s+"));
				break;
			case "print":
				print(rest.trim(), unit(rest));
				break;
			default:
				throw new IllegalArgumentException("unknown command " + words[0]);
		}
	}

	private void createUnit(String[] _words) throws ReflectiveOperationException {
		if (_words.length != 2) {
			throw new IllegalArgumentException("unit NAME CLASS");
		}
		String name = _words[0];
		if (units.containsKey(name) || name.contains(".")) {
			throw new IllegalArgumentException("unit name " + name + " is taken or has a dot");
		}
		int dot = _words[1].indexOf('.');
		Unit unit;
		if (dot > 0 && units.containsKey(_words[1].substring(0, dot))) {
			unit = workflow.createFunctionCaller(units.get(_words[1].substring(0, dot)), _words[1].substring(dot + 1));
		} else {
			unit = workflow.createUnit(Class.forName(_words[1]).asSubclass(UnitPlugin.class));
		}
		unit.addObserver((_unit, _type, _info) -> {
			if (_type == UnitObserver.ChangeType.PORTS_REBUILT) {
				out.println(name + ": ports rebuilt");
			}
		});
		units.put(name, unit);
		out.println(name + ": " + unit.getName());
	}

	private void call(String[] _words) {
		if (_words.length < 2) {
			throw new IllegalArgumentException("call NAME FUNCTION [PARAM=VALUE ...]");
		}
		Unit caller = workflow.createFunctionCaller(unit(_words[0]), _words[1]);
		// A word PARAM=VALUE whose PARAM is an input starts a value; other words continue it.
		Port<?> parameter = null;
		Map<Port<?>, String> values = new LinkedHashMap<>();
		for (int i = 2; i < _words.length; i++) {
			int equals = _words[i].indexOf('=');
			Port<?> named = equals > 0 ? find(caller.getInputPorts(), _words[i].substring(0, equals)) : null;
			if (named != null) {
				values.put(parameter = named, _words[i].substring(equals + 1));
			} else if (parameter != null) {
				values.put(parameter, values.get(parameter) + " " + _words[i]);
			} else {
				throw new IllegalArgumentException("no parameter " + _words[i]);
			}
		}
		values.forEach(Port::setStringValue);
		TriggerPort trigger = workflow.doExecute(caller);
		for (Port<?> port : caller.getOutputPorts()) {
			out.println("  " + port.getName() + " [" + port.getUidString() + "] = " + port.getStringValue());
		}
		out.println(fired(_words[0] + " " + _words[1], trigger));
	}

	private void print(String _name, Unit _unit) {
		out.println(_name + ": " + _unit.getName());
		for (Port<?> port : _unit.getTriggerPorts()) {
			out.println("  trigger " + (port.isInput() ? "in  " : "out ") + port.getName() + " [" + port.getUidString() + "]");
		}
		for (Port<?> port : _unit.getInputPorts()) {
			out.println("  in  " + port.getName() + " [" + port.getUidString() + "] = " + port.getStringValue());
		}
		for (Port<?> port : _unit.getOutputPorts()) {
			out.println("  out " + port.getName() + " [" + port.getUidString() + "] = " + port.getStringValue());
		}
	}

	private static String fired(String _name, TriggerPort _trigger) {
		return _name + " fired " + (_trigger == null ? "no trigger" : _trigger.getName() + " [" + _trigger.getUidString() + "]");
	}

	private Unit unit(String _name) {
		Unit unit = units.get(_name.trim());
		if (unit == null) {
			throw new IllegalArgumentException("no unit " + _name.trim());
		}
		return unit;
	}

	/**
	 * The port NAME.PORT at the start of the text, PORT being the longest uid or name of the unit's
	 * ports that fits, and the text after it and one space.
	 */
	private PortRef port(String _text) {
		String text = _text.trim();
		int dot = text.indexOf('.');
		if (dot < 0) {
			throw new IllegalArgumentException("expected NAME.PORT in " + text);
		}
		Unit unit = unit(text.substring(0, dot));
		String after = text.substring(dot + 1);
		List<Port<?>> ports = new ArrayList<>(unit.getTriggerPorts());
		ports.addAll(unit.getInputPorts());
		ports.addAll(unit.getOutputPorts());
		Port<?> found = null;
		int length = 0;
		for (Port<?> port : ports) {
			for (String key : List.of(port.getUidString(), port.getName())) {
				if (key.length() > length && after.startsWith(key) && (after.length() == key.length() || after.charAt(key.length()) == ' ')) {
					found = port;
					length = key.length();
				}
			}
		}
		if (found == null) {
			throw new IllegalArgumentException("no port " + after + " on " + text.substring(0, dot));
		}
		return new PortRef(found, after.substring(Math.min(after.length(), length + 1)));
	}

	private static Port<?> find(List<Port<?>> _ports, String _key) {
		for (Port<?> port : _ports) {
			if (port.getUidString().equals(_key) || port.getName().equals(_key)) {
				return port;
			}
		}
		return null;
	}
}
