/*
 * Validates and normalizes issue UDA values, checks meeting forms against their project, and
 * fetches attachments and action processes for meeting and issue screens. Validation never throws
 * for bad input: it appends messages to the caller's ValidationException, and the UDA check also
 * returns the string the caller should keep. Lookups go through Spring-injected services for
 * attachments, project teams, companies and UDA trees, and through MarsDaoIF for stored action
 * processes. The class is a Spring service and extends TimestampedObjectCacheManager keyed by
 * Integer with MarsModule values.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.ActionProcess;
import com.fenmetia.tm.data.Attachment;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsUda;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.MeetingDiscussion;
import com.fenmetia.tm.data.RelatedIssue;
import com.fenmetia.tm.data.UdaMultiLayerSelection;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF{

	@Autowired
	private AttachmentIF attachmentIF;
	
	@Autowired
	ProjectIF projectIF;
	
	@Autowired
	private UdaIF udaIF;
	
	@Autowired
	private CompanyIF companyIF;

	@Autowired
	private MarsDaoIF MarsDao;
	
	/**
	 * Checks one UDA value against its definition and returns it normalized by type, or unchanged
	 * for types the switch does not handle. Each failed check adds one message prefixed with
	 * beforeErrorMsg and the UDA name, then breaks, so a type reports at most one message;
	 * errorMsg is not read here.
	 */
	@Override
	public String validationIssueUda(String value, MarsUdaDef marsUdaDef
			, ValidationException ve, String beforeErrorMsg, String errorMsg, CtuResourceBundle rb, int companyKey, int projObjKey, Boolean isCreated , int issueTypeKey) throws ServerException{
		// Only this trim and the selection type test value for null; every other type calls
		// methods on it directly.
		if(value != null)value = value.trim();
		switch(marsUdaDef.getUdaType()){
			case 1: // integer
				value = AppUtil.filterComma(value);
				if(!value.matches("^[+-]?[\\d]+$")){
					ve.addMessage(beforeErrorMsg+" "+marsUdaDef.getName()+" "+rb.getString("msg.validation.value_non_integer"));
					break;
				}
				// The minimum comes from attr2 and the maximum from attr1, and both bounds are
				// inclusive: with min "1" and max "10", "10" passes and "11" is reported.
				String min = marsUdaDef.getUdaAttr2();
				String max = marsUdaDef.getUdaAttr1();
				try {
					// The regex allows any number of digits, so "99999999999" passes it but fails
					// here and is reported as non-integer.
					int valueInt = Integer.parseInt(value);
					if(min != null && min.length() >0){
						int minInt = Integer.parseInt(min);
						if(valueInt<minInt){
							ve.addMessage(beforeErrorMsg+" "+marsUdaDef.getName()+" "+rb.getString("msg.validation.number_over_range"));
							break;
						}
					}
					if(max != null && max.length() >0){
						int maxInt = Integer.parseInt(max);
						if(valueInt>maxInt)
							ve.addMessage(beforeErrorMsg+" "+marsUdaDef.getName()+" "+rb.getString("msg.validation.number_over_range"));
					}
				} catch (NumberFormatException e) {
					ve.addMessage(beforeErrorMsg+" "+marsUdaDef.getName()+" "+rb.getString("msg.validation.value_non_integer"));
				}
				break;
			case 3: // date
				if(!value.matches("(\\d{4}-\\d{2}-\\d{2})|(\\d{4}\\/\\d{2}\\/\\d{2})")){
					ve.addMessage(beforeErrorMsg+ marsUdaDef.getName()+ " "+ rb.getString("msg.validation.bad_date_format"));
					break;
				}
				try{
					String udaAttr2 = marsUdaDef.getUdaAttr2(); // min
					String udaAttr1 = marsUdaDef.getUdaAttr1(); // max
					// Empty attributes leave these wide defaults, so a date with no limits only
					// needs a valid format.
					CtuDate maxDate = new CtuDate(30001231);
					CtuDate minDate = new CtuDate(19000101);
					if(udaAttr1.length() != 0) maxDate.setDate(udaAttr1);
					if(udaAttr2.length() != 0) minDate.setDate(udaAttr2);
					CtuDate date =new CtuDate(value.trim()); // value of uda
					// The minimum is checked first; a date below it gets the before-range message
					// and the maximum is never tested.
					if(minDate.isOlderOrEqual(date)){
						if( date.isOlderOrEqual(maxDate) ){
							// The YYYYMMDD form is returned only when isCreated is true; otherwise
							// the value keeps its typed dash or slash form.
							if(isCreated)value = (new CtuDate(value)).toYYYYMMDD();
						}else{
							ve.addMessage(beforeErrorMsg+" "+marsUdaDef.getName()+" "+ rb.getString("msg.validation.date_after_range"));
						}
					}else
						ve.addMessage(beforeErrorMsg+" "+marsUdaDef.getName()+" "+rb.getString("msg.validation.date_before_range"));
				}catch(IllegalArgumentException e){
					ve.addMessage(beforeErrorMsg+" "+marsUdaDef.getName()+" "+ rb.getString("msg.validation.bad_date_format"));
				}
				break;
			case 4: // user IDs of project team members
				// Ids may be separated by commas or spaces, and each must belong to the project's
				// team.
				Object[] udaSelects = CtuUtil.makeTokens(value, ", ").toArray();
				boolean allowMultipleSelection = marsUdaDef.allowMultipleSelection();
				StringBuilder bud = new StringBuilder();
				for(int i = 0 ; i < udaSelects.length ; i++){
					// The result starts and ends with a comma, so "u1 u2" becomes ",u1,u2,".
					if(i == 0){
						bud.append(",");
					}
					String id = (String) udaSelects[i];
					User member = projectIF.getProjTeam(companyIF.findCompany(companyKey), projObjKey).getUserByUserID(id);
					if(member == null) {
						ve.addMessage(beforeErrorMsg+" "+marsUdaDef.getName()+" "+rb.getString("msg.validation.uda_bad_user_id"));
						// An unknown id stops the loop, and the value keeps only the ids accepted
						// before it.
						break;
					}
					bud.append(id).append(',');
					// Without multiple selection only the first id is kept, even if more were
					// given.
					if(!allowMultipleSelection) break;
				}
				value = bud.toString();
				break;
			case 5: // selection
				// A comma-separated value is checked part by part and empty parts are skipped, so
				// "a,,b" passes when "a" and "b" are allowed selections.
				List selectionsList = Arrays.asList(marsUdaDef.getUdaSelections().split(","));
				if(value != null && value.contains(",")){
					String[] valArray = value.trim().split(",");
					for(int i = 0;i<valArray.length;i++){
						if(valArray[i].length() > 0 && !selectionsList.contains(valArray[i])){
							ve.addMessage(beforeErrorMsg+" "+marsUdaDef.getName()+" "+ rb.getString("msg.validation.uda_bad_selection"));
							break;
						}
					}
				}else if(!selectionsList.contains(value)){
					ve.addMessage(beforeErrorMsg+" "+marsUdaDef.getName()+" "+ rb.getString("msg.validation.uda_bad_selection"));
				}
				// The stored form is wrapped in commas, so "a" becomes ",a,".
				value = "," + value + ",";
				break;
			case 8: // double
				value = AppUtil.filterComma(value);
				String minForDouble = marsUdaDef.getUdaAttr2();
				String maxForDouble = marsUdaDef.getUdaAttr1();
				try {
					// Unlike the integer types, no regex runs first, so any text
					// Double.parseDouble accepts gets through to the range check.
					double valueDouble = Double.parseDouble(value);
					if(minForDouble != null && minForDouble.length() >0){
						double minDouble = Double.parseDouble(minForDouble);
						if(valueDouble<minDouble){
							ve.addMessage(beforeErrorMsg+" "+marsUdaDef.getName()+" "+rb.getString("msg.validation.number_over_range"));
							break;
						}
					}
					if(maxForDouble != null && maxForDouble.length() >0){
						double maxDouble = Double.parseDouble(maxForDouble);
						if(valueDouble>maxDouble)
							ve.addMessage(beforeErrorMsg+" "+marsUdaDef.getName()+" "+rb.getString("msg.validation.number_over_range"));
					}
				} catch (NumberFormatException e) {
					ve.addMessage(beforeErrorMsg+" "+marsUdaDef.getName()+" "+rb.getString("msg.validation.value_non_numeric"));
				}
				break;
			case 9: // a required value needs two ';'-separated parts
				// The check runs only for required UDAs and needs at least one character on each
				// side of a semicolon: "a;b" passes, ";b" fails.
				if(marsUdaDef.isRequired() && !value.matches(".+;.+"))
					ve.addMessage(beforeErrorMsg+" "+marsUdaDef.getName()+" "+rb.getString("msg.validation.value_required"));
				break;
			case 11: // long
				value = AppUtil.filterComma(value);
				if(!value.matches("^[+-]?[\\d]+$")){
					ve.addMessage(beforeErrorMsg+" "+marsUdaDef.getName()+" "+rb.getString("msg.validation.value_non_integer"));
					break;
				}
				String minForLong = marsUdaDef.getUdaAttr2();
				String maxForLong = marsUdaDef.getUdaAttr1();
				try {
					long valueLong = Long.parseLong(value);
					if(minForLong != null && minForLong.length() >0){
						long minLong = Long.parseLong(minForLong);
						if(valueLong<minLong){
							ve.addMessage(beforeErrorMsg+" "+marsUdaDef.getName()+" "+rb.getString("msg.validation.number_over_range"));
							break;
						}
					}
					if(maxForLong != null && maxForLong.length() >0){
						long maxLong = Long.parseLong(maxForLong);
						if(valueLong>maxLong)
							ve.addMessage(beforeErrorMsg+" "+marsUdaDef.getName()+" "+rb.getString("msg.validation.number_over_range"));
					}
				} catch (NumberFormatException e) {
					ve.addMessage(beforeErrorMsg+" "+marsUdaDef.getName()+" "+rb.getString("msg.validation.value_non_integer"));
				}
				break;
			case 12: // time as HH:mm
				// The value must be exactly two digits, a colon and two digits, with hours up to
				// 23 and minutes up to 59.
				if(value.length() != 5) {
					ve.addMessage(beforeErrorMsg+" "+marsUdaDef.getName()+" "+rb.getString("msg.validation.bad_time_format"));
					break;
				}
				if(value.charAt(2) != ':') {
					ve.addMessage(beforeErrorMsg+" "+marsUdaDef.getName()+" "+rb.getString("msg.validation.bad_time_format"));
					break;
				}
				if(!Character.isDigit(value.charAt(0)) || !Character.isDigit(value.charAt(1))
						|| !Character.isDigit(value.charAt(3)) || !Character.isDigit(value.charAt(4))){
					ve.addMessage(beforeErrorMsg+" "+marsUdaDef.getName()+" "+rb.getString("msg.validation.bad_time_format"));
					break;
				}
				if(Integer.parseInt(value.substring(0,2)) > 23 || Integer.parseInt(value.substring(3,5)) > 59){
					ve.addMessage(beforeErrorMsg+" "+marsUdaDef.getName()+" "+rb.getString("msg.validation.bad_time_format"));
					break;
				}
				// Minutes since midnight, appended after the label text: "09:30" gives 9*60+30 =
				// 570.
				int forCalc = Integer.parseInt(value.substring(0,2))*60+ Integer.parseInt(value.substring(3));
				int hr = Integer.parseInt(value.substring(0,2));
				String minutes = value.substring(3,5);
				if(hr < 12){
					value = rb.getString("wm.label.date_format_am")
							+hr+(hr < 10 ? (hr == 0 ? 12 : (" "+hr)) : (""+hr))+" "+minutes;
				}else{
					value = rb.getString("wm.label.date_format_pm")
							+hr+((hr-12) < 10 ? ((hr-12) == 0 ? 12 : (" "+(hr-12))) : (""+(hr-12)))+" "+minutes;
				}
				value += " "+(forCalc);
				break;
			case 17: { // multi-layer selection
				String comma = ",";
				// The selection tree built from the definition is what the value is validated
				// against, and the layer tree is used for error names and the leaf check.
				JSONObject selection = udaIF.getMultiLayerSelectionFromMarsUdaDef(marsUdaDef);
				JSONObject root = new JSONObject(marsUdaDef.getUdaAttr4());

				UdaMultiLayerSelection tree = UdaMultiLayerSelection.getNodesAsTree(marsUdaDef.getCompanyKey(), issueTypeKey, root);
				List<Object> parent = new ArrayList<>();
				if (!MarsUda.validateMultiLayerSelection(marsUdaDef.getCompanyKey(), issueTypeKey, selection, value, parent)) {
					String layerName = tree.getLayerNameOfObjKeyDNE(value);
					// The layer that could not be matched is named if the tree finds one;
					// otherwise the UDA name is used.
					ve.addMessage(beforeErrorMsg + " " + (!layerName.isBlank() ? layerName : marsUdaDef.getName()) + " " + rb.getString("msg.uda_selections.error.illegal.selection"));
					break;
				}
				// A comma value lists the path through the layers, and only the last key is kept:
				// "3,7,12" becomes "12".
				if (value.contains(comma)) {
					value = value.substring(value.lastIndexOf(comma)+1);
				}
				int objKey = Integer.parseInt(value);

				if (tree.isAtLeafNodes(objKey)) {
					// nothing to do it.
				} else {
					// not leaf!!!! need to check its children.
					String subLayer = tree.hasUnArchivedChildNodes(objKey);
					// A non-null result is the name of a sub-layer that still has active children,
					// so the selection stopped too high; the message says required or not-filled
					// depending on isRequired.
					if (subLayer != null) {
						ve.addMessage(beforeErrorMsg + " " + subLayer + " " + (marsUdaDef.isRequired() ? rb.getString("msg.validation.value_required") : rb.getString("msg.validation.uda_multiLayer_selection.not.fill")));
					}
				}
				break;
			}
			default: //no process
				break;
		}
		return value;
	}

	@Override
	public void checkIssueUdaSeqNo(FormSetting fs, CtuResourceBundle rb,ValidationException ve,List<String> udaRefNoList) {
		// Each listed reference number maps to the form field "seqNo_" plus that number, checked
		// as a float by BasicValidation.
		for( String udaRefNo : udaRefNoList ){
			String seqNoName = "seqNo_"+udaRefNo;
			BasicValidation.validateFloat(fs, seqNoName, rb.getString("wm.label.uda_seq_no"), false , true,ve);
    	}
	}
	
	@Transactional
	@Override
	public void addDefaultMeetingNotification(User user, Company company, int meetingObjKey) throws ServerException {
		
	}
	@Override
	public Map<Integer, List<Attachment>> getIssueObjKeyToAttachments(List<MeetingDiscussion> discussions) throws ServerException {
		// Keys are issue object keys; two discussions on the same issue share one entry, and an
		// empty list gives an empty map.
		Map<Integer, List<Attachment>> idToAttachments = new HashMap<>();
		for(MeetingDiscussion discussion: discussions) {
			List<Attachment> attachments = attachmentIF.getAttachments(discussion.getIssueObjKey(), 10);
			idToAttachments.put(discussion.getIssueObjKey(), attachments);
		}
		return idToAttachments;
	}

	@Override
	public void checkMeetingTypeAndBelongProj(CtuResourceBundle rb, FormSetting fs, ValidationException ve) throws ServerException {
		// Only "Y" or "N" is accepted; a missing or other value marks the field and stops all
		// further checks.
		String isProjMeeting = fs.getValue("is_project_meeting");
		if (isProjMeeting == null || !(isProjMeeting.equals("Y") || isProjMeeting.equals("N"))) {
			// These messages are resource keys added as they are, not looked up in rb.
			ve.addMessage("msg.validation.mars.select_meeting_type");
			fs.markLabel("is_project_meeting");
			return;
		}
		if (isProjMeeting.equals("Y")) {
			// A missing project_key reads as 0 and is rejected like any non-positive key.
			int projObjKey = fs.getInt("project_key", 0);
			if (projObjKey <= 0) {
				ve.addMessage("msg.validation.mars.select_meeting_from_project");
				fs.markLabel("is_project_meeting");
				return;
			}
			// The form's comma-separated issue keys are loaded so that each issue's project can be
			// compared with the meeting's.
			List<String> issueObjKeyList = CtuUtil.makeTokens(fs.getValue("issueObjKey"), ",");
			List<Issue> issueList = this.getIssuesByIssueKeyList(issueObjKeyList);
			List<RelatedIssue> allReferencedIssueList = this.getAllReferencedIssuesByPro(projObjKey);
			List<Integer> referencedIssueObjKeyList = new ArrayList<>();
			for(RelatedIssue relatedIssue: allReferencedIssueList) {
				referencedIssueObjKeyList.add(relatedIssue.getIssueObjKey());
			}
			for(Issue issue: issueList) {
				// An issue passes if its root object is the meeting's project or if the project
				// references it; otherwise the message names the issue by its summary.
				if (projObjKey != issue.getRootObjKey() && !referencedIssueObjKeyList.contains(issue.getIssueObjKey())) {
					ve.addMessage(String.format(rb.getString("msg.validation.mars.meeting_proj_and_issue_proj_is_different"), issue.getSummary()));
				}
			}
		}
	}

	@Transactional
	@Override
	public int createActionStateDef(int issueTypeKey, String name, String description, String finishFlag, String terminateFlag) {
		return 0;
	}

	@Transactional
	@Override
	public void updateActionStateDef(int stateKey, String name, String description, String finishFlag, String terminateFlag, String archiveFlag) {
		
	}

	@Transactional
	@Override
	public void createActionProcess(int issueTypeKey, int processKey, String defaultFlag) {
		
	}

	@Transactional
	@Override
	public void createNonDefaultActionProcesses(int issueTypeKey, List<Integer> processKeys) {
		
	}

	@Transactional
	@Override
	public void updateActionActualFinish(Action action, Timestamp actualFinish) {
		
	}

	@Override
	public List<ActionProcess> getActionProcesses(int issueTypeKey) {
		// Action processes for the issue type come straight from the DAO, with no filtering here.
		return MarsDao.loadActionProcesses(issueTypeKey);
	}


}
