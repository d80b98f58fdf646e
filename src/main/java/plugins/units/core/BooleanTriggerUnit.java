/*
 * Emits a one-shot true pulse when Input is changed away from the value of Invert, then snaps
 * Input back to match Invert. Value-change listeners arm the pulse through shouldTrigger_, and
 * execute consumes it. When armed, execute outputs true and fires the trigger; otherwise it
 * outputs false and fires nothing.
 */
package plugins.units.core;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitPlugin;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.BooleanPort;
import com.fensabex.core.workflow.model.port.PortDoc;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.param.BooleanPortParam;

@UnitPluginImpl(name = "Boolean Trigger", uid = -3567989395868882263L, version = "1.0")
@UnitDoc(doc = "Each time this Unit gets triggered, the \"Input\" parameter will be switched to 'false'. "
		+ "If the \"Invert\" parameter is enabled, the \"Input\" parameter will be switched to 'true' instead.")
public class BooleanTriggerUnit extends UnitPlugin {

	protected static final long	serialVersionUID	= -3567989395868882263L;

	@PortDoc(doc = "Boolean input port")
	@BooleanPortParam(name = "Input", uid = "inpt", isInput = true)
	public BooleanPort			inputInput;

	@PortDoc(doc = "Input invert")
	@BooleanPortParam(name = "Invert", uid = "invt", isInput = true)
	public BooleanPort			inputInvert;

	@PortDoc(doc = "Carries the value of the 'Input' port (or the inverted value when 'Invert' is checked)")
	@BooleanPortParam(name = "Trigger", uid = "tggr", isOutput = true)
	public BooleanPort			outputTriggerValue;

	/**
	 * Only a change of Input that leaves it different from Invert arms this flag. Any other
	 * change, and each startUp, disarms it.
	 */
	private boolean				shouldTrigger_		= false;

	@Override
	public UnitCategory[] getCategories() {
		return new UnitCategory[] { UnitCategory.CORE, UnitCategory.DEPRECATED };
	}

	@Override
	protected void setupPorts() {
		setValueChangeListener(inputInput, _port -> onValueChanged(inputInput));
		setValueChangeListener(inputInvert, _port -> onValueChanged(inputInvert));
	}

	@Override
	public void execute(Workflow _workflow) {
		if (shouldTrigger_) {
			outputTriggerValue.set(true);
			shouldTrigger_=false;
			// Input returns to its resting value so the next change can arm the pulse again. For
			// example, with Invert false, setting Input true pulses once and Input goes back to
			// false.
			inputInput.set(inputInvert.get());
			setDefaultOutputTrigger();
		} else {
			outputTriggerValue.set(false);
		}
	}

	@Override
	public boolean startUp(Workflow _workflow, long _delay) {
		shouldTrigger_=false;
		return super.startUp(_workflow, _delay);
	}

	public void onValueChanged(Port<?> _port) {
		// Changes made before start-up, such as restored saved values, are ignored.
		if (!isStartedUp())
			return;

		if ((_port==inputInput)&&(inputInput.get()!=inputInvert.get())) {
			shouldTrigger_=true;
		} else {
			shouldTrigger_=false;
		}

		if (_port==inputInvert) {
			// Changing Invert moves the resting value, so Input follows it without arming.
			inputInput.set(inputInvert.get());
		}
	}

}
