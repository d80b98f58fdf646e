/*
 * Checks a boolean trigger unit. After the workflow starts, it fires "trgo" once when its input
 * moves to the value opposite Invert, then sets the input back to the Invert value so a later
 * change can fire again. Changing Invert moves the input along with it and does not fire.
 */
package plugins.units.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensabex.core.workflow.model.Workflow;

import org.junit.jupiter.api.Test;

class BooleanTriggerUnitTest {

	@Test
	void inputAwayFromInvertFiresOnceAndIsPutBack() throws Exception {
		Workflow workflow = new Workflow();
		BooleanTriggerUnit unit = workflow.createUnit(BooleanTriggerUnit.class);
		unit.inputInput.set(true);
		workflow.start();
		assertNull(workflow.doExecute(unit), "an edit before start does not fire");

		unit.inputInput.set(false);
		// False then true: the move to true is the edge, and after the run the input reads false
		// again.
		unit.inputInput.set(true);
		assertEquals("trgo", workflow.doExecute(unit).getUidString());
		assertTrue(unit.outputTriggerValue.get());
		assertFalse(unit.inputInput.get());
		// A second run without a new edge fires nothing and sets the output value back to false.
		assertNull(workflow.doExecute(unit));
		assertFalse(unit.outputTriggerValue.get());
		unit.inputInput.set(true);
		// Ending on the Invert value leaves no pending trigger.
		unit.inputInput.set(false);
		assertNull(workflow.doExecute(unit), "moving away and back does not fire");

		unit.inputInvert.set(true);
		assertTrue(unit.inputInput.get());
		assertNull(workflow.doExecute(unit), "changing Invert does not fire");
		unit.inputInput.set(false);
		assertEquals("trgo", workflow.doExecute(unit).getUidString());
		assertTrue(unit.inputInput.get());
	}
}
