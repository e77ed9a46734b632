package com.fenmetia.tm.data.project.adapter.mspdiAdapter;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.Project;

import java.util.List;

import net.sf.mpxj.Day;
import net.sf.mpxj.ProjectCalendar;
import net.sf.mpxj.ProjectCalendarHours;
import net.sf.mpxj.ProjectFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MSPDI日历导出器
 */
class CalendarAdapter {

	/** Logger object. */
    private Logger _cat = LoggerFactory.getLogger(getClass());
	
	public ProjAdapter projAdapter           = null; // The owner
	public Project tmProject                 = null; // Get from owner
    public ProjectFile mspdiProj            = null; // Get from owner
	public ProjectCalendar mspdiCal = null; // The object to be exported
	
	public CalendarAdapter() {
		// Do nothing
	}

    /**
     * Stores the owner, source project and target file, then adds a single calendar named
     * "Standard" to the file and fills it. export() reads these fields, so they must be set before
     * it runs.
     */
    public ProjectCalendar adapt(ProjAdapter projAdapter,
                                 Project fromTmProj,
                                 ProjectFile toMspdiProj) throws ServerException {

		this.projAdapter     = projAdapter;
		this.tmProject      = fromTmProj;
		this.mspdiProj     = toMspdiProj;

		// Create a new calendar instance and add it to the parent project file
		this.mspdiCal = this.mspdiProj.addCalendar();
		// Set the calendar name
		this.mspdiCal.setName("Standard");

		this.export();

        return this.mspdiCal; // Return the new Calendar object
    }

	private void export() throws ServerException {

		// Set the working day for normal days such as from Sunday to Saturday
        Day[] workingMspdiDay = new Day[] {
            Day.SUNDAY,
            Day.MONDAY,
            Day.TUESDAY,
            Day.WEDNESDAY,
            Day.THURSDAY,
            Day.FRIDAY,
            Day.SATURDAY
        };
        // Marks all seven days as working, each with the default morning and afternoon ranges. The
        // calendar therefore has no weekly day off.
        for (Day mspdiDay : workingMspdiDay) {
            this.setWorkingMspdiDay(mspdiDay);
        }

        // If project is non-working, just export the working day then return it directly.
        if (tmProject.getProjBase().useWorkingDay() == false) {
            return;
        }

        // The holiday window is bounded by two dates taken from today, one moved five years back
        // and one five years ahead. days is the span between them and is passed as the window
        // length.
        CtuDate beginDate = new CtuDate();
        beginDate.setToToday();
        beginDate.setToFirstDayOfYearsLater(-5);

        CtuDate endDate = new CtuDate();
        endDate.setToToday();
        endDate.setToFirstDayOfYearsLater(5);

        int days = endDate.daysBetween(beginDate);

        _cat.debug("enter calendarAdapter.java");
        List<CtuDate> allHoliday = this.projAdapter.mspdiAdapter.getCalendarIF()
            .computeTMCalendarList(
                this.projAdapter.mspdiAdapter.getCalendarIF().getTMCalendarList(
                    this.projAdapter.mspdiAdapter._company.getCompanyKey(), this.tmProject.getProjObjKey()),
                beginDate, days);
        // Each holiday becomes a one-day exception whose start and end are the same date. An empty
        // list adds no exceptions.
        for (CtuDate holiday : allHoliday) {
            this.mspdiCal.addCalendarException(
                holiday.toDate(), holiday.toDate()
            );
        }
	}
	
	private void setWorkingMspdiDay(Day mspdiDay) {
		this.mspdiCal.setWorkingDay(mspdiDay, true);
		ProjectCalendarHours mspdiCalHours = this.mspdiCal.addCalendarHours(mspdiDay);
		mspdiCalHours.addRange(ProjectCalendar.DEFAULT_WORKING_MORNING);
		mspdiCalHours.addRange(ProjectCalendar.DEFAULT_WORKING_AFTERNOON);
	}
	
	private void setNonWorkingMspdiDay(Day mspdiDay) {
		this.mspdiCal.setWorkingDay(mspdiDay, false);
	}
}
