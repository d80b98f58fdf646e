/*
 * Compares 1st Operand with 2nd Operand using the condition chosen by index on the Condition port,
 * treating the second operand as a band of plus or minus Threshold. setupPorts loads the condition
 * names, and their order gives the indexes the switch in execute relies on. The boolean result
 * goes to Result and the default output trigger fires; an index outside 0 to 5 reports a fatal
 * error and returns without writing Result or firing the trigger.
 */
package plugins.units.math;

import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitPlugin;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.BooleanPort;
import com.fensabex.core.workflow.model.port.DoublePort;
import com.fensabex.core.workflow.model.port.PortDoc;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.index.IndexPort;
import com.fensabex.core.workflow.model.port.param.BooleanPortParam;
import com.fensabex.core.workflow.model.port.param.DoublePortParam;
import com.fensabex.core.workflow.model.port.param.IndexPortParam;

@UnitDoc(doc = "Compares two numerical values using a condition "
        + "and a tolerance, then outputs a boolean indicating if the condition was met (True) or not (False).")
@UnitPluginImpl(name = "Numerical Condition", version = "1.0", uid = -5423569443898627721L)
public class NumericalConditionUnit extends UnitPlugin {

    protected static final long serialVersionUID = -5423569443898627721L;

    @PortDoc(doc = "First numerical value to compare")
    @DoublePortParam(name = "1st Operand", isInput = true, uid = "ope1")
    public DoublePort input1stOperand;

    @PortDoc(doc = "Comparison operation")
    @IndexPortParam(name = "Condition", isInput = true, uid = "cond")
    public IndexPort inputCondition;

    @PortDoc(doc = "Second numerical value to compare")
    @DoublePortParam(name = "2nd Operand", isInput = true, uid = "ope2")
    public DoublePort input2ndOperand;

    @PortDoc(doc = "Tolerance value")
    @DoublePortParam(name = "Threshold", isInput = true, uid = "thrs")
    public DoublePort inputThreshold;

    @PortDoc(doc = "Comparison result")
    @BooleanPortParam(name = "Result", isOutput = true, uid = "rslt")
    public BooleanPort outputResult;

    /**
     * Position in this array is the index the switch tests, so reordering it changes what a saved
     * Condition index means.
     */
    final static String[] conditionNames = { "Equal", "Not Equal", "Lower", "Lower Or Equal", "Greater",
            "Greater Or Equal" };

    @Override
    public UnitCategory[] getCategories() {
        return new UnitCategory[] { UnitCategory.MATH, UnitCategory.DEPRECATED };
    }

    @Override
    public void setupPorts() {
        inputCondition.setItems(conditionNames);
    }

    @Override
    public void execute(final Workflow _workflow) {
        boolean result = false;
        final double op1 = input1stOperand.get();
        // The band is inclusive. Example: 2nd Operand 10 and Threshold 0.5 give a band from 9.5 to
        // 10.5, so an op1 of 10.3 counts as Equal.
        final double op2_lo = input2ndOperand.get() - inputThreshold.get();
        final double op2_hi = input2ndOperand.get() + inputThreshold.get();
        switch (inputCondition.getIntValue()) {
            case 0:
                result = (op1 >= op2_lo) && (op1 <= op2_hi);
                break; // Equal
            case 1:
                // The exact complement of Equal: true only when op1 lies outside the band.
                result = (op1 < op2_lo) || (op1 > op2_hi);
                break; // Not equal
            case 2:
                // Tested against the upper edge, so with 2nd Operand 10 and Threshold 0.5 an op1
                // of 10.3 still counts as Lower because 10.3 < 10.5.
                result = op1 < op2_hi;
                break; // Lower
            case 3:
                result = op1 <= op2_hi;
                break; // Lower or equal
            case 4:
                // Mirrors Lower against the lower edge: with the same band an op1 of 9.7 counts as
                // Greater because 9.7 > 9.5.
                result = op1 > op2_lo;
                break; // Greater
            case 5:
                result = op1 >= op2_lo;
                break;// Greater or equal
            default:
                // Returning here skips both the Result write and the trigger, so Result keeps its
                // previous value.
                fatal("bad condition");
                return;
        }

        outputResult.set(result);
        setDefaultOutputTrigger();
    }
}
