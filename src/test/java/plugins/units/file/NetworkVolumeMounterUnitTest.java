package plugins.units.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensabex.core.workflow.model.Workflow;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs against the stand-in mount and umount of stubs/bin, which the pom puts first on the PATH.
 */
class NetworkVolumeMounterUnitTest {

	@Test
	void mountsThenUnmounts(@TempDir Path _dir) throws Exception {
		Workflow workflow = new Workflow();
		NetworkVolumeMounterUnit mounter = workflow.createUnit(NetworkVolumeMounterUnit.class);
		NetworkVolumeUnmounterUnit unmounter = workflow.createUnit(NetworkVolumeUnmounterUnit.class);
		mounter.domain.set("fileserver.test");
		mounter.sharename.set("media");
		mounter.user.set("ann");
		mounter.password.set("secret");
		mounter.shareType.setStringValue("SMB");
		mounter.destination.set(_dir.resolve("vol").toString());
		assertEquals("trgo", workflow.doExecute(mounter).getUidString());
		assertFalse(mounter.failed.get());
		assertEquals("smb://ann:secret@fileserver.test/media\n", Files.readString(_dir.resolve("vol/.mounted")));

		unmounter.destination.set(mounter.destination.get());
		assertEquals("trgo", workflow.doExecute(unmounter).getUidString());
		assertFalse(unmounter.outputFailed.get());
		assertEquals("trgf", workflow.doExecute(unmounter).getUidString(), "not mounted any more");
		assertTrue(unmounter.outputFailed.get());
	}

	@Test
	void missingValuesSetError() throws Exception {
		Workflow workflow = new Workflow();
		NetworkVolumeMounterUnit mounter = workflow.createUnit(NetworkVolumeMounterUnit.class);
		mounter.domain.set("fileserver.test");
		mounter.destination.set("/tmp/never");
		assertNull(workflow.doExecute(mounter));
		assertTrue(mounter.failed.get());
	}
}
