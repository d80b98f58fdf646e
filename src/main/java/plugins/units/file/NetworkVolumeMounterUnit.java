/*
 * Mounts a network share at a local directory by running mkdir and then mount as external
 * processes. execute checks that IP, share name and local destination are set, builds an AFP or
 * SMB URL from the share type, user and password, and splits the command into the argument array
 * passed to Runtime.exec. The Error output turns true on missing input, on failure to start a
 * process, or on any text returned from mount's error stream. Otherwise the default output trigger
 * fires.
 */
package plugins.units.file;

import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitPlugin;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.BooleanPort;
import com.fensabex.core.workflow.model.port.StringPort;
import com.fensabex.core.workflow.model.port.index.IndexPort;
import com.fensabex.core.workflow.model.port.param.BooleanPortParam;
import com.fensabex.core.workflow.model.port.param.IndexPortParam;
import com.fensabex.core.workflow.model.port.param.StringPortParam;

import java.io.IOException;
import java.io.InputStream;

import plugins.units.file.utils.InputStreamUtility;

@UnitPluginImpl(name="Network Volume Mounter", uid=345290272825656542L )
public class NetworkVolumeMounterUnit extends UnitPlugin{

	protected static final long serialVersionUID = 345290272825656542L;

	/**
	 * Each constant starts with a space and carries the file system type and the URL scheme, so
	 * the split below yields them as separate arguments.
	 */
	static final String AFP = " afp afp://";
	static final String SMB = " smbfs smb://";
	
	@StringPortParam(name="IP", uid="doma", isInput=true)
	public StringPort domain;
	@StringPortParam(name="Share Name", uid="shar", isInput=true )
	public StringPort sharename;
	@StringPortParam(name="User", uid="user", isInput=true)
	public StringPort user;
	@StringPortParam(name="Password", uid="pwdd", isInput=true, isPassword=true)
	public StringPort password;
	@StringPortParam(name="Local Destination", uid="dest", isInput=true)
	public StringPort destination;
	@IndexPortParam(name="Share Type", uid="type", isInput=true)
	public IndexPort shareType;
	@BooleanPortParam(name="Error", uid="fail", isOutput=true)
	public BooleanPort failed;
	
	@Override
	protected void setupPorts() {
		super.setupPorts();
		// Index 0 is AFP, and execute treats every other index as SMB.
		String[] types = { "AFP", "SMB" };
		shareType.setItems(types);
	}

	@Override
	public UnitCategory[] getCategories() {
	    return new UnitCategory[] { UnitCategory.FILE, UnitCategory.DEPRECATED} ;
	}
	
	
	@Override
	public void execute(Workflow _workflow) {

		failed.safeReset();		
		
		if(domain.get().isEmpty() || sharename.get().isEmpty() || destination.isEmpty()) {
			error("IP, Share name and mount point must be specified");	
			failed.set(true);
		} else {
			
			StringBuilder mountCommand = new StringBuilder();
			mountCommand.append("mount -t");
			if(shareType.get()==0) {
				mountCommand.append(AFP);
			} else {
				mountCommand.append(SMB);
			}				
			if(!user.get().isEmpty()) {
				mountCommand.append(user.get());
				if(!password.get().isEmpty()) {
					mountCommand.append(":" + password.get());
				}
			}
			mountCommand.append("@");
			mountCommand.append(domain.get());
			mountCommand.append("/");
			mountCommand.append(sharename.get());
			// mount, -t, file system type, share URL; the URL keeps any spaces of the user values
			String[] mountArgs = mountCommand.toString().split(" ", 4);
			
			try {
				// Creating the mount point waits for mkdir, and an existing directory is not
				// treated as an error.
				Runtime.getRuntime().exec(new String[] { "mkdir", destination.get() }).waitFor();
				
				try (InputStream error = Runtime.getRuntime().exec(new String[] { mountArgs[0], mountArgs[1], mountArgs[2], mountArgs[3], destination.get() }).getErrorStream()) {
					String errorString = InputStreamUtility.logInputStream(error, this);
					// Success is judged only by the returned error text being empty. The exit code
					// of mount is not read.
					if(!errorString.isEmpty()) {
						failed.set(true);
					} else {
						setDefaultOutputTrigger();
					}				
				} catch (IOException e) {
					error("error monting");
					failed.set(true);
				}
				
			} catch (IOException | InterruptedException _e) {
				// A failure to run mkdir, or an interrupted wait for it, ends here before mount is
				// attempted.
				error("Error creating mount point: " + destination.get());
				failed.set(true);
			}
		}
		
		
		
	}
	
}
