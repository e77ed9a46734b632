package com.fenmetia.tm.ws.soap;

import com.fenmetia.framework.common.GenericRemoteClient;
import com.fenmetia.framework.common.ServerException;

import javax.xml.namespace.QName;

import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Options;
import org.apache.axis2.rpc.client.RPCServiceClient;

public class AxisWSClient extends GenericRemoteClient {

	@Override
	public void invoke(Object[] args)
	throws ServerException {

		// a RPCServiceClient will be associated with a method, and the instance should not
		// be reused for other method now
		RPCServiceClient axis_ws_client = null;
		try {
			// instantiate the service class
			axis_ws_client = new RPCServiceClient();
		} catch (AxisFault af) {
			_cat.warn("instantiate RPCServiceClient failed!");
			return;
		}


		// first, compose the end point url based on properties
		String endPointUrl = getRemoteProtocol() + "://" + getRemoteHost() + ":" + getRemoteTCPPort() + "/" + getRemoteURLPath();
		_cat.debug("end point url= " + endPointUrl);

		// set the sevice end point
		Options options = axis_ws_client.getOptions();
		EndpointReference targetEPR = new EndpointReference(endPointUrl);
		options.setTo(targetEPR);

		// operation name string
		QName opQName = new QName(getRemoteOperationNamespaceURI(), getRemoteOperationName());


		try {
			axis_ws_client.invokeRobust(opQName, args);
			_cat.info("web service call: " + endPointUrl + "-" + getRemoteOperationName() + " done.");
		} catch (AxisFault af) {
			_cat.warn("invokde remote service failed!", af);
			return;
		}


		return;
  }


}
