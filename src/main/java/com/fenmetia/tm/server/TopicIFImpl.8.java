/*
 * Service for topic operations. The search method builds an SQL condition fragment from an owner,
 * optional project keys and day-based date bounds, then passes it to findTopics. The owner
 * handover runs in two steps. getBatchChangeTopicOwnerDataList fills a caller-supplied update list
 * and log map, and batchChangeTopicOwner then applies that list in one transaction. Other methods
 * resolve a topic from form input or the cached project path, normalize an organization access
 * list, or delegate a web service update to compoundIF.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.HandoverItem;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.RuleParameter;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.webmacro.servlet.WebContext;

@Service
public class TopicIFImpl implements TopicIF {

	@Autowired
	private Application	_app	= null;

	@Autowired
	private DBUtil dbUtil;

	@Autowired
	private TaskReportIF taskReportIF ;
	@Override
	public List<TopicBase> findTopicsByUserKeyAndProjObjKey(int companyKey, int userKey, String projObjKeys,
			CtuDate createdAtFrom, CtuDate createdAtTo, CtuDate modifiedAtFrom, CtuDate modifiedAtTo) {

		// The timestamp format depends on the database type and is used to parse each date bound
		// below.
		String formatDateString = this.taskReportIF.getTimeStampFormatString(this._app.getDbType());

		// WHERE 句の構築
		StringBuilder sql = new StringBuilder();
		// The owner condition is always applied, and every fragment starts with " AND" so that
		// findTopics can append it to its own WHERE clause.
		sql.append(" AND t.topic_owner_key = ").append(userKey).append(" ");
		if (projObjKeys != null && projObjKeys.trim().length() > 0) {
			// IN 句には数値のキーのみを許可する
			for (String key : projObjKeys.split(",")) {
				// Any non-numeric or empty token throws NumberFormatException before the raw
				// string reaches the IN clause. For example, "3, 7" passes after trimming, but
				// "3,,7" or "3,x" aborts.
				Integer.parseInt(key.trim());
			}
			sql.append(" AND t.proj_obj_key in (").append(projObjKeys).append(") ");
		}
		// Empty dates add no bound. From-dates start at 00:00:00 and to-dates end at 23:59:59, so
		// the same day given as both bounds covers that whole day.
		if (!createdAtFrom.isEmpty()) {
			String time = createdAtFrom + " 00:00:00";
			sql.append(" AND t.created_at >= ").append(dbUtil.genDBTimeStamp(dbUtil.getDBTimeStamp(time, formatDateString)));
		}
		if (!createdAtTo.isEmpty()) {
			String time = createdAtTo + " 23:59:59";
			sql.append(" AND t.created_at <= ").append(dbUtil.genDBTimeStamp(dbUtil.getDBTimeStamp(time, formatDateString)));
		}
		if (!modifiedAtFrom.isEmpty()) {
			String time = modifiedAtFrom + " 00:00:00";
			sql.append(" AND t.last_modified_at >= ").append(dbUtil.genDBTimeStamp(dbUtil.getDBTimeStamp(time, formatDateString)));
		}
		if (!modifiedAtTo.isEmpty()) {
			String time = modifiedAtTo + " 23:59:59";
			sql.append(" AND t.last_modified_at <= ").append(dbUtil.genDBTimeStamp(dbUtil.getDBTimeStamp(time, formatDateString)));
		}

		return this.findTopics(companyKey, sql.toString());
	}

	@Autowired
	private UserIF userIF			= null;

	@Override
	public void getBatchChangeTopicOwnerDataList(Map<Integer, List<HandoverItem> > handoverData, Company company, int fromUserKey, User modifier, Map<Integer, String> logMap, List<String> updateList)
			throws ServerException {
		CtuResourceBundle rb = modifier.getResourceBundle();
		// An unknown user produces an empty name in the change log rather than failing.
		User u1 = this.userIF.getUserByUserKey(company, fromUserKey);
		for (int userKey : handoverData.keySet())
		{
			User u2 = this.userIF.getUserByUserKey(company, userKey);
			List<HandoverItem> dataList = handoverData.get(userKey);
			for (HandoverItem item : dataList) {
				int topicObjKey = item.getObjKey();
				// Each entry is encoded as "topicObjKey,userKey" for batchChangeTopicOwner to
				// parse; for example, topic 15 handed to user 4 gives "15,4".
				updateList.add(topicObjKey+","+userKey);
				StringBuilder log = new StringBuilder();
				LogUtil.makeChangeLog(log, rb.getString("wm.label.to_do_auth_p"), u1 == null ? "" : u1.getDisplayName(), u2 == null ? "" : u2.getDisplayName(), rb, true);
				// The log is keyed by topic only, so a topic listed under two target users keeps
				// only the later log text, while updateList keeps both entries.
				logMap.put(topicObjKey, log.toString());
			}
		}
	}
	/**
	 * 「一括所有者変更」において、トピックごとに所有者を更新する。
	 */
	@Override
	@Transactional
	@TransRetry
	public void batchChangeTopicOwner(List<String> updateList) {
		// All updates run in one transaction, so a malformed entry that throws
		// NumberFormatException aborts the whole batch.
		for (String target : updateList) {
			String [] buf = target.split(",");
			this.updateTopicOwner(Integer.parseInt(buf[0]), Integer.parseInt(buf[1]));
		}

	}

	@Override
	public Topic computeTopic(WebContext cont, VirtualSession vs, FormSetting fs) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		int topicKey = -1;
		Topic topic = null;
		if (fs.containsKey("objKey") || fs.containsKey("obj_key"))
		{
			// objKey takes precedence, then obj_key, and -1 is used when neither yields a value.
			topicKey = fs.getInt("objKey", fs.getInt("obj_key", -1));
			if (topicKey < 0) {
				throw new InvalidParameterServerException("missing topic key");
			}
			topic = this.getTopic(company, topicKey);
		}
		else
		{
			// Without a key in the form, the topic comes from the project path cached for this
			// session, reloaded by its object key.
			ProjectPath pp = ProjectPath.getCachedProjectPath(cont, vs, false);
			if (pp != null && pp.getTopic() != null)
			{
				topic = this.getTopic(company, pp.getTopic().getTopicObjKey());
			}
		}
		// Both branches can leave topic null, so this single check rejects an unknown key and a
		// missing cached path alike.
		if (topic == null) {
			throw new InvalidParameterServerException("invalid topic key");
		}
		return topic;
	}

	@Override
	public String computeOrgAccessList(FormSetting fs)
	{
		String accessAll = fs.getValue("access_list_all");
		// "Y" or "*" grants access to all organizations and skips the list entirely.
		if (accessAll.equals("Y") || accessAll.equals("*"))
		{
			return "*";
		}
		List<?> orgKeys = CtuUtil.makeTokens(fs.getValue("org_access_list"), ",");
		// The HashSet drops duplicate keys but does not keep their original order in the joined
		// result.
		Set<Object> uniqueOrgKeys = new HashSet<Object>(orgKeys); // 重複を排除したリスト
		return CtuUtil.joinTokens(uniqueOrgKeys, ","); // カンマ区切りの文字列に変換
	}

	@Override
	@Transactional
	@TransRetry
	public void updateTopicFromWebService(int companyKey, Project proj, TopicBase topic, 
			RuleParameter param, String returnValue) {
		
		// The transaction and retry annotations on this method wrap the delegated update.
		this.compoundIF.minTopicMakerService(companyKey, proj, topic, param, returnValue);
	}
}
