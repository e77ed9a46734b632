package com.fenmetia.tm.ws.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.app.Application;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * GET /attachment/max_attachment_size: the upload screens read the limit the server enforces
 * (tm.properties MaxAttachmentSize, in KBytes) in bytes.
 */
class AttachmentResourceJobTest {

    @Test
    void maxAttachmentSizeIsTheConfiguredLimitInBytes() {
        TestContext.context();
        JSONObject out = new JSONObject(new AttachmentResource().getAttachmentFileSizeLimit());
        assertEquals(TestContext.bean(Application.class).getMaxAttachmentSize(), out.getInt("maxAttachmentSize"));
        assertEquals(1024 * 1024, out.getInt("maxAttachmentSize"));
    }
}
