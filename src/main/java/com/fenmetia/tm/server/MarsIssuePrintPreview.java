/*
 * Fills an issue's HTML print template with the issue's values and returns a jsoup Document, in a
 * print-preview variant and an email variant. Template elements tagged with data-fieldtype,
 * data-type=content and data-refno are placeholders. Each attribute in issueAttributes is routed
 * by category and type to an inject method, which replaces {fieldname} inside the matching
 * elements and flags them data-setvalue=1. Constructor inputs live in final fields shared by these
 * methods, and baseUrl, derived from the download URLs, switches the loader and download buttons
 * on. Both entry points run clearContent after all injection to empty placeholders still flagged
 * 0.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Attachment;
import com.fenmetia.tm.data.CommonAttributeDef;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.MarsBiaDef;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.TaskflowBase;

import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

/**
 * 處置單列印相關生成頁面
 *
 */
@Configurable(autowire = Autowire.BY_TYPE)
public class MarsIssuePrintPreview {
    private static final Logger _cat = LoggerFactory.getLogger(MarsIssuePrintPreview.class);

    /**
     * Matches one decimal, hexadecimal or named character reference such as &#65;, &#x41; or &lt;.
     * isEscapedHtml uses it as a quick test before the costlier unescape-and-re-escape comparison.
     */
    private static final Pattern HTML_ENTITY_PATTERN = Pattern.compile("&(#\\d{1,7}|#x[0-9A-Fa-f]{1,6}|[A-Za-z][A-Za-z0-9]{1,31});");

    /**
     * Group 2 captures the value of a shorthand border declaration. The start-or-semicolon anchor
     * keeps longer names that merely end in border from matching. Because the word must be
     * followed directly by spaces and a colon, border-top and border-color never match here. For
     * "width:1px; border: 1px solid #000", group 2 is "1px solid #000".
     */
    private static final Pattern BORDER_PATTERN = Pattern.compile("(^|;)\\s*border\\s*:\\s*([^;]+)");
    /**
     * Unlike BORDER_PATTERN, this pattern and the next are not anchored, so they find the named
     * property anywhere in the style string. extractBorderStyle tries them only after the
     * shorthand.
     */
    private static final Pattern BORDER_TOP_PATTERN = Pattern.compile("border-top\\s*:\\s*([^;]+)");
    private static final Pattern BORDER_COLOR_PATTERN = Pattern.compile("border-color\\s*:\\s*([^;]+)");
    /**
     * Matches one height declaration together with its optional trailing semicolon.
     * normalizeEmbeddedTableUda strips it from the cell and the outer table, so a fixed template
     * height does not constrain the inserted table.
     */
    private static final Pattern HEIGHT_PATTERN = Pattern.compile("height\\s*:[^;]+;?");
    /**
     * Compiled patterns keyed by their regex text and shared by all instances. computeIfAbsent on
     * a ConcurrentHashMap lets concurrent renders reuse them. The keys come only from the fixed
     * property names that removeStyleProperty and extractSpecificBorderStyle are called with in
     * this class.
     */
    private static final Map<String, Pattern> PATTERN_CACHE = new ConcurrentHashMap<>();
    private static Pattern cachedPattern(String regex) {
        return PATTERN_CACHE.computeIfAbsent(regex, Pattern::compile);
    }
    /**
     * Result of parseTableUdaCompatible. rows defaults to an empty array, so callers can read its
     * length without a null check. total stays null for the legacy array form, or when the stored
     * object has no total object.
     */
    private static final class TableUdaData {
        JSONArray rows = new JSONArray();
        JSONObject total = null;
    }

    @Autowired
    private TaskFlowIF taskFlowIF;
    private final CtuResourceBundle rb;

    /**
     * 處置單
     */
    private final Issue issue;

    /**
     * 處置單欄位
     */
    private final List<CommonAttributeDef> issueAttributes;

    /**
     * 處置單簽名內容
     */
    private final Map<String, String> signatureContent;

    /**
     * 處置單圖片內容
     */
    private final Map<String, String> imageContent;

    /**
     * 列印設定
     */
    private final Map<String,Object> issuePrintSettingContent;

    /**
     * 知識根結點
     */
    private final KnowledgeRoot knowledgeRoot;

    /**
     * 是否開啟工作流程
     */
    private final boolean isTaskFlowEnabled;

    /**
     * 是否為第三方流程
     */
    private final boolean isExternalProcess;

    /**
     * 前一個流程狀態
     */
    private final TaskflowBase previousProcessState;

    /**
     * PDF 表單路徑
     */
    private final String pdfFormUrl;

    /**
     * Word 表單路徑
     */
    private final String wordFormUrl;

    /**
     * 附件
     */
    private final List<Attachment> attachments;

    /**
     * 簽核記錄
     */
    private final JSONArray signatureRecords;

    /**
     * 列印基本路徑
     */
    private final String baseUrl;

    /**
     * Stores the rendering inputs as given and derives the two computed fields. All state is final
     * and belongs to one issue, so each issue needs its own instance.
     */
    public MarsIssuePrintPreview(CtuResourceBundle rb, Issue issue, List<CommonAttributeDef> issueAttributes,
                                 Map<String, String> signatureContent, Map<String, String> imageContent,
                                 Map<String,Object> issuePrintSettingContent, KnowledgeRoot knowledgeRoot,
                                 boolean hasWorkflowModule, boolean isExternalProcess,
                                 TaskflowBase previousProcessState, String pdfFormUrl, String wordFormUrl,
                                 List<Attachment> attachments, JSONArray signatureRecords) {
        this.rb = rb;
        this.issue = issue;
        this.issueAttributes = issueAttributes;
        this.signatureContent = signatureContent;
        this.imageContent = imageContent;
        this.issuePrintSettingContent = issuePrintSettingContent;
        this.knowledgeRoot = knowledgeRoot;
        // Workflow details count as enabled only when the module is present and the issue either
        // has a root object key of 0 or reports its own task-flow flag. injectHandleMode checks
        // this before printing the current state's due information.
        this.isTaskFlowEnabled = hasWorkflowModule &&
                (issue.getRootObjKey() == 0 || issue.isTaskFlowEnabled());
        this.isExternalProcess = isExternalProcess;
        this.previousProcessState = previousProcessState;
        this.pdfFormUrl = pdfFormUrl;
        this.wordFormUrl = wordFormUrl;
        this.attachments = attachments;
        this.signatureRecords = signatureRecords;

        // Must run after pdfFormUrl and wordFormUrl are assigned, since computeBaseUrl reads them.
        // The result is never null, so the later isEmpty checks need no null guard.
        baseUrl = computeBaseUrl();
    }

    /**
     * 注入 後設資料
     * @param document
     */
    protected void injectMetaTags(Document document) {
        // Appended to the head that Jsoup.parse creates. injectIssueDataForEmail does not call
        // this, so the email document gets no meta tags from here.
        document.head().append("<meta charset=\"utf-8\">");
        document.head().append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">");
        document.head().append("<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">");
    }

    /**
     * 注入 CSS
     * @param document
     * @param css
     */
    protected void injectCSS(Document document, String css) {
        // 安全取得紙張設定（避免 NPE）
        Object paperSizeSetting = issuePrintSettingContent.get("paper_size_setting");
        // A missing setting falls back to A4 portrait. The value is split on single spaces: "A5
        // landscape" gives type A5 and orientation landscape. A one-word value keeps that word as
        // the type and defaults the orientation to portrait.
        if (paperSizeSetting == null) {
            paperSizeSetting = "A4 portrait";
        }
        String[] settings = paperSizeSetting.toString().split(" ");
        String issuePrintSettingPaperType = (settings.length > 0) ? settings[0] : "A4";
        String issuePrintSettingPaperOrientation = (settings.length > 1) ? settings[1] : "portrait";

        // The @page rule passes the paper type and orientation to the print layout as written,
        // whatever the type is.
        document.head().append(String.format("<style>@page { size: %s %s; }</style>", issuePrintSettingPaperType, issuePrintSettingPaperOrientation));

        // Only A4 gets a computed container width: the paper width minus 2rem, using 29.7cm for
        // landscape and 21cm otherwise. Every other paper type gets a fixed 500px. Both rules also
        // zero paragraph margins.
        if ("A4".equals(issuePrintSettingPaperType)) {
            document.head().append(String.format("<style>.preview-container { width: %s; } p {margin:0;} </style>",
                    "landscape".equals(issuePrintSettingPaperOrientation) ? "calc(29.7cm - 2rem)" : "calc(21cm - 2rem)"));

        } else {
            document.head().append("<style>.preview-container { width: 500px; } p {margin:0;} </style>");
        }

        // The loader script is added only when a download URL exists. createLoadingDiv and
        // createDownloadButtonDiv use the same baseUrl test, so the script, overlay and buttons
        // appear together.
        if (!baseUrl.isEmpty()) {
            document.head().append(injectScriptForLoadingAnimation(baseUrl));
        }

        // The caller's CSS comes after the generated rules, so it wins among rules of equal
        // specificity. The embedded table UDA rules are appended after it and use !important, so
        // they override it for those tables.
        document.head().append("<style>\n" + css + "\n</style>");

        // 嵌入式表格 UDA（儲存格內只有單一 table UDA）的額外 CSS：邊框吃掉上下邊框 + 可選填滿
        injectEmbeddedTableUdaCss(document);
    }

    /**
     * These rules target classes that normalizeEmbeddedTableUda adds. A nested table.table-uda
     * loses its outer edges: the header row's top border, the first and last columns' side
     * borders, and in the listed cases the last row's bottom border. This keeps them from doubling
     * up against the enclosing cell's own border. The embedded-table-uda-fill class stretches the
     * table to the cell's full height.
     */
    private void injectEmbeddedTableUdaCss(Document document) {
        String embeddedCss = "" +
                "/* Embedded Table UDA: remove outer borders when nested */\n" +
                ".preview-container table.embedded-table-uda {\n" +
                "  width:100% !important;\n" +
                "  border-collapse:collapse !important;\n" +
                "  margin:0 !important;\n" +
                "  border:none !important;\n" +
                "}\n" +
                "/* 儲存格內只有單一 table UDA 時撐滿剩餘高度（td 帶 height:1px 供百分比解析） */\n" +
                ".preview-container table.embedded-table-uda.embedded-table-uda-fill {\n" +
                "  height:100% !important;\n" +
                "}\n" +
                ".preview-container table.embedded-table-uda > thead > tr:first-child > th,\n" +
                ".preview-container table.embedded-table-uda > thead > tr:first-child > td {\n" +
                "  border-top:none !important;\n" +
                "}\n" +
                ".preview-container table.embedded-table-uda:not(.embedded-table-uda-has-sibling) > tbody > tr:last-child > td,\n" +
                ".preview-container table.embedded-table-uda:not(.embedded-table-uda-has-sibling) > tfoot > tr:last-child > td {\n" +
                "  border-bottom:none !important;\n" +
                "}\n" +
                ".preview-container table.embedded-table-uda.embedded-table-uda-tall > tbody > tr:last-child > td,\n" +
                ".preview-container table.embedded-table-uda.embedded-table-uda-tall > tfoot > tr:last-child > td {\n" +
                "  border-bottom:none !important;\n" +
                "}\n" +
                ".preview-container table.embedded-table-uda > thead > tr > th:first-child,\n" +
                ".preview-container table.embedded-table-uda > tbody > tr > td:first-child,\n" +
                ".preview-container table.embedded-table-uda > tfoot > tr > td:first-child {\n" +
                "  border-left:none !important;\n" +
                "}\n" +
                ".preview-container table.embedded-table-uda > thead > tr > th:last-child,\n" +
                ".preview-container table.embedded-table-uda > tbody > tr > td:last-child,\n" +
                ".preview-container table.embedded-table-uda > tfoot > tr > td:last-child {\n" +
                "  border-right:none !important;\n" +
                "}\n";

        document.head().append("<style>\n" + embeddedCss + "\n</style>");
    }

    /**
     * 計算基本的 URL
     *
     * @return
     */
    private String computeBaseUrl() {
        // Returns the part of the download URL before the last occurrence of its endpoint name,
        // preferring the PDF URL. For "/app/mars_issue_download_pdfform?id=1" the result is
        // "/app/". The result is empty when neither URL is set, which turns the loader and
        // download buttons off.
        String url = "";
        boolean pdfFormUrlAvailable = pdfFormUrl != null && !pdfFormUrl.isEmpty();
        boolean wordFormUrlAvailable = wordFormUrl != null && !wordFormUrl.isEmpty();

        if (pdfFormUrlAvailable) {
            // Precondition: a non-empty URL must contain its endpoint name. Otherwise lastIndexOf
            // returns -1 and substring throws StringIndexOutOfBoundsException out of the
            // constructor.
            url = pdfFormUrl.substring(0, pdfFormUrl.lastIndexOf("mars_issue_download_pdfform"));
        } else if (wordFormUrlAvailable) {
            url = wordFormUrl.substring(0, wordFormUrl.lastIndexOf("mars_issue_download_wordform"));
        }

        return url;
    }

    /**
     * openImageContent is the click handler that injectUDA sets on image UDAs. It opens a 320x320
     * window holding only the clicked image. A page can turn the popup off by setting
     * window.noImagePreview.
     */
    protected void injectScript(Document document) {
        document.head().append("" +
                "<script>\n" +
                "function openImageContent(url) {\n" +
                "  if (window.noImagePreview) {\n" +
                "    return;\n" +
                "  }\n" +
                "  const newWindow = window.open('','', 'width=320,height=320');\n" +
                "  newWindow.document.open();\n" +
                "  newWindow.document.write('<img src=\"'+url+'\" style=\"width: 100%;object-fit: contain;\" >');\n" +
                "  newWindow.document.close();\n" +
                "}\n" +
                "</script>");
    }

    /**
     * 修改 div 裡面的字樣
     *
     * @param elements
     * @param newHtml
     */
    protected void replaceHTML(Elements elements, String newHtml) {
        // newHtml is inserted as raw HTML, so callers escape plain text before passing it. Every
        // occurrence of {fieldname} is replaced: with data-fieldname="Title" and inner HTML "Name:
        // {Title}", the result is "Name: " followed by newHtml.
        elements.forEach(e -> {
            String targetName = String.format("{%s}", e.attr("data-fieldname"));
            String content = e.html().replace(targetName, newHtml);
            // The element is flagged as set even when it held no matching text. clearContent
            // empties only elements still flagged 0, so this flag is what keeps injected content.
            e.html(content).attr("data-setvalue", "1");
        });
    }

    /**
     * 產生載入動畫腳本
     * @param baseUrl
     * @return
     */
    protected String injectScriptForLoadingAnimation(String baseUrl) {
        StringBuilder loaderJS = new StringBuilder();
        // The script URL is baseUrl plus include/tm-loader.js, so it resolves beside the download
        // endpoint.
        loaderJS.append(String.format("<script src=\"%sinclude/tm-loader.js\"></script>", baseUrl));
        String loaderText = String.format("      loaderText: \"%s\",\n", rb.getString("wm.label.downloading"));
        // initializeLoader runs on DOMContentLoaded. Its buttonIds match the anchor ids from the
        // two download-button methods, and loaderDivId matches the overlay from createLoadingDiv,
        // so renaming any of these ids means changing both places. The overlay stays visible for
        // at least 1500 ms.
        loaderJS.append("<script>\n")
                .append("  document.addEventListener(\"DOMContentLoaded\", function () {\n")
                .append("    initializeLoader({\n")
                .append("      buttonIds: [\"pdf\", \"word\"],\n")
                .append("      loaderDivId: \"tm-loaderOverlay\",\n")
                .append(loaderText)
                .append("      loaderBackground: \"#007bff\",\n")
                .append("      minDisplayTime: 1500,\n")
                .append("    });\n")
                .append("  });\n")
                .append("</script>");

        return loaderJS.toString();
    }

    /**
     * 建立載入動畫圖層
     *
     * @return
     */
    protected String createLoadingDiv() {
        // Uses the same baseUrl test as the loader script, so the overlay exists exactly when the
        // script that drives it is injected.
        if (!baseUrl.isEmpty()) {
            return "<div class=\"loader-overlay\" id=\"tm-loaderOverlay\"></div>";
        }

        return "";
    }

    /**
     * 建立下載按鈕
     *
     * @return
     */
    protected String createDownloadButtonDiv() {
        // Each button checks its own URL. With only a PDF URL, the div holds the PDF anchor, a
        // space and an empty string.
        if (!baseUrl.isEmpty()) {
            return String.format("<div class=\"download-buttons\">%s %s</div>",
                    createDownloadPDFFormButton(),
                    createDownloadWordFormButton());
        }

        return "";
    }

    /**
     * 建立下載 PDF 表單按鈕
     *
     * @return
     */
    protected String createDownloadPDFFormButton() {
        // The anchor's id must stay pdf to match the loader's buttonIds.
        if (pdfFormUrl != null && !pdfFormUrl.isEmpty()) {
            return String.format("<a id=\"pdf\" class=\"btn btn-outline-primary btn-sm\" href=\"%s\">%s</a>",
                    pdfFormUrl,
                    rb.getString("wm.label.download.PDFForm"));

        }

        return "";
    }

    /**
     * 建立下載 Word 表單按鈕
     *
     * @return
     */
    protected String createDownloadWordFormButton() {
        // The anchor's id must stay word to match the loader's buttonIds.
        if (wordFormUrl != null && !wordFormUrl.isEmpty()) {
            return String.format("<a id=\"word\" class=\"btn btn-outline-primary btn-sm\" href=\"%s\">%s</a>",
                    wordFormUrl,
                    rb.getString("wm.label.download.WordForm"));
        }

        return "";
    }

    /**
     * 注入 Bia ID
     *
     * @param document
     * @param bia
     */
    protected void injectId(Document document, MarsBiaDef bia) {
        // The shown ID is built from the issue object key by FormSetting.formatBiaId, not from the
        // stored BIA value.
        String id = FormSetting.formatBiaId(issue.getIssueObjKey());
        String selector = String.format("[data-fieldtype=bia][data-type=content][data-refno=%d]", bia.getRefNo());
        replaceHTML(document.select(selector), id);
    }

    /**
     * 注入多行文字
     *
     * @param elements
     * @param text
     */
    protected void injectMultilineText(Elements elements, String text) {
	    // Null and empty text become a single no-break space, so the element keeps its line
	    // height. Other text is HTML-escaped before splitting, so line content cannot add markup.
	    if (text != null && !text.isEmpty()) {
            // Recorded before the split, because String.split drops trailing empty pieces and a
            // final newline would otherwise leave no trace.
            boolean hasNewLineEscape = text.endsWith("\r\n") || text.endsWith("\n") || text.endsWith("\r");

            // Each line becomes a span followed by a break, and setFontFamily wraps any special
            // character in its own font span. For example, "a\nb" becomes
            // "<span>a</span></br><span>b</span></br>" before the trim below.
            text = Arrays.stream(StringEscapeUtils.escapeHtml4(text).split("(\r\n|\r|\n)"))
                    .map(line -> "<span>" + setFontFamily(line) + "</span></br>")
                    .collect(Collectors.joining());

            // Without a trailing newline the final break is cut, giving
            // "<span>a</span></br><span>b</span>". With one, "a\n" keeps "<span>a</span></br>", so
            // the empty last line still shows.
            if (!hasNewLineEscape) {
                // 移除最後一個換行符號的輸出
                text = text.substring(0, text.lastIndexOf("</br>"));
            }
        } else {
            text = "\u00A0";
        }

        replaceHTML(elements, text);


    }

    /**
     * Fills one depth's placeholder of a multi-layer selection. The value goes in as raw HTML and
     * null becomes empty. A failure is logged as a warning rather than stopping the rest of the
     * injection.
     */
    protected void injectMultiLayerSelectionText(Elements elements, String value) {
        if (value == null) {
            value = "";
        }

        try{
            replaceHTML(elements, value );
        }catch (Exception ex){
            _cat.warn("injectMultiLayerSelectionText failed", ex);
        }


    }

    /**
     * 注入多行文字
     *
     * @param document
     * @param bia
     */
    protected void injectMultilineText(Document document, MarsBiaDef bia) {
        // The placeholder and the stored value are both keyed by the attribute's refNo. Null
        // becomes empty, which the Elements overload then turns into a no-break space.
        String text = issue.getBiaValue(bia.getRefNo());

        if (text == null) {
            text = "";
        }

        String selector = String.format("[data-fieldtype=bia][data-type=content][data-refno=%d]", bia.getRefNo());
        injectMultilineText(document.select(selector), text);
    }

    /**
     * 注入使用者
     *
     * @param document
     * @param bia
     */
    protected void injectUser(Document document, MarsBiaDef bia) {
        // Definition numbers 6003, 6004 and 6007 read the owner, manager and creator getters
        // respectively. Any other number leaves both parts empty, and the placeholder is then
        // filled with an empty string and marked set.
        String userId = "";
        String userName = "";

        // 取得使用者與使用者名稱
        switch (bia.getBiaRefNo()) {
            case 6003:
                userId = issue.getOwnerID();
                userName = issue.getOwnerName();
                break;
            case 6004:
                userId = issue.getManagerID();
                userName = issue.getManagerName();
                break;
            case 6007:
                userId = issue.getCreatedByID();
                userName = issue.getCreatedByName();
                break;
        }

        // When both parts are present the result is "name (id)"; for example, name X and id 7 give
        // "X (7)". Otherwise whichever part is non-empty is shown alone. The result is escaped
        // after formatting.
        String display = "";
        if (!StringUtils.isEmpty(userId) && !StringUtils.isEmpty(userName)) {
            display = String.format("%s (%s)", userName, userId);
        } else if (!StringUtils.isEmpty(userId)) {
            display = userId;
        } else if (!StringUtils.isEmpty(userName)) {
            display = userName;
        }

        String selector = String.format("[data-fieldtype=bia][data-type=content][data-refno=%d]", bia.getRefNo());
        replaceHTML(document.select(selector), StringEscapeUtils.escapeHtml4(display));
    }

    /**
     * 注入日期資訊
     *
     * @param document
     * @param bia
     */
    protected void injectDate(Document document, MarsBiaDef bia) {
        // The definition number picks which timestamp to show. Numbers not listed leave t null,
        // and the placeholder gets an empty string.
        Timestamp t = null;

        // 找到類型
        switch (bia.getBiaRefNo()) {
            case 6006:
                t = issue.getCreatedAt();
                break;
            case 6010:
                t = issue.getPlanStart();
                break;
            case 6011:
                t = issue.getPlanFinish();
                break;
            case 6012:
                t = issue.getActualFinish();
                break;
            case 6031:
                t = issue.getLastModifiedAt();
                break;
        }

        // 找到類型後
        String dateText = "";
        if (t != null) {
            // Formatting uses the issue's own language locale and time zone, not the server
            // defaults.
            dateText = FormSetting.formatDateTime(t, issue.getHttpLanguage().getLocale(), issue.getTimeZone());
        }

        String selector = String.format("[data-fieldtype=bia][data-type=content][data-refno=%d]", bia.getRefNo());
        replaceHTML(document.select(selector), StringEscapeUtils.escapeHtml4(dateText));
    }

    /**
     * 注入處置參考機能
     *
     * @param document
     * @param bia
     */
    protected void injectHandleMode(Document document, MarsBiaDef bia) {
        // Processing mode S fills only the state-name placeholder. Mode P fills the flow
        // placeholders, whose selectors append suffixes such as _P_flow to the refNo. Any other
        // mode injects nothing, so all these placeholders stay unset and clearContent empties
        // them.
        if ("S".equals(issue.getIssueTypeProcessingMode())) {
            // 單一狀態結案
            String selector = String.format("[data-fieldtype=bia][data-type=content][data-refno=%d_S]", bia.getRefNo());

            replaceHTML(document.select(selector), StringEscapeUtils.escapeHtml4(issue.getStateName() == null ? "" : issue.getStateName()));
        } else if ("P".equals(issue.getIssueTypeProcessingMode())) {
            // 流程模式
            String value;

            // Null names become empty strings here, so in flow mode these two placeholders are
            // always marked set.
            String selector = String.format("[data-fieldtype=bia][data-type=content][data-refno=%d_P_flow]", bia.getRefNo());
            replaceHTML(document.select(selector), StringEscapeUtils.escapeHtml4(issue.getProcessName() == null ? "" : issue.getProcessName()));

            selector = String.format("[data-fieldtype=bia][data-type=content][data-refno=%d_P_find_task_status]",
                    bia.getRefNo());
            replaceHTML(document.select(selector), StringEscapeUtils.escapeHtml4(issue.getWorkflowStateName() == null ? "" : issue.getWorkflowStateName()));

            // 是否已結案或未設定 已結案
            if (isTaskFlowEnabled &&
                    !(issue.getProcessKey() <= 0 ||
                            issue.getWorkflowStateInstanceKey() <= 0 ||
                            issue.isClose())) {
                // Shown only for an open issue on an active flow: workflow enabled, positive
                // process key and state instance key, and not closed. The text joins the stored
                // BIA value 6011 with the decision-way label. For third-party flows that label is
                // the external-service label; otherwise its key ends with the issue's
                // multi-decision flag.
                value = String.format("%s %s: %s",
                        issue.getBiaValue(6011),
                        rb.getString("wm.label.decision_way"),
                        rb.getString(this.isExternalProcess ? "wm.label.external_service" : "wm.label.decision_way_short_" + issue.getIsMultiDecisionFlag()));
                selector = String.format("[data-fieldtype=bia][data-type=content][data-refno=%d_P_now_state_due]", bia.getRefNo());
                replaceHTML(document.select(selector), value);

                // For multi-decision steps, the executive slot lists pending handlers and then
                // finished ones, separated by two spaces when both exist. Either list may be
                // empty.
                if (issue.isMultiDecision()) {
                    StringBuilder buffer = new StringBuilder();
                    if (!issue.getNextInChargeUnDone().isEmpty()) {
                        buffer.append(rb.getString("wm.label.state_undone"))
                                .append(": ")
                                .append(StringEscapeUtils.escapeHtml4(issue.getNextInChargeUnDone()));
                    }

                    if (!issue.getNextInChargeDone().isEmpty()) {
                        if (buffer.length() > 0) {
                            buffer.append("  ");
                        }
                        buffer.append(rb.getString("wm.label.state_done"))
                                .append(": ")
                                .append(StringEscapeUtils.escapeHtml4(issue.getNextInChargeDone()));
                    }
                    selector = String.format("[data-fieldtype=bia][data-type=content][data-refno=%d_P_executive]", bia.getRefNo());
                    replaceHTML(document.select(selector), buffer.toString());

                    // 會簽對象
                    String displayCounterSignUserList = issue.getIssueCounterSignUserDisplay();
                    // The counter-sign slot is filled only when there is something to show. An
                    // empty list leaves it unset, so clearContent removes the placeholder text.
                    if (displayCounterSignUserList.length() > 0) {
                        // 會簽對象
                        selector = String.format("[data-fieldtype=bia][data-type=content][data-refno=%d_P_counterSign_object]", bia.getRefNo());
                        replaceHTML(document.select(selector), displayCounterSignUserList);
                    }
                } else {
                    // 處理人員
                    value = StringEscapeUtils.escapeHtml4(issue.getNextInCharge());
                    selector = String.format("[data-fieldtype=bia][data-type=content][data-refno=%d_P_executive]", bia.getRefNo());
                    replaceHTML(document.select(selector), value);

                    // 會簽對象
                    String displayCounterSignUserList = issue.getIssueCounterSignUserDisplay();
                    if (displayCounterSignUserList != null && displayCounterSignUserList.length() > 0) {
                        // 會簽對象
                        selector = String.format("[data-fieldtype=bia][data-type=content][data-refno=%d_P_counterSign_object]", bia.getRefNo());
                        replaceHTML(document.select(selector), displayCounterSignUserList);
                    }
                }
            } else {
                // Outside an active open flow, the due slot is explicitly set to empty. The
                // executive and counter-sign slots are left unset and cleared later.
                selector = String.format("[data-fieldtype=bia][data-type=content][data-refno=%d_P_now_state_due]", bia.getRefNo());
                replaceHTML(document.select(selector), "");
            }

            // 上一關資訊
            if (previousProcessState != null && !issue.isClose()) {
                selector = String.format("[data-fieldtype=bia][data-type=content][data-refno=%d_P_previous_process]", bia.getRefNo());
                replaceHTML(document.select(selector), previousProcessState.getProcessName());

                selector = String.format("[data-fieldtype=bia][data-type=content][data-refno=%d_P_previous_process_result]",
                        bia.getRefNo());
                replaceHTML(document.select(selector), previousProcessState.getStateDisplay());

                selector = String.format("[data-fieldtype=bia][data-type=content][data-refno=%d_P_previous_process_executed_date]",
                        bia.getRefNo());
                replaceHTML(document.select(selector), previousProcessState.formatExecutedAt());
            }
        }
    }

    /**
     * 注入知識根結點
     *
     * @param document
     * @param bia
     */
    protected void injectKnowledgeRoot(Document document, MarsBiaDef bia) {
        // Without a knowledge root nothing is injected, and clearContent later empties the
        // placeholder.
        if (knowledgeRoot != null) {
            String selector = String.format("[data-fieldtype=bia][data-type=content][data-refno=%d]", bia.getRefNo());

            String knowledge = knowledgeRoot.getKnowledgesNameByKnowledgesKey(issue.getKnowledgeType());
            replaceHTML(document.select(selector), StringEscapeUtils.escapeHtml4(knowledge));
        }
    }

    /**
     * 注入所屬專案（或 WBS）欄位
     * 支援 HTML 平鋪樣式 [data-fieldtype=bia][data-type=content][data-refno]
     *
     * @param document 列印用 Document
     * @param bia      所屬專案 BIA
     */
    protected void injectParentObject(Document document, MarsBiaDef bia) {
        // 專案號碼/名稱
        String selector = String.format("[data-fieldtype=bia][data-type=content][data-refno=%d]", bia.getRefNo());
        // The parent object's own placeholder gets the stored BIA value. A second placeholder,
        // fixed at refNo 6032, is filled below from the WBS location.
        String projName = issue.getBiaValue(bia.getRefNo());

        replaceHTML(document.select(selector), StringEscapeUtils.escapeHtml4(projName));

        // 所屬任務（WBS 去除序號）
        String wbsWithoutSeqNo = issue.getWbsLocationWithoutSeqNo();
        selector = String.format("[data-fieldtype=bia][data-type=content][data-refno=%d]",
                6032);
        // A missing sequence-free location is logged as an error and replaced by the full WBS
        // location. If that is also null, the placeholder gets an empty string. The debug line
        // logs at most the first 50 characters.
        if (wbsWithoutSeqNo == null) {
            _cat.error("injectParentObject: wbsWithoutSeqNo 為 null (parentStageRefNo={})",
                    6032);
            wbsWithoutSeqNo = issue.getWBSLocation();
        }
        if (wbsWithoutSeqNo == null) {
            wbsWithoutSeqNo = "";
        } else {
            _cat.debug("injectParentObject: wbs 長度={} 預覽='{}…'",
                    wbsWithoutSeqNo.length(),
                    wbsWithoutSeqNo.substring(0, Math.min(50, wbsWithoutSeqNo.length())));
        }
        replaceHTML(document.select(selector), StringEscapeUtils.escapeHtml4(wbsWithoutSeqNo));
    }

    /**
     * 注入附件欄位
     *
     * @param document
     * @param bia
     */
    protected void injectAttachment(Document document, MarsBiaDef bia) {
        // 未開啟顯示附件功能
        if (!issue.isShowAttachment()) {
            return;
        }

        // 沒有附件
        if (attachments.isEmpty()) {
            return;
        }

        // The attachment list is appended outside the template, so it copies the first font-family
        // declaration found on any span in the template to match the template's font. If none is
        // found, no style attribute is written.
        Element element = document.selectFirst("span[style*='font-family']");
        String fontFamily = "";
        if (element != null) {
            String styleAttr = element.attr("style");

            // Group 1 includes the trailing semicolon, so "color:red;font-family: Serif;" yields
            // "font-family: Serif;", ready to drop into a style attribute. A declaration without
            // its own semicolon, such as one at the end of the style, does not match.
            Pattern pattern = Pattern.compile("(font-family\\s*:[^;]+;)");
            Matcher m = pattern.matcher(styleAttr);
            if (m.find()) {
                fontFamily = m.group(1);
            }
        }

        // Builds a two-cell row: a label cell, then one cell listing every attachment as a link
        // that opens in a new window, one per line.
        StringBuilder sb = new StringBuilder();
        // 開頭
        sb.append("<div class='preview-container'>").append("<table").append(fontFamily.isEmpty() ? "" : " style=\""+fontFamily+"\"").append("><tbody><tr>");

        // 附件
        sb.append("<td valign='top' width='50px'><span").append(fontFamily.isEmpty() ? "" : " style=\""+fontFamily+"\"").append(">").append(rb.getString("v9.label.attach"))
                .append(": </span></td>");

        // 放多個資料
        sb.append("<td valign='top'>");
        for (Attachment attachment : attachments) {
            String name;
            // The link text falls back from the file name, to the attachment name, to the content
            // URL itself.
            if (!attachment.getFileName().isEmpty()) {
                name = attachment.getFileName();
            } else if (!attachment.getAttachmentName().isEmpty()) {
                name = attachment.getAttachmentName();
            } else {
                name = attachment.getContentUrl();
            }
            sb.append("<span").append(fontFamily.isEmpty() ? "" : " style=\""+fontFamily+"\"").append(">").append("<a href=\"").append(attachment.getContentUrl())
                    .append("\" target=\"_blank\">")
                    .append(StringEscapeUtils.escapeHtml4(name)).append("</a></span><br/>");
        }

        // 結束
        sb.append("</td></tr></tbody></table></div>");

        // Appended to the body after the template container, so attachments print below the form
        // content rather than where the template placed the attachment field.
        document.body().append(sb.toString());
    }

    /**
     * 清空附件的表格資料
     *
     * @param document
     */
    protected void removeAttachmentInTable(Document document) {
        // The placeholder with refNo 6014 is removed along with its row, since injectAttachment
        // appends its own list at the end of the body.
        String selector = String.format("[data-fieldtype=bia][data-type=content][data-refno=%d]", 6014);
        Elements elements = document.select(selector);
        if (!elements.isEmpty()) {
            // parents() lists the ancestors of the matches nearest first, so eq(1) is the first
            // match's grandparent. For example, it is the tr when the placeholder span sits
            // directly in a td. Only that one ancestor is removed, even if several placeholders
            // match.
            elements.parents().eq(1).remove();
        }
    }

    /**
     * 注入處置單基本資料定義欄位
     *
     * @param document
     * @param bia
     */
    protected void injectBIA(Document document, MarsBiaDef bia) {
        // The branches test the definition number (getBiaRefNo), while placeholders are selected
        // by the attribute's refNo.
        String biaValue = issue.getBiaValue(bia.getRefNo());

        if (bia.getBiaRefNo() == 6027) {
            injectId(document, bia);
        } else if (bia.getBiaRefNo() == 6015 ||
                bia.getBiaRefNo() == 6013 ||
                bia.getBiaRefNo() == 6016) {
            injectMultilineText(document, bia);
        } else if (bia.getBiaRefNo() == 6003 ||
                bia.getBiaRefNo() == 6004 ||
                bia.getBiaRefNo() == 6007) {
            injectUser(document, bia);
        } else if (bia.getBiaRefNo() == 6006 ||
                bia.getBiaRefNo() == 6010 ||
                bia.getBiaRefNo() == 6011 ||
                bia.getBiaRefNo() == 6012 ||
                bia.getBiaRefNo() == 6031) {
            injectDate(document, bia);
        } else if (bia.getBiaRefNo() == 6018) {
            injectHandleMode(document, bia);
        } else if (bia.getBiaRefNo() == 6019) {
            injectKnowledgeRoot(document, bia);
        } else if (bia.getBiaRefNo() == 6001) {
            injectParentObject(document, bia);
        } else {
            // A null value leaves the placeholder unset, so clearContent empties it instead of
            // showing {fieldname}.
            if (biaValue != null) {
                String selector = String.format("[data-fieldtype=bia][data-type=content][data-refno=%d]", bia.getRefNo());
                replaceHTML(document.select(selector), StringEscapeUtils.escapeHtml4(biaValue));
            }
        }
    }

    /**
     * 依照日期格式標準，將日期轉為字串
     *
     * @param format 日期格式
     * @param value  日期字串，格式為 YYYYMMDD
     * @return 依照日期格式轉換後的字串，若輸入格式不符時回傳原字串
     */
    public static String formatDate(String format, String value) {
        // 檢查空值
        if (value == null || value.isEmpty()) {
            return "";
        }

        // 檢查日期格式
        if (format == null || format.isEmpty()) {
            // With no format given, the dash-separated year-month-day form is used.
            format = "YYYY-MM-DD";
        }

        // value must be YYYYMMDD. The integer parses reject non-digits and feed the ROC forms,
        // which subtract 1911 and drop leading zeros: year 2000 prints as 89, and month 03 prints
        // as 3. Too-short or non-numeric values throw, and the catch returns the input unchanged.
        // An unknown format also returns the input unchanged.
        try {
            String year = value.substring(0, 4);
            String month = value.substring(4, 6);
            String date = value.substring(6, 8);
            int y = Integer.parseInt(year);
            int m = Integer.parseInt(month);
            int d = Integer.parseInt(date);

            if ("YYYY-MM-DD".equals(format)) {
                return year + "-" + month + "-" + date;
            } else if ("YYYY/MM/DD".equals(format)) {
                return year + "/" + month + "/" + date;
            } else if ("MM-DD".equals(format)) {
                return month + "-" + date;
            } else if ("MM/DD".equals(format)) {
                return month + "/" + date;
            } else if ("OOO年OO月OO日".equals(format)) {
                // 西元年減 1911 為民國年
                return (y - 1911) + "年" + m + "月" + d + "日";
            } else if ("中華民國OOO年OO月OO日".equals(format)) {
                // 西元年減 1911 為民國年
                return "中華民國" + (y - 1911) + "年" + m + "月" + d + "日";
            }
            return value;
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * 表格內單一日期儲存格格式化（與表單欄位 formatDate 區分）
     * <p>
     * 輸入為 date input 原始值：yyyy-MM-dd（例如 "2025-12-23"）
     * 輸出可為：yyyy-MM-dd / yyyy/MM/dd / ROC1 / ROC2 / MM-DD / MM/DD
     */
    private static String formatDateForTableCell(String format, String value) {
        // 檢查空值
        if (value == null || value.isEmpty()) {
            return "";
        }

        // 預設輸出格式
        if (format == null || format.isEmpty()) {
            format = "YYYY-MM-DD";
        }

        // Same logic as formatDate, but value is the yyyy-MM-dd text of a date input. Month and
        // day are read at offsets 5 and 8, and the two ROC outputs are requested by the codes ROC1
        // and ROC2.
        try {
            String year = value.substring(0, 4);
            String month = value.substring(5, 7);
            String date = value.substring(8, 10);
            int y = Integer.parseInt(year);
            int m = Integer.parseInt(month);
            int d = Integer.parseInt(date);

            switch (format) {
                case "YYYY-MM-DD":
                    return year + "-" + month + "-" + date;
                case "YYYY/MM/DD":
                    return year + "/" + month + "/" + date;
                case "MM-DD":
                    return month + "-" + date;
                case "MM/DD":
                    return month + "/" + date;
                case "ROC1":
                    // 西元年減 1911 為民國年
                    return (y - 1911) + "年" + m + "月" + d + "日";
                case "ROC2":
                    // 西元年減 1911 為民國年
                    return "中華民國" + (y - 1911) + "年" + m + "月" + d + "日";
            }
            return value;
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * 注入 UDA
     *
     * @param document
     * @param uda
     */
    protected void injectUDA(Document document, MarsUdaDef uda) {
        // UDA placeholders carry a UDA_ prefix on the refNo, which keeps them apart from BIA
        // placeholders with the same number.
        String selector = String.format("[data-fieldtype=uda][data-type=content][data-refno=UDA_%d]", uda.getRefNo());

        // Negative refNos are virtual total fields with no stored value of their own.
        // injectVirtualTableTotals fills them after all tables are rendered.
        if (uda.getRefNo() < 0) {
            return;
        }

        // formatUda turns the stored value into display text. Several branches below use rawValue
        // instead, for map lookups, negative checks and table JSON.
        final String rawValue = issue.getUdaValue(uda.getRefNo());
        String formatted = uda.formatUda(rawValue);

        // 尾巴標記：單層選單用；多選用 rb 字串
        final String otherLabel = rb.getString("wm.label.uda_selections_other");

        // Selection UDA: formatted is a comma-separated list in which an entry in square brackets
        // is free text entered for the other option. For ",A,[note],", the set is {A, [note]} and
        // otherValues is [note]. The set drops duplicates, and otherValues follows the set's
        // iteration order rather than the stored order.
        if (uda.getUdaType() == 5) {

            Set<String> selected = Arrays.stream(formatted.split(","))
                    .filter(s -> s.length() > 0)
                    .collect(java.util.stream.Collectors.toSet());

            // 找出尾巴格式 [xxx]
            List<String> otherValues = selected.stream()
                    .filter(s -> s.startsWith("[") && s.endsWith("]") && s.length() >= 2)
                    .map(s -> s.substring(1, s.length() - 1))
                    .collect(Collectors.toList());

            // Print type 2 shows every defined option as a disabled checkbox, checked when
            // selected, followed by the other values with the other label.
            if ("2".equals(uda.getUdaSelectPrintType())) {
                StringBuilder content = new StringBuilder();

                uda.getSelectionArray().forEach(value -> {
                    content.append(String.format(
                            "<input type=\"checkbox\" aria-disabled=\"true\" %s><label>%s</label>",
                            selected.contains(value) ? "checked" : "",
                            setFontFamily(StringEscapeUtils.escapeHtml4(value))
                    ));
                });

                // Any defined options have already been appended, so each other value gets a comma
                // separator in front whenever content is non-empty.
                otherValues.forEach(value -> {
                    if (content.length() > 0) {
                        content.append("<span style=\"margin-right: 3px\">,</span>");
                    }
                    content.append("<label>")
                            .append(setFontFamily(StringEscapeUtils.escapeHtml4(otherLabel + " " + value)))
                            .append("</label>");
                });

                replaceHTML(document.select(selector), content.toString());
            } else if ("Y".equals(uda.getUdaAllowMultipleSelection())) {
                StringBuilder content = new StringBuilder();

                uda.getSelectionArray().stream()
                        .filter(selected::contains)
                        .forEach(value -> {
                            if (content.length() > 0) {
                                content.append("<span style=\"margin-right: 3px\">,</span>");
                            }
                            content.append("<label>")
                                    .append(setFontFamily(StringEscapeUtils.escapeHtml4(value)))
                                    .append("</label>");
                        });

                otherValues.forEach(value -> {
                    if (content.length() > 0) {
                        content.append("<span style=\"margin-right: 3px\">,</span>");
                    }
                    content.append("<label>")
                            .append(setFontFamily(StringEscapeUtils.escapeHtml4(otherLabel + " " + value)))
                            .append("</label>");
                });

                replaceHTML(document.select(selector), content.toString());
            } else {
                // single：formatted 可能是 ",x," 或 "[MMM]"
                String displayValue = formatted;
                // Single selection strips one surrounding comma pair, then expands a bracketed
                // value. ",X," shows X, and "[Y]" shows the other label, a space, then Y.
                if (displayValue.startsWith(",") && displayValue.endsWith(",")) {
                    displayValue = displayValue.substring(1, displayValue.length() - 1);
                }
                if (displayValue.startsWith("[") && displayValue.endsWith("]") && displayValue.length() >= 2) {
                    displayValue = otherLabel + " " + displayValue.substring(1, displayValue.length() - 1);
                }

                replaceHTML(document.select(selector), "<label>"
                        + setFontFamily(StringEscapeUtils.escapeHtml4(displayValue)) + "</label>");
            }
        } else if (uda.getUdaType() == 15) {
            // Signature images: the selector also requires data-fieldcoltype=15, so only
            // placeholders of this column type match. rawValue is the key into signatureContent.
            selector = String.format("[data-fieldtype=uda][data-type=content][data-refno=UDA_%d][data-fieldcoltype=%d]",
                uda.getRefNo(), uda.getUdaType());
            Elements signElements = document.select(selector);

            if (signatureContent.containsKey(rawValue)) {

                // A stored signature may be a full data URI or bare base64; bare base64 gets a PNG
                // data URI prefix. A missing signature hides the image and still marks it set.
                if (signatureContent.get(rawValue).startsWith("data:image/")){
                    signElements.attr("src", signatureContent.get(rawValue));
                }else{
                    signElements.attr("src", "data:image/png;base64," + signatureContent.get(rawValue));
                }
                signElements.attr("style", "object-fit: contain").attr("data-setvalue", "1");
            } else {
                signElements.attr("style", "display: none").attr("data-setvalue", "1");
            }
        } else if (uda.getUdaType() == 16) {
            selector = String.format("[data-fieldtype=uda][data-type=content][data-refno=UDA_%d][data-fieldcoltype=%d]",
                    uda.getRefNo(), uda.getUdaType());

            // Image content is keyed by the issue object key, an underscore and the UDA definition
            // number, for example 42_7. Email mode uses the same key as the cid.
            String key = issue.getIssueObjKey() + "_" + uda.getUdaRefNo();

            Elements imageElements = document.select(selector);

            // Clicking an injected image calls openImageContent from injectScript. In email mode,
            // the src is later replaced with a cid reference.
            if (imageContent.containsKey(key)) {
                imageElements.attr("src", imageContent.get(key)).attr("style", "object-fit: contain")
                        .attr("onclick", "openImageContent(this.src)")
                        .attr("data-setvalue", "1");
            } else {
                imageElements.attr("style", "display: none").attr("data-setvalue", "1");
            }
        } else if (uda.getUdaType() == 8 || uda.isCalculationUDA()) {
            // 負數紅字
            String color = uda.getUdaAttr8();
            // Numbers and calculated fields use the color from attribute 8 only when one is set
            // and the raw value is negative. The formatted text is escaped either way.
            if (color != null && !color.isEmpty() && uda.isFloatNegative(rawValue)) {
                String span = String.format("<span style=\"color: %s\">%s</span>",
                        color, StringEscapeUtils.escapeHtml4(formatted));
                replaceHTML(document.select(selector), span);
            } else {
                replaceHTML(document.select(selector), StringEscapeUtils.escapeHtml4(formatted));
            }
        } else if (uda.getUdaType() == 18) {
            // 處理表格數據
            String udaSetting = uda.getUdaSetting();
            // The column list comes from the tableUda array in the UDA setting. getJSONArray
            // throws JSONException when the setting has no such array.
            JSONObject udaSettingJson = new JSONObject(udaSetting);
            JSONArray columns = udaSettingJson.getJSONArray("tableUda");

            // 計算總寬度
            double totalWidth = calculateTotalWidth(columns);

            // 計算各欄百分比
            double[] columnPercentages = new double[columns.length()];
            // Each column gets its share of the summed widths as a percentage. For example, widths
            // 1 and 3 give 25.00% and 75.00%.
            for (int i = 0; i < columns.length(); i++) {
                columnPercentages[i] = calculateColumnPercentage(columns.getJSONObject(i), totalWidth);
            }

            // 相容：舊版 JSONArray / 新版 JSONObject{rows,...}
            TableUdaData tableData = parseTableUdaCompatible(rawValue);
            // Rows come from either the legacy array form or the object form. total is null unless
            // the object form carries one.
            JSONArray rowDataArray = tableData.rows;
            JSONObject totalObj = tableData.total;

            // 構建表格 HTML
            StringBuilder tableHtml = new StringBuilder();
            tableHtml.append("<table class='table-uda'>");

            // 表頭
            tableHtml.append("<thead><tr>");
            for (int i = 0; i < columns.length(); i++) {
                JSONObject column = columns.getJSONObject(i);
                tableHtml.append(generateTableHeader(column, columnPercentages[i]));
            }
            tableHtml.append("</tr></thead>");

            // 表身
            tableHtml.append("<tbody>");

            // 檢查 rowDataArray 是否為空
            boolean rowDataArrayEmpty = (rowDataArray == null || rowDataArray.length() == 0);
            // With no rows, the body is one centered no-data cell spanning every column, and the
            // totals footer is skipped below.
            if (rowDataArrayEmpty) {
                // 當沒有數據時，生成一列「無資料」
                tableHtml.append("<tr>");
                tableHtml.append("<td colspan='" + columns.length() + "' style='text-align: center;'>"+rb.getString("wm.label.no.data")+"</td>");
                tableHtml.append("</tr>");
            } else {
                // 遍歷實際數據
                for (int i = 0; i < rowDataArray.length(); i++) {
                    JSONObject row = rowDataArray.getJSONObject(i);
                    tableHtml.append("<tr>");
                    for (int j = 0; j < columns.length(); j++) {
                        JSONObject column = columns.getJSONObject(j);
                        String key = column.getString("key");
                        String value = row.optString(key, "");
                        tableHtml.append(generateTableCell(column, value, columnPercentages[j]));
                    }
                    tableHtml.append("</tr>");
                }
            }
            tableHtml.append("</tbody>");

            // A column shows a total only when its type is number and its setting has showTotal
            // true. firstTotalIndex records the leftmost such column, which sizes the label cell.
            boolean hasTotals = false;
            int firstTotalIndex = -1;
            boolean[] showTotalFlags = new boolean[columns.length()];
            for (int i = 0; i < columns.length(); i++) {
                JSONObject column = columns.getJSONObject(i);
                boolean isNumber = "number".equals(column.optString("type", ""));
                JSONObject setting = column.optJSONObject("setting");
                boolean showTotal = isNumber && setting != null && setting.optBoolean("showTotal", false);
                showTotalFlags[i] = showTotal;
                if (showTotal) {
                    hasTotals = true;
                    if (firstTotalIndex == -1) {
                        firstTotalIndex = i;
                    }
                }
            }

            StringBuilder totalRow = new StringBuilder();
            totalRow.append("<tfoot><tr class='table-uda-total-row'>");
            if (hasTotals) {
                // If the first column itself has a total, there is no room for a label, so every
                // column gets either a total or an empty cell. Otherwise a label cell spans the
                // columns before the first total. With four columns and a total only on index 2,
                // the label spans 2, index 2 gets its total, and index 3 gets an empty cell.
                if (firstTotalIndex == 0) {
                    for (int i = 0; i < columns.length(); i++) {
                        JSONObject column = columns.getJSONObject(i);
                        if (showTotalFlags[i]) {
                            String key = column.getString("key");
                            // The stored total wins. Only when it is missing or not numeric is the
                            // column summed from the rows.
                            Double t = getTotalFromTotalObj(totalObj, key);
                            double total = (t != null) ? t.doubleValue() : calculateColumnTotal(rowDataArray, column);
                            totalRow.append(generateTotalCell(total, column, columnPercentages[i]));
                        } else {
                            totalRow.append("<td class='table-uda-total-empty'></td>");
                        }
                    }
                } else {
                    final String LABEL_TOTAL = rb.getString("wm.label.total");
                    int labelColspan = firstTotalIndex;
                    totalRow.append("<td colspan='")
                        .append(labelColspan)
                        .append("' class='table-uda-total-label'>")
                        .append(LABEL_TOTAL)
                        .append("</td>");
                    for (int i = firstTotalIndex; i < columns.length(); i++) {
                        JSONObject column = columns.getJSONObject(i);
                        if (showTotalFlags[i]) {
                            String key = column.getString("key");
                            Double t = getTotalFromTotalObj(totalObj, key);
                            double total = (t != null) ? t.doubleValue() : calculateColumnTotal(rowDataArray, column);
                            totalRow.append(generateTotalCell(total, column, columnPercentages[i]));
                        } else {
                            totalRow.append("<td class='table-uda-total-empty'></td>");
                        }
                    }
                }
            }
            totalRow.append("</tr></tfoot>");

            // The footer is always built, but appended only when some column has a total and rows
            // exist.
            if (hasTotals && !rowDataArrayEmpty) {
                tableHtml.append(totalRow);
            }

            tableHtml.append("</table>");

            Elements elements = document.select(selector);
            // Each placeholder gets its own freshly parsed table element, since a jsoup node can
            // have only one parent.
            for (Element el : elements) {
                Element tableEl = parseSingleTableElement(tableHtml.toString());
                // If parsing finds no table element, the HTML is substituted into every match
                // through replaceHTML, and the loop moves on.
                if (tableEl == null) {
                    replaceHTML(document.select(selector), tableHtml.toString());
                    continue;
                }

                Element parent = el.parent();
                // A table cannot be nested inside a p element in HTML, so a placeholder inside a
                // paragraph splits it around the table. Elsewhere the table simply replaces the
                // placeholder.
                if (parent != null && parent.tagName().equalsIgnoreCase("p")) {
                    splitParagraphAndInsertTable(el, tableEl);
                } else {
                    el.before(tableEl);
                    el.remove();
                }
            }
        } else if (uda.getUdaType() == 9 || uda.getUdaType() == 14) {
            // Link types: formatted is inserted as markup so its anchors survive. Every anchor
            // inside is then styled blue and underlined and flagged as set.
            Elements urlElements = document.select(selector);

            replaceHTML(urlElements, formatted);

            urlElements.select("a")
                    .attr("data-setvalue", "1")
                    .attr("style", "color: blue; text-decoration: underline;");
        } else if (uda.getUdaType() == 2 ||
                uda.getUdaType() == 6) {
            // Multi-line types take the raw stored value rather than formatted, so each line break
            // becomes a break in the output.
            String text = issue.getUdaValue(uda.getRefNo());
            // 處理 null 值的情況
            if (text == null) {
                text = "";
            }
            injectMultilineText(document.select(selector),
                    text);
        } else if (uda.getUdaType() == 3) {
            // Date UDAs are stored as YYYYMMDD and formatted with the pattern name held in
            // attribute 4. The output is escaped.
            String dateValue = formatDate(uda.getUdaAttr4(), rawValue);
            replaceHTML(document.select(selector), StringEscapeUtils.escapeHtml4(dateValue));
        } else if (uda.getUdaType() == 17) {
            // Multi-layer selection: attribute 4 holds the layer definition.
            UdaMultiLayerSelectHelper udaMultiLayerSelectHelper = new UdaMultiLayerSelectHelper();
            List<String> depthList = udaMultiLayerSelectHelper.getDepthList(uda.getUdaAttr4());
            for(int i=0; i< depthList.size(); i++) {
                String depth = depthList.get(i);
                // Each depth entry has the form depth_layername. It is split at the first
                // underscore only, so layer names may contain underscores.
                String[] depthObj = depth.split("_", 2);
                String selectorForDepth = selector+"[data-depth='"+depthObj[0]+"'][data-layername='"+depthObj[1]+"']";
                // The chain for the stored value is rebuilt for each depth. The entry whose depth
                // matches supplies the value, with the last match winning, and a depth with no
                // match gets an empty string.
                List chainMapList  = udaMultiLayerSelectHelper.getChainNodeMapList(uda.getUdaAttr4(), issue.getUdaValue(uda.getRefNo()));
                String injectValue="";
                for(Object _chainMap: chainMapList){
                    Map chainMap = (Map) _chainMap;
                    if(depthObj[0].equals(chainMap.get("depth"))){
                        injectValue = (String)chainMap.get("value");
                    }
                }
                injectMultiLayerSelectionText(document.select(selectorForDepth), injectValue);
            }
        } else {
            // Every other type shows the escaped formatted text.
            replaceHTML(document.select(selector), setFontFamily(StringEscapeUtils.escapeHtml4(formatted)));
        }
    }

    /**
     * Parses the generated HTML as a body fragment and returns its first table, or null when there
     * is none.
     */
    private Element parseSingleTableElement(String tableHtml) {
        if (tableHtml == null) return null;
        Document frag = org.jsoup.Jsoup.parseBodyFragment(tableHtml);
        Element table = frag.selectFirst("table");
        return table;
    }

    /**
     * 若 <p> 內容為空（只有空白/&nbsp;/<br>/空標籤），視為空段落。
     */
    private boolean isEmptyParagraph(Element p) {
        // null counts as empty and any non-p element as non-empty, so this method only reports
        // paragraphs as empty.
        if (p == null) return true;
        if (!"p".equalsIgnoreCase(p.tagName())) return false;
        String html = p.html();
        if (html == null) return true;
        // 常見空白字元/空標籤
        String normalized = html
                .replace("&nbsp;", "")
                .replace("\u00A0", "")
                .replace("<br>", "")
                .replace("<br/>", "")
                .replace("<br />", "")
                .trim();
        // After removing no-break spaces and the three common br spellings, an empty remainder
        // means the paragraph is empty.
        if (normalized.isEmpty()) return true;
        // 若段落內沒有文字也沒有圖片或表格，視為空段落
        String text = p.text();
        // Otherwise the paragraph is empty when its text is blank and it holds no image or table,
        // for example a p holding only an empty span.
        if (text != null && text.trim().isEmpty() && p.select("img,table").isEmpty()) return true;
        return false;
    }

    /**
     * 嚴格保證順序：table 依原位置插入；後段文字包成一個新的同類段落放到 table 後面。
     * 不使用 div，不產生段落間距。
     */
    private void splitParagraphAndInsertTable(Element placeholder, Element tableEl) {
        // Example: p = [A, placeholder, B] becomes p = [A], then the table, then a new p = [B].
        if (placeholder == null || tableEl == null) return;

        // If the placeholder's parent is not a paragraph, the table replaces the placeholder in
        // place.
        Element p = placeholder.parent();
        if (p == null || !"p".equalsIgnoreCase(p.tagName())) {
            // 若不是 paragraph，就直接插入在原位
            placeholder.before(tableEl);
            placeholder.remove();
            return;
        }

        // 找到 placeholder 在 p 的 child 位置
        int idx = -1;
        for (int i = 0; i < p.childNodeSize(); i++) {
            if (p.childNode(i) == placeholder) {
                idx = i;
                break;
            }
        }
        // If the placeholder is not among the paragraph's direct child nodes, the table goes after
        // the whole paragraph, and the paragraph is dropped if it is left empty.
        if (idx < 0) {
            // 找不到就退化為：把 table 放到 p 後面
            p.after(tableEl);
            placeholder.remove();
            if (isEmptyParagraph(p)) {
                p.remove();
            }
            return;
        }

        // 1) 取出 placeholder
        placeholder.remove();

        // 2) 建立後段 paragraph，把 placeholder 後面的 nodes 全搬過去
        Element newP = new Element("p");
        // Each removal shifts the following nodes down, so index idx always holds the next node to
        // move. The loop ends when only the nodes before the placeholder remain. The new paragraph
        // carries none of the original's attributes.
        while (p.childNodeSize() > idx) {
            Node n = p.childNode(idx); // placeholder 已被移除，idx 位置現在是下一個 node
            n.remove();
            newP.appendChild(n);
        }

        // 3) p 最終只保留 placeholder 之前的內容，再在 p 後面插入 table
        p.after(tableEl);

        // 4) table 後面插入 newP（只有在非空時才插入）
        if (!isEmptyParagraph(newP)) {
            // An empty trailing paragraph is not inserted, so no blank paragraph spacing appears
            // after the table.
            tableEl.after(newP);
        }

        // 5) 內容全空就移除原 p，避免空 <p> 多出段落間距
        if (isEmptyParagraph(p)) {
            // The original paragraph is removed only after the table is placed, because p.after
            // uses p's position as the anchor.
            p.remove();
        }
    }


    /**
     * 相容性解析：
     * - JSONArray：舊版本 table UDA（rows-only）
     * - JSONObject：新版 {rows, total, ...}
     */
    private TableUdaData parseTableUdaCompatible(String raw) {
        // A leading [ means the legacy rows-only array, and a leading { means the object form with
        // rows and an optional total. Any other text, and any parse error, leaves the empty
        // defaults; errors are only logged.
        TableUdaData data = new TableUdaData();
        if (raw == null) return data;
        String s = raw.trim();
        if (s.isEmpty()) return data;
        try {
            if (s.startsWith("[")) {
                data.rows = new JSONArray(s);
            } else if (s.startsWith("{")) {
                JSONObject obj = new JSONObject(s);
                JSONArray rows = obj.optJSONArray("rows");
                data.rows = (rows != null) ? rows : new JSONArray();
                data.total = obj.optJSONObject("total");
            }
        } catch (Exception e) {
            _cat.error("Error parsing table UDA (compatible): {}", e.getMessage());
        }
        return data;
    }

    /**
     * Only the object form can carry totals, so an array or other text returns null.
     * injectVirtualTableTotals uses this to skip tables without stored totals.
     */
    private JSONObject parseTableUdaTotalCompatible(String raw) {
        if (raw == null) return null;
        String s = raw.trim();
        if (s.isEmpty()) return null;
        try {
            if (!s.startsWith("{")) return null;
            JSONObject obj = new JSONObject(s);
            return obj.optJSONObject("total");
        } catch (Exception e) {
            _cat.error("Error parsing table UDA total (compatible): " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns null when there is no usable number, so callers can fall back to another source. The
     * value is read through its string form, so 12.5 and "12.5" both give 12.5, while "1,234"
     * fails to parse and returns null.
     */
    private Double getTotalFromTotalObj(JSONObject totalObj, String key) {
        if (totalObj == null || key == null) {
            return null;
        }
        try {
            if (!totalObj.has(key)) {
                return null;
            }
            Object v = totalObj.get(key);
            if (v == null || v == JSONObject.NULL) {
                return null;
            }
            return Double.parseDouble(String.valueOf(v));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Wraps each occurrence of the character whose code point is hex 25ef in a span with a
     * monospace font stack.
     */
    private String setFontFamily(String value) {
        return setFontFamily(value, "25ef", "'DejaVu Sans Mono', 'Noto Sans Mono', monospace, sans-serif");
    }

    private String setFontFamily(String value, String hexCode, String fontFamilyContent) {
        String result = value;
        String target;
        // When value looks HTML-escaped, the search target is escaped the same way, so it matches
        // the text as it appears in value.
        if (isEscapedHtml(value)) {
            target = StringEscapeUtils.escapeHtml4(Character.toString(Integer.parseInt(hexCode, 16)));
        } else {
            target = Character.toString(Integer.parseInt(hexCode, 16));
        }

        // Values without the target are returned unchanged, so most text gets no extra markup.
        if (value.contains(target)) {
            result = addSpanTagWithFontFamily(value, fontFamilyContent, target);
        }

        return result;
    }

    private String addSpanTagWithFontFamily(String s, String fontFamilyContent, @Nullable String target) {
        if (StringUtils.isBlank(s)) return "";
        if (StringUtils.isBlank(target)) return s;

        StringBuilder sb = new StringBuilder();
        // The split pieces are rejoined with the span between them, and a span is added at either
        // end when s starts or ends with the target. For example, "aXb" with target X becomes "a",
        // the span, "b". target is passed to split as a regular expression.
        boolean atHead = s.startsWith(target);
        boolean atTail = s.endsWith(target);
        String[] sp = s.split(target);

        // 當有字體內容時，才加上 font-family
        String span;
        if (StringUtils.isNotBlank(fontFamilyContent)) {
            span = "<span style=\"font-family: " + fontFamilyContent + "\">" + target + "</span>";
        } else {
            span = target;
        }

        if (sp.length > 1) {
            for (int i = 0; i < sp.length; i++) {
                if (i == 0) {
                    sb.append(sp[i]);
                } else {
                    sb.append(span).append(sp[i]);
                }
            }
        } else if (sp.length == 0) {
            // A string made only of targets splits into no pieces, so one span is returned.
            return span;
        }
        return (atHead ? span : "") + sb + (atTail ? span : "");
    }

    /**
     * True only when input contains at least one entity and re-escaping its unescaped form
     * reproduces it exactly. "a &amp; b" counts as escaped; "a & b" has no entity and does not.
     */
    private boolean isEscapedHtml(String input) {
        if (!HTML_ENTITY_PATTERN.matcher(input).find()) {
            return false;
        }
        String unescape = StringEscapeUtils.unescapeHtml4(input);
        String escape = StringEscapeUtils.escapeHtml4(unescape);
        return input.equals(escape);
    }


    // 計算總寬度
    private double calculateTotalWidth(JSONArray columns) {
        // Every column must have a numeric width, otherwise getDouble throws JSONException.
        double totalWidth = 0;
        for (int i = 0; i < columns.length(); i++) {
            totalWidth += columns.getJSONObject(i).getDouble("width");
        }
        return totalWidth;
    }

    // 計算單個欄位的百分比
    private double calculateColumnPercentage(JSONObject column, double totalWidth) {
        // Gives the column's percentage of totalWidth. Headers and cells print it with two
        // decimals.
        return (column.getDouble("width") / totalWidth) * 100;
    }

    // 生成表頭
    private String generateTableHeader(JSONObject column, double columnPercentage) {
        // Column names are escaped for the header cell.
        String columnName = column.getString("name");
        return String.format("<th class='table-uda-header' style='width: %.2f%%;'>%s</th>", columnPercentage, StringEscapeUtils.escapeHtml4(columnName));
    }

    // 生成表格儲存格
    private String generateTableCell(JSONObject column, String value, double columnPercentage) {
        // The escaped value is used for text and unknown types. Number and date columns work from
        // the raw value instead.
        String formattedValue = StringEscapeUtils.escapeHtml4(value); // 表格存檔值也必須 escape
        String type = column.getString("type");
        if (type.equals("text")) {
            return String.format("<td class='table-uda-cell-text' style='width: %.2f%%;'>%s</td>",
                columnPercentage, formattedValue);
        } else if (type.equals("number")) {
            // 數字欄位依設定的小數位數格式化（settingOf 提供 decimalPlaces）
            if (StringUtils.isBlank(value)) {
                return String.format("<td class='table-uda-cell-number' style='width: %.2f%%;'></td>",
                    columnPercentage);
            }
            double numberValue;
            try {
                // Thousands separators are stripped before parsing. An unparseable value is shown
                // escaped, as stored.
                numberValue = Double.parseDouble(value.replace(",", "").trim());
            } catch (Exception ignore) {
                // 無法解析則直接顯示原值（不報錯）
                return String.format("<td class='table-uda-cell-number' style='width: %.2f%%;'>%s</td>",
                    columnPercentage, StringEscapeUtils.escapeHtml4(value));
            }
            // decimalPlaces defaults to 2 and builds the format pattern. For example, 1234.5 with
            // 2 places prints as 1,234.50 in locales that group with commas.
            int decimalPlaces = settingOf(column).optInt("decimalPlaces", 2);
            String formattedNumber = String.format("%,." + decimalPlaces + "f", numberValue);
            return String.format("<td class='table-uda-cell-number' style='width: %.2f%%;'>%s</td>",
                columnPercentage, formattedNumber);
        } else if (type.equals("date")) {
            // 表格內儲存格為「單一日期」，需與表單欄位的日期格式區分
            String dateFormat = settingOf(column).optString("format", "");
            // Date cells pass the column setting's format code, such as ROC1, to
            // formatDateForTableCell.
            formattedValue = formatDateForTableCell(dateFormat, value);
            return String.format("<td class='table-uda-cell-date' style='width: %.2f%%;'>%s</td>",
                columnPercentage, formattedValue);
        } else {
            return String.format("<td class='table-uda-cell' style='width: %.2f%%;'>%s</td>",
                columnPercentage, formattedValue);
        }
    }

    // 計算單個欄位的總和
    private double calculateColumnTotal(JSONArray rowDataArray, JSONObject column) {
        // Fallback total, used when the stored total object lacks the column. Rows whose value is
        // missing or not numeric add 0.
        double total = 0;
        String key = column.getString("key");
        for (int i = 0; i < rowDataArray.length(); i++) {
            JSONObject row = rowDataArray.getJSONObject(i);
            total += row.optDouble(key, 0);
        }
        return total;
    }

    // 生成總計單元格（千分位格式）
    private String generateTotalCell(double total, JSONObject column, double columnPercentage) {
        // Uses the same decimalPlaces default and format pattern as number cells, so totals match
        // their column's formatting.
        int decimalPlaces = settingOf(column).optInt("decimalPlaces", 2);
        return String.format("<td class='table-uda-total' style='width: %.2f%%;'>%s</td>",
            columnPercentage, String.format("%,." + decimalPlaces + "f", total));
    }

    /**
     * Returns an empty object when the column has no setting, so opt calls fall back to their
     * defaults.
     */
    private static JSONObject settingOf(JSONObject column) {
        JSONObject setting = column.optJSONObject("setting");
        return (setting != null) ? setting : new JSONObject();
    }

    /**
     * 注入圖片類型的 UDA，僅用於處理 Email
     *
     * @param document
     * @param uda       MarsUdaDef
     */
    protected void injectImageTypeUDAForEmail(Document document, MarsUdaDef uda) {
        // 簽名
        if (uda.getType() == 15) {
            // Runs after injectAllAttributes and overwrites the data URI that injectUDA set. The
            // new src is a cid reference equal to the signatureContent key.
            String rawValue = issue.getUdaValue(uda.getRefNo());
            String selector = String.format("[data-fieldtype=uda][data-type=content][data-refno=UDA_%d][data-fieldcoltype=%d]",
                    uda.getRefNo(), uda.getUdaType());

            // 判斷是否有簽名資料，若有簽名資料將簽名序號作為 CID（鍵值）
            if (signatureContent.containsKey(rawValue)) {
                document.select(selector).attr("data-setvalue", "1").attr("src", "cid:" + rawValue).attr("data-setvalue", "1");
            } else {
                document.select(selector).attr("style", "display: none").attr("data-setvalue", "1");
            }
        } else if (uda.getType() == 16) {
            String selector = String.format("[data-fieldtype=uda][data-type=content][data-refno=UDA_%d][data-fieldcoltype=%d]",
                    uda.getRefNo(), uda.getUdaType());

            // 判斷是否有圖片資料，若有圖片資料將圖片鍵值作為 CID
            String key = issue.getIssueObjKey() + "_" + uda.getUdaRefNo();
            // Image keys follow injectUDA's scheme of issue object key, underscore and definition
            // number, so both modes look up the same entry.
            if (imageContent.containsKey(key)) {
                document.select(selector).attr("data-setvalue", "1").attr("src", "cid:" + key).attr("data-setvalue", "1");
            } else {
                document.select(selector).attr("style", "display: none").attr("data-setvalue", "1");
            }
        }
    }

    /**
     * 注入所有處置單欄位
     * @param document
     */
    private void injectAllAttributes(Document document) {
        // Category 1 attributes are cast to MarsBiaDef and category 3 to MarsUdaDef; any other
        // category is skipped. Injection follows list order.
        for (CommonAttributeDef attribute : issueAttributes) {
            if (attribute.getCategory() == 1) {
                injectBIA(document, (MarsBiaDef) attribute);
            } else if (attribute.getCategory() == 3) {
                injectUDA(document, (MarsUdaDef) attribute);
            }
        }
    }

    /**
     * 注入處置單基本資料
     *
     * @param htmlTemplate HTML 樣板
     * @param css CSS
     * @return Jsoup's Document
     */
    public Document injectIssueData(String htmlTemplate, String css) {
        // The loader overlay and download buttons go before the template inside the preview
        // container, so they render above the form. Both are empty strings when baseUrl is empty.
        htmlTemplate = createLoadingDiv() + createDownloadButtonDiv() + htmlTemplate;

        // Jsoup.parse wraps the fragment in html, head and body elements, which gives later steps
        // a head to append to. Pretty printing is then turned off, so the output keeps the
        // template's whitespace.
        Document document = Jsoup.parse(String.format("<div class=\"preview-container\">%s</div>", htmlTemplate));
        // 開始進行注入
        document.outputSettings().prettyPrint(false);

        // 注入東西
        injectMetaTags(document);
        // injectCSS reads the print settings map and baseUrl, so the settings map must be
        // non-null.
        injectCSS(document, css);
        injectScript(document);


        //!注意:後面接補上的內容如: 簽核紀錄, 附件，填入後，不會主動加上javascript.
        removeAttachmentInTable(document);
        // The inline attachment row is removed before attribute injection, so its placeholder is
        // never filled.
        injectAllAttributes(document);

        // 回填虛擬 table UDA 的總計
        injectVirtualTableTotals(document);

        // false selects preview mode, which includes each record's signature image.
        injectSignatureRecord(document,false);

        // 塞入附件
        injectAttachment(document, null);

        // Normalization runs after every table UDA has been inserted. clearContent runs last, so
        // only placeholders that no step marked as set are emptied.
        normalizeEmbeddedTableUda(document);

        // 清除未填值的欄位
        clearContent(document);

        return document;
    }

    /**
     * 嵌入式表格 UDA（位於外層 cell 內的 table.table-uda）布局正規化：
     * - 移除外層 td/table 的 height，td 改為 padding:0、vertical-align:top
     * - cell 邊框沿用外層 cell/table 的設定
     * - 依前後內容決定 table 的 margin 與上下框線
     * - 若 td 內只有此單一 table（前後皆無其他內容與 table UDA），加上 embedded-table-uda-fill 撐滿高度
     */
    private void normalizeEmbeddedTableUda(Document document) {
        // Only tables built by injectUDA carry the table-uda class, so the appended signature and
        // attachment tables are not touched. Tables not inside any td are skipped.
        Elements embeddedTables = document.select("table.table-uda");
        for (Element table : embeddedTables) {
            Element td = table.closest("td");
            if (td == null) {
                continue;
            }
            String tdStyle = td.attr("style");
            if (tdStyle != null && !tdStyle.isEmpty()) {
                // Removing the height from the cell and the bordered outer table lets the cell
                // grow with the inserted table instead of keeping a fixed template height.
                tdStyle = HEIGHT_PATTERN.matcher(tdStyle).replaceAll("");
                td.attr("style", tdStyle.trim());
            }

            // The outer table is the nearest ancestor with a border attribute. It may be null,
            // which resolveBorderStyle allows.
            Element outerTable = td.closest("table[border]");
            if (outerTable != null) {
                String outerTableStyle = outerTable.attr("style");
                if (outerTableStyle != null && !outerTableStyle.isEmpty()) {
                    outerTableStyle = HEIGHT_PATTERN.matcher(outerTableStyle).replaceAll("");
                    outerTable.attr("style", outerTableStyle.trim());
                }
            }

            // A semicolon is added first if missing, so the appended declarations stay separate.
            // Zero padding lets the table reach the cell edges.
            String style = td.hasAttr("style") ? td.attr("style") : "";
            if (!style.isEmpty() && !style.trim().endsWith(";")) {
                style += ";";
            }
            style += "padding:0 !important;vertical-align:top !important;";
            td.attr("style", style);
            td.addClass("embedded-table-uda-td");

            // 依前後內容判斷 margin 與框線
            table.addClass("embedded-table-uda");
            // The neighbours decide spacing. Text and adjacent table UDAs are checked separately
            // on each side, and a table with none of the four fills the cell.
            boolean hasTextBefore = hasMeaningfulNonTableContentBefore(table);
            boolean hasTextAfter = hasMeaningfulNonTableContentAfter(table);
            boolean hasTableBefore = hasAdjacentTableUdaBefore(table);
            boolean hasTableAfter = hasAdjacentTableUdaAfter(table);

            if (!hasTextBefore && !hasTextAfter && !hasTableBefore && !hasTableAfter) {
                // td 內只有單一 table：以百分比高度撐滿
                table.addClass("embedded-table-uda-fill");
                td.attr("style", td.attr("style") + "height:1px;"); // 供百分比解析
            }

            // 內部邊框：尊重外層 cell/table 設定，上下框線僅在前後有文字時才補上
            String borderStyle = resolveBorderStyle(table, td, outerTable);
            // One border value is resolved once and applied to every cell of the table, so the
            // inner lines match the outer cell.
            applyBorderStyleToTableCells(table, borderStyle);

            String innerStyle = table.attr("style");
            if (innerStyle == null) {
                innerStyle = "";
            }

            // Existing margin, top and bottom border, and collapse settings are stripped, so the
            // values appended below are the only ones present.
            innerStyle = removeStyleProperty(innerStyle, "margin-top");
            innerStyle = removeStyleProperty(innerStyle, "margin-bottom");
            innerStyle = removeStyleProperty(innerStyle, "border-top");
            innerStyle = removeStyleProperty(innerStyle, "border-bottom");
            innerStyle = removeStyleProperty(innerStyle, "border-collapse");

            if (!innerStyle.isEmpty() && !innerStyle.trim().endsWith(";")) {
                innerStyle += ";";
            }

            // Text next to the table gets a 2px gap. An adjacent table UDA forces 0 on that side,
            // so stacked tables touch.
            String marginTop = hasTextBefore ? "2px" : "0";
            String marginBottom = hasTextAfter ? "2px" : "0";
            if (hasTableBefore) {
                marginTop = "0";
            }
            if (hasTableAfter) {
                marginBottom = "0";
            }

            // The top border appears only when text precedes the table. The bottom border appears
            // when text or another table follows, so two stacked tables share one dividing line.
            // It is removed when the table reaches the bottom of the cell.
            String topBorderStyle;
            if (hasTextBefore) {
                topBorderStyle = "border-top:" + borderStyle + " !important;";
            } else if (hasTableBefore) {
                topBorderStyle = "border-top:none !important;";
            } else {
                topBorderStyle = "border-top:none !important;";
            }

            String bottomBorderStyle;
            if (hasTextAfter) {
                bottomBorderStyle = "border-bottom:" + borderStyle + " !important;";
            } else if (hasTableAfter) {
                bottomBorderStyle = "border-bottom:" + borderStyle + " !important;";
            } else {
                bottomBorderStyle = "border-bottom:none !important;";
            }

            // The original declarations come first and the !important values last, so the new
            // values override both the remaining inline declarations and the stylesheet rules.
            table.attr("style", innerStyle  //保留原始設定
                    + "margin-top:" + marginTop + " !important;"
                    + "margin-bottom:" + marginBottom + " !important;"
                    + topBorderStyle
                    + bottomBorderStyle
                    + "border-collapse:collapse !important;");
        }
    }
    // table 前後是否有「有意義」內容（文字/其他非 table 元素），只在此判斷
    private boolean hasMeaningfulNonTableContentBefore(Element table) {
        // Walks earlier siblings, skipping those with blank text; reaching a table UDA first means
        // no text separates the two tables. Since blank elements, images included, are skipped,
        // only siblings with visible text count. When no sibling decides, it falls back to the
        // parent's own direct text, which counts wherever it sits in the cell.
        Element current = table;
        while ((current = current.previousElementSibling()) != null) {
            if (isIgnorableEmptyBlock(current)) {
                continue;
            }
            if (isTableUdaNode(current)) {
                return false; // 前一個是 table，不補上方間距
            }
            if (isMeaningfulNode(current)) {
                return true;
            }
        }
        return hasMeaningfulOwnText(table.parent());
    }
    /**
     * Mirror of the previous method toward later siblings, with the same fallback to the parent's
     * direct text when no sibling decides.
     */
    private boolean hasMeaningfulNonTableContentAfter(Element table) {
        Element current = table;
        while ((current = current.nextElementSibling()) != null) {
            if (isIgnorableEmptyBlock(current)) {
                continue;
            }
            if (isTableUdaNode(current)) {
                return false; // 後一個是 table，不補下方間距
            }
            if (isMeaningfulNode(current)) {
                return true;
            }
        }
        return hasMeaningfulOwnText(table.parent());
    }
    // 前/後是否為 table UDA，決定是否補上間距（只在此判斷）
    private boolean hasAdjacentTableUdaBefore(Element table) {
        // Looks only at the nearest sibling with visible text or a table UDA; blank siblings in
        // between are ignored.
        for (Element current = table.previousElementSibling(); current != null; current = current.previousElementSibling()) {
            if (!isIgnorableEmptyBlock(current)) {
                return isTableUdaNode(current);
            }
        }
        return false;
    }
    private boolean hasAdjacentTableUdaAfter(Element table) {
        for (Element current = table.nextElementSibling(); current != null; current = current.nextElementSibling()) {
            if (!isIgnorableEmptyBlock(current)) {
                return isTableUdaNode(current);
            }
        }
        return false;
    }
    /**
     * A table UDA is a table element with class table-uda, as produced by injectUDA.
     */
    private boolean isTableUdaNode(Element el) {
        if (el == null) return false;
        return "table".equalsIgnoreCase(el.tagName()) && el.hasClass("table-uda");
    }
    private boolean isIgnorableEmptyBlock(Element el) {
        // null is treated as ignorable. A table UDA is never ignorable, even with blank text, so
        // the adjacency checks can see it.
        if (el == null) return true;
        if (isTableUdaNode(el)) {
            return false;
        }
        String text = el.text();
        return text == null || text.trim().isEmpty();
    }
    private boolean isMeaningfulNode(Element el) {
        if (el == null) return false;
        String text = el.text();
        if (text != null && !text.trim().isEmpty()) {
            return true;
        }
        // A blank element still counts if it is, or holds, an img, span, div, p or br, since
        // select includes the element itself.
        return !el.select("img, span, div, p, br").isEmpty();
    }
    private boolean hasMeaningfulOwnText(Element parent) {
        if (parent == null) return false;
        // ownText covers only text nodes directly under the parent, not text inside child
        // elements.
        String ownText = parent.ownText();
        return ownText != null && !ownText.trim().isEmpty();
    }
    // 抓取邊框：優先用外層 cell/table，再沿用 table 或 th/td
    private String resolveBorderStyle(Element table, Element td, Element outerTable) {
        // Tried in priority order: the cell's own border, the outer table's border, the outer
        // table's bordercolor attribute, then the cell's bordercolor attribute (each as a 1px
        // solid line), the inner table's style, its cells, and finally 1px solid #d9d9d9. For
        // example, a td with "border:1px dashed #333" gives "1px dashed #333".
        String border = extractBorderStyle(td != null ? td.attr("style") : "");
        if (border != null) return border;
        border = extractBorderStyle(outerTable != null ? outerTable.attr("style") : "");
        if (border != null) return border;
        if (outerTable != null && outerTable.hasAttr("bordercolor")) {
            return "1px solid " + outerTable.attr("bordercolor");
        }
        if (td != null && td.hasAttr("bordercolor")) {
            return "1px solid " + td.attr("bordercolor");
        }
        border = extractBorderStyle(table != null ? table.attr("style") : "");
        if (border != null) return border;
        border = extractBorderStyleFromCells(table);
        if (border != null) return border;
        return "1px solid #d9d9d9";
    }
    private String extractBorderStyleFromCells(Element table) {
        if (table == null) {
            return null;
        }
        // Header cells are searched before body cells. Within a cell, extractBorderStyle is tried
        // first, then each side separately, and the first hit wins.
        Elements ths = table.select("thead th");
        for (Element th : ths) {
            String border = extractBorderStyle(th.attr("style"));
            if (border != null) return border;
            border = extractSpecificBorderStyle(th.attr("style"), "border-top");
            if (border != null) return border;
            border = extractSpecificBorderStyle(th.attr("style"), "border-bottom");
            if (border != null) return border;
            border = extractSpecificBorderStyle(th.attr("style"), "border-left");
            if (border != null) return border;
            border = extractSpecificBorderStyle(th.attr("style"), "border-right");
            if (border != null) return border;
        }
        Elements tds = table.select("tbody td");
        for (Element td : tds) {
            String border = extractBorderStyle(td.attr("style"));
            if (border != null) return border;
            border = extractSpecificBorderStyle(td.attr("style"), "border-top");
            if (border != null) return border;
            border = extractSpecificBorderStyle(td.attr("style"), "border-bottom");
            if (border != null) return border;
            border = extractSpecificBorderStyle(td.attr("style"), "border-left");
            if (border != null) return border;
            border = extractSpecificBorderStyle(td.attr("style"), "border-right");
            if (border != null) return border;
        }
        return null;
    }
    private String extractSpecificBorderStyle(String style, String borderName) {
        if (style == null || style.trim().isEmpty()) {
            return null;
        }
        // The pattern for each property name is compiled once and then taken from the cache.
        Matcher matcher = cachedPattern(borderName + "\\s*:\\s*([^;]+)").matcher(style);
        if (matcher.find()) {
            return matcher.group(1).trim();
        }
        return null;
    }
    private String extractBorderStyle(String style) {
        if (style == null || style.trim().isEmpty()) {
            return null;
        }
        // Checked in the order shorthand, border-top, border-color. A bare color becomes a 1px
        // solid line, so "border-color: red" gives "1px solid red".
        Matcher mBorder = BORDER_PATTERN.matcher(style);
        if (mBorder.find()) {
            return mBorder.group(2).trim();
        }
        Matcher mTop = BORDER_TOP_PATTERN.matcher(style);
        if (mTop.find()) {
            return mTop.group(1).trim();
        }
        Matcher mColor = BORDER_COLOR_PATTERN.matcher(style);
        if (mColor.find()) {
            return "1px solid " + mColor.group(1).trim();
        }
        return null;
    }
    private String removeStyleProperty(String style, String propertyName) {
        if (style == null || style.trim().isEmpty()) {
            return "";
        }
        // Removes every declaration of the property, with its optional semicolon, and trims the
        // result. For example, removing margin-top from "margin-top:4px;color:red" gives
        // "color:red". The name must be followed only by spaces and a colon, so removing border
        // leaves border-top alone.
        return cachedPattern(propertyName + "\\s*:\\s*[^;]+;?").matcher(style).replaceAll("").trim();
    }
    // 所有 cell 都補齊完整邊框，避免只留內部線
    private void applyBorderStyleToTableCells(Element table, String borderStyle) {
        // A null or blank border leaves the cells unchanged.
        if (table == null || borderStyle == null || borderStyle.trim().isEmpty()) {
            return;
        }
        // Covers every th and td below the table, nested ones included. Each cell loses all its
        // border declarations and gets the single resolved border with !important.
        Elements cells = table.select("th, td");
        for (Element cell : cells) {
            String style = cell.attr("style");
            if (style == null) {
                style = "";
            }
            style = removeStyleProperty(style, "border");
            style = removeStyleProperty(style, "border-top");
            style = removeStyleProperty(style, "border-bottom");
            style = removeStyleProperty(style, "border-left");
            style = removeStyleProperty(style, "border-right");
            style = removeStyleProperty(style, "border-color");
            if (!style.isEmpty() && !style.trim().endsWith(";")) {
                style += ";";
            }
            cell.attr("style", style + "border:" + borderStyle + " !important;");
        }
    }

    // 虛擬總計 UDA（refNo < 0）：uda_setting 以 srcTableUdaRefNo 與 totalKey 指向實體 table UDA 的欄位
    // - injectAllAttributes() 會先將「實體 table UDA」整張表輸出到 DOM
    // - injectVirtualTableTotals() 再把總計文字回填到對應虛擬 UDA 的 span
    private Map<String, Integer> buildVirtualTotalRefNoMap() {
        // Maps "sourceTableRefNo#columnKey" to the virtual UDA's refNo. For example,
        // srcTableUdaRefNo 12 with totalKey amount on refNo -3 gives "12#amount" mapped to -3.
        // Only negative-refNo type 8 UDAs with both keys qualify. Malformed settings are skipped
        // silently, and a later duplicate key overwrites an earlier one.
        Map map = new HashMap<>();
        for (CommonAttributeDef a : issueAttributes) {
            if (!(a instanceof MarsUdaDef u)) {
                continue;
            }
            if (u.getRefNo() >= 0 || u.getUdaType() != 8) {
                continue;
            }
            String s = u.getUdaSetting();
            if (s == null || s.isEmpty()) {
                continue;
            }
            try {
                JSONObject js = new JSONObject(s);
                if (js.has("srcTableUdaRefNo") && js.has("totalKey")) {
                    int src = js.getInt("srcTableUdaRefNo");
                    String key = js.getString("totalKey");
                    map.put(src + "#" + key, u.getRefNo());
                }
            } catch (Exception ignore) {
            }
        }
        return map;
    }

    private void injectVirtualTableTotals(Document document) {
        // The map is built once per call. The loop then handles only table UDAs whose stored value
        // is the object form with a total.
        Map vMap = buildVirtualTotalRefNoMap();
        for (CommonAttributeDef attr : issueAttributes) {
            if (!(attr instanceof MarsUdaDef)) {
                continue;
            }
            MarsUdaDef tableUda = (MarsUdaDef) attr;
            if (tableUda.getUdaType() != 18) {
                continue;
            }
            String raw = issue.getUdaValue(tableUda.getRefNo());
            if (raw == null || raw.isEmpty()) {
                continue;
            }
            JSONObject totalObj = parseTableUdaTotalCompatible(raw);
            if (totalObj == null) {
                continue;
            }

            // Unlike injectUDA, a missing tableUda array just skips the table here, but the
            // setting itself must still parse as JSON.
            JSONObject setting = new JSONObject(tableUda.getUdaSetting());
            JSONArray columns = setting.optJSONArray("tableUda");
            if (columns == null) {
                continue;
            }

            for (int i = 0; i < columns.length(); i++) {
                JSONObject col = columns.getJSONObject(i);
                JSONObject colSetting = col.optJSONObject("setting");
                if (colSetting == null) {
                    continue;
                }
                // Decimal places default to 0 here rather than the 2 used in the table footer, so
                // a column without the setting prints whole numbers in the virtual field.
                int decimalPlaces = colSetting.optInt("decimalPlaces", 0);
                if (!colSetting.optBoolean("showTotal", false)) {
                    continue;
                }
                String colKey = col.getString("key");
                Double total = getTotalFromTotalObj(totalObj, colKey);
                if (total == null) {
                    continue;
                }

                // Only columns that have both a stored total and a virtual field pointing at them
                // produce output.
                Integer virtualRefNo = (Integer) vMap.get(tableUda.getRefNo() + "#" + colKey);
                if (virtualRefNo == null) {
                    continue;
                }

                // Only span placeholders are matched. The virtual refNo carries the same UDA_
                // prefix as other UDAs.
                Elements els = document.select("span[data-fieldtype=uda][data-type=content][data-refno=UDA_" + virtualRefNo
                    + "]");
                String value = formatTotalWithThousands(total, decimalPlaces);
                for (Element el : els) {
                    Element parent = el.parent();
                    // If the span sits inside another UDA's placeholder element, a copy is placed
                    // right after that element and the original is removed, so the total is filled
                    // as a sibling rather than inside the other field. el then points at the copy.
                    if (parent != null
                        && "uda".equals(parent.attr("data-fieldtype"))
                        && !parent.attr("data-refno").equals("UDA_" + virtualRefNo)) {
                        parent.after(el.clone());
                        el.remove();
                        el = parent.nextElementSibling();
                    }
                    el.empty();
                    // appendText escapes the value, and setting the flag keeps clearContent from
                    // emptying it.
                    el.appendText(value);
                    el.attr("data-setvalue", "1");
                }
            }
        }
    }

    private String formatTotalWithThousands(Number v, int decimalPlaces) {
        if (v == null) return "";
        // Uses the default locale's grouping and decimal symbols with exactly decimalPlaces
        // fraction digits. For example, 1234.5 with 2 gives 1,234.50 in a comma-grouping locale;
        // with 0 the value is rounded to a whole number.
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setGroupingUsed(true);
        nf.setMaximumFractionDigits(decimalPlaces);
        nf.setMinimumFractionDigits(decimalPlaces);
        return nf.format(v.doubleValue());
    }

    /**
     * 將 data:image 圖片抽出至 inlineImageData，並改以 cid 引用
     * @param document
     * @param inlineImageData
     */
    protected void extraDataUrl(Document document, Map<String, String> inlineImageData) {
        // Each data URI in an img src is stored under the SHA-1 hex of the full URI and replaced
        // with a cid reference, so identical images share one entry. This runs before attribute
        // injection, so it only sees images already present in the template.
        document.select("img").forEach(e -> {
            String imageSource = e.attr("src");

            if (imageSource.startsWith("data:image")) {
                String hash = DigestUtils.sha1Hex(imageSource);
                inlineImageData.put(hash, imageSource);
                e.attr("src", "cid:" + hash);
            }
        });
    }

    /**
     * Appended after all other body content, below the signature record and the attachment list.
     */
    protected void injectFooter(Document document) {
        document.body().append("<hr>");
        document.body().append("<p>" + rb.getString("wm.label.do_not_reply") + "</p>");
    }

    /**
     * 注入處置單基本資料用於郵件版本
     *
     * @param htmlTemplate HTML 樣板
     * @param css CSS
     * @param extraMessage 額外的資訊
     * @param inlineImageData 內嵌圖片
     * @return Jsoup's Document
     */
    public Document injectIssueDataForEmail(String htmlTemplate, String css, Map<String, String> extraMessage,
                                            Map<String, String> inlineImageData) {
        // Email output skips the meta tags, the script, the loader overlay and the download
        // buttons. The template is wrapped in the same preview container as in the print version.
        Document document = Jsoup.parse(String.format("<div class=\"preview-container\">%s</div>", htmlTemplate));

        // 開始進行注入
        document.outputSettings().prettyPrint(false);

        // 注入東西
        injectCSS(document, css);

        // 提取資料
        extraDataUrl(document, inlineImageData);

        // Same order as the print version up to attribute injection, so the inline attachment row
        // is gone before placeholders are filled.
        removeAttachmentInTable(document);
        injectAllAttributes(document);

        // This second pass over category 3 attributes replaces the data URIs that injectUDA just
        // set for signature and image UDAs.
        for (CommonAttributeDef attribute: issueAttributes) {
            if (attribute.getCategory() == 3) {
                injectImageTypeUDAForEmail(document, (MarsUdaDef) attribute);
            }
        }

        // 塞入簽核資料（Email 模式）
        injectSignatureRecord(document,true);

        // 塞入附件
        injectAttachment(document, null);

        // Email mode uses its own normalization instead of normalizeEmbeddedTableUda. The footer
        // is appended last, after clearContent.
        normalizeEmbeddedTableUdaForEmail(document);

        // 清除未填值的欄位
        clearContent(document);
        injectFooter(document);

        return document;
    }

    /**
     * Email 模式：嵌入式表格 UDA 布局正規化
     * - 外層 td 的邊框移除，只保留表格 cell 的邊框
     * - table UDA 自動寬度（width:100%），裁切交給上層 email HTML/CSS 處理
     */
    private void normalizeEmbeddedTableUdaForEmail(Document document) {
        // For each table UDA inside a td, the cell loses its padding and its own border and aligns
        // to the top. The table takes the full width with no margin, spacing or padding, set
        // through both attributes and inline styles.
        Elements tables = document.select("table.table-uda");
        for (Element table : tables) {
            Element td = table.closest("td");
            if (td == null) {
                continue;
            }

            // table 高度交給 email 的 CSS/HTML 裁切，不在此處理

            td.attr("valign", "top");

            String tdStyle = td.hasAttr("style") ? td.attr("style") : "";
            if (!tdStyle.isEmpty() && !tdStyle.trim().endsWith(";")) {
                tdStyle += ";";
            }
            tdStyle += "padding:0 !important;vertical-align:top !important;";
            tdStyle += "border:none !important;";
            td.attr("style", tdStyle);

            table.attr("width", "100%");
            String style = table.hasAttr("style") ? table.attr("style") : "";
            if (!style.isEmpty() && !style.trim().endsWith(";")) {
                style += ";";
            }
            style += "width:100%;margin:0;border-collapse:collapse;mso-table-lspace:0pt;mso-table-rspace:0pt;";
            table.attr("style", style);
            table.attr("cellspacing", "0");
            table.attr("cellpadding", "0");
        }
    }

    /**
     * 清除沒有內容的欄位
     *
     * @param document Jsoup's Document
     */
    protected void clearContent(Document document) {
        // Only elements explicitly flagged data-setvalue=0 are affected, so the template must
        // start placeholders at 0. Their content is removed, and images are hidden instead.
        document.select("[data-setvalue=0][data-type=content]").html("");
        document.select("img[data-setvalue=0][data-type=content]").attr("style", "display:none");
    }

    /**
     * 注入簽核記錄（僅顯示 List 列表內的所有核准人員資訊）
     * @param document Jsoup's Document
     */
    protected void injectSignatureRecord(Document document,boolean isMail) {

        // Nothing is appended when the issue hides signature records or no records were supplied.
        if (!issue.isShowSignatureRecord()) return;

        // 防禦：簽核記錄本身可能為空
        if (signatureRecords == null || signatureRecords.length() == 0) {
            _cat.debug("簽核記錄為空，不插入簽核區");
            return;
        }

        // 取最後一筆
        JSONObject lastStep;
        try {
            // Only the last entry and its signatureRecordList are used. A last entry that is not a
            // JSONObject fails the cast; this is logged and the section is skipped.
            lastStep = (JSONObject) signatureRecords.get(signatureRecords.length() - 1);
        } catch (Exception e) {
            _cat.warn("讀取簽核記錄最後一筆失敗", e);
            return;
        }

        JSONArray signatureRecordList = lastStep.optJSONArray("signatureRecordList");
        if (signatureRecordList == null || signatureRecordList.isEmpty()) {
            _cat.debug("簽核記錄列表為空，不插入簽核區");
            return;
        }

        // Builds a full-width table with one group per record. Each group holds a nested table
        // with time, organization and user, then the action, optional original-executor,
        // counter-sign and reply rows, a divider row, and in preview mode a cell with the record's
        // signature image.
        StringBuilder sb = new StringBuilder();
        sb.append("<div class='preview-container'>");
        sb.append(rb.getString("wm.label.process.issue.record")).append(": ");
        sb.append("<table style='width: 100%; border: none;'>");

        for (int i = 0; i < signatureRecordList.length(); i++) {
            JSONObject record = signatureRecordList.optJSONObject(i);
            // Entries that are not objects are skipped.
            if (record == null) continue;

            sb.append("<tr>");
            sb.append("<td style='text-align: left;'>")
                    .append("<table><tr><td style='vertical-align: top'>")
                    .append(StringEscapeUtils.escapeHtml4(safe(record, "executed_at"))).append("&nbsp;")
                    .append(StringEscapeUtils.escapeHtml4(safe(record, "org_name"))).append("&nbsp;")
                    .append(StringEscapeUtils.escapeHtml4(safe(record, "user_name"))).append("&nbsp;")
                    .append("</td><td>");

            sb.append(StringEscapeUtils.escapeHtml4(safe(record, "action"))).append("&nbsp;");

            // The original-executor, counter-sign and reply sections appear only when their field
            // is non-empty. The reply keeps its line breaks inside a pre element.
            if (!safe(record, "origin_executed_log").isEmpty()) {
                sb.append("<br/>")
                        .append(rb.getString("wm.label.origin_process.executive"))
                        .append(": ")
                        .append(safe(record, "origin_executed_log"));
            }
            sb.append("</td></tr>"); //內部 table 的列關閉

            if (!safe(record, "counter_sign_list").isEmpty()) {
                sb.append("<tr><td colspan='2'>")
                        .append(rb.getString("wm.label.process.countersign.object"))
                        .append(": ")
                        .append(safe(record, "counter_sign_list"))
                        .append("</td></tr>");
            }

            if (!safe(record, "memo").isEmpty()) {
                sb.append("<tr><td colspan='2'><pre style='margin: 0'>")
                        .append(rb.getString("wm.label.process.reply"))
                        .append(": <br />")
                        .append(StringEscapeUtils.escapeHtml4(safe(record, "memo")))
                        .append("</pre></td></tr>");
            }

            sb.append("</td></table>");  // 多記錄那個table

            // 放置圖片
            if (!safe(record, "signature_record_file").isEmpty()&&(!isMail)) {
                // Signature images are left out when isMail is true. In preview, the image is
                // limited to 100 by 50 pixels.
                sb.append( "<td style='vertical-align: top; width: 1px;'>")
                        .append("<img style='max-width: 100px; max-height: 50px' src='")
                        .append(safe(record, "signature_record_file"))
                        .append("'/></td>");
            }

            // Every record ends with a break-and-rule row, the last record included.
            sb.append("</tr><tr><td colspan='2'><br/><hr/></td></tr>");
        }

        sb.append("</table></div>");

        // Appended after the template container and before the attachment list, which both entry
        // points add next.
        document.body().append(sb.toString());
    }

    /**
     * 安全取值（避免 NPE）
     */
    private String safe(JSONObject obj, String key) {
        // Missing keys give an empty string, which the callers above test to skip optional
        // sections.
        return obj.optString(key, "");
    }
}
