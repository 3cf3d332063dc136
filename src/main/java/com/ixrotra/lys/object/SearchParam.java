/*
 * Holds search criteria that can be serialized, with its strings starting empty rather than null.
 */
package com.ixrotra.lys.object;

import java.io.Serializable;

public class SearchParam implements Serializable	{

	/**
	 * Fixed so that serialized forms stay readable while the class keeps compatible fields.
	 */
	private static final long serialVersionUID = 1L;
	
	public int distance;
	public String town = "";
	public boolean homeWork = false;
	public int categorie;
	public String words = "";
	public String name = "";

}
