/*
 * Builds a new document delivery record from submitted form values and stores it, together with
 * its follow-up records, in one transactional call to create. Form fields in fs are read for
 * dates, state and text, then passed with a fresh key and serial number to the DAO insert. If the
 * form carries an earlier delivery and the new state is "2", the new document's ID is appended to
 * that delivery's reply list. A modification log entry is then written, the stored record is
 * reloaded and parsed into receptors, and a search index entry is built for it.
 */
package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.DocDeliveryDaoIF;
import com.fenmetia.tm.server.DocDeliveryIF;
import com.fenmetia.tm.server.SearchIF;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.transaction.annotation.Transactional;

/**
 * With preConstruction set, the autowired fields are injected by type before the constructor body
 * runs, so instances created with new still have their services and DAO available.
 */
@Configurable(preConstruction=true, autowire=Autowire.BY_TYPE)
public class DocOutBatchCreate {

	private Logger logger;

	@Autowired
	private DocDeliveryIF docDeliveryIF;

	@Autowired
	private DocDeliveryDaoIF DocDeliveryDao;

	@Autowired
	private SearchIF searchIF;

	/**
	 * The form values, company and bundle are fixed at construction and read by every call to
	 * create.
	 */
	private FormSetting<?> fs = null;
	private Company company = null;
	private CtuResourceBundle rb = null;

	public DocOutBatchCreate(FormSetting<?> fs, Company company, CtuResourceBundle rb) {
		logger = LoggerFactory.getLogger(DocOutBatchCreate.class);
		this.fs = fs;
		this.company = company;
		this.rb = rb;
	}

	@Transactional
	public void create(int companyKey, int projObjKey, User user, int projCompanyId) {
		// Without a project, no project company is stored: projObjKey 0 with projCompanyId 7 saves
		// 0.
		if(projObjKey == 0) {
			projCompanyId = 0;
		}
		
		int newDocDeliveryKey = docDeliveryIF.genDocDeliveryKey();
		String serialNumber =  docDeliveryIF.getNextFormattedSerialNumber(companyKey, projObjKey, true);

		CtuDate _cDate = null;
		int issuedAt = 0;
		// An empty date field stores 0; otherwise CtuDate parses the text into a yyyymmdd integer.
		if(fs.getValue("issued_at").length()>0) {
			_cDate = new CtuDate(fs.getValue("issued_at"));
			issuedAt = _cDate.getYYYYMMDD();
		}
		CtuDate _cDate2 = null;
		int dueTo = 0;
		if(fs.getValue("due_to").length()>0) {
			_cDate2 = new CtuDate(fs.getValue("due_to"));
			dueTo = _cDate2.getYYYYMMDD();
		}
		String deliveryState = fs.getValue("state");
		
		//Documents without a project get state 5 when the delivery process is supported
		if(this.company.isDocDeliveryProcessSupported() && projObjKey == 0) {
			deliveryState = String.valueOf(5);
		}
		
		DocDeliveryDao.createDocDelivery(companyKey
				, projObjKey
				, newDocDeliveryKey
				, fs.getInt("delivery_proj_key", 0)
				, "O"
				, user.getUserKey()
				, serialNumber
				, fs.getValue("speed")
				, fs.getValue("classification")
				, fs.getValue("subject")
				, fs.getValue("description")
				, fs.getValue("issued_to_names")
				, fs.getValue("issued_cc_names")
				, fs.getValue("authorized_to")
				, fs.getValue("contact_person")
				, fs.getValue("contact_phone")
				, fs.getValue("contact_fax")
				, fs.getValue("contact_email")
				, deliveryState
				, ""
				, ""
				, issuedAt
				, "", fs.getValue("delivery")
				, fs.getValue("issuing_id").trim(), fs.getValue("recipient"), fs.getValue("receiving_id").trim(), "", ""
				, dueTo, fs.getValue("note")
				, "", "N", fs.getValue("attachments")
				, fs.getValue("issuer")
				, fs.getValue("signature")
				, fs.getValue("ref_unit")
				, fs.getValue("co_unit")
				, "", "", "", fs.getValue("issuer_address")
				, fs.getValue("recipient_postcode"), fs.getValue("recipient_address")
				, fs.getValue("department_title")
				, fs.getValue("doc_summary")
				, fs.getValue("has_attachment_in_ori_copy", "Y")
				, fs.getValue("has_attachment_in_copy", "Y")
				, fs.getInt("doc_type", 1) 
				, fs.getInt("doc_type_code", 2)
				, projCompanyId
				, "", "", "N", "N","","", 0);

				
		DocDelivery docDeliveryIn = null;
		docDeliveryIn = (DocDelivery)fs.getObject("docDelivery");
		// The earlier delivery's reply list is updated only when the form holds one and the new
		// state is "2".
		if( docDeliveryIn != null && deliveryState.equals("2"))
		{
			String replyingIdStr = "";
			// A blank issuing ID falls back to the generated serial number.
			String strToReplyingId = fs.getValue("issuing_id").trim().length() > 0 ? fs.getValue("issuing_id").trim() : serialNumber;
			// IDs are kept as a comma-separated list: existing "A1" plus new "B2" gives "A1,B2",
			// while an empty or null list gives just "B2".
			if(docDeliveryIn.getReplyingID() != null && docDeliveryIn.getReplyingID().length() > 0)
			{
				replyingIdStr = docDeliveryIn.getReplyingID() + "," + strToReplyingId;
			}
			else
				replyingIdStr = strToReplyingId;
			
			//Update ReplyingID
			DocDeliveryDao.updateDocDeliveryReplyID(companyKey, docDeliveryIn.getDocDeliveryKey(), replyingIdStr);
		}

		// The log key comes from the same generator as the delivery key.
		int modLogKey = docDeliveryIF.genDocDeliveryKey();
		DocDeliveryDao.createDocDeliveryModLog(companyKey
				, modLogKey
				, newDocDeliveryKey
				, user.getUserKey()
				, user.getResourceBundle().getString("wm.label.object_created"));
	
		DocDelivery docDelivery = null;
		// Reloading reads back the stored record, so receptor parsing and indexing see the values
		// exactly as saved.
		docDelivery = docDeliveryIF.getDocDeliveryByDocDeliveryKey(companyKey, newDocDeliveryKey);
		docDeliveryIF.parseToReceptors(company, docDelivery);

		//Create document attribute search data
		OBSRoot obsRoot = null;
		// Today's date is passed as both date arguments of the index entry.
		_cDate = new CtuDate();
		_cDate.setToToday();

		docDelivery.setAttributeData(docDeliveryIF.getSearchIndexData(docDelivery, rb, obsRoot));
		searchIF.createSearchIndex(company
				, 16
				, docDelivery
				, _cDate.getYYYYMMDD()
				, _cDate.getYYYYMMDD());
	}

}
