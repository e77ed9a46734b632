/*
 * Manages bulletin posts, replies and their file attachments by handing persistence to the
 * injected DAO, with each public method running under Spring's @Transactional and all but the pin
 * toggle also marked @TransRetry. Creation paths generate a key with genBulletinKey, write the
 * row, adjust board post or reply counts, then index the entry for search with today's date.
 * Updates go through updateBulletinPostAttrs, which takes every attribute, so unchanged fields are
 * passed back from the caller's object. Attachment upload stores the stream as a file named by the
 * new key before recording it.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.data.BulletinAttachment;
import com.fenmetia.tm.data.BulletinBoard;
import com.fenmetia.tm.data.BulletinPost;
import com.fenmetia.tm.data.BulletinPostBase;
import com.fenmetia.tm.data.BulletinThread;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.dao.BulletinDaoIF;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BulletinIFImpl implements BulletinIF {
	
	private Logger log = LoggerFactory.getLogger( this.getClass() );
	
	@Autowired
	private BulletinDaoIF BulletinDao;
	
	@Autowired
	private SearchIF searchIF;

	@Autowired
	private CompanyIF companyIF;

	// Toggles the post's pinned-at-top flag
	@Transactional
	public void updateTopBulletinPost(BulletinPostBase bps, int companyKey) {
		// Example: a post with isAtTop true gets "N" and is unpinned, while one with isAtTop false
		// gets "Y".
		String topFlag = bps.isAtTop() ? "N" : "Y";
		// Every other attribute is re-sent from bps as it stands, so bps must hold the post's
		// current values or they are overwritten.
		BulletinDao.updateBulletinPostAttrs(companyKey, bps.getBbObjKey(), bps.getBpObjKey(), bps.getSummary(),  bps.getDescription(), bps.getPostCategory(), bps.getPostState(), bps.getDigestState(), topFlag); 
	}
	
	@Override
	@TransRetry
	@Transactional
	public void updateBulletinPostDigestState(BulletinPostBase bps, int companyKey, String digestState) {
		// Only the digest state changes; the at-top flag is passed through from
		// bps.getIsAtTopFlag().
		BulletinDao.updateBulletinPostAttrs(companyKey, bps.getBbObjKey(), bps.getBpObjKey(), bps.getSummary(),  bps.getDescription(), bps.getPostCategory(), bps.getPostState(), digestState, bps.getIsAtTopFlag()); 
	}

	@Override
	@TransRetry
	@Transactional
	public void batchDeleteBulletinPost(Company company, List<BulletinThread> threads, boolean isDelete) {
		try {
			// Each thread is handled through its main post alone, either deleted or archived
			// depending on isDelete.
			for (BulletinThread bt : threads) {
				BulletinPost delPost = bt.getMainPost(); 
				int bpObjKey = delPost.getBulletinPostObjKey();
				int bbObjKey = delPost.getBulletinPostBase().getBbObjKey();
				
				if (isDelete) {
					this.deleteBulletinPost(company, bpObjKey, bbObjKey, bbObjKey);
				} else {
					this.archiveBulletinPost(company, bpObjKey, bbObjKey);
				}
				
				// Attachments are removed only when deleting; archiving leaves them in place.
				if (isDelete && delPost.hasDoc()) {
					List<BulletinAttachment> attachments = delPost.getAttachments();
					for (BulletinAttachment ba : attachments) {
						int attachObjKey = ba.getAttachObjKey();
						int companyKey = company.getCompanyKey();
						this.deleteBulletinAttachment(attachObjKey, companyKey, bbObjKey);
					}
				}
			}
		} catch (Throwable e) {
			// The try wraps the whole loop, so a failure on one thread stops processing of the
			// remaining threads.
			throw rethrow$(e);
		}
	}

	@Override
	@TransRetry
	@Transactional
	public BulletinPostBase createBulletinPostV9(BulletinPostBase post) {
		try {
			ValidationException ve = new ValidationException();
			// A null or empty summary is rejected before any key is generated or row written; a
			// whitespace-only summary still passes.
			if (post.getSummary() == null || post.getSummary().equals("")){
				ve.addMessage("summary is required");
				throw ve;
			}
			
			// The new key is set on the post so both the returned object and the search index
			// carry it.
			int bpObjKey = this.genBulletinKey();
			post.setBpObjKey(bpObjKey);
			
			BulletinDao.createBulletinPostBase(post.getCompanyKey(), post.getBbObjKey(), bpObjKey, post.getParentObjKey(), 0, post.getCreatedBy(), post.getSummary(), post.getDescription(), post.getPostCategory(), post.getPostState(), post.getHasDocFlag(), post.getIsDigestFlag(), "");
			
			// The board's post count is raised only after the post row is created.
			BulletinDao.increasePostCount(post.getCompanyKey(), post.getBbObjKey());
			
			CtuDate date = new CtuDate();
			date.setToToday();
			Company company = companyIF.findCompany(post.getCompanyKey());
			// Today's date in YYYYMMDD form is passed for both date arguments.
			searchIF.createSearchIndex(company, 12, post, date.getYYYYMMDD(), date.getYYYYMMDD());
			
			return post;
		} catch (Throwable e) {
			throw rethrow$(e);
		}
	}

	@Override
	@TransRetry
	@Transactional
	public BulletinPostBase updateBulletinPostV9(BulletinPostBase post) {
		// The caller's object is returned as given, not reloaded from the DAO.
		BulletinDao.updateBulletinPostAttrs(post.getCompanyKey(), post.getBbObjKey(), post.getBpObjKey(), post.getSummary(),  post.getDescription(), post.getPostCategory(), post.getPostState(), post.getDigestState(), post.getIsAtTopFlag()); 
		return post;
	}

	@Override
	@TransRetry
	@Transactional
	public void deleteBulletinPostV9(BulletinPostBase post) {
		BulletinDao.deleteBulletinPost(post.getCompanyKey(), post.getBpObjKey());
		
		// The board post count is lowered only for a positive board key, but the parent's reply
		// count is lowered in every case.
		if (post.getBbObjKey() > 0)
			BulletinDao.decreasPostCount(post.getCompanyKey(), post.getBbObjKey());
		
		BulletinDao.decreaseReplyCount(post.getCompanyKey(), post.getParentPostKey());
	}

	@Override
	@TransRetry
	@Transactional
	public BulletinPostBase createBulletinPostReplyV9(BulletinPostBase reply) {
		try {
			ValidationException ve = new ValidationException();
			// Replies require a description rather than a summary.
			if (reply.getDescription() == null || reply.getDescription().equals("")){
				ve.addMessage("description is required");
				throw ve;
			}

			int bpObjKey = this.genBulletinKey();
			
			reply.setBpObjKey(bpObjKey);
			
			BulletinDao.postReply(reply.getCompanyKey(), reply.getBbObjKey(), bpObjKey, reply.getParentObjKey(), reply.getParentObjType(), reply.getParentPostKey() , reply.getCreatedBy(), reply.getSummary(), reply.getDescription(), reply.getHasDocFlag());
			
			log.info("increament post count: {}", reply.getParentPostKey());
			log.info("{} last post by: {}", reply.getParentPostKey(), reply.getCreatedBy());
			// The creator is passed along with the parent key, matching the log line above that
			// records who posted last.
			BulletinDao.increaseReplyCount(reply.getCompanyKey(), reply.getParentPostKey(), reply.getCreatedBy());
			
			log.info("{} last post", reply.getBbObjKey());
			BulletinDao.updateLastPostedAt(reply.getCompanyKey(), reply.getBbObjKey());	

			CtuDate date = new CtuDate();
			date.setToToday();
			Company company = companyIF.findCompany(reply.getCompanyKey());
			searchIF.createSearchIndex(company, 12, reply, date.getYYYYMMDD(), date.getYYYYMMDD());
			
			// Unlike post creation, the stored row is reloaded and returned instead of the input
			// object.
			return BulletinDao.loadBulletinPostBase(reply.getCompanyKey(), reply.getCreatedBy(), bpObjKey);
		} catch (Throwable e) {
			throw rethrow$(e);
		}
	}

	@Override
	@TransRetry
	@Transactional
	public BulletinAttachment createBulletinAttachmentV9(int companyKey, int bpObjKey, InputStream inputStream, FormDataBodyPart fileContent, FormDataContentDisposition fileMetaData) {
		try {
			BulletinPostBase bulletinPostBase = BulletinDao.getBulletinPostBase(companyKey, bpObjKey);
			int bbObjKey = bulletinPostBase.getBbObjKey();
			// The board is loaded through the post's board key so the company's bulletin file
			// directory for that board can be resolved.
			BulletinBoard bulletinBoard = BulletinDao.loadBulletinBoard(companyKey, bbObjKey);
			int attachObjKey = this.genBulletinKey();
			Company company = companyIF.findCompany(companyKey);
			// The file on disk is named by the attachment key, not the uploaded name; Files.copy
			// without options fails if that path already exists.
			Path filePath = Paths.get(companyIF.getBulletinFileDir(company, bulletinBoard), String.valueOf(attachObjKey));
			
			Files.copy(inputStream, filePath);
			
			// The size is measured from the written file rather than taken from the upload
			// metadata.
			long fileSize = (new File(filePath.toString())).length();
			
			// Jersey hands the file name over as ISO-8859-1, re-read it as UTF-8
			String fileName = new String(fileMetaData.getFileName().getBytes("ISO-8859-1"), "UTF-8");
			String appShortData = Doc.encodeFileInfo(false, fileContent.getMediaType().toString(), fileName, "");
			BulletinDao.createBulletinAttachment(attachObjKey, companyKey, bbObjKey, bpObjKey, (int)fileSize, fileName, fileName, appShortData);
			// Marking the post as having a document is what lets batchDeleteBulletinPost later
			// remove its attachments.
			BulletinDao.setHasDocFlag(companyKey, bbObjKey, bpObjKey, true);
			return BulletinDao.loadAttachment(companyKey, bbObjKey, attachObjKey);
		} catch (Throwable e) {
			throw rethrow$(e);
		}
	}

}
