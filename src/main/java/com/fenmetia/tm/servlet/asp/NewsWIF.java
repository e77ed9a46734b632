/*
 * Serves the news and bulletin pages of the ASP request dispatcher: viewing, listing, adding,
 * updating and e-mailing news items, plus a paged list of changed documents since a chosen date.
 * Each handler reads the request through FormSetting, resolves the company and user from the
 * context, and ends by filling the WebContext and choosing a menu and a template through
 * TMWMUtil.setDisplay. News with a project key of 0 is treated as a cross-project bulletin, with
 * no ProjectPath. Project news gets a ProjectPath that is cached in the VirtualSession so that
 * later list pages can reuse it. The changed-document list keeps its selected date, page number
 * and filtered results in session attributes scoped by the company's domain id, so repeated paging
 * skips the expensive rebuild.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.CtuWMUtil;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.ListSortInfo;
import com.fenmetia.tm.data.News;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheetNews;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.DocDeliveryIF;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.NewsIF;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.WorkSheetIF;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class NewsWIF {
    /**
     * Logs e-mail failures and swallowed worksheet lookup errors; those failures never reach the
     * user.
     */
    private Logger _cat = LoggerFactory.getLogger(getClass()); 

    @Autowired
    private Application app;
        
    /**
     * Per-user session store; every attribute written here is keyed by the company's domain id, so
     * each domain keeps its own select date, page number and cached list.
     */
    @Autowired
    private VirtualSession session;
    
    /**
     * The ASP dispatcher that maps action names to the handlers registered below and performs
     * forwards and redirects.
     */
    @Autowired @Qualifier("ASP")
    private RequestDispatchManager rm;

    @Autowired
    private NewsIF _newsIF;

    @Autowired
    private NotifierIF _notifierIF = null;
    
    @Autowired
    private UserIF _userIF = null;

    @Autowired
    private DocIF _docIF = null;
    
    @Autowired
    private DocDeliveryIF _docDeliveryIF = null;

    @Autowired
    private KnowledgeIF knowledgeIF;  
    
    @Autowired
    private ProjectIF projectIF;
    
    @Autowired
    private WorkSheetWIF workSheetWIF;

    @Autowired
    private WorkSheetIF workSheetIFImpl;

    /**
     * Runs after injection, so rm is already set; each action name is bound to one private
     * handler, and an action not registered here never reaches this class.
     */
    @PostConstruct
    private void registerRequests() {
        rm.registerProcessRequest("show_mod_list",
                new ProcessRequest() {
                        public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                        showModList(cont);
                    }
                }
            );            

        rm.registerProcessRequest("pn_view_news",
                new ProcessRequest() {
                        public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                        viewNews(cont);
                    }
                }
            );    

        rm.registerProcessRequest("pn_view_all_news_list",
                new ProcessRequest() {
                        public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                        viewAllNewsList(cont);
                    }
                }
            );    

        rm.registerProcessRequest("pn_view_news_list",
                new ProcessRequest() {
                        public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                        viewNewsList(cont);
                    }
                }
            );    
        
        rm.registerProcessRequest("pn_add_news",
                new ProcessRequest() {
                        public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                        addNews(cont);
                    }
                }
            );    
 
        rm.registerProcessRequest("pn_do_add_news",
                new ProcessRequest() {
                        public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                        doAddNews(cont);
                    }
                }
            );    

        rm.registerProcessRequest("pn_upd_news",
                new ProcessRequest() {
                        public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                        updateNews(cont);
                    }
                }
            );    

        // The action name here does not match the handler's name; forms that submit updates must
        // post to this exact name.
        rm.registerProcessRequest("pn_do_upd_task",
                new ProcessRequest() {
                        public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                        doUpdateNews(cont);
                    }
                }
            );    
        
        rm.registerProcessRequest("pn_send_mail",
                new ProcessRequest() {
                        public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                        newsSendMail(cont);
                    }
                }
            );    

        rm.registerProcessRequest("pn_do_send_mail",
                new ProcessRequest() {
                        public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                        doNewsSendMail(cont);
                    }
                }
            );   
    }

    /**
     * Loads the news named by the news_key form value; a missing or negative key fails before any
     * lookup, and any RuntimeException from the lookup becomes an InvalidParameterServerException,
     * so callers only see ServerException subtypes.
     */
    private News computeNews(WebContext cont, FormSetting fs) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);        
        
        int newsKey = fs.getInt("news_key", -1);
        if (newsKey < 0) {
            throw new InvalidParameterServerException("missing news key");
        }        
        
        try {
            News news = _newsIF.getNews(company, newsKey); 

            return news;
        } catch (RuntimeException re) {
            throw new InvalidParameterServerException("invalid news key");
        }
    }
    
    /**
     * Returns the WorkSheetNews linked to the news key in the form, or null if there is none.
     */
    private WorkSheetNews checkIsWorkSheetNews(WebContext cont, FormSetting fs) throws ServerException {
        // Any failure, including a missing key (passed on as -1), is logged and turns into a null
        // return, so callers then treat the item as plain news.
        try {
            Company company = TMWMUtil.getCompany(cont);        

            int newsKey = fs.getInt("news_key", -1);

            List<WorkSheetNews> workSheetNews = _newsIF.getWorkSheetNewsByNewsKey(company, newsKey);
            // Only an entry whose news key equals the requested key is accepted; the first such
            // entry wins if several match.
            for (WorkSheetNews wsb : workSheetNews) {
                if (wsb.getNewsObjKey() == newsKey) {
                    return wsb;
                }
            }
        } catch (Exception re) {
            _cat.error("Exception in checkIsWorkSheetNews(): ", re);
        }
        return null;
    }
    
    /**
     * Passes the show-all choice to viewNewsList through a request attribute rather than a form
     * value, so a client cannot set it by adding a parameter.
     */
    private void viewAllNewsList(WebContext cont) throws ServerException {
        cont.getRequest().setAttribute("ShowAll", "Y");
        viewNewsList(cont);
    }

    /**
     * Shows one news item, or sends the browser to the worksheet view when the item belongs to a
     * worksheet.
     */
    private void viewNews(WebContext cont)  throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);        
        User user = TMWMUtil.getUser(cont);
                
        FormSetting fs = new FormSetting(cont.getRequest());
    
        WorkSheetNews wsb = checkIsWorkSheetNews(cont, fs);
        
        // Worksheet news is shown by the worksheet pages, carrying the worksheet key and news key
        // in the redirect URL.
        if (wsb != null) {
            // should direct to ws
            rm.redirectRequest(cont, "ws_pn_view_news?wsaKey=" + wsb.getWorkSheetObjKey() + "&wsa_news_key=" + wsb.getNewsObjKey());
        } else {
            News news = computeNews(cont, fs);

            ProjectPath pp = null;
            boolean isCrossProjectBulletin = true;
            // A project key of 0 marks a cross-project bulletin; only project news gets a
            // ProjectPath, built from the news itself.
            if (news.getProjObjKey() != 0) {
                pp = new ProjectPath(company, user, news);         
                isCrossProjectBulletin = false;
            }
            // The session's cached project path is replaced on every view, and set to null for a
            // bulletin, so later list pages follow the news just shown.
            ProjectPath.cacheProjectPath(cont, session, pp);             

            cont.put("isCrossProjectBulletin", isCrossProjectBulletin);
            cont.put("ViewNews", news);                
            TMWMUtil.setFormSetting(cont, fs);
            // The menu argument picks the bulletin page or the project news list as the place the
            // user returns to; the same choice repeats in every handler below.
            TMWMUtil.setDisplay(cont, null, isCrossProjectBulletin ? "cross_projs_bulletin" : "pn_view_news_list", "pn_view_news");        
        }                
    }
    

    /**
     * Builds the paged list of changed documents since a selected date, caching the filtered
     * result in the session between page requests.
     */
    private void showModList(WebContext cont) throws ServerException{
        Company company = TMWMUtil.getCompany(cont);        
        User user = TMWMUtil.getUser(cont);
        ProjectPath.getCachedProjectPath(cont, session, false);
        
        CtuDate selectDate = null;
        FormSetting fs = new FormSetting(cont.getRequest());
        int sortKey = fs.getInt("sort_key", -1);
        String selectDateTime = fs.getValue("selectDate", "");
        // Tracks whether the form carried selectDate at all; its presence, even when empty, later
        // forces the list to be rebuilt.
        boolean selectDateEmpty = !fs.containsKey("selectDate");
        
        ValidationException ve = new ValidationException();
        
        if (!selectDateEmpty)
            BasicValidation.validateDate(fs, "selectDate", false, ve);
        
        // Without a usable date from the form, the date falls back to the one cached in the
        // session, then to the user's last login, then, on a first login, to the end of today in
        // the company's time zone.
        if (!fs.containsKey("selectDate") || ve.hasMessage()){
            selectDate = (CtuDate) session.getAttribute(cont, company.getDomainId(), "selectDate");
            if (selectDate == null){
                Date lastLogin = null;
                lastLogin = user.getLastLogin();   
                if (lastLogin == null){
                    //first login
                    TimeZone timeZone = company.getTimeZone();
                    CtuDate ctuDateToday = new CtuDate();
                    ctuDateToday.setToToday(timeZone);
                    lastLogin = ctuDateToday.toTimestampAsEndOfTheDay(timeZone);
                } 
                selectDate = new CtuDate(lastLogin);
            }
        }
        else{
            // A new nonblank date is stored for later requests and the stored page number is
            // dropped, so the new list starts on page 1.
            if (!selectDateTime.trim().equals("")) {                
                selectDate = new CtuDate(selectDateTime);                
                session.setAttribute(cont, company.getDomainId(), "selectDate", selectDate);
                session.removeAttribute(cont, company.getDomainId(), "pageNumModList");
            }
        }      

        // On a validation error the raw text the user typed is echoed back; otherwise the resolved
        // date is shown in its database form.
        if (ve.hasMessage())
            cont.put("selectDateShow", selectDateTime);
        else
            cont.put("selectDateShow", selectDate.toDBValue());

        
        List needApplyObjKeys = null;

        int recordNumPerPage = app.getRecordsPerPage();

        int pageNum = 1;
        // A page value that is blank, not numeric or below 1 becomes 1; for example page=abc and
        // page=0 both give 1, while page=3 gives 3, and the result is saved for later requests.
        if (fs.containsKey("page")) {
            String pageNumStr = fs.getValue("page");
            if (pageNumStr == null || pageNumStr.equals("")) {
                pageNum = 1;
            } else {
                try {
                    pageNum = Integer.parseInt(pageNumStr);
                    if (pageNum < 1) {
                        pageNum = 1;
                    }
                } catch (NumberFormatException e) {
                    pageNum = 1;
                }
            }
            session.setAttribute(cont, company.getDomainId(), "pageNumModList", new Integer(pageNum));
        } else {
            // Without a page parameter the page saved in the session is reused, defaulting to 1.
            Integer integer = (Integer)session.getAttribute(cont, company.getDomainId(), "pageNumModList");
            if (integer != null) {
                pageNum = integer.intValue();
            }
        }
                
        List filteredList = null; 
        filteredList = (List) session.getAttribute(cont, company.getDomainId(), "filteredModList");
        needApplyObjKeys = (List)session.getAttribute(cont, company.getDomainId(), "needApplyObjKeysForModList");
        // The list is rebuilt when a date was submitted, or when no page was asked for and nothing
        // is cached; plain page turns reuse the cached list and the cached needApplyObjKeys.
        if ((!fs.containsKey("page") && filteredList == null ) || !selectDateEmpty){            
            HashMap keyToProjMap = knowledgeIF.getProjKeyToProjBaseMap(company);      
            List documentList = _newsIF.getModDocumentList(selectDate, company, user); 
            // makeFilteredList receives this empty list and fills it as a side effect, so it must
            // be a fresh list for each rebuild.
            needApplyObjKeys = new ArrayList();
            Set<Integer> inMemberProjKeySet = projectIF.getObjKeyM2ProjectByUser(company.getCompanyKey(), user).keySet();

            HashMap keyToBoardMap = knowledgeIF.getBoardKeyToBulletinBoardMap(company);
            Map<Integer, Doc> keyToDocMap = _docIF.getDocMapByObjKey(company);
            Map<Integer, DocDelivery> keyToDocDeliveryMap = _docDeliveryIF.getDocDeliveryMapByObjKey(company);
            List userHasOutProjEventList = 
                knowledgeIF.getUserHasOutProjEventList(company, user, documentList);
            List authorityTopicKeyList = 
                knowledgeIF.getAuthorityObjKeyListBySearchResult(company, user, documentList);  
            List verifySearchTypeList = knowledgeIF.getVerifySearchTypeList();       

            // The project, board, document and delivery maps and the permission lists are all
            // built for the same company and user, and makeFilteredList uses them to filter
            // documentList.
            filteredList = knowledgeIF.makeFilteredList(documentList, keyToProjMap, inMemberProjKeySet, keyToBoardMap, keyToDocMap, keyToDocDeliveryMap,
                    userHasOutProjEventList, authorityTopicKeyList, verifySearchTypeList, company, user, needApplyObjKeys, false);
            session.setAttribute(cont, company.getDomainId(), "filteredModList", filteredList);
            session.setAttribute(cont, company.getDomainId(), "needApplyObjKeysForModList", needApplyObjKeys);
        }
        // Users without the super_user role get an extra filter on every request, applied after
        // the cache, so the session holds the list before this filter and the check runs again on
        // each page.
        if (!user.hasRole("super_user"))
            filteredList = _newsIF.filterDocAuthenticationList(company, user, filteredList);
        // The page count is taken from the list after role filtering, so it matches what is shown.
        int totalPages = CtuWMUtil.calculateTotalPages(filteredList, recordNumPerPage);       

        // Sort state lives in the session; a page request only moves the page and keeps the
        // earlier sort order.
        ListSortInfo modListSortInfo = SortUtil.makeSessionModListSortInfo(cont, session);
        if (fs.containsKey("page")) {
            modListSortInfo.setPageNum(pageNum);
        } else if (sortKey > 0) {
            modListSortInfo.setList(99999, filteredList, null, sortKey, null, 0, recordNumPerPage, pageNum, null);
        } else {
            modListSortInfo.setList(99999, filteredList, null, recordNumPerPage, pageNum);
        }   
        List resultList = modListSortInfo.getList();
        
        // When the sort state holds a sorted column its index and direction go to the template;
        // otherwise the requested sort_key is echoed, -1 if none was given.
        if (modListSortInfo.getAttrIndex() >= 0) {
            cont.put("is_sort_up", modListSortInfo.isSortedUp());
            cont.put("attr_index", modListSortInfo.getAttrIndex());
        } else
            cont.put("attr_index", sortKey);
        
        cont.put("pageNum", pageNum);
        cont.put("totalPages", totalPages);
        cont.put("needApplyObjKeys", needApplyObjKeys);
        cont.put("resultList", resultList);
        
        // Validation messages and the submitted form go back only when the date was rejected, so
        // the user can correct it.
        if (ve.hasMessage()){
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
        }
        TMWMUtil.setDisplay(cont, null, "show_mod_list", "show_mod_list");
    }
    
    /**
     * Lists the news of the cached project; the ShowAll request attribute set by viewAllNewsList
     * chooses the full list over the default one.
     */
    private void viewNewsList(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);        
        User user = TMWMUtil.getUser(cont);
                
        FormSetting fs = new FormSetting(cont.getRequest());
            
        // The project key comes from the session's cached path, so a project page must have cached
        // a path before this runs.
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
   
        boolean showAll = false;
        String ShowAll = (String)cont.getRequest().getAttribute("ShowAll");
        if (ShowAll != null && ShowAll.equals("Y")) showAll = true;
        
        List newsList = null;
        if (showAll) { 
            newsList = _newsIF.getAllNewsListByProjKey(company, pp.getProjObjKey());
        } else {
            newsList = _newsIF.getNewsListByProjKey(company, pp.getProjObjKey());
        }
        cont.put("NewsList", newsList);
        cont.put("NewsCompany", company);
        // The template receives the user service itself alongside the company and list.
        cont.put("NewsUserIF", _userIF);
        cont.put("ShowAll", showAll);
        TMWMUtil.setDisplay(cont, null , "pn_view_news_list", "pn_view_news_list");
    }

    /**
     * Shows the empty add form; the cross_project_bulletin key only needs to be present, its value
     * is ignored.
     */
    private void addNews(WebContext cont)  throws ServerException {
        User user = TMWMUtil.getUser(cont);
    
        FormSetting fs = new FormSetting(cont.getRequest());
        
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);
        boolean isCrossProjectBulletin = false;
        if (fs.containsKey("cross_project_bulletin")) isCrossProjectBulletin = true;
                
        // With a cached project the user must be able to work on it; with no cached path the check
        // is skipped entirely.
        if (pp != null) {
            if (! pp.canWork()) {
                throw new AccessViolationServerException("user " + user.getUserKey() + " cannot add project news" + pp.getProjObjKey());
            }
        
            pp.toTopicView();
        }
        
        cont.put("isCrossProjectBulletin", isCrossProjectBulletin);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, (isCrossProjectBulletin ? "cross_projs_bulletin" : "pn_view_news_list"), "pn_add_news");        
    }
    
    /**
     * Creates a news item from the submitted form, then optionally e-mails it.
     */
    private void doAddNews(WebContext cont)  throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);        
        User user = TMWMUtil.getUser(cont);
                
        FormSetting<News> fs = new FormSetting(News.class, cont.getRequest());
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);

        boolean isCrossProjectBulletin = false;
        // A bulletin drops the cached project path, so the news is created with a null project and
        // the permission check below is skipped.
        if (fs.containsKey("cross_project_bulletin")) {
            isCrossProjectBulletin = true;
            // a cross-project bulletin belongs to no project
            pp = null;
        }
        cont.put("isCrossProjectBulletin", isCrossProjectBulletin);

        // Cancel is checked only after the bulletin flag is put into the context, and it forwards
        // to the project news list without saving.
        if (cont.getRequest().getParameter("cancel") != null) {
            rm.forwardRequest(cont, "pn_view_news_list");
            return;
        }

        Project proj = null;
        if (pp != null) {        
            if (! pp.canWork()) {
                throw new AccessViolationServerException("user " + user.getUserKey() + " cannot add project news" + pp.getProjObjKey());
            }

            pp.toTopicView();
            proj = pp.getProject();
        }
        int newsKey = 0;
        News news = null;
        
        // fs.getBean fills a News from the request and createNews returns the new key, which the
        // e-mail step below uses.
        try {
            news = fs.getBean();
            newsKey = _newsIF.createNews(user, company, proj, news);
        } catch (ValidationException ve) {
            // After a failed validation the form is rebuilt from the bean, so the add page shows
            // the values the user typed along with the messages.
            TMWMUtil.setValidationMessages(cont, ve.getMessages());

            fs = new FormSetting<News>();
            news.toFormSetting(fs);
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null ,(isCrossProjectBulletin ? "cross_projs_bulletin" : "pn_view_news_list"), "pn_add_news");        
            return;
        }
        
        String notify = fs.getValue("notification_flag", "N");
        // Mail is sent only when notification_flag is exactly Y; the news is reloaded by its new
        // key so the e-mail uses the stored copy.
        if (notify.equals("Y")) {
            try {
                String emailTo = fs.getValue("mail_to", "");
                String extraEmailTo = fs.getValue("extra_email_list", "");
                String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "");                
                String emailsubject = fs.getValue("subject", "");
                String emailcontents = fs.getValue("email_contents", "");
                    
                news = _newsIF.getNews(company, newsKey);
                // The mail type passed here is 0; an update passes 1 and an explicit send passes
                // 3.
                _notifierIF.emailNews(company, user, pp, news, emailTo, emailsubject, emailcontents, extraEmailTo, 0, hiddenExtraEmailTo, TMWMUtil.getLanguage(cont));
            } catch (Exception e) {
                _cat.warn("fail to send email notification for new news");
            }                        
        }        
        
        TMWMUtil.setDoneMessage(cont,"msg.done.new_news");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", 
            (isCrossProjectBulletin ? "cross_projs_bulletin" : "pn_view_news_list"), 
            null, null);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, (isCrossProjectBulletin ? "cross_projs_bulletin" : "pn_view_news_list"), null);
    }

    /**
     * Opens the edit form for an existing item, filled from the stored news.
     */
    private void updateNews(WebContext cont)  throws ServerException {
        Company company = TMWMUtil.getCompany(cont);        
        User user = TMWMUtil.getUser(cont);
                
        FormSetting fs = new FormSetting(cont.getRequest());

        News news = computeNews(cont, fs);       
        
        ProjectPath pp = null;
        boolean isCrossProjectBulletin = true;
        if (news.getProjObjKey() != 0) {
            pp = new ProjectPath(company, user, news);         
            isCrossProjectBulletin = false;
            // On project news the user must be able to manage the project or be the creator; for
            // example a user with key 7 who wrote the item may edit it without manage rights,
            // while bulletins skip the check.
            if (! pp.canManage() && news.getCreatedBy() != user.getUserKey()) {
                throw new AccessViolationServerException("user " + user.getUserKey() + " cannot update project news " + pp.getProjObjKey());
            }
        }        
        ProjectPath.cacheProjectPath(cont, session, pp);            
                        
        news.toFormSetting(fs);
        TMWMUtil.setFormSetting(cont, fs);
        cont.put("isCrossProjectBulletin", isCrossProjectBulletin);
        cont.put("EditNews", news);
        TMWMUtil.setDisplay(cont, null, (isCrossProjectBulletin ? "cross_projs_bulletin" : "pn_view_news_list"), "pn_upd_news");        
    }
    
    /**
     * Cancel is handled before the news is loaded, so cancelling never touches the database or
     * checks access.
     */
    private void doUpdateNews(WebContext cont)  throws ServerException, SkipTemplateException {
        if (cont.getRequest().getParameter("cancel") != null) {
            rm.forwardRequest(cont, "pn_view_news_list");
            return;
        }

        Company company = TMWMUtil.getCompany(cont);        
        User user = TMWMUtil.getUser(cont);
                
        FormSetting<News> fs = new FormSetting(News.class, cont.getRequest());
    
        // The news key comes from the same form that carries the edited fields, so the access
        // check runs against the item being changed.
        News news = computeNews(cont, fs);

        ProjectPath pp = null;
        boolean isCrossProjectBulletin = true;
        if (news.getProjObjKey() != 0) {
            pp = new ProjectPath(company, user, news);         
            isCrossProjectBulletin = false;
            if (! pp.canManage() && news.getCreatedBy() != user.getUserKey()) {
                throw new AccessViolationServerException("user " + user.getUserKey() + " cannot update project news " + pp.getProjObjKey());
            }
        }   
        ProjectPath.cacheProjectPath(cont, session, pp);            

        // On a validation error the submitted form is shown again, not one rebuilt from the bean
        // as in doAddNews.
        try {
            _newsIF.updateNews(user, company, news, fs);
        } catch (ValidationException ve) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            cont.put("EditNews", news);
            cont.put("isCrossProjectBulletin", isCrossProjectBulletin);
            TMWMUtil.setDisplay(cont, null, (isCrossProjectBulletin ? "cross_projs_bulletin" : "pn_view_news_list"), "pn_upd_news");        
            return;
        }

        // The same optional notification as for adding, sent with mail type 1 and the reloaded
        // news; failures are only logged.
        String notify = fs.getValue("notification_flag", "N");

        if (notify.equals("Y")) {
            try {
                String emailTo = fs.getValue("mail_to", "");
                String extraEmailTo = fs.getValue("extra_email_list", "");
                String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "");                
                String emailsubject = fs.getValue("subject", "");
                String emailcontents = fs.getValue("email_contents", "");
                    
                News newNews = _newsIF.getNews(company, news.getNewsObjKey());
                _notifierIF.emailNews(company, user, pp, newNews, emailTo, emailsubject, emailcontents, extraEmailTo, 1, hiddenExtraEmailTo, TMWMUtil.getLanguage(cont));
            } catch (Exception e) {
                _cat.warn("fail to send email notification for news update");
            }                        
        }

        cont.put("isCrossProjectBulletin", isCrossProjectBulletin);

        TMWMUtil.setDoneMessage(cont, "msg.done.update_news");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", 
            (isCrossProjectBulletin ? "cross_projs_bulletin" : "pn_view_news_list"), 
            null, null);
        TMWMUtil.setDisplay(cont, null, (isCrossProjectBulletin ? "cross_projs_bulletin" : "pn_view_news_list"), null);
    }

    /**
     * Shows the mail form for an existing item, with the same access rule as editing.
     */
    private void newsSendMail(WebContext cont)  throws ServerException {       
        Company company = TMWMUtil.getCompany(cont);        
        User user = TMWMUtil.getUser(cont);
                
        FormSetting fs = new FormSetting(cont.getRequest());
    
        News news = computeNews(cont, fs);

        ProjectPath pp = null;
        boolean isCrossProjectBulletin = true;
        if (news.getProjObjKey() != 0) {
            isCrossProjectBulletin = false;
            pp = new ProjectPath(company, user, news);         
            if (! pp.canManage() && news.getCreatedBy() != user.getUserKey()) {
                throw new AccessViolationServerException("user " + user.getUserKey() + " cannot update project news " + pp.getProjObjKey());
            }
        }
        
        ProjectPath.cacheProjectPath(cont, session, pp);            
    
        Project proj = null;
        if (pp != null) {
            proj = pp.getProject();
        }
        // Project news whose project cannot be loaded stops here with a ServerException, since the
        // mail form needs the project.
        if (pp != null && proj == null) {
            _cat.warn("emailNews: news " + news.getNewsObjKey() + " has no project " );
            throw new ServerException("news " + news.getNewsObjKey() + " has no project ");       
        }
        
        cont.put("Project", proj);

        news.toFormSetting(fs);
        
        TMWMUtil.setFormSetting(cont, fs);
        cont.put("News", news);
        // The mail form posts to the send action, with MailBoolean set to false for the template.
        cont.put("action", "pn_do_send_mail");
        boolean mailBoolean = false; 
        cont.put("MailBoolean", mailBoolean);
        cont.put("isCrossProjectBulletin", isCrossProjectBulletin);
        TMWMUtil.setDisplay(cont, null, (isCrossProjectBulletin ? "cross_projs_bulletin" : "pn_view_news_list"), "pn_send_mail");        
    }

    /**
     * Sends the mail form; cancel forwards to the display action without sending anything.
     */
    private void doNewsSendMail(WebContext cont)  throws ServerException, SkipTemplateException {
        if (cont.getRequest().getParameter("cancel") != null) {
            rm.forwardRequest(cont, "display");
            return;
        }

        Company company = TMWMUtil.getCompany(cont);        
        User user = TMWMUtil.getUser(cont);
                
        FormSetting fs = new FormSetting(cont.getRequest());

        News news = computeNews(cont, fs);

        ProjectPath pp = null;
        boolean isCrossProjectBulletin = true;
        if (news.getProjObjKey() != 0) {
            pp = new ProjectPath(company, user, news);         
            isCrossProjectBulletin = false;
            // Sending needs the same rights as editing: project manager or creator, checked again
            // here rather than trusted from the form step.
            if (! pp.canManage() && news.getCreatedBy() != user.getUserKey()) {
                throw new AccessViolationServerException("user " + user.getUserKey() + " cannot update project news " + pp.getProjObjKey());
            }
            boolean watching = (pp.canWork() && !pp.canManage());
        }
        ProjectPath.cacheProjectPath(cont, session, pp);           

        // The news is reloaded and mailed with type 3; unlike add and update, a mail failure here
        // is logged and rethrown, so the user sees an error instead of the done page.
        try {
            String emailTo = fs.getValue("mail_to", "");
            String extraEmailTo = fs.getValue("extra_email_list", "");
            String hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "");                
            String emailSubject = fs.getValue("subject", "");
            String emailContents = fs.getValue("email_contents", "");
                    
            News newNews = _newsIF.getNews(company, news.getNewsObjKey());
            _notifierIF.emailNews(company, user, pp, newNews, emailTo, emailSubject, emailContents, extraEmailTo, 3, hiddenExtraEmailTo, TMWMUtil.getLanguage(cont));
        } catch (Exception e) {
            _cat.warn("fail to send email notification for news update", e);
            throw new ServerException("fail to send email for news " + news.getNewsObjKey());
        }                        

        cont.put("isCrossProjectBulletin", isCrossProjectBulletin);

        TMWMUtil.setDoneMessage(cont, "msg.email_send_finish");

        // The continue button leads back to the single news view for this item, passing its key as
        // news_key.
        TMWMUtil.setDoneButton(cont, 1, "button.continue", 
            "pn_view_news", "news_key", "" + news.getNewsObjKey());
        
        TMWMUtil.setDisplay(cont, null, 
            (isCrossProjectBulletin ? "cross_projs_bulletin" : "pn_view_news_list"), null);        
    }
    
}
