/*
 * Carries one meeting room together with its company key and turns it into named parameters for
 * Spring JDBC statements. toSqlParams reads through the getters rather than the fields, so the
 * getters' defaults are what reach the database.
 */
package com.fenmetia.tm.data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;

public class MeetingRoomV2 {
    private Logger _cat = LoggerFactory.getLogger(this.getClass());

    private int companyKey;
    private int meetingRoomKey;
    private String summary;
    private String description;
    private String isArchived;

    public MeetingRoomV2() {

    }
    public MeetingRoomV2(int companyKey, int meetingRoomKey, String summary, String description, String isArchived) {
        this.companyKey = companyKey;
        this.meetingRoomKey = meetingRoomKey;
        this.summary = summary;
        this.description = description;
        this.isArchived = isArchived;
    }

    /**
     * The names companyKey, meetingRoomKey, summary, description and isArchived must match the
     * :names in the SQL using this source. A room built with the no-arg constructor yields keys 0,
     * empty texts and "N".
     */
    public MapSqlParameterSource toSqlParams() {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("companyKey", getCompanyKey());
        params.addValue("meetingRoomKey", getMeetingRoomKey());
        params.addValue("summary", getSummary());
        params.addValue("description", getDescription());
        params.addValue("isArchived", getIsArchived());
        return params;
    }

    public int getMeetingRoomKey() {
        return meetingRoomKey;
    }

    public void setMeetingRoomKey(int meetingRoomKey) {
        this.meetingRoomKey = meetingRoomKey;
    }

    public String getSummary() {
        return (summary == null) ? "" : summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDescription() {
        return (description == null) ? "" : description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCompanyKey() {
        return companyKey;
    }

    public void setCompanyKey(int companyKey) {
        this.companyKey = companyKey;
    }

    public String getIsArchived() {
        // Null and empty both read as "N". Any other value, such as "Y", passes through unchanged.
        return (isArchived == null || isArchived.isEmpty()) ? "N" : isArchived;
    }

    public void setIsArchived(String isArchived) {
        this.isArchived = isArchived;
    }
}
