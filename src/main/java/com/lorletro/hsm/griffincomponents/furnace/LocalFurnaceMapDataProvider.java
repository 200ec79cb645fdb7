/*
 * Builds a furnace map snapshot from a runtime data model and hands it to GUI listeners; each
 * per-furnace variable in the model is named with the furnace name and a dot. The constructor
 * subscribes to the model. Each change event rebuilds the whole snapshot in updateData and then
 * forwards the same event to the registered listeners, which read the new snapshot through
 * getFurnaceMapData. Slab clearing and removal go as remote function calls to the running app,
 * found by the design's save file. Coil history is read from file names in the furnace's history
 * folder.
 */
package com.lorletro.hsm.griffincomponents.furnace;

import com.griffinopensystems.design.runtime.IAppRemoteInterface;
import com.griffinopensystems.design.runtime.RuntimeApp;
import com.griffinopensystems.design.runtime.data.IAppRuntimeData;
import com.lorletro.hsm.furnaceopt.input.data.SlabData;
import com.lorletro.hsm.griffincomponents.furnace.gui.FurnaceMapData;
import com.lorletro.hsm.griffincomponents.furnace.gui.IFurnaceMapDataProvider;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class LocalFurnaceMapDataProvider implements IFurnaceMapDataProvider, PropertyChangeListener {

    Furnace furnace;
    IAppRuntimeData realtimeData;
    ArrayList<PropertyChangeListener> listeners = new ArrayList<>();
    /**
     * Empty until the first change event triggers updateData; after that it is replaced whole,
     * never edited in place.
     */
    FurnaceMapData furnaceMapData = new FurnaceMapData();
    /**
     * Furnace name plus a dot: furnace F1 gives F1.NumberOfSlabs. getRealtimeValue adds it only
     * when asked.
     */
    String varPrefix;

    public LocalFurnaceMapDataProvider(Furnace furnace, IAppRuntimeData dataModel) {
        varPrefix = furnace.getName() + ".";
        this.furnace = furnace;
        realtimeData = dataModel;
        // Registering here means every property change in the model, whatever variable it
        // concerns, triggers a full rebuild.
        realtimeData.addPropertyChangeListener(this);
    }

    @Override
    public FurnaceMapData getFurnaceMapData() {
        return furnaceMapData;
    }

    @Override
    public Furnace getFurnace() {
        return furnace;
    }

    @Override
    public void propertyChange(PropertyChangeEvent pce) {
        // The snapshot is rebuilt before forwarding, so a listener that calls getFurnaceMapData in
        // its handler sees data for this event. If the rebuild throws, no listener is notified.
        updateData();
        listeners.stream().forEach((listener) -> {
            listener.propertyChange(pce);
        });
    }

    @Override
    public boolean clearSlabs() {
        try {
            // Any failure, including a failed lookup or a failed remote call, is turned into false
            // rather than thrown.
            IAppRemoteInterface gappInterface = RuntimeApp.getRemoteInterface(furnace.getDesign().getSaveFile());
            gappInterface.remoteFunctionCall(furnace.getName(), "clearAllSlabsInFurnace", new Object[0]);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public void removeSlab(int index) throws Exception {
        // The printed count comes from the local furnace object, not the remote app; exceptions
        // from the remote call reach the caller.
        System.err.println("remove slab activated: " + furnace.slabs.size() + " slabs in furnace");
        IAppRemoteInterface gappInterface = RuntimeApp.getRemoteInterface(furnace.getDesign().getSaveFile());
        gappInterface.remoteFunctionCall(furnace.getName(), "removeSlab", new Object[]{index});
    }

    @Override
    public void updateSlab(int index, SlabData slab) {
    }

    /**
     * Copies the first size values. The source must hold at least that many, else System.arraycopy
     * throws. Size 0 gives an empty array, and entries past size are dropped.
     */
    double[] getClonedDoubleArray(double[] array, int size) {
        double[] retval = new double[size];
        System.arraycopy(array, 0, retval, 0, size);
        return retval;
    }

    boolean[] getClonedBooleanArray(double[] array, int size) {
        boolean[] retval = new boolean[size];
        for (int i = 0; i < size; i++) {
            // Rounds before testing, so 0.4 gives false, while 0.6 and -0.6 give true. -0.5 rounds
            // to 0 and gives false.
            retval[i] = (int) Math.round(array[i]) != 0;
        }
        return retval;
    }

    int[] getClonedIntArray(double[] array, int size) {
        int[] retval = new int[size];
        for (int i = 0; i < size; i++) {
            // Rounds to nearest, unlike the plain casts used for coil and recipe numbers in
            // updateData: 3.6 becomes 4 here but 3 there.
            retval[i] = (int) Math.round(array[i]);
        }
        return retval;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Kept in a plain list with no removal, so a listener added twice is notified twice per
        // event.
        listeners.add(listener);
    }

    /**
     * Every array read below must have at least numSlabs elements, or an index exception aborts
     * the rebuild. In that case the old snapshot stays in place, because the field is assigned
     * only at the end.
     */
    public void updateData() {
        FurnaceMapData tmpMapData;
        // Truncated, not rounded: a value of 2.7 gives 2 slabs, while SlabLine below would round
        // 2.7 to 3.
        int numSlabs = (int) realtimeData.getDoubleValue(varPrefix + "NumberOfSlabs").doubleValue();
        tmpMapData = new FurnaceMapData();

        tmpMapData.setFurnaceNumber(furnace.getFurnaceNumberInt());

        int slabLine = (int) Math.round(realtimeData.getDoubleValue(varPrefix + "SlabLine").doubleValue());
        tmpMapData.setSlabLine(slabLine);

        double[] tmpArr;

        tmpArr = realtimeData.getDoubleArrayValue(varPrefix + "CoilNumbers");
        long[] coilNumbers = new long[numSlabs];
        for (int i = 0; i < numSlabs; i++) {
            // The cast truncates toward zero, so a fractional coil number loses its fraction.
            coilNumbers[i] = (long) tmpArr[i];
        }
        tmpMapData.setCoilNumbers(coilNumbers);

        double[] node1Arr, node2Arr, node3Arr, node4Arr, node5Arr;
        node1Arr = realtimeData.getDoubleArrayValue(varPrefix + "SlabTopTemp");
        node2Arr = realtimeData.getDoubleArrayValue(varPrefix + "SlabTopCenterTemp");
        node3Arr = realtimeData.getDoubleArrayValue(varPrefix + "SlabCenterTemp");
        node4Arr = realtimeData.getDoubleArrayValue(varPrefix + "SlabBottomCenterTemp");
        node5Arr = realtimeData.getDoubleArrayValue(varPrefix + "SlabBottomTemp");

        // One row per slab, with five nodes ordered from the top-surface array in column 0 to the
        // bottom-surface array in column 4.
        double[][] nodeTemperatures = new double[numSlabs][5];
        for (int i = 0; i < numSlabs; i++) {
            nodeTemperatures[i][0] = node1Arr[i];
            nodeTemperatures[i][1] = node2Arr[i];
            nodeTemperatures[i][2] = node3Arr[i];
            nodeTemperatures[i][3] = node4Arr[i];
            nodeTemperatures[i][4] = node5Arr[i];
        }
        tmpMapData.setNodeTemperatures(nodeTemperatures);

        double[] heatingTimes = getClonedDoubleArray(realtimeData.getDoubleArrayValue(varPrefix + "HeatingTimeMins"), numSlabs);
        tmpMapData.setHeatingTimes(heatingTimes);

        double[] dischargeTimes = getClonedDoubleArray(realtimeData.getDoubleArrayValue(varPrefix + "DischargeTimeMins"), numSlabs);
        tmpMapData.setDischargeTimes(dischargeTimes);

        double[] distIntoFurnace = getClonedDoubleArray(realtimeData.getDoubleArrayValue(varPrefix + "DistanceIntoFurnace"), numSlabs);
        tmpMapData.setDistIntoFurnace(distIntoFurnace);

        double[] enthalpy = getClonedDoubleArray(realtimeData.getDoubleArrayValue(varPrefix + "SlabEnthalpy"), numSlabs);
        tmpMapData.setEnthalpy(enthalpy);

        double[] length = getClonedDoubleArray(realtimeData.getDoubleArrayValue(varPrefix + "SlabLength"), numSlabs);
        tmpMapData.setLength(length);

        double[] width = getClonedDoubleArray(realtimeData.getDoubleArrayValue(varPrefix + "SlabWidth"), numSlabs);
        tmpMapData.setWidth(width);

        double[] thickness = getClonedDoubleArray(realtimeData.getDoubleArrayValue(varPrefix + "SlabThickness"), numSlabs);
        tmpMapData.setThickness(thickness);

        double[] weight = getClonedDoubleArray(realtimeData.getDoubleArrayValue(varPrefix + "SlabWeight"), numSlabs);
        tmpMapData.setWeight(weight);

        double[] furSideArr;
        furSideArr = getClonedDoubleArray(realtimeData.getDoubleArrayValue(varPrefix + "FurnaceSide"), numSlabs);
        char[] furnaceSide = new char[numSlabs];
        for (int i = 0; i < numSlabs; i++) {
            // Each value is taken as a character code, so 65.0 becomes 'A'; any fraction is
            // dropped.
            furnaceSide[i] = (char) (int) furSideArr[i];
        }
        tmpMapData.setFurnaceSide(furnaceSide);

        double[] percentC = getClonedDoubleArray(realtimeData.getDoubleArrayValue(varPrefix + "PercentC"), numSlabs);
        tmpMapData.setPercentC(percentC);

        double[] percentSi = getClonedDoubleArray(realtimeData.getDoubleArrayValue(varPrefix + "PercentSi"), numSlabs);
        tmpMapData.setPercentSi(percentSi);

        double[] percentMn = getClonedDoubleArray(realtimeData.getDoubleArrayValue(varPrefix + "PercentMn"), numSlabs);
        tmpMapData.setPercentMn(percentMn);

        double[] percentCo = getClonedDoubleArray(realtimeData.getDoubleArrayValue(varPrefix + "PercentCo"), numSlabs);
        tmpMapData.setPercentCo(percentCo);

        double[] aimExtractTemp = getClonedDoubleArray(realtimeData.getDoubleArrayValue(varPrefix + "AimExtractTemp"), numSlabs);
        tmpMapData.setAimExtractTemp(aimExtractTemp);
        
        double[] adjAimExtractTemp = getClonedDoubleArray(realtimeData.getDoubleArrayValue(varPrefix+ "AdjAimExtractTemp"), numSlabs);
        tmpMapData.setAdjAimExtractTemp(adjAimExtractTemp);

        int[] slabReadiness = getClonedIntArray(realtimeData.getDoubleArrayValue(varPrefix + "SlabReadiness"), numSlabs);
        tmpMapData.setSlabReadiness(slabReadiness);

        double[] degPerMinute = getClonedDoubleArray(realtimeData.getDoubleArrayValue(varPrefix + "DegreesPerMinute"), numSlabs);
        tmpMapData.setDegPerMinute(degPerMinute);

        double[] expectedTemp = getClonedDoubleArray(realtimeData.getDoubleArrayValue(varPrefix + "ExpectedTemp"), numSlabs);
        tmpMapData.setExpectedTemp(expectedTemp);

        double[] aimR5Temp = getClonedDoubleArray(realtimeData.getDoubleArrayValue(varPrefix + "AimR5Temp"), numSlabs);
        tmpMapData.setAimR5Temp(aimR5Temp);

        double[] chargeTemp = getClonedDoubleArray(realtimeData.getDoubleArrayValue(varPrefix + "ChargeTemp"), numSlabs);
        tmpMapData.setChargeTemp(chargeTemp);

        tmpArr = realtimeData.getDoubleArrayValue(varPrefix + "RecipeNumber");
        int[] recipeNum = new int[numSlabs];
        for (int i = 0; i < numSlabs; i++) {
            // Plain truncation, so a recipe value of 3.6 stores 3.
            recipeNum[i] = (int) tmpArr[i];
        }

        tmpMapData.setRecipeNum(recipeNum);

        double[] avgTemp = getClonedDoubleArray(realtimeData.getDoubleArrayValue(varPrefix + "AverageTemp"), numSlabs);
        tmpMapData.setAvgTemp(avgTemp);

        double[] measuredTopTemp = getClonedDoubleArray(realtimeData.getDoubleArrayValue(varPrefix + "MeasuredTopTemp"), numSlabs);
        tmpMapData.setMeasuredTopTemp(measuredTopTemp);

        double[] measuredBottomTemp = getClonedDoubleArray(realtimeData.getDoubleArrayValue(varPrefix + "MeasuredBottomTemp"), numSlabs);
        tmpMapData.setMeasuredBottomTemp(measuredBottomTemp);

        int[] minResidenceTime = getClonedIntArray(realtimeData.getDoubleArrayValue(varPrefix + "MinResidenceTime"), numSlabs);
        tmpMapData.setMinResidenceTime(minResidenceTime);

        boolean[] triplePass = getClonedBooleanArray(realtimeData.getDoubleArrayValue(varPrefix + "TriplePass"), numSlabs);
        tmpMapData.setTriplePass(triplePass);

        // These scalars go through getRealtimeValue, so a variable missing from the model yields
        // -99999.0 instead of failing.
        tmpMapData.setExtractedCoilNumber(getRealtimeValue("LastExtCoilNumber", true));
        tmpMapData.setExtractedAimR5T(getRealtimeValue("LastExtAimR5Temp", true));
        tmpMapData.setExtractedR5HeadT(getRealtimeValue("LastExtR5HeadTemp", true));
        tmpMapData.setExtractedR5BodyT(getRealtimeValue("LastExtR5BodyTemp", true));
        tmpMapData.setExtractedR5TailT(getRealtimeValue("LastExtR5TailTemp", true));

        // The casts truncate; a missing value becomes -99999 as a long or an int.
        tmpMapData.setHoldStartTime((long)getRealtimeValue("HoldStartTime", true));
        tmpMapData.setLimitingCoilNumber((long)getRealtimeValue("LimitingCoilNumber", true));
        tmpMapData.setTempLossModelBias(getRealtimeValue("TempLossModelBias", true));
        tmpMapData.setPacing((int)getRealtimeValue("MinSecondsBeforeExtract", true));

        tmpMapData.setNetEfficiency(getRealtimeValue("NetEfficiency", true));
        tmpMapData.setRunningEfficiency(getRealtimeValue("RunningEfficiency", true));

        // This variable name is used as given, without the furnace prefix. Null or empty gets the
        // same -99999.0 as a missing variable.
        String holdVarStr = furnace.getMillHoldCondition();
        if (holdVarStr == null || holdVarStr.equals("")) {
            tmpMapData.setHoldCondition(-99999.0);
        } else {
            tmpMapData.setHoldCondition(getRealtimeValue(holdVarStr, false));
        }
        
        // The field is swapped only after every setter has run, so this method never leaves a
        // partly filled snapshot in it.
        furnaceMapData = tmpMapData;
    }

    /**
     * Checks hasDoubleValue first. Absent variables return -99999.0; present ones are unboxed from
     * the model's value.
     */
    private double getRealtimeValue(String varName, boolean usePrefix) {
        String fullVarName;
        if (usePrefix) {
            fullVarName = varPrefix + varName;
        } else {
            fullVarName = varName;
        }

        if (realtimeData.hasDoubleValue(fullVarName)) {
            return realtimeData.getDoubleValue(fullVarName);
        } else {
            return -99999.0;
        }
    }

    @Override
    public void clearAllSlabsInFurnace() throws Exception {
        // A failed clear, reported by clearSlabs as false, is thrown here.
        if (!clearSlabs()) throw new Exception("Error clearing the slabs in the furnace");
    }

    /**
     * Parses the 14-digit timestamp part of history file names; parse uses the default time zone.
     */
    private static final SimpleDateFormat fileNameDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Scans the folder for files named coil-<timestamp>-<coil id>.csv and returns one row per file
     * as {coil id, epoch milliseconds}, in listFiles order. A name is skipped if its timestamp or
     * id fails to parse, or if it has no dash after the prefix. A missing or unreadable folder
     * gives an empty array.
     */
    public static long[][] getCoilHistoryInfo(File folder) {
        ArrayList<long[]> infoList = new ArrayList<>();

        File[] files = folder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith("coil-") && name.endsWith(".csv");
            }
        });

        if (files != null) {
            for (File file : files) {
                try {
                    String nameStr = file.getName().toLowerCase();
                    // Drops the five-character prefix and the extension. The filter matched
                    // case-sensitively before lowercasing, so the extension is still present here.
                    nameStr = nameStr.substring(5, nameStr.lastIndexOf(".csv"));

                    if (nameStr.indexOf('-') >= 0) {
                        // Splits at the first dash, so any later dash stays in the id part;
                        // parseLong then fails and the file is skipped.
                        String dateStr = nameStr.substring(0, nameStr.indexOf('-'));
                        String coilIdStr = nameStr.substring(nameStr.indexOf('-') + 1);
                        long[] fileInfo = new long[2];
                        fileInfo[0] = Long.parseLong(coilIdStr);
                        fileInfo[1] = fileNameDateFormat.parse(dateStr).getTime();
                        infoList.add(fileInfo);
                    }

                } catch (NumberFormatException | ParseException ex) {
                }
            }
        }

        // Copies the list into a fixed n-by-2 array; with no matching files n is 0.
        long[][] retval = new long[infoList.size()][2];
        for (int i = 0; i < infoList.size(); i++) {
            retval[i][0] = infoList.get(i)[0];
            retval[i][1] = infoList.get(i)[1];
        }

        return retval;
    }

    @Override
    public long[][] getCoilHistoryInfo() {
        // Uses the history folder configured on the furnace; the static overload defines the
        // file-name format.
        return getCoilHistoryInfo(new File(furnace.getSaveHistFolder()));
    }

    @Override
    public SlabData getSlabData(long coilIdNum, long time) {
        try {
            // On a read or parse failure, the stack trace goes to standard error and null is
            // returned, so callers must handle null.
            return SlabData.getSlabData(new File(furnace.getSaveHistFolder()), coilIdNum, time);
        } catch (IOException | ParseException ex) {
            ex.printStackTrace(System.err);
            return null;
        }
    }

    @Override
    public boolean hasCoilHistory() {
        // Always true for this provider.
        return true;
    }

    @Override
    public boolean canClearSlabsInFurnace() {
        return true;
    }


}
