package com.lorletro.hsm.griffincomponents.fifomatrixmovavg;

import com.griffinopensystems.common.Data;
import com.griffinopensystems.components.fifomatrix.FifoData;

import java.util.Date;

/**
 * FIFO of readings with the newest at index 0, plus a moving average for each slot; -99999 marks a
 * bad or empty reading.
 */
public final class FifoDataMovAvg extends FifoData {

	private int movAvgSize = 1;
	public int getMovAvgSize() {
		return movAvgSize;
	}
	public void setMovAvgSize(int movAvgSize) {
		// Clamped to at least 1 here, but the constructors take the value as given;
		// calcMovingAverages treats anything at or below 1 as a plain copy.
		this.movAvgSize = Math.max(1, movAvgSize);
	}
	
	double[] movingAverages;
	public double[] getMovingAverages() {
		return movingAverages;
	}
	
	public FifoDataMovAvg(int size, int movAvgSize) {
		super(size);
		this.movAvgSize = movAvgSize;
	}
	
	public FifoDataMovAvg(FifoDataMovAvg from) {
		super(from);
		this.movAvgSize = from.getMovAvgSize();
	}
	
	public FifoDataMovAvg(FifoData from) {
		super(from);
		// Sized to the source's current size; movAvgSize keeps its default of 1.
		movingAverages = new double[from.getSize()];
	}
	
	public void setSize(int size) {
		if(this.size == size) return;
		this.size = size;
		resizeData();
	}
	
	/**
	 * Keeps the first min(old, new) entries, which are the newest, and pads new slots with -99999
	 * and timestamp 0. Shrinking from 10 to 6 drops the 4 oldest.
	 */
	private void resizeData() {
		
		double[] newData = new double[this.size];
		double[] newMovAvgs = new double[this.size];
		long[] newTimestamps = new long[this.size];
		
		if(data != null) {
			for(int i=0; i<newData.length && i<data.length; i++) {
				newData[i] = data[i];
				newTimestamps[i] = timestamps[i];
			}
		}
		
		for(int i=((data!=null)?data.length:0); i<newData.length; i++) {
			newData[i] = -99999;
			newTimestamps[i] = 0;
		}
		
		if(movingAverages != null) {
			for(int i=0; i<newMovAvgs.length && i<movingAverages.length; i++) {
				newMovAvgs[i] = movingAverages[i];
			}
		}
		
		for(int i=((movingAverages!=null)?movingAverages.length:0); i<newMovAvgs.length; i++) {
			newMovAvgs[i] = -99999;
		}
		
		data = newData;
		movingAverages = newMovAvgs;
		timestamps = newTimestamps;
	}
	
	public void push(Data value) {

		double val = -99999;
		if(!value.isBad()) val=value.getDoubleValue();
		
		// Shifts toward the end so the oldest value falls off; the array length never changes.
		for(int i=data.length-1; i>0; --i) { 
			data[i] = data[i-1];
			timestamps[i] = timestamps[i-1];
		}
		data[0] = val;
		timestamps[0] = System.currentTimeMillis();
	}
	
	public void updateStats() {

		if(data.length == 0) return; // no updates for no data
		
		double sum = 0;
		min = Double.MAX_VALUE;
		max = -Double.MAX_VALUE;
		int numSamples = 0;
		double latestGoodValue = -99999;
		long latestTimestamp = 0;
		double oldestGoodValue = -99999;
		long oldestTimestamp = 0;
		
		for(int i=0; i<data.length; i++) {

			// only use good (non-bad) readings
			if(data[i] == -99999) continue;
			
			// get data/timestamp for latest value
			if(latestTimestamp==0 && timestamps[i]!=0 ) {
				latestGoodValue = data[i];
				latestTimestamp = timestamps[i];
			} 
			// get data/timestamp for oldest value
			else if(timestamps[i]!=0 ) {
				oldestGoodValue = data[i];
				oldestTimestamp = timestamps[i];
			}
			
			sum += data[i];
			
			if(min>data[i]) min=data[i];
			if(max<data[i]) max=data[i];
			numSamples++;
		}
		
		if(numSamples>0) average = sum / numSamples;
		
		if(latestTimestamp!=0 && oldestTimestamp!=0) {
			// Slope is per second; the millisecond gap is truncated to whole seconds before
			// dividing.
			slope = (latestGoodValue - oldestGoodValue) / ((latestTimestamp-oldestTimestamp)/1000);
		}
		
		// update moving averages due to values change
		calcMovingAverages();

	}
	
	private void calcMovingAverages() {
		
		// just copy into moving average for single size
		if(movAvgSize<=1) {
			System.arraycopy(data, 0, movingAverages, 0, data.length);
			return;
		}
		
		// find backward, forward for specified size of moving average
		
		// find distance on each side of the center point
		int gap = (int)Math.floor(movAvgSize/2.0);
		// now subtract it from size to get remainder - if movAvgSize is even
		// this will give larger backward, smaller forward
		int back = gap;
		// Size 5 gives back 2, forward 2; size 4 gives back 2, forward 1, so even windows reach
		// further toward lower, newer indices.
		int forward = gap + (movAvgSize - 2*gap) - 1;
		
		for(int i=0; i<data.length; i++) {
			
			double val = 0;
			int n = 0;
			// get start of values and make sure it's not less than beginning of array
			int start = Math.max(0, i - back);
			// get end of values and make sure it's not more than end of array
			int end = Math.min(data.length-1, i + forward);
			
			for (int j=start; j<=end; j++) {
				// bad or empty readings are left out of the window
				if(data[j] == -99999) continue;
				val += data[j];
				n++;
			}
			
			// Near either end the window is clipped and the divisor shrinks: size 5 at i=0
			// averages data[0..2] over 3. A window without a good reading gives -99999.
			movingAverages[i] = (n > 0) ? val / n : -99999;
			
		}
	}
	
	public Data[] getMovingAveragesData() {
		
		Data[] ret = new Data[data.length];
		
		for(int i=0; i<data.length;i++) {
			// Slots still holding -99999 get quality code 2 and all others 0; every entry carries
			// the current time, not its reading's timestamp.
			ret[i] = new Data(new Date().getTime(), movingAverages[i], ((movingAverages[i] == -99999)?Data.BAD:0));
		}
		
		return ret;
	}
	
	public double[] getData() {
		return data;
	}

}
