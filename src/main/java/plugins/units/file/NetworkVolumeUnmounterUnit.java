/*
 * Runs the system umount command on the path from the Local Destination input and reports whether
 * it worked. The path goes to the process unchanged, and every line the command writes to stderr
 * is passed to InputStreamUtility.logInputStream, which reports each line as a unit error and
 * returns the joined text. The Error output is set to the opposite of the success flag, and the
 * same flag goes to setDefaultTrigger.
 */
package plugins.units.file;

import com.fensabex.core.lib.Logging;
import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitPlugin;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.BooleanPort;
import com.fensabex.core.workflow.model.port.StringPort;
import com.fensabex.core.workflow.model.port.param.BooleanPortParam;
import com.fensabex.core.workflow.model.port.param.StringPortParam;

import java.io.IOException;
import java.io.InputStream;

import plugins.units.file.utils.InputStreamUtility;

@UnitPluginImpl(name = "Network Volume Un-mounter", uid = -8562531650075277356L)
public class NetworkVolumeUnmounterUnit extends UnitPlugin {

    protected static final long serialVersionUID = -8562531650075277356L;

    @StringPortParam(name = "Local Destination", isInput = true, uid = "dest")
    public StringPort destination;

    @BooleanPortParam(name = "Error", isOutput = true, uid = "fail")
    public BooleanPort outputFailed;

    @Override
    public UnitCategory[] getCategories() {
        return new UnitCategory[] { UnitCategory.FILE, UnitCategory.DEPRECATED };
    }

    @Override
    public void execute(final Workflow _workflow) {
        // Starts false, so an empty destination and a failed process start both end as a failure
        // without needing their own assignment.
        boolean success = false;
        if (destination.isEmpty()) {
            error("Please specify a destination to un-mount");
        } else {
            try {
                // destination is passed as a single argument so it cannot be split into extra arguments
                final Process proc = Runtime.getRuntime().exec(new String[] { "umount", destination.get() });
                try (final InputStream error = proc.getErrorStream()) {
                    // any output on stderr is treated as a failure
                    final String errorString = InputStreamUtility.logInputStream(error, this);
                    // Success depends only on stderr staying empty; the process exit status is not
                    // consulted.
                    if (errorString.isEmpty()) {
                        success = true;
                    }
                }
            } catch (final IOException _e) {
                // Only a generic message is logged here; the exception itself is not passed on.
                Logging.error("Error un-mounting drive");
            }
        }
        // Runs on every path, including the empty-destination branch, so Error is refreshed on
        // each execution.
        outputFailed.set(!success);
        setDefaultTrigger(success);
    }
}
