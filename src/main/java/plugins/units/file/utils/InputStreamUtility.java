package plugins.units.file.utils;

import com.fensabex.core.lib.Logging;
import com.fensabex.core.workflow.model.Unit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Utility for InputStream
 */
public class InputStreamUtility {

    /**
     * Converts given inputStream to string, reporting each line as an error on the given unit
     *
     * @param _inputStream
     *            InputStream
     * @param _unit
     *            Unit
     * @return the given inputstream in string format
     */
    public static String logInputStream(final InputStream _inputStream, final Unit _unit) {
        final StringBuilder sb = new StringBuilder();
        // A null stream yields an empty string, which callers read as "no error output".
        if (null != _inputStream) {
            try (final InputStreamReader reader = new InputStreamReader(_inputStream);
                final BufferedReader br = new BufferedReader(reader)) {
                String line;
                // Lines are appended without separators, so "a" then "b" becomes "ab"; only
                // emptiness is dependable.
                while ((line = br.readLine()) != null) {
                    _unit.error(line);
                    sb.append(line);
                }
            } catch (final IOException _e) {
                // A read failure is logged and the text read so far is still returned.
                Logging.logException(_e);
            }
        }
        return sb.toString();
    }
}
