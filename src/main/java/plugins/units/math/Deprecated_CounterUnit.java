/*
 * Keeps a running double in the Current Value output that each execution moves by Increment and
 * Decrement and clamps to Target Value, setting Complete when the value lands exactly on the
 * target and counting each completion in Repetitions. Two flags hold the rest of the state:
 * isFinished stops further stepping, and needsReset makes the next execution restart from Start
 * Value when Repeat is on. Port changes arrive through the listener registered in setupPorts and
 * can restart the count, zero Repetitions or re-arm stepping. The exposed Reset function restarts
 * the count but leaves Repetitions as it is.
 */
package plugins.units.math;

import com.fensabex.core.workflow.model.Unit;
import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitPlugin;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.BooleanPort;
import com.fensabex.core.workflow.model.port.DoublePort;
import com.fensabex.core.workflow.model.port.IntegerPort;
import com.fensabex.core.workflow.model.port.PortDoc;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.param.BooleanPortParam;
import com.fensabex.core.workflow.model.port.param.DoublePortParam;
import com.fensabex.core.workflow.model.port.param.IntegerPortParam;
import com.fensabex.core.workflow.model.unit.exposing.ExposedUnitFunction;

@UnitPluginImpl(name = "Counter", uid = 1060262795271941601L, version = "1.0")
@UnitDoc(doc = "Internal counter with an initial value, incremented or decremented by the given values.\n" //
        + "When the target value is reached, the Complete signal is set.")
public class Deprecated_CounterUnit extends UnitPlugin {

    protected static final long serialVersionUID = 1060262795271941601L;

    @PortDoc(doc = "Repeat flag")
    @BooleanPortParam(name = "Repeat", isInput = true, uid = "repe")
    public BooleanPort inputRepeat;

    @PortDoc(doc = "Start value")
    @DoublePortParam(name = "Start Value", isInput = true, uid = "sval")
    public DoublePort inputStartValue;

    @PortDoc(doc = "Target value")
    @DoublePortParam(name = "Target Value", isInput = true, uid = "tval")
    public DoublePort inputTargetValue;

    @PortDoc(doc = "Increment value")
    @DoublePortParam(name = "Increment", isInput = true, uid = "incr")
    public DoublePort inputIncrement;

    @PortDoc(doc = "Decrement value")
    @DoublePortParam(name = "Decrement", isInput = true, uid = "decr")
    public DoublePort inputDecrement;

    @PortDoc(doc = "Reset flag")
    @BooleanPortParam(name = "Reset", isInput = true, uid = "rese")
    public BooleanPort inputReset;

    @PortDoc(doc = "Current value")
    @DoublePortParam(name = "Current Value", isOutput = true, uid = "cval")
    public DoublePort outputValue;

    @PortDoc(doc = "Counter complete")
    @BooleanPortParam(name = "Complete", isOutput = true, uid = "comp")
    public BooleanPort outputComplete;

    @PortDoc(doc = "Number of repetitions")
    @IntegerPortParam(name = "Repetitions", isOutput = true, uid = "reps")
    public IntegerPort outputRepetitions;

    /**
     * True once the value equals the target; execute then leaves the value alone until a start
     * value change, a reset or Repeat being switched on clears it.
     */
    private boolean isFinished;
    /**
     * Set by a completion while Repeat is on and consumed by the next execute, which only resets
     * and does not step in that run.
     */
    private boolean needsReset;

    @Override
    public UnitCategory[] getCategories() {
        return new UnitCategory[] { UnitCategory.MATH, UnitCategory.DEPRECATED };
    }

    @Override
    public void setupPorts() {
        isFinished = false;
        needsReset = false;
        // Every input change goes to onValueChanged, which picks its action by comparing the
        // changed port object with the input fields.
        setInputValueChangeListener(_port -> {
            onValueChanged(_port);
        });
    }

    @Override
    public void execute(final Workflow _process) {
        // A pending reset takes the whole execution: the value returns to Start Value and no step
        // is applied in that run.
        if (needsReset) {
            resetCounter();
        } else if (!isFinished) {
            outputValue.increment(inputIncrement.get());
            outputValue.decrement(inputDecrement.get());
            // Clamping to the target makes exact equality reachable when a step overshoots.
            // Example: start 0, increment 2, decrement 0, target 5 gives 2, then 4, then 6 clamped
            // to 5, which completes.
            if (inputIncrement.get() != 0 && outputValue.get() > inputTargetValue.get()) {
                outputValue.setValueFrom(inputTargetValue);
            }
            if (inputDecrement.get() != 0 && outputValue.get() < inputTargetValue.get()) {
                outputValue.setValueFrom(inputTargetValue);
            }
            // An exact comparison is used; without a clamp the value can step past the target and
            // never complete.
            isFinished = Double.compare(outputValue.get(), inputTargetValue.get()) == 0;
            outputComplete.set(isFinished);
            if (isFinished) {
                // Only counted once per completion, because isFinished blocks further steps until
                // something clears it.
                outputRepetitions.increment(1);
                if (inputRepeat.get()) {
                    needsReset = true;
                }
            }
        }
        // Fires even on reset-only runs and on runs where the counter is already finished.
        setDefaultOutputTrigger();
    }

    public void onValueChanged(final Variable<?> _port) {
        if (_port == inputStartValue) {
            // A new start value restarts the count immediately and lets it step again.
            outputValue.setValueFrom(_port);
            outputComplete.set(false);
            isFinished = false;
        } else if (_port == inputReset) {
            // Only a true Reset value acts. Unlike doReset, it also sets Repetitions back to zero.
            if (inputReset.get()) {
                resetCounter();
                outputRepetitions.set(0);
            }
        } else if (_port == inputRepeat) {
            // Clears isFinished without setting needsReset, so stepping resumes from the current
            // value rather than from Start Value.
            if (inputRepeat.get()) {
                isFinished = false;
            }
        }
    }

    /**
     * Shared by execute, the listener and doReset; clearing both flags means the next execution
     * steps normally.
     */
    private void resetCounter() {
        outputValue.setValueFrom(inputStartValue);
        outputComplete.set(false);
        isFinished = false;
        needsReset = false;
    }

    /**
     * Exposed action that restarts the count without touching Repetitions and fires the trigger on
     * the unit it is given rather than on this one.
     */
    @ExposedUnitFunction(name = "Reset", uid = "rset")
    public void doReset(final Unit _unit) {
        resetCounter();
        _unit.setDefaultOutputTrigger();
    }
}
