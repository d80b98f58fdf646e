package plugins.units.string;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fensabex.core.workflow.model.Workflow;

import org.junit.jupiter.api.Test;

class Deprecated_StringCompareUnitTest {

	@Test
	void theFiveComparisons() throws Exception {
		Workflow workflow = new Workflow();
		Deprecated_StringCompareUnit unit = workflow.createUnit(Deprecated_StringCompareUnit.class);
		unit.input1stString.set("Hello World");
		// comparison, 2nd string, case sensitive, result
		Object[][] cases = { { "Is Equal", "hello world", false, true }, { "Is Equal", "hello world", true, false },
				{ "Is Not Equal", "Hello", false, true }, { "Contains", "lo wo", false, true },
				{ "Contains", "xyz;World", true, true }, { "Contains", "xyz;world", true, false },
				{ "Starts With", "HELLO", false, true }, { "Ends With", "Hello", false, false } };
		for (Object[] row : cases) {
			unit.inputComparison.setStringValue((String) row[0]);
			unit.input2ndString.set((String) row[1]);
			unit.inputCaseSensitive.set((Boolean) row[2]);
			assertEquals("trgo", workflow.doExecute(unit).getUidString());
			assertEquals(row[3], unit.outputResult.get(), row[0] + " " + row[1]);
			assertEquals((Boolean) row[3] ? "Hello World" : "", unit.output1stString.get());
		}
	}
}
