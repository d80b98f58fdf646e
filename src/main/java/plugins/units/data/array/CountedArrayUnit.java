/*
 * Maintains a list on the output Array port that is changed only through exposed functions;
 * execute does nothing. Add Value and Remove Value count equal occurrences before changing the
 * list and report the result on their own Is Unique port. For Add, true means the value was
 * absent; for Remove, true means it was the only copy. They also update Last Added or Last
 * Removed. Add All, Remove All and Clear change the list in bulk without touching those outputs. A
 * null argument returns before the default output trigger is fired.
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
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.param.AnyPortParam;
import com.fensabex.core.workflow.model.port.param.ArrayPortParam;
import com.fensabex.core.workflow.model.port.param.BooleanPortParam;
import com.fensabex.core.workflow.model.unit.exposing.ExposedUnitFunction;

import java.util.ArrayList;

@UnitDoc(doc = "This unit has two exposed functions: addItem and removeItem, every time a unique value is added or removed the output booleans of the exposed functions will switch to true, "
      + "however the tick is always routed through, so make sure you added a trigger branch if you want to control this boolean condition."
      + "For more information check out the CountedArrayExample.ocp ")
@UnitPluginImpl(name = "Counted Array Unit", uid = -1406106474175312190L, version = "1.0")
public class CountedArrayUnit extends UnitPlugin
{
   protected static final long serialVersionUID = -1406106474175312190L;

   // outputs
   @AnyPortParam(isOutput = true, name = "Last Unique Value Added", uid = "auva")
   public AnyPort outputLastAdded;

   @AnyPortParam(isOutput = true, name = "Last Unique Value Removed", uid = "auvr")
   public AnyPort outputLastRemoved;

   @ArrayPortParam(isOutput = true, name = "Array", uid = "arra")
   public ArrayPort outputArray;


   public CountedArrayUnit()
   {
      super(256);
   }

   @Override
   public UnitCategory[] getCategories()
   {
      return new UnitCategory[]{UnitCategory.DATA, UnitCategory.DEPRECATED};
   }

   @Override
   public void execute(Workflow _workflow)
   {
      // do nothing here
   }

   private int countValueOccurance(Object _value)
   {
      // Linear equals count over the current array contents.
      int count = 0;

      for (Object obj : outputArray.get())
      {
         // Equality is asked of the value, which is never null, because adds through addAll can
         // put nulls here.
         if (_value.equals(obj))
         {
            count++;
         }
      }

      return count;
   }

   @ExposedUnitFunction(name = "Add Value", uid = "addv")
   @BooleanPortParam(name = "Is Unique", uid = "uniq")
   public void addValueFunction(Unit _unit, @AnyPortParam(name = "Item To Add", uid = "item") Object _item)
   {
      // Each exposed function has its own Is Unique port, looked up on the passed unit by its id.
      BooleanPort isUnique = (BooleanPort) _unit.getPortWithId("uniq");

      // A null item reports false, leaves the array alone and fires no output trigger.
      if (_item == null)
      {
         isUnique.set(false);
         return;
      }

      // Counted before adding, so 0 means this is the first copy. Example: for [A, B], adding A
      // finds 1, gives [A, B, A] and reports Is Unique false.
      int occurances = countValueOccurance(_item);

      outputArray.get().add(_item);
      // The list is changed in place through get(), so the change is announced explicitly.
      outputArray.broadcastValueChange();
      outputLastAdded.set(_item);
      isUnique.set(occurances == 0);
      _unit.setDefaultOutputTrigger();
   }

   @ExposedUnitFunction(name = "Remove Value", uid = "remv")
   @BooleanPortParam(name = "Is Unique", uid = "uniq")
   public void removeValueFunction(Unit _unit, @AnyPortParam(name = "Item To Remove", uid = "item") Object _item)
   {
      BooleanPort isUnique = (BooleanPort) _unit.getPortWithId("uniq");

      if (_item == null)
      {
         isUnique.setValue(false);
         return;
      }

      int occurances = countValueOccurance(_item);

      if (occurances == 0)
      {
         // Removing an absent value clears Last Removed and leaves the array unchanged.
         outputLastRemoved.reset();
      }
      else
      {
         // List.remove(Object) drops only the first equal element. Example: [A, B, A] minus A
         // gives [B, A], with occurrences 2 and so Is Unique false. For [A, B], removing A reports
         // true.
         outputArray.get().remove(_item);
         outputArray.broadcastValueChange();
         outputLastRemoved.set(_item);
      }

      // True only when the value had exactly one copy, meaning it is now gone entirely.
      isUnique.set(occurances == 1);
      _unit.setDefaultOutputTrigger();
   }


   @ExposedUnitFunction(name = "Add All", uid = "adda")
   public void addAll(Unit _unit, @ArrayPortParam(name = "Array to add", uid = "arra") ArrayList<Object> _item)
   {
      if (_item == null)
      {
         return;
      }

      // Appends every element, keeping duplicates. Last Added and Is Unique are not updated.
      outputArray.get().addAll(_item);
      outputArray.broadcastValueChange();
      _unit.setDefaultOutputTrigger();
   }

   @ExposedUnitFunction(name = "Remove All", uid = "rema")
   public void removeAll(Unit _unit, @ArrayPortParam(name = "Array to Remove", uid = "arra") ArrayList<Object> _item)
   {
      if (_item == null)
      {
         return;
      }

      // Removes every occurrence of each equal element. Example: [A, B, A] minus [A] gives [B].
      outputArray.get().removeAll(_item);
      outputArray.broadcastValueChange();
      _unit.setDefaultOutputTrigger();
   }
   
   @ExposedUnitFunction(name = "Clear", uid = "clr_")
   public void clearAll(Unit _unit)
   {
      // Last Added and Last Removed keep their values.
      outputArray.safeReset();
      _unit.setDefaultOutputTrigger();
   }
}
