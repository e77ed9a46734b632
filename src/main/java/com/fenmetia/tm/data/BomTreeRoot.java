/*
 * Builds a bill-of-materials tree from edges, records for each subitem key the keys of every
 * ancestor along its chain, and rolls unit prices up from leaves to parents. The constructor's
 * init() fills the ancestor map and zeroes the unit price of any edge target that has children.
 * Only then does updatePricePerUnit add each child's line total into its parent.
 */
package com.fenmetia.tm.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class BomTreeRoot<T extends BomGraph.BomEdge> extends TreeRoot<BomGraph.BomEdge> {

    private HashMap<Integer, List<Integer>> parentMaterialKeyMap = new HashMap<Integer, List<Integer>>();
    private List<String> calculated = new ArrayList<String>();

    public BomTreeRoot(int companyKey, List<BomGraph.BomEdge> nodeList) {
        super(companyKey, nodeList);
        init();
    }

    private void init() {
        for (Object object : this.getAllValues()) {
            BomGraph.BomEdge edge = (BomGraph.BomEdge)object;
            if (findParentMaterialKeys(edge.getTo()) == null) {
                parentMaterialKeyMap.put(edge.getTo().getSubitemKey(), new LinkedList<Integer>());
            }

            addAncestorsInChain(edge);

            List<TreeNode<BomGraph.BomEdge>> nodes = this.getAllChildren(edge.getBomEdgeKey());
            if (!nodes.isEmpty()) {
                edge.getTo().setPricePerUnit(0);
            }
        }
        updatePricePerUnit(_topTreeNodes);
    }

    /**
     * Post-order, so a child's price is complete before it is added to its parent. The key, such
     * as "5-7-12" (from material, to material, to subitem), stops a contribution met at several
     * tree positions from being added twice.
     */
    private void updatePricePerUnit(List<TreeNode<BomGraph.BomEdge>> nodeList) {
        if (nodeList != null) {
            for (TreeNode<BomGraph.BomEdge> node : nodeList) {
                updatePricePerUnit(node.getChildren());
                BomGraph.BomEdge edge = node.getValue();
                String association = edge.getFrom().getMaterialKey()+"-"+edge.getTo().getMaterialKey()+"-"+edge.getTo().getSubitemKey();
                if (!calculated.contains(association)) {
                    edge.getFrom().setPricePerUnit(edge.getFrom().getPricePerUnit()+edge.getTo().getPrice());
                    calculated.add(association);
                }
            }
        }
    }

    public final List<Integer> findParentMaterialKeys(BomItem item) {
        return findParentMaterialKeys(item.getSubitemKey());
    }

    /**
     * Keyed by subitem key; returns null when no entry exists.
     */
    public final List<Integer> findParentMaterialKeys(int materialKey) {
        return parentMaterialKeyMap.get(materialKey);
    }

    /**
     * Adds each chain edge's from-subitem key to the target's list once; init() must create that
     * list first.
     */
    private void addAncestorsInChain(BomGraph.BomEdge edge) {
        List<TreeNode<BomGraph.BomEdge>> treeNodeChain = this.getTreeNodeChain(edge.getBomEdgeKey());
        for (TreeNode<BomGraph.BomEdge> node : treeNodeChain) {
            BomGraph.BomEdge parent = node.getValue();
            List<Integer> parentKeys = findParentMaterialKeys(edge.getTo());
            if (!parentKeys.contains(parent.getFrom().getSubitemKey())) {
                findParentMaterialKeys(edge.getTo()).add(parent.getFrom().getSubitemKey());
            }
        }
    }

}
