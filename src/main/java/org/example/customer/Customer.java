package org.example.customer;

/**
 * A customer of the business; so far no rule of its own is written
 */
public class Customer {
}
