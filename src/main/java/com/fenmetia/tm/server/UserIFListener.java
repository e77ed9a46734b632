/*
 * An event listener with two callbacks, each given a company ID and a user ID.
 */
package com.fenmetia.tm.server;

import java.util.EventListener;

public interface UserIFListener extends EventListener
{
    public void userUpdated(int companyID, int userID);

    public void userCreated(int companyID, int userID);
}
