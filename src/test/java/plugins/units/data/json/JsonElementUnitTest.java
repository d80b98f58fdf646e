/*
 * Checks that the JSON element unit adds an output port named after each key of a JSON object and
 * sets it to that key's value as text. Ports from earlier runs are kept.
 */
package plugins.units.data.json;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Workflow;

import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

class JsonElementUnitTest {

	/**
	 * Maps every output port's name to its value, so the whole set of key ports can be compared in
	 * one assertion.
	 */
	private static Map<String, Object> outputs(JsonElementUnit _unit) {
		Map<String, Object> outputs = new TreeMap<>();
		for (Port<?> port : _unit.getOutputPorts()) {
			outputs.put(port.getName(), port.getValue());
		}
		return outputs;
	}

	@Test
	void eachKeyGetsAnOutput() throws Exception {
		Workflow workflow = new Workflow();
		JsonElementUnit unit = workflow.createUnit(JsonElementUnit.class);
		unit.inputContent.set("{\"name\":\"Ann\",\"city\":\"Oslo\"}");
		assertEquals("trgo", workflow.doExecute(unit).getUidString());
		assertEquals(Map.of("name", "Ann", "city", "Oslo"), outputs(unit));

		unit.inputContent.set("{\"name\":\"Bob\",\"zip\":\"0150\"}");
		workflow.doExecute(unit);
		// The second object has no "city", so that port keeps "Oslo" while a "zip" port is added.
		assertEquals(Map.of("name", "Bob", "city", "Oslo", "zip", "0150"), outputs(unit));

		unit.inputContent.set("");
		workflow.doExecute(unit);
		// Empty content keeps every port but empties its value.
		assertEquals(Map.of("name", "", "city", "", "zip", ""), outputs(unit));
	}

	@Test
	void valuesThatAreNotStringsReachTheirPortsAsText() throws Exception {
		Workflow workflow = new Workflow();
		JsonElementUnit unit = workflow.createUnit(JsonElementUnit.class);
		unit.inputContent.set("{\"name\":\"Bob\",\"age\":41,\"home\":{\"city\":\"Lima\"}}");
		assertEquals("trgo", workflow.doExecute(unit).getUidString());
		// The number 41 becomes "41", and the nested object becomes its JSON text.
		assertEquals(Map.of("name", "Bob", "age", "41", "home", "{\"city\":\"Lima\"}"), outputs(unit));
	}
}
