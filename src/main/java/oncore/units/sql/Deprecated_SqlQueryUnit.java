/*
 * Runs the query text on the connection received from a database unit's connection output and
 * fills the result-set array with one list of string values per row. Status and error outputs
 * report the outcome. The default output trigger fires only after a successful query, so a failure
 * ends the flow at this unit.
 */
package oncore.units.sql;

import com.fensabex.core.lib.Logging;
import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitPlugin;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.ArrayPort;
import com.fensabex.core.workflow.model.port.BooleanPort;
import com.fensabex.core.workflow.model.port.ObjectPort;
import com.fensabex.core.workflow.model.port.PortDoc;
import com.fensabex.core.workflow.model.port.StringPort;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.param.ArrayPortParam;
import com.fensabex.core.workflow.model.port.param.BooleanPortParam;
import com.fensabex.core.workflow.model.port.param.StringPortParam;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

@UnitPluginImpl(uid = -7557804876263132682L, name = "SQL Query", version = "1.0")
@UnitDoc(doc = "Execute a SQL query on a connected SQL database.")
public class Deprecated_SqlQueryUnit extends UnitPlugin {

  protected static final long serialVersionUID = -7557804876263132682L;

  /**
   * Has no port annotation; setupPorts builds it with the database unit's factory so its type
   * matches that unit's output.
   */
  @PortDoc(doc = "Input database connection")
  ObjectPort<SqlConnection> inputConnection;

  @PortDoc(doc = "SQL query code")
  @StringPortParam(uid = "comm", name = "Query", isInput = true, isScript = true, scriptFormat = 4)
  public StringPort inputQuery;

  @PortDoc(doc = "Status of query")
  @BooleanPortParam(uid = "stus", name = "Status", isOutput = true)
  public BooleanPort outputStatus;

  @PortDoc(doc = "Error message")
  @StringPortParam(uid = "emsg", name = "Error Message", isOutput = true)
  public StringPort outputError;

  @PortDoc(doc = "Resulting set")
  @ArrayPortParam(uid = "resl", name = "Result Set", isOutput = true)
  public ArrayPort outputResultSet;

  @Override
  public UnitCategory[] getCategories() {
    return new UnitCategory[] { UnitCategory.DATABASE, UnitCategory.DEPRECATED };
  }

  @Override
  public void setupPorts() {
    addInput(inputConnection = Deprecated_SqlDatabaseUnit.createSqlConnectionPort(this));
  }

  @Override
  public void execute(final Workflow workflow) {

    // The previous rows are cleared in place at the start of each run, and on failure no value
    // change is broadcast.
    outputResultSet.get().clear();
    final SqlConnection c = getConnection();
    // Covers both an unconnected input and a database unit whose connection was closed.
    if (c == null || c.dbConnection == null) {
      outputStatus.set(false);
      outputError.set("no Database Connection");
    } else {
      try (Statement sm = c.dbConnection.createStatement()) {

        // Statements that return no result set end in the SQLException branch, because
        // executeQuery requires a result set.
        try (ResultSet rs = sm.executeQuery(inputQuery.get())) {
          ResultSetMetaData rsmd = rs.getMetaData();

          int col_count = rsmd.getColumnCount();

          // Each row is added as a list of column values read as strings, with columns counted
          // from 1.
          while (rs.next()) {
            ArrayList<String> rec_data = new ArrayList<String>(col_count);

            for (int col_idx = 1; col_idx <= col_count; ++col_idx) {
              rec_data.add(rs.getString(col_idx));
            }
            outputResultSet.get().add(rec_data);
          }

          outputError.set("");
          outputStatus.set(true);
          // The list was changed in place rather than replaced, so listeners learn about the new
          // rows only through this call.
          outputResultSet.broadcastValueChange();
          setDefaultOutputTrigger();

        }

      } catch (SQLException e) {
        Logging.logException(e);
        outputStatus.set(false);
        outputError.set(e.getMessage());
      }
    }
  }

  private SqlConnection getConnection() {
    return inputConnection.getValue();
  }
}
