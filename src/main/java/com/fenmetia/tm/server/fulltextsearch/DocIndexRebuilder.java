/*
 * Rebuilds the full-text search index for one company's documents, project by project. The
 * constructor sets the company id and then calls init, which reads the doc.file.skip system
 * property and loads the project keys before the base init runs. countJobs returns the company's
 * total document count from reindexDao. run fetches each project's docs and passes each one to
 * handleDoc, which gathers file text or long data, dates and the parent object type and hands them
 * to IndexRebuilder.createLuceneSearchIndex. migratePhotoToDoc separately turns each project's
 * photo records into doc records and moves their files from the photo directory to the doc
 * directory.
 */
package com.fenmetia.tm.server.fulltextsearch;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Photo;

import jakarta.activation.MimetypesFileTypeMap;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.List;

class DocIndexRebuilder extends RebuilderBase {
    /**
     * Filled once by init; run and migratePhotoToDoc both iterate it, so both rely on the
     * constructor having called init.
     */
    private List<Integer> projKeys;
    /**
     * When true, file-backed docs are indexed without reading their file contents; only the
     * filename and the doc's search-index data go into the entry.
     */
    private boolean      ignoreFileContent = false;
    

    DocIndexRebuilder(String compId) throws Exception {
        super();
        setCompanyId(compId);
        init();
    }
    
    @Override
    protected void init() throws Exception {
        // Only the value "true", in any letter case, turns skipping on; an absent property or any
        // other value leaves file content indexed.
        String s = System.getProperty("doc.file.skip");
        if( s != null && s.equalsIgnoreCase("true") ) {
            ignoreFileContent = true;
            logger.info("Ignore Doc File Content");
        }
        
        projKeys = loadProjKeys(); 
        super.init();
    }

    @Override
    protected int countJobs() {
        int totalDocs = reindexDao.getNumberOfTotalDocs(getCompanyId());
        return totalDocs;
    }

    /**
     * A subdoc's parent key points at another doc, so that doc's own parent key is used instead.
     * This resolves one level only: for a subdoc whose parent is also a subdoc, the result is the
     * middle doc's parent key.
     */
    private int computeDocParentObjKey(Doc doc) {
        if (!doc.isSubdoc()) return doc.getParentObjKey();
        
        Doc parentDoc = docIF.getDoc(getCompany(), doc.getParentObjKey());
        return parentDoc.getParentObjKey();
    }
    
    /**
     * appShortData is a semicolon-separated string whose third token (index 2) is the filename.
     * For example, "N;application/pdf;plan.pdf;BIG5" yields "plan.pdf", the same layout that
     * migratePhotoToDoc builds. A null value, or one with fewer than three tokens, gives "".
     */
    private String getDocFilename(String appShortData) {
        if(appShortData==null) {
            return "";
        }
        String docFilename = "";
        List<String> tokens = CtuUtil.makeTokens(appShortData, ";");
        if(tokens.size()>2) {
            docFilename = tokens.get(2);
        }
        return docFilename;
    }
    
    private void handleDoc(Doc doc) {    
        String contentDir = companyIF.getProjectDocDir(getCompany(), doc.getRootObjKey());
        // The stored file is named by the doc object key inside the project's doc directory.
        String filePath = contentDir + "/" + doc.getDocObjKey();
        String encoding = doc.getFileEncoding();
        String fileType = doc.getFileType();
        // A doc without a file type gets no index entry at all, but run has already counted it as
        // finished.
        if( fileType == null )
            return;

        // Doc type 2 with app short data is treated as a stored file whose description is its
        // filename. Every other doc uses its long data as the description.
        boolean isFile = (doc.getDocType() == 2 && doc.getAppShortData()!=null);

        String content = "";
        String description = "";
        
        int taskObjKey = 0;
        int topicObjKey = 0;
        // Fallback object type, kept when objIF.getObjType throws below.
        int objType = 4;        
        if (isFile) {
            description = getDocFilename(doc.getAppShortData());
            // File text is read only when the file is not marked deleted and content skipping is
            // off; otherwise content stays "" before the search-index data is added.
            if (doc.isFileDeleted()==false && ignoreFileContent==false) {
                content = IndexRebuilder.getFileContent(doc.getFileType().toLowerCase(), filePath, encoding);
            }          
        }
        else {
            description = doc.getAppLongData();
        }
        
        // Appended directly to any file text, with no separator between the two.
        content += doc.getSearchIndexData();
        
        // If converting the timestamp in the company time zone throws, the date falls back to
        // today; the modified date below follows the same rule.
        CtuDate cDate = new CtuDate();
        try {
            cDate = new CtuDate(doc.getCreatedAt(), getCompany().getTimeZone());
        }
        catch (Exception e) {
            cDate.setToToday();
        }

        CtuDate mDate = new CtuDate();
        try {
            mDate = new CtuDate(doc.getLastModifiedAt(), getCompany().getTimeZone());
        }
        catch (Exception e) {
            mDate.setToToday();
        }        

        String knowledgeTypes = doc.getKnowledgeTypes();
        // For a subdoc, this costs an extra doc lookup through docIF.
        int parentObjKey = computeDocParentObjKey(doc);
        
        try {
            objType = objIF.getObjType(getCompanyKey(), parentObjKey);
        }
        catch (Exception ex) {
        }

        try {
            // Topic and task keys stay 0 for docs. Any indexing exception is logged with the doc
            // key and swallowed, so one bad doc does not stop the project loop.
            IndexRebuilder.createLuceneSearchIndex(getCompanyId(), doc.getRootObjKey(),
                                            topicObjKey, parentObjKey, objType, taskObjKey,
                                            5,
                                            doc.getDocObjKey(),
                                            AppUtil.convertDocTypeToSearchType(doc.getDocType()),
                                            doc.getDocSummary(),
                                            description,
                                            false, content,
                                            doc.getCreatedBy(), cDate.getYYYYMMDD(), mDate.getYYYYMMDD(),
                                            knowledgeTypes, doc.getIsArchivedFlag());
        }
        catch (Exception e) {
            logger.warn("create indexes for doc: {} fails ! {}", doc.getDocObjKey(), e.getMessage());
        }
        logger.trace("process doc {} done", doc.getDocObjKey());
    }
    
    /**
     * Docs are loaded per project by appending a root_obj_key filter to the query. The
     * finished-job counter is increased before handleDoc, so docs that are skipped or fail still
     * count toward the total.
     */
    public void run() {
        List<Doc> docs = new LinkedList<Doc>();
        for(int projObjKey: projKeys) {
            docs.clear();
            
            // The int project key is concatenated straight into the SQL fragment.
            String extraWhere = " AND d.root_obj_key = "+projObjKey;
            docs = docIF.findDocs(getCompanyKey(), extraWhere);
            logger.info("proj {} has {} docs", projObjKey, docs.size());

            for(Doc doc: docs) {
                increaseFinishJobs();
                try {
                    handleDoc( doc);
                }
                catch(Exception e) {
                    logger.error("fail to index doc", e);
                }
            }
        }
        logger.trace("process docs all done");
    }

    /**
     * For each project, every photo record is written as a doc through docDaoIF.photoToDoc, and
     * its file is then moved from the project's photo directory to its doc directory.
     */
    public void migratePhotoToDoc() {
        List<Photo> photos = new LinkedList<Photo>();
        for(int projObjKey: projKeys) {
            photos.clear();
            
            String extraWhere = " AND p.root_obj_key = "+projObjKey;
            String photoPath = companyIF.getProjectPhotoDir(getCompany(), projObjKey);
            String docPath = companyIF.getProjectDocDir(getCompany(), projObjKey);

            photos = docIF.findPhotos(getCompanyKey(), projObjKey, extraWhere);
            for(Photo photo: photos) {
                logger.info("proj {} has photo {} ", projObjKey, photo.getPhotoName());
                
                // The MIME type is first guessed from the file name's extension. The switch then
                // overrides it for the listed upper-case file types, matched case-sensitively; any
                // other type keeps the guess.
                MimetypesFileTypeMap fileExtMap = new MimetypesFileTypeMap();
                String mimeType = fileExtMap.getContentType(photo.getFileName());

                switch(photo.getFileType()) {
                case "PDF":
                    mimeType = "application/pdf";
                    break;
                case "XLS":
                    mimeType = "application/vnd.ms-excel";
                    break;
                case "DOC":
                    mimeType = "application/msword";
                    break;
                case "XLSX":
                    mimeType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
                    break;
                case "DOCX":
                    mimeType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                    break;
                case "PPT":
                    mimeType = "application/vnd.ms-powerpoint";
                    break;
                case "PPTX":
                    mimeType = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
                    break;
                }
                
                // Uses the layout that getDocFilename parses, with the filename as the third
                // token, so handleDoc will later use the photo's file name as the description.
                String appShortData = "N;"+mimeType+";"+photo.getFileName()+";BIG5";
                // The photo's object key is passed first, and below the file is moved under that
                // same key name, matching how handleDoc locates a doc's file.
                docDaoIF.photoToDoc(photo.getPhotoObjKey(), photo.getCompanyKey(), photo.getRootObjKey(), photo.getParentObjKey(), photo.getFolderObjKey(), "", 
                        0, 0,
                        photo.getPhotoType(), //photoType 
                        photo.getSeqNo(), photo.getCreatedBy(), photo.getPhotoSize(), 
                        photo.isPhotoDeleted()?"Y":"N", 
                        photo.getPhotoName(), 
                        photo.getFileName(),
                        appShortData,
                        
                        "", "N", 
                        0, "", "*", "*", "*", "*", "Y",
                        -1,
                        "", "", "N", 0,"","","","","","","","","","","",
                        
                        "","","","","","","","","","",
                        "","","","","","","","","","",
                        "","","","","","","","","","",
                        "","","","","","","","","","",
                        "","","","","","","","","","",
                        0, 0, photo.getPhotoNote(), "N",                        
                        photo.getPhotoDate(), photo.getPhotoLocation(), photo.getLastModifiedAt());
                
                // move photo file to doc folder
                try {
                    // The record is converted before the file moves. If the move throws, for
                    // example because the target already exists, the error is logged and the loop
                    // continues, leaving the record converted while the file stays in the photo
                    // directory.
                    Files.move(Paths.get(photoPath, ""+photo.getPhotoObjKey()), Paths.get(docPath, ""+photo.getPhotoObjKey()));
                }
                catch(IOException ex) {
                    logger.error("fail to move photo {} file to doc folder of proj {}", photo.getPhotoObjKey(), projObjKey, ex);
                    
                }
            }        
        }        
    }
}
