/*
 * Serves the web pages for drawing lists and construction-drawing transmittals. Each command name
 * registered at startup first records which menu the user came from, then runs one handler. That
 * handler reads the request form, calls the report, document and knowledge services, and fills the
 * WebContext for a template. Two menu entries share most handlers: the file-management path clears
 * the docBase flag, while the document-centre path sets it to "Y", which isDocBase later reads to
 * choose redirect targets and the project-path lookup. Creating or editing a transmittal spans
 * several requests, so the header form, chosen document keys, copy and sheet counts and the
 * transmittal being edited are kept in the virtual session under keys suffixed with the project
 * object key, and clearTransmittalVirtualSessin drops them once a create or update succeeds.
 * Drawing-list results built by the apply-saved handlers are also cached per project so the print
 * handlers can export them as Jasper reports.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.CtuWMUtil;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.KnowledgeRoot;
import com.fenmetia.tm.data.ProjAttribute;
import com.fenmetia.tm.data.ProjAttributeDef;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.Transmittal;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.jasperreports.TransmittoBean;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.DocReportIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TMServerUtil;
import com.fenmetia.tm.server.TaskReportIF;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.annotation.PostConstruct;

import net.sf.jasperreports.engine.JasperPrint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class DocReportWIF {

	/**
	 * Logger for warnings about odd input, such as a zero sort index or a selected document key
	 * whose document no longer loads.
	 */
	private Logger _cat = LoggerFactory.getLogger(getClass());

	/**
	 * Supplies the page size for transmittal lists and the content root directory used to find the
	 * font file for exported reports.
	 */
	@Autowired
	private Application app;
	/**
	 * Virtual session; every read and write in this class passes the WebContext plus a domain id.
	 * Keys for transmittal state also carry the project object key, so two projects open in one
	 * session keep separate selections.
	 */
	@Autowired
	private VirtualSession session;
	/**
	 * Dispatcher qualified as ASP: commands are registered on it at startup, and handlers use it
	 * to forward internally to pd_preview_transmittal and pd_transmittal_send_mail within the same
	 * request.
	 */
	@Autowired
	@Qualifier("ASP")
	private RequestDispatchManager rm;
	/**
	 * Report service behind drawing lists and transmittals: it stores drawing-list queries, builds
	 * report info, loads, sorts, creates, updates and abandons transmittals, and builds the Jasper
	 * output.
	 */
	@Autowired
	private DocReportIF _docReportIF;
	/**
	 * Used only to narrow the project's topics to those the current user may access, for the
	 * document-picker pages.
	 */
	@Autowired
	private TaskReportIF _taskReportIF;
	/**
	 * Loads documents by key and maps them to the location labels shown beside each document name
	 * in result tables.
	 */
	@Autowired
	private DocIF docIF;
	/**
	 * Provides the company knowledge tree shown on the setup pages and on the transmittal header
	 * pages.
	 */
	@Autowired
	private KnowledgeIF knowledgeIF;
	/**
	 * Sends the transmittal email in doSendTransmittalMail.
	 */
	@Autowired
	private NotifierIF notifierIF;

	/**
	 * Runs once after injection and binds each command name to an anonymous ProcessRequest. Each
	 * one calls a menu-catch method before its handler, so menuTag and the docBase flag in the
	 * session are already updated when the handler calls getMenuCatch or isDocBase. The pd_
	 * commands record the file-management menu; the pd_doc_base_ commands record the
	 * document-centre menu and set docBase to "Y".
	 */
	@PostConstruct
	private void registerRequests() {
		
		// 檔案管理，繪圖文件：檢視檔號對照表
		this.rm.registerProcessRequest("pd_drawingdoc_view", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				DocReportWIF.this.catchdocManagementMenu(cont);
				DocReportWIF.this.docDrawingView(cont);
			}
		});
		
		// 檔案管理：其他表單 (docDrawingView shows it under SelectedViewIndex 12)
		this.rm.registerProcessRequest("pd_drawingdoc_other_list_view", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				// Runs the same handler as pd_drawingdoc_view; the other-forms page is reached by
				// sending SelectedViewIndex 12, which docDrawingView turns into a different menu
				// tag while keeping the same body template.
				DocReportWIF.this.catchdocManagementMenu(cont);
				DocReportWIF.this.docDrawingView(cont);
			}
		});
		
		// 檔案管理，繪圖文件：檢視檔號對照表，設定製圖清單
		this.rm.registerProcessRequest("pd_drawingdoc_setup", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				DocReportWIF.this.catchdocManagementMenu(cont);
				DocReportWIF.this.drawingQuerySetup(cont);
			}
		});
		
		// 檔案管理，繪圖文件：檢視檔號對照表，設定製圖清單，儲存表單內容
		this.rm.registerProcessRequest("pd_drawingdoc_save", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				DocReportWIF.this.catchdocManagementMenu(cont);
				DocReportWIF.this.drawingQuerySave(cont);
			}
		});
		
		// 檔案管理，繪圖文件：檢視檔號對照表，設定製圖清單，更新表單內容
		this.rm.registerProcessRequest("pd_drawingdoc_update", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				DocReportWIF.this.catchdocManagementMenu(cont);
				DocReportWIF.this.drawingQueryUpdate(cont);
			}
		});
		
		// 檔案管理，繪圖文件：檢視檔號對照表，從儲存或更新的表單內容產生繪圖清單
		this.rm.registerProcessRequest("pd_drawingdoc_apply_saved", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				DocReportWIF.this.catchdocManagementMenu(cont);
				DocReportWIF.this.drawingApplySaved(cont);
			}
		});
		
		// 檔案管理，繪圖文件：檢視文件移轉表，從繪圖清單
		this.rm.registerProcessRequest("pd_show_transmittal_list", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				DocReportWIF.this.catchdocManagementMenu(cont);
				DocReportWIF.this.showTransmittalList(cont);
			}
		});
		
		// 檔案管理，繪圖文件：檢視文件移轉表，從繪圖清單，執行查詢
		this.rm.registerProcessRequest("pd_do_query_transmittal", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				DocReportWIF.this.catchdocManagementMenu(cont);
				DocReportWIF.this.doQueryTransmittals(cont);
			}
		});
		
		// 檔案管理，繪圖文件：開立施工圖說發送表
		this.rm.registerProcessRequest("pd_create_transmittal_info", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				DocReportWIF.this.catchdocManagementMenu(cont);
				DocReportWIF.this.setTransmittalInfoOfCreatingTransmittal(cont);
			}
		});
		
		// 檔案管理，繪圖文件：設定要發送的文件清單
		this.rm.registerProcessRequest("pd_create_transmittal_select", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				DocReportWIF.this.catchdocManagementMenu(cont);
				DocReportWIF.this.selectDocSourceOfCreatingTransmittal(cont);
			}
		});
		
		// 檔案管理，繪圖文件：發送施工圖說轉移表
		this.rm.registerProcessRequest("pd_transmittal_send_mail", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				DocReportWIF.this.catchdocManagementMenu(cont);
				DocReportWIF.this.sendTransmittalMail(cont);
			}
		});
		
		// 檔案管理，繪圖文件：發送施工圖說轉移表
		this.rm.registerProcessRequest("pd_do_transmittal_send_mail", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				DocReportWIF.this.catchdocManagementMenu(cont);
				DocReportWIF.this.doSendTransmittalMail(cont);
			}
		});
		
		// 檔案管理，繪圖文件：設定要發送的文件清單，查詢檔案管理項目
		this.rm.registerProcessRequest("pd_query_manage_doc", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				DocReportWIF.this.catchdocManagementMenu(cont);
				DocReportWIF.this.queryManageDoc(cont);
			}
		});
		
		// 檔案管理，繪圖文件：設定要發送的文件清單，查詢檔案管理項目，執行查詢
		this.rm.registerProcessRequest("pd_do_query_manage_doc", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				DocReportWIF.this.catchdocManagementMenu(cont);
				DocReportWIF.this.doQueryManageDoc(cont);
			}
		});
		
		// 檔案管理，繪圖文件：設定要發送的文件清單，查詢轉移表檔案管理項目
		this.rm.registerProcessRequest("pd_query_transmittal_doc", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				DocReportWIF.this.catchdocManagementMenu(cont);
				DocReportWIF.this.queryTransmittalDoc(cont);
			}
		});
		
		// 檔案管理，繪圖文件：設定要發送的文件清單，查詢轉移表檔案管理項目，執行查詢
		this.rm.registerProcessRequest("pd_do_query_transmittal_doc", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				DocReportWIF.this.catchdocManagementMenu(cont);
				DocReportWIF.this.doQueryTransmittalDoc(cont);
			}
		});
		
		// 檔案管理，繪圖文件：設定要發送的文件清單，查詢繪圖清單檔案管理項目
		this.rm.registerProcessRequest("pd_query_report_doc", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				DocReportWIF.this.catchdocManagementMenu(cont);
				DocReportWIF.this.queryReportDoc(cont);
			}
		});
		
		// 檔案管理，繪圖文件：設定要發送的文件清單，查詢繪圖清單檔案管理項目，執行查詢
		this.rm.registerProcessRequest("pd_do_query_report_doc", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				DocReportWIF.this.catchdocManagementMenu(cont);
				DocReportWIF.this.doQueryReportDoc(cont);
			}
		});
		
		// 檔案管理，繪圖文件：開立施工圖說發送表，設定要發送的文件清單，檢視表單結果(點取 查詢、繪圖或轉移，所轉入的結果頁面)
		this.rm.registerProcessRequest("pd_create_transmittal_docs_info", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				DocReportWIF.this.catchdocManagementMenu(cont);
				DocReportWIF.this.updateDocInfoOfCreatTransmittal(cont);
			}
		});
		
		// 檔案管理，繪圖文件：開立施工圖說發送表，設定要發送的文件清單，檢視表單結果，執行列印
		this.rm.registerProcessRequest("pd_report_print_transmittal", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				DocReportWIF.this.catchdocManagementMenu(cont);
				// The command name is passed on as cmd so getTransmittoJRXMLPath can choose the
				// template for this entry point.
				DocReportWIF.this.printTransmittoReport(cont, "pd_report_print_transmittal");
			}
		});
		
		// 檔案管理，繪圖文件：開立施工圖說發送表，設定要發送的文件清單，檢視設定製圖清單表單結果，執行列印
		this.rm.registerProcessRequest("pd_report_print_drawinglist", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				DocReportWIF.this.catchdocManagementMenu(cont);
				DocReportWIF.this.printDrawingListReport(cont);
			}
		});
		
		// 檔案管理，繪圖文件：開立施工圖說發送表，設定要發送的文件清單，檢視表單結果，建立發送表
		this.rm.registerProcessRequest("pd_create_transmittal_content", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				DocReportWIF.this.catchdocManagementMenu(cont);
				DocReportWIF.this.createTransmittalContent(cont);
			}
		});
		
		// 檔案管理，繪圖文件：已發送施工圖說轉移表，檢視歷史文件管繪圖清單
		this.rm.registerProcessRequest("pd_view_transmittal", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				DocReportWIF.this.catchdocManagementMenu(cont);
				DocReportWIF.this.viewTransmittal(cont);
			}
		});
		
		// 檔案管理，繪圖文件：設定要發送的文件清單，更新轉移表，更新歷史文件管繪圖清單
		this.rm.registerProcessRequest("pd_update_transmittal", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				DocReportWIF.this.catchdocManagementMenu(cont);
				DocReportWIF.this.updateTransmittal(cont);
			}
		});
		
		// 檔案管理，繪圖文件：設定要發送的文件清單，更新轉移表，進行更新
		this.rm.registerProcessRequest("pd_do_update_transmittal", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				DocReportWIF.this.catchdocManagementMenu(cont);
				DocReportWIF.this.doUpdateTransmittal(cont);
			}
		});
		
		// 檔案管理，繪圖文件：刪除移轉表，刪除歷史繪圖清單
		this.rm.registerProcessRequest("pd_abandoned_transmittal", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				DocReportWIF.this.catchdocManagementMenu(cont);
				DocReportWIF.this.abandonedTransmittal(cont);
			}
		});
		
		// 檔案管理，繪圖文件：設定要發送的文件清單，轉移表預覽
		this.rm.registerProcessRequest("pd_preview_transmittal", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				DocReportWIF.this.catchdocManagementMenu(cont);
				DocReportWIF.this.previewTransmittal(cont);
			}
		});
		
		// 文件中心，繪圖文件：檢視檔號對照表
		this.rm.registerProcessRequest("pd_doc_base_drawingdoc_view", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				DocReportWIF.this.catchDocBaseManagementMenu(cont);
				DocReportWIF.this.docBaseDrawingView(cont);
			}
		});
		
		// 文件中心，繪圖文件：檢視檔號對照表，設定製圖清單
		this.rm.registerProcessRequest("pd_doc_base_drawingdoc_setup", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				DocReportWIF.this.catchDocBaseManagementMenu(cont);
				DocReportWIF.this.docBaseDrawingQuerySetup(cont);
			}
		});
		
		// 文件中心，繪圖文件：檢視檔號對照表，設定製圖清單，儲存表單內容
		this.rm.registerProcessRequest("pd_doc_base_drawingdoc_save", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				DocReportWIF.this.catchDocBaseManagementMenu(cont);
				DocReportWIF.this.docBaseDrawingQuerySave(cont);
			}
		});
		
		// 文件中心，繪圖文件：檢視檔號對照表，設定製圖清單，更新表單內容
		this.rm.registerProcessRequest("pd_doc_base_drawingdoc_update", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				DocReportWIF.this.catchDocBaseManagementMenu(cont);
				DocReportWIF.this.docBaseDrawingQueryUpdate(cont);
			}
		});
		
		// 文件中心，繪圖文件：檢視檔號對照表，從儲存或更新的表單內容產生繪圖清單
		this.rm.registerProcessRequest("pd_doc_base_drawingdoc_apply_saved", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				DocReportWIF.this.catchDocBaseManagementMenu(cont);
				DocReportWIF.this.docBaseDrawingApplySaved(cont);
			}
		});
		
		// 文件中心，繪圖文件：檢視檔號對照表，設定繪圖清單轉印
		this.rm.registerProcessRequest("pd_doc_base_report_print_drawinglist", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
				DocReportWIF.this.catchDocBaseManagementMenu(cont);
				DocReportWIF.this.printDocBaseDrawingListReport(cont);
			}
		});
	}

	// ------------------------------------------
	// 清除從 管理文件 到 施工圖說發送表 所存放的 關鍵 虛擬 session
	// ------------------------------------------
	private void clearTransmittalVirtualSessin(WebContext cont, ProjectPath pp) {
		// Drops every per-project key that the create or update flow fills: header form, managed
		// and other query results, chosen doc keys, copies and pieces maps, and the transmittal
		// being edited. With project object key 42 the names become Transmittal_info42,
		// manage_doc_list42 and so on. The cached drawing-list report info, the transmittal list
		// and the sort state are left in place.
		Company company = TMWMUtil.getCompany(cont);
		String domainId = company.getDomainId();
		session.removeAttribute(cont, domainId, "Transmittal_info" + pp.getProjObjKey());
		session.removeAttribute(cont, domainId, "manage_doc_list" + pp.getProjObjKey());
		session.removeAttribute(cont, domainId, "other_doc_list" + pp.getProjObjKey());
		session.removeAttribute(cont, domainId, "transmittal_doc_key_list" + pp.getProjObjKey());
		session.removeAttribute(cont, domainId, "copies_map" + pp.getProjObjKey());
		session.removeAttribute(cont, domainId, "pieces_map" + pp.getProjObjKey());
		session.removeAttribute(cont, domainId, "update_transmittal" + pp.getProjObjKey());
	}

	// -----------------------
	// 取得由管理應用的渲染頁
	// -----------------------
	private String getMenuCatch(WebContext cont) {
		// Reads the menu tag left by the catch methods or the view handlers; pd_management is
		// returned when nothing has been stored yet for this domain.
		Company company = TMWMUtil.getCompany(cont);
		String domainId = company.getDomainId();
		String showMenu = (String) session.getAttribute(cont, domainId, "menuTag");		
		if (showMenu == null) { showMenu = "pd_management"; }
		return showMenu; 
	}
	
	// --------------------------
	// 判斷是否 由 檔號對照表 進入
	// --------------------------
	private boolean isDocBase(WebContext cont) {
		// Besides returning whether the session's docBase flag equals "Y", this puts isDocBase and
		// docBase into the context for the templates, so calling it only for that effect still
		// matters. Any other value, or no value, yields false and leaves the context untouched.
		Domain domain = TMWMUtil.getDomain(cont);
		String domainID = domain.getDomainID();
		String docBase = (String) session.getAttribute(cont, domainID, "docBase");		
		boolean isDocBase = false;
		
		if(docBase != null && docBase.equals("Y")) {
			isDocBase = true;
			cont.put("isDocBase", "Y");
			cont.put("docBase", "Y");
		}
		
		return isDocBase;
	}
	
	/**
	 * Picks the comma-separated knowledge types from the most specific owner on the path: the task
	 * when one is set, otherwise the doc-holding topic, otherwise the project; a null string
	 * counts as empty. Each token becomes an Integer, so "3,8" yields [3, 8]. A token that is not
	 * a decimal integer makes Integer.valueOf throw NumberFormatException, which is not caught
	 * here.
	 */
	private List getKnowledgeKeyList(WebContext cont, Company company, ProjectPath pp) {
		
		List keyStrList = null;
		List keyIntegerList = new LinkedList();
		Topic pathTopic = pp.getDocHoldingTopic();
		if( pp.getTask() != null  ) {
			TaskBase _parentTask = pp.getTask().getTaskBase();
			keyStrList = CtuUtil.makeTokens( (_parentTask.getKnowledgeTypes() != null) ? _parentTask.getKnowledgeTypes() : "", "," );
		} else if( pathTopic != null ){
			TopicBase _parentTopic = pathTopic.getTopicBase();
			keyStrList = CtuUtil.makeTokens( (_parentTopic.getKnowledgeTypes() != null) ? _parentTopic.getKnowledgeTypes() : "", "," );
		}
		else {
			ProjectBase projBase = pp.getProject().getProjBase();
			keyStrList = CtuUtil.makeTokens( (projBase.getKnowledgeTypes() != null) ? projBase.getKnowledgeTypes() : "", "," );
		}
		
		Iterator it = keyStrList.iterator();
		
		while(it.hasNext()){
			Integer kmKey  = Integer.valueOf((String) it.next());
			keyIntegerList.add(kmKey);
		}
			
		return keyIntegerList;
	}
	
	// -------------------------------------------
	//           檔號對照表 起始介面
	//           Action: pd_drawingdoc_view
	// -------------------------------------------
	private void docDrawingView(WebContext cont) throws ServerException {
		
		// Entry page of the file-management drawing list: stores its own tag as menuTag, lists the
		// project's drawing-list items, and chooses which menu entry to highlight.
		Company company = TMWMUtil.getCompany(cont);
		String domainId = company.getDomainId();
		session.setAttribute(cont, domainId, "menuTag", "pd_drawingdoc_view");
		isDocBase(cont);
		CtuResourceBundle rb = TMWMUtil.getResourceBundle(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
			
		List drawing_items = _docReportIF.getDrawingListItems(company, pp.getProject(), user, rb);	
		cont.put("drawing_items", drawing_items);
		
		// Defaults to view 10 when the request gives no index; the value goes back to the template
		// unchanged.
		int selectedViewIndex = fs.getInt("SelectedViewIndex", 10);
		cont.put("SelectedViewIndex" , selectedViewIndex);
		
		String menuTag = "pd_drawingdoc_view";
		
		// 如果在 檔案管理 執行到 其他表單 則顯示 其他表單
		if(selectedViewIndex == 12) {
			menuTag = "pd_drawingdoc_other_list_view";
		}
		
		TMWMUtil.setFormSetting(cont, fs);
		// The menu tag differs for view 12, but the body template is pd_drawingdoc_view in both
		// cases.
		TMWMUtil.setDisplay(cont, null, menuTag, "pd_drawingdoc_view");
	}
	
	// -------------------------------------------
	//           檔號對照表 - 設定製圖清單
	//           Action: pd_drawingdoc_setup
	// -------------------------------------------
	private void drawingQuerySetup(WebContext cont) throws ServerException {
		
		// Prepares the drawing-list setup form: task UDA and SDA definitions of the chosen set,
		// the knowledge tree, the path's knowledge keys, and the saved query loaded back into the
		// form.
		List _taskUdaDefList = null;
		List _taskSdaDefList = null;
		
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project proj = pp.getProject();
		// A missing uda_set reads as -1 and falls back to set 5; any other value, including 0, is
		// used as given.
		int udaSet = fs.getInt("uda_set", -1) != -1? fs.getInt("uda_set", -1) : 5;
		cont.put("SelectedUdaSet", udaSet);
		
		_taskUdaDefList = proj.getProjUda().getTaskUdaOrder(udaSet);
		_taskSdaDefList = proj.getProjSda().getSdaOrder(udaSet);
		
		
		// 僅將設定允許在summary view呈現的 執行項目uda欄位 顯示於畫面上
		List temp_taskUdaDefList = new LinkedList();
		for (int i = 0; i < _taskUdaDefList.size(); i++) {
			UdaDef ud = (UdaDef) _taskUdaDefList.get(i);
			if (ud.isInSummaryView()) {
				temp_taskUdaDefList.add(ud);
			}
		}
		
		// 僅將設定允許在summary view呈現的 執行項目sda欄位 顯示於畫面上
		List temp_taskSdaDefList = new LinkedList();
		for (int i = 0; i < _taskSdaDefList.size(); i++) {
			SdaDef sd = (SdaDef) _taskSdaDefList.get(i);
			if (sd.isInSummaryView()) {
				temp_taskSdaDefList.add(sd);			
			}
		}
		
		_taskUdaDefList = temp_taskUdaDefList;
		_taskSdaDefList = temp_taskSdaDefList;

		cont.put("taskUdaDefList", _taskUdaDefList);
		cont.put("taskSdaDefList", _taskSdaDefList);
		
		KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
		cont.put("treeRoot", kr );
		
		List knowledgeKeyList = this.getKnowledgeKeyList(cont, company, pp);
		cont.put("knowledgeKeyList", knowledgeKeyList );
		
		
		// Clears request values for every level-0 UDA field and the taskUDA and knowledges fields
		// before populateDrawingListToFormSetting runs, so the form shows the stored query rather
		// than leftovers from the request.
		for( int udaRefNo : ProjUda.getAllUdaRefNoByUdaLevel(0) ) {
			fs.remove("uda"+udaRefNo);
		}
		fs.remove("taskUDA");
		fs.remove("knowledges");

		
		// The returned key travels in the form as drawingListKey; pd_drawingdoc_update needs it
		// and rejects a negative one.
		int drawingListKey = _docReportIF.populateDrawingListToFormSetting(company, proj, fs);
		fs.put("drawingListKey", Integer.toString(drawingListKey));
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "pd_drawingdoc_view", "pd_drawingdoc_setup");
	}
	

	// -------------------------------------------------------
	//           檔號對照表 - 設定製圖清單 - 儲存表單內容
	//           Action: pd_drawingdoc_save
	// -------------------------------------------------------
	private void drawingQuerySave(WebContext cont) throws ServerException {
		// Stores a new drawing-list query for the project under UDA set 5 and shows a done page
		// whose continue button returns to the caught menu tag.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project proj = pp.getProject();
		int udaSet = 5;
		
		// queryby stays -1 when the field is not a plain integer. Only 300 copies the knowledges
		// selection into knowledge_keys; any other value removes knowledge_keys so an earlier
		// selection is not saved with the query.
		int queryby = -1;
		try {
			 queryby = Integer.parseInt(fs.getValue("queryby"));
		}catch (NumberFormatException ex) {}
		
		if (queryby == 300) {
			fs.put("knowledge_keys", fs.getValue("knowledges"));
		} else {
			fs.remove("knowledge_keys");
		}

		// A blank name falls back to the project object key plus " DrawingList"; project 42 gives
		// "42 DrawingList".
		String reportName = fs.getValue("report_name").trim();
		if (reportName.trim().length() == 0) {
			reportName = pp.getProjObjKey() + " DrawingList";
		}
		
		
		ValidationException ve = new ValidationException(); 
		boolean pass = false;
		
		if (reportName.length() > 0) {
			pass = true;
		}		
		
		if (pass) {
			// Creation runs inside a lock on this controller instance, so concurrent save requests
			// through it create their reports one at a time.
			synchronized (this) {
				 _docReportIF.createDocReport(company, user, proj,
					 reportName, udaSet, queryby, fs);
			}
			
			String menuTag = getMenuCatch(cont);
			TMWMUtil.setDoneMessage(cont, "msg.done.drawing_list_saved");
			// uda_set 5 rides on the continue button so the next page opens the same definition
			// set.
			TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, "uda_set", udaSet+"");
			TMWMUtil.setDisplay(cont, null, "pd_drawingdoc_view", null);
		} else {
			ve.addMessage("report_name", "msg.validation.value_required");
			fs.markLabel("report_name");
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			
			String menuTag = getMenuCatch(cont);
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, menuTag, "pd_drawingdoc_view");
		}
	}
	
	
	// -------------------------------------------
	//           檔號對照表 - 設定製圖清單 - 更新表單內容 
	//           Action: pd_drawingdoc_update
	// ------------------------------------------	
	private void drawingQueryUpdate(WebContext cont) throws ServerException {
		// Overwrites an existing drawing-list query identified by drawingListKey, which
		// drawingQuerySetup placed into the form.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project proj = pp.getProject();
		int udaSet = 5;

		int queryby = -1;
		
		try {
			 // A "uda" prefix is stripped before parsing, so "uda12" gives 12 and "300" gives 300;
			 // anything still non-numeric leaves -1.
			 String strQueryby = fs.getValue("queryby");
			 strQueryby = strQueryby.replaceAll("uda", "");
			 queryby = Integer.parseInt(strQueryby);
		} catch ( NumberFormatException ex ) {}
		
		if (queryby == 300) {
			fs.put("knowledge_keys", fs.getValue("knowledges"));
		} else {
			fs.remove("knowledge_keys");
		}
		
		int reportKey = fs.getInt("drawingListKey", -1);
		
		// A negative key means setup produced no saved report, so there is nothing to update.
		if (reportKey < 0 ) {
			 throw new InvalidParameterServerException("query was not saved before");
		}
		
		String reportName = fs.getValue("report_name").trim();
		
		if (reportName.trim().length() == 0) {
			reportName = pp.getProjObjKey() + " DrawingList";
		}
		
		ValidationException ve = new ValidationException(); 
		boolean pass = false;
		
		if (reportName.length() > 0) {
			pass = true;
        }
		
		if (pass) {
			_docReportIF.updateDocReport(company, user, proj,
				  reportKey, reportName, udaSet, queryby, fs);	
			
			String menuTag = getMenuCatch(cont);
			
			TMWMUtil.setDoneMessage(cont, "msg.done.drawing_list_saved");
			TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, "uda_set", udaSet+"");
			TMWMUtil.setDisplay(cont, null, "pd_drawingdoc_view", null);
		}	else {
			
			// This branch builds the message text from the company's message bundle, while the
			// save handler passes the bare message key.
			HttpLanguage language = company.getHttpLanguage();
			CtuResourceBundle rb = CtuResourceBundle.getCtuResourceBundle("message", language.getLocale(), company.getCompanyKey());
			
			ve.addMessage("report_name", rb.getString("msg.validation.value_required"));
			fs.markLabel("report_name");
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, null, "pd_drawingdoc_view");
		}
		
	}	
	
	// -------------------------------------------
	//檔號對照表 - 設定製圖清單 - 產生繪圖清單
	//     Action: pd_drawingdoc_apply_saved
	// -------------------------------------------	
	private void drawingApplySaved(WebContext cont) throws ServerException {
		// Runs the saved query to build drawing-list report info for display, and caches it per
		// project for pd_report_print_drawinglist.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project proj = pp.getProject();
		int projObjKey = proj.getProjObjKey();
		ValidationException ve = new ValidationException();
		DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);
		
		String reportName = (String) fs.getValue("reportName");
		cont.put("reportName", reportName);
		
		List drawingInfos = new LinkedList();
		
		// The service collects validation problems into ve; when it throws, the still-empty list
		// and those messages go back to the view page.
		try {
			 drawingInfos = _docReportIF.makeDrawingListReportInfo(pp, company, user, fs, ve, dp);
		} catch (ValidationException validationException) {
			cont.put("DrawingListReportInfos", drawingInfos);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, "pd_drawingdoc_view", "pd_drawingdoc_view");
			
			return;
		}
		
		cont.put("DrawingListReportInfos", drawingInfos);
		
		// Without this cache the print handler finds nothing and returns without writing a report.
		cacheDrawingListReportInfosList(cont, projObjKey, drawingInfos);
		
		String menuTag = getMenuCatch(cont);
		
		TMWMUtil.setDisplay(cont, null, menuTag, "pd_drawingdoc_apply_saved");		
	}
	
	
	// -----------------------------------------------------
	// menuTag 不是 pd_management 時才回傳，否則回傳空字串
	// -----------------------------------------------------
	private String getMenuTagForUdaSet(WebContext cont) {
		// Calls getMenuCatch twice, reading the same session value both times. Returns an empty
		// string for pd_management so callers can tell the default from a recorded tag.
		String menuTag  = "";
		if( !getMenuCatch(cont).equals("pd_management") ) {
			menuTag = getMenuCatch(cont);
		}
		return menuTag;
	}
	
	/**
	 * Picks the redirect target: the recorded menu tag when it is anything but pd_management,
	 * otherwise doc_base on the document-centre path or pd_management. Calling it also runs
	 * isDocBase, which puts the docBase flags into the context for the template.
	 */
	private String getRedirectMenuTag(WebContext cont) {
		boolean isDocBase = isDocBase(cont);
		String redirCmd = "pd_management";
		if( isDocBase ) {
			redirCmd = "doc_base";
		}
		String menuTag = getMenuTagForUdaSet(cont);
		if( menuTag.length() > 0 ) {  // 有 menuTag 時以其為轉址目標
			redirCmd = menuTag;
		}
		return redirCmd;
	}
	
	// -------------------------------------------
	//檔號對照表 - 設定製圖清單 - 呈現施工圖說發送表
	//     Action: pd_show_transmittal_list
	// -------------------------------------------	
	private void showTransmittalList(WebContext cont) throws ServerException {
		
		// Shows the paged transmittal list. A plain visit reloads it with default filters; a sort
		// or page request reuses the list saved in the session by the previous request and, for
		// sorts, toggles direction.
		Company company = TMWMUtil.getCompany(cont);
		String domainId = company.getDomainId();
		isDocBase(cont);
		getRedirectMenuTag(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		
		boolean atLeastHasOne = false;
		List transList = null;
		
		boolean isSort = fs.containsKey("sort_key");
		boolean isPage = fs.containsKey("page");
		int recordNumPerPage = app.getRecordsPerPage();
		int pageNum = fs.getInt("page" , 1);	
		
		// Neither sort_key nor page in the request means a fresh visit: the created_at filter
		// fields are reset with the third set to "5", only live transmittals are requested, and
		// any remembered sort column is forgotten.
		if (isSort == false && isPage == false) {
			fs.put("created_at_0", "");
			fs.put("created_at_1", "");
			fs.put("created_at_2", "5");
			fs.put("show_type", "live");
			
			session.removeAttribute(cont, domainId, "sort_key" + pp.getProjObjKey());
			
			try {
				transList = (List) _docReportIF.loadTransmittalsByExtraWhere(company.getCompanyKey(), pp.getProjObjKey(), fs);
			} catch (ValidationException e) {
				TMWMUtil.setValidationMessages(cont, e.getMessages());
				throw new ServerException(e);
			}
			
			// Fresh results are ordered by attribute index 1001 with isSortedUp false, the same
			// default order doQueryTransmittals uses.
			_docReportIF.sortTransmittalList(false, 1001, transList);
			
			// take out the sortIng status
			session.removeAttribute(cont, domainId, "sortIng");

		} else { 			
			// Sort and page requests work on the list stored under Transmittal_list plus the
			// project key at the end of the last call; a missing entry gives an empty list.
			transList =  (List) session.getAttribute(cont, domainId, "Transmittal_list" + pp.getProjObjKey());
			if (transList == null) {
				transList = new LinkedList();
			}
		}
		
		if (isSort) {
			int sortedAttrIndex = fs.getInt("sort_key", 0);
			
			if (sortedAttrIndex == 0) {
				_cat.warn("~accident~ sortedAttrIndex is Zero ");
			}
			
			boolean isSortedUp = false;
			// Clicking the same column twice flips direction. With column 3: the first click finds
			// no stored key, sorts ascending and stores "3"; the second matches "3", removes it
			// and sorts descending; a third finds no key again and sorts ascending. Clicking a
			// different column stores it and sorts ascending.
			String previousSortKey = (String) session.getAttribute(cont, domainId, "sort_key" + pp.getProjObjKey());
			
			if (previousSortKey == null) {
			   // this is a new sort condition
			   isSortedUp = true;    // sort from small to big
			   session.setAttribute(cont, domainId, "sort_key" + pp.getProjObjKey(), sortedAttrIndex+"");
			   
			} else if (previousSortKey.equals(sortedAttrIndex+"")) {
			   // the previous sort condition has a same attr index
				session.removeAttribute(cont, domainId, "sort_key" + pp.getProjObjKey());
				isSortedUp = false;   // sort from big to small
				
			} else {
			   // this is a new sort condition
			   isSortedUp = true;    // sort from small to big
			   session.setAttribute(cont, domainId, "sort_key" + pp.getProjObjKey(), sortedAttrIndex+"");
			}
	
			_docReportIF.sortTransmittalList(isSortedUp, sortedAttrIndex, transList);
			
			cont.put("sorted_attr_index", sortedAttrIndex);
			cont.put("is_sorted_up", isSortedUp);
			// These three session values let later page requests, which carry no sort_key, show
			// the column and direction of the last sort.
			session.setAttribute(cont, domainId, "sortIng", "true");	
			session.setAttribute(cont, domainId, "sorted_attr_index", sortedAttrIndex+"");
			session.setAttribute(cont, domainId, "is_sorted_up", isSortedUp+"");	
		
		} else {  // this is not really a sort
			
			// sortIng is set only by a sort request and cleared on a fresh visit or a new query,
			// so only page requests that follow a sort restore its column and direction.
			Boolean isSortIng = session.getAttribute(cont, domainId, "sortIng") != null? true : false;
			
			// for 分頁， sortedAttrIndex or isSortedUp can be empty.
			int sortedAttrIndex = fs.getInt("sort_key", 0);
			boolean isSortedUp = false;
			
			if (isSortIng) {
				String sortedAttrIndexStr = (String) session.getAttribute(cont, domainId, "sorted_attr_index");				
				String isSortedUpStr = (String) session.getAttribute(cont, domainId, "is_sorted_up");	
				if (sortedAttrIndexStr!= null && sortedAttrIndexStr.length() > 0) {
					sortedAttrIndex = Integer.parseInt(sortedAttrIndexStr);
				}
				
				if (isSortedUpStr != null && isSortedUpStr.length() > 0) {
					isSortedUp = isSortedUpStr.equalsIgnoreCase("true")? true : false;
				}
				cont.put("sorted_attr_index", sortedAttrIndex);
				cont.put("is_sorted_up", isSortedUp);
			}
		}
		
		// An empty filtered list triggers an unfiltered load only to set atLeastHasOne, which
		// tells the template whether the project has no transmittals at all or just none matching.
		if (transList == null || transList.size() == 0) { 
			List allTransmittalList = _docReportIF.loadTransmittals(company, pp.getProjObjKey());
			
			if (allTransmittalList != null && allTransmittalList.size() > 0) {
					atLeastHasOne = true;
			} else {
					atLeastHasOne = false;
			}
		} else {
			atLeastHasOne = true;
		}

		// Pages are cut from the full list by page number and page size; with 20 records per page
		// and 45 transmittals the page button appears because 45 exceeds 20.
		List resultList = CtuWMUtil.makePage(transList, pageNum, recordNumPerPage);
		
		int totalPages = CtuWMUtil.calculateTotalPages(transList, recordNumPerPage);
		int lastRecord = transList.size();
		
		if (lastRecord > recordNumPerPage) {
			cont.put("showPageButton", "Y");
		}
		
		cont.put("pageNum", pageNum);
		cont.put("totalPages", totalPages );
		session.setAttribute(cont, domainId, "resultList", resultList);
		cont.put("resultList", resultList );
		cont.put("atLeastHasOne", atLeastHasOne);
		cont.put("transList", transList);
		// The whole list, not just the current page, is saved so the next sort or page request can
		// work from it.
		session.setAttribute(cont, domainId, "Transmittal_list" + pp.getProjObjKey(), transList);
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "pd_show_transmittal_list", "pd_show_transmittal_list");
		
	}
	
	// -------------------------------------------
	//檔號對照表 - 設定製圖清單 - 開立施工圖說發送表 - 查詢操作
	//         Action: pd_do_query_transmittal
	// -------------------------------------------	
	private void doQueryTransmittals(WebContext cont) throws ServerException {
		
		// Runs a user-entered filter over the project's transmittals, resets any sort state, and
		// shows the requested page, the first by default.
		Company company = TMWMUtil.getCompany(cont);
		String domainId = company.getDomainId();
		boolean isDocBase = isDocBase(cont);
		getRedirectMenuTag(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		// Unlike showTransmittalList, the cached path lookup here passes the docBase flag as well.
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		
		boolean atLeastHasOne = true;
		List transList = null;
		
		int recordNumPerPage = app.getRecordsPerPage();
		int pageNum = fs.getInt("page" , 1);
		
		// Always takeoff the incomplete sorting related things
		session.removeAttribute(cont, domainId, "sort_key" + pp.getProjObjKey());
		session.removeAttribute(cont, domainId, "sortIng");
		
		try {
			 transList = (List) _docReportIF.loadTransmittalsByExtraWhere(company.getCompanyKey(), pp.getProjObjKey(), fs);
		} catch (ValidationException ve) {
			// atLeastHasOne is fixed at true in this handler, including when the filter is
			// rejected.
			cont.put("atLeastHasOne", atLeastHasOne);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, "pd_drawingdoc_view", "pd_show_transmittal_list");
			return;
		}
		
		_docReportIF.sortTransmittalList(false, 1001, transList);

		List resultList = CtuWMUtil.makePage(transList, pageNum, recordNumPerPage);
		int totalPages = CtuWMUtil.calculateTotalPages(transList, recordNumPerPage);
		int lastRecord = transList.size();
		
		if (lastRecord > recordNumPerPage) {
			cont.put("showPageButton", "Y");
		}

		cont.put("pageNum", pageNum);
		cont.put("totalPages", totalPages );
		session.setAttribute(cont, domainId, "resultList", resultList);
		cont.put("resultList", resultList );
		cont.put("atLeastHasOne", atLeastHasOne);
		cont.put("transList", transList);
		session.setAttribute(cont, domainId, "Transmittal_list" + pp.getProjObjKey(), transList);
		
		// queryNothing carries a message key that the template shows when the filter matched
		// nothing on this page.
		if (resultList == null || resultList.size() == 0) {
			cont.put("queryNothing", "wm.label.text_search_empty");
		}
		
		TMWMUtil.setFormSetting(cont, fs);		
		TMWMUtil.setDisplay(cont, null, "pd_drawingdoc_view", "pd_show_transmittal_list");
	}
	
	
	// -------------------------------------------
	//檔號對照表 - 設定製圖清單 - 開立施工圖說發送表 - 設定製圖清單，主檔資訊設定(主頁)
	//        Action: pd_create_transmittal_info
	// -------------------------------------------	
	private void setTransmittalInfoOfCreatingTransmittal(WebContext cont) throws ServerException, SkipTemplateException {
		
		// Opens the header form for a new transmittal. With updateTransmittal the form is replaced
		// by the header saved earlier in the session; with allNewTransmittal all transmittal state
		// is cleared first and, if copyFrom names an existing transmittal, the request is
		// forwarded to the preview instead.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		String domainId = company.getDomainId();
		boolean isDocBase = isDocBase(cont);
		getRedirectMenuTag(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		
		if(fs.containsKey("isFromPreview")) {
			cont.put("isFromPreview", true);
		}
		
		// Only users who can work in the project may start a transmittal; the same canWork check
		// guards each later step of the create flow.
		if (!pp.canWork()) {
		    throw new AccessViolationServerException("user " + user.getUserKey() + " cannot add transmittal , projKey " + pp.getProjObjKey());
		}
		
        if(fs.containsKey("updateTransmittal") ) {  
			// Reusing the stored FormSetting restores what the user typed before moving on to
			// document selection.
			FormSetting oldFs = (FormSetting) session.getAttribute(cont, domainId, "Transmittal_info"+ pp.getProjObjKey());
			fs = oldFs;
		} else if(fs.containsKey("allNewTransmittal")) {
			// Clearing comes before the copy attempt, so a copy that cannot be made still starts
			// from an empty selection.
			clearTransmittalVirtualSessin(cont, pp);	
		    boolean isSuccessful = setTransmittalInfoOfCreatingTransmittal_copiesFrom(cont);
		    if (isSuccessful) {
		        return;
		    }
		}
		
		// Today's date goes to the template as nowDate, and newFirst marks the header step of the
		// create flow.
		CtuDate nowDate = new CtuDate();
		nowDate.setToToday();
		
		KnowledgeRoot knowledgeRoot = knowledgeIF.getKnowledgeRoot(company);
		cont.put("KnowledgeRoot", knowledgeRoot);
		cont.put("nowDate", nowDate);
		cont.put("newFirst", true);
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null,"pd_show_transmittal_list", "pd_update_transmittal");		
	}
	
	/**
	 * 開新增transmittal的畫面，但欄位和一些相關virtual session的資料實際上是從另一張transmittal複製而來
	 * @param cont
	 * @return true=已轉至預覽頁; false=照原本畫面更新方式更新
	 * @throws ServerException
	 * @throws SkipTemplateException
	 */
	private boolean setTransmittalInfoOfCreatingTransmittal_copiesFrom(WebContext cont) throws ServerException, SkipTemplateException {
		
        Company company = TMWMUtil.getCompany(cont);
        String domainId = company.getDomainId();
        HttpLanguage lang = TMWMUtil.getLanguage(cont);
        boolean isDocBase = isDocBase(cont);
        getRedirectMenuTag(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
        
        // Needs copyFrom to name a transmittal of the current project; -1 or an unknown key
        // returns false and the caller shows the blank header form.
        int transKey = fs.getInt("copyFrom", -1);
        if(transKey == -1) {
            return false;
        }
        
        Transmittal transmittal = _docReportIF.getTransmittal(company, pp.getProjObjKey(), transKey);
        if(transmittal == null) {
            return false;
        }
        
        HashMap<String, String> copiesMap = new HashMap<String, String>();
        HashMap<String, String> piecesMap = new HashMap<String, String>();
        
        // transmittal to docList(and repair maps, too)
        List<Transmittal> transList = new LinkedList<Transmittal>();
        transList.add(transmittal);
        // Loads the transmittal's documents and fills copiesMap and piecesMap with its
        // per-document counts, which the preview later reads back from the session.
        List<Doc> docList = _docReportIF.loadDocListFromTransmittals(transList, pp.getProject(), company, copiesMap, piecesMap, true);
        
        // 放入virtual session
        session.setAttribute(cont, domainId, "Transmittal_info"+ pp.getProjObjKey(), setTransmittalInfoOfCreatingTransmittal_copiesFrom_transmittal2Fs(company, lang, transmittal));
        session.setAttribute(cont, domainId, "transmittal_doc_key_list"+ pp.getProjObjKey(), setTransmittalInfoOfCreatingTransmittal_copiesFrom_docList2DocKeyList(docList));
        session.setAttribute(cont, domainId, "copies_map" + pp.getProjObjKey(), copiesMap);
        session.setAttribute(cont, domainId, "pieces_map" + pp.getProjObjKey(), piecesMap);
        
        // Forwarding runs pd_preview_transmittal within this request; since comeBackToPreview is
        // absent, the preview fills its form from the header stored just above.
        rm.forwardRequest(cont, "pd_preview_transmittal");
        
        return true;
	}
	
	private FormSetting setTransmittalInfoOfCreatingTransmittal_copiesFrom_transmittal2Fs(Company company, HttpLanguage lang, Transmittal ts) {
	    // Turns a saved transmittal's header into form values; the issue date is formatted in the
	    // user's locale and the company time zone, and knowledges_show holds display names for the
	    // stored knowledge keys.
	    FormSetting ret = new FormSetting();
	    ret.put("org", ts.getOrg());
	    ret.put("issued_at", FormSetting.formatDate(ts.getIssuedAt(), lang.getLocale(), company.getTimeZone()));
	    ret.put("unit", ts.getUnit());
	    ret.put("issued_by", ts.getIssuedBy());
	    ret.put("person", ts.getPerson());
	    ret.put("original_sn", ts.getOriginalSN());
	    ret.put("person_cc", ts.getPersonCC());
	    ret.put("engineering_sn", ts.getEngineeringSN());
	    ret.put("description", ts.getDescription());
	    ret.put("note", ts.getNote());
	    
	    ret.put("knowledges_show", knowledgeIF.getKnowledgeRoot(company).getKnowledgesNameByKnowledgesKey(ts.getKnowledges()));
	    
	    ret.put("knowledges", ts.getKnowledges()); 
	    return ret;
	}
	
	private List<String> setTransmittalInfoOfCreatingTransmittal_copiesFrom_docList2DocKeyList(List<Doc> docList) {
	    // Doc keys become strings because the selection list and the copies and pieces maps
	    // compare string keys.
	    List<String> ret = new LinkedList<String>();
	    for(Doc doc : docList) {
	        ret.add(doc.getDocObjKey()+"");
	    }
	    return ret;
	}
	
	private boolean validateTransmittalInfo(WebContext cont)  {
		
		// Returns true when the header failed validation, after rendering the header page with the
		// messages; callers must stop on true. unit must not be empty, with its label taken from
		// the user's resource bundle, and issued_at is checked as a date.
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		Company company = TMWMUtil.getCompany(cont);
		
		ValidationException ve = new ValidationException();
		
		BasicValidation.validateEmpty(fs, "unit",  user.getResourceBundle().getString("wm.label.receive_unit") , false, ve);
		BasicValidation.validateDate(fs, "issued_at",  "" , true, true, ve);
		
		KnowledgeRoot knowledgeRoot = knowledgeIF.getKnowledgeRoot(company);
		cont.put("KnowledgeRoot", knowledgeRoot);
	
		if (ve.hasMessage()) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			cont.put("newFirst", true);
			TMWMUtil.setDisplay(cont, null,"pd_show_transmittal_list", "pd_update_transmittal");
			return true;
		}
		
		return false;		
	}
	
	// 將表單上各文件的份數與張數記錄到 virtual session
	private void recordDocSettingOfTransmittal(WebContext cont) throws ServerException {
				
		// Captures the parts and sheets typed on the current page into fresh maps keyed by doc key
		// and stores them, replacing whatever the session held, so counts for documents not on
		// this page are dropped.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		String domainId = company.getDomainId();
		boolean isDocBase = isDocBase(cont);
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		
		if (!pp.canWork()) {
		    throw new AccessViolationServerException("user "+ user.getUserKey() + " cannot add transmittal , projKey " +
		        pp.getProjObjKey());
		}
		
		FormSetting fs = new FormSetting(cont.getRequest());
		HashMap copiesMap = new HashMap(); 
		HashMap piecesMap = new HashMap();
		
		
		// Rows are read as 0_doc_key, 1_doc_key and so on, stopping at the first missing index;
		// rows 0, 1 and 3 record only 0 and 1.
		for (int i = 0; fs.containsKey(i+"_doc_key") ; i++) {
			String docKey = fs.getValue(i+"_doc_key");
			String parts = fs.getValue(i+"_parts");  // 份
			String sheets = fs.getValue(i+"_sheets");  // 張
			copiesMap.put(docKey, parts);
			piecesMap.put(docKey, sheets);
		}
		session.setAttribute(cont, domainId, "copies_map" + pp.getProjObjKey(), copiesMap);
		session.setAttribute(cont, domainId, "pieces_map" + pp.getProjObjKey(), piecesMap);	
	}
	

	// 合併 virtual session 與表單上的份數與張數，並移除被刪除文件的設定
	private void readDocSettingOfTransmittal(WebContext cont,  HashMap copiesMap, HashMap piecesMap, List delKeyList) throws ServerException {
		
		// Fills the caller's maps: stored session values first, then the page's rows overwrite
		// them by doc key, and the merged maps are stored back. Example: the session holds {5: 2}
		// and the page sends 0_doc_key=5 with 0_parts=3, so copiesMap ends as {5: 3}.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		String domainId = company.getDomainId();
		boolean isDocBase = isDocBase(cont);
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		
		if (!pp.canWork()) {
		    throw new AccessViolationServerException("user "+ user.getUserKey() + " cannot add transmittal , projKey " +
		        pp.getProjObjKey());
		}
		
		FormSetting fs = new FormSetting(cont.getRequest());
		Map tmpCopiesMap = (Map) session.getAttribute(cont, domainId, "copies_map" + pp.getProjObjKey());
		Map tmpPiecesMap = (Map) session.getAttribute(cont, domainId, "pieces_map" + pp.getProjObjKey());
		
		if (tmpCopiesMap != null) {
			copiesMap.putAll(tmpCopiesMap);
		}
		
		if (tmpPiecesMap != null) {
			piecesMap.putAll(tmpPiecesMap);
		}
		
		// Row reading stops at the first missing index, as in recordDocSettingOfTransmittal.
		for (int i = 0; fs.containsKey(i+"_doc_key"); i++) {
			String docKey = fs.getValue(i+"_doc_key");
			String parts = fs.getValue(i+"_parts");  // 份
			String sheets = fs.getValue(i+"_sheets");  // 張
			copiesMap.put(docKey, parts);
			piecesMap.put(docKey, sheets);
		}
		
		session.setAttribute(cont, domainId, "copies_map" + pp.getProjObjKey(), copiesMap);
		session.setAttribute(cont, domainId, "pieces_map" + pp.getProjObjKey(), piecesMap);
		
		// Entries for deleted documents are removed only when the delete list is non-empty and
		// both maps existed in the session; this happens after the maps were stored back.
		if ((delKeyList != null && delKeyList.size() > 0)
			&& tmpCopiesMap != null && tmpPiecesMap != null)  {
			
			for (Iterator iq = copiesMap.keySet().iterator(); iq.hasNext(); ) {
				String docKey = (String) iq.next();

				if (delKeyList.contains(docKey)) {
					iq.remove();
				}
			}
			
			for (Iterator ipt = piecesMap.keySet().iterator(); ipt.hasNext(); ) {
				String docKey = (String) ipt.next();

				if (delKeyList.contains(docKey)) {
					ipt.remove();
				}
			}	
		}	
	}

	// -------------------------------------------
	//檔號對照表 - 設定製圖清單 - 開立施工圖說發送表 - 設定製圖清單，設定要發送的文件清單
	//        Action: pd_create_transmittal_select
	// -------------------------------------------	
	private void selectDocSourceOfCreatingTransmittal(WebContext cont) throws ServerException {
		
		// Shows the page for choosing where documents come from. Returning from a later page or
		// from an update records the typed counts; a first arrival validates the header and saves
		// it as Transmittal_info.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		String domainId = company.getDomainId();
		CtuResourceBundle rb = TMWMUtil.getResourceBundle(cont);
		boolean isDocBase = isDocBase(cont);
		getRedirectMenuTag(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		
		if (!pp.canWork()) {
			throw new AccessViolationServerException("user "+ user.getUserKey() + " cannot add transmittal , projKey " +
			        pp.getProjObjKey());
		} 
		
		Transmittal transmittal = null;
		// Defaults to 0; only the fromUpdate branch looks the transmittal up.
		int transKey = fs.getInt("transmittal_key", 0);
		
		if (fs.containsKey("fromLastPage")) {
			
			recordDocSettingOfTransmittal(cont);
		} else if (fs.containsKey("fromUpdate")) {
			
			transmittal = _docReportIF.getTransmittal(company, pp.getProjObjKey(), transKey);		
			recordDocSettingOfTransmittal(cont);
			
			cont.put("transmittal", transmittal);
		} else {
			if (validateTransmittalInfo(cont)) {
				return;
			}
			
			// Saved before any documents are chosen, so createTransmittalContent can later read
			// the header although its own request carries only document rows.
			session.setAttribute(cont, domainId, "Transmittal_info"+ pp.getProjObjKey(), fs);
		}
		
		List drawingList = _docReportIF.getDrawingListItems(company, pp.getProject(), user, rb);
		
		// Tells the template whether the project has any drawing-list items.
		if (drawingList != null && drawingList.size() != 0) {
			cont.put("isSetDrawingListSetting", true);
		} else {
			cont.put("isSetDrawingListSetting", false);
		}
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null,"pd_show_transmittal_list", "pd_create_transmittal_select");	
	}
	
	// -----------------------------------------------------------------------------------------------------
	//公用：在要顯示以 開立施工圖說發送表 或 以更新施工圖說發送表  看checkbox 是否有checked 的介面處
	//     例 pd_query_manage_doc， pd_query_report_doc， pd_query_transmittal_doc 
	// -----------------------------------------------------------------------------------------------------
	private void putUpdateTransmittalToWebContextIfItExist(WebContext cont, ProjectPath pp) {
		// Puts the transmittal being edited into the context when updateTransmittal stored one, so
		// the picker pages can show edit mode.
		Company company = TMWMUtil.getCompany(cont);
		String domainId = company.getDomainId();
		Transmittal updateTransmittal  = (Transmittal) session.getAttribute(cont, domainId, "update_transmittal"+ pp.getProjObjKey());
		
		if (updateTransmittal != null) {
			 cont.put("transmittal", updateTransmittal);
		}
	}
	

// -----------------------------------------------------------------------------------------------------
//公用：在要顯示以 開立施工圖說發送表，紀錄 看checkbox 是否有checked 的介面處
//     把 checkbox 是否有checked 的陣列，放到webcontext裡面
// -----------------------------------------------------------------------------------------------------
	private void putSelectDocListToWebContextIfItExist(WebContext cont, ProjectPath pp) {
	
		// An absent selection becomes an empty list in the context only; the session is left as it
		// is.
		Company company = TMWMUtil.getCompany(cont);
		String domainId = company.getDomainId(); 
		List docKeyList = (List) session.getAttribute(cont, domainId, "transmittal_doc_key_list" + pp.getProjObjKey());
		
		if (docKeyList == null) {
			docKeyList = new LinkedList();
		}
		
		cont.put("selectDocKeyList", docKeyList);
	}
	
	
	// ------------------------------------
	//   發送施工圖說轉移表  
	//       Action: pd_transmittal_send_mail
	// ------------------------------------		
	private void sendTransmittalMail(WebContext cont) throws ServerException {
		
		// Shows the email form for one transmittal of the current project.
		Company company = TMWMUtil.getCompany(cont);
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		// After doSendTransmittalMail forwards back with validation messages, the form it placed
		// in the context is reused so the typed fields survive.
		boolean hasFailureValidation = cont.containsKey("ValidationMessages");
		FormSetting fs = hasFailureValidation ? TMWMUtil.getFormSetting(cont)
			                               : new FormSetting(cont.getRequest());
		int transmittalKey = fs.getInt("transmittalKey", -1);
		
		Transmittal ts = _docReportIF.getTransmittal(company, pp.getProjObjKey(), transmittalKey);
		
		// When the key does not resolve to a transmittal, a warning page is shown instead of the
		// form.
		if (ts == null) {
			TMWMUtil.setWarning(cont, "msg.transmittal.not_found");
			TMWMUtil.setDisplay(cont, null, null, "warning");
			return;
		}
		
		cont.put("Transmittal", ts);
		cont.put("MailBoolean", false);
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null,"pd_drawingdoc_view", "pd_transmittal_send_mail");
	}
	
	// ------------------------------------
	//   發送施工圖說Mail  
	//       Action: pd_do_transmittal_send_mail
	// ------------------------------------	
	private void doSendTransmittalMail(WebContext cont) throws ServerException, SkipTemplateException {

		// Reads recipients, subject and body from the form and asks the notifier to send the
		// transmittal; absent fields become empty strings.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		FormSetting fs = new FormSetting(cont.getRequest());
		try {
			ValidationException ve = new ValidationException();
			int transmittalKey = fs.getInt("transmittalKey", -1);
			Transmittal ts = _docReportIF.getTransmittal(company, pp.getProjObjKey(), transmittalKey);
			
			if (ts == null) {
				TMWMUtil.setWarning(cont, "msg.transmittal.not_found");
				TMWMUtil.setDisplay(cont, null, null, "warning");
				return;
			}
			
            String emailTo = fs.getValue("mail_to", "");
            String extraEmailTo = fs.getValue("extra_email_list", "");
            String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "");        
            String emailSubject = fs.getValue("subject", "");
            String emailContents = fs.getValue("email_contents", "");
			notifierIF.emailTransmittal(company, user, pp, ts, emailTo, emailSubject, emailContents, extraEmailTo, 3, hiddenExtraEmailTo, TMWMUtil.getLanguage(cont));
			
			if (ve.hasMessage() == true) {
				throw ve;
			}
		
		} catch (ValidationException ve) {
			// A ValidationException during sending returns the form and messages to
			// pd_transmittal_send_mail by internal forward.
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			rm.forwardRequest(cont, "pd_transmittal_send_mail");
			return;
		}
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDoneMessage(cont, "msg.email_send_finish");
		// Continue leads back to the transmittal list with SelectedViewIndex 11.
		TMWMUtil.setDoneButton(cont, 1, "button.continue", "pd_show_transmittal_list", "SelectedViewIndex", "11");
		TMWMUtil.setDisplay(cont, null,"pd_drawingdoc_view", null);
	}

	// ---------------------------------------------------------------------------------------------------------
	//檔案管理或上傳影像，添加文件 - 添加建檔主題全放這表示 topics 
	// ---------------------------------------------------------------------------------------------------------
	private void queryManageDoc(WebContext cont) throws ServerException { 
		
		// Opens the managed-document picker with the topics the user may access, plus the current
		// selection and any transmittal being edited.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		boolean isDocBase = isDocBase(cont);
		getRedirectMenuTag(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		
		if (!pp.canWork()) {
			throw new AccessViolationServerException("user "+ user.getUserKey() + " cannot add transmittal , projKey " +
			        pp.getProjObjKey());
		}
		List allTopics = _taskReportIF.filterNotInAccessTopic(pp.getProject(), user, company, pp.canManage()) ;  
		cont.put("topics", allTopics);
		
		putUpdateTransmittalToWebContextIfItExist(cont, pp);
		putSelectDocListToWebContextIfItExist(cont, pp);
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "pd_show_transmittal_list", "pd_query_manage_doc");
	}
	

	/**
	 * Splits documents by whether their parent node belongs to the project's doc-holding tree.
	 * With filterHolder false it keeps those inside the tree; with true it keeps those outside.
	 * Every call in this class passes false, so only documents under the holding tree get location
	 * labels.
	 */
	private List filterIndicatedTreeDocs(Project proj, List docList, boolean filterHolder) {
		
		TreeRoot holderRoot = proj.getDocHoldingTreeRoot();
		List res = new LinkedList();

		for (Iterator it = docList.iterator(); it.hasNext(); ) {
			Doc doc = (Doc) it.next();
			if (holderRoot.getTreeNode(doc.getParentObjKey()) != null) {
				if (filterHolder == false) res.add(doc);
			} else {
				if (filterHolder)  res.add(doc);
			}
		}
		return res;
	}

	// -------------------------------------------
	//檔號對照表 - 設定製圖清單 - 開立施工圖說發送表 - 設定製圖清單，設定要發送的文件清單 - 檔案管理項目中選取文件
	//        Action: pd_do_query_manage_doc
	// -------------------------------------------	
	private void addManagedDocToTransmittal(WebContext cont) throws ServerException {
		
		// Adds ticked documents from the last managed-document query to the transmittal selection
		// and redraws the picker without them.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		String domainId = company.getDomainId();
		boolean isDocBase = isDocBase(cont);
		getRedirectMenuTag(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		
		if (!pp.canWork()) {
			throw new AccessViolationServerException("user "+ user.getUserKey() + " cannot add transmittal , projKey " +
			        pp.getProjObjKey());
		}
		List allTopics = _taskReportIF.filterNotInAccessTopic(pp.getProject(), user, company, pp.canManage()) ; 
		// The selection list is created and stored on first use, then the same list object is
		// appended to; add_doc_keys "12,15" appends 12 and 15 unless they are already present.
		List docKeyList = (List) session.getAttribute(cont, domainId, "transmittal_doc_key_list" + pp.getProjObjKey());
		if (docKeyList == null) {
			docKeyList = new LinkedList();
			session.setAttribute(cont, domainId, "transmittal_doc_key_list" + pp.getProjObjKey(), docKeyList);
		}
			
		if (fs.containsKey("add_doc_keys")) {
			List addKeyList = CtuUtil.makeTokens(fs.getValue("add_doc_keys"), ",");
			if (addKeyList != null && addKeyList.size() > 0) {
				for (Iterator keyIt = addKeyList.iterator(); keyIt.hasNext(); ) {
					String dKey = (String) keyIt.next();
					if (!docKeyList.contains(dKey)) {
						docKeyList.add(dKey);
					}
				}
			}
		} else {
			// Submitting with nothing ticked only adds a message; the page is still redrawn from
			// the stored results.
			ValidationException ve = new ValidationException(); 
			ve.addMessage("msg.validation.at_least_one_doc_to_transmittal"); 
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
		}
		    
		// Relies on manage_doc_list from an earlier doQueryManageDoc or doQueryReportDoc for this
		// project; removing already-chosen documents keeps the picker from offering duplicates.
		List docList = (List) session.getAttribute(cont, domainId, "manage_doc_list" + pp.getProjObjKey());

		// 把 docList 拿掉 docKeyList 已然存在的項目，目的是 符合畫面要求不顯示重複項目(防止user 重覆加)
		for (Iterator it = docList.iterator(); it.hasNext(); ) {
			Doc doc = (Doc) it.next();
			if (docKeyList.contains("" + doc.getDocObjKey())) {
				it.remove();
			}
		}
		
		Map<Integer, String> docLocationMap = docIF.getDocLocationMap(pp.getProject(), user.getResourceBundle(), filterIndicatedTreeDocs(pp.getProject(), docList, false), pp.isProjDocHolder());
		cont.put("docLocation", docLocationMap); 
		
		cont.put("topics", allTopics);
		cont.put("resultList", docList);
		
		putUpdateTransmittalToWebContextIfItExist(cont, pp);
		putSelectDocListToWebContextIfItExist(cont, pp);
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "pd_show_transmittal_list", "pd_query_manage_doc");
		
	}


// ---------------------------------------------------------------------------------------------------------
//檔案管理或上傳影像(添加文件) - 添加繪圖文件主題全放這  -  添加繪圖文件到施工圖說文件清單選取
// ---------------------------------------------------------------------------------------------------------
	private void addDrawinglistDocToTransmittal(WebContext cont) throws ServerException { 
		
		// Same merging as for managed documents, but reached from the drawing-list picker and
		// redrawing pd_query_report_doc; it reads manage_doc_list, which doQueryReportDoc stored
		// after its previous query.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		String domainId = company.getDomainId();
		boolean isDocBase = isDocBase(cont);
		getRedirectMenuTag(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		
		if (!pp.canWork()) {
			throw new AccessViolationServerException("user "+ user.getUserKey() + " cannot add transmittal , projKey " +
			        pp.getProjObjKey());
		}
		List allTopics = _taskReportIF.filterNotInAccessTopic(pp.getProject(), user, company, pp.canManage());  
		
		List docKeyList = (List) session.getAttribute(cont, domainId, "transmittal_doc_key_list" + pp.getProjObjKey());
		
		if (docKeyList == null) {
			docKeyList = new LinkedList();
			session.setAttribute(cont, domainId, "transmittal_doc_key_list" + pp.getProjObjKey(), docKeyList);
		}
			
		if (fs.containsKey("add_doc_keys")) {
			List addKeyList = CtuUtil.makeTokens(fs.getValue("add_doc_keys"), ",");
			if (addKeyList != null && addKeyList.size() > 0) {
				for (Iterator keyIt = addKeyList.iterator(); keyIt.hasNext(); ) {
					String dKey = (String) keyIt.next();
					if (!docKeyList.contains(dKey)) {
						docKeyList.add(dKey);
					}
				}
			}
		} else {
			ValidationException ve = new ValidationException(); 
			ve.addMessage("msg.validation.at_least_one_doc_to_transmittal"); 
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
		}
		    
		List docList = (List) session.getAttribute(cont, domainId, "manage_doc_list" + pp.getProjObjKey());
		
		// 把 docList 拿掉 docKeyList 已然存在的項目，目的是 符合畫面要求不顯示重複項目(防止user 重覆加)
		for (Iterator it = docList.iterator(); it.hasNext(); ) {
			Doc doc = (Doc) it.next();
			if (docKeyList.contains("" + doc.getDocObjKey())) {
				it.remove();
			}
		}
		Map<Integer, String> docLocationMap = docIF.getDocLocationMap(pp.getProject(), user.getResourceBundle(), filterIndicatedTreeDocs(pp.getProject(), docList, false), pp.isProjDocHolder());
		cont.put("docLocation", docLocationMap); 
		cont.put("topics", allTopics);
		cont.put("resultList", docList);
			
		putUpdateTransmittalToWebContextIfItExist(cont, pp);
		putSelectDocListToWebContextIfItExist(cont, pp);

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "pd_show_transmittal_list", "pd_query_report_doc");
	}
	
// ---------------------------------------------------------------------------------------------------------
//檔案管理或上傳影像(添加文件) - 執行檔案管理項目文件選取
// ---------------------------------------------------------------------------------------------------------
	private void doQueryManageDoc(WebContext cont) throws ServerException {
		
		// Runs the managed-document search, or with is_add_doc_keys hands the request to
		// addManagedDocToTransmittal instead.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		String domainId = company.getDomainId();
		boolean isDocBase = isDocBase(cont);
		getRedirectMenuTag(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		
		if (!pp.canWork()) {
			throw new AccessViolationServerException("user "+ user.getUserKey() + " cannot add transmittal , projKey " +
			        pp.getProjObjKey());
		}
	    
		// 執行檔案管理項目中選取文件(doc key list)
	    if (fs.containsKey("is_add_doc_keys")) {
	    	this.addManagedDocToTransmittal(cont);
	    	return;
	    } 
		
		List allTopics = _taskReportIF.filterNotInAccessTopic(pp.getProject(), user, company, pp.canManage()) ; 
		List docList = null;
		
		try {
			 // The raw result is stored first; already-chosen documents are removed from docList
			 // afterwards.
			 docList = _docReportIF.loadDocsByExtraWhere(company, pp, fs, user.getResourceBundle());
			 session.setAttribute(cont, domainId, "manage_doc_list" + pp.getProjObjKey(), docList);
		} catch (ValidationException ve) {
			// A rejected search redraws the picker with messages and leaves the previous
			// manage_doc_list untouched.
			cont.put("topics", allTopics);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			
			putUpdateTransmittalToWebContextIfItExist(cont, pp);
			putSelectDocListToWebContextIfItExist(cont, pp);
			TMWMUtil.setDisplay(cont, null, "pd_show_transmittal_list", "pd_query_manage_doc");
			return;
		}
		
		List docKeyList = (List) session.getAttribute(cont, domainId, "transmittal_doc_key_list" + pp.getProjObjKey());
		
		// 把 docList 拿掉 docKeyList 已然存在的項目，目的是 符合畫面要求不顯示重複項目(防止user 重覆加)
		if (docKeyList != null && docList != null && docList.size() > 0) {
			for (Iterator it = docList.iterator(); it.hasNext(); ) {
				Doc doc = (Doc) it.next();
				if
				(docKeyList.contains("" + doc.getDocObjKey())) {
					it.remove();
				}
			}
		}
		
        Map<Integer, String> docLocationMap = docIF.getDocLocationMap(pp.getProject(), user.getResourceBundle(), filterIndicatedTreeDocs(pp.getProject(), docList, false), pp.isProjDocHolder());
        cont.put("docLocation", docLocationMap); 
	     
		cont.put("topics", allTopics);
		cont.put("resultList", docList);
		
		if (docList == null || docList.size() == 0) {
			cont.put("queryNothing", "wm.label.text_search_empty");	
		}
		
		putUpdateTransmittalToWebContextIfItExist(cont, pp);
		putSelectDocListToWebContextIfItExist(cont, pp);
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "pd_show_transmittal_list", "pd_query_manage_doc");
			
	}


// ---------------------------------------------------------------------------------------------------------
//檔案管理或上傳影像(添加文件) - 添加繪圖文件主題全放這  -  進入添加繪圖文件到施工圖說文件清單頁面
// ---------------------------------------------------------------------------------------------------------
	private void queryTransmittalDoc(WebContext cont) throws ServerException {

		// Opens the other-forms picker; the report service puts its own values for this page into
		// the context.
		User user = TMWMUtil.getUser(cont);
		boolean isDocBase = isDocBase(cont);
		getRedirectMenuTag(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		
		if (!pp.canWork()) {
			throw new AccessViolationServerException("user "+ user.getUserKey() + " cannot add transmittal , projKey " +
			        pp.getProjObjKey());
		}
		
		putUpdateTransmittalToWebContextIfItExist(cont, pp);
		putSelectDocListToWebContextIfItExist(cont, pp);
		
		_docReportIF.prepareForQueryTransmittalDoc(cont);
		
		TMWMUtil.setFormSetting(cont, fs);	
		TMWMUtil.setDisplay(cont, null, "pd_show_transmittal_list", "pd_query_transmittal_doc");
	}
	
// -----------------------------------------------
// 驗證檔號對照表 - 設定製圖清單 - 開立施工圖說發送表 - 設定製圖清單，設定要發送的文件清單 - 其他表單查詢製圖文件格式
// -----------------------------------------------
	public boolean validatiteQueryOtherFormTable(WebContext cont , Company company, User user, FormSetting fs, ProjectPath pp) {
		
		// Checks the two date-range filters of the other-forms search. Any bad field among
		// created_at_0 and _1 (dates) or _2 (integer) collapses into one bad-date message on
		// created_at_0, and likewise for last_modified_at. Returns true after drawing the picker
		// with messages; false lets the search run.
		CtuResourceBundle rb = user.getResourceBundle();
		ValidationException ve = new ValidationException(); 
		ValidationException ve1 = new ValidationException(); 
		ValidationException ve2 = new ValidationException(); 
		
		BasicValidation.validateDate(fs, "created_at_0", "created_at" , true, true, ve1);
		BasicValidation.validateDate(fs, "created_at_1", "created_at" , true, true, ve1);
		BasicValidation.validateInteger(fs, "created_at_2", "created_at" , true, true, ve1);
		
		BasicValidation.validateDate(fs, "last_modified_at_0", "last_modified_at" , true, true, ve2);
		BasicValidation.validateDate(fs, "last_modified_at_1", "last_modified_at" , true, true, ve2);
		BasicValidation.validateInteger(fs, "last_modified_at_2", "last_modified_at" , true, true, ve2);		
		
		if(ve1.hasMessage()) {
			ve.addMessage("created_at_0", rb.getString("wm.label.form_table") +  rb.getString("wm.label.created_at"), true, "msg.validation.bad_date_format");
		}
		if(ve2.hasMessage()) {
			ve.addMessage("last_modified_at_0", rb.getString("wm.label.form_table") +  rb.getString("wm.label.last_modified_at"), true, "msg.validation.bad_date_format");
		}
		
		if (ve.hasMessage()) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			putUpdateTransmittalToWebContextIfItExist(cont, pp);
			putSelectDocListToWebContextIfItExist(cont, pp);
			TMWMUtil.setDisplay(cont, null, "pd_drawingdoc_view", "pd_query_transmittal_doc");
			return true;
		}
		
		return false;
	}

// ---------------------------------------------------------------------------------------------------------
//檔案管理或上傳影像(添加文件) - 添加繪圖文件主題全放這  -  添加繪圖文件到施工圖說文件清單選取其他表單結果裡面的項目
// ---------------------------------------------------------------------------------------------------------
	private void addOtherFormDocToTransmittal(WebContext cont) throws ServerException { 
		
		// Adds ticked documents from the last other-forms search, read from other_doc_list stored
		// by doQueryTransmittalDoc, and redraws that picker.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		String domainId = company.getDomainId();
		boolean isDocBase = isDocBase(cont);
		getRedirectMenuTag(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		
		if (!pp.canWork()) {
			throw new AccessViolationServerException("user "+ user.getUserKey() + " cannot add transmittal , projKey " +
			        pp.getProjObjKey());
		}
	
		List docKeyList = (List) session.getAttribute(cont, domainId, "transmittal_doc_key_list" + pp.getProjObjKey());
		
		if (docKeyList == null) {
			docKeyList = new LinkedList();
			session.setAttribute(cont, domainId, "transmittal_doc_key_list" + pp.getProjObjKey(), docKeyList);
		}
			
		if (fs.containsKey("add_doc_keys")) {
			List addKeyList = CtuUtil.makeTokens(fs.getValue("add_doc_keys"), ",");
			if (addKeyList != null && addKeyList.size() > 0) {
				for (Iterator keyIt = addKeyList.iterator(); keyIt.hasNext(); ) {
					String dKey = (String) keyIt.next();
					if (!docKeyList.contains(dKey)) {
						docKeyList.add(dKey);
					}
				}
			}
		} else {
			ValidationException ve = new ValidationException(); 
			ve.addMessage("msg.validation.at_least_one_doc_to_transmittal"); 
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
		}
		    
		List docList = (List) session.getAttribute(cont, domainId, "other_doc_list" + pp.getProjObjKey());
		
		// 把 docList 拿掉 docKeyList 已然存在的項目，目的是 符合畫面要求不顯示重複項目(防止user 重覆加)
		for (Iterator it = docList.iterator(); it.hasNext(); ) {
			Doc doc = (Doc) it.next();
			if (docKeyList.contains("" + doc.getDocObjKey())) {
				it.remove();
			}
		}
		
		Map<Integer, String> docLocationMap = docIF.getDocLocationMap(pp.getProject(), user.getResourceBundle(), filterIndicatedTreeDocs(pp.getProject(), docList, false), pp.isProjDocHolder());
		cont.put("docLocation", docLocationMap); 
		
		cont.put("resultList", docList);
			
		TMWMUtil.setFormSetting(cont, fs);
		putUpdateTransmittalToWebContextIfItExist(cont, pp);
		putSelectDocListToWebContextIfItExist(cont, pp);
		
		TMWMUtil.setDisplay(cont, null, "pd_show_transmittal_list", "pd_query_transmittal_doc");
	}
	

// ---------------------------------------------------------------------------------------------------------
//檔案管理或上傳影像(添加文件) - 其他表單查詢執行(只搜尋 施工圖說發送表)
// ---------------------------------------------------------------------------------------------------------
	private void doQueryTransmittalDoc(WebContext cont) throws ServerException {
		
		// Searches transmittals and ISO forms for documents to add. The picker context is prepared
		// first, the add branch exits before validation, and the date filters are checked before
		// any query runs.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		String domainId = company.getDomainId();
		boolean isDocBase = isDocBase(cont);
		getRedirectMenuTag(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);

		if (!pp.canWork()) {
			throw new AccessViolationServerException("user "+ user.getUserKey() + " cannot add transmittal , projKey " +
			        pp.getProjObjKey());
		}
		_docReportIF.prepareForQueryTransmittalDoc(cont);
		 
		// 執行施工圖說發送表(doc key list)
	    if (fs.containsKey("is_add_doc_keys")) {
	    	this.addOtherFormDocToTransmittal(cont);
	    	return;
	    }
	    
	    if (this.validatiteQueryOtherFormTable(cont, company, user, fs, pp) == true) {
	    	return;
	    }
	    
	    List<Doc> docList = new LinkedList();
		List transList = null;
		
		try {
			// report_name is sent as the sn filter, and only live transmittals are considered.
			fs.putString("sn", fs.getValue("report_name"));
			fs.putString("show_type", "live");
			transList = (List) _docReportIF.loadTransmittalsByExtraWhere(company.getCompanyKey(), pp.getProjObjKey(), fs);
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			
			putUpdateTransmittalToWebContextIfItExist(cont, pp);
			putSelectDocListToWebContextIfItExist(cont, pp);
			TMWMUtil.setDisplay(cont, null, "pd_show_transmittal_list", "pd_query_transmittal_doc");
			return;
		}
		
		HashMap copiesMap = new HashMap();
		HashMap piecesMap = new HashMap();
		
		String reportType = fs.getValue("report_type");
		List<Doc> docsFromTransmittal = new LinkedList();
		
		// Documents from matching transmittals are included only when report_type contains "T";
		// form documents are loaded on this path either way and appended after them.
		if(reportType.indexOf("T") != -1) {
			docsFromTransmittal = _docReportIF.loadDocListFromTransmittals(transList, pp.getProject(), company, copiesMap, piecesMap, false);
		}
		
		// 執行表單查詢功能
		List<Doc> docsFromISOForm = _docReportIF.loadDocListFromISOForms(company, pp.getProject().getProjBase(), fs, null);
		
		if(docsFromTransmittal != null) {
			docList.addAll(docsFromTransmittal);
		}
		
		if(docsFromISOForm != null) { 
			docList.addAll(docsFromISOForm);
		}
		
		List docKeyList = (List) session.getAttribute(cont, domainId, "transmittal_doc_key_list" + pp.getProjObjKey());
		
		// 把 docList 拿掉 docKeyList 已然存在的項目，目的是 符合畫面要求不顯示重複項目(防止user 重覆加)
		if (docKeyList != null && docList != null && docList.size() > 0) {
			for (Iterator it = docList.iterator(); it.hasNext(); ) {
				Doc doc = (Doc) it.next();
				if (docKeyList.contains("" + doc.getDocObjKey())) {
				 	it.remove();
				}
			}
		}		 
		
		// Stored after filtering, so the add step works from the list the user saw.
		session.setAttribute(cont, domainId, "other_doc_list" + pp.getProjObjKey(), docList);
		
		// 用docList 把 key 對應到 名稱後，顯示出
		Map<Integer, String> docLocationMap = docIF.getDocLocationMap(pp.getProject(), user.getResourceBundle(), filterIndicatedTreeDocs(pp.getProject(), docList, false), pp.isProjDocHolder());
		cont.put("docLocation", docLocationMap); 
		
		
		cont.put("resultList", docList);
		
		if (docList == null || docList.size() == 0) {
			cont.put("queryNothing", "wm.label.text_search_empty");
		}
		
		TMWMUtil.setFormSetting(cont, fs);
		
		putUpdateTransmittalToWebContextIfItExist(cont, pp);
		putSelectDocListToWebContextIfItExist(cont, pp);
		
		TMWMUtil.setDisplay(cont, null, "pd_show_transmittal_list", "pd_query_transmittal_doc");
	}
	

// ---------------------------------------------------------------------------------------------------------
//檔案管理或上傳影像(添加文件) - 添加建檔主題全放這  -  添加繪圖文件到施工圖說文件清單選取繪圖清單項目
// ---------------------------------------------------------------------------------------------------------
	private void queryReportDoc(WebContext cont) throws ServerException { 
		
		// Opens the drawing-list picker with the project's drawing-list items.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
    	boolean isDocBase = isDocBase(cont);
		getRedirectMenuTag(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		CtuResourceBundle rb = TMWMUtil.getResourceBundle(cont);
		
		if (!pp.canWork()) {
			throw new AccessViolationServerException("user "+ user.getUserKey() + " cannot add transmittal , projKey " +
			        pp.getProjObjKey());
		}
		List drawing_items = _docReportIF.getDrawingListItems(company, pp.getProject(), user, rb);
		cont.put("drawing_items", drawing_items);
		
		putUpdateTransmittalToWebContextIfItExist(cont, pp);
		putSelectDocListToWebContextIfItExist(cont, pp);
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "pd_show_transmittal_list", "pd_query_report_doc");
	}

// ---------------------------------------------------------------------------------------------------------
//檔案管理或上傳影像(添加文件) - 查詢執行-繪圖清單項目 點取是否能搜尋
// ---------------------------------------------------------------------------------------------------------
	private void doQueryReportDoc(WebContext cont) throws ServerException {
		
		// Builds the drawing-list documents for the chosen conditions, then either adds ticked
		// ones when is_add_doc_keys is present or shows the results.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		String domainId = company.getDomainId();
		boolean isDocBase = isDocBase(cont);
		getRedirectMenuTag(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		CtuResourceBundle rb = TMWMUtil.getResourceBundle(cont);
			
		if (!pp.canWork()) {
			throw new AccessViolationServerException("user "+ user.getUserKey() + " cannot add transmittal , projKey " +
			        pp.getProjObjKey());
		}

		String condition = fs.getValue("condition");
		
		List drawing_items = _docReportIF.getDrawingListItems(company, pp.getProject(), user, rb);
		cont.put("drawing_items", drawing_items);
		
		// 初次點取是否能搜尋的時候，condition 會是空的，這裡會自動填入所有繪圖清單項目的 condition
		if (condition.trim().length() == 0) {
			StringBuilder all_conditions = new StringBuilder();
			
			// Each item contributes its CONDITION, or an empty string, followed by a comma; an
			// item with "A" and one without give "A,,", which is then split back into the
			// multi-valued condition field.
			for(int i = 0; i < drawing_items.size() ; i++) {
				HashMap drawing_items_unit = (HashMap) drawing_items.get(i);
				
				if(drawing_items_unit.get("CONDITION") != null) {
					condition = (String) drawing_items_unit.get("CONDITION");
				} else {
					condition = "";
				}
				all_conditions.append(condition).append(",");
			}
			
			fs.putMultiValues("condition", all_conditions.toString(), ",");
			condition = fs.getValue("condition");
		}
		
		ValidationException ve = new ValidationException(); 
		DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);
		List drawingInfos = new LinkedList();
		
		try {
			 // Problems can arrive as a thrown ValidationException or as messages left in ve
			 // without a throw; both redraw the picker the same way.
			 drawingInfos = _docReportIF.makeDrawingListReportInfo(pp, company, user, fs, ve, dp);
		} catch (ValidationException validationException) {
			cont.put("condition", condition);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			
			putUpdateTransmittalToWebContextIfItExist(cont, pp);
			putSelectDocListToWebContextIfItExist(cont, pp);
			TMWMUtil.setDisplay(cont, null, "pd_show_transmittal_list", "pd_query_report_doc");
			return;
		}
		
		if (ve.hasMessage()) {
			cont.put("condition", condition);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			
			putUpdateTransmittalToWebContextIfItExist(cont, pp);
			putSelectDocListToWebContextIfItExist(cont, pp);
			TMWMUtil.setDisplay(cont, null, "pd_show_transmittal_list", "pd_query_report_doc");
			return;
		}
		
		List docList = new LinkedList();
		HashMap docReportNameMap = new HashMap();
		
		// Flattens every report's documents into one list, skipping subdocuments and documents of
		// type 6, and merges each report's name map; a document appearing in two reports is added
		// once per report.
		for (int i = 0; i < drawingInfos.size(); i++) {
			
			DrawingListReportInfo dInfo = (DrawingListReportInfo) drawingInfos.get(i);
			
			List docsInDInfo = dInfo.getList();
			
			for (int j = 0; j < docsInDInfo.size(); j++) {
				
				Doc d = (Doc) docsInDInfo.get(j);		
				
				boolean isSubCodoc = d.getDocType() == 6;
				
				if (d.isSubdoc() || isSubCodoc) {
					// ignore subs
					continue;
				}
				
				docList.add(d);
			}
			
			docReportNameMap.putAll(dInfo.getReportNameMap());
		}
		
		// 顯示在畫面上 doc 需要 caution 的部分要多一個 map
		cont.put("docReportNameMap", docReportNameMap);
		
		 // 執行 繪圖文件到施工圖說文件清單中選取(doc key list)
	    if (fs.containsKey("is_add_doc_keys")) {
	    	// The add branch runs after docReportNameMap is in the context, so the redrawn picker
	    	// still has it.
	    	this.addDrawinglistDocToTransmittal(cont);
	    	return;
	    }
	    
		List docKeyList = (List) session.getAttribute(cont, domainId, "transmittal_doc_key_list" + pp.getProjObjKey());
		
		// 把 docList 拿掉 docKeyList 已然存在的項目，目的是 符合畫面要求不顯示重複項目(防止user 重覆加)
		if (docKeyList != null && docList != null && docList.size() > 0) {
			for (Iterator it = docList.iterator(); it.hasNext(); ) {
				Doc doc = (Doc) it.next();
				if (docKeyList.contains("" + doc.getDocObjKey())) {
				 	it.remove();
				}
			}
		}		
		// Stored as manage_doc_list, the same key the managed-document search uses, so
		// addDrawinglistDocToTransmittal finds it on the next request.
		session.setAttribute(cont, domainId, "manage_doc_list" + pp.getProjObjKey(), docList);
		
		// 用docList 把 key 對應到 名稱後，顯示出
		Map<Integer, String> docLocationMap = docIF.getDocLocationMap(pp.getProject(), user.getResourceBundle(), filterIndicatedTreeDocs(pp.getProject(), docList, false), pp.isProjDocHolder());
		cont.put("docLocation", docLocationMap); 
		
		cont.put("condition", condition);
		cont.put("resultList", docList);
		
		if (docList == null || docList.size() == 0) {
			cont.put("queryNothing", "wm.label.text_search_empty");
		}
		
		putUpdateTransmittalToWebContextIfItExist(cont, pp);
		putSelectDocListToWebContextIfItExist(cont, pp);
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "pd_show_transmittal_list", "pd_query_report_doc");
		
	}
	
	
	private void updateDocInfoOfCreatTransmittal(WebContext cont) throws ServerException { 
		
		// Shows the document rows of the transmittal being built. fromManageDoc, fromOtherDoc and
		// fromReportDoc add the ticked keys, delete removes ticked keys, and any other request
		// redraws the current selection with its counts.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		String domainId = company.getDomainId();
		boolean isDocBase = isDocBase(cont);
		getRedirectMenuTag(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		
		if (!pp.canWork()) {
			throw new AccessViolationServerException("user "+ user.getUserKey() + " cannot add transmittal , projKey " +
			        pp.getProjObjKey());
		}
		
		boolean fromSelectDoc = false;
		boolean fromSelectManageDoc = false;
		boolean fromSelectOtherDoc = false;
		boolean fromSelectReportDoc = false;
		boolean fromDeleteDoc = false;
		
		if (fs.containsKey("fromManageDoc")) {
			fromSelectManageDoc = true;
			fromSelectDoc = true;
		} else if (fs.containsKey("fromOtherDoc")) {
			fromSelectOtherDoc = true;
			fromSelectDoc = true;
		} else if (fs.containsKey("fromReportDoc")) {
			fromSelectReportDoc = true;
			fromSelectDoc = true;
		} else if (fs.containsKey("delete")) {
			fromDeleteDoc = true;
		}
		
		List delKeyList = new LinkedList(); // 這裡面是包含所有被勾到的文件
		
		if (fromDeleteDoc) {
			if (fs.containsKey("del_doc_keys")) {
				delKeyList.addAll(CtuUtil.makeTokens(fs.getValue("del_doc_keys"), ","));
			} else {
				ValidationException ve = new ValidationException(); 
				ve.addMessage("msg.validation.select_one_doc_at_least"); 
				TMWMUtil.setValidationMessages(cont, ve.getMessages());
			}
		}
		
		// 一張繪圖清單裡面選擇要 轉出的 文件
		List docKeyList = (List) session.getAttribute(cont, domainId, "transmittal_doc_key_list" + pp.getProjObjKey());
		
		if (docKeyList == null) {
			docKeyList = new LinkedList();
			session.setAttribute(cont, domainId, "transmittal_doc_key_list" + pp.getProjObjKey(), docKeyList);
		}
		
		// 把選取的文件加入，或移除被勾選刪除的文件
		if (fromSelectDoc) {
			// Keys keep the order they were first added in and duplicates are skipped; with [3, 5]
			// and add_doc_keys "5,8" the list becomes [3, 5, 8].
			List addKeyList = CtuUtil.makeTokens(fs.getValue("add_doc_keys"), ",");
			
			if (docKeyList.size() == 0) {
				docKeyList.addAll(addKeyList);
			} else {
				for(Iterator ior = addKeyList.iterator(); ior.hasNext();) {
					
					String addKey = (String) ior.next();
					
					if(docKeyList.contains(addKey)) { continue; }
					
					docKeyList.add(addKey);
				}
			}
		} else if (fromDeleteDoc){
		
			if(docKeyList.size() > 0) {
				for (Iterator ik = docKeyList.iterator(); ik.hasNext(); ) {
					String docKey = (String) ik.next();
					if (delKeyList.contains(docKey)) {
						ik.remove();
					}
				}
			}
		}
		
		// 一張繪圖清單裡面沒有選擇要轉出的文件就向上層轉址表達錯誤
		if (fromSelectDoc && (docKeyList == null || docKeyList.size() == 0) ) {
			 // An empty selection after adding sends the user back to the picker they came from,
			 // then sets the at-least-one-document message.
			 if (fromSelectManageDoc) {
				 this.queryManageDoc(cont);
			 } else if (fromSelectOtherDoc) {
				 this.queryTransmittalDoc(cont);
			 } else if (fromSelectReportDoc) {
				 this.queryReportDoc(cont);
			 }
			 
			 ValidationException ve = new ValidationException(); 
			 ve.addMessage("msg.validation.at_least_one_doc_to_transmittal");
			 TMWMUtil.setValidationMessages(cont, ve.getMessages());
			 return;
		}
		
		// 把 piece and part 寫入進 cont; 而此方法會順便刪除被刪除文件的 key
		HashMap copiesMap = new HashMap();
		HashMap piecesMap = new HashMap();
		// Passing delKeyList makes deleted documents lose their counts as well.
		this.readDocSettingOfTransmittal(cont, copiesMap, piecesMap, delKeyList);
		
		cont.put("copiesMap", copiesMap);
		cont.put("piecesMap", piecesMap);
		
		List docList = docIF.loadDocsByDocKeys(company, pp.getProjObjKey(), docKeyList); // 這是 純 docList
				
		// Reorders the loaded documents to selection order and drops any whose key is not in the
		// list.
		this.sortDocListByKeyList(docList, docKeyList);
		
		 // 文件名旁邊要顯示所在繪圖製圖或管理文件的主題 或 類別資料夾座位顯示用
		Map<Integer, String> docLocationMap = docIF.getDocLocationMap(pp.getProject(), user.getResourceBundle(), filterIndicatedTreeDocs(pp.getProject(), docList, false), pp.isProjDocHolder());
		cont.put("docLocation", docLocationMap); 
		
		cont.put("resultList", docList);
		
		session.setAttribute(cont, domainId, "transmittal_doc_key_list" + pp.getProjObjKey(), docKeyList);
		
		// When a transmittal is being edited, the page switches to update mode and marks the form
		// with updateDetail, so saving takes the detail path of doUpdateTransmittal.
		Transmittal updateTransmittal  = (Transmittal) session.getAttribute(cont, domainId, "update_transmittal" + pp.getProjObjKey());
		if (updateTransmittal != null) {
			cont.put("update", true);
			fs.putString("updateDetail", "true");
			cont.put("transmittal", updateTransmittal);
		} else {
			cont.put("newLast", true);
		}
		
		KnowledgeRoot knowledgeRoot = knowledgeIF.getKnowledgeRoot(company);
		cont.put("KnowledgeRoot", knowledgeRoot);
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "pd_show_transmittal_list", "pd_update_transmittal");	

	}

// ----------------------------------
// 開立施工圖說發送表 
//------------------------------------
	private void createTransmittalContent(WebContext cont) throws ServerException {
		
		// Creates the transmittal from the header saved as Transmittal_info and the document rows
		// in this request, under UDA set 0.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		String domainId = company.getDomainId();
		boolean isDocBase = isDocBase(cont);
		getRedirectMenuTag(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		
		if (!pp.canWork()) {
			throw new AccessViolationServerException("user "+ user.getUserKey() + " cannot add transmittal , projKey " +
			        pp.getProjObjKey());
		}
 
		FormSetting transFs = (FormSetting) session.getAttribute(cont, domainId, "Transmittal_info"+ pp.getProjObjKey());
		int udaSet = 0;
		
		try {
			  _docReportIF.createTransmittal(company, user, pp.getProject(), udaSet, fs, transFs);
		} catch (ValidationException ve) {
			
			// On failure the rows page is rebuilt from session state; readDocSettingOfTransmittal
			// merges in the counts just typed so they are not lost.
			List docKeyList = (List) session.getAttribute(cont, domainId, "transmittal_doc_key_list"+ pp.getProjObjKey());
			HashMap copiesMap = new HashMap();
			HashMap piecesMap = new HashMap();
			this.readDocSettingOfTransmittal(cont, copiesMap, piecesMap, null);
			
			cont.put("copiesMap", copiesMap);
			cont.put("piecesMap", piecesMap);
			
			List docList = docIF.loadDocsByDocKeys(company, pp.getProjObjKey(), docKeyList);					
			 // 文件名旁邊要顯示所在繪圖製圖或管理文件的主題 或 類別資料夾座位顯示用
			Map<Integer, String> docLocationMap = docIF.getDocLocationMap(pp.getProject(), user.getResourceBundle(), filterIndicatedTreeDocs(pp.getProject(), docList, false), pp.isProjDocHolder());
			cont.put("docLocation", docLocationMap); 
			
			cont.put("resultList", docList);
			cont.put("newLast", true);
			
			KnowledgeRoot knowledgeRoot = knowledgeIF.getKnowledgeRoot(company);
			cont.put("KnowledgeRoot", knowledgeRoot);
			
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, "pd_show_transmittal_list", "pd_update_transmittal");
			return;
		}
		
		// success do create 
		clearTransmittalVirtualSessin(cont, pp);
		TMWMUtil.setDoneMessage(cont, "msg.done.success_create_a_transmittal");		
		TMWMUtil.setDoneButton(cont,1 , "button.continue", "pd_show_transmittal_list", "", "" + "");
		TMWMUtil.setDisplay(cont, null, "pd_show_transmittal_list", null);
		
	}

	// -------------------------------------------
	//檔號對照表 - 設定製圖清單 - 開立施工圖說發送表，列印表單結果
	//        Action: pd_report_print_transmittal
	// -------------------------------------------	
	private void printTransmittoReport(WebContext cont, String cmd) throws ServerException, SkipTemplateException {
		
		// Exports one saved transmittal as a Jasper report; file_type defaults to 6 and file_no to
		// 1, and the report service uses them to choose the template and the file name.
		Company company = TMWMUtil.getCompany(cont);
		HttpLanguage language = TMWMUtil.getLanguage(cont);
		TimeZone timeZone = company.getTimeZone();
		boolean isDocBase = isDocBase(cont);
		getRedirectMenuTag(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		ProjectBase projBase = pp.getProject().getProjBase();
		int file_type = fs.getInt("file_type", 6);
		int file_no = fs.getInt("file_no", 1);
		int transKey = fs.getInt("transmittal_key", -1);
		// transmittal_key must resolve to a transmittal; its documents and per-document counts are
		// loaded the same way as on the view page.
		Transmittal transmitto = _docReportIF.getTransmittal(company, pp.getProjObjKey(), transKey);
		cont.put("issuedBy", transmitto.getIssuedBy());
		
		HashMap copiesMap = new HashMap();
		HashMap piecesMap = new HashMap();
		List transList = new LinkedList();
		transList.add(transmitto);
		List docList = _docReportIF.loadDocListFromTransmittals(transList, pp.getProject(), company, copiesMap, piecesMap, true);
		
		TransmittoBean transmittoBean = _docReportIF.turnToTransmittoBeans(fs, language, timeZone, transmitto, docList, copiesMap, piecesMap);
		
		transmittoBean.setProjname(pp.getProject().getProjBase().getProjName());
		// A missing project id prints as an empty project code.
		transmittoBean.setProjcode((projBase.getProjID() != null)? projBase.getProjID() : "" );
		
		String reportXMLFilePath = _docReportIF.getTransmittoJRXMLPath(company, file_no, pp.getProject(), cmd);
		String reportFileName = _docReportIF.getTransmittoReportFileName(pp.getProject().getProjBase().getProjName(), file_no, file_type  );
		JasperPrint jasperPrint = _docReportIF.makeTransmittoReport(company, pp.getProject(), transmittoBean, reportXMLFilePath, cont, file_no);
		
		// Export uses the TW-Kai-98_1.ttf font located under the application's content root.
		TMServerUtil.exportJasperReport(cont, reportFileName, List.of(jasperPrint), file_type, true, TMServerUtil.computeFontFilePath(app.getContentRootDir(), "TW-Kai-98_1.ttf"));
		
	}
	

// -------------------------------------------
//檔號對照表 - 設定製圖清單 - 設定檔號對照表物件清單列印
//        Action: pd_report_print_drawinglist
// -------------------------------------------	
	private void printDrawingListReport(WebContext cont) throws ServerException, SkipTemplateException {		
		// Prints the drawing lists cached by drawingApplySaved; without a cached list for this
		// project it returns with nothing written.
		Company company = TMWMUtil.getCompany(cont);
		FormSetting<?> fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase(cont));
	
		Project project = pp.getProject();
		ProjectBase projBase = project.getProjBase();
		List<?> drawingListReportInfosList = getCachedDrawingListReportInfosList(cont,
			project.getProjObjKey());
		
		int file_type = fs.getInt("file_type", 6);
		
		if (drawingListReportInfosList == null) {
			return;
		}	
		
		// A one-element array so the report builder can advance a shared counter, starting at 1,
		// across the reports it creates.
		final int[] countInt = {1};
		
		Map<String, Object> parameterValues = new HashMap();
		parameterValues.put("projName", projBase.getProjName());
		parameterValues.put("projNo", projBase.getProjID());
		parameterValues.put("createDate",
				FormSetting.formatDateTime(FormSetting.now(), TMWMUtil.getLanguage(cont).getLocale(),
						company.getTimeZone()));
	
		// 產生這兩行是為配合JRXML範本產出 各繪圖文件的 各自的 UDA欄位名稱		
		ProjAttribute projField = project.getProjAttribute();
		// Set 5 is the same UDA set under which drawing-list queries are saved.
		List<ProjAttributeDef> fieldSeqNoMapping = projField.getAllAttributeOrder(5);
		cont.put("projField", projField);
		cont.put("fieldSeqNoMappingList", fieldSeqNoMapping);
	    
		List<JasperPrint> jsPrintsList = _docReportIF.makeDrawingListReportJasperPrintList(cont, company, project, drawingListReportInfosList, 
				countInt, parameterValues, "pd_report_print_drawinglist");
		
		String reportName = null;
		String reportFileName = null;				 

		// reportName is null here, so getDrawingListReportName receives only the file type and a
		// null name.
		reportFileName = _docReportIF.getDrawingListReportName(file_type,
			reportName);
		TMServerUtil.exportJasperReport(cont, reportFileName, jsPrintsList, file_type, true, TMServerUtil.computeFontFilePath(app.getContentRootDir(), "TW-Kai-98_1.ttf"));
			
		return;
	}

	/**
	 * Cache key is drawing_list_report_info_ plus the project key, such as
	 * drawing_list_report_info_42, held under the Domain's id; the apply and print handlers of
	 * both menus share it.
	 */
	private List getCachedDrawingListReportInfosList(WebContext cont, int projObjKey) {
		String domainID = TMWMUtil.getDomain(cont).getDomainID();	  
		return (List) session.getAttribute(cont, domainID, "drawing_list_report_info_" +
		    projObjKey);
	}

	private void cacheDrawingListReportInfosList(WebContext cont, int projObjKey,
				List drawingListReportInfoList) {
	    String domainID = TMWMUtil.getDomain(cont).getDomainID();	
	    session.setAttribute(cont, domainID, "drawing_list_report_info_" +
	    	    projObjKey, drawingListReportInfoList);
	}

	// ----------------------------
	//  轉入檢視歷史 繪圖文件移轉表單 
	//     Action: pd_view_transmittal
	// ----------------------------
	private void viewTransmittal(WebContext cont) throws ServerException {
		
		// Shows a saved transmittal read-only. A proj_obj_key parameter rebuilds and caches the
		// project path, so links from outside the current project work; otherwise the cached path
		// is used.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		boolean isDocBase = isDocBase(cont);
		getRedirectMenuTag(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		
		int transKey = fs.getInt("transmittal_key", -1);
		int projObjKey = fs.getInt("proj_obj_key", -1);
		ProjectPath pp = null;
		
		if (fs.containsKey("proj_obj_key")) {
			pp = new ProjectPath(company, user, projObjKey);
			ProjectPath.cacheProjectPath(cont, session, pp);
		} else {
			pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		}
		 
		if (pp == null) {
			throw new InvalidParameterServerException("Invalid proj_obj_key: " + projObjKey);
		}

		// Viewing needs only browse rights, while the edit steps require canWork.
		if (!pp.canBrowse()) {
			throw new AccessViolationServerException("Access deny, user: " + user.getUserKey() +
				" cannot view transmittal, projObjKey " + projObjKey);
		}
			
		Transmittal transmittal = _docReportIF.getTransmittal(company, pp.getProjObjKey(), transKey);
		HashMap copiesMap = new HashMap();
		HashMap piecesMap = new HashMap();				
		List transList = new LinkedList();
		transList.add(transmittal);
		List docList = _docReportIF.loadDocListFromTransmittals(transList, pp.getProject(), company, copiesMap, piecesMap, true); 
		// isUpdateByIssuedDate is true when the transmittal has no issue date, or when
		// CtuDate.isOlder reports today older than the issue date in the company time zone;
		// abandonedTransmittal refuses when it is false.
		boolean isUpdateByIssuedDate = false;
		
		if (transmittal.getIssuedAt() == null) {
			isUpdateByIssuedDate = true;
		} else { 
			CtuDate issuedDate = new CtuDate(transmittal.getIssuedAt(), company.getTimeZone());
			CtuDate nowDate = new CtuDate();
			nowDate.setToToday();
			
			if (nowDate.isOlder(issuedDate)) {
				isUpdateByIssuedDate = true;
			}
		}
		
		cont.put("transmittal", transmittal);			
		cont.put("resultList", docList);
		cont.put("copiesMap", copiesMap);
		cont.put("piecesMap", piecesMap);
		cont.put("isUpdateByIssuedDate", isUpdateByIssuedDate);
		cont.put("view", true);
		
		KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
		cont.put("KnowledgeRoot", kr);
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "pd_show_transmittal_list", "pd_update_transmittal");		
	}
	
	// ---------------------------------------------------
	//  Action: pd_update_transmittal
	// ---------------------------------------------------
	private void updateTransmittal(WebContext cont) throws ServerException {

		// Opens a saved transmittal for editing, either its header (updateHead) or its document
		// rows (updateDetail); a request with neither is rejected with the whole form map in the
		// message.
		Company company = TMWMUtil.getCompany(cont);
		String domainId = company.getDomainId();
		boolean isDocBase = isDocBase(cont);
		getRedirectMenuTag(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
	 
		boolean isHeadInfo = false;
		if (fs.containsKey("updateHead")) {
			isHeadInfo = true;
		} else if (fs.containsKey("updateDetail")) {
			isHeadInfo = false;
		} else {
			throw new InvalidParameterServerException("invalid updateWhat parameter" + fs.getMap());
		}
		
		int transKey = fs.getInt("transmittal_key", -1);
		
		Transmittal transmittal = _docReportIF.getTransmittal(company, pp.getProjObjKey(), transKey);
		
		// Storing it under update_transmittal puts the picker and rows pages into update mode
		// until an update succeeds and the state is cleared.
		session.setAttribute(cont, domainId, "update_transmittal" + pp.getProjObjKey(), transmittal);
		
		boolean isUpdateByIssuedDate = false;
		if (transmittal.getIssuedAt() == null) {
			isUpdateByIssuedDate = true;
		} else { 
			CtuDate issuedDate = new CtuDate(transmittal.getIssuedAt(), company.getTimeZone());
			CtuDate nowDate = new CtuDate();
			nowDate.setToToday();
			
			if (nowDate.isOlder(issuedDate)) {
				isUpdateByIssuedDate = true;
			}
		}
	
		if (!isHeadInfo) {
			// Detail editing reloads the document rows and rebuilds the session's selection list
			// from them, so later add and delete steps start from the saved contents.
			HashMap copiesMap = new HashMap();
			HashMap piecesMap = new HashMap();				
			List transList = new LinkedList();
			List docKeyList = new LinkedList();
			transList.add(transmittal);
			List docList = _docReportIF.loadDocListFromTransmittals(transList, pp.getProject(), company, copiesMap, piecesMap, true); 
			Iterator it = docList.iterator();
			
			while(it.hasNext()) {
				Doc tmpDoc = (Doc) it.next();
                docKeyList.add(tmpDoc.getDocObjKey() + "");
			}
			
			session.setAttribute(cont, domainId, "transmittal_doc_key_list"+ pp.getProjObjKey(), docKeyList);
			cont.put("resultList", docList);					
			cont.put("copiesMap", copiesMap);
			cont.put("piecesMap", piecesMap);
		}
		 
		KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
		cont.put("KnowledgeRoot", kr);
		cont.put("transmittal", transmittal);
		cont.put("update", true);
		cont.put("isUpdateByIssuedDate", isUpdateByIssuedDate);
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null,"pd_show_transmittal_list", "pd_update_transmittal");
		
	}
	

	
	private boolean validateUpdateTransmittalInfo(WebContext cont, Transmittal transmittal)  {
		
		// Returns true after redrawing the edit page with messages. unit is required only while
		// isUpdateByIssuedDate holds; issued_at and received_at are checked as dates.
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		boolean isUpdateByIssuedDate = false;
			
		if (transmittal.getIssuedAt() == null) {
			isUpdateByIssuedDate = true;
		} else { 
			CtuDate issuedDate = new CtuDate(transmittal.getIssuedAt(), company.getTimeZone());
			CtuDate nowDate = new CtuDate();
			nowDate.setToToday();
			
			if (nowDate.isOlder(issuedDate)) {
				isUpdateByIssuedDate = true;
			}
		}
	
		ValidationException ve = new ValidationException();
		
		if (isUpdateByIssuedDate) {
			BasicValidation.validateEmpty(fs, "unit", false, ve);
		}
	
		BasicValidation.validateDate(fs, "issued_at",  "" , true, true, ve);
		BasicValidation.validateDate(fs, "received_at",  "" , true, true, ve);
		
		if (ve.hasMessage()) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			cont.put("transmittal", transmittal);
			cont.put("update", true);
			cont.put("isUpdateByIssuedDate", isUpdateByIssuedDate);
			
			KnowledgeRoot knowledgeRoot = knowledgeIF.getKnowledgeRoot(company);
			cont.put("KnowledgeRoot", knowledgeRoot);
			
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null,"pd_drawingdoc_view", "pd_update_transmittal");
			return true;
		}
		
		return false;
	}
	
	// -------------------------------------------
	//   According to the drawing list(the list of docList loaded) to update drawingdoc by user's customization
	//       Action: pd_do_update_transmittal
	// -------------------------------------------
	private void doUpdateTransmittal(WebContext cont) throws ServerException {
		
		// Saves an edit. Header updates are validated here first; both kinds then go to the report
		// service, which may throw ValidationException.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		String domainId = company.getDomainId();
		boolean isDocBase = isDocBase(cont);
		getRedirectMenuTag(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		if (!pp.canWork()) {
			throw new AccessViolationServerException("user "+ user.getUserKey() + " cannot update transmittal , projKey " +
			        pp.getProjObjKey());
		}
		int udaSet = 0;
		Project proj = pp.getProject();
		boolean isHeadInfo = false;
		if (fs.containsKey("updateHead")) {
			isHeadInfo = true;
		} else if (fs.containsKey("updateDetail")) {
			isHeadInfo = false;
		} else {
			throw new InvalidParameterServerException("invalid updateWhat parameter" + fs.getMap());
		}
		int transKey = fs.getInt("transmittal_key", -1);
		Transmittal transmittal = _docReportIF.getTransmittal(company, pp.getProjObjKey(), transKey);		

		if (isHeadInfo) {
			// A true result means the page was already redrawn with messages, so nothing is saved.
			if (this.validateUpdateTransmittalInfo(cont, transmittal) == true ) {
				return;
			}
		}
		
		try {
		     _docReportIF.updateTransmittal(company, user, proj, udaSet, fs, transmittal, isHeadInfo );
		} catch (ValidationException ve) {
			
			// The rows page is rebuilt from the session selection and merged counts, as in
			// createTransmittalContent.
			List docKeyList = (List) session.getAttribute(cont, domainId, "transmittal_doc_key_list"+ pp.getProjObjKey());
			HashMap copiesMap = new HashMap();
			HashMap piecesMap = new HashMap();
			this.readDocSettingOfTransmittal(cont, copiesMap, piecesMap, null);
			
			cont.put("copiesMap", copiesMap);
			cont.put("piecesMap", piecesMap);
			
			List docList = docIF.loadDocsByDocKeys(company, pp.getProjObjKey(), docKeyList);					
			
			 // 文件名旁邊要顯示所在繪圖製圖或管理文件的主題 或 類別資料夾座位顯示用
			Map<Integer, String> docLocationMap = docIF.getDocLocationMap(pp.getProject(), user.getResourceBundle(), filterIndicatedTreeDocs(pp.getProject(), docList, false), pp.isProjDocHolder());
			cont.put("docLocation", docLocationMap); 
			
			cont.put("resultList", docList);
			cont.put("transmittal", transmittal);
			cont.put("update", true);
			
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			
			KnowledgeRoot knowledgeRoot = knowledgeIF.getKnowledgeRoot(company);
			cont.put("KnowledgeRoot", knowledgeRoot);
			
			TMWMUtil.setDisplay(cont, null,"pd_drawingdoc_view", "pd_update_transmittal");
			return;
		}
		
		// -- success update
		clearTransmittalVirtualSessin(cont, pp);
		
		TMWMUtil.setDoneMessage(cont, "msg.done.success_update_transmittal");
		// Continue opens the updated transmittal by its report key.
		TMWMUtil.setDoneButton(cont,1 , "button.continue", "pd_view_transmittal", "transmittal_key", transmittal.getReportKey() + "");
		TMWMUtil.setDisplay(cont, null, "pd_drawingdoc_view", null);
	}
	
	// -------------------------------------------
	//   Abadoned The Transmittal
	//       Action: pd_abandoned_transmittal
	// -------------------------------------------
	private void abandonedTransmittal(WebContext cont) throws ServerException {
		
		// Abandons a transmittal after a permission and date check.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
	
		boolean isDocBase = isDocBase(cont);
		getRedirectMenuTag(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		int transKey = fs.getInt("transmittal_key", -1);
		Transmittal transmittal = _docReportIF.getTransmittal(company, pp.getProjObjKey(), transKey);
		
		// 判斷是否可以作放棄
		boolean isUpdateByIssuedDate = false;
		
		if (transmittal.getIssuedAt() == null) {
			isUpdateByIssuedDate = true;
			
		} else { 
			CtuDate issuedDate = new CtuDate(transmittal.getIssuedAt(), company.getTimeZone());
			CtuDate nowDate = new CtuDate();
			nowDate.setToToday();
			
			if (nowDate.isOlder(issuedDate)) {
				isUpdateByIssuedDate = true;
			}
		}

		// Java binds && before ||, so this throws when the user is neither a project manager nor
		// the transmittal's owner, or whenever isUpdateByIssuedDate is false regardless of role; a
		// manager abandoning a transmittal that fails the date check is refused.
		if ( (!pp.canManage()) &&  (transmittal.getUserKey() != user.getUserKey() ) || !isUpdateByIssuedDate) {
			throw new AccessViolationServerException("user "+ user.getUserKey() + " cannot abandon transmittal , projKey " +
					pp.getProjObjKey());
		} 
		
		_docReportIF.abandonTransmittal(transKey); 
		TMWMUtil.setDoneMessage(cont, "msg.done.transmittal_abandoned_success");
		TMWMUtil.setDoneButton(cont,1 , "button.continue", "pd_show_transmittal_list", "", "");
		TMWMUtil.setDisplay(cont, null, "pd_drawingdoc_view", null);
	}
	
	//依照keyList 順序排列 documentList
	private void sortDocListByKeyList(List docList , List keyList) {
		
		// Rebuilds docList in place in keyList order. Docs [3, 7, 9] with keys ["7", "3"] become
		// [7, 3]: doc 9 is dropped, and a key with no document only logs a warning. Null or empty
		// input leaves docList as it was.
		if (docList == null || docList.size() == 0 
				|| keyList == null || keyList.size() == 0) {
			return;
		}
		
		List tmpList = new LinkedList();
		tmpList.addAll(docList);
		docList.clear();
		HashMap keyToDocMap = new HashMap();
		Iterator it = tmpList.iterator();
		
		while (it.hasNext()){
			Doc sortDoc = (Doc) it.next();
			keyToDocMap.put(sortDoc.getDocObjKey()+"", sortDoc);
		}
		
		it = keyList.iterator();
		
		while (it.hasNext()) {
			String docKey = (String) it.next();
			Doc inDoc = (Doc) keyToDocMap.get(docKey);
			
			if(inDoc == null) { 
				_cat.warn(" Doc of docKey is not exist : docKey:" + docKey);
				continue; 
			}
			
			docList.add(inDoc);
		}
	}
	
	private boolean validateParameter(WebContext cont) throws ServerException {
		
		// Checks that each row's parts and sheets are integers, stopping at the first missing row
		// index. Any failure becomes one general message and the rows page is redrawn; returns
		// true in that case.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		String domainId = company.getDomainId();
		boolean isDocBase = isDocBase(cont);
		getRedirectMenuTag(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		
		ValidationException tmpVe = new ValidationException();
		
		for (int i = 0 ; fs.containsKey(i + "_doc_key"); i++) { 
			BasicValidation.validateInteger(fs, i + "_parts"  , false, tmpVe);
			BasicValidation.validateInteger(fs, i + "_sheets"  , false, tmpVe);  
		}
		
		if (tmpVe.hasMessage()) {
			
			ValidationException ve = new ValidationException();
			ve.addMessage("msg.validation.copies_and_pieces_not_int"); 			
			List docKeyList = (List) session.getAttribute(cont, domainId, "transmittal_doc_key_list"+ pp.getProjObjKey());
			HashMap copiesMap = new HashMap();
			HashMap piecesMap = new HashMap();
			this.readDocSettingOfTransmittal(cont, copiesMap, piecesMap, null);
			
			cont.put("copiesMap", copiesMap);
			cont.put("piecesMap", piecesMap);
			
			List docList = docIF.loadDocsByDocKeys(company, pp.getProjObjKey(), docKeyList);
			
			 // 文件名旁邊要顯示所在繪圖製圖或管理文件的主題 或 類別資料夾座位顯示用
			Map<Integer, String> docLocationMap = docIF.getDocLocationMap(pp.getProject(), user.getResourceBundle(), filterIndicatedTreeDocs(pp.getProject(), docList, false), pp.isProjDocHolder());
			cont.put("docLocation", docLocationMap); 
			
			KnowledgeRoot knowledgeRoot = knowledgeIF.getKnowledgeRoot(company);
			cont.put("KnowledgeRoot", knowledgeRoot);
			
			cont.put("resultList", docList);
			cont.put("newLast", true);
			
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, "pd_drawingdoc_view", "pd_update_transmittal");
			
			return true;
		} else { // no problem 
			return false;
		}
	}
	
	// -------------------------------------
	// Review the CreateTansmittal Page
	//      Action: pd_preview_transmittal
	// -------------------------------------
	private void previewTransmittal(WebContext cont) throws ServerException {
		
		// Shows the summary before creation. With comeBackToPreview the header in this request
		// replaces the stored one; otherwise the stored header fills the form, which is how the
		// copy flow lands here.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		String domainId = company.getDomainId();
		boolean isDocBase = isDocBase(cont);
		getRedirectMenuTag(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, isDocBase);
		
		if(fs.containsKey("comeBackToPreview")) {
			
			// 因為會到　表單設定頁面，要先將表單已經存在的資料退回 virtual session
			session.setAttribute(cont, domainId, "Transmittal_info"+ pp.getProjObjKey(), fs);
			TMWMUtil.setFormSetting(cont, fs);
			
		} else { // 進入 表單批次檔號輸入模式
			
			FormSetting oldFs = (FormSetting) session.getAttribute(cont, domainId, "Transmittal_info"+ pp.getProjObjKey());
			TMWMUtil.setFormSetting(cont, oldFs);
		}
		
		// Row counts are validated only when the request carries rows, detected by 0_parts.
		if (fs.containsKey("0_parts")) {
			
			if (validateParameter(cont)) {
				return;
			} 
		}
		
		List docKeyList = (List) session.getAttribute(cont, domainId, "transmittal_doc_key_list"+ pp.getProjObjKey());
		
		if (docKeyList == null) {
			docKeyList = new LinkedList<String>();
		}
		
		HashMap copiesMap = new HashMap();
		HashMap piecesMap = new HashMap();
		// An empty delete list means no counts are removed; only the merge and the save back
		// happen.
		this.readDocSettingOfTransmittal(cont, copiesMap, piecesMap, new LinkedList());
		
		cont.put("copiesMap", copiesMap);
		cont.put("piecesMap", piecesMap);


		List docList = docIF.loadDocsByDocKeys(company, pp.getProjObjKey(), docKeyList);
		this.sortDocListByKeyList(docList, docKeyList);
		
		 // 文件名旁邊要顯示所在繪圖製圖或管理文件的主題 或 類別資料夾座位顯示用
		Map<Integer, String> docLocationMap = docIF.getDocLocationMap(pp.getProject(), user.getResourceBundle(), filterIndicatedTreeDocs(pp.getProject(), docList, false), pp.isProjDocHolder());
		cont.put("docLocation", docLocationMap); 
		
		cont.put("resultList", docList);
		// A newly created empty list is stored too, so later steps find one.
		session.setAttribute(cont, domainId, "transmittal_doc_key_list" + pp.getProjObjKey(), docKeyList);
		
		KnowledgeRoot knowledgeRoot = knowledgeIF.getKnowledgeRoot(company);
		cont.put("KnowledgeRoot", knowledgeRoot);
		
		TMWMUtil.setDisplay(cont, null,"pd_show_transmittal_list", "pd_preview_transmittal");		
	}
	
	// 記錄檔案管理的 menuTag，並清除 docBase 標記
	private void catchdocManagementMenu(WebContext cont) {
		// Runs before every file-management command: removes the docBase flag and records
		// pd_drawingdoc_view, so isDocBase returns false and getMenuCatch returns
		// pd_drawingdoc_view for the handler that follows.
		Company company = TMWMUtil.getCompany(cont);
		session.removeAttribute(cont, company.getDomainId(), "docBase");
		session.setAttribute(cont, company.getDomainId(), "menuTag","pd_drawingdoc_view");
	}
	// 設定要看檔號對照表，供選單catch menuTag 後，能讓menuCatch 後轉址能回到正確的頁面
	private void catchDocBaseManagementMenu(WebContext cont) {
	    // The docBase flag is written under the Domain's id, where isDocBase reads it; menuTag
	    // goes under the company's domain id like the other keys.
	    Domain domain = TMWMUtil.getDomain(cont);
		Company company = TMWMUtil.getCompany(cont);
		session.removeAttribute(cont, domain.getDomainID(), "docBase");
		session.setAttribute(cont, domain.getDomainID(), "docBase", "Y");
		session.setAttribute(cont, company.getDomainId(), "menuTag","pd_doc_base_drawingdoc_view");
	}
	
	// -------------------------------------------
    //           文件中心：檔號對照表，起始介面
    //           Action: pd_doc_base_drawingdoc_view
    // -------------------------------------------
	private void docBaseDrawingView(WebContext cont) throws ServerException, SkipTemplateException {
		// Document-centre entry page; users whose class level the company does not allow get a
		// warning page and no drawing items.
		Company company = TMWMUtil.getCompany(cont);
		session.setAttribute(cont, company.getDomainId(), "menuTag", "pd_doc_base_drawingdoc_view");
		CtuResourceBundle rb = TMWMUtil.getResourceBundle(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		
		if(!company.checkDocCenterAccessByUserClassLevel(user.getClassLevel())) {
			TMWMUtil.setWarning(cont, "msg.access_violation");
			TMWMUtil.setDisplay(cont, null, null, "warning");
			return;
		}
		
		// Passes true where the file-management handlers pass the isDocBase result.
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, true);	
		List drawing_items = _docReportIF.getDrawingListItems(company, pp.getProject(), user, rb);	
		cont.put("drawing_items", drawing_items);
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "pd_doc_base_drawingdoc_view", "pd_doc_base_drawingdoc_view");
	}
	
	// -------------------------------------------
    //           文件中心：檔號對照表，設定製圖清單
    //           Action: pd_doc_base_drawingdoc_setup
    // -------------------------------------------
	private void docBaseDrawingQuerySetup(WebContext cont) throws ServerException {
		// Setup form for the document-centre path; unlike drawingQuerySetup it offers only SDA
		// definitions of the set, under docSdaDefList, and no task UDA list.
		Company company = TMWMUtil.getCompany(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, true);
		List _docSdaDefList = null;
		Project proj = pp.getProject();
		int udaSet = (fs.getInt("uda_set", -1)!= -1)? fs.getInt("uda_set", -1):5;
		cont.put("SelectedUdaSet", udaSet);
		_docSdaDefList = proj.getProjSda().getSdaOrder(udaSet);
		List temp_docSdaDefList = new LinkedList();
		
		for (int i = 0; i < _docSdaDefList.size(); i++) {
			SdaDef sd = (SdaDef) _docSdaDefList.get(i);
			if(sd.isInSummaryView()) {
				temp_docSdaDefList.add(sd);			
			}
		}
		
		_docSdaDefList = temp_docSdaDefList;
		cont.put("docSdaDefList", _docSdaDefList);
		
		KnowledgeRoot kr = knowledgeIF.getKnowledgeRoot(company);
		cont.put("treeRoot", kr );
		
		List knowledgeKeyList = this.getKnowledgeKeyList(cont, company, pp);
		cont.put("knowledgeKeyList", knowledgeKeyList );
		
		
		for( int udaRefNo : ProjUda.getAllUdaRefNoByUdaLevel(0) ) {
			fs.remove("uda"+udaRefNo);
		}
		fs.remove("taskUDA");
		fs.remove("knowledges");

		
		int drawingListKey = _docReportIF.populateDrawingListToFormSetting(company, proj, fs);
		fs.put("drawingListKey", Integer.toString(drawingListKey));
		
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "pd_doc_base_drawingdoc_view", "pd_doc_base_drawingdoc_setup");
	}
	
	// -------------------------------------------
	//文件中心：檔號對照表 - 設定製圖清單 - 儲存表單內容
    //           Action: pd_doc_base_drawingdoc_save
    // -------------------------------------------
	private void docBaseDrawingQuerySave(WebContext cont) throws ServerException, SkipTemplateException {
		// Same save rules as drawingQuerySave, but the continue button and display go straight to
		// the document-centre view instead of the caught menu tag.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, true);
		Project proj = pp.getProject();
		int udaSet = 5;
		int queryby = -1;
		try {
			 queryby = Integer.parseInt(fs.getValue("queryby"));
		}catch (NumberFormatException ex) {}
		
		if (queryby == 300) {
			fs.put("knowledge_keys", fs.getValue("knowledges"));
		} else {
			fs.remove("knowledge_keys");
		}

		String reportName = fs.getValue("report_name").trim();
		if (reportName.trim().length() == 0) {
			reportName = pp.getProjObjKey() + " DrawingList";
		}
		
		
		ValidationException ve = new ValidationException(); 
		boolean pass = false;
		
		if (reportName.length() > 0) {
			pass = true;
		}		
		
		if (pass) {
			synchronized (this) {
				 _docReportIF.createDocReport(company, user, proj,
					 reportName, udaSet, queryby, fs);
			}
			
			TMWMUtil.setDoneMessage(cont, "msg.done.drawing_list_saved");
			TMWMUtil.setDoneButton(cont, 1, "button.continue", "pd_doc_base_drawingdoc_view", "uda_set", udaSet+"");
			TMWMUtil.setDisplay(cont, null, "pd_doc_base_drawingdoc_view", null);
		} else {
			ve.addMessage("report_name", "msg.validation.value_required");
			fs.markLabel("report_name");
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, "pd_doc_base_drawingdoc_view",  "pd_doc_base_drawingdoc_view");
		}
	}
	
	// -------------------------------------------
	//文件中心：檔號對照表 - 設定製圖清單 - 更新表單內容
    //           Action: pd_doc_base_drawingdoc_update
    // -------------------------------------------	
	private void docBaseDrawingQueryUpdate(WebContext cont) throws ServerException, SkipTemplateException  {
		// Same update rules as drawingQueryUpdate, including stripping "uda" from queryby and
		// requiring a non-negative drawingListKey; results return to the document-centre view.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, true);
		Project proj = pp.getProject();
		int udaSet = 5;

		int queryby = -1;
		
		try {
			 String strQueryby = fs.getValue("queryby");
			 strQueryby = strQueryby.replaceAll("uda", "");
			 queryby = Integer.parseInt(strQueryby);
		} catch ( NumberFormatException ex ) {}
		
		if (queryby == 300) {
			fs.put("knowledge_keys", fs.getValue("knowledges"));
		} else {
			fs.remove("knowledge_keys");
		}
		
		int reportKey = fs.getInt("drawingListKey", -1);
		
		if (reportKey < 0 ) {
			 throw new InvalidParameterServerException("query was not saved before");
		}
		
		String reportName = fs.getValue("report_name").trim();
		
		if (reportName.trim().length() == 0) {
			reportName = pp.getProjObjKey() + " DrawingList";
		}
		
		ValidationException ve = new ValidationException(); 
		boolean pass = false;
		
		if (reportName.length() > 0) {
			pass = true;
        }
		
		if (pass) {
			_docReportIF.updateDocReport(company, user, proj,
				  reportKey, reportName, udaSet, queryby, fs);
			
			TMWMUtil.setDoneMessage(cont, "msg.done.drawing_list_saved");
			TMWMUtil.setDoneButton(cont, 1, "button.continue", "pd_doc_base_drawingdoc_view", "uda_set", udaSet+"");
			TMWMUtil.setDisplay(cont, null,"pd_doc_base_drawingdoc_view", null);
		}	else {
			
			HttpLanguage language = company.getHttpLanguage();
			CtuResourceBundle rb = CtuResourceBundle.getCtuResourceBundle("message", language.getLocale(), company.getCompanyKey());
			
			ve.addMessage("report_name", rb.getString("msg.validation.value_required"));
			fs.markLabel("report_name");
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, "pd_doc_base_drawingdoc_view", "pd_doc_base_drawingdoc_view");
		}
		
	}	
	

	// -------------------------------------------
	//文件中心：檔號對照表 - 設定製圖清單 - 產生繪圖清單
    //           Action: pd_doc_base_drawingdoc_apply_saved
    // -------------------------------------------
	private void docBaseDrawingApplySaved(WebContext cont) throws ServerException, SkipTemplateException {
		// Builds drawing-list info as drawingApplySaved does and caches it under the same
		// per-project key, so either print command can export it.
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, true);
		Project proj = pp.getProject();
		int projObjKey = proj.getProjObjKey();
		ValidationException ve = new ValidationException();
		DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);
		
		String reportName = (String) fs.getValue("reportName");
		cont.put("reportName", reportName);		
		List drawingInfos = new LinkedList();	
		
		try {
			 drawingInfos = _docReportIF.makeDrawingListReportInfo(pp, company, user, fs, ve, dp);
		} catch (ValidationException validationException) {
			cont.put("DrawingListReportInfos", drawingInfos);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			TMWMUtil.setDisplay(cont, null, "pd_doc_base_drawingdoc_view", "pd_doc_base_drawingdoc_view");
			
			return;
		}
		
		cont.put("DrawingListReportInfos", drawingInfos);
		
		cacheDrawingListReportInfosList(cont, projObjKey, drawingInfos);	
		
		TMWMUtil.setDisplay(cont, null, "pd_doc_base_drawingdoc_view", "pd_doc_base_drawingdoc_apply_saved");		
	}
	
	
	// -------------------------------------------
	//文件中心：檔號對照表 - 設定繪圖清單轉印
    //           Action: pd_doc_base_report_print_drawinglist
    // -------------------------------------------
	private void printDocBaseDrawingListReport(WebContext cont) throws ServerException, SkipTemplateException {
		
		// Document-centre print of the cached drawing lists; returns with nothing written when
		// none are cached.
		Company company = TMWMUtil.getCompany(cont);
		FormSetting<?> fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true, true);
	
		Project project = pp.getProject();
		ProjectBase projBase = project.getProjBase();
		List<?> drawingListReportInfosList = getCachedDrawingListReportInfosList(cont,
			project.getProjObjKey());
		
		int file_type = fs.getInt("file_type", 6);
		
		if (drawingListReportInfosList == null) {
			return;
		}
		
		final int[] countInt = {1};
	
		Map<String, Object> parameterValues = new HashMap();
		parameterValues.put("projName", projBase.getProjName());
		parameterValues.put("projNo", projBase.getProjID());
		parameterValues.put("createDate",
				FormSetting.formatDateTime(FormSetting.now(), TMWMUtil.getLanguage(cont).getLocale(),
						company.getTimeZone()));
		
		List<JasperPrint> jsPrintsList = _docReportIF.makeDrawingListReportJasperPrintList(cont, company, project, drawingListReportInfosList, 
				countInt, parameterValues, "pd_doc_base_report_print_drawinglist");
		
		// Names the file from a category entry in parameterValues, read after the report list is
		// built; with no such entry the name is null.
		String reportName = (String) parameterValues.get("category");
		String reportFileName = null;

		reportFileName = _docReportIF.getDrawingListReportName(file_type,
			reportName);
		TMServerUtil.exportJasperReport(cont, reportFileName, jsPrintsList, file_type, true, TMServerUtil.computeFontFilePath(app.getContentRootDir(), "TW-Kai-98_1.ttf"));
		
		return;
	}

}
