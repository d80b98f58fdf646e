/*
 * Compares two string inputs with an operation picked from an index port, optionally ignoring
 * case, and outputs the boolean result plus the first string when it matched. Any input change
 * only sets a flag; the next execute call runs the comparison once, clears the flag, and sets the
 * default output trigger either way. The index port lists the enum's display names in declaration
 * order, so the chosen index maps straight onto ComparisonOp.values().
 */
package plugins.units.string;

import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitPlugin;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.BooleanPort;
import com.fensabex.core.workflow.model.port.PortDoc;
import com.fensabex.core.workflow.model.port.StringPort;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.index.IndexPort;
import com.fensabex.core.workflow.model.port.param.BooleanPortParam;
import com.fensabex.core.workflow.model.port.param.IndexPortParam;
import com.fensabex.core.workflow.model.port.param.StringPortParam;

@UnitPluginImpl(name = "String Compare", uid = 3414594836572876419L, version = "1.0")
@UnitDoc(doc = "Compares two incoming Strings based on a condition.")
public class Deprecated_StringCompareUnit extends UnitPlugin {

	protected static final long serialVersionUID = 3414594836572876419L;

	// input
	@PortDoc(doc = "First string to compare")
	@StringPortParam(isInput = true, name = "1st String", uid = "str1")
	public StringPort input1stString;

	@PortDoc(doc = "Comparison type")
	@IndexPortParam(isInput = true, name = "Comparison", uid = "comp")
	public IndexPort inputComparison;
	/**
	 * This order must match the ComparisonOp declaration order, because execute indexes values()
	 * with the position chosen from this list.
	 */
	static final String[] operationNames = { ComparisonOp.IS_EQUAL.toString(), ComparisonOp.IS_NOT_EQUAL.toString(),
			ComparisonOp.CONTAINS.toString(), ComparisonOp.STARTS_WITH.toString(), ComparisonOp.ENDS_WITH.toString() };

	@PortDoc(doc = "Second string to compare")
	@StringPortParam(isInput = true, name = "2nd String", uid = "str2")
	public StringPort input2ndString;

	@PortDoc(doc = "Case-sensitive flag")
	@BooleanPortParam(isInput = true, name = "Case Sensitive", uid = "case")
	public BooleanPort inputCaseSensitive;

	// output
	@PortDoc(doc = "Comparison output result")
	@BooleanPortParam(isOutput = true, name = "Result", uid = "resu")
	public BooleanPort outputResult;

	@PortDoc(doc = "Output string")
	@StringPortParam(isOutput = true, name = "1st String", uid = "fstr")
	public StringPort output1stString;

	/**
	 * Set by the input listener and cleared in execute, so several input changes before one
	 * execute give a single comparison.
	 */
	private boolean startCompare;

	public UnitCategory[] getCategories() {
		return new UnitCategory[] { UnitCategory.STRING, UnitCategory.DEPRECATED };
	}

	@Override
	protected void setupPorts() {

		inputComparison.setItems(operationNames);

		setInputValueChangeListener(_port -> startCompare = true);
	}

	public void execute(Workflow _workflow) {
		if (startCompare) {
			startCompare = false;

			String s1 = input1stString.get();
			String s2 = input2ndString.get();

			// Lowercasing both copies makes every operation case-insensitive, while the unchanged
			// first input is still what gets output; e.g. "Movie.MP4" ends with ".mp4" gives true
			// and outputs "Movie.MP4".
			if (!inputCaseSensitive.get()) {
				s1 = s1.toLowerCase();
				s2 = s2.toLowerCase();
			}

			// An index of 2, for example, selects CONTAINS.
			boolean result = ComparisonOp.values()[inputComparison.get()].perform(s1, s2);
			outputResult.set(result);
			// An empty string on this output stands for no match.
			output1stString.set(result ? input1stString.get() : "");
		}

		// Runs on every execute, including ones where no comparison happened.
		setDefaultOutputTrigger();
	}

	private enum ComparisonOp {
		IS_EQUAL("Is Equal") {
			@Override
			boolean perform(String _s1, String _s2) {
				return _s1.compareTo(_s2) == 0;
			}
		},
		IS_NOT_EQUAL("Is Not Equal") {
			@Override
			boolean perform(String _s1, String _s2) {
				return _s1.compareTo(_s2) != 0;
			}
		},
		CONTAINS("Contains") {
			@Override
			boolean perform(String _s1, String _s2) {
				// ';' separates several alternatives, any one of which may match
				if (_s2.contains(";")) {
					int matches = 0;
					// For "cat;dog" against "hotdog", "cat" fails and "dog" matches, so matches is
					// 1 and the result is true.
					String[] multi_values = _s2.split(";");
					for (int i = 0; i < multi_values.length; i++) {
						if (_s1.contains(multi_values[i])) {
							matches++;
						}
					}
					return matches > 0;
				} else {
					return _s1.contains(_s2);
				}

			}
		},
		STARTS_WITH("Starts With") {
			@Override
			boolean perform(String _s1, String _s2) {
				return _s1.startsWith(_s2);
			}
		},
		ENDS_WITH("Ends With") {
			@Override
			boolean perform(String _s1, String _s2) {
				return _s1.endsWith(_s2);
			}
		};

		private final String opName;

		ComparisonOp(String _opName) {
			opName = _opName;
		}

		@Override
		public String toString() {
			return opName;
		}

		/**
		 * Each constant supplies its own comparison.
		 */
		abstract boolean perform(String _s1, String _s2);
	}
}
