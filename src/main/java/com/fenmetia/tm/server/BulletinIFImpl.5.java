/*
 * Creates and rewrites bulletin boards that are not tied to a project. Both methods turn lists of
 * owner and member user keys into two strings: a display string of names with IDs, and an access
 * list of IDs only. They then store the board and write one role row per user. Creation looks
 * users up one at a time through userIF, while update reads a single company-wide map of brief
 * user records and also puts the access list into the form settings. The board write and the role
 * writes run inside a block synchronized on this instance, board first, because each role row
 * needs the board's object key.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.BulletinBoard;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.dao.BulletinDaoIF;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/* -----------------------------
 * Implementation of the BulletinIF.
 * 
 * -----------------------------
 */
@Service
public class BulletinIFImpl implements BulletinIF
{
    @Autowired
    private BulletinDaoIF       BulletinDao;
    
    @Autowired
    private UdaIF               udaIF; 

    // Common
    @Autowired
    private UserIF             userIF = null;

    /**
     * Create independent bulletin with specified owner and members
     * - expensive call if you use with for loop, since it will call for getUserByUserKey
     * 
     * @param company the company of the bulletin board
     * @param bulletinName the title of the bulletin board
     * @param bulletinOwners user keys of the owners
     * 
     */
    @Transactional
    public int createIndependentBulletinBoard(Company company, String bulletinName, String[] bulletinOwners, String[] bulletinMembers, String bulletinType, String knowledge, boolean isProj)
    {
        try
        {
            // Keys arrive as strings; a key that is not a number makes Integer.parseInt throw, and
            // the catch below passes that on through rethrow$.
            int[] ownerKeysInt  = new int[bulletinOwners.length];
            int[] memberKeysInt = new int[bulletinMembers.length];
            String owners   = "";
            String members  = "";
            String aList    = "";
            int bObjKey     =  0;
            
            // Owner/Access list
            for( int i=0 ; i < bulletinOwners.length ; i++ )
            {
                ownerKeysInt[i] = Integer.parseInt(bulletinOwners[i]);
                User user = userIF.getUserByUserKey(company, ownerKeysInt[i]);
                // For owners with IDs x1 and y2, owners grows to "X(x1), Y(y2), " and aList to
                // "x1, y2, ". The access list keeps its trailing separator.
                owners += user.getUserName()+"("+user.getUserID()+"), ";
                
                aList  += user.getUserID()+", ";
            }
            // Cutting two characters removes the trailing ", ". This relies on at least one owner
            // key, since an empty owners string gives substring a negative end index.
            owners = owners.substring(0,owners.length()-2); // Delete last separator
            
            // Member ( it's OK if there is no members )
            for( int i=0 ; i < bulletinMembers.length ; i++ )
            {
                // Blank entries are skipped, and their slot in memberKeysInt stays 0. The same
                // check is repeated when the role rows are written, so blank entries never get a
                // role.
                if( bulletinMembers[i].length() == 0 ) 
                    continue;
                
                memberKeysInt[i] = Integer.parseInt(bulletinMembers[i]);
                User user = userIF.getUserByUserKey(company, memberKeysInt[i]);
                members += user.getUserName()+"("+user.getUserID()+"), ";
                
                aList   += user.getUserID()+", ";
            }
            // The string is trimmed only when a member was added, so a board with no members
            // stores "".
            if(members.length() > 0)    members = members.substring(0, members.length()-2); // Delete last separator
            
            // For transaction
            synchronized(this)
            {
                int companyKey  = company.getCompanyKey();
                // Zero is passed for both the project object key and the owner key. Owners reach
                // the board only through the owners string and the "A" role rows.
                int projObjKey  = 0;        
                int ownerKey    = 0;
                String knowledges= udaIF.makeMultipleSelectionString(knowledge);
                
                // Create independent BulletinBoard
                bObjKey = createBulletinBoard(companyKey, ownerKey, projObjKey, bulletinName, owners, members, aList, bulletinType, knowledges, isProj);
                
                // Update Roles
                for( int i = 0; i < bulletinOwners.length ; i++ )
                    createBulletinRole(company.getCompanyKey(), bObjKey, Integer.parseInt(bulletinOwners[i]), "A");
                
                // Add members
                for( int i = 0; i < bulletinMembers.length ; i++ )
                {
                    if( bulletinMembers[i].length() == 0 ) 
                        continue;
                    
                    // "A" marks owners and "M" marks members. A user listed in both arrays gets
                    // two role rows.
                    createBulletinRole(company.getCompanyKey(), bObjKey, Integer.parseInt(bulletinMembers[i]), "M");
                }
            }
            return bObjKey;
        }
        catch (Throwable undeclared$)
        {
            // Every failure, checked or not, leaves through rethrow$, so callers see no declared
            // exceptions.
            throw rethrow$(undeclared$);
        }
    }
    
    /**
     * Utility for Update independent Bulletinboard
     */
    public int updateIndependentBulletinBoard(Company company, User user, BulletinBoard bulletinBoard, FormSetting fs)
    {
        try
        {
            int bObjKey;

            // Splitting an empty form value gives [""], so an empty member field becomes one blank
            // entry that the loops skip.
            String[] ownerKeys  = fs.getValue("bulletin_owner").split(",");
            String[] memberKeys = fs.getValue("bulletin_member").split(",");
            int[] ownerKeysInt  = new int[ownerKeys.length];
            int[] memberKeysInt = new int[memberKeys.length];
            String owners   = "";
            String members  = "";
            String aList    = "";

            UserBrief tuser = null;
            // Owner/Access list
            Map userKeyM2UserBrief = userIF.getUserKeyM2UserBriefByCompany(company.getCompanyKey());
            for( int i = 0; i < ownerKeys.length; i++ )
            {
                ownerKeysInt[i] = Integer.parseInt(ownerKeys[i]);
                tuser = (UserBrief)userKeyM2UserBrief.get(ownerKeysInt[i]);
                if( tuser != null )
                {
                    owners += tuser.getUserName()+"("+tuser.getUserID()+"),";
                    aList  += tuser.getUserID()+",";
                }
            }
            // The separator here is "," with no space, so only one character is cut.
            owners = owners.substring(0,owners.length()-1);  // Delete last comma

            // Member ( it's OK if there is no members )
            for( int i=0 ; i < memberKeys.length ; i++ )
            {
                if( memberKeys[i].length() == 0 ) 
                    continue;

                memberKeysInt[i] = Integer.parseInt(memberKeys[i]);
                tuser = (UserBrief)userKeyM2UserBrief.get(memberKeysInt[i]);
                if( tuser != null )
                {
                    members += tuser.getUserName()+"("+tuser.getUserID()+"),";
                    aList   += tuser.getUserID()+",";
                }
            }

            // The access list goes into fs before trimming, so it keeps its trailing comma and
            // travels to updateBulletinBoard inside the form settings.
            fs.put("accessList"  , aList);
            if(members.length() > 0)    members = members.substring(0, members.length()-1); // Delete last comma

            // Handle the general commit
            synchronized(this)
            {
                // Update property changes
                boolean isProj = true;
                // On this path isProj is always true and isUpdateMember always false, whatever the
                // caller passes.
                boolean isUpdateMember = false;
                bObjKey = updateBulletinBoard(company, user, bulletinBoard, owners, members, fs, isProj, isUpdateMember);
                
                // Delete AccessList
                BulletinDao.deleteBulletinRoles(company.getCompanyKey(), bulletinBoard.getBbObjKey());
                
                // Owners
                for( int i= 0; i < ownerKeys.length; i++ )
                    createBulletinRole(company.getCompanyKey(), bObjKey, Integer.parseInt(ownerKeys[i]), "A");
                
                // Members
                for( int i=0 ; i < memberKeys.length ; i++ )
                {
                    if( memberKeys[i].length() == 0 ) 
                        continue;
                    
                    // Role rows are rebuilt from scratch after deleteBulletinRoles cleared them,
                    // so removed users lose access and current users are written again.
                    createBulletinRole(company.getCompanyKey(), bObjKey, Integer.parseInt(memberKeys[i]), "M");
                }
            }
            
            // Returns the key given back by updateBulletinBoard, which is also the key the new
            // role rows were written against.
            return bObjKey;
        }
        catch (Throwable undeclared$)
        {
            throw rethrow$(undeclared$);
        }
    }
    
}
