/*
 * Resolves an outside caller, identified by platform, domain and company IDs, into local records
 * of one company: a customer organization, a user inside it, and a bulletin board shared by that
 * customer. Each getOrCreate method looks up first and creates only on a miss. The company's first
 * admin user acts as the creating account, and these methods return null or stop early when the
 * company has no admin. The ID built by computeCustomerId is the shared key: it names the
 * organization, prefixes customer user IDs and serves as the bulletin board title. Callers are
 * expected to get the customer first, then its user, then the board.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.BulletinBoard;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Customer;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserMiniBean;
import com.fenmetia.tm.data.dao.BulletinDaoIF;
import com.fenmetia.tm.data.dao.DomainDaoIF;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class QuestionAndAnsweringIFImpl implements QuestionAndAnsweringIF{
    
    private static final Logger LOG = LoggerFactory.getLogger(QuestionAndAnsweringIFImpl.class);
    
    private static final String DEFAULT_PASSWORD = "12345";
    @Autowired
    private Application app;
    @Autowired
    private DomainIF domainIF;
    @Autowired
    private DomainDaoIF domainDaoIF;
    @Autowired
    private CompanyIF companyIF;
    @Autowired
    private UserIF userIF;
    @Autowired
    private OrganizationIF organizationIF;
    @Autowired
    private ResourceIF resourceIF;    
    @Autowired
    private BulletinIF bulletinIF;
    @Autowired
    private BulletinDaoIF bulletinDaoIF;

    /**
     * To prepare customer data from the current company profile
     * @param company
     * @param platformId
     * @param domainId
     * @param companyId
     * @param companyName
     * @return
     * @throws ServerException 
     */
    private Customer prepareCustomerData( Company company, String platformId, String domainId, String companyId, String companyName) throws ServerException 
    {
        // The next sequence number is one past the highest among the company's existing customers.
        // With seq numbers 3 and 7 the new customer gets 8, and with no customers it gets 1.
        int maxSeq = 0;
        List<Customer> customers = organizationIF.getCustomers(company.getCompanyKey());
        for ( Customer customer : customers) {
            maxSeq = Math.max(maxSeq, customer.getSeqNO());
        }
        // The company name fills both name arguments. The ID comes from computeCustomerId, the
        // same value getOrCreateCustomer searches by before it calls this method.
        Customer customer = new Customer(0, 
                                    company.getCompanyKey(), 
                                    0, 
                                    computeCustomerId(platformId, domainId, companyId), 
                                    companyName,
                                    companyName, "", "", "", "", "", "", 
                                    0, 
                                    "", "", "", "", "", "", "", "", "", "", "", "", 
                                    maxSeq+1, 
                                    "A", 
                                    2);
        return customer;
    }
    
    @Override
    public String computeCustomerId( String platformId, String domainId, String companyId)
    {
        // Joins the three parts with underscores and lowercases the result, so ("TM", "Dom1",
        // "ACME") gives "tm_dom1_acme". Inputs that differ only in case therefore map to the same
        // customer.
        String orgId = platformId + "_" + domainId + "_" + companyId;
        return orgId.toLowerCase();
    }

    /**
     *  2 steps to get or create customer organization.
     *  1.find customer in current group with the orgId (the group is current company:companyKey) 
     *  2.if customer not found, create new organization by admin account for current company.
     * @param companyKey
     * @param platformId
     * @param domainId
     * @param companyId
     * @param companyName
     * @return
     * @throws ServerException 
     */
    @Override
    public Customer getOrCreateCustomer( int companyKey, String platformId, String domainId, String companyId, String companyName ) throws ServerException {
        // The admin check comes before any lookup: with no admin there is no account to create the
        // organization under, so the method returns null.
        Company company = companyIF.findCompany(companyKey);
        List<UserMiniBean> adminUsers = userIF.getAdminUsers(companyKey);
        if (adminUsers.isEmpty()) {
            LOG.warn("No admin user found");
            return null;
        }
        String customerId = computeCustomerId( platformId, domainId, companyId); 
        LOG.info("searching for customer: {}", customerId);
        List<Customer> customers = organizationIF.getCustomersById( company.getCompanyKey(), customerId );
        // When more than one customer matches the ID, the first in the returned list is used.
        if ( !customers.isEmpty() ) {
            LOG.info("found existing customer organization: {}", computeCustomerId( platformId, domainId, companyId) );
            return customers.get(0);
        }
        Customer customer = prepareCustomerData( company, platformId, domainId, companyId, companyName );
        // The returned organization key is stored on the customer. getOrCreateCustomerUser later
        // compares users' org keys against it.
        int newOrgKey = organizationIF.createCustomer( customer, company.getCompanyKey(), adminUsers.get(0).getUserKey());
        customer.setOrgObjKey(newOrgKey);
        // The company's cached tree is dropped after the organization is added, so later reads
        // rebuild it with the new organization.
        resourceIF.removeCachedObsTree(companyKey, 2);
        LOG.info("create new customer organization: {} ({})", customer.getId(), customer.getName());
        return customer;
    }
    
    private String computeCustomerUserId(  String platformId, String domainId, String companyId, String userId )
    {
        // Unlike the customer part, the user ID keeps its case, so "Bob" under "tm_dom1_acme"
        // becomes "tm_dom1_acme_Bob".
        return computeCustomerId( platformId, domainId, companyId) + "_" + userId;
    }
    
    /**
     * find user as current company's user. 
     * --> if found, return it
     * 
     * @param company
     * @param platformId
     * @param domainId
     * @param companyId
     * @param userId
     * @return 
     */
    private User findCompanyUser( Company company, String platformId, String domainId, String companyId, String userId)
    {
        // Only callers from this same platform, domain and company are treated as internal users.
        // For anyone else the method returns null without a lookup.
        if ( app.getPlatformIdentifier().equals(platformId) && company.getDomainId().equals(domainId) && company.getCompanyId().equals(companyId) ) {
            try {
                User companyUser = userIF.getUserByUserID(company, userId);
                return companyUser;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
    
    /**
     * 1. check if user is an internal user 
     * 2. check if user already created under the customer organization.
     * 3. if not exists, create a new user under the customer organization. 
     * 
     * @param companyKey
     * @param customer
     * @param platformId
     * @param domainId
     * @param companyId
     * @param userId
     * @param userName
     * @return
     * @throws ServerException 
     */
    @Override
    public User getOrCreateCustomerUser(int companyKey, Customer customer, String platformId, String domainId, String companyId, String userId, String userName)
            throws ServerException {
        Company company = companyIF.findCompany(companyKey);
        List<UserMiniBean> adminUsers = userIF.getAdminUsers(companyKey);
        if (adminUsers.isEmpty()) {
            LOG.warn("No admin user found");
            return null;
        }
        // The full admin record is loaded because createPersonnels below needs it as the acting
        // user.
        User adminUser = userIF.getUserByUserKey(company, adminUsers.get(0).getUserKey());
        User companyUser = findCompanyUser( company, platformId, domainId, companyId, userId);
        if (companyUser != null) {
            LOG.info("found existing internal user: {}", companyUser.getUserID());
            return companyUser;
        }
        String uniqueUserId = computeCustomerUserId( platformId, domainId, companyId, userId);
        // Looks up the prefixed ID, not the raw one. The result is reused only when it belongs to
        // this customer's organization, matched by org key.
        User possibleUser = userIF.getUserByUserID( company, uniqueUserId );
        if ( possibleUser != null && possibleUser.getOrgKey() == customer.getOrgObjKey() ) {
            LOG.info("found existing customer user: {}", uniqueUserId);
            return possibleUser;
        }
        // These are the form fields for createPersonnels: login is enabled and LDAP is off. Both
        // password fields get the same random UUID, which is not returned to the caller.
        FormSetting fs = new FormSetting();
        fs.put("set_login", "Y");
        fs.put("user_id", uniqueUserId);
        fs.put("set_ldap_flag", "N"); // don't use ldap flag
        fs.put("user_name", userName );
        fs.put("class_level", String.valueOf(1000));
        String password = UUID.randomUUID().toString();
        fs.put("passwd", password);
        fs.put("repasswd", password);
        
        // The returned key is used to reload the user, so the method returns the stored record
        // rather than the form data. The cached tree is cleared in between, as in
        // getOrCreateCustomer.
        int userKey = resourceIF.createPersonnels( fs, company, adminUser, customer, 2 );
        resourceIF.removeCachedObsTree(companyKey, 2);
        User user = userIF.getUserByUserKey(company, userKey);
        LOG.info("create new customer organization user: {} ({}, {})", userKey, user.getUserID(), user.getUserName());
        return user;
    }
    
    /**
     * Maps a prefixed customer user ID back to the name of the organization the user belongs to.
     * Lookup errors propagate to the caller, since the method declares Exception.
     */
    public String getCustomerName( int companyKey, String customerUserId) throws Exception {
        Company company = companyIF.findCompany(companyKey);
        User user = userIF.getUserByUserID(company, customerUserId);
        Customer customer = organizationIF.getCustomer( companyKey, user.getOrgKey());
        return customer.getName();
    }
    
    private BulletinBoard createBulletinBoard( Customer customer, User user) throws Exception {
        LOG.info("create new bulletin board: {}", customer.getName());
        int companyKey = customer.getCompanyKey();
        Company company = companyIF.findCompany( companyKey);
        List<UserMiniBean> adminUsers = userIF.getAdminUsers(companyKey);
        if (adminUsers.isEmpty()) {
            LOG.warn("No admin user found");
            return null;
        }
        // The board title is the customer ID, which is what maybeGetBulletinBoard searches by, so
        // this board is found on the customer's next visit.
        String bulletinName = customer.getId(); 
        
        String[] bulletinOwners = { String.valueOf( adminUsers.get(0).getUserKey())};
        String[] bulletinMembers = { String.valueOf( user.getUserKey())};
        
        // The first admin is the sole owner. When the given user is that admin, the member list is
        // left empty so the admin is not listed as both owner and member.
        int bbObjKey = bulletinIF.createIndependentBulletinBoard( company, bulletinName, bulletinOwners, 
                                                       adminUsers.get(0).getUserKey() == user.getUserKey()? new String[0]: bulletinMembers, 
                                                       "N", "", false );
        // The board is read back by its new key so the caller gets the stored record.
        return bulletinIF.getBulletinBoardByBoardKey(companyKey, bbObjKey);
    }
    
    private BulletinBoard maybeGetBulletinBoard( Customer customer )
    {
        try {
            int companyKey = customer.getCompanyKey();
            String bulletinName = customer.getId();
            // Exceptions are logged and turned into null, which getOrCreateBulletinBoard treats as
            // "no board yet" and goes on to create one.
            return bulletinDaoIF.getBulletinBoardByTitle(companyKey, bulletinName);
        } catch (Exception e) {
            LOG.error("Fail to get bulletin board by name", e );
            return null;
        }
    }    
    
    private void addUserToBulletinBoard( BulletinBoard bulletinBoard, User user ) throws Exception
    {
        int companyKey = bulletinBoard.getCompanyKey();
        Company company = companyIF.findCompany( companyKey);
        List<UserMiniBean> adminUsers = userIF.getAdminUsers(companyKey);
        if (adminUsers.isEmpty()) {
            LOG.info("no admin user found");
            return;
        }        
         // make sure we don't get duplicate
        HashSet<String> memberField = new HashSet<String>( 
                Arrays.asList(bulletinBoard.getAccessList().split(","))
                         .stream()
                         .map(key -> key.trim())
                         .filter(key -> !key.equals(adminUsers.get(0).getUserID()))
                         .collect(Collectors.toList()));
        
        // The set holds the board's current member user IDs, taken from the comma-separated access
        // list and trimmed. The admin is removed from it because the admin is written as owner,
        // not member. An admin caller or an existing member leaves the board untouched.
        if ( user.getUserID().equals( adminUsers.get(0).getUserID())) {
            LOG.info("admin user already in member list: {}", bulletinBoard.getMembers());
            return;
        }
        if ( memberField.contains( user.getUserID())) {
            LOG.info("user {} already in member list: {}", user.getUserID(), bulletinBoard.getMembers());
            return;
        }
        // Every member ID, old and new, is resolved to its user key, because the update form takes
        // keys rather than IDs. Blank entries are skipped, such as the single empty string an
        // empty access list splits into. Key order follows HashSet iteration, so it is not fixed.
        memberField.add(user.getUserID());
        StringBuilder memberUserKeys = new StringBuilder();
        for( String memberUserId : memberField ) {
            if ( memberUserId.trim().length() == 0 ) {
                continue;
            }
            User member = userIF.getUserByUserID( company, memberUserId);
            LOG.info("member: {} {}", member.getUserID(), member.getUserKey());
            if (memberUserKeys.length() > 0) {
                memberUserKeys.append(","); 
            }            
            memberUserKeys.append(member.getUserKey());
        }
        LOG.info("memberUserKeys: {}", memberUserKeys.toString());
        LOG.info("add new member to bulletinboard ({}):  {}", bulletinBoard.getTitle(), user.getUserID());
           
        // The update resends the admin as owner, the full member key list, and the title,
        // knowledge type and security level read from the existing board.
        FormSetting fs = new FormSetting();
        fs.put("bulletin_owner", String.valueOf( adminUsers.get(0).getUserKey()));
        fs.put("bulletin_member", memberUserKeys.toString());
        fs.put("title", bulletinBoard.getTitle());
        fs.put("ownerKey", "0");        
        fs.put("knowledges", bulletinBoard.getKnowledgeType());
        fs.put("security_level", bulletinBoard.getBulletinType());

        bulletinIF.updateIndependentBulletinBoard(company, user, bulletinBoard, fs);

    }
    
    
    /**
     * prepare bulletin board if no existing board found.
     * @param customer
     * @param user
     * @return 
     * @throws Exception 
     */
    @Override
    public BulletinBoard getOrCreateBulletinBoard( Customer customer, User user ) throws Exception
    {
        // An existing board gets the user added as a member, and the board returned is the one
        // read before that update. Otherwise a new board is created, which is null when the
        // company has no admin.
        BulletinBoard forum = maybeGetBulletinBoard(customer);
        if ( forum != null) {
            LOG.info("found existing bulletin board: {}", forum.getBbObjKey());
            addUserToBulletinBoard( forum, user);
            return forum;
        }
        return createBulletinBoard( customer, user);
    }    
}
