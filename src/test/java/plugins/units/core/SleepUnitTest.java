/*
 * Checks that the sleep unit blocks for at least its delay before firing "trgo", and fires "trgf"
 * instead when the calling thread is interrupted.
 */
package plugins.units.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensabex.core.workflow.model.Workflow;

import org.junit.jupiter.api.Test;

class SleepUnitTest {

	@Test
	void waitsTheDelayThenFires() throws Exception {
		Workflow workflow = new Workflow();
		SleepUnit unit = workflow.createUnit(SleepUnit.class);
		unit.inputDelay.set(200);
		long start = System.currentTimeMillis();
		assertEquals("trgo", workflow.doExecute(unit).getUidString());
		// Only a lower bound is checked, since the sleep may take longer than asked.
		assertTrue(System.currentTimeMillis() - start >= 200);
	}

	@Test
	void anInterruptTakesTheFailTrigger() throws Exception {
		Workflow workflow = new Workflow();
		SleepUnit unit = workflow.createUnit(SleepUnit.class);
		// Sets the interrupt flag before the run, so the sleep is interrupted at once without
		// needing a second thread.
		Thread.currentThread().interrupt();
		assertEquals("trgf", workflow.doExecute(unit).getUidString());
	}
}
