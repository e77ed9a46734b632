/*
 * Carries an intercepted uploadDocFile call through to its static body method, with every argument
 * read from the captured state, and returns that method's result unchanged.
 */
package com.fenmetia.tm.server;

import java.io.InputStream;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;

public class DocIFImpl$AjcClosure303 extends AroundClosure {

	public DocIFImpl$AjcClosure303(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
	    // Slot 0 is the target and slots 1 to 5 are ints. The string, InputStream,
	    // FormDataBodyPart and JoinPoint fill slots 6 to 9, and the stream is passed on without
	    // being read.
	    return DocIFImpl.uploadDocFile_aroundBody302((DocIFImpl)state[0],Conversions.intValue(state[1]),Conversions.intValue(state[2]),Conversions.intValue(state[3]),Conversions.intValue(state[4]),Conversions.intValue(state[5]),(String)state[6],(InputStream)state[7],(FormDataBodyPart)state[8],(JoinPoint)state[9]);
	}
}
