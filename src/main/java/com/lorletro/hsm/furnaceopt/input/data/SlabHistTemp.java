package com.lorletro.hsm.furnaceopt.input.data;

import java.io.Serializable;
import java.util.Arrays;

public class SlabHistTemp implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * This is set when the object is built, not when the temperatures were measured. The copy
	 * constructor keeps the source's time.
	 */
	public long time; // Time in ms from 1970
	public double distanceIntoFurnace; // Current distance into furnace
	public double measuredTopTemperature; //  Measured top temperature
	public double measuredBottomTemperature; // Measured bottom temperature
	public double heatingTime; //  Heating time
	/**
	 * This is null when the object is built by the empty constructor.
	 */
	public double nodeTemperatures[]; //  The temperature of each node
	public double averageTemp; //Weighted average of all nodes through slab thickness
	public double expectedTemp; // Temperature of the slab used for furnace model
	public double totalEnthalpy; // Total enthalpy

	/* Parameterized Constructor */
	public SlabHistTemp(double distanceIntoFurnace, double measuredTopTemperature, double measuredBottomTemperature, double heatingTime, double[] nodeTemperatures, double averageTemp, double expectedTemp, double totalEnthalpy){
		this.time= System.currentTimeMillis();
		this.distanceIntoFurnace= distanceIntoFurnace;
		this.measuredTopTemperature= measuredTopTemperature;
		this.measuredBottomTemperature= measuredBottomTemperature; 
		this.heatingTime= heatingTime;
		// A private copy, so later changes to the caller's array do not alter the history. A null
		// array throws.
		this.nodeTemperatures= Arrays.copyOf(nodeTemperatures, nodeTemperatures.length);
		this.averageTemp= averageTemp;
		this.expectedTemp= expectedTemp;
		this.totalEnthalpy= totalEnthalpy;
	}
	
	/* Copy Constructor, copies the first five node temperatures */
	public SlabHistTemp(SlabHistTemp toCopy){
		
		this.time= toCopy.time;
		this.distanceIntoFurnace= toCopy.distanceIntoFurnace;
		this.measuredTopTemperature= toCopy.measuredTopTemperature;
		this.measuredBottomTemperature= toCopy.measuredBottomTemperature; 
		this.heatingTime= toCopy.heatingTime;
		this.nodeTemperatures= new double[5];
		// The source needs at least five nodes or arraycopy throws. Any nodes after the fifth are
		// dropped.
		System.arraycopy(toCopy.nodeTemperatures, 0, nodeTemperatures, 0, 5);
		this.averageTemp= toCopy.averageTemp;
		this.expectedTemp= toCopy.expectedTemp;
		this.totalEnthalpy=toCopy.totalEnthalpy;
	}

	/* Empty Constructor */
	public SlabHistTemp(){
		
	}
}
