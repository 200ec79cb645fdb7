/*
 * Holds one recipe: its number, aim R5 temperature, aim extract temperature and the largest slab
 * thickness it covers. Recipes builds these from CSV rows, and findRecipe chooses among them.
 */
package com.lorletro.hsm.furnaceopt.config;

public class Recipe {
	int number;
	int aimR5Temp;
	int aimExtractTemp;
	double maxSlabThickness;
	
	public Recipe(int num, int r5temp, int exttemp, double thick) {
		number = num;
		aimR5Temp = r5temp;
		aimExtractTemp = exttemp;
		maxSlabThickness = thick;
	}
	
	public int getNumber() {
		return number;
	}
	
	public int getAimR5Temp() {
		return aimR5Temp;
	}

	public int getAimExtractTemp() {
		return aimExtractTemp;
	}

	public double getMaxSlabThickness() {
		return maxSlabThickness;
	}

	@Override
	public String toString() {
		return "Recipe: " + number + " Extract Temp: " + aimExtractTemp + " R5Temp: " + aimR5Temp + " Max Thickness: " + maxSlabThickness;
	}
}
