/*
 * Lets a resolved string variable be read and written as a number. Reads return the character code
 * of the string's first character, and writes store a one-character string built from the number's
 * integer value. Name, status and validity come straight from the wrapped string variable, which
 * holds all state.
 */
package com.lorletro.hsm.griffincomponents.chargeslab;

import com.griffinopensystems.common.Data;
import com.griffinopensystems.design.variables.IResolvedNumberVariable;
import com.griffinopensystems.design.variables.IResolvedStringVariable;

public class ResolvedCharCodeVariable implements IResolvedNumberVariable {

    private final IResolvedStringVariable stringVariable;

    public ResolvedCharCodeVariable(IResolvedStringVariable stringVariable) {
        this.stringVariable = stringVariable;
    }

    public String getName()
    {
        return stringVariable.getName();
    }

    @Override
    public Data getNumberValue() throws Exception
    {
        // An empty or missing string yields a placeholder value with status 2
        String value = stringVariable.getStringValue();
        if (value != null && !value.isEmpty()) {
            // The char widens to its UTF-16 code unit, so "Abc" reads as 65, and the string
            // variable's status goes with it.
            return new Data(System.currentTimeMillis(), value.charAt(0),
                            stringVariable.getStatus());
        } else {
            return new Data(System.currentTimeMillis(), -99999.0,
                            Data.BAD);
        }
    }

    @Override
    public void setNumberValue(Data value) throws Exception
    {
        // The cast keeps only the low 16 bits of the integer value, so 65 becomes "A".
        char[] chars = {(char) value.getIntValue()};
        stringVariable.setStringValue(new String(chars));
    }

    public int getStatus() throws Exception {
        return stringVariable.getStatus();
    }

    public void setStatus(int status) throws Exception {
        stringVariable.setStatus(status);
    }

    public boolean isValid() {
        return stringVariable.isValid();
    }
}
