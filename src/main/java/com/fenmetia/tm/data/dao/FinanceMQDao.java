/*
 * Finance DAO for database type 1 that draws new object keys one at a time.
 */
package com.fenmetia.tm.data.dao;

import java.util.ArrayList;
import java.util.List;

public class FinanceMQDao extends FinanceDao {

    public FinanceMQDao(){
        super();
        this.setDbType(1);
    }

    @Override
    protected List<Integer> generateNewKeys(int numKeys) {
        // Makes numKeys separate GenKey calls; zero or a negative count returns an empty list.
        List<Integer> objKeys = new ArrayList<>();
        for (int i=0;i<numKeys;i++){
            objKeys.add(genKey.genKey("obj_key"));
        }
        return objKeys;
    }

}
