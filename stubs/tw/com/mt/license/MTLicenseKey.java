package tw.com.mt.license;

public class MTLicenseKey {
	public MTLicenseKey() {
	}
	public MTLicenseKey(String s) throws Exception {
		throw new Exception("x");
	}
}
