/*
 * Builds a ColorTag from the first five columns of the current row.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.ColorTag;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class ColorTagRowMapper implements RowMapper<ColorTag> {
    @Override
    public ColorTag mapRow(ResultSet rs, int rowNum) throws SQLException {
        ColorTag colorTag = new ColorTag();
        // Columns are read by position, not name. The query must therefore select, in this order,
        // the id, the obj key, the background color, the foreground color and the tag.
        colorTag.setId(rs.getInt(1));
        colorTag.setObjKey(rs.getInt(2));
        colorTag.setBackgroundColor(rs.getString(3));
        colorTag.setForegroundColor(rs.getString(4));
        colorTag.setTag(rs.getString(5));
        return colorTag;
    }
}
