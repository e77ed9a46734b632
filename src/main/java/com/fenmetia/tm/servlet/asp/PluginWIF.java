/*
 * Manages the report and menu plugins found under the application's content root. At startup it
 * scans the plugins, deploys their templates, and registers a request dispatcher for each plugin
 * under that plugin's own folder. It then registers the command that removes a customized report.
 * Removal looks up the report, finds its plugin by report key, and undoes the startup steps: it
 * deletes the report record and the plugin files, unregisters the dispatcher and drops the
 * plugin's menu items.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.PluginUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.CustomizedReport;
import com.fenmetia.tm.data.Plugin;
import com.fenmetia.tm.server.PluginIF;
import com.fenmetia.tm.server.TaskReportIF;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.util.List;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class PluginWIF {
    private static final Logger LOG = LoggerFactory.getLogger(PluginWIF.class);
    
    @Autowired private Application app;
    @Autowired @Qualifier("ASP") private RequestDispatchManager rm;
    @Autowired private PluginIF pluginIF;
    @Autowired private TaskReportIF taskReportIF;
    
    @PostConstruct
    private void init() {
        // Plugins are registered before the removal command. Both steps need rm, which is injected
        // before this method runs.
        preparePlugins();
        registerRequests();
    }

    private void preparePlugins() {
        String contentRootDir = app.getContentRootDir();
        List<Plugin> plugins = PluginUtil.scanPlugins(contentRootDir);
        PluginUtil.deployWMTemplates(contentRootDir, plugins);
        
        for (Plugin plugin : plugins) {
            String pluginFolder = "";
            // A report plugin's folder is named by its report key, and any other plugin's folder
            // by its menu command. For example, root /c, domain d, company 7 and report key 42
            // give /c/d/7/plugins/42.
            if (plugin.getReportKey() != -1) {
                pluginFolder = String.format("%s/%s/%s/plugins/%s", contentRootDir, plugin.getDomainID(), plugin.getCompanyID(), plugin.getReportKey());
            } else {
                pluginFolder = String.format("%s/%s/%s/plugins/%s", contentRootDir, plugin.getDomainID(), plugin.getCompanyID(), plugin.getMenuCmd());
            }
            pluginIF.registerRequestDispatcher(this.rm, pluginFolder, plugin);
        }
    }
    
    private void registerRequests() {
        this.rm.registerProcessRequest("do_remove_customized_report", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws ServerException, SkipTemplateException {
                doRemoveCustomizedReport(cont);
            }
        }
        );
    }

    private void doRemoveCustomizedReport(WebContext cont) throws ServerException {
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);

        int companyKey = TMWMUtil.getCompany(cont).getCompanyKey();

        // A missing report_key becomes -1.
        int reportKey = fs.getInt("report_key", -1);

        String contentRootDir = app.getContentRootDir();
        String pluginFolder = "";
        Plugin plugin = null;
        
        CustomizedReport report = this.taskReportIF.loadCustomizedReport(companyKey, reportKey);
        
        // An unknown report stops the request before anything is deleted.
        if (report == null) {
            throw new InvalidParameterServerException(String.format("Report %s not found in company %s", reportKey, companyKey));
        }

        if (reportKey != -1) {
            plugin = PluginUtil.scanPluginByReportKey(contentRootDir, reportKey);
            pluginFolder = String.format("%s/%s/%s/plugins/%s", contentRootDir, plugin.getDomainID(), plugin.getCompanyID(), plugin.getReportKey());
        }

        // The report record is removed first, then the plugin files, then the dispatcher, and the
        // menu entries last.
        taskReportIF.deleteCustomizedReport(companyKey, reportKey);
        pluginIF.removePluginFile(pluginFolder);
        pluginIF.unRegisterRequestDispatcher(this.rm, plugin);
        app.getAppMenu().removePluginMenuItems(plugin);
        
        TMWMUtil.setDoneMessage(cont, "msg.done.report.is.removed");
        // The continue button returns to the customized report management page, which is also the
        // command rendered here.
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_across_project_customer_report_man");
        TMWMUtil.setDisplay(cont, null, "p_across_project_customer_report_man", null);

    }
}
