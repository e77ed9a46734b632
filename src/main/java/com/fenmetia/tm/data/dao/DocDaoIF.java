/*
 * Declares the data access operations for documents and photos: loading by key, parent, project,
 * file name or extra condition; creating, updating, moving and deleting rows; and setting lock,
 * freeze, archive and upload flags. Most methods take plain ints and Strings rather than beans, so
 * argument order is the only thing tying each value to its column. Two swapped ints or two swapped
 * Strings still compile.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocBaseBean;
import com.fenmetia.tm.data.Photo;
import com.fenmetia.tm.data.ToDo;
import java.sql.Timestamp;
import java.util.List;

/**
 * Data access contract for documents and photos: their rows, versions, flags and uda/sda values.
 */
public interface DocDaoIF {

	/**
	 * Takes the document key before the company key, while the list loaders below take the company
	 * key first. Both are int, so a swapped call compiles.
	 */
	Doc loadDoc(int docObjKey, int companyKey);

	/**
	 * The extra condition is a Literal rather than a String, the same type that clearUdaForDoc and
	 * clearSdaForDoc take.
	 */
	List<Doc> loadDocsByParentKey(int companyKey, int parentObjKey, Literal extraCondition);

	List<Doc> loadDocsByProjKey(int companyKey, int projObjKey, Literal extraCondition);

	List<Doc> loadDocsByExtraCond(int companyKey, Literal extraCondition);

	List<Doc> loadDocsByToDos(int companyKey, List<ToDo> todoList);

	/**
	 * Carries sda0–sda19, uda0–uda19 and uda60–uda79 by position; this signature has no
	 * uda20–uda59 slot. Flags such as isArchivedFlag and uploadedFlag are passed as Strings.
	 */
	void createDoc(int docObjKey, int companyKey, int rootObjKey, int parentObjKey, int folderObjKey , String docServerId, int processKey, int stateKey, int docType, int seqNo, int createdBy , int size, String isArchivedFlag, String docSummary, String appLongData, String appShortData , String knowledgeType, String isRequiredFlag, int toBeFilled, String serialNumber, String accessList , String userGroupAccessList, String subteamAccessList, String orgAccessList, String uploadedFlag , int docVersionDefKey, String currVersion, String prevVersion, String docSecurityEnabledFlag , int confidentialityKey, String sda0, String sda1, String sda2, String sda3, String sda4 , String sda5, String sda6, String sda7, String sda8, String sda9, String sda10, String sda11 , String sda12, String sda13, String sda14, String sda15, String sda16, String sda17, String sda18 , String sda19, String uda0, String uda1, String uda2, String uda3, String uda4, String uda5 , String uda6, String uda7, String uda8, String uda9, String uda10, String uda11, String uda12 , String uda13, String uda14, String uda15, String uda16, String uda17, String uda18, String uda19 , String uda60, String uda61, String uda62, String uda63, String uda64, String uda65, String uda66 , String uda67, String uda68, String uda69, String uda70, String uda71, String uda72, String uda73 , String uda74, String uda75, String uda76, String uda77, String uda78, String uda79 , String verifiedAt, int docSecurityPolicyKey, int author, String note, String restrictActual );

	/**
	 * Takes every createDoc argument in the same order, then adds photoDate, photoLocation and a
	 * lastModifiedAt Timestamp.
	 */
	void photoToDoc(int docObjKey, int companyKey, int rootObjKey, int parentObjKey, int folderObjKey , String docServerId, int processKey, int stateKey, int docType, int seqNo, int createdBy , int size, String isArchivedFlag, String docSummary, String appLongData, String appShortData , String knowledgeType, String isRequiredFlag, int toBeFilled, String serialNumber, String accessList , String userGroupAccessList, String subteamAccessList, String orgAccessList, String uploadedFlag , int docVersionDefKey, String currVersion, String prevVersion, String docSecurityEnabledFlag , int confidentialityKey, String sda0, String sda1, String sda2, String sda3, String sda4 , String sda5, String sda6, String sda7, String sda8, String sda9, String sda10, String sda11 , String sda12, String sda13, String sda14, String sda15, String sda16, String sda17, String sda18 , String sda19, String uda0, String uda1, String uda2, String uda3, String uda4, String uda5 , String uda6, String uda7, String uda8, String uda9, String uda10, String uda11, String uda12 , String uda13, String uda14, String uda15, String uda16, String uda17, String uda18, String uda19 , String uda60, String uda61, String uda62, String uda63, String uda64, String uda65, String uda66 , String uda67, String uda68, String uda69, String uda70, String uda71, String uda72, String uda73 , String uda74, String uda75, String uda76, String uda77, String uda78, String uda79 , String verifiedAt, int docSecurityPolicyKey, int author, String note, String restrictActual , String photoDate, String photoLocation , Timestamp lastModifiedAt );

	/**
	 * Bean overload of createDoc, which lets a caller fill a DocBaseBean instead of passing the
	 * long positional list.
	 */
	void createDoc(DocBaseBean doc);

	/**
	 * Unlike updateDoc, this variant takes convertToPDFFlag and convertToPDFSize and carries no
	 * sda or uda values.
	 */
	void updateDocForProcess(int docObjKey, int companyKey, int parentObjKey, int folderObjKey , String docServerId, int stateKey, int processKey, int processInstanceKey, int stateInstanceKey , int seqNo, int size, String isArchivedFlag, String docSummary, String appLongData, String appShortData , String knowledgeType, String isRequiredFlag, int toBeFilled, String serialNumber, String accessList , String userGroupAccessList, String subteamAccessList, String orgAccessList , int docVersionDefKey, String currVersion, String prevVersion, String verifiedAt, String docSecurityEnabledFlag , String convertToPDFFlag, int convertToPDFSize, int confidentialityKey, int docSecurityPolicyKey, int author, String note );

	/**
	 * Takes processInstanceKey and stateInstanceKey, which createDoc does not, and ends with
	 * restrictActualDate, photoDate and photoLocation.
	 */
	void updateDoc(int docObjKey, int companyKey, int parentObjKey, int folderObjKey , String docServerId, int stateKey, int processKey, int processInstanceKey, int stateInstanceKey , int seqNo, int size, String isArchivedFlag, String docSummary, String appLongData, String appShortData , String knowledgeType, String isRequiredFlag, int toBeFilled, String serialNumber, String accessList , String userGroupAccessList, String subteamAccessList, String orgAccessList , int docVersionDefKey, String currVersion, String prevVersion, String verifiedAt, String docSecurityEnabledFlag , int confidentialityKey , String sda0, String sda1, String sda2, String sda3, String sda4 , String sda5, String sda6, String sda7, String sda8, String sda9, String sda10, String sda11 , String sda12, String sda13, String sda14, String sda15, String sda16, String sda17, String sda18 , String sda19 , String uda0, String uda1, String uda2, String uda3, String uda4, String uda5 , String uda6, String uda7, String uda8, String uda9, String uda10, String uda11, String uda12 , String uda13, String uda14, String uda15, String uda16, String uda17, String uda18, String uda19 , String uda60, String uda61, String uda62, String uda63, String uda64, String uda65, String uda66 , String uda67, String uda68, String uda69, String uda70, String uda71, String uda72, String uda73 , String uda74, String uda75, String uda76, String uda77, String uda78, String uda79 , int docSecurityPolicyKey, int author, String note, String restrictActualDate, String photoDate, String photoLocation );

	void updateDocParentObjKey(Doc doc, int parentObjKey);

	void updateDoc(DocBaseBean doc);

	void updateDocForDeleted(int docObjKey, int companyKey, int deletedBy);

	void updateDocForPDFConvert(int docObjKey, int companyKey, String convertToPDFFlag, int convertToPDFSize);

	/**
	 * Takes the new parent before the old one, the reverse of reparentFolderChildren below.
	 */
	void reparentSubdocs(int newParentDocObjKey, int oldParentDocObjKey, int companyKey);

	void changeToSubdoc(int docObjKey, int companyKey, int parentDocObjKey);

	void reparentDoc(int docObjKey, int companyKey, int parentObjKey, int folderObjKey);

	/**
	 * Takes the old parent before the new one. Mixing this order up with reparentSubdocs reverses
	 * the direction of the move without any compile error.
	 */
	void reparentFolderChildren(int companyKey, int oldParentObjKey, int newParentObjKey, int folderObjKey);

	void updateDocSeqNo(int docObjKey, int seqNo);

	List<Integer> getDocFolderObjKeys(int companyKey, int parentObjKey, int folderObjKey);

	/**
	 * lockDoc and unlockDoc both take the acting user's key; freezeDoc and unFreezeDoc take none.
	 */
	void lockDoc(int docObjKey, int companyKey, int userKey);

	void unlockDoc(int docObjKey, int companyKey, int userKey);

	void freezeDoc(int docObjKey, int companyKey);

	void unFreezeDoc(int docObjKey, int companyKey);

	void archiveDoc(int docObjKey, int companyKey);

	void updateDocForUploaded(int docObjKey, int companyKey, int docSize);

	/**
	 * Takes no company key; the row is picked by rootObjKey and docObjKey.
	 */
	void adoptProcess(int rootObjKey, int docObjKey, int processKey, int stateKey, int processInstanceKey, int stateInstanceKey);

	/**
	 * Clears one uda within a single project, while clearSdaForDoc takes only the company key.
	 */
	void clearUdaForDoc(int companyKey, int projObjKey, Literal uda);

	int getDocType(int parentObjKey, int docObjKey);

	void clearSdaForDoc(int companyKey, Literal sda);

	/**
	 * Overloaded: this form has no extra condition, and the three-argument form below adds a
	 * Literal.
	 */
	List<Photo> loadPhotosByParentKey(int companyKey, int parentObjKey);

	/**
	 * Takes photoName and fileName as separate Strings, along with a photoType int and a photoSize
	 * int.
	 */
	void createPhoto(int photoObjKey, int companyKey, int rootObjKey, String photoName, int parentObjKey , String fileName, String fileType, String photoNote, String photoLocation, int folderObjKey, int photoType , int seqNo, int createdBy, int photoSize );

	List<Photo> loadPhotosByExtraCond(int companyKey, int rootObjKey, Literal extraCondition);

	List<Photo> loadPhotosByParentKey(int companyKey, int parentjKey, Literal extraCondition);

	Photo loadPhoto(int companyKey, int photoObjKey);

	/**
	 * First of four updatePhoto overloads, chosen by argument count. This one picks the photo by
	 * photoKey and takes a folder key. The next one picks it by fileName and takes no timestamp.
	 * The third takes a parent key, a photo key and a file name. The last one sets only the
	 * deleted flag.
	 */
	void updatePhoto(int companyKey, int projKey, int photoKey, String photoName, String photoNote, String photoLocation, String photoDate , int folderObjKey, Timestamp lastModifiedAt );

	void updatePhoto(int companyKey, int projKey, String fileName, String photoName, String photoNote, String photoLocation, String photoDate);

	void updatePhoto(int companyKey, int projObjKey, int parentObjKey, int photoObjKey, String fileName, String photoName, String photoNote , String photoLocation, String photoDate , Timestamp lastModifiedAt );

	void updatePhoto(int photoObjKey, String isPhotoDeleted, Timestamp lastModifiedAt);

	void deletePhoto(int photoObjKey);

	/**
	 * Takes the company key first, and the photo key before the parent key.
	 */
	Photo loadPhotoByParentKey(int companyKey, int photoObjKey, int parentKey);

	String getProjPhotoIsPhotoDeletedFlag(int companyKey, int photoObjKey);

	/**
	 * Returns only document keys. loadDocsByFileName, whose name differs only by a capital N,
	 * returns whole Doc objects and also takes a parent key.
	 */
	List<Integer> loadDocsByFilename(int companyKey, int projKey, String fileName);

	/**
	 * Takes a fileNameQuery string instead of a plain file name.
	 */
	List<Integer> loadDocsByFilenameV9(int companyKey, int projKey, String fileNameQuery);

	List<Doc> loadDocsByFileName(int companyKey, int projObjKey, int parentObjKey, String fileName);

	List<Integer> getDocKeyByParentObjKey(int companyKey, int projObjKey, int parentObjKey);

	void deleteDoc(int companyKey, int projObjKey, int docObjKey);

	/**
	 * Takes only the project key and returns that project's company key.
	 */
	int loadProjectCompanyKey(int projObjKey);
}
