/*
 * Declares the document numbering service used through Spring. One group of methods fetches the
 * next serial number for a document from a numbering scheme. Another maintains the company's
 * numbering schemes and their counters. A third maps schemes to document types for each project,
 * including turning submitted form settings into those mappings. Methods that change schemes or
 * mappings are declared transactional.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.NumberingScheme;
import com.fenmetia.tm.data.ProjDocNumberingScheme;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.numbering.NumberingGenerator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.transaction.annotation.Transactional;

/**
 * Extending InitializingBean means Spring calls afterPropertiesSet on the implementation once its
 * dependencies are injected.
 */
public interface SnGeneratorIF extends IFServer, InitializingBean {
	String fetchSn(Company company, int userKey, int docCatKey, String docType,
			FormSetting fs, String projectNo);

	String fetchSn(Company company, int docCatKey, int numberingSchemeKey,
			String docType, String projectNo);

	/**
	 * Annotations on interface methods take effect when the implementation is called through a
	 * Spring proxy. A call from inside the same bean does not go through that proxy.
	 */
	@Transactional
	String fetchSn(Company company, int docCatKey, Doc doc, String docType,
			String projectNo);

	@Transactional
	NumberingScheme createNumberingScheme(Company company, NumberingScheme scheme)
			throws ServerException, ValidationException;

	NumberingGenerator getNumberingGenerator(Company company,
			Project project, String docType);

	long getAndIncreaseLastSn(int companyKey, int numberingSchemeKey);

	List<NumberingScheme> getNumberingSchemes(int companyKey);

	NumberingScheme getNumberingScheme(Company company, int numberingSchemeKey);

	@Transactional
	int updateNumberingScheme(Company company, NumberingScheme scheme);

	@Transactional
	int deleteNumberingScheme(Company company, int numberingSchemeKey);

	@Transactional
	int restNumberingSchemeSn(Company company, int numberingSchemeKey);

	List<ProjDocNumberingScheme> getProjSchemesByProject(int companyKey, int projObjKey);

	List<ProjDocNumberingScheme> getUsedProjSchemes(int companyKey);

	List<ProjDocNumberingScheme> getProjDocNumberingSchemeOrDefaultNumberingMapping(
			Company company, int projObjKey, List<NumberingScheme> schemes);

	HashMap<String, String> getKmKeyToNumberingSchemeKeyMap(
			List<ProjDocNumberingScheme> projSchemes);

	Map<String, String> getAllNumberingSchemeKeyToNameMapping(
			List<NumberingScheme> schemes);

	/**
	 * Transactional, so the project's scheme mappings are saved together and are all rolled back
	 * if saving fails.
	 */
	@Transactional
	void saveProjNumberingSchemes(int companyKey, int projObjKey,
			List<ProjDocNumberingScheme> projSchemes);

	List<ProjDocNumberingScheme> formSettingToProjDocNumberingScheme(
			Company company, User user, int projObjKey, FormSetting fs,
			LicenseKey licenseKey) throws ValidationException;

	List<ProjDocNumberingScheme> resetSeqNoByOrder(
			List<ProjDocNumberingScheme> projSchemes);

	boolean isNumberingSchemesUsed(int companyKey, int numberingSchemeKey);

	boolean shouldGenSnForDocType(int docType);
}
