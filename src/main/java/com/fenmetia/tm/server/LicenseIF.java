package com.fenmetia.tm.server;

import com.fenmetia.framework.common.InvalidLicenseServerException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.tm.data.Company;

import java.util.Map;

public interface LicenseIF extends IFServer
{
    /**
     * Get currently used license key
     * 
     * @return LicenseKey object
     */
    public LicenseKey getLicenseKey() throws InvalidLicenseServerException;

    /**
     * This is the company-specific form of getLicenseKey. It declares the same
     * InvalidLicenseServerException.
     */
    public LicenseKey getLicenseKey(Company company) throws InvalidLicenseServerException;

    /**
     * Check whether currently used license can be used
     * 
     * @return boolean value represent result of validation
     */
    public abstract boolean getIsLicenseValid() throws InvalidLicenseServerException;

    /**
     * It returns String keys mapped to String values and, unlike the license methods, declares no
     * checked exception.
     */
    public Map<String, String> getVersion();
}
