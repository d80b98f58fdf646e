/*
 * Recursively deletes a directory when the Delete input is true and reports the outcome on two
 * Boolean outputs. Each run clears both outputs, resolves the path through FileUtils.checkPath
 * with the workflow, and passes an existing path to Apache Commons IO. Only a successful deletion
 * fires the default output trigger.
 */
package plugins.units.file;

import com.fensabex.core.lib.FileUtils;
import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitPlugin;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.BooleanPort;
import com.fensabex.core.workflow.model.port.PortDoc;
import com.fensabex.core.workflow.model.port.StringPort;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.param.BooleanPortParam;
import com.fensabex.core.workflow.model.port.param.StringPortParam;

import java.io.File;

@UnitDoc(doc = "Delete a directory recursively.")
@UnitPluginImpl(name = "Directory Delete", uid = -8680286990645450026L, version = "1.0")
public class DeleteDirectoryUnit extends UnitPlugin {
	protected static final long serialVersionUID = -8680286990645450026L;
	@PortDoc(doc = "Full directory path")
	@StringPortParam(isInput = true, name = "Path", uid = "path")
	public StringPort inputPath;
	@PortDoc(doc = "Flag to actually delete the folder")
	@BooleanPortParam(isInput = true, name = "Delete", uid = "dl03")
	public BooleanPort inputDelete;
	@PortDoc(doc = "Set to true if the directory was deleted")
	@BooleanPortParam(isOutput = true, name = "Deleted", uid = "dele")
	public BooleanPort outputDeleted;	
	@PortDoc(doc = "Set to true if an error occured during directory deletion")
	@BooleanPortParam(isOutput = true, name = "Error", uid = "err_")
	public BooleanPort outputError;

	@Override
	public UnitCategory[] getCategories() {
		return new UnitCategory[] { UnitCategory.FILE, UnitCategory.DEPRECATED };
	}
	
	@Override
	public void execute(Workflow _workflow) {
		// Both flags are cleared on every run. With Delete false or a missing path, the unit ends
		// with Deleted and Error both false and fires no trigger.
		outputDeleted.set(false);
		outputError.set(false);
		if(inputDelete.get()) {
			String path = FileUtils.checkPath(inputPath.get(), _workflow );

			File f = new File(path);
			if(f.exists()) {
				try {
					org.apache.commons.io.FileUtils.deleteDirectory(f);
					outputDeleted.set(true);
					setDefaultOutputTrigger();
				} catch (Exception e) {
					// Any exception from the deletion lands here, not only IOException. Deleted
					// stays false, Error turns true and no output trigger fires.
					outputDeleted.set(false);
					outputError.set(true);
				}			
			}
		}
	}
}
