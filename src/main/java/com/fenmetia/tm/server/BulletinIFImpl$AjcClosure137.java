/*
 * Resumes an around-advised call to createBulletinAttachmentV9_aroundBody136, which takes two
 * ints, an upload stream with its Jersey multipart body part and content disposition, and returns
 * the body's result unchanged.
 */
package com.fenmetia.tm.server;

import java.io.InputStream;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;

public class BulletinIFImpl$AjcClosure137 extends AroundClosure{
    
    public BulletinIFImpl$AjcClosure137(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        // The instance is the first element of run's argument array; state slots 1 and 2 are
        // unboxed to int, slot 3 is the InputStream, slots 4 and 5 are the multipart objects and
        // slot 6 the join point.
        return BulletinIFImpl.createBulletinAttachmentV9_aroundBody136((BulletinIFImpl)args[0],Conversions.intValue(state[1]),Conversions.intValue(state[2]),(InputStream)state[3],(FormDataBodyPart)state[4],(FormDataContentDisposition)state[5],(JoinPoint)state[6]);
    }
}
