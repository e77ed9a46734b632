/*
 * Turns HTML, including an issue's print preview, into Aspose Words documents and saves them as
 * PDF or DOC. The HTML is cleaned first: checkbox inputs become symbols, and for issues the td_
 * ids are stripped and a body margin rule is added. It is then loaded into a document set to A4
 * with the chosen orientation, and images in table cells are scaled to fit their shapes. The
 * license and default font are set once at bean creation, before any conversion. Static helpers
 * split and rewrite HTML by tag text using plain string searches.
 */
package com.fenmetia.tm.server;

import com.aspose.words.Cell;
import com.aspose.words.CellCollection;
import com.aspose.words.DocSaveOptions;
import com.aspose.words.DocumentBuilder;
import com.aspose.words.FontSettings;
import com.aspose.words.License;
import com.aspose.words.NodeType;
import com.aspose.words.Orientation;
import com.aspose.words.PageSetup;
import com.aspose.words.PaperSize;
import com.aspose.words.PdfSaveOptions;
import com.aspose.words.Row;
import com.aspose.words.SaveFormat;
import com.aspose.words.Section;
import com.aspose.words.Shape;
import com.aspose.words.Table;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AsposeLibraryIFImpl implements AsposeLibraryIF {
	@Autowired
	private Application app;

	@Autowired
	private CompanyIF companyIF;

	@Autowired
	private MarsIF marsIF;

	/**
	 * Used both as the global substitution font and as the builder font in toMSDocument.
	 */
	private static final String FONT_NAME = "標楷體";
	/**
	 * logger.
	 */
	private final static Logger LOGGER = LoggerFactory.getLogger(AsposeLibraryIFImpl.class);

	/**
	 * Loads the license from common/Aspose.Words.Java.lic under the content root and sets the
	 * default substitution font. Any failure is rethrown as a RuntimeException, so the bean is not
	 * created.
	 */
	@PostConstruct
	private void postConstruct() {
		try {
			License license = new License();
			String contentRootDir = app.getContentRootDir();
			Path licensePath = Paths.get(contentRootDir, "common", "Aspose.Words.Java.lic");
			license.setLicense(new FileInputStream(licensePath.toFile()));
			FontSettings.getDefaultInstance().getSubstitutionSettings().getDefaultFontSubstitution()
					.setDefaultFontName(FONT_NAME);

		} catch (Exception ex) {
			LOGGER.error(ex.getMessage(), ex);
			throw new RuntimeException(ex);
		}
	}

	/**
	 * @param htmlContent html
	 * @return Preprocessed HTML String
	 */
	private String preprocessCheckboxes(String htmlContent) {
		// Replaces each checkbox input with a span holding a checked or unchecked symbol, chosen
		// by whether the checked attribute is present. Returns Jsoup's whole document, so a
		// fragment comes back wrapped in html, head and body.
		Document doc = Jsoup.parse(htmlContent);

		Elements checkboxes = doc.select("input[type=checkbox]");
		for (Element checkbox : checkboxes) {
			boolean isChecked = checkbox.hasAttr("checked");
			String symbol = isChecked ? "🗹" : "⬜";

			checkbox.replaceWith(new Element("span").text(symbol));
		}

		return doc.outerHtml();
	}

	/**
	 * @param htmlContent html content
	 * @param paperSizeSetting paper size and orientation, separated by a space
	 * @return Document instance(Aspose Word)
	 */
	@Override
	public com.aspose.words.Document toMSDocument(String htmlContent, String paperSizeSetting) throws Exception {
		// 處理 HTML 內容中的 checkbox
		htmlContent = preprocessCheckboxes(htmlContent);
		// The HTML string is read as UTF-8 bytes.
		com.aspose.words.Document document = new com.aspose.words.Document(
				new ByteArrayInputStream(htmlContent.getBytes(StandardCharsets.UTF_8)));
		DocumentBuilder builder = new DocumentBuilder(document);
		PageSetup pageSetup = builder.getPageSetup();

		// 將字體設為標楷體
		builder.getFont().setName(FONT_NAME);

		pageSetup.setMargins(1);

		pageSetup.setPaperSize(PaperSize.A4);
		// Only the word after the first space is read; the size part is ignored because A4 is
		// always set. For A4 landscape every section turns landscape. A value without a space
		// throws ArrayIndexOutOfBoundsException, and null throws NullPointerException.
		String orientation = paperSizeSetting.split(" ")[1];
		if ("landscape".equals(orientation)) {
			for (Section section1 : document.getSections()) {
				section1.getPageSetup().setOrientation(Orientation.LANDSCAPE);
			}
		}

		document.updatePageLayout();

		// Searches tables at any depth and, within each cell, shapes at any depth. Only shapes
		// with an image are resized; images outside tables are left as imported.
		for (Object node : document.getChildNodes(NodeType.TABLE, true)) {
			if (node instanceof Table table) {
				for (Row row : table.getRows()) {

					CellCollection cells = row.getCells();
					for (Cell cell : cells) {
						for (Object child : cell.getChildNodes(NodeType.SHAPE, true)) {
							if (child instanceof Shape shape) {
								// 如果是圖片，就執行縮放
								if (shape.hasImage()) {
									adjustShapeInWordFile(shape);
								}
							}
						}
					}
				}
			}
		}

		// Layout is rebuilt again so the returned document reflects the resized images.
		document.updatePageLayout();
		return document;
	}

	/**
	 * @param company
	 * @param document
	 * @param fileName
	 * @return
	 * @throws Exception
	 */
	@Override
	public File saveAsPDF(Company company, com.aspose.words.Document document, String fileName) throws Exception {
		// The company temp directory is both the output folder and Aspose's temp folder. The file
		// is written there under fileName, and the generator name is left out of the saved file.
		String tempDir = companyIF.getTmpDir(company);
		PdfSaveOptions pdfSaveOptions = new PdfSaveOptions();
		pdfSaveOptions.setSaveFormat(SaveFormat.PDF);
		pdfSaveOptions.setExportGeneratorName(false);
		pdfSaveOptions.setTempFolder(tempDir);
		Path filePath = Paths.get(tempDir, fileName);
		document.save(filePath.toString(), pdfSaveOptions);
		return filePath.toFile();
	}

	/**
	 * @param company
	 * @param htmlString
	 * @param landscape
	 * @return
	 * @throws Exception
	 */
	@Override
	public byte[] htmlToPdf(Company company, String htmlString, boolean landscape) throws Exception {
		// Builds the size-and-orientation string that toMSDocument expects. The PDF is written to
		// memory, not to a file.
		com.aspose.words.Document wordDoc = toMSDocument(htmlString, landscape ? "A4 landscape" : "A4 portrait");
		PdfSaveOptions pdfSaveOptions = new PdfSaveOptions();
		pdfSaveOptions.setSaveFormat(SaveFormat.PDF);
		pdfSaveOptions.setExportGeneratorName(false);
		pdfSaveOptions.setTempFolder(companyIF.getTmpDir(company));
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		wordDoc.save(byteArrayOutputStream, pdfSaveOptions);

		return byteArrayOutputStream.toByteArray();
	}

	/**
	 * @param company
	 * @param document
	 * @param fileName
	 * @return
	 * @throws Exception
	 */
	@Override
	public File saveAsDOC(Company company, com.aspose.words.Document document, String fileName) throws Exception {
		// Same steps as saveAsPDF, with the DOC format.
		String tempDir = companyIF.getTmpDir(company);
		DocSaveOptions docSaveOptions = new DocSaveOptions();
		docSaveOptions.setSaveFormat(SaveFormat.DOC);
		docSaveOptions.setExportGeneratorName(false);
		docSaveOptions.setTempFolder(tempDir);
		Path filePath = Paths.get(tempDir, fileName);
		document.save(filePath.toString(), docSaveOptions);
		return filePath.toFile();
	}

	/**
	 * @param startTag
	 * @param endTag
	 * @param input
	 * @return
	 */
	public static String removeTag(String startTag, String endTag, String input) {

		// Removes the first startTag and everything after it up to, but not including, the first
		// endTag that follows. Example with startTag id="td_ and endTag a space: <td id="td_5"
		// class="x"> finds the tag at 4 and the space at 13, giving <td  class="x">. A startTag
		// ending at the very last character is not found. The input is returned unchanged when the
		// match starts at 0 or the end falls on the last character.
		int startIndex = 0, endIndex = input.length() - 1;
		for (int i = 0; i < (input.length() - startTag.length()); i++) {

			if ((input.substring(i, i + startTag.length())).equals(startTag)) {

				startIndex = i;
				String rearPart = input.substring(startIndex);
				int addition = rearPart.indexOf(endTag);
				endIndex = startIndex + addition;
				break;
			}
		}
		if ((startIndex == 0) || (endIndex == input.length() - 1)) {
			;
		} else {
			input = input.substring(0, startIndex) + input.substring(endIndex);
		}
		return input;
	}

	/**
	 * @param startTag
	 * @param endTag
	 * @param input
	 * @return
	 */
	public static String removeAllTag(String startTag, String endTag, String input) {
		// Repeats removeTag until startTag no longer occurs in the text.
		while (input.contains(startTag)) {
			input = removeTag(startTag, endTag, input);
		}
		return input;
	}

	/**
	 * @param startTag
	 * @param endTag
	 * @param input
	 * @return
	 */
	public static List<String> splitFirst(String startTag, String endTag, String input) {
		// Returns the text before the first startTag, if there is any, then the segment from that
		// startTag through the first endTag after its start; the rest is dropped. Example with
		// <span and >: ab<span x>cd gives ab and <span x>. Without startTag, the list holds only
		// the input.
		List<String> result = new ArrayList<>();

		if (input.contains(startTag)) {
			if (input.indexOf(startTag) != 0) {
				result.add(input.substring(0, input.indexOf(startTag)));
				input = input.substring(input.indexOf(startTag));
			}
			result.add(input.substring(0, input.indexOf(endTag) + endTag.length()));
		} else {
			result.add(input);
		}
		return result;
	}

	/**
	 * @param startTag
	 * @param endTag
	 * @param input
	 * @return
	 */
	public static List<String> splitAll(String startTag, String endTag, String input) {
		// Calls splitFirst on what remains, cutting off the consumed length each round, until a
		// round yields no startTag piece; that last round adds the remaining text whole. For
		// ab<span x>cd the rounds give ab, <span x>, then cd, and the pieces join back into the
		// input.
		List<String> result = new ArrayList<>();

		for (;;) {
			List<String> current = splitFirst(startTag, endTag, input);
			result.addAll(current);
			long startTagCount = current.stream().filter(i -> i.contains(startTag)).count();
			if (startTagCount == 0) {
				break;
			} else {
				int length = current.stream().reduce("", (accumulator, element) -> accumulator + element).length();
				input = input.substring(length);
			}
		}

		return result;
	}

	/**
	 * replace font style
	 * 
	 * @param startTag
	 * @param endTag
	 * @param input
	 * @param fontName
	 * @return html String, replaced font name
	 */
	public static String replaceFontStyle(String startTag, String endTag, String input, String fontName) {

		// A piece holding startTag gets a style attribute right after startTag when it has none,
		// or gets font-family prepended inside its style when the style lacks one. Pieces already
		// naming font-family stay as they are. With <span: <span> becomes <span
		// style="font-family: F;">, and <span style="color:red"> becomes <span
		// style="font-family: F;color:red">.
		List<String> result = splitAll(startTag, endTag, input);
		for (int i = 0; i < result.size(); i++) {
			if (result.get(i).contains(startTag)) {
				String replacement = result.get(i);
				if (!replacement.contains("style=\"")) {
					String defaultFontStyle = " style=\"font-family: " + fontName + ";\"";
					replacement = replacement.substring(0, replacement.indexOf(startTag) + startTag.length())
							+ defaultFontStyle
							+ replacement.substring(replacement.indexOf(startTag) + startTag.length());
				} else if (!replacement.contains("font-family")) {
					String additionalFontStyle = " style=\"font-family: " + fontName + ";";
					// Cuts at the first occurrence of style and skips 7 characters, the length of
					// style=".
					replacement = replacement.substring(0, replacement.indexOf("style")) + additionalFontStyle
							+ replacement.substring(replacement.indexOf("style") + 7);
				}
				result.remove(i);
				// Replaces the piece in place, so the indexes of later pieces are kept.
				result.add(i, replacement);
			}
		}
		String output = result.stream().reduce("", (accumulator, element) -> accumulator + element);

		return output;
	}

	/**
	 * @param company
	 * @param user
	 * @param issue
	 * @return Document (aspose word)
	 * @throws Exception
	 */
	public com.aspose.words.Document printIssueToMSWord(Company company, User user, Issue issue) throws Exception {
		// Delegates with an empty conditions map.
		return printIssueToMSWord(company, user, issue, new HashMap<String, String>());
	}

	/**
	 * @param company
	 * @param user
	 * @param issue
	 * @param addtionalConditions
	 * @return
	 * @throws Exception
	 */
	public com.aspose.words.Document printIssueToMSWord(Company company, User user, Issue issue,
			Map<String, String> addtionalConditions) throws Exception {
		String htmlContent = marsIF.prepareIssuePreview(company, user, issue, false, addtionalConditions);

		String moveToLeft = "body {\n" + "  margin-left: -1rem !important;\n" + "}\n\n";
		// String.replace puts the body margin rule before every .noPrint occurrence, not only the
		// first.
		htmlContent = htmlContent.replace(".noPrint", moveToLeft + ".noPrint");

		// Drops every id attribute starting with td_ up to the next space.
		htmlContent = removeAllTag("id=\"td_", " ", htmlContent);

		// paper_size_setting must be a size-and-orientation string as toMSDocument expects; a
		// missing key reaches split as null.
		Map<String, Object> issuePrintSettingContent = marsIF.getIssuePrintSetting(company.getCompanyKey(),
				issue.getIssueTypeKey());

		return toMSDocument(htmlContent, (String) issuePrintSettingContent.get("paper_size_setting"));
	}

	/**
	 * @param shape
	 * @throws Exception
	 */
	protected void adjustShapeInWordFile(com.aspose.words.Shape shape) throws Exception {
		// 取得 shape 與 image 尺寸
		double shapeWidthInPoints = shape.getWidth();
		double shapeHeightInPoints = shape.getHeight();

		double imgWidthInPoints = shape.getImageData().getImageSize().getWidthPoints();
		double imgHeightInPoints = shape.getImageData().getImageSize().getHeightPoints();

		// A zero height gives an infinite or NaN ratio, not an exception.
		double shapeWidthToHeightRatio = shapeWidthInPoints / shapeHeightInPoints;
		double imgWidthToHeightRatio = imgWidthInPoints / imgHeightInPoints;
		// 把比例鎖定關掉，這樣才能手動設定圖片寬高

		shape.setAspectRatioLocked(false);
		if (imgWidthInPoints <= shapeWidthInPoints && imgHeightInPoints <= shapeHeightInPoints) {
			// 圖片寬高皆小於表單寬高就直接塞入表單
			shape.setWidth(imgWidthInPoints);
			shape.setHeight(imgHeightInPoints);
		} else {
			// 寬高比例：表單(寬/高) >= 圖片(寬/高) 時以高度為準，反之以寬度為準
			if (shapeWidthToHeightRatio >= imgWidthToHeightRatio) {
				// 調整圖片適合表格的高度、以防圖片超出表格
				double adjustRatio = imgHeightInPoints / shapeHeightInPoints;
				shape.setWidth(imgWidthInPoints / adjustRatio);
				shape.setHeight(shapeHeightInPoints);
			} else {
				// 調整圖片適合表格的寬度、以防圖片超出表格
				double adjustRatio = imgWidthInPoints / shapeWidthInPoints;
				shape.setWidth(shapeWidthInPoints);
				shape.setHeight(imgHeightInPoints / adjustRatio);
			}
		}
	}
}
