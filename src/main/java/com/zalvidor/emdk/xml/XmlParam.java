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
	private boolean bare;	// aka Repeatable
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
				// A missing "desc" attribute throws here, leaving bare false even when the param
				// is repeatable.
				if(descriptive || hidden)
					description = param.getAttributes().getNamedItem("desc").getNodeValue();
				bare = owner.tree.isRepeatable(param);
			}
			else{
				name = "";
				value = "";
				descriptive = false;
				description = "";
				bare = false;
				hidden = false;
			}
		}
		catch(Exception ex){ex.getMessage();};
	}
	
	
	public String serializeValue(String targetName, String targetValue, String targetText){
		
		String voter_xml = null;
		
		try{
			// The name match is case-sensitive. A matched hidden param takes targetText only, and
			// any other matched param takes targetValue and targetText. Unmatched params keep
			// their value, or stay a repeatable placeholder when bare.
			voter_xml = name.equals(targetName) ? 	(hidden ? 	XmlTree.describedTag(targetName, targetText) :
																XmlTree.paramTag(targetName, targetValue, targetText)) :
													(bare ? 	XmlTree.repeatableTag(name) :
																XmlTree.namedValueTag(name, value));
		}
		catch(Exception ignored){}
		
		return(voter_xml);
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
		
		String voter_xml = null;
		
		try{
			// bare without hidden gives a repeatable placeholder, and hidden without bare gives
			// the description. Both set, or neither, falls back to name and value.
			voter_xml = (bare && !hidden) ? XmlTree.repeatableTag(name) : !bare && hidden ? XmlTree.describedTag(name, description) : XmlTree.namedValueTag(name, value);
		}
		catch(Exception ignored){}
		
		return(voter_xml);
	}
	
	
	public String serializeWithValue(){
		
		String voter_xml = null;
		
		try{
			voter_xml = XmlTree.paramTag(name, value, description);
		}
		catch(Exception ignored){}
		
		return(voter_xml);
	}


	public String serializeHidden(){
		
		String voter_xml = null;
		
		try{
			voter_xml = XmlTree.describedTag(name, description);
		}
		catch(Exception ignored){}
		
		return(voter_xml);
	}
	
	
	@Override
	public String toString(){
		
		String voter_xml = null;
		
		try{
			voter_xml = "Parm: name=" + name + ", value=" + value;
		}
		catch(Exception ignored){}
		
		return(voter_xml);
	}
}
