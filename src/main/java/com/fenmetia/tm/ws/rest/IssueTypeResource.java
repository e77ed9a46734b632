/*
 * Serves issue-type metadata to clients as JSON. It covers attribute lists for sorting and
 * grouping issue lists, attribute definitions with per-user permission flags, states, priorities
 * and processes, print templates and PDF previews, project menu groups and issue-type groups, and
 * the field mappings used to auto-fill related issues. Most endpoints resolve the company and user
 * through the injected services, then read the company's MarsModule for the issue type's bia
 * (system) and uda (user-defined) attribute definitions, and convert them to JSON strings. Names
 * come out localized only when the user's resource bundle is set on the shared MarsBia before any
 * getBiaName call. getAttributeOrderV2 is a common template: the create, update and view endpoints
 * plug permission callbacks into it. Many endpoints catch every exception, log it and return an
 * empty or partly filled JSON value instead of an error status.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.CommonAttributeDef;
import com.fenmetia.tm.data.CommonAttributeDefMini;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssuePriority;
import com.fenmetia.tm.data.IssueProcess;
import com.fenmetia.tm.data.IssueStateDef;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.IssueTypeGroup;
import com.fenmetia.tm.data.IssueTypeMenuGroup;
import com.fenmetia.tm.data.MarsAttribute;
import com.fenmetia.tm.data.MarsBia;
import com.fenmetia.tm.data.MarsBiaDef;
import com.fenmetia.tm.data.MarsBiaTitle;
import com.fenmetia.tm.data.MarsIssueAuthorizer;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsReportHandler;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.ProjIssueType;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserMiniBean;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.WorkSheetIssueAuthorizer;
import com.fenmetia.tm.data.dao.TaskDao;
import com.fenmetia.tm.server.AsposeLibraryIF;
import com.fenmetia.tm.server.ChromePdfPrinter;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DomainIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.MasterDataIF;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TriggerIF;
import com.fenmetia.tm.server.UdaIF;
import com.fenmetia.tm.server.UdaMultiLayerSelectHelper;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.WorkSheetIF;
import com.fenmetia.tm.server.marsAttributePermission.MarsAttributePermissionHelper;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.lang.Nullable;

/**
 * A single instance handles every request, and Spring injects its collaborators by type. Every
 * instance field is therefore an injected service or a static table, and no request data is stored
 * on the object between calls.
 */
@Singleton
@Path("/")
@Produces(MediaType.APPLICATION_JSON)
@Configurable(autowire=Autowire.BY_TYPE)
public class IssueTypeResource {
    private static final Logger logger = LoggerFactory.getLogger(IssueTypeResource.class);

    /**
     * This second MarsIF reference is used only by generatePdf, for the preview HTML and the
     * orientation lookup. Every other method goes through marsIF.
     */
    @Autowired
    private MarsIF _marsIF = null;
    
    /**
     * One shared Jackson mapper serializes the lists of maps and groups returned by the project
     * menu-group and group endpoints. getIssueType builds its own mapper instead.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * Maps each bia refNo that may be auto-filled on a related issue to the bia refNos of the
     * current issue that may feed it. Only these nine keys get canAutoFill=true for bias in
     * getAttributeJSON. Because Map.of builds an immutable map, a duplicate key fails during class
     * initialisation.
     */
    private static final Map<Integer, Set<Integer>> VALID_BIA_AUTO_FILLED_REFS;
    /**
     * Shares the nine keys of VALID_BIA_AUTO_FILLED_REFS, but each key maps to the uda types that
     * may feed that bia. For example, target bia 6005 accepts only udas of type 5.
     */
    private static final Map<Integer, Set<Integer>> VALID_BIA_AUTO_FILLED_TYPES;
    /**
     * Maps a target uda type to the uda types allowed as its source, read by getAttributeJSON. For
     * example, a type 8 target accepts types 1, 11 and 8, but a type 1 target accepts only type 1.
     * Uda types that are not keys here are reported with canAutoFill=false.
     */
    private static final Map<Integer, Set<Integer>> VALID_UDA_AUTO_FILLED_TYPES;
    /**
     * Maps a target uda type to the bia refNos allowed as its source. Only types 2, 6, 5, 3 and 4
     * appear here. For any other target type, get returns null, and the filter in getAttributeJSON
     * then rejects every bia source.
     */
    private static final Map<Integer, Set<Integer>> VALID_UDA_AUTO_FILLED_REFS;

    static {
        // Keys in the same set point at the same source set. For example, 6000, 6015 and 6013 can
        // each be filled from any of the three. refNo 6007 appears only as a source and never as a
        // key, so it can feed 6003 or 6004 but is never offered as a target.
        VALID_BIA_AUTO_FILLED_REFS = Map.of(
            6000, Set.of(6000, 6015, 6013),
            6015, Set.of(6000, 6015, 6013),
            6013, Set.of(6000, 6015, 6013),
            6005, Set.of(6005),
            6010, Set.of(6010, 6011, 6012),
            6011, Set.of(6010, 6011, 6012),
            6012, Set.of(6010, 6011, 6012),
            6003, Set.of(6003, 6004, 6007),
            6004, Set.of(6003, 6004, 6007)
        );

        // A target bia is fed by udas whose types mirror VALID_UDA_AUTO_FILLED_REFS. For example,
        // bia 6010 takes uda type 3, and a type 3 uda in turn accepts bias 6010, 6011 and 6012.
        VALID_BIA_AUTO_FILLED_TYPES = Map.of(
            6000, Set.of(2, 6),
            6015, Set.of(2, 6),
            6013, Set.of(2, 6),
            6005, Set.of(5),
            6010, Set.of(3),
            6011, Set.of(3),
            6012, Set.of(3),
            6003, Set.of(4),
            6004, Set.of(4)
        );

        // Map.ofEntries is used because this table has twelve pairs, which is more than the ten
        // key-value pairs the Map.of overloads accept.
        VALID_UDA_AUTO_FILLED_TYPES = Map.ofEntries(
            Map.entry(1, Set.of(1)),
            Map.entry(11, Set.of(1, 11)),
            Map.entry(8, Set.of(1, 11, 8)),

            Map.entry(2, Set.of(2)),
            Map.entry(6, Set.of(2,6)),
            Map.entry(5, Set.of(5)),

            Map.entry(3, Set.of(3)),
            Map.entry(4, Set.of(4)),
            Map.entry(12, Set.of(12)),

            Map.entry(9, Set.of(9)),
            Map.entry(14, Set.of(14)),
            Map.entry(17, Set.of(17))
        );

        // These sets match the bia groups in VALID_BIA_AUTO_FILLED_REFS. Types 2 and 6 line up
        // with the 6000/6015/6013 group, 5 with 6005, 3 with 6010/6011/6012, and 4 with
        // 6003/6004/6007.
        VALID_UDA_AUTO_FILLED_REFS = Map.of(
            2, Set.of(6000, 6015, 6013),
            6, Set.of(6000, 6015, 6013),
            5, Set.of(6005),
            3, Set.of(6010, 6011, 6012),
            4, Set.of(6003, 6004, 6007)
        );
    }
    
    /**
     * The main MarsIF service. Almost every endpoint uses it to load issue types, MarsModule
     * attribute definitions, states, processes and print settings.
     */
    @Autowired
    private MarsIF marsIF;
    @Autowired
    protected CompanyIF companyIF;
    @Autowired
    protected UserIF userIF;
    @Autowired
    private ProjectIF projectIF;
    @Autowired
    private DomainIF domainIF;
    @Autowired
    private Application app;
    @Autowired
    private UdaIF udaIF;
    @Autowired
    private ResourceIF resourceIF;
    @Autowired
    private TaskFlowIF taskFlowIF;
    @Autowired
    private ObjIF objIF;
    @Autowired
    private WorkSheetIF workSheetIF;
    @Autowired
    private TaskDao taskDao;
    @Autowired
    private MasterDataIF masterDataIF;
    @Autowired
    private TriggerIF triggerIF;
    @Autowired
    private AsposeLibraryIF asposeLibraryIF;
    /**
     * 获得能在issue list上设置排序的属性列表
     * 其中，只会获取在详情列表中的显示的属性
     * @param issueTypeKey
     * @param companyKey
     * @param userKey
     * @param currentOrderItem
     * @param currentSortOption
     * @return
     * @throws ServerException
     * @throws JSONException
     */
    @GET
    @Path("/get_mars_attribute_list_for_order_list")
    public String getMarsAttributeListForOrderList(
            @QueryParam("issueTypeKey") int issueTypeKey,
            @QueryParam("companyKey") int companyKey,
            @QueryParam("userKey") int userKey,
            @QueryParam("currentOrderItem") String currentOrderItem, 
            @QueryParam("currentSortOption") String currentSortOption) throws ServerException, JSONException {
        // 总公司company
        Company company = companyIF.findCompany(companyKey);
        // 获取当前的使用者
        User user = userIF.getUserByUserKey(company, userKey);
        // The user's resource bundle is set on MarsBia below, so that bia field names come out in
        // the user's language.
        CtuResourceBundle RB = user.getResourceBundle();
        marsIF.getIssueType(issueTypeKey);
        MarsModule marsModule = marsIF.getMarsModule(company);
        // The raw list holds CommonAttributeDef entries of both categories. Each entry is cast to
        // MarsBiaDef or MarsUdaDef according to getCategory. Entries whose category is neither 1
        // nor 3 are silently skipped.
        List issueTypeList = marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey).getAllAttributeOrder();
        List<CommonAttributeDefMini> marsAttributeListForOrder = new ArrayList<CommonAttributeDefMini>();
        Iterator issueTypeListIterator = issueTypeList.iterator();
        while(issueTypeListIterator.hasNext()) {
            CommonAttributeDef cadUnit = (CommonAttributeDef)issueTypeListIterator.next();
            // 防止签名型uda出现在选项中
            if(cadUnit.getType() == 14) {
                continue;
            }
            int fieldCategory = cadUnit.getCategory();
            if(fieldCategory == 1) { // 是bia
                // The same MarsAttribute is fetched again for every bia entry. The bundle must be
                // set on its MarsBia before getBiaName, otherwise the name is not resolved through
                // RB.
                MarsAttribute marsAttribute = marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey);
                MarsBia marsBiaField = marsAttribute.getMarsBia();
                marsBiaField.setResourceBundle(RB);
                String fieldName = marsBiaField.getBiaName(issueTypeKey, cadUnit.getRefNo());
                MarsBiaDef marsBiaDef = (MarsBiaDef)cadUnit;
                // For bias the detail-view flag is already a string. The uda branch turns its
                // boolean into "Y"/"N", so both categories reach judgmentTargetMarsAttributeOrder
                // in the same form.
                String isInDetail = marsBiaDef.getBiaIsInDetailView();
                int biaFieldType = marsBiaDef.getBiaType();
                // Only attributes that pass the sort filter become CommonAttributeDefMini beans.
                // Their getSelectValue is what the client's currentOrderItem is compared against
                // further down.
                boolean isTargetMarsAttribute = this.judgmentTargetMarsAttributeOrder("bia", cadUnit.getRefNo(), biaFieldType, isInDetail);
                if(isTargetMarsAttribute) {
                    CommonAttributeDefMini unitBean = new CommonAttributeDefMini();
                    unitBean.setCategoryType("bia");
                    unitBean.setIsInDetail(isInDetail);
                    unitBean.setFieldName(fieldName);
                    unitBean.setFieldType(biaFieldType);
                    unitBean.setSeqNo(cadUnit.getSeqNo());
                    unitBean.setRefNo(cadUnit.getRefNo());
                    unitBean.setUdaSet(cadUnit.getUdaSet());
                    marsAttributeListForOrder.add(unitBean);
                }
            } else if(fieldCategory == 3) { // 是uda
                MarsUdaDef marsUdaDef = (MarsUdaDef)cadUnit;
                String fieldName = marsUdaDef.getUdaName();
                String isInDetail = "";
                // Converts the uda's boolean detail-view flag into the "Y"/"N" string that the
                // filter compares with "Y".
                if(marsUdaDef.isInDetailView()) {
                    isInDetail = "Y";
                } else {
                    isInDetail = "N";
                }
                int udaFieldType = marsUdaDef.getUdaType();
                boolean isTargetMarsAttribute = this.judgmentTargetMarsAttributeOrder("uda", cadUnit.getRefNo(), udaFieldType, isInDetail);
                if(isTargetMarsAttribute) {
                    CommonAttributeDefMini unitBean = new CommonAttributeDefMini();
                    unitBean.setCategoryType("uda");
                    unitBean.setFieldName(fieldName);
                    unitBean.setFieldType(udaFieldType);
                    unitBean.setIsInDetail(isInDetail);
                    unitBean.setSeqNo(cadUnit.getSeqNo());
                    unitBean.setRefNo(cadUnit.getRefNo());
                    unitBean.setUdaSet(cadUnit.getUdaSet());
                    marsAttributeListForOrder.add(unitBean);
                }
            }                    
        } // End while
        issueTypeListIterator = null;
        // The item is treated as deleted unless some surviving bean's select value equals the
        // client's current sort item. An item that is filtered out, for example because it left
        // the detail view, counts as deleted too.
        boolean itemHasDelete = true;
        int len = marsAttributeListForOrder.size();
        for(int i=0; i<len; i++) {
            if(currentOrderItem.equals(marsAttributeListForOrder.get(i).getSelectValue())) {
                itemHasDelete = false;
                break;
            }
        }
        if(true  == itemHasDelete) {
            // Falls back to the select value of bia 6006 and resets the direction to ascending.
            // The filter always accepts 6006, so this finds it whenever the issue type has that
            // bia, and otherwise yields "".
            currentOrderItem = this.findSelectValueByBiaRefNo(marsAttributeListForOrder, 6006);
            currentSortOption = "asc";
        }
        // 对要显示的列表进行排序
        Collections.sort(marsAttributeListForOrder, new Comparator<CommonAttributeDefMini>() {
            public int compare(CommonAttributeDefMini o1, CommonAttributeDefMini o2) {
                return o1.getSeqNo() - o2.getSeqNo();
            }
        }); 
        // JSONObject turns the bean list into a JSON array of objects built from the beans'
        // getters, so the client receives every getter value, including the select value.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("currentOrderItem", currentOrderItem);
        jsonObject.put("currentSortOption", currentSortOption);
        jsonObject.put("marsAttributeList", marsAttributeListForOrder);
        return jsonObject.toString();
    }
    /**
     * 判断当前的bia或者uda是否要显示
     * @param categoryType: bia或者uda
     * @param refNo: bia或者uda的refNo
     * @param fieldType: bia或者uda的类型
     * @param isInDetail
     * @return
     */
    private boolean judgmentTargetMarsAttributeOrder(String categoryType, int refNo, int fieldType, String isInDetail) {
        // Decides whether an attribute may be offered as a sort key. Bias are chosen by refNo and
        // udas by field type. In both cases the attribute must normally be in the detail view.
        if("bia".equals(categoryType)) { // 是bia
            /**
             * 获取指定refNo的bia
             */
            Set biaKeyList = new HashSet<Integer>(16);
            // A new set is built on every call. The bias listed here qualify only when isInDetail
            // is "Y".
            biaKeyList.add(Integer.valueOf(6027));
            biaKeyList.add(Integer.valueOf(6000));
            biaKeyList.add(Integer.valueOf(6006));
            biaKeyList.add(Integer.valueOf(6010));
            biaKeyList.add(Integer.valueOf(6011));
            biaKeyList.add(Integer.valueOf(6031));
            /**
             * refNo 6006 的bia总是要显示
             */
            if(refNo == 6006) {
                // refNo 6006 is accepted before isInDetail is looked at. Example: 6006 with "N"
                // gives true, 6000 with "N" gives false, 6000 with "Y" gives true, and 6002 with
                // "Y" gives false.
                return true;
            } else if("Y".equals(isInDetail) && biaKeyList.contains(Integer.valueOf(refNo))) {
                return true;
            } else {
                return false;
            }
        } else if("uda".equals(categoryType)) { // 是uda
            /**
             * 获取指定类型的uda
             */
            Set udaKeyList = new HashSet<Integer>(16);
            // Udas are filtered by field type, not refNo. Only types 1, 2, 3, 6, 8 and 11 can be
            // sorted on. Example: type 8 with "Y" gives true, type 5 with "Y" gives false.
            udaKeyList.add(Integer.valueOf(1));
            udaKeyList.add(Integer.valueOf(2));
            udaKeyList.add(Integer.valueOf(3));
            udaKeyList.add(Integer.valueOf(8));
            udaKeyList.add(Integer.valueOf(11));
            udaKeyList.add(Integer.valueOf(6));
            if("Y".equals(isInDetail) && udaKeyList.contains(Integer.valueOf(fieldType))) {
                return true;
            } else {
                return false;
            }
        }
        // Reached only for a category string other than "bia" or "uda". Both callers pass only
        // those two literals.
        throw new RuntimeException("program should not execute here");
    } 
    /**
     * 获得能在issue list上设置分组的属性列表
     * @param issueTypeKey
     * @return
     * @throws ServerException
     * @throws JSONException
     */
    @GET
    @Path("/get_mars_attribute_list_for_app_view_list")
    public String getMarsAttributeListForAppViewList(
            @QueryParam("issueTypeKey") int issueTypeKey,
            @QueryParam("companyKey") int companyKey,
            @QueryParam("userKey") int userKey,
            @QueryParam("currentAppItem1") String currentAppItem1, 
            @QueryParam("currentAppItem2") String currentAppItem2, 
            @QueryParam("currentAppItem3") String currentAppItem3) throws ServerException, JSONException {
        // 总公司company
        Company company = companyIF.findCompany(companyKey);
        // 获取当前的使用者
        User user = userIF.getUserByUserKey(company, userKey);
        // Apart from the filter it calls and the result keys, this method follows the same steps
        // as getMarsAttributeListForOrderList.
        CtuResourceBundle RB = user.getResourceBundle();
        marsIF.getIssueType(issueTypeKey);
        MarsModule marsModule = marsIF.getMarsModule(company);
        List issueTypeList = marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey).getAllAttributeOrder();
        Iterator issueTypeListIterator = issueTypeList.iterator();
        List<CommonAttributeDefMini> marsAttributeListForApp = new ArrayList<CommonAttributeDefMini>();
        issueTypeListIterator = issueTypeList.iterator();
        while(issueTypeListIterator.hasNext()) {
            CommonAttributeDef cadUnit = (CommonAttributeDef)issueTypeListIterator.next();
            // 防止签名型uda出现在选项中
            if(cadUnit.getType() == 14) {
                continue;
            }
            int fieldCategory = cadUnit.getCategory();
            if(fieldCategory == 1) { // 是bia
                MarsAttribute marsAttribute = marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey);
                MarsBia marsBiaField = marsAttribute.getMarsBia();
                // 设置国际化
                marsBiaField.setResourceBundle(RB);
                String fieldName = marsBiaField.getBiaName(issueTypeKey, cadUnit.getRefNo());
                MarsBiaDef marsBiaDef = (MarsBiaDef)cadUnit;
                String isInDetail = marsBiaDef.getBiaIsInDetailView();
                int biaFieldType = marsBiaDef.getBiaType();
                // Grouping uses a different filter from sorting. It shows a blacklist of bias and
                // every uda in the detail view, where sorting uses a whitelist.
                boolean isTargetMarsAttribute = this.judgmentTargetMarsAttributeAppList("bia", cadUnit.getRefNo(), biaFieldType, isInDetail);
                if(true == isTargetMarsAttribute) {
                    CommonAttributeDefMini unitBean = new CommonAttributeDefMini();
                    // categoryType值uda:用户自定义属性
                    // categoryType值bia:系统默认属性
                    unitBean.setCategoryType("bia");
                    unitBean.setFieldName(fieldName);
                    unitBean.setFieldType(biaFieldType);
                    unitBean.setSeqNo(cadUnit.getSeqNo());
                    unitBean.setIsInDetail(isInDetail);
                    unitBean.setRefNo(cadUnit.getRefNo());
                    unitBean.setUdaSet(cadUnit.getUdaSet());
                    marsAttributeListForApp.add(unitBean);
                }
            } else if(fieldCategory == 3) { // 是uda
                MarsUdaDef marsUdaDef = (MarsUdaDef)cadUnit;
                String fieldName = marsUdaDef.getUdaName();
                String isInDetail = "";
                if(marsUdaDef.isInDetailView()) {
                    isInDetail = "Y";
                } else {
                    isInDetail = "N";
                }
                int udaFieldType = marsUdaDef.getUdaType();
                boolean isTargetMarsAttribute = this.judgmentTargetMarsAttributeAppList("uda", cadUnit.getRefNo(), udaFieldType, isInDetail);
                if(true == isTargetMarsAttribute) {
                    CommonAttributeDefMini unitBean = new CommonAttributeDefMini();
                    // categoryType值uda:用户自定义属性
                    // categoryType值bia:系统默认属性
                    unitBean.setCategoryType("uda");
                    unitBean.setFieldName(fieldName);
                    unitBean.setFieldType(udaFieldType);
                    unitBean.setSeqNo(cadUnit.getSeqNo());
                    unitBean.setIsInDetail(isInDetail);
                    unitBean.setRefNo(cadUnit.getRefNo());
                    unitBean.setUdaSet(cadUnit.getUdaSet());
                    marsAttributeListForApp.add(unitBean);
                }
            }                    
        } // End while
        issueTypeListIterator = null;
        // The list is sorted before the three stored items are checked. checkCurrentAppItem's
        // fallback still picks bia 6000 by refNo, not by position.
        Collections.sort(marsAttributeListForApp, new Comparator<CommonAttributeDefMini>() {
            public int compare(CommonAttributeDefMini o1,CommonAttributeDefMini o2) {
                return o1.getSeqNo() - o2.getSeqNo();
            }
        });
        
        // Each of the three grouping slots is checked on its own, so a deleted item in one slot
        // does not affect the others. A blank slot stays blank.
        currentAppItem1 = this.checkCurrentAppItem(currentAppItem1, marsAttributeListForApp);
        currentAppItem2 = this.checkCurrentAppItem(currentAppItem2, marsAttributeListForApp);
        currentAppItem3 = this.checkCurrentAppItem(currentAppItem3, marsAttributeListForApp);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("currentAppItem1", currentAppItem1);
        jsonObject.put("currentAppItem2", currentAppItem2);
        jsonObject.put("currentAppItem3", currentAppItem3);
        jsonObject.put("marsAttributeListForApp", marsAttributeListForApp);
        return jsonObject.toString();
    }
    /**
     * 根据biaRefNo获取bia的内容
     * @param list
     * @param biaRefNo
     * @return
     */
    private String findSelectValueByBiaRefNo(List<CommonAttributeDefMini> list, int biaRefNo) {
        // Linear scan that returns the select value of the first bia bean with the given refNo. A
        // uda bean with the same refNo is ignored, and "" comes back when nothing matches.
        int len = list.size();
        for(int i=0; i<len; i++) {
            CommonAttributeDefMini unitBean = list.get(i);
            if("bia".equals(unitBean.getCategoryType()) && unitBean.getRefNo() == biaRefNo) {
                return unitBean.getSelectValue();
            }
        }
        return "";
    }
    /**
     * 检测当前App属性是否已经删除
     * @param currentAppItem
     * @param compareList
     * @return
     */
    private String checkCurrentAppItem(String currentAppItem, List<CommonAttributeDefMini> compareList) {
        // A blank or whitespace-only item means no grouping was chosen. It is returned untouched,
        // not trimmed, and is never replaced by the fallback.
        if(currentAppItem.trim().length() == 0) {
            return currentAppItem;
        }
        boolean itemHasDelete = true;
        int len = compareList.size();
        for(int i=0; i<len; i++) {
            if(currentAppItem.equals(compareList.get(i).getSelectValue())) {
                itemHasDelete = false;
                break;
            }
        }
        // An item no longer in the list is replaced by bia 6000's select value. If the issue type
        // lacks that bia, the slot becomes "".
        if(true  == itemHasDelete) {
            currentAppItem = this.findSelectValueByBiaRefNo(compareList, 6000);
        }
        return currentAppItem;
    }
    /**
     * 判断当前的bia或者uda是否要显示
     * @param categoryType
     * @param refNo
     * @param isInDetail
     */
    @SuppressWarnings("unchecked")
    private boolean judgmentTargetMarsAttributeAppList(String categoryType, int refNo, int fieldType, String isInDetail) {
        // The blacklist is checked first. Bias 6002, 6008, 6009, 6025, 6016, 6017 and 6014 are
        // rejected even when they are in the detail view.
        if("bia".equals(categoryType)) { // 是bia
            Set biaKeyList = new HashSet<Integer>(16);
            biaKeyList.add(Integer.valueOf(6002));
            biaKeyList.add(Integer.valueOf(6008));
            biaKeyList.add(Integer.valueOf(6009));
            biaKeyList.add(Integer.valueOf(6025));
            biaKeyList.add(Integer.valueOf(6016));
            biaKeyList.add(Integer.valueOf(6017));
            biaKeyList.add(Integer.valueOf(6014));
            if(true == biaKeyList.contains(Integer.valueOf(refNo))) {
                return false;
            } 
            // Bia 6000 is always accepted whatever its detail flag, which makes it a usable
            // fallback in checkCurrentAppItem. Any other bia qualifies only with "Y". Example:
            // 6005 with "N" gives false, 6005 with "Y" gives true.
            if(refNo == 6000) {
                return true;
            } else {
                return ("Y".equals(isInDetail));
            }
        } else if("uda".equals(categoryType)) {
            // Every uda type qualifies for grouping when it is in the detail view. Signature udas
            // were already skipped by the caller before this point.
            return ("Y".equals(isInDetail));
        } else {
            throw new RuntimeException("program should not execute here");
        }
    } 
    /**
     * 获取UdaDef 列表
     * @param companyKey
     * @param issueTypeKey
     * @return
     * @throws ServerException
     */
    @GET
    @Path("/IssueType/uda/{company_key: [0-9]+}/{issue_type_key: [0-9]+}")
    public List<MarsUdaDef> getIssueTypeUdas(@PathParam("company_key") int companyKey,
                                       @PathParam("issue_type_key") int issueTypeKey) throws ServerException {
        // Needs no user. The MarsUdaDef objects are returned as they are, in uda order, for the
        // JAX-RS JSON provider to serialize, with no detail-view filtering and no localization.
        Company company = companyIF.findCompany(companyKey);
        MarsModule marsModule = marsIF.getMarsModule(company);
        return marsModule.getMarsUda().getAllUdaOrder(issueTypeKey);
    }

    /**
     * Builds the client description of one bia. fieldName comes from MarsBia.getBiaName, so
     * callers must set the resource bundle on marsBia first, as getAttributesOrder and
     * getAttributeOrderV2 do.
     */
    public JSONObject serializeMarsBia(IssueType issueType, MarsBia marsBia, MarsBiaDef marsBiaDef, CtuResourceBundle rb) {
        JSONObject bia = new JSONObject();
        bia.put("categoryType", "bia");
        bia.put("inDetail", marsBiaDef.isInDetailView());
        bia.put("inSummary", marsBiaDef.isInSummaryView());
        bia.put("required", marsBiaDef.isRequired());
        // Names are looked up by issue type key plus refNo, so the same refNo can be labelled
        // differently per issue type.
        bia.put("fieldName", marsBia.getBiaName(issueType.getIssueTypeKey(), marsBiaDef.getRefNo()));
        bia.put("fieldType", marsBiaDef.getBiaType());
        bia.put("seqNo", marsBiaDef.getSeqNo());
        bia.put("refNo", marsBiaDef.getRefNo());
        bia.put("hint", marsBiaDef.getBiaDescription());

        // For refNo 6018 the label depends on the issue type's processing mode: the process-flow
        // label in process mode, the states label in status mode. In any other mode the name from
        // getBiaName stays.
        if (marsBiaDef.getRefNo() == 6018) {
            if (issueType.isIssueProcessingModeProcess())
                bia.put("fieldName", rb.getString("wm.label.process_flow_state"));
            else if (issueType.isIssueProcessingModeStatus())
                bia.put("fieldName", rb.getString("wm.label.states"));
        }
        // Whatever getBiaType reports, bia 6027 goes out to the client as fieldType 2.
        if (marsBiaDef.getRefNo() == 6027) {
            // Override type
            bia.put("fieldType", 2);
        }
        return bia;
    }

    /**
     * Builds the client description of one uda. Extra keys depend on the uda type, and the
     * branches are tested in order, so a uda matching an earlier branch never reaches the
     * calculation branch.
     */
    public JSONObject serializeMarsUda(MarsUdaDef marsUdaDef, CtuResourceBundle rb) {
        JSONObject uda = new JSONObject();
        uda.put("categoryType", "uda");
        uda.put("inDetail", marsUdaDef.isInDetailView());
        uda.put("inSummary", marsUdaDef.isInSummaryView());

        uda.put("required", marsUdaDef.isRequired());
        uda.put("fieldName", marsUdaDef.getUdaName());
        uda.put("fieldType", marsUdaDef.getUdaType());
        uda.put("seqNo", marsUdaDef.getSeqNo());
        uda.put("refNo", marsUdaDef.getRefNo());
        // The hint is resolved through the given bundle, unlike the bia hint, which is the raw
        // description.
        uda.put("hint", marsUdaDef.getRawDisplayDescription(rb));
        // Types 1, 11, 8 and 3 take their limits from attr1 (max) and attr2 (min). Each key is
        // written only when its attribute is non-empty, so an unset limit is absent from the JSON
        // rather than "".
        if (marsUdaDef.getType() == 1 || marsUdaDef.getType() == 11 ||
            marsUdaDef.getType() == 8 || marsUdaDef.getType() == 3) {
            if (marsUdaDef.getUdaAttr1().length() > 0)
                uda.put("max", marsUdaDef.getUdaAttr1());
            if (marsUdaDef.getUdaAttr2().length() > 0)
                uda.put("min", marsUdaDef.getUdaAttr2());
            // Type 8 also gets number formatting. When attr5 (decimal places) is non-empty, the
            // separator (attr7) and negative colour (attr8) are written as well, even if those two
            // are empty.
            if (marsUdaDef.getType() == 8) {
                if (marsUdaDef.getUdaAttr5().length() > 0) {
                    uda.put("decimal", marsUdaDef.getUdaAttr5());
                    uda.put("displaySeparator", marsUdaDef.getUdaAttr7());
                    uda.put("negDisplayColor", marsUdaDef.getUdaAttr8());
                }
            }
        } else if (marsUdaDef.getType() == 5 || marsUdaDef.getType() == 4) {
            // Both type 5 and type 4 report whether multiple selection is allowed. Only type 5
            // also carries its option list and the default selection index.
            uda.put("multiple", marsUdaDef.allowMultipleSelection());
            if (marsUdaDef.getType() == 5) {
                uda.put("selection", marsUdaDef.getSelectionArray());
                uda.put("defaultSelection", marsUdaDef.getUdaDefaultSelectionIndex());
            }
        } else if (marsUdaDef.getType() == 9) {
            // openTab is the negation of the same-window flag. A uda that opens its URL in the
            // same window therefore gets openTab=false.
            uda.put("openTab", !marsUdaDef.opensUrlInTheSameWindow());
        } else if (marsUdaDef.getType() == 17){
            // Type 17 gets a new helper on every call. The selection tree comes from UdaIF, the
            // depth list is parsed from attr4, and showItemId is true only for an exact "Y" in
            // attr5.
            UdaMultiLayerSelectHelper udaMultiLayerSelectHelper = new UdaMultiLayerSelectHelper();
            uda.put("multiLayerSelection", udaIF.getMultiLayerSelectionFromMarsUdaDef(marsUdaDef));
            uda.put("depthList", udaMultiLayerSelectHelper.getDepthListToJson(marsUdaDef.getUdaAttr4()));
            uda.put("showItemId", "Y".equals(marsUdaDef.getUdaAttr5()));
            // Here multiple is read from the raw string flag case-insensitively, while types 4 and
            // 5 use allowMultipleSelection.
            uda.put("multiple", marsUdaDef.getUdaAllowMultipleSelection().equalsIgnoreCase("Y"));
        } else if (marsUdaDef.getType() == 18) {
            // The setting text is parsed as JSON. If it is not valid, JSONException escapes this
            // method, and the callers' catch blocks then stop serializing the remaining
            // attributes.
            uda.put("udaSetting", new JSONObject(marsUdaDef.getUdaSetting()));
        } else if (marsUdaDef.isCalculationUDA()) {
            // For calculation udas the attribute slots have different roles than for type 8. attr1
            // and attr2 are the two operand refs, attr5 is the operation and attr4 is the decimal
            // count. attr7 and attr8 keep their formatting roles.
            uda.put("CalculationUdaRef1", marsUdaDef.getUdaAttr1());
            uda.put("CalculationUdaRef2", marsUdaDef.getUdaAttr2());
            uda.put("CalculationOperation", marsUdaDef.getUdaAttr5());
            uda.put("decimal", marsUdaDef.getUdaAttr4());
            uda.put("displaySeparator", marsUdaDef.getUdaAttr7());
            uda.put("negDisplayColor", marsUdaDef.getUdaAttr8());
        }
        return uda;
    }

    @GET
    @Path("/IssueType/reportbiatitles/{company_key: [0-9]+}/{user_key: [0-9]+}")
    public String getReportBiaTitles(@PathParam("company_key") int companyKey,
                                     @PathParam("user_key") int userKey,
                                     @QueryParam("issue_type_key") int issueTypeKey) {
        // Result maps each report bia refNo, as a string, to its configured name. userKey is not
        // read, and no resource bundle is set here.
        JSONObject result = new JSONObject();
        try {
            Company company = companyIF.findCompany(companyKey);
            MarsBia marsBia = marsIF.getMarsModule(company).getMarsAttributeByIssueTypeKey(issueTypeKey).getMarsBia();

            // For each refNo in the report list, the definition is looked up under its resolved
            // alias, but the JSON key stays the refNo from the list.
            for (Integer refNo : MarsReportHandler.MARS_REPORT_ISSUE_BIAS) {
                MarsBiaDef biaDef = marsBia.getMarsBiaDef(issueTypeKey, MarsBiaTitle.resolveAlias(refNo));
                // Bias with no definition, a null name or an empty name are left out, so the
                // client gets keys only for titles that exist.
                if (biaDef != null && biaDef.getBiaName() != null && !biaDef.getBiaName().isEmpty()) {
                    result.put(String.valueOf(refNo), biaDef.getBiaName());
                }
            }
        } catch (Exception e) {
            logger.error("fail to get report bia titles", e);
        }
        return result.toString();
    }

    @GET
    @Path("/IssueType/attributesorder/{company_key: [0-9]+}/{user_key: [0-9]+}")
    public String getAttributesOrder(@PathParam("company_key") int companyKey,
                                     @PathParam("user_key") int userKey,
                                     @QueryParam("issue_type_key") int issueTypeKey) {
        // Entries are appended one by one, so when an exception stops the loop the partly built
        // array is still returned after logging.
        JSONArray result = new JSONArray();
        try {
            Company company = companyIF.findCompany(companyKey);
            
            MarsModule marsModule = marsIF.getMarsModule(company);
            List attributes = marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey).getAllAttributeOrder();

            MarsAttribute marsAttribute = marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey);
            MarsBia marsBiaField = marsAttribute.getMarsBia();
            IssueType issueType = marsIF.getIssueType(issueTypeKey);
            
            User user = userIF.getUserByUserKey(company, userKey);
            CtuResourceBundle rb = user.getResourceBundle();
            // The bundle is set once before the loop. Every serializeMarsBia call in the loop
            // reads localized names through this same MarsBia.
            marsBiaField.setResourceBundle(rb);
            // Same category dispatch as the list endpoints, but without the signature-type skip or
            // the detail-view filter. Every bia and uda definition is serialized.
            for (Object object : attributes) {
                CommonAttributeDef attribute = (CommonAttributeDef) object;
                int fieldCategory = attribute.getCategory();
                if (fieldCategory == 1) {
                    MarsBiaDef marsBiaDef = (MarsBiaDef) attribute;
                    result.put(serializeMarsBia(issueType, marsBiaField, marsBiaDef, rb));
                } else if (fieldCategory == 3) {
                    MarsUdaDef marsUdaDef = (MarsUdaDef) attribute;
                    result.put(serializeMarsUda(marsUdaDef, rb));
                }
            }
        } catch (Exception e) {
            logger.error("fail to get issue type attributes order", e);
        }
        return result.toString();
    }

    @Nullable
    protected Issue tryToGetIssue(int issueObjKey) {
        try {
            return marsIF.getIssue(issueObjKey);
        } catch (Exception ex) {
            return null;
        }
    }

    @Nullable
    public MarsIssueAuthorizer tryToGetIssueAuthorizer(Company company, User user, Issue issue) {
        // Without an issue there is nothing to authorize, so permission callbacks receive a null
        // authorizer and apply their fallback.
        if (issue == null)
            return null;

        try {
            // Loads the organisation tree, the issue's to-do owners and the type of the issue's
            // root object. The authorizer factories need all three.
            OBSRoot obsRoot = this.resourceIF.getOBSTree(company.getCompanyKey(), 0, false);
            List todoOwners = this.taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), issue.getIssueObjKey(), 10);
            int rootObjType = objIF.getObjType(company.getCompanyKey(), issue.getRootObjKey());

            MarsIssueAuthorizer issueAuthorizer;
            // A root object of type 21 is loaded as a worksheet and gets the worksheet authorizer.
            // Type 1 is loaded as a project. Any other type gets the base authorizer with no root
            // context.
            if (rootObjType == 21) {
                WorkSheet workSheet = workSheetIF.getWorkSheet(company, issue.getRootObjKey());
                issueAuthorizer = WorkSheetIssueAuthorizer.getInstance(issue, user, obsRoot, workSheet, todoOwners, marsIF, companyIF);
            } else if (rootObjType == 1) {
                Project project = projectIF.getProject(company, issue.getRootObjKey());
                issueAuthorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, project, todoOwners, marsIF, companyIF);
            } else {
                issueAuthorizer = MarsIssueAuthorizer.getInstance(issue, user, obsRoot, null, todoOwners, marsIF, companyIF);
            }
            return issueAuthorizer;
        } catch (Exception e){
            logger.error("fail to compute issue authorizer", e);
        }
        // Reached only when one of the lookups above threw. Both the exception and this message
        // are logged before null is returned.
        logger.error("no issue authorizer found");
        return null;
    }

    /**
     * Shared template for the create, update and view endpoints. Each attribute is serialized as
     * in getAttributesOrder, then passed with the issue, user and authorizer to the matching
     * callback, which adds permission flags before the object is appended.
     */
    public JSONArray getAttributeOrderV2(int companyKey, int userKey, int issueTypeKey, int issueObjKey, MarsBiaPermissionSetter biaSetter, MarsUdaPermissionSetter udaSetter) {
        JSONArray result = new JSONArray();
        try {
            Company company = companyIF.findCompany(companyKey);
            MarsModule marsModule = marsIF.getMarsModule(company);
            List attributes = marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey).getAllAttributeOrder();

            MarsAttribute marsAttribute = marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey);
            MarsBia marsBiaField = marsAttribute.getMarsBia();
            IssueType issueType = marsIF.getIssueType(issueTypeKey);

            User user = userIF.getUserByUserKey(company, userKey);
            CtuResourceBundle rb = user.getResourceBundle();
            
            // 尝试获取issue和authorizer，供后面的权限设定使用
            Issue issue = tryToGetIssue(issueObjKey);
            // The issue and authorizer are computed once per request and shared by every callback
            // call. Either may be null, and every callback must handle that.
            MarsIssueAuthorizer issueAuthorizer = tryToGetIssueAuthorizer(company, user, issue);
            // The bundle must be set before the loop, because serializeMarsBia reads localized
            // names through this same MarsBia for every bia.
            marsBiaField.setResourceBundle(rb);

            for (Object object : attributes) {
                CommonAttributeDef attribute = (CommonAttributeDef) object;
                int fieldCategory = attribute.getCategory();
                if (fieldCategory == 1) {
                    MarsBiaDef marsBiaDef = (MarsBiaDef) attribute;
                    JSONObject bia = serializeMarsBia(issueType, marsBiaField, marsBiaDef, rb);
                    // The callback changes the JSON object in place. Keys it writes, such as
                    // canEdit or inDetail, override anything serializeMarsBia put there.
                    biaSetter.setPermission(bia, issueType, user, marsBiaDef, issue, issueAuthorizer);
                    result.put(bia);
                } else if (fieldCategory == 3) {
                    MarsUdaDef marsUdaDef = (MarsUdaDef) attribute;
                    JSONObject uda = serializeMarsUda(marsUdaDef, rb);
                    udaSetter.setPermission(uda, issueType, user, marsUdaDef, issue, issueAuthorizer);
                    result.put(uda);
                }
            }
        } catch (Exception e) {
            logger.error("fail to get issue type attributes order", e);
        }
        return result;
    }

    /**
     * Callback for one serialized bia. The issue and authorizer arguments may be null when no
     * issue was found.
     */
    interface MarsBiaPermissionSetter {
        void setPermission(JSONObject json, IssueType issueType, User user, MarsBiaDef marsBiaDef, Issue issue, MarsIssueAuthorizer issueAuthorizer);
    }

    /**
     * Uda counterpart of MarsBiaPermissionSetter, called once per uda with the same possibly-null
     * issue and authorizer.
     */
    interface MarsUdaPermissionSetter {
        void setPermission(JSONObject json, IssueType issueType, User user, MarsUdaDef marsUdaDef, Issue issue, MarsIssueAuthorizer issueAuthorizer);
    }

    @GET
    @Path("/v2/IssueType/create/attributesorder/{company_key: [0-9]+}/{user_key: [0-9]+}")
    public String getCreateAttributesOrder(@PathParam("company_key") int companyKey,
                                           @PathParam("user_key") int userKey,
                                           @QueryParam("issue_type_key") int issueTypeKey) {
        // One helper instance is shared by both lambdas for this request. Permissions are asked
        // for the "create" action in the "creator" role, since no issue exists yet.
        MarsAttributePermissionHelper marsAttributePermissionHelper = new MarsAttributePermissionHelper();
        // Key 0 is passed as the issue, so tryToGetIssue is expected to fail or find nothing.
        // These callbacks ignore the issue and authorizer and set only canEdit, never canView.
        JSONArray result = getAttributeOrderV2(companyKey, userKey, issueTypeKey, 0, (JSONObject json, IssueType issueType, User user, MarsBiaDef marsBiaDef, Issue issue, MarsIssueAuthorizer issueAuthorizer) -> {
            String permissionOfMarsAttribute = marsAttributePermissionHelper.getMarsAttributePermission(marsBiaDef.getRefNo(), marsBiaDef.getCategory(), "create", "creator", user, issueType.getIssueTypeKey());
            json.put("canEdit", marsBiaDef.canUpdateMarsAttribute(permissionOfMarsAttribute));
        }, (JSONObject json, IssueType issueType, User user, MarsUdaDef marsUdaDef, Issue issue, MarsIssueAuthorizer issueAuthorizer) -> {
            String permissionOfMarsAttribute = marsAttributePermissionHelper.getMarsAttributePermission(marsUdaDef.getRefNo(), marsUdaDef.getCategory(), "create", "creator", user, issueType.getIssueTypeKey());
            json.put("canEdit", marsUdaDef.canUpdateMarsAttribute(permissionOfMarsAttribute));
        });
        return result.toString();
    }

    @GET
    @Path("/v2/IssueType/update/attributesorder/{company_key: [0-9]+}/{user_key: [0-9]+}")
    public String getUpdateAttributesOrder(@PathParam("company_key") int companyKey,
                                           @PathParam("user_key") int userKey,
                                           @QueryParam("issue_type_key") int issueTypeKey,
                                           @QueryParam("issue_obj_key") int issueObjKey) {
        // On update, permissions come from the issue's authorizer for the "edit" action, with
        // category 1 for bias and 3 for udas. canView also depends on the attribute's current
        // value on the issue.
        JSONArray result = getAttributeOrderV2(companyKey, userKey, issueTypeKey, issueObjKey, (JSONObject json, IssueType issueType, User user, MarsBiaDef marsBiaDef, Issue issue, MarsIssueAuthorizer issueAuthorizer) -> {
            if (issueAuthorizer != null) {
                String biaValue = issue.getBiaValue(marsBiaDef.getRefNo());
                String permissionOfMarsAttribute = issueAuthorizer.getMarsAttributePermission(marsBiaDef.getRefNo(), 1, "edit");
                json.put("canEdit", marsBiaDef.canUpdateMarsAttribute(permissionOfMarsAttribute));
                json.put("canView", marsBiaDef.canViewMarsAttribute(permissionOfMarsAttribute, biaValue));
            } else {
                // Without an authorizer, for example when the issue could not be loaded, every
                // attribute is reported as neither editable nor viewable.
                json.put("canEdit",false);
                json.put("canView",false);
            }
            // Runs after the general rule, so for an authorizer whose edit id is 3, bia 6016 ends
            // up editable, visible and in the detail view whatever the permission string said.
            if (issueAuthorizer != null && issueAuthorizer.getEditId() == 3 && marsBiaDef.getBiaRefNo() == 6016){
                json.put("canEdit", true);
                json.put("canView", true);
                json.put("inDetail",true);
            }
            // For the same edit id, bia 6000 is forced visible and into the detail view, but its
            // canEdit keeps the value from the permission check.
            if (issueAuthorizer != null && issueAuthorizer.getEditId() == 3 && marsBiaDef.getBiaRefNo() == 6000){
                json.put("canView", true);
                json.put("inDetail",true);
            }
        }, (JSONObject json, IssueType issueType, User user, MarsUdaDef marsUdaDef, Issue issue, MarsIssueAuthorizer issueAuthorizer) -> {
            if (issueAuthorizer != null) {
                // The current value is read by refNo, and the permission is looked up by uda refNo
                // with category 3. The last argument of canViewMarsAttribute is true only for type
                // 17 udas.
                String udaValue = issue.getUdaValue(marsUdaDef.getRefNo());
                String permissionOfMarsAttribute = issueAuthorizer.getMarsAttributePermission(marsUdaDef.getUdaRefNo(), 3, "edit");
                json.put("canEdit", marsUdaDef.canUpdateMarsAttribute(permissionOfMarsAttribute));
                json.put("canView", marsUdaDef.canViewMarsAttribute(permissionOfMarsAttribute, udaValue, marsUdaDef.getUdaType() == 17));
            } else {
                json.put("canEdit",false);
                json.put("canView",false);
            }
        });
        return result.toString();
    }

    @GET
    @Path("/v2/IssueType/view/attributesorder/{company_key: [0-9]+}/{user_key: [0-9]+}")
    public String getViewAttributesOrder(@PathParam("company_key") int companyKey,
                                         @PathParam("user_key") int userKey,
                                         @QueryParam("issue_type_key") int issueTypeKey,
                                         @QueryParam("issue_obj_key") int issueObjKey) {
        // The view callbacks set only canView, using the "view" action. Unlike the update
        // endpoint, no edit-id overrides are applied.
        JSONArray result = getAttributeOrderV2(companyKey, userKey, issueTypeKey, issueObjKey, (JSONObject json, IssueType issueType, User user, MarsBiaDef marsBiaDef, Issue issue, MarsIssueAuthorizer issueAuthorizer) -> {
            if (issueAuthorizer != null) {
                String biaValue = issue.getBiaValue(marsBiaDef.getRefNo());
                // biaValue is passed so that canViewMarsAttribute can decide visibility from both
                // the permission string and the issue's current value.
                String permissionOfMarsAttribute = issueAuthorizer.getMarsAttributePermission(marsBiaDef.getRefNo(), 1, "view");
                json.put("canView", marsBiaDef.canViewMarsAttribute(permissionOfMarsAttribute, biaValue));
            } else {
                json.put("canView", false);
            }
        }, (JSONObject json, IssueType issueType, User user, MarsUdaDef marsUdaDef, Issue issue, MarsIssueAuthorizer issueAuthorizer) -> {
            if (issueAuthorizer != null) {
                String udaValue = issue.getUdaValue(marsUdaDef.getRefNo());
                String permissionOfMarsAttribute = issueAuthorizer.getMarsAttributePermission(marsUdaDef.getUdaRefNo(), 3, "view");
                json.put("canView", marsUdaDef.canViewMarsAttribute(permissionOfMarsAttribute, udaValue, marsUdaDef.getUdaType() == 17));
            } else {
                json.put("canView", false);
            }
        });
        return result.toString();
    }
    
    @GET
    @Path("/IssueType/priority/{company_key: [0-9]+}")
    public List<IssuePriority> getIssueTypePriority(@PathParam("company_key") int companyKey,
                                 @QueryParam("issue_type_key") int issueTypeKey) throws ServerException {
        try {
            // Any failure is logged and turns into an empty list, so clients cannot tell an error
            // from an issue type with no priorities.
            return marsIF.getIssuePriorities(companyKey, issueTypeKey);
        } catch (Exception e) {
            logger.error("fail to get issue type priority", e);
        }
        return new ArrayList<IssuePriority>();
    }
    
    @GET
    @Path("/IssueType/states")
    public List<IssueStateDef> getIssueTypeStates(@QueryParam("issue_type_key") int issueTypeKey) throws ServerException {
        try {
            // 第一个状态为完成状态时，将其移到第二个位置
            List<IssueStateDef> issueStateDefList = marsIF.getIssueStates(issueTypeKey);
            // A null or empty state list is returned as it is. Rearranging happens only when the
            // first state is a finish state and there is at least one other state.
            if (issueStateDefList != null && !issueStateDefList.isEmpty()) {
                IssueStateDef firstState = issueStateDefList.get(0);
                if (firstState.isFinishState() && issueStateDefList.size() > 1) {
                    // Example: states [Done, Open, Review] with Done as a finish state. The view
                    // over the second position onward is [Open, Review], and inserting Done at its
                    // index 1 returns [Open, Done, Review].
                    List<IssueStateDef> rearrangedList = issueStateDefList.subList(1, issueStateDefList.size());
                    rearrangedList.add(1, firstState);
                    issueStateDefList = rearrangedList;
                }
            }
            return issueStateDefList;
        } catch (Exception e) {
            logger.error("fail to get issue type priority", e);
        }
        return new ArrayList<IssueStateDef>();
    }


    @GET
    @Path("/IssueType/process")
    public List<IssueProcess> getWorkSheetIssueTypeProcess(@QueryParam("issue_type_key") int issueTypeKey,
                                                          @QueryParam("wsa_obj_key") int wsaObjKey) throws ServerException {
        try {
            // Processes whose isAppliedForDoc is true are dropped. The worksheet key goes into the
            // same argument position that getAllIssueTypesWithinIssueTypeGroupByProjectObjKey
            // fills with a project key.
            return marsIF.getIssueProcesses(wsaObjKey, issueTypeKey).stream().filter(p -> !p.isAppliedForDoc()).collect(Collectors.toList());
        } catch (Exception e) {
            logger.error("fail to get issue type priority", e);
        }
        return new ArrayList<IssueProcess>();
    }

    public String computeCHTTP(Domain domain) {
        // The scheme and port path depend on whether HTTPS is enabled. The port path is appended
        // directly after the server name with no separator inserted.
        String basHttps = app.isHTTPSEnabled() ? "https://" + app.getCommonServerName() + app.getHttpsPortPath() 
                        : "http://" + app.getCommonServerName() + app.getHttpPortPath();
        // The domain ID is appended as one more path segment. The resulting base URL is passed to
        // updateDefaultIssuePrintSetting when a default template has to be generated.
        return basHttps + "/" + domain.getDomainID();
    }
    /**
     * 获取issue type print setting内容
     * @param jsonBody
     * @return
     */
    @POST
    @Path("/IssueType/getPrintSetting")
    @Consumes( {MediaType.APPLICATION_JSON })
    public String getIssuePrintSetting(String jsonBody) {
        // isOK goes from "N" to "Y" once the stored setting has been read. It becomes "Null" when
        // no setting map exists, and is reset to "N" by the outer catch on any failure.
        JSONObject response = new JSONObject();
        // 关闭设置
        response.put("isOK", "N");
        try {
            // The body must contain integer companyKey and issueTypeKey. A missing or non-integer
            // value throws, and the outer catch answers isOK "N".
            JSONObject request = new JSONObject(jsonBody);
            int companyKey = request.getInt("companyKey");
            int issueTypeKey = request.getInt("issueTypeKey");
            // The returned map carries the template under "issue_print_setting" and the paper size
            // under "paper_size_setting".
            Map result = marsIF.getIssuePrintSetting(companyKey, issueTypeKey);
            // 可以用
            response.put("isOK", "Y");
            if(result != null) {
                // A non-blank stored template is cleaned before returning. A missing or blank one
                // triggers generation of a default template in the else branch.
                if(result.get("issue_print_setting") != null && !result.get("issue_print_setting").toString().trim().isEmpty()) {
                    try {
                        // The stored template is first tried as a JSON array of objects, each
                        // holding HTML under "content". If it is not an array, the constructor
                        // throws JSONException and the HTML-string branch runs.
                        JSONArray array = new JSONArray((String) result.get("issue_print_setting"));
                        /**
                         * 移除 refNo 为 6014 的 bia
                         */
                        array.forEach(data -> {
                            JSONObject json = (JSONObject) data;
                            // Each page's HTML is parsed so that the bia 6014 content elements can
                            // be found by their data attributes.
                            Document document = Jsoup.parse(json.getString("content"));
                            // data-fieldtype="bia" and data-type="content" and data-refno="6014" / .widget
                            String selector = String.format("[data-fieldtype=bia][data-type=content][data-refno=%d]", 6014);
                            // parents() collects the ancestors of all matches, nearest first, and
                            // eq(1) keeps only the second one. With a single match, that is its
                            // grandparent, and the whole wrapper is removed. With no match,
                            // nothing is removed.
                            document.select(selector).parents().eq(1).remove();
                            // Only the body's inner HTML is written back into "content", so
                            // whatever Jsoup places in head is not kept.
                            json.put("content", document.body().html());
                        });

                        // The cleaned array goes back as a JSON string, not as a nested array.
                        response.put("IssuePrintSetting", array.toString());
                    } catch (JSONException je) {
                        // 不是 JSON 数组时按 html string 处理
                        Document document = Jsoup.parse(String.valueOf(result.get("issue_print_setting")));
                        // Same removal for a template stored as one HTML string. Here
                        // document.toString() returns the whole serialized document, including
                        // html and head, unlike the array branch.
                        String selector = String.format("[data-fieldtype=bia][data-type=content][data-refno=%d]", 6014);
                        document.select(selector).parents().eq(1).remove();
                        // In this branch the client receives full document markup instead of
                        // body-only content.
                        response.put("IssuePrintSetting", document.toString());
                    }
                } else {
                    try {
                        // Any administrator of the company, whichever findAny returns, is used as
                        // the user for generating and storing the default template. Without an
                        // administrator the setting is returned as "".
                        Company company = companyIF.findCompany(companyKey);
                        Optional<UserMiniBean> adminUser = userIF.getAdminUsers(company.getCompanyKey()).stream().findAny();
                        if(adminUser.isPresent()) {
                            User user = userIF.getUserByUserKey(company, adminUser.get().getUserKey());
                            Domain domain = domainIF.getDomainByDomainID(company.getDomainId());
                            // The default template is built with a base URL computed on the
                            // server, whereas defaultPrintSettingSubmit takes that URL from the
                            // client.
                            response.put("IssuePrintSetting", marsIF.updateDefaultIssuePrintSetting(company, user, issueTypeKey, computeCHTTP(domain)));
                        } else {
                            response.put("IssuePrintSetting", "");
                        }
                    } catch (Exception e) {
                        logger.info("fail to generate default issue print setting", e);
                        response.put("IssuePrintSetting", "");
                    }
                }
                // The paper size is copied from the stored settings in every branch, including
                // when a default template was just generated.
                response.put("IssuePrintPaperSizeSetting",  result.get("paper_size_setting"));
            } else {
                response.put("IssuePrintSetting", "");
                response.put("IssuePrintPaperSizeSetting", "");
                logger.error("issue type printSetting result is null");
                // A null settings map is reported as "Null" with empty strings, so clients can
                // tell it apart from a failure ("N").
                response.put("isOK", "Null");
            }
        } catch (Exception e) {
            logger.error("fail to get issue type printSetting", e);
            response.put("isOK", "N");
        }
        return response.toString();
    }
    /**
     * 保存issue type print setting内容
     * @param jsonBody
     * @return
     */
    @POST
    @Path("/IssueType/printSettingSubmit")
    @Consumes( {MediaType.APPLICATION_JSON })
    public String getIssuePrintSettingSubmit(String jsonBody) {
        JSONObject response = new JSONObject();
        // Success is assumed up front. On failure isOK is replaced by the exception object rather
        // than "N".
        response.put("isOK", "Y");
        try {
            JSONObject request = new JSONObject(jsonBody);
            // The page array is stored as JSON text. When showAttachmentFlag or
            // showSignatureRecordFlag is absent, it defaults to "N". companyKey, issueTypeKey,
            // printSettingContent and paperSizeSetting are required, and a missing one throws
            // before anything is saved.
            marsIF.updateIssuePrintSetting(request.getInt("companyKey"), request.getInt("issueTypeKey"), request.getJSONArray("printSettingContent").toString(), request.getString("paperSizeSetting"),request.optString("showAttachmentFlag","N"),request.optString("showSignatureRecordFlag","N"));
        } catch (Exception ex) {
            logger.error("fail to update issue type printSetting", ex);
            response.put("isOK", ex);
        }
        return response.toString();
    }

    /**
     * 恢复默认打印模板
     * @param jsonBody
     * @return
     */
    @POST
    @Path("/IssueType/defaultprintSettingSubmit")
    @Consumes( {MediaType.APPLICATION_JSON })
    public String defaultPrintSettingSubmit(String jsonBody) {
        JSONObject response = new JSONObject();
        try {
            JSONObject request = new JSONObject(jsonBody);
            // Resets the template as the requesting user. The base URL comes from the client's
            // "chttp" field instead of computeCHTTP.
            Company company = companyIF.findCompany(request.getInt("companyKey"));
            User user = userIF.getUserByUserKey(company, request.getInt("userKey"));
            // The regenerated template is returned in "result" so the client can show it without
            // another request.
            String printSetting = marsIF.updateDefaultIssuePrintSetting(company, user, request.getInt("issueTypeKey"), request.getString("chttp"));
            response.put("isOK", "Y");
            response.put("result", printSetting);
        } catch (Exception ex) {
            logger.error("fail to update default issue type printSetting", ex);
            response.put("isOK", ex);
        }
        return response.toString();
    }
    /**
     * 获取 project 的 issue type 分组
     * @param companyKey
     * @param userKey
     * @param projObjKey
     * @return
     */
    @GET
    @Path("/v1/IssueType/project/menuGroups")
    public String getIssueTypeMenuGroups(
            @QueryParam("companyKey") int companyKey,
            @QueryParam("userKey") int userKey,
            @QueryParam("projObjKey") int projObjKey) {
        try {
            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);
            Project project = projectIF.getProject(company, projObjKey);
            // Workflow-dependent issue types are included only when the company has the workflow
            // module and the project has task flow enabled.
            boolean isWorkFlowEnabled = company.hasWorkflowModule() && project.getProjBase().isTaskFlowEnabled();
            CtuResourceBundle rb = user.getResourceBundle();

            // Counts, per menu group key, the issue types that are neither archived nor archived
            // for the app.
            Map<Integer, Integer> appVisibleCounts = new HashMap<>();
            for (ProjIssueType projIssueType : marsIF.getProjIssueTypes(companyKey, projObjKey, isWorkFlowEnabled)) {
                // Any archived flag other than exactly "N", including null, excludes the type, as
                // does isArchivedApp.
                if (!"N".equals(projIssueType.getIsArchivedFlag()) || projIssueType.isArchivedApp()) {
                    continue;
                }
                // merge adds 1 per visible type. Example: three visible types in menu group 5 and
                // one in group 7 give {5=3, 7=1}.
                appVisibleCounts.merge(projIssueType.getMenuGroupKey(), 1, Integer::sum);
            }

            // 获取分组信息
            List<Map<String, Object>> data = new ArrayList<>();
            for (IssueTypeMenuGroup menuGroup : marsIF.getIssueTypeMenuGroups(companyKey, projObjKey)) {
                // Groups with no visible type are left out, so the client never sees an empty menu
                // group.
                int appVisibleTypeCount = appVisibleCounts.getOrDefault(menuGroup.getMenuGroupKey(), 0);
                if (appVisibleTypeCount == 0) {
                    continue;
                }
                Map<String, Object> row = new HashMap<>();
                row.put("menuGroupKey", menuGroup.getMenuGroupKey());
                // A group with an empty name is shown under the localized default label. Its
                // stored name is not changed.
                row.put("menuGroupName", menuGroup.getMenuGroupName().isEmpty() ? rb.getString("wm.label.default.issue_type_menu_group") : menuGroup.getMenuGroupName());
                row.put("isDefaultGroup", menuGroup.isDefaultGroup());
                row.put("sortOrder", menuGroup.getSortOrder());
                row.put("appVisibleTypeCount", appVisibleTypeCount);
                data.add(row);
            }
            // Jackson writes the list of maps as a JSON array of objects.
            return OBJECT_MAPPER.writeValueAsString(data);
        } catch (Exception e) {
            logger.error("fail to get project issue type function groups", e);
        }
        // Reached only after an exception, so failures look to the client like a project with no
        // menu groups.
        return new JSONArray().toString();
    }

    /**
     * 获取 project 的 issue type 大类
     * @param companyKey
     * @param userKey
     * @param projObjKey
     * @param menuGroupKey
     * @return
     */
    @GET
    @Path("/v1/IssueType/project/groups")
    public String getIssueTypeGroup(
            @QueryParam("companyKey") int companyKey,
            @QueryParam("userKey") int userKey,
            @QueryParam("projObjKey") int projObjKey,
            @QueryParam("menuGroupKey") Integer menuGroupKey) {
        try {
            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);
            Project project = projectIF.getProject(company, projObjKey);
            boolean isWorkFlowEnabled = company.hasWorkflowModule() && project.getProjBase().isTaskFlowEnabled();
            CtuResourceBundle rb = user.getResourceBundle();

            // 获取 issue type 大类信息
            List<IssueTypeGroup> groups = marsIF.getUnarchivedProjIssueTypeGroup(companyKey, projObjKey, isWorkFlowEnabled).stream()
            .peek(group -> {
                // peek changes the group objects themselves. It runs only because collect drives
                // the stream, and it replaces null or empty names with the localized default.
                if (group.getIssueTypeGroupName() == null || group.getIssueTypeGroupName().isEmpty()) {
                    group.setIssueTypeGroupName(rb.getString("wm.label.default.issue_type_group"));
                }
            })
            .collect(Collectors.toList());
            // menuGroupKey is a boxed Integer, so it is null when the query parameter is absent,
            // and then every unarchived group is returned.
            if (menuGroupKey != null) {
                groups = groups.stream()
                        .filter(group -> {
                            // One query per group. The extra SQL condition limits it to unarchived
                            // types in the requested menu group, and the menu group key is
                            // inserted as decimal text.
                            List<ProjIssueType> projIssueTypes = marsIF.loadAllProjIssueTypesByGroupKey(companyKey, projObjKey, group.getIssueTypeGroupKey(),
                                    isWorkFlowEnabled, " AND p.is_archived_flag='N' AND p.menu_group_key=" + menuGroupKey + " ");
                            // A group is kept only if that query returns at least one issue type.
                            return !projIssueTypes.isEmpty();
                        })
                        .collect(Collectors.toList());
            }
            return OBJECT_MAPPER.writeValueAsString(groups);
        } catch (Exception e) {
            logger.error("fail to get project issue type groups", e);
        }

        return new JSONArray().toString();
    }

    /**
     * 获取 project 的 issue type
     * @param companyKey
     * @param projObjKey
     * @param issueTypeGroupKey
     * @param menuGroupKey
     * @return
     */
    @GET
    @Path("/v1/IssueType/project")
    public String getIssueTypesByGroup(
            @QueryParam("companyKey") int companyKey,
            @QueryParam("projObjKey") int projObjKey,
            @QueryParam("groupKey") int issueTypeGroupKey,
            @QueryParam("menuGroupKey") Integer menuGroupKey) {
        try {
            List<Map<String, Object>> data = new ArrayList<>();

            // With a menu group key, project-level issue types are read through the same SQL
            // condition as getIssueTypeGroup, and each row also carries archivedApp.
            if (menuGroupKey != null) {
                Company company = companyIF.findCompany(companyKey);
                Project project = projectIF.getProject(company, projObjKey);
                boolean isWorkFlowEnabled = company.hasWorkflowModule() && project.getProjBase().isTaskFlowEnabled();
                // In this path the workflow flag is computed from the company and project, while
                // the path without a menu group always passes false.
                for (ProjIssueType issueType : marsIF.loadAllProjIssueTypesByGroupKey(companyKey, projObjKey, issueTypeGroupKey,
                        isWorkFlowEnabled, " AND p.is_archived_flag='N' AND p.menu_group_key=" + menuGroupKey + " ")) {
                    Map<String, Object> row = new HashMap<>();

                    row.put("issueTypeKey", issueType.getIssueTypeKey());
                    row.put("issueTypeName", issueType.getIssueTypeName());
                    row.put("archived", "Y".equals(issueType.getIsArchivedFlag()));
                    row.put("archivedApp", issueType.isArchivedApp());
                    row.put("description", issueType.getDescription());
                    row.put("canBeDeletedFlag", "Y".equals(issueType.getCanBeDeletedFlag()));
                    row.put("processingMode", issueType.getProcessingMode());

                    data.add(row);
                }
                return OBJECT_MAPPER.writeValueAsString(data);
            }

            // 获取 issue type 信息
            for (IssueType issueType : marsIF.getProjIssueTypeByGroup(companyKey, projObjKey, issueTypeGroupKey, false)) {
                // Rows in this path have no archivedApp key, so clients must treat that key as
                // optional.
                Map<String, Object> row = new HashMap<>();

                row.put("issueTypeKey", issueType.getIssueTypeKey());
                row.put("issueTypeName", issueType.getIssueTypeName());
                row.put("archived", "Y".equals(issueType.getIsArchivedFlag()));
                row.put("description", issueType.getDescription());
                row.put("canBeDeletedFlag", "Y".equals(issueType.getCanBeDeletedFlag()));
                row.put("processingMode", issueType.getProcessingMode());

                data.add(row);
            }
            return OBJECT_MAPPER.writeValueAsString(data);
        } catch (Exception e) {
            logger.error("fail to get project issue type groups", e);
        }

        return new JSONArray().toString();
    }


    /*
     * According to the projObjKey, find all the issue type groups and the issue types within them in this project.
     */
    @GET
    @Path("/project/IssueTypeGroup/IssueTypes/get/{companyKey: [0-9]+}/{userKey: [0-9]+}/{projObjKey: [0-9]+}")
    public String getAllIssueTypesWithinIssueTypeGroupByProjectObjKey(@PathParam("companyKey") int companyKey,
                                                                      @PathParam("userKey") int userKey,
                                                                      @PathParam("projObjKey") int projObjKey) {

        // isOK stays "N" until every group has been assembled. If the company or user lookup
        // fails, the response is only {"isOK":"N"} with no errMsg.
        JSONObject response = new JSONObject();
        response.put("isOK", "N");
        String errMsg;
        Company company;
        User user;
        try {
            company = companyIF.findCompany(companyKey);
            user = userIF.getUserByUserKey(company, userKey);
        } catch (ServerException se) {
            return response.toString();
        }
        // From here on, any exception is logged and its message is returned in errMsg next to isOK
        // "N", discarding groups built so far.
        try {
            JSONArray issueTypeGroups = new JSONArray();
            Project project = projectIF.getProject(company, projObjKey);
            boolean isWorkFlowEnabled = company.hasWorkflowModule() && project.getProjBase().isTaskFlowEnabled();
            CtuResourceBundle rb = user.getResourceBundle();

            // Group names are defaulted in place through peek, just as in getIssueTypeGroup.
            List<IssueTypeGroup> groups = marsIF.getUnarchivedProjIssueTypeGroup(companyKey, projObjKey, isWorkFlowEnabled).stream()
                    .peek(group -> {
                        if (group.getIssueTypeGroupName() == null || group.getIssueTypeGroupName().isEmpty()) {
                            group.setIssueTypeGroupName(rb.getString("wm.label.default.issue_type_group"));
                        }
                    })
                    .collect(Collectors.toList());
            for (IssueTypeGroup group : groups) {
                JSONObject groupData = new JSONObject();
                int issueTypeGroupKey = group.getIssueTypeGroupKey();

                groupData.put("issueTypeGroupKey", issueTypeGroupKey);
                groupData.put("issueTypeGroupName", group.getIssueTypeGroupName());
                groupData.put("isEnable", group.getIsEnable());
                // Associate all issue types within the Issue Type Group.
                JSONArray issueTypes = new JSONArray();


                // Get all the issueTypes within this Issue Type Group.
                List<IssueType> anIssueTypes = marsIF.getProjIssueTypeByGroup(companyKey, projObjKey, issueTypeGroupKey,
                        isWorkFlowEnabled);

                // For each issue type, the project-level record is fetched twice, once for the
                // archived-app flag and once for the project sequence number. It is fetched
                // separately from the global issueTypeSeqNo read from the IssueType.
                for (IssueType issueType : anIssueTypes) {
                    JSONObject issueTypeData = new JSONObject();
                    int issueTypeKey = issueType.getIssueTypeKey();

                    issueTypeData.put("companyKey", issueType.getCompanyKey());
                    issueTypeData.put("issueTypeKey", issueTypeKey);
                    issueTypeData.put("issueTypeName", issueType.getIssueTypeName());
                    issueTypeData.put("issueTypeSeqNo", issueType.getIssueTypeSeqNo());
                    issueTypeData.put("recordTimeSheet", issueType.getRecordTimeSheet());
                    issueTypeData.put("appFieldList1", issueType.getAppFieldList1());
                    issueTypeData.put("appFieldList2", issueType.getAppFieldList2());
                    issueTypeData.put("appFieldList3", issueType.getAppFieldList3());
                    issueTypeData.put("actionProcessingMode", issueType.getActionProcessingMode());
                    issueTypeData.put("canBeDeletedFlag", issueType.getCanBeDeletedFlag());
                    issueTypeData.put("description", issueType.getDescription());
                    issueTypeData.put("defaultSecurityLevel", issueType.getDefaultSecurityLevel());
                    issueTypeData.put("isArchivedFlag", issueType.getIsArchivedFlag());
                    issueTypeData.put("processingMode", issueType.getProcessingMode());
                    issueTypeData.put("processSubstitution", issueType.getProcessSubstitution());
                    issueTypeData.put("sortField", issueType.getSortField());
                    issueTypeData.put("sortOrder", issueType.getSortOrder());
                    // isArchivedAppFlag and seqNo come from the project's record for this type,
                    // while every other field comes from the IssueType itself.
                    issueTypeData.put("isArchivedAppFlag", marsIF.getProjIssueType(projObjKey, issueTypeKey).getIsArchivedAppFlag());
                    issueTypeData.put("seqNo", marsIF.getProjIssueType(projObjKey, issueTypeKey).getIssueTypeSeqNo());
                    // Associate all issue states with the current issue type.
                    JSONArray issueStateDefArray = new JSONArray();
                    List defs = issueType.getIssueStateDefs();
                    // getIssueStateDefs is called again for the loop. A null or empty list
                    // produces an empty array.
                    if (defs != null && defs.size() > 0) {
                        for (IssueStateDef def : issueType.getIssueStateDefs()) {
                            JSONObject data = new JSONObject();

                            data.put("statusKey", def.getStateKey());
                            data.put("statusName", def.getStateName());
                            int statusType;
                            // Finish is tested first, so a state that is both finish and terminate
                            // is reported as 2. Terminate-only is 1, anything else 0.
                            if (def.isFinishState()) {
                                statusType = 2;
                            } else if (def.isTerminateState()) {
                                statusType = 1;
                            } else {
                                statusType = 0;
                            }
                            data.put("statusType", statusType);
                            data.put("description", def.getDescription());

                            issueStateDefArray.put(data);
                        }
                    }
                    // States and processes are stored as JSON strings inside each object, so the
                    // client must parse them a second time.
                    issueTypeData.put("issueStateDefList", issueStateDefArray.toString());

                    // Associate all issue processes with the current issue type.
                    JSONArray issueProcessArray = new JSONArray();
                    // Processes are fetched once for the emptiness check and again for the loop.
                    // Unlike getWorkSheetIssueTypeProcess, no document-process filter is applied.
                    List processes = marsIF.getIssueProcesses(projObjKey, issueTypeKey);
                    if (processes != null && processes.size() > 0) {
                        for (IssueProcess process : marsIF.getIssueProcesses(projObjKey, issueTypeKey)) {
                            JSONObject data = new JSONObject();

                            data.put("processKey", process.getProcessKey());
                            data.put("processName", process.getProcessName());
                            data.put("defaultProcessFlag", process.getIsDefaultProcessFlag());
                            data.put("sendEmailNotifyFlag", process.getSendEmailNotifyFlag());

                            issueProcessArray.put(data);
                        }
                    }
                    issueTypeData.put("issueProcessList", issueProcessArray.toString());
                    issueTypes.put(issueTypeData);
                }

                groupData.put("issueTypes", issueTypes);
                issueTypeGroups.put(groupData);
            }

            // Set only after all groups succeeded, together with isOK "Y".
            response.put("issueTypeGroups", issueTypeGroups);
            response.put("isOK", "Y");
            return response.toString();
        } catch (Exception e) {
            logger.error("fail to get project issue type groups", e);
            errMsg = e.getMessage();
            response.put("errMsg", errMsg);
            return response.toString();
        }

    }

    /**
     * Predicate that decides whether a source attribute on the current issue type can be offered
     * for a given auto-fill target.
     */
    private interface FilterAutoFillAttribute {
        boolean validAttribute(CommonAttributeDef attribute);
    }

    /**
     * Lists, in detail-view order, the attributes of issueTypeKey that pass the filter, as {name,
     * refNo} objects. getAttributeJSON calls it once per auto-fillable target, reloading the
     * attribute model each time.
     */
    protected JSONArray getAutoFillAttributeSelectionWithTypes(
            Company company, User user, int issueTypeKey, FilterAutoFillAttribute filter
    ) throws ServerException {
        JSONArray autoFillSelections = new JSONArray();

        MarsAttribute marsAttribute = marsIF.getMarsModule(company).getMarsAttributeByIssueTypeKey(issueTypeKey);
        MarsBia marsBiaField = marsAttribute.getMarsBia();

        // Set before the stream so that bia names in the selection are localized. Uda names are
        // taken from getName.
        marsBiaField.setResourceBundle(user.getResourceBundle());

        marsAttribute
                .getDetailAttributeOrder()
                .stream()
                .filter(filter::validAttribute)
                .forEach(a -> {
                    // The default name from getName is replaced for bias by the localized bia name
                    // looked up by issue type and refNo.
                    String name = a.getName();
                    if (a instanceof MarsBiaDef) {
                        name = marsBiaField.getBiaName(issueTypeKey, a.getRefNo());
                    }

                    JSONObject attributeJSON = new JSONObject();
                    attributeJSON.put("name", name);
                    attributeJSON.put("refNo", a.getRefNo());

                    autoFillSelections.put(attributeJSON);
                });
        return autoFillSelections;
    }

    /**
     * Describes each detail-view attribute of the related issue type as a possible auto-fill
     * target. For targets that can be filled, it lists the compatible source attributes on the
     * current issue type.
     */
    protected JSONArray getAttributeJSON(Company company, User user, int currentIssueTypeKey, int relatedIssueTypeKey) throws ServerException {
        JSONArray attributes = new JSONArray();

        MarsAttribute marsAttribute = marsIF.getMarsModule(company).getMarsAttributeByIssueTypeKey(relatedIssueTypeKey);
        MarsBia marsBiaField = marsAttribute.getMarsBia();
        marsBiaField.setResourceBundle(user.getResourceBundle());

        // Targets are limited to attributes in the related type's detail view, and sources are
        // limited the same way on the current type.
        List issueTypeAttributes = marsAttribute.getDetailAttributeOrder();

        for (Object object : issueTypeAttributes) {
            CommonAttributeDef targetAttr = (CommonAttributeDef) object;
            JSONObject attributeJSON = new JSONObject();

            attributeJSON.put("refNo", targetAttr.getRefNo());
            attributeJSON.put("type", targetAttr.getType());

            boolean canAutoFill = false;

            if (targetAttr.getCategory() == 1) {
                // The bia name is looked up with the attribute's parent object key, not
                // relatedIssueTypeKey.
                attributeJSON.put("name", marsBiaField.getBiaName(targetAttr.getParentObjKey(), targetAttr.getRefNo()));

                // Bias are matched by refNo. Example: target 6010 gets bia sources 6010, 6011 and
                // 6012 plus udas of type 3 from the current issue type. Target 6002 is not a key
                // and gets canAutoFill=false.
                canAutoFill = VALID_BIA_AUTO_FILLED_REFS.containsKey(targetAttr.getRefNo());
                attributeJSON.put("canAutoFill", canAutoFill);

                // The "selection" key is present only for targets that can be auto-filled.
                if (canAutoFill) {
                    Set<Integer> validUdaTypes = VALID_BIA_AUTO_FILLED_TYPES.get(targetAttr.getRefNo());
                    Set<Integer> validBiaRefs = VALID_BIA_AUTO_FILLED_REFS.get(targetAttr.getRefNo());

                    JSONArray selection = getAutoFillAttributeSelectionWithTypes(
                            company,
                            user,
                            currentIssueTypeKey,
                            sourceAttr -> {
                                // Source bias are matched by refNo and source udas by type. An
                                // attribute of any other category is never offered.
                                if (sourceAttr.getCategory() == 1) {
                                    return validBiaRefs != null && validBiaRefs.contains(sourceAttr.getRefNo());
                                } else if (sourceAttr.getCategory() == 3) {
                                    return validUdaTypes != null && validUdaTypes.contains(sourceAttr.getType());
                                }

                                return false;
                            }
                    );

                    attributeJSON.put("selection", selection);
                }
            } else if (targetAttr.getCategory() == 3) {
                attributeJSON.put("name", targetAttr.getName());

                // Udas are matched by type. Example: a type 8 target accepts uda sources of types
                // 1, 11 and 8. Because VALID_UDA_AUTO_FILLED_REFS has no key 8, no bia is offered.
                canAutoFill = VALID_UDA_AUTO_FILLED_TYPES.containsKey(targetAttr.getType());
                attributeJSON.put("canAutoFill", canAutoFill);

                if (canAutoFill) {
                    Set<Integer> validUdaTypes = VALID_UDA_AUTO_FILLED_TYPES.get(targetAttr.getType());
                    Set<Integer> validBiaRefs = VALID_UDA_AUTO_FILLED_REFS.get(targetAttr.getType());

                    // The same filter shape as the bia branch, fed from the two uda-keyed tables.
                    JSONArray selection = getAutoFillAttributeSelectionWithTypes(
                            company,
                            user,
                            currentIssueTypeKey,
                            sourceAttr -> {
                                if (sourceAttr.getCategory() == 1) {
                                    return validBiaRefs != null && validBiaRefs.contains(sourceAttr.getRefNo());
                                } else if (sourceAttr.getCategory() == 3) {
                                    return validUdaTypes != null && validUdaTypes.contains(sourceAttr.getType());
                                }

                                return false;
                            }
                    );

                    attributeJSON.put("selection", selection);
                }
            }

            // Every target is appended whether or not it can be auto-filled, so the client
            // receives the full detail-view list.
            attributes.put(attributeJSON);
        }

        return attributes;
    }

    @GET
    @Path("/v1/related_issues/autofill")
    public String getRelatedIssueAttributesToAutoFill(
        @QueryParam("companyKey") int companyKey,
        @QueryParam("userKey") int userKey,
        @QueryParam("currentIssueTypeKey") int currentIssueTypeKey,
        @QueryParam("relatedIssueTypeKey") int relatedIssueTypeKey
    ) {
        // Both "attributes" and "autofilled" are always present. After a failure they hold
        // whatever had been filled before the exception.
        JSONObject response = new JSONObject();
        JSONArray relatedIssueAttributes = new JSONArray();
        JSONObject autofilled = new JSONObject();

        try {
            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);
            // Attributes are built before the saved mappings are read, so a failure here leaves
            // both parts empty.
            relatedIssueAttributes = getAttributeJSON(company, user, currentIssueTypeKey, relatedIssueTypeKey);

            // Each stored row maps a source ref ("udaRefNoFrom") to a target ref ("udaRefNoTo").
            marsIF.getRelatedIssueAutoFilledFields(companyKey, currentIssueTypeKey, relatedIssueTypeKey)
                .forEach(row -> {
                    int udaRefNoFrom = row.get("udaRefNoFrom");
                    int udaRefNoTo = row.get("udaRefNoTo");

                    // Keyed by target ref as a string. If two rows share a target, the later row
                    // overwrites the earlier one.
                    autofilled.put(String.valueOf(udaRefNoTo), udaRefNoFrom);
                });
        } catch (Exception e) {
            logger.error("fail to load related issue type autofill attributes", e);
        }

        response.put("attributes", relatedIssueAttributes);
        response.put("autofilled", autofilled);
        return response.toString();
    }

    @POST
    @Path("/v1/related_issues/autofill/save/{companyKey: [0-9]+}/{from: [0-9]+}/{to: [0-9]+}")
    public String getRelatedIssueAttributesToAutoFill(
        @PathParam("companyKey") int companyKey,
        @PathParam("from") int issueTypeKeyFrom,
        @PathParam("to") int issueTypeKeyTo,
        String jsonBody
    ) {
        // isOK becomes "Y" only after the save call returns, and any failure leaves "N".
        JSONObject response = new JSONObject();
        response.put("isOK", "N");

        try {
            // The body must be a JSON array of objects whose every value is an integer. The whole
            // body is parsed before saving, so one bad value means nothing is saved.
            JSONArray request = new JSONArray(jsonBody);
            List<Map<String, Integer>> data = new ArrayList<>();

            for (int i = 0; i < request.length(); ++i) {
                JSONObject row = request.getJSONObject(i);

                Map<String, Integer> entry = new HashMap<>();
                // Every key of the row is copied, not just the expected from/to keys.
                for (String key : row.keySet()) {
                    entry.put(key, row.getInt(key));
                }

                data.add(entry);
            }

            // Called once with all rows for this source and target issue-type pair.
            marsIF.saveRelatedIssueAutoFilledFields(companyKey, issueTypeKeyFrom, issueTypeKeyTo, data);

            response.put("isOK", "Y");
        } catch (Exception e) {
            logger.error("fail to load related issue type autofill attributes", e);
        }

        return response.toString();
    }

    @GET
    @Path("/v1/related_issues")
    public String getRelatedIssueTypes(@QueryParam("issueTypeKey") int issueTypeKey) {
        JSONArray response = new JSONArray();

        try {
            IssueType issueType = marsIF.getIssueType(issueTypeKey);
            // Related issue types are stored as strings. Entries that are not parsable numbers are
            // dropped, and the set removes duplicate keys.
            Set<Integer> relatedIssueTypeKeys = issueType.getRelatedIssueTypeList().stream()
                    .filter(NumberUtils::isParsable)
                    .map(Integer::parseInt).collect(Collectors.toSet());
            // Related types are looked up within the issue type's own company, and each is
            // returned as {issueTypeKey, name}.
            marsIF.getIssueTypes(issueType.getCompanyKey(), relatedIssueTypeKeys)
                    .forEach(it -> {
                        JSONObject type = new JSONObject();
                        type.put("issueTypeKey", it.getIssueTypeKey());
                        type.put("name", it.getIssueTypeName());

                        response.put(type);
                    });

        } catch (Exception e) {
            logger.error("fail to load related issue type", e);
        }

        return response.toString();
    }

    @GET
    @Path("/v2/IssueType")
    public String getIssueType(@QueryParam("company_key") int companyKey,
                               @QueryParam("root_obj_key") int rootObjKey,
                               @QueryParam("issue_type_key") int issueTypeKey){
        try {
            // The root object's type picks the source: 1 reads the project-level record, 21 the
            // worksheet-level record.
            int objType = objIF.getObjType(companyKey, rootObjKey);

            Object issueTypeObj = null;

            if (objType == 1) {
                issueTypeObj = marsIF.getProjIssueType(rootObjKey, issueTypeKey);
            } else if (objType == 21) {
                issueTypeObj = workSheetIF.getWorkSheetIssueType(companyKey, rootObjKey, issueTypeKey);
            }

            ObjectMapper objectMapper = new ObjectMapper();

            // When there is no project or worksheet record, or the root object has another type,
            // the company-wide issue type definition is returned instead.
            if (issueTypeObj == null) {
                issueTypeObj = marsIF.getIssueType(issueTypeKey);
            }

            return objectMapper.writeValueAsString(issueTypeObj);
        } catch (Exception e){
            logger.error("fail to get Project IssueType", e);
        }

        // Reached only after an exception, so clients get "{}" for any failure.
        return new JSONObject().toString();
    }

    @POST
    @Path("/generate-pdf/{company_key: [0-9]+}/{user_key: [0-9]+}")
    @Produces("application/pdf")
    public Response generatePdf(
            @PathParam("company_key") int companyKey, 
            @PathParam("user_key") int userKey, 
            @QueryParam("issue_type_key") int issueTypeKey, 
            String jsonBody)
    {
        try {
            Company company = this.companyIF.findCompany(companyKey);
            User user = this.userIF.getUserByUserKey(company, userKey);
            // The page array in printSettingContent is passed on as JSON text to serve as the
            // preview template.
            JSONObject request = new JSONObject(jsonBody);
            String htmlTemplate = request.getJSONArray("printSettingContent").toString();
            Map<String, String> additionalConditions = new HashMap<>();
            // These conditions put the preview in preview mode and make it render with the
            // supplied template, not the stored one.
            additionalConditions.put("isPreviewMode", "Y");
            additionalConditions.put("htmlTemplate", htmlTemplate);
            // The pseudo issue starts with 200 empty uda values. The loop below overwrites all 200
            // slots with the sample values.
            String[] udaValues = new String[200];
            Arrays.fill(udaValues, "");
            // Sample uda values for this issue type, so that the preview shows filled-in fields.
            // The loop below reads indices 0 to 199 of this array.
            String[] fakeUdaValues = this.marsIF.tryFillUdaValues(company, user, issueTypeKey);

            Issue pseudoIssue = Issue.getPseudoIssue(issueTypeKey, udaValues);
            for (int i = 0; i < 200; i++) {
                pseudoIssue.setUdaValues(i, fakeUdaValues[i]);
            }

            // Renders the pseudo issue through the preview pipeline to get the HTML that becomes
            // the PDF.
            String htmlContent = this._marsIF.prepareIssuePreview(company, user, pseudoIssue, false, additionalConditions);

            // Page orientation comes from the issue type's print setting, not from the request.
            boolean landscape = this._marsIF.getIssueType(
                issueTypeKey).isLandscapePrintSetting();

            byte[] pdfBytes;
            // Chrome rendering is tried first, using the company's temporary directory. Any
            // exception falls through to the Aspose renderer.
            try {
                pdfBytes = ChromePdfPrinter.htmlToPdf(htmlContent, landscape, Paths.get(this.companyIF.getTmpDir(company)));
            } catch (Exception chromeEx) {
                logger.warn("Chrome PDF rendering unavailable, falling back to Aspose", chromeEx);
                // The fallback gets the same HTML and orientation. If it also fails, the outer
                // catch returns a 500 response.
                pdfBytes = this.asposeLibraryIF.htmlToPdf(company, htmlContent, landscape);
            }

            // The PDF is sent inline as "preview.pdf", so browsers can display it without saving.
            return Response
                    .ok(pdfBytes, "application/pdf")
                    .header("Content-Disposition", "inline; filename=\"preview.pdf\"")
                    .build();
        } catch (Exception e) {
            logger.error("generatePdf fail", e);
            // Failures return a 500 status with the exception message as a plain text body, not a
            // JSON object.
            return Response
                    .status(Response.Status.INTERNAL_SERVER_ERROR)
                    .entity("Error generating PDF: " + e.getMessage())
                    .build();
        }
    }
    
}
