/*
 * Exposes customized reports through the injected task-report server. Reads are loaded and
 * converted to the API bean. Updates pack the report key and query text into a form-setting map,
 * hand it to the same server, and wrap any failure in InternalException.
 */
package tw.com.mt.tm.api.service.impl;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.ApiServiceLocator;
import com.fenmetia.tm.server.TaskReportIF;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;

import tw.com.mt.tm.api.InternalException;
import tw.com.mt.tm.api.bean.CustomizedReport;
import tw.com.mt.tm.api.internal.CustomizedReportConverter;
import tw.com.mt.tm.api.service.CustomizedReportApiService;

/**
 * Implementation of {@link CustomizedReportApiService} based on DB
 *
 */
@Controller
public class CustomizedReportApiServiceImpl implements CustomizedReportApiService {
    private static final Logger LOGGER = LoggerFactory.getLogger(ApiServiceLocator.class);

    @Autowired
    private TaskReportIF taskReportIF;

    @Override
    public CustomizedReport getCustomizedReport(final int companyKey, final int reportKey) {
        // The server result is converted directly, and no exception wrapping happens here, unlike
        // the update path.
        return CustomizedReportConverter.convert(taskReportIF.loadCustomizedReport(companyKey, reportKey));
    }

    @Override
    public void updateCustomizedReport(final int companyKey, final int reportKey, final String query) {
        try {
            FormSetting< ? > fs = new FormSetting<>();
            // The form map holds strings, so the int key is concatenated onto an empty string; for
            // example, 42 becomes "42".
            fs.put("report_key", "" + reportKey);
            fs.put("query", query);
            taskReportIF.updateCustomizedReportByFormSetting(companyKey, fs);
        } catch (Exception e) {
            throw new InternalException(String.format("Unable to get report %s from company %s", reportKey, companyKey), e);
        }
    }
}
