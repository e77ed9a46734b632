/*
 * Wraps a TreeRoot built from a company key and node list, exposing its nodes as directory entries
 * and the values stored in them as organizations. Lookups by organization key go through
 * getTreeNode; getOrganizationAD returns null for a missing node, while the child lookups use the
 * node directly.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.ServerException;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DirectoryRoot extends TreeRoot {
    public DirectoryRoot(int companyKey, List nodeList) {
        super(companyKey, nodeList);
    }
    
    public List getAllDirectoryNodes() {
       return this.getAllNodesInOrder();
    }

    public List getAllOrganizations() {
       List OrganizationList = new LinkedList();
       // Keeps the order of getAllNodesInOrder; a null or empty list gives an empty LinkedList,
       // not null.
       List tNodeList = getAllNodesInOrder();
       if(tNodeList!=null && !tNodeList.isEmpty()){
          Iterator _ite = tNodeList.iterator();
          while(_ite.hasNext()){
              TreeNode kNode = (TreeNode)_ite.next();
              OrganizationList.add(kNode.getValue());
          }
       }
        return OrganizationList;
    }

    public List getChildDirectoryNodes(int organizationObjKey) {
       // An unknown key leaves tNode null and the next line throws NullPointerException.
       TreeNode tNode = getTreeNode(organizationObjKey);
       return tNode.getChildren();
    }

    public List getChildOrganizations(int organizationObjKey) {
       // Same precondition as above; a node with no children gives an empty list.
       TreeNode tNode = getTreeNode(organizationObjKey);
       List OrganizationList = new LinkedList();
       List _children = tNode.getChildren();
       if(_children!=null && !_children.isEmpty()){
           Iterator _ite = _children.iterator();
           while(_ite.hasNext()){
               TreeNode kNode = (TreeNode)_ite.next();
               OrganizationList.add(kNode.getValue());
           }
       }
       return OrganizationList;
   }

    public OrganizationAD getOrganizationAD(int organizationObjKey) {
       TreeNode tNode = getTreeNode(organizationObjKey);
       if(tNode != null) {
          // The cast assumes node values are OrganizationAD; another type throws
          // ClassCastException.
          return (OrganizationAD)tNode.getValue();
       } else {
         return null;
       }
    }

    public List getOrganizationChain(int organizationObjKey) throws ServerException {
       return this.getTreeNodeChain(organizationObjKey);
    }
    
    public List getKnowledgeTree(){
      return this.getNodeTree();
    }
}
