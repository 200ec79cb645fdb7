/*
 * Holds one named column of a FIFO matrix as an array with one moving-average FIFO per row.
 * pushData spreads a row of incoming values across the FIFOs by index, and getAverages and
 * getLastValues read each row back in that same order. The row array can be resized in place. The
 * two-argument setNumRows takes the moving-average size from the first row.
 */
package com.lorletro.hsm.griffincomponents.fifomatrixmovavg;

import com.griffinopensystems.common.Data;
import com.griffinopensystems.components.fifomatrix.FifoMatrixColumn;
import com.griffinopensystems.utils.text.TextUtils;

public class FifoMatrixMovAvgColumn extends FifoMatrixColumn
{
       protected FifoDataMovAvg[] fifos;
    public FifoMatrixMovAvgColumn(String name, int rowSize, int fifoSize, int movAvgSize)
    {
        this.name=name;
        fifos=new FifoDataMovAvg[rowSize];
        for(int i=0;i<fifos.length;i++)
            fifos[i]=new FifoDataMovAvg(fifoSize, movAvgSize);
    }

    /**
     * Each source FIFO is cast to FifoDataMovAvg, so the source column must hold those. A source
     * without a FIFO array leaves this column's array null.
     */
    public FifoMatrixMovAvgColumn(FifoMatrixColumn oth)
    {
        name=oth.getName();
        if(oth.getFifos()!=null)
        {
            fifos=new FifoDataMovAvg[oth.getFifos().length];
            for(int i=0;i<fifos.length;i++)
                fifos[i]=new FifoDataMovAvg((FifoDataMovAvg)oth.getFifos()[i]);
        }
    }

    public FifoDataMovAvg[] getFifos()
    {
        return fifos;
    }

    public void setFifos(FifoDataMovAvg[] fifos)
    {
        this.fifos = fifos;
    }

    public void setFifoSize(int size)
    {
        if(fifos!=null)
            for(int i=0;i<fifos.length;i++)
                fifos[i].setSize(size);
    }

    /**
     * Existing FIFOs are kept as the same objects and only missing rows are created. Growing from
     * 3 rows to 5 keeps rows 0-2 and adds two new FIFOs, while shrinking drops the rows at the
     * end.
     */
    public void setNumRows(int rowSize, int fifoSize,int movAvgSize)
    {
        FifoDataMovAvg[] newData=new FifoDataMovAvg[rowSize];
        for(int i=0;i<rowSize;i++)
        {
            if(fifos==null || i>=fifos.length)
                newData[i]=new FifoDataMovAvg(fifoSize,movAvgSize);
            else
                newData[i]=fifos[i];
        }

        setFifos(newData);
    }

    /**
     * Reports the largest row size: sizes 5, 8 and 3 give 8. Having no array gives 10, and an
     * empty array gives 0.
     */
    public int getFifoSize()
    {
        if(fifos!=null)
        {
            int fifoSize=0;
            for(int i=0;i<fifos.length;i++)
                if(fifoSize<fifos[i].getSize())
                    fifoSize=fifos[i].getSize();
            return fifoSize;
        }
        else
            return 10;
    }



    public Data[] getAverages()
    {
        if(fifos==null || fifos.length==0)
            return new Data[0];

        Data[] retval=new Data[fifos.length];
        for(int i=0;i<fifos.length;i++)
            retval[i]=fifos[i].getAverage();
        return retval;
    }

    public Data[] getLastValues()
    {
        if(fifos==null || fifos.length==0)
            return new Data[0];

        Data[] retval=new Data[fifos.length];
        for(int i=0;i<fifos.length;i++)
            retval[i]=fifos[i].getLastValue();
        return retval;
    }

    /**
     * As the three-argument form; new rows take the first row's moving-average size, or 1 without rows.
     */
    public void setNumRows(int rowSize, int fifoSize)
    {
        setNumRows(rowSize, fifoSize, (fifos==null || fifos.length==0)?1:fifos[0].getMovAvgSize());
    }

    public void pushData(Data[] values)
    {
        // Values past the last row are dropped, and rows past the last value are left untouched.
        for(int i=0;i<values.length;i++)
        {
            if(i<fifos.length)
                fifos[i].push(values[i]);
        }
    }

    @Override
    public boolean equals(Object obj)
    {
         // Equality checks only the name and the row count, not the FIFO contents.
         if(!(obj instanceof FifoMatrixMovAvgColumn))
             return false;

         FifoMatrixMovAvgColumn oth=(FifoMatrixMovAvgColumn)obj;
         if(!TextUtils.equals(name, oth.name))
             return false;

         if(fifos==null && oth.fifos==null)
             return true;

         if(fifos==null || oth.fifos==null)
             return false;

         if(fifos.length!=oth.fifos.length)
             return false;

         return true;
    }
}
