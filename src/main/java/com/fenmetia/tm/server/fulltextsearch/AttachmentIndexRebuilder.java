/*
 * Rebuilds full-text index entries for one company's attachments. countJobs sizes the work from
 * three counts: attachments with the listed parent types, attachments with parent type 3, and
 * bulletin attachments. run indexes the first two groups in a single query, then the bulletin
 * group, passing each attachment's name and content to IndexRebuilder.createLuceneSearchIndex. An
 * attachment calls increaseFinishJobs when it is indexed, when its indexing call fails, or when it
 * is skipped because its parent or post is missing. An exception that escapes a loop ends that
 * loop early.
 */
package com.fenmetia.tm.server.fulltextsearch;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.Attachment;
import com.fenmetia.tm.data.BulletinAttachment;
import com.fenmetia.tm.data.BulletinBoard;
import com.fenmetia.tm.data.BulletinPostBase;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MeetingBase;
import com.fenmetia.tm.data.MeetingInstanceBase;
import com.fenmetia.tm.data.MeetingMinutes;
import com.fenmetia.tm.data.TaskBase;
import com.google.common.collect.Lists;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.dao.EmptyResultDataAccessException;

@Configurable
class AttachmentIndexRebuilder extends RebuilderBase
{
	// parent types: issue, action, meeting, meeting instance, meeting minutes
	List<Integer> marsParentTypes = Lists.newArrayList(10,
			11,
			16,
			17,
			18);
 
	AttachmentIndexRebuilder(String compId) throws Exception
	{
		super.setCompanyId(compId);
		init();
	}

	@Override
	protected void init() throws Exception {
		super.init();
	}

	@Override
	protected int countJobs() {
		// genInClause turns marsParentTypes into the IN text appended to the count query. Parent
		// type 3 is counted separately, although handleMarsAndDataItemAttachments fetches both
		// groups in one query.
		int totalMarsAttachments = reindexDao.getNumberOfAttachments(getCompanyId(), new Literal(" AND parent_type " + dbUtil.genInClause(marsParentTypes, false)));
		int totalBulletinAttachments = reindexDao.getNumberOfTotalBulletinAttachments(getCompanyId());
		int totalDataItemAttachments = reindexDao.getNumberOfAttachments(getCompanyId(), new Literal(" AND parent_type = 3"));
		logger.info("{} has {} mars attachments and {} bulletin attachments and {} data item attachments", getCompanyId(),
						totalMarsAttachments, totalBulletinAttachments, totalDataItemAttachments);
		return totalMarsAttachments + totalBulletinAttachments + totalDataItemAttachments;
	}

	@SuppressWarnings("unchecked")
	private void handleMarsAndDataItemAttachments() throws SQLException
	{
		@SuppressWarnings("rawtypes")
		List searchParentTypes = new ArrayList();
		searchParentTypes.addAll(marsParentTypes);
		searchParentTypes.add(3);
		@SuppressWarnings("rawtypes")
		List attachments = attachmentDao.findAttachments(getCompanyKey(), new Literal(" AND parent_type " +  dbUtil.genInClause(searchParentTypes, false)));
		for (Attachment attachment : (List<Attachment>)attachments)
		{
			// If the stored timestamp cannot be converted in the company time zone, today's date
			// is used instead so the attachment is still indexed. The same date is passed as both
			// date arguments.
			CtuDate createdAt = new CtuDate();
			try
			{
				createdAt = new CtuDate(attachment.getCreatedAt(), getCompany().getTimeZone());
			}
			catch (Exception e)
			{
				createdAt.setToToday();
			}
			// -1 from findRootObjKey means the parent could not be loaded, and the attachment is
			// counted as finished without being indexed.
			int rootObjKey = findRootObjKey(attachment);
			if (rootObjKey < 0){
				increaseFinishJobs();
				continue;
			}
			
			try
			{
				String searchContent;
				// URL attachments index the URL text itself. Files are read from the attachment
				// directory string joined directly to the object key, with no separator added,
				// unlike the bulletin path.
				if (attachment.isUrl())
				{
					searchContent = attachment.getContentUrl();
				}
				else
				{
					String dir = companyIF.getCompanyAttachmentDir(getCompany());
					File file = new File(dir + attachment.getAttachmentObjKey());
					searchContent = docIF.getFileContent(attachment.getMimeType().toLowerCase(), file, "UTF-8");
				}
				searchContent = searchContent + "\n";
				// A failure here is only logged with its message, and the loop goes on to the next
				// attachment.
				IndexRebuilder.createLuceneSearchIndex(getCompanyId(),
						  								rootObjKey,
														0,
														attachment.getParentObjKey(),
														attachment.getParentType(),
														0,
														-999,
														attachment.getAttachmentObjKey(),
														17,
														attachment.getAttachmentName(),
														searchContent,
														false,
														"",
														attachment.getCreatedBy(),
														createdAt.getYYYYMMDD(),
														createdAt.getYYYYMMDD(),
														"",
														"N");
			}
			catch (Exception e)
			{
				logger.warn("create indexes for attachment: {} fails ! {}", attachment.getAttachmentObjKey(), e.getMessage());
			}
			increaseFinishJobs();
			logger.trace("process attachment {} done", attachment.getAttachmentObjKey());
			attachment = null;
		}
		logger.trace("process attachments all done");
	}

	private int findRootObjKey(Attachment attachment) {
		Connection conn = null;
		try
		{
			// The connection is closed quietly in finally on every path, including a return from
			// inside the switch.
			conn = tmDB.getConnection();
			switch (attachment.getParentType())  
			{
				// Issues and actions give their root object key, while meetings, meeting
				// instances, minutes and parent type 3 give their project key.
				case 10:
				{
					Issue issue = marsDao.loadIssue(attachment.getParentObjKey());
					return issue.getRootObjKey();
				}
				case 11:
				{
					Action action = marsDao.loadAction(attachment.getParentObjKey());
					return  action.getRootObjKey();
				}
				case 16:
				{
					MeetingBase m = marsDao.loadMeeting(attachment.getParentObjKey());
					return m.getProjObjKey();
				}
				case 17:
				{
					MeetingInstanceBase mi = marsDao.loadMeetingInstance(attachment.getParentObjKey());
					return mi.getProjObjKey();
				}
				case 18:
				{
					MeetingMinutes mm = marsDao.loadMeetingMinutes(attachment.getParentObjKey());
					return mm.getProjObjKey();
				}
				case 3:
				{
					TaskBase tb = taskIF.getTaskBase(getCompanyKey(), attachment.getParentObjKey());
					return tb.getProjObjKey();
				}
				// IllegalStateException is not in the catch list, so an unexpected parent type
				// leaves the loop and also passes through run, which catches only SQLException.
				default: throw new IllegalStateException();
			}
		}catch (SQLException | NullPointerException | EmptyResultDataAccessException e)
		{
			logger.warn("load mars attachment's parent failed ! ", e);
		}
		finally
		{
			dbUtil.closeQuietly(conn);
		}
		return -1;
	}

	@SuppressWarnings("unchecked")
	private void handleBulletinAttachments() throws SQLException {
		List<BulletinAttachment> attachments = bulletinDao.loadAttachmentsByCompanyKey(getCompanyKey());
		for (BulletinAttachment attachment : attachments)
		{
			// The board lookup and the file read run outside the try. An exception from either
			// leaves this loop, unlike an indexing failure.
			List<?> posts = bulletinDao.findBulletinPostBases(getCompanyKey(), new Literal(" AND b.bp_obj_key = " + attachment.getParentObjKey()));
			// Attachments whose post no longer exists still count as finished.
			if (posts.isEmpty())
			{
				increaseFinishJobs();
				continue;
			}
			// Only the first post returned for the parent key is used.
			BulletinPostBase bp = (BulletinPostBase) posts.get(0);
			BulletinBoard bb = bulletinDao.loadBulletinBoard(getCompanyKey(), bp.getBbObjKey());
			
			CtuDate createdAt = new CtuDate();
			try
			{
				// The index date comes from the post's creation time, not from the attachment.
				createdAt = new CtuDate(bp.getCreatedAt(), getCompany().getTimeZone());
			}
			catch (Exception e)
			{
				createdAt.setToToday();
			}
			
			String dir = this.companyIF.getBulletinFileDir(getCompany(), bb);
			File file = new File(dir + File.separator + attachment.getAttachObjKey());
			// Unlike the indexing call, a failure to read this file is not caught here.
			String searchContent = this.docIF.getFileContent(attachment.getFileType().toLowerCase(), file, "UTF-8");
			searchContent = searchContent + "\n";
			
			try
			{
				// The parent type is always 7 here. The indexed name is the attachment summary, or
				// getAppLongData when the summary is empty.
				IndexRebuilder.createLuceneSearchIndex(getCompanyId(),
						  								attachment.getRootObjKey(),
														0,
														attachment.getParentObjKey(),
														7,
														0,
														-999,
														attachment.getAttachObjKey(),
														17,
														attachment.getAttachSummary().isEmpty() ? attachment.getAppLongData() : attachment.getAttachSummary(),
														searchContent,
														false,
														"",
														bp.getCreatedBy(),
														createdAt.getYYYYMMDD(),
														createdAt.getYYYYMMDD(),
														"",
														"N");
			}
			catch(Exception e)
			{
				logger.warn("create indexes for bulletin attachment: {} fails ! {}", attachment.getAttachObjKey(), e.getMessage());
			}
			increaseFinishJobs();
			logger.trace("process bulletin attachments {} done", attachment.getAttachObjKey());
			attachment = null;
		}
		logger.trace("process bulletin attachments all done");
	}

	@Override
	public void run() {
		// A SQLException in the first pass skips the bulletin pass entirely.
		try
		{
			handleMarsAndDataItemAttachments();
			handleBulletinAttachments();
		}
		catch (SQLException e)
		{
			logger.warn("reindex attachments of company {} failed ! {}", getCompanyId(), e.getMessage());
		}
	}
}
