/*
 * Contract for iteration storage: fetch one by company, project and iteration key, list a
 * project's iterations, and create, update or delete one.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.Iteration;

import java.util.List;
import java.util.Optional;

public interface IterationDaoIF {
    Optional<Iteration> getIteration(int companyKey, int projObjKey, int iterationObjKey);

    List<Iteration> loadIteration(int companyKey, int projObjKey);

    int createIteration(Iteration iteration);

    int updateIteration(Iteration iteration);

    int deleteIteration(Iteration iteration);
}
