/*
 * Looks up amateur call signs through a callbook XML web service and fills a CallBookFields record
 * from the reply. LookupCall logs in first when no session is marked online, storing the
 * credentials, then sends a lookup carrying the session key. Both requests parse their reply into
 * the shared doc field. A reply with a Callsign block fills the record. Otherwise its Session
 * block refreshes the error, key, message and online state. The record's callsign is finally
 * matched against the local tenten table through SQliteDB to add the ten-ten number and vp.
 */
package com.lorrimex.calllookup;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class QRZxml {

	/**
	 * The system property calllookup.qrzurl overrides this base; query strings are appended to it
	 * directly, so it must not carry its own query part.
	 */
	private String dburl = System.getProperty("calllookup.qrzurl", " https://xmldata.qrz.com/xml/current/");
	private String xmlerror = null;
	private String xmlmessage = null;
	private String xmlsession = null;
	private String _xmlversion = null;
	private String username = null;
	private String password = null;
	/**
	 * Gates login: set only from a reply's Session block, and LookupCall logs in while it is
	 * false.
	 */
	private boolean isonline = false;
	private DocumentBuilderFactory dbf;
	private DocumentBuilder db;
	/**
	 * Holds the latest parsed reply; each request clears it first so a failed fetch is not
	 * mistaken for the previous reply.
	 */
	private Document doc;

	public String getXmlVersion() {
		return _xmlversion;
	}

	public String getXmlSession() {
		return xmlsession;
	}

	public String getXmlError() {
		return xmlerror;
	}

	public boolean isOnline() {
		return isonline;
	}

	public String XmlMessage() {
		return xmlmessage;
	}

	// constructor
	public QRZxml() {
		// One factory and builder are made per instance and reused by both the login and the
		// lookup requests.
		dbf = DocumentBuilderFactory.newInstance();
		try {
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			ExceptionHandler.printStackTrace("Parser Configuration Exception occured in QRZxml(Constructor)", e.getStackTrace());
		}
	}

	// lookup
	public CallBookFields LookupCall(String callsign, String user, String passwd) {
		CallBookFields res = new CallBookFields();
		// While a session is online, the user and password passed here are ignored and the stored
		// session key is used.
		if (isonline == false) {
			username = user;
			password = passwd;
			doLogin();
		}
		res = lookup(callsign);
		return res;
	}

	// login
	private void doLogin() {
		String url = dburl + "?username=" + username + "&password=";
		doc = null;
		try {
			// The password is encoded, as it may hold characters such as & # + or a space.
			url += URLEncoder.encode(password, "UTF-8") + "&agent=10qsolog";
			doc = db.parse(new URL(url).openStream());
		} catch (MalformedURLException e) {
			ExceptionHandler.printStackTrace("Malformed URL Exception occured in QRZxml.lookup", e.getStackTrace());
		} catch (SAXException e) {
			ExceptionHandler.printStackTrace("SAXE Exception occured in QRZxml.lookup", e.getStackTrace());
		} catch (IOException e) {
			ExceptionHandler.printStackTrace("IO Exception occured in QRZxml.lookup", e.getStackTrace());
		}
		// Without an answer the session stays offline.
		if (doc == null)
			return;
		// Merges adjacent text nodes so each getNodeValue call reads a whole element value.
		doc.getDocumentElement().normalize();
		NodeList root = doc.getChildNodes(); // childs of document
		Node qrz = XMLutils.getNode("QRZDatabase", root); // QRZ db
		Node session = XMLutils.getNode("Session", qrz.getChildNodes());
		NodeList nodes = session.getChildNodes();
		xmlerror = XMLutils.getNodeValue("Error", nodes);
		xmlsession = XMLutils.getNodeValue("Key", nodes);
		xmlmessage = XMLutils.getNodeValue("Message", nodes);
		XMLutils.getNodeValue("SubExp", nodes);
		// Online needs both an empty Error and a non-empty Key; a reply with an Error leaves the
		// session offline even if it carries a Key.
		isonline = (xmlerror.isEmpty() && (!xmlsession.isEmpty()));
	}

	private CallBookFields lookup(String value) {
		CallBookFields res = new CallBookFields();
		// The session key comes from the login or from the latest lookup reply that refreshed it.
		String url = dburl + "?s=" + xmlsession + "&callsign=" + value + "&agent=calllookup";
		doc = null;
		try {
			doc = db.parse(new URL(url).openStream());
		} catch (MalformedURLException e) {
			ExceptionHandler.printStackTrace("Malformed URL Exception occured in QRZxml.lookup", e.getStackTrace());
		} catch (SAXException e) {
			ExceptionHandler.printStackTrace("SAXE Exception occured in QRZxml.lookup", e.getStackTrace());
		} catch (IOException e) {
			ExceptionHandler.printStackTrace("IO Exception occured in QRZxml.lookup", e.getStackTrace());
		}
		// Without an answer the record stays empty; an earlier reply is not read again.
		if (doc == null)
			return res;
		doc.getDocumentElement().normalize();
		NodeList root = doc.getChildNodes(); // childs of document
		Node qrz = XMLutils.getNode("QRZDatabase", root); // QRZ db
		Node session = XMLutils.getNode("Session", qrz.getChildNodes());
		// Callsign sits beside Session under QRZDatabase, so both are searched in the same child
		// list.
		Node callsign = XMLutils.getNode("Callsign", qrz.getChildNodes());
		if (callsign != null) {
			NodeList nodes = callsign.getChildNodes();
			if (nodes != null) {
				res.callsign = XMLutils.getNodeValue("call", nodes);
				String fname = XMLutils.getNodeValue("fname", nodes);
				String LastName = XMLutils.getNodeValue("name", nodes);
				// Joins the first name and surname with one space, e.g. Ann and Lee give "Ann
				// Lee"; entity_name receives the same text.
				res.name = fname + " " +  LastName;
				res.entity_name = fname + " " +  LastName;
				res.address = XMLutils.getNodeValue("addr1", nodes);
				// The second address line is stored as the city.
				res.city = XMLutils.getNodeValue("addr2", nodes);
				res.state = XMLutils.getNodeValue("state", nodes);
				res.postal = XMLutils.getNodeValue("zip", nodes);
				res.county = XMLutils.getNodeValue("county", nodes);
				res.grid = XMLutils.getNodeValue("grid", nodes);
				res.latitude = XMLutils.getNodeValue("lat", nodes);
				res.longitude = XMLutils.getNodeValue("lon", nodes);
				res.grant = XMLutils.getNodeValue("efdate", nodes);
				res.expire = XMLutils.getNodeValue("expdate", nodes);
				// The aliases value is stored as the previous call sign.
				res.p_callsign = XMLutils.getNodeValue("aliases", nodes);
				res.license = XMLutils.getNodeValue("class", nodes);
			}
		} else {
			// With no Callsign block the reply's Session block is read, refreshing error, key and
			// message; a non-empty Error blanks the callsign. A reply without a Key means the
			// session has ended, so the next LookupCall logs in again.
			NodeList nodes = session.getChildNodes();
			xmlerror = XMLutils.getNodeValue("Error", nodes);
			xmlsession = XMLutils.getNodeValue("Key", nodes);
			xmlmessage = XMLutils.getNodeValue("Message", nodes);
			isonline = !xmlsession.isEmpty();
			if (!xmlerror.isEmpty()) {
				res.callsign = "";
			}
		}
		
        // Runs for both branches, matching on whatever callsign the record now holds; escape
        // doubles any single quote.
        String SQL = "SELECT * FROM tenten WHERE `call` = '" + SQliteDB.escape(res.callsign) + "'";
        ResultSet sqlResults = SQliteDB.executyQuery(SQL);
		try {
		    // A null result set means the query failed and was logged; with no matching row,
		    // tenten and vp stay unset.
		    if (sqlResults != null && sqlResults.next()) {
		    	res.tenten = sqlResults.getString("tenx");
		    	res.vp = sqlResults.getString("vp");
		    }
		} catch (SQLException e) {
			ExceptionHandler.printStackTrace(e.getMessage(), e.getStackTrace());
		}
		
		return res;
	}
}
