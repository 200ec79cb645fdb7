/*
 * Carries the state of one furnace: furnace-wide numbers and parallel per-slab arrays that the map
 * views read through getters. toBytes and fromBytes round-trip the whole object with Java
 * serialization, and exportToJson writes the same fields as pretty-printed JSON through Gson.
 * getNumSlabs takes the slab count from the coil numbers alone, so every other array a caller
 * reads by slab index needs at least that many entries. The class does no checking; each setter
 * stores exactly what it is given.
 */
package com.lorletro.hsm.griffincomponents.furnace.gui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Snapshot of one furnace: furnace-wide values plus per-slab arrays, all indexed by slab in the
 * same order as the coil numbers. Sent over the map socket as a serialized object and written as
 * the JSON state file.
 */
public class FurnaceMapData implements Serializable {

    /**
     * Java serialization compares this with the reading class's value; if it changes, bytes
     * written with the old value fail in fromBytes with InvalidClassException. Gson skips static
     * fields, so it never reaches the JSON file.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The furnace-wide values have setters only, yet they still travel in toBytes and reach the
     * JSON file, since both read fields directly rather than through getters.
     */
    private int furnaceNumber;
    private int slabLine;
    private int pacing;
    private double runningEfficiency;
    private double netEfficiency;
    private double tempLossModelBias;
    private double holdCondition;
    private long holdStartTime;
    private long limitingCoilNumber;
    private double extractedCoilNumber;
    private double extractedAimR5T;
    private double extractedR5HeadT;
    private double extractedR5BodyT;
    private double extractedR5TailT;
    /**
     * Sets the slab count and order: index i in each per-slab array refers to the slab with
     * coilNumbers[i].
     */
    private long[] coilNumbers;
    /**
     * One inner array per slab; the inner lengths are set by whoever fills it and are not checked
     * here.
     */
    private double[][] nodeTemperatures;
    private double[] heatingTimes;
    private double[] dischargeTimes;
    private double[] distIntoFurnace;
    private double[] startDistIntoFurnace;
    private double[] chargeTemp;
    private double[] enthalpy;
    private double[] length;
    private double[] width;
    private double[] thickness;
    private double[] weight;
    /**
     * One side code per slab; FurnaceSlabViewPanel compares each with Constants.FURNACE_SIDE_A and
     * draws any other code on side B.
     */
    private char[] furnaceSide;
    private double[] percentC;
    private double[] percentSi;
    private double[] percentMn;
    private double[] percentCo;
    private int[] slabReadiness;
    private double[] aimExtractTemp;
    private double[] adjAimExtractTemp;
    private double[] recipeAimExtractTemp;
    private double[] expectedTemp;
    private double[] aimR5Temp;
    private double[] avgTemp;
    private double[] measuredTopTemp;
    private double[] measuredBottomTemp;
    private int[] recipeNum;
    private boolean[] triplePass;
    private int[] minResidenceTime;
    private double[] degPerMinute;

    /**
     * The number of coil numbers; 0 until they are set.
     */
    public int getNumSlabs() {
        // Example: with five coil numbers this is 5, and a view reads indexes 0 to 4 of every
        // array it uses.
        return coilNumbers == null ? 0 : coilNumbers.length;
    }

    public void setFurnaceNumber(int furnaceNumber) { this.furnaceNumber = furnaceNumber; }

    public void setSlabLine(int slabLine) { this.slabLine = slabLine; }

    public void setPacing(int pacing) { this.pacing = pacing; }

    public void setRunningEfficiency(double runningEfficiency) { this.runningEfficiency = runningEfficiency; }

    public void setNetEfficiency(double netEfficiency) { this.netEfficiency = netEfficiency; }

    public void setTempLossModelBias(double tempLossModelBias) { this.tempLossModelBias = tempLossModelBias; }

    public void setHoldCondition(double holdCondition) { this.holdCondition = holdCondition; }

    public void setHoldStartTime(long holdStartTime) { this.holdStartTime = holdStartTime; }

    public void setLimitingCoilNumber(long limitingCoilNumber) { this.limitingCoilNumber = limitingCoilNumber; }

    public void setExtractedCoilNumber(double extractedCoilNumber) { this.extractedCoilNumber = extractedCoilNumber; }

    public void setExtractedAimR5T(double extractedAimR5T) { this.extractedAimR5T = extractedAimR5T; }

    public void setExtractedR5HeadT(double extractedR5HeadT) { this.extractedR5HeadT = extractedR5HeadT; }

    public void setExtractedR5BodyT(double extractedR5BodyT) { this.extractedR5BodyT = extractedR5BodyT; }

    public void setExtractedR5TailT(double extractedR5TailT) { this.extractedR5TailT = extractedR5TailT; }

    /**
     * Getters return the stored arrays themselves, not copies, so writing into one changes this
     * snapshot and any other holder of the same array.
     */
    public long[] getCoilNumbers() { return coilNumbers; }
    /**
     * Stores the caller's array; replacing it changes getNumSlabs at once, while the other arrays
     * keep their old lengths.
     */
    public void setCoilNumbers(long[] coilNumbers) { this.coilNumbers = coilNumbers; }

    public double[][] getNodeTemperatures() { return nodeTemperatures; }
    public void setNodeTemperatures(double[][] nodeTemperatures) { this.nodeTemperatures = nodeTemperatures; }

    public double[] getHeatingTimes() { return heatingTimes; }
    public void setHeatingTimes(double[] heatingTimes) { this.heatingTimes = heatingTimes; }

    public double[] getDischargeTimes() { return dischargeTimes; }
    public void setDischargeTimes(double[] dischargeTimes) { this.dischargeTimes = dischargeTimes; }

    public double[] getDistIntoFurnace() { return distIntoFurnace; }
    public void setDistIntoFurnace(double[] distIntoFurnace) { this.distIntoFurnace = distIntoFurnace; }

    /**
     * Like the other setter-only arrays, this is serialized and exported but has no getter in this
     * class.
     */
    public void setStartDistIntoFurnace(double[] startDistIntoFurnace) { this.startDistIntoFurnace = startDistIntoFurnace; }

    public double[] getChargeTemp() { return chargeTemp; }
    public void setChargeTemp(double[] chargeTemp) { this.chargeTemp = chargeTemp; }

    public double[] getEnthalpy() { return enthalpy; }
    public void setEnthalpy(double[] enthalpy) { this.enthalpy = enthalpy; }

    public double[] getLength() { return length; }
    public void setLength(double[] length) { this.length = length; }

    public double[] getWidth() { return width; }
    public void setWidth(double[] width) { this.width = width; }

    public double[] getThickness() { return thickness; }
    public void setThickness(double[] thickness) { this.thickness = thickness; }

    public double[] getWeight() { return weight; }
    public void setWeight(double[] weight) { this.weight = weight; }

    public char[] getFurnaceSide() { return furnaceSide; }
    public void setFurnaceSide(char[] furnaceSide) { this.furnaceSide = furnaceSide; }

    public double[] getPercentC() { return percentC; }
    public void setPercentC(double[] percentC) { this.percentC = percentC; }

    public double[] getPercentSi() { return percentSi; }
    public void setPercentSi(double[] percentSi) { this.percentSi = percentSi; }

    public double[] getPercentMn() { return percentMn; }
    public void setPercentMn(double[] percentMn) { this.percentMn = percentMn; }

    public double[] getPercentCo() { return percentCo; }
    public void setPercentCo(double[] percentCo) { this.percentCo = percentCo; }

    public void setSlabReadiness(int[] slabReadiness) { this.slabReadiness = slabReadiness; }

    public double[] getAimExtractTemp() { return aimExtractTemp; }
    public void setAimExtractTemp(double[] aimExtractTemp) { this.aimExtractTemp = aimExtractTemp; }

    public double[] getAdjAimExtractTemp() { return adjAimExtractTemp; }
    public void setAdjAimExtractTemp(double[] adjAimExtractTemp) { this.adjAimExtractTemp = adjAimExtractTemp; }

    public void setRecipeAimExtractTemp(double[] recipeAimExtractTemp) { this.recipeAimExtractTemp = recipeAimExtractTemp; }

    public void setExpectedTemp(double[] expectedTemp) { this.expectedTemp = expectedTemp; }

    public double[] getAimR5Temp() { return aimR5Temp; }
    public void setAimR5Temp(double[] aimR5Temp) { this.aimR5Temp = aimR5Temp; }

    public double[] getAvgTemp() { return avgTemp; }
    public void setAvgTemp(double[] avgTemp) { this.avgTemp = avgTemp; }

    public double[] getMeasuredTopTemp() { return measuredTopTemp; }
    public void setMeasuredTopTemp(double[] measuredTopTemp) { this.measuredTopTemp = measuredTopTemp; }

    public double[] getMeasuredBottomTemp() { return measuredBottomTemp; }
    public void setMeasuredBottomTemp(double[] measuredBottomTemp) { this.measuredBottomTemp = measuredBottomTemp; }

    public int[] getRecipeNum() { return recipeNum; }
    public void setRecipeNum(int[] recipeNum) { this.recipeNum = recipeNum; }

    public boolean[] getTriplePass() { return triplePass; }
    public void setTriplePass(boolean[] triplePass) { this.triplePass = triplePass; }

    public void setMinResidenceTime(int[] minResidenceTime) { this.minResidenceTime = minResidenceTime; }

    public double[] getDegPerMinute() { return degPerMinute; }
    public void setDegPerMinute(double[] degPerMinute) { this.degPerMinute = degPerMinute; }
    /**
     * The stream is closed at the end of the try, which flushes its buffered bytes into bos, so
     * toByteArray must run after the block to get the complete object.
     */
    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ObjectOutputStream oos = new ObjectOutputStream(bos)) {
            // Writes every non-static, non-transient field, so a null array stays null after
            // fromBytes.
            oos.writeObject(this);
        }
        return bos.toByteArray();
    }

    /**
     * Reads one object from bytes made by toBytes; the cast throws ClassCastException if the
     * stream holds another class.
     */
    public static FurnaceMapData fromBytes(byte[] bytes) throws IOException, ClassNotFoundException {
        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return (FurnaceMapData) ois.readObject();
        }
    }

    /**
     * Writes every field to the file as JSON, replacing its contents.
     */
    public void exportToJson(File file) throws IOException {
        // Gson leaves out null fields by default, since serializeNulls is not set, so an unset
        // array is absent from the file rather than written as null.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        // The file is created if absent; try-with-resources closes, and so flushes, the writer
        // even when toJson throws.
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            // Gson reads the fields by reflection, so a field added to this class shows up in the
            // JSON with no other change.
            gson.toJson(this, writer);
        }
    }
}
