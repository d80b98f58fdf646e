/*
 * Accumulates each non-null value arriving on the input into a private list and, when triggered,
 * hands that list to the output array and starts a new one. The value-change listener set up in
 * setupPorts does the collecting between triggers, execute publishes, and the exposed Clear
 * function empties the list without publishing it. When Add if contained is false, a value already
 * in the list by equals is skipped.
 */
package plugins.units.data;

import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitPlugin;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.AnyPort;
import com.fensabex.core.workflow.model.port.ArrayPort;
import com.fensabex.core.workflow.model.port.BooleanPort;
import com.fensabex.core.workflow.model.port.PortDoc;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.param.AnyPortParam;
import com.fensabex.core.workflow.model.port.param.ArrayPortParam;
import com.fensabex.core.workflow.model.port.param.BooleanPortParam;
import com.fensabex.core.workflow.model.unit.exposing.ExposedUnitFunction;

import java.util.ArrayList;

@UnitDoc(doc = "Collects incoming data and outputs collected data as Array when triggered. The internal array gets cleared when triggered so it can collect incoming data again.")
@UnitPluginImpl(
      name = "Collect Data",
      version = "1.0",
      uid = -1434817740684185935L,
      defaultInputTriggerUid = "itrg",
      defaultInputTriggerName = "Get Collected",
      defaultOutputTriggerUid = "otrg",
      defaultOutputTriggerName = "Output Collected"
)
public class CollectUnit extends UnitPlugin
{
   protected static final long serialVersionUID = -1434817740684185935L;

   @PortDoc(doc = "When data arrives on this input, it get's added to the internal Array. (see \"Add if contained\")")
   @AnyPortParam(isInput = true, name = "Input", uid = "inp_")
   public AnyPort inputPort;

   @PortDoc(doc = "If set to true, data is collected even if they already exist in the Array.")
   @BooleanPortParam(isInput = true, name = "Add if contained", uid = "adic")
   public BooleanPort inputAddIfContained;

   @PortDoc(doc = "Resulting Array")
   @ArrayPortParam(isOutput = true, name = "Output", uid = "oarr")
   public ArrayPort outputArray;

   /**
    * internal list of collected objects.
    */
   private ArrayList<Object> allObjects = new ArrayList<>();

   @Override
   public UnitCategory[] getCategories()
   {
      return new UnitCategory[]{UnitCategory.DATA, UnitCategory.DEPRECATED};
   }

   @Override
   protected void setupPorts()
   {
      inputPort.setForceBroadcast(true);
      setValueChangeListener(inputPort, port -> {
         // Null values are never collected, whatever the Add if contained setting.
         if (inputPort.get() != null)
         {
            // With the flag true every value is appended. Otherwise contains does a linear equals
            // scan. Example: inputs A, B, A give [A, B] with the flag false and [A, B, A] with it
            // true.
            if (inputAddIfContained.get() || !allObjects.contains(inputPort.get()))
            {
               allObjects.add(inputPort.get());
            }
         }
      });
   }

   @Override
   public void execute(Workflow _workflow)
   {
      // The current list object is handed to the output.
      outputArray.setValue(allObjects);
      // The field is replaced rather than cleared, so later collecting and Clear never touch the
      // object just passed to setValue.
      allObjects = new ArrayList<>();
      setDefaultOutputTrigger();
   }

   @ExposedUnitFunction(name = "Clear", uid = "_clr")
   public void clearFunction(Unit _unit)
   {
      // Empties the list in place without setting the output. After an execute this is a different
      // object from the one already published. The Clear function's own default output trigger is
      // fired on the passed unit.
      allObjects.clear();
      _unit.setDefaultOutputTrigger();
   }
}
