/*
 * Writes a single info log line tagged with this class.
 */
package com.quadedex.iot.mqtt;

import com.quadedex.iot.tools.utils.MLog;

public class Test {

    public void test(){
        MLog.info(getClass(),"test");
    }

}
