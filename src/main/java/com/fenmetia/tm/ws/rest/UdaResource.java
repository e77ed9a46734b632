/*
 * Serves read-only JSON endpoints that return attribute definitions for a company: issue UDA
 * definitions, the BIA and UDA orderings for an issue type, UDA definitions for one parent object,
 * and a project's attribute list. Each endpoint looks up the company through companyIF first, then
 * fetches definitions through udaIF, marsIF or projectIF. Failures are logged and rethrown as
 * WebApplicationException with HTTP 500, or 400 for the validation failures in getUdaDefs. Private
 * helpers convert UdaDef to MarsUdaDef, add type-specific fields to project attributes, and choose
 * the resource-key prefix used to localize BIA names.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.BiaDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MarsBia;
import com.fenmetia.tm.data.MarsBiaDef;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsUda;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.ProjAttribute;
import com.fenmetia.tm.data.ProjAttributeDef;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Singleton;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Configurable;

/**
 * UDA APIs
 * 
 */
@Path("/")
@Produces({ "application/json" })
@Singleton
@Configurable
public class UdaResource extends ResourceBase {

	// Shared by every endpoint; each failure path logs its cause here before throwing.
	private final static Logger _cat = LoggerFactory.getLogger(UdaResource.class);
	
	/**
	 * @api {get} /v1/MarsUdaDef/{company_key} Get Mars Issue uda_defs
	 * @apiName getMarsIssueUdaDefs
	 * @apiGroup Mars
	 * 
	 */
	@GET
	@Path("/v1/MarsUdaDef/{company_key: [0-9]*}")
	public final List<MarsUdaDef> getMarsIssueUdaDefs(@PathParam("company_key") int companyKey,
												@DefaultValue("-1") @QueryParam("parent_obj_key") int parentObjKey)
	{
		List<MarsUdaDef> marsUdaDefs = new ArrayList<MarsUdaDef>();
		try {
			Company company = companyIF.findCompany(companyKey);
			// A negative parent_obj_key, including the default -1 when the query parameter is
			// omitted, returns every Mars UDA def for the company; any other value narrows them to
			// that parent object.
			if (parentObjKey < 0) {
				marsUdaDefs = udaIF.getAllMarsUdaDefs(company);
			}
			else {
				marsUdaDefs = udaIF.getAllMarsUdaDefs(company, parentObjKey);
			}
		}
		catch (Exception e) {
			String msg = String.format("find Issue uda_def fail: company(%d) uda_set(%d)", 
					companyKey, 1);
			_cat.error(msg, e);
			// Any exception, including a failed company lookup, becomes a bare HTTP 500, so the
			// cause appears only in the log and not in the response.
			throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
		}
		return marsUdaDefs;
	}
	
	// The MarsUdaDef constructor takes its arguments by position, so the empty strings fill slots
	// that have no UdaDef counterpart, and the argument order must match that constructor exactly.
	private MarsUdaDef udaDefToMarsUdaDef(UdaDef udaDef) {
		MarsUdaDef marsUdaDef = new MarsUdaDef(
			udaDef.getCompanyKey(),
			udaDef.getParentObjKey(),
			
			udaDef.getUdaRefNo(),
			udaDef.getUdaType(),
			udaDef.getUdaSet(),
			udaDef.getUdaName(),
			udaDef.getUdaSeqNo(),
			
			"",
			udaDef.getUdaIsInSummaryView(),
			udaDef.getUdaSelections(),
			udaDef.getUdaDefaultSelectionIndex(),
			udaDef.getUdaAllowMultipleSelection(),
			udaDef.getUdaAttr1(),
			udaDef.getUdaAttr2(),
			udaDef.getUdaAttr3(),
			udaDef.getUdaAttr4(),
			udaDef.getUdaAttr5(),
			udaDef.getUdaAttr6(),
			
			"",
			"",
			"",
			
			udaDef.getAllowWorkerEdit(),
			udaDef.getUdaIsRequired(),
	
			udaDef.getAggregationPattern(),
			udaDef.getAggregateFromFlag(),
			
			udaDef.getAllowViewUserGroups(),
			udaDef.getAllowEditUserGroups(),
			udaDef.getAllowLockUserGroups(),
			
			udaDef.getUdaSelectPrintType(),
			"");
		return marsUdaDef;
	}
	
	/**
	 * @api {get} /v1/MarsAttribute/{company_key}/{issue_type_key} Get mars attribute defs
	 * @apiName getMarsAttribute
	 * @apiGroup Mars
	 * 
	 */
	@GET
	@Path("/v1/MarsAttribute/{company_key: [0-9]*}/{issue_type_key: [0-9]*}")
	public final String getMarsAttribute(
			@PathParam("company_key") int companyKey,
			@PathParam("issue_type_key") int issueTypeKey)
	{
		String errMsg = "";
		String biasData = "";
		String udasData = "";
		try {
			Company company = companyIF.findCompany(companyKey);
			MarsModule marsModule = marsIF.getMarsModule(company);
			MarsBia marsBia = marsModule.getMarsBia();
			MarsUda marsUda = marsModule.getMarsUda();
			// Both lists come back in display order for the given issue type.
			List<MarsBiaDef> bias = marsBia.getAllBiaOrder(issueTypeKey);
			List<MarsUdaDef> udas = marsUda.getAllUdaOrder(issueTypeKey);
			// The bundle uses the company's HTTP language and is set on marsBia before the loop,
			// so getBiaName can resolve localized display names.
			CtuResourceBundle _rb = CtuResourceBundle.getCtuResourceBundle("message", 
					company.getHttpLanguage().getLocale(), companyKey);
			marsBia.setResourceBundle(_rb);
			for(MarsBiaDef bia: bias)
			{
				int biaRefNo = bia.getBiaRefNo();
				bia.setBiaDisplayName(marsBia.getBiaName(issueTypeKey, biaRefNo));
				// BIA reference numbers start at 6000
				int idx = biaRefNo - 6000;
				if(idx < AppConstants.getDefaultIssueBiaFormSettingName.length && idx >= 0) {
					bia.setBiaFieldName(AppConstants.getDefaultIssueBiaFormSettingName[idx]);
				}
			}
			
			ObjectMapper oMap1 = new ObjectMapper();
			// The lists are serialized to strings here, so the response below embeds them as JSON
			// string values that clients must parse a second time.
			biasData = oMap1.writeValueAsString(bias);
			
			ObjectMapper oMap2 = new ObjectMapper();
			udasData = oMap2.writeValueAsString(udas);
			
		} catch (JsonProcessingException je) {
			errMsg = je.getLocalizedMessage();
			_cat.error(errMsg, je);
			throw new WebApplicationException(je, Response.Status.INTERNAL_SERVER_ERROR);
		} catch (ServerException se) {
			errMsg = String.format("find Issue uda_def fail: company(%d) uda_set(%d)", 
					companyKey, 1);
			_cat.error(errMsg, se);
			throw new WebApplicationException(se, Response.Status.INTERNAL_SERVER_ERROR);
		}

		// Every catch above rethrows, so this point is reached only on success and isOk is always
		// Y.
		JSONObject jsonObj = new JSONObject();
		try {

			jsonObj.put("isOk", "Y");
			jsonObj.put("IssueTypeKey", issueTypeKey);
			jsonObj.put("MarsBiaDefs", biasData);
			jsonObj.put("MarsUdaDefs", udasData);
		} catch (JSONException e) {
		}

		return jsonObj.toString();
	}

	// Unlike getMarsIssueUdaDefs, this endpoint requires parent_obj_key and converts each UdaDef
	// itself through udaDefToMarsUdaDef.
	@GET
	@Path("/v1/UdaDef/{company_key: [0-9]*}")
	public final List<MarsUdaDef> getUdaDefs(@PathParam("company_key") int companyKey,
														@DefaultValue("-1") @QueryParam("parent_obj_key") int parentObjKey)
	{
		List<MarsUdaDef> marsUdaDefs = new ArrayList<MarsUdaDef>();
		try {
			List<UdaDef> udaDefs = null;
			Company company = companyIF.findCompany(companyKey);
			
			// Throwing ValidationException routes a missing company to the catch that answers 400
			// instead of 500.
			if (company == null) {
				throw new ValidationException("the company is not exist");
			}
			
			// The default -1 means the query parameter was omitted, which is rejected with 400.
			if (parentObjKey < 0) {
				throw new ValidationException("parent_obj_key must be provided");
			}
			else {
				udaDefs = udaIF.getUdaDefs(company, parentObjKey);
			}
			
			// A null result from udaIF yields an empty list rather than an error.
			if (udaDefs != null) {
				for (UdaDef udaDef: udaDefs) {
					marsUdaDefs.add(udaDefToMarsUdaDef(udaDef));
				}
			}
		}
		catch (ValidationException ve) {
			String msg = String.format("find uda_def fail: company_key(%d) parent_obj_key(%d)", companyKey, parentObjKey);
			_cat.error(msg, ve);
			throw new WebApplicationException(Response.Status.BAD_REQUEST);
		}
		catch (Exception e) {
			String msg = String.format("find Issue uda_def fail: company(%d) uda_set(%d)", 
					companyKey, 1);
			_cat.error(msg, e);
			throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
		}
		return marsUdaDefs;
	}
	
	// Adds keys that depend on the numeric type code. Types 1, 11, 8 and 3 get max from attr1 and
	// min from attr2, and type 8 also gets decimal from attr5. Type 9 gets openTab, types 4 and 5
	// get multiple, and type 5 also gets its selection array and default index. Any other type
	// adds nothing.
	private void processUDA(JSONObject attribute, UdaDef uda) {
		// types whose limits are kept in attr1/attr2
		if (uda.getType() == 1 || uda.getType() == 11 || uda.getType() == 8
				|| uda.getType() == 3) {
			attribute.put("max", uda.getUdaAttr1());
			attribute.put("min", uda.getUdaAttr2());
			if (uda.getType() == 8) {
				attribute.put("decimal", uda.getUdaAttr5());
			}
		} 
		else if (uda.getType() == 9) {
			// openTab is the inverse of the same-window flag, so it is true when the URL should
			// open elsewhere.
			attribute.put("openTab", !uda.opensUrlInTheSameWindow());
		} 
		else if (uda.getType() == 5 || uda.getType() == 4) {
			attribute.put("multiple", uda.allowMultipleSelection());
			if (uda.getType() == 5) {
				attribute.put("selection", uda.getSelectionArray());
				attribute.put("defaultSelection", uda.getUdaDefaultSelectionIndex());
			}
		}
	}
	
	// Mirrors processUDA using the SdaDef getters; keeping the two in step lets UDAs and SDAs of
	// the same type expose identical keys.
	private void processSDA(JSONObject attribute, SdaDef sda) {
		// types whose limits are kept in attr1/attr2
		if (sda.getType() == 1 || sda.getType() == 11 || sda.getType() == 8
				|| sda.getType() == 3) {
			attribute.put("max", sda.getSdaAttr1());
			attribute.put("min", sda.getSdaAttr2());
			if (sda.getType() == 8) {
				attribute.put("decimal", sda.getSdaAttr5());
			}
		} 
		else if (sda.getType() == 9) {
			attribute.put("openTab", !sda.opensUrlInTheSameWindow());
		} 
		else if (sda.getType() == 5 || sda.getType() == 4) {
			attribute.put("multiple", sda.allowMultipleSelection());
			if (sda.getType() == 5) {
				attribute.put("selection", sda.getSelectionArray());
				attribute.put("defaultSelection", sda.getSdaDefaultSelectionIndex());
			}
		}
	}
	
	// Sets 0, 2, 3, 4, 6 and 7 share the task prefix, 1 maps to topic and 5 to doc; -1 and any
	// unlisted value fall back to the project prefix.
	private String getBIAPrefix(int udaSet) {
		switch (udaSet) {
		case -1:
			return "wm.label.project.bia_";
		case 1:
			return "wm.label.topic.bia_";
		case 0:
		case 2:
		case 3:
		case 4:
		case 6:
		case 7:
			return "wm.label.task.bia_";
		case 5:
			return "wm.label.doc.bia_";
		}
		return "wm.label.project.bia_";
	}
	
	// proj_obj_key and uda_set are primitive ints with no @DefaultValue, so JAX-RS supplies 0 when
	// either is missing, and a missing uda_set selects the task prefix.
	@GET
	@Path("/project/udas/{company_key: [0-9]+}/{user_key: [0-9]+}")
	public String getProjectUDAs (
			@PathParam("company_key") int companyKey,
			@PathParam("user_key") int userKey,
			@QueryParam("proj_obj_key") int projObjKey,
			@QueryParam("uda_set") int udaSet) {
		JSONArray result = new JSONArray();
		try {
			Company company = companyIF.findCompany(companyKey);
			User user = userIF.getUserByUserKey(company, userKey);

			// BIA names are localized with the requesting user's bundle, not the company's.
			CtuResourceBundle rb = user.getResourceBundle();
			Project project = projectIF.getProject(company, projObjKey);
			ProjAttribute projAttribute = project.getProjAttribute();
			List<ProjAttributeDef> attributes = (List<ProjAttributeDef>)projAttribute.getAllAttributeOrder(udaSet);
			
			for (ProjAttributeDef projAttributeDef: attributes) {
				JSONObject attribute = new JSONObject();
				
				// These common keys are written for every attribute kind before the type-specific
				// branches below.
				attribute.put("category", projAttributeDef.getCategory());
				attribute.put("refNo", projAttributeDef.getRefNo());
				attribute.put("type", projAttributeDef.getType());
				attribute.put("name", projAttributeDef.getName());
				attribute.put("seqNo", projAttributeDef.getSeqNo());
				
				attribute.put("required", projAttributeDef.isRequired());
				attribute.put("inSummary", projAttributeDef.isInSummaryView());
				attribute.put("inDetail", projAttributeDef.isInDetailView());
				attribute.put("canWorkerEdit", projAttributeDef.canWorkerEdit());
				
				if (projAttributeDef instanceof BiaDef) {
					BiaDef biaDef = (BiaDef)projAttributeDef;
					
					// This overwrites the name set above with a localized label; for example,
					// udaSet 5 and ref no 12 look up "wm.label.doc.bia_12".
					attribute.put("name", rb.getString(getBIAPrefix(udaSet) + biaDef.getRefNo()));
				} else if (projAttributeDef instanceof UdaDef) {
					UdaDef udaDef = (UdaDef)projAttributeDef;
					
					processUDA(attribute, udaDef);
				} else if (projAttributeDef instanceof SdaDef) {
					SdaDef sdaDef = (SdaDef)projAttributeDef;
					
					processSDA(attribute, sdaDef);
				}
				
				result.put(attribute);
			}
		} catch (Exception e) {
			_cat.error("fail to get project udas", e);
			throw new WebApplicationException(e, Response.Status.INTERNAL_SERVER_ERROR);
		}
		
		return result.toString();
	}
}
