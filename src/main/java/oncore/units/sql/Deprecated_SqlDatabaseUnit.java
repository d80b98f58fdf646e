/*
 * Opens a JDBC connection to a MySQL or SQLite database and publishes it through an object output
 * port that query units take as input. Any input change only raises a flag, and the next execute
 * closes the old connection and opens a new one. The reconnect input forces the same reopen on
 * every run. A single SqlConnection instance is mutated in place and shared by the output port and
 * by the exposed functions. Those functions list tables, read the catalog and run queries, and
 * each of them first checks that the connection fields are non-null.
 */
package oncore.units.sql;

import com.fensabex.core.lib.FileUtils;
import com.fensabex.core.lib.Logging;
import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitPlugin;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.VariableType;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.BooleanPort;
import com.fensabex.core.workflow.model.port.ObjectPort;
import com.fensabex.core.workflow.model.port.PortDoc;
import com.fensabex.core.workflow.model.port.StringPort;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.index.IndexPort;
import com.fensabex.core.workflow.model.port.param.ArrayPortParam;
import com.fensabex.core.workflow.model.port.param.BooleanPortParam;
import com.fensabex.core.workflow.model.port.param.IndexPortParam;
import com.fensabex.core.workflow.model.port.param.StringPortParam;
import com.fensabex.core.workflow.model.unit.exposing.ExposedUnitFunction;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Vector;

@UnitPluginImpl(uid = -559247731050882597L, name = "SQL Database", version = "1.0")
@UnitDoc(doc = "Connects to a MySQL or SQLite database.")
public class Deprecated_SqlDatabaseUnit extends UnitPlugin {

  protected static final long serialVersionUID = -559247731050882597L;

  /**
   * Both driver classes are loaded in the constructor so DriverManager can resolve the connection
   * strings built in openDatabase.
   */
  final static String jdbcDriverSql = "org.mariadb.jdbc.Driver";

  final static String jdbcDriverSqLite = "org.sqlite.JDBC";

  @PortDoc(doc = "Database Path")
  @StringPortParam(uid = "path", name = "Database Path", isInput = true)
  public StringPort inputDatabasePath;

  @PortDoc(doc = "Database Type")
  @IndexPortParam(uid = "pref", name = "DB Type", isInput = true)
  public IndexPort inputDBType;

  @PortDoc(doc = "Username")
  @StringPortParam(uid = "user", name = "User", isInput = true)
  public StringPort inputUserName;

  @PortDoc(doc = "Password")
  @StringPortParam(uid = "pass", name = "Password", isPassword = true, isInput = true)
  public StringPort inputUserPass;

  @PortDoc(doc = "Reconnect to Database")
  @BooleanPortParam(uid = "recn", name = "Reconnect", isInput = true)
  public BooleanPort inputReconnect;

  /**
   * Has no port annotation; setupPorts creates it through createSqlConnectionPort.
   */
  ObjectPort<SqlConnection> outputConnection;

  @BooleanPortParam(uid = "stus", name = "Status", isOutput = true)
  public BooleanPort outputStatus;

  @PortDoc(doc = "Error Message")
  @StringPortParam(uid = "emsg", name = "Error Message", isOutput = true)
  public StringPort outputError;

  /**
   * Type filter for getTables, so only entries of type TABLE are listed.
   */
  private static final String[] tableMetaArray = new String[] { "TABLE" };
  /**
   * Parallel to dbPrefixes, with index 0 for MySQL and 1 for SQLite. The DB type selector shows
   * these names, and the chosen index picks the prefix, so selecting 1 yields "jdbc:sqlite:".
   */
  private static final String[] dbPrefixesNames = new String[] { "MySQL", "SQLite" };
  private static final String[] dbPrefixes = new String[] { "jdbc:mysql:", "jdbc:sqlite:" };

  // state
  private final SqlConnection sqlConnection = new SqlConnection();
  @SuppressWarnings("unused")
  private Vector<Port<?>> outputTables = null;
  /**
   * Stays on the MySQL prefix until the DB type input changes.
   */
  private String jdbcConnectionPrefix = dbPrefixes[0];
  /**
   * Set by every input change and consumed by the next execute, which turns many edits into one
   * reconnect.
   */
  private boolean doExecute = false;

  /**
   * Type id shared by every port built in createSqlConnectionPort, so this unit's output and the
   * query unit's input carry the same type.
   */
  public static final long SQL_CONNECTION_PORT = VariableType.varTypeFromFourCC("sqlC");

  /**
   * Both this unit and the query unit call this, so the two ends of a connection agree on type,
   * name and the "sqlc" port uid.
   */
  public static final ObjectPort<SqlConnection> createSqlConnectionPort(Unit unit) {
    return new ObjectPort<SqlConnection>(unit, SQL_CONNECTION_PORT, "Database Connection", UnitPlugin.PORT_UID("sqlc"));
  }

  public Deprecated_SqlDatabaseUnit() {
    // A missing driver is only logged; the unit is still built, and a later connect attempt
    // surfaces its own SQLException on the error output.
    try {
      Class.forName(jdbcDriverSql);
      Class.forName(jdbcDriverSqLite);
    } catch (ClassNotFoundException e) {
      Logging.logException(e);
    }
  }

  @Override
  public boolean shutDown(final Workflow workflow) {
    // The close is not silent, so a clean close also clears the error output before the base
    // shutdown runs.
    closeDatabase(false);
    return super.shutDown(workflow);
  }

  @Override
  public UnitCategory[] getCategories() {
    return new UnitCategory[] { UnitCategory.DATABASE, UnitCategory.DEPRECATED };
  }

  @Override
  public void setupPorts() {

    // The port starts disabled; openDatabase enables it only after a successful connect, and
    // closeDatabase disables it again.
    addOutput(outputConnection = createSqlConnectionPort(this));
    outputConnection.setPortListenTo(true);
    outputConnection.setDisabled(true);
    outputConnection.setNoReset(true);

    inputDBType.setItems(dbPrefixesNames);

    inputUserPass.setIsPassword(true);

    // Every input change, credentials included, goes through onValueChanged.
    setInputValueChangeListener(port -> onValueChanged(port));

  }

  @Override
  public void execute(final Workflow workflow) {

    // When neither the flag nor reconnect is set, the existing connection is kept. The trigger
    // below fires whether or not the connect succeeded, so downstream units should check the
    // status output.
    if (doExecute || inputReconnect.get()) {
      doExecute = false;
      closeDatabase(false);
      openDatabase();
    }
    setDefaultOutputTrigger();
  }

  private void onValueChanged(Variable<?> port) {
    if (port == inputDBType) {
      // The DB type value must be 0 or 1 to index dbPrefixes.
      jdbcConnectionPrefix = dbPrefixes[inputDBType.get()];
    }
    doExecute = true;
  }

  /**
   * With silent set, neither a close nor its error overwrites the message already on the error
   * output, which openDatabase relies on after a failed connect.
   */
  private void closeDatabase(boolean silent) {

    // Metadata is cleared first, so getTablesFunction reports no connection even if the close
    // below throws.
    sqlConnection.dbMetadata = null;

    if (sqlConnection.dbConnection != null) {
      try {
        sqlConnection.dbConnection.close();
        if (!silent) {
          outputError.set("");
        }
      } catch (SQLException e) {
        if (!silent) {
          outputError.set(e.getMessage());
        }
      } finally {
        // The reference is dropped even when close throws, so the closed or broken connection is
        // never reused.
        sqlConnection.dbConnection = null;
      }
    }

    // Consumers reading the port now get null, which the query unit treats as no connection.
    outputConnection.setValue(null);
    outputConnection.setDisabled(true);

    outputStatus.set(false);

  }

  @SuppressWarnings("deprecation")
  private void openDatabase() {

    // Only the references are cleared here; execute calls closeDatabase before this to release the
    // previous connection.
    sqlConnection.dbMetadata = null;
    sqlConnection.dbConnection = null;

    outputError.set("");
    outputStatus.set(false);

    // An empty path leaves the unit disconnected with an empty error and a false status, without
    // raising an error.
    if (inputDatabasePath.isEmpty()) {
      return;
    }

    // The prefix chosen by the DB type is joined to the path after FileUtils.checkPath resolves it
    // against the workflow. With SQLite selected and a path that checkPath returns as "data.db",
    // the result is "jdbc:sqlite:data.db".
    final String cs = jdbcConnectionPrefix + FileUtils.checkPath(inputDatabasePath.get(), getWorkflow());

    try {
      sqlConnection.dbConnection = DriverManager.getConnection(cs, inputUserName.get(), inputUserPass.get());
      // If reading metadata throws, the connection just opened is closed by the catch branch and
      // nothing is published.
      sqlConnection.dbMetadata = sqlConnection.dbConnection.getMetaData();
      outputConnection.setValue(sqlConnection);
      outputConnection.setDisabled(false);
    } catch (SQLException e) {
      outputError.set(e.getMessage());
      // The silent close also disables the output port and clears the status.
      closeDatabase(true);
      return;
    }

    // Status is true only when both the connection and its metadata were obtained.
    outputStatus.set(true);
  }

  /**
   * Results go to ports on the calling unit, looked up by the uids declared in the annotations,
   * not to this unit's own ports.
   */
  @ExposedUnitFunction(uid = "gtbl", name = "Get Tables")
  @ArrayPortParam(uid = "tbls", name = "Tables")
  @StringPortParam(uid = "erro", name = "Error")
  public void getTablesFunction(Unit unit) {

    Port<?> tablesPort = unit.getPortWithId("tbls");
    Port<?> errorPort = unit.getPortWithId("erro");

    if (tablesPort == null || errorPort == null) {
      error("could not get port");
    } else if (sqlConnection.dbMetadata == null) {
      tablesPort.safeReset();
      errorPort.setStringValue("no Database connection");
    } else {

      ArrayList<Object> resultArr = new ArrayList<>();

      // The pattern "%" matches every table name, and column 3 of a getTables row holds the table
      // name.
      try (ResultSet rs = sqlConnection.dbMetadata.getTables("", "", "%", tableMetaArray)) {
        while (rs.next()) {
          resultArr.add(rs.getString(3));
        }

      } catch (SQLException e) {
        tablesPort.safeReset();
        errorPort.setStringValue(e.getMessage());
        return;
      }
      // Reached only when every row was read; any SQLException resets the port and stops before
      // this line.
      tablesPort.setArrayValue(resultArr);
    }

  }

  @ExposedUnitFunction(uid = "gcat", name = "Get Catalog")
  @StringPortParam(uid = "cata", name = "Catalog")
  public void getCatalogNameFunction(Unit unit) {

    Port<?> namePort = unit.getPortWithId("cata");

    if (namePort == null) {
      error("could not get port");
    } else if (sqlConnection.dbConnection == null) {
      // Unlike the tables function, a missing connection only resets the port and leaves no
      // message.
      namePort.safeReset();
    } else {
      String name;
      try {
        name = sqlConnection.dbConnection.getCatalog();
      } catch (SQLException e) {
        // A catalog error is only logged; the caller just sees a reset port.
        Logging.logException(e);
        namePort.safeReset();
        return;
      }
      namePort.setStringValue(name);
    }
  }

  @ExposedUnitFunction(uid = "qury", name = "Query")
  @ArrayPortParam(uid = "resu", name = "Result")
  public void doQueryFunction(Unit unit, @StringPortParam(uid = "inqu", name = "Query") String queryString) {

    Port<?> resultPort = unit.getPortWithId("resu");

    if (resultPort == null) {
      error("could not get port");
    } else if (sqlConnection.dbConnection == null) {
      resultPort.safeReset();
    } else {

      ArrayList<Object> outputArr = new ArrayList<>();

      try {
        try (Statement sm = sqlConnection.dbConnection.createStatement()) {
          // The query string goes to executeQuery unchanged.
          try (ResultSet rs = sm.executeQuery(queryString)) {
            ResultSetMetaData rsmd = rs.getMetaData();

            int col_count = rsmd.getColumnCount();

            // Each row becomes a list of its column values read as strings, with JDBC columns
            // counted from 1. Two rows of three columns give a list of two three-element lists.
            while (rs.next()) {
              ArrayList<String> rec_data = new ArrayList<String>(col_count);

              for (int col_idx = 1; col_idx <= col_count; ++col_idx) {
                rec_data.add(rs.getString(col_idx));
              }
              outputArr.add(rec_data);
            }
            resultPort.setArrayValue(outputArr);
          }

        }

      } catch (SQLException e) {
        // Query errors go only to the log; the result port is reset and no error text is returned.
        Logging.logException(e);
        resultPort.safeReset();
      }
    }

  }

}
