/*
 * Declares the domain service: creating and updating domains from submitted forms, loading them at
 * setup, looking them up by name or ID, building paths under a domain, picking a default language,
 * and syncing users with a directory service.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.data.Domain;

import java.util.HashMap;
import java.util.List;

public abstract interface DomainIF extends IFServer {
	/**
	 * creatDomain returns a String and may throw ServerException. creatDirectDomain returns
	 * nothing and declares only ValidationException, and the update pair splits the same way.
	 */
	public abstract String creatDomain(FormSetting formSetting)
			throws ValidationException, ServerException;

	public abstract void creatDirectDomain(FormSetting formSetting)
			throws ValidationException;

	public abstract void updateDomain(Domain domain,
			FormSetting formSetting) throws ValidationException,
			ServerException;

	public abstract void updateDirectDomain(Domain domain,
			FormSetting formSetting) throws ValidationException;

	public abstract void setupDomains() throws ServerException;

	public abstract List<Domain> getDomains();

	/**
	 * Returns a raw HashMap, so key and value types are unchecked; setDomainHandlers below takes
	 * one too.
	 */
	public abstract HashMap getDomainNameTable();

	public abstract Domain getDomainByDomainName(String domainName);

	public abstract Domain getDomainByDomainID(String domainID);

	/**
	 * Overloaded to take either a Domain or just its name with the path.
	 */
	public abstract String computePath(Domain domain, String path);

	public abstract String computePath(String domainName, String path);

	public abstract void setDomainHandlers(HashMap domainHandlers);

	/**
	 * Takes the requested language, the domain and a company key, and returns the language to use.
	 */
	public abstract HttpLanguage getDefaultLang(HttpLanguage language,
			Domain domain, int companyKey);

	public abstract void syncUsersWithDirectoryService();
}
