/*
 * Keeps an in-memory registry of domains, keyed by lower-cased name and by exact ID, and attaches
 * a DomainHandler to each one by its type and by whether the license is valid. start caches the
 * license key and calls setupDomains. In direct mode, setupDomains builds one domain from the
 * license. Otherwise it loads every domain through the DAO and seeds an admin domain, company and
 * user when no TM_ADMIN domain exists. The form-driven create and update methods validate a
 * FormSetting, collect errors in one ValidationException and write through the DAO; creatDomain
 * and updateDomain then rebuild the registry. getDefaultLang chooses a language that a given
 * domain supports.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.InvalidLicenseServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.DomainHandler;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.CompanyBrief;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.dao.CompanyDaoIF;
import com.fenmetia.tm.data.dao.DomainDaoIF;
import com.fenmetia.tm.data.dao.UserDaoIF;
import com.fenmetia.tm.db.DBUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DomainIFImpl implements DomainIF {

	private static Logger _cat = LoggerFactory.getLogger(DomainIFImpl.class);


	@Autowired
	private Application _app;

	@Autowired
	private DataSource tmDB;

	@Autowired
	private DomainDaoIF DomainDao;

	@Autowired
	private CompanyDaoIF CompanyDao;

	@Autowired
	private UserDaoIF UserDao;

	@Autowired
	private UserIF userIF;

	@Autowired
	private DBUtil dbUtil;

	private List<Domain> _domains = null;
	private HashMap<String,Domain> _domainNameTable = null;
	private HashMap<String,Domain> _domainIDTable = null;
	/**
	 * Keyed by domain type; the extra key "INVALID_LICENSE" supplies the handler given to every
	 * domain while the license is invalid.
	 */
	private HashMap<String, DomainHandler> _domainHandlers = null;
	/**
	 * Starts true. It is cleared when no license key is cached or the license IP does not match,
	 * and nothing in this class sets it back to true.
	 */
	private boolean _isValidLicense = true;

	@Autowired
	private LicenseIF licenseIF=null;

	@Autowired
	private CompanyIF companyIF=null;

	/**
	 * Cached once in start; the domain limit in creatDomain and all of setupDomains read this
	 * copy, while language checks fetch a fresh key from licenseIF.
	 */
	private LicenseKey _licenseKey = null;

	@Autowired
	private FileUtil fileUtil;

	/**
	 * The key must be cached before setupDomains, which branches on it; a ServerException becomes
	 * IllegalStateException so startup fails instead of running without domains.
	 */
	@SuppressWarnings("rawtypes")
	@org.springframework.transaction.annotation.Transactional
	public void start() {

		_cat.info("DomainIF set content root dir to " + getContentRootDir());

		try {
			_licenseKey = licenseIF.getLicenseKey();
			setupDomains();
		} catch (ServerException e) {
			throw new IllegalStateException("Fail to setup domain", e);
		}

	}

	@Override
	public void stop() {}

	/**
	 * Rewrites language_support from a comma list of indexes to their sum, counting only tokens
	 * found in AppConstants.LANG_INDEX_ARRAY and allowed by the license. Bad tokens are logged and
	 * skipped, and duplicates are added again: if 1 and 2 both pass, "1,2,x" becomes "3" and "1,1"
	 * becomes "2". Errors go into ve instead of being thrown, so the caller decides when to fail.
	 */
	private void processLanguageSupport(FormSetting fs, LicenseKey licenseKey, ValidationException ve, String language) {
		if(fs.containsKey("language_support")) {
			int languageSupport = 0;
			String langStr = fs.getValue("language_support");
			List langStrList = CtuUtil.makeTokens(langStr, ",");
			Iterator it = langStrList.iterator();
			while(it.hasNext()) {
				String langIndexStr = (String)it.next();
				int langIndex;
				try {
					langIndex = Integer.parseInt(langIndexStr);

					boolean isRealLangIndex=false;
					// The loop does not stop at the first hit, but the flag only goes from false
					// to true, so the result is the same.
					for(int i=0; i < AppConstants.LANG_INDEX_ARRAY.length; i++) {
						if(langIndex == AppConstants.LANG_INDEX_ARRAY[i]) {
							isRealLangIndex=true;
						}
					}

					// 只累加有效且 license 支援的語系
					if(isRealLangIndex && licenseKey.isLanguageSupport(langIndex)) {
						languageSupport += langIndex;
					}
				} catch(NumberFormatException ex) {
					_cat.warn("~accident~ langIndex parse wrong , langIndex:" + langIndexStr);
				}
			}

			int langIndex = HttpLanguage.getIndexOfLanguageSupport(language);
			// A zero index is only logged; the license check below still runs with it and then
			// flags the language.
			if(langIndex == 0) {
				_cat.warn("~accident~ fail to parse langIndex of langSupport!");
			}

			// 保存原始的 language support
			int originLanguageSupport = licenseKey.getLanguageSupport();
			// Tests the selected language against the license, not against the sum just computed
			// from the form.
			if(!licenseKey.isLanguageSupport(langIndex)) {
				fs.markLabel("language");
				ve.addMessage("msg.validation.selected_language_not_in_language_support");
			}

			//再賦予licenseKey 值
			licenseKey.setLanguageSupport(originLanguageSupport);
			// Overwritten so that callers reading language_support afterwards get the summed
			// number instead of the raw list.
			fs.put("language_support", ""+languageSupport);

		} else {
			// 至少要勾選一個語系支援
			fs.markLabel("language_support");
			ve.addMessage("msg.validation.at_least_select_one_language_support");
		}
	}

	/**
	 * Counts active domains from the database, not the cache, and rejects before any field
	 * validation once the license limit is reached; for example, a limit of 3 with 3 active
	 * domains fails because 3 >= 3. Remaining field errors are collected and thrown together. Only
	 * after the insert does it create the domain directory and rebuild the registry, and it
	 * returns the new ID.
	 */
	@org.springframework.transaction.annotation.Transactional
	public String creatDomain(FormSetting fs) throws ValidationException,ServerException
	{
		ValidationException ve = new ValidationException();
		List domains = loadDomains();
		int activeDomains = 0;
		Iterator it = domains.iterator();
		while(it.hasNext()) {
			Domain domain = (Domain)it.next();
			if(domain.isActive()) activeDomains++;
		}

		if(_licenseKey == null || activeDomains >=_licenseKey.getActiveDomains()) {
			ve.addMessage("msg.license_violate_domain_limit");
			throw ve;
		}

		String domainID = BasicValidation.validateDomainId(fs, "domain_id", false, ve);
		if (domainID != null) {
			// Uniqueness is checked against the ID table built by the last setupDomains.
			Domain domain = getDomainByDomainID(domainID);
			if (domain != null) {
				ve.addMessage("msg.validation.domain_id_used");
				fs.markLabel("domain_id");
			}
		}

		String domainName = BasicValidation.validateDomainName(fs, "domain_name", false, ve);
		String language = fs.getValue("language", "us").trim();
		this.processLanguageSupport(fs, licenseIF.getLicenseKey(), ve, language);
		// Read after processLanguageSupport, so this is the summed value.
		String languageSupport = fs.getValue("language_support");
		String domainType = fs.getValue("domain_type").trim();
		// Only TM_ASP and WEB can be created here; TM_ADMIN rows are only created by setupDomains.
		if(!(domainType.equals("TM_ASP") ||domainType.equals("WEB")))
		{

			ve.addMessage("msg.validation.invalid_domain_type");
			fs.markLabel("domain_type");
		}
		String showCompanyList = CtuUtil.normalizeYesNo(fs.getValue("show_company_list"), "N");
		if (ve.hasMessage()) {
			throw ve;
		}

		// New form-created domains always get timezone "GMT" and an empty company label.
		DomainDao.createDomain(domainID, domainName, domainType, language,
				languageSupport,"GMT", showCompanyList,"");

		// create domain directory
		makeDomainPath(domainID);

		// update domain list
		setupDomains();

		return domainID;
	}


	/**
	 * Form path used by createDomainByLicense. It has no domain-count limit, no ID uniqueness
	 * check and no language processing, so language_support is stored as given. It also creates no
	 * directory and does not rebuild the registry; the caller does those steps.
	 */
	@org.springframework.transaction.annotation.Transactional
	public void creatDirectDomain(FormSetting fs) throws ValidationException
	{

		ValidationException ve = new ValidationException();


		if(_licenseKey == null) {
			ve.addMessage("msg.license_violate_domain_limit");
			throw ve;
		}

		String domainID = BasicValidation.validateDomainId(fs, "domain_id", false, ve);
		String domainName = BasicValidation.validateDomainName(fs, "domain_name", false, ve);
		String language = fs.getValue("language", "us").trim();
		String languageSupport = fs.getValue("language_support");
		String domainType = fs.getValue("domain_type").trim();
		if(!(domainType.equals("TM_ASP") ||domainType.equals("WEB")))
		{

			ve.addMessage("msg.validation.invalid_domain_type");
		}
		String showCompanyList = CtuUtil.normalizeYesNo(fs.getValue("show_company_list"), "N");
		if (ve.hasMessage()) {
			throw ve;
		}

		DomainDao.createDomain(domainID, domainName, domainType, language,
				languageSupport,"GMT", showCompanyList,"");

	}


	/**
	 * ID, timezone and company label always come from the existing domain; name, language,
	 * language support, status and the company-list flag come from the form. The status is passed
	 * through unvalidated, and the registry is rebuilt after the write.
	 */
	@org.springframework.transaction.annotation.Transactional
	public void updateDomain(Domain domain,FormSetting fs) throws ValidationException,ServerException
	{
		ValidationException ve = new ValidationException();


		String domainName = BasicValidation.validateDomainName(fs, "domain_name", false, ve);
		String language = fs.getValue("language","us").trim();
		this.processLanguageSupport(fs, licenseIF.getLicenseKey(), ve,language);
		String languageSupport = fs.getValue("language_support",domain.getLanguageSupport());
		String showCompanyList = CtuUtil.normalizeYesNo(fs.getValue("show_company_list"), domain.getDomainShowCompanyList());
		if(ve.hasMessage()) { throw ve; }


		DomainDao.updateDomain(domain.getDomainID(), domainName,
				language , languageSupport,
				fs.getValue("domain_status"), domain.getTimezoneID(), showCompanyList, domain.getCompanyLabel());

		// update domain list
		setupDomains();
	}

	/**
	 * Same update without language processing or a rebuild. It runs from inside setupDomains
	 * through createDomainByLicense, so calling setupDomains here would re-enter that path.
	 */
	@org.springframework.transaction.annotation.Transactional
	public void updateDirectDomain(Domain domain,FormSetting fs) throws ValidationException
	{
		ValidationException ve = new ValidationException();


		String domainName = BasicValidation.validateDomainName(fs, "domain_name", false, ve);
		String language = fs.getValue("language","us").trim();
		String languageSupport = fs.getValue("language_support",domain.getLanguageSupport());
		String showCompanyList = CtuUtil.normalizeYesNo(fs.getValue("show_company_list"), domain.getDomainShowCompanyList());
		if(ve.hasMessage()) { throw ve; }


		DomainDao.updateDomain(domain.getDomainID(), domainName,
				language , languageSupport,
				fs.getValue("domain_status"), domain.getTimezoneID(), showCompanyList, domain.getCompanyLabel());

	}


	/**
	 * Synchronized so rebuilds do not interleave. The new tables are filled in local maps and
	 * assigned only after the loop, so lookups keep using the previous tables while a rebuild
	 * runs.
	 */
	@org.springframework.transaction.annotation.Transactional
	public synchronized void setupDomains() throws ServerException {

		boolean _isASPMode = false;
		boolean _isDirectMode = false;
		String newDomainName = null;

		try {
			if(_licenseKey == null) throw new InvalidLicenseServerException();
		} catch(InvalidLicenseServerException ilse) {
			_isValidLicense = false;
		}

		// If the license reports both modes, direct mode decides the domain list below;
		// newDomainName is the admin name either way.
		if(_licenseKey!=null) {
			if(_licenseKey.isASPMode()) {
				_isASPMode = true;
				newDomainName = _licenseKey.getAdmDomainName();
			}
			if(_licenseKey.isDirectMode()){
				_isDirectMode = true;
				newDomainName = _licenseKey.getAdmDomainName();
			}
		}

		List lis = null;

		// In direct mode the registry holds only the license-derived domain, and other database
		// rows are not loaded.
		if (_isDirectMode) {

			lis = createDomainByLicense(_licenseKey);

		} else {

			lis = loadDomains();
			boolean admDomainExist = false;
			boolean _needToCreateAdminDomain = true;

			// A missing or expired license counts as if the admin domain exists, so no admin domain,
			// company or user is created for it.
			if(_licenseKey == null || _licenseKey.isDirectMode()	|| _licenseKey.isExpired()) {
				admDomainExist = true;
			}

			// Any existing domain whose type equals TM_ADMIN, ignoring case, suppresses the
			// seeding below.
			if(lis != null) {
				Iterator _ite = lis.iterator();
				while(_ite.hasNext()) {
					Domain _domain = (Domain)_ite.next();
					if(_domain.getDomainType().equalsIgnoreCase("TM_ADMIN") ) {
						_needToCreateAdminDomain = false;
					}
				}
			}

			if(!_needToCreateAdminDomain) admDomainExist = true;

			// auto create adm domain
			if (!admDomainExist) {
				// Seeds domain "ADMIN", company 1 and user 1 with fixed values, in that order,
				// using the license's admin name, language support and report supports.
				DomainDao.createDomain(
						"ADMIN",
						_licenseKey.getAdmDomainName(),
						"TM_ADMIN",
						"us",
						""+_licenseKey.getLanguageSupport(),
						"Asia/Taipei",
						"Y","");

				CompanyDao.createCompany(1,
						"ADMIN", "ADMIN", "ADMIN",
						"ADMIN",
						"Asia/Taipei", "us",
						""+_licenseKey.getLanguageSupport(),
						"Y",""+_licenseKey.getDocReportSupports(),
						"ADMIN",
						"STD",
						29991231, 5,
						0, 0,
						20100101, 100,
						"",
						0, 0,
						"", "", 0,
						"",
						"", 0,
						0);

				UserDao.createUser(1, 1,
						0, 0,
						0, "admin".toLowerCase(),
						"", "admin",
						0, "",
						"A",
						1,
						"N",
						"tm_admin", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "N", "", "", "",
						"N", "", 0, 0, 0, 0, "", "", "", "", "", "", "", "", "");

				// Reloaded so the seeded admin domain enters the tables built below.
				lis = loadDomains();
			}
		}

		Iterator it = lis.iterator();
		HashMap domainNameTable = new HashMap();
		HashMap domainIDTable = new HashMap();
		while (it.hasNext()) {
			Domain domain = (Domain) it.next();
			// In ASP mode the TM_ADMIN entry is replaced by a copy renamed to the license's admin
			// domain name, while the database row keeps its own name. For example, a row named "x"
			// with a license name "y" is found by getDomainByDomainName("y").
			if(_isASPMode && domain.getDomainType().equals("TM_ADMIN")) {
				domain = resetDomainByLicense(domain,newDomainName);
			}
			_cat.info("domain loaded: " + domain);
			// Keys are lower-cased, so names differing only in case collide and the later domain
			// replaces the earlier one; the ID table also keeps the last domain seen for each ID.
			domainNameTable.put(domain.getDomainName().toLowerCase(), domain);
			domainIDTable.put(domain.getDomainID(), domain);
		}
		// The list keeps the objects as loaded, so in ASP mode getDomains holds the original
		// TM_ADMIN object, not the renamed copy in the tables.
		_domains = lis;
		_domainNameTable = domainNameTable;
		_domainIDTable = domainIDTable;

		// Handlers are attached again because every rebuild creates fresh Domain objects.
		assignDomainHandler();
	}

	private List<Domain> loadDomains() {
		return DomainDao.loadDomains();
	}

	/**
	 * Null until setupDomains has run.
	 */
	public List<Domain> getDomains() {
		return _domains;
	}

	public HashMap getDomainNameTable() {
		return _domainNameTable;
	}


	/**
	 * Case-insensitive to match the lower-cased keys; a null name returns null.
	 */
	public Domain getDomainByDomainName(String domainName) {

		if(domainName == null) return null;

		return _domainNameTable.get(domainName.toLowerCase());
	}

	/**
	 * Exact match; IDs are not case-folded.
	 */
	public Domain getDomainByDomainID(String domainID) {
		return _domainIDTable.get(domainID);
	}

	public String computePath(Domain domain, String subPath) {
		return computePath(domain.getDomainID(), subPath);
	}

	/**
	 * Puts a separator between ID and subPath unless subPath already starts with one: "D1" plus
	 * "docs" gives root/D1/docs, "/docs" gives the same, and an empty subPath gives root/D1/.
	 */
	public String computePath(String domainID, String subPath) {
		String del = (subPath.length() > 0 && subPath.charAt(0) == File.separatorChar ? "" : File.separator);
		String filePath = getContentRootDir() + File.separator + domainID + del + subPath;
		return filePath;
	}

	/**
	 * Called after a form create and on every direct-mode setup, for the domain's folder under the
	 * content root.
	 */
	private void makeDomainPath(String domainID) {
		String filePath = getContentRootDir() + "/" + domainID;
		fileUtil.makeDir(filePath);
	}

	/**
	 * Applies the same missing-key check as setupDomains, then attaches handlers to the domains in
	 * the current name table.
	 */
	public void setDomainHandlers(HashMap domainHandlers) {
		try {
			if(_licenseKey == null) throw new InvalidLicenseServerException();
		} catch(InvalidLicenseServerException ilse) {
			_isValidLicense = false;
		}

		_domainHandlers = domainHandlers;
		assignDomainHandler();
	}

	/**
	 * Does nothing until setDomainHandlers has supplied a map. It iterates the name table, so a
	 * domain shadowed by a colliding name gets no handler.
	 */
	private void assignDomainHandler() {
		if (_domainHandlers == null) return;

		_cat.info("License is valid? " + _isValidLicense);

		Iterator it = _domainNameTable.values().iterator();

		while (it.hasNext()) {
			Domain domain = (Domain) it.next();
			DomainHandler dh = (DomainHandler) _domainHandlers.get(domain.getDomainType());
			if(dh == null) _cat.warn("no domain handler for domain " + domain.getDomainName());

			// With an invalid license, every domain gets the INVALID_LICENSE handler whatever its
			// type; a missing type handler is only logged.
			if (_isValidLicense) {
				_cat.info("assign domain handler " + (dh==null ? "null" : dh.getName()) + " to domain " + domain.getDomainName());
				domain.setDomainHandler(dh);
			} else {
				_cat.info("assign domain handler " + (dh==null ? "null" : ((DomainHandler)_domainHandlers.get("INVALID_LICENSE")).getName()) + " to domain " + domain.getDomainName());
				domain.setDomainHandler((DomainHandler)_domainHandlers.get("INVALID_LICENSE"));
			}
		}
	}

	/**
	 * Rebuilds the Domain from its nine constructor fields, changing only the name.
	 */
	private Domain resetDomainByLicense(Domain domain, String newDomainName) {
		Domain _newDomain = new Domain(
							domain.getDomainID(),
							newDomainName,domain.getDomainType(),
							domain.getDomainStatus(),
							domain.getLanguage(),
							domain.getLanguageSupport(),
							domain.getTimezoneID(),
							domain.getDomainShowCompanyList(),
							domain.getCompanyLabel());
		return _newDomain;
	}




	 /**
	  * An IP mismatch only marks the license invalid and setup continues. The domain built from
	  * the license is converted to a FormSetting so it goes through the same direct create or
	  * update as form input. The return value is a one-element list holding this license-built
	  * object, not the stored row.
	  */
	 private List<Domain> createDomainByLicense( LicenseKey lk) throws ServerException{

		 List lis = new ArrayList();
		 //執行新增或更新 domain
		 if(!lk.ipCanMatch()){
			 _cat.info("License validation: No IP matched");
			 _isValidLicense = false;
		 }
		Domain domain = new Domain(
				lk.getCompDomainId(),
				lk.getCompDomainName(),
				"TM_ASP",
				"A",
				lk.getComplanguage(),
				""+lk.getLanguageSupport(),
				lk.getCompTimeZone(),
				"Y",
				lk.getCompDomainName());

		FormSetting fs = new FormSetting();
		domain.toFormSetting(fs);

		// Checked in the database because the in-memory tables may not exist yet during startup.
		Optional existedDomain = getDomainByDomainIDForDirect(lk.getCompDomainId());

		if (existedDomain.isPresent()){
			try {
				updateDirectDomain((Domain) existedDomain.get(),fs);
			} catch (ValidationException e) {
					throw new ServerException("validate exception of licenseKey occurred while update domain!",e);
			}
		} else {
			// 將lk取得的domain object formsetting轉換執行creatdomain
			try {
				creatDirectDomain(fs);
			} catch (ValidationException e) {
				throw new ServerException("validate exception of licenseKey occurred while create domain!",e);
			}
		}

		//因為是direct模式所以createdomain 和 updatedomain要新增domain路徑
		makeDomainPath(lk.getCompDomainId());

		//新增或更新或公司資訊callback method
		computeCompaniesByLicense(domain, lk);
		lis.add(domain);
	    return lis;
	 }




	 /**
	  * Any RuntimeException from the DAO lookup is treated as "not found", which sends the caller
	  * to the create path.
	  */
	 private Optional<Domain> getDomainByDomainIDForDirect(String domainId) {
		 try{
			 return Optional.of(DomainDao.loadDomainByDomainId(domainId));
		 } catch (RuntimeException e) {
			 return Optional.empty();
		 }
	 }



	 /**
	  * The parameter shadows the cached field. With no companies in the domain it creates one from
	  * the license; otherwise it updates each one from the license. A ServerException is only
	  * logged, so setup goes on without active company briefs on the domain.
	  */
	 private void computeCompaniesByLicense(Domain domain, LicenseKey _licenseKey) {
			List companies = null;

			String domainID = _licenseKey.getCompDomainId();
			_cat.debug("domainID ="+domainID);
			try {
				//取得公司個數
				companies = companyIF.loadCompanyBriefsByDomainID(domainID);
				_cat.debug("companies ="+companies.size());
				if (companies == null || companies.isEmpty()) {
					companyIF.createCompany(domain, _licenseKey);
				}else{
					Iterator _ite = companies.iterator();
					while(_ite.hasNext()) {
						CompanyBrief _comp = (CompanyBrief)_ite.next();
						Company _company = companyIF.findCompany(domainID,_comp.getCompanyId());
						companyIF.updateCompany(_company, _licenseKey);
					}
				}

				domain.setActiveCompanyBriefs(companyIF.loadActiveCompanyBriefsByDomainID(domain.getDomainID()));

			} catch (ServerException se) {
				_cat.warn("compute companies by license failed! " + se);
			}
		}

	  /**
	   * Order of choice: the user's language if the domain supports it, then the domain's own
	   * language, then the digits of langPriority, then userLang, or US when userLang is null. A
	   * null domain returns null.
	   */
	  public HttpLanguage getDefaultLang(HttpLanguage userLang, Domain domain, int langPriority) {

		  if(domain == null) {
			  _cat.warn("~accident~ domain is not existed!");
			  return null;
		  }

		 //撈出 domain 的語系
		  boolean big5Enabled = domain.isBig5Supported();
		  boolean gbEnabled = domain.isGbSupported();
		  boolean usEnabled = domain.isEnglishSupported();

		  if(userLang != null && (
				((userLang.isTaiwan() && big5Enabled)) ||
				((userLang.isChina() && gbEnabled)) ||
				((userLang.isUS() && usEnabled)))) {
			  return userLang;
		  }

		  HttpLanguage domainLanguage = HttpLanguage.toHttpLanguage(domain.getLanguage());
		  if(domainLanguage != null && (
				((domainLanguage.isTaiwan() && big5Enabled)) ||
				((domainLanguage.isChina() && gbEnabled)) ||
				((domainLanguage.isUS() && usEnabled)))) {
			  return domainLanguage;
		  }

		  // 每一位數字代表一個語系，依序取第一個 domain 支援的語系
		  String str = ""+langPriority;
		  for(int i=0; i < str.length(); i++) {
			  int langIndex = Integer.parseInt(""+str.charAt(i));

			  if(langIndex == AppConstants.INDEX_BIG5 && big5Enabled) {
				  return HttpLanguage.getTAIWAN();
			  } else if(langIndex == AppConstants.INDEX_GB && gbEnabled) {
				  return HttpLanguage.getCHINA();
			  } else if(langIndex == AppConstants.INDEX_US && usEnabled) {
				  return HttpLanguage.getUS();
			  }
		  }

		  // default language
		  if(userLang == null) return HttpLanguage.getUS();

		  return userLang;
	}

	/**
	 * Runs only outside ASP mode. It repeats createDomainByLicense, so domain and company rows are
	 * refreshed first. The sync then requires exactly one domain with exactly one company, and
	 * failures are logged, not thrown.
	 */
	@org.springframework.transaction.annotation.Transactional
	public void syncUsersWithDirectoryService() {
		if(_licenseKey.isASPMode())
		{
			_cat.debug("Must be Direct mode!");
			return;
		}
		List domains = null;

		try {
		domains = createDomainByLicense(_licenseKey);
		} catch ( ServerException se) {
			_cat.warn("fail to create domain by licensekey!",se);
		}

		// A null list means createDomainByLicense threw.
		if(domains == null || domains.size() != 1)
		{
			_cat.debug("domain must have only one!");
			return;
		}

		Domain domain = (Domain)domains.get(0);
		List comps = companyIF.loadCompanyBriefsByDomainID(domain.getDomainID());

		if(comps.size() != 1)
		{
			_cat.warn("company must be only one!");
			return;
		}
		CompanyBrief comp = (CompanyBrief)comps.get(0);

		try {
		Company company = companyIF.findCompany(domain.getDomainID(),comp.getCompanyId());
		userIF.syncWithDirectoryService(company);
		} catch (Exception e ) {
			_cat.warn("sync users with directory server failed ."+e);
			return;
		}
		_cat.info("sync users with directory server done");
	}

	/**
	 * Read from the application on each call instead of being cached.
	 */
	private String getContentRootDir() {
		return _app.getContentRootDir();
	}

}
