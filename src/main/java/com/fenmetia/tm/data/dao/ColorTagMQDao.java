/*
 * A ColorTagDao variant with database type 1 whose insert leaves the id column for the database to
 * fill, then reads the generated value back into the tag.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.ColorTag;

import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

public class ColorTagMQDao extends ColorTagDao {

    /**
     * Sets database type 1 on the base class.
     */
    public ColorTagMQDao() {
        setDbType(1);
    }

    /**
     * Create color tag
     * We do not specify the "id" field which is auto generated
     */
    @Override
    public int createColorTag(ColorTag colorTag) {
        StringBuilder statement = new StringBuilder();
        statement.append("INSERT INTO color_tag(");
        statement.append("  obj_key,");
        statement.append("  background_color,");
        statement.append("  foreground_color,");
        statement.append("  tag");
        statement.append(") VALUES(");
        statement.append("  :objKey,");
        statement.append("  :backgroundColor,");
        statement.append("  :foregroundColor,");
        statement.append("  :tag");
        statement.append(")");

        SqlParameterSource params = getParams(colorTag);

        KeyHolder keyHolder = new GeneratedKeyHolder();
        // Asks the driver for the generated id column; keyHolder.getKey() then returns it, and
        // setId writes it into the passed ColorTag so the caller sees the new id.
        int res = getNamedParameterJdbcTemplate().update(statement.toString(), params,
                keyHolder, new String[]{"id"});
        colorTag.setId(keyHolder.getKey().intValue());

        return res;
    }
}
