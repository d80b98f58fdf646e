/*
 * Copies a boolean input onto two opposite outputs, TRUE carrying the value and FALSE its
 * negation, then fires the default output trigger. The unit is listed under the math and
 * deprecated categories.
 */
package plugins.units.math;

import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitPlugin;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.BooleanPort;
import com.fensabex.core.workflow.model.port.PortDoc;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.param.BooleanPortParam;

@UnitDoc(doc = "Evaluates an input value and sets / clears the 'TRUE' or 'FALSE' outputs.")
@UnitPluginImpl(name = "Boolean Evaluator", uid = 360794883929707611L, version = "1.0")
public class BooleanUnit extends UnitPlugin {

    protected static final long serialVersionUID = 360794883929707611L;

    @PortDoc(doc = "Input value")
    @BooleanPortParam(name = "Value", isInput = true, uid = "valu", value = false)
    public BooleanPort inputValue;

    @PortDoc(doc = "Output set when input value equals 'TRUE'")
    @BooleanPortParam(name = "TRUE", isOutput = true, uid = "true", value = false)
    public BooleanPort outputTrue;

    /**
     * FALSE defaults to true so the two outputs are already opposite before the first run,
     * matching the input's default of false.
     */
    @PortDoc(doc = "Output set when input value equals 'FALSE'")
    @BooleanPortParam(name = "FALSE", isOutput = true, uid = "fals", value = true)
    public BooleanPort outputFalse;

    @Override
    public UnitCategory[] getCategories() {
        return new UnitCategory[] { UnitCategory.MATH, UnitCategory.DEPRECATED };
    }

    @Override
    public void execute(final Workflow _workflow) {
        outputTrue.set(inputValue.get());
        // Because FALSE is always the negation of TRUE, exactly one of the two outputs is true
        // after each execution.
        outputFalse.set(!inputValue.get());
        // Fires on every execution, whether the input is true or false.
        setDefaultOutputTrigger();
    }
}
