/*
 * Supplies the furnace map snapshot and slab operations that the furnace GUI draws on.
 * getFurnaceMapData may return null, which GraphicalViewPanel treats as no data.
 */
package com.lorletro.hsm.griffincomponents.furnace.gui;

import com.lorletro.hsm.furnaceopt.input.data.SlabData;
import com.lorletro.hsm.griffincomponents.furnace.Furnace;

import java.beans.PropertyChangeListener;

public interface IFurnaceMapDataProvider {
    void addPropertyChangeListener(PropertyChangeListener listener);
    
    /**
     * Returns furnace map data. Returns null if can't get data
     */
    public FurnaceMapData getFurnaceMapData();
    
    public void clearAllSlabsInFurnace() throws Exception;
    
    public boolean hasCoilHistory();
    
    public long[][] getCoilHistoryInfo();
    
    public SlabData getSlabData(long coilNumber, long slabNumber);
    
    public boolean canClearSlabsInFurnace();
    
    public boolean clearSlabs();
    
    /**
     * The default does nothing, so providers without slab removal need not override it.
     */
    default public void removeSlab(int slabIndex) throws Exception{};
    
    public Furnace getFurnace();
    
    default void updateSlab(int index, SlabData slab){};
}
