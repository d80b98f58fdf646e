package plugins.units;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * What the code under test writes to stderr, where the log goes, and running it on the Swing event
 * thread as the shell does.
 */
public final class TestSupport {

	public interface Action {
		void run() throws Exception;
	}

	private TestSupport() {
	}

	/**
	 * Returns everything the action wrote to stderr. The old stream is put back even when the
	 * action throws, and then nothing is returned.
	 */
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

	/**
	 * Runs the action on the event thread, after any work queued there before.
	 */
	public static void onEventThread(Action _action) throws Throwable {
		try {
			// A checked exception cannot leave the Runnable, so it reaches the caller wrapped in
			// IllegalStateException. Assertion errors and runtime exceptions come through as they
			// are.
			SwingUtilities.invokeAndWait(() -> {
				try {
					_action.run();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
