/*
 * Turns data-layer TimeCode records into API TimeCode beans by copying six fields. The bean class
 * shares the imported class's simple name, so it is written fully qualified throughout. The record
 * being converted is held in the tc field, which doConvert sets before convertBasicInformation
 * reads it.
 */
package tw.com.mt.tm.api.internal;

import com.fenmetia.tm.data.TimeCode;

import java.util.ArrayList;
import java.util.List;

public class TimeCodeConverter {

    private TimeCode tc;

    public static tw.com.mt.tm.api.bean.TimeCode convert(TimeCode tc) {
        return new TimeCodeConverter().doConvert(tc);
    }

    public static List<tw.com.mt.tm.api.bean.TimeCode> convert(Iterable<TimeCode> timeCodes) {
        TimeCodeConverter converter = new TimeCodeConverter();
        List<tw.com.mt.tm.api.bean.TimeCode> tcs = new ArrayList<tw.com.mt.tm.api.bean.TimeCode>();
        // One converter serves the whole iteration, replacing tc on each element; output keeps
        // input order.
        for (TimeCode tc : timeCodes) {
            tcs.add(converter.doConvert(tc));
        }
        return tcs;
    }

    private TimeCodeConverter() {

    }

    private tw.com.mt.tm.api.bean.TimeCode doConvert(TimeCode tc) {
        this.tc = tc;
        tw.com.mt.tm.api.bean.TimeCode t = new tw.com.mt.tm.api.bean.TimeCode();
        convertBasicInformation(t);
        return t;
    }

    private void convertBasicInformation(tw.com.mt.tm.api.bean.TimeCode t) {
        t.setArchivedFlag(tc.getArchivedFlag());
        t.setCompanyKey(tc.getCompanyKey());
        t.setProjObjKey(tc.getProjObjKey());
        t.setTimecodeID(tc.getTimecodeID());
        t.setTimecodeKey(tc.getTimecodeKey());
        t.setTimecodeName(tc.getTimecodeName());
    }
}
