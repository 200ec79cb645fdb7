/*
 * Connects a design trigger to a furnace feedback call. On each trigger it finds the configured
 * furnace component by name, reads six number variables from the design and passes their values to
 * that furnace's r5Feedback. The variable names are plain string properties, which the customizer
 * normally sets. They are resolved once, on the first trigger, and cached in transient fields. The
 * result goes out on Success when r5Feedback returns and on Failure when any step throws.
 */
package com.lorletro.hsm.griffincomponents.updatebias;

import com.griffinopensystems.design.AbstractGAppBean;
import com.griffinopensystems.design.DesignComponent;
import com.griffinopensystems.design.TriggerContext;
import com.griffinopensystems.design.TriggerInput;
import com.griffinopensystems.design.TriggerOutput;
import com.griffinopensystems.design.variables.IResolvedNumberVariable;
import com.lorletro.hsm.griffincomponents.furnace.Furnace;

public class UpdateBias extends AbstractGAppBean {

    private static final long serialVersionUID = 1L;

    public UpdateBias() {
        TriggerInput triggerInput = new TriggerInput("Update Furnace R5 Extract Bias", this, "triggerIn");
        TriggerOutput successOutput = new TriggerOutput("Success");
        TriggerOutput failureOutput = new TriggerOutput("Failure");
        this.setTriggerInputs(new TriggerInput[]{triggerInput});
        // The order of the outputs array fixes the indices that triggerIn uses: 0 is Success and 1
        // is Failure.
        this.setTriggerOutputs(new TriggerOutput[]{successOutput, failureOutput});
    }

    /**
     * Holds the name of the design component to drive. It is looked up again on every trigger, and
     * an empty value makes isConfigured return false.
     */
    private String furnaceModel = "";

    public String getFurnaceModel() {
        return furnaceModel;
    }

    public void setFurnaceModel(String furnaceModel) {
        this.furnaceModel = furnaceModel;
    }
    /**
     * This property and the others like it hold design variable names, not values;
     * resolveVariables turns each name into a number variable.
     */
    private String coilNumber = "";

    public String getCoilNumber() {
        return coilNumber;
    }

    public void setCoilNumber(String val) {
        this.coilNumber = val;
    }
    private String extractToR5Time = "";

    public String getExtractToR5Time() {
        return extractToR5Time;
    }

    public void setExtractToR5Time(String extractToR5Time) {
        this.extractToR5Time = extractToR5Time;
    }
    private String headTemp = "";

    public String getHeadTemp() {
        return headTemp;
    }

    public void setHeadTemp(String val) {
        this.headTemp = val;
    }
    private String bodyTemp = "";

    public String getBodyTemp() {
        return bodyTemp;
    }

    public void setBodyTemp(String val) {
        this.bodyTemp = val;
    }
    private String tailTemp = "";

    public String getTailTemp() {
        return tailTemp;
    }

    public void setTailTemp(String val) {
        this.tailTemp = val;
    }
    private String avgTemp = "";

    public String getAvgTemp() {
        return avgTemp;
    }

    public void setAvgTemp(String val) {
        this.avgTemp = val;
    }
    /**
     * Cached results of resolveVariables, one per name property. They are transient, so they are
     * not serialized and must be rebuilt after loading.
     */
    transient IResolvedNumberVariable coilNumVar;
    transient IResolvedNumberVariable extractToR5TimeVar;
    transient IResolvedNumberVariable headTempVar;
    transient IResolvedNumberVariable bodyTempVar;
    transient IResolvedNumberVariable tailTempVar;
    transient IResolvedNumberVariable avgTempVar;
    /**
     * Java resets this to false on deserialization, so the first trigger after loading resolves
     * the names again. The setters leave this flag unchanged.
     */
    transient boolean variablesResolved;

    private void resolveVariables() throws Exception {
        // If any lookup throws, the flag stays false and the next trigger repeats all six lookups.
        coilNumVar = this.getDesign().resolveNumberVariable(coilNumber);
        extractToR5TimeVar = this.getDesign().resolveNumberVariable(extractToR5Time);
        headTempVar = this.getDesign().resolveNumberVariable(headTemp);
        bodyTempVar = this.getDesign().resolveNumberVariable(bodyTemp);
        tailTempVar = this.getDesign().resolveNumberVariable(tailTemp);
        avgTempVar = this.getDesign().resolveNumberVariable(avgTemp);
        variablesResolved = true;
    }

    public void triggerIn(TriggerContext context) throws Exception {

        // Success fires after the try, so an error in a component wired after it does not also
        // fire Failure.
        boolean updated = false;
        try {

            DesignComponent dsgcom = this.getDesign().getComponentFromName(furnaceModel);
            if (dsgcom == null) {
                throw new Exception("Furnace model " + furnaceModel + " is missing in design.");
            }

            // The cast throws ClassCastException if the named component holds a different kind of
            // bean, and the catch below reports that as Failure.
            Furnace fce = (Furnace) dsgcom.getGAppBean();

            if (!variablesResolved) {
                this.resolveVariables();
            }

            // A bad value in any of these six stops the trigger before r5Feedback is called.
            if (coilNumVar.getNumberValue().isBad()
                    || extractToR5TimeVar.getNumberValue().isBad()
                    || headTempVar.getNumberValue().isBad()
                    || bodyTempVar.getNumberValue().isBad()
                    || tailTempVar.getNumberValue().isBad()
                    || avgTempVar.getNumberValue().isBad()) {
                throw new Exception("UpdateBias: Bad value encountered for parameter");
            }

            fce.r5Feedback(coilNumVar.getNumberValue().getLongValue(),
                    extractToR5TimeVar.getNumberValue().getDoubleValue(),
                    headTempVar.getNumberValue().getDoubleValue(),
                    bodyTempVar.getNumberValue().getDoubleValue(),
                    tailTempVar.getNumberValue().getDoubleValue(),
                    avgTempVar.getNumberValue().getDoubleValue(),
                    context.getLogger());

            updated = true;

        } catch (Exception ex) {
            // Any exception from the lookup, the cast, the resolution, the bad-value check or
            // r5Feedback ends here. It is logged and Failure fires, and because updated stays
            // false, Success does not fire.
            context.getLogger().error("Error calling update bias method on furnace model", ex);
            this.getTriggerOutputs()[1].processTrigger(this, context);
        }
        if (updated) {
            this.getTriggerOutputs()[0].processTrigger(this, context);
        }

    }

    /**
     * Keeps the deserialized instance itself, whose transient fields come back as null and false.
     */
    private Object readResolve() {
        return this;
    }


    /**
     * The checks stop at the first false. An empty furnace name skips the component lookup;
     * otherwise the component must exist and all six names must be valid number variables. The
     * component's bean type is not checked here.
     */
    public boolean isConfigured() {

        if (furnaceModel.equals("")) {
            return false;
        }

        DesignComponent fce = this.getDesign().getComponentFromName(furnaceModel);

        return (fce != null)
                && this.getDesign().isValidNumberVariable(coilNumber)
                && this.getDesign().isValidNumberVariable(extractToR5Time)
                && this.getDesign().isValidNumberVariable(headTemp)
                && this.getDesign().isValidNumberVariable(bodyTemp)
                && this.getDesign().isValidNumberVariable(tailTemp)
                && this.getDesign().isValidNumberVariable(avgTemp);
    }
}
