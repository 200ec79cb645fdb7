/*
 * Picks furnace zone temperature setpoints for one slab. It simulates the slab's heating walk by
 * walk and scores each candidate set of setpoints. optimize prepares the walk count, the time per
 * walk and a snapshot of the slab's state. It then either scores the given setpoints once, or lets
 * ParetoOptimizer search six values within zoneTempOptLimits through SlabEvaluator. Each
 * evaluation writes the candidate into zoneTemp, derives dependent temperatures in populateTemps
 * and steps HeatXsf over time. getFitness then adds weighted zone use and penalties into a
 * SlabFitness. All of these methods share the instance fields, which optimize must set before any
 * evaluation runs.
 */
package com.lorletro.hsm.griffincomponents.slabopt;

import com.griffinopensystems.common.Data;
import com.griffinopensystems.utils.GriffinLogger;
import com.lorletro.hsm.furnaceopt.heatmodel.HeatXsf;
import com.lorletro.hsm.furnaceopt.input.data.SlabData;

import java.util.ArrayList;

import pareto.Fitness;
import pareto.FitnessFunction;
import pareto.ParetoOptimizer;
import pareto.PolyValN;

/**
 * Every optimize call rewrites the fields below, and the evaluator and helpers then read and write
 * them. At any moment they hold the latest call's setup and the latest candidate's results.
 */
public class TempOptimizer
{
    private double[] zoneTemp;
    /**
     * The six entries persist across optimize calls. For furnaceIndex below 3, populateTemps
     * overwrites entry 5, and in multi-pass runs also entries 0, 1, 3 and 4. Entry 2 changes only
     * when a single-pass call copies it in.
     */
    private final double[] profileTC = new double[6];
    private final double[] dualZoneTemp = new double[2];
    private double wasteGasTemp;
    
    private double slabInitialTemp;
     
    /**
     * Column i bounds value i of the six-value candidate, which evaluate spreads over nine zones.
     * Row 0 holds the lower bounds and row 1 the upper bounds.
     */
    private final double[][] zoneTempOptLimits = 
    {
        {1950, 1950, 1950, 1950, 1950, 1950}, //min limits
        {2425, 2400, 2400, 2425, 2200, 2275}  //max limits  
     };
    /**
     * optimize reads row 0 when counting walks: its first value for the slab's back edge and its
     * second for the front edge.
     */
    private final double[][] extractZoneLimits =  { {1433,1469},{1488,1524} }; // extract zone limits
     
    /**
     * There is one weight per zone, and it is used when furnaceIndex is below 3. getFitness loops
     * over zoneTemp.length, so zoneTemp must not be longer than whichever weight array is chosen.
     */
    private final double[] zoneTempWeight1 = {0.08,0.08,0.08,0.08,0.15,0.15,0.15,0.115,0.115};
    private final double[] zoneTempWeight4 = {0.08,0.08,0.08,0.08,0.1,0.1,0.1,0.1,0.0,0.0,0.0,0.0,0.08};
     
     
    private int furnaceIndex;
    private double walkDistance;
    /**
     * This is the number of walks simulated, never negative. Every per-walk array holds numWalks +
     * 1 samples.
     */
    private int numWalks;
    /**
     * Every walkTime units of simulated time, evaluate takes a sample and advances the slab one
     * walk.
     */
    private double walkTime;
     
    private double aimExtractT;
    private double initialPosition;
    /**
     * These are the slab's node temperatures as they stood when optimize began. The array is a
     * clone, so later writes to the slab's own array do not change this snapshot.
     */
    private double[] nodeT;
    private boolean initialized;
    /**
     * The list holds exactly one slab, the current call's, because the heat model takes a list.
     */
    private final ArrayList slabs = new ArrayList<>();
    private SlabData slab;
    
    private double[] slabDistance;
    private double[] slabEnthalpy;
    private double[] slabTemp;
    private double[] slabTime;
    private double[] topTemp;
    private double[] bottomTemp;
    private final HeatXsf heatModel = new HeatXsf();
     
    /**
     * getFitness sets this log prefix before each limitTempDiff call, so each logged penalty line
     * names the pair it checks.
     */
    private String tempDiffMessage;
    private boolean isSinglePass;
     
    /**
     * The arguments must satisfy these lengths: zoneTemp needs at least 9 entries, because
     * evaluate and getFitness use indices up to 8. In single-pass runs profileTC needs at least 6
     * entries and dualZoneTemp at least 2. The returned fitness belongs to the final temperatures,
     * and the slab is left holding the state from that last simulation.
     */
    public SlabFitness optimize(SlabData slab, int furnaceIndex, double residenceTime, 
            double aimExtractT, double slabTemp, boolean isSinglePass, boolean isPacing, 
            double[] zoneTemp, double[] profileTC, double[] dualZoneTemp, double wasteGasTemp) throws Exception
    {
        // Only the length of the zoneTemp argument is used here. The field starts at zeros and is
        // filled by every evaluate call.
        this.zoneTemp = new double[zoneTemp.length];
        this.isSinglePass = isSinglePass;
        
        // Distance the slab moves per walk
        if (furnaceIndex < 3)
        {
            walkDistance = 17.75;
        }
        else
        {
            walkDistance = 17.63;
        }
         
        slabInitialTemp = slabTemp;
        // An uninitialized slab gets the charge temperature in all five calculated layers, so the
        // heat model has a starting profile.
        if ( !slab.isInitialized()) 
        { 
            slab.setChargeTemp(slabTemp);
            slab.setCalcTopTemp(slabInitialTemp);
            slab.setCalcMidTopTemp(slabInitialTemp);
            slab.setCalcMidTemp(slabInitialTemp);
            slab.setCalcMidBottomTemp(slabInitialTemp);
            slab.setCalcBottomTemp(slabInitialTemp); 
        }
         
        boolean log = false;

        this.slab = slab;
        // The heat model is handed only this call's slab.
        slabs.clear();
        slabs.add(slab);
        
        // Calculate number of walks to the point at which the slab is always in the extract zone
        int walksBackEdge = ( int ) Math.ceil(( extractZoneLimits[0][0] - slab.getDistanceIntoFurnace() ) / walkDistance );
        // The front edge uses the far limit minus the slab width. For example, at distance 1000,
        // width 60 and walkDistance 17.75, the back edge needs ceil(433 / 17.75) = 25 walks and
        // the front edge needs ceil(409 / 17.75) = 24. The larger count, 25, is used.
        int walksFrontEdge = ( int ) Math.ceil(( extractZoneLimits[0][1] - slab.getDistanceIntoFurnace() - slab.getWidth() ) / walkDistance );
        
        // Estimate the number of walks required for optimizer to be able to choose when to walk
        // before slab has walked out of the furnace.
         if ( isPacing ) 
        { 
            // A slab already past both points gives negative counts, which clamp to zero. That
            // leaves a single sample, taken at the end of the residence time.
            numWalks = Math.max( 0, Math.max( walksBackEdge, walksFrontEdge ) ); 
        }
        else
        {
            numWalks = Math.max( 0, Math.max( walksBackEdge, walksFrontEdge ) ); 
        }

        this.furnaceIndex = furnaceIndex;
        // There is one slot per sample: one after each of the numWalks walks plus the final one.
        slabDistance = new double[numWalks + 1];
        slabTime = new double[numWalks + 1];
        slabEnthalpy = new double[numWalks + 1];
        topTemp = new double[numWalks + 1];
        bottomTemp = new double[numWalks + 1];
        this.slabTemp = new double[numWalks + 1];
        
        this.aimExtractT = aimExtractT;
        // The residence time is split evenly over the numWalks + 1 intervals and multiplied by 60,
        // matching the time / 60.0 conversion in evaluate. For example, residenceTime 120 with 5
        // walks gives 120 / 6 * 60 = 1200 per walk.
        walkTime = (residenceTime / (numWalks + 1)) * 60;
        initialPosition = slab.getDistanceIntoFurnace();
        nodeT = slab.getCalculatedTemperatures().clone();
        // This flag is restored together with nodeT after each candidate, so every simulation
        // starts from the same slab state.
        initialized = slab.isInitialized();
          
        ParetoOptimizer opt;
  
        double[] finalTemps;                  
        // In single-pass mode nothing is searched: the given setpoints and the supplied auxiliary
        // temperatures are scored once as they are.
        if (isSinglePass)
        {
            finalTemps = new double[zoneTemp.length];
            System.arraycopy(zoneTemp, 0, finalTemps, 0, zoneTemp.length);

            this.dualZoneTemp[0] = dualZoneTemp[0];
            this.dualZoneTemp[1] = dualZoneTemp[1];

            System.arraycopy(profileTC, 0, this.profileTC, 0, this.profileTC.length);
            this.wasteGasTemp = wasteGasTemp;
        }

        else
        {
            // These are the swarm size, the limit on fitness calls and the two tuning factors,
            // passed unchanged to ParetoOptimizer.
            int size = 50;
            int callLimit = 2000;
            double omega = -0.3085;
            double phiG = 2.0273;

            opt = new ParetoOptimizer(size, zoneTempOptLimits);
            // clearHistory is true, so the slab is restored after every candidate and each one is
            // simulated from the same start.
            SlabEvaluator slabEval = new SlabEvaluator(true, false);
            opt.setFitCallLimit(callLimit);
            opt.setOmega(omega);
            opt.setPhiG(phiG);


            opt.setFitFunc(slabEval);
            finalTemps = opt.optimize();             
        }

        // This evaluation keeps its history (clearHistory false). The slab, zoneTemp and the
        // per-walk arrays therefore end holding the chosen temperatures' results, which the
        // returned fitness and the log also reflect.
        SlabFitness finalFitness = new SlabEvaluator(false, false).evaluate(finalTemps);

        if ( log )
        {
            for (int i = 0; i < this.zoneTemp.length; i++) GriffinLogger.info("temp " +  (i + 1) + ": " + this.zoneTemp[i]);
            for (int i = 0; i < this.slabDistance.length; i++) GriffinLogger.info("dist: " + this.slabDistance[i] + " mmBTU: " + this.slabEnthalpy[i] / 1000000);
        }

        return finalFitness;
        
    }
     
  
    
    
    
    /**
     * Holds one candidate's score together with its parts, stored as Data for the caller. Its
     * getters return the stored arrays themselves, not copies.
     */
    class SlabFitness implements Fitness 
  {
      double fitness;
        double slabTemp;
        double slabTempError;   
        double slabTopBotPenalty;
        double zoneTempPenalty;
        double slabGradient;
        double tempUse;
         
        private final Data[] zoneTemps;
        private final Data[] otherTemps;
        private Data[] distance = {};
        private Data[] enthalpyVsDist = {};
        private Data[] tempVsDist = {};
        private Data[] timeVsDist = {};
        private Data[] topTempVsDist = {};
        private Data[] bottomTempVsDist = {};
         
        /**
         * otherTemps arrives in the order built by getFitness: six profile values, two dual-zone
         * values, then waste gas. fuelUse is stored as tempUse.
         */
        public SlabFitness( double fitness, double[] zoneTemps, double[] otherTemps,
            double fuelUse)
        {
            this.fitness = fitness;  
            this.tempUse = fuelUse;      
            this.zoneTemps = new Data[zoneTemps.length] ;
            for ( int i = 0; i < zoneTemps.length; i++ )
            {
                this.zoneTemps[i] = new Data(zoneTemps[i]) ;
            }
            this.otherTemps  = new Data[otherTemps.length] ;
            for ( int i = 0; i < otherTemps.length; i++ )
            {
                this.otherTemps[i] = new Data(otherTemps[i]) ;
            }  
        }
         
        @Override
        public double getFitness()
        {
                return fitness;
        }  
         
        public double getTempUse()
        {
            return tempUse;
        }          
         
        public Data[] getZoneTemps()
        {
            return zoneTemps;
        }        

        public Data[] getOtherTemps()
        {
            return otherTemps;
        }  

        /**
         * The loop runs over distance.length, and the top, bottom and time arrays are sized by
         * time.length. All six inputs are therefore expected to have one common length, which is
         * numWalks + 1 here.
         */
        public void setVsDist ( double[] distance, double[] enthalpy, double[] temp, double[] time,
                double[] topTemp, double[] bottomTemp )
        {
            this.distance = new Data[distance.length];
            this.enthalpyVsDist = new Data[enthalpy.length];
            this.tempVsDist =  new Data[temp.length];
            this.timeVsDist = new Data[time.length];
            this.topTempVsDist = new Data[time.length];
            this.bottomTempVsDist = new Data[time.length];
            for ( int i = 0; i < distance.length; i++ )
            {
                this.distance[i] = new Data(distance[i]) ;
                this.enthalpyVsDist[i] = new Data ( enthalpy[i] ) ;
                this.tempVsDist[i] = new Data ( temp[i] ) ;
                this.topTempVsDist[i] = new Data ( topTemp[i] );
                this.bottomTempVsDist[i] = new Data ( bottomTemp[i] );
                this.timeVsDist[i] = new Data ( time[i] );
            }
        }

        public Data[] getEnthalpyVsDist() {return enthalpyVsDist;}
        public Data[] getTempVsDist() {return tempVsDist;}
        public Data[] getTimeVsDist() {return timeVsDist;}
        public Data[] getTopTempVsDist() {return topTempVsDist;}
        public Data[] getBottomTempVsDist() {return bottomTempVsDist;}
        public Data[] getDistance() {return distance;}

        public void setSlabTemp ( double slabTemp )
        {
            this.slabTemp = slabTemp;
        }
        public double getSlabTemp()
        {
            return slabTemp;

        }

        public void setSlabTempError ( double slabTempError )
        {
            this.slabTempError = slabTempError;
        }
        public double getSlabTempError()
        {
            return slabTempError;
        }

        public void setSlabTopBotPenalty ( double slabTopBotPenalty )
        {
            this.slabTopBotPenalty = slabTopBotPenalty;
        }
        public double getSlabTopBotPenalty()
        {
            return slabTopBotPenalty;
        }

        public void setSlabGradient ( double slabGradient )
        {
            this.slabGradient = slabGradient;
        }
        public double getSlabGradient()
        {
            return slabGradient;
        }

        public void setZoneTempPenalty ( double zoneTempPenalty )
        {
            this.zoneTempPenalty = zoneTempPenalty;
        }
        public double getZoneTempPenalty()
        {
            return zoneTempPenalty;
        }

    
    }//end class SlabFitness
  
  
  
  
  
    
    private class SlabEvaluator implements FitnessFunction
    {
     boolean clearHistory;
     boolean log;
     
     /**
      * clearHistory decides whether the slab is restored after the simulation. log is passed on to
      * getFitness.
      */
     public SlabEvaluator ( boolean clearHistory, boolean log )
     {
         this.clearHistory = clearHistory;
         this.log = log;
     }
     
     /**
      * Scores one candidate. It writes the candidate into zoneTemp, walks the slab from
      * initialPosition through numWalks + 1 sampling points, then builds the fitness from the
      * slab's final state. A six-value candidate is spread over nine zones; any other length is
      * copied from index 0 and must fit in zoneTemp.
      */
     @Override
     public SlabFitness evaluate ( double[] values) throws Exception
     {         
          
         // Set temp zones with results from optimizer
         if ( values.length == 6 ) // Reduced set: paired zones share one value
         {
             // In the six-value mapping, zones 0 and 2 share value 0, zones 1 and 3 share value 1,
             // and zones 4 and 5 share value 2. Zones 6, 7 and 8 each take their own value.
             zoneTemp[0] = values[0];
             zoneTemp[2] = values[0]; 
             zoneTemp[1] = values[1];
             zoneTemp[3] = values[1];
             zoneTemp[4] = values[2];
             zoneTemp[5] = values[2];
             zoneTemp[6] = values[3];
             zoneTemp[7] = values[4];
             zoneTemp[8] = values[5];
         }
         else System.arraycopy(values, 0, zoneTemp, 0, values.length); // Send entire heating profile
         
         // This must run after zoneTemp is set, because the dependent temperatures are derived
         // from this candidate's zones.
         populateTemps();
         
         // Step slab down furnace
         int time = 0;
         int heatTimeStep = 10;
         int walkIndex = 0;
        
         
         // Evaluations do not restore the slab's position, so each run resets it here to where the
         // slab stood when optimize began.
         slab.setDistanceIntoFurnace(initialPosition);
         // Each pass runs one heat step. The loop ends only after sample numWalks has been stored,
         // so exactly numWalks + 1 samples are taken.
         while ( walkIndex <= numWalks )
         {
             heatModel.calculate(slabs, furnaceIndex, zoneTemp, profileTC, dualZoneTemp,
                     wasteGasTemp, new double[14], 0, heatTimeStep, false, false, false); 

             time += heatTimeStep;

             // With walkTime 1200 and steps of 10, samples fall at times 1200, 2400 and so on. One
             // step can take at most one sample, so when walkTime is under 10 samples come once
             // per step.
             if ( time >= walkTime * (walkIndex + 1) )
             {
                 slabDistance[walkIndex] = slab.getDistanceIntoFurnace();
                 slabEnthalpy[walkIndex] = slab.getTotalEnthalpy();
                 topTemp[walkIndex] = slab.getMeasuredTopTemp() ;
                 bottomTemp[walkIndex] = slab.getMeasuredBottomTemp();
                 slabTemp[walkIndex] = slab.getCalcAvgTemp();
                 slabTime[walkIndex] = time/60.0;
                 walkIndex ++;
                 // The position is computed from the walk index rather than added to, so repeated
                 // walks do not build up rounding error.
                 slab.setDistanceIntoFurnace( initialPosition + (walkIndex * walkDistance));
             }
         }
          
         // The fitness reads the slab after the last heat step, that is, at the end of the
         // residence time.
         SlabFitness fitness = getFitness(log);
         
         if ( clearHistory ) 
         {
             // The slab gets back the temperatures and initialized flag it had when optimize began,
             // and its history is dropped, so the next candidate does not build on this simulation.
             slab.setInitialized(initialized);
             // The slab's history is cleared after the state is restored, so the next candidate
             // does not carry this simulation's record.
             slab.setCalculatedTemperatures(nodeT);
             slab.clearHistory();
         }
         return fitness;
     }
    } 
  

    
    /**
     * For furnaceIndex below 3, the dual-zone and sixth profile temperatures copy zones 6, 8 and
     * 7. Multi-pass runs also estimate waste gas and four profile temperatures from the zones. For
     * other furnaces, these fields keep whatever values they last held.
     */
    private void populateTemps() throws Exception
    {
         if ( furnaceIndex < 3 )
         {
            dualZoneTemp[0] = zoneTemp[6];
            dualZoneTemp[1] = zoneTemp[8];
            profileTC[5] = zoneTemp[7];
            if ( !isSinglePass )
            {
                wasteGasTemp = estimateTemp("WasteGas");
                profileTC[0] = estimateTemp("PTC1");
                profileTC[1] = estimateTemp("PTC2");
                profileTC[3] = estimateTemp("PTC4");
                profileTC[4] = estimateTemp("PTC5");              
            }
        }  
    }
    
     /**
      * The fitness adds five terms: weighted zone use, the slab top-to-bottom penalty, the
      * zone-pair penalties, the extract temperature error penalty and the gradient penalty. Each
      * penalty is zero when its quantity is within its limits, apart from the gradient term, which
      * grows with any difference.
      */
     private SlabFitness getFitness ( boolean log )
    {
      
        double weightedTempUse = 0;
        double slabTempPenalty = 0;
        double zoneTempPenalty = 0;
        // The slab's top must exceed its bottom by between 35 and 60. Each zone pair below has its
        // own allowed range for the first temperature minus the second.
        double slabTempDiffLimitUpper = 60;
        double slabTempDiffLimitLower = 35;
        double soakTopToBotDiffMin = 0;
        double soakTopToBotDiffMax = 75;
        double intTopToBotDiffMin = 0;
        double intTopToBotDiffMax = 75;
        double heatTopToBotDiffMin = 0;
        double heatTopToBotDiffMax = 140;
        double soakToIntTopTempDiffMin = 0;
        double soakToIntTopTempDiffMax = 100;
        double soakToIntBotTempDiffMin = 0;
        double soakToIntBotTempDiffMax = 75;
        double intToHeatTopTempDiffMin = 0;
        double intToHeatTopTempDiffMax = 125;
        double intToHeatBotTempDiffMin = 0;
        double intToHeatBotTempDiffMax = 150;
      
        // The over and under weights are equal, so missing the aim in either direction costs the
        // same per degree.
        double overTWeight = 100;
        double underTWeight = 100; 
        double slabGradientWeight = 10;
        double slabTempDiffWeight = 20;
        double burnerTempDiffWeight = 20;
         
        double slabAvgTemp = slab.getCalcAvgTemp();
        double slabTopTemp = slab.getCalcTopTemp();
        double slabBotTemp = slab.getCalcBottomTemp();
        double slabMidTemp = slab.getCalcMidTemp();
        // A positive error means the slab's average is above the aim.
        double slabTempError = slabAvgTemp - aimExtractT;
         
        // For example, an average of 2280 against an aim of 2300 gives an error of -20 and a
        // penalty of 100 * 20 = 2000. An exact hit leaves the penalty at 0.
        if (slabAvgTemp < aimExtractT) slabTempPenalty = underTWeight * Math.abs(slabTempError) ;
        else if (slabAvgTemp > aimExtractT) slabTempPenalty = overTWeight * Math.abs(slabTempError);         
        // This measures how far the top and bottom sit from the middle. For example, top 2310, mid
        // 2290 and bottom 2270 give 20 + 20 = 40, so the penalty is 400.
        double slabGradient = Math.abs(slabTopTemp - slabMidTemp) + Math.abs(slabBotTemp - slabMidTemp);
        double slabGradientPenalty =slabGradientWeight * slabGradient;      
        double slabTopBotPenalty;         
        tempDiffMessage = "slab top to bottom: ";
         
        // For example, top 2300 and bottom 2280 differ by 20, which is below the minimum of 35.
        // limitTempDiff returns 15, and the penalty is 300.
        slabTopBotPenalty = slabTempDiffWeight * limitTempDiff(slabTopTemp, slabBotTemp, slabTempDiffLimitLower, slabTempDiffLimitUpper,log);
         
        // Each message must be set just before its limitTempDiff call, or the log line would name
        // the wrong pair.
        tempDiffMessage = "top to bottom soak zone: ";
        zoneTempPenalty += burnerTempDiffWeight * limitTempDiff(zoneTemp[0], zoneTemp[1], soakTopToBotDiffMin, soakTopToBotDiffMax, log); // soak top to bot
         
        tempDiffMessage = "top to bottom int zone: ";
        zoneTempPenalty += burnerTempDiffWeight * limitTempDiff(zoneTemp[6], zoneTemp[5], intTopToBotDiffMin, intTopToBotDiffMax, log); // int top to bot
         
        tempDiffMessage = "top to bottom heat zone: ";
        zoneTempPenalty += burnerTempDiffWeight * limitTempDiff(zoneTemp[8], zoneTemp[7], heatTopToBotDiffMin, heatTopToBotDiffMax, log); // heat top to bot
         
        tempDiffMessage = "lateral soak to int topside: ";
        zoneTempPenalty += burnerTempDiffWeight * limitTempDiff(zoneTemp[0], zoneTemp[6], soakToIntTopTempDiffMin, soakToIntTopTempDiffMax, log); //lateral soak to int
         
        tempDiffMessage = "lateral soak to int bottomside: ";
        zoneTempPenalty += burnerTempDiffWeight * limitTempDiff(zoneTemp[1], zoneTemp[5], soakToIntBotTempDiffMin, soakToIntBotTempDiffMax, log); 
         
        tempDiffMessage = "lateral int to heat topside: ";
        zoneTempPenalty += burnerTempDiffWeight * limitTempDiff(zoneTemp[6], zoneTemp[8], intToHeatTopTempDiffMin, intToHeatTopTempDiffMax, log); // lateral int to heat
         
        tempDiffMessage = "lateral int to heat bottomside: ";
        zoneTempPenalty += burnerTempDiffWeight * limitTempDiff(zoneTemp[5], zoneTemp[7], intToHeatBotTempDiffMin, intToHeatBotTempDiffMax, log);
        
        
        double[] zoneTempWeight;
         
        // Furnaces below index 3 use the nine-weight array and all others use the thirteen-weight
        // one.
        if (furnaceIndex < 3) zoneTempWeight = zoneTempWeight1;
        else zoneTempWeight = zoneTempWeight4;
         
        for (int i = 0; i < zoneTemp.length; i++)
        {
          weightedTempUse += zoneTemp[i] * zoneTempWeight[i];
        }

        // Zone use and the penalties are plain sums, so a large penalty can outweigh any saving in
        // zone use.
        double fitness = weightedTempUse + slabTopBotPenalty + zoneTempPenalty + slabTempPenalty + slabGradientPenalty;
        // The other temperatures are copied in a fixed order: profileTC 0 to 5, then dualZoneTemp
        // 0 and 1, then the waste gas temperature.
        SlabFitness slabFitness = new SlabFitness(fitness, zoneTemp,
                new double[] {profileTC[0], profileTC[1],profileTC[2], profileTC[3], profileTC[4], profileTC[5],
                    dualZoneTemp[0], dualZoneTemp[1], wasteGasTemp}, weightedTempUse);
        slabFitness.setSlabTemp( slabAvgTemp );
        slabFitness.setSlabTempError ( slabTempError ) ;
        slabFitness.setSlabTopBotPenalty( slabTopBotPenalty );
        slabFitness.setSlabGradient ( slabGradient );
        slabFitness.setZoneTempPenalty(zoneTempPenalty );
        slabFitness.setVsDist (slabDistance, slabEnthalpy, slabTemp, slabTime, topTemp, bottomTemp );
        
        if ( log ) 
        {
            GriffinLogger.info(
                  "\ntempUse: "            +  weightedTempUse 
                + "\nslabTemp: "           +  slabAvgTemp 
                + "\ntempError: "          + (slabAvgTemp - aimExtractT)
                + "\ntempPenalty: "        + slabTempPenalty
                + "\nslabTopBotPenalty: "  + slabTopBotPenalty
                + "\nburnerTopBotPenalty: "+ zoneTempPenalty
                + "\nfitness: "            + fitness );
             
        }
        return slabFitness;
    }//end getFitness
     
    /**
     * Returns a regression estimate for the named temperature from three zone temperatures,
     * clamped to the range 0 to maxT. A name that matches no case returns 0.
     */
    private double estimateTemp(String whichTemp) throws Exception
    {
        double tempOut = 0;

        switch (whichTemp)
        {
            case "DZ3":
            {
                double minT = 0;
                double maxT = 2450;
                // The terms rows and coefficients match one for one, ten of each, and the third
                // array lists the three zone temperatures fed in.
                int[][] terms = {{2,0,0},{1,1,0},{1,0,1},{1,0,0},{0,2,0},{0,1,1},{0,1,0},{0,0,2},{0,0,1},{0,0,0}};
                double[] coefs = {-0.00049887,0.0058807,-0.0045445,-0.72092,-0.0024957,
                8.7894e-05,-1.6957,0.0012507,4.8382,-1545.5};
                double[] values = {zoneTemp[4],zoneTemp[5],zoneTemp[6]};
                // Clamping keeps the estimate within 0 to maxT even when the zones lie outside the
                // range the fit expects.
                tempOut = Math.min(Math.max(PolyValN.evaluate(terms, coefs, values),minT),maxT);
                break;
            }
            case "DZ4":
            {
                double minT = 0;
                double maxT = 2450;
                int[][] terms = {{2,0,0},{1,1,0},{1,0,1},{1,0,0},{0,2,0},{0,1,1},{0,1,0},{0,0,2},{0,0,1},{0,0,0}};
                double[] coefs = {-0.00038571,-0.0017855,0.0030047,-1.3913,
                -0.0011969,0.0022199,4.5795,-0.0019797,-1.866,-123.25};
                double[] values = {zoneTemp[6],zoneTemp[7],zoneTemp[8]};
                tempOut = Math.min(Math.max(PolyValN.evaluate(terms, coefs, values),minT),maxT);
                break;
            }   
            case "WasteGas":
            {
                double minT = 0;
                double maxT = 2200;
                int[][] terms = {{2,0,0},{1,1,0},{1,0,1},{1,0,0},{0,2,0},{0,1,1},{0,1,0},{0,0,2},{0,0,1},{0,0,0}};
                double[] coefs = {0.0039918,-0.0019406,-0.0046034,-3.6443,-0.00060264,
                0.0020164,2.832,0.00073483,2.7413,-746.31};
                double[] values = {zoneTemp[6],zoneTemp[7],zoneTemp[8]};
                tempOut = Math.min(Math.max(PolyValN.evaluate(terms, coefs, values),minT),maxT);
                break;
            }   
            case "PTC1":
            {
                double minT = 0;
                double maxT = 2200;
                int[][] terms = {{2,0,0},{1,1,0},{1,0,1},{1,0,0},{0,2,0},{0,1,1},{0,1,0},{0,0,2},{0,0,1},{0,0,0}};
                double[] coefs = {0.0024433,-0.0029408,-0.00078204,
                -3.3508,-4.1073e-05,0.0021242,2.4488,-0.00096579,2.1916,-48.881};
                double[] values = {zoneTemp[6],zoneTemp[7],zoneTemp[8]};
                tempOut = Math.min(Math.max(PolyValN.evaluate(terms, coefs, values),minT),maxT);
                break;
            }
            case "PTC2":
            {
                double minT = 0;
                double maxT = 2200;
                int[][] terms = {{2,0,0},{1,1,0},{1,0,1},{1,0,0},{0,2,0},{0,1,1},{0,1,0},{0,0,2},{0,0,1},{0,0,0}};
                double[] coefs = {0.0041115,-0.0037074,-0.0032866,-3.6379,
                -0.0006648,0.0034187,4.066,-0.00046784,2.2704,-1371.1};
                double[] values = {zoneTemp[6],zoneTemp[7],zoneTemp[8]};
                tempOut = Math.min(Math.max(PolyValN.evaluate(terms, coefs, values),minT),maxT);
                break;
            }
            case "PTC4":
            {
                double minT = 0;
                double maxT = 2200;
                int[][] terms = {{2,0,0},{1,1,0},{1,0,1},{1,0,0},{0,2,0},{0,1,1},{0,1,0},{0,0,2},{0,0,1},{0,0,0}};
                double[] coefs = {0.0037572,-0.0028281,-0.0037593,
                -2.8019,-0.00055939,0.002471,3.6036,0.00043838,1.5203,-1122};
                double[] values = {zoneTemp[6],zoneTemp[7],zoneTemp[8]};
                tempOut = Math.min(Math.max(PolyValN.evaluate(terms, coefs, values),minT),maxT);
                break;
            }
            case "PTC5":
            {
                double minT = 0;
                double maxT = 2200;
                int[][] terms = {{2,0,0},{1,1,0},{1,0,1},{1,0,0},{0,2,0},{0,1,1},{0,1,0},{0,0,2},{0,0,1},{0,0,0}};
                double[] coefs = {0.00094347,0.0045606,-0.0065195,1.0621,
                -0.0020961,-0.0010883,0.94874,0.0040039,-0.42268,-1300.9};
                double[] values = {zoneTemp[5],zoneTemp[6],zoneTemp[7]};
                tempOut = Math.min(Math.max(PolyValN.evaluate(terms, coefs, values),minT),maxT);
                break;
            }
            case "PTC6":
            {
                double minT = 0;
                double maxT = 2450;
                int[][] terms = {{2,0,0},{1,1,0},{1,0,1},{1,0,0},{0,2,0},{0,1,1},{0,1,0},{0,0,2},{0,0,1},{0,0,0}};
                double[] coefs = {-0.0010511,0.0049837,-0.0022435,-1.2815,
                -0.0058847,0.0043912,5.9224,-0.00040003,-2.6026,-1359.2};
                double[] values = {zoneTemp[5],zoneTemp[6],zoneTemp[8]};
                tempOut = Math.min(Math.max(PolyValN.evaluate(terms, coefs, values),minT),maxT);
                break;
            }
        }

        return tempOut;
    }

    /**
     * Returns how far tempHigh minus tempLow falls outside the range diffMin to diffMax, or 0 when
     * the difference is inside. tempHigh is not required to be the larger value.
     */
    private double limitTempDiff(double tempHigh, double tempLow, double diffMin, double diffMax, boolean log)
    {
        double penalty = 0;
        // Above the range, the penalty is the excess. Below it, tempLow minus (tempHigh minus
        // diffMin) equals diffMin minus the difference. For example, high 1000, low 1050 and a
        // minimum of 35 give 85.
        if (tempHigh - tempLow > diffMax) penalty = (tempHigh - tempLow) - diffMax;
        else if (tempHigh - tempLow < diffMin) penalty = tempLow - (tempHigh - diffMin);
        if (log) GriffinLogger.info(tempDiffMessage + "highT: " + tempHigh + " lowT: " + tempLow + " limit " + diffMin + " " + diffMax + " penalty: " + penalty);
          return penalty;
    }

}//end TempOptimizer class
