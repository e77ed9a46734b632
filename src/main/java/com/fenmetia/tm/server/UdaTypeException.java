/*
 * Checked exception holding an optional message and nothing else.
 */
package com.fenmetia.tm.server;

public class UdaTypeException extends Exception{
    public UdaTypeException(){
        super();
    }

    public UdaTypeException(String msg){
        super(msg);
    }
}
