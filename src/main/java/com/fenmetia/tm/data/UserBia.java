package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuResourceBundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents the user BIAs of a company.
 * It stores the passed user BIA definitions into the associated collections
 * according to BiaSet, each sorted by sequence number.
 */
public class UserBia {
    private static final Logger logger = LoggerFactory.getLogger(UserBia.class);
    
	/**
	 * Each list is created in init and returned directly by its getter, so a caller that modifies
	 * a returned list changes this object's state.
	 */
	private List<BiaDef> _employeeUserBia;
	private List<BiaDef> _vendorUserBia;
	private List<BiaDef> _customerUserBia;

    /**
     * This constructor will initialize user BIA data into each collection
     * according to BiaSet.
     *
     * @param userBiaDefs all user BIAs's definition
     * @param rb CtuResourceBundle
     */
	public UserBia(List<BiaDef> userBiaDefs, CtuResourceBundle rb) {
		this.init(userBiaDefs, rb);
	}

	/**
	 * This method returns a List containing user BIA definitions of employees.
	 *
	 * @return a List containing user BIA definitions of employees.
	 */
	public List<BiaDef> getEmployeeUserBiaDefs() {
		return this._employeeUserBia;
	}

	/**
	 * This method returns a List containing user BIA definitions of vendors.
	 *
	 * @return a List containing user BIA definitions of vendors.
	 */
	public List<BiaDef> getVendorUserBiaDefs() {
		return this._vendorUserBia;
	}

	/**
	 * This method returns a List containing user BIA definitions of customers.
	 *
	 * @return a List containing user BIA definitions of customers.
	 */
	public List<BiaDef> getCustomerUserBiaDefs() {
		return this._customerUserBia;
	}

	/**
	 * This method gets user BIA definitions of a BIASet by the passed
	 * BIA Set ID. The following list contains the BIA Set ID and its meaning.
	 *   8: Employee
	 *   9: Vendor
	 *  10: Customer
	 * @param biaSetId integer listed above
	 * @return a List containing user BIA definitions
	 */
	public List<BiaDef> getBiaDefsByBiaSet (int biaSetId) {
		// The IDs must match the ones init sorts on: 8, 9 and 10. Any other ID gets an immutable
		// empty list, unlike the mutable lists returned for known sets.
		switch (biaSetId) {
			case 8: return getEmployeeUserBiaDefs();
			case 9: return getVendorUserBiaDefs();
			case 10: return getCustomerUserBiaDefs();
			default: // BiaSet not found
                return Collections.emptyList();
		}
	}
	
	/**
	 * This method parses user BIA data according to BIA Set (employee, vendor, or customer).
	 * It will store each BIA definition into its associated collection.
	 */
	private void init(List<BiaDef> userBiaDefs, CtuResourceBundle rb) {
		_employeeUserBia = new ArrayList<BiaDef>();
		_vendorUserBia = new ArrayList<BiaDef>();
		_customerUserBia = new ArrayList<BiaDef>();
		// Load userBias into collection by BIASet
		for (BiaDef bia : userBiaDefs) {
			// This runs on every definition, even those whose BIA set is not 8, 9 or 10 and which
			// are then dropped. The passed objects are modified in place.
			bia.initDefaultBiaName(rb);
			 // Store the user BIA definition into the associated collection
			if (bia.getBiaSet() == 8) {
				_employeeUserBia.add(bia);
			} else if (bia.getBiaSet() == 9) {
				_vendorUserBia.add(bia);
			} else if (bia.getBiaSet() == 10) {
				_customerUserBia.add(bia);
			}
		}

		// Sort user BIAs by seqNo from small to large
		Comparator<BiaDef> biaComparator = new Comparator<BiaDef>(){
            @Override
            public int compare(BiaDef o1, BiaDef o2) {
                return o1.getSeqNo() - o2.getSeqNo();
            }
		};
		// Collections.sort is stable, so definitions with equal seqNo keep their input order.
		Collections.sort(_employeeUserBia, biaComparator);
		Collections.sort(_vendorUserBia, biaComparator);
		Collections.sort(_customerUserBia, biaComparator);
	}
}
