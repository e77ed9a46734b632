/*
 * Loads the product license key from a file under a configured content root, parses it into a
 * LicenseKey using a configured host-name command, and keeps the result in the inherited
 * timestamped cache. The no-argument lookup caches under a fixed id and does no ASP adjustment.
 * The company lookup caches per company id and, when the key is in ASP mode, resets it for that
 * company. Version details come from a VERSION classpath resource, split into build, revision and
 * time entries. The start and stop hooks do nothing.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.InvalidLicenseServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.license.LKFileParser;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.tm.data.Company;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class LicenseIFImpl extends TimestampedObjectCacheManager<String, LicenseKey>
  implements LicenseIF
{
  private static final Logger log = LoggerFactory.getLogger(LicenseIFImpl.class);

  @Value("${ContentRootDir}")
  private String contentRootDir;

  @Value("${LicenseFile}")
  private String licenseFileName;

  @Value("${CmdToGetHostName}")
  private String cmdToGetHostName;

  /**
   * Cache key for the license read without a company; getLicenseKey() both stores and looks up
   * under it.
   */
  private final String DEFAULT_ID = "cmp000";

  public void start()
  {
  }

  public void stop()
  {
  }

  private void cacheLicenseKey(LicenseKey obj)
  {
    super.put(this.DEFAULT_ID, obj);
  }

  private LicenseKey getCachedLicenseKey() {
    return (LicenseKey)super.get(this.DEFAULT_ID);
  }

  private void cacheLicenseKey(String companyID, LicenseKey obj)
  {
    super.put(companyID, obj);
  }

  private LicenseKey getCachedLicenseKey(String companyID) {
    return (LicenseKey)super.get(companyID);
  }

  public LicenseKey getLicenseKey()
    throws InvalidLicenseServerException
  {
    LicenseKey _lKeyObj = getCachedLicenseKey();
    if (_lKeyObj != null) {
      return _lKeyObj;
    }

    // On a cache miss the file is read and parsed with no company, so an ASP-mode key is left
    // unadjusted on this path.
    LicenseKey _licenseKey = readAndParseLicenseFile(null);
    cacheLicenseKey(_licenseKey);
    return _licenseKey;
  }

  public LicenseKey getLicenseKey(Company company)
    throws InvalidLicenseServerException
  {
    if (company == null) {
      return getLicenseKey();
    }
    // Each company id has its own cache entry, holding a key that may already have been reset for
    // that company.
    LicenseKey _lKeyObj = getCachedLicenseKey(company.getCompanyId());
    if (_lKeyObj != null) {
      return _lKeyObj;
    }

    LicenseKey _licenseKey = readAndParseLicenseFile(company);
    cacheLicenseKey(company.getCompanyId(), _licenseKey);
    return _licenseKey;
  }

  public boolean getIsLicenseValid()
    throws InvalidLicenseServerException
  {
    // Reads the file on every call without using or filling the cache; a parse failure reaches the
    // caller as InvalidLicenseServerException rather than as false.
    LicenseKey _licenseKey = readAndParseLicenseFile(null);
    if (_licenseKey != null) {
      return true;
    }
    return false;
  }

  private LicenseKey readAndParseLicenseFile(Company company)
    throws InvalidLicenseServerException
  {
    LicenseKey _licenseKey = null;
    String lKFileName = this.contentRootDir + File.separator + this.licenseFileName;
    log.info("License File Location = " + lKFileName);
    String LicenseKeyString = LKFileParser.getLicenseKeyString(lKFileName);
    try {
      // Any exception from the constructor is rethrown as InvalidLicenseServerException carrying
      // only the original message.
      _licenseKey = new LicenseKey(LicenseKeyString, this.cmdToGetHostName);
    } catch (Exception e) {
      throw new InvalidLicenseServerException(e.getMessage());
    }

    if ((_licenseKey.isASPMode()) && (company != null)) {
      _licenseKey.resetLicenseForAspMode(company);
    }

    return _licenseKey;
  }

  public Map<String, String> getVersion() {
    String versionString = loadVersionInformation("VERSION");
    return parse(versionString);
  }

  protected String loadVersionInformation(String fileName) {
    InputStream in = null;
    byte[] buffer = new byte[4096];
    String versionString = null;
    try {
      in = getClass().getClassLoader().getResourceAsStream(fileName);
      // A single read of at most 4096 bytes; any exception, including a missing resource, is
      // swallowed, and the whole buffer is converted to a string below either way.
      in.read(buffer);
    }
    catch (Exception e)
    {
    }
    finally
    {
      IOUtils.closeQuietly(in);
    }

    if (in == null) {
      log.warn("Cannot find version information file " + fileName);
    }
    versionString = new String(buffer);
    return versionString;
  }

  private Map<String, String> parse(String target) {
    Map hs = new HashMap();

    // Tokens are counted from 0: token 1 becomes build, token 4 revision and token 5 time, while
    // every token is logged with its index.
    StringTokenizer st = new StringTokenizer(target, " ");

    String revision = "";
    String time = "";

    int counter = 0;
    while (st.hasMoreElements()) {
      String value = st.nextToken();
      log.info(counter+" "+value);
      switch (counter) {
      case 1:
        hs.put("build", value);
        break;
      case 4:
      	try {
          // Skips a 9-character prefix and stops at the first comma, so "Revision:1234," yields
          // "1234"; if there is no comma the empty default is stored.
          revision = value.substring(9, value.indexOf(","));
        } catch (Exception e) {
          log.warn("get revision number failed ! " + e);
        }
      	hs.put("revision", revision);
        break;
      case 5:
        try {
          // Skips a 5-character prefix and stops at the first hyphen, so "time=1530-x" yields
          // "1530".
          time = value.substring(5, value.indexOf("-"));
        } catch (Exception e) {
          log.warn("get build time failed ! " + e);
        }
        hs.put("time", time);
      }
      counter++;
    }

    return hs;
  }
}
