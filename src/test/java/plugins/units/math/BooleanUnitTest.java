package plugins.units.math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensabex.core.workflow.model.Workflow;

import org.junit.jupiter.api.Test;

class BooleanUnitTest {

	@Test
	void outputsAreTheValueAndItsOpposite() throws Exception {
		Workflow workflow = new Workflow();
		BooleanUnit unit = workflow.createUnit(BooleanUnit.class);
		assertTrue(unit.outputFalse.get());
		unit.inputValue.set(true);
		assertEquals("trgo", workflow.doExecute(unit).getUidString());
		assertTrue(unit.outputTrue.get());
		assertFalse(unit.outputFalse.get());
	}
}
