/*
 * Declares a start and stop lifecycle for a server component.
 */
package com.fenmetia.tm.server;

public interface IFServer {

    void start();

    void stop();

}
