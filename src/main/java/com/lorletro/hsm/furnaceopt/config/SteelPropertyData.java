/*
 * Holds the per-slab results of SteelPropertyLookup: the chosen curve index, the average enthalpy,
 * and per-node specific heat and diffusivity arrays.
 */
package com.lorletro.hsm.furnaceopt.config;

public class SteelPropertyData {
	public int curve;
	public double averageEnthalpy;
	public double[] specificHeat;
	public double[] thermalDiffusivity;
	
	public SteelPropertyData(int numNodes) {
		this.specificHeat = new double[numNodes];
		this.thermalDiffusivity = new double[numNodes];
	}
}
