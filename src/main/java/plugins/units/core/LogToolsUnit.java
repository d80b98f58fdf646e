/*
 * Offers three functions that other units can call to raise, lower or reset the shared trace
 * indent of Logging, while its own execute does nothing. Each function fires the default output
 * trigger of the unit passed in, not of this one, so the caller's flow continues once the indent
 * has changed.
 */
package plugins.units.core;

import com.fensabex.core.lib.Logging;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitPlugin;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.unit.exposing.ExposedUnitFunction;

@UnitDoc(doc = "Tools to manipulate the indent of log entries.")
@UnitPluginImpl(name = "Log Tools", uid = 3890275276057643543L, version = "1.0")
public class LogToolsUnit extends UnitPlugin {

	protected static final long serialVersionUID = 3890275276057643543L;

	public LogToolsUnit() {
		super(256);
	}

	@Override
	public UnitCategory[] getCategories() {
		return new UnitCategory[] { UnitCategory.CORE, UnitCategory.DEPRECATED };
	}

	@Override
	public void execute(Workflow _workflow) {
	}

	@ExposedUnitFunction(name = "Indent Log", uid = "incl")
	public void incLog(Unit _unit) {
		Logging.incTraceIndent();
		_unit.setDefaultOutputTrigger();
	}

	@ExposedUnitFunction(name = "Detend Log", uid = "decl")
	public void decLog(Unit _unit) {
		Logging.decTraceIndent();
		_unit.setDefaultOutputTrigger();
	}

	@ExposedUnitFunction(name = "Reset Indent", uid = "rsti")
	public void resetIndent(Unit _unit) {
		Logging.resetTraceIndent();
		_unit.setDefaultOutputTrigger();
	}
}
