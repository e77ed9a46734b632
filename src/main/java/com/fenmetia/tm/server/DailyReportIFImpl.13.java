package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DailyReportContract;
import com.fenmetia.tm.data.DailyReportContractVersion;
import com.fenmetia.tm.data.DailyReportContractWorked;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.DailyReportDaoIF;
import com.fenmetia.tm.server.batchprocess.ContractBatchCreate;
import com.fenmetia.tm.server.batchprocess.ContractExcelParser;
import com.fenmetia.tm.server.file.UploadedFile;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DailyReportIFImpl implements DailyReportIF {
    private final static Logger log = LoggerFactory.getLogger(DailyReportIFImpl.class);
    @Autowired
    private DailyReportDaoIF dailyReportDao;

    @Autowired
    private CompanyIF companyIF;

    @Autowired
    private ProjectIF projectIF;

    /**
     * 記錄日報修改原因，回傳修改紀錄鍵值；無原因時回傳 -1
     */
    @Transactional
    public int createDailyReportModLogs(int companyKey, int userKey, int dailyReportKey, CharSequence reason) {
        // A null or empty reason writes no log and yields -1.
        if (reason != null && reason.length() > 0) {
            int modLogKey = genDailyReportKey();
            dailyReportDao.createDailyReportModLog(companyKey, modLogKey, dailyReportKey, new Timestamp(System.currentTimeMillis()), userKey, reason.toString());
            return modLogKey;
        }
        return -1;
    }

    /**
     * 從 Excel 匯入日報合約資料
     */
    @Transactional
    @Override
    public void importDailyReportContractDataFromExcel(CtuResourceBundle rb, Company company, User u, int projObjKey, UploadedFile file, String numberCol, String itemCol, String unitCol, String contractCol, String priceCol, int startNumber, int endNumber, CtuDate startDate) {
        try {
            int companyKey = company.getCompanyKey();
            Optional<DailyReportContractVersion> op = dailyReportDao.loadNewestDailyReportContractVersion(companyKey, projObjKey);

            ValidationException ve = new ValidationException();
            Project proj;
            // A failed project lookup is turned into a validation message.
            try {
                proj = projectIF.getProject(company, projObjKey);
            } catch (ServerException e) {
                ve.addMessage("msg.fail_get_project");
                throw ve;
            }
            // Frozen only when a newest version exists and is marked frozen.
            boolean isFrozen = op.isPresent() && op.get().isFrozen();
            log.debug("projObjKey: {}, isContractFrozen: {}", projObjKey, isFrozen
            );
            // The parsed rows serve both the removed-item check and the creation below.
            ContractExcelParser parser = new ContractExcelParser(company.getCompanyKey(), projObjKey, file.getFile(), numberCol, itemCol, unitCol, contractCol, priceCol, startNumber, endNumber);
            Map<String, FormSetting> fsMap = parser.getFsMap();

            DailyReportContractVersion version;
            // With no version yet, version 1 is created and starts on the project's start date.
            if (op.isEmpty()) {
                version = createDailyReportContractVersion(companyKey, projObjKey, 1, proj.getProjBase().getStartCtuDate(), rb, u.getUserKey(), file);
            } else {
                version = op.get();
                int dailyReportContractCount = dailyReportDao.countDailyReportContract(company.getCompanyKey(), projObjKey, version.getVersion()
                );
                if (isFrozen) {
                    // A frozen version with no contracts cannot be succeeded, so the import stops
                    // here.
                    if (dailyReportContractCount == 0) {
                        ve.addMessage("msg.done.contract_failed");
                        log.warn("Failed! {} ", Arrays.toString(ve.getMessages()));
                        throw ve;
                    }
                    // The new version starts today, unless the frozen version's start date
                    // compares younger-or-equal to today; then it starts one day after that start
                    // date.
                    CtuDate date = new CtuDate(new Date());
                    if (version.getCtuStartDate().isYoungerOrEqual(date)) {
                        date = version.getCtuStartDate().clone().addDays(1);
                    }
                    // The frozen version is kept and the import goes into the next number, e.g.
                    // frozen version 3 yields version 4.
                    version = createDailyReportContractVersion(companyKey, projObjKey, version.getVersion() + 1, date, rb, u.getUserKey(), file);
                } else if (dailyReportContractCount > 0) {
                    Set<String> newCombSet = fsMap.values().stream()
                            .map(fs -> fs.getValue("combination_number"))
                            .collect(Collectors.toSet());
                    List<String> removedIds = dailyReportDao.loadDailyReportContract(companyKey, projObjKey, version.getVersion())
                            .stream()
                            .filter(contract -> !newCombSet.contains(contract.getCombinationNumber()))
                            .map(DailyReportContract::getId)
                            .collect(Collectors.toList());
                    List<DailyReportContractWorked> works = dailyReportDao.loadDailyReportContractWorkedByIds(companyKey, projObjKey, version.getVersion(), removedIds);
                    if (!works.isEmpty()) {
                        ve.addMessageWithArgs("msg.warning.item_cannot_delete"
                                , works.get(0).getCombinationNumber(), works.get(0).getItem(), new CtuDate(works.get(0).getReportDate()).toString());
                        throw ve;
                    }
                    int userKey = u.getUserKey();
                    // The mod log is written before the delete, while the old version's contracts
                    // still exist.
                    dailyReportDao.insertDailyReportContractModLog(companyKey, projObjKey, userKey, rb.getStringWithArgs("template.import_version_mod_log", file.getOriginalFileName()));
                    dailyReportDao.deleteDailyReportContract(company.getCompanyKey(), projObjKey, version.getVersion());
                }
            }

            // Once any version of the project has been frozen, rows go to the temp table first.
            // Every combination number of the newest frozen version must appear in them, or the
            // temp rows are cleared and the import fails. For example, frozen {A, B} with a file
            // of {A, C} leaves B unmatched and fails.
            Optional<DailyReportContractVersion> newestFrozenOp = dailyReportDao.loadNewestFrozenDailyReportContractVersion(companyKey, projObjKey);

            if (newestFrozenOp.isPresent()) {
                for (FormSetting fs : fsMap.values()) {
                    ContractBatchCreate create = new ContractBatchCreate(fs);
                    create.createTempData(companyKey, projObjKey, u, version);
                }
                DailyReportContractVersion nfVersion = newestFrozenOp.get();
                List<DailyReportContract> tempContracts = dailyReportDao.loadTempDailyReportContract(company.getCompanyKey(), projObjKey, version.getVersion());
                List<DailyReportContract> frozenContracts = dailyReportDao.loadDailyReportContract(company.getCompanyKey(), projObjKey, nfVersion.getVersion());
                Set<String> frozenCombinationNumber = frozenContracts.stream()
                        .map(DailyReportContract::getCombinationNumber)
                        .collect(Collectors.toSet());
                Set<String> tempCombinationNumber = tempContracts.stream()
                        .map(DailyReportContract::getCombinationNumber)
                        .collect(Collectors.toSet());
                frozenCombinationNumber.removeAll(tempCombinationNumber);
                if (!frozenCombinationNumber.isEmpty()) {
                    dailyReportDao.deleteDailyReportContractTemp(company.getCompanyKey(), projObjKey, version.getVersion());
                    ve.addMessage("msg.done.contract_failed_no_match");
                    log.warn("no match with last frozen version {} ", Arrays.toString(ve.getMessages()));
                    throw ve;
                }
                // Temp rows become real contracts only after the match check passes, and the temp
                // table is cleared either way.
                createContracts(companyKey, projObjKey, tempContracts);
                dailyReportDao.deleteDailyReportContractTemp(company.getCompanyKey(), projObjKey, version.getVersion());
            } else {
                for (FormSetting fs : fsMap.values()) {
                    ContractBatchCreate create = new ContractBatchCreate(fs);
                    create.create(companyKey, projObjKey, u, version);
                }
            }
            // version is reassigned above, so the lambda needs this effectively final copy.
            DailyReportContractVersion curr = version;
            dailyReportDao.loadDailyReportContractVersion(companyKey, projObjKey, version.getVersion() - 1)
                    .ifPresent(
                            preVersion -> {
                                // Worked records of the previous version are loaded for the day
                                // before this version's start date and carried over to this
                                // version.
                                List<DailyReportContractWorked> list = dailyReportDao.loadDailyReportContractWorked(projObjKey, preVersion.getVersion(), curr.getCtuStartDate().clone().addDays(-1).getYYYYMMDD(), false);
                                if (!list.isEmpty()) {
                                    convertDailyReportContractWorked(preVersion, curr, list);
                                }
                            }
                    );
        } catch (Throwable thrown) {
            // Every Throwable, checked ones included, passes through rethrow$.
            throw rethrow$(thrown);
        }
    }

    /**
     * Creates a version row for each contract parent that has none, starting on the project's
     * start date and frozen as 1 or 0.
     */
    @Transactional
    @Override
    public void tryMigrateDailyReportContractVersion() {
        List<DailyReportContract> contracts = dailyReportDao.loadDailyReportContractParent();
        for (DailyReportContract contract : contracts) {
            int companyKey = contract.getCompanyKey();
            int projObjKey = contract.getProjObjKey();
            int version = contract.getVersion();
            Optional op = dailyReportDao.loadDailyReportContractVersion(companyKey, projObjKey, version);
            if (op.isEmpty()) {
                try {
                    Company company = companyIF.findCompany(companyKey);
                    Project project = projectIF.getProject(company, projObjKey);
                    CtuResourceBundle rb = company.getResourceBundle();
                    boolean isFrozen = isDailyReportContractFrozen(companyKey, projObjKey);
                    dailyReportDao.createDailyReportContractVersion(
                            new DailyReportContractVersion(
                                    companyKey,
                                    projObjKey,
                                    rb.getStringWithArgs("default.daily_report_contract_version_desc", rb.getOfficialNumber(version)),
                                    version,
                                    isFrozen ? 1 : 0,
                                    project.getProjBase().getStartDate(),
                                    rb.getStringWithArgs("default.daily_report_contract_version_desc", rb.getOfficialNumber(version))
                            ));
                    log.info("create contract version, companyKey = {}, projObjKey = {}, version = {}, isFrozen = {}, startDate = {}",
                            companyKey, projObjKey, version, isFrozen, project.getProjBase().getStartDate());
                } catch (ServerException e) {
                    log.warn("get project fail, projObjKey = {}, {} ", projObjKey, e);
                }
            }
        }
    }
}
