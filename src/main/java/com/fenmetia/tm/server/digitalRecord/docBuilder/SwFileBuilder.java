/*
 * Builds and reads the roster of receiving organizations for a document exchange. create resolves
 * the record's issued-to keys and then its cc keys through the supplied map. For each usable
 * organization it adds a name, id and unit-code element under one root, and reports
 * non-exchangeable ones into the caller's ValidationException. readSW goes the other way: it scans
 * a received document's .SW file as plain text and pairs each name line with the id line right
 * below it into an id-to-name map. The two methods share no state beyond the logger.
 */
package com.fenmetia.tm.server.digitalRecord.docBuilder;

import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.server.digitalRecord.DigitalRecord;
import com.fenmetia.tm.server.digitalRecord.DigitalRecordOrganization;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SwFileBuilder {

    private static final Logger _cat = LoggerFactory.getLogger(SwFileBuilder.class);

    /**
     * Builds the exchange form, first for issued-to and then for cc organizations, with one name,
     * id and empty unit-code element each. Organizations whose status code is not "T" are reported
     * to ve and left out. Any exception is logged and returns null.
     */
    public static Document create(DigitalRecord digitalRecord, HashMap<String, DigitalRecordOrganization> digitalRecordOrganizationHashMap, ValidationException ve) {
        try {
            Document document = DocumentHelper.createDocument();

            // The doctype has the same name as the root element added next, an empty public id and
            // the DTD file as system id.
            document.addDocType("交換表單", "", "104_roster_utf8.dtd");

            Element root = document.addElement("交換表單");

            DocDelivery doc = digitalRecord.getDocDelivery();

            // Each updated flag decides, for its own list, whether the written name comes from the
            // delivery's edited name map (looked up by the same org key) or from the organization
            // record.
            boolean isProgenitorUpdated = doc.isProgenitorUpdated();
            Map<String, String> progenitorEDocNames = doc.getProgenitorEDocNames();

            boolean isDuplicateUpdated = doc.isDuplicateUpdated();
            Map<String, String> duplicateEDocNames = doc.getDuplicateEDocNames();

            // 正本
            for (String orgKey : doc.getIssuedToNamesList()) {
                DigitalRecordOrganization org = digitalRecordOrganizationHashMap.get(orgKey);

                // Keys with no entry in the map are dropped silently, with no message added to ve.
                if (org == null) {
                    continue;
                }

                // 檢查是否正常交換
                if (!org.getStatusCode().equals("T")) {
                    ve.addMessageWithArgs("正本機關含有不可交換之機關, 機關: {0}", org.getOrgName());
                    continue;
                }

                // Example: with isProgenitorUpdated true and progenitorEDocNames mapping "K1" to
                // "X", the name element for key "K1" holds "X" rather than org.getOrgName().
                String orgName = isProgenitorUpdated ? progenitorEDocNames.get(orgKey) : org.getOrgName();

                root.addElement("單位名").addText(orgName);
                root.addElement("機關代碼").addText(org.getOrgId());
                // The unit-code element is always written empty, so each organization yields the
                // same fixed sequence of name, id, unit code.
                root.addElement("單位代碼");
            }

            // 副本
            for (String orgKey : doc.getIssuedCcNamesList()) {
                DigitalRecordOrganization org = digitalRecordOrganizationHashMap.get(orgKey);

                if (org == null) {
                    continue;
                }

                // 檢查是否正常交換
                if (!org.getStatusCode().equals("T")) {
                    ve.addMessageWithArgs("副本機關含有不可交換之機關, 機關: {0}", org.getOrgName());
                    continue;
                }

                // Same choice as for issued-to, but driven by the cc flag and the cc name map.
                String orgName = isDuplicateUpdated ? duplicateEDocNames.get(orgKey) : org.getOrgName();

                root.addElement("單位名").addText(orgName);
                root.addElement("機關代碼").addText(org.getOrgId());
                root.addElement("單位代碼");
            }

            _cat.info("Done creating sw File");

            return document;
        } catch (Exception e) {
            _cat.error("Unable to create sw File", e);
        }

        return null;
    }

    /**
     * 讀取received dir內的.SW
     *
     * @param digitalRecordDir
     * @param documentId
     * @param canOrgNameBeBlank orgName有可能為空
     * @return 機關代碼對應單位名
     */
    public static Map<String, String> readSW(String digitalRecordDir, String documentId, boolean canOrgNameBeBlank) {
        // Missing inputs give null rather than an empty map, the same result as a missing
        // directory or file.
        if (digitalRecordDir == null || digitalRecordDir.isBlank() || documentId == null || documentId.isBlank()) {
            return null;
        }
        //收到路徑
        File targetDir = Paths.get(digitalRecordDir, "received", documentId).toAbsolutePath().toFile();

        if (!targetDir.isDirectory()) {
            return null;
        }

        //資料夾內所有檔案
        File[] allFiles = targetDir.listFiles();

        if (allFiles == null || allFiles.length == 0) {
            return null;
        }

        // The suffix test is case-sensitive, and listFiles has no guaranteed order, so with
        // several .SW files it is not specified which one is read.
        File file = Arrays.stream(allFiles).filter(f -> f.isFile() && f.getName().endsWith(".SW")).findFirst().orElse(null);

        //無檔案或抓取檔案甚至不是檔案
        if (file == null || !file.exists() || !file.isFile()) {
            return null;
        }
        List<String> contents = new ArrayList<>();

        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                contents.add(line);
            }
        } catch (FileNotFoundException e) {
            _cat.error("Unable to get file", e);
        } catch (IOException ioe) {
            _cat.error("Unable to read sw", ioe);
        }

        // An empty file gives null, whereas a file with no matching name/id pairs gives an empty
        // map.
        if (contents.isEmpty()) {
            return null;
        }

        String nameHead = "<單位名>";
        String nameTail = "</單位名>";

        String idHead = "<機關代碼>";
        String idTail = "</機關代碼>";

        Map<String, String> result = new HashMap<>();

        // The loop stops one line early because each name line is paired with the following line,
        // so a name on the last line is never recorded.
        for (int index = 0; index < contents.size() - 1; index++) {
            String line = contents.get(index);
            if (line.contains(nameHead) && line.contains(nameTail)) {

                // Takes the text between the first name open tag and the first close tag, e.g.
                // nameHead + "ABC" + nameTail gives "ABC".
                String orgName = line.substring(line.indexOf(nameHead) + nameHead.length(), line.indexOf(nameTail));

                // When blank names are not allowed, the entry is skipped, so its id never reaches
                // the map.
                if (canOrgNameBeBlank == false && orgName.isBlank()) {
                    continue;
                }

                String nextLine = contents.get(index + 1);
                // Only the very next line is checked; if it holds no id tags, the name is dropped.
                if (nextLine.contains(idHead) && nextLine.contains(idTail)) {
                    String orgId = nextLine.substring(nextLine.indexOf(idHead) + idHead.length(), nextLine.indexOf(idTail));

                    if (!orgId.isBlank()) { //Put only when orgId contains data
                        // Keyed by id, so a later pair with the same id replaces the earlier name.
                        result.put(orgId, orgName);
                    }
                }
            }
        }

        return result;
    }
}
