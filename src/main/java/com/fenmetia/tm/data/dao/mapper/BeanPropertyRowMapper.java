/*
 * Extends Spring's BeanPropertyRowMapper so that a NULL column does not fail when the bean
 * property is primitive, and a NULL column bound to a String property becomes an empty string.
 */
package com.fenmetia.tm.data.dao.mapper;

import java.beans.PropertyDescriptor;
import java.sql.ResultSet;
import java.sql.SQLException;

public class BeanPropertyRowMapper<T> extends org.springframework.jdbc.core.BeanPropertyRowMapper<T> {

    public BeanPropertyRowMapper(Class<T> mappedClass) {
        super(mappedClass);
        // With this flag set, Spring leaves a primitive property at its default value when the
        // column is NULL. Without it, Spring throws.
        super.setPrimitivesDefaultedForNullValue(true);
    }

    /**
     * Mirrors Spring's static factory, so callers receive this subclass with its null handling.
     */
    public static <T> BeanPropertyRowMapper<T> newInstance(Class<T> mappedClass) {
        return new BeanPropertyRowMapper<T>(mappedClass);
    }

    @Override
    protected Object getColumnValue(ResultSet rs, int index, PropertyDescriptor pd) throws SQLException {
        Class<?> dataType = pd.getPropertyType();
        // For String properties, a NULL column becomes "". Every other type uses Spring's normal
        // column lookup.
        if (String.class.equals(dataType)) {
            String stringValue = rs.getString(index);
            return (stringValue == null ? "" :stringValue);
        } else  {
            return super.getColumnValue(rs, index, pd);
        }
    }
}
