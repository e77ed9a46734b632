/*
 * Declares the document version service: company-wide version lists, version definitions and
 * rules, and per-project mappings that can be read, filled with defaults, built from form input,
 * saved and checked. Implementations must also meet the CacheManager contract for Integer keys and
 * DocVersionRule values. No method takes a Connection or declares ServerException; only
 * turnFormSettingToProjDocVersionMapping declares a checked exception, ValidationException.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocVersion;
import com.fenmetia.tm.data.DocVersionDef;
import com.fenmetia.tm.data.DocVersionRule;
import com.fenmetia.tm.data.ProjDocVersionMapping;
import com.fenmetia.tm.data.ProjDocVersionRule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract interface DocVersionIF extends IFServer, CacheManager<Integer, DocVersionRule> {
	public abstract List<DocVersion> loadAllDocVersions(Company company);

	public abstract List<DocVersionDef> loadAllDocVersionDefs(Company company);

	public abstract DocVersionRule getDocVersionRule(Company company);

	/**
	 * Takes plain int keys, while the neighbouring mapping methods take a Company.
	 */
	public abstract List<ProjDocVersionMapping> getAllProjDocVersionMapping(
			int companyKey, int projKey);

	/**
	 * Receives the mappings to merge in and returns the full list for the project.
	 */
	public abstract List<ProjDocVersionMapping> getAllProjDocVersionMappingAndAddNewMapping(
			Company company, int projKey, List<ProjDocVersionMapping> mappings);

	/**
	 * Takes the version definitions so a default mapping can be produced when the project has
	 * none.
	 */
	public abstract List<ProjDocVersionMapping> getAllProjDocVersionMappingOrDefaultVersionMapping(
			Company company, int projKey, List<DocVersionDef> versionDefs);

	/**
	 * Returns the concrete HashMap type, while the definition-name method below returns Map.
	 */
	public abstract HashMap<String, String> getKMKeyToVersionDefKeyMap(
			List<ProjDocVersionMapping> mappings);

	public abstract Map<String, String> getAllDocVersionDefKeyToNameMapping(
			List<DocVersionDef> versionDefs);

	public abstract void enableProjectVersion(int companyKey, int projKey);

	public abstract void saveProjectVersionSetting(int companyKey, int projKey,
			List<ProjDocVersionMapping> mappings);

	/**
	 * Needs a LicenseKey along with the form and may reject the input with ValidationException.
	 */
	public abstract List<ProjDocVersionMapping> turnFormSettingToProjDocVersionMapping(
			Company company, int projKey, FormSetting formSetting,
			LicenseKey licenseKey) throws ValidationException;

	public abstract HashMap<String, ProjDocVersionMapping> getVersionDefKeyToProjDocVersionMapping(
			Company company, int projKey,
			List<DocVersionDef> versionDefs);

	/**
	 * Returns nothing and declares no exception, so it reports no result to the caller.
	 */
	public abstract void checkProjDocVersionMappingSetting(Company company,
			int projKey);

	public abstract ProjDocVersionRule getProjDocVersionRule(
			Company company, int projKey);
}
