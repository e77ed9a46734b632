/*
 * Builds and maintains a company's Mars setup. It creates the process substitution issue type with
 * its attribute definitions, priorities, group membership and attribute order, creates default
 * priorities and meeting classifications, and moves company-wide user limits into per-module
 * limits and per-user module flags. Each operation's body is a static method that receives the
 * instance as ajc$this, and a matching wrapper passes a closure over that body to
 * AnnotationTransactionAspect's around advice, so the body runs under transaction advice. Nested
 * calls to genMarsKey, the module lookup and the reorder step go through TransRetryAspect, using
 * join points built from the static ajc$tjp parts.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.IssueTypeGroup;
import com.fenmetia.tm.data.MarsBiaDef;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MarsBiaDefDaoIF;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.data.dao.MarsUdaDefDaoIF;
import com.fenmetia.tm.data.dao.UserDaoIF;
import com.fenmetia.tm.db.GenKey;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Caches MarsModule objects under an Integer key. removeCachedMarsModule is called with a company
 * key, and methods here call it whenever they change definitions that the cached module would
 * hold.
 */
@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule>
        implements MarsIF, ConfigurableObject {

    static final Logger LOGGER;

    /**
     * Supplies company lookups, multi-module limit updates and company cache eviction to the
     * operations below.
     */
    @Autowired
    private CompanyIF companyIF;
    /**
     * Issue type, priority, group and classification DAO, used by the creation and default-data
     * methods.
     */
    @Autowired
    private MarsDaoIF MarsDao;
    /**
     * Holds BIA definitions: default creation, detail-view flags and sequence numbers.
     */
    @Autowired
    private MarsBiaDefDaoIF MarsBiaDefDao;
    /**
     * Holds UDA definitions: creation and sequence numbers.
     */
    @Autowired
    private MarsUdaDefDaoIF MarsUdaDefDao;
    /**
     * Issues a new key from the "mars_key" sequence for each priority and classification row.
     */
    @Autowired
    private GenKey genKey;
    /**
     * Loads a company's users and writes their module setting strings during the limit migration.
     */
    @Autowired
    private UserDaoIF userDaoIF;

    /**
     * Static join point descriptors, one for each intercepted call. They are passed to
     * Factory.makeJP for the retry-aspect calls and to the transaction advice as the join point
     * for each wrapped body. The static block below builds them once.
     */
    private static JoinPoint.StaticPart ajc$tjp_25;
    private static JoinPoint.StaticPart ajc$tjp_26;
    private static JoinPoint.StaticPart ajc$tjp_27;
    private static JoinPoint.StaticPart ajc$tjp_28;
    private static JoinPoint.StaticPart ajc$tjp_29;
    private static JoinPoint.StaticPart ajc$tjp_35;
    private static JoinPoint.StaticPart ajc$tjp_36;
    private static JoinPoint.StaticPart ajc$tjp_37;

    static {
        Factory factory = new Factory("MarsIFImpl.java", MarsIFImpl.class);
        ajc$tjp_25 = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "getMarsModule", "com.fenmetia.tm.server.MarsIFImpl",
                "com.fenmetia.tm.data.Company", "company",
                "com.fenmetia.framework.common.ServerException",
                "com.fenmetia.tm.data.MarsModule"), 799);
        ajc$tjp_26 = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "reorderProcessSubstitutionIssueTypeAttributes",
                "com.fenmetia.tm.server.MarsIFImpl", "int:int", "companyKey:issueTypeKey",
                "com.fenmetia.framework.common.ServerException", "void"), 783);
        ajc$tjp_27 = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "genMarsKey", "com.fenmetia.tm.server.MarsIFImpl", "",
                "", "", "int"), 857);
        ajc$tjp_28 = factory.makeSJP("method-call",
                factory.makeMethodSig("4", "reorderProcessSubstitutionIssueTypeAttributes",
                "com.fenmetia.tm.server.MarsIFImpl", "int:int", "companyKey:issueTypeKey",
                "com.fenmetia.framework.common.ServerException", "void"), 913);
        ajc$tjp_29 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "tryCreateProcessSubstitutionIssueType",
                "com.fenmetia.tm.server.MarsIFImpl",
                "int:com.fenmetia.framework.common.CtuResourceBundle", "companyKey:rb", "",
                "void"), 848);
        ajc$tjp_35 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "tryMigrateLegacyUserLimitSettingsToModules",
                "com.fenmetia.tm.server.MarsIFImpl", "com.fenmetia.tm.data.Company", "company", "",
                "void"), 1014);
        ajc$tjp_36 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "createMarsDefaultIssuePriority",
                "com.fenmetia.tm.server.MarsIFImpl",
                "int:com.fenmetia.framework.common.CtuResourceBundle", "companyKey:rb", "",
                "void"), 1163);
        ajc$tjp_37 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "createMarsDefaultClassifications",
                "com.fenmetia.tm.server.MarsIFImpl",
                "int:com.fenmetia.framework.common.CtuResourceBundle", "companyKey:rb", "",
                "void"), 1183);
    }

    /**
     * Body of reorderProcessSubstitutionIssueTypeAttributes. It loads the company's MarsModule
     * through the retry aspect, sorts that issue type's combined attribute order and writes a
     * fresh 1-based sequence back to the BIA or UDA table of each entry.
     */
    static final void reorderProcessSubstitutionIssueTypeAttributes_aroundBody62(MarsIFImpl ajc$this,
            int companyKey, int issueTypeKey, JoinPoint jp) {
        try {
            //exact mars attribute order, keyed by attribute ref no
            var newOrder = Map.ofEntries(
                    Map.entry(6002, 1),
                    Map.entry(6018, 2),
                    Map.entry(6000, 3),
                    Map.entry(0, 4),
                    Map.entry(6005, 5),
                    Map.entry(6016, 6),
                    Map.entry(6031, 7),
                    Map.entry(6014, 8));
            // The company object, not the key, is the argument captured in the join point and
            // closure used to fetch the module.
            Company company = ajc$this.companyIF.findCompany(companyKey);
            JoinPoint findModuleJp = Factory.makeJP(ajc$tjp_25, ajc$this, ajc$this, company);
            MarsModule marsModule = (MarsModule) TransRetryAspect.aspectOf()
                    .annoteAboveMethod(
                            new MarsIFImpl$AjcClosure61(
                            new Object[] { ajc$this, ajc$this, company, findModuleJp }).linkClosureAndJoinPoint(4112));
            // The list is sorted in place, so it must be mutable. It mixes BIA and UDA entries,
            // and getCategory tells them apart.
            var list = marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey).getAllAttributeOrder();
            // Entries whose refNo is in newOrder come first, ranked by the mapped value, and the
            // rest follow by their current seqNo. For example, 6000 (rank 3) sorts before 6014
            // (rank 8), and any mapped entry sorts before an unmapped one whatever its seqNo.
            list.sort((e1, e2) -> {
                if (newOrder.containsKey(e1.getRefNo()) && newOrder.containsKey(e2.getRefNo())) {
                    return Integer.compare(newOrder.get(e1.getRefNo()), newOrder.get(e2.getRefNo()));
                } else if (newOrder.containsKey(e1.getRefNo())) {
                    return -1;
                } else if (newOrder.containsKey(e2.getRefNo())) {
                    return 1;
                } else {
                    return Integer.compare(e1.getSeqNo(), e2.getSeqNo());
                }
            });
            // seqNo goes up for every entry of either category, so entry i is assigned i + 1 in
            // the sorted order.
            int seqNo = 1;
            for (int i = 0; i < list.size(); ++i) {
                //order by bia,uda
                var entry = list.get(i);
                if (entry.getCategory() == 1) {
                    ajc$this.MarsBiaDefDao.setBiaDefSeqNo(companyKey, issueTypeKey, 1, entry.getRefNo(), seqNo);
                } else {
                    // UDA sequence numbers are written with ORDERED_MARS_ISSUE_BIAS.length
                    // subtracted from the running seqNo. BIA numbers are written unshifted.
                    ajc$this.MarsUdaDefDao.setMarsUdaDefSeqNo(companyKey, issueTypeKey, 1, entry.getRefNo(),
                            seqNo - AppConstants.ORDERED_MARS_ISSUE_BIAS.length);
                }
                seqNo++;
            }
        } catch (Throwable t) {
            // Any Throwable, checked ones included, is passed to rethrow$ and its result is
            // thrown, which keeps the method free of throws clauses.
            throw rethrow$(t);
        }
    }

    /**
     * Runs the reorder body inside AnnotationTransactionAspect's around advice, boxing both int
     * arguments into the closure's Object array.
     */
    static final void reorderProcessSubstitutionIssueTypeAttributes_aroundBody64(MarsIFImpl ajc$this,
            int companyKey, int issueTypeKey, JoinPoint jp) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
                new MarsIFImpl$AjcClosure63(
                new Object[] { ajc$this, Conversions.intObject(companyKey), Conversions.intObject(issueTypeKey), jp }),
                ajc$tjp_26);
    }

    /**
     * Retry-aspect target that just calls genMarsKey on the given instance. Closure67 in the
     * creation body reaches it.
     */
    static final int genMarsKey_aroundBody66(MarsIFImpl ajc$this, MarsIFImpl target, JoinPoint jp) {
        return target.genMarsKey();
    }

    /**
     * Retry-aspect target for the reorder step. It calls the public method, so the reorder also
     * passes through its own transaction wrapper.
     */
    static final void reorderProcessSubstitutionIssueTypeAttributes_aroundBody68(MarsIFImpl ajc$this,
            MarsIFImpl target, int companyKey, int issueTypeKey, JoinPoint jp) {
        try {
            target.reorderProcessSubstitutionIssueTypeAttributes(companyKey, issueTypeKey);
        } catch (Throwable t) {
            throw rethrow$(t);
        }
    }

    /**
     * Body of tryCreateProcessSubstitutionIssueType. It returns early if the company already has
     * such a type, so repeated calls create nothing more. Otherwise it creates the type, its BIA
     * defaults and visibility, a description UDA, two priorities, first-group membership and the
     * attribute order, in that order.
     */
    static final void tryCreateProcessSubstitutionIssueType_aroundBody70(MarsIFImpl ajc$this,
            int companyKey, CtuResourceBundle rb, JoinPoint jp) {
        try {
            Optional<IssueType> opt = ajc$this.MarsDao.findProcessSubstitutionIssueType(companyKey);
            if (opt.isPresent()) {
                LOGGER.info("company {} already has a process substitution issue type", companyKey);
                return;
            }
            JoinPoint genKeyJp = Factory.makeJP(ajc$tjp_27, ajc$this, ajc$this);
            // The new issue type key comes from genMarsKey run through the retry aspect, and every
            // row created below reuses it.
            int issueTypeKey = Conversions.intValue(TransRetryAspect.aspectOf().annoteAboveMethod(
                    new MarsIFImpl$AjcClosure67(new Object[] { ajc$this, ajc$this, genKeyJp })
                            .linkClosureAndJoinPoint(4112)));
            IssueType issueType =
                    ajc$this.createCompanyProcessSubstitutionIssueType(companyKey, issueTypeKey, rb);
            ajc$this.MarsDao.createIssueType(issueType);
            // BIA defaults must exist before the loop below, which loads them and sets their
            // detail-view flag.
            ajc$this.MarsBiaDefDao.createDefaultBiaDefs(companyKey, issueTypeKey);
            // bias shown in the detail view, all others are hidden
            var retainSet = Set.of(
                    Integer.valueOf(6000),
                    Integer.valueOf(6002),
                    Integer.valueOf(6005),
                    Integer.valueOf(6014),
                    Integer.valueOf(6016),
                    Integer.valueOf(6018),
                    Integer.valueOf(6031));
            //change detail view visibility state
            List<MarsBiaDef> defList = ajc$this.MarsBiaDefDao.loadDefaultMarsBiaDefs(companyKey, issueTypeKey, 1);
            // A BIA whose refNo is in retainSet gets "Y" and every other default BIA gets "N", so
            // the flag of every loaded definition is written.
            for (MarsBiaDef biaDef : defList) {
                if (retainSet.contains(Integer.valueOf(biaDef.getRefNo()))) {
                    ajc$this.MarsBiaDefDao.setBiaDefDetailView(companyKey, issueTypeKey, 1, biaDef.getRefNo(), "Y");
                } else {
                    ajc$this.MarsBiaDefDao.setBiaDefDetailView(companyKey, issueTypeKey, 1, biaDef.getRefNo(), "N");
                }
            }
            var descUda = ajc$this.createProcessSubstitutionDescriptionUda(companyKey, issueTypeKey, rb);
            ajc$this.MarsUdaDefDao.createMarsUdaDef(descUda);
            // Adds two priorities scoped to this issue type, labelled by the bundle keys
            // wm.label.issue_priority_5 and wm.label.issue_priority_6, each with its own
            // "mars_key" key and last argument "N".
            for (int i = 5; i <= 6; ++i) {
                var key = ajc$this.genKey.genKey("mars_key");
                ajc$this.MarsDao.createIssuePriorityForIssueType(companyKey, key, issueTypeKey,
                        rb.getString("wm.label.issue_priority_" + i), "", "N");
            }
            //default insert into the first group
            var groups = ajc$this.MarsDao.loadIssueTypesGroupByCompany(companyKey);
            // Only the first group returned is used. If the company has no groups the type is left
            // ungrouped and only a warning is logged.
            if (groups.size() > 0) {
                IssueTypeGroup firstGroup = (IssueTypeGroup) groups.get(0);
                ajc$this.MarsDao.insertNewIssueTypeToGroup
                        (companyKey, firstGroup.getIssueTypeGroupKey(), issueTypeKey);
            } else {
                LOGGER.warn("no issue type group found: {}", companyKey);
            }
            // The reorder step is wrapped so that an exception from it is logged and not thrown
            // out of this method, and the rows created above are not unwound by this method's own
            // flow.
            try {
                // Evicting before the reorder makes the module it loads include the issue type and
                // definitions just created. Evicting again afterwards drops the copy cached with
                // the old sequence numbers.
                ajc$this.removeCachedMarsModule(companyKey);
                JoinPoint reorderJp = Factory.makeJP(ajc$tjp_28, ajc$this, ajc$this,
                        Conversions.intObject(companyKey), Conversions.intObject(issueTypeKey));
                TransRetryAspect.aspectOf().annoteAboveMethod(
                        new MarsIFImpl$AjcClosure69(new Object[] { ajc$this, ajc$this,
                                Conversions.intObject(companyKey), Conversions.intObject(issueTypeKey), reorderJp })
                                .linkClosureAndJoinPoint(4112));
                ajc$this.removeCachedMarsModule(companyKey);
            } catch (Exception e) {
                LOGGER.error("fail to reorder process substitution issue type attributes", e);
            }
        } catch (Throwable t) {
            throw rethrow$(t);
        }
    }

    /**
     * Transaction wrapper for the creation body. The company key is boxed, and the resource bundle
     * is passed as is.
     */
    static final void tryCreateProcessSubstitutionIssueType_aroundBody72(MarsIFImpl ajc$this,
            int companyKey, CtuResourceBundle rb, JoinPoint jp) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
                new MarsIFImpl$AjcClosure71(new Object[] { ajc$this, Conversions.intObject(companyKey), rb, jp }),
                ajc$tjp_29);
    }

    /**
     * Another genMarsKey retry target with the same behaviour as the other genMarsKey targets.
     */
    static final int genMarsKey_aroundBody74(MarsIFImpl ajc$this, MarsIFImpl target, JoinPoint jp) {
        return target.genMarsKey();
    }

    /**
     * Retry target that forwards to createDefaultIssueTypePriority on the given instance.
     */
    static final void createDefaultIssueTypePriority_aroundBody76(MarsIFImpl ajc$this, MarsIFImpl target,
            IssueType issueType, CtuResourceBundle rb, JoinPoint jp) {
        target.createDefaultIssueTypePriority(issueType, rb);
    }

    static final int genMarsKey_aroundBody78(MarsIFImpl ajc$this, MarsIFImpl target, JoinPoint jp) {
        return target.genMarsKey();
    }

    static final int genMarsKey_aroundBody80(MarsIFImpl ajc$this, MarsIFImpl target, JoinPoint jp) {
        return target.genMarsKey();
    }

    static final int genMarsKey_aroundBody82(MarsIFImpl ajc$this, MarsIFImpl target, JoinPoint jp) {
        return target.genMarsKey();
    }

    /**
     * Body of tryMigrateLegacyUserLimitSettingsToModules. It spreads the company's single named
     * and floating user limits over seven module slots and gives each user class a matching
     * per-module flag string.
     */
    static final void tryMigrateLegacyUserLimitSettingsToModules_aroundBody84(MarsIFImpl ajc$this,
            Company company, JoinPoint jp) {
        // Pairs of slots, one per module in the order PM, WM, DM, AM, DD, AT, MT. Slot 2k holds
        // the named limit and slot 2k+1 the floating limit, and "0" marks a module that is not
        // enabled.
        String[] multiModuleSettingArray = new String[14];
        Arrays.fill(multiModuleSettingArray, "0");
        int originNamedUserLimit = company.getNamedUserLimit();
        int originFloatingUserLimit = company.getFloatingUserLimit();

        // Each enabled module receives the full original limits, so the new totals are multiples
        // of them. With named 10, floating 5, and only PM and WM enabled, the setting is
        // "10,5,10,5,0,0,0,0,0,0,0,0,0,0" and the sums are 20 and 10.
        int newNamedUserLimitSum = 0;
        int newFloatingUserLimitSum = 0;

        // Per-user flag strings over the same 14 slots. Named users get "Y" in the even slot of
        // each enabled module and floating users in the odd slot.
        String[] userModuleSettingArrayForNU = new String[14];
        String[] userModuleSettingArrayForCU = new String[14];
        String[] userModuleSettingArrayForAdmin = new String[14];
        Arrays.fill(userModuleSettingArrayForNU, "N");
        Arrays.fill(userModuleSettingArrayForCU, "N");
        Arrays.fill(userModuleSettingArrayForAdmin, "N");

        // Admins get "Y" in every even slot whether or not the company has that module.
        userModuleSettingArrayForAdmin[0] = "Y";
        userModuleSettingArrayForAdmin[2] = "Y";
        userModuleSettingArrayForAdmin[4] = "Y";
        userModuleSettingArrayForAdmin[6] = "Y";
        userModuleSettingArrayForAdmin[8] = "Y";
        userModuleSettingArrayForAdmin[10] = "Y";
        userModuleSettingArrayForAdmin[12] = "Y";

        //PM module
        LOGGER.info("company.hasPMModule => {}", company.hasPMModule());
        if (company.hasPMModule()) {
            multiModuleSettingArray[0] = String.valueOf(originNamedUserLimit);
            multiModuleSettingArray[1] = String.valueOf(originFloatingUserLimit);
            newNamedUserLimitSum += originNamedUserLimit;
            newFloatingUserLimitSum += originFloatingUserLimit;
            userModuleSettingArrayForNU[0] = "Y";
            userModuleSettingArrayForCU[1] = "Y";
        }
        //WM module
        LOGGER.info("company.hasWMModule => {}", company.hasWMModule());
        if (company.hasWMModule()) {
            multiModuleSettingArray[2] = String.valueOf(originNamedUserLimit);
            multiModuleSettingArray[3] = String.valueOf(originFloatingUserLimit);
            newNamedUserLimitSum += originNamedUserLimit;
            newFloatingUserLimitSum += originFloatingUserLimit;
            userModuleSettingArrayForNU[2] = "Y";
            userModuleSettingArrayForCU[3] = "Y";
        }
        //DM module
        LOGGER.info("company.hasDMModule => {}", company.hasDMModule());
        if (company.hasDMModule()) {
            multiModuleSettingArray[4] = String.valueOf(originNamedUserLimit);
            multiModuleSettingArray[5] = String.valueOf(originFloatingUserLimit);
            newNamedUserLimitSum += originNamedUserLimit;
            newFloatingUserLimitSum += originFloatingUserLimit;
            userModuleSettingArrayForNU[4] = "Y";
            userModuleSettingArrayForCU[5] = "Y";
        }
        //AM module
        LOGGER.info("company.hasAMModule => {}", company.hasAMModule());
        if (company.hasAMModule()) {
            multiModuleSettingArray[6] = String.valueOf(originNamedUserLimit);
            multiModuleSettingArray[7] = String.valueOf(originFloatingUserLimit);
            newNamedUserLimitSum += originNamedUserLimit;
            newFloatingUserLimitSum += originFloatingUserLimit;
            userModuleSettingArrayForNU[6] = "Y";
            userModuleSettingArrayForCU[7] = "Y";
        }
        //DD module
        LOGGER.info("company.hasDocDeliveryModule => {}", company.hasDocDeliveryModule());
        if (company.hasDocDeliveryModule()) {
            multiModuleSettingArray[8] = String.valueOf(originNamedUserLimit);
            multiModuleSettingArray[9] = String.valueOf(originFloatingUserLimit);
            newNamedUserLimitSum += originNamedUserLimit;
            newFloatingUserLimitSum += originFloatingUserLimit;
            userModuleSettingArrayForNU[8] = "Y";
            userModuleSettingArrayForCU[9] = "Y";
        }
        //AT module
        LOGGER.info("company.hasAttendanceModule => {}", company.hasAttendanceModule());
        if (company.hasAttendanceModule()) {
            multiModuleSettingArray[10] = String.valueOf(originNamedUserLimit);
            multiModuleSettingArray[11] = String.valueOf(originFloatingUserLimit);
            newNamedUserLimitSum += originNamedUserLimit;
            newFloatingUserLimitSum += originFloatingUserLimit;
            userModuleSettingArrayForNU[10] = "Y";
            userModuleSettingArrayForCU[11] = "Y";
        }
        //MT module
        LOGGER.info("company.hasMeetingModule => {}", company.hasMeetingModule());
        if (company.hasMeetingModule()) {
            multiModuleSettingArray[12] = String.valueOf(originNamedUserLimit);
            multiModuleSettingArray[13] = String.valueOf(originFloatingUserLimit);
            newNamedUserLimitSum += originNamedUserLimit;
            newFloatingUserLimitSum += originFloatingUserLimit;
            userModuleSettingArrayForNU[12] = "Y";
            userModuleSettingArrayForCU[13] = "Y";
        }
        // The limit string and both sums are written together before any user rows change.
        String multiModuleSetting = String.join(",", multiModuleSettingArray);
        //update named user limit and floating user limit and multi module
        ajc$this.companyIF.updateMultiModuleSetting(company.getDomainId(), company.getCompanyId(),
                newNamedUserLimitSum, newFloatingUserLimitSum, multiModuleSetting);

        //update user module setting
        List<User> userList = ajc$this.userDaoIF.loadAllUsersByCompanyKey(company.getCompanyKey());
        // Admins are left out of the named list but not out of the floating list, so a floating
        // admin is in two lists. The admin update is issued last.
        List<String> namedUserList = userList.stream().filter(user -> user.isNamedUser() && !user.isAdmin()).
                map(User::getUserID).collect(Collectors.toList());
        List<String> floatingUserList = userList.stream().filter(User::isFloatingUser).
                map(User::getUserID).collect(Collectors.toList());
        List<String> adminList = userList.stream().filter(User::isAdmin).map(User::getUserID).collect(Collectors.toList());
        String userModuleSettingForNU = String.join(",", userModuleSettingArrayForNU);
        String userModuleSettingForCU = String.join(",", userModuleSettingArrayForCU);
        String userModuleSettingForAdmin = String.join(",", userModuleSettingArrayForAdmin);
        // Updates are skipped for an empty list, so a company with no users of a class makes no
        // call for it.
        if (!namedUserList.isEmpty()) {
            ajc$this.userDaoIF.updateUserModuleInfo(company.getCompanyKey(), namedUserList, userModuleSettingForNU);
        }
        if (!floatingUserList.isEmpty()) {
            ajc$this.userDaoIF.updateUserModuleInfo(company.getCompanyKey(), floatingUserList, userModuleSettingForCU);
        }
        if (!adminList.isEmpty()) {
            ajc$this.userDaoIF.updateUserModuleInfo(company.getCompanyKey(), adminList, userModuleSettingForAdmin);
        }

        // Logs the flag string applied to each user class, not the user IDs.
        LOGGER.info("namedUserList => {}", userModuleSettingForNU);
        LOGGER.info("floatingUserList => {}", userModuleSettingForCU);
        LOGGER.info("adminList => {}", userModuleSettingForAdmin);

        // Evicts the cached company so the next lookup reads the new limits and module setting.
        ajc$this.companyIF.removeCachedCompany(company.getDomainId(), company.getCompanyId());
    }

    /**
     * Transaction wrapper for the migration body.
     */
    static final void tryMigrateLegacyUserLimitSettingsToModules_aroundBody86(MarsIFImpl ajc$this,
            Company company, JoinPoint jp) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
                new MarsIFImpl$AjcClosure85(new Object[] { ajc$this, company, jp }), ajc$tjp_35);
    }

    /**
     * Body of createMarsDefaultIssuePriority. It creates five company-level priorities labelled by
     * wm.label.issue_priority_0 to _4, each with a new "mars_key" key. The last argument is "N"
     * for indexes 0 to 2 and "Y" for 3 and 4.
     */
    static final void createMarsDefaultIssuePriority_aroundBody88(MarsIFImpl ajc$this,
            int companyKey, CtuResourceBundle rb, JoinPoint jp) {
        for (int i = 0; i < 3; ++i) {
            int key = ajc$this.genKey.genKey("mars_key");
            ajc$this.MarsDao.createIssuePriority(companyKey, key, rb.getString("wm.label.issue_priority_" + i),
                    "", "N");
        }
        for (int i = 3; i < 5; ++i) {
            int key = ajc$this.genKey.genKey("mars_key");
            ajc$this.MarsDao.createIssuePriority(companyKey, key, rb.getString("wm.label.issue_priority_" + i),
                    "", "Y");
        }
    }

    /**
     * Transaction wrapper for the default priority body, so all five inserts share one advised
     * call.
     */
    static final void createMarsDefaultIssuePriority_aroundBody90(MarsIFImpl ajc$this,
            int companyKey, CtuResourceBundle rb, JoinPoint jp) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
                new MarsIFImpl$AjcClosure89(new Object[] { ajc$this, Conversions.intObject(companyKey), rb, jp }),
                ajc$tjp_36);
    }

    /**
     * Body of createMarsDefaultClassifications. It creates three meeting classifications with
     * levels 0, 1 and 2, each labelled by wm.label.meeting_secret_level_ plus its level and keyed
     * from "mars_key".
     */
    static final void createMarsDefaultClassifications_aroundBody92(MarsIFImpl ajc$this,
            int companyKey, CtuResourceBundle rb, JoinPoint jp) {
        for (int i = 0; i < 3; ++i) {
            int key = ajc$this.genKey.genKey("mars_key");
            ajc$this.MarsDao.createMeetingClassification(companyKey, key, i,
                    rb.getString("wm.label.meeting_secret_level_" + i), "");
        }
    }

    /**
     * Transaction wrapper for the classification body.
     */
    static final void createMarsDefaultClassifications_aroundBody94(MarsIFImpl ajc$this,
            int companyKey, CtuResourceBundle rb, JoinPoint jp) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this,
                new MarsIFImpl$AjcClosure93(new Object[] { ajc$this, Conversions.intObject(companyKey), rb, jp }),
                ajc$tjp_37);
    }

}
