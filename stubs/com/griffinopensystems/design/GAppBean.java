// Host stand-in: a component bean in a design.
package com.griffinopensystems.design;

public interface GAppBean {
    String getName();
}
