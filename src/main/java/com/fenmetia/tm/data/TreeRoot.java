package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TreeRoot<T extends TreeNodeElement> {

    protected static final Logger _cat = LoggerFactory.getLogger(TreeRoot.class);

    List<TreeNode<T>> _allTreeNodes = new ArrayList<TreeNode<T>>();
    List<TreeNode<T>> _topTreeNodes = new ArrayList<TreeNode<T>>();
    HashMap<Integer, TreeNode<T>> _nodeMap = new HashMap<Integer, TreeNode<T>>();

    /** the company key
     * */
    private int companyKey;

    /**
     *
     * @param nodeList the list of topics or WBS elements
     */
    public TreeRoot(int companyKey, List<T> nodeList) {
        this.companyKey = companyKey;
        if (nodeList != null) {
            // Every element becomes a node, and only those with parent key 0 (but the key-0 element
            // itself, which becomes the top node) go into _topTreeNodes. A later element with an already seen key replaces the earlier one in
            // _nodeMap, while both stay in _allTreeNodes.
            for (T _nodeElement : nodeList) {
                TreeNode<T> tnode = new TreeNode<T>(_nodeElement, this);
                _allTreeNodes.add(tnode);
                if (tnode.getParentNodeKey() == 0 && tnode.getNodeKey() != 0) {
                    _topTreeNodes.add(tnode);
                }
                hashTreeNode(tnode.getNodeKey(), tnode);
            }
        }
        // _topNode is already set here, because field initializers run before the constructor body
        // wherever they sit in the file. An element whose key is 0 takes the place of the dummy as
        // top node.
        if (_nodeMap.containsKey(0)) {
            _topNode = _nodeMap.get(0);
        } else {
            hashTreeNode(0, _topNode);
        }
        // Linking runs only after every node is mapped, so a child listed before its parent still
        // finds it. A node whose parent key is not in the map gets no parent and is reached by no
        // traversal from the top.
        for (TreeNode<T> tnode : _allTreeNodes) {
          int parentKey = tnode.getParentNodeKey();
          TreeNode<T> parentNode = (parentKey == 0) ? _topNode : getTreeNode(parentKey);
          if (parentNode != null && parentNode != tnode) {
            tnode.setParent(parentNode);
            parentNode.addChild(tnode);
          }
        }
    }

    private void hashTreeNode(int nodeKey, TreeNode<T> tnode) {
        _nodeMap.put(nodeKey, tnode);
    }

    /**
     * Dummy with a null element and key 0, parent of every top-level node.
     */
    private TreeNode<T> _topNode = new TreeNode<T>(null, this); // top node dummy

    /**
     * @return List<TreeNode>, the ordered list of nodes
     */
    public synchronized List<TreeNode<T>> getNodeTree() {
        // Starts at the dummy on level 0, so top-level nodes get level 1 and the dummy itself is
        // left out of the list.
        int level = 0;
        List<TreeNode<T>> list = new ArrayList<TreeNode<T>>();
        return _topNode.makeNodeTree(list, level);
    }
    
    /** 
     * the method should always be called with a valid node key
     * @param nodeKey
     * @return the tree node, use the node to get the object and perform 
     * other relative actions on the tree, such as getting children etc.
     */
    public TreeNode<T> getTreeNode(int nodeKey) {
        if (nodeKey == 0) {
            return _topNode;
        }
        return _nodeMap.get(nodeKey);
    }

    public boolean hasNode(int nodeKey) {
        // Key 0 always exists as the top node.
        return nodeKey ==0? true : _nodeMap.containsKey(nodeKey);
    }
    
    public boolean hasNodeWithSN(String seriesNumber) {
        return getTreeNodeBySN(seriesNumber) != null;
    }
    
    /**
     *
     * @param tnode the node
     * @return the root tree node it belongs to
     */
    public TreeNode<T> getRootTreeNode(TreeNode<T> tnode) {
        if (tnode == null) {
            return null;
        }
        // Stops at level 1 or when the parent is the top node (key 0 or less), returning the
        // highest ancestor reached.
        if (tnode.getTreeLevel() == 1) {
            return tnode;
        }
        TreeNode<T> pnode = (TreeNode<T>) tnode.getParent();
        if (pnode != null && pnode.getNodeKey() > 0) {
            return getRootTreeNode(pnode);
        }
        return tnode;
    }

    /**
     * Finds whether the topic is the descendent of another topic
     * @param childNodeKey the key of the child node
     * @param parentNodeKey the key of parent node
     * @return true, if childNodeKey is a descendent of parentNodeKey
     */
    public synchronized boolean isDescendent(int childNodeKey, int parentNodeKey) throws ServerException {
        // Key 0 yields the top node, whose walk ends at once, so the answer is false.
        TreeNode<T> tNode = getTreeNode(childNodeKey);
        if (tNode == null) {
            _cat.warn("invalid childNodeKey value " + childNodeKey);
            throw new ServerException("msg.general.invalid_parameter");
        }
        return tNode.isDescendent(parentNodeKey);
    }

    public List<TreeNode<T>> getTreeNodeChain(String nodeKey) throws ServerException {
        int _nodeKey = 0;
        try {
            _nodeKey = Integer.parseInt(nodeKey);
            return getTreeNodeChain(_nodeKey);
        } catch (NumberFormatException nfe) {
            _cat.warn("invalid node key " + nodeKey);
            throw new ServerException("msg.general.invalid_parameter");
        }
    }

    public synchronized List<TreeNode<T>> getTreeNodeChain(int nodeKey) {
        List<TreeNode<T>> nodes = new ArrayList<TreeNode<T>>();
        // An unknown key throws IllegalArgumentException.
        if (nodeKey == 0) {
            return nodes;
        }
        TreeNode<T> tnode = getTreeNode(nodeKey);
        if (tnode == null) {
            throw new IllegalArgumentException(String.format("No such node %s exist", nodeKey));
        }

        // Collects ancestors up to but not including the top node, inserting at the front so the
        // list reads from the top-level node down. For example, node 7 under node 3 under the top
        // gives [3, 7].
        while (tnode != null && tnode != _topNode) {
            nodes.add(0, tnode);
            tnode = (TreeNode<T>) tnode.getParent();
        }

        return nodes;
    }

    public synchronized String getTreeNodeChainAsString(int nodeKey) {
        int count = 0;
        // The result starts with a backslash and joins names with " \ ", so names A then B give
        // "\A \ B". An empty chain gives "".
        StringBuilder sb = new StringBuilder("\\");
        List<TreeNode<T>> nodes = this.getTreeNodeChain(nodeKey);
        if (nodes == null || nodes.isEmpty()) {
            return "";
        }
        for (TreeNode<T> node : nodes) {
            sb.append(node.getValue().getName());
            if (count < nodes.size() - 1) {
                sb.append(" ");
                sb.append("\\");
                sb.append(" ");
            }
            count++;
        }
        return sb.toString();
    }

    /**
     * @return List<TreeNode<T>> return an ordered list of all tree nodes
     *
     */
    public synchronized List<TreeNode<T>> getAllNodesInOrder() {
        List<TreeNode<T>> list = new ArrayList<>();
        // Add top dumb node
        if (this._topNode.getValue() != null){
            list.add(_topNode);
        }

        // Depth-first, each parent before its children, starting from each top-level node in list
        // order.
        for (TreeNode<T> topTNode : _topTreeNodes) {
            list.add(topTNode);
            getTreeNodeDescendingChain(list, topTNode);
        }
        return list;
    }

    /**
     * @return List<TreeNode<T>> return an ordered list of the children of the tree node with key=nodeKey
     *
     */
    public List<TreeNode<T>> getAllChildren(int nodeKey) {
        List<TreeNode<T>> list = new ArrayList<>();
        TreeNode<T> tNode = getTreeNode(nodeKey);
        if (tNode != null) {
            getTreeNodeDescendingChain(list, tNode);
        }
        return list;
    }

    /**
     * Adds an ordered list of the descendants of the given node to the list
     */
    public void getAllChildren(List<TreeNode<T>> list,
                               TreeNode<T> tNode) {
        getTreeNodeDescendingChain(list, tNode);
    }

    /**
     * Process all descendants of the given topic node
     *
     * @param chain an ordered list of the children of the parent node
     * @param tNode the parent tree node
     */
    private void getTreeNodeDescendingChain(List<TreeNode<T>> chain,
                                            TreeNode<T> tNode) {
        List<TreeNode<T>> _children = tNode.getChildren();
        for (TreeNode<T> _child : _children) {
            chain.add(_child);
            if (_child.hasChildren()) {
                getTreeNodeDescendingChain(chain, _child);
            }
        }
    }

    /**
     * @return List<T> all node values
     *
     */
    public synchronized List<T> getAllValues() {
        List<T> list = new ArrayList<T>();
        for (TreeNode<T> allTreeNode : _allTreeNodes) {
            list.add(allTreeNode.getValue());
        }
        return list;
    }

    public synchronized List<T> getAllValuesByTreeLevel(int treeLevel) {
        List<T> list = new ArrayList<T>();
        if (treeLevel < 0) {
            return list;
        }
        for (TreeNode<T> tNode : _allTreeNodes) {
            _cat.debug("tree level: " + tNode.getTreeLevel());
            if (tNode.getTreeLevel() == treeLevel) {
                list.add(tNode.getValue());
            }
        }
        return list;
    }

    /**
     * Given a node, this function returns a list of its child nodes (objects)
     * @param nodeKey the key of the parent node
     * @return the list of child nodes
     */
    public synchronized List<TreeNode<T>> getList(int nodeKey) {
        TreeNode<T> node = getTreeNode(nodeKey);
        if (node != null) {
            return node.getChildren();
        }
        // Null for an unknown key. Key 0 gives the top-level nodes.
        return null;
    }

    /**
     * @param serialNumber  the serial number of the topic
     * @return TreeNode the tree node
     *
     * Given the serial number of a topic, this function will facilitate finding the tree node for that topic.
     */
    public synchronized TreeNode<T> getTreeNodeBySN(String serialNumber) {
        // Each dot-separated part is a 1-based child position, so "2.1" is the first child of the
        // second top-level node. A part that is not a number, is zero or less, or exceeds the
        // child count yields null, as does an empty list of parts.
        List<String> seqNoList = CtuUtil.makeTokens(serialNumber, ".");
        TreeNode<T> treeNode = null;
        if (seqNoList.size() > 0) {
            int i = 0;
            Iterator<String> it = seqNoList.iterator();
            while (it.hasNext()) {
                try {
                    int seqNo = Integer.parseInt("" + (String) it.next());
                    if (seqNo <= 0) {
                        return null;
                    }
                    if (i == 0) {
                        List<TreeNode<T>> firstTieTopics = getList(0);
                        if ((firstTieTopics == null) || (firstTieTopics.size() == 0)) {
                            return null;
                        }
                        if (seqNo > firstTieTopics.size()) {
                            return null;
                        }
                        treeNode = firstTieTopics.get(seqNo - 1);
                    } else {
                        List<TreeNode<T>> childrenList = treeNode.getChildren();
                        if (seqNo > childrenList.size()) {
                            return null;
                        }
                        treeNode = childrenList.get(seqNo - 1);
                    }
                } catch (NumberFormatException ex) {
                    return null;
                }
                i++;
            }
            return treeNode;

        }
        return null;
    }

    /**
     * @param topicObjKey  the objkey of the topic
     * @return String of serial number
     * Using topic objkey to get the SN
     *
     */
    @Deprecated
    public synchronized String getSerialNumberByTopicKey(int topicObjKey) {
        // Uses each node's stored seqNo, so every value on the chain must be a WorkPackage, or the
        // cast throws ClassCastException.
        List<TreeNode<T>> parentList = this.getTreeNodeChain(topicObjKey);
        String sn = "";
        for (TreeNode<T> treeNode : parentList) {
            sn += ((WorkPackage) treeNode.getValue()).getSeqNo() + ".";
        }
        if (sn.length() > 0) {
            sn = sn.substring(0, sn.length() - 1);
        }
        return sn;
    }

    public synchronized T getValue(int nodeKey) {
        TreeNode<T> tnode = getTreeNode(nodeKey);
        // An unknown key gives a null node, so this throws NullPointerException. Key 0 returns the
        // top node's element, which is null for the dummy.
        return tnode.getValue();
    }

    /**
     *
     * @param nodeKey
     * @return serial number of the tree node
     */
    public String getSerialNumberByNodeKey(int nodeKey){
        // Built from current 1-based positions, not stored sequence numbers, for example "2.1".
        // Key 0 gives an empty chain and so "0".
        List<TreeNode<T>> parentList = this.getTreeNodeChain(nodeKey);


        StringBuilder sn = new StringBuilder();
         for (TreeNode<T> treeNode : parentList) {
             int index = treeNode.getNodeIndex();
             if (index != -1) {
                 sn.append(index).append(".");
             }
         }
        if (sn.length() > 0) {
            return sn.substring(0, sn.length() - 1);
        }
        return String.valueOf(0);
    }

    public int getCompanyKey() {
        return companyKey;
    }

    public List<TreeNode<T>> getTopNodes() {
        // Returns the internal list itself, so a caller's changes alter the tree's top-level list.
        return _topTreeNodes;
    }
}
