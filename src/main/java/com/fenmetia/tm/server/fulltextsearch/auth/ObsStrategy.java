/*
 * Handles search hits whose object key names a user, hiding that user's confidential BIA values
 * from searchers who may not see them. The target is loaded by the document key, and the
 * confidential and non-confidential field lists are chosen by org type (0, 1 or 2). If the
 * searcher neither manages nor is the target, the highlighted fragment is rewritten. Confidential
 * values that match a highlighted token become a localized placeholder, and tokens found in
 * non-confidential values are re-highlighted. The hit is hidden only when tokens matched
 * confidential values and none matched non-confidential ones.
 */
package com.fenmetia.tm.server.fulltextsearch.auth;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.fulltextsearch.CtuSearchDocument;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class ObsStrategy implements Strategy {

	private static final Logger LOG = LoggerFactory.getLogger(ObsStrategy.class);

	/**
	 * These lookups run once, at class initialization, so the application context must already
	 * exist when the class is first used.
	 */
	private static ApplicationContext ctx = AppUtil.getApplicationContext();
	private static CompanyIF companyIF = ctx.getBean(CompanyIF.class);
	private static UserIF userIF = ctx.getBean(UserIF.class);

	private CtuSearchDocument doc;

	private User user;

	public ObsStrategy(CtuSearchDocument doc, User user) {
		this.doc = doc;
		this.user = user;
	}

	@Override
	public void checkPrivilege() {
		Company company = null;
		User target = null;
		int orgType = 0;
		int[] confidentialBiaArray = null;
		int[] nonConfidentialBiaArray = null;
		try {
			company = companyIF.findCompany(this.user.getCompanyKey());
			target = userIF.getUserByUserKey(company, doc.getObjKey());
			orgType = target.getOrgType();
			if (orgType == 0) {
				confidentialBiaArray = AppConstants.EMPLOYEE_CONFIDENTIAL_BIA;
				nonConfidentialBiaArray = AppConstants.EMPLOYEE_NON_CONFIDENTIAL_BIA;
			} else if (orgType == 1) {
				// Vendor and customer users are reloaded through their own lookups so that their
				// BIA values come from the matching source.
				target = userIF.getVendorUserByUserKey(company, target.getUserKey());
				confidentialBiaArray = AppConstants.VENDOR_EMPLOYEE_CONFIDENTIAL_BIA;
				nonConfidentialBiaArray = AppConstants.VENDOR_EMPLOYEE_NON_CONFIDENTIAL_BIA;
			} else if (orgType == 2) {
				target = userIF.getCustomerUserByUserKey(company, target.getUserKey());
				confidentialBiaArray = AppConstants.CUSTOMER_EMPLOYEE_CONFIDENTIAL_BIA;
				nonConfidentialBiaArray = AppConstants.CUSTOMER_EMPLOYEE_NON_CONFIDENTIAL_BIA;
			}
		} catch (ServerException e) {
			// The failure is only logged. The null checks below then turn it into a hidden hit.
			LOG.warn("Find company and target user failed", e);
		}
		// Unknown org types also leave the arrays null, so such hits are hidden too.
		if (target == null || confidentialBiaArray == null) {
			doc.setNeedAuthorizationFlag(true);
			return;
		}
		boolean canViewConfidentialData = user.canManage(target) || user.equals(target);
		// The hit starts out visible; only the confidential-only case below turns the flag back
		// on.
		doc.setNeedAuthorizationFlag(false);
		if (!canViewConfidentialData) {
			List<String> analyzerTokens = this.findAnalyzerTokensByLucene(doc);
			boolean keywordInConfidentionBia = false;
			boolean keywordInNonConfidentionBia = false;
			Set<String> highlightedTokens = new HashSet<>();
			CtuResourceBundle rb = user.getResourceBundle();
			String tmp = doc.getHighlightedFragment();
			// Tags are stripped first so replacements work on plain text. The loops then restore
			// tags only around tokens from non-confidential values.
			tmp = tmp.replace("<B>", "").replace("</B>", "");
			for (int i = 0; i < confidentialBiaArray.length; i++) {
				String confidentionBia = target.getBiaValue(confidentialBiaArray[i]).trim();
				for (String token : analyzerTokens) {
					// When any token occurs inside a confidential value, the whole value is
					// masked. For example, the value "north wing" with the token "north" replaces
					// "north wing" in the fragment.
					if (!confidentionBia.isEmpty() && confidentionBia.contains(token)) {
						keywordInConfidentionBia = true;
						tmp = tmp.replace(confidentionBia, rb.getString("wm.label.human.resource.secret.bia"));
					}
				}
			}

			for (int i = 0; i < nonConfidentialBiaArray.length; i++) {
				String nonConfidentionBia = target.getBiaValue(nonConfidentialBiaArray[i]).trim();
				for (String token : analyzerTokens) {
					if (!nonConfidentionBia.isEmpty() && nonConfidentionBia.contains(token)) {
						keywordInNonConfidentionBia = true;
						// The set makes each token wrapped once. Since replace already covers
						// every occurrence, a second pass would nest tags.
						if (highlightedTokens.add(token)) {
							tmp = tmp.replace(token, "<B>" + token + "</B>");
						}
					}
				}
			}
			// Example: tokens found only in confidential values hide the hit. One token in a
			// non-confidential value keeps it visible, with the fragment masked.
			if (keywordInConfidentionBia && !keywordInNonConfidentionBia) {
				doc.setNeedAuthorizationFlag(true);
			}
			doc.setHighlightedFragment(tmp);
		}
	}

	/**
	 * Each non-empty part between an opening and a closing tag becomes a token. Example:
	 * "a <B>foo</B> b <B>bar</B>" gives "foo" and "bar".
	 */
	private List<String> findAnalyzerTokensByLucene(CtuSearchDocument doc) {
		List<String> analyzerTokens = new ArrayList<>();
		String attributeData = doc.getHighlightedFragment();
		String[] splits = attributeData.split("<B>");
		for (String s : splits) {
			String[] tmps = s.split("</B>");
			// Requiring "</B>" drops the text before the first opening tag and any piece that is
			// never closed.
			if (tmps.length > 0 && !tmps[0].isEmpty() && s.contains("</B>")) {
				analyzerTokens.add(tmps[0]);
			}
		}
		return analyzerTokens;
	}
}
