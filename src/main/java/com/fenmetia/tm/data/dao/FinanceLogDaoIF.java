/*
 * Declares writing one finance change reason and listing a record's reasons.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.FinanceLog;

import java.util.List;

public interface FinanceLogDaoIF {

    int createFinanceLog(int companyKey, int financeObjKey, int modifiedBy, String reason);

    List<FinanceLog> query(int companyKey, int financeObjKey);

}
