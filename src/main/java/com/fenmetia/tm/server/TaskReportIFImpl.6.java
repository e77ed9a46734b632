package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.db.DBUtil;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class TaskReportIFImpl extends BaseReportIF implements TaskReportIF {
	@Autowired
	private DBUtil dbUtil;

	@Value("${BackEndDB}")
	private int		dbType = 0;

	//-------------------------------------------------------------------------------------------
	//	rotinas de formatacao do relatorio de task:start
	//-------------------------------------------------------------------------------------------
	private Map computeAvgByTaskGroup(List taskGroup, List taskUdaDefs, Map reportLayout, List taskSdaDefs) {
		// Builds, for each averaged UDA or SDA column, the group average as two strings: the
		// display form under the ref number and the formatFloatPoint(avg, 2, false) form under the
		// ref number plus "_csv". Only columns named in the layout's doAvgTaskUDA and doAvgTaskSDA
		// lists are included.
		double taskCounter;
		float taskCounterFloat;
		double sum;
		float sumFloat;
		double avg;
		float avgFloat;
		List doAvgTaskUDA = (List) reportLayout.get("doAvgTaskUDA");
		List doAvgTaskSDA = (List) reportLayout.get("doAvgTaskSDA");
		HashMap avg_of_each_int_col_bt_tg = new HashMap();
		Iterator udadef_ite = taskUdaDefs.iterator();
		while (udadef_ite.hasNext()) {
			UdaDef _udadef = (UdaDef) udadef_ite.next();
			if ((_udadef.getUdaType() == 1) && doAvgTaskUDA.contains(_udadef.getUdaRefNo())) {
				taskCounter = 0.0;
				sum = 0.0;
				Iterator ite = taskGroup.iterator();
				while (ite.hasNext()) {
					// Every task counts in the divisor, even one whose value is empty or null and
					// so adds zero: values "4", "" and "8" average to 12 / 3 = 4.00. A non-empty
					// value that does not parse as a number throws NumberFormatException out of
					// this method.
					taskCounter++;
					TaskBase tb = (TaskBase) ite.next();
					// in case of empty value is set to zero by default
					sum += (tb.getUdaValue(_udadef.getUdaRefNo()) != null && tb.getUdaValue(_udadef.getUdaRefNo()).length() != 0) ? Integer.parseInt(tb.getUdaValue(_udadef.getUdaRefNo())) : 0;
				}
				avg = (taskUdaDefs.size() > 0) ? sum / taskCounter : 0;
				avg_of_each_int_col_bt_tg.put(String.valueOf(_udadef.getUdaRefNo()), CtuUtil.formatFloatPoint(avg, 2));
				avg_of_each_int_col_bt_tg.put(String.valueOf(_udadef.getUdaRefNo()) + "_csv", CtuUtil.formatFloatPoint(avg, 2, false));
			}
			else if (((_udadef.getUdaType() == 8) || _udadef.isCalculationUDA()) && doAvgTaskUDA.contains(_udadef.getUdaRefNo())) {
				taskCounter = 0.0;
				sum = 0;
				Iterator ite = taskGroup.iterator();
				while (ite.hasNext()) {
					taskCounter++;
					TaskBase tb = (TaskBase) ite.next();
					// in case of empty value is set to zero by default
					sum += (tb.getUdaValue(_udadef.getUdaRefNo()) != null && tb.getUdaValue(_udadef.getUdaRefNo()).length() != 0) ? Double.parseDouble(tb.getUdaValue(_udadef.getUdaRefNo())) : 0.0;
				}
				avg = (taskUdaDefs.size() > 0) ? sum / taskCounter : 0.0;
				avg_of_each_int_col_bt_tg.put(String.valueOf(_udadef.getUdaRefNo()), CtuUtil.formatFloatPoint(avg, 2));
				avg_of_each_int_col_bt_tg.put(String.valueOf(_udadef.getUdaRefNo()) + "_csv", CtuUtil.formatFloatPoint(avg, 2, false));
			}
			else if ((_udadef.getUdaType() == 11) && doAvgTaskUDA.contains(_udadef.getUdaRefNo())) {
				taskCounter = 0.0;
				sum = 0;
				Iterator ite = taskGroup.iterator();
				while (ite.hasNext()) {
					taskCounter++;
					TaskBase tb = (TaskBase) ite.next();
					// in case of empty value is set to zero by default
					sum += (tb.getUdaValue(_udadef.getUdaRefNo()) != null && tb.getUdaValue(_udadef.getUdaRefNo()).length() != 0) ? Long.parseLong(tb.getUdaValue(_udadef.getUdaRefNo())) : 0.0;
				}
				avg = (taskUdaDefs.size() > 0) ? sum / taskCounter : 0.0;
				avg_of_each_int_col_bt_tg.put(String.valueOf(_udadef.getUdaRefNo()), CtuUtil.formatFloatPoint(avg, 2));
				avg_of_each_int_col_bt_tg.put(String.valueOf(_udadef.getUdaRefNo()) + "_csv", CtuUtil.formatFloatPoint(avg, 2, false));
			}
		}
		// SDA columns are keyed by their ref number plus 10000
		Iterator sdadef_ite = taskSdaDefs.iterator();
		while (sdadef_ite.hasNext()) {
			SdaDef _sdadef = (SdaDef) sdadef_ite.next();
			if ((_sdadef.getSdaType() == 1) && doAvgTaskSDA.contains(_sdadef.getSdaRefNo())) {
				// SDA types 1 and 8 accumulate in float, while type 11 and all UDA types use
				// double.
				taskCounterFloat = 0;
				sumFloat = 0;
				Iterator ite = taskGroup.iterator();
				while (ite.hasNext()) {
					taskCounterFloat++;
					TaskBase tb = (TaskBase) ite.next();
					// in case of empty value is set to zero by default
					sumFloat += (tb.getSdaValue(_sdadef.getSdaRefNo()) != null && tb.getSdaValue(_sdadef.getSdaRefNo()).length() != 0) ? Integer.parseInt(tb.getSdaValue(_sdadef.getSdaRefNo())) : 0;
				}
				avgFloat = (taskSdaDefs.size() > 0) ? sumFloat / taskCounterFloat : 0;
				// For SDA ref 7 the keys are "10007" and "10007_csv", which keeps them apart from
				// UDA ref 7's "7" and "7_csv" in the same map.
				avg_of_each_int_col_bt_tg.put(String.valueOf(_sdadef.getSdaRefNo() + 10000), CtuUtil.formatFloatPoint(avgFloat, 2));
				avg_of_each_int_col_bt_tg.put(String.valueOf(_sdadef.getSdaRefNo() + 10000) + "_csv", CtuUtil.formatFloatPoint(avgFloat, 2, false));
			}
			else if ((_sdadef.getSdaType() == 8) && doAvgTaskSDA.contains(_sdadef.getSdaRefNo())) {
				taskCounterFloat = 0;
				sumFloat = 0;
				Iterator ite = taskGroup.iterator();
				while (ite.hasNext()) {
					taskCounterFloat++;
					TaskBase tb = (TaskBase) ite.next();
					// in case of empty value is set to zero by default
					sumFloat += (tb.getSdaValue(_sdadef.getSdaRefNo()) != null && tb.getSdaValue(_sdadef.getSdaRefNo()).length() != 0) ? Double.parseDouble(tb.getSdaValue(_sdadef.getSdaRefNo())) : 0;
				}
				avgFloat = (taskSdaDefs.size() > 0) ? sumFloat / taskCounterFloat : 0;
				avg_of_each_int_col_bt_tg.put(String.valueOf(_sdadef.getSdaRefNo() + 10000), CtuUtil.formatFloatPoint(avgFloat, 2));
				avg_of_each_int_col_bt_tg.put(String.valueOf(_sdadef.getSdaRefNo() + 10000) + "_csv", CtuUtil.formatFloatPoint(avgFloat, 2, false));
			}
			else if ((_sdadef.getSdaType() == 11) && doAvgTaskSDA.contains(_sdadef.getSdaRefNo())) {
				taskCounter = 0;
				sum = 0;
				Iterator ite = taskGroup.iterator();
				while (ite.hasNext()) {
					taskCounter++;
					TaskBase tb = (TaskBase) ite.next();
					// in case of empty value is set to zero by default
					sum += (tb.getSdaValue(_sdadef.getSdaRefNo()) != null && tb.getSdaValue(_sdadef.getSdaRefNo()).length() != 0) ? Long.parseLong(tb.getSdaValue(_sdadef.getSdaRefNo())) : 0;
				}
				avg = (taskSdaDefs.size() > 0) ? sum / taskCounter : 0;
				avg_of_each_int_col_bt_tg.put(String.valueOf(_sdadef.getSdaRefNo() + 10000), CtuUtil.formatFloatPoint(avg, 2));
				avg_of_each_int_col_bt_tg.put(String.valueOf(_sdadef.getSdaRefNo() + 10000) + "_csv", CtuUtil.formatFloatPoint(avg, 2, false));
			}
		}
		return avg_of_each_int_col_bt_tg;
	}

	//-------------------------------------------------------------------------------------------
	//	rotinas de formatacao do relatorio de task:end
	//-------------------------------------------------------------------------------------------
	@Override
	public String getTimeStampFormatString(int dbtype) {
		// dbtype 0 keeps a zone offset, and 1 and 2 omit it. Any other value returns an empty
		// format.
		String dbFormatString = "";
		if (dbtype == 0) {
			dbFormatString = "yyyy-MM-dd HH:mm:ss Z";
		}
		else if (dbtype == 1) {
			dbFormatString = "yyyy-MM-dd HH:mm:ss";
		}
		else if (dbtype == 2) {
			dbFormatString = "yyyy-MM-dd HH:mm:ss";
		}
		return dbFormatString;
	}

	/**
	 * Appends filter conditions to extraWhereBuf, each starting with " AND", so the caller's WHERE
	 * clause must already hold a condition for them to attach to.
	 */
	private void makeFindTasksCondition(Company company, Project project, FormSetting fs, ValidationException ve, StringBuilder extraFromBuf, StringBuilder extraWhereBuf) {
		TimeZone tz = company.getTimeZone();
		CtuDate today = new CtuDate();
		today.setToToday(tz);
		CtuDate[] createdAtRange;
		CtuDate[] lastModifiedAtRange;

		String formatDateString = getTimeStampFormatString(dbType);

		findTasksUdaSet(fs, ve, extraWhereBuf);

		findTasksIDs(fs, ve, extraWhereBuf);
		findTasksStates(fs, ve, extraWhereBuf);
		findTasksOwners(project, fs, ve, extraWhereBuf);
		findTasksTopics(project, fs, ve, extraWhereBuf, company);

		findScheduleDuration(fs, ve, extraWhereBuf);

		// created_by is matched against u.user_id, so the enclosing query must join users under
		// alias u.
		List tokens = CtuUtil.makeTokens(fs.getValue("created_by"), ", ");
		if (tokens.size() > 0) {
			extraWhereBuf.append(" AND (");
			boolean isFirst = true;
			for (Iterator it = tokens.iterator(); it.hasNext();) {
				String token = (String)it.next();
				if (!isFirst) extraWhereBuf.append(" OR ");
				extraWhereBuf.append("u.user_id=");
				addSQLString(extraWhereBuf, token);
				isFirst = false;
			}
			extraWhereBuf.append(") \n");
		}

		// The recent-days branch ends at the start of tomorrow with a strict "<", so it covers
		// every moment of today in the company time zone.
		CtuDate tomorrow = today.clone();
		tomorrow.addDays(1);
		String tomorrowTime = dbUtil.getDBTimeStamp(tomorrow.toString() + " 00:00:00 ", formatDateString);

		createdAtRange = processDateRange(fs, today, "created_at", null, ve);
		if (createdAtRange != null) {
			// Parentheses are added only when both an explicit range and a recent-days start are
			// given, producing " AND ((range) OR (recent))". With just one part, its conditions
			// follow the AND directly.
			boolean bothCases = ((createdAtRange[0] != null || createdAtRange[1] != null) && (createdAtRange[2] != null));
			extraWhereBuf.append(" AND ");
			if (bothCases)
				extraWhereBuf.append("((");
			if (createdAtRange[0] != null || createdAtRange[1] != null) {
				if (createdAtRange[0] != null) {
					String startTime = createdAtRange[0].toString() + " 00:00:00 ";
					extraWhereBuf.append("t.created_at >= ");
					extraWhereBuf.append(dbUtil.genDBTimeStamp(startTime));
				}
				if (createdAtRange[1] != null) {
					// The end date is inclusive up to 23:59:59 of that day.
					String endTime = createdAtRange[1].toString() + " 23:59:59 ";
					if ((createdAtRange[0] != null) && (createdAtRange[1] != null)) {
						extraWhereBuf.append(" AND ");
					}
					extraWhereBuf.append(" t.created_at <= ");
					extraWhereBuf.append(dbUtil.genDBTimeStamp(endTime));
				}
			}
			if (bothCases)
				extraWhereBuf.append(") OR (");
			if (createdAtRange[2] != null) {
				String lastDay = createdAtRange[2].toString() + " 00:00:00 ";
				extraWhereBuf.append(" t.created_at >= ");
				extraWhereBuf.append(dbUtil.genDBTimeStamp(dbUtil.getDBTimeStamp(lastDay, formatDateString)));
				extraWhereBuf.append(" AND t.created_at < ");
				extraWhereBuf.append(dbUtil.genDBTimeStamp(tomorrowTime));
			}
			if (bothCases)
				extraWhereBuf.append("))");
			extraWhereBuf.append("\n");
		}

		lastModifiedAtRange = processDateRange(fs, today, "last_modified_at", null, ve);
		if (lastModifiedAtRange != null) {
			boolean bothCases = ((lastModifiedAtRange[0] != null || lastModifiedAtRange[1] != null) && (lastModifiedAtRange[2] != null));
			extraWhereBuf.append(" AND ");
			if (bothCases)
				extraWhereBuf.append("((");
			if (lastModifiedAtRange[0] != null || lastModifiedAtRange[1] != null) {
				if (lastModifiedAtRange[0] != null) {
					String startTime = lastModifiedAtRange[0].toString() + " 00:00:00 ";
					extraWhereBuf.append(" t.last_modified_at >= ");
					extraWhereBuf.append(dbUtil.genDBTimeStamp(dbUtil.getDBTimeStamp(startTime, formatDateString)));
				}
				if ((lastModifiedAtRange[0] != null) && (lastModifiedAtRange[1] != null)) {
					extraWhereBuf.append(" AND ");
				}
				if (lastModifiedAtRange[1] != null) {
					String endTime = lastModifiedAtRange[1].toString() + " 23:59:59 ";
					extraWhereBuf.append(" t.last_modified_at <= ");
					extraWhereBuf.append(dbUtil.genDBTimeStamp(dbUtil.getDBTimeStamp(endTime, formatDateString)));
				}
			}
			if (bothCases)
				extraWhereBuf.append(") OR (");
			if (lastModifiedAtRange[2] != null) {
				String lastDay = lastModifiedAtRange[2].toString() + " 00:00:00 ";
				extraWhereBuf.append(" t.last_modified_at >= ");
				extraWhereBuf.append(dbUtil.genDBTimeStamp(dbUtil.getDBTimeStamp(lastDay, formatDateString)));
				extraWhereBuf.append(" AND t.last_modified_at < ");
				extraWhereBuf.append(dbUtil.genDBTimeStamp(tomorrowTime));
			}
			if (bothCases)
				extraWhereBuf.append("))");
			extraWhereBuf.append("\n");
		}

		// Only "Y" or "N" add an archive filter. Any other value leaves archived and unarchived
		// tasks both included.
		String isArchived = fs.getValue("is_archived_flag");
		if (isArchived.equals("Y"))
			extraWhereBuf.append(" AND (t.is_archived_flag = 'Y') \n");
		else
			if (isArchived.equals("N"))
			extraWhereBuf.append(" AND (t.is_archived_flag = 'N')\n");

		// -1 is used when the form gives no uda_set.
		int udaSet = fs.getInt("uda_set", -1);

		List udaOrder = project.getProjUda().getTaskListUdaOrder(udaSet);
		for (Iterator it = udaOrder.iterator(); it.hasNext();) {
			UdaDef udaDef = (UdaDef) it.next();
			// UDA types without a case add no condition.
			switch (udaDef.getUdaType()) {
				case 1:
				case 11:
					findTaskUdaInt(udaDef, fs, ve, extraWhereBuf);
					break;
				case 8:
				case 19:
					findTaskUdaFloat(udaDef, fs, ve, extraWhereBuf);
					break;
				case 2:
					findTaskUdaString(udaDef, fs, ve, extraWhereBuf);
					break;
				case 9:
					findTaskUdaUrl(udaDef, fs, ve, extraWhereBuf);
					break;
				case 3:
					findTaskUdaDate(udaDef, today, fs, ve, extraWhereBuf);
					break;
				case 5:
					findTaskUdaSelections(udaDef, fs, ve, extraWhereBuf);
					break;
				case 4:
					findTaskUdaUserID(udaDef, fs, ve, extraWhereBuf);
					break;
			}
		}
		// SDA type 19 has no case here, unlike the UDA switch, so it adds no condition.
		List sdaOrder = project.getProjSda().getListSdaOrder(udaSet);
		for (Iterator it = sdaOrder.iterator(); it.hasNext();) {
			SdaDef sdaDef = (SdaDef) it.next();
			switch (sdaDef.getSdaType()) {
				case 1:
				case 11:
					findTaskSdaInt(sdaDef, fs, ve, extraWhereBuf);
					break;
				case 8:
					findTaskSdaFloat(sdaDef, fs, ve, extraWhereBuf);
					break;
				case 2:
					findTaskSdaString(sdaDef, fs, ve, extraWhereBuf);
					break;
				case 9:
					findTaskSdaUrl(sdaDef, fs, ve, extraWhereBuf);
					break;
				case 3:
					findTaskSdaDate(sdaDef, today, fs, ve, extraWhereBuf);
					break;
				case 5:
					findTaskSdaSelections(sdaDef, fs, ve, extraWhereBuf);
					break;
				case 4:
					findTaskSdaUserID(sdaDef, fs, ve, extraWhereBuf);
					break;
			}
		}
	}

	/**
	 * Wraps str in single quotes, doubling quotes and backslashes: it's becomes 'it''s' and a\b
	 * becomes 'a\\b'. A null str throws NullPointerException from length().
	 */
	@Override
	public StringBuilder addSQLString(StringBuilder buf, String str) {
		// escape string for SQL string literal
		int len = str.length();
		buf.append('\'');
		for (int i = 0; i < len; i++) {
			char ch = str.charAt(i);
			switch (ch) {
			case '\\':
				buf.append("\\\\");
				break;
			case '\'':
				buf.append("''");
				break;
			default:
				buf.append(ch);
				break;
			}
		}
		buf.append('\'');
		return buf;
	}

	private void findTasksIDs(FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
		List tokens = CtuUtil.makeTokens(fs.getValue("task_id"), ", ");
		if (tokens.size() > 0) {
			extraWhereBuf.append(" AND (");
			boolean isFirst = true;
			for (Iterator it = tokens.iterator(); it.hasNext();) {
				String token = (String) it.next();
				if (!isFirst) extraWhereBuf.append(" OR ");
				// Task IDs are compared as quoted string literals.
				extraWhereBuf.append("t.task_id=");
				addSQLString(extraWhereBuf, token);
				isFirst = false;
			}
			extraWhereBuf.append(") \n");
		}
	}

	private void findTasksStates(FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
		String stateKeyStr = fs.getValue("state_key");
		List tokens = CtuUtil.makeTokens(stateKeyStr, ",");
		boolean isFirst = true;
		for (Iterator it = tokens.iterator(); it.hasNext();) {
			String token = (String) it.next();
			// Tokens are trimmed, then zero and non-integer ones are skipped because the key is
			// appended unquoted. "3, 0, x, 5" gives " AND ( t.state_key=3 OR t.state_key=5) ".
			// With no token left, no clause is added.
			token = token.trim();
			// only numeric state keys go into the SQL text
			if (token.length() <= 0 || token.equals("0") || !token.matches("-?\\d+"))
				continue;
			if (isFirst) {
				isFirst = false;
				extraWhereBuf.append(" AND ( ");
			}
			else
				extraWhereBuf.append(" OR ");
			extraWhereBuf.append("t.state_key=");
			extraWhereBuf.append(token);
		}
		if (!isFirst)
			extraWhereBuf.append(") \n");
	}

	private void findTasksOwners(Project proj, FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
		List tokens = CtuUtil.makeTokens(fs.getValue("owner_id"), ", ");
		if (tokens.isEmpty()) return;

		Vector validID = new Vector();
		String userID;
		for (Iterator it = proj.getProjTeam().getAllUserFromProjectMembers().iterator(); it.hasNext();) {
			User user = (User) it.next();
			userID = user.getUserID();
			// Owner IDs are kept only if they belong to a project member, and each is replaced by
			// that member's numeric user key.
			if (tokens.contains(userID)) validID.add(Integer.toString(user.getUserKey()));
		}

		// When no requested owner is a project member, the else branch appends task_owner_key=-1
		// instead of dropping the filter, so the query is not widened to all owners.
		if (validID.size() > 0) {
			extraWhereBuf.append(" AND (");
			extraWhereBuf.append("t.task_owner_key IN (");
			for (int i = 0; i < validID.size(); i++) {
				extraWhereBuf.append(validID.get(i));
				if (i != validID.size() - 1) extraWhereBuf.append(",");
			}
			extraWhereBuf.append(") \n");
			// The first closing parenthesis ends the IN list and the second ends the surrounding
			// group.
			extraWhereBuf.append(") \n");
		}
		else
			extraWhereBuf.append(" AND t.task_owner_key=-1");
	}

}
