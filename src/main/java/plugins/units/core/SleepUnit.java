/*
 * Blocks the thread running execute for the number of milliseconds on the Delay port, then fires
 * the default output trigger. If the sleep is interrupted, it logs the thread name and fires the
 * fail trigger instead.
 */
package plugins.units.core;

import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitPlugin;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.IntegerPort;
import com.fensabex.core.workflow.model.port.PortDoc;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.param.IntegerPortParam;

@UnitDoc(doc="Sleeps for a while")
@UnitPluginImpl(name="Sleep", uid=-4816651975931226722L, version="1.0")
public class SleepUnit extends UnitPlugin {

	protected static final long	serialVersionUID	= -4816651975931226722L;

	@PortDoc(doc="delay in milliseconds")
	@IntegerPortParam(isInput=true, uid="dela", name="Delay", minimum=0, value=1000)
	public IntegerPort	inputDelay;
	
	@Override
	public UnitCategory[] getCategories() {
		return new UnitCategory[] { UnitCategory.CORE, UnitCategory.FLOW_CONTROL, UnitCategory.DEPRECATED };
	}

	@Override
	public void execute(Workflow _workflow) {
		try {
			// The port declares a minimum of 0 and a default of 1000, so an untouched unit waits
			// one second.
			Thread.sleep(inputDelay.get());
		} catch (InterruptedException e) {
			debug("sleep interrupted on: " + Thread.currentThread().getName());
			setDefaultFailTrigger();
			// Returning here keeps the output trigger from firing as well.
			return;
		}
		
		setDefaultOutputTrigger();
	}
}
