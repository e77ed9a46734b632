/*
 * Contract for loading all domains or one by ID and for creating and updating domain rows;
 * DomainDao implements it, and only updateDomain takes a status.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.Domain;

import java.util.List;

public interface DomainDaoIF {
	
	public  List<Domain> loadDomains();
	public  Domain loadDomainByDomainId(String domainID);
	public  void createDomain(String domainID, String domainName, String domainType, String language, String languageSupport, String timezoneID, String domainShowCompanyList, String companyLabel);
	public  void updateDomain(String domainID, String domainName, String language, String languageSupport, String domainStatus, String timezoneID, String domainShowCompanyList, String companyLabel);

}
