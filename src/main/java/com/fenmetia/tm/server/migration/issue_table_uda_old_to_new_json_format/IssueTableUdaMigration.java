/*
 * Converts table-type custom field values stored in the issue table's uda0–uda99 columns from a
 * bare JSON array into a JSON object holding "rows" and "total". The definitions with uda_type 18
 * are read first and grouped by company and issue type. For each group and each column in it, a
 * keyset-paged loop fetches issues whose trimmed value starts with '['. Each value is parsed with
 * the definition's uda_setting, and the new JSON is written back through one batch update per
 * page, each in its own transaction. A dry run skips the writes and only counts and logs what it
 * would update.
 */
package com.fenmetia.tm.server.migration.issue_table_uda_old_to_new_json_format;

import com.fenmetia.tm.server.converter.TableUdaValueParser;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.sql.DataSource;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * 工作内容表表格形式自定义字段JSON数据格式转换
 * 将issue表中的表格形式字段数据（uda0–uda99）从【旧格式JSON Array】
 * 转换为【新格式JSON Object】
 * ========================
 * 此程序仅转换从uda_def表中根据自定义字段表格形式refNo获取到的issue表uda字段的数据格式，
 * 同时采用三要素(公司key、工作内容类型(uda_def表里的parent_obj_key为工作内容类型)、
 * 以及自定义字段虚拟字段名称(uda_ref_no转成虚拟字段名称格式，比如uda0、uda1、...、uda99))来精准匹配需要更新的数据，
 * 如果uda_def表里存在上述以外的字段，则自动被跳过，同时如果issue表自定义字段表格形式里存在以上三要素以外的数据，
 * 该数据也不会被更新。
 * ↓
 * 【坏数据判断准则】
 * - 非Json Array格式的数据，被认为是坏数据，将被跳过。
 * - JSON数据解析失败（与mars_uda_def表中表格形式字段的设定不符等）时，该数据也会被认为是坏数据，将被跳过
 * （仅对表格形式字段适用）。
 * ↓
 * UPDATE issue.uda0–uda99（表格形式 → JSON Object）
 * 新格式：
 * {
 *   "rows": [ { "col1": val1, ... }, ... ],
 *   "total": { "col1": 合计1, "col2": 合计2 }
 * }
 * ↓
 * Oracle环境下如果更新后的JSON超过4000字符则不进行更新。
 * 更新步骤和更新结果信息均会打印到log里面。
 */
@Component
public class IssueTableUdaMigration {

    private static final Logger logger =
            LoggerFactory.getLogger(IssueTableUdaMigration.class);

    // 表格形式UDA的uda_type
    private static final int UDA_TYPE_TABLE = 18;

    // 表格字段虚拟字段名称范围固定为 0~99（表格字段只允许写入 uda0-uda99）
    private static final int MIN_REF_NO = 0;
    private static final int MAX_REF_NO = 99;

    private final JdbcTemplate jdbcTemplate;
    private final TransactionTemplate txTemplate;
    private final TableUdaValueParser parser;
    /**
     * Fixed once in the constructor; it picks the SQL dialect in fetchIssueRowsNeedingMigration
     * and turns on the Oracle 4000-character guard in run.
     */
    private final DbFlavor dbFlavor;

    public IssueTableUdaMigration(DataSource dataSource,
                                  PlatformTransactionManager txManager) {
        this.jdbcTemplate = new JdbcTemplate(dataSource);
        this.txTemplate = new TransactionTemplate(txManager);
        this.parser = new TableUdaValueParser();
        // Must come after jdbcTemplate is assigned, because detectDbFlavor reads the DataSource
        // through jdbcTemplate.
        this.dbFlavor = detectDbFlavor(); // PG / MSSQL / ORACLE
        logger.info("IssueTableUdaMigration dbFlavor={}", dbFlavor);
    }

    /**
     * Walks every (company, issue type) group and every table column in it, paging through
     * matching issues and converting them one row at a time. A parse failure on one row is counted
     * and logged, and the run goes on. An exception thrown while writing a batch is not caught
     * here, so it ends the whole run.
     */
    public void run(boolean dryRun, int batchSize) {
        if (batchSize <= 0) {
            batchSize = 500;
            // batchSize<=0 时使用默认值
        }

        logger.info("==== Issue Table UDA JSON Migration START ====");
        logger.info("dryRun={}, batchSize={}", dryRun, batchSize);

        // 1) mars_uda_def 读取所有表格UDA定义，并按(company_key, issue_type)分组：
        //    Map<Key, List<TableUdaDef>>
        Map<Key, List<TableUdaDef>> defsByCompanyAndIssueType = loadTableUdaDefs();
        // Empty when no uda_type 18 rows exist, or when loadTableUdaDefs dropped all of them for a
        // bad refNo or an empty setting.
        if (defsByCompanyAndIssueType.isEmpty()) {
            logger.info("No table UDA definitions found (uda_type=18). Nothing to migrate.");
            logger.info("==== Issue Table UDA JSON Migration END ====");
            return;
        }

        // 2) 全局统计
        long totalFetchedOldFormat = 0;  // fetch到的旧格式数据条数总和
        long totalConverted = 0;        // 实际更新成新格式条数（非dry-run）
        long totalWouldUpdate = 0;      // dry-run下“会被更新”的条数总和
        long totalSkippedNewFormat = 0; // 已经是对象（新格式）跳过条数
        long totalSkippedEmpty = 0;     // null/blank
        // Counts both rows whose parse threw an exception and rows skipped by the Oracle length
        // guard.
        long totalFailed = 0;

        // 3) 对每个(companyKey, issueType)分组，迁移其下所有表格UDA列（按refNo逐列扫）
        for (Map.Entry<Key, List<TableUdaDef>> e : defsByCompanyAndIssueType.entrySet()) {
            Key key = e.getKey();
            List<TableUdaDef> defs = e.getValue();
            // This sorts the list stored in the map in place, by numeric refNo, so uda2 is handled
            // before uda10.
            defs.sort(Comparator.comparingInt(d -> d.udaRefNo));

            logger.info("---- Processing companyKey={}, issueType={} (tableUdaDefs={}) ----",
                    key.companyKey, key.issueType, defs.size());

            for (TableUdaDef def : defs) {
                int refNo = def.udaRefNo;
                String udaSetting = def.udaSetting;

                // 严格校验 refNo 范围（0~99 才允许映射 uda0-uda99）
                if (refNo < MIN_REF_NO || refNo > MAX_REF_NO) {
                    logger.warn("Skip table UDA refNo out of range: refNo={} (expected 0~99), companyKey={}, issueType={}",
                            refNo, key.companyKey, key.issueType);
                    continue;
                }

                String udaCol = toIssueUdaColumn(refNo); // uda0~uda99

                logger.info(">> Migrating {} (companyKey={}, issueType={}, refNo={})",
                        udaCol, key.companyKey, key.issueType, refNo);

                // keyset游标：按 issue_obj_key 顺序分批遍历
                Integer lastIssueObjKey = null;

                // The loop stops only when a fetch comes back empty, so it depends on the cursor
                // moving past every fetched row.
                while (true) {
                    // 4) 批量读取为旧格式（JSON Array）的数据
                    List<IssueRow> rows = fetchIssueRowsNeedingMigration(
                            key.companyKey,
                            key.issueType,
                            udaCol,
                            lastIssueObjKey,
                            batchSize
                    );

                    if (rows.isEmpty()) {
                        // 没有更多旧格式可处理，结束该列
                        break;
                    }

                    totalFetchedOldFormat += rows.size();

                    // 5) 转换阶段：只收集“确实需要更新”的行
                    List<UpdateItem> updates = new ArrayList<>(rows.size());

                    for (IssueRow r : rows) {
                        // Rows that fail, are skipped, or are left unwritten in a dry run still
                        // begin with '['. Without this step the next query would return them again
                        // and the loop would never end.
                        lastIssueObjKey = r.issueObjKey; // 无论更新与否，游标都要往前推进

                        String raw = r.udaRaw;

                        // null / blank：不需要迁移
                        if (raw == null || raw.trim().isEmpty()) {
                            totalSkippedEmpty++;
                            continue;
                        }

                        // 用首字符快速判断现在的数据是不是新格式：{ 说明已经迁移过
                        String t = raw.trim();
                        // The query already selects only values whose trimmed first character is
                        // '['. These checks run the same test again in Java on the fetched string.
                        if (t.startsWith("{")) {
                            totalSkippedNewFormat++;
                            continue;
                        }

                        // 不是旧格式数组，也不是新格式对象：当作坏数据/异常数据，跳过并记录
                        if (!t.startsWith("[")) {
                            logger.warn("Skip non-table-json shape: companyKey={}, issueType={}, issueObjKey={}, {} preview={}",
                                    key.companyKey, key.issueType, r.issueObjKey, udaCol, preview(raw));
                            continue;
                        }

                        try {
                            // 调用项目内现成解析器：按 uda_setting 解析并产出 rows/total
                            TableUdaValueParser.TableUdaValue v =
                                    parser.parse(raw, udaSetting);

                            // 生成新格式JSON
                            String newJson = buildNewFormatJson(v);

                            // Oracle长度护栏：超过4000字符不更新
                            if (dbFlavor == DbFlavor.ORACLE && newJson.length() > 4000) {
                                totalFailed++;
                                logger.error("Skip update because new JSON length > 4000 for Oracle: companyKey={}, issueType={}, issueObjKey={}, {} len={}, preview={}",
                                        key.companyKey, key.issueType, r.issueObjKey, udaCol, newJson.length(), preview(newJson));
                                continue;
                            }

                            // 收集这条记录等待批量更新
                            updates.add(new UpdateItem(key.companyKey, key.issueType, r.issueObjKey, udaCol, newJson));

                        } catch (Exception ex) {
                            // 某条数据解析/转换失败：只记录并累计失败数，不影响其他数据继续迁移
                            totalFailed++;
                            logger.error("Convert failed: companyKey={}, issueType={}, issueObjKey={}, {} preview={}",
                                    key.companyKey, key.issueType, r.issueObjKey, udaCol, preview(raw), ex);
                        }
                    }

                    // 这一批在读流程上已前进 lastIssueObjKey；如果无需更新则跳过
                    if (updates.isEmpty()) {
                        // Goes on to fetch the next page from the cursor that has already moved
                        // forward.
                        continue;
                    }

                    // 6) dry-run：只统计 + 打印样例，不写库
                    if (dryRun) {
                        if (!updates.isEmpty()) {
                            logger.info("DRY-RUN sample {} newJson preview={}", udaCol, preview(updates.get(0).newJson));
                        }
                        totalWouldUpdate += updates.size();
                        logger.info("DRY-RUN: would update {} rows for {}", updates.size(), udaCol);
                        continue;
                    }

                    // 7) 真实执行：按批事务提交
                    List<UpdateItem> finalUpdates = updates; // 给lambda使用的final引用

                    // Rows arrive in ascending key order and updates keeps that order, so these
                    // are the lowest and highest keys written. Skipped rows between them are not
                    // touched.
                    int from = finalUpdates.get(0).issueObjKey;
                    int to   = finalUpdates.get(finalUpdates.size() - 1).issueObjKey;
                    logger.info("Updating {} rows for {} issueObjKey range [{}..{}]",
                            finalUpdates.size(), udaCol, from, to);

                    // Each page commits or rolls back by itself. If this throws, the pages
                    // committed before it stay converted and the exception leaves run.
                    txTemplate.execute(status -> {
                        batchUpdateIssueUdaColumn(finalUpdates);
                        return null;
                    });

                    // 事务成功才算“已转换”
                    totalConverted += updates.size();
                    logger.info("Updated {} rows for {}", updates.size(), udaCol);
                }
            }
        }

        // 8) 输出汇总统计
        logger.info("==== Issue Table UDA JSON Migration SUMMARY ====");
        // The dry-run and real-run counters are exclusive, so only the one that applies to this
        // run is logged.
        logger.info("totalFetchedOldFormat(rows fetched from DB)={}", totalFetchedOldFormat);
        if (dryRun) {
            logger.info("totalWouldUpdate(dry-run only)={}", totalWouldUpdate);
        } else {
            logger.info("totalConverted(updated to new format)={}", totalConverted);
        }
        logger.info("totalSkippedNewFormat(already object)={}", totalSkippedNewFormat);
        logger.info("totalSkippedEmpty(null/blank)={}", totalSkippedEmpty);
        logger.info("totalFailed(convert error)={}", totalFailed);

        logger.info("==== Issue Table UDA JSON Migration END ====");
    }

    /**
     * 从 mars_uda_def 读取表格UDA配置，并按(company_key, issue_type)分组返回：
     * Map<Key, List<TableUdaDef>>
     */
    private Map<Key, List<TableUdaDef>> loadTableUdaDefs() {
        String sql = "SELECT company_key, parent_obj_key, uda_ref_no, uda_setting " +
                "FROM mars_uda_def WHERE uda_type = ?";

        List<TableUdaDefRow> rows = jdbcTemplate.query(
                sql,
                new Object[]{UDA_TYPE_TABLE},
                tableUdaDefRowMapper()
        );

        // LinkedHashMap：保持组的稳定顺序
        Map<Key, List<TableUdaDef>> map = new LinkedHashMap<>();

        for (TableUdaDefRow r : rows) {
            // refNo范围校验：非法配置直接忽略，避免构造非法列名
            int refNo = r.udaRefNo;
            if (refNo < MIN_REF_NO || refNo > MAX_REF_NO) {
                logger.warn("mars_uda_def has table UDA refNo out of range: companyKey={}, issueType={}, refNo={}",
                        r.companyKey, r.issueType, refNo);
                continue;
            }

            // 配置为空：后续parser无法按设定解析 → 直接忽略
            if (r.udaSetting == null || r.udaSetting.trim().isEmpty()) {
                logger.warn("Skip table UDA with empty uda_setting: companyKey={}, issueType={}, refNo={}",
                        r.companyKey, r.issueType, refNo);
                continue;
            }

            // Key compares both ints, so all rows for one company and issue type share a list. Two
            // definitions with the same refNo both stay in it, so that column is scanned once for
            // each.
            Key k = new Key(r.companyKey, r.issueType);
            map.computeIfAbsent(k, kk -> new ArrayList<>())
                    .add(new TableUdaDef(refNo, r.udaSetting));
        }

        return map;
    }

    /**
     * parent_obj_key is read as the issue type. Per JDBC, getInt returns 0 for SQL NULL.
     */
    private RowMapper<TableUdaDefRow> tableUdaDefRowMapper() {
        return (rs, rowNum) -> {
            TableUdaDefRow r = new TableUdaDefRow();
            r.companyKey = rs.getInt("company_key");
            r.issueType  = rs.getInt("parent_obj_key");
            r.udaRefNo   = rs.getInt("uda_ref_no");
            r.udaSetting = rs.getString("uda_setting");
            return r;
        };
    }

    /**
     * 批量取一批需要迁移的 issue：
     * - company_key/issue_type 范围过滤
     * - uda列非空
     * - 去除空白后第一个字符必须是 '['（旧格式Array）
     * - keyset分页：issue_obj_key > last，order by issue_obj_key asc，每批最多 limit 条
     */
    private List<IssueRow> fetchIssueRowsNeedingMigration(int companyKey,
                                                          int issueType,
                                                          String udaCol,
                                                          Integer lastIssueObjKey,
                                                          int limit) {

        // 校验列名只能是 uda0-uda99，避免动态SQL注入风险。
        if (!isValidIssueUdaColumn(udaCol)) {
            throw new IllegalArgumentException("Invalid issue UDA column name: " + udaCol);
        }

        // 仅选择旧格式：去除空白后第一个字符是 '['
        String firstCharExpr;
        // Builds the "first character after trimming" test in each dialect. For example, "  [1,2]"
        // trims to "[1,2]", whose first character is '['.
        switch (dbFlavor) {
            case MSSQL:
                firstCharExpr = "SUBSTRING(LTRIM(RTRIM(" + udaCol + ")), 1, 1)";
                break;
            case ORACLE:
                firstCharExpr = "SUBSTR(TRIM(" + udaCol + "), 1, 1)";
                break;
            case PG:
            default:
                // PG / 其他 通用用 SUBSTRING(TRIM(...) FROM 1 FOR 1)
                firstCharExpr = "SUBSTRING(TRIM(" + udaCol + ") FROM 1 FOR 1)";
                break;
        }

        StringBuilder sql = new StringBuilder();
        List<Object> params = new ArrayList<>();

        // The row cap goes in a different place per dialect: TOP before the columns for SQL
        // Server, FETCH FIRST after ORDER BY for Oracle, and a bound LIMIT for PG. The inlined
        // value is an int, so it adds only digits to the SQL.
        if (dbFlavor == DbFlavor.MSSQL) {
            sql.append("SELECT TOP ").append(limit).append(" ")
                    .append("issue_obj_key, ").append(udaCol).append(" AS uda_raw ");
        } else {
            sql.append("SELECT issue_obj_key, ").append(udaCol).append(" AS uda_raw ");
        }

        sql.append("FROM issue ")
                .append("WHERE company_key = ? ")
                .append("AND issue_type = ? ")
                .append("AND ").append(udaCol).append(" IS NOT NULL ")
                .append("AND ").append(firstCharExpr).append(" = '[' ");

        params.add(companyKey);
        params.add(issueType);

        // No key filter on a column's first page. Later pages start just past the last key seen.
        if (lastIssueObjKey != null) {
            sql.append("AND issue_obj_key > ? ");
            params.add(lastIssueObjKey);
        }

        // Ascending order is what makes the "issue_obj_key > last" keyset paging visit each row
        // once.
        sql.append("ORDER BY issue_obj_key ASC ");

        if (dbFlavor == DbFlavor.ORACLE) {
            sql.append("FETCH FIRST ").append(limit).append(" ROWS ONLY ");
        } else if (dbFlavor == DbFlavor.PG) {
            sql.append("LIMIT ? ");
            params.add(limit);
        }

        return jdbcTemplate.query(sql.toString(), params.toArray(), (rs, rowNum) -> {
            IssueRow r = new IssueRow();
            r.issueObjKey = rs.getInt("issue_obj_key");
            r.udaRaw = rs.getString("uda_raw");
            return r;
        });
    }

    /**
     * 批量更新 issue.udaXX：uda0-uda99（同一批 items 的 udaCol一致）。
     * 事务不是在此方法里开启，而是由外层 txTemplate.execute 回调执行。
     */
    private void batchUpdateIssueUdaColumn(List<UpdateItem> items) {
        // Returns without touching the database when there is nothing to write.
        if (items == null || items.isEmpty()) {
            return;
        }

        // The column is taken from the first item, which works because run builds each list for a
        // single column only.
        String udaCol = items.get(0).udaCol;
        // 纵深防御：避免被注入。
        if (!isValidIssueUdaColumn(udaCol)) {
            throw new IllegalArgumentException("Invalid issue UDA column name: " + udaCol);
        }

        // The row is matched on company, issue type and issue key together, the same three values
        // the rows were fetched with.
        String sql = "UPDATE issue SET " + udaCol + " = ? " +
                "WHERE company_key = ? AND issue_type = ? AND issue_obj_key = ?";

        // 批量更新
        jdbcTemplate.batchUpdate(sql, items, items.size(),
                (ps, item) -> {
                    ps.setString(1, item.newJson);
                    ps.setInt(2, item.companyKey);
                    ps.setInt(3, item.issueType);
                    ps.setInt(4, item.issueObjKey);
                });
    }

    /**
     * 构建新格式JSON：
     * {
     *   "rows": [ { cell... }, ... ],
     *   "total": { "col1": 123, "col2": 45.6, ... }
     * }
     * 规则：
     * - rows 每格：null → JSON null；非null → 按原值写入
     * - total 只输出非null：整数→long；小数→double
     */
    private String buildNewFormatJson(TableUdaValueParser.TableUdaValue v) {
        JSONObject root = new JSONObject();

        // rows：保持为 JSONArray，元素为 JSONObject（null保留为JSON null）
        List<Map<String, Object>> rows = v.getRows() == null ? Collections.emptyList() : v.getRows();
        Map<String, BigDecimal> total = v.getTotal() == null ? Collections.emptyMap() : v.getTotal();

        JSONArray rowsArr = new JSONArray();
        for (Map<String, Object> row : rows) {
            JSONObject obj = new JSONObject();
            for (Map.Entry<String, Object> e : row.entrySet()) {
                Object value = e.getValue();
                // In org.json, putting a null value removes the key, so JSONObject.NULL is used to
                // keep the key with a JSON null.
                if (value == null) {
                    obj.put(e.getKey(), JSONObject.NULL);
                } else {
                    // 非null值不强制转String，按原值写入
                    obj.put(e.getKey(), value);
                }
            }
            rowsArr.put(obj);
        }
        root.put("rows", rowsArr);

        // total：只输出非null，BigDecimal转long/double
        JSONObject totalObj = new JSONObject();
        for (Map.Entry<String, BigDecimal> e : total.entrySet()) {
            BigDecimal n = e.getValue();
            if (n == null) {
                continue;
            }
            // A scale of 0 or below means no fractional digits. For example, 123 (scale 0) becomes
            // 123L, 1E+2 (scale -2) becomes 100L, and 45.60 (scale 2) becomes the double 45.6.
            if (n.scale() <= 0) {
                totalObj.put(e.getKey(), n.longValue());
            } else {
                totalObj.put(e.getKey(), n.doubleValue());
            }
        }
        root.put("total", totalObj);

        return root.toString();
    }

    /**
     * 识别底层数据库类型：PG / MSSQL / Oracle。
     * 识别方式：使用JdbcTemplate的DataSource读取数据库产品名称，失败时视为 PG。
     */
    private DbFlavor detectDbFlavor() {
        try {
            DataSource ds = Objects.requireNonNull(jdbcTemplate.getDataSource());
            try (Connection conn = ds.getConnection()) {
                // The name is lowercased before matching and tested in order. For example,
                // "Microsoft SQL Server" matches MSSQL.
                String name = conn.getMetaData().getDatabaseProductName().toLowerCase();
                if (name.contains("postgres")) {
                    return DbFlavor.PG;
                }
                if (name.contains("microsoft") || name.contains("sql server")) {
                    return DbFlavor.MSSQL;
                }
                if (name.contains("oracle")) {
                    return DbFlavor.ORACLE;
                }
                // 未知数据库类型统一视为 PG 兜底
                logger.warn("Unknown database product name: {}, fallback to PG", name);
                return DbFlavor.PG;
            }
        } catch (Exception e) {
            logger.warn("detectDbFlavor failed, fallback to PG", e);
            return DbFlavor.PG;
        }
    }

    /**
     * 严格把 mars_uda_def.uda_ref_no 映射到 issue.uda列名：
     * - 0~99 -> uda0~uda99
     * - 其他范围：抛异常并阻断 SQL 生成
     */
    private String toIssueUdaColumn(int refNo) {
        if (refNo < MIN_REF_NO || refNo > MAX_REF_NO) {
            throw new IllegalArgumentException("refNo out of range 0~99: " + refNo);
        }
        return "uda" + refNo;
    }

    /**
     * 列名安全校验：只允许 uda0-uda99，防注入
     */
    private boolean isValidIssueUdaColumn(String col) {
        if (col == null) return false;
        if (!col.startsWith("uda")) return false;

        String n = col.substring(3);
        if (n.isEmpty()) return false;

        try {
            int refNo = Integer.parseInt(n);
            return refNo >= MIN_REF_NO && refNo <= MAX_REF_NO;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Escapes line breaks so that a log entry stays on one line, then cuts to 200 characters. For
     * example, a 250-character value logs its first 200 characters followed by "...".
     */
    private String preview(String s) {
        if (s == null) return "null";
        String t = s.replace("\n", "\\n").replace("\r", "\\r");
        return t.length() > 200 ? t.substring(0, 200) + "..." : t;
    }

    // ====== 内部模型 ======
    private enum DbFlavor {PG, MSSQL, ORACLE}

    /**
     * Grouping key for the definitions map. equals and hashCode both use the two ints, so that
     * equal pairs fall into one group.
     */
    private static class Key {
        final int companyKey;
        final int issueType;

        Key(int companyKey, int issueType) {
            this.companyKey = companyKey;
            this.issueType = issueType;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Key)) return false;
            Key k = (Key) o;
            return companyKey == k.companyKey && issueType == k.issueType;
        }

        @Override
        public int hashCode() {
            return Objects.hash(companyKey, issueType);
        }
    }

    /**
     * One table column to migrate within a group: the refNo it maps to and the setting the parser
     * needs.
     */
    private static class TableUdaDef {
        final int udaRefNo;
        final String udaSetting;

        TableUdaDef(int udaRefNo, String udaSetting) {
            this.udaRefNo = udaRefNo;
            this.udaSetting = udaSetting;
        }
    }

    /**
     * Raw row from mars_uda_def before the range and blank-setting filters run.
     */
    private static class TableUdaDefRow {
        int companyKey;
        int issueType;
        int udaRefNo;
        String udaSetting;
    }

    /**
     * One fetched issue: the key that moves the cursor and the raw column text.
     */
    private static class IssueRow {
        int issueObjKey;
        String udaRaw;
    }

    /**
     * Holds everything one UPDATE needs. All items in a list share udaCol.
     */
    private static class UpdateItem {
        final int companyKey;
        final int issueType;
        final int issueObjKey;
        final String udaCol;
        final String newJson;

        UpdateItem(int companyKey, int issueType, int issueObjKey,
                   String udaCol, String newJson) {
            this.companyKey = companyKey;
            this.issueType = issueType;
            this.issueObjKey = issueObjKey;
            this.udaCol = udaCol;
            this.newJson = newJson;
        }
    }
}
