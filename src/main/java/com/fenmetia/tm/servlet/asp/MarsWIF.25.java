package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.IssueReportDataItem;
import com.fenmetia.tm.data.IssueReportDataItemFieldContent;
import com.fenmetia.tm.data.IssueReportDataItemGroup;
import com.fenmetia.tm.data.IssueReportDataItemRow;
import com.fenmetia.tm.data.MarsReport;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.UdaMultiLayerSelectHelper;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class MarsWIF {
	@Autowired
	private MarsIF _marsIF = null;

	@Autowired
	private ResourceIF resourceIF = null;

	@Autowired
	private NotifierIF notifierIF;
	
	/**
	 * Builds the ag-Grid JSON for a customized issue report: one row array, title and bottom-row
	 * array per group, all stored in the template context.
	 */
	private void settingCustomizeIssueReportInAgGrid (WebContext cont, List<IssueReportDataItemGroup> groupList) {	
		JSONArray groupTitle = new JSONArray(); //save section title
		JSONArray allGroupListItemArray = new JSONArray(); //save report data
		JSONArray pinnedBottomRowData = new JSONArray(); //save bottom row (sum, avg)
		
		// Titles and columnDetailNum come from the first group only and are reused for every
		// group, so all groups must share the first group's column layout.
		boolean isFirst = true;
		int columnDetailNum = 0;
		
		//for each section
		for (IssueReportDataItemGroup group: groupList) {
			JSONArray groupListItemArray = new JSONArray(); //save report data in this section
			JSONArray bottomRowData = new JSONArray(); //save bottom row (sum, avg) data in this section
			
			int titleNum = group.getColumnNum();
			// Reads item 0, row 0, so every group needs at least one item with at least one row.
			int columnNum = group.getItem(0).getRow(0).getTotalFieldNums(); //get field numbers
			int itemNum = group.getTotalItemNum();
			
			groupTitle.put(group.getGroupTitle());
			
			/******************************* section title setting ************************************/
			
			if (isFirst) {		
				columnDetailNum = settingCustomizeIssueReportTitleInAgGrid(cont, group, columnDetailNum);  //setting section title
				isFirst = false;
			}		
			
			/****************************** data setting in this section **************************************/
			
			if (titleNum == columnNum) { // not have UDA/bottom row/detail expand section
				for (int itemCount=0; itemCount<itemNum; itemCount++) {  //for each row
					IssueReportDataItem item = group.getItem(itemCount);
					JSONObject jsonRowObject = new JSONObject(); //save data in this row
					
					//detail data save
					JSONArray jsonDetailRowArray = new JSONArray(); // save detail data in this row					
					
					for (int itemGroupCount=0; itemGroupCount<item.getTotalRowNums(); itemGroupCount++) { //detail section inside
						JSONObject jsonDetailRowObject = new JSONObject(); //get detail data in this row
						int detailItemCount = 1; //Notice: it start with 1, not 0
						int columnIdCount = 1; //Notice: it start with 1, not 0
						
						if (itemGroupCount == 0) { //first row data
							for (int fieldCount=0; fieldCount<columnNum; fieldCount++) {  //for each column
								
								if (item.getRow(itemGroupCount).getField(fieldCount).getTotalFieldContentNums()>1) { //subcontent
									StringBuilder fieldContent = new StringBuilder();
									for (int i=0; i<item.getRow(itemGroupCount).getField(fieldCount).getTotalFieldContentNums(); i++) {
										IssueReportDataItemFieldContent field = item.getRow(itemGroupCount).getField(fieldCount).getFieldContent(i);
										if (i != 0) {
											fieldContent.append(",");
										}
										fieldContent.append(field.getContent());							
									}
									
									IssueReportDataItemFieldContent field = item.getRow(itemGroupCount).getField(fieldCount).getFieldContent(0);								
									
									// The last columnDetailNum fields go to the expandable detail
									// row. Example: columnNum 6, columnDetailNum 2 puts fields
									// 0..3 in field1..field4 and fields 4..5 in
									// detailField1..detailField2.
									if (columnNum - fieldCount > columnDetailNum) { //not need to display in detail section field
										String fieldKey = "field" + columnIdCount;
										String linkKey ="link" + columnIdCount;
										String alignKey ="align" + columnIdCount;
										
										jsonRowObject.put(fieldKey , fieldContent);	
										jsonRowObject.put(linkKey, field.getHyperlink());
										jsonRowObject.put(alignKey, field.getAlignStyle());
										
										columnIdCount++;
									} else { //need to display in detail section field
										String fieldKey = "detailField" + detailItemCount;
										// The link and align keys share names with the main row's
										// keys but go into the separate detail object, so the two
										// never collide.
										String linkKey ="link" + detailItemCount;
										String alignKey ="align" + detailItemCount;
										
										// Emptiness is judged on the first content only, but the
										// joined string is what gets written. The counter still
										// advances so the keys stay aligned with the detail
										// titles.
										if (!field.getContent().equals("")) { //content is empty don't set data
											jsonDetailRowObject.put(fieldKey , fieldContent);
											jsonDetailRowObject.put(linkKey, field.getHyperlink());
											jsonDetailRowObject.put(alignKey, field.getAlignStyle());
											jsonDetailRowObject.put("haveDetail", true);		
										}										
										
										detailItemCount++;
									}																
								} else { //only one content
									IssueReportDataItemFieldContent field = item.getRow(itemGroupCount).getField(fieldCount).getFieldContent(0);
									
									if (columnNum - fieldCount > columnDetailNum) { //not need to display in detail section field
										String fieldKey = "field" + columnIdCount;
										String linkKey ="link" + columnIdCount;
										String alignKey ="align" + columnIdCount;
										
										jsonRowObject.put(fieldKey , field.getContent());
										jsonRowObject.put(linkKey, field.getHyperlink());
										jsonRowObject.put(alignKey, field.getAlignStyle());
										
										columnIdCount++;
									} else { //need to display in detail section field
										String fieldKey = "detailField" + detailItemCount;
										String linkKey ="link" + detailItemCount;
										String alignKey ="align" + detailItemCount;
										
										if (!field.getContent().equals("")) { //content is empty don't set data
											jsonDetailRowObject.put(fieldKey , field.getContent());
											jsonDetailRowObject.put(linkKey, field.getHyperlink());
											jsonDetailRowObject.put(alignKey, field.getAlignStyle());
											jsonDetailRowObject.put("haveDetail", true);	
										}										
										
										detailItemCount++;
									}																
								}							
							}					
						} else { //other row data
							// Rows after the first only read the first columnDetailNum fields.
							// Each one fills the next detailField slot of its own detail entry.
							for (int fieldCount=0; fieldCount<columnDetailNum; fieldCount++) {  //for each detail column
								
								if (item.getRow(itemGroupCount).getField(fieldCount).getTotalFieldContentNums() == 0) { //content is empty
									if (columnNum - fieldCount > columnDetailNum) { //not need to display in detail section field
										jsonDetailRowObject.put("detailField" + detailItemCount, "");
										detailItemCount++;
									} else {
										jsonRowObject.put("field" + columnIdCount, "");
										columnIdCount++;
									}
																		
								} else {
									IssueReportDataItemFieldContent field = item.getRow(itemGroupCount).getField(fieldCount).getFieldContent(0);
									
									String fieldKey = "detailField" + detailItemCount;
									String linkKey ="link" + detailItemCount;
									String alignKey ="align" + detailItemCount;
									
									if (!field.getContent().equals("")) { //content is empty don't set data
										jsonDetailRowObject.put(fieldKey , field.getContent());
										jsonDetailRowObject.put(linkKey, field.getHyperlink());
										jsonDetailRowObject.put(alignKey, field.getAlignStyle());
										jsonDetailRowObject.put("haveDetail", true);		
									}											
									
									detailItemCount++;
								}								
							}
						}
						
						// Every row of the item adds one detail entry, including the first row,
						// even when that entry stays empty.
						jsonDetailRowArray.put(jsonDetailRowObject);
					}
					
					//detail row data
					jsonRowObject.put("detail", jsonDetailRowArray);
					
					//save section row data	
					groupListItemArray.put(jsonRowObject);				
				}
				
				
			} else {   // have UDA/bottom row/detail expand section		
				for (int itemCount=0; itemCount<itemNum; itemCount++) {  //for each row
					IssueReportDataItem item = group.getItem(itemCount);
					
					//first row of this item
					IssueReportDataItemRow row = item.getRow(0);					
					
					JSONObject jsonRowObject = new JSONObject(); //save data in this row
					
					//detail data save
					JSONArray jsonDetailRowArray = new JSONArray(); // save detail data in this row
					
					
					for (int itemGroupCount=0; itemGroupCount<item.getTotalRowNums(); itemGroupCount++) { //detail section inside
						JSONObject jsonDetailRowObject = new JSONObject(); //get detail data in this row
						int detailItemCount = 1; //Notice: it start with 1, not 0
						int columnIdCount = 1; //Notice: it start with 1, not 0						
						
						if (itemGroupCount == 0) { //first row data
							for (int fieldCount=0; fieldCount<columnNum; fieldCount++) {  //for each column
								
								if (item.getRow(itemGroupCount).getField(fieldCount).getTotalFieldContentNums() == 0) { //content is empty
									if (columnNum - fieldCount > columnDetailNum) { //not need to display in detail section field
										jsonDetailRowObject.put("detailField" + detailItemCount, "");
										detailItemCount++;
									} else {
										jsonRowObject.put("field" + columnIdCount, "");
										columnIdCount++;
									}
																		
								} else {
									IssueReportDataItemFieldContent field = item.getRow(itemGroupCount).getField(fieldCount).getFieldContent(0);	
									
									
									String attr = row.getField(fieldCount).getAttr();
									
									boolean showMultiLayerSelect = false;
									
									// When a sum or average row is shown, the first column is
									// never expanded as a multi-layer select, even if its UDA is
									// type 17.
									if (fieldCount != 0 || (!group.hasShowSum() && !group.hasShowAvg()) ) {
										if (item.getUDADefByAttr(attr) != null && item.getUDADefByAttr(attr).getType() == 17) { //17 is multi-layer select type
											showMultiLayerSelect = true;
										}									
									}
									
									if (showMultiLayerSelect && columnNum - fieldCount > columnDetailNum) { //not need to display in detail section field
										UdaMultiLayerSelectHelper MultiLayerSelect = new UdaMultiLayerSelectHelper();
										List<Map<String, String>> chainList = MultiLayerSelect.getChainNodeMapList(item.getUDADefByAttr(attr).getUdaAttr4(), MultiLayerSelect.getLastKey(field.getContent()));
										List<String> depthList = MultiLayerSelect.getDepthList(item.getUDADefByAttr(attr).getUdaAttr4());
										
										for (Map<String, String> chainItem : chainList) {
											String fieldKey = "field" + columnIdCount;							
											jsonRowObject.put(fieldKey , chainItem.get("value"));
											columnIdCount++;
										}
										// Skip the depth levels this chain did not fill, so later
										// columns stay under their titles. Example: columnIdCount
										// 3, depth 3, chain 2 writes field3 and field4, then jumps
										// to 6, leaving field5 unset.
										columnIdCount += (depthList.size() - chainList.size());
									} else if (columnNum - fieldCount > columnDetailNum) { //not need to display in detail section field
										String fieldKey = "field" + columnIdCount;
										String linkKey ="link" + columnIdCount;
										String alignKey ="align" + columnIdCount;
										
										jsonRowObject.put(fieldKey , field.getContent());
										jsonRowObject.put(linkKey, field.getHyperlink());
										jsonRowObject.put(alignKey, field.getAlignStyle());
										
										columnIdCount++;
									}  else if (showMultiLayerSelect) {									
										UdaMultiLayerSelectHelper MultiLayerSelect = new UdaMultiLayerSelectHelper();
										List<Map<String, String>> chainList = MultiLayerSelect.getChainNodeMapList(item.getUDADefByAttr(attr).getUdaAttr4(), MultiLayerSelect.getLastKey(field.getContent()));
										List<String> depthList = MultiLayerSelect.getDepthList(item.getUDADefByAttr(attr).getUdaAttr4());
										
										for (Map<String, String> chainItem : chainList) {
											String fieldKey = "detailField" + detailItemCount;
											String alignKey =	"align" + detailItemCount;
											
											jsonDetailRowObject.put(fieldKey , chainItem.get("value"));
											jsonDetailRowObject.put(alignKey, field.getAlignStyle());
											detailItemCount++;
										}
										// Same skip as in the main row: a short chain still uses
										// up every depth slot of detailField numbering.
										detailItemCount += (depthList.size() - chainList.size());
									} else {
										//need to display in detail section field
										String fieldKey = "detailField" + detailItemCount;
										String linkKey ="link" + detailItemCount;
										
										if (!field.getContent().equals("")) { //content is empty don't set data
											jsonDetailRowObject.put(fieldKey , field.getContent());
											jsonDetailRowObject.put(linkKey, field.getHyperlink());
											jsonDetailRowObject.put("haveDetail", true);
										}

										detailItemCount++;
									} 
								}	
							}					
						} else { //other row data
							for (int fieldCount=0; fieldCount<columnDetailNum; fieldCount++) {  //for each detail column
								
								if (item.getRow(itemGroupCount).getField(fieldCount).getTotalFieldContentNums() == 0) { //content is empty
									if (columnNum - fieldCount > columnDetailNum) { //not need to display in detail section field
										jsonDetailRowObject.put("detailField" + detailItemCount, "");
										detailItemCount++;
									} else {
										jsonRowObject.put("field" + columnIdCount, "");
										columnIdCount++;
									}									
								} else {
									IssueReportDataItemFieldContent field = item.getRow(itemGroupCount).getField(fieldCount).getFieldContent(0);								
									
									String fieldKey = "detailField" + detailItemCount;
									String linkKey ="link" + detailItemCount;
									String alignKey ="align" + detailItemCount;
									
									String attr = item.getRow(itemGroupCount).getField(fieldCount).getAttr();									
									
									boolean showMultiLayerSelect = false;
									
									if (item.getUDADefByAttr(attr) != null && item.getUDADefByAttr(attr).getType() == 17) { //17 is multi-layer select type
										showMultiLayerSelect = true;
									}
									
									if (showMultiLayerSelect) {
										UdaMultiLayerSelectHelper MultiLayerSelect = new UdaMultiLayerSelectHelper();
										List<Map<String, String>> chainList = MultiLayerSelect.getChainNodeMapList(item.getUDADefByAttr(attr).getUdaAttr4(), MultiLayerSelect.getLastKey(field.getContent()));
										List<String> depthList = MultiLayerSelect.getDepthList(item.getUDADefByAttr(attr).getUdaAttr4());
										
										for (Map<String, String> chainItem : chainList) {
											fieldKey = "detailField" + detailItemCount;							
											jsonDetailRowObject.put(fieldKey , chainItem.get("value"));
											detailItemCount++;
										}
										// Same skip as above, so later detail fields keep the
										// numbering the detail titles expect.
										detailItemCount += (depthList.size() - chainList.size());
									} else {
										// Here content is written and haveDetail is set even when
										// the content is an empty string, unlike in the first row.
										jsonDetailRowObject.put(fieldKey , field.getContent());
										jsonDetailRowObject.put(linkKey, field.getHyperlink());
										jsonDetailRowObject.put(alignKey, field.getAlignStyle());
										jsonDetailRowObject.put("haveDetail", true);
										detailItemCount++;
									}										
									
								}							
							}
						}									
						
						jsonDetailRowArray.put(jsonDetailRowObject);			
					}
					
					//detail row data
					jsonRowObject.put("detail", jsonDetailRowArray);
					
					//save section row data	
					groupListItemArray.put(jsonRowObject);	
				}						
			}
			
			/******************************* bottom row data setting ***************************************/
			
			if (group.hasShowSum()) { //row sum data setting
				JSONObject sumObject = new JSONObject();
				
				for (int i=0; i<group.getSumList().size(); i++) { //for each column
					String fieldKey = "field" + (i+1);
					String alignKey =	"align" + (i+1);
					sumObject.put(fieldKey, group.getSumList().get(i));
					sumObject.put(alignKey, "right");
				}
				
				bottomRowData.put(sumObject);
			}
			
			if (group.hasShowAvg()) { //row avg data setting
				JSONObject avgObject = new JSONObject();
				
				// This loop is bounded by the sum list, so the average list must be at least as
				// long as it.
				for (int i=0; i<group.getSumList().size(); i++) { //for each column
					String fieldKey = "field" + (i+1);
					String alignKey =	"align" + (i+1);
					avgObject.put(fieldKey, group.getAvgList().get(i));
					avgObject.put(alignKey, "right");
				}
				
				bottomRowData.put(avgObject);
			}
						
			// A bottom-row array is added for every group, even an empty one, so its index matches
			// the group's index in allGroupListItem and groupTitle.
			pinnedBottomRowData.put(bottomRowData);
			
			allGroupListItemArray.put(groupListItemArray);
		}	
		
		// With no groups, the template receives the number 0 instead of arrays. groupTitleList is
		// set here because the title step never ran.
		if (groupList.size() == 0) {
			cont.put("groupTitleList", 0);
			cont.put("allGroupListItem", 0);
			cont.put("groupTitle", 0);	
			cont.put("pinnedBottomRowData",0);
		} else {
			cont.put("allGroupListItem", allGroupListItemArray);
			cont.put("groupTitle", groupTitle);	
			cont.put("pinnedBottomRowData", pinnedBottomRowData);
		}			
	}
	
	/**
	 * Returns the columnDetailNum passed in plus the number of fields whose attr starts with 'R'.
	 * It also puts the main and detail column definitions for the grid into the context.
	 */
	private int settingCustomizeIssueReportTitleInAgGrid(WebContext cont, IssueReportDataItemGroup group, int columnDetailNum) {
		int  titleNum = group.getColumnNum(); 
		int fieldNum = group.getItem(0).getRow(0).getTotalFieldNums(); 
		int columnDetailNumInTitle = 0;
		boolean haveDetail = false;
		
		JSONArray jsonListTitleArray = new JSONArray();
		JSONArray jsonDetailTitleArray = new JSONArray();
		JSONObject groupTitleList = new JSONObject(); 
		
		boolean isFirstTitle = true;
		
		//setting title		
		IssueReportDataItem item = group.getItem(0);
		IssueReportDataItemRow row = item.getRow(0);
		
		//use UDA field to calculate how many column need to show in the detail section
		for (int i=0; i<fieldNum; i++) {
			String attr = row.getField(i).getAttr();
			// The empty check has to come first, because charAt(0) on an empty attr would throw.
			if (!attr.equals("") && attr.charAt(0) == 'R') { //detail field need to show in expand
				columnDetailNum++;	
				columnDetailNumInTitle++;	
				haveDetail = true;
				
				if (item.getUDADefByAttr(attr) != null && item.getUDADefByAttr(attr).getType() == 17) {
					UdaMultiLayerSelectHelper MultiLayerSelect = new UdaMultiLayerSelectHelper();
					List<String> depthList = MultiLayerSelect.getDepthList(item.getUDADefByAttr(attr).getUdaAttr4());					
					// A multi-layer detail field counts as one data field but takes one title
					// column per depth level. Example: two 'R' fields, one with depth 3, gives
					// columnDetailNum 2 but columnDetailNumInTitle 4.
					columnDetailNumInTitle += (depthList.size() - 1);
				}			
			}
		}
		
		int columnDetailCount = 1;
		
		for (int columnCount=0; columnCount<titleNum; columnCount++) {		
			JSONObject jsonTitleObject = new JSONObject(); 
		
			// The last columnDetailNumInTitle titles go to the detail grid. Example: titleNum 8
			// and 4 detail titles gives field1..field4 in the main grid and
			// detailField1..detailField4 in the detail grid.
			if (titleNum - columnCount > columnDetailNumInTitle) {
				
				// Main titles are numbered by position, so the data keys must advance with the
				// same count, including expanded multi-layer columns.
				String fieldValue = "field" + (columnCount+1);
				jsonTitleObject.put("headerName", group.getColumnTitle(columnCount));	
				jsonTitleObject.put("field", fieldValue);
				
				// Only the first main column gets the fixed 65 width, and only when a sum or
				// average row is shown.
				if ( (group.hasShowAvg() || group.hasShowSum()) && isFirstTitle) {
					jsonTitleObject.put("minWidth", 65);
					jsonTitleObject.put("maxWidth", 65);
					isFirstTitle = false;
				}
				
				jsonListTitleArray.put(jsonTitleObject);			
			} else {
				String fieldDetailValue = "detailField" + columnDetailCount;
				
				jsonTitleObject.put("headerName", group.getColumnTitle(columnCount));	
				jsonTitleObject.put("field", fieldDetailValue);
				
				columnDetailCount++;
				
				jsonDetailTitleArray.put(jsonTitleObject);
			}
		}
		
		// The expand column uses ag-Grid's group cell renderer for the master/detail toggle. It is
		// added only when some field belongs in the detail grid, and it always goes last.
		if (haveDetail) {
			JSONObject jsonTitleObject = new JSONObject(); 
			jsonTitleObject.put("headerName", "");	
			jsonTitleObject.put("field", "");
			jsonTitleObject.put("cellRenderer", "agGroupCellRenderer");
			jsonTitleObject.put("minWidth", 60);	
			jsonTitleObject.put("maxWidth", 60);
					
			jsonListTitleArray.put(jsonTitleObject);
		}		
		
		groupTitleList.put("title", jsonListTitleArray);
		groupTitleList.put("detailTitle", jsonDetailTitleArray);
		
		cont.put("groupTitleList", groupTitleList);
		
		return columnDetailNum;
	}
		
	/**
	 * Shows the internal-user picker with the OBS data. isUdaSelect is passed straight from the
	 * request to the template.
	 */
	private void choiceInternalUserWithFilter(WebContext cont) throws ServerException {
		FormSetting fs = new FormSetting(cont.getRequest());
		resourceIF.putAllOfOBS(cont, true, false);
		// Printable is true whenever "prt" is present, whatever its value.
		cont.put("Printable", fs.containsKey("prt"));

		cont.put("isUdaSelect", fs.getValue("isUdaSelect"));
		cont.put("isShowCurrentUser", true);

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "mars_choice_internal_user_with_filter", "mars_choice_internal_user_with_filter");		
	}
	
	//----New Auto Email----//
	private void autoEmailNew(WebContext cont) throws ServerException {
		FormSetting fs = new FormSetting(cont.getRequest());
		// The key is read only for the error message, and it is -1 when the request does not
		// supply it.
		int reportKey = fs.getInt("report_key", -1);
		
		MarsReport report = _marsIF.getMarsReport(fs);
		if (report == null) throw new InvalidParameterServerException("invalid report " + reportKey);
		
		// Defaults are written into the form setting before it is stored, so the form opens
		// pre-filled.
		report.setDefaultAutoEmailInfoToFormSetting(fs);
		cont.put("MarsReport", report);
		
		String menuTag = "mars_reports_main";		
		if (8 == report.getReportType()) {  //reports in task flow page
			menuTag = "mars_taskflow_report";
		}
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, menuTag, "mrae_new");
	}
	
	private void autoEmailDoNew(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		int reportKey = fs.getInt("report_key", -1);
		
		MarsReport report = _marsIF.getMarsReport(fs);
		if (report == null) throw new InvalidParameterServerException("invalid report " + reportKey);
				
		String menuTag = "mars_reports_main";
		if (8 == report.getReportType()) {  //reports in task flow page
			menuTag = "mars_taskflow_report";
		}
		
		// A validation failure shows the form again with the messages and the submitted values.
		// Any other ServerException goes to the caller.
		try {
			_marsIF.updateMarsReportEmailInfo(company, user, report, fs);
			
			TMWMUtil.setDoneMessage(cont, "msg.done.task_report_auto_email_created");
			TMWMUtil.setDoneButton(cont, 1, "button.continue",
					menuTag, null, null);
			
			TMWMUtil.setDisplay(cont, null, menuTag, null);
			
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			cont.put("MarsReport", report);
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, menuTag, "mrae_new");				
		}
	}
	
	//----Update Auto Email----//
	private void autoEmailUpdate(WebContext cont) throws ServerException {
		// The return value is not used.
		TMWMUtil.getCompany(cont);
		FormSetting fs = null;
		String menuTag = null;
		
		fs = new FormSetting(cont.getRequest());
		int reportKey = fs.getInt("report_key", -1);
		MarsReport report = _marsIF.getMarsReport(fs);
		if (report == null) throw new InvalidParameterServerException("invalid report " + reportKey);
		
		// The email keys below are put after this call, so they replace any value the report wrote
		// for them.
		report.autoEmailInfoToFormSetting(fs);
		StringBuilder hidden_extra_email_list = new StringBuilder();
		// The builder is filled by this call, so it must be read only after it returns.
		String email_list = notifierIF.processSaveMail(report.getEmailList(), hidden_extra_email_list);
		fs.put("extra_email_list", email_list);
		fs.put("hidden_extra_email_list", hidden_extra_email_list.toString());
		
		cont.put("MarsReport", report);
		
		menuTag = "mars_reports_main";
		if (8 == report.getReportType()) {  //reports in task flow page
			menuTag = "mars_taskflow_report";
		}
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, menuTag, "mrae_upd");
	}
}
