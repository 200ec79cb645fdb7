package com.lorletro.hsm.furnaceopt.input.data;

import java.io.Serializable;

/**
 * Data item storing the predicted maximum and actual predicted production rate
 * based on current slab inventory and model information
 */
public class ProductionRateData implements Serializable{

	private static final long serialVersionUID = 1L;
	private int predictedRatePct;		// POTENTIAL for new production rate, VERSUS CAL RATE
	private int predictedTimeMinutes;
	private int maximumRatePct;			// POTENTIAL for new production rate, VERSUS CAL RATE
	private int minProductionTimeMins;
	long nextExtractTime;
	
	/**
	 * Empty constructor
	 */
	public ProductionRateData(){		
	}

	/**
	 * Constructor
	 * @param predRate
	 * @param maxRate
	 * @param predMins
	 * @param minMins
	 * @param nextExtTime 
	 */
	public ProductionRateData(int predRate, int maxRate, int predMins, int minMins, long nextExtTime){
		// Argument order (rate, max rate, minutes, min minutes) differs from the field order.
		// There are no setters, and the empty constructor leaves every value at zero.
		this.predictedRatePct= predRate;
		this.maximumRatePct= maxRate;
		this.predictedTimeMinutes= predMins;
		this.minProductionTimeMins= minMins; 
		this.nextExtractTime=nextExtTime;
	}

	/* GETTERS */
	public int getPredictedRatePct(){
		return this.predictedRatePct;
	}
	
	public int getPredictedTimeMinutes(){
		return this.predictedTimeMinutes;
	}
	
	public int getMaximumRatePct(){
		return this.maximumRatePct;
	}
	
	public int getMinProductionTimeMins(){
		return this.minProductionTimeMins;
	}

	public long getNextExtractTime() {
		return nextExtractTime;
	}
}
