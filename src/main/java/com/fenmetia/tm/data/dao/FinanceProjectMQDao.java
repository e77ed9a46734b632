/*
 * Variant of the finance project DAO that sets a database type and rewrites two SQL fragments,
 * casting text columns to NVARCHAR(MAX) for the ordering and the duplicate-id comparison.
 */
package com.fenmetia.tm.data.dao;

public class FinanceProjectMQDao extends FinanceProjectDao {
    public FinanceProjectMQDao() {
        setDbType(1);
    }

    @Override
    protected String getProjectOrderSql() {
        // When there is no linked project id, this ordering falls back to the finance project's
        // name.
        return "ORDER BY fp.status, (CASE WHEN CAST(p.proj_id AS NVARCHAR(MAX)) IS NOT NULL THEN " +
            "CAST(p.proj_id AS NVARCHAR(MAX)) ELSE CAST(fp.proj_name AS NVARCHAR(MAX)) END)";
    }

    @Override
    protected String generateFindProjectsWithIdSQL() {
        // Trimming is done with RTRIM(LTRIM(...)) on the cast column, and no UPPER is applied to
        // the column side.
        return "SELECT COUNT(fp.proj_obj_key) FROM finance_project fp\n"
            + "WHERE RTRIM(LTRIM(CAST(fp.proj_id as NVARCHAR(MAX)))) = :projId AND fp.company_key = :companyKey AND fp.proj_obj_key <> :projObjKey\n"
            + "UNION ALL SELECT COUNT(p.proj_obj_key) FROM project p\n"
            + "WHERE RTRIM(LTRIM(CAST(p.proj_id as NVARCHAR(MAX)))) = :projId AND p.company_key = :companyKey AND p.proj_obj_key <> :projObjKey\n";
    }
}
