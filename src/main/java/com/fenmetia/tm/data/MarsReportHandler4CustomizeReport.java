/*
 * Produces a configurable issue report. SQL filter fragments are built from the report's query
 * conditions, and the matching issues are fetched and merged by object key. Each issue becomes a
 * display item, and the items are grouped, titled and sorted, then returned or written to an .xls
 * workbook. query() runs the steps in order: refreshQuery fills _issueResults, genGroupCondition
 * and genSortCondition parse the master's attribute strings, genIssueReportDataItems builds items
 * and column titles, and doGrouping buckets them. The show lists, titles and conditions are
 * instance state rebuilt on each synchronized query, and every ordering goes through compareItem,
 * which dispatches on the attribute reference number.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.server.ResourceChart;
import com.fenmetia.tm.server.UdaMultiLayerSelectHelper;
import com.fenmetia.tm.server.report.helper.MarsReportUdaBuilder;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MarsReportHandler4CustomizeReport extends MarsReportHandler {
    /**
     * Each query condition is declared as a triple: name, type code and default value. In the
     * methods below, type 1 conditions are read with getQueryCondIntVals or getQueryCondIntVal,
     * type 2 with getQueryCondVal and type 3 with getQueryCondDateVal. The same name strings also
     * appear as literals in those methods, so a renamed condition has to change in both places to
     * keep matching.
     */
    public static final String QUERY_COND_NAME_IssueCreatedBy = "issue_created_by";
    public static final int QUERY_COND_TYPE_IssueCreatedBy = 1;
    public static final String QUERY_COND_DEF_VAL_IssueCreatedBy = "";
    public static final String QUERY_COND_NAME_IssueManager = "issue_manager";
    public static final int QUERY_COND_TYPE_IssueManager = 1;
    public static final String QUERY_COND_DEF_VAL_IssueManager = "";
    public static final String QUERY_COND_NAME_IssueOwner = "issue_owner";
    public static final int QUERY_COND_TYPE_IssueOwner = 1;
    public static final String QUERY_COND_DEF_VAL_IssueOwner = "";
    /**
     * issue_owner_org is read as a list of integer keys, like the creator, manager and owner
     * conditions, and is passed to genExtraWhere4IssueOwnerOrg by all three filter builders.
     */
    public static final String QUERY_COND_NAME_IssueOwnerOrg = "issue_owner_org";
    public static final int QUERY_COND_TYPE_IssueOwnerOrg = 1;
    public static final String QUERY_COND_DEF_VAL_IssueOwnerOrg = "";
    /**
     * issue_type is read both as a list, for the SQL type filter, and as a single value, for UDA
     * definitions, titles and the multi-layer UDA lookups. refreshQuery checks whether exactly one
     * type is selected before it adds meeting to-do issues.
     */
    public static final String QUERY_COND_NAME_IssueType = "issue_type";
    public static final int QUERY_COND_TYPE_IssueType = 1;
    public static final String QUERY_COND_DEF_VAL_IssueType = "";
    /**
     * related_issue_type is read as one integer. It selects which related issues survive the
     * filter in genIssueReportDataItems and which related UDA definitions and titles are used. A
     * value of 0 or less turns off every related-issue column.
     */
    public static final String QUERY_COND_NAME_RelatedIssueType = "related_issue_type";
    public static final int QUERY_COND_TYPE_RelatedIssueType = 1;
    public static final String QUERY_COND_DEF_VAL_RelatedIssueType = "";
    /**
     * uda0 through uda199 are the per-UDA text conditions. getQueryCondUDAVal takes every
     * condition name that starts with "uda" and uses its numeric suffix as an index into a
     * 200-slot array, so suffixes must stay between 0 and 199.
     */
    public static final String QUERY_COND_NAME_UDA0 = "uda0";
    public static final int QUERY_COND_TYPE_UDA0 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA0 = "";
    public static final String QUERY_COND_NAME_UDA1 = "uda1";
    public static final int QUERY_COND_TYPE_UDA1 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA1 = "";
    public static final String QUERY_COND_NAME_UDA2 = "uda2";
    public static final int QUERY_COND_TYPE_UDA2 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA2 = "";
    public static final String QUERY_COND_NAME_UDA3 = "uda3";
    public static final int QUERY_COND_TYPE_UDA3 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA3 = "";
    public static final String QUERY_COND_NAME_UDA4 = "uda4";
    public static final int QUERY_COND_TYPE_UDA4 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA4 = "";
    public static final String QUERY_COND_NAME_UDA5 = "uda5";
    public static final int QUERY_COND_TYPE_UDA5 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA5 = "";
    public static final String QUERY_COND_NAME_UDA6 = "uda6";
    public static final int QUERY_COND_TYPE_UDA6 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA6 = "";
    public static final String QUERY_COND_NAME_UDA7 = "uda7";
    public static final int QUERY_COND_TYPE_UDA7 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA7 = "";
    public static final String QUERY_COND_NAME_UDA8 = "uda8";
    public static final int QUERY_COND_TYPE_UDA8 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA8 = "";
    public static final String QUERY_COND_NAME_UDA9 = "uda9";
    public static final int QUERY_COND_TYPE_UDA9 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA9 = "";
    public static final String QUERY_COND_NAME_UDA10 = "uda10";
    public static final int QUERY_COND_TYPE_UDA10 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA10 = "";
    public static final String QUERY_COND_NAME_UDA11 = "uda11";
    public static final int QUERY_COND_TYPE_UDA11 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA11 = "";
    public static final String QUERY_COND_NAME_UDA12 = "uda12";
    public static final int QUERY_COND_TYPE_UDA12 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA12 = "";
    public static final String QUERY_COND_NAME_UDA13 = "uda13";
    public static final int QUERY_COND_TYPE_UDA13 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA13 = "";
    public static final String QUERY_COND_NAME_UDA14 = "uda14";
    public static final int QUERY_COND_TYPE_UDA14 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA14 = "";
    public static final String QUERY_COND_NAME_UDA15 = "uda15";
    public static final int QUERY_COND_TYPE_UDA15 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA15 = "";
    public static final String QUERY_COND_NAME_UDA16 = "uda16";
    public static final int QUERY_COND_TYPE_UDA16 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA16 = "";
    public static final String QUERY_COND_NAME_UDA17 = "uda17";
    public static final int QUERY_COND_TYPE_UDA17 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA17 = "";
    public static final String QUERY_COND_NAME_UDA18 = "uda18";
    public static final int QUERY_COND_TYPE_UDA18 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA18 = "";
    public static final String QUERY_COND_NAME_UDA19 = "uda19";
    public static final int QUERY_COND_TYPE_UDA19 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA19 = "";
    public static final String QUERY_COND_NAME_UDA20 = "uda20";
    public static final int QUERY_COND_TYPE_UDA20 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA20 = "";
    public static final String QUERY_COND_NAME_UDA21 = "uda21";
    public static final int QUERY_COND_TYPE_UDA21 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA21 = "";
    public static final String QUERY_COND_NAME_UDA22 = "uda22";
    public static final int QUERY_COND_TYPE_UDA22 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA22 = "";
    public static final String QUERY_COND_NAME_UDA23 = "uda23";
    public static final int QUERY_COND_TYPE_UDA23 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA23 = "";
    public static final String QUERY_COND_NAME_UDA24 = "uda24";
    public static final int QUERY_COND_TYPE_UDA24 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA24 = "";
    public static final String QUERY_COND_NAME_UDA25 = "uda25";
    public static final int QUERY_COND_TYPE_UDA25 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA25 = "";
    public static final String QUERY_COND_NAME_UDA26 = "uda26";
    public static final int QUERY_COND_TYPE_UDA26 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA26 = "";
    public static final String QUERY_COND_NAME_UDA27 = "uda27";
    public static final int QUERY_COND_TYPE_UDA27 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA27 = "";
    public static final String QUERY_COND_NAME_UDA28 = "uda28";
    public static final int QUERY_COND_TYPE_UDA28 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA28 = "";
    public static final String QUERY_COND_NAME_UDA29 = "uda29";
    public static final int QUERY_COND_TYPE_UDA29 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA29 = "";
    public static final String QUERY_COND_NAME_UDA30 = "uda30";
    public static final int QUERY_COND_TYPE_UDA30 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA30 = "";
    public static final String QUERY_COND_NAME_UDA31 = "uda31";
    public static final int QUERY_COND_TYPE_UDA31 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA31 = "";
    public static final String QUERY_COND_NAME_UDA32 = "uda32";
    public static final int QUERY_COND_TYPE_UDA32 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA32 = "";
    public static final String QUERY_COND_NAME_UDA33 = "uda33";
    public static final int QUERY_COND_TYPE_UDA33 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA33 = "";
    public static final String QUERY_COND_NAME_UDA34 = "uda34";
    public static final int QUERY_COND_TYPE_UDA34 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA34 = "";
    public static final String QUERY_COND_NAME_UDA35 = "uda35";
    public static final int QUERY_COND_TYPE_UDA35 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA35 = "";
    public static final String QUERY_COND_NAME_UDA36 = "uda36";
    public static final int QUERY_COND_TYPE_UDA36 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA36 = "";
    public static final String QUERY_COND_NAME_UDA37 = "uda37";
    public static final int QUERY_COND_TYPE_UDA37 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA37 = "";
    public static final String QUERY_COND_NAME_UDA38 = "uda38";
    public static final int QUERY_COND_TYPE_UDA38 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA38 = "";
    public static final String QUERY_COND_NAME_UDA39 = "uda39";
    public static final int QUERY_COND_TYPE_UDA39 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA39 = "";
    public static final String QUERY_COND_NAME_UDA40 = "uda40";
    public static final int QUERY_COND_TYPE_UDA40 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA40 = "";
    public static final String QUERY_COND_NAME_UDA41 = "uda41";
    public static final int QUERY_COND_TYPE_UDA41 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA41 = "";
    public static final String QUERY_COND_NAME_UDA42 = "uda42";
    public static final int QUERY_COND_TYPE_UDA42 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA42 = "";
    public static final String QUERY_COND_NAME_UDA43 = "uda43";
    public static final int QUERY_COND_TYPE_UDA43 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA43 = "";
    public static final String QUERY_COND_NAME_UDA44 = "uda44";
    public static final int QUERY_COND_TYPE_UDA44 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA44 = "";
    public static final String QUERY_COND_NAME_UDA45 = "uda45";
    public static final int QUERY_COND_TYPE_UDA45 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA45 = "";
    public static final String QUERY_COND_NAME_UDA46 = "uda46";
    public static final int QUERY_COND_TYPE_UDA46 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA46 = "";
    public static final String QUERY_COND_NAME_UDA47 = "uda47";
    public static final int QUERY_COND_TYPE_UDA47 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA47 = "";
    public static final String QUERY_COND_NAME_UDA48 = "uda48";
    public static final int QUERY_COND_TYPE_UDA48 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA48 = "";
    public static final String QUERY_COND_NAME_UDA49 = "uda49";
    public static final int QUERY_COND_TYPE_UDA49 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA49 = "";
    public static final String QUERY_COND_NAME_UDA50 = "uda50";
    public static final int QUERY_COND_TYPE_UDA50 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA50 = "";
    public static final String QUERY_COND_NAME_UDA51 = "uda51";
    public static final int QUERY_COND_TYPE_UDA51 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA51 = "";
    public static final String QUERY_COND_NAME_UDA52 = "uda52";
    public static final int QUERY_COND_TYPE_UDA52 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA52 = "";
    public static final String QUERY_COND_NAME_UDA53 = "uda53";
    public static final int QUERY_COND_TYPE_UDA53 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA53 = "";
    public static final String QUERY_COND_NAME_UDA54 = "uda54";
    public static final int QUERY_COND_TYPE_UDA54 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA54 = "";
    public static final String QUERY_COND_NAME_UDA55 = "uda55";
    public static final int QUERY_COND_TYPE_UDA55 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA55 = "";
    public static final String QUERY_COND_NAME_UDA56 = "uda56";
    public static final int QUERY_COND_TYPE_UDA56 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA56 = "";
    public static final String QUERY_COND_NAME_UDA57 = "uda57";
    public static final int QUERY_COND_TYPE_UDA57 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA57 = "";
    public static final String QUERY_COND_NAME_UDA58 = "uda58";
    public static final int QUERY_COND_TYPE_UDA58 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA58 = "";
    public static final String QUERY_COND_NAME_UDA59 = "uda59";
    public static final int QUERY_COND_TYPE_UDA59 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA59 = "";
    public static final String QUERY_COND_NAME_UDA60 = "uda60";
    public static final int QUERY_COND_TYPE_UDA60 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA60 = "";
    public static final String QUERY_COND_NAME_UDA61 = "uda61";
    public static final int QUERY_COND_TYPE_UDA61 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA61 = "";
    public static final String QUERY_COND_NAME_UDA62 = "uda62";
    public static final int QUERY_COND_TYPE_UDA62 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA62 = "";
    public static final String QUERY_COND_NAME_UDA63 = "uda63";
    public static final int QUERY_COND_TYPE_UDA63 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA63 = "";
    public static final String QUERY_COND_NAME_UDA64 = "uda64";
    public static final int QUERY_COND_TYPE_UDA64 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA64 = "";
    public static final String QUERY_COND_NAME_UDA65 = "uda65";
    public static final int QUERY_COND_TYPE_UDA65 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA65 = "";
    public static final String QUERY_COND_NAME_UDA66 = "uda66";
    public static final int QUERY_COND_TYPE_UDA66 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA66 = "";
    public static final String QUERY_COND_NAME_UDA67 = "uda67";
    public static final int QUERY_COND_TYPE_UDA67 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA67 = "";
    public static final String QUERY_COND_NAME_UDA68 = "uda68";
    public static final int QUERY_COND_TYPE_UDA68 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA68 = "";
    public static final String QUERY_COND_NAME_UDA69 = "uda69";
    public static final int QUERY_COND_TYPE_UDA69 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA69 = "";
    public static final String QUERY_COND_NAME_UDA70 = "uda70";
    public static final int QUERY_COND_TYPE_UDA70 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA70 = "";
    public static final String QUERY_COND_NAME_UDA71 = "uda71";
    public static final int QUERY_COND_TYPE_UDA71 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA71 = "";
    public static final String QUERY_COND_NAME_UDA72 = "uda72";
    public static final int QUERY_COND_TYPE_UDA72 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA72 = "";
    public static final String QUERY_COND_NAME_UDA73 = "uda73";
    public static final int QUERY_COND_TYPE_UDA73 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA73 = "";
    public static final String QUERY_COND_NAME_UDA74 = "uda74";
    public static final int QUERY_COND_TYPE_UDA74 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA74 = "";
    public static final String QUERY_COND_NAME_UDA75 = "uda75";
    public static final int QUERY_COND_TYPE_UDA75 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA75 = "";
    public static final String QUERY_COND_NAME_UDA76 = "uda76";
    public static final int QUERY_COND_TYPE_UDA76 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA76 = "";
    public static final String QUERY_COND_NAME_UDA77 = "uda77";
    public static final int QUERY_COND_TYPE_UDA77 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA77 = "";
    public static final String QUERY_COND_NAME_UDA78 = "uda78";
    public static final int QUERY_COND_TYPE_UDA78 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA78 = "";
    public static final String QUERY_COND_NAME_UDA79 = "uda79";
    public static final int QUERY_COND_TYPE_UDA79 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA79 = "";
    public static final String QUERY_COND_NAME_UDA80 = "uda80";
    public static final int QUERY_COND_TYPE_UDA80 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA80 = "";
    public static final String QUERY_COND_NAME_UDA81 = "uda81";
    public static final int QUERY_COND_TYPE_UDA81 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA81 = "";
    public static final String QUERY_COND_NAME_UDA82 = "uda82";
    public static final int QUERY_COND_TYPE_UDA82 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA82 = "";
    public static final String QUERY_COND_NAME_UDA83 = "uda83";
    public static final int QUERY_COND_TYPE_UDA83 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA83 = "";
    public static final String QUERY_COND_NAME_UDA84 = "uda84";
    public static final int QUERY_COND_TYPE_UDA84 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA84 = "";
    public static final String QUERY_COND_NAME_UDA85 = "uda85";
    public static final int QUERY_COND_TYPE_UDA85 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA85 = "";
    public static final String QUERY_COND_NAME_UDA86 = "uda86";
    public static final int QUERY_COND_TYPE_UDA86 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA86 = "";
    public static final String QUERY_COND_NAME_UDA87 = "uda87";
    public static final int QUERY_COND_TYPE_UDA87 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA87 = "";
    public static final String QUERY_COND_NAME_UDA88 = "uda88";
    public static final int QUERY_COND_TYPE_UDA88 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA88 = "";
    public static final String QUERY_COND_NAME_UDA89 = "uda89";
    public static final int QUERY_COND_TYPE_UDA89 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA89 = "";
    public static final String QUERY_COND_NAME_UDA90 = "uda90";
    public static final int QUERY_COND_TYPE_UDA90 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA90 = "";
    public static final String QUERY_COND_NAME_UDA91 = "uda91";
    public static final int QUERY_COND_TYPE_UDA91 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA91 = "";
    public static final String QUERY_COND_NAME_UDA92 = "uda92";
    public static final int QUERY_COND_TYPE_UDA92 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA92 = "";
    public static final String QUERY_COND_NAME_UDA93 = "uda93";
    public static final int QUERY_COND_TYPE_UDA93 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA93 = "";
    public static final String QUERY_COND_NAME_UDA94 = "uda94";
    public static final int QUERY_COND_TYPE_UDA94 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA94 = "";
    public static final String QUERY_COND_NAME_UDA95 = "uda95";
    public static final int QUERY_COND_TYPE_UDA95 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA95 = "";
    public static final String QUERY_COND_NAME_UDA96 = "uda96";
    public static final int QUERY_COND_TYPE_UDA96 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA96 = "";
    public static final String QUERY_COND_NAME_UDA97 = "uda97";
    public static final int QUERY_COND_TYPE_UDA97 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA97 = "";
    public static final String QUERY_COND_NAME_UDA98 = "uda98";
    public static final int QUERY_COND_TYPE_UDA98 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA98 = "";
    public static final String QUERY_COND_NAME_UDA99 = "uda99";
    public static final int QUERY_COND_TYPE_UDA99 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA99 = "";
    public static final String QUERY_COND_NAME_UDA100 = "uda100";
    public static final int QUERY_COND_TYPE_UDA100 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA100 = "";
    public static final String QUERY_COND_NAME_UDA101 = "uda101";
    public static final int QUERY_COND_TYPE_UDA101 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA101 = "";
    public static final String QUERY_COND_NAME_UDA102 = "uda102";
    public static final int QUERY_COND_TYPE_UDA102 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA102 = "";
    public static final String QUERY_COND_NAME_UDA103 = "uda103";
    public static final int QUERY_COND_TYPE_UDA103 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA103 = "";
    public static final String QUERY_COND_NAME_UDA104 = "uda104";
    public static final int QUERY_COND_TYPE_UDA104 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA104 = "";
    public static final String QUERY_COND_NAME_UDA105 = "uda105";
    public static final int QUERY_COND_TYPE_UDA105 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA105 = "";
    public static final String QUERY_COND_NAME_UDA106 = "uda106";
    public static final int QUERY_COND_TYPE_UDA106 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA106 = "";
    public static final String QUERY_COND_NAME_UDA107 = "uda107";
    public static final int QUERY_COND_TYPE_UDA107 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA107 = "";
    public static final String QUERY_COND_NAME_UDA108 = "uda108";
    public static final int QUERY_COND_TYPE_UDA108 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA108 = "";
    public static final String QUERY_COND_NAME_UDA109 = "uda109";
    public static final int QUERY_COND_TYPE_UDA109 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA109 = "";
    public static final String QUERY_COND_NAME_UDA110 = "uda110";
    public static final int QUERY_COND_TYPE_UDA110 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA110 = "";
    public static final String QUERY_COND_NAME_UDA111 = "uda111";
    public static final int QUERY_COND_TYPE_UDA111 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA111 = "";
    public static final String QUERY_COND_NAME_UDA112 = "uda112";
    public static final int QUERY_COND_TYPE_UDA112 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA112 = "";
    public static final String QUERY_COND_NAME_UDA113 = "uda113";
    public static final int QUERY_COND_TYPE_UDA113 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA113 = "";
    public static final String QUERY_COND_NAME_UDA114 = "uda114";
    public static final int QUERY_COND_TYPE_UDA114 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA114 = "";
    public static final String QUERY_COND_NAME_UDA115 = "uda115";
    public static final int QUERY_COND_TYPE_UDA115 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA115 = "";
    public static final String QUERY_COND_NAME_UDA116 = "uda116";
    public static final int QUERY_COND_TYPE_UDA116 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA116 = "";
    public static final String QUERY_COND_NAME_UDA117 = "uda117";
    public static final int QUERY_COND_TYPE_UDA117 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA117 = "";
    public static final String QUERY_COND_NAME_UDA118 = "uda118";
    public static final int QUERY_COND_TYPE_UDA118 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA118 = "";
    public static final String QUERY_COND_NAME_UDA119 = "uda119";
    public static final int QUERY_COND_TYPE_UDA119 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA119 = "";
    public static final String QUERY_COND_NAME_UDA120 = "uda120";
    public static final int QUERY_COND_TYPE_UDA120 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA120 = "";
    public static final String QUERY_COND_NAME_UDA121 = "uda121";
    public static final int QUERY_COND_TYPE_UDA121 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA121 = "";
    public static final String QUERY_COND_NAME_UDA122 = "uda122";
    public static final int QUERY_COND_TYPE_UDA122 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA122 = "";
    public static final String QUERY_COND_NAME_UDA123 = "uda123";
    public static final int QUERY_COND_TYPE_UDA123 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA123 = "";
    public static final String QUERY_COND_NAME_UDA124 = "uda124";
    public static final int QUERY_COND_TYPE_UDA124 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA124 = "";
    public static final String QUERY_COND_NAME_UDA125 = "uda125";
    public static final int QUERY_COND_TYPE_UDA125 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA125 = "";
    public static final String QUERY_COND_NAME_UDA126 = "uda126";
    public static final int QUERY_COND_TYPE_UDA126 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA126 = "";
    public static final String QUERY_COND_NAME_UDA127 = "uda127";
    public static final int QUERY_COND_TYPE_UDA127 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA127 = "";
    public static final String QUERY_COND_NAME_UDA128 = "uda128";
    public static final int QUERY_COND_TYPE_UDA128 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA128 = "";
    public static final String QUERY_COND_NAME_UDA129 = "uda129";
    public static final int QUERY_COND_TYPE_UDA129 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA129 = "";
    public static final String QUERY_COND_NAME_UDA130 = "uda130";
    public static final int QUERY_COND_TYPE_UDA130 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA130 = "";
    public static final String QUERY_COND_NAME_UDA131 = "uda131";
    public static final int QUERY_COND_TYPE_UDA131 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA131 = "";
    public static final String QUERY_COND_NAME_UDA132 = "uda132";
    public static final int QUERY_COND_TYPE_UDA132 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA132 = "";
    public static final String QUERY_COND_NAME_UDA133 = "uda133";
    public static final int QUERY_COND_TYPE_UDA133 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA133 = "";
    public static final String QUERY_COND_NAME_UDA134 = "uda134";
    public static final int QUERY_COND_TYPE_UDA134 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA134 = "";
    public static final String QUERY_COND_NAME_UDA135 = "uda135";
    public static final int QUERY_COND_TYPE_UDA135 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA135 = "";
    public static final String QUERY_COND_NAME_UDA136 = "uda136";
    public static final int QUERY_COND_TYPE_UDA136 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA136 = "";
    public static final String QUERY_COND_NAME_UDA137 = "uda137";
    public static final int QUERY_COND_TYPE_UDA137 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA137 = "";
    public static final String QUERY_COND_NAME_UDA138 = "uda138";
    public static final int QUERY_COND_TYPE_UDA138 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA138 = "";
    public static final String QUERY_COND_NAME_UDA139 = "uda139";
    public static final int QUERY_COND_TYPE_UDA139 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA139 = "";
    public static final String QUERY_COND_NAME_UDA140 = "uda140";
    public static final int QUERY_COND_TYPE_UDA140 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA140 = "";
    public static final String QUERY_COND_NAME_UDA141 = "uda141";
    public static final int QUERY_COND_TYPE_UDA141 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA141 = "";
    public static final String QUERY_COND_NAME_UDA142 = "uda142";
    public static final int QUERY_COND_TYPE_UDA142 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA142 = "";
    public static final String QUERY_COND_NAME_UDA143 = "uda143";
    public static final int QUERY_COND_TYPE_UDA143 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA143 = "";
    public static final String QUERY_COND_NAME_UDA144 = "uda144";
    public static final int QUERY_COND_TYPE_UDA144 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA144 = "";
    public static final String QUERY_COND_NAME_UDA145 = "uda145";
    public static final int QUERY_COND_TYPE_UDA145 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA145 = "";
    public static final String QUERY_COND_NAME_UDA146 = "uda146";
    public static final int QUERY_COND_TYPE_UDA146 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA146 = "";
    public static final String QUERY_COND_NAME_UDA147 = "uda147";
    public static final int QUERY_COND_TYPE_UDA147 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA147 = "";
    public static final String QUERY_COND_NAME_UDA148 = "uda148";
    public static final int QUERY_COND_TYPE_UDA148 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA148 = "";
    public static final String QUERY_COND_NAME_UDA149 = "uda149";
    public static final int QUERY_COND_TYPE_UDA149 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA149 = "";
    public static final String QUERY_COND_NAME_UDA150 = "uda150";
    public static final int QUERY_COND_TYPE_UDA150 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA150 = "";
    public static final String QUERY_COND_NAME_UDA151 = "uda151";
    public static final int QUERY_COND_TYPE_UDA151 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA151 = "";
    public static final String QUERY_COND_NAME_UDA152 = "uda152";
    public static final int QUERY_COND_TYPE_UDA152 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA152 = "";
    public static final String QUERY_COND_NAME_UDA153 = "uda153";
    public static final int QUERY_COND_TYPE_UDA153 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA153 = "";
    public static final String QUERY_COND_NAME_UDA154 = "uda154";
    public static final int QUERY_COND_TYPE_UDA154 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA154 = "";
    public static final String QUERY_COND_NAME_UDA155 = "uda155";
    public static final int QUERY_COND_TYPE_UDA155 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA155 = "";
    public static final String QUERY_COND_NAME_UDA156 = "uda156";
    public static final int QUERY_COND_TYPE_UDA156 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA156 = "";
    public static final String QUERY_COND_NAME_UDA157 = "uda157";
    public static final int QUERY_COND_TYPE_UDA157 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA157 = "";
    public static final String QUERY_COND_NAME_UDA158 = "uda158";
    public static final int QUERY_COND_TYPE_UDA158 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA158 = "";
    public static final String QUERY_COND_NAME_UDA159 = "uda159";
    public static final int QUERY_COND_TYPE_UDA159 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA159 = "";
    public static final String QUERY_COND_NAME_UDA160 = "uda160";
    public static final int QUERY_COND_TYPE_UDA160 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA160 = "";
    public static final String QUERY_COND_NAME_UDA161 = "uda161";
    public static final int QUERY_COND_TYPE_UDA161 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA161 = "";
    public static final String QUERY_COND_NAME_UDA162 = "uda162";
    public static final int QUERY_COND_TYPE_UDA162 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA162 = "";
    public static final String QUERY_COND_NAME_UDA163 = "uda163";
    public static final int QUERY_COND_TYPE_UDA163 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA163 = "";
    public static final String QUERY_COND_NAME_UDA164 = "uda164";
    public static final int QUERY_COND_TYPE_UDA164 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA164 = "";
    public static final String QUERY_COND_NAME_UDA165 = "uda165";
    public static final int QUERY_COND_TYPE_UDA165 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA165 = "";
    public static final String QUERY_COND_NAME_UDA166 = "uda166";
    public static final int QUERY_COND_TYPE_UDA166 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA166 = "";
    public static final String QUERY_COND_NAME_UDA167 = "uda167";
    public static final int QUERY_COND_TYPE_UDA167 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA167 = "";
    public static final String QUERY_COND_NAME_UDA168 = "uda168";
    public static final int QUERY_COND_TYPE_UDA168 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA168 = "";
    public static final String QUERY_COND_NAME_UDA169 = "uda169";
    public static final int QUERY_COND_TYPE_UDA169 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA169 = "";
    public static final String QUERY_COND_NAME_UDA170 = "uda170";
    public static final int QUERY_COND_TYPE_UDA170 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA170 = "";
    public static final String QUERY_COND_NAME_UDA171 = "uda171";
    public static final int QUERY_COND_TYPE_UDA171 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA171 = "";
    public static final String QUERY_COND_NAME_UDA172 = "uda172";
    public static final int QUERY_COND_TYPE_UDA172 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA172 = "";
    public static final String QUERY_COND_NAME_UDA173 = "uda173";
    public static final int QUERY_COND_TYPE_UDA173 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA173 = "";
    public static final String QUERY_COND_NAME_UDA174 = "uda174";
    public static final int QUERY_COND_TYPE_UDA174 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA174 = "";
    public static final String QUERY_COND_NAME_UDA175 = "uda175";
    public static final int QUERY_COND_TYPE_UDA175 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA175 = "";
    public static final String QUERY_COND_NAME_UDA176 = "uda176";
    public static final int QUERY_COND_TYPE_UDA176 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA176 = "";
    public static final String QUERY_COND_NAME_UDA177 = "uda177";
    public static final int QUERY_COND_TYPE_UDA177 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA177 = "";
    public static final String QUERY_COND_NAME_UDA178 = "uda178";
    public static final int QUERY_COND_TYPE_UDA178 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA178 = "";
    public static final String QUERY_COND_NAME_UDA179 = "uda179";
    public static final int QUERY_COND_TYPE_UDA179 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA179 = "";
    public static final String QUERY_COND_NAME_UDA180 = "uda180";
    public static final int QUERY_COND_TYPE_UDA180 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA180 = "";
    public static final String QUERY_COND_NAME_UDA181 = "uda181";
    public static final int QUERY_COND_TYPE_UDA181 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA181 = "";
    public static final String QUERY_COND_NAME_UDA182 = "uda182";
    public static final int QUERY_COND_TYPE_UDA182 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA182 = "";
    public static final String QUERY_COND_NAME_UDA183 = "uda183";
    public static final int QUERY_COND_TYPE_UDA183 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA183 = "";
    public static final String QUERY_COND_NAME_UDA184 = "uda184";
    public static final int QUERY_COND_TYPE_UDA184 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA184 = "";
    public static final String QUERY_COND_NAME_UDA185 = "uda185";
    public static final int QUERY_COND_TYPE_UDA185 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA185 = "";
    public static final String QUERY_COND_NAME_UDA186 = "uda186";
    public static final int QUERY_COND_TYPE_UDA186 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA186 = "";
    public static final String QUERY_COND_NAME_UDA187 = "uda187";
    public static final int QUERY_COND_TYPE_UDA187 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA187 = "";
    public static final String QUERY_COND_NAME_UDA188 = "uda188";
    public static final int QUERY_COND_TYPE_UDA188 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA188 = "";
    public static final String QUERY_COND_NAME_UDA189 = "uda189";
    public static final int QUERY_COND_TYPE_UDA189 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA189 = "";
    public static final String QUERY_COND_NAME_UDA190 = "uda190";
    public static final int QUERY_COND_TYPE_UDA190 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA190 = "";
    public static final String QUERY_COND_NAME_UDA191 = "uda191";
    public static final int QUERY_COND_TYPE_UDA191 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA191 = "";
    public static final String QUERY_COND_NAME_UDA192 = "uda192";
    public static final int QUERY_COND_TYPE_UDA192 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA192 = "";
    public static final String QUERY_COND_NAME_UDA193 = "uda193";
    public static final int QUERY_COND_TYPE_UDA193 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA193 = "";
    public static final String QUERY_COND_NAME_UDA194 = "uda194";
    public static final int QUERY_COND_TYPE_UDA194 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA194 = "";
    public static final String QUERY_COND_NAME_UDA195 = "uda195";
    public static final int QUERY_COND_TYPE_UDA195 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA195 = "";
    public static final String QUERY_COND_NAME_UDA196 = "uda196";
    public static final int QUERY_COND_TYPE_UDA196 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA196 = "";
    public static final String QUERY_COND_NAME_UDA197 = "uda197";
    public static final int QUERY_COND_TYPE_UDA197 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA197 = "";
    public static final String QUERY_COND_NAME_UDA198 = "uda198";
    public static final int QUERY_COND_TYPE_UDA198 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA198 = "";
    public static final String QUERY_COND_NAME_UDA199 = "uda199";
    public static final int QUERY_COND_TYPE_UDA199 = 2;
    public static final String QUERY_COND_DEF_VAL_UDA199 = "";
    /**
     * issue_summary is read as a single text value and passed to genExtraWhere4IssueSummary in the
     * project, worksheet and meeting filters alike.
     */
    public static final String QUERY_COND_NAME_IssueSummary = "issue_summary";
    public static final int QUERY_COND_TYPE_IssueSummary = 2;
    public static final String QUERY_COND_DEF_VAL_IssueSummary = "";
    /**
     * issue_state is read as a list of integers and is combined with the text of issue_state_extra
     * in one genExtraWhere4IssueState call, so the two conditions always act together.
     */
    public static final String QUERY_COND_NAME_IssueState = "issue_state";
    public static final int QUERY_COND_TYPE_IssueState = 1;
    public static final String QUERY_COND_DEF_VAL_IssueState = "";
    public static final String QUERY_COND_NAME_IssueStateExtra = "issue_state_extra";
    public static final int QUERY_COND_TYPE_IssueStateExtra = 2;
    public static final String QUERY_COND_DEF_VAL_IssueStateExtra = "";
    public static final String QUERY_COND_NAME_IssuePriority = "issue_priority";
    public static final int QUERY_COND_TYPE_IssuePriority = 1;
    public static final String QUERY_COND_DEF_VAL_IssuePriority = "";
    /**
     * Defaults to "N". issue_source_nonProj, issue_source_proj and proj_key feed
     * genExtraWhere4IssueSource, which only getQueryExtraWhere calls, so the worksheet and meeting
     * filters ignore these three conditions.
     */
    public static final String QUERY_COND_NAME_IssueSourceNonProj = "issue_source_nonProj";
    public static final int QUERY_COND_TYPE_IssueSourceNonProj = 2;
    public static final String QUERY_COND_DEF_VAL_IssueSourceNonProj = "N";
    public static final String QUERY_COND_NAME_IssueSourceProj = "issue_source_proj";
    public static final int QUERY_COND_TYPE_IssueSourceProj = 2;
    public static final String QUERY_COND_DEF_VAL_IssueSourceProj = "";
    /**
     * parent_state_search goes to genExtraWhere4TaskParentStateSearch for the project and meeting
     * filters and to genExtraWhere4WSParentStateSearch for the worksheet filter. The same text is
     * therefore interpreted by two different builders.
     */
    public static final String QUERY_COND_NAME_ParentStateSearch = "parent_state_search";
    public static final int QUERY_COND_TYPE_ParentStateSearch = 2;
    public static final String QUERY_COND_DEF_VAL_ParentStateSearch = "";
    /**
     * Only "Y", in any letter case after trimming, turns on the worksheet source. With
     * worksheet_key values the filter keeps those root objects; without them it uses every
     * worksheet object key of the company.
     */
    public static final String QUERY_COND_NAME_IssueSourceWorksheets = "issue_source_worksheet";
    public static final int QUERY_COND_TYPE_IssueSourceWorksheets = 2;
    public static final String QUERY_COND_DEF_VAL_IssueSourceWorksheets = "";
    public static final String QUERY_COND_NAME_WorksheetsKey = "worksheet_key";
    public static final int QUERY_COND_TYPE_WorksheetsKey = 1;
    public static final String QUERY_COND_DEF_VAL_WorksheetsKey = "";
    /**
     * Works like the worksheet pair. "Y" on issue_source_meeting together with meeting_key values
     * limits meeting to-do issues to those meeting instances. "Y" alone uses the instances loaded
     * for the current user.
     */
    public static final String QUERY_COND_NAME_IssueSourceMeetings = "issue_source_meeting";
    public static final int QUERY_COND_TYPE_IssueSourceMeetings = 2;
    public static final String QUERY_COND_DEF_VAL_IssueSourceMeetings = "";
    public static final String QUERY_COND_NAME_MeetingsKey = "meeting_key";
    public static final int QUERY_COND_TYPE_MeetingsKey = 1;
    public static final String QUERY_COND_DEF_VAL_MeetingsKey = "";
    /**
     * Defaults to "N" and is passed as text to genExtraWhere4IsArchivedFlag in all three filter
     * builders.
     */
    public static final String QUERY_COND_NAME_IsArchivedFlag = "isArchivedFlag";
    public static final int QUERY_COND_TYPE_IsArchivedFlag = 2;
    public static final String QUERY_COND_DEF_VAL_IsArchivedFlag = "N";
    public static final String QUERY_COND_NAME_ProjKey = "proj_key";
    public static final int QUERY_COND_TYPE_ProjKey = 1;
    public static final String QUERY_COND_DEF_VAL_ProjKey = "";
    /**
     * Each date filter uses three conditions. _0 and _1 are dates read with getQueryCondDateVal.
     * _2 is an integer day count that getQueryDurationAndOlder turns into the date that many days
     * before today.
     */
    public static final String QUERY_COND_NAME_IssueCreatedAt0 = "issue_created_at_0";
    public static final int QUERY_COND_TYPE_IssueCreatedAt0 = 3;
    public static final String QUERY_COND_DEF_VAL_IssueCreatedAt0 = "";
    public static final String QUERY_COND_NAME_IssueCreatedAt1 = "issue_created_at_1";
    public static final int QUERY_COND_TYPE_IssueCreatedAt1 = 3;
    public static final String QUERY_COND_DEF_VAL_IssueCreatedAt1 = "";
    public static final String QUERY_COND_NAME_IssueCreatedAt2 = "issue_created_at_2";
    public static final int QUERY_COND_TYPE_IssueCreatedAt2 = 1;
    public static final String QUERY_COND_DEF_VAL_IssueCreatedAt2 = "";
    public static final String QUERY_COND_NAME_IssuePlanStart0 = "issue_plan_start_0";
    public static final int QUERY_COND_TYPE_IssuePlanStart0 = 3;
    public static final String QUERY_COND_DEF_VAL_IssuePlanStart0 = "";
    public static final String QUERY_COND_NAME_IssuePlanStart1 = "issue_plan_start_1";
    public static final int QUERY_COND_TYPE_IssuePlanStart1 = 3;
    public static final String QUERY_COND_DEF_VAL_IssuePlanStart1 = "";
    public static final String QUERY_COND_NAME_IssuePlanStart2 = "issue_plan_start_2";
    public static final int QUERY_COND_TYPE_IssuePlanStart2 = 1;
    public static final String QUERY_COND_DEF_VAL_IssuePlanStart2 = "";
    public static final String QUERY_COND_NAME_IssuePlanFinish0 = "issue_plan_finish_0";
    public static final int QUERY_COND_TYPE_IssuePlanFinish0 = 3;
    public static final String QUERY_COND_DEF_VAL_IssuePlanFinish0 = "";
    public static final String QUERY_COND_NAME_IssuePlanFinish1 = "issue_plan_finish_1";
    public static final int QUERY_COND_TYPE_IssuePlanFinish1 = 3;
    public static final String QUERY_COND_DEF_VAL_IssuePlanFinish1 = "";
    public static final String QUERY_COND_NAME_IssuePlanFinish2 = "issue_plan_finish_2";
    public static final int QUERY_COND_TYPE_IssuePlanFinish2 = 1;
    public static final String QUERY_COND_DEF_VAL_IssuePlanFinish2 = "";
    /**
     * Plan finish has a fourth condition. getQueryDurationAndOlderAndExpiry adds its integer day
     * count to today, so it yields a date in the future, while _2 yields one in the past.
     */
    public static final String QUERY_COND_NAME_IssuePlanFinish3 = "issue_plan_finish_3";
    public static final int QUERY_COND_TYPE_IssuePlanFinish3 = 1;
    public static final String QUERY_COND_DEF_VAL_IssuePlanFinish3 = "";
    public static final String QUERY_COND_NAME_IssueActualFinish0 = "issue_actual_finish_0";
    public static final int QUERY_COND_TYPE_IssueActualFinish0 = 3;
    public static final String QUERY_COND_DEF_VAL_IssueActualFinish0 = "";
    public static final String QUERY_COND_NAME_IssueActualFinish1 = "issue_actual_finish_1";
    public static final int QUERY_COND_TYPE_IssueActualFinish1 = 3;
    public static final String QUERY_COND_DEF_VAL_IssueActualFinish1 = "";
    public static final String QUERY_COND_NAME_IssueActualFinish2 = "issue_actual_finish_2";
    public static final int QUERY_COND_TYPE_IssueActualFinish2 = 1;
    public static final String QUERY_COND_DEF_VAL_IssueActualFinish2 = "";
    public static final String QUERY_COND_NAME_IssueLastModifiedAt0 = "issue_last_modified_at_0";
    public static final int QUERY_COND_TYPE_IssueLastModifiedAt0 = 3;
    public static final String QUERY_COND_DEF_VAL_IssueLastModifiedAt0 = "";
    public static final String QUERY_COND_NAME_IssueLastModifiedAt1 = "issue_last_modified_at_1";
    public static final int QUERY_COND_TYPE_IssueLastModifiedAt1 = 3;
    public static final String QUERY_COND_DEF_VAL_IssueLastModifiedAt1 = "";
    public static final String QUERY_COND_NAME_IssueLastModifiedAt2 = "issue_last_modified_at_2";
    public static final int QUERY_COND_TYPE_IssueLastModifiedAt2 = 1;
    public static final String QUERY_COND_DEF_VAL_IssueLastModifiedAt2 = "";
    /**
     * Also used by the nested IssueDataItemComparator through the outer class name, to log
     * references it cannot parse.
     */
    private static final Logger _cat = LoggerFactory.getLogger(com.fenmetia.tm.data.MarsReportHandler4CustomizeReport.class);
    /**
     * Static and overwritten by every constructor that takes a company. It always holds the
     * company of the most recently built handler, not necessarily this one's.
     */
    private static Company _staticCompany = null;
    /**
     * The company whose issues are queried and whose URL, temp folder and UDA module are used. It
     * is only set by the protected constructor, so it must be present before query() or an export
     * runs.
     */
    private Company _company;
    /**
     * Its resource bundle labels the processed groups. Its key and meeting-admin flag select which
     * meeting instances the meeting to-do filter may use.
     */
    private User _user;
    /**
     * Raw issues from the last successful refreshQuery, in merge order. When the fetch throws
     * ServerException the list keeps its previous content. genIssueReportDataItems also rewrites
     * related issues and multi-layer values on these Issue objects.
     */
    private List<Issue> _issueResults;
    /**
     * Both constructors set this to true, and query() calls refreshQuery whenever it is true. In
     * the code shown, every query therefore fetches from the database again.
     */
    private boolean _doesNeverQuery;
    private MarsModule _marsModule;
    /**
     * The platform line separator. It ends most worksheet filter clauses and the IN-list clauses,
     * while the other clauses use "\n", so a fragment can contain both kinds of line break.
     */
    private final String newLine;
    private final List<String> _attrsOrder;
    /**
     * Maps each selected attribute key to the letters of its aggregate rows: "S" for a sum, "A"
     * for an average, "SA" for both, or "" for none. It is passed to every group and to
     * clearAttrValue.
     */
    private final Map<String, String> _showAttr2OperationMap;
    /**
     * Runs in parallel with _showAttrs: index i of _showAttrs holds the UDA definition for key i,
     * or null when none was found. The title loop and the colour lists read both lists by the same
     * index.
     */
    private final List<String> _showAttrsOrder;
    private final List<MarsUdaDef> _showAttrs;
    /**
     * Screen column titles. _columnXlsTitleList can hold one more entry wherever a 6033 title is
     * split into group name and parent for Excel.
     */
    private final List<String> _columnTitleList;
    private final List<String> _columnXlsTitleList;
    /**
     * Lists of maps with the keys "UdaRefNo" and "Order", parsed from tokens such as "6003-A". An
     * Order of "D", in any case, makes the comparator descending; any other value sorts ascending.
     */
    private final List<Map<String, String>> _sortCondition;
    private final List<Map<String, String>> _groupCondition;
    /**
     * The groups returned by the latest query. If building or grouping throws ServerException, the
     * previous groups are returned again.
     */
    private List<IssueReportDataItemGroup> _IssueReportResults;
    /**
     * Set to true as soon as a shown issue attribute has a sum or average rule. From then on a
     * blank title is put in front of both column title lists. No method in this class sets it back
     * to false.
     */
    private boolean _isDoOperation;
    /**
     * The company's resource bundle, used for the labels in the Excel header lines. It stays null
     * after the no-argument constructor.
     */
    private CtuResourceBundle _rb;
    /**
     * A single helper instance shared by all handlers and threads, used for multi-layer select
     * values in export, comparison and item preparation. makeGroupTitle and the title loop create
     * local helpers instead.
     */
    private static final UdaMultiLayerSelectHelper udaMultiLayerSelectHelper = new UdaMultiLayerSelectHelper();

    /**
     * Builds a handler with no master, company, user, module, resource bundle or report rules. It
     * only suits calls that touch none of these.
     */
    public MarsReportHandler4CustomizeReport() {
        super(null);
        this._company = null;
        this._user = null;
        this._issueResults = new ArrayList();
        this._doesNeverQuery = true;
        this._marsModule = null;
        this.newLine = System.getProperty("line.separator");
        this._attrsOrder = new ArrayList<>();
        this._showAttr2OperationMap = new HashMap<>();
        this._showAttrsOrder = new ArrayList<>();
        this._showAttrs = new ArrayList<>();
        this._columnTitleList = new ArrayList<>();
        this._columnXlsTitleList = new ArrayList<>();
        this._sortCondition = new ArrayList<>();
        this._groupCondition = new ArrayList<>();
        this._IssueReportResults = new ArrayList<>();
        this._isDoOperation = false;
    }

    /**
     * super(master) runs first, so getReportRule can read the master's report key, and the rules
     * are stored before company, user and module are assigned. company must not be null, because
     * its resource bundle is read on the last line.
     */
    protected MarsReportHandler4CustomizeReport(MarsReport master, Company company, User user, MarsModule marsModule) {
        super(master);
        this._company = null;
        this._user = null;
        this._issueResults = new ArrayList();
        this._doesNeverQuery = true;
        this._marsModule = null;
        this.newLine = System.getProperty("line.separator");
        this._attrsOrder = new ArrayList<>();
        this._showAttr2OperationMap = new HashMap<>();
        this._showAttrsOrder = new ArrayList<>();
        this._showAttrs = new ArrayList<>();
        this._columnTitleList = new ArrayList<>();
        this._columnXlsTitleList = new ArrayList<>();
        this._sortCondition = new ArrayList<>();
        this._groupCondition = new ArrayList<>();
        this._IssueReportResults = new ArrayList<>();
        this._isDoOperation = false;
        this._marsReportRuleList = getReportRule();
        this._company = company;
        // The static company is updated here as well.
        _staticCompany = company;
        this._user = user;
        this._marsModule = marsModule;
        this._rb = company.getResourceBundle();
    }

    /**
     * Accepts every form setting and never adds anything to the ValidationException.
     */
    public boolean validateFormSetting(ValidationException ve, FormSetting fs, String fsNameSuffix) {
        return true;
    }

    /**
     * Renders the report into a new HSSF workbook, which is the binary .xls format, and then
     * writes it to the stream. It returns false if rendering reports failure or if writing throws
     * IOException, which is logged. The stream is not closed here; the caller owns it. titleMap
     * must contain the keys the private overload reads.
     */
    public boolean exportToXls(Map titleMap, OutputStream destOutputStream) {
        Workbook wb = new HSSFWorkbook();
        boolean isSuccessful = exportToXls(titleMap, wb);
        if (!isSuccessful) {
            return false;
        }
        try {
            wb.write(destOutputStream);
            return true;
        } catch (IOException e) {
            _cat.warn("exportToXls():write to destOutputStream", e);
            return false;
        }
    }

    /**
     * Exports into a file named after a random UUID with ".xls", placed in the company's temp
     * directory, and returns its path. The export runs on the handler that report gives for
     * reportOwner, which need not be this instance, with titles built for user from queryFs. Any
     * exception, including a false export result, is logged and gives null.
     */
    public Path exportXlsToTmpFolder(Company company, User user, User reportOwner, MarsReport report, FormSetting<?> queryFs) {
        String uuid = UUID.randomUUID().toString();
        String tmpDir = companyIF.getTmpDir(company);
        Path tmpPath = Paths.get(tmpDir, new String[]{uuid + ".xls"});
        try {
            // try-with-resources closes the buffered stream before the path is returned, so the
            // file is complete when the caller reads it. A false result is turned into an
            // exception so that the same catch logs it.
            try (OutputStream tmpOutputStream = new BufferedOutputStream(new FileOutputStream(tmpPath.toString()))) {
                if (!report.getMarsReportHandler(company, reportOwner).exportToXls(marsIF.getCustomizeTitleMap(company, user, queryFs), tmpOutputStream))
                    throw new Exception("Unable to export Excel to tmp folder");
            }
        } catch (Exception e) {
            _cat.error("Fail to attach excel", e);
            return null;
        }
        return tmpPath;
    }

    /**
     * All three chart getters return null, so this report type offers no line, bar or pie chart.
     */
    public ResourceChart getMadeLineChart() {
        return null;
    }

    public ResourceChart getMadeBarChart() {
        return null;
    }

    public ResourceChart getMadePieChart() {
        return null;
    }

    /**
     * Returns the grouped report. The order of steps matters: conditions are parsed before items
     * are built, because genAttrsOrder reads _groupCondition and item building may sort by
     * _sortCondition, and doGrouping needs both conditions. multiTextShowInHtmlTypeFlag is only
     * passed on to each IssueReportDataItem; export passes false.
     */
    public synchronized List<IssueReportDataItemGroup> query(boolean multiTextShowInHtmlTypeFlag) {
        _cat.info("query start");
        long start = System.currentTimeMillis();
        if (this._doesNeverQuery)
            refreshQuery();
        long end = System.currentTimeMillis();
        _cat.info("query db took: {}", Long.valueOf(end - start));
        try {
            // Group and sort conditions are parsed again from the master on every call, so changes
            // made through setGrouping or setSorting take effect on the next query.
            genGroupCondition();
            genSortCondition();
            _cat.info("genIssueReportDataItems...");
            start = System.currentTimeMillis();
            List<IssueReportDataItem> orgIssueReportResults = genIssueReportDataItems(this._issueResults, multiTextShowInHtmlTypeFlag);
            end = System.currentTimeMillis();
            _cat.info("genIssueReportDataItems takes {} ms", Long.valueOf(end - start));
            this._IssueReportResults = doGrouping(orgIssueReportResults);
            // Each group is processed with the user's resource bundle before any merge, and a
            // merged group is processed again inside integrateToOneGroup.
            for (IssueReportDataItemGroup group : this._IssueReportResults)
                group.toProcessGroup(this._user.getResourceBundle());
            // Format "S1", in any case, merges all groups into a single list that keeps group
            // order. The merge runs only when at least one group exists, so an empty report stays
            // an empty list.
            if (this._master.getFormat().equalsIgnoreCase("S1") && this._IssueReportResults.size() > 0) {
                IssueReportDataItemGroup tmpGroup = integrateToOneGroup(this._IssueReportResults);
                this._IssueReportResults.clear();
                this._IssueReportResults.add(tmpGroup);
            }
        } catch (ServerException e) {
            _cat.error("MarsReportHandler4CustomizeReport.query().genIssueReportDataItems()", (Throwable)e);
        }
        return this._IssueReportResults;
    }

    /**
     * Fetches project and worksheet issues with both filter fragments. Meeting to-do issues are
     * added only when exactly one issue type is selected and it is the company's to-do type. The
     * lists are then merged by issue object key, and a ServerException leaves _issueResults
     * unchanged.
     */
    public synchronized void refreshQuery() {
        try {
            List<Issue> projAndWorkSheetsIssues = marsReportAux.findProjAndWorkSheetsIssues(this._company, this._user, getQueryExtraWhere(), getWorksheetsExtraWhere());
            List<Issue> meetingToDoIssues = Collections.emptyList();
            List<Integer> issueTypeList = getQueryCondIntVals("issue_type");
            int toDoIssueTypeKey = marsIF.getToDoIssueTypeKeyByCompanyKey(this._company.getCompanyKey());
            // Example: the selected types [12] with to-do key 12 run the meeting query. The
            // selected types [12, 15] add no meeting issues, even though 12 is the to-do type.
            if (issueTypeList.size() == 1 && toDoIssueTypeKey == ((Integer)issueTypeList.get(0)).intValue())
                meetingToDoIssues = marsReportAux.findMeetingToDoIssues(this._company, this._user, getQueryExtraWhereForMeetingToDoIssue(toDoIssueTypeKey));
            // The LinkedHashMap keeps first-seen order, and the merge function keeps the existing
            // entry, so project and worksheet issues win. Example: keys [5,7] and [7,9] give
            // [5,7,9], with issue 7 taken from the first list.
            Map<Integer, Issue> deduplicatedMap = (Map<Integer, Issue>)Stream.concat(projAndWorkSheetsIssues.stream(), meetingToDoIssues.stream())
                    .collect(Collectors.toMap(Issue::getIssueObjKey, issue -> issue, (existing, replacement) -> existing, LinkedHashMap::new));
            this._issueResults = new ArrayList<>(deduplicatedMap.values());
        } catch (ServerException e) {
            _cat.info("find NonArchivedIssue failed!!(MarsReportHandler4CustomizeReport)");
        }
    }

    /**
     * Merges several groups into one untitled group that has the same columns, operations and
     * titles. In each source group the first item is added unchanged. Every later item first goes
     * through clearAttrValue with the grouping condition, the operation map and the "S"/"A" codes.
     * Items keep their source order.
     */
    private IssueReportDataItemGroup integrateToOneGroup(List<IssueReportDataItemGroup> groupList) {
        // One entry per shown attribute: the definition's udaAttr8, or "" where the definition is
        // null. The list therefore lines up index by index with _showAttrsOrder.
        List showAttrColors = (List)this._showAttrs.stream().map(a -> (a != null) ? a.getUdaAttr8() : "").collect(Collectors.toList());
        IssueReportDataItemGroup tmpGroup = new IssueReportDataItemGroup(this._showAttrsOrder, showAttrColors, this._showAttr2OperationMap, "", this._columnTitleList, this._columnXlsTitleList);
        for (IssueReportDataItemGroup group : groupList) {
            int i = 0;
            for (IssueReportDataItem item : group.getItemList()) {
                if (i > 0)
                    item.clearAttrValue(this._groupCondition, this._showAttr2OperationMap, "S", "A");
                i++;
            }
            tmpGroup.addAllItemToGroup(group.getItemList());
        }
        tmpGroup.toProcessGroup(this._user.getResourceBundle());
        return tmpGroup;
    }

    /**
     * Loads the rules for the master's report key. Each rule's UdaRefNo and its showSum and
     * showAvg flags later decide the operation letters of the matching issue attribute.
     */
    private List<MarsReportRule> getReportRule() {
        return marsReportAux.loadMarsReportRules(this._master.getReportKey());
    }

    private String computeHttpsUrl(Company company) {
        String basHttps;
        Domain dom = domainIF.getDomainByDomainID(company.getDomainId());
        if (this._app.isHTTPSEnabled()) {
            basHttps = "https://" + this._app.getCommonServerName() + this._app.getHttpsPortPath();
        } else {
            basHttps = "http://" + this._app.getCommonServerName() + this._app.getHttpPortPath();
        }
        return basHttps + "/" + dom.getDomainID();
    }

    /**
     * Lays out the report on one sheet named after the report. Header lines start at row 4 in
     * column 0. Each group then gets a title row, a header row, its item rows, optional sum and
     * average rows, and a blank row. Field cells are placed by each field's Excel x, y, width and
     * height, offset from the table's first column and the item's first row. When it completes it
     * returns true.
     */
    private boolean exportToXls(Map titleMap, Workbook wb) {
        String httpsUrl = computeHttpsUrl(this._company);
        MarsReportHandler.XlsStyle style = newXlsStyle(wb);
        Sheet sheet = marsReportAux.getSheet(wb, this._master.getReportName());
        int startCol = 0;
        // Rows 0 to 3 stay empty above the header lines.
        int startRow = 4;
        int currentCol = 0;
        int currentRow = 0;
        int endCol = 0;
        // Export always runs the query again, with the HTML flag set to false.
        List<IssueReportDataItemGroup> groupList = query(false);
        currentCol = startCol;
        currentRow = startRow;
        // Each header line takes one row. Company name, report name, maker, date and issue type
        // fill rows 4 to 8. The related issue type line fills row 9 when titleMap has that key.
        marsReportAux.setValue(sheet, currentRow++, currentCol, (String)titleMap.get("company_name"), style.title);
        marsReportAux.setValue(sheet, currentRow++, currentCol, (String)titleMap.get("report_name"), style.title);
        marsReportAux.setValue(sheet, currentRow++, currentCol, this._rb.getString("wm.label.multi_proj_report_maker") + ":" + titleMap.get("user_name"), style.title);
        marsReportAux.setValue(sheet, currentRow++, currentCol, this._rb.getString("wm.label.multi_proj_report_date") + ":" + titleMap.get("nowDate"), style.title);
        marsReportAux.setValue(sheet, currentRow++, currentCol, this._rb.getString("wm.label.mars_issue_issue_type") + ":" + titleMap.get("issue_type_name"), style.title);
        if (titleMap.containsKey("related_issue_type_name"))
            marsReportAux.setValue(sheet, currentRow++, currentCol, this._rb.getString("wm.label.related_issue_types") + ":" + titleMap.get("related_issue_type_name"), style.title);
        // For an empty report the empty-report label goes one row below the last header line,
        // leaving a blank row in between.
        if (groupList.isEmpty() || groupList == null)
            marsReportAux.setValue(sheet, currentRow + 1, currentCol, "(" + this._rb.getString("wm.label.task_report_empty") + ")", style.title);
        currentCol = startCol;
        // Leaves one blank row before the first group title.
        currentRow++;
        int tableStartCol = currentCol;
        int tableStartRow = currentRow + 1;
        for (IssueReportDataItemGroup group : groupList) {
            currentCol = startCol;
            // The number of Excel columns in the group, which includes columns produced by
            // splitting multi-layer or group-name values.
            int columnNum = group.getColumnXlsNum();
            // Detail columns are counted from the first row of the first item; doGrouping never
            // builds an empty group. Fields whose attribute starts with "R" count as detail
            // columns. A type-17 UDA adds one more column for each depth level beyond the first.
            // Example: two R fields, one of them type 17 with three levels, give 2 + 2 = 4.
            int fieldNumTest = group.getItem(0).getRow(0).getTotalFieldNums();
            int columnDetailNum = 0;
            boolean haveDetail = false;
            boolean showIssueGroupName = group.hasIssueGroupName();
            boolean showRelatedGroupName = group.hasRelativeIssueGroupName();
            for (int i = 0; i < fieldNumTest; i++) {
                String attr = group.getItem(0).getRow(0).getField(i).getAttr();
                if (attr.startsWith("R")) {
                    columnDetailNum++;
                    haveDetail = true;
                    if (group.getItem(0).getUDADefByAttr(attr) != null && group.getItem(0).getUDADefByAttr(attr).getType() == 17) {
                        List depthList = udaMultiLayerSelectHelper.getDepthList(group.getItem(0).getUDADefByAttr(attr).getUdaAttr4());
                        columnDetailNum += depthList.size() - 1;
                    }
                }
            }
            // The group title is merged over the main columns only. Example: columnNum 8 and
            // columnDetailNum 3 give a title spanning columns 0 to 4. The post-increment in the
            // second argument moves currentRow to the header row once the call is made.
            marsReportAux.setValue(sheet, currentRow, currentRow++, currentCol, currentCol + columnNum - columnDetailNum - 1, group.getGroupTitle(), style.title);
            // The related issue type label goes on the title row, after the main columns. With the
            // numbers above it spans columns 5 to 8, or to 9 when related group names are shown.
            if (haveDetail)
                marsReportAux.setValue(sheet, currentRow - 1, currentRow - 1, currentCol + columnNum - columnDetailNum, currentCol + columnNum + (showRelatedGroupName ? 1 : 0), this._rb.getString("wm.label.related_issue_types") + ":" + titleMap.get("related_issue_type_name"), style.title);
            // Arguments are evaluated left to right, so both column arguments receive the same
            // value before currentCol advances. Each header title fills exactly one cell, in
            // columns 0 to columnNum-1.
            for (int columnIndex = 0; columnIndex < columnNum; columnIndex++)
                marsReportAux.setValue(sheet, currentRow, currentRow, currentCol, currentCol++, group.getColumnXlsTitle(columnIndex), style.styleForHeadPure);
            tableStartCol = startCol;
            // Item rows begin directly under the header, and the first item's y offsets are
            // counted from here.
            tableStartRow = currentRow + 1;
            currentRow = tableStartRow;
            int itemNum = group.getTotalItemNum();
            for (int itemIndex = 0; itemIndex < itemNum; itemIndex++) {
                // Called once per item, before any of its rows are written. All value cells below
                // use style.styleForPure.
                style.nextAlternateForVal();
                IssueReportDataItem item = group.getItem(itemIndex);
                int rowNum = item.getTotalRowNums();
                for (int rowIndex = 0; rowIndex < rowNum; rowIndex++) {
                    IssueReportDataItemRow row = item.getRow(rowIndex);
                    int fieldNum = row.getTotalFieldNums();
                    // When issue group names are shown, the group name and the parent take two
                    // columns. Rows whose field count equals columnDetailNum, the detail column
                    // count taken from the first row, are therefore shifted one column right.
                    // deltaX starts again from this value on each row.
                    int deltaX = (showIssueGroupName && fieldNum == columnDetailNum) ? 1 : 0;
                    for (int fieldIndex = 0; fieldIndex < fieldNum; fieldIndex++) {
                        IssueReportDataItemField field = row.getField(fieldIndex);
                        int contentNum = field.getTotalFieldContentNums();
                        int startX = field.getXForExcel() + deltaX;
                        int startY = field.getYForExcel();
                        // Widths and heights of 0 or less count as 1. Example: x 2, width 3 and
                        // height 0 give columns 2 to 4 on a single row, before the table offset is
                        // added.
                        int endX = startX + ((field.getWidthForExcel() > 0) ? (field.getWidthForExcel() - 1) : 0);
                        int endY = startY + ((field.getHeightForExcel() > 0) ? (field.getHeightForExcel() - 1) : 0);
                        // The cell text joins every content of the field with "\n" between them,
                        // with no trailing line break.
                        StringBuilder contentSbr = new StringBuilder();
                        boolean isHyperlink = false;
                        String urlForExcel = "";
                        // A UDA of type 9 becomes a link only when it carries an Excel hyperlink,
                        // which is used as is. Any other content with a hyperlink gets the
                        // httpsUrl + "/" prefix. If several contents link, the last URL wins while
                        // all the texts stay in the cell.
                        for (int contentIndex = 0; contentIndex < contentNum; contentIndex++) {
                            boolean hasLink = field.getFieldContent(contentIndex).hasHyperlink();
                            boolean hasUdaLink = false;
                            if (field.getFieldContent(contentIndex).getUdaDef() != null)
                                hasUdaLink = (field.getFieldContent(contentIndex).getUdaDef().getUdaType() == 9);
                            if (hasUdaLink) {
                                if (field.getFieldContent(contentIndex).hasHyperlinkeForExcel()) {
                                    isHyperlink = true;
                                    urlForExcel = field.getFieldContent(contentIndex).getHyperlinkForExcel();
                                }
                                contentSbr.append(field.getFieldContent(contentIndex).getContentForExcel());
                            } else if (hasLink) {
                                isHyperlink = true;
                                urlForExcel = httpsUrl + "/" + field.getFieldContent(contentIndex).getHyperlinkForExcel();
                                contentSbr.append(field.getFieldContent(contentIndex).getContentForExcel());
                            } else {
                                contentSbr.append(field.getFieldContent(contentIndex).getContentForExcel());
                            }
                            if (contentIndex + 1 < contentNum)
                                contentSbr.append("\n");
                        }
                        // A linked cell is written whole over the field's span. The multi-layer
                        // and group-name splitting below applies only to cells without a link.
                        if (isHyperlink) {
                            marsReportAux.setHyperlink(sheet, currentRow + startY, currentRow + endY, tableStartCol + startX, tableStartCol + endX, urlForExcel, contentSbr
                                    .toString(), style.styleForPure);
                        } else {
                            boolean isShowAsMultiLayerSelect = false;
                            boolean isIssueGroupParent = false;
                            boolean isRelativeGroupParent = false;
                            MarsUdaDef marsUdaDef = null;
                            // Attributes are a prefix letter followed by an integer, such as
                            // "I6033" or "R15". substring(1) drops the letter, so a virtual
                            // reference like "I-2" parses to -2.
                            if (field.getAttr().length() != 0) {
                                marsUdaDef = item.getUDADefByAttr(field.getAttr());
                                int refNo = Integer.parseInt(field.getAttr().substring(1));
                                if (marsUdaDef != null && marsUdaDef.getUdaType() == 17)
                                    isShowAsMultiLayerSelect = true;
                                // Reference 6033 marks the parent-stage column. An "I" attribute
                                // belongs to the issue and any other prefix to the related issue.
                                // Each side is split only when the group has names on that side.
                                if (refNo == 6033)
                                    if (field.getAttr().startsWith("I")) {
                                        isIssueGroupParent = true;
                                    } else {
                                        isRelativeGroupParent = true;
                                    }
                            }
                            // The stored text's last key is resolved into its chain of nodes. One
                            // cell is written per depth level, moving right each time, with "" for
                            // levels beyond the chain. Example: three depth levels and a two-node
                            // chain give node1, node2 and "". This matches the per-depth titles
                            // made in getShowAttrsOrderAndAttrsNameOrder.
                            if (isShowAsMultiLayerSelect) {
                                String selectedItemKey = udaMultiLayerSelectHelper.getLastKey(contentSbr.toString());
                                List chainMapList = udaMultiLayerSelectHelper.getChainNodeMapList(marsUdaDef.getUdaAttr4(), selectedItemKey);
                                List titleNames = udaMultiLayerSelectHelper.getDepthList(marsUdaDef.getUdaAttr4());
                                for (int i = 0; i < titleNames.size(); i++) {
                                    String multiLayerSelectValue = (i < chainMapList.size()) ? (String)((Map)chainMapList.get(i)).get("value") : "";
                                    marsReportAux.setValue(sheet, currentRow + startY, currentRow + endY, tableStartCol + startX, tableStartCol + endX, multiLayerSelectValue, style.styleForPure);
                                    startX++;
                                    endX++;
                                }
                            } else if ((isIssueGroupParent && showIssueGroupName) || (isRelativeGroupParent && showRelatedGroupName)) {
                                // group name and parent are joined by "-=-=-"; a lone value is the parent only
                                String[] groupParentStr = contentSbr.toString().split("-=-=-");
                                // Example: "Alpha-=-=-Design" gives group "Alpha" and parent
                                // "Design", while "Design" alone gives "" and "Design". The group
                                // name goes to the field's own columns and the parent one column
                                // further right.
                                if (groupParentStr.length == 1)
                                    groupParentStr = new String[] { "", groupParentStr[0] };
                                marsReportAux.setValue(sheet, currentRow + startY, currentRow + endY, tableStartCol + startX, tableStartCol + endX, groupParentStr[0], style.styleForPure);
                                marsReportAux.setValue(sheet, currentRow + startY, currentRow + endY, tableStartCol + startX + 1, tableStartCol + endX + 1, groupParentStr[1], style.styleForPure);
                                // Every later field of this row moves one column right to leave
                                // room for the extra cell.
                                deltaX++;
                            } else {
                                marsReportAux.setValue(sheet, currentRow + startY, currentRow + endY, tableStartCol + startX, tableStartCol + endX, contentSbr
                                        .toString(), style.styleForPure);
                            }
                        }
                        // Records the right edge of the field just written, including any
                        // multi-layer shift. After the last group it bounds the column-width call.
                        endCol = tableStartCol + endX;
                    }
                }
                // Moves past all rows of the item. Field y offsets are relative to the item's
                // first row, so the next item starts below them.
                currentRow += rowNum;
            }
            int tableStartColTmp = tableStartCol;
            // The sum row puts one cell per entry of getSumList, starting at the table's first
            // column, without merging. The average row after it works the same way.
            if (group.hasShowSum()) {
                List<String> sumList = group.getSumList();
                for (String sumStr : sumList)
                    marsReportAux.setValue(sheet, currentRow, currentRow, tableStartColTmp, tableStartColTmp++, sumStr, style.styleForPure);
                currentRow++;
            }
            tableStartColTmp = tableStartCol;
            if (group.hasShowAvg()) {
                List<String> avgList = group.getAvgList();
                for (String avgStr : avgList)
                    marsReportAux.setValue(sheet, currentRow, currentRow, tableStartColTmp, tableStartColTmp++, avgStr, style.styleForPure);
                currentRow++;
            }
            // Leaves a blank row between groups.
            currentRow++;
        }
        // The first column gets one width and the columns after it, up to endCol, another.
        // tableStartCol is always startCol here.
        marsReportAux.sizeColumnWidth(sheet, tableStartCol, tableStartCol, 5120);
        marsReportAux.sizeColumnWidth(sheet, tableStartCol + 1, endCol, 6400);
        return true;
    }

    /**
     * Splits the items into groups that share all grouping values. A TreeSet ordered by the
     * grouping comparator sorts them, and a new group starts whenever an item differs from the
     * first item of the current group. Each group is then sorted by _sortCondition. Example:
     * owners B, A, B grouped ascending give A:[x] and B:[y,z]. Empty input gives an empty list.
     */
    private LinkedList<IssueReportDataItemGroup> doGrouping(List<IssueReportDataItem> orgIssueReportResults) throws ServerException {
        LinkedList<IssueReportDataItemGroup> result = new LinkedList<>();
        TreeSet<IssueReportDataItem> ts = new TreeSet<>(new IssueDataItemComparator(this._groupCondition));
        // Items the HashSet treats as equal are reduced to one before sorting. The comparator then
        // ends on the issue object key, so the TreeSet only merges items that share that key and
        // every grouping value.
        HashSet<IssueReportDataItem> hs = new HashSet<>(orgIssueReportResults);
        ts.addAll(hs);
        IssueReportDataItem compareTarget = null;
        LinkedList tmpList = null;
        IssueReportDataItemGroup tempItemGroup = null;
        // Per-column values from udaAttr8, "" for a null definition, built once and shared by
        // every new group.
        List showAttrColors = (List)this._showAttrs.stream().map(a -> (a != null) ? a.getUdaAttr8() : "").collect(Collectors.toList());
        for (Iterator<IssueReportDataItem> ite = ts.iterator(); ite.hasNext(); ) {
            IssueReportDataItem tb = ite.next();
            // The first element, found by identity, sets the reference item for the first group.
            if (tb == ts.first())
                compareTarget = tb;
            // With no grouping condition equalItems is always true, so every item joins one group
            // whose title is "".
            if (!equalItems(compareTarget, tb, this._groupCondition) || tb == ts.first()) {
                if (tempItemGroup != null) {
                    result.add(tempItemGroup);
                    tempItemGroup = null;
                }
                String groupTitle = makeGroupTitle(this._groupCondition, tb);
                tempItemGroup = new IssueReportDataItemGroup(this._showAttrsOrder, showAttrColors, this._showAttr2OperationMap, groupTitle, this._columnTitleList, this._columnXlsTitleList);
                compareTarget = tb;
            }
            // For the last element the current group is added to the result before the item is put
            // into it. Both refer to the same object, so the item still appears in the result.
            if (tb == ts.last() && tempItemGroup != null)
                result.add(tempItemGroup);
            tempItemGroup.addItemToGroup(tb);
        }
        // Sorting happens inside each group only; the order of the groups comes from the grouping
        // comparator.
        for (IssueReportDataItemGroup group : result)
            group.doSort(this._sortCondition);
        return result;
    }

    /**
     * Builds "Name: value  " for each grouping attribute, each piece ending in two spaces, always
     * on the issue side ("I" prefix). A null condition list or an empty one gives "". Example with
     * two conditions: "Owner: u1  State: Open  ".
     */
    private String makeGroupTitle(List<Map<String, String>> groupCond, IssueReportDataItem item) throws ServerException {
        String title = "";
        if (groupCond == null)
            return title;
        UdaMultiLayerSelectHelper udaMultiLayerSelectHelper = new UdaMultiLayerSelectHelper();
        Iterator<Map<String, String>> ite = groupCond.iterator();
        while (ite.hasNext()) {
            Map stringStringMap = ite.next();
            String _sdaOrUdaRefNo = "I" + (String)stringStringMap.get("UdaRefNo");
            String attrName = getTitleByAttr(_sdaOrUdaRefNo, getQueryCondIntVal("issue_type"), getQueryCondIntVal("related_issue_type"), this._user, this._company);
            String attrValue = item.getUDAContentByAttr(_sdaOrUdaRefNo);
            MarsUdaDef marsUdaDef = item.getUDADefByAttr(_sdaOrUdaRefNo);
            // A type-17 value may be a comma-separated chain, of which only the last key is kept.
            // That key is expanded into node values joined by "-". Example: "3,7,12" keeps "12",
            // which might expand to "Top-Mid-Leaf".
            if (marsUdaDef != null && marsUdaDef.getUdaType() == 17) {
                String[] attrValueChain = attrValue.split(",");
                if (attrValueChain.length > 1) {
                    attrValue = attrValueChain[attrValueChain.length - 1];
                } else {
                    attrValue = attrValueChain[0];
                }
                List chainMapList = udaMultiLayerSelectHelper.getChainNodeMapList(marsUdaDef.getUdaAttr4(), attrValue);
                attrValue = "";
                for (Map chainMap : (List<Map>)chainMapList) {
                    if (attrValue.length() > 0)
                        attrValue = attrValue + "-";
                    attrValue = attrValue + (String)chainMap.get("value");
                }
            }
            title = title + attrName + ": " + attrValue + "  ";
        }
        return title;
    }

    /**
     * Compares only the grouping references and ignores Order, since equality does not depend on
     * direction. A null or empty condition list makes every pair equal.
     */
    private boolean equalItems(IssueReportDataItem tb1, IssueReportDataItem tb2, List<?> condition) {
        if (condition == null)
            return true;
        Iterator<?> ite = condition.iterator();
        while (ite.hasNext()) {
            Map<String, String> hs = (Map)ite.next();
            int _sdaOrUdaRefNo = Integer.parseInt(hs.get("UdaRefNo"));
            if (compareItem(tb1, tb2, _sdaOrUdaRefNo) != 0)
                return false;
        }
        return true;
    }

    /**
     * Splits a WBS location at its first space into a code and an index column: "1.2.3 Design"
     * gives "1.2.3" and "Design". Null or blank input returns an empty bean. A non-blank value
     * needs at least one space, otherwise indexOf gives -1 and substring throws.
     */
    private static ParentStageBean getParentStageData(String wbsStr) {
        ParentStageBean result = new ParentStageBean();
        if (wbsStr == null)
            wbsStr = "";
        if (wbsStr.trim().equals(""))
            return result;
        int cutIndex = wbsStr.indexOf(' ');
        String wbsCode = wbsStr.substring(0, cutIndex);
        String indexColumn = wbsStr.substring(cutIndex + 1);
        result.setWbsCode(wbsCode);
        result.setIndexColumn(indexColumn);
        return result;
    }

    /**
     * Null or blank input becomes "-1", so a missing WBS code sorts before any code that starts
     * with 0 or more.
     */
    private static String initVersionNumbersStr(String input) {
        if (input == null)
            input = "";
        if (input.trim().length() == 0)
            input = "-1";
        return input;
    }

    /**
     * Parses each part as a base-10 int into an array of length size. Later positions stay 0, so
     * "1.2" with size 3 gives [1,2,0]. size must be at least tempArray.length, and a part that is
     * not a number throws NumberFormatException.
     */
    private static int[] getInitNumArray(int size, String[] tempArray) {
        int[] result = new int[size];
        int len = result.length;
        for (int i = 0; i < len; i++)
            result[i] = 0;
        len = tempArray.length;
        for (int k = 0; k < len; k++) {
            String element = tempArray[k].trim();
            int num = Integer.parseInt(element, 10);
            result[k] = num;
        }
        return result;
    }

    /**
     * Compares WBS codes segment by segment as numbers, so "1.10" sorts after "1.9", where a text
     * comparison would put it first.
     */
    private static int compareWBSCode(String wbsCodeA, String wbsCodeB) {
        wbsCodeA = initVersionNumbersStr(wbsCodeA);
        wbsCodeB = initVersionNumbersStr(wbsCodeB);
        String[] o1TempArray = wbsCodeA.split("\\.");
        String[] o2TempArray = wbsCodeB.split("\\.");
        int maxLength = (o1TempArray.length > o2TempArray.length) ? o1TempArray.length : o2TempArray.length;
        int[] o1Array = getInitNumArray(maxLength, o1TempArray);
        int[] o2Array = getInitNumArray(maxLength, o2TempArray);
        for (int i = 0; i < maxLength; i++) {
            if (o1Array[i] < o2Array[i])
                return -1;
            if (o1Array[i] > o2Array[i])
                return 1;
        }
        // When all padded segments match, the shorter string comes first. Example: "1.2" and
        // "1.2.0" both give [1,2,0], and lengths 3 and 5 return -1.
        if (wbsCodeA.length() < wbsCodeB.length())
            return -1;
        if (wbsCodeA.length() > wbsCodeB.length())
            return 1;
        return 0;
    }

    /**
     * Dispatches on the reference number. Negative numbers are virtual UDAs compared by their
     * Double sort value with null first. 6000 to 6046 are system columns. Everything else is a UDA
     * compared by its content. Example: -2 is virtual, 6003 a system column, 15 a UDA.
     */
    private static int compareItem(IssueReportDataItem itemA, IssueReportDataItem itemB, int refNo) {
        int result = 0;
        if (refNo < 0) {
            Double v1 = itemA.getVirtualUdaSortValue(refNo);
            Double v2 = itemB.getVirtualUdaSortValue(refNo);
            if (v1 == null && v2 == null)
                return 0;
            if (v1 == null)
                return -1;
            if (v2 == null)
                return 1;
            return Double.compare(v1.doubleValue(), v2.doubleValue());
        }
        if (refNo >= 6000 && refNo <= 6046) {
            result = compareItemSystemColumnValue(itemA, itemB, refNo);
        } else {
            result = compareItemUdaValue(itemA, itemB, refNo);
        }
        return result;
    }

    /**
     * For text columns an item without an issue counts as "", a null value sorts before any
     * string, and strings compare with String.compareTo, which is case-sensitive. For date columns
     * a missing issue, then a missing date, comes first. Numbers in the range with no case here
     * fall to default and compare as equal.
     */
    private static int compareItemSystemColumnValue(IssueReportDataItem itemA, IssueReportDataItem itemB, int refNo) {
        int GT = 1;
        int LT = -1;
        int EQ = 0;
        int result = 0;
        String strValueA = "";
        String strValueB = "";
        switch (refNo) {
            case 6000:
                strValueA = (itemA.getIssue() != null) ? itemA.getIssue().getSummary() : "";
                strValueB = (itemB.getIssue() != null) ? itemB.getIssue().getSummary() : "";
                if (strValueA == null && strValueB == null) {
                    result = EQ;
                    break;
                }
                if (strValueA == null || strValueB == null) {
                    if (strValueA != null) {
                        result = GT;
                        break;
                    }
                    result = LT;
                    break;
                }
                result = strValueA.compareTo(strValueB);
                break;
            case 6002:
                strValueA = (itemA.getIssue() != null) ? itemA.getIssue().getIssueType() : "";
                strValueB = (itemB.getIssue() != null) ? itemB.getIssue().getIssueType() : "";
                if (strValueA == null && strValueB == null) {
                    result = EQ;
                    break;
                }
                if (strValueA == null || strValueB == null) {
                    if (strValueA != null) {
                        result = GT;
                        break;
                    }
                    result = LT;
                    break;
                }
                result = strValueA.compareTo(strValueB);
                break;
            case 6003:
                strValueA = (itemA.getIssue() != null) ? itemA.getIssue().getOwnerID() : "";
                strValueB = (itemB.getIssue() != null) ? itemB.getIssue().getOwnerID() : "";
                if (strValueA == null && strValueB == null) {
                    result = EQ;
                    break;
                }
                if (strValueA == null || strValueB == null) {
                    if (strValueA != null) {
                        result = GT;
                        break;
                    }
                    result = LT;
                    break;
                }
                result = strValueA.compareTo(strValueB);
                break;
            case 6004:
                strValueA = (itemA.getIssue() != null) ? itemA.getIssue().getManagerID() : "";
                strValueB = (itemB.getIssue() != null) ? itemB.getIssue().getManagerID() : "";
                if (strValueA == null && strValueB == null) {
                    result = EQ;
                    break;
                }
                if (strValueA == null || strValueB == null) {
                    if (strValueA != null) {
                        result = GT;
                        break;
                    }
                    result = LT;
                    break;
                }
                result = strValueA.compareTo(strValueB);
                break;
            // Priority is compared as the text of its value, so if priorities are multi-digit
            // numbers, "10" sorts before "9".
            case 6005:
                strValueA = (itemA.getIssue() != null) ? ("" + itemA.getIssue().getPriority()) : "";
                strValueB = (itemB.getIssue() != null) ? ("" + itemB.getIssue().getPriority()) : "";
                result = strValueA.compareTo(strValueB);
                break;
            // Both dates are copied into java.util.Date from their millisecond value and compared
            // as the text CtuUtil.formatDate gives, so two times with the same formatted text
            // compare equal. Cases 6010, 6011, 6012 and 6031 follow the same pattern.
            case 6006: {
                if (itemA.getIssue() == null && itemB.getIssue() == null)
                    return EQ;
                if (itemA.getIssue() == null)
                    return LT;
                if (itemB.getIssue() == null)
                    return GT;
                if (itemA.getIssue().getCreatedAt() == null && itemB.getIssue().getCreatedAt() == null)
                    return EQ;
                if (itemA.getIssue().getCreatedAt() == null)
                    return LT;
                if (itemB.getIssue().getCreatedAt() == null)
                    return GT;
                Date date2 = new Date(itemA.getIssue().getCreatedAt().getTime());
                Date date3 = new Date(itemB.getIssue().getCreatedAt().getTime());
                result = CtuUtil.formatDate(date2).compareTo(CtuUtil.formatDate(date3));
                break;
            }
            case 6007:
                strValueA = (itemA.getIssue() != null) ? itemA.getIssue().getCreatedByID() : "";
                strValueB = (itemB.getIssue() != null) ? itemB.getIssue().getCreatedByID() : "";
                if (strValueA == null && strValueB == null) {
                    result = EQ;
                    break;
                }
                if (strValueA == null || strValueB == null) {
                    if (strValueA != null) {
                        result = GT;
                        break;
                    }
                    result = LT;
                    break;
                }
                result = strValueA.compareTo(strValueB);
                break;
            case 6008:
                // The values come from the item's own getters, but an item without an issue still
                // counts as "".
                strValueA = (itemA.getIssue() != null) ? itemA.getIssueProjID() : "";
                strValueB = (itemB.getIssue() != null) ? itemB.getIssueProjID() : "";
                if (strValueA == null && strValueB == null) {
                    result = EQ;
                    break;
                }
                if (strValueA == null || strValueB == null) {
                    if (strValueA != null) {
                        result = GT;
                        break;
                    }
                    result = LT;
                    break;
                }
                result = strValueA.compareTo(strValueB);
                break;
            case 6009:
                strValueA = (itemA.getIssue() != null) ? itemA.getIssueProjState() : "";
                strValueB = (itemB.getIssue() != null) ? itemB.getIssueProjState() : "";
                if (strValueA == null && strValueB == null) {
                    result = EQ;
                    break;
                }
                if (strValueA == null || strValueB == null) {
                    if (strValueA != null) {
                        result = GT;
                        break;
                    }
                    result = LT;
                    break;
                }
                result = strValueA.compareTo(strValueB);
                break;
            case 6010: {
                if (itemA.getIssue() == null && itemB.getIssue() == null)
                    return EQ;
                if (itemA.getIssue() == null)
                    return LT;
                if (itemB.getIssue() == null)
                    return GT;
                if (itemA.getIssue().getPlanStart() == null && itemB.getIssue().getPlanStart() == null)
                    return EQ;
                if (itemA.getIssue().getPlanStart() == null)
                    return LT;
                if (itemB.getIssue().getPlanStart() == null)
                    return GT;
                Date date2 = new Date(itemA.getIssue().getPlanStart().getTime());
                Date date3 = new Date(itemB.getIssue().getPlanStart().getTime());
                result = CtuUtil.formatDate(date2).compareTo(CtuUtil.formatDate(date3));
                break;
            }
            case 6011: {
                if (itemA.getIssue() == null && itemB.getIssue() == null)
                    return EQ;
                if (itemA.getIssue() == null)
                    return LT;
                if (itemB.getIssue() == null)
                    return GT;
                if (itemA.getIssue().getPlanFinish() == null && itemB.getIssue().getPlanFinish() == null)
                    return EQ;
                if (itemA.getIssue().getPlanFinish() == null)
                    return LT;
                if (itemB.getIssue().getPlanFinish() == null)
                    return GT;
                Date date2 = new Date(itemA.getIssue().getPlanFinish().getTime());
                Date date3 = new Date(itemB.getIssue().getPlanFinish().getTime());
                result = CtuUtil.formatDate(date2).compareTo(CtuUtil.formatDate(date3));
                break;
            }
            case 6012: {
                if (itemA.getIssue() == null && itemB.getIssue() == null)
                    return EQ;
                if (itemA.getIssue() == null)
                    return LT;
                if (itemB.getIssue() == null)
                    return GT;
                if (itemA.getIssue().getActualFinish() == null && itemB.getIssue().getActualFinish() == null)
                    return EQ;
                if (itemA.getIssue().getActualFinish() == null)
                    return LT;
                if (itemB.getIssue().getActualFinish() == null)
                    return GT;
                Date date2 = new Date(itemA.getIssue().getActualFinish().getTime());
                Date date3 = new Date(itemB.getIssue().getActualFinish().getTime());
                result = CtuUtil.formatDate(date2).compareTo(CtuUtil.formatDate(date3));
                break;
            }
            case 6020:
                strValueA = (itemA.getIssue() != null) ? itemA.getIssueState() : "";
                strValueB = (itemB.getIssue() != null) ? itemB.getIssueState() : "";
                if (strValueA == null && strValueB == null) {
                    result = EQ;
                    break;
                }
                if (strValueA == null || strValueB == null) {
                    if (strValueA != null) {
                        result = GT;
                        break;
                    }
                    result = LT;
                    break;
                }
                result = strValueA.compareTo(strValueB);
                break;
            case 6022:
                strValueA = (itemA.getIssue() != null) ? itemA.getIssue().getOwnerOrgName() : "";
                strValueB = (itemB.getIssue() != null) ? itemB.getIssue().getOwnerOrgName() : "";
                if (strValueA == null && strValueB == null) {
                    result = EQ;
                    break;
                }
                if (strValueA == null || strValueB == null) {
                    if (strValueA != null) {
                        result = GT;
                        break;
                    }
                    result = LT;
                    break;
                }
                result = strValueA.compareTo(strValueB);
                break;
            case 6024:
                strValueA = (itemA.getIssue() != null) ? itemA.getIssueSource() : "";
                strValueB = (itemB.getIssue() != null) ? itemB.getIssueSource() : "";
                if (strValueA == null && strValueB == null) {
                    result = EQ;
                    break;
                }
                if (strValueA == null || strValueB == null) {
                    if (strValueA != null) {
                        result = GT;
                        break;
                    }
                    result = LT;
                    break;
                }
                result = strValueA.compareTo(strValueB);
                break;
            case 6031: {
                if (itemA.getIssue() == null && itemB.getIssue() == null)
                    return EQ;
                if (itemA.getIssue() == null)
                    return LT;
                if (itemB.getIssue() == null)
                    return GT;
                if (itemA.getIssue().getLastModifiedAt() == null && itemB.getIssue().getLastModifiedAt() == null)
                    return EQ;
                if (itemA.getIssue().getLastModifiedAt() == null)
                    return LT;
                if (itemB.getIssue().getLastModifiedAt() == null)
                    return GT;
                Date date2 = new Date(itemA.getIssue().getLastModifiedAt().getTime());
                Date date3 = new Date(itemB.getIssue().getLastModifiedAt().getTime());
                result = CtuUtil.formatDate(date2).compareTo(CtuUtil.formatDate(date3));
                break;
            }
            // Orders first by the index column, the text after the first space of the WBS
            // location, and then by the numeric WBS code. Example: "2.1 Build" and "1.5 Build" tie
            // on "Build", and then 1.5 comes first.
            case 6032: {
                Issue issueA = itemA.getIssue();
                Issue issueB = itemB.getIssue();
                if (issueA == null && issueB == null)
                    return EQ;
                if (issueA == null)
                    return LT;
                if (issueB == null)
                    return GT;
                String wbsStrA = issueA.getWBSLocation();
                String wbsStrB = issueB.getWBSLocation();
                if (wbsStrA == null && wbsStrB == null)
                    return EQ;
                if (wbsStrA == null)
                    return LT;
                if (wbsStrB == null)
                    return GT;
                ParentStageBean parentA = getParentStageData(wbsStrA);
                String wbsCodeA = parentA.getWbsCode();
                String keyIndexA = parentA.getIndexColumn();
                ParentStageBean parentB = getParentStageData(wbsStrB);
                String wbsCodeB = parentB.getWbsCode();
                String keyIndexB = parentB.getIndexColumn();
                result = keyIndexA.compareTo(keyIndexB);
                if (result == 0)
                    result = compareWBSCode(wbsCodeA, wbsCodeB);
                break;
            }
            // Both items must carry an issue, because their WBS locations are read directly. If
            // exactly one group name is empty, that item comes first and the method returns at
            // once. Otherwise group names compare as text, and ties fall back to the index column
            // text.
            case 6033: {
                Issue issue1 = itemA.getIssue();
                Issue issue2 = itemB.getIssue();
                String wbsStr1 = issue1.getWBSLocation();
                String wbsStr2 = issue2.getWBSLocation();
                ParentStageBean parent1 = getParentStageData(wbsStr1);
                // The group name is resolved against each issue's own company.
                parent1.setGroupName(issue1.getCompanyKey(), issue1);
                ParentStageBean parent2 = getParentStageData(wbsStr2);
                parent2.setGroupName(issue2.getCompanyKey(), issue2);
                String groupName1 = parent1.getGroupName();
                String groupName2 = parent2.getGroupName();
                if (groupName1.isEmpty() && groupName2.isEmpty()) {
                    result = EQ;
                } else if (groupName1.isEmpty() || groupName2.isEmpty()) {
                    return groupName1.isEmpty() ? LT : GT;
                } else {
                    result = parent1.getGroupName().compareTo(parent2.getGroupName());
                }
                if (result == 0) {
                    result = parent1.getIndexColumn().compareTo(parent2.getIndexColumn());
                    break;
                }
                break;
            }
            // Compares the item's process executive text with the same null and missing-issue
            // rules as the other text columns.
            case 6046:
                strValueA = (itemA.getIssue() != null) ? itemA.getIssueProcessExecutive() : "";
                strValueB = (itemB.getIssue() != null) ? itemB.getIssueProcessExecutive() : "";
                if (strValueA == null && strValueB == null) {
                    result = EQ;
                    break;
                }
                if (strValueA == null || strValueB == null) {
                    if (strValueA != null) {
                        result = GT;
                        break;
                    }
                    result = LT;
                    break;
                }
                result = strValueA.compareTo(strValueB);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Compares the UDA content of attribute "I" + udaRefNo, treating null as "". Types 8 and 19
     * are compared as numbers when both sides parse. Example: "1,200" and "950" become 1200 and
     * 950, so A is greater, whereas the text order would put "1,200" first.
     */
    private static int compareItemUdaValue(IssueReportDataItem itemA, IssueReportDataItem itemB, int udaRefNo) {
        String attribute = "I" + udaRefNo;
        String comma = ",";
        String empty = "";
        String udaValueOfItemA = itemA.getUDAContentByAttr(attribute);
        if (udaValueOfItemA == null)
            udaValueOfItemA = empty;
        BigDecimal numericalValueOfA = null;
        // The type is looked up only for items with exactly one row, through row 0's field for
        // this attribute, so that field and its definition must exist. Items with more rows get -1
        // and always compare as text.
        int udaTypeA = (itemA.getTotalRowNums() != 1) ? -1 : itemA.getUDADefByAttr(itemA.getRow(0).getDataItemFieldByAttr(attribute).getAttr()).getUdaType();
        if (udaTypeA == 8 || udaTypeA == 19)
            try {
                // Commas are stripped before parsing. If parsing still fails the value stays null,
                // but the stripped text is what the text fallback compares.
                if (udaValueOfItemA.contains(comma))
                    udaValueOfItemA = udaValueOfItemA.replace(comma, empty);
                numericalValueOfA = new BigDecimal(udaValueOfItemA);
            } catch (Exception exception) {}
        String udaValueOfItemB = itemB.getUDAContentByAttr(attribute);
        if (udaValueOfItemB == null)
            udaValueOfItemB = empty;
        BigDecimal numericalValueOfB = null;
        int udaTypeB = (itemB.getTotalRowNums() != 1) ? -1 : itemB.getUDADefByAttr(itemB.getRow(0).getDataItemFieldByAttr(attribute).getAttr()).getUdaType();
        if (udaTypeB == 8 || udaTypeB == 19)
            try {
                if (udaValueOfItemB.contains(comma))
                    udaValueOfItemB = udaValueOfItemB.replace(comma, empty);
                numericalValueOfB = new BigDecimal(udaValueOfItemB);
            } catch (Exception exception) {}
        return (numericalValueOfA != null && numericalValueOfB != null) ? numericalValueOfA.compareTo(numericalValueOfB) : udaValueOfItemA.compareTo(udaValueOfItemB);
    }

    /**
     * Rebuilds _groupCondition from the master's comma-separated grouping string. Each token is
     * split at its last "-", so a negative reference keeps its sign: "-3-A" gives UdaRefNo "-3"
     * and Order "A". Tokens with no dash, or a dash only at the start or end, are dropped
     * silently. Blank tokens, such as the one after setGrouping's trailing comma, are skipped.
     */
    private void genGroupCondition() {
        this._groupCondition.clear();
        for (String str : CtuUtil.makeTokens(this._master.getGroupingAttrs(), ",")) {
            if (str.trim().length() > 0) {
                // Only the emptiness check trims the token. The split uses the untrimmed text, so
                // any spaces stay in the reference part.
                int idx = str.lastIndexOf('-');
                if (idx > 0 && idx != str.length() - 1) {
                    String udaRefNo = str.substring(0, idx);
                    String order = str.substring(idx + 1);
                    Map<String, String> groupMap = new HashMap<>();
                    groupMap.put("UdaRefNo", udaRefNo);
                    groupMap.put("Order", order);
                    this._groupCondition.add(groupMap);
                }
            }
        }
    }

    /**
     * Uses the same "reference-order" rule as genGroupCondition, but each token is trimmed first.
     * A token without a usable dash is logged at warn level and skipped.
     */
    private void genSortCondition() {
        this._sortCondition.clear();
        for (String str : CtuUtil.makeTokens(this._master.getSortingAttrs(), ",")) {
            if (str == null)
                continue;
            str = str.trim();
            if (str.length() == 0)
                continue;
            int lastDash = str.lastIndexOf('-');
            if (lastDash > 0 && lastDash != str.length() - 1) {
                String refNoStr = str.substring(0, lastDash);
                String orderStr = str.substring(lastDash + 1);
                Map<String, String> groupMap = new HashMap<>();
                groupMap.put("UdaRefNo", refNoStr);
                groupMap.put("Order", orderStr);
                this._sortCondition.add(groupMap);
                continue;
            }
            _cat.warn("[M00][SORT] invalid sorting token: {}", str);
        }
    }

    /**
     * Turns each fetched issue into an IssueReportDataItem after loading shared data in bulk:
     * worksheet object keys, UDA definitions for the issue and related types, one ProjectBase per
     * distinct root object, and attachments in three batched calls. It also rebuilds both column
     * title lists.
     */
    private List<IssueReportDataItem> genIssueReportDataItems(List<Issue> issueList, boolean multiTextShowInHtmlTypeFlag) throws ServerException {
        List<IssueReportDataItem> orgIssueReportResults;
        // The first call, with null results, rebuilds the show lists and returns the screen
        // titles; here a 6033 column always keeps a single title.
        List<String> showAttrsNameOrder = getShowAttrsOrderAndAttrsNameOrder(null);
        orgIssueReportResults = new LinkedList<>();
        this._columnTitleList.clear();
        this._columnXlsTitleList.clear();
        Map<Integer, ProjectBase> projectData = new HashMap<>();
        Set<Integer> issueObjKeys = new HashSet<>();
        Set<Integer> actionObjKeys = new HashSet<>();
        Set<Integer> relatedIssueObjKeys = new HashSet<>();
        _cat.info("loading worksheet objkeys...");
        Set<Integer> worksheetObjKeys = new HashSet<>(workSheetIF.findWorksheetsObjKeyList(this._company));
        int issueTypeKey = getQueryCondIntVal("issue_type");
        List<MarsUdaDef> udaDefList = marsIF.getMarsModule(this._company).getMarsUda().getAllUdaOrder(issueTypeKey);
        // Virtual table-total UDAs have negative reference numbers. They are appended only when
        // the loaded list has none, so definitions that already include them are not added twice.
        boolean alreadyHasVirtual = udaDefList.stream().anyMatch(u -> (u.getRefNo() < 0));
        if (!alreadyHasVirtual) {
            List<MarsUdaDef> detailUdas = marsIF.getMarsModule(this._company).getMarsUda().getDetailUdaOrder(issueTypeKey);
            List<MarsUdaDef> virtualTotals = MarsReportUdaBuilder.buildVirtualTableTotalUdas(detailUdas);
            udaDefList.addAll(virtualTotals);
        }
        List<MarsUdaDef> relatedIssueUdaDefList = marsIF.getMarsModule(this._company).getMarsUda().getAllUdaOrder(getQueryCondIntVal("related_issue_type"));
        udaDefList.forEach(u -> _cat.info("uda: {}", u.getUdaName()));
        _cat.info("related issue uda count: {}", Integer.valueOf(relatedIssueUdaDefList.size()));
        relatedIssueUdaDefList.forEach(u -> _cat.info("related issue uda: {}", u.getUdaName()));
        _cat.info("loading meta data...");
        List<Integer> objKeysOfIssueList = (List<Integer>)issueList.stream().map(Issue::getIssueObjKey).collect(Collectors.toList());
        List<Integer> issueObjKeysWithMultiLayerUda = marsReportAux.findIssueObjKeysWithMultiLayerUda(this._company.getCompanyKey());
        List<Integer> issueObjKeysForCheckMultiLayerUda = new ArrayList<>(objKeysOfIssueList);
        // retainAll leaves only issues that are in this list and are also among the company's
        // issues with multi-layer UDAs; only these get their values rewritten below.
        issueObjKeysForCheckMultiLayerUda.retainAll(issueObjKeysWithMultiLayerUda);
        for (Issue issue : issueList) {
            // Root key 0 skips the project lookup. A failed lookup is swallowed and the root stays
            // missing from projectData, so a later issue with the same root tries again.
            if (issue.getRootObjKey() != 0 && !projectData.containsKey(issue.getRootObjKey()))
                try {
                    ProjectBase projectBase = marsReportAux.projectIF.getProjectBase(issue.getCompanyKey(), issue.getRootObjKey());
                    projectData.put(issue.getRootObjKey(), projectBase);
                    _cat.info("query project: {}", Integer.valueOf(issue.getRootObjKey()));
                } catch (Exception exception) {}
            issueObjKeys.add(Integer.valueOf(issue.getIssueObjKey()));
            if (issue.getActions() != null)
                for (Action action : issue.getActions())
                    actionObjKeys.add(Integer.valueOf(action.getActionObjKey()));
            if (issue.getRelatedIssues() != null) {
                // Related issues are kept only if they have the selected related type and an
                // archived flag of "N". The issue's own list is replaced, so the filtered list
                // stays on the Issue object.
                List<Issue> relatedIssueList = (List<Issue>)issue.getRelatedIssues().stream().filter(i -> (i.getIssueTypeKey() == getQueryCondIntVal("related_issue_type"))).filter(i -> "N".equalsIgnoreCase(i.getIsArchivedFlag())).collect(Collectors.toList());
                issue.setRelatedIssues(relatedIssueList);
                for (Issue ri : relatedIssueList)
                    relatedIssueObjKeys.add(Integer.valueOf(ri.getIssueObjKey()));
            }
            // For each of the 200 UDA slots of a flagged issue, a non-blank type-17 value is
            // replaced with its chain key from the helper. The definition comes from the module of
            // the issue's own company.
            if (issueObjKeysForCheckMultiLayerUda.contains(Integer.valueOf(issue.getIssueObjKey())))
                for (int i = 0; i <= 199; i++) {
                    MarsUdaDef marsUdaDef = marsIF.getMarsModule(companyIF.findCompany(issue.getCompanyKey())).getMarsUda().getMarsUdaDef(issue.getIssueTypeKey(), i);
                    if (marsUdaDef != null && !issue.getUdaValue(i).trim().isEmpty() && marsUdaDef.getUdaType() == 17) {
                        String newValue = udaMultiLayerSelectHelper.getChainKey(marsUdaDef.getUdaAttr4(), issue.getUdaValue(i));
                        issue.setUdaValues(i, newValue);
                    }
                }
        }
        _cat.info("loading issue attachments...");
        // Attachments are loaded for all issue, action and related-issue keys in one call each,
        // instead of once per issue. Issues and related issues share the same object type.
        Map<Integer, List<Attachment>> issueAttachments = marsReportAux.attachmentIF.getAttachmentsByParentObjKeys(issueObjKeys, AppConstants.OBJ_TYPE_MARS_ISSUE);
        _cat.info("loading action attachments...");
        Map<Integer, List<Attachment>> actionAttachments = marsReportAux.attachmentIF.getAttachmentsByParentObjKeys(actionObjKeys, AppConstants.OBJ_TYPE_MARS_ACTION);
        _cat.info("loading related issue attachments...");
        Map<Integer, List<Attachment>> relatedIssueAttachments = marsReportAux.attachmentIF.getAttachmentsByParentObjKeys(relatedIssueObjKeys, AppConstants.OBJ_TYPE_MARS_ISSUE);
        _cat.info("processing issue to display...");
        for (Issue issue : issueList) {
            try {
                // A failure for one issue is logged and that issue is left out, so the result can
                // be shorter than issueList.
                IssueReportDataItem dataItem = new IssueReportDataItem(issue, this._marsReportRuleList, this._showAttrsOrder, this._attrsOrder, this._user, this._company, multiTextShowInHtmlTypeFlag, udaDefList, relatedIssueUdaDefList, projectData, worksheetObjKeys, issueAttachments, actionAttachments, relatedIssueAttachments);
                orgIssueReportResults.add(dataItem);
            } catch (Exception e) {
                _cat.error("fail to prepare data item", e);
            }
        }
        _cat.info("[M00][SORT] sortCondition = {}", this._sortCondition);
        if (this._sortCondition != null && !this._sortCondition.isEmpty()) {
            // A reference that fails to parse counts as not negative. The list is sorted here only
            // when some sort reference is negative, that is, a virtual UDA.
            boolean hasVirtualSort = this._sortCondition.stream().anyMatch(m -> {
                try {
                    return (Integer.parseInt(m.get("UdaRefNo")) < 0);
                } catch (Exception e) {
                    return false;
                }
            });
            if (hasVirtualSort) {
                _cat.info("[M00][SORT] Force Java sort for virtual UDA, sortCondition={}", this._sortCondition);
                Collections.sort(orgIssueReportResults, new IssueDataItemComparator(this._sortCondition));
            }
        }
        // The second call, given the built items, rebuilds the same show lists and returns the
        // Excel titles. There a 6033 column splits into group-name and parent titles if any item
        // has a group name on that side.
        this._columnXlsTitleList.addAll(getShowAttrsOrderAndAttrsNameOrder(orgIssueReportResults));
        this._columnTitleList.addAll(showAttrsNameOrder);
        // When sums or averages exist, one blank title is placed at the front of both lists.
        if (this._isDoOperation) {
            this._columnXlsTitleList.add(0, " ");
            this._columnTitleList.add(0, " ");
        }
        return orgIssueReportResults;
    }

    /**
     * Rebuilds the candidate order, the show lists and the operation map from the master's issue,
     * action and related-issue attribute strings, and returns one title per output column. Only
     * keys present in _attrsOrder are shown, yet every selected issue attribute still gets an
     * operation map entry.
     */
    private List<String> getShowAttrsOrderAndAttrsNameOrder(List<IssueReportDataItem> results) throws ServerException {
        List<String> showAttrsNameOrder = new ArrayList<>();
        genAttrsOrder();
        int issueTypeKey = getQueryCondIntVal("issue_type");
        List<MarsUdaDef> detailUdas = this._marsModule.getMarsUda().getDetailUdaOrder(issueTypeKey);
        List<MarsUdaDef> virtualTotals = MarsReportUdaBuilder.buildVirtualTableTotalUdas(detailUdas);
        // Virtual totals are appended to the candidate list, so a source table that is shown can
        // bring its totals along.
        for (MarsUdaDef v : virtualTotals) {
            if (v == null)
                continue;
            String key = "I" + v.getRefNo();
            if (!this._attrsOrder.contains(key))
                this._attrsOrder.add(key);
        }
        this._showAttrsOrder.clear();
        this._showAttrs.clear();
        this._showAttr2OperationMap.clear();
        // Collects virtual totals by source table. It takes only definitions with a negative
        // reference, type 8 and a JSON setting whose "virtual" is true and that names an int
        // "srcTableUdaRefNo". Integer.MIN_VALUE marks a missing source, and settings that fail to
        // parse are skipped.
        Map<Integer, List<MarsUdaDef>> srcTableToVirtualUdas = new HashMap<>();
        for (MarsUdaDef u : virtualTotals) {
            if (u == null)
                continue;
            if (u.getRefNo() >= 0)
                continue;
            if (u.getUdaType() != 8)
                continue;
            String setting = u.getUdaSetting();
            if (setting == null || setting.isEmpty())
                continue;
            try {
                JSONObject js = new JSONObject(setting);
                if (!js.optBoolean("virtual", false))
                    continue;
                int srcRefNo = js.optInt("srcTableUdaRefNo", Integer.MIN_VALUE);
                if (srcRefNo == Integer.MIN_VALUE)
                    continue;
                ((List<MarsUdaDef>)srcTableToVirtualUdas.computeIfAbsent(Integer.valueOf(srcRefNo), k -> new ArrayList())).add(u);
            } catch (Exception exception) {}
        }
        // Keyed by getRefNo. Collectors.toMap throws IllegalStateException if two definitions
        // share a number. Virtual totals then overwrite any entry with the same number.
        Map<Integer, MarsUdaDef> mainIssueTypeUdaDefs = this._marsModule.getMarsUda().getAllUdaOrder(issueTypeKey).stream().collect(Collectors.toMap(MarsUdaDef::getRefNo, u -> u));
        for (MarsUdaDef v : virtualTotals) {
            if (v == null)
                continue;
            mainIssueTypeUdaDefs.put(Integer.valueOf(v.getRefNo()), v);
        }
        Map<Integer, MarsUdaDef> relatedIssueTypeUdaDefs = new HashMap<>();
        int relatedIssueTypeKey = getQueryCondIntVal("related_issue_type");
        // Keyed by getUdaRefNo rather than getRefNo. The map stays empty when no related type is
        // selected, that is, when the key is 0 or less.
        if (relatedIssueTypeKey > 0)
            relatedIssueTypeUdaDefs = (Map<Integer, MarsUdaDef>)this._marsModule.getMarsUda().getAllUdaOrder(relatedIssueTypeKey).stream().collect(Collectors.toMap(MarsUdaDef::getUdaRefNo, u -> u));
        // Each selected issue attribute takes the first rule with the same reference. showSum adds
        // "S" and showAvg adds "A", so a rule with both gives "SA". Example: "6000,15" with such a
        // rule on 15 gives I6000:"" and I15:"SA". Virtual totals whose source is this attribute
        // follow it directly.
        for (String attrStr : CtuUtil.makeTokens(this._master.getIssueAttrs(), ",")) {
            if (attrStr.trim().length() == 0)
                continue;
            String makeOperation = "";
            // The token is parsed untrimmed, so each entry must be a plain integer.
            int attr = Integer.parseInt(attrStr);
            for (MarsReportRule reportRule : this._marsReportRuleList) {
                if (attr != reportRule.getUdaRefNo())
                    continue;
                if (reportRule.showSum()) {
                    makeOperation = makeOperation + "S";
                    this._isDoOperation = true;
                }
                if (reportRule.showAvg()) {
                    makeOperation = makeOperation + "A";
                    this._isDoOperation = true;
                }
                break;
            }
            this._showAttr2OperationMap.put("I" + attr, makeOperation);
            if (this._attrsOrder.contains("I" + attr)) {
                this._showAttrsOrder.add("I" + attr);
                this._showAttrs.add(mainIssueTypeUdaDefs.get(Integer.valueOf(attr)));
                List<MarsUdaDef> virtuals = srcTableToVirtualUdas.get(Integer.valueOf(attr));
                if (virtuals != null && !virtuals.isEmpty())
                    for (MarsUdaDef v : virtuals) {
                        String key = "I" + v.getRefNo();
                        this._showAttr2OperationMap.putIfAbsent(key, "");
                        this._showAttrsOrder.add(key);
                        this._showAttrs.add(v);
                        _cat.info("append virtual uda to show list: {}", v.getUdaName());
                    }
            }
        }
        // Action keys use the "A" prefix, and repeats are skipped through the map. Their
        // definitions are looked up in the issue-type map by reference number, so the entry is
        // null when no issue UDA has that number.
        for (String refNo : CtuUtil.makeTokens(this._master.getActionAttrs(), ",")) {
            if (refNo.trim().length() == 0)
                continue;
            if (this._showAttr2OperationMap.containsKey("A" + refNo))
                continue;
            this._showAttr2OperationMap.put("A" + refNo, "");
            if (this._attrsOrder.contains("A" + refNo)) {
                this._showAttrsOrder.add("A" + refNo);
                this._showAttrs.add(mainIssueTypeUdaDefs.get(Integer.valueOf(Integer.parseInt(refNo))));
            }
        }
        // Related-issue keys use the "R" prefix, take their definitions from the related-type map
        // and skip repeats the same way.
        for (String refNo : CtuUtil.makeTokens(this._master.getRelatedIssueAttrs(), ",")) {
            if (refNo.trim().length() == 0)
                continue;
            if (this._showAttr2OperationMap.containsKey("R" + refNo))
                continue;
            this._showAttr2OperationMap.put("R" + refNo, "");
            if (this._attrsOrder.contains("R" + refNo)) {
                this._showAttrsOrder.add("R" + refNo);
                this._showAttrs.add(relatedIssueTypeUdaDefs.get(Integer.valueOf(Integer.parseInt(refNo))));
            }
        }
        _cat.info("show attribute: {}", this._showAttrsOrder);
        // Negative references with a definition are titled with the UDA name. Every other key asks
        // getTitleByAttr, passing the selected issue and related types.
        for (int i = 0; i < this._showAttrsOrder.size(); i++) {
            String attribute = this._showAttrsOrder.get(i);
            int refNo = Integer.parseInt(attribute.substring(1));
            MarsUdaDef uda = this._showAttrs.get(i);
            String title;
            if (refNo < 0 && uda != null) {
                title = uda.getUdaName();
            } else {
                title = getTitleByAttr(attribute, getQueryCondIntVal("issue_type"), getQueryCondIntVal("related_issue_type"), this._user, this._company);
            }
            // A type-17 UDA in slots 0 to 199 adds one title per depth entry, using the text after
            // the first "_": "2_City" gives "City". Its own title is not added.
            if (refNo >= 0 && refNo <= 199 && uda != null && uda.getUdaType() == 17) {
                UdaMultiLayerSelectHelper udaMultiLayerSelectHelper = new UdaMultiLayerSelectHelper();
                List<String> depthList = udaMultiLayerSelectHelper.getDepthList(uda.getUdaAttr4());
                for (String depthDecorator : depthList) {
                    String[] decorator = depthDecorator.split("_");
                    showAttrsNameOrder.add(decorator[1]);
                }
                continue;
            }
            // When the matching side has group names, the 6033 title is split at "-" into two
            // titles, so it must then contain a "-". Example: "Group-Parent" gives "Group" and
            // "Parent", matching the two cells the export writes.
            if (refNo == 6033 && results != null) {
                if ((attribute.startsWith("I") && results.stream().anyMatch(IssueReportDataItem::isIssueHasGroupName)) || (attribute
                        .startsWith("R") && results.stream().anyMatch(IssueReportDataItem::isRelativeIssueHasGroupName))) {
                    String[] groupNames = title.split("-");
                    showAttrsNameOrder.add(groupNames[0]);
                    showAttrsNameOrder.add(groupNames[1]);
                    continue;
                }
                showAttrsNameOrder.add(title);
                continue;
            }
            showAttrsNameOrder.add(title);
        }
        return showAttrsNameOrder;
    }

    /**
     * Rebuilds the candidate list in a fixed order: grouping attributes, the issue bias list,
     * issue-type UDAs, then the related bias list and related UDAs when a related type is
     * selected, and the action bias list last. It reads _groupCondition, so genGroupCondition must
     * run first, as query() does.
     */
    private void genAttrsOrder() {
        Map<String, String> refMap = new HashMap<>();
        this._attrsOrder.clear();
        // refMap holds only the "I" keys of grouping attributes. Only those keys are kept from
        // repeating; "R" and "A" keys are always added. Example: grouping on 6003 puts I6003
        // first, and the bias list does not add it again.
        for (Map<String, String> groupCondMap : this._groupCondition) {
            String udaRefNoStr = groupCondMap.get("UdaRefNo");
            String udaRefNo = "I" + udaRefNoStr;
            this._attrsOrder.add(udaRefNo);
            refMap.put(udaRefNo, udaRefNoStr);
        }
        for (Integer integer : MARS_REPORT_ISSUE_BIAS) {
            int bia = integer;
            if (!refMap.containsKey("I" + bia))
                this._attrsOrder.add("I" + bia);
        }
        int issueTypeKey = getQueryCondIntVal("issue_type");
        List<UdaDef> udaList = this._marsModule.getMarsIssueUda().getUdaOrder(issueTypeKey);
        for (UdaDef udaDef : udaList) {
            if (!refMap.containsKey("I" + udaDef.getUdaRefNo()))
                this._attrsOrder.add("I" + udaDef.getUdaRefNo());
        }
        int relatedIssueTypeKey = getQueryCondIntVal("related_issue_type");
        if (relatedIssueTypeKey > 0) {
            for (Integer integer : MARS_REPORT_ISSUE_BIAS) {
                int bia = integer;
                if (!refMap.containsKey("R" + bia))
                    this._attrsOrder.add("R" + bia);
            }
            List<UdaDef> relatedUdaList = this._marsModule.getMarsIssueUda().getUdaOrder(relatedIssueTypeKey);
            for (UdaDef udaDef : relatedUdaList) {
                if (!refMap.containsKey("R" + udaDef.getUdaRefNo()))
                    this._attrsOrder.add("R" + udaDef.getUdaRefNo());
            }
        }
        for (Integer integer : MARS_REPORT_ACTION_BIAS) {
            int bia = integer;
            if (!refMap.containsKey("A" + bia))
                this._attrsOrder.add("A" + bia);
        }
    }

    /**
     * Returns a 200-slot array indexed by UDA number, so condition "uda12" fills slot 12 with its
     * text. Slots without a condition stay null. Every condition name starting with "uda" must end
     * in a number from 0 to 199.
     */
    private String[] getQueryCondUDAVal() {
        String[] UDAArray = new String[200];
        for (String condUDAName : getCondNameM2Type().keySet()) {
            if (condUDAName.startsWith("uda")) {
                int refNo = Integer.parseInt(condUDAName.replace("uda", ""));
                UDAArray[refNo] = getQueryCondVal(condUDAName);
            }
        }
        return UDAArray;
    }

    /**
     * Builds the filter for meeting to-do issues from the same common conditions as
     * getQueryExtraWhere, minus issue source, plus a meeting-instance clause. After a leading
     * space, each clause is "AND (...)" followed by "\n", so the fragment only makes sense after
     * an existing condition. Builder results that are blank are skipped.
     */
    private String getQueryExtraWhereForMeetingToDoIssue(int toDoIssueTypeKey) {
        StringBuilder ret = new StringBuilder(" ");
        String issueTypeQuery = marsReportAux.genExtraWhere4IssueType(getQueryCondIntVals("issue_type"));
        if (!issueTypeQuery.trim().equals(""))
            ret.append("AND (").append(issueTypeQuery).append(")\n");
        String udaQuery = marsReportAux.genExtraWhere4UDA(this._master
                .getCompanyKey(), getQueryCondIntVal("issue_type"), getQueryCondUDAVal());
        if (!udaQuery.trim().equals(""))
            ret.append("AND (").append(udaQuery).append(")\n");
        String issueCreatedByQuery = marsReportAux.genExtraWhere4IssueCreatedBy(getQueryCondIntVals("issue_created_by"));
        if (!issueCreatedByQuery.trim().equals(""))
            ret.append("AND (").append(issueCreatedByQuery).append(")\n");
        String issueOwnerQuery = marsReportAux.genExtraWhere4IssueOwner(getQueryCondIntVals("issue_owner"));
        if (!issueOwnerQuery.trim().equals(""))
            ret.append("AND (").append(issueOwnerQuery).append(")\n");
        String issueOwnerOrgQuery = marsReportAux.genExtraWhere4IssueOwnerOrg(getQueryCondIntVals("issue_owner_org"));
        if (!issueOwnerOrgQuery.trim().equals(""))
            ret.append("AND (").append(issueOwnerOrgQuery).append(")\n");
        String issueManagerQuery = marsReportAux.genExtraWhere4IssueManager(getQueryCondIntVals("issue_manager"));
        if (!issueManagerQuery.trim().equals(""))
            ret.append("AND (").append(issueManagerQuery).append(")\n");
        String issueSummaryQuery = marsReportAux.genExtraWhere4IssueSummary(getQueryCondVal("issue_summary"));
        if (!issueSummaryQuery.trim().equals(""))
            ret.append("AND (").append(issueSummaryQuery).append(")\n");
        String isArchivedFlagQuery = marsReportAux.genExtraWhere4IsArchivedFlag(getQueryCondVal("isArchivedFlag"));
        if (!isArchivedFlagQuery.trim().equals(""))
            ret.append("AND (").append(isArchivedFlagQuery).append(")\n");
        String issueStateQuery = marsReportAux.genExtraWhere4IssueState(getQueryCondIntVals("issue_state"), getQueryCondVal("issue_state_extra"));
        if (!issueStateQuery.trim().equals(""))
            ret.append("AND (").append(issueStateQuery).append(")\n");
        String issuePriorityQuery = marsReportAux.genExtraWhere4IssuePriority(getQueryCondIntVals("issue_priority"));
        if (!issuePriorityQuery.trim().equals(""))
            ret.append("AND (").append(issuePriorityQuery).append(")\n");
        String issueParentStateQuery = marsReportAux.genExtraWhere4TaskParentStateSearch(getQueryCondVal("parent_state_search"));
        if (!issueParentStateQuery.trim().isEmpty())
            ret.append("AND (").append(issueParentStateQuery).append(")\n");
        String issueCreatedAtQuery = marsReportAux
                .genExtraWhere4IssueCreatedAt(getQueryDurationAndOlder("issue_created_at_0", "issue_created_at_1", "issue_created_at_2"));
        if (!issueCreatedAtQuery.trim().equals(""))
            ret.append("AND (").append(issueCreatedAtQuery).append(")\n");
        String issuePlanStartQuery = marsReportAux
                .genExtraWhere4IssuePlanStart(getQueryDurationAndOlder("issue_plan_start_0", "issue_plan_start_1", "issue_plan_start_2"));
        if (!issuePlanStartQuery.trim().equals(""))
            ret.append("AND (").append(issuePlanStartQuery).append(")\n");
        String issuePlanFinishQuery = marsReportAux.genExtraWhere4IssuePlanFinish(getQueryDurationAndOlderAndExpiry("issue_plan_finish_0", "issue_plan_finish_1", "issue_plan_finish_2", "issue_plan_finish_3"));
        if (!issuePlanFinishQuery.trim().equals(""))
            ret.append("AND (").append(issuePlanFinishQuery).append(")\n");
        String issueActualFinishQuery = marsReportAux.genExtraWhere4IssueActualFinish(getQueryDurationAndOlder("issue_actual_finish_0", "issue_actual_finish_1", "issue_actual_finish_2"));
        if (!issueActualFinishQuery.trim().equals(""))
            ret.append("AND (").append(issueActualFinishQuery).append(")\n");
        String issueLastModifiedAtQuery = marsReportAux.genExtraWhere4IssueLastModifiedAt(getQueryDurationAndOlder("issue_last_modified_at_0", "issue_last_modified_at_1", "issue_last_modified_at_2"));
        if (!issueLastModifiedAtQuery.trim().equals(""))
            ret.append("AND (").append(issueLastModifiedAtQuery).append(")\n");
        // Example: meeting keys [4,9] give "AND (isu.meeting_instance_key IN ( 4,9 ) ", a line
        // break, " ) " and another line break.
        boolean hasIssueSourceMeetings = "Y".equalsIgnoreCase(getQueryCondVal("issue_source_meeting").trim());
        List<Integer> meetingsKeyList = getQueryCondIntVals("meeting_key");
        if (hasIssueSourceMeetings && !meetingsKeyList.isEmpty()) {
            ret.append("AND (isu.meeting_instance_key IN ( ");
            for (Iterator<Integer> iterator1 = meetingsKeyList.iterator(); iterator1.hasNext(); ) {
                int worksheetsKey = ((Integer)iterator1.next()).intValue();
                ret.append(worksheetsKey);
                ret.append(",");
            }
            // The buffer's last character is always the "," just appended, because the key list is
            // not empty. Cutting it off leaves the rest of the fragment intact.
            String tempResultStr = ret.substring(0, ret.length() - 1);
            ret.setLength(0);
            ret.append(tempResultStr);
            ret.append(" ) ");
            ret.append(this.newLine);
            ret.append(" ) ");
            ret.append(this.newLine);
        } else if (hasIssueSourceMeetings) {
            // "Y" without keys loads the meeting instances for this user and the to-do type,
            // respecting the admin flag. If there are none, no meeting clause is added.
            List<MeetingInstanceV2> meetingInstances = meetingIF.loadMeetingInstancesByUserKey(this._company
                    .getCompanyKey(), this._user.getUserKey(), toDoIssueTypeKey, this._user.isMeetingAdmin());
            List<Integer> meetingInstanceKeys = (List<Integer>)meetingInstances.stream().map(MeetingInstanceV2::getMeetingInstanceKey).collect(Collectors.toList());
            if (!meetingInstanceKeys.isEmpty()) {
                ret.append("AND (isu.meeting_instance_key IN ( ");
                for (Iterator<Integer> iterator1 = meetingInstanceKeys.iterator(); iterator1.hasNext(); ) {
                    int worksheetsKey = ((Integer)iterator1.next()).intValue();
                    ret.append(worksheetsKey);
                    ret.append(",");
                }
                String tempResultStr = ret.substring(0, ret.length() - 1);
                ret.setLength(0);
                ret.append(tempResultStr);
                ret.append(" ) ");
                ret.append(this.newLine);
                ret.append(" ) ");
                ret.append(this.newLine);
            }
        } else {
            // Without the meeting source, only rows whose meeting_instance_key is below 1 match.
            ret.append("AND (isu.meeting_instance_key < 1) ");
            ret.append(this.newLine);
        }
        return ret.toString();
    }

    /**
     * Applies the common conditions without issue source, using the worksheet variant of the
     * parent-state search, and then adds a root-object clause. Clauses end with the platform line
     * separator, except the parent-state clause, which ends with "\n".
     */
    private String getWorksheetsExtraWhere() {
        StringBuilder worksheetsExtraWhereSQL = new StringBuilder(" ");
        String issueTypeQuery = marsReportAux.genExtraWhere4IssueType(getQueryCondIntVals("issue_type"));
        if (!issueTypeQuery.trim().equals(""))
            worksheetsExtraWhereSQL.append("AND (").append(issueTypeQuery).append(")").append(this.newLine);
        String udaQuery = marsReportAux.genExtraWhere4UDA(this._master
                .getCompanyKey(), getQueryCondIntVal("issue_type"), getQueryCondUDAVal());
        if (!udaQuery.trim().equals(""))
            worksheetsExtraWhereSQL.append("AND (").append(udaQuery).append(")").append(this.newLine);
        String issueCreatedByQuery = marsReportAux.genExtraWhere4IssueCreatedBy(getQueryCondIntVals("issue_created_by"));
        if (!issueCreatedByQuery.trim().equals(""))
            worksheetsExtraWhereSQL.append("AND (").append(issueCreatedByQuery).append(")").append(this.newLine);
        String issueOwnerQuery = marsReportAux.genExtraWhere4IssueOwner(getQueryCondIntVals("issue_owner"));
        if (!issueOwnerQuery.trim().equals(""))
            worksheetsExtraWhereSQL.append("AND (").append(issueOwnerQuery).append(")").append(this.newLine);
        String issueOwnerOrgQuery = marsReportAux.genExtraWhere4IssueOwnerOrg(getQueryCondIntVals("issue_owner_org"));
        if (!issueOwnerOrgQuery.trim().equals(""))
            worksheetsExtraWhereSQL.append("AND (").append(issueOwnerOrgQuery).append(")").append(this.newLine);
        String issueManagerQuery = marsReportAux.genExtraWhere4IssueManager(getQueryCondIntVals("issue_manager"));
        if (!issueManagerQuery.trim().equals(""))
            worksheetsExtraWhereSQL.append("AND (").append(issueManagerQuery).append(")").append(this.newLine);
        String issueSummaryQuery = marsReportAux.genExtraWhere4IssueSummary(getQueryCondVal("issue_summary"));
        if (!issueSummaryQuery.trim().equals(""))
            worksheetsExtraWhereSQL.append("AND (").append(issueSummaryQuery).append(")").append(this.newLine);
        String isArchivedFlagQuery = marsReportAux.genExtraWhere4IsArchivedFlag(getQueryCondVal("isArchivedFlag"));
        if (!isArchivedFlagQuery.trim().equals(""))
            worksheetsExtraWhereSQL.append("AND (").append(isArchivedFlagQuery).append(")").append(this.newLine);
        String issueStateQuery = marsReportAux.genExtraWhere4IssueState(getQueryCondIntVals("issue_state"), getQueryCondVal("issue_state_extra"));
        if (!issueStateQuery.trim().equals(""))
            worksheetsExtraWhereSQL.append("AND (").append(issueStateQuery).append(")").append(this.newLine);
        String issuePriorityQuery = marsReportAux.genExtraWhere4IssuePriority(getQueryCondIntVals("issue_priority"));
        if (!issuePriorityQuery.trim().equals(""))
            worksheetsExtraWhereSQL.append("AND (").append(issuePriorityQuery).append(")").append(this.newLine);
        String issueCreatedAtQuery = marsReportAux
                .genExtraWhere4IssueCreatedAt(getQueryDurationAndOlder("issue_created_at_0", "issue_created_at_1", "issue_created_at_2"));
        if (!issueCreatedAtQuery.trim().equals(""))
            worksheetsExtraWhereSQL.append("AND (").append(issueCreatedAtQuery).append(")").append(this.newLine);
        String issuePlanStartQuery = marsReportAux
                .genExtraWhere4IssuePlanStart(getQueryDurationAndOlder("issue_plan_start_0", "issue_plan_start_1", "issue_plan_start_2"));
        if (!issuePlanStartQuery.trim().equals(""))
            worksheetsExtraWhereSQL.append("AND (").append(issuePlanStartQuery).append(")").append(this.newLine);
        String issuePlanFinishQuery = marsReportAux.genExtraWhere4IssuePlanFinish(getQueryDurationAndOlderAndExpiry("issue_plan_finish_0", "issue_plan_finish_1", "issue_plan_finish_2", "issue_plan_finish_3"));
        if (!issuePlanFinishQuery.trim().equals(""))
            worksheetsExtraWhereSQL.append("AND (").append(issuePlanFinishQuery).append(")").append(this.newLine);
        String issueActualFinishQuery = marsReportAux.genExtraWhere4IssueActualFinish(getQueryDurationAndOlder("issue_actual_finish_0", "issue_actual_finish_1", "issue_actual_finish_2"));
        if (!issueActualFinishQuery.trim().equals(""))
            worksheetsExtraWhereSQL.append("AND (").append(issueActualFinishQuery).append(")").append(this.newLine);
        String issueLastModifiedAtQuery = marsReportAux.genExtraWhere4IssueLastModifiedAt(getQueryDurationAndOlder("issue_last_modified_at_0", "issue_last_modified_at_1", "issue_last_modified_at_2"));
        if (!issueLastModifiedAtQuery.trim().equals(""))
            worksheetsExtraWhereSQL.append("AND (").append(issueLastModifiedAtQuery).append(")").append(this.newLine);
        String issueParentStateQuery = marsReportAux.genExtraWhere4WSParentStateSearch(getQueryCondVal("parent_state_search"));
        if (!issueParentStateQuery.trim().isEmpty())
            worksheetsExtraWhereSQL.append("AND (").append(issueParentStateQuery).append(")\n");
        boolean hasIssueSourceWorksheets = getQueryCondVal("issue_source_worksheet").trim().equalsIgnoreCase("Y");
        List<Integer> worksheetsKeyList = getQueryCondIntVals("worksheet_key");
        // Example: worksheet keys [3,8] give "AND (isu.root_obj_key IN ( 3,8 ) " followed by the
        // closing parenthesis. The trailing comma is cut off the same way as in the meeting
        // filter.
        if (hasIssueSourceWorksheets && worksheetsKeyList.size() > 0) {
            worksheetsExtraWhereSQL.append("AND (isu.root_obj_key IN ( ");
            for (Iterator<Integer> iterator1 = worksheetsKeyList.iterator(); iterator1.hasNext(); ) {
                int worksheetsKey = ((Integer)iterator1.next()).intValue();
                worksheetsExtraWhereSQL.append(worksheetsKey);
                worksheetsExtraWhereSQL.append(",");
            }
            String tempResultStr = worksheetsExtraWhereSQL.substring(0, worksheetsExtraWhereSQL.length() - 1);
            worksheetsExtraWhereSQL.setLength(0);
            worksheetsExtraWhereSQL.append(tempResultStr);
            worksheetsExtraWhereSQL.append(" ) ");
            worksheetsExtraWhereSQL.append(this.newLine);
            worksheetsExtraWhereSQL.append(" ) ");
            worksheetsExtraWhereSQL.append(this.newLine);
        } else if (hasIssueSourceWorksheets) {
            // "Y" without keys uses every worksheet object key of the company. If the company has
            // none, no root-object clause is added.
            List<Integer> allWorksheetsObjKeyList = workSheetIF.findWorksheetsObjKeyList(this._company);
            if (allWorksheetsObjKeyList.size() > 0) {
                worksheetsExtraWhereSQL.append("AND (isu.root_obj_key IN ( ");
                for (Iterator<Integer> iterator1 = allWorksheetsObjKeyList.iterator(); iterator1.hasNext(); ) {
                    int worksheetsKey = ((Integer)iterator1.next()).intValue();
                    worksheetsExtraWhereSQL.append(worksheetsKey);
                    worksheetsExtraWhereSQL.append(",");
                }
                String tempResultStr = worksheetsExtraWhereSQL.substring(0, worksheetsExtraWhereSQL.length() - 1);
                worksheetsExtraWhereSQL.setLength(0);
                worksheetsExtraWhereSQL.append(tempResultStr);
                worksheetsExtraWhereSQL.append(" ) ");
                worksheetsExtraWhereSQL.append(this.newLine);
                worksheetsExtraWhereSQL.append(" ) ");
                worksheetsExtraWhereSQL.append(this.newLine);
            }
        } else {
            // Without the worksheet source, only rows whose root_obj_key is below 0 match.
            worksheetsExtraWhereSQL.append("AND (isu.root_obj_key < 0) ");
            worksheetsExtraWhereSQL.append(this.newLine);
        }
        return worksheetsExtraWhereSQL.toString();
    }

    /**
     * Builds the project issue filter from all common conditions plus the issue source condition,
     * with no worksheet or meeting clause. The clause order is type, UDA, creator, owner, owner
     * org, manager, summary, archived, state, priority, source, parent state, and then the date
     * filters.
     */
    private String getQueryExtraWhere() {
        StringBuilder ret = new StringBuilder(" ");
        String issueTypeQuery = marsReportAux.genExtraWhere4IssueType(getQueryCondIntVals("issue_type"));
        if (!issueTypeQuery.trim().equals(""))
            ret.append("AND (").append(issueTypeQuery).append(")\n");
        String udaQuery = marsReportAux.genExtraWhere4UDA(this._master
                .getCompanyKey(), getQueryCondIntVal("issue_type"), getQueryCondUDAVal());
        if (!udaQuery.trim().equals(""))
            ret.append("AND (").append(udaQuery).append(")\n");
        String issueCreatedByQuery = marsReportAux.genExtraWhere4IssueCreatedBy(getQueryCondIntVals("issue_created_by"));
        if (!issueCreatedByQuery.trim().equals(""))
            ret.append("AND (").append(issueCreatedByQuery).append(")\n");
        String issueOwnerQuery = marsReportAux.genExtraWhere4IssueOwner(getQueryCondIntVals("issue_owner"));
        if (!issueOwnerQuery.trim().equals(""))
            ret.append("AND (").append(issueOwnerQuery).append(")\n");
        String issueOwnerOrgQuery = marsReportAux.genExtraWhere4IssueOwnerOrg(getQueryCondIntVals("issue_owner_org"));
        if (!issueOwnerOrgQuery.trim().equals(""))
            ret.append("AND (").append(issueOwnerOrgQuery).append(")\n");
        String issueManagerQuery = marsReportAux.genExtraWhere4IssueManager(getQueryCondIntVals("issue_manager"));
        if (!issueManagerQuery.trim().equals(""))
            ret.append("AND (").append(issueManagerQuery).append(")\n");
        String issueSummaryQuery = marsReportAux.genExtraWhere4IssueSummary(getQueryCondVal("issue_summary"));
        if (!issueSummaryQuery.trim().equals(""))
            ret.append("AND (").append(issueSummaryQuery).append(")\n");
        String isArchivedFlagQuery = marsReportAux.genExtraWhere4IsArchivedFlag(getQueryCondVal("isArchivedFlag"));
        if (!isArchivedFlagQuery.trim().equals(""))
            ret.append("AND (").append(isArchivedFlagQuery).append(")\n");
        String issueStateQuery = marsReportAux.genExtraWhere4IssueState(getQueryCondIntVals("issue_state"), getQueryCondVal("issue_state_extra"));
        if (!issueStateQuery.trim().equals(""))
            ret.append("AND (").append(issueStateQuery).append(")\n");
        String issuePriorityQuery = marsReportAux.genExtraWhere4IssuePriority(getQueryCondIntVals("issue_priority"));
        if (!issuePriorityQuery.trim().equals(""))
            ret.append("AND (").append(issuePriorityQuery).append(")\n");
        String issueSourceQuery = marsReportAux
                .genExtraWhere4IssueSource(getQueryCondVal("issue_source_nonProj"), getQueryCondVal("issue_source_proj"), getQueryCondIntVals("proj_key"));
        if (!issueSourceQuery.trim().equals(""))
            ret.append("AND (").append(issueSourceQuery).append(")\n");
        String issueParentStateQuery = marsReportAux.genExtraWhere4TaskParentStateSearch(getQueryCondVal("parent_state_search"));
        if (!issueParentStateQuery.trim().isEmpty())
            ret.append("AND (").append(issueParentStateQuery).append(")\n");
        String issueCreatedAtQuery = marsReportAux
                .genExtraWhere4IssueCreatedAt(getQueryDurationAndOlder("issue_created_at_0", "issue_created_at_1", "issue_created_at_2"));
        if (!issueCreatedAtQuery.trim().equals(""))
            ret.append("AND (").append(issueCreatedAtQuery).append(")\n");
        String issuePlanStartQuery = marsReportAux
                .genExtraWhere4IssuePlanStart(getQueryDurationAndOlder("issue_plan_start_0", "issue_plan_start_1", "issue_plan_start_2"));
        if (!issuePlanStartQuery.trim().equals(""))
            ret.append("AND (").append(issuePlanStartQuery).append(")\n");
        String issuePlanFinishQuery = marsReportAux.genExtraWhere4IssuePlanFinish(getQueryDurationAndOlderAndExpiry("issue_plan_finish_0", "issue_plan_finish_1", "issue_plan_finish_2", "issue_plan_finish_3"));
        if (!issuePlanFinishQuery.trim().equals(""))
            ret.append("AND (").append(issuePlanFinishQuery).append(")\n");
        String issueActualFinishQuery = marsReportAux.genExtraWhere4IssueActualFinish(getQueryDurationAndOlder("issue_actual_finish_0", "issue_actual_finish_1", "issue_actual_finish_2"));
        if (!issueActualFinishQuery.trim().equals(""))
            ret.append("AND (").append(issueActualFinishQuery).append(")\n");
        String issueLastModifiedAtQuery = marsReportAux.genExtraWhere4IssueLastModifiedAt(getQueryDurationAndOlder("issue_last_modified_at_0", "issue_last_modified_at_1", "issue_last_modified_at_2"));
        if (!issueLastModifiedAtQuery.trim().equals(""))
            ret.append("AND (").append(issueLastModifiedAtQuery).append(")\n");
        return ret.toString();
    }

    /**
     * Returns three CtuDates: the dates of cond_1 and cond_2, then either the day cond_3 days
     * before today, when cond_3 is not blank, or a freshly built CtuDate. The list always has
     * three entries, in this order.
     */
    private List<CtuDate> getQueryDurationAndOlder(String cond_1, String cond_2, String cond_3) {
        List<CtuDate> ret = new ArrayList<>();
        ret.add(getQueryCondDateVal(cond_1));
        ret.add(getQueryCondDateVal(cond_2));
        String cond_3Str = getQueryCondVal(cond_3);
        if (!cond_3Str.trim().equals("")) {
            int older = getQueryCondIntVal(cond_3);
            CtuDate today = new CtuDate();
            today.setToToday();
            Calendar ago = Calendar.getInstance();
            // Calendar months count from zero, hence the minus one. Field 6 is
            // Calendar.DAY_OF_YEAR, so add moves by whole days across month and year ends.
            // Example: cond_3 of 30 gives the date 30 days ago.
            ago.set(today.getYear(), today.getMonth() - 1, today.getDay());
            ago.add(6, -older);
            CtuDate olderDate = new CtuDate();
            olderDate.setDate(CtuDate.getYYYYMMDD(ago));
            ret.add(olderDate);
        } else {
            ret.add(new CtuDate());
        }
        return ret;
    }

    /**
     * Returns four dates: from, to, older and expiry. older is today minus cond_3 days and expiry
     * is today plus cond_4 days. A blank condition puts a freshly built CtuDate in its slot, so
     * the list always has four entries.
     */
    private List<CtuDate> getQueryDurationAndOlderAndExpiry(String cond_1, String cond_2, String cond_3, String cond_4) {
        List<CtuDate> ret = new ArrayList<>();
        ret.add(getQueryCondDateVal(cond_1));
        ret.add(getQueryCondDateVal(cond_2));
        String older_Str = getQueryCondVal(cond_3);
        // Both integer values are read even when their text is blank, but they are only used when
        // the text is not blank.
        int older = getQueryCondIntVal(cond_3);
        String expiry_Str = getQueryCondVal(cond_4);
        int expiry = getQueryCondIntVal(cond_4);
        CtuDate today = new CtuDate();
        today.setToToday();
        Calendar ago = Calendar.getInstance();
        if (!older_Str.trim().equals("")) {
            ago.set(today.getYear(), today.getMonth() - 1, today.getDay());
            ago.add(6, -older);
            CtuDate olderDate = new CtuDate();
            olderDate.setDate(CtuDate.getYYYYMMDD(ago));
            ret.add(olderDate);
        } else {
            ret.add(new CtuDate());
        }
        if (!expiry_Str.trim().equals("")) {
            // The same Calendar is reused. set overwrites year, month and day, so the older shift
            // does not carry into the expiry date.
            ago.set(today.getYear(), today.getMonth() - 1, today.getDay());
            ago.add(6, expiry);
            CtuDate expiryDate = new CtuDate();
            expiryDate.setDate(CtuDate.getYYYYMMDD(ago));
            ret.add(expiryDate);
        } else {
            ret.add(new CtuDate());
        }
        return ret;
    }

    /**
     * Builds a grouping string from up to three (reference, order) pairs, skipping any reference
     * of -1, and stores it both internally and on the master. Example: (6003,"A",-1,"",6020,"D")
     * gives "6003-A,6020-D,"; the trailing comma becomes a blank token that genGroupCondition
     * skips.
     */
    protected void setGrouping(int group1, String group1Order, int group2, String group2Order, int group3, String group3Order) {
        StringBuilder strb = new StringBuilder();
        if (group1 != -1)
            strb.append(group1).append("-").append(group1Order).append(",");
        if (group2 != -1)
            strb.append(group2).append("-").append(group2Order).append(",");
        if (group3 != -1)
            strb.append(group3).append("-").append(group3Order).append(",");
        String groupingAttrs = strb.toString();
        setInternalGroupingAttrs(groupingAttrs);
        this._master.setGroupingAttrs(groupingAttrs);
        _cat.info("[M00][GROUP] setGrouping override -> {}", getInternalGroupingAttrs());
    }

    /**
     * Works like setGrouping for sorting. Example: (6010,"D",-1,"",-1,"") gives "6010-D,", so plan
     * start is sorted descending. Both the internal value and the master are updated, and
     * genSortCondition reads the master on the next query.
     */
    protected void setSorting(int sorting1, String sorting1Order, int sorting2, String sorting2Order, int sorting3, String sorting3Order) {
        StringBuilder strb = new StringBuilder();
        if (sorting1 != -1)
            strb.append(sorting1).append("-").append(sorting1Order).append(",");
        if (sorting2 != -1)
            strb.append(sorting2).append("-").append(sorting2Order).append(",");
        if (sorting3 != -1)
            strb.append(sorting3).append("-").append(sorting3Order).append(",");
        String sortingAttrs = strb.toString();
        setInternalSortingAttrs(sortingAttrs);
        this._master.setSortingAttrs(sortingAttrs);
        _cat.info("[M00][SORT] setSorting override -> {}", getInternalSortingAttrs());
    }

    /**
     * Orders items by a list of conditions. Each condition's result is compareItem multiplied by
     * -1 for Order "D" and by 1 otherwise, and the first non-zero level decides, returned as 1 or
     * -1. Ties end on the issue object key, ascending whatever the Order, so two items compare
     * equal only when they share that key.
     */
    static class IssueDataItemComparator implements Comparator<IssueReportDataItem> {
        List<Map<String, String>> sortingCondition;

        static final int GT = 1;

        static final int LT = -1;

        static final int EQ = 0;

        public IssueDataItemComparator(List<Map<String, String>> sortingCondition) {
            this.sortingCondition = sortingCondition;
        }

        public int compare(IssueReportDataItem itemA, IssueReportDataItem itemB) {
            int level = 0;
            // Holds one result per level. level also advances over skipped entries, and because
            // there are three slots the condition list must have at most three entries.
            int[] compareLevels = { 0, 0, 0 };
            Iterator<Map<String, String>> ite = this.sortingCondition.iterator();
            while (ite.hasNext()) {
                Map<String, String> hs = ite.next();
                // Order must be present; genGroupCondition and genSortCondition always set it.
                int order = (((String)hs.get("Order")).equalsIgnoreCase("D")) ? -1 : 1;
                String refNoStr = hs.get("UdaRefNo");
                // Entries with a missing reference are skipped, and unparsable ones are logged and
                // skipped, so the remaining conditions still apply.
                if (refNoStr == null || refNoStr.isEmpty()) {
                    level++;
                    continue;
                }
                int refNo;
                try {
                    refNo = Integer.parseInt(refNoStr);
                } catch (NumberFormatException e) {
                    MarsReportHandler4CustomizeReport._cat.warn("[M00][SORT] invalid UdaRefNo: '{}'", refNoStr);
                    level++;
                    continue;
                }
                compareLevels[level] = order * MarsReportHandler4CustomizeReport.compareItem(itemA, itemB, refNo);
                if (compareLevels[level] != 0)
                    return (compareLevels[level] > 0) ? 1 : -1;
                level++;
            }
            // Both items must carry an issue here. The key tie-break makes the ordering total,
            // which doGrouping's TreeSet relies on to keep distinct issues apart.
            return Integer.compare(itemA.getIssue().getIssueObjKey(), itemB.getIssue().getIssueObjKey());
        }
    }
}
