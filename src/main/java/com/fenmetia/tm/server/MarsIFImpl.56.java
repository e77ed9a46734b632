package com.fenmetia.tm.server;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.CommonAttributeDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MarsAttribute;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.dao.MarsBiaDefDaoIF;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.data.dao.MarsUdaDefDaoIF;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import lombok.SneakyThrows;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Caches MarsModule objects per Integer key and writes Mars notification records, meeting
 * attendants and the display order of issue attributes through three DAOs; the reorder and restore
 * methods drop the company's cached module after writing, so the next read does not return stale
 * ordering.
 */
@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF {
	final static Logger LOGGER = LoggerFactory.getLogger(MarsIFImpl.class);
	
	@Autowired
	private MarsDaoIF MarsDao;
	@Autowired
	private MarsBiaDefDaoIF MarsBiaDefDao;
	@Autowired
	private MarsUdaDefDaoIF MarsUdaDefDao;
	
	@Autowired
	private NotificationTargetIF notificationTargetIF;

	@Override
	@Transactional
	public void clearMarsNotificationRecord(int sentAt) {
		// A non-positive sentAt is ignored and nothing is deleted.
		if(sentAt<=0)	return;
		MarsDao.deleteMarsNotificationRecordNotSentAt(sentAt);
	}

	@Override
	@Transactional
	public void clearMarsNotificationRecordByIssueObjKeyAndNotificationObjKey(
			int issueObjKey, int notificationObjKey) {
		// Both keys must be positive; otherwise the call does nothing.
		if(issueObjKey<=0 || notificationObjKey<=0)	return;
		MarsDao.deleteCertainMarsNotificationRecord(issueObjKey, notificationObjKey);
	}

	@Override
	@Transactional
	@SneakyThrows
	public void addMeetingAttendants(int meetingObjKey, int meetingInstanceID, int mmObjKey, JSONArray addUsers) {
		// Each entry in addUsers gets a fresh key from genMarsKey, and its JSON object is updated
		// in place. Any failure, such as a missing "key" or a non-numeric value, is logged and
		// rethrown as ServerException.
		try {
			for (int index = 0; index < addUsers.length(); index++) {
				JSONObject user = addUsers.getJSONObject(index);
				int meetingAttendantID = genMarsKey();

				String userKeyString = user.getString("key");
				// Quotes are stripped before parsing, so a key of "\"42\"" becomes "42" and then
				// 42.
				userKeyString = userKeyString.replaceAll("\"", "");
				int userKey = Integer.parseInt(userKeyString);

				MarsDao.createMeetingAttendants(meetingAttendantID, meetingObjKey, meetingInstanceID, mmObjKey, userKey, "C");
				// The new ID is stored wrapped in quotes: ID 17 becomes the string "\"17\"".
				user.put("attendantID", String.format("\"%s\"",meetingAttendantID + ""));
			}
		} catch (Exception e) {
			LOGGER.warn("add meeting attendants failed!", e);
			throw new ServerException(e);
		}
	}

	@Override
	@Transactional
	@SneakyThrows
	public void reorderMarsAttributes(Company company, FormSetting fs, ValidationException e) {
		// A missing issue_type_key defaults to -1, which adds the message and returns before any
		// write.
		int issueTypeKey = fs.getInt("issue_type_key", -1);
		int companyKey = company.getCompanyKey();
		if (issueTypeKey < 0) {
			LOGGER.warn("reorder mars issue uda failed! issueTypeKey < 0 ");
			e.addMessage("msg.mars.reorder_issue_uda_fail");
			return;
		}
		List<CommonAttributeDef> newOrder = new ArrayList<>();
		MarsModule marsModule = getMarsModule(company);
		MarsAttribute MarsAttr = marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey);
		List<CommonAttributeDef> marsAttrList = MarsAttr.getAllAttributeOrder();
		// Attributes with these three refNos are excluded, so they take no position in the seqNo_
		// numbering below.
		marsAttrList = marsAttrList.stream()
				.filter(x -> (x.getRefNo() != 6008) &&
						(x.getRefNo() != 6009)	&&
						(x.getRefNo() != 6014))
				.collect(Collectors.toList());

		// i runs from 1, so the k-th remaining attribute reads form field seqNo_k. If that field
		// is absent, the attribute keeps its current seqNo.
		int i = 0;

		// The TreeMap sorts by the posted value, and ties keep list order. For example,
		// seqNo_1=2.0, seqNo_2=1.5, seqNo_3=2.0 yields attribute 2, then attribute 1, then
		// attribute 3.
		TreeMap<Float, List<CommonAttributeDef>> sortMap = new TreeMap<>();
		for (CommonAttributeDef attr : marsAttrList) {
			i++;
			Float newSeqNo = fs.getFloat("seqNo_" + i, attr.getSeqNo());
			List<CommonAttributeDef> tmpList = sortMap.computeIfAbsent(newSeqNo, k -> new ArrayList<>());
			tmpList.add(attr);
		}

		// i now counts distinct keys, so tied attributes get the same in-memory seqNo. Category 3
		// is shifted down by the bias length.
		i = 0;
		for (Float newSeqNo : sortMap.keySet()) {
			List<CommonAttributeDef> tmpList = sortMap.get(newSeqNo);
			for (CommonAttributeDef attr : tmpList) {
				if (attr.getCategory() == 3) {
					attr.setSeqNo(i - AppConstants.ORDERED_MARS_ISSUE_BIAS.length);
				} else {
					attr.setSeqNo(i);
				}
				newOrder.add(attr);
			}
			i++;
		}

		// Every pair compares equal, and Collections.sort is stable, so newOrder keeps the order
		// built above.
		Collections.sort(newOrder, new Comparator<CommonAttributeDef>() {
			@Override
			public int compare(CommonAttributeDef o1, CommonAttributeDef o2) {

				return 0;
			}
		});
		// The written sequence starts at getFirstSeqNo() and rises by one per attribute, so stored
		// numbers are distinct even for ties. Category 1 goes to the BIA table; all other
		// categories go to the UDA table with the bias subtracted.
		int seqNo = getFirstSeqNo();

		for (CommonAttributeDef marsAttrDef : newOrder) {
			if (marsAttrDef.getCategory() == 1) {
				MarsBiaDefDao.setBiaDefSeqNo(companyKey, issueTypeKey, 1, marsAttrDef.getRefNo(), seqNo);
			} else {
				MarsUdaDefDao.setMarsUdaDefSeqNo(companyKey, issueTypeKey, 1, marsAttrDef.getRefNo(), seqNo - AppConstants.ORDERED_MARS_ISSUE_BIAS.length);
			}
			seqNo++;
		}
		removeCachedMarsModule(company.getCompanyKey());
	}

	/**
	 * Evicts every "marsModules" cache entry. Unlike reorderMarsAttributes, it passes the caller's
	 * set rather than 1.
	 */
	@CacheEvict(value = { "marsModules" }, allEntries = true)
	public void reStoreDefaultSortMartAttributes(Company company, int issueTypeKey, int set) {
		int companyKey = company.getCompanyKey();

		// The map must contain both "bia" and "uda" entries, each mapping a refNo to its default
		// seqNo.
		Map<String, Map<Integer, Integer>> refNoM2DefaultSeqNoMap = getRefNoM2DefaultBiaSeqNoMap(companyKey, issueTypeKey, set);

		for (Integer refNo : refNoM2DefaultSeqNoMap.get("bia").keySet()){
			int biaRefNo = refNo;
			int biaSeqNo = refNoM2DefaultSeqNoMap.get("bia").get(biaRefNo);
			MarsBiaDefDao.setBiaDefSeqNo(companyKey, issueTypeKey, set, biaRefNo, biaSeqNo);
		}

		for (Integer refNo : refNoM2DefaultSeqNoMap.get("uda").keySet()) {
			int udaRefNo = refNo;
			int udaSeqNo = refNoM2DefaultSeqNoMap.get("uda").get(udaRefNo);
			MarsUdaDefDao.setMarsUdaDefSeqNo(companyKey, issueTypeKey, set, udaRefNo, udaSeqNo);
		}

		// Also drops the company's module from the timestamped cache, which is separate from the
		// Spring cache evicted above.
		removeCachedMarsModule(company.getCompanyKey());

	}
}
