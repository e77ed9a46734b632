/*
 * Pairs a company key and a report key with the report's query text, which is stored as given with
 * no parsing.
 */
package tw.com.mt.tm.api.bean;

/**
 * A saved customized report query as given to API users.
 */
public class CustomizedReport {

    private int companyKey;
    private int reportKey;
    private String query;

    public int getCompanyKey() {
        return companyKey;
    }

    public void setCompanyKey(int companyKey) {
        this.companyKey = companyKey;
    }

    public int getReportKey() {
        return reportKey;
    }

    public void setReportKey(int reportKey) {
        this.reportKey = reportKey;
    }

    public String getQuery() {
        return query;
    }

    /**
     * Accepts any string, null included, without checking the query's syntax.
     */
    public void setQuery(String query) {
        this.query = query;
    }
}
