// Host stand-in: a bean that offers a runtime monitoring panel.
package com.griffinopensystems.design.runtime.ui;

import com.griffinopensystems.design.runtime.data.IAppRuntimeData;

public interface IRuntimeView {
    RuntimeViewPanel getRuntimeViewPanel(IAppRuntimeData data, ILinkListener linkListener);
    boolean isRuntimeViewEnabled();
}
