/*
 * Fills a DocDelivery from a received document's print.di XML and collects the document's
 * attachment files. process parses <receivedDir>/<documentId>/print.di with dom4j and maps the
 * root element name to a numeric document type. It then hands each direct child to
 * handleLevel0Element, which writes the issuing id, subject, and issued-to and cc names into the
 * delivery. After setting the issue date to today, it rescans the raw file text with regular
 * expressions to add attachment entries to the caller's map. The delivery is changed in place, and
 * the issuing-id step builds on whatever issuing id it already holds.
 */
package com.fenmetia.tm.server.digitalRecord.docParser;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.server.digitalRecord.DigitalRecordObserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class DiFileParser {

    private static final Logger _cat = LoggerFactory.getLogger(DiFileParser.class);

    /**
     * Process document.
     */
    public static void process(DigitalRecordObserver observer, DocDelivery docToReceive, Map<String, Path> attachmentPaths) throws DocumentException {
        String documentId = docToReceive.getDocumentId();
        File di = Paths.get(observer.getReceivedDir(), documentId, "print.di").toFile();

        SAXReader reader = new SAXReader();
        // 不展開外部實體
        try {
            // With external entities off, the attachment entity declarations in the DTD are not
            // fetched during parsing; parseAttachments resolves them from the raw text instead. If
            // the feature cannot be set, the failure is only logged and parsing goes on.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            _cat.warn("Unable to disable external entities", e);
        }
        // A parse failure propagates as DocumentException before any field of docToReceive has
        // been set.
        Document document = reader.read(di);
        Element root = document.getRootElement();

        docToReceive.setDocType(handleDocType(root.getName()));

        Iterator<Element> iterator = root.elementIterator();

        // Only direct children of the root are visited; their nested elements are read by the
        // handlers.
        while (iterator.hasNext()) {
            Element element = iterator.next();
            handleLevel0Element(docToReceive, element);
        }

        CtuDate ctuDate = new CtuDate();
        ctuDate.setToToday();
        // The issue date is today's date, not a value read from the file.
        docToReceive.setIssuedAt(ctuDate.getYYYYMMDD());

        // The document directory is the base that attachment file names are resolved against and
        // confined to.
        parseAttachments(di.toPath(), Paths.get(observer.getReceivedDir(), documentId).toString(), attachmentPaths);
    }

    /**
     * 解析公文型態
     */
    private static int handleDocType(String root) {
        // Any root name not listed maps to 100.
        switch (root) {
            case "令":
                return 0;
            case "函":
                return 1;
            case "開會通知單":
                return 2;
            case "簽":
                return 3;
            case "會勘通知單":
                return 4;
            case "簽稿會核單":
                return 5;
            default:
                return 100;
        }
    }

    /**
     * 讀取subject欄位
     */
    public static void handleSubject(DocDelivery docToReceive, Element element) {
        try {
            Iterator<Element> iterator = element.elementIterator();
            while (iterator.hasNext()) {
                Element childElement = iterator.next();
                // Every matching child overwrites the subject, so the last one wins.
                if (childElement.getName().equals("文字")) {
                    docToReceive.setSubject(childElement.getText());
                }
            }
        } catch (Exception e) {
            _cat.error("Parse subject failed", e);
        }
    }

    /**
     * 解析各個entity
     */
    private static void handleLevel0Element(DocDelivery docToReceive, Element element) {
        String tag = element.getName();

        // Tags not listed here are ignored.
        switch (tag) {
            case "發文字號":

                try {
                    StringBuilder sb = new StringBuilder();
                    Iterator<Element> iterator = element.elementIterator();
                    while (iterator.hasNext()) {
                        Element childElement = iterator.next();
                        // Texts of all children with this name are concatenated. For example,
                        // child texts "AB" and an existing issuing id "123" give "AB字123".
                        if (childElement.getName().equals("字")) {
                            sb.append(childElement.getText());
                        }
                    }
                    sb.append("字").append(docToReceive.getIssuingID());
                    docToReceive.setIssuingID(sb.toString());
                } catch (Exception e) {
                    _cat.info("Parse issue Id failed", e);
                }
                break;

            case "開會事由":
            case "會勘事由":
            case "案情摘要":
            case "主旨":
                // These four tags share subject handling; if more than one appears, the later
                // element's text replaces the earlier one.
                handleSubject(docToReceive, element);
                break;

            case "正本":
                try {
                    List<String> orgNames = new ArrayList<>();

                    Iterator<Element> iterator = element.elementIterator();
                    while (iterator.hasNext()) {
                        Element childElement = iterator.next();
                        // Every child's text is taken in document order, whatever its element
                        // name.
                        orgNames.add(childElement.getText());
                    }

                    // The collected names are joined with CtuUtil.joinTokens using a comma
                    // separator.
                    docToReceive.setIssuedToNames(CtuUtil.joinTokens(orgNames, ","));
                } catch (Exception e) {
                    _cat.error("Parse issuedTo failed", e);
                }
                break;
            case "副本":
                try {
                    List<String> orgNames = new ArrayList<>();

                    Iterator<Element> iterator = element.elementIterator();
                    while (iterator.hasNext()) {
                        Element childElement = iterator.next();
                        orgNames.add(childElement.getText());
                    }

                    docToReceive.setIssuedCcNames(CtuUtil.joinTokens(orgNames, ","));
                } catch (Exception e) {
                    _cat.error("Parse issuedCC failed", e);
                }
                break;
        }
    }

    /**
     * Parse attachments.
     */
    public static void parseAttachments(Path path, String basePath, Map<String, Path> attachmentPaths) {
        try {
            // 讀取整個 print.di 檔案內容
            String content = Files.readString(path);

            // 從附件檔名標籤抓取附件名
            Pattern attachmentPattern = Pattern.compile("<附件檔名\\s+附件名=\"([^\"]+)\"[^>]*>");
            Matcher attachmentMatcher = attachmentPattern.matcher(content);
            Set<String> attachmentNames = new HashSet<>();

            while (attachmentMatcher.find()) {
                String[] found = attachmentMatcher.group(1).split("\\s");
                for (String attachmentName : found) {
                    if (!attachmentName.isEmpty()) {
                        attachmentNames.add(attachmentName);
                    }
                }
            }

            // 從DOCTYPE區段取得附件的真實檔名與路徑
            Pattern entityPattern = Pattern.compile("<!ENTITY\\s+([^\\s]+)\\s+SYSTEM\\s+\"([^\"]+)\"[^>]*>");
            Matcher entityMatcher = entityPattern.matcher(content);
            Path baseDir = Paths.get(basePath).toAbsolutePath().normalize();
            while (entityMatcher.find()) {
                String attachmentName = entityMatcher.group(1);
                String attachmentFileName = entityMatcher.group(2);
                // Only entities named by an attachment tag are kept.
                if (attachmentNames.contains(attachmentName)) {
                    Path attachmentPath = Paths.get(basePath, attachmentFileName);
                    // After normalization, ".." segments are resolved, e.g. base /r/D1 with
                    // "../x.pdf" gives /r/x.pdf, which lies outside the base and is skipped with a
                    // warning.
                    if (!attachmentPath.toAbsolutePath().normalize().startsWith(baseDir)) {
                        _cat.warn("Attachment path outside of received dir: {}", attachmentFileName);
                        continue;
                    }
                    // A later declaration with the same entity name replaces the earlier path.
                    attachmentPaths.put(attachmentName, attachmentPath);
                }
            }
        } catch (IOException e) {
            _cat.error("Parse attachments failed: {}", path, e);
        }
    }
}
