/*
 * Declares an empty class with no fields or methods.
 */
package com.mirobex.kuaida.utils;

public class MyDataTimePicker {

}
