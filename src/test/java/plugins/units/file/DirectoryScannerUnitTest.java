package plugins.units.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fensabex.core.workflow.model.Workflow;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DirectoryScannerUnitTest {

	@Test
	void scansIntoTheContentsArray(@TempDir Path _dir) throws Exception {
		Deprecated_ListFilesUnitTest.makeTree(_dir);
		Workflow workflow = new Workflow();
		DirectoryScannerUnit unit = workflow.createUnit(DirectoryScannerUnit.class);
		unit.inputPath.set(_dir.toString());
		unit.inputOutputFiles.set(true);
		assertEquals("trgo", workflow.doExecute(unit).getUidString());
		assertEquals(Set.of(_dir.resolve("a.txt").toString(), _dir.resolve("skip.log").toString(), _dir.resolve("empty.txt").toString()),
				new TreeSet<>(unit.outputContent.get()), "not recursive, and not fresh.txt");

		unit.inputRecurse.set(true);
		unit.inputIgnoreEmptyFiles.set(true);
		unit.inputExtention.set("txt");
		workflow.doExecute(unit);
		assertEquals(Set.of(_dir.resolve("a.txt").toString(), _dir.resolve("sub/b.TXT").toString()), new TreeSet<>(unit.outputContent.get()));

		unit.inputPath.set(_dir.resolve("missing").toString());
		workflow.doExecute(unit);
		assertEquals(2, unit.outputContent.getElementCount(), "a missing directory keeps the last contents");
	}

	@Test
	void runsAgainAfterABadPathAndOutputsSubdirectoriesWithoutRecurse(@TempDir Path _dir) throws Exception {
		Deprecated_ListFilesUnitTest.makeTree(_dir);
		Workflow workflow = new Workflow();
		DirectoryScannerUnit unit = workflow.createUnit(DirectoryScannerUnit.class);
		unit.inputPath.set("no\0path");
		assertThrows(InvalidPathException.class, () -> workflow.doExecute(unit));
		unit.inputPath.set(_dir.toString());
		unit.inputOutputDirectories.set(true);
		assertEquals("trgo", workflow.doExecute(unit).getUidString());
		assertEquals(List.of(_dir.resolve("sub").toString(), _dir.toString()), unit.outputContent.get());
	}
}
