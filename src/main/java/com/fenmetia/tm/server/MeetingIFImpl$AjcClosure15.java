/*
 * Resumes MeetingIFImpl.createMeetingAndProcessOldFile from AspectJ around advice by forwarding
 * the captured arguments and join point to the static body and returning its result.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MeetingInstanceV2;
import com.fenmetia.tm.data.User;

import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;

public class MeetingIFImpl$AjcClosure15 extends AroundClosure {
    public MeetingIFImpl$AjcClosure15(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The receiver comes from args[0], the array passed to run when the advice proceeds,
        // rather than from state[0], so advice can substitute the target. state[12] holds a boxed
        // number that Conversions.intValue unwraps for the body's int parameter.
        return
            MeetingIFImpl.createMeetingAndProcessOldFile_aroundBody14((MeetingIFImpl)args[0], (Company)state[1], (User)state[2], (MeetingInstanceV2)state[3], (MeetingInstanceV2)state[4], (List)state[5], (List)state[6], (List)state[7], (Map)state[8], (List)state[9], (FormDataBodyPart)state[10], (List)state[11], Conversions.intValue(state[12]), (JoinPoint)state[13]);
    }
}
