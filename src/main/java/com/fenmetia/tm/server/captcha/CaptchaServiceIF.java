package com.fenmetia.tm.server.captcha;

import com.fenmetia.tm.web.error.ReCaptchaInvalidException;

import javax.servlet.http.HttpServletRequest;

/**
 * Interface class for ReCaptcha Service.
 * Check every response from Google ReCaptcha for validity, if a response is valid an user has passed the inspection.
 *
 */
public interface CaptchaServiceIF {

	/**
	 * Check ReCaptcha validity for a given response.
	 * @param response The Google ReCaptcha response.
	 * @param request  HttpServletRequest HTTP servlet request
	 * @throws ReCaptchaInvalidException Google ReCaptcha is invalid.
	 */
	void processResponse(String response, HttpServletRequest request) throws ReCaptchaInvalidException;

	/**
	 * Get site key of Google ReCaptcha.
	 * @return token key of Google ReCaptcha.
	 */
	String getReCaptchaSite();

	/**
	 * Get entity token of Google ReCaptcha.
	 * @return entity token of Google ReCaptcha
	 */
	String getReCaptchaSecret();

}
