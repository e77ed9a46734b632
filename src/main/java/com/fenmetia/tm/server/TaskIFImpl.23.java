package com.fenmetia.tm.server;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Service;

/**
 * This Class implements TaskIF's methods
 */

@Service
public class TaskIFImpl implements TaskIF {
    /**
     * Each field holds the static description of exactly one join point: one method execution or
     * one call site. It is shared by all instances. A method called from several places gets one
     * field per call site, which is why getTaskBase recurs under many numbers.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_10;
    private static JoinPoint.StaticPart ajc$tjp_11;
    private static JoinPoint.StaticPart ajc$tjp_12;
    private static JoinPoint.StaticPart ajc$tjp_13;
    private static JoinPoint.StaticPart ajc$tjp_14;
    private static JoinPoint.StaticPart ajc$tjp_15;
    private static JoinPoint.StaticPart ajc$tjp_16;
    private static JoinPoint.StaticPart ajc$tjp_17;
    private static JoinPoint.StaticPart ajc$tjp_18;
    private static JoinPoint.StaticPart ajc$tjp_19;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_20;
    private static JoinPoint.StaticPart ajc$tjp_21;
    private static JoinPoint.StaticPart ajc$tjp_22;
    private static JoinPoint.StaticPart ajc$tjp_23;
    private static JoinPoint.StaticPart ajc$tjp_24;
    private static JoinPoint.StaticPart ajc$tjp_25;
    private static JoinPoint.StaticPart ajc$tjp_26;
    private static JoinPoint.StaticPart ajc$tjp_27;
    private static JoinPoint.StaticPart ajc$tjp_28;
    private static JoinPoint.StaticPart ajc$tjp_29;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_30;
    private static JoinPoint.StaticPart ajc$tjp_31;
    private static JoinPoint.StaticPart ajc$tjp_32;
    private static JoinPoint.StaticPart ajc$tjp_33;
    private static JoinPoint.StaticPart ajc$tjp_34;
    private static JoinPoint.StaticPart ajc$tjp_35;
    private static JoinPoint.StaticPart ajc$tjp_36;
    private static JoinPoint.StaticPart ajc$tjp_37;
    private static JoinPoint.StaticPart ajc$tjp_38;
    private static JoinPoint.StaticPart ajc$tjp_39;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_40;
    private static JoinPoint.StaticPart ajc$tjp_41;
    private static JoinPoint.StaticPart ajc$tjp_42;
    private static JoinPoint.StaticPart ajc$tjp_43;
    private static JoinPoint.StaticPart ajc$tjp_44;
    private static JoinPoint.StaticPart ajc$tjp_45;
    private static JoinPoint.StaticPart ajc$tjp_46;
    private static JoinPoint.StaticPart ajc$tjp_47;
    private static JoinPoint.StaticPart ajc$tjp_48;
    private static JoinPoint.StaticPart ajc$tjp_49;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static JoinPoint.StaticPart ajc$tjp_50;
    private static JoinPoint.StaticPart ajc$tjp_51;
    private static JoinPoint.StaticPart ajc$tjp_52;
    private static JoinPoint.StaticPart ajc$tjp_53;
    private static JoinPoint.StaticPart ajc$tjp_54;
    private static JoinPoint.StaticPart ajc$tjp_55;
    private static JoinPoint.StaticPart ajc$tjp_56;
    private static JoinPoint.StaticPart ajc$tjp_57;
    private static JoinPoint.StaticPart ajc$tjp_58;
    private static JoinPoint.StaticPart ajc$tjp_59;
    private static JoinPoint.StaticPart ajc$tjp_6;
    private static JoinPoint.StaticPart ajc$tjp_60;
    private static JoinPoint.StaticPart ajc$tjp_61;
    private static JoinPoint.StaticPart ajc$tjp_62;
    private static JoinPoint.StaticPart ajc$tjp_63;
    private static JoinPoint.StaticPart ajc$tjp_64;
    private static JoinPoint.StaticPart ajc$tjp_65;
    private static JoinPoint.StaticPart ajc$tjp_66;
    private static JoinPoint.StaticPart ajc$tjp_67;
    private static JoinPoint.StaticPart ajc$tjp_68;
    private static JoinPoint.StaticPart ajc$tjp_69;
    private static JoinPoint.StaticPart ajc$tjp_7;
    private static JoinPoint.StaticPart ajc$tjp_70;
    private static JoinPoint.StaticPart ajc$tjp_71;
    private static JoinPoint.StaticPart ajc$tjp_72;
    private static JoinPoint.StaticPart ajc$tjp_73;
    private static JoinPoint.StaticPart ajc$tjp_74;
    private static JoinPoint.StaticPart ajc$tjp_75;
    private static JoinPoint.StaticPart ajc$tjp_8;
    private static JoinPoint.StaticPart ajc$tjp_9;

    /**
     * Builds every static join point descriptor for this class from one Factory. It must run
     * before any code reads the ajc$tjp_ fields, because each field stays null until its
     * assignment here. Each assignment stands alone, so their order among themselves does not
     * matter.
     */
    private static void ajc$preClinit() {
        // The file name and class given here appear in the source location of every descriptor
        // this factory makes.
        Factory factory = new Factory("TaskIFImpl.java", TaskIFImpl.class);
        // makeSJP takes the join point kind, a method signature and a position in TaskIFImpl.java.
        // makeMethodSig takes, in order: the modifier bits as in java.lang.reflect.Modifier, the
        // method name, the declaring type, the parameter types, the parameter names, the declared
        // exceptions and the return type. The lists are colon-separated, so "int:int" pairs with
        // "companyKey:taskObjKey" one to one. The empty exception string means nothing is
        // declared.
        ajc$tjp_0 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "getTaskBase", "com.fenmetia.tm.server.TaskIFImpl", "int:int", "companyKey:taskObjKey", "", "com.fenmetia.tm.data.TaskBase"),
                209);
        // This uses the same signature as ajc$tjp_0 but the kind is "method-call". ajc$tjp_0
        // describes getTaskBase running, while this one describes one place that calls it. The
        // differing positions are the only thing that tells the call sites apart.
        ajc$tjp_1 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("1", "getTaskBase", "com.fenmetia.tm.server.TaskIFImpl", "int:int", "companyKey:taskObjKey", "", "com.fenmetia.tm.data.TaskBase"),
                223);
        ajc$tjp_10 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("1", "getTaskBase", "com.fenmetia.tm.server.TaskIFImpl", "int:int", "companyKey:taskObjKey", "", "com.fenmetia.tm.data.TaskBase"),
                896);
        // Thirteen parameter types must line up with thirteen names. Adding or removing a
        // parameter means editing both lists at the same index, or the names reported for the
        // arguments shift. Two exception types are declared, separated by a colon.
        ajc$tjp_11 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "createTask", "com.fenmetia.tm.server.TaskIFImpl", "java.sql.Connection:com.fenmetia.tm.data.User:com.fenmetia.tm.data.Company:com.fenmetia.tm.data.Project:int:int:int:int:com.fenmetia.framework.servlet.FormSetting:boolean:boolean:boolean:com.fenmetia.framework.common.ValidationException",
                        "conn:user:company:project:parentObjKey:parentType:udaSet:sdaSet:fs:byWorker:ignoreUdaIsRequired:doAggregate:ve",
                        "com.fenmetia.framework.common.ValidationException:com.fenmetia.framework.common.ServerException", "int"),
                587);
        // For a call, the declaring type is the callee's class, BatchCreateTask, not this one. A
        // method with no parameters has empty strings for both the type list and the name list.
        ajc$tjp_12 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("1", "doProcess", "com.fenmetia.tm.server.batchprocess.BatchCreateTask", "", "", "com.fenmetia.framework.common.ServerException", "void"),
                1053);
        ajc$tjp_13 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("1", "postProcess", "com.fenmetia.tm.server.batchprocess.BatchCreateTask", "java.util.List", "newTasks", "", "void"),
                1062);
        ajc$tjp_14 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "createMultipleTask", "com.fenmetia.tm.server.TaskIFImpl", "com.fenmetia.tm.data.User:com.fenmetia.tm.data.Company:com.fenmetia.tm.data.Project:int:int:int:int:int:com.fenmetia.framework.servlet.FormSetting:com.fenmetia.tm.server.ProjectPath:com.fenmetia.framework.servlet.HttpLanguage:boolean:com.fenmetia.framework.common.ValidationException",
                        "user:company:project:topicObjKey:parentObjKey:parentType:udaSet:sdaSet:fs:pp:language:byWorker:ve",
                        "com.fenmetia.framework.common.ValidationException:com.fenmetia.framework.common.ServerException", "java.util.List"),
                988);
        ajc$tjp_15 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "lockTask", "com.fenmetia.tm.server.TaskIFImpl", "com.fenmetia.tm.data.User:com.fenmetia.tm.data.Company:com.fenmetia.tm.data.TaskBase", "user:company:task", "com.fenmetia.framework.common.ValidationException", "void"),
                1093);
        ajc$tjp_16 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "unlockTask", "com.fenmetia.tm.server.TaskIFImpl", "com.fenmetia.tm.data.User:com.fenmetia.tm.data.Company:com.fenmetia.tm.data.TaskBase", "user:company:task", "com.fenmetia.framework.common.ValidationException", "void"),
                1115);
        ajc$tjp_17 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "batchLockTasks", "com.fenmetia.tm.server.TaskIFImpl", "com.fenmetia.tm.data.User:com.fenmetia.tm.data.Company:java.util.List", "user:company:taskBaseList", "", "void"),
                1137);
        ajc$tjp_18 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "batchUnlockTasks", "com.fenmetia.tm.server.TaskIFImpl", "com.fenmetia.tm.data.User:com.fenmetia.tm.data.Company:java.util.List", "user:company:taskBaseList", "com.fenmetia.framework.common.ValidationException:com.fenmetia.framework.common.ServerException", "void"),
                1168);
        // This call to the seven-argument updateTask is recorded at the same position as the
        // ajc$tjp_20 execution of the six-argument overload. The overloads share a name and differ
        // only in their parameter type lists, so those lists must stay exact.
        ajc$tjp_19 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("1", "updateTask", "com.fenmetia.tm.server.TaskIFImpl", "com.fenmetia.tm.data.User:com.fenmetia.tm.data.Company:com.fenmetia.tm.data.Project:com.fenmetia.tm.data.TaskBase:com.fenmetia.framework.servlet.FormSetting:boolean:boolean", "user:company:project:oldTask:fs:byWorker:doAggregate", "com.fenmetia.framework.common.ValidationException:com.fenmetia.framework.common.ServerException", "void"),
                1211);
        // The assignments follow the text order of the field suffixes, so "2" comes after "19" and
        // "20" after "2". Nothing depends on this order. It only keeps each entry easy to find.
        ajc$tjp_2 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("1", "getTaskBase", "com.fenmetia.tm.server.TaskIFImpl", "int:int", "companyKey:taskObjKey", "", "com.fenmetia.tm.data.TaskBase"),
                528);
        ajc$tjp_20 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "updateTask", "com.fenmetia.tm.server.TaskIFImpl", "com.fenmetia.tm.data.User:com.fenmetia.tm.data.Company:com.fenmetia.tm.data.Project:com.fenmetia.tm.data.TaskBase:com.fenmetia.framework.servlet.FormSetting:boolean", "user:company:project:oldTask:fs:byWorker", "com.fenmetia.framework.common.ValidationException:com.fenmetia.framework.common.ServerException", "void"),
                1211);
        // The callee here is UpdateTaskImpl, with three trailing booleans. The names are kept as
        // written, including doAggregat. They are what the signature reports as parameter names,
        // and they are separate from the types used to identify the method.
        ajc$tjp_21 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("1", "updateTask", "com.fenmetia.tm.server.task.UpdateTaskImpl", "com.fenmetia.tm.data.User:com.fenmetia.tm.data.Company:com.fenmetia.tm.data.Project:com.fenmetia.tm.data.TaskBase:com.fenmetia.framework.servlet.FormSetting:boolean:boolean:boolean", "user:company:project:oldTask:fs:byWorker:doAggregat:startWebService", "com.fenmetia.framework.common.ValidationException:com.fenmetia.framework.common.ServerException", "void"),
                1219);
        // Shares its position with the ajc$tjp_21 call, as ajc$tjp_24 does with ajc$tjp_23. Each
        // pair describes one execution together with a call recorded at the same position.
        ajc$tjp_22 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "updateTaskWithoutWebservice", "com.fenmetia.tm.server.TaskIFImpl", "com.fenmetia.tm.data.User:com.fenmetia.tm.data.Company:com.fenmetia.tm.data.Project:com.fenmetia.tm.data.TaskBase:com.fenmetia.framework.servlet.FormSetting:boolean", "user:company:project:oldTask:fs:byWorker", "com.fenmetia.framework.common.ValidationException:com.fenmetia.framework.common.ServerException", "void"),
                1219);
        ajc$tjp_23 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("1", "updateTask", "com.fenmetia.tm.server.task.UpdateTaskImpl", "com.fenmetia.tm.data.User:com.fenmetia.tm.data.Company:com.fenmetia.tm.data.Project:com.fenmetia.tm.data.TaskBase:com.fenmetia.framework.servlet.FormSetting:boolean:boolean:boolean", "user:company:project:oldTask:fs:byWorker:doAggregat:startWebService", "com.fenmetia.framework.common.ValidationException:com.fenmetia.framework.common.ServerException", "void"),
                1227);
        ajc$tjp_24 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "updateTask", "com.fenmetia.tm.server.TaskIFImpl", "com.fenmetia.tm.data.User:com.fenmetia.tm.data.Company:com.fenmetia.tm.data.Project:com.fenmetia.tm.data.TaskBase:com.fenmetia.framework.servlet.FormSetting:boolean:boolean", "user:company:project:oldTask:fs:byWorker:doAggregate", "com.fenmetia.framework.common.ValidationException:com.fenmetia.framework.common.ServerException", "void"),
                1227);
        ajc$tjp_25 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("1", "getTaskBase", "com.fenmetia.tm.server.TaskIFImpl", "int:int", "companyKey:taskObjKey", "", "com.fenmetia.tm.data.TaskBase"),
                1253);
        ajc$tjp_26 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "updateTaskMemo", "com.fenmetia.tm.server.TaskIFImpl", "com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:com.fenmetia.tm.data.TaskBase:java.lang.String", "company:user:oldTask:appendMemo", "", "void"),
                1233);
        ajc$tjp_27 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "updateTaskCount", "com.fenmetia.tm.server.TaskIFImpl", "int:int:boolean:boolean:boolean", "companyKey:projObjKey:setArch:isArch:isNewTask", "com.fenmetia.framework.common.ServerException", "void"),
                1275);
        // Modifier "0" means no access flag, that is, package-private. It differs from the "1"
        // public entries, so a pointcut restricted to public methods would not match this
        // execution.
        ajc$tjp_28 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("0", "setOwnerByUDA", "com.fenmetia.tm.server.TaskIFImpl", "com.fenmetia.tm.data.Company:com.fenmetia.tm.data.Project:int:int", "company:proj:udaRefNO:udaSet", "com.fenmetia.framework.common.ServerException", "void"),
                1302);
        ajc$tjp_29 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "resequenceTasks", "com.fenmetia.tm.server.TaskIFImpl", "int:int:int", "projObjKey:parentObjKey:udaSet", "", "void"),
                1461);
        // The thirteen-argument createTask is called at the same position where the ten-argument
        // createTask executes (ajc$tjp_4). The two overloads differ by the extra Connection and by
        // the trailing booleans.
        ajc$tjp_3 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("1", "createTask", "com.fenmetia.tm.server.TaskIFImpl", "java.sql.Connection:com.fenmetia.tm.data.User:com.fenmetia.tm.data.Company:com.fenmetia.tm.data.Project:int:int:int:int:com.fenmetia.framework.servlet.FormSetting:boolean:boolean:boolean:com.fenmetia.framework.common.ValidationException", "conn:user:company:project:parentObjKey:parentType:udaSet:sdaSet:fs:byWorker:ignoreUdaIsRequired:doAggregate:ve", "com.fenmetia.framework.common.ValidationException:com.fenmetia.framework.common.ServerException", "int"),
                576);
        ajc$tjp_30 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "resequenceAllTasksByProj", "com.fenmetia.tm.server.TaskIFImpl", "int:int", "parentObjKey:udaSet", "", "void"),
                1474);
        ajc$tjp_31 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("1", "getTaskBase", "com.fenmetia.tm.server.TaskIFImpl", "int:int", "companyKey:taskObjKey", "", "com.fenmetia.tm.data.TaskBase"),
                1523);
        ajc$tjp_32 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("1", "getTaskBase", "com.fenmetia.tm.server.TaskIFImpl", "int:int", "companyKey:taskObjKey", "", "com.fenmetia.tm.data.TaskBase"),
                1531);
        ajc$tjp_33 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("1", "getTaskBase", "com.fenmetia.tm.server.TaskIFImpl", "int:int", "companyKey:taskObjKey", "", "com.fenmetia.tm.data.TaskBase"),
                1542);
        ajc$tjp_34 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("1", "resequenceTasks", "com.fenmetia.tm.server.TaskIFImpl", "int:int:int", "projObjKey:parentObjKey:udaSet", "", "void"),
                1587);
        // reCountTaskSeqNo takes a raw java.util.Set. Type strings are given without generic
        // arguments throughout, so element types never appear in these signatures.
        ajc$tjp_35 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("1", "reCountTaskSeqNo", "com.fenmetia.tm.server.TaskIFImpl", "int:java.util.Set", "projObjKey:parentObjKeys", "", "void"),
                1629);
        ajc$tjp_36 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "moveTask", "com.fenmetia.tm.server.TaskIFImpl", "com.fenmetia.tm.data.User:com.fenmetia.tm.data.Company:com.fenmetia.tm.server.ProjectPath:com.fenmetia.framework.servlet.FormSetting", "user:company:pp:fs", "com.fenmetia.framework.common.ValidationException:com.fenmetia.framework.common.ServerException", "void"),
                1489);
        ajc$tjp_37 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "reCountTaskSeqNo", "com.fenmetia.tm.server.TaskIFImpl", "int:java.util.Set", "projObjKey:parentObjKeys", "", "void"),
                1658);
        ajc$tjp_38 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("1", "getTaskBase", "com.fenmetia.tm.server.TaskIFImpl", "int:int", "companyKey:taskObjKey", "", "com.fenmetia.tm.data.TaskBase"),
                1789);
        ajc$tjp_39 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("1", "updateHasTaskFlag", "com.fenmetia.tm.server.TaskIFImpl", "int:int:int:int:boolean", "companyKey:objKey:objType:udaSet:hasTask", "", "void"),
                1927);
        ajc$tjp_4 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "createTask", "com.fenmetia.tm.server.TaskIFImpl", "com.fenmetia.tm.data.User:com.fenmetia.tm.data.Company:com.fenmetia.tm.data.Project:int:int:int:int:com.fenmetia.framework.servlet.FormSetting:boolean:com.fenmetia.framework.common.ValidationException", "user:company:project:parentObjKey:parentType:udaSet:sdaSet:fs:byWorker:ve", "com.fenmetia.framework.common.ValidationException:com.fenmetia.framework.common.ServerException", "int"),
                576);
        ajc$tjp_40 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("1", "updateHasTaskFlag", "com.fenmetia.tm.server.TaskIFImpl", "int:int:int:int:boolean", "companyKey:objKey:objType:udaSet:hasTask", "", "void"),
                1935);
        ajc$tjp_41 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("1", "updateHasTaskFlag", "com.fenmetia.tm.server.TaskIFImpl", "int:int:int:int:boolean", "companyKey:objKey:objType:udaSet:hasTask", "", "void"),
                1944);
        ajc$tjp_42 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("1", "updateHasTaskFlag", "com.fenmetia.tm.server.TaskIFImpl", "int:int:int:int:boolean", "companyKey:objKey:objType:udaSet:hasTask", "", "void"),
                1963);
        ajc$tjp_43 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("1", "resequenceTasks", "com.fenmetia.tm.server.TaskIFImpl", "int:int:int", "projObjKey:parentObjKey:udaSet", "", "void"),
                1967);
        ajc$tjp_44 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "moveOtherUdaSetTasks", "com.fenmetia.tm.server.TaskIFImpl", "com.fenmetia.tm.data.User:com.fenmetia.tm.data.Company:com.fenmetia.tm.server.ProjectPath:int:com.fenmetia.framework.servlet.FormSetting", "user:company:pp:udaSet:fs", "com.fenmetia.framework.common.ValidationException:com.fenmetia.framework.common.ServerException", "void"),
                1672);
        ajc$tjp_45 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "resetTaskCriticalPath", "com.fenmetia.tm.server.TaskIFImpl", "com.fenmetia.tm.data.Company:com.fenmetia.tm.data.Project", "company:proj", "com.fenmetia.framework.common.ServerException", "void"),
                2008);
        ajc$tjp_46 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("1", "getTaskBase", "com.fenmetia.tm.server.TaskIFImpl", "int:int", "companyKey:taskObjKey", "", "com.fenmetia.tm.data.TaskBase"),
                2035);
        ajc$tjp_47 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("1", "updateTaskCount", "com.fenmetia.tm.server.TaskIFImpl", "int:int:boolean:boolean:boolean", "companyKey:projObjKey:setArch:isArch:isNewTask", "com.fenmetia.framework.common.ServerException", "void"),
                2074);
        ajc$tjp_48 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "setTaskArchived", "com.fenmetia.tm.server.TaskIFImpl", "com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:com.fenmetia.tm.data.Project:com.fenmetia.framework.servlet.FormSetting:int", "company:user:project:fs:udaSet", "com.fenmetia.framework.common.ServerException", "void"),
                2023);
        ajc$tjp_49 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("1", "doProcess", "com.fenmetia.tm.server.batchprocess.BatchUpdateTask", "", "", "com.fenmetia.framework.common.ServerException", "void"),
                2139);
        ajc$tjp_5 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("1", "updateTaskCount", "com.fenmetia.tm.server.TaskIFImpl", "int:int:boolean:boolean:boolean", "companyKey:projObjKey:setArch:isArch:isNewTask", "com.fenmetia.framework.common.ServerException", "void"),
                837);
        ajc$tjp_50 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("1", "postProcess", "com.fenmetia.tm.server.batchprocess.BatchUpdateTask", "java.util.List", "newTasks", "", "void"),
                2142);
        ajc$tjp_51 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "batchUpdateTask", "com.fenmetia.tm.server.TaskIFImpl", "com.fenmetia.tm.data.User:com.fenmetia.tm.data.Company:com.fenmetia.tm.data.Project:boolean:int:com.fenmetia.framework.servlet.FormSetting", "user:company:project:byWorker:udaSet:fs", "com.fenmetia.framework.common.ValidationException:com.fenmetia.framework.common.ServerException", "void"),
                2123);
        ajc$tjp_52 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("1", "updateTaskCount", "com.fenmetia.tm.server.TaskIFImpl", "int:int:boolean:boolean:boolean", "companyKey:projObjKey:setArch:isArch:isNewTask", "com.fenmetia.framework.common.ServerException", "void"),
                2662);
        ajc$tjp_53 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "logCreateTask", "com.fenmetia.tm.server.TaskIFImpl", "com.fenmetia.tm.data.User:com.fenmetia.tm.data.Company:com.fenmetia.tm.data.Project:int:int:int:int:int:com.fenmetia.framework.servlet.FormSetting:int:java.lang.String:boolean", "user:company:project:topicObjKey:parentObjKey:parentType:udaSet:sdaSet:fs:taskObjKey:taskNoStr:applyTrigger", "com.fenmetia.framework.common.ServerException", "void"),
                2656);
        ajc$tjp_54 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "defineTasksSequence", "com.fenmetia.tm.server.TaskIFImpl", "com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:com.fenmetia.tm.data.Project:com.fenmetia.framework.servlet.FormSetting:com.fenmetia.tm.server.ProjectPath", "company:user:project:fs:pp", "com.fenmetia.framework.common.ValidationException", "void"),
                2907);
        ajc$tjp_55 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("1", "getTaskBase", "com.fenmetia.tm.server.TaskIFImpl", "int:int", "companyKey:taskObjKey", "", "com.fenmetia.tm.data.TaskBase"),
                3306);
        ajc$tjp_56 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "quickUpdateProcessInstance", "com.fenmetia.tm.server.TaskIFImpl", "com.fenmetia.tm.data.Company:com.fenmetia.tm.server.ProjectPath:com.fenmetia.tm.data.User:java.util.List:int:com.fenmetia.framework.servlet.FormSetting", "company:pp:user:taskList:udaSet:fs", "com.fenmetia.framework.common.ValidationException:com.fenmetia.framework.common.ServerException", "void"),
                3157);
        ajc$tjp_57 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "createScheduleDraft", "com.fenmetia.tm.server.TaskIFImpl", "int:com.fenmetia.tm.data.Project:java.lang.String:int:int:java.lang.String", "companyKey:project:versionType:processInstanceKey:stateInstanceKey:beingVerifiedFlag", "", "int"),
                3542);
        ajc$tjp_58 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "createCurrentScheduleDraft", "com.fenmetia.tm.server.TaskIFImpl", "int:com.fenmetia.tm.data.ProjectBase", "companyKey:projBase", "", "int"),
                3567);
        ajc$tjp_59 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("1", "createSCLog", "com.fenmetia.tm.server.TaskIFImpl", "int:int:int:int:int:java.lang.String:java.lang.String:java.lang.String", "companyKey:projObjKey:draftKey:processInstanceKey:createdBy:scLogType:logShortData:logLongData", "", "int"),
                3596);
        ajc$tjp_6 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("1", "updateHasTaskFlag", "com.fenmetia.tm.server.TaskIFImpl", "int:int:int:int:boolean", "companyKey:objKey:objType:udaSet:hasTask", "", "void"),
                844);
        ajc$tjp_60 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "createBaselineScLog", "com.fenmetia.tm.server.TaskIFImpl", "int:int:int:int:java.lang.String:com.fenmetia.framework.common.CtuResourceBundle:java.lang.String", "companyKey:projObjKey:draftKey:lastAuditedBy:reason:rb:type", "com.fenmetia.framework.common.ServerException", "int"),
                3587);
        ajc$tjp_61 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "createScheduleActivity", "com.fenmetia.tm.server.TaskIFImpl", "int:int:int:int:int:int:int:java.lang.String", "companyKey:projObjKey:taskObjKey:draftKey:planStart:planFinish:duration:isMilestoneFlag", "", "void"),
                3604);
        ajc$tjp_62 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "archiveScheduleDraft", "com.fenmetia.tm.server.TaskIFImpl", "int:int:int", "companyKey:projObjKey:draftKey", "", "void"),
                3611);
        // Modifier "2" marks a private method. Calls to private methods in this class also get
        // their own call descriptors, separate from the execution descriptor in ajc$tjp_65.
        ajc$tjp_63 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("2", "copyScheduleDraftToFormalTask_draft2LatestFundamental", "com.fenmetia.tm.server.TaskIFImpl", "com.fenmetia.tm.data.Company:com.fenmetia.tm.data.ProjectBase:com.fenmetia.tm.data.ScheduleDraft", "company:projBase:scheduleDraft", "com.fenmetia.framework.common.ServerException", "int"),
                3623);
        ajc$tjp_64 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("2", "copyScheduleDraftToFormalTask_backupCurrentLatestFundamentalActivities", "com.fenmetia.tm.server.TaskIFImpl", "com.fenmetia.tm.data.Company:int:int", "company:projObjKey:copyToDraftKey", "com.fenmetia.framework.common.ServerException", "void"),
                3626);
        ajc$tjp_65 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("2", "copyScheduleDraftToFormalTask_draft2LatestFundamental", "com.fenmetia.tm.server.TaskIFImpl", "com.fenmetia.tm.data.Company:com.fenmetia.tm.data.ProjectBase:com.fenmetia.tm.data.ScheduleDraft", "company:projBase:scheduleDraft", "com.fenmetia.framework.common.ServerException", "int"),
                3635);
        ajc$tjp_66 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("2", "copyScheduleDraftToFormalTask_backupCurrentLatestFundamentalActivities", "com.fenmetia.tm.server.TaskIFImpl", "com.fenmetia.tm.data.Company:int:int", "company:projObjKey:copyToDraftKey", "com.fenmetia.framework.common.ServerException", "void"),
                3665);
        ajc$tjp_67 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "createSCLog", "com.fenmetia.tm.server.TaskIFImpl", "int:int:int:int:int:java.lang.String:java.lang.String:java.lang.String", "companyKey:projObjKey:draftKey:processInstanceKey:createdBy:scLogType:logShortData:logLongData", "", "int"),
                3683);
        ajc$tjp_68 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "createSCLogAttachment", "com.fenmetia.tm.server.TaskIFImpl", "com.fenmetia.framework.servlet.FormSetting:com.fenmetia.tm.data.Company:int:int:com.fenmetia.tm.server.file.UploadedFile", "fs:company:projObjKey:parentObjKey:uFile", "com.fenmetia.framework.common.ServerException", "int"),
                3696);
        // The fifth parameter is named returnValue, but the method's own return type is void. The
        // name is only a label in the signature.
        ajc$tjp_69 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "updateTaskFromWebService", "com.fenmetia.tm.server.TaskIFImpl", "int:com.fenmetia.tm.data.Project:com.fenmetia.tm.data.TaskBase:com.fenmetia.tm.data.RuleParameter:java.lang.String", "companyKey:proj:task:param:returnValue", "", "void"),
                3763);
        ajc$tjp_7 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("1", "updateContainsTaskFlag", "com.fenmetia.tm.server.TaskIFImpl", "int:boolean", "objKey:hasActiveTask", "", "void"),
                846);
        ajc$tjp_70 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "batchChangeTaskOwner", "com.fenmetia.tm.server.TaskIFImpl", "com.fenmetia.tm.data.Company:java.util.List", "company:updateList", "com.fenmetia.framework.common.ServerException", "void"),
                4267);
        ajc$tjp_71 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "updateHasTaskFlag", "com.fenmetia.tm.server.TaskIFImpl", "int:int:int:int:boolean", "companyKey:objKey:objType:udaSet:hasTask", "", "void"),
                4611);
        ajc$tjp_72 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "updateContainsTaskFlag", "com.fenmetia.tm.server.TaskIFImpl", "int:boolean", "objKey:hasActiveTask", "", "void"),
                4694);
        ajc$tjp_73 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("1", "getTaskBase", "com.fenmetia.tm.server.TaskIFImpl", "int:int", "companyKey:taskObjKey", "", "com.fenmetia.tm.data.TaskBase"),
                4724);
        ajc$tjp_74 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("1", "getTaskBase", "com.fenmetia.tm.server.TaskIFImpl", "int:int", "companyKey:taskObjKey", "", "com.fenmetia.tm.data.TaskBase"),
                4737);
        ajc$tjp_75 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "batchUpdateTaskSchedule", "com.fenmetia.tm.server.TaskIFImpl", "com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:com.fenmetia.tm.data.Project:int:com.fenmetia.framework.servlet.FormSetting:com.fenmetia.framework.common.CtuResourceBundle", "company:user:project:udaSet:fs:rb", "com.fenmetia.framework.common.ServerException:com.fenmetia.framework.common.ValidationException", "void"),
                4751);
        // The return type given last is FormSetting, not void. Any code reading the signature's
        // return type sees that class.
        ajc$tjp_76 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "importTaskDataFromExcel", "com.fenmetia.tm.server.TaskIFImpl", "com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:com.fenmetia.tm.data.Project:int:int:boolean:java.io.File:com.fenmetia.framework.servlet.FormSetting", "company:user:project:udaSet:parentObjKey:isCreate:excelFile:queryFs", "com.fenmetia.framework.common.ServerException:com.fenmetia.framework.common.ValidationException", "com.fenmetia.framework.servlet.FormSetting"),
                4938);
        // HashMap and List are recorded as raw types, matching the rule that type strings carry no
        // generic arguments.
        ajc$tjp_77 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "resetTaskProcess", "com.fenmetia.tm.server.TaskIFImpl", "java.util.List:java.util.HashMap:com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:com.fenmetia.tm.data.Project", "indices:data:company:user:project", "", "void"),
                5088);
        ajc$tjp_78 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("2", "updateTaskDependency", "com.fenmetia.tm.server.TaskIFImpl", "int:java.util.List", "taskObjKey:predecessors", "com.fenmetia.framework.common.ServerException", "void"),
                5196);
        ajc$tjp_79 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("2", "updateTaskConstraint", "com.fenmetia.tm.server.TaskIFImpl", "com.fenmetia.framework.common.CtuResourceBundle:com.fenmetia.framework.servlet.FormSetting:com.fenmetia.tm.data.TaskBase:java.lang.StringBuilder", "rb:fs:task:log", "com.fenmetia.framework.common.ServerException", "void"),
                5198);
        ajc$tjp_8 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("1", "updateHasTaskFlag", "com.fenmetia.tm.server.TaskIFImpl", "int:int:int:int:boolean", "companyKey:objKey:objType:udaSet:hasTask", "", "void"),
                851);
        ajc$tjp_80 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("2", "updateTaskSchedule", "com.fenmetia.tm.server.TaskIFImpl", "com.fenmetia.framework.common.CtuResourceBundle:com.fenmetia.framework.servlet.FormSetting:int:int:com.fenmetia.tm.data.TaskBase:java.lang.StringBuilder", "rb:fs:companyKey:projObjKey:task:log", "com.fenmetia.framework.common.ServerException", "void"),
                5200);
        ajc$tjp_81 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("2", "updateTaskPercentCompletion", "com.fenmetia.tm.server.TaskIFImpl", "com.fenmetia.framework.common.CtuResourceBundle:com.fenmetia.framework.servlet.FormSetting:int:com.fenmetia.tm.data.TaskBase:java.lang.StringBuilder", "rb:fs:projObjKey:task:log", "com.fenmetia.framework.common.ServerException", "void"),
                5202);
        ajc$tjp_82 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("2", "updateTaskScheduleParameters", "com.fenmetia.tm.server.TaskIFImpl", "com.fenmetia.tm.data.Company:com.fenmetia.framework.common.CtuResourceBundle:com.fenmetia.framework.servlet.FormSetting:com.fenmetia.tm.data.TaskBase:java.lang.StringBuilder", "company:rb:fs:taskBase:log", "com.fenmetia.framework.common.ServerException", "void"),
                5206);
        ajc$tjp_83 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "updateTaskSchedule", "com.fenmetia.tm.server.TaskIFImpl", "com.fenmetia.framework.servlet.FormSetting:com.fenmetia.tm.data.Company:int:int:com.fenmetia.tm.data.TaskBase:java.util.List", "fs:company:userKey:projObjKey:taskBase:predecessors", "com.fenmetia.framework.common.ServerException", "void"),
                5188);
        ajc$tjp_84 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("1", "getTaskBase", "com.fenmetia.tm.server.TaskIFImpl", "int:int", "companyKey:taskObjKey", "", "com.fenmetia.tm.data.TaskBase"),
                5257);
        ajc$tjp_85 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("1", "getTaskBase", "com.fenmetia.tm.server.TaskIFImpl", "int:int", "companyKey:taskObjKey", "", "com.fenmetia.tm.data.TaskBase"),
                5260);
        ajc$tjp_86 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "doUpdateTaskSequences", "com.fenmetia.tm.server.TaskIFImpl", "com.fenmetia.tm.data.Company:com.fenmetia.tm.data.Project:com.fenmetia.framework.servlet.FormSetting:com.fenmetia.tm.server.ProjectPath", "company:project:fs:pp", "com.fenmetia.framework.common.ServerException", "void"),
                5250);
        ajc$tjp_87 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("2", "updateTaskDependency", "com.fenmetia.tm.server.TaskIFImpl", "int:java.util.List", "taskObjKey:predecessors", "com.fenmetia.framework.common.ServerException", "void"),
                5291);
        ajc$tjp_88 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("2", "updateTaskConstraint", "com.fenmetia.tm.server.TaskIFImpl", "com.fenmetia.framework.common.CtuResourceBundle:com.fenmetia.framework.servlet.FormSetting:com.fenmetia.tm.data.TaskBase:java.lang.StringBuilder", "rb:fs:task:log", "com.fenmetia.framework.common.ServerException", "void"),
                5306);
        ajc$tjp_89 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("2", "updateTaskSchedule", "com.fenmetia.tm.server.TaskIFImpl", "com.fenmetia.framework.common.CtuResourceBundle:com.fenmetia.framework.servlet.FormSetting:int:int:com.fenmetia.tm.data.TaskBase:java.lang.StringBuilder", "rb:fs:companyKey:projObjKey:task:log", "com.fenmetia.framework.common.ServerException", "void"),
                5345);
        ajc$tjp_9 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("1", "getTaskBase", "com.fenmetia.tm.server.TaskIFImpl", "int:int", "companyKey:taskObjKey", "", "com.fenmetia.tm.data.TaskBase"),
                877);
        ajc$tjp_90 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("2", "updateTaskScheduleParameters", "com.fenmetia.tm.server.TaskIFImpl", "com.fenmetia.tm.data.Company:com.fenmetia.framework.common.CtuResourceBundle:com.fenmetia.framework.servlet.FormSetting:com.fenmetia.tm.data.TaskBase:java.lang.StringBuilder", "company:rb:fs:taskBase:log", "com.fenmetia.framework.common.ServerException", "void"),
                5432);
        ajc$tjp_91 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("2", "updateTaskPercentCompletion", "com.fenmetia.tm.server.TaskIFImpl", "com.fenmetia.framework.common.CtuResourceBundle:com.fenmetia.framework.servlet.FormSetting:int:com.fenmetia.tm.data.TaskBase:java.lang.StringBuilder", "rb:fs:projObjKey:task:log", "com.fenmetia.framework.common.ServerException", "void"),
                5485);
        ajc$tjp_92 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "importDiAttachmentNameFromExcel", "com.fenmetia.tm.server.TaskIFImpl", "com.fenmetia.tm.data.Company:com.fenmetia.tm.data.User:int:java.io.File:java.lang.String:java.lang.String:java.lang.String:int", "company:user:projObjKey:file:diFileName:diName:startNumber:udaSet", "com.fenmetia.framework.common.ValidationException", "void"),
                5520);
        ajc$tjp_93 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("1", "getTaskBase", "com.fenmetia.tm.server.TaskIFImpl", "int:int", "companyKey:taskObjKey", "", "com.fenmetia.tm.data.TaskBase"),
                5612);
        ajc$tjp_94 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "updateTaskWithoutSideEffect", "com.fenmetia.tm.server.TaskIFImpl", "com.fenmetia.tm.data.TaskBase", "task", "", "void"),
                6113);
        // Primitive types are written as the Java keywords, so the last parameter reads "float"
        // and its name is sp.
        ajc$tjp_95 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "updateScheduleActivity", "com.fenmetia.tm.server.TaskIFImpl", "int:int:int:int:java.lang.String:int:int:int:float", "companyKey:projObjKey:taskObjKey:draftKey:isMilestoneFlag:startDate:finishDate:duration:sp", "", "void"),
                6204);
        ajc$tjp_96 = factory.makeSJP(
                "method-call",
                factory.makeMethodSig("1", "getTaskBase", "com.fenmetia.tm.server.TaskIFImpl", "int:int", "companyKey:taskObjKey", "", "com.fenmetia.tm.data.TaskBase"),
                6214);
        ajc$tjp_97 = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "updateTaskBaseMilestoneData", "com.fenmetia.tm.server.TaskIFImpl", "int:int:int", "companyKey:projObjKey:taskObjKey", "", "void"),
                6222);
    }

    // Throws any throwable without declaring it as checked.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // T is erased, so this cast is not checked at run time, and a checked exception passes out
        // unchanged without being wrapped. The declared RuntimeException return is never produced.
        // It only lets a caller write "throw rethrow$(t);" so that the compiler treats the
        // statement as ending the path.
        throw (T) thrown;
    }
}
