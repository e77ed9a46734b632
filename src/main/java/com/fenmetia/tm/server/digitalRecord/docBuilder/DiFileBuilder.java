/*
 * Builds a dom4j XML document for one outgoing document delivery, and reads an issue date back
 * from a received DI file. create passes an empty recipient to createByRecipient.
 * createByRecipient sets a DOCTYPE whose DTD depends on doc type 0–3 and adds internal entity and
 * notation declarations. It then appends the child elements under a root named after the document
 * type. Each create* helper checks doc.getDocType() itself and skips any element that type does
 * not use. getIssueDateFromDI scans the first matching .DI file under received/<documentId> and
 * turns its 年月日 text into a yyyyMMdd int.
 */
package com.fenmetia.tm.server.digitalRecord.docBuilder;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.ExceptionPrinter;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.DocDeliveryAttachment;
import com.fenmetia.tm.server.digitalRecord.CACard;
import com.fenmetia.tm.server.digitalRecord.DigitalRecord;
import com.fenmetia.tm.server.digitalRecord.DigitalRecordOrganization;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.DocumentType;
import org.dom4j.Element;
import org.dom4j.dtd.InternalEntityDecl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiFileBuilder {
    private static final Logger _cat = LoggerFactory.getLogger(DiFileBuilder.class);

    /**
     * The empty recipient makes the isBlank check in createByRecipient pick the exchange-list
     * receiver, so callers without a named recipient get the 交換表 form.
     */
    public static Document create(
            DigitalRecord digitalRecord,
            CACard card,
            HashMap<String, DigitalRecordOrganization> digitalRecordOrganizationHashMap,
            String middlewareURL,
            ValidationException ve,
            FormSetting<?> fs,
            int attachmentDownloadTimeLimit
    ) {
        return createByRecipient(digitalRecord, card, digitalRecordOrganizationHashMap, middlewareURL, ve, "", fs, attachmentDownloadTimeLimit);
    }

    public static Document createByRecipient(
            DigitalRecord digitalRecord,
            CACard card,
            HashMap<String, DigitalRecordOrganization> digitalRecordOrganizationHashMap,
            String middlewareURL,
            ValidationException ve,
            String recipient,
            FormSetting<?> fs,
            int attachmentDownloadTimeLimit
    ) {
        // Every exception from the build is caught below, so callers get null instead of a thrown
        // error. Issue-number problems are the exception: they are recorded in ve and the document
        // is still returned.
        try {
            DocDelivery doc = digitalRecord.getDocDelivery();

            Document document = DocumentHelper.createDocument();

            createDocumentType(document, doc);

            DocumentType documentType = document.getDocType();

            List<InternalEntityDecl> entityDecls = new ArrayList<>();
            // This entity is always declared, even when a named recipient is used. Its name "名單"
            // is the value that createReceiver(root) writes into the 交換表單 attribute.
            entityDecls.add(new EntityDecl("名單", doc.getSendTOSerial() + ".SW", "DI"));
            entityDecls.add(new NotationDecl("DI", ""));

            // This condition matches the small-attachment branch of createAttachments. That branch
            // writes 附件名="附件" to point at this entity, while oversized attachments get a download
            // link and no zip entity.
            if (!digitalRecord.getAttachments().isEmpty() && !digitalRecord.isAttachmentSizeGreaterThan20MB()) {
                entityDecls.add(new EntityDecl("附件", digitalRecord.getAttachmentZipName(), "zip"));
                entityDecls.add(new NotationDecl("zip", ""));
            }

            documentType.setInternalDeclarations(new ArrayList<>(entityDecls));

            // The root name comes from the same getDocType call used for the DOCTYPE name, so the
            // two always agree. For a type outside 0–3 both are empty.
            Element root = document.addElement(getDocType(doc));

            createIssueOrg(root, card);

            createDocTypeCode(root, doc);

            createAddrAndContacts(root, doc);

            // A non-blank recipient gets a single 單位名 element; null or blank falls back to the
            // exchange-list reference.
            if (recipient != null && !recipient.isBlank()) {
                createReceiver(root, recipient);
            } else {
                createReceiver(root);
            }

            // Each helper appends to root, so the order of these calls is the order of the
            // elements in the output.
            createIssueDate(root, doc);

            createIssueId(root, doc, ve);

            createSpeed(root, doc);

            createAttachments(root, doc, digitalRecord, middlewareURL, fs, attachmentDownloadTimeLimit);

            createSubject(root, doc);

            createDescriptions(root, doc);

            createIssuedTo(root, doc, digitalRecordOrganizationHashMap);

            createIssuedCC(root, doc, digitalRecordOrganizationHashMap);

            createSignature(root, doc);

            return document;
        } catch (Exception e) {
            // Logs at info level and falls through to the null return below.
            _cat.info("Generate digital record DI file Exception : {} \n", ExceptionPrinter.print(e));
        }
        return null;
    }

    /**
     * A doc type outside 0–3 leaves the system id as an empty string; the public id is always
     * empty.
     */
    private static void createDocumentType(Document document, DocDelivery doc) {
        int docTypeKey = doc.getDocType();
        String dtdType = "";
        switch (docTypeKey) {
            case 0 -> dtdType = "104_1_utf8.dtd";
            case 1 -> dtdType = "104_2_utf8.dtd";
            case 2 -> dtdType = "104_3_utf8.dtd";
            case 3 -> dtdType = "104_4_utf8.dtd";
        }
        document.addDocType(getDocType(doc), "", dtdType);
    }

    private static void createIssueOrg(Element root, CACard card) {
        Element from = root.addElement("發文機關");
        from.addElement("全銜").addText(card.getOrgUnitName());
        from.addElement("機關代碼").addText(card.getOrgUnitId());
    }

    /**
     * Only types 0 and 1 get a category element. Its 代碼 attribute is empty when getDocTypeCode
     * gets a key outside 0–11.
     */
    private static void createDocTypeCode(Element root, DocDelivery doc) {
        if (doc.getDocType() == 0) {
            // 104.1 for 令
            root.addElement("令類別").addAttribute("代碼", getDocTypeCode(doc.getDocTypeCode()));
        } else if (doc.getDocType() == 1) {
            // 104.2 for 函
            root.addElement("函類別").addAttribute("代碼", getDocTypeCode(doc.getDocTypeCode()));
        }
    }

    /**
     * A blank value still produces the element, so it is present but has no text. content must be
     * non-null, since isBlank is called on it directly.
     */
    private static void addElementWithBlankStringIfAny(Element root, String elementName, String content) {
        if (content.isBlank()) {
            root.addElement(elementName);
        } else {
            root.addElement(elementName).addText(content);
        }
    }

    /**
     * Only types 1 and 2 carry address and contacts. The four 聯絡方式 elements are always written in
     * this order; a blank value leaves its element with empty text. For example, phone "1234"
     * gives "聯絡電話：1234".
     */
    private static void createAddrAndContacts(Element root, DocDelivery doc) {
        if (doc.getDocType() == 1 || doc.getDocType() == 2) {
            String person = doc.getContactPerson();
            String phone = doc.getContactPhone();
            String fax = doc.getContactFax();
            String email = doc.getContactEmail();

            // 地址
            addElementWithBlankStringIfAny(root, "地址", doc.getIssuerAddress());

            // 聯絡方式
            root.addElement("聯絡方式").addText(person.isBlank() ? "" : "承 辦 人：" + person);
            root.addElement("聯絡方式").addText(phone.isBlank() ? "" : "聯絡電話：" + phone);
            root.addElement("聯絡方式").addText(fax.isBlank() ? "" : "傳    真：" + fax);
            root.addElement("聯絡方式").addText(email.isBlank() ? "" : "電子郵件：" + email);
        }
    }

    private static void createReceiver(Element root) {
        // 受文者
        Element receiver = root.addElement("受文者");

        // The attribute value must equal the entity name declared in createByRecipient.
        Element sw = receiver.addElement("交換表");
        sw.addAttribute("交換表單", "名單");
    }

    private static void createReceiver(Element root, String recipient) {
        // 受文者
        Element receiver = root.addElement("受文者");

        Element sw = receiver.addElement("單位名");
        sw.addText(recipient);
    }

    private static void createIssueDate(Element root, DocDelivery doc) {
        // Type 3 gets no issue date.
        if (doc.getDocType() == 0 || doc.getDocType() == 1 || doc.getDocType() == 2) {
            // 發文日期
            Element issueDate = root.addElement("發文日期");
            Element issueDateInfo = issueDate.addElement("年月日");
            issueDateInfo.addText(getIssueDate(doc.getIssuedAt()));
        }
    }

    /**
     * The serial's first three characters become 年度 and the rest becomes 流水號; for example
     * "113000123" gives "113" and "000123". A serial shorter than three characters throws inside
     * the try. The message then goes to ve with the doc's serial number, and the partly built 發文字號
     * element stays in the tree.
     */
    private static void createIssueId(Element root, DocDelivery doc, ValidationException ve) {
        try {
            // 發文字號
            Element issueNo = root.addElement("發文字號");
            issueNo.addElement("字").addText(doc.getSendTOName());

            Element docNo = issueNo.addElement("文號");
            docNo.addElement("年度").addText(doc.getSendTOSerial().substring(0, 3));
            docNo.addElement("流水號").addText(doc.getSendTOSerial().substring(3));
        } catch (Exception e) {
            ve.addMessageWithArgs("公文編號: {0}, 發文字號錯誤", doc.getSerialNumber());
        }
    }

    private static void createSpeed(Element root, DocDelivery doc) {
        // Every known type gets a speed. getSpeedByKey maps an unknown key to 普通件.
        if (doc.getDocType() == 0 || doc.getDocType() == 1 || doc.getDocType() == 2 || doc.getDocType() == 3) {
            Element speed = root.addElement("速別");
            speed.addAttribute("代碼", getSpeedByKey(doc.getSpeed()));
        }
    }

    /**
     * Returns the date limits days after now in yyyy-MM-dd form; for example, limits 7 gives the
     * date one week ahead. Zero gives today and a negative value gives a past date.
     */
    private static String getDateLimit(int limits) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.add(Calendar.DATE, limits);
        c.get(Calendar.YEAR);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(c.getTime());
    }

    /**
     * There are three cases. Oversized attachment files get text plus a download link. Smaller
     * attachment files get text plus a 附件檔名 reference to the zip entity. No files but a non-null
     * doc gives text built only from the form values. In every case, commas in form text are
     * replaced with spaces.
     */
    private static void createAttachments(Element root, DocDelivery doc, DigitalRecord digitalRecord, String middlewareURL, FormSetting<?> fs, int downloadTimeLimit) {
        String comma = ",";
        String separator = " ";
        // 附件
        if (!digitalRecord.getAttachments().isEmpty()) {
            Element attachment = root.addElement("附件");
            Element attachmentText = attachment.addElement("文字");

            if (digitalRecord.isAttachmentSizeGreaterThan20MB()) {
                // Add middleware url
                String slash = "/";
                // Drops one trailing slash so the format below does not produce a double slash
                // before "download".
                String baseURL = middlewareURL.endsWith(slash)
                    ? middlewareURL.substring(0, middlewareURL.length() - slash.length())
                    : middlewareURL;

                // The uuid is the part of the record id before its first dot; for example, id
                // "abc.DI" gives "abc".
                String url = String.format("%s/download/attachment?uuid=%s", baseURL, digitalRecord.getId().split("\\.")[0]);

                if (fs != null && fs.containsKey("handwrittenAttachments") && !fs.getValue("handwrittenAttachments").isBlank()) {
                    attachmentText.addText(fs.getValue("handwrittenAttachments").replaceAll(comma, separator));
                }
                // The separator is added even without handwritten text, so the text can begin with
                // a space.
                attachmentText.addText(separator);

                // Each attachment contributes its getAppLongData value, joined by single spaces.
                final String attachmentNames = digitalRecord.getAttachments().stream().map(DocDeliveryAttachment::getAppLongData).collect(Collectors.joining(" "));
                attachmentText.addText(attachmentNames);
                // The notice follows the names directly and embeds the expiry from getDateLimit
                // and the full URL.
                attachmentText.addText("，因電子附件檔大於20MB，請透過下列連結下載" +
                        String.format("（有效期限：%s）", getDateLimit(downloadTimeLimit))+ "：" + url);
            } else {
                if (fs != null && fs.containsKey("handwrittenAttachments") && !fs.getValue("handwrittenAttachments").isBlank()) {
                    attachmentText.addText(fs.getValue("handwrittenAttachments").replaceAll(comma, separator));
                }
                attachmentText.addText(separator);

                final String attachmentNames = digitalRecord.getAttachments().stream().map(DocDeliveryAttachment::getAppLongData).collect(Collectors.joining(" "));
                attachmentText.addText(attachmentNames);

                // 附件名 must match the "附件" entity declared in createByRecipient under the same size
                // condition.
                Element attachmentFile = attachment.addElement("附件檔名");
                attachmentFile.addAttribute("附件名", "附件");
            }
        } else if (doc != null) {
            Element attachment = root.addElement("附件");
            Element attachmentText = attachment.addElement("文字");

            StringBuilder builder = new StringBuilder();

            if (fs != null && fs.containsKey("handwrittenAttachments") && !fs.getValue("handwrittenAttachments").isBlank()) {
                builder.append(fs.getValue("handwrittenAttachments").replaceAll(comma, separator));
            }

            if (fs != null && fs.containsKey("chosenAttachments") && !fs.getValue("chosenAttachments").isBlank()) {
                // Unlike the branches above, a separator is added only when both form values are
                // present.
                if (builder.length() > 0) {
                    builder.append(separator);
                }
                builder.append(fs.getValue("chosenAttachments").replaceAll(comma, separator));
            }

            // With neither form value set, this writes an empty 文字 element.
            attachmentText.addText(builder.toString());
        }
    }

    private static void createSubject(Element root, DocDelivery doc) {
        // Type 2 gets no subject.
        if (doc.getDocType() == 0 || doc.getDocType() == 1 || doc.getDocType() == 3) {
            // 主旨
            Element summary = root.addElement("主旨");
            summary.addElement("文字").addText(doc.getSubject());
        }
    }

    /**
     * Non-breaking spaces are turned back into normal spaces before matching, so indentation that
     * escapeSpace converted still counts. Each whitespace character, tabs included, adds one to
     * the length the caller uses. Returns "" when the text has no leading whitespace.
     */
    public static String getLeadingSpaces(String str) {
        Pattern p = Pattern.compile("^\\s+");
        Matcher m = p.matcher(str.replaceAll("\u00A0", " "));
        if (m.find()) {
            return m.group(0);
        }
        return "";
    }

    private static class Index {
        public int index = 1;

        public Index() {
        }
    }

    /**
     * Lines with equal indentation become sibling 條列 items under parent. A deeper line recurses
     * with the most recent item as parent, or with parent itself if none has been added yet. A
     * shallower line returns to the caller. For example, after the head line, " a", "  b", " c"
     * put a and c under parent and b under a's item. Each iteration advances the cursor, breaks,
     * or recurses into a level that consumes the current line, so the loop ends.
     */
    private static void createDescriptionHelper(Element parent, String[] descriptions, Index index, int indent) {
        Element last = parent;
        while (index.index < descriptions.length) {
            String text = descriptions[index.index];
            String leadingSpace = getLeadingSpaces(text);
            int currentIndent = leadingSpace.length();
            if (currentIndent > indent) {
                createDescriptionHelper(last, descriptions, index, currentIndent);
            } else if (currentIndent < indent) {
                break;
            } else {
                Element item = parent.addElement("條列");
                Element itemText = item.addElement("文字");
                // Text keeps its leading non-breaking spaces; only the nesting uses the
                // indentation.
                itemText.addText(text);

                last = item;
                index.index++;
            }
        }
    }

    /**
     * Create single description node
     *
     * @param parent      the <條列> node that receives the description
     * @param description one description that may contain many lines  <文字>
     */
    private static void createSingleDescriptionNode(Element parent, String description) {
        // Splits on CRLF, LF or a lone CR. The first line becomes the parent's own 文字, and the
        // later lines become nested items by indentation.
        String[] descriptions = description.split("\\r?\\n|\\r");
        if (descriptions.length > 0) {
            Element itemText = parent.addElement("文字");
            itemText.addText(descriptions[0]);
        }

        createDescriptionHelper(parent, descriptions, new Index(), 0);
    }

    /**
     * Runs before splitting, so spaces survive in the XML text. getLeadingSpaces maps them back
     * when measuring indentation.
     */
    private static String escapeSpace(String text) {
        return text.replaceAll(" ", "\u00A0");
    }

    public static void createDescriptions(Element root, DocDelivery doc) {
        // Only types 0, 1 and 3 get a 說明 paragraph. An empty descriptions array leaves just the 段落
        // element with its 段名 attribute.
        if (doc.getDocType() == 0 || doc.getDocType() == 1 || doc.getDocType() == 3) {
            // 段落
            Element paragraph = root.addElement("段落");
            paragraph.addAttribute("段名", "說明：");

            String[] descriptions = doc.getDescriptions();
            if (descriptions.length > 0) {
                for (int i = 0; i < descriptions.length; ++i) {
                    Element item = paragraph.addElement("條列");
                    // A lone description gets no number. With several, item i is labelled
                    // getChineseNum(i + 1); for example, the second gets "二、".
                    if (descriptions.length > 1) {
                        item.addAttribute("序號", getChineseNum(i + 1));
                    }
                    createSingleDescriptionNode(item, escapeSpace(descriptions[i]));
                }
            }
        }
    }

    /**
     * 104.4 沒有收受單位
     */
    private static void createIssuedTo(Element root, DocDelivery doc, HashMap<String, DigitalRecordOrganization> digitalRecordOrganizationHashMap) {
        // Types 0 and 1 with at least one name get a 正本 list. An org key missing from the map is
        // written as the key itself. A known org uses the progenitor e-doc name when
        // isProgenitorUpdated is set, and its getOrgName otherwise.
        if ((doc.getDocType() == 0 || doc.getDocType() == 1) && !doc.getIssuedToNames().isEmpty()) {
            boolean isProgenitorUpdated = doc.isProgenitorUpdated();
            Map<String, String> progenitorEDocNames = doc.getProgenitorEDocNames();

            Element originalTo = root.addElement("正本");

            for (String orgKey: doc.getIssuedToNamesList()) {
                DigitalRecordOrganization org = digitalRecordOrganizationHashMap.get(orgKey);

                Element op = originalTo.addElement("全銜");
                op.addText(org != null ? (isProgenitorUpdated ? progenitorEDocNames.get(orgKey) : org.getOrgName()) : orgKey);
            }
        }
    }

    /**
     * 104.4 沒有副本
     */
    private static void createIssuedCC(Element root, DocDelivery doc, HashMap<String, DigitalRecordOrganization> digitalRecordOrganizationHashMap) {
        // Types 0–2 with at least one name get a 副本 list. Names are chosen like in createIssuedTo,
        // using the duplicate flag and the duplicate name map.
        if ((doc.getDocType() == 0 || doc.getDocType() == 1 || doc.getDocType() == 2) && !doc.getIssuedCcNames().isEmpty()) {
            boolean isDuplicateUpdated = doc.isDuplicateUpdated();
            Map<String, String> duplicateEDocNames = doc.getDuplicateEDocNames();

            Element copyTo = root.addElement("副本");
            for (String orgKey: doc.getIssuedCcNamesList()) {
                DigitalRecordOrganization org = digitalRecordOrganizationHashMap.get(orgKey);
                Element op = copyTo.addElement("全銜");
                op.addText(org != null ? (isDuplicateUpdated ? duplicateEDocNames.get(orgKey) : org.getOrgName()) : orgKey);
            }
        }
    }

    private static void createSignature(Element root, DocDelivery doc) {
        if (doc.getDocType() == 0 || doc.getDocType() == 1 || doc.getDocType() == 2 || doc.getDocType() == 3) {
            // Splits on CRLF and then on LF, so "A\r\nB\nC" yields three 署名 elements. A lone CR
            // does not split a line.
            Arrays.stream(doc.getDepartmentTitleExt().split("\r\n"))
                .map(s -> Arrays.stream(s.split("\n"))
                    .collect(Collectors.<String>toList())
                ).flatMap(Collection::stream)
                .forEach(title -> {
                    // Add text to multiline node
                    Element signature = root.addElement("署名");
                    signature.addText(title);
                });
        }
    }

    public static String getDocType(DocDelivery doc) {
        //公文型態
        int docTypeKey = doc.getDocType();
        // Logs at info level on every call, and createByRecipient calls this twice per document.
        _cat.info("DOC delivery type : " + docTypeKey);
        String docType = "";
        switch (docTypeKey) {
            case 0 -> docType = "令";
            case 1 -> docType = "函";
            case 2 -> docType = "開會通知單";
            case 3 -> docType = "簽";
        }
        return docType;
    }

    /**
     * Maps the category key to its label; keys outside 0–11 give "".
     */
    private static String getDocTypeCode(int key) {
        switch (key) {
            case 0:
                return "令";
            case 1:
                return "獎懲令";
            case 2:
                return "函";
            case 3:
                return "書函";
            case 4:
                return "交辦案件通知單";
            case 5:
                return "交議案件通知單";
            case 6:
                return "催辦案件通知單";
            case 7:
                return "移文單";
            case 8:
                return "機密文書機密等級變更或註銷建議單";
            case 9:
                return "機密文書機密等級變更或註銷通知單";
            case 10:
                return "執行命令";
            case 11:
                return "獎懲建議函";
            default:
                return "";
        }
    }

    /**
     * Key "0" and any unrecognised key both give 普通件.
     */
    private static String getSpeedByKey(String key) {
        switch (key) {
            case "0":
                return "普通件";
            case "1":
                return "速件";
            case "2":
                return "最速件";
            default:
                return "普通件";
        }
    }

    /**
     * Converts a 1-based index into a Chinese ordinal with 、. A leading 1 before 十 in a two-digit
     * number is left out: 1 gives "一、", 12 gives "十二、", 21 gives "二十一、". Values of zero or less give "零、", and
     * 10000 or more give "萬、".
     */
    public static String getChineseNum(int idx) {
        if (idx <= 0) {
            return "零、";
        }
        if (idx >= 10000) {
            return "萬、";
        }
        String[] alabo = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
        String[] zwh = {"十", "百", "千"};

        StringBuilder digital = new StringBuilder();

        String str = Integer.toString(idx);
        int n = str.length();
        for(int i = 0; i < n ; i++) {
            // o is the digit value at place i from the left. zwh is indexed by place, so for a
            // three-digit number the first digit takes 百.
            int o = str.charAt(i) - '0';
            if(o == 0) {
                // A zero emits 零 only when the next digit is non-zero, so 105 gives "一百零五" and 100
                // gives "一百". A trailing zero emits nothing.
                digital.append(i < n - 1 && str.charAt(i + 1) != '0' ? "零" : "");
            } else if(i != n - 1) {
                // The leading 一 is dropped only for two-digit numbers. So 12 gives "十二", but 112
                // gives "一百一十二" and 1010 gives "一千零一十".
                digital.append(o > 1 || n != 2 ? alabo[o - 1] : "").append(zwh[str.length() - 2 - i]);
            } else {
                digital.append(alabo[o - 1]);
            }
        }
        return digital.append("、").toString();
    }

    private static String getIssueDate(int issuedAt) {
        CtuDate ctuDate;

        // An issuedAt of zero means the current day is used instead of a stored value.
        if (issuedAt == 0) {
            ctuDate = new CtuDate();
            ctuDate.setToToday();
        } else {
            ctuDate = new CtuDate(issuedAt);
        }

        StringBuilder sb = new StringBuilder();
        // Month and day are appended as returned, without zero padding. getIssueDateFromDI pads
        // them when parsing this format back.
        sb.append("中華民國").append(ctuDate.getROCYear()).append("年").append(ctuDate.getMonth()).append("月").append(ctuDate.getDay()).append("日");

        return sb.toString();
    }

    /**
     * Returns 0 for blank arguments, a missing directory, no matching file, or an empty or
     * unreadable file. Otherwise it returns the first 年月日 value found, as a yyyyMMdd int.
     */
    public static int getIssueDateFromDI(String digitalRecordDir, String documentId) {
        if (digitalRecordDir == null || digitalRecordDir.isBlank() || documentId == null || documentId.isBlank()) {
            return 0;
        }

        File targetDir = Paths.get(digitalRecordDir, "received", documentId).toAbsolutePath().toFile();
        if (!targetDir.isDirectory()) {
            return 0;
        }

        File[] allFiles = targetDir.listFiles();
        if (allFiles == null || allFiles.length == 0) {
            return 0;
        }

        // Takes the first file, in listFiles order, whose name ends with ".DI" (case-sensitive)
        // and not with "print.di". listFiles gives no guaranteed order, so the choice among
        // several matches depends on the file system.
        File file = Arrays.stream(allFiles).filter(f -> f.isFile() && f.getName().endsWith(".DI") && !f.getName().endsWith("print.di")).findFirst().orElse(null);

        if (file == null || !file.exists() || !file.isFile()) {
            return 0;
        }

        List<String> contents = new ArrayList<>();
        // Read errors are only logged. Lines read before the failure are still parsed below.
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            for (String line; (line = reader.readLine()) != null; ) {
                contents.add(line);
            }
        } catch (FileNotFoundException e) {
            _cat.error("Unable to get file", e);
        } catch (IOException e) {
            _cat.error("Unable to read di", e);
        }

        if (contents.isEmpty()) {
            return 0;
        }

        // Matching is line-based, so the opening and closing tags must sit on the same line.
        String nameHead = "<年月日>";
        String nameTail = "</年月日>";

        int result = 0;
        for (String line: contents) {
            String content = line.trim();
            if (!content.contains(nameHead) || !content.contains(nameTail)) {
                continue;
            }

            String ROCDate = content.substring(content.indexOf(nameHead) + nameHead.length(), content.indexOf(nameTail));
            String yearStr = "年";
            String monthStr = "月";

            // The year is the text between the four-character 中華民國 prefix and 年, plus 1911; for
            // example "99" becomes 2010. A non-numeric year throws NumberFormatException out of
            // this method.
            String year = ROCDate.substring("中華民國".length(), ROCDate.indexOf(yearStr));
            year = Integer.toString(Integer.parseInt(year) + 1911);

            String month = ROCDate.substring(ROCDate.indexOf(yearStr) + yearStr.length(), ROCDate.indexOf(monthStr));
            // One-digit month and day values get a leading zero, for example "7" becomes "07", so
            // the concatenation below is always yyyyMMdd.
            month = month.length() == 1 ? "0" + month : month;

            String date = ROCDate.substring(ROCDate.indexOf(monthStr) + monthStr.length(), ROCDate.indexOf("日"));
            date = date.length() == 1 ? "0" + date : date;

            // The first line holding both tags decides the result; later ones are ignored.
            result = Integer.parseInt(year + month + date);
            break;
        }

        return result;
    }
}
