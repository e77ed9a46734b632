package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.DocDeliveryDaoIF;
import com.fenmetia.tm.server.DocDeliveryIF;
import com.fenmetia.tm.server.SearchIF;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.beans.factory.aspectj.AbstractDependencyInjectionAspect;
import org.springframework.beans.factory.aspectj.AnnotationBeanConfigurerAspect;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * preConstruction makes the autowired fields get filled before the constructor body runs, so they
 * are already set when fs is assigned.
 */
@Configurable(autowire = Autowire.BY_TYPE, preConstruction = true)
public class DocInBatchCreate implements ConfigurableObject {

	@Autowired
    private DocDeliveryIF docDeliveryIF;
	
	@Autowired
	private DocDeliveryDaoIF docDeliveryDaoIF;
	
	@Autowired
    private SearchIF searchIF;
	
	/**
	 * Request form values read by the body. This field is not injected; only the constructor sets
	 * it.
	 */
	private FormSetting<?> fs;

	private static JoinPoint.StaticPart ajc$tjp_0;
	private static JoinPoint.StaticPart ajc$tjp_1;
	private static JoinPoint.StaticPart ajc$tjp_2;

	static {
		// Must run before any instance is built, because the constructor reads ajc$tjp_0 and
		// ajc$tjp_2.
		ajc$preClinit();
	}

	public DocInBatchCreate(FormSetting<?> fs){
		JoinPoint initPoint = Factory.makeJP(ajc$tjp_2, this, this, fs);
		JoinPoint configurableInitPoint = Factory.makeJP(ajc$tjp_0, this, this);
		// dependency injection before construction
		if (this != null && ((Object) this).getClass().isAnnotationPresent(Configurable.class)
				&& AnnotationBeanConfigurerAspect.ajc$if$bb0(((Object) this).getClass()
				.getAnnotation(Configurable.class))) {
			((AbstractDependencyInjectionAspect) AnnotationBeanConfigurerAspect.aspectOf())
					.ajc$before$org_springframework_beans_factory_aspectj_AbstractDependencyInjectionAspect$1$e854fa65(this);
		}
		// This post-construction injection runs only when ajc$if$bb0 is false, the opposite of the
		// pre-construction branch above.
		if (this != null && ((Object) this).getClass().isAnnotationPresent(Configurable.class) && (this == null
				|| !((Object) this).getClass().isAnnotationPresent(Configurable.class)
				|| !AnnotationBeanConfigurerAspect.ajc$if$bb0(((Object) this).getClass()
				.getAnnotation(Configurable.class))) && AbstractDependencyInjectionAspect.ajc$if$6f1(configurableInitPoint)) {
			((AbstractDependencyInjectionAspect) AnnotationBeanConfigurerAspect.aspectOf())
					.ajc$afterReturning$org_springframework_beans_factory_aspectj_AbstractDependencyInjectionAspect$2$1ea6722c(this);
		}
		// Assigned after pre-construction injection, so the services are usable here and are not
		// overwritten afterwards.
		this.fs = fs;
		// dependency injection after construction
		if (!AnnotationBeanConfigurerAspect.ajc$if$bb0(((Object) this).getClass().getAnnotation(Configurable.class))
				&& AbstractDependencyInjectionAspect.ajc$if$6f1(initPoint)) {
			((AbstractDependencyInjectionAspect) AnnotationBeanConfigurerAspect.aspectOf())
					.ajc$afterReturning$org_springframework_beans_factory_aspectj_AbstractDependencyInjectionAspect$2$1ea6722c(this);
		}
	}
	
    @Transactional
    public void create(Company company, int projObjKey, User user, int projCompanyId){
		try {
			Object[] jpArgs = new Object[4];
			jpArgs[0] = company;
			jpArgs[1] = Conversions.intObject(projObjKey);
			jpArgs[2] = user;
			jpArgs[3] = Conversions.intObject(projCompanyId);
			JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this, jpArgs);
			// The retry advice is the outermost layer. It wraps the transaction advice in
			// create_aroundBody2, which wraps the body, so each retry runs a whole new
			// transaction.
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureState = new Object[6];
			closureState[0] = this;
			closureState[1] = company;
			closureState[2] = Conversions.intObject(projObjKey);
			closureState[3] = user;
			closureState[4] = Conversions.intObject(projCompanyId);
			closureState[5] = point;
			// retry advice around the transactional body
			aspect.annoteAboveMethod(((AroundClosure) new DocInBatchCreate$AjcClosure3(closureState))
					.linkClosureAndJoinPoint(69648));
		} catch (Throwable thrown) {
			// Checked throwables from the advice chain pass through unwrapped.
			throw rethrow(thrown);
		}
	}

	/**
	 * The real body of create, run inside the transaction. If any step throws, the insert, the log
	 * and the index entry are all rolled back.
	 */
	static final void create_aroundBody0(DocInBatchCreate instance, Company company, int projObjKey, User user,
			int projCompanyId, JoinPoint point){
		
		//設定收文id
		int company_key = company.getCompanyKey();
		// The key comes from the service before the insert; the modify log key below uses the same
		// generator.
		int delivery_key = instance.docDeliveryIF.genDocDeliveryKey();
		// 收文序號是由系統自動產生
		String numbering_special_symbol = "";
        String number = instance.docDeliveryIF.getNextFormattedSerialNumber(company_key, projObjKey, false);
		CtuDate issuedAt = null;
        int issued_at = 0;
        // An empty field means no date and stores 0. Otherwise the stored value is the yyyymmdd
        // integer form.
        if (instance.fs.getValue("issued_at").length()>0){
        	issuedAt = new CtuDate(instance.fs.getValue("issued_at"));
        	issued_at = issuedAt.getYYYYMMDD();
        }
        
        //收文起算日
        int receive_start_date = 0;
        CtuDate receiveStartDate = null;
        if (instance.fs.getValue("received_at").length()>0) {
        	receiveStartDate = new CtuDate(instance.fs.getValue("received_at"));
        	receive_start_date = receiveStartDate.getYYYYMMDD();
        }
        
        CtuDate dueTo = null;
        int due_to = 0;
        if (instance.fs.getValue("due_to").length()>0){
        	dueTo = new CtuDate(instance.fs.getValue("due_to"));
        	due_to = dueTo.getYYYYMMDD();
        }
        
		String deliveryState = instance.fs.getValue("delivery_state");
		// When the company supports the delivery process and projObjKey is 0, the state is forced
		// to 3 and the form value is ignored.
		if (company.isDocDeliveryProcessSupported() && projObjKey==0) {
			deliveryState = String.valueOf(3);
		}
		
		// Defaults for absent fields: delivery_proj_key 0, doc_type 1, doc_type_code -1, and both
		// attachment flags "Y".
		instance.docDeliveryDaoIF.createDocDelivery(company_key, projObjKey, delivery_key, 
			 instance.fs.getInt("delivery_proj_key",0), 
			 "I",
			 user.getUserKey(), 
			 number, 
			 instance.fs.getValue("emergency_level"), 
			 instance.fs.getValue("secret_level"), 
			 instance.fs.getValue("subject"), 
			 instance.fs.getValue("description"), 
			 instance.fs.getValue("progenitor"), 
			 instance.fs.getValue("duplicate"), 
			 instance.fs.getValue("authorized_to"), 
			 "",
			 "",
			 "",
			 "",
			 deliveryState,
			 instance.fs.getValue("issued_by"),
			 instance.fs.getValue("issued_by_org"),
			 issued_at,
			 instance.fs.getValue("in_charge_org"),
			 instance.fs.getValue("how_to_delivery"),
			 instance.fs.getValue("issuing_id").trim(),
			 "",
			 "",
			 "",
			 instance.fs.getValue("ori_issuing_id").trim(),
			 due_to, 
			 instance.fs.getValue("note"),
			 "",
			 "N",
			 instance.fs.getValue("attachments"), 
			 instance.fs.getValue("issuer"), 
			 instance.fs.getValue("signature"), 
			 instance.fs.getValue("ref_unit"), 
			 instance.fs.getValue("co_unit"),
			 "",
			 numbering_special_symbol,
			 "",
			 instance.fs.getValue("issuer_address"),
			 instance.fs.getValue("recipient_postcode"),
			 instance.fs.getValue("recipient_address"),
			 "",
			 instance.fs.getValue("doc_summary"),
			 instance.fs.getValue("has_attachment_in_ori_copy","Y"),
			 instance.fs.getValue("has_attachment_in_copy","Y"),
			 instance.fs.getInt("doc_type",1),
			 instance.fs.getInt("doc_type_code",-1),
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
        int modify_log_key = instance.docDeliveryIF.genDocDeliveryKey();
		// Written after the insert, in the same transaction, so a failure here also undoes the new
		// record.
		instance.docDeliveryDaoIF.createDocDeliveryModLog( company_key,
				 modify_log_key,
				 delivery_key,
				 user.getUserKey(), 
				 user.getResourceBundle().getString("wm.label.object_created") );
		
		//create search index
        DocDelivery docDelivery = instance.docDeliveryIF.getDocDeliveryByDocDeliveryKey( company_key, delivery_key );
        // The record just inserted is read back within this transaction, so its stored values feed
        // the index.
        CtuResourceBundle rb = user.getResourceBundle();
        
        // The index entry's two date arguments both get today's date.
        CtuDate now = new CtuDate();
        now.setToToday();
        // Attribute data must be set before the index call, which receives docDelivery.
        docDelivery.setAttributeData(instance.docDeliveryIF.getSearchIndexData(docDelivery, rb, null));
        instance.searchIF.createSearchIndex( company, 16, docDelivery, now.getYYYYMMDD(), now.getYYYYMMDD() );
	}

	/**
	 * Applies the transaction advice around create_aroundBody0 through closure 1.
	 */
	static final void create_aroundBody2(DocInBatchCreate instance, Company company, int projObjKey, User user,
			int projCompanyId, JoinPoint point){
		// transaction advice around the actual body
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] closureState = new Object[6];
		closureState[0] = instance;
		closureState[1] = company;
		closureState[2] = Conversions.intObject(projObjKey);
		closureState[3] = user;
		closureState[4] = Conversions.intObject(projCompanyId);
		closureState[5] = point;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(instance,
				new DocInBatchCreate$AjcClosure1(closureState), ajc$tjp_1);
	}

	private static void ajc$preClinit(){
		Factory factory = new Factory("DocInBatchCreate.java", DocInBatchCreate.class);
		ajc$tjp_0 = factory.makeSJP("initialization",
				factory.makeConstructorSig("1", "org.springframework.beans.factory.aspectj.ConfigurableObject", "", "",
				""), 28);
		ajc$tjp_1 = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "create", "com.fenmetia.tm.server.batchprocess.DocInBatchCreate",
				"com.fenmetia.tm.data.Company:int:com.fenmetia.tm.data.User:int", "company:projObjKey:user:projCompanyId", "",
				"void"), 34);
		ajc$tjp_2 = factory.makeSJP("initialization",
				factory.makeConstructorSig("1", "com.fenmetia.tm.server.batchprocess.DocInBatchCreate",
				"com.fenmetia.framework.servlet.FormSetting", "fs", ""), 28);
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The generic cast lets a checked throwable escape undeclared. The return type lets
		// callers write "throw rethrow(...)".
		throw (T) thrown;
	}
}
