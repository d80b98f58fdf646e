/*
 * Turns a boolean input into an execution event. After startup, setting the input to true makes
 * the workflow execute this unit. That run fires the default output trigger and then resets the
 * input to false, so each later true can fire again. A value that arrives before startup is
 * cleared instead of being kept for later.
 */
package com.fensabex.core.workflow.model.builtin;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitPlugin;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.BooleanPort;
import com.fensabex.core.workflow.model.port.PortDoc;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.param.BooleanPortParam;

@UnitDoc(doc = "OnSignalDeprecated activates an execution flow when an update signal is set to true.")
@UnitPluginImpl(uid = -8482476784751654966L, name = "Trigger on True", version = "1.0", defaultOutputTriggerUid = "tggr")
public class OnSignalDeprecated extends UnitPlugin {

  protected static final long serialVersionUID = -8482476784751654966L;

  @PortDoc(doc = "Input update signal")
  @BooleanPortParam(isInput = true, name = "Update Signal", uid = "usig")
  public BooleanPort inputUpdateSignal;

  public OnSignalDeprecated() {
    super(4);
  }

  @Override
  public UnitCategory[] getCategories() {
    return new UnitCategory[] { UnitCategory.EVENT, UnitCategory.DEPRECATED };
  }

  @Override
  protected void setupPorts() {
    setValueChangeListener(inputUpdateSignal, (p) -> {
      onValueChanged(inputUpdateSignal);
    });
  }

  @Override
  public void execute(final Workflow workflow) {

    // The trigger fires only when the signal is still true at execution time.
    if (inputUpdateSignal.get()) {
      setDefaultOutputTrigger();
    }
    // If this reset notifies the listener, the false value stops onValueChanged from executing the
    // unit again.
    inputUpdateSignal.set(false);
  }

  private void onValueChanged(Port<?> port) {
    // Before startup the signal is cleared rather than queued, so a true set during setup never
    // fires afterwards.
    if (isStartedUp()) {
      if (inputUpdateSignal.get()) {
        getWorkflow().doExecute(this);
      }
    } else {
      inputUpdateSignal.set(false);
    }
  }
}
