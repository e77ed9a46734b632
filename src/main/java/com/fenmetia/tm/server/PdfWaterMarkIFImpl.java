/*
 * Stamps a grey, half-transparent diagonal watermark of the viewing user and/or today's date onto
 * a stored PDF. The result comes back either as a temp PDF file or as Base64 PNG page images drawn
 * by an external ImageMagick convert binary. Flags on the doc's folder decide whether the doc is
 * confidential or downloadable and which watermark lines appear. The folder key is the doc's
 * parent key, or the parent doc's parent key when the doc is a subdoc. addWaterMarkForPDFDoc is
 * the first step of both outputs, and image conversion is skipped with a warning when the
 * configured binary is missing.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Folder;
import com.fenmetia.tm.data.User;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PdfWaterMarkIFImpl implements PdfWaterMarkIF {

	private static final Logger logger = LoggerFactory.getLogger(PdfWaterMarkIFImpl.class);
	@Autowired
	private CompanyIF companyIF;
	@Autowired
	private FolderIF folderIF;
	@Autowired
	private DocIF docIF;
	@Autowired
	private Application app;

	@Override
	public boolean isFeatureEnabled() {
		// A null or malformed configured path throws inside the try and counts as disabled rather
		// than propagating.
		String convertBinary = app.getImagemagickConvertPath();
		try {
			return Files.exists(Paths.get(convertBinary));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * A subdoc's parent key names another doc, so that doc is loaded and its parent key is used as
	 * the folder key. If that lookup fails, the doc's own parent key is kept. If the folder can't
	 * be loaded, the result is empty, which every flag method below turns into false.
	 */
	protected Optional<Folder> getCurrentFolder(Doc doc) {
		int parentObjKey = doc.getParentObjKey();
		try {
			if (doc.isSubdoc()) {
				Doc latest = docIF.getDoc(doc.getCompanyKey(), doc.getParentObjKey());
				parentObjKey = latest.getParentObjKey();
			}
		} catch (Exception e) {
		}
		try {
			return Optional.of(folderIF.getFolder(doc.getCompanyKey(), doc.getCreatedBy(), parentObjKey));
		} catch (Exception e) {
			return Optional.empty();
		}
	}

	@Override
	public boolean isCurrentFolderPDFConfidential(Doc doc) {
		Optional<Folder> result = getCurrentFolder(doc);
		return result.map(i -> i.isPDFConfidential()).orElse(false);
	}

	@Override
	public boolean isCurrentFolderPDFDownloadable(Doc doc) {
		return getCurrentFolder(doc).map(i -> i.isPDFDownloadable()).orElse(false);
	}

	/**
	 * Not an interface override; addWaterMarkForPDFDoc uses this and the next method to choose
	 * which watermark lines to draw.
	 */
	public boolean isCurrentFolderPDFContainsUser(Doc doc) {
		return getCurrentFolder(doc).map(i -> i.isPDFWatermarkContainsUser()).orElse(false);
	}

	public boolean isCurrentFolderPDFContainsTime(Doc doc) {
		return getCurrentFolder(doc).map(i -> i.isPDFWatermarkContainsTime()).orElse(false);
	}

	@Override
	public boolean isDocPDFConfidential(Doc doc) {
		// A doc whose parent is the root itself is never confidential; otherwise only a PDF
		// extension, in any letter case, defers to the folder flag.
		if (doc.getParentObjKey() != doc.getRootObjKey()) {
			String extension = doc.getFileExtension();
			if (!"PDF".equalsIgnoreCase(extension)) {
				return false;
			}
			return isCurrentFolderPDFConfidential(doc);
		} else {
			return false;
		}
	}

	@Override
	public boolean isDocPDFDownloadable(Doc doc) {
		// Same root and extension rule as isDocPDFConfidential, applied to the downloadable flag.
		if (doc.getParentObjKey() != doc.getRootObjKey()) {
			if ("PDF".equalsIgnoreCase(doc.getFileExtension())) {
				return isCurrentFolderPDFDownloadable(doc);
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public ByteArrayOutputStream addWaterMarkForPDFDoc(Company company, User user, Doc doc)
			throws IOException, DocumentException {
		String filePath = companyIF.makeDocFilePath(company, doc.getRootObjKey(), doc.getDocObjKey());
		// The whole stored file is read into memory before stamping.
		byte[] pdfBytes = Files.readAllBytes(Paths.get(filePath));
		PdfReader reader = new PdfReader(pdfBytes);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		PdfStamper stamper = new PdfStamper(reader, outputStream);
		// One past the page count, so the loop from 1 with i < total visits the 1-based pages 1
		// through N.
		int total = reader.getNumberOfPages() + 1;
		Font font = FontFactory.getFont("TW-Kai-98_1", "Identity-H", true, 60, 0, BaseColor.BLACK);
		// A null base font means iText has no font under this alias yet. The TTF under the content
		// root's common/font folder is then registered under the alias and looked up again, so
		// later calls find it directly.
		if (font.getBaseFont() == null) {
			Path fontPath = Paths.get(app.getContentRootDir(), "common", "font", "TW-Kai-98_1.ttf");
			logger.info("register font for itext: {}", fontPath);
			FontFactory.register(fontPath.toString(), "TW-Kai-98_1");
			font = FontFactory.getFont("TW-Kai-98_1", "Identity-H", true, 60, 0, BaseColor.BLACK);
		}
		String userText = String.format("%s (%s)", user.getUserName(), user.getUserID());
		String dateText = CtuDate.today();
		boolean hasUser = isCurrentFolderPDFContainsUser(doc);
		boolean hasTime = isCurrentFolderPDFContainsTime(doc);

		// Grey RGB 192 with alpha 128, about half opacity.
		BaseColor color = new BaseColor(192, 192, 192, 128);
		logger.info("adding watermark to pdf: {}...", doc.getDocSummary());
		for (int i = 1; i < total; i++) {
			PdfContentByte content = stamper.getOverContent(i);
			// The rotated page size is used so the centre matches the page as displayed.
			Rectangle pageSize = stamper.getReader().getPageSizeWithRotation(i);
			// For example, a 595 x 842 page gives a pivot of (297.5, 421).
			float pivotX = pageSize.getWidth() / 2;
			float pivotY = pageSize.getHeight() / 2;
			content.beginText();
			content.setFontAndSize(font.getBaseFont(), font.getSize());
			content.setColorFill(color);
			content.setColorStroke(color);
			content.setTextRenderingMode(PdfContentByte.TEXT_RENDER_MODE_FILL);
			if (hasUser) {
				// Drawn centred on the pivot and rotated 45 degrees; the date below is anchored 80
				// units lower. With both flags off, an empty text block is still written on every
				// page.
				content.showTextAligned(Element.ALIGN_CENTER, userText, pivotX, pivotY, 45);
			}
			if (hasTime) {
				content.showTextAligned(Element.ALIGN_CENTER, dateText, pivotX, pivotY - 80, 45);
			}
			content.endText();
		}
		// Closing the stamper writes the finished PDF into outputStream; the stream is incomplete
		// until this runs.
		stamper.close();
		return outputStream;
	}

	/**
	 * The command is the convert path, then the configured extra arguments split on single spaces,
	 * then the input and output paths.
	 */
	protected void runConversion(Path inputPath, Path outputPath) throws InterruptedException, IOException {
		if (!isFeatureEnabled()) {
			logger.warn("pdf convert to image feature not enabled");
			return;
		}
		List<String> command = new ArrayList<>();
		command.add(app.getImagemagickConvertPath());
		if (!StringUtils.isBlank(app.getImagemagickConvertArgs())) {
			command.addAll(Arrays.asList(app.getImagemagickConvertArgs().split(" ")));
		}
		command.add(inputPath.toString());
		command.add(outputPath.toString());
		logger.info(String.join(" ", command));
		ProcessBuilder processBuilder = new ProcessBuilder(command);
		// Child output is merged and discarded so the process never waits on a full pipe while
		// waitFor blocks.
		processBuilder.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD);
		Process process = processBuilder.start();
		int exitCode = process.waitFor();
		// A non-zero exit is only logged; the caller goes on with whatever image files exist.
		if (exitCode != 0) {
			logger.error("convert exited with status {}", exitCode);
		}
	}

	@Override
	public List<String> addWaterMarkAndConvertToImages(Company company, User user, Doc doc)
			throws IOException, DocumentException, InterruptedException {
		ByteArrayOutputStream waterMark = addWaterMarkForPDFDoc(company, user, doc);
		PDDocument document = Loader.loadPDF(waterMark.toByteArray());
		// One random UUID names both the temp PDF and the image directory, so concurrent calls
		// don't share files.
		String id = UUID.randomUUID().toString();
		Path tempPDF = Paths.get(System.getProperty("java.io.tmpdir"), id + ".pdf");
		try {
			document.save(tempPDF.toFile());
		} finally {
			document.close();
		}
		Path outputDir = Paths.get(System.getProperty("java.io.tmpdir"), id);
		Files.createDirectories(outputDir);
		// ImageMagick writes a single page as output.png and several pages as output-0.png,
		// output-1.png and so on; getSeq relies on that dash-number-dot shape.
		Path outputPNG = Paths.get(outputDir.toString(), "output.png");
		runConversion(tempPDF, outputPNG);
		File[] images = outputDir.toFile().listFiles();
		// listFiles returns null if the directory can't be listed; an empty list is returned, and
		// the temp PDF is not removed on this path.
		if (images == null) {
			return new ArrayList<>();
		}
		// A numeric sort keeps page 10 after page 9 instead of after page 1.
		Arrays.sort(images, new Comparator<File>() {
			// For "output-12.png" the dash is at 6 and the dot at 9, so "12" parses to 12. For
			// "output.png" the dash index is -1, so substring(0, 6) is "output", which fails to
			// parse and gives 0.
			private int getSeq(String name) {
				int dashIndex = name.indexOf('-');
				int dotIndex = name.indexOf('.');
				try {
					return Integer.parseInt(name.substring(dashIndex + 1, dotIndex));
				} catch (Exception e) {
					return 0;
				}
			}

			@Override
			public int compare(File f1, File f2) {
				String p1 = f1.getName();
				String p2 = f2.getName();
				
				return Integer.compare(getSeq(p1), getSeq(p2));
			}
		});
		List<String> data = new ArrayList<>();

		for (File img : images) {
			// Only .png files are encoded, but every file in the directory is deleted.
			if (img.getPath().endsWith(".png")) {
				byte[] imgContent = Files.readAllBytes(img.toPath());
				data.add(Base64.getEncoder().encodeToString(imgContent));
			}
			if (img.delete()) {
				logger.info("delete {}", img.getPath());
			}
		}
		// Deleting the directory only succeeds once it is empty; deleteIfExists throws if any file
		// failed to delete above.
		Files.deleteIfExists(outputDir);
		Files.deleteIfExists(tempPDF);
		return data;
	}

	@Override
	public File addWaterMarkToPDF(Company company, User user, Doc doc) throws DocumentException, IOException {
		ByteArrayOutputStream waterMark = addWaterMarkForPDFDoc(company, user, doc);
		PDDocument document = Loader.loadPDF(waterMark.toByteArray());
		String id = UUID.randomUUID().toString();
		Path tempPDF = Paths.get(System.getProperty("java.io.tmpdir"), id + ".pdf");
		try {
			document.save(tempPDF.toFile());
		} finally {
			document.close();
		}
		// The file stays in the temp directory and is not deleted here, so the caller owns its
		// removal.
		return tempPDF.toFile();
	}

}
