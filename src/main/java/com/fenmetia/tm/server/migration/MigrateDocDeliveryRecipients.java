/*
 * Splits each doc delivery's issued-to and issued-cc name lists into one recipient record per
 * distinct name, carrying a postcode and an address taken by position. main loads tm.properties,
 * starts a Spring context whose database profile comes from BackEndDB, then runs MigrationHelper.
 * The helper starts the domain service, walks every company of every domain, and calls migrate on
 * each one. A failure in one company is logged and the next company still runs.
 */
package com.fenmetia.tm.server.migration;

import com.fenmetia.tm.app.AppConfig;
import com.fenmetia.tm.aspect.BaseClass;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.dao.DocDeliveryDao;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DigitalRecordIFImpl;
import com.fenmetia.tm.server.DocDeliveryIF;
import com.fenmetia.tm.server.DomainIF;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.builder.fluent.Configurations;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * For existing docDeliveries, transfer the issued-to and issued-cc names
 * to individual docDelivery recipient records.
 *
 */
public class MigrateDocDeliveryRecipients
{
    private static Logger logger = LoggerFactory.getLogger(MigrateDocDeliveryRecipients.class);

    /**
     * preConstruction lets Spring fill the autowired fields when main creates the helper with new,
     * so the context must already be refreshed at that point.
     */
    @Configurable(autowire = Autowire.BY_TYPE, preConstruction = true)
    private static class MigrationHelper implements Runnable
    {
        @Autowired
        private DomainIF domainIF;

        @Autowired
        private CompanyIF companyIF;

        @Autowired
        private DocDeliveryIF docDeliveryIF;

        @Autowired
        private DocDeliveryDao docDeliveryDao;

        @Autowired
        private DigitalRecordIFImpl digitalRecordIF;

        /**
         * Reads all deliveries of the company and writes their recipients one by one. Exceptions
         * are not caught here, so they end this company's run and reach run, which logs them.
         */
        public void migrate(Company company)
        {
            List<DocDelivery> docDeliveryList = docDeliveryIF.getDocDeliveriesByCompanyKey(company.getCompanyKey());
            for (DocDelivery docDelivery : docDeliveryList)
            {
                // Deliveries of type "I" are skipped whole: their state is not changed and no
                // recipients are created.
                if (docDelivery.getType().equals("I"))
                    continue;

                // put all docDeliveries that are not in state 5 or 1 to state 2
                if (!docDelivery.getState().equals("5") &&
                    !docDelivery.getState().equals("1"))
                {
                    // The new state goes straight to the DAO, and the in-memory docDelivery keeps
                    // its old state, which the loop does not read again.
                    docDeliveryDao.updateDocDeliveryStateForMigration(
                        company.getCompanyKey(), docDelivery.getDocDeliveryKey(), "2");
                }

                // remove duplicates
                List<String> uniqueIssuedToList = docDelivery.getIssuedToNamesList().stream().distinct().collect(Collectors.toList());
                List<String> uniqueIssuedCcList = docDelivery.getIssuedCcNamesList().stream().distinct().collect(Collectors.toList());

                // isCcList runs parallel to the combined list built below: entry i flags name i.
                // For to [A,B] and cc [C] it becomes [false,false,true].
                List<Boolean> isCcList = new ArrayList<>();
                for(String receptorName : uniqueIssuedToList)
                    isCcList.add(false);
                for (String receptorName : uniqueIssuedCcList)
                    isCcList.add(true);

                // After this, the list holds the to names first and then the cc names, the same
                // order as isCcList.
                uniqueIssuedToList.addAll(uniqueIssuedCcList);

                Object[] uniqueReceptorList = uniqueIssuedToList.toArray();
                Object[] isCcListArr = isCcList.toArray();

                // Postcodes and addresses are matched to recipients by index, split on commas with
                // no trimming. With names [A,B,C] and postcode "1,2", C gets "" because index 2
                // falls outside the array.
                String[] postCodeListArr = docDelivery.getRecipientPostcode().split(",");
                String[] addressListArr = docDelivery.getRecipientAddress().split(",");

                for (int i = 0; i < uniqueReceptorList.length; i++)
                {
                    // The entry may be a plain name or an id that the digital record organization
                    // knows.
                    String receptorNameOrId = uniqueReceptorList[i].toString();
                    String orgId = "";
                    boolean isEx = false;

                    // a name found in the digital record organization marks an external recipient;
                    // the stored value is then used as its org id
                    String exRecipientName = digitalRecordIF.getReceptorNameInDigitalRecordOrganization(company, receptorNameOrId);
                    // An empty result means the entry was not found there. The recipient then
                    // stays internal, with orgId "" and isEx false.
                    if (!exRecipientName.equals(""))
                    {
                        orgId = receptorNameOrId;
                        isEx = true;
                        receptorNameOrId = exRecipientName;

                        // Duplicate eDoc names are merged over the progenitor names, so on a
                        // shared key the duplicate's name wins. If orgId has an entry in the
                        // merged map, that name replaces the one from the digital record.
                        Map<String, String> eDocNames = docDelivery.getProgenitorEDocNames();
                        eDocNames.putAll(docDelivery.getDuplicateEDocNames());

                        if (eDocNames.containsKey(orgId))
                            receptorNameOrId = eDocNames.get(orgId);
                    }

                    boolean isCc = (boolean) isCcListArr[i];

                    String postCode = "";
                    // Same test as i < length: a missing position keeps the empty default.
                    if (i <= postCodeListArr.length-1)
                        postCode = postCodeListArr[i];

                    String address = "";
                    if (i <= addressListArr.length-1)
                        address = addressListArr[i];

                    logger.info("orgId: {}, receptorName: {}, postCode: {}, address: {}",
                        orgId, receptorNameOrId, postCode, address);

                    // One record is written per combined entry, using the delivery's own company
                    // key.
                    docDeliveryDao.createDocDeliveryRecipient(docDelivery.getCompanyKey(), docDelivery.getDocDeliveryKey(),
                        orgId, receptorNameOrId, postCode, address, isCc, isEx);

                    if (isEx)
                    {
                        // External recipients also get process status "0x13" stamped with the
                        // current time. The row is keyed by the final name after any eDoc rename,
                        // not by orgId.
                        docDeliveryDao.updateDocDeliveryRecipientProcessIdStatus(
                            docDelivery.getCompanyKey(), docDelivery.getDocDeliveryKey(), receptorNameOrId, "",
                            "0x13", new Timestamp(System.currentTimeMillis()));
                    }
                }
            }
        }

        @Override
        public void run()
        {
            try
            {
                // A failed start is only logged, and the run goes on to read the domains anyway.
                domainIF.start();
            }
            catch (Exception e)
            {
                logger.error("fail to setup domain", e);
            }

            List<Domain> domains = domainIF.getDomains();
            for (Domain domain : domains)
            {
                String domainID = domain.getDomainID();
                List<String> companyIDs = companyIF.loadCompanyIDsByDomainID(domainID);
                for (String companyID : companyIDs)
                {
                    Company company = companyIF.findCompany(domainID, companyID);

                    // The try is inside the company loop, so one company's failure does not stop
                    // the rest.
                    try
                    {
                        migrate(company);
                    }
                    catch (Exception e)
                    {
                        logger.error("fail to migrate", e);
                    }
                }
            }
        }
    }

    public static void main(String[] args)
    {
        BaseClass.PRODUCTION_MODE = true;
        // BackEndDB indexes SPRING_PROFILES: 0 pgsql, 1 mssql, 2 oracle, and 0 when the key is
        // absent. A value such as 3 throws inside the try and ends the program with exit code -1.
        int dbBackend = 0;

        String[] SPRING_PROFILES = new String[] {"pgsql", "mssql", "oracle"};

        String propsFileName = "tm.properties";
        try
        {
            Configurations configs = new Configurations();
            Configuration config = configs.properties(propsFileName);
            dbBackend = config.getInt("BackEndDB", 0);

            AnnotationConfigApplicationContext applicationContext = new AnnotationConfigApplicationContext();
            applicationContext.getEnvironment().setActiveProfiles(SPRING_PROFILES[dbBackend]);
            applicationContext.register(AppConfig.class);
            applicationContext.refresh();
        }
        catch (Exception e)
        {
            logger.error("Unable to initialize the spring context", e);
            System.exit(-1);
            return;
        }

        // The helper's fields are injected from the context refreshed above.
        MigrationHelper migrationHelper = new MigrationHelper();
        migrationHelper.run();

        // Exits with 0 even if some companies failed, since those failures were only logged.
        System.exit(0);
    }
}
