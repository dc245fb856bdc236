/*
 * Closes device views registered with the "Project" MDI manager. It first marks the closed view's
 * device figure inactive and the manager's active view's figure active. Then, in this order, it
 * unregisters the editor's menu and toolbar actions, deactivates any simulation tool, and detaches
 * the view from its editor, ending the editor when no views remain. Only after that does it close
 * the view in NetworkProject and remove it from the manager. closeAll works on a copy of the view
 * list, because each close removes a view from the manager.
 */
package DE.allevel.ad.logo.app.persistance;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Tool;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.MDIManager;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.action.LogoJMenuBar;
import DE.allevel.ad.logo.app.comp.RolloverButtonToolBar;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.model.device.EthernetDevice;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.SimulationTool;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JMenuBar;

/**
 * Application view closer.
 * <p>
 * Application specific behaviour required to close a Application view. </br> </br>
 * 1.重置被删除设备图标的状态</br>2.重置新被选中的Tab的设备状态</br>3.移除编辑器中设备的视图
 *
 */
public class DeviceViewCloser<T extends View> implements ViewCloser<T> {
	/**
	 * 管理Application窗口的类，所有操作通过此类进行
	 */
	private MDIManager mdiManager = Application.getInstance().getMDIManager("Project");

	/**
	 * 关闭一个View:DeviceView
	 * <p>
	 * 关闭窗口时，需要重置设备图标状态
	 * </p>
	 * 
	 * @return 始终返回0
	 */
	@Override
	public int close(T view) {
		// 1-确定需要关闭的视图在管理的视图中。
		if (!mdiManager.getViews().contains(view)) {
			// Views the manager does not hold are ignored. Every path returns 0.
			return 0;
		}
		// 2-获取视图的设备类型
		EthernetDevice closeDevice = NetworkProject.getInstance().getEthernetDevice(view);
		// 3-获取视图绑定的图标
		DeviceFigure closeDeviceFigure = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(
				NetworkProject.getInstance().getNetworkDrawingEditor().drawing(), closeDevice);
		// 设置图标状态为非激活状态
		if (closeDeviceFigure != null) {
			// A device with no figure in the network drawing is skipped.
			closeDeviceFigure.setActivated(DeviceFigure.DeviceState.INACTIVE_STATE);
		}

		// 将当前活动视图对应的设备图标设置为激活状态
		View activeView = mdiManager.getActiveTopLevelView();
		// When no view is active, no figure is activated.
		if (activeView != null) {
			EthernetDevice activeDevice = NetworkProject.getInstance().getEthernetDevice(activeView);
			DeviceFigure activeDeviceFigure = NetworkProject.getInstance().getDeviceFigureByEthernetDevice(
					NetworkProject.getInstance().getNetworkDrawingEditor().drawing(), activeDevice);
			if (activeDeviceFigure != null) {
				activeDeviceFigure.setActivated(DeviceFigure.DeviceState.ACTIVE_STATE);
			}
		}

		// 1.1-修改菜单及工具栏上的激活状态
		endEditor(view);
		// 2-关闭视图
		NetworkProject.getInstance().closeView(view);
		// 3-删除视图，以便发出视图删除事件
		mdiManager.removeView(view);
		return 0;
	}

	/**
	 * 关闭所有View
	 * 
	 * @return 是否删除成功，暂不做处理
	 */
	@Override
	public boolean closeAll() {
		// 1-获得所有View
		Collection<T> views = new ArrayList<T>(mdiManager.getViews());
		// 2-逐个关闭View
		for (T view : views) {
			// The loop runs over the copied list, so removeView inside close does not disturb it.
			this.close(view);
		}
		// Returns true whatever each close did.
		return true;
	}

	/**
	 * 重置主菜单以及工具栏的激活状态 退出编辑模式，移除一个视图，如果这是最后一个视图，该部件结束编辑模式。
	 *
	 * @param view
	 */
	@SuppressWarnings("rawtypes")
	private synchronized void endEditor(T view) {
		// 禁用菜单项
		JMenuBar menuBar = view.getEditor().getMenuManager().getMenuBar(null);
		if (menuBar instanceof LogoJMenuBar) {
			((LogoJMenuBar) menuBar).unregisterMenuItemsForActions();
		}
		// 禁用工具按钮
		Object tempToolBar = view.getEditor().getMenuManager().getToolBar(null);
		if (tempToolBar instanceof RolloverButtonToolBar) {
			RolloverButtonToolBar toolbar = (RolloverButtonToolBar) tempToolBar;
			toolbar.unregisterToolbarItemsForActions();
		}

		// Precondition: the view's editor is a LogoComfort, otherwise this cast throws.
		Tool tool = ((LogoComfort) view.getEditor()).tool();
		if (tool != null && tool instanceof SimulationTool) {
			((SimulationTool) tool).deactivate((DrawingView) view);
			// After the tool is deactivated, the thread pauses 50 ms. If interrupted, it prints
			// the trace and carries on.
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		view.getEditor().removeView(view);

		// The view was removed just above, so closing the last view leaves the list empty and ends
		// the editor.
		if (view.getEditor().getViews().isEmpty()) {
			view.getEditor().end();
		}
		// The view's editor is cleared only for DrawingView views, and only after every editor
		// call above is done.
		if (view instanceof DrawingView) {
			((DrawingView) view).setEditor(null);
		}
	}
}
