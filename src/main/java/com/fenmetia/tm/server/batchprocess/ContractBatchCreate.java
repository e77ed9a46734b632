package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.data.DailyReportContractVersion;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.DailyReportDaoIF;

import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.transaction.annotation.Transactional;

@Configurable(autowire = Autowire.BY_TYPE)
public class ContractBatchCreate {
    @Autowired
    private DailyReportDaoIF dailyReportDao;
    private FormSetting<?> fs;

    public ContractBatchCreate(FormSetting<?> fs) {
        this.fs = fs;
    }

    public ContractBatchCreate() {
    }

    /**
     * Runs under the retry advice, which wraps the transaction. Reads every value from fs as text.
     * Only number_rule and number_level may be empty, and each defaults to 0; for example "" gives
     * 0 and "3" gives 3. An empty or non-numeric contract_quantity, unit_price, id or parent_id
     * throws NumberFormatException inside the transaction.
     */
    @TransRetry
    @Transactional
    public void create(int companyKey, int projObjKey, User user, DailyReportContractVersion version) {
        final int rule;
        if (fs.getValue("number_rule").isEmpty())
            rule = 0;
        else
            rule = Integer.parseInt(fs.getValue("number_rule"));
        final int level;
        if (fs.getValue("number_level").isEmpty())
            level = 0;
        else
            level = Integer.parseInt(fs.getValue("number_level"));
        dailyReportDao.createDailyReportContract(companyKey, projObjKey,
                fs.getValue("independence_number"),
                fs.getValue("combination_number"),
                fs.getValue("item"),
                fs.getValue("unit"),
                Double.parseDouble(fs.getValue("contract_quantity")),
                Double.parseDouble(fs.getValue("unit_price")),
                rule,
                level,
                Integer.parseInt(fs.getValue("id")),
                Integer.parseInt(fs.getValue("parent_id")), version.getVersion());
    }

    /**
     * Same layering as create. Quantity and price are parsed as float here, not double.
     * number_level is trimmed before parsing and number_rule is not. Neither accepts an empty value
     * here, so "" throws NumberFormatException instead of defaulting to 0.
     */
    @TransRetry
    @Transactional
    public void createTempData(int companyKey, int projObjKey, User user, DailyReportContractVersion version) {
        dailyReportDao.createDailyReportContractTemp(companyKey, projObjKey,
                fs.getValue("independence_number"),
                fs.getValue("combination_number"),
                fs.getValue("item"),
                fs.getValue("unit"),
                Float.parseFloat(fs.getValue("contract_quantity")),
                Float.parseFloat(fs.getValue("unit_price")),
                Integer.parseInt(fs.getValue("number_rule")),
                Integer.parseInt(fs.getValue("number_level").trim()),
                Integer.parseInt(fs.getValue("id")),
                Integer.parseInt(fs.getValue("parent_id")), version.getVersion());
    }
}
