/*
 * Turns a homepage component row into the DTO for a component that can be placed on the page. It
 * copies the name, icon, default size and render mode, and derives the id and type from
 * component_key.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.AvailableCustomizedHomepageComponentDto;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class AvailableCustomizedHomepageComponentRowMapper implements
            RowMapper<AvailableCustomizedHomepageComponentDto> {
    @Override
    public AvailableCustomizedHomepageComponentDto mapRow(ResultSet rs, int rowNum) throws SQLException {
        int componentKey = rs.getInt("component_key");
        AvailableCustomizedHomepageComponentDto dto = new AvailableCustomizedHomepageComponentDto();
        dto.setId(componentKey);
        // The type string is derived from the key, so component_key 12 gives
        // "CUSTOMIZED_HOMEPAGE_COMPONENT_12".
        dto.setType("CUSTOMIZED_HOMEPAGE_COMPONENT_" + componentKey);
        dto.setName(rs.getString("component_name"));
        dto.setIcon(rs.getString("icon"));
        // The default width and height columns fill the DTO's W and H fields. A NULL value reads
        // as 0.
        dto.setW(rs.getInt("default_width"));
        dto.setH(rs.getInt("default_height"));
        dto.setRenderMode(rs.getString("render_mode"));
        return dto;
    }
}
