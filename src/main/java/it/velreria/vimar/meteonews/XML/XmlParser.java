package it.velreria.vimar.meteonews.XML;

import android.util.Log;

import it.velreria.vimar.meteonews.utils.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Builds a DOM from an XML string and downloads feeds as text. A parser instance holds one
 * document at a time, and each initXmlParser call replaces it.
 */
public class XmlParser {

	// Attributi
	private DocumentBuilderFactory factory;
	private DocumentBuilder builder;
	private Document dom;
	private Element root;

	// Metodi

	/**
	 * creo il parsing dalla stringa xml
	 * 
	 * @param stringFile
	 */

	public void initXmlParser(String stringFile) throws ParserConfigurationException, SAXException, IOException {
		// 1) Get the DocumentBuilderFactory
		this.factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities
		try {
			// Turns off external entity resolution. A parser that rejects these features throws
			// ParserConfigurationException, which is ignored, and parsing goes on with its
			// defaults.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		try {
			// 2) Get the DocumentBuilder
			this.builder = factory.newDocumentBuilder();
			// 3) Parse the document
			InputSource is = new InputSource(new StringReader(stringFile));
			// The whole string is parsed in memory; getNodeListByTag searches from the root of
			// this document.
			this.dom = builder.parse(is);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			throw e;
		} catch (SAXException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}

		// 4) Get the root element
		this.root=this.dom.getDocumentElement();
	}

	public Document getDom() {
		return dom;
	}

	public Element getRootElement() {
		return this.root;
	}

	public NodeList getNodeListByTag(String Tag) {
		return this.root.getElementsByTagName(Tag);
	}

	//
	// funzioni per la gestione dei download
	//
	
	/**
	 * Getting an XML string from the url
	 * 
	 * @param xmlUrl
	 * @return String
	 */
	public static String getXmlStringFromXmlUrl(String xmlUrl) throws IOException {
		Log.i("XML URL: ", xmlUrl);

		String xmlFeedString = "";

		try {
			final URL weatherfeed = new URL(xmlUrl);
			final int feedPort = weatherfeed.getPort() == -1 ? weatherfeed.getDefaultPort() : weatherfeed.getPort();
			// Sets the process-wide default authenticator. It gives the credentials only to a
			// challenge from the feed's own scheme, host and port, never to another server.
			Authenticator.setDefault(new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					if (!weatherfeed.getHost().equalsIgnoreCase(getRequestingHost()) || getRequestingPort() != feedPort
							|| !weatherfeed.getProtocol().equalsIgnoreCase(getRequestingProtocol())) {
						return null;
					}
					return new PasswordAuthentication(Constants.HTTP_USERNAME, Constants.HTTP_PASSWORD.toCharArray());
				}
			});
			// opening the HTTP connection
			HttpURLConnection conn = (HttpURLConnection) weatherfeed.openConnection();
			// Caches are off so each call fetches the current feed.
			conn.setUseCaches(false);
			// reading data from input stream and converting it into string
			conn.connect();

			InputStream inputStream = conn.getInputStream();

			if (inputStream != null) {
				StringBuilder sb = new StringBuilder();
				try {
					String line = null;
					BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, Constants.XML_ENCODING));

					while ((line = reader.readLine()) != null) {
						// Line breaks become single spaces: "a\nb" yields "a b " with a trailing
						// space. This keeps tokens on separate lines from running together.
						sb.append(line).append(" ");
					}
				} finally {
					inputStream.close();
				}

				xmlFeedString = sb.toString();
			}
			else {
				xmlFeedString = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return xmlFeedString;
	}

}
