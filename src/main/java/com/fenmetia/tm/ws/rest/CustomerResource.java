/*
 * Returns a company's customers as JSON. A ServerException from organizationIF is logged as a
 * warning and turned into HTTP 500. The list endpoint drops every customer whose orgObjKey is 0
 * before returning.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.Customer;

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

@Path(value="/")
@Produces(value={"application/json"})
@Singleton
public class CustomerResource extends ResourceBase {
    private static final Logger _cat = LoggerFactory.getLogger(CustomerResource.class);

    @GET
    @Path(value="/customers/{companykey: [0-9]*}")
    public final List<Customer> getCustomers(@PathParam(value="companykey") int companyKey) {
        List<Customer> originalCustomersList;
        try {
            originalCustomersList = this.organizationIF.getCustomers(companyKey);
        }
        catch (ServerException se) {
            _cat.warn("get customers failed!", se);
            throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
        }
        // Copying into a new list leaves the list from organizationIF unchanged. For customers
        // with orgObjKey 0, 5 and 7, the response holds only those with 5 and 7.
        ArrayList<Customer> removeRootCustomersList = new ArrayList<Customer>();
        for (Customer customer : originalCustomersList) {
            if (customer.getOrgObjKey() == 0) continue;
            removeRootCustomersList.add(customer);
        }
        return removeRootCustomersList;
    }

    @GET
    @Path(value="/customer/{companykey: [0-9]*}/{customerkey: [0-9]*}")
    public final Customer getCustomer(@PathParam(value="companykey") int companyKey, @PathParam(value="customerkey") int customerKey) {
        try {
            // Whatever getCustomer returns, null included, goes straight into the response, and no
            // orgObjKey filtering applies here.
            return this.organizationIF.getCustomer(companyKey, customerKey);
        }
        catch (ServerException se) {
            _cat.warn("get customer failed!", se);
            throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
        }
    }
}
