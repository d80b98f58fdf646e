package plugins.units.movie;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fensabex.core.workflow.model.Structure;
import com.fensabex.core.workflow.model.Workflow;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import plugins.units.data.CollectUnit;

class Deprecated_MetadataUnitTest {

	private final Workflow		workflow	= new Workflow();
	private CollectUnit			log;

	private Deprecated_MetadataUnit metadataOf(String _movie) throws Exception {
		Deprecated_MetadataUnit unit = workflow.createUnit(Deprecated_MetadataUnit.class);
		log = workflow.createUnit(CollectUnit.class);
		workflow.connect(unit.outputLog, log.inputPort);
		unit.getPortWithId("dmov").setStringValue(_movie);
		unit.getPortWithId("ifi1").setStringValue("id-42");
		unit.getPortWithId("dtrt").setStringValue("true");
		workflow.doExecute(log);
		return unit;
	}

	private List<Object> logStates() {
		List<Object> states = new ArrayList<>();
		for (Object entry : log.outputArray.get()) {
			states.add(((Structure) entry).getMemberAtIndex(1));
		}
		return states;
	}

	@Test
	void readsTimebaseAndDuration(@TempDir Path _dir) throws Exception {
		String clip = _dir.resolve("clip.mp4").toString();
		Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=2:size=64x48:rate=25", clip).inheritIO().start();
		assertEquals(0, ffmpeg.waitFor());
		Deprecated_MetadataUnit unit = metadataOf(clip);
		assertEquals("25", unit.getPortWithId("tbas").getValue());
		assertEquals("2.0", unit.getPortWithId("odur").getValue());
		assertEquals("50.0", unit.getPortWithId("fdur").getValue());
		assertEquals(clip, unit.getPortWithId("opmv").getValue());
		assertEquals(true, unit.getPortWithId("comd").getValue());
		assertEquals("id-42", unit.getPortWithId("ofi1").getValue());
		assertEquals(List.of("MD_S", "MD_F"), logStates());
	}

	@Test
	void aMissingMovieLogsAnError(@TempDir Path _dir) throws Exception {
		Deprecated_MetadataUnit unit = metadataOf(_dir.resolve("missing.mp4").toString());
		assertEquals(List.of("MD_S", "MD_E"), logStates());
		assertEquals(false, unit.getPortWithId("comd").getValue());
	}

	@Test
	void aMissingFfmpegLogsAnError() throws Exception {
		System.setProperty("ffmpeg.path", "/nonexistent/ffmpeg");
		try {
			Deprecated_MetadataUnit unit = metadataOf("clip.mp4");
			assertEquals(List.of("MD_S", "MD_E"), logStates());
			assertEquals(false, unit.getPortWithId("comd").getValue());
		} finally {
			System.clearProperty("ffmpeg.path");
		}
	}
}
