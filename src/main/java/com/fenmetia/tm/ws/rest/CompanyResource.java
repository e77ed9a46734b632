/*
 * Serves read-only lookups of company briefs and of document servers for a company. Companies are
 * resolved either directly by domain ID or by a domain name plus domain type. Lookups that find
 * nothing return empty lists, and an unsupported domain type is rejected with HTTP 400.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.CompanyBrief;
import com.fenmetia.tm.data.DocServer;
import com.fenmetia.tm.data.Domain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Singleton;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

@Path(value="/")
@Produces(value={"application/json"})
@Singleton
public class CompanyResource extends ResourceBase {
    public static final String DOMAIN_TYPE_EZTW = "eztw";
    public static final String DOMAIN_TYPE_EPRO = "epro";
    public static final String DOMAIN_TYPE_ECASE = "ecase";
    // Membership is tested with exact case, so a type such as EZTW fails the check and gets a 400
    // before any lookup.
    private static final List<String> DOMAIN_TYPE_LIST = Arrays.asList("eztw", "epro", "ecase");

    @GET
    @Path(value="/companies/{domainId: [a-zA-Z0-9]*}")
    public final List<CompanyBrief> getDepartments(@PathParam(value="domainId") String domainId) {
        return this.companyIF.loadActiveCompanyBriefsByDomainID(domainId);
    }

    @GET
    @Path(value="/companies")
    public final List<CompanyBrief> findCompaniesByDomainName(@QueryParam(value="domain_type") String domainType, @QueryParam(value="domain_name") String domainName) {
        Domain domain = null;
        List<CompanyBrief> companies = new LinkedList<CompanyBrief>();
        if (DOMAIN_TYPE_LIST.contains(domainType)) {
            // Only the eztw type looks up a domain. For epro and ecase the domain stays null, and
            // the next check returns an empty list.
            if (domainType.equalsIgnoreCase(DOMAIN_TYPE_EZTW)) {
                domain = this.domainIF.getDomainByDomainName(domainName);
            }
            if (domain == null) {
                return new LinkedList<CompanyBrief>();
            }
            companies = this.companyIF.loadActiveCompanyBriefsByDomainID(domain.getDomainID());
            if (domainType.equals(DOMAIN_TYPE_EZTW)) {
                return companies;
            }
            return new ArrayList<CompanyBrief>();
        }
        // A missing domain_type parameter also lands here, since contains(null) on this list is
        // false.
        throw new WebApplicationException(Response.Status.BAD_REQUEST);
    }

    @GET
    @Path(value="/company/{companykey: [0-9]*}")
    public final CompanyBrief getCompany(@PathParam(value="companykey") int companyKey) {
        return this.companyIF.getCompanyBrief(companyKey);
    }

    @GET
    @Path(value="/docservers/{companykey: [0-9]*}")
    public final List<DocServer> getDocServers(@PathParam(value="companykey") int key) {
        Company company = null;
        List<DocServer> docServers = new LinkedList<DocServer>();
        // An unknown company key yields an empty list without calling loadDocServers.
        if ((company = this.companyIF.findCompany(key)) == null) {
            return docServers;
        }
        docServers = this.docIF.loadDocServers(company);
        return docServers;
    }
}
