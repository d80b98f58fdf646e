/*
 * Concatenates two string inputs into a result output, recomputing whenever either input changes.
 * The work happens in the value-change listeners registered in setupPorts, so execute has nothing
 * left to do and the result follows the inputs even when the unit is never run in a flow.
 */
package com.fensabex.core.workflow.model.builtin;

import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitPlugin;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.PortDoc;
import com.fensabex.core.workflow.model.port.StringPort;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.param.StringPortParam;

@UnitDoc(doc = "The Append Unit takes two Strings and appends them.")
@UnitPluginImpl(uid = 9887273124296734L, name = "Append String", version = "1.0")
public class Append extends UnitPlugin {

  protected static final long serialVersionUID = 9887273124296734L;

  @PortDoc(doc = "First input string")
  @StringPortParam(uid = "stra", name = "String A", isInput = true)
  public StringPort stringAPort;

  @PortDoc(doc = "Second input string")
  @StringPortParam(uid = "strb", name = "String B", isInput = true)
  public StringPort stringBPort;

  @PortDoc(doc = "Result containing both strings")
  @StringPortParam(uid = "resu", name = "Result", isOutput = true)
  public StringPort resultPort;

  @Override
  public UnitCategory[] getCategories() {
    return new UnitCategory[] { UnitCategory.DEPRECATED };
  }

  @Override
  protected void setupPorts() {
    // Both listeners rebuild the result from the current values of both ports, so a change on
    // either side keeps the output in step: A "ab" and B "cd" give "abcd", and changing B to "x"
    // gives "abx".
    setValueChangeListener(stringAPort, (p) -> {
      resultPort.set(stringAPort.get() + stringBPort.get());
    });
    setValueChangeListener(stringBPort, (p) -> {
      resultPort.set(stringAPort.get() + stringBPort.get());
    });
  }

  /**
   * Left empty because the listeners have already set the result by the time the unit runs.
   */
  @Override
  public void execute(final Workflow workflow) {
  }
}
