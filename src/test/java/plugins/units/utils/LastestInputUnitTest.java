package plugins.units.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fensabex.core.workflow.model.Workflow;

import org.junit.jupiter.api.Test;

class LastestInputUnitTest {

	@Test
	void latestChangedInputGoesToOutput() throws Exception {
		Workflow workflow = new Workflow();
		LastestInputUnit unit = workflow.createUnit(LastestInputUnit.class);
		unit.inputNumInputs.set(3);
		unit.getInputPorts().get(3).setStringValue("x");
		unit.getInputPorts().get(1).setStringValue("7");
		assertEquals("Input #3", unit.getInputPorts().get(3).getName());
		assertEquals("7", unit.outputOutput.get());

		unit.inputNumInputs.set(200);
		assertEquals(201, unit.getInputPorts().size(), "without a shell the answer is yes");
		unit.inputNumInputs.set(2);
		assertEquals(3, unit.getInputPorts().size());
		assertEquals("trgo", workflow.doExecute(unit).getUidString());
	}
}
