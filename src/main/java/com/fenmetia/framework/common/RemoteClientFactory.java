/*
 * Builds a GenericRemoteClient by reflection from a class name.
 */
package com.fenmetia.framework.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteClientFactory {

	protected static Logger _cat = LoggerFactory.getLogger(RemoteClientFactory.class);
	
	/**
	 * The class needs an accessible no-argument constructor. The three reflection failures become
	 * ServerException, only the not-found case is logged, and a class that is not a
	 * GenericRemoteClient fails the cast with ClassCastException.
	 */
	public static GenericRemoteClient createClient(String clientClass) throws ServerException{
		try{
			Class c=Class.forName(clientClass);
			return (GenericRemoteClient)c.newInstance();			
		}catch(ClassNotFoundException cnfe){
			_cat.warn("client class not found ! "+clientClass);
			throw new ServerException("client class not found ! "+clientClass);
		}catch(InstantiationException ie){
			throw new ServerException("instantiate client class failed ! "+clientClass);
		}catch(IllegalAccessException iae){
			throw new ServerException("client class cannot be accessed ! "+clientClass);
		}		
	}
	
}
