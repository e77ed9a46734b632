/*
 * Base for clients of a remote operation. It holds the endpoint description (protocol, host, port,
 * URL path, operation namespace and name) as strings that start empty, leaves invoke to
 * subclasses, and offers a helper that rewrites wrapper classes to their primitive types. The
 * logger is created for each concrete subclass.
 */
package com.fenmetia.framework.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class GenericRemoteClient
{
    /** Remote service protocol like http/https. */
    private String remoteProtocol = "";
    /** Remote host name. */
    private String remoteHost = "";
    /** Remote port. */
    private String remoteTCPPort = "";
    /** Remote URL path. */
    private String remoteURLPath = "";
    /** Remote operation name space URI. */
    private String remoteOperationNamespaceURI = "";
    /** Remote operation name. */
    private String remoteOperationName = "";
    protected Logger _cat;
    
    public GenericRemoteClient()
    {
        // getClass() returns the runtime subclass, so log lines carry the subclass's name rather
        // than this base class.
        _cat = LoggerFactory.getLogger(getClass());
    }
    
    /**
     * Declared to throw ServerException; each subclass performs the remote call here.
     */
    public abstract void invoke(Object[] args) throws ServerException;
    
    public String getRemoteProtocol()
    {
        return remoteProtocol;
    }
    
    public void setRemoteProtocol(String remoteProtocol)
    {
        this.remoteProtocol = remoteProtocol;
    }
    
    public String getRemoteHost()
    {
        return remoteHost;
    }
    
    public void setRemoteHost(String remoteHost)
    {
        this.remoteHost = remoteHost;
    }
    
    /**
     * The port is kept as text and is neither parsed nor validated here.
     */
    public String getRemoteTCPPort()
    {
        return remoteTCPPort;
    }
    
    public void setRemoteTCPPort(String remoteTCPPort)
    {
        this.remoteTCPPort = remoteTCPPort;
    }
    
    
    public String getRemoteURLPath()
    {
        return remoteURLPath;
    }
    
    public void setRemoteURLPath(String remoteURLPath)
    {
        this.remoteURLPath = remoteURLPath;
    }
    
    public String getRemoteOperationNamespaceURI()
    {
        return remoteOperationNamespaceURI;
    }
    
    public void setRemoteOperationNamespaceURI(String remoteOperationNamespaceURI)
    {
        this.remoteOperationNamespaceURI = remoteOperationNamespaceURI;
    }
    
    public String getRemoteOperationName()
    {
        return remoteOperationName;
    }
    
    public void setRemoteOperationName(String remoteOperationName)
    {
        this.remoteOperationName = remoteOperationName;
    }
    
    /**
     * Maps each wrapper class in the array to its primitive type, in place.
     * 
     * @param classes
     */
    public void computeClasses(Class[] classes)
    {
        // Changes the caller's array in place: {Integer.class, String.class} becomes {int.class,
        // String.class}; a null array throws NullPointerException.
        for (int i=0; i<classes.length; i++)
        {
            classes[i] = computeClass(classes[i]);
        }
    }
    
    /**
     * Only the eight primitive wrappers are mapped; any other class, including Void.class, comes
     * back unchanged.
     */
    private Class computeClass(Class c)
    {
        if (c == Integer.class)
        {
            c = int.class;
        }
        else if (c == Long.class)
        {
            c = long.class;
        }
        else if (c == Float.class)
        {
            c = float.class;
        }
        else if (c == Double.class)
        {
            c = double.class;
        }
        else if (c == Boolean.class)
        {
            c = boolean.class;
        }
        else if (c == Character.class)
        {
            c = char.class;
        }
        else if (c == Byte.class)
        {
            c = byte.class;
        }
        else if (c == Short.class)
        {
            c = short.class;
        }
        return c;
    }
}
