package com.fenmetia.tm.web.util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.validation.FieldError;
import org.springframework.validation.ObjectError;

/**
 * Body of a REST response that carries a message and, for a failure, an error name.
 * Validation errors are given to the client as a JSON array of field and message.
 */
public class GenericResponse {

    private String message;

    private String error;

    public GenericResponse(String message) {
        this.message = message;
    }

    public GenericResponse(String message, String error) {
        this.message = message;
        this.error = error;
    }

    public GenericResponse(List<? extends ObjectError> allErrors, String error) {
        this.error = error;
        JSONArray errors = new JSONArray();
        for (ObjectError objectError : allErrors) {
            JSONObject item = new JSONObject();
            if (objectError instanceof FieldError) {
                item.put("field", ((FieldError) objectError).getField());
            }
            item.put("defaultMessage", objectError.getDefaultMessage());
            errors.put(item);
        }
        this.message = errors.toString();
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
