/*
 * The full box contract: the IBoxModifier query and write operations plus commit, services and id
 * allocation, closable when done.
 */
package zalsaTix.LocalServer;

import java.io.Closeable;

public interface IBox extends IBoxModifier ,Closeable {
  CommitResult commit();

  IBoxServices services();

  long newId(byte name, long step);
}
