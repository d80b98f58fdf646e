/*
 * Picks one element of a JSON array text by index and publishes it with the array's length.
 * Listeners on the two inputs raise a flag. Execute works only when the flag is set: it clears the
 * flag, resets both outputs, parses the content and then fires the default output trigger. A parse
 * or lookup failure reports an error and returns without firing the trigger.
 */
package plugins.units.data.json;

import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitPlugin;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.IntegerPort;
import com.fensabex.core.workflow.model.port.StringPort;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.param.IntegerPortParam;
import com.fensabex.core.workflow.model.port.param.StringPortParam;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Unit, which picks a single element out of a given JSON array by its index
 */
@UnitPluginImpl(name = "JSON Array", uid = 5906647349404067809L, version = "1.0")
@UnitDoc(doc = "Processes a JSON Array.")
public class JsonArrayUnit extends UnitPlugin {
    protected static final long serialVersionUID = 5906647349404067809L;
    @StringPortParam(isInput = true, name = "Content", uid = "icon")
    public StringPort inputContent;

    // Input element index
    @IntegerPortParam(isInput = true, name = "Element Index", uid = "eidx")
    public IntegerPort inputElementIndex;

    @IntegerPortParam(isOutput = true, name = "Element Count", uid = "ecnt")
    public IntegerPort outputElementCount;

    @StringPortParam(isOutput = true, name = "Element Content", uid = "ocon")
    public StringPort outputElementContent;

    private boolean startProcessing;

    @Override
    public UnitCategory[] getCategories() {
        return new UnitCategory[]{UnitCategory.DATA, UnitCategory.DEPRECATED};
    }

    /**
     * Setup all ports
     */
    @Override
    public void setupPorts() {
        inputElementIndex.setForceBroadcast(true); // Always broadcast the index value
        // The outputs are excluded from automatic reset; execute clears them itself with safeReset
        // when a new run is due.
        outputElementCount.setNoReset(true);
        outputElementContent.setNoReset(true);

        // Run process method if the input changes
        setValueChangeListener(inputContent, _port -> {
            // Changing the content to empty does not request a run, so the previous outputs stay.
            if (!inputContent.isEmpty()) {
                startProcessing = true;
            }
        });

        // Any index change requests a run, even with empty content; execute then resets both
        // outputs and skips parsing.
        setValueChangeListener(inputElementIndex, _port -> {
            startProcessing = true;
        });
    }

    @Override
    public void execute(Workflow _workflow) {
        if (startProcessing) {
            startProcessing = false;
            // Reset the output ports
            outputElementCount.safeReset();
            outputElementContent.safeReset();

            // Process the JSON input
            if (!inputContent.isEmpty()) {
                try {
                    JSONArray jsonArray = new JSONArray(inputContent.getStringValue());
                    // For content [{"a":1},{"b":2}] and index 1 this yields {"b":2} and a count of
                    // 2. An out-of-range index or a non-object element throws before the count is
                    // set, so both outputs stay reset.
                    JSONObject obj = (JSONObject) jsonArray.get(inputElementIndex.get());
                    outputElementCount.set(jsonArray.length());
                    outputElementContent.set(obj.toString());
                } catch (Exception e) {
                    error(e.getMessage());

                    // Returning here skips the default output trigger and leaves both outputs in
                    // their reset state.
                    return;
                }
            }
        }
        // Trigger the unit's output trigger
        setDefaultOutputTrigger();
    }
}
