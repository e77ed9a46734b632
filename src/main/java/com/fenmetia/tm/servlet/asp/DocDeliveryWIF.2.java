package com.fenmetia.tm.servlet.asp;

import com.aspose.words.Cell;
import com.aspose.words.ControlChar;
import com.aspose.words.Document;
import com.aspose.words.NodeCollection;
import com.aspose.words.Paragraph;
import com.aspose.words.Run;
import com.aspose.words.StructuredDocumentTag;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.ConcurrentUserLimitViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.DocDeliveryProjCompany;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.DocDeliveryIF;
import com.fenmetia.tm.server.DocDeliveryProjCompanyIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.TMServerUtil;
import com.fenmetia.tm.server.digitalRecord.CACard;
import com.fenmetia.tm.server.digitalRecord.DigitalRecordMessenger;
import com.fenmetia.tm.server.digitalRecord.DigitalRecordObserver;
import com.fenmetia.tm.server.excel.export.DocDeliveryListExcelTemplate;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.apache.poi.ss.usermodel.Workbook;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class DocDeliveryWIF {
	private static final Logger _cat = LoggerFactory.getLogger(DocDeliveryWIF.class);

	@Autowired private VirtualSession session;
	@Autowired private DocDeliveryIF _docDeliveryIF = null;
	@Autowired private ResourceIF resourceIF = null;
	@Autowired private DocDeliveryProjCompanyIF docDeliveryProjCompanyIFImpl = null;

	//--------------------------------------------------------------------------------------------
	private void docDelivery(WebContext cont)
	throws ServerException, SkipTemplateException {
		Company		company = TMWMUtil.getCompany( cont );
		User		user = TMWMUtil.getUser( cont );
		CtuResourceBundle rb = user.getResourceBundle();
		String domainId = company.getDomainId();

		FormSetting<FormBean> fs = new FormSetting<FormBean>(cont.getRequest());

		if(!company.hasDocDeliveryModule())
			throw new AccessViolationServerException("no permission to access DocEx");

		if(user.canAccessDocEx() == false){
			TMWMUtil.responseForbiddenWithMsg(cont, rb.getString("msg.warning.module_can_access"));
			return;
		}

		try {
			session.maintainSessionTrackingTable(company, user, domainId, cont.getRequest().getSession(), VirtualSession.Module.DocEx);
		} catch (ConcurrentUserLimitViolationServerException ex) {
			TMWMUtil.responseForbiddenWithMsg(cont,
					rb.getString("msg.concurrent_module_user_limit_violation").replace("{module_name}", "DocEx"));
			return;
		}

		HttpServletRequest httpServletRequest = cont.getRequest();

		cont.put("authSetting", fs.getValue("authSetting", ""));

		prepareDigitalRecordOrganizationHashMap(cont, company);

		//start - handles homepage doc delivery query
		String homepageQueryInBound = (String) httpServletRequest.getAttribute("homepageQueryDataInBound");
		String homepageQueryOutBound = (String) httpServletRequest.getAttribute("homepageQueryDataOutBound");
		boolean canUseHomepageQuery = (homepageQueryInBound != null && homepageQueryOutBound != null);
		if (canUseHomepageQuery) {
			//date filter
			String tempDate = (String) httpServletRequest.getAttribute("issued_at_2");
			cont.put("issued_at_0", "");
			cont.put("issued_at_1", "");
			cont.put("issued_at_2", tempDate);
			fs.putDataInFS("issued_at_0", "");
			fs.putDataInFS("issued_at_1", "");
			fs.putDataInFS("issued_at_2", tempDate);
		}
		if (canUseHomepageQuery && "Y".equalsIgnoreCase(homepageQueryOutBound)) {
			//last modified filter
			String tempReceived = (String) httpServletRequest.getAttribute("last_modified_at_2");
			cont.put("last_modified_at_0", "");
			cont.put("last_modified_at_1", "");
			cont.put("last_modified_at_2", tempReceived);
			fs.putDataInFS("last_modified_at_0", "");
			fs.putDataInFS("last_modified_at_1", "");
			fs.putDataInFS("last_modified_at_2", tempReceived);
		}
		if (canUseHomepageQuery) {
			String tempShowAbandoned = (String) httpServletRequest.getAttribute("showAbandoned");
			String tempSelectedView = (String) httpServletRequest.getAttribute("SelectedView");
			String tempIsFinished = (String) httpServletRequest.getAttribute("isFinished");
			String tempCompleteStatus = (String) httpServletRequest.getAttribute("state");
			String tempIsCrossProject = (String) httpServletRequest.getAttribute("isCrossProject");
			String tempRecipient = (String) httpServletRequest.getAttribute("recipient");
			cont.put("showAbandoned", tempShowAbandoned);
			cont.put("SelectedView", tempSelectedView);
			cont.put("isFinished", tempIsFinished);
			cont.put("state", tempCompleteStatus);
			cont.put("isCrossProject", tempIsCrossProject);
			cont.put("recipient", tempRecipient);
			fs.putDataInFS("showAbandoned", tempShowAbandoned);
			fs.putDataInFS("SelectedView", tempSelectedView);
			fs.putDataInFS("isFinished", tempIsFinished);
			fs.putDataInFS("state", tempCompleteStatus);
			fs.putDataInFS("isCrossProject", tempIsCrossProject);
			fs.putDataInFS("recipient", tempRecipient);
		}
		//end - handles homepage doc delivery query

		boolean isExport = false;
		String processCommand = TMWMUtil.getProcessCommand(cont);
		if (processCommand == null || processCommand.trim().isEmpty()) processCommand = "doc_delivery";
		processCommand = processCommand.trim();

		if (processCommand.equals("doc_delivery_out_query_export")
			|| processCommand.equals("doc_delivery_xls")
			) {
			processCommand = "doc_delivery_do_query";
			isExport = true;
		}

		if (processCommand.equals("p_doc_delivery_out_query_export")
			|| processCommand.equals("p_doc_delivery_xls")
			) {
			processCommand = "p_doc_delivery_do_query";
			isExport = true;
		}

		boolean isCrossProject = false;
		if (processCommand.equals("doc_delivery") || processCommand.equals("doc_delivery_receipt") || processCommand.equals("doc_delivery_dispatch")
				|| processCommand.equals("doc_delivery_do_query") || processCommand.equals("doc_delivery_outbound") || processCommand.equals("doc_delivery_inbound")) {
			isCrossProject = true;
		}

		if (isCrossProject && !user.isAdmin() && !user.isSuperUser() && !user.hasRole("doc_delivery_admin") && !user.isUserAsDocDeliveryAuthorizedMember()) {
			_cat.info("user {} is not authorized to access cross project doc_delivery", user.getUserKey());
			throw new AccessViolationServerException("user " + user.getUserKey() +" is not authorized to access cross project doc_delivery");
		}

		if(processCommand.equals("doc_delivery_receipt") || processCommand.equals("doc_delivery_dispatch")
			|| processCommand.equals("p_doc_delivery_receipt") || processCommand.equals("p_doc_delivery_dispatch")) {
			//receipt/dispatch lists show the document summary
			fs.putString("display_doc_summary", "Y");
		}

		boolean isQuery = false;
		if (processCommand.equals("p_doc_delivery_do_query") || processCommand.equals("doc_delivery_do_query") || processCommand.equals("doc_delivery_outbound") || processCommand.equals("doc_delivery_inbound")) {
			isQuery = true;
		}

		boolean isOutbound = false;
		String selectedView = fs.getValue("SelectedView").trim();
		if(selectedView.length() > 0) {
			cont.put("SelectedView", selectedView);
		}
		if(selectedView.equalsIgnoreCase("p_doc_delivery_out") || processCommand.equals("doc_delivery_outbound")) {
			isOutbound = true;
		}

		// inbound lists filter the received date by the issued date range
		if (!isOutbound) {
			fs.put("received_at_0", fs.getValue("issued_at_0", ""));
			fs.put("received_at_1", fs.getValue("issued_at_1", ""));
			fs.put("received_at_2", fs.getValue("issued_at_2", ""));
		}

		int projObjKey = 0;
		if(isCrossProject) {
			if ((processCommand.equals("doc_delivery") || processCommand.equals("doc_delivery_receipt") || processCommand.equals("doc_delivery_do_query")) && !isOutbound) {
				session.setAttribute(cont, company.getDomainId(), "menuTag", "doc_delivery_receipt");
				processCommand = "doc_delivery_receipt";
			} else {
				session.setAttribute(cont, company.getDomainId(), "menuTag", "doc_delivery_dispatch");
				processCommand = "doc_delivery_dispatch";
			}
		} else {
			if ((processCommand.equals("p_doc_delivery") || processCommand.equals("p_doc_delivery_receipt") || processCommand.equals("p_doc_delivery_do_query")) && !isOutbound) {
				session.setAttribute(cont, company.getDomainId(), "menuTag", "p_doc_delivery_receipt");
				processCommand = "p_doc_delivery_receipt";
			} else {
				session.setAttribute(cont, company.getDomainId(), "menuTag", "p_doc_delivery_dispatch");
				processCommand = "p_doc_delivery_dispatch";
			}

			ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);
			if (pp != null) {
				projObjKey = pp.getProjObjKey();
				cont.put("projName", pp.getProject().getProjBase().getProjName());
			}
		}
		int docDeliveryProjCompanyKey = fs.getInt("projCompanyId", 0);
		cont.put("projCompanyId", docDeliveryProjCompanyKey);
		DocDeliveryProjCompany docDeliveryProjCompany = docDeliveryProjCompanyIFImpl.getDocDeliveryProjCompany(company, projObjKey, docDeliveryProjCompanyKey);
		cont.put("currentCompanyName", String.format("&nbsp;-&nbsp;%s", docDeliveryProjCompany.getCompanyName()));
		cont.put("docDeliverySetting", docDeliveryProjCompany);

		if (isCrossProject == false && docDeliveryProjCompany.canBeAccessedBy(user) == false) {
			_cat.info("user {} is not authorized to access project doc_delivery", user.getUserKey());
			throw new AccessViolationServerException("user " + user.getUserKey() + " is not authorized to access project doc_delivery");
		}

		if(!isOutbound) {
			fs.put("showAbandoned", "N"); //incoming status filter
		}
		String showAbandoned = fs.getValue("showAbandoned", "N");
		cont.put("showAbandoned", showAbandoned);

		List<DocDelivery> docDeliverys = (List<DocDelivery>) session.getAttribute(cont, domainId, getDocDeliveryDataCacheKey(projObjKey, docDeliveryProjCompanyKey) );
		if (docDeliverys == null) {
			docDeliverys = new LinkedList<DocDelivery>();
		}

		cont.put("moreThanOneRows", !docDeliverys.isEmpty());
		cont.put("resultList", docDeliverys);

		if(docDeliverys.isEmpty() && isQuery == true)
		{
			cont.put("queryNothing", "wm.label.text_search_empty");
		}

		if (isExport) {
			return;
		}

		if(!isOutbound) {
			//organization tree
			boolean isLdap = "Y".equalsIgnoreCase(String.valueOf((Object) cont.get("isLdap")));
			OBSRoot<OrganizationBase> obsTree = resourceIF.getOBSTree(company.getCompanyKey(), 0, isLdap);
			cont.put("ObsRoot", obsTree);
		}

		List<DigitalRecordObserver> observers = DigitalRecordMessenger.getDigitalRecordObservers(company.getCompanyKey(), user.getUserID());
		JSONObject cardInfos = new JSONObject();
		if (observers.size() > 0) {
			cont.put("digitalRecordObserver", observers.get(0));
			for (DigitalRecordObserver observer : observers) {
				if (observer.isConnected()) {
					CACard card = observer.getCACard();
					JSONObject cardInfo = new JSONObject();
					cardInfo.put("unitId", card.getOrgUnitId());
					cardInfo.put("pin", card.getPin());
					cardInfos.put(card.getCardNum(), cardInfo);
				}
			}
		}
		cont.put("cards", cardInfos.toString());
		cont.put("isCrossProject", isCrossProject);
		cont.put("isOutbound", isOutbound);
		cont.put("isQuery", isQuery);

		TMWMUtil.setFormSetting( cont, fs );
		TMWMUtil.setDisplay( cont, null, processCommand, "p_doc_delivery" );
	}

	private void createDocDeliveryInboundXls(WebContext cont) throws ServerException, SkipTemplateException {
		docDelivery( cont );
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		List<DocDelivery> resultList = (List<DocDelivery>) cont.get("resultList");
		FormSetting<?> fs = new FormSetting<>( cont.getRequest() );

		Workbook wb = _docDeliveryIF.createDocDeliveryXls(company, user, resultList, fs);

		String fileName = "DocDeliveryIncomingList.xls";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			wb.write(out);

			SimpleFiles.sendFile(cont, new ByteArrayInputStream(out.toByteArray()), fileName, "application/vnd.ms-excel", true);
		} catch (IOException e) {
			throw new ServerException("Unable to output DocDeliveryInboundXls", e);
		} finally {
			IOUtils.closeQuietly(out);
		}
	}

	private void docDeliveryOutExport( WebContext cont ) throws ServerException, SkipTemplateException {
		docDelivery( cont );
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);

		List<DocDelivery> docDeliveries = (List<DocDelivery>) cont.get("resultList");
		FormSetting<?> fs = new FormSetting<>( cont.getRequest() );
		final boolean isDisplaySummary = "Y".equalsIgnoreCase(fs.getValue("display_doc_summary"));

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			Workbook wb = new DocDeliveryListExcelTemplate(company, user, docDeliveries, isDisplaySummary).create();

			String fileName = "DocDeliveryOutgoingList.xls";
			wb.write(out);

			SimpleFiles.sendFile( cont, new ByteArrayInputStream(out.toByteArray() ), fileName, "application/vnd.ms-excel", true);
		} catch (IOException e) {
			throw new ServerException("Unable to output doc delivery outgoing report", e);
		} finally {
			IOUtils.closeQuietly(out);
		}
	}

	private void printDocDeliveryReport(WebContext cont) throws ServerException, SkipTemplateException {
		Company  company = TMWMUtil.getCompany( cont );
		User user = TMWMUtil.getUser( cont );
		user.getResourceBundle();

		FormSetting<FormBean> fs = new FormSetting<FormBean>(cont.getRequest());

		int doc_delivery_key = fs.getInt("doc_delivery_key", 0);

		String wordTemplate = TMServerUtil.computeWordTemplateFilePath(company, 0, "doc_delivery_memorandum");

		if(wordTemplate == null) {
			 throw new InvalidParameterServerException("memorandum template file 'doc_delivery_memorandum' not found");
		}

		DocDelivery doc_delivery = null;
		try {
			doc_delivery = _docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), doc_delivery_key);
		}catch(EmptyResultDataAccessException e) {
			_cat.warn("failed to get docDelivery, companyKey: {}, docDeliveryKey: {}", company.getCompanyKey(), doc_delivery_key);
			throw new InvalidParameterServerException("failed to get docDelivery, key: " + doc_delivery_key);
		}

		Map<String, Object> vals = _docDeliveryIF.setDocDeliveryReportParameter( doc_delivery, company, user);
		try {
			Document doc = new Document(wordTemplate);

			// 28: structured document tags
			for (Object t : doc.getChildNodes(28, true)) {
				StructuredDocumentTag sdt = (StructuredDocumentTag) t;

				// 12: plain text, 11: rich text
				if( sdt.getSdtType() == 12 ) {
					if( sdt.hasChildNodes() ) {
						NodeCollection<Run> nc = sdt.getChildNodes(21, true);
						for(Run r: nc) {
							try {
								r.setText(vals.get(sdt.getTitle()).toString().replaceAll("\r\n", ControlChar.LINE_BREAK));
							}catch(RuntimeException e) {
								_cat.warn("no value for '" + wordTemplate + "'s " + sdt.getTitle());
							}
						}
					}
				} else if (sdt.getSdtType() == 11 && "DESCRIPTION".equals(sdt.getTitle()) ) {
					Cell cell = (Cell)sdt.getChildNodes(7, false).get(0);
					cell.removeAllChildren();
					String[] desc = (String[])vals.get("DESCRIPTION");
					for(String d: desc) {
						Paragraph para = new Paragraph(doc);
						if( desc.length > 1 ) {
							para.getParagraphFormat().setStyleName("doc_delivery_desc");
						}else {
							para.getParagraphFormat().setLeftIndent(11.0);
						}
						Run run = new Run(doc);
						run.setText(d.replaceAll("\r\n", ControlChar.LINE_BREAK));
						para.getRuns().add(run);
						cell.getParagraphs().add(para);
					}
				}
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// 40: PDF
			doc.save(baos, 40);

			TMServerUtil.exportByteArrayToPdf(cont.getResponse(), baos.toByteArray());
		}catch(Exception ex) {
			throw new ServerException("load doc_delivery template '" + wordTemplate + "' failed!");
		}
	}
}
