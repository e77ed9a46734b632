/*
 * Keeps issues' stored table-UDA values in line with their table settings and schedules trigger
 * runs for after the database transaction commits. It also prefills date and time UDA values and
 * builds a signature log message. updateIssueForTableUda loads every matching issue value through
 * MarsDao and cleans and rounds each row with TableUdaValueParser. It then recomputes the total
 * and writes all results back in one batch. The trigger methods only register after-commit
 * callbacks that check project and application flags before calling triggerIF.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.CommonAttributeDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.server.converter.TableUdaValueParser;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Caches MarsModule objects by Integer key through its parent class; getMars(company) in
 * tryFillUdaValues reads from this module source.
 */
@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule>  implements MarsIF {

	static final Logger LOGGER;

	@Autowired
	private Application _app;

	@Autowired
	private TriggerIF triggerIF;

	@Autowired
	private MarsDaoIF MarsDao;

	@Override
	public void updateIssueForTableUda(int companyKey, int issueTypeKey, int udaRefNo, String udaSetting) {
		// tableUda 设置解析
		JSONObject jsonObject = new JSONObject(udaSetting);
		// The setting must hold a "tableUda" array whose nodes each have "key" and "type"; a
		// number node must also have a "setting" object, or getJSONObject throws.
		JSONArray tableUdaArray = jsonObject.getJSONArray("tableUda");
		Set<String> keySet = new HashSet<>();
		Map<String, Integer> numberTypeColumns = new HashMap<>();// 记录 number 类型的列及对应的设置
		for (int i = 0; i < tableUdaArray.length(); i++) {
			JSONObject node = tableUdaArray.getJSONObject(i);
			String key = node.getString("key");
			keySet.add(key);// 全部的key
			if ("number".equals(node.getString("type"))) {
				// A number column without decimalPlaces rounds to a whole number.
				int decimalPlaces = node.getJSONObject("setting").optInt("decimalPlaces", 0);
				numberTypeColumns.put(key, decimalPlaces);
			}
		}
		// 取得要更新的issue key
		Map<Integer, String> mapOfIssueForTableUda = MarsDao.loadMapOfIssueForTableUda(companyKey, issueTypeKey, udaRefNo);

		// 取出符合条件的issue，并去除多余key，再进行暂存
		Map<Integer, String> updateMapForTableUda = new HashMap<>();
		TableUdaValueParser parser = new TableUdaValueParser();
		for (Map.Entry<Integer, String> data : mapOfIssueForTableUda.entrySet()) {
			final String udaValue = data.getValue();
			// Null or blank values are skipped, so those issues are left out of the batch and keep
			// their stored value.
			if (udaValue == null || udaValue.isBlank()) {
				continue;
			}
			final TableUdaValueParser.TableUdaValue incoming = parser.parse(udaValue, udaSetting);
			final List<Map<String, Object>> rows = incoming.getRows();
			// Rows become a JSONArray so keys can be removed and values replaced in place.
			JSONArray rowsJson = new JSONArray(rows);
			// 去除多余key
			for (int i = 0; i < rowsJson.length(); i++) {
				JSONObject rowData = rowsJson.getJSONObject(i);
				Iterator<String> keys = rowData.keys();
				// Keys are collected first and removed after the loop, because removing from
				// rowData while walking its key iterator could break the iteration.
				List<String> keysToRemove = new ArrayList<>();
				while (keys.hasNext()) {
					String key = keys.next();
					if (!keySet.contains(key)) {
						keysToRemove.add(key);
					} else if (numberTypeColumns.containsKey(key)) {// 对number类型的关键字段做小数点处理
						int decimalPlaces = numberTypeColumns.get(key);
						Object v = rowData.opt(key);
						// Empty number cells stay as they are instead of being turned into 0.
						if(v == null || v == JSONObject.NULL || String.valueOf(v).isBlank()) {
							continue;
						}
						double originalValue = rowData.optDouble(key, 0);
						// Scales, rounds and scales back; with 2 places, 3.14159 becomes 314.159,
						// rounds to 314, then 3.14.
						double roundedValue = Math.round(originalValue * Math.pow(10, decimalPlaces)) / Math.pow(10, decimalPlaces);
						rowData.put(key, roundedValue);
					}
				}
				for (String keyToRemove : keysToRemove) {
					rowData.remove(keyToRemove);
				}
			}
			// rows
			final TableUdaValueParser.TableUdaValue after = parser.parse(rowsJson.toString(), udaSetting);
			JSONObject toSave = new JSONObject();
			toSave.put("rows", rowsJson);
			// total
			if(after.getTotal() == null || after.getTotal().isEmpty() ) {
				toSave.put("total", JSONObject.NULL);
			}else {
				toSave.put("total", new JSONObject(after.getTotal()));
			}
			updateMapForTableUda.put(data.getKey(), toSave.toString());
		}
		// 批量暂存表格uda内容
		MarsDao.updateIssueForTableUda(udaRefNo, updateMapForTableUda);
	}

	@Override
	public void startProjectTriggers(int companyKey, User user, Project proj, Issue newIssue, Issue oldIssue) {
		// Spring requires active transaction synchronization here; the callback runs only after a
		// successful commit, so a rolled-back change never fires triggers.
		TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
			@Override
			public void afterCommit() {
				// code to start triggers
				try {
					// Both the project's own flag and the application-wide flag must be on.
					if (proj != null && proj.getProjBase().isTriggerEnabled()) {
						if (_app.isTriggerEnabled()) {
							LOGGER.debug("triggers load");
							triggerIF.passTriggers(newIssue, oldIssue, companyKey, proj, user);
						}
					}
				} catch (Exception e) {
					// Errors are logged and swallowed because the commit has already happened and
					// cannot be undone.
					LOGGER.error("fail to passTrigger", e);
				}
			}
		});
	}

	/**
	 * Batch variant: hands the new and old issue lists to triggerIF in one call under the same
	 * flag checks.
	 */
	public void startProjectTriggers(int companyKey, User user, Project proj, List<Issue> newIssueList, List<Issue> oldIssueList) {
		TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
			@Override
			public void afterCommit() {
				// code to start triggers
				try {
					if (proj != null && proj.getProjBase().isTriggerEnabled()) {
						if (_app.isTriggerEnabled())
							triggerIF.passTriggers(newIssueList, oldIssueList, companyKey, proj, user);
					}
				} catch (Exception e) {
					LOGGER.error("fail to passTrigger", e);
				}
			}
		});
	}

	public void startIssueRelatedTriggers(int companyKey, User user, Project proj, Issue newIssue, Issue oldIssue) {
		TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
			@Override
			public void afterCommit() {
				// code to start triggers
				try {
					if (proj == null)
						return;

					if (!_app.isTriggerEnabled())
						return;

					// Worksheets are checked against their own worksheet flag instead of the
					// project base flag.
					if (proj instanceof WorkSheet) {
						WorkSheet workSheet = (WorkSheet) proj;
						if (workSheet.getWorkSheetBase().isTriggerEnabledFlag())
							triggerIF.passIssueRelatedTriggers(newIssue, oldIssue, companyKey, proj, user, true);
					} else {
						if (proj.getProjBase().isTriggerEnabled())
							triggerIF.passIssueRelatedTriggers(newIssue, oldIssue, companyKey, proj, user, true);
					}
				} catch (Exception e) {
					LOGGER.error("fail to passTrigger", e);
				}
			}
		});
	}

	@Override
	public String[] tryFillUdaValues(Company company, User user, int issueTypeKey) throws ServerException {
		try {
			// Holds 200 slots indexed by udaRefNo; a udaRefNo of 200 or more throws and is
			// rethrown through rethrow$.
			String[] result = new String[200];
			Arrays.fill(result, "");
			MarsModule pgModule = getMars(company);
			List<CommonAttributeDef> attributesList = pgModule.getMarsAttributeByIssueTypeKey(issueTypeKey).getAllAttributeOrder();
			// only user-defined attributes (category 3)
			List<CommonAttributeDef> udaListOrder = attributesList.stream().filter((udaAtt) -> 3 == udaAtt.getCategory()).collect(Collectors.toList());
			LocalDateTime now = LocalDateTime.now();
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd");
			// Gives an eight-digit year, month and day string with no separators.
			String formattedDateTime = now.format(formatter);
			CtuResourceBundle rb = user.getResourceBundle();
			for (CommonAttributeDef determinedUda : udaListOrder) {
				MarsUdaDef marsUdaDef = (MarsUdaDef) determinedUda;
				int udaRefNo = marsUdaDef.getUdaRefNo();
				// type 3: date, type 12: time
				if (marsUdaDef.getType() == 3 ) {
					// UDAs of any other type keep the empty string set by Arrays.fill.
					result[udaRefNo] = formattedDateTime;
				}else if (marsUdaDef.getType() == 12) {
					result[udaRefNo] = generateTimeValue(rb);
				}
			}
			return result;
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	// Builds the current time value: am/pm label, hour code, minute and minutes since midnight
	private String generateTimeValue(CtuResourceBundle rb) {
		LocalTime now = LocalTime.now();
		int hour = now.getHour();
		int minute = now.getMinute();
		// Minutes since midnight; at 14:05 this is 14 * 60 + 5 = 845.
		int totalMinute = hour * 60;
		totalMinute += minute;
		String period;
		// From hour 12 on, the pm label is used; before that, the am label.
		if (hour >= 12) {
			period = rb.getString("wm.label.date_format_pm");
		} else {
			period = rb.getString("wm.label.date_format_am");
		}
		String[] timeArr = {"120 ", " 11 ", " 22 ", " 33 ", " 44 ", " 55 ", " 66 ", " 77 ", " 88 ", " 99 ", "1010", "1111", "1212", " 113", " 214", " 315", " 416", " 517", " 618", " 719", " 820",
				" 921", "1022", "1123"};
		// Joins the period label, the timeArr entry for the current hour, the minute and the total
		// minutes.
		return String.format("%s%s %d %d", period, timeArr[hour], minute, totalMinute);
	}

	private String genSignatureExecutorLog(User user, FormSetting<?> fs) {
		List<Integer> originTodoOwnerKeys = new ArrayList<>();
		// A non-empty originTodoOwners token list takes priority; otherwise a single
		// originTodoOwnerKey is used, which defaults to the current user's key.
		if (fs.containsKey("originTodoOwners") && !fs.getValue("originTodoOwners").isEmpty()) {
			originTodoOwnerKeys.addAll(CtuUtil.parseIntegers(CtuUtil.makeTokens(fs.getValue("originTodoOwners"))));
		} else {
			originTodoOwnerKeys.add(fs.getInt("originTodoOwnerKey", user.getUserKey()));
		}

		// Returns an empty string when the current user is the only owner. Otherwise it returns
		// originTodoOwnersLogMsg with every innermost parenthesised group removed, so "A (x), B
		// (y)" becomes "A , B ".
		return (originTodoOwnerKeys.size() == 1 && originTodoOwnerKeys.get(0) == user.getUserKey()) ? ""
				: fs.getValue("originTodoOwnersLogMsg").replaceAll("\\([^()]*\\)", "");
	}
}
