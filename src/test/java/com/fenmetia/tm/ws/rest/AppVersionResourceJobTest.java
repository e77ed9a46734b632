package com.fenmetia.tm.ws.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.app.Application;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** GET /appversion/epm-go: the mobile app asks for its package name and required versions. */
class AppVersionResourceJobTest {

    @Test
    void epmGoVersionCarriesConfiguredPackageName() {
        TestContext.context();
        AppVersionResource resource = new AppVersionResource();
        resource.setup(); // Jersey's @PostConstruct on the singleton
        JSONObject out = new JSONObject(resource.getEpmGoVersionInfo());
        assertEquals(TestContext.bean(Application.class).getEpmPackageName(), out.getString("packageName"));
        assertEquals("2.0.0", out.getString("minRequiredVersion"));
        assertEquals("2.0.9", out.getString("latestVersion"));
    }
}
