/*
 * Checks an OnSignalDeprecated unit wired from its "tggr" port to a counter's "trgi". Setting its
 * input to true drives the counter only once the workflow has started, and the input flag reads
 * false again after each set.
 */
package com.fensabex.core.workflow.model.builtin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.fensabex.core.workflow.model.Workflow;

import org.junit.jupiter.api.Test;

import plugins.units.math.Deprecated_CounterUnit;

class OnSignalDeprecatedTest {

	@Test
	void trueRunsTheConnectedUnitOnlyAfterStart() throws Exception {
		Workflow workflow = new Workflow();
		OnSignalDeprecated signal = workflow.createUnit(OnSignalDeprecated.class);
		Deprecated_CounterUnit counter = workflow.createUnit(Deprecated_CounterUnit.class);
		counter.inputIncrement.set(1.0);
		counter.inputTargetValue.set(10.0);
		workflow.connect(signal.getPortWithId("tggr"), counter.getPortWithId("trgi"));

		// Before start the true value is still reset to false, but the counter stays at 0.0.
		signal.inputUpdateSignal.set(true);
		assertFalse(signal.inputUpdateSignal.get());
		assertEquals(0.0, counter.outputValue.get());

		workflow.start();
		signal.inputUpdateSignal.set(true);
		assertFalse(signal.inputUpdateSignal.get());
		assertEquals(1.0, counter.outputValue.get());
		// After start each true adds the increment of 1.0 once, so a second set gives 2.0.
		signal.inputUpdateSignal.set(true);
		assertEquals(2.0, counter.outputValue.get());
	}
}
