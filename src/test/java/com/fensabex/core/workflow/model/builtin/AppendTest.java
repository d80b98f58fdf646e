/*
 * Checks that an Append unit joins its two string inputs and updates its result whenever either
 * input changes. The inputs are set either as text by port id or directly on the typed port, and
 * no run is needed.
 */
package com.fensabex.core.workflow.model.builtin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fensabex.core.workflow.model.Workflow;

import org.junit.jupiter.api.Test;

class AppendTest {

	@Test
	void resultFollowsEitherInput() throws Exception {
		Append append = new Workflow().createUnit(Append.class);
		append.getPortWithId("stra").setStringValue("ab");
		append.getPortWithId("strb").setStringValue("cd");
		// No doExecute call is made, so the result must follow the input edits alone: "ab" + "cd"
		// gives "abcd".
		assertEquals("abcd", append.resultPort.get());
		append.stringAPort.set("x");
		assertEquals("xcd", append.resultPort.get());
		append.stringBPort.set("y");
		assertEquals("xy", append.resultPort.get());
	}
}
