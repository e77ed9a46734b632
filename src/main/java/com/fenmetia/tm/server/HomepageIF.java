/*
 * Declares a single lookup that returns a project's details as a JSONObject for a given company
 * and user.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.json.JSONObject;

public abstract interface HomepageIF
{
  public abstract JSONObject getProjectInfo(Company company, User user, int projectId)
    throws Exception;
}
