package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.DailyReportContractVersion;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.DailyReportDaoIF;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.beans.factory.aspectj.AbstractDependencyInjectionAspect;
import org.springframework.beans.factory.aspectj.AnnotationBeanConfigurerAspect;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Configurable(autowire = Autowire.BY_TYPE)
public class ContractBatchCreate implements ConfigurableObject {
    @Autowired
    private DailyReportDaoIF dailyReportDao;
    private FormSetting<?> fs;

    /**
     * The first block injects before fs is assigned and the last injects after. The flag tested by
     * ajc$if$bb0 decides which of the two runs, so injection happens once per construction.
     */
    public ContractBatchCreate(FormSetting<?> fs) {
        JoinPoint joinPoint = Factory.makeJP(fsConstructorJp, this, this, fs);
        JoinPoint configurableJoinPoint = Factory.makeJP(fsConstructorConfigurableJp, this, this);
        // Spring @Configurable dependency injection, as woven by AspectJ
        if (this != null && this.getClass().isAnnotationPresent(Configurable.class) && AnnotationBeanConfigurerAspect.ajc$if$bb0 (this.getClass().getAnnotation(Configurable.class))) {
            AnnotationBeanConfigurerAspect.aspectOf().ajc$before$org_springframework_beans_factory_aspectj_AbstractDependencyInjectionAspect$1$e854fa65(this);
        }
        if (this != null && this.getClass().isAnnotationPresent(Configurable.class) && (this == null || ( this == null || !this.getClass().isAnnotationPresent(Configurable.class) || !AnnotationBeanConfigurerAspect.ajc$if$bb0 (this.getClass().getAnnotation(Configurable.class)))) && AbstractDependencyInjectionAspect.ajc$if$6f1(configurableJoinPoint)) {
            AnnotationBeanConfigurerAspect.aspectOf().ajc$afterReturning$org_springframework_beans_factory_aspectj_AbstractDependencyInjectionAspect$2$1ea6722c(this);
        }
        this.fs = fs;
        if (!AnnotationBeanConfigurerAspect.ajc$if$bb0 (this.getClass().getAnnotation(Configurable.class)) && AbstractDependencyInjectionAspect.ajc$if$6f1(joinPoint)) {
            AnnotationBeanConfigurerAspect.aspectOf().ajc$afterReturning$org_springframework_beans_factory_aspectj_AbstractDependencyInjectionAspect$2$1ea6722c(this);
        }
    }

    @Transactional
    public void create(int companyKey, int projObjKey, User user, DailyReportContractVersion version) {
        // The advice chain runs in this order: retry aspect, then createTransactional, then
        // transaction advice, then createBody. Both closures carry the same state array order:
        // batch, companyKey, projObjKey, user, version, joinPoint.
        try {
            JoinPoint joinPoint = Factory.makeJP(createJp, this, this, new Object[]{
                    Conversions.intObject(companyKey), Conversions.intObject(projObjKey), user, version});
            // The retry aspect wraps the transaction, which wraps the body
            TransRetryAspect.aspectOf().annoteAboveMethod(new ContractBatchCreateCreateTransactionClosure(new Object[]{
                    this, Conversions.intObject(companyKey), Conversions.intObject(projObjKey), user, version,
                    joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            // Throwables from the advice chain, checked ones included, reach the caller unchanged
            // and unwrapped, even though create declares no checked exceptions.
            throw rethrow(thrown);
        }
    }

    @Transactional
    public void createTempData(int companyKey, int projObjKey, User user, DailyReportContractVersion version) {
        try {
            JoinPoint joinPoint = Factory.makeJP(createTempDataJp, this, this, new Object[]{
                    Conversions.intObject(companyKey), Conversions.intObject(projObjKey), user, version});
            // The retry aspect wraps the transaction, which wraps the body
            TransRetryAspect.aspectOf().annoteAboveMethod(new ContractBatchCreateCreateTempDataTransactionClosure(new Object[]{
                    this, Conversions.intObject(companyKey), Conversions.intObject(projObjKey), user, version,
                    joinPoint}).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            // Throwables from the advice chain, checked ones included, propagate unwrapped.
            throw rethrow(thrown);
        }
    }

    /**
     * Reads every value from fs as text. Only number_rule and number_level may be empty, and each
     * defaults to 0; for example "" gives 0 and "3" gives 3. An empty or non-numeric
     * contract_quantity, unit_price, id or parent_id throws NumberFormatException inside the
     * transaction.
     */
    static final void createBody(ContractBatchCreate batch, int companyKey, int projObjKey,
                                 User user, DailyReportContractVersion version,
                                 JoinPoint joinPoint) {
        final int rule;
        if (batch.fs.getValue("number_rule").isEmpty())
            rule = 0;
        else
            rule = Integer.parseInt(batch.fs.getValue("number_rule"));
        final int level;
        if (batch.fs.getValue("number_level").isEmpty())
            level = 0;
        else
            level = Integer.parseInt(batch.fs.getValue("number_level"));
        batch.dailyReportDao.createDailyReportContract(companyKey, projObjKey,
                batch.fs.getValue("independence_number"),
                batch.fs.getValue("combination_number"),
                batch.fs.getValue("item"),
                batch.fs.getValue("unit"),
                Double.parseDouble(batch.fs.getValue("contract_quantity")),
                Double.parseDouble(batch.fs.getValue("unit_price")),
                rule,
                level,
                Integer.parseInt(batch.fs.getValue("id")),
                Integer.parseInt(batch.fs.getValue("parent_id")), version.getVersion());
    }
    /**
     * Runs createBody inside the transaction around advice, keyed to createJp. The closure state
     * must keep the index order that ContractBatchCreateCreateBodyClosure reads.
     */
    static final void createTransactional(ContractBatchCreate batch, int companyKey, int projObjKey,
                             User user, DailyReportContractVersion version,
                             JoinPoint joinPoint) {
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(batch,new ContractBatchCreateCreateBodyClosure(new Object[]{batch, Conversions.intObject(companyKey), Conversions.intObject(projObjKey), user, version, joinPoint}) , ContractBatchCreate.createJp);
    }
    /**
     * Quantity and price are parsed as float here, not double. number_level is trimmed before
     * parsing and number_rule is not. Neither accepts an empty value here, so "" throws
     * NumberFormatException instead of defaulting to 0.
     */
    static final void createTempDataBody(ContractBatchCreate batch, int companyKey, int projObjKey,
                                         User user, DailyReportContractVersion version, JoinPoint joinPoint){
        batch.dailyReportDao.createDailyReportContractTemp(companyKey, projObjKey,
                batch.fs.getValue("independence_number"),
                batch.fs.getValue("combination_number"),
                batch.fs.getValue("item"),
                batch.fs.getValue("unit"),
                Float.parseFloat(batch.fs.getValue("contract_quantity")),
                Float.parseFloat(batch.fs.getValue("unit_price")),
                Integer.parseInt(batch.fs.getValue("number_rule")),
                Integer.parseInt(batch.fs.getValue("number_level").trim()),
                Integer.parseInt(batch.fs.getValue("id")),
                Integer.parseInt(batch.fs.getValue("parent_id")), version.getVersion());
    }
    /**
     * Same layering as createTransactional, but keyed to createTempDataJp. The state must keep the
     * order that ContractBatchCreateCreateTempDataBodyClosure reads.
     */
    static final void createTempDataTransactional(ContractBatchCreate batch, int companyKey, int projObjKey,
                                     User user, DailyReportContractVersion version,
                                     JoinPoint joinPoint) {
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(batch,new ContractBatchCreateCreateTempDataBodyClosure(new Object[]{batch, Conversions.intObject(companyKey), Conversions.intObject(projObjKey), user, version, joinPoint}) , ContractBatchCreate.createTempDataJp);
    }
    /**
     * These static parts are filled once by ajc$preClinit during class initialisation. Every
     * constructor and advised method hands them to Factory.makeJP, so they must be set before any
     * instance exists.
     */
    private static JoinPoint.StaticPart createJp;
    private static JoinPoint.StaticPart createTempDataJp;
    private static JoinPoint.StaticPart fsConstructorJp;
    private static JoinPoint.StaticPart defaultConstructorJp;
    private static JoinPoint.StaticPart fsConstructorConfigurableJp;
    private static JoinPoint.StaticPart defaultConstructorConfigurableJp;
    static {
        ajc$preClinit();
    }

    public ContractBatchCreate() {
        JoinPoint joinPoint = Factory.makeJP(defaultConstructorJp, this, this);
        JoinPoint configurableJoinPoint = Factory.makeJP(defaultConstructorConfigurableJp, this, this);
        // Spring @Configurable dependency injection, as woven by AspectJ
        if (this != null && this.getClass().isAnnotationPresent(Configurable.class) && AnnotationBeanConfigurerAspect.ajc$if$bb0 (this.getClass().getAnnotation(Configurable.class))) {
            AnnotationBeanConfigurerAspect.aspectOf().ajc$before$org_springframework_beans_factory_aspectj_AbstractDependencyInjectionAspect$1$e854fa65(this);
        }
        if (this != null && this.getClass().isAnnotationPresent(Configurable.class) && (this == null || ( this == null || !this.getClass().isAnnotationPresent(Configurable.class) || !AnnotationBeanConfigurerAspect.ajc$if$bb0 (this.getClass().getAnnotation(Configurable.class)))) && AbstractDependencyInjectionAspect.ajc$if$6f1(configurableJoinPoint)) {
            AnnotationBeanConfigurerAspect.aspectOf().ajc$afterReturning$org_springframework_beans_factory_aspectj_AbstractDependencyInjectionAspect$2$1ea6722c(this);
        }
        if (!AnnotationBeanConfigurerAspect.ajc$if$bb0 (this.getClass().getAnnotation(Configurable.class)) && AbstractDependencyInjectionAspect.ajc$if$6f1(joinPoint)) {
            AnnotationBeanConfigurerAspect.aspectOf().ajc$afterReturning$org_springframework_beans_factory_aspectj_AbstractDependencyInjectionAspect$2$1ea6722c(this);
        }
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("ContractBatchCreate.java", ContractBatchCreate.class);
        fsConstructorConfigurableJp = factory.makeSJP("initialization", factory.makeConstructorSig("1", "org.springframework.beans.factory.aspectj.ConfigurableObject", "", "", ""), 21);
        createJp = factory.makeSJP("method-execution", factory.makeMethodSig("1", "create", "com.fenmetia.tm.server.batchprocess.ContractBatchCreate", "int:int:com.fenmetia.tm.data.User:com.fenmetia.tm.data.DailyReportContractVersion", "companyKey:projObjKey:user:version", "", "void"), 30);
        createTempDataJp = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createTempData", "com.fenmetia.tm.server.batchprocess.ContractBatchCreate", "int:int:com.fenmetia.tm.data.User:com.fenmetia.tm.data.DailyReportContractVersion", "companyKey:projObjKey:user:version", "", "void"), 58);
        defaultConstructorConfigurableJp = factory.makeSJP("initialization", factory.makeConstructorSig("1", "org.springframework.beans.factory.aspectj.ConfigurableObject", "", "", ""), 74);
        fsConstructorJp = factory.makeSJP("initialization", factory.makeConstructorSig("1", "com.fenmetia.tm.server.batchprocess.ContractBatchCreate", "com.fenmetia.framework.servlet.FormSetting", "fs", ""), 21);
        defaultConstructorJp = factory.makeSJP("initialization", factory.makeConstructorSig("1", "com.fenmetia.tm.server.batchprocess.ContractBatchCreate", "", "", ""), 74);
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Callers write "throw rethrow(...)", so flow analysis treats the call as ending the
        // method. A value is never actually returned.
        throw (T) thrown;
    }
}
