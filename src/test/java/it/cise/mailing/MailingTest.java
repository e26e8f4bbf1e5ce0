/*
 * Integration tests that queue mails with MailCreator and submit, then check the rows of
 * mail.pending and mail.sent and the .eml files read back from /var/cise-mailing after
 * MailAnalyzer runs in its own JVM. They need the database behind the pool of MailingSys. The
 * second test empties mail.pending first, so the two tests share and change database state.
 */
package it.cise.mailing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.cise.db.Record;
import it.cise.db.jdbc.DBConnectPool;
import it.cise.mailing.util.MailCreator;
import it.cise.sql.QueryPager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MailingTest {

	private static final DBConnectPool POOL = MailingSys.getSystem().getPool();

	/**
	 * Loads the pending rows matching a raw SQL condition as MailPending records bound to the
	 * shared pool; pending("true") returns all of them.
	 */
	private static List<MailPending> pending(String where) {
		return Record.loadEntitiesFromQuery("select * from mail.pending where " + where, POOL, MailPending.class);
	}

	private static Path file(MailPending mail) {
		// The id is zero-padded to seven digits, so id 42 gives _mail_0000042.eml.
		return Path.of("/var/cise-mailing/_mail_" + String.format("%07d", mail.id_mail) + ".eml");
	}

	private static String eml(MailPending mail) throws Exception {
		return Files.readString(file(mail));
	}

	@Test
	void submitQueuesTheMail() {
		MailPending mail = MailCreator.createConfOrdMail("webmaster@mailer.example", "Corpo", "[a.txt;/tmp/a.txt]", "Oggetto");
		assertTrue(mail.submit());

		MailPending read = pending("id_mail = " + mail.id_mail).get(0);
		assertEquals("Oggetto", read.subject);
		assertEquals("[a.txt;/tmp/a.txt]", read.attach);
		assertEquals(0L, read.estratta);
		assertEquals(mail.spedire_dal, read.spedire_dal);
	}

	@Test
	void analyzerWritesTheDueMailsAndMovesThemToSent(@TempDir Path dir) throws Exception {
		// Clears every pending row so that the final count of 3 covers only the mails queued here.
		for (MailPending old : pending("true"))
			old.delete();
		Path txt = Files.writeString(dir.resolve("nota.txt"), "testo allegato");
		Path pdf = Files.write(dir.resolve("doc.pdf"), new byte[] { 1, 2, 3 });
		// Its attachment points at a file that is never created, and noSubject has no subject; the
		// test expects both to stay pending with estratta 2 and no file.
		MailPending unreadable = MailCreator.createConfOrdMail("a@x.example", "Corpo", "[;" + dir + "/manca.txt]", "Rotta");
		MailPending full = MailCreator.createConfOrdMail("a@x.example, b@x.example", "<p>Corpo</p>",
				"[uno.txt;" + txt + "], [;" + pdf + "]", "Con allegati");
		full.i_cc = "c@x.example";
		full.i_replyto = "r@x.example";
		MailPending plain = MailCreator.createConfOrdMail("a@x.example", "Nota: domani", null, "Senza allegati");
		MailPending noSubject = MailCreator.createConfOrdMail("a@x.example", "Corpo", null, null);
		MailPending later = MailCreator.createConfOrdMail("a@x.example", "Corpo", null, "Domani");
		// Due one day (86400000 ms) ahead, so the analyzer is expected to leave it with estratta
		// 0.
		later.spedire_dal = new Date(System.currentTimeMillis() + 86400000L);
		for (MailPending mail : List.of(unreadable, full, plain, noSubject, later))
			assertTrue(mail.submit());

		// Starts the analyzer's main with this test's Java and classpath, merging stderr into
		// stdout so its log is echoed before the exit status of 1 is checked.
		Process analyzer = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), MailAnalyzer.class.getName()).redirectErrorStream(true).start();
		System.out.print(new String(analyzer.getInputStream().readAllBytes()));
		assertEquals(1, analyzer.waitFor());

		String eml = eml(full);
		assertTrue(eml.startsWith("TO: a@x.example,\n b@x.example\nCC: c@x.example\n"
				+ "From: Mario Rossi <mrossi@mailer.example>\nReply-To: r@x.example\nMIME-Version: 1.0\n"
				+ "Subject: Con allegati\nContent-Type: multipart/mixed; boundary=\"0102030405067890001115\"\n\n"
				+ "--0102030405067890001115\nContent-Type: text/html; charset=utf-8\n\n<p>Corpo</p>\n"), eml);
		assertTrue(eml.contains("Content-Type: text/plain; name=\"uno.txt\"\nContent-Transfer-Encoding: base64\n"
				+ "Content-Disposition: attachment;filename=\"uno.txt\"\n\n"
				+ Base64.getEncoder().encodeToString("testo allegato".getBytes()) + "\n"), eml);
		assertTrue(eml.contains("Content-Type: application/pdf; name=\"doc.pdf\"\nContent-Transfer-Encoding: base64\n"
				+ "Content-Disposition: attachment;filename=\"doc.pdf\"\n\nAQID\n\n--0102030405067890001115--"), eml);
		assertEquals("TO: a@x.example\nFrom: Mario Rossi <mrossi@mailer.example>\nMIME-Version: 1.0\n"
				+ "Subject: Senza allegati\nContent-Type: text/html; charset=utf-8\n\nNota: domani\n", eml(plain));
		for (MailPending failed : List.of(unreadable, noSubject)) {
			assertTrue(Files.notExists(file(failed)));
			assertEquals(2L, pending("id_mail = " + failed.id_mail).get(0).estratta);
		}
		assertEquals(0L, pending("id_mail = " + later.id_mail).get(0).estratta);
		// Only unreadable, noSubject and later remain pending, so full and plain must have been
		// moved out.
		assertEquals(3, pending("true").size());
		QueryPager sent = new QueryPager(POOL);
		sent.set("select count(*) from mail.sent where data_sped is not null and id_mail in (" + full.id_mail + ","
				+ plain.id_mail + "," + noSubject.id_mail + "," + unreadable.id_mail + ")");
		// Of the four mails the analyzer handled, exactly two must have a send date in mail.sent.
		assertEquals("2", sent.iterator().next().getField(0));
	}
}
