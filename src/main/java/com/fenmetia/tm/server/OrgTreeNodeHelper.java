/*
 * Turns flat lists of organizations and users into JSON: organizations are grouped by parent key
 * and users by organization key, then a depth-first walk from a chosen root either nests
 * organizations with their users as children or collects every user under the root into one flat
 * array. Each walk keeps a visited set of organization keys, so an organization is emitted at most
 * once even if parent links repeat or loop.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.UserBrief;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrgTreeNodeHelper {
	public static JSONObject userToJSON(UserBrief user){
		JSONObject userNode = new JSONObject();
		userNode.put("key", user.getUserKey());
		userNode.put("parentKey", user.getOrgKey());
		userNode.put("id", user.getUserID());
		userNode.put("name", user.getUserName());
		userNode.put("email", user.getEmail());
		userNode.put("type", "U");
		return userNode;
	}

	/**
	 * Create org tree node.
	 * @param  adj Map<Integer, List<OrganizationBase>>
	 * @param  users Map<Integer, List<UserBrief>>
	 * @param  visited HashSet<Integer>
	 * @param  org OrganizationBase 
	 * @return JSONObject org tree node 
	 */
	public static JSONObject createOrgTreeNode(
			Map<Integer, List<OrganizationBase>> adj,
			Map<Integer, List<UserBrief>> users,
			HashSet<Integer> visited, OrganizationBase org) {
		JSONObject orgNode = new JSONObject();
		// Organization keys combine type and key, so type 2 and key 15 give "2_15", while
		// parentKey stays the plain parent key and user nodes carry their bare user key.
		orgNode.put("key", String.format("%d_%d", org.getType(), org.getOrgObjKey()));
		orgNode.put("parentKey", org.getParentObjKey());
		orgNode.put("id", org.getId());
		orgNode.put("name", org.getName());
		orgNode.put("type", "O");
		JSONArray children = new JSONArray();
		// Users filed under this organization key but with a different org type are left out of
		// its children.
		if(users.containsKey(org.getOrgObjKey())){
			users.get(org.getOrgObjKey()).stream().filter(u->u.getOrgType()==org.getType()).forEach(u->{
				children.put(userToJSON(u));
			});
		}

		if(adj.containsKey(org.getOrgObjKey())){
			for(OrganizationBase child: adj.get(org.getOrgObjKey())){
				// A suspended child is skipped together with its whole subtree; a child is marked
				// visited before recursing, so a later duplicate or a link looping back to it is
				// dropped.
				if(child.isSuspended() || visited.contains(child.getOrgObjKey())){
					continue;
				}
				visited.add(child.getOrgObjKey());
				children.put(createOrgTreeNode(adj, users, visited, child));
			}
		}
		orgNode.put("children", children);
		return orgNode;
	}

	public static Map<Integer, List<OrganizationBase>> createOrganizationAdjacencyList(List<? extends OrganizationBase> organizationBases ){
		Map<Integer, List<OrganizationBase>> adj = new HashMap<>();
		for(OrganizationBase org: organizationBases){
			List<OrganizationBase> list = adj.computeIfAbsent(org.getParentObjKey(), k->new ArrayList<>());
			list.add(org);
		}
		return adj;
	}

	public static Map<Integer, List<UserBrief>> createUserAdjacencyList(List<UserBrief> users){
		Map<Integer, List<UserBrief>> adj = new HashMap<>();
		for(UserBrief u: users){
			List<UserBrief> group = adj.computeIfAbsent(u.getOrgKey(), k->new ArrayList<>());
			group.add(u);
		}
		return adj;
	}

	public static Optional<? extends OrganizationBase> findNode(List<? extends OrganizationBase> orgs, int orgObjKey){
		return orgs.stream().filter(o->o.getOrgObjKey()==orgObjKey).findFirst();
	}

	public static JSONArray createOrgTree(List<? extends OrganizationBase> orgs, int rootKey, Map<Integer, List<UserBrief>> users){
		Map<Integer, List<OrganizationBase>> adj = createOrganizationAdjacencyList(orgs);
		Optional<? extends OrganizationBase> root = findNode(orgs, rootKey);
		HashSet<Integer> visited = new HashSet<>();
		JSONArray tree = new JSONArray();
		// An unknown root key gives an empty array; the root is marked visited first so a child
		// link back to it cannot nest it again.
		if (root.isPresent()){
			visited.add(rootKey);
			tree.put(createOrgTreeNode(adj, users, visited, root.get()));
		}
		return tree;
	}

	private static class OrgNodeTraverseHelper{
		private final Map<Integer, List<OrganizationBase>> orgAdj;
		private final Map<Integer, List<UserBrief>> userAdj;
		private final HashSet<Integer> visited = new HashSet<>();
		private final JSONArray result = new JSONArray();

		public OrgNodeTraverseHelper(List<? extends OrganizationBase> orgs, int rootKey, Map<Integer, List<UserBrief>> users) {
			orgAdj = OrgTreeNodeHelper.createOrganizationAdjacencyList(orgs);
			userAdj = users;
			Optional<? extends OrganizationBase> root = OrgTreeNodeHelper.findNode(orgs, rootKey);
			// The whole walk runs in the constructor, so getResult is complete as soon as the
			// object exists.
			root.ifPresent(this::traverse);
		}

		public void traverse(OrganizationBase org){
			if(visited.contains(org.getOrgObjKey())){
				return;
			}
			visited.add(org.getOrgObjKey());

			// computeIfAbsent inserts empty lists into the caller's users map for organizations
			// without users. Unlike the tree walk, this one neither filters users by org type nor
			// skips suspended organizations.
			userAdj.computeIfAbsent(org.getOrgObjKey(), k->new ArrayList<>()).forEach(u-> result.put(userToJSON(u)) );

			List<? extends OrganizationBase> children = orgAdj.computeIfAbsent(org.getOrgObjKey(), k->new ArrayList<>());
			for(OrganizationBase o: children) {
				traverse(o);
			}
		}

		public JSONArray getResult(){
			return result;
		}
	}

	public static JSONArray createUserList(List<? extends OrganizationBase> orgs, int rootKey, Map<Integer, List<UserBrief>> users){
		return new OrgNodeTraverseHelper(orgs, rootKey, users).getResult();
	}
}
