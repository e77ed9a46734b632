/*
 * Holds one saved project filter row and turns its encoded query string into SQL predicates to
 * append to a WHERE clause. The query has the form refNo:type,value..., which getAttrRefNo,
 * getAttrRefType and getAttrValue split apart and cache in the underscore fields. genExtraWhere
 * picks the project-level builder when udaSet is -1 and the uda-set builder otherwise; each
 * returns AND clauses that begin with a space. The FormBean half copies the bean's readable
 * properties into a FormSetting under input column names, suffixed by the serial number when one
 * is set, then marks the labels collected by markLabel.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.db.CtuResultSetAdapter;
import com.fenmetia.tm.db.DBUtil;

import java.beans.PropertyDescriptor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtilsBean;

public class ProjFilter implements FormBean {

	private int projFilterKey;
	private int companyKey;
	private int userKey;
	private int projObjKey;
	private int udaSet;
	private String query;

	/**
	 * Reads six columns by position, starting at 1, in the order filter key, company, user,
	 * project, udaSet, query; a SELECT feeding this constructor must list them in that order.
	 */
	public ProjFilter(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		int idx = 1;
		projFilterKey = _rs.getInt(idx++);
		companyKey = _rs.getInt(idx++);
		userKey = _rs.getInt(idx++);
		projObjKey = _rs.getInt(idx++);
		udaSet = _rs.getInt(idx++);
		query = _rs.getString(idx++);
	}

	/**
	 * -1 and the empty string act as "not yet parsed" markers for the lazy getters below.
	 */
	private int _attrRefNo = -1;
	private int _attrRefType = -1;
	private String _attrValue = "";

	public int getAttrRefNo() {
		// Parses the text before the first ':', so "21002:0,abc," gives 21002. If there is no ':'
		// or the prefix is not a number, the exception is swallowed, the field stays -1 and
		// parsing is tried again on the next call.
		if (_attrRefNo == -1) {
			try {
				_attrRefNo = Integer.parseInt(query.substring(0, query.indexOf(":")));
			} catch (Exception e) {
			}
		}
		return _attrRefNo;
	}

	public int getAttrRefType() {
		// Recomputed on every call: takes the first comma field after ':', so "21002:0,abc," gives
		// 0. An empty field keeps the previous value (-1 at first), and a null query throws here
		// because this line is outside the try.
		String attrRefType = query.substring(query.indexOf(":") + 1).split(",")[0];

		if (attrRefType.length() > 0) {
			try {
				_attrRefType = Integer.parseInt(attrRefType);
			} catch (Exception e) {
			}
		}

		return _attrRefType;
	}

	public String getAttrValue() {
		// The result is cached only once it is non-empty; an empty result is parsed again on each
		// call.
		if (_attrValue.isEmpty()) {
			_attrValue = query.substring(query.indexOf(":") + 1);
			String resultValue = "";
			String[] resultValueArray = _attrValue.split(",");

			// Reads _attrRefNo directly, so getAttrRefNo must have run first or these two branches
			// are skipped; both generator methods call it before this getter.
			if (_attrRefNo == 21002) {
				// Drops the last character (the trailing comma) and keeps everything after the
				// first comma, commas included: "0,abc,d," becomes "abc,d".
				String temp = _attrValue.substring(0, _attrValue.length() - 1);

				resultValue = temp.split(",", 2)[1];
			} else if (_attrRefNo == 21014) {
				String idTemp = _attrValue.substring(0, _attrValue.length() - 1);

				resultValue = idTemp.split(",", 2)[1];
			} else {
				// Other refs rejoin fields 1 onward with commas; split has already dropped
				// trailing empty fields, so "5,a,b," yields "a,b".
				for (int x = 0; x < resultValueArray.length; x++) {
					if (x >= 1) {
						resultValue += resultValueArray[x];
						resultValue += ",";
					}
				}
				if (resultValue.endsWith(",")) {
					resultValue = resultValue.substring(0, resultValue.length() - 1);
				}
			}

			_attrValue = resultValue;
		}
		return _attrValue;
	}

	/**
	 * Returns either an empty string or clauses that each start with a space and AND, ready to
	 * follow an existing WHERE condition.
	 */
	public String genExtraWhere(DBUtil dbUtil, String extraParameter, String dateFormat) {
		String extraWhere = "";

		if (udaSet == -1) {
			extraWhere = genExtraWhereForProjectLevel(dbUtil, extraParameter, dateFormat);
		} else {
			extraWhere = genExtraWhereByUdaSet(dbUtil, extraParameter, dateFormat);
		}

		return extraWhere;
	}

	/**
	 * Project rows are aliased p; exactly one branch is chosen by the ref number, then the
	 * active-state clause may follow.
	 */
	private String genExtraWhereForProjectLevel(DBUtil dbUtil, String extraParameter, String dateFormat) {
		StringBuffer sb = new StringBuffer();

		int attrRefNo = getAttrRefNo();
		int attrRefType = getAttrRefType();
		String attrValue = getAttrValue();

		if (attrRefNo == 21000) {
			String orgsKey = extraParameter;
			// Here extraParameter is inserted as a comma-separated org key list; an empty list
			// adds no owner clause.
			if (orgsKey.length() > 0) {
				sb.append(" ");
				sb.append("AND p.proj_owner_key IN");
				sb.append("(SELECT user_key FROM tm_user WHERE org_obj_key IN (");
				sb.append(orgsKey);
				sb.append("))");
			}

		} else if (attrRefNo == 21001) {

			String userProjRoles = "";

			int userKey = 0;
			try {
				// The first character of the value is the member role and the rest is the user
				// key, so "m42" gives role m and user 42; on a parse failure the trace is printed
				// and user 0 is used.
				userProjRoles = attrValue.substring(0, 1);
				userKey = Integer.parseInt(attrValue.substring(1, attrValue.length()));
			} catch (Exception e) {
				e.printStackTrace();
			}

			String projOwnerQuery = "";

			// Only role m also matches projects that the user owns.
			if (userProjRoles.equalsIgnoreCase("m")) {
				projOwnerQuery = String.format(" OR p.proj_owner_key=%d", userKey);
			}

			sb.append(" ");
			sb.append("AND");
			sb.append("(");
			sb.append("(");
			// Matches membership in that role either directly or through any group the user
			// belongs to.
			sb.append(String.format(
					" p.proj_obj_key IN (SELECT proj_obj_key FROM proj_member WHERE user_key=%d AND member_proj_roles='%s')",
					userKey, userProjRoles.replace("'", "''")));
			sb.append(" " + projOwnerQuery);
			sb.append(")");
			sb.append(" OR");
			sb.append("(");
			sb.append(String.format(
					" p.proj_obj_key IN (SELECT proj_obj_key FROM proj_member WHERE user_key IN (SELECT group_key from group_member where user_key=%d) AND member_type='G' AND member_proj_roles='%s')",
					userKey, userProjRoles.replace("'", "''")));
			sb.append(")");
			sb.append(")");

		} else if (attrRefNo == 21002) {// for project name
			sb.append(" AND");
			sb.append(dbUtil.genLIKECondition("p.proj_name", attrValue));
		} else if (attrRefNo == 21014) {// for project id
			sb.append(" AND");
			sb.append(dbUtil.genLIKECondition("p.proj_id", attrValue));
		} else if (attrRefNo == 21003) {// for project owner
			// The owner text is matched with LIKE against both the user name and the user id.
			String ownerName = AppUtil.filterComma(attrValue);

			sb.append(" AND p.proj_owner_key IN (SELECT user_key FROM tm_user WHERE");
			sb.append(" (");
			sb.append(dbUtil.genLIKECondition("user_name", ownerName));
			sb.append(")");
			sb.append(" OR");
			sb.append(" (");
			sb.append(dbUtil.genLIKECondition("user_id", ownerName));
			sb.append(")");
			sb.append(")");

		} else if (attrRefNo == 21010) {// for SPIStatus(SchedulePerformanceIndex)
			String spiStatusValue = AppUtil.filterComma(attrValue);
			// A non-numeric value throws NumberFormatException out of genExtraWhere.
			sb.append(String.format(
					" AND p.proj_obj_key IN (SELECT proj_obj_key FROM proj_performance_master WHERE spi_status = %d)",
					Integer.parseInt(spiStatusValue.trim())));
		} else if (attrRefNo == 21011) {// for States
			// Values 0 to 3 select no state, in progress (a state neither rejected nor finished),
			// rejected, or finished; any other value adds nothing.
			if (attrValue.equals(String.valueOf(0))) {
				sb.append(" AND (p.state_instance_key IS NULL OR p.state_instance_key = 0)");
			} else if (attrValue.equals(String.valueOf(2))) {
				sb.append(
						" AND p.state_instance_key IN (SELECT state_instance_key FROM state_instance WHERE is_rejected_state_flag = 'Y')");
			} else if (attrValue.equals(String.valueOf(3))) {
				sb.append(
						" AND p.state_instance_key IN (SELECT state_instance_key FROM state_instance WHERE is_finished_state_flag = 'Y')");
			} else if (attrValue.equals(String.valueOf(1))) {
				sb.append(
						" AND p.state_instance_key > 0 AND p.state_instance_key NOT IN (SELECT state_instance_key FROM state_instance WHERE is_rejected_state_flag = 'Y' OR is_finished_state_flag = 'Y')");
			}
		} else if (attrRefNo == 21012) {// for SP Project
			if (attrValue.equals(String.valueOf(0))) {
				sb.append(" AND (p.is_sp_proj_flag IS NULL OR p.is_sp_proj_flag = 'N')");
			} else if (attrValue.equals(String.valueOf(1))) {
				sb.append(" AND p.is_sp_proj_flag = 'Y'");
			}
		} else if (attrRefNo == 21015) {// for Customer Name
			if (!attrValue.isEmpty()) {
				// toNumberList parses each item, so a non-numeric item throws rather than reaching
				// the SQL.
				sb.append(" AND (p.customer_key IN (").append(toNumberList(attrValue)).append("))");
			}
		} else if (attrRefNo >= 10000) {
			if (extraParameter.trim().length() > 0) {
				sb.append(extraParameter);

			} else {
				String queryValue = attrValue;
				// types 5 and 10: value is stored wrapped in commas
				if (attrRefType == 5 || attrRefType == 10) {
					queryValue = "," + attrValue + ",";
				}
				// type 3: date
				if (attrRefType == 3) {
					try {
						// If the date does not parse, the raw value is used unchanged.
						queryValue = new CtuDate(attrValue).toYYYYMMDD();
					} catch (Exception e) {

					}
				}
				sb.append(" ");
				sb.append("AND sda");
				sb.append(attrRefNo - 10000);
				sb.append(" LIKE ");
				sb.append("'%");
				// LIKE wildcards in the value are escaped so it matches as a plain substring, with
				// backslash as the escape character.
				sb.append(dbUtil.escapeSpecialCharacters4LikeCondition(queryValue));
				sb.append("%' ESCAPE '\\'");
			}
		}
		// only query active proj
		if (attrRefNo != 21011) { // not for States
			// Added for every ref except 21011, including refs that matched no branch, which then
			// return this clause alone.
			sb.append(
					" AND (p.state_instance_key IS NULL OR p.state_instance_key NOT IN (SELECT state_instance_key FROM state_instance WHERE is_rejected_state_flag = 'Y' OR is_finished_state_flag = 'Y'))");
		}

		return sb.toString();
	}

	/**
	 * Task-side builder: specific refs are checked first, and the final generic branch may add a
	 * uda_set restriction.
	 */
	private String genExtraWhereByUdaSet(DBUtil dbUtil, String extraParameter, String dateFormat) {
		StringBuffer sb = new StringBuffer();

		int attrRefNo = getAttrRefNo();
		int attrRefType = getAttrRefType();
		String attrValue = getAttrValue();

		if (attrRefNo == 21006) {// for owner
			if (udaSet == 1) {
				// Commas are stripped before parsing, so "42," gives 42; udaSet 1 uses
				// topic_owner_key with no uda_set clause. A non-numeric value throws out of this
				// method.
				sb.append(" AND topic_owner_key=" + Integer.parseInt(attrValue
 .replaceAll(",", "").trim()));
			} else {
				sb.append(" AND t.task_owner_key=" + Integer.parseInt(attrValue
 .replaceAll(",", "").trim()));
				sb.append(" AND uda_set=" + udaSet);
			}
		} else if (attrRefNo == 2001 || attrRefNo == 1002) { // Created Date
			if (attrValue.trim().length() > 0) {
				try {
					// The value covers one whole day, from 00:00:00 to 23:59:59, each end
					// formatted by getDBTimeStamp with the caller's dateFormat.
					String startTime = AppUtil.filterComma(attrValue) + " 00:00:00 ";
					String endTime = AppUtil.filterComma(attrValue) + " 23:59:59 ";
					sb.append(" AND t.created_at" + " >=");
					sb.append("'");
					sb.append(dbUtil.getDBTimeStamp(startTime, dateFormat));
					sb.append("'");
					sb.append(" AND t.created_at" + " <=");
					sb.append("'");
					sb.append(dbUtil.getDBTimeStamp(endTime, dateFormat));
					sb.append("'");
				} catch (Exception e) {
					// Replacing the buffer drops any half-built clause; since nothing else has
					// been appended yet, a bad date yields an empty string.
					sb = new StringBuffer();
				}
			}
		} else if (attrRefNo == 2003 || attrRefNo == 1004) { // Last Modified date
			if (attrValue.trim().length() > 0) {
				try {
					String startTime = AppUtil.filterComma(attrValue) + " 00:00:00 ";
					String endTime = AppUtil.filterComma(attrValue) + " 23:59:59 ";
					sb.append(" AND t.last_modified_at" + " >=");
					sb.append("'");
					sb.append(dbUtil.getDBTimeStamp(startTime, dateFormat));
					sb.append("'");
					sb.append(" AND t.last_modified_at" + " <=");
					sb.append("'");
					sb.append(dbUtil.getDBTimeStamp(endTime, dateFormat));
					sb.append("'");
				} catch (Exception e) {
					sb = new StringBuffer();
				}
			}
		} else if (attrRefNo == 1006) { // Todo status
			if (attrValue.trim().length() > 0) {
				try {
					sb.append(" AND t.is_archived_flag" + " =");
					sb.append("'");
					// Single quotes are doubled so the value stays inside the SQL literal.
					sb.append(attrValue.replace("'", "''"));
					sb.append("'");
				} catch (Exception e) {
					sb = new StringBuffer();
				}
			}
		} else if (attrRefNo == 1035) { // Todo estimate method
			if (attrValue.trim().length() > 0) {
				try {
					sb.append(" AND t.percentange_est_method" + " =");
					// A non-numeric value is caught below and yields an empty string.
					sb.append(Integer.parseInt(attrValue.trim()));
				} catch (Exception e) {
					sb = new StringBuffer();
				}
			}
		} else if (attrRefNo == 1025) {// Todo Actual Start Date
			if (attrValue.trim().length() > 0) {
				try {
					// The date is compared as an unquoted YYYYMMDD number, and an unparsable date
					// empties the result; refs 1026 to 1032 and 1050 follow the same pattern.
					String dateValue = new CtuDate(attrValue).toYYYYMMDD();
					sb.append(" AND ts.actual_start" + " =");
					sb.append(dateValue);
				} catch (Exception e) {
					sb = new StringBuffer();
				}
			}
		} else if (attrRefNo == 1026) {// Todo Actual Finish Date
			if (attrValue.trim().length() > 0) {
				try {
					String dateValue = new CtuDate(attrValue).toYYYYMMDD();
					sb.append(" AND ts.actual_finish" + " =");
					sb.append(dateValue);
				} catch (Exception e) {
					sb = new StringBuffer();
				}
			}
		} else if (attrRefNo == 1027) {// Todo Planned Start Date
			if (attrValue.trim().length() > 0) {
				try {
					String dateValue = new CtuDate(attrValue).toYYYYMMDD();
					sb.append(" AND ts.planned_start" + " =");
					sb.append(dateValue);
				} catch (Exception e) {
					sb = new StringBuffer();
				}
			}
		} else if (attrRefNo == 1028) {// Todo Planned Finish Date
			if (attrValue.trim().length() > 0) {
				try {
					String dateValue = new CtuDate(attrValue).toYYYYMMDD();
					sb.append(" AND ts.planned_finish" + " =");
					sb.append(dateValue);
				} catch (Exception e) {
					sb = new StringBuffer();
				}
			}
		} else if (attrRefNo == 1029) {// Todo Early Start Date
			if (attrValue.trim().length() > 0) {
				try {
					String dateValue = new CtuDate(attrValue).toYYYYMMDD();
					sb.append(" AND ts.early_start" + " =");
					sb.append(dateValue);
				} catch (Exception e) {
					sb = new StringBuffer();
				}
			}
		} else if (attrRefNo == 1030) {// Todo Early Finish Date
			if (attrValue.trim().length() > 0) {
				try {
					String dateValue = new CtuDate(attrValue).toYYYYMMDD();
					sb.append(" AND ts.early_finish" + " =");
					sb.append(dateValue);
				} catch (Exception e) {
					sb = new StringBuffer();
				}
			}
		} else if (attrRefNo == 1031) {// Todo Late Start Date
			if (attrValue.trim().length() > 0) {
				try {
					String dateValue = new CtuDate(attrValue).toYYYYMMDD();
					sb.append(" AND ts.late_start" + " =");
					sb.append(dateValue);
				} catch (Exception e) {
					sb = new StringBuffer();
				}
			}
		} else if (attrRefNo == 1032) {// Todo Late Finish Date
			if (attrValue.trim().length() > 0) {
				try {
					String dateValue = new CtuDate(attrValue).toYYYYMMDD();
					sb.append(" AND ts.late_finish" + " =");
					sb.append(dateValue);
				} catch (Exception e) {
					sb = new StringBuffer();
				}
			}
		} else if (attrRefNo == 1011) { // Todo Milestone
			if (attrValue.trim().length() > 0) {
				try {
					sb.append(" AND t.is_milestone_flag" + " =");
					sb.append("'");
					sb.append(attrValue.replace("'", "''"));
					sb.append("'");
				} catch (Exception e) {
					sb = new StringBuffer();
				}
			}
		} else if (attrRefNo == 1050) {// Todo Estimated Finish Date
			if (attrValue.trim().length() > 0) {
				try {
					String dateValue = new CtuDate(attrValue).toYYYYMMDD();
					sb.append(" AND ts.estimated_finish" + " =");
					sb.append(dateValue);
				} catch (Exception e) {
					sb = new StringBuffer();
				}
			}
		} else {
			// udaSet 1 and 5 add no uda_set restriction; -1 never reaches this method through
			// genExtraWhere.
			if (udaSet != 1 && udaSet != -1 && udaSet != 5) {
				sb.append(" AND uda_set=" + udaSet);
			}

			if (attrRefNo >= 10000) {
				if (extraParameter.trim().length() > 0) {
					sb.append(extraParameter);

				} else {
					String queryValue = attrValue;
					// types 5 and 10: value is stored wrapped in commas
					if (attrRefType == 5 || attrRefType == 10) {
						queryValue = "," + attrValue + ",";
					}
					// type 3: date
					if (attrRefType == 3) {
						try {
							queryValue = new CtuDate(attrValue).toYYYYMMDD();
						} catch (Exception e) {

						}
					}
					sb.append(" ");
					// udaSet 5 reads sda columns from alias d, all other sets from alias t.
					if (udaSet == 5) {
						sb.append("AND d.sda");
					} else {
						sb.append("AND t.sda");
					}
					sb.append(attrRefNo - 10000);
					sb.append(" LIKE ");
					sb.append("'%");
					sb.append(dbUtil.escapeSpecialCharacters4LikeCondition(queryValue));
					sb.append("%' ESCAPE '\\'");
				}
			} else {
				if (extraParameter.trim().length() > 0) {
					sb.append(extraParameter);
				} else {
					String queryValue = attrValue;
					// types 5 and 10: value is stored wrapped in commas
					if (attrRefType == 5 || attrRefType == 10) {
						queryValue = "," + attrValue + ",";
					}
					// type 3: date
					if (attrRefType == 3) {
						try {
							queryValue = new CtuDate(attrValue).toYYYYMMDD();
						} catch (Exception e) {
						}
					}
					sb.append(" ");
					// Refs below 10000 use column uda followed by the ref number itself, so 1040
					// uses uda1040.
					sb.append("AND uda");
					sb.append(attrRefNo);
					sb.append(" LIKE ");
					sb.append("'%");
					sb.append(dbUtil.escapeSpecialCharacters4LikeCondition(queryValue));
					sb.append("%' ESCAPE '\\'");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Turns "3, 7,,9" into "3,7,9": blank items are skipped and each other item goes through
	 * Long.parseLong, whose NumberFormatException propagates to the caller.
	 */
	private static String toNumberList(String value) {
		StringBuilder list = new StringBuilder();
		for (String item : value.split(",")) {
			String s = item.trim();
			if (s.isEmpty()) {
				continue;
			}
			if (list.length() > 0) {
				list.append(",");
			}
			list.append(Long.parseLong(s));
		}
		return list.toString();
	}

	/**
	 * @return the projFilterKey
	 */
	public int getProjFilterKey() {
		return projFilterKey;
	}

	/**
	 * @param projFilterKey
	 *            the projFilterKey to set
	 */
	public void setProjFilterKey(int projFilterKey) {
		this.projFilterKey = projFilterKey;
	}

	/**
	 * @return the companyKey
	 */
	public int getCompanyKey() {
		return companyKey;
	}

	/**
	 * @param companyKey
	 *            the companyKey to set
	 */
	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	/**
	 * @return the userKey
	 */
	public int getUserKey() {
		return userKey;
	}

	/**
	 * @param userKey
	 *            the userKey to set
	 */
	public void setUserKey(int userKey) {
		this.userKey = userKey;
	}

	/**
	 * @return the projObjKey
	 */
	public int getProjObjKey() {
		return projObjKey;
	}

	/**
	 * @param projObjKey
	 *            the projObjKey to set
	 */
	public void setProjObjKey(int projObjKey) {
		this.projObjKey = projObjKey;
	}

	/**
	 * @return the udaSet
	 */
	public int getUdaSet() {
		return udaSet;
	}

	/**
	 * @param udaSet
	 *            the udaSet to set
	 */
	public void setUdaSet(int udaSet) {
		this.udaSet = udaSet;
	}

	/**
	 * @return the query
	 */
	public String getQuery() {
		// Returns an empty string instead of null; the parsing getters read the field directly and
		// do not get this default.
		return query == null ? "" : query;
	}

	/**
	 * @param query
	 *            the query to set
	 */
	public void setQuery(String query) {
		this.query = query;
	}

	// FormBean related
	// ====================================
	private int beanSerialNumber = -1;

	/**
	 * A negative serial number means input column names get no suffix.
	 */
	@Override
	public void setBeanSerialNumber(int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}

	public int getBeanSerialNumber() {
		return beanSerialNumber;
	}

	/**
	 * Names collected by markLabel, passed to the FormSetting at the end of toFormSetting.
	 */
	private List<String> invalidFieldNames = new ArrayList<String>();

	@Override
	public void markLabel(String name) {
		invalidFieldNames.add(name);
	}

	private void markFormSettingLabel(FormSetting fs) {
		for (String label : invalidFieldNames) {
			fs.markLabel(computeInputColumnName(label));
		}
	}

	// ====================================

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();

	/**
	 * Reads a property through BeanUtils; any failure, including a null value whose toString
	 * throws, yields an empty string.
	 */
	@Override
	public String getValue(String name) {
		try {
			return pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception e) {
			return "";
		}
	}

	// compute column name for input control
	private String computeInputColumnName(String propertyName) {
		// With serial 2 the converted name gets "_2" appended; with the default -1 it is left as
		// is.
		if (beanSerialNumber < 0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		} else {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
		}

	}

	// copy all properties of bean to FormSetting
	@Override
	public void toFormSetting(FormSetting fs) {
		// Every readable property, including derived ones such as attrValue, is read through
		// getValue; an exception while listing descriptors stops the copy, but labels are still
		// marked.
		try {
			PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
			for (int i = 0; i < descriptors.length; i++) {
				String propertyName = descriptors[i].getName();
				String inputColumnName = computeInputColumnName(propertyName);
				fs.put(inputColumnName, getValue(propertyName));
			}
		} catch (Exception e) {
		}
		markFormSettingLabel(fs);
	}

	public ProjFilter() {
	}

}
