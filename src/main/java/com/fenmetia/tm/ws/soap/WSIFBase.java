/*
 * Base class for the SOAP service classes, such as UserWSIF: it holds the injected service and
 * data-access interfaces they call, and it checks security tokens. A token is decoded together
 * with the caller's IP address, taken from the Axis2 message context captured when the instance is
 * built. checkSecurity and validateToken apply the same conditions: the token is present, not
 * expired, comes from an allowed IP, and carries a domain and company ID, and the token's user and
 * password match a stored user who is not suspended. checkSecurity returns an int code, while
 * validateToken throws or returns the decoded payload. genExceptionCode turns a caught exception
 * into a negative result code.
 */
package com.fenmetia.tm.ws.soap;

import com.fenmetia.framework.common.APISecurityToken;
import com.fenmetia.framework.common.APIUserInfo;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.common.ValidationMessage;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.data.dao.MeetingDaoIF;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.AsposeLibraryIF;
import com.fenmetia.tm.server.AttachmentIF;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.MasterDataIF;
import com.fenmetia.tm.server.MeetingIF;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.OrganizationIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.SearchIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TaskReportIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.WorkSheetIF;
import com.fenmetia.tm.server.WorkSheetIssueIF;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.axis2.context.MessageContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

/**
 * Spring fills each Autowired field below by type when it configures an instance, including
 * instances created with new rather than taken from the container.
 */
@Configurable(autowire = Autowire.BY_TYPE)
public class WSIFBase {
    private Logger _cat;

	@Autowired
	protected Application _app;
	@Autowired
	protected VirtualSession _vsession;

	/* IF */
	@Autowired
	protected CompanyIF companyIF;
	@Autowired
	protected ProjectIF projectIF;
	@Autowired
	protected TaskReportIF taskReportIF;
    @Autowired
    protected UserIF userIF;
	@Autowired
	protected DocIF docIF;
	@Autowired
	protected AttachmentIF attachmentIF;
	@Autowired
	protected NotifierIF notifierIF;
	@Autowired
	protected ResourceIF resourceIF;
	@Autowired
	protected TaskIF taskIF;
	@Autowired
	protected TopicIF topicIF;
	@Autowired
	protected OrganizationIF organizationIF;
	@Autowired
	protected ObjIF objIF;
	@Autowired
	protected DBUtil dbUtil;
	@Autowired
	protected GenKey genKey;
    @Autowired
    protected WorkSheetIF workSheetIF;
    @Autowired
    protected MasterDataIF masterDataIF;
    @Autowired
    protected WorkSheetIssueIF workSheetIssueIF;
	@Autowired
	protected TaskFlowIF taskFlowIF;
	@Autowired
	protected MarsIF marsIF;
	@Autowired
	protected MarsDaoIF marsDaoIF;
	@Autowired
	protected AsposeLibraryIF asposeLibraryIF;
	@Autowired
	protected ProjectDaoIF projectDaoIF;
	@Autowired
	protected ModLogDaoIF modLogDao;
	@Autowired
	protected TaskDaoIF taskDao;
	@Autowired
	protected MeetingIF meetingIF;
	@Autowired
	protected MeetingDaoIF meetingDao;
	@Autowired
	protected SearchIF searchIF;

	/**
	 * Read once in the constructor, so getClientIP reports the request that was active when this
	 * object was built; it is null when no Axis2 request is current.
	 */
	protected MessageContext msgCtx;

	public WSIFBase() {
		super();
		this._cat = LoggerFactory.getLogger(this.getClass());
		this.msgCtx = MessageContext.getCurrentMessageContext();
	}

	/**
	 * Returns null when decoding throws, so every caller must treat null as a failed check;
	 * checkSecurity and validateToken test for null first. The token itself is never written to
	 * the log.
	 */
	protected APIUserInfo getAPIUserInfo(String securityToken) {
		APIUserInfo userInfo = null;
		try {
			_cat.info("securityToken: ***");
			userInfo = APISecurityToken.getUserInfo(securityToken, this.getClientIP());
			  _cat.info("Is this API Call from {} allowed? {}", this.getClientIP(), userInfo.isIpAllowed());
		} catch (Exception se) {
			_cat.warn("Security Exception " + se);
		}

		return userInfo;
	}

	/**
	 * Deprecated shim method for all of the SOAP API methods
	 *
	 * @param securityToken APT
	 * @return always return 1 if no error otherwise -300 if it's invalid
	 */
	@Deprecated
	public int checkSecurity(String securityToken){
		APIUserInfo apiUserInfo = this.getAPIUserInfo(securityToken);

		 // The conditions short-circuit from left to right, so the company and user lookup in the
		 // last check runs only after the decoded fields have passed. All failures return -300, so
		 // a caller cannot tell which check failed.
		 if (apiUserInfo == null || apiUserInfo.isExpired() ||
				 !apiUserInfo.isIpAllowed() || apiUserInfo.getDomainID() == null || apiUserInfo.getCompanyID() == null ||
				 !this.checkSecurityTokenUserPassWordAndUserId(securityToken)) {

			 // always return the same code for any error
			 return -300;
		 } else {
			 return 1;
		 }
	}

	/**
	 * This is the primary method that all SOAP API methods should use.
	 *
	 * Given a securityToken, this method will decrypt the token and validate the
	 * IP address, the user and password provided in the payload and return useful information
	 * encoded in the payload if valid.
	 *
	 * If the security token is invalid, we throw a generic SecurityException()
	 *
	 * @param securityToken encrypted token received from client
	 * @return decrypted information from the securityToken (payload)
	 * @throws SecurityException exception thrown if the UserID/Password are not valid or the payload is invalid
	 */
	public APIUserInfo validateToken(String securityToken) throws SecurityException {
		APIUserInfo apiUserInfo = this.getAPIUserInfo(securityToken);

		// Same conditions as checkSecurity, but failure throws java.lang.SecurityException and
		// success returns the decoded payload for the caller to use.
		if (apiUserInfo == null || apiUserInfo.isExpired() ||
				!apiUserInfo.isIpAllowed() || apiUserInfo.getDomainID() == null || apiUserInfo.getCompanyID() == null ||
				!this.checkSecurityTokenUserPassWordAndUserId(securityToken)) {

			throw new SecurityException("Security check failed");
		}

		return apiUserInfo;
	}

    /**
     * The type tests run in order, so the first match wins. For example, a ServerException gives
     * -200, a ValidationException gives -100 and also has its messages logged, any other Exception
     * gives -300, and a Throwable that is not an Exception gives -900.
     */
    protected int genExceptionCode(String methodName, Object e, Logger cat){
        if (e instanceof ValidationException) {
        	cat.warn(methodName + "ValidationException:");
            showValidationException((ValidationException) e,_cat);
            return -100;
        }else if (e instanceof ServerException)
        {
        	cat.warn(methodName + "via web service failed!" + e);
            return -200;
        }else if (e instanceof Exception)
        {

            cat.warn(methodName + " via Exception failed!" + e);
            return  -300;
        }
        else
        {
            return -900;
        }
    }

	protected void showValidationException(ValidationException ve, Logger cat) {
		// getMessages returns an array, which is wrapped as a list so each message can be logged
		// on its own line.
		Iterator<ValidationMessage> iter = java.util.Arrays.asList(ve.getMessages()).iterator();
		while (iter.hasNext()) {
			ValidationMessage vm = iter.next();
			cat.warn("ValidationException:" + vm);
		}
	}

	/**
	 * Decodes the token again and checks it against the database. The company is found from the
	 * token's domain and company IDs, and the user is found by user ID within it. Any exception
	 * during the lookup counts as failure and returns false.
	 */
	private boolean checkSecurityTokenUserPassWordAndUserId(
			String securityToken) {
		APIUserInfo apiUserInfo = this.getAPIUserInfo(securityToken);
		String passWord = apiUserInfo.getPassword();
		String userID = apiUserInfo.getUserID();
		try {
			// compare the token's password with the stored password of the user
			Company comp = companyIF.findCompany(apiUserInfo.getDomainID(), apiUserInfo.getCompanyID());
			User user = userIF.getUserByUserID(comp, userID);
			if(user == null) {
				_cat.warn("check security token failed: user not found !");
				return false;
			}
			// The stored password is decrypted and compared exactly with the token's password.
			// Only the token side is trimmed, so a stored value with surrounding spaces never
			// matches.
			String passwd = CtuUtil.decryptName(user.getPassword());
			if (!passwd.equals(passWord.trim())) {
				_cat
						.warn("check security token failed: password doesn't match");
				return false;
			}

			// A user whose status is "S" is refused even with a correct password.
			if (user.getUserStatus().equals("S")) {
				_cat.warn("check security token failed: api user is suspended");
				return false;
			}
		} catch (Exception ex) {
			_cat.warn("check Security Exception:" + ex);
			return false;
		}
		return true;
	}

	private String getClientIP() {
		// Falls back to the loopback address when there is no message context or no sender
		// address, so IP checks then see the caller as local.
		String ipAddress = "127.0.0.1";
		if (msgCtx != null && msgCtx.getFrom() != null) {
			ipAddress = msgCtx.getFrom().getAddress();
		}
		if (_cat.isDebugEnabled()){
			_cat.debug("Incoming API Call from: " + ipAddress);
		}
		return ipAddress;
	}

	public List<String> getValidationExceptionMessageList(
			ValidationException ve) {
		// Returns an empty list when ve is null or has no messages, and skips null entries, so the
		// result never contains null.
		List<String> result = new ArrayList<String>();
		if (ve != null && ve.hasMessage()) {
			for (ValidationMessage msg : ve.getMessages()) {
				if (msg != null) {
					result.add(msg.getMessage());
				}
			}
		}
		return result;
	}

	/**
	 * Does nothing; calling it has no effect.
	 */
	public void init() {
		return;
	}

}
