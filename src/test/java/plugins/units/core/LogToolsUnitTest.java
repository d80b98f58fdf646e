/*
 * Checks that the log tool unit's functions "incl", "decl" and "rsti" change the indent that
 * Logging puts before each line it writes to stderr, two spaces per level.
 */
package plugins.units.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fensabex.core.lib.Logging;
import com.fensabex.core.workflow.model.Workflow;

import org.junit.jupiter.api.Test;

import plugins.units.TestSupport;

class LogToolsUnitTest {

	@Test
	void functionsChangeTheIndentOfTheLog() throws Exception {
		Workflow workflow = new Workflow();
		LogToolsUnit unit = workflow.createUnit(LogToolsUnit.class);
		// Logging's indent is shared state, so it is reset first to make the expected text start
		// from level 0.
		Logging.resetTraceIndent();
		String log = TestSupport.stderrOf(() -> {
			for (String function : new String[] { "incl", "incl", "decl", "rsti" }) {
				assertEquals("trgo", workflow.doExecute(workflow.createFunctionCaller(unit, function)).getUidString());
				Logging.error(function);
			}
		});
		// The four lines sit at levels 1, 2 and 1, then at 0 after the reset.
		assertEquals("  ERROR incl\n    ERROR incl\n  ERROR decl\nERROR rsti\n", log);
	}
}
