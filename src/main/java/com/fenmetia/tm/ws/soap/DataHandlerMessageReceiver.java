package com.fenmetia.tm.ws.soap;

import jakarta.activation.DataHandler;
import jakarta.mail.util.ByteArrayDataSource;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Iterator;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.axis2.AxisFault;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.databinding.typemapping.SimpleTypeMapper;
import org.apache.axis2.description.AxisOperation;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.engine.ServiceLifeCycle;
import org.apache.axis2.rpc.receivers.RPCMessageReceiver;
import org.apache.axis2.rpc.receivers.RPCUtil;
import org.apache.axis2.wsdl.WSDLConstants;
import org.apache.ws.commons.schema.XmlSchemaComplexType;
import org.apache.ws.commons.schema.XmlSchemaElement;
import org.apache.ws.commons.schema.XmlSchemaSequence;
import org.apache.ws.commons.schema.XmlSchemaSequenceMember;

/**
 * In-out message receiver and life cycle of TMDiAttachmentService (WEB-INF/services.xml). Axis2 1.8 reads
 * base64Binary (or MTOM) content only into a javax.activation.DataHandler, and its schema generator types a
 * jakarta.activation.DataHandler parameter as a bean. For an operation with such a parameter the receiver
 * takes that parameter's element out of the request, reads it as Axis2 reads a javax one and hands the
 * method a jakarta DataHandler over the same bytes; the other parameters and the answer go through Axis2's
 * RPC code. At start-up the parameter is typed xs:base64Binary in the service's schema (its WSDL).
 */
public class DataHandlerMessageReceiver extends RPCMessageReceiver implements ServiceLifeCycle {
	private static final QName BASE64 = new QName("http://www.w3.org/2001/XMLSchema", "base64Binary");

	@Override
	public void invokeBusinessLogic(MessageContext in, MessageContext out) throws AxisFault {
		Object service = getTheImplementationObject(in);
		Method method = method(service.getClass(), in.getAxisOperation().getName().getLocalPart());
		int index = method == null ? -1 : Arrays.asList(method.getParameterTypes()).indexOf(DataHandler.class);
		if (index < 0) {
			super.invokeBusinessLogic(in, out);
			return;
		}
		AxisService axisService = in.getAxisService();
		String[] names = (String[]) axisService.getParameterValue(method.getName());
		OMElement request = in.getEnvelope().getBody().getFirstElement();
		try {
			DataHandler content = null;
			for (Iterator<OMElement> it = request.getChildElements(); it.hasNext();) {
				OMElement part = it.next();
				if (part.getLocalName().equals(names[index])) {
					javax.activation.DataHandler read = SimpleTypeMapper.getDataHandler(part);
					content = new DataHandler(new ByteArrayDataSource(read.getInputStream(), read.getContentType()));
					part.detach();
					break;
				}
			}
			Object[] args = RPCUtil.processRequest(request, method, axisService.getObjectSupplier(), names);
			args[index] = content;
			Object result = method.invoke(service, args);
			SOAPFactory factory = getSOAPFactory(in);
			SOAPEnvelope envelope = factory.getDefaultEnvelope();
			QName answer = in.getAxisOperation().getMessage(WSDLConstants.MESSAGE_LABEL_OUT_VALUE).getElementQName();
			RPCUtil.processResponseAsDocLitWrapped(result, axisService, method, envelope, factory,
					factory.createOMNamespace(answer.getNamespaceURI(), axisService.getSchemaTargetNamespacePrefix()),
					envelope.getBody(), out);
			out.setEnvelope(envelope);
		} catch (InvocationTargetException e) {
			throw AxisFault.makeFault(e.getCause());
		} catch (Exception e) {
			throw AxisFault.makeFault(e);
		}
	}

	@Override
	public void startUp(ConfigurationContext context, AxisService service) {
		try {
			Class<?> type = service.getClassLoader().loadClass((String) service.getParameterValue("ServiceClass"));
			for (Iterator<AxisOperation> it = service.getOperations(); it.hasNext();) {
				AxisOperation operation = it.next();
				Method method = method(type, operation.getName().getLocalPart());
				int index = method == null ? -1 : Arrays.asList(method.getParameterTypes()).indexOf(DataHandler.class);
				XmlSchemaElement request = operation.getMessage(WSDLConstants.MESSAGE_LABEL_IN_VALUE).getSchemaElement();
				if (index < 0) {
					continue;
				}
				String name = ((String[]) service.getParameterValue(method.getName()))[index];
				for (XmlSchemaSequenceMember part : ((XmlSchemaSequence) ((XmlSchemaComplexType) request.getSchemaType()).getParticle()).getItems()) {
					if (name.equals(((XmlSchemaElement) part).getName())) {
						((XmlSchemaElement) part).setSchemaTypeName(BASE64);
					}
				}
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void shutDown(ConfigurationContext context, AxisService service) {
		// nothing is held between start-up and shut-down
	}

	private static Method method(Class<?> type, String name) {
		for (Method method : type.getMethods()) {
			if (method.getName().equals(name) && !method.isBridge()) {
				return method;
			}
		}
		return null;
	}
}
