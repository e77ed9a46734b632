package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Project;

/**
 * The daily report setting of a project on its way into a project template (see
 * DailyReportIF.getDailyReportMap): the project it is read from (null when the reports are not
 * carried over), the key of the template it is written to, whether the configuration sets are
 * saved with it, and the template that report subscriptions made from it are tagged with.
 */
public class DailyReportMap {

    private final Project project;
    private int templateKey;
    private boolean saveConfigurationSet;
    private int fromTemplate;

    public DailyReportMap(Project project) {
        this.project = project;
    }

    public Project getProject() {
        return project;
    }

    public int getTemplateKey() {
        return templateKey;
    }

    public void setTemplateKey(int templateKey) {
        this.templateKey = templateKey;
    }

    public boolean isSaveConfigurationSet() {
        return saveConfigurationSet;
    }

    public void setSaveConfigurationSet(boolean saveConfigurationSet) {
        this.saveConfigurationSet = saveConfigurationSet;
    }

    public int getFromTemplate() {
        return fromTemplate;
    }

    public void setFromTemplate(int fromTemplate) {
        this.fromTemplate = fromTemplate;
    }
}
