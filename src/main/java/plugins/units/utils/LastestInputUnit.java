/*
 * Copies the value of whichever dynamic input changed last to a single output, and raises the
 * default output trigger on each execute. The number of inputs is itself an input: setupPorts and
 * onValueChanged call rebuildInputs to add or remove ports to match it. Counts above 100 first go
 * through a confirmation dialog, whose answer comes back through dialogCallback.
 */
package plugins.units.utils;

import com.fensabex.core.app.events.IDialogCallback;
import com.fensabex.core.app.events.OnCoreDialogRequestEvent;
import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitObserver;
import com.fensabex.core.workflow.model.UnitPlugin;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.AnyPort;
import com.fensabex.core.workflow.model.port.IntegerPort;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.param.AnyPortParam;
import com.fensabex.core.workflow.model.port.param.IntegerPortParam;

import java.util.ArrayList;

@UnitPluginImpl(name = "Latest Input", uid = -1530775661053445953L, version = "1.0")
@UnitDoc(doc = "Outputs the latest input.")
public class LastestInputUnit extends UnitPlugin implements IDialogCallback
{
	protected static final long serialVersionUID = -1530775661053445953L;

	private static final int MIN_INPUTS = 2;

	@IntegerPortParam(uid = "numi", name = "# Inputs", value = MIN_INPUTS, isInput = true, minimum = MIN_INPUTS)
	public IntegerPort inputNumInputs;

	@AnyPortParam(uid = "outp", name = "Output", isOutput = true)
	public AnyPort outputOutput;

	ArrayList<AnyPort> inputInputs = new ArrayList<>();

	@Override
	public UnitCategory[] getCategories()
	{
		return new UnitCategory[] { UnitCategory.DATA, UnitCategory.DEPRECATED };
	}

	/**
	 * Reset to true on each count change and cleared by dialogCallback on any answer but YES; the
	 * count is reverted only if that callback has run before the check below.
	 */
	private boolean shouldUpdate = true;
	/**
	 * Last accepted count, used to restore the input when a large count is declined and to avoid
	 * asking again for a value already accepted.
	 */
	private int lastNumValue = 0;

	@Override
	public void setupPorts()
	{
		outputOutput.setNoReset(true);
		this.setInputValueChangeListener(this::onValueChanged);
		rebuildInputs();
		lastNumValue = inputNumInputs.get();
	}

	@Override
	public void execute(Workflow _workflow)
	{
		setDefaultOutputTrigger();
	}

	public void onValueChanged(Variable<?> _port)
	{
		if (_port == inputNumInputs)
		{
			shouldUpdate = true;
			// Large input counts ask the user for confirmation first
			if (inputNumInputs.get() > 100 && inputNumInputs.get() != lastNumValue)
			{
				requestDefaultInputWarning(this);
			}
			if (shouldUpdate)
			{
				rebuildInputs();
				lastNumValue = inputNumInputs.get();
			} else
			{
				inputNumInputs.set(lastNumValue);
			}
		} else
		{
			// Any other port is one of the dynamic inputs, so the output follows whichever input
			// changed most recently.
			outputOutput.set(_port.getValue());
		}
	}

	@Override
	public void dialogCallback(OnCoreDialogRequestEvent.DialogResult _status)
	{
		if (_status != OnCoreDialogRequestEvent.DialogResult.YES)
		{
			shouldUpdate = false;
		}
	}

	private boolean rebuildInputs()
	{
		int num_inputs = inputNumInputs.get();

		// Returns false and changes nothing when the count already matches; otherwise it adds or
		// removes ports and notifies observers, e.g. going from 3 to 5 adds Input #4 and Input #5
		// with indices 4 and 5.
		if (num_inputs == inputInputs.size())
		{
			return false;
		} else if (num_inputs > inputInputs.size())
		{
			for (int i = inputInputs.size() + 1; i <= num_inputs; i++)
			{
				AnyPort port = new AnyPort(this, "Input #" + i, i);
				inputInputs.add(port);
				this.addDynamicInput(port);
			}
			this.broadcastChange(UnitObserver.ChangeType.PORTS_REBUILT, 0);

		} else
		{
			AnyPort port;
			// Removes from the end, so the remaining ports stay numbered 1 to num_inputs.
			for (int i = inputInputs.size(); i > num_inputs; i--)
			{
				port = inputInputs.remove(inputInputs.size() - 1);
				removeInput(port);
			}
			this.broadcastChange(UnitObserver.ChangeType.PORTS_REBUILT, 0);

		}

		return true;
	}
}
