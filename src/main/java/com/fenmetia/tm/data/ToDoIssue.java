/*
 * An Issue whose fields all come from the Issue constructors; it adds nothing of its own.
 */
package com.fenmetia.tm.data;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ToDoIssue extends Issue {

    public ToDoIssue(ResultSet rs) throws SQLException {
        super(rs);
    }

    public ToDoIssue() {
    }
}
