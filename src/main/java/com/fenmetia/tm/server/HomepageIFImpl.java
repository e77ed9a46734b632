/*
 * Builds the JSON data for a project's homepage info panel. getProjectInfo loads the project's
 * base info, base record and full project, then branches on the management type. Agile projects
 * get a name field, per-status work-item counts, non-archived iterations and an extra-fields list.
 * Other projects get progress, status day and SPI fields when statistics load, or only name,
 * owner, description and SDA fields when they do not. Each field is a JSON object with a localized
 * key label and a value, built by small private helpers that all receive the user's resource
 * bundle from getProjectInfo.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.BiaDef;
import com.fenmetia.tm.data.ColorTag;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Iteration;
import com.fenmetia.tm.data.ProjBia;
import com.fenmetia.tm.data.ProjSda;
import com.fenmetia.tm.data.ProjStatistics;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ProjectBaseInfo;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.StatusWorkItemCount;
import com.fenmetia.tm.data.User;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HomepageIFImpl implements HomepageIF {
    /**
     * Used only by maybeGetProjStatistics, to log a failed statistics load.
     */
    private Logger _cat = LoggerFactory.getLogger(this.getClass());
    /**
     * Property names shared by every field object the helpers build; SPAN is set to 2 only on the
     * name, owner and description entries, and other entries leave it out.
     */
    private static final String KEY = "key";
    private static final String VALUE = "value";
    private static final String SDA_REFNO = "sdaRefNo";
    private static final String URL = "url";
    private static final String SPAN = "span";
    @Autowired
    private ProjectIF projectIF;
    @Autowired
    private StatisticsIF statisticsIF;
    @Autowired
    private IterationIF iterationIF;
    @Autowired
    private ColorTagIF colorTagIF;

    /**
     * Besides the label and value, adds a url to p_view_proj_main with the project's object key as
     * pkey, e.g. object key 42 gives "p_view_proj_main?pkey=42".
     */
    private JSONObject getProjName(ProjectBase projectBase, CtuResourceBundle rb) throws JSONException {
        JSONObject projName = new JSONObject();
        projName.put(KEY, rb.getString("wm.label.proj_name"));
        projName.put(VALUE, projectBase.getProjName());
        projName.put(URL, String.format("%s?pkey=%d", "p_view_proj_main", projectBase.getProjObjKey()));
        projName.put(SPAN, 2);

        return projName;
    }

    /**
     * Returns null instead of an entry when the description is null or blank, or when BIA
     * definition 20010 is missing or not shown in the detail view; every caller checks for null
     * and then leaves the entry out.
     */
    private JSONObject getProjDesc(ProjectBase projectBase, ProjBia projBia, CtuResourceBundle rb) throws JSONException {
        String description = projectBase.getProjDesc();
        // 项目描述 BIA
        BiaDef descBia = projBia.getProjBiaDef(20010);
        if (description == null || description.trim().isEmpty() || descBia == null || !descBia.isInDetailView()) {
            return null;
        }

        JSONObject desc = new JSONObject();
        desc.put(KEY, rb.getString("wm.label.desc"));
        desc.put(VALUE, description);
        desc.put(SPAN, 2);

        return desc;
    }

    /**
     * Visits SDA definitions in the order returned by getListSdaOrder(-1) and skips any whose
     * project value is null or blank, so the array may be empty. Each entry uses the SDA's own
     * name as its key (not a bundle label) and also carries the SDA reference number.
     */
    private JSONArray getProjSda(ProjectBase projectBase, ProjSda projSda) throws JSONException {
        JSONArray sdas = new JSONArray();
        for (SdaDef sdaDef : projSda.getListSdaOrder(-1)) {
            JSONObject sda = new JSONObject();
            String value = projectBase.getSdaValue(sdaDef.getSdaRefNo());
            if (value == null || value.trim().isEmpty()) {
                continue;
            }

            sda.put(KEY, sdaDef.getSdaName());
            sda.put(VALUE, value);
            sda.put(SDA_REFNO, sdaDef.getSdaRefNo());

            sdas.put(sda);
        }

        return sdas;
    }

    /**
     * Formats the owner as name followed by the ID in parentheses, e.g. name "Owner" and ID "u1"
     * give "Owner (u1)".
     */
    private JSONObject getProjOwner(ProjectBase projectBase, CtuResourceBundle rb) throws JSONException {
        JSONObject projOwner = new JSONObject();
        projOwner.put(KEY, rb.getString("wm.label.proj_owner"));
        projOwner.put(VALUE, String.format("%s (%s)", projectBase.getProjOwnerName(), projectBase.getProjOwnerID()));
        projOwner.put(SPAN, 2);
        return projOwner;
    }

    /**
     * Same value as getProjOwner, but the label comes from the "v9.wm.label.proj_owner" bundle
     * key; only the agile extra fields use it.
     */
    private JSONObject getAgileProjOwner(ProjectBase projectBase, CtuResourceBundle rb) throws JSONException {
        JSONObject projOwner = new JSONObject();
        projOwner.put(KEY, rb.getString("v9.wm.label.proj_owner"));
        projOwner.put(VALUE, String.format("%s (%s)", projectBase.getProjOwnerName(), projectBase.getProjOwnerID()));
        projOwner.put(SPAN, 2);
        return projOwner;
    }

    /**
     * Fallback layout used when no statistics could be loaded: name, owner, the optional
     * description, then the SDA entries, in that order.
     */
    private JSONArray getStorageProjectFields(ProjectBase projectBase, ProjBia projBia, ProjSda projSda, CtuResourceBundle rb) throws JSONException {
        JSONArray fields = new JSONArray();

        fields.put(this.getProjName(projectBase, rb));
        fields.put(this.getProjOwner(projectBase, rb));

        JSONObject desc = this.getProjDesc(projectBase, projBia, rb);
        if (desc != null) {
            fields.put(desc);
        }

        JSONArray sdas = this.getProjSda(projectBase, projSda);
        // Copies each SDA object into the flat fields array instead of nesting the SDA array as
        // one element.
        for (int i = 0; i < sdas.length(); i++) {
            JSONObject sda = sdas.getJSONObject(i);
            fields.put(sda);
        }

        return fields;
    }

    /**
     * The status day is held as an integer of the form year*10000 + month*100 + day. Dividing by
     * 10000 gives the year, the remainder divided by 100 gives the month, and the last remainder
     * is the day, each zero-padded into "yyyy-mm-dd".
     */
    private JSONObject getStatusDay(ProjectBase projectBase, CtuResourceBundle rb) throws JSONException {
        JSONObject statusDay = new JSONObject();
        statusDay.put(KEY, rb.getString("wm.label.project.bia_20022"));

        int date = projectBase.getStatusDayVal();
        // Zero means no date, so the localized unscheduled label is shown instead of "0000-00-00".
        if (date == 0) {
            statusDay.put(VALUE, rb.getString("label.proj_unscheduled"));
        } else {
            int year = date / 10000;
            date %= 10000;
            int month = date / 100;
            date %= 100;

            statusDay.put(VALUE, String.format("%04d-%02d-%02d", year, month, date));
        }

        return statusDay;
    }

    private JSONObject getPlannedProgressPercentage(ProjStatistics projStatistics, CtuResourceBundle rb) throws JSONException {
        JSONObject plannedProgressPercentage = new JSONObject();
        plannedProgressPercentage.put(KEY, rb.getString("wm.label.project.bia_20043"));
        // Prints the number with two decimals and a literal percent sign, without scaling it, e.g.
        // 37.5 gives "37.50%"; "%%" is needed because a lone % would start a format specifier.
        plannedProgressPercentage.put(VALUE, String.format("%.2f%%", projStatistics.getPlannedProgressPercentage()));

        return plannedProgressPercentage;
    }

    private JSONObject getActualProgressPercentage(ProjStatistics projStatistics, CtuResourceBundle rb) throws JSONException {
        JSONObject actualProgressPercentage = new JSONObject();
        actualProgressPercentage.put(KEY, rb.getString("wm.label.project.bia_20044"));
        actualProgressPercentage.put(VALUE, String.format("%.2f%%", projStatistics.getActualProgressPercentage()));

        return actualProgressPercentage;
    }

    /**
     * The "SPI" label is a fixed string, not a bundle lookup. A negative SPI shows "N/A";
     * otherwise the raw number is stored unformatted.
     */
    private JSONObject getSPI(ProjStatistics projStatistics) throws JSONException {
        JSONObject spi = new JSONObject();
        spi.put(KEY, "SPI");

        if (projStatistics.getSpi() < 0) {
            spi.put(VALUE, "N/A");
        } else {
            spi.put(VALUE, projStatistics.getSpi());
        }

        return spi;
    }

    /**
     * Field order for projects with statistics: name, owner, planned and actual percentages,
     * status day, SPI, the optional description, then the SDA entries.
     */
    private JSONArray getWBSProjectFields(ProjectBase projectBase, ProjStatistics projStatistics, ProjBia projBia, ProjSda projSda, CtuResourceBundle rb) throws JSONException {
        JSONArray fields = new JSONArray();

        fields.put(this.getProjName(projectBase, rb));
        fields.put(this.getProjOwner(projectBase, rb));

        fields.put(this.getPlannedProgressPercentage(projStatistics, rb));
        fields.put(this.getActualProgressPercentage(projStatistics, rb));
        fields.put(this.getStatusDay(projectBase, rb));
        fields.put(this.getSPI(projStatistics));

        JSONObject desc = this.getProjDesc(projectBase, projBia, rb);
        if (desc != null) {
            fields.put(desc);
        }

        JSONArray sdas = this.getProjSda(projectBase, projSda);
        for (int i = 0; i < sdas.length(); i++) {
            JSONObject sda = sdas.getJSONObject(i);
            fields.put(sda);
        }

        return fields;
    }

    /**
     * Unlike the display fields, this holds the raw numbers so they can be used as numbers rather
     * than preformatted text.
     */
    private JSONObject getWBSProjectProgress(ProjStatistics projStatistics) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("actualProgressPercentage", projStatistics.getActualProgressPercentage());
        data.put("plannedProgressPercentage", projStatistics.getPlannedProgressPercentage());
        data.put("SPI", projStatistics.getSpi());
        return data;
    }

    /**
     * The agile main fields hold only the name; owner, description and SDAs go into the separate
     * extra-fields array.
     */
    private JSONArray getAgileProjectFields(ProjectBase projectBase, CtuResourceBundle rb) throws JSONException {
        JSONArray fields = new JSONArray();
        fields.put(this.getProjName(projectBase, rb));
        return fields;
    }

    /**
     * Asks iterationIF for the iterations it returns for this company, user and project, drops the
     * archived ones, and keeps the remaining ones in their returned order.
     */
    private JSONArray getAgileProjectIteration(Company company, User user, int projObjKey) throws Exception {
        JSONArray data = new JSONArray();

        List<Iteration> iteration = iterationIF.getIteration(company.getCompanyKey(), user.getUserKey(), projObjKey)
            .stream()
            .filter(it -> !it.isArchived())
            .collect(Collectors.toList());

        for (Iteration it : iteration) {
            JSONObject entry = new JSONObject();

            entry.put("iterationObjKey", it.getIterationObjKey());
            entry.put("iterationName", it.getIterationName());
            entry.put("plannedStart", it.getPlannedStart());
            entry.put("plannedFinish", it.getPlannedFinish());

            data.put(entry);
        }

        return data;
    }

    /**
     * Builds one entry per status returned by iterationIF, with its work-item count.
     * backgroundColor is added only when colorTagIF returns a tag for that status, so some entries
     * may have no such key.
     */
    private JSONArray getAgileProjectWorkItemCount(Company company, User user, int projObjKey) throws Exception {
        JSONArray data = new JSONArray();

        List<StatusWorkItemCount> workItemCountList = iterationIF.getStatusWorkItemCount(company.getCompanyKey(), user.getUserKey(), projObjKey);
        for (StatusWorkItemCount c : workItemCountList) {
            JSONObject entry = new JSONObject();

            entry.put("statusObjKey", c.getStatusObjKey());
            entry.put("statusName", c.getStatusName());
            entry.put("priority", c.getPriority());
            entry.put("workItemCount", c.getWorkItemCount());

            // One color lookup per status entry.
            ColorTag colorTag = colorTagIF.getFirstColorTag(c.getStatusObjKey());
            if (colorTag != null) {
                entry.put("backgroundColor", colorTag.getBackgroundColor());
            }

            data.put(entry);
        }

        return data;
    }

    /**
     * Agile counterpart of the owner, description and SDA fields, using the agile owner label.
     */
    private JSONArray getAgileProjectExtraFields(ProjectBase projectBase, ProjBia projBia, ProjSda projSda, CtuResourceBundle rb) throws JSONException {
        JSONArray extraFields = new JSONArray();
        extraFields.put(this.getAgileProjOwner(projectBase, rb));

        JSONObject desc = this.getProjDesc(projectBase, projBia, rb);
        if (desc != null) {
            extraFields.put(desc);
        }

        JSONArray sdas = this.getProjSda(projectBase, projSda);
        for (int i = 0; i < sdas.length(); i++) {
            JSONObject sda = sdas.getJSONObject(i);
            extraFields.put(sda);
        }

        return extraFields;
    }

    /**
     * Passes the project's SPI warning factor, reminding factor and option through unchanged.
     */
    private JSONObject getProjectSPIParams(ProjectBase projectBase) throws JSONException {
        JSONObject data = new JSONObject();

        data.put("warning", projectBase.getSpiWarningFactor());
        data.put("reminding", projectBase.getSpiRemindingFactor());
        data.put("spiOption", projectBase.getSpiOption());

        return data;
    }

    /**
     * Turns any failure to load statistics into null, logging only the project key and not the
     * exception. getProjectInfo treats null as the signal to use the fields-only layout.
     */
    private ProjStatistics maybeGetProjStatistics(Company company, int projObjKey) {
        try {
            return statisticsIF.loadProjectStatisticsByProjObjKey(company, projObjKey);
        } catch (Exception e) {
            _cat.error("no projStatistics found for " + projObjKey);
            return null;
        }
    }

    /**
     * Result keys depend on the branch: agile gives fields, workItemCount, iteration and
     * extraFields; with statistics it gives fields, progress and spiParams; without statistics it
     * gives only fields.
     */
    @Override
    public JSONObject getProjectInfo(Company company, User user, int projObjKey) throws Exception {
        JSONObject info = new JSONObject();

        CtuResourceBundle rb = user.getResourceBundle();
        // baseInfo is read only for the management type, projectBase supplies the displayed
        // values, and the full project supplies the SDA and BIA definitions.
        ProjectBaseInfo baseInfo = projectIF.getProjectBaseInfo(company.getCompanyKey(), projObjKey);
        ProjectBase projectBase = projectIF.getProjectBase(company.getCompanyKey(), projObjKey);

        Project project = projectIF.getProject(company, projObjKey);
        ProjSda projSda = project.getProjSda();
        ProjBia projBia = project.getProjBia();

        // Compares exactly and case-sensitively with "agile"; any other type takes the
        // statistics-based path.
        if (baseInfo.getProjectManagementType().equals("agile")) {
            info.put("fields", this.getAgileProjectFields(projectBase, rb));
            info.put("workItemCount", this.getAgileProjectWorkItemCount(company, user, projObjKey));
            info.put("iteration", this.getAgileProjectIteration(company, user, projObjKey));
            info.put("extraFields", this.getAgileProjectExtraFields(projectBase, projBia, projSda, rb));
        } else {
            // A failed statistics load downgrades the output to the fields-only layout instead of
            // failing the whole request.
            ProjStatistics projStatistics = this.maybeGetProjStatistics(company, projObjKey);
            if (projStatistics != null) {
                info.put("fields", this.getWBSProjectFields(projectBase, projStatistics, projBia, projSda, rb));
                info.put("progress", this.getWBSProjectProgress(projStatistics));
                info.put("spiParams", this.getProjectSPIParams(projectBase));
            } else {
                info.put("fields", this.getStorageProjectFields(projectBase, projBia, projSda, rb));
            }
        }

        return info;
    }
}
