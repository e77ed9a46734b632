/*
 * Exposes JSON REST endpoints over the task-flow service for four jobs: listing the states of a
 * process, listing the next states or state instances reachable from a given one, revoking a
 * process instance, and checking counter-sign records or whether a document may start a workflow.
 * Most handlers load data through service fields from the base class and build org.json objects by
 * hand, returning their string form. Read handlers turn failures into a WebApplicationException
 * with status 500, or 404 for validation failures in getNextStates. The revoke and document-check
 * handlers instead report failure inside the returned JSON. The v2 next-state-instance handler
 * chains serializeStateTransitionInstance, an origin-owner lookup and prepareExtraSignatureOption,
 * which edits the array already placed in its response.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.data.CanRevokeProcess;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Folder;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.State;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.StateTransition;
import com.fenmetia.tm.data.StateTransitionInstance;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.server.FolderIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response.Status;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * APIs for hosting process/state definitions.
 * 
 * Results are returned as JSONArray and JSONObject 
 * strings.
 *
 */
@Path("/")
@Produces(MediaType.APPLICATION_JSON)
@Singleton
public class TaskFlowResource extends ResourceBase {
	/**
	 * Shared by every handler to log a failure before it is turned into an error status or an
	 * error field in the response.
	 */
	private static final Logger 	LOG = LoggerFactory.getLogger(TaskFlowResource.class);
	
	/**
	 * Read only by checkDocCanExecuteWorkflow, to test whether a document's parent folder exists
	 * and is not archived.
	 */
	@Autowired
	private FolderIF 				folderIF;

	/**
	 * The returned list is written as a JSON array by the JAX-RS provider. Any exception from the
	 * lookup is logged and becomes a 500 with no body built here.
	 */
	@GET
	@Path("/TaskFlow/AllStates/{company_key: [0-9]*}/{process_key: [0-9]*}")
	public final List<StateDef> getAllStates(
            @PathParam("company_key") 	int companyKey,
            @PathParam("process_key")	int processKey) 
	{
		try {
			List<StateDef> stateList = taskFlowIF.loadStateDefs(companyKey, processKey);
			return stateList;			
		} catch (Exception e) {
			String errMsg = String.format("find state_def fail! company(%d) process_key(%d) ", companyKey, processKey);
			LOG.warn(errMsg, e);
			throw new WebApplicationException(e, Status.INTERNAL_SERVER_ERROR);			
		}
	}
	
	/**
	 * Resolves the state with key state1Key (0 when the query parameter is absent) inside the
	 * loaded process, then loads the target StateDef of each of its outgoing transitions. A
	 * missing process or state is raised as ValidationException so it maps to 404 instead of 500.
	 */
	@GET
	@Path("/TaskFlow/NextStates/{company_key: [0-9]*}/{process_key: [0-9]*}")
	public final String getNextStates(
            @PathParam("company_key") 	int companyKey,
            @PathParam("process_key")	int processKey,
			@DefaultValue("0") @QueryParam("state1_key") int state1Key) 
	{
		// Declared outside the try so the ValidationException handler can log the exact message
		// that was set just before the throw.
		String 		errMsg = "";
		// Kept outside the try because the raw transition list is returned too. If the state has
		// no transition list it stays null, and Jackson writes the text null for that field.
		List<StateTransition> transList = null;
		List<StateDef> stateList = new ArrayList<>();
		try {
			com.fenmetia.tm.data.Process process = taskFlowIF.loadProcess(companyKey, processKey);
			if (process == null) {
				errMsg = String.format("find state_def fail! company(%d) process_key(%d) ", companyKey, processKey);
				throw new ValidationException(errMsg);
			}
			State currentState = process.getState(state1Key);
			if (currentState == null) {
				errMsg = String.format("find state_def fail! company(%d) processKey(%d) state1Key(%d) ", companyKey, processKey, state1Key);
				throw new ValidationException(errMsg);
			}
			transList = currentState.getStateTrans();
			if (transList != null) {
				for (StateTransition transition: transList) {
					int state2Key = transition.getState2Key();
					
					// Targets whose definition cannot be loaded are skipped, so next_state_list
					// can be shorter than state_transition_list and the two lists need not line up
					// by index.
					StateDef nextStateDef = taskFlowIF.loadStateDef(companyKey, processKey, state2Key);
					if (nextStateDef != null) {
						stateList.add(nextStateDef);
					}
				}
			}
		} catch (ValidationException ve) {
			LOG.warn(errMsg, ve);
			throw new WebApplicationException(ve, Status.NOT_FOUND);				
		} catch (Exception e) {
			// Rebuilt here because a generic failure can happen before errMsg was assigned, or
			// while it still holds an earlier message.
			errMsg = String.format("find state_def fail! company(%d) process_key(%d) ", companyKey, processKey);
			LOG.warn(errMsg, e);
			throw new WebApplicationException(e, Status.INTERNAL_SERVER_ERROR);				
		}
        ObjectMapper oMap = new ObjectMapper();
        JSONObject response = new JSONObject();
		try {
			response.put("isOk", "Y");
			// Both lists are stored as Jackson-produced strings inside the org.json object, so
			// clients must parse these two values a second time.
			response.put("next_state_list", oMap.writeValueAsString(stateList));
			response.put("state_transition_list", oMap.writeValueAsString(transList));
		} catch (JsonProcessingException je) {
            LOG.warn(je.getMessage(), je);
            throw new WebApplicationException(je, Status.INTERNAL_SERVER_ERROR);
		} catch (JSONException e) {
        }
		
		return response.toString();
	}
	
	/**
	 * Passes state1_instance_key to loadStateTransitions as a state key and returns a flat JSON
	 * array with one entry per outgoing transition. Each entry carries the target state's flags,
	 * the transition's action and a requireUserSelection flag.
	 */
	@GET
	@Path("/taskflow/nextstates/{company_key: [0-9]*}/{process_key: [0-9]*}")
	public final String getNextStatesV2(
            @PathParam("company_key") 					int companyKey,
            @PathParam("process_key")					int processKey,
			@DefaultValue("0") @QueryParam("state1_instance_key") int state1Key) 
	{
        JSONArray previousStates = new JSONArray();

        try {
			List<StateTransition> transitions = taskFlowIF.loadStateTransitions(companyKey, processKey, state1Key);
			for(StateTransition t : transitions){
				StateDef s2  = taskFlowIF.loadStateDef(companyKey, processKey, t.getState2Key());
				JSONObject stateInstance = new JSONObject();

				stateInstance.put("stateName", s2.getStateName());
				stateInstance.put("display" , s2.getDisplay());
				stateInstance.put("stateKey" , s2.getStateKey());
				stateInstance.put("conditional" , s2.isConditionalState());
				stateInstance.put("finished" , s2.isFinishedState());
				stateInstance.put("rejected" , s2.isRejectedState());
				stateInstance.put("action" , t.getAction());
				//to see if the state is required to select process executors
				List authToConditionList = taskFlowIF.loadAuthToConditions(companyKey, processKey, t.getState2Key());
				stateInstance.put("requireUserSelection", taskFlowIF.stateShouldSelectProcessExecutor(authToConditionList));

				previousStates.put(stateInstance);

			}

		} catch(Exception e){
			//log the error
			LOG.error("fail to query next state instance",e);
			// A failure on any single transition discards the whole array and returns 500.
			throw new WebApplicationException(e, Status.INTERNAL_SERVER_ERROR);
		}


        return previousStates.toString();
	}

	/**
	 * Adds extra options to stateInstances for types "issue" and "I", which are handled the same
	 * way. Nothing is added when the issue is finished or terminated, or for any other type. A
	 * user among the issue's to-do owners gets two entries appended, with keys -771 and -777.
	 * Otherwise a user who may view it through counter-sign has the array replaced by one entry
	 * with key -7771.
	 */
	public void   prepareExtraSignatureOption(Company company , User user , int objKey , String type , JSONArray stateInstances){
		CtuResourceBundle rb = user.getResourceBundle();
		Issue issue = marsIF.getIssue(objKey);
		// The Optional is present only when one of the returned owners has the same user key as
		// the caller.
		Optional<UserBrief> issueToDoOwner = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), issue.getIssueObjKey(), 10).stream()
				.filter(u -> u.getUserKey() == user.getUserKey()).findAny();
		JSONObject stateInstance = new JSONObject();
		if(issue.isFinishState() || issue.isTerminateState()){
			//we hide these options for terminate/finished issue
		}else {
			if ("issue".equals(type)) {
				if (issueToDoOwner.isPresent()) {
					generateDefaultStateInstance(stateInstance, -771, rb.getString("wm.label.process.countersign_provide"));
					stateInstances.put(stateInstance);
					// A fresh object is needed because the array stores the reference. Reusing the
					// first object would leave two entries that both show the second label.
					stateInstance = new JSONObject();
					generateDefaultStateInstance(stateInstance, -777, rb.getString("wm.label.process.countersign"));
					stateInstances.put(stateInstance);
				} else {
					if(issue.isCanViewByCounterSignToUser(user)) {
						generateDefaultStateInstance(stateInstance, -7771, rb.getString("wm.label.mars_issue_suggest"));
						// Empties the array by removing index 0 until none remain. For example,
						// three loaded next states end up as a single entry, the one added on the
						// following line.
						while(!stateInstances.isEmpty()){
							stateInstances.remove(0);
						}
						stateInstances.put(stateInstance);
					}
				}
			}  else if ("I".equals(type)) {
				if (issueToDoOwner.isPresent()) {
					generateDefaultStateInstance(stateInstance, -771, rb.getString("wm.label.process.countersign_provide"));
					stateInstances.put(stateInstance);
					stateInstance = new JSONObject();
					generateDefaultStateInstance(stateInstance, -777, rb.getString("wm.label.process.countersign"));
					stateInstances.put(stateInstance);
				} else {
					if(issue.isCanViewByCounterSignToUser(user)) {
						generateDefaultStateInstance(stateInstance, -7771, rb.getString("wm.label.mars_issue_suggest"));
						while(!stateInstances.isEmpty()){
							stateInstances.remove(0);
						}
						stateInstances.put(stateInstance);
					}
				}
			}
		}
    }

	/**
	 * Fills a synthetic entry in which the key serves as both stateInstanceKey and stateKey, and
	 * the label serves as name, display and action. All three flags are false, and no
	 * requireUserSelection field is set.
	 */
	private void generateDefaultStateInstance(JSONObject stateInstance , int key , String property){
		stateInstance.put("stateInstanceKey", key);
		stateInstance.put("stateKey", key);
		stateInstance.put("stateInstanceName", property);
		stateInstance.put("display", property);
		stateInstance.put("action", property);
		stateInstance.put("conditional", false);
		stateInstance.put("finished", false);
		stateInstance.put("rejected", false);
	}

	/**
	 * Loads the target instance from the transition's company and second-instance key and copies
	 * its display fields plus the transition's action. Load failures propagate to the caller,
	 * which may add further keys to the returned object.
	 */
	protected JSONObject serializeStateTransitionInstance(StateTransitionInstance t) throws ServerException {
		StateInstance s2 = taskFlowIF.loadStateInstance(t.getCompanyKey(), t.getStateInstance2Key());
		JSONObject stateInstance = new JSONObject();

		stateInstance.put("stateInstanceKey", s2.getStateInstanceKey());
		stateInstance.put("stateInstanceName", s2.getStateInstanceName());
		stateInstance.put("display" , s2.getDisplay());
		stateInstance.put("stateKey" , s2.getStateKey());
		stateInstance.put("conditional" , s2.isConditionalState());
		stateInstance.put("finished" , s2.isFinishedState());
		stateInstance.put("rejected" , s2.isRejectedState());
		stateInstance.put("action" , t.getAction());
		return stateInstance;
	}

	/**
	 * Returns a JSON array of the serialized outgoing transitions of state1_instance_key within
	 * the process instance, without the requireUserSelection flag.
	 */
	@GET
	@Path("/taskflow/nextstateinstances/{company_key: [0-9]*}/{process_instance_key: [0-9]*}")
	public final String getNextStateInstances(
            @PathParam("company_key") 					int companyKey,
            @PathParam("process_instance_key")					int processInstanceKey,
			@DefaultValue("0") @QueryParam("state1_instance_key") int state1InstanceKey)
	{
		JSONArray previousStates = new JSONArray();

		try {
			List<StateTransitionInstance> transitions = taskFlowIF.loadStateTransitionInstances(processInstanceKey, state1InstanceKey);
			for(StateTransitionInstance t : transitions ){
				 JSONObject stateInstance = serializeStateTransitionInstance(t);
				previousStates.put(stateInstance);
			}

		} catch(Exception e){
			//log the error
			LOG.error("fail to query next state instance",e);
			throw new WebApplicationException(e, Status.INTERNAL_SERVER_ERROR);
		}


		return previousStates.toString();
	}

	/**
	 * Returns an object holding nextStateInstances and originTodoOwners. The company and user are
	 * resolved first because the owner filter and the extra signature options depend on the user.
	 */
	@GET
	@Path("/taskflow/v2/nextstateinstances/{company_key: [0-9]*}/{userKey: [0-9]+}/{process_instance_key: [0-9]*}")
	public final String getNextStateInstances(
			@PathParam("company_key") 					int companyKey,
			@PathParam("userKey") 				int userKey,
			@PathParam("process_instance_key") 			int processInstanceKey,
			@DefaultValue("0") @QueryParam("state1_instance_key") int stateInstance1Key,
			@DefaultValue("0") @QueryParam("objKey") int objKey,
		    @DefaultValue("") @QueryParam("type") String type)
	{
		JSONObject response = new JSONObject();

		try {
			Company company = companyIF.findCompany(companyKey);
			User user = userIF.getUserByUserKey(company, userKey);

			List<StateTransitionInstance> transitions = taskFlowIF.loadStateTransitionInstances(processInstanceKey, stateInstance1Key);
			JSONArray stateInstances = new JSONArray();
			for(StateTransitionInstance t : transitions ){
				JSONObject stateInstance = serializeStateTransitionInstance(t);
				//to see if the state is required to select process executors
				List authToConditionInstanceList = taskFlowIF.loadAuthToConditionInstances(processInstanceKey, t.getStateInstance2Key());
				stateInstance.put("requireUserSelection", taskFlowIF.stateInstanceShouldSelectProcessExecutor(authToConditionInstanceList));

				stateInstances.put(stateInstance);
			}
			response.put("nextStateInstances", stateInstances);

			// Only the type decides the starting value. For "doc_delivery" or "issue" it is then
			// replaced by whether the issue's originator type equals 24. So "issue" with
			// originator type 24 counts as doc delivery, and "doc_delivery" with another
			// originator type does not.
			boolean isDocDelivery = "doc_delivery".equals(type);

			if(isDocDelivery || "issue".equals(type)){
				Issue issue = marsIF.getIssue(objKey);
				isDocDelivery = issue.getOriginatorType() == 24;
			}
			// A super user outside doc delivery passes -1 as the user filter. Everyone else passes
			// their own key. For example, a super user with type "I" gets -1.
			List<UserBrief> originOwners = taskFlowIF.loadOriginTodoOwnersByConditions(company.getCompanyKey(), objKey, !isDocDelivery && user.isSuperUser() ? -1 : user.getUserKey());
			JSONArray array = new JSONArray();
			originOwners.forEach( owner -> array.put(owner.toJson()));
			response.put("originTodoOwners", array);

			// Runs after the array was put into the response. org.json keeps the same array
			// object, so the entries this adds or removes show up in the returned JSON.
			prepareExtraSignatureOption(company, user, objKey, type, stateInstances);
		} catch(Exception e){
			//log the error
			LOG.error("fail to query next state instance",e);
			throw new WebApplicationException(e, Status.INTERNAL_SERVER_ERROR);
		}

		return response.toString();
	}

	/**
	 * Returns 0 when the key is absent or not readable as an int, so optional request fields
	 * default to 0.
	 */
	protected int tryToGetInt(JSONObject request , String key){
		try{
			return request.getInt(key);
		}catch (Exception e){
			return 0;
		}
	}
	/**
	 * Reads companyKey, userKey and objKey from the JSON body, then asks the service whether the
	 * object's process can be revoked. Failures never raise an error status: they are logged and
	 * the JSON built so far is returned.
	 */
	@POST
	@Path("/taskflow/revoke")
	public String revokeProcess(String jsonBody) throws JSONException {
		JSONObject response = new JSONObject();
		try{
			JSONObject request = new JSONObject(jsonBody);
			Company company  = companyIF.findCompany(request.getInt("companyKey"));
			User user = userIF.getUserByUserKey(company , request.getInt("userKey"));
			CtuResourceBundle rb = user.getResourceBundle();
			try {
				Optional<CanRevokeProcess> canRevokeProcess = taskFlowIF.canObjectRevokeProcess(request.getInt("objKey"), tryToGetInt(request , "processInstanceKey") , tryToGetInt(request , "stateInstanceKey"));
				//we need to check if the objKey is enabled for revoking.
				response.put("isOk", "N");
				if (canRevokeProcess.isEmpty()) {
					response.put("msg", rb.getString("wm.label.process_already_revoked"));
				} else if (canRevokeProcess.get().isCanRevoke()) {
					// Read with getInt here rather than tryToGetInt. A missing key throws
					// JSONException, which skips the inner handler and leaves isOk at N.
					int processInstanceKey = request.getInt("processInstanceKey");
					taskFlowIF.revokeProcess(company, user, processInstanceKey, canRevokeProcess.get().getObjKey(), request.getInt("udaSet"), request.getInt("originatorKey"), "");
					response.put("isOk", "Y");
				} else {
					response.put("msg", rb.getString("wm.label.process_already_executed"));
				}

			} catch (ValidationException ve) {
				// Validation failures are answered with the message JSON built from the user's
				// settings. If building it fails, execution falls through and returns the response
				// with isOk N.
				try {
					return TMWMUtil.setResponseDataToJSONType(user, ve);
				} catch(Exception se) {
					//log the 2-level error
					LOG.error("fail to handle ValidationException while revoking process",se);
				}
			}
		} catch(Exception e){
			//log the error
			LOG.error("fail to revoke process",e);
		}

		// If parsing or the user lookup fails before the inner block, this returns an empty object
		// {}.
		return response.toString();
	}

    /**
     * Any failure yields "[]", so callers see the same result for an error and for an issue with
     * no counter-sign records.
     */
    @GET
    @Path("/taskflow/v1/issue/counter_sign")
    public String getIssueProcessCounterSign(@QueryParam("issueObjKey") int issueObjKey) {
		try {
			List result = taskFlowIF.getProcessCounterSignByIssue(issueObjKey);
			ObjectMapper objectMapper = new ObjectMapper();
			return objectMapper.writeValueAsString(result);
		} catch (Exception e) {
			LOG.error("fail to query process counter sign by issue", e);
			return "[]";
		}
    }

    /**
     * isOK becomes Y only when three checks pass: the service allows the workflow, the stored
     * file's length equals the recorded document size, and the document either sits directly under
     * its root or has a parent folder that exists and is not archived.
     */
    @POST
    @Path("/taskflow/v1/doc/can_execute")
	@Consumes(value = {MediaType.APPLICATION_FORM_URLENCODED})
	public String checkDocCanExecuteWorkflow(@FormParam("companyKey") int companyKey, @FormParam("userKey") int userKey, @FormParam("docObjKey") int docObjKey) {
		JSONObject response = new JSONObject();
		response.put("isOK", "N");
		try {
			Company company = companyIF.findCompany(companyKey);
			User user = userIF.getUserByUserKey(company, userKey);
			Doc doc = docIF.getDoc(companyKey, docObjKey);
			Project project = projectIF.getProject(company, doc.getRootObjKey());
			// Collects the reasons canExecuteWorkflow refuses. They are turned into msg only on
			// that branch.
			ValidationException ve = new ValidationException();
			if(docIF.canExecuteWorkflow(doc, project, company, user, ve)) {
				// File.length returns 0 for a missing file, so a missing file passes the size
				// check only when the recorded size is 0.
				File file = new File(companyIF.getProjectDocDir(company , doc.getRootObjKey()) + File.separator + docObjKey);
				if(file.length() == doc.getSize()) {
					boolean rightParent1 = doc.getRootObjKey() == doc.getParentObjKey();
					boolean rightParent2 = false;
					// A failed folder lookup is treated like a missing parent rather than as an
					// error.
					try {
						Folder parent = folderIF.getFolder(companyKey, userKey, doc.getParentObjKey());
						if(parent != null && !parent.isArchived()) {
							rightParent2 = true;
						}
					} catch (Exception e) {
					}
					if(rightParent1 || rightParent2) {
						response.put("isOK", "Y");
					}
				}

			} else {
				response.put("msg", TMWMUtil.produceValidationExceptionMessages(user.getResourceBundle(), ve));
			}
		} catch(Exception e) {
			// Any unexpected failure is reported as the exception's text in msg, and isOK stays N.
			response.put("msg", e.toString());
			LOG.error("fail to check doc can execute workflow", e);
		}
		return response.toString();
    }
}
