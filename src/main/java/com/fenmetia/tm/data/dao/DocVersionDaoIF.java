/*
 * Contract for reading a company's document version definitions and versions and for managing
 * per-project version mappings; DocVersionDao and its two subclasses implement it.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.DocVersion;
import com.fenmetia.tm.data.DocVersionDef;
import com.fenmetia.tm.data.ProjDocVersionMapping;

import java.util.List;

public interface DocVersionDaoIF {

	public List<DocVersionDef> loadAllDocVersionDefs(int companyKey);
	public List<DocVersion> loadAllDocVersions(int companyKey);
	public void createProjDocVersionMapping(int companyKey, int projObjKey, String knowledgeObjKeys, int docVerDefKey, int seqNO);
	public void deleteProjDocVersionMapping(int companyKey, int projObjKey);
	public List<ProjDocVersionMapping> loadProjDocVersionMappings(int companyKey, int projObjKey);

}
