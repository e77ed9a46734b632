/*
 * Draws a captcha word onto an image: the width between two side margins is split into one equal
 * cell per character, and each character is centred in its cell on one shared baseline, then
 * turned about the left end of that baseline. Colours, fonts and margin fractions come through the
 * inherited suppliers and offsets, which the Builder sets; the Builder is the only way to get an
 * instance.
 */
package com.fenmetia.tm.ws.rest;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.function.Supplier;

import net.logicsquad.nanocaptcha.image.renderer.AbstractWordRenderer;

/**
 * Renders the captcha text spread evenly over the whole width of the image, each character in
 * its own font and colour and turned by a small random angle.
 */
public class MTWordRender extends AbstractWordRenderer {

    private static final double MAX_ANGLE = Math.toRadians(15);

    private MTWordRender(double xOffset, double yOffset, Supplier<java.awt.Color> colorSupplier, Supplier<Font> fontSupplier) {
        super(xOffset, yOffset, colorSupplier, fontSupplier);
    }

    @Override
    public void render(String word, BufferedImage image) {
        Graphics2D g = image.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            int left = (int) Math.round(image.getWidth() * xOffset());
            int baseline = (int) Math.round(image.getHeight() * (1 - yOffset()));
            // Width 200 with xOffset 0.05 gives left 10 and, for five characters, (200 - 20) / 5 =
            // 36; max(1, ...) keeps an empty word from dividing by zero, and the loop then draws
            // nothing.
            double cell = (image.getWidth() - 2.0 * left) / Math.max(1, word.length());
            float size = Math.min(FONT_SIZE, image.getHeight() * 0.8f);
            for (int i = 0; i < word.length(); i++) {
                String ch = word.substring(i, i + 1);
                g.setColor(colorSupplier().get());
                g.setFont(fontSupplier().get().deriveFont(size));
                // With left 10, cell 36, i = 2 and a glyph 16 wide, x = 10 + 72 + (36 - 16) / 2 =
                // 92.
                double x = left + cell * i + (cell - g.getFontMetrics().stringWidth(ch)) / 2;
                AffineTransform saved = g.getTransform();
                g.rotate((RAND.nextDouble() * 2 - 1) * MAX_ANGLE, x, baseline);
                g.drawString(ch, (float) x, baseline);
                // Restoring the saved transform makes each rotation apply to one character only,
                // so the angles do not add up along the word.
                g.setTransform(saved);
            }
        } finally {
            // Freed in finally so the graphics context is released even when a supplier throws.
            g.dispose();
        }
    }

    public static class Builder extends AbstractWordRenderer.Builder {

        @Override
        public MTWordRender build() {
            return new MTWordRender(xOffset, yOffset, colorSupplier, fontSupplier);
        }
    }
}
