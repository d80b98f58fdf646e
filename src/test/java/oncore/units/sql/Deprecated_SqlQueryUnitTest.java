/*
 * Checks the deprecated SQL query unit on both database kinds. Without a connection it fires
 * nothing and reports the missing connection. Once wired to a database unit's connection and
 * "trgo" port, it runs when the database opens. A bad query leaves an error naming the table and
 * an empty result.
 */
package oncore.units.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensabex.core.workflow.model.Workflow;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import plugins.units.TestSupport;

class Deprecated_SqlQueryUnitTest {

	@ParameterizedTest
	@ValueSource(strings = { "sqlite", "mariadb" })
	void givesTheRowsOrTheError(String _kind, @TempDir Path _dir) throws Exception {
		Workflow workflow = new Workflow();
		Deprecated_SqlDatabaseUnit database = SqlTestDatabase.open(workflow, _kind, _dir);
		Deprecated_SqlQueryUnit query = workflow.createUnit(Deprecated_SqlQueryUnit.class);
		query.inputQuery.set("select * from people order by id");
		assertNull(workflow.doExecute(query));
		assertFalse(query.outputStatus.get());
		assertEquals("no Database Connection", query.outputError.get());

		workflow.connect(database.outputConnection, query.inputConnection);
		workflow.connect(database.getPortWithId("trgo"), query.getPortWithId("trgi"));
		workflow.doExecute(database);
		assertTrue(query.outputStatus.get());
		// Every column comes back as text, and Bob's SQL NULL city comes back as a null element.
		// That is why Arrays.asList is used here, since List.of rejects nulls.
		assertEquals(List.of(List.of("1", "Ann", "Oslo"), Arrays.asList("2", "Bob", null)), query.outputResultSet.get());

		query.inputQuery.set("select * from missing_table");
		// The failing query writes to stderr, which stderrOf captures while the action runs. The
		// returned null shows that no trigger fired.
		TestSupport.stderrOf(() -> assertNull(workflow.doExecute(query)));
		assertFalse(query.outputStatus.get());
		assertTrue(query.outputError.get().contains("missing_table"), query.outputError.get());
		assertEquals(List.of(), query.outputResultSet.get());
	}
}
