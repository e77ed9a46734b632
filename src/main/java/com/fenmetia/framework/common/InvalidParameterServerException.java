/*
 * A ServerException subtype for an invalid parameter; any message given goes to the parent.
 */
package com.fenmetia.framework.common;

public class InvalidParameterServerException extends ServerException
{
    public InvalidParameterServerException()
    {
        super();
    }
    
    public InvalidParameterServerException(String message)
    {
        super(message);
    }
}
