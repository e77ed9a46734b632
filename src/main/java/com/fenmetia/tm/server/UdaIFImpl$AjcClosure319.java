/*
 * Closure for AspectJ around advice; on proceed it runs UdaIFImpl.addTagFile_aroundBody318 and
 * returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.file.UploadedFile;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure319 extends AroundClosure {

    public UdaIFImpl$AjcClosure319(Object[] os) {
        super(os);
    }

    @Override
    public Object run(Object[] os) {
        Object[] state = this.state;
        // The target is taken from os[0]. State slots map in order: 1 int, 2 User, 3 UploadedFile,
        // 4 and 5 ints, and 6 the JoinPoint. The int slots must hold values that
        // Conversions.intValue can unbox.
        UdaIFImpl.addTagFile_aroundBody318((UdaIFImpl) os[0], Conversions.intValue(state[1]), (User) state[2], (UploadedFile) state[3], Conversions.intValue(state[4]), Conversions.intValue(state[5]), (JoinPoint) state[6]);
        return null;
    }
}
