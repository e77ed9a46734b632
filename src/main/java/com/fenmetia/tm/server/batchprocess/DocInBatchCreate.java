/*
 * Inserts one incoming document-delivery record built from submitted form values, then writes a
 * creation log entry and a search index entry for it. Spring injects the delivery service, its DAO
 * and the search service before the constructor body runs, so any instance built with a
 * FormSetting can call create. create parses three optional dates, gets a key and the next serial
 * number from the service, and passes everything to the DAO. It then reloads the saved record to
 * build its index data.
 */
package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.DocDeliveryDaoIF;
import com.fenmetia.tm.server.DocDeliveryIF;
import com.fenmetia.tm.server.SearchIF;

import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.transaction.annotation.Transactional;

@Configurable(autowire = Autowire.BY_TYPE, preConstruction = true)
public class DocInBatchCreate implements ConfigurableObject {

	@Autowired
    private DocDeliveryIF docDeliveryIF;
	
	@Autowired
	private DocDeliveryDaoIF docDeliveryDaoIF;
	
	@Autowired
    private SearchIF searchIF;
	
	/**
	 * Every form value read in create comes from here, so repeated calls on one instance read the
	 * same submission.
	 */
	private FormSetting<?> fs;

	public DocInBatchCreate(FormSetting<?> fs){
		this.fs = fs;
	}
	
	/**
	 * Runs in one transaction, retried as a whole. If any step throws, the insert, the log and
	 * the index entry are all rolled back.
	 */
    @Transactional
    @TransRetry
    public void create(Company company, int projObjKey, User user, int projCompanyId){
		
		//設定收文id
		int company_key = company.getCompanyKey();
		// This key links the insert, the log entry and the reload below.
		int delivery_key = this.docDeliveryIF.genDocDeliveryKey();
		// 收文序號是由系統自動產生
		String numbering_special_symbol = "";
        String number = this.docDeliveryIF.getNextFormattedSerialNumber(company_key, projObjKey, false);
		CtuDate issuedAt = null;
        int issued_at = 0;
        // An empty value leaves the date as 0; a non-empty one is parsed by CtuDate and stored as
        // an eight-digit int in year-month-day order.
        if (this.fs.getValue("issued_at").length()>0){
        	issuedAt = new CtuDate(this.fs.getValue("issued_at"));
        	issued_at = issuedAt.getYYYYMMDD();
        }
        
        //收文起算日
        int receive_start_date = 0;
        CtuDate receiveStartDate = null;
        // Follows the same empty-means-zero rule; the result is passed as the last DAO argument.
        if (this.fs.getValue("received_at").length()>0) {
        	receiveStartDate = new CtuDate(this.fs.getValue("received_at"));
        	receive_start_date = receiveStartDate.getYYYYMMDD();
        }
        
        CtuDate dueTo = null;
        int due_to = 0;
        if (this.fs.getValue("due_to").length()>0){
        	dueTo = new CtuDate(this.fs.getValue("due_to"));
        	due_to = dueTo.getYYYYMMDD();
        }
        
		String deliveryState = this.fs.getValue("delivery_state");
		// If the company supports the delivery process and projObjKey is 0 (no project), the
		// form's delivery_state is replaced with "3"; otherwise it is stored unchanged.
		if (company.isDocDeliveryProcessSupported() && projObjKey==0) {
			deliveryState = String.valueOf(3);
		}
		
		// Arguments are positional and must match the DAO signature in order. The empty strings
		// and "N" literals fill columns this path does not set, and the issuing ids are trimmed.
		// Missing form values default to 0 for delivery_proj_key, 1 for doc_type, -1 for
		// doc_type_code, and "Y" for both attachment flags.
		this.docDeliveryDaoIF.createDocDelivery(company_key, projObjKey, delivery_key, 
			 this.fs.getInt("delivery_proj_key",0), 
			 "I",
			 user.getUserKey(), 
			 number, 
			 this.fs.getValue("emergency_level"), 
			 this.fs.getValue("secret_level"), 
			 this.fs.getValue("subject"), 
			 this.fs.getValue("description"), 
			 this.fs.getValue("progenitor"), 
			 this.fs.getValue("duplicate"), 
			 this.fs.getValue("authorized_to"), 
			 "",
			 "",
			 "",
			 "",
			 deliveryState,
			 this.fs.getValue("issued_by"),
			 this.fs.getValue("issued_by_org"),
			 issued_at,
			 this.fs.getValue("in_charge_org"),
			 this.fs.getValue("how_to_delivery"),
			 this.fs.getValue("issuing_id").trim(),
			 "",
			 "",
			 "",
			 this.fs.getValue("ori_issuing_id").trim(),
			 due_to, 
			 this.fs.getValue("note"),
			 "",
			 "N",
			 this.fs.getValue("attachments"), 
			 this.fs.getValue("issuer"), 
			 this.fs.getValue("signature"), 
			 this.fs.getValue("ref_unit"), 
			 this.fs.getValue("co_unit"),
			 "",
			 numbering_special_symbol,
			 "",
			 this.fs.getValue("issuer_address"),
			 this.fs.getValue("recipient_postcode"),
			 this.fs.getValue("recipient_address"),
			 "",
			 this.fs.getValue("doc_summary"),
			 this.fs.getValue("has_attachment_in_ori_copy","Y"),
			 this.fs.getValue("has_attachment_in_copy","Y"),
			 this.fs.getInt("doc_type",1),
			 this.fs.getInt("doc_type_code",-1),
			 projCompanyId,
			 "",
			 "",
			 "N",
			 "N",
			 "",
			 "",
			 receive_start_date //收文起算日
			);
            
		/* 收文新增成功後，做歷史紀錄 */
        int modify_log_key = this.docDeliveryIF.genDocDeliveryKey();
		// The log entry gets its own key from the same generator and records the localized "object
		// created" label from the user's bundle.
		this.docDeliveryDaoIF.createDocDeliveryModLog( company_key,
				 modify_log_key,
				 delivery_key,
				 user.getUserKey(), 
				 user.getResourceBundle().getString("wm.label.object_created") );
		
		//create search index
        DocDelivery docDelivery = this.docDeliveryIF.getDocDeliveryByDocDeliveryKey( company_key, delivery_key );
        // The same bundle that supplied the log label is passed to the index builder.
        CtuResourceBundle rb = user.getResourceBundle();
        
        // Today's date is used as both date arguments to createSearchIndex.
        CtuDate now = new CtuDate();
        now.setToToday();
        // Index data is built from the record as reloaded after the insert, so it includes the
        // generated key and serial number.
        docDelivery.setAttributeData(this.docDeliveryIF.getSearchIndexData(docDelivery, rb, null));
        this.searchIF.createSearchIndex( company, AppConstants.SEARCH_TYPE_DOC_DELIVERY, docDelivery, now.getYYYYMMDD(), now.getYYYYMMDD() );
	}
}
