/*
 * Tests the heat model's configuration data and calculations end to end. Constants and Recipes are
 * run through their main methods, and SteelPropertyLookup is probed across chemistry bands.
 * HeatXsf heats one slab for sixty steps, and BoundaryCalc is checked for the bottom furnace
 * temperature. Recipes.main reads and writes files under a fixed path, so that test creates the
 * files and removes them afterwards.
 */
package com.lorletro.hsm.furnaceopt.config;

import static org.junit.jupiter.api.Assertions.*;

import com.griffinopensystems.common.Data;
import com.lorletro.hsm.furnaceopt.heatmodel.BoundaryCalc;
import com.lorletro.hsm.furnaceopt.heatmodel.BoundaryData;
import com.lorletro.hsm.furnaceopt.heatmodel.HeatXsf;
import com.lorletro.hsm.furnaceopt.input.data.SlabData;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.Test;

/**
 * The heat model's data: the 44 steel property curves, the chemistry bands that select them, the
 * bundled recipe table, a slab heated by the model with them, and the furnace temperature the
 * model takes below a slab from zolo readings.
 */
class HeatModelDataTest {

	@Test
	void constantsMainLoadsAll44Curves() {
		// The 22 enthalpy curves plus the 22 conductivity curves make up the 44 in the test name.
		Constants.main(new String[0]);
		assertEquals(22, Constants.getInstance().getEnthalpyCurves().size());
		assertEquals(22, Constants.getInstance().getConductivityCurves().size());
	}

	@Test
	void chemistryBandsSelectDifferentCurves() {
		// {C, Mn, Si, curve}
		double[][] bands = { { 0.05, 0.3, 0.1, 0 }, { 0.1, 0.3, 0.1, 1 }, { 0.2, 0.5, 0.1, 2 }, { 0.2, 1.0, 0.1, 8 },
				{ 0.35, 0.5, 0.1, 3 }, { 0.35, 0.5, 0.3, 11 }, { 0.5, 0.6, 0.1, 4 }, { 0.5, 0.8, 0.1, 15 },
				{ 0.7, 0.5, 0.2, 5 }, { 0.9, 0.5, 0.2, 6 }, { 1.1, 0.5, 0.1, 7 }, { 1.1, 0.5, 0.3, 16 } };
		Set<Double> diffusivities = new HashSet<>();
		// Each band must land on its own curve, and collecting thermalDiffusivity[2] in a set
		// checks that no two of the twelve bands give the same value; the set size must equal
		// bands.length.
		for (double[] b : bands) {
			SteelPropertyData data = SteelPropertyLookup.Lookup(new double[] { 500, 500, 500, 500, 500 }, b[0], b[1], b[2], 0.159);
			assertEquals((int) b[3], data.curve, "C " + b[0] + " Mn " + b[1] + " Si " + b[2]);
			diffusivities.add(data.thermalDiffusivity[2]);
		}
		assertEquals(bands.length, diffusivities.size());
	}

	@Test
	void recipesMainFindsTheThicknessBandAndAugmentsTheHistory() throws Exception {
		// A thickness of 8.5 falls in the band whose upper limit is 10.0.
		Recipe recipe = Recipes.getInstance().findRecipe(2100, 8.5);
		assertEquals(2100, recipe.getAimR5Temp());
		assertEquals(10.0, recipe.getMaxSlabThickness());
		// The path main names; relative where "C:" is no drive.
		File dir = new File("C:/furnaceopt/datafiles");
		dir.mkdirs();
		File in = new File(dir, "slabhist.csv");
		File out = new File(dir, "slabhistnew.csv");
		// The row carries 8.5 and 2100, the values looked up above, so the assertion expects main
		// to copy the row and append that same recipe's number and aim extract temperature.
		String row = "7001,0,0,0,8.5,0,0,0,0,0,0,0,2100";
		try {
			Files.writeString(in.toPath(), "c0,c1,c2,c3,c4,c5,c6,c7,c8,c9,c10,c11,c12\n" + row + "\n");
			Recipes.main(new String[0]);
			assertEquals(row + "," + recipe.getNumber() + "," + recipe.getAimExtractTemp(), Files.readAllLines(out.toPath()).get(1));
		} finally {
			in.delete();
			out.delete();
			// File.delete removes only empty directories, so walking up the parents deletes the
			// folders made by mkdirs and leaves any that hold other files.
			for (File f = dir; f != null; f = f.getParentFile())
				f.delete();
		}
	}

	@Test
	void heatModelHeatsAColdSlabTowardTheZoneTemperatures() throws Exception {
		SlabData built = new SlabData();
		built.setExpectedTemp(1900);
		SlabData slab = new SlabData(built); // a copy, as the simulator heats
		slab.setThickness(9);
		slab.setWidth(60);
		slab.setLength(240);
		slab.setWeight(36700);
		slab.setChargeTemp(70);
		slab.setPercentC(0.2);
		slab.setPercentMn(0.5);
		slab.setPercentSi(0.1);
		slab.setDistanceIntoFurnace(800);
		ArrayList<SlabData> slabs = new ArrayList<>(List.of(slab));
		HeatXsf model = new HeatXsf();
		double lastAvg = 70, lastEnthalpy = 0;
		// Each call advances the same slab object inside the list. Every step must raise the
		// average temperature and total enthalpy, and keep the top surface hotter than the middle
		// but below 2300.
		for (int minute = 0; minute < 60; minute++) {
			HeatXsf.EnthalpyData change = model.calculate(slabs, 0, new double[] { 2400, 2400, 2350, 2350, 2300, 2300, 2250, 2250, 2200, 2200, 2200, 2200 },
					new double[] { 2200, 2200, 70, 2200, 2200, 2200 }, new double[] { 2300, 2300 }, 2000, new double[8], 0, 60,
					false, false, true);
			double regionSum = 0;
			for (Data region : change.getRegionEnthalpyChange())
				regionSum += region.getDoubleValue();
			assertEquals(change.getTotalEnthalpyChange(), regionSum, 1e-6, "regions add up to the total, minute " + minute);
			assertTrue(slab.getCalcAvgTemp() > lastAvg && slab.getTotalEnthalpy() > lastEnthalpy, "minute " + minute);
			assertTrue(slab.getCalcTopTemp() > slab.getCalcMidTemp() && slab.getCalcTopTemp() < 2300, "minute " + minute);
			lastAvg = slab.getCalcAvgTemp();
			lastEnthalpy = slab.getTotalEnthalpy();
		}
		// The expectedTemp set on the original survives the copy into the history entries; curve 2
		// is the band C 0.2, Mn 0.5, Si 0.1 from the chemistry test.
		assertEquals(1900, slab.getSlabHistTemps().get(59).expectedTemp);
		assertEquals(2, slab.getPropertyCurve());
		assertEquals(7.8, slab.getChargeEnthalpy() / slab.getWeight(), 1); // BTU/lb at 70 F
		assertTrue(lastAvg > 1500 && lastAvg < 2000, "average after an hour " + lastAvg);
		// For a 36700 lb slab, 250 to 350 BTU/lb is roughly 9.2 to 12.8 million BTU.
		assertTrue(lastEnthalpy / slab.getWeight() > 250 && lastEnthalpy / slab.getWeight() < 350, "BTU/lb after an hour");
	}

	@Test
	void bottomFurnaceTemperatureTakesTheBottomZoloReading() throws Exception {
		// zolo temperatures 1901..1907, then their second values; furnace 1 at 728 and furnace 4 at
		// 630 sit on a bottom slot filled wholly from the second zolo reading
		double[] zolo = { 1901, 1902, 1903, 1904, 1905, 1906, 1907, 50, 50, 50, 50, 50, 50, 50 };
		// Each pair is a furnace index and a distance; a fresh BoundaryData on each pass keeps one
		// result from carrying into the next.
		for (double[] at : new double[][] { { 0, 728 }, { 3, 630 } }) {
			BoundaryData data = new BoundaryData(new SlabData());
			new BoundaryCalc().calculate(data, (int) at[0], at[1], 0, 300, 60, new double[12],
					new double[] { 2200, 2200, 70, 2200, 2200, 2200 }, new double[] { 2400, 2400, 2350, 2350, 2300, 2300,
							2250, 2250, 2200, 2200, 2200, 2200 }, 0, new double[2], 2000, new double[] { 2300, 2300 }, zolo, false);
			assertEquals(1902, data.getBottomFurnaceTemp(), 1e-9, "furnace index " + at[0]);
		}
	}
}
