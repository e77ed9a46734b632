/*
 * Keeps one saved issue filter per user, root object and issue type in issue_filter, as JSON text
 * in its filter column. queryIssueFilter reads that text and parses it with Jackson into a map,
 * falling back to a caller-given default when parsing fails. saveIssueFilter serializes a map,
 * uses queryIssueFilter to learn whether a row exists, and then updates or inserts.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.CaseFormat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class IssueFilterDao extends DaoBase implements IssueFilterDaoIF {
    
    /**
     * Drives the insert: each name is both a column and, converted to lowerCamel, a parameter, so
     * root_obj_key becomes :rootObjKey; a name added here needs a matching addValue in
     * saveIssueFilter.
     */
    public static final List<String> COLUMNS = List.of("user_key", "root_obj_key", "issue_type_key", "filter");
    
    @Override
    public Optional<Map<String, Object>> queryIssueFilter(int userKey, int rootObjKey, int issueTypeKey, Map<String, Object> defaultFilter) {
        String sql = "SELECT filter FROM issue_filter " +
                "WHERE user_key = :userKey AND root_obj_key = :rootObjKey AND issue_type_key = :issueTypeKey";
        
        MapSqlParameterSource params = new MapSqlParameterSource()
                .addValue("userKey", userKey)
                .addValue("rootObjKey", rootObjKey)
                .addValue("issueTypeKey", issueTypeKey);
        
        // queryForList with findFirst gives an empty Optional instead of an exception when no row
        // exists.
        Optional<String> result = Objects.requireNonNull(getNamedParameterJdbcTemplate())
                .queryForList(sql, params, String.class)
                .stream()
                .findFirst();
        
        if (result.isPresent()) {
            Map<String, Object> filter = defaultFilter;
            ObjectMapper objectMapper = new ObjectMapper();
            TypeReference<Map<String, Object>> typeRef = new TypeReference<>(){};
            // Unparseable stored text is ignored and filter stays as defaultFilter, so an existing
            // row still yields a present result.
            try {
                filter = objectMapper.readValue(result.get(), typeRef);
            } catch (Exception e) {
            }
            return Optional.of(filter);
        }
        return Optional.empty();
    }
    
    @Override
    public int saveIssueFilter(int userKey, int rootObjKey, int issueTypeKey, Map<String, Object> issueFilter) throws JsonProcessingException {
        ObjectMapper objectMapper = new ObjectMapper();
        // Serializing before any database call means a map Jackson cannot write throws
        // JsonProcessingException with nothing changed.
        MapSqlParameterSource params = new MapSqlParameterSource()
                .addValue("userKey", userKey)
                .addValue("rootObjKey", rootObjKey)
                .addValue("issueTypeKey", issueTypeKey)
                .addValue("filter", objectMapper.writeValueAsString(issueFilter));
        // Only whether a row exists matters here, so the empty default map is never used; a row
        // with unreadable JSON still counts as existing and is overwritten by the update.
        Optional<Map<String, Object>> query = queryIssueFilter(userKey, rootObjKey, issueTypeKey, new HashMap<>());
        
        // update if exist
        String sql = query.isPresent()
                ? "UPDATE issue_filter SET filter = :filter\n" +
                "WHERE user_key = :userKey AND root_obj_key = :rootObjKey AND issue_type_key = :issueTypeKey"
                : "INSERT INTO issue_filter(" + String.join(",", COLUMNS) + ")\n" +
                "VALUES(" + COLUMNS.stream().map(c -> ":" + CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, c)).collect(Collectors.joining(",")) + ")";
        
        // Returns the affected row count, 1 for a single insert or update.
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(sql, params);
    }
}
