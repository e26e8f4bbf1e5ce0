/*
 * Maps rows of the pending mail request table onto public fields through Record, using the mailing
 * system's shared connection pool unless a pool is passed in.
 */
package it.cise.mailing.security;

import it.cise.db.Record;
import it.cise.db.jdbc.DBConnectPool;
import it.cise.mailing.MailingSys;

import java.util.Date;
import java.util.List;

public class PendingMailRequest extends Record{
	
	public static final String TABLE = "mail.pending_mail_request";

	public String mail_token;
	public Long tipo_conferma;
	public Long id_utente;
	public Boolean ricevuta_conferma;
	public Date data_inserimento;
	public Date data_conferma;
	
	public PendingMailRequest(DBConnectPool pool) {
		super(TABLE,pool);
	}

	public PendingMailRequest() {
		super(TABLE);
		initialize();
	}
	
	public void initialize() {
		super.initialize(MailingSys.getSystem().getPool());
	}

	/**
	 * Loads the request matching the given user, confirmation type and confirmation flag.
	 */
	public PendingMailRequest(Long id_utente,Long tipo_conferma,Boolean ricevuta_conferma){
		super(TABLE,MailingSys.getSystem().getPool());
		// The three values are assigned before load() is called, so they are already in place when
		// it runs.
		this.id_utente = id_utente;
		this.tipo_conferma = tipo_conferma;
		this.ricevuta_conferma = ricevuta_conferma;
		load();
	}
	
	public static PendingMailRequest findByConfirmToken(String mail_token){
		// The token is bound as a query parameter; only the table name is joined into the SQL
		// text.
		List<PendingMailRequest> req = loadEntitiesFromQuery("select * from "+TABLE+" where mail_token = ?", MailingSys.getSystem().getPool(), PendingMailRequest.class, new Object[]{mail_token});
		// If several rows share a token, the first row in the result wins; no match gives null.
		if(req.size() > 0)return req.get(0);
		return null;
	}

}
