/*
 * Checks that the JSON array unit counts the elements of a JSON array and gives the element at
 * Element Index as text. A bad index, or a number element as at index 1 here, logs an error and
 * fires nothing.
 */
package plugins.units.data.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensabex.core.workflow.model.Workflow;

import org.junit.jupiter.api.Test;

import plugins.units.TestSupport;

class JsonArrayUnitTest {

	@Test
	void picksTheElementAtTheIndex() throws Exception {
		Workflow workflow = new Workflow();
		JsonArrayUnit unit = workflow.createUnit(JsonArrayUnit.class);
		unit.inputContent.set("[{\"a\":\"1\"},{\"b\":\"2\"},{\"c\":\"3\"}]");
		// Indexes start at 0, so 1 picks the second object.
		unit.inputElementIndex.set(1);
		assertEquals("trgo", workflow.doExecute(unit).getUidString());
		assertEquals(3, unit.outputElementCount.get());
		assertEquals("{\"b\":\"2\"}", unit.outputElementContent.get());
	}

	@Test
	void aBadIndexOrElementGivesAnErrorAndNoTrigger() throws Exception {
		Workflow workflow = new Workflow();
		JsonArrayUnit unit = workflow.createUnit(JsonArrayUnit.class);
		unit.inputContent.set("[{\"a\":\"1\"},2]");
		// Index 7 is past the two elements, and index 1 holds the number 2. Both clear the count
		// and content and log "ERROR JSON Array: ".
		for (int index : new int[] { 7, 1 }) {
			unit.inputElementIndex.set(index);
			assertTrue(TestSupport.stderrOf(() -> assertNull(workflow.doExecute(unit))).contains("ERROR JSON Array: "));
			assertEquals(0, unit.outputElementCount.get());
			assertEquals("", unit.outputElementContent.get());
		}
	}
}
