/*
 * Deletes a stored security token by parsing the text key to an int for SecurityTokenDaoIF, so a
 * non-numeric key throws NumberFormatException.
 */
package com.fenmetia.tm.server;

import com.fenmetia.tm.data.dao.SecurityTokenDaoIF;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("token")
public class TokenIFImpl implements TokenIF {

    @Autowired
    private SecurityTokenDaoIF SecurityTokenDao;

    @Override
    public void deleteSecurityToken(String tokenObjKey) {
        SecurityTokenDao.deleteSecurityToken(Integer.parseInt(tokenObjKey));
    }
}
