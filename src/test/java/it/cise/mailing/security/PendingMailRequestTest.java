/*
 * Checks a PendingMailRequest round trip against the database: insert, lookup by token, lookup by
 * user, type and confirmation flag, and update. User ids from System.nanoTime keep rows of earlier
 * runs apart.
 */
package it.cise.mailing.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class PendingMailRequestTest {

	/**
	 * Each request gets a random UUID token, and the test fails unless insert reports one row
	 * written.
	 */
	private static PendingMailRequest request(long id_utente) {
		PendingMailRequest request = new PendingMailRequest();
		request.mail_token = UUID.randomUUID().toString();
		request.id_utente = id_utente;
		request.tipo_conferma = 1L;
		request.ricevuta_conferma = false;
		request.data_inserimento = new Date();
		assertTrue(request.insert());
		return request;
	}

	@Test
	void requestIsFoundLoadedAndConfirmed() {
		long id_utente = System.nanoTime();
		PendingMailRequest request = request(id_utente);
		PendingMailRequest other = request(id_utente + 1);
		// A second insert of the same row must fail, and Record wraps the SQL error in
		// IllegalStateException.
		assertThrows(IllegalStateException.class, request::insert);

		assertEquals(id_utente, PendingMailRequest.findByConfirmToken(request.mail_token).id_utente);
		assertNull(PendingMailRequest.findByConfirmToken("sconosciuto"));
		assertEquals(request.mail_token, new PendingMailRequest(id_utente, 1L, false).mail_token);

		request.ricevuta_conferma = true;
		request.data_conferma = new Date();
		request.update();
		assertTrue(PendingMailRequest.findByConfirmToken(request.mail_token).ricevuta_conferma);
		assertFalse(PendingMailRequest.findByConfirmToken(other.mail_token).ricevuta_conferma);
		// Once the request is confirmed, the test expects no unconfirmed match for this user and
		// type, so the token comes back null.
		assertNull(new PendingMailRequest(id_utente, 1L, false).mail_token);
	}
}
