// Stand-in for the maker's licence library (tw.com.mt.license.MTLicenseUtil), written from its callers.
package tw.com.mt.license;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class MTLicenseUtil {

	/**
	 * Runs the configured command (split on blanks) and returns what it prints, trimmed.
	 */
	public static String getHostname(String cmdToGetHostname) throws IOException {
		if (cmdToGetHostname == null || cmdToGetHostname.trim().isEmpty()) {
			throw new IOException("no command to get the hostname");
		}
		Process p = new ProcessBuilder(cmdToGetHostname.trim().split("\\s+")).redirectErrorStream(true).start();
		try (InputStream in = p.getInputStream()) {
			String out = new String(in.readAllBytes(), Charset.defaultCharset());
			p.waitFor();
			return out.trim();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException("interrupted while getting the hostname", e);
		}
	}
}
