package com.fenmetia.tm.server;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Service;

@Service
public class MaterialIFImpl implements MaterialIF {
    /**
     * Each ajc$tjp field holds one JoinPoint.StaticPart describing a single method execution or
     * call site. All stay null until ajc$preClinit assigns them, so it has to run before any
     * advice reads them.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static JoinPoint.StaticPart ajc$tjp_6;
    private static JoinPoint.StaticPart ajc$tjp_7;
    private static JoinPoint.StaticPart ajc$tjp_8;
    private static JoinPoint.StaticPart ajc$tjp_9;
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
    private static JoinPoint.StaticPart ajc$tjp_70;
    private static JoinPoint.StaticPart ajc$tjp_71;
    private static JoinPoint.StaticPart ajc$tjp_72;
    private static JoinPoint.StaticPart ajc$tjp_73;
    private static JoinPoint.StaticPart ajc$tjp_74;
    private static JoinPoint.StaticPart ajc$tjp_75;

    // Builds the AspectJ join point descriptors for the woven method executions and calls.
    private static void ajc$preClinit() {
        // The file name and class given here become the source location reported by every
        // StaticPart this factory builds. The trailing int of each makeSJP call is the line that
        // location reports.
        Factory factory = new Factory("MaterialIFImpl.java", MaterialIFImpl.class);
        // Each signature string is colon-separated: parameter types, then parameter names, then
        // declared exceptions ("" for none), then the return type. The leading modifier string
        // follows java.lang.reflect.Modifier, "1" for public and "2" for private. Here tjp_0
        // describes executing public void archiveCategories(int companyKey, List categoryKeys).
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "archiveCategories", "com.fenmetia.tm.server.MaterialIFImpl", "int:java.util.List", "companyKey:categoryKeys", "", "void"), 87);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateCategorySeqNos", "com.fenmetia.tm.server.MaterialIFImpl", "int:java.util.List:java.util.List", "companyKey:categoryKeys:seqNos", "", "void"), 96);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createCategory", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialCategory", "base", "", "void"), 108);
        // Assignment order has no effect, because no statement reads another field. Entries can be
        // reordered or added without touching the rest.
        ajc$tjp_29 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateCategories", "com.fenmetia.tm.server.MaterialIFImpl", "int:java.util.List", "companyKey:basesToUpdate", "com.fenmetia.framework.common.ServerException", "void"), 249);
        // A "method-call" part describes a call site rather than a method body. tjp_3 is a call to
        // MaterialCategoryBatchCreator.create, which declares java.lang.Exception.
        ajc$tjp_3 = factory.makeSJP("method-call", factory.makeMethodSig("1", "create", "com.fenmetia.tm.server.batchprocess.MaterialCategoryBatchCreator", "", "", "java.lang.Exception", "void"), 120);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createCategories", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialTreeRoot:java.util.Map:java.util.Map", "tree:parsedResult:newMaterialCategoryParentIds", "java.lang.Exception", "void"), 120);
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createMaterials", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:java.util.List", "user:parsedList", "", "void"), 126);
        // publishMaterialInstance is overloaded as well. This is the public (User,
        // MaterialInstance, int) form, and tjp_47 is a private form that also takes a
        // CtuResourceBundle before lastInstanceKey.
        ajc$tjp_44 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "publishMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:com.fenmetia.tm.data.MaterialInstance:int", "user:instance:lastInstanceKey", "", "void"), 574);
        // createMaterial is overloaded. This private four-argument form (companyKey, user, rb,
        // instanceToCreate) returns int, as does the public two-argument form in tjp_32.
        ajc$tjp_35 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "createMaterial", "com.fenmetia.tm.server.MaterialIFImpl", "int:com.fenmetia.tm.data.User:com.fenmetia.framework.common.CtuResourceBundle:com.fenmetia.tm.data.MaterialInstance", "companyKey:user:rb:instanceToCreate", "", "int"), 479);
        ajc$tjp_41 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "updateBomItemRelationship", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:int", "instanceToUpdate:newInstanceKey", "", "void"), 559);
        ajc$tjp_62 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "createMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:com.fenmetia.tm.data.User:java.lang.StringBuilder:boolean", "instance:user:log:currentIsPublished", "", "int"), 763);
        ajc$tjp_64 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "updateMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:java.lang.StringBuilder:com.fenmetia.tm.data.MaterialInstance", "user:log:instance", "", "void"), 812);
        // updateMaterialInstance exists as this public form taking a boolean updateStatusFlag and
        // as a private form (User, StringBuilder, MaterialInstance) in tjp_64. Call sites tjp_14,
        // tjp_18, tjp_24 and tjp_38 refer to the private form.
        ajc$tjp_40 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:com.fenmetia.tm.data.MaterialInstance:boolean", "user:instanceToUpdate:updateStatusFlag", "", "void"), 519);
        ajc$tjp_17 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateMaterialInstances", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:java.util.List:boolean", "user:parsedList:updateStatusFlag", "", "void"), 163);
        ajc$tjp_72 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteMaterial", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:com.fenmetia.tm.data.MaterialInstance:int", "user:instance:lastInstanceKey", "", "void"), 1308);
        ajc$tjp_73 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "deleteBOMSubItemsOfMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance", "instance", "", "void"), 1345);
        ajc$tjp_76 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "disableMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:com.fenmetia.tm.data.MaterialInstance:java.lang.String", "user:instance:desc", "", "void"), 1355);
        ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createMaterialInstances", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:java.util.List", "user:parsedList", "", "void"), 147);
        ajc$tjp_27 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "publishMaterialInstances", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:java.util.List", "user:parsedList", "", "void"), 206);
        ajc$tjp_33 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:com.fenmetia.tm.data.User:java.lang.StringBuilder:boolean", "instance:user:log:currentIsPublished", "", "int"), 489);
        ajc$tjp_32 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createMaterial", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:com.fenmetia.tm.data.MaterialInstance", "user:instanceToCreate", "", "int"), 455);
        // addBomItems and updateBomItems both declare com.fenmetia.framework.common.ServerException.
        // The parameter name recorded for each is parseList.
        ajc$tjp_67 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "addBomItems", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:java.util.List", "user:parseList", "com.fenmetia.framework.common.ServerException", "void"), 1226);
        ajc$tjp_69 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateBomItems", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:java.util.List", "user:parseList", "com.fenmetia.framework.common.ServerException", "void"), 1255);
        ajc$tjp_47 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "publishMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:com.fenmetia.tm.data.User:com.fenmetia.framework.common.CtuResourceBundle:int", "instance:user:rb:lastInstanceKey", "", "void"), 592);
        ajc$tjp_26 = factory.makeSJP("method-call", factory.makeMethodSig("2", "publishMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:com.fenmetia.tm.data.User:com.fenmetia.framework.common.CtuResourceBundle:int", "instance:user:rb:lastInstanceKey", "", "void"), 230);
        ajc$tjp_28 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateCategory", "com.fenmetia.tm.server.MaterialIFImpl", "int:com.fenmetia.tm.data.MaterialCategory", "companyKey:base", "", "void"), 239);
        ajc$tjp_12 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:com.fenmetia.tm.data.User:java.lang.StringBuilder:boolean", "instance:user:log:currentIsPublished", "", "int"), 172);
        ajc$tjp_45 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createLog", "com.fenmetia.tm.server.MaterialIFImpl", "int:int:java.lang.String", "userKey:materialKey:reason", "", "void"), 600);
        ajc$tjp_31 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createLog", "com.fenmetia.tm.server.MaterialIFImpl", "int:int:java.lang.String", "userKey:materialKey:reason", "", "void"), 471);
        ajc$tjp_38 = factory.makeSJP("method-call", factory.makeMethodSig("2", "updateMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:java.lang.StringBuilder:com.fenmetia.tm.data.MaterialInstance", "user:log:instance", "", "void"), 533);
        ajc$tjp_14 = factory.makeSJP("method-call", factory.makeMethodSig("2", "updateMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:java.lang.StringBuilder:com.fenmetia.tm.data.MaterialInstance", "user:log:instance", "", "void"), 175);
        ajc$tjp_49 = factory.makeSJP("method-call", factory.makeMethodSig("2", "updateBomItemRelationship", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:int", "instanceToUpdate:newInstanceKey", "", "void"), 629);
        ajc$tjp_16 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createLog", "com.fenmetia.tm.server.MaterialIFImpl", "int:int:java.lang.String", "userKey:materialKey:reason", "", "void"), 198);
        ajc$tjp_23 = factory.makeSJP("method-call", factory.makeMethodSig("2", "publishMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:com.fenmetia.tm.data.User:com.fenmetia.framework.common.CtuResourceBundle:int", "instance:user:rb:lastInstanceKey", "", "void"), 221);
        // tjp_65 is the only execution descriptor for createLog. Calls to it each get a separate
        // "method-call" descriptor (tjp_10, tjp_16, tjp_19, tjp_25 and others), told apart by the
        // line they report, so one execution can be reached through many call-site parts.
        ajc$tjp_65 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "createLog", "com.fenmetia.tm.server.MaterialIFImpl", "int:int:java.lang.String", "userKey:materialKey:reason", "", "void"), 1189);
        ajc$tjp_10 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createLog", "com.fenmetia.tm.server.MaterialIFImpl", "int:int:java.lang.String", "userKey:materialKey:reason", "", "void"), 155);
        // This call descriptor names com.fenmetia.tm.data.Bom as the declaring type rather than this
        // class. Its method takes no parameters and returns void; tjp_61, tjp_63, tjp_66 and
        // tjp_68 describe the same method at different call sites.
        ajc$tjp_66 = factory.makeSJP("method-call", factory.makeMethodSig("11", "persist", "com.fenmetia.tm.data.Bom", "", "", "", "void"), 1247);
        ajc$tjp_52 = factory.makeSJP("method-call", factory.makeMethodSig("2", "updateBomItemRelationship", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:int", "instanceToUpdate:newInstanceKey", "", "void"), 651);
        ajc$tjp_18 = factory.makeSJP("method-call", factory.makeMethodSig("2", "updateMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:java.lang.StringBuilder:com.fenmetia.tm.data.MaterialInstance", "user:log:instance", "", "void"), 213);
        // updateParentToInvalid has two overloads: this one ends with boolean isDisable, while the
        // one in tjp_60 has no such parameter. Only the parameter-type and parameter-name strings
        // keep their descriptors apart.
        ajc$tjp_55 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "updateParentToInvalid", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:com.fenmetia.tm.data.MaterialInstance:int:com.fenmetia.framework.common.CtuResourceBundle:java.lang.StringBuilder:boolean", "user:instance:lastInstanceKey:rb:log:isDisable", "", "void"), 608);
        ajc$tjp_19 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createLog", "com.fenmetia.tm.server.MaterialIFImpl", "int:int:java.lang.String", "userKey:materialKey:reason", "", "void"), 214);
        ajc$tjp_42 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createLog", "com.fenmetia.tm.server.MaterialIFImpl", "int:int:java.lang.String", "userKey:materialKey:reason", "", "void"), 583);
        ajc$tjp_37 = factory.makeSJP("method-call", factory.makeMethodSig("2", "updateBomItemRelationship", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:int", "instanceToUpdate:newInstanceKey", "", "void"), 531);
        ajc$tjp_74 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createLog", "com.fenmetia.tm.server.MaterialIFImpl", "int:int:java.lang.String", "userKey:materialKey:reason", "", "void"), 1364);
        ajc$tjp_5 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createMaterial", "com.fenmetia.tm.server.MaterialIFImpl", "int:com.fenmetia.tm.data.User:com.fenmetia.framework.common.CtuResourceBundle:com.fenmetia.tm.data.MaterialInstance", "companyKey:user:rb:instanceToCreate", "", "int"), 130);
        ajc$tjp_13 = factory.makeSJP("method-call", factory.makeMethodSig("2", "updateBomItemRelationship", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:int", "instanceToUpdate:newInstanceKey", "", "void"), 173);
        ajc$tjp_46 = factory.makeSJP("method-call", factory.makeMethodSig("2", "updateParentToInvalid", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:com.fenmetia.tm.data.MaterialInstance:int:com.fenmetia.framework.common.CtuResourceBundle:java.lang.StringBuilder:boolean", "user:instance:lastInstanceKey:rb:log:isDisable", "", "void"), 602);
        ajc$tjp_50 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createLog", "com.fenmetia.tm.server.MaterialIFImpl", "int:int:java.lang.String", "userKey:materialKey:reason", "", "void"), 636);
        ajc$tjp_63 = factory.makeSJP("method-call", factory.makeMethodSig("11", "persist", "com.fenmetia.tm.data.Bom", "", "", "", "void"), 833);
        ajc$tjp_34 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createLog", "com.fenmetia.tm.server.MaterialIFImpl", "int:int:java.lang.String", "userKey:materialKey:reason", "", "void"), 491);
        ajc$tjp_25 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createLog", "com.fenmetia.tm.server.MaterialIFImpl", "int:int:java.lang.String", "userKey:materialKey:reason", "", "void"), 228);
        ajc$tjp_58 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createLog", "com.fenmetia.tm.server.MaterialIFImpl", "int:int:java.lang.String", "userKey:materialKey:reason", "", "void"), 704);
        ajc$tjp_20 = factory.makeSJP("method-call", factory.makeMethodSig("2", "publishMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:com.fenmetia.tm.data.User:com.fenmetia.framework.common.CtuResourceBundle:int", "instance:user:rb:lastInstanceKey", "", "void"), 215);
        ajc$tjp_30 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:com.fenmetia.tm.data.User:java.lang.StringBuilder:boolean", "instance:user:log:currentIsPublished", "", "int"), 469);
        ajc$tjp_71 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createLog", "com.fenmetia.tm.server.MaterialIFImpl", "int:int:java.lang.String", "userKey:materialKey:reason", "", "void"), 1333);
        ajc$tjp_6 = factory.makeSJP("method-call", factory.makeMethodSig("2", "publishMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:com.fenmetia.tm.data.User:com.fenmetia.framework.common.CtuResourceBundle:int", "instance:user:rb:lastInstanceKey", "", "void"), 139);
        ajc$tjp_59 = factory.makeSJP("method-call", factory.makeMethodSig("2", "updateParentToInvalid", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:com.fenmetia.tm.data.MaterialInstance:int:com.fenmetia.framework.common.CtuResourceBundle:java.lang.StringBuilder", "user:instance:lastInstanceKey:rb:log", "", "void"), 707);
        ajc$tjp_60 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "updateParentToInvalid", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:com.fenmetia.tm.data.MaterialInstance:int:com.fenmetia.framework.common.CtuResourceBundle:java.lang.StringBuilder", "user:instance:lastInstanceKey:rb:log", "", "void"), 677);
        ajc$tjp_61 = factory.makeSJP("method-call", factory.makeMethodSig("11", "persist", "com.fenmetia.tm.data.Bom", "", "", "", "void"), 793);
        ajc$tjp_43 = factory.makeSJP("method-call", factory.makeMethodSig("2", "updateParentToInvalid", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:com.fenmetia.tm.data.MaterialInstance:int:com.fenmetia.framework.common.CtuResourceBundle:java.lang.StringBuilder:boolean", "user:instance:lastInstanceKey:rb:log:isDisable", "", "void"), 585);
        ajc$tjp_22 = factory.makeSJP("method-call", factory.makeMethodSig("2", "updateBomItemRelationship", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:int", "instanceToUpdate:newInstanceKey", "", "void"), 220);
        ajc$tjp_48 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:com.fenmetia.tm.data.User:java.lang.StringBuilder:boolean", "instance:user:log:currentIsPublished", "", "int"), 620);
        ajc$tjp_68 = factory.makeSJP("method-call", factory.makeMethodSig("11", "persist", "com.fenmetia.tm.data.Bom", "", "", "", "void"), 1278);
        ajc$tjp_9 = factory.makeSJP("method-call", factory.makeMethodSig("2", "updateBomItemRelationship", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:int", "instanceToUpdate:newInstanceKey", "", "void"), 154);
        ajc$tjp_24 = factory.makeSJP("method-call", factory.makeMethodSig("2", "updateMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:java.lang.StringBuilder:com.fenmetia.tm.data.MaterialInstance", "user:log:instance", "", "void"), 227);
        ajc$tjp_56 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:com.fenmetia.tm.data.User:java.lang.StringBuilder:boolean", "instance:user:log:currentIsPublished", "", "int"), 688);
        ajc$tjp_8 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:com.fenmetia.tm.data.User:java.lang.StringBuilder:boolean", "instance:user:log:currentIsPublished", "", "int"), 153);
        ajc$tjp_21 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:com.fenmetia.tm.data.User:java.lang.StringBuilder:boolean", "instance:user:log:currentIsPublished", "", "int"), 219);
        ajc$tjp_75 = factory.makeSJP("method-call", factory.makeMethodSig("2", "updateParentToInvalid", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:com.fenmetia.tm.data.MaterialInstance:int:com.fenmetia.framework.common.CtuResourceBundle:java.lang.StringBuilder:boolean", "user:instance:lastInstanceKey:rb:log:isDisable", "", "void"), 1366);
        ajc$tjp_39 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createLog", "com.fenmetia.tm.server.MaterialIFImpl", "int:int:java.lang.String", "userKey:materialKey:reason", "", "void"), 554);
        ajc$tjp_54 = factory.makeSJP("method-call", factory.makeMethodSig("2", "updateParentToInvalid", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:com.fenmetia.tm.data.MaterialInstance:int:com.fenmetia.framework.common.CtuResourceBundle:java.lang.StringBuilder", "user:instance:lastInstanceKey:rb:log", "", "void"), 670);
        ajc$tjp_36 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:com.fenmetia.tm.data.User:java.lang.StringBuilder:boolean", "instance:user:log:currentIsPublished", "", "int"), 530);
        ajc$tjp_57 = factory.makeSJP("method-call", factory.makeMethodSig("2", "updateBomItemRelationship", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:int", "instanceToUpdate:newInstanceKey", "", "void"), 697);
        ajc$tjp_51 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance:com.fenmetia.tm.data.User:java.lang.StringBuilder:boolean", "instance:user:log:currentIsPublished", "", "int"), 641);
        ajc$tjp_15 = factory.makeSJP("method-call", factory.makeMethodSig("2", "updateParentToInvalid", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.User:com.fenmetia.tm.data.MaterialInstance:int:com.fenmetia.framework.common.CtuResourceBundle:java.lang.StringBuilder:boolean", "user:instance:lastInstanceKey:rb:log:isDisable", "", "void"), 188);
        ajc$tjp_70 = factory.makeSJP("method-call", factory.makeMethodSig("2", "deleteBOMSubItemsOfMaterialInstance", "com.fenmetia.tm.server.MaterialIFImpl", "com.fenmetia.tm.data.MaterialInstance", "instance", "", "void"), 1327);
        ajc$tjp_53 = factory.makeSJP("method-call", factory.makeMethodSig("2", "createLog", "com.fenmetia.tm.server.MaterialIFImpl", "int:int:java.lang.String", "userKey:materialKey:reason", "", "void"), 659);
    }

    // Rethrows any throwable without declaring it as checked.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // Type erasure makes this cast unchecked, so the throwable leaves unchanged whether
        // checked or not, and a caller lets T infer as RuntimeException so no throws clause is
        // needed. It never returns; the RuntimeException return type only lets a caller write
        // throw rethrow$(e) to end a branch. A null argument makes the throw raise
        // NullPointerException instead.
        throw (T) thrown;
    }
}
