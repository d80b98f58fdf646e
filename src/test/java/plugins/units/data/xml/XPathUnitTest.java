/*
 * Checks that the XPath unit evaluates its XPath on its XML input and puts the text of each
 * matched text or attribute node into its array output. Broken XML logs a parser error, and empty
 * XML input empties the array.
 */
package plugins.units.data.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensabex.core.workflow.model.Workflow;

import java.util.List;

import org.junit.jupiter.api.Test;

import plugins.units.TestSupport;

class XPathUnitTest {

	@Test
	void textAndAttributeNodesGoIntoTheArray() throws Exception {
		Workflow workflow = new Workflow();
		XPathUnit unit = workflow.createUnit(XPathUnit.class);
		unit.inputXML.set("<r><i id=\"1\">one</i>\n <i id=\"2\">two</i></r>");
		unit.inputXPath.set("//i/text()");
		workflow.start();
		assertEquals("trgo", workflow.doExecute(unit).getUidString());
		// Only the text of the two i elements matches, not the whitespace between them.
		assertEquals(List.of("one", "two"), unit.outputArray.get());
		unit.inputXPath.set("//i/@id");
		workflow.doExecute(unit);
		assertEquals(List.of("1", "2"), unit.outputArray.get());
	}

	@Test
	void brokenXmlIsReportedAndEmptyInputClears() throws Exception {
		Workflow workflow = new Workflow();
		XPathUnit unit = workflow.createUnit(XPathUnit.class);
		unit.inputXML.set("<r><i>");
		unit.inputXPath.set("//i");
		workflow.start();
		assertTrue(TestSupport.stderrOf(() -> workflow.doExecute(unit)).contains("ERROR XML XPath: XML parser error: "));
		// A stale value is set first, so the empty list after the run shows that the empty XML
		// cleared the output.
		unit.outputArray.setStringValue("old");
		unit.inputXML.set("");
		workflow.doExecute(unit);
		assertEquals(List.of(), unit.outputArray.get());
	}
}
