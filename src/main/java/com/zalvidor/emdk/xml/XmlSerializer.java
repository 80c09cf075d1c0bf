/*
 * Walks the nodes of an XmlTree and rebuilds them as XML text through XmlElement, rewriting
 * selected text, tags or params along the way. The tree field is shared with every XmlElement and
 * XmlParam built here, which query nodes through it. Methods returning an XmlTree parse the
 * generated text again; the others return text, names or values directly. Errors and missing
 * matches come back as null.
 */
package com.zalvidor.emdk.xml;

import java.util.ArrayList;
import java.util.Objects;

import org.w3c.dom.Node;

public class XmlSerializer {
	
	/**
	 * Package-visible so XmlElement and XmlParam can reach it as owner.tree.
	 */
	XmlTree tree;
	
	public XmlSerializer(XmlTree xml){
		try{
			tree = xml;
		}
		catch(Exception ex){ex.getMessage();}
	}
	
	
	/**
	 * A node whose name matches targetName, ignoring case, gets its text set to targetValue. Every
	 * element is then written with null targets, so no tag is rewritten by name. Example:
	 * targetName "Speed" with targetValue "5" gives each node named speed the text 5.
	 */
	public XmlTree serialize(String targetName, String targetValue){
		
		XmlTree targetTree = null;
		
		try{
			StringBuilder tree_xml = new StringBuilder();
			
			if(tree != null){
				XmlElement element;
				Node node;
				
				tree_xml.append(XmlTree.openDocument());
				node = tree.firstNode(null);

				while(node != null){
					element = new XmlElement(this, node);
					if(tree.nodeName(node).equalsIgnoreCase(targetName)) element.setText(targetValue);
					// A node that fails to serialize throws here, so the result is null rather
					// than a partial document.
					tree_xml.append(Objects.requireNonNull(element.serialize(null, null)));
					node = tree.nextNode(node);
				}
				
				tree_xml.append(XmlTree.closeDocument());
				targetTree = new XmlTree(tree_xml.toString());
			}
		}
		catch(Exception ignored){}
		
		return(targetTree);
	}
	
	
	/**
	 * Here targetName is matched exactly by XmlElement.serialize at every depth, and the result
	 * stays as text.
	 */
	public String serializeNodes(XmlTree elementTree, String targetName, String targetValue){
		
		String result = null;
		
		try{
			String tree_xml = XmlTree.openDocument();
			Node node = elementTree.firstNode(null);

			while(node != null){
				XmlElement element = new XmlElement(this, node);
				tree_xml = tree_xml + Objects.requireNonNull(element.serialize(targetName, targetValue));
				node = elementTree.nextNode(node);
			}
			
			result = tree_xml + XmlTree.closeDocument();
		}
		catch(Exception ignored){}
		
		return(result);
	}


	/**
	 * Only nodes named target, ignoring case, go through serializeValues, which rewrites params
	 * named matchValue; the rest go through serialize with null targets and keep their content.
	 */
	public String serializeMatching(XmlTree oldTree, String target, String matchValue, String matchText, String matchDescription){
		
		String result = null;
		
		try{
			Node node;
			XmlElement thisElement;
			
			String filteredXml = XmlTree.openDocument();
			node = oldTree.firstNode(null);

			while(node != null){
				if(oldTree.nodeName(node).equalsIgnoreCase(target)){
					thisElement = new XmlElement(this, node);
					filteredXml += Objects.requireNonNull(thisElement.serializeValues(matchValue, matchText, matchDescription));
				}
				else{
					XmlElement element;
					element = new XmlElement(this, node);
					filteredXml += Objects.requireNonNull(element.serialize(null, null));
				}
				node = oldTree.nextNode(node);
			}
			
			result = filteredXml + XmlTree.closeDocument();
		}
		catch(Exception ignored){}
		
		return(result);
	}
	
	
	/**
	 * Plain text substitution over the whole document, in array order, replacing every occurrence
	 * of each placeholder. Example: repeatables {"a"} with values {"1"} turns each
	 * repeatableTag("a") into namedValueTag("a", "1"). Null arrays throw inside and give null.
	 */
	public String replaceAllValues(String[] repeatables, String[] values){
		
		String fullXml = null;
		
		try{
			if(tree == null || (repeatables.length != values.length)) return(fullXml);
			
			String xml = tree.toString();
			
			for(int i=0; i<repeatables.length; i++){
				// Both the tag text and the value are taken literally.
				xml = xml.replace(XmlTree.repeatableTag(repeatables[i]), 
													XmlTree.namedValueTag(repeatables[i], values[i]));
			}
			
			fullXml = xml;
		}
		catch(Exception ignored){}
		
		return(fullXml);
	}
	
	
	/**
	 * Builds an XmlElement only for the first node whose name matches ignoring case; no match
	 * gives null.
	 */
	public String getValue(String name){
		
		String value = null;
		
		try{
			Node node = tree.firstNode(null);
			
			while(node != null){
				
				if(tree.nodeName(node).equalsIgnoreCase(name)){
					XmlElement element = new XmlElement(this, node);
					return(element.getText());
				}
				node = tree.nextNode(node);
			}
		}
		catch(Exception ignored){}
		
		return(value);
	}

	
	/**
	 * Node names in walk order, duplicates kept; a null tree or one with no nodes gives null.
	 */
	public String[] getNames(){
		
		String[] names = null;
		
		try{
			if (tree == null) return(names);
			
			Node node = tree.firstNode(null);
			ArrayList<String> list = new ArrayList<String>();
			
			if(node != null){
				
				while(node != null){
					list.add(tree.nodeName(node));
					node = tree.nextNode(node);
				}
				
				names = list.toArray(new String[list.size()]);
			}
		}
		catch(Exception ignored){}
		
		return(names);
	}
	
	
	/**
	 * Returns the child documents of the first node whose name matches ignoring case; no match
	 * gives null.
	 */
	public String[] getChildValues(String targetName){
		
		String[] values = null;
		
		try{
			Node node = tree.firstNode(null);
			
			while(node != null){
				if(tree.nodeName(node).equalsIgnoreCase(targetName)){
					XmlElement element = new XmlElement(this, node);
					return(element.getChildValues(null, null));
				}
				node = tree.nextNode(node);
			}
		}
		catch(Exception ignored){}
		
		return(values);
	}
	
	
	public XmlTree serializeToTree(XmlTree elementTree, String targetName, String targetValue){
		
		XmlTree filteredTree = null;
		
		try{
			String treeXml = serializeNodes(elementTree, targetName, targetValue);
			filteredTree = new XmlTree(treeXml);
		}
		catch(Exception ignored){}
		
		return(filteredTree);
	}
	
	
	/**
	 * If replaceAllValues gives null, the parse step decides the result.
	 */
	public XmlTree replaceAllAsTree(String[] repeatables, String[] values){
		
		XmlTree fullTree = null;
		
		try{
			if(tree != null){
				String fullXml = replaceAllValues(repeatables, values);
				fullTree = new XmlTree(fullXml);
			}
		}
		catch(Exception ignored){}
		
		return(fullTree);
	}
}
