/*
 * Holds the stop, planned resume and actual resume dates of one issue, set once by the
 * constructor, and any of them may be null.
 */
package com.fenmetia.tm.data.dao.cust.lianji;

import java.time.LocalDate;

public class StopResumeRecord {
    private LocalDate stopDate;
    private LocalDate plannedResumeDate;
    private LocalDate actualResumeDate;

    public StopResumeRecord(LocalDate stopDate, LocalDate plannedResumeDate, LocalDate actualResumeDate){
        this.stopDate = stopDate;
        this.plannedResumeDate = plannedResumeDate;
        this.actualResumeDate = actualResumeDate;
    }

    public LocalDate getStopDate() {
        return stopDate;
    }

    public LocalDate getPlannedResumeDate() {
        return plannedResumeDate;
    }

    public LocalDate getActualResumeDate() {
        return actualResumeDate;
    }

    /**
     * True when the stop date is missing or neither resume date is set; a stop date with only an
     * actual resume date gives false.
     */
    public boolean isLacked(){
        return stopDate == null || (plannedResumeDate == null && actualResumeDate == null);
    }
}
