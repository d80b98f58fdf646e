/*
 * Performs the same banded comparison of 1st Operand against 2nd Operand, plus or minus Threshold,
 * with the condition chosen by index on the Condition port. The comparison lives in the public
 * checkCondition, which writes Result without firing any trigger. execute calls it and then fires
 * the default output trigger. For an index outside 0 to 5, the switch's default branch reports a
 * fatal error and does not return.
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

@UnitPluginImpl(name = "Numerical Condition", uid = 6562015063100083271L, version = "1.0")
@UnitDoc(doc = "Compares two numerical values using a condition "
        + "and a tolerance, then outputs a boolean indicating if the condition was met (True) or not (False).")
public class NumericalConditionUnitNew extends UnitPlugin {

    protected static final long serialVersionUID = 6562015063100083271L;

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
     * Array order defines the indexes 0 to 5 that the switch in checkCondition tests.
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
        // Runs the comparison first so Result is already updated when the trigger fires.
        checkCondition();
        setDefaultOutputTrigger();
    }

    /**
     * Can be called on its own to refresh Result without triggering downstream units; it reads all
     * four inputs on each call.
     */
    public void checkCondition() {
        boolean result = false;
        final double op1 = input1stOperand.get();
        final double op2_lo = input2ndOperand.get() - inputThreshold.get();
        final double op2_hi = input2ndOperand.get() + inputThreshold.get();
        switch (inputCondition.getIntValue()) {
            case 0:
                // Inclusive band: 2nd Operand 10 and Threshold 0.5 accept any op1 from 9.5 to
                // 10.5.
                result = (op1 >= op2_lo) && (op1 <= op2_hi);
                break; // Equal
            case 1:
                result = (op1 < op2_lo) || (op1 > op2_hi);
                break; // Not equal
            case 2:
                // Uses the upper edge, so op1 10.3 counts as Lower than 10 within a 0.5 tolerance.
                result = op1 < op2_hi;
                break; // Lower
            case 3:
                result = op1 <= op2_hi;
                break; // Lower or equal
            case 4:
                // Uses the lower edge, so op1 9.7 counts as Greater than 10 within a 0.5
                // tolerance.
                result = op1 > op2_lo;
                break; // Greater
            case 5:
                result = op1 >= op2_lo;
                break;// Greater or equal
            default:
                // No return follows, so if fatal returns normally, Result is set to false and
                // execute still fires the trigger.
                fatal("bad condition");
        }
        // Written on every call, including the default branch, so Result never keeps a stale
        // value.
        outputResult.set(result);
    }
}
