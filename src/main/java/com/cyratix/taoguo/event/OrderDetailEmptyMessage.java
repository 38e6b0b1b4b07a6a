/*
 * Fieldless marker event; it carries no data, so only its class tells a receiver anything.
 */
package com.cyratix.taoguo.event;

public class OrderDetailEmptyMessage {
}
