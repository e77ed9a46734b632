/*
 * Runs an email one-time-code login step whose state lives only in the HTTP session. startOtp
 * makes a six-digit code, stores it with an expiry time and the user key as session attributes,
 * resets the attempt count, and mails the code to the user. verifyOtp later reads the same
 * attributes, rejects missing or expired codes, counts attempts, and compares the input. startOtp
 * must therefore run earlier in the same session, and clearOtp drops all four attributes.
 */
package com.fenmetia.tm.server.security;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.Mailer;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.mail.MailRecipientInfo;

import java.security.SecureRandom;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TwoFactorManager {
	
	private static final String OTP_SESSION_KEY = "LOGIN_OTP";
    private static final String OTP_EXPIRE_KEY = "LOGIN_OTP_EXPIRE";
    private static final String OTP_USER_KEY = "LOGIN_OTP_USER";
    private static final String OTP_ATTEMPT_KEY = "LOGIN_OTP_ATTEMPT";
    private static final Logger logger = LoggerFactory.getLogger(TwoFactorManager.class);

    /**
     * A null or non-positive expiration time turns two-factor login off for the company.
     */
    public boolean isTwoFactorEnabled(Company company) {
        Integer expire = company.getTwoFaExpirationTime();
        return expire != null && expire > 0;
    }

    public void startOtp(
            HttpServletRequest request,
            User user,
            int expireMinutes
    ) {
        String otp = generateOtp();
        // The long literals keep the multiplication out of int range, so 5 minutes becomes now
        // plus 300000 ms.
        long expireTime =
                System.currentTimeMillis() +
                        (expireMinutes * 60L * 1000L);

        HttpSession session = request.getSession();
        session.setAttribute(OTP_SESSION_KEY, otp);
        session.setAttribute(OTP_EXPIRE_KEY, expireTime);
        session.setAttribute(OTP_USER_KEY, user.getUserKey());
        // A new code starts with no failed attempts carried over from an earlier code.
        session.removeAttribute(OTP_ATTEMPT_KEY);

        // Mail errors are logged inside sendOtpEmail and not thrown, so the session holds the code
        // even if the mail never arrives.
        sendOtpEmail(user, otp);
    }

    public boolean verifyOtp(
            HttpServletRequest request,
            String inputOtp
    ) {
        HttpSession session = request.getSession();

        String saved =
                (String) session.getAttribute(
                        OTP_SESSION_KEY
                );

        Long expire =
                (Long) session.getAttribute(
                        OTP_EXPIRE_KEY
                );

        // With no code started, or one already cleared, the call fails without counting an
        // attempt.
        if (saved == null || expire == null) {
            return false;
        }

        // Clearing an expired code makes later calls stop at the null check above.
        if (System.currentTimeMillis() > expire) {
            clearOtp(request);
            return false;
        }

        if (inputOtp == null) {
            return false;
        }

        Integer attempts =
                (Integer) session.getAttribute(
                        OTP_ATTEMPT_KEY
                );

        if (attempts == null) {
            attempts = 0;
        }

        // The attempt is counted before comparing, so on the sixth call the code is cleared and
        // the call fails even when the input is correct.
        attempts++;

        session.setAttribute(
                OTP_ATTEMPT_KEY,
                attempts
        );

        if (attempts > 5) {
            clearOtp(request);
            return false;
        }

        boolean matched =
                saved.equals(inputOtp);

        if (matched) {
            // A matched code is removed so it cannot be used a second time.
            clearOtp(request);
            session.removeAttribute(
                    OTP_ATTEMPT_KEY
            );
        }

        return matched;
    }

    public void clearOtp(
            HttpServletRequest request
    ) {

        HttpSession session =
                request.getSession();

        session.removeAttribute(
                OTP_SESSION_KEY
        );

        session.removeAttribute(
                OTP_EXPIRE_KEY
        );

        session.removeAttribute(
                OTP_USER_KEY
        );

        session.removeAttribute(
                OTP_ATTEMPT_KEY
        );
    }

    private String generateOtp() {

        SecureRandom r =
                new SecureRandom();

        // nextInt(900000) returns 0 to 899999, so n falls between 100000 and 999999 and always has
        // six digits.
        int n =
                100000 +
                        r.nextInt(900000);

        return String.valueOf(n);
    }

    private void sendOtpEmail(User user, String otp) {
    	CtuResourceBundle rb = user.getResourceBundle();
        try {
            String subject = rb.getString("mail.otp.subject");
            // The texts come from the user's resource bundle, and the code is shown as a heading
            // between them.
            String message = "<html><body><html><body><p>" +  rb.getString("mail.otp.greeting") + "</p>"
            	    + "<p>" + rb.getString("mail.otp.desc1") + "</p>"
            	    + "<p>" + rb.getString("mail.otp.desc2") + "</p>"
            	    + "<h2>" + otp + "</h2>"
            	    + "<p>" + rb.getString("mail.otp.desc3") + "</p>"
            	    + "<p>" + rb.getString("mail.otp.desc4") + "</p>"
            	    + "<p>" + rb.getString("mail.otp.desc5") + "</p>"
            	    + "<hr/>"
            	    + "<p>" + rb.getString("mail.otp.noreply") + "</p>"
            	    + "</body></html>";
            
            MailRecipientInfo recipient = new MailRecipientInfo(user.getEmail(), null, null);
            Mailer.sendHtmlMail(
                    Application.getInstance().getSystemEmailID(),
                    "",
                    recipient,
                    subject,
                    message
            );

        } catch (Exception e) {
            // Any exception while building or sending the mail is logged with the user ID and
            // swallowed.
            logger.error("Send OTP email failed for user=" + user.getUserID(), e);
        }
    }
}
