package plugins.units;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * What the code under test writes to stderr, where the log goes.
 */
public final class TestSupport {

	public interface Action {
		void run() throws Exception;
	}

	private TestSupport() {
	}

	public static String stderrOf(Action _action) throws Exception {
		PrintStream saved = System.err;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setErr(new PrintStream(buffer, true));
		try {
			_action.run();
		} finally {
			System.setErr(saved);
		}
		return buffer.toString();
	}
}
