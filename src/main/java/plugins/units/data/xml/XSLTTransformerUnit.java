/*
 * Applies an XSLT stylesheet to an XML string and publishes the serialized result as a string.
 * Startup and any input change set a flag. Execute transforms only when the flag is set, clears
 * it, and fires the default output trigger on every call. Missing inputs leave the output reset,
 * and so does any parse or transform failure, which is also reported through error.
 */
package plugins.units.data.xml;

import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitPlugin;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.PortDoc;
import com.fensabex.core.workflow.model.port.StringPort;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.param.StringPortParam;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.XMLConstants;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

@UnitPluginImpl(name = "XML XSLT Transform", uid = 1826620011476751115L, version = "1.0")
@UnitDoc(doc = "Transforms an incoming XML string using XSLT.")
public class XSLTTransformerUnit extends UnitPlugin
{
    protected static final long serialVersionUID = 1826620011476751115L;

    @PortDoc(doc = "Input data containing well formed XML")
    @StringPortParam(isInput = true, name = "XML String", uid = "xml_")
    public StringPort inputXML;

    @PortDoc(doc = "Input data containing XSLT")
    @StringPortParam(isInput = true, name = "XSLT String", uid = "xslt")
    public StringPort inputXSLT;

    @PortDoc(doc = "String output")
    @StringPortParam(isOutput = true, name = "Output", uid = "out_")
    public StringPort outputString;

    /**
     * Pending-work flag; it is true after startup, so the first execute transforms the current
     * inputs.
     */
    private boolean doProcess = false;

    @Override
    public boolean startUp(Workflow _workflow, long _delay)
    {
        doProcess = true;
        return super.startUp(_workflow, _delay);
    }

    @Override
    public UnitCategory[] getCategories()
    {
        return new UnitCategory[] { UnitCategory.DATA, UnitCategory.DEPRECATED };
    }

    @Override
    protected void setupPorts()
    {
        setInputValueChangeListener((_port) -> doProcess = true);
    }

    @Override
    public void execute(Workflow _workflow)
    {
        if (doProcess)
        {
            transformXML(inputXML.get(), inputXSLT.get());
            doProcess = false;
        }

        // Trigger the units output
        setDefaultOutputTrigger();
    }

    private void transformXML(String _xml, String _xslt)
    {
        if (_xml != null && _xslt != null && !_xml.isEmpty() && !_xslt.isEmpty())
        {
            // Cleanup
            String xmlString = _xml.replaceAll("\\>\\s*\\<", "><");
            // The same cleanup is applied to the stylesheet, so whitespace-only text between its
            // tags, such as spacing in literal output, is dropped as well.
            String xsltString = _xslt.replaceAll("\\>\\s*\\<", "><");

            try
            {
                byte[] xmlByteArray = xmlString.getBytes("UTF-8");
                ByteArrayInputStream xmlInputStream = new ByteArrayInputStream(xmlByteArray);
                Source xmlSource = new StreamSource(xmlInputStream);

                byte[] xsltByteArray = xsltString.getBytes("UTF-8");
                ByteArrayInputStream xsltInputStream = new ByteArrayInputStream(xsltByteArray);
                Source xsltSource = new StreamSource(xsltInputStream);

                TransformerFactory transFact = TransformerFactory.newInstance();
                // Secure processing applies the processor's own limits and restrictions to the
                // transformation.
                transFact.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
                // Do not resolve external DTDs, entities and stylesheets
                try
                {
                    transFact.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
                }
                catch (IllegalArgumentException ignored)
                {
                    // Attribute not supported by this transformer implementation
                }
                // Each attribute has its own try block, so an implementation that rejects one
                // attribute still gets the other one set.
                try
                {
                    transFact.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
                }
                catch (IllegalArgumentException ignored)
                {
                    // Attribute not supported by this transformer implementation
                }
                // Compiling the stylesheet can throw for malformed XSLT; the outer catch turns
                // that into a reset output and an error.
                Transformer trans = transFact.newTransformer(xsltSource);
                // The declared UTF-8 encoding matches the decoding of the captured bytes below.
                trans.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                // No indentation is added, which matches the whitespace already stripped from the
                // inputs.
                trans.setOutputProperty(OutputKeys.INDENT, "no");
                trans.setOutputProperty(OutputKeys.METHOD, "xml");

                try (ByteArrayOutputStream baos = new ByteArrayOutputStream())
                {
                    trans.transform(xmlSource, new StreamResult(baos));
                    // The result is set only after the transform completes, and the catch resets
                    // the output, so a failed transform never leaves partial output.
                    outputString.set(baos.toString("UTF-8"));
                }
            }
            catch (Exception e)
            {
                // Reset the outputString
                outputString.safeReset();
                // Pass on the parsers error
                error("XML parser error: " + e.getMessage());
            }
        }
        else
        {
            // A null or empty XML or stylesheet clears the output.
            outputString.safeReset();
        }
    }
}
