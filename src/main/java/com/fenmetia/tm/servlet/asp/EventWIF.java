/*
 * Handles the web requests that view, list, add, update and delete calendar events. At startup
 * each request name is registered with the ASP request manager and mapped to a private handler.
 * Each handler reads the form through FormSetting, loads the event with computeEvent where a key
 * is needed and checks rights through ProjectPath. It then puts values into the WebContext and
 * picks a display through TMWMUtil. Add and update each come as a pair: the first handler fills
 * the form, and the "do" handler saves it or shows the form again with validation messages.
 * viewEvents, addEvent and doAddEvent read a project path cached in the shared VirtualSession by
 * an earlier request.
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
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.EventIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.WorkSheetIF;
import com.fenmetia.tm.servlet.TMWMUtil;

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
 * Spring controller whose only entry points are the request names registered in registerRequests;
 * no handler is called directly.
 */
@Controller
public class EventWIF {
  private Logger _cat = LoggerFactory.getLogger(getClass());

  @Autowired
  private Application app;


  @Autowired
  private VirtualSession session;

  /**
   * the request manager
   */
  @Autowired
  @Qualifier("ASP")
  private RequestDispatchManager rm;

  @Autowired
  private EventIF eventIF = null;

  @Autowired
  private NotifierIF notifierIF = null;

  @Autowired
  private WorkSheetIF workSheetIF;
  @Autowired
  private CompanyIF companyIF;
  @Autowired
  private MarsIF marsIF;
  /**
   * ***********************************************************************************************
   * Registers all the request handlers with the request manager.
   * ***********************************************************************************************
   */
  @PostConstruct
  private void registerRequests() {
    // Runs after Spring has injected rm; each anonymous ProcessRequest only passes the WebContext
    // on to the matching private handler below.
    rm.registerProcessRequest("pe_view_event", new ProcessRequest() {
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        viewEvent(cont);
      }
    });

    rm.registerProcessRequest("pe_view_events", new ProcessRequest() {
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        viewEvents(cont);
      }
    });

    rm.registerProcessRequest("pe_add_event", new ProcessRequest() {
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        addEvent(cont);
      }
    });

    rm.registerProcessRequest("pe_do_add_event", new ProcessRequest() {
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        doAddEvent(cont);
      }
    });

    rm.registerProcessRequest("pe_upd_event", new ProcessRequest() {
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        updateEvent(cont);
      }
    });

    rm.registerProcessRequest("pe_do_upd_event", new ProcessRequest() {
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        doUpdateEvent(cont);
      }
    });

    rm.registerProcessRequest("pe_del_event", new ProcessRequest() {
      public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
        delEvent(cont);
      }
    });


  }

  /**
   * ***********************************************************************************************
   * Common compute methods
   * ***********************************************************************************************
   */

  private Event computeEvent(WebContext cont, FormSetting fs) throws ServerException {
    // -1 is the default for an absent event_key, so a missing key fails here; a key of 0 is not
    // rejected and goes on to the lookup.
    int eventKey = fs.getInt("event_key", -1);

    if (eventKey == -1)
      throw new InvalidParameterServerException("missing event key");

    // The lookup gets the current company along with the key; a null result becomes an "invalid
    // event key" error, so callers never receive null.
    Event event = eventIF.getEvent(TMWMUtil.getCompany(cont), eventKey);

    if(event == null)
      throw new InvalidParameterServerException("invalid event key");

    return event;
  }

  /**
   * ***********************************************************************************************
   * Event
   * ***********************************************************************************************
   */

  private void viewEvent(WebContext cont) throws ServerException {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    
    // computeEvent throws before anything is put into the context, so a bad key leaves the page
    // unfilled.
    Event event = computeEvent(cont, fs);

    cont.put("ViewEvent", event);
    cont.put("canOpenIssueDetail", eventIF.canOpenIssueDetail(company, user, event));

    // Stays 0 unless the event is an issue with no project and its parent issue has a positive
    // meeting instance key; a parent with meeting instance 7 gives 7, while a parent with 0 or no
    // parent issue gives 0.
    int meetingTodoInstanceKey = 0;
    if(event.isIssue() && event.getProjObjKey() == 0) {
      //确保Task(Event)也是Issue，存根
      Issue issue = marsIF.getIssue(event.getParentObjKey());
      if(issue != null && issue.getMeetingInstanceKey() > 0)
        meetingTodoInstanceKey = issue.getMeetingInstanceKey();
    }
    cont.put("meetingTodoInstanceKey", meetingTodoInstanceKey);

    // A null builder is passed because only the visible mail text is shown here; updateEvent
    // passes a StringBuilder to collect the hidden part as well.
    cont.put("email_list", notifierIF.processSaveMail(event.getEventAlarmEmailList(), null));
    cont.put("push_notification_list", event.getPushNotificationToNames());

    // A project event builds and caches a fresh path for its own project. An event with project
    // key 0 reuses the cached path, read with false rather than the true that the project-only
    // handlers pass.
    if (event.getProjObjKey() != 0) {
      ProjectPath pp = new ProjectPath(company, user, event.getProjObjKey());
      ProjectPath.cacheProjectPath(cont, session, pp);
    } else
      ProjectPath.getCachedProjectPath(cont, session, false);

    TMWMUtil.setDisplay(cont, null, "cross_projs_cal", "pe_view_event");
	}

  /*
   * View project events
   */
  private void viewEvents(WebContext cont) throws ServerException {
    Company company = TMWMUtil.getCompany(cont);
    TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());

    // The project comes only from the path cached by an earlier request; both the topic check and
    // the event list use it.
    ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
    
		int topicKey = fs.getInt("tkey", 0);

		// A tkey of 0 skips the check. A non-zero key must be a topic of the cached project or the
		// request fails, but the key does not filter the list below.
		if(topicKey != 0) {
      if(!pp.getProject().hasTopic(topicKey)) {
			  throw new InvalidParameterServerException("invalid topic key " + topicKey);
		  }
    }

    List<Event> eventList = eventIF.getProjEventList(company, pp.getProjObjKey());
    // Today's date as a yyyymmdd integer; each event date is compared to it numerically.
    int today = companyIF.getToday(company).getYYYYMMDD();
    List<Event> activeList = new LinkedList<Event>();
    List<Event> oldList = new LinkedList<Event>();

    if(eventList != null)
    {
      for(Event ev : eventList)
      {
        // Sorting rule: an event dated today or later is active. An earlier event is active only
        // if its repeat type is non-zero and its repeat end date is today or later. For example, a
        // past weekly event whose repeat end is still ahead is active, while a past one-off event
        // with repeat type 0 goes to the old list.
        if(ev.getEventDate() >= today)
          activeList.add(ev);
        else
        {
          // repeating events stay active until their repeat end date
          if(ev.getRepeatType() != 0 && ev.getRepeatEndDate() >= today)
            activeList.add(ev);
          else
            oldList.add(ev);
        }
      }
    }

    // The unsplit list is exposed too, so the page can use either view; a null list gives two
    // empty split lists.
    cont.put("EventList", eventList);
    cont.put("ActiveEventList", activeList);
    cont.put("OldEventList", oldList);

    TMWMUtil.setDisplay(cont, null, "p_calendar", "pe_view_events");
  }
  
  private void addEvent(WebContext cont) throws ServerException {
    User user = TMWMUtil.getUser(cont);
    ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
    FormSetting fs = new FormSetting(cont.getRequest());
    // A non-empty date parameter is copied into event_date, so the add form opens with that date
    // filled in; an empty value leaves event_date untouched.
    String eventDate = fs.getValue("date");

    if (eventDate.length() > 0) {
      fs.put("event_date", eventDate);
    }
    
    if(!pp.canWork())
      throw new AccessViolationServerException("user " + user.getUserKey() + " cannot add project event" + pp.getProjObjKey());
    
    TMWMUtil.setFormSetting(cont, fs);    
    TMWMUtil.setDisplay(cont, null, "p_calendar", "pe_add_event");
  }
  
  private void doAddEvent(WebContext cont) throws ServerException, SkipTemplateException {
    // Any value of the cancel parameter, even an empty one, returns to the calendar without saving
    // anything.
    if(cont.getRequest().getParameter("cancel") != null) {
      rm.forwardRequest(cont, "p_calendar");
    } else {
      Company company = TMWMUtil.getCompany(cont);
      User user = TMWMUtil.getUser(cont);
      FormSetting fs = new FormSetting(cont.getRequest());
      ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
      
      // The right to work in the project is checked again on submit, because this request can be
      // sent without first passing through addEvent.
      if(!pp.canWork())
        throw new AccessViolationServerException("user " + user.getUserKey() + " cannot add project event" + pp.getProjObjKey());
      
      pp.toTopicView();
      int eventKey = 0;

      try {
        eventKey = eventIF.createEvent(user, company, pp.getProject(), fs);
      } catch (ValidationException ve) {
        TMWMUtil.setValidationMessages(cont, ve.getMessages());
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_calendar", "pe_add_event");
        return;
      }
   
      TMWMUtil.setDoneMessage(cont, "msg.done.new_event"); 
      TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_calendar", null, null);
      TMWMUtil.setDisplay(cont, null, "p_calendar", null);
    }
  }

  private void updateEvent(WebContext cont) throws ServerException {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    Event event = computeEvent(cont, fs);
    // The path is built from the event's own project, not from the session cache, so rights are
    // judged against the project the event belongs to.
    ProjectPath pp = new ProjectPath(company, user, event.getProjObjKey());

    // Managers may edit any event and creators may edit their own. For example, a user without
    // manage rights can open only events whose createdBy equals their user key, and any other
    // event raises an access violation.
    if(!pp.canManage() && event.getCreatedBy() != user.getUserKey())
      throw new AccessViolationServerException("user " + user.getUserKey() + " cannot update project event" + pp.getProjObjKey());

    // The path is cached only after the rights check, so a refused request leaves the session's
    // project path unchanged.
    ProjectPath.cacheProjectPath(cont, session, pp);

    // Copies the stored event's values into fs so the edit form opens with them.
    event.toFormSetting2(fs);
    StringBuilder hiddenMailStr = new StringBuilder();
    // processSaveMail returns the visible mail text and appends the hidden part to hiddenMailStr;
    // each goes into its own form field.
    String showMail = notifierIF.processSaveMail(event.getEventAlarmEmailList(), hiddenMailStr);
    fs.put("extra_email_list", showMail);
    fs.put("hidden_extra_email_list", hiddenMailStr.toString());
    TMWMUtil.setFormSetting(cont, fs);
    cont.put("EditEvent", event);
    TMWMUtil.setDisplay(cont, null, "cross_projs_cal", "pe_upd_event");
  }

  private void doUpdateEvent(WebContext cont) throws ServerException, SkipTemplateException {
    if(cont.getRequest().getParameter("cancel") != null) {
      rm.forwardRequest(cont, "cross_projs_cal");
    } else {
      Company company = TMWMUtil.getCompany(cont);
      User user = TMWMUtil.getUser(cont);
      FormSetting fs = new FormSetting(cont.getRequest());      
      // The event is reloaded from event_key on submit and the same rights rule as updateEvent is
      // applied again, since the form post can arrive on its own.
      Event event = computeEvent(cont, fs);
      ProjectPath pp = new ProjectPath(company, user, event.getProjObjKey());
      
      if(!pp.canManage() && event.getCreatedBy() != user.getUserKey())
        throw new AccessViolationServerException("user " + user.getUserKey() + " cannot update project event" + pp.getProjObjKey());
      
      ProjectPath.cacheProjectPath(cont, session, pp);
      
      try {
        // On validation failure EditEvent is put back along with fs, because the edit form shows
        // both the stored event and the submitted values.
        eventIF.updateEvent(user, company, event, fs);
      } catch (ValidationException ve) {
        TMWMUtil.setValidationMessages(cont, ve.getMessages());
        TMWMUtil.setFormSetting(cont, fs);
        cont.put("EditEvent", event);
        TMWMUtil.setDisplay(cont, null, "cross_projs_cal", "pe_upd_event");
        return;
      }      

      TMWMUtil.setDoneMessage(cont, "msg.done.update_event");
      TMWMUtil.setDoneButton(cont, 1, "button.continue", "cross_projs_cal", null, null);      
      TMWMUtil.setDisplay(cont, null, "cross_projs_cal", null);
    }
  }
  
  private void delEvent(WebContext cont) throws ServerException, SkipTemplateException {
    Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
    Event event = computeEvent(cont, fs);

    // The delete rights depend on the event type. For a project event, either the creator or a
    // project manager may delete it. For an event with project key 0, only the creator may delete
    // it, since there is no project whose managers could.
    if (event.getProjObjKey() != 0){
      ProjectPath pp = new ProjectPath(company, user, event.getProjObjKey());

    
      if(event.getCreatedBy() != user.getUserKey() && !pp.canManage())
        throw new AccessViolationServerException("user " + user.getUserKey() + " cannot delete project event" + event.getEventObjKey());
      
      ProjectPath.cacheProjectPath(cont, session, pp);
    }
    else
    {
      if(event.getCreatedBy() != user.getUserKey())
        throw new AccessViolationServerException("user " + user.getUserKey() + " cannot delete event " + event.getEventObjKey());
      ProjectPath.getCachedProjectPath(cont, session, false);
    }

    // Deletion runs only after the rights branch above has passed and the project path has been
    // set up; the done page then continues to the calendar.
    eventIF.deleteEvent(user, company, event);
    
    TMWMUtil.setDoneMessage(cont, "msg.done.delete_event");        
    TMWMUtil.setDoneButton(cont, 1, "button.continue", "cross_projs_cal", null, null);
    TMWMUtil.setDisplay(cont, null, "cross_projs_cal", null); 
  }
}
