/*
 * Declares an empty public class with no fields or methods.
 */
package com.mirobex.kuaida.utils;

public class ReadMe {

}
