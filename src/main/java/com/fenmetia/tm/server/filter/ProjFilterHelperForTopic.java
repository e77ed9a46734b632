/*
 * Filters a list of topics against one project filter: the constructor copies the filter's
 * reference number, attribute type and value, then runs the search right away and keeps the result
 * for getFindTopics. findTopics sends control to exactly one search method, chosen first by fixed
 * reference numbers and then by attribute type. Each search method walks the raw topics in order
 * and appends matches to a fresh list. Several of them return the caller's raw list itself when
 * the filter value is empty. Some rewrite _attrValue before matching, so one instance serves one
 * search only. User lookups go through UserIF and project member lists through ProjectIF.
 */
package com.fenmetia.tm.server.filter;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjFilter;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.UserIF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjFilterHelperForTopic {
	private final Logger _cat = LoggerFactory.getLogger(getClass());

	private final ProjFilter _projectFilter;
	private final int _attrRefNo;
	private final int _attrRefType;
	/**
	 * Not final because the selection, knowledge and "other author/executer" searches overwrite
	 * it, either wrapped in commas or replaced by a member key list; after the search it no longer
	 * holds the filter's value.
	 */
	private String _attrValue;
	
	private Company _company = null;
	private ProjectBase _projBase = null;
	private User _user = null;
	private List<TopicBase> _findTopics = new ArrayList<TopicBase>();
	/**
	 * Holds the caller's own list, not a copy, so a search that returns it on an empty filter
	 * hands back that same object.
	 */
	private List<TopicBase> _rawTopics = new ArrayList<TopicBase>();
	
	private UserIF userIF;
	private ProjectIF projectIF;
	
	public ProjFilterHelperForTopic(Company company,
									User user,
									ProjectBase projBase,
									ProjFilter projectFilter,
									List<TopicBase> rawTopics) throws ServerException
	{
		// Both beans are fetched before findTopics runs at the end of the constructor, because the
		// user, access-list and member searches call them.
		userIF = AppUtil.getApplicationContext().getBean(UserIF.class);
		projectIF = AppUtil.getApplicationContext().getBean(ProjectIF.class);
	
		_projectFilter = projectFilter;
		_attrRefNo = projectFilter.getAttrRefNo();
		_attrRefType = projectFilter.getAttrRefType();
		_attrValue = projectFilter.getAttrValue();
		_company = company;
		_projBase = projBase;
		_user = user;
		_rawTopics = rawTopics;

		// The search runs eagerly, so any ServerException from a user or member lookup surfaces
		// from the constructor.
		_findTopics = findTopics();
	}
	
	private List<TopicBase> findTopics() throws ServerException {
		List<TopicBase> findedTopicsList = new ArrayList<TopicBase>();
		
		// Order matters: fixed reference numbers are tested first, then BIA date numbers, then
		// attribute types 4, 5 and 3. A number caught by an earlier test never reaches a type
		// branch, and a filter matching none of them yields the empty list.
		if (_attrRefNo == 21004)			return searchByProcessExecuterId(findedTopicsList);
		else if ((_attrRefNo == 21005) ||
				 (_attrRefNo == 2002))					 			return searchByCreatedBy(findedTopicsList);
		
		else if ((_attrRefNo == 21006) ||
				 (_attrRefNo == 2005))					 			return searchByOwnerKey(findedTopicsList);
		
		else if (_attrRefNo == 2033)  			return searchByAccessList(findedTopicsList);
		
		else if (_attrRefNo == 2032) 	 			return searchByKnowledge(findedTopicsList);
		
		else if (_attrRefNo == 2008)  	return searchByMilestone(findedTopicsList);
		
		else if (AppUtil.isTopicBiaDateType(_attrRefNo))									return searchByDateTypeFieldsInBia(findedTopicsList);
		else if (_attrRefType == 4)							return searchByUserIdTypeFieldInSdaUda(findedTopicsList);
		else if (_attrRefType == 5)							return searchBySelectionTypeFieldInSdaUda(findedTopicsList);
		else if (_attrRefType == 3)								return searchByDateTypeFieldInSdaUda(findedTopicsList);

		return findedTopicsList;
	}
	
	private List<TopicBase> searchByDateTypeFieldInSdaUda(List<TopicBase> findedTopicsList) {
		// An empty value means no restriction, and the raw list itself is returned.
		if (_attrValue.isEmpty()) {
			return _rawTopics;
		}
		
		String dateValue = "";
		// The filter value is normalised through CtuDate and then compared by exact string
		// equality, so a stored date in any other text form never matches.
		dateValue = new CtuDate(_attrValue).toYYYYMMDD();
		for (TopicBase rawTopic : _rawTopics) {
			
			String rawTopicValue = null;
			// reference numbers from 10000 on address SDA fields
			if (_attrRefNo >= 10000)
			{
				// For example, reference 10003 reads SDA index 3, while reference 3 reads UDA 3.
				rawTopicValue = rawTopic.getSdaValue(_attrRefNo - 10000);
			}
			else
			{
				rawTopicValue = rawTopic.getUdaValue(_attrRefNo);
			}
			
			if (null != rawTopicValue && rawTopicValue.equals(dateValue))
			{
				findedTopicsList.add(rawTopic);
			}
		}
		return findedTopicsList;
	}

	private List<TopicBase> searchBySelectionTypeFieldInSdaUda(List<TopicBase> findedTopicsList) {
		if (_attrValue.isEmpty()) {
			return _rawTopics;
		}
		
		// Wrapping in commas makes contains match whole entries of a comma-delimited stored value:
		// filter "B" matches ",A,B," but not ",AB,". A value "A,B" becomes ",A,B," and matches
		// only where those entries sit next to each other in that order.
		_attrValue = "," + _attrValue + ",";
		for (TopicBase rawTopic : _rawTopics) {
			
			String rawTopicValue = null;
			if (_attrRefNo >= 10000)
			{
				rawTopicValue = rawTopic.getSdaValue(_attrRefNo - 10000);
			}
			else
			{
				rawTopicValue = rawTopic.getUdaValue(_attrRefNo);
			}
			
			if (null != rawTopicValue && rawTopicValue.contains(_attrValue))
			{
				findedTopicsList.add(rawTopic);
			}
		}
		
		return findedTopicsList;
	}

	private List<TopicBase> searchByUserIdTypeFieldInSdaUda(List<TopicBase> findedTopicsList) throws ServerException {
		// An unparseable value gives key 0. If no user is found, a non-empty value matches no
		// topic.
		int iQueryUserKey = getIntFilterValue(_projectFilter, 0);
		// The field stores user IDs, not keys, so the key parsed from the filter is turned into
		// that user's ID, which is comma-wrapped as in the selection search.
		User queryUser = userIF.getUserByUserKey(_company, iQueryUserKey);
		
		String queryUserID = _projectFilter.getAttrValue();
		if (null != queryUser)
		{
			queryUserID = queryUser.getUserID();
			queryUserID = "," + queryUserID + ",";
		}
		else if (!queryUserID.isEmpty())
		{
			return findedTopicsList;
		}
		
		// When the filter value is empty and no user is found, queryUserID stays "", and
		// contains("") is true for every non-null field value, so every topic that has a value
		// matches.
		for (TopicBase rawTopic : _rawTopics) {
			
			String rawTopicValue = null;
			if (_attrRefNo >= 10000)
			{
				rawTopicValue = rawTopic.getSdaValue(_attrRefNo - 10000);
			}
			else
			{
				rawTopicValue = rawTopic.getUdaValue(_attrRefNo);
			}
			
			if (null != rawTopicValue && rawTopicValue.contains(queryUserID))
			{
				findedTopicsList.add(rawTopic);
			}
		}
		
		return findedTopicsList;
	}
	
	

	private List<TopicBase> searchByDateTypeFieldsInBia(List<TopicBase> findedTopicsList) {
		if (_attrValue.isEmpty()) {
			return _rawTopics;
		}
		
		String dateValue = "";
		dateValue = new CtuDate(_attrValue).toYYYYMMDD();
		for (TopicBase rawTopic : _rawTopics) {
			// BIA values are read with the reference number itself, with no 10000 offset.
			String rawTopicValue = rawTopic.getBiaValue(_attrRefNo);
			if (null != rawTopicValue && rawTopicValue.equals(dateValue))
			{
				findedTopicsList.add(rawTopic);
			}
		}

		return findedTopicsList;
	}

	private List<TopicBase> searchByMilestone(List<TopicBase> findedTopicsList) {
		if (_attrValue.isEmpty()) {
			return _rawTopics;
		}
		
		// Any value other than "Y" in either case, such as "N", selects the topics that are not
		// milestones.
		boolean onBeMilestone = _attrValue.equalsIgnoreCase("Y");
		for (TopicBase rawTopic : _rawTopics) {
			if (rawTopic.isMilestone() == onBeMilestone)
			{
				findedTopicsList.add(rawTopic);
			}
		}
		
		return findedTopicsList;
	}

	private List<TopicBase> searchByKnowledge(List<TopicBase> findedTopicsList)
	{
		if (_attrValue.isEmpty()) {
			return _rawTopics;
		}
		
		_attrValue = "," + _attrValue + ",";
		
		for (TopicBase rawTopic : _rawTopics) {
			String rawTopicValue = rawTopic.getBiaValue(_attrRefNo);
			if (null != rawTopicValue && rawTopicValue.contains(_attrValue))
			{
				findedTopicsList.add(rawTopic);
			}
		}
		
		return findedTopicsList;
	}

	private List<TopicBase> searchByAccessList(List<TopicBase> findedTopicsList) throws ServerException
	{
		// The default of -1 makes an unparseable value return all raw topics. A parsed key with no
		// matching user returns the empty list.
		int iQueryUserKey = getIntFilterValue(_projectFilter, -1);
		if (-1 == iQueryUserKey || _attrValue.isEmpty()) return _rawTopics;
		
		User queryUser = userIF.getUserByUserKey(_company, iQueryUserKey);

		if (null != queryUser)
		{
			for (TopicBase rawTopic : _rawTopics)
			{
				if (rawTopic.inAccessList(queryUser))
				{
					findedTopicsList.add(rawTopic);
				}
			}
		}

		return findedTopicsList;
	}

	private List<TopicBase> searchByOwnerKey(List<TopicBase> findedTopicsList) throws ServerException
	{
		// "-999" selects topics owned by anyone outside the project members
		boolean lookForOtherAuthor = (_attrValue.indexOf("-999") >= 0) ? true : false;
		
		// In this mode the value becomes the member keys taken from each option's "VALUE", such as
		// "5,8,", and the match is inverted: owners in that list are dropped and all others are
		// kept.
		if (lookForOtherAuthor)
		{
			StringBuilder memberBuffer = new StringBuilder();
			List<HashMap<String, String>> memberOptions = projectIF.getProjMemberOptions(_company, _projBase, _user, false, false);
			for (HashMap<String, String> option : memberOptions)
			{
				memberBuffer.append(option.get("VALUE"));
				memberBuffer.append(",");
			}
			_attrValue = memberBuffer.toString();
		}
		
		// String.split drops trailing empty strings, so "5,8," gives ["5","8"]. In normal mode
		// "5,8" keeps topics owned by 5 or 8, and a key with spaces, such as " 8", never equals
		// Integer.toString of an owner key.
		String[] ownerKeyArray = _attrValue.split(",");
		
		for (TopicBase rawTopic : _rawTopics)
		{
			boolean found = false;
			for (String key : ownerKeyArray)
			{
				if (Integer.toString(rawTopic.getTopicOwnerKey()).equals(key))
				{
					if (!lookForOtherAuthor)
					{
						findedTopicsList.add(rawTopic);
					}
					found = true;
					break;
				}
			}
			
			if (!found && lookForOtherAuthor)
			{
				findedTopicsList.add(rawTopic);
			}
		}
		
		return findedTopicsList;
	}

	/**
	 * Works like searchByOwnerKey, but compares the creator key instead of the owner key.
	 */
	private List<TopicBase> searchByCreatedBy(List<TopicBase> findedTopicsList) throws ServerException
	{
		boolean lookForOtherAuthor = (_attrValue.indexOf("-999") >= 0) ? true : false;
		
		if (lookForOtherAuthor)
		{
			StringBuilder memberBuffer = new StringBuilder();
			List<HashMap<String, String>> memberOptions = projectIF.getProjMemberOptions(_company, _projBase, _user, false, false);
			for (HashMap<String, String> option : memberOptions)
			{
				memberBuffer.append(option.get("VALUE"));
				memberBuffer.append(",");
			}
			_attrValue = memberBuffer.toString();
		}
		
		String[] createdByKeyArray = _attrValue.split(",");
		
		for (TopicBase rawTopic : _rawTopics)
		{
			boolean found = false;
			for (String key : createdByKeyArray)
			{
				if (Integer.toString(rawTopic.getCreatedBy()).equals(key))
				{
					if (!lookForOtherAuthor)
					{
						findedTopicsList.add(rawTopic);
					}
					found = true;
					break;
				}
			}
			
			if (!found && lookForOtherAuthor)
			{
				findedTopicsList.add(rawTopic);
			}
		}
		
		return findedTopicsList;
	}

	private List<TopicBase> searchByProcessExecuterId(List<TopicBase> findedTopicsList) throws ServerException
	{
		// Unlike the two author searches, this mode starts only when the value is exactly
		// ",-999,", not when it merely contains -999. The member options are also requested with
		// the fourth argument true.
		boolean lookForOtherExecuter = _attrValue.equals(",-999,") ? true : false;
		
		if (lookForOtherExecuter)
		{
			StringBuilder memberBuffer = new StringBuilder();
			List<HashMap<String, String>> memberOptions = projectIF.getProjMemberOptions(_company, _projBase, _user, true, false);
			for (HashMap<String, String> option : memberOptions)
			{
				memberBuffer.append(option.get("VALUE"));
				memberBuffer.append(",");
			}
			_attrValue = memberBuffer.toString();
		}
		
		// A value such as ",5,8," splits into "", "5" and "8", so the empty first element is also
		// passed to isAppointedTo.
		String[] executerIDArray = _attrValue.split(",");
		
		for (TopicBase rawTopic : _rawTopics)
		{
			boolean found = false;
			for (String id : executerIDArray)
			{
				if (rawTopic.isAppointedTo(id))
				{
					if (!lookForOtherExecuter)
					{
						findedTopicsList.add(rawTopic);
					}
					found = true;
					break;
				}
			}
			
			if (!found && lookForOtherExecuter)
			{
				findedTopicsList.add(rawTopic);
			}
		}
		
		return findedTopicsList;
	}
	
	/**
	 * Returns the list built in the constructor, which may be the caller's raw list.
	 */
	public List<TopicBase> getFindTopics()
	{
		return _findTopics;
	}
	
	/**
	 * Any exception from parsing, including one for a null value, leaves defaultVal: "12" gives
	 * 12, while "abc" gives the default.
	 */
	private int getIntFilterValue(ProjFilter projectFilter, int defaultVal)
	{
		int result = defaultVal;
		try
		{
			result = Integer.parseInt(projectFilter.getAttrValue());
		}
		catch (Exception e)
		{
			
		}
		
		return result;
	}
}
