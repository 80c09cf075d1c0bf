/*
 * Mirrors one DOM element and its whole subtree as a recursive model that can be written back out
 * as XML text, with chosen tags or params rewritten on the way. The constructor reads the
 * element's flags, value and text through the owning serializer's tree. It then walks the child
 * nodes, wrapping params as XmlParam and nested elements as further XmlElement objects. Params and
 * children draw from one shared slot counter, so serialize and serializeValues can rebuild their
 * original interleaving. Each public method catches its own exceptions, so failures show up only
 * as null results or unchanged fields.
 */
package com.zalvidor.emdk.xml;

import java.util.ArrayList;
import java.util.Objects;

import org.w3c.dom.Node;

/**
 * State information for an element of the XML tree
 * 
 * 
 */
public class XmlElement {
	/**
	 * Serializer whose tree answers every node query; each child is built with the same owner, so
	 * the whole subtree shares it.
	 */
	final XmlSerializer owner;
	private String type;
	private String description;
	private String value;
	/**
	 * Together with selfClosing, these flags pick which opening and closing tag pair serialize and
	 * serializeValues emit.
	 */
	private boolean described;
	private boolean repeatable;
	private boolean selfClosing;
	private boolean hidden;
	private String text;
	/**
	 * Both lists stay null until the constructor reaches them. If anything throws earlier, such as
	 * a missing desc attribute, they stay null, itemCount then throws inside serialize, and
	 * serialize returns null.
	 */
	private ArrayList<XmlParam> params;
	private ArrayList<XmlElement> children;
	/**
	 * Slot among the parent's params and children, set by addChild; params hold the same kind of
	 * slot in XmlParam.position.
	 */
	private int index;
	private int depth;

	public XmlElement(XmlSerializer parentCaller, Node element){
		
		owner = parentCaller;
		description = "";
		value = "";
		selfClosing = false;
		text = "";
		index = 0;
		depth = 0;
		
		try{
			XmlParam param;
			Node node;
			String line;
			
			if(owner.tree.isElement(element)){
				type = owner.tree.nodeName(element);
				described = owner.tree.isDescribed(element);
				hidden = owner.tree.isHidden(element);
				// getNamedItem gives null when desc is absent, so a described or hidden element
				// without it throws here and every later field keeps its default.
				if(described || hidden)
					description = element.getAttributes().getNamedItem("desc").getNodeValue();
				repeatable = owner.tree.isRepeatable(element);
				value = owner.tree.getValue(element);
				text = owner.tree.getText(element);
				
				// Only the first '>' is checked. For markup starting "<a x='1'/>" the character
				// before it is '/', so the element counts as self-closing; for "<a>" it does not.
				line = XmlTree.markup(element);
				if (line.charAt(line.indexOf(">")-1) == '/')
					selfClosing = true;
				else
					selfClosing = false;
				
				children = new ArrayList<XmlElement>();
				params = new ArrayList<XmlParam>();
				
				node = owner.tree.firstChild(element);
				
				// Children are read in document order and each param or element takes the next
				// slot. Mixed content such as param, element, param gets slots 0, 1, 2, and nodes
				// that are neither are skipped.
				while(node != null){
					
					if(owner.tree.isParam(node)){
						param = new XmlParam(owner, node);
						addParam(param);
					}
					else if(owner.tree.isElement(node)){
						XmlElement child = new XmlElement(owner, node);
						addChild(child);
					}
					node = owner.tree.nextChild(node);
				}
			}
		}
		catch(Exception ex){ex.getMessage();};
	}
	
	
	/**
	 * Number of slots handed out so far. addChild and addParam use it as the next slot, and the
	 * serializers loop from 0 up to it.
	 */
	private int itemCount(){
		
		return(params.size() + children.size());
	}
	
	
	public String getText(){
		
		String text = null;
		
		try{
			text = this.text;
		}
		catch(Exception ignored){}
		
		return(text);
	}


	/**
	 * When type equals targetName exactly, targetValue replaces the description of a
	 * non-repeatable element or the hidden value of a repeatable one. A null targetName matches
	 * nothing. Returns null if any step, including a child's serialization, throws.
	 */
	public String serialize(String targetName, String targetValue){
		
		String result = null;
		
		try{
			String child_xml = "";
			XmlParam param;
			XmlElement child;
			
			// Branches are tested in order, so a target match wins over the element's own flags.
			if(type.equals(targetName) && !repeatable)
				child_xml += XmlTree.describedValueTag(type, text, targetValue);
			else if(described && !repeatable && !hidden)
				child_xml += XmlTree.describedValueTag(type, text, description);
			else if(type.equals(targetName) && repeatable){
				if(selfClosing)
					child_xml += XmlTree.selfClosingHiddenTag(type, targetValue);
				else
					child_xml += XmlTree.hiddenTag(type, targetValue);
			}
			else if(!described && !repeatable && hidden){
				if(selfClosing)
					child_xml += XmlTree.selfClosingHiddenTag(type, description);
				else
					child_xml += XmlTree.hiddenTag(type, description);
			}
			else if(repeatable && !described && !hidden && selfClosing){
				if(value == null)
					child_xml += XmlTree.selfClosingTag(type);
				else
					child_xml += XmlTree.selfClosingValueTag(type, value);
				// A self-closed tag cannot hold content, so no params, children or closing tag are
				// written for it.
				return(child_xml);
			}
			else if(repeatable && !described && !hidden && !selfClosing){
				if(value == null)
					child_xml += XmlTree.queryTag(type);
				else
					child_xml += XmlTree.valueTag(type, value);
			}
			else if(text == null)
				child_xml += XmlTree.openTag(type);
			else
				child_xml += XmlTree.openTagWithValue(type, text);
			
			// Each slot from 0 to itemCount-1 is looked up first among params, then among
			// children, so items come out in the order they were read.
			for(int i=0; i<itemCount(); i++){
				boolean match = false;
				
				for(int j=0; j<params.size(); j++){
					param = params.get(j);
					
					if(param.position == i){
						// A hidden param writes its description, a descriptive one writes name,
						// value and description, and any other goes to serializeDefault; the inner
						// else belongs to the isHidden test.
						if(param.isDescriptive() || param.isHidden())
							if(param.isHidden())
								child_xml += param.serializeHidden();
							else
								child_xml += param.serializeWithValue();
						else
							child_xml += param.serializeDefault();
						match = true;
						break;
					}
				}
				
				if(!match){
					
					for(int j=0; j<children.size(); j++){
						child = children.get(j);
						
						if(child.index == i){
							// requireNonNull turns a failed child into an exception, so this whole
							// element returns null instead of quietly dropping that child.
							child_xml += Objects.requireNonNull(child.serialize(targetName, targetValue));
							match = true;
							break;
						}
					}
				}
				
			}
			
			// The close mirrors the opening branch, and && binds tighter than ||. Example: a
			// repeatable element named targetName opened with hiddenTag, so it skips the first
			// test and closes with closeHidden, or with nothing when self-closing.
			if((type.equals(targetName) || described && !hidden) && !repeatable)
				child_xml += XmlTree.closeDescribed();
			else if(type.equals(targetName) || !described && !repeatable && hidden){
				if(!selfClosing)
					child_xml += XmlTree.closeHidden();
			}
			else if(repeatable && !described && !hidden)
				child_xml += XmlTree.closeRepeatable();
			else
				child_xml += XmlTree.closeElement();
			
			result = child_xml;
		}
		catch(Exception ignored){}
		
		return(result);
	}


	/**
	 * Unlike serialize, element text is never replaced. The three targets only reach params,
	 * through serializeValue. A hidden element that is also described or repeatable falls past every
	 * branch and gets no opening tag.
	 */
	public String serializeValues(String targetName, String targetValue, String targetText){
		
		String result = null;
		
		try{
			String child_xml = "";
			XmlParam param;
			XmlElement child;
			
			if(described && !repeatable && !hidden)
				child_xml += XmlTree.describedValueTag(type, text, description);
			else if(!described && !repeatable && hidden){
				if(selfClosing)
					child_xml += XmlTree.selfClosingHiddenTag(type, description);
				else
					child_xml += XmlTree.hiddenTag(type, description);
			}
			else if(repeatable && !described && !hidden && selfClosing){
				if(value == null)
					child_xml += XmlTree.selfClosingTag(type);
				else
					child_xml += XmlTree.selfClosingValueTag(type, value);
				// Same early return as serialize: no content and no closing tag for a self-closed
				// repeatable element.
				return(child_xml);
			}
			else if(repeatable && !described && !hidden && !selfClosing){
				if(value == null)
					child_xml += XmlTree.queryTag(type);
				else
					child_xml += XmlTree.valueTag(type, value);
			}
			else if(!hidden){
				if(text == null)
					child_xml += XmlTree.openTag(type);
				else
					child_xml += XmlTree.openTagWithValue(type, text);
			}
			
			for(int i=0; i<itemCount(); i++){
				boolean match = false;
				
				for(int j=0; j<params.size(); j++){
					param = params.get(j);
					
					if(param.position == i){
						// Descriptive and hidden params ignore the targets and write their stored
						// values exactly as serialize does.
						if(param.isDescriptive() || param.isHidden())
							if(param.isHidden())
								child_xml += param.serializeHidden();
							else
								child_xml += param.serializeWithValue();
						else
							child_xml += param.serializeValue(targetName, targetValue, targetText);
						match = true;
						break;
					}
				}
				
				if(!match){
					
					for(int j=0; j<children.size(); j++){
						child = children.get(j);
						
						if(child.index == i){
							// Children receive the same three targets, so matching params at any
							// depth are rewritten.
							child_xml += Objects.requireNonNull(child.serializeValues(targetName, targetValue, targetText));
							match = true;
							break;
						}
					}
				}
				
			}
			
			// The closing tag pairs with the opening branch taken above; a self-closed hidden tag and
			// a hidden element with no opening tag get none.
			if(described && !repeatable && !hidden)
				child_xml += XmlTree.closeDescribed();
			else if(!described && !repeatable && hidden){
				if(!selfClosing)
					child_xml += XmlTree.closeHidden();
			}
			else if(repeatable && !described && !hidden)
				child_xml += XmlTree.closeRepeatable();
			else if(!hidden)
				child_xml += XmlTree.closeElement();
			
			result = child_xml;
		}
		catch(Exception ignored){}
		
		return(result);
	}
	

	public void setIndex(int index){
		try{
			this.index = index;
		}
		catch(Exception ignored){};
	}
	
	
	/**
	 * The slot must be taken before the add, since itemCount grows once the child is in the list;
	 * the first item gets slot 0.
	 */
	public void addChild(XmlElement child){
		
		try{
			child.setIndex(itemCount());
			children.add(child);
		}
		catch(Exception ex){ex.getMessage();};
	}
	
	
	public void addParam(XmlParam value){
		
		try{
			value.setPosition(itemCount());
			params.add(value);
		}
		catch(Exception ex){ex.getMessage();};
	}
	
	
	/**
	 * XmlSerializer.serialize calls this before writing, so the new text reaches openTagWithValue
	 * or describedValueTag.
	 */
	public void setText(String value){		
		
		try{
			text = value;
		}
		catch(Exception ignored){}
	}
	
	
	/**
	 * Serializes each direct child element as its own document, wrapped in openDocument and
	 * closeDocument; this element's params are left out. Two child elements give a two-entry
	 * array. One failing child makes the whole result null.
	 */
	public String[] getChildValues(String targetName, String targetValue){
		
		String[] child_xml = null;
		
		try{
			StringBuilder builder = new StringBuilder();
			ArrayList<String> list = new ArrayList<String>();
			XmlElement child;
			
			for(int i=0; i<children.size(); i++){
				builder.append(XmlTree.openDocument());
				child = children.get(i);
				builder.append(Objects.requireNonNull(child.serialize(targetName, targetValue)));
				builder.append(XmlTree.closeDocument());
				list.add(builder.toString());
				// Resetting keeps each entry to a single child; without it the second entry would
				// also contain the first.
				builder.setLength(0);
			}
			
			child_xml = list.toArray(new String[list.size()]);
		}
		catch(Exception ignored){}
		
		return(child_xml);
	}
	
	
	/**
	 * Debug dump: a header line with the type, one line per param, then each child's own dump with
	 * this element's prefix placed before its first line only.
	 */
	@Override
	public String toString(){
		
		String child_xml = null;
		
		try{
			XmlParam param;
			String prefix = null;
			int i;
			StringBuilder dump = new StringBuilder();
			
			prefix = "Char: Type=" + type;
			dump.append(prefix + "\n\n");
			
			for(i=0; i<params.size(); i++){
				param = params.get(i);
				dump.append(prefix + "; " + param.toString());
				dump.append("\n");
				dump.append("\n");
			}
			
			for(i=0; i<children.size(); i++){
				XmlElement child = children.get(i);
				dump.append(prefix + "; " + child.toString());
			}
			
			child_xml = dump.toString();
		}
		catch(Exception ignored){}
		
		return(child_xml);
	}
}
