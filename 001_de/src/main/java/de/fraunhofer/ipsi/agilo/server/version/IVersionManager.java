/*
 * Declares a message module that reports the running build's version name, number and date, and
 * looks up version info for one module by name, class or id, or for all modules, optionally
 * limited to components.
 */
package de.fraunhofer.ipsi.agilo.server.version;

import de.fraunhofer.ipsi.agilo.common.module.NoSuchModuleException;
import de.fraunhofer.ipsi.agilo.common.version.ModuleVersionInfo;
import de.fraunhofer.ipsi.agilo.server.module.IMessageModule;

import java.util.Date;
import java.util.Set;

public interface IVersionManager extends IMessageModule {

  public String getVersionName();

  public int getBuildNumber();

  public Date getBuildDate();

  public static final String MODULE_NAME = "VersionManager";

  public ModuleVersionInfo getVersionInfoOfModule(
      final String pModuleName) throws NoSuchModuleException;

  public ModuleVersionInfo getVersionInfo(Class pClazz);

  public ModuleVersionInfo getVersionInfo(final String pModuleId);
  
  public Set getAllVersionInfos(final boolean pOnlyComponents);

}
