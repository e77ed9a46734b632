/*
 * Reads and writes color_tag rows, each tying a background color, a foreground color and tag text
 * to an obj_key, through Spring's NamedParameterJdbcTemplate. Lookups share the column list from
 * generateColorTagSQL and map rows into ColorTag by bean property; writes bind their fields
 * through getParams. Project-wide methods reach tags through the workitem table, so one call can
 * read, rename or remove a tag on every work item of a project. createColorTag takes the id from a
 * sequence using the NEXTVAL('...') call form, and ColorTagMQDao and ColorTagOQDao override only
 * that method.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.ColorTag;
import com.fenmetia.tm.data.dao.mapper.BeanPropertyRowMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.stereotype.Repository;

@Repository
public class ColorTagDao extends DaoBase implements ColorTagDaoIF {

    /**
     * Returns the first tag in the background_color, tag order of getColorTags, or null when the
     * object has none.
     */
    @Override
    public ColorTag getSingleColorTag(int objKey) {
        List<ColorTag> colorTags = getColorTags(objKey);
        if (colorTags.size() > 0) {
            return colorTags.get(0);
        } else {
            return null;
        }
    }

    /**
     * The trailing newline lets callers append a WHERE clause directly. Because the method is
     * protected, a subclass can replace the column list for every lookup that uses it.
     */
    protected String generateColorTagSQL() {
        return "SELECT id, obj_key, background_color, foreground_color, tag FROM color_tag" + "\n";
    }

    @Override
    public List<ColorTag> getColorTags(int objKey) {
        String sql = generateColorTagSQL() + "WHERE obj_key = :objKey ORDER BY background_color, tag";
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(sql, new MapSqlParameterSource("objKey", objKey), BeanPropertyRowMapper.newInstance(ColorTag.class));
    }

    @Override
    public Map<Integer, List<ColorTag>> getColorTagsByObjKeys(Set<Integer> objKeys) {
        // An empty set returns at once, since it would otherwise produce IN (), which is not valid
        // SQL.
        if (objKeys.isEmpty()) {
            return new HashMap<>();
        }
        // The keys are Integers written into the SQL as literals, so the set {3, 7} gives WHERE
        // obj_key IN (3,7).
        String sql = generateColorTagSQL() + "WHERE obj_key IN (" + objKeys.stream().map(String::valueOf).collect(Collectors.joining(",")) + ") ORDER BY background_color, tag";
        List<ColorTag> colorTags = Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(sql, BeanPropertyRowMapper.newInstance(ColorTag.class));
        // Each list keeps the query's color-then-tag order. Keys that have no tags are absent from
        // the map rather than mapped to an empty list.
        return colorTags.stream().collect(Collectors.groupingBy(ColorTag::getObjKey));
    }

    @Override
    public boolean hasColorTag(int objKey) {
        StringBuilder statement = new StringBuilder();
        statement.append("SELECT COUNT(id)");
        statement.append("  FROM color_tag");
        statement.append("  WHERE obj_key = :objKey");

        Integer count = getNamedParameterJdbcTemplate().queryForObject(
                statement.toString(),
                new MapSqlParameterSource("objKey", objKey),
                BeanPropertyRowMapper.newInstance(Integer.class)
        );

        // A null count and a zero count both give false.
        return count != null && count > 0;
    }

    /**
     * Inserts with an id from NEXTVAL('color_tag_id_seq'), then reads the generated id back from
     * the id column and writes it into the passed ColorTag, so the caller's object is changed.
     * Returns the affected row count.
     */
    @Override
    public int createColorTag(ColorTag colorTag) {
        StringBuilder statement = new StringBuilder();
        statement.append("INSERT INTO color_tag(");
        statement.append("  id,");
        statement.append("  obj_key,");
        statement.append("  background_color,");
        statement.append("  foreground_color,");
        statement.append("  tag");
        statement.append(") VALUES(");
        statement.append("  NEXTVAL('color_tag_id_seq'),");
        statement.append("  :objKey,");
        statement.append("  :backgroundColor,");
        statement.append("  :foregroundColor,");
        statement.append("  :tag");
        statement.append(")");

        SqlParameterSource params = getParams(colorTag);

        KeyHolder keyHolder = new GeneratedKeyHolder();
        int res = getNamedParameterJdbcTemplate().update(statement.toString(), params, keyHolder, new String[]{"id"});
        colorTag.setId(keyHolder.getKey().intValue());

        return res;
    }

    /**
     * Finds the row by id and overwrites both colors and the tag, leaving obj_key unchanged.
     * Returns 0 when no row has that id.
     */
    @Override
    public int updateColorTag(ColorTag colorTag) {
        StringBuilder statement = new StringBuilder();
        statement.append("UPDATE color_tag SET");
        statement.append("  background_color = :backgroundColor,");
        statement.append("  foreground_color = :foregroundColor,");
        statement.append("  tag = :tag");
        statement.append("  WHERE id = :id");

        SqlParameterSource params = getParams(colorTag);

        return getNamedParameterJdbcTemplate().update(statement.toString(), params);
    }

    /**
     * Returns the number of rows removed, which is 0 for an id that does not exist.
     */
    @Override
    public int deleteColorTag(int id) {
        String statement = "DELETE FROM color_tag WHERE id = :id";

        return getNamedParameterJdbcTemplate().update(statement.toString(), new MapSqlParameterSource("id", id));
    }

    /**
     * Removes every tag of one object and returns how many rows were removed.
     */
    @Override
    public int deleteAllColorTags(int objKey) {
        String statement = "DELETE FROM color_tag WHERE obj_key = :objKey";

        return getNamedParameterJdbcTemplate().update(statement.toString(), new MapSqlParameterSource("objKey", objKey));
    }

    /**
     * Looks up a tag by primary key and returns null when it is absent.
     */
    @Override
    public ColorTag getColorTagById(int id) {
        String sql = "SELECT id, obj_key, background_color, foreground_color, tag FROM color_tag WHERE id = :id";
        List<ColorTag> colorTags = getNamedParameterJdbcTemplate().query(sql, new MapSqlParameterSource("id", id), BeanPropertyRowMapper.newInstance(ColorTag.class));
        if (colorTags.size() > 0) {
            return colorTags.get(0);
        } else {
            return null;
        }
    }

    /**
     * Loads every tag on one project's work items and indexes them by work item obj_key. Work
     * items without tags get no entry, and with no ORDER BY the order within each list is not
     * fixed.
     */
    @Override
    public Map<Integer, List<ColorTag>> getProjectWorkItemColorTags(int projObjKey) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT id, obj_key, background_color, foreground_color, tag");
        sql.append("  FROM color_tag");
        sql.append("  WHERE obj_key IN");
        sql.append("    (SELECT workitem_obj_key as obj_key");
        sql.append("      FROM workitem");
        sql.append("      WHERE proj_obj_key = :projObjKey");
        sql.append("    )");

        SqlParameterSource params = new MapSqlParameterSource("projObjKey", projObjKey);
        List<ColorTag> colorTags = getNamedParameterJdbcTemplate().query(sql.toString(), params, BeanPropertyRowMapper.newInstance(ColorTag.class));

        Map<Integer, List<ColorTag>> output = new HashMap<>();
        for (ColorTag colorTag : colorTags) {
            // computeIfAbsent creates the list on a key's first tag and returns that same list for
            // its later tags.
            List<ColorTag> tags = output.computeIfAbsent(colorTag.getObjKey(), k -> new ArrayList<>());
            tags.add(colorTag);
        }
        return output;
    }

    /**
     * Renames a tag across a project: every tag on the project's work items whose background color
     * and text equal backgroundColor and tag takes colorTag's colors and text. The match ignores
     * foreground color. For example, old (red, urgent) with a colorTag of (blue, white, late)
     * turns every red urgent tag in the project into a blue-and-white late tag.
     */
    @Override
    public int updateProjectWorkItemColorTags(int projObjKey, String backgroundColor, String tag, ColorTag colorTag) {
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE color_tag");
        sql.append("  SET background_color = :newBackgroundColor,");
        sql.append("      foreground_color = :newForegroundColor,");
        sql.append("      tag = :newTag");
        // The matching ids are gathered in a subquery joined through workitem and project, so the
        // UPDATE itself targets only color_tag.
        sql.append("  WHERE color_tag.id IN");
        sql.append("  (SELECT ct.id FROM color_tag ct");
        sql.append("    INNER JOIN workitem w");
        sql.append("    ON w.workitem_obj_key = ct.obj_key");
        sql.append("    INNER JOIN project p");
        sql.append("    ON w.proj_obj_key = p.proj_obj_key");
        sql.append("    WHERE p.proj_obj_key = :projObjKey");
        sql.append("        AND ct.background_color = :oldBackgroundColor");
        sql.append("        AND ct.tag = :oldTag");
        sql.append("  )");
        SqlParameterSource params =
                new MapSqlParameterSource("projObjKey", projObjKey)
                        .addValue("oldBackgroundColor", backgroundColor)
                        .addValue("oldTag", tag)
                        .addValue("newBackgroundColor", colorTag.getBackgroundColor())
                        .addValue("newForegroundColor", colorTag.getForegroundColor())
                        .addValue("newTag", colorTag.getTag());

        return getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Deletes every tag on the project's work items whose background color and text equal those of
     * colorTag, whatever its foreground color, and returns the number deleted.
     */
    @Override
    public int deleteProjectWorkItemColorTags(int projObjKey, ColorTag colorTag) {
        StringBuilder sql = new StringBuilder();
        sql.append("DELETE FROM color_tag");
        sql.append("  WHERE color_tag.id IN");
        sql.append("    (SELECT ct.id FROM color_tag ct");
        sql.append("      INNER JOIN workitem w");
        sql.append("      ON w.workitem_obj_key = ct.obj_key");
        sql.append("      INNER JOIN project p");
        sql.append("      ON w.proj_obj_key = p.proj_obj_key");
        sql.append("      WHERE p.proj_obj_key = :projObjKey");
        sql.append("        AND ct.background_color = :backgroundColor");
        sql.append("        AND ct.tag = :tag");
        sql.append("    )");

        SqlParameterSource params =
                new MapSqlParameterSource("projObjKey", projObjKey)
                        .addValue("backgroundColor", colorTag.getBackgroundColor())
                        .addValue("tag", colorTag.getTag());

        return getNamedParameterJdbcTemplate().update(sql.toString(), params);
    }

    /**
     * Binds all five fields of the tag under the names the statements use; each statement uses
     * only the names it needs.
     */
    protected SqlParameterSource getParams(ColorTag colorTag) {
        SqlParameterSource params =
                new MapSqlParameterSource("id", colorTag.getId())
                        .addValue("objKey", colorTag.getObjKey())
                        .addValue("backgroundColor", colorTag.getBackgroundColor())
                        .addValue("foregroundColor", colorTag.getForegroundColor())
                        .addValue("tag", colorTag.getTag());
        return params;
    }
}
