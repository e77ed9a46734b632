/*
 * Creates a data-access object by reflection from a class name after rewriting the name by a
 * database type code. Type 1 swaps in an "MQDao" class, type 2 an "OQDao" class, and any other
 * code loads the name unchanged.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.ServerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DaoFactory{
    private static Logger _cat = LoggerFactory.getLogger(DaoFactory.class);
    public static DaoBase getDao(int DBType,String fullClassName) throws ServerException{
        Class _class = null;
        switch(DBType){
            case 1:
                // Cuts at the first "Dao", so "com.x.TaskDao" becomes "com.x.TaskMQDao"; a name
                // without "Dao" makes substring throw StringIndexOutOfBoundsException.
                fullClassName = fullClassName.substring(0,fullClassName.indexOf("Dao"))+"MQDao";
                break;
            case 2:
                fullClassName = fullClassName.substring(0,fullClassName.indexOf("Dao"))+"OQDao";
                break;               
            default:
                break;
        }
        try {
            _class = Class.forName(fullClassName);              
            // The class needs an accessible no-arg constructor; reflection failures become
            // ServerException, while a class that is not a DaoBase throws an uncaught
            // ClassCastException.
            return (DaoBase)_class.newInstance();
        } catch (InstantiationException ie) {            		     						
            _cat.warn("instanitiate dao class failed",ie);
            throw new ServerException( "instanitiate dao class failed");
        }catch(IllegalAccessException iae){
            _cat.warn("instanitiate dao class failed",iae);
            throw new ServerException( "instanitiate dao class failed");
        }catch(ClassNotFoundException CNFE){                   
       	    _cat.warn("get dao class failed ! " + CNFE);
          throw new ServerException( "get dao class failed ! ");
        }
    }
}
