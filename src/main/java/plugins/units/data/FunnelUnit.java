/*
 * Keeps a variable number of generic input ports, sized by # Inputs, and copies whichever of them
 * changes onto the single output. One listener handles every input. A change to the count rebuilds
 * the dynamic ports, adding or removing at the end. A count above 100 that differs from the last
 * accepted count asks for a warning dialog, and a non-YES answer reaches dialogCallback and clears
 * shouldUpdate. The count is then rolled back only if that callback has run before the check in
 * onValueChanged.
 */
package plugins.units.data;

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
import com.fensabex.core.workflow.model.port.PortDoc;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.param.AnyPortParam;
import com.fensabex.core.workflow.model.port.param.IntegerPortParam;

import java.util.ArrayList;

@UnitPluginImpl(name = "Funnel", uid = 8879053319328371526L, version = "1.0")
@UnitDoc(doc = "Funnel unit. Dynamically creates two or more input ports.Input Port changes are passed to the Output.")
public class FunnelUnit extends UnitPlugin implements IDialogCallback
{
   protected static final long serialVersionUID = 8879053319328371526L;

   // basic constants
   private static final int MIN_VALUES = 2;

   // inputs
   @PortDoc(doc = "Number of Inputs")
   @IntegerPortParam(isInput = true, name = "# Inputs", uid = "nval", value = MIN_VALUES, minimum = MIN_VALUES)
   public IntegerPort inputNumValues;

   // outputs
   @PortDoc(doc = "Output")
   @AnyPortParam(isOutput = true, name = "Output", uid = "_out")
   public AnyPort outputOutput;

   // member variables
   private ArrayList<AnyPort> inputValues = new ArrayList<>();
   /**
    * Set true on every count change and cleared by dialogCallback on any answer other than YES.
    */
   private boolean shouldUpdate = true;
   /**
    * Last accepted count. It is used to restore the port after a refusal and to skip the warning
    * when the same count comes in again.
    */
   private int lastNumValue = 0;

   public FunnelUnit()
   {
      super(256);
   }

   @Override
   public UnitCategory[] getCategories()
   {
      return new UnitCategory[]{UnitCategory.DATA, UnitCategory.DEPRECATED};
   }

   @Override
   protected void setupPorts()
   {
      outputOutput.setNoReset(true);
      outputOutput.setForceBroadcast(true);
      // Runs before the listener is installed. Starting from the empty list, it creates ports
      // numbered 1 to the current count.
      rebuildInputs();

      // A single listener covers the count port and every data port; onValueChanged tells them
      // apart by identity.
      setInputValueChangeListener(_port -> onValueChanged(_port));
      lastNumValue = inputNumValues.get();
   }

   @Override
   public void execute(Workflow _workflow) { /* ignore */ }

   public void onValueChanged(Variable<?> _port)
   {
      if (_port == inputNumValues)
      {
         shouldUpdate = true;
         // Example: a count of 150 arriving when the last accepted count is 10 asks for the
         // warning; 150 arriving again when 150 was accepted does not.
         if (inputNumValues.get() > 100 && inputNumValues.get() != lastNumValue)
         {
            requestDefaultInputWarning(this);
         }

         if (shouldUpdate == true)
         {
            rebuildInputs();
            lastNumValue = inputNumValues.get();
         }
         else
         {
            // Restores the previous count. The dynamic ports are left as they were.
            inputNumValues.set(lastNumValue);
         }
      }
      else
      {
         // Any data port forwards its value, so the output carries whichever input changed last.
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

   private void rebuildInputs()
   {
      int num_vals = inputNumValues.get();
      // The comparison is against the actual port list, not lastNumValue, so an unchanged count
      // does no work and sends no broadcast.
      if (num_vals == inputValues.size())
      {
         return;
      }
      else if (num_vals > inputValues.size())
      {
         // increase input count
         // Ports are numbered from 1. Growing from 2 to 4 adds "Value #3" and "Value #4".
         for (int i = inputValues.size() + 1; i <= num_vals; ++i)
         {
            AnyPort port = new AnyPort(this, "Value #" + i, i);
            port.setForceBroadcast(true);
            inputValues.add(port);
            addDynamicInput(port);
         }
      }
      else
      {
         // decrease input count
         // Ports are removed from the end, so the lower-numbered inputs and their connections stay
         // in place.
         for (int i = inputValues.size(); i > num_vals; --i)
         {
            AnyPort port = inputValues.remove(inputValues.size() - 1);
            removeInput(port);
         }
      }
      // Sent only after ports were actually added or removed; the equal case returned above.
      broadcastChange(UnitObserver.ChangeType.PORTS_REBUILT, 0);
   }
}
