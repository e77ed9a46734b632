package com.fenmetia.tm.ws.rest;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.Vendor;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Singleton;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Configurable;

@Path("/")
@Produces({ "application/json" })
@Singleton
@Configurable
public class VendorResource extends ResourceBase {

	private final static Logger _cat = LoggerFactory.getLogger(VendorResource.class);

	public VendorResource() {
		super();
	}

	/**
	 * @api {get} /vendors/{companykey} Get company vendors
	 * @apiName getCompanyVendors
	 * @apiGroup Vendor
	 * 
	 * @apiParam {Integer} companykey Company key
	 * 
	 */
	@GET
	@Path("/vendors/{companykey: [0-9]*}")
	public final List<Vendor> getVendors(@PathParam("companykey") int companyKey) {
		try {
			List originalVendorsList = organizationIF.getVendors(companyKey);
			List removeRootVendorsList = new ArrayList();
			// skip the root organization (org_obj_key 0)
			for (Object orgObj : originalVendorsList) {
				if(((Vendor)orgObj).getOrgObjKey()!=0) {
					removeRootVendorsList.add((Vendor)orgObj);
				}
			}
			return removeRootVendorsList;
		} catch (ServerException se) {
			_cat.warn("get vendors failed!", se);
			throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * @api {get} /vendor/{companykey}/{vendorkey} Get company vendor
	 * @apiName getCompanyVendor
	 * @apiGroup Vendor
	 * 
	 * @apiParam {Integer} companykey Company key
	 * @apiParam {Integer} vendorkey Vendor key
	 * 
	 */
	@GET
	@Path("/vendor/{companykey: [0-9]*}/{vendorkey: [0-9]*}")
	public final Vendor getVendor(@PathParam("companykey") int companyKey, @PathParam("vendorkey") int vendorKey) {
		try {
			return organizationIF.getVendor(companyKey, vendorKey);
		} catch (ServerException se) {
			_cat.warn("get vendor failed!", se);
			throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
		}
	}
}
