/*
 * Declares how a plugin's commands are added to and removed from a RequestDispatchManager, and how
 * its folder is deleted.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.tm.data.Plugin;

public interface PluginIF extends IFServer {
	public void registerRequestDispatcher(RequestDispatchManager rm, String pluginFolder, Plugin plugin);
	public void unRegisterRequestDispatcher(RequestDispatchManager rm, Plugin plugin);
	public boolean removePluginFile(String pluginFolder);
}
