package oncore.units.sql;

import com.fensabex.core.workflow.model.Workflow;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

/**
 * A table people(id, name, city) with (1, Ann, Oslo) and (2, Bob, NULL), on SQLite in a file or on
 * the MariaDB server of the settings db.url, db.user and db.password, whose defaults point at this
 * machine.
 */
final class SqlTestDatabase {

	/**
	 * These settings are read once, when the class loads, and can be overridden as JVM system
	 * properties.
	 */
	static final String	URL			= System.getProperty("db.url", "//localhost:3306/fbtest");
	static final String	USER		= System.getProperty("db.user", "fbtest");
	static final String	PASSWORD	= System.getProperty("db.password", "fbtest");

	private SqlTestDatabase() {
	}

	/**
	 * Makes the table, then a database unit set to open it ("sqlite" or "mariadb").
	 */
	static Deprecated_SqlDatabaseUnit open(Workflow _workflow, String _kind, Path _dir) throws Exception {
		boolean sqlite = _kind.equals("sqlite");
		// For SQLite the path is a file in the given folder. For MariaDB it is the URL without its
		// jdbc:mysql: prefix. The same path is later handed to the unit.
		String path = sqlite ? _dir.resolve("people.db").toString() : URL;
		try (Connection connection = DriverManager.getConnection((sqlite ? "jdbc:sqlite:" : "jdbc:mysql:") + path, USER, PASSWORD);
				Statement statement = connection.createStatement()) {
			// Dropping first makes every call start from the same two rows, even on a shared
			// server.
			statement.execute("drop table if exists people");
			statement.execute("create table people (id int primary key, name varchar(40), city varchar(40))");
			try (PreparedStatement insert = connection.prepareStatement("insert into people values (?, ?, ?)")) {
				// Bob's city is left NULL so tests can check how a missing value comes out.
				for (Object[] row : new Object[][] { { 1, "Ann", "Oslo" }, { 2, "Bob", null } }) {
					for (int i = 0; i < row.length; i++) {
						insert.setObject(i + 1, row[i]);
					}
					insert.executeUpdate();
				}
			}
		}
		Deprecated_SqlDatabaseUnit database = _workflow.createUnit(Deprecated_SqlDatabaseUnit.class);
		// Here 1 selects SQLite and 0 MariaDB.
		database.inputDBType.set(sqlite ? 1 : 0);
		database.inputDatabasePath.set(path);
		database.inputUserName.set(USER);
		database.inputUserPass.set(PASSWORD);
		return database;
	}
}
