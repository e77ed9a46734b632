/*
 * Copies forty-three fields of a data-layer User into an API User bean. Most keep matching names,
 * and a few are renamed, such as userKey to key and adminByKey to adminKey. The bean type is
 * written fully qualified because the data class shares its simple name. As in the sibling
 * converters, doConvert stores the source in the user field before convertBasicInformation reads
 * it.
 */
package tw.com.mt.tm.api.internal;

import com.fenmetia.tm.data.User;

import java.util.ArrayList;
import java.util.List;

public class UserConverter {
    /**
     * Source for the current conversion; replaced on every doConvert call, so a converter handles
     * one user at a time.
     */
    private User user;

    public static tw.com.mt.tm.api.bean.User convert(User user) {
        return new UserConverter().doConvert(user);
    }

    /**
     * One converter is reused for the whole iteration; output order follows input order, and an
     * empty iterable gives an empty list.
     */
    public static List<tw.com.mt.tm.api.bean.User> convert(Iterable<User> users) {
        UserConverter converter = new UserConverter();
        List<tw.com.mt.tm.api.bean.User> us = new ArrayList<tw.com.mt.tm.api.bean.User>();
        for (User u : users) {
            us.add(converter.doConvert(u));
        }
        return us;
    }

    private UserConverter() {

    }

    private tw.com.mt.tm.api.bean.User doConvert(User user) {
        this.user = user;
        tw.com.mt.tm.api.bean.User u = new tw.com.mt.tm.api.bean.User();
        convertBasicInformation(u);
        return u;
    }

    private void convertBasicInformation(tw.com.mt.tm.api.bean.User u) {
        u.setCompanyKey(user.getCompanyKey());
        u.setKey(user.getUserKey());
        u.setId(user.getUserID());
        u.setName(user.getUserName());
        // The password is copied as it comes from the User record; no transformation is applied
        // here.
        u.setPassword(user.getPassword());
        u.setOrgKey(user.getOrgKey());
        u.setOrgType(user.getOrgType());
        u.setAdminKey(user.getAdminByKey());
        u.setAdminId(user.getAdminByID());
        u.setSeqNO(user.getSeqNO());
        u.setStatus(user.getUserStatus());
        u.setType(user.getUserType());
        u.setRoles(user.getUserRoles());
        u.setPrefix(user.getPrefix());
        u.setTitle(user.getTitle());
        u.setOrg(user.getOrg());
        u.setWorkPhone(user.getWorkPhone());
        u.setWorkPhoneExt(user.getWorkPhoneExt());
        u.setHomePhone(user.getHomePhone());
        u.setMobilePhone(user.getMobilePhone());
        u.setFax(user.getFax());
        u.setEmail(user.getEmail());
        u.setMobileEmail(user.getMobileEmail());
        u.setAttr1(user.getAttr1());
        u.setAttr2(user.getAttr2());
        u.setAboutMe(user.getAboutMe());
        u.setDocServerId(user.getDocServerId());
        u.setValidDuration(user.getValidDuration());
        u.setCostStdTime(user.getCostStdTime());
        u.setCostOverTime(user.getCostOverTime());
        u.setVintage(user.getVintage());
        u.setCareer(user.getCareer());
        u.setExpertise(user.getExpertise());
        u.setLastLogin(user.getLastLogin());
        u.setExDepartmentName(user.getExDepartmentName());
        u.setIsFromLdapFlag(user.getIsFromLdapFlag());
        u.setIsArchivedFlag(user.getIsArchivedFlag());
        u.setIsOrgSupervisorFlag(user.getIsOrgSupervisorFlag());
        u.setExtDirectedOrgKeys(user.getExtDirectedOrgKeys());
        // The source getters end in List while the bean setters do not; the values are passed
        // through as returned.
        u.setRecentProjObjKeys(user.getRecentProjObjKeyList());
        u.setRecentBpObjKeys(user.getRecentBpObjKeyList());
        u.setClassLevel(user.getClassLevel());
        u.setLicenseType(user.getUserLicenseType());
    }
}
