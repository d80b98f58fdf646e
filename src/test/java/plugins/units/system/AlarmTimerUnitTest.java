package plugins.units.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fensabex.core.workflow.model.Workflow;

import org.junit.jupiter.api.Test;

class AlarmTimerUnitTest {

	@Test
	void relativeTimeCountsDownThenFiresAndRepeats() throws Exception {
		Workflow workflow = new Workflow();
		AlarmTimerUnit alarm = workflow.createUnit(AlarmTimerUnit.class);
		alarm.inputRelative.set(true);
		alarm.inputHour.set(2);
		alarm.inputMinute.set(3);
		alarm.inputSecond.set(4);
		workflow.start();
		assertEquals(2, alarm.outputHoursRemaining.get());
		assertEquals(3, alarm.outputMinutesRemaining.get());
		assertEquals(4, alarm.outputSecondsRemaining.get());
		assertNull(workflow.doExecute(alarm), "a tick with time left does not fire");

		alarm.inputHour.set(0);
		alarm.inputMinute.set(0);
		alarm.inputSecond.set(2);
		alarm.inputRepeat.set(true);
		assertNull(workflow.doExecute(alarm));
		Thread.sleep(50);
		assertNull(workflow.doExecute(alarm));
		assertEquals(1, alarm.outputSecondsRemaining.get());
		Thread.sleep(1100);
		assertEquals("fire", workflow.doExecute(alarm).getUidString());
		assertEquals(0, alarm.outputSecondsRemaining.get());
		assertNull(workflow.doExecute(alarm), "the restart does not fire");
		assertEquals(2, alarm.outputSecondsRemaining.get(), "Repeat starts again");
	}
}
