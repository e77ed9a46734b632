/*
 * Stores, checks and gates access to per-company customized homepage components. Directory setup
 * builds a components/web folder under the company base directory. Create, list, rename, version,
 * soft-delete and reorder calls pass through to the component DAO, and the rename, version and
 * soft-delete calls turn a zero row count into ServerException. A component's XML config is parsed
 * into a CustomizedHomepageComponentConfig and then validated against the extracted package
 * folder, and that validation also writes defaults into blank fields. Visibility checks give
 * company admins every component, while other users get a DAO query keyed by their organizations
 * plus each organization's ancestors up to key 0.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.data.AvailableCustomizedHomepageComponentDto;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.CustomizedHomepageComponentConfig;
import com.fenmetia.tm.data.CustomizedHomepageComponentListDto;
import com.fenmetia.tm.data.CustomizedHomepageComponentOrderDto;
import com.fenmetia.tm.data.CustomizedHomepageComponentRenderDto;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.CustomizedHomepageComponentDaoIF;
import com.fenmetia.tm.data.dao.OrganizationDaoIF;
import com.fenmetia.tm.data.dao.UserDaoIF;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jspecify.annotations.NonNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Service
public class CustomizedHomepageComponentIFImpl implements CustomizedHomepageComponentIF {

    /*
     * Logger
     */
    private static final Logger LOG = LoggerFactory.getLogger(CustomizedHomepageComponentIFImpl.class);

	@Autowired
	private CompanyIF companyIF;

	@Autowired
	private CustomizedHomepageComponentDaoIF customizedHomepageComponentDao;

	@Autowired
	private UserDaoIF userDao;

	@Autowired
	private OrganizationDaoIF organizationDao;

	/**
	 * Builds <companyBaseDir>/components/web and creates each level that is absent: base /data/c7
	 * gives /data/c7/components/web. If mkdirs returns false it throws ServerException with the
	 * absolute path, so callers only get a path that already existed or was just created.
	 */
	@Override
	public String getCustomizedHomepageComponentPath(Company company) throws ServerException {

		// 依 company 公司根目錄路徑 取得 自訂首頁元件資料夾路徑
		String targetDir = companyIF.getCompanyBaseDir(company);
		String componentPath = targetDir + File.separator + "components";

		// 檢查 自訂首頁元件資料夾是否存在
		File file = new File(componentPath);
	    if(!file.exists()) {
	    	if (!file.mkdirs()) {
	    		throw new ServerException("Create homepage component directory failed: " + file.getAbsolutePath());
            }
    	}

		// 依 自訂首頁元件資料夾路徑 取得 Component web 資料夾路徑
		componentPath = componentPath + File.separator + "web";

		// 檢查 自訂首頁元件/web 資料夾是否存在
		file = new File(componentPath);
		if (!file.exists()) {
			if (!file.mkdirs()) {
				throw new ServerException("Create homepage component directory failed: " + file.getAbsolutePath());
			}
		}

		return componentPath;
	}

	@Override
	public void createCustomizedHomepageComponent(int companyKey, int componentKey, String componentName,
				String filePath, CustomizedHomepageComponentConfig config, int createdBy) {

		customizedHomepageComponentDao.createCustomizedHomepageComponent(companyKey, componentKey, componentName, filePath, config, createdBy);

	}

	@Override
	public List<CustomizedHomepageComponentListDto> loadCustomizedHomepageComponentList(int companyKey) {

		return customizedHomepageComponentDao.loadCustomizedHomepageComponentList(companyKey);

	}

	@Override
	public void softDeleteCustomizedHomepageComponent(int companyKey, int componentKey, int updatedBy) throws ServerException {

		int updateCount = customizedHomepageComponentDao.softDeleteCustomizedHomepageComponent(companyKey, componentKey, updatedBy);
		// The DAO returns the number of rows changed. Zero or fewer means no row matched this
		// company and component key, and that is reported as a missing component. The same check
		// guards the version and name updates below.
		if (updateCount <= 0) {
			throw new ServerException("Customized homepage component does not exist. componentKey=" + componentKey);
		}

	}

	@Override
	public void updateCustomizedHomepageComponentVersion(int companyKey, int componentKey, String filePath,
				CustomizedHomepageComponentConfig config, int updatedBy) throws ServerException {

		int updateCount = customizedHomepageComponentDao.updateCustomizedHomepageComponentVersion(companyKey,
				componentKey, filePath, config, updatedBy);
		if (updateCount <= 0) {
			throw new ServerException("Customized homepage component does not exist. componentKey=" + componentKey);
		}

	}

	@Override
	public void updateCustomizedHomepageComponentName(int companyKey, int componentKey, String componentName,
				int updatedBy) throws ServerException {

		int updateCount = customizedHomepageComponentDao.updateCustomizedHomepageComponentName(companyKey,
				componentKey, componentName, updatedBy);
		if (updateCount <= 0) {
			throw new ServerException("Customized homepage component does not exist. componentKey=" + componentKey);
		}

	}

	@TransRetry
	@Override
	@Transactional
	public void updateCustomizedHomepageComponentOrder(int companyKey,
				List<CustomizedHomepageComponentOrderDto> componentOrders, int updatedBy) {

		// A null or empty list is a no-op, and no batch update is issued.
		if (componentOrders == null || componentOrders.isEmpty()) return;

		// Display order comes from list position, starts at 1 and overwrites whatever order the
		// DTOs carried: a list [A, B, C] is saved as A=1, B=2, C=3. The caller's DTO objects are
		// changed in place.
		int order = 1;
		for (CustomizedHomepageComponentOrderDto componentOrder : componentOrders) {
			componentOrder.setDisplayOrder(order++);
		}

		// Runs inside the Spring transaction declared on this method, so the batch commits or
		// rolls back as one unit.
		customizedHomepageComponentDao.batchUpdateCustomizedHomepageComponentOrder(companyKey, componentOrders, updatedBy);

	}

	@Override
	@SuppressWarnings("null")
	public CustomizedHomepageComponentConfig loadCustomizedHomepageComponentConfig(File configFile) throws ValidationException {

		// A null, missing or non-regular file is rejected before any parsing.
		if (configFile == null || !configFile.exists() || !configFile.isFile()) {
			throw new ValidationException("msg.validation.customized_homepage_component_file_invalid");
		}

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
			// DOCTYPE declarations are refused, and external entities, XInclude and entity
			// expansion are turned off. A config that carries a DTD therefore fails to parse and
			// ends in the ValidationException below.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setXIncludeAware(false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(configFile);
			// normalize merges adjacent text nodes, so the text reads below see one value per
			// element.
			document.getDocumentElement().normalize();

			CustomizedHomepageComponentConfig config = new CustomizedHomepageComponentConfig();
			// Name is the first <Name> element anywhere in document order, not only a top-level
			// one. A missing tag gives "".
			config.setName(getXmlTagText(document, "Name"));

			// Frontend and Backend are likewise the first such element anywhere. When one is
			// absent, its fields stay as the new config object holds them, and validation later
			// fills or rejects them.
			Element frontendEl = getFirstDocumentElement(document, "Frontend");
			if (frontendEl != null) {
				config.setRenderMode(getDirectChildText(frontendEl, "RenderMode"));
				config.setEntryFile(getDirectChildText(frontendEl, "EntryFile"));
				config.setIcon(getDirectChildText(frontendEl, "Icon"));
				// Each flag takes the default shown when its tag is missing or blank. Any text
				// other than "true", in any case, counts as false, so "yes" or "1" becomes false.
				config.setAllowFullscreen(parseBoolOrDefault(getDirectChildText(frontendEl, "AllowFullscreen"), true));
				config.setAllowClose(parseBoolOrDefault(getDirectChildText(frontendEl, "AllowClose"), true));
				config.setAutoDisplay(parseBoolOrDefault(getDirectChildText(frontendEl, "AutoDisplay"), false));
				config.setAllowResize(parseBoolOrDefault(getDirectChildText(frontendEl, "AllowResize"), true));
				config.setAllowMultiple(parseBoolOrDefault(getDirectChildText(frontendEl, "AllowMultiple"), false));

				Element defaultSizeEl = getDirectChildElement(frontendEl, "DefaultSize");
				// A missing DefaultSize element or attribute yields "", which gives width 4,
				// height 8 and fullscreen false. "abc" also gives 4, while "-2" parses to -2 and
				// is reset to 4 only by validation.
				config.setDefaultWidth(parseIntOrDefault(getElementAttribute(defaultSizeEl, "width"), 4));
				config.setDefaultHeight(parseIntOrDefault(getElementAttribute(defaultSizeEl, "height"), 8));
				config.setDefaultFullscreen(parseBoolOrDefault(getElementAttribute(defaultSizeEl, "fullscreen"), false));

				Element settingEl = getDirectChildElement(frontendEl, "Setting");
				if (settingEl != null) {
					config.setSettingAllowedUser(getDirectChildText(settingEl, "AllowedUser"));
					config.setSettingEntryFile(getDirectChildText(settingEl, "EntryFile"));
					config.setSettingTitle(getDirectChildText(settingEl, "Title"));
				}
			}

			Element backendEl = getFirstDocumentElement(document, "Backend");
			if (backendEl != null) {
				config.setBackendJarFile(getDirectChildText(backendEl, "JarFile"));
				config.setBackendMainClass(getDirectChildText(backendEl, "MainClass"));
			}

			return config;

		} catch (Exception ex) {
			throw new ValidationException("msg.validation.customized_homepage_component_file_invalid");
		}

	}

	/**
	 * getTextContent joins all descendant text, so a <Name> with child elements returns their
	 * combined text, trimmed.
	 */
	private String getXmlTagText(Document document, String tagName) {

		NodeList nodeList = document.getElementsByTagName(tagName);
		if (nodeList == null || nodeList.getLength() == 0) return "";

		Node node = nodeList.item(0);
		if (node == null || node.getTextContent() == null) return "";

		return node.getTextContent().trim();

	}

	/**
	 * Returns the first match in document order, or null when there is none or it is not an
	 * Element.
	 */
	private Element getFirstDocumentElement(Document document, String tagName) {

		NodeList nodes = document.getElementsByTagName(tagName);
		if (nodes == null || nodes.getLength() == 0) return null;
		Node node = nodes.item(0);
		return (node instanceof Element) ? (Element) node : null;

	}

	/**
	 * Only immediate children are checked, by exact node name. The first match wins, and a missing
	 * tag returns "", the same as an empty one.
	 */
	private String getDirectChildText(Element parent, String tagName) {

		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && tagName.equals(child.getNodeName())) {
				String text = child.getTextContent();
				return (text == null) ? "" : text.trim();
			}
		}

		return "";

	}

	private Element getDirectChildElement(Element parent, String tagName) {

		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && tagName.equals(child.getNodeName())) {
				return (Element) child;
			}
		}

		return null;

	}

	/**
	 * DOM getAttribute gives "" for an absent attribute. A null element and a missing attribute
	 * therefore both lead the parse helpers to their defaults.
	 */
	private String getElementAttribute(Element element, String attrName) {

		if (element == null) return "";
		String val = element.getAttribute(attrName);
		return val.trim();

	}

	private int parseIntOrDefault(String value, int defaultValue) {

		// Surrounding spaces are ignored. A value outside int range, such as "99999999999", throws
		// NumberFormatException and falls back to the default.
		if (value == null || value.trim().isEmpty()) return defaultValue;

		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException ex) {
			return defaultValue;
		}

	}

	private boolean parseBoolOrDefault(String value, boolean defaultValue) {

		if (value == null || value.trim().isEmpty()) return defaultValue;
		return "true".equalsIgnoreCase(value.trim());

	}

	/**
	 * Checks run in a fixed order and stop at the first failure. Each check that passes may write
	 * a default back into config, so the caller's object is changed even when a later check
	 * throws.
	 */
	@Override
	public void validateCustomizedHomepageComponentConfig(CustomizedHomepageComponentConfig config,
				File extractDir) throws ValidationException {

		if (config == null || extractDir == null || !extractDir.exists() || !extractDir.isDirectory()) {
			throw new ValidationException("msg.validation.customized_homepage_component_file_invalid");
		}

		// A blank render mode becomes "iframe". The comparison after it is exact, so "IFRAME" or
		// "div" is rejected.
		if (null == config.getRenderMode() || config.getRenderMode().trim().isEmpty()) {
			config.setRenderMode("iframe");
		}

		if (!"iframe".equals(config.getRenderMode())) {
			throw new ValidationException("msg.validation.customized_homepage_component_file_invalid");
		}

		String entryFileStr = config.getEntryFile();
		if (entryFileStr == null || entryFileStr.trim().isEmpty()) {
			throw new ValidationException("msg.validation.customized_homepage_component_file_invalid");
		}

		// getFile throws when the entry path resolves outside extractDir, and the file must also
		// exist as a regular file.
		File entryFile = getFile(extractDir, entryFileStr);

		if (!entryFile.exists() || !entryFile.isFile()) {
			throw new ValidationException("msg.validation.customized_homepage_component_file_invalid");
		}

		if (null == config.getIcon() || config.getIcon().trim().isEmpty()) {
			config.setIcon("📊");
		}

		// Zero or negative sizes, including parsed values such as -2, are reset to the 4 by 8
		// default.
		if (config.getDefaultWidth() <= 0) {
			config.setDefaultWidth(4);
		}

		if (config.getDefaultHeight() <= 0) {
			config.setDefaultHeight(8);
		}

		// A blank AllowedUser is treated as "none". Only the exact lowercase values everyone,
		// admin and none pass.
		String settingAllowedUser = config.getSettingAllowedUser();
		if (settingAllowedUser == null || settingAllowedUser.trim().isEmpty()) {
			settingAllowedUser = "none";
			config.setSettingAllowedUser(settingAllowedUser);
		}

		boolean validAllowedUser = "everyone".equals(settingAllowedUser)
			|| "admin".equals(settingAllowedUser)
			|| "none".equals(settingAllowedUser);
		if (!validAllowedUser) {
			throw new ValidationException("msg.validation.customized_homepage_component_file_invalid");
		}

		// A setting page is required only when some users may open it. In that case its entry file
		// must exist inside extractDir, and a blank title defaults to 設定.
		if (!"none".equals(settingAllowedUser)) {
			String settingEntryFileStr = config.getSettingEntryFile();
			if (settingEntryFileStr == null || settingEntryFileStr.trim().isEmpty()) {
				throw new ValidationException("msg.validation.customized_homepage_component_file_invalid");
			}

			File settingEntryFile = getFile(extractDir, settingEntryFileStr);
			if (!settingEntryFile.exists() || !settingEntryFile.isFile()) {
				throw new ValidationException("msg.validation.customized_homepage_component_file_invalid");
			}

			if (config.getSettingTitle() == null || config.getSettingTitle().trim().isEmpty()) {
				config.setSettingTitle("設定");
			}
		}

		// Jar file and main class must be given together or both left out. When both are given,
		// only the jar is checked to exist inside extractDir.
		String backendJarFile = config.getBackendJarFile();
		String backendMainClass = config.getBackendMainClass();
		boolean hasJar = backendJarFile != null && !backendJarFile.trim().isEmpty();
		boolean hasMainClass = backendMainClass != null && !backendMainClass.trim().isEmpty();
		if (hasJar || hasMainClass) {

			if (!hasJar || !hasMainClass) {
			throw new ValidationException("msg.validation.customized_homepage_component_file_invalid");
			}

			File jarFile = getFile(extractDir, backendJarFile);
			if (!jarFile.exists() || !jarFile.isFile()) {
				throw new ValidationException("msg.validation.customized_homepage_component_file_invalid");
			}
		}

	}

	/**
	 * Canonical paths resolve "..", "." and symbolic links before the prefix test. With extractDir
	 * /tmp/x, "../y/a.html" resolves to /tmp/y/a.html and is rejected. The appended separator also
	 * rejects a sibling such as /tmp/x2/a.html, and the directory itself, for example entry ".".
	 */
	private static @NonNull File getFile(File extractDir, String entryFile) throws ValidationException {
		File entry = new File(extractDir, entryFile);
		try {

			// 確認檔案位於解壓縮資料夾範圍內，避免 ZIP 路徑逃逸
			String extractDirPath = extractDir.getCanonicalPath();
			String entryPath = entry.getCanonicalPath();
			if (!entryPath.startsWith(extractDirPath + File.separator)) {
				throw new ValidationException("msg.validation.customized_homepage_component_file_invalid");
			}

		} catch (ValidationException ex) {
            // The prefix check's own exception is rethrown unchanged, while an IOException from
            // resolving canonical paths maps to the same message key.
            throw ex;
        } catch (Exception ex) {
			throw new ValidationException("msg.validation.customized_homepage_component_file_invalid");
		}

		return entry;
	}

	@Override
	public List<AvailableCustomizedHomepageComponentDto> loadAvailableCustomizedHomepageComponentList(int companyKey, int userKey) {

		// Admins get every available component for the company. Other users get the DAO result
		// filtered by their user key and organization keys.
		if (userDao.isCompanyAdmin(companyKey, userKey)) {
			return customizedHomepageComponentDao
				.loadAllAvailableCustomizedHomepageComponentList(companyKey);
		}

		Set<Integer> orgObjKeys = loadUserInheritableOrganizationObjKeys(companyKey, userKey);

		return customizedHomepageComponentDao.loadAvailableCustomizedHomepageComponentList(
				companyKey, userKey, orgObjKeys);

	}

	/**
	 * Seeds are the primary organization key when it is zero or more, plus each positive extended
	 * directed key; the LinkedHashSet drops duplicates. If loading the user fails, the failure is
	 * only logged and the primary seed remains.
	 */
	private Set<Integer> loadUserInheritableOrganizationObjKeys(int companyKey, int userKey) {
		Set<Integer> orgObjKeys = new LinkedHashSet<Integer>();
		Set<Integer> seedOrgObjKeys = new LinkedHashSet<Integer>();

		int primaryOrgObjKey = userDao.loadUserOrgObjKey(companyKey, userKey);
		if (primaryOrgObjKey >= 0) {
			seedOrgObjKeys.add(primaryOrgObjKey);
		}

		try {
			User user = userDao.loadUserByUserKey(companyKey, userKey);
			if (user != null) {
				for (Integer extOrgObjKey : user.getExtDirectedOrgKeys()) {
					if (extOrgObjKey != null && extOrgObjKey > 0) {
						seedOrgObjKeys.add(extOrgObjKey);
					}
				}
			}
		} catch (Exception ex) {
			LOG.warn("Load user ext directed org keys failed. companyKey={}, userKey={}", companyKey, userKey, ex);
		}

		for (Integer seedOrgObjKey : seedOrgObjKeys) {
			// Key 0 is taken as the root and added without a lookup.
			if (seedOrgObjKey == 0) {
				orgObjKeys.add(0);
				continue;
			}

			int orgObjKey = seedOrgObjKey;
			// Each seed climbs parent links and adds each key. The climb stops at a key already in
			// the set, a missing organization, a negative parent or a lookup error, and a parent
			// of 0 adds 0 and stops. Example: primary 12 with parent 7, whose parent is 0, gives
			// {12, 7, 0}; an extended seed 9 whose parent is 7 then adds 9 and stops at 7. The
			// contains test also ends a cycle in the parent links.
			while (orgObjKey > 0 && !orgObjKeys.contains(orgObjKey)) {
				orgObjKeys.add(orgObjKey);
				try {
					OrganizationBase organization = organizationDao.loadOrganizationBase(companyKey, orgObjKey);
					if (organization == null) {
						break;
					}

					int parentObjKey = organization.getParentObjKey();
					if (parentObjKey == 0) {
						orgObjKeys.add(0);
						break;
					}

					if (parentObjKey < 0) {
						break;
					}

					orgObjKey = parentObjKey;
				} catch (Exception ex) {
					LOG.warn("Load user parent organization failed. companyKey={}, userKey={}, orgObjKey={}",
							companyKey, userKey, orgObjKey, ex);
					// A failed lookup ends only this seed's climb, and the keys gathered so far
					// are kept.
					break;
				}
			}
		}

		return orgObjKeys;
	}

	@Override
	public boolean canUseCustomizedHomepageComponent(int companyKey, int userKey, int componentKey) {

		// For admins only the component's existence is checked. Other users go through the same
		// organization key set as the list query.
		if (userDao.isCompanyAdmin(companyKey, userKey)) {
			return customizedHomepageComponentDao.existsCustomizedHomepageComponent(companyKey, componentKey);
		}

		Set<Integer> orgObjKeys = loadUserInheritableOrganizationObjKeys(companyKey, userKey);

		return customizedHomepageComponentDao.canUseCustomizedHomepageComponent(companyKey, userKey, componentKey, orgObjKeys);

	}

    @Override
    public CustomizedHomepageComponentRenderDto loadCustomizedHomepageComponentForRender(int companyKey, int componentKey)
                throws ServerException {

        // Any DAO failure is wrapped into a ServerException that carries the component key and the
        // cause.
        try {
            return customizedHomepageComponentDao.loadCustomizedHomepageComponentForRender(companyKey, componentKey);
        } catch (Exception ex) {
            throw new ServerException("Load customized homepage component render data failed. componentKey=" + componentKey, ex);
        }

    }

	@Override
	public boolean existsCustomizedHomepageComponent(int companyKey, int componentKey) {

		return customizedHomepageComponentDao.existsCustomizedHomepageComponent(companyKey, componentKey);

	}

	@Override
	public boolean isCompanyAdmin(int companyKey, int userKey) {

		return userDao.isCompanyAdmin(companyKey, userKey);

	}

}
