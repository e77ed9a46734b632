/*
 * Implements bulletin board operations for a company through the injected BulletinDao: rewriting a
 * board's area category and state lists, saving edited posts and their attribute lists, deleting
 * attachments and posts, archiving and unarchiving, and managing thread subscriptions. Most
 * operations come in pairs. A static body method holds the logic, and a same-named companion packs
 * the arguments into a closure that it hands, with a static join-point part, to Spring's AspectJ
 * transaction aspect. updateBulletinPost also passes attachment creation to a transaction retry
 * aspect and refreshes the search index through searchIF afterwards. Every body receives the
 * service instance as target rather than using this.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.BulletinBoard;
import com.fenmetia.tm.data.BulletinPostBase;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.BulletinDaoIF;
import com.fenmetia.tm.server.file.UploadedFile;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TimeZone;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Spring service bean; the static bodies reach its two injected collaborators only through their
 * target parameter.
 */
@Service
public class BulletinIFImpl implements BulletinIF
{
	/**
	 * Every database read and write in this class goes through this DAO.
	 */
	@Autowired
	private BulletinDaoIF BulletinDao;
	/**
	 * Only the two post updates use it, to re-index the post after saving.
	 */
	@Autowired
	private SearchIF searchIF;
	
	/**
	 * Static join-point part that updateBulletinBoardAttr_aroundBody62 hands to the transaction
	 * aspect.
	 */
	private static JoinPoint.StaticPart ajc$tjp_20;
	/**
	 * Cleans the areaCategory and areaState form values into comma-joined lists, saves both on the
	 * board and returns the board key. Each value is split on CRLF or comma and passed through a
	 * LinkedHashSet, so the first occurrence of a token keeps its place, and empty tokens are
	 * skipped; for example a,b,a,,c becomes a,b,c. A missing form value leaves its builder empty,
	 * and that empty string is still written.
	 */
	static final int updateBulletinBoardAttr_aroundBody60(BulletinIFImpl target, final Company cp, final BulletinBoard bb, final FormSetting fs, JoinPoint joinPoint)
	{
		try {
		final ValidationException ve = new ValidationException();
		final int cpObjKey = cp.getCompanyKey();	
		if (ve.hasMessage()) throw ve;
		String str_area = null;
		String str_areas = null;
		String areaCategory = fs.getValue("areaCategory");
		String areaState = fs.getValue("areaState");
		//调整领域 categroy
		StringBuilder areaCategoryString = new StringBuilder();
		if (areaCategory != null) {
			LinkedHashSet<?> container = new LinkedHashSet(
				Arrays.asList(areaCategory.split("\r\n|,")));
			Iterator<?> it = container.iterator();
			
			while (it.hasNext())
			{
				str_area = it.next().toString();
				if (str_area != null && str_area.length() > 0)
				{
					areaCategoryString.append(str_area);
					if(it.hasNext())
						areaCategoryString.append(",");
				}
			}
		}
		
		//调整领域 状态
		StringBuilder areaStateString = new StringBuilder();
		if (areaState != null) {
			LinkedHashSet<?> container = new LinkedHashSet(
				Arrays.asList(areaState.split("\r\n|,")));
			Iterator<?> it = container.iterator();
			
			while (it.hasNext())
			{
				str_areas = it.next().toString();
				if (str_areas != null && str_areas.length() > 0)
				{
					areaStateString.append(str_areas);
					if(it.hasNext())
						areaStateString.append(",");
				}
			}
		}
		// Both lists go to the DAO in one call, so the board's category and state are always
		// replaced together.
		target.BulletinDao.updateBulletinBoardAttrs(cpObjKey, bb.getBbObjKey(), areaCategoryString.toString(), areaStateString.toString() );
		
		return bb.getBbObjKey();
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
	/**
	 * Runs the board attribute update inside a transaction: the closure gets the same arguments as
	 * updateBulletinBoardAttr_aroundBody60 in its parameter order, and the aspect's Object result
	 * is unboxed back to the int key.
	 */
	static final int updateBulletinBoardAttr_aroundBody62(BulletinIFImpl target, final Company cp, final BulletinBoard bb, final FormSetting fs,  JoinPoint joinPoint) {
		return Conversions.intValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(target,new BulletinIFImpl$AjcClosure61(new Object[] { target, cp, bb, fs, joinPoint,  }), ajc$tjp_20));
	}

	/**
	 * Static join-point part for the attachment join point that updateBulletinPost builds.
	 */
	private static JoinPoint.StaticPart ajc$tjp_21;
	/**
	 * Forwards to the instance method createBulletinAttachment; updateBulletinPost builds a
	 * closure in exactly this parameter order, with the service twice in front, the ints boxed and
	 * the join point last.
	 */
	static final void createBulletinAttachment_aroundBody64(BulletinIFImpl bbIF, BulletinIFImpl target, Company cp, User ue, int projObjKey, int attachObjKey, 
    int rootObjKey, int parentObjKey, String attachSummary, String knowledgeType, UploadedFile uFile, FormSetting fs, JoinPoint joinPoint)
	{
		target.createBulletinAttachment(cp, ue, projObjKey, attachObjKey, rootObjKey, parentObjKey, attachSummary, knowledgeType, uFile, fs);
	}
	
	/**
	 * Static join-point part that updateBulletinPost_aroundBody68 hands to the transaction aspect.
	 */
	private static JoinPoint.StaticPart ajc$tjp_22;
	/**
	 * Saves an edited post and, depending on the digest state, a linked child post, then
	 * re-indexes the post and returns its key. If a file was uploaded, its attachment is created
	 * first, under the retry aspect, against the project of the board the post belongs to.
	 */
	static final int updateBulletinPost_aroundBody66(BulletinIFImpl target, final Company cp, final User ue, final BulletinPostBase bb, final FormSetting fs,final UploadedFile uFile, JoinPoint joinPoint)
	{
		try {
		final ValidationException ve = new ValidationException();
		final int cpObjKey = cp.getCompanyKey();	
		
		if (ve.hasMessage()) throw ve;
		
		HttpLanguage lang    = ue.getLanguage();
		TimeZone timeZone    = cp.getTimeZone();
		String UPDATE_POST = FormSetting.formatDateTime(new Date(), lang.getLocale(), timeZone);
		String summaryFile = fs.getValue("doc_summary_file");
		String summaryString = fs.getValue("summary", bb.getSummary());
		String desc	       = fs.getValue("description", bb.getDescription());
		// The timestamp and the text are joined by a paragraph tag; for time T and text D the
		// stored description is T<p>D.
		desc = String.format("%s<p>%s", UPDATE_POST, desc);
		String digestState	   = fs.getValue("digestState", bb.getDigestState());
		//附件
		BulletinBoard bb_seach = target.BulletinDao.loadBulletinBoard(cpObjKey, bb.getBbObjKey());
		
		if (uFile != null)
		{
			int projObjKey    = bb_seach.getProjObjKey();
			// The uploaded file's name must be a decimal number because it becomes the attachment
			// key; a non-numeric name makes parseInt throw, and the update ends before any post is
			// written.
			int docKey = Integer.parseInt(uFile.getFile().getName());
			int bbObjKey = bb.getBbObjKey();
			int bpObjKey = bb.getBpObjKey();
			String knowledgeType = bb.getKnowledgeType();
			// the attachment is created through the transaction retry aspect
			Object[] args = new Object[] { cp, ue, Conversions.intObject(projObjKey), Conversions.intObject(docKey),
				Conversions.intObject(bbObjKey), Conversions.intObject(bpObjKey), summaryFile, knowledgeType, uFile, fs };
			// The join point carries the ten attachment arguments, while the closure array adds
			// the service twice in front and this join point at the end.
			JoinPoint attachJoinPoint = Factory.makeJP(ajc$tjp_21, target, target, args);
			TransRetryAspect.aspectOf().annoteAboveMethod(((AroundClosure) new BulletinIFImpl$AjcClosure65(new Object[] { target, target, cp, ue,
				Conversions.intObject(projObjKey), Conversions.intObject(docKey), Conversions.intObject(bbObjKey), Conversions.intObject(bpObjKey),
				summaryFile, knowledgeType, uFile, fs, attachJoinPoint })).linkClosureAndJoinPoint(4112));
		}
		
		// Digest state E keeps the post's stored summary and description, so neither the form text
		// nor the time prefix reaches the post itself; the form text goes to the child post
		// further down instead.
		if (digestState != null && digestState.trim().equals("E")){
			summaryString = bb.getSummary();
			desc = bb.getDescription();
		}
		if (bb.getDigestState() != null)
		{
			if (bb.getDigestState().equals("E"))
			{
			}
		}
		// Category, state and top flag come from bb, not from the form; only summary, description
		// and digest state can change here.
		target.BulletinDao.updateBulletinPostAttrs(cpObjKey, bb.getBbObjKey(), bb.getBpObjKey(), summaryString, desc
			, bb.getPostCategory(), bb.getPostState(), digestState, bb.getIsAtTopFlag());
		
		// Re-read from the form, which also drops the time prefix, because the values were
		// overwritten for state E and the child post must get the form text.
		summaryString = fs.getValue("summary", bb.getSummary());
		desc	       = fs.getValue("description", bb.getDescription());
		// For E the form text is written to a child post, for D nothing further happens, and any
		// other value, including none, marks the thread of bb's parent post.
		if (digestState != null && (digestState.trim().equals("E") || digestState.trim().equals("D")))
		{
			if (digestState.trim().equals("E"))
			{
				// Selects the post's child posts that are not deleted; the key is an int, so only
				// digits enter the concatenated filter.
				Literal literal = new Literal(" AND b.parent_post_key="+bb.getBpObjKey()+
					" AND b.is_deleted_flag != 'Y'");
				List bsList = target.BulletinDao.loadSubscribeBulletinPostBases(cpObjKey, literal);
				
				// A new key is generated even when an existing child is updated instead.
				int bpObjKey = target.genBulletinKey();
				BulletinPostBase bulletinPB;
				// With no child yet, a reply to this post is created with the form text and flag
				// N; otherwise only the first child returned is overwritten.
				if(bsList.size()<1)
				{
					target.BulletinDao.postReply(cpObjKey, bb.getBbObjKey(), bpObjKey
					, 0, 0, bb.getBpObjKey(), ue.getUserKey(), summaryString, desc, "N");
					
				} else{
					bulletinPB = (BulletinPostBase)bsList.get(0);
					target.BulletinDao.updateBulletinPostAttrs(cpObjKey, bb.getBbObjKey(), bulletinPB.getBpObjKey(), summaryString, desc
						, bb.getPostCategory(), bb.getPostState(), digestState, bb.getIsAtTopFlag());
				}
			}
		} else
		{
			target.BulletinDao.markBulletinThreadAsDigisted(cpObjKey, bb.getParentPostKey());
		}
            		

            // Today's date fills both date arguments of the index entry, and the type argument 12
            // is passed as given.
            CtuDate cDate = new CtuDate();
            cDate.setToToday();
            StringBuilder sb = new StringBuilder();
            if (bb.getPostState() != null && bb.getPostState().length() > 0)
            {
                sb.append("[");
                sb.append(bb.getPostState());
                sb.append("] ");    
            }
            if (bb.getPostCategory() != null && bb.getPostCategory().length() > 0)
            {
                sb.append("[");
                sb.append(bb.getPostCategory());
                sb.append("] ");    
            }
            sb.append(bb.getSummary());
            
            target.searchIF.createSearchIndex(cp, 12,  
            		bb, cDate.getYYYYMMDD(), cDate.getYYYYMMDD());
            return bb.getBpObjKey();
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
	/**
	 * Runs the post update inside a transaction; the closure receives the six arguments and the
	 * join point in the body's parameter order, and the result is unboxed to the post key.
	 */
	static final int updateBulletinPost_aroundBody68(BulletinIFImpl target, final Company cp, final User ue, final BulletinPostBase bb, final FormSetting fs,final UploadedFile uFile,  JoinPoint joinPoint) {
        return Conversions.intValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(target,new BulletinIFImpl$AjcClosure67(new Object[] { target, cp, ue, bb, fs, uFile, joinPoint }), ajc$tjp_22));
    }

	/**
	 * Static join-point part that updateBulletinPostAttr_aroundBody72 hands to the transaction
	 * aspect.
	 */
	private static JoinPoint.StaticPart ajc$tjp_23;
	/**
	 * Replaces a post's state and category lists with cleaned form values, keeps its summary,
	 * description, digest state and top flag, re-indexes it and returns the post key. Unlike the
	 * board update, modifyState and modifyCategory are split on commas only, so a CRLF stays
	 * inside a token. Duplicates and empty tokens are still dropped; for example open,,open,done
	 * becomes open,done.
	 */
	static final int updateBulletinPostAttr_aroundBody70(BulletinIFImpl target, final Company cp, final BulletinPostBase bb, final FormSetting fs, JoinPoint joinPoint)
	{
		try {
		final ValidationException ve = new ValidationException();
		final int cpObjKey = cp.getCompanyKey();	
		if (ve.hasMessage()) throw ve;

		String str_state = null;
		String str_category = null;
		String modifyState = fs.getValue("modifyState");
		String modifyCategory = fs.getValue("modifyCategory");
		
		//修改状态
		StringBuilder modifyStateString = new StringBuilder();
		if (modifyState != null) {
			LinkedHashSet<?> container = new LinkedHashSet(
				Arrays.asList(modifyState.split(",")));
			Iterator<?> it = container.iterator();
			
			while (it.hasNext())
			{
				str_state = it.next().toString();
				if (str_state != null && str_state.length() > 0)
				{
					modifyStateString.append(str_state);
					if(it.hasNext())
						modifyStateString.append(",");
				}
			}
		}
		
		//知识分类
		StringBuilder modifyCategoryString = new StringBuilder();
		if (modifyCategory != null) {
			LinkedHashSet<?> container = new LinkedHashSet(
				Arrays.asList(modifyCategory.split(",")));
			Iterator<?> it = container.iterator();
			
			while (it.hasNext())
			{
				str_category = it.next().toString();
				if (str_category != null && str_category.length() > 0)
				{
					modifyCategoryString.append(str_category);
					if(it.hasNext())
						modifyCategoryString.append(",");
				}
			}
		}
		// A missing form field clears that list, because its empty builder is written.
		target.BulletinDao.updateBulletinPostAttrs(cpObjKey, bb.getBbObjKey(), bb.getBpObjKey(), bb.getSummary(), bb.getDescription()
			, modifyCategoryString.toString(), modifyStateString.toString(), bb.getDigestState(), bb.getIsAtTopFlag());
		
		
		CtuDate cDate = new CtuDate();
        cDate.setToToday();
        StringBuilder sb = new StringBuilder();
        if (modifyState != null && modifyState.length() > 0)
        {
            sb.append("[");
            sb.append(modifyState);
            sb.append("] ");    
        }
        if (modifyCategory != null && modifyCategory.length() > 0)
        {
            sb.append("[");
            sb.append(modifyCategory);
            sb.append("] ");    
        }
        sb.append(bb.getSummary());
        
        target.searchIF.createSearchIndex(cp, 12,  
        		bb, cDate.getYYYYMMDD(), cDate.getYYYYMMDD());
        return bb.getBpObjKey();
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
	/**
	 * Runs the post attribute update inside a transaction and unboxes the returned post key.
	 */
	static final int updateBulletinPostAttr_aroundBody72(BulletinIFImpl target, final Company cp, final BulletinPostBase bb, final FormSetting fs,  JoinPoint joinPoint) {
		return Conversions.intValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(target,new BulletinIFImpl$AjcClosure71(new Object[] { target, cp, bb, fs, joinPoint,  }), ajc$tjp_23));
	}

	/**
	 * Static join-point part that deleteBulletinAttachment_aroundBody76 hands to the transaction
	 * aspect.
	 */
	private static JoinPoint.StaticPart ajc$tjp_24;
	/**
	 * The DAO takes the attachment key before the company and board keys, unlike most calls here.
	 */
	static final void deleteBulletinAttachment_aroundBody74(BulletinIFImpl target, final int objKey, final int cpObjKey, final int bbObjKey,  JoinPoint joinPoint)
	{
		target.BulletinDao.deleteBulletinAttachment(objKey, cpObjKey, bbObjKey);
	}
	/**
	 * Runs the attachment delete inside a transaction, with the three keys boxed into the closure.
	 */
	static final void deleteBulletinAttachment_aroundBody76(BulletinIFImpl target, final int objKey, final int cpObjKey, final int bbObjKey,  JoinPoint joinPoint) {
		AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(target,new BulletinIFImpl$AjcClosure75(new Object[] { target, Conversions.intObject(objKey), Conversions.intObject(cpObjKey), Conversions.intObject(bbObjKey),  joinPoint }), ajc$tjp_24);
	}

	/**
	 * Static join-point part that deleteBulletinPost_aroundBody80 hands to the transaction aspect.
	 */
	private static JoinPoint.StaticPart ajc$tjp_25;
	/**
	 * Deletes the post and then adjusts counters. The board's post count is lowered only for a
	 * positive board key, so zero or a negative value skips it, while the reply count of
	 * parentPostKey is always lowered.
	 */
	static final void deleteBulletinPost_aroundBody78(BulletinIFImpl target, Company cp, int bpObjKey, int parentPostKey, int bbObjKey, JoinPoint joinPoint)
	{
		final int cpObjKey = cp.getCompanyKey();
		target.BulletinDao.deleteBulletinPost(cpObjKey,  bpObjKey);
		//update the totalPost number
		if (bbObjKey > 0)
		{
			target.BulletinDao.decreasPostCount(cpObjKey,  bbObjKey);
		}
		
		//update the reply count of the parent post
		target.BulletinDao.decreaseReplyCount(cpObjKey, parentPostKey);
				
		return;
	}
	/**
	 * Runs the post delete and both counter updates inside one transaction.
	 */
	static final void deleteBulletinPost_aroundBody80(BulletinIFImpl target, Company cp, int bpObjKey, int parentPostKey, int bbObjKey, JoinPoint joinPoint) {
		AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(target,new BulletinIFImpl$AjcClosure79(new Object[] { target, cp, Conversions.intObject(bpObjKey), Conversions.intObject(parentPostKey), Conversions.intObject(bbObjKey),  joinPoint }), ajc$tjp_25);
	}
	
	private static JoinPoint.StaticPart ajc$tjp_26;
	/**
	 * Archives one post, identified by the company key and the post key.
	 */
	static final void archiveBulletinPost_aroundBody82(BulletinIFImpl target, Company cp, int bpObjKey, int parentPostKey,  JoinPoint joinPoint)
	{
		final int cpObjKey = cp.getCompanyKey();
		target.BulletinDao.archiveBulletinPost(cpObjKey,  bpObjKey);
		return;
	}
	static final void archiveBulletinPost_aroundBody84(BulletinIFImpl target, Company cp, int bpObjKey, int parentPostKey,  JoinPoint joinPoint) {
		// Runs the archive inside a transaction through the closure and ajc$tjp_26.
		AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(target,new BulletinIFImpl$AjcClosure83(new Object[] { target, cp, Conversions.intObject(bpObjKey), Conversions.intObject(parentPostKey),  joinPoint }), ajc$tjp_26);
	}
	
	private static JoinPoint.StaticPart ajc$tjp_27;
	/**
	 * Reverses archiveBulletinPost for the same company and post key.
	 */
	static final void unarchiveBulletinPost_aroundBody86(BulletinIFImpl target, Company cp, int bpObjKey, int parentPostKey,  JoinPoint joinPoint)
	{
		final int cpObjKey = cp.getCompanyKey();
		target.BulletinDao.unarchiveBulletinPost(cpObjKey,  bpObjKey);
		return;
	}
	static final void unarchiveBulletinPost_aroundBody88(BulletinIFImpl target, Company cp, int bpObjKey, int parentPostKey,  JoinPoint joinPoint) {
		// Runs the unarchive inside a transaction through the closure and ajc$tjp_27.
		AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(target,new BulletinIFImpl$AjcClosure87(new Object[] { target, cp, Conversions.intObject(bpObjKey), Conversions.intObject(parentPostKey),  joinPoint }), ajc$tjp_27);
	}
	private static JoinPoint.StaticPart ajc$tjp_28;
	/**
	 * Subscribes user ueObjKey to the thread bpObjKey within company cpObjKey.
	 */
	static final void createSubscribe_aroundBody90(BulletinIFImpl target, final int cpObjKey, final int ueObjKey, final int bpObjKey,  JoinPoint joinPoint)
	{
		
		target.BulletinDao.subscribeBulletinThread(cpObjKey,  ueObjKey, bpObjKey);
	}
	static final void createSubscribe_aroundBody92(BulletinIFImpl target, final int cpObjKey, final int ueObjKey, final int bpObjKey,  JoinPoint joinPoint) {
		// Runs the subscription inside a transaction with the three keys boxed into the closure.
		AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(target,new BulletinIFImpl$AjcClosure91(new Object[] { target, Conversions.intObject(cpObjKey), Conversions.intObject(ueObjKey), Conversions.intObject(bpObjKey),  joinPoint }), ajc$tjp_28);
	}
	
	/**
	 * Unsubscribes the user from the thread first and then deletes that user's log for it; neither
	 * DAO call receives the company key.
	 */
	static final void deleteSubscribe_aroundBody94(BulletinIFImpl target, final int cpObjKey, final int ueObjKey, final int bpObjKey,  JoinPoint joinPoint)
	{
		target.BulletinDao.unsubscribeBulletinThread(ueObjKey, bpObjKey);
		target.BulletinDao.deleteBulletinLog(ueObjKey, bpObjKey);
	}
	}
