package plugins.units.data.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fensabex.core.workflow.model.Workflow;

import org.junit.jupiter.api.Test;

import plugins.units.TestSupport;

class XSLTTransformerUnitTest {

	@Test
	void transformsAndReportsABrokenStylesheet() throws Exception {
		Workflow workflow = new Workflow();
		XSLTTransformerUnit unit = workflow.createUnit(XSLTTransformerUnit.class);
		unit.inputXML.set("<r><i>one</i> <i>two</i></r>");
		unit.inputXSLT.set("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
				+ "<xsl:output omit-xml-declaration=\"yes\"/><xsl:template match=\"/\"><list>"
				+ "<xsl:for-each select=\"//i\"><n><xsl:value-of select=\".\"/></n></xsl:for-each></list>"
				+ "</xsl:template></xsl:stylesheet>");
		workflow.start();
		assertEquals("trgo", workflow.doExecute(unit).getUidString());
		assertEquals("<list><n>one</n><n>two</n></list>", unit.outputString.get());

		unit.inputXSLT.set("<xsl:stylesheet");
		assertTrue(TestSupport.stderrOf(() -> workflow.doExecute(unit)).contains("ERROR XML XSLT Transform: XML parser error: "));
		assertEquals("", unit.outputString.get());
	}
}
