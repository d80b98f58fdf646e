/*
 * Walks the members of an input structure, publishing each member's index, value and key and
 * firing the Element trigger for each one, then setting Complete and firing the Finished trigger.
 * With Sync off, one execute walks the whole structure and has the workflow run the unit connected
 * to Element for every member. With Sync on, each execute emits one member and advances a cursor.
 * The change listeners for Structure, Loop and Sync rearm iteration and rewind the cursor. The
 * exposed Break function lets a downstream unit end the unsynced walk early.
 */
package plugins.units.data.structures;

import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitPlugin;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.AnyPort;
import com.fensabex.core.workflow.model.port.BooleanPort;
import com.fensabex.core.workflow.model.port.IntegerPort;
import com.fensabex.core.workflow.model.port.PortDoc;
import com.fensabex.core.workflow.model.port.StringPort;
import com.fensabex.core.workflow.model.port.StructurePort;
import com.fensabex.core.workflow.model.port.TriggerPort;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.param.AnyPortParam;
import com.fensabex.core.workflow.model.port.param.BooleanPortParam;
import com.fensabex.core.workflow.model.port.param.IntegerPortParam;
import com.fensabex.core.workflow.model.port.param.StringPortParam;
import com.fensabex.core.workflow.model.port.param.StructurePortParam;
import com.fensabex.core.workflow.model.unit.exposing.ExposedUnitFunction;

/**
 * Unit providing data iterating through structures
 */
@UnitPluginImpl(name="Structure Iterator", version = "1.0", uid=3827267977340936539L, defaultInputTriggerName = "", defaultOutputTriggerName = "Element", defaultFailTriggerUid = "trgf", defaultFailTriggerName = "Finished")
@UnitDoc(doc="Iterates through a structure. Can be looped." )
public class Deprecated_StructureIterator extends UnitPlugin
{
	protected static final long serialVersionUID = 3827267977340936539L;
	
	@PortDoc(doc="Input Structure")
	@StructurePortParam(isInput=true,uid = "stru",name="Structure")
	public StructurePort inputStructure;
	
	@PortDoc(doc="Loops the iteration")
	@BooleanPortParam(isInput=true,uid ="loop",name="Loop")
	public BooleanPort inputLoop;
	
	@PortDoc(doc="Run in sync with trigger")
	@BooleanPortParam(isInput=true,uid ="sync",name="Sync")
	public BooleanPort inputSync;
	
	@PortDoc(doc="Element Count")
	@IntegerPortParam(isOutput=true,uid ="ecnt",name="Element Count")
	public IntegerPort outputNumberOfElements;
	
	@PortDoc(doc="Current Element Index")
	@IntegerPortParam(isOutput=true,uid ="eidx",name="Element Index")
	public IntegerPort outputElementIndex;
	
	@PortDoc(doc="Current Element")
	@AnyPortParam(isOutput=true,uid ="elem",name="Element")
	public AnyPort outputCurrentElement;
	
	@PortDoc(doc="Current Key")
	@StringPortParam(isOutput=true,uid ="ckey",name="Key")
	public StringPort outputKey;
	
	@PortDoc(doc="True when complete")
	@BooleanPortParam(isOutput=true,uid ="comp",name="Complete")
	public BooleanPort outputComplete;
	
	/**
	 * Set by the change listeners; while it is false, execute only sets Complete. The unsynced
	 * walk leaves it set, so every later execute walks again.
	 */
	boolean iterateNow = false; 
	
	/**
	 * Holds the Loop value saved when Sync is switched off, so it can be restored when Sync is
	 * switched on again.
	 */
	boolean wasLooped = false;
	
	/**
	 * Index of the next member to emit in Sync mode; during the unsynced walk it counts in step
	 * with i.
	 */
	int nextElement = 0;
	
	boolean breakRequested = false;
	
	public UnitCategory[] getCategories() {
        return new UnitCategory[] { UnitCategory.DATA, UnitCategory.DEPRECATED };
    }
	
	@Override
	public void setupPorts()
	{
		setValueChangeListener(inputStructure,(_port)->structureChanged());
		setValueChangeListener(inputLoop,(_port)->loopChanged());
		setValueChangeListener(inputSync,(_port)->syncChanged());
	}
	
	public void execute(Workflow _workflow) 
	{
		if (iterateNow)
		{
			outputComplete.safeReset();
			
			// If syncing is switched off, iterate whole input array
			if (!inputSync.get())
			{
				// This may be null when nothing is connected; members are then still published,
				// but no downstream unit is executed.
				TriggerPort otherP = getConnctedDefaultOutputTrigger();
				// Only a break during this walk counts.
				breakRequested = false;
				nextElement = 0;
			
				for (int i = 0;i<inputStructure.get().size();i++)
				{
					outputElementIndex.set(nextElement);
					outputCurrentElement.set(inputStructure.get().getMemberAtIndex(i));
					outputKey.set(inputStructure.get().getKeyAtIndex(nextElement));
					
					nextElement++;

					// Fires Element and asks the workflow to execute the connected unit for the
					// member just published.
					if (otherP != null)
					{
						// Trigger the units output
						setDefaultOutputTrigger();
						_workflow.executeUnit(otherP);
						}
					// A Break call from downstream or a stopped workflow ends the loop early; the
					// flag is cleared before and after the walk.
					if ((breakRequested) || (!_workflow.isExecuting()))
							break;
						
					}
					
				breakRequested = false;
				
				// Nothing else left
				outputComplete.set(true);

				setDefaultFailTrigger();
			}
			else
			{
				// Example with three members: successive executes emit indexes 0, 1 and 2, each
				// with Element, and the fourth execute finds the cursor at 3 and takes the else
				// branch.
				if (nextElement < inputStructure.size())
				{
					outputElementIndex.set(nextElement);
					outputCurrentElement.set(inputStructure.get().getMemberAtIndex(nextElement));
					outputKey.set(inputStructure.get().getKeyAtIndex(nextElement));
					
					nextElement++;
					// Trigger the units output as "Element"
					setDefaultOutputTrigger();
					}
				else
				{
					// With Loop on, the cursor rewinds so the next execute emits member 0 again;
					// without Loop, iteration stops until a listener rearms it. Either way this
					// call fires Finished instead of Element.
					if (inputLoop.get())
					{
						nextElement = 0;
						}
					else
						iterateNow = false;

					outputComplete.set(true);
					setDefaultFailTrigger();
					}
				}
			}
		else
		{
			// No trigger is fired in this branch.
			outputComplete.set(true);
			}
		}

	private void structureChanged()
	{
		// Changes that arrive before the unit has started are ignored.
		if (!isStartedUp()) return;
		
		// Start changing values
		if (inputStructure.get().size() == 0)
		{
			// For an empty structure the iteration state is left unchanged; Complete goes to false
			// and then to true, ending at true.
			outputCurrentElement.set(null);
			outputNumberOfElements.set(0);
			outputComplete.set(false);
			outputComplete.set(true);
			}
		else
		{
			iterateNow = inputStructure.get().size() > 0;
			outputNumberOfElements.set(inputStructure.get().size());
			nextElement = 0;
			outputComplete.set(false);
			}
		}
	
	private void loopChanged()
	{
		if (!isStartedUp()) return;
		
		// Loop only takes effect with Sync on, so with Sync off it is forced back to false.
		if (inputSync.get() == false)
			inputLoop.set(false);
		else
		{
			iterateNow = true;
			// Rewinds only when the cursor is past the end, so toggling Loop partway through keeps
			// the current position.
			if (nextElement >= inputStructure.size())
				nextElement = 0;
			
			wasLooped = inputLoop.get();
			}
		}
	
	private void syncChanged()
	{
		if (!isStartedUp()) return;
		
		if (inputSync.get() == false)
		{
			// Remembers Loop before clearing it, so switching Sync back on can restore it in the
			// else branch.
			wasLooped = inputLoop.get();
			inputLoop.set(false);
	
			if (nextElement >= inputStructure.size())
				nextElement = 0;
	
			iterateNow = true;
			}
		else
		{
			inputLoop.set(wasLooped);
			}
		}	
	
	@ExposedUnitFunction(name="Break", uid = "brea")
	public void breakForLoop(Unit _unit)
	{
		// Sets the flag that the unsynced walk checks after each member, then fires the calling
		// unit's default output trigger.
		breakRequested = true;
		_unit.setDefaultOutputTrigger();
	}

	
	}
