/*
 * Carries an intercepted uploadDocFile call through to its static body method and returns whatever
 * that method returns. The InputStream and FormDataBodyPart pass through untouched, so reading
 * them is left to the body method.
 */
package com.fenmetia.tm.server;

import java.io.InputStream;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;

public class DocIFImpl$AjcClosure301 extends AroundClosure {

	public DocIFImpl$AjcClosure301(Object[] args) {
		super(args);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = super.state;
	    // The target comes from run's args[0]. Five ints in state slots 1 to 5 are unboxed,
	    // followed by a string in 6, the stream in 7, the body part in 8 and the JoinPoint in 9.
	    return DocIFImpl.uploadDocFile_aroundBody300((DocIFImpl)args[0],Conversions.intValue(state[1]),Conversions.intValue(state[2]),Conversions.intValue(state[3]),Conversions.intValue(state[4]),Conversions.intValue(state[5]),(String)state[6],(InputStream)state[7],(FormDataBodyPart)state[8],(JoinPoint)state[9]);
	}
}
