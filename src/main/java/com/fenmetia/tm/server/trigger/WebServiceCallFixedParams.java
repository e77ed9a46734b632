/*
 * Sends one SOAP request to a configured remote operation, carrying five fixed values (security
 * token, company key, user key, object key and object type), and records the outcome as a trigger
 * log entry. execute builds the payload with createOpElement and fills Axis2 Options with the
 * endpoint, the SOAP action and an optional proxy. It then calls sendReceive on a new
 * ServiceClient. In every case the finally block writes the log text built by success or fail
 * through triggerIF and then releases the client. Spring fills the app and triggerIF fields
 * through @Configurable rather than through the constructor, and run lets the call be handed to a
 * thread or executor.
 */
package com.fenmetia.tm.server.trigger;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.server.TriggerIF;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;
import org.apache.axiom.om.OMText;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Options;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.transport.http.HttpTransportProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

@Configurable(autowire = Autowire.BY_TYPE)
public class WebServiceCallFixedParams implements Runnable {
    private Logger _cat = LoggerFactory.getLogger(this.getClass());
    /**
     * Gives the element names and their order; createOpElement and info both pair entry i with the
     * i-th item of the values array they build, so those arrays must stay in this order.
     */
    public final static String[] PARAMETER_NAMES = {"securityToken", "companyKey", "userKey", "objKey", "objType"};
    public final static int[] REQUIRED_DATATYPES = {8, 4, 4, 4, 8};

    private CtuResourceBundle rb;
    private final String securityToken;
    private final int companyKey;
    private final int userKey;
    private final int objKey;
    private final String objType;
    private final String remoteURLPath;
    private final String namespaceURI;
    private final String opName;
    private final String soapAction;
    private final String serviceName;

    @Autowired
    private Application app;

    @Autowired
    private TriggerIF triggerIF;

    public WebServiceCallFixedParams(CtuResourceBundle rb, String securityToken,
                                     int companyKey, int userKey, int objKey, String objType,
                                     String remoteURLPath, String namespaceURI, String opName, 
                                     String soapAction, String serviceName) {
        this.rb = rb;
        this.securityToken = securityToken;
        this.companyKey = companyKey;
        this.userKey = userKey;
        this.objKey = objKey;
        this.objType = objType;
        this.remoteURLPath = remoteURLPath;
        this.namespaceURI = namespaceURI;
        this.opName = opName;
        this.soapAction = soapAction;
        this.serviceName = serviceName;
    }

    /**
     * Builds an opName element in namespaceURI, using opName also as the namespace prefix, with
     * one child per parameter whose text is the value's toString. The ints are boxed, so
     * companyKey 12 becomes the text "12", while a null securityToken or objType throws
     * NullPointerException here, before any network call.
     */
    private OMElement createOpElement() {
        OMFactory omFactory = OMAbstractFactory.getOMFactory();
        OMNamespace omNamespace = omFactory.createOMNamespace(namespaceURI, opName);
        OMElement opMethodElement = omFactory.createOMElement(opName, omNamespace);
        Object[] values = {securityToken, companyKey, userKey, objKey, objType};
        for (int i = 0; i < PARAMETER_NAMES.length; i++) {
            OMElement opParameterElement = omFactory.createOMElement(PARAMETER_NAMES[i], omNamespace);
            String opParameterValueStr = values[i].toString();
            OMText opParameterValue = omFactory.createOMText(opParameterElement, opParameterValueStr);
            opParameterElement.addChild(opParameterValue);
            opMethodElement.addChild(opParameterElement);
        }
        return opMethodElement;
    }

    /**
     * Acts only when app.callWebServiceViaProxy() is true; otherwise the Options get no proxy
     * property and the client connects directly. Host, port and credentials go under the "PROXY"
     * key that the Axis2 HTTP transport reads, and the log line leaves out the password.
     */
    private void setProxyServer(Options opts) {
        if (app.callWebServiceViaProxy()) {
            HttpTransportProperties.ProxyProperties proxyProperties = new HttpTransportProperties.ProxyProperties();
            proxyProperties.setProxyName(app.getAxis2ClientProxyHost());
            proxyProperties.setProxyPort(app.getAxis2ClientProxyPort());
            proxyProperties.setUserName(app.getAxis2ClientProxyUsername());
            proxyProperties.setPassWord(app.getAxis2ClientProxyPassword());
            opts.setProperty("PROXY", proxyProperties);
            _cat.info("call webservice via proxy: {}:{} as user {}",
                app.getAxis2ClientProxyHost(), 
                app.getAxis2ClientProxyPort(),
                app.getAxis2ClientProxyUsername());
        }
    }

    /**
     * Builds the body shared by both log texts: localized labels for the service name and
     * operation, a blank line, then one "name: value" line per parameter in PARAMETER_NAMES order.
     */
    private String info() {
        StringBuilder info = new StringBuilder();
        info.append(rb.getString("wm.label.ws_trigger.service_name")).append(": ").append(this.serviceName).append('\n');
        info.append(rb.getString("wm.label.ws_trigger.rule_method")).append(": ").append(this.opName).append('\n');
        info.append(rb.getString("wm.label.log.context")).append(": ").append('\n').append('\n');
        Object[] values = {this.securityToken, this.companyKey, this.userKey, this.objKey, this.objType};
        for (int i = 0; i < PARAMETER_NAMES.length; i++) {
            info.append(PARAMETER_NAMES[i]).append(": ").append(values[i].toString()).append('\n');
        }
        return info.toString();
    }

    /**
     * Success text is the success label, then the info() block, then the return label followed by
     * the text of the response's first child element.
     */
    private String success(String resultValue) {
        StringBuilder log = new StringBuilder();
        log.append(rb.getString("wm.label.log.success")).append('\n').append(info());
        log.append(rb.getString("wm.label.log.return")).append(": ");
        log.append(resultValue);
        return log.toString();
    }

    private String fail() {
        StringBuilder log = new StringBuilder();
        log.append(rb.getString("wm.label.log.failed")).append('\n').append(info());
        return log.toString();
    }

    /**
     * Logs an AxisFault and rethrows it, so callers still see transport and SOAP faults, but the
     * finally block writes the trigger log first.
     */
    public void execute() throws AxisFault {
        // Stays empty if something other than AxisFault fails after this point, and in that case
        // the empty text is what gets written to the trigger log.
        String log = "";
        OMElement payload = createOpElement();
        EndpointReference targetEPR = new EndpointReference(remoteURLPath);
        Options options = new Options();
        options.setTo(targetEPR);
        // Turns off chunked transfer encoding for the request body.
        options.setProperty("__CHUNKED__", false);
        options.setAction(this.soapAction);
        setProxyServer(options);
        _cat.info("calling webservice(remoteUrlPath={}, opName={}, soapAction={})",
            remoteURLPath, opName, soapAction);
        ServiceClient sender = null;
        try {
            sender = new ServiceClient();
            sender.setOptions(options);
            OMElement result = sender.sendReceive(payload);
            _cat.info("result of webservice call to {}({}): {}", remoteURLPath, opName, result.toString());
            // Expects the return value to be wrapped as the first child element of the response.
            String resultValue = result.getFirstElement().getText();
            log = success(resultValue);
        } catch (AxisFault ex) {
            _cat.error("call webservice error", ex);
            log = fail();
            throw ex;
        } finally {
            // Wrapped on its own so that a logging failure neither replaces the AxisFault being
            // rethrown nor skips the client cleanup below.
            try {
                triggerIF.createTriggerLog(companyKey, objKey, userKey, log);
            } catch (Exception e) {
                _cat.error("fail to log trigger", e);
            }
            // sender is null only when the ServiceClient constructor itself threw.
            // cleanupTransport releases the HTTP connection of the last call before cleanup frees
            // the client's other resources.
            if (sender != null) {
                try {
                    sender.cleanupTransport();
                    sender.cleanup();
                } catch (AxisFault e) {
                    _cat.error("fail to clean up service client", e);
                }
            }
        }
    }

    /**
     * The fault has already been logged and written to the trigger log by execute, and nothing is
     * passed on to the runner.
     */
    @Override
    public void run() {
        try {
            execute();
        } catch (AxisFault ex) {
        }
    }
}
