/*
 * Declares an interface with no methods, so implementing it adds no callbacks.
 */
package com.reactlibrary.playerlib.inter.listener;

public interface   OnVideoBackListener {

}
