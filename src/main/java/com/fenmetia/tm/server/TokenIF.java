package com.fenmetia.tm.server;

public interface TokenIF {

    /**
     * Deletes the stored security token of this key (its token_obj_key as text).
     */
    void deleteSecurityToken(String tokenObjKey);
}
