/*
 * Checks XmlHelper's operations on small provisioning documents parsed into XmlTree. The tests
 * cover filtering and versioning the CertMgr characteristic, answering version queries, reading
 * parm values, writing error replies, and handling unparsable or unusual input. Most trees first
 * pass through filterTree with CertMgr and 4.2, and several outputs are parsed again with XmlTree
 * to show they are still well formed.
 */
package com.zalvidor.emdk.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The XML rules that CertRequestHandler rests on, used through XmlHelper as it uses them. */
public class XmlHelperTest {

    private static final String REQUEST =
            "<wap-provisioningdoc>\n"
            + "  <characteristic type=\"CertMgr\">\n"
            + "    <parm name=\"CertAction\" value=\"1\"/>\n"
            + "    <characteristic type=\"CertDetails\">\n"
            + "      <parm name=\"CertAlias\" value=\"myca\"/>\n"
            + "      <parm name=\"CertType\" value=\"5\"/>\n"
            + "    </characteristic>\n"
            + "  </characteristic>\n"
            + "</wap-provisioningdoc>";

    private static XmlTree filtered(String request) {
        return XmlHelper.filterTree(new XmlTree(request), "CertMgr", "4.2");
    }

    @Test
    public void filterTreeSetsTheCertMgrVersionAndKeepsItsContent() {
        XmlTree tree = filtered(REQUEST);

        assertEquals("4.2", XmlHelper.getValue(tree, "CertMgr"));
        assertArrayEquals(new String[] { "CertMgr" }, XmlHelper.getNames(tree));
        // findValue reads CertAction, which sits directly under CertMgr.
        assertEquals("1", XmlHelper.findValue(tree, "CertAction"));
    }

    @Test
    public void replaceAllAnswersAVersionQueryAndLeavesOtherTextAlone() {
        XmlTree query = filtered("<wap-provisioningdoc><characteristic type=\"CertMgr\">"
                + "<parm-query name=\"Version\"/></characteristic></wap-provisioningdoc>");
        XmlTree answered = XmlHelper.replaceAll(query, new String[] { "Version" }, new String[] { "1.0" });

        assertEquals("1.0", XmlHelper.findValue(answered, "Version"));
        // The query tag must be gone, not merely answered alongside it.
        assertFalse(answered.toString().contains("parm-query"));

        XmlTree plain = filtered(REQUEST);
        // A document with no Version query must come back with exactly the same text.
        assertEquals(plain.toString(),
                XmlHelper.replaceAll(plain, new String[] { "Version" }, new String[] { "1.0" }).toString());
        // The replacement holds $1 and a backslash, which regex replacement text would treat as a
        // group reference and an escape; it must come back unchanged.
        assertEquals("1.0$1\\", XmlHelper.findValue(
                XmlHelper.replaceAll(query, new String[] { "Version" }, new String[] { "1.0$1\\" }), "Version"));
    }

    @Test
    public void childValuesAreDocumentsWhoseParmsFindValueReads() {
        String[] children = XmlHelper.getChildValues(filtered(REQUEST), "CertMgr");

        assertEquals(1, children.length);
        XmlTree details = new XmlTree(children[0]);
        assertEquals("myca", XmlHelper.findValue(details, "CertAlias"));
        // Lookup ignores case, so certtype finds CertType.
        assertEquals("5", XmlHelper.findValue(details, "certtype"));
        // CertAction belongs to the outer document, so the child does not contain it.
        assertNull(XmlHelper.findValue(details, "CertAction"));
        // only the parms of the top-level characteristics are searched
        assertNull(XmlHelper.findValue(filtered(REQUEST), "CertAlias"));
    }

    @Test
    public void errorsMarkCertMgrAndTheNamedParm() {
        XmlTree described = XmlHelper.serializeToTree(filtered(REQUEST), "CertMgr", "Alias name Error");
        // First marks CertMgr as a described error with its version and desc, then marks the
        // CertAlias parm whose value is myca.
        String reply = XmlHelper.serializeMatching(described, "CertMgr", "CertAlias", "myca", "Alias name is not allowed");

        assertTrue(reply, reply.startsWith("<wap-provisioningdoc><characteristic-error type=\"CertMgr\" version=\"4.2\" desc=\"Alias name Error\">"
                + "<parm name=\"CertAction\" value=\"1\"/><characteristic type=\"CertDetails\">"
                + "<parm-error name=\"CertAlias\" value=\"myca\" desc=\"Alias name is not allowed\"/>"));
        // the error document reads back as the same kinds
        XmlTree again = new XmlTree(reply);
        assertTrue(again.isValid());
        // Serializing with a null type and desc marks nothing, so the output must reproduce the
        // reply exactly.
        assertEquals(reply, XmlHelper.serializeNodes(again, null, null));
    }

    @Test
    public void anInvalidDocumentGivesNull() {
        XmlTree broken = new XmlTree("<wap-provisioningdoc><characteristic type=\"CertMgr\">");

        assertFalse(broken.isValid());
        // Every helper answers null on an invalid tree instead of throwing.
        assertNull(XmlHelper.filterTree(broken, "CertMgr", "4.2"));
        assertNull(XmlHelper.findValue(broken, "CertAction"));
        assertNull(XmlHelper.serializeNodes(broken, "CertMgr", "error"));
        // a characteristic that cannot be written, here a described one without desc, fails the whole call
        XmlTree noDesc = new XmlTree("<wap-provisioningdoc><characteristic type=\"CertMgr\">"
                + "<characteristic-error type=\"CertDetails\" version=\"1\"/></characteristic></wap-provisioningdoc>");
        assertNull(XmlHelper.serializeNodes(noDesc, "CertMgr", "error"));
    }

    @Test
    public void everyWrittenCharacteristicIsClosedWithItsOwnKind() {
        XmlTree empty = filtered("<wap-provisioningdoc><characteristic type=\"CertMgr\">"
                + "<characteristic type=\"CertDetails\"/></characteristic></wap-provisioningdoc>");
        // An empty CertDetails must still be written with its closing tag, so the filtered text
        // parses.
        assertTrue(empty.toString(), empty.isValid());

        XmlTree hidden = new XmlTree("<wap-provisioningdoc><characteristic-error type=\"CertMgr\" desc=\"x\"/></wap-provisioningdoc>");
        // A hidden CertMgr marked with a desc must still parse, so it has to open and close with
        // the same -error name.
        String marked = XmlHelper.serializeNodes(hidden, "CertMgr", "error");
        assertTrue(marked, new XmlTree(marked).isValid());

        XmlTree described = new XmlTree("<wap-provisioningdoc><characteristic-error type=\"CertMgr\" version=\"4.2\" desc=\"x\"/></wap-provisioningdoc>");
        // The described CertMgr with nothing inside must likewise produce text that parses.
        String matched = XmlHelper.serializeMatching(described, "CertMgr", "CertAlias", "myca", "error");
        assertTrue(matched, new XmlTree(matched).isValid());
    }
}
