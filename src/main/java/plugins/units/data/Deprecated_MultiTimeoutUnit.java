/*
 * Records, for each non-empty string arriving on Item, the time in milliseconds it last arrived.
 * On trigger, every item whose age exceeds Timeout is collected, removed from the record, and sent
 * out as an array. The listener and execute share the age map, so an item that is set again before
 * the check gets its clock restarted.
 */
package plugins.units.data;

import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitPlugin;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.ArrayPort;
import com.fensabex.core.workflow.model.port.IntegerPort;
import com.fensabex.core.workflow.model.port.PortDoc;
import com.fensabex.core.workflow.model.port.StringPort;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.param.ArrayPortParam;
import com.fensabex.core.workflow.model.port.param.IntegerPortParam;
import com.fensabex.core.workflow.model.port.param.StringPortParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@UnitDoc(doc = "Every input at Port 'Item' is registered in an internal list. If a string is not set again within the time specified at Port 'Timeout' it will be added to the output the next time the list is evaluated. Triggering this unit evaluates the internal list and adds timed out items to the output. The output 'Timed out Items' contains every item not set again within the timeout.")
@UnitPluginImpl(name = "Multi Timeout", uid = -5866006025378493031L, version = "1.0")
public class Deprecated_MultiTimeoutUnit extends UnitPlugin
{
   protected static final long serialVersionUID = -5866006025378493031L;

   @PortDoc(doc = "Timeout for each item in milliseconds")
   @IntegerPortParam(isInput = true, name = "Timeout [ms]", uid = "time")
   public IntegerPort inputTimeout;

   @PortDoc(doc = "")
   @StringPortParam(isInput = true, name = "Item", uid = "item")
   public StringPort inputItem;

   @PortDoc(doc = "List of timed out Items")
   @ArrayPortParam(isOutput = true, name = "Timed out Items", uid = "tmot")
   public ArrayPort outputItemList;

   /**
    * Key is the item string and value is System.currentTimeMillis at its latest arrival. Sending
    * the same item again overwrites the time.
    */
   private final Map<String, Long> ageMap = new HashMap<>();

   @Override
   public UnitCategory[] getCategories()
   {
      return new UnitCategory[]{UnitCategory.DATA, UnitCategory.DEPRECATED};
   }

   @Override
   protected void setupPorts()
   {
      inputItem.setForceBroadcast(true);
      setValueChangeListener(inputItem, _port -> {
         // Empty strings are not registered.
         if (!inputItem.get().isEmpty())
         {
            ageMap.put(inputItem.get(), System.currentTimeMillis());
         }
      });
   }

   @Override
   public void execute(Workflow _workflow)
   {
      ArrayList<Object> oldList = new ArrayList<>();
      ageMap.forEach((str, last) -> {
         // The comparison is strict. With a timeout of 500 and an item set at t=1000, it is not
         // timed out at t=1500 but is at t=1501. The clock is read anew for each entry.
         if ((System.currentTimeMillis() - last) > inputTimeout.get())
         {
            oldList.add(str);
         }
      });
      // Removal happens after the walk, since removing from a HashMap inside its own forEach
      // throws ConcurrentModificationException.
      oldList.forEach(item -> {
         ageMap.remove(item);
      });

      // Output order follows HashMap iteration, not arrival order. Each timed-out item is sent
      // once, because it was removed from the map.
      outputItemList.set(oldList);
      setDefaultOutputTrigger();
   }
}
