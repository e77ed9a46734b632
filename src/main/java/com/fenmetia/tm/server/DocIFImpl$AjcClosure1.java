/*
 * Unpacks the 43-slot state array given to the constructor into typed arguments and calls
 * DocIFImpl.createSimpleDoc_aroundBody0 with them when around advice proceeds. Slot 0 holds the
 * target instance, slot 1 a second DocIFImpl, slots 2 to 41 the call's arguments in declaration
 * order and slot 42 the JoinPoint. The caller must fill the array in exactly this order. The
 * body's int result is boxed so that run can return it as an Object.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("unchecked")
public class DocIFImpl$AjcClosure1 extends AroundClosure {
    /**
     * The array is kept in the inherited state field, and run reads it by fixed index on every
     * call, so its layout must not change after construction.
     */
    public DocIFImpl$AjcClosure1(Object[] state) { super(state); }
    
    @Override
    public Object run(Object[] args) {
        Object _this = state[0];
        DocIFImpl docObj = (DocIFImpl) state[1];
        User u = (User)state[2];
        Company c = (Company)state[3];
        // Conversions.intValue unboxes a Number slot and turns a null slot into 0, so a missing
        // projectId reaches the body as 0 rather than failing.
        int projectId = Conversions.intValue(state[4]);
        int typeId = Conversions.intValue(state[5]);
        int discType = Conversions.intValue(state[6]);
        int statusId = Conversions.intValue(state[7]);
        int templateId = Conversions.intValue(state[8]);
        int discProduct = Conversions.intValue(state[9]);
        int discDiscipline = Conversions.intValue(state[10]);
        int discWbs = Conversions.intValue(state[11]);
        int isCodoc = Conversions.intValue(state[12]);
        int reviewDue = Conversions.intValue(state[13]);
        // String and object slots are plain casts: null passes through unchanged, but a value of
        // the wrong type throws ClassCastException before the body runs.
        String docId = (String)state[14];
        String docRev = (String)state[15];
        String docName = (String)state[16];
        String wbsFolderPath = (String)state[17];
        String revReson = (String)state[18];
        ProjectPath currentPath = (ProjectPath)state[19];
        String product = (String)state[20];
        String discipline = (String)state[21];
        String discWbsvalue = (String)state[22];
        String projectList = (String)state[23];
        String userIds = (String)state[24];
        String tmDocCategoryList = (String)state[25];
        String dueDate = (String)state[26];
        int highPriority = Conversions.intValue(state[27]);
        String customInfo = (String)state[28];
        String customInfo2 = (String)state[29];
        int disableSendEmailNotification = Conversions.intValue(state[30]);
        String[] customerCc = (String[])state[31];
        String[] filePath = (String[])state[32];
        // Conversions.booleanValue reads a null slot as false, so both file flags are false when
        // unset.
        boolean noCopyFiles = Conversions.booleanValue(state[33]);
        boolean noMoveFiles = Conversions.booleanValue(state[34]);
        String originSimpleDocValue = (String)state[35];
        String DocRevisonStageId = (String)state[36];
        int rptgHeader = Conversions.intValue(state[37]);
        FormSetting rptgFileNameField = (FormSetting)state[38];
        int rptgFolderStable = Conversions.intValue(state[39]);
        String rptgPagesize = (String)state[40];
        String rptgOrientation = (String)state[41];
        JoinPoint joinPoint = (JoinPoint) state[42];
        // Slot 0 is cast to DocIFImpl only at this call, so a wrong target type fails here. An int
        // result of 42 from the body leaves run as an Integer holding 42.
        return Conversions.intObject(DocIFImpl.createSimpleDoc_aroundBody0((DocIFImpl)_this , docObj, u, c, projectId, typeId, discType, statusId, templateId,
        		discProduct, discDiscipline, discWbs, isCodoc, reviewDue, docId, docRev, docName, wbsFolderPath,
        		revReson, currentPath, product, discipline, discWbsvalue, projectList, userIds,
        		tmDocCategoryList, dueDate, highPriority, customInfo, customInfo2, disableSendEmailNotification,  customerCc, filePath,
        		noCopyFiles, noMoveFiles,
        		originSimpleDocValue, DocRevisonStageId, rptgHeader, rptgFileNameField, rptgFolderStable, rptgPagesize, rptgOrientation, joinPoint));
    }
}
