/*
 * Closure for AspectJ around advice; on proceed it runs UdaIFImpl.addTagFile_aroundBody320 and
 * returns null.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.file.UploadedFile;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class UdaIFImpl$AjcClosure321 extends AroundClosure {

    public UdaIFImpl$AjcClosure321(Object[] os) {
        super(os);
    }

    @Override
    public Object run(Object[] os) {
        Object[] state = this.state;
        // All seven arguments come from state in order: 0 UdaIFImpl, 1 int, 2 User, 3
        // UploadedFile, 4 and 5 ints, and 6 the JoinPoint. The run argument os is not read.
        UdaIFImpl.addTagFile_aroundBody320((UdaIFImpl) state[0], Conversions.intValue(state[1]), (User) state[2], (UploadedFile) state[3], Conversions.intValue(state[4]), Conversions.intValue(state[5]), (JoinPoint) state[6]);
        return null;
    }
}
