// Stand-in for the uni-app host's (DCloud) io.dcloud.feature.uniapp.ui.component.AbsVContainer: a
// component that holds other components in a ViewGroup (the parent a component is built under).
package io.dcloud.feature.uniapp.ui.component;

import android.view.ViewGroup;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

public abstract class AbsVContainer<T extends ViewGroup> extends UniComponent<T> {

    public AbsVContainer(UniSDKInstance instance, AbsVContainer parent, AbsComponentData componentData) {
        super(instance, parent, componentData);
    }
}
