/*
 * Builds notification subject lines by joining resource-bundle labels with caller-supplied text.
 * getToDoSubject is static and needs only the bundle. getIssueTaskFlowChangeSubject picks a target
 * label and project prefix from the issue's originator type. For document deliveries it uses the
 * docDeliveryIF that Spring autowires by type through @Configurable.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.Issue;

import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

@Configurable(autowire = Autowire.BY_TYPE)
public class ToDoSubjectUtil {

	@Autowired
	private DocDeliveryIF docDeliveryIF;
	
	/**
	 * 标题拼接，依次为：
	 * <ol>
	 *  <li>wm.label.todo_notify 加冒号</li>
	 *  <li>msg1</li>
	 *  <li>wm.label.mars.flow</li>
	 *  <li>wm.label.email_do_now</li>
	 *  <li>[msg4]，</li>
	 *  <li>msg2</li>
	 *  <li>wm.label.email_msge_for（仅当 msg2 与 msg3 均非空时）</li>
	 *  <li>msg3</li>
	 * </ol>
	 * @param isProject：未使用
	 * @param isCounterSign：为 true 时以 wm.label.email.process.countersign.notification 代替 wm.label.todo_notify
	 */
	public static String getToDoSubject(CtuResourceBundle rb, String msg1, String msg2, String msg3, String msg4,
			boolean isProject) {
		// The short form always builds the ordinary to-do title, never the countersign one.
		return getToDoSubject(rb, msg1, msg2, msg3, msg4, isProject, false);
	}
	
	public static String getToDoSubject(CtuResourceBundle rb, String msg1, String msg2, String msg3, String msg4,
            boolean isProject, boolean isCounterSign) {
		String tmpSubject = "";
        String msgTitle = "";
		if(isCounterSign){
			msgTitle = rb.getString("wm.label.email.process.countersign.notification") + ":";
		}else{
			msgTitle = rb.getString("wm.label.todo_notify") + ":";
		}		
		tmpSubject = msgTitle + msg1 + rb.getString("wm.label.mars.flow") 
							 + rb.getString("wm.label.email_do_now") + "["+msg4+"]，" + msg2 
							 + ((msg2.isEmpty() || msg3.isEmpty()) ? "" : rb.getString("wm.label.email_msge_for")) + msg3 ;
		return tmpSubject;
	}
	
	/**
	 * Get the workflow state change subject of an issue, task, document or document delivery
	 * @param issue
	 * @param rb: Resource Bundle
	 * @return
	 */
	public String getIssueTaskFlowChangeSubject(Issue issue, CtuResourceBundle rb){
		// Any originator type other than 3, 6 or 24 keeps the issue label and the project-name
		// prefix.
		String target = rb.getString("wm.label.mars_issue");
		String projName = issue.getProjName() + rb.getString("wm.label.email_msge_for");
		switch (issue.getOriginatorType()) {
			case 3:
			    target = rb.getString("wm.label.task");
			    break;
			case 6:
			    target = rb.getString("wm.label.document");
			    // The project name is matched ignoring case; a matching document gets the
			    // document-base label as its prefix instead of a project name.
			    if ("cross_proj_doc_holder".equalsIgnoreCase(issue.getProjName())) {
			        projName = rb.getString("wm.label.doc_base") + rb.getString("wm.label.email_msge_for");
			    }
			    break;
			case 24:
			    // Document-delivery subjects carry no project prefix. Their direction label comes
			    // from the delivery record fetched through the injected docDeliveryIF.
			    projName = "";
			    DocDelivery docDelivery = this.docDeliveryIF.getDocDeliveryByDocDeliveryKey(
		                            issue.getCompanyKey(), issue.getOriginatorKey());
			    // Only type "I" counts as inbound; every other type, whether set or not, is
			    // labelled outbound.
			    if(docDelivery.getType().equals("I")) {
			        target = rb.getString("wm.label.doc_delivery.inbound");
		        }else {
		            target = rb.getString("wm.label.doc_delivery.outbound");
		        }
			    break;
		    default:
			    break;
		}
		
		return rb.getString("wm.label.email_flow_change_notification")
				+	":" + target
				+ 	rb.getString("wm.label.mars.flow")
				+	rb.getString("wm.label.email_do_now")
				+	"["+issue.getWorkflowStateName()+"]，" + projName
				+	issue.getSummary();
	}
}
