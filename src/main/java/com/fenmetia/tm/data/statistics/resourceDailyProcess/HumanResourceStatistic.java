/*
 * Mutable accumulator for one (project, rcObjKey, slObjKey) combination, holding four workhour
 * totals and four cost totals. Each total starts at zero and only changes through its add method,
 * which adds to it rather than setting it. HumanResourceDailyProcess creates one per table cell,
 * feeds amounts into it, and reads the getters to write a single statistics row.
 */
package com.fenmetia.tm.data.statistics.resourceDailyProcess;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HumanResourceStatistic {
	private static final Logger logger = LoggerFactory
			.getLogger(HumanResourceStatistic.class);
	private int projObjKey;
	private int rcObjKey;
	private int slObjKey;
	private double estimateWorkhours;
	private double reservedWorkhours;
	/**
	 * Part of reservedWorkhours booked on or before the company's today. The caller adds the same
	 * amount to both fields.
	 */
	private double untilTodayReservedWorkhours;
	private double actualWorkhours;
	private double estimateCost;
	private double reservedCost;
	private double untilTodayReservedCost;
	private double actualCost;
	
	/**
	 * The identity keys are fixed here and have no setters, and all eight totals start at 0.0.
	 */
	public HumanResourceStatistic(int projObjKey, int rcObjKey, int slObjKey) {
		this.projObjKey = projObjKey;
		this.rcObjKey = rcObjKey;
		this.slObjKey = slObjKey;
	}
	
	public int getProjObjKey() {
		return projObjKey;
	}
	
	public int getRcObjKey() {
		return rcObjKey;
	}
	
	public int getSlObjKey() {
		return slObjKey;
	}
	
	public double getEstimateWorkhours() {
		return estimateWorkhours;
	}
	
	public double getReservedWorkhours() {
		return reservedWorkhours;
	}
	
	public double getUntilTodayReservedWorkhours() {
		return untilTodayReservedWorkhours;
	}
	
	public double getActualWorkhours() {
		return actualWorkhours;
	}
	
	public double getEstimateCost() {
		return estimateCost;
	}
	
	public double getReservedCost() {
		return reservedCost;
	}
	
	public double getUntilTodayReservedCost() {
		return untilTodayReservedCost;
	}
	
	public double getActualCost() {
		return actualCost;
	}
	
	/**
	 * Repeated calls accumulate. For example, adding 3 and then 5 leaves 8.
	 */
	public void addEstimateWorkhours(double estimateWorkhours) {
		this.estimateWorkhours += estimateWorkhours;
	}
	
	public void addReservedWorkhours(double reservedWorkhours) {
		this.reservedWorkhours += reservedWorkhours;
	}
	
	/**
	 * Kept separate from reservedWorkhours so the caller can add only the bookings dated up to
	 * today.
	 */
	public void addUntilTodayReservedWorkhours(double reservedWorkhours) {
		this.untilTodayReservedWorkhours += reservedWorkhours;
	}
	
	public void addActualWorkhours(double actualWorkhours) {
		this.actualWorkhours += actualWorkhours;
	}
	
	public void addEstimateCost(double estimateCost) {
		this.estimateCost += estimateCost;
	}
	
	public void addReservedCost(double reservedCost) {
		this.reservedCost += reservedCost;
	}
	
	public void addUntilTodayReservedCost(double reservedCost) {
		this.untilTodayReservedCost += reservedCost;
	}
	
	public void addActualCost(double actualCost) {
		this.actualCost += actualCost;
	}
	
	
}
