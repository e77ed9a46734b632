/*
 * Implements the daily report service for material settings, question settings, table-level
 * additional attributes and contract-worked lookups. Almost every public method is @Transactional
 * and keeps no logic inline. Instead it boxes its arguments, builds an AspectJ JoinPoint from a
 * static signature part, packs the receiver, the arguments and the join point into a state array
 * for a closure, and returns whatever TransRetryAspect.annoteAboveMethod yields for that closure.
 * The two validate methods and getDailyReportAdditionalAttr run directly, without the aspect.
 * State shared across calls is limited to the injected DAO and the static join point parts, which
 * are fixed once during class initialisation.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.DailyReport;
import com.fenmetia.tm.data.DailyReportAdditionalAttr;
import com.fenmetia.tm.data.DailyReportContractWorked;
import com.fenmetia.tm.data.DailyReportMaterial;
import com.fenmetia.tm.data.DailyReportMaterialQuantity;
import com.fenmetia.tm.data.dao.DailyReportDaoIF;
import com.fenmetia.tm.server.batchprocess.DailyReportExcelParser;
import java.util.List;
import java.util.Optional;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 日报表，即工程管理系统的施工日志
 */
@Service
public class DailyReportIFImpl implements DailyReportIF {
    /**
     * Spring injects this field after construction, so it is null until the bean is wired. Among
     * the methods shown, only getDailyReportAdditionalAttr reads it directly.
     */
    @Autowired
    private DailyReportDaoIF dailyReportDao;
    /**
     * Each of these static parts describes one advised method's signature. They are assigned only
     * in the static block below and then shared read-only by every call on every thread.
     */
    private static JoinPoint.StaticPart ajc$tjp_36;
    private static JoinPoint.StaticPart ajc$tjp_37;
    private static JoinPoint.StaticPart ajc$tjp_38;
    private static JoinPoint.StaticPart ajc$tjp_39;
    private static JoinPoint.StaticPart ajc$tjp_40;
    private static JoinPoint.StaticPart ajc$tjp_41;
    private static JoinPoint.StaticPart ajc$tjp_43;
    private static JoinPoint.StaticPart ajc$tjp_44;
    private static JoinPoint.StaticPart ajc$tjp_46;
    private static JoinPoint.StaticPart ajc$tjp_47;
    private static JoinPoint.StaticPart ajc$tjp_48;
    private static JoinPoint.StaticPart ajc$tjp_49;
    private static JoinPoint.StaticPart ajc$tjp_50;
    private static JoinPoint.StaticPart ajc$tjp_51;
    private static JoinPoint.StaticPart ajc$tjp_52;
    private static JoinPoint.StaticPart ajc$tjp_53;

    static {
        // Every static part below is built from this one Factory, which is bound to the source
        // file name and this class. Class initialisation creates all of them before any method can
        // build a join point from them.
        Factory factory = new Factory("DailyReportIFImpl.java", DailyReportIFImpl.class);
        // Each makeSJP call records the kind "method-execution" and a signature given as strings:
        // modifiers, name, declaring type, colon-separated parameter types and names, declared
        // exceptions and return type. These strings must track the Java declaration; for example,
        // the four types here line up with companyKey, rb, projObjKey and fs.
        ajc$tjp_36 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "createDailyReportMaterialSetting", "com.fenmetia.tm.server.DailyReportIFImpl",
                "int:com.fenmetia.framework.common.CtuResourceBundle:int:com.fenmetia.framework.servlet.FormSetting",
                "companyKey:rb:projObjKey:fs", "com.fenmetia.framework.common.ValidationException:com.fenmetia.framework.common.ServerException", "int"), 1910);
        ajc$tjp_37 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "updateDailyReportMaterialSetting", "com.fenmetia.tm.server.DailyReportIFImpl",
                "int:com.fenmetia.framework.common.CtuResourceBundle:int:com.fenmetia.framework.servlet.FormSetting",
                "companyKey:rb:projObjKey:fs", "com.fenmetia.framework.common.ValidationException:com.fenmetia.framework.common.ServerException", "int"), 1924);
        // The getters declare no checked exceptions, so their exception string is empty, while the
        // setting methods list ValidationException and ServerException.
        ajc$tjp_38 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDailyReportMaterial", "com.fenmetia.tm.server.DailyReportIFImpl",
                "int:int:int",
                "companyKey:rootObjKey:materialObjKey", "", "com.fenmetia.tm.data.DailyReportMaterial"), 1961);
        ajc$tjp_39 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDailyReportMaterials", "com.fenmetia.tm.server.DailyReportIFImpl",
                "int:int",
                "companyKey:rootObjKey", "", "java.util.List"), 1975);
        ajc$tjp_40 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDailyReportMaterialQuantity", "com.fenmetia.tm.server.DailyReportIFImpl",
                "int:int",
                "dailyReportKey:rootObjKey", "", "java.util.List"), 1991);
        ajc$tjp_41 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteDailyReportMaterialSetting", "com.fenmetia.tm.server.DailyReportIFImpl",
                "int:com.fenmetia.framework.common.CtuResourceBundle:int:com.fenmetia.framework.servlet.FormSetting",
                "companyKey:rb:projObjKey:fs", "com.fenmetia.framework.common.ValidationException:com.fenmetia.framework.common.ServerException", "void"), 1998);
        // The modifier string "21" appears on exactly the methods declared synchronized below, and
        // "1" on the rest. If a method's modifiers change, its string here has to change with it.
        ajc$tjp_43 = factory.makeSJP("method-execution",
                factory.makeMethodSig("21", "updateDailyReportQuestionSetting", "com.fenmetia.tm.server.DailyReportIFImpl",
                "int:int:com.fenmetia.framework.servlet.FormSetting",
                "companyKey:projObjKey:fs", "com.fenmetia.framework.common.ServerException", "void"), 2028);
        ajc$tjp_44 = factory.makeSJP("method-execution",
                factory.makeMethodSig("21", "resequenceDailyReportQuestionSetting", "com.fenmetia.tm.server.DailyReportIFImpl",
                "int:int:com.fenmetia.framework.servlet.FormSetting",
                "companyKey:projObjKey:fs", "", "void"), 2040);
        ajc$tjp_46 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "deleteDailyReportQuestionSetting", "com.fenmetia.tm.server.DailyReportIFImpl",
                "int:int:int",
                "companyKey:projObjKey:questionRefNo", "com.fenmetia.framework.common.ServerException", "void"), 2070);
        ajc$tjp_47 = factory.makeSJP("method-execution",
                factory.makeMethodSig("21", "updateDailyReportAdditionalAttr", "com.fenmetia.tm.server.DailyReportIFImpl",
                "int:int:com.fenmetia.framework.servlet.FormSetting",
                "companyKey:projObjKey:fs", "", "void"), 2098);
        ajc$tjp_48 = factory.makeSJP("method-execution",
                factory.makeMethodSig("21", "updateDailyReportAdditionalAttrTableTitle", "com.fenmetia.tm.server.DailyReportIFImpl",
                "int:int:com.fenmetia.framework.servlet.FormSetting",
                "companyKey:projObjKey:fs", "", "void"), 2113);
        ajc$tjp_49 = factory.makeSJP("method-execution",
                factory.makeMethodSig("21", "updateDailyReportAdditionalAttrTableFooter", "com.fenmetia.tm.server.DailyReportIFImpl",
                "int:int:com.fenmetia.framework.servlet.FormSetting",
                "companyKey:projObjKey:fs", "", "void"), 2135);
        ajc$tjp_50 = factory.makeSJP("method-execution",
                factory.makeMethodSig("21", "updateDailyReportAdditionalAttrTableSubtitle", "com.fenmetia.tm.server.DailyReportIFImpl",
                "int:int:com.fenmetia.framework.servlet.FormSetting",
                "companyKey:projObjKey:fs", "", "void"), 2151);
        ajc$tjp_51 = factory.makeSJP("method-execution",
                factory.makeMethodSig("21", "updateDailyReportAdditionalAttrTableHoliday", "com.fenmetia.tm.server.DailyReportIFImpl",
                "int:int:com.fenmetia.framework.servlet.FormSetting",
                "companyKey:projObjKey:fs", "", "void"), 2167);
        // The nested Parameters type is written in binary-name form with '$', unlike the dotted
        // form used in the Java parameter list.
        ajc$tjp_52 = factory.makeSJP("method-execution",
                factory.makeMethodSig("21", "updateDailyReportAdditionalAttrAutoFillField", "com.fenmetia.tm.server.DailyReportIFImpl",
                "int:int:com.fenmetia.tm.server.batchprocess.DailyReportExcelParser$Parameters",
                "companyKey:projObjKey:params", "", "void"), 2185);
        // This is the only signature here whose single parameter is a data object rather than ints
        // and a FormSetting.
        ajc$tjp_53 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getDailyReportContractWorked", "com.fenmetia.tm.server.DailyReportIFImpl",
                "com.fenmetia.tm.data.DailyReport",
                "report", "", "java.util.List"), 2228);
    }

    // Each transactional method hands its body to the retry aspect through a closure.
    @Override
    @Transactional
    public int createDailyReportMaterialSetting(int companyKey, CtuResourceBundle rb, int projObjKey, FormSetting fs) throws ValidationException, ServerException {
        // Two arrays are built. args feeds the join point that the advice can inspect, and state
        // is the closure's only input for running the body.
        try {
            // Ints are boxed with Conversions.intObject so the join point holds objects; for
            // example, companyKey 5 becomes Integer 5.
            Object[] args = new Object[4];
            args[0] = Conversions.intObject(companyKey);
            args[1] = rb;
            args[2] = Conversions.intObject(projObjKey);
            args[3] = fs;
            // The join point pairs static part 36 with this instance as both the executing object
            // and the target.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_36, this, this, args);
            // aspectOf returns the aspect's shared instance, so every call in this class goes
            // through the same object.
            TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
            // The layout is slot 0 for the receiver, slots 1 to 4 for the parameters in
            // declaration order, and slot 5 for the join point. The ints are boxed again here,
            // separately from args.
            Object[] state = new Object[6];
            state[0] = this;
            state[1] = Conversions.intObject(companyKey);
            state[2] = rb;
            state[3] = Conversions.intObject(projObjKey);
            state[4] = fs;
            state[5] = joinPoint;
            // annoteAboveMethod returns Object, so the int result is recovered by unboxing with
            // Conversions.intValue.
            return Conversions.intValue(retryAspect.annoteAboveMethod(
                    new DailyReportIFImpl$AjcClosure113(state).linkClosureAndJoinPoint(69648)));
        } catch (Throwable undeclared$) {
            // Any Throwable, checked or unchecked, from join point setup, the aspect or the
            // closure lands here and is passed to rethrow$.
            throw rethrow$(undeclared$);
        }
    }

    /**
     * This method has the same shape as create but uses its own static part 37 and closure class.
     * Reusing 36 would make the advice see the create signature.
     */
    @Override
    @Transactional
    public int updateDailyReportMaterialSetting(int companyKey, CtuResourceBundle rb, int projObjKey, FormSetting fs) throws ValidationException, ServerException {
        try {
            Object[] args = new Object[4];
            args[0] = Conversions.intObject(companyKey);
            args[1] = rb;
            args[2] = Conversions.intObject(projObjKey);
            args[3] = fs;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_37, this, this, args);
            TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
            Object[] state = new Object[6];
            state[0] = this;
            state[1] = Conversions.intObject(companyKey);
            state[2] = rb;
            state[3] = Conversions.intObject(projObjKey);
            state[4] = fs;
            state[5] = joinPoint;
            return Conversions.intValue(retryAspect.annoteAboveMethod(
                    new DailyReportIFImpl$AjcClosure117(state).linkClosureAndJoinPoint(69648)));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * This runs outside any transaction and outside the aspect. All three checks add to one
     * ValidationException before a single throw, so an empty name plus a non-numeric quantity
     * yields two messages in one exception.
     */
    @Override
    public void validateDailyReportMaterialSetting(CtuResourceBundle rb, FormSetting fs) throws ValidationException {
        ValidationException ve = new ValidationException();
        // Labels come from rb, so messages are localised to the caller's bundle while field names
        // stay fixed.
        BasicValidation.validateEmpty(fs, "mName", rb.getString("wm.label.daily_report_material_name"), false, ve);
        BasicValidation.validateEmpty(fs, "mUnit", rb.getString("wm.label.daily_report_material_unit"), false, ve);
        BasicValidation.validateDouble(fs, "mQuantity", rb.getString("wm.label.daily_report_material_quantity"), false, false, ve);
        // If every field passes, ve has no message and the method returns normally.
        if (ve.hasMessage())
            throw ve;
    }

    /**
     * Three int parameters give a state array of five: receiver, three boxed ints and the join
     * point.
     */
    @Override
    @Transactional
    public DailyReportMaterial getDailyReportMaterial(int companyKey, int rootObjKey, int materialObjKey) {
        try {
            Object[] args = new Object[3];
            args[0] = Conversions.intObject(companyKey);
            args[1] = Conversions.intObject(rootObjKey);
            args[2] = Conversions.intObject(materialObjKey);
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_38, this, this, args);
            TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
            Object[] state = new Object[5];
            state[0] = this;
            state[1] = Conversions.intObject(companyKey);
            state[2] = Conversions.intObject(rootObjKey);
            state[3] = Conversions.intObject(materialObjKey);
            state[4] = joinPoint;
            // The aspect's Object result is cast to DailyReportMaterial. A null passes through as
            // null, and a different type would raise ClassCastException here.
            return (DailyReportMaterial) retryAspect.annoteAboveMethod(
                    new DailyReportIFImpl$AjcClosure121(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Override
    @Transactional
    @SuppressWarnings("unchecked")
    public List<DailyReportMaterial> getDailyReportMaterials(int companyKey, int rootObjKey) {
        // With only two arguments, the two-argument makeJP overload is used instead of an args
        // array.
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_39, this, this, Conversions.intObject(companyKey),
                    Conversions.intObject(rootObjKey));
            TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
            Object[] state = new Object[4];
            state[0] = this;
            state[1] = Conversions.intObject(companyKey);
            state[2] = Conversions.intObject(rootObjKey);
            state[3] = joinPoint;
            // The cast is unchecked because generic element types are not checked at runtime. A
            // wrongly typed element would only fail when a caller reads it.
            return (List<DailyReportMaterial>) retryAspect.annoteAboveMethod(
                    new DailyReportIFImpl$AjcClosure125(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * The first parameter here is dailyReportKey, not companyKey, and slot 1 of state carries it
     * accordingly.
     */
    @Override
    @Transactional
    @SuppressWarnings("unchecked")
    public List<DailyReportMaterialQuantity> getDailyReportMaterialQuantity(int dailyReportKey, int rootObjKey) {
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_40, this, this, Conversions.intObject(dailyReportKey),
                    Conversions.intObject(rootObjKey));
            TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
            Object[] state = new Object[4];
            state[0] = this;
            state[1] = Conversions.intObject(dailyReportKey);
            state[2] = Conversions.intObject(rootObjKey);
            state[3] = joinPoint;
            return (List<DailyReportMaterialQuantity>) retryAspect.annoteAboveMethod(
                    new DailyReportIFImpl$AjcClosure129(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * deleteDailyReportMaterialSetting has the same four-parameter layout as create and update,
     * with static part 41.
     */
    @Override
    @Transactional
    public void deleteDailyReportMaterialSetting(int companyKey, CtuResourceBundle rb, int projObjKey, FormSetting fs) throws ValidationException, ServerException {
        try {
            Object[] args = new Object[4];
            args[0] = Conversions.intObject(companyKey);
            args[1] = rb;
            args[2] = Conversions.intObject(projObjKey);
            args[3] = fs;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_41, this, this, args);
            TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
            Object[] state = new Object[6];
            state[0] = this;
            state[1] = Conversions.intObject(companyKey);
            state[2] = rb;
            state[3] = Conversions.intObject(projObjKey);
            state[4] = fs;
            state[5] = joinPoint;
            // The method is void, so whatever the aspect returns is discarded.
            retryAspect.annoteAboveMethod(
                    new DailyReportIFImpl$AjcClosure133(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

//=======[ DailyReportQuestionSetting ]====================================================================

    @Override
    public void validateDailyReportQuestionSetting(CtuResourceBundle rb, FormSetting fs) throws ValidationException {
        // The row number selects which repeated form fields to check, and it defaults to -1 when
        // questionRowNo is absent.
        int rowNo = fs.getInt("questionRowNo", -1);
        // For row 3 the suffix is "_3", so the fields read are "seq_no_3" and "question_3".
        // Without a row number they become "seq_no_-1" and "question_-1".
        String fsNameSuffix = "_" + rowNo;
        ValidationException ve = new ValidationException();
        BasicValidation.validateDouble(fs, "seq_no"+fsNameSuffix,
                rb.getString("wm.label.daily_report_question_setting_seq_no"), false,false, ve);
        BasicValidation.validateEmpty(fs, "question"+fsNameSuffix,
                rb.getString("wm.label.daily_report_question_setting_question"), false, ve);
        // Both the sequence and question checks run first, so one exception can carry both
        // messages.
        if (ve.hasMessage())
            throw ve;
    }

    /**
     * synchronized holds this instance's monitor for the whole aspect call. Calls to any
     * synchronized method on the same instance, including the additional-attribute updates,
     * therefore run one at a time.
     */
    @Override
    @Transactional
    public synchronized void updateDailyReportQuestionSetting(int companyKey, int projObjKey, FormSetting fs) throws ServerException {
        try {
            Object[] args = new Object[3];
            args[0] = Conversions.intObject(companyKey);
            args[1] = Conversions.intObject(projObjKey);
            args[2] = fs;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_43, this, this, args);
            TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
            Object[] state = new Object[5];
            state[0] = this;
            state[1] = Conversions.intObject(companyKey);
            state[2] = Conversions.intObject(projObjKey);
            state[3] = fs;
            state[4] = joinPoint;
            retryAspect.annoteAboveMethod(
                    new DailyReportIFImpl$AjcClosure139(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Unlike updateDailyReportQuestionSetting, this method declares no checked exception, and its
     * signature string lists none.
     */
    @Override
    @Transactional
    public synchronized void resequenceDailyReportQuestionSetting(int companyKey, int projObjKey, FormSetting fs) {
        try {
            Object[] args = new Object[3];
            args[0] = Conversions.intObject(companyKey);
            args[1] = Conversions.intObject(projObjKey);
            args[2] = fs;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_44, this, this, args);
            TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
            Object[] state = new Object[5];
            state[0] = this;
            state[1] = Conversions.intObject(companyKey);
            state[2] = Conversions.intObject(projObjKey);
            state[3] = fs;
            state[4] = joinPoint;
            retryAspect.annoteAboveMethod(
                    new DailyReportIFImpl$AjcClosure143(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * This method is not synchronized, unlike the question update and resequence methods, so a
     * delete on the same instance does not wait for them.
     */
    @Override
    @Transactional
    public void deleteDailyReportQuestionSetting(int companyKey, int projObjKey, int questionRefNo) throws ServerException {
        try {
            Object[] args = new Object[3];
            args[0] = Conversions.intObject(companyKey);
            args[1] = Conversions.intObject(projObjKey);
            args[2] = Conversions.intObject(questionRefNo);
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_46, this, this, args);
            TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
            Object[] state = new Object[5];
            state[0] = this;
            state[1] = Conversions.intObject(companyKey);
            state[2] = Conversions.intObject(projObjKey);
            state[3] = Conversions.intObject(questionRefNo);
            state[4] = joinPoint;
            retryAspect.annoteAboveMethod(
                    new DailyReportIFImpl$AjcClosure149(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

//=======[ DailyReportAdditionalAttr ]====================================================================
    @Override
    public Optional<DailyReportAdditionalAttr> getDailyReportAdditionalAttr(int companyKey, int projObjKey) {
        // This method is not transactional and does not go through the aspect; it calls the DAO
        // directly.
        try {
            // Optional.of throws NullPointerException on a null, which is a RuntimeException, so a
            // null from the DAO also ends in the catch below.
            return Optional.of(dailyReportDao.loadDailyReportAdditionalAttr(companyKey, projObjKey));
        } catch (RuntimeException e) {
            // Any runtime failure, whether a missing row or a DAO error, is reported as an empty
            // Optional. Callers cannot tell the two apart.
            return Optional.empty();
        }
    }

    /**
     * This is the first of six synchronized additional-attribute updates. Each has its own static
     * part (47 to 52) and closure class but the same five-slot state layout.
     */
    @Override
    @Transactional
    public synchronized void updateDailyReportAdditionalAttr(int companyKey, int projObjKey, FormSetting fs) {
        try {
            Object[] args = new Object[3];
            args[0] = Conversions.intObject(companyKey);
            args[1] = Conversions.intObject(projObjKey);
            args[2] = fs;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_47, this, this, args);
            TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
            Object[] state = new Object[5];
            state[0] = this;
            state[1] = Conversions.intObject(companyKey);
            state[2] = Conversions.intObject(projObjKey);
            state[3] = fs;
            state[4] = joinPoint;
            retryAspect.annoteAboveMethod(
                    new DailyReportIFImpl$AjcClosure153(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Table title update, same flow as the method above, with static part 48.
     */
    @Override
    @Transactional
    public synchronized void updateDailyReportAdditionalAttrTableTitle(int companyKey, int projObjKey, FormSetting fs) {
        try {
            Object[] args = new Object[3];
            args[0] = Conversions.intObject(companyKey);
            args[1] = Conversions.intObject(projObjKey);
            args[2] = fs;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_48, this, this, args);
            TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
            Object[] state = new Object[5];
            state[0] = this;
            state[1] = Conversions.intObject(companyKey);
            state[2] = Conversions.intObject(projObjKey);
            state[3] = fs;
            state[4] = joinPoint;
            retryAspect.annoteAboveMethod(
                    new DailyReportIFImpl$AjcClosure157(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Table footer update with static part 49.
     */
    @Override
    @Transactional
    public synchronized void updateDailyReportAdditionalAttrTableFooter(int companyKey, int projObjKey, FormSetting fs) {
        try {
            Object[] args = new Object[3];
            args[0] = Conversions.intObject(companyKey);
            args[1] = Conversions.intObject(projObjKey);
            args[2] = fs;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_49, this, this, args);
            TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
            Object[] state = new Object[5];
            state[0] = this;
            state[1] = Conversions.intObject(companyKey);
            state[2] = Conversions.intObject(projObjKey);
            state[3] = fs;
            state[4] = joinPoint;
            retryAspect.annoteAboveMethod(
                    new DailyReportIFImpl$AjcClosure161(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Table subtitle update with static part 50.
     */
    @Override
    @Transactional
    public synchronized void updateDailyReportAdditionalAttrTableSubtitle(int companyKey, int projObjKey, FormSetting fs) {
        try {
            Object[] args = new Object[3];
            args[0] = Conversions.intObject(companyKey);
            args[1] = Conversions.intObject(projObjKey);
            args[2] = fs;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_50, this, this, args);
            TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
            Object[] state = new Object[5];
            state[0] = this;
            state[1] = Conversions.intObject(companyKey);
            state[2] = Conversions.intObject(projObjKey);
            state[3] = fs;
            state[4] = joinPoint;
            retryAspect.annoteAboveMethod(
                    new DailyReportIFImpl$AjcClosure165(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Table holiday update with static part 51.
     */
    @Override
    @Transactional
    public synchronized void updateDailyReportAdditionalAttrTableHoliday(int companyKey, int projObjKey, FormSetting fs) {
        try {
            Object[] args = new Object[3];
            args[0] = Conversions.intObject(companyKey);
            args[1] = Conversions.intObject(projObjKey);
            args[2] = fs;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_51, this, this, args);
            TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
            Object[] state = new Object[5];
            state[0] = this;
            state[1] = Conversions.intObject(companyKey);
            state[2] = Conversions.intObject(projObjKey);
            state[3] = fs;
            state[4] = joinPoint;
            retryAspect.annoteAboveMethod(
                    new DailyReportIFImpl$AjcClosure169(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * This method takes parsed Excel parameters instead of a FormSetting. Slot 3 of both args and
     * state holds that object.
     */
    @Override
    @Transactional
    public synchronized void updateDailyReportAdditionalAttrAutoFillField(int companyKey, int projObjKey, DailyReportExcelParser.Parameters params) {
        try {
            Object[] args = new Object[3];
            args[0] = Conversions.intObject(companyKey);
            args[1] = Conversions.intObject(projObjKey);
            args[2] = params;
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_52, this, this, args);
            TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
            Object[] state = new Object[5];
            state[0] = this;
            state[1] = Conversions.intObject(companyKey);
            state[2] = Conversions.intObject(projObjKey);
            state[3] = params;
            state[4] = joinPoint;
            retryAspect.annoteAboveMethod(
                    new DailyReportIFImpl$AjcClosure173(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * There is only one parameter, and it is an object, so no boxing is needed.
     */
    @Override
    @Transactional
    @SuppressWarnings("unchecked")
    public List<DailyReportContractWorked> getDailyReportContractWorked(DailyReport report) {
        try {
            // The single-argument makeJP overload carries report directly.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_53, this, this, report);
            TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
            // The state array has three slots: receiver, report and the join point.
            Object[] state = new Object[3];
            state[0] = this;
            state[1] = report;
            state[2] = joinPoint;
            // This is an unchecked cast of the aspect's result to a list of
            // DailyReportContractWorked, as in the other list getters.
            return (List<DailyReportContractWorked>) retryAspect.annoteAboveMethod(
                    new DailyReportIFImpl$AjcClosure177(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }
}
