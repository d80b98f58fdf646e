package plugins.units.math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.UnitPlugin;
import com.fensabex.core.workflow.model.Workflow;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import plugins.units.TestSupport;

/**
 * Both Numerical Condition units: 2nd operand 5 with threshold 0.5.
 */
class NumericalConditionUnitTest {

	// 1st operand, then Equal, Not Equal, Lower, Lower Or Equal, Greater, Greater Or Equal
	private static final Object[][] CASES = {
			{ 5.2, true, false, true, true, true, true },
			{ 5.5, true, false, false, true, true, true },
			{ 5.6, false, true, false, false, true, true },
			{ 4.5, true, false, true, true, false, true },
			{ 4.4, false, true, true, true, false, false } };

	@ParameterizedTest
	@ValueSource(classes = { NumericalConditionUnit.class, NumericalConditionUnitNew.class })
	void theSixConditionsWithAThreshold(Class<? extends UnitPlugin> _type) throws Exception {
		Workflow workflow = new Workflow();
		Unit unit = workflow.createUnit(_type);
		unit.getPortWithId("ope2").setStringValue("5");
		unit.getPortWithId("thrs").setStringValue("0.5");
		Port<?> result = unit.getPortWithId("rslt");
		for (Object[] row : CASES) {
			unit.getPortWithId("ope1").setStringValue(row[0].toString());
			for (int condition = 0; condition < 6; condition++) {
				unit.getPortWithId("cond").setStringValue(Integer.toString(condition));
				assertEquals("trgo", workflow.doExecute(unit).getUidString());
				assertEquals(row[condition + 1], result.getValue(), row[0] + " condition " + condition);
			}
		}
		unit.getPortWithId("cond").setStringValue("Greater Or Equal");
		workflow.doExecute(unit);
		assertEquals(false, result.getValue());
	}

	@ParameterizedTest
	@ValueSource(classes = { NumericalConditionUnit.class, NumericalConditionUnitNew.class })
	void anUnknownConditionIsReported(Class<? extends UnitPlugin> _type) throws Exception {
		Workflow workflow = new Workflow();
		Unit unit = workflow.createUnit(_type);
		unit.getPortWithId("cond").setStringValue("6");
		String log = TestSupport.stderrOf(() -> {
			if (_type == NumericalConditionUnit.class) {
				assertNull(workflow.doExecute(unit));
			} else {
				assertEquals("trgo", workflow.doExecute(unit).getUidString());
			}
		});
		assertEquals("ERROR Numerical Condition: bad condition\n", log);
	}
}
