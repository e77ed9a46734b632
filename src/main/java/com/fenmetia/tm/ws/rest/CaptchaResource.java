/*
 * Produces a captcha as JSON text. The captcha is a 248×50 PNG built with a filter, noise and word
 * content, then Base64-encoded. Its answer is returned next to it, encrypted by rsaService.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.tm.server.RSAServiceIF;

import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.annotation.security.PermitAll;
import javax.imageio.ImageIO;
import javax.inject.Singleton;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import net.logicsquad.nanocaptcha.image.ImageCaptcha;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

@Path("/")
@Singleton
@Configurable(autowire = Autowire.BY_TYPE)
@Produces(MediaType.TEXT_PLAIN)
public class CaptchaResource {
    private static final Logger LOGGER = LoggerFactory.getLogger(CaptchaResource.class);

    /**
     * Built once and reused for every captcha, since the resource is a singleton.
     */
    private final MTContentProducer contentProducer = new MTContentProducer();

    private final MTWordRender wordRender= new MTWordRender.Builder().build();

    @Autowired
    private RSAServiceIF rsaService;

    @Path("/captcha")
    @PermitAll
    @GET
    public String getCaptcha() {
        try {
            ImageCaptcha imageCaptcha = new ImageCaptcha.Builder(248, 50).addFilter().addNoise().addContent(contentProducer, wordRender).build();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ImageIO.write(imageCaptcha.getImage(), "PNG", baos);
            // Only the encrypted form of the answer is placed in the response.
            String encContent = rsaService.encrypt(imageCaptcha.getContent());
            String image = Base64.getEncoder().encodeToString(baos.toByteArray());
            // The JSON is built by hand. Base64 output has no quotes or backslashes, so the image
            // needs no escaping.
            return "{\"image\": \"" + image + "\", " + "\"content\": \"" + encContent + "\"}";
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }

        // Any failure is logged and returns an empty JSON object with a normal status instead of
        // an error.
        return "{}";
    }
}
