/*
 * A ColorTagDao variant with database type 2 whose insert takes the id from color_tag_id_seq using
 * the sequence.NEXTVAL form instead of the NEXTVAL('...') function call.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.ColorTag;

import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

public class ColorTagOQDao extends ColorTagDao {

    /**
     * Sets database type 2, the same value BulletinOQDao and CompanyOQDao set.
     */
    public ColorTagOQDao() {
        setDbType(2);
    }

    /**
     * Create color tag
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
        statement.append("  color_tag_id_seq.NEXTVAL,");
        statement.append("  :objKey,");
        statement.append("  :backgroundColor,");
        statement.append("  :foregroundColor,");
        statement.append("  :tag");
        statement.append(")");

        SqlParameterSource params = getParams(colorTag);

        KeyHolder keyHolder = new GeneratedKeyHolder();
        // Here the generated key column is named in upper case, ID, where the base class asks for
        // id. The value read back is written into the passed tag.
        int res = getNamedParameterJdbcTemplate().update(statement.toString(), params,
                keyHolder, new String[]{"ID"});
        colorTag.setId(keyHolder.getKey().intValue());

        return res;
    }
}
