/*
 * Checks the funnel unit, whose Num Values input sets how many numbered value inputs it has
 * besides itself. Its output takes the value last set on any of them. Large counts go through the
 * workflow's user-answer hook.
 */
package plugins.units.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fensabex.core.app.events.OnCoreDialogRequestEvent.DialogResult;
import com.fensabex.core.workflow.model.Workflow;

import org.junit.jupiter.api.Test;

class FunnelUnitTest {

	@Test
	void numberedInputsGrowShrinkAndPassOnTheirValues() throws Exception {
		Workflow workflow = new Workflow();
		FunnelUnit unit = workflow.createUnit(FunnelUnit.class);
		unit.inputNumValues.set(4);
		// Four value inputs plus the count input make five ports, and the one at index 3 is named
		// "Value #3".
		assertEquals(5, unit.getInputPorts().size());
		unit.getInputPorts().get(3).setStringValue("hello");
		assertEquals("Value #3", unit.getInputPorts().get(3).getName());
		assertEquals("hello", unit.outputOutput.get());

		unit.inputNumValues.set(1);
		// A count below 2 is raised to 2, and the ports shrink to match: two value inputs plus the
		// count input.
		assertEquals(2, unit.inputNumValues.get());
		assertEquals(3, unit.getInputPorts().size());
		unit.getInputPorts().get(1).setStringValue("bye");
		assertEquals("bye", unit.outputOutput.get());
	}

	@Test
	void aLargeCountAnsweredNoIsPutBack() throws Exception {
		Workflow workflow = new Workflow();
		FunnelUnit unit = workflow.createUnit(FunnelUnit.class);
		StringBuilder asked = new StringBuilder();
		// The hook records every question and answers no. Setting 100 asks nothing; setting 150
		// asks and is refused, so the count stays 100 with 101 ports.
		workflow.setUserAnswer(_question -> {
			asked.append(_question);
			return DialogResult.NO;
		});
		unit.inputNumValues.set(100);
		assertEquals("", asked.toString());
		unit.inputNumValues.set(150);
		assertEquals(100, unit.inputNumValues.get());
		assertEquals(101, unit.getInputPorts().size());
		assertEquals("Funnel: this value may be very large. Apply it?", asked.toString());
	}
}
