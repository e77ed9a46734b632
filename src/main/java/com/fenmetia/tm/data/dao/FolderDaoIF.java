/*
 * Declares the folder operations that FolderDao implements: single lookups by folder key, list
 * loads filtered by company, project, parent, task and folder type, and insert, update and delete
 * for plain folders and DocBaseFolders. Callers can hold this type and receive FolderDao or either
 * of its subclasses. In FolderDao the int results are affected-row counts.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.DocBaseFolder;
import com.fenmetia.tm.data.Folder;

import java.util.Collection;
import java.util.List;

public interface FolderDaoIF {

  Folder getFolder(int folderObjKey );
  DocBaseFolder getDocBaseFolder(int folderObjKey);
  List<Folder> loadFoldersByProject(int companyKey, int projObjKey);
  List<Folder> loadFoldersByProject(int companyKey, int projObjKey, String folderType, int folderTypeKey);
  List<DocBaseFolder> loadAllDocBaseFolders(int companyKey, String folderType, int folderTypeKey);
  List<Folder> loadFoldersByParent(int companyKey, int projObjKey, int parentObjKey, String folderType, int folderTypeKey);
  List<Folder> loadFoldersByParents(int companyKey, int projObjKey, Collection<Integer> parentObjKeys, String folderType, int folderTypeKey);
  List<DocBaseFolder> loadDocBaseFolders(int companyKey, int projObjKey, int parentObjKey, String folderType, int folderTypeKey);
  List<Folder> loadFoldersByTask(int companyKey, int projObjKey, int taskObjKey, String folderType, int folderTypeKey);
  int createFolder(Folder folder);
  int createDocBaseFolder(DocBaseFolder folder);
  int updateFolder(Folder folder);
  int updateDocBaseFolder(DocBaseFolder folder);
  int deleteFolder(Folder folder);
}
