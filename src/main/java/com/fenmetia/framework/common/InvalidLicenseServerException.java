/*
 * A ServerException subtype for an invalid license; any message given goes to the parent.
 */
package com.fenmetia.framework.common;

public class InvalidLicenseServerException extends ServerException
{
    public InvalidLicenseServerException()
    {
        super();
    }
    
    public InvalidLicenseServerException(String message)
    {
        super(message);
    }
}
