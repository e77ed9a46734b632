/*
 * Copies customer records from the com.fenmetia.tm.data model into the API's Customer bean, either
 * one at a time or as a list. Both public entry points go through the private doConvert, which
 * builds a new bean and copies each field by getter and setter. The converter holds no state, so
 * the list form reuses one instance for every element.
 */
package tw.com.mt.tm.api.internal;

import java.util.ArrayList;
import java.util.List;

import tw.com.mt.tm.api.bean.Customer;

public class CustomerConverter {
	
	public static Customer convert(com.fenmetia.tm.data.Customer customer) {
		return new CustomerConverter().doConvert(customer);
	}
	
	/**
	 * Builds a new ArrayList in the input's iteration order, with one bean per element, so an
	 * empty input gives an empty list. Elements must be non-null, because doConvert reads from
	 * each one without checking.
	 */
	public static List<Customer> convert(List<com.fenmetia.tm.data.Customer> customers) {
		CustomerConverter converter = new CustomerConverter();
		List<Customer> ret = new ArrayList<Customer>();
        for(com.fenmetia.tm.data.Customer c: customers) {
            ret.add(converter.doConvert(c));
        }
        return ret;
	}

	private CustomerConverter() { 
	
	}
	
	/**
	 * Returns a new bean on every call. Each value goes from getter to setter as it was returned,
	 * with no formatting or defaulting.
	 */
	private Customer doConvert(com.fenmetia.tm.data.Customer cus) {
		Customer c =  new Customer();
		c.setOrgObjKey(cus.getOrgObjKey());
		c.setCompanyKey(cus.getCompanyKey());
		c.setParentObjKey(cus.getParentObjKey());
		c.setId(cus.getId());
		c.setName(cus.getName());
		c.setShortName(cus.getShortName());
		c.setDocServerId(cus.getDocServerId());
		c.setDocServerName(cus.getDocServerName());
		c.setNote(cus.getNote());
		c.setSeqNO(cus.getSeqNO());
		c.setStatus(cus.getStatus());
		c.setType(cus.getType());
		c.setIndustry(cus.getIndustry());
		c.setVatNumber(cus.getVatNumber());
		c.setDepartmentInCharge(cus.getDepartmentInCharge());
		c.setResponsiblePerson(cus.getResponsiblePerson());
		c.setContact(cus.getContact());
		c.setContactInfo(cus.getContactInfo());
		c.setAgentKey(cus.getAgentKey());
		c.setAgentName(cus.getAgentName());
		c.setAgentID(cus.getAgentID());
		c.setBusinessAddress(cus.getBusinessAddress());
		c.setBusinessZipcode(cus.getBusinessZipcode());
		c.setInvoiceAddress(cus.getInvoiceAddress());
		c.setInvoiceZipcode(cus.getInvoiceZipcode());
		c.setPhone(cus.getPhone());
		c.setFax(cus.getFax());
		c.setEmail(cus.getEmail());
		
		return c;
	}
	
}
