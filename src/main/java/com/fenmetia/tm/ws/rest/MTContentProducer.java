package com.fenmetia.tm.ws.rest;

import net.logicsquad.nanocaptcha.content.AbstractContentProducer;

/**
 * Produces the captcha text: upper-case letters and digits without the look-alike characters
 * 0/O, 1/I, so that the text can be read back from the image without doubt.
 */
public class MTContentProducer extends AbstractContentProducer {

    private static final char[] CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".toCharArray();

    public MTContentProducer() {
        super(DEFAULT_LENGTH, CHARS);
    }
}
