package com.fenmetia.tm;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;

import org.springframework.core.env.MapPropertySource;

import com.fenmetia.framework.common.Mailer;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.internet.MimeMessage;

/**
 * The tests' mail server: GreenMail taking SMTP on a free port of localhost (tm.properties names
 * SMTPHost=localhost), started once per JVM. The SMTPPort setting that Application reads is pointed
 * at that port in TestContext's Spring environment, so the program's jobs send their mail here.
 * Mailer makes each mail's session from the settings of the moment, so start() comes before the job
 * that mails; it fails if the session does not take the port.
 */
public final class TestMail {
	private static final long WAIT_MILLIS = 10_000;
	private static GreenMail greenMail;

	private TestMail() {
	}

	public static synchronized GreenMail start() {
		if (greenMail == null) {
			GreenMail gm = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
			gm.start();
			String port = String.valueOf(gm.getSmtp().getPort());
			TestContext.context().getEnvironment().getPropertySources()
					.addFirst(new MapPropertySource("testMail", Map.of("SMTPPort", port)));
			if (!port.equals(Mailer.getSession().getProperty("mail.smtp.port"))) {
				gm.stop();
				throw new IllegalStateException("a mail was sent before TestMail.start(); start it first");
			}
			Runtime.getRuntime().addShutdownHook(new Thread(gm::stop));
			greenMail = gm;
		}
		return greenMail;
	}

	/** The messages in an address's mailbox, waiting (up to 10 s) until at least one has come. */
	public static List<MimeMessage> messagesTo(String address) throws Exception {
		return messagesTo(address, 1);
	}

	/** The messages in an address's mailbox, waiting (up to 10 s) until at least count have come (the Mailer sends each in its own thread). */
	public static List<MimeMessage> messagesTo(String address, int count) throws Exception {
		GreenMail gm = start();
		List<MimeMessage> found = new ArrayList<>();
		for (long end = System.currentTimeMillis() + WAIT_MILLIS; found.size() < count && System.currentTimeMillis() < end; ) {
			found.clear();
			GreenMailUser user = gm.getUserManager().getUserByEmail(address);
			if (user != null) {
				try {
					for (StoredMessage m : gm.getManagers().getImapHostManager().getInbox(user).getMessages()) {
						found.add(m.getMimeMessage());
					}
				} catch (ConcurrentModificationException arriving) {
					// a message was stored while the inbox was read: read it again
					found.clear();
				}
			}
			if (found.size() < count) {
				Thread.sleep(50);
			}
		}
		return found;
	}
}
