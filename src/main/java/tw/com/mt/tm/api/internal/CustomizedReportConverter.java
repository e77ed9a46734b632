/*
 * Converts a data-layer CustomizedReport into the API bean of the same simple name, copying its
 * company key, report key and query.
 */
package tw.com.mt.tm.api.internal;

import com.fenmetia.tm.data.CustomizedReport;

public class CustomizedReportConverter {

	/**
	 * Holds the report that convertBasicInformation reads. doConvert sets it first, and each
	 * static convert call uses its own instance.
	 */
	private CustomizedReport report;
	
	public static tw.com.mt.tm.api.bean.CustomizedReport convert(CustomizedReport report) {
		return new CustomizedReportConverter().doConvert(report);
	}
	
	private CustomizedReportConverter() {}
	
	private tw.com.mt.tm.api.bean.CustomizedReport doConvert(CustomizedReport report) {
		this.report = report;
		tw.com.mt.tm.api.bean.CustomizedReport cr = new tw.com.mt.tm.api.bean.CustomizedReport();
		
		convertBasicInformation(cr);
		
		return cr;
	}

	private void convertBasicInformation(tw.com.mt.tm.api.bean.CustomizedReport cr) {
		cr.setCompanyKey(report.getCompanyKey());
		cr.setReportKey(report.getReportKey());
		cr.setQuery(report.getQuery());
	}
	
}
