/*
 * Runs the meeting module's AI task-creation endpoint against a local LanguageModelServer. The
 * test points the GPT properties at that server by adding a property source ahead of the others.
 * It then creates a company with an api_key and posts two lines of minutes. The finally block
 * stops the server and removes the property source, so later tests see the earlier settings even
 * when an assertion fails.
 */
package com.fenmetia.tm.ws.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.UserIF;

import java.util.Map;

import javax.ws.rs.client.Entity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.core.env.MapPropertySource;

import standin.LanguageModelServer;

/** The meeting module's AI task creation, with GPT.baseUrl pointed at the language-model stand-in. */
class MeetingAIJobTest {

    /** POST /createMeetingTasksWithAI: the minutes' lines come back as to-do tasks with their default state. */
    @Test
    void minutesBecomeTasks() throws Exception {
        LanguageModelServer model = new LanguageModelServer(0);
        try {
            // addFirst gives these values precedence over any GPT settings already in the
            // environment.
            TestContext.context().getEnvironment().getPropertySources().addFirst(new MapPropertySource("languageModel",
                    Map.of("GPT.baseUrl", model.baseUrl(), "GPT.modelName", "minutes-model", "GPT.responseFormat", "json_object",
                            "GPT.systemMessage", "List the tasks as JSON.")));
            Company company = TestWeb.newCompany("mai_tasks", "api_key", "key-of-the-company");
            User admin = TestContext.bean(UserIF.class).getUserByUserID(company, "admin");
            JSONObject minutes = new JSONObject().put("queryContent", "Order steel\nBook the crane").put("date", "2026-12-17");

            JSONObject answer = new JSONObject(RestTestClient.basic("/createMeetingTasksWithAI/" + company.getCompanyKey()
                    + "/" + admin.getUserKey()).post(Entity.json(minutes.toString())).readEntity(String.class));
            assertEquals("Y", answer.getString("isOK"), answer.toString());
            JSONArray tasks = answer.getJSONArray("answer");
            // Two minute lines give two tasks in their order, so the second line becomes the
            // second task's summary.
            assertEquals(2, tasks.length());
            assertEquals("Book the crane", tasks.getJSONObject(1).getString("summary"));
        } finally {
            model.stop();
            TestContext.context().getEnvironment().getPropertySources().remove("languageModel");
        }
    }
}
