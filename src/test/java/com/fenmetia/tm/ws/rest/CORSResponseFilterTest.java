/*
 * Checks that CORSResponseFilter adds its allow headers to a response and that running it twice
 * leaves a single Access-Control-Allow-Origin value. The response is a dynamic proxy whose every
 * method returns the same header map, so anything the filter writes through getHeaders lands in
 * that map.
 */
package com.fenmetia.tm.ws.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

class CORSResponseFilterTest {

    @Test
    void addsTheCorsHeadersOnce() {
        MultivaluedMap<String, Object> headers = new MultivaluedHashMap<>();
        // Every method called on the proxy, getHeaders included, returns the same map; the request
        // argument is null because the filter is called without one.
        ContainerResponseContext response = (ContainerResponseContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ContainerResponseContext.class }, (p, m, a) -> headers);
        CORSResponseFilter filter = new CORSResponseFilter();
        filter.filter(null, response);
        filter.filter(null, response);

        // A size of 1 after two filter calls shows the second call does not append a duplicate
        // value.
        assertEquals(1, headers.get("Access-Control-Allow-Origin").size());
        assertEquals("*", headers.getFirst("Access-Control-Allow-Origin"));
        assertTrue(headers.getFirst("Access-Control-Allow-Methods").toString().contains("DELETE"));
        String allowed = headers.getFirst("Access-Control-Allow-Headers").toString();
        assertTrue(allowed.contains("Authorization") && allowed.contains("login-user") && allowed.contains("login-company"));
    }
}
