package com.zalvidor.emdk.xml;

import org.w3c.dom.Node;

/**
 * Internal class to load the parameters per branch...
 * 
 * 
 */
public class XmlParam {
	final XmlSerializer owner;
	private String name;
	private String value;
	private boolean descriptive;
	private boolean repeatable;
	private boolean hidden;
	private String description;
	/**
	 * XmlElement reads this directly as the param's slot among its siblings.
	 */
	int position;
	
	/**
	 * A non-param node gets empty strings and all flags false. For a real param, description is
	 * set only when it is descriptive or hidden, and otherwise stays null.
	 */
	public XmlParam(XmlSerializer parentCaller, Node param){
		
		owner = parentCaller;
		position = 0;
		
		try{
			if(owner.tree.isParam(param)){
				name = owner.tree.paramName(param);
				value = owner.tree.paramValue(param);
				descriptive = owner.tree.isDescribed(param);
				hidden = owner.tree.isHidden(param);
				// A missing "desc" attribute throws here, leaving repeatable false even when the param
				// is repeatable.
				if(descriptive || hidden)
					description = param.getAttributes().getNamedItem("desc").getNodeValue();
				repeatable = owner.tree.isRepeatable(param);
			}
			else{
				name = "";
				value = "";
				descriptive = false;
				description = "";
				repeatable = false;
				hidden = false;
			}
		}
		catch(Exception ex){ex.getMessage();};
	}
	
	
	public String serializeValue(String targetName, String targetValue, String targetText){
		
		String param_xml = null;
		
		try{
			// The name match is case-sensitive. A matched hidden param takes targetText only, and
			// any other matched param takes targetValue and targetText. Unmatched params keep
			// their value, or stay a placeholder when repeatable.
			param_xml = name.equals(targetName) ? 	(hidden ? 	XmlTree.hiddenParamTag(targetName, targetText) :
																XmlTree.paramTag(targetName, targetValue, targetText)) :
													(repeatable ? 	XmlTree.repeatableTag(name) :
																XmlTree.namedValueTag(name, value));
		}
		catch(Exception ignored){}
		
		return(param_xml);
	}
	
	
	public void setPosition(int position){
		
		try{
			this.position = position;
		}
		catch(Exception ignored){}
	}
	
	
	public boolean isDescriptive(){
		
		boolean desc = false;
		
		try{
			desc = descriptive;
		}
		catch(Exception ignored){}
		
		return(desc);
	}
	
	
	public boolean isHidden(){
		
		boolean hide = false;
		
		try{
			hide = hidden;
		}
		catch(Exception ignored){}
		
		return(hide);
	}
	
	
	public String serializeDefault(){
		
		String param_xml = null;
		
		try{
			// repeatable without hidden gives a placeholder, and hidden without repeatable gives
			// the description. Both set, or neither, falls back to name and value.
			param_xml = (repeatable && !hidden) ? XmlTree.repeatableTag(name) : !repeatable && hidden ? XmlTree.hiddenParamTag(name, description) : XmlTree.namedValueTag(name, value);
		}
		catch(Exception ignored){}
		
		return(param_xml);
	}
	
	
	public String serializeWithValue(){
		
		String param_xml = null;
		
		try{
			param_xml = XmlTree.paramTag(name, value, description);
		}
		catch(Exception ignored){}
		
		return(param_xml);
	}


	public String serializeHidden(){
		
		String param_xml = null;
		
		try{
			param_xml = XmlTree.hiddenParamTag(name, description);
		}
		catch(Exception ignored){}
		
		return(param_xml);
	}
	
	
	@Override
	public String toString(){
		
		String param_xml = null;
		
		try{
			param_xml = "Parm: name=" + name + ", value=" + value;
		}
		catch(Exception ignored){}
		
		return(param_xml);
	}
}
