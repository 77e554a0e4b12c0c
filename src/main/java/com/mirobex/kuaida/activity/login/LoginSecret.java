package com.mirobex.kuaida.activity.login;

/**
 * Addresses of the entry server: the city list, login and search are reached here; every other
 * address comes from its answers.
 */
public class LoginSecret {
	/**
	 * The paths below are concatenated once when the class loads, so changing Host later does not
	 * change them.
	 */
	public static String Host = "http://api.kuaida.example";
	public static String CityPath = Host + "/city/list";
	public static String LoginPath = Host + "/user/login";
	/**
	 * Ends with "key=" so callers append the search term directly.
	 */
	public static String SearchPath = Host + "/search?key=";
}
