/*
 * Represents an upload over the configured attachment size limit as one shared exception instance.
 * It can turn itself into a validation message, or a validation exception holding that message,
 * that shows the limit in display form.
 */
package com.fenmetia.tm.server.file;

import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.common.ValidationMessage;
import com.fenmetia.tm.app.AppUtil;

public class FileSizeLimitException extends Exception {
	
	/**
	 * Read once when the class loads. The property is unboxed to int, so it must be present.
	 */
	private static int fileSizeLimit = AppUtil.getApplicationContext().getEnvironment().getProperty("MaxAttachmentSize", Integer.class);
	
	private static FileSizeLimitException instance = new FileSizeLimitException();
	public static FileSizeLimitException getInstance(){
		return instance;
	}

	private static final long serialVersionUID = 1L;

	private FileSizeLimitException() {

	}
	
	public ValidationException toValidationException(){
		ValidationException ve = new ValidationException();
		ve.addMessage( this.toValidationMessage() );
		return ve;
	}
	
	public ValidationMessage toValidationMessage(){
		return new ValidationMessage("msg.validation.file.size.limit.exceed", FileUtil.bytesToDisplaySize(fileSizeLimit) );
	}

}
