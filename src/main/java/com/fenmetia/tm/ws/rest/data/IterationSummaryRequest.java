/*
 * Mutable request bean holding a list of iteration object keys; the setter stores the list
 * reference as given, including null.
 */
package com.fenmetia.tm.ws.rest.data;

import java.util.List;

public class IterationSummaryRequest {

    List<Integer> iterationObjKeys;

    public List<Integer> getIterationObjKeys() {
        return iterationObjKeys;
    }

    public void setIterationObjKeys(List<Integer> iterationObjKeys) {
        this.iterationObjKeys = iterationObjKeys;
    }
}
