/*
 * Fieldless marker event; only its class carries meaning, as it holds no data.
 */
package com.cyratix.taoguo.event;

public class RefreshOrderEvent {
}
