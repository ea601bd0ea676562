/*
 * The calls a host app makes on one logging client: init, event recording, lifecycle uploads,
 * device id and trace id.
 */
package com.ew.commonlogsdk.open;

public interface ICommonLogSDK {

    void setHost(String host);

    void getDid(DidCallback didCallback);

    String getDid();

    void onAppLaunch();

    void init(EEventInitConfig initConfig);

    String getTraceId();

    void customEvent(String eventName, EEventExtend eEventExtend);

    void customEvent(String eventName, EEventExtend eEventExtend, int uploadLevel);

    void loginEvent(EEventLoginConfig eEventLoginConfig);

    void onResume();

    void onDestroy();
}
