/*
 * Plugs an empty tag handler into Html.fromHtml: every tag it is handed, opening or closing,
 * leaves the Editable exactly as it was.
 */
package it.velreria.vimar.meteonews.XML;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Tag handler for Html.fromHtml in WeatherProcessor.readNodeItem. Tags that Html does not know
 * add nothing, so only their text is kept.
 */
public class HtmlTagHandler implements Html.TagHandler {

	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
	}
}
