/*
 * Runs the deprecated SQL database unit against SQLite and MariaDB through SqlTestDatabase, which
 * fills a people table and presets the unit. Each test gets its own workflow and temporary
 * directory. The call helper runs one named function of the database unit through a fresh caller
 * and returns that caller so its output ports can be read. The tests cover opening, reconnecting
 * and closing, driver errors, and the functions "gtbl", "gcat" and "qury" with and without a
 * connection.
 */
package oncore.units.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.Workflow;

import java.nio.file.Path;
import java.sql.Connection;
import java.util.List;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class Deprecated_SqlDatabaseUnitTest {

	private final Workflow	workflow	= new Workflow();
	@TempDir
	Path					dir;

	/**
	 * Creates a new caller on each use. The query text goes into its "inqu" port only when given,
	 * so a null query leaves that port as created.
	 */
	private Unit call(Unit _database, String _function, String _query) {
		Unit caller = workflow.createFunctionCaller(_database, _function);
		if (_query != null) {
			caller.getPortWithId("inqu").setStringValue(_query);
		}
		workflow.doExecute(caller);
		return caller;
	}

	@ParameterizedTest
	@ValueSource(strings = { "sqlite", "mariadb" })
	void opensReconnectsAndCloses(String _kind) throws Exception {
		Deprecated_SqlDatabaseUnit database = SqlTestDatabase.open(workflow, _kind, dir);
		Deprecated_SqlQueryUnit query = workflow.createUnit(Deprecated_SqlQueryUnit.class);
		workflow.connect(database.outputConnection, query.inputConnection);
		workflow.start();
		// doExecute returns the port the unit fired. A working connection gives "trgo", an empty
		// error text and an enabled connection port, whose value is the same object the query unit
		// sees.
		assertEquals("trgo", workflow.doExecute(database).getUidString());
		assertTrue(database.outputStatus.get());
		assertEquals("", database.outputError.get());
		assertFalse(database.outputConnection.isDisabled());
		assertSame(database.outputConnection.get(), query.inputConnection.get());
		// Keeps the first JDBC connection so the reconnect below can be shown to close it and open
		// a different one.
		Connection first = database.outputConnection.get().dbConnection;

		database.inputReconnect.set(true);
		workflow.doExecute(database);
		assertTrue(database.outputStatus.get());
		assertTrue(first.isClosed());
		Connection second = database.outputConnection.get().dbConnection;
		assertNotSame(first, second);

		// Stopping the workflow closes the current connection, clears the status, disables the
		// output port and leaves null on the connected input.
		workflow.stop();
		assertTrue(second.isClosed());
		assertFalse(database.outputStatus.get());
		assertTrue(database.outputConnection.isDisabled());
		assertNull(query.inputConnection.get());
	}

	@ParameterizedTest
	@ValueSource(strings = { "sqlite", "mariadb" })
	void aWrongPathOrPasswordGivesTheDriversMessage(String _kind) throws Exception {
		Deprecated_SqlDatabaseUnit database = SqlTestDatabase.open(workflow, _kind, dir);
		// Each kind fails in its own way: SQLite gets a file in a folder that does not exist, and
		// MariaDB gets a wrong password. The assertion passes the whole error text as its message,
		// so a mismatch shows it.
		if (_kind.equals("sqlite")) {
			database.inputDatabasePath.set(dir.resolve("missing/people.db").toString());
		} else {
			database.inputUserPass.set("wrong");
		}
		workflow.doExecute(database);
		assertFalse(database.outputStatus.get());
		assertTrue(database.outputError.get().contains(_kind.equals("sqlite") ? "Unable to open" : "Access denied"), database.outputError.get());
		assertTrue(database.outputConnection.isDisabled());

		// An empty path still leaves the status false, but unlike the failed open above it gives
		// no error text.
		database.inputDatabasePath.set("");
		workflow.doExecute(database);
		assertFalse(database.outputStatus.get());
		assertEquals("", database.outputError.get());
	}

	@ParameterizedTest
	@ValueSource(strings = { "sqlite", "mariadb" })
	void exposedFunctionsWithAndWithoutAConnection(String _kind) throws Exception {
		Deprecated_SqlDatabaseUnit database = SqlTestDatabase.open(workflow, _kind, dir);
		// Before the database unit runs there is no connection. The table list is empty and
		// carries an error text, the catalog is empty, and a query gives an empty list.
		assertEquals("no Database connection", call(database, "gtbl", null).getPortWithId("erro").getValue());
		assertEquals(List.of(), call(database, "gtbl", null).getPortWithId("tbls").getValue());
		assertEquals("", call(database, "gcat", null).getPortWithId("cata").getValue());
		assertEquals(List.of(), call(database, "qury", "select name from people").getPortWithId("resu").getValue());

		// After this run the people table is listed. The catalog is expected to be empty on SQLite
		// and "fbtest" on MariaDB.
		workflow.doExecute(database);
		Unit tables = call(database, "gtbl", null);
		assertTrue(((List<?>) tables.getPortWithId("tbls").getValue()).contains("people"), tables.getPortWithId("tbls").getStringValue());
		assertEquals("", tables.getPortWithId("erro").getValue());
		assertEquals(_kind.equals("sqlite") ? "" : "fbtest", call(database, "gcat", null).getPortWithId("cata").getValue());
		// Rows come back as lists of strings in query order, here id descending. A query on a
		// table that is not there gives an empty list.
		assertEquals(List.of(List.of("2", "Bob"), List.of("1", "Ann")),
				call(database, "qury", "select id, name from people order by id desc").getPortWithId("resu").getValue());
		assertEquals(List.of(), call(database, "qury", "select nothing from nowhere").getPortWithId("resu").getValue());
	}
}
