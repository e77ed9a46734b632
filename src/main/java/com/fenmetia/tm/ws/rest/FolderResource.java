/*
 * Exposes folder operations as JSON REST endpoints that pass each request to folderIF, keyed by
 * the company and user in the path. Read endpoints log failures and answer with an empty list. The
 * single-folder lookup is the exception and answers HTTP 500 instead. The POST endpoints take a
 * batch: entries whose folderObjKey is zero or less are created, the rest are updated, and only
 * the entries that succeeded are returned. A plain folder whose access list mentions sub-teams is
 * converted to a DocBaseFolder before it is saved, with its access list split into team keys and
 * sub-team keys.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.common.ValidationMessage;
import com.fenmetia.tm.data.DocBaseFolder;
import com.fenmetia.tm.data.Folder;
import com.fenmetia.tm.data.ModLog;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
@Path("/")
@Produces(MediaType.APPLICATION_JSON)
public class FolderResource extends ResourceBase {
	/**
	 * Static logger shared by every request handled by this singleton resource.
	 */
	private static final Logger _cat = LoggerFactory.getLogger(FolderResource.class);
	
	@Path("/v9/folder/{companyKey: [0-9]+}/{userKey: [0-9]+}")
	@GET
	public Folder getFolder(
			@PathParam("companyKey") int companyKey, 
			@PathParam("userKey") int userKey,
			@QueryParam("folderObjKey") int folderObjKey) {
		// Any failure from folderIF is logged and turned into an HTTP 500 response. When the
		// folderObjKey query parameter is absent, JAX-RS binds it as 0.
		try {
			return folderIF.getFolder(companyKey, userKey, folderObjKey);
		}
		catch (Exception e) {
			_cat.error("Fail to get folders: ", e);;
		}
		throw new WebApplicationException(Response.status(Response.Status.INTERNAL_SERVER_ERROR).build());
	}
	
	@Path("/v9/folder/{companyKey: [0-9]+}/{userKey: [0-9]+}/{projObjKey: [0-9]+}")
	@GET
	public List<Folder> getFoldersByParent(
			@PathParam("companyKey") int companyKey, 
			@PathParam("userKey") int userKey,
			@PathParam("projObjKey") int projObjKey,
			@QueryParam("parentObjKey") int parentObjKey,
			@QueryParam("folderType") String folderType,
			@QueryParam("folderTypeKey") int folderTypeKey) {
		try {
			List<Folder> result = folderIF.getFoldersByParent(companyKey, userKey, projObjKey, parentObjKey, folderType, folderTypeKey);
			// Every folder returned here is marked as allowing preview and download of its
			// documents, whatever value folderIF produced for that flag.
			result.forEach(f -> f.setCanPreviewAndDownloadDocInFolder(true));
			return result;
		}
		catch (ValidationException ve) {
			// Validation failures are logged at warn level, one line per message and without a
			// stack trace. The caller still gets an empty list, the same answer as for a parent
			// with no children.
			_cat.warn("Fail to get folders: ");
			for (ValidationMessage msg : ve.getMessages()) {
				_cat.warn(msg.getMessage());
			}
		}
		catch (Exception e) {
			_cat.error("Fail to get folders: ", e);
		}
		// Reached only after a caught exception. An empty list is returned rather than an error
		// status.
		return new ArrayList<Folder>();
	}
	
	@Path("/v9/docBaseFolder/{companyKey: [0-9]+}/{userKey: [0-9]+}/{projObjKey: [0-9]+}")
	@GET
	public List<DocBaseFolder> getDocBaseFoldersByParent(
			@PathParam("companyKey") int companyKey, 
			@PathParam("userKey") int userKey,
			@PathParam("projObjKey") int projObjKey,
			@QueryParam("parentObjKey") int parentObjKey,
			@QueryParam("folderType") String folderType,
			@QueryParam("folderTypeKey") int folderTypeKey) {
		try {
			// Same flow as getFoldersByParent, but it goes through getDocBaseFolders with a
			// trailing true argument.
			List<DocBaseFolder> result = folderIF.getDocBaseFolders(companyKey, userKey, 
					projObjKey, parentObjKey, folderType, folderTypeKey, true);
			result.forEach(f -> f.setCanPreviewAndDownloadDocInFolder(true));
			return result;
		}
		catch (ValidationException ve) {
			// Unlike getFoldersByParent, all validation messages are gathered into a single warn
			// entry, one per line, so they stay together in the log.
			StringBuilder logInfo = new StringBuilder("Fail to get folders:\n");
			for (ValidationMessage msg : ve.getMessages()) {
				logInfo.append(msg.getMessage()).append("\n");
			}
			_cat.warn(logInfo.toString());
		}
		catch (Exception e) {
			_cat.error("Fail to get folders: ", e);
		}
		return new ArrayList<DocBaseFolder>();
	}
	
	@Path("/v9/folderTree/{companyKey: [0-9]+}/{userKey: [0-9]+}/{projObjKey: [0-9]+}")
	@GET
	public List<Folder> getFolderTree(
			@PathParam("companyKey") int companyKey, 
			@PathParam("userKey") int userKey,
			@PathParam("projObjKey") int projObjKey,
			@QueryParam("folderType") String folderType,
			@QueryParam("folderTypeKey") int folderTypeKey) {
		try {
			// There is no parentObjKey here; folderIF builds the tree from projObjKey, folderType
			// and folderTypeKey alone.
			return folderIF.buildFolderTreeV2(companyKey, userKey, projObjKey, folderType, folderTypeKey);
		}
		catch (ValidationException ve) {
			_cat.warn("Fail to build folder tree: ");
			for (ValidationMessage msg : ve.getMessages()) {
				_cat.warn(msg.getMessage());
			}
		}
		catch (Exception e) {
			_cat.error("Fail to build folder tree:", e);
		}
		// Either kind of failure yields an empty tree, which looks the same as a project with no
		// folders.
		return new ArrayList<Folder>();
	}
	
	@Path("/v9/docBaseFolderTree/{companyKey: [0-9]+}/{userKey: [0-9]+}/{projObjKey: [0-9]+}")
	@GET
	public List<DocBaseFolder> getDocBaseFolderTree(
			@PathParam("companyKey") int companyKey, 
			@PathParam("userKey") int userKey,
			@PathParam("projObjKey") int projObjKey,
			@QueryParam("folderType") String folderType,
			@QueryParam("folderTypeKey") int folderTypeKey) {
		try {
			return folderIF.buildDocBaseFolderTree(companyKey, userKey, projObjKey, folderType, folderTypeKey);
		}
		catch (ValidationException ve) {
			_cat.warn("Fail to build folder tree: ");
			for (ValidationMessage msg : ve.getMessages()) {
				_cat.warn(msg.getMessage());
			}
		}
		catch (Exception e) {
			_cat.error("Fail to build folder tree:", e);
		}
		// As in getFolderTree, any failure yields an empty list.
		return new ArrayList<DocBaseFolder>();
	}
	
	// Picks from the comma separated access list either the prefixed entries (prefix stripped) or the unprefixed ones
	private String extractSubTeamKey(boolean containsPrefix, String prefix, String accessList) {
		String comma = ",";
		// Empty input still splits into one empty entry. That entry has no prefix, so the
		// unprefixed branch keeps it as ",", which becomes "" once the trailing comma is stripped.
		String[] contents = accessList.split(comma);
		StringBuilder builder = new StringBuilder();
		if(containsPrefix) {
			for(String content : contents) {
				if(content.contains(prefix)) {
					// Entries are matched with contains but cut by dropping the first
					// prefix.length() characters, so the prefix is expected at the start of an
					// entry. For example, "10,subTeamKey=5,12,subTeamKey=7" yields "5,7" in this
					// branch and "10,12" in the other.
					builder.append(content.substring(prefix.length()));
					builder.append(comma);
				}
			}
		} else {
			for(String content : contents) {
				if(!content.contains(prefix)) {
					builder.append(content);
					builder.append(comma);
				}
			}
		}
		String result = builder.toString();
		// Each kept entry is followed by a comma, so exactly one trailing comma is removed. When
		// nothing matched, the builder is empty and "" is returned.
		result = result.endsWith(comma) ? result.substring(0, result.length() - comma.length()) : result;
		return result;
	}
	
	@Path("/v9/folder/{companyKey: [0-9]+}/{userKey: [0-9]+}")
	@Consumes(MediaType.APPLICATION_JSON)
	@POST
	public List<Folder> postFolder(
			@PathParam("companyKey") int companyKey, 
			@PathParam("userKey") int userKey,
			List<Folder> request) {
		// Only entries saved without an exception are added here. The response can therefore be
		// shorter than the request, and the client sees a failure only as a missing entry.
		List<Folder> output = new ArrayList<Folder>();
		for (Folder folder : request) {
			// A positive folderObjKey marks an existing folder to update; zero or negative means a
			// new folder to create.
			if (folder.getFolderObjKey() > 0) {
				try {
					String prefix = "subTeamKey=";
					String accessList = folder.getAccessList();
					boolean isPDFConfidential = folder.isPDFConfidential();
					String PDFWatermarkUserFlag = folder.getPDFWatermarkUserFlag();
					String PDFWatermarkTimeFlag = folder.getPDFWatermarkTimeFlag();
					// A blank or missing watermark flag falls back to the confidentiality setting:
					// "Y" if confidential, otherwise "N". For example, isPDFConfidential true with
					// both flags null sets both to "Y", while an explicit "N" is kept.
					if(PDFWatermarkUserFlag == null || PDFWatermarkUserFlag.isBlank()) {
						PDFWatermarkUserFlag = isPDFConfidential ? "Y" : "N";
					}
					if(PDFWatermarkTimeFlag == null || PDFWatermarkTimeFlag.isBlank()) {
						PDFWatermarkTimeFlag = isPDFConfidential ? "Y" : "N";
					}
					// The defaulted flags are written back onto the request object before
					// branching, so they reach updateFolder and also appear in the returned entry.
					folder.setPDFWatermarkUserFlag(PDFWatermarkUserFlag);
					folder.setPDFWatermarkTimeFlag(PDFWatermarkTimeFlag);
					
					// Any "subTeamKey=" text in the access list routes the save through
					// updateDocBaseFolder, using a DocBaseFolder copy of this folder's fields.
					if(accessList.contains(prefix)) {
						DocBaseFolder docBaseFolder = new DocBaseFolder();
						docBaseFolder.setFolderObjKey(folder.getFolderObjKey());
						// companyKey is taken from the path, not from the request body.
						docBaseFolder.setCompanyKey(companyKey);
						docBaseFolder.setProjObjKey(folder.getProjObjKey());
						docBaseFolder.setTaskObjKey(folder.getTaskObjKey());
						docBaseFolder.setParentObjKey(folder.getParentObjKey());
						docBaseFolder.setCreatedAt(folder.getCreatedAt());
						docBaseFolder.setCreatedBy(folder.getCreatedBy());
						docBaseFolder.setLastModifiedAt(folder.getLastModifiedAt());
						docBaseFolder.setArchived(folder.isArchived());
						docBaseFolder.setFolderType(folder.getFolderType());
						docBaseFolder.setFolderTypeKey(folder.getFolderTypeKey());
						docBaseFolder.setFolderName(folder.getFolderName());
						docBaseFolder.setAccessList(extractSubTeamKey(false, prefix, accessList)); // set accessList for teams
						docBaseFolder.setPDFConfidential(folder.isPDFConfidential());
						docBaseFolder.setSubteamAccessList(extractSubTeamKey(true, prefix, accessList)); // set accessList for sub teams
						docBaseFolder.setPDFDownloadable(folder.isPDFDownloadable());
						docBaseFolder.setPDFWatermarkUserFlag(PDFWatermarkUserFlag);
						docBaseFolder.setPDFWatermarkTimeFlag(PDFWatermarkTimeFlag);
						folderIF.updateDocBaseFolder(companyKey, userKey, docBaseFolder);
					} else {
						folderIF.updateFolder(companyKey, userKey, folder);
					}
				}
				catch (Exception e) {
					_cat.error("Fail to update folder", e);
					// Skips adding this entry to the output; the remaining entries are still
					// processed.
					continue;
				}
			}
			else {
				try {
					folderIF.createFolder(companyKey, userKey, folder);
				}
				catch (Exception e) {
					_cat.error("Fail to create new folder", e);
					continue;
				}
			}
			// The original Folder goes into the response, not the DocBaseFolder copy.
			output.add(folder);
		}
		_cat.info("num objects: " + output.size());
		return output;
	}
	
	@Path("/v9/docBaseFolder/{companyKey: [0-9]+}/{userKey: [0-9]+}")
	@Consumes(MediaType.APPLICATION_JSON)
	@POST
	public List<DocBaseFolder> postDocBaseFolder(
			@PathParam("companyKey") int companyKey, 
			@PathParam("userKey") int userKey,
			List<DocBaseFolder> request) {
		List<DocBaseFolder> output = new ArrayList<DocBaseFolder>();
		for (DocBaseFolder folder : request) {
			// Same create-or-update rule as postFolder, but entries are saved as given, with no
			// watermark defaulting and no access-list splitting.
			if (folder.getFolderObjKey() > 0) {
				try {
					folderIF.updateDocBaseFolder(companyKey, userKey, folder);
				}
				catch (Exception e) {
					_cat.error("Fail to update folder", e);
					continue;
				}
			} else {
				try {
					folderIF.createDocBaseFolder(companyKey, userKey, folder);
				}
				catch (Exception e) {
					_cat.error("Fail to create new folder", e);
					continue;
				}
			}
			output.add(folder);
		}
		_cat.info("num objects: " + output.size());
		return output;
	}
	
	@Path("/v9/folder/{companyKey: [0-9]+}/{userKey: [0-9]+}/{projObjKey: [0-9]+}/{folderObjKey: [0-9]+}")
	@Consumes(MediaType.APPLICATION_JSON)
	@DELETE
	public Response deleteFolder(
			@PathParam("companyKey") int companyKey, 
			@PathParam("userKey") int userKey,
			@PathParam("projObjKey") int projObjKey,
			@PathParam("folderObjKey") int folderObjKey) {
		try {
			// Only folderObjKey, projObjKey and companyKey are set on the Folder handed to
			// folderIF.
			Folder folder = new Folder();
			folder.setFolderObjKey(folderObjKey);
			folder.setProjObjKey(projObjKey);
			folder.setCompanyKey(companyKey);
			folderIF.deleteFolder(companyKey, userKey, folder);
			return Response.ok().build();
		}
		catch(Exception e) {
			_cat.error("Fail to delete folder: ", e);
			// Any failure gives a bare 500 with no body.
			return Response.status(500).build();
		}
	}
	
	@Path("/v9/folder/logs/{companyKey: [0-9]+}/{userKey: [0-9]+}/{folderObjKey: [0-9]+}")
	@Consumes(MediaType.APPLICATION_JSON)
	@GET
	public List<ModLog> getLogs(
			@PathParam("companyKey") int companyKey, 
			@PathParam("userKey") int userKey,
			@PathParam("folderObjKey") int folderObjKey) {
		try {
			return folderIF.getFolderLogs(companyKey, userKey, folderObjKey);
		}
		catch(Exception e) {
			_cat.error("Fail to get logs for folder: " + folderObjKey, e);
		}
		// On failure the caller gets an empty log list, the same as for a folder with no log
		// entries.
		return new ArrayList<ModLog>();
	}

}
