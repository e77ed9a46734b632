/*
 * Spring service that holds a timestamped cache of MarsModule values keyed by Integer and handles
 * issue-type field view flags, Excel issue imports, a default meeting notification and new action
 * states. Both import paths load the UDA definitions for the issue type and hand the file to
 * ExcelParserForIssue. They then walk the parsed FormSettings by index. One path creates an issue
 * per row, then schedules events and starts project triggers for all new issues together. The
 * other flattens every row into one keyed FormSetting for a batch update. Each transactional
 * method sends any Throwable through rethrow$.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.Meeting;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MarsBiaDefDaoIF;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.data.dao.MarsUdaDefDaoIF;
import com.fenmetia.tm.server.batchprocess.ExcelParserForIssue;
import com.fenmetia.tm.server.file.UploadedFile;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF {

	@Autowired(required = true)
	private EventIF eventIF;

	@Autowired
	private MarsDaoIF MarsDao;

	@Autowired
	private MarsBiaDefDaoIF MarsBiaDefDao;

	@Autowired
	private MarsUdaDefDaoIF MarsUdaDefDao;

	@Autowired
	ProjectIF projectIF;

	@Override
	@Transactional
	public void updateMarsDetailViewFlag(int companyKey, int parentObjKey, int set, int refNo, int fieldCategory, String detailViewFlag) {
		// A fieldCategory of 1 updates the BIA definition and 3 updates the UDA definition; any
		// other value changes nothing and raises no error.
		if (fieldCategory == 1) {
			this.MarsBiaDefDao.setBiaDefDetailView(companyKey, parentObjKey, set, refNo, detailViewFlag);
		} else if (fieldCategory == 3) {
			this.MarsUdaDefDao.setUdaDefDetailView(companyKey, parentObjKey, set, refNo, detailViewFlag);
		}
	}

	@Override
	@Transactional
	public void updateMarsSummaryViewFlag(int companyKey, int parentObjKey, int set, int refNo, int fieldCategory, String summaryViewFlag) {
		// Routed by fieldCategory exactly as the detail view flag: 1 for BIA, 3 for UDA, anything
		// else ignored.
		if (fieldCategory == 1) {
			this.MarsBiaDefDao.setBiaDefSummaryView(companyKey, parentObjKey, set, refNo, summaryViewFlag);
		} else if (fieldCategory == 3) {
			this.MarsUdaDefDao.setUdaDefSummaryView(companyKey, parentObjKey, set, refNo, summaryViewFlag);
		}
	}

	/**
	 * Creates one issue per parsed row, then makes a single event-scheduling call with the set of
	 * new issue keys and a single trigger call with the whole list, instead of one call per row.
	 */
	@Override
	@Transactional
	public void importIssueDataFromXls(Company company, User user, UploadedFile uFile, int projObjKey, int issueTypeKey, CtuResourceBundle rb) {
		try {
			Project project = this.projectIF.getProject(company, projObjKey);
			List<MarsUdaDef> tmpMarsUdaDefList = this.MarsUdaDefDao.loadAllMarsUdaDefsByIssueTypeKey(company.getCompanyKey(), issueTypeKey, 1);
			// This path always passes true as the parser's last argument, while the batch import
			// passes its isCreate value.
			ExcelParserForIssue parser = new ExcelParserForIssue(company, uFile.getFile(), projObjKey, issueTypeKey, project, tmpMarsUdaDefList, user.getResourceBundle(), user, true);
			Map fsMap = parser.getFsMap();

			MarsModule marsModule = this.getMarsModule(company);
			List<MarsBia> detailBiaOrder = marsModule.getMarsBia().getDetailBiaOrder(issueTypeKey);

			// 결과 값에 담당자와 관리자에 대한 값만 걸러 낸다.
			boolean isOwnerActivated = detailBiaOrder.stream().anyMatch(m -> m.getBiaRefNo() == 6003);
			// The flags record whether BIA ref numbers 6003 and 6004 appear in this issue type's
			// detail order, and the same pair goes to every createIssueForXls call.
			boolean isManagerActivated = detailBiaOrder.stream().anyMatch(m -> m.getBiaRefNo() == 6004);

			List<Issue> newIssueList = new ArrayList<>();
			// Rows are read by integer keys 0 through size-1, so the parser's map must be keyed
			// that way; a gap gives null for that row.
			for (int i = 0; i < fsMap.size(); i++) {
				FormSetting fs = (FormSetting) fsMap.get(i);
				Issue newIssue = this.createIssueForXls(company, user, fs, project, issueTypeKey, uFile, isOwnerActivated, isManagerActivated);
				newIssueList.add(newIssue);
			}

			// 이벤트 예약
			eventIF.scheduleIssueEventSync(company, user, null,
					newIssueList.stream().map(Issue::getIssueObjKey).collect(Collectors.toSet()),
					true);

			// 프로젝트 트리거 일괄 호출..
			this.startProjectTriggers(company.getCompanyKey(), user, project, newIssueList, null);
		} catch (Throwable thrown) {
			// Every failure, from the parser, the issue creation or the triggers, leaves the
			// method through rethrow$.
			throw rethrow$(thrown);
		}
	}

	/**
	 * 엑셀 파일에서 읽은 일 데이터로 일을 일괄 변경한다.
	 */
	@Transactional
	public FormSetting importIssueDataFromExcel(Company company, User user, Project project, int issueTypeKey, int parentObjKey, boolean isCreate, File excelFile){
		try {
			FormSetting fs = null;

			try {
				List<MarsUdaDef> tmpMarsUdaDefList = this.MarsUdaDefDao.loadAllMarsUdaDefsByIssueTypeKey(company.getCompanyKey(), issueTypeKey, 1);
				ExcelParserForIssue parserForIssue = new ExcelParserForIssue(company, excelFile, project.getProjObjKey(), issueTypeKey, project, tmpMarsUdaDefList, user.getResourceBundle(), user, isCreate);
				Map fsMap = parserForIssue.getFsMap();

				// Every row's fields go into this one setting with "_" and the row's issueObjKey
				// appended, so rows cannot collide; field "title" of row 10 becomes "title_10".
				FormSetting fakeFs = new FormSetting();
				// Collects the row keys in order, comma-separated; rows 10 and 11 give "10,11",
				// stored under issueObjKey after the loop.
				StringBuilder catObj = new StringBuilder();
				for (int i = 0; i < fsMap.size(); i++) {
					FormSetting innerFs = (FormSetting) fsMap.get(i);
					Map innerMap = innerFs.getMap();
					String issueObjKey = (String)innerMap.get("issueObjKey");

					if ( i == 0 ) {
						catObj.append(issueObjKey);
					} else {
						catObj.append(",").append(issueObjKey);
					}
					for (Object o: innerMap.entrySet()){
						Map.Entry entry = (Map.Entry)o;
						// 기존 fs에서 uda 패턴에 맞게 값을 만들어 내야 한다.
						if ( "udaValues".equals(entry.getKey())) {
							// "udaValues" 이란 속성으로 문자열 치환된 uda가 암묵적으로 나온다.
							String[] udaArray = (String[])entry.getValue();
							// Only the first ';' splits: for j=2, key 10 and value "a;b;c" this
							// stores uda2_0_10="a" and uda2_1_10="b;c".
							for (int j= 0; j < udaArray.length; j++) {
								int next = 0;
								if ((next = udaArray[j].indexOf(';')) != -1) {
									// ';' 앞뒤 값을 uda{j}_0_, uda{j}_1_ 로도 나누어 넣는다.
									String firstPart = udaArray[j].substring(0, next);
									String secondPart = udaArray[j].substring(next+1);
									fakeFs.put("uda" + j + "_0" + "_" + issueObjKey, firstPart);
									fakeFs.put("uda" + j + "_1" + "_" + issueObjKey, secondPart);
								}
								// The whole value is always stored as uda{j}_{key}, whether or not
								// it was split.
								fakeFs.put("uda" + j +"_" + issueObjKey, udaArray[j]);
							}
						} else {
							// Other fields are stored as their toString form under the suffixed
							// key.
							fakeFs.put(entry.getKey() + "_" + issueObjKey, entry.getValue().toString());
						}
					}
				}
				fakeFs.put("issueObjKey", catObj.toString());
				// Marks the flattened setting as a batch before it is separated.
				fakeFs.put("isBatch", "1");

				boolean isAdd = false;
				boolean inline = false;
				boolean skipValidation = false;
				boolean isBatch = true;

				// The fixed flags mean no add, no inline mode and validation left on.
				List<FormSetting> allFsList = separateBatchUpdateMarsIssueFormSetting(company, user, fakeFs, project, isAdd, inline, skipValidation);
				Collection<Integer> resultIssueObjKeyList = batchUpdateMarsIssue(company, user, project, allFsList, null, isBatch);
				// The caller gets the flattened setting, not the keys returned by the batch
				// update.
				fs = fakeFs;
			} catch (ValidationException e) {
				// A ValidationException reaches the outer catch and rethrow$ like any other
				// failure.
				throw e;
			}
			return fs;
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	@Override
	@Transactional
	public void addDefaultMeetingNotification(User user, Company company, int meetingObjKey) {
		try {
			Meeting meeting = this.getMeeting(meetingObjKey, company);

			// The alarm flag is "Y" only when the company's default timing is non-blank, and the
			// timing itself is stored unchanged.
			String defaultWhen = company.getMeetingAlarmWhen();

			FormSetting setting = new FormSetting();
			setting.put("meeting_alarm_flag", StringUtil.isBlank(defaultWhen) ? "N" : "Y");
			setting.put("meeting_alarm_to", String.valueOf(18));
			setting.put("meeting_alarm_when", defaultWhen);

			updateMeetingAlarm(user, company, setting, meeting);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	@Override
	@Transactional
	public int createActionStateDef(int issueTypeKey, String name, String description, String finishFlag, String terminateFlag) {
		try {
			// The key is generated before the insert and returned to the caller; the DAO call
			// always receives "N" as its last flag.
			int stateKey = genMarsKey();
			this.MarsDao.createActionStateDef(issueTypeKey, stateKey, name, description, finishFlag, terminateFlag, "N");
			return stateKey;
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
}
