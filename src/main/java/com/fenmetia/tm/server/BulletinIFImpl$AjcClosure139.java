/*
 * Resumes an around-advised call to createBulletinAttachmentV9_aroundBody138, taking every
 * argument, including the upload stream and its Jersey multipart metadata, from the closure state,
 * and returns the body's result unchanged.
 */
package com.fenmetia.tm.server;

import java.io.InputStream;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;

public class BulletinIFImpl$AjcClosure139 extends AroundClosure{
    
    public BulletinIFImpl$AjcClosure139(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // Slot 0 is the instance, slots 1 and 2 are unboxed to int, slot 3 is the InputStream,
        // slot 4 the FormDataBodyPart, slot 5 the FormDataContentDisposition and slot 6 the join
        // point.
        return BulletinIFImpl.createBulletinAttachmentV9_aroundBody138((BulletinIFImpl)state[0],Conversions.intValue(state[1]),Conversions.intValue(state[2]),(InputStream)state[3],(FormDataBodyPart)state[4],(FormDataContentDisposition)state[5],(JoinPoint)state[6]);
    }
}
