/*
 * Checks the deprecated array iterator, which sets Current Element and fires "trgo" for each
 * element and fires "trgf" when the walk ends. iterate() wires "trgo" to a counter, so each
 * element adds 1.0. It also collects Current Element and runs the collector's "itrg" on "trgf", so
 * the collected list is handed out when the walk finishes.
 */
package plugins.units.data.array;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensabex.core.workflow.model.Workflow;

import java.util.List;

import org.junit.jupiter.api.Test;

import plugins.units.data.CollectUnit;
import plugins.units.math.Deprecated_CounterUnit;

class Deprecated_ArrayIteratorUnitTest {

	private final Workflow workflow = new Workflow();
	/**
	 * Set by iterate() so that each test can reach the units it made.
	 */
	private Deprecated_ArrayIteratorUnit iterator;
	private Deprecated_CounterUnit perElement;

	/**
	 * An iterator whose Element trigger runs a counter and whose elements are collected.
	 */
	private CollectUnit iterate() throws Exception {
		iterator = workflow.createUnit(Deprecated_ArrayIteratorUnit.class);
		perElement = workflow.createUnit(Deprecated_CounterUnit.class);
		perElement.inputIncrement.set(1.0);
		perElement.inputTargetValue.set(10.0);
		CollectUnit elements = workflow.createUnit(CollectUnit.class);
		workflow.connect(iterator.getPortWithId("trgo"), perElement.getPortWithId("trgi"));
		workflow.connect(iterator.outputCurrentElement, elements.inputPort);
		workflow.connect(iterator.getPortWithId("trgf"), elements.getPortWithId("itrg"));
		workflow.start();
		return elements;
	}

	@Test
	void walksEveryElementThenFinishes() throws Exception {
		CollectUnit elements = iterate();
		iterator.inputArray.setStringValue("a,b,c");
		// Without Sync, one run walks all three elements, counts 3.0 and ends on "trgf" with
		// Complete set.
		assertEquals("trgf", workflow.doExecute(iterator).getUidString());
		assertEquals(3.0, perElement.outputValue.get());
		assertEquals(List.of("a", "b", "c"), elements.outputArray.get());
		assertTrue(iterator.outputComplete.get());

		// The element count is expected to follow the new array without a run.
		iterator.inputArray.setStringValue("");
		assertEquals(0, iterator.outputNumberOfElements.get(), "an empty array next");
	}

	@Test
	void breakStopsTheWalk() throws Exception {
		iterate();
		// The counter's "trgo" calls "brea" after each element, so each run stops after one
		// element and still ends on "trgf". Two runs count 2.0.
		workflow.connect(perElement.getPortWithId("trgo"), workflow.createFunctionCaller(iterator, "brea").getPortWithId("trgi"));
		iterator.inputArray.setStringValue("a,b,c");
		assertEquals("trgf", workflow.doExecute(iterator).getUidString());
		assertEquals(1.0, perElement.outputValue.get());
		assertEquals("trgf", workflow.doExecute(iterator).getUidString());
		assertEquals(2.0, perElement.outputValue.get());
	}

	@Test
	void syncGivesOneElementARun() throws Exception {
		iterate();
		// With Sync each run gives one element and fires "trgo". The run past the end fires "trgf"
		// and the next fires nothing; with Loop set, the walk starts over at "a".
		iterator.inputSync.set(true);
		iterator.inputArray.setStringValue("a,b");
		for (String element : new String[] { "a", "b" }) {
			assertEquals("trgo", workflow.doExecute(iterator).getUidString());
			assertEquals(element, iterator.outputCurrentElement.get());
		}
		assertEquals("trgf", workflow.doExecute(iterator).getUidString());
		assertEquals(null, workflow.doExecute(iterator));
		iterator.inputLoop.set(true);
		assertEquals("trgo", workflow.doExecute(iterator).getUidString());
		assertEquals("a", iterator.outputCurrentElement.get());
	}
}
