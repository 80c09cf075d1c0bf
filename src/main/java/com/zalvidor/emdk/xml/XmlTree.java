/*
 * Wraps one provisioning document for reading and supplies string builders for writing replies.
 * The constructor parses the text into a DOM and keeps the text unchanged for toString. A parse
 * failure leaves the document null, which isValid reports and which callers must rule out before
 * any reader method. Readers walk element children with firstNode and nextNode, sort nodes with
 * isElement and isParam, and split the -error and -query variants by name suffix and attributes.
 * The static tag methods return fragments that callers join in order, with each opening tag closed
 * by the close method of the same kind.
 */
package com.zalvidor.emdk.xml;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * A parsed provisioning document: a root element holding characteristics (elements) and
 * parms (params), each plain, "-error" or "-query". Also writes the tags of such documents.
 */
public class XmlTree {

	private static final String DOCUMENT = "wap-provisioningdoc";
	private static final String ELEMENT = "characteristic";
	private static final String PARAM = "parm";
	private static final String ERROR = "-error";
	private static final String QUERY = "-query";

	private final String xml;
	/**
	 * Null when parsing failed; the failure is kept here instead of being thrown, so callers learn
	 * of it through isValid.
	 */
	private Document document;

	public XmlTree(String xml){
		this.xml = xml;
		try{
			// The default factory keeps the whitespace between tags as text nodes, which is why
			// firstNode and nextNode skip to element nodes.
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		}
		catch(Exception ignored){}
	}


	public boolean isValid(){
		return(document != null);
	}


	@Override
	public String toString(){
		return(xml);
	}


	public Node firstNode(Node parent){
		// A null parent means the root element, so firstNode(null) gives the first top-level
		// element. This dereferences document and so needs a valid tree.
		return(elementFrom((parent == null ? document.getDocumentElement() : parent).getFirstChild()));
	}


	public Node nextNode(Node node){
		return(elementFrom(node.getNextSibling()));
	}


	private static Node elementFrom(Node node){
		while(node != null && node.getNodeType() != Node.ELEMENT_NODE) node = node.getNextSibling();
		return(node);
	}


	public Node firstChild(Node node){
		// Unlike firstNode, this returns any kind of child, including whitespace text, so callers
		// must check the node type themselves.
		return(node.getFirstChild());
	}


	public Node nextChild(Node node){
		return(node.getNextSibling());
	}


	private static boolean isKind(Node node, String tag){
		// Names match exactly, with or without one suffix: for the tag parm, the names parm,
		// parm-error and parm-query match, but parms does not.
		return(node.getNodeType() == Node.ELEMENT_NODE
				&& (node.getNodeName().equals(tag) || node.getNodeName().equals(tag + ERROR) || node.getNodeName().equals(tag + QUERY)));
	}


	public boolean isElement(Node node){
		return(isKind(node, ELEMENT));
	}


	public boolean isParam(Node node){
		return(isKind(node, PARAM));
	}


	public boolean isRepeatable(Node node){
		// Only the name suffix is checked, so a -query parm and a -query characteristic both count
		// as repeatable.
		return(node.getNodeName().endsWith(QUERY));
	}


	public boolean isDescribed(Node node){
		// A -error node with a version or a value attribute is described, and one with neither is
		// hidden, so every -error node is exactly one of the two.
		return(node.getNodeName().endsWith(ERROR) && (attribute(node, "version") != null || attribute(node, "value") != null));
	}


	public boolean isHidden(Node node){
		return(node.getNodeName().endsWith(ERROR) && attribute(node, "version") == null && attribute(node, "value") == null);
	}


	private static String attribute(Node node, String name){
		// Gives null both for a missing attribute and for nodes such as text, which have no
		// attribute map.
		Node attr = node.getAttributes() == null ? null : node.getAttributes().getNamedItem(name);
		return(attr == null ? null : attr.getNodeValue());
	}


	public String nodeName(Node node){
		return(attribute(node, "type"));
	}


	public String paramName(Node node){
		return(attribute(node, "name"));
	}


	public String paramValue(Node node){
		return(attribute(node, "value"));
	}


	public String getValue(Node node){
		return(attribute(node, "value"));
	}


	/** The version of a characteristic, such as the DSD version of CertMgr. */
	public String getText(Node node){
		return(attribute(node, "version"));
	}


	/** The node as XML text; an element with no child nodes is written self-closing. */
	public static String markup(Node node) throws Exception{
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter writer = new StringWriter();
		transformer.transform(new DOMSource(node), new StreamResult(writer));
		return(writer.toString());
	}


	/** An attribute written as name="value", escaped so that line breaks survive; nothing when the value is null. */
	private static String attr(String name, String value){
		if(value == null) return("");
		// The ampersand is replaced first so the entities added by the later replacements are not
		// escaped a second time; for example x<y"z becomes x&lt;y&quot;z. Line breaks become
		// character references because an XML parser turns literal ones in an attribute value into
		// spaces.
		return(" " + name + "=\"" + value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")
				.replace("\n", "&#10;").replace("\r", "&#13;") + "\"");
	}


	public static String openDocument(){
		return("<" + DOCUMENT + ">");
	}


	public static String closeDocument(){
		return("</" + DOCUMENT + ">");
	}


	public static String openTag(String type){
		return("<" + ELEMENT + attr("type", type) + ">");
	}


	public static String openTagWithValue(String type, String version){
		return("<" + ELEMENT + attr("type", type) + attr("version", version) + ">");
	}


	public static String closeElement(){
		return("</" + ELEMENT + ">");
	}


	public static String describedValueTag(String type, String version, String desc){
		// Opens a described error; close it with closeDescribed. With a null version and no value
		// attribute it reads back as hidden.
		return("<" + ELEMENT + ERROR + attr("type", type) + attr("version", version) + attr("desc", desc) + ">");
	}


	public static String closeDescribed(){
		return("</" + ELEMENT + ERROR + ">");
	}


	public static String hiddenTag(String type, String desc){
		return("<" + ELEMENT + ERROR + attr("type", type) + attr("desc", desc) + ">");
	}


	public static String selfClosingHiddenTag(String type, String desc){
		return("<" + ELEMENT + ERROR + attr("type", type) + attr("desc", desc) + "/>");
	}


	public static String closeHidden(){
		// Hidden and described errors share the characteristic-error name, so both close the same
		// way.
		return(closeDescribed());
	}


	public static String queryTag(String type){
		// queryTag and valueTag both open characteristic-query, which closeRepeatable closes.
		return("<" + ELEMENT + QUERY + attr("type", type) + ">");
	}


	public static String valueTag(String type, String value){
		return("<" + ELEMENT + QUERY + attr("type", type) + attr("value", value) + ">");
	}


	public static String selfClosingTag(String type){
		// The self-closing forms need no close call.
		return("<" + ELEMENT + QUERY + attr("type", type) + "/>");
	}


	public static String selfClosingValueTag(String type, String value){
		return("<" + ELEMENT + QUERY + attr("type", type) + attr("value", value) + "/>");
	}


	public static String closeRepeatable(){
		return("</" + ELEMENT + QUERY + ">");
	}


	public static String namedValueTag(String name, String value){
		return("<" + PARAM + attr("name", name) + attr("value", value) + "/>");
	}


	public static String repeatableTag(String name){
		return("<" + PARAM + QUERY + attr("name", name) + "/>");
	}


	public static String paramTag(String name, String value, String desc){
		// A null value leaves out the value attribute, which gives the same output as
		// hiddenParamTag.
		return("<" + PARAM + ERROR + attr("name", name) + attr("value", value) + attr("desc", desc) + "/>");
	}


	public static String hiddenParamTag(String name, String desc){
		return("<" + PARAM + ERROR + attr("name", name) + attr("desc", desc) + "/>");
	}
}
