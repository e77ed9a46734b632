/*
 * Holds one phase report's month totals: the original invested total, and the employed, vacant and
 * leave months. It also renders each of them as a two-decimal string. recalculate sums the
 * invested months of the phase's requirements into employed and vacant parts, then passes those
 * parts and the active change list to the three calculate methods, which shift months between the
 * employed, vacant and leave buckets. recalculate overwrites the four totals, as do the setters.
 * The string getters read whatever values are current.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.servlet.FormSetting;

import java.util.Collection;
import java.util.List;

public class SpManpowerRequirementChangePhaseReportBean {

    private final SpPhaseReport spPhaseReport;
    /**
     * These four totals start as the constructor arguments. recalculate and the setters replace
     * them, and the getters and the *Str formatters read them.
     */
    private double originalInvestedTotal;
    private double employedMonth;
    private double vacantMonth;
    private double leaveMonth;

    public SpManpowerRequirementChangePhaseReportBean(
            SpPhaseReport spPhaseReport,
            double originalInvestedTotal,
            double employedMonth,
            double vacantMonth,
            double leaveMonth
    ) {
        this.spPhaseReport = spPhaseReport;
        this.originalInvestedTotal = originalInvestedTotal;
        this.employedMonth = employedMonth;
        this.vacantMonth = vacantMonth;
        this.leaveMonth = leaveMonth;
    }

    /**
     * Rebuilds all four totals from scratch, so earlier values, including values from setters, do
     * not carry over. The calculate methods are public and can also be called alone, without
     * touching the fields.
     */
    public void recalculate(
            List<SpManpowerRequirement> spPhaseReportManpowerRequirementList,
            List<SpManpowerRequirementChange> activeSpManpowerRequirementChangeList
    ) {
        double originalEmployedInvestedMonth = 0.0;
        double originalVacantInvestedMonth = 0.0;

        // If the requirement list is null, both sums stay 0.0 and originalInvestedTotal becomes
        // 0.0.
        if (spPhaseReportManpowerRequirementList != null) {
            for (SpManpowerRequirement spMr : spPhaseReportManpowerRequirementList) {
                // -99999 marks an unset invested month
                if (spMr.getInvestedMonth() == -99999.0) {
                    continue;
                }

                // A requirement that is neither employed nor vacant adds to neither sum, so it is
                // also left out of originalInvestedTotal.
                if (spMr.isEmployed()) {
                    originalEmployedInvestedMonth += spMr.getInvestedMonth();
                } else if (spMr.isVacant()) {
                    originalVacantInvestedMonth += spMr.getInvestedMonth();
                }
            }
        }

        // The total is taken before any change is applied, so it reflects the requirement list
        // alone.
        originalInvestedTotal = originalEmployedInvestedMonth + originalVacantInvestedMonth;

        // The three calculations read the same inputs and no field, so their order does not
        // matter.
        employedMonth = calculateEmployedMonth(activeSpManpowerRequirementChangeList, originalEmployedInvestedMonth);
        vacantMonth = calculateVacantMonth(activeSpManpowerRequirementChangeList, originalVacantInvestedMonth);
        leaveMonth = calculateLeaveMonth(activeSpManpowerRequirementChangeList);
    }

    /**
     * For each employed change, subtracts its invested month and adds back its changed month. Each
     * vacant change's changed month is added to this bucket. Example: original 10, one employed
     * change with invested 4 and changed 1, and one vacant change with changed 2, gives 10 - 4 + 1
     * + 2 = 9.
     */
    public double calculateEmployedMonth(
            Collection<SpManpowerRequirementChange> activeSpManpowerRequirementChangeList,
            double originalEmployedInvestedMonth
    ) {
        double result = originalEmployedInvestedMonth;

        // With a null change list the original employed months come back unchanged.
        if (activeSpManpowerRequirementChangeList != null) {
            double step1Result = 0.0;
            double step2Result = 0.0;
            double step3Result = 0.0;
            for (SpManpowerRequirementChange spMrc : activeSpManpowerRequirementChangeList) {
                double tempInvested = spMrc.getInvestedMonthValue(0.0);
                double tempChanged = spMrc.getChangedMonthValue(0.0);

                if (spMrc.isEmployed()) {
                    step1Result += tempInvested;
                    step2Result += tempChanged;
                } else if (spMrc.isVacant()) {
                    step3Result += tempChanged;
                }
            }

            result = originalEmployedInvestedMonth - step1Result + step2Result + step3Result;
        }

        return result;
    }

    /**
     * Each vacant change's changed month is taken out of the vacant bucket. An employed change
     * with reason code 1 or 5 adds its invested minus changed months. Example: original 6, a
     * vacant change with changed 2, and an employed reason-1 change with invested 4 and changed 1,
     * gives 6 - 2 + 3 = 7.
     */
    public double calculateVacantMonth(
            Collection<SpManpowerRequirementChange> activeSpManpowerRequirementChangeList,
            double originalVacantInvestedMonth
    ) {
        double result = originalVacantInvestedMonth;

        if (activeSpManpowerRequirementChangeList != null) {
            // step1Result starts from the original vacant months, so the final sum needs no
            // separate original term.
            double step1Result = originalVacantInvestedMonth;
            double step2Result = 0.0;
            for (SpManpowerRequirementChange spMrc : activeSpManpowerRequirementChangeList) {
                double tempInvested = spMrc.getInvestedMonthValue(0.0);
                double tempChanged = spMrc.getChangedMonthValue(0.0);

                if (spMrc.isVacant()) {
                    step1Result -= tempChanged;
                } else if (spMrc.isEmployed() && (spMrc.getChangedReason() == 1 || spMrc.getChangedReason() == 5)) {
                    step2Result += tempInvested - tempChanged;
                }
            }

            result = step1Result + step2Result;
        }

        return result;
    }

    /**
     * Only employed changes with reason code 2 or 3 count here. Each adds invested minus changed,
     * so invested 4 and changed 1 gives 3. A null or empty list gives 0.0.
     */
    public double calculateLeaveMonth(
            Collection<SpManpowerRequirementChange> activeSpManpowerRequirementChangeList
    ) {
        double result = 0.0;

        if (activeSpManpowerRequirementChangeList != null) {
            for (SpManpowerRequirementChange spMrc : activeSpManpowerRequirementChangeList) {
                double tempInvested = spMrc.getInvestedMonthValue(0.0);
                double tempChanged = spMrc.getChangedMonthValue(0.0);

                if (spMrc.isEmployed() && (spMrc.getChangedReason() == 2 || spMrc.getChangedReason() == 3)) {
                    result += tempInvested - tempChanged;
                }
            }
        }

        return result;
    }

    /**
     * Passes the thousands flag to FormSetting.formatDouble with two decimals. The other *Str
     * getters follow the same pattern.
     */
    public String getEmployedMonthStr(boolean isShowThousand) {
        return FormSetting.formatDouble(employedMonth, isShowThousand, 2);
    }

    public String getVacantMonthStr(boolean isShowThousand) {
        return FormSetting.formatDouble(vacantMonth, isShowThousand, 2);
    }

    public String getLeaveMonthStr(boolean isShowThousand) {
        return FormSetting.formatDouble(leaveMonth, isShowThousand, 2);
    }

    public String getOriginalInvestedTotalStr(boolean isShowThousand) {
        return FormSetting.formatDouble(originalInvestedTotal, isShowThousand, 2);
    }

    /**
     * Adds the three derived buckets, not originalInvestedTotal, so 9 + 7 + 3 is formatted as the
     * total 19.
     */
    public String getTotalStr(boolean isShowThousand) {
        return FormSetting.formatDouble(employedMonth + vacantMonth + leaveMonth, isShowThousand, 2);
    }

    public SpPhaseReport getSpPhaseReport() {
        return spPhaseReport;
    }

    public double getOriginalInvestedTotal() {
        return originalInvestedTotal;
    }

    public void setOriginalInvestedTotal(double originalInvestedTotal) {
        this.originalInvestedTotal = originalInvestedTotal;
    }

    public double getEmployedMonth() {
        return employedMonth;
    }

    public void setEmployedMonth(double employedMonth) {
        this.employedMonth = employedMonth;
    }

    public double getVacantMonth() {
        return vacantMonth;
    }

    public void setVacantMonth(double vacantMonth) {
        this.vacantMonth = vacantMonth;
    }

    public double getLeaveMonth() {
        return leaveMonth;
    }

    public void setLeaveMonth(double leaveMonth) {
        this.leaveMonth = leaveMonth;
    }
}
