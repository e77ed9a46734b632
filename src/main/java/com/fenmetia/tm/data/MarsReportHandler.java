/*
 * Base class for MARS report handlers: it holds a report's query conditions as string properties
 * and moves them between the persisted MarsReport master (XML in its query field), web form
 * settings, and typed getters used by subclass queries. Each constructor sets the master, then
 * init scans the static fields of every class in SUB_HANDLERS by reflection to build shared maps
 * of condition name to type code and default value, and then loadQueryCondFromMaster fills the
 * conditions. fromFormSetting reads form input into conditions, layout, grouping, sorting and
 * sum/average rules and writes them into the master; toFormSetting goes the other way and resolves
 * stored keys to display names. Subclasses supply querying, charts and export, while this class
 * adds a plain issue export to xls, chart PNG saving, organization expansion and the XlsStyle
 * cell-style helper.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DomainIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.MeetingIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ResourceChart;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.WorkSheetIF;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

@Configurable(autowire = Autowire.BY_TYPE, preConstruction = true)
public abstract class MarsReportHandler {
    private static final Logger _cat = LoggerFactory.getLogger(MarsReportHandler.class);
    protected static final String CHARSET_NAME = "UTF-8";
    /**
     * A subclass declares static fields QUERY_COND_NAME_X, QUERY_COND_TYPE_X and
     * QUERY_COND_DEF_VAL_X sharing the suffix X; init pairs them by that suffix, so all three must
     * use exactly the same suffix.
     */
    protected static final String QUERY_COND_FIELD_NAME_PREFIX = "QUERY_COND_NAME_";
    protected static final String QUERY_COND_FIELD_TYPE_PREFIX = "QUERY_COND_TYPE_";
    protected static final String QUERY_COND_FIELD_DEF_VAL_PREFIX = "QUERY_COND_DEF_VAL_";
    /**
     * Type codes read from the QUERY_COND_TYPE_ fields; STRING is also the fallback init passes
     * when reading a type field's value.
     */
    protected static final int QUERY_COND_FIELD_TYPE_INTEGER = 1;
    protected static final int QUERY_COND_FIELD_TYPE_STRING = 2;
    protected static final int QUERY_COND_FIELD_TYPE_DATE = 3;
    protected static final int QUERY_COND_FIELD_TYPE_FLOAT = 8;

    /* 报表具体类型，这里可以看到需要继续在这里定义 */
    private static final Class[] SUB_HANDLERS = new Class[] {MarsReportHandler4CustomizeReport.class, MarsReportHandler4TaskflowReport.class};

    /**
     * Used as the default issue type in processIssueUDA; being negative, it fails the positive-key
     * check there, so no custom field values are produced.
     */
    public static final int PSEUDO_ISSUE_TYPE_KEY_NONE = -1; /* meaning all issue types */

    public static final int PSEUDO_USER_KEY_NONE = -1; /* meaning all users */

    public static final int DECIMAL_POINT = 2;

    /** chart related constants */
    public static final int CHART_COLUMNS = 5;
    public static final int CHART_ROWS = 20;
    public static final int CHART_WIDTH = 960;
    public static final int CHART_HEIGHT = 600;
    public static final int GAP_ROWS = 1;

    /** MARS问题和执行单位字段 */
    public static final List<Integer> MARS_REPORT_ISSUE_BIAS = Arrays.asList(6027, 6000, 6002, 6020, 6046, 6005,
            6007, 6004, 6003, 6022, 6024, 6008, 6009, 6033, 6032, 6006, 6010, 6011, 6012, 6013, 6015, 6016, 6014,
            6031);
    /**
     * Every number in this list and in the issue list above has a case in getBiaStringId, which
     * turns it into a resource key for a column title.
     */
    public static final List<Integer> MARS_REPORT_ACTION_BIAS = Arrays.asList(6035, 6038, 6037, 6040, 6042, 6043,
            6044, 6045, 6047, 6048);

    private static final Logger LOG = LoggerFactory.getLogger(MarsReportHandler.class);
    /**
     * 对象引用
     */
    @Autowired
    protected Application _app;

    /**
     * Shared by all handler instances and keyed by Class.getName(); lookups through getClass()
     * only find entries for classes listed in SUB_HANDLERS, and each constructor rebuilds both
     * maps.
     */
    private static volatile Map<String, Map<String, Integer>> _classNameM2CondName2Type = new HashMap<>();
    private static volatile Map<String, Map<String, String>> _classNameM2CondName2DefVal = new HashMap<>();

    @Autowired
    protected CompanyIF companyIF;
    @Autowired
    protected DomainIF domainIF;
    @Autowired
    protected ResourceIF resourceIF;
    @Autowired
    protected ProjectIF projectIF;
    @Autowired
    protected MarsIF marsIF;
    @Autowired
    protected UserIF userIF;
    @Autowired
    protected DBUtil dbUtil;
    @Autowired
    protected MarsReportAux marsReportAux;
    @Autowired
    protected MarsDaoIF marsDao;
    @Autowired
    protected WorkSheetIF workSheetIF;
    @Autowired
    protected MeetingIF meetingIF;

    /**
     * The persisted report this handler reads its conditions from and writes them back to; init
     * and the constructors need it set before the condition maps and the organization tree are
     * loaded.
     */
    protected MarsReport _master;
    /**
     * Sum/average rules per custom field; replaced by setDoSumAndAvgIssueUDA or by the store load
     * in toFormSetting, and written out by storeMarsReportRule.
     */
    protected List<MarsReportRule> _marsReportRuleList;
    /**
     * Holds exactly the condition names of the concrete handler class after
     * resetQueryCondToDefVal, each mapped to its current string value.
     */
    private Properties _queryCond; /* accept & 检索条件 */
    private String _format; /* 明细和详情的字段显示格式 */
    /* 明细和详情的要显示的issue类型 */
    private int _issue_type;
    /* 明细和详情的客户支持字段 */
    private String _issue_attrs;
    private int _related_issue_type;
    /**
     * Built by setLayoutIssueAttr as a comma list of numeric tokens only and saved to the master
     * by storeQueryCondToMaster.
     */
    private String _related_issue_attrs;
    /* 活动的要显示的字段 */
    private String _action_attrs;
    /* 用于grouping和plot up属性（字段、升降序），例如 BIA_ISSUE_SUMMARY-A,BIA_ISSUE_TYPE-A,BIA_ISSUE_STATE-A,,，等 */
    private String _grouping_attrs;
    /**
     * Same "ref-order," form as the grouping string, e.g. "6005-D,", built by setSorting and
     * parsed back by getGroupingToFormSetting.
     */
    private String _sorting_attrs;
    /* 存放查询结果（用于plot up chart） */
    protected List<Object> _queryResult;
    /**
     * Organization tree for the master's company, fetched in init; it stays null if that fetch
     * fails, and getSelectedOrgKeys and getSelectedOrgNames read it.
     */
    private OBSRoot<? extends OrganizationBase> obsRoot;

    /**
     * Builds fresh type and default-value maps for every class in SUB_HANDLERS, publishes them,
     * then loads the organization tree; it must run after _master is set and before
     * loadQueryCondFromMaster, which depends on the maps.
     */
    protected synchronized void init() {
        Map<String, Map<String, Integer>> classNameM2CondName2Type = new HashMap<>();
        Map<String, Map<String, String>> classNameM2CondName2DefVal = new HashMap<>();

        for (Class c : SUB_HANDLERS) {
            Map condNameM2Type = new HashMap<String, Integer>();
            Map condNameM2DefVal = new HashMap<String, String>();

            // Only QUERY_COND_NAME_ fields start a condition; type and default fields are looked
            // up from them, never scanned on their own.
            for (Field nameField : c.getDeclaredFields()) {
                if (nameField.getName().startsWith(QUERY_COND_FIELD_NAME_PREFIX)) {
                    // The null instance argument reads the static value of the field, with the
                    // empty string passed as the fallback.
                    String condName = marsReportAux.getString(nameField, null, ""); /* nameField is static */
                    // A name field whose value is blank adds no condition at all.
                    if (!condName.trim().equals("")) {
                        // Example: the field QUERY_COND_NAME_OWNER gives suffix OWNER, so init
                        // then looks for QUERY_COND_TYPE_OWNER and QUERY_COND_DEF_VAL_OWNER in the
                        // same class.
                        String suffix = nameField.getName().substring(QUERY_COND_FIELD_NAME_PREFIX.length());
                        Field typeField = marsReportAux.getDeclaredField(c, QUERY_COND_FIELD_TYPE_PREFIX + suffix);
                        if (typeField != null) {
                            // A condition only gets a type entry when its type field exists;
                            // because resetQueryCondToDefVal and every accessor go by the type
                            // map's keys, a condition without a type field never takes part in
                            // queries or form transfer.
                            condNameM2Type.put(condName, marsReportAux.getInt(typeField, null, QUERY_COND_FIELD_TYPE_STRING)); /* typeField is static */
                        }

                        Field defValField = marsReportAux.getDeclaredField(c, QUERY_COND_FIELD_DEF_VAL_PREFIX + suffix);
                        if (defValField != null) {
                            condNameM2DefVal.put(condName, marsReportAux.getString(defValField, null, "")); /* defValField is static */
                        }
                    }
                }
            }

            String className = c.getName();
            classNameM2CondName2Type.put(className, condNameM2Type);
            classNameM2CondName2DefVal.put(className, condNameM2DefVal);
        }
        // Replacing both references at once means readers see either the previous complete maps or
        // the new ones, never a half-filled map.
        _classNameM2CondName2Type = classNameM2CondName2Type;
        _classNameM2CondName2DefVal = classNameM2CondName2DefVal;

        try {
            // The second argument is passed to getOBSTree as is; on failure the warning is logged
            // and obsRoot keeps its null value.
            obsRoot = resourceIF.getOBSTree(_master.getCompanyKey(), 0);
        } catch (ServerException e) {
            LOG.warn("Fail to get query organization.", e);
        }
    }
        /* 查询条件名称类型及默认值集合 */
    private static Map<String, Integer> getCondNameM2Type(Class c) {
        // Returns null for a class that is not listed in SUB_HANDLERS.
        return _classNameM2CondName2Type.get(c.getName());
    }

    private static Map<String, String> getCondNameM2DefVal(Class c) {
        return _classNameM2CondName2DefVal.get(c.getName());
    }

    /**
     * Starts with empty state and no rule list, then loads condition metadata and the master's
     * stored conditions in that order.
     */
    protected MarsReportHandler(MarsReport master) {
        /* 状态变量 */
        _queryCond = new Properties();
        _format = null;
        _issue_type = 0;
        _issue_attrs = null;
        _related_issue_type = 0;
        _action_attrs = null;
        _grouping_attrs = null;
        _sorting_attrs = null;
        _queryResult = null;
        obsRoot = null;
        _master = master;
        init();
        loadQueryCondFromMaster();
    }

    /**
     * Same as the other constructor but keeps the given rule list, which storeMarsReportRule later
     * writes out.
     */
    protected MarsReportHandler(MarsReport master, List<MarsReportRule> marsReportRuleList) {
        /* 状态变量 */
        _queryCond = new Properties();
        _format = null;
        _issue_type = 0;
        _issue_attrs = null;
        _related_issue_type = 0;
        _action_attrs = null;
        _grouping_attrs = null;
        _sorting_attrs = null;
        _queryResult = null;
        obsRoot = null;
        _marsReportRuleList = marsReportRuleList;
        /* master & 加载具体的查询条件域 */
        _master = master;
        init();
        loadQueryCondFromMaster();
    }

    /**
     * fromFormSetting calls this before reading anything; a false result makes it return without
     * changing any state.
     */
    public abstract boolean validateFormSetting(ValidationException ve, FormSetting fs, String fsNameSuffix);
    public abstract List query(boolean isRefresh);
    public abstract void refreshQuery();
    /**
     * The three chart builders are chosen by saveMarsReportChart for chart types 0, 1 and 2.
     */
    public abstract ResourceChart getMadeLineChart();
    public abstract ResourceChart getMadeBarChart();
    public abstract ResourceChart getMadePieChart();
    /**
     * 在界面点击导出按钮，调用该方法直接导出xls文件
     */
    public abstract boolean exportToXls(Map params, OutputStream destOutputStream);
    /**
     * 在邮件作业/报表外联作业中获取MARS报表内容
     */
    public abstract Path exportXlsToTmpFolder(Company company, User user, User loginUser, MarsReport mars, FormSetting<?> layoutFS);

    /**
     * Uses the runtime class, so the concrete handler's own static constants define which
     * conditions exist.
     */
    protected Map<String, Integer> getCondNameM2Type() { /* 查询条件名称类型集合 */
        return getCondNameM2Type(getClass());
    }

    protected Map<String, String> getCondNameM2DefVal() { /* 查询条件名称默认值集合 */
        return getCondNameM2DefVal(getClass());
    }

    /**
     * Clears all values and re-adds every known condition with its class default, which fixes the
     * set of keys _queryCond holds.
     */
    private synchronized void resetQueryCondToDefVal() {
        _queryCond.clear();
        for (String condName : getCondNameM2Type().keySet()) {
            _queryCond.setProperty(condName, getCondNameM2DefVal().get(condName));
        }
    }

    /**
     * Starts from defaults, then overlays values from the master's query XML; with no master or a
     * blank query the defaults stay, and any parse failure resets everything to defaults so no
     * half-applied load remains.
     */
    protected synchronized void loadQueryCondFromMaster() {
        resetQueryCondToDefVal();

        if (_master == null || _master.getQuery() == null || _master.getQuery().trim().equals("")) {
            return;
        }

        ByteArrayInputStream is = null;
        try {
            is = new ByteArrayInputStream(_master.getQuery().trim().getBytes(CHARSET_NAME));
            Properties prop = new Properties();
            prop.loadFromXML(is);

            // 将master的查询条件域加载至内存中与界面的查询条件域相匹配的条件名称域
            Enumeration condNames = _queryCond.propertyNames();
            while (condNames.hasMoreElements()) {
                String condName = (String)condNames.nextElement();
                // Keys stored in the XML that this handler class does not declare are dropped, and
                // declared keys missing from the XML keep their defaults.
                if (prop.containsKey(condName)) {
                    _queryCond.setProperty(condName, prop.getProperty(condName));
                }
            }
        } catch (Throwable e) {
            LOG.warn("loadQueryCondFromMaster()", e);
            // Resetting again discards any values copied before the failure.
            resetQueryCondToDefVal();
        } finally {
            if (is != null) {
                try {
                    is.close();
                    is = null;
                } catch (Throwable e) {
                    LOG.warn("loadQueryCondFromMaster()", e);
                }
            }
        }
    }

    /**
     * Serialises all conditions as properties XML into the master's query field, then copies
     * format, attribute lists, issue type, grouping and sorting into the master; it only calls
     * setters on the master and does nothing when there is none.
     */
    protected synchronized void storeQueryCondToMaster() {
        if (_master == null) {
            return;
        }

        ByteArrayOutputStream os = null;
        try {
            // 对象检索条件序列化
            os = new ByteArrayOutputStream();
            _queryCond.storeToXML(os, "", CHARSET_NAME);
            // Decoding with the same charset used by storeToXML keeps the string readable by
            // loadQueryCondFromMaster.
            _master.setQuery(os.toString(CHARSET_NAME));
            os.flush();

            // master其他属性设置
            _master.setFormat(_format);
            _master.setActionAttrs(_action_attrs);
            _master.setRelatedIssueType(_related_issue_type);
            _master.setRelatedIssueAttrs(_related_issue_attrs);

            _master.setIssueAttrs(_issue_attrs);
            _master.setIssueType(_issue_type); /* 问题类型总是保存到问题类型字段中 */
            _master.setGroupingAttrs(_grouping_attrs);
            _master.setSortingAttrs(_sorting_attrs);
        } catch (Throwable e) {
            LOG.warn("storeQueryCondToMaster()", e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                    os = null;
                } catch (Throwable e) {
                    LOG.warn("storeQueryCondToMaster()", e);
                }
            }
        }
    }

    /**
     * fromFormSetting uses this to save the form's issue type key together with everything else.
     */
    protected synchronized void storeQueryCondToMaster(int issueTypeKey) {
        _issue_type = issueTypeKey;
        storeQueryCondToMaster();
    }

    /**
     * Unknown names give the empty string; known names give the stored value, or the class default
     * when the key is absent.
     */
    public String getQueryCondVal(String condName) {
        if (getCondNameM2Type().containsKey(condName)) {
            return _queryCond.getProperty(condName, getCondNameM2DefVal().get(condName));
        }
        return "";
    }

    /**
     * Names not declared by the handler class are ignored silently, so a misspelled condition name
     * loses its value.
     */
    protected void setQueryCondVal(String condName, String val) {
        if (getCondNameM2Type().containsKey(condName)) {
            _queryCond.setProperty(condName, val);
        }
    }

    /**
     * Reads the comma-joined form written by setQueryCondVals.
     */
    public List<String> getQueryCondVals(String condName) {
        return CtuUtil.makeTokens(getQueryCondVal(condName), ",");
    }

    /**
     * Joins with commas without a leading separator: ["3", "5", "8"] becomes "3,5,8", and an empty
     * list stores "".
     */
    protected void setQueryCondVals(String condName, List<String> vals) {
        StringBuilder valSplitByComma = new StringBuilder();
        for (String val: vals) {
            valSplitByComma.append(valSplitByComma.length() == 0 ? "" : ",").append(val);
        }
        setQueryCondVal(condName, valSplitByComma.toString());
    }

    /**
     * No trimming here, so " 5", an empty value or a comma list such as "3,5" all give 0.
     */
    public int getQueryCondIntVal(String condName) {
        try {
            return Integer.parseInt(getQueryCondVal(condName));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    protected void setQueryCondIntVal(String condName, int val) {
        setQueryCondVal(condName, String.valueOf(val));
    }

    /**
     * Each token is trimmed before parsing and bad tokens are logged and skipped, so "3, x,5"
     * gives [3, 5].
     */
    public List<Integer> getQueryCondIntVals(String condName) {
        List ret = new ArrayList<Integer>();
        for (String val: getQueryCondVals(condName)) {
            try {
                ret.add(Integer.valueOf(val.trim()));
            } catch (NumberFormatException e) {
                LOG.info("getQueryCondIntVals...val exception!" + val);
            }
        }
        return ret;
    }

    protected void setQueryCondIntVals(String condName, List<Integer> vals) {
        List strVals = new ArrayList<String>();
        for (int val: vals) {
            strVals.add(Integer.toString(val));
        }
        setQueryCondVals(condName, strVals);
    }

    /**
     * Empty or unparsable values give 0.0.
     */
    public double getQueryCondDoubleVal(String condName) {
        try {
            return Double.parseDouble(getQueryCondVal(condName));
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    protected void setQueryCondDoubleVal(String condName, double val) {
        setQueryCondVal(condName, Double.toString(val));
    }

    /**
     * Unlike the integer version, tokens that fail to parse are dropped without logging.
     */
    public List<Double> getQueryCondDoubleVals(String condName) {
        List ret = new ArrayList<Double>();
        for (String val: getQueryCondVals(condName)) {
            try {
                ret.add(Double.valueOf(val));
            } catch (NumberFormatException e) {
                // nothing to do
            }
        }
        return ret;
    }

    protected void setQueryCondDoubleVals(String condName, List<Double> vals) {
        List strVals = new ArrayList<String>();
        for (Double val: vals) {
            strVals.add(val.toString());
        }
        setQueryCondVals(condName, strVals);
    }

    /**
     * Pairs with setQueryCondDateVal, which stores CtuDate.toString(); the string is handed to
     * CtuDate as is.
     */
    public CtuDate getQueryCondDateVal(String condName) {
        return new CtuDate(getQueryCondVal(condName));
    }

    protected void setQueryCondDateVal(String condName, CtuDate val) {
        setQueryCondVal(condName, val.toString());
    }

    /**
     * Every token becomes a CtuDate; nothing is filtered out here.
     */
    public List<CtuDate> getQueryCondDateVals(String condName) {
        List ret = new ArrayList<CtuDate>();
        for (String val: getQueryCondVals(condName)) {
            ret.add(new CtuDate(val));
        }
        return ret;
    }

    protected void setQueryCondDateVals(String condName, List<CtuDate> vals) {
        List strVals = new ArrayList<String>();
        for (CtuDate val: vals) {
            strVals.add(val.toString());
        }
        setQueryCondVals(condName, strVals);
    }

    /**
     * The following setters & getters of the extra property values used for 明细和详情 sheet will use normal concatenation form like
     * string1,string2,string3 etc.
     */
    protected void setLayoutFormat(String formatStr) {
        // Stored unchanged and copied into the master by storeQueryCondToMaster.
        _format = formatStr;
    }

    /**
     * 用户自定义明细布局/客户方案
     */
    protected void setLayoutIssueAttr(FormSetting<?> layoutFs, FormSetting groupingFs) {
        /* 问题属性 */
        String issueAttr = layoutFs.getValue("show_issue_attr", "");
        // Keeps the non-empty tokens of show_issue_attr, then appends each grouping or sorting
        // reference not already present, so the detail columns include the fields used to group
        // and sort; with tokens 6000 and 6002, grouping1=6020 and sorting1=6000, the result is
        // "6000,6002,6020".
        List issueAttrList = new ArrayList<String>();
        for (String biaStr : CtuUtil.makeTokens(issueAttr)) {
            if (biaStr != null && biaStr.length() > 0) {
                issueAttrList.add(biaStr);
            }
        }
        /* 要把分组、排序字段装进去 */
        if (groupingFs != null) {
            String[] names = { "grouping1", "grouping2", "grouping3", "sorting1", "sorting2", "sorting3" };
            for (String n : names) {
                if (groupingFs.containsKey(n)) {
                    // Duplicates are detected by comparing the integer's string form with the
                    // tokens already collected.
                    if (!issueAttrList.contains(String.valueOf(groupingFs.getInt(n, -1)))) {
                        issueAttrList.add(Integer.toString(groupingFs.getInt(n, -1)));
                    }
                }
            }
        }
        _issue_attrs = CtuUtil.joinTokens(issueAttrList, ",");

        /* 关联问题属性 */
        _related_issue_attrs = Arrays.stream(layoutFs
            .getValue("show_related_issue_attr", "")
            .split(",")).filter(NumberUtils::isParsable)
            .collect(Collectors.joining(","));
        // _related_issue_attrs, built just above, keeps only tokens NumberUtils.isParsable
        // accepts: "6000,,x,6003" becomes "6000,6003", and a blank setting gives an empty string.
        _cat.info("_related_issue_attrs : {}", _related_issue_attrs);

        /* 活动属性 */
        String actionBia = layoutFs.getValue("show_action_bia", "");
        // A blank show_action_bia leaves _action_attrs at its previous value instead of clearing
        // it.
        if (actionBia.trim().length() != 0) {
            _action_attrs = actionBia;
        }
    }

    /**
     * Turns the "ref-order," strings found in fs into numbered grouping and sorting entries, the
     * inverse of setGrouping and setSorting; "6020-A,6005-D," gives grouping1=6020,
     * grouping1_Order=A, grouping2=6005, grouping2_Order=D.
     */
    private void getGroupingToFormSetting(FormSetting fs, FormSetting groupingFs) {
        String groupingStr = fs.getValue("grouping_attrs", "");
        List<String> groupingList = CtuUtil.makeTokens(groupingStr.trim(), ",");
        int i = 0;
        for (String grouping : groupingList) {
            if (grouping != null && grouping.trim().length() > 0) {
                i += 1;
                // Each non-blank token must have the form ref-order, because index 1 of the split
                // is read directly.
                String[] groupAry = grouping.split("-");
                groupingFs.put("grouping" + i, groupAry[0]);
                groupingFs.put("grouping" + i + "_Order", groupAry[1]);
            }
        }
        /* 排序字段 */
        String sortingStr = fs.getValue("sorting_attrs", "");
        // Numbering restarts at 1 for sorting and counts only non-blank tokens, so trailing commas
        // produce no empty entries.
        List<String> sortingList = CtuUtil.makeTokens(sortingStr.trim(), ",");
        i = 0;
        for (String sorting : sortingList) {
            if (sorting != null && sorting.trim().length() > 0) {
                i += 1;
                String[] sortAry = sorting.split("-");
                groupingFs.put("sorting" + i, sortAry[0]);
                groupingFs.put("sorting" + i + "_Order", sortAry[1]);
            }
        }
    }

    /**
     * Negative references mean an unused slot and are skipped; (6020, "A", -1, "A", 6005, "D")
     * gives "6020-A,6005-D,", and all negatives give "".
     */
    protected void setGrouping(int group1, String group1Order, int group2, String group2Order, int group3, String group3Order) {
        StringBuilder strb = new StringBuilder();
        if (group1 >= 0) {
            strb.append(group1).append("-").append(group1Order).append(",");
        }
        if (group2 >= 0) {
            strb.append(group2).append("-").append(group2Order).append(",");
        }
        if (group3 >= 0) {
            strb.append(group3).append("-").append(group3Order).append(",");
        }
        _grouping_attrs = strb.toString();
    }

    /**
     * Same encoding as setGrouping, stored in _sorting_attrs.
     */
    protected void setSorting(int sorting1, String sorting1Order, int sorting2, String sorting2Order, int sorting3, String sorting3Order) {
        StringBuilder strb = new StringBuilder();
        if (sorting1 >= 0) {
            strb.append(sorting1).append("-").append(sorting1Order).append(",");
        }
        if (sorting2 >= 0) {
            strb.append(sorting2).append("-").append(sorting2Order).append(",");
        }
        if (sorting3 >= 0) {
            strb.append(sorting3).append("-").append(sorting3Order).append(",");
        }
        _sorting_attrs = strb.toString();
    }

    /**
     * Builds one rule per custom field reference from two comma lists, merging a reference found
     * in both; sum "3,7" and average "7,9" give rule 3 with sum, rule 7 with sum and average, and
     * rule 9 with average. Tokens must be integers, and the resulting list replaces the previous
     * one in HashMap order.
     */
    protected void setDoSumAndAvgIssueUDA(String doSumUDA, String doAvgUDA) {
        Map reportRuleMap = new HashMap<String, MarsReportRule>();
        if (doSumUDA.trim().length() != 0) {
            for (String udaRefStr : CtuUtil.makeTokens(doSumUDA.trim(), ",")) {
                if (reportRuleMap.containsKey(udaRefStr)) {
                    MarsReportRule rule = (MarsReportRule)reportRuleMap.get(udaRefStr);
                    rule.setDoSum("Y");
                } else {
                    // The master's report key is taken as it is now; storeMarsReportRule replaces
                    // negative keys later.
                    MarsReportRule rule = new MarsReportRule(_master.getReportKey(), Integer.parseInt(udaRefStr), "Y", "N", "N", "N");
                    reportRuleMap.put(udaRefStr, rule);
                }
            }
        }
        if (doAvgUDA.trim().length() != 0) {
            for (String udaRefStr : CtuUtil.makeTokens(doAvgUDA.trim(), ",")) {
                if (reportRuleMap.containsKey(udaRefStr)) {
                    MarsReportRule rule = (MarsReportRule)reportRuleMap.get(udaRefStr);
                    rule.setDoAvg("Y");
                } else {
                    MarsReportRule rule = new MarsReportRule(_master.getReportKey(), Integer.parseInt(udaRefStr), "N", "Y", "N", "N");
                    reportRuleMap.put(udaRefStr, rule);
                }
            }
        }
        _marsReportRuleList = new ArrayList(reportRuleMap.values());
    }

    /**
     * Deletes every stored rule of the report and then saves the current list; with a null or
     * empty list the report ends up without rules.
     */
    public void storeMarsReportRule() {
        /* 先清除后更新 */
        marsReportAux.deleteMarsReportRules(_master.getReportKey());
        if (_marsReportRuleList != null && _marsReportRuleList.size() > 0) {
            for (MarsReportRule rule : _marsReportRuleList) {
                // Rules created while the master still had a negative key receive its current key
                // before saving.
                if (rule.getReportKey() < 0) {
                    rule.setReportKey(_master.getReportKey());
                }
            }
            marsReportAux.updateMarsReportRules(_marsReportRuleList);
        }
    }

    /**
     * Writes every declared condition into fs under its name plus the suffix.
     */
    protected void toFormSetting(FormSetting fs, String fsNameSuffix) {
        for (String condName : getCondNameM2Type().keySet()) {
            String fsName = condName + fsNameSuffix;
            fs.put(fsName, getQueryCondVal(condName));
        }
    }

    /**
     * Same as the plain overload except that issue_type is stored as a string array split on
     * commas: "3,5" becomes {"3", "5"}, and an empty value becomes {""}.
     */
    protected void toFormSetting(FormSetting fs, String fsNameSuffix, Company company) throws ServerException {
        for (String condName : getCondNameM2Type().keySet()) {
            if (condName.equals("issue_type")) {
                String issueTypes = getQueryCondVal(condName);
                String[] issueTypeKeys = issueTypes.split(",");
                fs.put(condName + fsNameSuffix, issueTypeKeys);
            } else {
                String fsName = condName + fsNameSuffix;
                fs.put(fsName, getQueryCondVal(condName));
            }
        }
    }

    /**
     * Validates first, then fills conditions from the form, then layout, grouping, sorting and
     * sum/average rules, and finally saves everything to the master. With a null ve a local one is
     * created and thrown only when validation failed with messages; a caller-supplied ve just
     * collects the messages and the method returns quietly.
     */
    protected void fromFormSetting(ValidationException ve, FormSetting queryFs, FormSetting layoutFs, FormSetting groupingFs,
                                   String fsNameSuffix, CtuResourceBundle rb, Company company) throws ValidationException, ServerException {
        boolean isLocalVe = ve == null;
        if (isLocalVe) {
            ve = new ValidationException();
        }
        if (!validateFormSetting(ve, queryFs, fsNameSuffix)) {
            if (isLocalVe && ve.hasMessage()) {
                throw ve;
            }
            return;
        }
        /* 查询条件域 */
        String[] udaValues = processIssueUDA(queryFs, fsNameSuffix, company);
        // Custom field conditions are named "uda" plus a number, e.g. "uda12", which selects index
        // 12 of the array from processIssueUDA.
        for (String condName : getCondNameM2Type().keySet()) {
            // With no array (no positive issue type or no custom inputs), uda conditions fall
            // through and are read from the form like any other condition.
            if (condName.startsWith("uda") && udaValues != null) {
                int udaRefNo = Integer.parseInt(condName.replace("uda", "").trim());
                // A null entry leaves that condition at its current value.
                if (udaValues[udaRefNo] != null) {
                    setQueryCondVal(condName, udaValues[udaRefNo]);
                }
            } else {
                String fsName = condName + fsNameSuffix;
                _cat.info("condName: {}, value: {}", condName, queryFs.getValue(fsName, getCondNameM2DefVal().get(condName)));
                setQueryCondVal(condName, queryFs.getValue(fsName, getCondNameM2DefVal().get(condName)));
            }
        }
        // Layout settings are read before grouping, but setLayoutIssueAttr reads groupingFs
        // directly, so the order of these two blocks does not matter.
        if (layoutFs != null) {
            setLayoutFormat(layoutFs.getValue("format", ""));
            setLayoutIssueAttr(layoutFs, groupingFs);
        }
        if (groupingFs != null) {
            setGrouping(groupingFs.getInt("grouping1", -1), groupingFs.getValue("grouping1_Order", "A"),
                        groupingFs.getInt("grouping2", -1), groupingFs.getValue("grouping2_Order", "A"),
                        groupingFs.getInt("grouping3", -1), groupingFs.getValue("grouping3_Order", "A"));
            setSorting(groupingFs.getInt("sorting1", -1), groupingFs.getValue("sorting1_Order", "A"),
                       groupingFs.getInt("sorting2", -1), groupingFs.getValue("sorting2_Order", "A"),
                       groupingFs.getInt("sorting3", -1), groupingFs.getValue("sorting3_Order", "A"));
        }
        // Needs _master, whose report key is stamped on each new rule.
        if (layoutFs != null) {
            setDoSumAndAvgIssueUDA(layoutFs.getValue("doSumIssueUDA", ""), layoutFs.getValue("doAvgIssueUDA", ""));
        }

        // The form's issueTypeKey, default 0, becomes the master's issue type.
        storeQueryCondToMaster(queryFs.getInt("issueTypeKey", 0));
    }

    /**
     * Fills queryFs, layoutFs and groupingFs for display. Layout values come from queryFs keys
     * (issue_attrs, action_attrs, related_issue_attrs, format, grouping_attrs, sorting_attrs)
     * rather than this handler's fields, so queryFs must already carry them. Condition values are
     * copied only for a single positive issue type, and key lists get extra display-name fields.
     */
    protected void toFormSetting(FormSetting queryFs, FormSetting layoutFs, FormSetting groupingFs, String fsNameSuffix, Company company)
        throws ServerException {
        /* 查询条件域 */
        int reportKey = queryFs.getInt("report_key", -1);
        // Parsed as one integer, so an empty or multi-valued condition such as "3,5" gives 0,
        // which later skips the whole condition block.
        int issueTypeKey = getQueryCondIntVal("issue_type");
        List udaDefsList = null;
        /* 明细布局 */
        if (layoutFs != null) {
            /* UDA统计项 */
            List<MarsReportRule> reportRuleList = marsReportAux.loadMarsReportRules(reportKey);
            // Rules are reloaded from the store for the form's report_key and replace whatever
            // list this handler held.
            _marsReportRuleList = reportRuleList;
            StringBuilder doSumStr = new StringBuilder();
            StringBuilder doAvgStr = new StringBuilder();
            // Rules 3 (sum) and 7 (sum and average) give doSumIssueUDA "3,7" and doAvgIssueUDA
            // "7".
            for (MarsReportRule reportRule : _marsReportRuleList) {
                if (reportRule.showSum()) {
                    if (doSumStr.length() > 0) {
                        doSumStr.append(",");
                    }
                    doSumStr.append(reportRule.getUdaRefNo());
                }
                if (reportRule.showAvg()) {
                    if (doAvgStr.length() > 0) {
                        doAvgStr.append(",");
                    }
                    doAvgStr.append(reportRule.getUdaRefNo());
                }
            }
            layoutFs.putCommaSeparatedStrings("doSumIssueUDA", doSumStr.toString());
            layoutFs.putCommaSeparatedStrings("doAvgIssueUDA", doAvgStr.toString());
            /* 问题属性 */
            String issue_attrs = queryFs.getValue("issue_attrs" + fsNameSuffix, "");
            List issue_bia = new ArrayList<String>();
            for (String attr : CtuUtil.makeTokens(issue_attrs, ",")) {
                if (attr != null && attr.trim().length() > 0) {
                    issue_bia.add(attr);
                }
            }
            // Unlike issue_attrs, this key is read without the suffix.
            List related_issue_bia = CtuUtil.makeTokens(queryFs.getValue("related_issue_attrs"), ",")
                    .stream().filter(a -> a != null && a.trim().length() > 0)
                    .collect(Collectors.toList());
            layoutFs.putMultiValues("show_issue_attr", issue_bia);
            /* 活动属性 */
            layoutFs.putCommaSeparatedStrings("show_action_bia", queryFs.getValue("action_attrs" + fsNameSuffix, ""));
            /* 关联问题属性 */
            layoutFs.putMultiValues("show_related_issue_attr", related_issue_bia);

            layoutFs.put("format", queryFs.getValue("format", ""));
            // Stored as text, -1 when the form has no report_key.
            layoutFs.put("report_key", "" + queryFs.getInt("report_key", -1));
        }
        /* 分组格式 */
        if (groupingFs != null) {
            // Reads grouping_attrs and sorting_attrs from queryFs, not from _grouping_attrs or
            // _sorting_attrs.
            getGroupingToFormSetting(queryFs, groupingFs);
            groupingFs.put("report_key", Integer.toString(queryFs.getInt("report_key", -1)));
        }
        /* 查询条件域 */
        MarsModule marsModule = marsIF.getMarsModule(company);
        // For any issue type key of 0 or less, queryFs receives none of the condition values.
        if (issueTypeKey > 0) {
            String keyName = "uda";
            String batchAttrSuffix = "_0";
            // Custom field conditions are written under "uda<N>_0", e.g. uda5_0, which is the
            // layout processIssueUDA reads back.
            for (String condName : getCondNameM2Type().keySet()) {
                String _fieldValue = getQueryCondVal(condName);
                String fsName = condName + fsNameSuffix;
                if (condName.startsWith("uda")) {
                    // When the issue type has no custom field order, or none of its definitions
                    // matches the condition's number, nothing is written for that condition.
                    if ((udaDefsList = marsModule.getMarsIssueUda().getUdaOrder(issueTypeKey)) != null) {
                        int condNameUdaNo = Integer.parseInt(condName.replace("uda", "").trim());
                        for (UdaDef udaDef : (List<UdaDef>) udaDefsList) {
                            int udaNo = udaDef.getUdaRefNo();
                            if (condNameUdaNo == udaNo) {
                                String fieldName = keyName + udaNo + batchAttrSuffix;
                                if (udaDef.getUdaType() == 9) { //期间时间类型特殊处理使用分号分隔
                                    // A value "a;b" for field 5 gives uda5_0_0=a and uda5_0_1=b.
                                    String fieldValues[] = _fieldValue.split(";");
                                    for (int i = 0; i < fieldValues.length; i++) {
                                        queryFs.put(fieldName + "_" + i, fieldValues[i]);
                                    }
                                } else if (udaDef.getUdaType() == 5 || udaDef.getUdaType() == 4) {
                                    // These two types are stored as comma-separated multiple
                                    // values; every other type is stored as one plain string.
                                    queryFs.putCommaSeparatedStrings(fieldName, _fieldValue);
                                } else {
                                    queryFs.put(fieldName, _fieldValue);
                                }
                                break;
                            }
                        }
                    }
                } else {
                    // Every non-custom condition is copied as is; the branches below add a
                    // readable companion field for the key lists.
                    queryFs.put(fsName, _fieldValue);
                    // Each user key is looked up in turn, and found users are joined as
                    // "name(id)", e.g. "name1(id1),name2(id2)" in issue_created_by_name plus
                    // suffix.
                    if (condName.equalsIgnoreCase("issue_created_by")) {
                        String createUserFsName = "issue_created_by_name" + fsNameSuffix;
                        String createUserKeysStr = _fieldValue;
                        if (createUserKeysStr != null && createUserKeysStr.trim().length() > 0) {
                            StringBuilder createUsers = new StringBuilder();
                            for (String userKeyStr : CtuUtil.makeTokens(createUserKeysStr, ",")) {
                                if (userKeyStr != null && userKeyStr.trim().length() > 0) {
                                    // A key that fails to parse is still looked up, as -1.
                                    int userKey = -1;
                                    try {
                                        userKey = Integer.parseInt(userKeyStr);
                                    } catch (Exception e) {
                                        // nothing to do
                                    }
                                    User user = userIF.getUserByUserKey(company, userKey);
                                    if (user != null) {
                                        createUsers.append(user.getUserName()).append("(").append(user.getUserID()).append(")").append(",");
                                    }
                                }
                            }
                            // The trailing comma is cut off; if no key resolved to a user, the
                            // name field is not written at all.
                            if (createUsers.length() > 0) {
                                queryFs.put(createUserFsName, createUsers.substring(0, createUsers.length() - 1));
                            }
                        }
                    } else if (condName.equalsIgnoreCase("issue_manager")) {
                        // Same resolution as for the creator, written to issue_manager_name plus
                        // suffix.
                        String managerUserFsName = "issue_manager_name" + fsNameSuffix;
                        String managerUserKeysStr = _fieldValue;
                        if (managerUserKeysStr != null && managerUserKeysStr.trim().length() > 0) {
                            StringBuilder managerUsers = new StringBuilder();
                            for (String userKeyStr : CtuUtil.makeTokens(managerUserKeysStr, ",")) {
                                if (userKeyStr != null && userKeyStr.trim().length() > 0) {
                                    int userKey = -1;
                                    try {
                                        userKey = Integer.parseInt(userKeyStr);
                                    } catch (Exception e) {
                                        // nothing to do
                                    }
                                    User user = userIF.getUserByUserKey(company, userKey);
                                    if (user != null) {
                                        managerUsers.append(user.getUserName()).append("(").append(user.getUserID()).append(")").append(",");
                                    }
                                }
                            }
                            if (managerUsers.length() > 0) {
                                queryFs.put(managerUserFsName, managerUsers.substring(0, managerUsers.length() - 1));
                            }
                        }
                    } else if (condName.equalsIgnoreCase("issue_owner")) {
                        // Same resolution as for the creator, written to issue_owner_name plus
                        // suffix.
                        String ownerFsName = "issue_owner_name" + fsNameSuffix;
                        String ownerKeysStr = _fieldValue;
                        if (ownerKeysStr != null && ownerKeysStr.trim().length() > 0) {
                            StringBuilder ownerUsers = new StringBuilder();
                            for (String userKeyStr : CtuUtil.makeTokens(ownerKeysStr, ",")) {
                                if (userKeyStr != null && userKeyStr.trim().length() > 0) {
                                    int userKey = -1;
                                    try {
                                        userKey = Integer.parseInt(userKeyStr);
                                    } catch (Exception e) {
                                        //nothing to do
                                    }
                                    User user = userIF.getUserByUserKey(company, userKey);
                                    if (user != null) {
                                        ownerUsers.append(user.getUserName()).append("(").append(user.getUserID()).append(")").append(",");
                                    }
                                }
                            }
                            if (ownerUsers.length() > 0) {
                                queryFs.put(ownerFsName, ownerUsers.substring(0, ownerUsers.length() - 1));
                            }
                        }
                    } else if (condName.equalsIgnoreCase("proj_key")) {
                        // Project keys resolve to project names within the company, joined by
                        // commas without a trailing one; unfound keys are skipped.
                        String projFsName = "proj_name" + fsNameSuffix;
                        String projKeysStr = _fieldValue;
                        if (projKeysStr != null && projKeysStr.trim().length() > 0) {
                            StringBuilder projNames = new StringBuilder();
                            for (String projKeyStr : CtuUtil.makeTokens(projKeysStr, ",")) {
                                if (projKeyStr != null && projKeyStr.trim().length() > 0) {
                                    int projKey = -1;
                                    try {
                                        projKey = Integer.parseInt(projKeyStr);
                                    } catch (Exception e) {
                                        //nothing to do
                                    }
                                    ProjectBase projBase = projectIF.getProjectBase(company.getCompanyKey(), projKey);
                                    if (projBase != null) {
                                        projNames.append(projBase.getProjName()).append(",");
                                    }
                                }
                            }
                            if (projNames.length() > 0) {
                                queryFs.put(projFsName, projNames.substring(0, projNames.length() - 1));
                            }
                        }
                    } else if (condName.equalsIgnoreCase("worksheet_key")) {
                        // Worksheet keys resolve to worksheet names the same way as projects.
                        String workSheetFsName = "worksheet_name" + fsNameSuffix;
                        String workSheetKeysStr = _fieldValue;
                        if (workSheetKeysStr != null && workSheetKeysStr.trim().length() > 0) {
                            StringBuilder workSheetNames = new StringBuilder();
                            for (String workSheetKeyStrUnit : CtuUtil.makeTokens(workSheetKeysStr, ",")) {
                                if (workSheetKeyStrUnit != null && workSheetKeyStrUnit.trim().length() > 0) {
                                    int workSheetsKey = -1;
                                    try {
                                        workSheetsKey = Integer.parseInt(workSheetKeyStrUnit);
                                    } catch (Exception e) {
                                        //nothing to do
                                    }
                                    WorkSheetBase workSheetBase = workSheetIF.getWorkSheetBase(company.getCompanyKey(), workSheetsKey);
                                    if (workSheetBase != null) {
                                        workSheetNames.append(workSheetBase.getWorkSheetName()).append(",");
                                    }
                                }
                            }
                            if (workSheetNames.length() > 0) {
                                queryFs.put(workSheetFsName, workSheetNames.substring(0, workSheetNames.length() - 1));
                            }
                        }
                    } else if (condName.equalsIgnoreCase("issue_owner_org")) {
                        // Organization keys resolve through resourceIF to organization names,
                        // joined like the project names.
                        String orgFsName = "issue_owner_org_name" + fsNameSuffix;
                        String orgKeysStr = _fieldValue;
                        if (orgKeysStr != null && orgKeysStr.trim().length() > 0) {
                            StringBuilder orgNames = new StringBuilder();
                            for (String orgKeyStr : CtuUtil.makeTokens(orgKeysStr, ",")) {
                                if (orgKeyStr != null && orgKeyStr.trim().length() > 0) {
                                    int orgKey = -1;
                                    try {
                                        orgKey = Integer.parseInt(orgKeyStr);
                                    } catch (Exception e) {
                                        // nothing to do
                                    }
                                    OrganizationBase ob = resourceIF.getOrganizationBaseByOrgObjKey(company.getCompanyKey(), orgKey);
                                    if (ob != null) {
                                        orgNames.append(ob.getName()).append(",");
                                    }
                                }
                            }
                            if (orgNames.length() > 0) {
                                queryFs.put(orgFsName, orgNames.substring(0, orgNames.length() - 1));
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Collects custom field input for the form's issue_type, read without the suffix and
     * defaulting to -1, into a temporary FormSetting and converts it with MarsReportHelper; the
     * result array is indexed by field reference number as fromFormSetting expects. Returns null
     * for a non-positive issue type, no field order, or no matching input. It also writes split
     * values back into fs for some field types.
     */
    protected String[] processIssueUDA(FormSetting fs, String fsNameSuffix, Company company) throws ServerException {
        /* 问题自定义字段的处理 */
        int issueTypeKey = fs.getInt("issue_type", PSEUDO_ISSUE_TYPE_KEY_NONE);
        // Stays null unless at least one custom field input was collected.
        String[] udaValues = null;
        List udaDefsList;
        MarsModule marsModule = marsIF.getMarsModule(company);
        if (issueTypeKey > 0 && ((udaDefsList = marsModule.getMarsIssueUda().getUdaOrder(issueTypeKey)) != null)) {
            FormSetting fakeFs = new FormSetting();
            String keyName = "uda";

            ValidationException ve = new ValidationException();
            // Validation messages from the conversion go into this local ve and are not passed
            // back to the caller.
            for (UdaDef udaDef : (List<UdaDef>) udaDefsList) {
                int udaNo = udaDef.getUdaRefNo();
                // For field 5, k is "uda5_0"; multi-part inputs use k plus "_0", "_1" and so on.
                String k = keyName + udaNo + "_" + 0;
                // Copies uda5_0_0 and uda5_0_1 into the temporary form as uda5_0 and uda5_1, and
                // only when the first part is present.
                if (udaDef.getUdaType() == 9 && fs.containsKey(k + "_" + 0)) {
                    fakeFs.put(keyName + udaNo + "_" + 0, fs.getValue(k + "_" + 0));
                    fakeFs.put(keyName + udaNo + "_" + 1, fs.getValue(k + "_" + 1));
                } else if (udaDef.getUdaType() == 3) {
                    String val;
                    String dateStr0, dateStr1, dateStr2, dateStr3;
                    try {
                        // A combined value under "uda<N>" is split into four parts written back to
                        // fs; with fewer than four parts the earlier ones are still written and
                        // the exception is ignored.
                        if ((val = fs.getValue(keyName + udaNo)) != null && StringUtils.isNotBlank(val)) {
                            String[] tmpArr = val.split(",");
                            fs.putString(k + "_" + 0, tmpArr[0]);
                            fs.putString(k + "_" + 1, tmpArr[1]);
                            fs.putString(k + "_" + 2, tmpArr[2]);
                            fs.putString(k + "_" + 3, tmpArr[3]);
                        }

                    } catch (Exception e) {
                        // nothing to do
                    }
                    // Only handled when the first part exists; all four parts are then copied.
                    if (fs.containsKey(k + "_" + 0)) {
                        dateStr0 = fs.getValue(k + "_" + 0);
                        dateStr1 = fs.getValue(k + "_" + 1);
                        dateStr2 = fs.getValue(k + "_" + 2);
                        dateStr3 = fs.getValue(k + "_" + 3);
                        // An eight-character first part is rewritten with dashes, so "12345678"
                        // becomes "1234-56-78"; the second part is rewritten the same way unless
                        // it is empty, and the third and fourth are copied unchanged.
                        if (dateStr0.length() == 8) {
                            String v0 = dateStr0.substring(0, 4) + "-" + dateStr0.substring(4, 6) + "-" + dateStr0.substring(6);
                            String v1 = dateStr1.isEmpty() ? dateStr1 : dateStr1.substring(0, 4) + "-" + dateStr1.substring(4, 6) + "-" + dateStr1.substring(6);
                            fakeFs.put(keyName + udaNo + "_" + 0, v0);
                            fakeFs.put(keyName + udaNo + "_" + 1, v1);
                            fakeFs.put(keyName + udaNo + "_" + 2, dateStr2);
                            fakeFs.put(keyName + udaNo + "_" + 3, dateStr3);
                        } else {
                            fakeFs.put(keyName + udaNo + "_" + 0, dateStr0);
                            fakeFs.put(keyName + udaNo + "_" + 1, dateStr1);
                            fakeFs.put(keyName + udaNo + "_" + 2, dateStr2);
                            fakeFs.put(keyName + udaNo + "_" + 3, dateStr3);
                        }
                    }
                } else if (udaDef.getUdaType() == 12) {
                    String val;
                    String timeStr0, timeStr1, timeStr2, timeStr3;
                    try {
                        if ((val = fs.getValue(keyName + udaNo)) != null && StringUtils.isNotBlank(val)) {
                            String[] tmpArr = val.split(",");
                            fs.putString(k + "_" + 0, tmpArr[0]);
                            fs.putString(k + "_" + 1, tmpArr[1]);
                            fs.putString(k + "_" + 2, tmpArr[2]);
                            fs.putString(k + "_" + 3, tmpArr[3]);
                        }
                    } catch (Exception e) {
                        // nothing to do
                    }
                    // Unlike the branch above, any one of the four parts being present is enough
                    // to copy all four.
                    if (fs.containsKey(k + "_" + 0) || fs.containsKey(k + "_" + 1) || fs.containsKey(k + "_" + 2) || fs.containsKey(k + "_" + 3)) {
                        timeStr0 = fs.getValue(k + "_" + 0);
                        timeStr1 = fs.getValue(k + "_" + 1);
                        timeStr2 = fs.getValue(k + "_" + 2);
                        timeStr3 = fs.getValue(k + "_" + 3);
                        fakeFs.put(keyName + udaNo + "_" + 0, timeStr0);
                        fakeFs.put(keyName + udaNo + "_" + 1, timeStr1);
                        fakeFs.put(keyName + udaNo + "_" + 2, timeStr2);
                        fakeFs.put(keyName + udaNo + "_" + 3, timeStr3);
                    }
                } else if (fs.containsKey(k)) {
                    // Every other type copies the single field "uda<N>_0" as "uda<N>".
                    fakeFs.put(keyName + udaNo, fs.getValue(k));
                }
            }
            if (fakeFs.getMap().size() > 0) {
                // The leading arguments are passed to the helper as they stand.
                udaValues = MarsReportHelper.processUdaInputValues(200, 0, udaDefsList, fakeFs, ve);
            }
        }
        return udaValues;
    }

    protected String getTitleByAttr(String attr, int issueTypeKey, int relatedIssueTypeKey, User user, Company company) throws ServerException {
        CtuResourceBundle rb = user.getResourceBundle();
        // A non-numeric remainder throws NumberFormatException to the caller.
        int refNo = Integer.parseInt(attr.substring(1));
        if (attr.charAt(0) == 'I') { /* 问题属性 */
            /* 0-199:自定义字段属性 */
            if (refNo >= 0 && refNo <= 199) {
                UdaDef udaDef = marsIF.getMarsModule(company).getMarsIssueUda().getUdaDef(issueTypeKey, refNo);
                return (udaDef != null) ? udaDef.getUdaName() : "";
            }
            return newBiaTitle(company, issueTypeKey, rb).getByAttr(attr);
        } else if (attr.charAt(0) == 'A') { /* 活动属性 */
            // Action titles come from the user's resource bundle through the key that
            // getBiaStringId maps.
            return rb.getString(getBiaStringId(attr));
        } else if (attr.charAt(0) == 'R') { /* 关联问题属性 */
            if (refNo >= 0 && refNo <= 199) {
                UdaDef udaDef = marsIF.getMarsModule(company).getMarsIssueUda().getUdaDef(relatedIssueTypeKey, refNo);
                return (udaDef != null) ? udaDef.getUdaName() : "";
            }
            // Same lookup as for issue attributes, but against the related issue type.
            return newBiaTitle(company, relatedIssueTypeKey, rb).getByAttr(attr);

        } else {
            return null;
        }
    }

    protected MarsBiaTitle newBiaTitle(Company company, int issueTypeKey, CtuResourceBundle rb) throws ServerException {
        MarsBia marsBia = null;
        // For an issue type key of 0 or less, MarsBiaTitle is built without attribute data.
        if (issueTypeKey > 0) {
            marsBia = marsIF.getMarsModule(company).getMarsAttributeByIssueTypeKey(issueTypeKey).getMarsBia();
        }
        return new MarsBiaTitle(marsBia, issueTypeKey, rb);
    }

    /** 根据相应的问题属性获取 biaStringId */
    public static String getBiaStringId(String biaAttr) {
        // The leading letter is ignored, so "I6035" and "A6035" both give
        // "wm.label.action_summary"; numbers without a case fall through to "".
        int refNo = Integer.parseInt(biaAttr.substring(1));
        switch (refNo) {
            case 6000:
                return "wm.label.issue_summary";
            case 6002:
                return "wm.label.mars_issue_issue_type";
            case 6020:
                return "wm.label.issue_state";
            case 6005:
                return "wm.label.priority";
            case 6008:
                return "wm.label.project_code";
            case 6009:
                return "wm.label.project_status";
            case 6001:
                return "wm.label.mars.bia_6001";
            case 6022:
                return "wm.label.issue_owner_org";
            case 6003:
                return "wm.label.issue_owner";
            case 6004:
                return "wm.label.issue_manager";
            case 6006:
                return "wm.label.issue_created_at";
            case 6007:
                return "wm.label.issue_created_by";
            case 6010:
                return "wm.label.issue_plan_start";
            case 6011:
                return "wm.label.issue_plan_finish";
            case 6012:
                return "wm.label.issue_actual_finish";
            case 6013:
                return "wm.label.mars_issue_solution";
            case 6016:
                return "wm.label.issue_message";
            case 6014:
                return "wm.label.issue_attachment";
            case 6015:
                return "wm.label.issue_description";
            case 6027:
                return "wm.label.mars.bia_6027";
            case 6035:
                return "wm.label.action_summary";
            case 6038:
                return "wm.label.action_owner";
            case 6037:
                return "wm.label.action_state";
            case 6040:
                return "wm.label.action_created_at";
            case 6042:
                return "wm.label.action_plan_finish";
            case 6043:
                return "wm.label.action_actual_finish";
            case 6044:
                return "wm.label.action_attachment";
            case 6045:
                return "wm.label.action_memo";
            case 6047:
                return "wm.label.action_description";
            case 6032:
                return "wm.label.parent_stage";
            case 6033:
                return "wm.label.group-parent_stage";
            case 6046:
                return "wm.label.issue_process.executive";
            case 6048:
                return "wm.label.action_process.executive";
            case 6024:
                return "wm.label.issue_source";
            case 6031:
                return "wm.label.mars_issue_last_modified_at";
        }
        return "";
    }

    /**
     * Protected factory, so a subclass can supply its own style set for the sheets it builds.
     */
    protected XlsStyle newXlsStyle(Workbook wb) {
        return new XlsStyle(wb);
    }

    /**
     * 在界面点击导出按钮，调用该方法直接导出xls文件
     */
    public boolean exportIssuesToXls(Company company, User user, List<Issue> srcIssues, OutputStream destOutputStream) {
        // Writes a ten-column header row and then one row per issue with alternating fill shades,
        // sizes the columns and writes an .xls workbook to the stream. It returns false only when
        // writing fails, and it doesn't close destOutputStream.
        CtuResourceBundle rb = user.getResourceBundle();
        Workbook wb = new HSSFWorkbook();
        Sheet sheet = marsReportAux.getSheet(wb, rb.getString("menu.mars_issue"));
        XlsStyle style = newXlsStyle(wb);
        /* 第一行只导出问题内容/问题类型/问题状态/优先级/负责人/负责单位/监管人/监管单位/建立时间/完成时间 */
        int headerStartCol = 0, headerStartRow = 0, currentCol = headerStartCol;
        marsReportAux.setValue(sheet, headerStartRow, currentCol++, rb.getString("wm.label.mars_issue_summary"), style.head);
        marsReportAux.setValue(sheet, headerStartRow, currentCol++, rb.getString("wm.label.mars_issue_type"), style.head);
        marsReportAux.setValue(sheet, headerStartRow, currentCol++, rb.getString("wm.label.mars.state"), style.head);
        marsReportAux.setValue(sheet, headerStartRow, currentCol++, rb.getString("wm.label.mars_issue_priority"), style.head);
        marsReportAux.setValue(sheet, headerStartRow, currentCol++, rb.getString("wm.label.mars_issue_owner"), style.head);
        marsReportAux.setValue(sheet, headerStartRow, currentCol++, rb.getString("wm.label.mars_issue_owner_org"), style.head);
        marsReportAux.setValue(sheet, headerStartRow, currentCol++, rb.getString("wm.label.mars_issue_manager"), style.head);
        marsReportAux.setValue(sheet, headerStartRow, currentCol++, rb.getString("wm.label.mars_issue_manager_org"), style.head);
        marsReportAux.setValue(sheet, headerStartRow, currentCol++, rb.getString("wm.label.mars_issue_created_at"), style.head);
        marsReportAux.setValue(sheet, headerStartRow, currentCol++, rb.getString("wm.label.mars_issue_plan_or_actual_finish"), style.head);
        /* 问题列表 */
        int valStartCol = headerStartCol, valStartRow = headerStartRow + 1, currentRow = valStartRow, valCols = 0;
        // The first issue row is row 1, directly under the header.
        for (Issue issue : srcIssues) {
            currentCol = valStartCol;
            marsReportAux.setValue(sheet, currentRow, currentCol++, issue.getSummary(), style.getAlternateStrVal());
            marsReportAux.setValue(sheet, currentRow, currentCol++, issue.getIssueType(), style.getAlternateStrVal());
            marsReportAux.setValue(sheet, currentRow, currentCol++, marsIF.makeMarsIssueStateName(company, issue), style.getAlternateStrVal());
            marsReportAux.setValue(sheet, currentRow, currentCol++, issue.getPriorityName(), style.getAlternateStrVal());
            marsReportAux.setValue(sheet, currentRow, currentCol++, marsReportAux.getDispOwnerName(issue), style.getAlternateStrVal());
            marsReportAux.setValue(sheet, currentRow, currentCol++, issue.getOwnerOrgName(), style.getAlternateStrVal());
            // 监理
            marsReportAux.setValue(sheet, currentRow, currentCol++, marsReportAux.getDispManagerName(issue), style.getAlternateStrVal());
            marsReportAux.setValue(sheet, currentRow, currentCol++, issue.getManagerOrgName(), style.getAlternateStrVal());
            // Dates are formatted in the user's locale and the company's time zone.
            String createdAt = FormSetting.formatDateTime(issue.getCreatedAt(), user.getLanguage().getLocale(), company.getTimeZone());
            marsReportAux.setValue(sheet, currentRow, currentCol++, createdAt, style.getAlternateStrVal());
            String finish = FormSetting.formatDateTime(issue.getFinish(), user.getLanguage().getLocale(), company.getTimeZone());
            marsReportAux.setValue(sheet, currentRow, currentCol++, finish, style.getAlternateStrVal());
            // Recomputed on every row; with no issues it stays 0 and the width call below gets the
            // end column valStartCol - 1.
            valCols = (currentCol - valStartCol);
            // Rows take alternate1 styles at even counts and alternate2 at odd counts, so rows 1,
            // 2, 3 get the darker, lighter, darker shade.
            style.nextAlternateForVal();
            currentRow++;
        }
        marsReportAux.sizeColumnWidth(sheet, valStartCol, valStartCol + valCols - 1, 0);
        try {
            wb.write(destOutputStream);
            return true;
        } catch (IOException e) {
            LOG.warn("exportToXls():write to destOutputStream", e);
            return false;
        }
    }

    /**
     * Builds the chart selected by chartType (0 line, 1 bar, 2 pie) and saves it as
     * "<kind>_chart_<repeatType>.png" in the company chart directory; chartType 1 with repeat type
     * 2 gives ".../bar_chart_2.png". chartType must be 0, 1 or 2, and the path is returned even
     * when saving fails.
     */
    public String saveMarsReportChart(Company company, int chartType) throws ServerException {
        String targetDir = companyIF.getCompanyChartDir(company);
        String filename = "";
        int reportType = _master.getRepeatType();
        ResourceChart chart = null;
        switch (chartType) {
            case 0: {
                filename = "line_chart_" + reportType;
                chart = getMadeLineChart();
                break;
            }
            case 1: {
                filename = "bar_chart_" + reportType;
                chart = getMadeBarChart();
                break;
            }
            case 2: {
                filename = "pie_chart_" + reportType;
                chart = getMadePieChart();
                break;
            }
        }
        // The name depends only on chart kind and repeat type, so later saves for the same pair
        // reuse one path.
        String filePath = targetDir + "/" + filename + ".png";
        File file = new File(filePath);
        if (!chart.saveChartAsPNG(file)) {
            LOG.warn("Save chart file {} failed!", filePath);
        }
        return filePath;
    }

    /**
     * Returns singleOrgKeys followed by each key in includeChildOrgKeys and the non-suspended
     * organizations that obsRoot lists as its children; single [5] plus include [10] with children
     * 11 active and 12 suspended gives [5, 10, 11]. Duplicates are kept, the included key is added
     * whatever its state, and obsRoot must have been loaded by init.
     */
    public List<Integer> getSelectedOrgKeys(List<Integer> includeChildOrgKeys, List<Integer> singleOrgKeys) {
        List orgKeyList = new ArrayList(singleOrgKeys);

        for (Integer key : includeChildOrgKeys) {
            orgKeyList.add(key);
            for (Organization org : obsRoot.getAllChildOrganizations(key)) {
                if (!org.getOrgBase().isSuspended()) {
                    orgKeyList.add(org.getOrgObjKey());
                }
            }
        }

        return orgKeyList;
    }

    /**
     * An empty list returns "" without touching obsRoot; otherwise the keys are joined with commas
     * and named through the organization tree.
     */
    public String getSelectedOrgNames(List<Integer> keys) {
        return keys.isEmpty() ? "" : obsRoot.getOrgsNameByOrgKeys(CtuUtil.joinTokens(keys, ","));
    }

    /**
     * Raw access to the "ref-order," strings for subclasses, bypassing setGrouping's encoding.
     */
    protected void setInternalGroupingAttrs(String s) {
        _grouping_attrs = s;
    }

    protected String getInternalGroupingAttrs() {
        return _grouping_attrs;
    }

    protected void setInternalSortingAttrs(String s) {
        _sorting_attrs = s;
    }

    protected String getInternalSortingAttrs() {
        return _sorting_attrs;
    }

    /********************************************* MarsReportHandler helper classes *******************************************************/
    protected class XlsStyle {
        /**
         * Creates every cell style once per workbook so rows reuse them instead of adding a new
         * style per cell; being an inner class, each instance belongs to a handler.
         */
        private Workbook wb;
        private Font titleFont, headFont, valFont;
        private DataFormat dataFormat;
        /**
         * Each alternate pair differs only in fill colour (GREY_40_PERCENT for 1, GREY_25_PERCENT
         * for 2); the string, number and date variants differ only by the date format.
         */
        public CellStyle
        title, head,
        alternate1ForStrVal, alternate1ForNumVal, alternate1ForDateVal,
        alternate2ForStrVal, alternate2ForNumVal, alternate2ForDateVal,
        styleForPure, styleForHeadPure, styleForMergedCell,
        left, center, right;

        /**
         * Fonts and the data format must exist before declareStyle, which uses them.
         */
        XlsStyle(Workbook wb) {
            this.wb = wb;
            declareFont();
            declareFormat();
            declareStyle();
            resetAlternateForVal();
            /* 常用样式 */
            left = wb.createCellStyle();
            left.setAlignment(HorizontalAlignment.LEFT);
            left.setVerticalAlignment(VerticalAlignment.CENTER);
            center = wb.createCellStyle();
            center.setAlignment(HorizontalAlignment.CENTER);
            center.setVerticalAlignment(VerticalAlignment.CENTER);
            right = wb.createCellStyle();
            right.setAlignment(HorizontalAlignment.RIGHT);
            right.setVerticalAlignment(VerticalAlignment.CENTER);
        }

        private void declareFont() {
            titleFont = wb.createFont();
            titleFont.setFontHeightInPoints((short)12);
            headFont = wb.createFont();
            headFont.setBold(true);
            headFont.setFontHeightInPoints((short)12);
            valFont = wb.createFont();
            valFont.setFontHeightInPoints((short)12);
        }

        private void declareFormat() {
            dataFormat = wb.createDataFormat();
        }

        private void declareStyle() {
            title = createDefaultStyle();
            // Title overrides the four borders that createDefaultStyle sets, replacing each with
            // code 0.
            title.setBorderTop(BorderStyle.valueOf((short) 0));
            title.setBorderRight(BorderStyle.valueOf((short) 0));
            title.setBorderBottom(BorderStyle.valueOf((short) 0));
            title.setBorderLeft(BorderStyle.valueOf((short) 0));
            title.setFont(titleFont);

            // Header cells are bold, centred, wrapped and filled with GREY_50_PERCENT.
            head = createDefaultStyle();
            head.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            head.setFillForegroundColor(IndexedColors.GREY_50_PERCENT.getIndex());
            head.setAlignment(HorizontalAlignment.CENTER);
            head.setVerticalAlignment(VerticalAlignment.CENTER);
            head.setFont(headFont);
            head.setWrapText(true);

            alternate1ForStrVal = createDefaultStyle();
            alternate1ForStrVal.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            alternate1ForStrVal.setAlignment(HorizontalAlignment.CENTER);
            alternate1ForStrVal.setFont(valFont);
            alternate1ForStrVal.setWrapText(true);
            alternate1ForStrVal.setFillForegroundColor(IndexedColors.GREY_40_PERCENT.getIndex());

            alternate1ForNumVal = createDefaultStyle();
            // cloneStyleFrom copies fill, font, alignment and borders, so the number style starts
            // identical to the string style.
            alternate1ForNumVal.cloneStyleFrom(alternate1ForStrVal);

            alternate1ForDateVal = createDefaultStyle();
            alternate1ForDateVal.cloneStyleFrom(alternate1ForNumVal);
            // Only the date variants carry this format; the lighter date style inherits it through
            // the clone below.
            alternate1ForDateVal.setDataFormat(dataFormat.getFormat("YYYY-MM-DD AM/PM HH:MM"));

            alternate2ForStrVal = createDefaultStyle();
            alternate2ForStrVal.cloneStyleFrom(alternate1ForStrVal);
            // Cloned from the darker variant, then only the fill colour is changed.
            alternate2ForStrVal.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());

            alternate2ForNumVal = createDefaultStyle();
            alternate2ForNumVal.cloneStyleFrom(alternate1ForNumVal);
            alternate2ForNumVal.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());

            alternate2ForDateVal = createDefaultStyle();
            alternate2ForDateVal.cloneStyleFrom(alternate1ForDateVal);
            alternate2ForDateVal.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());

            // Border-free, centred and wrapped, for cells outside the striped table;
            // styleForHeadPure below matches it but uses the bold font.
            styleForPure = createDefaultStyle();
            styleForPure.setBorderTop(BorderStyle.valueOf((short) 0));
            styleForPure.setBorderRight(BorderStyle.valueOf((short) 0));
            styleForPure.setBorderBottom(BorderStyle.valueOf((short) 0));
            styleForPure.setBorderLeft(BorderStyle.valueOf((short) 0));
            styleForPure.setAlignment(HorizontalAlignment.CENTER);
            styleForPure.setFont(valFont);
            styleForPure.setWrapText(true);

            styleForHeadPure = createDefaultStyle();
            styleForHeadPure.setBorderTop(BorderStyle.valueOf((short) 0));
            styleForHeadPure.setBorderRight(BorderStyle.valueOf((short) 0));
            styleForHeadPure.setBorderBottom(BorderStyle.valueOf((short) 0));
            styleForHeadPure.setBorderLeft(BorderStyle.valueOf((short) 0));
            styleForHeadPure.setAlignment(HorizontalAlignment.CENTER);
            styleForHeadPure.setFont(headFont);
            styleForHeadPure.setWrapText(true);

            // Like styleForPure but also vertically centred, for merged cells spanning several
            // rows.
            styleForMergedCell = createDefaultStyle();
            styleForMergedCell.setBorderTop(BorderStyle.valueOf((short) 0));
            styleForMergedCell.setBorderRight(BorderStyle.valueOf((short) 0));
            styleForMergedCell.setBorderBottom(BorderStyle.valueOf((short) 0));
            styleForMergedCell.setBorderLeft(BorderStyle.valueOf((short) 0));
            styleForMergedCell.setAlignment(HorizontalAlignment.CENTER);
            styleForMergedCell.setVerticalAlignment(VerticalAlignment.CENTER);
            styleForMergedCell.setFont(valFont);
            styleForMergedCell.setWrapText(true);
        }

        /* 默认单元格样式 */
        private CellStyle createDefaultStyle() {
            // Every style starts with white borders of code 1 on all four sides, no fill, and left
            // and top alignment; callers then override what they need.
            CellStyle ret = wb.createCellStyle();
            ret.setBorderTop(BorderStyle.valueOf((short) 1));
            ret.setTopBorderColor(IndexedColors.WHITE.getIndex());
            ret.setBorderRight(BorderStyle.valueOf((short) 1));
            ret.setRightBorderColor(IndexedColors.WHITE.getIndex());
            ret.setBorderBottom(BorderStyle.valueOf((short) 1));
            ret.setBottomBorderColor(IndexedColors.WHITE.getIndex());
            ret.setBorderLeft(BorderStyle.valueOf((short) 1));
            ret.setLeftBorderColor(IndexedColors.WHITE.getIndex());
            ret.setFillPattern(FillPatternType.NO_FILL);
            ret.setAlignment(HorizontalAlignment.LEFT);
            ret.setVerticalAlignment(VerticalAlignment.TOP);
            return ret;
        }
        /* 交替单元格样式 */
        int alternateCount = 0;
        /**
         * Setting the count back to 0 makes the next row use the alternate1 styles again.
         */
        public void resetAlternateForVal() {
            alternateCount = 0;
        }
        public void nextAlternateForVal() {
            alternateCount++;
        }
        /**
         * Even counts give the alternate1 style and odd counts the alternate2 style; a count of 3
         * gives alternate2ForStrVal.
         */
        public CellStyle getAlternateStrVal() {
            return (alternateCount % 2 == 0) ? alternate1ForStrVal : alternate2ForStrVal;
        }
        public CellStyle getAlternateNumVal() {
            return (alternateCount % 2 == 0) ? alternate1ForNumVal : alternate2ForNumVal;
        }
        public CellStyle getAlternateDateVal() {
            return (alternateCount % 2 == 0) ? alternate1ForDateVal : alternate2ForDateVal;
        }
        public CellStyle getPureStyle() {
            return styleForPure;
        }
        public CellStyle getHeadPureStyle() {
            return styleForHeadPure;
        }
    }
}
