/*
 * Converts material data between submitted form input and JSON for the client's view, create, BOM
 * and list screens. Save input is copied into a fresh MaterialInstance. The view path reads a
 * Material's current instance, builds its BOM and assembles field, BOM-tree, revision, where-used
 * and modification-log arrays through private helpers. BOM rows from tree edges and from newly
 * chosen instances share one row builder, so they have the same keys and formatting. Field
 * descriptors come in two forms, column attributes for a list and label/value pairs for a form,
 * and each form gets one extra entry per user-defined attribute definition.
 */
package com.fenmetia.tm.server.converter;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Bom;
import com.fenmetia.tm.data.BomGraph;
import com.fenmetia.tm.data.BomItem;
import com.fenmetia.tm.data.Material;
import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.MaterialModLog;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.UdaDef;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.List;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MaterialConverter {

	private static final Logger LOG = LoggerFactory.getLogger(MaterialConverter.class);

    /**
     * Type tags written into every field descriptor's "type" key; the client receives one of these
     * five strings for each field.
     */
    private static String FIELD_TYPE_STRING = "string";
    private static String FIELD_TYPE_NUMBER = "number";
    private static String FIELD_TYPE_DATE = "date";
    private static String FIELD_TYPE_SELECTS = "selects";
    private static String FIELD_TYPE_MULTI_LINE_TEXT = "multi";

    /**
     * Builds the object to save from form input without editing the given instance. A null
     * instance is replaced by an empty one, copied, and each editable field on the copy is
     * overwritten from the form. Missing numeric parameters fall back to the defaults passed here:
     * -1 for the category key and 0 for the other numbers.
     */
    public MaterialInstance convertInstanceFromInputForSave(MaterialInstance instance, FormSetting<?> input) {
        if (instance == null) {
            instance = new MaterialInstance();
        }
        MaterialInstance clone = MaterialInstance.clone(instance);
        // Parents and BOM are set on the copy explicitly from the source, so the returned object
        // refers to the same where-used list and BOM as the instance it was built from.
        clone.setParentInstances(instance.getParentInstances());
        clone.setBom(instance.getBom());
        clone.setCategoryKey(input.getInt("category_key", -1));
        clone.setCategoryName(input.getValue("category_name"));
        clone.setMaterialNo(input.getValue("material_no"));
        clone.setName(input.getValue("material_name"));
        clone.setRevision(input.getValue("revision"));
        clone.setNameOnInvoice(input.getValue("name_on_invoice"));
        clone.setModel(input.getValue("model"));
        clone.setManufacturer(input.getValue("manufacturer"));
        clone.setManufacturingLocation(input.getValue("manufacturing_location"));
        clone.setUnit(input.getValue("unit"));
        clone.setPricePerUnit(input.getFloat("price_per_unit", 0));
        clone.setUnitPerPackage(input.getInt("unit_per_package", 0));
        clone.setBasicQuantity(input.getInt("basic_quantity", 0));
        clone.setLeadTime(input.getInt("lead_time", 0));
        clone.setWarrantyDuration(input.getInt("warranty_duration", 0));
        clone.setMaintenanceCycle(input.getInt("maintenance_cycle", 0));
        clone.setNote(input.getValue("note"));
        // The form must carry a String array under "udaValues" with at least 20 entries. Positions
        // 0 to 19 map one-to-one onto the uda0 to uda19 setters, so a shorter array or another
        // object type makes this method throw.
        String[] udaValues = (String[]) input.getObject("udaValues");
        clone.setUda0(udaValues[0]);
        clone.setUda1(udaValues[1]);
        clone.setUda2(udaValues[2]);
        clone.setUda3(udaValues[3]);
        clone.setUda4(udaValues[4]);
        clone.setUda5(udaValues[5]);
        clone.setUda6(udaValues[6]);
        clone.setUda7(udaValues[7]);
        clone.setUda8(udaValues[8]);
        clone.setUda9(udaValues[9]);
        clone.setUda10(udaValues[10]);
        clone.setUda11(udaValues[11]);
        clone.setUda12(udaValues[12]);
        clone.setUda13(udaValues[13]);
        clone.setUda14(udaValues[14]);
        clone.setUda15(udaValues[15]);
        clone.setUda16(udaValues[16]);
        clone.setUda17(udaValues[17]);
        clone.setUda18(udaValues[18]);
        clone.setUda19(udaValues[19]);
        return clone;
    }

    /**
     * Builds the detail-page JSON for the material's current instance. Header keys come first,
     * then the field list, the built BOM tree, all revisions, parents, mod logs and the two action
     * flags. It propagates JSONException from the puts and ServerException from the field list or
     * the BOM build.
     */
    public JSONObject convertToJSONForView(CtuResourceBundle rb, Material material, List<MaterialModLog> modLogs, List<UdaDef> udaDefs) throws JSONException, ServerException {
        JSONObject json = new JSONObject();
        MaterialInstance mi = material.getCurrentInstance();
        json.put("materialKey", mi.getMaterialKey());
        json.put("createdBy", mi.getCreatedBy());
        json.put("instanceKey", mi.getMaterialInstanceKey());
        json.put("materialId", mi.getMaterialId());
        json.put("categoryKey", mi.getCategoryKey());
        json.put("categoryName", mi.getCategoryName());
        json.put("materialNo", mi.getMaterialNo());
        json.put("revision", mi.getRevision());
        json.put("statusValue", mi.getStatus());
        // Both the raw status code and its localized label are sent, so the client can branch on
        // the number and display the text.
        json.put("status", getStatusDisplayName(rb, mi.getStatus()));
        json.put("name", mi.getName());
        // Timestamps are added only when set, so an unpublished or never-modified instance has no
        // such key at all rather than an empty string.
        if (mi.getPublishedAt() != null) {
            json.put("publishedAt", DateFormatUtils.format(mi.getPublishedAt(), "yyyy-MM-dd HH:mm"));
        }
        if (mi.getLastModifiedAt() != null) {
            json.put("lastModifiedAt", DateFormatUtils.format(mi.getLastModifiedAt(), "yyyy-MM-dd HH:mm"));
        }
        json.put("fields", getFieldJSONArray(rb, mi, udaDefs));
        // The BOM must be built before getBomStructureJSONArray walks its tree. A build failure is
        // logged and rethrown unchanged, so the caller still sees the original ServerException.
        try {
            mi.getBom().build();
        } catch (ServerException e) {
            LOG.error("Fail to build bom", e);
            throw e;
        }
        json.put("bomStructure", getBomStructureJSONArray(rb, mi.getBom()));
        json.put("revisions", getRevisionJSONArray(rb, material.getInstances()));
        json.put("whereUsed", getWhereUsedJSONArray(rb, mi.getParentInstances()));
        json.put("modLog", getModLogJSONArray(modLogs));
        json.put("canPublish", mi.canPublish());
        // Deletion is offered when another revision exists or nothing uses this one. For example,
        // a single revision used by two parent instances gives 1 > 1 false and a non-empty parent
        // list, so canDelete is false.
        boolean canDelete = material.getInstances().size() > 1 || mi.getParentInstances().isEmpty();
        json.put("canDelete", canDelete);
        return json;
    }

    /**
     * Produces the same key layout as the view JSON with empty strings, so one client template can
     * render an empty form. Fields are built with a null instance, so every value is "". It has no
     * statusValue, timestamps or action flags, and JSON errors are wrapped in ServerException.
     */
    public JSONObject convertToJSONForCreate(CtuResourceBundle rb, List<UdaDef> udaDefs) throws ServerException {
        JSONObject json = new JSONObject();
        try {
            json.put("materialKey", "");
            json.put("createdBy", "");
            json.put("instanceKey", "");
            json.put("materialId", "");
            json.put("categoryKey", "");
            json.put("categoryName", "");

            json.put("materialNo", "");
            json.put("revision", "");
            json.put("status", "");
            json.put("name", "");
            json.put("fields", getFieldJSONArray(rb, null, udaDefs));
            json.put("bomStructure", "");
            json.put("revisions", "");
            json.put("whereUsed", "");
            json.put("modLog", "");
            return json;
        } catch (JSONException e) {
            throw new ServerException("Fail to make Json", e);
        }
    }

    /**
     * Refreshes only the BOM table for a given BOM, with the same build-then-walk order and the
     * same log-and-rethrow on build failure as the full view.
     */
    public JSONObject convertBomStructureToJSONForView(CtuResourceBundle rb, Bom bom) throws JSONException, ServerException {
        JSONObject json = new JSONObject();
        try {
            bom.build();
        } catch (ServerException e) {
            LOG.error("Fail to build bom", e);
            throw e;
        }
        json.put("bomStructure", getBomStructureJSONArray(rb, bom));
        return json;
    }

    /**
     * Turns instances being added under parentKey into BOM rows. Each row gets parentKey as its
     * materialKey, quantity 1, empty description and note, and its cost basis from hasSubItem. No
     * edge keys are set, because these rows come from no existing edge.
     */
    public JSONArray convertBomItemsToJSONForUpdate(CtuResourceBundle rb, int parentKey, List<MaterialInstance> instances) throws JSONException {
        JSONArray array = new JSONArray();
        for (MaterialInstance mi : instances) {
            array.put(parseBomItemToJson(rb, parentKey, mi.getMaterialInstanceKey(), mi.getMaterialId(), mi.getMaterialKey(), mi.getMaterialNo(), mi.getName(), 1, mi.getUnit(), mi.getPricePerUnit(), mi.getRevision(), mi.getStatus(), "", "", mi.hasSubItem()));
        }
        return array;
    }

    /**
     * Emits one row per tree node in the order getAllNodesInOrder returns. A null BOM gives an
     * empty array, and each node's children decide whether its cost is shown as calculated or
     * actual.
     */
    private JSONArray getBomStructureJSONArray(CtuResourceBundle rb, Bom bom) throws JSONException {
        JSONArray bomitems = new JSONArray();
        if (bom != null) {
            for (TreeNode<BomGraph.BomEdge> node : bom.getBomTreeRoot().getAllNodesInOrder()) {
                BomGraph.BomEdge edge = node.getValue();
                bomitems.put(parseBomEdgeToJson(rb, edge, node.hasChildren()));
            }
        }
        return bomitems;
    }

    /**
     * A row describes the edge's target item. The edge adds its own key and its parent edge's key
     * so the client can rebuild the hierarchy.
     */
    private JSONObject parseBomEdgeToJson(CtuResourceBundle rb, BomGraph.BomEdge edge, boolean hasChild) throws JSONException {
        BomItem item = edge.getTo();
        JSONObject json = parseBomItemToJson(rb, item.getMaterialKey(), item.getSubitemInstanceKey(), item.getSubitemId(), item.getSubitemKey()
                , item.getSubitemNo(), item.getSubitemName(), item.getQuantity(), item.getSubitemUnit(), item.getPricePerUnit(),
                item.getSubitemRevision(), item.getSubitemStatus(), item.getDescription(), item.getNote(), hasChild);

        // A parent edge key of 0 becomes JSON null, which marks rows that hang directly under the
        // BOM root.
        json.put("parentEdgeKey", edge.getParentEdgeKey() == 0 ? JSONObject.NULL : edge.getParentEdgeKey());
        json.put("edgeKey", edge.getBomEdgeKey());
        return json;
    }

    /**
     * Shared row builder for existing edges and new instances. The arguments are positional and
     * several share a type, so callers must keep this exact order.
     */
    private JSONObject parseBomItemToJson(CtuResourceBundle rb, int materialKey, int subitemInstanceKey, String subitemId, int subitemKey, String subitemNo, String subitemName, float quantity,
                                          String subitemUnit, float cost, String subitemRevision, int subitemStatus, String description, String note, boolean hasChild) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("materialKey", materialKey );
        json.put("subitemInstanceKey", subitemInstanceKey);
        json.put("subitemId", subitemId);
        json.put("subitemKey", subitemKey);
        json.put("subitemNo", subitemNo);
        json.put("subitemName", subitemName);
        // The quantity is sent as a two-decimal string, for example 2.5f becomes "2.50" and 1
        // becomes "1.00". The cost is sent as the raw float.
        DecimalFormat floatFormat = new DecimalFormat("0.00");
        json.put("quantity", floatFormat.format(quantity));
        json.put("subitemUnit", subitemUnit);
        json.put("cost", cost);
        // An item with children has its cost labelled as calculated; a leaf's cost is labelled as
        // the actual price.
        if (hasChild) {
            json.put("costBasis", rb.getString("wm.label.bom.material.calculated_type_cal"));
        } else {
            json.put("costBasis", rb.getString("wm.label.bom.material.calculated_type_actual"));
        }
        json.put("subitemRevision", subitemRevision);
        json.put("subitemStatus", getStatusDisplayName(rb, subitemStatus));
        json.put("description", description);
        json.put("note", note);
        return json;
    }

    /**
     * Column descriptors for the material list: sixteen fixed columns, then one per attribute
     * definition in list order. The inSummaryView flag tells the client which columns show by
     * default. JSON errors are wrapped in ServerException.
     */
    public JSONArray getShowFieldJSONArray(CtuResourceBundle rb, List<UdaDef> udaDefs) throws ServerException {
        JSONArray fields = new JSONArray();
        try {
            fields.put(parseFieldAttrToJson("material_id", "materialId", rb.getString("wm.label.material.id"), true, "", FIELD_TYPE_STRING));
            fields.put(parseFieldAttrToJson("material_no", "materialNo", rb.getString("wm.label.material.no"), true, "", FIELD_TYPE_STRING));
            fields.put(parseFieldAttrToJson("material_name", "materialName", rb.getString("wm.label.material.name"), true, "", FIELD_TYPE_STRING));
            fields.put(parseFieldAttrToJson("category_name", "categoryName", rb.getString("wm.label.material.category"), true, "", FIELD_TYPE_STRING));
            fields.put(parseFieldAttrToJson("price_per_unit", "pricePerUnit", rb.getString("wm.label.material.price.per.unit"), true, "", FIELD_TYPE_NUMBER));
            fields.put(parseFieldAttrToJson("unit", "unit", rb.getString("wm.label.material.unit"), false, "", FIELD_TYPE_STRING));
            fields.put(parseFieldAttrToJson("unit_per_package", "unitPerPackage", rb.getString("wm.label.material.unit.per.package"), false, "", FIELD_TYPE_NUMBER));
            fields.put(parseFieldAttrToJson("manufacturer","manufacturer", rb.getString("wm.label.material.manufacturer"), true, "", FIELD_TYPE_STRING));
            fields.put(parseFieldAttrToJson("model", "model", rb.getString("wm.label.material.model"), true, "", FIELD_TYPE_STRING));
            fields.put(parseFieldAttrToJson("status", "status", rb.getString("wm.label.material.status"), true, "", FIELD_TYPE_SELECTS));
            fields.put(parseFieldAttrToJson("revision", "revision", rb.getString("wm.label.material.revision"), true, "", FIELD_TYPE_STRING));
            fields.put(parseFieldAttrToJson("manufacturing_location", "manufacturingLocation", rb.getString("wm.label.material.manufacturing.location"), false, "", FIELD_TYPE_STRING));
            fields.put(parseFieldAttrToJson("basic_quantity", "basicQuantity", rb.getString("wm.label.material.basic.quantity"), false, "", FIELD_TYPE_NUMBER));
            fields.put(parseFieldAttrToJson("note", "note", rb.getString("wm.label.material.note"), false, "", FIELD_TYPE_STRING));
            fields.put(parseFieldAttrToJson("published_at", "publishedAt", rb.getString("wm.label.material.published.at"), true, "", FIELD_TYPE_DATE));
            fields.put(parseFieldAttrToJson("modified_at", "modifiedAt", rb.getString("wm.label.material.modified.at"), false, "", FIELD_TYPE_DATE));
            for (UdaDef udaDef : udaDefs) {
                String selects = "";
                int type = udaDef.getType();
                String fieldType = FIELD_TYPE_STRING;
                // Maps the definition's numeric type code to a client field type: 8, 1 and 11 give
                // number, 3 gives date, 5 gives selects, 6 gives multi, and any other code stays
                // string. Only a selects field carries its selection list here.
                if (type == 8 || type == 1 || type == 11) {
                    fieldType = FIELD_TYPE_NUMBER;
                } else if (type == 3) {
                    fieldType = FIELD_TYPE_DATE;
                } else if (type == 5) {
                    fieldType = FIELD_TYPE_SELECTS;
                    selects = udaDef.getUdaSelections();
                } else if (type == 6) {
                    fieldType = FIELD_TYPE_MULTI_LINE_TEXT;
                }
                // The column key is "uda" plus the reference number, for example refNo 7 gives
                // "uda7". This matches the row keys written by parseMaterialInstancesToJson.
                String fieldName = "uda" + udaDef.getRefNo();
                fields.put(parseFieldAttrToJson(fieldName, fieldName, udaDef.getName(), udaDef.isInSummaryView(), selects, fieldType));
            }
            return fields;
        } catch (JSONException e) {
            throw new ServerException("Fail to make Json", e);
        }
    }

    /**
     * Label/value pairs for the detail or edit form. There are nine fixed fields, then one per
     * attribute definition. A null instance yields "" for every value, which is how the create
     * skeleton is filled.
     */
    public JSONArray getFieldJSONArray(CtuResourceBundle rb, MaterialInstance mi, List<UdaDef> udaDefs) throws ServerException {
        JSONArray fields = new JSONArray();
        try {
            fields.put(parseFieldToJson("model", rb.getString("wm.label.material.model"), mi == null ? "" : mi.getModel(), FIELD_TYPE_STRING));
            fields.put(parseFieldToJson("name_on_invoice", rb.getString("wm.label.material.name.on.invoice"), mi == null ? "" : mi.getNameOnInvoice(), FIELD_TYPE_STRING));
            fields.put(parseFieldToJson("manufacturer", rb.getString("wm.label.material.manufacturer"), mi == null ? "" : mi.getManufacturer(), FIELD_TYPE_STRING));
            fields.put(parseFieldToJson("manufacturing_location", rb.getString("wm.label.material.manufacturing.location"), mi == null ? "" : mi.getManufacturingLocation(), FIELD_TYPE_STRING));
            fields.put(parseFieldToJson("unit", rb.getString("wm.label.material.unit"), mi == null ? "" : mi.getUnit(), FIELD_TYPE_STRING));
            // The price uses the instance's preformatted string, while integer fields go through
            // String.valueOf, so 12 units per package becomes "12".
            fields.put(parseFieldToJson("price_per_unit", rb.getString("wm.label.material.price.per.unit"), mi == null ? "" : mi.getFormattedPricePerUnit(), FIELD_TYPE_NUMBER));
            fields.put(parseFieldToJson("unit_per_package", rb.getString("wm.label.material.unit.per.package"), mi == null ? "" : String.valueOf(mi.getUnitPerPackage()), FIELD_TYPE_NUMBER));
            fields.put(parseFieldToJson("basic_quantity", rb.getString("wm.label.material.basic.quantity"), mi == null ? "" : String.valueOf(mi.getBasicQuantity()), FIELD_TYPE_NUMBER));
            fields.put(parseFieldToJson("note", rb.getString("wm.label.material.note"), mi == null ? "" : mi.getNote(), FIELD_TYPE_MULTI_LINE_TEXT));
            for (UdaDef udaDef : udaDefs) {
                String udaValue = "";
                if (mi != null) {
                    // The raw attribute value is looked up by reference number and passed through
                    // the definition's own formatter, so the display follows each definition.
                    udaValue = udaDef.formatUda(mi.getUdaValue(udaDef.getRefNo()));
                }
                int type = udaDef.getType();
                String fieldType = FIELD_TYPE_STRING;
                if (type == 8 || type == 1 || type == 11) {
                    fieldType = FIELD_TYPE_NUMBER;
                } else if (type == 3) {
                    fieldType = FIELD_TYPE_DATE;
                } else if (type == 5) {
                    // The same type mapping as the column list, but no selection list is attached
                    // to form fields.
                    fieldType = FIELD_TYPE_SELECTS;
                } else if (type == 6) {
                    fieldType = FIELD_TYPE_MULTI_LINE_TEXT;
                }
                String fieldName = "uda" + udaDef.getRefNo();
                fields.put(parseFieldToJson(fieldName, udaDef.getName(), udaValue, fieldType));
            }
            return fields;
        } catch (JSONException e) {
            throw new ServerException("Fail to make Json", e);
        }
    }

    /**
     * Column descriptor: markedName is the form parameter name, and "field" is the key the list
     * rows use for this column's value.
     */
    private JSONObject parseFieldAttrToJson(String markedName, String jsonDataName, String displayName, boolean inSummaryView, String selections, String type) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("markedName", markedName);
        json.put("field", jsonDataName);
        json.put("title", displayName);
        json.put("inSummaryView", inSummaryView);
        json.put("selections", selections);
        json.put("type", type);
        return json;
    }

    /**
     * The second argument is the localized label, even though it is stored under the "fieldName"
     * key; the value goes under "fieldValue".
     */
    private JSONObject parseFieldToJson(String markedName, String fieldName, String fieldValue, String type) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("markedName", markedName);
        json.put("fieldName", fieldName);
        json.put("fieldValue", fieldValue);
        json.put("type", type);
        return json;
    }

    /**
     * One summary object per parent instance, in list order, with the parent's status shown as its
     * localized label.
     */
    private JSONArray getWhereUsedJSONArray(CtuResourceBundle rb, List<MaterialInstance> parents) throws JSONException {
        JSONArray whereUsed = new JSONArray();
        for (MaterialInstance mi : parents) {
            JSONObject json = new JSONObject();
            json.put("materialKey", mi.getMaterialKey());
            json.put("id", mi.getMaterialId());
            json.put("no", mi.getMaterialNo());
            json.put("name", mi.getName());
            json.put("revision", mi.getRevision());
            json.put("status", getStatusDisplayName(rb, mi.getStatus()));
            whereUsed.put(json);
        }
        return whereUsed;
    }

    /**
     * Each log entry gets a minute-precision timestamp, the modifier as "name(id)" and the reason.
     * For example, a modifier named Operator with id op1 is shown as "Operator(op1)".
     */
    private JSONArray getModLogJSONArray(List<MaterialModLog> modLogs) throws JSONException {
        JSONArray logs = new JSONArray();
        for (MaterialModLog ml : modLogs) {
            JSONObject json = new JSONObject();
            json.put("modifiedAt", DateFormatUtils.format(ml.getModifiedAt(), "yyyy-MM-dd HH:mm"));
            json.put("modifiedBy", MessageFormat.format("{0}({1})", ml.getNameOfModifier(), ml.getIdOfModifier()));
            json.put("reason", ml.getReason());
            logs.put(json);
        }
        return logs;
    }

    /**
     * One entry per instance in list order. Only the current instance has its status label
     * appended to the revision, giving revision text followed by the label in parentheses.
     */
    private JSONArray getRevisionJSONArray(CtuResourceBundle rb, List<MaterialInstance> instances) throws JSONException {
        JSONArray revisions = new JSONArray();
        for (MaterialInstance mi : instances) {
            JSONObject json = new JSONObject();
            StringBuilder revision = new StringBuilder();
            revision.append(mi.getRevision());
            //add status name after the revision
            if (mi.isCurrent()) {
                revision.append("(");
                revision.append(getStatusDisplayName(rb, mi.getStatus()));
                revision.append(")");
            }
            json.put("materialNo", mi.getMaterialNo());
            json.put("revision", revision.toString());
            json.put("instanceKey", mi.getMaterialInstanceKey());
            // An unpublished revision omits publishedAt, while publishedDesc is always put.
            if (mi.getPublishedAt() != null) {
                json.put("publishedAt", DateFormatUtils.format(mi.getPublishedAt(), "yyyy-MM-dd HH:mm"));
            }
            json.put("publishedDesc", mi.getPublishedDesc());
            revisions.put(json);
        }
        return revisions;
    }

    /**
     * Maps status codes 0 to 3 to localized labels: pending change, published, invalid and
     * disabled. Any other code gives an empty string, so an unknown status renders blank instead
     * of failing.
     */
    public static String getStatusDisplayName(CtuResourceBundle rb, int status) {
        if (status == 0) {
            return rb.getString("wm.label.material.status.pending.change");
        } else if (status == 1) {
            return rb.getString("wm.label.material.status.published");
        } else if (status == 2) {
            return rb.getString("wm.label.material.status.invalid");
        }else if(status == 3) {
            return rb.getString("wm.label.material.status.disabled");
        } else {
            return "";
        }
    }

	/**
	 * Builds one row per instance for the material list. Its keys match the "field" names produced
	 * by getShowFieldJSONArray, plus materialKey and instanceKey for navigation. JSON errors are
	 * wrapped in ServerException.
	 */
	public JSONArray parseMaterialInstancesToJson(CtuResourceBundle rb, List<MaterialInstance> instances, List<UdaDef> udaDefs) throws ServerException {
		JSONArray array = new JSONArray();
		try {
			for(MaterialInstance instance : instances) {
				JSONObject json = new JSONObject();
				json.put("materialKey", instance.getMaterialKey());
				json.put("instanceKey", instance.getMaterialInstanceKey());
				json.put("materialId", instance.getMaterialId());
				json.put("materialNo", instance.getMaterialNo());
				json.put("materialName", instance.getName());
				json.put("categoryName", instance.getCategoryName());
				json.put("pricePerUnit", instance.getFormattedPricePerUnit());
				json.put("manufacturer", instance.getManufacturer());
				json.put("model", instance.getModel());
				json.put("status", getStatusDisplayName(rb, instance.getStatus()));
				json.put("revision", instance.getRevision());
				// Unlike the detail view, a missing publish time is sent as "" so every row
				// carries the key.
				String publishedAt = "";
				if (instance.getPublishedAt() != null) {
					publishedAt = DateFormatUtils.format(instance.getPublishedAt(), "yyyy-MM-dd HH:mm");
	            }
				json.put("publishedAt", publishedAt);
				for(UdaDef udaDef : udaDefs) {
					int refNo = udaDef.getRefNo();
					// Attribute values are keyed "uda" plus the reference number and formatted by
					// their definition, one key per definition passed in.
					json.put("uda"+refNo, udaDef.formatUda(instance.getUdaValue(refNo)));
				}
				array.put(json);
			}
			return array;
		} catch (JSONException e) {
			throw new ServerException("Fail to make Json", e);
		}
	}
}
