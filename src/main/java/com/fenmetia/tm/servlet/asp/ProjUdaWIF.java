/*
 * Serves the project configuration and admin pages for UDA definitions, SDA sets and their
 * members, BIA fields and the project field display order. It works as one Spring controller whose
 * private handlers are registered by name with the ASP RequestDispatchManager at startup. Most
 * pages come in pairs: a form handler puts values into the WebContext and names a template through
 * TMWMUtil.setDisplay, and a "do" handler applies the change through UdaIF or ProjectIF. When that
 * call throws ValidationException, the "do" handler shows the same form again with its messages;
 * when it succeeds, the handler shows a done message and continue button instead. Project-scoped
 * handlers read the ProjectPath cached in the VirtualSession and check pp.canManage(), and the
 * admin-scoped handlers check user.isAdmin().
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.BiaDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjAttributeDef;
import com.fenmetia.tm.data.ProjSda;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.SdaSetBase;
import com.fenmetia.tm.data.SdaSetDef;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TriggerIF;
import com.fenmetia.tm.server.UdaIF;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * Every handler is private, so it is reached through a name registered in registerRequests or
 * through a call from another handler, such as enableSdaSet re-rendering through viewTaskSdas or
 * manageSdaSet deleting through the three-argument deleteSystemSdaSet.
 */
@Controller
public class ProjUdaWIF {

    /**
     * Written to only for warnings, when disableSdaSet finds a required parameter missing and when
     * manageSdaSet has validation messages to show.
     */
    private Logger _cat = LoggerFactory.getLogger(getClass());

    @Autowired
    private Application app;

    /**
     * Passed to ProjectPath.getCachedProjectPath by every handler that needs project context, and
     * to cacheProjectPath in doSetFieldOrder, so the cached project stays tied to the user's
     * virtual session across requests.
     */
    @Autowired
    private VirtualSession session;

    /**
     * The same dispatch manager both receives the registrations below and carries out
     * rm.forwardRequest. Cancel buttons and the manageSdaSet "new" and "done" buttons use
     * forwardRequest to run another registered name within the same request.
     */
    @Autowired
    @Qualifier("ASP")
    private RequestDispatchManager rm;
    
    /**
     * Used to reload a project after its field order changes, to load the default BIA definitions
     * of a BIA set, and to reset a project's BIA state after BIA fields are enabled.
     */
    @Autowired
    private ProjectIF projectIF = null;
    
    /**
     * Does the reads, writes and validation for UDA, SDA, SDA set and BIA data. A
     * ValidationException from its update methods is what sends a "do" handler back to its form
     * with messages.
     */
    @Autowired
    private UdaIF udaIF = null;

    /**
     * Supplies the list of UDA reference numbers that appear in trigger conditions for a given UDA
     * set. View pages put this list in the context as UdasInConditions.
     */
    @Autowired
    private TriggerIF triggerIF = null;

    /**
     * Runs once after injection, so rm is already set. Each registration wraps exactly one handler
     * in an anonymous ProcessRequest, and the string is the name that requests and forwardRequest
     * calls use to reach it. Registering the same name twice would depend on how
     * RequestDispatchManager treats duplicates.
     */
    @PostConstruct
    private void registerRequests() {
        rm.registerProcessRequest("pu_view_task_udas", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                viewTaskUdas(cont);
            }
        });

        rm.registerProcessRequest("pu_view_topic_udas", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                viewTopicUdas(cont);
            }
        });

        rm.registerProcessRequest("pu_view_project_udas", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                viewProjectUdas(cont);
            }
        });

        rm.registerProcessRequest("pu_add_uda", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                addUda(cont);
            }
        });

        rm.registerProcessRequest("pu_do_add_uda", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                doAddUda(cont);
            }
        });

        rm.registerProcessRequest("pu_view_uda", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                viewUda(cont);
            }
        });

        rm.registerProcessRequest("pu_update_uda", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                updateUda(cont);
            }
        });

        rm.registerProcessRequest("pu_do_update_uda", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                doUpdateUda(cont);
            }
        });

        rm.registerProcessRequest("pu_del_uda", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                delUda(cont);
            }
        });

        rm.registerProcessRequest("pu_order_udas", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                orderUdas(cont);
            }
        });

        rm.registerProcessRequest("pu_disable_sda_set", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                disableSdaSet(cont);
            }
        });
        
        rm.registerProcessRequest("pu_enable_sda_set", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                enableSdaSet(cont);
            }
        });

        rm.registerProcessRequest("pu_enable_sda", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                enableSda(cont);
            }
        });

        // The sm_ names that follow all lead to handlers that require user.isAdmin() and render
        // into the "admin" page area, not "p_view_config". Some of them let a cancel, new or done
        // button through before that check.
        rm.registerProcessRequest("sm_sda_set", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                manageSdaSet(cont);
            }
        });

        rm.registerProcessRequest("sm_update_sda_set", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                updateSystemSdaSet(cont);
            }
        });

        rm.registerProcessRequest("sm_do_update_sda_set", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                doUpdateSystemSdaSet(cont);
            }
        });

        rm.registerProcessRequest("sm_add_sda_set", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                addSystemSdaSet(cont);
            }
        });

        rm.registerProcessRequest("sm_do_add_sda_set", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                doAddSystemSdaSet(cont);
            }
        });

        rm.registerProcessRequest("sm_delete_sda_set", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                deleteSystemSdaSet(cont);
            }
        });

        rm.registerProcessRequest("sm_update_sda", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                updateSystemSda(cont);
            }
        });

        rm.registerProcessRequest("sm_do_update_sda", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                doUpdateSystemSda(cont);
            }
        });

        rm.registerProcessRequest("sm_delete_sda", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                deleteSystemSda(cont);
            }
        });

        rm.registerProcessRequest("sm_add_sda", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                addSystemWideSda(cont);
            }
        });

        rm.registerProcessRequest("sm_do_add_sda", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                doAddSystemWideSda(cont);
            }
        });

        rm.registerProcessRequest("pu_view_task_sdas", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                viewTaskSdas(cont);
            }
        });
        
        rm.registerProcessRequest("pu_update_sda", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                updateSda(cont);
            }
        });

        rm.registerProcessRequest("pu_do_update_sda", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                doUpdateSda(cont);
            }
        });

        // The handler for this name also requires admin rights, even though its name has no sm_
        // prefix.
        rm.registerProcessRequest("do_delete_sda_def", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                doDeleteSdaDef(cont);
            }
        });

        rm.registerProcessRequest("pu_view_proj_bias", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                viewProjBias(cont);
            }
        });

        rm.registerProcessRequest("pu_enable_bia", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                enableProjBias(cont);
            }
        });

        rm.registerProcessRequest("pu_view_topic_bias", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                viewTopicBias(cont);
            }
        });

        rm.registerProcessRequest("pu_enable_topic_bia", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                enableTopicBias(cont);
            }
        });

        rm.registerProcessRequest("pu_view_task_bias", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                viewTaskBias(cont);
            }
        });

        rm.registerProcessRequest("pu_enable_task_bia", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                enableTaskBias(cont);
            }
        });

        rm.registerProcessRequest("pu_view_doc_bias", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                viewDocBias(cont);
            }
        });

        rm.registerProcessRequest("pu_enable_doc_bia", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                enableDocBias(cont);
            }
        });

        // These two names form the field-order page pair: the first shows the current order and
        // the second saves it, then forwards back to the first.
        rm.registerProcessRequest("p_set_field_display_order", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                setFieldOrder(cont);
            }
        });

        rm.registerProcessRequest("p_do_set_field_display_order", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                doSetFieldOrder(cont);
            }
        });
    }

    /**
     * Allows both project managers and users with the super_user role, unlike most project-scoped
     * handlers here, which accept only pp.canManage(). The UDA set defaults to 0 when the form
     * does not send one.
     */
    private void setFieldOrder(WebContext cont) throws ServerException
    {
        FormSetting fs = new FormSetting(cont.getRequest());
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        User user = TMWMUtil.getUser(cont);
        Project proj = pp.getProject();
        if (!pp.canManage() && !user.hasRole("super_user")) {
            throw new AccessViolationServerException(
                "user " +user.getUserKey() + " cannot set project field display order "+ pp.getProjObjKey());
        }

    	// Retrieve the UDA set
        int udaSet = fs.getInt("uda_set", 0);
        // Both uda_set and the project go into the context because the template needs the set
        // number to post back and the project for display.
        cont.put("uda_set", udaSet);
        cont.put("ViewProject", proj);
        // Reads the attribute order through the cached ProjectPath, so the page shows whatever
        // order the cached project held. For that reason doSetFieldOrder refreshes the cache
        // before it forwards here.
        List<ProjAttributeDef> projAttrList = pp.getProject().getProjAttribute().getAllAttributeOrder(udaSet);
        cont.put("projAttrList", projAttrList);

        // Make the form setting
        TMWMUtil.setFormSetting(cont, fs);

        // TMWMUtil.setDisplay takes the page area as its third argument and the template tag as
        // its fourth. Handlers that show a done message pass null as the tag.
        TMWMUtil.setDisplay(cont, null, "p_view_config", "p_set_field_display_order");
	}

    /**
     * Uses the same permission rule as setFieldOrder. A restore flag resets the set to its default
     * order, while any other submission hands the whole FormSetting to reorderProjAttributes,
     * which reads the new order from it.
     */
    private void doSetFieldOrder(WebContext cont)
        throws ServerException, SkipTemplateException
    {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        User user = TMWMUtil.getUser(cont);
        Project proj = pp.getProject();
        if (!pp.canManage() && !user.hasRole("super_user")) {
            throw new AccessViolationServerException(
                "user " +user.getUserKey() + " cannot set project field display order "+ pp.getProjObjKey());
        }

        // Retrieve the UDA set
        int udaSet = fs.getInt("uda_set", 0);
        // Only "Y" or "y" counts as a restore request; a missing value defaults to "N", so a plain
        // submit reorders.
        boolean isRestoreDefault = fs.getValue("restore", "N").equalsIgnoreCase("Y");
        if (isRestoreDefault)
        {
        	// Restore the sort order back to default
        	udaIF.reStoreDefaultSortProjAttributes(company, proj, udaSet);
        }
        else
        {
        	// Reorder the attributes
        	udaIF.reorderProjAttributes(company, proj, udaSet, fs);
        }

        // Reload the project
        proj = projectIF.getProject(company, proj.getProjObjKey());
        // The project is loaded again and a new ProjectPath is cached. Without this, the forwarded
        // page would show the order held by the stale cached project rather than the one just
        // saved.
        pp = new ProjectPath(company, user, proj);
        ProjectPath.cacheProjectPath(cont, session, pp);

        cont.put("uda_set", udaSet);
        // Forwarding re-runs setFieldOrder inside this request, so the user lands back on the
        // order page and sees the saved result.
        rm.forwardRequest(cont, "p_set_field_display_order");
	}

    /**
     * Lists task UDAs for one UDA set. The set defaults to 0 when the request does not specify it.
     */
    private void viewTaskUdas(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        User user = TMWMUtil.getUser(cont);

        int udaSet = 0;
        // A handler that forwards here may already have put SelectedUdaSet into the context, as
        // the cancel paths of addUda and doAddUda do. This check keeps that value instead of
        // overwriting it from the request.
        if ( !cont.containsKey( "SelectedUdaSet" ) ) {
            if ( fs.containsKey( "uda_set" ) )
                udaSet = fs.getInt( "uda_set", 0 );
            cont.put( "SelectedUdaSet", udaSet );
        }

        // The trigger lookup reads uda_set straight from the request and not from SelectedUdaSet,
        // so the two can differ when a forwarding handler put a different selection.
        List udasInConditions = triggerIF.getUdaRefnosInConditions(pp.getProject(), company, user, fs.getInt("uda_set", 0));
        cont.put( "UdasInConditions", udasInConditions );

        // Make the form setting
        TMWMUtil.setFormSetting( cont, fs );

        TMWMUtil.setDisplay( cont, null, "p_view_config", "pu_view_task_udas" );
    }

    /**
     * First step of adding a UDA. Without uda_type it shows the type chooser; with a valid
     * uda_type it shows the detailed form that posts to pu_do_add_uda.
     */
    private void addUda(WebContext cont)
            throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        int udaLevel = fs.getInt("uda_level", -1);  // 0 is task uda, 1 is topic uda, 2 is project uda
        String continued = fs.getValue( "continued" );
        // Written into the form before anything else, so the attr3 checkbox starts unchecked
        // whatever the request carried.
        fs.put( "uda_attr3", "N" );  // always no checkbox option for attr3 at creation time

        boolean isProjectUDA = (udaLevel == 2);
        boolean isTopicUDA   = (udaLevel == 1);
        boolean isTaskUDA    = (udaLevel == 0);

        // Cancel is handled before the project path is loaded or any permission is checked. It
        // forwards to the list page that matches the level, or to "display" when the level is
        // missing or unknown.
        if (cont.getRequest().getParameter( "cancel" ) != null) {
            // Process the cancel button
            cont.put( "continued", continued.equalsIgnoreCase( "true" ) ) ;
            cont.put( "SelectedUdaSet", fs.getInt("uda_set", 0) );

            if (isProjectUDA) {
                rm.forwardRequest( cont, "pu_view_project_udas" );
            } else if (isTopicUDA) {
                rm.forwardRequest( cont, "pu_view_topic_udas" );
            } else if (isTaskUDA) {
                rm.forwardRequest( cont, "pu_view_task_udas" );
            } else
                rm.forwardRequest( cont, "display" );

            return;
        }

        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        // Only project managers get past this point; the super_user role that the field-order
        // pages accept is not consulted here.
        if (!pp.canManage()) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot add project task uda" + pp.getProjObjKey());
        }

        // Rejects any level other than 0, 1 or 2. For example, a request without uda_level reads
        // as -1 and fails here.
        if (!(isProjectUDA || isTopicUDA || isTaskUDA))
            throw new InvalidParameterServerException("invalid or missing uda level indicator "
                    + udaLevel);

        cont.put("uda_level", udaLevel);
        int udaSet = fs.getInt("uda_set", 0);
        cont.put( "SelectedUdaSet", udaSet );
        List<Integer> udasInConditions = triggerIF.getUdaRefnosInConditions(pp.getProject(), company, user, udaSet);
        cont.put( "UdasInConditions", udasInConditions );

        // The absence of uda_type marks the first visit; the chooser page then posts back to this
        // same handler with a type chosen.
        if (!fs.containsKey("uda_type")) {
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, "p_view_config", "pu_add_uda" );
        }
        else 
        {
            int udaType = fs.getInt("uda_type", -1);
            // Only the listed type numbers are accepted. Types other than 19 need no extra data,
            // and any other number, including the -1 default, raises
            // InvalidParameterServerException.
            switch (udaType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
            case 11:
                //pu_do_add_uda
                break;
            // A type 19 UDA is built from other UDAs, so the form needs the list of UDA
            // definitions that can take part in a calculation.
            case 19:
                // calculation uda
                cont.put( "udaDefs", pp.getProject().getProjUda().getUdaOrderUsedByCalculation() );
                break;
            default:
                throw new InvalidParameterServerException("invalid uda type " + udaType);
            }
            cont.put( "SelectedUdaSet", fs.getInt("uda_set", 0) );
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, "p_view_config", "pu_do_add_uda" );
        }
    }

    /**
     * Saves a new UDA through udaIF.addUdaDef, which reads every field, including the set and
     * level, from the FormSetting. Its cancel handling works like the one in addUda.
     */
    private void doAddUda(WebContext cont)
            throws ServerException, SkipTemplateException {
        FormSetting fs = new FormSetting(cont.getRequest());
        int udaLevel = fs.getInt("uda_level", -1);  // 0 is task uda, 1 is topic uda, 2 is project uda
        String continued = fs.getValue( "continued" );

        boolean isProjectUDA = (udaLevel == 2);
        boolean isTopicUDA   = (udaLevel == 1);
        boolean isTaskUDA    = (udaLevel == 0);

        if (cont.getRequest().getParameter( "cancel" ) != null) {
            // Process the cancel button
            cont.put( "continued", continued.equalsIgnoreCase( "true" ) );
            cont.put( "SelectedUdaSet", fs.getInt("uda_set", 0) );

            if (isProjectUDA) {
                rm.forwardRequest( cont, "pu_view_project_udas" );
            } else if (isTopicUDA) {
                rm.forwardRequest( cont, "pu_view_topic_udas" );
            } else if (isTaskUDA) {
                rm.forwardRequest( cont, "pu_view_task_udas" );
            } else
                rm.forwardRequest( cont, "display" );

            return;
        }

        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

        // Unlike addUda, this handler does not check the level, so the level sent by the form is
        // passed on to addUdaDef unchanged.
        if (!pp.canManage())
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot add project task uda" + pp.getProjObjKey());

        try {
            udaIF.addUdaDef(company, user, pp.getProject(), fs);
        } catch (ValidationException ve) {
            // Show add form again with error messages
            String udaAttr4 = fs.getValue("uda_attr4");
            // Splits the submitted uda_attr4 value into tokens and writes each one as its own key,
            // so the redisplayed form can mark those options again. For example, tokens 3 and 7
            // become uda_attr4_3=3 and uda_attr4_7=7.
            List udaAttr4List = udaIF.makeTokensForUdaIF(udaAttr4);
            for(int i=0; i < udaAttr4List.size(); i++)
            {
                fs.put("uda_attr4_"+udaAttr4List.get(i), ""+udaAttr4List.get(i));
            }

            cont.put( "SelectedUdaSet", fs.getInt("uda_set", 0) );

            // A calculation UDA's form needs the list of usable UDA definitions again on
            // redisplay, just as addUda provided it the first time.
            if (fs.getInt("uda_type", -1) == 19)
                cont.put( "udaDefs", pp.getProject().getProjUda().getUdaOrderUsedByCalculation() );

            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, "p_view_config", "pu_do_add_uda" );
            return;
        }

        // On success it shows the type chooser page (pu_add_uda) with a done message and
        // continued=true, so the user can go on to add another UDA at the same level and in the
        // same set.
        cont.put( "done_msg", "msg.done.add_uda" );

        cont.put( "uda_level", fs.getValue( "uda_level" ) );
        cont.put( "SelectedUdaSet", fs.getInt("uda_set", 0) );
        cont.put( "continued", true );

        pp = ProjectPath.getCachedProjectPath(cont, session, true);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_view_config", "pu_add_uda" );
    }

    /**
     * Topic UDAs live in UDA set 1. The trigger lookup always uses 1, while the selected set shown
     * on the page can still come from the request.
     */
    private void viewTopicUdas( WebContext cont ) throws ServerException {
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        FormSetting fs = new FormSetting(cont.getRequest());

        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        cont.put( "SelectedUdaSet", fs.getInt("uda_set", 1) );

        List<Integer> udasInConditions = triggerIF.getUdaRefnosInConditions(pp.getProject(), company, user, 1);
        cont.put( "UdasInConditions", udasInConditions );

        TMWMUtil.setDisplay( cont, null, "p_view_config", "pu_view_topic_udas" );

    }

    /**
     * Project UDAs live in UDA set -1. The trigger lookup always uses -1, while the selected set
     * defaults to -1 but can be overridden by the request.
     */
    private void viewProjectUdas( WebContext cont ) throws ServerException {
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        FormSetting fs = new FormSetting(cont.getRequest());

        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        cont.put( "SelectedUdaSet", fs.getInt("uda_set", -1) );

        List udasInConditions = triggerIF.getUdaRefnosInConditions(pp.getProject(), company, user, -1);
        cont.put( "UdasInConditions", udasInConditions );

        TMWMUtil.setDisplay( cont, null, "p_view_config", "pu_view_project_udas" );
    }

    /**
     * Only makes sure a project path is cached before the template renders; the template reads
     * what it needs from the context itself.
     */
    private void viewUda( WebContext cont ) throws ServerException {
        ProjectPath.getCachedProjectPath(cont, session, true);
        TMWMUtil.setDisplay( cont, null, "p_view_config", "pu_view_uda" );
    }

    /**
     * Loads one UDA definition by set and reference number and copies it into the form for
     * editing. An unknown pair, including the default reference number -1, raises
     * InvalidParameterServerException.
     */
    private void updateUda( WebContext cont ) throws ServerException {
        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        FormSetting fs = null;

        if (!pp.canManage()) {
            String msg = String.format("user %d cannot update uda of project %d",
                                        user.getUserKey(), pp.getProjObjKey());
            throw new AccessViolationServerException(msg);
        }

        fs = new FormSetting( cont.getRequest() );
        ProjUda projUda = pp.getProject().getProjUda();
        int udaRefNo = fs.getInt("uda_ref_no", -1);
        int udaSet = fs.getInt("uda_set", 0);
        UdaDef udaDef = projUda.getUdaDef(udaSet, udaRefNo);
        if (udaDef == null) {
            String msg = String.format( "Invalid UDA found : project %d, uda set %d, udaRefNo %d",
                                    pp.getProjObjKey(), udaSet, udaRefNo);
            throw new InvalidParameterServerException(msg);
        }

        cont.put( "EditUdaDef", udaDef );

        cont.put("SelectedUdaSet", fs.getInt( "uda_set", 0) );

        // toFormSetting fills the form from the stored definition. The lines after it then fix up
        // the fields the form needs in a different shape.
        udaDef.toFormSetting(fs);
        // Empty or missing attr3 and attr2 values are stored as "N" so the checkboxes render in a
        // definite state.
        if (fs.getValue("uda_attr3") == null || fs.getValue("uda_attr3").equals("") )//make sure
            fs.put("uda_attr3", "N");
        if (fs.getValue("uda_attr2") == null || fs.getValue("uda_attr2").equals("") )//make sure
            fs.put("uda_attr2", "N");
        // For aggregated UDAs, the aggregation pattern is turned into a list that is written as
        // uda_attr4_<value> keys. This is the same key format doAddUda and doUpdateUda build from
        // uda_attr4, so both paths pre-check the options the same way.
        if (udaDef.isAggregated())
        {
            String aggregationPattern =  udaDef.getAggregationPattern();
            if (aggregationPattern != null)
            {
                List udaAttr4List = udaIF.getAggregatedUdaNoOrAggregatedTypeList(aggregationPattern, 0);
                for(int i=0; i < udaAttr4List.size(); i++)
                {
                    fs.put("uda_attr4_"+udaAttr4List.get(i), ""+udaAttr4List.get(i));
                }
            }
        }
        // The private flag is shown through uda_is_private, taken from attr6 and defaulting to "N"
        // when attr6 is null.
        String uda_attr6 = udaDef.getUdaAttr6();
        if (uda_attr6 != null)
            fs.put("uda_is_private", uda_attr6);
        else
            fs.put("uda_is_private", "N");

        if (udaDef.isCalculationUDA())
            cont.put("udaDefs", projUda.getUdaOrderUsedByCalculation());

        TMWMUtil.setFormSetting( cont, fs );
        TMWMUtil.setDisplay( cont, null, "p_view_config", "pu_update_uda" );
    }

    /**
     * Applies an edit to an existing UDA definition. The level is worked out from the reference
     * number itself, so the cancel and continue targets do not depend on a level field in the
     * form.
     */
    private void doUpdateUda( WebContext cont )
            throws ServerException, SkipTemplateException {
        FormSetting fs = null;

        fs = new FormSetting( cont.getRequest() );
        int udaRefNo = fs.getInt("uda_ref_no", -1);
        // These three static tests classify the reference number. When none of them matches,
        // cancel falls through to the "display" page.
        boolean isProjectUDA = ProjUda.isProjectUDA( udaRefNo );
        boolean isTopicUDA = ProjUda.isTopicUDA( udaRefNo );
        boolean isTaskUDA = ProjUda.isTaskUDA( udaRefNo );
        int udaSet = fs.getInt( "uda_set", 0 );

        // Cancel returns to the matching list before any permission or existence check runs.
        if (cont.getRequest().getParameter( "cancel" ) != null) {
            cont.put( "SelectedUdaSet", udaSet );
            if (isProjectUDA) {
                rm.forwardRequest( cont, "pu_view_project_udas" );
            } else if (isTopicUDA) {
                rm.forwardRequest( cont, "pu_view_topic_udas" );
            } else if (isTaskUDA) {
                rm.forwardRequest( cont, "pu_view_task_udas" );
            } else
                rm.forwardRequest( cont, "display" );

            return;
        }

        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

        if (!pp.canManage()) {
            String msg = String.format("user %d cannot update uda of project %d",
                                        user.getUserKey(), pp.getProjObjKey());
            throw new AccessViolationServerException(msg);
        }

        ProjUda projUda = pp.getProject().getProjUda();
        // The definition is looked up again here, not trusted from the form, so a stale or forged
        // reference number is rejected before updateUdaDef runs.
        UdaDef udaDef = projUda.getUdaDef(udaSet, udaRefNo);
        if (udaDef == null) {
            String msg = String.format( "Invalid UDA found : project %d, uda set %d, udaRefNo %d",
                                    pp.getProjObjKey(), udaSet, udaRefNo);
            throw new InvalidParameterServerException(msg);
        }

        try {
            udaIF.updateUdaDef(company, user, pp.getProject(), udaDef, fs);
        } catch (ValidationException ve) {
            // Show update form again with error messages
            String udaAttr4 = fs.getValue("uda_attr4");
            // Rebuilds the uda_attr4_<value> keys from the submitted value, as doAddUda does, so
            // the redisplayed form keeps the user's choices instead of the stored ones.
            List udaAttr4List = udaIF.makeTokensForUdaIF(udaAttr4);
            for(int i=0; i < udaAttr4List.size(); i++)
            {
                fs.put("uda_attr4_"+udaAttr4List.get(i), ""+udaAttr4List.get(i));
            }

            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            cont.put( "EditUdaDef", udaDef );
            if (udaDef.isCalculationUDA())
                cont.put("udaDefs", projUda.getUdaOrderUsedByCalculation());
            cont.put( "SelectedUdaSet", udaSet );
            TMWMUtil.setFormSetting( cont, fs );
            TMWMUtil.setDisplay( cont, null, "p_view_config", "pu_update_uda" );
            return;
        }

        // Picks the list page for the continue button; if none of the three tests matches, the tag
        // stays empty.
        String menuTag = "";
        if (isProjectUDA) menuTag = "pu_view_project_udas";
        if (isTopicUDA)   menuTag = "pu_view_topic_udas";
        if (isTaskUDA)    menuTag = "pu_view_task_udas";

        // Set page information
        TMWMUtil.setDoneMessage(cont, "msg.done.update_uda_def");
        // The continue button carries the submitted uda_set along, so the list page reopens on the
        // same set.
        TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag,"uda_set", fs.getValue("uda_set"));
        TMWMUtil.setDisplay(cont, null, "p_view_config", null);
    }

    /**
     * Deletes one UDA definition and answers in JSON through setResponseDataToJSONType rather than
     * a rendered template.
     */
    private void delUda(WebContext cont)
            throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        // This empty ValidationException is what the success path reports at the end, meaning the
        // JSON response carries no messages.
        ValidationException ve = new ValidationException();

        if (!pp.canManage())
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot delete project uda" + pp.getProjObjKey());

        FormSetting fs = new FormSetting(cont.getRequest());
        int udaRefNo = fs.getInt("uda_ref_no", -1);
        boolean isProjectUDA = ProjUda.isProjectUDA( udaRefNo );
        boolean isTopicUDA = ProjUda.isTopicUDA( udaRefNo );
        boolean isTaskUDA = ProjUda.isTaskUDA( udaRefNo );

        // The UDA set is fixed by the level: project UDAs use -1 and topic UDAs use 1, and only
        // task UDAs take uda_set from the form (default 0). For example, a topic reference number
        // deletes from set 1 even if the form sent 4.
        int udaSet =0;
        if( isProjectUDA )
            udaSet = -1;
        else if( isTopicUDA )
            udaSet = 1;
        else
            udaSet = fs.getInt( "uda_set", 0 );

        // Validation failures here are not rethrown. They become a JSON response that names the
        // list page to go back to and the set to open.
        try {
            udaIF.deleteUdaDef(company, user, pp.getProject(), udaSet, udaRefNo);
        } catch (ValidationException e) {
            TMWMUtil.setValidationMessages(cont, e.getMessages() );
            // The back target falls to the task list whenever the number is neither a project nor
            // a topic UDA, while the continue tag further down stays empty in that case.
            String backAction = (isProjectUDA ? "pu_view_project_udas" : (isTopicUDA ? "pu_view_topic_udas" : "pu_view_task_udas" ) );
            TMWMUtil.setDoneButton(cont, 1, "button.back", backAction, "uda_set", ""+udaSet );

            //AJAX
            cont.put("backAction", backAction);
            cont.put("uda_set", ""+udaSet);
            JSONObject responseData = new JSONObject();
            responseData.put("backAction", backAction);
            responseData.put("uda_set", ""+udaSet);
            // The backAction and uda_set values go both into the context and into the JSON
            // payload, so a page that reads either one can navigate back.
            TMWMUtil.setResponseDataToJSONType(cont, e, false, responseData);

            return;
        }

        String menuTag = "";
        if (isProjectUDA) menuTag = "pu_view_project_udas";
        if (isTopicUDA)   menuTag = "pu_view_topic_udas";
        if (isTaskUDA)    menuTag = "pu_view_task_udas";
        String subpageDone = null;

        // Set Form Done Message
        TMWMUtil.setDoneMessage(cont, "msg.done.delete_uda_def", subpageDone);
        TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, "uda_set", fs.getValue("uda_set") );
        // On success the done message and continue button are set first and then included in the
        // JSON response along with the empty message list.
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }

    /**
     * Re-shows the UDA list after an ordering request; it does not write any order itself.
     */
    private void orderUdas( WebContext cont ) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

        if (!pp.canManage()) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot order project udas" + pp.getProjObjKey());
        }

        FormSetting fs = new FormSetting( cont.getRequest() );
        // With udaLevel set to 0 here, the first branch below is the one that runs, rendering the
        // task UDA list for the requested set.
        int udaLevel = 0;
        pp = ProjectPath.getCachedProjectPath(cont, session, true);
        int udaSet = fs.getInt("uda_set", 0);
        List udasInConditions = triggerIF.getUdaRefnosInConditions(pp.getProject(), company, user, udaSet);
        cont.put( "UdasInConditions", udasInConditions );
        if (udaLevel == 0) {
            cont.put( "SelectedUdaSet", fs.getInt("uda_set", 0) );
            TMWMUtil.setDisplay( cont, null, "p_view_config", "pu_view_task_udas" );
        } else if (udaLevel == 1) {
            cont.put( "SelectedUdaSet", fs.getInt("uda_set", 0) );
            TMWMUtil.setDisplay( cont, null, "p_view_config", "pu_view_topic_udas" );
        } else if (udaLevel == 2) {
            cont.put( "SelectedUdaSet", fs.getInt("uda_set", 0) );
            TMWMUtil.setDisplay( cont, null, "p_view_config", "pu_view_project_udas" );
        } else
            TMWMUtil.setDisplay( cont, null, "p_view_config", null );
    }

    /**
     * Shows the SDA set picture for one UDA set, default 0. If the project already has an SDA set
     * enabled for this UDA set, it shows that set's members. Otherwise it lists the SDA sets that
     * could be enabled and previews one of them.
     */
    private void viewTaskSdas(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting( cont.getRequest() );
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Project proj = pp.getProject();
        ProjectBase projBase = pp.getProject().getProjBase();
        List sdaGroup = new LinkedList();
        List sdaList = new LinkedList();
        SdaSetDef sdaSetDef = null;
        
        int udaSet = fs.getInt("uda_set", 0);
        int viewSdaSet = 0;

        // hasTasks is passed to the template so it can treat a UDA set that already has tasks
        // differently.
        boolean hasTasks = udaIF.hasTasksInUdaSet(proj.getProjObjKey(), udaSet);
        // A null enabled-sets value is treated as an empty string, so a project with nothing
        // enabled takes the else branch rather than failing.
        String enabledSdaStr = projBase.getEnabledSdaSets() == null ? "" : projBase.getEnabledSdaSets();
        // A set counts as enabled when the enabled-sets string contains the UDA set number
        // followed by a colon; for UDA set 2 the search is for "2:".
        if (enabledSdaStr.indexOf(udaSet+":")!=-1){
            sdaList = proj.getProjSda().getAllSdaOrder( udaSet );
            viewSdaSet = proj.getProjSda().getSdaSet( udaSet );
            // SDA set numbers of 10000 and above are looked up under the session company's key,
            // and lower numbers under key 0. The same split is used again in the else branch
            // below.
            if (viewSdaSet >= 10000 )
                sdaSetDef = udaIF.getSdaSetDef( company.getCompanyKey(), viewSdaSet, user );
            else
                sdaSetDef = udaIF.getSdaSetDef( 0, viewSdaSet, user );
        }
        else{
            // no pda set enabled for this uda set: list the selectable custom/predefined pda sets

            sdaGroup = udaIF.getSdaSetDefs( company.getCompanyKey(), user ); 
            // The iterator's own remove is used so the list can be pruned while it is being
            // walked. Sets -1 and 3 are always dropped, and set 0 is dropped unless the UDA set is
            // also 0.
            Iterator<SdaSetDef> allSdaSetDef = sdaGroup.iterator();
            while(allSdaSetDef.hasNext()){
                int thisSdaSet = allSdaSetDef.next().getSdaSet();
                if (thisSdaSet == -1 || (thisSdaSet == 0 && udaSet != 0) || thisSdaSet == 3 )
                    allSdaSetDef.remove();
            }

            // Without a viewSdaSet parameter, the first remaining set is previewed. With the
            // parameter, that set is looked up using the same 10000 split as above.
            if (!fs.containsKey("viewSdaSet")) {    
                // goto the first sda set in pda set list.    
                if (sdaGroup != null) {            
                    Iterator it  = sdaGroup.iterator();            
                    if (it.hasNext()) {                
                        sdaSetDef = (SdaSetDef) it.next();                
                        viewSdaSet = sdaSetDef.getSdaSet();           
                    }    
                }
            }
            else {
                viewSdaSet = fs.getInt("viewSdaSet", 0);
                if (viewSdaSet >= 10000 )
                    sdaSetDef = udaIF.getSdaSetDef( company.getCompanyKey(), viewSdaSet, user );
                else
                    sdaSetDef = udaIF.getSdaSetDef( 0, viewSdaSet, user );
            }
            // Members are read under the company key of the chosen SdaSetDef, so sets stored under
            // key 0 and under the session company both resolve.
            sdaList = udaIF.getSdaSetBases( sdaSetDef.getCompanyKey(), viewSdaSet, user);
        }

        List udasInConditions = triggerIF.getUdaRefnosInConditions(pp.getProject(), company, user, udaSet);
        cont.put( "UdasInConditions", udasInConditions );
        // A viewSdaSet sent in the request takes priority over the computed one; otherwise the
        // computed value is shown.
        cont.put("ViewSdaSet", fs.getInt("viewSdaSet", viewSdaSet) );
        cont.put("SelectedUdaSet", udaSet );
        cont.put( "sdaGroup", sdaGroup );
        cont.put( "sdaList", sdaList );
        cont.put( "sdaSetDef", sdaSetDef);
        cont.put( "hasTasks", hasTasks );
        // Make the form setting
        TMWMUtil.setFormSetting( cont, fs );
        
        TMWMUtil.setDisplay(cont, null, "p_view_config", "pu_view_task_sdas");
    }

    /**
     * Removes an SDA set from a UDA set. Both uda_set and sda_set must be present; if either is
     * missing, a warning is logged and a ServerException is thrown.
     */
    private void disableSdaSet( WebContext cont ) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting( cont.getRequest() );
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Project project = pp.getProject();
        int uda_set = -1;
        int sda_set = -1;
        if (fs.containsKey("uda_set")) {
            uda_set = fs.getInt("uda_set", -1);
            if (fs.containsKey("sda_set")) {
                sda_set = fs.getInt("sda_set", -1);
                // Allowed for the project owner, for super_user and for project managers, which is
                // wider than the canManage-only check in enableSdaSet.
                if (user.getUserKey() == project.getProjBase().getProjOwnerKey() || user.hasRole("super_user") || pp.canManage()) {
                    try {
                        udaIF.unsetSdaSetFromUdaSet( company, user, project, uda_set, sda_set );
                    } catch ( ValidationException ve ) {
                        TMWMUtil.setValidationMessages(cont, ve.getMessages());
                        TMWMUtil.setFormSetting( cont, fs );
                        TMWMUtil.setDisplay(cont, null, "p_view_config", "pu_view_task_sdas");
                        return;
                    }
                } else {
                    throw new AccessViolationServerException(
                        "user " + user.getUserKey() + " cannot disable PDA Set" + pp.getProjObjKey());
                }
            } else {
                _cat.warn("No sda_set info!");
                throw new ServerException("No sda_set info!");
            }
        } else {
            _cat.warn("No uda_set info!");
            throw new ServerException("No uda_set info!");
        }
        
        // A uda_set of -1 is reported as 0 on the done buttons, so continuing from a project-level
        // request opens set 0.
        if (uda_set == -1)
            uda_set = 0;
        
        TMWMUtil.setDoneMessage(cont, "msg.done.inactivate_pda_set");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_config", "uda_set", ""+uda_set);
        // The second button leads straight to pu_view_task_sdas, so the user can pick another SDA
        // set for the same UDA set.
        TMWMUtil.setDoneButton(cont, 2, "button.enable_other_pda_set", "pu_view_task_sdas", "uda_set", ""+uda_set);
        TMWMUtil.setDisplay(cont, null, "p_view_config", null);
    }
    
    /**
     * Enables an SDA set for a UDA set by loading the set's members and passing them, with the
     * form, to setSdaSetToUdaSet. On success it calls viewTaskSdas directly, so the response is
     * the updated SDA page.
     */
    private void enableSdaSet( WebContext cont ) throws ServerException, SkipTemplateException{
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting( cont.getRequest() );
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

        if(pp.canManage()){
            try {
                // The set's company key comes from companyKeyOfSdaSet and defaults to the session
                // company, and the set number comes from viewSdaSet, which defaults to 0.
                List sdaList = udaIF.getSdaSetBases(fs.getInt("companyKeyOfSdaSet", 
                        company.getCompanyKey()), fs.getInt("viewSdaSet", 0), user);
                udaIF.setSdaSetToUdaSet( company, user, pp.getProject(), fs, sdaList);
            } catch ( ValidationException ve ) {
                TMWMUtil.setValidationMessages(cont, ve.getMessages());
                // Validation messages are put in the context, but the exception is then wrapped in
                // a ServerException, so no form is re-rendered here.
                throw new ServerException(ve);
            }

        }else{
            throw new AccessViolationServerException(
                "Access deny, user " + user.getUserKey() + " cannot enable setSet" + pp.getProjObjKey());
        }
        viewTaskSdas( cont );

    }

    /**
     * Passes the whole form to udaIF.enableSda, which reads the selection from it. A validation
     * failure is wrapped in a ServerException, as in enableSdaSet.
     */
    private void enableSda(WebContext cont) throws ServerException {
        
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting( cont.getRequest() );

        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

        if (pp.canManage()) {
            try {
               udaIF.enableSda(company, pp.getProject(), fs);
            } catch ( ValidationException ve ) {
                TMWMUtil.setValidationMessages(cont, ve.getMessages());
                throw new ServerException(ve);
            }
        }else{
            throw new AccessViolationServerException(
                "user " + user.getUserKey() + " cannot enable sda "+ pp.getProjObjKey());
        }
        TMWMUtil.setDoneMessage(cont, "msg.done_update_sda");
        // The continue button returns to the configuration page with the submitted uda_set,
        // defaulting to 0.
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_config", "uda_set", ""+fs.getInt("uda_set", 0) );
        TMWMUtil.setDisplay(cont, null, "p_view_config", null);
    }
    
    /**
     * Opens the edit form for one SDA definition of the project. SDA sets -1 and 3 are handed to
     * updateProjectSda, which looks the definition up elsewhere and renders into the admin area.
     */
    private void updateSda(WebContext cont) throws ServerException {

        FormSetting fs = new FormSetting( cont.getRequest() );
        int udaSet = fs.getInt("uda_set", 0);
        int sdaSet = fs.getInt("sda_set", 0);

        if (sdaSet == -1 || sdaSet == 3){//project level
            updateProjectSda(cont);
            return;
        }

        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

        if (!pp.canManage()) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot update project sda" + pp.getProjObjKey());
        }
        // Non-project SDA definitions are found through the cached project by UDA set and
        // reference number; an unknown pair raises InvalidParameterServerException.
        ProjSda projSda = pp.getProject().getProjSda();
        int sdaRefNo = fs.getInt( "sda_ref_no", -1);
        SdaDef sdaDef = projSda.getSdaDef(udaSet, sdaRefNo);
        if (sdaDef == null) {
            throw new InvalidParameterServerException("updateSdaDef: invalid sda ref no -- project="
                    + pp.getProjObjKey() + "uda_set=" + udaSet + "sda_ref_no=" + sdaRefNo);
        }
        cont.put( "EditSdaDef", sdaDef );

        cont.put("SelectedUdaSet", fs.getInt( "uda_set", 0) );
        // The definition is copied into the request's FormSetting after SelectedUdaSet is read, so
        // the stored values replace what the request sent for the same keys.
        sdaDef.toFormSetting(fs);
        TMWMUtil.setFormSetting( cont, fs );
        TMWMUtil.setDisplay( cont, null, "p_view_config", "pu_update_sda" );
    }
    
    /**
     * Handles the project-level sets -1 and 3. The UDA set is recomputed from the SDA set, and the
     * definition is read with a parent key of 0 instead of from the cached project.
     */
    private void updateProjectSda( WebContext cont ) throws ServerException {
        
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting( cont.getRequest() );
        
        int parentObjKey = 0;
        int sdaRefNo = fs.getInt("sda_ref_no", -1);
        int udaSet = fs.getInt("uda_set", 0);
        int sdaSet = fs.getInt("sda_set", 0);
        // convertSdaSetToUdaSet maps the pair to the UDA set used for storage. doUpdateSda,
        // doUpdateProjSda and doDeleteSdaDef call it the same way, so edit, save and delete use
        // the same set.
        udaSet = udaIF.convertSdaSetToUdaSet(udaSet, sdaSet);
        
        SdaDef sdaDef = udaIF.getSdaDef(company, parentObjKey, sdaRefNo, udaSet);
        if (sdaDef == null) {
            throw new InvalidParameterServerException("updateSdaDef: invalid sda ref no -- uda_set="+ udaSet
                                            + "sda_set=" + sdaSet + "sda_ref_no="+ sdaRefNo);
        }

        cont.put("EditSdaDef", sdaDef);
        cont.put("SelectedUdaSet", udaSet);

        sdaDef.toFormSetting(fs);        
        TMWMUtil.setFormSetting(cont, fs);
        // Renders in the "admin" area even though the request arrived through a pu_ name.
        TMWMUtil.setDisplay(cont, null, "admin","pu_update_sda");

    }

    /**
     * Saves an edited SDA definition. The UDA set is converted before the cancel check, so
     * SelectedUdaSet on cancel already holds the converted value.
     */
    private void doUpdateSda( WebContext cont )
            throws ServerException, SkipTemplateException {
        FormSetting fs = new FormSetting( cont.getRequest() );

        int udaSet = fs.getInt("uda_set", 0);
        int sdaSet = fs.getInt("sda_set", 0);
        udaSet = udaIF.convertSdaSetToUdaSet(udaSet, sdaSet);
        
        if (cont.getRequest().getParameter( "cancel" ) != null) {
            String url = "pu_view_task_sdas";
            // Cancelling a project-level set (-1 or 3) returns to the admin SDA set page; any
            // other set returns to the project's SDA page.
            if (sdaSet == -1 || sdaSet == 3){
                url = "sm_sda_set";//project level
            }
            cont.put("SelectedUdaSet", udaSet);
            rm.forwardRequest( cont, url );
            return;
        }

        // Project-level sets are saved by doUpdateProjSda, which requires admin rights instead of
        // project management rights.
        if (sdaSet == -1|| sdaSet == 3){//project level
            doUpdateProjSda(cont);
            return;
        }

        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

        if (!pp.canManage()) {
            throw new AccessViolationServerException("user " 
                                           + user.getUserKey() + " cannot update project sda" + pp.getProjObjKey());
        } // end if

       // The definition is looked up with the converted UDA set, which must match what updateSda
       // showed for the save to reach the same record.
       ProjSda projSda = pp.getProject().getProjSda();
       int sdaRefNo = fs.getInt( "sda_ref_no", -1 );
       SdaDef sdaDef = projSda.getSdaDef(udaSet, sdaRefNo);
       if (sdaDef == null) {
           throw new InvalidParameterServerException("updateSdaDef: invalid sda ref no -- project="
                                          + pp.getProjObjKey() + "sda_ref_no=" + sdaRefNo);
      }

        try {
            udaIF.updateSdaDef(company, user, pp.getProject().getProjObjKey(), sdaDef, fs);
        } catch (ValidationException ve) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            cont.put( "EditSdaDef", sdaDef );
            cont.put( "SelectedUdaSet", udaSet );
            TMWMUtil.setFormSetting( cont, fs );
            TMWMUtil.setDisplay( cont, null, "p_view_config", "pu_update_sda" );
            return;
        }

        TMWMUtil.setDoneMessage(cont, "msg.done.update_sda_def");

        // The continue button carries the raw uda_set from the form, not the converted value.
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "pu_view_task_sdas", "uda_set", fs.getValue("uda_set"));

        TMWMUtil.setDisplay(cont, null, "p_view_config", null);
    }

    /**
     * Saves a project-level SDA definition, looked up with parent key 0. Its cancel check repeats
     * the one in doUpdateSda, but targets pu_view_task_sdas.
     */
    private void doUpdateProjSda( WebContext cont )
            throws ServerException, SkipTemplateException {
        
        FormSetting fs = new FormSetting( cont.getRequest() );
        int sdaRefNo = fs.getInt("sda_ref_no", -1);
        int sdaSet = fs.getInt("sda_set", 0);
        int udaSet = fs.getInt("uda_set", 0);
        udaSet = udaIF.convertSdaSetToUdaSet(udaSet, sdaSet);
        int parentObjKey = 0;
        // A project key of 0 is passed to updateSdaDef, so the update is not tied to any project.
        int projObjKey = 0;

        if (cont.getRequest().getParameter( "cancel" ) != null) {
            cont.put( "SelectedUdaSet", udaSet );
            rm.forwardRequest( cont, "pu_view_task_sdas" );
            return;
        }
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        if (!user.isAdmin()) {
            throw new AccessViolationServerException( "user "+ user.getUserKey()+" cannot update project sda");
        }

        SdaDef sdaDef = udaIF.getSdaDef(company, parentObjKey, sdaRefNo, udaSet);
        if (sdaDef == null) {
            throw new InvalidParameterServerException("Invalid SDA reference no found : "+ sdaRefNo);
        }

        try {
            udaIF.updateSdaDef(company, user, projObjKey, sdaDef, fs);
        } catch (ValidationException ve) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());

            cont.put("EditSdaDef", sdaDef);
            cont.put("SelectedUdaSet", udaSet);
            TMWMUtil.setFormSetting( cont, fs );
            TMWMUtil.setDisplay(cont, null, "admin", "pu_update_sda");

            return;
        } // end catch

        TMWMUtil.setDoneMessage(cont, "msg.done.update_sda_def");

        // Continue goes back to the admin SDA set page with the same set selected.
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "sm_sda_set", "sda_set", String.valueOf(sdaSet));

        TMWMUtil.setDisplay(cont, null, "admin", null);
    }

    /**
     * Shows the admin SDA set page and handles its buttons. "new" and "done" are forwarded before
     * the admin check, and "delete" runs after it. Otherwise the page lists all sets and the
     * members of one selected set.
     */
    private void manageSdaSet( WebContext cont )
        throws ServerException, SkipTemplateException
    {
        int companyKey = 0;
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath.getCachedProjectPath(cont, session, false);
        FormSetting fs = new FormSetting( cont.getRequest() );
        // Collects a validation message when deletion of a company key 0 set is refused, so the
        // page can still render with the message.
        ValidationException ve = new ValidationException();
        if (cont.getRequest().getParameter( "new" ) != null ) {
            rm.forwardRequest( cont, "sm_add_sda_set" );
            return;
        }
        else if (cont.getRequest().getParameter( "done" ) != null)
        {
            rm.forwardRequest( cont, "admin" );
            return;
        }
        if (!user.isAdmin())
        {
            throw new AccessViolationServerException( "user "+ user.getUserKey()+" cannot modify multiple SdaSet");
        }
        if (cont.getRequest().getParameter( "delete" ) != null) {
            // sda_set may hold "set" or "set,companyKey". For example, "10002,57" means set 10002
            // of company 57, while "12" alone falls back to the session company's key. A
            // non-numeric first part makes Integer.parseInt throw NumberFormatException.
            List deleteSdaSetCKeyAn = CtuUtil.makeTokens(fs.getValue("sda_set"), ",");
            int deleteSdaSet = Integer.parseInt((String) deleteSdaSetCKeyAn.get(0));
            if (deleteSdaSetCKeyAn.size() < 2 )
                companyKey = company.getCompanyKey();
            else
                companyKey = Integer.parseInt((String) deleteSdaSetCKeyAn.get(1));
            // A positive company key must equal the session company's key, or
            // AccessViolationServerException is thrown. A key of 0 or less is refused with a
            // validation message, and the listing below renders instead.
            if (companyKey > 0){
                if (companyKey != company.getCompanyKey()) {
                    throw new AccessViolationServerException(
                        "user " + user.getUserKey() + " cannot delete SdaSet of company " + companyKey);
                }
                deleteSystemSdaSet( cont, companyKey, deleteSdaSet );
                return;
            }else{
                ve.addMessage("msg.validation.not_allowed_to_delete_default_pda_set");
            }
        }

        List sdaGroup = new LinkedList();
        List sdaList = new LinkedList();
        // This one list feeds the set list box on the page; it is also where the default selection
        // comes from when no sda_set is sent.
        sdaGroup = udaIF.getSdaSetDefs( company.getCompanyKey(), user );// System Sets
        int viewSdaSet = 0;
        
        // With no sda_set parameter, the first set in the list is shown along with its own company
        // key. If the list is empty, set 0 and company key 0 are used.
        if (!fs.containsKey("sda_set")) {
            // goto the first sda set in pda set list.
            if (sdaGroup != null) {
                Iterator it  = sdaGroup.iterator();
                if (it.hasNext()) {
                    SdaSetDef sdaSetDef = (SdaSetDef) it.next();
                    viewSdaSet = sdaSetDef.getSdaSet();
                    companyKey = sdaSetDef.getCompanyKey();
                }
            }
        }
        else {
            List ViewSdaSetCKeyAn = CtuUtil.makeTokens(fs.getValue("sda_set"), ",");
            viewSdaSet = Integer.parseInt((String) ViewSdaSetCKeyAn.get(0));
            if (ViewSdaSetCKeyAn.size() < 2)
                companyKey = company.getCompanyKey();
            else
                companyKey = Integer.parseInt((String) ViewSdaSetCKeyAn.get(1));
        }
        
        SdaSetDef sdaSetDef = null;
        // Sets -1 and 3 are read from key 0 as SDA definitions through getSdaDefsBySdaSet, and
        // every other set is read as set members under the chosen company key. addSystemWideSda
        // and doAddSystemWideSda use the same split.
        if (viewSdaSet == -1 || viewSdaSet == 3){
            sdaSetDef = udaIF.getSdaSetDef( 0, viewSdaSet, user );
            sdaList = udaIF.getSdaDefsBySdaSet( company, 0, viewSdaSet);
        }
        else{
            sdaList = udaIF.getSdaSetBases(companyKey, viewSdaSet, user);
            sdaSetDef = udaIF.getSdaSetDef( companyKey, viewSdaSet, user );
        }
        
        cont.put( "sdaGroup", sdaGroup );//list box
        cont.put( "sdaList", sdaList);
        cont.put( "sdaSetDef", sdaSetDef );
        cont.put( "ViewSdaSet", viewSdaSet);
        // The refused-delete message is shown on the listing page rather than causing an error
        // page.
        if( ve.hasMessage() ){
            _cat.warn("pat " + ve.getMessages());
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
        }
        TMWMUtil.setFormSetting( cont, fs );
        TMWMUtil.setDisplay( cont, null, "admin", "sm_sda_set" );
    }

    /**
     * Opens the edit form for an SDA set's own definition. This uses the Company overload of
     * getSdaSetDef, not the one that takes a company key. Cancel goes to "admin" before the admin
     * check.
     */
    private void updateSystemSdaSet( WebContext cont )
            throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting( cont.getRequest() );
        ProjectPath.getCachedProjectPath(cont, session, false);

        if (cont.getRequest().getParameter( "cancel" ) != null) {
            rm.forwardRequest( cont, "admin" );
            return;
        }

        if (!user.isAdmin()) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot update Sda Set" );
        } // end if

        int viewSdaSet = fs.getInt("sda_set", 0);
        SdaSetDef sdaSetDef = udaIF.getSdaSetDef( company, viewSdaSet, user );
        // The definition is copied into the form without a null check, unlike
        // doUpdateSystemSdaSet, which checks before updating.
        sdaSetDef.toFormSetting(fs);

        TMWMUtil.setFormSetting(cont, fs);
        cont.put("EditSdaSetDef", sdaSetDef);
        TMWMUtil.setDisplay( cont, null, "admin", "sm_update_sda_set" );
    }

    /**
     * Saves an SDA set definition from the form. The set is first confirmed to exist, and on
     * validation failure the old definition is shown again alongside the submitted values.
     */
    private void doUpdateSystemSdaSet( WebContext cont )
            throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting( cont.getRequest() );
        ProjectPath.getCachedProjectPath(cont, session, false);

        if (cont.getRequest().getParameter( "cancel" ) != null) {
            rm.forwardRequest( cont, "sm_sda_set" );
            return;
        }

        if (!user.isAdmin()) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot modify multiple SdaSet");
        } // end if
        
        int sdaSet = fs.getInt( "sda_set", 0);
        SdaSetDef oldSdaSetDef = udaIF.getSdaSetDef( company, sdaSet, user );

        if (oldSdaSetDef == null) {
            throw new InvalidParameterServerException("updateUdaSetDef: invalid set set no -- sda_set=" + sdaSet);
        } // end if

        try {
            // updateSdaSetDef reads the set number and new values from the form itself; the sdaSet
            // read above serves only the existence check and the continue button.
            udaIF.updateSdaSetDef( company, user, fs);
        } catch (ValidationException ve) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());

            cont.put( "EditSdaSetDef", oldSdaSetDef );
            cont.put( "ViewSdaSet", sdaSet );
            TMWMUtil.setFormSetting( cont, fs );
            TMWMUtil.setDisplay( cont, null, "admin", "sm_update_sda_set" );

            return;
        } // end catch

        TMWMUtil.setDoneMessage(cont, "msg.done.update_system_sda");

        TMWMUtil.setDoneButton(cont, 1, "button.continue", "sm_sda_set", "sda_set", ""+sdaSet);

        TMWMUtil.setDisplay(cont, null, "admin", null);
    }

    /**
     * Shows the empty form for a new SDA set; nothing is read or written until doAddSystemSdaSet.
     */
    private void addSystemSdaSet(WebContext cont) throws ServerException {
        User user = TMWMUtil.getUser(cont);
        ProjectPath.getCachedProjectPath(cont, session, false);
        // make sure user is logged on as admin, if not, something weird is going on
        if (!user.isAdmin() ) {
            throw new AccessViolationServerException(
                    "user " + user.getUserKey() + " cannot add SdaSet");
        }
        TMWMUtil.setDisplay( cont, null, "admin", "sm_add_sda_set" );
    }

    /**
     * Creates an SDA set from the form. The set number returned by addSdaSetDef goes into the
     * continue button, so the admin page opens on the new set.
     */
    private void doAddSystemSdaSet(WebContext cont) throws ServerException, SkipTemplateException {
        int sdaSet = 0;
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath.getCachedProjectPath(cont, session, false);
        if (cont.getRequest().getParameter( "cancel" ) != null) {
            rm.forwardRequest( cont, "sm_sda_set" );
            return;
        }
        
        if (!user.isAdmin())
        {
            throw new AccessViolationServerException( "user "+ user.getUserKey()+" cannot modify multiple SdaSet");
        }
        FormSetting fs = new FormSetting( cont.getRequest() );

        try {
           sdaSet = udaIF.addSdaSetDef(company, user, fs);
        } catch (ValidationException ve) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting( cont, fs );
            TMWMUtil.setDisplay( cont, null, "admin", "sm_add_sda_set" );
            return;
        }
        TMWMUtil.setDoneMessage(cont, "msg.done.add_system_sda_group");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "sm_sda_set", "sda_set", ""+sdaSet);
        TMWMUtil.setDisplay( cont, null, "admin", null );
    }

    /**
     * Deletes an SDA set named in the form. A validation failure becomes a ServerException after
     * its messages are put in the context, so this is not a form redisplay.
     */
    private void deleteSystemSdaSet( WebContext cont  ) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath.getCachedProjectPath(cont, session, false);
        FormSetting fs = new FormSetting( cont.getRequest() );
        
        if (!user.isAdmin()) {
            throw new AccessViolationServerException(
                "user " + user.getUserKey() + " cannot delete multiple SdaSet");
        }

        try {
            udaIF.deleteSdaSetDef(company, user, fs);
        } catch (ValidationException ve) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages() );
            throw new ServerException( ve );
        }

        TMWMUtil.setDoneMessage(cont, "msg.done.delete_system_sda");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "sm_sda_set", null, null );
        TMWMUtil.setDisplay( cont, null, "admin", null );
    }

    /**
     * Used by manageSdaSet after it has checked that the company key is positive and belongs to
     * the session company. This overload repeats the admin check and does not catch validation
     * failures.
     */
    private void deleteSystemSdaSet( WebContext cont, int companyKey, int deleteSdaSet  ) throws ServerException {
        User user = TMWMUtil.getUser(cont);
        ProjectPath.getCachedProjectPath(cont, session, false);
        if (!user.isAdmin()) {
            throw new AccessViolationServerException(
                "user " + user.getUserKey() + " cannot delete multiple SdaSet");
        }
        udaIF.deleteSdaSetDef(companyKey, user, deleteSdaSet);
        TMWMUtil.setDoneMessage(cont, "msg.done.delete_system_sda");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "sm_sda_set", null, null );
        TMWMUtil.setDisplay( cont, null, "admin", null );
    }

    /**
     * For date-type (type 3) set members, replaces the raw attr1 and attr2 values with CtuDate's
     * text form for display. A value that does not parse as an integer, including null, is skipped
     * silently and keeps what toFormSetting wrote.
     */
    private void resetDateTypeSdaToFromSetting(FormSetting fs, SdaSetBase sdaSetBase) {
        
        // date-type sda: show stored dates in form format
        if ( sdaSetBase.getSdaType() == 3){
            
            try{
                // The stored attribute is an integer date code. It replaces the form value only
                // when getYYYYMMDD() is positive, so a zero date leaves the raw value in place.
                CtuDate attr1 = new CtuDate(Integer.parseInt(sdaSetBase.getSdaAttr1()));
                if (attr1.getYYYYMMDD() > 0)
                    fs.put("sda_attr1", attr1.toString());
            }catch( Exception e ){
                
            }
            try{
                CtuDate attr2 = new CtuDate(Integer.parseInt(sdaSetBase.getSdaAttr2()));
                if (attr2.getYYYYMMDD() > 0)
                    fs.put("sda_attr2", attr2.toString());
            }catch( Exception e){
                
            }
        }
    }

    /**
     * Opens the edit form for one SDA set member under the session company's key. An unknown set
     * and reference number pair raises InvalidParameterServerException.
     */
    private void updateSystemSda( WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath.getCachedProjectPath(cont, session, false);

        if (!user.isAdmin()) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot update System Sda");
        }

        FormSetting fs = new FormSetting( cont.getRequest() );
        int sdaRefNo = fs.getInt("sda_ref_no", -1);
        int sdaSet = fs.getInt("sda_set", 0);
        SdaSetBase sdaSetBase = udaIF.getSdaSetBase( company.getCompanyKey(), sdaSet,  sdaRefNo);
        if (sdaSetBase == null)
            throw new InvalidParameterServerException("updateSystemSdaDef: invalid sda ref no -- sda_set="
                    + sdaSet + "sda_ref_no=" + sdaRefNo);

        cont.put("EditSdaSetBase", sdaSetBase);
        cont.put("ViewSdaSet", sdaSet);
        sdaSetBase.toFormSetting(fs);
        // Must run after toFormSetting, because it overwrites the two date fields that
        // toFormSetting just filled.
        resetDateTypeSdaToFromSetting(fs, sdaSetBase);
        TMWMUtil.setFormSetting( cont, fs);
        TMWMUtil.setDisplay(cont, null, "admin", "sm_update_sda");
    }

    /**
     * Saves an edited SDA set member. The member is looked up again under the session company, and
     * on validation failure the old member is shown with the submitted values.
     */
    private void doUpdateSystemSda( WebContext cont )
            throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath.getCachedProjectPath(cont, session, false);
        FormSetting fs = new FormSetting( cont.getRequest() );
        int sdaRefNo = fs.getInt("sda_ref_no", -1);
        int sdaSet = fs.getInt("sda_set", 0);
        // Cancel returns to the admin SDA set page before the admin check.
        if (cont.getRequest().getParameter( "cancel" ) != null) {
            rm.forwardRequest( cont, "sm_sda_set" );
        return;
        }
        if (!user.isAdmin()) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot update System Sda");
        } // end if

        SdaSetBase oldSdaSetBase = udaIF.getSdaSetBase( company.getCompanyKey(), sdaSet,  sdaRefNo);
        if (oldSdaSetBase == null )
            throw new InvalidParameterServerException("updateSystemSdaDef: invalid sda ref no -- sda_set="
            + sdaSet + "sda_ref_no=" + sdaRefNo);
        
        try {
            udaIF.updateSdaSetBase( company, user, oldSdaSetBase, fs);
        } catch (ValidationException ve) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            cont.put("EditSdaSetBase", oldSdaSetBase);
            cont.put("ViewSdaSet", sdaSet);
            TMWMUtil.setFormSetting( cont, fs );
            TMWMUtil.setDisplay( cont, null, "admin", "sm_update_sda" );
            return;
        } // end catch

        TMWMUtil.setDoneMessage(cont, "msg.done.update_sda_def");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "sm_sda_set", "sda_set", ""+sdaSet);
        TMWMUtil.setDisplay(cont, null, "admin", null);
    }

    /**
     * Deletes one SDA set member of the company named by the cKey parameter. A key of 0 or less
     * deletes nothing and adds a validation message, and a key for another company raises
     * AccessViolationServerException.
     */
    private void deleteSystemSda(WebContext cont ) throws ServerException {

        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting( cont.getRequest() );
        int sdaRefNo = fs.getInt("sda_ref_no", -1);
        int sdaSet = fs.getInt("sda_set", 0);
        ValidationException ve = new ValidationException();
        
        if (!user.isAdmin())
        {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot update System Sda");
        } // end if

        // cKey defaults to 0, so a request without it takes the refused path instead of deleting.
        int companyKey = fs.getInt("cKey", 0);
        if ( companyKey <= 0 ) {
            ve.addMessage("msg.validation.not_allowed_to_delete_default_pda_set");
        } else {
            if (companyKey != company.getCompanyKey()) {
                throw new AccessViolationServerException(
                    "user " + user.getUserKey() + " cannot update System Sda of company " + companyKey);
            }
            udaIF.deleteSdaSetBase(companyKey, user, sdaSet, sdaRefNo);
        }

        if( ve.hasMessage()) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
        }
       

        // The done message is set even when the validation message says the delete was refused, so
        // the page shows both.
        TMWMUtil.setDoneMessage(cont, "msg.done.delete_system_pda");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "sm_sda_set", "sda_set", ""+sdaSet);
        TMWMUtil.setDisplay(cont, null, "admin", null);
    } // end deleteSystemSda

    //project scope, predefined sda and PDA_sets and PDA_set_elements delete method.
    private void doDeleteSdaDef( WebContext cont ) throws ServerException {
        
        // Deletes an SDA definition without a project argument. Project-level sets -1 and 3 have
        // their UDA set converted as in the update handlers, and only other sets load a project
        // path first.
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting( cont.getRequest() );
        int sdaRefNo = fs.getInt("sda_ref_no", -1);
        int sdaSet = fs.getInt("sda_set", 0);
        int udaSet = fs.getInt("uda_set", 0);

        if (sdaSet == -1 || sdaSet == 3){ //for project;
            udaSet = udaIF.convertSdaSetToUdaSet(udaSet, sdaSet);
        }
        else{
            ProjectPath.getCachedProjectPath(cont, session, false);
        }
        ValidationException ve = new ValidationException();
        
        if (!user.isAdmin())
        {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot update System Sda");
        } // end if

        // The company key comes from the session company here, not from the form. This differs
        // from deleteSystemSda, which takes cKey from the request.
        int companyKey = company.getCompanyKey();
        if ( companyKey <= 0 ) {
            ve.addMessage("msg.validation.not_allowed_to_delete_default_pda_set");
        } else {
            udaIF.deleteSdaDef( company, user, null, sdaSet, udaSet, sdaRefNo );
        }

        if( ve.hasMessage()) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
        }
       

        TMWMUtil.setDoneMessage(cont, "msg.done.delete_system_pda");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "sm_sda_set", "sda_set", ""+sdaSet);
        TMWMUtil.setDisplay(cont, null, "admin", null);
    
    }
    
    /**
     * Two-step admin add page for SDA set members. It first shows the selected set's contents,
     * then, once sda_type is chosen, the detailed form that posts to sm_do_add_sda.
     */
    private void addSystemWideSda( WebContext cont )
            throws ServerException, SkipTemplateException {
        ProjectPath.getCachedProjectPath(cont, session, false);

        if (cont.getRequest().getParameter( "cancel" ) != null) {
            rm.forwardRequest( cont, "sm_sda_set" );
            return;
        }

        User user = TMWMUtil.getUser(cont);

        if (!user.isAdmin()) {
            throw new AccessViolationServerException( "user " + user.getUserKey() + " cannot add System Sda" );
        } // end if

        Company company = TMWMUtil.getCompany(cont);

        List<SdaSetDef> sdaSetDefs = udaIF.getSdaSetDefs( company.getCompanyKey(), user );
        int companyKey = 0;
        int viewSdaSet = 0;
        FormSetting fs = new FormSetting( cont.getRequest() );
        // Selection works as in manageSdaSet: the first set in the list with its company key, or a
        // "set" or "set,companyKey" value from sda_set.
        if (!fs.containsKey("sda_set")) {
            // goto the first sda set in pda set list.
            Iterator<SdaSetDef> it = sdaSetDefs.iterator();
            if (it.hasNext()) {
                SdaSetDef sdaSetDef = (SdaSetDef) it.next();
                viewSdaSet = sdaSetDef.getSdaSet();
                companyKey = sdaSetDef.getCompanyKey();
            }
        } else {
            List<String> ViewSdaSetCKeyAn = CtuUtil.makeTokens(fs.getValue("sda_set"), ",");
            viewSdaSet = Integer.parseInt(ViewSdaSetCKeyAn.get(0));
            if (ViewSdaSetCKeyAn.size() < 2)
                companyKey = company.getCompanyKey();
            else
                companyKey = Integer.parseInt(ViewSdaSetCKeyAn.get(1));
        }
        List sdaList = new LinkedList();
        SdaSetDef sdaSetDef = null;

        if(viewSdaSet == -1 || viewSdaSet == 3){
            sdaSetDef = udaIF.getSdaSetDef( 0, viewSdaSet, user );
            sdaList = udaIF.getSdaDefsBySdaSet(company, 0, viewSdaSet);
        }else{
            sdaList = udaIF.getSdaSetBases( companyKey, viewSdaSet, user);
            sdaSetDef = udaIF.getSdaSetDef( companyKey, viewSdaSet, user );
        }
        
        cont.put( "sdaList", sdaList );
        cont.put( "sdaSetDef", sdaSetDef );
        // ViewSdaSet is read back with fs.getInt on sda_set, not from the parsed viewSdaSet, so
        // the template gets the form's own reading of that field.
        int sdaSet = fs.getInt("sda_set", 0);
        cont.put("ViewSdaSet", sdaSet);

        if ( !fs.containsKey( "sda_type" ) ) {
            TMWMUtil.setFormSetting( cont, fs );
            TMWMUtil.setDisplay( cont, null, "admin", "sm_add_sda" );
        } else {
               int sdaType = fs.getInt( "sda_type", -1 );
            // Accepts the same type numbers as addUda except that 10 is allowed and 19 is not.
            // Anything else raises InvalidParameterServerException.
            switch (sdaType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 11:
                // sm_do_add_sda
                break;
            default:
                throw new InvalidParameterServerException("invalid sda type " + sdaType);
            }
            cont.put("ViewSdaSet", sdaSet);
            TMWMUtil.setFormSetting( cont, fs );
            TMWMUtil.setDisplay( cont, null, "admin", "sm_do_add_sda" );
        }
    } // end addSystemWideSda

    /**
     * Adds a member or definition to an SDA set and then shows the add page again with
     * continued=true, so several can be entered in a row.
     */
    private void doAddSystemWideSda( WebContext cont )
            throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath.getCachedProjectPath(cont, session, false);
        FormSetting fs = new FormSetting( cont.getRequest() );

        if (cont.getRequest().getParameter( "cancel" ) != null) {
            rm.forwardRequest( cont, "sm_sda_set" );
            return;
        }

        if (!user.isAdmin()) {
            throw new AccessViolationServerException( "user "+ user.getUserKey()+ " cannot add System Sda");
        } // end if

        try {
            int sdaSet = fs.getInt("sda_set", 0);
            // Sets -1 and 3 receive a plain SDA definition through addSdaDef, and every other set
            // receives a set member through addSdaSetBase.
            if (sdaSet == -1 || sdaSet == 3){
                udaIF.addSdaDef( company, user, fs );
            }
            else{
                udaIF.addSdaSetBase( company, user, fs );
            }
        } catch (ValidationException ve) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            cont.put("ViewSdaSet", fs.getInt("sda_set", 0));
            // selCount is passed back with a default of 5 so the redisplayed form keeps the number
            // of selection rows the user had.
            cont.put("selCount", fs.getInt("selCount", 5));
            TMWMUtil.setFormSetting( cont, fs );
            TMWMUtil.setDisplay( cont, null, "admin", "sm_do_add_sda" );
            return;
        }

        // After a successful add, the set's contents are loaded again with the same selection
        // rules as addSystemWideSda, so the page lists the new entry.
        List<SdaSetDef> sdaSetDefs = udaIF.getSdaSetDefs( company.getCompanyKey(), user );
        List sdaList = new LinkedList();
        SdaSetDef sdaSetDef = null;
        int companyKey = 0;
        int viewSdaSet = 0;
        if (!fs.containsKey("sda_set")) {
            // goto the first sda set in pda set list.
            Iterator<SdaSetDef> it = sdaSetDefs.iterator();
            if (it.hasNext()) {
                sdaSetDef = (SdaSetDef) it.next();
                viewSdaSet = sdaSetDef.getSdaSet();
                companyKey = sdaSetDef.getCompanyKey();
            }
        } else {
            List<String> ViewSdaSetCKeyAn = CtuUtil.makeTokens(fs.getValue("sda_set"), ",");
            viewSdaSet = Integer.parseInt(ViewSdaSetCKeyAn.get(0));
            if (ViewSdaSetCKeyAn.size() < 2)
                companyKey = company.getCompanyKey();
            else
                companyKey = Integer.parseInt(ViewSdaSetCKeyAn.get(1));
        }
        if(viewSdaSet == -1 || viewSdaSet == 3){
            sdaSetDef = udaIF.getSdaSetDef( 0, viewSdaSet, user );
            sdaList = udaIF.getSdaDefsBySdaSet(company, 0, viewSdaSet);
        }else{
            sdaList = udaIF.getSdaSetBases( companyKey, viewSdaSet, user);
            sdaSetDef = udaIF.getSdaSetDef( companyKey, viewSdaSet, user );
        }
        
        cont.put( "sdaList", sdaList );
        cont.put( "sdaSetDef", sdaSetDef );
        cont.put( "done_msg", "msg.done.add_system_sda" );
        TMWMUtil.setFormSetting( cont, fs );
        cont.put( "ViewSdaSet", fs.getInt("sda_set", 0) );
        cont.put( "continued", true );
        TMWMUtil.setDisplay( cont, null, "admin", "sm_add_sda" );
    } // end doAddSystemWideSda

    /**
     * Lists the project's BIA entries as maps built by getProjectBIAs for the template to render.
     */
    private void viewProjBias( WebContext cont ) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting( cont.getRequest() );
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

        // Retrieve current BI attributes
        List<HashMap<String, Object>> biaList = udaIF.getProjectBIAs(company, pp.getProject(), user);
        cont.put( "biaList", biaList );

        // Make the form setting
        TMWMUtil.setFormSetting( cont, fs );

        TMWMUtil.setDisplay( cont, null, "p_view_config", "pu_view_proj_bias" );
    }

    /**
     * Passes the form to updateProjectInvisibleBIAs, which reads the choices from it; the continue
     * button reopens the configuration page on UDA set -1.
     */
    private void enableProjBias( WebContext cont ) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting( cont.getRequest() );
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Project project = pp.getProject();

        if (!pp.canManage())
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot enable BIA set of Project " + pp.getProjObjKey());

        udaIF.updateProjectInvisibleBIAs(company, user, project, fs);

        TMWMUtil.setDoneMessage(cont, "wm.msg.bia.enabled");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_config", "uda_set", Integer.toString(-1));
        TMWMUtil.setDisplay( cont, null, "p_view_config", null );
    }

    /**
     * Shows the document BIA fields: the defaults of BIA set 5 are loaded, then arranged by the
     * project's own order for that set.
     */
    private void viewDocBias(WebContext cont) throws ServerException {
        FormSetting fs = new FormSetting(cont.getRequest());
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

        // Retrieve list of pre-defined Document PBI/BIA field
        List<BiaDef> defaultBiaList = projectIF.loadDefaultBiaDefsByBiaSet(5);
        List<BiaDef> biaList = pp.getProject().getProjAttribute().getDefaultBiaOrder(5, defaultBiaList);
        cont.put("biaList", biaList);

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_view_config", "pu_view_doc_bias");
    }

    /**
     * enableItems is a comma-separated list of BIA reference numbers to enable for documents. The
     * project's BIA state is then reset through projectIF, and the continue button reopens set 5.
     */
    private void enableDocBias(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting( cont.getRequest() );
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Project project = pp.getProject();

        if (!pp.canManage())
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot enable Document's BIA set of project : " + pp.getProjObjKey());

        List biaRefNoList = CtuUtil.makeTokens(fs.getValue("enableItems"), ",");
        udaIF.enableDocBias(company, project, biaRefNoList);
        // Runs after the enable call so the reset reflects the change just made; enableTopicBias
        // and enableTaskBias follow the same order.
        projectIF.resetProjBia(company, project);

        TMWMUtil.setDoneMessage(cont, "wm.msg.bia.doc.enabled");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_config", "uda_set", Integer.toString(5));
        TMWMUtil.setDisplay(cont, null, "p_view_config", null);
    }

    /**
     * Only makes sure the project path is cached and passes the form on; the topic BIA template
     * reads what it needs itself.
     */
    private void viewTopicBias( WebContext cont ) throws ServerException {
        FormSetting fs = new FormSetting( cont.getRequest() );
        ProjectPath.getCachedProjectPath(cont, session, true);

        TMWMUtil.setFormSetting( cont, fs );

        TMWMUtil.setDisplay( cont, null, "p_view_config", "pu_view_topic_bias" );
    }

    /**
     * Topic BIAs are updated from the form and the project's BIA state is reset; the continue
     * button reopens UDA set 1.
     */
    private void enableTopicBias( WebContext cont ) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting( cont.getRequest() );
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Project project = pp.getProject();

        if (!pp.canManage())
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot enable BIA set of Topic " + pp.getProjObjKey());

        udaIF.updateTopicBIAs( company, user, project, fs );
        projectIF.resetProjBia( company, project );

        TMWMUtil.setDoneMessage(cont, "wm.msg.bia.topic.enabled");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_config", "uda_set", Integer.toString(1));
        TMWMUtil.setDisplay( cont, null, "p_view_config", null );
    }


    /**
     * Like viewTopicBias, it only caches the project path and passes the form on, here for the
     * task BIA template.
     */
    private void viewTaskBias( WebContext cont ) throws ServerException {
        FormSetting fs = new FormSetting( cont.getRequest() );
        ProjectPath.getCachedProjectPath(cont, session, true);

        TMWMUtil.setFormSetting( cont, fs );

        TMWMUtil.setDisplay( cont, null, "p_view_config", "pu_view_task_bias" );
    }

    /**
     * Task BIAs are updated from the form and the project's BIA state is reset; the continue
     * button reopens UDA set 0.
     */
    private void enableTaskBias( WebContext cont ) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting( cont.getRequest() );
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Project project = pp.getProject();

        if (!pp.canManage())
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot enable BIA set of Task " + pp.getProjObjKey());

        udaIF.updateTaskBIAs( company, user, project, fs );
        projectIF.resetProjBia( company, project );

        TMWMUtil.setDoneMessage(cont, "wm.msg.bia.task.enabled");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_config", "uda_set", Integer.toString(0));
        TMWMUtil.setDisplay( cont, null, "p_view_config", null );
    }

}
