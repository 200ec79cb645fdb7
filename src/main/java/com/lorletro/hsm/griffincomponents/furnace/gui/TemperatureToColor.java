/*
 * Maps a Fahrenheit temperature to an RGB color by linear interpolation through a table of seven
 * temperature points, each with a color. Values at or below the first point are clamped to the
 * first color, and values above the last point are clamped to the last color. The inner
 * GradientColor does the same blend between just two colors over a given value range.
 */
package com.lorletro.hsm.griffincomponents.furnace.gui;

import java.awt.Color;

public class TemperatureToColor {
    /**
     * Must stay sorted in ascending order and the same length as colors, since toColor searches it
     * in order and pairs index i with colors[i].
     */
    int[] temps = {-459, 450, 1200, 1500, 1800, 2200, 2550};
    int[][] colors = {{37, 37, 37}, {37, 37, 37}, {120, 60, 67}, {229, 37, 44}, {254, 202, 131}, {254, 245, 223}, {254, 254, 254}};
    
    
    public Color toColor(double tempF) {
        int colorInd;
        // Stops at the first entry not below tempF. For example, 1350 stops at index 3 (1500),
        // because 1200 < 1350.
        for(colorInd = 0; colorInd < temps.length && temps[colorInd] < tempF; ++colorInd) {}
        if(colorInd == 0)
            return new Color(37, 37, 37);
        // Above the hottest table entry: clamp to the last color
        if(colorInd == temps.length)
            return new Color(254, 254, 254);
        // For 1350: (1350-1200)/(1500-1200) = 0.5. Red becomes 120+round(54.5)=175, green
        // 60+round(-11.5)=49 and blue 67+round(-11.5)=56, giving (175,49,56).
        double interpFrac = (tempF - temps[colorInd-1]) / (temps[colorInd] - temps[colorInd-1]);
        int[] newColor = new int[3];
        for(int i = 0; i < 3; ++i) 
            newColor[i] = colors[colorInd-1][i] + (int)Math.round(interpFrac * (colors[colorInd][i] - colors[colorInd-1][i]));
        return new Color(newColor[0], newColor[1], newColor[2]);
    }
    
    class GradientColor {
        Color firstColor;
        Color secondColor;
        double firstValue;
        double secondValue;

        public GradientColor(Color firstColor, Color secondColor, double firstValue, double secondValue) {
            this.firstColor = firstColor;
            this.secondColor = secondColor;
            this.firstValue = firstValue;
            this.secondValue = secondValue;
        }
        
        /**
         * Values outside the range are clamped to the end colors. Inside it, each channel is
         * blended by factor and truncated by the int cast. For example, the midpoint between red 0
         * and 255 gives 127.
         */
        public Color getColor(double value) {
            if(value < firstValue) return firstColor;
            if(value > secondValue) return secondColor;
            
            double factor = (value - firstValue) / (secondValue - firstValue);
            double r = firstColor.getRed() * (1-factor) + secondColor.getRed() * factor;
            double g = firstColor.getGreen() * (1-factor) + secondColor.getGreen() * factor;
            double b = firstColor.getBlue() * (1-factor) + secondColor.getBlue() * factor;
            return new Color((int)r, (int)g, (int)b);
        }
    }
}
