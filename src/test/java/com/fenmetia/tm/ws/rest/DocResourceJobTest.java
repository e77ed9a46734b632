/*
 * Calls the document, folder, attachment, photo and watermark REST resources with Basic
 * authentication against one shared company. site builds that company once, with a project named
 * Bridge and a folder named Drawings, and keeps them in static fields. Every test calls site
 * first, and the project key is read back from the folder's document record. Each test then calls
 * a resource and checks either its JSON answer or the stored record through the service beans.
 */
package com.fenmetia.tm.ws.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Folder;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.AttachmentIF;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.FolderIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.UserIF;

import java.util.Map;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.file.StreamDataBodyPart;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** Document, folder, attachment and watermark resources as the clients call them, with Basic authentication. */
class DocResourceJobTest {

	/**
	 * These are static and filled only on the first call to site, so data made by one test stays
	 * visible to the others.
	 */
	private static Company company;
	private static User admin;
	private static int folder;

	/**
	 * The method is synchronized and guarded by the null check so that tests running at the same
	 * time create the company only once.
	 */
	private static synchronized void site() throws Exception {
		if (company == null) {
			company = TestWeb.newCompany("docr_rest");
			admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
			FormSetting proj = new FormSetting();
			proj.put("proj_name", "Bridge");
			int project = TestContext.bean(ProjectIF.class).createProject(admin, company, proj);
			FormSetting fs = new FormSetting();
			fs.put("name", "Drawings");
			// The project key is passed as both project and parent, so the folder sits at the top
			// of the project.
			folder = TestContext.bean(DocIF.class).createProjFolder(admin, company, project, project, fs, null);
		}
		// This runs outside the guard, so the licence terms are handed on every call, not only the
		// first.
		TestContext.handLicenceTerms(company);
	}

	/** GET /docs/{company}/{doc}: the folder the test made, with its name. */
	@Test
	void clientReadsDocument() throws Exception {
		site();
		// The folder is fetched as a document, and its docSummary holds the folder name.
		Response r = RestTestClient.basic("/docs/" + company.getCompanyKey() + "/" + folder, admin).get();
		assertEquals(200, r.getStatus());
		assertEquals("Drawings", new JSONObject(r.readEntity(String.class)).getString("docSummary"));
	}

	/** GET /v9/folder/{company}/{user}/{project}: the project's folders. */
	@Test
	void clientListsProjectFolders() throws Exception {
		site();
		Doc doc = TestContext.bean(DocIF.class).getDoc(company, folder);
		Response r = RestTestClient.basic("/v9/folder/" + company.getCompanyKey() + "/" + admin.getUserKey() + "/"
				+ doc.getProjObjKey(), admin).get();
		String body = r.readEntity(String.class);
		// Only the status is asserted; the body is attached as the failure message.
		assertEquals(200, r.getStatus(), body);
	}

	/** POST /v9/folder of a confidential folder with blank watermark flags: both flags are saved as Y. */
	@Test
	void clientSavesConfidentialFolderWatermarkFlags() throws Exception {
		site();
		int project = TestContext.bean(DocIF.class).getDoc(company, folder).getProjObjKey();
		Folder made = new Folder();
		made.setCompanyKey(company.getCompanyKey());
		made.setCreatedBy(admin.getUserKey());
		made.setProjObjKey(project);
		made.setParentObjKey(project);
		made.setFolderType("Doc");
		made.setFolderName("Secret");
		made.setAccessList("*");
		FolderIF folderIF = TestContext.bean(FolderIF.class);
		int key = folderIF.createFolder(company.getCompanyKey(), admin.getUserKey(), made).getFolderObjKey();
		// pdfconfidential is true while both watermark flags are blank; the saved folder must end
		// up with both flags Y.
		JSONObject posted = new JSONObject().put("folderObjKey", key).put("companyKey", company.getCompanyKey()).put("projObjKey", project)
				.put("parentObjKey", project).put("folderType", "Doc").put("folderName", "Secret").put("accessList", "*")
				.put("pdfconfidential", true).put("pdfwatermarkUserFlag", "").put("pdfwatermarkTimeFlag", "");
		// The body is a JSON array holding the one folder.
		Response r = RestTestClient.basic("/v9/folder/" + company.getCompanyKey() + "/" + admin.getUserKey(), admin)
				.post(Entity.json("[" + posted + "]"));
		assertEquals(200, r.getStatus(), r.readEntity(String.class));
		Folder saved = folderIF.getFolder(company.getCompanyKey(), admin.getUserKey(), key);
		assertEquals("Y", saved.getPDFWatermarkUserFlag());
		assertEquals("Y", saved.getPDFWatermarkTimeFlag());
	}

	/** GET /companies/{company}/di/search of the task set (uda_set 0): its default index column is the project's task_key_index. */
	@Test
	void clientSearchesTaskSetAttachments() throws Exception {
		site();
		int project = TestContext.bean(DocIF.class).getDoc(company, folder).getProjObjKey();
		// uda_set=0 selects the task set; the new project has no attachments, so the answer is an
		// empty array.
		Response r = RestTestClient.basic("/companies/" + company.getCompanyKey() + "/di/search?uda_set=0&project_Key=" + project
				+ "&current_user_key=" + admin.getUserKey(), admin).get();
		String body = r.readEntity(String.class);
		assertEquals(200, r.getStatus(), body);
		assertEquals(0, new JSONArray(body).length());
	}

	/** GET /attachments/{parent}/{type}: the link attached by the test. */
	@Test
	void clientListsAttachments() throws Exception {
		site();
		FormSetting fs = new FormSetting();
		fs.put("url", "https://example.org/spec");
		fs.put("urlName", "Spec link");
		fs.put("projObjKey", "0");
		// The same parent key and type then form the path of the attachment listing below.
		fs.put("parentObjKey", "86101");
		fs.put("parentType", "12");
		Map.Entry<?, ValidationException> made = TestContext.bean(AttachmentIF.class).createAttachmentCommon(company, admin, fs, null);
		// The value of the returned entry is the validation result; no message means the
		// attachment was accepted.
		assertTrue(!made.getValue().hasMessage());
		Response r = RestTestClient.basic("/attachments/86101/12", admin).get();
		JSONArray list = new JSONArray(r.readEntity(String.class));
		assertEquals("Spec link", list.getJSONObject(0).getString("attachmentName"));
	}

	/** POST /v9/photo/upload: the photo is found by the photo search of its project and previewed by its thumbnail. */
	@Test
	void clientUploadsSearchesAndPreviewsPhoto() throws Exception {
		site();
		int project = TestContext.bean(DocIF.class).getDoc(company, folder).getProjObjKey();
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		// A blank 40 by 30 RGB image written as PNG gives real image bytes to upload.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		FormDataMultiPart form = new FormDataMultiPart();
		form.bodyPart(new StreamDataBodyPart("file", new java.io.ByteArrayInputStream(png.toByteArray()), "pier.png",
				new javax.ws.rs.core.MediaType("image", "png")));
		// The path holds company, user and project keys; the upload path appends the project key
		// once more.
		String path = company.getCompanyKey() + "/" + admin.getUserKey() + "/" + project;
		String made = RestTestClient.basic("/v9/photo/upload/" + path + "/" + project, admin).post(Entity.entity(form, form.getMediaType()),
				String.class);
		int photo = new JSONObject(made).getInt("photoObjKey");
		String found = RestTestClient.basic("/companies/" + company.getCompanyKey() + "/photos/search?current_user_key=" + admin.getUserKey()
				+ "&root_obj_key=" + project, admin).get(String.class);
		// The search by root object key returns the uploaded photo as its first entry.
		assertEquals(photo, new JSONArray(found).getJSONObject(0).getInt("photoObjKey"), found);
		Response preview = RestTestClient.basic("/v9/photo/preview/" + path + "?photoObjKey=" + photo, admin).get();
		assertEquals(200, preview.getStatus());
	}

	/** POST /v9/doc/upload without a docObjKey: a new file in the folder, with the uploaded content. */
	@Test
	void clientUploadsNewDocumentIntoFolder() throws Exception {
		site();
		int project = TestContext.bean(DocIF.class).getDoc(company, folder).getProjObjKey();
		FormDataMultiPart form = new FormDataMultiPart();
		// The text pier loads is 10 bytes long, which is the size asserted below.
		form.bodyPart(new StreamDataBodyPart("file", new java.io.ByteArrayInputStream("pier loads".getBytes()), "loads.txt",
				javax.ws.rs.core.MediaType.TEXT_PLAIN_TYPE));
		String made = RestTestClient.basic("/v9/doc/upload/" + company.getCompanyKey() + "/" + admin.getUserKey() + "/" + project + "/" + folder,
				admin).post(Entity.entity(form, form.getMediaType()), String.class);
		// The new key comes back as docObjKey; the form has no docObjKey, so a new document is
		// made in the folder named in the path.
		Doc doc = TestContext.bean(DocIF.class).getDoc(company, new JSONObject(made).getInt("docObjKey"));
		assertEquals(folder, doc.getParentObjKey(), made);
		// The uploaded file name becomes the document's summary.
		assertEquals("loads.txt", doc.getDocSummary());
		assertEquals(10, doc.getSize());
	}

	/** GET /watermark/v1/info: the watermark settings for a document. */
	@Test
	void clientReadsWatermarkInfo() throws Exception {
		site();
		// The Authorization header is built by hand, and login-user and login-company carry the
		// user and company keys as separate headers.
		Response r = RestTestClient.target("/watermark/v1/info").queryParam("companyKey", company.getCompanyKey())
				.queryParam("userKey", admin.getUserKey()).queryParam("docObjKey", folder).request()
				.header(javax.ws.rs.core.HttpHeaders.AUTHORIZATION, basicAuth()).header("login-user", admin.getUserKey())
				.header("login-company", company.getCompanyKey()).get();
		String body = r.readEntity(String.class);
		assertEquals(200, r.getStatus(), body);
		// a folder has no pages to stamp
		assertEquals(0, new JSONObject(body).getInt("images"));
	}

	/**
	 * Encodes the configured REST user and password as user:password in UTF-8 Base64, behind the
	 * word Basic.
	 */
	private static String basicAuth() {
		com.fenmetia.tm.app.Application app = TestContext.bean(com.fenmetia.tm.app.Application.class);
		return "Basic " + java.util.Base64.getEncoder().encodeToString((app.getRESTUser() + ":" + app.getRESTPassword())
				.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}
}
