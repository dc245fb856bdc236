/*
 * Passes each connection-pair added or removed event to a fixed list of internal handlers: the
 * connection line handler, the diagram changed handler and, in debug mode, a debug info handler.
 * The list is built once in the constructor and walked in that order for every event.
 */
package DE.allevel.ad.net.event.network.connection;

import DE.allevel.ad.logo.model.DiagramChangedHandler;
import DE.allevel.ad.logo.model.EthernetConnectionPairEvent;
import DE.allevel.ad.logo.model.IEthernetConnectionPairListener;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.net.handler.ConnectionDebugInfoHandler;
import DE.allevel.ad.net.handler.ConnectionLineHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 内部以太网连接监听器代理,负责系统内部显示相关的机制处理
 * 
 */
public class EthernetConnectionPairListenerProxy implements IEthernetConnectionPairListener {

    /**
     * 该List中的监听器一般用来维护视图的相关更新
     */
    private List<IEthernetConnectionPairListener> lstList;

    public EthernetConnectionPairListenerProxy() {
        initProxy();
    }

    /**
     * 初始化代理，加入自定义的监听器
     */
    private void initProxy() {
        // Global.debug is read only here, so changing it later does not add or remove the debug
        // handler for this proxy.
        lstList = new ArrayList<IEthernetConnectionPairListener>();

        // 视图显示连线/断线处理器
        lstList.add(new ConnectionLineHandler());

        // 更新模型
        lstList.add(new DiagramChangedHandler());
        if (Global.debug) {
            // 全局调试信息输出,产生一些连接显示信息
            lstList.add(new ConnectionDebugInfoHandler());
        }
    }

    /**
     * 连接成对添加完毕以后触发的事件
     * 
     * @param ce
     *            发生连接变化的位置以及连接id
     */
    @Override
    public void connectionPairAdded(EthernetConnectionPairEvent ce) {
        // Handlers run in insertion order, so line drawing comes before the model update; an
        // exception from one handler stops the rest.
        for (IEthernetConnectionPairListener lst : lstList) {
            lst.connectionPairAdded(ce);
        }
    }

    /**
     * 连接成对删除完毕以后触发的事件
     * 
     * @param ce
     *            事件发生位置以及连接id
     */
    @Override
    public void connectionPairRemoved(EthernetConnectionPairEvent ce) {
        for (IEthernetConnectionPairListener lst : lstList) {
            lst.connectionPairRemoved(ce);
        }
    }
}
