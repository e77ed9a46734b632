/*
 * Copies TimeSheetAudit records from the data layer into API beans of the same simple name, which
 * is why the bean type is fully qualified. Eight fields are carried over, including status, reject
 * comment and the bounds of the time range. Each conversion first stores the source in the tsa
 * field, which convertBasicInformation then reads.
 */
package tw.com.mt.tm.api.internal;

import com.fenmetia.tm.data.TimeSheetAudit;

import java.util.ArrayList;
import java.util.List;

public class TimeSheetAuditConverter {

    private TimeSheetAudit tsa;

    public static tw.com.mt.tm.api.bean.TimeSheetAudit convert(TimeSheetAudit ts) {
        return new TimeSheetAuditConverter().doConvert(ts);
    }

    public static List<tw.com.mt.tm.api.bean.TimeSheetAudit> convert(Iterable<TimeSheetAudit> timeSheet) {
        TimeSheetAuditConverter converter = new TimeSheetAuditConverter();
        List<tw.com.mt.tm.api.bean.TimeSheetAudit> tsa = new ArrayList<tw.com.mt.tm.api.bean.TimeSheetAudit>();
        for (TimeSheetAudit ts : timeSheet) {
            tsa.add(converter.doConvert(ts));
        }
        return tsa;
    }

    private TimeSheetAuditConverter() {

    }

    private tw.com.mt.tm.api.bean.TimeSheetAudit doConvert(TimeSheetAudit tsa) {
        // The parameter shadows the field of the same name, so this. is needed for the field to be
        // set at all.
        this.tsa = tsa;
        tw.com.mt.tm.api.bean.TimeSheetAudit t = new tw.com.mt.tm.api.bean.TimeSheetAudit();
        convertBasicInformation(t);
        return t;
    }

    private void convertBasicInformation(tw.com.mt.tm.api.bean.TimeSheetAudit t) {
        t.setAuditKey(tsa.getAuditKey());
        t.setCompanyKey(tsa.getCompanyKey());
        t.setOwnerKey(tsa.getOwnerKey());
        t.setRejectComment(tsa.getRejectComment());
        t.setStatus(tsa.getStatus());
        t.setTimeRangeEnd(tsa.getTimeRangeEnd());
        t.setTimeRangeStart(tsa.getTimeRangeStart());
        t.setTimeSheetType(tsa.getTimeSheetType());
    }
}
