package com.fenmetia.tm.websocket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWebSockets;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.dao.DomainDaoIF;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DomainIF;

import java.net.http.HttpClient;
import java.net.http.WebSocketHandshakeException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The delivery-status websocket through its filters in the container (TestWebSockets). */
class DocDeliveryStatusWebSocketTest {

    /** A logged-in user opens the socket of the own company and receives the counters pushed to it; another company's is refused. */
    @Test
    void loggedInUserReceivesCompanyBroadcast() throws Exception {
        TestContext.bean(DomainDaoIF.class).createDomain("wst_dds", "wst_dds", "TM_ASP", "us", "1", "GMT", "N", "");
        DomainIF domainIF = TestContext.bean(DomainIF.class);
        domainIF.setupDomains();
        FormSetting<?> fs = new FormSetting<>();
        fs.put("company_name", "Socket Co");
        CompanyIF companyIF = TestContext.bean(CompanyIF.class);
        Company company = companyIF.findCompany(companyIF.createCompany(domainIF.getDomainByDomainID("wst_dds"), fs));
        HttpClient client = TestWebSockets.login("wst_dds", company.getCompanyId(), "admin", "12345");

        BlockingQueue<String> received = TestWebSockets.open(client, "/websocket/doc_delivery_status/" + company.getCompanyId());
        String message = null;
        // the endpoint's @OnOpen may run just after the handshake answer: push until it is there
        for (int i = 0; i < 100 && message == null; i++) {
            DocDeliveryStatusWebSocket.broadcastStateUpdate(company.getCompanyId(), "in", Map.of("5", 3L));
            message = received.poll(100, TimeUnit.MILLISECONDS);
        }
        assertEquals("{\"5\":3,\"deliveryType\":\"in\"}", message);
        assertEquals(403, refusal(client, "/websocket/doc_delivery_status/other"));
    }

    /** Without a logged-in user the filter refuses the handshake. */
    @Test
    void requestWithoutLoginIsRefused() {
        assertEquals(403, refusal(HttpClient.newHttpClient(), "/websocket/doc_delivery_status/any"));
    }

    private static int refusal(HttpClient client, String path) {
        ExecutionException e = assertThrows(ExecutionException.class, () -> TestWebSockets.open(client, path));
        return ((WebSocketHandshakeException) e.getCause()).getResponse().statusCode();
    }
}
