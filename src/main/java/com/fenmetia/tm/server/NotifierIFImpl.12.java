package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ResourceReport;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.webmacro.Context;

/**
 * Spring service; its collaborators are field-injected.
 */
@Service
public class NotifierIFImpl implements NotifierIF {

    /**
     * Prepares the template context for the tasks statistics report email.
     */
    private void prepareTasksStatisticsReportEmailContent(Context cont, FormSetting fs, Company company, ResourceReport report) throws ServerException {
        // Fills fs from the report first; query_scope, display_item and report_format below are
        // all read from fs.
        resourceReportIF.populateProjTasksStatisticsReportFormSetting(report, fs);
        fs.putString("report_key", "" + report.getReportKey());

        final CtuDate nowDate = new CtuDate();
        nowDate.setToToday();
        cont.put("nowDate", nowDate);

        List filteredProjStatisticses = null;

        final String projKeysStr = fs.getValue("query_scope");
        final List<String> projKeyList = CtuUtil.makeTokens(projKeysStr, ",");
        final List<Integer> projObjKeys = new ArrayList<Integer>();
        for (String projObjKey : projKeyList) {
            // Every token of query_scope must parse as an int; a non-numeric key throws
            // NumberFormatException and no context is finished.
            projObjKeys.add(Integer.parseInt(projObjKey));
        }
        // Statistics are loaded for the listed projects in one call; the per-project loop below
        // issues separate calls for each key.
        filteredProjStatisticses = statisticsIF.loadProjectStatisticsByProjObjKeys(company, projObjKeys);

        boolean ordinary = true;
        boolean late = true;
        boolean delay = true;
        boolean complete = true;
        boolean future = true;
        // Flags are matched as substrings of display_item, not as list items, so any value
        // containing the word turns the flag on.
        if (fs.getValue("display_item").indexOf("ordinary") != -1) {
            cont.put("ordinary", true);
        } else {
            ordinary = false;
            cont.put("ordinary", false);
        }
        if (fs.getValue("display_item").indexOf("late") != -1) {
            cont.put("late", true);
        } else {
            late = false;
            cont.put("late", false);
        }
        if (fs.getValue("display_item").indexOf("delay") != -1) {
            cont.put("delay", true);
        } else {
            delay = false;
            cont.put("delay", false);
        }
        if (fs.getValue("display_item").indexOf("complete") != -1) {
            cont.put("complete", true);
        } else {
            complete = false;
            cont.put("complete", false);
        }
        if (fs.getValue("display_item").indexOf("future") != -1) {
            cont.put("future", true);
        } else {
            future = false;
            cont.put("future", false);
        }

        boolean isShowProj = false;
        if (fs.getValue("report_format").equals("proj")) {
            isShowProj = true;
        }

        // Per-project task data is loaded only for a report_format other than "proj". That check
        // is an exact, case-sensitive match. All three maps are keyed by the same project key.
        if (!isShowProj) {
            HashMap<Integer, Map> taskByProjMap = new HashMap<Integer, Map>();
            HashMap taskStatisticsMap = new HashMap();
            HashMap projMap = new HashMap();

            for (int projObjKey : projObjKeys) {
                Project project = projectIF.getProject(company, projObjKey);
                Map taskMap = taskIF.getTaskBaseMapByObjKey(project, 0);
                taskByProjMap.put(projObjKey, taskMap);

                List tasks = statisticsIF.loadTaskStatisticsByProj(company, projObjKey);
                taskStatisticsMap.put(projObjKey, tasks);

                projMap.put(projObjKey, project.getProjBase());
            }

            cont.put("projMap", projMap);
            cont.put("taskByProjMap", taskByProjMap);
            cont.put("taskStatisticsMap", taskStatisticsMap);
        }

        cont.put("isShowProj", isShowProj);

        if (fs.getValue("display_item").indexOf("future") != -1) {
            cont.put("future", true);
        } else {
            cont.put("future", false);
        }

        cont.put("projKeyList", projKeyList);
        cont.put("filteredProjStatisticses", filteredProjStatisticses);

        // Uses the default locale's number format, which the template uses for number formatting.
        NumberFormat nf = NumberFormat.getInstance();
        cont.put("nf", nf);

        TMWMUtil.setFormSetting(cont, fs);
        cont.put("report", report);
    }

    @Autowired
    private ProjectIF projectIF;

    @Autowired
    private ResourceReportIF resourceReportIF;

    @Autowired
    private TaskIF taskIF;

    @Autowired
    private StatisticsIF statisticsIF;

}
