/*
 * Copies the fields needed to render one custom homepage component (key, name, render mode and
 * entry file) from named columns into a DTO.
 */
package com.fenmetia.tm.data.dao.mapper;

import com.fenmetia.tm.data.CustomizedHomepageComponentRenderDto;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class CustomizedHomepageComponentRenderRowMapper implements
        RowMapper<CustomizedHomepageComponentRenderDto> {

    @Override
    public CustomizedHomepageComponentRenderDto mapRow(ResultSet rs, int rowNum) throws SQLException {
        CustomizedHomepageComponentRenderDto dto = new CustomizedHomepageComponentRenderDto();
        // Unlike the available-component mapper, this one derives no type string and reads no size
        // or icon.
        dto.setComponentKey(rs.getInt("component_key"));
        dto.setComponentName(rs.getString("component_name"));
        dto.setRenderMode(rs.getString("render_mode"));
        dto.setEntryFile(rs.getString("entry_file"));
        return dto;
    }
}
