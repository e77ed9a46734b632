package com.fenmetia.tm.data;

import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.server.MarsIFImpl;
import com.fenmetia.tm.server.ObjIFImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.lang.Nullable;

/**
 * The custom Class for UDA Multilayer Selection feature.
 *
 * The tree is held as JSON: the root carries objKey, value, isArchived,
 * isDisplayed, childNodes and layers; every child node carries the same
 * attributes except layers.
 *
 * @field attr_objKey: The key value, either Database-managed or
 * algorithm-generated for unsaved
 *                      records.
 * @field attr_value: The content of this node.
 * @field attr_isArchived: Allow to archive this node Y/N
 * @field attr_isDisplayed: Allow to display this node Y/N
 * @field attr_childNodes: Child nodes saved in JSONArray
 * @field attr_layers: The name array of each layer of this tree
 * @field attr_height: The height of this tree
 * @field attr_objKeyNodeMapping: A HashMap save all nodes indexed by objKey
 * in this tree
 * @field attr_objKeyLevelMapping: A HashMap save the level of each node
 */
public class UdaMultiLayerSelection {
    private static final Logger log =
            LoggerFactory.getLogger(UdaMultiLayerSelection.class);
    /**
     * Both beans are looked up once, when the class loads. The application context must be ready
     * before first use. An exception here fails class initialization and leaves the class
     * unusable.
     */
    private static final MarsIFImpl marsIF =
            AppUtil.getApplicationContext().getBean(MarsIFImpl.class);
    private static final ObjIFImpl objIF =
            AppUtil.getApplicationContext().getBean(ObjIFImpl.class);
    public static final String OBJ_KEY = "objKey";
    public static final String VALUE = "value";
    public static final String IS_ARCHIVED = "isArchived";
    public static final String IS_DISPLAYED = "isDisplayed";
    public static final String CHILD_NODES = "childNodes";
    public static final String LAYERS = "layers";
    public static final String COMMA = ",";
    // Placeholder objKey for a node that does not exist (yet).
    public static final String OBJ_KEY_DNE = "0";

    private int objKey;
    private String value;
    private String isArchived;
    private String isDisplayed;
    private JSONArray childNodes;
    private JSONArray layers;

    // The height of this tree, 1 means only has 1 layer.
    private int height;
    // All nodes of this tree indexed by objKey, the root excluded.
    private Map<Integer, JSONObject> objKeyNodeMapping;

    // This mapping will record levels of each node; the root's child nodes
    // are level 1.
    private Map<Integer, Integer> objKeyLevelMapping;

    // This mapping will record the parent objKey of each node.
    private Map<Integer, Integer> objKeyParentMapping;

    /**
     * Simple customized constructor with a default root node.
     *
     * @param rootObjKey the objKey for the default root.
     */
    public UdaMultiLayerSelection(int rootObjKey) {
        // No init() runs here, so the lookup maps stay null and height stays 0. containsKey guards
        // against this, and every level query then reports "not found".
        this.setObjKey(rootObjKey);
        this.setValue("");
        this.setIsArchived("N");
        this.setIsDisplayed("Y");
        this.setChildNodes(new JSONArray());
        this.setLayers(new JSONArray());
    }

    /**
     * Copy the basic attributes from a root JSON Object.
     *
     * @param rawRoot the raw JSON Object.
     */
    private void setBasicAttributes(JSONObject rawRoot) {
        // objKey, value, isArchived, isDisplayed and childNodes are required, and a missing one
        // throws JSONException. The childNodes array is kept as the same instance, so generated
        // keys written in setAttributes also show up in rawRoot.
        this.setObjKey(rawRoot.getInt(OBJ_KEY));
        this.setValue(rawRoot.getString(VALUE));
        this.setIsArchived(rawRoot.getString(IS_ARCHIVED));
        this.setIsDisplayed(rawRoot.getString(IS_DISPLAYED));
        this.setChildNodes(rawRoot.getJSONArray(CHILD_NODES));
        // A missing layers entry and an empty one both end up as a new empty array.
        this.setLayers(
                rawRoot.has(LAYERS) && rawRoot.getJSONArray(LAYERS).length() > 0
                        ? rawRoot.getJSONArray(LAYERS)
                        : new JSONArray()
        );
    }

    /**
     * Construct a new UdaMultiLayerSelection instance with attributes defined
     * in a root JSON Object.
     *
     * @param rawRoot the raw JSON Object.
     */
    public UdaMultiLayerSelection(JSONObject rawRoot) {
        this.setBasicAttributes(rawRoot);
        // A root without children is not indexed, so lookups only ever match the root itself.
        if (this.getChildNodes().length() > 0) {
            this.init();
        }
    }

    /**
     * Create a new UdaMultiLayerSelection instance for the root object and
     * cache it.
     *
     * @param companyKey The current company key for cache purpose.
     * @param issueTypeKey the issue type key, for cache purpose.
     * @param rawRoot the raw root JSON Object.
     */
    public UdaMultiLayerSelection(int companyKey, int issueTypeKey,
                                  JSONObject rawRoot) {
        // When there are children, init(companyKey, issueTypeKey) drops any cached tree for this
        // root before indexing. The new instance is always cached afterwards, even without
        // children.
        this.setBasicAttributes(rawRoot);
        if (this.getChildNodes().length() > 0) {
            this.init(companyKey, issueTypeKey);
        }
        cacheTree(companyKey, issueTypeKey, this.getRootObjKey(), this);
    }

    /**
     * Render as a JSON Object.
     *
     * @return a JSON Object
     */
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        result.put(OBJ_KEY, this.getObjKey());
        result.put(VALUE, this.getValue());
        result.put(IS_ARCHIVED, this.getIsArchived());
        result.put(IS_DISPLAYED, this.getIsDisplayed());
        result.put(CHILD_NODES, this.getChildNodes());
        result.put(LAYERS, this.getLayers());
        return result;
    }

    @Override
    public String toString() {
        return this.toJSON().toString();
    }

    /*
    Getters
     */
    public int getRootObjKey() {
        return this.getObjKey();
    }

    public int getObjKey() {
        return objKey;
    }

    public String getValue() {
        return value;
    }

    public String getIsArchived() {
        return isArchived;
    }

    public String getIsDisplayed() {
        return isDisplayed;
    }

    public JSONArray getChildNodes() {
        return childNodes;
    }

    public JSONArray getLayers() {
        return layers;
    }

    public int getHeight() {
        return height;
    }

    public Map<Integer, JSONObject> getObjKeyNodeMapping() {
        return objKeyNodeMapping;
    }

    /**
     * Returns the first node with that objKey, or null if none matches. Only this one array is
     * searched, not the descendants.
     */
    public static JSONObject getChildNodeByObjKey(JSONArray childNodes, int objKey) {
        JSONObject result = null;
        for (Object o : childNodes) {
            JSONObject node = (JSONObject) o;
            if (node.getInt(OBJ_KEY) == objKey) {
                result = node;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the first match, so with duplicate values among siblings the later ones are never
     * found. Each node must carry a value, or getString throws.
     */
    public static JSONObject getChildNodeByValue(JSONArray childNodes, String value) {
        JSONObject result = null;
        for (Object o : childNodes) {
            JSONObject node = (JSONObject) o;
            if (node.getString(VALUE).equals(value)) {
                result = node;
                break;
            }
        }
        return result;
    }

    /*
    Setters
     */
    public void setObjKey(int objKey) {
        this.objKey = objKey;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setIsArchived(String isArchived) {
        // Anything other than "Y" is stored as "N". A null argument throws.
        this.isArchived = isArchived.equals("Y") ? "Y" : "N";
    }

    public void setIsDisplayed(String isDisplayed) {
        // Anything other than "N" is stored as "Y". Child nodes in the JSON are not normalised
        // this way.
        this.isDisplayed = isDisplayed.equals("N") ? "N" : "Y";
    }

    public void setChildNodes(JSONArray childNodes) {
        this.childNodes = childNodes;
    }

    public void setLayers(JSONArray layers) {
        this.layers = layers;
    }

    /**
     * This is a recursive algorithm.
     *
     * @param childNodes child nodes of current parent node.
     * @param level current level (depth).
     * @param parentObjKey objKey of the current parent node.
     */
    private void setAttributes(JSONArray childNodes, int level,
                               int parentObjKey) {
        // This is a depth-first pre-order walk. Because objKeyNodeMapping is a LinkedHashMap, its
        // order follows the walk. A duplicate objKey overwrites the earlier entry in all three
        // maps.
        for (int i = 0; i < childNodes.length(); i++) {
            JSONObject childNode = childNodes.getJSONObject(i);
            int objKey = childNode.getInt(OBJ_KEY);

            // Replace a placeholder objKey with a generated one.
            if (objKey == Integer.parseInt(OBJ_KEY_DNE)) {
                // The generated key is written back into the node itself, so toJSON and any cached
                // copy carry the real key from then on.
                objKey = marsIF.genMultiLayerKey();
                childNode.put(OBJ_KEY, objKey);
            }

            this.objKeyNodeMapping.put(objKey, childNode);
            this.objKeyLevelMapping.put(objKey, level);
            this.objKeyParentMapping.put(objKey, parentObjKey);

            // A node without a childNodes entry is accepted here as a leaf. Later lookups that
            // read childNodes on such a node throw.
            if (childNode.has(CHILD_NODES) &&
                    childNode.getJSONArray(CHILD_NODES).length() > 0) {
                setAttributes(childNode.getJSONArray(CHILD_NODES), level + 1,
                        objKey);
            }
        }
    }

    /**
     * Initialize this tree.
     */
    private void init() {
        // The maps are recreated so a repeated call drops keys from an earlier shape of the tree.
        this.objKeyNodeMapping = new LinkedHashMap<>();
        this.objKeyLevelMapping = new HashMap<>();
        this.objKeyParentMapping = new HashMap<>();
        setAttributes(this.getChildNodes(), 1, this.getRootObjKey());
        // Height is the deepest level. For example, root → A → B gives height 2.
        for (Integer level : this.objKeyLevelMapping.values()) {
            this.height = Math.max(this.height, level);
        }
    }

    /**
     * Initialize this tree (for cache purpose).
     *
     * @param companyKey The current company key for cache purpose.
     * @param issueTypeKey the issue type key, for cache purpose.
     */
    private void init(int companyKey, int issueTypeKey) {
        // The cached copy is removed before indexing, because indexing may write generated keys
        // into the nodes.
        removeCache(companyKey, issueTypeKey, this.getRootObjKey());
        init();
    }

    /**
     * Check whether objKeyNodeMapping contains a certain objKey.
     * @param objKey The objKey to be checked.
     * @return true if objKeyNodeMapping contains objKey else false.
     */
    public boolean containsKey(int objKey) {
        // The mapping is null when the tree was built without children.
        return this.objKeyNodeMapping != null &&
                this.getObjKeyNodeMapping().containsKey(objKey);
    }

    /**
     * Get the level of a certain node by its objKey.
     *
     * @param objKey the objKey of the node to be searched.
     * @return -1 if not found, 0 for the root, or level of that node.
     */
    public int computeLevelByObjKey(int objKey) {
        // Child nodes are checked before the root, so a child that reuses the root's objKey is
        // treated as that child.
        if (containsKey(objKey)) {
            return this.objKeyLevelMapping.get(objKey);
        } else if (objKey == getRootObjKey()) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Get nodes of a certain level. Level of the root's child nodes is 1.
     *
     * @param level the target level.
     * @return the nodes of that level, or null if the level is out of range.
     */
    @Nullable
    public List<JSONObject> getNodesOfCertainLevel(int level) {
        List<JSONObject> result = null;
        // A level outside 1..height gives null, not an empty list. The list order follows HashMap
        // iteration, not tree order.
        if (level > 0 && level <= this.getHeight()) {
            result = this.objKeyLevelMapping.entrySet()
                    .stream()
                    .filter(entry -> entry.getValue() == level)
                    .map(Map.Entry::getKey)
                    .map(getObjKeyNodeMapping()::get)
                    .collect(Collectors.toList());
        }
        return result;
    }

    /**
     * Search for a certain child node by objKey. If the objKey corresponds
     * to the root in the current tree, then return toJSON().
     *
     * @param objKey the objKey of the node to be searched for.
     * @return JSONObject of this node or null if not found.
     */
    public JSONObject searchNodeByObjKey(int objKey) {
        // For the root this is a new JSONObject built by toJSON, not a node stored in the tree.
        if (containsKey(objKey)) {
            return this.getObjKeyNodeMapping().get(objKey);
        } else if (objKey == getRootObjKey()) {
            return this.toJSON();
        } else {
            return null;
        }
    }

    /**
     * Search the parent objKey of a certain node.
     *
     * @param objKey the objKey of the node to be searched.
     * @return 0 if not found or real parent objKey.
     */
    public int getParentObjKey(int objKey) {
        // An unknown objKey gives 0, the same as the placeholder key. The root is reported as its
        // own parent.
        if (containsKey(objKey)) {
            return this.objKeyParentMapping.get(objKey);
        } else if (objKey == getRootObjKey()) {
            return getRootObjKey();
        } else {
            return 0;
        }
    }

    /**
     * Get the list of ancestors of a certain node, not incl. the root.
     * The List is arranged from the top layer down to the parent.
     *
     * @param objKey the objKey of the node to be searched for.
     * @return the ancestors; a top-layer node gives a List holding only
     *      itself; null if the objKey is the root or does not exist.
     */
    public List<JSONObject> getAncestorsByObjKey(int objKey) {
        // Example: for root R → A → B → C, C starts with [B], then A is put in front, and A's
        // parent is R, so the result is [A, B].
        List<JSONObject> result = new ArrayList<>();
        List<Integer> ancestorObjKeys = new ArrayList<>();

        int level = this.computeLevelByObjKey(objKey);
        if (level > 1) {
            ancestorObjKeys.add(this.getParentObjKey(objKey));
            // The loop stops only when a parent chain reaches the root objKey, which setAttributes
            // records for every top-layer node.
            while (true) {
                int grandParentObjKey =
                        this.getParentObjKey(ancestorObjKeys.get(0));
                if (grandParentObjKey == this.getRootObjKey()) {
                    break;
                } else {
                    ancestorObjKeys.add(0, grandParentObjKey);
                }
            }

            result = ancestorObjKeys
                    .stream()
                    .map(this::searchNodeByObjKey)
                    .collect(Collectors.toList());

        } else if (level == 1) {
            // A top-layer node returns itself, and getValueListFromNodeObjKey relies on that.
            result.add(getChildNodeByObjKey(this.getChildNodes(), objKey));
        } else {
            return null;
        }

        return result;
    }

    /**
     * Check if the content is legal. A valid comma-separated value list
     * must have length >=2.
     *
     * @param split the split that contains values
     * @return true if there are at least two values and none is blank
     */
    private static boolean isContentLegal(String[] split) {
        // String.split drops trailing empty parts. So "a,b," passes as ["a","b"], while "a,,b" and
        // ",a" fail.
        return split.length >= 2 &&
                Arrays.stream(split).noneMatch(String::isBlank);
    }

    /**
     * Get objKeys based on a value path.
     * 1. When the matching is successful for every value between commas,
     *      return a comma-separated list of objKeys, 1st layer - 2nd
     *      layer - ... - Last layer.
     * 2. If a value cannot be matched, the returned list holds the objKeys
     * matched so far followed by a '0'.
     *
     * @param valueList a raw string, comma-separated, e.g., 'a,b,c,d'.
     * @return the comma-separated objKeys, '0' if nothing matched, or blank
     *      for a blank valueList
     */
    public String getObjKeyListFromValueList(String valueList) {
        String result = "";

        // Without a comma, only the top layer is searched. A null valueList throws here.
        if (!valueList.contains(COMMA)) {
            JSONObject node =
                    getChildNodeByValue(this.getChildNodes(), valueList.trim());
            if (node != null) {
                result = Integer.toString(node.getInt(OBJ_KEY));
            }
        } else {
            // Split the string by comma
            String[] split = valueList.split(COMMA);

            if (isContentLegal(split)) {
                // Trim blank
                List<String> trimmedValueList =
                        Arrays.stream(split).map(String::trim)
                                .collect(Collectors.toList());

                // Try to find the first objKey
                JSONObject initialNode = getChildNodeByValue(this.getChildNodes(),
                        trimmedValueList.get(0));

                // This List is used for collecting results
                List<Integer> objKeyList = new ArrayList<>();

                // If the first value has no match, result stays blank and is turned into "0" on
                // return.
                if (initialNode != null) {
                    objKeyList.add(initialNode.getInt(OBJ_KEY));

                    // Trace down the layer to find child nodes level by level.
                    for (int index = 1; index < trimmedValueList.size();
                         index++) {
                        // The key read here is always a real one, because the loop stops right
                        // after appending the placeholder.
                        JSONObject parentNode =
                                this.searchNodeByObjKey(objKeyList.get(index - 1));
                        JSONObject node = getChildNodeByValue(
                                parentNode.getJSONArray(CHILD_NODES),
                                trimmedValueList.get(index)
                        );

                        if (node == null) {
                            // The first unmatched value adds "0" and ends the path. For example,
                            // "a,b,x,d" with a=6 and b=8 gives "6,8,0".
                            objKeyList.add(Integer.parseInt(OBJ_KEY_DNE));
                            break;
                        } else {
                            objKeyList.add(node.getInt(OBJ_KEY));
                        }
                    }
                    // Reducing from "" produces a leading comma, which substring removes: [6,8,0]
                    // → ",6,8,0" → "6,8,0". The list is never empty here.
                    result = objKeyList.stream()
                            .map(key -> Integer.toString(key))
                            .reduce("", (accumulator, item) ->
                                    accumulator + COMMA + item)
                            .substring(COMMA.length());
                }
            }
        }

        // Non-blank input with nothing matched, including input failing isContentLegal, gives "0".
        // Blank input gives "".
        return !valueList.isBlank() && result.isBlank() ? OBJ_KEY_DNE : result;
    }

    /**
     * When encounters '0' within an objKeyList, this function matches the
     * layer where that 0 is located in the layers list (JSONArray).
     * The returned layer is the first occurrence of '0' in the objKeyList.
     *
     * @param objKeyList a raw string, comma-separated, e.g., '6,8,0'.
     * @return the name of that layer, or blank if there is no '0'.
     */
    public String getLayerNameOfObjKeyDNE(String objKeyList) {
        String result = "";
        // This is a substring test, so "10,8" also gets in. Only an element exactly equal to "0"
        // picks a layer, and otherwise the result stays blank.
        if (objKeyList.contains(OBJ_KEY_DNE)) {
            JSONArray layers = this.getLayers();
            if (objKeyList.contains(COMMA)) {
                String[] split = objKeyList.split(COMMA);
                for (int index = 0; index < split.length; index++) {
                    if (split[index].equals(OBJ_KEY_DNE)) {
                        // The position in the key list picks the layer name. For example, "6,8,0"
                        // gives layers[2], which must exist or getString throws.
                        result = layers.getString(index);
                        break;
                    }
                }
            } else if (objKeyList.equals(OBJ_KEY_DNE)) {
                result = layers.getString(0);
            }
        }

        return result;
    }

    /**
     * Based on a target node's objKey, calculate the corresponding value path.
     * If the node is not in the current tree, return a blank String.
     * Get a comma-separated value path.
     * E.g., v1, v2, v3, v4, v5 - >
     *      When the objKey corresponds to the v3, return
     *          a string: 'v1,v2,v3'.
     * @param objKey the objKey of target node.
     * @return a comma-separated value string or blank.
     */
    public String getValueListFromNodeObjKey(int objKey) {
        String identity = "";

        // The root (level 0) and unknown keys (level -1) both give a blank path.
        if (this.computeLevelByObjKey(objKey) <= 0) {
            return identity;
        }

        JSONObject node = this.searchNodeByObjKey(objKey);
        List<JSONObject> ancestors = this.getAncestorsByObjKey(objKey);

        // For level 1 the ancestor list already holds the node itself, so it is added only for
        // deeper levels. For example, A → B → C with C's key gives "a,b,c".
        if (this.computeLevelByObjKey(objKey) > 1) {
            ancestors.add(node);
        }

        return ancestors.stream()
                .map(n -> n.getString(VALUE))
                .reduce(identity,
                        (accumulator, item) ->
                                accumulator + COMMA + item)
                .substring(COMMA.length());
    }

    /*
    Logical Methods
     */

    /**
     * Check whether a node with objKey is at the leaf level.
     *
     * @param objKey of the node to be examined.
     * @return true if there is no child else false.
     */
    public boolean isAtLeafNodes(int objKey) {
        // An unknown objKey makes searchNodeByObjKey return null, and this throws. For the root,
        // its own childNodes are checked.
        return this.searchNodeByObjKey(objKey)
                .getJSONArray(CHILD_NODES).length() == 0;
    }

    /**
     * If a certain node has an unarchived child node, then return its
     * next layer's name. Else return a null.
     *
     * @param objKey the target node's objKey.
     * @return The next layer's name or null.
     */
    public String hasUnArchivedChildNodes(int objKey) {
        int level = this.computeLevelByObjKey(objKey);
        JSONArray layers = this.getLayers();

        JSONArray subLayers = new JSONArray();
        // For a node at level L, the next layer's name is layers[L]. For example, with
        // ["Country","City"], a top-layer node gives "City" and the root gives "Country".
        for (int index = level; index < layers.length(); index++) {
            subLayers.put(layers.getString(index));
        }

        JSONObject node = this.searchNodeByObjKey(objKey);
        boolean hasUnArchivedChildNode = false;

        JSONArray childNodes = node.getJSONArray(CHILD_NODES);
        if (childNodes.length() > 0) {
            for (Object o : childNodes) {
                JSONObject childNode = (JSONObject) o;
                // Only an exact "N" counts as unarchived, because child nodes are not normalised
                // by setIsArchived.
                if (childNode.getString(IS_ARCHIVED).equals("N")) {
                    hasUnArchivedChildNode = true;
                    break;
                }
            }
        }

        // layers must have more entries than the node's level when such a child exists, otherwise
        // getString(0) throws.
        return hasUnArchivedChildNode ? subLayers.getString(0) : null;
    }

    private static void cacheTree(int companyKey, int issueTypeKey,
                                  int rootObjKey,
                                  UdaMultiLayerSelection root) {
        // A null tree or a tree with null childNodes is never cached.
        if (root != null && root.getChildNodes() != null) {
            objIF.cacheObjectForUdaMultiLayerSelectionTree(companyKey,
                    issueTypeKey, rootObjKey, root);
        }
    }

    public static void removeCache(int companyKey, int issueTypeKey,
                                   int rootObjKey) {
        objIF.removeCachedObjectForUdaMultiLayerSelectionTree(companyKey,
                issueTypeKey, rootObjKey);
    }

    public static UdaMultiLayerSelection getCache(int companyKey,
                                                   int issueTypeKey,
                                                   int rootObjKey) {
        Object obj = objIF.getCachedObjectForUdaMultiLayerSelectionTree(
                companyKey, issueTypeKey, rootObjKey);
        // A missing entry, or an entry of another type, gives null.
        if (obj instanceof UdaMultiLayerSelection) {
            return (UdaMultiLayerSelection) obj;
        } else {
            return null;
        }
    }

    public static UdaMultiLayerSelection getNodesAsTree(int companyKey,
                                                        int issueTypeKey,
                                                        JSONObject root) {
        // The cache is keyed only by company, issue type and root objKey. A hit ignores the rest
        // of root's content, and only a miss builds and caches a new tree.
        UdaMultiLayerSelection cached = UdaMultiLayerSelection.getCache(
                companyKey, issueTypeKey, root.getInt(OBJ_KEY));
        if (cached != null) {
            log.debug("Use cached UdaMultiLayerSelection");
            return cached;
        } else {
            log.debug("Create new UdaMultiLayerSelection");
            return new UdaMultiLayerSelection(companyKey,
                    issueTypeKey, root);
        }
    }
}
