/*
 * Restores three int ids and the JoinPoint from the state array and hands them, with the target
 * and a second DocIFImpl, to DocIFImpl.resequenceFolders_aroundBody106. run returns null.
 */
package com.fenmetia.tm.server;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

@SuppressWarnings("unchecked")
public class DocIFImpl$AjcClosure107 extends AroundClosure {
    public DocIFImpl$AjcClosure107(Object[] state) { super(state); }
    
    @Override
    public Object run(Object[] args) {
        Object _this = state[0];
        DocIFImpl docObj = (DocIFImpl) state[1];
        // Each id slot must hold a Number or null, and null reads as 0.
        int wbsFolderId = Conversions.intValue(state[2]);
        int folderGrantId = Conversions.intValue(state[3]);
        int curId = Conversions.intValue(state[4]);
        JoinPoint joinPoint = (JoinPoint) state[5];
        DocIFImpl.resequenceFolders_aroundBody106((DocIFImpl)_this , docObj, wbsFolderId, folderGrantId, curId, joinPoint);
        return null;
    }
}
