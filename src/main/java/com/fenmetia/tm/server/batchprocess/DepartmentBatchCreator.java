/*
 * Assigns keys and tree positions to parsed departments, inserts them in one transaction and
 * returns the new keys. The constructor copies the parsed map into a TreeMap ordered by
 * BSCode.ASCENDING, and create walks the departments in that order. getParentObjKey depends on
 * this order: a parent created in this batch is found in newCreatedOrgKey only if its entry was
 * handled first. For each department, create draws a key from genKey, resolves the parent key, and
 * takes the next sequence number under that parent from a DAO count. It then fills the department,
 * inserts it, logs it and records its key under its BS code.
 */
package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Department;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.dao.LogDaoIF;
import com.fenmetia.tm.data.dao.OrganizationDaoIF;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.util.BSCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.transaction.annotation.Transactional;

@Configurable(autowire = Autowire.BY_TYPE)
public class DepartmentBatchCreator implements ConfigurableObject {
    private Application app;
    @Autowired
    private OrganizationDaoIF organizationDao;
    @Autowired
    private LogDaoIF logDao;
    @Autowired
    protected DBUtil dbUtil;
    @Autowired
    private DataSource tmDB;
    @Autowired
    private GenKey genKey;
    private OBSRoot obsRoot;
    private int userKey;
    private Map<String, Department> parsedResult;
    /**
     * Holds keys created by this batch, mapped by BS code; create writes it and getParentObjKey
     * reads it.
     */
    private Map<String, Integer> newCreatedOrgKey;

    public DepartmentBatchCreator(Application app, OBSRoot obsRoot, int userKey, Map<String, Department> parsedResult) {
        // ordered by BS code
        this.parsedResult = new TreeMap<String, Department>(BSCode.ASCENDING);
        newCreatedOrgKey = new HashMap<String, Integer>();
        this.app = app;
        this.obsRoot = obsRoot;
        this.userKey = userKey;
        // The TreeMap uses the comparator for equality, so keys that BSCode.ASCENDING ranks as
        // equal end up as a single entry.
        this.parsedResult.putAll(parsedResult);
    }

    @Transactional
    public List<Integer> create() {
        List<Integer> newOrgKeys = new ArrayList<Integer>();
        for (Map.Entry<String, Department> entry : parsedResult.entrySet()) {
            final String nodeBsCode = entry.getKey();

            Department department = entry.getValue();
            // The key is drawn before the parent lookup, so a missing parent throws only after a
            // key has been used; being unchecked, that IllegalStateException falls under Spring's
            // default rollback rule for @Transactional.
            int orgObjKey = genKey.genKey("company_key");
            int parentObjKey = getParentObjKey(nodeBsCode);
            // The sequence number is the DAO count under the parent plus one; a parent with 3
            // children gives 4. Each insert happens before the next count, so batch siblings get
            // 4, then 5.
            int seqNo = getNextSeqNo(parentObjKey);
            department.setCompanyKey(obsRoot.getCompanyKey());
            department.setType(0);
            department.setOrgObjKey(orgObjKey);
            department.setParentObjKey(parentObjKey);
            department.setSeqNO(seqNo);
            organizationDao.createDepartmentAndOrg(obsRoot.getCompanyKey(), department.getOrgObjKey(),
                    department.getParentObjKey(), department.getSeqNO(), department.getId(), department.getName(),
                    department.getShortName(), department.getDocServerId(), department.getNote(),
                    department.getLdapCN(), department.getLdapOU(), department.getLdapID());

            logDao.log(obsRoot.getCompanyKey(), userKey, "new department: " + department.getOrgObjKey());
            // Recording this key after the insert lets children later in the sorted order resolve
            // it as their parent.
            newCreatedOrgKey.put(nodeBsCode, department.getOrgObjKey());
            newOrgKeys.add(orgObjKey);
        }
        return newOrgKeys;
    }

    // Parents created earlier in this batch are looked up before the existing OBS.
    private int getParentObjKey(String bsCode) {
        // Codes without a parent code are top-level and get parent key 0.
        if (!BSCode.hasParentCode(bsCode)) {
            return 0;
        }
        String parentBsCode = BSCode.getParentCode(bsCode);
        if (newCreatedOrgKey.containsKey(parentBsCode)) {
            return newCreatedOrgKey.get(parentBsCode);
        } else {
            Organization parent = obsRoot.getOrganizationByBsCode(parentBsCode);
            if (parent != null) {
                return parent.getOrgObjKey();
            } else {
                throw new IllegalStateException("Unable to find parent org for bs code " + bsCode);
            }
        }
    }

    /**
     * For example, a count of 0 under parentOrgObjKey gives sequence number 1.
     */
    private int getNextSeqNo(int parentOrgObjKey) {
        int nOrg = organizationDao.countOrganizations(obsRoot.getCompanyKey(), parentOrgObjKey, 0);
        return nOrg + 1;
    }
}
