/*
 * Wraps the generic tree that TreeRoot builds from a company's node list and exposes it in
 * Knowledge terms. Methods that return entries rather than nodes unwrap each TreeNode value into a
 * Knowledge object. It also turns a comma-separated list of knowledge keys into a comma-separated
 * list of their names.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class KnowledgeRoot extends TreeRoot {
	
	public KnowledgeRoot(int companyKey, List nodeList) {
		super(companyKey, nodeList);
	}
	
	public List getAllKnowledgeNodes() {
		return this.getAllNodesInOrder();
	}
	
	/**
	 * Same order as getAllNodesInOrder, with each TreeNode replaced by its value; a null or empty
	 * node list gives an empty list.
	 */
	public List getAllKnowledges() {
		List knowledgeList = new LinkedList();
		
		List tNodeList = this.getAllNodesInOrder();
		if (tNodeList != null && !tNodeList.isEmpty()) {
			Iterator _ite = tNodeList.iterator();
			while (_ite.hasNext()) {
				TreeNode kNode = (TreeNode)_ite.next();
				knowledgeList.add(kNode.getValue());
			}
		}
		
		return knowledgeList;
	}
	
	/**
	 * Unlike getKnowledge, there is no null check on the node, so the key must exist in the tree.
	 */
	public List getChildKnowledgeNodes(int knowledgeObjKey) {
		TreeNode tNode = this.getTreeNode(knowledgeObjKey);
		
		return tNode.getChildren();
	}
	
	public List getChildKnowledges(int knowledgeObjKey) {
		TreeNode tNode = this.getTreeNode(knowledgeObjKey);
		
		List knowledgeList = new LinkedList();
		List _children = tNode.getChildren();
		if (_children != null && !_children.isEmpty()) {
			Iterator _ite = _children.iterator();
			while (_ite.hasNext()) {
				TreeNode kNode = (TreeNode)_ite.next();
				knowledgeList.add(kNode.getValue());
			}
		}
		
		return knowledgeList;
	}
	
	public Knowledge getKnowledge(int knowledgeObjKey) {
		TreeNode tNode = this.getTreeNode(knowledgeObjKey);
		if (tNode != null) {
			return (Knowledge)tNode.getValue();
		} else {
			return null;
		}
	}
	
	public List getKnowledgeChain(int knowledgeObjKey) {		
		return this.getTreeNodeChain(knowledgeObjKey);
	}
	
	public List getKnowledgeTree() {
		return this.getNodeTree();
	}
	
	/**
	 * 根據文件知識代碼字串取得文件知識名稱字串(逗號分隔)
	 */
	public String getKnowledgesNameByKnowledgesKey(String knowledges){
		if(knowledges!=null && knowledges.length()!=0){
			StringBuilder nameStr = new StringBuilder();
			List keyList = CtuUtil.makeTokens(knowledges, ",");
			Iterator it = keyList.iterator();
			while(it.hasNext()){
				try {
					String tmpKey = (String)it.next();
					// Example: for "3,7,x" where key 3 is named "Docs" and key 7 has an empty
					// name, the result is "Docs". "x" fails to parse, a key missing from the tree
					// gives null, and any exception only skips that one token.
					Knowledge knowledge = getKnowledge(Integer.parseInt(tmpKey));
					String knowledgeName = null;
					if(knowledge!=null && (knowledgeName=knowledge.getName()).length()>0){
						nameStr.append(knowledgeName);
						nameStr.append(",");
					}
				} catch (Exception e) {
				}
			}
			
			int nameStrSize = nameStr.length();
			if(nameStrSize>0){
				// Drops the trailing comma left after the last appended name; with no names found,
				// the result is "".
				nameStr.deleteCharAt(nameStrSize-1);
			}
			return nameStr.toString();
		}else{
			return "";
		}
	}
}
