/*
 * Converts every project photo of each company in each domain into a document. For each photo it
 * inserts a document row through photoToDoc, moves the stored file from the project's photo
 * directory to its document directory, extracts the file's text and creates a search index entry
 * for the new document. main must refresh the Spring context before creating MigrationHelper with
 * new, because the helper gets its services through @Configurable injection. run walks domains and
 * companies, and migrate handles one company at a time.
 */
package com.fenmetia.tm.server.migration;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.app.AppConfig;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.aspect.BaseClass;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.Photo;
import com.fenmetia.tm.data.dao.DocDaoIF;
import com.fenmetia.tm.data.dao.ReindexDaoIF;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.DomainIF;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.SearchIF;

import jakarta.activation.MimetypesFileTypeMap;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.builder.fluent.Configurations;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class MigrateProjectPhotoToDoc {


	@Configurable(preConstruction = true, autowire = Autowire.BY_TYPE)
	private static class MigrationHelper implements Runnable {

		@Autowired
		private DomainIF domainIF;
		@Autowired
		private CompanyIF companyIF;
		@Autowired
		protected ReindexDaoIF reindexDao;
		@Autowired
		private DocIF docIF;
		@Autowired
		private DocDaoIF docDaoIF;
		@Autowired
		private ObjIF objIF;
		@Autowired
		private SearchIF searchIF;

		private boolean ignoreFileContent;

		public MigrationHelper() {
			ignoreFileContent = false;
		}

		protected final List<Integer> loadProjKeys(Company company) {
			List<Integer> projKeys = new LinkedList<>();
			projKeys = reindexDao.getAllProjectKeys(company.getCompanyId());
			return projKeys;
		}

		/**
		 * Files are stored with their object key as file name, and the same name is kept in the
		 * doc directory. A failed move is only logged, and the document row inserted before it is
		 * kept.
		 */
		protected void moveFile(Company company, int projObjKey, int photoObjKey) {
			String photoPath = companyIF.getProjectPhotoDir(company, projObjKey);
			String docPath = companyIF.getProjectDocDir(company, projObjKey);
			try {
				Files.move(Path.of(photoPath, photoObjKey + ""), Path.of(docPath, photoObjKey + ""));
			} catch (IOException e) {
				logger.error("fail to move file: {} in proj: {}", photoObjKey, projObjKey);
			}
		}

		/**
		 * Exceptions are not caught here, so the first failure ends the rest of this company and
		 * is logged by run.
		 */
		public void migrate(Company company) {
			List<Integer> projKeys = loadProjKeys(company);
			List<Photo> photos = new LinkedList<>();

			for (int projObjKey : projKeys) {
				photos.clear();

				StringBuilder extraWhere = new StringBuilder();
				// Limits the photo query to photos whose root is this project.
				extraWhere.append(" AND p.root_obj_key = " + projObjKey);

				photos = docIF.findPhotos(company.getCompanyKey(), projObjKey, extraWhere.toString());
				for (Photo photo : photos) {
					logger.info("proj " + projObjKey + " has photo " + photo.getPhotoName());

					// The MIME type is first guessed from the file name, then replaced by a fixed
					// type when the stored file type code is an office format, PDF or BMP; for
					// example, file type PDF always yields application/pdf. A null file type
					// throws here and ends this company's run.
					MimetypesFileTypeMap fileTypeMap = new MimetypesFileTypeMap();
					String mimeType = fileTypeMap.getContentType(photo.getFileName());
					String type = photo.getFileType();
					if (type.equals("DOC"))
						mimeType = "application/msword";
					else if (type.equals("DOCX"))
						mimeType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
					else if (type.equals("PPT"))
						mimeType = "application/vnd.ms-powerpoint";
					else if (type.equals("PPTX"))
						mimeType = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
					else if (type.equals("XLS"))
						mimeType = "application/vnd.ms-excel";
					else if (type.equals("XLSX"))
						mimeType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
					else if (type.equals("PDF"))
						mimeType = "application/pdf";
					else if (type.equals("BMP")) {
						mimeType = "image/bmp";
					}

					// Packs a flag, the MIME type, the file name and the BIG5 charset separated by
					// semicolons, e.g. N;application/pdf;plan.pdf;BIG5.
					String appShortData = "N;" + mimeType + ";" + photo.getFileName() + ";BIG5";
					// The photo's object key is passed as the first argument, and getDoc below
					// loads the new document by that same key.
					docDaoIF.photoToDoc(photo.getPhotoObjKey(), photo.getCompanyKey(), photo.getRootObjKey(),
							photo.getParentObjKey(), photo.getFolderObjKey(), "", 0, 0, photo.getPhotoType(),
							photo.getSeqNo(), photo.getCreatedBy(), photo.getPhotoSize(),
							photo.isPhotoDeleted() ? "Y" : "N", photo.getPhotoName(), photo.getFileName(),
							appShortData, "", "N", 0, "", "*", "*", "*", "*", "Y", -1, "", "", "N", 0, "", "", "", "", "", "", "", "",
							"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
							"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
							"", "", "", "", "", "", "", 0, 0, photo.getPhotoNote(), "N",
							photo.getPhotoDate(), photo.getPhotoLocation(), photo.getLastModifiedAt());

					// The file is moved after the row is inserted and before its text is read,
					// because getFileContent reads from the document directory.
					moveFile(company, projObjKey, photo.getPhotoObjKey());
					Doc doc = docIF.getDoc(company, photo.getPhotoObjKey());
					Path filePath = Path.of(companyIF.getProjectDocDir(company, projObjKey), doc.getDocObjKey() + "");
					File file = filePath.toFile();
					String fileContent = docIF.getFileContent(mimeType, file, "BIG5");
					// Both index fields are set on the loaded doc before indexing: the long data
					// becomes the description and the extracted text becomes the attribute data.
					doc.setLuceneDesc(doc.getAppLongData());
					doc.setLuceneAttributeData(fileContent);
					// Today's date in YYYYMMDD form is passed as both date arguments of the index
					// entry.
					CtuDate _cDate = new CtuDate();
					_cDate.setToToday();
					searchIF.createSearchIndex(company, AppUtil.convertDocTypeToSearchType(doc.getDocType()),
							doc, _cDate.getYYYYMMDD(), _cDate.getYYYYMMDD());
				}
			}
		}

		@Override
		public void run() {
			// A failing domain start is only logged; the loop then uses whatever getDomains
			// returns.
			try {
				domainIF.start();
			} catch (Exception e) {
				logger.error("fail to setup domain", e);
			}

			for (Domain domain : domainIF.getDomains()) {
				String domainId = domain.getDomainID();
				List<String> companyIds = companyIF.loadCompanyIDsByDomainID(domainId);
				for (String companyId : companyIds) {
					Company company = companyIF.findCompany(domainId, companyId);
					// Each company is wrapped on its own, so a failure is logged and the next
					// company still runs.
					try {
						migrate(company);
					} catch (Exception e) {
						logger.error("fail to migrate", e);
					}
				}
			}
		}
	}
	
	private static final Logger logger = LoggerFactory.getLogger(MigrateProjectPhotoToDoc.class);

	public static void main(String[] args) {
		BaseClass.PRODUCTION_MODE = true;
		final String[] SPRING_PROFILES = new String[] {"pgsql", "mssql", "oracle"};

		try {
			Configuration config = new Configurations().properties("tm.properties");
			int dbType = config.getInt("BackEndDB", 0);
			// The context is not closed, so it stays open while the helper below runs.
			@SuppressWarnings("resource")
			AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext();
			ctx.getEnvironment().setActiveProfiles(new String[]{SPRING_PROFILES[dbType]});
			ctx.register(AppConfig.class);
			ctx.refresh();
		} catch (Exception e) {
			logger.error("Unable to initialize the spring context", e);
			System.exit(-1);
			return;
		}
		
		// Created with new only after refresh; its fields come from @Configurable injection, not
		// from getBean.
		MigrationHelper helper = new MigrationHelper();
		helper.run();
		// Exits with 0 once run returns, even when some companies failed and were only logged.
		System.exit(0);
	}
	
}
