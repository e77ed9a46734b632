/*
 * Turns two comma-separated recipient strings into one comma-joined address list. expand puts the
 * addresses from mailTo first, then the result of parseHiddenMailTo. There, each segment that is
 * not an address is taken as a subteam, group or contact key. That key is either looked up into
 * real addresses (expandType 0) or encoded as key plus the fake-mail suffix (expandType 1). UserIF
 * and NotifierIF do the lookups, scoped by the company; the user, when present, supplies the
 * resource bundle. isValidEmail decides which path each segment takes.
 */
package com.fenmetia.tm.server.notifier;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Contact;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserGroup;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.UserIF;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailExpander {

    private static final Logger LOG = LoggerFactory.getLogger(EmailExpander.class);
	private static final String FAKE_MAIL = "@fakeMail.com.tw";
	
	private UserIF userIf;
	private NotifierIF notifierIf;
	private Company company;
	/**
	 * May be null; expandEmailsOfGroup then uses the company's resource bundle instead.
	 */
	private User user;
	
	public EmailExpander(UserIF userIf, NotifierIF notifierIf, Company company, User user) {
		this.userIf = userIf;
		this.notifierIf = notifierIf;
		this.company = company;
		this.user = user;
	}

	/**
	 * Expand input data into a comma separated mail list.
	 * Addresses in mailTo are kept as they are; segments of hiddenMailTo that are
	 * not valid emails (see {@link #isValidEmail(String)}) are expanded according to expandType.
	 */
	public String expand(String mailTo, String hiddenMailTo, int expandType) throws ServerException {
		LOG.debug("Trying to expand two input into emails :");
		LOG.debug("mailTo : " + mailTo);
		LOG.debug("hiddenMailTo : " + hiddenMailTo);

		List<String> result = new ArrayList<>();
		// Order is kept, mailTo entries first and then hidden entries, and duplicates are not
		// removed here.
		result.addAll(parseMailTo(mailTo));
		result.addAll(parseHiddenMailTo(hiddenMailTo, expandType));

		String mailStr = CtuUtil.joinTokens(result, ",");
		LOG.info("Expanded emails are : " + mailStr);
		return mailStr;
	}

	private List<String> parseMailTo(String mailTo) {
		List<String> addresses = new ArrayList<>();

		List<String> tokens = CtuUtil.makeTokens(mailTo, ",");
		for (String segment : tokens) {
			// Segments without "@", and fake-mail encodings, are dropped here rather than expanded
			// as they are in parseHiddenMailTo.
			if (isValidEmail(segment)) 
				addresses.add(segment);
		}

		return addresses;
	}
	
    private List<String> parseHiddenMailTo(String hiddenMailTo, int expandType) throws ServerException {
    	List<String> addresses = Lists.newArrayList();
    	List<String> segments = CtuUtil.makeTokens(hiddenMailTo, ",");
		for (String segment : segments) {
			if (isValidEmail(segment)) {
				addresses.add(segment);
			} else {
				List<String> expandedEmails = expandIntoAddresses(segment, expandType);
				addresses.addAll(expandedEmails);
			}
		}        
		return addresses;
	}

	private List<String> expandIntoAddresses(String segment, int expandType) throws ServerException {
		String key = segment;
		if (key.contains(FAKE_MAIL)) key = key.substring(0, key.indexOf(FAKE_MAIL)).trim();
		
		// 0: expand group into emails, 1: encode group into fake email
		if (expandType == 0) {
			return expandEmailsOfGroup(key);
		} else if (expandType == 1) {
			return encodeGroupToEmail(key);
		} else {
			LOG.info("Unknown expand type : " + expandType);
			return Collections.emptyList();
		}			
    }

	private List<String> expandEmailsOfGroup(String key) throws ServerException {
		// SUBTEAM_7 is passed on as 7. The notifier's string stays a single list element, so it
		// may itself hold several comma-separated addresses; only one trailing comma is cut.
		if (key.startsWith("SUBTEAM_")) {
			String emails = notifierIf.transSubteamToEmail(company, key.replaceAll("SUBTEAM_", ""));
			if (emails.endsWith(","))
				emails = emails.substring(0, emails.length()-1);
			return Lists.newArrayList(emails);
		}
		
		// A key that is neither a subteam nor an integer expands to nothing.
		if (!CtuUtil.isInteger(key)) return Collections.emptyList();
		
		int groupKey = Integer.parseInt(key);
		List<User> usersInGroup = userIf.getUsersByGroupKey(company, groupKey);
		// A group with users takes priority over a contact with the same number. Users without an
		// active email are skipped, so a group whose users all lack one returns an empty list
		// without trying the contact.
		if (!usersInGroup.isEmpty()) {
			List<String> expandList = Lists.newArrayList();
			for (User oneUser : usersInGroup) {
				if (oneUser.hasActiveEmail()) {
					expandList.add(oneUser.getActiveEmail());
				}
			}
			return expandList;
		}
		
		Contact contact = userIf.getContactByContactKey(groupKey);
		if (contact != null) {
			CtuResourceBundle rb = (user == null ? company.getResourceBundle() : user.getResourceBundle());
			List<String> allMailFromContact = userIf.expandInfoFromContact(contact, company, rb, 1);
			return Lists.newArrayList(allMailFromContact);
		}
		
		return Collections.emptyList();
	}
	
	private List<String> encodeGroupToEmail(String key) throws ServerException {
		if (CtuUtil.isInteger(key)) {
			int groupKey = Integer.parseInt(key);
			UserGroup userGroup = userIf.getUserGroupByGroupKey(groupKey);
			if (userGroup != null) return Lists.newArrayList(key + FAKE_MAIL); // encode into key@fakeMail.com.tw

			Contact contact = userIf.getContactByContactKey(groupKey);
			if (contact != null) return Lists.newArrayList(key + FAKE_MAIL); // encode into key@fakeMail.com.tw
		}
		
		return Collections.emptyList();
	}

	/**
	 * Any string contains "@" will be judge to be a valid email address except string which contains 
	 * fake mail pattern {@link #FAKE_MAIL}, since it may also be a group key look like key@fakeMail.com.tw.
	 */
	private boolean isValidEmail(String string) {
		// String.contains is case-sensitive, so the suffix written in other letter case counts as
		// a real address.
		return string.contains("@") && !string.contains(FAKE_MAIL);
	}

}
