/*
 * Implements MarsIF as a Spring service that extends TimestampedObjectCacheManager<Integer,
 * MarsModule>. The simple query methods pass straight to MarsDaoIF. The heavier methods prefill a
 * new issue's form from a related issue and run the issue substitution workflow.
 * fillRelatedIssueFormSetting reads the field mappings stored for a source and target issue type,
 * resolves each source value (plain UDA, built-in attribute or computed virtual total), routes it
 * through the static auto-filler table or the multi-layer tree mapping, and copies the result into
 * the caller's FormSetting under first-tab keys. The substitution methods read JSON form input
 * through the validateAndGet helpers, collect messages, and create or update issues and log
 * attachments only after validation has passed, inside transactions.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.CommonAttributeDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueStateDef;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.UdaMultiLayerSelection;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.itextpdf.text.DocumentException;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring shares one instance between callers, so per-call state lives in locals. Apart from the
 * inherited cache, the only shared state is the injected collaborators and the static filler table
 * and date set.
 */
@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF
{
	/**
	 * Receives one info entry listing every auto-filled key. It also receives the translated
	 * validation details of the substitution flow, at warn and error level.
	 */
	static final Logger LOGGER = LoggerFactory.getLogger(MarsIFImpl.class);

	/**
	 * Strategy for writing one built-in attribute into a FormSetting from a source string.
	 * Implementations receive this service so they can call its private lookups such as
	 * getUserByUserId. They also receive the company and the target issue type key as context.
	 */
	private interface FormSettingAutoFiller {
		void autoFill(MarsIFImpl marsIF, Company company, int targetIssueTypeKey, FormSetting<?> out,
				String value);
	}

	/**
	 * userIF resolves users by ID or key, and companyIF finds companies, orgs, admin users and
	 * spawned tasks. MarsDao carries the persistence calls that the pass-through methods below
	 * forward unchanged.
	 */
	@Autowired private UserIF userIF;
	@Autowired private CompanyIF companyIF;
	@Autowired private MarsDaoIF MarsDao;

	/**
	 * Maps a target refNo that is not an issue UDA to the filler that writes it.
	 * fillRelatedIssueFormSetting consults it only when isIssueUDA(udaRefNoTo) is false, and it
	 * skips target refNos that have no entry.
	 */
	public static final Map<Integer, MarsIFImpl.FormSettingAutoFiller> ISSUE_BIA_AUTO_FILL_HANDLER;

	/**
	 * Source refNos whose value, when mapped into a UDA target, is replaced by the yyyy-MM-dd text
	 * from retrieveIssueDateBiasForAutoFill instead of the raw getBiaValue result.
	 */
	public static final Set<Integer> ISSUE_BIA_DATES;


	/**
	 * Pure delegation to the DAO, with no caching or argument checks at this level.
	 */
	@Override
	public int getProjIssueTypeCountOfStatusKey(
		int pCompanyKey, int pProjObjKey, int pTaskKey, int pIssueTypeKey, int pStatusKey)
	{
		return MarsDao.getProjIssueTypeCountOfStatusKey(pCompanyKey, pProjObjKey, pTaskKey, pIssueTypeKey, pStatusKey);
	}

	@Override
	public List<IssueStateDef> loadIssueStateDefsOrderByDefine(int pIssueTypeKey, String pIssueStateOrder)
	{
		return MarsDao.loadIssueStateDefsOrderByDefine(pIssueTypeKey, pIssueStateOrder);
	}

	@Override
	public int getIssueStateDefCount(int pIssueStateKey)
	{
		return MarsDao.getIssueStateDefCount(pIssueStateKey);
	}

	/**
	 * fillRelatedIssueFormSetting unboxes the udaRefNoFrom and udaRefNoTo entries of every
	 * returned map to int. Each mapping therefore has to carry both keys with non-null values.
	 */
	@Override
	public List<Map<String, Integer>> getRelatedIssueAutoFilledFields(
		int companyKey, int issueTypeKeyFrom, int issueTypeKeyTo)
	{
		return MarsDao.getRelatedIssueAutoFilledFields(companyKey, issueTypeKeyFrom, issueTypeKeyTo);
	}

	/**
	 * Persists the mapping list for the company and issue type pair. Every auto-fill reads it back
	 * through getRelatedIssueAutoFilledFields, so a change takes effect on the next fill.
	 */
	@Override
	public void saveRelatedIssueAutoFilledFields(
		int companyKey, int issueTypeKeyFrom, int issueTypeKeyTo, List<Map<String, Integer>> autoFilledFields)
	{
		MarsDao.saveRelatedIssueAutoFilledFields(companyKey, issueTypeKeyFrom, issueTypeKeyTo, autoFilledFields);
	}

	/**
	 * Builds a filler that copies the value to a single key. A null value becomes an empty string,
	 * so the key is always written when this filler runs.
	 */
	private static FormSettingAutoFiller createTextFormSettingAutoFiller(String key) {
		return (__, ___, ____, fs, value) -> fs.put(key, value == null ? "" : value);
	}

	/**
	 * Builds a filler that parses the value with three patterns in turn. On success it writes the
	 * formatted date to dateKey+"0", and hour and minute to dateKey+"1" and dateKey+"2" when the
	 * input had a time. With supportTimestamp true and a date-only input, the current hour and
	 * minute are written instead.
	 */
	private static FormSettingAutoFiller createDateFormSettingAutoFiller(
		String dateKey, boolean supportTimestamp)
	{
		return (__, ___, ____, fs, value) -> {
			// The pattern with a time is tried first because SimpleDateFormat.parse stops after
			// the date part. A value with a time would otherwise match the date-only pattern and
			// lose its hour and minute. Compact input without dashes fails the first two patterns
			// and reaches the last.
			List<String> dfList = List.of("yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyyMMdd");
			// Parallel to dfList: entry i tells whether pattern i carries hour and minute.
			List<Boolean> hasTimestamp = List.of(true, false, false);
			// ts stays null until a pattern succeeds. A null value makes parse throw, the
			// exception is swallowed, and so a null input writes nothing.
			Timestamp ts = null;
			boolean setTimestampToOutput = false;
			for(int i = 0; i < dfList.size(); i++) {
				try {
					DateFormat df = new SimpleDateFormat(dfList.get(i));
					ts = new Timestamp(df.parse(value).getTime());
					setTimestampToOutput = hasTimestamp.get(i);
				} catch (Exception ignored) {
					// do nothing
				}
				// Stop at the first successful pattern so that setTimestampToOutput reflects the
				// pattern that actually parsed.
				if(ts != null)
					break;
			}

			if(ts != null) {
				// Suffix 0 gets CtuUtil.formatDate of the timestamp. Suffixes 1 and 2 get the hour
				// of day (0 to 23) and the minute as unpadded numbers, so nine o'clock is written
				// as "9", not "09".
				fs.put(dateKey + "0", CtuUtil.formatDate(ts));
				// Calendar.getInstance uses the same default time zone as the SimpleDateFormat
				// that parsed the value, so the hour read back matches the hour in the input.
				Calendar c = Calendar.getInstance();
				c.setTime(ts);
				if(setTimestampToOutput) {
					fs.put(dateKey + "1", c.get(Calendar.HOUR_OF_DAY) + "");
					fs.put(dateKey + "2", c.get(Calendar.MINUTE) + "");
				} else {
					if(supportTimestamp) {
						// The input had no time, so the current time of day is used, because a
						// field that supports a timestamp needs an hour and a minute.
						c.setTime(new Date());
						fs.put(dateKey + "1", c.get(Calendar.HOUR_OF_DAY) + "");
						fs.put(dateKey + "2", c.get(Calendar.MINUTE) + "");
					}
				}
			}
		};
	}

	/**
	 * Any failure of the lookup, not only an unknown ID, becomes null. Callers treat errors and
	 * unknown IDs alike and move on to the next candidate.
	 */
	private User getUserByUserId(Company company, String userID) {
		try {
			return userIF.getUserByUserID(company, userID);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Writes four keys, each built as keyAfterPrefix + part + keySuffix. For "owner" and "_0"
	 * these are owner_key_0 (user key), owner_key_show_0 ("name (id)"), owner_org_show_0 and
	 * owner_org_show_hidden_0 (org key). user must not be null.
	 */
	private static void setFormSettingUserValue(
		FormSetting<?> formSetting, String keyAfterPrefix, String keySuffix, User user)
	{
		formSetting.put(keyAfterPrefix + "_key" + keySuffix, user.getUserKey() + "");
		formSetting.put(
			keyAfterPrefix + "_key_show" + keySuffix,
			String.format("%s (%s)", user.getUserName(), user.getUserID())
		);
		formSetting.put(keyAfterPrefix + "_org_show" + keySuffix, user.getOrg());
		formSetting.put(keyAfterPrefix + "_org_show_hidden" + keySuffix, user.getOrgKey() + "");
	}

	/**
	 * Builds a filler for a comma-separated list of user IDs. The first ID that resolves wins and
	 * is written with an empty suffix, and if none resolves nothing is written. Example: for "a,b"
	 * where only b exists, b's details are written.
	 */
	private static FormSettingAutoFiller createUserIDFormSettingAutoFiller(String keyAfterPrefix) {
		return (marsIF, company, targetIssueTypeKey, fs, value) -> {
			if(value == null) return;
			// Entries are not trimmed, so in "a, b" the second lookup is for " b" with its leading
			// space.
			String[] split = value.split(",");
			for(String userID : split) {
				User user = marsIF.getUserByUserId(company, userID);
				if (user != null) {
					setFormSettingUserValue(fs, keyAfterPrefix, "", user);
					break;
				}
			}
		};
	}

	/**
	 * RefNos 0 through 199 are issue UDAs. Every other refNo, including the negative virtual ones,
	 * is handled as a built-in attribute.
	 */
	@Override
	public boolean isIssueUDA(int refNo)
	{
		return refNo < 200 && refNo >= 0;
	}

	/**
	 * Only 6010, 6011 and 6012 are mapped, to plan start, plan finish and actual finish. Any other
	 * ID, or a null timestamp, yields an empty string rather than null.
	 */
	public String retrieveIssueDateBiasForAutoFill(Issue issue, int autoFillIssuePropertyID) {
		Timestamp bia = null;
		switch(autoFillIssuePropertyID) {
			case 6010:
				bia = issue.getPlanStart();
				break;
			case 6011:
				bia = issue.getPlanFinish();
				break;
			case 6012:
				bia = issue.getActualFinish();
				break;
		}
		if(bia != null) {
			// Only the date is kept; the time of day is dropped, using the default time zone.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			return df.format(bia);
		}
		return  "";
	}


	/**
	 * Maps a node of one multi-layer selection UDA to a node of another. The source node's value
	 * path is read as a comma-separated list, and leading entries that are absent from the
	 * target's first layer are dropped. The remaining entries are then walked down the target tree
	 * one layer per entry. The result is the objKey of the last matched node, or an empty string
	 * when the walk fails.
	 */
	public String getMutliLayerSelectionAutoFill(String uda_value_from, int issueTypeKey, MarsUdaDef src, MarsUdaDef tgt) {
		UdaMultiLayerSelection tree_from = UdaMultiLayerSelection.getNodesAsTree(
			src.getCompanyKey(), issueTypeKey, new JSONObject(src.getUdaAttr4()));
		// uda_value_from must be a numeric node objKey. parseInt throws on anything else,
		// including null, and the caller swallows that exception, which leaves the key unchanged.
		String target_value = tree_from.getValueListFromNodeObjKey(
			Integer.parseInt(uda_value_from));
		
		List<String> target_value_list = Arrays.stream(target_value.split(","))
			.collect(Collectors.toList());
		
		UdaMultiLayerSelection tree_to = UdaMultiLayerSelection.getNodesAsTree(
			tgt.getCompanyKey(), issueTypeKey, new JSONObject(tgt.getUdaAttr4()));
		
		// A target tree with no first layer cannot hold any value, so nothing is filled.
		List<JSONObject> first_layer_update = tree_to.getNodesOfCertainLevel(1);
		if(first_layer_update == null) {
			return "";
		}
			
		
		// Example: path "A,B,C" with a target first layer holding B is trimmed to "B,C". If no
		// entry matches, trimming stops at the last entry, which then has to match in the first
		// layer or the walk fails.
		List<String> first_layer_values_update = first_layer_update
			.stream()
			.map(node -> node.getString("value"))
			.collect(Collectors.toList());

		// drop leading values that do not exist in the first layer of the target tree
		while(first_layer_values_update.contains(target_value_list.get(0)) == false &&
			target_value_list.size() > 1) {
			// remove first node
			target_value_list.remove(0);
		}

		
		// loop to add layer
		JSONArray layers = tree_to.getLayers(); 
		// curTargetNode tracks the deepest matched node. getNode turns false when the walk has to
		// stop early.
		JSONObject curTargetNode = null;
		boolean getNode = true;
		for (int i = 0; i < target_value_list.size(); i++) {
			String v = target_value_list.get(i);
			// deal with if child node empty
			if (tree_to.getChildNodes().length() == 0){
				// Reaching a leaf while more than one entry remains rejects the fill. Reaching a
				// leaf at the final entry stops the walk and keeps the node already matched, so
				// that final entry is ignored.
				if(i != target_value_list.size() -1){
					getNode = false;
				}
				break;
			}
			try{
				// Any exception from the child lookup or from writing into the returned node
				// abandons the walk with no result.
				curTargetNode = UdaMultiLayerSelection.getChildNodeByValue(tree_to.getChildNodes(), v);
				// The root's layers array is copied onto each matched child, so every subtree
				// wrapper carries the same layer definitions as the root.
				curTargetNode.put("layers", layers);
				tree_to = new UdaMultiLayerSelection(curTargetNode);
			}catch(Exception e){
				getNode = false;
				break;
			}
			
		}
		// Example with tree B→C where C is a leaf: "B,C" returns C's objKey, "B,C,D" also returns
		// C's because D is dropped at the leaf, and "B,C,D,E" returns an empty string.
		return getNode && curTargetNode != null ? Integer.toString(curTargetNode.getInt("objKey")) : "";
	}

	/**
	 * Makes two passes over the same mapping list into a scratch FormSetting. The first pass fills
	 * plain values and built-in attributes. The second overwrites UDA-to-UDA pairs whose
	 * definitions both have type 17 with the mapped node key. Keys reach fs only in the final copy
	 * loop, so an exception in either pass leaves fs unchanged.
	 */
	@Override
	public void fillRelatedIssueFormSetting(FormSetting<?> fs, int relatedIssueKey, int targetIssueTypeKey)
		throws ServerException
	{
		try {
			Issue related = this.getIssue(relatedIssueKey);
			Company company = companyIF.findCompany(related.getCompanyKey());
			MarsModule marsModule = this.getMarsModule(company);
			FormSetting<String> formSetting = new FormSetting<>();

			// A refNo counts as enabled only if it appears in the detail attribute order of its
			// issue type. Mappings with a disabled target are dropped, and so are non-virtual
			// sources that are disabled.
			Set<Integer> sourceEnabledAttributes = marsModule.getMarsAttributeByIssueTypeKey(related.getIssueTypeKey())
				.getDetailAttributeOrder().stream()
				.map(CommonAttributeDef::getRefNo)
				.collect(Collectors.toSet());
			Set<Integer> targetEnabledAttributes = marsModule.getMarsAttributeByIssueTypeKey(targetIssueTypeKey)
				.getDetailAttributeOrder().stream()
				.map(CommonAttributeDef::getRefNo).collect(Collectors.toSet());
			getRelatedIssueAutoFilledFields(related.getCompanyKey(), related.getIssueTypeKey(), targetIssueTypeKey)
				.forEach(result -> {
					final int udaRefNoFrom = result.get("udaRefNoFrom");
					final int udaRefNoTo = result.get("udaRefNoTo");

					final boolean fromIsVirtual = isVirtualUdaRefNo(udaRefNoFrom);
					// return inside forEach skips only this mapping. Virtual sources bypass the
					// enabled check because computeVirtualUdaValue does its own lookup among the
					// source type's attributes.
					if (!targetEnabledAttributes.contains(udaRefNoTo)) return;
					if (!fromIsVirtual && !sourceEnabledAttributes.contains(udaRefNoFrom)) return;

					// If udaRefNoFrom is a virtual field, the value is not read from the uda values
					// of the related issue but calculated from them
					String value;
					if (fromIsVirtual) {
						value = computeVirtualUdaValue(marsModule, related, udaRefNoFrom);
					} else {
						// RefNos 0 to 199 read the stored UDA value. Every other refNo reads the
						// built-in attribute with the same refNo.
						value = isIssueUDA(udaRefNoFrom) ?
							related.getUdaValue(udaRefNoFrom) :
							related.getBiaValue(udaRefNoFrom);
					}

					// A null source value means no key is written for this target.
					if (value == null) return;

					// For 6007 the value read above serves only to check that one exists. The
					// value actually written is replaced by getCreatedByID.
					if(udaRefNoFrom == 6007) {
						value = related.getCreatedByID();
					}

					if(isIssueUDA(udaRefNoTo)) {
						// The date form is rebuilt from the issue's timestamp. It can be an empty
						// string even though the value read above was not null.
						if(MarsIFImpl.ISSUE_BIA_DATES.contains(udaRefNoFrom)) {
							value = this.retrieveIssueDateBiasForAutoFill(related, udaRefNoFrom);
							// auto fill date issue fields
							formSetting.put("uda" + udaRefNoTo, value);
						}
						else {
							formSetting.put("uda" + udaRefNoTo, value);
						}
					}
					else if(MarsIFImpl.ISSUE_BIA_AUTO_FILL_HANDLER.containsKey(udaRefNoTo)) {
						MarsIFImpl.FormSettingAutoFiller autoFiller =
							MarsIFImpl.ISSUE_BIA_AUTO_FILL_HANDLER.get(udaRefNoTo);
						// Handlers write keys without the _0 suffix into the scratch setting; the
						// suffix is added in the final copy.
						autoFiller.autoFill(this, company, targetIssueTypeKey, formSetting, value);
					}
				});

			// perform multilayer selection auto fill here	
			for (Map<String, Integer> result : this.getRelatedIssueAutoFilledFields(
				related.getCompanyKey(), related.getIssueTypeKey(), targetIssueTypeKey)) {
				// This pass applies no enabled check. A pair qualifies when both refNos are issue
				// UDAs, both definitions are found in getAllUdaOrder for their issue types, and
				// both have type 17. The mapping list is fetched from the DAO again.
				final int udaRefNoFrom = result.get("udaRefNoFrom");
				final int udaRefNoTo = result.get("udaRefNoTo");
				// if no isssue uda, go to next
				if(isIssueUDA(udaRefNoFrom) == false || isIssueUDA(udaRefNoTo) == false) {
					continue;
				}

				Optional<MarsUdaDef> from_mars_uda_def = marsModule.getMarsUda()
					.getAllUdaOrder(related.getIssueTypeKey())
					.stream()
					.filter(m -> m.getUdaRefNo() == udaRefNoFrom)
					.findFirst();
				Optional<MarsUdaDef> to_mars_uda_def = marsModule.getMarsUda()
					.getAllUdaOrder(targetIssueTypeKey)
					.stream()
					.filter(m -> m.getUdaRefNo() == udaRefNoTo)
					.findFirst();
				
				// check if type is existed
				if (from_mars_uda_def.isEmpty() || to_mars_uda_def.isEmpty()) {
					continue;
				}
				
				int from_uda_type = from_mars_uda_def.get().getUdaType();
				int to_uda_type = to_mars_uda_def.get().getUdaType();
				// to test is possible to auto fill
				if(from_uda_type != 17 || to_uda_type != 17 ) {
					continue;
				}
				// A failed tree mapping, for example on a null or non-numeric source value, is
				// swallowed and keeps whatever the first pass wrote.
				try {
					String value = related.getUdaValue(udaRefNoFrom);
					formSetting.put("uda" + udaRefNoTo, getMutliLayerSelectionAutoFill(value, targetIssueTypeKey,from_mars_uda_def.get(),to_mars_uda_def.get()));
				}
				catch(Exception e)
				{
					// do nothing
				}
			}
				
				

			// Every scratch key is copied with a _0 suffix, so uda12 becomes uda12_0 and owner_key
			// becomes owner_key_0. One info log entry lists them all.
			Map<String, ?> autoFillFields = formSetting.getMap();
			StringBuilder logContents = new StringBuilder();
			for(Map.Entry<String, ?> f : autoFillFields.entrySet()) {
				final String key = f.getKey();
				final String value = f.getValue().toString();

				final String virtualKeyAppear = key + "_0";
				logContents.append("auto fill new issue ").append(virtualKeyAppear)
					.append(" with ").append(value).append("\n");

				fs.put(virtualKeyAppear, value); // first tab key (_0) of new issue
			}
			LOGGER.info(logContents.toString());
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	/**
	 * Negative refNos are routed to computeVirtualUdaValue instead of being read from stored
	 * values.
	 */
	private boolean isVirtualUdaRefNo(int refNo) {
		return refNo < 0;
	}

	/**
	 * Reads a total from a table UDA of the related issue. The virtual definition's setting JSON
	 * must have virtual true, srcTableUdaRefNo and totalKey, and the table value must be JSON with
	 * a total object holding that key. Any missing piece or parse failure yields null, and the
	 * caller then skips the mapping. Example: totalKey "qty" and table value {"total":{"qty":12}}
	 * give "12".
	 */
	private String computeVirtualUdaValue(MarsModule marsModule, Issue related, int virtualRefNo) {
		MarsUdaDef vUda = marsModule.getMarsAttributeByIssueTypeKey(related.getIssueTypeKey())
			.getDetailAttributeOrder().stream()
			.filter(attr -> attr instanceof MarsUdaDef)
			.map(attr -> (MarsUdaDef) attr)
			.filter(uda -> uda.getRefNo() == virtualRefNo)
			.findFirst().orElse(null);
		if (vUda == null) return null;

		JSONObject vSetting;
		try {
			vSetting = new JSONObject(vUda.getUdaSetting());
		} catch (Exception e) {
			return null;
		}
		if (!vSetting.optBoolean("virtual")) return null;

		// Integer.MIN_VALUE marks an absent or non-numeric srcTableUdaRefNo, because optInt
		// returns the given default in that case.
		int srcTableRefNo = vSetting.optInt("srcTableUdaRefNo", Integer.MIN_VALUE);
		String totalKey = vSetting.optString("totalKey", null);
		if (srcTableRefNo == Integer.MIN_VALUE || totalKey == null) return null;

		String raw = related.getUdaValue(srcTableRefNo);
		if (raw == null || raw.trim().isEmpty()) return null;

		try {
			JSONObject obj = new JSONObject(raw.trim());
			JSONObject totalObj = obj.optJSONObject("total");
			if (totalObj == null) {
				return null;
			}

			if (!totalObj.has(totalKey)) {
				return null;
			}
			// optLong truncates a fractional total, so 12.7 is returned as "12". A non-numeric
			// entry that is present comes back as "0".
			long v = totalObj.optLong(totalKey);

			return String.valueOf(v);
		} catch (Exception ignore) {
			return null;
		}
	}


	/**
	 * Replaces auto-filled values in fs that the project or attribute cannot accept. Owner (6003)
	 * and manager (6004) must hold the key of a member who can work in the project, otherwise the
	 * actor's details are written. Selection UDAs (category 3, type 5) revert to their default
	 * when any entry is not an option.
	 */
	@Override
	public void fallbackAutoFilledValueToDefaultValue(
		FormSetting<?> fs,
		User actor,
		Project project,
		List<CommonAttributeDef> marsIssueAttrList
	)
	{
		List<User> membersCanWork =
			project.getProjTeam().getCanWorkActiveMembers();
		Set<String> sUserKeys = membersCanWork.stream()
			.map(u -> u.getUserKey() + "")
			.collect(Collectors.toSet());
		marsIssueAttrList
			.forEach(a -> {
				switch(a.getCategory()) {
					case 1:
						// value of owner and manager
						if(a.getRefNo() == 6003) {
							// Keys are compared as strings, so the stored value must equal the
							// decimal form of getUserKey exactly: "42" matches, " 42" does not.
							String defaultUserKey = fs.getValue("owner_key_0");
							if(!sUserKeys.contains(defaultUserKey)) {
								// fallback to current user
								MarsIFImpl.setFormSettingUserValue(
									fs, "owner", "_0", actor);
							}
						}
						else if(a.getRefNo() == 6004) {
							String defaultUserKey = fs.getValue("manager_key_0");
							if(!sUserKeys.contains(defaultUserKey)) {
								MarsIFImpl.setFormSettingUserValue(
									fs, "manager", "_0", actor);
							}
						}
						break;
					case 3:
						switch(a.getType()) {
							case 5: // selection
								// Category 3 attributes must be MarsUdaDef instances at this
								// point, or the cast fails.
								MarsUdaDef selectionUda = (MarsUdaDef) a;
								String uda_value_auto_filled = fs.getValue("uda" + a.getRefNo() + "_0");
								Set<String> selectionUdaValues =
									new HashSet<>(selectionUda.getSelectionArray());
								boolean isAnyOfValuesMissing = false;
								for (String v : uda_value_auto_filled.split(",")) {
									// Empty entries from doubled, leading or trailing commas are
									// ignored, so an empty value is kept.
									if (v.isEmpty()) continue;
									if (!selectionUdaValues.contains(v)) {
										isAnyOfValuesMissing = true;
										break;
									}
								}
								// Example: with options {a, b}, the value "a,c" is reset to
								// getDefaultValue while "a,b" is kept.
								if (isAnyOfValuesMissing) {
									fs.put("uda" + a.getRefNo() + "_0", selectionUda.getDefaultValue());
								}
								break;
							default:
								break;
						}
				}
			});
	}

	/**
	 * Reads an int field and adds message to exception when the field is missing, is not an int,
	 * or is zero or negative. -7771 and -771 are returned with no message, and -777 is also
	 * accepted. A read failure returns 0. Callers here pass a fresh ValidationException and an
	 * empty message, so only the returned value matters to them.
	 */
	protected int validateAndGetInt(
		JSONObject requestData,
		String fieldName,
		ValidationException exception,
		String message
	) {
		try {
			int value = requestData.getInt(fieldName);
			if(value == -7771 || value == -771) {
				return value; // skipped and omit the message
			}

			if(value <= 0 && value != -777) {
				exception.addMessage(message);
			}
			return value;

		} catch (Exception e) {
			exception.addMessage(message);
			return 0;
		}
	}

	/**
	 * Adds message when the field is missing or unreadable, or contains only whitespace, where the
	 * pattern also counts the full-width space as blank. A failed read returns an empty string; a
	 * blank value is returned as read.
	 */
	protected String validateAndGetString(
		JSONObject requestData,
		String fieldName,
		ValidationException exception,
		String message
	) {
		try {
			String value = requestData.getString(fieldName);
			if(value.matches("^[\\s　]*$")) {
				exception.addMessage(message);
			}
			return value;
		} catch (Exception e) {
			exception.addMessage(message);
			return "";
		}
	}

	/**
	 * Any failure to read the key, including absence, returns defaultValue. A present empty string
	 * is returned as it is.
	 */
	protected String getOrDefault(JSONObject request, String key, String defaultValue) {
		try {
			return request.getString(key);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	@Transactional
	@Override
	public void appendAttachmentToIssueSubstitutionProcess(
		Company company, User actor, Issue substitution, int processKey,
		int policyKey, JSONObject substitutionRequest
	) throws IOException, ServerException, DocumentException
	{
		try {
			appendAttachmentToIssueSubstitutionProcessBasicAuthorization(
				company, actor, substitution, processKey, policyKey, substitutionRequest);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}


	/**
	 * Builds the substitution issue from the _0 form fields and stores it with createIssueToDB. It
	 * then registers a substitution process record that points at the stored issue. The finished
	 * flag must be one of the values IssueAttrs allows for the actor. Returns the new issue's obj
	 * key; any Throwable rolls back the whole transaction.
	 */
	@Transactional(rollbackFor = Throwable.class)
	@Override
	public int createIssueSubstitutionProcess(Company company, User actor, JSONObject processInfo)
		throws ValidationException
	{
		try {
			MarsModule mars = this.getMarsModule(company);
			Org actorPrimaryOrg = actor.getPrimaryOrg();
			// The ValidationException here is discarded, so a bad key shows up only in the
			// returned value.
			int primaryOrgKey = validateAndGetInt(processInfo, "primary_org_key_0", new ValidationException(), "");
			if(primaryOrgKey == FormSetting.COMMON_INT_VALUE) {
				// When the form value is COMMON_INT_VALUE, the key becomes -777 only if that
				// constant also equals COMMON_INT_VALUE2, and otherwise the actor's primary org
				// key. -777 then selects the actor's primary org without a lookup.
				primaryOrgKey = primaryOrgKey == FormSetting.COMMON_INT_VALUE2 ? -777 : actorPrimaryOrg.getOrgKey();
			}
			Org primaryOrg = primaryOrgKey == -777 ? actorPrimaryOrg :
				companyIF.findOrg(company.getCompanyKey(), primaryOrgKey);

			Issue substitution;
			User ownerRef = null;

			IssueAttrs issueAttrs = new IssueAttrs(primaryOrg)
				.setSimplifiedMode(false)
				.setFormSetting(processInfo, 0)
				.setPrimaryGroupRefNo(3);

			// The allowed flags depend on the IssueAttrs setup above, so this check must follow
			// it. A failed read returns 0, which passes only if 0 is an allowed flag.
			List<Integer> finishedFlagPossibleValues =
				issueAttrs.getFinishedFlagPossibleValue(company, actor);
			int finishedFlag = validateAndGetInt(
				processInfo, "bia100_0", new ValidationException(), "");
			if(finishedFlagPossibleValues.contains(finishedFlag) == false) {
				throw new IllegalArgumentException("Validation error of " +
					"the issue substitution process: " +
					"the issue attribute (finished flag) is incorrect");
			}

			issueAttrs.setComplete(finishedFlag);
			List<JSONObject> fileJSONs = issueAttrs.getFileJSONList();
			issueAttrs.setJSFiles(fileJSONs);
			substitution = (Issue) mars.issueInitInstance(
				primaryOrg, company, actor,
				issueAttrs, mars.getR6010_StartN6011_Finish()
			);

			// ownerRef is still null here, so createIssueToDB always receives a null owner
			// reference on this path.
			substitution = mars.createIssueToDB(
				true, (Project) substitution.getOwnerRef(),
				substitution, ownerRef,
				ProcessType.RAT_SYS_NONE_INT,
				substitution.getIssueFileArray()
			);
			int substitutionKey = substitution.getObjKey();

			// The process record refers to the new issue as originator type 1 with refNo 6022.
			// undertakingNote_0 must be present, or getString throws and the transaction rolls
			// back.
			JSONObject requestData = new JSONObject();
			requestData.put("completeFlag", finishedFlag);
			requestData.put("originatorKey", substitutionKey);
			requestData.put("originatorType", 1);
			requestData.put("refNo", 6022); // register the issueID on substitution to the original issue
			requestData.put("note", processInfo.getString("undertakingNote_0"));

			mars.createIssueSubstitutionProcess(requestData, actor);

			return substitutionKey;
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	/**
	 * Checks the chosen process against the options offered for the originator's current status,
	 * then fills the process by kind. 3002 needs a cancellation reason, 3003 builds and stores a
	 * replacement issue, and 3001 or any other key picks an owner. Collected problems are thrown
	 * together before marsModule.executeIssueSubstitutionProcess runs, and afterwards a 6023 log
	 * record is attached.
	 */
	@Transactional(rollbackFor = Throwable.class)
	@Override
	public void executeIssueSubstitutionProcess(
		Company company, User actor, JSONObject processInfo)
		throws ValidationException
	{
		try {
			MarsModule marsModule = this.getMarsModule(company);
			IssueSubstitutionProcess process = new IssueSubstitutionProcess();

			// messages becomes the final ValidationException. Names in missing are turned into
			// "Unassigned ..." messages at the end.
			List<ValidationException.Message> messages = new ArrayList<>();
			List<String> missing = new ArrayList<>();
			List<String> invild = new ArrayList<>();

			int selectedProcess = validateAndGetInt(
				processInfo, "appvResult_0",
				new ValidationException(), "");
			// A value equal to COMMON_INT_VALUE is rejected at once with IllegalArgumentException
			// instead of being collected as a message.
			if(selectedProcess == FormSetting.COMMON_INT_VALUE) {
				throw new IllegalArgumentException(
					"Validation error of the issue substitution process: " +
					"the selected processKey (result of this substitution from related-to) is incorrect");
			}
			process.setProcessKey(selectedProcess);

			int originatorKey = processInfo.getInt("originatorKey");
			int originatorType = processInfo.getInt("originatorType");
			process.setOriginatorKey(originatorKey);
			process.setOriginatorType(originatorType);
			{
				// The block keeps originator and currentStatus local to this check. The selected
				// key must appear among the options returned for the originator's status,
				// otherwise the request is rejected.
				Issue originator = this.getIssue(originatorKey);
				IssueStateDef currentStatus = marsModule.getIssueStateDef(originator.getStateKey());
				boolean originatorProcessSelectable = false;
				List<IssueSubstitutionProcessOption> possibleProcess =
					marsModule.getIssueSubstitutionProcessOption(
						company, actor, originator,
						currentStatus.getStatusRefNo(), 1);
				for(IssueSubstitutionProcessOption option : possibleProcess) {
					if(option.getProcessKey() == selectedProcess) {
						originatorProcessSelectable = true; break;
					}
				}
				if(originatorProcessSelectable == false) {
					throw new IllegalArgumentException(
						"Validation error of the issue substitution process: " +
						"the processKey (result of this substitution from related " +
						"to) is not allowed while the status of the originator " +
						"issue is in " + currentStatus.getStatusKey());
				}
			}

			// Case 3003 ends with a break inside its block, so it never falls into 3001, which
			// shares the default branch.
			switch (selectedProcess) {
				case 3002:
					String comment = validateAndGetString(
						processInfo, "appvResult2_0", new ValidationException(), "");
					// Each returned task is listed on its own line as issueID (name) from its
					// ownerRef_ object. Entries without that object are skipped, and the list is
					// reported as ERR_ISSUE_SUPROC_MAIN_TASK.
					List<JSONObject> subAsMainTasks = companyIF.getMasterSpawnTasks_(actor, originatorKey);
					if(subAsMainTasks.isEmpty() == false) {
						String taskNames = subAsMainTasks.stream()
								.map(issue -> {
									JSONObject owner;
									try {
										owner = issue.getJSONObject("ownerRef_");
									} catch(Exception e) {
										return null;
									}
									return owner.optString("issueID") +
										" (" + owner.optString("name") + ")";
								})
								.filter(Objects::nonNull)
								.collect(Collectors.joining("\n"));
						messages.add(new ValidationException.Message(
							ApplicationErrorCode.ERR_ISSUE_SUPROC_MAIN_TASK, taskNames));
					}


					// The same blank test as validateAndGetString, so a missing field read as ""
					// also counts as blank.
					if (comment.matches("^[\\s　]*$")) {
						missing.add("cancellation reason");
					}
					process.setComment(comment);
					break;
				case 3003:
					JSONObject issueInfo;
					{
						int updatedIssueTypeKey = validateAndGetInt(
							processInfo, "issue_type_key_0",
							new ValidationException(), "");
						if (updatedIssueTypeKey == FormSetting.COMMON_INT_VALUE) {
							missing.add("NEW issue type");
						} else {
							IssueTypeDef originalIssueType =
								marsModule.getIssueTypeBasicDef(actor, marsModule.loadIssue2(
									company, actor, originatorKey
								).getIssueTypeKey());
							IssueTypeDef newIssueType =
								marsModule.getIssueTypeBasicDef(actor, updatedIssueTypeKey);
							// The type with the lower ordinal is the base and the other the
							// replacement, so the direction of the change does not matter; with
							// equal ordinals the original becomes the replacement. The pair is
							// valid only if the replacement appears in the base's
							// getEnhancedIssueTypeOrder, otherwise ERR_GENERAL_NOT_FOUND is thrown
							// at once.
							IssueTypeDef baseIssueType;
							IssueTypeDef replacementIssueType;
							{
								// the issue type with the larger ordinal is taken as the
								// enhanced (replacement) issue type of the other one
								if (originalIssueType.getOrdinal() < newIssueType.getOrdinal()) {
									baseIssueType = originalIssueType;
									replacementIssueType = newIssueType;
								} else {
									baseIssueType = newIssueType;
									replacementIssueType = originalIssueType;
								}
							}
							List<IssueTypeDef> enhancedIssueTypes =
								marsModule.getEnhancedIssueTypeOrder(actor, baseIssueType);
							if (enhancedIssueTypes.stream()
								.filter(it -> it.getObjKey() == replacementIssueType.getObjKey())
								.findFirst().isEmpty())
							{
								throw new ValidationException(
										ApplicationErrorCode.ERR_GENERAL_NOT_FOUND, "issue type");
							}
						}
						process.setNewIssueTypeKey(updatedIssueTypeKey);
						process.setNewIssueType(marsModule.getIssueTypeDef(actor, updatedIssueTypeKey));

						// The replacement form is read from replacementIssueInfo_._fs. Any failure
						// here, including in verifyIssueUDAs, sets issueInfo to null and adds no
						// message.
						try {
							issueInfo = processInfo
									.getJSONObject("replacementIssueInfo_")
									.getJSONObject("_fs");
							List<String> missingSettings =
									marsModule.verifyIssueUDAs(
											company, actor, updatedIssueTypeKey, issueInfo, 0
											, -1, originatorKey
									);
							if (missingSettings.isEmpty() == false) {
								missing.addAll(missingSettings);
							}
						} catch (Exception e) {
							issueInfo = null;
						}

						// An unfrozen process starts from the originator key and switches to
						// owner_key_0 when that is positive; a frozen process uses the actor.
						// owner_key_0 must be present here, or getInt throws.
						if (process.isFreeze() == false) {
							process.setOwnerKey(process.getOriginatorKey());
							int alternatedUserKey = processInfo.getInt("owner_key_0");
							if (alternatedUserKey > 0) {
								process.setOwnerKey(alternatedUserKey);
							}
							process.setOwnerRef(userIF.getUser(process.getOwnerKey(), company));
						} else {
							User actorRef = userIF.getUser(actor.getObjKey(), actor.getCompanyKey());
							process.setOwnerKey(actor.getObjKey());
							process.setOwnerRef(actorRef);
						}

						// missingUdaRefNo stays -1 unless an error points at a UDA. It is returned
						// in the ERR_CLIENT_GOTO_PROCESS arguments.
						int missingUdaRefNo = -1;
						Issue spawnedIssue = null;
						// Building the issue is attempted only when nothing is missing.
						// createIssueToDB is called only after the message check below.
						if(missing.isEmpty()) {
							try {
								Org primaryOrg =
									process.getOwnerRef().getPrimaryOrg();
								IssueAttrs issueAttrs = new IssueAttrs(primaryOrg)
									.setSimplifiedMode(true)
									.setFormSetting(issueInfo, 0)
									.setPrimaryGroupRefNo(3);

								issueAttrs.setIssueTypeKey(
									process.getNewIssueTypeKey());

								List<Integer> finishedFlagPossibleValues =
										issueAttrs.getFinishedFlagPossibleValue(company, actor);
								int finishedFlag = validateAndGetInt(
										processInfo, "finished_flag_0", new ValidationException(), "");
								// COMMON_INT_VALUE here means no flag was given and leaves
								// completion to IssueAttrs; any other value must be allowed.
								if(finishedFlag != FormSetting.COMMON_INT_VALUE &&
										finishedFlagPossibleValues.contains(finishedFlag) == false)
								{
									throw new IllegalArgumentException(
											"Validation error of " +
													"the issue substitution process: " +
													"the issue attribute (finished flag) is incorrect");
								}

								if(finishedFlag != FormSetting.COMMON_INT_VALUE) {
									issueAttrs.setComplete(finishedFlag);
								}

								List<JSONObject> fileJSONs = issueAttrs.getFileJSONList();
								issueAttrs.setJSFiles(fileJSONs);
								spawnedIssue = (Issue) marsModule.issueInitInstance(
										primaryOrg, company, actor, issueAttrs,
										marsModule.getR6010_StartN6011_Finish()
								);
							} catch (ValidationException ve) {
								// For ERROR_ILLEGAL_INT, the first user parameter is scanned for a
								// "udaRefNo:" line, so "x\nudaRefNo: 12" gives 12. The first hit
								// ends the loop, and the messages up to it are already collected.
								for(ValidationException.Message message : ve.getMessages()) {
									messages.add(message);
									if(message.getSystemCode() == ApplicationErrorCode.ERROR_ILLEGAL_INT) {
										Optional<String> udaRefNo = message.getUserParams()[0].toString().lines()
												.filter(line -> line.startsWith("udaRefNo:"))
												.map(line -> line.substring("udaRefNo:".length()).trim())
												.findFirst();
										if(udaRefNo.isPresent()) {
											missingUdaRefNo = Integer.parseInt(udaRefNo.get());
											break;
										}
									}
								}
							} catch (Exception e) {
								// A NullPointerException's message is parsed for "udaRefNoFrom:"
								// and "udaRefNoTo:" lines, and the target wins: lines with 3 and 8
								// give 8. Any other exception becomes a single
								// ERROR_SERVER_EXCEPTION message.
								String caughtMessage = e.getMessage();
								if(e instanceof NullPointerException) {
									messages.addAll(
										marsModule.parseILLEGAL_INT_MESSAGE(
												caughtMessage));

									int udaRefNoFrom = -1;
									int udaRefNoTo = -1;
									Optional<String> optUdaRefNoFrom = caughtMessage.lines()
											.filter(line -> line.startsWith("udaRefNoFrom:"))
											.map(line -> line.substring("udaRefNoFrom:".length()).trim())
											.findFirst();
									if(optUdaRefNoFrom.isPresent()) {
										udaRefNoFrom = Integer.parseInt(optUdaRefNoFrom.get());
									}

									Optional<String> optUdaRefNoTo = caughtMessage.lines()
											.filter(line -> line.startsWith("udaRefNoTo:"))
											.map(line -> line.substring("udaRefNoTo:".length()).trim())
											.findFirst();
									if(optUdaRefNoTo.isPresent()) {
										udaRefNoTo = Integer.parseInt(optUdaRefNoTo.get());
									}

									if(udaRefNoTo != -1) {
										missingUdaRefNo = udaRefNoTo;
									} else if(udaRefNoFrom != -1) {
										missingUdaRefNo = udaRefNoFrom;
									}
								} else {
									e.printStackTrace();
									messages.add(new ValidationException.Message(
											ApplicationErrorCode.ERROR_SERVER_EXCEPTION, caughtMessage));
								}
							}
						}

						// Any collected message aborts with ERR_CLIENT_GOTO_PROCESS. It carries
						// originatorKey and missingUdaRefNo as JSON, with every message attached.
						if(messages.size() != 0) {
							String detail = "Failed to generate the issue based on " +
									"the setting of replacement, skipping and " +
									"show the replacement modal again. " +
									"Issue obj key of the spawned task is: " +
									originatorKey + " and the substitution process " +
									"key is: " + selectedProcess + " , detail:";
							for(ValidationException.Message message : messages) {
								detail += "\n" + marsModule.translateErrorCode(actor, message);
							}
							LOGGER.warn(detail);

							JSONObject arguments = new JSONObject();
							arguments.put("originatorKey", originatorKey);
							arguments.put("missingUdaRefNo", missingUdaRefNo);

							ServerException se = new ServerException(
									ApplicationErrorCode.ERR_CLIENT_GOTO_PROCESS,
									arguments.toString(), 0
							);

							messages.forEach(se::addMessage);
							throw se;
						}

						// Missing settings are reported as messages after the switch.
						if(missing.isEmpty() == false) {
							break;
						}

						// The returned issue is used from here on, since its obj key feeds the two
						// attachments. The spawned issue gets refNo 6016 pointing back at the
						// originator. The originator gets a replacement record of originator type
						// 2 pointing at the spawned issue.
						spawnedIssue = marsModule.createIssueToDB(
								true, (Project) spawnedIssue.getOwnerRef(),
								spawnedIssue, process.getOwnerRef(), ProcessType.RAT_SYS_NONE_INT,
								null, true
						);

						// attach the log for spawned issue
						JSONObject requestData = new JSONObject();
						requestData.put("completeFlag", 1);
						requestData.put("relatedIssueKey", originatorKey);
						requestData.put("refNo", 6016);
						requestData.put("ownerKey", process.getOwnerKey());
						marsModule.appendAttachmentToIssueCreationProcess(
							company, actor, spawnedIssue,
							spawnedIssue.getObjKey(), 2,
							requestData
						);

						// attach the log for original (aka parent) issue
						requestData = new JSONObject();
						requestData.put("completeFlag", 1);
						requestData.put("originatorKey", spawnedIssue.getObjKey());
						requestData.put("originatorType", 2);
						requestData.put("ownerKey", process.getOwnerKey());
						marsModule.appendAttachmentToIssueReplacementProcess(
							company, actor, originatorKey, 1, requestData);

						// The spawned issue's obj key is stored as the process comment.
						process.setComment(spawnedIssue.getObjKey() + "");
						break;
					}
				case 3001:
				default:
					// skip either the original or newly created issue is resolved
					// or closed (aka finished), the comment is freezed to the text
					if(process.isFreeze() == false) {
						// ownerKey starts as the originator key and is replaced by owner_key_0
						// when that field is present and positive.
						int ownerKey = process.getOriginatorKey();
						Issue issue = marsModule.loadIssue2(company, actor, originatorKey);
						int alternatedOwnerKey = -1;
						if(processInfo.has("owner_key_0")) {
							alternatedOwnerKey = processInfo.getInt("owner_key_0");
						}
						if(alternatedOwnerKey <= 0) {
							if(! (
								issue instanceof InheritableIssue ||
								issue.getOwnerKey() == FormSetting.COMMON_INT_VALUE ||
								issue.getOwnerKey() == FormSetting.COMMON_INT_VALUE2
							)) {
								List<User> membersCanWork =
									((Project) issue.getProjectRef())
										.getProjTeam().getCanWorkActiveMembers();
								for(User u : membersCanWork) {
									if(u.getUserKey() == ownerKey) {
										alternatedOwnerKey = ownerKey;
										break;
									}
								}
								if(alternatedOwnerKey > 0) {
									ownerKey = alternatedOwnerKey;
								}
							}
						} else ownerKey = alternatedOwnerKey;
						// A key equal to either COMMON_INT constant is replaced by the first
						// value_int_ of UDA 6003 on the originator issue, when one exists.
						if(ownerKey == FormSetting.COMMON_INT_VALUE ||
							ownerKey == FormSetting.COMMON_INT_VALUE2
						) {
							int ownerRefNo = 6003;
							List<JSONObject> managements =
								marsModule.getMarsUda().
									getIssueUdaValue(
										company, ownerRefNo,
										originatorKey, 0, 0, 0);
							if(managements.isEmpty() == false) {
								JSONObject management = managements.get(0);
								ownerKey = management.getInt("value_int_");
							}
						}
						// The Int$ holder receives the outcome of existsUser. A value of -1
						// afterwards makes the company admin the owner.
						Int$ userKey = new Int$();
						companyIF.existsUser(
								company.getCompanyKey(), "", ownerKey, userKey);
						if (userKey.value != -1)
							process.setOwnerKey(userKey.value);
						else {
							process.setOwnerKey(
									companyIF.getAdminUser(company.getCompanyKey()).getUserKey());
						}
						process.setOwnerRef(userIF.getUser(process.getOwnerKey(), company));
					} else {
						User actorRef = userIF.getUser(actor.getObjKey(), actor.getCompanyKey());
						process.setOwnerKey(actor.getObjKey());
						process.setOwnerRef(actorRef);
					}
					break;
			}

			// Each missing name becomes an ERROR_UNKNOWN message, such as "Unassigned cancellation
			// reason".
			if(missing.isEmpty() == false) {
				missing.forEach(mi -> messages.add(
						new ValidationException.Message(
								ApplicationErrorCode.ERROR_UNKNOWN, "Unassigned " + mi
						)));
			}
			if(invild.isEmpty() == false) {
				invild.forEach(in -> messages.add(
						new ValidationException.Message(
								ApplicationErrorCode.ERROR_UNKNOWN, "Illegal " + in
						)));
			}

			// All messages are logged, translated for the actor, and thrown together before
			// execution. With rollbackFor = Throwable.class, any work already done in this call is
			// rolled back.
			if(messages.isEmpty() == false) {
				String detail = "Validation error on issue substitution process: ";
				for(ValidationException.Message message : messages) {
					detail += "\n" + marsModule.translateErrorCode(actor, message);
				}
				LOGGER.error(detail);
				throw new ValidationException(messages);
			}
			// The returned process replaces the local one, so the owner key and obj key used for
			// the 6023 attachment come from the executed process.
			process = marsModule.executeIssueSubstitutionProcess(
				company, actor, process, new IssueSubstitutionProcess()
			);

			JSONObject requestData = new JSONObject();
			requestData.put("completeFlag", 1);

			requestData.put("originatorKey", originatorKey);
			requestData.put("originatorType", originatorType);
			requestData.put("refNo", 6023);
			requestData.put("ownerKey", process.getOwnerKey());
			requestData.put("result", process.getProcessKey());

			// note_0 must be present, or getString throws and the transaction rolls back.
			requestData.put("note", processInfo.getString("note_0"));

			marsModule.appendAttachmentToIssueSubstitutionProcess(
					company, actor, process, process.getObjKey(), 1, requestData);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

}
