package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tree of ResourceCategory nodes for one company. Other callers pass HRBS keys as
 * "rcObjKey/slObjKey" strings, with 0 or a missing part meaning no skill level.
 */
public class HRBSRoot<T extends ResourceCategory> extends TreeRoot<ResourceCategory> {
	private Logger _cat = LoggerFactory.getLogger(getClass());

	public HRBSRoot(int companyKey, List<ResourceCategory> nodeList) {
		super(companyKey, nodeList);
	}

	/**
	 * get all HRBSs of the company in a sequenced list.
	 */
	public List<TreeNode<ResourceCategory>> getAllHRBSNodes() {
		return getAllNodesInOrder();
	}
	
	/**
	 * this method is same as getAllHRBSNodes, except that it returns a list of ResourceCategory objects,
	 * and the ResourceCategory objects inside of this list are in the same order as the nodes of getAllHRBSNodes.
	 */
	public List<ResourceCategory> getAllRCs() {
		// Never returns null. With no nodes the list is empty, otherwise its values follow the
		// order of getAllNodesInOrder().
		List<ResourceCategory> rcList = new LinkedList<ResourceCategory>();
		List<TreeNode<ResourceCategory>> tNodeList = getAllNodesInOrder();
		if ((tNodeList != null) && (!tNodeList.isEmpty())) {
			Iterator<TreeNode<ResourceCategory>> _ite = tNodeList.iterator();
			while (_ite.hasNext()) {
				rcList.add(_ite.next().getValue());
			}
		}
		return rcList;
	}
	
	public List<TreeNode<ResourceCategory>> getChildRCNodes(int rcObjKey) {
		// rcObjKey must name an existing node, because the result of getTreeNode is used without a
		// null check.
		TreeNode<ResourceCategory> tNode = getTreeNode(rcObjKey);
		return tNode.getChildren();
	}
	
	public List<ResourceCategory> getChildRCs(int rcObjKey) {
		// As in getChildRCNodes, rcObjKey must exist. A node without children yields an empty
		// list.
		TreeNode<ResourceCategory> tNode = getTreeNode(rcObjKey);
		List<ResourceCategory> rcList = new LinkedList<ResourceCategory>();
		List<TreeNode<ResourceCategory>> _children = tNode.getChildren();
		if ((_children != null) && (!_children.isEmpty())) {
			Iterator<TreeNode<ResourceCategory>> _ite = _children.iterator();
			while (_ite.hasNext()) {
				rcList.add((ResourceCategory)_ite.next().getValue());
			}
		}
		return rcList;
	}
	
	public ResourceCategory getRC(int rcObjKey) {
		TreeNode<ResourceCategory> hrbsNode = this.getTreeNode(rcObjKey);
		if (hrbsNode != null) {
			return (ResourceCategory)hrbsNode.getValue();
		}
		return null;
	}
	
	/**
	 * the format of each String in rcSlKeys is "rcObjKey/slObjKey"
	 */
	public Collection<String> sortRCSLKeysBySn(Collection<String> rcSlKeys) throws ServerException {
		// Entries are ordered by string comparison of serial numbers, so "1.10" comes before
		// "1.2". Two entries with the same serial number keep only the later one, so the result
		// can be shorter than the input.
		TreeMap<String, String> snM2RcSlKey = new TreeMap<String, String>();
		for (String rcSlKey: rcSlKeys) {
			// An entry without "/" has no skill level, so its SL part stays 0. A
			// part that does not parse stays 0.
			String[] rcAndSlObjKey = rcSlKey.split("/");
			int rcKey = 0, slKey = 0;
			try {
				rcKey = Integer.parseInt(rcAndSlObjKey[0]);
			} catch (NumberFormatException e) {
			} // end of catch
			try {
				if (rcAndSlObjKey.length > 1) slKey = Integer.parseInt(rcAndSlObjKey[1]);
			} catch (NumberFormatException e) {
			} // end of catch
			String sn = getHrbsSerialNumber(rcKey, slKey);
			snM2RcSlKey.put(sn, rcSlKey);
		} // end of for (String rcSlKey: rcSlKeys)
		return snM2RcSlKey.values();
	}
	
	/**
	 * for the given person A, return a range of persons who have the same or higher SL.
	 * 
	 * @param rcSlKey in format of "rcObjKey/slObjKey" 
	 * @return a list of rcKey/slKey object for persons who have the same or higher SL than the person given by rcSlKey
	 */
	public List<String> getUpperRCSLKeys(String rcSlKey) {
		List<String> result = new LinkedList<String>();
		String[] rcAndSlObjKey = rcSlKey.split("/");
		int rcKey = 0, slKey = 0;
		try {
			rcKey = Integer.parseInt(rcAndSlObjKey[0]);
		} catch (NumberFormatException e) {
		} // end of catch
		try {
			if (rcAndSlObjKey.length > 1) slKey = Integer.parseInt(rcAndSlObjKey[1]);
		} catch (NumberFormatException e) {
		} // end of catch
		// rcKey must name an existing RC, because rc is used without a null check.
		ResourceCategory rc = getRC(rcKey);
		// The result holds the matching level and every level after it, in the order returned for
		// true. If slKey matches no level, the result is empty.
		List<SkillLevel> skillLevels = rc.getSkillLevelsOrderBySeq(true);
		boolean isUpper = false;
		for (SkillLevel sl:skillLevels) {
			int slObjKey = sl.getSLObjKey();
			if (slKey == slObjKey) {
				isUpper = true;  // from this iteration on, every iteration would put a HRBS to result
			}
			if (isUpper) {
				result.add(rcKey + "/" + slObjKey);
			} // end of if (isUpper)
		} // end of for (SkillLevel sl:skillLevels)
		return result;
	}
	
	/**
	 * for the given person A, return a range of persons who have the same or lower SL.
	 * 
	 * @param rcSlKey in format of "rcObjKey/slObjKey" 
	 * @return a list of rcKey/slKey object for persons who have the same or lower SL than the person given by rcSlKey
	 */
	public List<String> getLowerRCSLKeys(String rcSlKey) {
		List<String> result = new LinkedList<String>();
		String[] rcAndSlObjKey = rcSlKey.split("/");
		int rcKey = 0, slKey = 0;
		try {
			rcKey = Integer.parseInt(rcAndSlObjKey[0]);
		} catch (NumberFormatException e) {
		} // end of catch
		try {
			if (rcAndSlObjKey.length > 1) slKey = Integer.parseInt(rcAndSlObjKey[1]);
		} catch (NumberFormatException e) {
		} // end of catch
		ResourceCategory rc = getRC(rcKey);
		// This is the same walk as getUpperRCSLKeys, but over the order returned for false.
		List<SkillLevel> skillLevels = rc.getSkillLevelsOrderBySeq(false);
		boolean isLower = false;
		for (SkillLevel sl:skillLevels) {
			int slObjKey = sl.getSLObjKey();
			if (slKey == slObjKey) {
				isLower = true;  // from this iteration on, every iteration would put a HRBS to result
			} // end of if (slKey == slObjKey)
			if (isLower) {
				result.add(rcKey + "/" + slObjKey);
			} // end of if (isLower)
		} // end of for (SkillLevel sl:skillLevels)
		return result;
	}
	
	/**
	 * @param rcObjKey, the key of RC of the HRBS.
	 */
	public List<TreeNode<ResourceCategory>> getRCChain(int rcObjKey) {
		return getTreeNodeChain(rcObjKey);
	} // end of public List<TreeNode<ResourceCategory>> getRCChain(int rcObjKey)
	
	public List<TreeNode<ResourceCategory>> getRCTree() {
		return getNodeTree();
	} // end of public List<TreeNode<ResourceCategory>> getRCTree()
	
	/**
	 * the sequence number of a HRBS is made up of serial numbers of it RC and SL.
	 * the serial number of a SL is only entitled to the leaf SL.
	 * 
	 * @param rcObjKey, the key of RC of the HRBS.
	 * @param slSeqNo, the number of the leaf SL of the HRBS, 0 if there is none.
	 */
	public String getHrbsSerialNumber(int rcObjKey, int slSeqNo) {
		// Each node in the chain adds its seqNO and a dot. A node that contains SLs also adds
		// slSeqNo when it is non-zero. Example: seqNOs 2 and 3, the last containing SLs, slSeqNo 4
		// gives "2.3.4".
		List<TreeNode<ResourceCategory>> chainList = getTreeNodeChain(rcObjKey);
		String serialNumber = "";
		Iterator<TreeNode<ResourceCategory>> it = chainList.iterator();
		while (it.hasNext()) {
			ResourceCategory rc = it.next().getValue();
			ResourceCategoryBase rcBase = rc.getRcBase();
			serialNumber += (rcBase.getSeqNO() + ".");
			if (rcBase.containsSL() && (slSeqNo != 0)) {
				serialNumber += (slSeqNo + "."); // only leaf SL have sequence numbers.
			}
		}
		// Drops the trailing dot. An empty chain yields "".
		if (serialNumber.length() > 0) {
			return serialNumber.substring(0, serialNumber.length() - 1);
		} else {
			return "";
		}
	}
	
	/**
	 * Removes archived nodes from the given list itself through its iterator, not from a copy. A
	 * null or empty list is returned unchanged.
	 */
	private List<TreeNode<ResourceCategory>> filterArchivedNode(List<TreeNode<ResourceCategory>> nodeList) {
		if (nodeList == null || nodeList.size() == 0) {
			return nodeList;
		}
		Iterator<TreeNode<ResourceCategory>> it = nodeList.iterator();
		while(it.hasNext()) {
			TreeNode<ResourceCategory> node = it.next();
			if (node.getValue().getRcBase().isArchived()) {
				it.remove();
			}
		}
		return nodeList;
	}
	
	/**
	 * archived nodes are skipped when the sequence numbers are resolved.
	 * 
	 * @param serialNumber, the sequence numbers separated by ".", the separator can not be omitted.
	 * @return null means there is no such object, otherwise the object will be a ResourceCategory instance. 
	 */
	public synchronized Object getRcOrSlObjectByHrbsSn(String serialNumber) {
		// Each token is a 1-based position among non-archived siblings. For "2.1.3" the lookup
		// takes the second root, then its first child, then the third child, or the third skill
		// level if the node contains SLs.
		List<String> seqNoList = CtuUtil.makeTokens(serialNumber, ".");
		
		TreeNode<ResourceCategory> treeNode = null;
		ResourceCategory rcOrSLObject = null;
		if (seqNoList == null || seqNoList.size() <= 0) {
			return null;
		}
		Iterator<String> it = seqNoList.iterator();
		int rank = 0;
		while(it.hasNext()) {
			try {
				int seqNo = Integer.parseInt("" + it.next());
				// Zero, negative or non-numeric tokens end the lookup with null rather than an
				// exception.
				if (seqNo <= 0) {
					return null;
				}
				if (rank == 0) // root RC
				{
					List<TreeNode<ResourceCategory>> firstTieHrbss = 
						filterArchivedNode(this.getList(0));
					if (firstTieHrbss == null || firstTieHrbss.size() == 0) {
						return null;
					}
					if (seqNo > firstTieHrbss.size()) {
						return null;
					}
					treeNode = firstTieHrbss.get(seqNo-1);
					rcOrSLObject = (ResourceCategory)treeNode.getValue();
				} else // non-root RC or leaf SL 
				{
					List<TreeNode<ResourceCategory>> childrenList = null;
					boolean isSkillLevel = false;
					ResourceCategory rc = (ResourceCategory)treeNode.getValue();
					// Only the last token can address a skill level, and only when the current RC
					// contains SLs.
					if (rank == seqNoList.size()-1) {
						if (rc.getRcBase().containsSL()) {
							isSkillLevel = true;
						}
					}
					if (!isSkillLevel) // means it is a normal RC including non-leaf RC
					{
						childrenList = 
							filterArchivedNode(treeNode.getChildren());
						if (seqNo > childrenList.size()) {
							return null;
						}
						treeNode = childrenList.get(seqNo-1);
						rcOrSLObject = (ResourceCategory)treeNode.getValue();
					} else // means it is a leaf SL
					{
						// The skill level number is only range-checked. The RC that owns it is
						// what gets returned.
						if (seqNo > rc.getSkillLevels().size()) {
							return null;
						}
					}
				}
			} catch (NumberFormatException ex) {
				return null;
			}
			rank++;
		} // end of while(it.hasNext())
	    return (Object)rcOrSLObject;
	}
	
	/**
	 * return a string that combine all involved SL names by join all of them with a character `delimiters`.
	 * @param rcSlashSlObjKeysSeparatedByComma, the format is `rcObjKey/slObjKey,rcObjKey/slObjKey,...`
	 * @param delimiters, if it is null, then it is replaced with "" in actual.
	 */
	public String getSlNameByRcSlObjKeys(String rcSlashSlObjKeysSeparatedByComma, CtuResourceBundle rb, String delimiters) {	
		StringBuilder ret = new StringBuilder();
		// The delimiter goes only between names, never before the first or after the last.
		if (delimiters == null) delimiters = "";
		for (String rcSlashSlObjKey: CtuUtil.makeTokens(rcSlashSlObjKeysSeparatedByComma, ",")) {
			if (rcSlashSlObjKey.trim().equals("")) continue;
			String[] rcAndSlObjKey = rcSlashSlObjKey.split("/");
			int rcObjKey = 0, slObjKey = 0;
			if (rcAndSlObjKey.length > 0) {
				try {
					rcObjKey = Integer.parseInt(rcAndSlObjKey[0]);
				} catch (NumberFormatException e) {
					rcObjKey = -1;
				} // end of catch
			} // end of if (rcAndSlObjKey.length > 0)
			if (rcAndSlObjKey.length > 1) {
				try {
					slObjKey = Integer.parseInt(rcAndSlObjKey[1]);
				} catch (NumberFormatException e) {
					slObjKey = -1;
				} // end of catch
			} // end of if (rcAndSlObjKey.length > 1)
			// Entries with a missing, zero or unparseable RC key are skipped. So are unknown RCs,
			// RCs without SLs, and entries whose SL part is absent or 0.
			if (rcObjKey <= 0) {
				continue;
			} 
			ResourceCategory rc = this.getRC(rcObjKey);
			if (rc == null) continue;
			if (!rc.getRcBase().containsSL()) {
				continue;
			}
			if (slObjKey == 0) {
				continue;
			}
			for (SkillLevel sl: rc.getSkillLevels()) {
				if (sl.getSLObjKey() == slObjKey) {
					// Only the first skill level with a matching key is used.
					ret.append(ret.length() == 0 ? "" : delimiters).append(sl.getSlBase().getName());
					break;
				}
			} // end of for
		} // end of for (String rcSlashSlObjKey:CtuUtil.makeTokens(rcSlashSlObjKeysSeparatedByComma, ","))
		return ret.toString();
	} // end of public String getSlNameByRcSlObjKeys(String rcSlashSlObjKeysSeparatedByComma, CtuResourceBundle rb, String delimiters)
	
	public String getRcSlNameByRcSlObjKeys(String rcSlashSlObjKeysSeparatedByComma, CtuResourceBundle rb, String delimiters) {
		StringBuilder ret = new StringBuilder();
		if (delimiters == null) delimiters = "";
		for (String rcSlashSlObjKey: CtuUtil.makeTokens(rcSlashSlObjKeysSeparatedByComma, ",")) {
			if (rcSlashSlObjKey.trim().equals("")) continue;
			String[] rcAndSlObjKey = rcSlashSlObjKey.split("/");
			int rcObjKey = 0, slObjKey = 0;
			if (rcAndSlObjKey.length > 0) {
				try {
					rcObjKey = Integer.parseInt(rcAndSlObjKey[0]);
				} catch (NumberFormatException e) {
					rcObjKey = -1;
				} // end of catch
			} // end of if (rcAndSlObjKey.length > 0)
			if (rcAndSlObjKey.length > 1) {
				try {
					slObjKey = Integer.parseInt(rcAndSlObjKey[1]);
				} catch (NumberFormatException e) {
					slObjKey = -1;
				} // end of catch
			} // end of if (rcAndSlObjKey.length > 1)
			// A negative key here means the RC part did not parse, so the entry is skipped.
			if (rcObjKey < 0) {
				continue;
			} // end of if (rcObjKey < 0)
			// RC key 0 stands for the general label from the resource bundle, with no SL part.
			if (rcObjKey == 0) {
				ret.append(ret.length() == 0 ? "" : delimiters).append(rb.getString("wm.label.rm_normal_human_resource"));
				continue;
			} // end of if (rcObjKey == 0)
			ResourceCategory rc = this.getRC(rcObjKey);
			if (rc == null) continue;
			// The RC name is written even when no skill level matches. A match then adds "/" and
			// the SL name.
			ret.append(ret.length() == 0 ? "" : delimiters).append(rc.getRcBase().getName());
			if (rc.getRcBase().containsSL()) {
				if (slObjKey == 0) {
					continue;
				} // end of if (slObjKey == 0)
				for (SkillLevel sl: rc.getSkillLevels()) {
					if (sl.getSLObjKey() == slObjKey) {
						ret.append("/").append(sl.getSlBase().getName());
						break;
					} // end of if (sl.getSLObjKey() == slObjKey)
				} // end of for
			} // end of if (rc.getRcBase().containsSL())
		} // end of for (String rcSlashSlObjKey:CtuUtil.makeTokens(rcSlashSlObjKeysSeparatedByComma, ","))
		return ret.toString();
	} // end of public String getRcSlNameByRcSlObjKeys(String rcSlashSlObjKeysSeparatedByComma, CtuResourceBundle rb, String delimiters)
	
	public String getRcSlNameByRcSlObjKeys(String rcSlashSlObjKeysSeparatedByComma, CtuResourceBundle rb) {
		// Uses "," as the delimiter.
		return getRcSlNameByRcSlObjKeys(rcSlashSlObjKeysSeparatedByComma, rb, ",");
	} // end of public String getRcSlNameByRcSlObjKeys(String rcSlashSlObjKeysSeparatedByComma, CtuResourceBundle rb)
	
} // end of public class HRBSRoot<T extends ResourceCategory> extends TreeRoot<ResourceCategory>
