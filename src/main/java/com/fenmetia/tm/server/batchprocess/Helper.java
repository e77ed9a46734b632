/*
 * Declares one no-argument action, doHelp, that implementations run for its side effect.
 */
package com.fenmetia.tm.server.batchprocess;

public interface Helper {
    void doHelp();
}
