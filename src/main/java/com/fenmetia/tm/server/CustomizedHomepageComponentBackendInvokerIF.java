/*
 * Declares a dispatcher that sends one request for a company's homepage component, on behalf of an
 * operator, to a backend and returns that backend's response.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import java.util.Map;

import tw.com.mt.tm.api.component.CustomizedHomepageComponentBackendResponse;

public interface CustomizedHomepageComponentBackendInvokerIF {

    /**
     * The request is described by its HTTP method, path, query string and a parameter map whose
     * values are string arrays.
     */
    public CustomizedHomepageComponentBackendResponse dispatch(Company company, User operator,
            int componentKey, String method, String path, String queryString, Map<String, String[]> parameters) throws ServerException;

    /**
     * Takes only keys, with no operator or request data.
     */
    public void invalidate(int companyKey, int componentKey);
}
