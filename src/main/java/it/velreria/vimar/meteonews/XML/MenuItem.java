/*
 * Mutable holder for one menu row: an ID, a title, a country, a state, an icon bitmap and a linked
 * WeatherLocation. Every field starts null, and each setter stores its argument as given. Nothing
 * copies data between the row's own fields and the linked location.
 */
package it.velreria.vimar.meteonews.XML;

import android.graphics.Bitmap;

public class MenuItem {

	private String _country;
	private String _id;
	private Bitmap _img_ico;
	private String _state;
	private String _title;
	/**
	 * Held by reference, so changes to that location show through getAssociated.
	 */
	private WeatherLocation associated;
	
	public MenuItem(){
		
	}
	
	public void setId(String id){
		_id = id;
	}
	
	public void setTitle(String title){
		_title = title;
	}
	
	public void setImgIco(Bitmap img_ico){
		_img_ico = img_ico;
	}
	
	public void setCountry(String val) {
		_country = val;
	}
	
	public void setState(String val) {
		_state = val;
	}
	
	public String getId(){
		return _id;
	}
	
	public String getTitle(){
		return _title;
	}
	
	public Bitmap getImgIco(){
		return _img_ico;
	}
	
	public String getCountry(){
		return _country;
	}
	
	public String getState(){
		return _state;
	}

	public WeatherLocation getAssociated() {
		return associated;
	}

	public void setAssociated(WeatherLocation associated) {
		this.associated = associated;
	}

}
