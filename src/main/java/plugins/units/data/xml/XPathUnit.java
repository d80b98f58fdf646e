/*
 * Evaluates an XPath expression against an XML string and publishes the text of each matched
 * attribute or text node as an array. Startup and any input change set a flag. Execute evaluates
 * only when the flag is set, clears it, and fires the default output trigger on every call. Null
 * or empty inputs reset the output, and parse or evaluation failures are reported through error.
 */
package plugins.units.data.xml;

import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitPlugin;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.ArrayPort;
import com.fensabex.core.workflow.model.port.PortDoc;
import com.fensabex.core.workflow.model.port.StringPort;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.param.ArrayPortParam;
import com.fensabex.core.workflow.model.port.param.StringPortParam;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

@UnitPluginImpl(name = "XML XPath", uid = 4802569941848516811L, version = "1.0")
@UnitDoc(doc = "Parses an incoming XML string based on a XPath expression.")
public class XPathUnit extends UnitPlugin
{
    protected static final long serialVersionUID = 4802569941848516811L;

    @PortDoc(doc = "Input data containing well formed XML")
    @StringPortParam(isInput = true, name = "XML String", uid = "xml_")
    public StringPort inputXML;

    @PortDoc(doc = "Input data containing XPath")
    @StringPortParam(isInput = true, name = "XPath", uid = "xslt")
    public StringPort inputXPath;

    @PortDoc(doc = "Uutput array of strings")
    @ArrayPortParam(isOutput = true, name = "Output", uid = "out_")
    public ArrayPort outputArray;

    /**
     * Pending-work flag; it is true after startup, so the first execute evaluates the current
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
            evaluateXPath(inputXML.get(), inputXPath.get());
            doProcess = false;
        }

        // Trigger the units output
        setDefaultOutputTrigger();
    }

    private void evaluateXPath(String _xml, String _xpath)
    {
        // Both inputs must be non-null and non-empty; otherwise the else branch resets the output.
        if (_xml != null && _xpath != null && !_xml.isEmpty() && !_xpath.isEmpty())
        {
            // Cleanup
            String xmlString = _xml.replaceAll("\\>\\s*\\<", "><");

            try
            {
                // After the cleanup above, "<a> <b>x</b> </a>" becomes "<a><b>x</b></a>", so
                // whitespace between tags yields no text nodes that would join the results;
                // whitespace inside text content such as "<b> x </b>" is kept.
                byte[] xmlByteArray = xmlString.getBytes("UTF-8");
                ByteArrayInputStream xmlInputStream = new ByteArrayInputStream(xmlByteArray);
                InputSource xmlSource = new InputSource(xmlInputStream);

                // Parse without resolving external entities or DTDs
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                // The DOM is built namespace-aware, so elements in a namespace carry their
                // namespace URI during matching.
                dbFactory.setNamespaceAware(true);
                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                Document xmlDocument = dbFactory.newDocumentBuilder().parse(xmlSource);

                XPathFactory xPathfactory = XPathFactory.newInstance();
                XPath xpath = xPathfactory.newXPath();
                XPathExpression expr = xpath.compile(_xpath);
                
                // Requesting a node set makes an expression that yields a string, number or
                // boolean throw, and that failure lands in the catch block.
                NodeList nl = (NodeList) expr.evaluate(xmlDocument, XPathConstants.NODESET);
                ArrayList<Object> outputArr = new ArrayList<>();
                for (int i = 0; i < nl.getLength(); i++)
                {
                    Node node = nl.item(i);
                    
                    // Only attribute and text nodes are kept; element nodes matched by the XPath are
                    // skipped.
                    if (node.getNodeType() == Node.ATTRIBUTE_NODE || node.getNodeType() == Node.TEXT_NODE)
                    {
                        // For <a id="1"><b>x</b></a>, "//@id" yields ["1"] and "//b/text()" yields
                        // ["x"], while "//b" yields nothing because element nodes are skipped.
                        String output = node.getNodeValue();
                        if (output != null)
                        {
                            outputArr.add(output);
                        }
                    }                    
                }		
                // When nothing matched, the output is not set, so it keeps its previous value.
                if (outputArr.size() > 0)
                {	
                    outputArray.set(outputArr);
                }
            }
            catch (Exception e)
            {
                // Pass on the parsers error
                error("XML parser error: " + e.getMessage());
            }
        }
        else
        {
            // Missing input clears the output instead of leaving the previous result in place.
            outputArray.safeReset();
        }
    }
}
