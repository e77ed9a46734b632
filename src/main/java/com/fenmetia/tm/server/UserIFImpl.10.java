package com.fenmetia.tm.server;

import com.fenmetia.framework.common.APISecurityToken;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Roles;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.dao.LogDaoIF;
import com.fenmetia.tm.data.dao.SecurityTokenDaoIF;
import com.fenmetia.tm.data.dao.UserDaoIF;
import com.fenmetia.tm.db.GenKey;
import java.security.SecureRandom;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * UserIF service side data
 */
@Service
public class UserIFImpl extends TimestampedObjectCacheManager<String, User> implements UserIF, ConfigurableObject {

  private static final Logger LOGGER;

  @Autowired
  private Application _app;
  
  @Autowired
  private LogDaoIF logDao;

  @Autowired
  private UserDaoIF UserDao;

  @Autowired
  private SecurityTokenDaoIF SecurityTokenDao;
  
  @Autowired 
  private GenKey genKey;

  private static JoinPoint.StaticPart ajc$tjp_6;
  private static JoinPoint.StaticPart ajc$tjp_7;
  private static JoinPoint.StaticPart ajc$tjp_8;
  private static JoinPoint.StaticPart ajc$tjp_9;
  private static JoinPoint.StaticPart ajc$tjp_10;
  private static JoinPoint.StaticPart ajc$tjp_11;
  
  /**
   * Add new members to be TM users
   * @param self 
   * @param adminUser 
   * @param company 
   * @param userType 
   * @param fs 
   * @param checkPersons 
   * @param point 
   */
  static final void createUser_aroundBody18(UserIFImpl self, User adminUser, Company company, int userType,
      FormSetting fs, List checkPersons, JoinPoint point) {
    int companyKey = company.getCompanyKey();
    int adminUserKey=adminUser.getUserKey();

    if (checkPersons == null) {
      return;
    }

    for (UserBrief ub : (List<UserBrief>) checkPersons) {
      int userKey = ub.getUserKey();

      Roles adminRoles = adminUser.getComputedRoles(); 

      if (adminUser.isAdmin()) {
        String roles = Roles.filterRoles(self._app.getAppRoles().MANAGED_ROLES, 
                                         self._app.getAppRoles().MANAGED_ROLES, 
                                         null,
                                         fs.getValue("user_roles_"+userKey));

        fs.putCommaSeparatedStrings("user_roles_"+userKey, roles);
       
      } else {
        String roles = Roles.filterRoles(self._app.getAppRoles().MANAGED_ROLES,adminRoles, null,fs.getValue("user_roles_"+userKey));

        fs.putCommaSeparatedStrings("user_roles_"+userKey, roles);
       
      }

      String userId = fs.getValue("user_id_"+userKey).trim();
      if (ub.isFromLdap() && self._app.getLdapSyncMode() != 2) {
        userId = ub.getUserID();
      }
     
      String password = "12345";
     
      if (!ub.isFromLdap()) {
        password = fs.getValue("password_"+userKey);
      }

      String adminById = fs.getValue("admin_by_"+userKey);
      int adminByKey = fs.getInt("admin_by_key_"+userKey, 0);
      String theUserRoles = ","+fs.getValue("user_roles_"+userKey)+",";

      //authorize user
      self.UserDao.authorizeTMUser(companyKey, userKey, userId.toLowerCase(), 
                              CtuUtil.encryptName(password), 
                              userType,theUserRoles,
                              adminByKey == 0 ? adminUser.getUserKey() : adminByKey, 
                              adminById.equals("") ? adminUser.getUserID() : adminById);

      if (fs.containsKey("license_type"+"_"+userKey)) {
        String licenseType = fs.getValue("license_type"+"_"+userKey);
        if (!licenseType.isEmpty()) {
          licenseType = licenseType.equals("F") ? "F" : "N";
        }
        self.UserDao.changeLicenseType(companyKey, userKey, licenseType);
      }

      if (fs.containsKey("updateModuleInfo") && fs.getValue("updateModuleInfo").equals("Y")) {
        String newLicenseTypeOfEpm = fs.getValue("license_type_of_ePM"+"_"+userKey);
        String newLicenseTypeOfEWorksheet = fs.getValue("license_type_of_eWorksheet"+"_"+userKey);
        String newLicenseTypeOfEzDoc = fs.getValue("license_type_of_ezDoc"+"_"+userKey);
        String newLicenseTypeOfEKban = fs.getValue("license_type_of_eKban"+"_"+userKey);
        String newLicenseTypeOfDocEx = fs.getValue("license_type_of_DocEx"+"_"+userKey);
        String newLicenseTypeOfEzClock = fs.getValue("license_type_of_ezClock"+"_"+userKey);
        String newLicenseTypeOfMeeting = fs.getValue("license_type_of_meeting"+"_"+userKey);

        String[] userModuleInfo = new String[14];
        self.updateModuleSetting(newLicenseTypeOfEpm, 0, 1, "EPM_N", "EPM_F", userModuleInfo, company.hasPMModule(), ub);
        self.updateModuleSetting(newLicenseTypeOfEWorksheet, 2, 3, "EWORKSHEET_N", "EWORKSHEET_F", userModuleInfo, company.hasWMModule(), ub);
        self.updateModuleSetting(newLicenseTypeOfEzDoc, 4, 5, "EZDOC_N", "EZDOC_F", userModuleInfo, company.hasDMModule(), ub);
        self.updateModuleSetting(newLicenseTypeOfEKban, 6, 7, "EKBAN_N", "EKBAN_F", userModuleInfo, company.hasAMModule(), ub);
        self.updateModuleSetting(newLicenseTypeOfDocEx, 8, 9, "DOCEX_N", "DOCEX_F", userModuleInfo, company.hasDocDeliveryModule(), ub);
        self.updateModuleSetting(newLicenseTypeOfEzClock, 10, 11, "EZCLOCK_N", "EZCLOCK_F", userModuleInfo, company.hasAttendanceModule(), ub);
        self.updateModuleSetting(newLicenseTypeOfMeeting, 12, 13, "MEETING_N", "MEETING_F", userModuleInfo, company.hasMeetingModule(), ub);

        String userModuleSetting = String.join(",", userModuleInfo);
        self.UserDao.updateUserModuleInfo(companyKey, userId, userModuleSetting);
        self.logDao.log(companyKey, adminUserKey, "new user: " + userId);
      }

    } //for each

    for (UserBrief ub : (List<UserBrief>) checkPersons) {
      int userKey = ub.getUserKey();

      self.removeCachedUser(companyKey, userKey);
			
			try{
	      self.createUserFulltextSearchIndex(company, userKey);
			}catch(Exception ex){
        LOGGER.warn("create lucence index fail",ex);
			}
			self.userCreatedNotification(companyKey, userKey);
    }
  }

  // runs createUser_aroundBody18 inside the transaction aspect
  static final void createUser_aroundBody20(UserIFImpl self, User adminUser, Company company, int userType,
      FormSetting fs, List checkPersons, JoinPoint point) {
    AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
    Object[] args = new Object[7];
    args[0] = self;
    args[1] = adminUser;
    args[2] = company;
    args[3] = Conversions.intObject(userType);
    args[4] = fs;
    args[5] = checkPersons;
    args[6] = point;
    aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
        new UserIFImpl$AjcClosure19(args), ajc$tjp_6);
  }

  static final int createApiUser_aroundBody22(UserIFImpl self, User adminUser, Company company, FormSetting fs,
      JoinPoint point) {
    try{

    CtuResourceBundle rb = adminUser.getResourceBundle();
    ValidationException ve = new ValidationException();

    BasicValidation.validateEmpty(fs, "ip_address", rb.getString("wm.label_security_ip"), false, ve);
    BasicValidation.validateDate(fs, "exemprtion_date", true, ve);

    String ipAddress = fs.getValue("ip_address");
    BasicValidation.checkIpStyle(fs, ve, ipAddress, "ip_address");

    if (ve.hasMessage()) {
      throw ve;
    }

    String domainID = company.getDomainId();
    String companyID = company.getCompanyId();
    String exemptionDate = fs.getValue("exemprtion_date");
    CtuDate exemptionDateForDB = null;
    if(exemptionDate == null || exemptionDate.equals("")){
      exemptionDate = "2100-12-31";
    }

    exemptionDateForDB = new CtuDate(exemptionDate);
    int adminUserKey=adminUser.getUserKey();
    int userKey=0;
    int securityTokenKey=0;
    int securityTokenDate = 0;
    int companyKey = company.getCompanyKey();

    userKey = self.genKey.genKey("user_key");
    securityTokenKey = self.genKey.genKey("token_key"); 

    CtuDate nowDate = new CtuDate();
    nowDate.setToToday();

    String userID = "API"+securityTokenKey;
    String userName = userID;
    SecureRandom random = new SecureRandom();
    String password = String.valueOf(100000 + random.nextInt(900000));
    
    String token = "";
    try{
      token = APISecurityToken.genSecurityToken(securityTokenKey,domainID,companyID,userID,password,ipAddress,exemptionDateForDB);
    }catch(Exception ex){
      throw new ServerException("genSecurityToken Exception:"+ex);
    }

    try{
      securityTokenDate = Integer.parseInt(exemptionDateForDB.toYYYYMMDD());
    }catch(Exception ex){
      throw new ServerException("parseInt Exception:"+ex);
    }
    
    self.SecurityTokenDao.createSecurityToken(securityTokenKey, company.getCompanyKey(), ipAddress, token, securityTokenDate);
    
    String strUserRoles = "";
    strUserRoles=strUserRoles +"super_user";
    strUserRoles=strUserRoles +
    String.format(",%s","proj");
    
    self.UserDao.createUser(userKey, companyKey, -1, -1, adminUser.getUserKey(), userID.toLowerCase(), 
                          CtuUtil.encryptName(password), userName,0,
                          "", "A",999, "F",strUserRoles,
                          "","","","","",
                          "","","","","",
                          "","","","","",
                          "N","","","","N",
                          "",0,0,0,0,
                          "","","","","",
                          "","","","");
        
    self.logDao.log(companyKey, adminUserKey, "new API user: " + userID);
    return userKey;
    }catch(Throwable undeclared$){
      throw rethrow$(undeclared$);
    }
  }

  // runs createApiUser_aroundBody22 inside the transaction aspect
  static final int createApiUser_aroundBody24(UserIFImpl self, User adminUser, Company company, FormSetting fs,
      JoinPoint point) {
    AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
    Object[] args = new Object[5];
    args[0] = self;
    args[1] = adminUser;
    args[2] = company;
    args[3] = fs;
    args[4] = point;
    return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
        new UserIFImpl$AjcClosure23(args), ajc$tjp_7));
  }

  static final void suspendApiUser_aroundBody26(UserIFImpl self, User adminUser, Company company, User user,
      int secruityKey, JoinPoint point) {
      self.SecurityTokenDao.suspendToken(secruityKey, company.getCompanyKey());
      
      self.UserDao.updateUser(company.getCompanyKey(), user.getOrgType(),
                         -1, user.getUserKey(), user.getUserName(), user.getAdminByKey(), user.getAdminByID(), user.getSeqNO(), "S", 
                         user.getUserRoles(), user.getPrefix(),user.getTitle(),
                         user.getWorkPhone(), user.getWorkPhoneExt(), user.getHomePhone(), user.getMobilePhone(),
                         user.getFax(), user.getEmail(), user.getDocServerId(), user.getMobileEmail(),
                         user.getAttr1(),user.getAttr2(),user.getAttr3(),user.getAttr4(),
                         user.getAboutMe(),user.isFromLdap()?"Y":"N", user.isArchived() ? "Y" : "N", user.getLdapCN(), user.getLdapOU(), user.getLdapID(),user.getIsOrgSupervisorFlag(),user.getExtDirectedOrgList(),user.getClassLevel(),user.getValidDuration(),user.getCostStdTime(),user.getCostOverTime(),
                         user.getVintage(),user.getCareer(),user.getExpertise(),user.getExDepartmentName(),user.getContactAddress(),user.getResidenceAddress(),user.getSex(),user.getIdentityNumber());
      
      self.logDao.log(company.getCompanyKey(), adminUser.getUserKey(), "suspend Api User: " + user.getUserID());
  }

  // runs suspendApiUser_aroundBody26 inside the transaction aspect
  static final void suspendApiUser_aroundBody28(UserIFImpl self, User adminUser, Company company, User user,
      int secruityKey, JoinPoint point) {
    AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
    Object[] args = new Object[6];
    args[0] = self;
    args[1] = adminUser;
    args[2] = company;
    args[3] = user;
    args[4] = Conversions.intObject(secruityKey);
    args[5] = point;
    aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
        new UserIFImpl$AjcClosure27(args), ajc$tjp_8);
  }
  
  static final void createGuest_aroundBody30(UserIFImpl self, User adminUser, Company company, FormSetting fs,
      List checkPersons, JoinPoint point) {
    int companyKey = company.getCompanyKey();
    int adminUserKey=adminUser.getUserKey();
    if (checkPersons == null) {
      return;
    }

    for (UserBrief ub : (List<UserBrief>) checkPersons) {
      int userKey = ub.getUserKey();

      Roles adminRoles = adminUser.getComputedRoles();

      if (adminUser.isAdmin()) {
        String roles = Roles.filterRoles(self._app.getAppRoles().MANAGED_ROLES, self._app.getAppRoles().MANAGED_ROLES, null,fs.getValue("user_roles_"+userKey));

        fs.putCommaSeparatedStrings("user_roles_"+userKey,roles);
        
      } else {
        String roles = Roles.filterRoles(self._app.getAppRoles().MANAGED_ROLES,adminRoles, null,fs.getValue("user_roles_"+userKey));

        fs.putCommaSeparatedStrings("user_roles_"+userKey,roles);
       
      }

      String user_id = fs.getValue("user_id_"+userKey);
      String password = fs.getValue("password_"+userKey);
      String adminById = fs.getValue("admin_by_"+userKey);
      int adminByKey = fs.getInt("admin_by_key_"+userKey, 0);

      String user_roles = fs.getValue("user_roles_"+userKey);
      //authorize user
      self.UserDao.authorizeTMUser(companyKey, userKey, user_id.toLowerCase(), 
                              CtuUtil.encryptName(password),
                              3,user_roles,
                              adminByKey == 0 ? adminUser.getUserKey() : adminByKey, 
                              adminById.equals("") ? adminUser.getUserID() : adminById);

      if (fs.containsKey("license_type"+"_"+userKey)) {
        String licenseType = fs.getValue("license_type"+"_"+userKey);
        if (!licenseType.isEmpty()) {
          licenseType = licenseType.equals("F") ? "F" : "N";
        }
        self.UserDao.changeLicenseType(companyKey, userKey, licenseType);
      }
      if (fs.containsKey("updateModuleInfo") && fs.getValue("updateModuleInfo").equals("Y")) {
        String newLicenseTypeOfEpm = fs.getValue("license_type_of_ePM"+"_"+userKey);
        String newLicenseTypeOfEWorksheet = fs.getValue("license_type_of_eWorksheet"+"_"+userKey);
        String newLicenseTypeOfEzDoc = fs.getValue("license_type_of_ezDoc"+"_"+userKey);
        String newLicenseTypeOfEKban = fs.getValue("license_type_of_eKban"+"_"+userKey);
        String newLicenseTypeOfDocEx = fs.getValue("license_type_of_DocEx"+"_"+userKey);
        String newLicenseTypeOfEzClock = fs.getValue("license_type_of_ezClock"+"_"+userKey);
        String newLicenseTypeOfMeeting = fs.getValue("license_type_of_meeting"+"_"+userKey);

        String[] userModuleInfo = new String[14];
        self.updateModuleSetting(newLicenseTypeOfEpm, 0, 1, "EPM_N", "EPM_F", userModuleInfo, company.hasPMModule(), ub);
        self.updateModuleSetting(newLicenseTypeOfEWorksheet, 2, 3, "EWORKSHEET_N", "EWORKSHEET_F", userModuleInfo, company.hasWMModule(), ub);
        self.updateModuleSetting(newLicenseTypeOfEzDoc, 4, 5, "EZDOC_N", "EZDOC_F", userModuleInfo, company.hasDMModule(), ub);
        self.updateModuleSetting(newLicenseTypeOfEKban, 6, 7, "EKBAN_N", "EKBAN_F", userModuleInfo, company.hasAMModule(), ub);
        self.updateModuleSetting(newLicenseTypeOfDocEx, 8, 9, "DOCEX_N", "DOCEX_F", userModuleInfo, company.hasDocDeliveryModule(), ub);
        self.updateModuleSetting(newLicenseTypeOfEzClock, 10, 11, "EZCLOCK_N", "EZCLOCK_F", userModuleInfo, company.hasAttendanceModule(), ub);
        self.updateModuleSetting(newLicenseTypeOfMeeting, 12, 13, "MEETING_N", "MEETING_F", userModuleInfo, company.hasMeetingModule(), ub);

        String userModuleSetting = String.join(",", userModuleInfo);
        self.UserDao.updateUserModuleInfo(companyKey, user_id, userModuleSetting);
        self.logDao.log(companyKey, adminUserKey, "new user: " + user_id);
      }
    } //for each

    for (UserBrief ub : (List<UserBrief>) checkPersons) {
      int userKey = ub.getUserKey();

      self.removeCachedUser(companyKey, userKey);
			
			try{
	      self.createUserFulltextSearchIndex(company, userKey);
			}catch(Exception ex){
        LOGGER.warn("create lucence index fail",ex);
			}
			self.userCreatedNotification(companyKey, userKey);
    }
  }

  // runs createGuest_aroundBody30 inside the transaction aspect
  static final void createGuest_aroundBody32(UserIFImpl self, User adminUser, Company company, FormSetting fs,
      List checkPersons, JoinPoint point) {
    AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
    Object[] args = new Object[6];
    args[0] = self;
    args[1] = adminUser;
    args[2] = company;
    args[3] = fs;
    args[4] = checkPersons;
    args[5] = point;
    aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
        new UserIFImpl$AjcClosure31(args), ajc$tjp_9);
  }

  static final void updateUser_aroundBody34(UserIFImpl self, UserIFImpl target, User adminUser, Company company,
      User user, FormSetting fs, boolean isMyProfile, JoinPoint point) {
    try{
      target.updateUser(adminUser, company, user, fs, isMyProfile);
    }catch(Throwable undeclared$){
      throw rethrow$(undeclared$);
    }
  }

  static final void updateMyAccount_aroundBody36(UserIFImpl self, Company company, User user, FormSetting fs,
      JoinPoint point) {
    try{
    fs.put("user_id", user.getUserID());
    fs.put("user_status", user.getUserStatus());
    fs.put("admin_by", user.getAdminByID());    
    fs.putCommaSeparatedStrings("user_roles", user.getUserRoles());

    // updateUser(user, company, user, fs, true) through the transaction retry aspect
    boolean isMyProfile = true;
    FormSetting setting = fs;
    User profileUser = user;
    Company profileCompany = company;
    User adminUser = user;
    UserIFImpl target = self;
    JoinPoint.StaticPart part = ajc$tjp_10;
    Object[] callArgs = new Object[5];
    callArgs[0] = adminUser;
    callArgs[1] = profileCompany;
    callArgs[2] = profileUser;
    callArgs[3] = setting;
    callArgs[4] = Conversions.booleanObject(isMyProfile);
    JoinPoint callPoint = Factory.makeJP(part, self, target, callArgs);
    TransRetryAspect aspect = TransRetryAspect.aspectOf();
    Object[] closureArgs = new Object[8];
    closureArgs[0] = self;
    closureArgs[1] = target;
    closureArgs[2] = adminUser;
    closureArgs[3] = profileCompany;
    closureArgs[4] = profileUser;
    closureArgs[5] = setting;
    closureArgs[6] = Conversions.booleanObject(isMyProfile);
    closureArgs[7] = callPoint;
    UserIFImpl$AjcClosure35 closure;
    aspect.annoteAboveMethod(((AroundClosure) (closure = new UserIFImpl$AjcClosure35(closureArgs)))
        .linkClosureAndJoinPoint(4112));
    }catch(Throwable undeclared$){
      throw rethrow$(undeclared$);
    }
  }

  // runs updateMyAccount_aroundBody36 inside the transaction aspect
  static final void updateMyAccount_aroundBody38(UserIFImpl self, Company company, User user, FormSetting fs,
      JoinPoint point) {
    AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
    Object[] args = new Object[5];
    args[0] = self;
    args[1] = company;
    args[2] = user;
    args[3] = fs;
    args[4] = point;
    aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
        new UserIFImpl$AjcClosure37(args), ajc$tjp_11);
  }

}
