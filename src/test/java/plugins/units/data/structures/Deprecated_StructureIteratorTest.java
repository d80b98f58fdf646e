/*
 * Checks the deprecated structure iterator, which walks the key=value pairs of its structure input
 * and gives each key and member. Its Key output is collected by a CollectUnit that runs on "trgf".
 * The test covers a structure set before start, a full walk, the Sync and Loop modes, and an empty
 * structure.
 */
package plugins.units.data.structures;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fensabex.core.workflow.model.Workflow;

import java.util.List;

import org.junit.jupiter.api.Test;

import plugins.units.data.CollectUnit;

class Deprecated_StructureIteratorTest {

	@Test
	void walksKeysAndMembersThenLoopsInSync() throws Exception {
		Workflow workflow = new Workflow();
		Deprecated_StructureIterator iterator = workflow.createUnit(Deprecated_StructureIterator.class);
		CollectUnit keys = workflow.createUnit(CollectUnit.class);
		workflow.connect(iterator.outputKey, keys.inputPort);
		workflow.connect(iterator.getPortWithId("trgf"), keys.getPortWithId("itrg"));
		iterator.inputStructure.setStringValue("x=1");
		workflow.start();
		// Only a structure set after start is walked.
		assertNull(workflow.doExecute(iterator), "a structure set before start is not walked");

		iterator.inputStructure.setStringValue("x=1,y=2,z=3");
		assertEquals("trgf", workflow.doExecute(iterator).getUidString());
		assertEquals(List.of("x", "y", "z"), keys.outputArray.get());
		// After the full walk, Current Element holds the last member, "3".
		assertEquals("3", iterator.outputCurrentElement.get());

		iterator.inputSync.set(true);
		iterator.inputLoop.set(true);
		iterator.inputStructure.setStringValue("a=1,b=2");
		// With Sync and Loop, each run gives one pair: "a", then "b", then "trgf" at the end. The
		// next run starts over at "a".
		assertEquals("trgo", workflow.doExecute(iterator).getUidString());
		assertEquals("trgo", workflow.doExecute(iterator).getUidString());
		assertEquals("b", iterator.outputKey.get());
		assertEquals("trgf", workflow.doExecute(iterator).getUidString());
		assertEquals("trgo", workflow.doExecute(iterator).getUidString());
		assertEquals("a", iterator.outputKey.get());

		// The element count is expected to follow the empty structure without a run.
		iterator.inputStructure.setStringValue("");
		assertEquals(0, iterator.outputNumberOfElements.get(), "an empty structure next");
	}
}
