/*
 * Maps data-layer Department records onto the API Department bean, for one record or an Iterable.
 * doConvert stores the source in dep, and convertBasicInformation copies director, LDAP and
 * organisation fields from it. The field must therefore be set before that helper runs.
 */
package tw.com.mt.tm.api.internal;

import com.fenmetia.tm.data.Department;

import java.util.ArrayList;
import java.util.List;

public class DepartmentConverter {

	private Department dep;
	
	public static tw.com.mt.tm.api.bean.Department convert(Department dep) {
		return new DepartmentConverter().doConvert(dep);
	}

	/**
	 * A single converter serves the whole loop, because each doConvert replaces dep. Results keep
	 * the input order, and an empty input yields an empty list.
	 */
	public static List<tw.com.mt.tm.api.bean.Department> convert(Iterable<Department> deps) {
		DepartmentConverter converter = new DepartmentConverter();
		List<tw.com.mt.tm.api.bean.Department> dep = new ArrayList<tw.com.mt.tm.api.bean.Department>();
		for (Department d : deps) {
			dep.add(converter.doConvert(d));
		}
		return dep;
	}
	
	
	private DepartmentConverter() {}
	
	private tw.com.mt.tm.api.bean.Department doConvert(Department dep) {
		this.dep = dep;
		tw.com.mt.tm.api.bean.Department d = new tw.com.mt.tm.api.bean.Department();
		
		convertBasicInformation(d);
		return d;
	}

	private void convertBasicInformation(tw.com.mt.tm.api.bean.Department d) {
		d.setDirectedBy(dep.getDirectedBy());
		d.setDirectedByID(dep.getDirectedByID());
		d.setDirectedByList(dep.getDirectedByList());
		d.setExtDirectedByList(dep.getExtDirectedByList());
		d.setLdapCN(dep.getLdapCN());
		d.setLdapID(dep.getLdapID());
		d.setLdapOU(dep.getLdapOU());
		
		d.setCompanyKey(dep.getCompanyKey());
		d.setDocServerId(dep.getDocServerId());
		d.setDocServerName(dep.getDocServerName());
		d.setId(dep.getId());
		d.setName(dep.getName());
		d.setNote(dep.getNote());
		d.setOrgObjKey(dep.getOrgObjKey());
		d.setParentObjKey(dep.getParentObjKey());
		d.setSeqNO(dep.getSeqNO());
		d.setShortName(dep.getShortName());
		d.setStatus(dep.getStatus());
		d.setType(dep.getType());
	}
	
}
