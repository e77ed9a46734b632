/*
 * Extends MTLicenseKey with checks that tie a license to the running server and with derived views
 * of its dates and permissions. Building from an encoded string stores the hostname command first,
 * then rejects the key with InvalidLicenseServerException unless hostnameCanMatch succeeds; the
 * no-argument constructor skips that check. resetLicenseForAspMode overwrites the licensed terms
 * with a Company's settings, re-runs the base init and then sets the expiration date. The
 * remaining methods turn dates into yyyyMMdd strings or ints, test them against today, and look up
 * organization ids.
 */
package com.fenmetia.framework.license;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.InvalidLicenseServerException;
import com.fenmetia.tm.data.Company;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tw.com.mt.license.MTLicenseKey;
import tw.com.mt.license.MTLicenseUtil;

/**
 * This class contains the logic to get the license terms from the license key.
 *
 */
public class LicenseKey extends MTLicenseKey {
	private static final Logger LOG = LoggerFactory.getLogger(LicenseKey.class);
	/**
	 * Command passed to MTLicenseUtil.getHostname to read the OS hostname; null when the
	 * no-argument constructor is used.
	 */
	private String cmdToGetHostname;

	/**
	 * Class constructor that generate a <code>LicenseKey</code> object
	 * based on the given license key string.
	 *
	 * @param encodedLicenseKeyString the encoded license key string.
	 * @param inputCmdToGetHostname the command to get host name.
	 * @throws Exception the license key string cannot be decrypted or it is invalid.
	 */
	public LicenseKey(String encodedLicenseKeyString, String inputCmdToGetHostname) throws Exception {
		super(encodedLicenseKeyString);
		// Must be assigned before the hostname check below, which reads it.
		cmdToGetHostname = inputCmdToGetHostname;

		if (hostnameCanMatch() != true) {
			throw new InvalidLicenseServerException("invalid host");
		}
	}

	/**
	 * for Asp mode.
	 * @param company
	 */
	public void resetLicenseForAspMode(Company company) {
		// Copies the company's values over the ones the key supplied; each module flag is stored
		// as Y or N from the matching boolean.
		setNamedUserLimit(company.getNamedUserLimit());
		setFloatingUserLimit(company.getFloatingUserLimit());
		setBorrowedUserAccounts(company.getBorrowedUserAccounts());
		setDiskQuota(company.getDiskQuota());
		// A null or empty language setting becomes 0; any other value goes through
		// Integer.parseInt, which throws NumberFormatException for non-numeric text.
		setLanguageSupport(company.getLanguageSupport()!=null && !company.getLanguageSupport().equals("")?Integer.parseInt(company.getLanguageSupport()):0);
		setPmFeatureSupports(company.getPmFeatureSupports());
		setDocReportSupports(company.getDocReportSupports());
		setDashboardModuleFlag(company.hasDashboardModule()?"Y":"N");
		setKmModuleFlag(company.hasKMModule()?"Y":"N");
		setWmModuleFlag(company.hasWMModule()?"Y":"N");
		setTmModuleFlag(company.hasTMModule()?"Y":"N");
		setPmModuleFlag(company.hasPMModule()?"Y":"N");
		setAmModuleFlag(company.hasAMModule()?"Y":"N");
		setRmModuleFlag(company.hasRMModule()?"Y":"N");
		setDmModuleFlag(company.hasDMModule()?"Y":"N");
		setBulletinModuleFlag(company.hasBulletinModule()?"Y":"N");
		setDocDeliveryModuleFlag(company.hasDocDeliveryModule()?"Y":"N");
		setDocReportModuleFlag(company.hasDocReportModule()?"Y":"N");
		setWorkflowModuleFlag(company.hasWorkflowModule()?"Y":"N");
		setDocSecurityModuleFlag(company.hasDocSecurityModule()?"Y":"N");
		setMarsModuleFlag(company.hasMarsModule()?"Y":"N");
		setMeetingModuleFlag(company.hasMeetingModule()?"Y":"N");
		setPipModuleFlag(company.hasPipModule()?"Y":"N");
		setSciProjModuleFlag(company.hasSciProjModule()?"Y":"N");
		setDistributedDocServiceModuleFlag(company.hasDistributedDocServiceModule()?"Y":"N");
		setDocExchangeModuleFlag(company.hasDocExchangeModule()?"Y":"N");
		setDocXExpirationDate(new CtuDate(company.getDocXExpirationDate()).toDate());
		setAuthorizedOrgIds(company.getAuthorizedOrgIds());
		setFinanceModuleFlag(company.hasFinanceModule()?"Y":"N");
		setAttendanceModuleFlag(company.hasAttendanceModule()?"Y":"N");
		setPdfReviewAnnotationModuleFlag(company.hasPdfReviewAnnotationModule()?"Y":"N");
		setDocDeliverySupports(company.getDocDeliverySupports());
		setLimitedNumberOfProject(company.getLimitedNumberOfProject());
		setDocDeliveryProcessSupported(company.isDocDeliveryProcessSupported());
		setApiKey(company.getApiKey());
		CtuDate borrowedExpDate = null;
		borrowedExpDate = new CtuDate(company.getBorrowedUserAccountExpDate());
		setBorrowedUserAccountDueDate(borrowedExpDate.toDate());

		// re-run the base initialization with the updated settings
		super.init();

		// This runs after super.init(), with the other values already in place; -99999 in the
		// company's expiration field means no expiration date, the same value getExpDate returns
		// for permanent keys.
		if (company.getExpiration() == -99999) {
			setExpirationDate(null);
		} else {
			CtuDate expDate = null;
			expDate = new CtuDate(company.getExpDate());
			setExpirationDate(expDate.toDate());
		}
	}

	/**
	 * Check whether the hostname of the license matches the hostname
	 * reported by the OS command.
	 * @return true if the hostnames match (case-insensitive)
	 */
	public boolean hostnameCanMatch() {
		final String hostnameLicense = this.getHostname();
		String hostnameOS = "";

		try {
			// An IOException from running the command leaves hostnameOS empty, so the comparison
			// below still runs and its result is logged.
			hostnameOS = MTLicenseUtil.getHostname(cmdToGetHostname);
		} catch (IOException exp) {
			// do nothing.
		}

		// The comparison ignores letter case, so hostnames that differ only in case match; a null
		// license hostname gives false.
		boolean matches = hostnameOS.equalsIgnoreCase(this.getHostname());
		final String logMsg = "hostnameCanMatch(): "+ (matches?"":"hostname cannot match,") + "\nlicense host name is ["+ hostnameLicense +"], os hostname is ["+ hostnameOS +"]";
		if (matches) {
			LOG.info(logMsg);
		} else {
			LOG.error(logMsg);
		}

		return matches;
	}

	/**
	 * Checks whether the IP can locate the server.
         * Tried to get a IP address by the domain name from license key. Then, compare
         * IP address. If they're the same, return true.
         *
         */
        public boolean ipCanMatch() {
            boolean matched = false; // default false, only set to true if a match is found.
            final String compDomainName = this.getCompDomainName();
            final String compDomainIP = this.getServerIPAddr();
            // LinkedHashSet drops duplicate addresses but keeps the resolver's order, which the
            // log message prints.
            Set<InetAddress> serverIPs = new LinkedHashSet<InetAddress>();

            try {
                // getAllByName returns every address the name resolves to, and the key matches if
                // the text form of any one of them equals the license IP.
                serverIPs.addAll(Arrays.asList(InetAddress.getAllByName(compDomainName)));
                for( InetAddress serverIP : serverIPs) {
                    if (serverIP.getHostAddress().equalsIgnoreCase(compDomainIP)) {
                        matched = true;
                        break; // found one.
                    }
                }
            } catch (UnknownHostException ignored) {
                // Do nothing. matched is still false.
            }

            final String logMsg = "ipCanMatch(): "+ (matched?"":"no ip can match,") + "\nlicense domain name is ["+ compDomainName +"]"
				+ "\nlicense ip address is ["+ compDomainIP +"]"
				+ "\nInetAddress.getAllByName(..) is ["+ serverIPs +"]";
            if (matched) {
                LOG.info(logMsg);
            } else {
                LOG.error(logMsg);
            }
            return matched;
        }
	public String getExpDateYYYYMMDD() {
		if (null == getExpirationDate()){
			return "";
		}
		// yyyyMMdd puts the year first in eight digits, so the int that getExpDate builds from it
		// grows as dates get later.
		DateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
		return dateformat.format(getExpirationDate());
	}
	
	public int getExpDate() {
    	// Permanent keys return -99999. A non-permanent key with no expiration date formats to an
    	// empty string, which parseInt rejects, so the fixed fallback 20000101 is returned
    	// instead.
    	int expDate = -99999;
    	if (!isPermanent()) {
    		try{
    			expDate = Integer.parseInt(getExpDateYYYYMMDD());
    		}
    		catch(NumberFormatException nfe){
    			expDate = 20000101;
    		}   		
    	}
    	return expDate;
    }
	
	public boolean isExpired(){
    	// Permanent keys never count as expired; for the rest the result is whatever
    	// CtuDate.isOlder returns when the expiration date is checked against a CtuDate set to
    	// today.
    	if (isPermanent()){
    		return false;
    	}
    	CtuDate expDate = null;    
    	expDate = new CtuDate(getExpirationDate());
    	CtuDate today = new CtuDate();
    	today.setToToday();
    	return expDate.isOlder(today);
    }
	

	/**
	 * Returns true when no borrowed user account due date is set
	 * or the due date is before today.
	 */
	public boolean isBorrowedUserAccountDueDateExpired() {
		if (null == getBorrowedUserAccountDueDate()){
			return true;
		}
		CtuDate borrowedExpday = null;
		borrowedExpday = new CtuDate(getBorrowedUserAccountDueDate());
		CtuDate today = new CtuDate();
		today.setToToday();
		return borrowedExpday.isOlder(today);
	}

	public String getBorrowedExpDateYYYYMMDD() {
		if (null == getBorrowedUserAccountDueDate()){
			return "";
		}
		DateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
		return dateformat.format(getBorrowedUserAccountDueDate());
	}
	
	public int getBorrowedExpDate() {
    	// Defaults to 0, not the -99999 used by getExpDate. The 0 is returned both when no due
    	// date is set and when parsing fails, and a parse failure is only logged at debug level.
    	int borrowedUserAccountDueDate = 0;
    	if (null != getBorrowedUserAccountDueDate()){
    		try {
    			borrowedUserAccountDueDate = Integer.parseInt(getBorrowedExpDateYYYYMMDD());
    		} catch (NumberFormatException nfe) {
    			LOG.debug("Parse Borrowed User Account Due Date fail!", nfe);
    		}
    	}
    	return borrowedUserAccountDueDate;
	}

	/**
	 * These limits and the edition are fixed values and are not read from the license key.
	 */
	public int getMaxTiers() {
    	return 99999;
    }
    
    public int getMaxUdaSets() {
    	return 10;
    }
    
    public String getSoftwareEdition() {
    	return "enterprise";
    }

	/**
	 * Skips the hostname check and leaves cmdToGetHostname null, so a later hostnameCanMatch call
	 * passes null to MTLicenseUtil.getHostname.
	 */
	public LicenseKey() {
		super();
	}

	public boolean isAuthorizedOrgId(String orgId) {
		if (this.getAuthorizedOrgIds() == null) return false;
		// Splits on commas without trimming, so in a list such as "A, B" the second id is " B";
		// only an exact, case-sensitive match counts.
		Set<String> ids = Arrays.stream(this.getAuthorizedOrgIds().split(",")).collect(Collectors.toSet());
		return ids.contains(orgId);
	}

	public boolean isDocXExpired(Date today) {
		// Uses the default time zone and moves to the last millisecond of the expiration day, so
		// any instant on that day is not expired and only later times are.
		Calendar c = Calendar.getInstance();
		c.setTime(getDocXExpirationDate());
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MILLISECOND, 999);
		return today.getTime() > c.getTimeInMillis();
	}
}
