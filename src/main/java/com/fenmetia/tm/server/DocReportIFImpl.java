package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocVersion;
import com.fenmetia.tm.data.DocVersionDef;
import com.fenmetia.tm.data.DocVersionRule;
import com.fenmetia.tm.data.DrawingList;
import com.fenmetia.tm.data.Knowledge;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.ProjSda;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.Transmittal;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.DocDaoIF;
import com.fenmetia.tm.data.dao.DocReportDaoIF;
import com.fenmetia.tm.data.jasperreports.DrawingListBean;
import com.fenmetia.tm.data.jasperreports.TransmittoBean;
import com.fenmetia.tm.data.jasperreports.TransmittoDetailBean;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.servlet.asp.DisplayPreferences;
import com.fenmetia.tm.servlet.asp.DrawingListReportInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.sql.DataSource;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.webmacro.Context;
import org.webmacro.servlet.WebContext;

/**
 * This is the concrete class for the DocReportIF.
 */
@Service
public class DocReportIFImpl extends BaseReportIF implements DocReportIF { 
    
    private static final Logger _cat = LoggerFactory.getLogger(DocReportIFImpl.class);
    
    @Autowired
    private Application _app = null;
    
    @Autowired
    private DataSource tmDB;
    
    @Autowired
    private DocReportDaoIF DocReportDao;
    
    @Autowired
    private DocDaoIF DocDao;
    
    /**
     * used for db utility
     */
    @Autowired
    private DBUtil dbUtil;

    @Autowired
    private GenKey genKey;
    
    @Autowired
    private CompanyIF companyIF;
    
    @Autowired
    private KnowledgeIF knowledgeIF;
    
    @Autowired
    private DocIF docIF;

    @Autowired
    private DocVersionIF docVersionIF;

    @Autowired
    private NotifierIF notifierIF;

    @Autowired
    private TaskReportIF taskReportIF;

    @Autowired
    private UdaIF udaIF;

	
    public DocReportIFImpl() {	
    }

	@Override
	public void start() {
	}

	@Override
	public void stop() {	
	}

	/**
	 * encode DocReports REF_NO was set as following:
	 * doc_obj_key 3008
	 * state_key 3009
	 * knowledge 3010
	 * last_modified_at case 3004
	 */
	private String encodeQuery(Project project, FormSetting fs, Company company) {
		int udaSet = 5;
		StringBuilder buf = new StringBuilder();
		
		// Fixed reference numbers are written first. 3011 and 3012 hold the per-doc transmittal
		// data read back by loadDocListFromTransmittals; the doc comment above lists the others.
		encodeStringParam(buf, 3008, 2, fs, "doc_obj_key");
		encodeStringParam(buf, 3011, 2, fs, "transmittal_doc_data");
		encodeStringParam(buf, 3012, 2, fs, "at_that_time_doc_data");
		encodeSelections(buf, 3009, fs, "state_key");
		encodeStringParam(buf, 3010, 2, fs, "knowledge_keys");
		
		encodeDateRange(buf, 3004, fs, "last_modified_at");
		
		// UDAs from set 5 are stored under their own reference numbers. A UDA type not listed in
		// the switch adds nothing to the query.
		List udaOrder = project.getProjUda().getTaskListUdaOrder(udaSet);
		for (Iterator udaIt = udaOrder.iterator(); udaIt.hasNext();) {
			UdaDef udaDef = (UdaDef) udaIt.next();
			int udaRefNo = udaDef.getUdaRefNo();
			String udaLabel = "uda" + udaRefNo;
			switch (udaDef.getUdaType()) {
			case 1:
				encodeUdaInt(buf, udaRefNo, fs, udaLabel);
				break;
			case 2:
				encodeStringParam(buf, udaRefNo, 2, fs, udaLabel);
				break;
			case 3:
				encodeDateRange(buf, udaRefNo, fs, udaLabel);
				break;
			case 4:
				encodeStringParam(buf, udaRefNo, 4, fs, udaLabel);
				break;
			case 5:
				encodeSelections(buf, udaRefNo, fs, udaLabel);
				break;
			case 11:
				encodeUdaLong(buf, udaRefNo, fs, udaLabel);
				break;
			default:
				break;
			}
		}
		// SDAs are stored under their reference number plus 20000, so a stored 20007 stands for
		// SDA 7 (field "sda7"). The decoders tell SDAs from UDAs by testing for at least 20000, so
		// UDA reference numbers must stay below that.
		List<SdaDef> sdaDefs = udaIF.getSdaDefsBySdaSet(company, 0, 3);
		for (Iterator<SdaDef> sdaIt = sdaDefs.iterator(); sdaIt.hasNext();) {
			SdaDef sdaDef = sdaIt.next();
			int sdaRefNo = sdaDef.getSdaRefNo();
			String sdaLabel = "sda" + sdaRefNo;
			int saveSdaRefNo = sdaRefNo + 20000;
			switch (sdaDef.getSdaType()) {
			case 1:
				encodeUdaInt(buf, saveSdaRefNo, fs, sdaLabel);
				break;
			case 2:
				encodeStringParam(buf, saveSdaRefNo, 2, fs, sdaLabel);
				break;
			case 3:
				encodeDateRange(buf, saveSdaRefNo, fs, sdaLabel);
				break;
			case 4:
				encodeStringParam(buf, saveSdaRefNo, 4, fs, sdaLabel);
				break;
			case 5:
				encodeSelections(buf, saveSdaRefNo, fs, sdaLabel);
				break;
			case 11:
				encodeUdaLong(buf, saveSdaRefNo, fs, sdaLabel);
				break;
			default:
				break;
			}
		}
		return buf.toString();
	}
	
    /** new a doc report.
     * @param company object must not empty.
     * @param proj object must not empty.
     * @param reportName (docReportName).
     * @return int new doc report object key.
     */
    @Override
    @Transactional
    public int createDocReport(Company company, User user, Project proj, String reportName, int udaSet, int queryby, FormSetting fs) {
		// Queryby 100 stores "*" and reads no condition fields. decompositionConditionUnit turns
		// "*" into no units, which callers treat as select all docs.
		String query = "*";
		if (queryby != 100) { // Select by Condition
			// This must run before encodeQuery. It removes the UDA fields that were not chosen and
			// may fill "knowledge_keys", and encodeQuery reads exactly those fields.
			preDrawingListEncodeQuery(company, proj, fs);
			query = encodeQuery(proj, fs, company);	
		}
		String taskUDA = fs.getValue("taskUDA","");
		String docSDA = fs.getValue("docSDA","");
		// UDA numbers are kept as they are and SDA numbers are shifted by 20000. For example,
		// taskUDA "5,10004" and docSDA "3" give "5,10004,20003,".
		String attrs = encodeDrawingListAttrs(docSDA, taskUDA, 20000, 0);
		// Doc reports and transmittals take keys from the same "doc_report_key" sequence. This
		// method stores type "D"; createTransmittal stores "T".
		int reportKey = genKey.genKey("doc_report_key");
		DocReportDao.createDocReport(company.getCompanyKey(),user.getUserKey(),proj.getProjObjKey(), reportKey, reportName, query, attrs, "D");
		return reportKey;		
    }

    /** update Document report.
     * @param company object must not empty.
     * @param proj object must not empty.
     * @param reportKey (doc report object key).
     * @param reportName (new name).
     */
    @Override
    @Transactional
    public void updateDocReport(Company company, User user, Project proj, int reportKey, String reportName, int udaSet, int queryby, FormSetting fs) {
		// Same query building as createDocReport. The existing report key is reused and no new key
		// is generated.
		String query = "*";
		if (queryby != 100) { // Select by Condition
			preDrawingListEncodeQuery(company, proj, fs);
			query = encodeQuery(proj, fs, company);	
		}
		String taskUDA = fs.getValue("taskUDA","");
		String docSDA = fs.getValue("docSDA","");
		String attrs = encodeDrawingListAttrs(docSDA, taskUDA, 20000, 0);
		DocReportDao.updateDocReport(company.getCompanyKey(),proj.getProjObjKey(),reportKey, reportName, query, attrs);
    }
    
	/**
	 * prepare to encode drawing list query
	 * 300 	   Select All Knowledges
	 * udaN	   one of User Defined Attribute
	 * other   fs is left unchanged
	 */
	private void preDrawingListEncodeQuery(Company company, Project project, FormSetting fs) {
		int udaSet = 5;
		String udaPrefix = "uda";
		String queryby = fs.getValue("queryby");
		// Any value other than 100, 300 or one containing "uda" leaves mode 100, and the switch
		// then leaves fs unchanged. The "uda" test comes last, so it wins over the exact matches.
		int setupQueryby = 100;
		if (queryby.equals(Integer.toString(100))) {
			setupQueryby = 100;
		}
		if (queryby.equals(Integer.toString(300))) {
			setupQueryby = 300;			
		}
		if (queryby.indexOf("uda") != -1) {	   					       				// one of User Attribute
			setupQueryby = 2;
		}		
		List udaOrder = project.getProjUda().getTaskListUdaOrder(udaSet);
		Iterator it = udaOrder.iterator();
		switch (setupQueryby) {
		case 2:
			int refno = 0;
			try {
				// The digits after the "uda" prefix give the chosen reference number, so "uda12"
				// gives 12. If parsing fails, refno stays 0 and every UDA field is removed.
				refno = Integer.parseInt(queryby.substring(udaPrefix.length()));				
			} catch (NumberFormatException e) {
			}		
			// Only the chosen UDA's field is kept. When that field is blank, it is filled with all
			// of the UDA's selections, so the query covers every option.
			while (it.hasNext()) {
				UdaDef udaDef = (UdaDef) it.next();
				int udaRefNo = udaDef.getUdaRefNo();
				String udaLabel = udaPrefix + udaRefNo;
				if (refno == udaRefNo) {
					if (fs.getValue(udaLabel).trim().length() == 0) {
						fs.put(udaLabel, udaDef.getUdaSelections()); // for checkbox 
					}
				} else {
					fs.remove(udaLabel);
				}
			}
			break;
		// Knowledge mode drops every UDA field. When no knowledge is picked, "knowledge_keys" gets
		// every company knowledge key, each followed by a comma, for example "4,9,".
		case 300:
			while (it.hasNext()) {
				UdaDef udaDef = (UdaDef) it.next();
				int udaRefNo = udaDef.getUdaRefNo();
				String udaLabel = udaPrefix + udaRefNo;
				fs.remove(udaLabel);
			}
			if (fs.getValue("knowledges").trim().length() == 0) {
				StringBuilder knowledges = new StringBuilder();
				List allKnowledges = knowledgeIF.loadAllKnowledges(company);
				for (int i = 0; i < allKnowledges.size(); i++) { 
					Knowledge k = (Knowledge) allKnowledges.get(i);
					knowledges.append(k.getKnowledgeObjKey());
					knowledges.append(",");
				}
				fs.putString("knowledge_keys", knowledges.toString());
			}	
			break;
		default:
			break;
		} 
	}
	
	/** load the drawing lists of the project.
	 * @param Company company.
	 * @param Project proj
	 * @return drawing lists.
     */
    @Override
    public List<DrawingList> loadDocReports(Company company, Project project) {
		return DocReportDao.loadDrawingLists(company.getCompanyKey(),project.getProjObjKey());
    }
    
	/**
	 * resolve the first drawing list of the project and put its query
	 * and attributes into fs for the edit form.
	 * @return drawingListKey, -1 when there is no drawing list
	 */
	@Override
	public int populateDrawingListToFormSetting(Company company, Project project, FormSetting fs) {

		int uda_set = 5;
		int drawingListKey=-1;
		
		// Returns -1 and leaves fs untouched when the project has no drawing list.
		List docReports = loadDocReports(company, project);
		if (docReports.size() == 0) {
			return drawingListKey;
		}
		
		fs.put("uda_set",Integer.toString(uda_set));
		
		// Only the first drawing list of the project is used.
		DrawingList drawingList = (DrawingList) docReports.get(0);
		
		String attrs = drawingList.getAttrs();
		String query = drawingList.getQuery();
		drawingListKey = drawingList.getReportKey();
		
		// The stored query is encoded, so it is decoded before being split into units.
		List queryUnits = decompositionConditionUnit(project, query, uda_set, true);
		for (int i = 0; i < queryUnits.size(); i++) {
			HashMap unitMap = (HashMap) queryUnits.get(i);
			String refNo = (String) unitMap.get("REF_NO");
			String value = (String) unitMap.get("VALUE");
			
			// An unparsable REF_NO leaves -1, which falls through to the UDA branch below.
			int nRefNo = -1;
			try {
				nRefNo = Integer.parseInt(refNo);
			} catch (NumberFormatException e) {
				_cat.warn("DocReportIF.populateDrawingListToFormSetting() => " + e);
			}
			
			// A non-empty value gets a trailing comma, so "A,B" becomes "A,B,". An empty value
			// stays empty.
			if (value.trim().length() > 0 && !value.endsWith(",")) {
				value = value + ",";
			}

			// Knowledge condition 3010 restores queryby 300. Each unit overwrites "queryby", so
			// when there are several units the last one decides.
			if (nRefNo == 3010) { 
				fs.putString("queryby", Integer.toString(300));
				fs.putMultiValues("knowledges", value, " ,");
				fs.putString("knowledges_show", fs.getValue("knowledges_show"));
			}
			else if (nRefNo >= 20000) {
				nRefNo -= 20000;
				fs.putString("queryby", "SDA_"+nRefNo);
				fs.putMultiValues("sda"+nRefNo, value, " ,");				
			} else {
				fs.putString("queryby", "UDA_"+refNo);		
				fs.putMultiValues("uda"+refNo, value, " ,");
			}
		}

		// A null attrs is treated as empty. Numbers of at least 20000 go to docSDA with the offset
		// removed, and all others go to taskUDA. For example, "5,10004,20003," gives taskUDA
		// "5,10004," and docSDA "3,". A non-numeric token throws NumberFormatException.
		StringTokenizer st = new StringTokenizer(attrs == null ? "" : attrs, ",");
		String udaAttrs ="";
		String sdaAttrs ="";
		while (st.hasMoreTokens()) {
			String value = st.nextToken();
            if (value.length() > 0) {
			    int arrt = Integer.parseInt(value);
			    if(arrt >= 20000) {
			    	sdaAttrs += (arrt - 20000) + ",";
			    }else {
			    	udaAttrs += arrt + ",";
			    }
            } 
		}
		fs.putMultiValues("docSDA", sdaAttrs, ",");
		fs.putMultiValues("taskUDA", udaAttrs, ",");
		return drawingListKey;
	}
    
    /**
     * Joins UDA numbers and then SDA numbers into one comma-terminated list. The offset is added
     * only to values below it, so a value already shifted, such as 20003, is kept. Empty input
     * gives "". A non-numeric token throws NumberFormatException.
     */
    private String encodeDrawingListAttrs(String sdaRawText, String udaRawText, int sdaOffset, int udaOffset) {
    	List udaList = new LinkedList();
    	StringTokenizer st = new StringTokenizer(udaRawText, ",");
		while (st.hasMoreTokens()) {
			Integer UdaRefNo = Integer.valueOf(st.nextToken());
			udaList.add(UdaRefNo);
		}
    	List sdaList = new LinkedList();
    	st = new StringTokenizer(sdaRawText, ",");
		while (st.hasMoreTokens()) {
			Integer SdaRefNo = Integer.valueOf(st.nextToken());
			sdaList.add(SdaRefNo);
		}
    	StringBuilder buf = new StringBuilder();
    	for (Iterator ite = udaList.iterator();ite.hasNext();) {
    		int refno = (Integer)ite.next();
    		if (refno - udaOffset < 0) {
    			refno += udaOffset;
    		}
    		buf.append("" + (refno));
    		buf.append(",");
    	}
    	for (Iterator ite = sdaList.iterator();ite.hasNext();) {
    		int refno = (Integer)ite.next();
    		if (refno - sdaOffset < 0) {
    			refno += sdaOffset;
    		}
    		buf.append("" + (refno));
    		buf.append(",");
    	}
    	return buf.toString();
    }
        
    /**
     * only one drawing list
     */
	@Override
	public List<HashMap<String,String>> getDrawingListItems(Company company, Project project, User user, CtuResourceBundle rb) {
		// Only the first drawing list is read, and only the first query unit of it.
		List drawing_items = new LinkedList();		
		List docReports = loadDocReports(company, project);
		if (docReports.size() == 0) {
			return drawing_items;
		}
		DrawingList dl = (DrawingList) docReports.get(0);
		String rawQuery = dl.getQuery();
		List queryUnits = decompositionConditionUnit(project, rawQuery, 5, true);
		// No units (a stored "*") gives a single "all docs" item whose condition is "*".
		if (queryUnits.size() == 0) { // select all docs
			HashMap drawing_items_unit = new HashMap();
			drawing_items_unit.put("SINGLEVALUE", rb.getString("wm.label.drawing.setup_drawing_list.all_doc"));
			drawing_items_unit.put("CONDITION", "*");
			drawing_items_unit.put("DOC_REPORT_KEY", Integer.toString(dl.getReportKey()));
			drawing_items.add(drawing_items_unit);
			return drawing_items;
		}
		// The first unit's map is copied into every item, so items keep REF_NO, UDA_TYPE, VALUE
		// and UDA_NAME alongside the three keys added below.
		HashMap queryUnit = (HashMap)queryUnits.get(0);
		String value = (String)queryUnit.get("VALUE");
		String ref_no = (String)queryUnit.get("REF_NO");
		String uda_type = (String)queryUnit.get("UDA_TYPE");
		int nRefNo = -1;
		try {
			nRefNo = Integer.parseInt(ref_no);
		} catch (NumberFormatException e) {
		}
		// Each comma-separated value becomes one item. For ref 3010, type 2 and value "4,9", the
		// items get conditions "3010:2:4;" and "3010:2:9;", which is the unit form
		// decompositionConditionUnit reads.
		StringTokenizer st = new StringTokenizer(value, ",");
		while (st.hasMoreTokens()) {
			String singlevalue = st.nextToken().trim();
			String singlevalueLabel = singlevalue;
			if (nRefNo == 3010) {
				int nSinglevalue = -1;
				try {
					nSinglevalue = Integer.parseInt(singlevalue);
				} catch (NumberFormatException e) {
				}
				singlevalueLabel = knowledgeIF.getKnowledge(user, company, nSinglevalue).getName();
			} 
			// For 3010 the label is the knowledge name. A value that is not a number is looked up
			// with key -1.
			String condition = String.format("%s:%s:%s;", ref_no, uda_type, singlevalue);
			HashMap drawing_items_unit = new HashMap(queryUnit);			
			drawing_items_unit.put("SINGLEVALUE", singlevalueLabel);
			drawing_items_unit.put("CONDITION", condition);
			drawing_items_unit.put("DOC_REPORT_KEY", Integer.toString(dl.getReportKey()));
			drawing_items.add(drawing_items_unit);
		}		
		return drawing_items;
	}


	
	/**
	 * decomposition the query condition unit into reference No., Type, Value
	 * return list of HashMap with key REF_NO, UDA_TYPE, VALUE, UDA_NAME (String)
	 */
	@Override
	public List<HashMap<String,String>> decompositionConditionUnit(Project project, String rawQuery, int uda_set, boolean needDecode) {

		// Callers that pass needDecode false must pass the plain "ref:type:value;" form, as
		// makeDrawingListReportInfo does with the "condition" field.
		List queryUnits = new LinkedList();
		ProjSda ps = project.getProjSda();
		ProjUda pu = project.getProjUda();
		
		if (needDecode) {
			rawQuery = this.decode(rawQuery);
		}
		
		// Units are split on ";" and fields on ":". StringTokenizer skips empty tokens, so
		// "3010::4" has only two fields and is dropped.
		StringTokenizer st1 = new StringTokenizer(rawQuery, ";");
		while (st1.hasMoreTokens()) {	
			String query = st1.nextToken();
			if (query.trim().length() == 0) {
				continue;
			}
			HashMap unitMap = new HashMap();

			// Fields after the third are ignored.
			StringTokenizer st2 = new StringTokenizer(query, ":");
			String e1 = null;
			String e2 = null;
			String value = null;

			if (st2.hasMoreTokens()) e1 = st2.nextToken();
			if (st2.hasMoreTokens()) e2 = st2.nextToken();
			if (st2.hasMoreTokens()) {
				value = st2.nextToken();
				int pos = value.indexOf(";");
				if (pos != -1) {
					value = value.substring(0, pos);
				}
			}

			// A unit with fewer than three fields is skipped. So is a unit whose ref or type does
			// not parse as an int after commas are stripped; such a unit never reaches the list.
			if (e1 != null && e2 != null && value != null) {
				int attrIndex = -1;
				int attrType = -1;

				try {
					e1 = e1.replaceAll(",","");
					e2 = e2.replaceAll(",","");
					attrIndex = Integer.parseInt(e1);
					attrType = Integer.parseInt(e2);
										
				} catch (Exception e) {
						continue;
				}	

				unitMap.put("REF_NO", Integer.toString(attrIndex));
				unitMap.put("UDA_TYPE", Integer.toString(attrType));
				unitMap.put("VALUE", value);

				//display UDA Name
				String udaName = "";
				// The fixed references 3008, 3010, 3011 and 3012 get an empty UDA_NAME. An SDA is
				// looked up in set 3 after the offset is removed. A UDA is looked up in the given
				// set. A missing definition also gives "".
				if (attrIndex != -1 && 
					attrIndex != 3010 &&
					attrIndex != 3008 &&
					attrIndex != 3011 &&
					attrIndex != 3012) {
					if (attrIndex >= 20000) {
						int sdaRefNo = attrIndex - 20000;
				        SdaDef sDef = ps.getSdaDef(3, sdaRefNo);
				        if (sDef != null) {
				            udaName = sDef.getSdaName();
				        }
					} else {
					    UdaDef uDef = pu.getUdaDef(uda_set, attrIndex);
					    if (uDef != null) {					
					        udaName = uDef.getUdaName();
					    }
					}
				}
				unitMap.put("UDA_NAME", udaName);

				queryUnits.add(unitMap);
			}

		}
		return queryUnits;
	}

	/**
	 * add where condition by by uda and value
	 * @param project
	 * @param company
	 * @param fs
	 * @param value
	 * @param ve
	 * @param extraWhereBuf
	 * @param udaRefNo
	 */
	private void makeFindDocCondition(Project project, Company company, FormSetting fs, String value, ValidationException ve,
			StringBuilder extraWhereBuf, int udaRefNo) {	
		// Picks the doc column from the reference number: "udaN", "sda" plus the number minus
		// 20000, or "knowledge_type" for 3010. Ref 100 clears the value, so only the date ranges
		// below filter.
		String label = "uda" + udaRefNo;
		if (udaRefNo >= 20000) {
			label = "sda" + (udaRefNo - 20000);
		}
		if (udaRefNo == 100) {
			label = "";
			value = "";
		}
		if (udaRefNo == 3010) {
			label = "knowledge_type";
		}
		// Non-blank tokens are joined with OR inside a single " AND ( ... )" group. With no
		// tokens, no group is written.
		List tokens = CtuUtil.makeTokens(value, ",");
		boolean isFirst = true;
		for (Iterator it = tokens.iterator(); it.hasNext();) {
			String token = (String) it.next();
			token = token.trim();
			if (token.length() > 0) {
				if (isFirst) {
					isFirst = false;
					extraWhereBuf.append(" AND ( ");
				} else {
					extraWhereBuf.append(" OR ");
				}
				// Knowledge tokens are passed bare. UDA and SDA tokens are wrapped in commas, so
				// "A" is passed as ",A,".
				if (udaRefNo == 3010) {
					extraWhereBuf.append(dbUtil.genLIKECondition("d." + label, token));
				} else {
					extraWhereBuf.append(dbUtil.genLIKECondition("d." + label, "," + token + ","));
				}
			}
		}

		if (!isFirst) { 
			extraWhereBuf.append(") \n");
		}

		// created or last modified, use date range, query when date not empty 
		ValidationException ve1 = new ValidationException();
		ValidationException ve2 = new ValidationException();
		String createdLabel = "created_at";
		String lastModifiedLabel = "last_modified_at";
		CtuDate nowDate = new CtuDate();
		nowDate.setToToday();
		
		findTimeStampDate(createdLabel, "", nowDate, fs, ve1, extraWhereBuf, "d");
		if (ve1.hasMessage()) {
			ve.addMessage("created_at_0", "created_at", true, "msg.validation.bad_date_format");
		}
		
		findTimeStampDate(lastModifiedLabel, "", nowDate, fs, ve2, extraWhereBuf, "d");
		if (ve2.hasMessage()) {
			ve.addMessage("last_modified_at_0", "last_modified_at", true, "msg.validation.bad_date_format");
		}
	}
	
    /**
     * find document for report
     * 
     * @param Project project
     * @param Company company
     * @param FormSetting fs
     * @param String value
     * @param ValidationException ve
     * @param int udaRefNo
     * @return List docs
     */
	@Override
	public List<Doc> findDocs(Project project, Company company, FormSetting fs, String value, ValidationException ve, int udaRefNo) {

		StringBuilder extraWhereBuf = new StringBuilder();

		makeFindDocCondition(project, company, fs, value, ve, extraWhereBuf, udaRefNo);
		// On a validation error an empty list is returned. The caller must check ve itself.
		if (ve.hasMessage()) {
			return new ArrayList();
		}
		List docs = DocDao.loadDocsByProjKey(company.getCompanyKey(), project.getProjObjKey(), new Literal(extraWhereBuf.toString()));
		List tokens = CtuUtil.makeTokens(value, ",");
		// The list is walked backwards so that remove(i) does not shift entries not yet visited.
		for (int i = docs.size() - 1; i >= 0; i--) { 
			Doc doc = (Doc) docs.get(i);
			// Type 2 docs that are not uploaded are always dropped.
			if ((!doc.isUploaded()) && (doc.getDocType() == 2)) {
				docs.remove(i);
				continue;
			}
			// For knowledge conditions, a doc stays only when one of the query tokens equals one
			// entry of its knowledge_types list exactly.
			if (udaRefNo == 3010) { // judge knowledge only
				boolean isFound = false;
				List knowledgeList = CtuUtil.makeTokens(doc.getKnowledgeTypes(),",");
				for (String token : (List<String>)tokens) {
					if (knowledgeList.contains(token)) {
						isFound = true;
						break;
					}
				}
				if (! isFound) {
					docs.remove(i);
				}
			}
		}
		return docs;

	}
	
	/**
	 * get drawing files info and drawing group info
	 * @param pp
	 * @param company
	 * @description 
	 * 1. doc holders of the project who can manage it see archived documents as the doc display preference says
	 * 2. docs are grouped by their doc version def, one DrawingListReportInfo per group
	 * 3. sub docs whose parent doc is in the same group are not listed
	 */
	@Override
	public List<DrawingListReportInfo> makeDrawingListReportInfo(ProjectPath pp, Company company, User user, FormSetting fs, ValidationException ve, DisplayPreferences dp)
			throws ServerException, ValidationException {
		
		List drawingInfos = new LinkedList();
		
		Project proj = pp.getProject();
		ProjUda pu = proj.getProjUda();
		ProjSda ps = proj.getProjSda();
		CtuResourceBundle rb = company.getResourceBundle();
		
		int udaSet = 5;
		// Used only when the condition has no units: ref 100 with "*" selects every doc, subject
		// to the date filters.
		int ref_no = 100;
		String value = "*";

		int reportKey = fs.getInt("reportKey", -1);
		String condition = fs.getValue("condition");
		String reportName = fs.getValue("reportName");
		
		HashMap reportNameMap = new HashMap();
		// The condition comes from fs already in plain form, so it is not decoded.
		List queryUnits = decompositionConditionUnit(proj, condition, udaSet, false);
		List foundAllDocs = new LinkedList();
		
		// Set right to allow manage or official role to see all doc data (comprising, the doc archived)
		if ((pp.isProjDocHolder() || pp.isCrossProjDocHolder()) && pp.canManage()) {
			dp.setTopicShowArchived(dp.getDocShowArchived());
		}
		
		// Doesn't set any conditions, all doc report default
		if (queryUnits.size() == 0) {
			foundAllDocs = findDocs(proj, company, fs, value, ve, ref_no);
			String docReportName = rb.getString("wm.label.drawing.setup_drawing_list.all_doc");
			for (int i=0; i < foundAllDocs.size(); i++) {
				Doc doc = (Doc) foundAllDocs.get(i);
				reportNameMap.put(doc.getDocObjKey(), docReportName);
			}
		}
		
		// Set the condition for finding docs match by user
		for (int i = 0; i < queryUnits.size(); i++) {
			HashMap queryUnit = (HashMap) queryUnits.get(i);
			
			// Safe to parse, because decompositionConditionUnit keeps only units whose REF_NO
			// parsed.
			ref_no = Integer.parseInt((String) queryUnit.get("REF_NO"));
			value = (String) queryUnit.get("VALUE");
			
			List unitDocs = findDocs(proj, company, fs, value, ve, ref_no);
			if (ve.hasMessage()) {
				throw ve;
			}
			
			foundAllDocs.addAll(unitDocs);
			
			String docReportName = "";
			// The whole value is parsed as one knowledge key, as in the single-value conditions
			// built by getDrawingListItems. A value that does not parse is looked up as -1.
			if (ref_no == 3010) { // select drawing type only
				int nValue = -1;
				try {
					nValue = Integer.parseInt(value);
				} catch (NumberFormatException e) {
				}
				Knowledge k = knowledgeIF.getKnowledge(user, company, nValue);
				docReportName = k.getName();
			} else if (ref_no == 100) {
				docReportName = rb.getString("wm.label.drawing.setup_drawing_list.all_doc");
			} else {
				docReportName = value;
			}
				
			for (int j = 0; j < unitDocs.size(); j++) {
				Doc doc = (Doc) unitDocs.get(j);
				reportNameMap.put(doc.getDocObjKey(), docReportName);
			}
		}
		
		if (ve.hasMessage()) {
			throw ve;
		}
		
		// keep only the docs the user can see
		foundAllDocs = docIF.filterDocs(pp, company, user, foundAllDocs, true);
		
		//Depend on docVersionDef
		List separatedDocs = separateDocsByVersionDef(company, proj, foundAllDocs);

		// One DrawingListReportInfo is built per version-def group. Groups come from a HashMap, so
		// their order is not defined.
		for (int sIndex = 0; sIndex < separatedDocs.size(); sIndex ++) {
			List foundDocs = (List) separatedDocs.get(sIndex);
		
			// remove doc with parents in the same list
			foundDocs = ignoreLossParentsSubdoc(company,foundDocs);
			
			DrawingListReportInfo drawingInfo = new DrawingListReportInfo();
			
			// Version columns are filled only when the project enables doc versions.
			if (proj.getProjBase().isDocVersionEnabled()) {
				HashMap docsMap = new HashMap(); //docsMap contain all of doc versions
				DocVersionDef dvd=null;
				for (int i = 0; i < foundDocs.size(); i++) {
					Doc doc = (Doc) foundDocs.get(i);
					// Every doc in a group shares one version def, so the first doc's def stands
					// for the group.
					if (dvd == null) {
						dvd = docIF.getDocVersionDef(proj, company, doc.getKnowledgeTypes());
					}
					HashMap docVersionMap = retriveVersionInfoOfDoc(company, proj, doc);
					docsMap.put(doc.getDocObjKey(), docVersionMap);
				}
				List versionLabels = retriveVersionLabelFromDocs(company, proj, docsMap);
				
				drawingInfo.setDocsMap(docsMap);
				drawingInfo.setVersionLabels(versionLabels);
				
				if(dvd != null){
					drawingInfo.setDocVersionDef(dvd);
				}
			}
			
			boolean versionProgressBeSelected = false; 
			boolean stateBeSelected = false;
			
			// The column choice comes from the attrs of the project's first drawing list. With no
			// drawing list, no extra columns are added.
			List docReports = loadDocReports(company, proj);
			if (docReports.size() > 0) {
				DrawingList drawingList = (DrawingList) docReports.get(0);
				String attrs = drawingList.getAttrs();
				List attrTokens = CtuUtil.makeTokens(attrs, ",");
				
				for(int i = 0; i < attrTokens.size(); i++){
					String strAttr = (String) attrTokens.get(i);
					int nAttr = -1;
					try {
						nAttr = Integer.parseInt(strAttr);
					} catch(NumberFormatException e) {
					}
					// Numbers 10000 to 19999 are fixed columns. 10004 turns on version progress,
					// and 10005 turns on the state column, but only when the project has a doc
					// flow.
					if (nAttr >= 10000 && nAttr < 20000) {
						drawingInfo.addSda(nAttr);
						if(nAttr == 10004){
							versionProgressBeSelected = true;
						}
						if (proj.getProjDocFlow() != null && nAttr == 10005 ){
							stateBeSelected = true;
						}
					} else if(nAttr >= 20000) {
						nAttr = nAttr - 20000;
						SdaDef sda = ps.getSdaDef(udaSet, nAttr);
						if(sda != null){
							drawingInfo.addDocSdas(sda);
						}
					} else {
						UdaDef uda = pu.getUdaDef(udaSet, nAttr);
						drawingInfo.addUda(uda);
					}
				}
			}
	
			List foundDocsNotContainedSubdoc = new LinkedList();

			// Second pass: a doc whose parent is also in the group is left out, and so are folders
			// (type 3), archived docs and subdocs. A report name is attached only when one was
			// recorded for the doc.
			for (int i = 0; i < foundDocs.size(); i++) {
				Doc doc = (Doc) foundDocs.get(i);
				boolean skipThisDoc = false;
				for(int j=0;j<foundDocs.size();j++){
					Doc doc2 = (Doc) foundDocs.get(j);
					if(doc.getDocObjKey()!=doc2.getDocObjKey()&&doc.getParentObjKey()==doc2.getDocObjKey()){
						skipThisDoc = true;
						break;
					}
				}
				
				if(!skipThisDoc&&(doc.getDocType() != 3) && !doc.isArchived() && !doc.isSubdoc()){
					foundDocsNotContainedSubdoc.add(doc);
					String docReportName = "";
					if(reportNameMap.get(doc.getDocObjKey()) != null){
						docReportName = (String)reportNameMap.get(doc.getDocObjKey());
						drawingInfo.putReportNameFromMap(doc.getDocObjKey(), docReportName);
					}
				}
			}
			
			drawingInfo.setReportKey(reportKey);
			drawingInfo.setReportName(reportName);
			drawingInfo.setList(foundDocsNotContainedSubdoc);
			drawingInfo.setCondition(condition);
			drawingInfo.setUserKey(user.getUserKey());
			drawingInfo.setDisplayPreferences(dp);
            drawingInfo.setVersionProgressBeSelected(versionProgressBeSelected);
            drawingInfo.setStateBeSelected(stateBeSelected);

			drawingInfos.add(drawingInfo);       
		}
		
		// Must run after all groups are built, because it reads each group's docsMap and
		// versionLabels.
		processVersionHistory(drawingInfos);
		
		return drawingInfos;
	}
	
	/**
	 * By current doc, retrive version infos of certain doc and its subdocs
	 * @param company
	 * @param project
	 * @param currDoc
	 * @return <version-label, doc>
	 * @throws ServerException
	 */
	@Override
	public HashMap<String,Doc> retriveVersionInfoOfDoc(Company company, Project project, Doc currDoc) throws ServerException{
		// Maps each version label to one doc taken from the current doc and its subdocs.
		HashMap resultMap = new HashMap();
		
		DocVersionRule rule = docVersionIF.getDocVersionRule(company);
		DocVersionDef dvd = docIF.getDocVersionDef(project, company, currDoc.getKnowledgeTypes());
		// The current doc comes first, followed by its subdocs in the order this call returns
		// them.
		List  subdocs = docIF.getAllDocsByParentKey(company, currDoc.getDocObjKey());
		List allDocs = new LinkedList();
		allDocs.add(currDoc);
		allDocs.addAll(subdocs);

		// docs without a known version are dropped; when the following doc has a later version, that following doc is skipped
		List allDocsIgnoreBackVersion = new LinkedList();
		// A doc whose version is not in the rule's def is never added.
		for (int i=0; i<allDocs.size(); i++){
			Doc doc1 = (Doc) allDocs.get(i);
			
			DocVersion ver1 = rule.getDocVersion(dvd.getDocVersionDefKey(), doc1.getCurrVersion());
			if (ver1 != null) {
				int defSeq1 = ver1.getSeqNo();
				if (i+1<allDocs.size()) {
					Doc doc2 = (Doc) allDocs.get(i+1);
					DocVersion ver2 = rule.getDocVersion(dvd.getDocVersionDefKey(), doc2.getCurrVersion());
					if (ver2 == null) {
						allDocsIgnoreBackVersion.add(doc1);
						continue;
					} 
					int defSeq2 = ver2.getSeqNo();
					if (defSeq1 < defSeq2) {
						i++;
					}
				} 
				allDocsIgnoreBackVersion.add(doc1);
			} 
		}
		
		// For a label held by several docs, the one created last wins. On equal creation times,
		// the doc later in the list wins.
		for(int i=0;i<allDocsIgnoreBackVersion.size();i++){
			Doc doc = (Doc) allDocsIgnoreBackVersion.get(i);
			Doc origDoc = (Doc) resultMap.get(doc.getCurrVersion());
			if (origDoc != null) {
				if (!doc.getCreatedAt().before(origDoc.getCreatedAt())) {
					resultMap.put(doc.getCurrVersion(), doc);
				}
			} else {
				resultMap.put(doc.getCurrVersion(), doc);
			}
		}
		
		return resultMap;
	}
	/**
	 * get all version labels by docsMap(get from docs), sorted by their sequence number
	 * @param <docObjKey, versionInfoMap<version-label, doc>>
	 * @return list<DocVersion>
	 * @throws ServerException 
	 */
	@Override
	public List<DocVersion> retriveVersionLabelFromDocs(Company company, Project proj,
			HashMap<Integer, HashMap<String,Doc>> docsMap) throws ServerException {
		// Gathers the distinct version labels of all docs in the map. With an empty map the result
		// is an empty list.
		List resultAllVersionLabels = new LinkedList();
		// Every doc in a group shares one version def, so taking the def key from the last doc
		// seen is enough.
		int docDefKey = 0;
		HashMap allUniqVersions = new HashMap();
		for(Iterator docsKeys = docsMap.keySet().iterator();docsKeys.hasNext();){
			Integer docKey = (Integer)docsKeys.next();
			HashMap infoMap = docsMap.get(docKey);
			for(Iterator versionLabels = infoMap.keySet().iterator();versionLabels.hasNext();){
				String versionLabel = (String)versionLabels.next();
				Doc d = (Doc) infoMap.get(versionLabel);
				// Only the map keys are used; the value only marks a label as seen.
				allUniqVersions.put(versionLabel, "FOR_DUPLICATE_AVOID_"+versionLabel);
				
				DocVersionDef dvd = docIF.getDocVersionDef(proj, company, d.getKnowledgeTypes());
				docDefKey = dvd.getDocVersionDefKey();
			}
		}
		
		List resultAllVersionsKeySets = new LinkedList();
		
		for(Iterator keys = allUniqVersions.keySet().iterator();keys.hasNext();){
			resultAllVersionsKeySets.add((String)keys.next());
		}
		
		// retrive defs for sorted version labels
		DocVersionRule rule = docVersionIF.getDocVersionRule(company);
		// Each label is resolved against the def key to get its sequence number for sorting.
		DocVersion[] sortedVersionLabels = new DocVersion[resultAllVersionsKeySets.size()];
		for(int i = 0; i< resultAllVersionsKeySets.size(); i++){
			DocVersion dv = rule.getDocVersion(docDefKey,(String)resultAllVersionsKeySets.get(i));
			sortedVersionLabels[i]=dv;
		}
		
		// bubble-sort
		DocVersion dvTemp;
		// Sorts in ascending sequence order, so the report columns run from earliest to latest
		// version.
		for(int x=0;x<(sortedVersionLabels.length)-1;x++){
			for(int y=0;y<(sortedVersionLabels.length)-x-1;y++){
				if(sortedVersionLabels[y+1].getSeqNo()<sortedVersionLabels[y].getSeqNo()){
					dvTemp = sortedVersionLabels[y+1];
					sortedVersionLabels[y+1] = sortedVersionLabels[y];
					sortedVersionLabels[y] = dvTemp;
				}
			}
		}
		resultAllVersionLabels.clear();
		for(int x=0;x<sortedVersionLabels.length;x++){
			DocVersion dv=sortedVersionLabels[x];
			resultAllVersionLabels.add(dv);
		}
		return resultAllVersionLabels;
	}
	
	/**
	 * Partition docs into several parts(Lists) because sorting doc by its' version should following docDefs
	 * @param company
	 * @param proj
	 * @param docs
	 * @return separatedDocs
	 */
	@Override
	public List<List<Doc>> separateDocsByVersionDef(Company company,
			Project proj, List<Doc> docs) {
		// Groups docs by the key of their version def, keeping the input order within each group.
		List separatedDocs = new LinkedList(); //list of docs which docs in each list has same version def 
		HashMap versionDefsMap = new HashMap(); //Map <int defKey, list docs>

		for(int i=0;i<docs.size();i++){
			Doc doc = docs.get(i);
			DocVersionDef dvd = docIF.getDocVersionDef(proj, company, doc.getKnowledgeTypes());
			Integer defKey = dvd.getDocVersionDefKey();
			List docsVerDef=null;
			if (versionDefsMap.containsKey(defKey)) {
				docsVerDef = (List)versionDefsMap.get(defKey);
			} else {
				docsVerDef = new LinkedList();
			}
			docsVerDef.add(doc);
			versionDefsMap.put(defKey, docsVerDef);
		}
		
		List list;
		// Groups are returned in HashMap key order, which is not defined.
		for(Iterator defKeys = versionDefsMap.keySet().iterator();defKeys.hasNext();){
			Integer defKey = (Integer)defKeys.next();
			list = (List)versionDefsMap.get(defKey);
			separatedDocs.add(list);
		}
		
		return separatedDocs;
	}
	/**
	 * processVersionHistory(for all versionDef groups)
	 * @param drawingInfos
	 */
	@Override
	public void processVersionHistory(List<DrawingListReportInfo> drawingInfos) {
		for(int i=0;i<drawingInfos.size();i++){
			DrawingListReportInfo verDefGroup = (DrawingListReportInfo) drawingInfos.get(i);
			List docsList = verDefGroup.getList();
			List docVersionList = verDefGroup.getVersionLabels();
			HashMap docsMap = verDefGroup.getDocsMap();
			
			// Each doc gets one history entry per group version label, in the group's sorted
			// order. Labels the doc does not have are skipped.
			for (int j = 0; j < docsList.size(); j++) {
				Doc doc = (Doc) docsList.get(j);
				HashMap versionInfo = (HashMap) docsMap.get(doc.getDocObjKey());
				List docVersionHistoryList = new LinkedList();
				// The entry created first is only a placeholder. Entries are added only when the
				// doc has that version.
				for (int k = 0; k < docVersionList.size(); k++) {
					Doc.DocVersionHistory dvh = doc.new DocVersionHistory("","","");
					DocVersion version = (DocVersion) docVersionList.get(k);
					String versionLabel = (String) version.getVersion();
					Doc cell = (Doc) versionInfo.get(versionLabel);
					if (cell != null) {
						String versionDate = "";
						// The date is the verified date. If that is blank, type 2 docs use their
						// creation date and all other docs use their last modified date.
						versionDate = FormSetting.formatDate(cell.getVerifiedAt());
						if (versionDate.trim().length() == 0) {
							if (cell.getDocType() == 2) {
								versionDate = CtuUtil.formatDate(cell.getCreatedAt());
							} else {
								versionDate = CtuUtil.formatDate(cell.getLastModifiedAt());
							}
						}
						dvh = doc.new DocVersionHistory(cell.getCurrVersion(), versionDate, cell.getStateName());
						docVersionHistoryList.add(dvh);
					}
				}
				doc.setVersionHistory(docVersionHistoryList);
			}
			verDefGroup.setList(docsList);
		}
		
	}
	
	/**
	 * keep subdocs whose parent is not in the list, at most one per parent
	 */
	@Override
	public List<Doc> ignoreLossParentsSubdoc(Company company, List<Doc> docs) {
		// Non-subdocs are always kept. For example, docs [P, S1 of P, S2 of Q, S3 of Q] give [P,
		// S2]: S1 goes because P is present, and S3 goes because S2 already stands for Q.
		List result = new LinkedList();
		for (int i=0; i<docs.size(); i++) {
			Doc subdoc = (Doc) docs.get(i);
			if (subdoc.isSubdoc()) {
				int subsParentKey = subdoc.getParentObjKey();
				boolean bSkipThisDoc = false;
				
				// A subdoc is dropped when its parent is also in the list.
				for (int j=0; j<docs.size(); j++) {
					Doc parentDoc = (Doc) docs.get(j);
					if (subdoc.getDocObjKey() != parentDoc.getDocObjKey()) {
						int parentKey = parentDoc.getDocObjKey();
						if (parentKey == subsParentKey) {
							bSkipThisDoc = true;
							break;
						}
					}
				}

				// Among subdocs whose parent is absent, only the first one per parent is kept.
				if (false == bSkipThisDoc) {
					boolean bSameParent = false;
					for (int k=0; k<result.size(); k++) {
						Doc d = (Doc) result.get(k);
						if (subdoc.getParentObjKey() == d.getParentObjKey()) {
							bSameParent = true;
							break;
						}
					}
					if (false == bSameParent) 
						result.add(subdoc);
				}
			} else {
				result.add(subdoc);
			}
		}
		return result;
	}
	
	

	/**
	 * transmittal drawing list
	 */
    @Override
    public List<Transmittal> loadTransmittals(Company company, int projObjKey) {
		return DocReportDao.loadTransmittals(company.getCompanyKey(), projObjKey, null);
    }
    
    

	
	

	protected void findMultiLikeString(String label, FormSetting fs, ValidationException ve,
			StringBuilder extraWhereBuf, String tableAliasName) {

		// Each token becomes one LIKE condition. The tokens are ORed inside one AND group. When
		// there are no tokens, nothing is appended.
		List tokens = CtuUtil.makeTokens(fs.getValue(label), ", ");
		if (tokens.size() > 0) {
			extraWhereBuf.append(" AND (");
			for (Iterator it = tokens.iterator(); it.hasNext();) {
				String token = (String) it.next();
				extraWhereBuf.append(dbUtil.genLIKECondition(tableAliasName + "." + label, token));
				if (it.hasNext()) { 
					extraWhereBuf.append(" OR ");
				}
			}
			extraWhereBuf.append(") \n");
		}
	}
	
	protected void findMultiCompleteString(String label, FormSetting fs, ValidationException ve,
			StringBuilder extraWhereBuf, String tableAliasName) {
		
		List tokens = CtuUtil.makeTokens(fs.getValue(label), ", ");
		if (tokens.size() > 0) {
			extraWhereBuf.append(" AND ");
			extraWhereBuf.append(tableAliasName);
			extraWhereBuf.append(".");
			extraWhereBuf.append(label);
			extraWhereBuf.append(" IN (");
			for (Iterator it = tokens.iterator(); it.hasNext();) {
				String token = (String)it.next();
				extraWhereBuf.append("'");
				// quotes are doubled so the value stays a SQL string literal
				extraWhereBuf.append(token.replace("'", "''"));
				extraWhereBuf.append("'");
				if (it.hasNext()) { 
					extraWhereBuf.append(",");
				}
			}
			extraWhereBuf.append(") \n");
		}
		
	}

	protected void findMultiCompleteInteger(String label, FormSetting fs, ValidationException ve,
			StringBuilder extraWhereBuf, String tableAliasName) {
		
		// Only tokens of digits, with an optional leading minus, are written into the IN list. If
		// none qualify, no condition is added.
		List tokens = CtuUtil.makeTokens(fs.getValue(label), ", ");
		// only integer values are put into the SQL
		List numericTokens = new LinkedList();
		for (Iterator it = tokens.iterator(); it.hasNext();) {
			String token = (String) it.next();
			if (token.matches("-?\\d+")) {
				numericTokens.add(token);
			}
		}
		if (numericTokens.size() > 0) {
			extraWhereBuf.append(" AND ");
			extraWhereBuf.append(tableAliasName);
			extraWhereBuf.append(".");
			extraWhereBuf.append(label);
			extraWhereBuf.append(" IN (");
			for (Iterator it = numericTokens.iterator(); it.hasNext();) {
				String token = (String) it.next();
				extraWhereBuf.append(token);
				if (it.hasNext()) { 
					extraWhereBuf.append(",");
				}
			}
			extraWhereBuf.append(") \n");
		}
		
	}
	
	/**
	 * add a time stamp range condition on label, taken from the date range fields of fs
	 */
	@Override
	public void findTimeStampDate(String label, String displayName, CtuDate today, FormSetting fs,
			ValidationException ve, StringBuilder extraWhereBuf, String tableAliasName) {
		// The timestamp format depends on the configured database type.
		String formatDateString = taskReportIF.getTimeStampFormatString(_app.getDbType());
		CtuDate[] createdAtRange = taskReportIF.processDateRange(fs, today, label, null, ve);
		// A null range means no date condition for this label.
		if (createdAtRange != null) {
			// [0] start date, [1] end date, [2] since day
			boolean bothCases = (createdAtRange[0] != null || createdAtRange[1] != null) && createdAtRange[2] != null;
			extraWhereBuf.append(" AND ");
			if (bothCases) {
				extraWhereBuf.append("((");
			}
			// The start date is inclusive from 00:00:00 and the end date inclusive to 23:59:59.
			// Either bound may be missing.
			if (createdAtRange[0] != null || createdAtRange[1] != null) {
				if (createdAtRange[0] != null) {
					String startTime = createdAtRange[0].toString() + " 00:00:00 ";
					extraWhereBuf.append(" " + tableAliasName + ".").append(label).append(" >= ");
					extraWhereBuf.append(dbUtil.genDBTimeStamp(dbUtil.getDBTimeStamp(startTime, formatDateString)));
				}
				if (createdAtRange[0] != null && createdAtRange[1] != null) {
					extraWhereBuf.append(" AND ");
				}
				if (createdAtRange[1] != null) {
					String endTime = createdAtRange[1].toString() + " 23:59:59 ";
					extraWhereBuf.append(tableAliasName + ".").append(label).append(" <= ");
					extraWhereBuf.append(dbUtil.genDBTimeStamp(dbUtil.getDBTimeStamp(endTime, formatDateString)));
				}
			}
			// When both a range and a since day are given, the result is " AND ((range) OR
			// (since))", so a row matching either one passes.
			if (bothCases) {
				extraWhereBuf.append(") OR (");
			}
			if (createdAtRange[2] != null) {
				String lastDay = createdAtRange[2].toString() + " 00:00:00 ";
				extraWhereBuf.append(" " + tableAliasName + ".").append(label).append(" >= ");
				extraWhereBuf.append(dbUtil.genDBTimeStamp(dbUtil.getDBTimeStamp(lastDay, formatDateString)));
			}
			if (bothCases) {
				extraWhereBuf.append("))");
			}
			extraWhereBuf.append("\n");
		}
	}
	
	/**
	 * find transmittals with query
	 * @param companyKey
	 * @param projObjKey
	 * @param fs
	 * @return transmittals
	 * @throws ValidationException
	 */
	@Override
	public List<Transmittal> loadTransmittalsByExtraWhere(int companyKey, int projObjKey, FormSetting fs)
			throws ValidationException {
		ValidationException ve = new ValidationException();
		StringBuilder extraWhere = new StringBuilder();
		String serialNumberLabel = "sn";
		String descLabel = "description";
		String unitLabel = "unit";
		String createdLabel = "created_at";
		String issuedAtLabel = "issued_at";
		String lastModifiedLabel = "last_modified_at";
		CtuDate nowDate = new CtuDate();
		nowDate.setToToday();
		
		// A filter is built only for fields present in fs. Date fields are detected by their
		// "<label>_0" key.
		if (fs.containsKey(serialNumberLabel)) {
			findMultiLikeString(serialNumberLabel, fs, ve, extraWhere, "t");
		}
		if (fs.containsKey(descLabel)) {
			findMultiLikeString(descLabel, fs, ve, extraWhere, "t");
		}
		if (fs.containsKey(unitLabel)) {
			findMultiLikeString(unitLabel, fs, ve, extraWhere, "t");
		}
		if (fs.containsKey(issuedAtLabel + "_0")) {
			findTimeStampDate(issuedAtLabel, "", nowDate, fs, ve, extraWhere, "t");
		}
		if (fs.containsKey(createdLabel + "_0")) {
			findTimeStampDate(createdLabel, "", nowDate, fs, ve, extraWhere, "t");
		}
		if (fs.containsKey(lastModifiedLabel + "_0")) {
			findTimeStampDate(lastModifiedLabel, "", nowDate, fs, ve, extraWhere, "t");
		}
		if (ve.hasMessage()) {
			throw ve;
		}
		
		// "live" and "abandoned" filter on the flag. Both "all" and any other value add no filter.
		String showType = fs.getValue("show_type");
		if (!showType.equals("all")) {
			if (showType.equals("live")) {
				extraWhere.append(" AND t.is_abandoned_flag = 'N' \n");
			} else if (showType.equals("abandoned")) {
				extraWhere.append(" AND t.is_abandoned_flag  = 'Y' \n");
			}
		}
		Literal literal = new Literal(extraWhere.toString());
		return DocReportDao.loadTransmittals(companyKey, projObjKey, literal);
	}
	
	/**
	 * sort transmittals by sn(1001), description(1002), unit(1003) or issued at(1004)
	 */
	@Override
	public void sortTransmittalList(boolean isSortedUp, int indexKey, List<Transmittal> transList) {
		if (transList != null && transList.size() != 0) {
			TreeMap treeMap = new TreeMap();
			// the running number keeps equal values from overwriting each other
			int repeatI = 0;
			for (Iterator it = transList.iterator(); it.hasNext();) {
				Transmittal transmittal = (Transmittal) it.next();
				String key = "";
				// Keys are compared as strings.
				if (indexKey == 1001) {
					key = transmittal.getSn() + repeatI;
				} else if (indexKey == 1002) {
					key = transmittal.getDescription() + repeatI;
				} else if (indexKey == 1003) {
					key = transmittal.getUnit() + repeatI;
				} else if (indexKey == 1004) {
					key = (transmittal.getIssuedAt() == null ? "" : CtuUtil.formatDate(new Date(transmittal.getIssuedAt().getTime()))) + repeatI;
				}
				treeMap.put(key + "\u0000" + repeatI, transmittal);
				repeatI++;
			}
			// The list passed in is cleared and refilled in place. A null or empty list is left
			// untouched.
			transList.clear();
			if (isSortedUp) {
				for (Iterator it = treeMap.values().iterator(); it.hasNext();) {
					transList.add((Transmittal) it.next());
				}
			} else {
				// Inserting each item at the head reverses the ascending order.
				for (Iterator it = treeMap.values().iterator(); it.hasNext();) {
					transList.add(0, (Transmittal) it.next());
				}
			}
		}
	}
	
	private void findDocTopics(Project proj, FormSetting fs, ValidationException ve,
			StringBuilder extraWhereBuf, Company company, String tableAliasName) {
		// for search all docs within all of the lowestTopics under the selectTopic
		taskReportIF.expandTopicToLowestTopicsStr(fs, proj, company, true, true);
		
		// Runs after the expansion, so "tkey" holds the lowest topics under the chosen one.
		String value = fs.getValue("tkey").trim(); 
		List tokens = CtuUtil.makeTokens(value, ",");
		boolean isFirst = true;
		for (Iterator it = tokens.iterator(); it.hasNext();) {
			String token = (String) it.next();
			token = token.trim();
			int parentObjKey = 0;
			// Tokens that are not integers are skipped. The keys build " AND d.parent_obj_key IN (
			// 1 , 2) ".
			try {
				parentObjKey = Integer.parseInt(token);
			} catch (NumberFormatException e) {
				continue;
			}
			
			if (isFirst) {
				isFirst = false;
				extraWhereBuf.append(" AND "+tableAliasName+".parent_obj_key IN ( ");
			} else {
				extraWhereBuf.append(" , ");
			}
			
			extraWhereBuf.append(""+parentObjKey);
		}
		
		if (!isFirst) { 
			extraWhereBuf.append(") \n");
		}

	}
	
	/**
	 * find docs with query
	 * @param company
	 * @param ProjectPath pp
	 * @param fs
	 * @param rb
	 * @return docs
	 * @throws ValidationException 
	 */
	@Override
	public List<Doc> loadDocsByExtraWhere(Company company, ProjectPath pp, FormSetting fs, CtuResourceBundle rb) throws ValidationException {

		Project project = pp.getProject();
		int companyKey = company.getCompanyKey();
		int projObjKey = project.getProjObjKey();

		ValidationException ve = new ValidationException();
		// Separate exceptions per date field, so each bad field adds one message keyed
		// "<label>_0".
		ValidationException ve1 = new ValidationException();
		ValidationException ve2 = new ValidationException();

		List lis = new LinkedList();
		
		StringBuilder extraWhere = new StringBuilder();

		String serialNumberLabel = "serial_number";
		String createdLabel = "created_at";
		String lastModifiedLabel = "last_modified_at";
		String versionLabel = "curr_version";
		String stateLabel = "state_key";
		//for auto-time decide by current date
		CtuDate nowDate = new CtuDate();
		nowDate.setToToday();
		
		//search by document topics
		findDocTopics(project, fs, ve, extraWhere, company, "d");
		
		findMultiLikeString(serialNumberLabel, fs, ve, extraWhere, "d");

		findTimeStampDate(createdLabel, "", nowDate, fs, ve1, extraWhere, "d");
		if (ve1.hasMessage()) {
			ve.addMessage(createdLabel + "_0", createdLabel, true, "msg.validation.bad_date_format");
		}
		
		findTimeStampDate(lastModifiedLabel, "", nowDate, fs, ve2, extraWhere, "d");
		if (ve2.hasMessage()) {
			ve.addMessage(lastModifiedLabel + "_0", lastModifiedLabel, true, "msg.validation.bad_date_format");
		}
		
		findMultiCompleteString(versionLabel, fs, ve, extraWhere, "d");
		findMultiCompleteInteger(stateLabel, fs, ve, extraWhere, "d");

		if (ve.hasMessage()) {
			throw ve;
		}

		Literal literal = new Literal(extraWhere.toString());
		lis = DocDao.loadDocsByProjKey(companyKey, projObjKey, literal);
		
		// Keeps only uploaded docs that are not subdocs, not folders (type 3), not type 6 and not
		// archived.
		if(lis != null&&lis.size()>0){
			for(Iterator it=lis.iterator();it.hasNext();){
				Doc filterDoc = (Doc)it.next();
				boolean isFolder = filterDoc.getDocType()==3;
				boolean isSubCodoc=filterDoc.getDocType()==6;
				if(filterDoc.isUploaded()&&(!filterDoc.isSubdoc())&&(!isFolder)&&(!isSubCodoc)&&(!filterDoc.isArchived())){
				}else{
			    	it.remove();
				}
			}
		}
		
		//put need for knowledgeIF method to validated
		//true means select the knowledge leaf list or false only select the top knowledge
		fs.putString("query_item", "2,4");
		knowledgeIF.filterSelectedItemAndKnowledge(company, fs, lis, false);
		return lis;
	}
	
	/**
	 * for transmittal data encode
	 * @param str
	 * @return
	 */
	private String encodeDotEtcString(String originStr) {
		// An empty field becomes a single space. Without it the "-" separated slot would be empty
		// when read back, and loadDocListFromTransmittals reads the fields by position.
		if (originStr == null || originStr.length() == 0) {
			return " ";
		}
		// "-" separates fields and "," separates docs in the stored data, so both are replaced
		// with the AppConstants markers before storing. The dash is replaced first.
		return originStr.replaceAll("-", AppConstants.XLS_SEPARATE_COMMA).replaceAll(",", AppConstants.XLS_BR);
	}
	
	/**
	 * for transmittal data decode
	 * @param str
	 * @return
	 */
	private String decodeDotEtcString(String originStr) {
		// Reverses encodeDotEtcString. A blank value, including the single-space placeholder,
		// comes back as "".
		if (originStr == null || originStr.trim().length() == 0) {
			return "";
		}
		return originStr.replaceAll(AppConstants.XLS_SEPARATE_COMMA, "-").replaceAll(AppConstants.XLS_BR, ",");
	}
	
	/**
	 * get doc list from transDocData(ex: docKey-copies-pieces,docKey-copies-pieces...)
	 * Retrieve copies and pieces information from transmittalDoc,
	 * and retrieve actual doc objects
	 * 1. input : copyMap , piecesMap and transList
	 * 2. return : doclist
	 */
	@Override
	public List<Doc> loadDocListFromTransmittals(List<Transmittal> transList, Project project, Company company,
			HashMap<String, String> copiesMap, HashMap<String, String> piecesMap, boolean mustShow) {

		// These maps are filled only from 3012 data and are keyed by the doc key as a string.
		HashMap docKeyToSummaryMap = new HashMap();
		HashMap docKeyToSerialNumberMap = new HashMap();
		HashMap docKeyToCurrVersionMap = new HashMap();

		boolean hasDocDataAtThatTime = false;
		String docKeys = "";
		
		// Doc keys from all transmittals are joined into one list. For the same doc key, later
		// transmittals overwrite copies, pieces and stored data from earlier ones.
		for(Iterator it = transList.iterator(); it.hasNext();) {
			Transmittal trans = (Transmittal) it.next();
			List queryUnits = decompositionConditionUnit(project, trans.getQuery(), 0, true);
			
			for (Iterator ite = queryUnits.iterator(); ite.hasNext();) {
				HashMap unitMap = (HashMap) ite.next();
				int attrIndex = Integer.parseInt((String) unitMap.get("REF_NO"));
				String value = (String) unitMap.get("VALUE");

				if (attrIndex == 3008) { // get docKeys
					docKeys = docKeys + value + ",";
				} else if (attrIndex == 3011) {
					// Each entry is "docKey-copies-pieces", for example "12-2-3". The copies and
					// pieces go into the caller's maps.
					List transDocInfoList = CtuUtil.makeTokens(value, ",");
					for (Iterator itt = transDocInfoList.iterator(); itt.hasNext();) {
						String transDocInfo = (String) itt.next();
						List dataList = CtuUtil.makeTokens(transDocInfo, "-");
						String docKey = (String) dataList.get(0);
						String copies = (String) dataList.get(1);
						String pieces = (String) dataList.get(2);
						copiesMap.put(docKey, copies);
						piecesMap.put(docKey, pieces);
					}
					
				} else if (attrIndex == 3012) { // get the doc data stored with the transmittal
					// Each entry is "docKey-version-serial-summary", with the text fields encoded
					// by encodeDotEtcString.
					hasDocDataAtThatTime = true;
					List atThatTimeDocDataList = CtuUtil.makeTokens(value, ",");
					for (Iterator itt = atThatTimeDocDataList.iterator(); itt.hasNext();) {
						String atThatTimeDocData = (String) itt.next();
						List dataList = CtuUtil.makeTokens(atThatTimeDocData, "-");
						String docKey = (String) dataList.get(0);
						String currVersion = (String) dataList.get(1);
						String serialNumber = (String) dataList.get(2);
						String docSummary = (String) dataList.get(3);
						
						currVersion = decodeDotEtcString(currVersion);
						serialNumber = decodeDotEtcString(serialNumber);
						docSummary = decodeDotEtcString(docSummary);
						
						docKeyToSummaryMap.put(docKey, docSummary);
						docKeyToSerialNumberMap.put(docKey, serialNumber);
						docKeyToCurrVersionMap.put(docKey, currVersion);
					}
				}
			}
		}
		
		List docList = docIF.loadDocsByDocKeys(company, project.getProjObjKey(), CtuUtil.makeTokens(docKeys, ","));
		
		if (docList != null && docList.size() > 0) {		
			for (Iterator docsIt = docList.iterator(); docsIt.hasNext();) {
				Doc filterDoc = (Doc) docsIt.next();
				String docKey = "" + filterDoc.getDocObjKey();
				boolean isFolder = filterDoc.getDocType() == 3;
				boolean isSubCodoc = filterDoc.getDocType() == 6;
				// Docs that are not uploaded, and folders, are always dropped. mustShow keeps
				// subdocs, type 6 docs and archived docs.
				if (	(!filterDoc.isUploaded()) ||
						((filterDoc.isSubdoc()) && (!mustShow)) ||
						isFolder ||
						((isSubCodoc) && (!mustShow)) ||
						((filterDoc.isArchived()) && (!mustShow))) {
					docsIt.remove();
					continue;
				}
				
				// When any stored doc data exists, it replaces the doc's current version, serial
				// number and summary. A doc with no stored entry gets null for all three.
				if (hasDocDataAtThatTime) {
					String summary = (String) docKeyToSummaryMap.get(docKey);
					String serialNumber = (String) docKeyToSerialNumberMap.get(docKey);
					String currVersion = (String) docKeyToCurrVersionMap.get(docKey);
					filterDoc.setCurrVersion(currVersion);
					filterDoc.setDocSummary(summary);
					filterDoc.setSerialNumber(serialNumber);
				}
			}
		}
		
		return docList;
	}

	/** export drawing list to Transmittal table.
     * @param company object empty is not allowed.
     * @param proj object empty is not allowed
     * @param fs holds the docs to put into the transmittal record
     * @param transFs holds the transmittal head info
     * @return reportKey
     * @throws ValidationException 
     */
    @Override
    @Transactional
    public int createTransmittal(Company company, User user, Project proj, int udaSet, FormSetting fs, FormSetting transFs) throws ValidationException {
        // Rows are read from "0_doc_key" upward and stop at the first missing index, so a gap ends
        // the list.
        ValidationException tmpVe = new ValidationException();
		String query = "*";
		String docKeysStr = "";
		String transDocDataStr = "";
		String atThatTimeDocsDataStr = "";
		
		//get docKeys from fs
		//0_doc_key, 1_doc_key...
		for (int i = 0; fs.containsKey(i + "_doc_key"); i++) {
			String docKey = fs.getValue(i + "_doc_key");
			String parts = fs.getValue(i + "_parts");
			String sheets = fs.getValue(i + "_sheets");
			String currVersion = fs.getValue(i + "_currVersion");
			String serialNumber = fs.getValue(i + "_serialNumber");
			String docSummary = fs.getValue(i + "_docSummary");
					
			docKeysStr = docKeysStr + docKey + ",";
			// Builds "docKey-parts-sheets" per row. For example, doc 12 with 2 parts and 3 sheets
			// gives "12-2-3".
			transDocDataStr = transDocDataStr + docKey + "-" + parts + "-" + sheets + ",";
			atThatTimeDocsDataStr = atThatTimeDocsDataStr + docKey + "-" + 
					encodeDotEtcString(currVersion) + "-" + encodeDotEtcString(serialNumber) + 
					"-" + encodeDotEtcString(docSummary) + ",";
					
			// Rows are validated after the strings are built. Any bad parts or sheets value gives
			// one combined message.
			BasicValidation.validateInteger(fs, i + "_parts", false, tmpVe);
			BasicValidation.validateInteger(fs, i + "_sheets", false, tmpVe);
		}
		if (tmpVe.hasMessage()) {
			ValidationException ve = new ValidationException();
			ve.addMessage("msg.validation.copies_and_pieces_not_int");
			throw ve;
		}
		
		// Removes the trailing comma from each list.
		if (docKeysStr.length() > 0) {
			docKeysStr = docKeysStr.substring(0, docKeysStr.length() - 1);
		}
				
		if (transDocDataStr.length() > 0) {
			transDocDataStr = transDocDataStr.substring(0, transDocDataStr.length() - 1);
		}
				
		if (atThatTimeDocsDataStr.length() > 0) {
			atThatTimeDocsDataStr = atThatTimeDocsDataStr.substring(0, atThatTimeDocsDataStr.length() - 1);
		}
				
		// These fs values are read by encodeQuery under 3008, 3011 and 3012. Any UDA or SDA fields
		// in fs are encoded too.
		fs.putString("doc_obj_key", docKeysStr);
		fs.putString("transmittal_doc_data", transDocDataStr);
		fs.putString("at_that_time_doc_data", atThatTimeDocsDataStr);
			
		query = encodeQuery(proj, fs, company);
		CtuDate issueAtDate = null;
		// An empty issue date is stored as null. Otherwise it is stored as the start of that day
		// in the company time zone.
		if (transFs.getValue("issued_at").length() > 0) {
			issueAtDate = new CtuDate(transFs.getValue("issued_at"));
		}

		List transList = loadTransmittals(company, proj.getProjObjKey());
		// The flow number is one more than the number of transmittals loadTransmittals returns.
		// The name is the project ID plus the generated task ID when the project has an ID, and
		// the task ID alone otherwise.
		int flowNumber = transList.size() + 1;
		int reportKey = genKey.genKey("doc_report_key");
		String reportName = "";
		if (proj.getProjBase().getProjID() != null && proj.getProjBase().getProjID().trim().length() > 0) {
			reportName = proj.getProjBase().getProjID() + "-" + TMServerUtil.genTaskID("", flowNumber);
		} else {
			reportName = TMServerUtil.genTaskID("", flowNumber);
		}
		// The ID uses the same flow number, prefixed with "S-".
		String id = "S-" + TMServerUtil.genTaskID("", flowNumber);

		// Stored as type "T" with empty attrs, under a key from the same sequence as doc reports.
		DocReportDao.createDocReport(company.getCompanyKey(), user.getUserKey(), proj.getProjObjKey(), reportKey, reportName, query, "", "T");
		DocReportDao.createTransmittalDetail(company.getCompanyKey(), proj.getProjObjKey(), reportKey, id, reportName, 
		transFs.getValue("unit"),
		transFs.getValue("org"),
		transFs.getValue("person"), 
		transFs.getValue("person_cc"),  
		"", 
		transFs.getValue("issued_by"), 
		issueAtDate != null ? issueAtDate.toTimestampAsBeginOfTheDay(company.getTimeZone()) : null,  
		transFs.getValue("original_sn"),  
		transFs.getValue("engineering_sn"),  
		transFs.getValue("description"), 
		transFs.getValue("note"),  
		udaIF.makeMultipleSelectionString(transFs.getValue("knowledges")));
		return reportKey;
    }

    /**
     * method for creating a drawing report.
     * @param cont
     * @param company
     * @param proj
     * @param drawingListReportInfosList
     * @param countInt
     * @param parameterValues
     * @param cmd
     * @return jsPrintsList
     * @throws ServerException
	 */
	@Override
	public List<JasperPrint> makeDrawingListReportJasperPrintList(WebContext cont, Company company, Project proj, List<?> drawingListReportInfosList,
			int[] countInt,Map<String,Object> parameterValues,String cmd) throws ServerException  {
		// All groups share the same template path and file name.
		StringBuilder reportFileBaseName = new StringBuilder();
		reportFileBaseName.append(cmd);
		String drawingListReportPath = TMServerUtil.computeJrxmlFilePath(company, proj.getProjObjKey(), "drawinglist",
				reportFileBaseName);
		List jsPrintsList = new LinkedList();
		String reportName="";
		String commonImagePath = _app.getContentRootDir() + File.separator + "common"+ File.separator + "images" + File.separator;
		parameterValues.put("commonImagePath",commonImagePath);
		
		// implement drawing list group by docVersionDef
		for (Iterator drawingListInfoIt = drawingListReportInfosList.iterator();drawingListInfoIt.hasNext();) {
			Map drawingListReportLayout = new HashMap();
			DrawingListReportInfo drawingListReportInfo = (DrawingListReportInfo)drawingListInfoIt.next();
			List drawingListDocList = drawingListReportInfo.getList();
			// Groups with no docs produce no JasperPrint.
			if(drawingListDocList==null||drawingListDocList.size()<1){
				continue;
			}
			boolean hasAnyRequiredDoc = false;
			for(Iterator tempDocList = drawingListDocList.iterator();tempDocList.hasNext();){
				Doc doc = (Doc)tempDocList.next();
				if(doc.isRequired()){
					hasAnyRequiredDoc = true;
					break;
				}
			}
			
			// parameterValues and cont are shared and overwritten for each group. Each print takes
			// the values current when it is compiled.
			parameterValues.put("hasAnyRequiredDoc", hasAnyRequiredDoc);
			drawingListReportLayout.put("hasAnyRequiredDoc", hasAnyRequiredDoc);
			
			reportName = drawingListReportInfo.getReportName();
			parameterValues.put("category", reportName);
			
			List docSdaList = drawingListReportInfo.getDocSdas();
			drawingListReportLayout.put("docSdaDefList", docSdaList);

			List docUdaList = drawingListReportInfo.getUdas();
			drawingListReportLayout.put("docUdaDefList", docUdaList);
			// Layout flags: "state" when the state column is chosen, "version" when version
			// progress is chosen and labels exist, and "showCheckDate" when version progress is
			// chosen but no labels exist.
			if(drawingListReportInfo.isStateBeSelected()){
				drawingListReportLayout.put("state", "");
			}
			if(drawingListReportInfo.isVersionProgressBeSelected()&&drawingListReportInfo.getVersionLabels().size()>0){
				drawingListReportLayout.put("version", "");
			}
			if(drawingListReportInfo.isVersionProgressBeSelected()&&drawingListReportInfo.getVersionLabels().size()<1){
				drawingListReportLayout.put("showCheckDate","");
			}
			List versionLabels = drawingListReportInfo.getVersionLabels();
			drawingListReportLayout.put("docVersionHeaderList", versionLabels);
			cont.put("drawingListReportLayout",drawingListReportLayout);
			cont.put("sdas",drawingListReportInfo.getSdas());
			// countInt carries the item number across groups, so numbering continues from one
			// group into the next.
			List beans = genDarwingListReportBeanList(company, drawingListDocList, drawingListReportLayout, countInt);
			InputStream inputStream = exportDataAsJRXMLFilesInputStream(cont, drawingListReportPath + File.separator + reportFileBaseName);
			JasperPrint jasperPrint = TMServerUtil.compileJasperPrint(inputStream, beans, parameterValues);
			jsPrintsList.add(jasperPrint);
		}
		return jsPrintsList;
	}
    
	@Override
	public Transmittal getTransmittal(Company company, int projObjKey, int transmittalKey) {
		Transmittal trans = null;
		// A missing transmittal is logged and null is returned without loading its log.
		try {
			trans = DocReportDao.loadTransmittal(company.getCompanyKey(), projObjKey, transmittalKey);
		} catch (EmptyResultDataAccessException e) {
			_cat.warn("invalid transmittal key");
			return trans;
		}
		List drModLog = DocReportDao.loadDrModLogsByDocReportKey(transmittalKey);
		trans.setModLog(drModLog);
		return trans;
	}
	
	/**
	 * abandon transmittal by docReportKey
	 * @param docReportKey
	 */
	@Override
	@Transactional
	public void abandonTransmittal(int docReportKey) {
		DocReportDao.abandonTransmittal(docReportKey);
	}
	
	/**
	 * update transmittal head info or its doc query
	 * @param company
	 * @param user
	 * @param proj
	 * @param udaSet
	 * @param fs
	 * @param transmittal
	 * @param isHeadInfo
	 * @throws ValidationException
	 */
	@Override
	@Transactional
	public void updateTransmittal(Company company, User user, Project proj, int udaSet, FormSetting fs, Transmittal transmittal, boolean isHeadInfo)
	throws ValidationException {
		// Same row parsing as createTransmittal, without the stored version, serial and summary
		// data.
		ValidationException tmpVe = new ValidationException();
		int companyKey = company.getCompanyKey();
		CtuResourceBundle rb = user.getResourceBundle();
		KnowledgeRoot kRoot = knowledgeIF.getKnowledgeRoot(company, user);
		
		String query = "";
		String docKeysStr = "";
		String transDocDataStr = "";
		//get docKeys from fs
		//0_doc_key, 1_doc_key...
		for (int i = 0; fs.containsKey(i + "_doc_key"); i++) {
			String docKey = fs.getValue(i + "_doc_key");
			String parts = fs.getValue(i + "_parts");
			String sheets = fs.getValue(i + "_sheets");
							
			docKeysStr = docKeysStr + docKey + ",";
			transDocDataStr = transDocDataStr + docKey + "-" + parts + "-" + sheets + ",";
							
			BasicValidation.validateInteger(fs, i + "_parts", false, tmpVe);
			BasicValidation.validateInteger(fs, i + "_sheets", false, tmpVe);
		}
		if (tmpVe.hasMessage()) {
			ValidationException ve = new ValidationException();
			ve.addMessage("msg.validation.copies_and_pieces_not_int");
			throw ve;
		}
		if (docKeysStr.length() > 0) {
			docKeysStr = docKeysStr.substring(0, docKeysStr.length() - 1);
		}
		if (transDocDataStr.length() > 0) {
			transDocDataStr = transDocDataStr.substring(0, transDocDataStr.length() - 1);
		}
		
		// encodeQuery reads these fs values under 3008 and 3011.
		fs.putString("doc_obj_key", docKeysStr);
		fs.putString("transmittal_doc_data", transDocDataStr);		
		query = encodeQuery(proj, fs, company);
		
		Timestamp issueAtTimeStamp = null;
		Timestamp receivedAtTimeStamp = null;
		boolean issueAtTimeChange = false;
		boolean receivedAtTimeChange = false;
		String oldIssueAtStr = "";
		String oldReceivedAtStr = "";
		CtuDate issueDate = null;
		CtuDate receivedDate = null;
		// When "issued_at" is absent, the stored timestamp is kept. When it is present but blank,
		// the date is cleared.
		if (fs.containsKey("issued_at")) {
			if (fs.getValue("issued_at").trim().length() > 0) {
				issueDate = new CtuDate(fs.getValue("issued_at"));
				issueAtTimeStamp = issueDate.toTimestampAsBeginOfTheDay(company.getTimeZone());
			} else {
				issueAtTimeStamp = null;
			}
			if (transmittal.getIssuedAt() != null) {
				oldIssueAtStr = FormSetting.formatDate(transmittal.getIssuedAt(), company.getHttpLanguage().getLocale(), company.getTimeZone());
			}
			// A change is detected by comparing the stored date, formatted in the company locale
			// and time zone, with the entered date string.
			if (!oldIssueAtStr.equals(issueDate != null ? issueDate.toString() : "")) {
				issueAtTimeChange = true;
			}
		} else {
			// Same rules apply to "received_at" below.
			issueAtTimeStamp = transmittal.getIssuedAt();
		}
		if (fs.containsKey("received_at")) {
			if (fs.getValue("received_at").trim().length() > 0) {
				receivedDate = new CtuDate(fs.getValue("received_at"));
				receivedAtTimeStamp = receivedDate.toTimestampAsBeginOfTheDay(company.getTimeZone());
			} else {
				receivedAtTimeStamp = null;
			}
			if (transmittal.getReceivedAt() != null) {
				oldReceivedAtStr = FormSetting.formatDate(transmittal.getReceivedAt(), company.getHttpLanguage().getLocale(), company.getTimeZone());
			}
			if (!oldReceivedAtStr.equals(receivedDate != null ? receivedDate.toString() : "")) {
				receivedAtTimeChange = true;
			}
		} else {
			receivedAtTimeStamp = transmittal.getReceivedAt();
		}		
		
		// Each entry compares the stored value with the fs value, defaulting to the stored value
		// when the field is missing.
		StringBuilder log = new StringBuilder();
		LogUtil.makeChangeLog(log, rb.getString("wm.label.receive_unit"),
				transmittal.getUnit(), fs.getValue("unit", transmittal.getUnit()), rb, true);
		LogUtil.makeChangeLog(log, rb.getString("wm.label.receive_org"),
				transmittal.getOrg(), fs.getValue("org", transmittal.getOrg()), rb, true);
		LogUtil.makeChangeLog(log, rb.getString("wm.label.receive_person"),
				transmittal.getPerson(), fs.getValue("person", transmittal.getPerson()), rb, true);
		if (issueAtTimeChange) {
			LogUtil.makeChangeLog(log, rb.getString("wm.label.issued_at"),
					oldIssueAtStr, issueDate != null ? issueDate.toString() : "", rb, true);
		}
		if (receivedAtTimeChange) {
			LogUtil.makeChangeLog(log, rb.getString("wm.label.received_at"),
					oldReceivedAtStr, receivedDate != null ? receivedDate.toString() : "", rb, true);
		}
		LogUtil.makeChangeLog(log, rb.getString("wm.label.report_transmittal_send_paper_person"),
				transmittal.getIssuedBy(), fs.getValue("issued_by", transmittal.getIssuedBy()), rb, true);
		LogUtil.makeChangeLog(log, rb.getString("wm.label.receive_transmittal_number"),
				transmittal.getOriginalSN(), fs.getValue("original_sn", transmittal.getOriginalSN()), rb, true);
		LogUtil.makeChangeLog(log, rb.getString("wm.label.engineering_number"),
				transmittal.getEngineeringSN(), fs.getValue("engineering_sn", transmittal.getEngineeringSN()), rb, true);
		LogUtil.makeChangeLog(log, rb.getString("wm.label.content_desc"),
				transmittal.getDescription(), fs.getValue("description", transmittal.getDescription()), rb, true);
		LogUtil.makeChangeLog(log, rb.getString("wm.label.apply_causative_about"),
				transmittal.getNote(), fs.getValue("note", transmittal.getNote()), rb, true);
		LogUtil.makeChangeLog(log, rb.getString("wm.label.knowledge_type"),
				kRoot.getKnowledgesNameByKnowledgesKey(transmittal.getKnowledges()), kRoot.getKnowledgesNameByKnowledgesKey(udaIF.makeMultipleSelectionString(fs.getValue("knowledges", transmittal.getKnowledges()))), rb, true);
		LogUtil.makeChangeLog(log, rb.getString("wm.label.abandoned"),
				transmittal.getIsAbandonedFlag(), fs.getValue("is_abandoned_flag", transmittal.getIsAbandonedFlag()), rb, true);
		
		
		// A head-info update writes the detail and the change log and keeps the stored query.
		// Otherwise only the query is replaced and no log is written.
		if (isHeadInfo) {
			DocReportDao.updateTransmittalDetail(transmittal.getCompanyKey(), transmittal.getProjObjKey(),
				transmittal.getReportKey(),
				transmittal.getSn(),
				fs.getValue("unit", transmittal.getUnit()),
				fs.getValue("org", transmittal.getOrg()),
				fs.getValue("person", transmittal.getPerson()),
				fs.getValue("person_cc", transmittal.getPersonCC()),
				fs.getValue("address", transmittal.getAddress()),
				fs.getValue("issued_by", transmittal.getIssuedBy()),
				issueAtTimeStamp,
				receivedAtTimeStamp,
				fs.getValue("original_sn", transmittal.getOriginalSN()),
				fs.getValue("engineering_sn", transmittal.getEngineeringSN()),
				fs.getValue("description", transmittal.getDescription()),
				fs.getValue("note", transmittal.getNote()),
				udaIF.makeMultipleSelectionString(fs.getValue("knowledges", transmittal.getKnowledges())),
				fs.getValue("is_abandoned_flag", transmittal.getIsAbandonedFlag()));

			DocReportDao.createDrModLog(companyKey, transmittal.getReportKey(), user.getUserKey(),log.toString());

		}
		DocReportDao.updateDocReport(transmittal.getCompanyKey(), transmittal.getProjObjKey(), 
			transmittal.getReportKey(), transmittal.getReportName(), 
			isHeadInfo ? transmittal.getQuery() : query, transmittal.getAddress());
		
	}
	
	/**
	 * does nothing here
	 */
	@Override
	public void prepareForQueryTransmittalDoc(WebContext cont) {
	}
	
	/**
     * method for creating a drawing report
     * @param company
     * @param docList
     * @param drawingListReportLayout
     * @param countInt item number to start from, updated to the next one
     * @return
     */
    @Override
    public List<DrawingListBean> genDarwingListReportBeanList(Company company, List<Doc> docList,Map drawingListReportLayout, int[] countInt) {
        // countInt[0] is the first item number, and on return it holds the next free number.
        List beans = new LinkedList();
        List docUdaDefList = (List) drawingListReportLayout.get("docUdaDefList");
        List docSdaDefList = (List) drawingListReportLayout.get("docSdaDefList");
        int count = countInt[0];
        
        for(Iterator docObjListIt = docList.iterator();docObjListIt.hasNext();){
            Doc doc = (Doc) docObjListIt.next();
            // Folders (type 3) and type 6 docs are skipped and do not take an item number.
            if(doc.getDocType() == 3 || doc.getDocType()==6){
                continue;
            }
            String verifiedString = doc.getVerifiedAt();

            // The date fallback follows processVersionHistory: the creation date for type 2 docs,
            // the last modified date otherwise. If conversion fails, the string stays empty.
            if (verifiedString.equals("")) {
            	if (doc.getDocType() == 2) {
            		try{
	            		CtuDate ctuDate = new CtuDate(doc.getCreatedAt());
	            		verifiedString=ctuDate.toString();
            		}catch(Exception e){
            			
            		}
            	} else {
            		try{
	            		CtuDate ctuDate = new CtuDate(doc.getLastModifiedAt());
	            		verifiedString=ctuDate.toString();
            		}catch(Exception e){
            			
            		}
            	}
            } else {  
            	verifiedString = FormSetting.formatDate(doc.getVerifiedAt());
            }
              
            String lastModify = CtuUtil.formatDate(doc.getLastModifiedAt(), company.getHttpLanguage().getLocale(),
                    company.getTimeZone());
            
            DrawingListBean drawingListBean = new DrawingListBean();
            drawingListBean.setDocDwgNo(doc.getSerialNumber());
            drawingListBean.setDocDwgTitle(doc.getDocSummary());
            drawingListBean.setItemNumber(""+count);
            drawingListBean.setLastModify(lastModify);
            drawingListBean.setVerified(verifiedString);
            // Required docs get status "2" when finished with the file present, and "1" otherwise.
            // Other docs get no status.
            if(doc.isRequired()){
            	drawingListBean.setRequiredDocStatus((!doc.isUnfinished()&&!doc.isFileDeleted())?"2":"1");
            }
            // The version history must already be set, as processVersionHistory does. The "State"
            // entry holds the doc's current state, and each version label maps to its own state
            // and date.
            List list = doc.getVersionHistory();
            Iterator it = list.iterator();
            drawingListBean.setStateMap("State",doc.getStateName());
            
            for (Iterator docUdaDefIt = docUdaDefList.iterator();docUdaDefIt.hasNext();) {
				UdaDef udaDef = (UdaDef) docUdaDefIt.next();
				int udaRefNo = udaDef.getUdaRefNo();
				String udaValue = doc.getUdaValue(udaRefNo);
				// For type 9 values, the two formatUrlUdaValue modes give an extra
				// "<refNo>address" entry and the shown value.
				if (udaDef.getUdaType() == 9) {
					String address = CtuUtil.formatUrlUdaValue(udaValue,1);
					drawingListBean.setUdaMap(udaRefNo + "address", address);
					udaValue = CtuUtil.formatUrlUdaValue(udaValue, 2);
				} else {
					udaValue = udaDef.formatUda(udaValue);
				}
				drawingListBean.setUdaMap(""+udaRefNo,udaValue);
			}
            
            for (Iterator docSdaDefIt = docSdaDefList.iterator();docSdaDefIt.hasNext();) {
            	SdaDef sdaDef = (SdaDef) docSdaDefIt.next();
				int sdaRefNo = sdaDef.getSdaRefNo();
				String sdaValue = doc.getSdaValue(sdaRefNo);
				if (sdaDef.getSdaType() == 9) {
					String address = CtuUtil.formatUrlUdaValue(sdaValue,1);
					drawingListBean.setSdaMap(sdaRefNo + "address", address);
					sdaValue = CtuUtil.formatUrlUdaValue(sdaValue, 2);
				} else {
					sdaValue = sdaDef.formatSda(sdaValue);
				}
				drawingListBean.setSdaMap(""+sdaRefNo,sdaValue);
			}
            
            while (it.hasNext()) {
                Doc.DocVersionHistory docVersionHistory = (Doc.DocVersionHistory) it.next();
                String vesrion = (String) docVersionHistory.getVersion();
                String state = (String) docVersionHistory.getState();
                String createdAt = (String) docVersionHistory.getCreatedAt();
                drawingListBean.setVersionMap(vesrion,createdAt);
                drawingListBean.setStateMap(vesrion,state);
            }

            beans.add(drawingListBean);
            count++;
        }
        // Hands the next item number back to the caller through the array.
        countInt[0]=count;
        return beans;
    }

    /**
     * method for exporting data as JRXML files
     * @param cont
     * @param reportFileName
     * @return
     * @throws ServerException
     */
    @Override
    public InputStream exportDataAsJRXMLFilesInputStream(Context cont, String reportFileName)
            throws ServerException {
        InputStream inputStream = null;

        try {
        	File xmlDir = new File(reportFileName);
        	if(!xmlDir.exists()) {
        		_cat.warn("is not exists:" + reportFileName);
        	}

            // Normal mode is when the template path contains a "tm" directory.
            boolean normalMode = false;
    		String templatePath = notifierIF.getTemplatePath();
            if(templatePath != null) {
            	if (templatePath.indexOf("/tm/") != -1 || templatePath.indexOf("\\tm\\") != -1) {
            		normalMode = true;
            	}
        	}
            // A path containing "user-data" is cut to start there and made relative to the
            // template root: "../user-data/..." in normal mode, "../../tm/user-data/..."
            // otherwise.
            if (reportFileName.indexOf("user-data") != -1) {
            	int begin = reportFileName.indexOf("user-data");
            	reportFileName = reportFileName.substring(begin);
            	if (normalMode) {
        			reportFileName = ".." + File.separator + reportFileName;
        		} else {
        			reportFileName = ".." + File.separator + ".." + File.separator + "tm" + File.separator + reportFileName;
        		}
            }

            String xmlString = notifierIF.writeTemplateToString(reportFileName, cont);          

            // The rendered template is handed on as UTF-8 bytes. A missing file is only logged
            // before this.
            inputStream = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
          
            return inputStream;

        } catch (IOException ioe) {
            _cat.warn("IOException: ", ioe);
            throw new ServerException(ioe.getMessage());
        }
    }

    /** 
	 * method for generating transmitto beans
     * @param fs
     * @param language
     * @param timeZone
     * @param transmitto
     * @param docList
     * @param copies
     * @param pieces
     * @return
     */
    @Override
    public TransmittoBean turnToTransmittoBeans(FormSetting fs, HttpLanguage language, TimeZone timeZone,Transmittal transmitto,
            List<Doc> docList,HashMap<String,String> copies,HashMap<String,String> pieces) {

        TransmittoBean transmittoBean = new TransmittoBean();
        
        transmittoBean.setOrganizationName(transmitto.getOrg());
        transmittoBean.setUnitName(transmitto.getUnit());
        transmittoBean.setAttention(transmitto.getPerson());
        transmittoBean.setAttentionCC(transmitto.getPersonCC());

        transmittoBean.setRemarks(transmitto.getNote());
        // The ref number and the transmittal number both come from the sn.
        transmittoBean.setRefNo(transmitto.getSn());
        transmittoBean.setTransmittoSn(transmitto.getSn());
        String formateDate="";
        try{
            // If formatting fails or there is no issue date, the date stays empty.
            if (transmitto.getIssuedAt() != null && !transmitto.getIssuedAt().equals("")) {
            	formateDate = FormSetting.formatDate(transmitto.getIssuedAt(), language.getLocale(), timeZone);
            }
        }catch(Exception e){

        }
        transmittoBean.setDate(formateDate);
        
        transmittoBean.setOriginalSn(transmitto.getOriginalSN());
        transmittoBean.setJobNo(transmitto.getEngineeringSN());
        transmittoBean.setAuthority(transmitto.getIssuedBy());
        
        //set details list
        List subs = getTransmittalDetailBeans(docList, copies, pieces);
        transmittoBean.setSubBase(subs);
        return transmittoBean;
    }
    
    /** 
	 * build a transmitto bean filled with sample data
     * @return
     */
    @Override
    public TransmittoBean getTestBean() {
        
        TransmittoBean transmittoBean = new TransmittoBean();
        
        transmittoBean.setAttention("Attention");
        transmittoBean.setAttentionCC("AttentionCC");
        transmittoBean.setAuthority("Authority");
        transmittoBean.setDate("Date");
        transmittoBean.setJobNo("JobNo");
        transmittoBean.setOrganizationName("OrganizationName");
        transmittoBean.setRefNo("RefNo");
        transmittoBean.setRemarks("RemarksRemarksRemarksRemarksRemarks");
        transmittoBean.setUnitName("UnitName");
        
        //set details list
        List subs = new LinkedList();
        // Fills 50 numbered sample rows.
        for(int i=0;i<50;i++){
        	TransmittoDetailBean bean = new TransmittoDetailBean();
        	bean.setComment("comment"+i);
        	bean.setCopies(""+i);
        	bean.setDescription("DescriptionDescriptionDescriptionDescriptionDescriptionDescription"+i);
        	bean.setDrawings("Drawings"+i);
        	bean.setRevNo("revNo"+i);
        	bean.setPieces(""+i);
        	subs.add(bean);
        }
        JRBeanCollectionDataSource transmittalSubDS= new JRBeanCollectionDataSource(subs);
        transmittoBean.setTransmittalSubDS(transmittalSubDS);
        return transmittoBean;
    }

    @Override
    public List<TransmittoDetailBean> getTransmittalDetailBeans(List<Doc> docList,HashMap<String,String> copies,HashMap<String,String> pieces) {
    	
        List transmittalDetailBeans = new LinkedList();
        // A null doc list gives an empty list. The serial numbers start at 1.
        if(docList!=null){
            for (int i = 0 ; i<docList.size(); i++) {
                Doc doc = (Doc)docList.get(i);
                int doc_obj_key = doc.getDocObjKey();
                // Copies and pieces are looked up by the doc key as a string. A doc missing from
                // the maps gets null.
                String copy=(String) copies.get(""+doc_obj_key);
                String piece=(String) pieces.get(""+doc_obj_key);
                TransmittoDetailBean bean = new TransmittoDetailBean();
                bean.setSerial(String.valueOf(i+1));
                bean.setCopies(copy);
                bean.setDrawings(doc.getSerialNumber());
                bean.setRevNo(doc.getCurrVersion());
                bean.setPieces(piece);
                bean.setDescription(doc.getDocSummary());
                bean.setComment("");
                transmittalDetailBeans.add(bean);
            }
        }
        return transmittalDetailBeans;
    }
    
    /**
	 * method for making transmitto report
     * @return
     * @throws ServerException
     */
    @Override
    public JasperPrint makeTransmittoReport(Company company, Project proj, TransmittoBean transmittoBean,
            String reportXMLFilePath, WebContext cont,int file_no) throws ServerException {
        String resourcePath = companyIF.getSystemReportResourcePath("transmittal");
        cont.put("resourcePath", resourcePath);
        HashMap parameterValues = new HashMap();
        List beans = new LinkedList();
        parameterValues.put("RES_PATH", resourcePath);
        
        // For file 3 the detail beans are the report rows and the head fields go in as parameters.
        // Other files use the single head bean as the data source.
        if(file_no==3){
        	beans.addAll(transmittoBean.getSubBeans());
            String organizationName = transmittoBean.getOrganizationName();
            // A non-blank organization name is put on its own line above the unit name.
            if(organizationName!=null&&!organizationName.trim().equals("")){

            	organizationName+="\n";

            }
            parameterValues.put("UNIT_NAME", organizationName+transmittoBean.getUnitName());
            parameterValues.put("ATTENTION", transmittoBean.getAttention());
            parameterValues.put("ATTENTION_CC", transmittoBean.getAttentionCC());
            parameterValues.put("PROJECT_ID",proj.getProjBase().getProjID());
            parameterValues.put("TRANSMITTAL_NO", transmittoBean.getTransmittoSn());
            parameterValues.put("CREATED_DATE", transmittoBean.getDate());
            parameterValues.put("PROJECT_NAME", proj.getProjBase().getProjName());
            parameterValues.put("JOB_NO", transmittoBean.getJobNo());
            parameterValues.put("CONT_DESCRIPTION", transmittoBean.getRemarks());
        }else{
        	beans.add(transmittoBean);
        }
		JasperPrint jasperPrint = null;
        // A path without "jrxml" is first rendered as a template, and the result is compiled. A
        // path with "jrxml" is compiled directly.
        if(reportXMLFilePath.indexOf("jrxml")<0){
        	jasperPrint = TMServerUtil.compileJasperPrint(exportDataAsJRXMLFilesInputStream(cont, reportXMLFilePath), beans, parameterValues);
        }else {
        	jasperPrint = TMServerUtil.compileJasperPrint(reportXMLFilePath, beans,parameterValues);
        }
        return jasperPrint;
    }

    /**
     * method for getting transmitto JRXML file path
     * @param company
     * @param file_no
     * @param proj
     * @param cmd
     * @return String
     * @throws ServerException
     */
    @Override
    public String getTransmittoJRXMLPath(Company company, int file_no, Project proj, String cmd) throws ServerException {
        String reportDir = "transmittal";
        StringBuilder resportName = new StringBuilder();
        // file_no 1 to 4 appends "_01" to "_04" to cmd. Any other value throws ServerException.
        switch (file_no) {
        case 1:
            resportName.append(cmd);
            resportName.append("_01");
            break;
        case 2:
            resportName.append(cmd);
            resportName.append("_02");
            break;
        case 3:
            resportName.append(cmd);
            resportName.append("_03");
            break;
        case 4:
            resportName.append(cmd);
            resportName.append("_04");
            break;
        default:
        	throw new ServerException("file_no is out of bound!!");
        }
        // Project key 0 is passed for the transmittal templates.
        String reportXMLFileDir = TMServerUtil.computeJrxmlFilePath(company, 0, reportDir, resportName);
        return reportXMLFileDir + File.separator + resportName.toString();
    }

    /**
     * get transmitto file name
     * @param file_no
     * @param projName
     * @param file_type
     * @return String
     * @throws ServerException
     */
    @Override
    public String getTransmittoReportFileName(String projName, int file_no, int file_type) throws ServerException {
        String fileName = "";
        // file_no 1 and 2 map to "_transmittal_1_1" and "_transmittal_1_2", 3 to "_transmittal_2"
        // and 4 to "_transmittal_en". Any other value throws ServerException.
        switch (file_no) {
        case 1: 
            fileName = projName + "_transmittal_1_1";
            break;
        case 2: 
            fileName = projName + "_transmittal_1_2";
            break;
        case 3: 
            fileName = projName + "_transmittal_2";
            break;
        case 4: 
            fileName = projName + "_transmittal_en"; 
            break;
        default:
        	throw new ServerException("file_no is out of bound!!");
        }
        String file_ext = "";
        // file_type 6 gives ".pdf" and 5 gives ".xls". Any other value throws ServerException.
        if(file_type==6){
        	file_ext=".pdf";
        }else if(file_type==5){
        	file_ext=".xls";
        }else{
        	throw new ServerException("file_type is out of bound!!");
        }
        return fileName + file_ext;
    }
    
    /**
     * get drawing list report file name
     * @param file_type
     * @param reportName
     * @return String
     * @throws ServerException
     */
    @Override
    public String getDrawingListReportName(int file_type, String reportName) throws ServerException {
    	
    	// A null or blank name falls back to "DrawingListReport".
    	if(reportName==null || reportName.trim().equals(""))
    		reportName = "DrawingListReport";
        
        String file_ext = "";
        if(file_type==6){
        	file_ext=".pdf";
        }else if(file_type==5){
        	file_ext=".xls";
        }else{
        	throw new ServerException("file_type is out of bound!!");
        }
        return reportName + file_ext;
    }
    
    /**
     * doc list from ISO forms is not supported here, always returns null
     * @param company
     * @param projBase
     * @param fs
     * @param snAssociate : doc key , sn(po) associate table
     * @return
     * @throws ServerException
     */
	@Override
	public List<Doc> loadDocListFromISOForms(Company company, ProjectBase projBase, FormSetting fs,
			Map snAssociate) throws ServerException {
		
		return null;
	}

}
