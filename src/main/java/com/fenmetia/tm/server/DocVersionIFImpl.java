/*
 * Serves document-version settings for a company and its projects. It loads version definitions
 * and project-to-version mapping rows through the DAO, builds a default mapping layout when a
 * project has no rows, turns submitted form fields into an ordered mapping list, and saves
 * mappings by deleting and recreating a project's rows. Company-wide DocVersionRule objects are
 * kept in the inherited timestamped cache, keyed by company key; project mappings are read from
 * the DAO on every call. The check method writes defaults through saveProjectVersionSetting, and
 * the form conversion fills missing sequence numbers from stored or default mappings.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocVersion;
import com.fenmetia.tm.data.DocVersionDef;
import com.fenmetia.tm.data.DocVersionRule;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.ProjDocVersionMapping;
import com.fenmetia.tm.data.ProjDocVersionRule;
import com.fenmetia.tm.data.dao.DocVersionDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 處理Document Version相關操作如修改，讀取，開啟關閉相關參數...
 * 
 * 
 */
@Service
@Configurable
public class DocVersionIFImpl extends
        TimestampedObjectCacheManager<Integer, DocVersionRule> implements
        DocVersionIF {
    /**
     * Source of versions, version definitions and project mapping rows, and the writer that
     * deletes and creates mapping rows.
     */
    @Autowired
    private DocVersionDaoIF docVersionDao;

    /**
     * Used only to switch document versioning on for a project.
     */
    @Autowired
    private ProjectDaoIF ProjectDao;

    /**
     * Supplies the knowledge tree root, whose node count sets how many per-node form fields are
     * read.
     */
    @Autowired
    private KnowledgeIF knowledgeIF;
    
    /**
     * Its cached entry for a project is evicted after the project's mappings are rewritten.
     */
    @Autowired
    private ObjIF objIF = null;
    
    /**
     * Its cached project and project attributes are evicted after versioning is enabled.
     */
    @Autowired
    private ProjectIF projectIF;

    /**
     * Orders mappings by ascending sequence number; for example, sequences 3 and 5 give -2, so the
     * mapping with sequence 3 sorts first.
     */
    class ProjDocVersionMappingComparator implements
            Comparator<ProjDocVersionMapping> {
        @Override
        public int compare(ProjDocVersionMapping pdvm1,
                ProjDocVersionMapping pdvm2) {
            return pdvm1.getSeqNO() - pdvm2.getSeqNO();
        }
    }

    /**
     * Cache manager lifecycle hooks, overridden here with no work.
     */
    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }
    
    /**
     * Null rules are never stored, so a lookup for that company keeps missing and the rule is
     * rebuilt.
     */
    private void cacheDocVersionRule(int companyKey, DocVersionRule docVersionRule) {
        if(docVersionRule != null) {
            this.put(companyKey, docVersionRule);
        }
    }
    
    /**
     * Returns null when no rule is cached for the company key.
     */
    private DocVersionRule getCachedDocVersionRule(int companyKey) {
        return this.get(companyKey);
    }

    /**
     * Passes the company key to the DAO; versions are not cached here.
     */
    @Override
    public List<DocVersion> loadAllDocVersions(Company company) {
        int companyKey = company.getCompanyKey();
        return this.docVersionDao.loadAllDocVersions(companyKey);
    }

    /**
     * Appends a synthetic definition to the end of the DAO's list, with key -1, flag "Y" and the
     * localized "none" label, and returns that same list. For example, three stored definitions
     * come back as four entries with key -1 last, so callers that loop over definitions also see
     * the -1 key.
     */
    @Override
    public List<DocVersionDef> loadAllDocVersionDefs(Company company) {
        List<DocVersionDef> allDocVerDef = this.docVersionDao
                .loadAllDocVersionDefs(company.getCompanyKey());
        CtuResourceBundle rb = company.getResourceBundle();
        DocVersionDef add = new DocVersionDef(company.getCompanyKey(), -1, "Y",
                rb.getString("wm.label.version_def_none"));
        allDocVerDef.add(add);
        return allDocVerDef;
    }
    
    /**
     * Cache-aside lookup: on a miss it builds the rule from every version of the company and
     * caches it, so later calls for the same company skip the DAO until the cache drops the entry.
     */
    @Override
    public DocVersionRule getDocVersionRule(Company company) {
        int companyKey = company.getCompanyKey();
        DocVersionRule docVersionRule = getCachedDocVersionRule(companyKey);
        if(docVersionRule == null) {
            docVersionRule = new DocVersionRule(companyKey, loadAllDocVersions(company));
            cacheDocVersionRule(companyKey, docVersionRule);
        }
        return docVersionRule;
    }

    /**
     * Stored rows only; an empty result is not replaced by defaults here.
     */
    @Override
    public List<ProjDocVersionMapping> getAllProjDocVersionMapping(
            int companyKey, int projObjKey) {
        return this.docVersionDao.loadProjDocVersionMappings(companyKey,
                projObjKey);
    }

    /**
     * Appends a mapping for each definition, including the synthetic -1 one, whose key is not yet
     * in the given list. Each new mapping gets knowledge key "-1" and a sequence number that
     * continues from the list size. The given list itself is modified and returned. Example:
     * mappings for keys 5 and 7 against definitions 5, 7, 9, -1 start seqNo at 2, then add key 9
     * at sequence 3 and key -1 at sequence 4.
     */
    @Override
    public List<ProjDocVersionMapping> getAllProjDocVersionMappingAndAddNewMapping(
            Company company, int projObjKey,
            List<ProjDocVersionMapping> allProjDocVersionMapping) {
        List<ProjDocVersionMapping> rtnLst = allProjDocVersionMapping;
        // 有新的VersionDefKey的話 直接塞入(前面判斷是否有新的)
        List<DocVersionDef> lstVS = this.loadAllDocVersionDefs(company);
        ProjDocVersionMapping dvp = null;
        boolean isNew = true;
        String defaultKnowledgeKey = "-1";
        int seqNo = 0;
        if (lstVS.size() > 0 && allProjDocVersionMapping.size() > 0) {
            seqNo = allProjDocVersionMapping.size();
            // Skips the scan when the list already holds more entries than there are definitions;
            // for example, 5 mappings against 4 definitions gives 4 < 4, which is false.
            if (allProjDocVersionMapping.size() - 1 < lstVS.size()) {
                for (DocVersionDef defaultDvd : lstVS) {
                    isNew = true;
                    int defaultKey = defaultDvd.getDocVersionDefKey();
                    for (ProjDocVersionMapping projPdvm : allProjDocVersionMapping) {
                        if (projPdvm.getDocVerDefKey() == defaultKey) {
                            isNew = false;
                            break;
                        }
                    }
                    if (isNew) {
                        seqNo = seqNo + 1;
                        dvp = new ProjDocVersionMapping(company.getCompanyKey(),
                                projObjKey, defaultKnowledgeKey,
                                defaultDvd.getDocVersionDefKey(), seqNo);
                        rtnLst.add(dvp);
                    }
                }
            }
        }
        return rtnLst;
    }

    /**
     * Returns the stored rows when any exist. Otherwise it builds an ordered default list:
     * default-rule definitions get sequence 1 and knowledge keys "0,-2", and every other
     * definition gets 2, 3, ... in list order. Example: A (default), B, C become A at 1, B at 2
     * and C at 3, with count ending at 4. If there is no default rule, sequence 1 is absent and
     * the list starts with B. A null definition list yields an empty list.
     */
    @Override
    public List<ProjDocVersionMapping> getAllProjDocVersionMappingOrDefaultVersionMapping(
            Company company, int projObjKey,
            List<DocVersionDef> allDocVersionDefs) {
        int companyKey = company.getCompanyKey();
        List<ProjDocVersionMapping> allProjDocVersionMapping = getAllProjDocVersionMapping(
                companyKey, projObjKey);
        if (allProjDocVersionMapping.isEmpty()) {
            allProjDocVersionMapping = new ArrayList<ProjDocVersionMapping>();
            Map<String, ProjDocVersionMapping> tmp = new HashMap<String, ProjDocVersionMapping>();

            if (allDocVersionDefs != null) {
                int count = 2;
                for (DocVersionDef docVersionDef : allDocVersionDefs) {
                    String defaultKnowledgeKey = String.valueOf(-1);
                    int seqNo = 1;
                    // With two or more default-rule definitions, each takes sequence 1 and the
                    // later one replaces the earlier in the map.
                    if (docVersionDef.isDefaultRule()) {
                        defaultKnowledgeKey = "0," + -2;
                    } else {
                        seqNo = count;
                        count++;
                    }
                    ProjDocVersionMapping dvp = new ProjDocVersionMapping(
                            companyKey, projObjKey, defaultKnowledgeKey,
                            docVersionDef.getDocVersionDefKey(), seqNo);
                    tmp.put(String.valueOf(seqNo), dvp);
                }

                // Reads keys 1 through the highest assigned sequence in order and skips absent ones.
                for (int i = 1; i < count; i++) {
                    ProjDocVersionMapping dvp = tmp.get(String.valueOf(i));
                    if (dvp != null) {
                        allProjDocVersionMapping.add(dvp);
                    }
                }
            }
        }

        return allProjDocVersionMapping;
    }

    /**
     * Splits each mapping's comma-separated knowledge keys and maps every token to its definition
     * key as a string. For example, definition 3 with "0,-2" gives {"0":"3","-2":"3"}. A token
     * that appears in several mappings keeps the last mapping's key.
     */
    @Override
    public HashMap<String, String> getKMKeyToVersionDefKeyMap(
            List<ProjDocVersionMapping> allProjDocVersionMapping) {
        HashMap<String, String> result = new HashMap<String, String>();
        if (allProjDocVersionMapping != null) {
            for (ProjDocVersionMapping dvp : allProjDocVersionMapping) {
                int versionDefKey = dvp.getDocVerDefKey();
                String knowledgeKeys = dvp.getKnowledgeObjKeys();
                List<String> kmkeys = CtuUtil.makeTokens(knowledgeKeys, ",");
                for (String kmkey : kmkeys) {
                    result.put(kmkey, "" + versionDefKey);
                }
            }
        }
        return result;
    }

    /**
     * Maps each definition key, as a string, to its name; a repeated key keeps the later name.
     * Lists from loadAllDocVersionDefs include the -1 "none" entry.
     */
    @Override
    public Map<String, String> getAllDocVersionDefKeyToNameMapping(
            List<DocVersionDef> allDocVersiondefs) {
        Map<String, String> result = new HashMap<String, String>();
        if (allDocVersiondefs != null) {
            for (DocVersionDef docVersionDef : allDocVersiondefs) {
                result.put(String.valueOf(docVersionDef.getDocVersionDefKey()),
                        docVersionDef.getDefName());
            }
        }
        return result;
    }

    /**
     * Runs under the retry advice, which wraps the transaction. The cached project attributes and
     * project are dropped after the update so later reads load the new state.
     */
    @TransRetry
    @Override
    @Transactional
    public void enableProjectVersion(int companyKey, int projObjKey) {
        ProjectDao.enableDocVersion(companyKey, projObjKey);
        projectIF.removeCachedProjAttribute(projObjKey);
        projectIF.removeCachedProject(companyKey, projObjKey);
    }

    @TransRetry
    @Override
    @Transactional
    public void saveProjectVersionSetting(
            int companyKey,
            int projObjKey,
            List<ProjDocVersionMapping> projDocVersionMappingList) {
        docVersionDao.deleteProjDocVersionMapping(companyKey,
                projObjKey);
        String knowledgeObjKeys;
        int docVerDefKey;
        int seqNO;
        for (ProjDocVersionMapping projDocVersionMapping : projDocVersionMappingList) {
            knowledgeObjKeys = projDocVersionMapping.getKnowledgeObjKeys();
            docVerDefKey = projDocVersionMapping.getDocVerDefKey();
            seqNO = projDocVersionMapping.getSeqNO();
            docVersionDao.createProjDocVersionMapping(companyKey,
                    projObjKey, knowledgeObjKeys, docVerDefKey, seqNO);
        }
        // Evicts the project only after all rows are written, so a later load sees the new
        // mappings.
        objIF.removeCachedObject(companyKey, projObjKey);
    }
    
    /**
     * Reads a knowledge-key value and a chosen definition key from the form, then appends the
     * value to that definition's builder, using "_" as the separator once the builder is
     * non-empty. For example, the root field "0" and node field "12" both choosing definition 3
     * give "0_12", which callers turn into "0,12". A null form or null map leaves the map
     * unchanged.
     */
    private void setVersionDefKeyToKMKeys(String knowledgesKeyFieldName, String selectedVersionDefKeyFieldName, FormSetting fs, HashMap<String ,StringBuilder> versionDefKeyToKMKeys) {
        if(versionDefKeyToKMKeys != null && fs != null) {
            String knowledgesKey = fs.getValue(knowledgesKeyFieldName);
            String selectedVersionDefKey = fs.getValue(selectedVersionDefKeyFieldName);
            StringBuilder knowledgesKeys = versionDefKeyToKMKeys.get(selectedVersionDefKey);
            if(knowledgesKeys == null) {
                knowledgesKeys = new StringBuilder();
            } else {
                knowledgesKeys.append("_");
            }
            knowledgesKeys.append(knowledgesKey);
            versionDefKeyToKMKeys.put(selectedVersionDefKey, knowledgesKeys);
        }
    }

    /**
     * Builds the mapping list from form fields. In the enterprise-with-KM branch, selections from
     * the root, each knowledge node, no-doc and all-doc are grouped per definition, each
     * definition slot i takes the key from versionDefKey{i} and the sequence from seq{i}, and the
     * list is sorted and renumbered. The other branch reads only the all-doc selection and numbers
     * definitions in loaded order.
     */
    @Override
    public List<ProjDocVersionMapping> turnFormSettingToProjDocVersionMapping(
            Company company, int projObjKey, FormSetting fs,
            LicenseKey licenseKey) throws ValidationException {
        int companyKey = company.getCompanyKey();
        List<ProjDocVersionMapping> ProjDocVersionMappingList = new LinkedList<ProjDocVersionMapping>();
        List<DocVersionDef> docVersionDefs = this
                .loadAllDocVersionDefs(company);
        // Per-node fields are honoured only for the enterprise edition with the KM module;
        // otherwise only the all-doc choice counts.
        boolean canDo = "enterprise".equals(licenseKey.getSoftwareEdition())
                && company.hasKMModule();
        HashMap<String, StringBuilder> versionDefKeyToKMKeys = new HashMap<String, StringBuilder>();
        if (canDo) {
            HashMap<String, ProjDocVersionMapping> versionDefKeyToProjDocVersionMapping = getVersionDefKeyToProjDocVersionMapping(
                    company, projObjKey, docVersionDefs);
            KnowledgeRoot knowTreeRoot = knowledgeIF.getKnowledgeRoot(company);
            // Per-node fields are numbered 1 to the total number of knowledge nodes, so the node
            // count must match the numbering the form uses.
            int kmsize = knowTreeRoot.getAllKnowledgeNodes().size();
            // 先檢查用Root的設定, 再檢查各個節點
            setVersionDefKeyToKMKeys("knowledgesKeyKMRoot", "selectedVersionDefKeyKMRoot", fs, versionDefKeyToKMKeys);
            String knowledgesKeyFieldName;
            String selectedVersionDefKeyFieldName;
            for(int i=1;i<=kmsize;i++) {
                knowledgesKeyFieldName = "knowledgesKey" + i;
                selectedVersionDefKeyFieldName = "selectedVersionDefKey" + i;
                setVersionDefKeyToKMKeys(knowledgesKeyFieldName, selectedVersionDefKeyFieldName, fs, versionDefKeyToKMKeys);
            }
            setVersionDefKeyToKMKeys("knowledgesKeyNoDoc", "selectedVersionDefKeyNoDoc", fs, versionDefKeyToKMKeys);
            setVersionDefKeyToKMKeys("knowledgesKeyAllDoc", "selectedVersionDefKeyAllDoc", fs, versionDefKeyToKMKeys);
            List<ProjDocVersionMapping> tmp = new LinkedList<ProjDocVersionMapping>();
            int seqNO;
            // One slot per loaded definition, including the synthetic "none" entry; a missing
            // versionDefKey field yields -1. A definition with no knowledge selection gets "-1".
            for(int i=1;i<=docVersionDefs.size();i++) {
                int docVerDefKey = fs.getInt("versionDefKey" + i, -1);
                StringBuilder knowledgesKeys = versionDefKeyToKMKeys.get("" + docVerDefKey);
                String knowledgeObjKeys = "";
                if(knowledgesKeys != null) {
                    knowledgeObjKeys = knowledgesKeys.toString().replaceAll("_", ",");
                } else {
                    knowledgeObjKeys = "-1";
                }
                // When seq{i} is missing, the sequence is taken from the stored or default mapping
                // for that definition key, and otherwise from the slot number i.
                seqNO = fs.getInt("seq" + i, -1);
                if(seqNO == -1) {
                    ProjDocVersionMapping old = versionDefKeyToProjDocVersionMapping.get("" + docVerDefKey);
                    if(old != null) {
                        seqNO = old.getSeqNO();
                    } else {
                        seqNO = i;
                    }
                }
                ProjDocVersionMapping dvp = new ProjDocVersionMapping(companyKey, projObjKey, knowledgeObjKeys, docVerDefKey, seqNO);
                tmp.add(dvp);
            }
            
            // Collections.sort is stable, so equal sequences keep form order. Renumbering then
            // closes gaps and repeats: sequences 4, 1, 4 sort to 1, 4, 4 and are saved as 1, 2, 3.
            ProjDocVersionMappingComparator comparator = new ProjDocVersionMappingComparator();
            Collections.sort(tmp, comparator);
            ProjDocVersionMapping tmpPdvm;
            for(int i=0;i<tmp.size();i++) {
                tmpPdvm = tmp.get(i);
                ProjDocVersionMapping dvp = new ProjDocVersionMapping(companyKey, projObjKey, tmpPdvm.getKnowledgeObjKeys(), tmpPdvm.getDocVerDefKey() , i+1);
                ProjDocVersionMappingList.add(dvp);
            }
        } else {
            // Definitions are numbered 1..n in loaded order, so the synthetic -1 definition comes
            // last.
            setVersionDefKeyToKMKeys("knowledgesKeyAllDoc", "selectedVersionDefKeyAllDoc", fs, versionDefKeyToKMKeys);
            DocVersionDef docVD;
            int docVerDefKey;
            for(int i=0;i<docVersionDefs.size();i++) {
                docVD = docVersionDefs.get(i);
                docVerDefKey = docVD.getDocVersionDefKey();
                StringBuilder knowledgesKeys = versionDefKeyToKMKeys.get("" + docVerDefKey);
                String knowledgeObjKeys = "";
                if(knowledgesKeys != null) {
                    knowledgeObjKeys = knowledgesKeys.toString().replaceAll("_", ",");
                } else {
                    knowledgeObjKeys = "-1";
                }
                int seqNO = i+1;
                ProjDocVersionMapping dvp = new ProjDocVersionMapping(companyKey, projObjKey, knowledgeObjKeys, docVerDefKey, seqNO);
                ProjDocVersionMappingList.add(dvp);
            }
        }
        return ProjDocVersionMappingList;
    }

    /**
     * Keys the stored rows, or the default layout when the project has none, by definition key
     * string; a repeated key keeps the later mapping.
     */
    @Override
    public HashMap<String, ProjDocVersionMapping> getVersionDefKeyToProjDocVersionMapping(
            Company company, int projObjKey,
            List<DocVersionDef> allDocVersionDefs) {
        HashMap<String, ProjDocVersionMapping> result = new HashMap<String, ProjDocVersionMapping>();
        List<ProjDocVersionMapping> allProjDocVersionMappingList = getAllProjDocVersionMappingOrDefaultVersionMapping(
                company, projObjKey, allDocVersionDefs);
        if (allProjDocVersionMappingList != null) {
            for (ProjDocVersionMapping projDocVersionMapping : allProjDocVersionMappingList) {
                result.put("" + projDocVersionMapping.getDocVerDefKey(),
                        projDocVersionMapping);
            }
        }
        return result;
    }

    /**
     * Returns at once when any mapping is stored. Otherwise it builds the same default layout as
     * getAllProjDocVersionMappingOrDefaultVersionMapping and saves it through the public
     * saveProjectVersionSetting, so that method's advice also runs.
     */
    @TransRetry
    @Override
    @Transactional
    public void checkProjDocVersionMappingSetting(Company company,
            int projObjKey) {
        int companyKey = company.getCompanyKey();
        List<ProjDocVersionMapping> allProjDocVersionMapping = getAllProjDocVersionMapping(
                companyKey, projObjKey);

        if (allProjDocVersionMapping.size() > 0) {
            return;
        }

        allProjDocVersionMapping = new LinkedList<ProjDocVersionMapping>();

        List<DocVersionDef> defaultVersionDefs = this
                .loadAllDocVersionDefs(company);

        Map<String, ProjDocVersionMapping> tmp = new HashMap<String, ProjDocVersionMapping>();
        // loadAllDocVersionDefs appends the "none" entry, so this list has at least one element
        // when the DAO returns a list.
        if (defaultVersionDefs.size() > 0) {
            int count = 2; // 初始值為2, 因為1是留給AllDocuments的seq
            for (int idx = 0; idx < defaultVersionDefs.size(); idx++) {
                DocVersionDef vd = defaultVersionDefs.get(idx);
                String knowledgeKeys = "-1";
                int seqNo = 1;
                // Default-rule definitions take sequence 1 and knowledge keys "0,-2"; the rest
                // take 2, 3, ... in list order, as in
                // getAllProjDocVersionMappingOrDefaultVersionMapping.
                if (vd.isDefaultRule()) {
                    knowledgeKeys = "0," + -2;
                } else {
                    seqNo = count;
                    count++;
                }
                ProjDocVersionMapping dvp = new ProjDocVersionMapping(
                        companyKey, projObjKey, knowledgeKeys,
                        vd.getDocVersionDefKey(), seqNo);
                tmp.put("" + seqNo, dvp);
            }

            for (int seq = 1; seq < count; seq++) {
                ProjDocVersionMapping dvp = tmp.get("" + seq);
                if (dvp != null) {
                    allProjDocVersionMapping.add(dvp);
                }
            }
        }

        // Runs even when the built list is empty; the delete and the cache eviction then still
        // happen.
        saveProjectVersionSetting(companyKey, projObjKey, allProjDocVersionMapping);
    }

    /**
     * Combines the project's stored rows (not defaults), the cached company rule and the knowledge
     * root. A project with no rows gives a rule built from an empty mapping list.
     */
    @Override
    public ProjDocVersionRule getProjDocVersionRule(Company company,
            int projObjKey) {
        List<ProjDocVersionMapping> projDocVersionMappings = this
                .getAllProjDocVersionMapping(company.getCompanyKey(),
                        projObjKey);
        KnowledgeRoot kmRoot = knowledgeIF.getKnowledgeRoot(company);

        return new ProjDocVersionRule(projDocVersionMappings,
                getDocVersionRule(company), kmRoot);
    }

}
