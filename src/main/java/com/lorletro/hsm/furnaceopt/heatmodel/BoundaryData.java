/*
 * Holds the boundary conditions for one slab heat-transfer step: top and bottom furnace
 * temperatures, convection coefficients, ScriptF factors and door radiation values, plus the
 * slab's node temperature profile copied from SlabData. Callers fill the surface values through
 * the setters and then pass the object to CrankNickelson.Compute or HeatTimeCalc.calculate.
 * Compute overwrites the node array in place with the new profile, while calculate only reads it.
 */
package com.lorletro.hsm.furnaceopt.heatmodel;

import com.lorletro.hsm.furnaceopt.input.data.SlabData;

import java.util.Arrays;

public class BoundaryData {
	double topFurnaceTemp;
	double bottomFurnaceTemp;
	double topHeatConvCoeff;
	double bottomHeatConvCoeff;
	double topScriptF;
	double bottomScriptF;
	/**
	 * The five-element default is replaced in the constructor by a copy sized to whatever SlabData
	 * returns, so the node count follows the slab data.
	 */
	double []nodeTemperatures = new double[5];
	double doorPercentUp;
	double doorTopHeatRad;
	double doorBottomHeatRad;
	
	public BoundaryData(SlabData slabData)
	{
		double []nodeT = slabData.getCalculatedTemperatures();
		
		nodeTemperatures =  Arrays.copyOf(nodeT, nodeT.length);
	}
			
	public double getTopFurnaceTemp() {
		return topFurnaceTemp;
	}
	public void setTopFurnaceTemp(double topFurnaceTemp) {
		this.topFurnaceTemp = topFurnaceTemp;
	}
	public double getBottomFurnaceTemp() {
		return bottomFurnaceTemp;
	}
	public void setBottomFurnaceTemp(double bottomFurnaceTemp) {
		this.bottomFurnaceTemp = bottomFurnaceTemp;
	}
	public double getTopHeatConvCoeff() {
		return topHeatConvCoeff;
	}
	public void setTopHeatConvCoeff(double topHeatConvCoeff) {
		this.topHeatConvCoeff = topHeatConvCoeff;
	}
	public double getBottomHeatConvCoeff() {
		return bottomHeatConvCoeff;
	}
	public void setBottomHeatConvCoeff(double bottomHeatConvCoeff) {
		this.bottomHeatConvCoeff = bottomHeatConvCoeff;
	}
	public double getTopScriptF() {
		return topScriptF;
	}
	public void setTopScriptF(double topScriptF) {
		this.topScriptF = topScriptF;
	}
	public double getBottomScriptF() {
		return bottomScriptF;
	}
	public void setBottomScriptF(double bottomScriptF) {
		this.bottomScriptF = bottomScriptF;
	}
	/**
	 * Returns the live array, not a copy, so writes through it, as CrankNickelson does, change
	 * this object's state.
	 */
	public double[] getNodeTemperatures() {
		return nodeTemperatures;
	}

	public double getDoorPercentUp() {
		return doorPercentUp;
	}

	public void setDoorPercentUp(double doorPercentUp) {
		this.doorPercentUp = doorPercentUp;
	}

	public double getDoorTopHeatRad() {
		return doorTopHeatRad;
	}

	public void setDoorTopHeatRad(double doorTopHeatRad) {
		this.doorTopHeatRad = doorTopHeatRad;
	}

	public double getDoorBottomHeatRad() {
		return doorBottomHeatRad;
	}

	public void setDoorBottomHeatRad(double doorBottomHeatRad) {
		this.doorBottomHeatRad = doorBottomHeatRad;
	}
	
}
