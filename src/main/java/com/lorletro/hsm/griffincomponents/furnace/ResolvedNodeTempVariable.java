/*
 * Exposes one computed node temperature of one slab as a read-only number variable. Both indices
 * are read from their own variables on every getNumberValue call, so the result follows them as
 * they change. Setting the value or the status throws UnsupportedOperationException. Status comes
 * from evaluating the value, and isValid is always true.
 */
package com.lorletro.hsm.griffincomponents.furnace;

import com.griffinopensystems.common.Data;
import com.griffinopensystems.design.variables.IResolvedNumberVariable;

public class ResolvedNodeTempVariable implements IResolvedNumberVariable {

    Furnace furnace;
    public String name;
    public IResolvedNumberVariable slabIndexVar;
    public IResolvedNumberVariable nodeIndexVar;

    public ResolvedNodeTempVariable(Furnace furnace, String name, IResolvedNumberVariable slabIndexVar, IResolvedNumberVariable nodeIndexVar) {
        this.furnace = furnace;
        this.name = name;
        this.slabIndexVar = slabIndexVar;
        this.nodeIndexVar = nodeIndexVar;
    }
    
    public String getName() {
        return name;
    }

    @Override
    public Data getNumberValue() throws Exception {
        int slabIdx = slabIndexVar.getNumberValue().getIntValue();
        int nodeIdx = nodeIndexVar.getNumberValue().getIntValue();
        // Indices are used unchecked; an out-of-range node index throws from the array access.
        return new Data(furnace.getSlab(slabIdx).getCalculatedTemperatures()[nodeIdx]);
    }

    @Override
    public void setNumberValue(Data value) throws Exception {
        throw new UnsupportedOperationException("Setting slab node temperature not supported.");
    }

    public int getStatus() throws Exception {
        return getNumberValue().getStatus();
    }

    public void setStatus(int status) throws Exception {
        throw new UnsupportedOperationException("Setting slab node temperature status not supported.");
    }

    public boolean isValid() {
        return true;
    }


}
