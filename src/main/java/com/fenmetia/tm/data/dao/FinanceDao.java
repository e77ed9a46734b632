/*
 * Stores finance revenue and expense records in two parallel tables, finance_revenue and
 * finance_expense, through Spring JDBC templates, and writes a localized entry to the finance log
 * for each creation, field change or archive-flag change. A save first looks the record up, then
 * inserts or updates it. Both paths build their SQL from the field arrays by turning camelCase
 * names into snake_case columns, bind values taken from toMap, and re-read the stored row through
 * an SQLCallback. An update compares the stored row before and after with computeDiff to produce
 * the log text. Query methods share one base SELECT per table, which joins the creator, the
 * organization and attachment counts, and each appends its own WHERE clause. Batch creation takes
 * keys from the database sequence and writes the records and then their log rows in two JDBC
 * batches.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.FinanceExpense;
import com.fenmetia.tm.data.FinanceRecord;
import com.fenmetia.tm.data.FinanceRevenue;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.mapper.FinanceExpenseRowMapper;
import com.fenmetia.tm.data.dao.mapper.FinanceRevenueRowMapper;
import com.fenmetia.tm.db.GenKey;
import com.google.common.base.CaseFormat;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * The JDBC templates come from DaoBase. Most calls wrap them in Objects.requireNonNull, so a
 * missing template fails at once with a NullPointerException and not inside Spring.
 */
@Repository
public class FinanceDao extends DaoBase implements FinanceDaoIF {
    /**
     * Supplies the single new object key for each record created through insert.
     */
    @Autowired
    protected GenKey genKey;

    /**
     * Writes the audit entries for single inserts, updates and archive changes. batchCreate writes
     * its log rows itself with plain SQL.
     */
    @Autowired
    protected FinanceLogDaoIF financeLogDaoIF;

    /**
     * Each name is both a column, once turned into snake_case, and a named parameter key from
     * toMap. For example, "isArchivedFlag" becomes column is_archived_flag bound to
     * :isArchivedFlag. All of them are written on insert.
     */
    public static final String[] FINANCE_REVENUE_FIELDS = {
        "companyKey",
        "projObjKey",
        "parentObjKey",
        "revenueObjKey",
        "createdBy",
        "createdAt",
        "lastModifiedAt",
        "description",
        "customerKey",
        "estimatedDate",
        "estimatedAmount",
        "estimatedInvoiceDate",
        "invoiceDate",
        "invoiceAmount",
        "invoiceNumber",
        "actualDate",
        "actualAmount",
        "remark",
        "isArchivedFlag"
    };

    /**
     * Omits the company, project, parent, object key and creator fields, so an update never
     * changes those values after creation. The order must match
     * FINANCE_REVENUE_UPDATE_FIELD_NAMES, because computeDiff pairs the two arrays by index.
     */
    public static final String[] FINANCE_REVENUE_UPDATE_FIELDS = {
        "lastModifiedAt",
        "description",
        "customerKey",
        "estimatedDate",
        "estimatedAmount",
        "estimatedInvoiceDate",
        "invoiceDate",
        "invoiceAmount",
        "invoiceNumber",
        "actualDate",
        "actualAmount",
        "remark",
        "isArchivedFlag"
    };

    /**
     * Resource-bundle keys that label the field at the same index in
     * FINANCE_REVENUE_UPDATE_FIELDS. Both arrays hold 13 entries; adding a field to one without
     * the other misaligns the change log or overruns the array.
     */
    public static final String[] FINANCE_REVENUE_UPDATE_FIELD_NAMES = {
        "wm.label.finance.last_modified_at",
        "wm.label.finance.summary",
        "wm.label.finance.customer",
        "wm.label.finance.revenue.estimated_date",
        "wm.label.finance.revenue.estimated_amount",
        "wm.label.finance.estimated_invoice_date",
        "wm.label.finance.invoice_date",
        "wm.label.finance.invoice_amount",
        "wm.label.finance.invoice_number",
        "wm.label.finance.revenue.actual_date",
        "wm.label.finance.revenue.actual_amount",
        "wm.label.finance.remark",
        "wm.label.finance.is_archived"
    };

    /**
     * The expense counterpart of FINANCE_REVENUE_FIELDS. It has budgetCode and vendorKey where
     * revenue has customerKey and estimatedInvoiceDate. Each entry is both a snake_case column and
     * a named parameter key.
     */
    public static final String[] FINANCE_EXPENSE_FIELDS = {
        "companyKey",
        "projObjKey",
        "parentObjKey",
        "expenseObjKey",
        "createdBy",
        "createdAt",
        "lastModifiedAt",
        "description",
        "budgetCode",
        "vendorKey",
        "estimatedDate",
        "estimatedAmount",
        "invoiceDate",
        "invoiceAmount",
        "invoiceNumber",
        "actualDate",
        "actualAmount",
        "remark",
        "isArchivedFlag"
    };

    /**
     * Fields rewritten by an expense update. These must stay index-aligned with
     * FINANCE_EXPENSE_UPDATE_FIELD_NAMES for computeDiff.
     */
    public static final String[] FINANCE_EXPENSE_UPDATE_FIELDS = {
        "lastModifiedAt",
        "description",
        "budgetCode",
        "vendorKey",
        "estimatedDate",
        "estimatedAmount",
        "invoiceDate",
        "invoiceAmount",
        "invoiceNumber",
        "actualDate",
        "actualAmount",
        "remark",
        "isArchivedFlag"
    };

    /**
     * Label keys paired by index with FINANCE_EXPENSE_UPDATE_FIELDS; both hold 13 entries.
     */
    public static final String[] FINANCE_EXPENSE_UPDATE_FIELD_NAMES = {
        "wm.label.finance.last_modified_at",
        "wm.label.finance.summary",
        "wm.label.finance.budget_code",
        "wm.label.finance.vendor",
        "wm.label.finance.expense.estimated_date",
        "wm.label.finance.expense.estimated_amount",
        "wm.label.finance.invoice_date",
        "wm.label.finance.invoice_amount",
        "wm.label.finance.invoice_number",
        "wm.label.finance.expense.actual_date",
        "wm.label.finance.expense.actual_amount",
        "wm.label.finance.remark",
        "wm.label.finance.is_archived"
    };

    /**
     * Flattens a record into the single name-to-value map that feeds SQL binding, batch binding
     * and diffing. It includes joined display values such as createdByName, which no SQL statement
     * here references.
     */
    protected Map<String, Object> toMap(FinanceRecord r) {
        Map<String, Object> data = new HashMap<>();
        data.put("companyKey", r.getCompanyKey());
        data.put("projObjKey", r.getProjObjKey());
        data.put("parentObjKey", r.getParentObjKey());
        data.put("createdBy", r.getCreatedBy());
        data.put("createdById", r.getCreatedById());
        data.put("createdByName", r.getCreatedByName());
        data.put("createdAt", r.getCreatedAt());
        data.put("lastModifiedAt", r.getLastModifiedAt());
        data.put("description", r.getDescription());
        data.put("estimatedDate", r.getEstimatedDate());
        // toString is called on each of the three amounts, so a record passed here must carry
        // non-null estimated, invoice and actual amounts. Amounts are therefore bound and compared
        // as strings.
        data.put("estimatedAmount", r.getEstimatedAmount().toString());
        data.put("invoiceDate", r.getInvoiceDate());
        data.put("invoiceAmount", r.getInvoiceAmount().toString());
        data.put("invoiceNumber", r.getInvoiceNumber());
        data.put("actualDate", r.getActualDate());
        data.put("actualAmount", r.getActualAmount().toString());
        data.put("remark", r.getRemark());
        // The boolean is stored as the text flag "Y" or "N". setArchived reads the column back
        // using the same convention.
        data.put("isArchivedFlag", (r.isArchived() ? "Y" : "N"));
        // Only the subtype-specific keys of the record's own kind are added. For any other
        // FinanceRecord, lookups of customer or vendor keys return null.
        if (r instanceof FinanceRevenue) {
            FinanceRevenue revenue = (FinanceRevenue) r;
            data.put("revenueObjKey", revenue.getRevenueObjKey());
            data.put("customerKey", revenue.getCustomerKey());
            data.put("customerId", revenue.getCustomerId());
            data.put("customerName", revenue.getCustomerName());
            data.put("estimatedInvoiceDate", revenue.getEstimatedInvoiceDate());
        } else if (r instanceof FinanceExpense) {
            FinanceExpense expense = (FinanceExpense) r;
            data.put("expenseObjKey", expense.getExpenseObjKey());
            data.put("budgetCode", expense.getBudgetCode());
            data.put("vendorKey", expense.getVendorKey());
            data.put("vendorId", expense.getVendorId());
            data.put("vendorName", expense.getVendorName());
        }
        return data;
    }

    /**
     * NamedParameterJdbcTemplate binds only the names that appear in the SQL. The extra entries
     * from toMap are harmless, but every :name used must be present here.
     */
    protected MapSqlParameterSource prepareParams(FinanceRecord r) {
        Map<String, Object> data = toMap(r);
        MapSqlParameterSource params = new MapSqlParameterSource();
        for (String key : data.keySet()) {
            params.addValue(key, data.get(key));
        }
        return params;
    }

    /**
     * Fills in the key, creator and timestamps on the caller's record before writing, so the
     * record object is modified in place. It then inserts, logs the creation, and returns the row
     * as re-read through sqlCallback, with its joined display fields filled in.
     */
    protected Optional<? extends FinanceRecord> insert(FinanceRecord record,
        String tableName,
        String[] columns,
        User user,
        SQLCallback sqlCallback) {
        // The same instant is used for both createdAt and lastModifiedAt, so a fresh record has
        // equal values in the two fields.
        Timestamp current = new Timestamp(System.currentTimeMillis());
        record.setPrimaryKey(genKey.genKey("obj_key"));
        record.setCreatedBy(user.getUserKey());
        record.setCreatedAt(current);
        record.setLastModifiedAt(current);

        // With columns {"companyKey","projObjKey"}, for example, this yields "INSERT INTO t
        // (company_key,proj_obj_key) VALUES (:companyKey,:projObjKey)".
        String sql = "INSERT INTO " +
            tableName +
            " (" +
            Arrays.stream(columns)
                .map(c -> CaseFormat.LOWER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE, c))
                .collect(Collectors.joining(",")) +
            ") VALUES (" +
            Arrays.stream(columns)
                .map(c -> ":" + c)
                .collect(Collectors.joining(",")) +
            ")";
        MapSqlParameterSource params = prepareParams(record);
        Objects.requireNonNull(getNamedParameterJdbcTemplate())
            .update(sql, params);

        // The log text is looked up in the acting user's resource bundle, so it is stored in that
        // user's language.
        CtuResourceBundle rb = user.getResourceBundle();
        String log = rb.getString("log.finance.create");
        financeLogDaoIF.createFinanceLog(record.getCompanyKey(),
            record.getPrimaryKey(),
            user.getUserKey(),
            log);

        // If the callback finds no row, an empty Optional is returned even though the insert and
        // the log entry were already executed.
        return sqlCallback.query(record.getCompanyKey(), record.getPrimaryKey());
    }

    /**
     * Builds one log block per changed field by comparing the two records through toMap. Each
     * block reads "* <changed> <label>:" followed by tab-indented old and new values. It returns
     * an empty string when nothing differs.
     */
    protected String computeDiff(FinanceRecord r1,
        FinanceRecord r2,
        String[] fields,
        String[] fieldNames,
        CtuResourceBundle rb) {
        // lastModifiedAt changes on every update, so comparing it would log a change on every
        // save.
        Set<String> ignoreColumns = Set.of("lastModifiedAt");

        Map<String, Object> data1 = toMap(r1);
        Map<String, Object> data2 = toMap(r2);

        StringBuilder log = new StringBuilder();
        for (int i = 0; i < fields.length; ++i) {
            if (ignoreColumns.contains(fields[i])) {
                continue;
            }

            Object v1 = data1.get(fields[i]);
            Object v2 = data2.get(fields[i]);

            try {
                // Key fields are compared by their joined display text, "name (id)", and not by
                // the raw key. A record whose organization did not join formats as "null (null)".
                if ("customerKey".equals(fields[i])) {
                    v1 = String.format("%s (%s)",
                        data1.get("customerName"),
                        data1.get("customerId"));
                    v2 = String.format("%s (%s)",
                        data2.get("customerName"),
                        data2.get("customerId"));
                } else if ("vendorKey".equals(fields[i])) {
                    v1 = String.format("%s (%s)",
                        data1.get("vendorName"),
                        data1.get("vendorId"));
                    v2 = String.format("%s (%s)",
                        data2.get("vendorName"),
                        data2.get("vendorId"));
                }
            } catch (Exception e) {

            }

            try {
                // An amount is shown only when its matching date is set. For example,
                // estimatedAmount going from 100 to 200 while estimatedDate stays null compares ""
                // with "" and is not logged.
                if ("estimatedAmount".equals(fields[i])) {
                    v1 = (r1.getEstimatedDate() == null ? "" : r1.getEstimatedAmount().toString());
                    v2 = (r2.getEstimatedDate() == null ? "" : r2.getEstimatedAmount().toString());
                }
                if ("actualAmount".equals(fields[i])) {
                    v1 = (r1.getActualDate() == null ? "" : r1.getActualAmount().toString());
                    v2 = (r2.getActualDate() == null ? "" : r2.getActualAmount().toString());
                }
            } catch (Exception e) {

            }

            // The pattern combines an AM/PM marker with 24-hour hours and is localized by the
            // bundle's locale. Values that are not timestamps pass through unchanged.
            SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd a HH:mm", rb.getLocale());
            if (v1 instanceof Timestamp) {
                v1 = dateTimeFormat.format((Timestamp) v1);
            }
            if (v2 instanceof Timestamp) {
                v2 = dateTimeFormat.format((Timestamp) v2);
            }
            // Null is normalized to "", so null and an empty string count as equal and are not
            // logged as a change.
            v1 = (v1 == null ? "" : v1);
            v2 = (v2 == null ? "" : v2);
            if (!Objects.equals(v1, v2)) {
                log.append("* ")
                    .append(rb.getString("log.changed"))
                    .append(" ")
                    .append(rb.getString(fieldNames[i]))
                    .append(":\n");
                log.append("\t")
                    .append(rb.getString("log.old_value"))
                    .append(": ")
                    .append(v1)
                    .append("\n");
                log.append("\t")
                    .append(rb.getString("log.new_value"))
                    .append(": ")
                    .append(v2)
                    .append("\n");
            }
        }
        return log.toString();
    }

    /**
     * The original record is the stored row read before saving. The diff therefore compares the
     * previous database state with the freshly re-read state, not with the caller's input.
     */
    protected Optional<? extends FinanceRecord> update(FinanceRecord original,
        FinanceRecord record,
        String tableName,
        String primaryKeyName,
        String[] fields,
        String[] fieldNames,
        User user,
        SQLCallback sqlCallback) {
        // The new modification time is set on the caller's record so that it is bound as
        // :lastModifiedAt, the first field in both update lists.
        record.setLastModifiedAt(new Timestamp(System.currentTimeMillis()));

        // The key parameter name is derived from the column: "revenue_obj_key" becomes
        // ":revenueObjKey", which toMap supplies. The primary key name must follow that snake_case
        // form.
        String sql = "UPDATE " +
            tableName +
            " SET " +
            Arrays.stream(fields)
                .map(c -> CaseFormat.LOWER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE, c) + " = :" + c)
                .collect(Collectors.joining(",")) +
            "\nWHERE company_key = :companyKey AND " +
            primaryKeyName +
            " = :" +
            CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, primaryKeyName);
        MapSqlParameterSource params = prepareParams(record);
        Objects.requireNonNull(getNamedParameterJdbcTemplate())
            .update(sql, params);
        // The log is written only when the row can be read back. It is written even if computeDiff
        // returns empty text, for example when only lastModifiedAt changed.
        Optional<? extends FinanceRecord> newRecord = sqlCallback.query(record.getCompanyKey(), record.getPrimaryKey());
        if (newRecord.isPresent()) {
            CtuResourceBundle rb = user.getResourceBundle();
            String log = computeDiff(original, newRecord.get(), fields, fieldNames, rb);
            financeLogDaoIF.createFinanceLog(record.getCompanyKey(),
                record.getPrimaryKey(),
                user.getUserKey(),
                log);
        }
        return newRecord;
    }

    /**
     * Chooses insert or update by whether a row with this company and revenue key already exists.
     * A key that matches no row leads to an insert with a newly generated key.
     */
    @Override
    public Optional<? extends FinanceRecord> saveFinanceRevenue(FinanceRevenue revenue, User user) {
        Optional<FinanceRevenue> result = findOneRevenue(revenue.getCompanyKey(), revenue.getRevenueObjKey());
        if (result.isEmpty()) {
            return insert(revenue,
                "finance_revenue",
                FINANCE_REVENUE_FIELDS,
                user,
                this::findOneRevenue);
        } else {
            return update(result.get(),
                revenue,
                "finance_revenue",
                "revenue_obj_key",
                FINANCE_REVENUE_UPDATE_FIELDS,
                FINANCE_REVENUE_UPDATE_FIELD_NAMES,
                user,
                this::findOneRevenue);
        }
    }

    /**
     * Rewrites the archive flag for every given key, then logs only the keys that existed and
     * whose flag actually changed. For example, keys {5,7} with stored flags Y and N and
     * archived=true log key 7 only, with old value N and new value Y.
     */
    protected void setArchived(String tableName,
        String primaryKey,
        Set<Integer> recordObjKeys,
        boolean archived,
        User user) {
        if (recordObjKeys.size() == 0) {
            return;
        }
        // The keys are inlined as integers. An empty set returns above, as "IN ()" is invalid SQL.
        String sql = "SELECT " + primaryKey + ", is_archived_flag FROM " + tableName + "\n" +
            "WHERE " + primaryKey + " IN (" + recordObjKeys.stream().map(String::valueOf).collect(Collectors.joining(",")) + ")";
        // The stored flags are read before the update so that old values are still available for
        // logging. The map is keyed by the key's string form, because the column value is read
        // back as an untyped Object.
        Map<String, Boolean> archiveStates = Objects.requireNonNull(getJdbcTemplate())
            .queryForList(sql)
            .stream()
            .collect(Collectors.toMap(entry -> entry.get(primaryKey).toString(),
                entry -> "Y".equals(entry.get("is_archived_flag"))));
        // The set is copied to a list so that the batch setter can address keys by index. The same
        // order is then reused by the logging loop.
        List<Integer> keys = new ArrayList<>(recordObjKeys);
        sql = "UPDATE " +
            tableName +
            " SET is_archived_flag = ? WHERE " +
            primaryKey +
            " = ?";
        Objects.requireNonNull(getJdbcTemplate())
            .batchUpdate(sql, new BatchPreparedStatementSetter() {
                @Override
                public void setValues(PreparedStatement statement, int i) throws SQLException {
                    statement.setString(1, (archived ? "Y" : "N"));
                    statement.setInt(2, keys.get(i));
                }

                @Override
                public int getBatchSize() {
                    return keys.size();
                }
            });
        CtuResourceBundle rb = user.getResourceBundle();
        for (Integer key : keys) {
            // Keys with no stored row were still included in the batch, where they match zero
            // rows; they are skipped here so that no log is written for them.
            if (!archiveStates.containsKey(key.toString())) {
                continue;
            }
            Boolean b = archiveStates.get(key.toString());
            // Unboxes the stored Boolean for comparison with the primitive flag.
            if (b != archived) {
                StringBuilder log = new StringBuilder();
                log.append("* ")
                    .append(rb.getString("log.changed"))
                    .append(" ")
                    .append(rb.getString("wm.label.finance.proj_is_archived"))
                    .append(":\n");
                log.append("\t")
                    .append(rb.getString("log.old_value"))
                    .append(": ")
                    .append((archiveStates.get(key.toString()) ? "Y" : "N"))
                    .append("\n");
                log.append("\t")
                    .append(rb.getString("log.new_value"))
                    .append(": ")
                    .append((archived ? "Y" : "N"))
                    .append("\n");
                // The company key comes from the user, not from the record, because only the
                // object key is known here.
                financeLogDaoIF.createFinanceLog(user.getCompanyKey(),
                    key,
                    user.getUserKey(),
                    log.toString());
            }
        }
    }

    /**
     * Delegates to setArchived with the revenue table and its key column.
     */
    @Override
    public void setRevenueArchive(Set<Integer> revenueObjKeys, boolean archived, User user) {
        setArchived("finance_revenue",
            "revenue_obj_key",
            revenueObjKeys,
            archived,
            user);
    }

    /**
     * Base query for every revenue read. LEFT JOINs keep revenue rows that have no matching user,
     * organization or attachments; the joined columns are then null. The organization join also
     * requires a fixed type value, and the expense query uses a different value. Callers append a
     * WHERE clause directly, relying on the trailing newline.
     */
    protected String generateFinanceRevenueSQL() {
        return "SELECT fr.*, u.user_id as created_by_id, u.user_name as created_by_name,\n" +
            "o.org_id as customer_id, o.org_name as customer_name,\n" +
            "counts.attachment_count\n" +
            "FROM finance_revenue fr\n" +
            "LEFT JOIN tm_user u ON u.user_key = fr.created_by\n" +
            "LEFT JOIN organization o ON o.org_obj_key = fr.customer_key AND o.company_key = fr.company_key\n" +
            "AND o.type = 2\n" +
            "LEFT JOIN (\n" +
            "  SELECT COUNT(attachment_obj_key) as attachment_count, parent_obj_key\n" +
            "  FROM finance_attachment\n" +
            "  GROUP BY parent_obj_key\n" +
            ") counts ON counts.parent_obj_key = fr.revenue_obj_key\n";
    }

    @Override
    public Optional<FinanceRevenue> findOneRevenue(int companyKey, int revenueObjKey) {
        String sql = generateFinanceRevenueSQL() +
            "WHERE fr.company_key = :companyKey AND fr.revenue_obj_key = :revenueObjKey";
        MapSqlParameterSource params = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("revenueObjKey", revenueObjKey);

        return Objects.requireNonNull(getNamedParameterJdbcTemplate())
            .query(sql, params, new FinanceRevenueRowMapper())
            .stream()
            .findAny();
    }

    @Override
    public List<FinanceRevenue> queryRevenueAfter(int companyKey,
        int projObjKey,
        boolean showArchived,
        Timestamp t) {
        // Returns revenue for one project modified at or after t, inclusive. Archived rows are
        // included only when showArchived is true.
        String sql = generateFinanceRevenueSQL() +
            "WHERE fr.company_key = :companyKey AND fr.proj_obj_key = :projObjKey\n";
        if (!showArchived) {
            sql += "AND fr.is_archived_flag = 'N'\n";
        }
        sql += "AND fr.last_modified_at >= :t";
        MapSqlParameterSource params = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("projObjKey", projObjKey)
            .addValue("t", t);
        return Objects.requireNonNull(getNamedParameterJdbcTemplate())
            .query(sql, params, new FinanceRevenueRowMapper());
    }

    /**
     * Given a Timestamp, construct a Timestamp based on the same date with time
     * being converted to 23:59:59
     *
     * @param t timestamp
     * @return timestamp
     */
    public static Timestamp toLastSecond(Timestamp t) {
        // Calendar.getInstance uses the JVM's default time zone, so "end of day" is measured in
        // that zone. For example, 10:15:00.000 becomes 23:59:59.999 on the same day.
        Calendar c = Calendar.getInstance();
        c.setTime(t);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        return new Timestamp(c.getTimeInMillis());
    }

    @Override
    public List<FinanceRevenue> queryRevenueBefore(int companyKey, Set<Integer> projObjKeys, Timestamp t) {
        // An empty set returns an empty list without running a query, because "IN ()" is invalid
        // SQL. Project keys are inlined as integers.
        if (projObjKeys.size() == 0) {
            return new ArrayList<>();
        }

        // Archived rows are always excluded. A row matches if either its estimated date or its
        // actual date falls on or before the end of day t.
        String sql = generateFinanceRevenueSQL() +
            "WHERE fr.company_key = :companyKey\n" +
            "AND fr.proj_obj_key IN (" +
            projObjKeys.stream().map(String::valueOf).collect(Collectors.joining(",")) +
            ")\nAND fr.is_archived_flag = 'N'\n" +
            "AND (fr.estimated_date <= :before OR fr.actual_date <= :before)";
        MapSqlParameterSource params = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("before", toLastSecond(t));
        return Objects.requireNonNull(getNamedParameterJdbcTemplate())
            .query(sql, params, new FinanceRevenueRowMapper());
    }

    /**
     * Returns non-archived revenue for the given projects whose chosen date column falls between
     * start and end, ordered by that column. The column name from the selection is inlined into
     * the SQL text.
     */
    @Override
    public List<FinanceRevenue> queryRevenueBetween(int companyKey,
        Set<Integer> projObjKeys,
        DateColumnSelection selection,
        Timestamp start,
        Timestamp end) {
        if (projObjKeys.size() == 0) {
            return new ArrayList<>();
        }
        String sql = generateFinanceRevenueSQL() +
            "WHERE fr.company_key = :companyKey\n" +
            "AND fr.proj_obj_key IN (" +
            projObjKeys.stream().map(String::valueOf).collect(Collectors.joining(",")) +
            ")\nAND fr.is_archived_flag = 'N'\n" +
            "AND fr." +
            selection.getColumnName() +
            " >= :start AND fr." +
            selection.getColumnName() +
            " <= :end\nORDER BY fr." +
            selection.getColumnName();
        // Only end is widened to 23:59:59.999. start is used exactly as given, so a start time
        // later than midnight excludes earlier rows on that day.
        MapSqlParameterSource params = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("start", start)
            .addValue("end", toLastSecond(end));
        return Objects.requireNonNull(getNamedParameterJdbcTemplate())
            .query(sql, params, new FinanceRevenueRowMapper());
    }

    /**
     * Upsert for expenses, with the same lookup-then-insert-or-update rule as saveFinanceRevenue.
     */
    @Override
    public Optional<? extends FinanceRecord> saveFinanceExpense(FinanceExpense expense, User user) {
        Optional<FinanceExpense> result = findOneExpense(expense.getCompanyKey(), expense.getExpenseObjKey());
        if (result.isEmpty()) {
            return insert(expense,
                "finance_expense",
                FINANCE_EXPENSE_FIELDS,
                user,
                this::findOneExpense);
        } else {
            return update(result.get(),
                expense,
                "finance_expense",
                "expense_obj_key",
                FINANCE_EXPENSE_UPDATE_FIELDS,
                FINANCE_EXPENSE_UPDATE_FIELD_NAMES,
                user,
                this::findOneExpense);
        }
    }

    /**
     * Delegates to setArchived with the expense table and its key column.
     */
    @Override
    public void setExpenseArchive(Set<Integer> expenseObjKeys, boolean archived, User user) {
        setArchived("finance_expense",
            "expense_obj_key",
            expenseObjKeys,
            archived,
            user);
    }

    /**
     * Expense counterpart of generateFinanceRevenueSQL. It joins the vendor through the
     * organization table with its own type value and counts attachments per expense key.
     */
    protected String generateFinanceExpenseSQL() {
        return "SELECT fe.*, u.user_id as created_by_id, u.user_name as created_by_name,\n" +
            "o.org_id as vendor_id, o.org_name as vendor_name,\n" +
            "counts.attachment_count\n" +
            "FROM finance_expense fe\n" +
            "LEFT JOIN tm_user u ON u.user_key = fe.created_by\n" +
            "LEFT JOIN organization o ON o.org_obj_key = fe.vendor_key AND o.company_key = fe.company_key\n" +
            "AND o.type = 1\n" +
            "LEFT JOIN (\n" +
            "  SELECT COUNT(attachment_obj_key) as attachment_count, parent_obj_key\n" +
            "  FROM finance_attachment\n" +
            "  GROUP BY parent_obj_key\n" +
            ") counts ON counts.parent_obj_key = fe.expense_obj_key\n";
    }

    @Override
    public Optional<FinanceExpense> findOneExpense(int companyKey, int expenseObjKey) {
        String sql = generateFinanceExpenseSQL() +
            "WHERE fe.company_key = :companyKey AND fe.expense_obj_key = :expenseObjKey";
        MapSqlParameterSource params = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("expenseObjKey", expenseObjKey);
        return Objects.requireNonNull(getNamedParameterJdbcTemplate())
            .query(sql, params, new FinanceExpenseRowMapper())
            .stream()
            .findAny();
    }

    @Override
    public List<FinanceExpense> queryExpenseAfter(int companyKey,
        int projObjKey,
        boolean showArchived,
        Timestamp t) {
        // Returns expenses for one project modified at or after t, with the same archive rule as
        // queryRevenueAfter.
        String sql = generateFinanceExpenseSQL() +
            "WHERE fe.company_key = :companyKey AND fe.proj_obj_key = :projObjKey\n";
        if (!showArchived) {
            sql += "AND fe.is_archived_flag = 'N'\n";
        }
        sql += "AND fe.last_modified_at >= :t";
        MapSqlParameterSource params = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("projObjKey", projObjKey)
            .addValue("t", t);
        return Objects.requireNonNull(getNamedParameterJdbcTemplate())
            .query(sql, params, new FinanceExpenseRowMapper());
    }

    @Override
    public List<FinanceExpense> queryExpenseBefore(int companyKey, Set<Integer> projObjKeys, Timestamp t) {
        if (projObjKeys.size() == 0) {
            return new ArrayList<>();
        }

        String sql = generateFinanceExpenseSQL() +
            "WHERE fe.company_key = :companyKey\n" +
            "AND fe.proj_obj_key IN (" +
            projObjKeys.stream().map(String::valueOf).collect(Collectors.joining(",")) +
            ")\nAND fe.is_archived_flag = 'N'\n" +
            "AND (fe.estimated_date <= :before OR fe.actual_date <= :before)";
        MapSqlParameterSource params = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("before", toLastSecond(t));
        return Objects.requireNonNull(getNamedParameterJdbcTemplate())
            .query(sql, params, new FinanceExpenseRowMapper());
    }

    /**
     * Expense counterpart of queryRevenueBetween. The selection's column name is inlined, and end
     * is widened to the last millisecond of its day.
     */
    @Override
    public List<FinanceExpense> queryExpenseBetween(int companyKey,
        Set<Integer> projObjKeys,
        DateColumnSelection selection,
        Timestamp start,
        Timestamp end) {
        if (projObjKeys.size() == 0) {
            return new ArrayList<>();
        }
        String sql = generateFinanceExpenseSQL() +
            "WHERE fe.company_key = :companyKey\n" +
            "AND fe.proj_obj_key IN (" +
            projObjKeys.stream().map(String::valueOf).collect(Collectors.joining(",")) +
            ")\nAND fe.is_archived_flag = 'N'\n" +
            "AND fe." +
            selection.getColumnName() +
            ">= :start AND fe." +
            selection.getColumnName() +
            " <= :end\nORDER BY " +
            selection.getColumnName();
        MapSqlParameterSource params = new MapSqlParameterSource()
            .addValue("companyKey", companyKey)
            .addValue("start", start)
            .addValue("end", toLastSecond(end));
        return Objects.requireNonNull(getNamedParameterJdbcTemplate())
            .query(sql, params, new FinanceExpenseRowMapper());
    }

    /**
     * Generate a list of keys for finance_revenue or finance_expense table
     *
     * @param size amount of keys required
     * @return a list of keys
     */
    protected List<Integer> generateNewKeys(int size) {
        // Uses generate_series to draw size consecutive nextval calls in one round trip. For
        // example, size 3 returns three new keys from obj_key_seq.
        String sql = String.format("SELECT nextval('obj_key_seq') FROM generate_series(1,%d)", size);
        return getJdbcTemplate().queryForList(sql, Integer.class);
    }

    /**
     * Given the list of variables to be insert, batch insert them using JdbcTemplate
     *
     * @param list      the list of records to be inserted
     * @param fields    the field name of the variables to be insert
     * @param tableName the table (finance_revenue or finance_expense) to be inserted
     */
    protected void batchCreate(List<FinanceRecord> list, String[] fields, String tableName, CtuResourceBundle rb) {
        // An empty list returns early, so no key query and neither batch runs.
        if (list.size() == 0) {
            return;
        }

        List<Integer> newKeys = generateNewKeys(list.size());
        String sql = "INSERT INTO " +
            tableName +
            " (" +
            Arrays.stream(fields)
                .map(c -> CaseFormat.LOWER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE, c))
                .collect(Collectors.joining(",")) +
            ") VALUES (" +
            Arrays.stream(fields)
                .map(c -> "?")
                .collect(Collectors.joining(",")) +
            ")";
        // One timestamp is shared by every inserted record and every log row in this call.
        Timestamp currentTime = new Timestamp(System.currentTimeMillis());

        // construct query batch
        getJdbcTemplate()
            .batchUpdate(sql, new BatchPreparedStatementSetter() {
                // Keys and timestamps are assigned to each record as it is bound. The second batch
                // reads getPrimaryKey, so it depends on this batch having already run setValues
                // for every index.
                @Override
                public void setValues(PreparedStatement ps, int i) throws SQLException {
                    FinanceRecord r = list.get(i);
                    r.setCreatedAt(currentTime);
                    r.setLastModifiedAt(currentTime);
                    r.setPrimaryKey(newKeys.get(i));

                    Map<String, Object> data = toMap(r);
                    int index = 1;
                    // Values are bound positionally in the order of fields, matching the column
                    // list above. createdBy is taken from the record as given, not from a user.
                    for (String column : fields) {
                        ps.setObject(index++, data.get(column));
                    }
                }

                @Override
                public int getBatchSize() {
                    return list.size();
                }
            });

        // The log rows are inserted directly, one per record, with the same creation text and
        // timestamp. The creator stored on each record is used as the modifier.
        sql = "INSERT INTO finance_log(company_key, finance_obj_key, modified_at, modified_by, reason)\n" +
            "VALUES (?,?,?,?,?)";
        getJdbcTemplate()
            .batchUpdate(sql, new BatchPreparedStatementSetter() {
                @Override
                public void setValues(PreparedStatement ps, int i) throws SQLException {
                    FinanceRecord r = list.get(i);
                    ps.setInt(1, r.getCompanyKey());
                    ps.setInt(2, r.getPrimaryKey());
                    ps.setTimestamp(3, currentTime);
                    ps.setInt(4, r.getCreatedBy());
                    ps.setString(5, rb.getString("log.finance.create"));
                }

                @Override
                public int getBatchSize() {
                    return list.size();
                }
            });
    }

    /**
     * Revenue entry point for batchCreate. The user supplies only the resource bundle for the log
     * text.
     */
    @Override
    public void batchCreateRevenue(List<FinanceRecord> list, User user) {
        batchCreate(list, FINANCE_REVENUE_FIELDS, "finance_revenue", user.getResourceBundle());
    }

    /**
     * Expense entry point for batchCreate, using the expense table and field list.
     */
    @Override
    public void batchCreateExpense(List<FinanceRecord> list, User user) {
        batchCreate(list, FINANCE_EXPENSE_FIELDS, "finance_expense", user.getResourceBundle());
    }

    /**
     * Lets insert and update re-read a row without knowing its table. findOneRevenue and
     * findOneExpense both fit as method references, taking the company key and the object key.
     */
    public interface SQLCallback {
        Optional<? extends FinanceRecord> query(int companyKey, int primaryKey);
    }
}
