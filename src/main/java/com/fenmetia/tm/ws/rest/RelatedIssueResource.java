/*
 * Serves REST endpoints over links between issues: listing the issues an issue links to or is
 * linked from, drawing a relation diagram, adding and deleting links, listing candidate issues and
 * issue types, and prefilling a new related issue's form. There are two route families. The
 * deprecated routes under /companies set the language and take the viewer from the request's
 * sub-session. The v2 and v1 routes take company and user keys from the path and load the user
 * through userIF. Every route delegates to service fields it inherits (marsIF, companyIF, userIF,
 * objIF and others). The two diagram routes walk links breadth-first, one frontier of keys per
 * query.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.tm.data.CommonAttributeDef;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueBean;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.RelatedIssue;
import com.fenmetia.tm.data.RelatedIssueBean;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.CaseFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Singleton;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Configurable;

/**
 * One shared instance serves every request, so handlers keep all working state in locals; the only
 * field is the static logger.
 */
@Singleton
@Path("/")
@Produces(MediaType.APPLICATION_JSON)
@Configurable
public class RelatedIssueResource extends ResourceBase {

    private static final Logger logger = LoggerFactory.getLogger( RelatedIssueResource.class );

    /**
     * Find related issues.
     * This service will response the related issues of an issue object
     */
    @GET
    @Path("/companies/{company_key: [0-9]*}/issues/{issue_obj_key: [0-9]*}/related-issues")
    @Deprecated
    public final List<RelatedIssueBean> findRelatedIssues(
            @PathParam("company_key") int companyKey,
            @PathParam("issue_obj_key") int issueObjKey,
            @Context HttpServletRequest req) {

        Company oCompany = companyIF.findCompany(companyKey);

        computeLanguage(req, oCompany);

        // Determine the authorization of view contents.
        User oViewer = (User) this.getSubSession(req, oCompany).get("User");

        // Starts null, but the method either fills it or throws before returning, so callers never
        // receive null.
        List<RelatedIssueBean> RelatedIssueBeans = null;
        try {
            // The trailing flag is false here and true in the v2 route; beans keep the order the
            // service returns.
            List<RelatedIssue> listRelatedIssues = marsIF.getRelatedIssues(oCompany, oViewer, issueObjKey, false);
            RelatedIssueBeans = new ArrayList<RelatedIssueBean>(listRelatedIssues.size());

            for(RelatedIssue relatedIssue : listRelatedIssues) {
                RelatedIssueBeans.add(relatedIssue.getRelatedIssueBean());
            }

        } catch (ServerException se) {
            String errorMessage = String.format("Get related issues of issue(%d) fail!", issueObjKey);
            logger.error(errorMessage, se);
            throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
        }

        return RelatedIssueBeans;
    }

    /**
     * Unlike the deprecated route, the acting user comes from the user_key path segment rather
     * than the session. A missing issue_obj_key query parameter binds as 0 because the parameter
     * is a primitive int.
     */
    @GET
    @Path("/v2/issues/related-issues/{company_key: [0-9]+}/{user_key: [0-9]+}")
    public final List<RelatedIssueBean> findRelatedIssuesV2(
        @PathParam("company_key") int companyKey,
        @PathParam("user_key") int userKey,
        @QueryParam("issue_obj_key") int issueObjKey
    ) {
        try {
            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);
            List<RelatedIssue> relatedIssues = marsIF.getRelatedIssues(company, user, issueObjKey, true);
            return relatedIssues.stream().map( RelatedIssue::getRelatedIssueBean ).collect(java.util.stream.Collectors.toList());
        } catch ( Exception e ) {
            logger.error(String.format("fail to get related issues for %d", issueObjKey), e);
            throw new WebApplicationException(e, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Find the reverse related issues, also known as, parent-child issue pairs, by an issue.
     * Returns the parent issues of this issue, also known as the issues that have this issue as a child issue.
     */
    @GET
    @Path("/companies/{company_key: [0-9]*}/issues/{issue_obj_key: [0-9]*}/reverse-related-issues")
    @Deprecated
    public final List<RelatedIssueBean> findReverseRelatedIssues(
            @PathParam("company_key") int companyKey,
            @PathParam("issue_obj_key") int issueObjKey,
            @Context HttpServletRequest req) {

        Company oCompany = companyIF.findCompany(companyKey);

        computeLanguage(req, oCompany);

        // Determine the authorization of view contents.
        User oViewer = (User) this.getSubSession(req, oCompany).get("User");

        List<RelatedIssueBean> RelatedIssueBeans = null;
        try {
            // Built the same way as findRelatedIssues, but asks the service for the reverse
            // direction; a failure is logged at warn level instead of error.
            List<RelatedIssue> listRelatedIssues = marsIF.getReverseRelatedIssues(oCompany, oViewer, issueObjKey, false);
            RelatedIssueBeans = new ArrayList<>(listRelatedIssues.size());

            for(RelatedIssue relatedIssue : listRelatedIssues) {
                RelatedIssueBeans.add(relatedIssue.getRelatedIssueBean());
            }

        } catch (ServerException se) {
            String errorMessage = String.format("Get reverse related issues of issue(%d) fail!", issueObjKey);
            logger.warn(errorMessage, se);
            throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
        }

        return RelatedIssueBeans;
    }

    @GET
    @Path("/v2/issues/reverse-related-issues/{company_key: [0-9]+}/{user_key: [0-9]+}")
    public final List<RelatedIssueBean> findReverseRelatedIssuesV2(
            @PathParam("company_key") int companyKey,
            @PathParam("user_key") int userKey,
            @QueryParam("issue_obj_key") int issueObjKey
    ) {
        try {
            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);
            // Same shape as findRelatedIssuesV2 apart from the reverse query; the order from the
            // service is kept.
            List<RelatedIssue> relatedIssues = marsIF.getReverseRelatedIssues(company, user, issueObjKey, true);
            return relatedIssues.stream().map(RelatedIssue::getRelatedIssueBean).collect(Collectors.toList());
        } catch ( Exception e ) {
            logger.error(String.format("fail to find reverse related issues for %d", issueObjKey), e);
            throw new WebApplicationException(e, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Jackson writes this through its public fields. Level 0 holds the root, positive levels hold
     * issues reached by following links forward, and negative levels hold issues reached by
     * following them backward.
     */
    static final class IssueRelationDiagramBean {
        public Map<Integer, List<RelatedIssueBean>> nodesByLevel;
        public Collection<IssueRelation> nodeRelations;

        public IssueRelationDiagramBean(Map<Integer, List<RelatedIssueBean>> nodesByLevel, Collection<IssueRelation> nodeRelations) {
            this.nodesByLevel = nodesByLevel;
            this.nodeRelations = nodeRelations;
        }
    }

    /**
     * A directed edge between two issue keys; equals and hashCode compare both ends, so the
     * contains checks on the edge list match edges by value rather than by identity.
     */
    static final class IssueRelation {
        public int from;
        public int to;

        public IssueRelation(int from, int to) {
            this.from = from;
            this.to = to;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            IssueRelation that = (IssueRelation) o;
            return from == that.from &&
                    to == that.to;
        }

        @Override
        public int hashCode() {
            return Objects.hash(from, to);
        }
    }

    /**
     * Builds a layered diagram around one issue. It walks forward links level by level (1, 2,
     * ...), then backward links (-1, -2, ...), and shares one node map so no issue appears twice.
     * It returns the JSON text itself rather than a bean.
     */
    @Deprecated
    @GET
    @Path("/companies/{company_key: [0-9]*}/issues/{issue_obj_key: [0-9]*}/issue-relation-diagram")
    public final String getIssueRelationDiagram(
            @PathParam("company_key") int companyKey,
            @PathParam("issue_obj_key") int issueObjKey,
            @Context HttpServletRequest req) {

        Company company = companyIF.findCompany(companyKey);
        computeLanguage(req, company);
        User user = (User) this.getSubSession(req, company).get("User");

        Map<Integer, List<RelatedIssueBean>> nodesByLevels = new HashMap<>();
        int level = 0;

        // Every issue placed so far, keyed by object key; this map decides whether a result is a
        // new node or a repeat sighting of one already placed.
        Map<Integer, RelatedIssueBean> allNodes = new HashMap<>();
        Collection<IssueRelation> nodeRelations = new ArrayList<>();
        Issue issue = marsIF.getIssue(issueObjKey);
        // The root is wrapped as a one-element list so that level 0 has the same shape as every
        // other level.
        List<RelatedIssueBean> thisIssueBeanList = Collections.singletonList( new RelatedIssueBean(issueObjKey, issue) );

        try {
            List<RelatedIssueBean> relatedNodes = thisIssueBeanList;
            // nodeIds is the current frontier: the keys queried in each round, then cleared and
            // refilled with only the newly found keys.
            ArrayList<Integer> nodeIds = new ArrayList<>(relatedNodes.size());
            nodeIds.add(issueObjKey);
            allNodes.put(issueObjKey, thisIssueBeanList.get(0));

            // Post-increment stores the root at level 0 and leaves level at 1 for the first
            // forward layer.
            nodesByLevels.put(level++, relatedNodes);
            while ( true ) {
                // The final flag picks the direction: false follows links from the frontier, true
                // finds issues linking to it, as computeAdj's isReverse parameter shows. Each
                // result's relating key is a frontier key.
                List<RelatedIssue> relatedIssues = marsIF.getRelatedIssues(company, user, nodeIds, false, false);
                nodeIds.clear();
                relatedNodes = new ArrayList<>(relatedIssues.size());

                for (RelatedIssue rIssue : relatedIssues) {
                    if (!allNodes.containsKey(rIssue.getIssueObjKey())) {
                        RelatedIssueBean bean = rIssue.getRelatedIssueBean();
                        // A new node starts its connection count at -1. The opposite-direction
                        // query below then adds one for each link back toward placed nodes, and
                        // each repeat sighting subtracts one.
                        bean.setHasMoreConnections(-1);
                        relatedNodes.add(bean);
                        nodeIds.add(bean.getIssueObjKey());
                        allNodes.put(bean.getIssueObjKey(), bean);
                    } else {
                        // Already placed: the link is drawn as an edge below, so one fewer
                        // connection is left to show for that node.
                        allNodes.get(rIssue.getIssueObjKey()).decreaseMoreConnections();
                    }

                    // A self-link still counts as a sighting but is never drawn as an edge.
                    if (rIssue.getRelatingIssueObjKey() != rIssue.getIssueObjKey()) {
                        nodeRelations.add(new IssueRelation(rIssue.getRelatingIssueObjKey(), rIssue.getIssueObjKey()));
                    }
                }

                // The walk ends once a round finds no unplaced issue; since allNodes only grows,
                // each key enters a frontier at most once.
                if (nodeIds.size() == 0) {
                    break;
                }

                nodesByLevels.put(level++, relatedNodes);

                // Counts parents of the new layer. Example: B is reached from A, and this query
                // returns links to B from A and from C, so B goes from -1 to 1; if C is later
                // placed and lists B again, B drops back to 0.
                relatedIssues = marsIF.getRelatedIssues(company, user, nodeIds, false, true);
                for (RelatedIssue rIssue : relatedIssues) {
                    allNodes.get(rIssue.getRelatingIssueObjKey()).increaseMoreConnections();
                }
            }

            // The backward walk restarts from the root alone and counts down from -1, reusing
            // allNodes so that issues placed by the forward walk are not placed again.
            level = -1;
            nodeIds.clear();
            nodeIds.add(issueObjKey);

            while ( true ) {
                List<RelatedIssue> relatedIssues = marsIF.getRelatedIssues(company, user, nodeIds, false, true);
                nodeIds.clear();
                relatedNodes = new ArrayList<>(relatedIssues.size());

                for (RelatedIssue rIssue : relatedIssues) {
                    // The edge points from the found issue to the frontier issue it links to,
                    // matching the direction used by the forward walk.
                    IssueRelation relation = new IssueRelation(rIssue.getIssueObjKey(), rIssue.getRelatingIssueObjKey());

                    if (!allNodes.containsKey(rIssue.getIssueObjKey())) {
                        RelatedIssueBean bean = rIssue.getRelatedIssueBean();
                        bean.setHasMoreConnections(-1);
                        relatedNodes.add(bean);
                        nodeIds.add(bean.getIssueObjKey());
                        allNodes.put(bean.getIssueObjKey(), bean);
                    } else {
                        // Decrements only when the edge was not already drawn by the forward walk,
                        // so a link seen from both sides is not discounted twice.
                        if (!nodeRelations.contains(relation)) {
                            allNodes.get(rIssue.getIssueObjKey()).decreaseMoreConnections();
                        }
                    }

                    // The contains check on the ArrayList is linear, but it keeps a link reached
                    // from both walks from being listed twice.
                    if (rIssue.getRelatingIssueObjKey() != rIssue.getIssueObjKey() && !nodeRelations.contains(relation)) {
                        nodeRelations.add(relation);
                    }
                }

                if (nodeIds.size() == 0) {
                    break;
                }

                // Post-decrement stores this layer at the current negative level and moves one
                // step further out.
                nodesByLevels.put(level--, relatedNodes);

                // Forward query on the new backward layer: each result adds one to its relating
                // node, the mirror of the forward walk's count.
                relatedIssues = marsIF.getRelatedIssues(company, user, nodeIds, false, false);
                for (RelatedIssue rIssue : relatedIssues) {
                    allNodes.get(rIssue.getRelatingIssueObjKey()).increaseMoreConnections();
                }
            }

            RelatedIssueBean relatedIssueBean = allNodes.get(issueObjKey);
            // The root is the centre of the drawing, so its count is reset to 0 whatever the walks
            // added to it.
            relatedIssueBean.setHasMoreConnections(0);

            // Integer map keys come out as JSON strings, so the client sees levels as "0", "1",
            // "-1".
            ObjectMapper mapper = new ObjectMapper();
            IssueRelationDiagramBean issueRelationDiagramBean = new IssueRelationDiagramBean(nodesByLevels, nodeRelations);

            return mapper.writeValueAsString(issueRelationDiagramBean);

        } catch ( ServerException se){
            String errorMessage = String.format("Get related issues of issue(%d) fail!", issueObjKey);
            logger.warn(errorMessage, se);
            // A service failure is logged, printed, and then returned as a 500 with the cause
            // attached; a serialization failure below is handled the same way without logging.
            se.printStackTrace();
            throw new WebApplicationException(se, Response.Status.INTERNAL_SERVER_ERROR);
        } catch ( JsonProcessingException e) {
            e.printStackTrace();
            throw new WebApplicationException(e, Response.Status.INTERNAL_SERVER_ERROR);
        }

    }



    /**
     * Builds an adjacency map from one issue by batched breadth-first search. Each round queries
     * the whole frontier at once, and isReverse is passed as the direction flag. Keys are relating
     * issue keys; values are beans of the issues they link to, or of their linking issues when
     * isReverse is true.
     */
    Map<Integer, List<RelatedIssueBean>> computeAdj(Company company, User user, Issue issue, boolean isReverse) throws ServerException {
        Map<Integer, List<RelatedIssueBean>> adj = new HashMap<>();
        Set<Integer> visited = new HashSet<>();
        LinkedList<Integer> q = new LinkedList<>();
        // push adds to the front, so each frontier's order is reversed; that is harmless, because
        // the whole list is passed to one query.
        q.push(issue.getIssueObjKey());
        visited.add(issue.getIssueObjKey());
        while ( !q.isEmpty() ) {
            // The service reads q before it is cleared and refilled with the next frontier.
            List<RelatedIssue> related = marsIF.getRelatedIssues(company, user, q, true, isReverse);
            q.clear();

            for ( RelatedIssue i : related ) {
                // The edge is recorded even when its target was already visited, so every link
                // among reached issues is kept, while each issue is queried only once.
                adj.computeIfAbsent(i.getRelatingIssueObjKey(), (k) -> new ArrayList<>()).add(i.getRelatedIssueBean());
                if ( visited.contains(i.getIssueObjKey()) ) {
                    continue;
                }

                visited.add(i.getIssueObjKey());
                // Example: root 1 links to 2 and 3, and 2 links to 3. Round one gives {1:[2,3]}
                // and queues 3 and 2. Round two adds 2:[3] but queues nothing, because 3 is
                // visited, so the loop ends.
                q.push(i.getIssueObjKey());
            }
        }

        return adj;
    }

    /**
     * Returns the issue, reloaded through workSheetIssueIF when its root object is of type 21, so
     * that display code gets that object rather than the plain issue.
     */
    Issue getIssue(int issueObjKey) {
        Issue issue = marsIF.getIssue(issueObjKey);
        int rootObjType = objIF.getObjType(issue.getCompanyKey(), issue.getRootObjKey());
        // 21: issue belongs to a worksheet
        if ( rootObjType == 21 ) {
            issue = workSheetIssueIF.getWorkSheetIssue(issueObjKey);
        }
        return issue;
    }

    /**
     * Fills display titles and contents on every bean in every list of the map, in place. An issue
     * appearing under several keys is loaded and rendered once for each appearance.
     */
    void injectDisplayContent(Company company, User user, Map<Integer, List<RelatedIssueBean>> relatedIssues) {
        for ( List<RelatedIssueBean> list : relatedIssues.values() ) {
            if ( list == null ) {
                continue;
            }

            for ( RelatedIssueBean r : list ) {
                Issue issue = getIssue(r.getIssueObjKey());
                List display = issueAppDisplayIF.getDisplay(company, issue, user.getResourceBundle());
                List titles = new ArrayList<>();
                List contents = new ArrayList<>();
                // separateDisplayContent fills the two empty lists passed to it rather than
                // returning values.
                issueAppDisplayIF.separateDisplayContent(display, titles, contents);
                r.setDisplayTitles(titles);
                r.setDisplayContents(contents);
            }
        }
    }

    /**
     * Returns three JSON objects: forward and reverse adjacency maps from computeAdj, and the root
     * issue's own bean. The display content is added to every bean before serialization.
     */
    @GET
    @Path("/v2/issue/issue-relation-diagrams/{company_key: [0-9]+}/{user_key: [0-9]+}")
    public final String getIssueRelationDiagramV2(
            @PathParam("company_key") int companyKey,
            @PathParam("user_key") int userKey,
            @QueryParam("issue_obj_key") int issueObjKey
    ) {
        JSONObject response = new JSONObject();

        try {
            Company company = companyIF.findCompany(companyKey);

            User user = userIF.getUserByUserKey(company, userKey);

            Issue issue = getIssue(issueObjKey);
            IssueBean issueBean = issue.getIssueBean();

            // Both walks start from the same root independently; an issue linked both ways can
            // appear in both maps.
            Map<Integer, List<RelatedIssueBean>> forward = computeAdj(company, user, issue, false);
            Map<Integer, List<RelatedIssueBean>> reverse = computeAdj(company, user, issue, true);

            injectDisplayContent( company, user, forward );
            injectDisplayContent( company, user, reverse );


            // The root is not a key's value in either map unless something links back to it, so
            // its display content is rendered here separately.
            List display = issueAppDisplayIF.getDisplay(company, issue, user.getResourceBundle());
            List titles = new ArrayList<>();
            List contents = new ArrayList<>();
            issueAppDisplayIF.separateDisplayContent(display, titles, contents);

            issueBean.setDisplayTitles(titles);
            issueBean.setDisplayContents(contents);

            ObjectMapper objectMapper = new ObjectMapper();

            // Jackson writes each map to text and org.json parses it back, so the three parts can
            // nest under one response object; the integer keys become strings.
            response.put("forward", new JSONObject(objectMapper.writeValueAsString(forward)));
            response.put("reverse", new JSONObject(objectMapper.writeValueAsString(reverse)));
            response.put("root", new JSONObject(objectMapper.writeValueAsString(issueBean)));
        } catch (Exception e) {
            logger.error(String.format("Get related issues of issue(%d) fail!", issueObjKey), e);
            throw new WebApplicationException(e, Response.Status.INTERNAL_SERVER_ERROR);
        }

        return response.toString();
    }

    /**
     * Returns {"isOk":"Y"} when the service reports a positive count, and an empty body when the
     * count is zero or negative, or when building the JSON throws.
     */
    @DELETE
    @Path("/companies/{company_key: [0-9]*}/issues/{issue_obj_key: [0-9]*}/related-issues/{related_issue_key}")
    @Deprecated
    public final String deleteRelatedIssue(
            @PathParam("company_key") int companyKey,
            @PathParam("issue_obj_key") int issueObjKey,
            @PathParam("related_issue_key") int relatedIssueObjKey,
            @Context HttpServletRequest req) {

        Company oCompany = companyIF.findCompany(companyKey);

        computeLanguage(req, oCompany);

        // Determine the authorization of view contents.
        User oViewer = (User) this.getSubSession(req, oCompany).get("User");
        // The service result is treated as a count of removed links: only a value above zero
        // counts as success.
        int isOk;
        try {
            isOk = marsIF.deleteRelatedIssue(oViewer, issueObjKey, relatedIssueObjKey);
            if (isOk <= 0) {
                return "";
            }

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("isOk", "Y");
            return jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Always answers with a JSON body whose isOK starts at "N" and becomes "Y" only on a positive
     * delete count. Errors are logged, not thrown, so the status is 200 either way. The key casing
     * differs from the deprecated route's isOk.
     */
    @DELETE
    @Path("/v2/issues/related-issues/{company_key: [0-9]+}/{user_key: [0-9]+}")
    public final String deleteRelatedIssueV2(
            @PathParam("company_key") int companyKey,
            @PathParam("user_key") int userKey,
            @QueryParam("issue_obj_key") int issueObjKey,
            @QueryParam("related_issue_key") int relatedIssueObjKey
    ) {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");
        try {
            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);
            int isOk = marsIF.deleteRelatedIssue(user, issueObjKey, relatedIssueObjKey);
            if ( isOk > 0 ) {
                response.put("isOK", "Y");
            }
        }  catch ( Exception e ) {
            logger.error(String.format("Fail to delete related issues of issue(%d) fail!", issueObjKey), e);
        }
        return response.toString();
    }

    /**
     * The body must be a JSON array of issue keys, for example [12, 34]. Malformed JSON gives a
     * 400; an empty insert result gives an empty body.
     */
    @POST
    @Path("/companies/{company_key: [0-9]*}/issues/{issue_obj_key: [0-9]*}/related-issues/add")
    @Consumes
    @Produces(MediaType.APPLICATION_JSON)
    @Deprecated
    public final String addRelatedIssues(
            @PathParam("company_key") int companyKey,
            @PathParam("issue_obj_key") int issueObjKey,
            @Context HttpServletRequest req,
            String jsonObj) {

        Company oCompany = companyIF.findCompany(companyKey);

        computeLanguage(req, oCompany);

        // Determine the authorization of view contents.
        User oViewer = (User) this.getSubSession(req, oCompany).get("User");
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            List<Integer> relatedIssueObjKeys = objectMapper.readValue(jsonObj, new TypeReference<List<Integer>>() {
            });
            ArrayList<Integer> inserted = marsIF.addRelatedIssues(oViewer, issueObjKey, relatedIssueObjKeys);
            if (inserted.size() <= 0) {
                return "";
            }
            JSONObject jsonObj2 = new JSONObject();
            jsonObj2.put("isOk", "Y");
            return jsonObj2.toString();
        } catch (JSONException | JsonParseException | JsonMappingException e) {
            e.printStackTrace();
            throw new WebApplicationException(e, Response.Status.BAD_REQUEST);
        } catch (IOException e) {
            e.printStackTrace();
            throw new WebApplicationException(e, Response.Status.BAD_REQUEST);
        }
    }

    /**
     * Reports "Y" only when every requested key was inserted; otherwise it lists the keys that
     * were not. Example: body [5,6,7] with inserted [5,7] gives isOK "N" and notInserted [6].
     */
    @POST
    @Path("/v2/issues/related-issues/{company_key: [0-9]+}/{user_key: [0-9]+}/add")
    @Consumes
    @Produces(MediaType.APPLICATION_JSON)
    public final String addRelatedIssuesV2(
        @PathParam("company_key") int companyKey,
        @PathParam("user_key") int userKey,
        @QueryParam("issue_obj_key") int issueObjKey,
        String jsonObj
    ) {
        JSONObject response = new JSONObject();
        // The "N" default stays if anything throws, and the response then carries no notInserted
        // array.
        response.put("isOK", "N");
        try {
            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);
            ObjectMapper objectMapper = new ObjectMapper();
            List<Integer> relatedIssueObjKeys = objectMapper.readValue(jsonObj, new TypeReference<List<Integer>>() {});
            ArrayList<Integer> inserted = marsIF.addRelatedIssues(user, issueObjKey, relatedIssueObjKeys);
            // The check compares counts, so duplicates matter: a body [5,5] with inserted [5]
            // gives "N" with an empty notInserted list.
            if ( inserted.size() == relatedIssueObjKeys.size() ) {
                response.put("isOK", "Y");
                return response.toString();
            }

            JSONArray notInserted = new JSONArray();

            for ( int key : relatedIssueObjKeys ) {
                // key is boxed for contains, which compares by equals, so matching works on value.
                if ( !inserted.contains(key) ) {
                    notInserted.put( key );
                }
            }
            response.put("notInserted", notInserted);

        } catch ( Exception e ) {
            logger.error(String.format("fail to add related issue for %d", issueObjKey), e);
        }

        return response.toString();
    }

    /**
     * The service fills two output lists in place: candidate issues, serialized through Jackson,
     * and the selectable entries, handed to org.json as a collection. The empty defaults are
     * always replaced on success, and any failure is a 500.
     */
    @GET
    @Path("/v2/issues/related-issues/selection/{company_key: [0-9]+}/{user_key: [0-9]+}")
    @Consumes
    @Produces(MediaType.APPLICATION_JSON)
    public String getRelatableIssues(
            @PathParam("company_key") int companyKey,
            @PathParam("user_key") int userKey,
            @QueryParam("issue_obj_key") int issueObjKey
    ) {
        JSONObject response = new JSONObject();
        response.put("issues", new JSONArray());
        response.put("selectable", new JSONArray());
        try {
            List issues = new ArrayList<>();
            List selectable = new ArrayList<>();
            marsIF.getRelatableIssues(companyKey, userKey, issueObjKey, issues, selectable);

            ObjectMapper objectMapper = new ObjectMapper();
            response.put("issues", new JSONArray(objectMapper.writeValueAsString(issues)));
            response.put("selectable", selectable);
        } catch (Exception e) {
            logger.error("fail to query relatable issues", e);
            throw new WebApplicationException(e, Response.Status.INTERNAL_SERVER_ERROR);
        }


        return response.toString();
    }

    /**
     * Serializes the service's list of issue types with Jackson. On any failure it logs and
     * returns an empty JSON array with status 200 instead of an error.
     */
    @GET
    @Path("/v2/issue-types/related-issues/selection/{company_key: [0-9]+}/{user_key: [0-9]+}")
    @Consumes
    @Produces(MediaType.APPLICATION_JSON)
    public String getRelatableIssueTypes(
            @PathParam("company_key") int companyKey,
            @PathParam("user_key") int userKey,
            @QueryParam("issue_obj_key") int issueObjKey
    ) {
        try {
            List list = marsIF.getRelatableIssueTypes(companyKey, issueObjKey);
            ObjectMapper objectMapper = new ObjectMapper();
            return objectMapper.writeValueAsString(list);
        } catch (Exception e) {
            logger.error("fail to query relatable issues", e);
        }

        return new JSONArray().toString();
    }

    /**
     * Builds the prefilled field values for a new issue related to issue_obj_key. It first fills a
     * FormSetting from the link, then lets the service fall back to default values from the root
     * project or worksheet, and finally renames the keys to lower camel case.
     */
    @GET
    @Path("/v1/issue/related-issues/auto-fill/{company_key: [0-9]+}/{user_key: [0-9]+}")
    public String getRelatedIssueAutoFillValues(
        @PathParam("company_key") int companyKey,
        @PathParam("user_key") int userKey,
        @QueryParam("issue_obj_key") int issueObjKey,
        @QueryParam("issue_type_key") int issueTypeKey
    ) {
        JSONObject values = new JSONObject();
        try {
            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);
            FormSetting fs = new FormSetting();
            Issue fromIssue = marsIF.getIssue(issueObjKey);
            marsIF.fillRelatedIssueFormSetting(fs, issueObjKey, issueTypeKey);

            int rootObjType = objIF.getObjType(companyKey, fromIssue.getRootObjKey());
            // The detail attribute order is loaded for the requested issue type before the branch
            // and passed to either fallback; a root of any other type gets no fallback.
            List<CommonAttributeDef> marsIssueAttrList = marsIF.getMarsModule(company).getMarsAttributeByIssueTypeKey(issueTypeKey).getDetailAttributeOrder();
            // 1: project, 21: worksheet
            if (rootObjType == 1) {
                Project project = projectIF.getProject(company, fromIssue.getRootObjKey());
                marsIF.fallbackAutoFilledValueToDefaultValue(fs, user, project, marsIssueAttrList );
            } else if (rootObjType == 21) {
                WorkSheet workSheet = workSheetIF.getWorkSheet(company, fromIssue.getRootObjKey());
                marsIF.fallbackAutoFilledValueToDefaultValue(fs, user, workSheet, marsIssueAttrList);
            }

            // Each key loses a trailing "_0" and then goes from lower underscore to lower camel:
            // "due_date_0" becomes "due_date" and then "dueDate". Two keys that end up with the
            // same name overwrite each other in map iteration order.
            Map fsValues = fs.getMap();
            for (Object t : fsValues.keySet()) {
                String newKey = (String) t;
                if (newKey.endsWith("_0")) {
                    newKey = newKey.substring(0, newKey.length() - 2);
                }
                newKey = CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, newKey);
                // A null value is logged and left out of the response, so the client sees no key
                // at all rather than a null.
                if (fsValues.get(t) != null) {
                    values.put(newKey, fsValues.get(t).toString());
                } else {
                    logger.error("fsValues.get(key) is null, issueObjKey is {}, key is {}", issueObjKey, t);
                }
            }
        } catch (Exception e) {
            // Any failure, including a key that is not a String, stops the loop and returns the
            // values collected so far, with status 200.
            logger.error("fail to auto fill related issue attributes", e);
        }

        return values.toString();
    }
}
