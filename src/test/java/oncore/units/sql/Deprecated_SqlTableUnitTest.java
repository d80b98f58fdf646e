/*
 * Checks the deprecated SQL table unit on both database kinds. After a run with a connection it
 * counts the table's records and adds one output port per column. Each later run fills those ports
 * with the record that the record ID selects. The steps are split into three event-thread blocks
 * because the column ports and the reset record ID are only expected in place in the block after
 * the run that queued them.
 */
package oncore.units.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Workflow;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import plugins.units.TestSupport;

/**
 * Runs on the Swing event thread, as the shell does, so the work the unit queues there is done
 * before the next step.
 */
class Deprecated_SqlTableUnitTest {

	/**
	 * Assigned inside the first block and read by fields() and the later blocks, since a lambda
	 * cannot assign a local variable.
	 */
	private Deprecated_SqlTableUnit table;

	private Map<String, Object> fields() {
		Map<String, Object> fields = new LinkedHashMap<>();
		// Skips the first three output ports, leaving only the column ports. The LinkedHashMap
		// keeps them in port order, which gives id, name and city here.
		for (Port<?> port : table.getOutputPorts().subList(3, table.getOutputPorts().size())) {
			fields.put(port.getName(), port.getValue());
		}
		return fields;
	}

	@ParameterizedTest
	@ValueSource(strings = { "sqlite", "mariadb" })
	void publishesTheColumnsAndSelectsRecords(String _kind, @TempDir Path _dir) throws Throwable {
		Workflow workflow = new Workflow();
		Deprecated_SqlDatabaseUnit database = SqlTestDatabase.open(workflow, _kind, _dir);
		TestSupport.onEventThread(() -> {
			table = workflow.createUnit(Deprecated_SqlTableUnit.class);
			workflow.connect(database.outputConnection, table.inputConnection);
			table.inputTable.set("people");
			workflow.doExecute(database);
			assertEquals("trgo", workflow.doExecute(table).getUidString());
			assertEquals(2, table.outputNumRecords.get());
		});
		TestSupport.onEventThread(() -> {
			// The record ID starts at 1, and the column ports stay empty until a run fills them.
			assertEquals(1, table.inputRecordID.get());
			assertEquals(Map.of("id", "", "name", "", "city", ""), fields());
			assertEquals("trgo", workflow.doExecute(table).getUidString());
			assertEquals(Map.of("id", "1", "name", "Ann", "city", "Oslo"), fields());

			table.inputRecordID.set(2);
			assertEquals("trgo", workflow.doExecute(table).getUidString());
			// Bob's NULL city reaches its port as an empty string.
			assertEquals(Map.of("id", "2", "name", "Bob", "city", ""), fields());
			assertEquals(2, table.outputRecordID.get());

			table.inputRecordID.set(9);
			// Record 9 is past the two rows, so the run fires "trgf" with an error text and
			// empties the column ports.
			assertEquals("trgf", workflow.doExecute(table).getUidString());
			assertEquals("invalid record ID", table.outputError.get());
			assertEquals(Map.of("id", "", "name", "", "city", ""), fields());

			table.inputRecordID.set(2);
			workflow.doExecute(table);
			// Reconnects while record 2 is selected. The next block expects the first record again
			// after this.
			database.inputReconnect.set(true);
			workflow.doExecute(database);
			assertEquals("trgo", workflow.doExecute(table).getUidString(), "a reconnect");
		});
		TestSupport.onEventThread(() -> {
			assertEquals("trgo", workflow.doExecute(table).getUidString());
			assertEquals(Map.of("id", "1", "name", "Ann", "city", "Oslo"), fields());

			// A table that does not exist makes the run fire "trgf" and sets the record count to
			// 0.
			table.inputTable.set("nosuch");
			assertEquals("trgf", workflow.doExecute(table).getUidString(), "a table that is not there");
			assertEquals(0, table.outputNumRecords.get());
		});
	}
}
