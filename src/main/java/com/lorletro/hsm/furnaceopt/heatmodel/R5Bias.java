package com.lorletro.hsm.furnaceopt.heatmodel;

import com.lorletro.hsm.furnaceopt.config.Constants;
import com.lorletro.hsm.furnaceopt.input.data.SlabData;

import java.io.Serializable;
import java.util.ArrayList;

/*
 * Class to implement and store the Bias offsets for the extract temperature 
 */
public class R5Bias implements Serializable {

	private int furnaceIndex;

	// store last bias runtime so we can time and restrict how long we can use
    // last r5 readings
    long lastBiasRunTime;
	
    // history of old temps within timeout period
    ArrayList<R5TempReadings> r5History = new ArrayList<R5TempReadings>();

    //
    // Bias values for each furnace
    // 
    // Last/current bias calculated
    double aimExtractBias; // aim extract temp bias

    // Constructor that initializes bias values to zero
    public R5Bias(int furnaceIndex) {
    	
    	this.furnaceIndex = furnaceIndex;
    	
        // initilize biases
        aimExtractBias = 0;
        lastBiasRunTime = 0;
    }

    
    /**
     * This is 0 until the first update that passes every check and the deadband.
     */
    public double getAimExtractBias() {
    	return aimExtractBias;
    }

    //
    // Private Bias related data structure and methods
    // 
    class R5TempReadings implements Serializable {
        int extractToR5Time = 0;
        int aimExtractTemp = 0;
        int calcAvgTemp = 0;
        int aimR5Temp = 0;
        int actualBodyTemp = 0;
        int actualHeadTemp = 0;
        int actualTailTemp = 0;
        int slabLength = 0;
        int slabWidth = 0;

        /**
         * Arguments run head, body, tail, while the fields are listed body, head, tail. Only the
         * aim extract, calculated average, aim R5 and body temperatures are read by R5Bias.
         */
        public R5TempReadings(int extractToR5Time, int aimExtractTemp, int calcAvgTemp, int aimR5Temp, int actualHeadTemp, int actualBodyTemp,
                int actualTailTemp, int slabLength, int slabWidth) {
            this.extractToR5Time = extractToR5Time;
            this.aimExtractTemp = aimExtractTemp;
            this.calcAvgTemp = calcAvgTemp;
            this.aimR5Temp = aimR5Temp;
            this.actualBodyTemp = actualBodyTemp;
            this.actualHeadTemp = actualHeadTemp;
            this.actualTailTemp = actualTailTemp;
            this.slabLength = slabLength;
            this.slabWidth = slabWidth;
        }
    }
	/*
	 * Update extract temperature bias biases with new information the rules 
	 * used for updating the bias are: 
	 * 1) current r5, 
	 * 2) extract-r5 time, 
	 * 3) extract error, 
	 * 4) slab size and 
	 * 5) r5 history
	 * 
	 * argument list:
	 * 1) Time extract temp was calculated to when r5 pyro was taken in seconds
	 * 2) Extraction tmp used on slab at last entry when we complete this run of the model
	 * 3) Avg model calculated extract temperature
	 * 4) Aim R5 temperature for slab
	 * 5) Actual Head R5 temperature
	 * 6) Actual Body R5 temperature
	 * 7) Actual Tail R5 temperature
	 * 8) Length of current slab
	 * 9) width of current slab
	 * 10) Slabs currently in the furnace
	 */
	
	public void UpdateBias(int extractToR5Time, int aimExtractTemp, int calcAvgR5Temp,
					int aimR5Temp, int headTemp, int bodyTemp, int tailTemp, int slabLength, int slabWidth,
					ArrayList<SlabData> furnaceSlabs){
		
        // create R5 readings structure from current inputs
        R5TempReadings curReadings = new R5TempReadings(extractToR5Time, aimExtractTemp, calcAvgR5Temp, aimR5Temp, headTemp, bodyTemp, tailTemp,
                slabLength, slabWidth);
        
        // determine current run time to see if its valid
        double DELTA_SECNDS = (System.currentTimeMillis() - lastBiasRunTime)/1000;
        // The run time is stored before any validity check, so even a rejected call restarts the
        // interval. The subtraction is a long divided by 1000 before it becomes a double, so
        // elapsed time is whole seconds: 1999 ms gives 1. On the first call lastBiasRunTime is 0,
        // so elapsed time counts from the epoch.
        lastBiasRunTime = System.currentTimeMillis();
        
        // ** if elapsed time greater than max ReheatModel interval then we don't have 
        // ** valid information because we are using older r5 and need to do a reset
        if (DELTA_SECNDS > Constants.getInstance().getMaxAutoR5IntervalSecs()) {
            // Readings rejected here or by the next two checks never enter r5History.
            return;
        }

        // **  if R5 calculated time is greater than max time
        // ** (when head/tail crosses r5 TC) then were using older result and
        // ** don't want to correct delta T head to tail, so exit
        // ** This number is in seconds
        if (curReadings.extractToR5Time > Constants.getInstance().getMaxExtractToR5Time(furnaceIndex)) {
            return;
        }
        // **  if extraction error is greater than allowed then were using older r5 temps
        // ** from the last slab and we don't want to correct delta T head to tail
        int actualExtractError = (curReadings.aimExtractTemp) - (curReadings.calcAvgTemp);
        // The current bias is added to the error before the limit test. For example, an error of
        // 20 with a bias of -5 is tested as 15.
        if (Math.abs(actualExtractError + aimExtractBias) > Constants.getInstance().getMaxExtractError()) {
            return;
        }
        
        // add these readings to the history buffer
        r5History.add(curReadings);
        // compute number of readings to delete, keep newest ones at end
        // remove oldest ones at front of list
        if (r5History.size() > Constants.getInstance().getNumR5TempUsedForFeedback()) {
            // Only one entry is removed per call. Since one is added per call, the list stays at
            // the configured size. If that size is lowered, the list shrinks by one per call.
            r5History.remove(0);
        }
        if (r5History.size() < 0)
            return;
        // otherwise we have enough data to perform an update to the bias
        // we'll keep reading history but we'll act on every reading
        // ---------------------------------------------
        //**  begin calculation of bias feedback 
        // ---------------------------------------------
        // Sum aim & actual r5 & extract temperatures
        double TOTL_AIM_XTR = 0;
        double TOTL_ACT_XTR = 0;
        double TOTL_AIM_R5 = 0;
        double TOTL_ACT_R5_AV = 0;
        //
        int numReadings = r5History.size();
        // take the ave of the number of readings of the temperatures
        // loop over size of list, sum up all values
        for (int i = 0; i < numReadings; i++) {
            TOTL_AIM_XTR += r5History.get(i).aimExtractTemp; // aim extract
                                                             // temp
            TOTL_ACT_XTR += r5History.get(i).calcAvgTemp; // model
                                                          // calculated
                                                          // extract temp
            TOTL_AIM_R5 += r5History.get(i).aimR5Temp; // aim R5 temp
            TOTL_ACT_R5_AV += r5History.get(i).actualBodyTemp; // Actual Body R5
                                                               // tmep
        }

        // Compute the Average aim and actual's that will correct existing bias
        double AVG_AIM_XTR_TEMP = TOTL_AIM_XTR / numReadings;
        double AVG_ACT_XTR_TEMP = TOTL_ACT_XTR / numReadings;
        double AVG_AIM_R5_TEMP = TOTL_AIM_R5 / numReadings;
        double AVG_ACT_R5_AVE_TEMP = TOTL_ACT_R5_AV / numReadings;
        // find current R5 & extract errors
        double ACT_R5_ERROR = curReadings.aimR5Temp - curReadings.actualBodyTemp;
        double AVE_R5_ERROR = AVG_AIM_R5_TEMP - AVG_ACT_R5_AVE_TEMP;
        double ACT_EXTRACT_ERROR = curReadings.aimExtractTemp - curReadings.calcAvgTemp;
        double AVE_EXTRACT_ERROR = AVG_AIM_XTR_TEMP - AVG_ACT_XTR_TEMP;

        // **  This will reduce the gain when absolute value of actual or ave
        // extract errors get large **
        double SLOPE = Constants.getInstance().getR5Gain() / Constants.getInstance().getMaxExtractError();
        // compute ACT_GAIN & AVE_GAIN based on gain and slope (using abs value)
        double ACT_GAIN = Constants.getInstance().getR5Gain() - SLOPE * Math.abs(ACT_EXTRACT_ERROR + aimExtractBias);
        double AVE_GAIN = Constants.getInstance().getR5Gain() - SLOPE * Math.abs(AVE_EXTRACT_ERROR + aimExtractBias);

        // error based on difference between current R5 & Extract error
        double ACT_ERROR_SLAB = ACT_R5_ERROR - ACT_EXTRACT_ERROR;
        double AVE_ERROR_SLAB = AVE_R5_ERROR - AVE_EXTRACT_ERROR;
        // feedback error includes error for the slab and the bias error
        double ACT_BIAS_ERROR = ACT_ERROR_SLAB - aimExtractBias;
        double AVE_BIAS_ERROR = AVE_ERROR_SLAB - aimExtractBias;
        //
        double BIAS_ERROR;
        double GAIN;

        // **  Choose the best method for error computing and gain.
        // ** Either simply use the actual slab R5 temp    OR
        // ** use the average of the historical R5 temps
        if (ACT_ERROR_SLAB > AVE_ERROR_SLAB) {
            BIAS_ERROR = ACT_BIAS_ERROR; // Absolute Error
            GAIN = ACT_GAIN;
        }
        else {
            BIAS_ERROR = AVE_BIAS_ERROR; // Floating ave error
            GAIN = AVE_GAIN;
        }

        // **  Clamp error to predetermined max value calc
        // ** positive error clamp
        if (BIAS_ERROR > 0) {
            BIAS_ERROR = Math.min(BIAS_ERROR, Constants.getInstance().getMaxBiasError());
        }
        else { // negative error clamp
            BIAS_ERROR = Math.max(BIAS_ERROR, -Constants.getInstance().getMaxBiasError());
        }

        // **  Limit the highest gain and ensure minimum 0.0 feedback gain
        // ** highest gain limiter
        if (GAIN > Constants.getInstance().getR5Gain()) {
            GAIN = Constants.getInstance().getR5Gain();
        }
        // ** force a minimum 0.0 gain
        if (GAIN < 0) {
            // The check at the top bounds only the current error, so AVE_GAIN can go below zero;
            // it is floored here.
            GAIN = 0.0;
        }

        // compute bias feedback
        double BIAS_FEEDBACK = BIAS_ERROR * GAIN;

        // ** Apply output clamps
        // **  positive clamp
        if (BIAS_FEEDBACK > 0) {
            BIAS_FEEDBACK = Math.min(BIAS_FEEDBACK, Constants.getInstance().getR5PUClamp());
        }
        else {
            // ** negative clamp
            BIAS_FEEDBACK = Math.max(BIAS_FEEDBACK, -Constants.getInstance().getR5PUClamp());
        }

        // ** Update the bias if and only if
        // **   feedback is enabled
        // **   & bias error is above deadband limit
        if (Constants.getInstance().isR5FeedbackEnabled(furnaceIndex) && Math.abs(BIAS_ERROR) > Constants.getInstance().getR5Deadband()) {
            aimExtractBias += BIAS_FEEDBACK;
        }

        // **  A negative bias is checked against the slabs in the soak zone
        // ** and may be reset to 0.0
        if (aimExtractBias < 0.0) {
            // get start of soak zone
            double soakDistance = Constants.getInstance().getSectionDistances(furnaceIndex)[0];
            // loop over all positions in furnace and see if there is a
            // wide slab in the soak zone
            boolean wideSlabInSoak = false;
            for (SlabData slab : furnaceSlabs) {
                // if distance is in soak zone
                if (slab.getDistanceIntoFurnace() > soakDistance) {
                    if (slab.getWidth() > Constants.getInstance().getWideSlabWidth()) {
                        wideSlabInSoak = true;
                        break;
                    }
                }
            }
            // if a wide slab is in the soak zone and the current slab is narrower
			// than the crossover width we reset bias, otherwise we leave bias as is
			if (wideSlabInSoak && curReadings.slabWidth < Constants.getInstance().getWideSlabWidth()) {
				// clear the bias and force to 0.0 if all above are true
				aimExtractBias = 0.0;
			}
			return;
		}
	}

    /** Returns the furnaceIndex. */
    public int getFurnaceIndex() {
        return furnaceIndex;
    }

}
