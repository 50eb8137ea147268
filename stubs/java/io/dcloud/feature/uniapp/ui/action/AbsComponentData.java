// Stand-in for the uni-app host's (DCloud) io.dcloud.feature.uniapp.ui.action.AbsComponentData:
// the data a component is built from, here only its attributes (name -> value).
package io.dcloud.feature.uniapp.ui.action;

import java.util.Map;

public class AbsComponentData {
    private final Map<String, Object> attrs;

    public AbsComponentData(Map<String, Object> attrs) {
        this.attrs = attrs;
    }

    public Map<String, Object> getAttrs() {
        return attrs;
    }
}
