/*
 * Static entry points that check a parsed XmlTree, wrap it in a fresh XmlSerializer and forward
 * one request to it. A null or invalid tree, or any exception inside, gives null instead of an
 * error, so callers must check every result. findValue is the one method that searches the tree
 * itself without a serializer.
 */
package com.zalvidor.emdk.xml;

import org.w3c.dom.Node;

/**
 * Provider helper to filter and find particular parts of the XML tree
 * 
 */
public class XmlHelper {

	/**
	 * Rebuilds the tree with the text of every node whose name equals target, ignoring case,
	 * replaced by matchValue.
	 */
	public static XmlTree filterTree(XmlTree oldTree, String target, String matchValue){
		
		XmlTree filteredTree = null;
		
		try{
			if(oldTree == null || !oldTree.isValid()) return(null);
			XmlSerializer serializer = new XmlSerializer(oldTree);
			filteredTree = serializer.serialize(target, matchValue);
		}
		catch(Exception ignored){}
		
		return(filteredTree);
	}


	/**
	 * The same tree serves as the serializer's source and as the tree walked, since XmlElement
	 * reads nodes through the serializer's tree.
	 */
	public static String serializeNodes(XmlTree elementTree, String target, String matchValue){
		String filteredXml = null;
		
		try{
			if(elementTree == null || !elementTree.isValid()) return(null);
			XmlSerializer serializer = new XmlSerializer(elementTree);
			filteredXml = serializer.serializeNodes(elementTree, target, matchValue);
		}
		catch(Exception ignored){}
		
		return(filteredXml);
	}


	/**
	 * Inside nodes named target, params named matchValue get matchText as their value and
	 * matchDescription as their text; all other nodes are written unchanged.
	 */
	public static String serializeMatching(XmlTree oldTree, String target, String matchValue, String matchText, String matchDescription){
		String filteredXml = null;
		
		try{
			if(oldTree == null || !oldTree.isValid()) return(null);
			XmlSerializer serializer = new XmlSerializer(oldTree);
			filteredXml = serializer.serializeMatching(oldTree, target, matchValue, matchText, matchDescription);
		}
		catch(Exception ignored){}
		
		return(filteredXml);
	}
	
	
	/**
	 * repeatables and values pair by index; arrays of unequal length give null.
	 */
	public static XmlTree replaceAll(XmlTree filteredTree, String[] repeatables, String[] values){
		
		XmlTree fullTree = null;
		
		try{
			if(filteredTree == null || !filteredTree.isValid()) return(null);
			XmlSerializer serializer = new XmlSerializer(filteredTree);
			fullTree = serializer.replaceAllAsTree(repeatables, values);
		}
		catch(Exception ignored){}
		
		return(fullTree);
	}
	
	
	/**
	 * Text of the first node named name, compared ignoring case.
	 */
	public static String getValue(XmlTree fullTree, String name){
		
		String xmlContent = null;
		
		try{
			if(fullTree == null || !fullTree.isValid()) return(xmlContent);
			XmlSerializer serializer = new XmlSerializer(fullTree);
			xmlContent = serializer.getValue(name);
		}
		catch(Exception ignored){}
		
		return(xmlContent);
	}
	
	
	/**
	 * A tree with no nodes gives null, not an empty array.
	 */
	public static String[] getNames(XmlTree fullTree){
		
		String[] names = null;
		
		try{
			if(fullTree == null || !fullTree.isValid()) return(names);
			XmlSerializer serializer = new XmlSerializer(fullTree);
			names = serializer.getNames();
		}
		catch(Exception ignored){}
		
		return(names);
	}
	
	
	public static XmlTree serializeToTree(XmlTree dataTree, String targetName, String targetValue){
		
		XmlTree filteredTree = null;
		
		try{
			if(dataTree == null || !dataTree.isValid()) return(filteredTree);
			XmlSerializer serializer = new XmlSerializer(dataTree);
			filteredTree = serializer.serializeToTree(dataTree, targetName, targetValue);
		}
		catch(Exception ignored){}
		
		return(filteredTree);
	}


	/**
	 * One standalone document per child element of the first node named nodeTag.
	 */
	public static String[] getChildValues(XmlTree oldTree, String nodeTag){
		
		String[] nodes = null;
		
		try{
			if(oldTree == null || !oldTree.isValid()) return(nodes);
			XmlSerializer serializer = new XmlSerializer(oldTree);
			nodes = serializer.getChildValues(nodeTag);
		}
		catch(Exception ignored){}
		
		return(nodes);
	}
	
	
	/**
	 * Looks only at the direct children of each node from firstNode and nextNode, and returns the
	 * value of the first param whose name matches ignoring case, or null.
	 */
	public static String findValue(XmlTree filteredTree, String name){
		
		String value = null;
		
		try{
			if(filteredTree == null || !filteredTree.isValid()) return(value);
			Node node = filteredTree.firstNode(null);
			
			while(node != null){
				Node subNode = filteredTree.firstChild(node);
				
				while(subNode != null){
					
					if(filteredTree.isParam(subNode) && filteredTree.paramName(subNode).equalsIgnoreCase(name)){
						return(filteredTree.paramValue(subNode));
					}
					subNode = filteredTree.nextChild(subNode);
				}
				node = filteredTree.nextNode(node);
			}
		}
		catch(Exception ignored){}
		
		return(value);
	}
}
