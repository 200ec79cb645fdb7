/*
 * Acts as a flow component: when its single input trigger fires, it reads six design number
 * variables and passes their values to the named Furnace component's updateProductionRate, then
 * fires Success or Failure. The variable and furnace names are plain strings set through the
 * setters and kept as the bean's serialized state. The resolved variable handles are transient;
 * they are looked up on the first trigger and then reused. Any exception in lookup, casting,
 * resolution or the furnace call is logged and routed to Failure, while isConfigured checks the
 * same names without running anything.
 */
package com.lorletro.hsm.griffincomponents.updateprod;

import com.griffinopensystems.design.AbstractGAppBean;
import com.griffinopensystems.design.DesignComponent;
import com.griffinopensystems.design.TriggerContext;
import com.griffinopensystems.design.TriggerInput;
import com.griffinopensystems.design.TriggerOutput;
import com.griffinopensystems.design.variables.IResolvedNumberVariable;
import com.lorletro.hsm.griffincomponents.furnace.Furnace;

public class UpdateProd extends AbstractGAppBean {

    /**
     * Registers one input, bound by method name to triggerIn, and two outputs whose order matters:
     * triggerIn fires index 0 for Success and index 1 for Failure, so reordering this array swaps
     * the outcomes.
     */
    public UpdateProd(){
        TriggerInput startIn = new TriggerInput("Update Furnace Production Rate", this, "triggerIn");
        TriggerOutput successOut = new TriggerOutput("Success");
        TriggerOutput errOut = new TriggerOutput("Failure");
        
        setTriggerInputs(new TriggerInput[]{startIn});
        setTriggerOutputs(new TriggerOutput[]{successOut,errOut});
    }
    
    /*
    Furnace Model
    */
    private String furnaceModel="";
    /**
     * The furnace name is looked up in the design on every trigger rather than cached; an empty
     * name makes isConfigured return false.
     */
    public String getFurnaceModel(){
        return furnaceModel;
    }    
    public void setFurnaceModel(String furnaceModel){
        this.furnaceModel=furnaceModel;
    }
  
    /*
    String Predicted Rate
    */
    private String predictedRate = "";
    /**
     * Like the other string properties, this holds a design variable name, not a number; the
     * number behind it is read at trigger time through predictedRateVar.
     */
    public String getPredictedRate(){
        return predictedRate;
    }
    
    public void setPredictedRate(String val){
        predictedRate = val;
    }
    
    /*
    String Maximum Rate
    */
    private String maximumRate="";
    public String getMaximumRate(){
        return maximumRate;
    }    
    public void setMaximumRate(String maximumRate){
        this.maximumRate=maximumRate;
    }
    
    /*
    String Predicted Minutes
    */
    private String predictedMinutes="";
    public String getPredictedMinutes(){
        return predictedMinutes;
    }    
    public void setPredictedMinutes(String predictedMinutes){
        this.predictedMinutes=predictedMinutes;
    }
    
    /*
    String Minimum Minutes
    */
    private String minimumMinutes="";
    public String getMinimumMinutes(){
        return minimumMinutes;
    }    
    public void setMinimumMinutes(String minimumMinutes){
        this.minimumMinutes=minimumMinutes;
    }
    
    /*
    Next Extract Time (in seconds)
    */
    private String nextExtractTimeSecs="";
    public String getNextExtractTimeSecs(){
        return nextExtractTimeSecs;
    }    
    public void setNextExtractTimeSecs(String nextExtractTimeSecs){
        this.nextExtractTimeSecs=nextExtractTimeSecs;
    }
    
    /*
    String limiting Coil
    */
    private String limitingCoil = "";
    /**
     * Although the property is a coil, it is resolved as a number variable, and its value reaches
     * the furnace as a long rather than a double.
     */
    public String getLimitingCoil(){
        return limitingCoil;
    }    
    public void setLimitingCoil(String limitingCoil){
        this.limitingCoil=limitingCoil;
    }
    
    /**
     * Java serialization calls this after a stored bean is read back; it turns a null limitingCoil
     * into the same empty string the field starts with.
     */
    private Object readResolve(){
        if(limitingCoil==null) {
            limitingCoil="";
        }
        return this;
    }
    
    /**
     * These handles are transient, so they are null after a bean is read back, and
     * variablesResolved is then false, which makes triggerIn resolve them again.
     */
    transient IResolvedNumberVariable predictedRateVar;
    transient IResolvedNumberVariable maximumRateVar;
    transient IResolvedNumberVariable predictedMinsVar;
    transient IResolvedNumberVariable minMinsVar;
    transient IResolvedNumberVariable nextExtTimeVar;
    transient IResolvedNumberVariable limitingCoilVar;
    transient boolean variablesResolved;
    
    /**
     * Sets variablesResolved only after all six lookups succeed; if any lookup throws, the flag
     * stays false and the whole set is retried on the next trigger.
     */
    private void resolveVariables() throws Exception {
        predictedRateVar = getDesign().resolveNumberVariable(predictedRate);
        maximumRateVar = getDesign().resolveNumberVariable(maximumRate);
        predictedMinsVar = getDesign().resolveNumberVariable(predictedMinutes);
        minMinsVar = getDesign().resolveNumberVariable(minimumMinutes);
        nextExtTimeVar = getDesign().resolveNumberVariable(nextExtractTimeSecs);
        limitingCoilVar = getDesign().resolveNumberVariable(limitingCoil);
        
        variablesResolved = true;
        
    }
    /**
     * Finds the furnace by name, casts its bean to Furnace, resolves the variables once, rejects
     * bad values and then calls the furnace. A ClassCastException from the cast is caught like any
     * other error, and one of the two outputs fires per call.
     */
    public void triggerIn(TriggerContext context) throws Exception {
        // Success fires after the try, so an error in a component wired after it does not also
        // fire Failure.
        boolean updated = false;
        try {
            DesignComponent dsgcom = getDesign().getComponentFromName(furnaceModel);
            // An unknown name is turned into an exception so that it takes the same logged Failure
            // path.
            if (dsgcom == null) {
                throw new Exception("Furnace model " + furnaceModel + " is missing in design.");
            }
            Furnace fce = (Furnace)dsgcom.getGAppBean();
            
            // resolve the variables
            if (!variablesResolved) {
                // Resolution is deferred to the first trigger and then cached, so the design
                // lookups are not repeated on every call.
                resolveVariables();
            }
            
            // All six values are checked before any is used, so the furnace is never updated with
            // a partial set; one bad value sends the whole call to Failure.
            if(predictedRateVar.getNumberValue().isBad()
                    || maximumRateVar.getNumberValue().isBad()
                    || predictedMinsVar.getNumberValue().isBad()
                    || minMinsVar.getNumberValue().isBad()
                    || nextExtTimeVar.getNumberValue().isBad()
                    || limitingCoilVar.getNumberValue().isBad()) 
            {
                throw new Exception("UpdateProd: Bad value encountered for parameter");
            }  
            
            // Values are passed positionally in this order, and only the last one is read as a
            // long.
            fce.updateProductionRate(predictedRateVar.getNumberValue().getDoubleValue(),
                    maximumRateVar.getNumberValue().getDoubleValue(),
                    predictedMinsVar.getNumberValue().getDoubleValue(),
                    minMinsVar.getNumberValue().getDoubleValue(),
                    nextExtTimeVar.getNumberValue().getDoubleValue(),
                    limitingCoilVar.getNumberValue().getLongValue());
            
            // This is set only after the furnace call returns, so a throw inside that call leaves
            // updated false.
            updated = true;
            
        } catch (Exception ex) {
            context.getLogger().error("Error calling update production method on furnace model", ex);
        
            // call process trigger on the second output
            getTriggerOutputs()[1].processTrigger(this, context);
        }
        if (updated) {
            // call process trigger on the first output
            getTriggerOutputs()[0].processTrigger(this, context);
        }
    }

    /*
    confirms that everything is set
    */
    public boolean isConfigured(){
        // An empty furnace name fails without a design lookup. Otherwise the component must exist
        // and each of the six names must be a valid number variable.
        if (furnaceModel.equals("")) return false;
        DesignComponent fce = getDesign().getComponentFromName(furnaceModel);
        return (fce != null
                && getDesign().isValidNumberVariable(predictedRate)
                && getDesign().isValidNumberVariable(maximumRate)
                && getDesign().isValidNumberVariable(predictedMinutes)
                && getDesign().isValidNumberVariable(minimumMinutes)
                && getDesign().isValidNumberVariable(nextExtractTimeSecs)
                && getDesign().isValidNumberVariable(limitingCoil));
    }

    private static final long serialVersionUID = 1L;

}
