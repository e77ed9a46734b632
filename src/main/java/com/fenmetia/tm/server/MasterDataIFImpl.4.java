package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.BiaDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MasterDataBase;
import com.fenmetia.tm.data.ProjAttributeDef;
import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserGroup;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.WorkSheetAttribute;
import com.fenmetia.tm.data.WorkSheetBase;
import com.fenmetia.tm.data.WorkSheetBia;
import com.fenmetia.tm.data.WorkSheetSetting;
import com.fenmetia.tm.data.dao.MasterDataDaoIF;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Master data service that builds batch create and update spreadsheets from a worksheet's
 * attribute and uda definitions.
 */
@Service
public class MasterDataIFImpl extends TimestampedObjectCacheManager implements UserIFListener, MasterDataIF {
	private static final Logger LOGGER;
	@Value("${ContentRootDir}")
	private String contentRootDir;
	@Autowired
	private CompanyIF companyIF;
	@Autowired
	private UserIF userIF;
	@Autowired
	private MasterDataDaoIF masterDataDaoIF;
	@Autowired
	private WorkSheetIF workSheetIF;
	@Autowired
	private OrganizationIF organizationIF;
	@Autowired
	private ProjectIF projectIF;

	@Override
	public int getMasterDataObjKey(int companyKey, int workSheetObjKey, String masterDataID) {
		int masterDataObjKey = -1;
		masterDataObjKey = masterDataDaoIF.getMasterDataObjKey(workSheetObjKey, masterDataID);
		return masterDataObjKey;
	}

	@Override
	public String getUdaTypeName(CtuResourceBundle rb, int udaRefNo) {
		// The bundle key is "uda_type." followed by the number, so 9 looks up "uda_type.9".
		return rb.getString("uda_type." + udaRefNo);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public HashMap<String, String> composeColumnNameAndExplainToString(int workSheetObjKey, Company company,
			User user, boolean containsData) throws ServerException {
		WorkSheet workSheet = workSheetIF.getWorkSheet(company, workSheetObjKey);
		WorkSheetBase workSheetBase = workSheet.getWorkSheetBase();
		CtuResourceBundle rb = user.getResourceBundle();
		WorkSheetBia workSheetBia = workSheet.getWorkSheetBia();
		workSheetBia.setResourceBundle(rb);

		HashMap<String, String> rowStr = new HashMap<String, String>();
		// Super users, and users listed as able to manage the project team, may also export locked
		// master data.
		boolean canManageProj = user.isSuperUser();
		if (!canManageProj) {
			User u;
			for (Iterator iterator = workSheet.getProjTeam().getCanManageMembers().iterator(); iterator.hasNext(); ) {
				u = (User) iterator.next();
				if (u.getUserID().equals(user.getUserID())) {
					canManageProj = true;
				}
			}
		}
		String comma = AppConstants.XLS_INPUT_COMMA;
		rb.getString("wm.label.csv_at");
		rb.getString("wm.label.csv_code");
		// uda set of master data
		int udaSet = 17;
		List<String> columnTypeStrList = new ArrayList<String>();
		columnTypeStrList.add(rb.getString("wm.label.csv_column_style"));
		List<String> columnRefNoStrList = new ArrayList<String>();
		columnRefNoStrList.add(rb.getString("wm.label.csv_sn") + AppConstants.BATCH_EXCEL_CONST_SN);
		List<String> columnTitleStrList = new ArrayList<String>();
		columnTitleStrList.add(rb.getString("wm.label.csv_column_name"));
		List<String> dataStrList = new ArrayList<String>();


		WorkSheetAttribute workSheetAttribute = workSheet.getWorkSheetAttribute();
		HashMap<Integer, UdaDef> udaDefHashMap = workSheet.getWorkSheetUda().getMasterDataUdaMap();
		List attributeDefList = workSheetAttribute.getAllAttributeOrder(udaSet);
		LinkedList<ProjAttributeDef> orderAttributeDefList = new LinkedList<>();
		// master data id (40001) goes first
		for (ProjAttributeDef projAttributeDef : (List<ProjAttributeDef>) attributeDefList) {
			if (projAttributeDef.getRefNo() == 40001) {
				orderAttributeDefList.addFirst(projAttributeDef);
			} else {
				orderAttributeDefList.add(projAttributeDef);
			}
		}
		// master data id
		if (containsData) {
			int refNo = 40001;
			columnTypeStrList.add(getUdaTypeName(rb, workSheetBia.getBiaDef(refNo).getBiaType()));
			columnRefNoStrList.add("" + refNo);
			columnTitleStrList.add("*" + workSheetBia.getBiaName(refNo));
		}

		List biaRefNoList = new ArrayList<Integer>();
		for (int biaRefNo : AppConstants.BATCH_CREATEUPDATE_MASTERDATA_BIAS) {
			biaRefNoList.add(biaRefNo);
		}

		int keyIndex = workSheetBase.getMasterDataKeyIndex();

		boolean isNeedAccessList = false;

		// category 1: built-in attribute, category 3: uda
		for (ProjAttributeDef projAttributeDef : orderAttributeDefList) {
			int fieldCategory = projAttributeDef.getCategory();

			int refNo = projAttributeDef.getRefNo();
			boolean isKeyIndex = WorkSheetAttribute.isMasterDataKeyIndexByRefNo(keyIndex, refNo);
			if (fieldCategory == 1) {
				BiaDef biaDef = workSheetBia.getBiaDef(refNo);
				// Only built-in attributes listed in BATCH_CREATEUPDATE_MASTERDATA_BIAS become
				// columns. They also need to be in the summary view or be the key index.
				if (biaRefNoList.contains(refNo)) {
					if (biaDef.isInSummaryView() || isKeyIndex) {
						// access list columns are appended after all other columns
						if (40006 == refNo) {
							isNeedAccessList = true;
						} else {
							columnTypeStrList.add(getUdaTypeName(rb, workSheetBia.getBiaDef(refNo).getBiaType()));
							columnRefNoStrList.add("" + refNo);
							// master data name
							if (refNo == 40002) {
								WorkSheetSetting workSheetSetting = new WorkSheetSetting(
										workSheetBase.getWsaSetting());
								columnTitleStrList
										.add((isKeyIndex ? "*" : "") + workSheetSetting.getBiaSummaryByLang(user));
							} else {
								columnTitleStrList.add((isKeyIndex ? "*" : "") + workSheetBia.getBiaName(refNo));
							}

						}
					}
				}
			} else if (fieldCategory == 3) {
				UdaDef udaDef = udaDefHashMap.get(refNo);
				if (udaDef == null) {
					LOGGER.info("udaDef is null");
					continue;
				}
				// Udas the user cannot edit get neither a header nor a data cell, so the two loops
				// stay aligned.
				if (!udaDef.allowEdit(user)) {
					// if user have no permission to edit this uda, do not export this column
				} else {
					if (udaDef.isInSummaryView() || isKeyIndex) {
						// uda type 9 is split into two columns: address and summary
						if (udaDef.getUdaType() == 9) {
							columnTypeStrList.add(getUdaTypeName(rb, udaDef.getUdaType()));
							columnTypeStrList.add("");

							columnRefNoStrList.add(udaDef.getUdaRefNo() + "_0");
							columnRefNoStrList.add(udaDef.getUdaRefNo() + "_1");

							// A "*" marks a column as required. This happens when the uda is
							// required or is the master data key index.
							columnTitleStrList.add(((!udaDef.isRequired()
									&& workSheetBase.getMasterDataKeyIndex() != udaDef.getUdaRefNo()) ? "" : "*")
									+ udaDef.getUdaName(user.getLanguage()) + "-"
									+ rb.getString("wm.label.url_uda_address"));
							// The summary half of a type 9 uda never carries the "*", even when
							// the address half does.
							columnTitleStrList.add(udaDef.getUdaName(user.getLanguage()) + "-"
									+ rb.getString("wm.label.url_uda_summary"));
						} else {
							columnTypeStrList.add(getUdaTypeName(rb, udaDef.getUdaType()));
							columnRefNoStrList.add("" + udaDef.getUdaRefNo());
							columnTitleStrList.add(((!udaDef.isRequired()
									&& workSheetBase.getMasterDataKeyIndex() != udaDef.getUdaRefNo()) ? "" : "*")
									+ udaDef.getUdaName(user.getLanguage()));
						}
					}
				}
			}
		}

		// The key-index star is decided once for 40006 and shared by all five access list columns.
		if (isNeedAccessList) {
			boolean isKeyIndex = WorkSheetAttribute
					.isMasterDataKeyIndexByRefNo(keyIndex, 40006);
			columnTypeStrList.add(rb.getString("uda_type.2"));
			// The access list is split into five columns with derived ref nos 40006 * 10 + n, so n
			// = 1 gives 400061 and n = 5 gives 400065.
			columnRefNoStrList.add((40006 * 10 + 1) + "");
			columnTitleStrList.add((isKeyIndex ? "*" : "") + rb.getString("wm.label.batch.excel.accessList.object"));

			columnTypeStrList.add(rb.getString("uda_type.accessList.subTeam.name"));
			columnRefNoStrList.add((40006 * 10 + 2) + "");
			columnTitleStrList.add((isKeyIndex ? "*" : "") + rb.getString("wm.label.batch.excel.accessList.subTeam"));

			columnTypeStrList.add(rb.getString("uda_type.accessList.userGroup.name"));
			columnRefNoStrList.add((40006 * 10 + 3) + "");
			columnTitleStrList
					.add((isKeyIndex ? "*" : "") + rb.getString("wm.label.batch.excel.accessList.userGroup"));

			columnTypeStrList.add(rb.getString("uda_type.accessList.org.name"));
			columnRefNoStrList.add((40006 * 10 + 4) + "");
			columnTitleStrList.add((isKeyIndex ? "*" : "") + rb.getString("wm.label.batch.excel.accessList.org"));

			columnTypeStrList.add(getUdaTypeName(rb, workSheetBia.getBiaDef(40006).getBiaType()));
			columnRefNoStrList.add((40006 * 10 + 5) + "");
			columnTitleStrList.add((isKeyIndex ? "*" : "") + rb.getString("wm.label.batch.excel.accessList.user"));
		}

		if (containsData) {
			List<MasterDataBase> masterDataBaseList = loadWorkSheetMasterDatas(company.getCompanyKey(), workSheetObjKey);

			Iterator masterDataIterator = masterDataBaseList.iterator();
			while (masterDataIterator.hasNext()) {
				MasterDataBase masterDataBase = (MasterDataBase) masterDataIterator.next();
				// can't export master data that has archived
				if (!masterDataBase.isArchived() && !masterDataBase.isGroup()) {
					if (!masterDataBase.isLocked() || canManageProj) {
						List<String> childDataStrList = new ArrayList<String>();
						// The leading blank cell sits under the label cell that starts each header
						// row, so the master data ID that follows lines up with the 40001 column.
						childDataStrList.add("");
						childDataStrList.add(masterDataBase.getMasterDataId());

						// This loop must apply the same filters, in the same order, as the header
						// loop above. Otherwise data cells shift out from under their style,
						// ref-no and title cells.
						for (ProjAttributeDef projAttributeDef : orderAttributeDefList) {
							int fieldCategory = projAttributeDef.getCategory();
							int refNo = projAttributeDef.getRefNo();
							boolean isKeyIndex = WorkSheetAttribute.isMasterDataKeyIndexByRefNo(keyIndex, refNo);
							if (fieldCategory == 1) {
								BiaDef biaDef = workSheetBia.getBiaDef(refNo);
								if (biaRefNoList.contains(refNo) && (biaDef.isInSummaryView() || isKeyIndex)) {
									String biaValue = "";
									switch (refNo) {
										case 40002:
											biaValue = masterDataBase.getMasterDataName();
											break;
										// 40003 is always exported as an empty cell.
										case 40003:
											biaValue = "";
											break;
										case 40004:
											// The owner is exported by user ID, and left blank
											// when no user is found for the key.
											User owner = userIF.getUserByUserKey(company, masterDataBase.getMasterDataOwnerKey());
											biaValue = owner == null ? "" : owner.getUserID();
											break;
									}
									// Access list values are not written here. Five cells for them
									// are appended after all other columns, matching the header
									// layout.
									if (40006 != refNo) {
										childDataStrList.add(biaValue);
									}
								}
							} else if (fieldCategory == 3) {
								UdaDef udaDef = (UdaDef) udaDefHashMap.get(refNo);
								if (udaDef == null) {
									LOGGER.info("udaDef is null");
									continue;
								}
								if (!udaDef.allowEdit(user)) {
									// if user have no permission to edit this uda, do not export this column
								} else {
									if (udaDef.isInSummaryView() || isKeyIndex) {
										if (udaDef.getUdaType() == 9) {
											String udaValue = masterDataBase.getUdaValue(udaDef.getUdaRefNo());
											String value_0 = "";
											String value_1 = "";
											// Only the first semicolon splits the value, so
											// "a;b;c" gives "a" and "b;c". A value without a
											// semicolon leaves both cells empty.
											if (udaValue != null && udaValue.length() > 0) {
												int semicolonIndex = udaValue.indexOf(";");

												if (semicolonIndex != -1) {
													value_0 = udaValue.substring(0, semicolonIndex);
													value_1 = udaValue.substring(semicolonIndex + 1);
												}
											}
											childDataStrList.add(value_0);
											childDataStrList.add(value_1);
										} else {
											String udaValue = masterDataBase.getUdaValue(udaDef.getUdaRefNo());
											// Type 4 values pass through removePrefixAndSuffixDot.
											// All other types use the uda's own formatting.
											if (udaDef.getUdaType() == 4) {
												udaValue = AppUtil.removePrefixAndSuffixDot(udaValue);
											} else {
												udaValue =udaDef.formatUda(udaValue);
											}
											childDataStrList.add(udaValue);
										}
									}
								}
							}
						}

						if (isNeedAccessList) {
							WorkSheetAttribute
									.isMasterDataKeyIndexByRefNo(keyIndex, 40006);
							String subTeamAccessList = masterDataBase.getSubTeamAccessList();
							String userGroupAccessList = masterDataBase.getUserGroupAccessList();
							String orgAccessList = masterDataBase.getOrgAccessList();
							String userAccessList = masterDataBase.getAccessList();
							String isManagerOnly = "";
							// When all four lists are "*", every cell is left blank. When all four
							// are empty, only the manager-only flag is set to "Y". Any other mix
							// has its keys turned into names.
							if (subTeamAccessList.equals("*") && userGroupAccessList.equals("*") && orgAccessList
									.equals("*") && userAccessList.equals("*")) {
								subTeamAccessList = "";
								userGroupAccessList = "";
								orgAccessList = "";
								userAccessList = "";

							} else if (subTeamAccessList.equals("") &&
									userGroupAccessList.equals("") &&
									orgAccessList.equals("") &&
									userAccessList.equals("")) {

								isManagerOnly = "Y";

							} else {
								String[] subTeamAccessListAry = subTeamAccessList.split(",");
								List newSubTeamAccessList = new ArrayList<>();
								for (String subTeamKey : subTeamAccessListAry) {
									if (!subTeamKey.equals("")) {
										try {
											ProjSubTeamBase projSubTeamObj = this.projectIF
													.getProjSubTeamBaseBySubTeamKey(workSheetObjKey, Integer.valueOf(subTeamKey));
											if (projSubTeamObj != null) {
												newSubTeamAccessList.add(projSubTeamObj.getSubTeamName());
											}
										} catch (Exception e) {
											LOGGER.error("fail to convert the subteam name in batch " + e);
										}
									}
								}
								// If no key resolves to a name, the raw key string is kept. If at
								// least one resolves, keys that fail are left out.
								if (newSubTeamAccessList.size() > 0) {
									subTeamAccessList = String.join(",", newSubTeamAccessList);
								}

								String[] userGroupAccessListAry = userGroupAccessList.split(",");
								List newUserGroupAccessList = new ArrayList<>();
								for (String userGroupKey : userGroupAccessListAry) {
									if (!userGroupKey.equals("")) {
										// -99999 and -88888 are the virtual groups of all internal / external users
										if (userGroupKey.equals(String.valueOf(-99999))) {
											newUserGroupAccessList.add(rb.getString("all_internal_user_virtual_group"));
										} else if (userGroupKey.equals(String.valueOf(-88888))) {
											newUserGroupAccessList.add(rb.getString("all_external_user_virtual_group"));
										} else {
											try {
												UserGroup userGroupObj = this.userIF
														.getUserGroupByGroupKeyInWSTeam(company.getCompanyKey(), Integer.valueOf(userGroupKey),
																workSheetObjKey);

												if (userGroupObj != null) {
													newUserGroupAccessList.add(userGroupObj.getGroupName());
												}
											} catch (Exception e) {
												LOGGER.error("fail to convert the userGroup name in batch " + e);
											}
										}
									}
								}
								if (newUserGroupAccessList.size() > 0) {
									userGroupAccessList = String.join(",", newUserGroupAccessList);
								}

								String[] orgAccessListAry = orgAccessList.split(",");
								List newOrgAccessList = new ArrayList<>();
								for (String orgKey : orgAccessListAry) {
									if (!orgKey.equals("")) {
										try {
											Map orgMap = this.organizationIF
													.getOrganizationByOrgKeyInWSTeam(company.getCompanyKey(), Integer.valueOf(orgKey),
															workSheetObjKey);
											// Only orgs whose result map holds "org_name"
											// contribute a name.
											if (orgMap.containsKey("org_name")) {
												newOrgAccessList.add(orgMap.get("org_name").toString());
											}
										} catch (Exception e) {
											LOGGER.error("fail to convert the org name in batch " + e);
										}
									}
								}
								if (newOrgAccessList.size() > 0) {
									orgAccessList = String.join(",", newOrgAccessList);
								}

							}

							// These five cells line up with ref nos 400061 to 400065. The
							// manager-only flag goes under the object column, then sub-team, user
							// group, org and user.
							childDataStrList.add(isManagerOnly);
							childDataStrList.add(subTeamAccessList);
							childDataStrList.add(userGroupAccessList);
							childDataStrList.add(orgAccessList);
							childDataStrList.add(userAccessList);

						}
						LOGGER.info("childDataStrList " + childDataStrList);
						dataStrList.add(CtuUtil.joinTokens(childDataStrList, comma));
					}
				}
			}
		}

		rowStr.put("styleStr", CtuUtil.joinTokens(columnTypeStrList, comma));
		rowStr.put("snStr", CtuUtil.joinTokens(columnRefNoStrList, comma));
		rowStr.put("nameStr", CtuUtil.joinTokens(columnTitleStrList, comma));
		// Data lines use a different separator from cells, so they can be written as several sheet
		// rows.
		rowStr.put("dataStr", CtuUtil.joinTokens(dataStrList, AppConstants.XLS_BR));
		return rowStr;
	}

	@Override
	public File downloadXlsForCreateBatchMasterData(
			int companyKey, int userKey, int workSheetObjKey)
			throws ServerException {
		Company company = companyIF.findCompany(companyKey);
		User user = userIF.getUserByUserKey(company, userKey);
		CtuResourceBundle rb = user.getResourceBundle();
		Workbook book = null;
		FileInputStream fis = null;
		try {
			// The stream only needs to stay open while the workbook is built. It is closed in
			// finally on both success and failure.
			fis = new FileInputStream(contentRootDir + "/common/sample_basic.xls");
			book = WorkbookFactory.create(fis);
		} catch (FileNotFoundException e) {
			LOGGER.warn("~accident~ :" + e.fillInStackTrace());
			throw new ServerException("default basic excel file is not found!");
		} catch (IOException e) {
			LOGGER.warn("~accident~ :" + e.fillInStackTrace());

			throw new ServerException("IoException happen in reading  default basic excel file ");
		} finally {
			IOUtils.closeQuietly(fis);
		}
		Sheet sheet = book.getSheetAt(0);
		int rowIndex = 0;
		// Explanation rows come first, then the style, ref-no and name rows, each on the next row
		// index.
		String[] writeTaskCsvExplain = AppConstants.WRITE_MASTERDATA_CSV_EXPLAIN_FOR_COMPLETE;

		for (int i = 0; i < writeTaskCsvExplain.length; ++i) {
			TMServerUtil.addRowDataToSheet(rb.getString(writeTaskCsvExplain[i] + AppConstants.XLS_MSG_DEFINITION),
					sheet, rowIndex);
			rowIndex++;
		}
		// With containsData false, the file is a blank template: headers only, no master data ID
		// column and no data rows.
		boolean containsData = false;
		HashMap<String, String> rowStr =
				composeColumnNameAndExplainToString(workSheetObjKey, company, user, containsData);
		TMServerUtil.addRowDataToSheet(rowStr.get("styleStr"), sheet, rowIndex);
		LOGGER.debug("style str = " + rowStr.get("styleStr"));
		rowIndex++;
		TMServerUtil.addRowDataToSheet(rowStr.get("snStr"), sheet, rowIndex);
		LOGGER.debug("sn str = " + rowStr.get("snStr"));
		rowIndex++;
		TMServerUtil.addRowDataToSheet(rowStr.get("nameStr"), sheet, rowIndex);
		LOGGER.debug("name str = " + rowStr.get("nameStr"));
		rowIndex++;
		TMServerUtil.addMultiRowDataToSheet(rowStr.get("dataStr"), sheet, rowIndex);
		LOGGER.debug("data str = " + rowStr.get("dataStr"));
		rowIndex++;
		// The user ID plus the current time in milliseconds keeps repeated downloads by one user
		// from sharing a file name.
		String filePath = companyIF.makeExcelFilePath(company, workSheetObjKey, user
				.getUserID() + new Date().getTime());
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filePath);
			book.write(fos);
		} catch (FileNotFoundException e) {
			LOGGER.warn("~accident~ : file not found when output a excel file ", e);
		} catch (IOException e) {
			LOGGER.warn("~accident~ : Io Exception happen when output a excel file ", e);
		} finally {
			IOUtils.closeQuietly(fos);
		}
		return new File(filePath);
	}

}
