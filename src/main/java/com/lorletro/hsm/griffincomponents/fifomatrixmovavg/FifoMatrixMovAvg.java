/*
 * Keeps a grid of named columns and named rows whose cells are FifoDataMovAvg objects, refreshes
 * every cell's statistics on each trigger, and exposes the cells to the design as number and array
 * variables. triggerIn walks every fifo calling updateStats and then fires the single "Complete"
 * output. Variable paths such as "col.row.Average", "col.Values[r]" or "Fifo[c][r][k]" are parsed
 * into ResolvedFifoDataVariableMovAvg or array-variable objects that carry a VariableType and
 * index variables; the read, write and status methods all go through that resolution. When
 * persistAcrossRestarts is set, cell data is written to a ".ser" file after main-thread cycles if
 * valueModified is true, and read back in applicationStarting. Data from a previous bean is
 * carried over by matching column and row names.
 */
package com.lorletro.hsm.griffincomponents.fifomatrixmovavg;

import com.griffinopensystems.common.Data;
import com.griffinopensystems.components.fifomatrix.FifoData;
import com.griffinopensystems.components.fifomatrix.FifoMatrix;
import com.griffinopensystems.components.fifomatrix.FifoMatrixColumn;
import com.griffinopensystems.components.fifomatrix.ResolvedFifoArrayVariable;
import com.griffinopensystems.design.GAppBean;
import com.griffinopensystems.design.TriggerContext;
import com.griffinopensystems.design.TriggerInput;
import com.griffinopensystems.design.TriggerOutput;
import com.griffinopensystems.design.runtime.RuntimeApp;
import com.griffinopensystems.design.variables.IResolvedNumberArrayVariable;
import com.griffinopensystems.design.variables.IResolvedNumberVariable;
import com.griffinopensystems.design.variables.ResolvedConstant;
import com.griffinopensystems.utils.GriffinLogger;
import com.griffinopensystems.utils.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public class FifoMatrixMovAvg extends FifoMatrix
{
	private static final long serialVersionUID = 1L;
	/**
	 * Token names used in variable paths; every comparison against them uses equalsIgnoreCase,
	 * except Fifo, which in the plain dotted form is matched as a lowercase prefix of the last
	 * token.
	 */
	static final String NUM_ROWS_VARIABLE_NAME="NumberOfRows";
	static final String VALUES_ARRAY_VARIABLE_NAME="Values";
	static final String AVERAGES_ARRAY_VARIABLE_NAME="Averages";
	static final String MOVING_AVERAGES_ARRAY_VARIABLE_NAME="MovingAverages";
	static final String VALUE_VARIABLE_NAME="Value";
	static final String AVERAGE_VARIABLE_NAME="Average";
	static final String MIN_VARIABLE_NAME="Min";
	static final String MAX_VARIABLE_NAME="Max";
	static final String FIFO_VARIABLE_NAME="Fifo";
	static final String SLOPE_VARIABLE_NAME="Slope";
	
	/**
	 * The input port is given the method name "triggerIn", so that string must stay in step with
	 * the method below.
	 */
	public FifoMatrixMovAvg()
	{
		TriggerInput inPort=new TriggerInput("FIFO Mov Avg Update", this, "triggerIn");
		TriggerOutput goodPort=new TriggerOutput("Complete");
		setTriggerInputs(new TriggerInput[]{inPort});
		setTriggerOutputs(new TriggerOutput[]{goodPort});
	}
	
	/**
	 * Every fifo of every column gets updateStats in column order, then row order. The output
	 * fires from finally, so downstream components run even if an update throws; the exception
	 * still propagates after the output has fired.
	 */
	public void triggerIn(TriggerContext context) throws Exception 
	{
		try
		{
			for(FifoMatrixMovAvgColumn col: columns)
			{
				for(FifoDataMovAvg fifo:col.getFifos())
				{
					fifo.updateStats();
				}
			}
		}
		finally
		{
			getTriggerOutputs()[0].processTrigger(this, context);
		}
	}

	/**
	 * Tells a resolved variable which quantity of a cell to read or write; MovingAverage and Fifo
	 * also need a third index variable.
	 */
	public enum VariableType {Average, Value, Fifo, Min, Max,Slope,MovingAverage};
	
	@Override
	public FifoMatrixMovAvgColumn[] getColumns() 
	{
		return columns;
	}

	/**
	 * Defaults to 1; in this class only its getter and setter touch it.
	 */
	protected int movAvgSize = 1;

	public int getMovAvgSize() 
	{
		return movAvgSize;
	}

	public void setMovAvgSize(int movAvgSize) 
	{
		this.movAvgSize = movAvgSize;
	}

	@Override
	public String[] getRowNames() 
	{
		return rowNames;
	}

	/**
	 * Column and row names are set together because each column's fifo array is indexed by row
	 * position: getFifos()[j] belongs to rowNames[j] throughout this class, so the two arrays must
	 * line up.
	 */
	public void setColumnAndRowName(FifoMatrixMovAvgColumn[] columns, String[] rowNames) 
	{
		this.columns = columns;
		this.rowNames=rowNames;
	}
	protected FifoMatrixMovAvgColumn[] columns;
	protected String[] rowNames;
	
	/**
	 * Gates applicationStarting, getListeningThreadNames and threadCycleCompleted; when false no
	 * file is read or written.
	 */
	protected boolean persistAcrossRestarts=false;
	
	@Override
	public boolean isPersistAcrossRestarts() {
		return persistAcrossRestarts;
	}
	
	public void setPersistAcrossRestarts(boolean persistAcrossRestarts) {
		this.persistAcrossRestarts = persistAcrossRestarts;
	}

	/**
	 * Only the first column is checked: at least one column must exist, and it must have at least
	 * one fifo.
	 */
	public boolean isConfigured() 
	{
		return columns!=null && columns.length>0 && columns[0].getFifos() != null && columns[0].getFifos().length>0;
	}

	public boolean hasNumberDesignVariables() 
	{
		return true;
	}

	/**
	 * Lists array names under a path. Example: "Temp.Pump" with both names known gives
	 * {"MovingAverages"}, "Temp" gives {"Values","Averages"}, and a null, unknown or longer path
	 * gives an empty array.
	 */
	public String[] getNumberArrayVariableNames(String path) 
	{
		if(path==null)
			return new String[0];
		String[] tokens=TextUtils.tokenize(path, '.');
		if(tokens.length==2)
		{
			if(getColumnIndex(tokens[0])>=0 && getRowIndex(tokens[1])>=0)
				return new String[]{MOVING_AVERAGES_ARRAY_VARIABLE_NAME};
		}
		else if(tokens.length==1)
		{
			if(getColumnIndex(tokens[0])>=0)
				return new String[]{VALUES_ARRAY_VARIABLE_NAME,AVERAGES_ARRAY_VARIABLE_NAME};
		}
		return new String[0];
	}

	
	/**
	 * Any name ending in "MovingAverages" takes its length from the first column's fifo size;
	 * every other name gets the row count. With 3 rows and fifo size 10,
	 * "Temp.Pump.MovingAverages" gives 10 and "Temp.Values" gives 3. The name itself is not
	 * otherwise validated.
	 */
	public int getNumberArrayVariableSize(String variable) throws Exception {
		if(columns==null || rowNames==null)
			return 0;
		else if(variable.endsWith(MOVING_AVERAGES_ARRAY_VARIABLE_NAME)) {
			return columns[0].getFifoSize(); 
		}
		
		return rowNames.length;
	}

	
	/**
	 * Two tokens read a whole column ("col.Averages" or "col.Values"), and three tokens read one
	 * cell's moving averages ("col.row.MovingAverages"). Column names are trimmed before
	 * comparing. The row name must match a row because its index is used directly. Anything
	 * unmatched falls through to the exception.
	 */
	public Data[] getNumberArrayVariableValue(String variable) throws Exception 
	{
		String[] tokens=TextUtils.tokenize(variable, '.');
		if(tokens.length==2 && columns != null)
		{
			for(FifoMatrixMovAvgColumn column:columns)
			{
				if(column.getName().trim().equalsIgnoreCase(tokens[0].trim()))
				{
					if(tokens[1].equalsIgnoreCase(AVERAGES_ARRAY_VARIABLE_NAME))
						return column.getAverages();
					else if(tokens[1].equalsIgnoreCase(VALUES_ARRAY_VARIABLE_NAME))
						return column.getLastValues();
				}
			}
		}
		else if(tokens.length==3 && columns != null)
		{
			for(FifoMatrixMovAvgColumn column:columns)
			{
				if(column.getName().trim().equalsIgnoreCase(tokens[0].trim()))
				{
					if(tokens[2].equalsIgnoreCase(MOVING_AVERAGES_ARRAY_VARIABLE_NAME))
						return column.getFifos()[getRowIndex(tokens[1])].getMovingAveragesData();
				}
			}
		}
		throw new Exception("Invalid variable "+getName()+"."+variable);
	}

	
	/**
	 * Builds the variable tree: a null path lists the columns, a column path lists its rows as
	 * branches, and anything else has no branches. getNumberVariableNames then supplies the
	 * leaves.
	 */
	public String[] getNumberVariableBranchNames(String path) 
	{
		//returns the column names
		if(path==null)
		{
			if(columns==null)
				return new String[0];
			String[] retval=new String[columns.length];
			for(int i=0;i<retval.length;i++)
				retval[i]=columns[i].getName();
			return retval;
		}
		//col.row
		if(getColumnIndex(path)>=0)
		{
			return rowNames;
		}
		return new String[0];
	}

	
	/**
	 * The top level offers only NumberOfRows, a column has no leaves of its own, and a valid
	 * "col.row" offers the five scalar names. Fifo and MovingAverages are not listed because they
	 * need a subscript.
	 */
	public String[] getNumberVariableNames(String path) 
	{
		if(path==null)
			return new String[]{NUM_ROWS_VARIABLE_NAME};
		if(getColumnIndex(path)>=0)
			return new String[0];
		String[] tokens=TextUtils.tokenize(path, '.');
		if(tokens.length==2)
		{
			if(getColumnIndex(tokens[0])>=0 && getRowIndex(tokens[1])>=0)
			{
				return new String[] {VALUE_VARIABLE_NAME,AVERAGE_VARIABLE_NAME,MIN_VARIABLE_NAME,MAX_VARIABLE_NAME,SLOPE_VARIABLE_NAME};
			}
		}
		return new String[0];
	}

	
	/**
	 * NumberOfRows always has status 0; any other name is resolved anew on each call and its
	 * current status is read.
	 */
	public int getNumberVariableStatus(String variable) throws Exception 
	{
		if(variable.equalsIgnoreCase(NUM_ROWS_VARIABLE_NAME))
			return 0;
		IResolvedNumberVariable var=resolveNumberVariable(variable);
		return var.getNumberValue().getStatus();
	}

	
	/**
	 * NumberOfRows is reported with the current time as timestamp, the row count as value and
	 * status 0; other names are resolved on every call.
	 */
	public Data getNumberVariableValue(String variable) throws Exception 
	{
		if(variable.equalsIgnoreCase(NUM_ROWS_VARIABLE_NAME))
			return new Data(new Date().getTime(), rowNames.length,0);
		IResolvedNumberVariable var=resolveNumberVariable(variable);
		return var.getNumberValue();
	}

	
	/**
	 * A two-token name gives a whole-column array, with selector 0 for Averages and 1 for Values;
	 * a three-token "col.row.MovingAverages" gives one cell's moving-average array. Both get the
	 * component name prefixed to the variable. The row name passed on is the stored one, not the
	 * token as typed.
	 */
	public IResolvedNumberArrayVariable resolveNumberArrayVariable(String variable) throws Exception 
	{
		String[] tokens=TextUtils.tokenize(variable, '.');
		if(tokens.length==2 && columns != null)
		{
			for(FifoMatrixColumn column:columns)
			{
				if(column.getName().trim().equalsIgnoreCase(tokens[0].trim()))
				{
					if(tokens[1].equalsIgnoreCase(AVERAGES_ARRAY_VARIABLE_NAME))
						return new ResolvedFifoArrayVariable(this,name+"."+variable, 0,column);
					else if(tokens[1].equalsIgnoreCase(VALUES_ARRAY_VARIABLE_NAME))
						return new ResolvedFifoArrayVariable(this,name+"."+variable, 1,column);
				}
			}
		}
		else if(tokens.length==3 && columns != null)
		{
			for(FifoMatrixMovAvgColumn column:columns)
			{
				if(column.getName().trim().equalsIgnoreCase(tokens[0].trim()))
				{
					for(String row: rowNames)
					{
						if(row.equalsIgnoreCase(tokens[1]) && tokens[2].equalsIgnoreCase(MOVING_AVERAGES_ARRAY_VARIABLE_NAME))
							return new ResolvedFifoArrayVariableMovAvg(this,name+"."+variable, column,row);
					}
				}
					
			}
		}
		throw new Exception("Invalid array variable "+getName()+"."+variable);
	}

	
	/**
	 * NumberOfRows becomes a constant holding the row count at the time of resolution, so it does
	 * not follow later changes to the rows.
	 */
	public IResolvedNumberVariable resolveNumberVariable(String variable) throws Exception 
	{
		if(variable.equalsIgnoreCase(NUM_ROWS_VARIABLE_NAME))
			return new ResolvedConstant(rowNames.length);
		// Plain dotted form "col.row.Quantity"; column and row become constants. The column
		// comparison here does not trim, unlike the array methods above.
		if (!variable.contains("["))
        {
            //no array subscripts used
            String[] tokens=TextUtils.tokenize(variable, '.');
            if(tokens.length==3)
            {
                for(int i=0; i<columns.length; i++)
                {
                    if(columns[i].getName().equalsIgnoreCase(tokens[0]))
                    {
                        //found the column
                        //now find the row
                        int rowIndex=getRowIndex(tokens[1]);
                        if(rowIndex>=0)
                        {
                            if(tokens[2].equalsIgnoreCase(VALUE_VARIABLE_NAME))
                                return new ResolvedFifoDataVariableMovAvg(this, variable,VariableType.Value,new ResolvedConstant(i),new ResolvedConstant(rowIndex),null);
                            else if(tokens[2].equalsIgnoreCase(AVERAGE_VARIABLE_NAME))
                                return new ResolvedFifoDataVariableMovAvg(this, variable,VariableType.Average,new ResolvedConstant(i),new ResolvedConstant(rowIndex),null);
                            else if(tokens[2].equalsIgnoreCase(MIN_VARIABLE_NAME))
                                return new ResolvedFifoDataVariableMovAvg(this, variable,VariableType.Min,new ResolvedConstant(i),new ResolvedConstant(rowIndex),null);
                            else if(tokens[2].equalsIgnoreCase(MAX_VARIABLE_NAME))
                                return new ResolvedFifoDataVariableMovAvg(this, variable,VariableType.Max,new ResolvedConstant(i),new ResolvedConstant(rowIndex),null);
                            else if(tokens[2].equalsIgnoreCase(SLOPE_VARIABLE_NAME))
                                return new ResolvedFifoDataVariableMovAvg(this, variable,VariableType.Slope,new ResolvedConstant(i),new ResolvedConstant(rowIndex),null);
                            else if(tokens[2].toLowerCase().startsWith(FIFO_VARIABLE_NAME.toLowerCase()))
                            {
                                String[] arrayIndexString=TextUtils.GetArraySubscripts(tokens[2]);
                                if(arrayIndexString.length==1)
                                {
                                    IResolvedNumberVariable idxResolvedVar=getDesign().resolveNumberVariable(arrayIndexString[0]);
                                    return new ResolvedFifoDataVariableMovAvg(this, variable,VariableType.Fifo,new ResolvedConstant(i),new ResolvedConstant(rowIndex),idxResolvedVar);
                                }
                            }
                        }
                        // Stops at the first matching column; if the row or the quantity did not
                        // match, control reaches the exception at the end.
                        break;

                    }

                }
            }
        } else {

            // Bracket form: the array name is the text before the first '[', and each subscript is
            // resolved through the design, so it may be a literal or another design variable.
            String[] arraySubscripts=TextUtils.GetArraySubscripts(variable);
            String arrayName = variable.substring(0, variable.indexOf("[")).trim();
            if(arraySubscripts.length==1)
            {
                String[] tokens=TextUtils.tokenize(arrayName, '.');
                // "col.Quantity[r]": the column is fixed, and the row comes from the subscript
                // variable. Example: "Temp.Min[2]" resolves to Min with column index of Temp and
                // row variable 2. An unknown column throws at once.
                if(tokens.length==2)
                {
                    int columnIndex=getColumnIndex(tokens[0]);
                    if(columnIndex<0)
                        throw new Exception("Invalid variable "+getName()+"."+variable);
                    IResolvedNumberVariable rowIdxVar = getDesign().resolveNumberVariable(arraySubscripts[0]);
                    if(tokens[1].equalsIgnoreCase(AVERAGES_ARRAY_VARIABLE_NAME))
                        return new ResolvedFifoDataVariableMovAvg(this, variable, VariableType.Average, new ResolvedConstant(columnIndex), rowIdxVar, null);
                    if(tokens[1].equalsIgnoreCase(VALUES_ARRAY_VARIABLE_NAME))
                        return new ResolvedFifoDataVariableMovAvg(this, variable, VariableType.Value, new ResolvedConstant(columnIndex), rowIdxVar, null);
                    if(tokens[1].equalsIgnoreCase(MIN_VARIABLE_NAME))
                        return new ResolvedFifoDataVariableMovAvg(this, variable, VariableType.Min, new ResolvedConstant(columnIndex), rowIdxVar, null);
                    if(tokens[1].equalsIgnoreCase(MAX_VARIABLE_NAME))
                        return new ResolvedFifoDataVariableMovAvg(this, variable, VariableType.Max, new ResolvedConstant(columnIndex), rowIdxVar, null);
                    if(tokens[1].equalsIgnoreCase(SLOPE_VARIABLE_NAME))
                        return new ResolvedFifoDataVariableMovAvg(this, variable, VariableType.Slope, new ResolvedConstant(columnIndex), rowIdxVar, null);
                } else if(tokens.length==3) {
                    if (tokens[2].equalsIgnoreCase(FIFO_VARIABLE_NAME)) {
                        int columnIdx = getColumnIndex(tokens[0]);
                        if (columnIdx < 0) {
                            throw new Exception("Invalid variable " + getName() + "." + variable);
                        }
                        int rowIdx = getRowIndex(tokens[1]);
                        if (rowIdx < 0) {
                            throw new Exception("Invalid variable " + getName() + "." + variable);
                        }
                        IResolvedNumberVariable fifoIdxVar = getDesign().resolveNumberVariable(arraySubscripts[0]);
                        return new ResolvedFifoDataVariableMovAvg(this, variable, VariableType.Fifo, new ResolvedConstant(columnIdx), new ResolvedConstant(rowIdx), fifoIdxVar);
                    } else if (tokens[2].equalsIgnoreCase(MOVING_AVERAGES_ARRAY_VARIABLE_NAME)) {
                        int columnIdx = getColumnIndex(tokens[0]);
                        if (columnIdx < 0) {
                            throw new Exception("Invalid variable " + getName() + "." + variable);
                        }
                        int rowIdx = getRowIndex(tokens[1]);
                        if (rowIdx < 0) {
                            throw new Exception("Invalid variable " + getName() + "." + variable);
                        }
                        IResolvedNumberVariable fifoIdxVar = getDesign().resolveNumberVariable(arraySubscripts[0]);
                        return new ResolvedFifoDataVariableMovAvg(this, variable, VariableType.MovingAverage, new ResolvedConstant(columnIdx), new ResolvedConstant(rowIdx), fifoIdxVar);
                    }
                }


            } else if(arraySubscripts.length==2) {
                IResolvedNumberVariable colIdxVar=getDesign().resolveNumberVariable(arraySubscripts[0]);
                IResolvedNumberVariable rowIdxVar=getDesign().resolveNumberVariable(arraySubscripts[1]);
                if(arrayName.equalsIgnoreCase(AVERAGES_ARRAY_VARIABLE_NAME))
                    return new ResolvedFifoDataVariableMovAvg(this, variable, VariableType.Average, colIdxVar, rowIdxVar, null);
                if(arrayName.equalsIgnoreCase(VALUES_ARRAY_VARIABLE_NAME))
                    return new ResolvedFifoDataVariableMovAvg(this, variable, VariableType.Value, colIdxVar, rowIdxVar, null);
                if(arrayName.equalsIgnoreCase(MIN_VARIABLE_NAME))
                    return new ResolvedFifoDataVariableMovAvg(this, variable, VariableType.Min, colIdxVar, rowIdxVar, null);
                if(arrayName.equalsIgnoreCase(MAX_VARIABLE_NAME))
                    return new ResolvedFifoDataVariableMovAvg(this, variable, VariableType.Max, colIdxVar, rowIdxVar, null);
                if(arrayName.equalsIgnoreCase(SLOPE_VARIABLE_NAME))
                    return new ResolvedFifoDataVariableMovAvg(this, variable, VariableType.Slope, colIdxVar, rowIdxVar, null);
            } else if(arraySubscripts.length==3) {
                if (arrayName.equalsIgnoreCase(FIFO_VARIABLE_NAME)) {
                    IResolvedNumberVariable colIdxVar = getDesign().resolveNumberVariable(arraySubscripts[0]);
                    IResolvedNumberVariable rowIdxVar = getDesign().resolveNumberVariable(arraySubscripts[1]);
                    IResolvedNumberVariable fifoIdxVar = getDesign().resolveNumberVariable(arraySubscripts[2]);
                    return new ResolvedFifoDataVariableMovAvg(this, variable, VariableType.Fifo, colIdxVar, rowIdxVar, fifoIdxVar);
                } else if (arrayName.equalsIgnoreCase(MOVING_AVERAGES_ARRAY_VARIABLE_NAME)) {
                    IResolvedNumberVariable colIdxVar = getDesign().resolveNumberVariable(arraySubscripts[0]);
                    IResolvedNumberVariable rowIdxVar = getDesign().resolveNumberVariable(arraySubscripts[1]);
                    IResolvedNumberVariable fifoIdxVar = getDesign().resolveNumberVariable(arraySubscripts[2]);
                    return new ResolvedFifoDataVariableMovAvg(this, variable, VariableType.MovingAverage, colIdxVar, rowIdxVar, fifoIdxVar);
                }
            }
        }
		// Every unmatched form ends here; the isValid methods rely on this exception.
		throw new Exception("Invalid variable "+getName()+"."+variable);
	}

	
	/**
	 * Valid means resolution succeeds; any exception, whatever its cause, counts as invalid.
	 */
	public boolean isValidNumberArrayVariable(String variable) 
	{
		try
		{
			resolveNumberArrayVariable(variable);
			return true;
		}
		catch(Exception ex)
		{

		}
		return false;
	}

	
	/**
	 * Same test for scalar names; each call builds and discards a resolved object.
	 */
	public boolean isValidNumberVariable(String variable) 
	{
		try
		{
			resolveNumberVariable(variable);
			return true;
		}
		catch(Exception ex)
		{
			return false;
		}

	}

	
	/**
	 * Writes go through the resolved array variable, so the same name rules apply as for reads.
	 */
	public void setNumberArrayVariableValue(String variable, Data[] value) throws Exception 
	{
		IResolvedNumberArrayVariable var=resolveNumberArrayVariable(variable);
		var.setNumberArray(value);
	}

	
	/**
	 * Status cannot be set; this always throws.
	 */
	public void setNumberVariableStatus(String variable, int status)throws Exception
	{
		throw new Exception("Not supported yet");
	}

	
	/**
	 * The value is written through a freshly resolved variable; unknown names throw from
	 * resolveNumberVariable.
	 */
	public void setNumberVariableValue(String variable, Data value) throws Exception 
	{
		IResolvedNumberVariable var=resolveNumberVariable(variable);
		var.setNumberValue(value);
	}

	/**
	 * Transient, so it is never serialized with the bean. Only checkAndPersistValues reads and
	 * clears it; nothing in this class sets it to true, so that has to come through
	 * setValueModified.
	 */
	private transient boolean valueModified=false;
	public void setValueModified(boolean val)
	{
		valueModified=val;
	}

	
	/**
	 * Search terms are the superclass keywords plus every column and row name; each null array is
	 * skipped.
	 */
	@Override
	public String[] getSearchKeywords() 
	{
		ArrayList<String> retList=new ArrayList<String>();
		Collections.addAll(retList, super.getSearchKeywords());
		if(columns != null)
		{
			for(int i=0;i<columns.length;i++)
				retList.add(columns[i].getName());
		}
		if(rowNames!=null)
		{
			for(int i=0;i<rowNames.length;i++)
				retList.add(rowNames[i]);
		}
		return retList.toArray(new String[retList.size()]);
	}


	/**
	 * An array variable becomes its formatted values joined by ", " (three values read as "a, b,
	 * c"); any other name is formatted as a single double. The name is parsed twice, once to test
	 * it and once to read it.
	 */
	public String getStringVariableValue(String variable) throws Exception 
	{
		
		if(isValidNumberArrayVariable(variable))
		{
			Data[] vals=getNumberArrayVariableValue(variable);
			StringBuilder builder = new StringBuilder();
			for(int i=0;i<vals.length; i++) {
				builder.append(TextUtils.FormatDouble(vals[i].getDoubleValue()));
				if(i<vals.length-1) {
					builder.append(", ");
				}
			}
			return builder.toString();
		}
		else
			return TextUtils.FormatDouble(getNumberVariableValue(variable).getDoubleValue());
	}

	/**
	 * Carries cell data over from the previous instance by matching column and row names
	 * case-insensitively. Reordered rows keep their data, and cells with no match are left as they
	 * are. The bean must be a FifoMatrixMovAvg, and nothing happens when this instance has no
	 * columns or rows.
	 */
	public void copyTransientProperties(GAppBean bean) throws Exception
	{
		FifoMatrixMovAvg from=(FifoMatrixMovAvg)bean;
		if(columns==null || columns.length<1 || rowNames == null || rowNames.length<1)
			return;
		
		for(FifoMatrixColumn column:columns)
		{
			int fromColIndex=from.getColumnIndex(column.getName());
			if(fromColIndex<0)
				continue;
			
			for(int j=0;j<rowNames.length;j++)
			{
				int fromRowIndex=from.getRowIndex(rowNames[j]);
				if(fromRowIndex>=0)
				{
					column.getFifos()[j].copyData(from.getColumns()[fromColIndex].getFifos()[fromRowIndex]);
				}
			}
		}
	}

	/**
	 * Runs only with persistence on and at least one column and row; a missing or unreadable file
	 * is silently skipped.
	 */
	public void applicationStarting() 
	{
		if(!persistAcrossRestarts || getColumns()==null || getRowNames()==null || getColumns().length<1 || getRowNames().length<1)
			return;
		File serFile = getPersistFile();
		if(serFile.canRead())
		{
			loadValuesFromFile(serFile);
		}
	}

	private void loadValuesFromFile(File serFile) 
	{
		// The file holds a map from lowercase "col.row" to FifoData. Current cells without an
		// entry keep their data, and entries for cells that no longer exist are ignored. Read
		// errors are logged and not rethrown.
		try(ObjectInputStream stream = new ObjectInputStream(new FileInputStream(serFile)))
		{
			HashMap<String, FifoData> map = (HashMap<String, FifoData>)stream.readObject();
			
			for(FifoMatrixMovAvgColumn column:columns)
			{
				for(int j=0;j<rowNames.length;j++)
				{
					String key = (column.getName() + "." + rowNames[j]).toLowerCase();
					if(map.containsKey(key))
					{
						FifoData from = map.get(key);
						column.getFifos()[j].copyData(from);
					}
				}
			}
			
		} catch (IOException | ClassNotFoundException ex) {
			GriffinLogger.error("Error loading matrix (" + getName() + ") values from file " + serFile.getAbsolutePath(), ex);
		}
	}

	/**
	 * The file is named after the component inside the design's runtime folder, so renaming the
	 * component points it at a different file.
	 */
	private File getPersistFile() 
	{
		return new File(getDesign().getRuntimeFolder(), getName()+".ser");
	}
	
	/**
	 * With persistence on and at least one column and row this returns null; otherwise it returns
	 * one empty name.
	 */
	public String[] getListeningThreadNames() 
	{
		if(persistAcrossRestarts && getColumns()!=null && getRowNames()!=null && getColumns().length>=1 && getRowNames().length>=1)
			return null;
		return new String[]{""};
	}
	
	/**
	 * Saves only when persistence is on, the grid is non-empty and the cycle belongs to the
	 * running app's main thread; cycles of other threads, or with no running app, return early.
	 */
	public void threadCycleCompleted(String threadName) throws Exception
	{
		if(!persistAcrossRestarts  || getColumns()==null || getRowNames()==null || getColumns().length<1 || getRowNames().length<1)
			return;
		
		if(RuntimeApp.getRunningApp() == null || threadName==null || !threadName.equals(RuntimeApp.getRunningApp().getMainThreadName()))
			return;
		
		checkAndPersistValues(getPersistFile());
	}

	/**
	 * Writes only when valueModified is set, using the same lowercase key scheme as
	 * loadValuesFromFile, and replaces the whole file. The flag is cleared even when the write
	 * fails, so no retry happens until the next modification.
	 */
	private void checkAndPersistValues(File serFile) 
	{
		if(valueModified)
		{
			HashMap<String, FifoData> map = new HashMap<>();
			
			for(FifoMatrixMovAvgColumn column:columns)
			{
				for(int j=0;j<rowNames.length;j++)
				{
					map.put((column.getName() + "." + rowNames[j]).toLowerCase(), column.getFifos()[j]);
				}
			}
			
			try(ObjectOutputStream stream = new ObjectOutputStream(new FileOutputStream(serFile)))
			{
				stream.writeObject(map);
			} catch (IOException ex) {
				GriffinLogger.error("Error saving FIFO Matrix (" + getName() + ") to file " + serFile.getAbsolutePath(), ex);
			}
			valueModified=false;
		}
	}

	/**
	 * Case-insensitive linear search; the first match wins if names repeat, and -1 means not found
	 * or no columns.
	 */
	private int getColumnIndex(String columnName)
	{
		if(columns!=null)
		{
			for(int i=0;i<columns.length;i++)
			{
				if(columns[i].getName().equalsIgnoreCase(columnName))
					return i;
			}
		}
		return -1;
	}
	
	/**
	 * Same search over the row names, returning -1 when the name is absent or rowNames is null.
	 */
	private int getRowIndex(String rowName)
	{
		if(rowNames!=null)
		{
			for(int i=0;i<rowNames.length;i++)
			{
				if(rowNames[i].equalsIgnoreCase(rowName))
					return i;
			}
		}
		return -1;
	}
	
	/**
	 * Configurations match only if columns, row names and the persistence flag are deeply equal
	 * and the superclass agrees; the other bean is cast to FifoMatrix.
	 */
	@Override
	public boolean hasSameConfiguration(GAppBean other)
	{
		FifoMatrix oth=(FifoMatrix)other;
		if(!TextUtils.deepEquals(columns,oth.getColumns()) || persistAcrossRestarts!=oth.isPersistAcrossRestarts() 
			|| !TextUtils.deepEquals(rowNames,oth.getRowNames()))
			return false;
		return super.hasSameConfiguration(other);
	}
}
