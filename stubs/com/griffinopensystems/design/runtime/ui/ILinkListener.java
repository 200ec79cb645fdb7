// Host stand-in: receives links followed from a runtime view.
package com.griffinopensystems.design.runtime.ui;

public interface ILinkListener {
}
