/*
 * Unpacks 43 state slots and calls DocIFImpl.updateSimpleDoc_aroundBody112, which takes the same
 * argument list as the 110 body. It returns null since that body gives no result. Slot 0 holds the
 * target, slots 1 to 41 the update arguments in declaration order and slot 42 the JoinPoint. The
 * args passed to run are ignored, so the values fixed at construction are the ones used.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("unchecked")
public class DocIFImpl$AjcClosure113 extends AroundClosure {
    public DocIFImpl$AjcClosure113(Object[] state) { super(state); }
    
    @Override
    public Object run(Object[] args) {
        // The cast to DocIFImpl runs immediately, so a wrong target type fails before any other
        // slot is read. The variable is still declared as Object and is cast again at the call.
        Object _this = (DocIFImpl) state[0];
        User u = (User)state[1];
        Company c = (Company)state[2];
        Project p = (Project)state[3];
        Doc doc = (Doc)state[4];
        String docId = (String)state[5];
        int typeId = Conversions.intValue(state[6]);
        int discType = Conversions.intValue(state[7]);
        int statusId = Conversions.intValue(state[8]);
        // Kept as a boxed Integer so that null survives, whereas the int slots around it turn null
        // into 0.
        Integer templateId = (Integer)state[9];
        int discProduct = Conversions.intValue(state[10]);
        int discDiscipline = Conversions.intValue(state[11]);
        int discWbs = Conversions.intValue(state[12]);
        String docRev = (String)state[13];
        String stage = (String)state[14];
        String docDesc = (String)state[15];
        String wbs = (String)state[16];
        String revReason = (String)state[17];
        String product = (String)state[18];
        String discipline = (String)state[19];
        String discWbsvalue = (String)state[20];
        String propertySetId = (String)state[21];
        String userRelationList = (String)state[22];
        String reviewDue = (String)state[23];
        int highPriority = Conversions.intValue(state[24]);
        String customInfo = (String)state[25];
        String customInfo2 = (String)state[26];
        int disableSendEmailNotification = Conversions.intValue(state[27]);
        String[] customerCc = (String[])state[28];
        String[] docFilePath = (String[])state[29];
        // noCopyFiles is false when slot 30 is null.
        boolean noCopyFiles = Conversions.booleanValue(state[30]);
        String docCategoryList = (String)state[31];
        String originSimpleDocValue = (String)state[32];
        String docRevisionStageId = (String)state[33];
        String docLinkBeforeId = (String)state[34];
        int rptgHeader = Conversions.intValue(state[35]);
        FormSetting rptgFileNameField = (FormSetting)state[36];
        int rptgFolderStable = Conversions.intValue(state[37]);
        String rptgPagesize = (String)state[38];
        String rptgOrientation = (String)state[39];
        String refs = (String)state[40];
        String refsDate = (String)state[41];
        // An array with fewer than 43 slots fails with ArrayIndexOutOfBoundsException at the first
        // missing index.
        JoinPoint joinPoint = (JoinPoint) state[42];
        {
        // Arguments are passed in the order they were read, so a change to the body's signature
        // must be mirrored in both the slot indices and this call.
        DocIFImpl.updateSimpleDoc_aroundBody112((DocIFImpl)_this  , u, c, p, doc, docId, typeId, discType, statusId, templateId,
        		discProduct, discDiscipline, discWbs, docRev, stage, docDesc, wbs, revReason, product, discipline,
        		discWbsvalue, propertySetId, userRelationList, reviewDue, highPriority, customInfo, customInfo2, disableSendEmailNotification, customerCc, docFilePath,
        		noCopyFiles, docCategoryList, originSimpleDocValue, docRevisionStageId, docLinkBeforeId, rptgHeader, rptgFileNameField, rptgFolderStable, rptgPagesize, rptgOrientation, refs, refsDate, joinPoint);
        return null;
    }}
}
