package zalsaTix.bytecodes;

import zalsaTix.LocalServer.GlobalDataBaseConfig;

/** The serializer of a record class, with the length a record of it may take. */
public abstract class ah<T> implements ag<T> {
	public int a() {
		return GlobalDataBaseConfig.Cache_DynamicObjectLength;
	}
}
