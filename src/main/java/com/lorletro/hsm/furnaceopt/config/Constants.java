/*
 * Holds the furnace configuration as a lazily created singleton. It covers fixed tuning values,
 * arrays indexed by furnace 0–3 in which index 3 has its own geometry, and 22 enthalpy and 22
 * conductivity curves read from classpath CSV files. The curves are read in the constructor, so
 * the first getInstance call does all the file reading and throws IllegalStateException if any
 * curve file is missing. The array getters return the internal arrays themselves, so a caller that
 * writes an element changes it for every other caller.
 */
package com.lorletro.hsm.furnaceopt.config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class Constants {
	private static Constants singleton;

	/**
	 * SlabChargingLocation tests only for side B; any other value, including A, takes its other
	 * branch.
	 */
	public final static int FURNACE_SIDE_A = 0;
	public final static int FURNACE_SIDE_B = 1;
	
	/**
	 * These codes match positions in displaySectionNames for furnaces 0–2, where Soak is 0 and
	 * Preheat is 3, and they fill the zoneSectionMapping tables.
	 */
	public final static int SECTION_SOAK = 0;
	public final static int SECTION_INTERMEDIATE = 1;
	public final static int SECTION_HEAT = 2;
	public final static int SECTION_PREHEAT = 3;
	
	/**
	 * Zones are named from 1 but valued from 0, so ZONE_1 reads element 0 of the zone-to-section
	 * tables and ZONE_9 reads element 8.
	 */
	public final static int ZONE_1 = 0;
	public final static int ZONE_2 = 1;
	public final static int ZONE_3 = 2;
	public final static int ZONE_4 = 3;
	public final static int ZONE_5 = 4;
	public final static int ZONE_6 = 5;
	public final static int ZONE_7 = 6;
	public final static int ZONE_8 = 7;
	public final static int ZONE_9 = 8;
	
	/**
	 * The first call builds the instance and loads every curve file, so a missing file shows up
	 * here as IllegalStateException.
	 */
	public static Constants getInstance() {
		if (null == singleton) {
			singleton = new Constants();
		}
		return singleton;
	}

	private Constants() {
		loadCurves();
	}

	double defaultSpecificHeat = 0.159;

	public double getDefaultSpecificHeat() {
		return defaultSpecificHeat;
	}
	
	double defaultThermalDiffusivity = 0.305;

	public double getDefaultThermalDiffusivity() {
		return defaultThermalDiffusivity;
	}

	private final double thermoAlarmThreshold = 40;

	public double getThermoAlarmThreshold() {
		return thermoAlarmThreshold;
	}

	private final double[] topScriptF = new double[] { 0.85, 0.85, 0.85, 0.85, 0.85, 0.85, 0.85, 0.85, 0.85, 0.85 };

	public double[] getTopScriptF() {
		return topScriptF;
	}

	private final double[] bottomScriptF = new double[] { 0.85, 0.85, 0.85, 0.85, 0.85, 0.85, 0.85, 0.85, 0.85, 0.85 };

	public double[] getBottomScriptF() {
		return bottomScriptF;
	}

	private final double topScriptFBase = 0.85;

	public double getTopScriptFBase() {
		return topScriptFBase;
	}

	private final double bottomScriptFBase = 0.85;

	public double getBottomScriptFBase() {
		return bottomScriptFBase;
	}

	/**
	 * Indexed by furnace 0-3. The values match the section distances below: 761 and 1049 appear in
	 * displaySectionDistances, 1049 also in sectionDistances, and 694 and 1058 appear in
	 * sectionDistances4. Change them together.
	 */
	private final double[] heatStart = new double[] { 761, 761, 761, 694 };

	public double getHeatStart(int furnaceIdx) {
		return heatStart[furnaceIdx];
	}
	
	private final double[] heatEnd = new double[] { 1049, 1049, 1049, 1058 };

	public double getHeatEnd(int furnaceIndex) {
		return heatEnd[furnaceIndex];
	}

	private final double[] areaRefrTop = new double[] { 155520, 155520, 155520, 196560 };

	public double getAreaRefrTop(int furnaceIdx) {
		return areaRefrTop[furnaceIdx];
	}

	private final double[] areaRefrBottom = new double[] { 155520, 155520, 155520, 196560 };

	public double getAreaRefrBottom(int furnaceIdx) {
		return areaRefrBottom[furnaceIdx];
	}
	
	private final double coldSteelAreaFactorTop = 1.0;

	public double getColdSteelAreaFactorTop() {
		return coldSteelAreaFactorTop;
	}

	private final double coldSteelAreaFactorBottom = 0.33;

	public double getColdSteelAreaFactorBottom() {
		return coldSteelAreaFactorBottom;
	}
	
	private int maxAutoR5IntervalSecs = 600; // timed out at 10min

	public int getMaxAutoR5IntervalSecs() {
		return maxAutoR5IntervalSecs;
	}

	private int numR5TempUsedForFeedback = 3; // Average last X R5 temps

	public int getNumR5TempUsedForFeedback() {
		return numR5TempUsedForFeedback;
	}

	/**
	 * There is one entry per furnace index 0–3; any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	int[] maxExtractToR5Time = new int[] {160, 168, 176, 185}; // per furnace index

	public int getMaxExtractToR5Time(int furnaceIndex) {
		return maxExtractToR5Time[furnaceIndex];
	}
	

	int maxExtractError = 100;

	public int getMaxExtractError() {
		return maxExtractError;
	}

	double r5Gain = 0.5;

	public double getR5Gain() {
		return r5Gain;
	}

	int r5Deadband = 5;

	public int getR5Deadband() {
		return r5Deadband;
	}

	int maxBiasError = 50;

	public int getMaxBiasError() {
		return maxBiasError;
	}

	int r5PUClamp = 5;

	public int getR5PUClamp() {
		return r5PUClamp;
	}

	
	/**
	 * All four furnaces are enabled; the value is read per furnace index.
	 */
	boolean[] r5FeedbackEnabled = new boolean[] {true, true, true, true};
	
	public boolean isR5FeedbackEnabled(int furnaceIdx) {
		return r5FeedbackEnabled[furnaceIdx];
	}

	int wideSlabWidth = 45;

	public int getWideSlabWidth() {
		return wideSlabWidth;
	}

	double furnaceTotalDistance = 1564; // loading end charge gate to roller table entry

	public double getFurnaceTotalDistance() {
		return furnaceTotalDistance;
	}

	double furnaceExtractDistance = 1475; // loading end charge gate to centerline of SDS rollers

	public double getFurnaceExtractDistance() {
		return furnaceExtractDistance;
	}

	double furnaceWidth = 426;

	public double getFurnaceWidth() {
		return furnaceWidth;
	}

	/**
	 * Only index 3 selects sectionDistances4; every other index, including out-of-range ones, gets
	 * the shared three-value array.
	 */
	double[] sectionDistances = new double[] {1337, 1049, 236};		// furnace indices 0-2
	double[] sectionDistances4 = new double[] {1058, 694, 0};	// furnace index 3
	public double[] getSectionDistances(int furnaceIdx) {
		if(furnaceIdx == 3)
			return sectionDistances4;
		return sectionDistances;
	}

	/**
	 * Each list of distances has one more entry than the matching temps and names lists, because
	 * the distances bound the sections. Furnaces 0–2 have five distances for four sections;
	 * furnace 3 has four distances for three sections.
	 */
	double[] displaySectionDistances = new double[] {1564, 1337, 1049, 761, 236};	// furnace indices 0-2
	double[] displaySectionDistances4 = new double[] {1564, 1058, 694, 236};	// furnace index 3
	public double[] getDisplaySectionDistances(int furnaceIndex) {
		if(furnaceIndex<3)
			return displaySectionDistances;
		return displaySectionDistances4;
	}

	double[] displaySectionTemps = new double[] {2300, 2000, 1500, 900};	// furnace indices 0-2
	double[] displaySectionTemps4 = new double[] {2250, 1750, 950};	// furnace index 3
	public double[] getDisplaySectionTemps(int furnaceIndex) {
		if(furnaceIndex<3)
			return displaySectionTemps;
		return displaySectionTemps4;
	}

	String[] displaySectionNames = new String[] {"Soak", "Intermediate", "Heat", "Preheat"};	// furnace indices 0-2
	String[] displaySectionNames4 = new String[] {"Soak", "Heat", "Preheat"};	// furnace index 3
	public String[] getDisplaySectionNames(int furnaceIndex) {
		if(furnaceIndex<3)
			return displaySectionNames;
		return displaySectionNames4;
	}
	
	
	/**
	 * There are twelve values in four groups of three. For furnace 3, only the first six values
	 * are nonzero.
	 */
	private final double[] defaultThermoCoupleValues = new double[] {
			800, 1300, 2100,
			800, 1400, 2100,
			800, 1300, 2100,
			800, 1400, 2100
	};
	
	private final double[] defaultThermoCoupleValues4 = new double[] {
			800, 1600, 800,
			800, 1600, 800,
			0, 0, 0, 0, 0, 0
	};
	
	public double[] getDefaultThermoCoupleValues(int furnaceIdx) {
		if(furnaceIdx==3)
			return defaultThermoCoupleValues4;
		else
			return defaultThermoCoupleValues;
	}
	
	private final double preheatToFlueDrop = 300;
	
	public double getPreheatToFlueDrop() {
		return preheatToFlueDrop;
	}
	
	private final double[] soakTempDrop = new double[] {0, 0};
	
	public double[] getSoakTempDrop() {
		return soakTempDrop;
	}
	
	private final double maxSlabTempDiff = 100;
	
	public double getMaxSlabTempDiff() {
		return maxSlabTempDiff;
	}
	
	private final double criticalSlabTemp = 1400;
	
	public double getCriticalSlabTemp() {
		return criticalSlabTemp;
	}
	
	/**
	 * The table maps each 0-based zone (ZONE_1..ZONE_9) to a SECTION_ code. On furnaces 0–2, zones
	 * 1–4 map to Soak, 5–7 to Intermediate and 8–9 to Heat. On furnace 3, zone 8 maps to
	 * Intermediate and zone 9 to Preheat. A zone index outside 0–8 throws.
	 */
	private final int[] zoneSectionMapping = {SECTION_SOAK, SECTION_SOAK, SECTION_SOAK, SECTION_SOAK, 
	                                          SECTION_INTERMEDIATE, SECTION_INTERMEDIATE, SECTION_INTERMEDIATE, 
	                                          SECTION_HEAT, SECTION_HEAT};
	private final int[] zoneSectionMapping4 = {SECTION_SOAK, SECTION_SOAK, SECTION_SOAK, SECTION_SOAK, 
	                                          SECTION_INTERMEDIATE, SECTION_INTERMEDIATE, SECTION_INTERMEDIATE, 
	                                          SECTION_INTERMEDIATE, SECTION_PREHEAT};
	/**
	 * Any furnace index of 3 or more uses the second table.
	 */
	public int getZoneToSection(int furnaceIndex, int zone) {
		if(furnaceIndex<3)
			return zoneSectionMapping[zone];
		else
			return zoneSectionMapping4[zone];
	}

	ArrayList<CurveData> enthalpyCurves = new ArrayList<CurveData>();
	ArrayList<CurveData> conductivityCurves = new ArrayList<CurveData>();

	public ArrayList<CurveData> getEnthalpyCurves() {
		return enthalpyCurves;
	}

	public ArrayList<CurveData> getConductivityCurves() {
		return conductivityCurves;
	}

	/**
	 * Each pass adds one conductivity curve and one enthalpy curve, so both lists stay aligned.
	 * List index i-1 holds file i, which means curve number n in SteelPropertyLookup reads files
	 * numbered n+1.
	 */
	private void loadCurves() {
		for (int i = 1; i <= 22; i++) {
			Point2d[] condPoints = loadCurveFile("data/conductivity" + i + ".csv");
			conductivityCurves.add(new CurveData(condPoints));
			Point2d[] enthPoints = loadCurveFile("data/enthalphy" + i + ".csv");
			enthalpyCurves.add(new CurveData(enthPoints));
		}
	}

	/**
	 * The file is read as x,y pairs and returned in file order. If the resource is absent,
	 * getResourceAsStream returns null and building the reader throws NullPointerException. That
	 * exception is caught together with IOException and rethrown as IllegalStateException naming
	 * the file.
	 */
	private Point2d[] loadCurveFile(String filename) {

		try (BufferedReader in = new BufferedReader(new InputStreamReader(this.getClass().getResourceAsStream(filename)))) {
			ArrayList<Point2d> points = new ArrayList<Point2d>();

			String line;
			// The first line is a header and is discarded without parsing.
			in.readLine();
			while ((line = in.readLine()) != null) {
				try {
					int commaIdx = line.indexOf(',');
					// The comma must have text on both sides. For example, "1000,0.2" is kept,
					// while ",5", "5," and lines without a comma are skipped. Text that does not
					// parse as a number is skipped silently by the empty catch below.
					if (commaIdx > 0 && commaIdx < (line.length() - 1)) {
						double x = Float.parseFloat(line.substring(0, commaIdx));
						double y = Float.parseFloat(line.substring(commaIdx + 1));
						points.add(new Point2d(x, y));
					}
				} catch (NumberFormatException e) {
				}
			}
			return points.toArray(new Point2d[points.size()]);

		} catch (IOException | NullPointerException ex) {
			throw new IllegalStateException("Cannot read curve file " + filename, ex);
		}

	}

	/**
	 * Calling getInstance forces all 44 curve files to load, which checks that every resource is
	 * present.
	 */
	public static void main(String[] args) {
		Constants cnsts = Constants.getInstance();
		cnsts.getEnthalpyCurves().size();
	}

}
