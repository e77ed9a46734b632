/*
 * Downloads the previous day's delivery-center list over HTTP as comma-separated text and stores
 * the parsed rows through the center DAO. main reads the database type from tm.properties, starts
 * a Spring context with the matching profile, runs the helper once and exits. The helper builds
 * the URL from a configured template and yesterday's date, maps each row onto a DocDeliveryCenter
 * by header name, and saves the whole batch in one call. The same fetch can also be started
 * through fetchImmediatelyIfNoCentersInDB, which runs it only when no centers are stored yet.
 */
package com.fenmetia.tm.server.digitalRecord;

import com.fenmetia.tm.app.AppConfig;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.aspect.BaseClass;
import com.fenmetia.tm.data.DocDeliveryCenter;
import com.fenmetia.tm.data.dao.DocDeliveryCenterDaoIF;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.builder.fluent.Configurations;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.transaction.annotation.Transactional;

public class DigitalRecordCenterSynchronization {
    @Configurable(autowire = Autowire.BY_TYPE, preConstruction = true)
    public static class DigitalRecordCenterSynchronizationHelper implements Runnable {
        @Autowired
        private DocDeliveryCenterDaoIF docDeliveryCenterDaoIF;
        @Autowired
        private Application app;

        /**
         * True only when there are at least three bytes and they equal the fixed header values;
         * shorter bodies return false instead of failing on the index checks.
         */
        private boolean hasBOMHeader(byte[] bytes) {
            return bytes.length >= 3 && bytes[0] == -0x11 && bytes[1] == -0x45 && bytes[2] == -65;
        }

        @Transactional
        public void fetchData(CloseableHttpClient httpClient) throws IOException {
            Calendar calendar = Calendar.getInstance();
            // Lenient Calendar rollover keeps this correct at month starts: on March 1 the day
            // becomes 0, which resolves to the last day of February.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);
            String template = this.app.getDigitalDocumentAddressBook();
            // Calendar months start at 0, so one is added; the template receives year, month and
            // day as three arguments in that order.
            String AddressBook = String.format(template, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH));
            logger.info("fetching digital record address book from {}", AddressBook);

            HttpGet httpGet = new HttpGet(AddressBook);
            CloseableHttpResponse response = httpClient.execute(httpGet);
            logger.info("statusCode: {}", response.getStatusLine().getStatusCode());
            byte[] bytes = EntityUtils.toByteArray(response.getEntity());

            String data;
            if (hasBOMHeader(bytes)) {
                // The three header bytes are skipped so they do not end up inside the first column
                // name.
                byte[] dataWithoutBOMHeader = Arrays.copyOfRange(bytes, 3, bytes.length);
                data = new String(dataWithoutBOMHeader, StandardCharsets.UTF_8);
            } else {
                data = new String(bytes, StandardCharsets.UTF_8);
            }
            // Splits on LF or CRLF; the first line is the header, and its names become the keys
            // for every later row.
            List<String> lines = Arrays.stream(data.split("\r?\n")).collect(Collectors.toList());
            List<String> fields = Arrays.stream(lines.get(0).split(",")).collect(Collectors.toList());
            logger.info("columns: {}", fields);
            List<DocDeliveryCenter> docDeliveryCenters = new ArrayList<>();
            for (int i = 1; i < lines.size(); i++) {
                String line = lines.get(i);
                // A blank line ends parsing, so any rows after it are never read.
                if (line.trim().isEmpty()) {
                    break;
                }
                List<String> values = Arrays.stream(line.split(",")).collect(Collectors.toList());
                Map<String, String> value = new HashMap<>();
                // Values are paired with header names by position, so a column such as centerId is
                // found wherever it sits in the header.
                for (int j = 0; j < values.size(); j++) {
                    value.put(fields.get(j), values.get(j));
                }
                DocDeliveryCenter docDeliveryCenter = new DocDeliveryCenter();
                docDeliveryCenter.setCenterId(value.get("centerId"));
                docDeliveryCenter.setOrgId(value.get("orgId"));
                docDeliveryCenter.setUnitId(value.get("unitId"));
                docDeliveryCenter.setOrgUnitName(value.get("orgUnitName"));
                // A missing or non-numeric activeStatus leaves the field at its default instead of
                // dropping the row.
                try {
                    docDeliveryCenter.setActiveStatus(Integer.parseInt(value.get("activeStatus")));
                } catch (Exception e) {
                    //ignore
                }
                docDeliveryCenter.setRelatedOrgUnitId(value.get("relatedOrgUnitId"));
                docDeliveryCenter.setRelatedAttribute(value.get("relatedAttribute"));
                docDeliveryCenter.setCryptoType(value.get("cryptoType"));
                try {
                    // A new formatter is built per row; a missing or differently formatted
                    // modifiedTime leaves the field unset.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Timestamp timestamp = new Timestamp(simpleDateFormat.parse(value.get("modifiedTime")).getTime());
                    docDeliveryCenter.setModifiedTime(timestamp);
                } catch (Exception ignored) {
                    //ignore
                }
                // A row with no centerId value stops the loop, so only the rows before it are
                // saved.
                if (docDeliveryCenter.getCenterId() != null) {
                    docDeliveryCenters.add(docDeliveryCenter);
                } else {
                    break;
                }
            }
            // The DAO is not called when nothing was parsed, so an empty or header-only response
            // causes no save.
            if (docDeliveryCenters.size() > 0) {
                logger.info("saving doc delivery center... {} entries", docDeliveryCenters.size());
                docDeliveryCenterDaoIF.saveDocDeliveryCenters(docDeliveryCenters);
            }
        }

        @Override
        public void run() {
            // The client is closed whether fetchData returns or throws; any failure is only
            // logged, so callers never see an exception.
            try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
                fetchData(httpClient);
            } catch (Exception e) {
                logger.error("fail to fetch data", e);
            }
        }

        public void fetchImmediatelyIfNoCentersInDB() {
            // Fetches only when the stored list is empty; otherwise it returns without any HTTP
            // request.
            if (docDeliveryCenterDaoIF.loadDocDeliveryCenters().isEmpty()) {
                run();
            }
        }
    }

    /**
     * Shared by main and the nested helper.
     */
    private static final Logger logger = LoggerFactory.getLogger(DigitalRecordCenterSynchronization.class);

    public static void main(String[] args) {
        BaseClass.PRODUCTION_MODE = true;

        // BackEndDB selects the profile by index: 0 is pgsql, 1 mssql, 2 oracle, and a missing key
        // gives 0.
        final String[] SPRING_PROFILES = {"pgsql", "mssql", "oracle"};
        try {
            Configurations configs = new Configurations();
            Configuration config = configs.properties("tm.properties");
            int dbType = config.getInt("BackEndDB", 0);

            // Below is If you are using annotation configure
            AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
            // An index outside 0 to 2 throws here inside the try, so it ends in exit code -1 like
            // other startup failures.
            context.getEnvironment().setActiveProfiles(SPRING_PROFILES[dbType]);
            context.register(AppConfig.class);
            context.refresh();
        } catch (Exception e) {
            logger.error("Unable to initialize the spring context", e);
            System.exit(-1);
            return;
        }
        // Created only after the context refresh so its injected fields can be filled.
        DigitalRecordCenterSynchronizationHelper helper = new DigitalRecordCenterSynchronizationHelper();
        helper.run();
        // Exit code is 0 even when the fetch failed, since run logs errors instead of throwing.
        System.exit(0);
    }
}
