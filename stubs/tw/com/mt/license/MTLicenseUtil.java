package tw.com.mt.license;
import java.io.IOException;
public class MTLicenseUtil {
	public static String getHostname(String c) throws IOException { throw new IOException(); }
}
