/*
 * Declares per-company counts and ascending key lists, each taking the company's string id rather
 * than its numeric key.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.Literal;

import java.util.List;

public interface ReindexDaoIF {
	int getNumberOfTotalProjects(String companyId);

	int getNumberOfTotalTopics(String companyId);

	int getNumberOfTotalTasks(String companyId);

	int getNumberOfTotalDocs(String companyId);

	int getNumberOfTotalEvents(String companyId);

	int getNumberOfTotalNews(String companyId);

	int getNumberOfTotalDocDeliveries(String companyId);

	int getNumberOfTotalBulletinPosts(String companyId);

	int getNumberOfTotalMeetings(String companyId);

	int getNumberOfTotalIssues(String companyId);

	int getNumberOfTotalActions(String companyId);

	int getNumberOfTotalMeetingDiscussions(String companyId);

	int getNumberOfTotalOrganizations(String companyId);

	int getNumberOfTotalUsers(String companyId);

	/**
	 * The only method with an extra argument: criteria may be null to count every attachment,
	 * otherwise its text narrows the count.
	 */
	int getNumberOfAttachments(String companyId, Literal criteria);

	int getNumberOfTotalBulletinAttachments(String companyId);
	
	List<Integer> getAllProjectKeys(String companyId);
	
	List<Integer> getWorksheetObjKeys(String companyId);

}
