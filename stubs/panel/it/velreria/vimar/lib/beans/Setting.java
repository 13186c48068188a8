/*
 * Stand-in for the panel library's setting bean (it.velreria.vimar.lib, the maker's, served by no
 * registry): the value of one panel setting.
 */
package it.velreria.vimar.lib.beans;

public class Setting {

	private final String value;

	public Setting(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
