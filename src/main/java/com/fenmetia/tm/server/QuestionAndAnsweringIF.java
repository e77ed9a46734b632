/*
 * Declares operations that find or create a customer record, a user linked to that customer, and a
 * bulletin board for a customer, plus a way to derive a customer id from an organisation name,
 * contact name and location. Only the signatures are defined here: the customer and user lookups
 * throw ServerException, while the bulletin-board lookup can throw any Exception.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.BulletinBoard;
import com.fenmetia.tm.data.Customer;
import com.fenmetia.tm.data.User;

public interface QuestionAndAnsweringIF {
    String computeCustomerId(String orgName, String contactName, String orgLocation);

    Customer getOrCreateCustomer(int companyKey, String customerId,
                           String microsoftAccountId,
                           String email,
                           String microsoftName) throws ServerException;

    User getOrCreateCustomerUser(int companyKey, Customer customer,
                                 String microsoftAccountId,
                                 String microsoftEmail,
                                 String microsoftName,
                                 String displayName,
                                 String zoomId) throws ServerException;

    BulletinBoard getOrCreateBulletinBoard(Customer customer,
                                           User systemUser) throws Exception;
}
