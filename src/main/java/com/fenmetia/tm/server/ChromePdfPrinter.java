package com.fenmetia.tm.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Base64;

import org.openqa.selenium.Pdf;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.chromium.ChromiumDriver;
import org.openqa.selenium.edge.EdgeDriver;
import org.openqa.selenium.edge.EdgeOptions;
import org.openqa.selenium.print.PageSize;
import org.openqa.selenium.print.PrintOptions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Renders HTML to PDF by driving a headless Chromium-based browser (Chrome, or Edge as a
 * fallback) through Selenium's print-to-PDF.
 *
 * System properties: {@code pdf.disableChrome} (kill-switch), {@code chrome.binary} (explicit
 * Chrome binary path), {@code edge.binary} (explicit Edge binary path).
 */
public final class ChromePdfPrinter {

    private static final Logger LOG = LoggerFactory.getLogger(ChromePdfPrinter.class);

    /** A4 paper size in cm. */
    private static final double A4_HEIGHT_CM = 29.7;
    /**
     * PageSize takes height first, then width. Orientation, not these values, decides landscape.
     */
    private static final double A4_WIDTH_CM = 21.0;

    /** Common absolute locations a headless-capable browser binary could live at. */
    private static final String[] CHROME_CANDIDATES = {
            // Linux
            "/usr/bin/google-chrome-stable",
            "/usr/bin/google-chrome",
            "/usr/bin/chromium-browser",
            "/usr/bin/chromium",
            "/opt/google/chrome/chrome",
            // Windows
            "C:\\Program Files\\Google\\Chrome\\Application\\chrome.exe",
            "C:\\Program Files (x86)\\Google\\Chrome\\Application\\chrome.exe"
    };

    /** Microsoft Edge is an equivalent Chromium browser; used as a fallback. */
    private static final String[] EDGE_CANDIDATES = {
            "C:\\Program Files\\Microsoft\\Edge\\Application\\msedge.exe",
            "C:\\Program Files (x86)\\Microsoft\\Edge\\Application\\msedge.exe",
            "/usr/bin/microsoft-edge-stable",
            "/usr/bin/microsoft-edge",
            "/opt/microsoft/msedge/msedge"
    };

    /** Headless-rendering flags shared by Chrome and Edge. */
    private static final String[] HEADLESS_ARGS = {
            "--headless=new",
            "--no-sandbox",
            "--disable-gpu",
            "--disable-dev-shm-usage",
            "--hide-scrollbars"
    };

    /** The Chromium browser family driving PDF rendering. */
    private enum Browser { CHROME, EDGE, NONE }

    /**
     * Null means no browser has been probed yet. After the first start attempt this is latched to
     * CHROME, EDGE or NONE for the life of the JVM. There is no lock, so two concurrent first
     * prints may both probe.
     */
    private static volatile Browser browser;
    /** Binary path used for the chosen browser; {@code null} means the driver resolves it. */
    private static volatile String browserBinary;

    private ChromePdfPrinter() { }

    /**
     * Render the given HTML document to a PDF.
     *
     * @param html      a complete HTML document
     * @param landscape true for DIN A4 landscape, false for portrait
     * @param workDir   writable directory for the temporary print file
     * @return the rendered PDF bytes
     * @throws Exception if the browser call fails or no browser is available
     */
    public static byte[] htmlToPdf(String html, boolean landscape, Path workDir) throws Exception {
        // Boolean.getBoolean is true only when the property equals "true", ignoring case.
        if (Boolean.getBoolean("pdf.disableChrome")) {
            // Deployment kill-switch: never launch a browser.
            throw new IllegalStateException("Chrome PDF rendering disabled via -Dpdf.disableChrome");
        }
        if (browser == Browser.NONE) {
            // A previous attempt already established that neither browser can start on this host;
            // don't retry (and don't re-trigger driver resolution) on every print.
            throw new IllegalStateException(
                    "No supported browser (Chrome/Edge) available on this host (cached from an earlier start-up failure)");
        }
        // The browser loads the page from a file URI, so the HTML goes to a temp file in workDir.
        // The finally block deletes it on success and on failure.
        Path htmlFile = Files.createTempFile(workDir, "issue-print-", ".html");
        Files.write(htmlFile, html.getBytes(StandardCharsets.UTF_8));
        ChromiumDriver driver = null;
        try {
            driver = startBrowser();
            // Never hang on a page that doesn't finish loading.
            driver.manage().timeouts().pageLoadTimeout(Duration.ofSeconds(60));
            driver.get(htmlFile.toUri().toString());

            PageSize pageSize = new PageSize(A4_HEIGHT_CM, A4_WIDTH_CM);
            PrintOptions printOptions = new PrintOptions();
            printOptions.setPageSize(pageSize);
            printOptions.setOrientation(landscape
                    ? PrintOptions.Orientation.LANDSCAPE
                    : PrintOptions.Orientation.PORTRAIT);
            // Without this, page background colours and images are left out of the PDF.
            printOptions.setBackground(true);

            Pdf pdf = driver.print(printOptions);
            // The browser returns the PDF as Base64 text.
            return Base64.getDecoder().decode(pdf.getContent());
        } finally {
            if (driver != null) {
                try {
                    // A quit failure is only logged, so it cannot replace the returned bytes or an
                    // earlier exception.
                    driver.quit();
                } catch (Exception e) {
                    LOG.warn("failed to quit browser driver", e);
                }
            }
            try {
                Files.deleteIfExists(htmlFile);
            } catch (IOException e) {
                LOG.warn("failed to delete temp html {}", htmlFile, e);
            }
        }
    }

    /**
     * Create a headless browser (Chrome, or Edge as a fallback). A resolved binary path
     * is passed via {@code setBinary(...)}; otherwise the driver locates the browser itself.
     */
    private static ChromiumDriver startBrowser() {
        // Reads the volatile field once, so both checks see the same value.
        Browser resolved = browser;
        if (resolved == Browser.CHROME) {
            // Once a browser is latched, a start failure is thrown straight through: there is no
            // fallback and the latch does not change.
            return newChromeDriver(browserBinary);
        }
        if (resolved == Browser.EDGE) {
            return newEdgeDriver(browserBinary);
        }

        // First use on this host: prefer Chrome, fall back to Edge.
        String chromeBinary = detectChromeBinary();
        try {
            ChromiumDriver driver = newChromeDriver(chromeBinary);
            // The binary is written before the browser, so a thread that reads browser first (as
            // above) also sees the matching binary.
            browserBinary = chromeBinary;
            browser = Browser.CHROME;
            return driver;
        } catch (RuntimeException ex) {
            LOG.info("Chrome unavailable for PDF rendering; trying Microsoft Edge", ex);
            String edgeBinary = detectEdgeBinary();
            try {
                ChromiumDriver driver = newEdgeDriver(edgeBinary);
                browserBinary = edgeBinary;
                browser = Browser.EDGE;
                return driver;
            } catch (RuntimeException edgeEx) {
                // Neither browser can start on this host. Latch so we don't retry (or re-run
                // driver resolution) on every print.
                browser = Browser.NONE;
                // Both causes stay visible: the Edge error is thrown, with the Chrome error
                // attached.
                edgeEx.addSuppressed(ex);
                throw edgeEx;
            }
        }
    }

    private static ChromiumDriver newChromeDriver(String binary) {
        ChromeOptions options = new ChromeOptions();
        // Null leaves locating the browser to the driver.
        if (binary != null) {
            options.setBinary(binary);
        }
        options.addArguments(HEADLESS_ARGS);
        return new ChromeDriver(options);
    }

    private static ChromiumDriver newEdgeDriver(String binary) {
        EdgeOptions options = new EdgeOptions();
        if (binary != null) {
            options.setBinary(binary);
        }
        options.addArguments(HEADLESS_ARGS);
        return new EdgeDriver(options);
    }

    /** Resolved from the {@code chrome.binary} system property, else a known absolute location. */
    private static String detectChromeBinary() {
        String configured = System.getProperty("chrome.binary");
        // An empty property counts as unset.
        if (configured != null && !configured.isEmpty()) {
            return configured;
        }
        for (String candidate : CHROME_CANDIDATES) {
            // The first executable candidate in array order wins.
            if (new File(candidate).canExecute()) {
                return candidate;
            }
        }
        // Windows per-user Chrome install (no admin needed).
        String localAppData = System.getenv("LOCALAPPDATA");
        if (localAppData != null && !localAppData.isEmpty()) {
            // This backslash path is only meaningful on Windows, where LOCALAPPDATA is set.
            File perUser = new File(localAppData, "Google\\Chrome\\Application\\chrome.exe");
            if (perUser.canExecute()) {
                return perUser.getPath();
            }
        }
        return null;
    }

    /** Resolved from the {@code edge.binary} system property, else a known absolute location. */
    private static String detectEdgeBinary() {
        String configured = System.getProperty("edge.binary");
        if (configured != null && !configured.isEmpty()) {
            return configured;
        }
        for (String candidate : EDGE_CANDIDATES) {
            if (new File(candidate).canExecute()) {
                return candidate;
            }
        }
        String localAppData = System.getenv("LOCALAPPDATA");
        if (localAppData != null && !localAppData.isEmpty()) {
            File perUser = new File(localAppData, "Microsoft\\Edge\\Application\\msedge.exe");
            if (perUser.canExecute()) {
                return perUser.getPath();
            }
        }
        return null;
    }
}
