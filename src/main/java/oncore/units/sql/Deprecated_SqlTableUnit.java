/*
 * Publishes the columns of a SQL table as string output ports and fills them from one row picked
 * by ID, and also reports the table's row count. A connection arrives on an object port, and
 * execute handles whichever of connection, table name and record ID changed, in that order.
 * setupTable counts the rows and rebuilds the column ports held in outputFields. It then queues a
 * move to record 1 on the Swing event thread, to run after the queued port publication. JDBC
 * errors go to the error port and are not thrown.
 */
package oncore.units.sql;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitObserver;
import com.fensabex.core.workflow.model.UnitPlugin;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.IntegerPort;
import com.fensabex.core.workflow.model.port.ObjectPort;
import com.fensabex.core.workflow.model.port.PortDoc;
import com.fensabex.core.workflow.model.port.StringPort;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.param.IntegerPortParam;
import com.fensabex.core.workflow.model.port.param.StringPortParam;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.SwingUtilities;

@UnitPluginImpl(name = "SQL Table", uid = 5941751821940335169L, version = "1.0")
@UnitDoc(doc = "Gets the number of records of a SQL table.")
public class Deprecated_SqlTableUnit extends UnitPlugin {

	protected static final long	serialVersionUID	= 5941751821940335169L;
	
	/**
	 * Has no port annotation, so setupPorts creates and registers it by hand.
	 */
	ObjectPort<SqlConnection>	inputConnection;
	
	@PortDoc(doc="Table to process")
	@StringPortParam(isInput=true, name="Table", uid="tabl")
	public StringPort		inputTable;
	
	@PortDoc(doc="Record ID")
	@IntegerPortParam(isInput=true, name="Record ID", uid="rcid")
	public IntegerPort	inputRecordID;
	
	@PortDoc(doc="Error Message")
	@StringPortParam(isOutput=true, name="Error Message", uid="emsg")
	public StringPort		outputError;
	
	@PortDoc(doc="Number of Records")
	@IntegerPortParam(isOutput=true, name="Number of Records", uid="nrec")
	public IntegerPort	outputNumRecords;
	
	@PortDoc(doc="Record ID")
	@IntegerPortParam(isOutput=true, name="Record ID", uid="reid")
	public IntegerPort	outputRecordID;
	
	/**
	 * Holds one StringPort per table column, in the order the driver lists them, and the first one
	 * serves as the record key. It stays null until a non-empty table name is set up, so each user
	 * checks for null.
	 */
	Vector<Port<?>>		outputFields = null;
	
	@Override
	public UnitCategory[] getCategories() {
		return new UnitCategory[] { UnitCategory.DATABASE, UnitCategory.DEPRECATED };
	}
	
	@Override
	public void setupPorts() {
		addInput(inputConnection= Deprecated_SqlDatabaseUnit.createSqlConnectionPort(this));
	}
	
	@Override
	public void execute(Workflow _workflow) {
		
		boolean	result;
		
		if (isInputPortChanged(inputConnection)) {
			establishConnection();
			// The connection path fires the output trigger even when no table could be set up.
			setDefaultOutputTrigger();
		}
		
		if (isInputPortChanged(inputTable)) {
			result=setupTable();
			setDefaultTrigger(result);
		} 
		
		if (isInputPortChanged(inputRecordID)) {
			result=selectCurrentRecord(inputRecordID.getIntValue());
			setDefaultTrigger(result);
		}
	}
	
	/**
	 * Removes every column port from the unit, empties the list and tells observers the ports were
	 * rebuilt. It needs outputFields to be non-null, and each caller checks that first.
	 */
	private void clearPublishedPorts() {
		
		for (Port<?>port:outputFields) {
			removeOutput(port);
		}
		
		outputFields.clear();
		broadcastChange(UnitObserver.ChangeType.PORTS_REBUILT, 0);
	}
	
	private SqlConnection getConnection() {
		return inputConnection.getValue();
	}
	
	private void establishConnection() {
		
		SqlConnection	dbc;
		
		dbc=getConnection();
		// Without a connection, the record selection, the count and the column ports are all
		// dropped.
		if (dbc==null) {
			inputRecordID.reset();
			outputNumRecords.set(0);
			
			if (outputFields!=null) {
				clearPublishedPorts();
				outputFields.clear();
			}
			return;
		} 
		
		// The result is discarded here, because execute fires the output trigger either way.
		setupTable();
	}
	
	private boolean setupTable() {
		
		SqlConnection	dbc;
		
		dbc=getConnection();
		if ((dbc==null)||(dbc.dbConnection==null)) {
			outputNumRecords.set(0);
			return false;
		}
		
		boolean		counted=updateNumRecords(dbc.dbConnection);
		// The count result is kept apart so that a failed count still rebuilds the ports but makes
		// the trigger report failure.
		if (updateOutputPorts(dbc.dbConnection, dbc.dbMetadata)) {
			// select the first record once the field ports have been published
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// This runs after the addOutputPortVector task queued in updateOutputPorts,
					// because the event thread runs queued tasks in order, so the ports exist when
					// record 1 is selected.
					inputRecordID.set(1);
				}
			});
			return counted;
		}
		
		// A failed count or column query fails; an empty table name only clears the ports.
		return inputTable.getStringValue().isEmpty();
	}
	
	private boolean selectCurrentRecord(int _index) {
		
		SqlConnection	dbc;
		
		dbc=getConnection();
		if ((dbc==null)||(dbc.dbConnection==null)) {
			outputNumRecords.set(0);
			return false;
		}
		
		return selectRecord(dbc.dbConnection, _index);
	}
	
	/**
	 * Counts rows with select count(*) on the quoted table name, and an empty result reads as
	 * zero. Success clears the error port, while a SQLException zeroes the count and posts its
	 * message.
	 */
	private boolean updateNumRecords(Connection _connection) {
		
		String		tableName;
		
		tableName=inputTable.get();
		if ((tableName==null)||tableName.isEmpty()) {
			outputNumRecords.set(0);
			return false;
		}
		
		try (Statement sm = _connection.createStatement()) {
			String		quotedTable=quoteIdentifier(_connection.getMetaData(), tableName);
			try (ResultSet rs=sm.executeQuery("select count(*) from " + quotedTable + ";")) {
				int			num_recs=0;
				
				if (rs.next()) {
					num_recs=rs.getInt(1);
				}
				outputNumRecords.set(num_recs);
				outputError.set("");
				return true;
			}
		} catch (SQLException e) {
			outputNumRecords.set(0);
			outputError.set(e.getMessage());
			return false;
		}
	}
	
	/**
	 * Resets the record selection, then replaces the column ports. The old ports are removed at
	 * once, and the new ones are built from the driver's column list and published later on the
	 * Swing event thread. Returns false for an empty name or a failed query.
	 */
	private boolean updateOutputPorts(Connection _connection, DatabaseMetaData _metadata) {
		
		String		table_name;
		
		table_name=inputTable.getStringValue();
		inputRecordID.reset();
		if (table_name.isEmpty()) {
			outputNumRecords.set(0);
			if (outputFields!=null) {
				clearPublishedPorts();
				outputFields.clear();
			}
			return false;
		}
		
		if (outputFields!=null) {
			clearPublishedPorts();
			outputFields.clear();
		} else {
			outputFields=new Vector<>();
		}
		
		try (Statement sm = _connection.createStatement()) {
			// Getting the column list takes the table name as a pattern of the current catalog, so
			// its wildcards and the escape itself are escaped.
			String		escape=_metadata.getSearchStringEscape();
			// The escape is doubled first so that the escapes added for _ and % are not doubled
			// too; with a backslash escape, the name a_b% becomes a\_b\%.
			String		table_pattern=table_name.replace(escape, escape + escape).replace("_", escape + "_").replace("%", escape + "%");
			try (ResultSet rs=_metadata.getColumns(_connection.getCatalog(), null, table_pattern, null)) {
				while (rs.next()) {
					String			result;
					StringPort		new_output;
					
					result=rs.getString("COLUMN_NAME");
					// The column name serves as the port name and, through its hashCode, as the
					// port id, so selectRecord can read each column back by the port's name.
					new_output=new StringPort(this, result, result.hashCode());
					outputFields.add(new_output);
				}
			}
		} catch (SQLException e) {
			outputError.set(e.getMessage());
			return false;
		}
		
		SwingUtilities.invokeLater(() -> addOutputPortVector(outputFields));
		return true;
	}

	/**
	 * Loads the row whose first column equals _index into the column ports, reading only the first
	 * matching row. A missing row sets the error text and blanks every field, and an SQL NULL
	 * becomes an empty string.
	 */
	private boolean selectRecord(Connection _connection, int _index) {
		
		boolean		record_found=false;
		
		if ((outputFields==null)||outputFields.isEmpty()) return false;
		
		String		table_name;
		
		table_name=inputTable.get();
		if ((table_name==null)||table_name.isEmpty()) return false;
		
		// the first column is used as the record ID
		String		id_field=outputFields.get(0).getName();
		
		try (Statement sm = _connection.createStatement()) {
			DatabaseMetaData	metadata=_connection.getMetaData();
			String				quoted_table=quoteIdentifier(metadata, table_name);
			String				quoted_id=quoteIdentifier(metadata, id_field);
			// _index is an int, so it is appended as plain digits, while the table name and the
			// key column are quoted.
			try (ResultSet rs=sm.executeQuery("select * from " + quoted_table + " WHERE " + quoted_id + "=" + _index + ";")) {
				if (rs.next()) {
					for (Port<?> field_port:outputFields) {
						
						String		field_content;
						
						field_content=rs.getString(field_port.getName());
						if (field_content==null) field_content="";
						field_port.setStringValue(field_content);
					}
					
					record_found=true;
				}
			}
			
			// Set whether or not the row exists, so the output echoes the requested ID; a
			// SQLException skips this step.
			outputRecordID.set(_index);
			if (record_found) {
				outputError.set("");
			} else {
				outputError.setStringValue("invalid record ID");
				for (Port<?> field_port:outputFields) {
					field_port.setStringValue("");
				}
			}
		} catch (SQLException e) {
			outputError.setStringValue(e.getMessage());
		}

		return record_found;
	}

	/**
	 * Wraps a name in the driver's identifier quote and doubles any quote inside it, so a"b
	 * becomes "a""b". JDBC reports a blank quote string when quoting is unsupported, and a double
	 * quote is used in that case.
	 */
	private static String quoteIdentifier(DatabaseMetaData _metadata, String _name) throws SQLException {
		String		quote=_metadata.getIdentifierQuoteString();
		if ((quote==null)||quote.trim().isEmpty()) {
			quote="\"";
		}
		return quote + _name.replace(quote, quote + quote) + quote;
	}

}
