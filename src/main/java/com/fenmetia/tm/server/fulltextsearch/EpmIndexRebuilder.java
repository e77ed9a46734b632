/*
 * Rebuilds the full-text search entries for one company's projects, topics, news, non-meeting
 * events and document deliveries. The constructor sets the company and then calls init, which
 * loads the project keys that handleNews walks. run calls the five handlers in a fixed order. Each
 * handler loads its items, converts creation and modification times to dates in the company time
 * zone, and makes one IndexRebuilder.createLuceneSearchIndex call per item. Every item except
 * meetings is marked finished even if indexing failed, so progress measured against countJobs
 * keeps moving.
 */
package com.fenmetia.tm.server.fulltextsearch;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.Event;
import com.fenmetia.tm.data.News;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TopicBase;

import java.util.List;

class EpmIndexRebuilder extends RebuilderBase {

	/**
	 * Project keys from loadProjKeys; handleNews appends 0 to this same list and queries news once
	 * per entry.
	 */
	private List<Integer> projKeys;
	/**
	 * Lower and upper bounds in the yyyymmdd form that getYYYYMMDD produces, passed as the date
	 * range to loadEventsByCompany.
	 */
	private static final int MIN_DATE = 19700101;
	private static final int MAX_DATE = 21001231;

	/**
	 * Sets the company and initializes the rebuilder, which also loads all projKeys.
	 * @throws Exception 
	 * 
	 * */
	EpmIndexRebuilder(String compId) throws Exception {
		super();
		// The company id is set before init, so loadProjKeys and super.init run with it already in
		// place.
		setCompanyId(compId);
		init();
	}

	@Override
	protected void init() throws Exception {
		projKeys = loadProjKeys();
		super.init();
	}

	@Override
	protected int countJobs() {
		// Sums five per-company counts into one job total; the handlers call increaseFinishJobs
		// once per item they process, except meetings.
		int project = reindexDao.getNumberOfTotalProjects(getCompanyId());
		int topic = reindexDao.getNumberOfTotalTopics(getCompanyId());
		int news = reindexDao.getNumberOfTotalNews(getCompanyId());
		int event = reindexDao.getNumberOfTotalEvents(getCompanyId());
		int docDelivery = reindexDao.getNumberOfTotalDocDeliveries(getCompanyId());
		return project + topic + news + event + docDelivery;
	}

	private void handleProjects() throws ServerException {
		List projects = projectIF.getProjects(getCompanyKey());
		ProjectBase proj;
		CtuDate cDate;

		for(Object o : projects) {
			proj = (ProjectBase) o;
			cDate = new CtuDate();
			try {
				// If the creation time cannot be converted, the date falls back to today, so the
				// entry still gets a valid yyyymmdd value.
				cDate = new CtuDate(proj.getCreatedAt(), getCompany().getTimeZone());
			} catch(Exception e) {
				cDate.setToToday();
			}

			// Fields are appended with a space between them, and null fields are skipped.
			StringBuilder sb = new StringBuilder();
			// Example: objective "Launch", budget null and resources "Team" give "Launch Team "
			// with a trailing space.
			appendField(sb, proj.getObjective());
			appendField(sb, proj.getDeliverables());
			appendField(sb, proj.getBudget());
			appendField(sb, proj.getResources());
			appendField(sb, proj.getAssumptions());
			appendField(sb, proj.getConstraints());
			appendField(sb, proj.getOthers());

				try {
					// Projects use searchType 1 and objKey projObjKey, so the document id becomes
					// "1-" plus that key; the creation date fills both the created and modified
					// slots.
					IndexRebuilder.createLuceneSearchIndex(getCompanyId(), 0, 0, 0, -1, 0, -1, 
							proj.getProjObjKey(), 1, 
							proj.getProjName(), proj.getProjDesc(), false, sb.toString(),
							proj.getCreatedBy(), cDate.getYYYYMMDD(), cDate.getYYYYMMDD(),proj.getKnowledgeTypes(), proj.getIsArchivedFlag());
				} catch (Exception e) {
					logger.warn("create indexes for project: {} fails ! {}", proj.getProjObjKey(), e.getMessage());
				}

			// Counted even after a failed index call, so the progress total can still be reached.
			increaseFinishJobs();
			logger.trace("process ProjectBase {} done", proj.getProjObjKey());
			proj = null;
		}
		logger.trace("process projects all done");
	}

	private static void appendField(StringBuilder sb, Object value) {
		if(value != null) {
			sb.append(value).append(' ');
		}
	}

	private void handleTopics() throws ServerException {
		List topics = topicIF.findTopics(getCompanyKey(), "");
		TopicBase topic;
		CtuDate cDate, mDate;

		for(Object o : topics) {
			topic = (TopicBase) o;

			cDate = new CtuDate();
			try {
				cDate = new CtuDate(topic.getCreatedAt(), getCompany().getTimeZone());
			} catch(Exception e) {
				cDate.setToToday();
			}

			mDate = new CtuDate();
			try {
				mDate = new CtuDate(topic.getLastModifiedAt(), getCompany().getTimeZone());
			} catch(Exception e) {
				mDate.setToToday();
			}

			try {
				// The topic key serves as both topicObjKey and objKey, with udaSet 1, searchType 2
				// and UDA text from computeUda(TopicBase).
				IndexRebuilder.createLuceneSearchIndex(getCompanyId(), topic.getProjObjKey(), topic.getTopicObjKey(), 
						topic.getParentObjKey(), topic.getParentObjType(), 0, 1, 
						topic.getTopicObjKey(), 2,
						topic.getTopicSummary(), topic.getTopicDesc(), false, IndexRebuilder.computeUda(topic), 
						topic.getCreatedBy(), cDate.getYYYYMMDD(), mDate.getYYYYMMDD(), topic.getKnowledgeTypes(), topic.getIsArchivedFlag());
			} catch (Exception e) {
				logger.warn("create indexes for topic: {} fails ! {}", topic.getTopicObjKey(), e.getMessage());
			}

			increaseFinishJobs();
			logger.trace("process Topic {} done", topic.getTopicObjKey());
			topic = null;
		}
		logger.trace("process topics all done");
	}

	private void handleDocDeliveries() {

		List docDeliveries = docDeliveryDao.loadDocDeliveriesByCompanyKey(getCompanyKey());
		DocDelivery doc;
		CtuDate cDate, mDate;
		for(Object o : docDeliveries) {
			doc = (DocDelivery)o;
			cDate = new CtuDate();
			try {
				cDate = new CtuDate(doc.getCreatedAt(), getCompany().getTimeZone());
			} catch(Exception e) {
				cDate.setToToday();
			}

			mDate = new CtuDate();
			try {
				mDate = new CtuDate(doc.getLastModifiedAt(), getCompany().getTimeZone());
			} catch(Exception e) {
				mDate.setToToday();
			}
			int type;
			// Type "O" maps to udaSet 1 and any other type to 0; getType() must be non-null
			// because equals is called on it outside the try.
			if(doc.getType().equals("O")) {
				type = 1;
			} else {
				type = 0;
			}
			try {
				// The returned text is passed in as udas; deliveries are indexed with searchType
				// 16 and isArchived "N".
				String udaValues = docDeliveryIF.getSearchIndexData(doc, getCompany().getResourceBundle(), null);
				// A failure is logged and the delivery still counts as done.
				IndexRebuilder.createLuceneSearchIndex(getCompanyId(), doc.getProjObjKey(), 0, 
						0, 1, 
						0, type, 
						doc.getDocDeliveryKey(), 16,
						doc.getSummary(), doc.getDescription(), false, udaValues, 
						doc.getCreatedBy(), cDate.getYYYYMMDD(), mDate.getYYYYMMDD(), doc.getKnowledgeObjKeys(), "N");
			} catch (Exception e) {
				logger.warn("create indexes for doc delivery: {} fails ! {}", doc.getDocDeliveryKey(), e.getMessage());
			}

			increaseFinishJobs();
			logger.trace("process doc delivery {} done", doc.getDocDeliveryKey());
			doc = null;
		}
		logger.trace("process doc deliveries all done");
	}

	private void handleNews() throws ServerException {
		// get news which do not have any project keys
		projKeys.add(0);
		News news;
		CtuDate cDate, mDate;

		for(int projObjKey : projKeys) {
			// rootObjKey comes from the loop key, not from the news item itself.
			List newsList = newsIF.getAllNewsListByProjKey(getCompany(), projObjKey);
			logger.trace("proj {}  has {}  news", projObjKey, newsList.size());
			for(Object o : newsList) {
				news = (News)o;
				cDate = new CtuDate();
				try {
					cDate = new CtuDate(news.getCreatedAt(), getCompany().getTimeZone());
				} catch(Exception e) {
					cDate.setToToday();
				}

				mDate = new CtuDate();
				try {
					mDate = new CtuDate(news.getLastModifiedAt(), getCompany().getTimeZone());
				} catch(Exception e) {
					mDate.setToToday();
				}

				try {
					// isHTML is passed through so that createLuceneSearchIndex strips tags from
					// the description; udas and knowledgeTypes are empty.
					IndexRebuilder.createLuceneSearchIndex(getCompanyId(), projObjKey, 0, 0, 
							1, 0, -999, news.getNewsObjKey(), 
							9, 
							news.getNewsSummary(), news.getNewsDesc(), news.isHTML(), "", 
							news.getCreatedBy(), cDate.getYYYYMMDD(), mDate.getYYYYMMDD(), "", news.getIsArchivedFlag());
				} catch (Exception e) {
					logger.warn("create indexes for news: {} fails ! {}", news.getNewsObjKey(), e.getMessage());
				}

				increaseFinishJobs();
				logger.trace("process News {} done", news.getNewsObjKey());
				news = null;
			}
		}
		logger.trace("process news all done");
	}

	private void handleEvents() throws ServerException {
		List events = eventDao.loadEventsByCompany(getCompanyKey(), MIN_DATE, MAX_DATE);
		Event event;
		CtuDate cDate, mDate;
		for(Object o : events) {
			event = (Event)o;
			// Meetings are skipped before increaseFinishJobs, so they are neither indexed nor
			// counted as finished.
			if(event.isMeeting()) {
				continue;
			}
			cDate = new CtuDate();
			try {
				cDate = new CtuDate(event.getCreatedAt(), getCompany().getTimeZone());
			} catch(Exception e) {
				cDate.setToToday();
			}

			mDate = new CtuDate();
			try {
				mDate = new CtuDate(event.getLastModifiedAt(), getCompany().getTimeZone());
			} catch(Exception e) {
				mDate.setToToday();
			}

				try {
					IndexRebuilder.createLuceneSearchIndex(getCompanyId(), event.getProjObjKey(), 0, 0, 
							1, 0, -999, event.getEventObjKey(), 
							10, 
							event.getEventSummary(), event.getEventDesc(), false, "", 
							event.getCreatedBy(), cDate.getYYYYMMDD(),  mDate.getYYYYMMDD(), "", "N");
				} catch (Exception e) {
					logger.warn("create indexes for event: {}  fails ! {}", event.getEventObjKey(), e.getMessage());
				}

			increaseFinishJobs();
			logger.trace("process Event {} done", event.getEventObjKey());
			event = null;
		}
		logger.trace("process events all done");
	}
	

	@Override
	public void run() {
		// Each handler has its own try, so a ServerException in one is logged and the later
		// handlers still run.
		try {
			handleProjects();
		} catch (ServerException e) {
			logger.warn("reindex projects of company {} failed ! {}", getCompanyId(), e.getMessage());
		}

		try {
			handleTopics();
		} catch (ServerException e) {
			logger.warn("reindex topics of company {} failed ! {}", getCompanyId(), e.getMessage());
		}

		try {
			handleNews();
		} catch (ServerException e) {
			logger.warn("reindex news of company {} failed ! {}", getCompanyId(), e.getMessage());
		}

		try {
			handleEvents();
		} catch (ServerException e) {
			logger.warn("reindex events of company {} failed ! {}", getCompanyId(), e.getMessage());
		}
		// handleDocDeliveries declares no checked exception, so it runs last without a wrapper.
		handleDocDeliveries();
	}

}
