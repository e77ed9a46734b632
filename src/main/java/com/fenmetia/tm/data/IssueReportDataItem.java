/*
 * Turns one issue, with its actions and related issues, into a grid of report cells that carry
 * HTML text, plain spreadsheet text, optional links and a color. A constructor first works out
 * values derived from the issue: state, source, project ID and state, process executives and
 * attachments. It then fills a map of display content per attribute and lays out the rows. The
 * first row holds one cell per shown attribute, and each later row holds only action ('A') and
 * related-issue ('R') cells for the next action or related issue. An attribute is a one-letter
 * prefix plus an integer reference number, which picks a built-in field, a user-defined attribute
 * (UDA) or, when negative, a virtual UDA totalled from a table UDA's JSON.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.dao.MasterDataDaoIF;
import com.fenmetia.tm.server.AttachmentIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.UdaMultiLayerSelectHelper;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

/**
 * Holds one report item: the source issue and every value computed from it at construction. With
 * preConstruction set, Spring injects the autowired services before the constructor body runs, and
 * the deprecated path needs this because init calls them. After construction, clearAttrValue and
 * putVirtualUdaSortValue are the public methods here that change the item.
 */
@Configurable(preConstruction = true, autowire = Autowire.BY_TYPE)
public class IssueReportDataItem {
    private final Issue _issue;
    private List<Action> _actions;
    private List<Issue> _relatedIssues;
    private List<IssueReportDataItemRow> _reportRows;
    private List<Attachment> _issueAttachmentList;
    /**
     * Attachments per action object key. Both constructors put an entry, possibly an empty list,
     * for every action of the issue, so the attachment cell can look one up directly.
     */
    private final HashMap<Integer, List<Attachment>> _actionKeyM2ActionAttachmentsMap;
    /**
     * Attachments per related-issue object key. Only the newer constructor fills this map; the
     * deprecated path leaves it empty.
     */
    private final HashMap<Integer, List<Attachment>> _relatedIssueObjKeyAttachments;
    /**
     * Root object keys that mark an issue as a worksheet issue. A membership test on the issue's
     * root key picks worksheet-style links instead of checkout-detail links.
     */
    private final Set<Integer> worksheetObjKeys;

    private ProcessExecutive issueProcessExecutive;
    private String _issueState;
    /**
     * The newer constructor sets the project ID and state to empty strings when no project base is
     * found. The deprecated path leaves them null for an issue without a root project.
     */
    private String _projID;
    private String _projState;
    private String _issueSource;
    /**
     * Definitions searched for 'I' UDA attributes; the related list below serves 'R' attributes.
     */
    private List<MarsUdaDef> _udaDefsList;
    private List<MarsUdaDef> _relatedIssueUdaDefsList;
    /**
     * Set from the inputs: true when any shown attribute has the 'A' prefix, when any has the 'R'
     * prefix, or when any report rule asks for a sum or average. These flags drive row spans and
     * the extra rows in genReportRows.
     */
    private boolean _hasShowAction;
    private boolean _hasShowRelatedIssue;
    private boolean _hasShowSumOrAvg;
    /**
     * Set as a side effect while rendering the location-with-group-name field, for the main issue
     * or a related issue, when the group name lookup succeeds.
     */
    private boolean _isIssueHasGroupName;
    private boolean _isRelativeIssueHasGroupName;
    /**
     * Display content and UDA definition per full attribute string. genContent4AttrsMap fills it
     * once, and the getters and the negative-number path of makeFieldContentByAttr read it.
     */
    private final HashMap<String, IssueAttributeData> _UDAContent4AttrsMap;
    private final CtuResourceBundle _rb;
    /**
     * Numeric totals of virtual UDAs keyed by their negative reference number. An entry is absent
     * when the total could not be read as a number.
     */
    private final Map<Integer, Double> virtualUdaSortValues;
    @Autowired
    protected ProjectIF projectIF;
    @Autowired
    protected MarsIF marsIF;
    @Autowired
    protected MasterDataDaoIF masterDataDaoIF;
    @Autowired
    protected AttachmentIF attachmentIF;


    private static final Logger _cat = LoggerFactory.getLogger(IssueReportDataItem.class);
    private final User _user;
    private final Company _company;
    /**
     * When true, multi-line text UDAs are rendered as escaped HTML with line breaks; otherwise
     * their formatted value is used as is.
     */
    private final boolean multiTextShowInHtmlTypeFlag;
    /**
     * Pairs the display text of one attribute with the UDA definition it came from. The definition
     * is null for built-in fields and for attributes with no definition.
     */
    public static class IssueAttributeData {
        private final String content;
        private final MarsUdaDef udaDef;

        public IssueAttributeData(String content, MarsUdaDef udaDef) {
            this.content = content;
            this.udaDef = udaDef;
        }

        public String getContent() {
            return content;
        }

        public MarsUdaDef getUdaDef() {
            return udaDef;
        }
    }

    /**
     * Reference numbers accepted as built-in issue fields: 6000 through 6033 (the range end is
     * exclusive) plus 6046. In genContent4AttrsMap, a number in neither this set nor the UDA set
     * gets no content unless it is negative.
     */
    private static final Set<Integer> VALID_REPORT_ISSUE_BIA = new HashSet<>() {
        {
            addAll(IntStream.range(6000, 6034).boxed().collect(Collectors.toList()));
            add(6046); // 待处理人
        }
    };
    /**
     * Reference numbers 0 through 199 are treated as issue UDAs.
     */
    private static final Set<Integer> VALID_REPORT_ISSUE_UDA = IntStream.range(0, 200).boxed().collect(Collectors.toSet());

    /**
     * Older constructor that loads UDA definitions, attachments and project data itself through
     * the injected services, with one attachment query per action. It fills no related issues,
     * related-issue definitions or worksheet keys, so related issues are never listed and every
     * issue counts as non-worksheet.
     */
    @Deprecated
    public IssueReportDataItem(Issue issue, List<MarsReportRule> reportRules, List<String> showAttrs, List<String> allAttrs, User user, Company company, boolean multiTextShowInHtmlTypeFlag) throws ServerException {
        this._actions = new ArrayList<>();
        this._relatedIssues = new ArrayList<>();
        this._reportRows = new ArrayList<>();
        this._issueAttachmentList = new ArrayList<>();
        this._actionKeyM2ActionAttachmentsMap = new HashMap<>();
        this._relatedIssueObjKeyAttachments = new HashMap<>();
        this.worksheetObjKeys = new HashSet<>();
        this.issueProcessExecutive = null;
        this._issueState = null;
        this._projID = null;
        this._projState = null;
        this._issueSource = null;
        this._udaDefsList = new ArrayList<>();
        this._relatedIssueUdaDefsList = new ArrayList<>();
        this._hasShowAction = false;
        this._hasShowRelatedIssue = false;
        this._hasShowSumOrAvg = false;
        this._isIssueHasGroupName = false;
        this._isRelativeIssueHasGroupName = false;
        this._UDAContent4AttrsMap = new HashMap<>();
        this.virtualUdaSortValues = new HashMap<>();
        this._issue = issue;
        this._user = user;
        this._company = company;
        // Every later label lookup uses this bundle, so the user must be non-null.
        this._rb = this._user.getResourceBundle();
        this.multiTextShowInHtmlTypeFlag = multiTextShowInHtmlTypeFlag;
        // Runs only after every field has its default, because init reads some of them and
        // overwrites others.
        this.init(reportRules, showAttrs, allAttrs);
    }
    /**
     * Preferred constructor: the caller passes preloaded UDA definitions, project bases, worksheet
     * keys and attachment maps keyed by object key, so no service call is made for them here. An
     * issue, action or related issue with no map entry gets an empty attachment list.
     */
    public IssueReportDataItem(Issue issue, List<MarsReportRule> reportRules, List<String> showAttrs, List<String> allAttrs, User user, Company company, boolean multiTextShowInHtmlTypeFlag, List<MarsUdaDef> udaDefsList, List<MarsUdaDef> relatedIssueUdaDefsList, Map<Integer, ProjectBase> projBaseData, Set<Integer> worksheetObjKeys, Map<Integer, List<Attachment>> issueAttachments, Map<Integer, List<Attachment>> actionAttachments, Map<Integer, List<Attachment>> relatedIssueAttachments) throws ServerException {
        this._actions = new ArrayList<>();
        this._relatedIssues = new ArrayList<>();
        this._reportRows = new ArrayList<>();
        this._issueAttachmentList = new ArrayList<>();
        this._actionKeyM2ActionAttachmentsMap = new HashMap<>();
        this._relatedIssueObjKeyAttachments = new HashMap<>();
        this.worksheetObjKeys = new HashSet<>();
        this.issueProcessExecutive = null;
        this._issueState = null;
        this._projID = null;
        this._projState = null;
        this._issueSource = null;
        this._udaDefsList = new ArrayList<>();
        this._relatedIssueUdaDefsList = new ArrayList<>();
        this._hasShowAction = false;
        this._hasShowRelatedIssue = false;
        this._hasShowSumOrAvg = false;
        this._isIssueHasGroupName = false;
        this._isRelativeIssueHasGroupName = false;
        this._UDAContent4AttrsMap = new HashMap<>();
        this.virtualUdaSortValues = new HashMap<>();
        this._issue = issue;
        this._user = user;
        this._company = company;
        this._rb = this._user.getResourceBundle();
        this.multiTextShowInHtmlTypeFlag = multiTextShowInHtmlTypeFlag;

        // These derived values need only the issue, the company and the resource bundle, so they
        // come first.
        this.issueProcessExecutive = genIssueProcessExecutive(this._issue);
        this._issueSource = genIssueSource(this._issue);
        this._issueState = genIssueState(this._issue);
        this._issueAttachmentList = (issueAttachments.containsKey(issue.getIssueObjKey()))?issueAttachments.get(issue.getIssueObjKey()):new ArrayList<>();
        this._udaDefsList = udaDefsList;
        this._relatedIssueUdaDefsList = relatedIssueUdaDefsList;
        // Without an action list on the issue, the empty list set above stays, so later size
        // checks still work.
        if (this._issue.getActions() != null) {
            this._actions = this._issue.getActions();
            for (Action action : this._actions) {
                if (actionAttachments.containsKey(action.getActionObjKey())){
                    List<Attachment> attachments = actionAttachments.get(action.getActionObjKey());
                    this._actionKeyM2ActionAttachmentsMap.put(action.getActionObjKey(), attachments);
                }
                else {
                    this._actionKeyM2ActionAttachmentsMap.put(action.getActionObjKey(), new ArrayList<>());
                }
            }
        }
        // Related issues are taken from the issue itself; the map below gives each one its
        // attachments or an empty list.
        if (this._issue.getRelatedIssues() != null) {
            this._relatedIssues = issue.getRelatedIssues();
            for (Issue ri : this._relatedIssues) {
                if (relatedIssueAttachments.containsKey(ri.getIssueObjKey())) {
                    this._relatedIssueObjKeyAttachments.put(ri.getIssueObjKey(), relatedIssueAttachments.get(ri.getIssueObjKey()));
                } else {
                    this._relatedIssueObjKeyAttachments.put(ri.getIssueObjKey(), new ArrayList<>());
                }
            }
        }
        // The project base is found by the issue's root object key. A missing entry, including for
        // an issue with no project, leaves both values as empty strings.
        ProjectBase projBase = projBaseData.get(this._issue.getRootObjKey());
        this._projID = "";
        this._projState = "";
        if (projBase != null) {
            this._projID = projBase.getProjID();
            this._projState = projBase.getStateName();
        }
        // Order matters from here. Worksheet keys are copied in before genContent4AttrsMap, which
        // passes them to makeFieldContentByAttr. The content map and the show flags must exist
        // before genReportRows, which reads definitions and spans from them.
        this._hasShowSumOrAvg = isShowSumOrAvg(reportRules);
        this.worksheetObjKeys.addAll(worksheetObjKeys);
        genContent4AttrsMap(allAttrs);
        this._hasShowAction = isShowAction(showAttrs);
        this._hasShowRelatedIssue = this.shouldShowRelativeIssue(showAttrs);
        this._reportRows = genReportRows(reportRules, showAttrs);
    }

    /**
     * Deprecated initialisation. It follows the same order as the newer constructor, but UDA
     * definitions, issue and action attachments and project data come from service calls.
     */
    @Deprecated
    private void init(List<MarsReportRule> reportRules, List<String> showAttrs, List<String> allAttrs) throws ServerException {
        this.issueProcessExecutive = genIssueProcessExecutive(this._issue);
        this._issueSource = genIssueSource(this._issue);
        this._issueState = genIssueState(this._issue);
        this._issueAttachmentList = genIssueAttachments();
        this._udaDefsList = genIssueUDADefsList();
        genActionsAndAttachments();
        genProjInfo();
        this._hasShowSumOrAvg = isShowSumOrAvg(reportRules);
        genContent4AttrsMap(allAttrs);
        this._hasShowAction = isShowAction(showAttrs);
        this._hasShowRelatedIssue = this.shouldShowRelativeIssue(showAttrs);

        _cat.info("has show related issue: {}", this._hasShowRelatedIssue);

        this._reportRows = genReportRows(reportRules, showAttrs);
    }

    /**
     * A project issue (root key above zero) gets its HTML-escaped project name; any other issue
     * gets the localized non-project label.
     */
    private String genIssueSource(Issue issue) {
        if (issue.getRootObjKey() > 0)
            return FormSetting.toHTMLString(issue.getProjName());
        return _rb.getString("wm.label.issue_of_nonproj");
    }

    /**
     * A direct issue state wins. Otherwise a workflow state name is shown only when the company
     * has the workflow module and the issue is outside a project or has task flow enabled. The
     * result is an empty string when neither applies.
     */
    private String genIssueState(Issue issue) {
        String ret = "";
        if (issue.getIssueStateKey() > 0)
            ret = FormSetting.toHTMLString(issue.getIssueStateName());
        else if (issue.getWorkflowStateInstanceKey() > 0) {
            boolean isIssueTaskFlowEnabled = _company.hasWorkflowModule() && (issue.getRootObjKey() == 0 || issue.isTaskFlowEnabled());
            if (isIssueTaskFlowEnabled)
                ret = FormSetting.toHTMLString(issue.getWorkflowStateName());
        }
        return ret;
    }

    public String getIssueState() {
        return this._issueState;
    }

    /**
     * An attribute not in the content map gives an empty string, so unknown or skipped attributes
     * render blank rather than null.
     */
    public String getUDAContentByAttr(String attribute) {
        IssueAttributeData data = this._UDAContent4AttrsMap.get(attribute);
        if (data == null)
            return "";
        return data.getContent();
    }

    /**
     * Returns null when the attribute was never stored or was stored without a definition.
     */
    public MarsUdaDef getUDADefByAttr(String attribute){
        IssueAttributeData data = this._UDAContent4AttrsMap.get(attribute);
        if (data == null)
            return null;
        return data.getUdaDef();
    }

    /**
     * Fills the content map for every attribute in allAttrs. The text after the first character is
     * parsed as the reference number, and unparseable attributes are logged and skipped. Built-in
     * and UDA numbers are rendered against the main issue, and negative numbers go through the
     * virtual-UDA branch.
     */
    private void genContent4AttrsMap(List<String> allAttrs) {
        for(String attribute: allAttrs){
            int refNo;
            try {
                refNo = Integer.parseInt(attribute.substring(1));
            } catch (Exception e) {
                _cat.warn("Invalid attribute format: {}", attribute);
                continue;
            }

            // Example: 'I6005' is in the built-in set and drops to normal rendering below. 'I-3'
            // is negative and is resolved here. 'I500' matches neither branch and gets no entry.
            if (!VALID_REPORT_ISSUE_BIA.contains(refNo) && !VALID_REPORT_ISSUE_UDA.contains(refNo)) {
                // A negative number names a UDA whose value is computed, not read directly.
                // Without a matching definition it is stored as blank with no definition.
                if (refNo < 0) {
                    MarsUdaDef udaDef = findUdaDefByRefNo(this._udaDefsList, refNo);
                    if (udaDef == null) {
                        this._UDAContent4AttrsMap.put(attribute, new IssueAttributeData("", null));
                        continue;
                    }

                    // Example setting: virtual true, srcTableUdaRefNo 5, totalKey 'amt'. If the
                    // issue's UDA 5 holds an object whose 'total' object has amt 12.5, the
                    // attribute shows formatUda of '12.5' and 12.5 is saved as its sort value.
                    String setting = udaDef.getUdaSetting();
                    if (setting != null && !setting.isEmpty()) {
                        try {
                            JSONObject vSetting = new JSONObject(setting);
                            // A definition whose setting does not set virtual to true keeps its
                            // definition but shows no value.
                            if (!vSetting.optBoolean("virtual", false)) {
                                this._UDAContent4AttrsMap.put(attribute, new IssueAttributeData("", udaDef));
                                continue;
                            }

                            // getInt and getString throw when a key is missing or has the wrong
                            // type, and the catch below then stores a blank value.
                            int srcTableRefNo = vSetting.getInt("srcTableUdaRefNo");
                            String totalKey = vSetting.getString("totalKey");
                            String tableRaw = this._issue.getUdaValue(srcTableRefNo);
                            if (tableRaw == null || tableRaw.isEmpty()) {
                                this._UDAContent4AttrsMap.put(attribute, new IssueAttributeData("", udaDef));
                                continue;
                            }

                            // JSONTokener accepts any JSON value, so an array or plain string is
                            // detected here and shown blank instead of throwing later.
                            Object json = new JSONTokener(tableRaw).nextValue();
                            if (!(json instanceof JSONObject tableObj)) {
                                this._UDAContent4AttrsMap.put(attribute, new IssueAttributeData("", udaDef));
                                continue;
                            }

                            JSONObject totalObj = tableObj.optJSONObject("total");
                            if (totalObj != null && totalObj.has(totalKey)) {
                                String value = totalObj.get(totalKey).toString();

                                // The sort value is derived apart from the display text. Numbers
                                // convert directly and other values are parsed; a parse failure
                                // leaves it null, which removes any earlier sort value for this
                                // number.
                                Double sortValue = null;
                                try {
                                    Object rawVal = totalObj.get(totalKey);
                                    if (rawVal instanceof Number) {
                                        sortValue = ((Number) rawVal).doubleValue();
                                    } else if (rawVal != null) {
                                        sortValue = Double.parseDouble(rawVal.toString());
                                    }
                                } catch (Exception ignored) {

                                }
                                this.putVirtualUdaSortValue(refNo, sortValue);

                                String formatted = udaDef.formatUda(value);
                                this._UDAContent4AttrsMap.put(attribute, new IssueAttributeData(formatted, udaDef));
                                _cat.debug("virtual uda {} srcTableRefNo={}, totalKey={}, total={}", attribute, srcTableRefNo, totalKey, totalObj);
                                continue;
                            }

                            // Reached when the table has no 'total' object or the object lacks the
                            // key.
                            this._UDAContent4AttrsMap.put(attribute, new IssueAttributeData("", udaDef));
                        } catch (Exception e) {
                            _cat.warn("Failed to compute virtual UDA: {}", attribute, e);
                            this._UDAContent4AttrsMap.put(attribute, new IssueAttributeData("", udaDef));
                        }
                        continue;
                    }

                    // A definition with no setting is kept but shows nothing.
                    this._UDAContent4AttrsMap.put(attribute, new IssueAttributeData("", udaDef));
                }
                continue;
            }

            // Rendered against the main issue with no action or related issue, so 'A' and 'R'
            // attributes that get this far produce blank content. An empty result list, as from a
            // built-in number with no case, is stored as blank with no definition.
            List<IssueReportDataItemFieldContent> content = this.makeFieldContentByAttr(attribute, this._issue, null, null, this.worksheetObjKeys);
            IssueAttributeData attributeData = new IssueAttributeData(content.size() == 0? "": content.get(0).getContent(), content.size() == 0? null: content.get(0).getUdaDef());
            this._UDAContent4AttrsMap.put(attribute, attributeData);
        }
    }

    /**
     * Matches on getRefNo, unlike findUdaDef, which uses getUdaRefNo. A null list or null entries
     * give no match instead of an error.
     */
    private MarsUdaDef findUdaDefByRefNo(List<MarsUdaDef> list, int refNo) {
        if (list == null) return null;
        for (MarsUdaDef u : list) {
            if (u != null && u.getRefNo() == refNo) {
                return u;
            }
        }
        return null;
    }

    /**
     * Parses the stored display text as a number for sums and averages. Commas are removed and
     * whitespace trimmed, so '1,234.50' gives 1234.50. Blank or non-numeric text, such as
     * HTML-escaped content, yields null.
     */
    public BigDecimal getNumericValueByAttr(String showAttribute) {
        String value = getUDAContentByAttr(showAttribute);
        if (value == null) {
            return null;
        }

        value = value.replaceAll(",", "").trim();
        if (value.length() == 0) {
            return null;
        }

        try {
            return new BigDecimal(value);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Lays the item out as a grid where x and y are the column and row given to each field.
     * has_add_x counts first-row fields whose getTdRowSpanNum is at least 2, plus the extra layer
     * columns of 'I' multi-layer select UDAs, and becomes the starting x of every later row.
     * nextViewActionIndex is the action and related-issue index shown in the current row.
     */
    private List <IssueReportDataItemRow> genReportRows(List<MarsReportRule> reportRules, List<String> showAttrs) {
        int nextViewActionIndex = 0;
        List <IssueReportDataItemRow> itemRows = new ArrayList<>();
        int colSpan = 0;
        List <IssueReportDataItemField> rData = new ArrayList<>();
        int x = 0;
        int y = 0;
        int has_add_x = 0;
        UdaMultiLayerSelectHelper udaMultiLayerSelectHelper = new UdaMultiLayerSelectHelper();

        // The sum/average column comes first with empty content. It spans the rows that actions or
        // related issues add, and its height is at least 1.
        if(_hasShowSumOrAvg) {
            int rowSpan;
            // An empty attribute makes makeFieldContentByAttr return one blank entry before it
            // touches the null issue.
            List <IssueReportDataItemFieldContent> fieldContentByAttr = this.makeFieldContentByAttr("", null,null, null, this.worksheetObjKeys);
            rowSpan = Math.max(_hasShowAction? _actions != null? _actions.size(): 0: 0, _hasShowRelatedIssue? _relatedIssues != null? _relatedIssues.size(): 0: 0);
            int height = Math.max(_hasShowAction?_actions != null?_actions.size():1:1, _hasShowRelatedIssue?_relatedIssues!=null?_relatedIssues.size():1:1);
            IssueReportDataItemField itemField = new IssueReportDataItemField(fieldContentByAttr, rowSpan, colSpan, "", x, y, 1, height);
            rData.add(itemField);
            x++;
            if(itemField.getTdRowSpanNum() >= 2) {
                has_add_x++;
            }
        }

        for(String attribute: showAttrs){
            int rowSpan;
            // Placeholder with no content. An 'A' column keeps it when there is no action at this
            // index.
            IssueReportDataItemField itemField = new IssueReportDataItemField(x, y, 1, 1);
            // In the first row, action and related-issue columns show index 0, and every other
            // column renders the issue itself.
            if (isActionBIA(attribute)) {
                if (_actions != null && nextViewActionIndex < _actions.size()) {
                    List <IssueReportDataItemFieldContent> fieldContentByAttr = this.makeFieldContentByAttr(attribute, this._issue, this._actions.get(nextViewActionIndex), null, this.worksheetObjKeys);
                    itemField = new IssueReportDataItemField(fieldContentByAttr, 1, colSpan, attribute, x, y, 1, 1);
                }
            }
            else if(isRelativeIssueAttribute(attribute)) {
                if(_relatedIssues != null && nextViewActionIndex < _relatedIssues.size()) {
                    List<IssueReportDataItemFieldContent> fieldContentByAttr = this.makeFieldContentByAttr(attribute, this._issue, null, this._relatedIssues.get(nextViewActionIndex), this.worksheetObjKeys);
                    itemField = new IssueReportDataItemField(fieldContentByAttr, 1, colSpan, attribute, x, y, 1, 1);
                }
                else {
                    // With no related issue at this index, a new blank Issue is passed instead of
                    // null, so the built-in renderer runs on it rather than returning its blank
                    // entry.
                    List<IssueReportDataItemFieldContent> fieldContentByAttr = this.makeFieldContentByAttr(attribute, this._issue, null, new Issue(), this.worksheetObjKeys);
                    itemField = new IssueReportDataItemField(fieldContentByAttr, 1, colSpan, attribute, x, y, 1, 1);
                }
            }
            else {
                List <IssueReportDataItemFieldContent> fieldContentByAttr = this.makeFieldContentByAttr(attribute, this._issue, null, null, this.worksheetObjKeys);
                // Issue columns span every row the extra rows will add. Example: with 3 actions
                // shown and no related issues, rowSpan and height are both 3; with 0 actions,
                // rowSpan is 0 and height is 1.
                if(_hasShowAction || _hasShowRelatedIssue) {
                    rowSpan = Math.max(_hasShowAction && _actions != null ? _actions.size() : 0, _hasShowRelatedIssue && _relatedIssues != null ? _relatedIssues.size() : 0);
                    int height = Math.max(_hasShowAction && _actions != null?_actions.size():1, _hasShowRelatedIssue && _relatedIssues != null?_relatedIssues.size():1);
                    itemField = new IssueReportDataItemField(fieldContentByAttr, rowSpan, colSpan, attribute, x, y, 1, height);
                }
                else {
                    // Without action or related columns there are no extra rows, so rowSpan is 0
                    // and height is 1.
                    itemField = new IssueReportDataItemField(fieldContentByAttr, 0, colSpan, attribute, x, y, 1, 1);
                }
            }
            x++;
            if(itemField.getTdRowSpanNum() >= 2) {
                has_add_x++;
            }
            // The definition is read from the content map, so a multi-layer UDA widens the grid
            // only when genContent4AttrsMap stored its definition. Example: three depth levels
            // move x on by 2 more, and for an 'I' column they also raise has_add_x by 2 so later
            // rows start past those columns.
            MarsUdaDef marsUdaDef = getUDADefByAttr(attribute);
            // multi-layer select UDA occupies one column per layer
            if(marsUdaDef != null && marsUdaDef.getUdaType() == 17) {
                List<String> titleNames = udaMultiLayerSelectHelper.getDepthList(marsUdaDef.getUdaAttr4());
                x += Math.max(titleNames.size() - 1, 0);
                if(attribute.charAt(0) == 'I') {
                    has_add_x += Math.max(titleNames.size() - 1, 0);
                }
            }
            rData.add(itemField);
        }
        IssueReportDataItemRow itemRow = new IssueReportDataItemRow(rData);
        itemRows.add(itemRow);
        // Later rows start after the columns that the first row spans downward.
        x = has_add_x;
        y += 1;

        // add other actions row
        if (_hasShowAction || _hasShowRelatedIssue) {
            // Row 0 already showed index 0, so the extra rows cover indexes 1 to len - 1. Example:
            // 3 actions and 1 related issue give len 3 and two extra rows, in which the
            // related-issue column gets null and renders blank.
            nextViewActionIndex += 1;
            int len = Math.max(_hasShowAction ? this._actions.size() : 0, _hasShowRelatedIssue ? this._relatedIssues.size() : 0);
            for(int i = nextViewActionIndex; i < len; i++, nextViewActionIndex++) {
                List <IssueReportDataItemField> rData4OtherAction = new ArrayList<>();
                IssueReportDataItemField itemField;
                // Only 'A' and 'R' columns are emitted in these rows; issue columns are covered by
                // the first row's spans.
                for(String attribute: showAttrs) {
                    if(isActionBIA(attribute) && _actions != null
                            || isRelativeIssueAttribute(attribute) && _relatedIssues != null) {
                        List <IssueReportDataItemFieldContent> fieldContentByAttr = this.makeFieldContentByAttr(attribute, this._issue, nextViewActionIndex < _actions.size()?this._actions.get(nextViewActionIndex):null, nextViewActionIndex < _relatedIssues.size()?this._relatedIssues.get(nextViewActionIndex):null, this.worksheetObjKeys);
                        itemField = new IssueReportDataItemField(fieldContentByAttr, 1, colSpan, attribute, x, y, 1, 1);
                        rData4OtherAction.add(itemField);
                        x++;
                        MarsUdaDef marsUdaDef = getUDADefByAttr(attribute);
                        // Multi-layer columns widen x here too, but has_add_x is not changed
                        // inside the extra rows.
                        if(marsUdaDef != null && marsUdaDef.getUdaType() == 17) {
                            List<String> titleNames = udaMultiLayerSelectHelper.getDepthList(marsUdaDef.getUdaAttr4());
                            x += Math.max(titleNames.size() - 1, 0);
                        }
                    }
                }

                // A row with no cells is not added, and y does not advance.
                if(rData4OtherAction.size() > 0) {
                    IssueReportDataItemRow itemRow4OtherAction = new IssueReportDataItemRow(rData4OtherAction);
                    itemRows.add(itemRow4OtherAction);
                    x = has_add_x;
                    y += 1;
                }
            }
        }
        return itemRows;
    }

    /**
     * charAt(0) throws on an empty string, so attributes passed here must be non-empty.
     */
    private boolean isActionBIA(String attribute) {
        return attribute != null && attribute.charAt(0) == 'A';
    }

    private boolean isRelativeIssueAttribute(String attribute) {
        return attribute != null && attribute.charAt(0) == 'R';
    }

    /**
     * True when the show setting for attr contains the sum code or the average code. A missing
     * setting counts as false.
     */
    private boolean isDoOperationByAttr(String attr, Map<String, String> showAttrMap,String sumCode,String avgCode){
        final String str = showAttrMap.get(attr);
        return str != null && (str.contains(sumCode) || str.contains(avgCode));
    }

    /**
     * Hides grouped attributes that are neither summed nor averaged. Each condition's 'UdaRefNo'
     * value gets the 'I' prefix, and a missing value yields just 'I'. Example: a condition with
     * UdaRefNo 6005, whose 'I6005' setting lacks both codes, hides every content entry of the
     * I6005 field in every row. A null list returns at once.
     */
    public void clearAttrValue(List<Map<String, String>> groupCond,Map<String, String> showAttrMap,String sumCode,String avgCode){
        if (groupCond == null) {
            return;
        }

        for(Map<String,String> stringStringMap : groupCond){
            final String _sdaOrUdaRefNo = "I"+stringStringMap.getOrDefault("UdaRefNo", "");
            if(!isDoOperationByAttr(_sdaOrUdaRefNo,showAttrMap,sumCode,avgCode)){
                for(IssueReportDataItemRow reportRow : _reportRows){
                    final IssueReportDataItemField tmpField = reportRow.getDataItemFieldByAttr(_sdaOrUdaRefNo);
                    if(tmpField != null){
                        _cat.info("clear this "+_sdaOrUdaRefNo+" field:");
                        for(int fieldIndex=0; fieldIndex<tmpField.getTotalFieldContentNums(); fieldIndex++){
                            tmpField.getFieldContent(fieldIndex).hiddenContent();
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends built-in action field content to fContent. A null action, as in an extra row past
     * the last action, gives one blank entry. A number with no case adds nothing. alignStyle 1 is
     * used for the date fields and 0 for the rest.
     */
    private void insertActionBiaFieldContent(Issue issue, Action action, int refNo, boolean isWorkSheetIssue, List<IssueReportDataItemFieldContent> fContent) {
        if(action == null) {
            fContent.add(new IssueReportDataItemFieldContent("", "", null, 0, null));
            return;
        }

        int alignStyle = 0;
        switch (refNo) {
            case 6035:
            {
                String content = FormSetting.toHTMLString(action.getSummary());
                fContent.add(new IssueReportDataItemFieldContent(content, null, null, alignStyle, null));
            }break;
            case 6037:
            {
                String content = FormSetting.toHTMLString(action.getStateName());
                fContent.add(new IssueReportDataItemFieldContent(content, null, null, alignStyle, null));
            }break;
            case 6038:
            {
                // The owner is shown as the name followed by the ID in parentheses.
                String content = FormSetting.toHTMLString(action.getOwnerName() + "(" + action.getOwnerID() + ")");
                fContent.add(new IssueReportDataItemFieldContent(content, null, null, alignStyle, null));
            }break;
            case 6040:
            {
                alignStyle = 1;
                String content = FormSetting.formatDate(action.getCreatedAt(), _user.getLanguage().getLocale(), _company.getTimeZone());
                fContent.add(new IssueReportDataItemFieldContent(content, null, null, alignStyle, null));
            }break;
            case 6042:
            {
                alignStyle = 1;
                String content = FormSetting.formatDate(action.getPlanFinish(), _user.getLanguage().getLocale(), _company.getTimeZone());
                fContent.add(new IssueReportDataItemFieldContent(content, null, null, alignStyle, null));
            }break;
            case 6043:
            {
                alignStyle = 1;
                String content = FormSetting.formatDate(action.getActualFinish(), _user.getLanguage().getLocale(), _company.getTimeZone());
                fContent.add(new IssueReportDataItemFieldContent(content, null, null, alignStyle, null));
            }break;
            case 6044:
            {
                // The constructors put an entry for every action of this issue. Each attachment
                // becomes its own content entry, with a download link and a spreadsheet link back
                // to the action.
                List <Attachment> actionAttaList = _actionKeyM2ActionAttachmentsMap.get(action.getActionObjKey());
                String content;
                String url;
                String urlForExcel;
                for(Attachment actionAtta: actionAttaList) {
                    String attachmentName = actionAtta.getAttachmentName();
                    content = FormSetting.toHTMLString(attachmentName);
                    url = "attachment_download_attachment?attachmentObjKey=" + actionAtta.getAttachmentObjKey();
                    urlForExcel = "view?cmd=";
                    // When the issue has a parent, the spreadsheet link opens the worksheet or
                    // checkout detail view on this action. Otherwise it opens the standalone
                    // action view.
                    if(issue.getParentObjKey() > 0) {
                        if(isWorkSheetIssue) {
                            urlForExcel += "ws_view_issue_detail&wsaKey=" + issue.getRootObjKey() + "&objKey=" + issue.getIssueObjKey() + "&selectedTab=2&actionObjKey=" + action.getActionObjKey();
                        }
                        else {
                            urlForExcel += "mars_checkout_issue_detail&pkey=" + issue.getRootObjKey() + "&objKey=" + issue.getIssueObjKey() + "&selectedTab=2&actionObjKey=" + action.getActionObjKey();
                        }
                    }
                    else {
                        urlForExcel += "mars_issue_action&objKey=" + issue.getIssueObjKey() + "&actionObjKey=" + action.getActionObjKey();
                    }
                    fContent.add(new IssueReportDataItemFieldContent(content, attachmentName, null, url, urlForExcel, alignStyle, null));
                }
                // An action without attachments still gets one blank entry, so its cell exists.
                if(actionAttaList.isEmpty())
                    fContent.add(new IssueReportDataItemFieldContent("", "", null, null, null, alignStyle, null));
            }break;
            case 6045:
            {
                // The HTML text is escaped with line breaks, the spreadsheet text keeps the raw
                // memo, and the HTML is also passed as the third value.
                String content = FormSetting.addBreak(FormSetting.toHTMLString(action.getMemo()));
                String contentForExcel = action.getMemo();
                fContent.add(new IssueReportDataItemFieldContent(content, contentForExcel, content, null, null, alignStyle, null));
            }break;
            case 6047:
            {
                String content = FormSetting.addBreak(FormSetting.toHTMLString(action.getDescription()));
                String contentForExcel = action.getDescription();
                fContent.add(new IssueReportDataItemFieldContent(content, contentForExcel, content, null, null, alignStyle, null));
            }break;
            case 6048:
            {
                // Process executive for the action: compact text in the cell, full text as the
                // third value, and the joined name list for the spreadsheet.
                ProcessExecutive p = genActionProcessExecutive(action);
                String content = FormSetting.toHTMLString(p.getCompactDisplayName());
                String contentForExcel = p.getDisplayNameForExcel();
                String contentForSpan = FormSetting.toHTMLString(p.getDisplayName());
                fContent.add(new IssueReportDataItemFieldContent(content, contentForExcel, contentForSpan, null, null, alignStyle, null));
            }break;
        }
    }

    /**
     * Appends built-in field content for the main issue or a related issue; isRelative only
     * decides which group-name flag the location-with-group field sets. A null issue gives one
     * blank entry, and an unmatched number adds nothing. alignStyle 1 marks the date fields.
     */
    private void insertIssueBiaFieldContent(Issue issue, List<Attachment> attachmentList, int refNo, boolean isWorkSheetIssue, boolean isRelative, List<IssueReportDataItemFieldContent> fContent) {
        if(issue == null) {
            fContent.add(new IssueReportDataItemFieldContent("", "", null, 0, null));
            return;
        }

        String url = null;
        int alignStyle = 0;
        switch (refNo) {
            case 6000:
            case 6027:
            {
                // Summary (6000) and formatted ID (6027) share the same links. The HTML text is
                // blanked for an object key of zero, while the spreadsheet text is kept.
                String content = (refNo == 6000? FormSetting.toHTMLString(issue.getSummary()): FormSetting.formatBiaId(issue.getIssueObjKey()));
                String contentForExcel = (refNo == 6000? issue.getSummary(): FormSetting.formatBiaId(issue.getIssueObjKey()));
                if(issue.getIssueObjKey() == 0) {
                    content = "";
                }
                // The web link uses the parent key as pkey, while the spreadsheet link below uses
                // the root key.
                if(!isWorkSheetIssue) {
                    url = "mars_checkout_issue_detail?pkey=" + issue.getParentObjKey() + "&objKey=" + issue.getIssueObjKey();
                }
                else {
                    url = "ws_view_issue_detail?wsaKey=" + issue.getRootObjKey() + "&objKey=" + issue.getIssueObjKey();
                }
                String urlForExcel = "view?cmd=";
                // Without a parent, the spreadsheet link points to the issue overview.
                if(issue.getParentObjKey() > 0) {
                    if(isWorkSheetIssue) {
                        urlForExcel += "ws_view_issue_detail&wsaKey=" + issue.getRootObjKey() + "&objKey=" + issue.getIssueObjKey();
                    }
                    else {
                        urlForExcel += "mars_checkout_issue_detail&pkey=" + issue.getRootObjKey() + "&objKey=" + issue.getIssueObjKey();
                    }
                }
                else {
                    urlForExcel += "mars_issue_overview&objKey=" + issue.getIssueObjKey();
                }
                fContent.add(new IssueReportDataItemFieldContent(content, contentForExcel, null, url, urlForExcel, alignStyle, null));
            }break;
            case 6001:
            {
                String content = FormSetting.toHTMLString(issue.getProjName());
                fContent.add(new IssueReportDataItemFieldContent(content, null, null, alignStyle, null));
            }break;
            case 6002:
            {
                String content = FormSetting.toHTMLString(issue.getIssueType());
                fContent.add(new IssueReportDataItemFieldContent(content, null, null, alignStyle, null));
            }break;
            case 6003:
            {
                String ownerName = issue.getOwnerName(), ownerId = issue.getOwnerID(), content;
                // Blank only when both name and ID are blank. Otherwise the two are combined, so a
                // name with a blank ID gives the name followed by empty parentheses.
                if((ownerName == null || ownerName.isBlank()) && (ownerId == null || ownerId.isBlank()))
                    content = "";
                else
                    content = FormSetting.toHTMLString(ownerName + "(" + ownerId + ")");
                fContent.add(new IssueReportDataItemFieldContent(content, null, null, alignStyle, null));
            }break;
            case 6004:
            {
                String managerName = issue.getManagerName(), managerId = issue.getManagerID(), content;
                if((managerName == null || managerName.isBlank()) && (managerId == null || managerId.isBlank()))
                    content = "";
                else
                    content = FormSetting.toHTMLString(managerName + "(" + managerId + ")");
                fContent.add(new IssueReportDataItemFieldContent(content, null, null, alignStyle, null));
            }break;
            case 6005:
            {
                String content = FormSetting.toHTMLString(issue.getPriorityName());
                fContent.add(new IssueReportDataItemFieldContent(content, null, null, alignStyle, null));
            }break;
            case 6006:
            {
                alignStyle = 1;
                String content = FormSetting.formatDate(issue.getCreatedAt(), _user.getLanguage().getLocale(), _company.getTimeZone());
                fContent.add(new IssueReportDataItemFieldContent(content, null, null, alignStyle, null));
            }break;
            case 6007:
            {
                String createByName = issue.getCreatedByName(), createByID = issue.getCreatedByID(), content;
                if((createByName == null || createByName.isBlank()) && (createByID == null || createByID.isBlank()))
                    content = "";
                else
                    content = FormSetting.toHTMLString(issue.getCreatedByName() + "(" + issue.getCreatedByID() + ")");
                fContent.add(new IssueReportDataItemFieldContent(content, null, null, alignStyle, null));
            }break;
            case 6008:
            {
                // Project ID and state come from this item's fields, which describe the main
                // issue's project whatever issue is passed.
                String content = FormSetting.toHTMLString(_projID);
                fContent.add(new IssueReportDataItemFieldContent(content, null, null, alignStyle, null));
            }break;
            case 6009:
            {
                String content = FormSetting.toHTMLString(_projState);
                fContent.add(new IssueReportDataItemFieldContent(content, null, null, alignStyle, null));
            }break;
            case 6010:
            {
                alignStyle = 1;
                String content = FormSetting.formatDate(issue.getPlanStart(), _user.getLanguage().getLocale(), _company.getTimeZone());
                fContent.add(new IssueReportDataItemFieldContent(content, null, null, alignStyle, null));
            }break;
            case 6011:
            {
                alignStyle = 1;
                String content = FormSetting.formatDate(issue.getPlanFinish(), _user.getLanguage().getLocale(), _company.getTimeZone());
                fContent.add(new IssueReportDataItemFieldContent(content, null, null, alignStyle, null));
            }break;
            case 6012:
            {
                alignStyle = 1;
                String content = FormSetting.formatDate(issue.getActualFinish(), _user.getLanguage().getLocale(), _company.getTimeZone());
                fContent.add(new IssueReportDataItemFieldContent(content, null, null, alignStyle, null));
            }break;
            case 6013:
            {
                String content = FormSetting.addBreak(FormSetting.toHTMLString(issue.getSolution()));
                String contentForExcel = issue.getSolution();
                fContent.add(new IssueReportDataItemFieldContent(content, contentForExcel, content, null, null, alignStyle, null));
            }break;
            case 6014:
            {
                String content;
                String urlForExcel;
                // Each attachment is its own entry. When the user may not download for doc
                // substitution, the download link is dropped but the name is kept.
                for(Attachment issueAtta: attachmentList) {
                    String attachmentName = issueAtta.getAttachmentName();
                    content = FormSetting.toHTMLString(attachmentName);
                    url = "attachment_download_attachment?attachmentObjKey="+issueAtta.getAttachmentObjKey();
                    if(!issue.canDownloadAttachmentForDocSubstitution(_user)) {
                        url = null;
                    }
                    urlForExcel = "view?cmd=";
                    if(issue.getParentObjKey() > 0) {
                        if(isWorkSheetIssue) {
                            urlForExcel += "ws_view_issue_detail&wsaKey="+issue.getRootObjKey()+"&objKey="+issue.getIssueObjKey();
                        }
                        else {
                            urlForExcel += "mars_checkout_issue_detail&pkey="+issue.getRootObjKey()+"&objKey="+issue.getIssueObjKey();
                        }
                    }
                    else {
                        urlForExcel += "mars_issue_overview&objKey="+issue.getIssueObjKey();
                    }
                    fContent.add(new IssueReportDataItemFieldContent(content, attachmentName, null, url, urlForExcel, alignStyle, null));
                }
                if(attachmentList.isEmpty())
                    fContent.add(new IssueReportDataItemFieldContent("", "", null, null, null, alignStyle, null));
            }break;
            case 6015:
            {
                String content = FormSetting.addBreak(FormSetting.toHTMLString(issue.getDescription()));
                String contentForExcel = issue.getDescription();
                fContent.add(new IssueReportDataItemFieldContent(content, contentForExcel, content, null, null, alignStyle, null));
            }break;
            case 6016:
            {
                String content = FormSetting.addBreak(FormSetting.toHTMLString(issue.getMemo()));
                String contentForExcel = issue.getMemo();
                fContent.add(new IssueReportDataItemFieldContent(content, contentForExcel, content, null, null, alignStyle, null));
            }break;
            case 6020:
            {
                // The state is recomputed from the passed issue, so a related issue shows its own
                // state instead of the cached main-issue value.
                String content = FormSetting.toHTMLString(genIssueState(issue));
                fContent.add(new IssueReportDataItemFieldContent(content, null, null, alignStyle, null));
            }break;
            case 6022:
            {
                String content = FormSetting.toHTMLString(issue.getOwnerOrgName());
                fContent.add(new IssueReportDataItemFieldContent(content, null, null, alignStyle, null));
            }break;
            case 6023:
            {
                String content = FormSetting.toHTMLString(issue.getManagerOrgName());
                fContent.add(new IssueReportDataItemFieldContent(content, null, null, alignStyle, null));
            }break;
            case 6024:
            {
                String content;
                // For a project issue, the placeholder token in the project name is replaced with
                // the localized document-base label.
                if(issue.getRootObjKey() > 0) {
                    content = FormSetting.toHTMLString(issue.getProjName());
                    if(content.contains("cross_proj_doc_holder")) {
                        content = content.replace("cross_proj_doc_holder", _rb.getString("wm.label.doc_base"));
                    }
                }
                else {
                    content = _rb.getString("wm.label.issue_of_nonproj");
                }
                fContent.add(new IssueReportDataItemFieldContent(content, null, null, alignStyle, null));
            }break;
            case 6031:
            {
                alignStyle = 1;
                String content = FormSetting.formatDate(issue.getLastModifiedAt(), _user.getLanguage().getLocale(), _company.getTimeZone());
                fContent.add(new IssueReportDataItemFieldContent(content, null, null, alignStyle, null));
            }break;
            case 6032:
            {
                String content;
                if(issue.getRootObjKey() == 0)
                    content = FormSetting.toHTMLString("");
                else
                    content = FormSetting.toHTMLString(issue.getWbsLocationWithoutSeqNo());
                fContent.add(new IssueReportDataItemFieldContent(content, null, null, alignStyle, null));
            }break;
            case 6033:
            {
                String content;
                String xlsContent = "";
                // A project issue loads its worksheet master data by root and parent key, then the
                // group name. The HTML text shows the bold group name, a dash and the location,
                // and the spreadsheet text joins group and location with '-=-=-'. Any failure,
                // including a load that returns nothing, falls back to the escaped location alone
                // for both.
                if(issue.getRootObjKey() == 0) {
                    content = FormSetting.toHTMLString("");
                }
                else {
                    try {
                        int companyKey = this._company.getCompanyKey();
                        int rootObjKey = issue.getRootObjKey();
                        MasterDataBase masterDataBase = masterDataDaoIF.loadWorkSheetMasterData(companyKey, rootObjKey, issue.getParentObjKey());
                        String groupName = this.masterDataDaoIF.getMasterDataGroupName(companyKey, rootObjKey, masterDataBase.getGroupKey());
                        content = String.format("<b>%s</b>-%s", FormSetting.toHTMLString(groupName), FormSetting.toHTMLString(issue.getWbsLocationWithoutSeqNo()));
                        xlsContent = String.format("%s%s%s", groupName, "-=-=-",  issue.getWbsLocationWithoutSeqNo());
                        // Records that a group name was shown, for the related-issue or the
                        // main-issue column.
                        if(isRelative) {
                            _isRelativeIssueHasGroupName = true;
                        }
                        else {
                            _isIssueHasGroupName = true;
                        }
                    }
                    catch (Exception ex) {
                        content = FormSetting.toHTMLString(issue.getWbsLocationWithoutSeqNo());
                        xlsContent = content;
                    }
                }
                fContent.add(new IssueReportDataItemFieldContent(content, xlsContent, null, null, null, alignStyle, null));
            }break;
            case 6046:
            {
                ProcessExecutive p = genIssueProcessExecutive(issue);
                String content = FormSetting.toHTMLString(p.getCompactDisplayName());
                String contentForExcel = p.getDisplayNameForExcel();
                String contentForSpan = FormSetting.toHTMLString(p.getDisplayName());
                fContent.add(new IssueReportDataItemFieldContent(content, contentForExcel, contentForSpan, null, null, alignStyle, null));
            }break;
        }
    }

    /**
     * Builds one content entry for a UDA value. A null issue, as for a missing related issue,
     * gives a blank entry that keeps the definition. Virtual table totals are formatted as
     * numbers. Other UDAs take getUDAShowValue, then get type-specific spreadsheet text, link,
     * alignment and negative-value color. With a null definition, no text is set.
     */
    private IssueReportDataItemFieldContent makeUdaFieldContent(Issue issue, MarsUdaDef udaDef) {
        if (issue == null) {
            return new IssueReportDataItemFieldContent("", "", null, 0, udaDef);
        }

        int alignStyle = 0;
        String content = null;
        String contentForExcel = null;
        String url = null;
        String urlForExcel = null;
        String color = null;

        if(udaDef != null) {
            // Example: a total of -1234.5 with 2 decimal places gives '-1,234.50' for display and
            // '-1234.50' for the spreadsheet under a locale that groups with commas, plus the
            // udaAttr8 color when one is set.
            if (isVirtualTableTotalUda(udaDef)) {
                alignStyle = 2;

                Double total = getVirtualTableTotal(issue, udaDef);
                if (total == null) {
                    content = "";
                    contentForExcel = "";
                } else {
                    int decimalPlaces = getVirtualDecimalPlaces(udaDef);
                    content = formatNumber(total, decimalPlaces, true);
                    contentForExcel = formatNumber(total, decimalPlaces, false);
                }

                IssueReportDataItemFieldContent fieldContent = new IssueReportDataItemFieldContent(content, contentForExcel, null, url, urlForExcel, alignStyle, udaDef);
                if (total != null && udaDef.getUdaAttr8() != null && !udaDef.getUdaAttr8().isEmpty() && total < 0) {
                    fieldContent.setColor(udaDef.getUdaAttr8());
                }
                return fieldContent;
            }

            content = getUDAShowValue(issue, udaDef);
            contentForExcel = content;
            // Types 1, 8, 11 and 13 and calculation UDAs use alignStyle 2.
            if (udaDef.getUdaType() == 1 || udaDef.getUdaType() == 8 ||
                    udaDef.getUdaType() == 11 || udaDef.getUdaType() == 13 || udaDef.isCalculationUDA() ) {
                alignStyle = 2;
            }
            if (udaDef.getUdaType() == 9) {
                // stored as "address;summary"
                String udaValue = issue.getUdaValue(udaDef.getRefNo());
                int semicolonIndex = udaValue.indexOf(";");
                if (semicolonIndex != -1) {
                    String address = udaValue.substring(0, semicolonIndex);
                    String summary = udaValue.substring(semicolonIndex + 1);
                    if (address.length() > 0 && !address.contains("://")) {
                        address = "http://" + address;
                    }
                    contentForExcel = summary;
                    urlForExcel = address;
                }
                else {
                    contentForExcel = content;
                }
            }
            else if (udaDef.getUdaType() == 14) {
                // The stored value is parsed as a project key, and the spreadsheet text becomes
                // that project's display. Blank shown text, a non-numeric value or a failed lookup
                // keeps the shown text.
                try {
                    if (!content.trim().isEmpty()) {
                        String udaValue = issue.getUdaValue(udaDef.getRefNo());
                        contentForExcel = this.projectIF.getProjectDisplay(this._company.getCompanyKey(), Integer.parseInt(udaValue), null);
                    }
                } catch (Exception ignored) {}
            }
            else if (udaDef.getUdaType() == 8 || udaDef.isCalculationUDA()) {
                // The color from udaAttr8 is applied only when isFloatNegative reports the stored
                // value as negative.
                String storedValue = issue.getUdaValue(udaDef.getRefNo());
                if (udaDef.getUdaAttr8() != null && !udaDef.getUdaAttr8().isEmpty() && udaDef.isFloatNegative(storedValue)) {
                    color = udaDef.getUdaAttr8();
                }
            }
        }
        IssueReportDataItemFieldContent fieldContent = new IssueReportDataItemFieldContent(content, contentForExcel, null, url, urlForExcel, alignStyle, udaDef);
        if (color != null) {
            fieldContent.setColor(color);
        }
        return fieldContent;
    }

    /**
     * A virtual table total needs a negative reference number, type 8, and a JSON setting with
     * virtual true plus both source keys. Malformed JSON counts as not virtual.
     */
    private boolean isVirtualTableTotalUda(MarsUdaDef udaDef) {
        if (udaDef == null) return false;
        if (udaDef.getRefNo() >= 0) return false;
        if (udaDef.getUdaType() != 8) return false;
        String s = udaDef.getUdaSetting();
        if (s == null || s.isEmpty()) return false;
        try {
            JSONObject js = new JSONObject(s);
            return js.optBoolean("virtual", false) && js.has("srcTableUdaRefNo") && js.has("totalKey");
        } catch (Exception ignore) {
            return false;
        }
    }

    /**
     * Decimal places come first from the setting's 'decimalPlaces', then from udaAttr5 parsed as
     * an integer, and otherwise 0. A failure at any step falls through to the next.
     */
    private int getVirtualDecimalPlaces(MarsUdaDef udaDef) {
        try {
            String s = udaDef.getUdaSetting();
            if (s != null && !s.isEmpty()) {
                JSONObject js = new JSONObject(s);
                if (js.has("decimalPlaces")) {
                    return js.optInt("decimalPlaces", 0);
                }
            }
        } catch (Exception ignored) {}

        try {
            if (udaDef.getUdaAttr5() != null && !udaDef.getUdaAttr5().isEmpty()) {
                return Integer.parseInt(udaDef.getUdaAttr5());
            }
        } catch (Exception ignored) {}

        try {
            return Integer.parseInt("0");
        } catch (Exception ignore) {
            return 0;
        }
    }

    /**
     * Reads the total without the display formatting. The source UDA value must be a JSON object
     * whose 'total' object holds the key. Numbers convert directly and text is trimmed and parsed;
     * blank text or any parse failure gives null.
     */
    private Double getVirtualTableTotal(Issue issue, MarsUdaDef virtualUdaDef) {
        if (issue == null || virtualUdaDef == null) return null;

        String s = virtualUdaDef.getUdaSetting();
        if (s == null || s.isEmpty()) return null;

        int srcRefNo;
        String totalKey;
        try {
            JSONObject js = new JSONObject(s);
            srcRefNo = js.getInt("srcTableUdaRefNo");
            totalKey = js.getString("totalKey");
        } catch (Exception e) {
            return null;
        }

        String raw = issue.getUdaValue(srcRefNo);
        if (raw == null || raw.isEmpty()) return null;

        try {
            JSONObject obj = new JSONObject(raw);
            JSONObject totalObj = obj.optJSONObject("total");
            if (totalObj == null) return null;

            Object v = totalObj.opt(totalKey);
            if (v == null) return null;

            if (v instanceof Number) return ((Number) v).doubleValue();

            String sv = String.valueOf(v).trim();
            if (sv.isEmpty()) return null;
            return Double.parseDouble(sv);
        } catch (Exception ignore) {
            return null;
        }
    }


    /**
     * Uses NumberFormat for the default locale with a fixed number of fraction digits. A negative
     * count is treated as 0, so -1 decimal places prints whole numbers.
     */
    private String formatNumber(double v, int decimalPlaces, boolean grouping) {
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setGroupingUsed(grouping);
        nf.setMinimumFractionDigits(Math.max(0, decimalPlaces));
        nf.setMaximumFractionDigits(Math.max(0, decimalPlaces));
        return nf.format(v);
    }

    /**
     * Renders a multi-layer select UDA as its chain of node keys. The display text joins them with
     * commas, and the spreadsheet text concatenates them with no separator, so keys a and b give
     * 'a,b' and 'ab'. A null issue yields one blank entry; a definition of another type yields an
     * empty list.
     */
    private List<IssueReportDataItemFieldContent> makeUdaFieldContent4MuliLayerSelectUdaContent(Issue issue, MarsUdaDef udaDef) {
        List<IssueReportDataItemFieldContent> result = new ArrayList<>();
        if (issue == null) {
            result.add(new IssueReportDataItemFieldContent("", "", null, 0, udaDef));
            return result;
        }
        if(udaDef != null && udaDef.getUdaType() == 17) {
            int alignStyle = 0;
            String url = null;
            String urlForExcel = null;
            String color = null;
            UdaMultiLayerSelectHelper  udaMultiLayerSelectHelper = new UdaMultiLayerSelectHelper();
            String udaValue = issue.getUdaValue(udaDef.getRefNo());
            List<Map<String, String>> chainNodeMapList = udaMultiLayerSelectHelper.getChainNodeMapList(udaDef.getUdaAttr4(), udaValue);
            String content = "", contentForExcel = "";
            for (int i = 0; i < chainNodeMapList.size(); i++) {
                if(i > 0) {
                    content += ",";
                }
                content += chainNodeMapList.get(i).get("key");
                contentForExcel += chainNodeMapList.get(i).get("key");
            }
            IssueReportDataItemFieldContent fieldContent = new IssueReportDataItemFieldContent(content, contentForExcel, null, url, urlForExcel, alignStyle, udaDef);
            if (color != null) {
                fieldContent.setColor(color);
            }
            result.add(fieldContent);
            return result;
        }
        return result;
    }

    /**
     * Maps an attribute to its content entries. An empty attribute gives one blank entry. Negative
     * numbers reuse the text already in the content map with alignStyle 2, so the map must hold
     * them first. Otherwise the prefix picks the source: 'I' the main issue, 'A' the given action,
     * 'R' the given related issue.
     */
    private List<IssueReportDataItemFieldContent> makeFieldContentByAttr(String attribute, Issue issue, Action action, Issue relatedIssue, Set<Integer> worksheetsObjKeyList){
        List<IssueReportDataItemFieldContent> fContent = new ArrayList<>();
        if(attribute == null || attribute.isEmpty()) {
            fContent.add(new IssueReportDataItemFieldContent("", "", null, 0, null));
            return fContent;
        }

        int refNo = Integer.parseInt(attribute.substring(1));
        // Worksheet status is tested on the issue argument's root key, also when a related issue
        // is rendered.
        boolean isWorkSheetIssue = worksheetsObjKeyList.contains(issue.getRootObjKey());
        if (refNo < 0) {
            String content = this.getUDAContentByAttr(attribute);
            MarsUdaDef udaDef = this.getUDADefByAttr(attribute);
            fContent.add(new IssueReportDataItemFieldContent(content, content, null, 2, udaDef));
            return fContent;
        }

        if(attribute.charAt(0) == 'I') {
            // An 'I' number in neither set adds nothing.
            if (VALID_REPORT_ISSUE_BIA.contains(refNo)) {
                this.insertIssueBiaFieldContent(issue, this._issueAttachmentList, refNo, isWorkSheetIssue, false, fContent);
            } else if (VALID_REPORT_ISSUE_UDA.contains(refNo)) {
                MarsUdaDef udaDef = getIssueUDADef(refNo);
                fContent.add(this.makeUdaFieldContent(issue, udaDef));
            }
        } else if (attribute.charAt(0) == 'A') {
            // 'A' numbers are not checked against either set; one with no case adds nothing.
            this.insertActionBiaFieldContent(issue, action, refNo, isWorkSheetIssue, fContent);
        } else if (attribute.charAt(0) == 'R') {
            if (VALID_REPORT_ISSUE_BIA.contains(refNo)) {
                List<Attachment> attachmentList = new ArrayList<>();
                if(relatedIssue != null) {
                    // A related issue with no attachment entry gets an empty list. With a null
                    // related issue the list stays empty, and the renderer emits a blank entry.
                    attachmentList = this._relatedIssueObjKeyAttachments.getOrDefault(relatedIssue.getIssueObjKey(), new ArrayList<>());
                }
                this.insertIssueBiaFieldContent(relatedIssue, attachmentList, refNo, isWorkSheetIssue, true, fContent);
            } else if (VALID_REPORT_ISSUE_UDA.contains(refNo)) {
                MarsUdaDef udaDef = this.getRelatedIssueUdaDef(refNo);
                fContent.add(this.makeUdaFieldContent(relatedIssue, udaDef));
            }
        }
        return fContent;
    }

    /**
     * True when any shown attribute has the 'A' prefix; an empty list gives false.
     */
    private boolean isShowAction(List<String> showAttrs){
        return showAttrs.stream()
                .map(this::isActionBIA)
                .reduce(false, (a, b) -> a || b);
    }

    /**
     * Same test for the 'R' prefix; an empty list gives false.
     */
    public boolean shouldShowRelativeIssue(List<String> showAttrs) {
        return showAttrs.stream()
            .map(a -> a.charAt(0) == 'R')
            .reduce(false, (a, b) -> a || b);
    }

    /**
     * True as soon as one rule shows a sum or an average; an empty list gives false.
     */
    private boolean isShowSumOrAvg(List<MarsReportRule> reportRules){
        for(MarsReportRule rule: reportRules){
            if(rule.showSum()){
                return true;
            }
            if(rule.showAvg()){
                return true;
            }
        }
        return false;
    }

    /**
     * Types 9, 4, 14, 8 and calculation UDAs return formatUda output unescaped. Type 6 is escaped
     * with line breaks only when the HTML flag is set, and every other type is HTML-escaped.
     */
    private String getUDAShowValue(Issue issue, MarsUdaDef uda){
        String showValue;
        if(uda.getUdaType() == 9) {
            showValue = uda.formatUda(issue.getUdaValue(uda.getUdaRefNo()));
        }
        else if(uda.getUdaType() == 6) {
            if(this.multiTextShowInHtmlTypeFlag) {
                showValue = FormSetting.addBreak(FormSetting.toHTMLString(uda.formatUda(issue.getUdaValue(uda.getUdaRefNo()))));
            }
            else {
                showValue = uda.formatUda(issue.getUdaValue(uda.getUdaRefNo()));
            }
        }
        else if (uda.getUdaType() == 4) {
            showValue = uda.formatUda(issue.getUdaValue(uda.getUdaRefNo()));
        }
        else if(uda.getUdaType() == 14){
            showValue = uda.formatUda(issue.getUdaValue(uda.getUdaRefNo()));
        }
        else if (uda.getUdaType() == 8 || uda.isCalculationUDA()){
            String value = issue.getUdaValue(uda.getUdaRefNo());
            showValue = uda.formatUda(value);
        }
        else {
            showValue = FormSetting.toHTMLString(uda.formatUda(issue.getUdaValue(uda.getUdaRefNo())));
        }
        return showValue;
    }

    /**
     * Linear search by getUdaRefNo: the first match wins, and no match returns null.
     */
    private MarsUdaDef findUdaDef(List<MarsUdaDef> list, int refNo) {
        for(MarsUdaDef udaDef: list){
            int udaNo = udaDef.getUdaRefNo();
            if(udaNo == refNo){
                return udaDef;
            }
        }
        return null;
    }

    private MarsUdaDef getIssueUDADef(int refNo) {
        return findUdaDef(this._udaDefsList, refNo);
    }

    private MarsUdaDef getRelatedIssueUdaDef(int refNo) {
        return findUdaDef(this._relatedIssueUdaDefsList, refNo);
    }

    /**
     * Definitions for the issue's type, in the order the service returns them.
     */
    private List<MarsUdaDef> genIssueUDADefsList() throws ServerException {
        return this.marsIF.getMarsModule(this._company).getMarsUda().getAllUdaOrder(this._issue.getIssueTypeKey());
    }

    private List<Attachment> genIssueAttachments() {
        return this.attachmentIF.getAttachments(this._issue.getIssueObjKey(), 10);
    }

    /**
     * Only project issues query the service, and a missing project or null values end as empty
     * strings. Non-project issues keep the null values set before init.
     */
    private void genProjInfo() throws ServerException {
        if(this._issue.getRootObjKey() > 0) {
            ProjectBase projBase = this.projectIF.getProjectBase(this._company.getCompanyKey(), this._issue.getRootObjKey());
            if (projBase != null) {
                this._projID = projBase.getProjID();
                this._projState = projBase.getStateName();
            }
            if (this._projID == null || projBase == null) {
                this._projID = "";
            }
            if (this._projState == null || projBase == null) {
                this._projState = "";
            }
        }
    }

    /**
     * One attachment query per action, and every action gets an entry.
     */
    private void genActionsAndAttachments() throws ServerException {
        if (this._issue != null && this._issue.getActions() != null) {
            this._actions = this._issue.getActions();
            for (Action action : this._actions) {
                List<Attachment> actionAttaList = this.attachmentIF.getAttachments(action.getActionObjKey(), 11);
                this._actionKeyM2ActionAttachmentsMap.put(action.getActionObjKey(), actionAttaList);
            }
        }
    }

    /**
     * Only issues with a workflow state instance have a process executive; any other issue gets
     * three empty strings.
     */
    private ProcessExecutive genIssueProcessExecutive(Issue issue) {
        if (issue != null && issue.getWorkflowStateInstanceKey() > 0) {
            return genProcessExecutive(issue.isMultiDecision(), issue.getNextInChargeUnDone(), issue.getNextInChargeDone(), issue.getNextInCharge());
        } else {
            return new ProcessExecutive("", "", "");
        }
    }

    private ProcessExecutive genActionProcessExecutive(Action action) {
        if (action != null && action.getWorkflowStateInstanceKey() > 0) {
            return genProcessExecutive(action.isMultiDecision(), action.getNextInChargeUnDone(), action.getNextInChargeDone(), action.getNextInCharge());
        } else {
            return new ProcessExecutive("", "", "");
        }
    }

    /**
     * Builds three renderings of who is in charge. For a multi-decision step, the full text is the
     * undone label and names, two spaces, then the done label and names, and a part is left out
     * when its list is empty. With more than one token, the compact text is the first token,
     * '...', and the etc labels around the token count; for example, three tokens starting with
     * 'a' give 'a...' then a label, 3 and a label.
     */
    private ProcessExecutive genProcessExecutive(boolean isMultiDecision, String nextInChargeUndone, String nextInChargeDone, String nextInCharge) {
        List <String> resultList = new ArrayList<>();
        String tempResultFullStr = "";
        if (isMultiDecision) {
            if(nextInChargeUndone.length() > 0) {
                tempResultFullStr += _rb.getString("wm.label.state_undone")+":"+nextInChargeUndone;
                resultList.addAll(CtuUtil.makeTokens(nextInChargeUndone, ","));
            }
            if(nextInChargeUndone.length() > 0 && nextInChargeDone.length() > 0) {
                tempResultFullStr += "  ";
            }
            if(nextInChargeDone.length() > 0) {
                tempResultFullStr += _rb.getString("wm.label.state_done")+":"+nextInChargeDone;
                resultList.addAll(CtuUtil.makeTokens(nextInChargeDone, ","));
            }
        } else {
            tempResultFullStr = nextInCharge;
            resultList.addAll(CtuUtil.makeTokens(nextInCharge, ","));
        }

        String resultForExcel = CtuUtil.joinTokens(resultList, ",");
        String resultForSimplify = "";
        if(resultList.size() > 1) {
            resultForSimplify = resultList.get(0)+"..."+_rb.getString("wm.label.state_etc_0")+" "+resultList.size()+" "+_rb.getString("wm.label.state_etc_1");
        }
        else {
            resultForSimplify = resultForExcel;
        }
        return new ProcessExecutive(resultForSimplify, tempResultFullStr, resultForExcel);
    }

    /**
     * Number of rows built: the first row plus any extra action or related-issue rows.
     */
    public int getTotalRowNums() {
        return this._reportRows.size();
    }

    public IssueReportDataItemRow getRow(int rowIndex){
        return this._reportRows.get(rowIndex);
    }

    /**
     * Each item stands for exactly one issue.
     */
    public int getIssueNum(){
        return 1;
    }

    /**
     * Counts the actions held, whether or not action columns are shown.
     */
    public int getActionNum(){
        return this._actions.size();
    }

    public boolean isShowAction(){
        return this._hasShowAction;
    }

    public boolean isShowSumOrAvg(){
        return this._hasShowSumOrAvg;
    }

    /**
     * The process executive is computed at construction; this getter and the two below return null
     * only when the item has no issue.
     */
    public String getIssueProcessExecutiveForExcel() {
        if(this._issue != null) {
            return this.issueProcessExecutive.getDisplayNameForExcel();
        }
        return null;
    }
    public String getIssueProcessExecutiveForSimplify() {
        if(this._issue != null) {
            return this.issueProcessExecutive.getCompactDisplayName();
        }
        return null;
    }
    public String getIssueProcessExecutive() {
        if(this._issue != null) {
            return this.issueProcessExecutive.getDisplayName();
        }
        return null;
    }
    public String getIssueSource(){
        if(this._issue != null) {
            return this._issueSource;
        }
        return null;
    }
    public String getIssueProjID(){
        if(this._issue != null) {
            return this._projID;
        }
        return null;
    }
    public String getIssueProjState(){
        if(this._issue != null) {
            return this._projState;
        }
        return null;
    }
    public Issue getIssue() {
        return this._issue;
    }

    public boolean isIssueHasGroupName() {
        return _isIssueHasGroupName;
    }

    public boolean isRelativeIssueHasGroupName() {
        return _isRelativeIssueHasGroupName;
    }

    /**
     * Stores a sort value only for negative, virtual numbers; non-negative numbers are ignored,
     * and a null value removes the entry.
     */
    public void putVirtualUdaSortValue(int refNo, Double value) {
        if (refNo >= 0) return;
        if (value == null) {
            this.virtualUdaSortValues.remove(refNo);
        } else {
            this.virtualUdaSortValues.put(refNo, value);
        }
    }

    /**
     * Returns null for non-negative numbers or when no total was recorded.
     */
    public Double getVirtualUdaSortValue(int refNo) {
        if (refNo >= 0) return null;
        return this.virtualUdaSortValues.get(refNo);
    }

    /**
     * Three renderings of the same in-charge list: compact text for the cell, full text for
     * expanded display, and a joined list for the spreadsheet.
     */
    private static class ProcessExecutive{
        private final String compactDisplayName;
        private final String displayName;
        private final String displayNameForExcel;

        public ProcessExecutive(String compactDisplayName, String displayName, String displayNameForExcel) {
            this.compactDisplayName = compactDisplayName;
            this.displayName = displayName;
            this.displayNameForExcel = displayNameForExcel;
        }

        public String getCompactDisplayName() {
            return compactDisplayName;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getDisplayNameForExcel() {
            return displayNameForExcel;
        }
    }
}
