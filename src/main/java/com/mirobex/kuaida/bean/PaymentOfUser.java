package com.mirobex.kuaida.bean;

/**
 * Payment option.
 */
public class PaymentOfUser {

}
