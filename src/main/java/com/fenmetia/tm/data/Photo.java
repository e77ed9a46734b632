/*
 * Holds one photo record's fields and derives two things from them: a table of display values
 * keyed by the codes in AppConstants.DEFAULT_PHOTO_BIAS, and a WBS location string found by
 * walking the photo's parent chain through the company, project and task services. Both are
 * computed on first request and cached in the instance, so setter calls made afterwards do not
 * refresh them. @Configurable lets Spring inject those services by type even into instances
 * created with new. getPhotoBaseBean copies the fields, together with the WBS location, into a
 * flat PhotoBaseBean.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TopicIF;

import java.sql.Timestamp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

@Configurable(autowire = Autowire.BY_TYPE)
public class Photo implements FormBean,HookedOnWBS {
	/**
	 * Leaves every photo field at 0 or null, the value table unfilled and the WBS cache empty
	 * until setters and the lazy lookups run.
	 */
	public Photo() {
		super();
		this.log = LoggerFactory.getLogger(Photo.class);
		this._modLog = null;
		this.hasInitializedBiaArray = false;
		// One slot per code in DEFAULT_PHOTO_BIAS, so a code's index in that array is its slot
		// here.
		this._biaArray = new String[AppConstants.DEFAULT_PHOTO_BIAS.length];
		// Null marks the WBS location as not yet computed; getWBSLocation checks for it before
		// doing any lookup.
		this.wbsLocation = null;
	}
	/**
	 * Calls getWBSLocation, so the first call may query the company, project and task services and
	 * fill the cache; an empty string goes into the createdByID slot and createdByName is not
	 * carried over.
	 */
	public PhotoBaseBean getPhotoBaseBean() {
		PhotoBaseBean pbb = new PhotoBaseBean(photoObjKey, companyKey, rootObjKey, photoName, parentObjKey, fileName, fileType,
				photoNote, photoLocation, photoDate, createdAt, lastModifiedAt, folderObjKey, photoType, seqNo, createdBy, "",
				photoSize, this.getWBSLocation(),isPhotoDeleted);

		return pbb;

	}

	@Override
	public void markLabel(String label) {
		// no need to implement
		
	}

	public int getParentObjType() {
		return parentObjType;
	}

	public void setParentObjType(int parentObjType) {
		this.parentObjType = parentObjType;
	}

	private int photoObjKey;

	private int companyKey;
	
	private int rootObjKey;

	private String photoName;

	private int parentObjKey;

	private String fileName;

	private String fileType;

	private String photoNote;

	private String photoLocation;

	/**
	 * Kept as text and parsed by CtuDate only when the value table is built.
	 */
	private String photoDate;

	private Timestamp createdAt;
	
	private int folderObjKey;

	private int photoType;

	private int seqNo;

	private int createdBy;

	private int photoSize;

	private Timestamp lastModifiedAt;

	/**
	 * Raw flag text; isPhotoDeleted treats only "Y", in any case, as deleted.
	 */
	private String isPhotoDeleted;

	private int parentObjType;
	
	private String createdByName;

    private Logger log;
    
	private java.util.List<ModLog> _modLog;

	/** flag and storage for photo biaArray */
	private boolean hasInitializedBiaArray;

	private String[] _biaArray;

	/** wbs location */
	private String wbsLocation;

	public void setModLog(java.util.List<ModLog> modLog) {
		_modLog = modLog;
	}

	/**
	 * getWBSLocation needs companyIF, projectIF and taskIF, and getPhotoWBSParentObjKey needs
	 * docIF.
	 */
	@Autowired
	private CompanyIF companyIF;

	@Autowired
	private ProjectIF projectIF;

	@Autowired
	private TaskIF taskIF;

	@Autowired
	private TopicIF topicIF;

	@Autowired
	private DocIF docIF;
	
	/**
	 * Only category 1 is handled, where bindedKey is looked up as a bias code; any other category
	 * returns an empty string, while an unknown code in category 1 returns null.
	 */
	public String getAttributeValue(int PredefinedCategories, int bindedKey) {
		String str = "";
		switch (PredefinedCategories) {
		case 1:
			str = getBiaValue(bindedKey);
			break;
		}
		return str;
	}

	/**
	 * Finds the index of bia in DEFAULT_PHOTO_BIAS and returns the cached value at that same
	 * index; for example, if bia equals DEFAULT_PHOTO_BIAS[2] the result is the file name, and a
	 * code not in the array gives null.
	 */
	public String getBiaValue(int bia) {
		initialBiaArray();
		int i = -1;
		for (int j = 0; j < AppConstants.DEFAULT_PHOTO_BIAS.length; j++) {
			if (bia == AppConstants.DEFAULT_PHOTO_BIAS[j]) {
				i = j;
				break;
			}
		}
		if (i != -1)
			return _biaArray[i];
		else
			return null;

	}

	/**
	 * Fills nine slots once per instance; the flag turns later calls into no-ops, so the values
	 * reflect the fields at first use. DEFAULT_PHOTO_BIAS must have at least nine entries or the
	 * writes below go out of bounds.
	 */
	private void initialBiaArray() {

		if (hasInitializedBiaArray == true) {
			return;
		}

		String temp = null;

		_biaArray[0] = getPhotoName();

		// The parent key is stored as its decimal text.
		_biaArray[1] = String.valueOf(getParentObjKey());

		_biaArray[2] = getFileName();

		_biaArray[3] = getFileType();

		_biaArray[4] = getPhotoNote();

		_biaArray[5] = (getPhotoLocation());

		// Each date starts as a default CtuDate and is replaced only if building one from the
		// field succeeds; any exception is swallowed and the default's YYYYMMDD text is stored
		// instead.
		CtuDate tmpDate = new CtuDate();
		try {
			tmpDate = new CtuDate(getPhotoDate());
		} catch (Exception le) {
			//empty block
		}
		temp = tmpDate.toYYYYMMDD();
		_biaArray[6] = temp;

		tmpDate = new CtuDate();
		try {
			tmpDate = new CtuDate(getLastModifiedAt());
		} catch (Exception le) {
			//empty block
		}
		temp = tmpDate.toYYYYMMDD();
		_biaArray[7] = temp;

		tmpDate = new CtuDate();
		try {
			tmpDate = new CtuDate(getCreatedAt());
		} catch (Exception le) {
			//empty block
		}
		temp = tmpDate.toYYYYMMDD();
		_biaArray[8] = temp;

		hasInitializedBiaArray = true;
	}

	
	/**
	 * Returns the cached location when set. A ServerException while loading the company or project
	 * is logged and the still-null cache is returned, so the next call tries again; once
	 * computeWBSLocation runs, each of its paths assigns the cache.
	 */
	@Override
	public String getWBSLocation() {
		if (wbsLocation != null)
			return wbsLocation;

		try {
			Company company = companyIF.findCompany(companyKey);
			Project project = projectIF.getProject(company, rootObjKey);
			computeWBSLocation(project, this.getParentObjKey());
		} catch (ServerException se) {
			log.warn("compute Photo wbs location failes !", se);
		}
		return wbsLocation;
	}

	/**
	 * computeWBSLocation
	 * 
	 * @param project
	 * @param parentObjKey
	 */
	private void computeWBSLocation(Project project, int parentObjKey) {
		// Walks upward from parentObjKey: a key equal to rootObjKey means the photo sits at the
		// project root and gives an empty location; a task the project holds gives its WBS code, a
		// space and its name, such as "1.2 Foundations"; a task the project does not hold is
		// fetched from taskIF and its own parent tried next.
		try {
			TaskBase parentTask = project.getTaskByTaskObjKey(parentObjKey);
			if(parentObjKey==rootObjKey){
				wbsLocation = "";
			}else{
				if (parentTask == null) {
					// parentTask is not assigned to project
					TaskBase taskBase = taskIF.getTaskBase(companyKey, parentObjKey);
					computeWBSLocation(project, taskBase.getParentObjKey());
				} else {
					// get location of parentTask
					wbsLocation = project.getWBSCodeByObjKey(parentTask.getTaskObjKey()) + " "
							+ parentTask.getName();
				}
			}
		} catch (Exception e) {
			// Any exception at any level of the walk stores "0" as the location, so the cache is
			// still filled.
			wbsLocation = "0";
			log.error("fail to compute WBS location", e);
		}
	}
	
	/**
	 * Asks docIF for the photo matching this photo's key and parent key and returns that photo's
	 * parent key.
	 */
	public int getPhotoWBSParentObjKey() {
		return computePhotoWBSParentObjKey(this.getParentObjKey());
	}
	
	private int computePhotoWBSParentObjKey(int parentObjKey) {
		int photoWBSParentObjKey = -1;
		// The result is dereferenced without a null check, so the lookup must find a photo; the -1
		// above is always overwritten.
		Photo parentPhoto = docIF.getPhotoByParentKey(companyKey, photoObjKey, parentObjKey);
		photoWBSParentObjKey = parentPhoto.getParentObjKey();
		return photoWBSParentObjKey;
	}
	
	

	/**
	 * Fills most fields directly; photoDate, createdAt, lastModifiedAt and parentObjType are not
	 * parameters and stay null or 0.
	 */
	public Photo(int photoObjKey, int companyKey, int rootObjKey, String photoName, int parentObjKey, 
		String fileName, String fileType, String photoNote, 
		String photoLocation, int folderObjKey, int photoType, int seqNo, int createdBy, int photoSize, String isPhotoDeleted, String createdByName) {
		super();
		this.log = LoggerFactory.getLogger(Photo.class);
		this._modLog = null;
		this.hasInitializedBiaArray = false;
		this._biaArray = new String[AppConstants.DEFAULT_PHOTO_BIAS.length];
		this.wbsLocation = null;
		this.photoObjKey = photoObjKey;
		this.companyKey = companyKey;
		this.rootObjKey = rootObjKey;
		this.photoName = photoName;
		this.parentObjKey = parentObjKey;
		this.fileName = fileName;
		this.fileType = fileType;
		this.photoNote = photoNote;
		this.photoLocation = photoLocation;
		this.folderObjKey = folderObjKey;
		this.photoType = photoType;
		this.seqNo = seqNo;
		this.createdBy = createdBy;
		this.photoSize = photoSize;
		this.isPhotoDeleted = isPhotoDeleted;
		this.createdByName = createdByName;
	}
	

	/**
	 * The remaining form-bean hooks do nothing; getValue always returns null.
	 */
	@Override
	public String getValue(String arg0) {
		return null;
	}

	@Override
	public void toFormSetting(FormSetting arg0) {
		
	}


	@Override
	public void setBeanSerialNumber(int arg0) {
	
	}


	public int getPhotoObjKey() {
		return photoObjKey;
	}

	public void setPhotoObjKey(int photoObjKey) {
		this.photoObjKey = photoObjKey;
	}

	public int getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	public int getRootObjKey() {
		return rootObjKey;
	}

	public void setRootObjKey(int rootObjKey) {
		this.rootObjKey = rootObjKey;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getPhotoNote() {
		return photoNote;
	}

	public void setPhotoNote(String photoNote) {
		this.photoNote = photoNote;
	}

	public String getPhotoLocation() {
		return photoLocation;
	}

	public void setPhotoLocation(String photoLocation) {
		this.photoLocation = photoLocation;
	}

	public Timestamp getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Timestamp createdAt) {
		this.createdAt = createdAt;
	}


	public int getFolderObjKey() {
		return folderObjKey;
	}

	public void setFolderObjKey(int folderObjKey) {
		this.folderObjKey = folderObjKey;
	}

	public int getPhotoType() {
		return photoType;
	}

	public void setPhotoType(int photoType) {
		this.photoType = photoType;
	}

	public int getSeqNo() {
		return seqNo;
	}

	public void setSeqNo(int seqNo) {
		this.seqNo = seqNo;
	}

	public int getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(int createdBy) {
		this.createdBy = createdBy;
	}

	public int getPhotoSize() {
		return photoSize;
	}

	public void setPhotoSize(int photoSize) {
		this.photoSize = photoSize;
	}

	public String getPhotoName() {
		return photoName;
	}

	public void setPhotoName(String photoName) {
		this.photoName = photoName;
	}

	public int getParentObjKey() {
		return parentObjKey;
	}

	public void setParentObjKey(int parentObjKey) {
		this.parentObjKey = parentObjKey;
	}

	public String getPhotoDate() {
		return photoDate;
	}

	public void setPhotoDate(String photoDate) {
		this.photoDate = photoDate;
	}

	public Timestamp getLastModifiedAt() {
		return lastModifiedAt;
	}

	public void setLastModifiedAt(Timestamp lastModifiedAt) {
		this.lastModifiedAt = lastModifiedAt;
	}

	/**
	 * True only for "Y" in any case; null or any other text means not deleted.
	 */
	public boolean isPhotoDeleted() {
		return "Y".equalsIgnoreCase(isPhotoDeleted);
	}

	public void setIsPhotoDeleted(String isPhotoDeleted) {
		this.isPhotoDeleted = isPhotoDeleted;
	}

	/**
	 * Never returns null; a missing name becomes an empty string.
	 */
	public String getCreatedByName() {
		return createdByName==null?"":createdByName;
	}

	public void setCreatedByName(String createdByName) {
		this.createdByName = createdByName;
	}

}
