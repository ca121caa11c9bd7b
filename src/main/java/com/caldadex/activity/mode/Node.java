/*
 * Abstract serializable base; each subclass supplies a string identifier through getId.
 */
package com.caldadex.activity.mode;

import java.io.Serializable;

public abstract class Node implements Serializable{
	public abstract String getId();
}
