/*
 * Runs one configured web-service trigger for a topic, a task, an issue or a list of tasks and
 * issues, and records the outcome against each affected object. The constructor chosen fixes which
 * target is set. run() then either calls a service class in this JVM through reflection or sends a
 * SOAP request over HTTP with Axis2. Both paths pair the input-type rule parameters with the
 * values list by position. On success they build a localized message and write a topic or task's
 * return value back through triggerIF; on any failure they build the failure message, and both
 * paths end by creating one trigger log per object key.
 */
package com.fenmetia.tm.server.trigger;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.RuleParameter;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.UdaEnabled;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TriggerIF;
import com.fenmetia.tm.server.UserIF;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Options;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.transport.http.HttpTransportProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.w3c.dom.Document;

@Configurable(autowire = Autowire.BY_TYPE)
public class WebServiceCall implements Runnable {

    /**
     * Named after the runtime class and set in every constructor.
     */
    private Logger _cat = null;

    private int companyKey;
    private int userKey;
    private Project project;
    /**
     * Each constructor sets just one of these four targets. Every dispatch below checks them in
     * the order topic, task, issue, objList, so the first non-null one decides which keys get
     * logged.
     */
    private TopicBase topic;// 主题/改善作业相关触发
    private TaskBase task;// 任务相关触发
    private Issue issue;// 议题相关触发
    private List<? extends UdaEnabled> objList;// 多个topic/task触发
    private CtuResourceBundle rb;
    private String remoteHost;
    private String remoteProtocol;
    private String remoteTCPPort;
    /**
     * The endpoint address and the local service name are both taken from remoteURLPath alone.
     */
    private String remoteURLPath;
    private String namespaceURI;
    /**
     * Used both as the root element name of the SOAP body and as the method name searched for by
     * reflection.
     */
    private String opName;
    private String soapAction;
    private String encodedParameters; // currently not in use
    private String remoteClientClass; // currently not in use
    /**
     * Holds both input and return entries; values has one entry per input-type entry, in the same
     * order, and every positional loop below relies on that pairing.
     */
    private List<RuleParameter> params;
    private List<Object> values;// input parameters of the ws
    private String ruleName;
    /**
     * True selects in-process reflection, false selects the SOAP call over HTTP.
     */
    private boolean isLocal;

    /**
     * Supplies the proxy switch and the proxy host, port and credentials.
     */
    @Autowired
    private Application app;

    /**
     * Performs the return-value write-back and creates the trigger log entries.
     */
    @Autowired
    private TriggerIF triggerIF;
    @Autowired
    private TaskIF taskIF;
    @Autowired
    private UserIF userIF;

    /**
     * Resolves the services.xml location for local calls.
     */
    @Autowired
    private ResourceLoader resourceLoader;

    /**
     * Maps the seven wrapper classes to their primitives, so that a boxed value such as Integer 5
     * can match a method parameter declared as int. Any other type must match exactly.
     */
    private static final Map<Class<?>, Class<?>> converter =
        Map.of(
            Integer.class, int.class,
            Long.class, long.class,
            Double.class, double.class,
            Float.class, float.class,
            Boolean.class, boolean.class,
            Byte.class, byte.class,
            Short.class, short.class
        );

    /**
     * Topic-triggered call; the next three constructors take the same arguments but set the task,
     * the issue or the object list instead.
     */
    public WebServiceCall(CtuResourceBundle rb, int companyKey, int userKey, Project project,
        TopicBase topic, String remoteHost, String remoteProtocol,
        String remoteTCPPort, String remoteURLPath, String namespaceURI,
        String opName, String soapAction, String encodedParameters,
        String remoteClientClass, List<RuleParameter> params, List<Object> values, String ruleName, boolean isLocal) {
        super();
        _cat = LoggerFactory.getLogger(getClass());
        this.rb = null;
        this.rb = rb;
        this.companyKey = companyKey;
        this.userKey = userKey;
        this.project = project;
        this.topic = topic;
        this.task = null;
        this.remoteHost = remoteHost;
        this.remoteProtocol = remoteProtocol;
        this.remoteTCPPort = remoteTCPPort;
        this.remoteURLPath = remoteURLPath;
        this.namespaceURI = namespaceURI;
        this.opName = opName;
        this.soapAction = soapAction;
        this.encodedParameters = encodedParameters;
        this.remoteClientClass = remoteClientClass;
        this.params = params;
        this.values = values;
        this.ruleName = ruleName;
        this.isLocal = isLocal;
    }

    public WebServiceCall(CtuResourceBundle rb, int companyKey, int userKey, Project project,
        TaskBase task, String remoteHost, String remoteProtocol,
        String remoteTCPPort, String remoteURLPath, String namespaceURI,
        String opName, String soapAction, String encodedParameters,
        String remoteClientClass, List<RuleParameter> params, List<Object> values, String ruleName, boolean isLocal) {
        super();
        _cat = LoggerFactory.getLogger(getClass());
        this.rb = null;
        this.rb = rb;
        this.companyKey = companyKey;
        this.userKey = userKey;
        this.project = project;
        this.topic = null;
        this.task = task;
        this.remoteHost = remoteHost;
        this.remoteProtocol = remoteProtocol;
        this.remoteTCPPort = remoteTCPPort;
        this.remoteURLPath = remoteURLPath;
        this.namespaceURI = namespaceURI;
        this.opName = opName;
        this.soapAction = soapAction;
        this.encodedParameters = encodedParameters;
        this.remoteClientClass = remoteClientClass;
        this.params = params;
        this.values = values;
        this.ruleName = ruleName;
        this.isLocal = isLocal;
    }

    public WebServiceCall(CtuResourceBundle rb, int companyKey, int userKey, Project project,
        Issue issue, String remoteHost, String remoteProtocol,
        String remoteTCPPort, String remoteURLPath, String namespaceURI,
        String opName, String soapAction, String encodedParameters,
        String remoteClientClass, List<RuleParameter> params, List<Object> values, String ruleName, boolean isLocal) {
        super();
        _cat = LoggerFactory.getLogger(getClass());
        this.rb = null;
        this.rb = rb;
        this.companyKey = companyKey;
        this.userKey = userKey;
        this.project = project;
        this.issue = issue;
        this.task = null;
        this.remoteHost = remoteHost;
        this.remoteProtocol = remoteProtocol;
        this.remoteTCPPort = remoteTCPPort;
        this.remoteURLPath = remoteURLPath;
        this.namespaceURI = namespaceURI;
        this.opName = opName;
        this.soapAction = soapAction;
        this.encodedParameters = encodedParameters;
        this.remoteClientClass = remoteClientClass;
        this.params = params;
        this.values = values;
        this.ruleName = ruleName;
        this.isLocal = isLocal;
    }

    public WebServiceCall(CtuResourceBundle rb, int companyKey, int userKey, Project project,
        List<? extends UdaEnabled> objList, String remoteHost, String remoteProtocol,
        String remoteTCPPort, String remoteURLPath, String namespaceURI,
        String opName, String soapAction, String encodedParameters,
        String remoteClientClass, List<RuleParameter> params, List<Object> values, String ruleName, boolean isLocal) {
        super();
        _cat = LoggerFactory.getLogger(getClass());
        this.rb = null;
        this.rb = rb;
        this.companyKey = companyKey;
        this.userKey = userKey;
        this.project = project;
        this.topic = null;
        this.objList = objList;
        this.remoteHost = remoteHost;
        this.remoteProtocol = remoteProtocol;
        this.remoteTCPPort = remoteTCPPort;
        this.remoteURLPath = remoteURLPath;
        this.namespaceURI = namespaceURI;
        this.opName = opName;
        this.soapAction = soapAction;
        this.encodedParameters = encodedParameters;
        this.remoteClientClass = remoteClientClass;
        this.params = params;
        this.values = values;
        this.ruleName = ruleName;
        this.isLocal = isLocal;
    }

    @Override
    public void run() {
        if (isLocal) {
            invoke();
        } else {
            sendHttp();
        }

    }

    /**
     * Builds the request body first, then configures Axis2 options and sends it synchronously. The
     * first child of the reply supplies the result text, which becomes the return value written
     * back and logged.
     */
    private void sendHttp() {
        String logMesg = "";
        OMElement method = createCallingOMElement();
        EndpointReference to = new EndpointReference(remoteURLPath);
        Options options = new Options();
        options.setTo(to);
        // Turns off chunked transfer encoding, so the request goes out with a fixed
        // Content-Length.
        options.setProperty("__CHUNKED__", false);
        options.setAction(soapAction);
        // Adds proxy settings only when the application enables them; otherwise the options carry
        // no proxy.
        setProxyServer(options);

        _cat.info(String.format("ready to call remote web service (url , opName , soapAction)=(%s , %s , %s) ", remoteURLPath, opName, soapAction));
        List<Integer> objKeys = new ArrayList<Integer>();
        ServiceClient client = null;
        try {
            OMElement result = null;
            client = new ServiceClient();
            client.setOptions(options);

            // Blocks until the reply arrives; a transport or SOAP fault throws and lands in the
            // catch below.
            result = client.sendReceive(method);
            if (_cat.isDebugEnabled()) {
                _cat.debug(String.format("result of web service call to %s(%s): %s", remoteURLPath, opName, result.toString()));
            }

            // A reply with no child element throws here, which is handled as a failed call.
            String resultValue = result.getFirstElement().getText();

            logMesg = generateLogMessageWhenSuccess(resultValue);

            // On success keys are added after the call has returned. If the write-back then throws, the
            // key is already listed and the finally block logs the failure message against it.
            if (topic != null) {
                objKeys.add(topic.getTopicObjKey());
                triggerIF.writeBackRetrunValue(companyKey, project, topic, params, resultValue);
            } else if (task != null) {
                objKeys.add(task.getTaskObjKey());
                triggerIF.writeBackRetrunValue(companyKey, project, task, params, resultValue);
            } else if (issue != null) {
                objKeys.add(issue.getIssueObjKey());
            } else if (objList != null) {
                for (UdaEnabled obj : objList) {
                    if (obj instanceof TaskBase) {
                        objKeys.add(((TaskBase) obj).getTaskObjKey());

                    } else if (obj instanceof Issue) {
                        objKeys.add(((Issue) obj).getIssueObjKey());
                    }

                }
            }

        } catch (Exception e) {
            // addObjKeys fills the key list only if the success path had not added any keys yet,
            // so no object gets two log entries.
            _cat.warn("call ws error ! ", e);
            logMesg = generateLogMessageWhenFail();
            addObjKeys(objKeys);
        } finally {
            // Each key gets the same message. A failure while logging is swallowed so that client
            // cleanup still runs.
            try {
                for (int objKey : objKeys) {
                    triggerIF.createTriggerLog(companyKey, objKey, userKey, logMesg);
                }
            } catch (Exception e) {
            }
            // Transport resources are released after every call, whether it succeeded or failed.
            if (client != null) {
                try {
                    client.cleanupTransport();
                    client.cleanup();
                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * Local counterpart of sendHttp: finds the service class in services.xml, picks a public
     * method by name and argument types, and invokes it with values as arguments. If no service
     * can be loaded, it returns early and creates no trigger log at all.
     */
    private void invoke() {
        String logMesg = "";
        List<Integer> objKeys = new ArrayList<Integer>();
        Object service = loadServiceFromSetting();
        if (service == null) {
            return;
        }
        try {
            // Throws NoSuchMethodException when no public method matches both the name and the
            // value types.
            Method method = loadMethodFromParams(service);
            // Method.invoke unboxes wrapper values for primitive parameters. A void method or a
            // null result gives the text "null", and an exception thrown inside the service
            // arrives wrapped and is caught by the general catch.
            String resultValue = String.valueOf(method.invoke(service, values.toArray()));
            logMesg = generateLogMessageWhenSuccess(resultValue);

            if (topic != null) {
                objKeys.add(topic.getTopicObjKey());
                triggerIF.writeBackRetrunValue(companyKey, project, topic, params, resultValue);
            } else if (task != null) {
                objKeys.add(task.getTaskObjKey());
                triggerIF.writeBackRetrunValue(companyKey, project, task, params, resultValue);
            } else if (issue != null) {
                objKeys.add(issue.getIssueObjKey());
            } else if (objList != null) {
                for (UdaEnabled obj : objList) {
                    if (obj instanceof TaskBase) {
                        objKeys.add(((TaskBase) obj).getTaskObjKey());

                    } else if (obj instanceof Issue) {
                        objKeys.add(((Issue) obj).getIssueObjKey());
                    }

                }
            }

        } catch (NoSuchMethodException e) {
            // Same handling as the general catch; only the warning text differs.
            _cat.warn("load method fail", e);
            logMesg = generateLogMessageWhenFail();
            addObjKeys(objKeys);
        } catch (Exception e) {
            _cat.warn("call ws error ! ", e);
            logMesg = generateLogMessageWhenFail();
            addObjKeys(objKeys);
        } finally {
            try {
                for (int objKey : objKeys) {
                    triggerIF.createTriggerLog(companyKey, objKey, userKey, logMesg);
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Fills the key list only when it is still empty, so keys already added by a success path are
     * not added twice. For objList, elements that are neither TaskBase nor Issue contribute no
     * key.
     */
    private void addObjKeys(List<Integer> objKeys) {
        if (!objKeys.isEmpty()) {
            return;
        }
        if (topic != null) {
            objKeys.add(topic.getTopicObjKey());
        } else if (task != null) {
            objKeys.add(task.getTaskObjKey());
        } else if (issue != null) {
            objKeys.add(issue.getIssueObjKey());
        } else if (objList != null) {
            for (UdaEnabled obj : objList) {
                if (obj instanceof TaskBase) {
                    objKeys.add(((TaskBase) obj).getTaskObjKey());
                } else if (obj instanceof Issue) {
                    objKeys.add(((Issue) obj).getIssueObjKey());
                }
            }
        }
    }

    /**
     * Builds the SOAP body: a root element named opName in the namespaceURI namespace, with one
     * child element per input parameter holding its value as text. Return-type parameters are
     * skipped and do not advance the value index.
     */
    private OMElement createCallingOMElement() {
        OMFactory factory = OMAbstractFactory.getOMFactory();
        // SOAP Body
        OMNamespace omNs = factory.createOMNamespace(namespaceURI, opName);
        OMElement method = factory.createOMElement(opName, omNs);

        Object value = null;
        // i counts only input-type parameters, so the third input parameter reads valueArray[2]
        // even when return parameters come between them.
        int i = 0;
        Object[] valueArray = this.values.toArray();
        for (RuleParameter rp : params) {
            if (rp.isInputType()) {
                // An index beyond the values array throws inside the try, and the catch below logs
                // it and leaves that parameter out.
                value = valueArray[i];
                try {
                    // attendance record calls take the user and task keys from the current context
                    if ((this.opName.equals("updateAttendanceRecord") || this.opName.equals("createAttendanceRecord")) && (rp.getName().trim().equals("userKey") || rp.getName().trim().equals("taskObjKey"))) {

                        // These two parameters ignore the supplied value and send the context's
                        // key as text instead.
                        if (rp.getName().trim().equals("taskObjKey")) {
                            value = String.valueOf(this.task.getTaskObjKey());

                        } else {
                            value = String.valueOf(this.userKey);
                        }
                    }
                    if (_cat.isDebugEnabled()) {
                        _cat.debug(String.format("add parameter %s as %s", rp.getName(), value));
                    }
                    // An int array becomes repeated sibling elements with the same name; for
                    // example {4, 7} yields two elements whose text is "4" and "7".
                    if (value instanceof int[]) {
                        for (int item : (int[]) value) {

                            OMElement param = factory.createOMElement(rp.getName(), omNs);
                            param.addChild(factory.createOMText(param, String.valueOf(item)));
                            method.addChild(param);
                        }
                    } else {
                        OMElement param = factory.createOMElement(rp.getName(), omNs);
                        param.addChild(factory.createOMText(param, String.valueOf(value)));
                        method.addChild(param);
                    }
                } catch (Exception e) {
                    _cat.warn(e.getMessage());
                }
                // Advanced even when the parameter failed, so the next input parameter still reads
                // its own value.
                i++;
            }
        }

        if (_cat.isDebugEnabled()) {
            _cat.debug("calling by OMElement: " + method.toString());
        }

        return method;
    }

    /**
     * Reads all four proxy settings from the application and stores them under Axis2's "PROXY"
     * option key.
     */
    private void setProxyServer(Options opts) {
        if (app.callWebServiceViaProxy()) {
            HttpTransportProperties.ProxyProperties proxyProperties = new HttpTransportProperties.ProxyProperties();
            proxyProperties.setProxyName(app.getAxis2ClientProxyHost());
            proxyProperties.setProxyPort(app.getAxis2ClientProxyPort());
            proxyProperties.setUserName(app.getAxis2ClientProxyUsername());
            proxyProperties.setPassWord(app.getAxis2ClientProxyPassword());
            opts.setProperty("PROXY", proxyProperties);

            if (_cat.isDebugEnabled()) {
                _cat.debug(String.format("call web service via proxy: %s:%d as user %s", app.getAxis2ClientProxyHost(), app.getAxis2ClientProxyPort(),
                    app.getAxis2ClientProxyUsername()));
            }

        }
    }

    /**
     * Builds the localized success text in this order: status line, rule name, method name, one
     * "label = value; " context entry per input parameter, and then a return line if any parameter
     * is return-type. A parameter's description is used as its label when it is non-empty;
     * otherwise its name is used.
     */
    private String generateLogMessageWhenSuccess(String resultValue) {
        StringBuilder mesg = new StringBuilder("");
        // log message
        mesg.append(rb.getString("wm.label.log.success")); // 成功
        mesg.append("\n");
        mesg.append(rb.getString("wm.label.ws_trigger.service_name")).append(": "); // 系統設定名稱
        mesg.append(this.ruleName);
        mesg.append("\n");
        mesg.append(rb.getString("wm.label.ws_trigger.rule_method")).append(": "); // 呼叫方法
        mesg.append(this.opName);// OPNAME
        mesg.append("\n");

        mesg.append(rb.getString("wm.label.log.context")).append(": "); // 條件資訊
        StringBuilder actionValue = new StringBuilder("");
        String value = "";
        int i = 0;
        for (RuleParameter rp : params) {
            if (rp.isInputType()) {
                try {
                    // A missing index or a null value both throw here and are logged as an empty
                    // string, so message building never fails on a short values list.
                    value = this.values.get(i).toString();
                } catch (Exception e) {
                    value = "";
                    _cat.warn("get value error! " + i);
                }
                if (rp.getDescription() != null && rp.getDescription().length() > 0) {
                    actionValue.append(rp.getDescription());
                } else {
                    actionValue.append(rp.getName());
                }
                actionValue.append(" = ");
                actionValue.append(value);
                actionValue.append("; ");
                actionValue.append("\n");
                i++;
            }
        }
        // Every entry ends with "; " plus a newline, so cutting the last two characters leaves the
        // final entry ending in ";". For example, "a = 1; \nb = 2; \n" becomes "a = 1; \nb = 2;".
        // With no input parameters the context label is left with nothing after it.
        if (actionValue.length() > 2) {
            String s = actionValue.toString();
            mesg.append(s.substring(0, s.length() - 2));// remove the last
            mesg.append("\n");
        }

        // The return line appears only when some parameter is return-type; a null result is shown
        // as empty.
        boolean haveReturn = false;
        for (RuleParameter rp : params) {
            if (rp.isReturnType()) {
                haveReturn = true;
                break;
            }
        }
        if (haveReturn) {
            if (resultValue == null) {
                resultValue = "";
            }
            mesg.append(rb.getString("wm.label.log.return")).append(": "); // 回傳值
            mesg.append(resultValue);
        }

        return mesg.toString();
    }

    /**
     * Same layout as the success message, but the status is the failure label and there is no
     * return line, because no result is available.
     */
    private String generateLogMessageWhenFail() {
        StringBuilder mesg = new StringBuilder("");
        // log message
        mesg.append(rb.getString("wm.label.log.failed"));
        mesg.append("\n");
        mesg.append(rb.getString("wm.label.ws_trigger.service_name")).append(": "); // 系統設定名稱
        mesg.append(ruleName);
        mesg.append("\n");
        mesg.append(rb.getString("wm.label.ws_trigger.rule_method")).append(": "); // 呼叫方法
        mesg.append(this.opName);// OPNAME
        mesg.append("\n");

        mesg.append(rb.getString("wm.label.log.context")).append(": "); // 條件資訊
        StringBuilder actionValue = new StringBuilder("");
        String value = "";
        int i = 0;
        for (RuleParameter rp : params) {
            if (rp.isInputType()) {
                try {
                    value = this.values.get(i).toString();
                } catch (Exception ee) {
                    value = "";
                    _cat.warn("get value error! " + i);
                }
                if (rp.getDescription() != null && rp.getDescription().length() > 0) {
                    actionValue.append(rp.getDescription());
                } else {
                    actionValue.append(rp.getName());
                }
                actionValue.append(" = ");
                actionValue.append(value);
                actionValue.append("; ");
                actionValue.append("\n");
                i++;
            }
        }
        if (actionValue.length() > 2) {
            String s = actionValue.toString();
            mesg.append(s.substring(0, s.length() - 2));// remove the last
            mesg.append("\n");
        }

        return mesg.toString();
    }

    /**
     * Reads services.xml through the resource loader and looks up the ServiceClass parameter of
     * the service whose name is the last path segment of remoteURLPath. It then creates that class
     * with its no-argument constructor. Any failure on the way, or a missing entry, gives null.
     */
    private Object loadServiceFromSetting() {
        // For example, ".../services/OrderService" gives "OrderService"; a path with no slash
        // gives the whole string.
        String serviceName = remoteURLPath.substring(remoteURLPath.lastIndexOf("/") + 1);
        try {
            // WEB-INF/services.xml beside the classes folder (a class loader refuses "../" names)
            Resource resource = resourceLoader.getResource(WebServiceCall.class.getProtectionDomain().getCodeSource().getLocation() + "../services.xml");

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Turns off external general and parameter entities, so parsing does not pull in
            // external files or URLs.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = dbf.newDocumentBuilder().parse(resource.getFile());
            XPath xpath = XPathFactory.newInstance().newXPath();
            String expression = String.format("//service[@name='%s']/parameter[@name='ServiceClass']", serviceName);
            // evaluate returns the text of the first matching node, or an empty string when
            // nothing matches.
            String serviceClass = xpath.evaluate(expression, doc);
            if (serviceClass == null || serviceClass.isEmpty()) {
                return null;
            }
            // The class must be visible to this class loader and have an accessible no-argument
            // constructor; otherwise the exception is caught and null is returned.
            Class clazz = Class.forName(serviceClass);
            return clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            // The cause is not logged; only this warning is written.
            _cat.warn("fail to load service");
            return null;
        }
    }

    /**
     * Scans only the public methods of the service, including inherited ones, for one whose name
     * equals opName and whose parameter count equals the number of values. Each position must
     * match the value's runtime class exactly or be its primitive counterpart. For example, values
     * [Integer 5, "x"] match foo(int, String) but not foo(long, String) or foo(Object, String).
     * The first match found is returned.
     */
    private Method loadMethodFromParams(Object service) throws NoSuchMethodException {

        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(this.opName)) {
                Class[] methodParams = method.getParameterTypes();
                if (methodParams.length == this.values.size()) {
                    boolean match = true;
                    Class[] paramTypes = loadParamTypes();
                    for (int i = 0; i < methodParams.length; i++) {
                        if (methodParams[i] != paramTypes[i]) {
                            // Covers the wrapper-to-primitive case only; a parameter declared as a
                            // supertype or interface of the value's class does not match.
                            if (methodParams[i] == converter.get(paramTypes[i])) continue;
                            match = false;
                            break;
                        }
                    }
                    if (match) return method;
                }
            }
        }
        // Reached when no method passes both the name and the type checks.
        throw new NoSuchMethodException();
    }

    /**
     * Returns the runtime class of each value in list order, giving the array that
     * loadMethodFromParams compares position by position.
     */
    private Class<?>[] loadParamTypes() {
        int i = 0;
        Class[] ret = new Class[this.values.size()];
        for (Object value : this.values) {
            ret[i++] = value.getClass();
        }
        return ret;
    }

}
