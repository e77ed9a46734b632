/*
 * Rebuilds one company's Lucene full-text index from the command line and provides the helpers the
 * rebuilders share. main builds a Spring context for the configured database and opens one static
 * IndexWriter in a directory named after the company id. It then creates ten rebuilders, waits
 * until each reports its job count, and joins their threads while ProgressThread prints a console
 * percentage. Documents are added through the synchronized createLuceneSearchIndex, and the
 * progress counters are class-level state read by ProgressThread. Further helpers turn task and
 * topic UDA values, and plain-text, Office or PDF files, into strings for indexing.
 */
package com.fenmetia.tm.server.fulltextsearch;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.SearchUtil;
import com.fenmetia.tm.app.AppConfig;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TopicBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Paths;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.builder.fluent.Configurations;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.cjk.CJKAnalyzer;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.extractor.ExtractorFactory;
import org.apache.poi.extractor.POITextExtractor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class IndexRebuilder {

	private static final Logger logger = LoggerFactory.getLogger(IndexRebuilder.class.getPackage().getName());

	/**
	 * These counters are shared across threads and are accessed through the synchronized accessors
	 * below, which lock on the class.
	 */
	private static int totalEntries = 0;
	private static int finishedEntries = 0;
	/**
	 * One writer for the whole run; it stays null if opening fails.
	 */
	private static IndexWriter indexWriter = null;

	public static synchronized int getTotalEntries() {
		return totalEntries;
	}

	public static synchronized int getFinishedEntries() {
		// Capped at the total so the percentage never passes 100; for example, 52 finished of 50
		// reads as 50.
		return Math.min(finishedEntries, totalEntries);
	}

	public static synchronized void setTotalEntries(int entries) {
		totalEntries = entries;
	}


	public static synchronized void increaseFinishedEntries() {
		finishedEntries++;
	}

	public static void initIndexWriter(String compId) {
		Analyzer analyzer = new CJKAnalyzer();

		try {
			String indexPath = initSearchDB(compId);
			Directory indexDir = FSDirectory.open(Paths.get(indexPath));
			logger.warn("indexDir {}", indexDir);
			// OpenMode.CREATE discards any existing index in the directory, so every run starts
			// empty; on failure the error is logged and indexWriter stays null, which main checks.
			indexWriter = new IndexWriter(indexDir, new IndexWriterConfig(analyzer).setOpenMode(IndexWriterConfig.OpenMode.CREATE));
		} catch (Exception e) {
			logger.warn("init index writer fails ! ", e);
		}

	}
	/**
	 * Init search db.
	 */
	private static String initSearchDB(String compId) {
		// The company id is used as a relative directory path; mkdir creates only that one level,
		// and compId is returned either way.
		File dir = new File(compId);
		if(dir.exists()) {
			return compId;
		}
		dir.mkdir();
		return compId;
	}

	/**
	 * Adds a search document for one item of company data to the index.
	 */
	public synchronized static void createLuceneSearchIndex(String companyId, int rootObjKey, int topicObjKey, int parentObjKey, int parentObjType, int taskObjKey, int udaSet, int objKey, int searchType, String summary, String description,boolean descIsHTML, String udas, int createdBy,int createdAt,int lastModifiedAt,String knowledgeTypes,String isArchived) {

		// Opens the writer lazily; as a static synchronized method, concurrent callers are
		// serialised on the class lock, which also guards the counters.
		if(indexWriter == null) {
			initIndexWriter(companyId);
		}
		try {
			StringBuilder body = new StringBuilder();
			// For searchType 26 the body is udas alone; otherwise description "Plan", summary
			// "Kickoff" and udas "a b" give "Plan Kickoff a b".
			if(searchType == 26) {
				body.append(udas);
			} else {
				if (descIsHTML) {
					body.append(SearchUtil.removeHTMLTags(description));
				} else {
					body.append(description);
				}
				body.append(' ').append(summary);
				body.append(' ').append(udas);
			}

			// The document id joins searchType and objKey, giving for example "9-17" for news item
			// 17.
			CtuSearchDocument doc = new CtuSearchDocument(searchType + "-" + objKey, objKey, rootObjKey,
					parentObjKey, parentObjType, udaSet,
					searchType, summary, description, createdBy, new CtuDate(createdAt), new CtuDate(lastModifiedAt),
					knowledgeTypes,isArchived, body.toString());
			indexWriter.addDocument(doc.toLuceneDocument());

		} catch (Exception e) {
			// Any failure, including a writer that never opened, is logged and that item is
			// skipped.
			logger.warn("create lucene index failed ! ", e);
		}

	}

	public static int computeCompanyKey(String companyId) {
		// Only ids of the form "cmp" followed by digits yield a key; for example, "cmp42" gives
		// 42, and anything else gives -1.
		if(companyId.matches("cmp[0-9]*")) {
			return Integer.parseInt(companyId.replaceAll("cmp", ""));
		}

		return -1;
	}

	public static String computeUda(TaskBase task) {
		StringBuilder udas = new StringBuilder();
		StringBuilder sdas = new StringBuilder();
		// Each value is preceded by a space; task UDA indices 0–19 and 60–79 come first, then SDA
		// indices 0–19 after one extra space.
		for(int i=0; i<=19; i++) {
			udas.append(' ').append(task.getUdaValue(i));
		}
		for(int i=60; i<=79; i++) {
			udas.append(' ').append(task.getUdaValue(i));
		}
		for(int i=0; i<=19; i++ ) {
			sdas.append(' ').append(task.getSdaValue(i));
		}

		return udas + " " + sdas;
	}

	public static String computeUda(TopicBase topic) {
		StringBuilder udas = new StringBuilder();
		for(int i=20; i<=39; i++) {
			udas.append(' ').append(topic.getUdaValue(i));
		}
		for(int i=80; i<=99; i++) {
			udas.append(' ').append(topic.getUdaValue(i));
		}
		return udas.toString();
	}

	public static String getFileContent(String fileType, String filepath, String characterEncoding) {
		String content = "";
		// Types are checked in order: plain text by substring, then each Office pattern as a full
		// regex match, then PDF; an unmatched type returns "".
		if(fileType.contains("text/plain")) {
			content = txt2Text(filepath, characterEncoding);
			return content;
		}

		for(int i = 0; i < AppConstants.MS_OFFICE_MIME_TYPES.length; i++) {
			if(fileType.matches(AppConstants.MS_OFFICE_MIME_TYPES[i])) {
				content = msoffice2Text(filepath);
				return content;
			}
		}

		if(fileType.contains("application/pdf")) {
			content = pdf2Text(filepath);
			return content;
		}

		return content;
	}

	private static String msoffice2Text(String filePath) {
		String result = "";
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filePath);
			POITextExtractor extractor = ExtractorFactory.createExtractor(fis);

			result = extractor.getText();

		} catch (Exception e) {
			logger.warn("read an office file fails ! ", e);
		} finally {
			if(fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					logger.warn("close an office file fails ! ", e);
				}
			}
		}
		return result;
	}

	private static String pdf2Text(String filePath) {
		String result = "";
		try(PDDocument pdfDoc = Loader.loadPDF(new File(filePath))) {
			PDFTextStripper stripper = new PDFTextStripper();
			result = stripper.getText(pdfDoc);
		} catch (Exception e) {
			logger.warn("failed to read pdf file: {}", filePath, e);
		}
		return result;
	}

	private static String txt2Text(String filepath, String characterEncoding) {
		String result = "";
		StringBuilder sb = new StringBuilder();
		BufferedReader br = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filepath);
			InputStreamReader isr;

			// A null or empty encoding falls back to the platform default charset.
			if(characterEncoding != null && !characterEncoding.isEmpty()) {
				isr = new InputStreamReader(fis, characterEncoding);
			} else {
				isr = new InputStreamReader(fis);
			}

			br = new BufferedReader(isr);
			String lineData;
			while((lineData = br.readLine()) != null) {
				// Lines are joined with a line break, so words on adjacent lines stay separate.
				sb.append(lineData).append('\n');
			}

			result = sb.toString();
		} catch (Exception e) {
			logger.warn("read a text file fails ! ", e);
		} finally {
			if(br != null) {
				// Closing the BufferedReader also closes the wrapped stream, so the stream is
				// closed directly only when the reader was never created.
				try {
					br.close();
				} catch (Exception e) {
					logger.warn("close a text file fails ! ", e);
				}
			} else if(fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					logger.warn("close a text file fails ! ", e);
				}
			}
		}

		return result;
	}
	/**
	 * Console progress display whose constructor starts its own thread, which then polls the
	 * shared counters.
	 */
	static class ProgressThread implements Runnable {
		private RebuilderBase[] rebuilders;
		private Thread t;
		private int finishedInPreviousLoop = -1;
		private boolean isStalled = false;
		private int stopCounter = 0;
		/**
		 * Consecutive stalled passes of about 100 ms each, roughly ten seconds in all, after which
		 * the display stops even if work remains.
		 */
		private static final int STOP_TOLERANCE = 100;

		ProgressThread(RebuilderBase[] builders) {
			rebuilders = builders;
			init();
		}

		private void init() {
			t = new Thread(this);
			t.start();
		}

		@Override
		public void run() {
			// stopCounter grows only after a pass in which the finished count did not change; for
			// example, if the count stays at 30, it reaches 100 and the loop ends.
			while(getTotalEntries() >= getFinishedEntries() && stopCounter < STOP_TOLERANCE) {
				finishedInPreviousLoop = getFinishedEntries();
				int x = countFinishedRatio(getFinishedEntries(), getTotalEntries());
				// 已經stall住了, 顯示一段時間後自動結束
				if(isStalled) {
					stopCounter++;
				} else {
					stopCounter = 0;
				}

				String data = computeProgress(x);
				try {
					System.out.write(data.getBytes());
					System.out.flush();
					Thread.sleep(100L);
				} catch (Exception e) {
					logger.warn("show progress fails ! ", e);
				}

				// Compared after the sleep, so a stall means a whole pass with no newly finished
				// entries.
				isStalled = (getFinishedEntries() == finishedInPreviousLoop);

				if(getTotalEntries() <= getFinishedEntries()) {
					break;
				}
			}
		}


		private String computeProgress(int x) {
			String anim = "|/-\\";

			// "\r" returns to the line start so each write overwrites the last; the spinner uses x
			// mod 4, so x = 42 prints "- 42% (21/50)".
			return "\r" + anim.charAt(x % anim.length()) + " " + x + "% (" + getFinishedEntries() + "/" + getTotalEntries() + ")";
		}

		private int countFinishedRatio(int numerator, int denominator) {
			if(denominator == 0) {
				return 0;
			}
			// Integer division rounds down, so 21 of 50 gives 42; a zero total gives 0 instead of
			// dividing by zero.
			return (numerator * 100) / denominator;
		}
	}


	private static boolean checkJobsSettings(boolean[] jobsSettings) {
		// Returns true only when the array is non-null and every flag is set; an empty array also
		// returns true.
		if(jobsSettings == null) {
			return false;
		}

		for(boolean js : jobsSettings) {
			if(!js) {
				return false;
			}
		}

		return true;
	}

	public static void main(String[] args) throws Exception {

		final String[] SPRING_PROFILES = new String[] {"pgsql", "mssql", "oracle"};

		AnnotationConfigApplicationContext ctx = null;
		try {
			Configuration config = new Configurations().properties("tm.properties");
			// BackEndDB indexes SPRING_PROFILES: 0, the default, selects "pgsql", 1 selects
			// "mssql" and 2 selects "oracle".
			int dbType = config.getInt("BackEndDB", 0);
			ctx = new AnnotationConfigApplicationContext();
			ctx.getEnvironment().setActiveProfiles(SPRING_PROFILES[dbType]);
			ctx.register(AppConfig.class);
			ctx.refresh();
		} catch (Exception e) {
			System.out.println("Unable to initialize the spring context" + e);
			System.exit(-1);
			return;
		}

		String companyId = args[0];
		initIndexWriter(companyId);
		if(indexWriter == null) {
			System.out.println("init index writer fails");
			System.exit(-1);
			return;
		}
		int totalJobs = 0;

		boolean[] jobsSettings = new boolean[]{false, false, false, false, false, false, false, false, false, false}; 
		RebuilderBase rebuilders[] = new RebuilderBase[jobsSettings.length];
		try {
			rebuilders[0] = new EpmIndexRebuilder(companyId);
			rebuilders[1] = new TaskIndexRebuilder(companyId);
			rebuilders[2] = new DocIndexRebuilder(companyId);
			rebuilders[3] = new EkmIndexRebuilder(companyId);
			rebuilders[4] = new EimIndexRebuilder(companyId);
			rebuilders[5] = new AttachmentIndexRebuilder(companyId);
			rebuilders[6] = new ObsIndexRebuilder(companyId);
			rebuilders[7] = new MasterDataIndexRebuilder(companyId);
			rebuilders[8] = new WorksheetIndexRebuilder(companyId);
			rebuilders[9] = new WorkItemIndexRebuilder(companyId);
		} catch (Exception e) {
			System.out.println("init process fails" + e);
			System.exit(-1);
			shutdownIndexWriter();
		}

		// wait all rebuilder lock the jobs
		while(!checkJobsSettings(jobsSettings)) {
			totalJobs = 0;
			for(int i = 0; i < jobsSettings.length; i++) {
				jobsSettings[i] = rebuilders[i].isJobsSet();
				totalJobs += rebuilders[i].getJobs();
			}
		}

		// Set before ProgressThread starts, so its first ratio already uses the real denominator.
		setTotalEntries(totalJobs);
		ProgressThread progress = new ProgressThread(rebuilders);
		try {
			for(RebuilderBase rebuilder : rebuilders) {
				rebuilder.getThread().join();
			}
			progress.t.join();
			logger.info("writer commits and been closed");
			indexWriter.commit();
			indexWriter.close();
			System.out.print("\n");
			// System.exit does not return, so the finally block runs only when a join is
			// interrupted.
			System.exit(0);
		} catch (InterruptedException e) {
			 logger.warn("interrupt threads cause exception: ", e);
		} finally {
			shutdownIndexWriter();
		}
	}

	/**
	 * Commits pending documents and then closes the writer; an IOException is logged.
	 */
	private static void shutdownIndexWriter() {
		try {
			indexWriter.commit();
			indexWriter.close();
		} catch (IOException e) {
			logger.warn("shutdown index writer fails ! ", e);
		}
	}
}
