/*
 * Contract for writing one log message for a company and user.
 */
package com.fenmetia.tm.data.dao;

public interface LogDaoIF {
    void log(int companyKey, int userKey, String message);
}
