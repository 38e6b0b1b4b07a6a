/*
 * Fieldless marker event; it holds no data, so receivers can act only on its class.
 */
package com.cyratix.taoguo.event;

public class SwitchMainHomeEvent {
}
