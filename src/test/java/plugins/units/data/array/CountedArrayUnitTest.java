/*
 * Checks the counted array unit's functions "addv", "remv", "adda", "rema" and "clr_", the Is
 * Unique answers and the last added and removed outputs they give. It also checks that the array
 * output, changed in place, still reaches a connected input.
 */
package plugins.units.data.array;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.ArrayPort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class CountedArrayUnitTest {

	private Workflow workflow = new Workflow();

	/**
	 * Calls the function with its one parameter typed in; returns Is Unique where it has one.
	 */
	private Object call(Unit _unit, String _function, String _value) {
		Unit caller = workflow.createFunctionCaller(_unit, _function);
		if (_value != null) {
			caller.getInputPorts().get(0).setStringValue(_value);
		}
		workflow.doExecute(caller);
		// Callers for functions without an Is Unique port make the helper return null.
		Port<?> unique = caller.getPortWithId("uniq");
		return unique == null ? null : unique.getValue();
	}

	@Test
	void countsValuesInAndOut() throws Exception {
		CountedArrayUnit unit = workflow.createUnit(CountedArrayUnit.class);
		// The first "a" answers true and the second false; "b" answers true again. Adding with no
		// value answers false.
		assertEquals(true, call(unit, "addv", "a"));
		assertEquals(false, call(unit, "addv", "a"));
		assertEquals(true, call(unit, "addv", "b"));
		assertEquals("b", unit.outputLastAdded.get());
		assertEquals(false, call(unit, "addv", null));

		// With "a" added twice, the first removal answers false and the second true. Removing
		// "zz", which was never added, answers false and sets Last Removed to null.
		assertEquals(false, call(unit, "remv", "a"));
		assertEquals("a", unit.outputLastRemoved.get());
		assertEquals(true, call(unit, "remv", "a"));
		assertEquals(false, call(unit, "remv", "zz"));
		assertNull(unit.outputLastRemoved.get());
		assertEquals(List.of("b"), unit.outputArray.get());

		// Add All takes a comma list and keeps duplicates; Remove All drops every "c".
		call(unit, "adda", "c,d,c");
		assertEquals(List.of("b", "c", "d", "c"), unit.outputArray.get());
		call(unit, "rema", "c");
		assertEquals(List.of("b", "d"), unit.outputArray.get());
		call(unit, "clr_", null);
		assertEquals(List.of(), unit.outputArray.get());
	}

	@Test
	void countsBesideNullElements() throws Exception {
		CountedArrayUnit unit = workflow.createUnit(CountedArrayUnit.class);
		Unit addAll = workflow.createFunctionCaller(unit, "adda");
		((ArrayPort) addAll.getInputPorts().get(0)).setValue(new ArrayList<>(Arrays.asList("a", null)));
		workflow.doExecute(addAll);
		assertEquals(false, call(unit, "addv", "a"));
		assertEquals(false, call(unit, "remv", "a"));
		assertEquals(Arrays.asList(null, "a"), unit.outputArray.get());
	}

	@Test
	void handsTheListChangedInPlaceToAConnectedInput() throws Exception {
		CountedArrayUnit unit = workflow.createUnit(CountedArrayUnit.class);
		Deprecated_ArrayIteratorUnit iterator = workflow.createUnit(Deprecated_ArrayIteratorUnit.class);
		// The iterator sees the list only through this connection. Its element count follows each
		// change: three after the adds, two after "pear" is removed.
		workflow.connect(unit.outputArray, iterator.inputArray);
		call(unit, "addv", "apple");
		call(unit, "addv", "apple");
		call(unit, "addv", "pear");
		assertEquals(3, iterator.outputNumberOfElements.get());
		call(unit, "rema", "pear");
		assertEquals(2, iterator.outputNumberOfElements.get());
	}
}
