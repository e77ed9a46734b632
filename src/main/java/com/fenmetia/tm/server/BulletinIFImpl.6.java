/*
 * Implements bulletin-board operations for a company: creating posts and replies with an optional
 * uploaded attachment, indexing attachment text and stored posts for search, and updating board
 * settings and access lists. Each operation has a body method that does the work and a companion
 * method that packs the body's arguments into a closure and hands it, with one of the ajc$tjp_
 * static parts, to AnnotationTransactionAspect's around advice, so the body runs under Spring's
 * annotation-driven transaction handling. Post and reply bodies validate the FormSetting, generate
 * the new post key, create any attachment through TransRetryAspect, write the post row, update
 * counters, and only then index the post read back from storage. The only shared state is the four
 * injected collaborators.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.BulletinBoard;
import com.fenmetia.tm.data.BulletinPostBase;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.BulletinDaoIF;
import com.fenmetia.tm.server.file.UploadedFile;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Spring service whose only instance state is the injected collaborators; every static body method
 * reaches them through its ajc$this argument rather than through this.
 */
@Service
public class BulletinIFImpl implements BulletinIF {
  
  /**
   * Persists boards, posts, replies, attachments, counters and digest logs; every call shown here
   * passes the company key.
   */
  @Autowired private BulletinDaoIF BulletinDao;
  /**
   * Used only to extract the text of an uploaded file so it can be indexed.
   */
  @Autowired private DocIF docIF;
  /**
   * Indexes both attachment text and newly stored posts or replies.
   */
  @Autowired private SearchIF searchIF;
  /**
   * Normalizes the knowledges selection string before a board update stores it.
   */
  @Autowired private UdaIF udaIF;
  
  /**
   * Static join point parts passed to the aspects: 13, 14, 16, 18 and 19 go with the transactional
   * companions, and 15 and 17 go with the attachment calls made from inside post and reply
   * creation.
   */
  private static JoinPoint.StaticPart ajc$tjp_13;
  private static JoinPoint.StaticPart ajc$tjp_14;
  private static JoinPoint.StaticPart ajc$tjp_15;
  private static JoinPoint.StaticPart ajc$tjp_16;
  private static JoinPoint.StaticPart ajc$tjp_17;
  private static JoinPoint.StaticPart ajc$tjp_18;
  private static JoinPoint.StaticPart ajc$tjp_19;
  
  
  /**
   * The around advice returns an Object, so Conversions.intValue unboxes it back into the int
   * result of the update.
   */
  static final int updateIndependentBulletinBoard_aroundBody38(BulletinIFImpl ajc$this, Company company, User user, BulletinBoard bulletinBoard, FormSetting fs, JoinPoint ajc$thisJoinPoint) {
          AbstractTransactionAspect ajc$aspectInstance = AnnotationTransactionAspect.aspectOf();
          return Conversions.intValue(ajc$aspectInstance.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this, new  BulletinIFImpl$AjcClosure37(new Object[] { ajc$this, company, user, bulletinBoard, fs, ajc$thisJoinPoint }), ajc$tjp_13));
      }


  /**
   * Creates the attachment row and search index entry for one uploaded file; bb_ObjKey, fs and the
   * join point are accepted but not read here.
   */
  static final void createBulletinAttachment_aroundBody40(BulletinIFImpl ajc$this, Company comp, User user, int bb_ObjKey, int bp_ObjKey, int rootObjKey, int parentObjKey, String title, String _knowledges, UploadedFile uf, FormSetting fs, JoinPoint ajc$thisJoinPoint) {
    
      int compKey = comp.getCompanyKey();
      CtuDate cDate = new CtuDate();
      
      File file = uf.getFile();
      // The file length is a long and is narrowed to int before it is stored as the attachment
      // size.
      int fileSize = (int) file.length();
      String sContent = "";
      String tempFileType = uf.getFileType();
      // Only the copy passed to getFileContent is lower-cased; encodeFileInfo still receives the
      // file type in its original case.
      tempFileType = tempFileType.toLowerCase();
      sContent = ajc$this.docIF.getFileContent(tempFileType, file, "UTF-8");
      String fileInfoString = com.fenmetia.tm.data.Doc.encodeFileInfo(false, uf.getFileType(), uf.getOriginalFileName(), "");
      // The attachment row is written before indexing, so a failure while indexing still happens
      // inside the same surrounding transaction.
      ajc$this.BulletinDao.createBulletinAttachment(bp_ObjKey, compKey, rootObjKey, parentObjKey, fileSize, title, uf.getOriginalFileName(), fileInfoString);
     
      // A trailing newline is always appended to the extracted text, even when the extraction
      // returned an empty string.
      sContent += "\n";
      // An empty title falls back to the original file name, e.g. title "" with file "report.pdf"
      // is indexed as "report.pdf"; the same cDate supplies both date arguments.
      ajc$this.searchIF.createSearchIndex(comp, rootObjKey, parentObjKey, 7, bp_ObjKey, 0, 17, title.isEmpty() ? uf.getOriginalFileName() :  title, sContent, false, "", user.getUserKey(), cDate.getYYYYMMDD(), cDate.getYYYYMMDD(), _knowledges, "N");
      
    }


  /**
   * Boxes the int keys with Conversions.intObject so that all arguments fit the closure's Object
   * array; nothing is returned because the attachment method is void.
   */
  static final void createBulletinAttachment_aroundBody42(BulletinIFImpl ajc$this, Company comp, User user, int bb_ObjKey, int bp_ObjKey, int rootObjKey, int parentObjKey, String title, String _knowledges, UploadedFile uf, FormSetting fs, JoinPoint ajc$thisJoinPoint) {
      AbstractTransactionAspect ajc$aspectInstance = AnnotationTransactionAspect.aspectOf();
      ajc$aspectInstance.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this, new  BulletinIFImpl$AjcClosure41(new Object[] { ajc$this, comp, user, Conversions.intObject(bb_ObjKey), Conversions.intObject(bp_ObjKey), Conversions.intObject(rootObjKey), Conversions.intObject(parentObjKey), title, _knowledges, uf, fs, ajc$thisJoinPoint }), ajc$tjp_14);
    }


  /**
   * Forwards to createBulletinAttachment on the bulletinIFImpl argument; the retry closures built
   * in post and reply creation carry ajc$this twice, once for each of the two instance parameters
   * here.
   */
  static final void createBulletinAttachment_aroundBody44(BulletinIFImpl ajc$this, BulletinIFImpl bulletinIFImpl, Company comp, User user, int bb_ObjKey, int bp_ObjKey, int rootObjKey, int parentObjKey, String title, String _knowledges, UploadedFile uf, FormSetting fs, JoinPoint ajc$thisJoinPoint) {
      bulletinIFImpl.createBulletinAttachment(comp, user, bb_ObjKey, bp_ObjKey, rootObjKey, parentObjKey, title, _knowledges, uf, fs);
    }


  static final int createBulletinPost_aroundBody46(BulletinIFImpl ajc$this, Company comp, User user, FormSetting fs, UploadedFile uf, String bbKnowledgeType, boolean isDigistMode, JoinPoint ajc$thisJoinPoint) {
    try {
      
      int compKey = comp.getCompanyKey();

      // Both field checks add to one ValidationException before anything is thrown, so a form
      // missing summary and description reports both problems together.
      ValidationException valexp = new ValidationException();
      
      BasicValidation.validateEmpty(fs, "summary", false, valexp);
      
      BasicValidation.validateEmpty(fs, "description", false, valexp);
      
      
      
      if (valexp.hasMessage()) {
        throw valexp;
      }
      
      
      int bp_ObjKey = 0;
      // A missing board key defaults to -1; bulletin_post_key defaults to 0 and is used only as
      // the thread key for digest logging.
      int bbObjKey = fs.getInt("bulletin_board_key", -1);
      int postParentBPKey = fs.getInt("bulletin_post_key", 0);
      
      BulletinBoard bulletinBoard = null;
      // Any RuntimeException from the lookup becomes InvalidParameterServerException, e.g. key 42
      // gives "invalid bb object key 42".
      try{
        bulletinBoard = ajc$this.getBulletinBoardByBoardKey(compKey, bbObjKey);
      }catch(RuntimeException e){
        throw new InvalidParameterServerException("invalid bb object key "+bbObjKey);
      }
      
      // Without parent_obj_key the post hangs under the board's project object key.
      int parentObjKey = fs.getInt("parent_obj_key", bulletinBoard.getProjObjKey());
      int parentObjType = ajc$this.getObjType(parentObjKey);
      int userKey = user.getUserKey();
      
      String title = fs.getValue("summary");
      String description = fs.getValue("description");
      
      String hasDocument = "N";
      String state = fs.getValue("selectState");
      
      String categories = fs.getValue("selectCategory");
      
      StringBuilder catSelected = new StringBuilder();
      
      // Splitting and a LinkedHashSet drop repeats but keep the first-seen order, and empty
      // entries are skipped, e.g. "b,,a,b" becomes "b,a". Split drops trailing empty strings, so
      // no trailing comma is produced.
      if (categories != null) {
          LinkedHashSet<String> hashSetCategory = new LinkedHashSet<String>(Arrays.asList(categories.split(",")));
          Iterator<String> itCategory = hashSetCategory.iterator();
          String catValue = null;
          while (itCategory.hasNext()) {
              catValue = itCategory.next().toString();
              if(catValue != null &&  catValue.length() > 0) {
                catSelected.append(catValue);
                if (itCategory.hasNext()){
                  catSelected.append(",");
                }
              }
          }
      }

      
      String digest = fs.getValue("digestState", "");
      
      String _knowledges = "";
      
      // A parent key of -1 takes the knowledge type supplied by the caller; any other key derives
      // it from the parent object and its type.
      if ( parentObjKey == -1 ) { _knowledges = bbKnowledgeType; }
      else { _knowledges = ajc$this.getKnowledgeTypeFormObjKey( comp, parentObjType, parentObjKey  ); }
      
      String titleFile = fs.getValue("doc_summary_file");

      
      // The post key is generated before the attachment branch because the attachment is created
      // under this key before the post row itself exists.
      bp_ObjKey = ajc$this.genBulletinKey();

      if (uf != null) {
        hasDocument = "Y";
        int projObjKey = bulletinBoard.getProjObjKey();
        // The uploaded file's name must parse as an int; otherwise NumberFormatException reaches
        // the outer catch before any post row is written.
        int attachObjKey = Integer.parseInt(uf.getFile().getName());
        // the attachment is created through the transaction retry aspect
        JoinPoint attachJoinPoint = Factory.makeJP(ajc$tjp_15, ajc$this, ajc$this, new Object[] { comp, user, Conversions.intObject(projObjKey), Conversions.intObject(attachObjKey), Conversions.intObject(bbObjKey), Conversions.intObject(bp_ObjKey), titleFile, _knowledges, uf, fs });
        // The closure and its join point go to TransRetryAspect rather than to the transaction
        // advice, so the attachment call is run by the retry aspect.
        TransRetryAspect.aspectOf().annoteAboveMethod(new BulletinIFImpl$AjcClosure45(new Object[] { ajc$this, ajc$this, comp, user, Conversions.intObject(projObjKey), Conversions.intObject(attachObjKey), Conversions.intObject(bbObjKey), Conversions.intObject(bp_ObjKey), titleFile, _knowledges, uf, fs, attachJoinPoint }).linkClosureAndJoinPoint(4112));
      }

      // hasDocument is "Y" only when a file was uploaded, and the digest flag is stored as "Y" or
      // "N".
      ajc$this.BulletinDao.createBulletinPostBase(compKey, bbObjKey, bp_ObjKey, parentObjKey, parentObjType, userKey, title, description, catSelected.toString(), state, hasDocument, isDigistMode ? "Y" : "N", digest);
      
      // Only a normal post increments the board's post count; a digest-mode post is logged against
      // the parent thread instead.
      if (!isDigistMode) {
          ajc$this.BulletinDao.increasePostCount(compKey, bbObjKey);
      }
      
      if (isDigistMode) {
          
          ajc$this.BulletinDao.createBulletinDigestLog(compKey, bp_ObjKey, postParentBPKey);
          
          // The thread is marked as digested unless the trimmed digest value is "E" or "D";
          // because digest defaults to "", a form without digestState marks it.
          if (!(digest != null && (digest.trim().equals("E") || digest.trim().equals("D")))) {
              ajc$this.BulletinDao.markBulletinThreadAsDigisted(compKey, postParentBPKey);
          }
      }

      CtuDate _cDate = new CtuDate();
      _cDate.setToToday();
      
      // Builds a bracketed prefix from the raw form values, e.g. state "Open", categories "x,y"
      // and title "T" give "[Open] [x,y] T".
      StringBuilder indexSummary = new StringBuilder();
      if (state != null && state.length() > 0) {
        indexSummary.append("[");
        indexSummary.append(state);
        indexSummary.append("] ");
      }
      if (categories != null && categories.length() > 0) {
        indexSummary.append("[");
        indexSummary.append(categories);
        indexSummary.append("] ");
      }
      indexSummary.append(title);
      title = indexSummary.toString();
      // The post is read back after all writes, so the index is built from the stored
      // BulletinPostBase rather than from the form values.
      BulletinPostBase bulletinPostBase = ajc$this.getBulletinPost(compKey, userKey, bp_ObjKey).getBulletinPostBase();
      ajc$this.searchIF.createSearchIndex( comp, 12, bulletinPostBase, _cDate.getYYYYMMDD(), _cDate.getYYYYMMDD());
      
      return bp_ObjKey;
    } catch (Throwable undeclared$) {
      throw rethrow$(undeclared$);
    }
     
    }


  /**
   * The boolean digest flag is boxed with Conversions.booleanObject so that it can travel in the
   * closure's argument array.
   */
  static final int createBulletinPost_aroundBody48(BulletinIFImpl ajc$this, Company comp, User user, FormSetting fs, UploadedFile uf, String bbKnowledgeType, boolean isDigistMode, JoinPoint ajc$thisJoinPoint) {
          AbstractTransactionAspect ajc$aspectInstance = AnnotationTransactionAspect.aspectOf();
          return Conversions.intValue(ajc$aspectInstance.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this, new  BulletinIFImpl$AjcClosure47(new Object[] { ajc$this, comp, user, fs, uf, bbKnowledgeType, Conversions.booleanObject(isDigistMode), ajc$thisJoinPoint }), ajc$tjp_16));
      }


  /**
   * Same forwarding as the earlier attachment body: it calls createBulletinAttachment on the
   * bulletinIFImpl argument with the arguments unchanged.
   */
  static final void createBulletinAttachment_aroundBody50(BulletinIFImpl ajc$this, BulletinIFImpl bulletinIFImpl, Company comp, User user, int bb_ObjKey, int bp_ObjKey, int rootObjKey, int parentObjKey, String title, String _knowledges, UploadedFile uf, FormSetting fs, JoinPoint ajc$thisJoinPoint) {
      bulletinIFImpl.createBulletinAttachment(comp, user, bb_ObjKey, bp_ObjKey, rootObjKey, parentObjKey, title, _knowledges, uf, fs);
    }


  static final int createPostReply_aroundBody52(BulletinIFImpl ajc$this, Company comp, User user, int bbObjKey, int bpParentObjKey, FormSetting fs, UploadedFile uf, JoinPoint ajc$thisJoinPoint) {
    try {
      
      int compKey = comp.getCompanyKey();
      
      ValidationException valexp = new ValidationException();
      
      String description = fs.getValue("description");
      
      
      // An editor's empty paragraph "<p />" is cleared in the form itself, so validateEmpty
      // rejects it as empty and the later re-read of description sees "".
      if ("<p />".equals(description)) {
          fs.put("description", "");
      }
      
      BasicValidation.validateEmpty(fs, "description", false, valexp);
      
      if (valexp.hasMessage()) {
          throw valexp;
      }
      
      int bp_ObjKey = 0;
      
      String title = fs.getValue("summary");
      description = fs.getValue("description");
      
      // A missing parent_post_key gives -1; this key receives the reply-count increment and is
      // stored with the reply.
      int postParentBPKey = fs.getInt("parent_post_key", -1);
      
      String hasDocument = "N";
      
      String titleFile = fs.getValue("doc_summary_file");
      String _knowledges = "";
      
      BulletinBoard bulletinBoard = null;
      try{
        bulletinBoard = ajc$this.getBulletinBoardByBoardKey(compKey, bbObjKey);
      }catch(RuntimeException e){
        throw new InvalidParameterServerException("invalid bb object key "+bbObjKey);
      }
      // The object type is looked up even when the parent key is -1, although in that case the
      // knowledge type comes from the board.
      int parentObjType = ajc$this.getObjType(bpParentObjKey);
      
      if ( bpParentObjKey == -1 ) { _knowledges = bulletinBoard.getKnowledgeType(); }
      else { _knowledges = ajc$this.getKnowledgeTypeFormObjKey( comp, parentObjType, bpParentObjKey  ); }
      
      // As for a new post, the key must exist before the attachment branch, which creates the
      // attachment under it.
      bp_ObjKey = ajc$this.genBulletinKey();
      
      if (uf != null) {
        hasDocument = "Y";
        int projObjKey = bulletinBoard.getProjObjKey();
        int attachObjKey = Integer.parseInt(uf.getFile().getName());
        // the attachment is created through the transaction retry aspect
        JoinPoint attachJoinPoint = Factory.makeJP(ajc$tjp_17, ajc$this, ajc$this, new Object[] { comp, user, Conversions.intObject(projObjKey), Conversions.intObject(attachObjKey), Conversions.intObject(bbObjKey), Conversions.intObject(bp_ObjKey), titleFile, _knowledges, uf, fs });
        TransRetryAspect.aspectOf().annoteAboveMethod(new BulletinIFImpl$AjcClosure51(new Object[] { ajc$this, ajc$this, comp, user, Conversions.intObject(projObjKey), Conversions.intObject(attachObjKey), Conversions.intObject(bbObjKey), Conversions.intObject(bp_ObjKey), titleFile, _knowledges, uf, fs, attachJoinPoint }).linkClosureAndJoinPoint(4112));
      }
      
      // After the reply row, the parent post's reply count and the board's last-posted marker are
      // updated in the same body.
      ajc$this.BulletinDao.postReply(compKey, bbObjKey, bp_ObjKey, bpParentObjKey, parentObjType, postParentBPKey, user.getUserKey(), title, description, hasDocument);
      
      //Increase parentPost's reply counter
      ajc$this.BulletinDao.increaseReplyCount(compKey, postParentBPKey, user.getUserKey());
      ajc$this.BulletinDao.updateLastPostedAt(compKey, bbObjKey);


      CtuDate _cDate = new CtuDate();
      _cDate.setToToday();
      
      StringBuilder indexSummary = new StringBuilder();
      // Unlike a new post, the index prefix comes from the board's post state and category
      // attributes rather than from form values.
      if (bulletinBoard.getPostStateAttr() != null && bulletinBoard.getPostStateAttr().length() > 0) {
        indexSummary.append("[");
        indexSummary.append(bulletinBoard.getPostStateAttr());
        indexSummary.append("] ");
      }
      if (bulletinBoard.getPostCategorieAttr() != null && bulletinBoard.getPostCategorieAttr().length() > 0) {
        indexSummary.append("[");
        indexSummary.append(bulletinBoard.getPostCategorieAttr());
        indexSummary.append("] ");
      }
      indexSummary.append(title);
      title = indexSummary.toString();
      BulletinPostBase bulletinPostBase = ajc$this.getBulletinPost(compKey, user.getUserKey(), bp_ObjKey).getBulletinPostBase();
      ajc$this.searchIF.createSearchIndex( comp, 12, bulletinPostBase, _cDate.getYYYYMMDD(), _cDate.getYYYYMMDD());
    
      return bp_ObjKey;
    } catch (Throwable undeclared$) {
      throw rethrow$(undeclared$);
    }
      
  }


  /**
   * Companion for reply creation: it boxes the two int keys and returns the advice result unboxed
   * to int.
   */
  static final int createPostReply_aroundBody54(BulletinIFImpl ajc$this, Company comp, User user, int bbObjKey, int bp_parentObjKey, FormSetting fs, UploadedFile uf, JoinPoint ajc$thisJoinPoint) {
          AbstractTransactionAspect ajc$aspectInstance = AnnotationTransactionAspect.aspectOf();
          return Conversions.intValue(ajc$aspectInstance.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this, new  BulletinIFImpl$AjcClosure53(new Object[] { ajc$this, comp, user, Conversions.intObject(bbObjKey), Conversions.intObject(bp_parentObjKey), fs, uf, ajc$thisJoinPoint }), ajc$tjp_18));
      }


  static final int updateBulletinBoard_aroundBody56(BulletinIFImpl ajc$this, Company comp, User user, BulletinBoard bulletinBoard, String bltShareWithHolder, String bltShareWithList, FormSetting fs, boolean is2RutineUpd, boolean is2UpdMemAccess, JoinPoint ajc$thisJoinPoint) {
    try {
          
      int compKey = comp.getCompanyKey();
      
      ValidationException valexp = new ValidationException();


      // A routine update skips the title and owner checks; a full update fails early when either
      // field is empty.
      if (!is2RutineUpd) {
          BasicValidation.validateEmpty(fs, "title", false, valexp);
          BasicValidation.validateEmpty(fs, "ownerKey", false, valexp);

          if (valexp.hasMessage()) {
            throw valexp;
          }
      }

      
      // Missing form fields keep the board's current values, e.g. a form without "ownerKey" keeps
      // bulletinBoard.getOwnerKey().
      String title = fs.getValue("title", bulletinBoard.getTitle());
      int ownerKey = fs.getInt("ownerKey", bulletinBoard.getOwnerKey());

      
      String knowledges = fs.getValue("knowledges", bulletinBoard.getKnowledgeType());
      
      knowledges = ajc$this.udaIF.makeMultipleSelectionString(knowledges);

      
      // security_level has no fallback, so whatever the form holds, including null, is passed
      // straight to the DAO update.
      String securityLevel = fs.getValue("security_level");
      
      StringBuilder access_user = new StringBuilder();
      StringBuilder access_group = new StringBuilder();

      
      // Fills access_user and access_group in place; the member-access flag and valexp are
      // forwarded unchanged.
      ajc$this.computeAccessList(comp, user, fs, valexp, bulletinBoard, access_user, access_group,  is2UpdMemAccess);

      
      // Builders left empty by computeAccessList are stored as empty strings.
      ajc$this.BulletinDao.updateBulletinBoard(compKey, bulletinBoard.getBbObjKey(), title, ownerKey, bltShareWithHolder, bltShareWithList, access_user.length() > 0 ? access_user.toString() : "", access_group.length() > 0 ? access_group.toString() : "", securityLevel, knowledges);
     
                
      // The returned key comes from the board object passed in, not from the DAO update.
      return bulletinBoard.getBbObjKey();
    } catch (Throwable undeclared$) {
      throw rethrow$(undeclared$);
    }
      
  }


  /**
   * Companion for the board update: it boxes both boolean flags with Conversions.booleanObject and
   * returns the advice result unboxed to int.
   */
  static final int updateBulletinBoard_aroundBody58(BulletinIFImpl ajc$this, Company comp, User user, BulletinBoard bulletinBoard, String bltShareWithHolder, String bltShareWithList, FormSetting fs, boolean is2RutineUpd, boolean is2UpdMemAccess, JoinPoint ajc$thisJoinPoint) {
          AbstractTransactionAspect ajc$aspectInstance = AnnotationTransactionAspect.aspectOf();
          return Conversions.intValue(ajc$aspectInstance.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this, new  BulletinIFImpl$AjcClosure57(new Object[] { ajc$this, comp, user, bulletinBoard, bltShareWithHolder, bltShareWithList, fs, Conversions.booleanObject(is2RutineUpd), Conversions.booleanObject(is2UpdMemAccess), ajc$thisJoinPoint }), ajc$tjp_19));
      }
}
