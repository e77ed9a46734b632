package tw.com.mt.tm.api.service;

import tw.com.mt.tm.api.bean.CustomizedReport;

/**
 * The customized report service of the API that customized reports and plugins are given.
 */
public interface CustomizedReportApiService {

    CustomizedReport getCustomizedReport(int companyKey, int reportKey);

    void updateCustomizedReport(int companyKey, int reportKey, String query);
}
