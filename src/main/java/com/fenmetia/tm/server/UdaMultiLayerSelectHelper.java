/*
 * Walks a JSON tree whose root holds a "layers" array and a "childNodes" array, where each node
 * carries "objKey", "value" and an optional "childNodes". findChildrenValue does a depth-first
 * search for one key and builds, in chainNodeMapList, the path from the top to that node, labelled
 * with layer names from layersNameList. getChainKey joins that path into a comma separated chain.
 * getChainChildren follows such a chain and, through getChildren, gathers every key below its last
 * node into resultChildNode. The fields carry state between calls, so getChainNodeMapList and
 * getChildNodeKeyList reset them first and return the field lists themselves.
 */
package com.fenmetia.tm.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UdaMultiLayerSelectHelper {
    private Logger _cat = LoggerFactory.getLogger(UdaMultiLayerSelectHelper.class);
    
    /**
     * Entries look like "index_name" and are built by getDepthList from the root's layers array;
     * the entry at index i names the layer at tree depth i.
     */
    private List<String> layersNameList = new ArrayList<String>();
    
    /**
     * Current nesting level during findChildrenValue: raised when the search descends into a node
     * with children and lowered when it backs out of a branch with no match.
     */
    private int depth;
    
    /**
     * Keys gathered by getChildren in pre-order; getChainChildren does not clear it, so several
     * conditions append to one list.
     */
    private List<String> resultChildNode = new ArrayList<String>();
    
    /**
     * One map per level, from the top-level node down to the match, each holding depth, layerName,
     * objKey and value as strings.
     */
    private List<Map<String, String>> chainNodeMapList = new ArrayList<Map<String, String>>();

    /**
     * Follows the comma separated key chain in condition and collects
     * all descendant keys of the node at its end.
     */
    public void getChainChildren(JSONArray childrenNode, String condition) throws JSONException {
        // Every sibling is tested, and a match that still has keys left does not end the loop, so
        // each sibling with the same objKey is followed.
        for(int i=0; i<childrenNode.length(); i++) {
            JSONObject childrenNodeItem = childrenNode.getJSONObject(i);
            // The chain is split again for each sibling because remove(0) below would otherwise
            // use up keys that the next sibling needs.
            List<String> nodeKeyList = new ArrayList<String>(Arrays.asList(condition.split(",")));
            if(nodeKeyList.get(0).equals(childrenNodeItem.get("objKey").toString())) {
                // A chain that ends on a node with an empty childNodes array stops here with
                // nothing added.
                if(nodeKeyList.size() == 1) {
                    if(childrenNodeItem.has("childNodes") && childrenNodeItem.getJSONArray("childNodes").length() == 0) {
                        //break because no more chain need to list
                        break;
                    }
                }
                nodeKeyList.remove(0);
                // Example: condition "A,B,C" matched at A becomes "B,C" for the children of A.
                String nextCondition = String.join(",", nodeKeyList);
                if(nodeKeyList.size() == 0) {
                    // Once the whole chain is used up, every descendant of the matched node is
                    // collected. A matched node without a childNodes key has nothing to collect.
                    if(childrenNodeItem.has("childNodes")) {
                        getChildren(childrenNodeItem.getJSONArray("childNodes"));
                    }
                    break;
                }
                // A match whose chain is not finished but which has no children ends this
                // condition without adding anything.
                if(childrenNodeItem.has("childNodes") && childrenNodeItem.getJSONArray("childNodes").length() > 0) {
                    getChainChildren(childrenNodeItem.getJSONArray("childNodes"), nextCondition);
                }
                
            }
            
        }
    }
    
    /**
     * Adds each node's objKey and then recurses into its children before the next sibling, so
     * A→[B→[C]], D gives A, B, C, D. Repeats are kept, and a node without objKey makes get throw
     * JSONException.
     */
    public void getChildren(JSONArray childrenNode) throws JSONException {
        for(int i=0; i<childrenNode.length(); i++) {
            JSONObject childrenNodeItem = childrenNode.getJSONObject(i);
            resultChildNode.add(childrenNodeItem.get("objKey").toString());
            if(childrenNodeItem.has("childNodes") && childrenNodeItem.getJSONArray("childNodes").length() > 0) {
                getChildren(childrenNodeItem.getJSONArray("childNodes"));
            }
        }
    }
    
    /**
     * Loads the layer names, which also sets depth to zero, then searches the root's childNodes.
     * Returns the matching node's value, or "" when the root has no childNodes, nothing matches,
     * or an exception is caught and logged.
     */
    public String findChildren(String json, String key) {
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            layersNameList = getDepthList(json);
            if(jsonObject.has("childNodes")) {
                JSONArray childrenNode = jsonObject.getJSONArray("childNodes");
                result = findChildrenValue(childrenNode, key);
            }
        } catch (Exception e) {
            _cat.info("[exception] fail to findChildren:"+e);
        }
        return result;
    }
    
    /**
     * Depth-first search for key; keeps chainNodeMapList as the path
     * from the root to the node found.
     */
    public String findChildrenValue(JSONArray childrenNode, String key) throws JSONException {
        String result = "";
        for(int i=0; i<childrenNode.length(); i++) {
            JSONObject childrenNodeItem = childrenNode.getJSONObject(i);
            
            String layerName = "";
            if(layersNameList.size() > depth) {
                // Entries look like "1_city", so index 1 gives "city". A layer name that contains
                // an underscore is kept whole, so "2_post_code" gives "post_code". A depth
                // past the last layer leaves the name empty.
                String[] layerNameArray = layersNameList.get(depth).split("_", 2);
                if(layerNameArray.length > 1) {
                    layerName = layerNameArray[1];
                }
            }
            
            // The map is built before the key test so the same object can be pushed on a match or
            // on descent; a visited node lacking objKey or value throws JSONException and ends the
            // search.
            Map<String, String> chainMap = new HashMap<String, String>();
            chainMap.put("depth", String.valueOf(depth));
            chainMap.put("layerName", layerName);
            chainMap.put("objKey", childrenNodeItem.get("objKey").toString());
            chainMap.put("value", childrenNodeItem.getString("value"));
            
            // On a match the node's own entry completes the path and its value returns at once,
            // leaving depth at the match's level.
            if(childrenNodeItem.get("objKey").toString().equals(key)) {
                chainNodeMapList.add(chainMap);
                return childrenNodeItem.getString("value");
            }else if(childrenNodeItem.has("childNodes") && childrenNodeItem.getJSONArray("childNodes").length() > 0) {
                // The node is pushed before recursing, so the path is already complete if the key
                // is found below.
                depth++;
                chainNodeMapList.add(chainMap);
                result = findChildrenValue(childrenNodeItem.getJSONArray("childNodes"), key);
                if(!result.equals("")) {
                    return result;
                }else {
                    // This undoes a failed subtree; the contains check is needed because a leaf
                    // that was the last child below may already have popped this entry and lowered
                    // depth.
                    if(chainNodeMapList.contains(chainMap)) {
                        chainNodeMapList.remove(chainMap);
                        if(depth > 0) {
                            depth--;
                        }
                    }
                }
            }else if((!childrenNodeItem.has("childNodes")) || (childrenNodeItem.has("childNodes") && childrenNodeItem.getJSONArray("childNodes").length() == 0)) {
                // A leaf that is the last sibling closes its level. Searching X in A→[B, C]:
                // entering A gives depth 1 and path [A]; B is not last; C is last, so depth goes
                // back to 0 and the path to []; back at A, contains finds nothing to remove.
                if(i == childrenNode.length()-1 && chainNodeMapList.size() > 0) {
                    if(depth > 0) {
                        depth--;
                    }
                    chainNodeMapList.remove(chainNodeMapList.size()-1);
                }
            }
        }
        return result;
    }
    
    /**
     * find chain node list
     */
    public List<Map<String, String>> getChainNodeMapList(String json, String findKey){
        // Both parts of the search state are reset so that repeated lookups on one instance start
        // clean; the list returned is the field itself and is rebuilt by the next call.
        depth = 0;
        chainNodeMapList.clear(); //reset
        findChildren(json, findKey);
        return chainNodeMapList;
    }
    
    /**
     * Applies each comma separated chain to the root's children, and keys from all chains end up
     * in one list in condition order. A root without children returns an empty list; a logged
     * exception returns whatever was gathered so far.
     */
    public List<String> getChildNodeKeyList(String multiSelectJson, List<String> conditionList){
        resultChildNode.clear(); //reset
        try {
            JSONObject jsonObject = new JSONObject(multiSelectJson);
            if(jsonObject.has("childNodes") && jsonObject.getJSONArray("childNodes").length() > 0) {
                JSONArray childrenNode = jsonObject.getJSONArray("childNodes");
                for(String condition:conditionList) {
                    getChainChildren(childrenNode, condition);
                }
            }
        }catch (Exception e){
            _cat.info("[exception] fail to getChildNodeKeyList:"+e);
        }
        return resultChildNode;
    }
    
    /**
     * Joins the objKeys along the found path: path A then C gives "A,C", the same format
     * getChainChildren takes as a condition, and no match gives "". The local list is the same
     * object as the field.
     */
    public String getChainKey(String json, String findKey) {
        List<String> chainKeyList = new ArrayList<String>();
        List<Map<String, String>> chainNodeMapList = this.getChainNodeMapList(json, findKey);
        for(Map<String, String> chainNodeMap : chainNodeMapList) {
            chainKeyList.add(chainNodeMap.get("objKey"));
        }
        return String.join(",", chainKeyList);
    }
    
    /**
     * Example: layers ["city","street"] gives "0_city" and "1_street". This method also zeroes
     * depth, which findChildren relies on before a search.
     */
    public List<String> getDepthList(String json) throws JSONException {
        depth = 0;
        layersNameList.clear();
        JSONObject jsonObject = new JSONObject(json);
        if(jsonObject.has("layers")) {
            JSONArray jsonArray = jsonObject.getJSONArray("layers");
            for(int i=0; i<jsonArray.length(); i++) {
                layersNameList.add(i+"_"+jsonArray.get(i));
            }
        }
        return layersNameList;
    }
    
    /**
     * Gives the same layers as a JSON array of objects with depth and layerName, or "[]" when
     * there is no layers key; no fields are touched.
     */
    public String getDepthListToJson(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        JSONArray result = new JSONArray();
        if(jsonObject.has("layers")) {
            JSONArray jsonArray = jsonObject.getJSONArray("layers");
            for(int i=0; i<jsonArray.length(); i++) {
                JSONObject layer = new JSONObject();
                layer.put("depth", i);
                layer.put("layerName", jsonArray.get(i));
                result.put(layer);
            }
        }
        return result.toString();
    }
    
    public String getLastKey(String chainKey) {
        try {
            // "A,B,C" gives "C" and "" gives "". A string made only of commas splits to an empty
            // array and null throws; both cases are caught and return "".
            String[] chain = chainKey.split(",");
            return chain[chain.length-1];
        }catch (Exception e){
            _cat.info("[exception] fail to get getLastKey:"+e);
            return "";
        }
    }
    
}
