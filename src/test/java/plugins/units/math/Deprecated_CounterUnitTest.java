package plugins.units.math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensabex.core.workflow.model.Workflow;

import org.junit.jupiter.api.Test;

class Deprecated_CounterUnitTest {

	private final Workflow			workflow	= new Workflow();
	private Deprecated_CounterUnit	counter;

	private double step() {
		assertEquals("trgo", workflow.doExecute(counter).getUidString());
		return counter.outputValue.get();
	}

	@Test
	void stepsToTheTargetAndRepeats() throws Exception {
		counter = workflow.createUnit(Deprecated_CounterUnit.class);
		counter.inputIncrement.set(3.0);
		counter.inputTargetValue.set(10.0);
		counter.inputRepeat.set(true);
		assertEquals(3.0, step());
		assertEquals(6.0, step());
		assertEquals(9.0, step());
		assertEquals(10.0, step());
		assertTrue(counter.outputComplete.get());
		assertEquals(1, counter.outputRepetitions.get());
		assertEquals(0.0, step());
		assertFalse(counter.outputComplete.get());
	}

	@Test
	void stopsAtTheTargetUntilReset() throws Exception {
		counter = workflow.createUnit(Deprecated_CounterUnit.class);
		counter.inputStartValue.set(10.0);
		counter.inputDecrement.set(4.0);
		counter.inputTargetValue.set(1.0);
		assertEquals(6.0, step());
		assertEquals(2.0, step());
		assertEquals(1.0, step());
		assertEquals(1.0, step());
		assertEquals(1, counter.outputRepetitions.get());
		counter.inputStartValue.set(9.0);
		assertEquals(5.0, step(), "a new start value lets it step again");

		workflow.doExecute(workflow.createFunctionCaller(counter, "rset"));
		assertEquals(9.0, counter.outputValue.get());
		assertEquals(5.0, step());
		assertEquals(1, counter.outputRepetitions.get());
		counter.inputReset.set(true);
		assertEquals(9.0, counter.outputValue.get());
		assertEquals(0, counter.outputRepetitions.get());
	}
}
