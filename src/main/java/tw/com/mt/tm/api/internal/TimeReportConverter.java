/*
 * Maps data-layer TimeReport records to API TimeReport beans, copying twelve fields under matching
 * names. The bean type is fully qualified because its simple name clashes with the import.
 * doConvert stores the record in the tr field and then calls convertBasicInformation, which reads
 * from it, so that assignment must come first.
 */
package tw.com.mt.tm.api.internal;

import com.fenmetia.tm.data.TimeReport;

import java.util.ArrayList;
import java.util.List;

public class TimeReportConverter {

    private TimeReport tr;

    public static tw.com.mt.tm.api.bean.TimeReport convert(TimeReport tr) {
        return new TimeReportConverter().doConvert(tr);
    }

    public static List<tw.com.mt.tm.api.bean.TimeReport> convert(Iterable<TimeReport> timeReport) {
        TimeReportConverter converter = new TimeReportConverter();
        List<tw.com.mt.tm.api.bean.TimeReport> trs = new ArrayList<tw.com.mt.tm.api.bean.TimeReport>();
        // The loop shares one converter across all reports; a null element fails with a
        // NullPointerException on the first getter.
        for (TimeReport tr : timeReport) {
            trs.add(converter.doConvert(tr));
        }
        return trs;
    }

    private TimeReportConverter() {

    }

    private tw.com.mt.tm.api.bean.TimeReport doConvert(TimeReport tr) {
        this.tr = tr;
        tw.com.mt.tm.api.bean.TimeReport t = new tw.com.mt.tm.api.bean.TimeReport();
        convertBasicInformation(t);
        return t;
    }

    private void convertBasicInformation(tw.com.mt.tm.api.bean.TimeReport t) {
        t.setCompanyKey(tr.getCompanyKey());
        t.setOrgObjKey(tr.getOrgObjKey());
        t.setOt(tr.getOt());
        t.setProjObjKey(tr.getProjObjKey());
        t.setRcObjKey(tr.getRcObjKey());
        t.setReportDay(tr.getReportDay());
        t.setReportObjKey(tr.getReportObjKey());
        t.setRt(tr.getRt());
        t.setSlObjKey(tr.getSlObjKey());
        t.setTaskObjKey(tr.getTaskObjKey());
        t.setTimecodeKey(tr.getTimecodeKey());
        t.setUserKey(tr.getUserKey());
    }
}
