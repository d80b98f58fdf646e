package plugins.units.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensabex.core.workflow.model.Workflow;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeleteDirectoryUnitTest {

	@Test
	void deletesTheTreeOnlyWhenAsked(@TempDir Path _dir) throws Exception {
		Path tree = Files.createDirectories(_dir.resolve("tree/sub"));
		Files.writeString(tree.resolve("file.txt"), "x");
		Workflow workflow = new Workflow();
		DeleteDirectoryUnit unit = workflow.createUnit(DeleteDirectoryUnit.class);
		unit.inputPath.set(_dir.resolve("tree").toString());
		assertNull(workflow.doExecute(unit));
		assertTrue(Files.exists(tree));

		unit.inputDelete.set(true);
		assertEquals("trgo", workflow.doExecute(unit).getUidString());
		assertTrue(unit.outputDeleted.get());
		assertFalse(new File(unit.inputPath.get()).exists());

		assertNull(workflow.doExecute(unit), "a path that does not exist");
		assertFalse(unit.outputDeleted.get());
		assertFalse(unit.outputError.get());
	}
}
