package plugins.units.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensabex.core.workflow.model.Workflow;

import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import plugins.units.TestSupport;

class Deprecated_ListFilesUnitTest {

	/**
	 * a.txt, skip.log and sub/b.TXT written an hour ago, fresh.txt just now, empty.txt empty.
	 */
	static Path makeTree(Path _dir) throws Exception {
		Files.createDirectories(_dir.resolve("sub"));
		for (String name : new String[] { "a.txt", "skip.log", "sub/b.TXT", "empty.txt" }) {
			Path file = Files.writeString(_dir.resolve(name), name.startsWith("empty") ? "" : "data");
			file.toFile().setLastModified(System.currentTimeMillis() - 3600_000);
		}
		Files.writeString(_dir.resolve("fresh.txt"), "data");
		return _dir;
	}

	@Test
	void listsFoundSkippedAndBusyContents(@TempDir Path _dir) throws Exception {
		makeTree(_dir);
		Workflow workflow = new Workflow();
		Deprecated_ListFilesUnit unit = workflow.createUnit(Deprecated_ListFilesUnit.class);
		unit.inputPath.set(_dir.toString());
		unit.inputOutputFiles.set(true);
		unit.inputRecurse.set(true);
		unit.inputOutputDirectories.set(true);
		unit.inputExtensions.set("TXT, mov");
		unit.inputExcludePattern.set("a\\..*");
		assertEquals("trgo", workflow.doExecute(unit).getUidString());
		assertEquals("{file_0=" + _dir.resolve("sub/b.TXT") + ", file_1=" + _dir.resolve("sub") + ", file_2=" + _dir + "}",
				unit.outputContent.get().toString());
		assertEquals("{file_0=" + _dir.resolve("skip.log") + "}", unit.outputSkipped.get().toString());
		assertEquals(2, unit.outputBusy.size());

		unit.inputPath.set(_dir.resolve("missing").toString());
		assertTrue(TestSupport.stderrOf(() -> assertNull(workflow.doExecute(unit))).contains("Directory does not exist"));
		assertEquals(0, unit.outputContent.size());
	}

	@Test
	void runsAgainAfterABadPathAndListsSubdirectoriesWithoutRecurse(@TempDir Path _dir) throws Exception {
		makeTree(_dir);
		Workflow workflow = new Workflow();
		Deprecated_ListFilesUnit unit = workflow.createUnit(Deprecated_ListFilesUnit.class);
		unit.inputPath.set("no\0path");
		assertThrows(InvalidPathException.class, () -> workflow.doExecute(unit));
		unit.inputPath.set(_dir.toString());
		unit.inputOutputDirectories.set(true);
		assertEquals("trgo", workflow.doExecute(unit).getUidString());
		assertEquals("{file_0=" + _dir.resolve("sub") + ", file_1=" + _dir + "}", unit.outputContent.get().toString());
	}
}
