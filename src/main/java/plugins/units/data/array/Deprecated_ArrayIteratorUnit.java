/*
 * Walks the elements of the input array, publishing each element and its index. The Sync port
 * chooses between two modes. Without Sync, one execute walks the whole array and runs the unit
 * connected to the default output trigger once per element, then sets Complete and fires the
 * Finished fail trigger. With Sync, each trigger emits one element; after the last element, the
 * next trigger fires Finished and either wraps to the start when Loop is set or stops. The port
 * listeners and execute share iterateNow, nextElement and wasLooped, and the exposed Break
 * function sets breakRequested.
 */
package plugins.units.data.array;

import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitPlugin;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.AnyPort;
import com.fensabex.core.workflow.model.port.ArrayPort;
import com.fensabex.core.workflow.model.port.BooleanPort;
import com.fensabex.core.workflow.model.port.IntegerPort;
import com.fensabex.core.workflow.model.port.PortDoc;
import com.fensabex.core.workflow.model.port.TriggerPort;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.param.AnyPortParam;
import com.fensabex.core.workflow.model.port.param.ArrayPortParam;
import com.fensabex.core.workflow.model.port.param.BooleanPortParam;
import com.fensabex.core.workflow.model.port.param.IntegerPortParam;
import com.fensabex.core.workflow.model.unit.exposing.ExposedUnitFunction;

@UnitDoc(doc = "Iterates through an incoming Array and outputs the Array elements as Strings.")
@UnitPluginImpl(name = "Array Iterator", version = "1.0", uid = 3831800669846373692L, defaultInputTriggerName = "", defaultOutputTriggerName = "Element", defaultFailTriggerUid = "trgf", defaultFailTriggerName = "Finished")
public class Deprecated_ArrayIteratorUnit extends UnitPlugin
{
   protected static final long serialVersionUID = 3831800669846373692L;

   // inputs
   @PortDoc(doc = "Input Array")
   @ArrayPortParam(isInput = true, name = "Input Array", uid = "iarr")
   public ArrayPort inputArray;

   @PortDoc(doc = "Enable for looped iteration")
   @BooleanPortParam(isInput = true, name = "Loop", uid = "loop")
   public BooleanPort inputLoop;

   @PortDoc(doc = "When enabled, only one Array element per Trigger is processed")
   @BooleanPortParam(isInput = true, name = "Sync", uid = "sync")
   public BooleanPort inputSync;

   @PortDoc(doc = "Element Count")
   @IntegerPortParam(isOutput = true, name = "Element Count", uid = "ecnt")
   public IntegerPort outputNumberOfElements;

   @PortDoc(doc = "Element Index")
   @IntegerPortParam(isOutput = true, name = "Element Index", uid = "eidx")
   public IntegerPort outputElementIndex;

   @PortDoc(doc = "Current Element(s)")
   @AnyPortParam(isOutput = true, name = "Element", uid = "elem")
   public AnyPort outputCurrentElement;

   @PortDoc(doc = "True when iteration is done")
   @BooleanPortParam(isOutput = true, name = "Complete", uid = "comp")
   public BooleanPort outputComplete;

   // class members
   boolean iterateNow;
   /**
    * Remembers the Loop setting while Sync is off, because turning Sync off forces Loop false. It
    * is restored when Sync is turned back on.
    */
   boolean wasLooped = false;
   /**
    * Index of the next element to emit. Reset to 0 whenever a new array arrives.
    */
   int nextElement;
   boolean breakRequested = false;

   public Deprecated_ArrayIteratorUnit()
   {
      // Execute does nothing but set Complete until a listener sets this true.
      iterateNow = false;
   }

   @Override
   public UnitCategory[] getCategories()
   {
      return new UnitCategory[]{UnitCategory.DATA, UnitCategory.DEPRECATED};
   }

   @Override
   public void setupPorts()
   {
      setValueChangeListener(inputArray, _port -> {
         // Each new array restarts from index 0.
         nextElement = 0;
         if (inputArray.getElementCount() == 0)
         {
            // For an empty array, iterateNow is left as it was. Complete is set false and then
            // true, so it passes through false and ends true even if it was already true.
            outputCurrentElement.set(null);
            outputNumberOfElements.set(0);
            outputComplete.set(false);
            outputComplete.set(true);
         }
         else
         {
            if (inputArray.getElementCount() > 0)
            {
               iterateNow = true;
            }
            else
            {
               iterateNow = false;
            }
            outputNumberOfElements.set(inputArray.getElementCount());
            outputComplete.set(false);
         }
      });

      setValueChangeListener(inputLoop, _port -> {
         // Loop can only stay true in sync mode; setting it while Sync is off reverts it to false.
         if (inputSync.get() == false)
         {
            inputLoop.set(false);
         }
         else
         {
            iterateNow = true;
            // Enabling Loop after the end was reached rewinds so iteration can start again.
            if (nextElement >= inputArray.getElementCount())
            {
               nextElement = 0;
            }

            wasLooped = inputLoop.get();
         }
      });

      setValueChangeListener(inputSync, _port -> {
         if (inputSync.get() == false)
         {
            // Turning Sync off saves the Loop setting, forces Loop off, rewinds if at the end, and
            // arms iteration for a full walk.
            wasLooped = inputLoop.get();
            inputLoop.set(false);
            if (nextElement >= inputArray.getElementCount())
            {
               nextElement = 0;
            }
            iterateNow = true;
         }
         else
         {
            // Turning Sync on restores the Loop setting saved when it was turned off.
            inputLoop.set(wasLooped);
         }
      });
   }

   @Override
   public void execute(Workflow _workflow)
   {
      if (iterateNow)
      {
         outputComplete.set(false);
         if (inputSync.get() == false)
         {
            // check if there is a trigger to execute between outputs
            final TriggerPort otherP = getConnctedDefaultOutputTrigger();

            // iterate through the received list (by hand); only a break during this walk counts
            breakRequested = false;
            // A non-sync walk always starts at 0, whatever position sync mode had reached.
            nextElement = 0;
            for (Object obj : inputArray.get())
            {
               // set results to output ports
               outputElementIndex.set(nextElement);
               // With no connected unit, the loop just overwrites these outputs, leaving the last
               // element and index.
               outputCurrentElement.set(obj);
               ++nextElement;

               // if a trigger has been connected, trigger it
               if (otherP != null)
               {
                  // make sure this trigger is send before the other one
                  setDefaultOutputTrigger();
                  // Runs from inside the loop after this element and index are set, so the
                  // downstream unit sees each element in turn.
                  _workflow.executeUnit(otherP);
               }

               // did anybody request a break?
               if (breakRequested || _workflow.isExecuting() == false)
               {
                  // Stops on Break or when the workflow is no longer executing. Example: for [x,
                  // y, z], a Break while y is processed leaves index 1 and nextElement 2, and z is
                  // never emitted.
                  break;
               }
            }
            // reset break request
            breakRequested = false;

            // iterateNow stays true, so the next trigger walks the whole array again.
            outputComplete.set(true);
            setDefaultFailTrigger();
         }
         else
         {
            // sync mode

            if (nextElement < inputArray.getElementCount())
            {
               // Example for [a, b] with Sync: trigger 1 emits a at 0, trigger 2 emits b at 1, and
               // trigger 3 fires Finished with no element.
               outputElementIndex.set(nextElement);
               outputCurrentElement.set(inputArray.getElement(nextElement));
               ++nextElement;

               setDefaultOutputTrigger();
            }
            else
            {
               // want a loop?
               if (inputLoop.get() == true)
               {
                  // start from the beginning
                  nextElement = 0;
               }
               else
               {
                  // don't want a loop - keep index at end
                  iterateNow = false;
               }

               // iteration completed
               outputComplete.set(true);
               setDefaultFailTrigger();

            }
         }
      }
      else
      {
         outputComplete.set(true);
      }
   }

   /**
    * The sync branch of execute never reads the flag, so Break has no effect on sync iteration.
    */
   @ExposedUnitFunction(name = "Break", uid = "brea")
   public void breakForLoop(Unit _unit)
   {
      // just set a flag - will be checked later
      this.breakRequested = true;
      // The break only sets a flag. It is read between elements in the non-sync loop, which
      // clears it when it starts.
      _unit.setDefaultOutputTrigger();
   }
}
