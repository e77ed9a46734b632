/*
 * Declares loading, creating, updating and deleting a company's document servers by a String
 * serverId, plus writing and reading key pair logs.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.DocServer;
import com.fenmetia.tm.data.KeyPairLog;
import java.util.List;

/**
 * Data access contract for document servers and their key pair logs.
 */
public interface DocServerDaoIF {

	DocServer loadDocServer(int companyKey, String serverId);

	DocServer loadActiveDocServer(int companyKey, String serverId);

	List<DocServer> loadDocServers(int companyKey);

	List<DocServer> loadActiveDocServers(int companyKey);

	void createDocServer(int companyKey, String serverId, String serverName, String domainName, String appPath, String sslEnabledFlag, String description, String ftpUserID, String ftpPassword, String ftpPath, String controlPort);

	void deleteDocServer(int companyKey, String serverId);

	/**
	 * Takes a serverStatus that createDocServer does not, so in this interface the status is set
	 * only through this update.
	 */
	void updateDocServer(int companyKey, String serverId, String serverName, String serverStatus, String domainName, String appPath, String sslEnabledFlag, String description, String ftpUserID, String ftpPassword, String ftpPath, String controlPort);

	void createKeyPairLog(int companyKey, int logKey);

	List<KeyPairLog> loadKeyPairLog(int companyKey);
}
