/*
 * Checks that the multi-timeout unit reports, once, each item that was not set again within the
 * timeout. An empty item is not counted.
 */
package plugins.units.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fensabex.core.workflow.model.Workflow;

import java.util.List;

import org.junit.jupiter.api.Test;

class Deprecated_MultiTimeoutUnitTest {

	@Test
	void itemsNotSetAgainComeOutOnce() throws Exception {
		Workflow workflow = new Workflow();
		Deprecated_MultiTimeoutUnit unit = workflow.createUnit(Deprecated_MultiTimeoutUnit.class);
		unit.inputTimeout.set(100);
		unit.inputItem.set("one");
		unit.inputItem.set("two");
		unit.inputItem.set("");
		workflow.doExecute(unit);
		// Right after the sets nothing has timed out yet.
		assertEquals(List.of(), unit.outputItemList.get());

		Thread.sleep(150);
		// After 150 ms with a 100 ms timeout, "two" is renewed, so only "one" comes out. The run
		// after that is empty because "one" was already given.
		unit.inputItem.set("two");
		assertEquals("trgo", workflow.doExecute(unit).getUidString());
		assertEquals(List.of("one"), unit.outputItemList.get());
		workflow.doExecute(unit);
		assertEquals(List.of(), unit.outputItemList.get());
	}
}
