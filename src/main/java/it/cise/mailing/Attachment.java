/*
 * Wraps one file path as a mail attachment: the constructor derives the display name and extension
 * from the path once, contentType() looks that extension up in a shared static table of MIME
 * types, and toBase64() reads and encodes the file when the mail body is written.
 */
package it.cise.mailing;

import com.itextpdf.text.pdf.codec.Base64;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

/**
 * Class that manage mail's attachments
 */
class Attachment {
	private String nomeAttach;
	private String path;
	private String estensione;
	private File file;
	/**
	 * Keys are lowercase extensions without the dot and are filled once by the static block below,
	 * so the lookup needs no setup per instance.
	 */
	private static Map<String, String> CTYPE_MAP = new Hashtable<String, String>();
	static {
		CTYPE_MAP.put("avi", "video/x-msvideo");
		CTYPE_MAP.put("bmp", "image/bmp");
		CTYPE_MAP.put("csv", "text/plain");
		CTYPE_MAP.put("dbf", "application/dbase");
		CTYPE_MAP.put("doc", "application/msword");
		CTYPE_MAP.put("dot", "application/msword");
		CTYPE_MAP.put("dtd", "text/plain");
		CTYPE_MAP.put("eps", "application/postscript");
		CTYPE_MAP.put("gif", "image/gif");
		CTYPE_MAP.put("gz", "application/x-gzip");
		CTYPE_MAP.put("htm", "text/html");
		CTYPE_MAP.put("html", "text/html");
		CTYPE_MAP.put("jpe", "image/jpeg");
		CTYPE_MAP.put("jpeg", "image/jpeg");
		CTYPE_MAP.put("jpg", "image/jpeg");
		CTYPE_MAP.put("latex", "application/x-latex");
		CTYPE_MAP.put("mdb", "application/x-msaccess");
		CTYPE_MAP.put("mid", "audio/x-midi");
		CTYPE_MAP.put("midi", "audio/x-midi");
		CTYPE_MAP.put("mov", "video/quicktime");
		CTYPE_MAP.put("mp1", "audio/x-mpeg");
		CTYPE_MAP.put("mp2", "audio/x-mpeg");
		CTYPE_MAP.put("mp3", "audio/x-mpeg");
		CTYPE_MAP.put("mpeg", "video/mpeg");
		CTYPE_MAP.put("mpg", "video/mpeg");
		CTYPE_MAP.put("pdf", "application/pdf");
		CTYPE_MAP.put("png", "image/png");
		CTYPE_MAP.put("pps", "application/powerpoint");
		CTYPE_MAP.put("ppt", "application/powerpoint");
		CTYPE_MAP.put("ps", "application/postscript");
		CTYPE_MAP.put("qt", "video/quicktime");
		CTYPE_MAP.put("qti", "image/x-quicktime");
		CTYPE_MAP.put("rtf", "application/rtf");
		CTYPE_MAP.put("svg", "image/svg+xml");
		CTYPE_MAP.put("swf", "application/x-shockwave-flash");
		CTYPE_MAP.put("tar", "application/x-tar");
		CTYPE_MAP.put("tex", "application/x-tex");
		CTYPE_MAP.put("tif", "image/tiff");
		CTYPE_MAP.put("tiff", "image/tiff");
		CTYPE_MAP.put("txt", "text/plain");
		CTYPE_MAP.put("wav", "audio/x-wav");
		CTYPE_MAP.put("wk1", "application/vnd.lotus-1-2-3");
		CTYPE_MAP.put("xhtml", "application/xhtml+xml");
		CTYPE_MAP.put("xls", "application/vnd.ms-excel");
		CTYPE_MAP.put("xlt", "application/vnd.ms-excel");
		CTYPE_MAP.put("xml", "text/xml");
		CTYPE_MAP.put("xsl", "text/xml");
		CTYPE_MAP.put("zip", "application/zip");
		CTYPE_MAP.put("docx",
				"application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		CTYPE_MAP
				.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		CTYPE_MAP.put("pptx",
				"application/vnd.openxmlformats-officedocument.presentationml.presentation");
	}

	/**
	 * Create a new Attachment
	 * 
	 * @param nome
	 *            to set for attachment
	 * @param path
	 *            of the file to be attached
	 */
	public Attachment(String nome, String path) {
		String nomeSave = nome;

		// A null or empty name falls back to the text after the last slash, for example
		// "/tmp/report.pdf" gives "report.pdf"; a path with no slash is used whole.
		if (nomeSave == null || nomeSave.equals(""))
			nomeSave = path.substring(path.lastIndexOf("/") + 1);
		this.nomeAttach = nomeSave;
		this.path = path;
		this.file = new File(path);
		try {
			// With no dot, lastIndexOf gives -1, so the start index is 0 and the whole path
			// becomes the extension; a null path fails earlier, before this try.
			this.estensione = path.substring(path.lastIndexOf(".") + 1);
		} catch (Exception ex) {
			this.estensione = "";
		}
	}

	/**
	 * 
	 * @return the current File attached
	 */
	public File getFile() {
		return this.file;
	}

	/**
	 * 
	 * @return the extension of the file attached
	 */
	public String estensione() {
		return this.estensione;
	}

	/**
	 * 
	 * @return the name of the attachment
	 */
	public String getNome() {
		return this.nomeAttach;
	}

	/**
	 * 
	 * @return the content-type of the file attached
	 */
	public String contentType() {
		// The lookup is exact-case, so "PDF" misses "pdf", and any extension not in the table gets
		// "plain/txt".
		String type = CTYPE_MAP.get(this.estensione);
		if (type == null) {
			type = "plain/txt";
		}

		return type;
	}

	/**
	 * Encode the file attachment in Base64
	 * 
	 * @return the file encoded
	 * @throws IOException
	 *             if the file can't be read
	 */
	public String toBase64() throws IOException {
		// The file is read from the stored path only now, not in the constructor, so a file
		// removed after construction fails here.
		String encoded = Base64.encodeFromFile(this.path);
		// The library returns null instead of throwing when the file can't be read, so that case
		// becomes an IOException naming the path.
		if (encoded == null)
			throw new IOException(new StringBuilder("Unreadable attachment: ").append(this.path).toString());
		return encoded;
	}
}
