/*
 * Holds one bulletin post row, read by column position from a query, and derives display flags
 * from its stored codes. Most flags are one-letter strings in which only "Y" counts as true, the
 * digest state is a letter code, and newness compares the last reply time with the last access
 * time. It also answers the LuceneSubject methods: the board key is the root, its own post key is
 * the object key, and several values are fixed. Like the board bean, it copies readable properties
 * into a FormSetting under names suffixed by the serial number when one is set, then marks
 * recorded labels.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.beans.PropertyDescriptor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class BulletinPostBase implements FormBean, LuceneSubject {
    private int companyKey;
    private int bbObjKey;       // keyed to BulletinBoard
    private String bbTitle;
    private int bpObjKey;
    private int parentObjKey;
    private int parentPostKey;  
    private Timestamp createdAt;
    private int createdBy;
    private String createdByID;
    private String createdByName;
    private String summary;
    private String description;
    private int replyCount;
    private int viewCount;
    private String knowledgeType;
    private String postCategory;
    private String postState;
    private Timestamp lastRepliedAt;
    private int lastRepliedBy;
    private String lastRepliedByID;
    private String lastRepliedByName;
    private Timestamp lastAccessedAt;
    /**
     * These flag fields hold one-letter codes; the checks below treat only an exact uppercase "Y"
     * as true, and null or anything else as false.
     */
    private String hasDocFlag;
    private String isArchivedFlag;
    private String isDeletedFlag;
    private String isDigestFlag;
    private String hasBeenDigestedFlag;
    private String isAtTopFlag;
    /**
     * Read as an int; isSubscribed counts any value of 1 or more.
     */
    private int subscription;
    private String digestState;

    public boolean hasDoc() {
        return hasDocFlag != null && hasDocFlag.equals("Y");
    }

    public boolean isDeleted() {
        return isDeletedFlag != null && isDeletedFlag.equals("Y");
    }

    public boolean isArchived() {
        return isArchivedFlag != null && isArchivedFlag.equals("Y");
    }

    public boolean hasBeenDigested() {
        return hasBeenDigestedFlag != null && hasBeenDigestedFlag.equals("Y");
    }

    public boolean isDigest() {
        return isDigestFlag != null && isDigestFlag.equals("Y");
    }

    /**
     * digestState "D" reports not published and "E" reports being edited; any other value,
     * including null, makes both checks false.
     */
    public boolean isNotPublished() {
        return digestState != null && digestState.equals("D");
    }

    public boolean isBeingEdited() {
        return digestState != null && digestState.equals("E");
    }

    public boolean isAtTop() {
        return isAtTopFlag != null && isAtTopFlag.equals("Y");
    }

    /**
     * Example: subscription 0 or -1 gives false, 1 or 2 gives true.
     */
    public boolean isSubscribed() {
        return subscription >= 1;
    }

    /**
     * True when lastAccessedAt is null. Otherwise it is true only if a reply exists and is
     * strictly later than the access. Accessed at 10:00 with a reply at 10:05 gives true; a reply
     * at exactly 10:00, or none at all, gives false.
     */
    public boolean isNew() {
        return lastAccessedAt == null || ((lastRepliedAt != null) && (lastAccessedAt != null) && lastRepliedAt.after(lastAccessedAt));
    }

    /**
     * Root and object keys go through the getters, so changes made through the setters are seen
     * here.
     */
    public int getRootObjKey() {
        return getBbObjKey();
    }

    /**
     * A fixed constant for every post, whatever its fields.
     */
    public int getParentObjType() {
        return 7;
    }

    public int getObjKey() {
        return getBpObjKey();
    }

    /**
     * Also fixed for every post.
     */
    public int getUdaSet() {
        return -999;
    }

    /**
     * Reports the description as not HTML for every post, without looking at its content.
     */
    public boolean descIsHTML() {
        return false;
    }

    public String getAttributeData() {
        return "";
    }

    /**
     * Returns a constant empty string; the knowledgeType field is not consulted here and is
     * exposed through getKnowledgeType instead.
     */
    public String getKnowledgeTypes() {
        return "";
    }

    /**
     * Reads columns 1 to 30 by position, so the query's select list must match this order exactly;
     * init runs last because it reads knowledgeType.
     */
    public BulletinPostBase(ResultSet rs)
            throws SQLException {

        CtuResultSetAdapter rsa = new CtuResultSetAdapter(rs);
        companyKey = rsa.getInt(1);
        bbObjKey = rsa.getInt(2);
        bbTitle = rsa.getString(3);
        bpObjKey = rsa.getInt(4);
        parentObjKey = rsa.getInt(5);
        parentPostKey = rsa.getInt(6);
        createdAt = rsa.getTimestamp(7);
        createdBy = rsa.getInt(8);
        createdByID = rsa.getString(9);
        createdByName = rsa.getString(10);
        summary = rsa.getString(11);
        description = rsa.getString(12);
        replyCount = rsa.getInt(13);
        viewCount = rsa.getInt(14);
        knowledgeType = rsa.getString(15);
        postCategory = rsa.getString(16);
        postState = rsa.getString(17);
        lastRepliedAt = rsa.getTimestamp(18);
        lastRepliedBy = rsa.getInt(19);
        lastRepliedByID = rsa.getString(20);
        lastRepliedByName = rsa.getString(21);
        lastAccessedAt = rsa.getTimestamp(22);
        hasDocFlag = rsa.getString(23);
        isArchivedFlag = rsa.getString(24);
        isDeletedFlag = rsa.getString(25);
        isDigestFlag = rsa.getString(26);
        hasBeenDigestedFlag = rsa.getString(27);
        isAtTopFlag = rsa.getString(28);
        subscription = rsa.getInt(29);
        digestState = rsa.getString(30);
        
        init();

    }
    /**
     * Keys split from knowledgeType on commas, taken from the value at construction;
     * setKnowledgeType does not refresh them.
     */
    private List _knowledgeKeys = new LinkedList();

    private void init() {
        _knowledgeKeys = CtuUtil.makeTokens(knowledgeType, ",");
    }

    /**
     * Runs init on a null knowledgeType, so whatever the tokenizer returns for null becomes the
     * key list.
     */
    public BulletinPostBase() {
        init();
    }

    public int getCompanyKey() {
        return companyKey;
    }

    public void setCompanyKey(int companyKey) {
        this.companyKey = companyKey;
    }

    public int getBbObjKey() {
        return bbObjKey;
    }

    public void setBbObjKey(int bbObjKey) {
        this.bbObjKey = bbObjKey;
    }

    /**
     * String getters return "" for null, so form values and displays never see null for these
     * fields; the int and Timestamp getters return raw values.
     */
    public String getBbTitle() {
        return bbTitle == null ? "" : bbTitle;
    }

    public void setBbTitle(String bbTitle) {
        this.bbTitle = bbTitle;
    }

    public int getBpObjKey() {
        return bpObjKey;
    }

    public void setBpObjKey(int bpObjKey) {
        this.bpObjKey = bpObjKey;
    }

    public int getParentObjKey() {
        return parentObjKey;
    }

    public void setParentObjKey(int parentObjKey) {
        this.parentObjKey = parentObjKey;
    }

    public int getParentPostKey() {
        return parentPostKey;
    }

    public void setParentPostKey(int parentPostKey) {
        this.parentPostKey = parentPostKey;
    }

    public Timestamp getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Timestamp createdAt) {
        this.createdAt = createdAt;
    }

    public int getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedByID() {
        return createdByID == null ? "" : createdByID;
    }

    public void setCreatedByID(String createdByID) {
        this.createdByID = createdByID;
    }

    public String getCreatedByName() {
        return createdByName == null ? "" : createdByName;
    }

    public void setCreatedByName(String createdByName) {
        this.createdByName = createdByName;
    }

    public String getSummary() {
        return summary == null ? "" : summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public String getKnowledgeType() {
        return knowledgeType == null ? "" : knowledgeType;
    }

    public void setKnowledgeType(String knowledgeType) {
        this.knowledgeType = knowledgeType;
    }

    public String getPostCategory() {
        return postCategory == null ? "" : postCategory;
    }

    public void setPostCategory(String postCategory) {
        this.postCategory = postCategory;
    }

    public String getPostState() {
        return postState == null ? "" : postState;
    }

    public void setPostState(String postState) {
        this.postState = postState;
    }

    public Timestamp getLastRepliedAt() {
        return lastRepliedAt;
    }

    public void setLastRepliedAt(Timestamp lastRepliedAt) {
        this.lastRepliedAt = lastRepliedAt;
    }

    public int getLastRepliedBy() {
        return lastRepliedBy;
    }

    public void setLastRepliedBy(int lastRepliedBy) {
        this.lastRepliedBy = lastRepliedBy;
    }

    public String getLastRepliedByID() {
        return lastRepliedByID == null ? "" : lastRepliedByID;
    }

    /**
     * The parameter is named like the int field lastRepliedBy, but only the ID field is written.
     */
    public void setLastRepliedByID(String lastRepliedBy) {
        this.lastRepliedByID = lastRepliedBy;
    }

    public String getLastRepliedByName() {
        return lastRepliedByName == null ? "" : lastRepliedByName;
    }

    public void setLastRepliedByName(String lastRepliedByName) {
        this.lastRepliedByName = lastRepliedByName;
    }

    /**
     * isNew treats a null value here as new.
     */
    public Timestamp getLastAccessedAt() {
        return lastAccessedAt;
    }

    public void setLastAccessedAt(Timestamp lastAccessedAt) {
        this.lastAccessedAt = lastAccessedAt;
    }

    /**
     * The flag getters expose the raw code, or "" when null, so form output carries the letter
     * rather than a boolean.
     */
    public String getHasDocFlag() {
        return hasDocFlag == null ? "" : hasDocFlag;
    }

    public void setHasDocFlag(String hasDocFlag) {
        this.hasDocFlag = hasDocFlag;
    }

    public String getIsArchivedFlag() {
        return isArchivedFlag == null ? "" : isArchivedFlag;
    }

    public void setIsArchivedFlag(String isArchivedFlag) {
        this.isArchivedFlag = isArchivedFlag;
    }

    public String getIsDeletedFlag() {
        return isDeletedFlag == null ? "" : isDeletedFlag;
    }

    public void setIsDeletedFlag(String isDeletedFlag) {
        this.isDeletedFlag = isDeletedFlag;
    }

    public String getIsDigestFlag() {
        return isDigestFlag == null ? "" : isDigestFlag;
    }

    public void setIsDigestFlag(String isDigestFlag) {
        this.isDigestFlag = isDigestFlag;
    }

    public String getHasBeenDigestedFlag() {
        return hasBeenDigestedFlag == null ? "" : hasBeenDigestedFlag;
    }

    public void setHasBeenDigestedFlag(String hasBeenDigestedFlag) {
        this.hasBeenDigestedFlag = hasBeenDigestedFlag;
    }

    public String getIsAtTopFlag() {
        return isAtTopFlag == null ? "" : isAtTopFlag;
    }

    public void setIsAtTopFlag(String isAtTopFlag) {
        this.isAtTopFlag = isAtTopFlag;
    }

    public int getSubscription() {
        return subscription;
    }

    public void setSubscription(int subscription) {
        this.subscription = subscription;
    }

    public String getDigestState() {
        return digestState == null ? "" : digestState;
    }

    public void setDigestState(String digestState) {
        this.digestState = digestState;
    }

    /**
     * The default of -1, or any negative value, means input names get no suffix; zero or more is
     * appended after an underscore.
     */
    private int beanSerialNumber = -1;

    public void setBeanSerialNumber(int i) {
        beanSerialNumber = i;
    }

    public int getBeanSerialNumber() {
        return beanSerialNumber;
    }

    /**
     * Stores bean property names; conversion waits until toFormSetting, so the serial number used
     * is the one current then.
     */
    private List<String> invalidFieldNames = new ArrayList<String>();

    public void markLabel(String bean_property) {
        invalidFieldNames.add(bean_property);
    }

    private void markFormSettingLabel(FormSetting fs) {
        for (String f : invalidFieldNames) {
            String inputColumnName = computeInputColumnName(f);
            fs.markLabel(inputColumnName);
        }
    }

    private PropertyUtilsBean pUtil = new PropertyUtilsBean();

    /**
     * Reads the property by reflection and calls toString on it. An unknown name, a failing getter
     * or a null value such as an unset createdAt all yield an empty string.
     */
    public String getValue(String property) {
        try {
            return pUtil.getSimpleProperty(this, property).toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Example: with serial number 2 each converted name gains "_2", so several posts in one form
     * get distinct input names.
     */
    private String computeInputColumnName(String bean_property) {
        if (beanSerialNumber < 0) {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(bean_property);
        } else {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(bean_property) + "_" + beanSerialNumber;

        }
    }

    /**
     * Copies every readable property the bean introspector reports, including ones derived from
     * is-methods such as "deleted" and "new". An exception stops the remaining copies silently,
     * but recorded labels are still marked because that call sits outside the try.
     */
    public void toFormSetting(FormSetting fs) {
        try {
            PropertyDescriptor pd[] = pUtil.getPropertyDescriptors(this);
            for (int i = 0; i < pd.length; i++) {
                String bean_property = pd[i].getName();
                String inputColumnName = computeInputColumnName(bean_property);
                fs.put(inputColumnName, getValue(bean_property));
            }
        } catch (Exception e) {
        }
        markFormSettingLabel(fs);
    }
}
