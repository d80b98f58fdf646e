/*
 * Checks that the collect unit gathers the values set on its input, skipping repeats unless Add If
 * Contained is set. Each run hands the gathered list out through "otrg" and starts a fresh list.
 */
package plugins.units.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fensabex.core.workflow.model.Workflow;

import java.util.List;

import org.junit.jupiter.api.Test;

class CollectUnitTest {

	@Test
	void aRunHandsOnWhatWasCollectedAndStartsAgain() throws Exception {
		Workflow workflow = new Workflow();
		CollectUnit unit = workflow.createUnit(CollectUnit.class);
		for (String item : new String[] { "a", "b", "a" }) {
			unit.inputPort.set(item);
		}
		assertEquals("otrg", workflow.doExecute(unit).getUidString());
		// The second "a" is dropped because it is already in the list.
		assertEquals(List.of("a", "b"), unit.outputArray.get());

		unit.inputAddIfContained.set(true);
		unit.inputPort.set("x");
		unit.inputPort.set("x");
		workflow.doExecute(unit);
		assertEquals(List.of("x", "x"), unit.outputArray.get());

		unit.inputPort.set("y");
		// The Clear function drops the pending "y", so the next run gives only "z".
		assertEquals("trgo", workflow.doExecute(workflow.createFunctionCaller(unit, "Clear")).getUidString());
		unit.inputPort.set("z");
		workflow.doExecute(unit);
		assertEquals(List.of("z"), unit.outputArray.get());
	}
}
