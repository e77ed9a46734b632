/*
 * Declares finance storage with parallel operations for revenues and expenses. For each there is a
 * save returning an Optional record, archive toggling over a key set, a single lookup,
 * date-bounded queries for one project or a set of projects, and batch creation. The nested enum
 * turns a camelCase date name into a snake_case column name, and the between-queries take it as a
 * parameter.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.FinanceExpense;
import com.fenmetia.tm.data.FinanceRecord;
import com.fenmetia.tm.data.FinanceRevenue;
import com.fenmetia.tm.data.User;

import java.sql.Timestamp;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public interface FinanceDaoIF {

    /**
     * Each constant holds a column name, exposed through getColumnName.
     */
    enum DateColumnSelection {
        ESTIMATE_DATE("estimated_date"),
        INVOICE_DATE("invoice_date"),
        ACTUAL_DATE("actual_date"),
        ESTIMATED_INVOICE_DATE("estimated_invoice_date");

        private final String value;
        DateColumnSelection(String value) {
            this.value = value;
        }

        public String getColumnName() {
            return value;
        }

        /**
         * Maps e.g. "invoiceDate" to INVOICE_DATE. Any unmatched string falls back to
         * ESTIMATE_DATE instead of failing, while a null argument throws NullPointerException from
         * the string switch.
         */
        public static DateColumnSelection fromString(String value) {
            switch(value) {
                case "estimatedDate": return ESTIMATE_DATE;
                case "invoiceDate": return INVOICE_DATE;
                case "actualDate": return ACTUAL_DATE;
                case "estimatedInvoiceDate": return ESTIMATED_INVOICE_DATE;
            }
            return ESTIMATE_DATE;
        }
    }

    /**
     * The wildcard return lets an implementation return any FinanceRecord subtype, which callers
     * see as FinanceRecord.
     */
    Optional<? extends FinanceRecord> saveFinanceRevenue(FinanceRevenue revenue, User user);

    void setRevenueArchive(Set<Integer> revenueObjKeys, boolean archived, User user);

    Optional<FinanceRevenue> findOneRevenue(int companyKey, int financeObjKey);

    List<FinanceRevenue> queryRevenueAfter(int companyKey, int projObjKey,
                                           boolean includeArchived, Timestamp date);

    List<FinanceRevenue> queryRevenueBefore(int companyKey, Set<Integer> projObjKeys,
                                            Timestamp date);

    List<FinanceRevenue> queryRevenueBetween(int companyKey, Set<Integer> projObjKeys,
                                             DateColumnSelection date,
                                             Timestamp startDate, Timestamp endDate);

    Optional<? extends FinanceRecord> saveFinanceExpense(FinanceExpense expense, User user);

    void setExpenseArchive(Set<Integer> expenseObjKeys, boolean archived, User user);

    Optional<FinanceExpense> findOneExpense(int companyKey, int expenseObjKey);

    List<FinanceExpense> queryExpenseAfter(int companyKey, int projObjKey,
                                           boolean includeArchived, Timestamp date);

    List<FinanceExpense> queryExpenseBefore(int companyKey, Set<Integer> projObjKeys,
                                            Timestamp date);

    List<FinanceExpense> queryExpenseBetween(int companyKey, Set<Integer> projObjKeys,
                                             DateColumnSelection date,
                                             Timestamp startDate, Timestamp endDate);

    /**
     * Both batch methods take lists of the shared FinanceRecord type rather than revenue or
     * expense beans.
     */
    void batchCreateRevenue(List<FinanceRecord> financeList, User user);

    void batchCreateExpense(List<FinanceRecord> financeList, User user);

}
