package plugins.units.data.json;

import com.fensabex.core.workflow.model.Port;
import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitPlugin;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.PortDoc;
import com.fensabex.core.workflow.model.port.StringPort;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.param.StringPortParam;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Unit, which will transform a given json string into a map of its contained
 * elements
 */
@UnitDoc(doc = "Processes a JSON Element")
@UnitPluginImpl(name = "JSON Element", uid = 5130382383314690195L, version = "1.0")
public class JsonElementUnit extends UnitPlugin {
    protected static final long serialVersionUID = 5130382383314690195L;

    @PortDoc(doc = "input content")
    @StringPortParam(isInput = true, name = "Content", uid = "icon")
    public StringPort inputContent;

    // Vector containing the output ports
    private Vector<Port<?>> outputPorts = new Vector<Port<?>>();

    @Override
    public UnitCategory[] getCategories() {
        return new UnitCategory[]{UnitCategory.DATA, UnitCategory.DEPRECATED};
    }

    /**
     * Execute the processInput method
     */
    @Override
    public void execute(Workflow _workflow) {
        processInput();
        // Trigger the units output
        setDefaultOutputTrigger();
    }

    /**
     * Parse the given inputContent as a JSON object and write each of its
     * key:value pairs to an output port named after the key
     */
    private void processInput() {
        // Clear all string output ports if the input is empty
        if (inputContent.isEmpty()) {
            // Only string ports are blanked; the ports themselves stay registered.
            for (Port<?> p : getOutputPorts()) {
                if (p instanceof StringPort) {
                    ((StringPort) p).set("");
                }
            }
            return;
        }

        Vector<Port<?>> new_ports = new Vector<>();
        JSONObject jsonObject = new JSONObject(inputContent.get());

        // loop trough all keys in the jsonObject
        Iterator<String> iter = jsonObject.keys();
        while (iter.hasNext()) {
            // Search if port already exists
            String key = iter.next();
            // Ports are matched by key name and reused, so a key seen earlier keeps its port
            // across inputs; keys that disappear keep their last value.
            StringPort output_port = (StringPort) findNamedPort(outputPorts, key);
            if (output_port == null) {
                // create a new output port for this key
                output_port = new StringPort(this, key, key.hashCode());
                output_port.setNoReset(true);
                outputPorts.add(output_port);
                new_ports.add(output_port);
            }

            // update the port value
            output_port.set(jsonObject.optString(key));
        }

        // Add the new ports
        if (new_ports.size() > 0)
            addOutputPortVector(new_ports);
    }
}
