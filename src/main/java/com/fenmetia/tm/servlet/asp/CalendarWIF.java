/*
 * Serves the project calendar, cross-project event search and holiday settings through eight ASP
 * request names registered with the dispatch manager. Handlers read the company and user from the
 * web context and form fields through FormSetting. The current project comes from the ProjectPath
 * cached in the VirtualSession. Results from the calendar, event, company and project services are
 * put into the context, and setDisplay then picks the template. Viewing or deleting a holiday
 * checks the entry first: global entries require an admin, and project entries require browse or
 * manage rights on their project. Adding a holiday takes two requests. A form handler sets the
 * "action" the form posts to, and a do-handler creates the entry, then either shows the form again
 * with validation messages or shows a done page.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Event;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TMCalendar;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.CalendarIF;
import com.fenmetia.tm.server.CalendarInfo;
import com.fenmetia.tm.server.CalendarParams;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.EventIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * Calendar Web Tier Interface class.
 * @see RequestDispatchManager
 */

@Controller
public class CalendarWIF{

	private Logger _cat = LoggerFactory.getLogger(getClass());

	@Autowired
	private Application app;
	@Autowired
	private VirtualSession session;
	@Autowired
	@Qualifier("ASP")
	private RequestDispatchManager rm;
	/**
	 * Two CalendarIF fields are injected. viewCalendar uses this one, and the holiday handlers use
	 * calendarIF below.
	 */
	@Autowired
	private CalendarIF _calendarIF;
	@Autowired
	private CompanyIF companyIF;
	@Autowired
	private EventIF _eventIF;
	@Autowired
	private CalendarIF calendarIF;
	@Autowired
	private ProjectIF projectIF = null;
	
	@PostConstruct
	private void registerRequests(){
		rm.registerProcessRequest("p_calendar", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException , ServerException {
				viewCalendar(cont);
			}
		});
		rm.registerProcessRequest("add_global_holiday", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException , ServerException {
				addGlobalHoliday(cont);
			}
		});
		rm.registerProcessRequest("do_add_global_holiday", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException , ServerException {
				doAddGlobalHoliday(cont);
			}
		});
		rm.registerProcessRequest("p_add_holiday", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException , ServerException {
				addProjHoliday(cont);
			}
		});
		rm.registerProcessRequest("p_do_add_holiday", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException , ServerException {
				doAddTmProjCalendar(cont);
			}
		});
		rm.registerProcessRequest("view_holiday", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException , ServerException {
				viewHoliday(cont);
			}
		});
		rm.registerProcessRequest("delete_holiday", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException , ServerException {
				deleteHoliday(cont);
			}
		});
		rm.registerProcessRequest("view_search_cal", new ProcessRequest() {
			@Override
			public void toProcess(WebContext cont) throws SkipTemplateException , ServerException {
				viewSearchCal(cont);
			}
		});
	}
	
	/**
	 * Sorts the user's events into active and old lists. An event is kept only if its project name
	 * (search_method 0, the default) or its summary (any other method value) contains the trimmed,
	 * lower-cased search_cond. A blank condition matches every event, because contains("") is
	 * true.
	 */
	private void viewSearchCal(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
	
		List<Event> eventList = _eventIF.getAllEventListByUserKey(company, user.getUserKey());
		int method = fs.getInt("search_method", 0);
		String condition = fs.getValue("search_cond", "").trim().toLowerCase();
		int today = companyIF.getToday(company).getYYYYMMDD();
		List<Event> activeList = new LinkedList<Event>();
		List<Event> oldList = new LinkedList<Event>();

		if (eventList != null) {
			Iterator<Event> it = eventList.iterator();
			while (it.hasNext()) {
				Event ev = it.next();
				// An event is active when its date is today or later. Otherwise it still counts as
				// active if it repeats (non-zero repeat type) and its repeat end date is today or
				// later. Any other matching event goes to oldList.
				if (ev.getEventDate() >= today ) {
					if (method == 0) {
						if (ev.getProjName().toLowerCase().contains(condition)) {
							activeList.add(ev);
						}
					}
					else {
						if (ev.getEventSummary().toLowerCase().contains(condition)) {
							activeList.add(ev);
						}
					}
				}
				else {
					if (ev.getRepeatType() != 0 && ev.getRepeatEndDate() >= today) {
						if (method == 0) {
							if (ev.getProjName().toLowerCase().contains(condition)) {
								activeList.add(ev);
							}
						}
						else {
							if (ev.getEventSummary().toLowerCase().contains(condition)) {
								activeList.add(ev);
							}
						}
					}
					else {
						if (method == 0) {
							if (ev.getProjName().toLowerCase().contains(condition)) {
								oldList.add(ev);
							}
						}
						else {
							if (ev.getEventSummary().toLowerCase().contains(condition)) {
								oldList.add(ev);
							}
						}
					}
				}
			}
		}
		// The unfiltered list is exposed next to the two filtered lists. If the service returned
		// null, EventList is null and both filtered lists are empty.
		cont.put("EventList", eventList);
		cont.put("ActiveEventList", activeList);
		cont.put("OldEventList", oldList);

		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "cross_projs_cal", "view_search_cal");
	}

	/**
	 * Builds the calendar display for the project cached in the session. Parameters are computed
	 * from the request and the project, and then the display attributes are computed for that
	 * project's object key.
	 */
	private void viewCalendar(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());

		ProjectPath pp = ProjectPath.getCachedProjectPath(cont,session,true);
		// compute the calendar parameters based on the request
		CalendarParams params = _calendarIF.computeCalendarParams(cont, pp.getProject(), fs);

		// compute all attributes of calendar display.
		CalendarInfo calendarInfo =	_calendarIF.computeCalendarInfo(company, pp.getProjObjKey(), params);

		cont.put("ViewCalendar",calendarInfo);
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "p_calendar", "p_calendar");	
	}

	/**
	 * Prepares the shared add_global_holiday form in global mode. CrossProj is true and the form
	 * posts to do_add_global_holiday. addProjHoliday reuses the same template with CrossProj
	 * false.
	 */
	public void addGlobalHoliday(WebContext cont)
					throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);
		boolean crossProj = true;
		cont.put("CrossProj", crossProj);
		cont.put("action", "do_add_global_holiday");
		TMWMUtil.setDisplay(cont, null, "admin", "add_global_holiday");
	}
	
	/**
	 * Unlike viewHoliday, an unknown cal_obj_key does not throw here. It shows cross_projs_cal
	 * again with a validation message and returns before any delete.
	 */
	private void deleteHoliday(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);
		FormSetting fs = new FormSetting(cont.getRequest());

		int calObjKey = fs.getInt("cal_obj_key", 0);
		TMCalendar cal = calendarIF.getTMCalendar(company, calObjKey);
		if(cal == null) {
			ValidationException ve = new ValidationException("msg.xml_template_upload_failed");
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setDisplay(cont, null, "cross_projs_cal", "cross_projs_cal");
			return;
		}
		// Deletion goes ahead only after authorization. Global entries need an admin. Project
		// entries need a ProjectPath built for the entry's project that reports canManage.
		if(cal.isGlobal()) {
			if(!user.isAdmin()) {
				throw new AccessViolationServerException("user " + user.getUserKey() + " cannot do delete this holiday setting");
			}
		} else {
			Project proj = projectIF.getProject(company, cal.getProjObjKey());
			if(proj == null) {
				throw new InvalidParameterServerException("invalid pkey " + cal.getProjObjKey());
			}
			if(!new ProjectPath(company, user, proj).canManage()) {
				throw new AccessViolationServerException("user " + user.getUserKey() + " cannot do delete this holiday setting");
			}
		}

		// After deleting, shows a done message with one continue button leading back to
		// cross_projs_cal.
		calendarIF.deleteTMCalendar(company, calObjKey);
		TMWMUtil.setDoneMessage(cont,"msg.done.delete_holiday_setting");
		TMWMUtil.setDoneButton(cont,1,"button.continue",
												"cross_projs_cal", null, null);
		TMWMUtil.setDisplay(cont,null, "cross_projs_cal", null);
	}
	
	/**
	 * An unknown key throws InvalidParameterServerException. Global entries need an admin, and
	 * project entries need browse rights.
	 */
	private void viewHoliday(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());

		int calObjKey = fs.getInt("cal_obj_key", 0);
		TMCalendar cal = calendarIF.getTMCalendar(company, calObjKey);
		if(cal == null) {
			throw new InvalidParameterServerException("invalid cal_obj_key " + calObjKey);
		}
		if(cal.isGlobal()) {
			if(!user.isAdmin()) {
				throw new AccessViolationServerException("user " + user.getUserKey() + " cannot do view this holiday setting");
			}
		} else {
			Project proj = projectIF.getProject(TMWMUtil.getCompany(cont), cal.getProjObjKey());
			if(proj == null) {
				throw new InvalidParameterServerException("invalid pkey " + cal.getProjObjKey());
			}
			ProjectPath pp = new ProjectPath(company, user, proj);
			// The path is cached before the canBrowse check. The session's current project
			// therefore switches to the holiday's project even when viewing is then refused.
			ProjectPath.cacheProjectPath(cont, session, pp);
			if(!pp.canBrowse()) {
				throw new AccessViolationServerException("user " + user.getUserKey() + " cannot do view this holiday setting");
			}
		}

		cont.put("Holiday", cal);
		TMWMUtil.setDisplay(cont, null, "cross_projs_cal", "view_holiday");
	}
	
	/**
	 * Passes a null project to createTMCalendar to create a global entry. On ValidationException
	 * the form is shown again with the messages and submitted values. It also gets the same
	 * CrossProj and action values as addGlobalHoliday, so the next submit returns here.
	 */
	public void doAddGlobalHoliday(WebContext cont)
					throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);
		FormSetting fs = new FormSetting(cont.getRequest());

		try {
			calendarIF.createTMCalendar(user, company, null, fs);
		}catch(ValidationException ve) {
			TMWMUtil.setValidationMessages(cont,ve.getMessages());
			TMWMUtil.setFormSetting(cont,fs);
			boolean crossProj = true;
			cont.put("CrossProj", crossProj);
			cont.put("action", "do_add_global_holiday");
			TMWMUtil.setDisplay(cont, null, "admin", "add_global_holiday");
			return;
		}
		TMWMUtil.setDoneMessage(cont,"msg.done.set_holiday");
		TMWMUtil.setDoneButton(cont,1,"button.continue", "admin",null,null);
		TMWMUtil.setDisplay(cont,null, "admin", null);
	}
	
	/**
	 * Project mode of the shared holiday form, shown under p_view_config. CrossProj is false and
	 * the form posts to p_do_add_holiday.
	 */
	public void addProjHoliday(WebContext cont) throws ServerException {	  
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
	
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
			
		boolean crossProj = false;
		cont.put("CrossProj", crossProj);
		cont.put("action", "p_do_add_holiday");
		TMWMUtil.setDisplay(cont,null, "p_view_config", "add_global_holiday");
	}

	/**
	 * Creates the holiday for the project in the cached ProjectPath. On ValidationException it
	 * shows the form again with the messages and submitted values, and sets action so the resubmit
	 * returns here. On success it shows a done page whose continue button leads to p_view_config.
	 */
	public void doAddTmProjCalendar(WebContext cont) throws ServerException{		  
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);
		FormSetting fs = new FormSetting(cont.getRequest());
		Project project = pp.getProject();
		int eventKey = 0;

		try {
			eventKey = calendarIF.createTMCalendar(user, company, project, fs);
		}catch(ValidationException ve) {
			TMWMUtil.setValidationMessages(cont,ve.getMessages());
			TMWMUtil.setFormSetting(cont,fs);
			cont.put("action", "p_do_add_holiday");
			TMWMUtil.setDisplay(cont,null, "p_view_config", "add_global_holiday");
			return;
		}	  
		
		TMWMUtil.setDoneMessage(cont,"msg.done.set_holiday");
		TMWMUtil.setDoneButton(cont,1,"button.continue", "p_view_config",null,null);
		TMWMUtil.setDisplay(cont,null, "p_view_config", null);			
	}			
}
