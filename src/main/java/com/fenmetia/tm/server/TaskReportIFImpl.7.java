package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.db.DBUtil;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class TaskReportIFImpl extends BaseReportIF implements TaskReportIF {
    private final static Logger log = LoggerFactory.getLogger(TaskReportIFImpl.class);
    
    @Autowired private DBUtil dbUtil;
    @Autowired private TaskIF taskIF;
    @Autowired private TopicIF topicIF;
    @Value("${BackEndDB}")
    private int dbType = 0;

    @Override
    public void expandTopicToLowestTopicsStr(FormSetting fs, Project proj, Company company, boolean containsDocFolder, boolean contains234Task) {
        int udaSet = fs.getInt("uda_set", -1);
        TreeRoot treeRoot = proj.getTreeRoot(); 
        TreeRoot holderRoot = proj.getDocHoldingTreeRoot();
        List allTopicList = new LinkedList();
        String value = fs.getValue("tkey").trim();
        List tokens = CtuUtil.makeTokens(value,",");
        boolean isDocFolder = false;
        for(Iterator it = tokens.iterator();it.hasNext();) {
            String token = (String)it.next();
            token = token.trim();
            int parentObjKey = 0;
            isDocFolder = false;
            try {
                parentObjKey = Integer.parseInt(token);
                // A key already collected, for example as a descendant of an earlier token, is
                // skipped so its subtree is not walked twice.
                if(allTopicList.contains(""+parentObjKey)) {
                    continue;
                }
                List topicList = new LinkedList();
                TreeNode treeNode = treeRoot.getTreeNode(parentObjKey);
                // The doc holding tree is searched only when the main tree has no such node and
                // the caller allowed doc folders.
                if(containsDocFolder && treeNode == null) {
                    treeNode = holderRoot.getTreeNode(parentObjKey);
                    isDocFolder = true;  
                }
                if(treeNode != null) {
                    topicList.add(treeNode);
                    // Descendants are taken from the same tree the node was found in.
                    if(!isDocFolder) {
                        treeRoot.getAllChildren(topicList, treeNode);
                    }
                    else {
                        holderRoot.getAllChildren(topicList, treeNode);
                    }

                    for(Iterator itx = topicList.iterator(); itx.hasNext();) {
                        TreeNode tmpTreeNode = (TreeNode)itx.next();
                        TopicBase topicBase = (TopicBase)tmpTreeNode.getValue();
                        if(!allTopicList.contains(""+topicBase.getTopicObjKey())) allTopicList.add(""+topicBase.getTopicObjKey());
                        // Task keys are gathered only for leaf topics in the main tree. A missing
                        // uda_set (-1) passes the check; only an explicit 0 blocks it.
                        if(!topicBase.canContainSubTopics() && topicBase.hasTask() && (udaSet == -1 || udaSet != 0) && !isDocFolder) {
                            Topic topic = topicIF.getTopic(company, topicBase.getTopicObjKey());
                            List tasks = topic.getTasks();
                            List taskKeyList = new LinkedList();

                            for(Iterator _ite = tasks.iterator(); _ite.hasNext();) {
                                TaskBase tb = (TaskBase)_ite.next();
                                if(!allTopicList.contains(""+tb.getTaskObjKey())) allTopicList.add(""+tb.getTaskObjKey());
                                taskKeyList.add(""+tb.getTaskObjKey());
                            }

                            // The parent-key lookup is skipped when the topic had no tasks.
                            if(contains234Task && taskKeyList.size() > 0) { 
                                List be234TaskList = taskIF.findTaskListByParentKeys(company.getCompanyKey(), proj.getProjObjKey(), taskKeyList);
                                if(be234TaskList != null && be234TaskList.size() > 0) {
                                    for(Iterator ttt = be234TaskList.iterator(); ttt.hasNext();) {
                                        TaskBase task234 = (TaskBase)ttt.next();
                                        if(!allTopicList.contains(""+task234.getTaskObjKey())) allTopicList.add(""+task234.getTaskObjKey());
                                    }
                                }
                            }
                        }
                    }
                }
                else {
                    // A numeric key found in neither tree is kept as given.
                    if(!allTopicList.contains(""+parentObjKey)) allTopicList.add(""+parentObjKey);
                }
            } catch (NumberFormatException e) {
                continue;
            } catch (ServerException ex) {
                // A ServerException ends this token's expansion. Keys gathered before it stay in
                // the list and are still written below.
                log.warn("~accident~ :expand topic to lowest topic and task"+ ex.fillInStackTrace());
            }
            
            // The tokens were split before the loop, so rewriting tkey here does not change what
            // is iterated. A non-numeric token's continue skips this rewrite. If every token is
            // non-numeric, tkey keeps its original value.
            String tkeyStr = "";
            if(allTopicList.size() > 0){
                for(int i = 0;i < allTopicList.size();i ++){
                    tkeyStr += (String)allTopicList.get(i)+",";
                }
            }
            
            if(tkeyStr.length() > 0){
                // Drops the trailing comma, e.g. "5,12," becomes "5,12".
                tkeyStr = tkeyStr.substring(0,tkeyStr.length() -1);
            }
            
            fs.put("tkey",tkeyStr);
        }
    }

    /**
     * Appends a parent_obj_key IN filter built from the expanded tkey, without doc folders or
     * child tasks. Example: tkey "3" expanding to 3, 7, 9 gives " AND t.parent_obj_key IN ( 3 , 7
     * , 9) ".
     */
    private void findTasksTopics(Project proj, FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf, Company company) {
        expandTopicToLowestTopicsStr(fs, proj, company, false, false);
        
        String value = fs.getValue("tkey").trim();
        List tokens = CtuUtil.makeTokens(value,",");
        boolean isFirst = true;
        for(Iterator it = tokens.iterator();it.hasNext();) {
            String token = (String)it.next();
            token = token.trim();
            int parentObjKey = 0;
            try {
                parentObjKey = Integer.parseInt(token);
            } catch (NumberFormatException e) {
                continue;
            }
            if(isFirst) {
                isFirst = false;
                extraWhereBuf.append(" AND t.parent_obj_key IN ( ");
            }
            else {
                extraWhereBuf.append(" , ");
            }
            extraWhereBuf.append(""+parentObjKey);
        }
        // The parenthesis is closed only if it was opened, so an empty or all-non-numeric tkey
        // adds nothing.
        if(!isFirst) {
            extraWhereBuf.append(") \n");
        }
        // if no tkey given, it is the same as select all tkeys, so it makes no difference
    }

    /**
     * Appends an OR of uda_set matches, one per token. Example: "1, 2" becomes " AND (t.uda_set=…
     * OR t.uda_set=…)". A blank uda_set filters on uda_set 0.
     */
    private void findTasksUdaSet(FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {

        List tokens = CtuUtil.makeTokens(fs.getValue("uda_set"), ", "); // both comma and space

        if(tokens.size() == 0) {
            extraWhereBuf.append(" AND (");
            extraWhereBuf.append("t.uda_set=");
            addSQLString(extraWhereBuf,"0");
            extraWhereBuf.append(") \n");
        }
        else if(tokens.size() > 0) {
            extraWhereBuf.append(" AND (");
            boolean isFirst = true;
            for(Iterator it = tokens.iterator();it.hasNext();) {
                String token = (String)it.next();
                if(!isFirst) {
                    extraWhereBuf.append(" OR ");
                }
                extraWhereBuf.append("t.uda_set=");
                addSQLString(extraWhereBuf,token);
                isFirst = false;
            }
            extraWhereBuf.append(") \n");
        }
    }
    
    // Returns {from, to, today minus label_2 days, today plus label_3 days}, or null on error or when nothing is set.
    @Override
    public CtuDate[] processDateRange(FormSetting fs, CtuDate today, String label, String displayName, ValidationException ve) {
        String label0 = label +"_0";
        String label1 = label +"_1";
        String label2 = label +"_2";
        String label3 = label +"_3";

        CtuDate date0 = new CtuDate();
        CtuDate date1 = new CtuDate();
        CtuDate date2 = null;
        CtuDate date3 = null;

        boolean hadError = false;

        String value0 = fs.getValue(label0).trim();

        String value1 = fs.getValue(label1).trim();

        try {
            date0.setDate(value0);
        }
        catch(IllegalArgumentException e0) {
            hadError = true;
            ve.addMessage(label, displayName, false, "msg.validation.bad_date_format");
            fs.markLabel(label);
            fs.markLabel(label0);
            hadError = true;
        }

        try {
            date1.setDate(value1);
        }
        catch(IllegalArgumentException e1) {
            // Only the first bad date adds a message for the label, but each bad field is marked.
            if(!hadError) {
                ve.addMessage(label, "msg.validation.bad_date_format");
                fs.markLabel(label);
            }
            hadError = true;
            fs.markLabel(label1);
        }
        // All four fields are checked before returning, so every bad field is marked in one pass.
        if(BasicValidation.validatePositiveInteger(fs, label2, true, ve, true, "msg.validation.no_value", "msg.validation.non_negative_int", "msg.validation.non_negative_int") ) {
            int days = fs.getInt(label2, -1);
            // -1 means the field is blank. Example: label_2 = 7 gives today minus 7 days.
            if(days != -1) {
                date2 = today.clone();
                date2.addDays(-days);
            }
        }
        else {
            fs.markLabel(label);
            hadError = true;
        }
        if(BasicValidation.validatePositiveInteger(fs, label3, true, ve, true, "msg.validation.no_value", "msg.validation.non_negative_int", "msg.validation.non_negative_int") ) {
            int days = fs.getInt(label3, -1);
            if(days != -1) {
                date3 = today.clone();
                date3.addDays(days);
            }
        }
        else {
            fs.markLabel(label);
            hadError = true;
        }
        if(hadError) return null;

        CtuDate[] dates = new CtuDate[4];
        dates[0] = null;
        dates[1] = null;
        dates[2] = date2;
        dates[3] = date3;

        // The two dates are ordered so dates[0] is always the earlier one, whichever field it came
        // from.
        if(!date0.isEmpty() && !date1.isEmpty()) {
            if(date0.isOlder(date1)) {
                dates[0] = date0;
                dates[1] = date1;
            }
            else {
                dates[0] = date1;
                dates[1] = date0;
            }
        }
        else {
            // With one date given, the other end of the range stays null, i.e. open.
            if(!date0.isEmpty()) dates[0] = date0;
            if(!date1.isEmpty()) dates[1] = date1;
        }

        if(dates[0] == null && dates[1] == null && dates[2] == null && dates[3] == null) return null;

        return dates;
    }

    private void findTaskSdaUrl(SdaDef sdaDef, FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
        String label = "sda"+ sdaDef.getSdaRefNo();

        findTaskUrl(label, fs, ve, extraWhereBuf);
    }

    private void findTaskSdaFloat(SdaDef sdaDef, FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
        String label = "sda"+ sdaDef.getSdaRefNo();
        String sdaName = sdaDef.getSdaName();

        findTaskFloat(label, sdaName, fs, ve, extraWhereBuf);
    }

    private void findTaskSdaInt(SdaDef sdaDef, FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
        String label = "sda"+ sdaDef.getSdaRefNo();
        String sdaName = sdaDef.getSdaName();

        findTaskInt(label, sdaName, fs, ve, extraWhereBuf);
    }

    /**
     * The label "uda" plus the ref number is both the form field prefix and the column name on t.
     */
    private void findTaskUdaInt(UdaDef udaDef, FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
        String label = "uda"+ udaDef.getUdaRefNo();
        String udaName = udaDef.getUdaName();

        findTaskInt(label, udaName, fs, ve, extraWhereBuf);
    }

    private void findTaskUdaFloat(UdaDef udaDef, FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
        String label = "uda"+ udaDef.getUdaRefNo();
        String udaName = udaDef.getUdaName();

        findTaskFloat(label, udaName, fs, ve, extraWhereBuf);
    }
    /**
     * Appends an integer filter on column t.<label>. Reversed bounds are swapped, e.g. _0=9, _1=3
     * gives 3..9. A single bound means equality, e.g. only _0=5 gives = 5. Nothing is added when
     * both fields are blank.
     */
    private void findTaskInt(String label, String udaName, FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
        String label0 = label +"_0";
        String label1 = label +"_1";

        String val0 = fs.getValue(label0).trim();

        String val1 = fs.getValue(label1).trim();

        long int0 = 0;
        long int1 = 0;
        boolean hadError = false;
        boolean hasInt0 = false;
        boolean hasInt1 = false;

        if(val0.length() != 0) {
            try {
                int0 = Long.parseLong(val0);
                hasInt0 = true;
            }
            catch(NumberFormatException e) {
                hadError = true;
                ve.addMessage(label, udaName, false, "msg.validation.value_non_integer");
                fs.markLabel(label);
                fs.markLabel(label0);
            }
        }

        if(val1.length() != 0) {
            try {
                int1 = Long.parseLong(val1);
                hasInt1 = true;
            }
            catch(NumberFormatException e) {
                if(!hadError) {
                    ve.addMessage(label, "msg.validation.value_non_integer");
                    fs.markLabel(label);
                }
                fs.markLabel(label1);
                hadError = true;
            }
        }

        // On any parse error no SQL is appended, so a half-built filter never reaches the query.
        if(hadError) return;

        if(hasInt0) {
            if(hasInt1) {
                if(int0 > int1) {
                    long t = int1;
                    int1 = int0;
                    int0 = t;
                }
            }
            else {
                int1 = int0;
            }
        }
        else {
            if(hasInt1) {
                int0 = int1;
            }
            else {
                return;
            }
        } 

        String tableUdaName = "";
        String int0Str = "";
        String int1Str = "";
        String addCastStr = "";

        // With dbType 1, the column is cast to NVARCHAR and the bounds are quoted strings.
        // Otherwise the bounds stay numeric and ::int is applied to the column.
        if(dbType == 1) {
            tableUdaName = "CAST(t."+label+" AS NVARCHAR)" ;
            int0Str = "'"+int0+"'";
            int1Str = "'"+int1+"'";
            addCastStr = "";
        }
        else {
            tableUdaName = "t."+label;
            int0Str = ""+int0;
            int1Str = ""+int1;
            addCastStr = "::int";
        }

        // Null and empty values are excluded before the cast comparison.
        extraWhereBuf.append(" AND ").append(tableUdaName).append(" is not null AND ")
        .append(tableUdaName).append(" != ''"+" \n");

        if(int0 == int1) {
            extraWhereBuf.append(" AND ").append(tableUdaName+addCastStr).append(" = ").append(int0Str).append(" \n");
        }
        else {
            extraWhereBuf.append(" AND ").append(tableUdaName+addCastStr).append(" >= ").append(int0Str).append(" AND ")
            .append(tableUdaName+addCastStr).append(" <= ").append(int1Str).append(" \n");
        }
    }

    /**
     * Unlike findTaskInt, bounds are neither swapped nor merged. Each given bound adds its own
     * condition, e.g. only _0=1.5 gives ">= 1.5".
     */
    private void findTaskFloat(String label, String udaName, FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
        String label0 = label +"_0";
        String label1 = label +"_1";

        String val0 = fs.getValue(label0).trim();

        String val1 = fs.getValue(label1).trim();

        double double0 = 0;
        double double1 = 0;
        boolean hadError = false;
        boolean hasDouble0 = false;
        boolean hasDouble1 = false;

        if(val0.length() != 0) {
            try {
                double0 = Double.parseDouble(val0);
                hasDouble0 = true;
            }
            catch(NumberFormatException e) {
                hadError = true;
                ve.addMessage(label, udaName, false, "msg.validation.value_non_float");
                fs.markLabel(label);
                fs.markLabel(label0);
            }
        }

        if(val1.length() != 0) {
            try {
                double1 = Double.parseDouble(val1);
                hasDouble1 = true;
            }
            catch(NumberFormatException e) {
                if(!hadError) {
                    ve.addMessage(label, "msg.validation.value_non_float");
                    fs.markLabel(label);
                }
                fs.markLabel(label1);
                hadError = true;
            }
        }

        if(hadError) return;
        if(!hasDouble0 && !hasDouble1) return;

        String tableUdaName = "";
        String double0Str = "";
        String double1Str = "";
        String addCastStr = "";

        if(dbType == 1) {
            tableUdaName = "CAST(t."+label+" AS NVARCHAR)" ;
            double0Str = "'"+double0+"'";
            double1Str = "'"+double1+"'";
            addCastStr = "";
        }
        else {
            tableUdaName = "t."+label;
            double0Str = ""+double0;
            double1Str = ""+double1;
            addCastStr = "::float";
        }

        // The null check uses the uncast column. The empty-string check uses the possibly cast
        // one.
        extraWhereBuf.append(" AND t.").append(label).append(" is not null AND ").append(tableUdaName).append(" != ''"+" \n");

        if(hasDouble0) {
            extraWhereBuf.append(" AND ").append(tableUdaName).append(addCastStr).append(" >= ").append(double0Str).append(" \n");
        }
        if(hasDouble1) {
            extraWhereBuf.append(" AND ").append(tableUdaName).append(addCastStr).append(" <= ").append(double1Str).append(" \n");
        }
    }
    
    private void findTaskSdaString(SdaDef sdaDef, FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
        String label = "sda"+ sdaDef.getSdaRefNo();
        
        findTaskString(label, fs, ve, extraWhereBuf);
    }

    private void findTaskUdaString(UdaDef udaDef, FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
        String label = "uda"+ udaDef.getUdaRefNo();
        
        findTaskString(label, fs, ve, extraWhereBuf);
    }
    
    /**
     * A blank field adds no condition. The match is built by genLIKECondition.
     */
    private void findTaskString(String label, FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
        String str = fs.getValue(label).trim();
        
        if(str.length() != 0) {
            extraWhereBuf.append(" AND ");
            extraWhereBuf.append(dbUtil.genLIKECondition("t."+label, str));
        }
    }

    private void findTaskUdaUrl(UdaDef udaDef, FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
        String label = "uda"+ udaDef.getUdaRefNo();

        findTaskUrl(label, fs, ve, extraWhereBuf);
    }
    
    private void findTaskUrl(String label, FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
        String str = fs.getValue(label).trim();

        if(str.length() != 0) {
            extraWhereBuf.append(" AND ");
            extraWhereBuf.append(dbUtil.genLIKECondition("t."+label, str));
        }
    }

    private void findTaskSdaDate(SdaDef sdaDef, CtuDate today, FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
        String label = "sda"+ sdaDef.getSdaRefNo();
        String sdaName = sdaDef.getSdaName();
        
        findTaskDate(label, sdaName, today, fs, ve, extraWhereBuf);
    }

    private void findTaskUdaDate(UdaDef udaDef, CtuDate today, FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
        String label = "uda"+ udaDef.getUdaRefNo();
        String udaName = udaDef.getUdaName();
        
        findTaskDate(label, udaName, today, fs, ve, extraWhereBuf);
    }
    
    /**
     * Each part of the date range becomes its own condition: the from/to range, the last N days,
     * and the next N days. When more than one is present, they are OR'ed.
     */
    private void findTaskDate(String label, String udaName, CtuDate today, FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
        CtuDate[] dates = processDateRange(fs, today, label, udaName, ve);
        if(dates == null) return;

        int count = 0;
        if(dates[0] != null || dates[1] != null) count++;
        if(dates[2] != null) count++;
        if(dates[3] != null) count++;
        if(count == 0) return;
        
        boolean needOR = false;        
        extraWhereBuf.append(" AND ");
        // Example with two parts: " AND (( a ) OR ( b ))". The outer parentheses keep the OR from
        // escaping the preceding ANDs.
        if(count > 1) extraWhereBuf.append("((");
        
        String tableUdaName = "";

        if(dbType == 1) {
            tableUdaName = "CAST(t."+label+" AS NVARCHAR)" ;
        }
        else {
            tableUdaName = "t."+label;
        }
        
        if(dates[0] != null || dates[1] != null) {
            needOR = true;
            if(dates[0] != null) {
                // Dates are compared as YYYYMMDD text, which sorts in date order.
                String date0 = dates[0].toYYYYMMDD();
                extraWhereBuf.append(" ").append(tableUdaName).append(" >= '").append(date0).append("'");
            }
            if(dates[0] != null && dates[1] != null) extraWhereBuf.append(" AND ");
            if(dates[1] != null) {
                String date1 = dates[1].toYYYYMMDD();
                extraWhereBuf.append(" ").append(tableUdaName).append(" <= '").append(date1).append("'");
            }
            // With only an upper bound, values sorting below '0', such as empty text, are
            // excluded.
            if(dates[0] == null && dates[1] != null){
                extraWhereBuf.append(String.format("AND %s > '0'", tableUdaName));
            }
        }
        // Window from today minus label_2 days up to today, both ends inclusive.
        if(dates[2] != null) {
            if(needOR) extraWhereBuf.append(") OR (");
            needOR = true;
            extraWhereBuf.append(" ").append(tableUdaName).append(" >= '").append(dates[2].toYYYYMMDD())
                         .append("' AND ").append(tableUdaName).append(" <= '").append(today.toYYYYMMDD()).append("'");
        }
        // Window from today up to today plus label_3 days, both ends inclusive.
        if(dates[3] != null) {
            if(needOR) extraWhereBuf.append(") OR (");
            needOR = true;
            extraWhereBuf.append(" ").append(tableUdaName).append(" <= '").append(dates[3].toYYYYMMDD())
                         .append("' AND ").append(tableUdaName).append(" >= '").append(today.toYYYYMMDD()).append("'");
        }
        
        if(count > 1) extraWhereBuf.append("))");
        extraWhereBuf.append("\n");
    }
    
    private void findTaskSdaUserID(SdaDef sdaDef, FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
        String label = "sda"+ sdaDef.getSdaRefNo();
        findTaskUserID(label, fs, ve, extraWhereBuf);
    }

    private void findTaskUdaUserID(UdaDef udaDef, FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
        String label = "uda"+ udaDef.getUdaRefNo();
        
        findTaskUserID(label, fs, ve, extraWhereBuf);
    }

}
