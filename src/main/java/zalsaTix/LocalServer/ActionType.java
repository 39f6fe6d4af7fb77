/*
 * A hand-made enumeration of storage operations: each constant carries a byte ordinal that is used
 * for switch dispatch, and it is registered into Values at that index during static
 * initialisation.
 */
package zalsaTix.LocalServer;

import zalsaTix.bytecodes.b;

public final class ActionType {
  public static final byte Ord_SelectByKey = 1;
  public static final byte Ord_Select = 2;
  public static final byte Ord_SelectCount = 3;
  public static final byte Ord_NewId = 4;
  public static final byte Ord_Commit = 5;
  public static final byte Ord_Delete = 6;
  public static final byte Ord_Update = 7;
  public static final byte Ord_UpdateNoIndex = 8;
  public static final byte Ord_Insert = 9;

  /**
   * The array is sized 10 so that ordinals 1 to 9 index it directly, leaving slot 0 null. It must
   * be declared before the constants below, because their constructors write into it while the
   * class initialises.
   */
  public static final ActionType[] Values = new ActionType[10];

  public final byte Ord;
  public final String Name;

  private ActionType(byte ord) {
    this(ord, "");
  }

  private ActionType(byte ord, String name) {
    this.Ord = ord;
    this.Name = name;
    // A second constant with the same ordinal is caught here, before its slot is overwritten.
    if (Values[ord] != null) {
      b.a();
    }
    Values[ord] = this;
  }

  public String toString() {
    return Name;
  }

  public static final ActionType Insert = new ActionType(Ord_Insert, "insert");
  public static final ActionType Delete = new ActionType(Ord_Delete, "delete");
  public static final ActionType Update = new ActionType(Ord_Update, "update");
  public static final ActionType UpdateNoIndex = new ActionType(Ord_UpdateNoIndex, "updateNo");
  /**
   * Only the four write kinds get a display name; these kinds keep the empty name from the
   * one-argument constructor.
   */
  public static final ActionType SelectByKey = new ActionType(Ord_SelectByKey);
  public static final ActionType SelectCount = new ActionType(Ord_SelectCount);
  public static final ActionType Select = new ActionType(Ord_Select);
  public static final ActionType NewId = new ActionType(Ord_NewId);
  public static final ActionType Commit = new ActionType(Ord_Commit);
}
