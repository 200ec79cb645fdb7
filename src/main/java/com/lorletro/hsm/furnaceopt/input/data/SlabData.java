/*
 * Holds the state of one slab in a reheat furnace: size, chemistry, furnace side, aims, measured
 * and calculated temperatures, and a list of history snapshots. While the slab is in the furnace,
 * callers set fields and call updateHistory to append a snapshot of the current values.
 * saveToFolder writes an info line and the history rows to a CSV whose name is built from the coil
 * number and timeOut. getSlabData rebuilds that same name to read a slab back, and getSlabInfos
 * recovers coil number and extract time from file names alone. isReadyForExtract decides from the
 * five calculated node temperatures whether the slab can be extracted.
 */
package com.lorletro.hsm.furnaceopt.input.data;

import com.griffinopensystems.utils.text.TextUtils;
import com.lorletro.hsm.furnaceopt.config.Constants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Java serialization is supported as well as the CSV format; readResolve patches objects read from
 * streams that lack the history list.
 */
public class SlabData implements Serializable {
	private static final long serialVersionUID = 1L;

	long coilNumber;
	/**
	 * Set to the current time by the default constructor; saved and reloaded as a date with
	 * whole-second precision, so milliseconds are lost on a round trip.
	 */
	long timeIn;
	/**
	 * Also forms part of the save file name, so it must hold its final value before saveToFolder
	 * is called.
	 */
	long timeOut;
	int furnaceNumber;
	/**
	 * Compared only against Constants.FURNACE_SIDE_A; any other value is treated as side B when
	 * shown or saved.
	 */
	int furnaceSide;
	double width;
	double thickness;
	double length;
	double weight;
	int aimR5Temp;
	double aimExtractT;
	double adjAimExtractT;
	double recipeAimExtractT;
	double degPerMinute;
	int readiness;
	double expectedTemp;
	double chargeTemp;
	double chargeEnthalpy;
	int recipe;
	double percentC;
	double percentSi;
	double percentP;
	double percentMn;
	double percentCo;
	int propertyCurve;
	double totalEnthalpy;

	int measuredR5HeadTemp;
	int measuredR5BodyTemp;
	int measuredR5TailTemp;
	int measuredR5AvgTemp;

	int extractToR5Time;

	double heatingTimeMins;
	double distanceIntoFurnace;
	double startDistanceIntoFurnace;

	double calcAvgTemp;

	double measuredTopTemp;
	double measuredBottomTemp;

	double dischargeTime;

	boolean initialized;
	boolean critical;

	boolean invalidTemperature;

	double sideADistance;
	double sideBDistance;

	/**
	 * Five through-thickness nodes, index 0 top, 2 middle, 4 bottom, as the calc getters and
	 * setters show; the array instance is never replaced after construction except in the copy
	 * constructor.
	 */
	double[] calculatedTemperatures = new double[5];

	boolean triplePass;
	int minimumResidenceTimeMins;

	ArrayList<SlabHistTemp> slabHistTemps = new ArrayList<SlabHistTemp>();

	/**
	 * getSlabData overwrites timeIn from the file, so the current-time stamp only lasts for slabs
	 * created live.
	 */
	public SlabData() {
		initialized = false;
		timeIn = System.currentTimeMillis();
	}

	/**
	 * Copies every field; the node array and the history list are rebuilt, so writing to them on
	 * the copy leaves the source untouched.
	 */
	public SlabData(SlabData from) {
		coilNumber = from.coilNumber;
		timeIn = from.timeIn;
		timeOut = from.timeOut;
		furnaceNumber = from.furnaceNumber;
		furnaceSide = from.furnaceSide;
		width = from.width;
		thickness = from.thickness;
		chargeTemp = from.chargeTemp;
		chargeEnthalpy = from.chargeEnthalpy;
		length = from.length;
		weight = from.weight;
		aimR5Temp = from.aimR5Temp;
		recipe = from.recipe;
		percentC = from.percentC;
		percentSi = from.percentSi;
		percentP = from.percentP;
		percentMn = from.percentMn;
		percentCo = from.percentCo;
		propertyCurve = from.propertyCurve;

		totalEnthalpy = from.totalEnthalpy;

		measuredR5HeadTemp = from.measuredR5HeadTemp;
		measuredR5BodyTemp = from.measuredR5BodyTemp;
		measuredR5TailTemp = from.measuredR5TailTemp;
		measuredR5AvgTemp = from.measuredR5AvgTemp;

		extractToR5Time = from.extractToR5Time;

		heatingTimeMins = from.heatingTimeMins;
		distanceIntoFurnace = from.distanceIntoFurnace;
		startDistanceIntoFurnace = from.startDistanceIntoFurnace;

		calcAvgTemp = from.calcAvgTemp;

		measuredTopTemp = from.measuredTopTemp;
		measuredBottomTemp = from.measuredBottomTemp;

		aimExtractT = from.aimExtractT;
		adjAimExtractT = from.adjAimExtractT;
		recipeAimExtractT = from.recipeAimExtractT;
		degPerMinute = from.degPerMinute;
		readiness = from.readiness;
		expectedTemp = from.expectedTemp;

		dischargeTime = from.dischargeTime;

		initialized = from.initialized;
		critical = from.critical;

		invalidTemperature = from.invalidTemperature;

		sideADistance = from.sideADistance;
		sideBDistance = from.sideBDistance;

		calculatedTemperatures = new double[5];
		// Assumes the source array holds at least five values; a shorter one makes arraycopy
		// throw.
		System.arraycopy(from.calculatedTemperatures, 0, calculatedTemperatures, 0, 5);

		slabHistTemps = new ArrayList<SlabHistTemp>();

		triplePass = from.triplePass;

		minimumResidenceTimeMins = from.minimumResidenceTimeMins;

		for (SlabHistTemp hist : from.slabHistTemps) {
			// Each history entry is rebuilt through the SlabHistTemp copy constructor, not added
			// by reference.
			slabHistTemps.add(new SlabHistTemp(hist));
		}
	}

	// for reading old files
	private Object readResolve() {
		// Deserialization does not run field initializers, so a stream without slabHistTemps
		// leaves it null; an empty list keeps updateHistory, clearHistory and saveToFolder from
		// failing on such objects.
		if (slabHistTemps == null) {
			slabHistTemps = new ArrayList<SlabHistTemp>();
		}
		return this;
	}

	public long getCoilNumber() {
		return coilNumber;
	}

	public void setCoilNumber(long coilNumber) {
		this.coilNumber = coilNumber;
	}

	public long getTimeIn() {
		return timeIn;
	}

	public void setTimeIn(long timeIn) {
		this.timeIn = timeIn;
	}

	public long getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(long timeOut) {
		this.timeOut = timeOut;
	}

	public int getFurnaceNumber() {
		return furnaceNumber;
	}

	public void setFurnaceNumber(int furnaceNumber) {
		this.furnaceNumber = furnaceNumber;
	}

	public int getFurnaceSide() {
		return furnaceSide;
	}

	/**
	 * Same A/B mapping as the FurnaceSide column in saveToFolder: only FURNACE_SIDE_A gives 'A'.
	 */
	public char getFurnaceSideChar() {
		if (furnaceSide == Constants.FURNACE_SIDE_A) {
			return 'A';
		}
		return 'B';
	}

	public void setFurnaceSide(int furnaceSide) {
		this.furnaceSide = furnaceSide;
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public double getThickness() {
		return thickness;
	}

	public void setThickness(double thickness) {
		this.thickness = thickness;
	}

	public double getLength() {
		return length;
	}

	public void setLength(double length) {
		this.length = length;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public int getAimR5Temp() {
		return aimR5Temp;
	}

	public void setAimR5Temp(int aimR5Temp) {
		this.aimR5Temp = aimR5Temp;
	}

	public double getAimExtractT() {
		return aimExtractT;
	}

	public void setAimExtractT(double aimExtractT) {
		this.aimExtractT = aimExtractT;
	}

	public double getDegPerMinute() {
		return degPerMinute;
	}

	public void setDegPerMinute(double degPerMinute) {
		this.degPerMinute = degPerMinute;
	}

	public int getReadiness() {
		return readiness;
	}

	public void setReadiness(int readiness) {
		this.readiness = readiness;
	}

	public double getAdjAimExtractT() {
		return adjAimExtractT;
	}

	public void setAdjAimExtractT(double adjAimExtractT) {
		this.adjAimExtractT = adjAimExtractT;
	}

	public double getRecipeAimExtractT() {
		return recipeAimExtractT;
	}

	public void setRecipeAimExtractT(double recipeAimExtractT) {
		this.recipeAimExtractT = recipeAimExtractT;
	}

	public void setExpectedTemp(double expectedTemp) {
		this.expectedTemp = expectedTemp;
	}

	public double getExpectedTemp() {
		return expectedTemp;
	}

	public double getChargeTemp() {
		return chargeTemp;
	}

	public void setChargeTemp(double chargeTemp) {
		this.chargeTemp = chargeTemp;
	}

	public double getChargeEnthalpy() {
		return chargeEnthalpy;
	}

	public void setChargeEnthalpy(double chargeEnthalpy) {
		this.chargeEnthalpy = chargeEnthalpy;
	}

	public int getRecipe() {
		return recipe;
	}

	public void setRecipe(int recipe) {
		this.recipe = recipe;
	}

	public double getPercentC() {
		return percentC;
	}

	public void setPercentC(double percentC) {
		this.percentC = percentC;
	}

	public double getPercentSi() {
		return percentSi;
	}

	public void setPercentSi(double percentSi) {
		this.percentSi = percentSi;
	}

	public double getPercentMn() {
		return percentMn;
	}

	public double getPercentCo() {
		return percentCo;
	}

	public void setPercentCo(double percentCo) {
		this.percentCo = percentCo;
	}

	public void setPercentMn(double percentMn) {
		this.percentMn = percentMn;
	}

	public int getPropertyCurve() {
		return propertyCurve;
	}

	public void setPropertyCurve(int propertyCurve) {
		this.propertyCurve = propertyCurve;
	}

	// R5 Measured Temperatures
	public int getMeasuredR5HeadTemp() {
		return measuredR5HeadTemp;
	}

	public void setMeasuredR5HeadTemp(int measuredR5HeadTemp) {
		this.measuredR5HeadTemp = measuredR5HeadTemp;
	}

	public int getMeasuredR5BodyTemp() {
		return measuredR5BodyTemp;
	}

	public void setMeasuredR5BodyTemp(int measuredR5BodyTemp) {
		this.measuredR5BodyTemp = measuredR5BodyTemp;
	}

	public int getMeasuredR5TailTemp() {
		return measuredR5TailTemp;
	}

	public void setMeasuredR5TailTemp(int measuredR5TailTemp) {
		this.measuredR5TailTemp = measuredR5TailTemp;
	}

	public int getMeasuredR5AvgTemp() {
		return measuredR5AvgTemp;
	}

	public void setMeasuredR5AvgTemp(int measuredR5AvgTemp) {
		this.measuredR5AvgTemp = measuredR5AvgTemp;
	}

	// extract to r5
	public int getExtractToR5Time() {
		return extractToR5Time;
	}

	public void setExtractToR5Time(int extractToR5Time) {
		this.extractToR5Time = extractToR5Time;
	}

	// Heating Information
	public double getHeatingTimeMins() {
		return heatingTimeMins;
	}

	public void setHeatingTimeMins(double val) {
		heatingTimeMins = val;
	}

	public double getDistanceIntoFurnace() {
		return distanceIntoFurnace;
	}

	public void setDistanceIntoFurnace(double distanceIntoFurnace) {
		this.distanceIntoFurnace = distanceIntoFurnace;
	}

	public double getStartDistanceIntFurnace() {
		return startDistanceIntoFurnace;
	}

	public void setStartDistanceIntoFurnace(double startDistance) {
		startDistanceIntoFurnace = startDistance;
	}

	public double getCalcTopTemp() {
		return calculatedTemperatures[0];
	}

	public void setCalcTopTemp(double calcTopTemp) {
		calculatedTemperatures[0] = calcTopTemp;
	}

	public double getCalcMidTopTemp() {
		return calculatedTemperatures[1];
	}

	public void setCalcMidTopTemp(double calcMidTopTemp) {
		calculatedTemperatures[1] = calcMidTopTemp;
	}

	public double getCalcMidTemp() {
		return calculatedTemperatures[2];
	}

	public void setCalcMidTemp(double calcMidTemp) {
		calculatedTemperatures[2] = calcMidTemp;
	}

	public double getCalcMidBottomTemp() {
		return calculatedTemperatures[3];
	}

	public void setCalcMidBottomTemp(double calcMidBottomTemp) {
		calculatedTemperatures[3] = calcMidBottomTemp;
	}

	public double getCalcBottomTemp() {
		return calculatedTemperatures[4];
	}

	public void setCalcBottomTemp(double calcBottomTemp) {
		calculatedTemperatures[4] = calcBottomTemp;
	}

	/**
	 * Returns the live array, not a copy; writes to it change this slab and are seen by
	 * isReadyForExtract and the next updateHistory.
	 */
	public double[] getCalculatedTemperatures() {
		return calculatedTemperatures;
	}

	/**
	 * Copies the first five values into the existing array so references held from
	 * getCalculatedTemperatures stay valid; vals with fewer than five elements throws.
	 */
	public void setCalculatedTemperatures(double[] vals) {
		System.arraycopy(vals, 0, calculatedTemperatures, 0, 5);;
	}

	public double getCalcAvgTemp() {
		return calcAvgTemp;
	}

	public void setCalcAvgTemp(double calcAvgTemp) {
		this.calcAvgTemp = calcAvgTemp;
	}

	public double getMeasuredTopTemp() {
		return measuredTopTemp;
	}

	public void setMeasuredTopTemp(double measuredTopTemp) {
		this.measuredTopTemp = measuredTopTemp;
	}

	public double getMeasuredBottomTemp() {
		return measuredBottomTemp;
	}

	public void setMeasuredBottomTemp(double measuredBottomTemp) {
		this.measuredBottomTemp = measuredBottomTemp;
	}

	// Total Enthalpy
	public double getTotalEnthalpy() {
		return totalEnthalpy;
	}

	public void setTotalEnthalpy(double val) {
		totalEnthalpy = val;
	}

	/**
	 * Scales by one million, e.g. a totalEnthalpy of 2,500,000 returns 2.5.
	 */
	public double getTotalEnthalpyMMBTU() {
		return totalEnthalpy / 1.0E6;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public boolean isCritical() {
		return critical;
	}

	public void setCritical(boolean critical) {
		this.critical = critical;
	}

	public boolean isInvalidTemperature() {
		return invalidTemperature;
	}

	public void setInvalidTemperature(boolean invalidTemperature) {
		this.invalidTemperature = invalidTemperature;
	}

	// Discharge Time
	public double getDischargeTime() {
		return dischargeTime;
	}

	public void setDischargeTime(double dischargeTime) {
		this.dischargeTime = dischargeTime;
	}

	// Slab History
	public void clearHistory() {
		slabHistTemps.clear();
	}

	/**
	 * Takes a snapshot of the current position, measured, calculated and expected temperatures,
	 * and enthalpy, so call it after those fields are updated for the step; the node array is
	 * handed to SlabHistTemp as is.
	 */
	public void updateHistory() {
		SlabHistTemp histTemp = new SlabHistTemp(distanceIntoFurnace, measuredTopTemp, measuredBottomTemp, heatingTimeMins, calculatedTemperatures, calcAvgTemp, expectedTemp, totalEnthalpy);
		slabHistTemps.add(histTemp);
	}

	/**
	 * Returns the live list; saveToFolder writes its entries in list order.
	 */
	public ArrayList<SlabHistTemp> getSlabHistTemps() {
		return slabHistTemps;
	}

	// Side A distance
	public double getSideADistance() {
		return sideADistance;
	}

	public void setSideADistance(double val) {
		sideADistance = val;
	}

	// Side B distance
	public double getSideBDistance() {
		return sideBDistance;
	}

	public void setSideBDistance(double val) {
		sideBDistance = val;
	}

	// Triple Pass
	public boolean isTriplePass() {
		return triplePass;
	}

	public void setTriplePass(boolean val) {
		triplePass = val;
	}

	// Minimum Residence Time
	public int getMinimumResidenceTimeMins() {
		return minimumResidenceTimeMins;
	}

	public void setMinimumResidenceTimeMins(int val) {
		minimumResidenceTimeMins = val;
	}

	public boolean isReadyForExtract(double r5Bias) {
		// r5Bias shifts the aim, e.g. aimExtractT 1200 with r5Bias 10 gives a goal of 1210.
		double goalTemp = aimExtractT + r5Bias;
		// End nodes get half weight and the weights sum to four, so this is a trapezoid-rule
		// average over the thickness: nodes 1200, 1210, 1220, 1230, 1240 give (600 + 1210 + 1220 +
		// 1230 + 620) / 4 = 1220, which is above 1210.
		double ave =
				((0.5 * calculatedTemperatures[0])
				+ calculatedTemperatures[1]
				+ calculatedTemperatures[2]
				+ calculatedTemperatures[3]
				+ (0.5* calculatedTemperatures[4])) / 4.0;
		// With the nodes above, topMidDiff is 1200 - 1220 = -20, so the limit test passes whenever
		// the configured maximum is above -20.
		double topMidDiff = (calculatedTemperatures[0] - calculatedTemperatures[2]);
		// The slab is ready only when the weighted average is above the goal and either the
		// top-to-middle difference is below the configured limit or both top and middle are above
		// the goal. topMidDiff is signed, so a middle hotter than the top gives a negative value.
		return (ave > goalTemp) && (topMidDiff < Constants.getInstance().getMaxSlabTempDiff() || (calculatedTemperatures[0] > goalTemp && calculatedTemperatures[2] > goalTemp));
	}

	/**
	 * Used for the TimeIn, TimeOut and history Date columns in both saveToFolder and getSlabData,
	 * so the two stay in step; the format has no milliseconds.
	 */
	private final static SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

	/**
	 * Only the fields written below survive a save and load; others, such as the calculated node
	 * temperatures, heating time and distances, come back at their defaults.
	 */
	public void saveToFolder(File saveFolder) throws IOException {
		// Delete any old files for this coil, whatever their out time
		for (File f : saveFolder.listFiles()) {
			// The file name carries timeOut, so a changed out time would otherwise leave a second
			// file for the same coil. The leading dash keeps coil 123 from matching a file ending
			// in -45123.csv.
			if (f.getName().endsWith("-" + getCoilNumber() + ".csv")) {
				f.delete();
			}
		}

		File saveFile = new File(saveFolder, getSaveFileName(coilNumber, new Date(getTimeOut())));
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(saveFile))) {
			writer.write(infoHeader);
			writer.newLine();
			// Twenty-three values in infoHeader order; getSlabData reads them back by position, so
			// any change here must be mirrored there.
			writer.write(getCoilNumber() + ",");
			writer.write(TextUtils.FormatDouble(getLength()) + ",");
			writer.write(TextUtils.FormatDouble(getWidth()) + ",");
			writer.write(TextUtils.FormatDouble(getThickness()) + ",");
			writer.write(TextUtils.FormatDouble(getWeight()) + ",");
			writer.write(TextUtils.FormatDouble(getPercentC()) + ",");
			writer.write(TextUtils.FormatDouble(getPercentSi()) + ",");
			writer.write(TextUtils.FormatDouble(getPercentMn()) + ",");
			writer.write(TextUtils.FormatDouble(getPercentCo()) + ",");
			// Written as 1 or 0; the reader treats only 1 as true.
			writer.write((isTriplePass() ? Integer.toString(1) : Integer.toString(0))  + ",");
			writer.write(getFurnaceNumber() + ",");
			writer.write((getFurnaceSide() == Constants.FURNACE_SIDE_A ? 'A' : 'B') + ",");
			writer.write(dateFormat.format(new Date(getTimeIn())) + ",");
			writer.write(dateFormat.format(new Date(getTimeOut())) + ",");
			writer.write(getRecipe() + ",");
			writer.write(TextUtils.FormatDouble(getAimExtractT()) + ",");
			writer.write(getAimR5Temp() + ",");
			writer.write(getExtractToR5Time() + ",");
			writer.write(getMeasuredR5HeadTemp() + ",");
			writer.write(getMeasuredR5BodyTemp() + ",");
			writer.write(getMeasuredR5TailTemp() + ",");
			writer.write(getMeasuredR5AvgTemp() + ",");
			// Written with Double's default string form rather than FormatDouble;
			// Double.parseDouble reads either.
			writer.write(getAdjAimExtractT() + "");
			writer.newLine();

			// getSlabData reads every line after this header as a history row, so nothing else may
			// follow the rows.
			writer.write(histHeader);
			writer.newLine();

			// One row of thirteen values per snapshot, in histHeader column order.
			for (SlabHistTemp histTemp : getSlabHistTemps()) {
				writer.write(dateFormat.format(new Date(histTemp.time)) + ",");
				writer.write(TextUtils.FormatDouble(histTemp.distanceIntoFurnace) + ",");
				writer.write(TextUtils.FormatDouble(histTemp.heatingTime) + ",");
				writer.write(TextUtils.FormatDouble(histTemp.measuredTopTemperature) + ",");
				writer.write(TextUtils.FormatDouble(histTemp.measuredBottomTemperature) + ",");
				writer.write(TextUtils.FormatDouble(histTemp.nodeTemperatures[0]) + ",");
				writer.write(TextUtils.FormatDouble(histTemp.nodeTemperatures[1]) + ",");
				writer.write(TextUtils.FormatDouble(histTemp.nodeTemperatures[2]) + ",");
				writer.write(TextUtils.FormatDouble(histTemp.nodeTemperatures[3]) + ",");
				writer.write(TextUtils.FormatDouble(histTemp.nodeTemperatures[4]) + ",");
				writer.write(TextUtils.FormatDouble(histTemp.averageTemp) + ",");
				writer.write(TextUtils.FormatDouble(histTemp.expectedTemp) + ",");
				writer.write(TextUtils.FormatDouble(histTemp.totalEnthalpy));
				writer.newLine();
			}

			writer.flush();
		}
	}

	private static final String infoHeader = "CoilNumber,Length,Width,Thickness,Weight,PercentC,PercentSi,PercentMn,PercentCo,TriplePass,FurnaceNumber,FurnaceSide,TimeIn,TimeOut,Recipe,AimExtTemp,AimR5Temp,ExtractToR5Time,R5HeadTemp,R5BodyTemp,R5TailTemp,R5AvgTemp,OptAimDischargeTemp";
	private static final String histHeader = "Date,Distance,HeatingMins,MeasuredTopTemp,MeasuredBottomTemp,TopTemp,TopMidTemp,MidTemp,MidBottomTemp,BottomTemp,AvgTemp,ExpectedTemp,TotalEnthalpy";

	/**
	 * The name is rebuilt from extDate, so extDate must format to the same second as the timeOut
	 * used at save time; a value from getSlabInfos does. Returns null when the file is missing or
	 * unreadable, while malformed content throws NumberFormatException, ParseException or an index
	 * exception.
	 */
	public static SlabData getSlabData(File folder, long slabId, long extDate) throws IOException, ParseException {
		File slabFile = new File(folder, getSaveFileName(slabId, new Date(extDate)));
		if (!slabFile.canRead()) {
			return null;
		}

		try (BufferedReader reader = new BufferedReader(new FileReader(slabFile))) {
			// Info Header
			reader.readLine();

			// Info Line
			String line = reader.readLine();
			String[] tokens = splitCSVTokens(line);
			int idx = 0;

			// Uses the default constructor, so timeIn briefly holds the current time until the
			// parsed value replaces it, and initialized stays false.
			SlabData slabData = new SlabData();
			slabData.coilNumber = Long.parseLong(tokens[idx++]);
			slabData.length =Double.parseDouble(tokens[idx++]);
			slabData.width = Double.parseDouble(tokens[idx++]);
			slabData.thickness = Double.parseDouble(tokens[idx++]);
			slabData.weight = Double.parseDouble(tokens[idx++]);
			slabData.percentC = Double.parseDouble(tokens[idx++]);
			slabData.percentSi = Double.parseDouble(tokens[idx++]);
			slabData.percentMn = Double.parseDouble(tokens[idx++]);
			slabData.percentCo = Double.parseDouble(tokens[idx++]);
			slabData.triplePass = Integer.parseInt(tokens[idx++]) == 1;
			slabData.furnaceNumber = Integer.parseInt(tokens[idx++]);
			// Any side token not starting with 'A' maps to side B.
			slabData.furnaceSide = tokens[idx++].charAt(0) == 'A' ? Constants.FURNACE_SIDE_A : Constants.FURNACE_SIDE_B;
			slabData.timeIn = dateFormat.parse(tokens[idx++]).getTime();
			slabData.timeOut = dateFormat.parse(tokens[idx++]).getTime();
			slabData.recipe = Integer.parseInt(tokens[idx++]);
			slabData.aimExtractT = Double.parseDouble(tokens[idx++]);
			slabData.aimR5Temp = Integer.parseInt(tokens[idx++]);
			slabData.extractToR5Time = Integer.parseInt(tokens[idx++]);
			slabData.measuredR5HeadTemp = Integer.parseInt(tokens[idx++]);
			slabData.measuredR5BodyTemp = Integer.parseInt(tokens[idx++]);
			slabData.measuredR5TailTemp = Integer.parseInt(tokens[idx++]);
			slabData.measuredR5AvgTemp = Integer.parseInt(tokens[idx++]);
			slabData.adjAimExtractT = Double.parseDouble(tokens[idx++]);

			// Hist Header
			reader.readLine();

			// Hist Lines
			while ((line = reader.readLine()) != null) {
				tokens = splitCSVTokens(line);
				idx = 0;

				SlabHistTemp histTemp = new SlabHistTemp();
				histTemp.time = dateFormat.parse(tokens[idx++]).getTime();
				histTemp.distanceIntoFurnace = Double.parseDouble(tokens[idx++]);
				histTemp.heatingTime = Double.parseDouble(tokens[idx++]);
				histTemp.measuredTopTemperature = Double.parseDouble(tokens[idx++]);
				histTemp.measuredBottomTemperature = Double.parseDouble(tokens[idx++]);
				histTemp.nodeTemperatures = new double[5];
				histTemp.nodeTemperatures[0] = Double.parseDouble(tokens[idx++]);
				histTemp.nodeTemperatures[1] = Double.parseDouble(tokens[idx++]);
				histTemp.nodeTemperatures[2] = Double.parseDouble(tokens[idx++]);
				histTemp.nodeTemperatures[3] = Double.parseDouble(tokens[idx++]);
				histTemp.nodeTemperatures[4] = Double.parseDouble(tokens[idx++]);
				histTemp.averageTemp = Double.parseDouble(tokens[idx++]);
				histTemp.expectedTemp = Double.parseDouble(tokens[idx++]);
				histTemp.totalEnthalpy = Double.parseDouble(tokens[idx++]);

				slabData.slabHistTemps.add(histTemp);
			}

			return slabData;
		}
	}

	/**
	 * StringTokenizer treats runs of commas as one separator and drops empty fields, so "1,,2"
	 * gives ["1", "2"], and an empty value shifts every later column left. Tokens are trimmed, and
	 * quoted commas are not recognized.
	 */
	private static String[] splitCSVTokens(String line) {
		StringTokenizer strTok = new StringTokenizer(line, ",");
		ArrayList<String> tokens = new ArrayList<String>();
		while (strTok.hasMoreTokens()) {
			tokens.add(strTok.nextToken().trim());
		}

		return tokens.toArray(new String[tokens.size()]);
	}

	/**
	 * Returns one pair per save file: index 0 is the coil number and index 1 is the extract time
	 * in milliseconds, parsed from the name. That time can be passed straight to getSlabData. The
	 * folder must be an existing directory, since listFiles returns null otherwise.
	 */
	public static ArrayList<long[]> getSlabInfos(File folder) {
		ArrayList<long[]> retval = new ArrayList<long[]>();

		File[] files = folder.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// The "coil-" prefix test is case sensitive, so lowercasing the name below only
				// affects the rest of it.
				return name.startsWith("coil-") && name.endsWith(".csv");
			}
		});

		for (File file : files) {
			try {
				String nameStr = file.getName().toLowerCase();
				// Strips the five-character "coil-" prefix and the extension, leaving
				// "<yyyyMMddHHmmss>-<coil number>".
				nameStr = nameStr.substring(5, nameStr.lastIndexOf(".csv"));

				// The first dash separates the timestamp from the coil id; a name without one is
				// skipped silently.
				if (nameStr.indexOf('-') >= 0) {
					String dateStr = nameStr.substring(0, nameStr.indexOf('-'));
					String coilIdStr = nameStr.substring(nameStr.indexOf('-') + 1);
					long [] fileInfo = new long[2];
					fileInfo[0] = Long.parseLong(coilIdStr);
					fileInfo[1] = fileNameDateFormat.parse(dateStr).getTime();

					retval.add(fileInfo);
				}
			} catch (NumberFormatException | ParseException e) {
				// skip files whose names do not follow the save file pattern
			}
		}

		return retval;
	}

	/**
	 * Second precision with no separators, so the timestamp has no dashes and the first dash in a
	 * name always ends it.
	 */
	private final static SimpleDateFormat fileNameDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

	/**
	 * Shared by saveToFolder, getSlabData and, through its pattern, getSlabInfos; the same coil
	 * and extract second always give the same name, which is how a later save replaces an earlier
	 * one.
	 */
	static String getSaveFileName(long coilNumber, Date extractTime) {
		return "coil-" + fileNameDateFormat.format(extractTime) + "-" + coilNumber + ".csv";
	}
}
