/*
 * Offers one GET endpoint under /v9 that returns every knowledge entry of a company. It resolves
 * the company through the inherited companyIF, then loads the entries through knowledgeIF.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Knowledge;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Singleton;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("/")
@Produces({MediaType.APPLICATION_JSON})
@Singleton
public class KnowledgeResource extends ResourceBase {

    private static final org.slf4j.Logger _cat = org.slf4j.LoggerFactory.getLogger(KnowledgeResource.class);

    public KnowledgeResource() {
    }

    @Path("/v9/knowledge/{companyKey: [0-9]+}")
    @GET
    public List<Knowledge> getKnowledge(@PathParam("companyKey") int companyKey) {
        try {
            // If the company lookup or the load throws, the error is logged and an empty list is
            // returned, so callers cannot tell a failure from a company with no entries.
            Company company = this.companyIF.findCompany(companyKey);
            return this.knowledgeIF.loadAllKnowledges(company);
        } catch (Exception e) {
            _cat.error("Fail to get knowledge: ", e);
        }
        return new ArrayList<Knowledge>();
    }

}
