/*
 * Declares the issue-filter operations keyed by user, root object and issue type: reading a saved
 * filter map with a fallback, and saving one.
 */
package com.fenmetia.tm.data.dao;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.Map;
import java.util.Optional;

public interface IssueFilterDaoIF {
    
    Optional<Map<String, Object>> queryIssueFilter(int userKey, int rootObjKey, int issueTypeKey, Map<String, Object> defaultFilter);
    
    int saveIssueFilter(int userKey, int rootObjKey, int issueTypeKey, Map<String, Object> issueFilter) throws JsonProcessingException;
    
    
}
