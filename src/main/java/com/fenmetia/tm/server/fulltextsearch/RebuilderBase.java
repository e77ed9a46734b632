/*
 * Shared base for rebuilders that reindex one kind of object for one company on a background
 * thread. A subclass sets the company id and then calls init. init counts the jobs through the
 * subclass's countJobs, resolves the numeric company key and the company, and then starts a thread
 * that runs the subclass's run method. As run processes each item it calls increaseFinishJobs,
 * which raises both this rebuilder's count and a global count kept by IndexRebuilder. Callers can
 * compare getFinishedJobs with getJobs to follow progress.
 */
package com.fenmetia.tm.server.fulltextsearch;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.dao.AttachmentDaoIF;
import com.fenmetia.tm.data.dao.BulletinDaoIF;
import com.fenmetia.tm.data.dao.DocDaoIF;
import com.fenmetia.tm.data.dao.DocDeliveryDaoIF;
import com.fenmetia.tm.data.dao.EventDaoIF;
import com.fenmetia.tm.data.dao.IterationDaoIF;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.data.dao.MasterDataDaoIF;
import com.fenmetia.tm.data.dao.OrganizationDaoIF;
import com.fenmetia.tm.data.dao.ReindexDaoIF;
import com.fenmetia.tm.data.dao.UserDaoIF;
import com.fenmetia.tm.data.dao.WorkItemDaoIF;
import com.fenmetia.tm.data.dao.WorkSheetDaoIF;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DocDeliveryIF;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.IterationIF;
import com.fenmetia.tm.server.NewsIF;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.server.UserIF;

import java.util.List;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

/**
 * Base class of all Rebuilder:
 * create indexes for a index group in parallel
 * There is one rebuilder for each index group and company
 */
@Configurable(autowire = Autowire.BY_TYPE, preConstruction = true)
public abstract class RebuilderBase implements Runnable {
	/**
	 * Named after the package rather than the subclass, so every rebuilder in this package logs
	 * through the same logger.
	 */
	Logger logger;

	@Autowired
	protected ReindexDaoIF reindexDao;

	@Autowired
	protected MarsDaoIF marsDao;

	@Autowired
	protected AttachmentDaoIF attachmentDao;

	@Autowired
	protected BulletinDaoIF bulletinDao;

	@Autowired
	protected DocDeliveryDaoIF docDeliveryDao;

	@Autowired
	protected EventDaoIF eventDao;

	@Autowired
	protected UserDaoIF userDao;
	
	@Autowired
	protected OrganizationDaoIF organizationDao;

	@Autowired
	protected DataSource tmDB;

	@Autowired
	protected CompanyIF companyIF;

	@Autowired
	protected DBUtil dbUtil;

	@Autowired
	protected DocIF docIF;

	@Autowired
	protected ObjIF objIF;

	@Autowired
	protected ProjectIF projectIF;

	@Autowired
	protected TopicIF topicIF;

	@Autowired
	protected DocDeliveryIF docDeliveryIF;

	@Autowired
	protected NewsIF newsIF;

	@Autowired
	protected TaskIF taskIF;

	@Autowired
	protected MasterDataDaoIF masterDataDaoIF;

	@Autowired
	protected WorkSheetDaoIF workSheetDaoIF;

	@Autowired
	protected DocDaoIF docDaoIF;

	@Autowired
	protected UserIF userIF;

	@Autowired
	protected IterationIF iterationIF;

	@Autowired
	protected IterationDaoIF iterationDaoIF;

	@Autowired
	protected WorkItemDaoIF workItemDaoIF;
	
	/**
	 * company key in String format 
	 */
	private String companyId;

	/**
	 * company key 
	 */
	private int companyKey;

	/**
	 * company instance
	 */
	private Company company;

	/**
	 * total number of jobs to do
	 */
	private int jobs;

	/**
	 * Items processed so far; it is written by the rebuild thread while other threads may poll it,
	 * so it is read and changed only under this object's lock.
	 */
	private int finishedJobs;
	/**
	 * Thread running this rebuilder; it stays null until init has started it.
	 */
	private Thread t;

	/**
	 * jobs starts at -1 so that isJobsSet reports false until init has stored the real count.
	 */
	public RebuilderBase() {
		logger = LoggerFactory.getLogger(this.getClass().getPackage().getName());
		jobs = -1;
		finishedJobs=0;
	}

	public final Thread getThread() {
		return t;
	}
	
	public final Company getCompany() {
		return company;
	}

	public final String getCompanyId() {
		return companyId;
	}

	public final int getCompanyKey() {
		return companyKey;
	}

	public final int getJobs() {
		return jobs;
	}

	public final Thread getT() {
		return t;
	}

	public final synchronized int getFinishedJobs() {
		return finishedJobs;
	}

	public final boolean isJobsSet() {
		return jobs >= 0;
	}

	public final void setCompanyId(String compId) {
		this.companyId = compId;
	}

	/**
	 * Called at the very start of init, before the company key and company are assigned, so at
	 * that point only the company id has been set.
	 */
	abstract protected int countJobs();

	/**
	 * a init method for the object of this class.
	 */
	protected void init() throws Exception {
		jobs = countJobs();
		companyKey = IndexRebuilder.computeCompanyKey(companyId);
		
		// A failed company lookup is logged and rethrown, so no thread is started and the subclass
		// constructor that called init fails.
		try {
			company = companyIF.findCompany(companyKey);
		} catch (Exception e) {
			logger.warn("init {} fails ! {}", this.getClass().getName(), e);
			throw e;
		}

		// Starting the thread comes last so that run, on the new thread, sees every field assigned
		// above.
		t = new Thread(this);
		t.start();
	}

	protected final List<Integer> loadProjKeys() {
		return reindexDao.getAllProjectKeys(companyId);
	}
	/**
	 * Called once per processed item from the rebuild thread.
	 */
	protected final synchronized void increaseFinishJobs() {
		IndexRebuilder.increaseFinishedEntries();
		finishedJobs++;
	}

}
