/*
 * Stores and reads numbering schemes, each a company-scoped row with a name, a pattern and sn_min,
 * sn_max and sn_last values, along with the proj_doc_numbering_scheme rows that assign schemes to
 * projects in seq_no order. Each method runs one or two named-parameter SQL statements through the
 * template inherited from DaoBase and maps result rows with the project's own
 * BeanPropertyRowMapper. Write methods return the affected-row count of their last statement.
 * Assignment rows whose knowledge keys are the string "-1" are skipped by loadUsedProjSchemes and
 * isNumberingSchemesUsed.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.NumberingScheme;
import com.fenmetia.tm.data.ProjDocNumberingScheme;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;

import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Spring repository bean; the MQ and OQ subclasses reuse all of this SQL and differ only in the
 * value they pass to DaoBase's setDbType.
 */
@Repository
public class SnGeneratorDao extends DaoBase implements SnGeneratorDaoIF {
    /**
     * Inserts the whole bean, scheme_key included, so the caller must supply a key not yet used in
     * numbering_scheme; sn_last is stored as given rather than derived from sn_min.
     */
    @Override
    public int createNumberingScheme(NumberingScheme schema) {
        String sql = " INSERT INTO numbering_scheme ( \n" +
                "     company_key, \n" +
                "     scheme_key, \n" +
                "     scheme_name, \n" +
                "     scheme_pattern, \n" +
                "     sn_min, \n" +
                "     sn_max, \n" +
                "     sn_last \n" +
                " ) VALUES ( \n" +
                "     :companyKey, \n" +
                "     :schemeKey, \n" +
                "     :schemeName, \n" +
                "     :schemePattern, \n" +
                "     :snMin, \n" +
                "     :snMax, \n" +
                "     :snLast \n" +
                " )";

        // The template returns the number of rows written, 1 for a successful insert.
        return getNamedParameterJdbcTemplate().update(sql, new MapSqlParameterSource()
                .addValue("companyKey", schema.getCompanyKey())
                .addValue("schemeKey", schema.getSchemeKey())
                .addValue("schemeName", schema.getSchemeName())
                .addValue("schemePattern", schema.getSchemePattern())
                .addValue("snMin", schema.getSnMin())
                .addValue("snMax", schema.getSnMax())
                .addValue("snLast", schema.getSnLast())
        );
    }

    /**
     * The company comes from the argument and the scheme key from the bean, so the bean's own
     * company key is ignored. All five value columns are overwritten with whatever the bean holds,
     * so a partly filled bean replaces the stored values with its unset fields.
     */
    @Override
    public int updateNumberingScheme(int companyKey, NumberingScheme schema) {
        String sql = " UPDATE numbering_scheme \n" +
                " SET scheme_name = :schemeName, \n" +
                "     scheme_pattern = :schemePattern, \n" +
                "     sn_min = :snMin, \n" +
                "     sn_max = :snMax, \n" +
                "     sn_last = :snLast \n" +
                " WHERE company_key = :companyKey \n" +
                "     AND scheme_key = :schemeKey";

        // Returns 0 when no row matches the company and scheme pair, for example when the scheme
        // key belongs to another company.
        return getNamedParameterJdbcTemplate().update(sql, new MapSqlParameterSource("schemeKey", schema.getSchemeKey())
                .addValue("companyKey", companyKey)
                .addValue("schemeName", schema.getSchemeName())
                .addValue("schemePattern", schema.getSchemePattern())
                .addValue("snMin", schema.getSnMin())
                .addValue("snMax", schema.getSnMax())
                .addValue("snLast", schema.getSnLast())
        );
    }

    /**
     * Assignment rows that reference the scheme are deleted before the scheme row itself, so no
     * proj_doc_numbering_scheme row is left pointing at the removed key.
     */
    @Override
    public int deleteNumberingScheme(int companyKey, int schemeKey) {
        String sql = "DELETE FROM proj_doc_numbering_scheme \n" +
                "WHERE company_key = :companyKey \n" +
                "    AND numbering_scheme_key = :schemeKey \n";
        getNamedParameterJdbcTemplate().update(sql, new MapSqlParameterSource("companyKey", companyKey).addValue("schemeKey", schemeKey));

        sql = " DELETE FROM numbering_scheme \n" +
                "WHERE company_key = :companyKey \n" +
                "    AND scheme_key = :schemeKey \n";
        // Only this second count is returned and the first is discarded. A scheme with three
        // assignment rows therefore returns 1, not 4.
        return getNamedParameterJdbcTemplate().update(sql, new MapSqlParameterSource("companyKey", companyKey).addValue("schemeKey", schemeKey));

    }

    /**
     * Filters on scheme_key alone with no company condition. Spring's queryForObject throws
     * EmptyResultDataAccessException when no row matches and an exception when more than one does,
     * so the key must identify exactly one row across all companies.
     */
    @Override
    public NumberingScheme loadNumberingScheme(int schemeKey) {
        String sql = " SELECT ns.company_key, \n" +
                "     ns.scheme_key, \n" +
                "     ns.scheme_name, \n" +
                "     ns.scheme_pattern, \n" +
                "     ns.sn_min, \n" +
                "     ns.sn_max, \n" +
                "     ns.sn_last \n" +
                " FROM numbering_scheme ns \n" +
                " WHERE ns.scheme_key = :schemeKey";

        return getNamedParameterJdbcTemplate().queryForObject(sql, new MapSqlParameterSource("schemeKey", schemeKey), BeanPropertyRowMapper.newInstance(NumberingScheme.class));
    }

    /**
     * The placeholder is named company_key here, unlike companyKey in the other methods, so the
     * SQL and the parameter source must be renamed together. Rows come back in scheme_key order,
     * and the list is empty when the company has no schemes.
     */
    @Override
    public List<NumberingScheme> loadNumberingSchemes(int companyKey) {
        String sql = " SELECT ns.company_key, \n" +
                "     ns.scheme_key, \n" +
                "     ns.scheme_name, \n" +
                "     ns.scheme_pattern, \n" +
                "     ns.sn_min, \n" +
                "     ns.sn_max, \n" +
                "     ns.sn_last \n" +
                " FROM numbering_scheme ns \n" +
                " WHERE ns.company_key = :company_key \n" +
                " ORDER BY ns.scheme_key";
        return getNamedParameterJdbcTemplate().query(sql, new MapSqlParameterSource("company_key", companyKey), BeanPropertyRowMapper.newInstance(NumberingScheme.class));
    }

    /**
     * Adds a single assignment row without checking whether the project already has that seq_no or
     * whether the scheme exists. knowledgeObjKeys is stored as one string, and a value of "-1"
     * hides the row from loadUsedProjSchemes and isNumberingSchemesUsed.
     */
    @Override
    public int createProjScheme(int companyKey, int projObjKey, String knowledgeObjKeys, int numberingScheme, int seqNo) {
        String sql = "INSERT INTO proj_doc_numbering_scheme( \n" +
                "    company_key, \n" +
                "    proj_obj_key, \n" +
                "    knowledge_obj_keys, \n" +
                "    numbering_scheme_key, \n" +
                "    seq_no) \n" +
                "VALUES( \n" +
                "    :companyKey, \n" +
                "    :projObjKey, \n" +
                "    :knowledgeObjKeys, \n" +
                "    :numberingScheme, \n" +
                "    :seqNO \n" +
                "    )";

        // The key seqNO must match the :seqNO placeholder exactly; renaming only one of them fails
        // at run time, not at compile time.
        return getNamedParameterJdbcTemplate().update(sql, new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("projObjKey", projObjKey)
                .addValue("knowledgeObjKeys", knowledgeObjKeys)
                .addValue("numberingScheme", numberingScheme)
                .addValue("seqNO", seqNo)
        );
    }

    /**
     * Removes every assignment row of the project in one statement and returns how many were
     * removed, 0 when there were none.
     */
    @Override
    public int deleteProjScheme(int companyKey, int projObjKey) {
        String sql = "DELETE FROM proj_doc_numbering_scheme \n" +
                "WHERE company_key = :companyKey \n" +
                "    AND proj_obj_key = :projObjKey";
        return getNamedParameterJdbcTemplate().update(sql, new MapSqlParameterSource("companyKey", companyKey).addValue("projObjKey", projObjKey));
    }

    /**
     * The LEFT JOIN keeps assignment rows that have no matching Project row, with proj_name left
     * null; rows are ordered by seq_no ascending.
     */
    @Override
    public List<ProjDocNumberingScheme> loadProjSchemes(int companyKey, int projObjKey) {
        String sql = "SELECT pn.company_key, \n" +
                "    pn.proj_obj_key, \n" +
                "    p.proj_name, \n" +
                "    pn.knowledge_obj_keys, \n" +
                "    pn.numbering_scheme_key, \n" +
                "    pn.seq_no \n" +
                "FROM proj_doc_numbering_scheme pn \n" +
                "LEFT JOIN Project p ON p.company_key = pn.company_key " +
                "     AND p.proj_obj_key = pn.proj_obj_key \n" +
                "WHERE pn.company_key = :companyKey \n" +
                "    AND pn.proj_obj_key = :projObjKey \n" +
                "ORDER BY pn.seq_no ASC";

        return getNamedParameterJdbcTemplate().query(sql, new MapSqlParameterSource("companyKey", companyKey).addValue("projObjKey", projObjKey), BeanPropertyRowMapper.newInstance(ProjDocNumberingScheme.class));
    }

    /**
     * Returns company-wide assignments ordered by project, leaving out rows whose knowledge keys
     * are "-1" or whose scheme key is -1. Because SQL <> is never true against NULL, rows with a
     * null in either column are dropped too. Example: for project 7, a row with keys "-1" and
     * scheme 3 is skipped, while a row with any other keys and scheme 3 is returned.
     */
    @Override
    public List<ProjDocNumberingScheme> loadUsedProjSchemes(int companyKey) {
        String sql = "SELECT pn.company_key, \n" +
                "    pn.proj_obj_key, \n" +
                "    p.proj_name, \n" +
                "    pn.knowledge_obj_keys, \n" +
                "    pn.numbering_scheme_key, \n" +
                "    pn.seq_no \n" +
                "FROM proj_doc_numbering_scheme pn \n" +
                "LEFT JOIN Project p ON p.company_key = pn.company_key " +
                "     AND p.proj_obj_key = pn.proj_obj_key \n" +
                "WHERE pn.company_key = :companyKey \n" +
                "    AND pn.knowledge_obj_keys <> :knowledgeKeys \n" +
                "    AND pn.numbering_scheme_key <> :schemeKeys \n" +
                "ORDER BY pn.proj_obj_key ASC";

        // The knowledge sentinel is bound as the String "-1", matching the String that
        // createProjScheme writes to that column, while the scheme sentinel is bound as the int
        // -1.
        return getNamedParameterJdbcTemplate().query(sql,
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("knowledgeKeys", String.valueOf(-1))
                        .addValue("schemeKeys", -1),
                BeanPropertyRowMapper.newInstance(ProjDocNumberingScheme.class)
        );
    }

    /**
     * Counts the scheme's assignment rows in this company, skipping rows whose knowledge keys are
     * "-1" or null, and reports true for a count of 1 or more. A scheme whose only rows carry "-1"
     * reports false.
     */
    @Override
    public boolean isNumberingSchemesUsed(int companyKey, int schemeKey) {
        String sql = "SELECT count(*) \n" +
                "FROM proj_doc_numbering_scheme \n" +
                "WHERE company_key = :companyKey \n" +
                "    AND numbering_scheme_key = :schemeKey \n" +
                "    AND knowledge_obj_keys <> :kmKeys \n";

        // count(*) always returns one non-null row, so unboxing the Integer for the comparison
        // cannot hit a null.
        return getNamedParameterJdbcTemplate().queryForObject(sql,
                new MapSqlParameterSource("companyKey", companyKey)
                        .addValue("schemeKey", schemeKey)
                        .addValue("kmKeys", String.valueOf(-1)),
                Integer.class) > 0;
    }
}
